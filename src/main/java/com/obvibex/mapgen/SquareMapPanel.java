/*
 * Draws and edits a map laid out on a square grid, and handles the tool bar and menu events that
 * change it. The constructor stores the map's lists in the shared data object, using empty
 * collections in place of nulls. It then registers the panel as listener on the tool bar controls,
 * reads an optional underlay image, sizes the panel and installs the frame's menu bar. paint draws
 * the layers in a fixed order, from underlay through contours, grid, lines, numbers, items, notes
 * and texts, then masks rooms and overlays guides. Shapes are stored in units of 300 per cell and
 * scaled by cell size over 300 when drawn, so zooming changes only the cell size.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.LineSetting;
import com.obvibex.mapgen.model.MapItemSetting;
import com.obvibex.mapgen.model.Note;
import com.obvibex.mapgen.model.TextSetting;
import com.obvibex.util.GenericFileFilter;

import java.awt.AlphaComposite;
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
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Is the JPanel on which the map data is drawn.
 * The SquareMapPanel also handles the actions from the Menu.
 */
public class SquareMapPanel extends MapPanel implements MouseListener, MouseMotionListener, ActionListener, ChangeListener, MenuListener {
    /**
     * The tool bar and its line and text button arrays are used right away, so hb must be fully
     * built before this panel is created. Each collection argument may be null and is then
     * replaced. The settings objects receive a back-reference to this panel near the end.
     */
    public SquareMapPanel(int w, int h, int hexw, int hexh, JFrame f, HexBar hb, Ographer gen, List<Line> l, List<Text> txt, List<Contour> contours, List<MapItem> mapitems, List<Token> tokens, Map<Point,SimpleSymbol> symbolmap, Map<Object, Note> notesmap, List<Note> preNotes, List<Note> postNotes, TextSettingsUI textsettings, HexNumberSettings hexnumbersettings, Map<String,Object> mapkeysettings, ShowHidePanel shp, String importfn) {
        TYPE = "SQUARE"; //Square Map

        // Swing only delivers key events to a component that is focusable and holds focus, so the
        // key listener added next would get nothing without this.
        setFocusable(true);
        addKeyListener(this); //Required so the MapPaneldata can listen for special keystrokes
        showHidePanel = shp;
        
        // With no layout manager, the panel's size comes only from the explicit calls in
        // recalculateAndSetSizes.
        setLayout(null);
        setBackground(Color.WHITE);
        data.setNumHexesWide(w);
        data.setNumHexesHigh(h);
        data.setHexWidth(hexw);
        data.setHexHeight(hexh);

        // The panel keeps its own copy of the cell size, and that copy must match data.
        // getHexPointX/Y, recalculateAndSetSizes and drawSnap's snapping read the panel copy. Grid
        // drawing, normalizePoint and the unit scaling read data's copy. The zoom handlers update
        // both copies the same way.
        setHexHeight(data.getHexHeight());
        setHexWidth(data.getHexWidth());

        parentFrame = f;
        hexBar = hb;
        data.setHexNumberSettings( hexnumbersettings );

        ographer = gen;

        //Add this panel as a listener for line drawing
        hexBar.selectLineButton.addActionListener(this);   
        hexBar.getUndoLinePtButton().addActionListener(this);
        hexBar.getNewLineButton().addActionListener(this);
        for(int i=0;i<hexBar.getLineButtons().length;i++) {
            hexBar.getLineButtons()[i].addActionListener(this);
        }        
        for(int i=0;i<hexBar.getTextButtons().length;i++) {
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
        hexBar.getSelectMapItemButton().addChangeListener(this);
        hexBar.getEditShapePanel().deleteSelectedButton.addActionListener(this);
        hexBar.getEditShapePanel().moveShapeToFrontButton.addActionListener(this);
        hexBar.getEditShapePanel().moveShapeToBackButton.addActionListener(this);

        //Build the mapkey for later use
        mapKeyFrame = new MapKeyFrame(this, mapkeysettings);

        // When the caller passes a list it goes to data as given; a null becomes a fresh empty
        // collection, so drawing and editing can iterate without null checks.
        if(l!=null) {
            data.setLines(l);
        } else {
            data.setLines(new ArrayList<Line>());
        }

        if( contours != null ) {
            data.setContours(contours);
        } else {
            data.setContours(new ArrayList<Contour>());
        }

        if( txt != null ) {
            data.setTexts(txt);
        } else {
            data.setTexts(new ArrayList<Text>());
        }

        if( mapitems != null) {
            data.setMapItems(mapitems);
        } else {
            data.setMapItems(new ArrayList<MapItem>());
        }

        if( symbolmap != null) {
            data.setSymbolMap(symbolmap);
        } else {
            data.setSymbolMap(new HashMap<Point,SimpleSymbol>());
        }

        if( notesmap != null) {
            data.setNotesMap(notesmap);
        } else {
            data.setNotesMap(new HashMap<Object,Note>());
        }

        // The pre- and post-note lists are stored first and then read back, which has the same
        // effect: a null argument ends as an empty list.
        data.setPreNotesMap( preNotes );
        if( data.getPreNotesMap() == null ) {
            data.setPreNotesMap(new ArrayList<Note>());
        }

        data.setPostNotesMap( postNotes );
        if( data.getPostNotesMap() == null ) {
            data.setPostNotesMap(new ArrayList<Note>());
        }

        // This runs before the underlay below is read, so the image read by this constructor is
        // not scaled by this call.
        recalculateAndSetSizes();

        //Try to read the underlay image if it exists
        if( importfn != null && !importfn.equals("") && !importfn.equals("None Set") ) {
        try {
            // The file is read as image 0 through the readers the ImageIO registry returns for the
            // png suffix. Any failure, such as a missing or unreadable file, is caught and logged,
            // so construction carries on without stopping.
            ImageInputStream iis = new MemoryCacheImageInputStream( new FileInputStream( importfn ) );
            Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("png");
            while(irs.hasNext()) {
                ImageReader ir = irs.next();
                ir.setInput(iis);
                backgroundImageOrig = ir.read(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("NO read:"+importfn);
        }
        }

        setVisible(true);

        // Mouse listeners are attached only after data holds its lists and sizes, so mouse
        // handling never sees unset collections.
        addMouseListener(this);
        addMouseMotionListener(this);

        // Both settings objects get this panel as back-reference after being stored in data,
        // presumably so they can reach the panel when their values change.
        data.setTextSettings(textsettings);
        data.getTextSettings().setMapPanel( this );
        data.setHexNumberSettings(hexnumbersettings);
        data.getHexNumberSettings().setMapPanel( this );

        hexBar.updateStyledTextButtons();

        createPopupMenu();
        // The menus are built last; createMenu replaces whatever menu bar the frame had.
        createMenu(f); //Builds the Menu
    }
      
    /**
     * Does nothing here; the right-click popup is built fresh on each click in rightMouseClicked.
     */
    protected void createPopupMenu() {
    }

     //Builds the Menu
    protected void createMenu(JFrame f) {
        JMenuBar menubar = new JMenuBar();
        JMenu filemenu = new JMenu("File");

        saveMI = new JMenuItem("Save");
        saveMI.addActionListener(this);
        filemenu.add(saveMI);

        saveAsMI = new JMenuItem("Save As...");
        saveAsMI.addActionListener(this);
        filemenu.add(saveAsMI);

        exportPngAsIsMI = new JMenuItem("Export Current Size as PNG Image");
        exportPngAsIsMI.addActionListener(this);
        filemenu.add(exportPngAsIsMI);

        exportPngMI = new JMenuItem("Resize and Export as PNG Image");
        exportPngMI.addActionListener(this);
        filemenu.add(exportPngMI);

        exportAreaPngMI = new JMenuItem("Select Area, Resize and Export Area as PNG Image");
        exportAreaPngMI.addActionListener(this);
        filemenu.add(exportAreaPngMI);

        uploadMI = new JMenuItem("Upload");
        uploadMI.addActionListener(this);
        filemenu.add(uploadMI);

        quickUploadMI = new JMenuItem("Quick Upload");
        quickUploadMI.addActionListener(this);
        filemenu.add(quickUploadMI);

        printMI = new JMenuItem("Print");
        printMI.addActionListener(this);
        filemenu.add(printMI);

        printAreaMI = new JMenuItem("Select and Print Area");
        printAreaMI.addActionListener(this);
        filemenu.add(printAreaMI);

        exportJpgMI = new JMenuItem("Export as JPG Image");
        exportJpgMI.addActionListener(this);

        exportHtmlMI = new JMenuItem("Export Notes as basic HTML");
        exportHtmlMI.addActionListener(this);
        filemenu.add(exportHtmlMI);

        onePageDungeonMI = new JMenuItem("1-Page Dungeon Wizard");
        onePageDungeonMI.addActionListener(this);
        filemenu.add(onePageDungeonMI);

        menubar.add(filemenu);

        JMenu optionsmenu = new JMenu("Options");
        editTitleMI = new JMenuItem("Edit Title");
        editTitleMI.addActionListener(this);
        optionsmenu.add(editTitleMI);

        editNoteMI = new JMenuItem("Edit Note (w/o Location)");
        editNoteMI.addActionListener(this);
        optionsmenu.add(editNoteMI);

        overrideHideMI = new JCheckBoxMenuItem("Show All Rooms/Areas");
        overrideHideMI.addActionListener(this);
        optionsmenu.add(overrideHideMI);

        JMenu hexOverlay = new JMenu("Grid Overlay Type");
        squareOverlayMI = new JCheckBoxMenuItem("Squares");
        hexOverlayTrueRowsMI = new JCheckBoxMenuItem("Hexes: True Rows");
        hexOverlayTrueColumnsMI = new JCheckBoxMenuItem("Hexes: True Columns");
        squareOverlayMI.addActionListener(this);
        hexOverlayTrueRowsMI.addActionListener(this);
        hexOverlayTrueColumnsMI.addActionListener(this);
        
        hexOverlay.add(squareOverlayMI);
        hexOverlay.add(hexOverlayTrueColumnsMI);
        hexOverlay.add(hexOverlayTrueRowsMI);

        // The button group makes the three overlay choices exclusive. With Squares selected by
        // default, paintGridOrHexOverlay and paintNumbers find one overlay selected at a time.
        ButtonGroup hexoverlaygroup = new ButtonGroup();
        hexoverlaygroup.add(squareOverlayMI);
        hexoverlaygroup.add(hexOverlayTrueColumnsMI);
        hexoverlaygroup.add(hexOverlayTrueRowsMI);

        squareOverlayMI.setSelected(true); //Default
        optionsmenu.add(hexOverlay);

        largeDrawTerrainMI = new JCheckBoxMenuItem("Draw 9 Tiles at Once");
        largeDrawTerrainMI.addActionListener(this);

        linesIndependentOfHexSizeMI = new JCheckBoxMenuItem( "Make New Line Widths Independent of Grid Size");
        linesIndependentOfHexSizeMI.addActionListener(this);
        optionsmenu.add(linesIndependentOfHexSizeMI);

        resizeNumHexesMI = new JMenuItem("Expand/Shrink Number of Squares...");
        resizeNumHexesMI.addActionListener(this);
        optionsmenu.add(resizeNumHexesMI);

        mapKeySetupMI = new JMenuItem("Configure Map Key...");
        mapKeySetupMI.addActionListener(this);

        menubar.add(optionsmenu);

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

        f.setJMenuBar(menubar);
    }

    protected void generateHexes() {
    }

    /**
     * Always false for this panel, whatever overlay is chosen in the menu; the export and print
     * frames opened from actionPerformed receive this value.
     */
    @Override
    public boolean isTrueColumns() {
        return false;
    }

    /**
     * The layers are painted in order and each one overdraws the ones before it. Moving a call
     * changes what covers what, for example numbers drawn over lines, and texts over notes.
     */
    @Override
    public void paint(Graphics g) {
        // 255/255.0f is 1.0, a fully opaque source-over composite, so shapes drawn without their
        // own alpha fully cover what lies beneath.
        Composite acomposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 255/255.0f);
        ((Graphics2D)g).setComposite(acomposite);
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);


        // The gray backdrop is drawn only on screen; while an image is being exported the
        // background is left to whoever supplied the graphics. With no clip the whole panel is
        // filled, otherwise only the clip area.
        if (! data.isPaintingImage() ) {
            g.setColor(Color.LIGHT_GRAY);
            if( g.getClipBounds() == null) {
                g.fillRect(0, 0, getWidth(), getHeight());
            } else {
                g.fillRect((int) g.getClipBounds().getX(), (int) g.getClipBounds().getY(), (int) g.getClipBounds().getWidth(), (int) g.getClipBounds().getHeight());
            }
        }

        paintUnderlay(g);

        // Factors that turn stored units (300 per cell) into pixels: a 60-pixel cell gives 0.2, so
        // a point stored at 150 units is drawn 30 pixels in.
        double adjustedwidth = getHexWidth()  / (300.0);
        double adjustedheight= getHexHeight() / (300.0);

        // The static contour cache counter is reset so that it counts misses for this paint pass
        // only.
        Contour.CACHE_MISS_COUNT = 0;
        paintContours(g, adjustedwidth, adjustedheight, 275);

        // The grid is drawn after contours so filled shapes do not cover it, but before lines,
        // items and texts, which can cover it.
        paintGridOrHexOverlay(g);

        paintLines(g, adjustedwidth, adjustedheight);

        paintNumbers(g);

        paintMapItems((Graphics2D) g, adjustedwidth, adjustedheight);

        paintNotes((Graphics2D) g);

        // paintCenterDots receives the size of one cell, as a rectangle at the origin.
        Rectangle b = new Rectangle(0,0,getHexWidth(),getHexHeight());
        paintCenterDots(g, b);

        paintTexts(g, adjustedwidth, adjustedheight);

        paintTextSelectionHandles(g, adjustedwidth, adjustedheight);

        // The line and contour being edited are decorated after all stored content, so their
        // handles stay visible on top.
        if( data.getLineEditor() != null ) {
            data.getLineEditor().decorateCurrentLine(g);
        }

        if( data.getContourEditor() != null ) {
            data.getContourEditor().decorateCurrentContour(g);
        }

        // The mask starts as the whole panel and has each listed room's shape cut out, then is
        // filled black. Contours in this list therefore stay visible and everything else is
        // blacked out. The mask is skipped when the list is empty or the Show All Rooms item is
        // checked.
        if( data.getRoomsToHide().size() > 0 && !overrideHideMI.isSelected() ) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            
            //Create a full shape
            Shape mShapeOne = new Rectangle2D.Double(0,0,getWidth(),getHeight());
            Area areaOne = new Area(mShapeOne);

            for(Contour c : data.getRoomsToHide() ) {
                // Room shapes are scaled with data's cell size over 300, the same factor the
                // contour layer uses, so the cut-outs line up with the drawn rooms.
                Shape mShapeTwo = c.getShape(data.getHexWidth()/300.0, data.getHexHeight()/300.0);
                Area areaTwo = new Area(mShapeTwo);
                areaOne.subtract(areaTwo); //Subtract the smaller shapes from the areaOne to leave areaOne with the visible area.
            }

            g2.setPaint(Color.BLACK);
            g2.fill(areaOne);
        }

        //Draw the area about to be cropped
        if( data.isSelectingAreaForSave() && data.getSaveAreaStartPt() != null && data.getSaveAreaEndPt() != null ) {
            int w = Math.abs( data.getSaveAreaEndPt().x - data.getSaveAreaStartPt().x );
            int h = Math.abs( data.getSaveAreaEndPt().y - data.getSaveAreaStartPt().y );
            int x2 = Math.min( data.getSaveAreaStartPt().x, data.getSaveAreaEndPt().x );
            int y2 = Math.min( data.getSaveAreaStartPt().y, data.getSaveAreaEndPt().y );

            g.setColor( Color.RED );
            g.drawRect(x2, y2, w, h);
        }

        //Line from the feature being moved to the mouse
        if( data.getMoveFeaturePt() != null ) {
            g.setColor( Color.CYAN );
            g.drawLine( (int) data.getMoveFeaturePt().getX(),(int) data.getMoveFeaturePt().getY(), (int) data.getLastMousePt().getX(),(int) data.getLastMousePt().getY() );
        }

        //Return the painting back to the saved alpha composite
        ((Graphics2D)g).setComposite(acomposite);
    }

