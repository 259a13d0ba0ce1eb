/*
 * Builds the vertical settings sidebar for a hex or square map. It holds zoom and pan controls, a
 * grid-size spinner, note and elevation tool toggles, underlay offset and scale spinners, the
 * icon-style choice, opacity, a GM-only box, the supplied ShowHidePanel and a read-only tool
 * guide. Tool toggles share one ButtonGroup, so at most one is selected, and this class listens to
 * them to rewrite the tool guide text. The pan toggle also swaps the enclosing frame's cursor, and
 * settings are exposed through getters.
 */
package com.obvibex.mapgen;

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

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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

public class SettingsBar extends JPanel implements ActionListener
{
	/**
	 * Either HEX or SQUARE. It picks the width label, whether the elevation toggle and icon-style
	 * choices appear, and whether note clicks are handled in actionPerformed.
	 */
	int type;  //hex or square?
	/**
	 * Pan, note and elevation toggles join this group, so selecting one deselects any other button
	 * in it, including ones the caller added.
	 */
	ButtonGroup group;
	JSpinner hexWidthSpinner, hexHeightSpinner;
	JSpinner opacitySpinner;
	JSpinner underlayXSpinner, underlayYSpinner, underlayWidthSpinner, underlayHeightSpinner;
	JCheckBox preserveRatioCheckBox;
	Container container;
	ImageToggleButton panButton;

	public static final int HEX = 0;
	public static final int SQUARE = 1;
	
	Text textBeingEdited=null;
	Line lineBeingEdited=null;

	JTextArea toolGuide;
	
	JButton zoomInButton;
	JButton zoomOutButton;
	static Font font = new Font ("Arial", Font.PLAIN, 12);
	static Font verySmallFont = new Font ("Arial", Font.PLAIN, 6);
	static Font smallFont = new Font ("Arial", Font.PLAIN, 9);
	static Font sixteenFont = new Font ("Arial", Font.PLAIN, 16);
	
	public static final String NATURAL_FEATURE="natural";
	public static final String POLITICAL_FEATURE="political";
	public static final String INFRASTRUCTURE_FEATURE="infrastructure";
	public static final String GM_ONLY_FEATURE="gm_only";
	
	JToggleButton addNoteButton;
	JToggleButton setElevationButton;
	
	/**
	 * Shared cursors, set on the enclosing JFrame when pan is selected or deselected.
	 */
	final static Cursor HAND_CURSOR = new Cursor (Cursor.HAND_CURSOR);
	final static Cursor DEFAULT_CURSOR = new Cursor (Cursor.DEFAULT_CURSOR);

	JCheckBox showGMOnlyCheckBox;

	JRadioButton classicIconsButton;
	JRadioButton battlematIconsButton;

	ShowHidePanel showHidePanel;

