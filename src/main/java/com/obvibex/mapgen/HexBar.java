/*
 * Builds the tabbed toolbox beside the map: styled and custom lines, shapes, styled and custom
 * text, and placeable map items, each as a scrollable tab of Swing controls. The constructor
 * builds every tab while the map panel is still null. setMapPanel must then wire the real MapPanel
 * into the shape panel, the shared tool button group and the styled line buttons. Text and map
 * item controls write straight into mapPanel.data for the Text in textBeingEdited or for
 * MapItem.currentMapItem, then repaint an enclosing container. A few controls are shared between
 * tabs, and stateChanged moves them into whichever tab is selected, since a Swing component can
 * have only one parent. Other classes read the current settings back through the getters.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.LineSetting;
import com.obvibex.mapgen.model.MapItemSetting;
import com.obvibex.mapgen.model.TextSetting;
import com.obvibex.mapgen.model.TextureSetting;
import com.obvibex.mapgen.terrain.Terrain;
import com.obvibex.mapgen.terrain.TerrainInfo;
import com.obvibex.util.ButtonGroupWithListener;
import com.obvibex.util.ColorChooser;
import com.obvibex.util.FontCellRenderer;
import com.obvibex.util.GenericFileFilter;
import com.obvibex.util.MessageDialog;

import edu.berkeley.guir.util.FlowScrollLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The toolbox: a tabbed panel of drawing tool buttons (lines, shapes, text and map items).
 */
public class HexBar extends JTabbedPane implements ActionListener, KeyListener, ItemListener, ChangeListener
{

	/**
	 * Buttons for every map item setting, in MapItem.mapItems order; updateMapItems replaces the
	 * list, addCustomMapItemButton appends to it and removeCustomMapItem removes from it. The
	 * filter button works from this list, not from the panel, so hidden buttons are not lost.
	 */
	private List<JToggleButton> mapItemButtons;
	
	/**
	 * One button per LineSetting entry, replaced whenever createStyledLinesButtons runs;
	 * actionPerformed picks the tool guide text by whether a button's index is in the first or
	 * second half of this array.
	 */
	private ImageToggleButton[] lineButtons; //styled
	private  JToggleButton[] textButtons;
	private JToggleButton selectMapItemButton;
	public JToggleButton selectLineButton;
	private JComboBox textureList;
	private JRadioButton textureRB;
	private JRadioButton solidRB;
	private JButton newMapItemButton;
	private JButton deleteMapItemButton;
	private ColorChooser buildingOutlineColorChooser;
	private ColorChooser buildingFillColorChooser;
	private ColorChooser miLabelTextColor, miLabelBGColor;
	private JSpinner buildingWidthSpinner;
	private JSpinner buildingHeightSpinner;
	private JSpinner buildingRotationSpinner;
	/**
	 * Package-visible and given no listener in this class; any handling for it is attached by
	 * whoever holds the reference.
	 */
	JButton deleteLineButton;
	private ImageToggleButton freehandLineButton;
	private JToggleButton arbDeleteTextButton;
	private JToggleButton arbTextButton;
	private JToggleButton selectTextButton;
        /**
         * Toggle read by other code through getStyledLineHashInvertButton; this class attaches no
         * listener to it.
         */
        private JToggleButton styledLineHashInvertButton;
	private JButton deleteTextButton;
	private JButton newTextButton;
	private JButton newLineButton;
	private JButton undoLinePtButton;
	private JButton arbTextSaveButton;
	private JButton toFrontButton;
	private JButton toBackButton;
	/**
	 * textField feeds styled text and arbTextField feeds custom text; getText chooses between them
	 * by whether arbTextButton is selected.
	 */
	private JTextField textField;
	private JTextField arbTextField;
	private JComboBox lineTextureComboBox;
        /**
         * Read only through isLineSnap; no listener is attached.
         */
        private JCheckBox lineSnapCheckBox;
	private JComboBox arbTextFontStyleList;
	private JComboBox arbTextFontFaceList;
	private JComboBox arbLineStrokeList;
	private JCheckBox lNaturalFeatureCB;
	private JCheckBox lPoliticalFeatureCB;
	private JCheckBox lInfrastructureFeatureCB;
	/**
	 * One GM Only checkbox serves every tab; stateChanged moves it into the selected tab, and both
	 * feature-type getters append gm_only from it.
	 */
	private JCheckBox gmOnlyCB;
	private JCheckBox cropTerrainCB;
	private JCheckBox tNaturalFeatureCB;
	private JCheckBox tPoliticalFeatureCB;
	private JCheckBox tInfrastructureFeatureCB;
	private JCheckBox iconFillHexBottomCB;
	private JCheckBox iconShowTerrainIconCB;
	private JCheckBox cosmicShowTerrainIconCB;
	private JCheckBox buildingShowRoofline;
        private JCheckBox snapToGridQuadrantCB;
	private JSpinner arbLineWidthSpinner;
	private JSpinner arbTextFontSizeSpinner;
	private JSpinner arbTextOutlineSizeSpinner;
	/**
	 * Shared by both text tabs through textRotationPanel; its model holds Double values, which
	 * getTextRotation relies on.
	 */
	private JSpinner styledTextRotationSpinner;
	/**
	 * Color chooser used to change draw colors.
	 */
	private ColorChooser
		arbLineColorChooser,			//used to make the arbitrary colors
		arbTextColorChooser,			//used to change the text color
		arbTextOutlineColorChooser;   //used to change the text outline color
	
	/**
	 * Every tool toggle (line styles, freehand, text tools, map items, select buttons) joins this
	 * group, so picking one tool deselects the rest; setMapPanel adds the map panel as an action
	 * listener on it, and a tab change clears its selection.
	 */
	ButtonGroupWithListener group;
	/**
	 * Groups the Texture and Solid radio buttons so only one fill kind is selected; Solid starts
	 * selected.
	 */
	ButtonGroup fillGroup;
	private JTextField mapItemLabel;
	/**
	 * Text area that actionPerformed writes tool hints into; it stays null until setToolGuide is
	 * called, and actionPerformed dereferences it for line, text, freehand and select-line
	 * buttons.
	 */
	private JTextArea toolGuide;
	/**
	 * Holds the rotation label and spinner; it is not placed in a tab when built, and stateChanged
	 * adds it to whichever text tab is selected.
	 */
	private JPanel textRotationPanel;
	/**
	 * The Text that the custom text widgets and both text fields currently edit; when null, their
	 * listeners write nothing to the map data.
	 */
	private Text textBeingEdited;
	/**
	 * Flow-laid content panels of each tab, created first in the constructor because every builder
	 * method adds into them.
	 */
	JPanel styledLinesCenterPanel;
	JPanel arbLinesCenterPanel;
	JPanel styledTextCenterPanel;
	JPanel arbTextCenterPanel;
	JPanel itemsCenterPanel;

	/**
	 * Null from construction until setMapPanel; builders called from the constructor receive this
	 * null, and the help dialogs test its type only when clicked, so they reflect the attached
	 * panel.
	 */
	private MapPanel mapPanel = null;

	private EditShapePanel editShapePanel = null;

	JScrollPane styledLinesPane;
	JScrollPane arbLinesPane;
	JScrollPane styledTextPane;
	JScrollPane arbTextPane;
	JScrollPane itemsPane;
	
	/**
	 * Each tab's outer panel; stateChanged compares getSelectedComponent against these to decide
	 * which tab's panel receives the shared tools.
	 */
	JPanel styledLinesWrapperPanel;
	JPanel arbLinesWrapperPanel;
	JPanel styledTextWrapperPanel;
	JPanel arbTextWrapperPanel;
	JPanel itemsWrapperPanel;
	JPanel shapesWrapperPanel;
	

	JPanel itemsEditPanel;
	private JComboBox arbLineCreationTypeCombo;
	private JComboBox styledLineCreationTypeCombo;

	/**
	 * Chooses the square-map tab titles and, in addCustomMapItemButton, whether classic icons
	 * select the simple image.
	 */
	private boolean squaremap;
	
	/**
	 * The order of the builder calls below sets the tab order: Styled Lines, Custom Lines, Shapes,
	 * Styled Text, Custom Text, Map Items.
	 */
	public HexBar(int type, boolean squaremap)
	{
		this.squaremap = squaremap;
		
		setMinimumSize(new Dimension(320, 300));
		setPreferredSize(new Dimension(320,300));
		setMaximumSize(new Dimension(400, 3000));
		// Tabs sit on the right edge and wrap into extra columns instead of scrolling when they
		// don't fit.
		setTabLayoutPolicy(HexBar.WRAP_TAB_LAYOUT);
		setTabPlacement(RIGHT);
		setFont(smallFont);
		
        // Created before any builder runs, since every builder adds its widgets into these panels.
        styledLinesCenterPanel = new JPanel();
    	arbLinesCenterPanel = new JPanel();
        styledTextCenterPanel = new JPanel();
    	arbTextCenterPanel = new JPanel();
    	itemsCenterPanel = new JPanel();
		
		gmOnlyCB = new JCheckBox("GM Only");
		gmOnlyCB.addActionListener(this);

		// Created before the shape panel and all builders because each of them adds buttons to it.
		group = new ButtonGroupWithListener();
		
		
		// mapPanel is still null here; setMapPanel later passes the real panel through setMapPanel
		// on the shape panel.
		editShapePanel = new EditShapePanel(mapPanel, group);
		JScrollPane shapesPane = new JScrollPane();
		editShapePanel.setMinimumSize(new Dimension(250, 200));
		// A preferred height of 2000 gives the scroll pane a tall view to scroll through.
		editShapePanel.setPreferredSize(new Dimension(250, 2000));
		editShapePanel.setMaximumSize(new Dimension(250, 2000));
		shapesPane.getViewport().add(editShapePanel);
		shapesWrapperPanel = new JPanel(new BorderLayout());
		shapesWrapperPanel.add( shapesPane, BorderLayout.CENTER );
		
	     createAndAddStyledLinesPanel();
	     createAndAddArbitraryLinesPanel();
	     if(squaremap){
	    	 this.add("Shapes/Rooms", shapesWrapperPanel);
	     } else {
	    	 this.add("Shapes", shapesWrapperPanel);
	     }
	     createAndAddStyledTextPanel();
	     createAndAddArbitraryTextPanel();
	     createAndAddMapItemsPane(squaremap);
	     
	     // getTextButtons returns the array built by createAndAddStyledTextPanel, so this loop has
	     // to follow that call.
	     for(int i = 0; i < getTextButtons().length; i++)
			{
				getTextButtons()[i].addChangeListener(this);
			}

			// itemStateChanged ends the current text edit whenever this toggle is selected or
			// deselected.
			getArbTextButton().addItemListener(this);

			// The shared line tools start in the Styled Lines tab, the first tab, which is
			// selected after construction; stateChanged moves them on later tab changes. They are
			// created in createAndAddStyledLinesPanel, so this must come after it.
			styledLinesCenterPanel.add(gmOnlyCB);
			styledLinesCenterPanel.add(lineSnapCheckBox); 
                        styledLinesCenterPanel.add(styledLineHashInvertButton);
                        styledLinesCenterPanel.add(newLineButton);
			styledLinesCenterPanel.add(undoLinePtButton);
			styledLinesCenterPanel.add(selectLineButton);
			styledLinesCenterPanel.add(toFrontButton);
			styledLinesCenterPanel.add(toBackButton);
			styledLinesCenterPanel.add(deleteLineButton);

		// Registered only after all tabs exist: adding the first tab changes the selection, and
		// the tab-change branch of stateChanged dereferences mapPanel, which is still null during
		// construction.
		addChangeListener(this);
	}
	

	/**
	 * Must be called once the map panel exists and before tools are used. It rebuilds each styled
	 * line button's icon now that the button can reach the panel, and registers the panel on the
	 * shared button group. It prints one line per button to standard output.
	 */
	public void setMapPanel(MapPanel mp)
	{
		this.mapPanel = mp;
		editShapePanel.setMapPanel(mp);
		group.addActionListener(mp);
		for (ImageToggleButton itb : lineButtons)
		{
			itb.mapPanel = mp;
			itb.setIcon(itb.createImageIcon());
			itb.repaint();
			System.out.println("repainting");
		}
	}
	
	
	
	/**
	 * Shared static fonts; smallFont is set on the tab strip and most buttons so their HTML labels
	 * fit the narrow bar.
	 */
	static Font verySmallFont = new Font("Arial", Font.PLAIN, 6);
	static Font smallFont = new Font("Arial", Font.PLAIN, 10);
	static Font sixteenFont = new Font("Arial", Font.PLAIN, 16);

	/*********** Lines Panes Build ************/

