/*
 * Draws and edits a hex-grid map in a Swing panel, laid out either as true columns (odd columns
 * shifted down half a hex) or true rows (odd rows shifted right half a hex). The constructor
 * registers the panel as listener on the tool bar's controls, sizes the panel, optionally loads an
 * underlay image and builds the frame's menu bar, whose items mostly route back into
 * actionPerformed. Pixel positions of hexes come from getHexPointX and getHexPointY, which
 * painting, numbering and hit-testing all use, so the orientation menu choice must stay in step
 * with the static Hex.MAP_MODE set when it changes. Stored geometry uses 300 units per hex, scaled
 * by hex size / 300 when drawn, and normalizePoint converts clicks into those units. paint layers
 * the map from background up to the map key, rebuilding the key image and the panel size on every
 * pass.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.LineSetting;
import com.obvibex.mapgen.model.Note;
import com.obvibex.mapgen.model.TextSetting;
import com.obvibex.mapgen.model.TextureSetting;
import com.obvibex.mapgen.terrain.Hex;
import com.obvibex.util.GenericFileFilter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;

/**
 * Acts as listener for its own menu items, for the tool bar's action and change events, and for
 * menu events; the map's content lives in data, which painting and the action handlers read and
 * change, while this class keeps the menu items that select layout and options.
 */
public class HexMapPanel extends MapPanel implements ActionListener, ChangeListener, MenuListener {

    /**
     * Compile-time switch; when true, paint prints how many milliseconds each pass took.
     */
    public static final boolean DEBUG_PAINT_TIME = false;
    JPopupMenu popup = null;
    /**
     * Read by paint to cover the areas outside an icosahedral net.
     */
    JCheckBoxMenuItem icosahedralMI;
    JCheckBoxMenuItem selectMI = null;
    /**
     * Layout code branches on this pair; their button group keeps only one selected, and true
     * columns starts selected.
     */
    JRadioButtonMenuItem verticalStackHexesMI;
    JRadioButtonMenuItem horizontalRowHexesMI;
    /**
     * Static and not assigned in the shown code; getShowHexTerrainIcons reports true while it is
     * null.
     */
    static JCheckBoxMenuItem showHexTerrainIconsMI;
    JMenuItem addRandomFeaturesMI,  terrainWizardMI,  terrainWizardRandomMI,  undoTerrainWizardMI;
    JMenuItem undoMI,  redoMI,  cutMI,  copyMI;
    JMenu orientationMI;
    /**
     * Rebuilt on every paint whenever a key position other than off is chosen;
     * recalculateAndSetSizes adds its height or width to the panel size.
     */
    BufferedImage mapKeyImage = null;

    /**
     * Listeners are attached before createMenu, and createMenu runs last, so the menu fields are
     * still null during the first recalculateAndSetSizes call.
     */
    public HexMapPanel(MapData data, JFrame f, HexBar hexbar, Ographer gen, ShowHidePanel showhidepanel, String importfn) {
        TYPE = "HEX";
        this.data = data;
        System.out.println("Creating HexMapPanel");
        setFocusable(true);
        addKeyListener(this);
        showHidePanel = showhidepanel;
        setLayout(null);
        setBackground(Color.WHITE);

        System.out.println("hexmappanel:" + this.data.getHexHeight());
        // The panel's hex size starts equal to the map data's; zooming later keeps the two equal
        // by setting both together.
        setHexHeight(this.data.getHexHeight());
        setHexWidth(this.data.getHexWidth());

        parentFrame = f;
        hexBar = hexbar;
        System.out.println("HexMapPanel: past initial setup");
        //set bar to reflect appropriate icons
        hexBar.useSimpleIcons(false);

        // Walks parent links to the outermost container so the whole window repaints with the tool
        // bar's new icons.
        Component c;
        //find the highest level component
        for (c = this; c.getParent() != null; c = c.getParent()) {
        }
        //repaint the top-level component
        c.repaint();
        System.out.println("HexMapPanel: past terrain scaling");

        ographer = gen;

        //These allow the MapPanel to determine appropriate responses to actionEvents.
        hexBar.selectLineButton.addActionListener(this);
        hexBar.getUndoLinePtButton().addActionListener(this);
        hexBar.getNewLineButton().addActionListener(this);
        for (int i = 0; i < hexBar.getLineButtons().length; i++) {
            hexBar.getLineButtons()[i].addActionListener(this);
        }

        for (int i = 0; i < hexBar.getTextButtons().length; i++) {
            hexBar.getTextButtons()[i].addActionListener(this);
        }

        hexBar.getArbLineWidthSpinner().addChangeListener(this);
        hexBar.getArbLineColorChooser().addChangeListener(this);
        hexBar.getArbLineStrokeList().addActionListener(this);
        hexBar.getLInfrastructureFeatureCB().addChangeListener(this);
        hexBar.getLPoliticalFeatureCB().addChangeListener(this);
        hexBar.getLNaturalFeatureCB().addChangeListener(this);
        hexBar.getSelectLineButton().addChangeListener(this);
        hexBar.getGMOnlyCheckBox().addChangeListener(this);
        hexBar.getStyledLineHashInvertButton().addActionListener(this);
        hexBar.getDeleteTextButton().addActionListener(this);
        hexBar.deleteLineButton.addActionListener(this);

        hexBar.getToFrontButton().addActionListener(this);
        hexBar.getToBackButton().addActionListener(this);

        hexBar.getEditShapePanel().deleteSelectedButton.addActionListener(this);
        hexBar.getEditShapePanel().moveShapeToFrontButton.addActionListener(this);
        hexBar.getEditShapePanel().moveShapeToBackButton.addActionListener(this);
        hexBar.getSelectMapItemButton().addChangeListener(this);

        //Build the mapkey for later use
        mapKeyFrame = new MapKeyFrame(this, null);

        // Runs before the underlay import below, so the scaled underlay copy is only produced by a
        // later call.
        recalculateAndSetSizes();

        // An empty name or the placeholder text None Set means no underlay is requested.
        if (importfn != null && !importfn.equals("") && !importfn.equals("None Set")) {
            try {
                ImageInputStream iis = new MemoryCacheImageInputStream(new FileInputStream(importfn));
                // Each reader registered for the png suffix is given the same stream and reads
                // image 0, so when several exist the last successful read is kept; an exception
                // from any of them ends the loop through the catch.
                Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("png");
                while (irs.hasNext()) {
                    ImageReader ir = irs.next();
                    ir.setInput(iis);
                    //Get the image to read
                    backgroundImageOrig = ir.read(0);
                }
            } catch (Exception e) {
                // A failed read leaves backgroundImageOrig as it was; the panel is still built.
                e.printStackTrace();
                System.out.println("NO read:" + f);
            }
        }
        System.out.println("HexMapPanel: past import");


        // Mouse and motion events go to the panel itself, through handlers it inherits.
        setVisible(true);
        addMouseListener(this);
        addMouseMotionListener(this);
        hexBar.updateStyledTextButtons();
        System.out.println("creating Menu");
        // Until this runs the orientation and icosahedral items are null; recalculateAndSetSizes
        // checks for that, while paint and getHexPointX expect them to exist.
        createMenu(f);

    }

    /**
     * Derives the panel size from the hex counts and orientation, plus room for the map key. In
     * true columns each column adds three quarters of a hex width because neighbours interlock,
     * and odd columns sit half a hex lower: 10 columns of width 40 give 10*40*3/4 + 40/4 = 310
     * pixels, and 8 rows of height 36 give 8*36 + 18 = 306.
     */
    @Override
    public void recalculateAndSetSizes() {
        //hexagonal stuff, with a twist.  Can do it with true vertical columns, or true horizontal rows
        System.out.println("recalc:" + getHexWidth());
        int panelwidth = (int) (data.getNumHexesWide() * getHexWidth() * 3.0 / 4 + getHexWidth() / 4.0);
        int panelheight = data.getNumHexesHigh() * getHexHeight() + data.getHexHeight() / 2;

        // True rows swap the roles: 10 hexes of width 40 give 10*40 + 20 = 420 wide, and 8 rows of
        // height 36 give 8*36*3/4 + 9 = 225 high. The null check keeps the column sizes while the
        // menu is not built yet.
        if (horizontalRowHexesMI != null && horizontalRowHexesMI.isSelected()) {
            panelwidth = data.getNumHexesWide() * getHexWidth() + getHexWidth() / 2;
            panelheight = (int) (data.getNumHexesHigh() * getHexHeight() * 3.0 / 4 + getHexHeight() / 4.0);
        }

        // Rescales the underlay from the original each time, by the percentages in the settings
        // bar's spinners: an 800-pixel-wide image at 50 percent becomes 400 wide. The cast expects
        // the spinners to hold Double values.
        if (backgroundImageOrig != null) {
            int neww = (int) (backgroundImageOrig.getWidth(this) * (Double) settingsBar.underlayWidthSpinner.getValue() / 100.0);
            int newh = (int) (backgroundImageOrig.getHeight(this) * (Double) settingsBar.underlayHeightSpinner.getValue() / 100.0);
            backgroundImage = backgroundImageOrig.getScaledInstance(neww, newh, Image.SCALE_FAST);
        }

        // A key below the map adds its height; any other position whose text contains Right adds
        // its width; remaining positions add nothing.
        if (mapKeyImage != null) {
            if (mapKeyFrame.keyPosition.equals("Below Map")) {
                panelheight += mapKeyImage.getHeight();
            } else {
                if (mapKeyFrame.keyPosition.contains("Right")) {
                    panelwidth += mapKeyImage.getWidth();
                }
            }
        }

        // The preferred size comes first: a layout pass that runs in between (the export resizes
        // the map off the event thread) then keeps the new size instead of the old one.
        setPreferredSize(new Dimension(panelwidth, panelheight));
        setSize(panelwidth, panelheight);
    }