	public SettingsBar (int type, ButtonGroup group, Container c, int hexwidth, int hexheight, ShowHidePanel showhidepanel)
	{
		this.type=type;
		showHidePanel=showhidepanel;
	
		// Without a caller group a private one is made, so these toggles only exclude each other.
		if (group==null)
		{
			this.group = new ButtonGroup();
		}
		else
		{
			this.group=group;
		}

		container = c;
		
		// PAGE_AXIS stacks children top to bottom, so the order of the add calls below is the
		// order on screen.
		BoxLayout boxlayout = new BoxLayout (this, BoxLayout.PAGE_AXIS);
		setLayout (boxlayout);
		
		zoomOutButton =  new JButton ("-");
		zoomOutButton.setFont(smallFont);
		zoomOutButton.setAlignmentX(0.5f);
		zoomInButton =  new JButton ("+");
		zoomInButton.setFont(smallFont);
		// The minus button copies the plus button's preferred size, so the plus button must exist
		// first.
		zoomOutButton.setPreferredSize(zoomInButton.getPreferredSize());
		zoomInButton.setAlignmentX(0.5f);

		JPanel zoompanel = new JPanel (new BorderLayout());
		zoompanel.add (zoomInButton, BorderLayout.NORTH);
		zoompanel.add (zoomOutButton, BorderLayout.SOUTH);

		panButton = new ImageToggleButton ("Pan");
		panButton.setAlignmentX(0.5f);
		// Deselection also fires when another button in the group is chosen, so the cursor returns
		// to default whenever pan stops being the tool. The parent chain is walked up to the first
		// JFrame; if there is none, the cursor is left unchanged.
		panButton.addItemListener (new ItemListener() 
		{
			public void itemStateChanged(ItemEvent ie) 
			{
				if (ie.getStateChange()==ItemEvent.SELECTED) 
				{
					System.out.println ("pan selected");
					Container o = getParent();
					
					while (o!=null && !(o instanceof JFrame))
					{
						o = o.getParent();
					}
					if (o!=null)
					{
						((JFrame)o).setCursor(HAND_CURSOR);
					}
				}
				else 
				{
					System.out.println ("pan deselected");
					Container o = getParent();
					while (o!=null && !(o instanceof JFrame))
					{
						o = o.getParent();
					}
					if (o!=null)
					{
						((JFrame)o).setCursor(DEFAULT_CURSOR);
					}
				}
			}
		});
		panButton.addActionListener (this);

		// When no image comes back, the toggle shows the text "Pan" instead of an icon.
		BufferedImage panbi = panButton.getIcon("terrain/images/pan.png");
		if (panbi!=null)
		{
			panButton.setIcon (new ImageIcon (panbi));
		}
		else
		{
			panButton.setText ("Pan");
		}
		
		this.group.add (panButton);
		
		JPanel panpanel = new JPanel (new BorderLayout());
		// BoxLayout stretches children up to their maximum size, so this cap keeps the row at most
		// 200 by 50.
		panpanel.setMaximumSize(new Dimension (200,50));
		panpanel.add (zoompanel, BorderLayout.CENTER);
		panpanel.add (panButton, BorderLayout.EAST);
		panpanel.setAlignmentX(0.5f);
		add (panpanel);
		
		JPanel sizepanel = new JPanel (new BorderLayout());
		// Runs from 10 to 600 in steps of 1. A hexwidth outside that range makes the
		// SpinnerNumberModel constructor throw IllegalArgumentException, and the same holds for
		// hexheight below.
		SpinnerNumberModel hwspinnermodel = new SpinnerNumberModel (hexwidth, 10, 600, 1);
		hexWidthSpinner =new JSpinner(hwspinnermodel);
		((JSpinner.NumberEditor)hexWidthSpinner.getEditor()).getTextField().setFont(smallFont);
		// Square maps use this same spinner for the square's size.
		JLabel widthlabel = new JLabel (type==SQUARE?"Square Size:":"Hex Width:");
		widthlabel.setFont(smallFont);
		JPanel hexwidthPanel = createSpinnerEditSubPanel (widthlabel, hexWidthSpinner, "");
		hexwidthPanel.setAlignmentX(0.5f);
		
		sizepanel.add (hexwidthPanel, BorderLayout.NORTH);
		
		SpinnerNumberModel hhspinnermodel = new SpinnerNumberModel (hexheight, 10, 600, 1);
		hexHeightSpinner = new JSpinner(hhspinnermodel);
		((JSpinner.NumberEditor)hexHeightSpinner.getEditor()).getTextField().setFont(smallFont);
		JLabel heightlabel = new JLabel ("Hex Height:");
		heightlabel.setFont(smallFont);
		JPanel hexheightPanel = createSpinnerEditSubPanel (heightlabel, hexHeightSpinner, "");
		
		preserveRatioCheckBox = new JCheckBox ("<html>Preserve<br>Ratio</html>");
		preserveRatioCheckBox.setFont(smallFont);
		preserveRatioCheckBox.setSelected(true);
		hexheightPanel.setAlignmentX(0.5f);
		preserveRatioCheckBox.setAlignmentX(0.f);
		
		JPanel ratiopanel = new JPanel (new BorderLayout());
		ratiopanel.setMaximumSize(new Dimension (200,50));
		ratiopanel.setAlignmentX(0.5f);
		ratiopanel.add (sizepanel, BorderLayout.WEST);
		add (ratiopanel);
		
		add (Box.createVerticalStrut(5));

		showGMOnlyCheckBox = new JCheckBox ("<html>Show GM Only Objects</html>");
		showGMOnlyCheckBox.setFont(smallFont);
		showGMOnlyCheckBox.setSelected(true);
		showGMOnlyCheckBox.setAlignmentX(0.5f);
		
		classicIconsButton = new JRadioButton ("Line Art/Classic");
		classicIconsButton.setFont(smallFont);
		classicIconsButton.setSelected(true);

		battlematIconsButton = new JRadioButton ("Semi-Realistic/Battlemat");
		battlematIconsButton.setFont(smallFont);

		// Kept apart from the tool group, so picking an icon style never deselects the active
		// tool; one style stays selected, classic by default.
		ButtonGroup iconbg = new ButtonGroup();
		iconbg.add (classicIconsButton);
		iconbg.add (battlematIconsButton);
		
		// A whole percent from 0 to 100 in steps of 5, starting at 20, which getOpacity turns into
		// 0.2.
		SpinnerNumberModel ospinnermodel = new SpinnerNumberModel (20, 0, 100, 5);
		opacitySpinner = new JSpinner(ospinnermodel);
		((JSpinner.NumberEditor)opacitySpinner.getEditor()).getTextField().setFont(smallFont);
		final JLabel opacitylabel = new JLabel ("Opacity:");
		opacitylabel.setFont(smallFont);
		JPanel opacityPanel = createSpinnerEditSubPanel (opacitylabel, opacitySpinner, "");
		opacityPanel.setAlignmentX(0.5f);

		addNoteButton = new JToggleButton ("Add/Edit Note");
		addNoteButton.setAlignmentX(0.5f);
		addNoteButton.setFont(smallFont);
		this.group.add (addNoteButton);
		addNoteButton.addActionListener (this);
		
		JPanel buttonpanel = new JPanel (new BorderLayout());
		buttonpanel.setMaximumSize(new Dimension (200,25));
		buttonpanel.add (addNoteButton, BorderLayout.WEST);
		
		setElevationButton = new JToggleButton ("Set Elevation");
		setElevationButton.setAlignmentX(0.5f);
		setElevationButton.setFont(smallFont);
		// Only then does the elevation toggle join the group and get this listener, and it is
		// placed on screen only for hex maps; otherwise it is built but never shown.
		if (Hexographer.STANDALONE)  //check here if pro or free
		{
			this.group.add (setElevationButton);
			setElevationButton.addActionListener (this);
			
			if (type==HEX)
			{
				buttonpanel.add (setElevationButton, BorderLayout.EAST);
			}
		}
		buttonpanel.setAlignmentX(0.5f);
		add (buttonpanel);

		//underlay/background settings

		SpinnerNumberModel uxspinnermodel = new SpinnerNumberModel (0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
		underlayXSpinner = new JSpinner(uxspinnermodel);
		underlayXSpinner.setPreferredSize(new Dimension (50,18));
		((JSpinner.NumberEditor)underlayXSpinner.getEditor()).getTextField().setFont(smallFont);
		JLabel underlayxlabel = new JLabel ("Underlay X:");
		underlayxlabel.setFont(smallFont);
		JPanel underlayxpanel = createSpinnerEditSubPanel (underlayxlabel, underlayXSpinner, "%hex");
		underlayxpanel.setAlignmentX(0.5f);
		add (underlayxpanel);
		
		SpinnerNumberModel uyspinnermodel = new SpinnerNumberModel (0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
		underlayYSpinner = new JSpinner(uyspinnermodel);
		underlayYSpinner.setPreferredSize(new Dimension (50,18));
		((JSpinner.NumberEditor)underlayYSpinner.getEditor()).getTextField().setFont(smallFont);
		JLabel underlayylabel = new JLabel ("Underlay Y:");
		underlayylabel.setFont(smallFont);
		JPanel underlayypanel = createSpinnerEditSubPanel (underlayylabel, underlayYSpinner, "%hex");
		underlayypanel.setAlignmentX(0.5f);
		add (underlayypanel);
		
		// Width and height are Double percentages of the image, starting at 100.0 and never
		// negative; their values must be read as Double, not Integer.
		SpinnerNumberModel uwspinnermodel = new SpinnerNumberModel (100.0, 0.0, Double.MAX_VALUE, 1.0);
		underlayWidthSpinner = new JSpinner(uwspinnermodel);
		underlayWidthSpinner.setPreferredSize(new Dimension (50,18));
		((JSpinner.NumberEditor)underlayWidthSpinner.getEditor()).getTextField().setFont(smallFont);
		JLabel underlaywlabel = new JLabel ("Underlay Width:");
		underlaywlabel.setFont(smallFont);
		JPanel underlaywpanel = createSpinnerEditSubPanel (underlaywlabel, underlayWidthSpinner, "%image");
		underlaywpanel.setAlignmentX(0.5f);
		add (underlaywpanel);
		
		SpinnerNumberModel uhspinnermodel = new SpinnerNumberModel (100.0, 0.0, Double.MAX_VALUE, 1.0);
		underlayHeightSpinner = new JSpinner(uhspinnermodel);
		underlayHeightSpinner.setPreferredSize(new Dimension (50,18));
		((JSpinner.NumberEditor)underlayHeightSpinner.getEditor()).getTextField().setFont(smallFont);
		JLabel underlayhlabel = new JLabel ("Underlay Height:");
		underlayhlabel.setFont(smallFont);
		JPanel underlayhpanel = createSpinnerEditSubPanel (underlayhlabel, underlayHeightSpinner, "%image");
		underlayhpanel.setAlignmentX(0.5f);
		add (underlayhpanel);
		
		add (Box.createVerticalStrut(5));
		
		//icons buttons here
		JLabel iconslabel = new JLabel ("Icons:");
		iconslabel.setFont(smallFont);
		
		JPanel iconspanel = new JPanel (new GridLayout (2,1));
		iconspanel.add (classicIconsButton);
		iconspanel.add (battlematIconsButton);
		iconspanel.setAlignmentX(0.5f);
		
		// The icon-style choices are shown only on square maps. On hex maps they still exist, so
		// isClassicIconsSet returns its default true unless the buttons are changed through their
		// getters.
		if (type == SQUARE)
		{
			add (iconslabel);
			add (iconspanel);
		}
		
		add (opacityPanel);
		
		JPanel gmpanel = new JPanel ();
		gmpanel.add (showGMOnlyCheckBox);
		gmpanel.setAlignmentX(0.5f);
		add (gmpanel);

		//add ShowHidePanel here
		JLabel shlabel = new JLabel ("Show/Hide:");
		shlabel.setAlignmentX(0.5f);
		add (shlabel);
		
		// The ShowHidePanel is the scroll pane's view, so a long list of boxes can scroll.
		JScrollPane showhidescroll = new JScrollPane();
		showhidescroll.getViewport().add(showhidepanel);
		showhidescroll.setAlignmentX(0.5f);
		add (showhidescroll);
		
		// Glue takes the spare height and pushes the tool guide to the bottom of the bar.
		add (Box.createVerticalGlue());

		toolGuide = new JTextArea ("Tool Guide: to get started click a hex button in the right sidebar or switch to a different"+
				"tab using the tabs on the right edge.");
		toolGuide.setEditable(false);
		toolGuide.setWrapStyleWord(true);
		toolGuide.setLineWrap(true);
		toolGuide.setForeground(Color.WHITE);
		toolGuide.setBackground(Color.GRAY);
		toolGuide.setFont (new Font ("Arial",Font.PLAIN,12));
		// Equal preferred, minimum and maximum sizes pin the guide at 130 by 100, so BoxLayout
		// never resizes it and longer text scrolls.
		toolGuide.setPreferredSize(new Dimension (130, 100));
		toolGuide.setMinimumSize(new Dimension (130, 100));
		toolGuide.setMaximumSize(new Dimension (130, 100));
		JScrollPane toolguidescroll = new JScrollPane();
		toolguidescroll.getViewport().add(toolGuide);
		add (toolguidescroll);
	}
	
	public boolean isGMOnly()
	{
		return showGMOnlyCheckBox.isSelected();
	}
	
	public boolean isClassicIconsSet()
	{
		return classicIconsButton.isSelected();
	}
	
	public JCheckBox getShowGMOnlyCheckBox()
	{
		return showGMOnlyCheckBox;
	}
	
	public JRadioButton getClassicIconsButton()
	{
		return classicIconsButton;
	}

	public JRadioButton getBattlematIconsButton()
	{
		return battlematIconsButton;
	}
	
	public JToggleButton getPanButton()
	{
		return panButton;
	}
	
	public ShowHidePanel getShowHidePanel()
	{
		return showHidePanel;
	}
	
	/**
	 * The model holds Integer values, so the cast holds; 20 becomes 0.2f, and results stay within
	 * 0.0 to 1.0.
	 */
	public float getOpacity()
	{
		return ((Integer)opacitySpinner.getValue()).intValue()/100.0f;
	}

	/**
	 * Three separate checks on the event source set the tool guide text for the chosen tool; a
	 * source matching none leaves it alone.
	 */
	public void actionPerformed (ActionEvent ae)
	{
		if (ae.getSource()==panButton)
		{
			toolGuide.setText("Tool Guide: Click and drag the map to move it.");
		}
		// Note clicks are handled only on hex maps, so on square maps they leave the guide text
		// unchanged.
		if (ae.getSource()==addNoteButton&&type==HEX)
		{
			// When the flag is off, the toggle is unselected and the method returns before the
			// guide text changes, so the note tool cannot stay active.
			if (!Ographer.STANDALONE)
			{
				JOptionPane.showMessageDialog(getParent(), "This feature is only available in the pro version.\n\n"+
						"If you find this software useful, please consider purchasing the pro version.\n"+
						"You'll get this and other pro features and support further development.", "Pro Version Feature", JOptionPane.INFORMATION_MESSAGE);
				addNoteButton.setSelected(false);
				return;
			}
			toolGuide.setText("Tool Guide: Click a map hex to add a note to that hex.");
		}
		if (ae.getSource()==setElevationButton)
		{
			toolGuide.setText ("Tool Guide: Left click to increase elevation, right click to decrease elevation.");
		}
	}

	public boolean isPreserveRatio()
	{
		return preserveRatioCheckBox.isSelected();
	}
	
	/**
	 * Lays out label, spinner and suffix in a row capped at 25 high. pre may be a String, wrapped
	 * in a new label, or a Component, added as is; anything else adds no leading label. An empty
	 * afterlabel still adds an empty label.
	 */
	private JPanel createSpinnerEditSubPanel (Object pre, JSpinner spinner, String afterlabel)
	{
		JPanel panel = new JPanel ();
		panel.setAlignmentX (0.f);
		panel.setMaximumSize(new Dimension (1000,25));
		if (pre instanceof String)
		{
			JLabel l = new JLabel ((String)pre);
			panel.add (l);
		}
		else if (pre instanceof Component)
		{
			panel.add ((Component)pre);
		}
		spinner.setFont(new Font ("Arial", Font.PLAIN, 9));
		panel.add (spinner);
		JLabel al =new JLabel (afterlabel);
		al.setFont(new Font ("Arial", Font.PLAIN, 9));
		panel.add (al);
		return panel;
	}
}
