/*
 * Builds a Swing window for configuring a map key. It gathers the terrain names, features, simple
 * symbols and lines in use on a MapPanel and shows each as a row with an order spinner and an
 * editable label; symbol and line rows also get a background color chooser. Title, scale and entry
 * font controls sit above the rows. setup() must run before the window is shown: it fills the data
 * maps, then lays rows out under one running index shared by the spinner, text-field and chooser
 * arrays. setOrderingSpinners and the Save handler walk the same maps in the same order, so each
 * row's widgets line up with its entry. Save copies widget values into the settings fields and
 * ordered maps, repaints the map panel and disposes the window.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.terrain.Terrain;
import com.obvibex.util.ColorChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Acts as the listener for all of its own buttons; actionPerformed tells them apart by event
 * source.
 */
public class MapKeyFrame extends JFrame implements ActionListener {

	/**
	 * Save stores symbol entries in orderedFeatures under this same "Simple Symbol:" prefix.
	 */
	private static String[] SIMPLE_SYMBOLS={"Simple Symbol:Circle","Simple Symbol:Ringed Circle","Simple Symbol:Square",
		"Simple Symbol:Ringed Square","Simple Symbol:Triangle","Simple Symbol:Ringed Triangle",
		"Simple Symbol:Three Dots","Simple Symbol:Star"};

	/**
	 * Number of text sections: 0 title, 1 scale, 2 entries. It is declared before the four
	 * font-control arrays because their initializers read it; a field declared later would still
	 * be 0 there.
	 */
	int textdim = 3;

	JTextField titleTF;
	JTextField scaleTF;
	/**
	 * Holds one spinner per row across all sections, indexed by a running row number: terrain rows
	 * first, then features, symbols, styled lines and custom lines. nameTFs uses the same
	 * positions.
	 */
	JSpinner[] orderingSpinner;

	JButton closeButton;
	JButton saveButton;
	JButton instructionsButton;

	MapPanel mapPanel;

	private ColorChooser[] fontColorChooser = new ColorChooser[textdim];
	private JSpinner[] fontSizeSpinner = new JSpinner[textdim];
	private JComboBox[] fontStyleList = new JComboBox[textdim];
	private JComboBox[] fontFaceList = new JComboBox[textdim];
	private JTextField[] nameTFs;
	/**
	 * Holds one chooser per symbol or line row; its slot is the row number minus the terrain
	 * count, since terrain rows have no chooser.
	 */
	private ColorChooser[] featureLineBGColorChoosers;

	JScrollPane scrollPane;
	JPanel mainPanel;
	JPanel bottomPanel;

	// Initial setting

	private JComboBox keyPositionList;
	/**
	 * The fields from here to itemFontStyle hold the key's current settings: defaults first, then
	 * saved values, then whatever Save reads back from the widgets.
	 */
	String keyPosition = "Off/No Map Key";
	String titleText = "Map Key";
	String scaleText = "1 Hex = # Miles";
	float titleFontSize;
	float scaleFontSize;
	float itemFontSize;
	Color titleFontColor;
	Color scaleFontColor;
	Color itemFontColor;
	String titleFontFace;
	String scaleFontFace;
	String itemFontFace;
	int titleFontStyle;
	int scaleFontStyle;
	int itemFontStyle;

	// Values Constructed by this Class

	Map<Integer,String> orderedTerrain = new java.util.TreeMap<Integer,String>();
	/**
	 * Filled by Save: each order number maps to a name or line, kept ascending by the TreeMap. The
	 * label and background-color maps are keyed by system name, with "Simple Symbol:" prefixed for
	 * symbols and Line.toString() for lines.
	 */
	Map<Integer,String> orderedFeatures = new java.util.TreeMap<Integer,String>();
	Map<Integer,Line> orderedLines = new java.util.TreeMap<Integer,Line>();
	Map<String,String> orderedTerrainLabels = new java.util.TreeMap<String,String>();
	Map<String,String> orderedFeaturesLabels = new java.util.TreeMap<String,String>();
	Map<String,String> orderedLinesLabels = new java.util.TreeMap<String,String>();
	Map<String,Color> orderedFeaturesBGColors = new java.util.TreeMap<String,Color>();
	Map<String,Color> orderedLinesBGColors = new java.util.TreeMap<String,Color>();

	JButton runWizardButton;
	JButton updateAvailableButton;

	/**
	 * Maps each system name to a proposed order number and is rebuilt from the map on each setup;
	 * feature and symbol names may end in "!" plus a signed RGB int that carries a custom color.
	 */
	Map<String,Integer> features;
	Map<String,Integer> terrain;
	Map<String,Integer> symbols;
	/**
	 * Maps the display label of each pre-styled line type to its number, which stays 0 while no
	 * line of that type is on the map; styledlines keeps the first such line as a sample.
	 */
	Map<String,Integer> styledlinelabels;
	Map<String,Line> styledlines;
	/**
	 * Maps each distinct other line to its number; these numbers continue after the styled ones.
	 */
	Map<Line,Integer> customlines;
	/**
	 * Running number shared by features and symbols, so symbol numbers continue where feature
	 * numbers stop.
	 */
	int fcount = 1;

