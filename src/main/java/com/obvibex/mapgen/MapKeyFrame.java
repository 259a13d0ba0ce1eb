/*
 * Builds and runs a Swing window for configuring a map key, and holds the key's settings for the
 * map panel to draw. The constructor loads defaults and any saved settings map. setupUI builds the
 * controls from those fields and from the entries TreeMap. The update buttons rebuild entries from
 * the map panel's terrain, symbols and lines, then rebuild the UI, and Save copies every control
 * back into the fields and entries before repainting the map panel. Rows, order spinners, name
 * fields and background color choosers share one running index, which lines up with the entries
 * only because the type-prefixed keys sort in the same order that the three sections are built.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.LineSetting;
import com.obvibex.mapgen.terrain.Hex;
import com.obvibex.util.ColorChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
 * Constructs GUI for controlling the appearance of the map key and
 * repaints the map key when "Save" is pressed
 *
 */
public class MapKeyFrame extends JFrame implements ActionListener {

    private static final long serialVersionUID = 8666264886049469422L;
    /**
     * Number of text styles edited: slot 0 is the title, 1 the scale line and 2 the entry labels.
     * It is declared before the four arrays sized from it because instance field initializers run
     * in declaration order.
     */
    int textdim = 3;
    JTextField titleTF;
    JTextField scaleTF;
    JSpinner[] orderingSpinner;
    JButton closeButton;
    JButton saveButton;
    JButton instructionsButton;
    MapPanel mapPanel;
    private ColorChooser[] fontColorChooser = new ColorChooser[textdim];
    private JSpinner[] fontSizeSpinner = new JSpinner[textdim];
    private JComboBox<String>[] fontStyleList = new JComboBox[textdim];
    private JComboBox<String>[] fontFaceList = new JComboBox[textdim];
    private JTextField[] nameTFs;
    private ColorChooser[] featureLineBGColorChoosers;
    JScrollPane scrollPane;
    JPanel mainPanel;
    JPanel bottomPanel;
    JButton runWizardButton;
    JButton runClearWizardButton;
    JCheckBox keepNamesCB;
    JCheckBox reOrderCB;
    private JComboBox<String> keyPositionList;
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
    /**
     * All key entries, keyed by type name, an underscore and the entry key, e.g.
     * "EE_TERRAIN_Forest". The TreeMap sorts by that text, so entries come out grouped EE, LL, PP,
     * SS, UU. That is the order in which setupUI builds its sections, and it is what lets save
     * pair each entry with the control at the same position.
     */
    Map<String, MapKeyEntry> entries = new TreeMap<String, MapKeyEntry>();
    /**
     * Running order number shared by the feature and symbol loops, so symbols continue numbering
     * where features stopped.
     */
    int fcount = 1;
    /**
     * Set once a non-null settings map is passed in.
     */
    boolean hadSavedValues = false;
    Set<String> fontset;
    String[] LINE_LABELS = {
        "Major Border",
        "Minor Border",
        "Sea Fill",
        "Coastline ",
        "River ",
        "Road ",
        "Trail ",
        "Elevation",
        "Shipping Lane"};

    /**
     * Builds only the key position list and the default fonts, then overlays saved settings.
     * setupUI has to run before the window is shown or any update method is used, because every
     * other control is created there.
     */
    public MapKeyFrame(MapPanel mp, Map<String, Object> mapkeysettings) {
        mapPanel = mp;

        if (mapkeysettings != null) {
            hadSavedValues = true;
        }

        mainPanel = new JPanel();
        bottomPanel = new JPanel();
        scrollPane = new JScrollPane();
        keyPosition = "Off/No Map Key";
        titleFontFace = "Times";
        titleFontStyle = Font.BOLD;
        titleFontColor = Color.BLACK;
        titleFontSize = 24;

        scaleFontFace = "Times";
        scaleFontStyle = Font.BOLD;
        scaleFontColor = Color.BLACK;
        scaleFontSize = 20;

        itemFontFace = "Times";
        itemFontStyle = Font.BOLD;
        itemFontColor = Color.BLACK;
        itemFontSize = 18;

        keyPositionList = new JComboBox<String>();
        keyPositionList.addItem("Off/No Map Key");
        keyPositionList.addItem("Right of Map");
        keyPositionList.addItem("Below Map");

        // Runs after the defaults and the position list exist, so saved values win over defaults
        // and the saved position can be selected in the list.
        setValues(mapkeysettings);
    }