    /**
     * Paints the grid lines for a selected type of grid (Squares, True Rows, True Columns, etc.)
     * @param g
     */
    public void paintGridOrHexOverlay(Graphics g) {
        if( !showHidePanel.isShowHexBorders() ) {
            return;
        }

        if( squareOverlayMI.isSelected() ) {
            //Draw the squares/hexagon borders
            g.setColor(getBorderColor());
            // Vertical lines start at x=0 and move one cell width per column, each running the
            // full grid height. Horizontal lines do the same per row, across the full grid width.
            int x = 0;
            int fullheight = data.getHexHeight() * data.getNumHexesHigh() ;
            for (int i = 0; i < data.getNumHexesWide(); i++) {
                g.drawLine(x, 0, x, fullheight);
                x += data.getHexWidth();
            }

            int y = 0;
            int fullwidth = data.getHexWidth() * data.getNumHexesWide();
            for (int j = 0; j < data.getNumHexesHigh(); j++) {
                g.drawLine(0, y, fullwidth, y);
                y += data.getHexHeight();
            }
        }

        // The integer arithmetic multiplies before dividing to keep precision. With 48×48 cells, a
        // hex is 48*65/48 = 65 wide, columns begin at -(48*17/96) = -8, and each next column
        // starts 65*3/4 = 48 pixels further right. Odd columns start half a cell lower. Columns
        // stop once x reaches the grid's pixel width, and each column stops once y reaches its
        // pixel height.
        if( hexOverlayTrueColumnsMI.isSelected() ) {
            //Draw the hexagon borders; each hex is 65/48 of the grid height wide
            int hexwidth = data.getHexHeight() * 65/48;
            int x = 0 - (data.getHexWidth() * 17/96);
            int colcount = 0;
            while(x < (data.getHexWidth()*data.getNumHexesWide()) ) {
                int y = 0;
                if(colcount % 2 == 1 ) { //Odd columns are offset downward
                    y += (data.getHexHeight()/2);
                }
                while(y < (data.getHexHeight()*data.getNumHexesHigh())) {
                    g.drawPolygon(getPolygon(x,y,hexwidth,data.getHexHeight(), true));
                    y += data.getHexHeight();
                }
                x += (hexwidth) * 3/4;
                colcount++;
            }
        } else if( hexOverlayTrueRowsMI.isSelected() ) {
            //Draw the hexagon borders; each hex is 65/48 of the grid width high
            int hexheight = data.getHexWidth() * 65/48;
            int y = 0 - (data.getHexHeight() * 17/96);
            int rowcount = 0;
            while(y < (data.getHexHeight()*data.getNumHexesHigh()) ) {
                int x = 0;
                if(rowcount % 2 == 1 ) { //Odd rows are offset by a half hex to the right
                    x += (data.getHexWidth()/2);
                }

                while(x < (data.getHexWidth()*data.getNumHexesWide())) {
                    g.drawPolygon(getPolygon(x,y,data.getHexWidth(),hexheight, false));
                    x += data.getHexWidth();
                }
                y += hexheight * 3/4;
                rowcount++;
            }
        }
    }