	boolean hadSavedValues=false;

	/**
	 * Sorted font family names; setup must fill this before createTextFontPanel reads it.
	 */
	Set<String> fontset;


	/**
	 * Paired by position with LineTextSettings.LINE_TAGS; setupLineData reads LINE_TAGS at every
	 * index of this array.
	 */
	String[] LINE_LABELS=new String[]{"Major Border","Minor Border","Sea Fill","Coastline ","River ","Road ","Trail ","Elevation","Shipping Lane"};





	/**
	 * Sets defaults, then lets any saved settings override them; no widgets exist until setup is
	 * called.
	 */
	public MapKeyFrame(MapPanel mp, Map<String,Object> mapkeysettings) {
		mapPanel = mp;

		if(mapkeysettings!=null)
			hadSavedValues=true;

		mainPanel = new JPanel();
		bottomPanel = new JPanel();
		scrollPane = new JScrollPane();

		// DEFAULT VALUES
		keyPosition = "Off/No Map Key";
		titleFontFace = "Times";
		titleFontStyle = Font.BOLD;
		titleFontColor = Color.BLACK;
		titleFontSize = 24;
		scaleFontFace= "Times";
		scaleFontStyle = Font.BOLD;
		scaleFontColor = Color.BLACK;
		scaleFontSize = 20;
		itemFontFace= "Times";
		itemFontStyle= Font.BOLD;
		itemFontColor= Color.BLACK;
		itemFontSize= 18;

		setValues(mapkeysettings);
	}

	/**
	 * Overrides defaults from a saved map. Sizes and styles are stored as Strings and parsed, and
	 * colors as Color objects, so a value of another type throws a cast or number format
	 * exception. Missing keys keep the current value.
	 */
	private void setValues(Map<String,Object> mapkeysettings) {
		if(mapkeysettings==null) return;

		Object titletext = mapkeysettings.get("title-text");
		if(titletext!=null)
			titleText = (String)titletext;
		Object titleface = mapkeysettings.get("title-face");
		if(titleface!=null)
			titleFontFace = (String)titleface;
		Object titlecolor = mapkeysettings.get("title-color");
		if(titlecolor!=null)
			titleFontColor = (Color)titlecolor;
		Object titlesize = mapkeysettings.get("title-size");
		if(titlesize!=null)
			titleFontSize = Float.parseFloat((String)titlesize);
		Object titlestyle = mapkeysettings.get("title-style");
		if(titlestyle!=null)
			titleFontStyle = Integer.parseInt((String)titlestyle);

		Object scaletext = mapkeysettings.get("scale-text");
		if(scaletext!=null)
			scaleText = (String)scaletext;
		Object scaleface = mapkeysettings.get("scale-face");
		if(scaleface!=null)
			scaleFontFace = (String)scaleface;
		Object scalecolor = mapkeysettings.get("scale-color");
		if(scalecolor!=null)
			scaleFontColor = (Color)scalecolor;
		Object scalesize = mapkeysettings.get("scale-size");
		if(scalesize!=null)
			scaleFontSize = Float.parseFloat((String)scalesize);
		Object scalestyle = mapkeysettings.get("scale-style");
		if(scalestyle!=null)
			scaleFontStyle = Integer.parseInt((String)scalestyle);

		Object itemface = mapkeysettings.get("item-face");
		if(itemface!=null)
			itemFontFace = (String)itemface;
		Object itemcolor = mapkeysettings.get("item-color");
		if(itemcolor!=null)
			itemFontColor = (Color)itemcolor;
		Object itemsize = mapkeysettings.get("item-size");
		if(itemsize!=null)
			itemFontSize = Float.parseFloat((String)itemsize);
		Object itemstyle = mapkeysettings.get("item-style");
		if(itemstyle!=null)
			itemFontStyle = Integer.parseInt((String)itemstyle);


		// Terrain orders and labels are keyed by each name in the terrainkeys list; setup later
		// replaces terrain with the map's own set, so only the labels loaded here reach the rows.
		List<String> terrainkeys = (List<String>)mapkeysettings.get("terrainkeys");
		terrain = new java.util.HashMap<String,Integer>();
		if(terrainkeys!=null){
			for(String key : terrainkeys){

					Integer order = (Integer)mapkeysettings.get("terrain-order-"+key);
					String label = (String)mapkeysettings.get("terrain-text-"+key);
				
				terrain.put(key, order);
				orderedTerrainLabels.put(key, label);
			}
		}
	}

