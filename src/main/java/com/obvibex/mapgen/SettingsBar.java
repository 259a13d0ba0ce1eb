/*
 * Builds the vertical side bar of map-view controls: pan and zoom buttons, cell-size spinners, a
 * note tool with a building-type filter, an elevation toggle, opacity, a GM-only switch, an
 * icon-style choice (square maps only), a scrolled ShowHidePanel and a read-only tool guide. The
 * tool toggles share one ButtonGroup, so at most one tool is active at a time. The note toggle and
 * its combo write the chosen type into the static MapItem.selectType and clear it when the tool is
 * left. actionPerformed changes the tool guide text for whichever tool was clicked. Other classes
 * read the settings through the getters.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.GeneratorData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;

/**
 * Side panel that owns the tool buttons and view settings; it listens to its own pan, note and
 * elevation buttons to update the tool guide.
 */
public class SettingsBar extends JPanel implements ActionListener
{
	private static final long serialVersionUID = -8476109680583856659L;
	/**
	 * Map-type codes compared against the constructor's type argument; SQUARE changes the size
	 * label and adds the icon-style choice.
	 */
	public static final int HEX = 0;
	public static final int SQUARE = 1;
	
    /**
     * Either HEX or SQUARE; actionPerformed checks it so that the note-tool branch runs only for
     * hex maps.
     */
    int type;
    
    /**
     * Shared group for the tool toggles; it may come from the caller so that tools in other panels
     * are mutually exclusive with these.
     */
    ButtonGroup group;
    JSpinner hexWidthSpinner;
    JSpinner hexHeightSpinner;
    JSpinner opacitySpinner;
    JSpinner underlayXSpinner;
    JSpinner underlayYSpinner;
    JSpinner underlayWidthSpinner;
    JSpinner underlayHeightSpinner;
    JCheckBox preserveRatioCheckBox;
    
    Container container;
    
    ImageToggleButton panButton;
    
    /**
     * Start as null; nothing in this class assigns them.
     */
    Text textBeingEdited = null;
    Line lineBeingEdited = null;

    JTextArea toolGuide;
    
    JButton zoomInButton;
    JButton zoomOutButton;

    
    static Font font = new Font("Arial",Font.PLAIN,12);
    static Font verySmallFont = new Font("Arial",Font.PLAIN,6);
	static Font smallFont = new Font("Arial",Font.PLAIN,9);
	static Font sixteenFont = new Font("Arial",Font.PLAIN,16);


    public static final String NATURAL_FEATURE = "natural";
    public static final String POLITICAL_FEATURE = "political";
    public static final String INFRASTRUCTURE_FEATURE = "infrastructure";
    public static final String GM_ONLY_FEATURE = "gm_only";
    JToggleButton addNoteButton;
    JToggleButton setElevationButton;

    JComboBox<String> addNoteCombo;
    
    /**
     * Cursors set on the enclosing frame when pan is selected or deselected.
     */
    static final Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
    static final Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
    
    JCheckBox showGMOnlyCheckBox;
    JRadioButton classicIconsButton;
    JRadioButton battlematIconsButton;
    