    /**
     * Returns a six-sided polygon inside the box w by h at (xLoc,yLoc), with fractional offsets
     * truncated before the location is added. With truecols the hexagon has flat top and bottom
     * edges and side points at half height. Otherwise it has pointed top and bottom. For example,
     * w=40, h=48, pointed gives (0,12),(20,0),(40,12),(40,36),(20,48),(0,36).
     */
    public Polygon getPolygon(int xLoc, int yLoc, int w, int h, boolean truecols) {
        double quarterw = w/4.0;
        double halfw = w/2.0;
        double halfh = h/ 2.0;
        double quarterh = h/ 4.0;
        if(truecols) {
            int[] vxs = new int[]{xLoc, (int) quarterw + xLoc, (int) (quarterw * 3.0) + xLoc,
                w + xLoc, (int) (quarterw * 3.0) + xLoc, (int) quarterw + xLoc};
            int[] vys = new int[]{(int) halfh + yLoc, yLoc,
                yLoc, (int) halfh + yLoc,
                h + yLoc, h + yLoc};
            return new Polygon(vxs, vys, vxs.length);
            
        } else {
            int[] hxs = new int[]{xLoc, (int) halfw + xLoc, xLoc + w,
                xLoc + w, (int) halfw + xLoc, xLoc};
            int[] hys = new int[]{(int) quarterh + yLoc, yLoc,
                (int) quarterh + yLoc, (int) ((3.0 * quarterh) + yLoc),
                yLoc + h, (int) (3.0*quarterh) + yLoc};
            return new Polygon(hxs, hys, hxs.length);
        }
    }