    private void setValues(Map<String, Object> mapkeysettings) {
        if (mapkeysettings == null) {
            return;
        }
        // Each setting is applied only when its key is present, so a partial map keeps the
        // defaults for everything else.
        Object enabled = mapkeysettings.get("enabled");
        if (enabled != null) {
            keyPosition = (String) enabled;
            keyPositionList.setSelectedItem(keyPosition);
            hadSavedValues = true;
        }

        Object titletext = mapkeysettings.get("title-text");
        if (titletext != null) {
            titleText = (String) titletext;
        }
        Object titleface = mapkeysettings.get("title-face");
        if (titleface != null) {
            titleFontFace = (String) titleface;
        }

        Object titlecolor = mapkeysettings.get("title-color");
        if (titlecolor != null) {
            titleFontColor = (Color) titlecolor;
        }

        Object titlesize = mapkeysettings.get("title-size");
        if (titlesize != null) {
            // Sizes and styles are stored as text: "24.0" becomes 24.0f and "1" becomes Font.BOLD.
            // Text that is not a number throws NumberFormatException. Colors, by contrast, are
            // stored as Color objects.
            titleFontSize = Float.parseFloat((String) titlesize);
        }

        Object titlestyle = mapkeysettings.get("title-style");
        if (titlestyle != null) {
            titleFontStyle = Integer.parseInt((String) titlestyle);
        }

        Object scaletext = mapkeysettings.get("scale-text");
        if (scaletext != null) {
            scaleText = (String) scaletext;
        }
        Object scaleface = mapkeysettings.get("scale-face");
        if (scaleface != null) {
            scaleFontFace = (String) scaleface;
        }

        Object scalecolor = mapkeysettings.get("scale-color");
        if (scalecolor != null) {
            scaleFontColor = (Color) scalecolor;
        }

        Object scalesize = mapkeysettings.get("scale-size");
        if (scalesize != null) {
            scaleFontSize = Float.parseFloat((String) scalesize);
        }

        Object scalestyle = mapkeysettings.get("scale-style");
        if (scalestyle != null) {
            scaleFontStyle = Integer.parseInt((String) scalestyle);
        }

        Object itemface = mapkeysettings.get("item-face");
        if (itemface != null) {
            itemFontFace = (String) itemface;
        }

        Object itemcolor = mapkeysettings.get("item-color");
        if (itemcolor != null) {
            itemFontColor = (Color) itemcolor;
        }

        Object itemsize = mapkeysettings.get("item-size");
        if (itemsize != null) {
            itemFontSize = Float.parseFloat((String) itemsize);
        }

        Object itemstyle = mapkeysettings.get("item-style");
        if (itemstyle != null) {
            itemFontStyle = Integer.parseInt((String) itemstyle);
        }

        // The frame adopts the map object stored under "entries" itself, so later updates and
        // saves change that same map.
        entries = (Map<String, MapKeyEntry>) mapkeysettings.get("entries");
    }

    /**
     * Rebuilds every entry from scratch. Because entries is emptied first, no earlier label, order
     * or color survives. It still reads the two checkboxes, so setupUI must have run before it.
     */
    public void recalculateAll() {
        entries.clear();
        setupTerrainAndFeatureData();
        setupLineData();
    }

