/*
 * Abstract Swing panel that paints a grid map held in a MapData object and turns mouse, key and
 * spinner input into edits of that data. Each painting helper draws one layer: underlay, contours
 * by layer, lines in two passes, symbols, texts and map items. They work in model units, where one
 * cell spans BASE_SIZE, scaled by the current cell size; subclasses supply the grid geometry
 * through the abstract methods. Mouse handlers test tool state from the bars in a fixed order.
 * Handlers share state through data, the static cell size, Contour.currentShape and
 * MapItem.currentMapItem, and hexBar must be set before setDrawBar.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.LineSetting;
import com.obvibex.mapgen.model.Note;
import com.obvibex.mapgen.model.TextSetting;
import com.obvibex.mapgen.model.TextureSetting;
import com.obvibex.mapgen.terrain.Terrain;
import com.obvibex.util.ColorChooser;
import com.obvibex.util.FontCellRenderer;
import com.obvibex.util.Settings;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base panel that draws a map and handles the editing input on it.
 */
public abstract class MapPanel extends javax.swing.JPanel implements ActionListener, ChangeListener, MouseListener, MouseMotionListener, KeyListener, Printable {

    private static final long serialVersionUID = -3096446416002313661L;

    /**
     * Model units per cell side. Stored points, widths and font sizes live in this space and
     * become pixels when multiplied by cell size over BASE_SIZE. With a 60-pixel cell, model x 450
     * lands at pixel 90, and a click at pixel 90 maps back to 450.
     */
    final public static double BASE_SIZE = 300d;
    static public int BASIC_HEX_WIDTH = 40;
    final public static int BASIC_SQUARE_DIM = 75;
    static String TYPE;

    JFrame parentFrame;
    MapKeyFrame mapKeyFrame = null;
    HexBar hexBar;
    SettingsBar settingsBar = null;
    ShowHidePanel showHidePanel = null;
    JScrollPane parentScrollPane = null;
    /**
     * Unscaled underlay as loaded. stateChanged rebuilds backgroundImage from it whenever an
     * underlay spinner moves, so repeated resizing starts from the full-resolution pixels instead
     * of rescaling an already scaled copy.
     */
    Image backgroundImageOrig = null;
    Image backgroundImage = null;
    /**
     * Pixel size of one cell, static so every panel and the static getters share it. stateChanged
     * writes it together with data's own width and height, and coordinate conversions in this
     * class read either copy.
     */
    static int hexWidth, hexHeight;
    Ographer ographer = null;

    File file = null; //contains the map, if saved

    JCheckBoxMenuItem largeDrawTerrainMI;
    JCheckBoxMenuItem overrideHideMI;
    JCheckBoxMenuItem linesIndependentOfHexSizeMI;
    JCheckBoxMenuItem terrainOneToOneMI;
    JCheckBoxMenuItem terrainFreeformMI;
    JCheckBoxMenuItem terrainFreeIconOnlyMI;
    JCheckBoxMenuItem featureOneToOneMI;
    JCheckBoxMenuItem featureSnapMI;
    JCheckBoxMenuItem featureFreeformMI;
    JCheckBoxMenuItem squareOverlayMI;
    JCheckBoxMenuItem hexOverlayTrueRowsMI;
    JCheckBoxMenuItem hexOverlayTrueColumnsMI;
    
    static JCheckBoxMenuItem showHexTerrainIconsMI;
    JMenuItem newMI;
    JMenuItem saveMI;
    JMenuItem saveAsMI;
    JMenuItem exportPngAsIsMI;
    JMenuItem exportPngMI;
    JMenuItem exportAreaPngMI;
    JMenuItem uploadMI;
    JMenuItem quickUploadMI;
    JMenuItem printMI;
    JMenuItem printAreaMI;
    JMenuItem exportJpgMI;
    JMenuItem exportHtmlMI;
    JMenuItem aboutMI;
    JMenuItem bugReportMI;
    JMenuItem versionMI;
    JMenuItem resizeNumHexesMI;
    JMenuItem mapKeySetupMI;
    JMenuItem onePageDungeonMI;
    JMenuItem editTitleMI;
    JMenuItem editNoteMI;
    JMenuItem makeChildMapMI;

    JMenuItem setAllGMOnlyMI;
    JMenuItem unsetAllGMOnlyMI;

    JMenuItem configTilesMI;
    JMenuItem configLinesMI;
    JMenuItem configTextsMI;
    JMenuItem configMapItemsMI;
    JMenuItem configTexturesMI;
    JMenuItem configNumbersMI;
    JMenuItem configGridMI;

    /**
     * Built with the panel, so its snapshot thread starts at once. Its viewport and scroll bar
     * hooks wait for finishOverviewSetup, which needs the panel to be inside a scroll pane
     * already.
     */
    OverviewDisplay overviewDisplay = new OverviewDisplay(this);
    /**
     * When true, the next non-right click stores its model point as the intersection point, and
     * mouseClicked then clears the flag after that single click.
     */
    boolean markingCityCenter = false;

    /**
     * Sorted font family names without duplicates, used by the font pickers; because it is static,
     * building another panel replaces the set.
     */
    public static Set<String> fontset; // used to show fonts for selection

    /**
     * Walks up the parent chain to the nearest JFrame and sets its title; with no frame above,
     * nothing changes. The file name appears only once the map has a file, while the upload id
     * appears in both cases.
     */
    public void setTitle() {
        JFrame f = null;
        for (Container c = this.getParent(); c != null; c = c.getParent()) {
            if (c instanceof JFrame) {
                f = (JFrame) c;
                break;
            }
        }
        if (f != null) {
            f.setTitle("Dungeonographer Edit Map " + (file == null ? "ID:" + data.getUploadId() : "Filename:" + file.getName() + " ID:" + data.getUploadId()));
        }
    }

    public MapPanel() {
        // Many fonts share a family, so the TreeSet keeps one entry per family name and holds them
        // in alphabetical order for the pickers.
        Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        fontset = new TreeSet();
        for (Font ft : fonts) {
            fontset.add(ft.getFamily());
        }
    }

    /**
     * Registers this panel as listener on the settings bar and hex bar controls. hexBar is
     * dereferenced at the end, so it must be assigned before this call.
     */
    public void setDrawBar(SettingsBar db) {
        settingsBar = db;
        settingsBar.getShowGMOnlyCheckBox().addActionListener(this);
        settingsBar.getBattlematIconsButton().addActionListener(this);
        settingsBar.getClassicIconsButton().addActionListener(this);
        settingsBar.hexHeightSpinner.addChangeListener(this);
        settingsBar.hexWidthSpinner.addChangeListener(this);
        settingsBar.underlayXSpinner.addChangeListener(this);
        settingsBar.underlayYSpinner.addChangeListener(this);
        settingsBar.underlayHeightSpinner.addChangeListener(this);
        settingsBar.underlayWidthSpinner.addChangeListener(this);
        settingsBar.opacitySpinner.addChangeListener(this);
        settingsBar.zoomInButton.addActionListener(this);
        settingsBar.zoomOutButton.addActionListener(this);
        // With no underlay loaded, the opacity is reset to 100; otherwise the display copy is
        // reset to the unscaled image until the size spinners scale it again.
        if (backgroundImageOrig == null) {
            settingsBar.opacitySpinner.setValue(100);
        } else {
            backgroundImage = backgroundImageOrig;
        }

        hexBar.getNewLineButton().addActionListener(this);
        hexBar.getFreehandLineButton().addActionListener(this);
        hexBar.getDeleteMapItemButton().addActionListener(this);
    }

    /**
     * Visits every cell and moves the origin of the caller's hexbounds rectangle to that cell's
     * top-left pixel, so it can be tested against the clip; the rectangle's width and height stay
     * as the caller set them.
     */
    public void paintCenterDots(Graphics g, Rectangle hexbounds) {
        if (showHidePanel.isShowCenterDot()) {
            g.setColor(Color.GRAY);
            for (int x = 0; x < data.getNumHexesWide(); x++) {
                for (int y = 0; y < data.getNumHexesHigh(); y++) {
                    int pixelx, pixely;
                    pixelx = getHexPointX(x, y);
                    pixely = getHexPointY(x, y);
                    hexbounds.x = pixelx;
                    hexbounds.y = pixely;

                    // A null clip means the whole component is being painted, so no cell is
                    // skipped.
                    if (g.getClipBounds() == null || g.getClipBounds().intersects(hexbounds)) {
                        // Offsetting by half a cell less 3 puts the 5-pixel dot on the centre:
                        // with a 40-pixel cell the dot starts 17 pixels in and covers 17 to 21.
                        pixelx += data.getHexWidth() / 2 - 3; //for width/height of center dot = 5
                        pixely += data.getHexHeight() / 2 - 3;//for width/height of center dot = 5
                        g.fillOval(pixelx, pixely, 5, 5);
                    }
                }
            }
        }

    }