     /**
     * Paints the Numbers for the Squares
     *
     * @param g
     */
    public void paintNumbers(Graphics g) {
        if( settingsBar.getShowHidePanel().isNumberHexes() ) {
            Font prior = g.getFont();
            Font nhfont = new Font( data.getHexNumberSettings().getHexNumberFontFace(),
                    data.getHexNumberSettings().getHexNumberFontStyle(),
                    ( data.getHexWidth()* data.getHexNumberSettings().getHexNumberFontSize())/100);
            g.setFont( nhfont );
            g.setColor( data.getHexNumberSettings().getHexNumberFontColor() );
            
            String separator = data.getHexNumberSettings().getHexNumberSeparator();

            int xstart = data.getHexNumberSettings().getHexNumberXStart();
            int ystart = data.getHexNumberSettings().getHexNumberYStart();
            boolean xxyy = data.getHexNumberSettings().getHexNumberOrder().equals("Col Row");
            boolean bottom = data.getHexNumberSettings().getHexNumberTopBottom().equals("Bottom");
            // The "00" option sets both flags, so numbers below 10 get two zeros and those below
            // 100 one: 7 gives "007" and 42 gives "042". The "0" option pads only below 10, so 7
            // gives "07".
            boolean prepadzero = "0".equals(data.getHexNumberSettings().getPrePadOption()) ||
                                 "00".equals(data.getHexNumberSettings().getPrePadOption());
            boolean prepaddoublezero = "00".equals(data.getHexNumberSettings().getPrePadOption());

            FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(nhfont);

            // Each cell starts at its top-left corner from getHexPointX/Y. It is then shifted the
            // same way the hex overlay shifts odd columns or rows, so labels follow the drawn
            // hexes.
            for (int x = 0; x < data.getNumHexesWide(); x++) {
                for (int y = 0; y < data.getNumHexesHigh(); y++) {
                    int pixelx = getHexPointX(x, y);
                    int pixely = getHexPointY(x, y);
                 
                    if (hexOverlayTrueColumnsMI.isSelected() && x % 2 == 1) { //Short-circuted for non-column-trues
                        pixely += (data.getHexHeight() / 2); //Odd columns are offset downward.
                    } else if (hexOverlayTrueRowsMI.isSelected() && y % 2 == 1) {
                        pixelx += (data.getHexWidth() / 2); //Odd rows are offset by a half hex to the right
                    }

                    StringBuilder sb = new StringBuilder();
                    // Each label is the first coordinate, the separator and the second coordinate,
                    // offset by the configured start values. With an x start of 1, column 0 is
                    // labelled 1. A negative value gets its sign before padding, so -3 with "0"
                    // becomes "-03".
                    if( xxyy ) { //Do x,y ordering otherwise do y,x
                        if( (x+xstart) >= 0 ) {
                            if( prepaddoublezero && (x+xstart) < 100 ) {
                                sb.append( "0" );
                            }
                            if( prepadzero && (x+xstart) < 10 ) {
                                sb.append( "0" );
                            }
                            sb.append( x+xstart );
                        } else {
                            sb.append( "-" );
                            int num = Math.abs(x+xstart);
                            if( prepaddoublezero && num < 100 ) {
                                sb.append( "0" );
                            }
                            if( prepadzero && num < 10 ) {
                                sb.append( "0" );
                            }
                            sb.append( num );
                        }

                        sb.append( separator );

                        if( (y+ystart) >= 0 ) {
                            if( prepaddoublezero && (y+ystart) < 100 ) {
                                sb.append( "0" );
                            }
                            if( prepadzero && (y+ystart) < 10 ) {
                                sb.append( "0" );
                            }
                            sb.append( y+ystart );
                        } else {
                            sb.append( "-" );
                            int num = Math.abs(y+ystart);
                            if( prepaddoublezero && num < 100 ) {
                                sb.append( "0" );
                            }
                            if( prepadzero && num < 10 ) {
                                sb.append( "0" );
                            }
                            sb.append( num );
                        }
                    } else { //y,x
                        if( (y+ystart) >= 0 ) {
                            if( prepaddoublezero && (y+ystart) < 100 ) {
                                sb.append( "0" );
                            }
                            if( prepadzero && (y+ystart) < 10 ) {
                                sb.append( "0" );
                            }
                            sb.append( y+ystart );
                        } else {
                            sb.append( "-" );
                            int num = Math.abs(y+ystart);
                            if( prepaddoublezero && num < 100 ) {
                                sb.append( "0" );
                            }
                            if( prepadzero && num < 10 ) {
                                sb.append( "0" );
                            }
                            sb.append( num );
                        }

                        sb.append( separator );

                        if( (x+xstart) >= 0 ) {
                            if( prepaddoublezero && (x+xstart) < 100 ) {
                                sb.append( "0" );
                            }
                            if( prepadzero && (x+xstart) < 10 ) {
                                sb.append( "0" );
                            }
                            sb.append( x+xstart );
                        } else {
                            sb.append( "-" );
                            int num = Math.abs(x+xstart);
                            if( prepaddoublezero && num < 100 ) {
                                sb.append( "0" );
                            }
                            if( prepadzero && num < 10 ) {
                                sb.append( "0" );
                            }
                            sb.append( num );
                        }
                    }

                    // The label is centered across the cell: x moves by half of (cell width minus
                    // text width). Bottom placement puts the baseline 2 pixels above the cell's
                    // bottom edge. Top placement puts it one text height below the top.
                    Rectangle2D bounds = fm.getStringBounds(sb.toString(), this.getGraphics());
                    pixelx = pixelx + (int)((data.getHexWidth() - bounds.getWidth())/2.0);
                    if( bottom ) {
                        pixely = pixely + data.getHexHeight() - 2;
                    } else {
                        pixely += (int) bounds.getHeight();
                    }
                    g.drawString(sb.toString(), pixelx, pixely);
                }
            }

            g.setFont(prior);
        }
    }

