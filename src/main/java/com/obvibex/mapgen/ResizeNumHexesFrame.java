/*
 * Lets the user add or remove hex columns and rows on each edge of the map held by a MapPanel, and
 * previews the change before it is applied. Four spinners, one per edge, each range from -500 to
 * 500 and notify GrowShrinkDisplayPanel, which redraws the current outline with green strips for
 * growth and red strips for removal. On Save, actionPerformed checks the counts, then rebuilds the
 * terrain array one edge at a time in the order west, east, south, north, re-reading the terrain
 * after each step. Where the west or north edge changes, it also moves notes, texts, contours,
 * lines, symbols and map items so they stay over the same hexes. Cancel closes the window without
 * touching the map.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.Note;
import com.obvibex.mapgen.terrain.Hex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ResizeNumHexesFrame
        implements ActionListener {

    /**
     * The panel whose data is rebuilt on Save and read by the preview; its class decides whether
     * the extra hex tip is shown and whether the 3/4 position scaling applies.
     */
    MapPanel mapPanel;
    JFrame frame;
    /**
     * Edge counts, positive to add and negative to remove, read both by the preview and on Save;
     * they are unboxed as Integer, which is what these int-based SpinnerNumberModels hold.
     */
    JSpinner eastSpinner, westSpinner, northSpinner, southSpinner;
    /**
     * Supplies the terrain name for every newly created Hex; the selected item is cast to String
     * when it is read.
     */
    JComboBox terrainList;
    JButton saveButton, cancelButton;

    public ResizeNumHexesFrame(MapPanel hmp) {
        mapPanel = hmp;

        frame = new JFrame();
        frame.setLayout(new BorderLayout());

        // The second tip is added only when the panel is a HexMapPanel.
        JLabel instructionlabel = new JLabel("<html>Helpful tips:<ul><li>Use negative numbers to delete a number of hexes from an edge.</li>"
                + ((mapPanel instanceof HexMapPanel)
                ? "<li>If you've already added lines and text to the map, please add or subtract <br>hex rows and columns using even numbers only. Otherwise the map may <br>shift due to the staggered nature of the hexes.</li>" : "")
                + "</ul></html>");
        frame.add(instructionlabel, BorderLayout.NORTH);

        JPanel mainpanel = new JPanel();
        mainpanel.setLayout(new BorderLayout());
        // The preview is registered as the change listener on each spinner below, so every change
        // to a spinner repaints it.
        GrowShrinkDisplayPanel gsdp = new GrowShrinkDisplayPanel();
        gsdp.setMinimumSize(new Dimension(100, 100));
        mainpanel.add(gsdp, BorderLayout.CENTER);

        // Each spinner sits in the BorderLayout slot that matches its edge, so the south spinner
        // is below the preview, the north one above it, and so on.
        SpinnerNumberModel southspinnermodel = new SpinnerNumberModel(0, -500, 500, 1);
        southSpinner = new JSpinner(southspinnermodel);
        southSpinner.addChangeListener(gsdp);
        mainpanel.add(createSpinnerEditSubPanel("", southSpinner, ""), BorderLayout.SOUTH);

        SpinnerNumberModel northspinnermodel = new SpinnerNumberModel(0, -500, 500, 1);
        northSpinner = new JSpinner(northspinnermodel);
        northSpinner.addChangeListener(gsdp);
        mainpanel.add(createSpinnerEditSubPanel("", northSpinner, ""), BorderLayout.NORTH);

        SpinnerNumberModel westspinnermodel = new SpinnerNumberModel(0, -500, 500, 1);
        westSpinner = new JSpinner(westspinnermodel);
        westSpinner.addChangeListener(gsdp);
        mainpanel.add(createSpinnerEditSubPanel("", westSpinner, ""), BorderLayout.WEST);

        SpinnerNumberModel eastspinnermodel = new SpinnerNumberModel(0, -500, 500, 1);
        eastSpinner = new JSpinner(eastspinnermodel);
        eastSpinner.addChangeListener(gsdp);
        mainpanel.add(createSpinnerEditSubPanel("", eastSpinner, ""), BorderLayout.EAST);

        frame.add(mainpanel, BorderLayout.CENTER);

        JPanel bottompanel = new JPanel();
        bottompanel.setLayout(new BorderLayout());
        // The names are sorted on a clone so the shared Hex.TYPES array keeps its own order; the
        // list starts on "Empty" only when that name is among the items.
        Object[] terrain = Hex.TYPES.clone();
        Arrays.sort(terrain);

        terrainList = new JComboBox(terrain);
        terrainList.setSelectedItem("Empty");

        JPanel terraintypepanel = new JPanel();
        terraintypepanel.add(new JLabel("Added Terrain Type:"));
        terraintypepanel.add(terrainList);
        bottompanel.add(terraintypepanel, BorderLayout.NORTH);
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        bottompanel.add(cancelButton, BorderLayout.WEST);
        saveButton = new JButton("Save");
        saveButton.addActionListener(this);
        bottompanel.add(saveButton, BorderLayout.EAST);
        frame.add(bottompanel, BorderLayout.SOUTH);
        // The constructor both builds and shows the window, so creating an instance is enough to
        // open the dialog.
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Builds a transparent row holding an optional leading widget, the spinner and a trailing
     * label. pre may be a String, which is shown as a label, or any Component, which is added as
     * is; any other value adds nothing before the spinner. The spinner and the trailing label both
     * get an 11-point plain Arial font.
     */
    private JPanel createSpinnerEditSubPanel(Object pre, JSpinner spinner, String afterlabel) {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setAlignmentX(0.5f);
        if (pre instanceof String) {
            JLabel l = new JLabel((String) pre);
            panel.add(l);
        } else if (pre instanceof Component) {
            panel.add((Component) pre);
        }
        spinner.setFont(new Font("Arial", Font.PLAIN, 11));
        panel.add(spinner);
        JLabel al = new JLabel(afterlabel);
        al.setFont(new Font("Arial", Font.PLAIN, 11));
        panel.add(al);
        return panel;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Cancel only closes and releases the window; no map data has been changed yet, because
        // every edit waits for Save.
        if (ae.getSource() == cancelButton) {
            frame.setVisible(false);
            frame.dispose();
        }
        if (ae.getSource() == saveButton) {
            // Terrain is indexed [x][y], so length is the column count and [0].length the row
            // count; reading [0] needs at least one column, which the check below keeps true for
            // later resizes.
            Hex[][] oldterrain = mapPanel.data.getTerrain();
            Hex[][] terrain;
            int west = (Integer) westSpinner.getValue();
            int east = (Integer) eastSpinner.getValue();
            int north = (Integer) northSpinner.getValue();
            int south = (Integer) southSpinner.getValue();
            int w = oldterrain.length;
            int h = oldterrain[0].length;
            // The four tests follow the order in which the edges are applied, west before east and
            // south before north, so each intermediate array is checked too. Example: a width of 5
            // with west = -5 fails the first test even if east = 3 would leave 3 columns, because
            // the west step would first build an array with 0 columns.
            if (w + west < 1 || w + west + east < 1 || h + south < 1 || h + south + north < 1) {
                JOptionPane.showMessageDialog(frame, "The map must keep at least one column and one row.");
                return;
            }
            //By Column
            //west
            if (west > 0) {
                // Growing west prepends new columns at index 0, so every old column x lands at x +
                // west; the new strip gets fresh Hexes built from the selected terrain name, one
                // instance per cell.
                terrain = new Hex[oldterrain.length + west][oldterrain[0].length];
                for (int x = 0; x < terrain.length; x++) {
                    for (int y = 0; y < terrain[0].length; y++) {
                        if (x < west) {
                            terrain[x][y] = new Hex((String) terrainList.getSelectedItem());
                        } else {
                            terrain[x][y] = oldterrain[x - west][y];
                        }
                    }
                }   //move the notes too
                // Notes are refiled by the same count as the columns: with west = 3, a note at
                // column 4 moves to column 7.
                moveHexNotes(west, 0);
                // The preview reads the size from these counts, not from the array, so they are
                // set together with the array.
                mapPanel.data.setNumHexesWide(terrain.length);
                mapPanel.data.setNumHexesHigh(terrain[0].length);
                mapPanel.data.setTerrain(terrain);
            } else if (west < 0) {
                // A negative west drops the first -west columns: with west = -2, new column 0
                // reads old column 2. Values whose removal reaches the old width are refused
                // before any change is made.
                terrain = new Hex[oldterrain.length + west][oldterrain[0].length];
                for (int x = 0; x < terrain.length; x++) {
                    for (int y = 0; y < terrain[0].length; y++) {
                        terrain[x][y] = oldterrain[x - west][y];
                    }
                } //move the notes as well
                // A negative west moves notes left: with west = -2, a note at column 5 is refiled
                // under column 3.
                moveHexNotes(west, 0);
                mapPanel.data.setNumHexesWide(terrain.length);
                mapPanel.data.setNumHexesHigh(terrain[0].length);
                mapPanel.data.setTerrain(terrain);
            }
            //east
            oldterrain = mapPanel.data.getTerrain();
            // oldterrain was re-read just above, so east works on the array the west step
            // produced; when west is 0, it is still the original array.
            if (east > 0) {
                // New columns go after the last old one: with 10 old columns and east = 2, indexes
                // 10 and 11 get fresh Hexes and indexes 0 to 9 reuse the old ones.
                terrain = new Hex[oldterrain.length + east][oldterrain[0].length];
                for (int x = 0; x < terrain.length; x++) {
                    for (int y = 0; y < terrain[0].length; y++) {
                        if (x > oldterrain.length - 1) {
                            terrain[x][y] = new Hex((String) terrainList.getSelectedItem());
                        } else {
                            terrain[x][y] = oldterrain[x][y];
                        }
                    }
                }
                mapPanel.data.setNumHexesWide(terrain.length);
                mapPanel.data.setNumHexesHigh(terrain[0].length);
                mapPanel.data.setTerrain(terrain);
            } else if (east < 0) {
                // A negative east keeps the first columns and drops the last -east of them; no
                // notes move because the indexes of the kept columns do not change.
                terrain = new Hex[oldterrain.length + east][oldterrain[0].length];
                for (int x = 0; x < terrain.length; x++) {
                    for (int y = 0; y < terrain[0].length; y++) {
                        terrain[x][y] = oldterrain[x][y];
                    }
                }
                mapPanel.data.setNumHexesWide(terrain.length);
                mapPanel.data.setNumHexesHigh(terrain[0].length);
                mapPanel.data.setTerrain(terrain);
            }
            //By Row
            //south
            oldterrain = mapPanel.data.getTerrain();
            // South works like east but on the second index: rows are appended to or cut from the
            // end of each column, so existing row indexes and notes stay where they are.
            if (south > 0) {
                terrain = new Hex[oldterrain.length][oldterrain[0].length + south];
                for (int x = 0; x < terrain.length; x++) {
                    for (int y = 0; y < terrain[0].length; y++) {
                        if (y > oldterrain[0].length - 1) {
                            terrain[x][y] = new Hex((String) terrainList.getSelectedItem());
                        } else {
                            terrain[x][y] = oldterrain[x][y];
                        }
                    }
                }
                mapPanel.data.setNumHexesWide(terrain.length);
                mapPanel.data.setNumHexesHigh(terrain[0].length);
                mapPanel.data.setTerrain(terrain);
            } else if (south < 0) {
                terrain = new Hex[oldterrain.length][oldterrain[0].length + south];
                for (int x = 0; x < terrain.length; x++) {
                    for (int y = 0; y < terrain[0].length; y++) {
                        terrain[x][y] = oldterrain[x][y];
                    }
                }
                mapPanel.data.setNumHexesWide(terrain.length);
                mapPanel.data.setNumHexesHigh(terrain[0].length);
                mapPanel.data.setTerrain(terrain);
            }
            //north
            oldterrain = mapPanel.data.getTerrain();
            if (north > 0) {
                // North works like west but on rows: with north = 2, rows 0 and 1 are new, and old
                // row y moves to y + 2.
                terrain = new Hex[oldterrain.length][oldterrain[0].length + north];
                for (int x = 0; x < terrain.length; x++) {
                    for (int y = 0; y < terrain[0].length; y++) {
                        if (y < north) {
                            terrain[x][y] = new Hex((String) terrainList.getSelectedItem());
                        } else {
                            terrain[x][y] = oldterrain[x][y - north];
                        }
                    }
                }   //move the notes as well
                moveHexNotes(0, north);
                mapPanel.data.setNumHexesWide(terrain.length);
                mapPanel.data.setNumHexesHigh(terrain[0].length);
                mapPanel.data.setTerrain(terrain);
            } else if (north < 0) {
                // A negative north drops the first -north rows, so new row y reads old row y -
                // north; for example, north = -1 makes row 0 read old row 1.
                terrain = new Hex[oldterrain.length][oldterrain[0].length + north];
                for (int x = 0; x < terrain.length; x++) {
                    for (int y = 0; y < terrain[0].length; y++) {
                        terrain[x][y] = oldterrain[x][y - north];
                    }
                }   //move notes
                moveHexNotes(0, north);
                mapPanel.data.setNumHexesWide(terrain.length);
                mapPanel.data.setNumHexesHigh(terrain[0].length);
                mapPanel.data.setTerrain(terrain);
            }

            // We also need to shift text, contour, and line positions properly
            System.out.println("west:"+west);
            // Only west and north need position shifts, because only they change the index of
            // existing hexes; east and south add or remove beyond the far edge. The shift uses the
            // spinner values, not the array sizes, and runs after the terrain has been rebuilt.
            if (west != 0) {
                // Each column counts as 300 position units, reduced to 3/4 on hex maps in
                // true-column mode. Example: west = 2 gives 600, or 450 with true columns; west =
                // -1 gives -300, or -225. Multiplying before dividing keeps the quarter steps
                // exact for these values.
                int diff = (int) (west * 300.0);
                if (mapPanel instanceof HexMapPanel) {
                    if (mapPanel.isTrueColumns()) {
                        diff = diff * 3 / 4;
                    }
                }
                System.out.println("diff:" + diff);
                // Texts move through setLocationx, while contour, line and map item positions are
                // changed in place on the Point objects that the getters return.
                for (Text t : mapPanel.data.getTextsx()) {
                    t.setLocationx(t.getX() + diff, t.getY());
                }
                for (Contour c : mapPanel.data.getContoursx()) {
                    for (Point pt : c.getPoints()) {
                        pt.x += diff;
                    }
                    // The shape drawn is cached from the old points.
                    c.invalidate();
                }
                for (Line l : mapPanel.data.getLinesx()) {
                    for (Point pt : l.getPoints()) {
                        pt.x += diff;
                    }
                }
                // Symbol keys are mutated Points, which changes their hash, so the map is rebuilt
                // with the moved keys instead of being looked up again.
                // Hex maps have no symbol map (it stays null), so it is checked before use.
                if (mapPanel.data.getSymbolMap() != null) {
                    Map<Point, SimpleSymbol> symbolmap = new HashMap<>();
                    for (Point pt : mapPanel.data.getSymbolMap().keySet()) {
                        SimpleSymbol ss = mapPanel.data.getSymbolMap().get(pt);
                        pt.x += diff;
                        symbolmap.put(pt, ss);
                    }
                    mapPanel.data.setSymbolMap(symbolmap);
                }
                for (MapItem mi : mapPanel.data.getMapItemsx()) {
                    mi.getLocation().x = mi.getLocation().x + diff;
                }
            }

            if (north != 0) {
                // Rows use the same 300 units each, but here the 3/4 factor applies to hex maps
                // that are not in true-column mode, the opposite of the column case above.
                int diff = (int) (north * 300.0);
                if (mapPanel instanceof HexMapPanel) {
                    if (!mapPanel.isTrueColumns()) {
                        diff = diff * 3 / 4;
                    }
                }
                System.out.println("diff:" + diff);
                for (Text t : mapPanel.data.getTextsx()) {
                    t.setLocationx(t.getX(), t.getY() + diff);
                }
                for (Contour c : mapPanel.data.getContoursx()) {
                    for (Point pt : c.getPoints()) {
                        pt.y += diff;
                    }
                    c.invalidate();
                }
                for (Line l : mapPanel.data.getLinesx()) {
                    for (Point pt : l.getPoints()) {
                        pt.y += diff;
                    }
                }
                // Hex maps have no symbol map (it stays null), so it is checked before use.
                if (mapPanel.data.getSymbolMap() != null) {
                    Map<Point, SimpleSymbol> symbolmap = new HashMap<>();
                    for (Point pt : mapPanel.data.getSymbolMap().keySet()) {
                        SimpleSymbol ss = mapPanel.data.getSymbolMap().get(pt);
                        pt.y += diff;
                        symbolmap.put(pt, ss);
                    }
                    mapPanel.data.setSymbolMap(symbolmap);
                }
                for (MapItem mi : mapPanel.data.getMapItemsx()) {
                    mi.getLocation().y = mi.getLocation().y + diff;
                }
            }

            // Sizes are recalculated only after the terrain and all positions have changed; then
            // the panel repaints and the dialog closes.
            mapPanel.recalculateAndSetSizes();
            mapPanel.repaint();
            frame.setVisible(false);
            frame.dispose();
        }
    }

    /**
     * Shifts the notes filed under a hex Point by (dx, dy) and files them under their new hex.
     * Notes are keyed by their hex position, so the map is rebuilt; map item notes stay under the
     * item's id.
     */
    private void moveHexNotes(int dx, int dy) {
        // A fresh map is built because the Point keys change with the shift, and the new keys are
        // filed from scratch.
        Map<Object, Note> newnotes = new HashMap<>();
        for (Map.Entry<Object, Note> e : mapPanel.data.getNotesMap().entrySet()) {
            Note n = e.getValue();
            // Entries keyed by anything other than a Point are copied over unchanged.
            if (!(e.getKey() instanceof Point)) {
                newnotes.put(e.getKey(), n);
                continue;
            }
            // The new key comes from the note's updated hex coordinates, not from the old key: a
            // note at (3, 5) with dx = 2 is refiled under Point(5, 5).
            n.setHexX(n.getHexX() + dx);
            n.setHexY(n.getHexY() + dy);
            newnotes.put(new Point(n.getHexX(), n.getHexY()), n);
        }
        mapPanel.data.setNotesMap(newnotes);
    }

    /**
     * Preview of the resize; it keeps no state of its own and reads the map size and all four
     * spinners each time it paints.
     */
    class GrowShrinkDisplayPanel extends JPanel implements ChangeListener {

        public GrowShrinkDisplayPanel() {
            setMinimumSize(new Dimension(100, 100));
            setPreferredSize(new Dimension(100, 100));
        }

        @Override
        public void paint(Graphics g) {
            // Because paint itself is overridden, the whole area is cleared first so strips from
            // the previous values do not remain.
            g.clearRect(0, 0, getWidth(), getHeight());
            //Draw the current terrain's shape
            int w = mapPanel.data.getNumHexesWide();
            int h = mapPanel.data.getNumHexesHigh();
            int wv = (Integer) westSpinner.getValue();
            int ev = (Integer) eastSpinner.getValue();
            int nv = (Integer) northSpinner.getValue();
            int sv = (Integer) southSpinner.getValue();

            // Only growth enlarges the drawn outline; removals stay inside the current size and
            // are shown as red strips over it.
            if (wv > 0) {
                w += wv;
            }
            if (ev > 0) {
                w += ev;
            }
            if (nv > 0) {
                h += nv;
            }
            if (sv > 0) {
                h += sv;
            }
            //todo need to take into account square/hex and true column issues
            
            double hscale = 1.0 * getHeight() / h;
            double vscale = 1.0 * getWidth() / w;
            double scale = (hscale < vscale) ? hscale : vscale;
            int x = (int) ((getWidth() - w * scale) / 2d);
            int y = (int) ((getHeight() - h * scale) / 2d);
            g.setColor(Color.DARK_GRAY);
            g.fillRect(x, y, (int) (w * scale), (int) (h * scale));

            if (wv > 0) {
                g.setColor(Color.GREEN);
                g.fillRect(x, y, (int) (wv * scale), (int) (h * scale));
            }
            if (nv > 0) {
                g.setColor(Color.GREEN);
                g.fillRect(x, y, (int) (w * scale), (int) (nv * scale));
            }
            if (ev > 0) {
                g.setColor(Color.GREEN);
                // East and south strips start at the far edge minus their thickness, so they end
                // flush with that edge.
                g.fillRect((int) (x + w * scale - ev * scale), y, (int) (ev * scale), (int) (h * scale));
            }
            if (sv > 0) {
                g.setColor(Color.GREEN);
                g.fillRect(x, (int) (y + h * scale - sv * scale), (int) (w * scale), (int) (sv * scale));
            }
            // Red strips are drawn after the green ones, so where a removal strip crosses a growth
            // strip, the red covers the green.
            if (wv < 0) {
                g.setColor(Color.RED);
                g.fillRect(x, y, (int) (-wv * scale), (int) (h * scale));
            }
            if (nv < 0) {
                g.setColor(Color.RED);
                g.fillRect(x, y, (int) (w * scale), (int) (-nv * scale));
            }
            if (ev < 0) {
                g.setColor(Color.RED);
                // ev is negative here, so subtracting -ev*scale moves the start left by the strip
                // width; with scale 4 and ev = -2, the 8-pixel red strip ends at the right edge.
                g.fillRect((int) (x + w * scale - -ev * scale), y, (int) (-ev * scale), (int) (h * scale));
            }
            if (sv < 0) {
                g.setColor(Color.RED);
                g.fillRect(x, (int) (y + h * scale - -sv * scale), (int) (w * scale), (int) (-sv * scale));
            }
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            // Runs on every spinner change, so the preview follows each value as it changes.
            this.repaint();
        }
    }
}
