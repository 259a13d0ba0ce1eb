/*
 * Builds a Swing settings panel for how map lines and text labels are drawn, and keeps the applied
 * values in parallel arrays indexed by the INDEX_ constants. The constructor sets default colors
 * and, through createLinePanel and createTextPanel, builds one row of widgets per tag; each row
 * also writes its defaults into the stored arrays. The line and text getters return those arrays
 * rather than the widgets, so edits count only after the Apply button runs actionPerformed, which
 * copies every widget into the arrays and pushes line settings onto the map's lines. Setters
 * update widget and array together. setMapPanel must be called before Apply is pressed.
 */
package com.obvibex.mapgen;

import com.obvibex.util.ColorChooser;
import com.obvibex.util.ComboBoxLabelRenderer;
import com.obvibex.util.FontCellRenderer;
import com.obvibex.util.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Acts as its own listener for the Apply, Close and save buttons, and tells them apart by event
 * source; the line style combos get separate anonymous listeners in createLinePanel.
 */
public class LineTextSettings implements ActionListener
{
    /******************************************************************** 
     * This class represents a panel of settings which allows the user to
     * configure the map display.  The purpose of the class is to keep track
     * of what the user has input for settings.
     ********************************************************************/
    
    //Interface references
    private JPanel panel = new JPanel();
    
    //Indices into the line and text settings arrays
    public static final int INDEX_LINE_MAJOR_BORDER = 0;
    /**
     * Each line constant equals its tag's position in LINE_TAGS and its row in every line array,
     * so reordering the tags means renumbering the constants to match.
     */
    public static final int INDEX_LINE_MINOR_BORDER = 1;
    public static final int INDEX_LINE_SEA_FILL = 2;
    public static final int INDEX_LINE_COASTLINE = 3;
    public static final int INDEX_LINE_RIVER = 4;
    public static final int INDEX_LINE_ROAD = 5;
    public static final int INDEX_LINE_TRAIL = 6;
    public static final int INDEX_LINE_ELEVATION = 7;
    public static final int INDEX_LINE_SHIPPING = 8;
    public static final int INDEX_RAILROAD = 9;
    public static final int INDEX_ROCK_WALL_DARK = 10;
    public static final int INDEX_ROCK_WALL_MEDIUM = 11;
    public static final int INDEX_ROCK_WALL_LIGHT = 12;
    public static final int INDEX_METAL_WALL_DARK = 13;
    public static final int INDEX_METAL_WALL_MEDIUM = 14;
    public static final int INDEX_METAL_WALL_LIGHT = 15;
    public static final int INDEX_WOOD_WALL_DARK = 16;
    public static final int INDEX_WOOD_WALL_MEDIUM = 17;
    public static final int INDEX_WOOD_WALL_LIGHT = 18;
    /**
     * Text indices restart at 0 because they address TEXT_TAGS and the font arrays, which are
     * separate from the line arrays.
     */
    public static final int INDEX_TEXT_TITLE = 0;
    public static final int INDEX_TEXT_CONTINENT = 1;
    public static final int INDEX_TEXT_OCEAN = 2;
    public static final int INDEX_TEXT_RIVER = 3;
    public static final int INDEX_TEXT_NAT_OTHER = 4;
    public static final int INDEX_TEXT_NAT_OTHER_MINOR = 5;
    public static final int INDEX_TEXT_NATION = 6;
    public static final int INDEX_TEXT_STATE = 7;
    public static final int INDEX_TEXT_POL_OTHER = 8;
    public static final int INDEX_TEXT_POL_OTHER_MINOR = 9;
    public static final int INDEX_TEXT_ROAD = 10;
    public static final int INDEX_TEXT_INF_OTHER = 11;
    //Tags and default variables
    public static String[] LINE_TAGS = new String[]{
    		"political maj_border ","political min_border ", "natural sea_fill"
    	 ,  "natural coastline ", "natural river ", "infrastructure road ", "infrastructure trail ", "natural elevation"
    	 , "infrastructure shipping", "infrastructure railraod", "infrastructure dark_rock_wall", "infrastructure medium_rock_wall"
    	 , "infrastructure light_rock_wall", "infrastructure dark_metal_wall", "infrastructure medium_metal_wall"
    	 , "infrastructure light_metal_wall", "infrastructure dark_wood_wall", "infrastructure medium_wood_wall", "infrastructure light_wood_wall"
    };
    /**
     * Tags are matched as substrings of a line's or label's tag string by getLineIndex and
     * getTextIndex, so their exact spelling and trailing spaces decide what matches; the two lists
     * are searched separately, so "natural river " can pick a line row in one lookup and a text
     * row in the other.
     */
    public static String[] TEXT_TAGS = new String[]{
    	"title ", "natural continent ",  "natural ocean ", "natural river ", "natural other ","natural minor other ", "political nation "
    	, "political state ", "political other ", "political minor other ", "infrastructure road ", "infrastructure other"};
    /**
     * Each setting pairs a widget array with a stored value array of the same length; the widgets
     * hold unapplied edits and the value arrays hold what the getters return.
     */
    private ColorChooser[] lineColorChooser = new ColorChooser[LINE_TAGS.length];
    private Color[] lineColors = new Color[LINE_TAGS.length];
    private JSpinner[] lineWidthSpinner = new JSpinner[LINE_TAGS.length];
    private float[] lineWidths = new float[LINE_TAGS.length];
    private JComboBox[] lineStyleList = new JComboBox[LINE_TAGS.length];
    private String[] lineStyles = new String[LINE_TAGS.length];
    private JComboBox[] lineTextureComboBox = new JComboBox[LINE_TAGS.length];
    private String[] lineTextures = new String[LINE_TAGS.length];
    