    /**
     * Only notes whose key is a Point, meaning a grid location, are drawn. Notes keyed any other
     * way are skipped. The font is the cell height divided by 2.5: a 50-pixel cell gives 20.
     */
    public void paintNotes(Graphics2D g) {
        if(showHidePanel.isShowNotes() ) {
            Font f = new Font("Courier",Font.PLAIN,(int) (data.getHexHeight()/ 2.5)); //Slightly smaller so it has room to be drawn up.
            g.setFont(f);
            FontRenderContext frc = g.getFontRenderContext();

            Set<Object> notepoints = data.getNotesMap().keySet();
            for(Object noteid: notepoints) {
                //Only notes placed at a grid point are drawn
                if( noteid instanceof Point ) {
                    Point notept = (Point) noteid;
                    Note n = data.getNotesMap().get( notept );
                    if( n != null ) {
                        int pixelx = getHexPointX( notept.x, notept.y );
                        int pixely = getHexPointY( notept.x, notept.y );

                        Rectangle bounds = new Rectangle(pixelx, pixely, getHexWidth(), getHexHeight() );

                        // Notes whose cell lies outside the current clip are skipped, which saves
                        // work on partial repaints.
                        if(g.getClipBounds() != null) {
                            if(!g.getClipBounds().intersects(bounds)) {
                                continue;
                            }
                        }

                        // The label is the first word of the trimmed title, so "Guard Room" shows
                        // "Guard". A null title shows ".".
                        String s = n.getTitle();
                        //If no title set, draw a dot
                        if(s==null) s=".";
                        s = s.trim();
                        //Get first word
                        if(s.indexOf(' ') > 0) {
                            s = s.substring(0,s.indexOf(' '));
                        }

                        Rectangle2D sbounds = f.getStringBounds(s, frc );
                        // The slack between half a cell height and the text height is truncated to
                        // whole pixels. Half of it is later added to the baseline to center the
                        // text in its box.
                        float boundsdiff = (int) ( (data.getHexHeight()/ 2) - sbounds.getHeight() );

                        //Create a background for the text
                        sbounds.setRect( sbounds.getX() + pixelx + 2, pixely + (data.getHexHeight()/4), sbounds.getWidth() + 4, (data.getHexHeight()/ 2) );
                        g.setColor(Color.LIGHT_GRAY);
                        g.fill(sbounds);
                        g.setColor(Color.BLACK);
                        g.draw(sbounds);
                        // The baseline is placed three quarters of the way down the box, plus half
                        // the slack, which keeps the text visually centered.
                        g.drawString(s, (int) sbounds.getX()+2, (int) (sbounds.getY()+ (sbounds.getHeight()*3/4.0) + (boundsdiff/2.0f) )  );
                    }
                }
            }
        }
    }

    /**
     * Rounds the mouse position to the nearest quarter cell, then converts it to units and appends
     * it as the last point of the current line. For a 60-pixel cell height: quarter 15, eighth
     * 7.5, mouse y 52 gives floor(59.5/15)=3, so 45 pixels, which is 45*300/60 = 225 units.
     */
    @Override
    public void drawSnap(MouseEvent me) {
        //Snap to 1/4 hexes
        int y = (int) ( ((((int) ((me.getY()+ (getHexHeight()/8.0))/(getHexHeight()/4.0))) * (getHexHeight()/4.0) ) * 300.0 / (double) data.getHexHeight() ) );
        int x = (int) ( ((((int) ((me.getX()+ (getHexWidth()/8.0))/(getHexWidth()/4.0))) * (getHexWidth()/4.0) ) * 300.0 / (double) data.getHexWidth() ) );
        // The current line must already exist.
        data.addPointToLine(data.getCurrentLine(), data.getCurrentLine().getPoints().size(), new Point(x,y));
        repaint();
    }

    @Override
    public boolean isClassicIconsSet() {
        return settingsBar.isClassicIconsSet();
    }