	public void createAndAddArbitraryLinesPanel()
	{
		// Builds the Custom Lines tab: a help button, the freehand tool, creation-style and stroke
		// selectors, a colour chooser, a width spinner, a texture selector and three category
		// checkboxes. None of these push values anywhere; the drawing code reads them later
		// through getters such as getArbLineWidth, getArbLineStyle and getArbLineFeatureTypes.
		JButton arblineshelp = new JButton("Custom Lines Help/Instructions");
		arblineshelp.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent ae)
			{
				MessageDialog md = new MessageDialog("Custom Lines Help/Instructions", "<html><p>There are two types of lines: freehand, and snap to vertex.  The first line button allows you to draw freehand lines, the second button allows you to draw snap-to-vertex lines.<br><br>To set the custom line's properties, you may change the color using the color chooser. The icon looks like a painter's palette and the selected color is the larger oval near the bottom of the icon.  A spinner exists for the line's width and a drop-down selector allows you to choose a solid line, dotted line or dashed line.<br><br>For a freehand line, select the freehand line button and then press on the map where the line should start and drag to draw the line. Then release when you've completed the line.  Press again to start a new line.<br><br>For a snap to vertex line, select the snap to vertex line button then click on the vertex where the line should start.  Then click on the next vertex.  Note that if you click two non-adjacent vertexes your line will not follow along the hex border.  You'll get a straight line between the two vertexes.  If you want to keep your line hugging the hex borders, you need to click near each hex vertex.  The software finds the closest vertex to where you clicked.  However, there are two points in the middle of the hex that line up with the vertexes which the line may also snap to, but as long as you get somewhat close to a vertex, it should snap to that vertex.  To start a new line, select a different style line using the line buttons or click the \"New Line\" button. (The button with a star followed by a curvy line.)<br><br>The \"Natural,\" \"Political\" and \"Infrastructure\" checkboxes allow you to tag lines as any or all of these three types.  If something is tagged as any of them then it will not appear on the map unless one of the line's categories is turned on using the matching checkboxes in the \"Show/Hide\" menu.<br><br>As with features and simple symbols and text, you may also tag any line as \"GM Only\" by checking the \"GM Only\" checkbox.  If a line is added as \"GM Only\" then it will disappear from the map it the \"GM Only Features\" checkbox menu item on the \"Show/Hide\" menu is unchecked.  This is great for creating a player's version of the map.<br><br>The icon that is a line with an eraser allows you to erase the last point drawn.  For freehand lines, this may not look like it does much because there are typically several points near the end of a line.  You should probably select a freehand line and use the advanced editing to change it.  But for snap-to-vertex lines, this button lets you quickly undo a mistake made when placing the last point.  Then you can go back to drawing the same line.<br><br>The button with a black line and several white dots allows you to select a line for editing.  Click the button then click on the map near the line you wish to edit.  A number of white dots will appear on the line representing the points that define the line.  You can now choose between several options:<ul><li>Remove a point: Just right-click on the point and it will disappear.  If it doesn't you might have clicked just off the point, so reposition the pointer with your mouse and try again. The right-clicked point disappears and the line is changed to move from the point before the removed point to the point after.  (If the point was at the end of the line then the line segment between that point and the next point on the line will disappear.)</li><li>Move a point: Right-press on a point and drag it then release when it is at the desired position.  (Don't right click the point or it will be removed as mentioned above. You should see the lines to the point you're moving change as you move your mouse.</li><li>Add a point within the line: Hold down shift and click a spot roughly where you'd like the new point within the line.  The software will find the two closest points on the line and the point before or after that point that is closest to your new desired point.  The line segment between the two old points will disappear and two new line segments will appear.  One from one of the old points to your new point then another from the new point to the other old point.</li>Add point(s) to either end of the line: Click on an end point.  Now click or drag as if you're drawing a new line.</li></ul><br><br>You may delete a line by selecting it (described immediately above) and then choosing the button with the styled red \"X.\"</p></html>", "Close");
				md.setSize(400, 600);
				md.setVisible(true);
			}
		});
		
		// The icon is drawn from the type, colour and width set below, so createImageIcon has to
		// follow those setters; joining the group makes it exclusive with every other tool.
		freehandLineButton = new ImageToggleButton("Freehand Line", mapPanel);
		freehandLineButton.setType(ImageToggleButton.FREEHAND);
		freehandLineButton.setColor(Color.BLACK);
		freehandLineButton.setLineWidth(3);
		freehandLineButton.setIcon(freehandLineButton.createImageIcon());
                freehandLineButton.setFont(smallFont);
		freehandLineButton.addActionListener(this);
		group.add(freehandLineButton);		
		arbLinesCenterPanel.add(freehandLineButton);

		// Values are Line.Creation_Style constants only, which lets getArbLineCreationTypeCombo
		// cast the selection directly; BASIC at index 0 is the default.
		arbLineCreationTypeCombo = new JComboBox();
		arbLineCreationTypeCombo.addItem(Line.Creation_Style.BASIC);
		arbLineCreationTypeCombo.addItem(Line.Creation_Style.FRACTAL);
		arbLineCreationTypeCombo.addItem(Line.Creation_Style.CURVE);
		arbLineCreationTypeCombo.setSelectedIndex(0);
		arbLinesCenterPanel.add(arbLineCreationTypeCombo);

		JPanel linecolorpanel = new JPanel();
		linecolorpanel.add(new JLabel("Color:"));
		// The chosen colour is read through getArbLineColorChooser; actionPerformed has no branch
		// for this chooser.
		arbLineColorChooser = new ColorChooser("Color", Color.WHITE, new Dimension(30, 30), null, this);
		arbLineColorChooser.addActionListener(this);
		arbLineColorChooser.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		linecolorpanel.add(arbLineColorChooser);
		arbLinesCenterPanel.add(linecolorpanel);
		
		JPanel linesizepanel = new JPanel();
		linesizepanel.add(new JLabel("Width:"));
		// Because the step is a double, Java picks the double constructor, so the model holds
		// Double values; getArbLineWidth casts to Double and setArbLineWidth boxes a double to
		// match.
		SpinnerNumberModel linesizespinnermodel = new SpinnerNumberModel(3, 1, 100, 0.5d);
		arbLineWidthSpinner = new JSpinner(linesizespinnermodel);
		linesizepanel.add(arbLineWidthSpinner);
		arbLinesCenterPanel.add(linesizepanel);

		// Holds Line.Style constants only, so getArbLineStyle can cast the selection; the extra
		// action listener below toggles the texture box.
		arbLineStrokeList = new JComboBox();
                arbLineStrokeList.setFont(smallFont);
		arbLineStrokeList.addItem(Line.Style.SOLID);
		arbLineStrokeList.addItem(Line.Style.DASHED);
		arbLineStrokeList.addItem(Line.Style.DOTTED);
		arbLineStrokeList.addItem(Line.Style.HASHED);
		arbLineStrokeList.addItem(Line.Style.TEXTURED);
		arbLineStrokeList.addItemListener(this);
		arbLinesCenterPanel.add(arbLineStrokeList);

		// A snapshot of the texture names present in TextureSetting.TEXTURES when the tab is
		// built.
		Object[] texturelist = TextureSetting.TEXTURES.keySet().toArray();
		lineTextureComboBox = new JComboBox(texturelist);	
		lineTextureComboBox.setEnabled(false);
		// the texture selector only applies to textured lines
		arbLineStrokeList.addActionListener(new ActionListener() {

			// Only the TEXTURED style enables the texture box; getArbLineTexture still returns its
			// selection while it is disabled.
			public void actionPerformed(ActionEvent e) {
				if(arbLineStrokeList.getSelectedItem().equals(Line.Style.TEXTURED)){
					lineTextureComboBox.setEnabled(true);
				}
				else{
					lineTextureComboBox.setEnabled(false);
				}
			}
		});
		arbLinesCenterPanel.add(lineTextureComboBox);

		// Each category checkbox sits in its own small panel so the flow layout can wrap them
		// separately; getArbLineFeatureTypes turns their states into a space-separated tag string.
		JPanel lfeaturetypepanel1 = new JPanel();
		lfeaturetypepanel1.add(new JLabel("Type:"));
		lNaturalFeatureCB = new JCheckBox("Natural");
		lNaturalFeatureCB.addActionListener(this);
		lfeaturetypepanel1.add(lNaturalFeatureCB);
		
		
		JPanel lfeaturetypepanel2 = new JPanel();
		lPoliticalFeatureCB = new JCheckBox("Political");
		lPoliticalFeatureCB.addActionListener(this);
		lfeaturetypepanel2.add(lPoliticalFeatureCB);

		JPanel lfeaturetypepanel3 = new JPanel();
		lInfrastructureFeatureCB = new JCheckBox("Infrastructure");
		lInfrastructureFeatureCB.addActionListener(this);
		lfeaturetypepanel3.add(lInfrastructureFeatureCB);


		arbLinesCenterPanel.add(lfeaturetypepanel1);
		arbLinesCenterPanel.add(lfeaturetypepanel2);
		arbLinesCenterPanel.add(lfeaturetypepanel3);

		//Setup new Panel and Pane to stuff elements in
		arbLinesWrapperPanel = new JPanel(new BorderLayout());
		// Help button on top and scroll pane in the centre.
		arbLinesWrapperPanel.add( arblineshelp, BorderLayout.NORTH );
		
		arbLinesPane = new JScrollPane();
		arbLinesPane.getViewport().add(arbLinesCenterPanel);
		// With horizontal scrolling off, the content must fit the pane's width; the
		// FlowScrollLayout built next is given both the pane and the panel it lays out.
		arbLinesPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		FlowScrollLayout fsl = new FlowScrollLayout(arbLinesPane, arbLinesCenterPanel);
		
		arbLinesWrapperPanel.add(arbLinesPane, BorderLayout.CENTER);

		
		this.add("Custom Lines", arbLinesWrapperPanel );
		
	}

	
	
	/*********** Text Panes Build ************/
	
	public void createAndAddArbitraryTextPanel()
	{
		// Builds the Custom Text tab: a start-text toggle, a delete toggle, colour, size, style
		// and font selectors, an outline colour and size, the text field, a Save button and
		// category checkboxes. Changing size, style, font, colours or text writes immediately into
		// textBeingEdited when one is set.
		JPanel arbtextpanel = new JPanel(new BorderLayout());

		JButton arbtexthelp = new JButton("Custom Text Help/Instructions");
		arbtexthelp.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent ae)
			{
				MessageDialog md = new MessageDialog("Custom Text Help/Instructions", "<html><p>To place custom text on the map, choose the \"Text\" tab then the \"Custom Text\" subtab. To start a new custom text item, click the capital \"T\" (in old English font).  You may set the text color using the color chooser (it looks like a painter's palette and the selected color is the larger oval in the bottom half).  Click it allows opens a window to change the color.  The font size selector is preceded by the label \"Size:\". A style selector allows you to make the line solid, dashed or dotted.  It is preced by the label \"Style:\".  A font selector is preceded by the label\"Font:\".  Text may also be rotated by the \"Rotate:\" spinner.  Next is a color chooser for an outline color and a outline size spinner.<br><br>Next is the actual text field used to type in the text to appear on the map.  The \"Save\" button allows you to move on to another item of text to place on the map. Until you click the \"Save\" button or you'll be editing the same text. (Clicking the \"T\" button or a styled text button also lets you move on to new text.)<br><br>The \"Natural,\" \"Political\" and \"Infrastructure\" checkboxes allow you to tag text as any or all of these three types.  If something is tagged as any of them then it will not appear on the map unlessone of the text item's categories is turned on using the matching checkboxes in the \"Show/Hide\" menu.<br><br>As with features and simple symbols and lines, you may also tag any line as \"GM Only\" by checking the \"GM Only\" checkbox.  If a line is added as \"GM Only\" then it will disappear from the map it the \"GM Only Features\" checkbox menu item on the \"Show/Hide\" menu is unchecked.  This is great for creating a player's version of the map.<br><br>You may move text by pressing the pointer/mouse on the blue rectangle next to the first letter of that text. <br>If you want to move or otherwise edit text you have already placed, click the \"Select Text\" button and yellow rectangles will appear next to the first letter of each text. Click the yellow rectangle next to the text you wish to edit or move.<br><br>You may delete the currently selected text by clicking the delete button which has a the styled red \"X.\"</p></html>", "Close");
				md.setSize(400, 600);
				md.setVisible(true);
			}
		});
		// A Swing component has one parent, so adding the help button and centre panel to the
		// wrapper and viewport further down moves them out of this panel.
		arbtextpanel.add( arbtexthelp, BorderLayout.NORTH );
		
		arbtextpanel.add( arbTextCenterPanel, BorderLayout.CENTER );
		
		// Selecting this toggle also makes getText read arbTextField instead of the styled text
		// field.
		arbTextButton = new JToggleButton("<html>Start<br>New Text</html>");
		// getIcon returns null when the resource is missing or unreadable; each icon is set only
		// when present, so the button then shows just its HTML label.
		BufferedImage textbiat = getIcon("resources/text.png");
		if(textbiat != null){
			arbTextButton.setIcon(new ImageIcon(textbiat));
		}
		arbTextButton.setFont(smallFont);
		arbTextButton.setToolTipText("Start New Text");
		arbTextButton.addActionListener(this);
		group.add(arbTextButton);
		arbTextCenterPanel.add(arbTextButton);

		// A tool toggle in the shared group; this class handles no action for it and exposes it
		// through getDeleteArbTextButton.
		arbDeleteTextButton = new JToggleButton("<html>Delete<br>Text</html>"); 
		BufferedImage deletebiat = getIcon("resources/delete.png");
		if(deletebiat != null){
			arbDeleteTextButton.setIcon(new ImageIcon(deletebiat));
		}
		arbDeleteTextButton.setFont(smallFont);
		arbDeleteTextButton.setToolTipText("Delete Text");
		arbDeleteTextButton.addActionListener(this);
		group.add(arbDeleteTextButton);
		arbTextCenterPanel.add(arbDeleteTextButton);

		JPanel textcolorpanel = new JPanel();
		textcolorpanel.add(new JLabel("Color:"));
		// actionPerformed copies the chosen colour into textBeingEdited when a text is being
		// edited.
		arbTextColorChooser = new ColorChooser("Color", Color.WHITE, new Dimension(30, 30), null, this);
		arbTextColorChooser.addActionListener(this);
		arbTextColorChooser.setBorder(BorderFactory.createLineBorder(Color.BLACK));

		textcolorpanel.add(arbTextColorChooser);
		arbTextCenterPanel.add(textcolorpanel);

		JPanel textsizepanel = new JPanel();
		textsizepanel.add(new JLabel("Size:"));
		// Holds Double values in on-screen units; stateChanged stores size ÷ hex height × 300, so
		// with a hex height of 60 a shown 12 is stored as 60, and setTextBeingEdited converts back
		// as 60 × 60 ÷ 300 = 12.
		SpinnerNumberModel fontsizespinnermodel = new SpinnerNumberModel(12, 6, 100, 0.5d);
		arbTextFontSizeSpinner = new JSpinner(fontsizespinnermodel);
		arbTextFontSizeSpinner.addChangeListener(this);
		textsizepanel.add(arbTextFontSizeSpinner);
		arbTextCenterPanel.add(textsizepanel);

		JPanel textstylepanel = new JPanel();
		textstylepanel.add(new JLabel("Style:"));
		arbTextFontStyleList = new JComboBox();
                arbTextFontStyleList.setFont(smallFont);
		// The order matters: getArbFontStyle returns the selected index, and 0, 1 and 2 equal
		// Font.PLAIN, Font.BOLD and Font.ITALIC.
		arbTextFontStyleList.addItem("Normal");
		arbTextFontStyleList.addItem("Bold");
		arbTextFontStyleList.addItem("Italic");
		arbTextFontStyleList.addItemListener(this);
		textstylepanel.add(arbTextFontStyleList);
		arbTextCenterPanel.add(textstylepanel);
		
		JPanel fontfacepanel = new JPanel();
		fontfacepanel.add(new JLabel("Font:"));
	    // Font families are collected in a TreeSet, which removes duplicates and sorts them, so
	    // several faces of one family, such as a bold and an italic face, give a single entry.
	    Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
	    Set<String> fontset = new TreeSet<String>();
	    for (Font f : fonts) { // gather all available font names
	      fontset.add(f.getFamily());
	    }
	    arbTextFontFaceList = new JComboBox();
	    arbTextFontFaceList.setRenderer(new FontCellRenderer());
            arbTextFontFaceList.setFont(smallFont);
	    for (Object fs : fontset.toArray()) // put font names into dropdown
	      arbTextFontFaceList.addItem((String) fs);
		// itemStateChanged applies a new face to textBeingEdited.
		arbTextFontFaceList.addItemListener(this);
		fontfacepanel.add(arbTextFontFaceList);
		arbTextCenterPanel.add(fontfacepanel);

		JPanel textocolorpanel = new JPanel();
		textocolorpanel.add(new JLabel("Outline:"));
		arbTextOutlineColorChooser = new ColorChooser("Color", Color.WHITE, new Dimension(30, 30), null, this);
		arbTextOutlineColorChooser.addActionListener(this);
		arbTextOutlineColorChooser.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		textocolorpanel.add(arbTextOutlineColorChooser);
		arbTextCenterPanel.add(textocolorpanel);

		JPanel textosizepanel = new JPanel();
		textosizepanel.add(new JLabel("Size:"));
		// Outline width 0 to 5 in steps of 0.5, held as Double, as getArbTextOutlineSize expects.
		SpinnerNumberModel outlinewidthspinnermodel = new SpinnerNumberModel(0, 0, 5, 0.5d);
		arbTextOutlineSizeSpinner = new JSpinner(outlinewidthspinnermodel);
		arbTextOutlineSizeSpinner.addChangeListener(this);
		// Pins the spinner to 40 pixels wide while keeping its natural height.
		arbTextOutlineSizeSpinner.setPreferredSize(new Dimension(40, 
				arbTextOutlineSizeSpinner.getPreferredSize().height));
		arbTextOutlineSizeSpinner.setMinimumSize(new Dimension(40, 
				arbTextOutlineSizeSpinner.getPreferredSize().height));

		textosizepanel.add(arbTextOutlineSizeSpinner);
		arbTextCenterPanel.add(textosizepanel);

		 //Add textfield
		JPanel textfieldpanel = new JPanel();
		textfieldpanel.add(new JLabel("Text:"));
		arbTextField = new JTextField(12);
		arbTextField.setFont(smallFont);
		textfieldpanel.add(arbTextField);
		arbTextCenterPanel.add(textfieldpanel);
		// keyReleased pushes the field's whole text into textBeingEdited after every key.
		arbTextField.addKeyListener(this);

		// actionPerformed clears textBeingEdited, so later edits to the widgets no longer change
		// the text just placed.
		arbTextSaveButton = new JButton("Save");
		arbTextSaveButton.setFont(smallFont);
		arbTextSaveButton.addActionListener(this);
		arbTextCenterPanel.add(arbTextSaveButton);

		// getArbTextFeatureTypes reads these into a tag string, and setTextBeingEdited sets them
		// back from a text's tags.
		JPanel tfeaturetypesubpanel1 = new JPanel();
		tfeaturetypesubpanel1.add(new JLabel("Type:"));
		tNaturalFeatureCB = new JCheckBox("Natural");
		tNaturalFeatureCB.addActionListener(this);
		tfeaturetypesubpanel1.add(tNaturalFeatureCB);
		
		JPanel tfeaturetypesubpanel2 = new JPanel();
		tPoliticalFeatureCB = new JCheckBox("Political");
		tPoliticalFeatureCB.addActionListener(this);
		tfeaturetypesubpanel2.add(tPoliticalFeatureCB);
		
		JPanel tfeaturetypesubpanel3 = new JPanel();
		tInfrastructureFeatureCB = new JCheckBox("Infrastructure");
		tInfrastructureFeatureCB.addActionListener(this);
		tfeaturetypesubpanel3.add(tInfrastructureFeatureCB);
		
		arbTextCenterPanel.add(tfeaturetypesubpanel1);
		arbTextCenterPanel.add(tfeaturetypesubpanel2);
		arbTextCenterPanel.add(tfeaturetypesubpanel3);
		arbTextCenterPanel.setMaximumSize(new Dimension(400, 400));

		//Setup new Panel and Pane to stuff elements in
		arbTextWrapperPanel = new JPanel(new BorderLayout());
		arbTextWrapperPanel.add( arbtexthelp, BorderLayout.NORTH );
		
		arbTextPane = new JScrollPane();
		arbTextPane.getViewport().add(arbTextCenterPanel);
		arbTextPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		new FlowScrollLayout(arbTextPane, arbTextCenterPanel);
		
		arbTextWrapperPanel.add(arbTextPane, BorderLayout.CENTER);

		
		this.add("Custom Text", arbTextWrapperPanel );
		
		
	}




	/**
	 * Builds the Styled Lines tab: a help button, one button per line setting and a creation-style
	 * selector. It also creates the shared line tools (snap checkbox, invert-hashes toggle, new
	 * line, undo point, select line, front, back and delete) without placing them; the constructor
	 * and stateChanged add them to the selected line tab.
	 */
	public void createAndAddStyledLinesPanel()
	{
    JButton styledlineshelp = new JButton("Styled Lines Help/Instructions");
	styledlineshelp.addActionListener(new ActionListener()
	{
			public void actionPerformed(ActionEvent ae)
			{
				// The help text is assembled on each click and chooses its snap-point sentence by
				// whether the attached map panel is a HexMapPanel.
				MessageDialog md = new MessageDialog("Styled Lines Help/Instructions", 
						"<html><p>To place styled lines on the map, choose the \"Lines\" tab then the \"Styled Lines\" subtab. "
						+ "There are two types of lines: freehand, and snap to vertex.  Each "
						+ "line style is repeated for the two types.  Leave you mouse over a line button to see its style and "
						+ "type. (The icons should make it obvious for most of the buttons.  The snap-to-vertex types are shown as "
						+ "straight lines with 60-degree turns.)<br>"
						+ "<br>For a freehand line, select the desired line style and type by clicking on the matching button and then press on the map where the "
						+ "line should start and drag to draw the line. Then release when you've completed the line.  Press again to start "
						+ "a new line.<br>"
						+ "<br>For a snap to vertex line, select the snap to vertex line button click on the vertex where the line should start.  "
						+ "Then click on the next vertex.  Note that if you click two non-adjacent vertexes your line will not follow along the "
						+ "hex border.  You'll get a straight line between the two vertexes.  If you want to keep your line hugging the borders, "
						+ "you need to click near each vertex.  The software finds the closest vertex to where you clicked.  " + 
						(mapPanel instanceof HexMapPanel?"However, there are two points in the middle of the hex that line up with the vertexes which the line may also snap to,":
						"However, there are points 1/4, 1/2, and 3/4 horizontally and vertically that also serve as snap points")
						+" but as long as you get somewhat close to a vertex, it "
						+ "should snap to that vertex.  To start a new line, select a different style line using the line buttons or "
						+ "click the \"New Line\" button. (The button with a star followed by a curvy line.)<br>"
						+ "<br>As with features and simple symbols and text, you may also tag any line as \"GM Only\" by checking the "
						+ "\"GM Only\" checkbox.  If a line is added as \"GM Only\" then it will disappear from the map it the \"GM Only "
						+ "\"Features\" checkbox menu item on the \"Show/Hide\" menu is unchecked.  This is great for creating a player's "
						+ "version of the map.<br>"
						+ "<br>The icon that is a line with an eraser allows you to erase the last point drawn.  For freehand lines, "
						+ "this may not look like it does much because there are typically several points near the end of a line.  You "
						+ "should probably select a freehand line and use the advanced editing to change it.  But for snap-to-vertex lines, "
						+ "this button lets you quickly undo a mistake made when placing the last point.  Then you can go back to drawing "
						+ "the same line.<br>"
						+ "<br><br>The button with a black line and several white dots allows you to select a line for editing.  Click the "
						+ "button then click on the map near the line you wish to edit.  A number of white dots will appear on the line "
						+ "representing the points that define the line.  You can now choose between several options:"
						+ "<ul><li>Remove a point: Just right-click on the point and it will disappear.  If it doesn't you might have "
						+ "clicked just off the point, so reposition the pointer with your mouse and try again. The right-clicked point "
						+ "disappears and the line is changed to move from the point before the removed point to the point after.  "
						+ "(If the point was at the end of the line then the line segment between that point and the next point on the "
						+ "line will disappear.)</li>"
						+ "<li>Move a point: Right-press on a point and drag it then release when it is at the desired position.  "
						+ "(Don't right click the point or it will be removed as mentioned above. You should see the lines to the "
						+ "point you're moving change as you move your mouse.</li>"
						+ "<li>Add a point within the line: Hold down shift and click a spot roughly where you'd like the new point "
						+ "within the line.  The software will find the two closest points on the line and the point before or after "
						+ "that point that is closest to your new desired point.  The line segment between the two old points will "
						+ "disappear and two new line segments will appear.  One from one of the old points to your new point then "
						+ "another from the new point to the other old point.</li>"
						+ "Add point(s) to either end of the line: Click on an end point.  Now click or drag as if you're drawing a new line.</li></ul>"
						+ "<br><br>You may delete a line by selecting it (described immediately above) and then choosing the button with "
						+ "the styled red \"X.\"<br>"
						+ "<br>The advantage of styled lines is that all your lines that have a particular meaning (for example: lines "
						+ "representing roads) will have the same properties (color, width, etc.)  Furthermore, you can edit these "
						+ "properties by selecting the \"Customize Line/Text Settings...\" menu item from the \"Options\" menu.  When you "
						+ "change a property there, it will make that change to all the lines drawn using that style."
						+ "</p></html>", "Close");
				md.setSize(400, 600);
				md.setVisible(true);
			}});

			// The line style buttons go into the panel before the combo and tools, so they appear
			// first; updateStyledLinesPanel keeps that order when it rebuilds.
			createStyledLinesButtons();


	styledLineCreationTypeCombo = new JComboBox();
	styledLineCreationTypeCombo.addItem(Line.Creation_Style.BASIC);
	styledLineCreationTypeCombo.addItem(Line.Creation_Style.FRACTAL);
	styledLineCreationTypeCombo.addItem(Line.Creation_Style.CURVE);
	styledLineCreationTypeCombo.setSelectedIndex(0);
	styledLinesCenterPanel.add(styledLineCreationTypeCombo);

		lineSnapCheckBox = new JCheckBox("Snap Line Points");
                BufferedImage inverthashesbi = getIcon("resources/inverthashes.png");
                styledLineHashInvertButton = new JToggleButton("<htmL>Invert<br>Hashes</html>");
                styledLineHashInvertButton.setFont(smallFont);
                if(inverthashesbi != null){
                        styledLineHashInvertButton.setIcon(new ImageIcon(inverthashesbi));
                }
                styledLineHashInvertButton.setToolTipText("If you choose a hashed line, use this to switch which side of the line has the hashes.");

		// No listener is attached in this class; getNewLineButton exposes it.
		newLineButton = new JButton("<html>New<br>Line</html>");
		BufferedImage newlinebi = getIcon("resources/newline.png");
		if(newlinebi != null){
			newLineButton.setIcon(new ImageIcon(newlinebi));
		}
		newLineButton.setFont(smallFont);
		newLineButton.setToolTipText("New Line");

		// Like the new line button, it is exposed through getUndoLinePtButton with no listener
		// here.
		undoLinePtButton = new JButton("<html>Remove<br>Last Point</html>");
		BufferedImage removeptbi = getIcon("resources/removept.png");
		if(removeptbi != null){
			undoLinePtButton.setIcon(new ImageIcon(removeptbi));
		}
		undoLinePtButton.setToolTipText("Remove Last Pt");
		undoLinePtButton.setFont(smallFont);

		BufferedImage selectbi = getIcon("resources/selectline.png");
		// A tool toggle in the shared group; actionPerformed shows the line editing guide when it
		// is pressed.
		selectLineButton = new JToggleButton("<html>Select<br>Line</html>");
		if(selectbi != null){
			selectLineButton.setIcon(new ImageIcon(selectbi));
		}
		selectLineButton.setToolTipText("Select Line");
		selectLineButton.setFont(smallFont);
		selectLineButton.addActionListener(this);
		group.add(selectLineButton);

		BufferedImage deletebi = getIcon("resources/delete.png");
		BufferedImage tofrontbial = getIcon("resources/tofront.png");
		BufferedImage tobackbial = getIcon("resources/toback.png");

		toFrontButton = new JButton("<html>Move Selected<br>to Front");
		toFrontButton.setFont(smallFont);
		if(tofrontbial != null){
			toFrontButton.setIcon(new ImageIcon(tofrontbial));
		}

		toBackButton = new JButton("<html>Move Selected<br>to Back");
		toBackButton.setFont(smallFont);
		if(tobackbial != null){
			toBackButton.setIcon(new ImageIcon(tobackbial));
		}

		// Exposed without a listener through the package-visible field.
		deleteLineButton = new JButton("<html>Delete<br>Selected Line</html>");
		if(deletebi != null){
			deleteLineButton.setIcon(new ImageIcon(deletebi));
		}
		deleteLineButton.setFont(smallFont);
		deleteLineButton.setToolTipText("Delete Selected Line");

		//Setup new Panel and Pane to stuff elements in
		styledLinesWrapperPanel = new JPanel(new BorderLayout());
		styledLinesWrapperPanel.add( styledlineshelp, BorderLayout.NORTH );
		
		styledLinesPane = new JScrollPane();
		styledLinesPane.getViewport().add(styledLinesCenterPanel);
		styledLinesPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		FlowScrollLayout fsl = new FlowScrollLayout(styledLinesPane, styledLinesCenterPanel);
		
		styledLinesWrapperPanel.add(styledLinesPane, BorderLayout.CENTER);
		
		// Square maps title this tab "Styled Lines/Walls".
		this.add(squaremap?"Styled Lines/Walls":"Styled Lines", styledLinesWrapperPanel );

	}

	/****Actual Text and Lines button creation and updating***/

	public void createStyledTextsButtons()
	{
	  // The array length is the number of text settings, and values() yields exactly that many
	  // entries, so the index stays in range. Each button's action command is the setting name:
	  // setTextBeingEdited matches it against a Text's idtype, and updateStyledTextButtons uses it
	  // as a TEXT_SETTINGS key. The font size is truncated to int, so 14.7 becomes 14.
	  textButtons = new JToggleButton[TextSetting.TEXT_SETTINGS.keySet().size()];

	  Iterator<TextSetting> textsettingiter = TextSetting.TEXT_SETTINGS.values().iterator();
	  int lscount = 0;
	  while (textsettingiter.hasNext())
	  {
		 TextSetting ts = textsettingiter.next();

         textButtons[lscount] = new JToggleButton(ts.getName());

		textButtons[lscount].setActionCommand(ts.getName());
		textButtons[lscount].setForeground(ts.getColor());

		textButtons[lscount].setFont(new Font(ts.getFontFace(), ts.getStyle(),  (int)ts.getSize()));

		textButtons[lscount].addActionListener(this);

		group.add(textButtons[lscount]);
		styledTextCenterPanel.add(textButtons[lscount]);

		lscount++;
	  }
	}

	/**
	 * Rebuilds the styled text buttons after settings change. It removes the old buttons, saves
	 * the remaining components (such as the tool panel), clears the panel, adds the new buttons
	 * first and then re-adds the saved components, so the buttons stay at the top.
	 */
	public void updateStyledTextsPanel()
	{
		for(JToggleButton itb : textButtons)
			styledTextCenterPanel.remove(itb);

		List<Component> comps = new ArrayList<Component>();
		for (int i = 0; i < styledTextCenterPanel.getComponentCount(); i++)
		{
			comps.add(styledTextCenterPanel.getComponent(i));
		}
		styledTextCenterPanel.removeAll();
		createStyledTextsButtons();
		for(Component c : comps)
			styledTextCenterPanel.add(c);

		// Components were removed and re-added, so the layout has to be redone.
		styledTextCenterPanel.revalidate();
	}

        public void createStyledLinesButtons()
        {
          // Same pattern as the text buttons: one button per line setting, sized from the key set
          // and filled from values(). Each button gets mapPanel as it is at this moment, which is
          // null when called during construction.
          lineButtons = new ImageToggleButton[LineSetting.LINE_SETTINGS.keySet().size()];

          Iterator<LineSetting> linesettingiter = LineSetting.LINE_SETTINGS.values().iterator();
          int lscount = 0;
          while (linesettingiter.hasNext())
          {
			 LineSetting ls = linesettingiter.next();

			 lineButtons[lscount] = new ImageToggleButton(ls.getName(), mapPanel);

			 lineButtons[lscount].setType(ImageToggleButton.FREEHAND);
                         // Colour, width, style and texture are looked up in LINE_SETTINGS through
                         // the button's getId.
                         lineButtons[lscount].setColor(LineSetting.LINE_SETTINGS.get(lineButtons[lscount].getId()).getColor());
			 lineButtons[lscount].setLineWidth(LineSetting.LINE_SETTINGS.get(lineButtons[lscount].getId()).getWidth());

			 lineButtons[lscount].setLineStyle(LineSetting.LINE_SETTINGS.get(lineButtons[lscount].getId()).getStyle());
			 lineButtons[lscount].setLineTexture(LineSetting.LINE_SETTINGS.get(lineButtons[lscount].getId()).getTexture());

			 // The icon reflects the properties just set, so it must be created after them.
			 lineButtons[lscount].setIcon(lineButtons[lscount].createImageIcon());
			 lineButtons[lscount].addActionListener(this);

			 group.add(lineButtons[lscount]);
			 styledLinesCenterPanel.add(lineButtons[lscount]);

			 lscount++;
          }
        }

	/**
	 * Tile types (those with a fill colour) are painted as textures: their current colour and
	 * icon go to TextureSetting.TEXTURES under the tile name, then the bar shows them.
	 */
	public void repaintPanels()
	{
		// Every terrain with a background colour is registered as a texture under its terrain
		// name, replacing any earlier entry with that name; the icon is included only when the
		// terrain uses one. The shape panel is then told to refresh its texture choices.
		for (TerrainInfo ti : Terrain.TERRAIN_INFOS.values())
			if (ti.getBackgroundColor() != null)
				TextureSetting.TEXTURES.put(ti.getName(), new TextureSetting(ti.getName(), ti.isUseIcon() ? ti.getIcon() : null,
						ti.getBackgroundColor(), ti.isCustom(), ti.getNormalIconFilename()));
		updateTextureOptions();
		repaint();
	}

	public void updateTextureOptions()
	{
	    // Only the shape panel's texture choices are refreshed; the custom line texture box keeps
	    // its snapshot.
	    editShapePanel.updateTextures();
	}
	
	public void updateStyledLinesPanel()
	{
		// Same rebuild as updateStyledTextsPanel: old line buttons out, the other components
		// saved, new buttons added first, then the saved components re-added.
		for(ImageToggleButton itb : lineButtons)
			styledLinesCenterPanel.remove(itb);

		List<Component> comps = new ArrayList<Component>();
		for (int i = 0; i < styledLinesCenterPanel.getComponentCount(); i++)
		{
			comps.add(styledLinesCenterPanel.getComponent(i));
		}
		styledLinesCenterPanel.removeAll();
		createStyledLinesButtons();
		for(Component c : comps)
			styledLinesCenterPanel.add(c);

		styledLinesCenterPanel.revalidate();
	}

        public Line.Creation_Style getArbLineCreationTypeCombo()
        {
            // Safe to cast because the combo holds only Creation_Style values.
            return (Line.Creation_Style)arbLineCreationTypeCombo.getSelectedItem();
        }

        public Line.Creation_Style getStyledLineCreationTypeCombo()
        {
            return (Line.Creation_Style)styledLineCreationTypeCombo.getSelectedItem();
        }



	/* ************************* Text Stuff ************* */

	public void createAndAddStyledTextPanel()
	{
	  // createStyledTextsButtons below allocates its own array of the same length, replacing this
	  // one.
	  textButtons = new JToggleButton[TextSetting.TEXT_SETTINGS.size()];

          JPanel styledtextpanel  = new JPanel(new BorderLayout());

          JButton styledtexthelp = new JButton("Styled Text Help/Instructions");
          styledtexthelp.addActionListener(new ActionListener(){
                  public void actionPerformed(ActionEvent ae)
                  {
                          MessageDialog md = new MessageDialog("Styled Text Help/Instructions", "<html><p>To place styled text on the map, choose the \"Text\" tab then the \"Styled Text\" subtab. To start a new styled text item, click the appropriate text button, such as \"Natural River\" if you are adding a label to a river or \"Natural Continent\" if you are labeling the continent.<br><br>As with features and simple symbols and lines, you may also tag any line as \"GM Only\" by checking the \"GM Only\" checkbox.  If a line is added as \"GM Only\" then it will disappear from the map it the \"GM Only Features\" checkbox menu item on the \"Show/Hide\" menu is unchecked.  This is great for creating a player's version of the map.<br><br>Text may also be rotated by the \"Rotate:\" spinner.<br><br>Next is the actual text field used to type in the text to appear on the map.  The \"Save\" button allows you to move on to another item of text to place on the map. Until you click the \"Save\" button or you'll be editing the same text. (Clicking the \"T\" button or a styled text button also lets you move on to new text.)<br><br>You may move text by pressing the pointer/mouse on the blue rectangle next to the first letter of that text. <br>If you want to move or otherwise edit text you have already placed, click the \"Select Text\" button and yellow rectangles will appear next to the first letter of each text. Click the yellow rectangle next to the text you wish to edit or move.<br><br>You may delete the currently selected text by clicking the delete button which has a the styled red \"X.\"</p></html>", "Close");
                          md.setSize(400, 600);
                          md.setVisible(true);
                  }
          });
          styledtextpanel.add(styledtexthelp, BorderLayout.NORTH);

	 // The style buttons are added before textToolPanel, the order updateStyledTextsPanel restores
	 // after a rebuild.
	 createStyledTextsButtons();
	 JPanel textToolPanel = new JPanel();

		// actionPerformed treats this like Save: it clears textBeingEdited.
		newTextButton = new JButton("<html>Save/<br>New Text");
		BufferedImage savebi = getIcon("resources/newtext.png");
		if(savebi != null){
			newTextButton.setIcon(new ImageIcon(savebi));
		}
		newTextButton.setToolTipText("Save/New Text");
		newTextButton.setFont(smallFont);
                newTextButton.addActionListener(this);

		// keyReleased writes this field's text into textBeingEdited after each key.
		textField = new JTextField(9);
		textField.addKeyListener(this);
		textToolPanel.add(textField);

		// Built here but placed by stateChanged, which moves it into whichever text tab is
		// selected.
		textRotationPanel = new JPanel();
		textRotationPanel.add(new JLabel("Rotate:"));
		// The double step makes this model hold Double values, which getTextRotation and
		// stateChanged cast to.
		SpinnerNumberModel sfontrotationspinnermodel = new SpinnerNumberModel(0, 0, 360, 0.5d);
		styledTextRotationSpinner = new JSpinner(sfontrotationspinnermodel);
		styledTextRotationSpinner.addChangeListener(this);
		textRotationPanel.add(styledTextRotationSpinner);

		textToolPanel.add(newTextButton);


		// Starts in this tab's tool panel; stateChanged moves it into the centre panel of the
		// selected text tab.
		selectTextButton = new JToggleButton("<html>Select<br>Text</html>");
		group.add(selectTextButton);
		BufferedImage selectbi = getIcon("resources/selecttext.png");
		if(selectbi != null){
			selectTextButton.setIcon(new ImageIcon(selectbi));
		}
		selectTextButton.setFont(smallFont);
		selectTextButton.setToolTipText("Select Text");
		selectTextButton.addActionListener(this);
		textToolPanel.add(selectTextButton);

		// Exposed through getDeleteTextButton with no listener here; stateChanged moves it between
		// the text tabs.
		deleteTextButton = new JButton("<html>Delete<br>Selected</html>");
		BufferedImage deletebi = getIcon("resources/delete.png");
		if(deletebi != null){
			deleteTextButton.setIcon(new ImageIcon(deletebi));
		}
		deleteTextButton.setFont(smallFont);
		deleteTextButton.setToolTipText("Delete Text");
		textToolPanel.add(deleteTextButton);

		//Add Text Tool Panel
	    styledTextCenterPanel.add(textToolPanel);

		//Setup new Panel and Pane to stuff elements in
		styledTextWrapperPanel = new JPanel(new BorderLayout());
		styledTextWrapperPanel.add( styledtexthelp, BorderLayout.NORTH );
		
		styledTextPane = new JScrollPane();
		styledTextPane.getViewport().add(styledTextCenterPanel);
		styledTextPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		FlowScrollLayout fsl = new FlowScrollLayout(styledTextPane, styledTextCenterPanel);
		
		styledTextWrapperPanel.add(styledTextPane, BorderLayout.CENTER);
		
		
		
		// Now add the text panel
		this.add("Styled Text", styledTextWrapperPanel );
	}

	/**
	 * Rebuilds all map item buttons from MapItem.mapItems. Images smaller than 75 pixels in both
	 * directions are kept; otherwise the longer side is scaled to 75 and the other keeps the
	 * ratio, truncated: 300×150 becomes 75×37, 100×200 becomes 37×75. A 75×50 image is not below
	 * 75 wide, so it goes through scaling at the same size. Items without an image get a text
	 * button.
	 */
	public void updateMapItems()
	{
		itemsCenterPanel.removeAll();

		mapItemButtons = new ArrayList<JToggleButton>();
		for(MapItemSetting mis : MapItem.mapItems.values())
		{
			BufferedImage bi =mis.getImage();
			String name = mis.getName();
			if(bi != null)
			{
				Image bix;
				if(bi.getWidth() < 75 && bi.getHeight() < 75)
					bix = bi;
				else if(bi.getWidth() > bi.getHeight())
				{
					bix = bi.getScaledInstance(75, (int)(75.0*bi.getHeight()/bi.getWidth()), BufferedImage.SCALE_SMOOTH);
				}
				else
				{
					bix= bi.getScaledInstance((int)(75.0*bi.getWidth()/bi.getHeight()), 75, BufferedImage.SCALE_SMOOTH);
				}
				JToggleButton jb = new JToggleButton(new ImageIcon(bix));
					jb.setActionCommand(mis.getKey());
					// The filter searches this tooltip, so the item's name and tags are what a
					// filter word can match.
					jb.setToolTipText(mis.getName() +" " +mis.getTags());
					mapItemButtons.add(jb);
			}
			else
			{
				JToggleButton jb = new JToggleButton(name);
				jb.setFont(smallFont);
					jb.setActionCommand(mis.getKey());
					// For text-only buttons the tooltip starts with the key rather than the name.
					jb.setToolTipText(mis.getKey()+" "+mis.getTags());
					mapItemButtons.add(jb);
			}

		}


		// Every button joins the tool group, so choosing an item deselects other tools.
		for(JToggleButton b : mapItemButtons)
		{
			group.add(b);
			itemsCenterPanel.add(b);
		}
	}

	/**
	 * Builds the Map Items tab: a help button and filter on top, and a vertical split with the
	 * item buttons above and the width, height, rotation, label, colour and selection controls
	 * below. Changing a control writes it into MapItem.currentMapItem when one is selected;
	 * otherwise getNewBuilding reads the values when an item is placed.
	 */
	public void createAndAddMapItemsPane(boolean squaremap)
	{
		JButton mapitemhelp = new JButton("Map Item Help/Instructions");
		mapitemhelp.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent ae)
			{
				MessageDialog md = new MessageDialog("Map Item Help/Instructions", "<html><p>To place a map item on the map, select a map item from the first list below and click on the map where you wish to center the item.  Use the width, height and rotation controls before placing the item to change the size and rotation of the item. (See below for editing.) Use the filter drop-down (near the top) to narrow the list of objects. " + (mapPanel instanceof HexMapPanel ? "\"Show Roofline\" will add a few lines to the building that resemble the peak of a roof.  The first color chooser sets the map item's fill color and the second color chooser sets the outline color.  Not all objects use the roofline and color chooser widgets.<br>":"<br>")+(mapPanel instanceof HexMapPanel?"The height and width percentages are percentages of the width and height of a given hex.</br>":"The height and width percentages are based on the original size of the images, which were designed as if each map square was 5'.</br>")+"<br>You may select an existing map item by clicking the \"Select Map Item\" button.  This causes all map items to receive a small yellow and black square in the center of each item on the map.  Click the one you wish to edit/delete.  When selected, square turns black and blue and the map item's properties (width, height, show roofline, etc.) are set in the GUI widgets used to create the map item.  Use these GUI widgets to change the properties of the map item.<br><br>To move the item, press on the black and blue box in the center of the map item and drag it to the new position.<br><br>To delete the map item, select it then click the \"Delete Selected\" button.<br><br>To move on to a new map item, click another spot on the map or click the \"New Map Item\" button.  Clicking on the map will cause a new map item that matches the last to appear on the map.  Clicking the \"New Map Item\" button will allow you to change the values in the gui widgets without affecting the previously edited map object, then you must click on the map where you want the item centered.</p></html>", "Close");
				md.setSize(400, 600);
				md.setVisible(true);
			}});

		// Must run before the filter is used, since the filter walks mapItemButtons; it also fills
		// itemsCenterPanel.
		updateMapItems();

		itemsEditPanel = new JPanel();

			// All arguments are ints, so the model holds Integer values, which stateChanged and
			// getNewBuilding cast to; width and height are percentages from 1 to 10000.
			SpinnerModel sizewspinnermodel = new SpinnerNumberModel(100, 1, 10000, 1);
	    buildingWidthSpinner = new JSpinner(sizewspinnermodel);
	    buildingWidthSpinner.addChangeListener(this);

	    SpinnerModel sizehspinnermodel = new SpinnerNumberModel(100, 1, 10000, 1);
	    buildingHeightSpinner = new JSpinner(sizehspinnermodel);
	    buildingHeightSpinner.addChangeListener(this);

	    // Rotation in whole degrees, 0 to 360, also held as Integer.
	    SpinnerModel rotatespinnermodel = new SpinnerNumberModel(0, 0, 360, 1);
	    buildingRotationSpinner = new JSpinner(rotatespinnermodel);
	    buildingRotationSpinner.addChangeListener(this);

	    JPanel bwpanel = new JPanel();
	    bwpanel.add(new JLabel("Width (%):"));
	    bwpanel.add(buildingWidthSpinner);
	    itemsEditPanel.add(bwpanel);

	    JPanel bhpanel = new JPanel();
	    bhpanel.add(new JLabel("Height (%):"));
	    bhpanel.add(buildingHeightSpinner);
	    itemsEditPanel.add(bhpanel);

	    JPanel brpanel = new JPanel();
	    brpanel.add(new JLabel("Rotation (\u00b0):"));
	    brpanel.add(buildingRotationSpinner);
	    itemsEditPanel.add(brpanel);

	    JPanel lpanel = new JPanel();
	    // keyReleased writes the label into the current map item after every key.
	    mapItemLabel = new JTextField(8);
	    mapItemLabel.addKeyListener(this);
	    lpanel.add(new JLabel("Label:"));
	    lpanel.add(mapItemLabel);
	    // Both label colours reach the current item through stateChanged.
	    miLabelTextColor = new ColorChooser("Label Text Color", Color.BLACK, new Dimension(30, 30), null, null);
	    miLabelTextColor.addChangeListener(this);
	    lpanel.add(miLabelTextColor);
	    miLabelBGColor = new ColorChooser("Label Background Color", Color.LIGHT_GRAY, new Dimension(30, 30), null, null);
	    miLabelBGColor.addChangeListener(this);
	    lpanel.add(miLabelBGColor);
	    itemsEditPanel.add(lpanel);

	    buildingShowRoofline = new JCheckBox("Show Roofline");
	    buildingShowRoofline.addActionListener(this);

            // Read only through isSnapToGridQuadrant.
            snapToGridQuadrantCB = new JCheckBox("Snap to Grid Quadrant");
            snapToGridQuadrantCB.addActionListener(this);
		itemsEditPanel.add(snapToGridQuadrantCB);

		JPanel texturepanel = new JPanel();
		fillGroup = new ButtonGroup();
		textureRB = new JRadioButton("Texture");
		textureRB.addActionListener(this);
		fillGroup.add(textureRB);
		texturepanel.add(textureRB);

		String[] textureitems = {"Ceramic", "Thatched", "Wood"};
		textureList = new JComboBox(textureitems);
		textureList.addItemListener(this);
		texturepanel.add(textureList);

		JPanel solidpanel = new JPanel();
		solidpanel.add(new JLabel("Or"));
		solidRB = new JRadioButton("Solid");
		solidRB.setSelected(true);
		solidRB.addActionListener(this);
		fillGroup.add(solidRB);
		solidpanel.add(solidRB);

		// Fill and outline colours reach the current item through stateChanged, and getNewBuilding
		// reads them for new items.
		buildingFillColorChooser = new ColorChooser("Fill Color", new Color(188, 138, 0),
		  new Dimension(30, 30), null, null);
		buildingFillColorChooser.addChangeListener(this);


		buildingOutlineColorChooser = new ColorChooser("Outline Color", Color.BLACK,
		  new Dimension(30, 30), null, null);
		buildingOutlineColorChooser.addChangeListener(this);

		BufferedImage selectmibi = getIcon("resources/selectmapitem.png");
		// Pressing it clears MapItem.currentMapItem in actionPerformed, and its change listener
		// repaints on every state change so the selection markers on the map appear or disappear.
		selectMapItemButton = new JToggleButton("<html>Select/Move<br>Map Item</html>");
		selectMapItemButton.setFont(smallFont);
		if(selectmibi != null){
			selectMapItemButton.setIcon(new ImageIcon(selectmibi));
		}
		selectMapItemButton.addActionListener(this);
		selectMapItemButton.addChangeListener(this);
		group.add(selectMapItemButton);
		itemsEditPanel.add(selectMapItemButton);

                BufferedImage newmibi = getIcon("resources/newmapitem.png");
		// Clears MapItem.currentMapItem, so later widget changes no longer alter the item edited
		// last.
		newMapItemButton = new JButton("<html>New Map<br>Item</html>");
		newMapItemButton.setFont(smallFont);
		if(newmibi != null){
			newMapItemButton.setIcon(new ImageIcon(newmibi));
		}
		newMapItemButton.addActionListener(this);
		itemsEditPanel.add(newMapItemButton);

		BufferedImage deletemibi = getIcon("resources/delete.png");
		// Exposed through getDeleteMapItemButton without a listener here.
		deleteMapItemButton = new JButton("<html>Delete<br>Selected</html>");
		deleteMapItemButton.setFont(smallFont);
		if(deletemibi != null){
			deleteMapItemButton.setIcon(new ImageIcon(deletemibi));
		}
		itemsEditPanel.add(deleteMapItemButton);

		itemsWrapperPanel = new JPanel(new BorderLayout());
		
		JPanel toppanel = new JPanel(new BorderLayout());
		toppanel.add( mapitemhelp, BorderLayout.NORTH );
		// Declared final so the filter's anonymous listener can read it.
		final JTextField filtertf = new JTextField("",6);
		JButton filterb = new JButton("Filter");
		// shows only the map items whose tooltip contains every word of the filter
		filterb.addActionListener(new ActionListener(){
			// Shows only buttons whose lower-cased tooltip contains every space-separated filter
			// word: "oak tree" needs both words. An empty filter splits to one empty word, which
			// every text contains, so all buttons show. A filter of only spaces splits to zero
			// words and takes the show-all branch. A button with no tooltip is matched as empty
			// text.
			public void actionPerformed(ActionEvent e)
			{
				itemsCenterPanel.removeAll();
			for(JToggleButton b : mapItemButtons)
			{
				String text = b.getToolTipText();
				if(text == null)
					text = "";
				
				text = text.toLowerCase();
				String[] selected = filtertf.getText().toLowerCase().split(" ");
				if(selected.length == 0)
				{
					itemsCenterPanel.add(b);
				}
				else
				{
					int count = 0;
					for(String sel : selected)
					{
						if(text.contains(sel))
							count++;
					}
					if(selected.length == count)
					{
						itemsCenterPanel.add(b);
					}
				}
			}
			// Components were swapped, so the panel must be laid out and painted again.
			itemsCenterPanel.validate();
			itemsCenterPanel.repaint();

			}});
		JPanel filterpanel = new JPanel();
		filterpanel.add(filtertf);
		filterpanel.add(filterb);
		toppanel.add( filterpanel, BorderLayout.CENTER );
		
		itemsWrapperPanel.add( toppanel, BorderLayout.NORTH );
		
		itemsPane = new JScrollPane();
		itemsPane.getViewport().add(itemsCenterPanel);
		itemsPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		FlowScrollLayout fsl = new FlowScrollLayout(itemsPane, itemsCenterPanel);
		
		JScrollPane itemseditpane = new JScrollPane( );
		itemseditpane.getViewport().add(itemsEditPanel);
		fsl = new FlowScrollLayout(itemseditpane, itemsEditPanel);
		
		// The item list sits above the edit controls, with the divider starting 400 pixels down.
		JSplitPane itemssplitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, itemsPane, itemseditpane); 
		itemssplitpane.setDividerLocation(400);
		
		itemsWrapperPanel.add(itemssplitpane, BorderLayout.CENTER);
		
	    this.add("Map Items", itemsWrapperPanel);
	}

	/**
	 * Recursively imports image files as map items, keyed by parent path, separator and file name;
	 * a folder passes its own name into its children's path. It returns 0 for a file without a
	 * png, jpg or gif ending, 1 for an imported image, and for a folder the sum of its entries
	 * plus 1. Any failure returns -1 at once, up the whole recursion. For example, a folder
	 * holding a.png and notes.txt gives 0 + 1 + 0 + 1 = 2.
	 */
	public int addCustomMapItems(String parentpath, File f)
	{
		int count = 0;
		if(!f.isDirectory())
		{
			 try{

				 // The test is a case-sensitive match on the last letters with no dot, so "PNG" is
				 // rejected.
				 if(!f.getName().endsWith("png") && !f.getName().endsWith("jpg") && !f.getName().endsWith("gif"))
					 return 0;

				 ImageInputStream iis = new MemoryCacheImageInputStream(new FileInputStream(f));
				 Iterator irs = ImageIO.getImageReadersBySuffix(f.getName().substring(f.getName().length()-3));
				 while(irs.hasNext())
				 {
					 ImageReader ir = (ImageReader)irs.next();
					 ir.setInput(iis);
					 BufferedImage image = ir.read(0);
					 // The simple image is a quarter-size copy: 200×120 becomes 50×30.
					 BufferedImage simpleimage = Util.toBufferedImage(image.getScaledInstance(image.getWidth()/4, image.getHeight()/4, BufferedImage.SCALE_DEFAULT));
					 MapItemSetting mis = new MapItemSetting(parentpath+File.separator+f.getName(),
							 parentpath+File.separator+f.getName(), parentpath+File.separator+f.getName(), "", null, null, null, image, simpleimage, null);
					 MapItem.mapItems.put(parentpath+File.separator+f.getName(), mis);
					 addCustomMapItemButton(parentpath+File.separator+f.getName());
				 }
			 }
			 catch(Exception e)
			 {
				 // The stack trace is printed and -1 is returned, which stops the folder recursion
				 // above.
				 e.printStackTrace();
				 return -1;
			 }
		}
		else
		{
			File[] files = f.listFiles();
			for(File f2 : files)
			{
				int c = addCustomMapItems(parentpath+File.separator+f.getName(), f2);
				if(c == -1)
					return -1;
				else
					count+=c;
			}
		}

		return count+1;
	}
	
	/**
	 * Switches line buttons and map item buttons between simple and full icons together.
	 */
	public void useSimpleIcons(boolean simple)
	{
		for(ImageToggleButton b :lineButtons)
		{
			b.useSimpleIcons(simple);
			b.repaint();
		}
		
		setMapItemGraphics(simple);
	}
	
	/**
	 * The key must already be in MapItem.mapItems. On square maps with classic icons set, the
	 * simple image is used, which requires mapPanel to be set. The icon is forced to 30×30
	 * whatever the image's shape, and the tooltip is the key, so the filter matches against the
	 * file path.
	 */
	public void addCustomMapItemButton(String key)
	{
		MapItemSetting mis = MapItem.mapItems.get(key);
		BufferedImage bi = mis.getImage();
		if(squaremap && mapPanel.isClassicIconsSet())
		{
			bi = mis.getSimpleImage();
		}
		JToggleButton jtb = new JToggleButton(new ImageIcon(bi.getScaledInstance(30, 30, BufferedImage.SCALE_SMOOTH)));
		jtb.setActionCommand(key);
		jtb.setToolTipText(key);
		mapItemButtons.add(jtb);

		group.add(jtb);
		itemsCenterPanel.add(jtb);
	}
	
	/**
	 * Every button's action command must be a key in MapItem.mapItems. Images use the same
	 * 75-pixel rule as updateMapItems and clear the text; when the chosen image is null, the
	 * button shows the item's name, or its key if the name is null.
	 */
	public void setMapItemGraphics(boolean issimple)
	{
		for(JToggleButton jtb : mapItemButtons)
		{
			BufferedImage i;
			if(issimple){
				i = MapItem.mapItems.get(jtb.getActionCommand()).getSimpleImage();				
			} else {
				i = MapItem.mapItems.get(jtb.getActionCommand()).getImage();
			}
			if(i != null) {
				Image bix = null;
				if(i.getWidth() < 75 && i.getHeight() < 75)
					bix = i;
				else if(i.getWidth() > i.getHeight())
				{
					bix = i.getScaledInstance(75, (int)(75.0*i.getHeight()/i.getWidth()), BufferedImage.SCALE_SMOOTH);
				}
				else
				{
					bix= i.getScaledInstance((int)(75.0*i.getWidth()/i.getHeight()), 75, BufferedImage.SCALE_SMOOTH);
				}
				jtb.setIcon(new ImageIcon(bix));
				jtb.setText("");
			} else {
				jtb.setIcon(null);
				String text = MapItem.mapItems.get(jtb.getActionCommand()).getName();
				if(text == null)
					text = jtb.getActionCommand();
				jtb.setText(text);
			}
		}	
	}

	/**
	 * The button joins the tool group but is not placed in any panel; the caller must add it.
	 */
	protected ImageToggleButton createSymbolButton(String s)
    {
        ImageToggleButton b = new ImageToggleButton(s, mapPanel);
        b.setIcon(b.createImageIcon());
        group.add(b);
        return b;
    }

	protected void buildTextButton(String text, int index) {
	}

	/**
	 * Re-reads only colour and width from the line settings for each existing button; style and
	 * texture stay as set when the buttons were created, while updateStyledLinesPanel rebuilds
	 * them fully.
	 */
	public void updateImageButtons()
	{
		for(int count = 0; count < lineButtons.length; count++)
		{
			lineButtons[count].setType(ImageToggleButton.FREEHAND);
			lineButtons[count].setColor(LineSetting.LINE_SETTINGS.get(lineButtons[count].getId()).getColor());
			lineButtons[count].setLineWidth(LineSetting.LINE_SETTINGS.get(lineButtons[count].getId()).getWidth());
			lineButtons[count].setIcon(lineButtons[count].createImageIcon());
			lineButtons[count].repaint();
		}
	}

	public EditShapePanel getEditShapePanel() {
		return this.editShapePanel;
	}

	/**
	 * Unlike button creation, this caps the font at 28: a size of 36.0 gives 28, and 14.9 gives
	 * 14.
	 */
	public void updateStyledTextButtons() {
		for (JToggleButton tb : getTextButtons()) {
			String key = tb.getActionCommand();
			Font font = new Font(TextSetting.TEXT_SETTINGS.get(key).getFontFace(), TextSetting.TEXT_SETTINGS.get(key).getStyle(), (int) Math.min(28, TextSetting.TEXT_SETTINGS.get(key).getSize()));
			tb.setFont(font);
		}
	}


	public JButton getDeleteShapeButton()
	{
		return editShapePanel.getDeleteShapeButton();
	}

	public JButton getDeleteMapItemButton() {return this.deleteMapItemButton;}

	public JComboBox getArbLineStrokeList() {
		return arbLineStrokeList;
	}

	public JToggleButton getSelectMapItemButton()
	{
		return selectMapItemButton;
	}

	public JCheckBox getLNaturalFeatureCB() {
		return lNaturalFeatureCB;
	}

	public JCheckBox getLPoliticalFeatureCB() {
		return lPoliticalFeatureCB;
	}

	public JCheckBox getLInfrastructureFeatureCB() {
		return lInfrastructureFeatureCB;
	}

	/**
	 * Reflects the shared snap checkbox in whichever line tab currently holds it.
	 */
	public boolean isLineSnap() {
		return this.lineSnapCheckBox.isSelected();
	}

    public JSpinner getArbLineWidthSpinner() {
		return arbLineWidthSpinner;
	}

	public JToggleButton getTextButton() {
		return arbTextButton;
	}

	public JToggleButton getDeleteArbTextButton() {
		return arbDeleteTextButton;
	}

	public JToggleButton getFreehandLineButton() {
		return freehandLineButton;
	}

	public JToggleButton getSelectTextButton() {
		return selectTextButton;
	}

	public ImageToggleButton[] getLineButtons() {
		return lineButtons;
	}

	public JToggleButton[] getTextButtons() {
		return this.textButtons;
	}

	public JToggleButton getSelectLineButton() {
		return selectLineButton;
	}

	public JButton getDeleteTextButton() {
		return deleteTextButton;
	}


	public ColorChooser getArbLineColorChooser() {
		return arbLineColorChooser;
	}

	/**
	 * The model holds Double values, and the double argument is boxed to match.
	 */
	public void setArbLineWidth(double width)
	{
		arbLineWidthSpinner.setValue(width);
	}

	/**
	 * setSelectedItem fires the stroke list's action listener, so the texture box is enabled or
	 * disabled to match the new style.
	 */
	public void setArbLineStyle(Line.Style style)
	{
		arbLineStrokeList.setSelectedItem(style);

	}

	/**
	 * Each checkbox is set by a substring test, so "natural gm_only" selects Natural and GM Only
	 * and clears the others. A null string leaves all four unchanged. GM Only is the shared
	 * checkbox, so this also changes it for text and map items.
	 */
	public void setArbLineTypes(String types)
	{
		if(types == null) return;
		lNaturalFeatureCB.setSelected(types.contains("natural"));
		lPoliticalFeatureCB.setSelected(types.contains("political"));
		lInfrastructureFeatureCB.setSelected(types.contains("infrastructure"));
		gmOnlyCB.setSelected(types.contains("gm_only"));
	}

	/**
	 * Every selected tag is followed by a space: Natural with GM Only gives "natural gm_only ",
	 * and nothing selected gives an empty string. setArbLineTypes reads this format back.
	 */
	public String getArbLineFeatureTypes()
	{
		String s = "";
		if(this.lNaturalFeatureCB.isSelected())
			s+="natural"+" ";
		if(this.lPoliticalFeatureCB.isSelected())
			s+="political"+" ";
		if(this.lInfrastructureFeatureCB.isSelected())
			s+="infrastructure"+" ";
		if(this.gmOnlyCB.isSelected())
			s+="gm_only"+" ";
		return s;
	}

	/**
	 * Same format as the line tags, using the text checkboxes and the shared GM Only checkbox.
	 */
	public String getArbTextFeatureTypes()
	{
		String s = "";
		if(this.tNaturalFeatureCB.isSelected())
			s+="natural"+" ";
		if(this.tPoliticalFeatureCB.isSelected())
			s+="political"+" ";
		if(this.tInfrastructureFeatureCB.isSelected())
			s+="infrastructure"+" ";
                if(this.gmOnlyCB.isSelected())
			s+="gm_only"+" ";
		return s;
	}

	/**
	 * The cast holds because the width model was built with a double step.
	 */
	public Double getArbLineWidth() {
		return (Double)arbLineWidthSpinner.getValue();
	}

	public Line.Style getArbLineStyle()
	{
		return (Line.Style)arbLineStrokeList.getSelectedItem();
	}

	public String getArbLineTexture() {
		return (String) lineTextureComboBox.getSelectedItem();
	}




	public String getArbFontFace() {
		return (String)arbTextFontFaceList.getSelectedItem();
	}

	/**
	 * The index is the Font style constant, given the Normal, Bold, Italic order of the list.
	 */
	public int getArbFontStyle() {
		return Integer.valueOf(arbTextFontStyleList.getSelectedIndex()).intValue();
	}

	public Double getArbFontSize() {
		return (Double)arbTextFontSizeSpinner.getValue();
	}

	public ColorChooser getArbTextColorChooser() {
		return arbTextColorChooser;
	}

	public Double getArbTextOutlineSize() {
		return (Double)arbTextOutlineSizeSpinner.getValue();
	}

	public ColorChooser getArbTextOutlineColorChooser() {
		return arbTextOutlineColorChooser;
	}

	/**
	 * Chooses the field by the mode: arbTextButton selected means custom text, otherwise styled
	 * text.
	 */
	public String getText() {
		if(arbTextButton.isSelected())
			return arbTextField.getText();
		else
			return textField.getText();
	}

	public JTextField getTextField()
	{
		return textField;
	}

	public void showTextPanel()
	{
	}

	public ButtonGroup getGroup()
	{
		return group;
	}
	/**
	 * Must be called before any line, text or select-line button is pressed, since actionPerformed
	 * writes into this area.
	 */
	public void setToolGuide(JTextArea guide)
	{
		this.toolGuide = guide;
	}

	public JButton getUndoLinePtButton()
	{
		return undoLinePtButton;
	}

	public JToggleButton getStyledLineHashInvertButton()
	{
		return styledLineHashInvertButton;
	}

	public JButton getNewLineButton()
	{
		return newLineButton;
	}


	public boolean isSnapToGridQuadrant() {
		return this.snapToGridQuadrantCB.isSelected();
	}

	public JToggleButton getArbTextButton() {
		return arbTextButton;
	}

	public ButtonGroupWithListener getButtonGroup() {
		return group;
	}

	public JButton getArbTextSaveButton() {
		return arbTextSaveButton;
	}

	public boolean isGMOnly() {
		return this.gmOnlyCB.isSelected();
	}

	public JButton getToFrontButton(){
		return this.toFrontButton;
	}

	public JButton getToBackButton(){
		return this.toBackButton;
	}

	public boolean isIconShowTerrainIcon()
	{
		return iconShowTerrainIconCB.isSelected();
	}

	public boolean isIconFillHexBottom()
	{
		return iconFillHexBottomCB.isSelected();
	}

	public boolean isCosmicShowTerrainIcon()
	{
		return cosmicShowTerrainIconCB.isSelected();
	}

	public boolean isSelectingMapItem()
	{
		return selectMapItemButton.isSelected();
	}

	/**
	 * Returns the first selected map item button, or null when none is; the shared group lets at
	 * most one be selected.
	 */
	public JToggleButton getSelectedMapItemButton()
	{
		for(JToggleButton jb : mapItemButtons)
			if (jb.isSelected())
				return jb;

		return null;
	}

	/**
	 * Builds a new map item for the button's key from the current widgets: label, outline and fill
	 * colours, width, height and rotation as Integers, and label colours. It copies the GM Only
	 * state and lets the item generate its data from mapPanel.data, so setMapPanel must have been
	 * called.
	 */
	public MapItem getNewBuilding(JToggleButton b)
	{
		String shape = "";
		shape = b.getActionCommand();

		MapItem mi = new MapItem(""+shape, mapItemLabel.getText(), null, buildingOutlineColorChooser.getSelectedColor(), buildingFillColorChooser.getSelectedColor(), 0, (Integer) buildingWidthSpinner.getValue(), (Integer) buildingHeightSpinner.getValue(), (Integer) buildingRotationSpinner.getValue(), miLabelTextColor.getSelectedColor(), miLabelBGColor.getSelectedColor(), MapItem.generateId(-1, -1, 100, 100));
		mi.setGmOnlyx(gmOnlyCB.isSelected());
		mi.generateData(mapPanel.data);

		return mi;
	}

	/**
	 * Copies the current item's properties into the widgets, and MapItem.currentMapItem must be
	 * non-null. A spinner whose value changes fires stateChanged, which writes that same value
	 * back into the current item.
	 */
	public void currentMapItemChanged()
	{
		buildingOutlineColorChooser.setSelectedColor(MapItem.currentMapItem.getOutlineColor());
		buildingFillColorChooser.setSelectedColor(MapItem.currentMapItem.getFillColor());
		buildingWidthSpinner.setValue(MapItem.currentMapItem.getWidth());
		buildingHeightSpinner.setValue(MapItem.currentMapItem.getHeight());
		buildingRotationSpinner.setValue(MapItem.currentMapItem.getRotation());

		mapItemLabel.setText(MapItem.currentMapItem.getLabel());
		miLabelTextColor.setSelectedColor(MapItem.currentMapItem.getLabelTextColor());
		miLabelBGColor.setSelectedColor(MapItem.currentMapItem.getLabelBGColor());
	}

	/**
	 * Assigning the field first matters: the widget updates below fire their listeners, which then
	 * write the values just read back into this text rather than into a previous one. Null only
	 * clears the field. With arbTextButton selected the custom text widgets are filled; otherwise
	 * the matching style button is selected and the styled field is filled.
	 */
	public void setTextBeingEdited(Text t)
	{
		textBeingEdited = t;
		if(textBeingEdited == null)
			return;

		if(arbTextButton.isSelected())
		{
			arbTextField.setText(t.getText());

	        this.tInfrastructureFeatureCB.setSelected(t.getTags().contains("infrastructure"));
	        this.tPoliticalFeatureCB.setSelected(t.getTags().contains("political"));
	        this.tNaturalFeatureCB.setSelected(t.getTags().contains("natural"));
                gmOnlyCB.setSelected(t.getTags().contains("gm_only"));

	       this.getArbTextColorChooser().setSelectedColor(t.getColor());
	       this.getArbTextOutlineColorChooser().setSelectedColor(t.getOutlineColor());

	       arbTextFontFaceList.setSelectedItem(t.getFontName());

	       // Inverse of the conversion in stateChanged: a stored 60 with a hex height of 60 shows
	       // as 60 × 60 ÷ 300 = 12.
	       arbTextFontSizeSpinner.setValue(new Double(t.getFontSize()*MapPanel.getHexHeight()/300.0));
	       arbTextOutlineSizeSpinner.setValue(new Double(t.getOutlineSize()));

	       // Only the three plain styles match; a bold italic style (value 3) matches none and
	       // leaves the previous choice.
	       if(t.getFontStyle() == Font.PLAIN)
	    	   arbTextFontStyleList.setSelectedItem("Normal");
	       if(t.getFontStyle() == Font.BOLD)
	    	   arbTextFontStyleList.setSelectedItem("Bold");
	       if(t.getFontStyle() == Font.ITALIC)
	    	   arbTextFontStyleList.setSelectedItem("Italic");

	       styledTextRotationSpinner.setValue(t.getRotation());
		}
		else
		{


		    // The text's idtype is matched against each style button's action command; selecting a
		    // button in the shared group deselects every other tool.
		    String key = t.getIdtype();
		    if(key != null)
		    {
			    for(JToggleButton b : textButtons)
			    {
			    	if(key.equals(b.getActionCommand()))
			    	{
			    		b.setSelected(true);
		    		}
			    }
		    }

		    textField.setText(t.getText());
                    gmOnlyCB.setSelected(t.getTags().contains("gm_only"));

			styledTextRotationSpinner.setValue(t.getRotation());

		}
	}


	public JCheckBox getCropTerrainCheckBox() {
		return cropTerrainCB;
	}

	public JCheckBox getGMOnlyCheckBox()
	{
		return gmOnlyCB;
	}


	public Text getTextBeingEdited() {
		return textBeingEdited;
	}


	/**
	 * The spinner holds Double values; they are narrowed to float.
	 */
	public float getTextRotation() {
		return ((Double)styledTextRotationSpinner.getValue()).floatValue();
	}

	/**
	 * Loads an image from a resource path relative to this class's package, choosing the first
	 * reader for a png, gif or jpg ending; any other ending gives null. A missing resource makes
	 * the stream constructor throw, which is caught, logged, and turned into a null result.
	 */
	protected BufferedImage getIcon(String fname)
	{
		try
		{
		  ImageInputStream iis = new MemoryCacheImageInputStream(this.getClass().getResourceAsStream(fname));

		  if(fname.endsWith(".png"))
		  {
			    Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("png");
			    if(irs.hasNext()){
				    ImageReader ir = irs.next();
				    ir.setInput(iis);
				    BufferedImage icon = ir.read(0);
				    return icon;
			    }
			   return null;
		  } else if(fname.endsWith(".gif"))
		  {
			  Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("gif");
			  if(irs.hasNext())
			  {
				  ImageReader ir = irs.next();
				  ir.setInput(iis);
				  BufferedImage icon = ir.read(0);
				  return icon;
			  }
			  return null;
		  }  else if(fname.endsWith(".jpg"))
		  {
			  Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("jpg");
			  if(irs.hasNext())
			  {
				  ImageReader ir = irs.next();
				  ir.setInput(iis);
				  BufferedImage icon = ir.read(0);
				  return icon;
			  }
			  return null;
		  } else
			  return null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("NO read:"+fname);
			return null;
		}
	}
	/**
	 * A combo box fires one item event for the deselected entry and one for the selected entry, so
	 * each face or style change is applied twice with the same current selection. Repaints go to
	 * the container three levels above this bar, so the bar has to sit at least that deep.
	 */
	@Override
    public void itemStateChanged(ItemEvent ie)
	{
		if(ie.getSource() == this.arbTextFontFaceList)
	    {
			if(textBeingEdited != null)
			{
			    mapPanel.data.setTextFontName(textBeingEdited, (String)arbTextFontFaceList.getSelectedItem());
			    this.getParent().getParent().getParent().repaint();
			}
	    }
		if(ie.getSource() == this.arbTextFontStyleList)
	    {
			if(textBeingEdited != null)
			{
			    mapPanel.data.setTextFontStyle(textBeingEdited, getArbFontStyle());
			    this.getParent().getParent().getParent().repaint();
			}
	    }
		// Selecting or deselecting the custom text toggle ends the current edit, so the next click
		// makes new text.
		if (ie.getSource() ==  arbTextButton)
		{
			setTextBeingEdited(null);
			this.getParent().getParent().getParent().repaint();
		}
	}
	@Override
    public void keyPressed(KeyEvent ke)
    {
    }

    /**
     * The label field updates the current map item's label, and both text fields update
     * textBeingEdited, after every key release; typing with nothing selected changes only the
     * field. A key in the width spinner's editor only repaints.
     */
    public void keyReleased(KeyEvent ke)
    {
    	if(ke.getSource() == mapItemLabel)
    		{
    		if(MapItem.currentMapItem != null)
    			{
    			mapPanel.data.setMapItemLabel(MapItem.currentMapItem, mapItemLabel.getText());
			    this.getParent().getParent().getParent().repaint();
    			}
    		return;
    		}

  		if((ke.getSource() == textField || ke.getSource() == arbTextField) && textBeingEdited != null)
        	{

        		{
        			// Only the field that fired the event supplies the text.
        			if(ke.getSource() == textField)
        				mapPanel.data.setTextText(textBeingEdited, textField.getText());
        			else if(ke.getSource() == arbTextField)
        				mapPanel.data.setTextText(textBeingEdited, arbTextField.getText());

        			this.getParent().getParent().getParent().repaint();
               	}
        }

  		if(ke.getSource() == (((JSpinner.DefaultEditor)buildingWidthSpinner.getEditor()).getTextField()))
		{
    		this.getParent().getParent().getParent().repaint();
		}
    }

    /**
     * For key-typed events getKeyCode is VK_UNDEFINED, so the Enter test passes for every typed
     * character in the width spinner's editor.
     */
    @Override
	public void keyTyped(KeyEvent ke)
    {
    	Component c = ((JSpinner.DefaultEditor)buildingWidthSpinner.getEditor()).getTextField();
    	if(ke.getSource() == (((JSpinner.DefaultEditor)buildingWidthSpinner.getEditor()).getTextField())
    			&& ke.getKeyCode() != KeyEvent.VK_ENTER)
		{
    		// simulate an Enter key on the spinner's text field so its value is committed
    		KeyEvent ke1 = new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\u2386', KeyEvent.KEY_LOCATION_STANDARD);
    		c.dispatchEvent(ke1);
    		KeyEvent ke2 = new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\u2386', KeyEvent.KEY_LOCATION_STANDARD);
    		c.dispatchEvent(ke2);
    		KeyEvent ke3 = new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\u2386', KeyEvent.KEY_LOCATION_STANDARD);
    		c.dispatchEvent(ke3);
    		// Besides the three events sent straight to the field, the typed Enter is also queued,
    		// so it is handled again after the current event finishes.
    		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(ke2);
		}
    }

	/**
	 * The first branch handles tab changes. It drops the current line, text, shape and map item,
	 * repaints the map, clears the tool selection, then appends the shared controls to the
	 * selected tab's panel; a component has one parent, so this moves them away from the last tab.
	 * The Shapes tab receives none. The other branches push a widget's value into the current map
	 * item or edited text, only when one exists.
	 */
	@Override
	public void stateChanged(ChangeEvent ce)
	{
		if(ce.getSource() == this)
		{
			mapPanel.setCurrentLine(null);
			setTextBeingEdited(null);
			Contour.currentShape = null;
			MapItem.currentMapItem = null;
			mapPanel.repaint();
			
			group.clearSelection();

			
			
			//Add relevant tools based on UI tab selected
			if(this.getSelectedComponent() == this.styledLinesWrapperPanel){
				styledLinesCenterPanel.add(gmOnlyCB);
				styledLinesCenterPanel.add(lineSnapCheckBox);
				styledLinesCenterPanel.add(styledLineHashInvertButton);
		        styledLinesCenterPanel.add(newLineButton);
		        styledLinesCenterPanel.add(undoLinePtButton);
		        styledLinesCenterPanel.add(selectLineButton);
		        styledLinesCenterPanel.add(toFrontButton);
		        styledLinesCenterPanel.add(toBackButton);
		        styledLinesCenterPanel.add(deleteLineButton);
			}
			else if(this.getSelectedComponent() == this.arbLinesWrapperPanel)
			{
				arbLinesCenterPanel.add(gmOnlyCB);
				arbLinesCenterPanel.add(lineSnapCheckBox);
				arbLinesCenterPanel.add(styledLineHashInvertButton);
		        arbLinesCenterPanel.add(newLineButton);
		        arbLinesCenterPanel.add(undoLinePtButton);
		        arbLinesCenterPanel.add(selectLineButton);
		        arbLinesCenterPanel.add(toFrontButton);
		        arbLinesCenterPanel.add(toBackButton);
		        arbLinesCenterPanel.add(deleteLineButton);
			}
			else if(this.getSelectedComponent() == this.styledTextWrapperPanel)
			{
				styledTextCenterPanel.add(gmOnlyCB);
				styledTextCenterPanel.add(textRotationPanel);
				styledTextCenterPanel.add(selectTextButton);
				styledTextCenterPanel.add(deleteTextButton);
			}
			else if(this.getSelectedComponent() == this.arbTextWrapperPanel)
			{		 
				arbTextCenterPanel.add(gmOnlyCB);
				arbTextCenterPanel.add(textRotationPanel);
				arbTextCenterPanel.add(selectTextButton);
				arbTextCenterPanel.add(deleteTextButton);
			}
			else if(this.getSelectedComponent() == this.itemsWrapperPanel)
			{
		        // Map items get the front, back and GM Only controls too; re-adding the delete
		        // button moves it after them.
		        itemsEditPanel.add(toFrontButton);
		        itemsEditPanel.add(toBackButton);
		        
				itemsEditPanel.add(gmOnlyCB);
				itemsEditPanel.add(deleteMapItemButton);
			}
			
		}

		if (ce.getSource() == buildingWidthSpinner)
		{
			if(MapItem.currentMapItem != null)
			{
			mapPanel.data.setMapItemWidth(MapItem.currentMapItem, (Integer) buildingWidthSpinner.getValue());
			this.getParent().getParent().getParent().repaint();
			}
		}

		if (ce.getSource() == buildingHeightSpinner)
		{
			if(MapItem.currentMapItem != null)
			{
			mapPanel.data.setMapItemHeight(MapItem.currentMapItem, (Integer) buildingHeightSpinner.getValue());
			this.getParent().getParent().getParent().repaint();
			}
		}

		if (ce.getSource() == buildingRotationSpinner)
		{
			if(MapItem.currentMapItem != null)
			{
			mapPanel.data.setMapItemRotation(MapItem.currentMapItem, (Integer) buildingRotationSpinner.getValue());
			this.getParent().getParent().getParent().repaint();
			}
		}

		if (ce.getSource() == buildingFillColorChooser)
		{
			if(MapItem.currentMapItem != null)
			{
			mapPanel.data.setMapItemFillColor(MapItem.currentMapItem, buildingFillColorChooser.getSelectedColor());
			this.getParent().getParent().getParent().repaint();
			}
		}

		if (ce.getSource() == buildingOutlineColorChooser)
		{
			if(MapItem.currentMapItem != null)
			{
			mapPanel.data.setMapItemOutlineColor(MapItem.currentMapItem, buildingOutlineColorChooser.getSelectedColor());
			this.getParent().getParent().getParent().repaint();
			}
		}

		if (ce.getSource() == miLabelTextColor)
		{
			if(MapItem.currentMapItem != null)
			{
			mapPanel.data.setMapItemLabelTextColor(MapItem.currentMapItem, miLabelTextColor.getSelectedColor());
			this.getParent().getParent().getParent().repaint();
			}
		}

		if (ce.getSource() == miLabelBGColor)
		{
			if(MapItem.currentMapItem != null)
			{
			mapPanel.data.setMapItemLabelBGColor(MapItem.currentMapItem, miLabelBGColor.getSelectedColor());
			this.getParent().getParent().getParent().repaint();
			}
		}

		if (ce.getSource() ==  arbTextFontSizeSpinner)
	    {
	          if(textBeingEdited != null)
	          {
	            // Stores the shown size ÷ hex height × 300: 12 with a hex height of 60 is stored
	            // as 60.
	            mapPanel.data.setTextFontSize(textBeingEdited, (float)(((Double)arbTextFontSizeSpinner.getValue()).floatValue()/ MapPanel.getHexHeight()*300.0));
	            this.getParent().getParent().getParent().repaint();
	         }
	    }
		
		if (ce.getSource() ==  arbTextOutlineSizeSpinner)
	    {
	          if(textBeingEdited != null)
	          {
	            mapPanel.data.setTextOutlineSize(textBeingEdited, ((Double)arbTextOutlineSizeSpinner.getValue()).floatValue());
	            this.getParent().getParent().getParent().repaint();
	         }
	    }
		
		if (ce.getSource() ==  styledTextRotationSpinner)
	    {
	          if(textBeingEdited != null)
	          {
	            mapPanel.data.setTextRotation(textBeingEdited, (Double)styledTextRotationSpinner.getValue());
	            this.getParent().getParent().getParent().repaint();
	         }
	    }
		// Repaints on every change of the select toggle so the selection markers follow it.
		if (ce.getSource() ==  selectMapItemButton)
		{
			this.getParent().getParent().getParent().repaint();
		}
	}

	/**
	 * Counts custom map items; when Ographer.STANDALONE is false and there are already 10 or more,
	 * it shows a message and stops, so the eleventh import is refused. Otherwise it opens the
	 * import frame with this bar as its owner.
	 */
	protected void promptToAddCustomMapItem()
	{
		int customcount = 0;
		for(MapItemSetting mis : MapItem.mapItems.values())
		{
			if(mis.isCustom())
				customcount++;
		}
		if(!Ographer.STANDALONE && (customcount >= 10))
		{
			JOptionPane.showMessageDialog(this, "The free version of Hexographer only allows 10 custom map item graphics.\nYou may clear some out by using the \"Remove Map Items\" choice in the \"Options\" menu.", "Custom Map Item Limit", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		ImportMapObjectFrame imof = new ImportMapObjectFrame(this);
		imof.pack();
		imof.setVisible(true);
	}

	/**
	 * Lets the user pick a PNG file, remembers its folder for the next chooser, and returns the
	 * decoded image. It returns null on cancel or when no PNG reader exists, and also on a read
	 * error after showing an error dialog.
	 */
	protected BufferedImage promptForSimpleImage()
	{
		JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);
		fc.setDialogTitle("Seleect PNG simple/classic graphic file:");
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileFilter(new GenericFileFilter("png", "PNG Image File"));

	    int returnVal = fc.showOpenDialog(null);

	    if (returnVal == JFileChooser.APPROVE_OPTION)
	    {
	      File aFile = fc.getSelectedFile();
	      String filename = aFile.getAbsolutePath();

	      Ographer.lastUsedDirectory = new File(filename).getParentFile();

	      try
	      {
	        ImageInputStream iis = new MemoryCacheImageInputStream(new FileInputStream(filename));
	        Iterator irs = ImageIO.getImageReadersBySuffix("png");
	        if(!irs.hasNext())
	        	return null;
	        ImageReader ir = (ImageReader)irs.next();
			ir.setInput(iis);
			BufferedImage image = ir.read(0);
			return image;
	      } catch(Exception e)
	      {
	    	  e.printStackTrace();
	    	  JOptionPane.showMessageDialog(this, "The image file could not be loaded.\n"+e.getLocalizedMessage(), "Error Loading Map Item Graphic", JOptionPane.ERROR_MESSAGE);
	      }
	    }
	    return null;
	}

	/**
	 * Offers every map item key, then on OK removes placed items with that shape, the setting, its
	 * button from mapItemButtons, and the first matching button in the panel. Placed items and
	 * buttons are removed through their iterators, which lets entries be deleted while looping.
	 */
	protected void removeCustomMapItem()
	{
		JPanel p = new JPanel(new BorderLayout());
		p.add(new JLabel("<html>Remove a map item from the Map Item List on the Map Items tab.<br>If the item is in use on the map it will be removed everywhere on the map.<br>Select the Custom Map Item:</html>"), BorderLayout.NORTH);
		JComboBox custommapitemscombo = new JComboBox();
		for(MapItemSetting mis : MapItem.mapItems.values())
		{
			custommapitemscombo.addItem(mis.getKey());
		}
		p.add(custommapitemscombo);
		int response = JOptionPane.showConfirmDialog(null, p, "Remove Custom Map Item", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if(response == JOptionPane.OK_OPTION)
		{
			String remove = (String)custommapitemscombo.getSelectedItem();
			Iterator<MapItem> it = mapPanel.data.getMapItemsx().iterator();
			while(it.hasNext())
			{
				MapItem mapitem = it.next();
				if(mapitem.getShape().equals(remove))
					it.remove();
			}
			MapItem.mapItems.remove(remove);
			Iterator<JToggleButton> bit = mapItemButtons.iterator();
			while(bit.hasNext())
			{
				if(remove.equals(bit.next().getActionCommand()))
					bit.remove();
			}
			for(int i = 0; i < itemsCenterPanel.getComponentCount(); i++)
			{
				Component comp = itemsCenterPanel.getComponent(i);
				if((comp instanceof JToggleButton) && remove.equals(((JToggleButton)comp).getActionCommand()))
				{
					itemsCenterPanel.remove(comp);
					break;
				}
			}
			this.repaint();
		}
	}
	/*listeners*/
	public void actionPerformed(ActionEvent ae)
	{
		// Line changes
		for(int i = 0; i < lineButtons.length; i++)
		{
			// Each check below is a separate if on the event source, so one event can match
			// several. Among the line buttons, indices below half the count show the drag guide
			// and the rest show the click guide: with 8 buttons, 0 to 3 drag and 4 to 7 click;
			// with 7, only 0 to 2 drag.
			if (ae.getSource() == lineButtons[i])
			{
                if(i < lineButtons.length/2)
                    toolGuide.setText("Tool Guide: Drag the mouse on the map to draw a line.");
                else
                    toolGuide.setText("Tool Guide: Click points on the map to draw lines between those points.  The system will set the line's point to the nearest hex vertex or point in a hex that is even with the vertices.");
			}
		}

		for(int i = 0; i < textButtons.length; i++)
		{
			if (ae.getSource() == textButtons[i])
			{
				toolGuide.setText("Tool Guide: Enter text in the textbox and click on the map to place it.  You may also drag the text to reposition it. Continuing to edit the textbox changes the text you placed until you press the \"Save\" button.");
			}
		}


		// New text, start text, select text and Save all end the current edit, so later widget
		// changes leave the placed text alone.
		if (ae.getSource() == newTextButton || ae.getSource() == arbTextButton
				|| ae.getSource() == selectTextButton || ae.getSource() == arbTextSaveButton)
		{
			setTextBeingEdited(null);
			this.getParent().getParent().getParent().repaint();
		}

		// Applies GM Only immediately only to a selected map item; lines and text read the
		// checkbox when they are created.
		if(ae.getSource() == gmOnlyCB && MapItem.currentMapItem != null)
		{
			mapPanel.data.setMapItemGMOnly(MapItem.currentMapItem, gmOnlyCB.isSelected());
			this.getParent().getParent().getParent().repaint();
		}

		if(ae.getSource() == arbTextColorChooser && textBeingEdited != null)
		{
			mapPanel.data.setTextColor(textBeingEdited, arbTextColorChooser.getSelectedColor());
			this.getParent().getParent().getParent().repaint();
		}

		if(ae.getSource() == arbTextOutlineColorChooser && textBeingEdited != null)
		{
			mapPanel.data.setTextOutlineColor(textBeingEdited, arbTextOutlineColorChooser.getSelectedColor());
			this.getParent().getParent().getParent().repaint();
		}

		if (ae.getSource() == freehandLineButton)
		{
		    toolGuide.setText("Tool Guide: Drag the mouse on the map to draw a line.");
		}
		if (ae.getSource() == arbTextButton)
		{
		    toolGuide.setText("Tool Guide: Enter text in the textbox and click on the map to place it.  You may also drag the text to reposition it. Editing the textbox and other settings changes the text you placed until you press the \"Save\" button.");
		}
		if (ae.getSource() == selectLineButton)
		{
			toolGuide.setText("Tool Guide: Click on a line to select it. Right-click a point removes; Right-press-drag moves; Shift-click a spot adds a point between the two closest points; Click end point then click or drag to add new points. Click Select button to select new line.");

		}

		//map item selection de-selection events
		if (ae.getSource() == selectMapItemButton || ae.getSource() == newMapItemButton)
		{
			MapItem.currentMapItem = null;
			this.getParent().getParent().getParent().repaint();
		}
	}




}