    private ColorChooser[] fontColorChooser = new ColorChooser[TEXT_TAGS.length];
    private ColorChooser[] fontOutlineColorChooser = new ColorChooser[TEXT_TAGS.length];
    /**
     * The hex border chooser and Z-location combo are single widgets with no stored copy; their
     * getters read the widget directly, so they report edits before Apply is pressed.
     */
    private ColorChooser hexBorderColorChooser;
    private Color[] fontColors = new Color[TEXT_TAGS.length];
    private Color[] fontOutlineColors = new Color[TEXT_TAGS.length];
    private JSpinner[] fontSizeSpinner = new JSpinner[TEXT_TAGS.length];
    private JSpinner[] fontOutlineSizeSpinner = new JSpinner[TEXT_TAGS.length];
    private float[] fontSizes = new float[TEXT_TAGS.length];
    private float[] fontOutlineSizes = new float[TEXT_TAGS.length];
    private JComboBox[] fontStyleList = new JComboBox[TEXT_TAGS.length];
    private JComboBox[] fontFaceList = new JComboBox[TEXT_TAGS.length];
    private JComboBox hexBorderZCombo;
    /**
     * Holds java.awt.Font style constants, converted from the style combo's text on Apply.
     */
    private int[] fontStyles = new int[TEXT_TAGS.length];
    private String[] fontFaces = new String[TEXT_TAGS.length];
    
    
    //Buttons
    private JButton saveButton;
    private JButton applyButton;
    private JButton closeButton;
    
    /**
     * Sorted, duplicate-free font family names; the constructor fills it before any
     * createTextPanel call, and each face combo copies its entries.
     */
    Set<String> fontset;
    MapPanel mapPanel; //reference to the actual map display
    
    /**
     * Shared by the labels, combos and spinners this class styles.
     */
    static Font smallFont = new Font("Arial",Font.PLAIN,10);
    