    @Override
    public void rightMouseClicked(MouseEvent me, int column, int row) {
        System.out.println("rightmouse");
        Contour contour = null;
        JPopupMenu popup = new JPopupMenu();

        for(int i=data.getContoursx().size()-1;i>=0;i--) {
            Contour c = data.getContoursx().get(i);
            if( c.isRoomOrCorridor && c.contains(me.getPoint(), data.getHexWidth()/300.0, data.getHexHeight()/300.0) ) {
                contour = c;
                break;
            }
        }

        if(contour != null) {
            final Contour c2 = contour;
            JMenuItem showhide = new JMenuItem("Show Room/Area");

            // The label follows the room set used by paint. With an empty set, adding this room
            // blacks out all other rooms. If the room is already in the set, removing it hides it.
            // Otherwise, adding it makes it visible again.
            if( data.getRoomsToHide().size() == 0 ) {
                showhide.setText("Hide All But This Room");
            }

            if( data.getRoomsToHide().contains(contour) ) {
                showhide.setText("Hide Room/Area");
            }

            showhide.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // Clicking toggles this room's membership in the set. The repaint then
                    // rebuilds the mask in paint.
                    if( data.getRoomsToHide().contains(c2) ) {
                        data.getRoomsToHide().remove(c2);
                    } else {
                        data.getRoomsToHide().add(c2);
                    }

                    //With more than one room hidden, clip to the clicked room
                    if(  data.getRoomsToHide().size() > 1 ) {
                        getGraphics().setClip(c2.getShape(getWidth()/300.0, getHeight()/300.0));
                    }

                    repaint();
                }
            });

            popup.add(showhide);
        }
        
        // The popup is shown only when a room was hit, because only then does it have an item.
        if(popup.getComponentCount() > 0) {
            popup.show(this, me.getX(), me.getY());
        }
    }


    /**
     * Returns the column,row of the square containing the pixel x,y.
     * @param x
     * @param y
     * @return
     */
    @Override
    protected Point getSelectedHex(int x, int y) {
        // Integer division maps a pixel to its cell: with 50-pixel cells, x 130 falls in column 2.
        // Division truncates toward zero, so a small negative pixel value also gives 0.
        return new Point(x/data.getHexWidth(), y/data.getHexHeight());
    }
  
    /**
     * Pixel position of the top left corner of the square at column x, row y.
     * @param x
     * @param y
     * @return
     */
    @Override
    public int getHexPointX(int x, int y) {
        // Column times the panel's cell width: column 3 of a 50-pixel grid starts at x 150.
        return (x * getHexWidth());
    }
    @Override
    public int getHexPointY(int x, int y) {
        return (y * getHexHeight());
    }

    @Override
    public Point normalizePoint(Point pt) {
        // Rounds a pixel point to the nearest quarter cell and converts it to units. The quarter
        // is integer-divided, so a 50-pixel cell uses 12-pixel steps. For a 60-pixel width, x 52
        // gives floor((52+7.5+0.5)/15)=4, so 60 pixels, which is 60*300/60 = 300 units. The result
        // is also printed to standard output.
        int x = (int) ((pt.getX() + (data.getHexWidth() / 8.0) + 0.5) / (data.getHexWidth()/4)) * (data.getHexWidth()/4);
        int y = (int) ((pt.getY() + (data.getHexHeight() / 8.0) + 0.5) / (data.getHexHeight()/4)) * (data.getHexHeight()/4);
        x = (int) (x*300.0 /data.getHexWidth());
        y = (int) (y*300.0 /data.getHexHeight());
        System.out.println(pt.x+","+pt.y+" normalized:"+x+","+y);
        return new Point(x,y);
    }

    /**
     * Calculates and sets the map panel sizes
     */
    @Override
    public void recalculateAndSetSizes() {
        int panelwidth = data.getNumHexesWide() * getHexWidth();
        int panelheight = data.getNumHexesHigh() * getHexHeight();

        if( backgroundImageOrig != null ) {
            // The underlay is scaled from the new panel size computed above. The
            // spinners hold percentages as Double values, so 150.0 means 1.5 times.
            int neww = (int) (panelwidth * (Double) settingsBar.underlayWidthSpinner.getValue() / 100.0);
            int newh = (int) (panelheight * (Double) settingsBar.underlayHeightSpinner.getValue() / 100.0);
            backgroundImage = backgroundImageOrig.getScaledInstance(neww,newh,Image.SCALE_FAST);
        }

        // Size and preferred size are both set, so a scroll pane sees the full map extent.
        // The preferred size comes first: a layout pass that runs in between (the export resizes
        // the map off the event thread) then keeps the new size instead of the old one.
        setPreferredSize(new Dimension(panelwidth, panelheight));
        setSize(panelwidth, panelheight);
    }

    /**
     * Asks for a target file, writes all notes as one HTML page, reports success, and remembers
     * the folder for the next dialog. Any exception during writing is shown in an error dialog and
     * printed, and the remembered folder is left unchanged.
     */
    protected void exportNotes() {
        try {
            //Ask for the file to save the notes to
            boolean retry=true;
            String filename="";
            // The loop repeats until a name is accepted or the chooser is cancelled, which leaves
            // the method without writing. ".html" is appended when the name lacks it. For an
            // existing file, OK (the same value as YES_OPTION) accepts it. Cancel, or closing the
            // confirm box (CLOSED_OPTION, which matches no branch), reopens the chooser.
            while(retry) {
                JFileChooser fc = new JFileChooser( Ographer.lastUsedDirectory);
                fc.setAcceptAllFileFilterUsed(false);
                fc.setSelectedFile(new File("mymap.html"));
                fc.setFileFilter( new GenericFileFilter("html","HTML Files") );

                int returnVal = fc.showSaveDialog( this );
                if( returnVal == JFileChooser.CANCEL_OPTION)
                    return;

                File aFile = fc.getSelectedFile();

                filename = aFile.getAbsolutePath();
                if( !filename.endsWith(".html") ) { //Make sure the filename ends in .html
                    filename += ".html";
                }

                aFile = new File(filename);
                if(aFile.exists()) {
                    int confirm = JOptionPane.showConfirmDialog(fc, "A file with that name already exists.  Overwrite it?", "Overwrite File?", JOptionPane.OK_CANCEL_OPTION);

                    if(confirm == JOptionPane.CANCEL_OPTION) {
                        retry=true;
                        continue;
                    } else if( confirm == JOptionPane.NO_OPTION ) {
                        retry=true;
                        continue;
                    } else if( confirm == JOptionPane.YES_OPTION) {
                        retry=false;
                        //if say yes then exit loop
                    }
                } else {
                    retry=false;
                }
            }

            //Build the HTML by hand
            StringBuilder sbx = new StringBuilder("<html>\n<body>");
            if( data.getTitle() != null && !data.getTitle().equals("")) {
                sbx.append( "<h1>" + data.getTitle() + "</h1>" );
            }

            //Export Pre-Notes
            for(Note n : data.getPreNotesMap() ) {
                sbx.append("<h3>").append(n.getTitle()).append("</h3> ");
                sbx.append("<p>").append(n.getDescription()).append("</p>");
            }

            //Export Notes by alphabetical order.
            List<Note> tm = new ArrayList<Note>(data.getNotesMap().values());
            tm.sort(Note.BY_TITLE);
            for(Note n : tm ) {
                sbx.append("<h3>").append(n.getTitle()).append("</h3> ");
                sbx.append("<p>").append(n.getDescription()).append("</p>");
            }

            //Export Post-Notes
            for(Note n : data.getPostNotesMap() ) {
                sbx.append("<h3>").append(n.getTitle()).append("</h3> ");
                sbx.append("<p>").append(n.getDescription()).append("</p>");
            }

            sbx.append("</html>");

            // The whole page is built in memory and written in one call; closing the buffered
            // writer also flushes it.
            FileWriter fw = new FileWriter(filename);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write( sbx.toString() );
            bw.flush();
            bw.close();
            fw.close();

            JOptionPane.showMessageDialog(this,"File saved successfully:\n"+filename,"File Saved",JOptionPane.INFORMATION_MESSAGE);
            Ographer.lastUsedDirectory = new File(filename).getParentFile();
        } catch (Exception ex) {
            String message = "There was an error while writing your notes.\n\n"+ex.getMessage();
            JOptionPane.showMessageDialog(this,message,"Error writing notes",JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

    /**
     * Set true only around the spinner updates in the zoom handlers and cleared right after.
     */
    boolean settingsizeratio = false; //Set while zooming changes the grid size
    boolean errorsizecond = false;

    /**
     * Handles the Menu actions
     * @param ae
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        // Choosing a tool clears the static shape selection so no shape stays selected across
        // tools.
        if (ae.getSource() == hexBar.getButtonGroup()) {
            Contour.currentShape = null;
            repaint();
            return;
        }

        // Applies the text preset named by the button's action command to the text being edited.
        // The font and outline sizes are converted to units: size 20 at cell height 60 becomes
        // 20*300/60 = 100, so text keeps its size relative to the cells when zooming. Nothing
        // changes when no text is being edited.
        for (int i = 0; i < hexBar.getTextButtons().length; i++) {
            if (ae.getSource() == hexBar.getTextButtons()[i] ) {
                Text t = hexBar.getTextBeingEdited();
                if (t != null && ae.getSource()  == hexBar.getTextButtons()[i] ) {
                    String idtype = hexBar.getTextButtons()[i].getActionCommand();
                    data.setTextFontName(t, TextSetting.TEXT_SETTINGS.get(idtype).getFontFace() );
                    data.setTextColor(t,TextSetting.TEXT_SETTINGS.get(idtype).getColor());
                    data.setTextOutlineColor(t, TextSetting.TEXT_SETTINGS.get(idtype).getOutlineColor());
                    data.setTextFontSize( t, (float) ((double) TextSetting.TEXT_SETTINGS.get(idtype).getSize() * 300.0 / (double) data.getHexHeight()) );
                    data.setTextOutlineSize(t, (float) ( (double) TextSetting.TEXT_SETTINGS.get(idtype).getOutlineSize() * 300.0 / (double) data.getHexHeight() ) );
                    data.setTextTags(t, TextSetting.TEXT_SETTINGS.get(idtype).getTags() );
                    data.setTextFontStyle(t, TextSetting.TEXT_SETTINGS.get(idtype).getStyle() );
                    repaint();
                }
            }
        }

        // Applies the preset named by the button to the current line: type, snap, tags (with
        // "gm_only" added when the GM-only box is checked), color, width and style. A texture is
        // set only for the textured style. Nothing happens when there is no current line.
        for (int i = 0; i < hexBar.getLineButtons().length; i++) {
            if (getCurrentLine() != null && ae.getSource() == hexBar.getLineButtons()[i]) {
                String idtype = hexBar.getLineButtons()[i].string;
                data.setLineIdType( getCurrentLine(), idtype );
                data.setLineSnapToVertex( getCurrentLine(), hexBar.isLineSnap());
                data.setLineTags( data.getCurrentLine(), LineSetting.LINE_SETTINGS.get(idtype).getTags() +
                        (hexBar.isGMOnly() ? "gm_only" : "" ));
                data.setLineColor(data.getCurrentLine(),LineSetting.LINE_SETTINGS.get(idtype).getColor());
                data.setLineWidth(getCurrentLine(),LineSetting.LINE_SETTINGS.get(idtype).getWidth());
                data.setLineStyle(getCurrentLine(), LineSetting.LINE_SETTINGS.get(idtype).getStyle());
                if( getCurrentLine().getStyle() == Line.Style.TEXTURED ) {
                    data.setLineTexture(data.getCurrentLine(), LineSetting.LINE_SETTINGS.get(idtype).getTexture());
                }
                repaint();
                return; //Once it finds a match it should exit;
            }
        }
        
        // Switching icon sets repaints the top-level container, found by walking up the parents,
        // so every visible icon refreshes rather than only this panel.
        if (ae.getSource() == settingsBar.getBattlematIconsButton() ) {
            hexBar.useSimpleIcons(false);
            Component c = this;
            while(c.getParent() != null) {
                c= c.getParent();
            }
            c.repaint();
        } else if (ae.getSource() == settingsBar.getClassicIconsButton() ) {
            hexBar.useSimpleIcons(true);
            Component c = this;
            while(c.getParent() != null) {
                c=c.getParent();
            }
            c.repaint();
        } else if (ae.getSource() == squareOverlayMI ||
                ae.getSource() == overrideHideMI ||
                ae.getSource() == hexOverlayTrueColumnsMI  ||
                ae.getSource() == hexOverlayTrueRowsMI ||
                ae.getSource() == settingsBar.getShowGMOnlyCheckBox() ) {
            repaint();
        } else if (ae.getSource() == editTitleMI) {
            // The prompt quotes the current title when one is set. Cancel returns null and keeps
            // the title, while an empty entry is stored as an empty title.
            String s = JOptionPane.showInputDialog(this.getParent().getParent(),"Please enter a new map title"+ (( data.getTitle() != null && !data.getTitle().equals("") ) ? " (or click cancel to keep \""+data.getTitle()+"\"):" : ":" ) ,"Enter Map Title",JOptionPane.QUESTION_MESSAGE);
            if (s != null) {
                data.setTitle(s);
            }
        } else if (ae.getSource() == editNoteMI) {
            new SelectNoteFrame(this);
        } else if (ae.getSource() == hexBar.getDeleteTextButton()) {
            Text t = hexBar.getTextBeingEdited();
            if(t != null) {
                data.removeText(t);
                repaint();
                return;
            }
        } else if (ae.getSource() == hexBar.getEditShapePanel().deleteSelectedButton ) {
            // The selected shape is removed and the static selection cleared, so no later action
            // refers to the deleted contour.
            data.removeContour(Contour.currentShape);
            Contour.currentShape = null;
            repaint();
        } else if (ae.getSource() == hexBar.getEditShapePanel().moveShapeToFrontButton ||
                ae.getSource() == hexBar.getEditShapePanel().moveShapeToBackButton ) {
            // Looks up the selected shape in the contour list and moves it to the front or the
            // back; the shape must be present in that list.
            int index = data.getContoursx().indexOf(Contour.currentShape);
            Contour c = data.getContoursx().get(index);
            if (ae.getSource() == hexBar.getEditShapePanel().moveShapeToFrontButton) {
                data.moveContourToFront(c);
            } else {
                data.moveContourToBack(c);
            }
            repaint();
        }

        // The deleted line must not stay current, so the reference is cleared right away.
        if (ae.getSource() == hexBar.deleteLineButton && getCurrentLine() != null) {
            data.removeLine(getCurrentLine());
            setCurrentLine(null);
            repaint();
        }

        // Starting a new or freehand line drops both the current line and its editor, so the next
        // click starts a fresh line instead of extending the old one.
        if(ae.getSource() == hexBar.getNewLineButton() || ae.getSource() == hexBar.getFreehandLineButton()) {
            //Reset incase someone was in the middle of drawing a line
            setCurrentLine(null);
            data.setLineEditor( null );
            repaint();
        }

        if (ae.getSource() == hexBar.getToFrontButton() && getCurrentLine() != null) {
            data.moveLineToFront(getCurrentLine());
            repaint();
        }
        if (ae.getSource() == hexBar.getToBackButton() && getCurrentLine() != null) {
            data.moveLineToBack(getCurrentLine());
            repaint();
        }

        if (ae.getSource() == hexBar.getToFrontButton() && MapItem.currentMapItem != null ) {
            data.moveMapItemToFront(MapItem.currentMapItem);
            repaint();
        }

        // The else-if chain after this test handles the Help items, zoom and hash invert. It runs
        // only when the source is not the To Back button.
        if (ae.getSource() == hexBar.getToBackButton()) {
            if(MapItem.currentMapItem != null ) {
                data.moveMapItemToBack(MapItem.currentMapItem);
                repaint();
            }
        } else if (ae.getSource() == aboutMI) {
            // The About text lists each map item setting with its attribution. It is shown in a
            // read-only text area inside a scroll pane fixed at 450 by 300, so a long list scrolls
            // instead of growing the dialog.
            String message = "Dungeonographer version 1.74.0 (10 July 2012)\n\n";
            message += "Copyright 2010-2011 Example Studio, Inc.\n http://www.mapmaker.example\n\n";
            message += "Author: Alex Sample\nauthor@mapmaker.example\n\n";
            message += "See the\nEnd User License Agreement on the Dungeonographer website for \ndetails on their use. (In short: yes, you may use them, but \nplease credit Dungeonographer.)\n\n";
            message += "Grass texture by Sam Placeholder at www.texture-artist.example released under\nCreative Commons Attribution.\n\n";
            message += "Many map items are from RPGMapShare.com and were noted as\nfor personal and commercial use: \n";
            for(MapItemSetting k : MapItem.mapItems.values() ) {
                String attribution = k.getAttribution();
                if(k != null)
                    message += k +":"+ attribution + ";\n";
            }
            message += "& some other wooden objects derived from wood carver's shelf image.";
            
            JTextArea jta = new JTextArea(message);
            jta.setEditable(false);
            JScrollPane jsp = new JScrollPane(jta);
            jsp.setSize(new Dimension(450,300));
            jsp.setPreferredSize(new Dimension(450,300));
            jsp.setMaximumSize(new Dimension(450,300));

            JOptionPane.showMessageDialog(null,jsp,"About",JOptionPane.INFORMATION_MESSAGE);
        } else if (ae.getSource() == versionMI){
            // The Java version and vendor come from the standard system properties of the running
            // runtime.
            String message = " Java Version: " + System.getProperty("java.version")+" from "
                    +System.getProperty("java.vendor")+ "\n\n";
            message += "If the above Java version isn't at least Java 1.6.0_10, your version\n";
            message += "of Java doesn't know how to get extra memory from the web browser and you\n";
            message += "may have difficulty exporting large maps as .png images.\n\n";
            message += "You'll need to go to http://java.com/getjava/ to install the latest version\n";
            message += "and make sure your browser is set to use it, or go to the Hexographer forum\n";
            message += "to read how to set your current Java version to use extra memory at\n";
            message += "http://forum.mapmaker.example/index.php?topic=3.msg22#msg22" ;
            JOptionPane.showMessageDialog(null,message,"Java Version",JOptionPane.INFORMATION_MESSAGE);
        } else if (ae.getSource() == bugReportMI){
            String message = "Please email author@mapmaker.example if you encounter a bug.\n\n";
            message +="The more description you can provide the better.  Here are some examples:\n";
            message += "Bad: Drawing lines doesn't work sometimes.\n";
            message +="Better: When I try to draw a line using the 'snap to vertex dark\n";
            message +="   rock wall' button the lines are white instead of red.\n";
            message +="Best: When I try to draw a line using the 'snap to vertex dark rock wall' \n";
            message +="   button the lines are white instead of red.  It only happens the first time \n";
            message +="   I try to draw a line with that button.  Drawing lines with the other buttons\n";
            message +="   works properly, even if I restart the program and the other line button\n";
            message +="   is the first button I'm using.  'Help'->'About' says version 1.33." ;
            JOptionPane.showMessageDialog(null,message,"Report a Bug", JOptionPane.INFORMATION_MESSAGE);
        } else if (ae.getSource() == settingsBar.zoomInButton) {
            // Zooming in doubles both cell dimensions and is refused if either would pass 600: a
            // 320 cell becomes 640 and is blocked, while 300 becomes 600 and is allowed. data is
            // updated first, then the panel copy, the spinners and the panel size, with
            // settingsizeratio set while the spinners change.
            if(data.getHexHeight()*2> 600 || data.getHexWidth()*2 > 600) {
                JOptionPane.showMessageDialog(this,"Zooming further in would make the hex width or height more than 600 pixels.\n\nHex widths and heights must be less than 600 pixels.",
                "Error: can not zoom further in", JOptionPane.ERROR_MESSAGE);
                return;
            }
            settingsizeratio = true;
            data.setHexWidth(data.getHexWidth() * 2);
            data.setHexHeight(data.getHexHeight() * 2);
            setHexWidth(data.getHexWidth());
            setHexHeight(data.getHexHeight());

            settingsBar.hexWidthSpinner.setValue(data.getHexWidth());
            settingsBar.hexHeightSpinner.setValue(data.getHexHeight());
            recalculateAndSetSizes();
            settingsizeratio = false;
            repaint();
        } else if (ae.getSource() == settingsBar.zoomOutButton) {
            // Zooming out halves both dimensions and is refused below 10: 19 would give 9 and is
            // blocked, while 20 gives 10. Integer halving drops odd pixels, so 25 goes to 12 and
            // back to 24 on the next zoom in.
            if(data.getHexHeight()/2 < 10 || data.getHexWidth()/2 < 10) {
                JOptionPane.showMessageDialog(this,"Zooming further out would make the hex width or height less than 10 pixels.\n\nHex widths and heights must be at least 10 pixels.",
                "Error: can not zoom further out", JOptionPane.ERROR_MESSAGE);
                return;
            }
            settingsizeratio = true;
            data.setHexWidth(data.getHexWidth() / 2);
            data.setHexHeight(data.getHexHeight() / 2);
            setHexWidth(data.getHexWidth());
            setHexHeight(data.getHexHeight());

            settingsBar.hexWidthSpinner.setValue(data.getHexWidth());
            settingsBar.hexHeightSpinner.setValue(data.getHexHeight());
            recalculateAndSetSizes();
            settingsizeratio = false;
            repaint();
        } else if (ae.getSource() == hexBar.getStyledLineHashInvertButton() ) {
            if(getCurrentLine() != null) {
                data.setLineHashInvert( getCurrentLine(), hexBar.getStyledLineHashInvertButton().isSelected() );
            }
            repaint();
        } 

        if (ae.getSource() == hexBar.getDeleteMapItemButton() && MapItem.currentMapItem != null) {
            data.removeMapItem( MapItem.currentMapItem );
            MapItem.currentMapItem = null;
            repaint();
        } else if (ae.getSource() == resizeNumHexesMI) {
            new ResizeNumHexesFrame(this);
        } else if (ae.getSource() == saveMI) {
            // Save and Save As call the same routine and differ only in the boolean argument, true
            // for Save and false for Save As.
            MapLoadSave.save(data, true, this);
        } else if (ae.getSource() == saveAsMI) {
            MapLoadSave.save(data, false, this);
        } else if (ae.getSource() == onePageDungeonMI) {
            new OnePageDungeonFrame(this, true);
        } else if (ae.getSource() == exportAreaPngMI) {
            // The two PNG export items differ only in the fourth argument, which matches their
            // area and whole-map menu labels.
            new ExportMapFrame(this, "Square", isTrueColumns(), true, false);
        } else if (ae.getSource() == exportPngMI) {
            new ExportMapFrame(this, "Square", isTrueColumns(), false, false);
        } else if (ae.getSource() == exportPngAsIsMI) {
            exportImage("png", new PNGFileFilter());
        } else if (ae.getSource() == uploadMI) {
            new ExportMapFrame(this, "Squares", isTrueColumns(), true, true );
        } else if (ae.getSource() == quickUploadMI) {
            // Scales the last upload area to the current cell size: a stored x of 200 recorded at
            // width 50 becomes 400 at width 100. Area mode is then chosen whenever a save-area
            // start point exists.
            if( data.getLastUploadAreaStartPt() != null ) { //AreaQuickcrop
                //Scale the last upload area to the current grid size
                data.setSaveAreaStartPt(new Point(data.getLastUploadAreaStartPt().x * data.getHexWidth() / data.getLastUploadSizes().x, data.getLastUploadAreaStartPt().y * data.getHexHeight() / data.getLastUploadSizes().y));
                data.setSaveAreaEndPt(new Point(data.getLastUploadAreaEndPt().x * data.getHexWidth() / data.getLastUploadSizes().x, data.getLastUploadAreaEndPt().y * data.getHexHeight() / data.getLastUploadSizes().y));
            } 
            ExportMapFrame.upload(this,"Squares", (data.getSaveAreaStartPt() != null ),  null, null);
        } else if (ae.getSource() == exportHtmlMI) {
            exportNotes();
        } else if (ae.getSource() == printAreaMI) {
            new PrintMapFrame(this, "Square", isTrueColumns(), true);
        } else if (ae.getSource() == printMI) {
            new PrintMapFrame(this, "Square", isTrueColumns(), false);
        }

        // Undo removes the last point straight from the current line's point list, and only when
        // that list has at least one point.
        if(ae.getSource() == hexBar.getUndoLinePtButton() && getCurrentLine() != null && getCurrentLine().getPoints() != null && getCurrentLine().getPoints().size()>0) {
            getCurrentLine().getPoints().remove(getCurrentLine().getPoints().size()-1);
            repaint();
        }
    }

    /**
     * These menu callbacks do nothing; they exist only because the panel implements MenuListener.
     */
    @Override
    public void menuCanceled(MenuEvent e) {
    }

    @Override
    public void menuDeselected(MenuEvent e) {
    }

    @Override
    public void menuSelected(MenuEvent e) {
    }
}