    protected void paintUnderlay(Graphics g) {
        //Background Image (underlay) repaint
        if (backgroundImage != null && showHidePanel.isShowUnderlay()) {

            // Offsets are kept as a percentage of a cell: an X spinner of 50 with a 40-pixel cell
            // gives x = 20 pixels.
            int x = (int) (((Integer) settingsBar.underlayXSpinner.getValue()).intValue() * (data.getHexWidth() / 100d));
            int y = (int) (((Integer) settingsBar.underlayYSpinner.getValue()).intValue() * (data.getHexHeight() / 100d));

            // isTrueColumns picks which axis gets the three-quarter factor; with true rows a y of
            // 40 becomes 30 while x stays as computed.
            if (isTrueColumns()) {  //TRUE Columns
                x = x * 3 / 4;  //3/4ths since adjusting for coordinates where 3/4ths of width/height is an entire hexagon
            } else {    //TRUE ROWS
                y = y * 3 / 4;  //3/4ths since adjusting for coordinates where 3/4ths of width/height is an entire hexagon
            }

            g.drawImage(backgroundImage, x, y, null);
        }

        // The composite is left on g, so every layer painted after the underlay is blended at the
        // settings bar opacity. Before a settings bar is attached, the graphics keep their current
        // composite.
        if (settingsBar != null) {
            Composite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, settingsBar.getOpacity());
            ((Graphics2D) g).setComposite(composite);
        }
    }

    /**
     * The count is read once before the loop; if the list shrinks during painting, get throws, and
     * the catch logs it and goes on to the next index. GM-only items are skipped unless the GM
     * view is on, and each shown item gets its handle drawn after its body.
     */
    protected void paintMapItems(Graphics2D g, double adjustedwidth, double adjustedheight) {
        int max = data.getMapItemsx().size();
        for (int i = 0; i < max; i++) {
            try {
                MapItem mi = data.getMapItemsx().get(i);

                // Skips the item only when it is GM-only and the GM view is off.
                if (!(mi.isGmOnly() && !isGMOnly())) {
                    mi.paintMapItem(g, isClassicIconsSet(), adjustedwidth, adjustedheight, showHidePanel.isShowLabels());
                    mi.paintMapItemHandle(g, data, this);
                }

            } catch (java.lang.ArrayIndexOutOfBoundsException oob) {
                System.err.println("Map Item repaint out out bounds of array.");
            }

        }
    }

    /**
     * Loads an image from the classpath and picks an ImageIO reader by the png or gif ending of
     * the name. Any other ending leaves irs null; that case, a missing resource and a read error
     * all reach the catch, which logs and returns null. A null result also comes back when no
     * reader exists for the suffix.
     */
    public BufferedImage getIcon(String fname) {
        try {
            ImageInputStream iis = new MemoryCacheImageInputStream(getClass().getResourceAsStream(fname));
            Iterator<ImageReader> irs = null;
            if (fname.endsWith("png")) {
                irs = ImageIO.getImageReadersBySuffix("png");
            } else if (fname.endsWith("gif")) {
                irs = ImageIO.getImageReadersBySuffix("gif");
            }

            if (!irs.hasNext()) {
                return null;
            }

            ImageReader ir = irs.next();
            ir.setInput(iis);
            // Index 0 reads only the first image, so an animated gif yields its first frame.
            BufferedImage icon = ir.read(0);

            return icon;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("NO read:" + fname);
        }
        return null;
    }

    /**
     * Paints a textured line by filling its stroked outline, because TexturePaint acts on fills.
     * issidewalk swaps the line's texture for cement. Scaled tiles are cached in data under
     * width-height-name, so a change of cell size creates new entries instead of reusing tiles of
     * the wrong size.
     */
    public void drawTexturedLine(Graphics2D g2d, Line l, BasicStroke bs, double adjustedwidth, double adjustedheight, boolean issidewalk) {
        String texture = l.getTexture();
        if (issidewalk) {
            texture = "cement";
        }

        boolean textureset = false;
        // With a 60 by 52 cell and the texture cement, the key is 60-52-cement.
        BufferedImage scaledsf = data.getScaledTextures().get(data.getHexWidth() + "-" + data.getHexHeight() + "-" + texture);
        if (scaledsf == null) {
            TextureSetting ts = TextureSetting.TEXTURES.get(texture);
            if (ts != null) {
                Image textureimage = ts.getImage();
                if (textureimage != null) {
                    // Tiles are a quarter cell, so the pattern repeats four times across a cell: a
                    // 60-pixel cell gets 15-pixel tiles.
                    scaledsf = Util.toBufferedImage(textureimage.getScaledInstance(data.getHexWidth() / 4, data.getHexHeight() / 4, Image.SCALE_SMOOTH));
                    data.getScaledTextures().put(data.getHexWidth() + "-" + data.getHexHeight() + "-" + texture, scaledsf);
                }
            }
        }

        if (scaledsf != null) {
            // The anchor rectangle starts at 0,0, which ties the pattern to the panel origin, so
            // neighbouring textured lines show one continuous pattern.
            Rectangle2D tr = new Rectangle2D.Double(0, 0, scaledsf.getWidth(null), scaledsf.getHeight(null));
            TexturePaint tp = new TexturePaint(Util.toBufferedImage(scaledsf), tr);
            g2d.setPaint(tp);
            textureset = true;
        }
        // With no cached or loadable tile, the texture's fallback colour is used as a solid paint.
        if (!textureset) {
            g2d.setPaint(TextureSetting.TEXTURES.get(texture).getFallbackColor());
        }

        // Curve lines store a start point followed by groups of three: two control points, then an
        // end point that also starts the next group. The loop needs j+2 inside the list. With 7
        // points it draws groups 1-3 and 4-6; with 6 points it draws only 1-3 and ignores the
        // spare points.
        if (l.getCreationStyle() == Line.Creation_Style.CURVE) {
            Path2D.Double p = new Path2D.Double();

            p.moveTo(l.getPoints().get(0).x * adjustedwidth, l.getPoints().get(0).y * adjustedheight);
            for (int j = 1; j < l.getPoints().size() - 2; j += 3) {
                p.curveTo(
                        l.getPoints().get(j).x * adjustedwidth, l.getPoints().get(j).y * adjustedheight,
                        l.getPoints().get(j + 1).x * adjustedwidth, l.getPoints().get(j + 1).y * adjustedheight,
                        l.getPoints().get(j + 2).x * adjustedwidth, l.getPoints().get(j + 2).y * adjustedheight
                );
            }

            // createStrokedShape turns the path into the band the stroke would cover. Filling that
            // band with the texture paint gives a textured line without changing g2d's stroke.
            g2d.fill(bs.createStrokedShape(p));

        } else {
            // Straight lines are filled one segment at a time; the square caps reach past each
            // point, so consecutive segments overlap at the corners.
            for (int i = 0; i < l.getPoints().size() - 1; i++) {
                Line2D l2d = new Line2D.Double(
                        l.getPoints().get(i).x * adjustedwidth, l.getPoints().get(i).y * adjustedheight,
                        l.getPoints().get(i + 1).x * adjustedwidth, l.getPoints().get(i + 1).y * adjustedheight
                );

                g2d.fill(bs.createStrokedShape(l2d));
            }
        }
    }

    /**
     * Draws lines in two passes so that sidewalk bands lie under every line. The first pass fills
     * sidewalk lines in cement at 1.3 times their width and sends every other line through
     * drawLine. The second pass draws non-textured lines through drawLine again and fills textured
     * lines with their own texture on top. GM-only lines are skipped in both passes unless the GM
     * view is on.
     */
    public void paintLines(Graphics g, double adjustedwidth, double adjustedheight) {
        Graphics2D g2d = (Graphics2D) g;
        Stroke priorstroke = g2d.getStroke();
        if (data.getLinesx() != null) {
            for (int i = 0; i < data.getLinesx().size(); i++) { //First pass: sidewalks drawn wider, beneath the later lines
                Line l = data.getLinesx().get(i);
                // A factor of 1.3 leaves 0.15 of the width showing on each side of the textured
                // line: a width-10 line at scale 0.2 gets a 2.6-pixel band under a 2-pixel line.
                BasicStroke bs = new BasicStroke((float) ((l.getWidth() * 1.3) * adjustedwidth), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);

                // gm_only is found by substring match within the line's tag string.
                if (l.getTags().contains("gm_only") && !isGMOnly()) {
                    continue;
                }
                if (l.getStyle() == Line.Style.TEXTURED_W_SIDEWALK) {
                    drawTexturedLine(g2d, l, bs, adjustedwidth, adjustedheight, true);
                    g2d.setStroke(priorstroke);
                } else {
                    drawLine(g, l, (float) adjustedwidth, (float) adjustedheight);
                }
            }

            for (int i = 0; i < data.getLinesx().size(); i++) { //Second pass: lines drawn on top of the sidewalks
                Line l = data.getLinesx().get(i);
                BasicStroke bs = new BasicStroke((float) (l.getWidth() * adjustedwidth), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);

                if (l.getTags().contains("gm_only") && !isGMOnly()) {
                    continue;
                }
                if (l.getStyle() != Line.Style.TEXTURED && l.getStyle() != Line.Style.TEXTURED_W_SIDEWALK) {
                    drawLine(g, l, (float) adjustedwidth, (float) adjustedheight);
                } else {
                    drawTexturedLine(g2d, l, bs, adjustedwidth, adjustedheight, false);
                    g2d.setStroke(priorstroke);
                }
            }
        }
        // drawLine sets its own strokes, so the stroke found on entry is put back once both passes
        // end.
        g2d.setStroke(priorstroke);
    }

    /**
     * Draws only the contours on the given layer, so callers call it once per layer to stack them.
     * Contours whose shape bounds miss the clip are skipped before the layer test; the shape is
     * built once here for that test and again inside drawContour.
     */
    public void paintContours(Graphics g, double adjustedwidth, double adjustedheight, int layer) {
        Stroke priorstroke = ((Graphics2D) g).getStroke();
        if (data.getContoursx() != null) {
            for (Contour c : data.getContoursx()) {
                Shape clip = g.getClip();
                if (clip != null && !clip.intersects(c.getShape(adjustedwidth, adjustedheight).getBounds2D())) {
                    continue;
                }
                if (c.layer != layer) {
                    continue;
                }

                drawContour(g, c, (float) adjustedwidth, (float) adjustedheight);
            }
        }

        ((Graphics2D) g).setStroke(priorstroke);
    }

    /**
     * Fills a contour and then outlines it. Fill and border can each be a Color or a texture name.
     * Opacity below 1 is applied to each of them through a temporary SRC_OVER composite that is
     * restored right after, so later layers keep the earlier blending. Texture tiles here are one
     * full cell in size, unlike the quarter-cell tiles of lines, and they go into the same cache.
     */
    protected void drawContour(Graphics g, Contour c, float adjustedwidth, float adjustedheight) {

        Graphics2D g2d = (Graphics2D) g;
        Stroke priorstroke = ((Graphics2D) g).getStroke();

        Shape shape = c.getShape(adjustedwidth, adjustedheight);

        Object fill = c.getFill();
        if (fill != null) {
            Composite composite = g2d.getComposite();//saving so it can be reset later for max stroke opacity w/fill
            if (c.getOpacity() != 1) { //setup alpha composite if not using default 100% opacity
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) c.getOpacity()));
            }

            Image fillimage = null;
            // A String fill is a key into the texture table. Its image may be null; then the
            // fallback colour below is used if there is one, and otherwise no fill is drawn.
            if (fill instanceof String) {
                fillimage = TextureSetting.TEXTURES.get(fill).getImage();
            }

            if (fill instanceof Color) {
                g2d.setPaint((Color) fill);

                g2d.fill(shape);
            } else if (fillimage != null) {
                // The tile is scaled to exactly one cell, for example 60 by 52 pixels for a 60 by
                // 52 cell, and cached for later paints at that size.
                BufferedImage scaledsf = data.getScaledTextures().get(data.getHexWidth() + "-" + data.getHexHeight() + "-" + fill);
                if (scaledsf == null) {
                    scaledsf = Util.toBufferedImage(fillimage.getScaledInstance(data.getHexWidth(), data.getHexHeight(), Image.SCALE_SMOOTH));
                    data.getScaledTextures().put(data.getHexWidth() + "-" + data.getHexHeight() + "-" + fill, scaledsf);
                }
                Rectangle2D tr = new Rectangle2D.Double(0, 0, scaledsf.getWidth(null), scaledsf.getHeight(null));
                TexturePaint tp = new TexturePaint(scaledsf, tr);
                g2d.setPaint(tp);
                g2d.fill(shape);
            } else {
                Color tc = TextureSetting.TEXTURES.get(fill).getFallbackColor();
                if (tc != null) {
                    g2d.setPaint(tc);
                    g2d.fill(shape);
                }
            }
            g2d.setComposite(composite); //restore prior composite
        }

        // A width of zero means no border. Returning here leaves the stroke untouched, since it
        // has not been changed yet.
        if (c.getWidth() == 0) {
            return;
        }
        // Border width is stored in model units: width 15 at a 60-pixel cell gives a 3-pixel
        // stroke.
        BasicStroke bs = new BasicStroke((float) (c.getWidth() * adjustedwidth), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        g2d.setStroke(bs);
        Object border = c.getBorder();
        if (border != null) {
            Composite composite = g2d.getComposite();//saving so it can be reset later for max stroke opacity w/fill
            if (c.getOpacity() != 1) { //setup alpha composite if not using default 100% opacity
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) c.getOpacity()));
            }
            Image borderimage = null;
            if (border instanceof String) {
                borderimage = TextureSetting.TEXTURES.get(border).getImage();
            }
            if (border instanceof Color) {
                g2d.setPaint((Color) border);
                g2d.draw(shape);
            } else {
                if (borderimage != null) {
                    BufferedImage scaledsf = data.getScaledTextures().get(data.getHexWidth() + "-" + data.getHexHeight() + "-" + border);
                    if (scaledsf == null) {
                        scaledsf = Util.toBufferedImage(borderimage.getScaledInstance(data.getHexWidth(), data.getHexHeight(), Image.SCALE_SMOOTH));
                        data.getScaledTextures().put(data.getHexWidth() + "-" + data.getHexHeight() + "-" + border, scaledsf);
                    }

                    Rectangle2D tr = new Rectangle2D.Double(0, 0, scaledsf.getWidth(null), scaledsf.getHeight(null));

                    TexturePaint tp = new TexturePaint(scaledsf, tr);
                    g2d.setPaint(tp);
                    g2d.draw(shape);
                } else { //draw texture's fallback color, or grey if there is none
                    Color tc = TextureSetting.TEXTURES.get(border).getFallbackColor();
                    if (tc != null) {
                        g2d.setPaint(tc);
                    } else {
                        g2d.setPaint(Color.GRAY);
                    }
                    g2d.draw(shape);
                }
            }
            g2d.setComposite(composite); //restore prior composite
        }

        g2d.setStroke(priorstroke);
    }

    /**
     * Symbols are keyed by their model point. With no symbol map nothing is drawn, and GM-only
     * symbols are skipped unless the GM view is on.
     */
    public void paintSymbols(Graphics g) {
        if (data.getSymbolMap() == null) {
            return;
        }
        Set<Point> sympts = data.getSymbolMap().keySet();
        for (Point sympt : sympts) {
            SimpleSymbol ss = data.getSymbolMap().get(sympt);
            if (ss.isGmonly() && !isGMOnly()) {
                continue;
            }
            drawSymbol(ss.getType(), sympt, ss.getColor(), g);
        }
    }

    /**
     * The type is tested with contains for each shape in turn, so one name can trigger several
     * shapes; for example, Ringed Star draws the star and then the ring. Sizes are model units
     * scaled by cell height, while the centre's x uses cell width. A null colour means black. The
     * Star branch switches to white for its inner polygon, and a ring drawn after it uses that
     * current colour.
     */
    protected void drawSymbol(String symboltype, Point sympt, Color symcolor, Graphics g) {
        if (symcolor == null) {
            symcolor = Color.BLACK;
        }
        g.setColor(symcolor);
        if (symboltype.contains("Circle")) {
            // Circle: 80 units across, centred by subtracting half (40). At a 60-pixel height it
            // is 16 pixels wide and starts 8 pixels up and left of the centre.
            int w = (int) ((80 * data.getHexHeight()) / 300d);
            int h = (int) ((80 * data.getHexHeight()) / 300d);
            double h2 = (40 * data.getHexHeight()) / 300d;
            g.fillOval((int) ((sympt.x * data.getHexWidth()) / 300d - h2), (int) ((sympt.y * data.getHexHeight()) / 300d - h2), w, h);
        }
        if (symboltype.contains("Square")) {
            int w = (int) ((70 * data.getHexHeight()) / 300d);
            int h = (int) ((70 * data.getHexHeight()) / 300d);
            double h2 = (35 * data.getHexHeight()) / 300d;
            g.fillRect((int) ((sympt.x * data.getHexWidth()) / 300d - h2), (int) ((sympt.y * data.getHexHeight()) / 300d - h2), w, h);
        }
        if (symboltype.contains("Triangle")) {
            // Triangle: apex 40 units above the centre, base 32 units below it and 38 units to
            // either side.
            double w2 = (38 * data.getHexHeight()) / 300d;
            double h2 = (40 * data.getHexHeight()) / 300d;
            double h3 = (32 * data.getHexHeight()) / 300d;
            int xs[] = {(int) ((sympt.x * data.getHexWidth()) / 300d), (int) ((sympt.x * data.getHexWidth()) / 300d + w2), (int) ((sympt.x * data.getHexWidth()) / 300d - w2)};
            int ys[] = {(int) ((sympt.y * data.getHexHeight()) / 300d - h2), (int) ((sympt.y * data.getHexHeight()) / 300d + h3), (int) ((sympt.y * data.getHexHeight()) / 300d + h3)};

            g.fillPolygon(xs, ys, xs.length);
        }
        if (symboltype.contains("Three Dots")) {
            // Three Dots: three 40-unit circles, one above with its top-left at x-20, y-60, and
            // two below at y+20 with left edges at x-60 and x+20.
            double h2 = (20 * data.getHexHeight()) / 300.0d;
            int w = (int) ((40 * data.getHexHeight()) / 300.0d);
            int h3 = (int) ((40 * data.getHexHeight()) / 300.0d);
            double h4 = (60 * data.getHexHeight()) / 300.0d;
            g.fillOval((int) ((sympt.x * data.getHexWidth()) / 300d - h2), (int) ((sympt.y * data.getHexHeight()) / 300d - h4), w, h3);
            g.fillOval((int) ((sympt.x * data.getHexWidth()) / 300d - h4), (int) ((sympt.y * data.getHexHeight()) / 300d + h2), w, h3);
            g.fillOval((int) ((sympt.x * data.getHexWidth()) / 300d + h2), (int) ((sympt.y * data.getHexHeight()) / 300d + h2), w, h3);
        }
        if (symboltype.contains("Star")) {
            // Star: a filled 120-unit disc, then a white ten-point polygon on top whose corners
            // alternate between outer points, such as the top 54 units up, and inner points, such
            // as 16 right and 16 up.
            double h2 = (60 * data.getHexHeight()) / 300.0d;
            int w = (int) ((120 * data.getHexHeight()) / 300.0d);
            g.fillOval((int) ((sympt.x * data.getHexWidth()) / 300d - h2), (int) ((sympt.y * data.getHexHeight()) / 300d - h2), w, w);
            g.setColor(Color.white);

            double h3 = (16 * data.getHexHeight()) / 300.0d;
            double h4 = (48 * data.getHexHeight()) / 300.0d;
            double h5 = (40 * data.getHexHeight()) / 300.0d;
            double h6 = (8 * data.getHexHeight()) / 300.0d;
            double h7 = (32 * data.getHexHeight()) / 300.0d;
            double h8 = (24 * data.getHexHeight()) / 300.0d;
            double h9 = (16 * data.getHexHeight()) / 300.0d;
            double h10 = (54 * data.getHexHeight()) / 300.0d;
            int xs[] = {(int) ((sympt.x * data.getHexWidth()) / 300d),
                (int) ((sympt.x * data.getHexWidth()) / 300d + h3),
                (int) ((sympt.x * data.getHexWidth()) / 300d + h4),
                (int) ((sympt.x * data.getHexWidth()) / 300d + h8),
                (int) ((sympt.x * data.getHexWidth()) / 300d + h7),
                (int) ((sympt.x * data.getHexWidth()) / 300d),
                (int) ((sympt.x * data.getHexWidth()) / 300d - h7),
                (int) ((sympt.x * data.getHexWidth()) / 300d - h8),
                (int) ((sympt.x * data.getHexWidth()) / 300d - h4),
                (int) ((sympt.x * data.getHexWidth()) / 300d - h3)};

            int ys[] = {(int) ((sympt.y * data.getHexHeight()) / 300d - h10),
                (int) ((sympt.y * data.getHexHeight()) / 300d - h9),
                (int) ((sympt.y * data.getHexHeight()) / 300d - h9),
                (int) ((sympt.y * data.getHexHeight()) / 300d + h6),
                (int) ((sympt.y * data.getHexHeight()) / 300d + h5),
                (int) ((sympt.y * data.getHexHeight()) / 300d + h9),
                (int) ((sympt.y * data.getHexHeight()) / 300d + h5),
                (int) ((sympt.y * data.getHexHeight()) / 300d + h6),
                (int) ((sympt.y * data.getHexHeight()) / 300d - h9),
                (int) ((sympt.y * data.getHexHeight()) / 300d - h9)};

            g.fillPolygon(xs, ys, xs.length);
        }
        if (symboltype.contains("Ringed")) {
            // Ringed: an unfilled 120-unit circle, the same size as the star disc, so it outlines
            // it.
            double h2 = (60 * data.getHexHeight()) / 300.0d;
            int w = (int) ((120 * data.getHexHeight()) / 300.0d);
            g.drawOval((int) ((sympt.x * data.getHexWidth()) / 300d - h2), (int) ((sympt.y * data.getHexHeight()) / 300d - h2), w, w);
        }

    }

    /**
     * Shown only while the select-text tool is on: a black 6-pixel square starting at each text's
     * anchor, with a yellow outline centred on that anchor, marking where a press can grab the
     * text.
     */
    protected void paintTextSelectionHandles(Graphics g, double adjustedwidth, double adjustedheight) {
        if (hexBar.getSelectTextButton().isSelected() && data.getTextsx() != null) {
            for (Text t : data.getTextsx()) {
                g.setColor(Color.BLACK);
                g.fillRect((int) (t.getX() * adjustedwidth), (int) (t.getY() * adjustedheight), 6, 6);
                g.setColor(Color.YELLOW);
                g.drawRect((int) (t.getX() * adjustedwidth - 3), (int) (t.getY() * adjustedheight - 3), 6, 6);
            }

        }
    }

    protected void paintTexts(Graphics g, double adjustedwidth, double adjustedheight) {
        if (data.getTextsx() != null) {
            // drawText sets an outline stroke for each text, so the entry stroke is saved and put
            // back.
            Stroke priortstroke = ((Graphics2D) g).getStroke();
            for (Text t : data.getTextsx()) {
                drawText(g, t, adjustedwidth, adjustedheight);
            }
            ((Graphics2D) g).setStroke(priortstroke);
        }
    }

    /**
     * Draws one text if its tags allow it. A gm_only text needs the GM view. A text with none of
     * the natural, infrastructure or political tags is shown; a tagged text is shown when any of
     * its tagged categories is switched on. Empty text returns before font work, because
     * TextLayout rejects a zero-length string.
     */
    protected void drawText(Graphics g, Text t, double adjustedwidth, double adjustedheight) {
        if (t.getText() == null || t.getText().equals("")) {
            return;
        }
        if ((!t.getTags().contains("gm_only") || isGMOnly())
                && (!t.getTags().contains("natural") && !t.getTags().contains("infrastructure") && !t.getTags().contains("political")
                || (showHidePanel.isShowNatural() && t.getTags().contains("natural"))
                || (showHidePanel.isShowInfrastructure() && t.getTags().contains("infrastructure"))
                || (showHidePanel.isShowPolitical() && t.getTags().contains("political")))) {

            Font prior = g.getFont();
            // Font size is stored in model units: 90 units at a 60-pixel cell height gives an
            // 18-point font.
            g.setFont(new Font(t.getFontName(), t.getFontStyle(), (int) (t.getFontSize() * adjustedheight)));
            FontRenderContext frc = ((Graphics2D) g).getFontRenderContext();
            TextLayout tl = new TextLayout(t.getText(), g.getFont(), frc);
            // A square of side twice the larger text dimension, centred on the anchor, serves as a
            // cheap bound for the clip test whatever the rotation.
            double dim = Math.max(tl.getBounds().getWidth(), tl.getBounds().getHeight());
            Rectangle r = new Rectangle((int) (t.getX() * adjustedwidth - dim), (int) (t.getY() * adjustedheight - dim), (int) (dim * 2), (int) (dim * 2));

            if (g.getClipBounds() != null && !g.getClipBounds().intersects(r)) {
                return;
            }
            // The outline is built with its baseline starting at the anchor and rotated about that
            // anchor by the text's rotation in degrees.
            AffineTransform at = AffineTransform.getTranslateInstance(t.getX() * adjustedwidth, t.getY() * adjustedheight);
            at.rotate(Math.toRadians(t.getRotation()));

            Shape src = tl.getOutline(at);

            // The text being edited gets a cyan box around its rotated outline and a
            // black-and-blue handle centred on its anchor.
            if (t == hexBar.getTextBeingEdited()) {
                g.setColor(Color.CYAN);

                Rectangle rect = src.getBounds();
                g.drawRect(rect.x, rect.y, rect.width, rect.height);
                g.setColor(Color.BLACK);
                g.fillRect((int) (t.getX() * adjustedwidth - 3), (int) (t.getY() * adjustedheight - 3), 6, 6);
                g.setColor(Color.BLUE);
                g.drawRect((int) (t.getX() * adjustedwidth - 3), (int) (t.getY() * adjustedheight - 3), 6, 6);
            }

            g.setColor(t.getColor());
            // The outline stroke is drawn first and the fill on top, so the fill covers the inner
            // half of the outline. The outline width is in pixels and is not scaled by cell size.
            if (t.getOutlineSize() > 0) {
                g.setColor(t.getOutlineColor());
                ((Graphics2D) g).setStroke(new BasicStroke(t.getOutlineSize()));
                ((Graphics2D) g).draw(src);//outline
                g.setColor(t.getColor());
            }
            ((Graphics2D) g).fill(src);
            g.setFont(prior);
        }
    }

    /**
     * Passes the panel's current category toggles and cell width to the static version, which can
     * also be called without a panel.
     */
    protected void drawLine(Graphics g, Line l, float adjustedwidth, float adjustedheight) {
        drawLine(g, l, adjustedwidth, adjustedheight, showHidePanel.isShowNatural(), showHidePanel.isShowInfrastructure(), showHidePanel.isShowPolitical(), data.getHexWidth());
    }

    /**
     * Sets the stroke from the line style, then draws the path unless the style is RAIL; HASHED
     * and RAIL decorations follow. Widths are model units multiplied by the scale. A line with
     * none of the three category tags is drawn, and a tagged line needs one of its categories
     * switched on.
     */
    protected static void drawLine(Graphics g, Line l, float adjustedwidth, float adjustedheight, boolean shownatural, boolean showinfrastructure, boolean showpolitical, int hexwidth) {
        g.setColor(l.getColor());

        if (!(l.getTags().contains("natural") || l.getTags().contains("infrastructure") || l.getTags().contains("political"))
                || (shownatural && l.getTags().contains("natural"))
                || (showinfrastructure && l.getTags().contains("infrastructure"))
                || (showpolitical && l.getTags().contains("political"))) {

            if (l.getStyle() == Line.Style.DASHED) {
                // A single value in the dash array gives equal 50-unit dashes and gaps, which is
                // 10 pixels each at scale 0.2.
                float dash[] = {50f * adjustedwidth};
                ((Graphics2D) g).setStroke(new BasicStroke((float) (l.getWidth() * adjustedwidth), BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));

            } else if (l.getStyle() == Line.Style.DOTTED) {
                // 2-unit dashes with round caps and 40-unit gaps render as a row of dots.
                float dot[] = {2f * adjustedwidth, 40f * adjustedwidth};
                ((Graphics2D) g).setStroke(new BasicStroke((float) (l.getWidth() * adjustedwidth), BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.0f, dot, 0.0f));

            } else if (l.getTags().contains("river")) {
                ((Graphics2D) g).setStroke(new BasicStroke((float) (l.getWidth() * adjustedwidth), BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL)); //River
            } else {
                ((Graphics2D) g).setStroke(new BasicStroke((float) (l.getWidth() * adjustedwidth), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            }

            if (l.getStyle() != Line.Style.RAIL) { //rail not connected, draw detached lines in the loops below
                if (l.getCreationStyle() == Line.Creation_Style.CURVE) //Draw curves
                {
                    // The path is one moveTo followed by cubic segments from groups of three
                    // points, drawn as a single shape so that the joins follow the stroke's join
                    // style.
                    if (l.getPoints().size() > 0) {
                        Path2D.Double p = new Path2D.Double();

                        p.moveTo(l.getPoints().get(0).x * adjustedwidth, l.getPoints().get(0).y * adjustedheight);
                        for (int j = 1; j < l.getPoints().size() - 2; j += 3) {
                            p.curveTo(
                                    l.getPoints().get(j).x * adjustedwidth, l.getPoints().get(j).y * adjustedheight,
                                    l.getPoints().get(j + 1).x * adjustedwidth, l.getPoints().get(j + 1).y * adjustedheight,
                                    l.getPoints().get(j + 2).x * adjustedwidth, l.getPoints().get(j + 2).y * adjustedheight
                            );
                        }
                        ((Graphics2D) g).draw(p);
                    } else {
                        for (int i = 0; i < l.getPoints().size() - 3; i += 3) {
                            Point ps1 = l.getPoints().get(i);
                            Point ps2 = l.getPoints().get(i + 1);
                            Point ps3 = l.getPoints().get(i + 2);
                            Point ps4 = l.getPoints().get(i + 3);
                            CubicCurve2D c = new CubicCurve2D.Double();
                            c.setCurve(ps1.x * adjustedwidth, ps1.y * adjustedheight, ps2.x * adjustedwidth, ps2.y * adjustedheight, ps3.x * adjustedwidth, ps3.y * adjustedheight, ps4.x * adjustedwidth, ps4.y * adjustedheight);
                            ((Graphics2D) g).draw(c);
                        }
                    }

                } else //Draw non-curves
                {
                    for (int i = 0; i < l.getPoints().size() - 1; i++) {
                        Point ps = l.getPoints().get(i);
                        Point ps2 = l.getPoints().get(i + 1);
                        // Segments that miss the clip are skipped. The test uses the scaled
                        // segment itself, so the stroke width beyond the centre line is not
                        // counted.
                        if (g.getClipBounds() != null && !g.getClipBounds().intersectsLine(ps.x * adjustedwidth, ps.y * adjustedheight, ps2.x * adjustedwidth, ps2.y * adjustedheight)) {
                            continue;
                        }
                        g.drawLine((int) (ps.x * adjustedwidth), (int) (ps.y * adjustedheight), (int) (ps2.x * adjustedwidth), (int) (ps2.y * adjustedheight));
                    }
                }

            }

        }
        // Hashed: after the base line, ticks are drawn at two thirds of the width with butt caps.
        // There is one tick every 50 model units of length, each 50 units long and perpendicular
        // to its segment.
        if (l.getStyle() == Line.Style.HASHED) {
            ((Graphics2D) g).setStroke(new BasicStroke((float) (l.getWidth() * 2d / 3d * adjustedwidth), BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));

            // distancesincelasthash carries unused length across vertices. A 120-unit first
            // segment gets ticks at 50 and 100 and carries 20, so the next segment's first tick
            // comes 30 units in.
            double distancesincelasthash = 0;
            int threshold = 50;//distance per line segment devoid of hashmarks
            int desiredhashlength = 50;

            for (int i = 0; i < l.getPoints().size() - 1; i++) {
                Point ps = l.getPoints().get(i);
                Point ps2 = l.getPoints().get(i + 1);
                double distance = ps.distance(ps2);

                while (distance + distancesincelasthash >= threshold) {
                    double slopex = ps2.getX() - ps.getX();
                    double slopey = ps2.getY() - ps.getY();
                    // proportion is the fraction of the remaining segment up to the next tick
                    // point. Afterwards ps moves to that point, truncated to whole units, and the
                    // remaining distance is measured again.
                    double proportion = (threshold - distancesincelasthash) / distance;
                    double intersectx = slopex * proportion;
                    double intersecty = slopey * proportion;
                    double hypotlength = Math.sqrt(slopex * slopex + slopey * slopey);

                    // The tick leaves the line along (-dy, dx) scaled to 50 units, on one side; an
                    // inverted hash uses (dy, -dx), on the other side.
                    if (!l.isHashInverted()) {
                        g.drawLine((int) ((ps.x + intersectx) * adjustedwidth),
                                (int) ((ps.y + intersecty) * adjustedheight),
                                (int) ((ps.x + intersectx - (slopey * desiredhashlength) / hypotlength) * adjustedwidth),
                                (int) ((ps.y + intersecty + (slopex * desiredhashlength) / hypotlength) * adjustedheight)
                        );
                    } else {
                        g.drawLine((int) ((ps.x + intersectx) * adjustedwidth),
                                (int) ((ps.y + intersecty) * adjustedheight),
                                (int) ((ps.x + intersectx + (slopey * desiredhashlength) / hypotlength) * adjustedwidth),
                                (int) ((ps.y + intersecty - (slopex * desiredhashlength) / hypotlength) * adjustedheight)
                        );
                    }
                    distancesincelasthash = 0;
                    ps = new Point((int) (ps.x + intersectx), (int) (ps.y + intersecty));
                    distance = ps.distance(ps2);
                }
                distancesincelasthash += distance;
            }
        }

        // Rail: cross ties every two cell widths of length plus rails along each segment, all
        // sized from hexwidth used as model units.
        if (l.getStyle() == Line.Style.RAIL) {
            ((Graphics2D) g).setStroke(new BasicStroke((float) (l.getWidth() * adjustedwidth), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));

            double distancesincelasthash = 0;
            int threshold = hexwidth * 2;//distance per line segment devoid of hashmarks
            int desiredhashlength = hexwidth;

            for (int i = 0; i < l.getPoints().size() - 1; i++) {
                Point ps = l.getPoints().get(i);
                Point ps2 = l.getPoints().get(i + 1);
                double distance = ps.distance(ps2);

                double slopex = ps2.getX() - ps.getX();
                double slopey = ps2.getY() - ps.getY();
                double hypotlength = Math.sqrt(slopex * slopex + slopey * slopey);
                // Multiplying slopex or slopey by railsep gives a perpendicular offset of two
                // thirds of hexwidth, whatever the segment length.
                double railsep = desiredhashlength / hypotlength * 2d / 3d; //separation between the two outer rails
                Point a1 = null, a2 = null, b1 = null, b2 = null; //1=start, 2=end, a/b = the two rails

                while (distance + distancesincelasthash >= threshold) {
                    slopex = ps2.getX() - ps.getX();
                    slopey = ps2.getY() - ps.getY();
                    double proportion = ((double) threshold - distancesincelasthash) / distance;
                    double intersectx = slopex * proportion;
                    double intersecty = slopey * proportion;
                    hypotlength = Math.sqrt(slopex * slopex + slopey * slopey);

                    //Middle Rail Part of Hashmark
                    g.drawLine(
                            (int) ((ps.x + intersectx + ((slopey * desiredhashlength) / hypotlength)) * adjustedwidth),
                            (int) ((ps.y + intersecty - ((slopex * desiredhashlength) / hypotlength)) * adjustedheight),
                            (int) ((ps.x + intersectx - ((slopey * desiredhashlength) / hypotlength)) * adjustedwidth),
                            (int) ((ps.y + intersecty + ((slopex * desiredhashlength) / hypotlength)) * adjustedheight)
                    );

                    // Each tie runs hexwidth units to each side of the tick point. On the first
                    // tie of a segment both rails are set from the segment's start to its end; on
                    // later ties a1 and b1 take the previous end points.
                    if (a1 == null) {
                        a1 = new Point((int) ((ps.x + slopey * railsep) * adjustedwidth), (int) ((ps.y - slopex * railsep) * adjustedheight));
                        a2 = new Point((int) ((ps2.x + slopey * railsep) * adjustedwidth), (int) ((ps2.y - slopex * railsep) * adjustedheight));

                        b1 = new Point((int) ((ps.x - slopey * railsep) * adjustedwidth), (int) ((ps.y + slopex * railsep) * adjustedheight));
                        b2 = new Point((int) ((ps2.x - slopey * railsep) * adjustedwidth), (int) ((ps2.y + slopex * railsep) * adjustedheight));

                    } else {
                        a1 = a2;
                        b1 = b2;
                        a2 = new Point((int) ((ps2.x + slopey * railsep) * adjustedwidth), (int) ((ps2.y - slopex * railsep) * adjustedheight));
                        b2 = new Point((int) ((ps2.x - slopey * railsep) * adjustedwidth), (int) ((ps2.y + slopex * railsep) * adjustedheight));

                    }

                    g.drawLine(a1.x, a1.y, a2.x, a2.y);
                    g.drawLine(b1.x, b1.y, b2.x, b2.y);

                    distancesincelasthash = 0;
                    ps = new Point((int) (ps.x + intersectx), (int) (ps.y + intersecty));
                    distance = ps.distance(ps2);

                }//While

                // After the ties, the rails are drawn once more at half of hexwidth to each side.
                // They run from start to end of the segment when no tie fell on it, and otherwise
                // from the previous rail ends to the segment end.
                if (a1 == null) {
                    a1 = new Point((int) ((ps.x + (slopey * desiredhashlength / hypotlength) / 2) * adjustedwidth), (int) ((ps.y - (slopex * desiredhashlength / hypotlength) / 2) * adjustedheight));
                    a2 = new Point((int) ((ps2.x + (slopey * desiredhashlength / hypotlength) / 2) * adjustedwidth), (int) ((ps2.y - (slopex * desiredhashlength / hypotlength) / 2) * adjustedheight));

                    b1 = new Point((int) ((ps.x - (slopey * desiredhashlength / hypotlength) / 2) * adjustedwidth), (int) ((ps.y + (slopex * desiredhashlength / hypotlength) / 2) * adjustedheight));
                    b2 = new Point((int) ((ps2.x - (slopey * desiredhashlength / hypotlength) / 2) * adjustedwidth), (int) ((ps2.y + (slopex * desiredhashlength / hypotlength) / 2) * adjustedheight));
                } else {
                    a1 = a2;
                    b1 = b2;

                    a2 = new Point((int) ((ps2.x + slopey * desiredhashlength / hypotlength / 2) * adjustedwidth), (int) ((ps2.y - slopex * desiredhashlength / hypotlength / 2) * adjustedheight));
                    b2 = new Point((int) ((ps2.x - slopey * desiredhashlength / hypotlength / 2) * adjustedwidth), (int) ((ps2.y + slopex * desiredhashlength / hypotlength / 2) * adjustedheight));
                }

                g.drawLine(a1.x, a1.y, a2.x, a2.y);
                g.drawLine(b1.x, b1.y, b2.x, b2.y);

                distancesincelasthash += distance;
            }
        }

    }

    public abstract boolean isTrueColumns();

    /**
     * Distance from (x, y) to the segment p1-p2. u is the projection parameter along the segment:
     * below 0 the nearest point is p1, above 1 it is p2. For p1 (0,0) and p2 (10,0), the point
     * (5,3) gives u 0.5 and distance 3, and (-4,3) gives u -0.4 and distance 5 to p1. A
     * zero-length segment returns Double.MAX_VALUE, ranking it as infinitely far.
     */
    public double distancePtToLine(int x, int y, Point p1, Point p2) {
        double xDelta = p2.getX() - p1.getX();
        double yDelta = p2.getY() - p1.getY();

        if ((xDelta == 0) && (yDelta == 0)) {
            return Double.MAX_VALUE;
        }

        double u = ((x - p1.getX()) * xDelta + (y - p1.getY()) * yDelta) / (xDelta * xDelta + yDelta * yDelta);

        Point2D closestPoint;
        if (u < 0) {
            closestPoint = p1;
        } else if (u > 1) {
            closestPoint = p2;
        } else {
            closestPoint = new Point2D.Double(p1.getX() + u * xDelta, p1.getY() + u * yDelta);
        }

        return closestPoint.distance(new Point(x, y));
    }

    /**
     * Top-left pixel of cell (x, y); paintCenterDots uses it as the corner of each cell's bounds.
     */
    public abstract int getHexPointX(int x, int y);

    public abstract int getHexPointY(int x, int y);

    /**
     * Receives -1, -1 as the cell when the click lands off the grid.
     */
    public abstract void rightMouseClicked(MouseEvent me, int hexX, int hexY);

    /**
     * Updates the bar buttons and the existing lines and texts from the current templates
     */
    public void updateTemplates() {
        hexBar.updateImageButtons();
        hexBar.updateStyledTextButtons();

        // Styled lines are matched by id type equal to the template name, and each match takes the
        // template's colour, width and style.
        for (LineSetting ls : LineSetting.LINE_SETTINGS.values()) {
            String tag = ls.getName();

            for (Line l : data.getLinesx()) {
                if (tag.equals(l.getIdtype())) {
                    l.setColorx(ls.getColor());
                    l.setWidthx(ls.getWidth());
                    l.setStylex(ls.getStyle());
                }
            }
        }

        // Texts match when their tag string contains the template name. Template sizes are pixels
        // at the current cell height and are stored as model units: size 18 at height 60 becomes
        // 18*300/60 = 90.
        for (TextSetting ts : TextSetting.TEXT_SETTINGS.values()) {
            String tag = ts.getName();

            for (Text t : data.getTextsx()) {
                if (t.getTags().contains(tag)) {
                    data.setTextColor(t, ts.getColor());
                    data.setTextFontName(t, ts.getFontFace());
                    data.setTextFontSize(t, (float) (ts.getSize() * BASE_SIZE / data.getHexHeight()));
                    data.setTextFontStyle(t, ts.getStyle());
                }
            }
        }

        this.repaint();
    }

    /**
     * Hands the tile types on to the bar and the map after Terrain.TERRAIN_INFOS changed.
     */
    public void reviseHexBar() {
        hexBar.repaintPanels();
        // The scaled texture tiles are cleared so the next paint rescales them from the changed
        // tile images.
        data.getScaledTextures().clear();
        repaint();
    }

    /**
     * Drops the custom tile types, restores the original tile icons and updates the bar.
     */
    public void resetDefaultHexes() {
        // Custom icons are dropped before the defaults are restored, then the bar and the map are
        // refreshed.
        Terrain.removeCustomIcons();
        Terrain.resetAllIcons();
        reviseHexBar();
    }

    public Line getCurrentLine() {
        return data.getCurrentLine();
    }

    public void setCurrentLine(Line currentline) {
        data.setCurrentLine(currentline);
    }

    /**
     * Reads the settings bar, so setDrawBar must have run first. Painting calls it to decide
     * whether GM-only features are shown.
     */
    public boolean isGMOnly() {
        return settingsBar.isGMOnly();
    }

    public boolean isSelectingMapItem() {
        return hexBar.isSelectingMapItem();
    }

    /**
     * This base version reports modern icons; the flag is passed to map item painting and sizing.
     */
    public boolean isClassicIconsSet() {
        return false;
    }

    public abstract void drawSnap(MouseEvent me);

    /**
     * Maps a pixel to a cell column and row; callers treat null as a point off the grid.
     */
    protected abstract Point getSelectedHex(int x, int y);

    /**
     * Snaps a point. mouseClicked passes pixel coordinates and stores the result as a contour
     * point.
     */
    public abstract Point normalizePoint(Point pt);

    /**
     * Recalculates and sets dimension settings to draw map w/a different scale
     */
    public abstract void recalculateAndSetSizes();

    /**
     * True when the free text tool or any styled text button is selected.
     */
    private boolean isDrawingText() {
        boolean drawingText = hexBar.getTextButton().isSelected();
        if (!drawingText) {
            for (int i = 0; i < hexBar.getTextButtons().length; i++) {
                if (hexBar.getTextButtons()[i].isSelected()) {
                    drawingText = true;
                    break;
                }
            }
        }
        return drawingText;
    }

    /**
     * Opens a dialog for a decoration: clock position, text, font face, style, size and colour.
     * The colour chooser reports to this panel as its ActionListener. Save repaints the map, then
     * hides and disposes the dialog.
     */
    protected void addFeatureDecoration(int col, int row) {
        final JFrame fr = new JFrame("Add Feature Decoration");
        fr.setLayout(new BorderLayout());

        JPanel toppanel = new JPanel();
        toppanel.add(new JLabel("<html>This panel allows you to add small symbols/text to parts of a feature's hex.  These symbols or text can be<br>used to represent that a star system has a spaceport, the tech/magic level of a city, the attack and defense<br>values of a military unit, etc.  Several symbols may be added to a hex and they are positioned in the hex<br>like the numbers of a clock.<br><br>To easily include some special symbols, highlight one in the textfield below, copy (control-C) it and paste it<br>in the \"Text\" textfield.  Note that many fonts don't support some symbols.  If a symbol is not supported<br>(you'll see a rectangle on the map in the hex if it isn't supported) remove the feature decoration and use<br>the \"Dialog\" font instead.</html>"));
        fr.add(toppanel, BorderLayout.NORTH);

        JPanel centerpanel = new JPanel();
        JLabel clockposlabel = new JLabel("Clock Position:");
        centerpanel.add(clockposlabel);
        String[] clockopts = new String[]{"12:00", "1:00", "2:00", "3:00", "4:00", "5:00", "6:00", "7:00", "8:00", "9:00", "10:00", "11:00"};
        JComboBox clockcombo = new JComboBox(clockopts);
        clockcombo.setSelectedIndex(0);
        centerpanel.add(clockcombo);

        JLabel tl = new JLabel("Text:");
        centerpanel.add(tl);
        final JTextField text = new JTextField(5);
        centerpanel.add(text);

        final JComboBox fontFaceList = new JComboBox();
        fontFaceList.setRenderer(new FontCellRenderer());
        for (Object fs : fontset.toArray()) {
            fontFaceList.addItem(fs);
        }
        // Dialog is chosen by default because the help text above points to it for symbols that
        // other fonts lack.
        fontFaceList.setSelectedItem("Dialog");
        centerpanel.add(fontFaceList);

        final JComboBox fontStyleList = new JComboBox();
        fontStyleList.addItem("Plain");
        fontStyleList.addItem("Bold");
        fontStyleList.addItem("Italic");
        fontStyleList.setSelectedItem("Plain");
        centerpanel.add(fontStyleList);

        // Font size starts at 18 and is limited to 5 through 100 in steps of 1.
        SpinnerNumberModel fontsizespinnermodel = new SpinnerNumberModel(
                18,
                5, //Min
                100, //Max
                1);//Stepsize
        final JSpinner fontSizeSpinner = new JSpinner(fontsizespinnermodel);
        centerpanel.add(fontSizeSpinner);

        //Creates a colorChooser panel
        final ColorChooser colorChooser = new ColorChooser(
                "Color",
                Color.WHITE,
                new Dimension(30, 30),
                null, //Border or null
                MapPanel.this //ActionListener
        );

        colorChooser.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        centerpanel.add(colorChooser);

        fr.add(centerpanel, BorderLayout.CENTER);

        JPanel southpanel = new JPanel(new BorderLayout());

        JPanel samplepanel = new JPanel();
        samplepanel.add(new JLabel("Highlight, copy & paste symbols:"));
        JTextField symboltf = new JTextField("■ □ ▲ △ ◆ ◇ ● ○ π ✪ ✭ ↑ α β γ", 26);
        symboltf.setEditable(false);
        samplepanel.add(symboltf);
        southpanel.add(samplepanel, BorderLayout.WEST);

        JPanel buttonpanel = new JPanel();
        JButton savebutton = new JButton("Save");
        buttonpanel.add(savebutton);

        southpanel.add(buttonpanel, BorderLayout.EAST);

        fr.add(southpanel, BorderLayout.SOUTH);

        fr.pack();
        fr.setVisible(true);

        savebutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                MapPanel.this.repaint();
                fr.setVisible(false);
                fr.dispose();
            }
        });

    }

    /**
     * Routes a click by tool state, in this order: right button, city-centre marking, shape
     * placement, map item placement, line selection, text selection, shape selection, opening an
     * item's note, item selection, text placement, line drawing, and finally cell selection,
     * elevation and note attachment. A tool that handles the click mostly ends with return; a
     * selection or note miss falls through to the next tool.
     */
    @Override
    public void mouseClicked(MouseEvent me) {
        // Focus is requested so that space, Delete and Backspace reach the key handlers after a
        // click on the map.
        this.requestFocusInWindow();

        if (me.getButton() == 3) {
            Point selectedhex = getSelectedHex(me.getX(), me.getY());
            rightMouseClicked(me, selectedhex != null ? selectedhex.x : -1, selectedhex != null ? selectedhex.y : -1);
            return;
        }

        // Converts the click to model units and truncates: a click at pixel 90 with a 60-pixel
        // cell becomes model 450.
        Point2D pt = new Point2D.Double((int) (me.getX() * MapPanel.BASE_SIZE / getHexWidth()), (int) (me.getY() * MapPanel.BASE_SIZE / getHexHeight()));

        if (markingCityCenter) {
            data.setIntersectionPt(new Point((int) pt.getX(), (int) pt.getY()));
            System.out.println("city center:" + pt);
            markingCityCenter = false;
            return;
        }

        if (hexBar.getEditShapePanel() != null && (data.isMarkingPolygon()
                || hexBar.getEditShapePanel().getPlacePolygonButton().isSelected()
                || hexBar.getEditShapePanel().getPlaceOvalButton().isSelected())) {

            // A shape stays under construction while Contour.currentShape is set; every click adds
            // a point to it until that static field is cleared.
            if (Contour.currentShape == null) {
                System.out.println("new contour");
                int type = 100;//polygon
                if (hexBar.getEditShapePanel().getPlaceOvalButton().isSelected()) {
                    type = 101;//oval
                }
                if (data.getContourEditor() == null) {
                    data.setContourEditor(new ContourEditor(this));
                }
                // A marking polygon gets fixed styling when none exists yet: layer 275, passable,
                // cyan fill, white border, 0.3 opacity, border 4 and no snap. Other shapes take
                // the edit panel's settings.
                if (data.isMarkingPolygon() && data.getMarkingPolygon() == null) {
                    Contour.currentShape = new Contour(100, 275, false, true, Color.CYAN, Color.WHITE, .3, 4.0, false, Line.Creation_Style.BASIC);
                    data.setMarkingPolygon(Contour.currentShape);
                } else {
                    // Opacity in percent becomes a fraction, so 30 becomes 0.3, and border width
                    // in pixels becomes model units: 3 pixels at a 60-pixel height gives 15.
                    Contour.currentShape = new Contour(
                            type,
                            hexBar.getEditShapePanel().getLayer(),
                            hexBar.getEditShapePanel().isRoomOrCorridor(),
                            hexBar.getEditShapePanel().isPassable(),
                            hexBar.getEditShapePanel().getSelectedFill(),
                            hexBar.getEditShapePanel().getSelectedBorder(),
                            ((Integer) hexBar.getEditShapePanel().fillOpacitySpinner.getValue()).intValue() / 100d,
                            ((Integer) hexBar.getEditShapePanel().getBorderWidthSpinner().getValue()).intValue() * 300d / data.getHexHeight(),
                            hexBar.getEditShapePanel().isSnap(),
                            (Line.Creation_Style) hexBar.getEditShapePanel().borderLineTypeCombo.getSelectedItem()
                    );
                }

                // The shape joins the map at once, so it paints while points are still being
                // added.
                data.addContour(Contour.currentShape);

                if (hexBar.getEditShapePanel().getPlaceOvalButton().isSelected()) {
                    // Oval shapes take their start and extent angles from the spinners. The
                    // closure names Pie and Chord map to the Arc2D constants, and anything else
                    // gives an open arc.
                    data.setContourStartAngle(Contour.currentShape, (Integer) hexBar.getEditShapePanel().startAngleSpinner.getValue());
                    data.setContourEndAngle(Contour.currentShape, (Integer) hexBar.getEditShapePanel().extentAngleSpinner.getValue());
                    Object closure = hexBar.getEditShapePanel().arcClosureList.getSelectedItem();
                    if ("Pie".equals(closure)) {
                        data.setContourClosure(Contour.currentShape, Arc2D.PIE);
                    } else if ("Chord".equals(closure)) {
                        data.setContourClosure(Contour.currentShape, Arc2D.CHORD);
                    } else {
                        data.setContourClosure(Contour.currentShape, Arc2D.OPEN);
                    }

                }
            }

            if (hexBar.getEditShapePanel().getPlaceOvalButton().isSelected() && Contour.currentShape.points.size() > 1) { //when drawing an oval, only use 2 points, ie. 1. start point through 2. point created on drag of mouse
                Contour.currentShape.points.remove(1);
            }

            Point ptprime = new Point((int) pt.getX(), (int) pt.getY());
            // With snap on, normalizePoint receives the raw pixel point and its result replaces
            // the model point.
            if (Contour.currentShape.isSnap()) {
                ptprime = normalizePoint(new Point(me.getX(), me.getY()));
            }
            data.addPointToContour(Contour.currentShape, ptprime);
            repaint();
            return;
        }

        // Map item placement: the item is built from the selected button and placed at the model
        // point of the click.
        JToggleButton bmi = hexBar.getSelectedMapItemButton();
        if (bmi != null) {
            MapItem.currentMapItem = hexBar.getNewBuilding(bmi);
            MapItem.currentMapItem.setLocationx(new Point((int) (pt.getX()), (int) (pt.getY())));

            //Snaps to Grid Quadrants
            if (hexBar.isSnapToGridQuadrant()) {
                // Quadrant snap rounds each axis to the nearest quarter cell (75 units) within its
                // cell. For x 460, x mod 300 is 160, which is below 187.5, so tx = 460 - 160 + 150
                // = 450. Values from 262.5 up round to the next cell's origin.
                double x, y;
                x = (pt.getX()) % BASE_SIZE;
                double tx;

                if (x < (BASE_SIZE / 4) / 2) {
                    tx = pt.getX() - x;
                } else if (x < (BASE_SIZE / 4) * 3 / 2) {
                    tx = pt.getX() - x + BASE_SIZE / 4;
                } else if (x < (BASE_SIZE / 4) * 5 / 2) {
                    tx = pt.getX() - x + BASE_SIZE / 4 * 2;
                } else if (x < (BASE_SIZE / 4) * 7 / 2) {
                    tx = pt.getX() - x + BASE_SIZE / 4 * 3;
                } else {
                    tx = pt.getX() - x + BASE_SIZE / 4 * 4;
                }

                y = (pt.getY()) % BASE_SIZE;
                double ty;
                if (y < (BASE_SIZE / 4) / 2) {
                    ty = pt.getY() - y;
                } else if (y < (BASE_SIZE / 4) * 3 / 2) {
                    ty = pt.getY() - y + BASE_SIZE / 4;
                } else if (y < (BASE_SIZE / 4) * 5 / 2) {
                    ty = pt.getY() - y + BASE_SIZE / 4 * 2;
                } else if (y < (BASE_SIZE / 4) * 7 / 2) {
                    ty = pt.getY() - y + BASE_SIZE / 4 * 3;
                } else {
                    ty = pt.getY() - y + BASE_SIZE / 4 * 4;
                }
                MapItem.currentMapItem.setLocationx(new Point((int) (tx), (int) (ty)));
            }

            // After adding the item, only its area centred on the click is repainted.
            // currentMapItem is then cleared, so the next click places a fresh item.
            data.addMapItem(MapItem.currentMapItem);
            if (MapItem.currentMapItem != null) {
                Dimension d = MapItem.currentMapItem.calculateSize(isClassicIconsSet());
                if (d != null) {
                    repaint(me.getX() - (d.width / 2), me.getY() - (d.height / 2), d.width, d.height);
                }
            } else {
                repaint();
            }
            MapItem.currentMapItem = null;
            return;
        }
        // Line selection hands the event to a LineEditor that is created on first use and stored
        // in data, so press, drag and release all reach the same editor.
        if (hexBar.getSelectLineButton().isSelected()) {
            if (data.getLineEditor() == null) {
                data.setLineEditor(new LineEditor(this));
            }
            data.getLineEditor().mouseClicked(me);
            return;
        }
        if (hexBar.getSelectTextButton().isSelected()) {
            // Hit test in model units. The font is built at its stored model size without scaling,
            // its string bounds are moved from the baseline to the text's anchor, and the result
            // is tested against the click. The first text hit becomes the one being edited; a miss
            // falls through to the later tools.
            for (Text t : data.getTextsx()) {
                Font f = new Font(t.getFontName(), t.getFontStyle(), (int) (t.getFontSize()));
                FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
                Rectangle2D bounds = fm.getStringBounds(t.getText(), getGraphics());
                bounds.setRect(bounds.getX() + t.getX(), bounds.getY() + t.getY(), bounds.getWidth(), bounds.getHeight());

                System.out.println(pt.getX() + "," + pt.getY() + " bounds:" + bounds.getMinX() + "," + bounds.getMinY() + "," + bounds.getWidth() + "," + bounds.getHeight());
                if (bounds.contains(pt)) {
                    hexBar.setTextBeingEdited(t);
                    repaint();
                    return;
                }
            }
        }
        // Shape selection uses a ContourEditor created on first use and shared with press, drag
        // and release.
        if (hexBar.getEditShapePanel().selectShapeButton.isSelected()) {
            if (data.getContourEditor() == null) {
                data.setContourEditor(new ContourEditor(this));
            }
            data.getContourEditor().mouseClicked(me);
            return;
        }
        if (settingsBar.addNoteButton.isSelected()) { //open the note attached to a map item
            for (MapItem mi : data.getMapItemsx()) {
                // The hit box is plus or minus 4500/cellwidth model units, which is 15 pixels at
                // any cell size: at a 60-pixel cell it is 75 units, and 75*60/300 = 15.
                if (pt.getX() > mi.getLocation().x - 4500d / getHexWidth() && pt.getX() < mi.getLocation().x + 4500d / getHexWidth()
                        && pt.getY() > mi.getLocation().y - 4500d / getHexHeight() && pt.getY() < mi.getLocation().y + 4500d / getHexHeight()) {
                    // A note keyed by the item's id opens first. Otherwise an id of the form
                    // column x row is split and parsed to find the note of that cell; an id
                    // without an x returns without opening anything.
                    Note n1 = data.getNotesMap().get(mi.getId());
                    if (n1 != null) {
                        NoteFrame nf = new NoteFrame(n1, this, data.getHexNumberSettings());
                        nf.setVisible(true);
                        return;
                    } else {
                        String[] mids = mi.getId().split("x");
                        if (mids == null || mids.length <= 1) {
                            return;
                        }
                        Note n = data.getNotesMap().get(new Point(Integer.parseInt(mids[0]), Integer.parseInt(mids[1])));
                        if (n != null) {
                            NoteFrame nf = new NoteFrame(n, this, data.getHexNumberSettings());
                            nf.setVisible(true);
                        }
                        return;
                    }
                }
            }
        }

        // Item selection uses the same 15-pixel box. The first item hit becomes current, and the
        // hex bar is notified.
        if (hexBar.isSelectingMapItem()) {
            for (MapItem mi : data.getMapItemsx()) {
                if (pt.getX() > mi.getLocation().x - 4500d / getHexWidth() && pt.getX() < mi.getLocation().x + 4500d / getHexWidth()
                        && pt.getY() > mi.getLocation().y - 4500d / getHexHeight() && pt.getY() < mi.getLocation().y + 4500d / getHexHeight()) {
                    MapItem.currentMapItem = mi;
                    hexBar.currentMapItemChanged();
                    repaint();
                    return;
                }
            }
        }
        // Text tools: a click inside an existing text's bounds adds nothing and only repaints.
        // Otherwise a new text is created at the click and becomes the one being edited.
        if (isDrawingText()) {
            for (Text t : data.getTextsx()) {
                Font f = new Font(t.getFontName(), t.getFontStyle(), (int) (t.getFontSize() * data.getHexHeight() / 300d));
                FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
                Rectangle2D bounds = fm.getStringBounds(t.getText(), getGraphics());
                bounds.setRect(bounds.getX() + t.getX(), bounds.getY() + t.getY(), bounds.getWidth(), bounds.getHeight());
                if (bounds.contains(pt)) {
                    repaint();
                    return;
                }
            }
            if (hexBar.getTextButton().isSelected()) {
                // Free text takes its settings from the hex bar, with font size converted from
                // pixels to model units at the current cell height.
                Text t = new Text("", hexBar.getText(),
                        hexBar.getArbTextFeatureTypes(),
                        hexBar.getArbFontFace(),
                        hexBar.getArbFontStyle(),
                        (float) (hexBar.getArbFontSize().floatValue() * BASE_SIZE / data.getHexHeight()),
                        hexBar.getArbTextColorChooser().getSelectedColor(),
                        hexBar.getArbTextOutlineSize().floatValue(),
                        hexBar.getArbTextOutlineColorChooser().getSelectedColor(),
                        (int) pt.getX(),
                        (int) pt.getY(),
                        hexBar.getTextRotation()
                );
                data.addText(t);
                hexBar.setTextBeingEdited(t);
                repaint();
                return;
            } else {
                for (int i = 0; i < hexBar.getTextButtons().length; i++) {
                    if (hexBar.getTextButtons()[i].isSelected()) {
                        String key = hexBar.getTextButtons()[i].getActionCommand();
                        // Styled text takes the template keyed by the button's action command, and
                        // gm_only is appended to the template tags when the GM toggle is on.
                        Text t = new Text(key, hexBar.getText(), TextSetting.TEXT_SETTINGS.get(key).getTags() + (hexBar.isGMOnly() ? "gm_only" : ""),
                                TextSetting.TEXT_SETTINGS.get(key).getFontFace(),
                                TextSetting.TEXT_SETTINGS.get(key).getStyle(),
                                (float) (TextSetting.TEXT_SETTINGS.get(key).getSize() * BASE_SIZE / data.getHexHeight()),
                                TextSetting.TEXT_SETTINGS.get(key).getColor(),
                                TextSetting.TEXT_SETTINGS.get(key).getOutlineSize(),
                                TextSetting.TEXT_SETTINGS.get(key).getOutlineColor(),
                                (int) pt.getX(),
                                (int) pt.getY(),
                                hexBar.getTextRotation()
                        );
                        data.addText(t);
                        hexBar.setTextBeingEdited(t);
                        repaint();
                        return;
                    }
                }
            }
        }

        // Line drawing by click: without snapping, the first selected line button starts a line
        // when none is current, and each click appends its model point to the end of that line.
        boolean drawsnapping = hexBar.isLineSnap();
        if (!drawsnapping) {
            ImageToggleButton[] lineButtons = hexBar.getLineButtons();
            for (int i = 0; i < lineButtons.length; i++) {
                if (lineButtons[i].isSelected()) {
                    if (data.getCurrentLine() == null) {
                        data.setCurrentLine(new Line(
                                lineButtons[i].getId(),
                                LineSetting.LINE_SETTINGS.get(lineButtons[i].getId()).getTags() + (hexBar.isGMOnly() ? "gm_only" : ""),
                                LineSetting.LINE_SETTINGS.get(lineButtons[i].getId()).getColor(),
                                LineSetting.LINE_SETTINGS.get(lineButtons[i].getId()).getWidth(),
                                LineSetting.LINE_SETTINGS.get(lineButtons[i].getId()).getStyle(),
                                true, hexBar.getStyledLineCreationTypeCombo()));

                        // Hash side and texture are copied only for the styles that use them.
                        if (data.getCurrentLine().getStyle() == Line.Style.HASHED) {
                            data.setLineHashInvert(getCurrentLine(), hexBar.getStyledLineHashInvertButton().isSelected());
                        }
                        if (data.getCurrentLine().getStyle() == Line.Style.TEXTURED) {
                            data.setLineTexture(data.getCurrentLine(), LineSetting.LINE_SETTINGS.get(lineButtons[i].getId()).getTexture());
                        }

                        data.addLine(data.getCurrentLine());
                    }

                    if (!drawsnapping) {
                        data.addPointToLine(data.getCurrentLine(), data.getCurrentLine().getPoints().size(),
                                new Point((int) (me.getPoint().x * BASE_SIZE / data.getHexWidth()), (int) (me.getPoint().y * BASE_SIZE / data.getHexHeight()))
                        );
                        repaint();
                    }
                    break;
                }
            }
        }

        // With line snapping on, the subclass handles the click and the rest is skipped.
        if (drawsnapping) {
            drawSnap(me);
            return;
        }

        // When the freehand tool is on and a line is current, the click point is appended to that
        // line.
        if (hexBar.getFreehandLineButton().isSelected() && data.getCurrentLine() != null) {
            data.addPointToLine(data.getCurrentLine(), data.getCurrentLine().getPoints().size(),
                    new Point((int) (me.getPoint().x * BASE_SIZE / data.getHexWidth()), (int) (me.getPoint().y * BASE_SIZE / data.getHexHeight()))
            );
            repaint();
        }

        // The remaining tools act on the clicked cell, so a click off the grid ends here.
        Point selectedhex = getSelectedHex(me.getX(), me.getY());
        if (selectedhex == null) {
            return;
        }

        // The clicked cell becomes the selection before the elevation or note tools act.
        data.setSelectedx(selectedhex.x);
        data.setSelectedy(selectedhex.y);

        // The elevation tool repaints and returns here, so note attachment does not run alongside
        // it.
        if (settingsBar.setElevationButton.isSelected()) {
            if (me.getButton() == 3) {
            }

            repaint();
            return;
        }
        // A left click with the note tool opens the cell's note. On first use it creates a note
        // with placeholder title and text, so the frame has a note to edit.
        if (me.getButton() == 1 && settingsBar.addNoteButton.isSelected()) { //attach note to point
            Point notept = new Point(selectedhex.x, selectedhex.y);
            Note note = data.getNotesMap().get(notept);
            if (note == null) {
                note = new Note(selectedhex.x, selectedhex.y, "New Note", null, "Enter description here.");
                data.getNotesMap().put(notept, note);
            }
            NoteFrame nf = new NoteFrame(note, this, data.getHexNumberSettings());
            nf.setVisible(true);
            repaint();
        }
    }

    /**
     * A press starts drags. Tested in order: area-save start in pixels, line selection, contour
     * editing, moving the text being edited, starting a new line, and grabbing a map item.
     */
    @Override
    public void mousePressed(MouseEvent me) {
        if (data.isSelectingAreaForSave()) {
            data.setSaveAreaStartPt(me.getPoint());
            return;
        }
        if (hexBar.getSelectLineButton().isSelected()) {
            if (data.getLineEditor() == null) {
                data.setLineEditor(new LineEditor(this));
            }
            data.getLineEditor().mousePressed(me);
            return;
        }

        // While a marking polygon exists or shape selection is on, the ContourEditor takes the
        // press.
        if (data.getMarkingPolygon() != null || hexBar.getEditShapePanel().selectShapeButton.isSelected()) {
            if (data.getContourEditor() == null) {
                data.setContourEditor(new ContourEditor(this));
            }
            data.getContourEditor().mousePressed(me);
            return;
        } else {

            // The press point is stored in model units, for panning and as the first point of a
            // dragged line.
            data.setPressPoint(new Point((int) (me.getX() * BASE_SIZE / data.getHexWidth()), (int) (me.getY() * BASE_SIZE / data.getHexHeight())));

            if (hexBar.getTextBeingEdited() != null) {
                Text t = hexBar.getTextBeingEdited();
                Font f = new Font(t.getFontName(), t.getFontStyle(), (int) (t.getFontSize()));
                Toolkit.getDefaultToolkit().getFontMetrics(f);
                // The grab handle is an 8-pixel square centred on the text's anchor in pixels. A
                // hit records where the press was and where the text was, so a drag can move the
                // text by the difference.
                Rectangle bounds = new Rectangle((int) (t.getX() * data.getHexWidth() / 300d - 4), (int) (t.getY() * data.getHexHeight() / 300d - 4), 8, 8);
                if (bounds.contains(me.getPoint())) {
                    data.setTextstartx(data.getPressPoint().getX());
                    data.setTextstarty(data.getPressPoint().getY());
                    data.setTextorigx(t.getX());
                    data.setTextorigy(t.getY());
                    return;
                }
            }

            // A new line starts when none is current or on a right press; the right button lets a
            // new line begin even while one is current.
            if (data.getCurrentLine() == null || me.getButton() == 3) {
                for (int i = 0; i < hexBar.getLineButtons().length; i++) {
                    if (hexBar.getLineButtons()[i].isSelected()) {

                        if (data.getLineEditor() == null) {
                            data.setLineEditor(new LineEditor(this));
                        }

                        // A styled line comes from the template of the first selected line button
                        // and is added to the map at once, before it has any points.
                        data.setCurrentLine(new Line(
                                hexBar.getLineButtons()[i].getId(),
                                LineSetting.LINE_SETTINGS.get(hexBar.getLineButtons()[i].getId()).getTags() + (hexBar.isGMOnly() ? "gm_only" : ""),
                                LineSetting.LINE_SETTINGS.get(hexBar.getLineButtons()[i].getId()).getColor(),
                                LineSetting.LINE_SETTINGS.get(hexBar.getLineButtons()[i].getId()).getWidth(),
                                LineSetting.LINE_SETTINGS.get(hexBar.getLineButtons()[i].getId()).getStyle(),
                                hexBar.isLineSnap(),
                                hexBar.getStyledLineCreationTypeCombo()));

                        if (data.getCurrentLine().getStyle() == Line.Style.HASHED) {
                            data.setLineHashInvert(getCurrentLine(), hexBar.getStyledLineHashInvertButton().isSelected());
                        }

                        if (data.getCurrentLine().getStyle() == Line.Style.TEXTURED) {
                            data.setLineTexture(data.getCurrentLine(), LineSetting.LINE_SETTINGS.get(hexBar.getLineButtons()[i].getId()).getTexture());
                        }
                        data.addLine(data.getCurrentLine());

                        break;
                    }
                }
                if (hexBar.getFreehandLineButton().isSelected()) {

                    if (data.getLineEditor() == null) {
                        data.setLineEditor(new LineEditor(this));
                    }
                    // A freehand line takes the hex bar's free settings, with width converted from
                    // pixels to model units using the cell width, and becomes the settings bar's
                    // line being edited.
                    data.setCurrentLine(new Line(
                            hexBar.getArbLineFeatureTypes(),
                            hexBar.getArbLineColorChooser().getSelectedColor(),
                            hexBar.getArbLineWidth() * BASE_SIZE / data.getHexWidth(),
                            hexBar.getArbLineStyle(),
                            hexBar.isLineSnap(),
                            hexBar.getArbLineCreationTypeCombo()
                    ));

                    if (data.getCurrentLine().getStyle() == Line.Style.HASHED) {
                        data.setLineHashInvert(getCurrentLine(), hexBar.getStyledLineHashInvertButton().isSelected());
                    }

                    if (data.getCurrentLine().getStyle() == Line.Style.TEXTURED) {
                        data.setLineTexture(data.getCurrentLine(), hexBar.getArbLineTexture());
                    }
                    data.addLine(data.getCurrentLine());
                    settingsBar.lineBeingEdited = data.getCurrentLine();
                }
            }
            // An item within the 15-pixel box around the press becomes the dragged item, which
            // mouseDragged then moves.
            if (hexBar.isSelectingMapItem() || MapItem.currentMapItem != null) {
                for (MapItem mi : data.getMapItemsx()) {
                    if (data.getPressPoint().getX() > mi.getLocation().x - 4500d / getHexWidth() && data.getPressPoint().getX() < mi.getLocation().x + 4500d / getHexWidth()
                            && data.getPressPoint().getY() > mi.getLocation().y - 4500d / getHexHeight() && data.getPressPoint().getY() < mi.getLocation().y + 4500d / getHexHeight()) {

                        data.setDraggingMapItem(mi);
                        return;
                    }
                }

            }
        }

    }

    JPanel glasspane;
    JLabel glassicon = new JLabel();

    /**
     * On entry, a cursor image previews what a click would place: either the selected map item or
     * the text of the selected text tool.
     */
    @Override
    public void mouseEntered(MouseEvent me) {
        data.setMouseInPane(true);
        JToggleButton tg = hexBar.getSelectedMapItemButton();
        double adjustedwidth = getHexWidth() / 300d;
        double adjustedheight = getHexHeight() / 300d;

        if (tg != null) {
            MapItem mi = hexBar.getNewBuilding(tg);
            // The item sits at 450,450 model units, one and a half cells in, which is the centre
            // of an image three cells wide and high. At a 60-pixel cell the image is 180 pixels
            // and the item sits at 90.
            data.setMapItemLocation(mi, new Point(450, 450));

            BufferedImage cursorImage = new BufferedImage(data.getHexWidth() * 3, data.getHexHeight() * 3, BufferedImage.TYPE_INT_ARGB);
            mi.paintMapItem((Graphics2D) cursorImage.getGraphics(), isClassicIconsSet(), adjustedwidth, adjustedheight, false);
            data.setMouseImage(cursorImage);

            // The hotspot is half the platform's best cursor size, which can differ from the image
            // size. The cursor is set only when the image is wider than 5 pixels.
            Dimension cursordim = Toolkit.getDefaultToolkit().getBestCursorSize(data.getMouseImage().getWidth(null), data.getMouseImage().getHeight(null));
            Cursor c = Toolkit.getDefaultToolkit().createCustomCursor(data.getMouseImage(), new Point((int) cursordim.getWidth() / 2, (int) cursordim.getHeight() / 2), "img");
            if (data.getMouseImage().getWidth(null) > 5) {
                this.setCursor(c);
            }

        }

        // The text tool preview builds a text like the one a click would create, placed so that it
        // draws centred in a square image twice its pixel width.
        if (isDrawingText()) {
            Text t = null;
            if (hexBar.getTextButton().isSelected()) {
                t = new Text("", hexBar.getText(),
                        hexBar.getArbTextFeatureTypes(),
                        hexBar.getArbFontFace(),
                        hexBar.getArbFontStyle(),
                        (float) (hexBar.getArbFontSize().floatValue() * BASE_SIZE / data.getHexHeight()),
                        hexBar.getArbTextColorChooser().getSelectedColor(),
                        hexBar.getArbTextOutlineSize().floatValue(),
                        hexBar.getArbTextOutlineColorChooser().getSelectedColor(),
                        0,
                        0,
                        hexBar.getTextRotation()
                );
            }
            for (int i = 0; i < hexBar.getTextButtons().length; i++) {
                if (hexBar.getTextButtons()[i].isSelected()) {
                    String key = hexBar.getTextButtons()[i].getActionCommand();
                    t = new Text(key, hexBar.getText(), TextSetting.TEXT_SETTINGS.get(key).getTags() + (hexBar.isGMOnly() ? "gm_only" : ""),
                            TextSetting.TEXT_SETTINGS.get(key).getFontFace(),
                            TextSetting.TEXT_SETTINGS.get(key).getStyle(),
                            (float) (TextSetting.TEXT_SETTINGS.get(key).getSize() * BASE_SIZE / data.getHexHeight()),
                            TextSetting.TEXT_SETTINGS.get(key).getColor(),
                            TextSetting.TEXT_SETTINGS.get(key).getOutlineSize(),
                            TextSetting.TEXT_SETTINGS.get(key).getOutlineColor(),
                            0,
                            0,
                            hexBar.getTextRotation()
                    );
                }
            }

            // No text typed yet gives no image to show as the cursor.
            if (t != null && !t.getText().isEmpty()) {
                Font f = new Font(t.getFontName(), t.getFontStyle(), (int) (t.getFontSize()));

                FontRenderContext frc = new FontRenderContext(null, true, true);
                // strwidth is the text width at model size times the larger scale factor. Dividing
                // it back by each scale puts the anchor at pixel strwidth, the centre of the
                // 2*strwidth image: strwidth 100 at scale 0.2 gives location 500, drawn at pixel
                // 100.
                int strwidth = (int) (f.getStringBounds(t.getText(), frc).getWidth() * Math.max(adjustedheight, adjustedwidth));
                data.setTextLocation(t, new Point((int) (strwidth / adjustedwidth), (int) (strwidth / adjustedheight)));

                //Draws text on temp image used for cursor
                BufferedImage textImage = new BufferedImage(strwidth * 2, strwidth * 2, BufferedImage.TYPE_INT_ARGB);
                drawText(textImage.getGraphics(), t, adjustedwidth, adjustedheight);
                data.setMouseImage(textImage);

                Dimension cursordim = Toolkit.getDefaultToolkit().getBestCursorSize(data.getMouseImage().getWidth(null), data.getMouseImage().getHeight(null));
                Cursor c = Toolkit.getDefaultToolkit().createCustomCursor(data.getMouseImage(), new Point((int) cursordim.getWidth() / 2, (int) cursordim.getHeight() / 2), "img");
                if (data.getMouseImage().getWidth(null) > 5) {
                    this.setCursor(c);
                }
            }
        }

    }

    /**
     * Leaving the panel clears the custom cursor and the preview image, and clears the glass pane
     * icon when a glass pane exists.
     */
    @Override
    public void mouseExited(MouseEvent me) {
        this.setCursor(null);
        data.setMouseInPane(false);
        data.setMouseImage(null);
        if (glasspane == null) {
        } else {
            glassicon.setIcon(null);
            glasspane.repaint();
        }
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        // -9876 marks that no text drag is in progress; mouseDragged moves the text only while
        // both values differ from it.
        data.setTextstartx(-9876d);
        data.setTextstarty(-9876d);

        if (data.isSelectingAreaForSave()) {
            data.setSaveAreaEndPt(me.getPoint());
            repaint();
            return;
        }
        // The dragged item is released on every release that the area-save tool does not take.
        data.setDraggingMapItem(null);

        if (hexBar.getSelectLineButton().isSelected()) {

            if (data.getLineEditor() == null) {
                data.setLineEditor(new LineEditor(this));
            }
            data.getLineEditor().mouseReleased(me);
            return;
        }
        if (hexBar.getEditShapePanel().selectShapeButton.isSelected()) {

            if (data.getContourEditor() == null) {
                data.setContourEditor(new ContourEditor(this));
            }
            data.getContourEditor().mouseReleased(me);
            return;
        }

        // A drag-drawn line ends when the freehand tool or one of the first half of the line
        // buttons is selected.
        boolean freehand = hexBar.getFreehandLineButton().isSelected();
        if (!freehand) {
            for (int i = 0; i < hexBar.getLineButtons().length / 2; i++) {
                if (hexBar.getLineButtons()[i].isSelected()) {
                    freehand = true;
                    break;
                }
            }
        }

        // If the drag added points, the release point ends the line and currentLine is cleared, so
        // the next press starts a new line.
        if (freehand && data.isDragLineDraw()) {
            data.addPointToLine(data.getCurrentLine(), data.getCurrentLine().getPoints().size(), new Point((int) (me.getX() * BASE_SIZE / data.getHexWidth()), (int) (me.getY() * BASE_SIZE / data.getHexHeight())));
            data.setCurrentLine(null);
            repaint();
        }
        data.setDragLineDraw(false);
    }

    @Override
    public void mouseDragged(MouseEvent me) {
        if (data.isSelectingAreaForSave()) {
            data.setSaveAreaEndPt(me.getPoint());
            repaint();
            return;
        }
        Point pt = new Point((int) (me.getX() * BASE_SIZE / data.getHexWidth()), (int) (me.getY() * BASE_SIZE / data.getHexHeight()));
        // Panning, with the pan tool or with space held, scrolls by the distance from the press
        // point converted back to pixels. A press at model 600 with the mouse now at 450 and a
        // 60-pixel cell gives dx = 150*60/300 = 30 pixels to the right.
        if (settingsBar.getPanButton().isSelected() || data.isSpaceDown()) {
            Rectangle r = getVisibleRect();
            int dx = (int) ((data.getPressPoint().x - pt.x) * data.getHexWidth() / BASE_SIZE);
            int dy = (int) ((data.getPressPoint().y - pt.y) * data.getHexHeight() / BASE_SIZE);
            scrollRectToVisible(new Rectangle(r.x + dx, r.y + dy, r.width, r.height));
            return;
        }

        if (data.getDraggingMapItem() != null) {
            // Quadrant snapping rounds the same way as in mouseClicked; without it, the item
            // follows the mouse point.
            if (hexBar.isSnapToGridQuadrant()) {
                double x, y;
                x = (pt.getX()) % BASE_SIZE;

                double tx;

                if (x < (BASE_SIZE / 4) / 2) {
                    tx = pt.getX() - x;
                } else if (x < (BASE_SIZE / 4) * 3 / 2) {
                    tx = pt.getX() - x + BASE_SIZE / 4;
                } else if (x < (BASE_SIZE / 4) * 5 / 2) {
                    tx = pt.getX() - x + BASE_SIZE / 4 * 2;
                } else if (x < (BASE_SIZE / 4) * 7 / 2) {
                    tx = pt.getX() - x + BASE_SIZE / 4 * 3;
                } else {
                    tx = pt.getX() - x + BASE_SIZE / 4 * 4;
                }

                y = (pt.getY()) % BASE_SIZE;
                double ty;
                if (y < (BASE_SIZE / 4) / 2) {
                    ty = pt.getY() - y;
                } else if (y < (BASE_SIZE / 4) * 3 / 2) {
                    ty = pt.getY() - y + BASE_SIZE / 4;
                } else if (y < (BASE_SIZE / 4) * 5 / 2) {
                    ty = pt.getY() - y + BASE_SIZE / 4 * 2;
                } else if (y < (BASE_SIZE / 4) * 7 / 2) {
                    ty = pt.getY() - y + BASE_SIZE / 4 * 3;
                } else {
                    ty = pt.getY() - y + BASE_SIZE / 4 * 4;
                }
                data.setMapItemLocation(data.getDraggingMapItem(), new Point((int) (tx), (int) (ty)));
            } //Else move normal w/mouse
            else {
                data.setMapItemLocation(data.getDraggingMapItem(), pt);
            }
            repaint();
        }

        // While a marking polygon exists, each drag event adds a point, tracing the mouse path.
        if (data.getMarkingPolygon() != null) {
            data.addPointToContour(data.getMarkingPolygon(), new Point((int) pt.getX(), (int) pt.getY()));
            repaint();
            return;
        }

        // Shape placement by drag builds the shape the same way as a click does when none is
        // current.
        if (hexBar.getEditShapePanel() != null && (data.isMarkingPolygon()
                || hexBar.getEditShapePanel().getPlacePolygonButton().isSelected()
                || hexBar.getEditShapePanel().getPlaceOvalButton().isSelected())) {

            if (Contour.currentShape == null) {
                if (data.getContourEditor() == null) {
                    data.setContourEditor(new ContourEditor(this));
                }
                int type = 100;//polygon
                if (hexBar.getEditShapePanel().getPlaceOvalButton().isSelected()) {
                    type = 101;//oval
                }

                if (data.isMarkingPolygon() && data.getMarkingPolygon() == null) {
                    Contour.currentShape = new Contour(100, 275, false, true, Color.CYAN, Color.WHITE, .3, 4.0, false, Line.Creation_Style.BASIC);
                    data.setMarkingPolygon(Contour.currentShape);
                } else {
                    Contour.currentShape = new Contour(
                            type,
                            hexBar.getEditShapePanel().getLayer(),
                            hexBar.getEditShapePanel().isRoomOrCorridor(),
                            hexBar.getEditShapePanel().isPassable(),
                            hexBar.getEditShapePanel().getSelectedFill(),
                            hexBar.getEditShapePanel().getSelectedBorder(),
                            ((Integer) hexBar.getEditShapePanel().fillOpacitySpinner.getValue()).intValue() / 100d,
                            ((Integer) hexBar.getEditShapePanel().getBorderWidthSpinner().getValue()).intValue() * 300d / data.getHexHeight(),
                            hexBar.getEditShapePanel().isSnap(),
                            (Line.Creation_Style) hexBar.getEditShapePanel().borderLineTypeCombo.getSelectedItem());
                }

                data.addContour(Contour.currentShape);

                if (hexBar.getEditShapePanel().getPlaceOvalButton().isSelected()) {
                    data.setContourStartAngle(Contour.currentShape, (Integer) hexBar.getEditShapePanel().startAngleSpinner.getValue());
                    data.setContourEndAngle(Contour.currentShape, (Integer) hexBar.getEditShapePanel().extentAngleSpinner.getValue());
                    Object closure = hexBar.getEditShapePanel().arcClosureList.getSelectedItem();
                    if ("Pie".equals(closure)) {
                        data.setContourClosure(Contour.currentShape, Arc2D.PIE);
                    } else if ("Chord".equals(closure)) {
                        data.setContourClosure(Contour.currentShape, Arc2D.CHORD);
                    } else {
                        data.setContourClosure(Contour.currentShape, Arc2D.OPEN);
                    }
                }
            }

            if (hexBar.getEditShapePanel().getPlaceOvalButton().isSelected() && Contour.currentShape.points.size() > 1) { //when drawing an oval, only use 2 points, ie. 1. start point through 2. point created on drag of mouse
                Contour.currentShape.points.remove(1);
            }
            // Each drag event adds the mouse point. For ovals the previous second point was just
            // removed, so the oval tracks the mouse.
            data.addPointToContour(Contour.currentShape, new Point((int) pt.getX(), (int) pt.getY()));
            repaint();
            return;
        }

        if (hexBar.getSelectLineButton().isSelected()) {

            if (data.getLineEditor() == null) {
                data.setLineEditor(new LineEditor(this));
            }
            data.getLineEditor().mouseDragged(me);
            return;
        }

        if (hexBar.getEditShapePanel().selectShapeButton.isSelected()) {
            if (data.getContourEditor() == null) {
                data.setContourEditor(new ContourEditor(this));
            }
            data.getContourEditor().mouseDragged(me);
            return;
        }

        // Line drawing by drag uses the same tool test as mouseReleased.
        boolean drawingline = hexBar.getFreehandLineButton().isSelected();
        if (!drawingline) {
            for (int i = 0; i < hexBar.getLineButtons().length / 2; i++) {
                if (hexBar.getLineButtons()[i].isSelected()) {
                    drawingline = true;
                    break;
                }
            }
        }
        if (drawingline) {
            // The first drag event after a press adds the press point before the current point.
            // This way the line starts where the button went down, not at the first motion event.
            // Clearing pressPoint makes sure this happens only once per drag.
            if (data.getPressPoint() != null) {
                data.addPointToLine(data.getCurrentLine(), data.getCurrentLine().getPoints().size(), data.getPressPoint());
                if (data.getCurrentLine().getPoints().size() > 1) {
                    Point priorpt = data.getCurrentLine().getPoints().get(data.getCurrentLine().getPoints().size() - 2);

                    // The repaint area is the new segment's model bounds padded by 25 units on
                    // each side, clamped at 0 and converted to pixels.
                    int minx = (int) Math.min(pt.getX(), priorpt.getX()) - 25;
                    int miny = (int) Math.min(pt.getY(), priorpt.getY()) - 25;
                    int w = (int) Math.abs(pt.getX() - priorpt.getX()) + 50;
                    int h = (int) Math.abs(pt.getY() - priorpt.getY()) + 50;
                    repaint((int) (Math.max(minx, 0) * data.getHexWidth() / BASE_SIZE),
                            (int) (Math.max(miny, 0) * data.getHexHeight() / BASE_SIZE),
                            (int) (w * data.getHexWidth() / BASE_SIZE),
                            (int) (h * data.getHexHeight() / BASE_SIZE));
                }
                data.setPressPoint(null);
                data.setDragLineDraw(true);
            }
            data.addPointToLine(data.getCurrentLine(), data.getCurrentLine().getPoints().size(), pt);
            if (data.getCurrentLine().getPoints().size() > 1) {
                Point priorpt = data.getCurrentLine().getPoints().get(data.getCurrentLine().getPoints().size() - 2);

                // Padding here is ten times the line width per side. A width-5 line from 100,100
                // to 160,130 repaints model 50,50 sized 160 by 130, which at a 60-pixel cell is
                // pixels 10,10 sized 32 by 26.
                int minx = (int) (Math.min(pt.getX(), priorpt.getX()) - 10d * data.getCurrentLine().getWidth());
                int miny = (int) (Math.min(pt.getY(), priorpt.getY()) - 10d * data.getCurrentLine().getWidth());
                int w = (int) (Math.abs(pt.getX() - priorpt.getX()) + 20d * data.getCurrentLine().getWidth());
                int h = (int) (Math.abs(pt.getY() - priorpt.getY()) + 20d * data.getCurrentLine().getWidth());
                repaint((int) (Math.max(minx, 0) * data.getHexWidth() / BASE_SIZE),
                        (int) (Math.max(miny, 0) * data.getHexHeight() / BASE_SIZE),
                        (int) (w * data.getHexWidth() / BASE_SIZE),
                        (int) (h * data.getHexHeight() / BASE_SIZE));
            }
        }

        // While a text drag is active, the text moves to its original place plus the mouse
        // movement since the press: original 400, press 450 and now 500 give 450.
        if (data.getTextstartx() != -9876d && data.getTextstarty() != -9876d) {
            Text t = hexBar.getTextBeingEdited();
            data.setTextLocation(t, new Point((int) (data.getTextorigx() - data.getTextstartx() + pt.x), (int) (data.getTextorigy() - data.getTextstarty() + pt.y)));
            repaint();
        }

    }

    @Override
    public void mouseMoved(MouseEvent me) {
        // While a feature move point is set, the last mouse point is stored and the panel is
        // repainted on each motion.
        if (data.getMoveFeaturePt() != null) {
            data.setLastMousePt(me.getPoint());
            getGraphics().setClip((int) data.getMoveFeaturePt().getX(), (int) data.getMoveFeaturePt().getY(), me.getX(), me.getY());
            repaint();
        }

        if (data.getMouseImage() != null) {
        }

    }

    @Override
    public void stateChanged(ChangeEvent ce) {

        // errorsizecond is true only while an error branch puts the spinner back. The change event
        // that setValue fires is therefore ignored instead of running this branch again.
        if (ce.getSource() == settingsBar.hexWidthSpinner && data.isErrorsizecond() == false) {
            int oldwidth = data.getHexWidth();
            data.setHexWidth((Integer) settingsBar.hexWidthSpinner.getValue());
            setHexWidth(data.getHexWidth());
            // settingsizeratio stops the two spinners from adjusting each other endlessly. Setting
            // the height spinner below fires the height branch, which sees the flag and skips its
            // own ratio step. Example: width 40 to 60 with height 35 gives ratio 1.5 and newht =
            // (int)(52.5 + 0.5) = 53.
            if (settingsBar.isPreserveRatio() && !data.isSettingsizeratio()) {
                data.setSettingsizeratio(true);
                double ratio = 1.0 * data.getHexWidth() / oldwidth;
                int newht = (int) (data.getHexHeight() * ratio + 0.5);

                // A result outside 10 to 600 pixels restores the old width in data, the static
                // size and the spinner, and leaves the height unchanged.
                if (newht < 10) {
                    data.setErrorsizecond(true);
                    JOptionPane.showMessageDialog(MapPanel.this, "Can not set width that low.\n\nThe new chosen width makes the height less than 10 pixels.\n"
                            + "Hex widths and heights must be at least 10 pixels.", "Error: can not set width that low.", JOptionPane.ERROR_MESSAGE);
                    data.setHexWidth(oldwidth);
                    data.setSettingsizeratio(false);
                    setHexWidth(oldwidth);
                    settingsBar.hexWidthSpinner.setValue(oldwidth);
                    data.setErrorsizecond(false);
                    return;
                }
                if (newht > 600) {
                    data.setErrorsizecond(true);
                    JOptionPane.showMessageDialog(MapPanel.this, "Can not set width that high.\n\nThe new chosen width makes the height more than 600 pixels.\n"
                            + "Hex widths and heights must be less than 600 pixels.", "Error: can not set width that high.", JOptionPane.ERROR_MESSAGE);
                    data.setHexWidth(oldwidth);
                    data.setSettingsizeratio(false);
                    setHexWidth(oldwidth);
                    settingsBar.hexWidthSpinner.setValue(oldwidth);
                    data.setErrorsizecond(false);
                    return;
                }
                data.setHexHeight(newht);
                this.setHexHeight(data.getHexHeight());
                settingsBar.hexHeightSpinner.setValue(new Integer(newht));
            }
            // Sizes are recalculated once both dimensions are final, and then the flag is cleared.
            recalculateAndSetSizes();
            data.setSettingsizeratio(false);
            repaint();

        } else if (ce.getSource() == settingsBar.hexHeightSpinner && data.isErrorsizecond() == false) {
            // Mirrors the width branch with the roles of width and height swapped.
            int oldheight = data.getHexHeight();
            data.setHexHeight((Integer) settingsBar.hexHeightSpinner.getValue());
            setHexHeight(data.getHexHeight());
            if (settingsBar.isPreserveRatio() && !data.isSettingsizeratio()) {
                data.setSettingsizeratio(true);
                double ratio = 1.0 * data.getHexHeight() / oldheight;
                int newwd = (int) (data.getHexWidth() * ratio + 0.5);

                if (newwd < 10) {
                    data.setErrorsizecond(true);
                    JOptionPane.showMessageDialog(MapPanel.this, "Can not set height that low.\n\nThe new chosen height makes the width less than 10 pixels.\n"
                            + "Hex widths and heights must be at least 10 pixels.", "Error: can not set height that low.", JOptionPane.ERROR_MESSAGE);
                    data.setHexHeight(oldheight);
                    data.setSettingsizeratio(false);
                    setHexHeight(oldheight);
                    settingsBar.hexHeightSpinner.setValue(oldheight);
                    data.setErrorsizecond(false);
                    return;
                }
                if (newwd > 600) {
                    data.setErrorsizecond(true);
                    JOptionPane.showMessageDialog(MapPanel.this, "Can not set height that high.\n\nThe new chosen height makes the width more than 600 pixels.\n"
                            + "Hex widths and heights must be less than 600 pixels.", "Error: can not set height that high.", JOptionPane.ERROR_MESSAGE);
                    data.setHexHeight(oldheight);
                    data.setSettingsizeratio(false);
                    setHexHeight(oldheight);
                    settingsBar.hexHeightSpinner.setValue(oldheight);
                    data.setErrorsizecond(false);
                    return;
                }
                data.setHexWidth(newwd);
                this.setHexWidth(data.getHexWidth());
                settingsBar.hexWidthSpinner.setValue(new Integer(newwd));
            }
            recalculateAndSetSizes();
            data.setSettingsizeratio(false);
            repaint();
        }

        // Opacity changes need only a repaint, since paintUnderlay reads the opacity each time.
        // Size and offset changes rescale the underlay from the original: an 800-pixel-wide image
        // at 50 percent becomes 400 pixels.
        if (ce.getSource() == settingsBar.opacitySpinner || ce.getSource() == settingsBar.underlayHeightSpinner || ce.getSource() == settingsBar.underlayWidthSpinner
                || ce.getSource() == settingsBar.underlayXSpinner || ce.getSource() == settingsBar.underlayYSpinner) {
            if (ce.getSource() != settingsBar.opacitySpinner) {
                if (backgroundImageOrig != null) {
                    int neww = (int) ((backgroundImageOrig.getWidth(MapPanel.this) * ((Double) settingsBar.underlayWidthSpinner.getValue()).doubleValue() / 100d));
                    int newh = (int) ((backgroundImageOrig.getHeight(MapPanel.this) * ((Double) settingsBar.underlayHeightSpinner.getValue()).doubleValue() / 100d));
                    backgroundImage = backgroundImageOrig.getScaledInstance(neww, newh, Image.SCALE_FAST);
                }
            }

            MapPanel.this.repaint();
        }

        // Free line width, tags and colour follow the hex bar only for an unstyled current line;
        // width converts pixels to model units with the cell width.
        if (ce.getSource() == hexBar.getArbLineWidthSpinner() && data.getCurrentLine() != null && !data.getCurrentLine().isStyled()) {
            data.setLineWidth(getCurrentLine(), hexBar.getArbLineWidth() * BASE_SIZE / data.getHexWidth());
            repaint();
        }

        if ((ce.getSource() == hexBar.getLNaturalFeatureCB() || ce.getSource() == hexBar.getLPoliticalFeatureCB()
                || ce.getSource() == hexBar.getLInfrastructureFeatureCB() || ce.getSource() == hexBar.getGMOnlyCheckBox())
                && data.getCurrentLine() != null && !data.getCurrentLine().isStyled()) {
            data.setLineTags(data.getCurrentLine(), hexBar.getArbLineFeatureTypes());
            repaint();
        }

        if (ce.getSource() == hexBar.getArbLineColorChooser() && data.getCurrentLine() != null && !data.getCurrentLine().isStyled()) {
            data.setLineColor(data.getCurrentLine(), hexBar.getArbLineColorChooser().getSelectedColor());
            repaint();

        }
        // For a styled line, the GM toggle edits the tag string. Turning it off removes the first
        // gm_only occurrence; turning it on appends gm_only, after a space unless the tags already
        // end with one.
        if (ce.getSource() == hexBar.getGMOnlyCheckBox() && data.getCurrentLine() != null && data.getCurrentLine().isStyled()) {
            String s = data.getCurrentLine().getTags();
            if (!hexBar.isGMOnly() && s.contains("gm_only")) {
                int split = s.indexOf("gm_only");
                data.setLineTags(data.getCurrentLine(), s.substring(0, split) + s.substring(split + "gm_only".length()));
            }
            if (hexBar.isGMOnly() && !s.contains("gm_only")) {
                data.setLineTags(data.getCurrentLine(), data.getCurrentLine().getTags() + (data.getCurrentLine().getTags().endsWith(" ") ? "" : " ") + "gm_only");
            }
        }

        // Turning on line selection drops the editor and the current line, so selection starts
        // without a half-built line.
        if (ce.getSource() == hexBar.getSelectLineButton() && hexBar.getSelectLineButton().isSelected()) {
            data.setLineEditor(null);
            MapPanel.this.setCurrentLine(null);
            MapPanel.this.repaint();
        }
        // Any change of the map item select button clears the current item.
        if (ce.getSource() == hexBar.getSelectMapItemButton()) {
            MapItem.currentMapItem = null;
            MapPanel.this.repaint();
        }
    }

    public static int getHexWidth() {
        return hexWidth;
    }

    /**
     * Instance setter that writes the static size, so the change is seen by every panel and by the
     * static getter.
     */
    public void setHexWidth(int hexWidth) {
        MapPanel.hexWidth = hexWidth;
    }

    public static int getHexHeight() {
        return hexHeight;
    }

    public void setHexHeight(int hexHeight) {
        MapPanel.hexHeight = hexHeight;
    }

    public void setFile(File f) {
        this.file = f;
    }

    /**
     * Asks for a file name until the user settles on a new file or confirms an overwrite, then
     * renders the map to an image and saves it. JFileChooser returns CANCEL_OPTION when cancelled
     * or closed, which ends the export.
     */
    protected void exportImage(String format, final javax.swing.filechooser.FileFilter ff) {
        try {
            boolean retry = true;
            String filename = "";
            while (retry) {
                JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);
                fc.setAcceptAllFileFilterUsed(false);
                fc.setSelectedFile(new File("mymap." + format));
                fc.setFileFilter(new PNGFileFilter());

                int returnVal = fc.showSaveDialog(MapPanel.this);
                if (returnVal == JFileChooser.CANCEL_OPTION) {
                    return;
                }
                File aFile = fc.getSelectedFile();
                filename = aFile.getAbsolutePath();
                // The extension is appended when missing, so mymap becomes mymap.png.
                if (!filename.endsWith("." + format)) {
                    filename += "." + format;
                }
                aFile = new File(filename);
                if (aFile.exists()) {
                    // OK_OPTION has the same value as YES_OPTION, so OK confirms the overwrite.
                    // Cancel reopens the chooser. Closing the dialog returns CLOSED_OPTION, which
                    // matches no branch and leaves retry true, so the chooser opens again.
                    int confirm = JOptionPane.showConfirmDialog(fc, "A file with that name already exists.  Overwrite it?", "Overwrite File?", JOptionPane.OK_CANCEL_OPTION);
                    if (confirm == JOptionPane.CANCEL_OPTION) {
                        retry = true;
                    } else if (confirm == JOptionPane.NO_OPTION) {
                        retry = true;
                    } else if (confirm == JOptionPane.YES_OPTION) {
                        retry = false;
                    }
                } else {
                    retry = false;
                }
            }

            // The image has the panel's preferred size, so it holds the whole map instead of the
            // visible part. paintingImage is set only around the paint call, so code that reads
            // the flag can tell export from screen drawing.
            BufferedImage myImage = new BufferedImage(getPreferredSize().width, getPreferredSize().height, BufferedImage.TYPE_INT_ARGB);
            if (this.settingsBar.showHidePanel.isShowElevation()) {
                myImage = Util.getPerspectiveImageFromComponent(this);
            } else {
                Graphics2D g2 = myImage.createGraphics();
                data.setPaintingImage(true);
                this.paint(g2);
                data.setPaintingImage(false);
            }

            // A result of 0 or more counts as saved, and the folder is remembered for the next
            // chooser.
            int success = Util.saveBufferedImage(myImage, format, filename, MapPanel.this);
            if (success >= 0) {
                JOptionPane.showMessageDialog(MapPanel.this, "File saved successfully.", "File Saved", JOptionPane.INFORMATION_MESSAGE);
                Ographer.lastUsedDirectory = new File(filename).getParentFile();
            }
        } catch (Exception ex) {
            String message = "There was an error while exporting your map.\n\n" + ex.getMessage();
            JOptionPane.showMessageDialog(MapPanel.this, message, "Error exporting map", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (OutOfMemoryError oome) {
            String message = "Hexographer doesn't have enough memory to export your map as an image file.\nPlease see the Hexographer forum for information about increasing the available memory:\nhttp://www.mapmaker.example/forum/";
            JOptionPane.showMessageDialog(MapPanel.this, message, "Error exporting map", JOptionPane.ERROR_MESSAGE);
            oome.printStackTrace();
        }
    }

    /**
     * The new map gets a random six-digit upload id: Math.random is below 1, so times 899999 it
     * truncates to 0 through 899998, giving 100000 through 999998.
     */
    MapData data = new MapData(
            false,
            false,
            null,
            (int) (Math.random() * 899999.0) + 100000,
            80, 60,
            "", new ArrayList(),
            new ArrayList(),
            new HashMap(),
            new ArrayList(),
            null, null, null, null, null, null,
            null, null, null, null, null, null,
            false,
            false,
            new HashMap(),
            null,
            null,
            null,
            false,
            null,
            -9876.0, -9876.0, 0.0, 0.0,
            null,
            false,
            false,
            false,
            null
    ); 

    /**
     * Holding space (key char 32) enables panning by drag in mouseDragged, and keyReleased clears
     * it.
     */
    @Override
    public void keyPressed(KeyEvent ke) {
        if (ke.getKeyChar() == 32) {
            data.setSpaceDown(true);
        }
    }

    @Override
    public void keyReleased(KeyEvent ke) {
        if (ke.getKeyChar() == 32) {
            data.setSpaceDown(false);
        }
    }

    @Override
    public void keyTyped(KeyEvent ke) {
        System.out.println("MapPanel keyTyped:" + ke.getKeyChar());
        // Delete (char 127) removes whichever of the current map item, shape and line are set,
        // possibly all three in one keypress. Backspace (char 8) drops the last point of the
        // current shape and of the current line, editing the point lists directly.
        if (ke.getKeyChar() == 127) {//Delete
            if (MapItem.currentMapItem != null) {//Removes MapItems
                data.removeMapItem(MapItem.currentMapItem);
                MapItem.currentMapItem = null;
                repaint();
            }
            if (Contour.currentShape != null) {//Removes Contours
                data.removeContour(Contour.currentShape);
                Contour.currentShape = null;
                repaint();
            }
            if (data.getCurrentLine() != null) {//Removes Lines
                data.removeLine(data.getCurrentLine());
                this.setCurrentLine(null);
                repaint();
            }
        } else if (ke.getKeyChar() == 8) {//backspace
            if (Contour.currentShape != null) {
                int size = Contour.currentShape.points.size();
                if (size > 0) {
                    Contour.currentShape.points.remove(size - 1);
                }
                repaint();
            }
            if (data.getCurrentLine() != null) {
                int size = data.getCurrentLine().getPoints().size();
                if (size > 0) {
                    data.getCurrentLine().getPoints().remove(size - 1);
                }
                repaint();
            }
        }
    }

    /**
     * Prints the map at 300 map pixels per inch over as many pages as needed, numbered in
     * row-major order.
     */
    @Override
    public int print(Graphics g, PageFormat pf, int pageindex) throws PrinterException {

        Graphics2D g2d = (Graphics2D) g;

        System.out.println("pf.getImageableWidth():" + pf.getImageableWidth());
        System.out.println("pf.getImageableHeight():" + pf.getImageableHeight());

        System.out.println("this.getWidth():" + this.getWidth());
        System.out.println("this.getHeight():" + this.getHeight());

        //break up into pages, taking into account the resize for printing
        int cols = (getPreferredSize().width - 30) / ((int) (pf.getImageableWidth() * BASE_SIZE / 72)) + 1;   //72 dpi is assumed
        int rows = (getPreferredSize().height - 30) / ((int) (pf.getImageableHeight() * BASE_SIZE / 72)) + 1;   //72 dpi is assumed

        // Page size in map pixels is the imageable size in points times 300/72, and 30 pixels are
        // subtracted from the map size first. Example: a 540-point width gives 2250 pixels, so a
        // 5000-pixel map needs 4970/2250 + 1 = 3 columns.
        if (pageindex >= rows * cols) {
            return NO_SUCH_PAGE;
        }

        // Row-major order: with 3 columns, page 4 is row 1, column 1.
        int row = pageindex / cols, col = pageindex % cols;

        // The translation comes before the scaling, so it is in page points. Shifting left by col
        // times the imageable width brings that page's slice of the scaled map into the printable
        // area.
        g2d.translate(pf.getImageableX() - (col * pf.getImageableWidth()), pf.getImageableY() - (row * pf.getImageableHeight()));
        // 72/300 maps 300 component pixels onto 72 points, which is one inch.
        g2d.scale(72d / BASE_SIZE, 72d / BASE_SIZE);
        this.paint(g2d);
        return Printable.PAGE_EXISTS;
    }

    /**
     * Call this once the panel sits in a viewport inside jsp, since the overview reads those
     * parents and the panel width.
     */
    public void finishOverviewSetup(JScrollPane jsp) {
        parentScrollPane = jsp;
        overviewDisplay.finishSetup();
    }

    /**
     * Thumbnail of the map with a rectangle for the visible part; pressing or dragging in it
     * scrolls the map there. A background thread waits ten seconds, then every five seconds
     * snapshots the panel while this component is visible and scales it to 100 pixels wide; stop
     * ends that loop.
     */
    class OverviewDisplay extends JComponent implements AdjustmentListener, MouseListener, MouseMotionListener {

        private static final long serialVersionUID = -1429647143125464922L;
        MapPanel parent;
        JViewport jvp = null;
        JScrollPane jsp = null;
        BufferedImage bi = null;
        Image image = null;
        /**
         * Milliseconds between snapshots; the first snapshot waits twice this long.
         */
        int delay = 5000;
        int thisWidth = 100;
        boolean end = false;

        public OverviewDisplay(MapPanel p) {
            parent = p;
            addMouseListener(this);
            addMouseMotionListener(this);
            Thread t = new Thread() {
                public void run() {
                    try {
                        sleep(delay * 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    while (!end) {
                        try {
                            sleep(delay);
                            if (isVisible()) {
                                int pw = parent.getWidth();
                                int ph = parent.getHeight();
                                if (pw > 0 && ph > 0) {
                                    bi = null;
                                    bi = Util.getImageFromComponent(parent, bi);
                                    // The height keeps the panel's aspect ratio: a 2000 by 1500
                                    // panel becomes 100 by 75.
                                    int thisheight = thisWidth * ph / pw;
                                    image = bi.getScaledInstance(thisWidth, thisheight, BufferedImage.SCALE_FAST);
                                    repaint();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        long total = Runtime.getRuntime().totalMemory();
                        long free = Runtime.getRuntime().freeMemory();
                        System.out.println("Free Memory: " + (int) (100d * free / total) + "% (" + free / 1024 / 1024 + "MB/" + total / 1024 / 1024 + "MB) - You may have more allocated, but it wasn't needed it yet.");
                    }
                }
            };
            t.start();
        }

        public void stop() {
            end = true;
        }

        /**
         * Sizes the thumbnail to the panel's aspect ratio. The height divides by the panel width,
         * so the panel must already be laid out with a width above 0. The parent casts expect the
         * panel to be the viewport's view inside a JScrollPane.
         */
        public void finishSetup() {
            int pw = parent.getWidth();
            int ph = parent.getHeight();
            int thisheight = thisWidth * ph / pw;
            setSize(new Dimension(thisWidth, thisheight));
            setMaximumSize(new Dimension(thisWidth, thisheight));
            setMinimumSize(new Dimension(thisWidth, thisheight));
            setPreferredSize(new Dimension(thisWidth, thisheight));

            jvp = (JViewport) parent.getParent();
            jsp = (JScrollPane) parent.getParent().getParent();
            jsp.getHorizontalScrollBar().addAdjustmentListener(OverviewDisplay.this);
            jsp.getVerticalScrollBar().addAdjustmentListener(OverviewDisplay.this);
        }

        public void paint(Graphics g) {
            // The visible rectangle scales the viewport size and scroll value by thumbnail size
            // over scroll bar maximum: thumbnail 100, maximum 2000, viewport 500 and value 1000
            // give a 25-wide box at x 50.
            int rectwidth = getWidth() * jvp.getWidth() / jsp.getHorizontalScrollBar().getMaximum();
            int rectheight = getHeight() * jvp.getHeight() / jsp.getVerticalScrollBar().getMaximum();
            int rectx = getWidth() * jsp.getHorizontalScrollBar().getValue() / jsp.getHorizontalScrollBar().getMaximum();
            int recty = getHeight() * jsp.getVerticalScrollBar().getValue() / jsp.getVerticalScrollBar().getMaximum();

            g.drawImage(image, 0, 0, null);
            g.setColor(Color.DARK_GRAY);
            g.drawRect(1, 1, getWidth() - 2, getHeight() - 2);
            g.setColor(Color.WHITE);
            g.drawRect(rectx, recty, rectwidth, rectheight);
            g.drawRect(rectx + 1, recty + 1, rectwidth - 2, rectheight - 2);

            // Each paint also sets the scroll step to a 25th of the panel size, 80 pixels for a
            // 2000-pixel map.
            jsp.getHorizontalScrollBar().setUnitIncrement(parent.getWidth() / 25);
            jsp.getVerticalScrollBar().setUnitIncrement(parent.getHeight() / 25);
            System.out.println(parent.getWidth() / 25 + "," + parent.getHeight() / 25 + " horiz:" + jsp.getHorizontalScrollBar().getUnitIncrement() + " vert:" + jsp.getVerticalScrollBar().getUnitIncrement());
        }

        /**
         * Centres the visible area on the mouse. With a thumbnail 100 wide, maximum 2000 and a
         * 25-wide box, a click at 60 gives (60-12)*2000/100 = 960 as the new scroll value.
         */
        public void recenter(MouseEvent me) {
            int rectwidth = getWidth() * jvp.getWidth() / jsp.getHorizontalScrollBar().getMaximum();
            int rectheight = getHeight() * jvp.getHeight() / jsp.getVerticalScrollBar().getMaximum();
            int x = (me.getX() - rectwidth / 2);
            int y = (me.getY() - rectheight / 2);
            x = (x * jsp.getHorizontalScrollBar().getMaximum()) / getWidth();
            y = (y * jsp.getVerticalScrollBar().getMaximum()) / getHeight();

            jsp.getHorizontalScrollBar().setValue(x);
            jsp.getVerticalScrollBar().setValue(y);
        }

        public void mouseDragged(MouseEvent me) {
            recenter(me);
        }

        public void mouseMoved(MouseEvent me) {
        }

        public void mouseClicked(MouseEvent me) {
        }

        public void mouseEntered(MouseEvent me) {
        }

        public void mouseExited(MouseEvent me) {
        }

        public void mousePressed(MouseEvent me) {
            recenter(me);
        }

        public void mouseReleased(MouseEvent me) {
        }

        /**
         * Scroll bar movement triggers a repaint so the rectangle follows the view.
         */
        @Override
        public void adjustmentValueChanged(AdjustmentEvent ae) {

            repaint();
        }

    }

    /**
     * Chooser filter for PNG. Folders are accepted so the user can move between them, and names
     * match on a png extension in any letter case. A name whose only dot is at its start, such as
     * .png, or that ends in a dot is rejected.
     */
    class PNGFileFilter extends javax.swing.filechooser.FileFilter {

        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            String s = f.getName();
            int i = s.lastIndexOf('.');

            if (i > 0 && i < s.length() - 1) {
                String ext = s.substring(i + 1).toLowerCase();
                if (ext.equals("png")) {
                    return true;
                }
            }
            return false;
        }

        public String getDescription() {
            return "PNG image format.";
        }
    }

    public void setBorderColor(Color bc) {
        data.setBorderColor(bc);
    }

    public Color getBorderColor() {
        return data.getBorderColor();
    }

    public void setBorderZSetting(Settings hexBorderZSetting) {
        data.setBorderZSetting(hexBorderZSetting);
    }

    public void setIsSquareGrid(Boolean isSquareGrid) {
        data.setIsSquareGrid(isSquareGrid);
    }
}