	/**
	 * Rebuilds the window from scratch. Clearing the content pane and panels first lets the two
	 * update buttons call it again without stacking duplicate widgets. The three data methods must
	 * run before any rows are built, because the array sizes and row contents come from them.
	 */
	public void setup(){
		getContentPane().removeAll();
		mainPanel.removeAll();
		bottomPanel.removeAll();

		this.setMinimumSize(new Dimension(600, 400));
		this.setPreferredSize(new Dimension(600, 600));
		this.setSize(new Dimension(600, 600));

		setupTerrainAndFeatureData(true);
		setupSymbolData();
		setupLineData();

		// Family names go into a TreeSet so each appears once and the face list is alphabetical.
		Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
		fontset = new java.util.TreeSet<String>();
		for(Font f : fonts){
			fontset.add(f.getFamily());
		}

		mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.PAGE_AXIS));

		//INITIAL MAP_KEY SETTINGS
		JPanel positionpanel = new JPanel(new BorderLayout());
		positionpanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Map Key Position"));
		keyPositionList = new JComboBox<String>();
		keyPositionList.addItem("Off/No Map Key");
		keyPositionList.addItem("Right of Map");
		keyPositionList.addItem("Below Map");
		// If keyPosition matches none of the three items, the non-editable combo keeps its first
		// item.
		keyPositionList.setSelectedItem(keyPosition);
		positionpanel.add(keyPositionList);
		mainPanel.add(positionpanel);

		JPanel titlepanel = new JPanel(new BorderLayout());
		titlepanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Title Text & Font"));
		titlepanel.add(new JLabel("Text: "),BorderLayout.WEST);
		titleTF = new JTextField(titleText);
		titlepanel.add(titleTF,BorderLayout.CENTER);
		// Indices 0, 1 and 2 of the font-control arrays belong to title, scale and entries; Save
		// reads them back by the same indices.
		JPanel titlefontpanel = createTextFontPanel(0,titleFontFace,titleFontStyle,titleFontColor,titleFontSize);
		titlepanel.add(titlefontpanel,BorderLayout.SOUTH);
		mainPanel.add(titlepanel);

		JPanel scalepanel = new JPanel(new BorderLayout());
		scalepanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Scale Text"));
		scalepanel.add(new JLabel("Text:"),BorderLayout.WEST);
		scaleTF = new JTextField(scaleText);
		scalepanel.add(scaleTF,BorderLayout.CENTER);
		JPanel scalefontpanel = createTextFontPanel(1,scaleFontFace,scaleFontStyle,scaleFontColor,scaleFontSize);
		scalepanel.add(scalefontpanel,BorderLayout.SOUTH);
		mainPanel.add(scalepanel);

		JPanel terrainFontPanel = createTextFontPanel(2, itemFontFace, itemFontStyle, itemFontColor, itemFontSize);
		terrainFontPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Font for Entries"));
		mainPanel.add(terrainFontPanel);

		updateAvailableButton = new JButton("Update Available Terrain/Features/Lines");
		updateAvailableButton.addActionListener(this);
		mainPanel.add(updateAvailableButton);

		runWizardButton = new JButton("Update Available and Reorder Alphabetically");
		runWizardButton.addActionListener(this);
		mainPanel.add(runWizardButton);


		// TERRAIN SECTION
		int totaltf = terrain.size()+ features.size()+ symbols.size()+ styledlinelabels.size()+customlines.size();
		// Sized for every row of all five groups; the same total sizes nameTFs, while the chooser
		// array leaves out the terrain rows.
		orderingSpinner = new JSpinner[totaltf];
		int index = 0;

		JPanel terrainsPanel = new JPanel();
		terrainsPanel.setLayout(new GridBagLayout());
		terrainsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Terrain"));
		JPanel featuresPanel = new JPanel();
		featuresPanel.setLayout(new GridBagLayout());
		featuresPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Symbols"));
		nameTFs = new JTextField[terrain.size()+ features.size()+ symbols.size()+ styledlinelabels.size()+customlines.size()];
		featureLineBGColorChoosers = new ColorChooser[features.size()+ symbols.size()+ styledlinelabels.size()+customlines.size()];

		// Terrain rows have no background chooser, so their header drops the HEX BG column.
		createHeaderRow(terrainsPanel, false);
		for(String s : terrain.keySet() ){
			String tlabel = orderedTerrainLabels.get(s);
			// With nothing before terrain, index serves both as the slot in the spinner and
			// text-field arrays and as the grid row offset.
			createRowPanel(terrainsPanel, s, tlabel==null ? s : tlabel, index,index,null);
			index++;
		}

		// Grid rows inside the Symbols panel count from the first feature, so priorfields holds
		// the number of terrain rows.
		int priorfields = index;
		createHeaderRow(featuresPanel, true);
		for(String s : features.keySet()){
			featureLineBGColorChoosers[index-terrain.size()] = new ColorChooser("Color",Color.LIGHT_GRAY,new Dimension(30,30),null,null);
			String slabel = orderedFeaturesLabels.get(s);
			// Without a saved label, the row shows the system name with its color suffix cut off;
			// for example, "Tower!-65536" becomes "Tower".
			if(slabel==null){
				slabel=s;
				if(slabel.contains("!"))
					slabel = slabel.substring(0,slabel.lastIndexOf('!'));
			}
			Color scolor = orderedFeaturesBGColors.get(s);
			if(scolor!=null)
				featureLineBGColorChoosers[index-terrain.size()].setSelectedColor(scolor);

			// A "!" suffix carries the feature's custom color as a signed RGB int; it becomes the
			// swatch and is cut from the shown name. new Color(int) ignores the alpha bits, so the
			// swatch is opaque.
			if(s.contains("!")){
				Color c = new Color(Integer.parseInt(s.substring(s.lastIndexOf('!')+1)));
				s = s.substring(0,s.lastIndexOf('!'));
				createRowPanel(featuresPanel, s, slabel, index,index-priorfields,featureLineBGColorChoosers[index-terrain.size()],c);
			}else{
				createRowPanel(featuresPanel, s, slabel, index,index-priorfields,featureLineBGColorChoosers[index-terrain.size()]);
			}


			index++;
		}

		// Symbols share the Symbols panel and keep counting grid rows from priorfields, so they
		// appear below the features; their saved labels and colors are looked up under the "Simple
		// Symbol:" prefixed key.
		for(String s : symbols.keySet()){
			featureLineBGColorChoosers[index-terrain.size()] = new ColorChooser("Color",Color.LIGHT_GRAY,new Dimension(30,30),null,null);
			String slabel = orderedFeaturesLabels.get("Simple Symbol:"+s);
			if(slabel==null){
				slabel=s;
				if(slabel.contains("!"))
					slabel = slabel.substring(0,slabel.lastIndexOf('!'));
			}
			Color scolor = orderedFeaturesBGColors.get("Simple Symbol:"+s);
			if(scolor!=null)
				featureLineBGColorChoosers[index-terrain.size()].setSelectedColor(scolor);

			if(s.contains("!")){
				Color c = new Color(Integer.parseInt(s.substring(s.lastIndexOf('!')+1)));
				s = s.substring(0,s.lastIndexOf('!'));
				createRowPanel(featuresPanel, s, slabel, index,index-priorfields,featureLineBGColorChoosers[index-terrain.size()],c);
			}else{
				createRowPanel(featuresPanel, s, slabel, index,index-priorfields,featureLineBGColorChoosers[index-terrain.size()]);
			}


			index++;
		}

		mainPanel.add(terrainsPanel);
		mainPanel.add(featuresPanel);

		JPanel linesPanel = new JPanel(new GridBagLayout());
		linesPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Lines"));
		// Lines get their own panel, so grid rows restart after the last symbol row.
		priorfields = index;
		createHeaderRow(linesPanel, true);
		for(String ll : styledlinelabels.keySet()){
			Line l = styledlines.get(ll);
			featureLineBGColorChoosers[index-terrain.size()] = new ColorChooser("Color",Color.LIGHT_GRAY,new Dimension(30,30),null,null);

			// A styled type not on the map has no sample line and shows its display label; for the
			// others, the saved label is looked up by the sample line's toString().
			String linelabel = ll;
			if(l!=null)
				linelabel=orderedLinesLabels.get(l.toString());
			if(linelabel==null)
				linelabel=ll;//default normal name

			Color linecolor = null;
			if(l!=null)
				linecolor=orderedLinesBGColors.get(l.toString());
			if(linecolor!=null)
				featureLineBGColorChoosers[index-terrain.size()].setSelectedColor(linecolor);

			createRowPanel(linesPanel, ll, linelabel, index,index-priorfields,featureLineBGColorChoosers[index-terrain.size()]);

			index++;
		}
		int clntfcount=0;
		for(Line l : customlines.keySet()){
			featureLineBGColorChoosers[index-terrain.size()] = new ColorChooser("Color",Color.LIGHT_GRAY,new Dimension(30,30),null,null);
			// The shown width is scaled by hex width over 300; a width of 3 with hex width 100
			// gives 1.0.
			String s = "Custom line: "+l.getType() + " width:"+ l.getWidth()*Terrain.getHexWidth()/300.0 + " :"+l.getStyleString();
			String linelabel = orderedLinesLabels.get(l.toString());
			if(linelabel==null)
				linelabel="custom line #"+index;//default custom
			Color linecolor = orderedLinesBGColors.get(l.toString());
			if(linecolor!=null)
				featureLineBGColorChoosers[index-terrain.size()].setSelectedColor(linecolor);

			createRowPanel(linesPanel, s, linelabel, index,index-priorfields,featureLineBGColorChoosers[index-terrain.size()],l.color);
			index++;
			clntfcount++;
		}

		mainPanel.add(linesPanel);

		// Must follow row creation, since it writes into the spinners; it walks the same maps in
		// the same order, so each number lands in its own row.
		setOrderingSpinners();

		bottomPanel.setLayout(new BorderLayout());
		closeButton = new JButton("Close");
		closeButton.addActionListener(this);
		JPanel closebuttonpanel = new JPanel();
		closebuttonpanel.add(closeButton);
		bottomPanel.add(closebuttonpanel,BorderLayout.WEST);
		saveButton = new JButton("Save");
		saveButton.addActionListener(this);
		JPanel savebuttonpanel = new JPanel();
		savebuttonpanel.add(saveButton);
		bottomPanel.add(savebuttonpanel,BorderLayout.EAST);

		JPanel bottomcenterpanel = new JPanel();
		instructionsButton = new JButton("Instructions");
		instructionsButton.addActionListener(this);
		bottomcenterpanel.add(instructionsButton);
		bottomPanel.add(bottomcenterpanel,BorderLayout.CENTER);

		scrollPane.getViewport().add(mainPanel);
		setLayout(new BorderLayout());
		add(scrollPane,BorderLayout.CENTER);
		add(bottomPanel,BorderLayout.SOUTH);
	}

	/**
	 * Builds a row without a color swatch; see the next overload.
	 */
	protected JPanel createRowPanel(JPanel panel, String name, String label, int index, int subindex,ColorChooser colorchooser){
		return createRowPanel(panel, name, label, index, subindex, colorchooser, null);
	}
	/**
	 * Lays one row into a GridBag panel: column 0 holds the system name, 1 a color swatch when
	 * color is non-null, 2 the order spinner, 3 the label field and 4 the background chooser when
	 * one is given. Row y is subindex plus 1 because the header occupies row 0. The spinner and
	 * field are stored at index so Save can read them back.
	 */
	protected JPanel createRowPanel(JPanel panel, String name, String label, int index, int subindex,ColorChooser colorchooser,Color color){

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx=0;
		gbc.gridy=subindex+1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.4;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		JLabel l = new JLabel(name);
		panel.add(l,gbc);

		if(color!=null){
			JLabel cl = new JLabel("     ");
			cl.setForeground(color);
			cl.setBackground(color);
			cl.setOpaque(true);
			gbc.gridx=1;
			gbc.weightx = 0.0;
			panel.add(cl,gbc);
		}

		// Range 0 to 1000. setOrderingSpinners replaces the 0 start, and a value of 0 leaves the
		// entry out of the ordered maps Save builds.
		SpinnerNumberModel spinnermodel = new SpinnerNumberModel(0,0,1000,1);
		orderingSpinner[index] = new JSpinner(spinnermodel);
		gbc.gridx=2;
		gbc.weightx = 0.1;
		gbc.fill = GridBagConstraints.NONE;
		panel.add(orderingSpinner[index],gbc);

		gbc.gridx=3;
		// The weights across a row add to 1.0 either way: 0.4+0.1+0.4+0.1 with a chooser,
		// 0.4+0.1+0.5 without.
		if(colorchooser!=null)
			gbc.weightx = 0.4;
		else
			gbc.weightx = 0.5;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		nameTFs[index] = new JTextField(label);
		panel.add(nameTFs[index],gbc);
		if(colorchooser!=null){
			gbc.gridx=4;
			gbc.weightx = 0.1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			panel.add(colorchooser,gbc);
		}

		return panel;
	}

	/**
	 * Writes row 0 with the same columns and weights as createRowPanel, leaving column 1 empty
	 * above the swatches.
	 */
	protected JPanel createHeaderRow(JPanel panel, boolean hasbgcolorchooser){

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.4;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		JLabel l = new JLabel("SYSTEM NAME");
		panel.add(l,gbc);

		gbc.gridx=2;
		gbc.weightx = 0.1;
		gbc.fill = GridBagConstraints.NONE;
		panel.add(new JLabel("ORDER"),gbc);

		gbc.gridx=3;
		if(hasbgcolorchooser)
			gbc.weightx = 0.4;
		else
			gbc.weightx = 0.5;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(new JLabel("MAP KEY LABEL"),gbc);
		if(hasbgcolorchooser){
			gbc.gridx=4;
			gbc.weightx = 0.1;
			gbc.fill = GridBagConstraints.NONE;
			panel.add(new JLabel("HEX BG"),gbc);
		}

		return panel;
	}

	/**
	 * Builds the face, color, style and size controls for one text section and stores them at
	 * index in the four font-control arrays.
	 */
	private JPanel createTextFontPanel(int index,String face,int style,Color color,float size){
		JPanel p = new JPanel();
		fontFaceList[index] = new JComboBox<Object>();
		for(Object fs : fontset.toArray())
			fontFaceList[index].addItem(fs);
		fontFaceList[index].setSelectedItem(face);
		p.add(fontFaceList[index]);
		fontColorChooser[index] = new ColorChooser("Color",color,new Dimension(30,30),null,null);
		fontColorChooser[index].setBorder(BorderFactory.createLineBorder(Color.BLACK));//for low contrast
		p.add(fontColorChooser[index]);
		fontStyleList[index] = new JComboBox<String>();
		fontStyleList[index].addItem("Plain");
		fontStyleList[index].addItem("Bold");
		fontStyleList[index].addItem("Italic");
		// Items sit at indices 0, 1 and 2, matching Font.PLAIN, BOLD and ITALIC, so Save stores
		// the selected index as the style. Any other style, such as BOLD|ITALIC, leaves Plain
		// selected.
		if(style==Font.BOLD)
			fontStyleList[index].setSelectedItem("Bold");
		if(style==Font.ITALIC)
			fontStyleList[index].setSelectedItem("Italic");
		p.add(fontStyleList[index]);

		// The starting size must lie within 6 to 100, or the model's constructor throws
		// IllegalArgumentException.
		SpinnerNumberModel fontsizespinnermodel = new SpinnerNumberModel((double)size,6d,100d,0.5d);
		fontSizeSpinner[index] = new JSpinner(fontsizespinnermodel);
		p.add(fontSizeSpinner[index]);
		return p;
	}

	/**
	 * Scans every hex of the map panel and numbers the terrain names and the feature names
	 * alphabetically from 1, using TreeSets so each name appears once. A feature with a color is
	 * kept apart from the same feature in another color by its "!" suffix.
	 */
	private void setupTerrainAndFeatureData(boolean reorder){
		//TERRAIN (assign # to each type in use)
		//FEATURE (order added for # to each type in use)

		int tcount = 1;
		// Resetting here lets setupSymbolData continue the count after the last feature.
		fcount = 1;
		Set<String> terrainset = new java.util.TreeSet<String>();
		Set<String> featureset = new java.util.TreeSet<String>();

		for(int x=0;x<mapPanel.terrain.length;x++){
			for(int y=0;y<mapPanel.terrain[x].length;y++){
				terrainset.add(mapPanel.terrain[x][y].getName());
				Set<java.awt.Point> fpts = mapPanel.terrain[x][y].getFeatures().keySet();
				for(java.awt.Point fpt : fpts){
					Color c = mapPanel.terrain[x][y].getFeatureColor(fpt.x, fpt.y);
					if(c==null)
						featureset.add(mapPanel.terrain[x][y].getFeature(fpt.x, fpt.y));
					else
						featureset.add(mapPanel.terrain[x][y].getFeature(fpt.x, fpt.y)+"!"+c.getRGB());
				}
			}	
		}

		terrain = new java.util.HashMap<String,Integer>();
		for(String s : terrainset){
			terrain.put(s,tcount);
			tcount++;
		}
		features = new java.util.HashMap<String,Integer>();
		for(String s : featureset){
			features.put(s,fcount);
			fcount++;
		}
	}

	/**
	 * Collects each distinct pair of symbol type and color from the symbol map and numbers them
	 * after the features; for example, features 1 and 2 leave symbols 3 and 4. The HashSet gives
	 * no alphabetical order.
	 */
	private void setupSymbolData(){
		Set<String> symbolset = new java.util.HashSet<String>();
		
		for(java.awt.Point p : mapPanel.symbolMap.keySet()){
			SimpleSymbol ss = mapPanel.symbolMap.get(p);
			// Every symbol needs a non-null color, since its RGB becomes part of the key.
			symbolset.add(ss.getType()+"!"+ss.getColor().getRGB());
		}
		symbols = new java.util.HashMap<String,Integer>();
		for(String s : symbolset){
			System.out.println("putting:" +s);
			symbols.put(s,fcount);
			fcount++;
		}
	}

	private void setupLineData(){
		Map<String,String> linetagtolabel = new java.util.HashMap<String,String>();
		for(int i=0;i<LINE_LABELS.length;i++){
			linetagtolabel.put(LineTextSettings.LINE_TAGS[i],LINE_LABELS[i]);
		}

		styledlinelabels = new java.util.TreeMap<String,Integer>();
		styledlines = new java.util.HashMap<String,Line>();
		// All nine labels start at 0 so the styled types always get rows; the TreeMap lists them
		// alphabetically.
		for(int i=0;i<LINE_LABELS.length;i++){
			styledlinelabels.put(LINE_LABELS[i],0);// ordering #, 0 until used on the map
		}
		List<Line> customll = new ArrayList<Line>();
		customlines = new java.util.HashMap<Line,Integer>();
		if(mapPanel.lines!=null){

			int value = 1;
			for(Line l : mapPanel.lines){
				boolean found = false;
				for(int i=0;i<LineTextSettings.LINE_TAGS.length;i++){
					String linetag = LineTextSettings.LINE_TAGS[i];
					System.out.println(linetag+":"+l.type);
					if(linetag.equals(l.type)){
						String linelabel = (String)linetagtolabel.get(linetag);
						// Only the first line of a type is recorded; later ones still count as
						// found, so they don't become custom lines.
						if(linelabel!=null &&
								styledlinelabels.get(linelabel).intValue()==0){
							styledlinelabels.put(LINE_LABELS[i],value);
							styledlines.put(LINE_LABELS[i], l);
							value++;
						}
						found = true;
						break;
					}
				}
				if(!found){
					boolean foundmatch=false;
					for(Line aline : customll){
						// Colors match only when they are the same object, not merely equal in
						// value.
						if(aline.color==l.color &&
								aline.style==l.style &&
								aline.type.equals(l.type) &&
								aline.width==l.width){
							foundmatch=true;
							break;
						}
					}
					if(!foundmatch)
						customll.add(l);
				}
			}

			for(Line l : customll){
				customlines.put(l,value);
				value++;
			}
		}
	}

	/**
	 * Copies the proposed numbers into the spinners by walking the five maps in the row order
	 * setup used; none of them changes in between, so HashMap iteration order matches.
	 */
	private void setOrderingSpinners(){
		int index = 0;
		for(String t : terrain.keySet()){
			orderingSpinner[index].setValue((Integer)terrain.get(t));
			index++;
		}

		for(String f : features.keySet()){
			orderingSpinner[index].setValue((Integer)features.get(f));
			index++;
		}
		
		for(String s : symbols.keySet()){
			orderingSpinner[index].setValue((Integer)symbols.get(s));
			index++;
		}
		

		for(String s : styledlinelabels.keySet()){
			orderingSpinner[index].setValue((Integer)styledlinelabels.get(s));
			index++;
		}

		for(Line l : customlines.keySet()){
			orderingSpinner[index].setValue((Integer)customlines.get(l));
			index++;
		}

	}

	/**
	 * Returns the pixel width of the longest label in the three label maps, which Save fills and
	 * never clears. Labels are measured in the entry font scaled by hex height over 30, so size 18
	 * with hex height 60 gives 36. Returns 0 when no labels exist; widths are truncated to int.
	 */
	public int getLongestMapKeyWidth(){
		Font f = new Font(itemFontFace,itemFontStyle,(int)(itemFontSize*Terrain.getHexHeight()/30.0));
		FontMetrics fm = java.awt.Toolkit.getDefaultToolkit().getFontMetrics(f);

		int maxwidth=0;
		for(String tname : orderedTerrainLabels.values()){
			java.awt.geom.Rectangle2D bounds = fm.getStringBounds(tname, getGraphics());
			if(bounds.getWidth()>maxwidth)
				maxwidth=(int)bounds.getWidth();
		}
		for(String tname : orderedFeaturesLabels.values()){
			java.awt.geom.Rectangle2D bounds = fm.getStringBounds(tname, getGraphics());
			if(bounds.getWidth()>maxwidth)
				maxwidth=(int)bounds.getWidth();
		}
		for(String tname : orderedLinesLabels.values()){
			java.awt.geom.Rectangle2D bounds = fm.getStringBounds(tname, getGraphics());
			if(bounds.getWidth()>maxwidth)
				maxwidth=(int)bounds.getWidth();
		}
		
		return maxwidth;
	}


	/**
	 * Dispatches on the event source. Close discards edits, while Save copies every widget into
	 * the fields and ordered maps before closing.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		// Both buttons rebuild the whole window from the map, so the rows match the data that Save
		// walks.
		if(ae.getSource()==runWizardButton){
			//WIZARD / resorting
			setup();
			validate();
		}
		if(ae.getSource()==updateAvailableButton){
			setup();
			validate();
		}
		if(ae.getSource()==closeButton){
			setVisible(false);
			dispose();
		}
		if(ae.getSource()==instructionsButton){
			String message =
			"This window allows you to configure a map key.\n\n" +
			"To ensure a map key will be displayed, set the \"Map Key Position\" to something other than \"Off/No Map Key.\"  Currently, the \n" +
			"map key can be added to the right of the map or below the map.\n\n" +
			"Next, in the textfield below the \"Map Key Position\" set the Title of the map key as desired.  The default is \"Map Key.\"  Also, \n" +
			"set the font face, color, style and size using the next set of controls. The map key includes a line to describe the map's scale. \n" +
			"Set it to the text you want using the next text field.  The default is \"1 Hex = # Miles.\"\n\n" +
			"The next section allows you to order the terrain used in the map key and provide alternate labels.  The system automatically \n" +
			"figures out which terrain you map uses and sorts the used terrain alphabetically.  So the \"Terrain\" section lists the system's \n" +
			"default name for each terrain, a changeable number denoting that terrain's spot in the list of terrain in the map key and a user \n" +
			"editable label for the terrain.  If you wish to reorder the terrain in the map key, change the numbers in the \"ORDER\" column.  \n" +
			"Make sure you don't use the same number twice within the terrain section.  Change the text in the textfields of the \"MAP KEY \n" +
			"LABEL\" column to change the labels next to that row's terrain in the map key.\n\n" +
			"The terrain section is repeated for the Symbols section.  Again the system figures out which symbols are on your map and \n" +
			"populates and sorts them into this section.  If your map has no symbols, this section may be empty.  There are two differences \n" +
			"in this section.  First, before the \"ORDER\" column there may be a color square.  This is the symbol's custom color if it has a \n" +
			"custom color.  If the symbol doesn't have a custom color, there will not be a color square. Second, the last column of each row \n" +
			"is a color chooser that allows you to set a background color for that symbol in the map key.  If your symbol is a lighter color, \n" +
			"you can choose a dark background and vice versa.  If your symbol is only placed on ocean/sea hexes, you can choose a \n" +
			"background color to match.\n\n" +
			"The final section is almost identical to the Symbols section, but it is used for any lines on the map.  The default pre-styled \n" +
			"lines (river, road, major border, etc.) are included in the list even if they aren't on your map, but they are only given \n" +
			"non-zero numbers if they are used on the map.  Custom lines are only included if they are part of the map.  The system name \n" +
			"for a custom line describes it.  For example: \"Custom line: width:3.0 solid\" followed by the line's color.\n\n" +
			"Finally this is the initial version of this feature.  It *will* be improved in the next release. For example, the map key settings \n" +
			"are not saved with your map so you'll have to redo this each Time you want a key on your map. (Unfortunately.)";
			JOptionPane.showMessageDialog(null, message,"Map Key Configuration Instructions",JOptionPane.INFORMATION_MESSAGE);
		}
		// Relies on the maps being unchanged since the last setup, because it reads rows back by
		// walking them in the same order.
		if(ae.getSource()==saveButton){
			keyPosition = (String)keyPositionList.getSelectedItem();
			titleText= titleTF.getText();
			scaleText = scaleTF.getText();
			// The size spinners hold Double values, which are narrowed here to float.
			titleFontSize = new Float(((Double)fontSizeSpinner[0].getValue()));
			scaleFontSize = new Float(((Double)fontSizeSpinner[1].getValue()));
			itemFontSize = new Float(((Double)fontSizeSpinner[2].getValue()));
			titleFontColor = fontColorChooser[0].getSelectedColor();
			scaleFontColor = fontColorChooser[1].getSelectedColor();
			itemFontColor = fontColorChooser[2].getSelectedColor();
			titleFontFace = (String)fontFaceList[0].getSelectedItem();
			scaleFontFace = (String)fontFaceList[1].getSelectedItem();
			itemFontFace = (String)fontFaceList[2].getSelectedItem();
			// The style combo's index equals the Font style constant.
			titleFontStyle = fontStyleList[0].getSelectedIndex();
			scaleFontStyle = fontStyleList[1].getSelectedIndex();
			itemFontStyle = fontStyleList[2].getSelectedIndex();

			// count walks the rows in setup's order. Only entries with an order above 0 are kept,
			// and when a number repeats within one map, the entry walked last wins.
			int count = 0;
			orderedTerrain.clear();
			for(String terrainname : terrain.keySet()){
				Integer order = (Integer)orderingSpinner[count].getValue();
				System.out.println("order:"+terrainname+":"+order);
				if(order>0){
					orderedTerrain.put(order,terrainname);
					orderedTerrainLabels.put(terrainname,nameTFs[count].getText());
				}
				count++;
			}
			// Features and symbols go into one ordered map, so their numbers share one range.
			orderedFeatures.clear();
			for(String featurename : features.keySet()){
				Integer order = (Integer)orderingSpinner[count].getValue();
				if(order>0){
					orderedFeatures.put(order,featurename);//feature name has subtype encoded on it!!
					orderedFeaturesLabels.put(featurename,nameTFs[count].getText());
					System.out.println("putting:"+featurename+":"+ featureLineBGColorChoosers[count-terrain.size()].getSelectedColor());
					orderedFeaturesBGColors.put(featurename, featureLineBGColorChoosers[count-terrain.size()].getSelectedColor());
				}		
				count++;
			}
			
			for(String featurename : symbols.keySet()){
				Integer order = (Integer)orderingSpinner[count].getValue();
				if(order>0){
					orderedFeatures.put(order,"Simple Symbol:"+featurename);//symbol name has subtype encoded on it!!
					orderedFeaturesLabels.put("Simple Symbol:"+featurename,nameTFs[count].getText());
					System.out.println("putting:Simple Symbol:"+featurename+":"+ featureLineBGColorChoosers[count-terrain.size()].getSelectedColor());
					orderedFeaturesBGColors.put("Simple Symbol:"+featurename, featureLineBGColorChoosers[count-terrain.size()].getSelectedColor());
				}		
				count++;
			}
			
			orderedLines.clear();
			// A styled type with no line on the map is skipped even if it was given a number.
			for(String linelabel : styledlinelabels.keySet()){
				Integer order = (Integer)orderingSpinner[count].getValue();
				Line l = styledlines.get(linelabel);
				if(l!=null && 
						order>0){
					orderedLines.put(order,l);
					orderedLinesLabels.put(l.toString(),nameTFs[count].getText());
					orderedLinesBGColors.put(l.toString(), featureLineBGColorChoosers[count-terrain.size()].getSelectedColor());
				}		
				count++;
			}
			int jtfi=0;
			for(Line l : customlines.keySet()){
				Integer order = (Integer)orderingSpinner[count].getValue();
				if(order>0){
					orderedLines.put(order,l);
					orderedLinesLabels.put(l.toString(),nameTFs[count].getText());
					orderedLinesBGColors.put(l.toString(), featureLineBGColorChoosers[count-terrain.size()].getSelectedColor());
				}		
				count++;
				jtfi++;
			}

			// Repaints the map with the new settings, then closes the window.
			mapPanel.repaint();
			setVisible(false);
			dispose();
		}
	}
}