    public LineTextSettings()
    {
        
        // Several fonts can belong to one family, such as plain and bold faces, so the TreeSet
        // keeps each family name once, in alphabetical order.
        Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();   
        fontset = new TreeSet<String>();
        for (Font f: fonts)
        {
            fontset.add(f.getFamily());
        }
        
        //******Line Settings Panel******
        //Panel setup
        JPanel linepanel = new JPanel();
        linepanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.BLACK),
                "Customize Lines"));
        // One grid row per line tag, filled in the order the row panels are added below.
        linepanel.setLayout(new GridLayout(LINE_TAGS.length, 1));
        
        //Defaults
        lineColors[0] = (Color.RED);
        lineColors[1] = (Color.RED);
        lineColors[2] = new Color (153,204,255);
        lineColors[3] = new Color (153,204,255);
        lineColors[4] = new Color (153,204,255);
        lineColors[5] = new Color (1,1,1); //roads
        lineColors[6] = new Color (235,214,110); //trail
        lineColors[7] = new Color (117,107,55); //elevation
        lineColors[8] = (Color.WHITE); //shipping
        lineColors[9] = (Color.BLACK); //railroad
        lineColors[10] = (Color.BLACK); //walls
        lineColors[11] = Color.DARK_GRAY;
        lineColors[12] = Color.LIGHT_GRAY;
        
        lineColors[13] = new Color (100,100,100);
        lineColors[14] = new Color (150,150,150);
        lineColors[15] = new Color (200,200,200);
        
        lineColors[16] = new Color (175,109,0);
        lineColors[17] = new Color (195,139,44);
        lineColors[18] = new Color (215,179,74);
        
        // createLinePanel writes the default width, style and texture for its row but not
        // lineColors, so each color argument must match the entry set above for the chooser and
        // getLineColor to start out equal.
        JPanel majBorderLinePanel = createLinePanel("Major Border:",INDEX_LINE_MAJOR_BORDER, Color.RED,5);
        JPanel minBorderLinePanel = createLinePanel("Minor Border:",INDEX_LINE_MINOR_BORDER, Color.RED,3);
        JPanel seaFillPanel = createLinePanel("Sea Fill:",INDEX_LINE_SEA_FILL, new Color (153,204,255),21);
        JPanel coastLinePanel = createLinePanel("Coastline:",INDEX_LINE_COASTLINE, new Color (153,204,255),9);
        System.out.println(lineColors[INDEX_LINE_COASTLINE] + " coast:" + lineColors[INDEX_LINE_COASTLINE].getRed() + "," + lineColors[INDEX_LINE_COASTLINE].getGreen() + "," + lineColors[INDEX_LINE_COASTLINE].getBlue());
        JPanel riverLinePanel = createLinePanel("River:",INDEX_LINE_RIVER, new Color (153,204,255),3);
        JPanel roadLinePanel = createLinePanel("Road:",INDEX_LINE_ROAD, new Color (1,1,1),3);
        JPanel trailLinePanel = createLinePanel("Trail:",INDEX_LINE_TRAIL, new Color (235,214,110),3);
        JPanel elevationLinePanel = createLinePanel("Elevation:",INDEX_LINE_ELEVATION, new Color (117,107,55),3);
        JPanel shippingLinePanel = createLinePanel("Shipping:",INDEX_LINE_SHIPPING, (Color.WHITE),3);
        // The label text matters: createLinePanel picks the default style by exact label, and any
        // label containing "Wall" starts as a texture line.
        JPanel railroadPanel = createLinePanel("Railroad:", INDEX_RAILROAD, (Color.BLACK),3);

        //Rock Walls
        JPanel darkRockWallPanel = createLinePanel("Dark Rock Wall:", INDEX_ROCK_WALL_DARK, (Color.BLACK),5);
        // Wall colors also choose the starting texture: Color.BLACK, DARK_GRAY and LIGHT_GRAY
        // select the dark, medium and light rock textures, and the exact RGB values below select
        // metal and wood.
        JPanel mediumRockWallPanel = createLinePanel("Medium Rock Wall:", INDEX_ROCK_WALL_MEDIUM, (Color.DARK_GRAY),5);
        JPanel lightRockWallPanel = createLinePanel("Light Rock Wall:", INDEX_ROCK_WALL_LIGHT, (Color.LIGHT_GRAY),5);

        JPanel darkMetalWallPanel = createLinePanel("Dark Metal Wall:", INDEX_METAL_WALL_DARK, new Color (100,100,100),5);
        JPanel mediumMetalWallPanel = createLinePanel("Medium Metal Wall:", INDEX_METAL_WALL_MEDIUM, new Color (150,150,150),5);
        JPanel lightMetalWallPanel = createLinePanel("Light Metal Wall:", INDEX_METAL_WALL_LIGHT, new Color (200,200,200),5);
        
        JPanel darkWoodWallPanel = createLinePanel("Dark Wood Wall:", INDEX_WOOD_WALL_DARK, new Color (175,109,0),5);
        JPanel mediumWoodWallPanel = createLinePanel("Medium Wood Wall:", INDEX_WOOD_WALL_MEDIUM, new Color (195,139,44),5);
        JPanel lightWoodWallPanel = createLinePanel("Light Wood Wall:", INDEX_WOOD_WALL_LIGHT, new Color (215,179,74),5);
        
        linepanel.add(majBorderLinePanel);
        linepanel.add(minBorderLinePanel);
        linepanel.add(seaFillPanel);
        linepanel.add(coastLinePanel);
        linepanel.add(riverLinePanel);
        linepanel.add(roadLinePanel);
        linepanel.add(trailLinePanel);
        linepanel.add(elevationLinePanel);
        linepanel.add(shippingLinePanel);
        linepanel.add(railroadPanel);
        
        //walls
        linepanel.add(darkRockWallPanel);
        linepanel.add(mediumRockWallPanel);
        linepanel.add(lightRockWallPanel);
        linepanel.add(darkMetalWallPanel);
        linepanel.add(mediumMetalWallPanel);
        linepanel.add(lightMetalWallPanel);
        linepanel.add(darkWoodWallPanel);
        linepanel.add(mediumWoodWallPanel);
        linepanel.add(lightWoodWallPanel);
        
        //Finishing touches
        JPanel wrapperpanel = new JPanel(new BorderLayout());
        // Lines go on the east side of this wrapper, text on the west and the hex border panel on
        // the north; the scroll pane shows the whole wrapper.
        wrapperpanel.add(linepanel,BorderLayout.EAST);

        //******Text Settings Panel******
        JPanel textpanel = new JPanel();
        textpanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.BLACK),
                "Customize Text"));
        textpanel.setLayout(new GridLayout(TEXT_TAGS.length, 1));
        
        // Arguments are label, index, face, style, text color, size, outline color and outline
        // size; sizes must lie inside the spinner ranges in createTextPanel, 6 to 100 and 0 to 5,
        // because SpinnerNumberModel rejects an initial value outside its bounds.
        JPanel titlePanel = createTextPanel("Title:",INDEX_TEXT_TITLE,"Times New Roman",Font.BOLD,Color.WHITE,32,Color.BLACK,(float) 3);
        JPanel continentPanel = createTextPanel("Continent:",INDEX_TEXT_CONTINENT,"Arial",Font.BOLD,Color.BLACK,26,Color.WHITE,(float) 1);
        JPanel oceanPanel = createTextPanel("Ocean:",INDEX_TEXT_OCEAN,"Arial",Font.BOLD,Color.WHITE,26,Color.BLACK,(float) 1);
        JPanel riverPanel = createTextPanel("River:",INDEX_TEXT_RIVER,"Arial",Font.PLAIN,Color.BLACK,14,Color.WHITE,(float) 0);
        JPanel natotherPanel = createTextPanel("Other Natural:",INDEX_TEXT_NAT_OTHER,"Arial",Font.PLAIN,Color.BLACK,16,Color.WHITE,(float) 0);
        JPanel natotherminorPanel = createTextPanel("Other Minor Natural:",INDEX_TEXT_NAT_OTHER_MINOR,"Arial",Font.PLAIN,Color.BLACK,14,Color.WHITE,(float) 0);
        
        JPanel nationPanel = createTextPanel("Nation:",INDEX_TEXT_NATION,"Courier New",Font.BOLD,Color.BLACK,22,Color.RED,(float) 1);
        JPanel statePanel = createTextPanel("State:",INDEX_TEXT_STATE,"Courier New",Font.BOLD,Color.BLACK,20,Color.WHITE,(float) 0);
        JPanel polotherPanel = createTextPanel("Other Political:",INDEX_TEXT_POL_OTHER,"Courier New",Font.PLAIN,Color.BLACK,18,Color.WHITE,(float) 0);
        JPanel polotherminorPanel = createTextPanel("Other Minor Political:",INDEX_TEXT_POL_OTHER_MINOR,"Courier New",Font.PLAIN,Color.BLACK,16,Color.WHITE,(float) 0);
        
        JPanel roadPanel = createTextPanel("Road:",INDEX_TEXT_ROAD,"Times New Roman",Font.PLAIN,Color.BLACK,14,Color.WHITE,(float) 0);
        JPanel infotherPanel = createTextPanel("Other Infrastructure:",INDEX_TEXT_INF_OTHER,"Times New Roman",Font.PLAIN,Color.WHITE,14,Color.WHITE,(float) 0);
  
        textpanel.add(titlePanel);
        textpanel.add(continentPanel);
        textpanel.add(oceanPanel);
        textpanel.add(riverPanel);
        textpanel.add(natotherPanel);
        textpanel.add(natotherminorPanel);
        
        textpanel.add(nationPanel);
        textpanel.add(statePanel);
        
        textpanel.add(polotherPanel);
        textpanel.add(polotherminorPanel);

        textpanel.add(roadPanel);
        textpanel.add(infotherPanel);

        //Finishing touches
        wrapperpanel.add(textpanel,BorderLayout.WEST);

        // Creates and stores the hex border widgets that getHexBorderColor and
        // getHexBorderZSetting read.
        JPanel miscellaneouspanel = createMiscPanel(Color.DARK_GRAY);
        wrapperpanel.add(miscellaneouspanel, BorderLayout.NORTH);

        
        JPanel applypanel = new JPanel();
        // Both buttons route to actionPerformed, which checks the event source to decide between
        // applying and closing.
        closeButton = new JButton("Close");
        closeButton.addActionListener(this);
        applyButton = new JButton("Apply");
        applyButton.addActionListener(this);
        applypanel.add(applyButton);
        panel.setLayout(new BorderLayout());
        JPanel buttonpanel = new JPanel();
        buttonpanel.setLayout(new BorderLayout());
        buttonpanel.add(applypanel,BorderLayout.EAST);

        // getPanel returns this panel, with the scrolling settings in the center and the button
        // row at the bottom; actionPerformed climbs from it to the enclosing JFrame when closing.
        panel = new JPanel(new BorderLayout());
        JScrollPane scrollpane = new JScrollPane();
        scrollpane.getViewport().add(wrapperpanel);
        panel.add(scrollpane,BorderLayout.CENTER);
        panel.add(buttonpanel,BorderLayout.SOUTH);
    }

    /**
     * Creates a mini panel with the color and Z-location settings
     * for terrain's hex borders
     */
    protected JPanel createMiscPanel(Color c)
    {
    	JPanel wp = new JPanel();
        wp.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createLineBorder(Color.BLACK),
                    "Miscellaneous"));

    	wp.add(new JLabel("Border Color:"));
        // The argument is only the starting border color; later reads go through the chooser via
        // getHexBorderColor.
        hexBorderColorChooser = new ColorChooser("Color",c,new Dimension (30,15), panel, null);
        wp.add(hexBorderColorChooser);

        wp.add(new JLabel("Border Z-Location:"));
        // The combo holds the Settings values themselves, so getHexBorderZSetting can cast the
        // selected item straight back to Settings.
        Settings[] set = new Settings[]{Settings.HEX_BORDERS_ABOVE_TERRAIN_ONLY, Settings.HEX_BORDERS_TOP_ALL};
        hexBorderZCombo = new JComboBox(set);
        hexBorderZCombo.setSelectedItem(Settings.HEX_BORDERS_ABOVE_TERRAIN_ONLY);
        wp.add(hexBorderZCombo);
        
    	return wp;
    }
    
    /****
     * Sets the map panel whose templates are updated when settings are applied
     */
    public void setMapPanel(MapPanel mp)
    {
        mapPanel = mp;
    }
    
    public JPanel getPanel()
    {
        return panel;
    }
    
    /**
     * Records the defaults in the font arrays before building any widget, so the getters return
     * them before the first Apply; index must be a valid TEXT_TAGS position, since every widget is
     * stored there.
     */
    private JPanel createTextPanel(String label, int index, String face, int style, Color c, float size, Color oc, float osize)
    {
        JPanel p = new JPanel();
        JLabel l = new JLabel(label);
        l.setFont(smallFont);
        l.setPreferredSize(new Dimension (110,20));
        p.add(l);

        fontColors[index] = c;
        fontFaces[index] = face;
        fontSizes[index] = size;
        fontOutlineColors[index] = oc;
        fontOutlineSizes[index] = osize;
        fontStyles[index] = style;        
        
        fontFaceList[index] = new JComboBox();
        fontFaceList[index].setRenderer(new FontCellRenderer());
        for (Object fs: fontset.toArray())
        {
            fontFaceList[index].addItem(fs);
        }
        // A face missing from the installed families leaves the combo on its first, alphabetically
        // smallest family, because a non-editable JComboBox ignores unknown items; fontFaces still
        // holds the requested face until Apply copies the combo's choice.
        fontFaceList[index].setSelectedItem(face);
        fontFaceList[index].setFont(LineTextSettings.smallFont);
        p.add(fontFaceList[index]);
        fontColorChooser[index] = new ColorChooser("Color",c,new Dimension (30,15), panel, null);
        fontColorChooser[index].setBorder(BorderFactory.createLineBorder(Color.BLACK));
        p.add(fontColorChooser[index]);
        fontStyleList[index] = new JComboBox();
        fontStyleList[index].addItem("Plain");
        fontStyleList[index].addItem("Bold");
        fontStyleList[index].addItem("Italic");
        fontStyleList[index].setFont(LineTextSettings.smallFont);
        // Plain is the first item and so the starting selection; only Font.BOLD and Font.ITALIC
        // move it.
        if (style == Font.BOLD) fontStyleList[index].setSelectedItem("Bold");
        if (style == Font.ITALIC) fontStyleList[index].setSelectedItem("Italic");
        p.add(fontStyleList[index]);
        JLabel widthlabel = new JLabel("Width:");
        widthlabel.setFont(LineTextSettings.smallFont);
        p.add(widthlabel);
        // The model holds Double values, which actionPerformed relies on when it casts; the range
        // is 6 to 100 in steps of 0.5, so from 14 one step up gives 14.5.
        SpinnerNumberModel fontsizespinnermodel = new SpinnerNumberModel((double) size, 6.0, 100.0, 0.5); 
        fontSizeSpinner[index] = new JSpinner(fontsizespinnermodel);
        fontSizeSpinner[index].setFont(LineTextSettings.smallFont);
        p.add(fontSizeSpinner[index]);
        
        //outline props
        JLabel outlinelabel = new JLabel("Outline:");
        outlinelabel.setFont(LineTextSettings.smallFont);
        p.add(outlinelabel);
        
        fontOutlineColorChooser[index] = new ColorChooser("Outline Color",oc,new Dimension (30,15), panel, null);
        fontOutlineColorChooser[index].setBorder(BorderFactory.createLineBorder(Color.BLACK));
        p.add(fontOutlineColorChooser[index]);
        JLabel sizelabel = new JLabel("Size:");
        sizelabel.setFont(LineTextSettings.smallFont);
        p.add(sizelabel);
        // Outline sizes run from 0 to 5 in half steps, and 0 is the default for most labels set up
        // in the constructor.
        SpinnerNumberModel fontoutlinesizespinnermodel = new SpinnerNumberModel((double) osize, 0.0, 5.0, 0.5); 
        fontOutlineSizeSpinner[index] = new JSpinner(fontoutlinesizespinnermodel);
        fontOutlineSizeSpinner[index].setFont(LineTextSettings.smallFont);
        // Fixes the outline spinner at 40 pixels wide while keeping its natural height, both as
        // preferred and minimum size.
        fontOutlineSizeSpinner[index].setPreferredSize(new Dimension(40,fontOutlineSizeSpinner[index].getPreferredSize().height));
        fontOutlineSizeSpinner[index].setMinimumSize(new Dimension(40,fontOutlineSizeSpinner[index].getPreferredSize().height));
        p.add(fontOutlineSizeSpinner[index]);
        return p;
    }
    
    /**
     * Builds one row of line widgets and records the default width, style and, for the wall
     * colors, texture at index; the row's color default comes from the constructor's lineColors
     * entries.
     */
    private JPanel createLinePanel(String label, int index, Color c, float width)
    {
        JPanel p = new JPanel();
        JLabel l = new JLabel(label);
        l.setFont(LineTextSettings.smallFont);
        l.setPreferredSize(new Dimension (80,25));
        p.add(l);
        
        lineWidths[index] = width;
        lineColorChooser[index] = new ColorChooser("Color",c,new Dimension (30,15), panel, null);
        lineColorChooser[index].setBorder(BorderFactory.createLineBorder(Color.BLACK));
        p.add(lineColorChooser[index]);
        JLabel widthlabel = new JLabel("Width:");
        widthlabel.setFont(LineTextSettings.smallFont);
        p.add(widthlabel);
        // Width runs from 1 to 100 in 0.5 steps and holds Double values that actionPerformed casts
        // back; the sea fill default of 21 lies inside this range.
        SpinnerNumberModel linesizespinnermodel = new SpinnerNumberModel((double) width, 1.0, 100.0, 0.5); 
        lineWidthSpinner[index] = new JSpinner(linesizespinnermodel);
        p.add(lineWidthSpinner[index]);

        lineStyleList[index] = new JComboBox();
        lineStyleList[index].setFont(LineTextSettings.smallFont);
        lineStyleList[index].addItem("Solid Line");
        lineStyleList[index].addItem("Dashed Line");
        lineStyleList[index].addItem("Dotted Line");
        lineStyleList[index].addItem("Hashed Line");
        lineStyleList[index].addItem("Texture Line");
        lineStyleList[index].addItem("Rail Line");
        // The default style is chosen by exact label text, and the combo and lineStyles get the
        // same string so the widget and getLineStyle start in step; e.g. "Dark Rock Wall:" matches
        // none of the exact labels and falls to the "Wall" branch, starting as "Texture Line".
        if ("Shipping:".equals(label))
        {
        	lineStyleList[index].setSelectedItem("Dotted Line");
        	lineStyles[index] = "Dotted Line";
        }
        else if ("Minor Border:".equals(label))
        {
        	lineStyleList[index].setSelectedItem("Dashed Line");
        	lineStyles[index] = "Dashed Line";
        }
        else if ("Elevation:".equals(label))
        {
        	lineStyleList[index].setSelectedItem("Hashed Line");
        	lineStyles[index] = "Hashed Line";
        }
        else if ("Railroad:".equals(label))
        {
        	lineStyleList[index].setSelectedItem("Rail Line");
        	lineStyles[index] = "Rail Line";
        }
        else if(label.contains("Wall"))
        {
        	lineStyleList[index].setSelectedItem("Texture Line");
        	lineStyles[index] = "Texture Line";
        }
        else
        {
        	lineStyleList[index].setSelectedItem("Solid Line");
        	lineStyles[index] = "Solid Line";
        }
        p.add(lineStyleList[index]);
        
        //Create a JComboBox for selecting between Texture Styles
    	JLabel lightrocklabel = new JLabel("Light Rock");
    	JLabel mediumrocklabel = new JLabel("Medium Rock");		
    	JLabel darkrocklabel = new JLabel("Dark Rock");
    	JLabel lightstonelabel = new JLabel("Light Stone");
    	JLabel mediumstonelabel = new JLabel("Medium Stone");
    	JLabel darkstonelabel = new JLabel("Dark Stone");
    	JLabel lightwoodlabel = new JLabel("Light Wood");
    	JLabel mediumwoodlabel = new JLabel("Medium Wood");
    	JLabel darkwoodlabel = new JLabel("Dark Wood");
    	JLabel lightwoodvertlabel = new JLabel("Light Wood (vert)");
    	JLabel mediumwoodvertlabel = new JLabel("Medium Wood (vert)");
    	JLabel darkwoodvertlabel = new JLabel("Dark Wood (vert)");
    	JLabel lightmetallabel = new JLabel("Light Metal");
    	JLabel mediummetallabel = new JLabel("Medium Metal");
    	JLabel darkmetallabel = new JLabel("Dark Metal");
    	JLabel lightroughstonelabel = new JLabel("Light Rough Stone");
    	JLabel mediumroughstonelabel = new JLabel("Medium Rough Stone");
    	JLabel darkroughstonelabel = new JLabel("Dark Rough Stone");
    	JLabel stone5x5darklabel = new JLabel("Stone 5x5 Dark");
    	JLabel stone5x5lightlabel = new JLabel("Stone 5x5 Light");
    	JLabel stone5x5medlabel = new JLabel("Stone 5x5 Med");
    	JLabel pebblestonedarklabel = new JLabel("Pebble Stone Dark");
    	JLabel pebblestonemedlabel = new JLabel("Pebble Stone Med");
    	JLabel tilelabel = new JLabel("Tile");
    	JLabel tiledeluxelabel = new JLabel("Deluxe Tile");
    	JLabel grasslabel = new JLabel("Grass");
    	
    	// The item order fixes the indices used below: 0 to 2 are the rock textures, 6 to 8 wood
    	// and 12 to 14 metal, each from light to dark.
    	JLabel[] texturelabels = {lightrocklabel, mediumrocklabel, darkrocklabel, lightstonelabel
    							  , mediumstonelabel, darkstonelabel, lightwoodlabel, mediumwoodlabel, darkwoodlabel
    							  , lightwoodvertlabel, mediumwoodvertlabel, darkwoodvertlabel
    							  , lightmetallabel, mediummetallabel, darkmetallabel

    							  , lightroughstonelabel, mediumroughstonelabel, darkroughstonelabel
 								  , stone5x5lightlabel, stone5x5medlabel, stone5x5darklabel
    							  , pebblestonedarklabel, pebblestonemedlabel 
    							  
    							  , tilelabel, tiledeluxelabel 
    							  
    							  , grasslabel };
    	
        // The items are JLabels, so ComboBoxLabelRenderer draws them and actionPerformed reads the
        // chosen texture through getText.
        lineTextureComboBox[index] = new JComboBox(texturelabels);
        ComboBoxLabelRenderer texturecomborenderer = new ComboBoxLabelRenderer();
        lineTextureComboBox[index].setRenderer(texturecomborenderer);
        //set combo box selections based on color
        if (c == Color.LIGHT_GRAY){ lineTextureComboBox[index].setSelectedIndex(0);  lineTextures[index] = "Light Rock";}
        // These gray constants are compared by reference, so only Color.LIGHT_GRAY, DARK_GRAY and
        // BLACK themselves match, not other objects with equal RGB; a color matching no branch
        // leaves the combo on its first item and lineTextures at null until Apply fills it from
        // the combo.
        if (c == Color.DARK_GRAY){ lineTextureComboBox[index].setSelectedIndex(1);   lineTextures[index] = "Medium Rock";}
        if (c == Color.BLACK){ lineTextureComboBox[index].setSelectedIndex(2);   lineTextures[index] = "Dark Rock";}

        // Metal and wood use equals, so any Color with these exact RGB values matches; e.g. new
        // Color(150,150,150) selects item 13, Medium Metal.
        if (new Color (100,100,100).equals(c)){ lineTextureComboBox[index].setSelectedIndex(14);  lineTextures[index] = "Dark Metal";}
        if (new Color (150,150,150).equals(c)){ lineTextureComboBox[index].setSelectedIndex(13);   lineTextures[index] = "Medium Metal";}
        if (new Color (200,200,200).equals(c)){ lineTextureComboBox[index].setSelectedIndex(12);   lineTextures[index] = "Light Metal";}
        
        if (new Color (175,109,0).equals(c)){ lineTextureComboBox[index].setSelectedIndex(8);  lineTextures[index] = "Dark Wood";}
        if (new Color (195,139,44).equals(c)){ lineTextureComboBox[index].setSelectedIndex(7);   lineTextures[index] = "Medium Wood";}
        if (new Color (215,179,74).equals(c)){ lineTextureComboBox[index].setSelectedIndex(6);   lineTextures[index] = "Light Wood";}
        
        // Sets the starting enabled state; the listener below keeps it matching later style
        // choices, including those made through setLineStyle, because JComboBox.setSelectedItem
        // fires an action event.
        if (!lineStyleList[index].getSelectedItem().equals("Texture Line"))  //only enable when "Texture Line" is selected
        {
        	lineTextureComboBox[index].setEnabled(false);
        }
        
        // The listener captures index, so the parameter must stay effectively final in this
        // method.
        lineStyleList[index].addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) 
			{
				if (lineStyleList[index].getSelectedItem().equals("Texture Line"))  //only enable when "Texture Line" is selected
		        {
		        	lineTextureComboBox[index].setEnabled(true);
		        }
				else
				{
					lineTextureComboBox[index].setEnabled(false);
				}
				
			}});
        p.add(lineTextureComboBox[index]);
        
        return p;
    }
   
    /**
     * Returns the last applied or set color, not the chooser's current pick; the other line and
     * text getters follow the same rule.
     */
    public Color getLineColor(int index)
    {
        return lineColors[index];
    }
    
    /**
     * Null for a row whose default color selected no texture, until the first Apply copies a
     * texture from every combo.
     */
    public String getLineTexture(int index)
    {
    	return lineTextures[index];
    }
    
    /**
     * Setters update widget and stored value together, so the new value is returned at once
     * without an Apply.
     */
    public void setLineColor(int index, Color c)
    {
        lineColorChooser[index].setSelectedColor(c);
        lineColors[index] = c;
    }
    
    public float getLineWidth(int index)
    {
        return lineWidths[index];
    }

    /**
     * The style is stored as the combo item text, and that text is what FileLoader.lookupStyle receives.
     */
    public Line.Style getLineStyle(int index)
    {
        return FileLoader.lookupStyle(lineStyles[index]);
    }
    
    /**
     * An unknown style string leaves the combo as it was but is still stored, and getLineStyle
     * passes it on to FileLoader.lookupStyle.
     */
    public void setLineStyle(int index, String style)
    {
        lineStyleList[index].setSelectedItem(style);
        lineStyles[index] = style;
    }
    
    public void setLineWidth(int index, double d)
    {
        // Boxes the value as a Double to keep the spinner model's value type, which
        // actionPerformed casts to Double.
        lineWidthSpinner[index].setValue(new Double(d));
        lineWidths[index] = (float)d;
    }
    
    public Color getFontColor(int index)
    {
        return fontColors[index];
    }
    
    public void setFontColor(int index, Color c)
    {
        fontColorChooser[index].setSelectedColor(c);
        fontColors[index] = c;
    }
    
    public float getFontSize(int index)
    {
        return fontSizes[index];
    }
    
    public void setFontSize(int index, float f)
    {
        fontSizeSpinner[index].setValue(new Double(f));
        fontSizes[index] = f;
    }
    
    public Color getFontOutlineColor(int index)
    {
        return fontOutlineColors[index];
    }
    
    public void setFontOutlineColor(int index, Color c)
    {
        fontOutlineColorChooser[index].setSelectedColor(c);
        fontOutlineColors[index] = c;
    }
    
    public float getFontOutlineSize(int index)
    {
        return fontOutlineSizes[index];
    }
    
    public void setOutlineFontSize(int index, float f)
    {
        fontOutlineSizeSpinner[index].setValue(new Double(f));
        fontOutlineSizes[index] = f;
    }
    
    public int getFontStyle(int index)
    {
        return fontStyles[index];
    }
    
    /**
     * Values 0, 1 and 2 are Font.PLAIN, BOLD and ITALIC; any other value leaves the combo as it
     * was but is still stored.
     */
    public void setFontStyle(int index, int style)
    {
        if (style == 0)
            fontStyleList[index].setSelectedItem("Plain");
        else if (style == 1)
            fontStyleList[index].setSelectedItem("Bold");
        else if (style == 2)
            fontStyleList[index].setSelectedItem("Italic");
        fontStyles[index] = style;
    }
    
    public String getFontFace(int index)
    {
        return fontFaces[index];
    }
    
    /**
     * A face not among the installed families leaves the combo unchanged, so the next Apply
     * replaces the stored face with whatever the combo shows.
     */
    public void setFontFace(int index, String face)
    {
        fontFaceList[index].setSelectedItem(face);
        fontFaces[index] = face;
    }
    
    /**
     * Returns the index of the first tag found anywhere in s, or -1, which callers must check
     * before indexing the arrays; e.g. "natural river main" contains "natural river " and gives 4,
     * while "natural rivers" has no space after river and gives -1.
     */
    public static int getLineIndex(String s)
    {
        for (int i = 0; i < LINE_TAGS.length; i++)
        {
            if (s.contains(LINE_TAGS[i]))
                return i;
        }
        return -1;
    }
    
    /**
     * Same first-match rule; e.g. "natural minor other x" gives 5, since "natural other " needs
     * "other" straight after "natural ".
     */
    public static int getTextIndex(String s)
    {
        for (int i = 0; i < TEXT_TAGS.length; i++)
        {
            if (s.contains(TEXT_TAGS[i]))
                return i;
        }
        return -1;
    }
    
    public Color getHexBorderColor()
    {
    	return hexBorderColorChooser.getSelectedColor();
    }
    
    public Settings getHexBorderZSetting()
    {
    	return (Settings)hexBorderZCombo.getSelectedItem();
    }
    
    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // Apply copies every widget state into the stored arrays, and only then tells the map to
        // update its templates. setMapPanel must have been called first. Hex border settings go
        // straight to the map's data.
        if (ae.getSource() == saveButton || ae.getSource() == applyButton)
        {
        	mapPanel.data.setBorderColor(getHexBorderColor());
        	mapPanel.data.setBorderZSetting(getHexBorderZSetting());
            for (int i = 0; i < LINE_TAGS.length; i++)
            {
                lineColors[i] = lineColorChooser[i].getSelectedColor();
                System.out.println("before:" + lineWidths[i]);
                // The cast holds because every width spinner model was built with double values
                // and setLineWidth stores a Double.
                lineWidths[i] = ((Double)lineWidthSpinner[i].getValue()).floatValue();
                System.out.println("after:" + lineWidths[i]);
                lineStyles[i] = (String) lineStyleList[i].getSelectedItem();
                // Every texture combo has a selected item, so after the first Apply no row's
                // texture is null.
                lineTextures[i] = ((JLabel)lineTextureComboBox[i].getSelectedItem()).getText();
            }
            for (int i = 0; i < TEXT_TAGS.length; i++)
            {
                fontColors[i] = fontColorChooser[i].getSelectedColor();
                fontOutlineColors[i] = fontOutlineColorChooser[i].getSelectedColor();
                fontSizes[i] = ((Double)fontSizeSpinner[i].getValue()).floatValue();
                fontOutlineSizes[i] = ((Double)fontOutlineSizeSpinner[i].getValue()).floatValue();
                // The style combo only ever holds these three strings, so exactly one branch sets
                // the style.
                if (fontStyleList[i].getSelectedItem().equals("Plain"))
                    fontStyles[i] = Font.PLAIN;
                if (fontStyleList[i].getSelectedItem().equals("Bold"))
                    fontStyles[i] = Font.BOLD;
                if (fontStyleList[i].getSelectedItem().equals("Italic"))
                    fontStyles[i] = Font.ITALIC;
                fontFaces[i] = (String)fontFaceList[i].getSelectedItem();
            }
            // Lines on the map carry their tag, which picks their settings row.
            for (Line l : mapPanel.data.getLinesx())
            {
                int i = getLineIndex(l.getTags());
                if (i >= 0)
                {
                    l.setColorx(lineColors[i]);
                    // Stored widths are in panel units and are scaled by BASE_SIZE over the map's
                    // hex width before reaching the line; e.g. width 5 on a map whose hex width is
                    // twice BASE_SIZE becomes 2.5, and with a hex width equal to BASE_SIZE it
                    // stays 5.
                    l.setWidthx(lineWidths[i] * MapPanel.BASE_SIZE / mapPanel.data.getHexWidth());
                    l.setStylex(getLineStyle(i));
                    l.setTexturex(lineTextures[i]);
                }
            }
            // Called only after every stored array and every tagged line has been updated.
            mapPanel.updateTemplates();
        }
        
        // Closing only hides the window; the getters keep their last applied values, and unapplied
        // edits remain only in the widgets.
        if (ae.getSource() == closeButton || ae.getSource() == saveButton)
        {
            //Attempt to set the panel containing this object to visible=false
            Container o = panel.getParent();
            // Walks up the parent chain to the first JFrame; if this panel is not inside one, o
            // ends up null and nothing is hidden.
            while (o != null && !(o instanceof JFrame))
            {
                o = o.getParent();
            }
            if (o != null)
                o.setVisible(false);
        }
    }
}