    /**
     * Rebuilds the whole window from the current fields and entries, and can be called again after
     * an update. Each call replaces every control, so the checkboxes come back unchecked and the
     * spinners and name fields are new objects.
     */
    public void setupUI() {
        this.getContentPane().removeAll();
        mainPanel.removeAll();
        bottomPanel.removeAll();
        setMinimumSize(new Dimension(600, 400));
        setPreferredSize(new Dimension(600, 600));
        setSize(new Dimension(600, 600));

        //set up the drop-down lists
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Font families from every installed font go into a TreeSet, which drops the duplicates
        // produced by several fonts of one family and sorts the names for the face lists.
        Font fonts[] = ge.getAllFonts();

        fontset = new TreeSet<String>();
        for (Font f : fonts) {
            fontset.add(f.getFamily());
        }


        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        JPanel positionpanel = new JPanel(new BorderLayout());
        positionpanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "Map Key Position"));
        // Reselects the stored position, so a rebuild shows the last saved position rather than an
        // unsaved choice.
        keyPositionList.setSelectedItem(keyPosition);
        positionpanel.add(keyPositionList);
        mainPanel.add(positionpanel);

        JPanel titlepanel = new JPanel(new BorderLayout());
        titlepanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "Title Text & Font"));
        titlepanel.add(new JLabel("Text: "), BorderLayout.WEST);
        titleTF = new JTextField(titleText);
        titlepanel.add(titleTF, BorderLayout.CENTER);

        JPanel titlefontpanel = createTextFontPanel(0, titleFontFace, titleFontStyle, titleFontColor, titleFontSize);
        titlepanel.add(titlefontpanel, BorderLayout.SOUTH);
        mainPanel.add(titlepanel);

        JPanel scalepanel = new JPanel(new BorderLayout());
        scalepanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "Scale Text"));
        scalepanel.add(new JLabel("Text:"), BorderLayout.WEST);
        scaleTF = new JTextField(scaleText);
        scalepanel.add(scaleTF, BorderLayout.CENTER);

        JPanel scalefontpanel = createTextFontPanel(1, scaleFontFace, scaleFontStyle, scaleFontColor, scaleFontSize);
        scalepanel.add(scalefontpanel, BorderLayout.SOUTH);
        mainPanel.add(scalepanel);

        JPanel terrainFontPanel = createTextFontPanel(2, itemFontFace, itemFontStyle, itemFontColor, itemFontSize);
        terrainFontPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "Font for Entries"));
        mainPanel.add(terrainFontPanel);


        // These arrays are sized to all entries. index keeps counting across the three sections,
        // so each entry gets exactly one slot.
        orderingSpinner = new JSpinner[entries.size()];

        int index = 0;

        JPanel terrainsPanel = new JPanel();
        terrainsPanel.setLayout(new GridBagLayout());
        terrainsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "Terrain"));

        JPanel featuresPanel = new JPanel();
        featuresPanel.setLayout(new GridBagLayout());
        featuresPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "Symbols"));

        nameTFs = new JTextField[entries.size()];
        featureLineBGColorChoosers = new ColorChooser[entries.size()];
        createHeaderRow(terrainsPanel, null, false);
        // The first pass picks only terrain entries. The later passes pick features and symbols,
        // then styled and custom lines. Each of the five types lands in exactly one pass, so index
        // ends at entries.size().
        Iterator<MapKeyEntry> it = entries.values().iterator();
        while (it.hasNext()) {
            MapKeyEntry mke = it.next();
            if (mke.type == MapKeyType.EE_TERRAIN) {
                featureLineBGColorChoosers[index] = null;
                // index is also the grid row, so rows in the Symbols and Lines panels start below
                // the terrain row numbers. GridBagLayout gives rows with no components no height,
                // so this leaves no gap.
                createRowPanel(terrainsPanel, mke, mke.label, index, index, null);
                index++;
            }
        }
        createHeaderRow(featuresPanel, "SYMBOL COLOR", true);
        it = entries.values().iterator();
        while (it.hasNext()) {
            MapKeyEntry mke = it.next();

            if (mke.type == MapKeyType.LL_FEATURE || mke.type == MapKeyType.PP_SYMBOL) {
                // Entries without a stored background color start at light gray.
                featureLineBGColorChoosers[index] = new ColorChooser("Color", (mke.color != null ? mke.color : Color.LIGHT_GRAY), new Dimension(30, 30), null, null);
                createRowPanel(featuresPanel, mke, mke.label, index, index, featureLineBGColorChoosers[index]);
                index++;
            }
        }

        mainPanel.add(terrainsPanel);
        mainPanel.add(featuresPanel);

        JPanel linesPanel = new JPanel(new GridBagLayout());
        linesPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "Lines"));
        createHeaderRow(linesPanel, "LINE PREVIEW", true);
        it = entries.values().iterator();
        while (it.hasNext()) {
            MapKeyEntry mke = it.next();

            if (mke.type == MapKeyType.SS_STYLED_LINE || mke.type == MapKeyType.UU_CUSTOM_LINE) {
                featureLineBGColorChoosers[index] = new ColorChooser("Color", (mke.color != null ? mke.color : Color.LIGHT_GRAY), new Dimension(30, 30), null, null);
                createRowPanel(linesPanel, mke, mke.label, index, index, featureLineBGColorChoosers[index]);
                index++;
            }
        }
        mainPanel.add(linesPanel);


        //add buttons to the control panel and the bottom panel
        JPanel controlpanel = new JPanel();
        runClearWizardButton = new JButton("Clear & Update Entries");
        runClearWizardButton.addActionListener(this);
        controlpanel.add(runClearWizardButton);
        runWizardButton = new JButton("Update Available Entries");
        runWizardButton.addActionListener(this);
        controlpanel.add(runWizardButton);
        keepNamesCB = new JCheckBox("Keep Current Names");
        controlpanel.add(keepNamesCB);
        reOrderCB = new JCheckBox("Re-Order Alphabetically");
        controlpanel.add(reOrderCB);

        // The spinners are built with 0 and get their real values here, after every row exists.
        setOrderingSpinners();

        bottomPanel.setLayout(new BorderLayout());
        closeButton = new JButton("Close");
        closeButton.addActionListener(this);
        JPanel closebuttonpanel = new JPanel();
        closebuttonpanel.add(closeButton);
        bottomPanel.add(closebuttonpanel, BorderLayout.WEST);
        saveButton = new JButton("Save");
        saveButton.addActionListener(this);
        JPanel savebuttonpanel = new JPanel();
        savebuttonpanel.add(saveButton);
        bottomPanel.add(savebuttonpanel, BorderLayout.EAST);
        JPanel bottomcenterpanel = new JPanel();
        instructionsButton = new JButton("Instructions");
        instructionsButton.addActionListener(this);
        bottomcenterpanel.add(instructionsButton);
        bottomPanel.add(bottomcenterpanel, BorderLayout.CENTER);

        //add main panel and bottom panel to the scrollpane and the main content pane
        scrollPane.getViewport().add(mainPanel);
        this.setLayout(new BorderLayout());
        this.add(controlpanel, BorderLayout.NORTH);
        this.add(scrollPane, BorderLayout.CENTER);
        this.add(bottomPanel, BorderLayout.SOUTH);
    }

    /**
     * Adds one grid row for an entry to panel p: system name in column 0, a swatch or line preview
     * in column 2, the order spinner in 3, the label field in 4 and, when a chooser is given, the
     * background chooser in 5. index is the slot in the shared arrays, and subindex plus one is
     * the grid row, since row 0 holds the header.
     */
    protected JPanel createRowPanel(JPanel p, MapKeyEntry entry, String namevalue, int index, int subindex, ColorChooser colorchooser) {
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0; //first column
        gbc.gridy = subindex + 1; //actual row
        gbc.gridwidth = 1; //number of columns
        gbc.gridheight = 1; //number of rows
        gbc.weightx = 0.3;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        if (entry.type == MapKeyType.SS_STYLED_LINE || entry.type == MapKeyType.UU_CUSTOM_LINE) {
            // Styled lines show their style key as the system name, while all custom lines show
            // the same fixed text.
            String s = entry.key;
            if (entry.type == MapKeyType.UU_CUSTOM_LINE) {
                s = "Custom Line:";
            }
            JLabel jl = new JLabel(s);
            p.add(jl, gbc);

            // The preview is a horizontal two-point line at y 50 running from x 0 to 200. It is
            // built from the entry's stored line settings and drawn by LinePanel in a 50 by 25
            // box.
            Line l = new Line(entry.lineType, entry.lineColor, entry.lineWidth,
                    entry.lineStyle, entry.lineIsSnapToVertex, entry.lineCreationStyle);
            l.addPtx(new Point(0, 50));
            l.addPtx(new Point(200, 50));
            LinePanel lp = new LinePanel(l);
            gbc.gridx = 2;
            gbc.weightx = 0.1;
            p.add(lp, gbc);

            // Minimum, maximum and preferred sizes are all pinned so the layout can neither
            // stretch nor shrink the preview.
            lp.setMinimumSize(new Dimension(50, 25));
            lp.setMaximumSize(new Dimension(50, 25));
            lp.setPreferredSize(new Dimension(50, 25));
            lp.setSize(new Dimension(50, 25));
        } else {
            Color c = null;
            String s = entry.key;
            // Symbol keys carry an RGB value after '!'. For example, "Castle!-65536" gives the
            // color built from -65536, which is red, and the name "Castle". If the tail is not a
            // number, the exception is ignored and the full key is shown without a swatch.
            if (entry.key.contains("!")) {
                try {
                    c = new Color(Integer.parseInt(s.substring(s.lastIndexOf('!') + 1)));
                    s = s.substring(0, s.indexOf('!'));
                } catch (Exception e) {
                }
            }

            JLabel l = new JLabel(s);

            p.add(l, gbc);

            // The blank text only sets the swatch width. setOpaque is needed because a JLabel
            // paints no background otherwise; without a color the swatch keeps the default
            // background.
            JLabel cl = new JLabel("     ");
            if (c != null) {
                cl.setForeground(c);
                cl.setBackground(c);
            }
            cl.setOpaque(true);

            gbc.gridx = 2; //second column
            gbc.weightx = 0.1;
            p.add(cl, gbc);
        }

        // Order values range from 0 to 1000 in steps of 1 and are held as Integer, which the save
        // handler relies on when it casts.
        SpinnerNumberModel spinnermodel = new SpinnerNumberModel(0, 0, 1000, 1);
        orderingSpinner[index] = new JSpinner(spinnermodel);
        gbc.gridx = 3;
        gbc.weightx = 0.1;
        gbc.fill = GridBagConstraints.NONE;
        p.add(orderingSpinner[index], gbc);

        gbc.gridx = 4;
        if (colorchooser != null) {
            gbc.weightx = 0.4;
        } else {
            gbc.weightx = 0.5;
        }
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The label field starts from namevalue, and save reads it back through the same index.
        nameTFs[index] = new JTextField(namevalue);
        p.add(nameTFs[index], gbc);

        if (colorchooser != null) {
            gbc.gridx = 5;
            gbc.weightx = 0.1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            p.add(colorchooser, gbc);
        }

        return p;
    }

    /**
     * Writes the column titles in row 0 using the same columns and weights as createRowPanel, so
     * headers line up with the rows. The weights 0.3, 0.1, 0.1, 0.4 and 0.1 sum to 1.0 with a
     * chooser column; 0.3, 0.1, 0.1 and 0.5 sum to 1.0 without one.
     */
    protected JPanel createHeaderRow(JPanel p, String customcolheader, boolean hasbgcolorchooser) {
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0; //first column
        gbc.gridy = 0; //actual row
        gbc.gridwidth = 1; //number of columns
        gbc.gridheight = 1; //number of rows
        gbc.weightx = 0.3;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        JLabel l = new JLabel("SYSTEM NAME");

        p.add(l, gbc);

        gbc.gridx = 2; //second column
        gbc.weightx = 0.1;
        gbc.fill = GridBagConstraints.NONE;
        JLabel ccl = new JLabel("");
        // Terrain panels pass null and so get an empty column 2 header.
        if (customcolheader != null) {
            ccl.setText(customcolheader);
        }
        p.add(ccl, gbc);

        gbc.gridx = 3;
        gbc.weightx = 0.1;
        gbc.fill = GridBagConstraints.NONE;
        p.add(new JLabel("ORDER"), gbc);

        gbc.gridx = 4;
        if (hasbgcolorchooser) {
            gbc.weightx = 0.4;
        } else {
            gbc.weightx = 0.5;
        }
        gbc.fill = GridBagConstraints.HORIZONTAL;
        p.add(new JLabel("MAP KEY LABEL"), gbc);

        if (hasbgcolorchooser) {
            gbc.gridx = 5;
            gbc.weightx = 0.1;
            gbc.fill = GridBagConstraints.NONE;
            p.add(new JLabel("HEX BG"), gbc);
        }

        return p;
    }

    /**
     * Builds the face, color, style and size controls for text slot index and stores them in the
     * slot arrays that the save handler reads. fontset must already be filled.
     */
    private JPanel createTextFontPanel(int index, String face, int style, Color c, float size) {
        JPanel p = new JPanel();

        fontFaceList[index] = new JComboBox<String>();
        for (Object fs : fontset.toArray()) {
            fontFaceList[index].addItem((String) fs);
        }
        // A non-editable JComboBox ignores an item that is not in its list, so a face not
        // installed on this system leaves the first family selected.
        fontFaceList[index].setSelectedItem(face);
        p.add(fontFaceList[index]);


        fontColorChooser[index] = new ColorChooser("Color", c, new Dimension(30, 30), null, null);
        fontColorChooser[index].setBorder(BorderFactory.createLineBorder(Color.BLACK));
        p.add(fontColorChooser[index]);


        // Item positions 0, 1 and 2 equal Font.PLAIN, Font.BOLD and Font.ITALIC, which is how save
        // turns the selected index straight back into a style.
        fontStyleList[index] = new JComboBox<String>();
        fontStyleList[index].addItem("Plain");
        fontStyleList[index].addItem("Bold");
        fontStyleList[index].addItem("Italic");

        // Any other style value, including bold plus italic (3), leaves Plain, the first item,
        // selected.
        if (style == Font.BOLD) {
            fontStyleList[index].setSelectedItem("Bold");
        }
        if (style == Font.ITALIC) {
            fontStyleList[index].setSelectedItem("Italic");
        }
        p.add(fontStyleList[index]);

        // The float size widens to double, so this spinner holds Double values. SpinnerNumberModel
        // throws IllegalArgumentException if a saved size falls outside 6 to 100.
        SpinnerNumberModel fontsizespinnermodel = new SpinnerNumberModel(size, 6, 100, .5);
        fontSizeSpinner[index] = new JSpinner(fontsizespinnermodel);
        p.add(fontSizeSpinner[index]);


        return p;
    }

    /**
     * Merges the terrain types and symbols now on the map into entries, keeping what is already
     * there unless the checkboxes ask for it to be overwritten.
     */
    private void setupTerrainAndFeatureData() {
        // With reorder set, existing entries take the new alphabetical number. With keepname set,
        // they keep their edited label. Stored background colors are always kept.
        boolean reorder = reOrderCB.isSelected();
        boolean keepname = keepNamesCB.isSelected();

        MapKeyEntry entry;

        int tcount = 1;
        fcount = 1;

        Set<String> terrainset = new TreeSet<String>();
        Set<String> featureset = new TreeSet<String>();
        // TreeSets remove duplicates across all hexes and make the numbering below alphabetical.
        // Hexes carry only a type; features are not kept per hex.
        Hex[][] terrain = mapPanel.data.getTerrain();
        for (int x = 0; x < terrain.length; x++) {
            for (int y = 0; y < terrain[x].length; y++) {
                terrainset.add(terrain[x][y].getType());
            }
        }

        // Each terrain gets its position in sorted order, so types Forest, Hills and Plains get 1,
        // 2 and 3. A type already in entries is replaced by a new entry that keeps its old order
        // unless reorder is set, and keeps its old label only if keepname is set.
        for (String s : terrainset) {
            entry = entries.get(MapKeyType.EE_TERRAIN + "_" + s);
            if (entry != null) {
                entries.put(MapKeyType.EE_TERRAIN + "_" + s,
                        new MapKeyEntry(MapKeyType.EE_TERRAIN, s, (keepname ? entry.label : s), (reorder ? tcount : entry.order), entry.color));
            } else {
                entries.put(MapKeyType.EE_TERRAIN + "_" + s,
                        new MapKeyEntry(MapKeyType.EE_TERRAIN, s, s, tcount, null));
            }
            tcount++;
        }

        for (String s : featureset) {
            entry = entries.get(MapKeyType.LL_FEATURE + "_" + s);
            if (entry != null) {
                entries.put(MapKeyType.LL_FEATURE + "_" + s,
                        new MapKeyEntry(MapKeyType.LL_FEATURE, s, (keepname ? entry.label : s), (reorder ? fcount : entry.order), entry.color));
            } else {
                entries.put(MapKeyType.LL_FEATURE + "_" + s,
                        new MapKeyEntry(MapKeyType.LL_FEATURE, s, s, fcount, null));
            }
            fcount++;
        }

        // Symbols keep counting from fcount, so their orders continue after the features in the
        // same Symbols section. A HashSet is not sorted, so symbol numbering follows hash order.
        // A map without symbols has no symbol map.
        Set<String> symbolset = new HashSet<String>();
        if (mapPanel.data.getSymbolMap() != null) {
            for (Point p : mapPanel.data.getSymbolMap().keySet()) {
                SimpleSymbol ss = mapPanel.data.getSymbolMap().get(p);
                // Type and RGB together form the key, so one symbol type placed in two colors
                // makes two rows.
                symbolset.add(ss.getType() + "!" + ss.getColor().getRGB());
            }
        }
        for (String s : symbolset) {
            entry = entries.get(MapKeyType.PP_SYMBOL + "_" + s);
            if (entry != null) {
                entries.put(MapKeyType.PP_SYMBOL + "_" + s,
                        new MapKeyEntry(MapKeyType.PP_SYMBOL, s, (keepname ? entry.label : s), (reorder ? fcount : entry.order), entry.color));
            } else {
                entries.put(MapKeyType.PP_SYMBOL + "_" + s,
                        new MapKeyEntry(MapKeyType.PP_SYMBOL, s, s, fcount, null));
            }
            fcount++;
        }

        entries.keySet().iterator();
    }

    /**
     * Adds one entry per line style used and one per distinct custom line. lcount counts
     * every line, so orders follow the order of the map data's lines, and lines sharing a key overwrite
     * each other with the later line's style.
     */
    private void setupLineData() {
        boolean reorder = reOrderCB.isSelected();
        boolean keepname = keepNamesCB.isSelected();
        MapKeyEntry entry;

        if (mapPanel.data.getLinesx() != null) {
            int lcount = 1;
            for (Line l : mapPanel.data.getLinesx()) {
                // Styled lines carry the name of their line style as id type.
                String key = null;
                // Only id types found in LineSetting.LINE_SETTINGS count as styled. Anything else,
                // including a null id type, is handled as a custom line.
                if (l.getIdtype() != null && LineSetting.LINE_SETTINGS.containsKey(l.getIdtype())) {
                    key = l.getIdtype();
                }

                if (key != null) {
                    entry = entries.get(MapKeyType.SS_STYLED_LINE + "_" + key);
                    // Worked case for lines River, Road, River with nothing stored: River enters
                    // with order 1 and Road with 2. The third line then finds River present, so
                    // River keeps order 1, or gets 3 if reorder is set.
                    if (entry != null) {
                        entries.put(MapKeyType.SS_STYLED_LINE + "_" + key,
                                new MapKeyEntry(MapKeyType.SS_STYLED_LINE, key, (keepname ? entry.label : key), (reorder ? lcount : entry.order), entry.color, l.getTags(), l.getColor(), l.getWidth(), l.getStyle(), l.isSnapToVertex()));
                    } else {
                        entries.put(MapKeyType.SS_STYLED_LINE + "_" + key,
                                new MapKeyEntry(MapKeyType.SS_STYLED_LINE, key, key, lcount, null, l.getTags(), l.getColor(), l.getWidth(), l.getStyle(), l.isSnapToVertex()));
                    }
                } else {
                    //FIND A BETTER WAY TO GET DISTINCT/UNIQUE KEYS
                    String linetostring = l.toString();
                    // The key is the line's string form up to " points", so that text must be
                    // present. Lines whose string forms agree up to that point share one entry.
                    key = linetostring.substring(0, linetostring.indexOf(" points"));
                    entry = entries.get(MapKeyType.UU_CUSTOM_LINE + "_" + key);
                    if (entry != null) {
                        entries.put(MapKeyType.UU_CUSTOM_LINE + "_" + key,
                                new MapKeyEntry(MapKeyType.UU_CUSTOM_LINE, key, (keepname ? entry.label : "Custom Line"), (reorder ? lcount : entry.order), entry.color, l.getTags(), l.getColor(), l.getWidth(), l.getStyle(), l.isSnapToVertex()));
                    } else {
                        entries.put(MapKeyType.UU_CUSTOM_LINE + "_" + key,
                                new MapKeyEntry(MapKeyType.UU_CUSTOM_LINE, key, "Custom Line", lcount, null, l.getTags(), l.getColor(), l.getWidth(), l.getStyle(), l.isSnapToVertex()));
                    }
                }
                lcount++;
            }
        }
    }

    /**
     * Walks entries in key order and sets each spinner to the entry's order. This matches the UI
     * slots only because setupUI filled them section by section in that same sorted type order.
     */
    private void setOrderingSpinners() {
        Iterator<MapKeyEntry> it = entries.values().iterator();
        int count = 0;

        while (it.hasNext()) {
            MapKeyEntry mke = it.next();
            orderingSpinner[count].setValue(mke.order);
            count++;
        }
    }

    /**
     * Measures every entry label in the item font scaled to the hex height, with 30 as the base:
     * size 18 at height 60 gives a 36-point font. Returns the widest label width in pixels,
     * truncated to int, or 0 when there are no entries.
     */
    public int getLongestMapKeyWidth(int hexheight) {
        Font f = new Font(itemFontFace, itemFontStyle, (int) (itemFontSize * hexheight / 30.0));
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);

        String text;
        int maxwidth = 0;
        Rectangle2D bounds;

        Iterator<MapKeyEntry> it = entries.values().iterator();
        while (it.hasNext()) {
            text = it.next().label;
            bounds = fm.getStringBounds(text, getGraphics());

            if (bounds.getWidth() > maxwidth) {
                maxwidth = (int) bounds.getWidth();
            }
        }

        return maxwidth;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {

        // Clear empties entries and then falls into the update branch below, so nothing is kept
        // from before.
        if (ae.getSource() == runClearWizardButton) {
            entries.clear();
        }

        // The update reads the checkboxes before setupUI replaces them; validate then lays out the
        // new components.
        if (ae.getSource() == runClearWizardButton || ae.getSource() == runWizardButton) {
            setupTerrainAndFeatureData();
            setupLineData();

            setupUI();
            this.validate();

        }

        // Close copies nothing back from the controls, but any entries already changed by an
        // update stay changed.
        if (ae.getSource() == closeButton) {
            this.setVisible(false);
            this.dispose();
        }

        if (ae.getSource() == instructionsButton) {
            String message = "This window allows you to configure a map key.\n\n" +
                     "To ensure a map key will be displayed, set the \"Map Key Position\" to something other than \"Off/No Map Key.\"  Currently, the \n" +
                     "map key can be added to the right of the map or below the map.\n\n"
                    + "Next, in the textfield below the \"Map Key Position\" set the Title of the map key as desired.  The default is " +
                    "\"Map Key.\"  Also, \nset the font face, color, style and size using the next set of controls. The map key includes a line to describe the map's scale. \n" +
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
                     "lines (river, road, major border, etc.) used in your map and the custom lines you created are added to the list.\n\n" +
                     "Use the \"Update Available Entries\" button at the top of the window to repopulate the lists below.  Note that you may set\n" +
                     "\"Keep Current Names\" and \"Reorder Alphabetically\" checkboxes to avoid the system over-writing your work.";
            JOptionPane.showMessageDialog(null, message, "Map Key Configuration Instructions", JOptionPane.INFORMATION_MESSAGE);
        }

        if (ae.getSource() == saveButton) {
            int count = 0;
            Iterator<String> it = entries.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                MapKeyEntry mke = entries.get(key);
                if (nameTFs[count].getText().trim().equals("")) {
                    String message = "At least one of your labels is blank.  All labels must have some text.\n" +
                            "Please fix that and try again.";
                    JOptionPane.showMessageDialog(null, message, "Map Key Label Is Blank", JOptionPane.ERROR_MESSAGE);
                }

                count++;
            }


            // From here every control is copied back into the fields that the map key drawing
            // reads.
            keyPosition = (String) keyPositionList.getSelectedItem();

            titleText = titleTF.getText();
            scaleText = scaleTF.getText();

            // The size spinners hold Double values because createTextFontPanel built them on a
            // double-typed model.
            titleFontSize = new Float((Double) fontSizeSpinner[0].getValue());
            scaleFontSize = new Float((Double) fontSizeSpinner[1].getValue());
            itemFontSize = new Float((Double) fontSizeSpinner[2].getValue());

            titleFontColor = fontColorChooser[0].getSelectedColor();
            scaleFontColor = fontColorChooser[1].getSelectedColor();
            itemFontColor = fontColorChooser[2].getSelectedColor();

            titleFontFace = (String) fontFaceList[0].getSelectedItem();
            scaleFontFace = (String) fontFaceList[1].getSelectedItem();
            itemFontFace = (String) fontFaceList[2].getSelectedItem();

            // The selected index is used directly as the Font style constant.
            titleFontStyle = fontStyleList[0].getSelectedIndex();
            scaleFontStyle = fontStyleList[1].getSelectedIndex();
            itemFontStyle = fontStyleList[2].getSelectedIndex();

            // The second pass pairs entries, in key order, with the same slot index that was used
            // when the rows were built.
            count = 0;
            it = entries.keySet().iterator();

            Set<String> toremove = new HashSet<String>();
            while (it.hasNext()) {
                String key = it.next();
                MapKeyEntry mke = entries.get(key);
                // The order spinners hold Integer values, so this cast and unboxing match.
                mke.order = (int) (Integer) orderingSpinner[count].getValue();
                mke.label = nameTFs[count].getText();

                // Only an exactly empty label marks an entry for removal. Removal waits until
                // after the loop so the TreeMap is not changed while its key iterator runs, which
                // would throw ConcurrentModificationException.
                if ("".equals(mke.label)) {
                    toremove.add(key);
                }
                // Terrain slots have no chooser, so terrain entries end up with no color.
                if (featureLineBGColorChoosers[count] != null) {
                    mke.color = featureLineBGColorChoosers[count].getSelectedColor();
                } else {
                    mke.color = null;
                }
                count++;
            }


            for (String key : toremove) {
                entries.remove(key);
            }

            // Repaints the map so the key is drawn with the saved settings, then closes the
            // window.
            mapPanel.repaint();
            this.setVisible(false);
            this.dispose();
        }
    }

    /**
     * Counts terrain entries. Together with the next two counters, this covers all five entry
     * types.
     */
    public int getTerrainCount() {
        int count = 0;
        Iterator<MapKeyEntry> it = entries.values().iterator();

        while (it.hasNext()) {
            if (it.next().type == MapKeyType.EE_TERRAIN) {
                count++;
            }
        }
        return count;
    }

    /**
     * Features and symbols share the Symbols section, so they are counted together.
     */
    public int getFeatureSymbolCount() {
        int count = 0;
        Iterator<MapKeyEntry> it = entries.values().iterator();

        while (it.hasNext()) {
            MapKeyEntry mke = it.next();
            if (mke.type == MapKeyType.LL_FEATURE || mke.type == MapKeyType.PP_SYMBOL) {
                count++;
            }
        }

        return count;
    }

    public int getLineCount() {
        int count = 0;
        Iterator<MapKeyEntry> it = entries.values().iterator();

        while (it.hasNext()) {
            MapKeyEntry mke = it.next();
            if (mke.type == MapKeyType.UU_CUSTOM_LINE || mke.type == MapKeyType.SS_STYLED_LINE) {
                count++;
            }
        }

        return count;
    }

    /**
     * The alphabetical order of these constant names is what sorts the entries map into sections.
     * Renaming or adding a constant therefore changes how entries line up with the UI slots.
     */
    enum MapKeyType {

        EE_TERRAIN,
        LL_FEATURE,
        PP_SYMBOL,
        SS_STYLED_LINE,
        UU_CUSTOM_LINE;

        /**
         * Maps a constant name to its value like valueOf, but returns null instead of throwing for
         * an unknown name or for null.
         */
        public static MapKeyType getTypeFromString(String s) {
            if ("EE_TERRAIN".equals(s)) {
                return EE_TERRAIN;
            } else if ("LL_FEATURE".equals(s)) {
                return LL_FEATURE;
            } else if ("PP_SYMBOL".equals(s)) {
                return PP_SYMBOL;
            } else if ("SS_STYLED_LINE".equals(s)) {
                return SS_STYLED_LINE;
            } else if ("UU_CUSTOM_LINE".equals(s)) {
                return UU_CUSTOM_LINE;
            } else {
                return null;
            }
        }
    }

    /**
     * Small panel that draws one line preview by handing its line to the map panel's line drawing.
     */
    class LinePanel extends JPanel {

        private static final long serialVersionUID = -8546083999423957615L;
        Line line;

        public LinePanel(Line l) {
            this.line = l;
        }

        @Override
        public void paint(Graphics g) {
            mapPanel.drawLine(getGraphics(), line, .2f, .2f);
        }
    }
}