    ShowHidePanel showHidePanel;
    

	
	/**
	 * hexwidth and hexheight become the spinners' start values; SpinnerNumberModel throws
	 * IllegalArgumentException if either lies outside 10..600. A null group is replaced by a new
	 * private ButtonGroup.
	 */
	public SettingsBar(int type, ButtonGroup group, Container c, int hexwidth, int hexheight, ShowHidePanel showhidepanel)
    {
		this.type = type;
	    this.showHidePanel = showhidepanel;

    	if(group == null)
        	this.group = new ButtonGroup();
        else
        	this.group = group;
    	
        this.container = c;
    	
        BoxLayout boxlayout = new BoxLayout(this, BoxLayout.PAGE_AXIS);
    	setLayout(boxlayout);
    	
    	zoomOutButton = new JButton("-");
    	zoomOutButton.setFont(smallFont);
    	zoomOutButton.setAlignmentX(.5f);
    	zoomInButton = new JButton("+");
    	zoomInButton.setFont(smallFont);
    	
        // Copies the "+" button's preferred size onto "-" so both zoom buttons come out the same
        // size.
        zoomOutButton.setPreferredSize(zoomInButton.getPreferredSize());
    	zoomInButton.setAlignmentX(.5f);
    	JPanel zoompanel = new JPanel(new BorderLayout());
    	zoompanel.add(zoomInButton, BorderLayout.NORTH);
    	zoompanel.add(zoomOutButton, BorderLayout.SOUTH);

    	panButton = new ImageToggleButton("Pan", null);
    	panButton.setAlignmentX(.5f);
    	panButton.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent ie) 
			{
				if(ie.getStateChange() == ItemEvent.SELECTED)
				{
					System.out.println("pan selected");
					Container o;
					// Climbs the parent chain to the nearest JFrame and sets the cursor on the
					// whole frame; if the bar is not yet inside a frame, the loop ends at null and
					// nothing changes.
					for(o = getParent();o != null && !(o instanceof JFrame);o = o.getParent());
					if(o != null)
					((JFrame)o).setCursor(HAND_CURSOR);
				}
				else
				{
					System.out.println("pan deselected");
					Container o;
					for(o = getParent();o != null && !(o instanceof JFrame);o = o.getParent());
					if(o != null)
					((JFrame)o).setCursor(DEFAULT_CURSOR);
				}					
			}
    	});

      	panButton.addActionListener(this);
    	BufferedImage panbi;
    	// Falls back to a text label when the icon image can't be loaded (getIcon returns null).
    	panbi = panButton.getIcon("resources/pan.png");
    	if(panbi != null)
    		panButton.setIcon(new ImageIcon(panbi));
    	else
    		panButton.setText("Pan");
    	
    	this.group.add(panButton);
    	
    	JPanel panpanel = new JPanel(new BorderLayout());
    	panpanel.setMaximumSize(new Dimension(200,50));
    	panpanel.add(zoompanel, BorderLayout.CENTER);
    	panpanel.add(panButton, BorderLayout.EAST);
    	panpanel.setAlignmentX(.5f);
    	
    	add(panpanel);
    	
    	JPanel sizepanel = new JPanel(new BorderLayout());
    	// Range 10 to 600 in steps of 1, starting at the caller's width.
    	SpinnerNumberModel hwspinnermodel = new SpinnerNumberModel(hexwidth,10,600,1);
    	hexWidthSpinner = new JSpinner(hwspinnermodel);
    	((JSpinner.NumberEditor)hexWidthSpinner.getEditor()).getTextField().setFont(smallFont);
    	// The same spinner means the square edge length on square maps, so only its label changes.
    	JLabel widthlabel = new JLabel(type == SQUARE ? "Square Size:" : "Hex Width:");
    	widthlabel.setFont(smallFont);
    	JPanel hexwidthPanel = createSpinnerEditSubPanel(widthlabel, hexWidthSpinner, "");
    	hexwidthPanel.setAlignmentX(.5f);
		SpinnerNumberModel hhspinnermodel = new SpinnerNumberModel(hexheight,	10,600,1);
    	hexHeightSpinner = new JSpinner(hhspinnermodel);
    	((JSpinner.NumberEditor)hexHeightSpinner.getEditor()).getTextField().setFont(smallFont);
    	JLabel heightlabel = new JLabel("Hex Height:");
    	heightlabel.setFont(smallFont);
    	JPanel hexheightPanel = createSpinnerEditSubPanel(heightlabel, hexHeightSpinner, "");
    	
    	// Starts checked; isPreserveRatio reports this state.
    	preserveRatioCheckBox = new JCheckBox("<html>Preserve<br>Ratio</html>");
    	preserveRatioCheckBox.setFont(smallFont);
    	preserveRatioCheckBox.setSelected(true);
    	
    	hexheightPanel.setAlignmentX(.5f);
       	sizepanel.add(hexwidthPanel, BorderLayout.NORTH);
       	sizepanel.add(hexheightPanel, BorderLayout.SOUTH);
       	preserveRatioCheckBox.setAlignmentX(.0f);
       	JPanel ratiopanel = new JPanel(new BorderLayout());
    	ratiopanel.setMaximumSize(new Dimension(200,50));
    	ratiopanel.setAlignmentX(.5f);
       	ratiopanel.add(sizepanel, BorderLayout.WEST);
       	add(ratiopanel);
    	
       	add(Box.createVerticalStrut(5));
       		   			
		// Starts checked, so GM-only objects show by default; isGMOnly reads it.
		showGMOnlyCheckBox = new JCheckBox("<html>Show GM Only Objects</html>");
    		showGMOnlyCheckBox.setFont(smallFont);
    		showGMOnlyCheckBox.setSelected(true);
    		showGMOnlyCheckBox.setAlignmentX(.5f);
    		
		classicIconsButton = new JRadioButton("Line Art/Classic");
    		classicIconsButton.setFont(smallFont);
    		classicIconsButton.setSelected(true);
		battlematIconsButton = new JRadioButton("Semi-Realistic/Battlemat");
    		battlematIconsButton.setFont(smallFont);
		// A separate group keeps the two icon styles exclusive without affecting the tool group.
		ButtonGroup iconbg = new ButtonGroup();
		iconbg.add(classicIconsButton);
		iconbg.add(battlematIconsButton);
		
    	// Percent opacity from 0 to 100 in steps of 5, starting at 20; getOpacity turns 20 into
    	// 0.2f.
    	SpinnerNumberModel ospinnermodel = new SpinnerNumberModel(20,0,100,5);
    	opacitySpinner = new JSpinner(ospinnermodel);
    	((JSpinner.NumberEditor)opacitySpinner.getEditor()).getTextField().setFont(smallFont);
    	JLabel opacitylabel = new JLabel("Opacity:");
    	opacitylabel.setFont(smallFont);
    	JPanel opacityPanel = createSpinnerEditSubPanel(opacitylabel, opacitySpinner, "");
    	opacityPanel.setAlignmentX(.5f);
     	
    	addNoteCombo = new JComboBox<String>();
    	// "All" is added first, so it sits above the sorted building keys and is the initial
    	// selection.
    	addNoteCombo.addItem("All");
    	TreeSet<String> ts = new TreeSet<String>();
		//Collects and shows the building types in sorted order
		for(String key:GeneratorData.getBuildings().keySet())
			ts.add(key);
		for(String key:ts)
			addNoteCombo.addItem(key);

    	addNoteCombo.setFont(smallFont);
    	addNoteCombo.setSelectedItem("All");
    	// A new choice takes effect only while the note tool is selected: it updates
    	// MapItem.selectType and repaints the container two levels above this bar. Otherwise it
    	// clears the type.
    	addNoteCombo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) 
			{
				if(addNoteButton.isSelected())
				{
					MapItem.selectType = (String)addNoteCombo.getSelectedItem();
					getParent().getParent().repaint();
				}
				else
				{
					MapItem.selectType = null;
				}					
			}
    	});

    	addNoteButton = new JToggleButton("View/Add/Edit Note");
    	addNoteButton.setAlignmentX(.5f);
    	addNoteButton.setFont(smallFont);
    	this.group.add(addNoteButton);
    	// Keeps MapItem.selectType in step with the toggle; deselection also happens when another
    	// tool in the shared group is chosen, which resets the type to null.
    	addNoteButton.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent itemEvent) 
			{
				int state = itemEvent.getStateChange();
				if(state == ItemEvent.SELECTED)
				{
					MapItem.selectType = (String)addNoteCombo.getSelectedItem();
				}
				else
				{
					MapItem.selectType = null;
				}					
			}
    	});
    	addNoteButton.addActionListener(this);
    	
    	JPanel buttonpanel = new JPanel(new BorderLayout());
    	buttonpanel.setMaximumSize(new Dimension(250,25));
    	buttonpanel.add(addNoteButton, BorderLayout.WEST);
    	buttonpanel.add(addNoteCombo, BorderLayout.EAST);
    	
    	setElevationButton = new JToggleButton("Set Elevation");
    	setElevationButton.setAlignmentX(.5f);
    	setElevationButton.setFont(smallFont);
    	// Only when Hexographer.STANDALONE is true does the elevation toggle join the tool group
    	// and report clicks to actionPerformed.
    	if(Hexographer.STANDALONE)
    	{
	    	this.group.add(setElevationButton);

	    	setElevationButton.addActionListener(this);
    	}
    	buttonpanel.setAlignmentX(.5f);
    	add(buttonpanel);
    	

    	// Underlay offsets are unbounded integers starting at 0, labelled as percent of a hex.
    	SpinnerNumberModel uxspinnermodel = new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
    	underlayXSpinner = new JSpinner(uxspinnermodel);
    	underlayXSpinner.setPreferredSize(new Dimension(50,18));
    	((JSpinner.NumberEditor)underlayXSpinner.getEditor()).getTextField().setFont(smallFont);
    	JLabel underlayxlabel = new JLabel("Underlay X:");
    	underlayxlabel.setFont(smallFont);
    	JPanel underlayxpanel = createSpinnerEditSubPanel(underlayxlabel, underlayXSpinner, "%hex");
    	underlayxpanel.setAlignmentX(.5f);
    	SpinnerNumberModel uyspinnermodel = new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
    	underlayYSpinner = new JSpinner(uyspinnermodel);
    	underlayYSpinner.setPreferredSize(new Dimension(50,18));
    	((JSpinner.NumberEditor)underlayYSpinner.getEditor()).getTextField().setFont(smallFont);
    	JLabel underlayylabel = new JLabel("Underlay Y:");
    	underlayylabel.setFont(smallFont);
    	JPanel underlayypanel = createSpinnerEditSubPanel(underlayylabel, underlayYSpinner, "%hex");
    	underlayypanel.setAlignmentX(.5f);
    	// Underlay sizes are non-negative doubles starting at 100.0, labelled as percent of the
    	// image.
    	SpinnerNumberModel uwspinnermodel = new SpinnerNumberModel(100.0, 0, Double.MAX_VALUE, 1);
    	underlayWidthSpinner = new JSpinner(uwspinnermodel);
    	underlayWidthSpinner.setPreferredSize(new Dimension(50,18));
    	((JSpinner.NumberEditor)underlayWidthSpinner.getEditor()).getTextField().setFont(smallFont);
    	JLabel underlaywlabel = new JLabel("Underlay Width:");
    	underlaywlabel.setFont(smallFont);
    	JPanel underlaywpanel = createSpinnerEditSubPanel(underlaywlabel, underlayWidthSpinner, "%image");
    	underlaywpanel.setAlignmentX(.5f);
    	SpinnerNumberModel uhspinnermodel = new SpinnerNumberModel(100.0, 0, Double.MAX_VALUE, 1);
    	underlayHeightSpinner = new JSpinner(uhspinnermodel);
    	underlayHeightSpinner.setPreferredSize(new Dimension(50,18));
    	((JSpinner.NumberEditor)underlayHeightSpinner.getEditor()).getTextField().setFont(smallFont);
    	JLabel underlayhlabel = new JLabel("Underlay Height:");
    	underlayhlabel.setFont(smallFont);
    	JPanel underlayhpanel = createSpinnerEditSubPanel(underlayhlabel, underlayHeightSpinner, "%image");
    	underlayhpanel.setAlignmentX(.5f);
    	
       	add(Box.createVerticalStrut(5));

		JLabel iconslabel = new JLabel("Icons:");
		iconslabel.setFont(smallFont);
		JPanel iconspanel = new JPanel(new GridLayout(2,1));
		iconspanel.add(classicIconsButton);
		iconspanel.add(battlematIconsButton);
		iconspanel.setAlignmentX(.5f);

		// The icon-style radio buttons are shown only on square maps.
		if(type == SQUARE)
		{
			add(iconslabel);
			add(iconspanel);
		}
		add(opacityPanel);
		JPanel gmpanel = new JPanel();
		gmpanel.add(showGMOnlyCheckBox);
		gmpanel.setAlignmentX(.5f);
		add(gmpanel);

		JLabel shlabel = new JLabel("Show/Hide:");
		shlabel.setAlignmentX(.5f);
		add(shlabel);
		JScrollPane showhidescroll = new JScrollPane();
			showhidescroll.getViewport().add(showhidepanel);
			showhidescroll.setAlignmentX(.5f);
		add(showhidescroll);
		
    	// Vertical glue takes up spare height, so the tool guide stays at the bottom of the bar.
    	add(Box.createVerticalGlue());
    	
    	toolGuide = new JTextArea("Tool Guide: Instructions for a selected button/tool are noted here.");
    	toolGuide.setEditable(false);
    	toolGuide.setWrapStyleWord(true);
    	toolGuide.setLineWrap(true);
    	toolGuide.setForeground(Color.WHITE);
    	toolGuide.setBackground(Color.GRAY);
    	toolGuide.setFont(new Font("Arial",Font.PLAIN,12));
    	// Preferred, minimum and maximum sizes are all 130x100, so BoxLayout neither stretches nor
    	// shrinks the guide.
    	toolGuide.setPreferredSize(new Dimension(130,100));
    	toolGuide.setMinimumSize(new Dimension(130,100));
    	toolGuide.setMaximumSize(new Dimension(130,100));
    	
    	JScrollPane toolguidescroll = new JScrollPane();
  		toolguidescroll.getViewport().add(toolGuide);
    	add(toolguidescroll);
    	
    	// Pan is the default tool. Its item listener fires here, but the bar has no parent yet, so
    	// the cursor is not changed.
    	panButton.setSelected(true);
    }
	
	public boolean isGMOnly()
	{
		return showGMOnlyCheckBox.isSelected();
	}
	
	public boolean isClassicIconsSet()
	{
		return classicIconsButton.isSelected();
	}

	public JCheckBox getShowGMOnlyCheckBox() {
		return showGMOnlyCheckBox;
	}

	public JRadioButton getClassicIconsButton() {
		return classicIconsButton;
	}

	public JRadioButton getBattlematIconsButton() {
		return battlematIconsButton;
	}

	public JToggleButton getPanButton() {
		return panButton;
	}

	public ShowHidePanel getShowHidePanel() {
		return showHidePanel;
	}

	public float getOpacity()
	{
		// The model was built from int values, so the value is an Integer; dividing by 100f maps
		// 0..100 to 0.0..1.0.
		return ((Integer)opacitySpinner.getValue()) / 100f;
	}
	
	/**
	 * Each check runs on its own and compares the event source with the three tool buttons; clicks
	 * from other sources leave the guide unchanged.
	 */
	public void actionPerformed(ActionEvent ae) 
	{
		if(ae.getSource() == panButton)
		{
			toolGuide.setText("Tool Guide: Click and drag the map to move it.");
		}		
		// On hex maps, when Ographer.STANDALONE is false, the note tool shows an information
		// dialog and calls setSelected(false) on the note button instead of giving instructions.
		if(ae.getSource() == addNoteButton && type == HEX)
		{
			if(!Ographer.STANDALONE)
			{
				JOptionPane.showMessageDialog(getParent(), "This feature is only available in the pro version.\n\nIf you find this software useful, please consider purchasing the pro version.\nYou'll get this and other pro features and support further development.", "Pro Version Feature", JOptionPane.INFORMATION_MESSAGE);
				addNoteButton.setSelected(false);
			}
			else
			{
				toolGuide.setText("Tool Guide: Click a map hex to add a note to that hex.");
			}							
		}
		if(ae.getSource() == setElevationButton)
		{
			toolGuide.setText("Tool Guide: Left click to increase elevation, right click to decrease elevation.");			
		}

	}
	
	/**
	 * @return whether the preserve ratio box is checked
	 */
	public boolean isPreserveRatio() {
		return preserveRatioCheckBox.isSelected();
	}
	
    /**
     * Lays out a label, a spinner and a trailing unit label in a FlowLayout row. pre may be a
     * String, which becomes a new JLabel, or any Component, which is added as is; other types add
     * nothing in front. The 25-pixel maximum height stops the vertical BoxLayout from stretching
     * the row.
     */
    private JPanel createSpinnerEditSubPanel(Object pre, JSpinner spinner, String afterlabel)
    {
    	JPanel panel = new JPanel();
    	panel.setAlignmentX(.0f);
     	panel.setMaximumSize(new Dimension(1000,25));
		if(pre instanceof String)
		{
			JLabel l = new JLabel((String)pre);
			panel.add(l);
		}
		else if (pre instanceof Component)
		{
			panel.add((Component)pre);
		}
     	spinner.setFont(new Font("Arial",Font.PLAIN,9));
    	panel.add(spinner);
    	// Always added, even for an empty afterlabel, so rows keep the same number of components.
    	JLabel al = new JLabel(afterlabel);
    	al.setFont(new Font("Arial",Font.PLAIN,9));
    	panel.add(al);
    	return panel;
    }

}