    /**
     * Creates the menu bar and attaches it to the given frame.
     */
    protected void createMenu(JFrame f) {
        // Most items share this panel as listener and are told apart in actionPerformed by source;
        // the Configure items use their own listeners that open settings windows.
        JMenuBar menubar = new JMenuBar();
        JMenu filemenu = new JMenu("File");
        saveMI = new JMenuItem("Save");
        saveMI.addActionListener(this);
        filemenu.add(saveMI);
        saveAsMI = new JMenuItem("Save As...");
        saveAsMI.addActionListener(this);
        filemenu.add(saveAsMI);
        filemenu.addSeparator();
        exportPngAsIsMI = new JMenuItem("Export Current Size as PNG Image");
        exportPngAsIsMI.addActionListener(this);
        filemenu.add(exportPngAsIsMI);
        exportPngMI = new JMenuItem("Resize and Export as PNG Image");
        exportPngMI.addActionListener(this);
        filemenu.add(exportPngMI);
        exportAreaPngMI = new JMenuItem("Select Area, Resize and Export as PNG Image");
        exportAreaPngMI.addActionListener(this);
        filemenu.add(exportAreaPngMI);
        exportJpgMI = new JMenuItem("Export as JPG Image");
        exportJpgMI.addActionListener(this);
        exportHtmlMI = new JMenuItem("Export Notes as basic HTML");
        exportHtmlMI.addActionListener(this);
        // The HTML notes export is reachable from the menu only when the standalone flag is set.
        if (Hexographer.STANDALONE) {
            filemenu.add(exportHtmlMI);
        }

        filemenu.addSeparator();
        uploadMI = new JMenuItem("Upload");
        uploadMI.addActionListener(this);
        filemenu.add(uploadMI);
        quickUploadMI = new JMenuItem("Quick Upload");
        quickUploadMI.addActionListener(this);
        filemenu.add(quickUploadMI);

        menubar.add(filemenu);

        filemenu.addSeparator();
        printMI = new JMenuItem("Print");
        printMI.addActionListener(this);
        filemenu.add(printMI);
        printAreaMI = new JMenuItem("Select and Print Area");
        printAreaMI.addActionListener(this);
        filemenu.add(printAreaMI);

        JMenu editmenu = new JMenu("Edit");
        undoMI = new JMenuItem("Undo");
        undoMI.addActionListener(this);
        editmenu.add(undoMI);
        redoMI = new JMenuItem("Redo");
        redoMI.addActionListener(this);
        editmenu.add(redoMI);
        menubar.add(editmenu);
        editmenu.addSeparator();
        selectMI = new JCheckBoxMenuItem("Select");
        selectMI.addActionListener(this);
        editmenu.add(selectMI);

        JMenu optionsmenu = new JMenu("Options");

        JMenu gmonlymenu = new JMenu("Toggle GM Only");
        setAllGMOnlyMI = new JMenuItem("On for All (Hexes, Shapes, Items, etc.)");
        setAllGMOnlyMI.addActionListener(this);
        gmonlymenu.add(setAllGMOnlyMI);

        unsetAllGMOnlyMI = new JMenuItem("Off for All (Hexes, Shapes, Items, etc.)");
        unsetAllGMOnlyMI.addActionListener(this);
        gmonlymenu.add(unsetAllGMOnlyMI);
        optionsmenu.add(gmonlymenu);

        // Button groups make each placement menu exclusive; One-to-One starts selected in both the
        // terrain and the feature menu.
        ButtonGroup terraingroup = new ButtonGroup();
        JMenu terrainplacementmenu = new JMenu("Terrain Placement");
        terrainOneToOneMI = new JCheckBoxMenuItem("One-to-One");
        terraingroup.add(terrainOneToOneMI);
        terrainOneToOneMI.setSelected(true);
        terrainplacementmenu.add(terrainOneToOneMI);
        terrainFreeformMI = new JCheckBoxMenuItem("Freeform");
        terraingroup.add(terrainFreeformMI);
        terrainplacementmenu.add(terrainFreeformMI);
        terrainFreeIconOnlyMI = new JCheckBoxMenuItem("Freeform, Icon only");
        terraingroup.add(terrainFreeIconOnlyMI);
        terrainplacementmenu.add(terrainFreeIconOnlyMI);
        optionsmenu.add(terrainplacementmenu);

        ButtonGroup featuregroup = new ButtonGroup();
        JMenu featureplacementmenu = new JMenu("Feature Placement");
        featureOneToOneMI = new JCheckBoxMenuItem("One-to-One");
        featuregroup.add(featureOneToOneMI);
        featureOneToOneMI.setSelected(true);
        featureplacementmenu.add(featureOneToOneMI);
        featureSnapMI = new JCheckBoxMenuItem("Snap to Even Spots");

        featuregroup.add(featureSnapMI);
        featureplacementmenu.add(featureSnapMI);

        featureFreeformMI = new JCheckBoxMenuItem("Freeform");
        featuregroup.add(featureFreeformMI);
        featureplacementmenu.add(featureFreeformMI);
        optionsmenu.add(featureplacementmenu);

        largeDrawTerrainMI = new JCheckBoxMenuItem("Draw Large Area Terrain");
        largeDrawTerrainMI.addActionListener(this);
        optionsmenu.add(largeDrawTerrainMI);

        icosahedralMI = new JCheckBoxMenuItem("Use Icosahedral Template");
        icosahedralMI.addActionListener(this);
        optionsmenu.add(icosahedralMI);

        linesIndependentOfHexSizeMI = new JCheckBoxMenuItem("Make New Line Widths Independent of Hex Size");
        linesIndependentOfHexSizeMI.addActionListener(this);
        linesIndependentOfHexSizeMI.setSelected(true);
        optionsmenu.add(linesIndependentOfHexSizeMI);

        // The two orientation items share this group, so once true columns is selected by default
        // exactly one stays selected; that default matches the first branch of getHexPointX and
        // getHexPointY.
        ButtonGroup group = new ButtonGroup();
        orientationMI = new JMenu("Hex Orientation");
        optionsmenu.add(orientationMI);

        verticalStackHexesMI = new JRadioButtonMenuItem("True columns");
        verticalStackHexesMI.addActionListener(this);
        verticalStackHexesMI.setSelected(true);
        group.add(verticalStackHexesMI);
        orientationMI.add(verticalStackHexesMI);

        horizontalRowHexesMI = new JRadioButtonMenuItem("True rows");
        horizontalRowHexesMI.addActionListener(this);
        group.add(horizontalRowHexesMI);
        orientationMI.add(horizontalRowHexesMI);

        menubar.add(optionsmenu);

        JMenu toolsmenu = new JMenu("Tools");
        resizeNumHexesMI = new JMenuItem("Expand/Shrink Number of Hexes...");
        resizeNumHexesMI.addActionListener(this);
        toolsmenu.add(resizeNumHexesMI);

        mapKeySetupMI = new JMenuItem("Configure Map Key...");
        mapKeySetupMI.addActionListener(this);
        toolsmenu.add(mapKeySetupMI);

        makeChildMapMI = new JMenuItem("Make Child Map");
        makeChildMapMI.addActionListener(this);
        toolsmenu.add(makeChildMapMI);

        toolsmenu.addSeparator();
        terrainWizardMI = new JMenuItem("Run Terrain Wizard");
        terrainWizardMI.addActionListener(this);
        toolsmenu.add(terrainWizardMI);
        terrainWizardRandomMI = new JMenuItem("Run Terrain Wizard w/Randomness");
        terrainWizardRandomMI.addActionListener(this);
        toolsmenu.add(terrainWizardRandomMI);
        undoTerrainWizardMI = new JMenuItem("Undo/Redo Last Terrain Wizard");
        undoTerrainWizardMI.setEnabled(false);
        undoTerrainWizardMI.addActionListener(this);
        toolsmenu.add(undoTerrainWizardMI);
        
        addRandomFeaturesMI = new JMenuItem("Add Random Features...");
        addRandomFeaturesMI.addActionListener(this);
        toolsmenu.add(addRandomFeaturesMI);

        menubar.add(toolsmenu);

        JMenu configuremenu = new JMenu("Configure");
        configuremenu.addActionListener(this);

        configLinesMI = new JMenuItem("Line Styles");
        // Each Configure item builds a fresh settings UI bound to this panel and shows it in its
        // own frame through popupFrame.
        configLinesMI.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                LineSettingsUI ls = new LineSettingsUI();
                ls.setMapPanel(HexMapPanel.this);
                popupFrame("Configure Line Styles", ls.getPanel());
            }
        });
        configuremenu.add(configLinesMI);
        configTextsMI = new JMenuItem("Text Styles");
        configTextsMI.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                TextSettingsUI ts = new TextSettingsUI();
                ts.setMapPanel(HexMapPanel.this);
                popupFrame("Configure Text Styles", ts.getPanel());
            }
        });
        configuremenu.add(configTextsMI);
        configTexturesMI = new JMenuItem("Textures");
        configTexturesMI.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                TextureSettingsUI ts = new TextureSettingsUI(TextureSetting.TEXTURES);
                ts.setMapPanel(HexMapPanel.this);
                popupFrame("Configure Textures", ts.getPanel());
            }
        });
        configuremenu.add(configTexturesMI);
        configMapItemsMI = new JMenuItem("Map Items");
        configMapItemsMI.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                MapItemSettingsUI mis = new MapItemSettingsUI();
                mis.setMapPanel(HexMapPanel.this);
                popupFrame("Configure Map Items", mis.getPanel());
            }
        });
        configuremenu.add(configMapItemsMI);
        configNumbersMI = new JMenuItem("Numbering");
        configNumbersMI.addActionListener(this);
        configuremenu.add(configNumbersMI);
        configGridMI = new JMenuItem("Grid");
        configGridMI.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                HexBorderSettingsUI hsu = new HexBorderSettingsUI();
                hsu.setMapPanel(HexMapPanel.this);
                // The grid settings use a shorter window than the 800 by 400 default.
                popupFrame("Configure Grid", hsu.getPanel(), 800, 250);
            }
        });
        configuremenu.add(configGridMI);
        menubar.add(configuremenu);

        JMenu helpmenu = new JMenu("Help");
        aboutMI = new JMenuItem("About");
        aboutMI.addActionListener(this);
        helpmenu.add(aboutMI);

        versionMI = new JMenuItem("Display Java Version");
        versionMI.addActionListener(this);
        helpmenu.add(versionMI);

        bugReportMI = new JMenuItem("Report a Bug");
        bugReportMI.addActionListener(this);
        helpmenu.add(bugReportMI);

        menubar.add(helpmenu);
        // Replaces any menu bar the frame already had.
        f.setJMenuBar(menubar);
    }

    /**
     * Opens a window of the default size 800 by 400.
     */
    public void popupFrame(String title, Component comp) {
        popupFrame(title, comp, 800, 400);
    }

    /**
     * Creates a new frame on each call; the minimum size keeps the user from shrinking it below
     * the requested size, and centring over the parent frame happens after setVisible, when the
     * frame already has its size.
     */
    public void popupFrame(String title, Component comp, int w, int h) {
        JFrame jf = new JFrame(title);
        jf.add(comp);
        jf.setMinimumSize(new Dimension(w, h));
        jf.setSize(w, h);
        jf.setVisible(true);

        Util.centerComponentOverContainer(jf, parentFrame);
    }

    public void generateHexes() {
    }

    private boolean terrainNameMatch(String tname) {
        if (ographer.product == Ographer.Product_List.HEXOGRAPHER) {
            //advanced terrain mode
            for (int i = 0; i < ((Hexographer) ographer).advancedTerrainLabels.length; i++) {
                if (((Hexographer) ographer).advancedTerrainLabels[i].getText().equals(tname)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the left edge, in pixels, of the box holding hex (x, y). In true columns each column
     * starts three quarters of a hex width after the last: with width 40, x = 3 gives 90. In true
     * rows columns are a full width apart and odd rows shift right half a hex: x = 3, y = 1 gives
     * 120 + 20 = 140.
     */
    @Override
    public int getHexPointX(int x, int y) {
        int pixelx = 0;
        if (verticalStackHexesMI.isSelected()) {
            pixelx = (int) (x * (getHexWidth() / 4.0 * 3));
        } else {
            pixelx = x * getHexWidth();
            if (y % 2 == 1) {
                //odd rows are shifted by half a hex
                pixelx += getHexWidth() / 2;
            }
        }
        return pixelx;
    }

    /**
     * Returns the top edge of the box. In true columns rows are a full hex height apart and odd
     * columns drop half a hex: with height 36, x = 1, y = 2 gives 72 + 18 = 90. In true rows each
     * row starts three quarters of a height below the last: y = 2 gives 2*36*3/4 = 54.
     */
    @Override
    public int getHexPointY(int x, int y) {
        int pixely = 0;
        if (verticalStackHexesMI.isSelected()) {
            pixely = (x % 2) == 1 ? (y * getHexHeight() + data.getHexHeight() / 2) : y * getHexHeight();
        } else {
            pixely = (int) (y * getHexHeight() * 3 / 4.0);
        }
        return pixely;
    }

    /**
     * Paints in a fixed order: background, underlay, contours, lines, symbols, borders, notes,
     * centre dots, numbers, map items, texts and their handles, then the icosahedral cover, editor
     * decorations, export-area rectangle, map key and a white mask past the preferred size. Later
     * layers cover earlier ones, so reordering the calls changes what stays visible.
     */
    @Override
    public void paint(Graphics g) {
        long startpaint = System.currentTimeMillis();
        // Opaque SRC_OVER composite, kept so it can be set again after the elevation layers.
        Composite acomposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
        ((Graphics2D) g).setComposite(acomposite);

        ((Graphics2D) g).setRenderingHint(
                RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        ((Graphics2D) g).setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // One hex-sized box, moved in place to each hex by the border and number painters for
        // their clip tests.
        Rectangle hexbounds = new Rectangle(0, 0, getHexWidth(), getHexHeight());

        // When painting for an image export the grey backdrop is left out; otherwise only the clip
        // area is filled, or the whole panel when there is no clip.
        if (!data.isPaintingImage()) {
            g.setColor(Color.LIGHT_GRAY);
            if (g.getClipBounds() == null) {
                g.fillRect(0, 0, getWidth(), getHeight());
            } else {
                g.fillRect(g.getClipBounds().x, g.getClipBounds().y, g.getClipBounds().width, g.getClipBounds().height);
            }
        }

        paintUnderlay(g);

        // Scale factors from the stored 300-units-per-hex coordinates to pixels: a hex width of 60
        // gives 0.2.
        double adjustedwidth = getHexWidth() / 300.0;
        double adjustedheight = getHexHeight() / 300.0;

        paintContours(g, adjustedwidth, adjustedheight, 225);
        paintContours(g, adjustedwidth, adjustedheight, 275);

        paintLines(g, adjustedwidth, adjustedheight);
        paintSymbols(g);

        // When elevation is shown, the opaque composite made at the start is set again before
        // borders and later layers.
        if (showHidePanel.isShowElevation()) {
            //restore composite for rest of painting
            ((Graphics2D) g).setComposite(acomposite);
        }

        ((Graphics2D) g).setStroke(new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

        // Borders follow this show/hide panel's setting; numbering instead reads the settings
        // bar's show/hide panel inside paintNumbers.
        if (showHidePanel.isShowHexBorders()) {
            paintBorders(g, hexbounds);
        }

        paintNotes(g);
        paintCenterDots(g, hexbounds);
        paintNumbers(g, hexbounds);

        paintMapItems((Graphics2D) g, adjustedwidth, adjustedheight);

        paintTexts(g, adjustedwidth, adjustedheight);

        paintTextSelectionHandles(g, adjustedwidth, adjustedheight);
        if (showHidePanel.isShowHexBorders()) {

        }

        // Covers the grid outside an icosahedral net with two polygons, one above a zigzag top
        // edge and one below a zigzag bottom edge, each zigzag having five points. The tile size
        // is the multiplier: the smaller of the hex counts divided by 22 and 10 in true columns,
        // or 11 and 6 in true rows, each lowered by one when it divides the count exactly.
        if (icosahedralMI.isSelected()) {
            //fill the areas outside the icosahedral template
            if (verticalStackHexesMI.isSelected()) {
                // For 44 columns, 44/22 = 2 and 44 % 2 == 0, so numwide becomes 1; for 45 columns
                // it stays 2. The numwide > 0 test keeps the modulo away from zero on maps
                // narrower than 22 columns.
                int numwide = data.getNumHexesWide() / 22;
                if (numwide > 0 && data.getNumHexesWide() % numwide == 0) {
                    numwide--;
                }
                int numhigh = data.getNumHexesHigh() / 10;
                if (numhigh > 0 && data.getNumHexesHigh() % numhigh == 0) {
                    numhigh--;
                }

                // The smaller factor keeps the net inside both dimensions. With multiplier 1, hex
                // width 40 and height 36, the first top point is at x = 20 + 2*40*3/4 = 80, y =
                // 18, and the notches between points reach y = 3*36 + 18 = 126.
                int multiplier = Math.min(numwide, numhigh);
                //top right and left side angled edges:
                int topxs[] = new int[]{
                    0,
                    0,
                    data.getHexWidth() / 2,
                    data.getHexWidth() / 2 + multiplier*2*data.getHexWidth()*3/4,
                    data.getHexWidth() / 2 + multiplier*4*data.getHexWidth()*3/4,
                    data.getHexWidth() / 2 + multiplier*6*data.getHexWidth()*3/4,
                    data.getHexWidth() / 2 + multiplier*8*data.getHexWidth()*3/4,
                    data.getHexWidth() / 2 + multiplier*10*data.getHexWidth()*3/4,
                    data.getHexWidth() / 2 + multiplier*12*data.getHexWidth()*3/4,
                    data.getHexWidth() / 2 + multiplier*14*data.getHexWidth()*3/4,
                    data.getHexWidth() / 2 + multiplier*16*data.getHexWidth()*3/4,
                    data.getHexWidth() / 2 + multiplier*18*data.getHexWidth()*3/4,
                    data.getHexWidth() / 2 + multiplier*20*data.getHexWidth()*3/4,
                    data.getHexWidth() / 2 + multiplier*22*data.getHexWidth()*3/4,
                    this.getWidth(),
                    this.getWidth()
                };
                int topys[] = new int[]{
                    0,
                    multiplier*3*data.getHexHeight()+data.getHexHeight() / 2,
                    multiplier*3*data.getHexHeight()+data.getHexHeight() / 2,
                    data.getHexHeight() / 2,
                    multiplier*3*data.getHexHeight()+data.getHexHeight() / 2,
                    data.getHexHeight() / 2,
                    multiplier*3*data.getHexHeight()+data.getHexHeight() / 2,
                    data.getHexHeight() / 2,
                    multiplier*3*data.getHexHeight()+data.getHexHeight() / 2,
                    data.getHexHeight() / 2,
                    multiplier*3*data.getHexHeight()+data.getHexHeight() / 2,
                    data.getHexHeight() / 2,
                    multiplier*3*data.getHexHeight()+data.getHexHeight() / 2,
                    multiplier*6*data.getHexHeight()+data.getHexHeight() / 2,
                    multiplier*6*data.getHexHeight()+data.getHexHeight() / 2,
                    0
                };
                // The top polygon runs from the top-left corner down the left edge, along the
                // zigzag, down to the net's right end, out to the right edge and back up to the
                // top, so everything above the net is filled.
                g.setColor(Color.GRAY);
                g.fillPolygon(topxs, topys, topys.length);

                //bottom right and left side angled edges:
                int bottomxs[] = new int[]{
                    data.getHexWidth() / 2 + multiplier*22*data.getHexWidth()*3/4,
                    this.getWidth(),
                    this.getWidth(),
                    0,
                    0,
                    data.getHexWidth() / 2,
                    data.getHexWidth() / 2 + multiplier*2*data.getHexWidth()*3/4,
                    data.getHexWidth() / 2 + multiplier*4*data.getHexWidth()*3/4,
                    data.getHexWidth() / 2 + multiplier*6*data.getHexWidth()*3/4,
                    data.getHexWidth() / 2 + multiplier*8*data.getHexWidth()*3/4,
                    data.getHexWidth() / 2 + multiplier*10*data.getHexWidth()*3/4,
                    data.getHexWidth() / 2 + multiplier*12*data.getHexWidth()*3/4,
                    data.getHexWidth() / 2 + multiplier*14*data.getHexWidth()*3/4,
                    data.getHexWidth() / 2 + multiplier*16*data.getHexWidth()*3/4,
                    data.getHexWidth() / 2 + multiplier*18*data.getHexWidth()*3/4,
                    data.getHexWidth() / 2 + multiplier*20*data.getHexWidth()*3/4,
                    data.getHexWidth() / 2 + multiplier*22*data.getHexWidth()*3/4
                };
                int bottomys[] = new int[]{
                    multiplier*6*data.getHexHeight()+data.getHexHeight() / 2,
                    multiplier*6*data.getHexHeight()+data.getHexHeight() / 2,
                    this.getHeight(),
                    this.getHeight(),
                    multiplier*3*data.getHexHeight()+data.getHexHeight() / 2,
                    multiplier*3*data.getHexHeight()+data.getHexHeight() / 2,
                    multiplier*6*data.getHexHeight()+data.getHexHeight() / 2,
                    multiplier*9*data.getHexHeight()+data.getHexHeight() / 2,
                    multiplier*6*data.getHexHeight()+data.getHexHeight() / 2,
                    multiplier*9*data.getHexHeight()+data.getHexHeight() / 2,
                    multiplier*6*data.getHexHeight()+data.getHexHeight() / 2,
                    multiplier*9*data.getHexHeight()+data.getHexHeight() / 2,
                    multiplier*6*data.getHexHeight()+data.getHexHeight() / 2,
                    multiplier*9*data.getHexHeight()+data.getHexHeight() / 2,
                    multiplier*6*data.getHexHeight()+data.getHexHeight() / 2,
                    multiplier*9*data.getHexHeight()+data.getHexHeight() / 2,
                    multiplier*6*data.getHexHeight()+data.getHexHeight() / 2
                };
                // The bottom polygon starts at the net's right end, runs out and down the right
                // edge, across the bottom, up the left edge, then along the lower zigzag, whose
                // five points reach nine multipliers of hex height plus half a hex down.
                g.setColor(Color.GRAY);
                g.fillPolygon(bottomxs, bottomys, bottomys.length);
            } else {
                // True rows use row geometry: hexes a full width apart and rows three quarters of
                // a height apart, so the net spans 11 hex widths per multiplier and the vertical
                // steps use 3/4 of the height.
                int numwide = data.getNumHexesWide() / 11;
                if (numwide > 0 && data.getNumHexesWide() % numwide == 0) {
                    numwide--;
                }
                int numhigh = data.getNumHexesHigh() / 6;
                if (numhigh > 0 && data.getNumHexesHigh() % numhigh == 0) {
                    numhigh--;
                }

                int multiplier = Math.min(numwide, numhigh);
                //top right and left edges:
                int topxs[] = new int[]{
                    0,
                    0,
                    data.getHexWidth() / 2,
                    data.getHexWidth() / 2 + multiplier*1*data.getHexWidth(),
                    data.getHexWidth() / 2 + multiplier*2*data.getHexWidth(),
                    data.getHexWidth() / 2 + multiplier*3*data.getHexWidth(),
                    data.getHexWidth() / 2 + multiplier*4*data.getHexWidth(),
                    data.getHexWidth() / 2 + multiplier*5*data.getHexWidth(),
                    data.getHexWidth() / 2 + multiplier*6*data.getHexWidth(),
                    data.getHexWidth() / 2 + multiplier*7*data.getHexWidth(),
                    data.getHexWidth() / 2 + multiplier*8*data.getHexWidth(),
                    data.getHexWidth() / 2 + multiplier*9*data.getHexWidth(),
                    data.getHexWidth() / 2 + multiplier*10*data.getHexWidth(),
                    data.getHexWidth() / 2 + multiplier*11*data.getHexWidth(),
                    this.getWidth(),
                    this.getWidth()
                };
                int topys[] = new int[]{
                    0,
                    multiplier*2*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    multiplier*2*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    data.getHexHeight() / 2,
                    multiplier*2*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    data.getHexHeight() / 2,
                    multiplier*2*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    data.getHexHeight() / 2,
                    multiplier*2*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    data.getHexHeight() / 2,
                    multiplier*2*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    data.getHexHeight() / 2,
                    multiplier*2*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    multiplier*4*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    multiplier*4*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    0
                };

                // True rows fill the outside cyan, where true columns use grey.
                g.setColor(Color.CYAN);
                g.fillPolygon(topxs, topys, topys.length);

                //bottom right and left edges:
                int bottomxs[] = new int[]{
                    data.getHexWidth() / 2 + multiplier*11*data.getHexWidth(),
                    this.getWidth(),
                    this.getWidth(),
                    0,
                    0,
                    data.getHexWidth() / 2,
                    data.getHexWidth() / 2 + multiplier*1*data.getHexWidth(),
                    data.getHexWidth() / 2 + multiplier*2*data.getHexWidth(),
                    data.getHexWidth() / 2 + multiplier*3*data.getHexWidth(),
                    data.getHexWidth() / 2 + multiplier*4*data.getHexWidth(),
                    data.getHexWidth() / 2 + multiplier*5*data.getHexWidth(),
                    data.getHexWidth() / 2 + multiplier*6*data.getHexWidth(),
                    data.getHexWidth() / 2 + multiplier*7*data.getHexWidth(),
                    data.getHexWidth() / 2 + multiplier*8*data.getHexWidth(),
                    data.getHexWidth() / 2 + multiplier*9*data.getHexWidth(),
                    data.getHexWidth() / 2 + multiplier*10*data.getHexWidth(),
                    data.getHexWidth() / 2 + multiplier*11*data.getHexWidth()
                };
                int bottomys[] = new int[]{
                    multiplier*4*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    multiplier*4*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    this.getHeight(),
                    this.getHeight(),
                    multiplier*2*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    multiplier*2*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    multiplier*4*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    multiplier*6*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    multiplier*4*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    multiplier*6*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    multiplier*4*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    multiplier*6*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    multiplier*4*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    multiplier*6*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    multiplier*4*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    multiplier*6*data.getHexHeight()*3/4+data.getHexHeight() / 2,
                    multiplier*4*data.getHexHeight()*3/4+data.getHexHeight() / 2
                };
                g.setColor(Color.CYAN);
                g.fillPolygon(bottomxs, bottomys, bottomys.length);
            }
        }

        // Editor decorations are drawn over the finished map so the handles of the line or contour
        // being edited stay visible.
        if (data.getLineEditor() != null) {
            data.getLineEditor().decorateCurrentLine(g);
        }

        if (data.getContourEditor() != null) {
            data.getContourEditor().decorateCurrentContour(g);
        }

        // Normalises the drag so it can go in any direction: start (50, 80) and end (10, 20) give
        // a rectangle at (10, 20), 40 wide and 60 high.
        if (data.isSelectingAreaForSave() && data.getSaveAreaStartPt() != null && data.getSaveAreaEndPt() != null) {
            int w = Math.abs(data.getSaveAreaEndPt().x - data.getSaveAreaStartPt().x);
            int h = Math.abs(data.getSaveAreaEndPt().y - data.getSaveAreaStartPt().y);
            int x2 = Math.min(data.getSaveAreaStartPt().x, data.getSaveAreaEndPt().x);
            int y2 = Math.min(data.getSaveAreaStartPt().y, data.getSaveAreaEndPt().y);
            g.setColor(Color.RED);
            g.drawRect(x2, y2, w, h);
        }

        // The key image is rebuilt and the panel resized on every paint, so key changes show on
        // the next repaint. The image is placed against the panel's current size: along the bottom
        // for Below Map, otherwise against the right edge.
        if (mapKeyFrame != null && !mapKeyFrame.keyPosition.equals("Off/No Map Key")) {
            if (mapKeyFrame.keyPosition.equals("Below Map")) {
                createMapKeySouth();
            } else {
                createMapKeyEast();
            }
            recalculateAndSetSizes();

            if (mapKeyImage != null) {
                if (mapKeyFrame.keyPosition.equals("Below Map")) {
                    g.drawImage(mapKeyImage, 0, this.getSize().height - mapKeyImage.getHeight(), null);
                } else {
                    g.drawImage(mapKeyImage, this.getSize().width-mapKeyImage.getWidth(), 0, null);
                }
            }
        }

        // An L-shaped polygon covering whatever lies right of or below the preferred size but
        // inside the actual size, as when a viewport stretches the panel: preferred 310 by 306
        // inside 500 by 400 whitens everything past x = 310 or y = 306.
        int[] maskxs = new int[]{0, this.getPreferredSize().width, this.getPreferredSize().width, this.getWidth(), this.getWidth(), 0};
        int[] maskys = new int[]{this.getPreferredSize().height, this.getPreferredSize().height, 0, 0, this.getHeight(), this.getHeight()};
        g.setColor(Color.WHITE);
        g.fillPolygon(maskxs, maskys, maskxs.length);

        if (DEBUG_PAINT_TIME) System.out.println("        paint time:"+(System.currentTimeMillis() - startpaint));

    }

    /**
     * Square grids draw straight lines every hex height in both directions across the whole panel.
     * Hex grids ask each hex's terrain to draw its own outline, skipping hexes whose box misses
     * the clip; hexbounds is moved to each hex in place rather than allocated per hex.
     */
    public void paintBorders(Graphics g, Rectangle hexbounds) {
        if (data.isSquareGrid()) {
            g.setColor(data.getBorderColor());
            for (int x = 0; (x * data.getHexHeight()) < this.getWidth(); x++) {
                g.drawLine(x * data.getHexHeight(), 0, x * data.getHexHeight(), this.getHeight());
            }
            for (int y = 0; (y * data.getHexHeight()) < this.getHeight(); y++) {
                g.drawLine(0, y * data.getHexHeight(), this.getWidth(), y * data.getHexHeight());
            }
        } else {
            for (int x = 0; x < data.getNumHexesWide(); x++) {
                for (int y = 0; y < data.getNumHexesHigh(); y++) {
                    int pixelx = getHexPointX(x, y);
                    int pixely = getHexPointY(x, y);
                    hexbounds.x = pixelx;
                    hexbounds.y = pixely;
                    if (g.getClipBounds() == null || g.getClipBounds().intersects(hexbounds)) {
                        data.getTerrain()[x][y].paintBorder(g, pixelx, pixely, data.getHexWidth(), data.getHexHeight(),
                                data.getBorderColor());
                    }
                }
            }
        }
    }

    /**
     * Labels each hex inside the clip with its column and row, offset by the configured starting
     * numbers. The font size is a percentage of the hex width: width 40 at 25 percent gives 10
     * points.
     */
    public void paintNumbers(Graphics g, Rectangle hexbounds) {
        if (settingsBar.getShowHidePanel().isNumberHexes()) {
            Font prior = g.getFont();
            Font nhfont = new Font(data.getHexNumberSettings().getHexNumberFontFace(), data.getHexNumberSettings().getHexNumberFontStyle(),
                    (data.getHexWidth() * data.getHexNumberSettings().getHexNumberFontSize() / 100));
            g.setFont(nhfont);
            g.setColor(data.getHexNumberSettings().getHexNumberFontColor());
            String separator = data.getHexNumberSettings().getHexNumberSeparator();
            int xstart = data.getHexNumberSettings().getHexNumberXStart();
            int ystart = data.getHexNumberSettings().getHexNumberYStart();
            boolean xxyy = data.getHexNumberSettings().getHexNumberOrder().equals("Col Row");
            boolean bottom = data.getHexNumberSettings().getHexNumberTopBottom().equals("Bottom");
            // Pad option 0 pads below 10, and 00 pads below 100 and again below 10: with 00, 7
            // becomes 007 and 42 becomes 042; with 0, 7 becomes 07.
            boolean prepadzero = "0".equals(data.getHexNumberSettings().getPrePadOption())
                    || "00".equals(data.getHexNumberSettings().getPrePadOption());
            boolean prepaddoublezero = "00".equals(data.getHexNumberSettings().getPrePadOption());
            FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(nhfont);
            for (int x = 0; x < data.getNumHexesWide(); x++) {
                for (int y = 0; y < data.getNumHexesHigh(); y++) {
                    int pixelx = getHexPointX(x, y);
                    int pixely = getHexPointY(x, y);
                    hexbounds.x = pixelx;
                    hexbounds.y = pixely;
                    if (g.getClipBounds() == null || g.getClipBounds().intersects(hexbounds)) {
                        StringBuilder sb = new StringBuilder();
                        // Col Row order puts the column first. A negative value is written as a
                        // minus sign followed by its padded magnitude, so -3 with pad 0 becomes
                        // -03.
                        if (xxyy) {

                            if (x + xstart >= 0) {
                                if (prepaddoublezero && x + xstart < 100) {
                                    sb.append("0");
                                }
                                if (prepadzero && x + xstart < 10) {
                                    sb.append("0");
                                }
                                sb.append(x + xstart);
                            } else {
                                sb.append("-");
                                int num = Math.abs(x + xstart);
                                if (prepaddoublezero && num < 100) {
                                    sb.append("0");
                                }
                                if (prepadzero && num < 10) {
                                    sb.append("0");
                                }
                                sb.append(num);
                            }
                            sb.append(separator);
                            if (y + ystart >= 0) {
                                if (prepaddoublezero && y + ystart < 100) {
                                    sb.append("0");
                                }
                                if (prepadzero && y + ystart < 10) {
                                    sb.append("0");
                                }
                                sb.append(y + ystart);
                            } else {
                                sb.append("-");
                                int num = Math.abs(y + ystart);
                                if (prepaddoublezero && num < 100) {
                                    sb.append("0");
                                }
                                if (prepadzero && num < 10) {
                                    sb.append("0");
                                }
                                sb.append(num);
                            }
                        } else {
                            //rowcol
                            if (y + ystart >= 0) {
                                if (prepaddoublezero && y + ystart < 100) {
                                    sb.append("0");
                                }
                                if (prepadzero && y + ystart < 10) {
                                    sb.append("0");
                                }
                                sb.append(y + ystart);
                            } else {
                                sb.append("-");
                                int num = Math.abs(y + ystart);
                                if (prepaddoublezero && num < 100) {
                                    sb.append("0");
                                }
                                if (prepadzero && num < 10) {
                                    sb.append("0");
                                }
                                sb.append(num);
                            }
                            sb.append(separator);
                            if (x + xstart >= 0) {
                                if (prepaddoublezero && x + xstart < 100) {
                                    sb.append("0");
                                }
                                if (prepadzero && x + xstart < 10) {
                                    sb.append("0");
                                }
                                sb.append(x + xstart);
                            } else {
                                sb.append("-");
                                int num = Math.abs(x + xstart);
                                if (prepaddoublezero && num < 100) {
                                    sb.append("0");
                                }
                                if (prepadzero && num < 10) {
                                    sb.append("0");
                                }
                                sb.append(num);
                            }
                        }

                        // Centres the label horizontally in the hex box: text 24 pixels wide in a
                        // 40-pixel hex starts 8 pixels in.
                        Rectangle2D bounds = fm.getStringBounds(sb.toString(), this.getGraphics());
                        pixelx = pixelx + (int) ((data.getHexWidth() - bounds.getWidth()) / 2.0);
                        // Baselines sit one pixel inside the box edge in true columns; in true
                        // rows they move inward by a sixth of the height at the bottom, or by the
                        // text height plus an eighth of the height at the top.
                        if (bottom) {
                            pixely = pixely + data.getHexHeight() -
                                    (verticalStackHexesMI.isSelected() ? 1 : data.getHexHeight() / 6);
                        } else {//top
                            pixely += (int) bounds.getHeight() +
                                    (verticalStackHexesMI.isSelected() ? 1 : (data.getHexHeight() / 8));
                        }

                        g.drawString(sb.toString(), pixelx, pixely);
                    }
                }
            }
            // Restores the caller's font so later layers are not drawn in the number font.
            g.setFont(prior);
        }
    }

    /**
     * Marks each hex that has a note. The key set is copied to an array first; only keys that are
     * Points, read as hex coordinates, get a marker, and keys mapped to null are skipped.
     */
    public void paintNotes(Graphics g) {
        if (showHidePanel.isShowNotes()) {
            Object notepoints[] = data.getNotesMap().keySet().toArray();
            for (Object noteobj : notepoints) {
                Note n = data.getNotesMap().get(noteobj);
                if (n != null) {
                    int pixelx = -1;
                    int pixely = -1;
                    if (noteobj instanceof Point) {
                        Point notept = (Point) noteobj;
                        pixelx = getHexPointX(notept.x, notept.y);
                        pixely = getHexPointY(notept.x, notept.y);
                        paintNoteHandle(g, pixelx, pixely);
                    }

                }
            }
        }
    }

    /**
     * Draws the note marker for the hex whose top-left corner is at pixelx, pixely.
     * @param g
     * @param pixelx
     * @param pixely
     */
    public void paintNoteHandle(Graphics g, int pixelx, int pixely) {
        Rectangle bounds = new Rectangle(pixelx, pixely, getHexWidth(), getHexHeight());
        // Draws only when the hex box meets the clip. In true columns the marker is a tall tab at
        // the hex's left, a ninth of the width in; in true rows it is a wide tab five sixths of
        // the way down. Each is filled yellow, then outlined black on the same rectangle.
        if (g.getClipBounds() == null || g.getClipBounds().intersects(bounds)) {
            if (verticalStackHexesMI.isSelected()) {

                g.setColor(Color.YELLOW);
                g.fillRect((int) (pixelx + getHexWidth() / 9.0), (int) (pixely + getHexHeight() * 3 / 8.0 + 1),
                        (int) (getHexWidth() / 8.0), (int) (getHexHeight() / 4.0) - 2);
                g.setColor(Color.BLACK);
                g.drawRect((int) (pixelx + getHexWidth() / 9.0), (int) (pixely + getHexHeight() * 3 / 8.0 + 1),
                        (int) (getHexWidth() / 8.0), (int) (getHexHeight() / 4.0) - 2);
            } else {

                g.setColor(Color.YELLOW);
                g.fillRect((int) (pixelx + getHexWidth() * 3 / 8.0 + 1), (int) (pixely + getHexHeight() * 5 / 6.0),
                        (int) (getHexWidth() / 4.0 - 2), (int) (getHexHeight() / 8.0));
                g.setColor(Color.BLACK);
                g.drawRect((int) (pixelx + getHexWidth() * 3 / 8.0 + 1), (int) (pixely + getHexHeight() * 5 / 6.0),
                        (int) (getHexWidth() / 4.0 - 2), (int) (getHexHeight() / 8.0));
            }
        }
    }

    @Override
    public void drawSnap(MouseEvent me) {
        // Appends the snapped click point, in 300-units-per-hex coordinates, at the end of the
        // current line, so a current line must exist.
        data.addPointToLine(data.getCurrentLine(), data.getCurrentLine().getPoints().size(), normalizePoint(me.getPoint()));
        repaint();
    }

    /**
     * Snaps pt to the nearest grid step of the current hex layout and returns it
     * in the map's 300-units-per-hex coordinates.
     * @param pt
     * @return
     */
    @Override
    public Point normalizePoint(Point pt) {
        // True rows snap y to quarter heights and x to half widths, rounding to nearest by adding
        // half a step first. With height 40, y = 27 gives (27 + 5) / 10 = 3 steps, 30 pixels,
        // 30*300/40 = 225 units; with width 40, x = 33 gives (33 + 10) / 20 = 2 steps, 40 pixels,
        // 300 units.
        if (horizontalRowHexesMI.isSelected()) {
            int y = (int) (((int) ((pt.getY() + getHexHeight() / 8.0) / (getHexHeight() / 4.0)) *
                    (getHexHeight() / 4.0)) * 300.0 / data.getHexHeight());
            int x = (int) (((int) ((pt.getX() + getHexWidth() / 4.0) / (getHexWidth() / 2.0)) *
                    (getHexWidth() / 2.0)) * 300.0 / data.getHexWidth());
            return new Point(x, y);
        } else {
            //vertical
            int x = (int) (((int) ((pt.getX() + getHexWidth() / 8.0) / (getHexWidth() / 4.0)) *
                    (getHexWidth() / 4.0)) * 300.0 / data.getHexWidth());
            // True columns swap the steps: x snaps to quarter widths and y to half heights, the
            // spacing of hex corners and edge midpoints in that layout.
            int y = (int) (((int) ((pt.getY() + getHexHeight() / 4.0) / (getHexHeight() / 2.0)) *
                    (getHexHeight() / 2.0)) * 300.0 / data.getHexHeight());
            return new Point(x, y);
        }
    }

    @Override
    public boolean isTrueColumns() {
        // Tells the export, print and child-map frames which orientation is in use.
        return verticalStackHexesMI.isSelected();
    }

    /**
     * Map Key as south image
     */
    protected void createMapKeySouth() {

        //get number of items to displayed 
        int maxcolwidth = mapKeyFrame.getLongestMapKeyWidth(data.getHexHeight()) + data.getHexWidth() + 14;
        // A key column holds the widest label plus a hex-wide sample and 14 pixels of spacing; the
        // count that fits leaves a 10-pixel margin each side.
        int maxnumcolumns = (this.getWidth() - 20) / maxcolwidth;

        //if too many, determine better layout
        int headerareaht = (int) (15.0 + ((mapKeyFrame.titleFontSize * (double) data.getHexHeight() / 30.0)));
        // Lowers the row count one at a time while the three groups, each wrapped into whole
        // columns, still fit. With 6 terrain, 4 feature and 2 line entries and room for 5 columns,
        // trial counts 5, 4, 3 and 2 need 4, 4, 5 and 6 columns, so the loop ends with 3 rows.
        // When fewer than 3 columns fit the loop never runs, and reaching zero rows breaks out.
        int numrows = Math.max(mapKeyFrame.getTerrainCount(), Math.max(mapKeyFrame.getFeatureSymbolCount(), mapKeyFrame.getLineCount()));
        int tempnumrows = numrows;
        int numcolumns = 3;
        while (numcolumns <= maxnumcolumns) {
            numrows = tempnumrows;
            if (--tempnumrows <= 0) {
                break;
            }
            numcolumns = mapKeyFrame.getTerrainCount() / tempnumrows + (mapKeyFrame.getTerrainCount() % tempnumrows > 0 ? 1 : 0);
            numcolumns += mapKeyFrame.getFeatureSymbolCount() / tempnumrows + (mapKeyFrame.getFeatureSymbolCount() % tempnumrows > 0 ? 1 : 0);
            numcolumns += mapKeyFrame.getLineCount() / tempnumrows + (mapKeyFrame.getLineCount() % tempnumrows > 0 ? 1 : 0);
        }

        // The image spans the panel width and is tall enough for the rows, the header and 5
        // pixels: 3 rows of height 30 with a 27-pixel header give 122 pixels.
        int imght = numrows * data.getHexHeight() + headerareaht + 5;
        mapKeyImage = new BufferedImage(this.getWidth(), imght,
                BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2 = mapKeyImage.createGraphics();
        
        g2.setRenderingHint(
                RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // header: title and scale info
        g2.setColor(mapKeyFrame.titleFontColor);
        // Key fonts scale with hex height, taking 30 pixels as the reference: a 12-point title on
        // hexes 45 high becomes 18 points.
        g2.setFont(new Font(mapKeyFrame.titleFontFace, mapKeyFrame.titleFontStyle,
                (int) (((double) mapKeyFrame.titleFontSize * (double) (data.getHexHeight()) / 30.0))));
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(g2.getFont());
        Rectangle2D bounds = fm.getStringBounds(mapKeyFrame.titleText, this.getGraphics());

        g2.drawString(mapKeyFrame.titleText, 10, (int) (((double) mapKeyFrame.titleFontSize * (double) (data.getHexHeight()) / 30.0)) + 7);
        g2.setColor(mapKeyFrame.scaleFontColor);
        g2.setFont(new Font(mapKeyFrame.scaleFontFace, mapKeyFrame.scaleFontStyle,
                (int) (((double) mapKeyFrame.scaleFontSize * (double) data.getHexHeight() / 30.0))));
        // The scale text shares the title's baseline and starts at 40 plus the title width, 30
        // pixels past the title's end.
        g2.drawString(mapKeyFrame.scaleText, 40 + (int) bounds.getWidth(),
                (int) (((double) mapKeyFrame.titleFontSize * (double) (data.getHexHeight()) / 30.0)) + 7);
        int starty = 15 + (int) (((double) mapKeyFrame.titleFontSize * (double) (data.getHexHeight()) / 30.0));

        g2.setFont(new Font(mapKeyFrame.itemFontFace, mapKeyFrame.itemFontStyle,
                (int) (((double) mapKeyFrame.itemFontSize * (double) data.getHexHeight() / 30.0))));

        int column = 0;
        int count = 0;
        MapKeyEntry entry;
        // Entries are split into terrain, feature/symbol and line groups, each sorted by its order
        // value; entries with order 0 or below are left out, and two entries with the same order
        // in a group keep only the later one.
        Iterator<MapKeyEntry> it = mapKeyFrame.entries.values().iterator();
        TreeMap<Integer, MapKeyEntry> terrainentries = new TreeMap<Integer, MapKeyEntry>();
        TreeMap<Integer, MapKeyEntry> featureentries = new TreeMap<Integer, MapKeyEntry>();
        TreeMap<Integer, MapKeyEntry> lineentries = new TreeMap<Integer, MapKeyEntry>();
        while (it.hasNext()) {
            entry = it.next();
            //organize into key terrain, features, lines
            if (entry.type == MapKeyFrame.MapKeyType.EE_TERRAIN) {
                if (entry.order > 0) {
                    terrainentries.put(entry.order, entry);
                }
            } else if (entry.type == MapKeyFrame.MapKeyType.LL_FEATURE || entry.type == MapKeyFrame.MapKeyType.PP_SYMBOL) {
                if (entry.order > 0) {
                    featureentries.put(entry.order, entry);
                }
            } else if ((entry.type == MapKeyFrame.MapKeyType.SS_STYLED_LINE) || (entry.type == MapKeyFrame.MapKeyType.UU_CUSTOM_LINE)) {
                if (entry.order > 0) {
                    lineentries.put(entry.order, entry);
                }
            }
        }
        // These two loops only advance column and count through the terrain and feature groups,
        // wrapping after numrows entries, so the line group begins in the column after them.
        it = terrainentries.values().iterator();
        while (it.hasNext()) {
            entry = it.next();
            if (entry.type == MapKeyFrame.MapKeyType.EE_TERRAIN) {
                if (count >= numrows) {
                    column++;
                    count = 0;
                }
                count++;
            }
        }

        column++;
        count = 0;

        it = featureentries.values().iterator();
        while (it.hasNext()) {
            entry = it.next();
            if (count >= numrows) {
                column++;
                count = 0;
            }
            count++;
        }

        column++;
        count = 0;
        // Line samples go through drawLine, which takes stored 300-units-per-hex coordinates, so
        // these factors turn them back into pixels.
        double adjustedwidth = getHexWidth() / 300.0;
        double adjustedheight = getHexHeight() / 300.0;
        Stroke priorstroke = g2.getStroke();
        it = lineentries.values().iterator();
        while (it.hasNext()) {
            entry = it.next();
            if ((entry.type == MapKeyFrame.MapKeyType.UU_CUSTOM_LINE) || (entry.type == MapKeyFrame.MapKeyType.SS_STYLED_LINE)) {
                if (count >= numrows) {
                    column++;
                    count = 0;
                }
                Line l2 = new Line(entry.lineType, entry.lineColor, entry.lineWidth, entry.lineStyle, entry.lineIsSnapToVertex,
                        entry.lineCreationStyle);
                // The sample runs from 12 to 90 percent of a hex width into its column, at the
                // middle of the row, converted from pixels to stored units: with hex width 40 in
                // column 0, x1 = (10 + 4.8)*300/40 = 111.
                double x1 = (10 + column * maxcolwidth + .12 * data.getHexWidth()) * 300.0 / getHexWidth();
                double y1 = (starty + count * data.getHexHeight() + data.getHexHeight() / 2) * 300.0 / getHexHeight();
                double x2 = (10 + column * maxcolwidth + .9 * data.getHexWidth()) * 300.0 / getHexWidth();
                double y2 = (starty + count * data.getHexHeight() + data.getHexHeight() / 2) * 300.0 / getHexHeight();
                l2.addPtx(new Point((int) x1, (int) y1));
                l2.addPtx(new Point((int) x2, (int) y2));
                drawLine(g2, l2, (float) adjustedwidth, (float) adjustedheight);
                // Restores the stroke drawLine left on the graphics before the label is drawn.
                g2.setStroke(priorstroke);

                g2.setColor(mapKeyFrame.itemFontColor);
                // Labels start 14 pixels past the hex-wide sample area, with the baseline three
                // quarters of the way down the row.
                g2.drawString(entry.label, 14 + data.getHexWidth() + column * maxcolwidth,
                        starty + data.getHexHeight() * 3 / 4 + count * data.getHexHeight());
                count++;
            }
        }

    }

    /**
     * Map Key as east image
     */
    protected void createMapKeyEast() {

        // Header height covers the title and scale lines, each scaled by hex height / 30, plus 25
        // pixels of spacing.
        int headerareaht = (int) ((mapKeyFrame.scaleFontSize * data.getHexHeight() / 30.0) + 25 +
                (((double) mapKeyFrame.titleFontSize * (double) (data.getHexHeight()) / 30.0)));

        int terrainht = mapKeyFrame.getTerrainCount() * data.getHexHeight();
        // Each group needs as many columns as it takes to stack its entries below the header,
        // rounded up: on a 600-pixel panel with a 100-pixel header, 12 entries of height 50 make
        // 600 pixels, 600/500 = 1 with a remainder, so 2 columns.
        int terraincols = terrainht / (this.getHeight() - headerareaht) +
                (terrainht % (this.getHeight() - headerareaht) > 0 ? 1 : 0);

        int featureht = mapKeyFrame.getFeatureSymbolCount() * data.getHexHeight();
        int featurecols = featureht / (this.getHeight() - headerareaht) +
                (featureht % (this.getHeight() - headerareaht) > 0 ? 1 : 0);

        int lineht = mapKeyFrame.getLineCount() * data.getHexHeight();
        int linecols = lineht / (this.getHeight() - headerareaht) +
                (lineht % (this.getHeight() - headerareaht) > 0 ? 1 : 0);

        // mapheight is the grid's height alone, without the half-hex offset or key rows, and it
        // sets where columns wrap.
        int mapheight = data.getHexHeight() * data.getNumHexesHigh();
        int terrainremainder = terrainht;
        // Removes one full column's worth at a time from the terrain height, leaving what spills
        // into its last column; the feature height is reduced the same way below.
        while (terrainremainder + headerareaht > mapheight) {
            terrainremainder -= (mapheight - headerareaht);
        }
        int featureremainder = featureht;
        while (featureremainder + headerareaht > mapheight) {
            featureremainder -= (mapheight - headerareaht);
        }

        // Decides which groups can share a column: all three at once, terrain's last column with
        // every feature, or features' last column with every line.
        boolean tflonecolumn = (headerareaht + terrainht + featureht + lineht) < (mapheight);
        boolean tfonecolumn = (headerareaht + terrainremainder + featureht) < (mapheight);
        boolean flonecolumn = (headerareaht + featureremainder + lineht) < (mapheight);
        int maxwidth = mapKeyFrame.getLongestMapKeyWidth(data.getHexHeight());
        //if fits onto one column, etc.
        int totalcols = terraincols + featurecols + linecols;
        // One column when everything fits; otherwise each shared pair saves a column, but only
        // when both groups in the pair have entries.
        if (tflonecolumn) {
            totalcols = 1;
        } else {
            if (tfonecolumn && (featurecols > 0) && (terraincols > 0)) {
                totalcols--;
            }
            if (flonecolumn && (featurecols > 0) && (linecols > 0)) {
                totalcols--;
            }
        }

        // Width is a 10-pixel margin plus, per column, the longest label, a hex width and 14
        // pixels; height matches the panel.
        mapKeyImage = new BufferedImage(10 + totalcols * (maxwidth + 14 + data.getHexWidth()), this.getHeight(),
                BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2 = mapKeyImage.createGraphics();
        
        g2.setRenderingHint(
                RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        //divide into columns, in components, of terrain/line/shape that will each fit if they can

        g2.setColor(mapKeyFrame.titleFontColor);
        g2.setFont(new Font(mapKeyFrame.titleFontFace, mapKeyFrame.titleFontStyle,
                (int) (((double) mapKeyFrame.titleFontSize * (double) data.getHexHeight() / 30.0))));
        g2.drawString(mapKeyFrame.titleText, 10, (int) (((double) mapKeyFrame.titleFontSize * (double) data.getHexHeight() / 30.0)) + 5);

        g2.setColor(mapKeyFrame.scaleFontColor);
        g2.setFont(new Font(mapKeyFrame.scaleFontFace, mapKeyFrame.scaleFontStyle,
                (int) (((double) mapKeyFrame.scaleFontSize * (double) data.getHexHeight() / 30.0))));
        g2.drawString(mapKeyFrame.scaleText, 10, (int) ((double) mapKeyFrame.scaleFontSize * (double) data.getHexHeight() / 30.0 + 15 +
                (((double) mapKeyFrame.titleFontSize * (double) data.getHexHeight() / 30.0))));

        int starty = (int) ((double) mapKeyFrame.scaleFontSize * (double) data.getHexHeight() / 30.0 + 30 +
                (((double) mapKeyFrame.titleFontSize * (double) (data.getHexHeight()) / 30.0)));

        int count = 0;	//counts starting from zero on the y-axis

        g2.setFont(new Font(mapKeyFrame.itemFontFace, mapKeyFrame.itemFontStyle,
                (int) (((double) mapKeyFrame.itemFontSize * (double) (data.getHexHeight()) / 30.0))));
        int column = 0;
        MapKeyEntry entry;
        Iterator<MapKeyEntry> it = mapKeyFrame.entries.values().iterator();
        TreeMap<Integer, MapKeyEntry> terrainentries = new TreeMap<Integer, MapKeyEntry>();
        TreeMap<Integer, MapKeyEntry> featureentries = new TreeMap<Integer, MapKeyEntry>();
        TreeMap<Integer, MapKeyEntry> lineentries = new TreeMap<Integer, MapKeyEntry>();
        while (it.hasNext()) {
            entry = it.next();
            //organize into key terrain, features, lines
            if (entry.type == MapKeyFrame.MapKeyType.EE_TERRAIN) {
                if (entry.order > 0) {
                    terrainentries.put(entry.order, entry);
                }
            } else if (entry.type == MapKeyFrame.MapKeyType.LL_FEATURE || entry.type == MapKeyFrame.MapKeyType.PP_SYMBOL) {
                if (entry.order > 0) {
                    featureentries.put(entry.order, entry);
                }
            } else if ((entry.type == MapKeyFrame.MapKeyType.SS_STYLED_LINE) || (entry.type == MapKeyFrame.MapKeyType.UU_CUSTOM_LINE)) {
                if (entry.order > 0) {
                    lineentries.put(entry.order, entry);
                }
            }
        }
        it = terrainentries.values().iterator();
        while (it.hasNext()) {
            entry = it.next();
            // Terrain labels wrap to the next column once a row would start below the grid's
            // height.
            if (starty + count * data.getHexHeight() > mapheight) {
                column++;

                count = 0;
            }
            g2.setColor(mapKeyFrame.itemFontColor);
            g2.drawString(entry.label, 14 + data.getHexWidth() + column * (maxwidth + data.getHexWidth() + 14),
                    starty + data.getHexHeight() * 3 / 4 + count * data.getHexHeight());
            count++;
        }
        // The next group starts a new column only when terrain shares no column with what follows.
        if (!tflonecolumn && !tfonecolumn) {
            column++;
            count = 0;
        }
        it = featureentries.values().iterator();

        // The line group likewise starts a new column unless features and lines can share one.
        if (!tflonecolumn && !flonecolumn) {
            column++;
            count = 0;
        }
        double adjustedwidth = getHexWidth() / 300.0;
        double adjustedheight = getHexHeight() / 300.0;

        Stroke priorstroke = g2.getStroke();
        it = lineentries.values().iterator();
        while (it.hasNext()) {
            entry = it.next();
            if (starty + count * data.getHexHeight() > mapheight) {
                column++;
                count = 0;
            }
            Line l2 = new Line(entry.lineType, entry.lineColor, entry.lineWidth, entry.lineStyle, entry.lineIsSnapToVertex,
                    entry.lineCreationStyle);
            // Same sample geometry as the south key, but with the east key's column width of
            // longest label plus a hex width plus 14.
            double x1 = (10 + column * (maxwidth + data.getHexWidth() + 14) + .12 * data.getHexWidth()) * 300.0 / getHexWidth();
            double y1 = (starty + count * data.getHexHeight() + data.getHexHeight() / 2) * 300.0 / getHexHeight();
            double x2 = (10 + column * (maxwidth + data.getHexWidth() + 14) + .9 * data.getHexWidth()) * 300.0 / getHexWidth();
            double y2 = (starty + count * data.getHexHeight() + data.getHexHeight() / 2) * 300.0 / getHexHeight();
            l2.addPtx(new Point((int) x1, (int) y1));
            l2.addPtx(new Point((int) x2, (int) y2));
            drawLine(g2, l2, (float) adjustedwidth, (float) adjustedheight);
            g2.setStroke(priorstroke);

            g2.setColor(mapKeyFrame.itemFontColor);
            g2.drawString(entry.label, 14 + data.getHexWidth() + column * (maxwidth + data.getHexWidth() + 14),
                    starty + data.getHexHeight() * 3 / 4 + count * data.getHexHeight());
            count++;
        }
    }

    /**
     * Walks every hex and tests whether the given point lies in its bounding box. Neighbouring
     * boxes overlap at the slanted edges, so of the hexes hit the one with the nearest centre is
     * returned; null when the point is on no hex.
     */
    @Override
    protected Point getSelectedHex(int mex, int mey) {
        Point selected = null;
        double nearest = Double.MAX_VALUE;
        for (int i = 0; i < data.getNumHexesWide(); i++) {
            for (int j = 0; j < data.getNumHexesHigh(); j++) {
                int hexx = this.getHexPointX(i, j);
                int hexy = this.getHexPointY(i, j);
                // Strict comparisons leave out points lying exactly on a box edge.
                if (mex > hexx && mex < hexx + data.getHexWidth() &&
                        mey > hexy && mey < hexy + data.getHexHeight()) {
                    double d = Point.distance(mex, mey, hexx + data.getHexWidth() / 2.0, hexy + data.getHexHeight() / 2.0);
                    if (d < nearest) {
                        nearest = d;
                        selected = new Point(i, j);
                    }
                }
            }
        }
        return selected;
    }

    @Override
    public void setDrawBar(SettingsBar db) {
        super.setDrawBar(db);
    }

    @Override
    public void rightMouseClicked(final MouseEvent me, int column, int row) {
        // Offers a one-item menu at the click; Paste places content at the click converted to
        // stored units, so a click at (80, 36) on 40 by 36 hexes pastes at (600, 300).
        JPopupMenu popup = new JPopupMenu();
        JMenuItem paste = new JMenuItem("Paste");
        paste.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                data.paste(me.getX() * 300.0 / data.getHexWidth(), me.getY() * 300.0 / data.getHexHeight());
                HexMapPanel.this.repaint();
                System.out.println("paste complete");

            }
        });
        popup.add(paste);
        popup.show(this, me.getX(), me.getY());
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Dispatches by comparing the event source with each known control. The middle part is an
        // else-if chain where at most one branch runs; the checks after it are independent, so one
        // event can act twice, as when the to-front button moves both the current line and the
        // current map item. This first check clears the current shape and stops further handling.
        if (ae.getSource() == hexBar.getButtonGroup()) {
            Contour.currentShape = null;
            repaint();
            return;
        }

        //*********************TextButtons
        for (int i = 0; i < hexBar.getTextButtons().length; i++) {
            // Copies the chosen text style, found by the button's action command, onto the text
            // being edited. Sizes are stored relative to hex height: a 12-point style on hexes 36
            // high becomes 12*300/36 = 100 units.
            if ((ae.getSource() == hexBar.getTextButtons()[i])) {
                Text t = hexBar.getTextBeingEdited();
                if ((t != null) && (ae.getSource() == hexBar.getTextButtons()[i])) {
                    String idtype = hexBar.getTextButtons()[i].getActionCommand();	//get id tag
                    data.setTextFontName(t, TextSetting.TEXT_SETTINGS.get(idtype).getFontFace());
                    data.setTextColor(t, TextSetting.TEXT_SETTINGS.get(idtype).getColor());
                    data.setTextOutlineColor(t, TextSetting.TEXT_SETTINGS.get(idtype).getOutlineColor());

                    data.setTextFontSize(t, (float) (TextSetting.TEXT_SETTINGS.get(idtype).getSize() * 300.0 / data.getHexHeight()));
                    data.setTextOutlineSize(t,  (float) (TextSetting.TEXT_SETTINGS.get(idtype).getOutlineSize() * 300.0 / data.getHexHeight()));
                    
                    data.setTextTags(t, TextSetting.TEXT_SETTINGS.get(idtype).getTags());
                    data.setTextFontStyle(t, TextSetting.TEXT_SETTINGS.get(idtype).getStyle());

                    repaint();
                }
            }
        }

        //***************LineButtons
        for (int i = 0; i < hexBar.getLineButtons().length; i++) {
            // Restyles the current line from the setting named by the button. gm_only is appended
            // with no separating space, and a textured style then replaces the tags with the
            // texture name. The return skips all later checks, so the second line-button loop
            // below clears the editor only when no line was current.
            if ((getCurrentLine() != null) && (ae.getSource() == hexBar.getLineButtons()[i])) {

                String idtype = hexBar.getLineButtons()[i].string;
                System.out.println("Switching line style:" + idtype + " " + getCurrentLine().getStyle());

                data.setLineIdType(getCurrentLine(), idtype);

                data.setLineSnapToVertex(getCurrentLine(), hexBar.isLineSnap());
                data.setLineTags(getCurrentLine(), LineSetting.LINE_SETTINGS.get(idtype).getTags() + (hexBar.isGMOnly() ? "gm_only" : ""));
                data.setLineColor(getCurrentLine(), LineSetting.LINE_SETTINGS.get(idtype).getColor());
                data.setLineWidth(getCurrentLine(), LineSetting.LINE_SETTINGS.get(idtype).getWidth());

                data.setLineStyle(getCurrentLine(), LineSetting.LINE_SETTINGS.get(idtype).getStyle());
                if (getCurrentLine().getStyle() == Line.Style.TEXTURED) {
                    data.setLineTags(getCurrentLine(), LineSetting.LINE_SETTINGS.get(idtype).getTexture());
                }

                repaint();
                return;
            }
        }

        // Display toggles need only a repaint; switching orientation also sets the static mode
        // that Hex reads and resizes the panel, since the two layouts have different sizes.
        if ((ae.getSource() == showHexTerrainIconsMI) || (ae.getSource() == horizontalRowHexesMI) ||
                (ae.getSource() == verticalStackHexesMI) || (ae.getSource() == icosahedralMI) ||
                (ae.getSource() == settingsBar.getShowGMOnlyCheckBox())) {

            if (ae.getSource() == horizontalRowHexesMI || ae.getSource() == verticalStackHexesMI) {
                if (ae.getSource() == horizontalRowHexesMI) {
                    Hex.MAP_MODE = Hex.MODE.HORIZONTAL;
                } else {
                    Hex.MAP_MODE = Hex.MODE.VERTICAL;
                }

                this.recalculateAndSetSizes();
            }
            repaint();

            //turn GM Only on or off for all map items, texts and lines
        } else if ((ae.getSource() == setAllGMOnlyMI) || ae.getSource() == unsetAllGMOnlyMI) {
            // Map items take the flag directly; texts and lines carry it as a gm_only tag. Turning
            // it off cuts the first occurrence out of the tag string, so road gm_only becomes road
            // with a trailing space; turning it on appends it after a space unless the tags
            // already end in one.
            boolean on = (ae.getSource() == setAllGMOnlyMI);
            Iterator<MapItem> it = data.getMapItemsx().iterator();
            while (it.hasNext()) {
                it.next().setGmOnlyx(on);
            }
            Iterator<Text> it3 = data.getTextsx().iterator();
            while (it3.hasNext()) {
                Text t = it3.next();
                String s = t.getTags();
                if (!on && s.contains("gm_only")) {
                    int split = s.indexOf("gm_only");
                    data.setTextTags(t, s.substring(0, split) + s.substring(split + "gm_only".length()));
                }
                if (on && !s.contains("gm_only")) {
                    data.setTextTags(t, t.getTags() + (t.getTags().endsWith(" ") ? "" : " ") + "gm_only");
                }
            }
            Iterator<Line> it2 = data.getLinesx().iterator();
            while (it2.hasNext()) {
                Line l = it2.next();
                String s = l.getTags();
                if (!on && s.contains("gm_only")) {
                    int split = s.indexOf("gm_only");
                    data.setLineTags(l, s.substring(0, split) + s.substring(split + "gm_only".length()));
                }
                if (on && !s.contains("gm_only")) {
                    data.setLineTags(l, l.getTags() + (l.getTags().endsWith(" ") ? "" : " ") + "gm_only");
                }
            }
            repaint();
        } else if (ae.getSource() == makeChildMapMI) {
            new MakeChildMapFrame(this, "Hexes", isTrueColumns(), true);
        } else if (ae.getSource() == mapKeySetupMI) {
            // Without the standalone flag, key setup only shows an information dialog.
            if (!Hexographer.STANDALONE) {
                JOptionPane.showMessageDialog(getParent(), "This feature is only available in the pro version.\n\n" +
                        "If you find this software useful, please consider purchasing the pro version.\n" +
                        "You'll get this and other pro features and support further development.",
                        "Pro Version Feature", JOptionPane.INFORMATION_MESSAGE);
            } else {
                mapKeyFrame.setupUI();
                mapKeyFrame.setVisible(true);


            }
        } else if (ae.getSource() == resizeNumHexesMI) {
            new ResizeNumHexesFrame(this);
        } else if (ae.getSource() == undoMI) {
            data.undo();
            repaint();
        } else if (ae.getSource() == redoMI) {
            data.redo();
            repaint();
        } else if (ae.getSource() == selectMI) {
            // Toggling select mode also discards any marking polygon and current shape.
            data.setMarkingPolygonFlag(selectMI.isSelected());
            data.setMarkingPolygon((Contour) null);
            Contour.currentShape = null;
            repaint();

        } else if (ae.getSource() == cutMI) {
            data.cut();
            // After cut or copy, select mode is switched off and the marking polygon cleared,
            // keeping the data's flag in step with the Select menu item.
            selectMI.setSelected(false);
            data.setMarkingPolygonFlag(selectMI.isSelected());
            data.setMarkingPolygon((Contour) null);
            repaint();
        } else if (ae.getSource() == copyMI) {
            data.copy();
            selectMI.setSelected(false);
            data.setMarkingPolygonFlag(selectMI.isSelected());
            data.setMarkingPolygon((Contour) null);
            repaint();
        } else if (ae.getSource() == hexBar.getDeleteTextButton()) {
            Text t = hexBar.getTextBeingEdited();
            if (t != null) {
                data.removeText(t);
                repaint();
                return;
            }
        } else if (ae.getSource() == hexBar.getEditShapePanel().deleteSelectedButton) {
            // Removes the current shape and forgets it, so later edits do not refer to it.
            data.removeContour(Contour.currentShape);
            Contour.currentShape = null;
            repaint();
        } else if (ae.getSource() == hexBar.getEditShapePanel().moveShapeToFrontButton || ae.getSource() == hexBar.getEditShapePanel().moveShapeToBackButton) {
            int index = data.getContoursx().indexOf(Contour.currentShape);
            Contour c = data.getContoursx().get(index);
            if (ae.getSource() == hexBar.getEditShapePanel().moveShapeToFrontButton) {
                data.moveContourToFront(c);
            } else {
                data.moveContourToBack(c);
            }
            repaint();
        } else if (ae.getSource() == aboutMI) {
            String message = "Hexographer version 1.74.0 (10 July 2012)\n\n";
            message += "Copyright 2009-2011 Sample Studio, Inc.\n http://www.sample-studio.example\n\n";
            message += "Author: Pat Doe\npat.doe@mail.example\n\n";
            message += "A, B, F, G, K, M, and O Star icons by Chris Roe are " +
                    "hereby\nplaced in the public domain.\n\n";
            message += "All other map icons provided with the Hexographer software are\n" +
                    "by Sample Studio.  See the End User License Agreement on the\n" +
                    "Hexographer website for details on their use. (In short: yes, you\n" +
                    "may use them in maps, but don't redistribute them by themselves\n" +
                    "and please credit Hexographer.)";
            JOptionPane.showMessageDialog(null, message, "About", JOptionPane.INFORMATION_MESSAGE);

        } else if (ae.getSource() == versionMI) {
            // Reports the running Java version and vendor, read from system properties.
            String message = " Java Version: " + System.getProperty("java.version") + " from " + System.getProperty("java.vendor") + "\n\n";
            message += "If the above Java version isn't at least Java 1.6.0_10, your version\n" +
                    "of Java doesn't know how to get extra memory from the web browser and you\n" +
                    "may have difficulty exporting large maps as .png images.\n\n" +
                    "You'll need to go to http://java.com/getjava/ to install the latest version\n" +
                    "and make sure your browser is set to use it, or go to the Hexographer forum\n" +
                    "to read how to set your current Java version to use extra memory at\n" +
                    "http://www.sample-studio.example/forum/index.php?topic=3.msg22#msg22";
            JOptionPane.showMessageDialog(null, message, "Java Version", JOptionPane.INFORMATION_MESSAGE);

        } else if (ae.getSource() == bugReportMI) {
            String message = "Please email support@sample-studio.example if you encounter a bug.\n\n";
            message += "The more description you can provide the better.  Here are some examples:\n";
            message += "Bad: Drawing lines doesn't work sometimes.\n";
            message += "Better: When I try to draw a line using the 'major boundary' freehand button\n";
            message += "   the lines are white instead of red.\n";
            message += "Best: When I try to draw a line using the 'major boundary' freehand button\n";
            message += "   the lines are white instead of red.  It only happens the first time I try\n";
            message += "   to draw a line with that button.  Drawing lines with the other buttons\n";
            message += "   works properly, even if I restart the program and the other line button\n";
            message += "   is the first button I'm using.  'Help'->'About' says version 1.33.";
            JOptionPane.showMessageDialog(null, message, "Report a Bug", JOptionPane.INFORMATION_MESSAGE);

        } else if (ae.getSource() == exportAreaPngMI) {
            // Export, print and upload frames are given the orientation; the boolean flags differ
            // between the whole-map and select-area variants.
            new ExportMapFrame(this, "Hex", isTrueColumns(), true, false);
        } else if (ae.getSource() == exportPngMI) {
            new ExportMapFrame(this, "Hex", isTrueColumns(), false, false);
        } else if (ae.getSource() == printAreaMI) {
            new PrintMapFrame(this, "Hex", isTrueColumns(), true);
        } else if (ae.getSource() == printMI) {
            new PrintMapFrame(this, "Hex", isTrueColumns(), false);
        } else if (ae.getSource() == exportPngAsIsMI) {
            // Writes the panel at its current size through the inherited exportImage, with a
            // matching file filter.
            exportImage("png", new PNGFileFilter());
        } else if (ae.getSource() == exportJpgMI) {
            exportImage("jpg", new JPGFileFilter());
        } else if (ae.getSource() == uploadMI) {
            new ExportMapFrame(this, "Hexes", isTrueColumns(), true, true);
        } else if (ae.getSource() == quickUploadMI) {
            // Reuses the last upload area, rescaled from the hex size of that upload to the
            // current one: a stored x of 200 at width 40 becomes 400 at width 80. Without a stored
            // area, the current save area, if any, decides the area flag passed to upload.
            if (data.getLastUploadAreaStartPt() != null) {
                data.setSaveAreaStartPt(
                        new Point(
                        data.getLastUploadAreaStartPt().x * data.getHexWidth() / data.getLastUploadSizes().x,
                        data.getLastUploadAreaStartPt().y * data.getHexHeight() / data.getLastUploadSizes().y));
                data.setSaveAreaEndPt(
                        new Point(
                        data.getLastUploadAreaEndPt().x * data.getHexWidth() / data.getLastUploadSizes().x,
                        data.getLastUploadAreaEndPt().y * data.getHexHeight() / data.getLastUploadSizes().y));
            }
            ExportMapFrame.upload(this, "Hexes", (data.getSaveAreaStartPt() != null), null, null);
        } else if (ae.getSource() == exportHtmlMI) {
            exportNotes();
        } else if (ae.getSource() == saveMI) {
            MapLoadSave.save(data, true, this);
        } else if (ae.getSource() == saveAsMI) {
            MapLoadSave.save(data, false, this);
        }

        // Removes the last point of the current line; an empty line is left alone.
        if (ae.getSource() == hexBar.getUndoLinePtButton() && getCurrentLine() != null
                && getCurrentLine().getPoints() != null && getCurrentLine().getPoints().size() > 0) {
            getCurrentLine().getPoints().remove(getCurrentLine().getPoints().size() - 1);
            repaint();
        }
        if (ae.getSource() == hexBar.selectLineButton) {
            setCurrentLine(null);
            data.setLineEditor(null);
            repaint();
        }
        if (ae.getSource() == hexBar.getStyledLineHashInvertButton()) {
            if (getCurrentLine() != null) {
                data.setLineHashInvert(getCurrentLine(), hexBar.getStyledLineHashInvertButton().isSelected());
            }
            repaint();
        }
        if (ae.getSource() == hexBar.getDeleteMapItemButton() && MapItem.currentMapItem != null) {
            data.removeMapItem(MapItem.currentMapItem);
            MapItem.currentMapItem = null;
            repaint();
        }
        // Starting a new line forgets the current one and its editor.
        if (ae.getSource() == hexBar.getNewLineButton() || ae.getSource() == hexBar.getFreehandLineButton()) {
            setCurrentLine(null);
            data.setLineEditor(null);
            repaint();
        }
        for (int i = 0; i < hexBar.getLineButtons().length; i++) {
            if (ae.getSource() == hexBar.getLineButtons()[i]) {
                data.setLineEditor(null);
                repaint();
            }
        }
        // The stroke list applies only to plain lines; styled lines keep the stroke from their
        // setting.
        if (ae.getSource() == hexBar.getArbLineStrokeList() && getCurrentLine() != null && !getCurrentLine().isStyled()) {
            data.setLineStyle(getCurrentLine(), (Line.Style) hexBar.getArbLineStrokeList().getSelectedItem());
            repaint();
        }
        if (ae.getSource() == hexBar.deleteLineButton && getCurrentLine() != null) {
            data.removeLine(getCurrentLine());
            setCurrentLine(null);
            repaint();
        }
        // Front and back buttons act on the current line and, separately, on the current map item.
        if (ae.getSource() == hexBar.getToFrontButton() && getCurrentLine() != null) {
            data.moveLineToFront(getCurrentLine());
            repaint();
        }
        if (ae.getSource() == hexBar.getToBackButton() && getCurrentLine() != null) {
            data.moveLineToBack(getCurrentLine());
            repaint();
        }
        if (ae.getSource() == hexBar.getToFrontButton() && MapItem.currentMapItem != null) {
            data.moveMapItemToFront(MapItem.currentMapItem);
            repaint();
        }
        if (ae.getSource() == hexBar.getToBackButton() && MapItem.currentMapItem != null) {
            data.moveMapItemToBack(MapItem.currentMapItem);
            repaint();
        }

        //zoom in: double the hex size and keep the view roughly centered
        if (ae.getSource() == settingsBar.zoomInButton) {
            // Doubling must keep both hex sides at most 600 pixels: a side of 320 would become 640
            // and is refused.
            if (data.getHexHeight() * 2 > 600 || data.getHexWidth() * 2 > 600) {
                JOptionPane.showMessageDialog(this,
                        "Zooming further in would make the hex width or height more than 600 pixels.\n\n" +
                        "Hex widths and heights must be less than 600 pixels.",
                        "Error: can not zoom further in", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The resize runs later on the event thread, after this event has finished.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    Rectangle rect = HexMapPanel.this.getVisibleRect();
                    // Builds a target for scrollRectToVisible from the doubled view origin shifted
                    // by about half a view: a 400-wide view at x = 100 gives x = 200 + 199 + 1 =
                    // 400, width 399, so the viewport scrolls to show 400 to 799, centred on 600,
                    // the old centre 300 doubled.
                    rect = new Rectangle(rect.x * 2, rect.y * 2, rect.width - 1, rect.height - 1);
                    rect.x = rect.x + rect.width / 2 + 1;
                    rect.y = rect.y + rect.height / 2 + 1;
                    // The size-ratio flag is held true only while the width, height, spinners and
                    // panel size change, and is cleared once they are done.
                    data.setSettingsizeratio(true);
                    data.setHexWidth(data.getHexWidth() * 2);
                    data.setHexHeight(data.getHexHeight() * 2);
                    setHexWidth(data.getHexWidth());
                    setHexHeight(data.getHexHeight());
                    settingsBar.hexWidthSpinner.setValue(Integer.valueOf(data.getHexWidth()));
                    settingsBar.hexHeightSpinner.setValue(Integer.valueOf(data.getHexHeight()));
                    recalculateAndSetSizes();
                    data.setSettingsizeratio(false);
                    HexMapPanel.this.repaint();
                    HexMapPanel.this.scrollRectToVisible(rect);
                    HexMapPanel.this.getParent().getParent().repaint();
                }
            });
        }

        //zoom out: halve the hex size and keep the view roughly centered
        if (ae.getSource() == settingsBar.zoomOutButton) {
            // Halving must keep both sides at least 10 pixels; integer division makes 19 into 9,
            // so it is refused.
            if (data.getHexHeight() / 2 < 10 || data.getHexWidth() / 2 < 10) {
                JOptionPane.showMessageDialog(this,
                        "Zooming further out would make the hex width or height less than 10 pixels.\n\n" +
                        "Hex widths and heights must be at least 10 pixels.",
                        "Error: can not zoom further out", JOptionPane.ERROR_MESSAGE);
                return;
            }
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    Rectangle rect = HexMapPanel.this.getVisibleRect();
                    // Halves the view centre and recentres the rectangle on it: a 400-wide view at
                    // x = 100 has centre 300, which becomes 150, so the target starts at -50.
                    int x = rect.x + rect.width / 2;
                    int y = rect.y + rect.height / 2;
                    x /= 2;
                    y /= 2;
                    rect.x = x - rect.width / 2;
                    rect.y = y - rect.height / 2;
                    data.setSettingsizeratio(true);
                    data.setHexWidth(data.getHexWidth() / 2);
                    data.setHexHeight(data.getHexHeight() / 2);
                    setHexWidth(data.getHexWidth());
                    setHexHeight(data.getHexHeight());
                    settingsBar.hexWidthSpinner.setValue(Integer.valueOf(data.getHexWidth()));
                    settingsBar.hexHeightSpinner.setValue(Integer.valueOf(data.getHexHeight()));
                    recalculateAndSetSizes();
                    data.setSettingsizeratio(false);
                    HexMapPanel.this.repaint();
                    HexMapPanel.this.scrollRectToVisible(rect);
                    HexMapPanel.this.getParent().getParent().repaint();
                    HexMapPanel.this.scrollRectToVisible(rect);
                }
            });
        }

        if (ae.getSource() == terrainWizardMI) {
            JOptionPane.showMessageDialog(getParent(), "This feature is not yet implemented.\n\n", "Beta Feature", JOptionPane.INFORMATION_MESSAGE);
        }
        if (ae.getSource() == terrainWizardRandomMI) {
            JOptionPane.showMessageDialog(getParent(), "This feature is not yet implemented.\n\n", "Beta Feature", JOptionPane.INFORMATION_MESSAGE);
        }
        if (ae.getSource() == undoTerrainWizardMI) {
            JOptionPane.showMessageDialog(getParent(), "This feature is not yet implemented.\n\n", "Beta Feature", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Asks for an .html file, writes each note's title and hex location as a heading with its
     * description below, and remembers the folder on success; any exception shows an error dialog
     * with its message.
     */
    protected void exportNotes() {
        try {
            boolean retry = true;
            String filename = "";
            // The chooser reopens until the user cancels or picks a name that is new or confirmed
            // for overwrite; .html is appended when missing.
            while (retry) {
                JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);
                fc.setAcceptAllFileFilterUsed(false);
                fc.setSelectedFile(new File("mymap.html"));
                fc.setFileFilter(new GenericFileFilter("html", "HTML Files"));
                int returnVal = fc.showSaveDialog(this);
                if (returnVal == JFileChooser.CANCEL_OPTION) {
                    return;
                }
                File aFile = fc.getSelectedFile();
                filename = aFile.getAbsolutePath();
                if (!filename.endsWith(".html")) {
                    filename += ".html";
                }
                aFile = new File(filename);
                if (aFile.exists()) {//if the file already exists
                    int confirm = JOptionPane.showConfirmDialog(fc, "A file with that name already exists.  Overwrite it?",
                            "Overwrite File?", JOptionPane.OK_CANCEL_OPTION);
                    if (confirm == JOptionPane.NO_OPTION) {
                        retry = true;
                        continue;
                    } else if (confirm == JOptionPane.CANCEL_OPTION) {
                        retry = true;
                        continue;
                    } else if (confirm == JOptionPane.YES_OPTION) {
                        retry = false;
                    }
                } else {
                    retry = false;
                }
            }

            //write HTML
            StringBuilder s = new StringBuilder("<html>\n<head>\n<title>Notes from Hexographer</title>\n</head>\n<body>\n\n");

            // A new hex map has no number settings yet; it gets the defaults.
            if (data.getHexNumberSettings() == null) {
                data.setHexNumberSettings(new HexNumberSettings());
            }
            for (Note n : data.getNotesMap().values()) {
                // Locations use the same starting offsets and order as the on-map numbers but
                // always pad to two digits: a note at hex (4, 11) with starts of 1 and an empty
                // separator reads 0512.
                int x = n.getHexX() + data.getHexNumberSettings().getHexNumberXStart();
                int y = n.getHexY() + data.getHexNumberSettings().getHexNumberYStart();
                String loc;
                if ("Col Row".equals(data.getHexNumberSettings().getHexNumberOrder())) {
                    loc = (x < 10 ? "0" : "") + x + data.getHexNumberSettings().getHexNumberSeparator() + (y < 10 ? "0" : "") + y;
                } else {
                    loc = (y < 10 ? "0" : "") + y + data.getHexNumberSettings().getHexNumberSeparator() + (x < 10 ? "0" : "") + x;
                }
                s.append("<h3>").append(n.getTitle()).append(" (").append(loc).append(")</h3>\n");
                s.append("<p>").append(n.getDescription()).append("</p>\n\n");
            }
            s.append("</body>\n</html>");

            FileWriter fw = new FileWriter(filename);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(s.toString());
            bw.flush();
            bw.close();
            fw.close();

            JOptionPane.showMessageDialog(this, "File saved successfully:\n" + filename, "File Saved", JOptionPane.INFORMATION_MESSAGE);

            // Kept as the next chooser's starting folder.
            Ographer.lastUsedDirectory = new File(filename).getParentFile();
        } catch (Exception ex) {
            String message = "There was an error while writing your notes.\n\n" + ex.getMessage();
            JOptionPane.showMessageDialog(this, message, "Error writing notes", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

    @Override
    public void menuCanceled(MenuEvent e) {
        // Cancelling a menu clears the selected hex by setting both coordinates to -1.
        data.setSelectedx(-1);
        data.setSelectedy(-1);
    }

    @Override
    public void menuDeselected(MenuEvent e) {
    }

    @Override
    public void menuSelected(MenuEvent e) {
    }

    public static boolean getShowHexTerrainIcons() {
        // Icons count as shown while the static menu item is null.
        if (showHexTerrainIconsMI == null) {
            return true;
        }
        return showHexTerrainIconsMI.isSelected();
    }

    /**
     * Lists folders, so the user can browse, and files whose extension after the last dot is jpg
     * in any letter case.
     */
    class JPGFileFilter extends FileFilter {

        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }
            String s = f.getName();
            int i = s.lastIndexOf('.');
            // The dot must be neither the first nor the last character, so .jpg and photo. are
            // rejected while Photo.JPG is accepted.
            if (i > 0 && i < s.length() - 1) {
                String ext = (s.substring(i + 1)).toLowerCase();
                if (ext.equals("jpg")) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getDescription() {
            return "JPG image format.";
        }
    }
}
