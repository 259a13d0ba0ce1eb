/*
 * Generates and displays an editable hex map: a 45 by 19 grid of Hex objects shown on a Swing
 * panel. generateMap first fills the grid with ocean. It then marks cells outside the usable area
 * as "Empty" and makes some positions share one Hex object. Next it grows terrain in passes (land,
 * hills, forest, desert, swamp, badlands) and ends with applyClimate; the land, mountain,
 * vegetation and temperature settings steer every pass and must be set before generateMap runs.
 * paint draws each hex at a column-staggered pixel position and then covers the area around the
 * grid with two gray polygons. Clicks and drags use the same pixel-to-cell mapping to write the
 * selected terrain type, or toggle the icy flag, on the hex under the pointer.
 */
package com.obvibex.worldbook;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Map extends JPanel implements MouseListener, MouseMotionListener {

    /**
     * Levels on a 1 to 9 scale. The generation passes compare the settings against these
     * thresholds, and the setters do not hold values to this range.
     */
    public static final int MINIMUM = 1;

    public static final int LOW = 3;

    public static final int MEDIUM = 5;

    public static final int HIGH = 7;

    public static final int MAXIMUM = 9;

    /**
     * Each land pass places twice this many blobs. Above MEDIUM this setting also widens the blobs
     * and squares the chance of raising hills; below MEDIUM it takes the square root of that
     * chance.
     */
    private int landFrequency = MEDIUM;

    /**
     * Multiplied by 0.1 to give the chance that a land blob raises terrain one step, so 5 gives
     * 0.5 before landFrequency adjusts it.
     */
    private int mountainFrequency = 5;

    /**
     * Sets the number of forest seeds (seven per unit) and, counted back from 10, the number of
     * desert seeds. Below MEDIUM it also lets deserts form without a nearby mountain and turn
     * forests into desert.
     */
    private int vegetationFrequency = 5;

    /**
     * Sets how far ice and evergreens reach in from the top and bottom rows, and how far jungle
     * reaches around rows 5 to 10.
     */
    private int temperature = MEDIUM;

    /**
     * Indexed [column][row], with 45 columns of 19 rows. After generateMap some positions hold the
     * same Hex instance as another position, so a change made through one shows at all of them.
     */
    private Hex[][] hexes = new Hex[45][19];

    /**
     * Brush for mouse editing. Null turns editing off, "Icy" toggles the icy flag, and any other
     * string is written as the hex type.
     */
    private String selectedHex  = null;

    /**
     * The array starts with null entries and paint calls a method on every cell, so generateMap
     * must run before the panel is first painted.
     */
    public Map() {
        super();

        // The panel listens to its own mouse events, so clicks and drags go straight to the
        // editing methods below.
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * Rebuilds the grid from scratch on each call and replaces every Hex object, so earlier edits
     * are lost. Every random choice comes from Math.random, so two calls give different maps.
     */
    public void generateMap() {
        //Build Hex Grid
        for (int x = 0; x < hexes.length; x++) {
            for (int y = 0; y < hexes[x].length; y++) {
                // Every cell gets its own Ocean hex first; the next loop then replaces some cells
                // with Empty hexes or points them at another cell's object.
                hexes[x][y] = new Hex("Ocean");
            }
        }

        //Correct non-existant hexes
        for (int x = 0; x < hexes.length; x++) {
            for (int y = 0; y < hexes[x].length; y++) {
                // Row 0 keeps only columns 4, 12, 20, 28 and 36, and all five point at the single
                // Hex made for column 4. Every other column in this row becomes Empty.
                if (y == 0) {
                    if (x == 4 || x == 12 || x == 20 || x == 28 || x == 36) {
                        if (x != 4) {
                            hexes[x][y] = hexes[4][y];
                        }
                    } else {
                        hexes[x][y] = new Hex("Empty");
                    }
                }
                // Row 1 keeps columns where (x - 3) % 8 is 0 or 1, such as 3, 4, 11 and 12. A
                // column with remainder 2 shares the cell six columns on (5 shares 11), and column
                // 37 shares column 3. Columns 0 to 2 give a negative remainder in Java, so they
                // become Empty like the other unmatched columns.
                if (y == 1) {
                    if (x > 37) {
                        hexes[x][y] = new Hex("Empty");
                    } else if ((x - 3) % 8 == 0 || (x - 3) % 8 == 1) {
                        //x is ok
                    } else {
                        if (x == 37) {
                            hexes[x][y] = hexes[3][y];
                        } else if ((x - 3) % 8 == 2) {
                            hexes[x][y] = hexes[x + 6][y];
                        } else {
                            hexes[x][y] = new Hex("Empty");
                        }
                    }
                }
                // Row 2 keeps three columns in each group of eight (3 to 5, 11 to 13, up to 35 to
                // 37). The rest become Empty.
                if (y == 2) {
                    if (x > 37) {
                        hexes[x][y] = new Hex("Empty");
                    } else if ((x - 3) % 8 == 0 || (x - 3) % 8 == 1 || (x - 3) % 8 == 2) {
                        //x is ok
                    } else {
                        hexes[x][y] = new Hex("Empty");
                    }
                }
                // Row 3 keeps columns 2 to 5, 10 to 13 and so on. A column with (x - 2) % 8 == 4
                // shares the cell four columns on (6 shares 10), column 38 shares column 2, and
                // the rest become Empty.
                if (y == 3) {

                    if (x > 38) {
                        hexes[x][y] = new Hex("Empty");
                    } else if ((x - 2) % 8 == 0 || (x - 2) % 8 == 1 || (x - 2) % 8 == 2 || (x - 2) % 8 == 3) {
                        //x is ok
                    } else {
                        if (x == 38) {
                            hexes[x][y] = hexes[2][y];
                        } else if ((x - 2) % 8 == 4) {
                            hexes[x][y] = hexes[x + 4][y];
                        } else {
                            hexes[x][y] = new Hex("Empty");
                        }
                    }
                }
                // Row 4 keeps columns whose remainder mod 8 is 1 to 6. A remainder of 7 shares the
                // cell two columns on (7 shares 9), and multiples of 8 and columns past 39 become
                // Empty.
                if (y == 4) {
                    if (x > 39) {
                        hexes[x][y] = new Hex("Empty");
                    } else if (x % 8 == 1 || x % 8 == 2 || x % 8 == 3 || x % 8 == 4 || x % 8 == 5 || x % 8 == 6) {
                        //x is ok
                    } else {
                        if (x % 8 == 7) {
                            hexes[x][y] = hexes[x + 2][y];
                        } else {
                            hexes[x][y] = new Hex("Empty");
                        }
                    }
                }
                // Both checks run independently, so columns past 39 and every multiple of 8 in row
                // 5 become Empty.
                if (y == 5) {
                    if (x > 39) {
                        hexes[x][y] = new Hex("Empty");
                    }
                    if (x % 8 == 0) {
                        hexes[x][y] = new Hex("Empty");
                    }
                }
                // From row 6 to row 12 the kept span moves right by about one column every two
                // rows. The leftmost column of several of these rows shares the rightmost one, for
                // example column 0 with column 40 here.
                if (y == 6) {
                    if (x > 40) {
                        hexes[x][y] = new Hex("Empty");
                    }
                    if (x == 0) {
                        hexes[x][y] = hexes[40][y];
                    }
                }
                if (y == 7) {
                    if (x < 1 || x > 41) {
                        hexes[x][y] = new Hex("Empty");
                    }
                    if (x == 1) {
                        hexes[x][y] = hexes[41][y];
                    }
                }
                if (y == 8) {
                    if (x < 2 || x > 41) {
                        hexes[x][y] = new Hex("Empty");
                    }
                }
                if (y == 9) {
                    if (x < 2 || x > 42) {
                        hexes[x][y] = new Hex("Empty");
                    }
                    if (x == 2) {
                        hexes[x][y] = hexes[42][y];
                    }
                }
                if (y == 10) {
                    if (x < 3 || x > 43) {
                        hexes[x][y] = new Hex("Empty");
                    }
                    if (x == 3) {
                        hexes[x][y] = hexes[43][y];
                    }
                }
                if (y == 11) {
                    if (x < 4 || x > 43) {
                        hexes[x][y] = new Hex("Empty");
                    }
                }
                if (y == 12) {
                    if (x < 4) {
                        hexes[x][y] = new Hex("Empty");
                    }
                    if (x == 4) {
                        hexes[x][y] = hexes[44][y];
                    }
                }
                // Row 13 empties the first four columns and every column with x % 8 == 4.
                // Remainder 3 shares two columns on (11 shares 13), column 43 shares column 5, and
                // the others keep their own hex.
                if (y == 13) {
                    if (x < 4) {
                        hexes[x][y] = new Hex("Empty");
                    } else if (x == 43) {
                        hexes[x][y] = hexes[5][y];
                    } else if (x % 8 == 4) {
                        hexes[x][y] = new Hex("Empty");
                    } else if (x % 8 == 3) {
                        hexes[x][y] = hexes[x + 2][y];
                    }

                }
                // Row 14 keeps only columns from 6 up whose remainder mod 8 is not 3, 4 or 5.
                if (y == 14) {
                    if (x < 6) {
                        hexes[x][y] = new Hex("Empty");
                    } else if (x % 8 == 3 || x % 8 == 4 || x % 8 == 5) {
                        hexes[x][y] = new Hex("Empty");
                    }
                }
                // Row 15 keeps remainders 6, 7, 0 and 1 from column 6 up. Remainder 2 shares four
                // columns on (10 shares 14), column 42 shares column 6, and remainders 3 to 5
                // become Empty.
                if (y == 15) {
                    if (x < 6) {
                        hexes[x][y] = new Hex("Empty");
                    } else if (x == 42) {
                        hexes[x][y] = hexes[6][y];
                    } else if (x % 8 == 2) {
                        hexes[x][y] = hexes[x + 4][y];
                    } else if (x % 8 == 6 || x % 8 == 7 || x % 8 == 0 || x % 8 == 1) {

                    } else {
                        hexes[x][y] = new Hex("Empty");
                    }
                }
                // Row 16 keeps remainders 7 and 0 from column 7 up. Remainder 1 shares six columns
                // on (9 shares 15), column 41 shares column 7, and the rest become Empty.
                if (y == 16) {
                    if (x < 7) {
                        hexes[x][y] = new Hex("Empty");
                    } else if (x == 41) {
                        hexes[x][y] = hexes[7][y];
                    } else if (x % 8 == 1) {
                        hexes[x][y] = hexes[x + 6][y];
                    } else if (x % 8 == 7 || x % 8 == 0 || x % 8 == 1) {

                    } else {
                        hexes[x][y] = new Hex("Empty");
                    }

                }
                // Row 17 keeps only multiples of 8 other than 0, which are columns 8 to 40.
                if (y == 17) {
                    if (x % 8 != 0 || x == 0) {
                        hexes[x][y] = new Hex("Empty");
                    }
                }
                // Row 18 keeps the same columns as row 17, and each of them points at the Hex of
                // column 8.
                if (y == 18) {
                    if (x % 8 != 0) {
                        hexes[x][y] = new Hex("Empty");
                    } else if (x == 0) {
                        hexes[x][y] = new Hex("Empty");
                    } else {
                        hexes[x][y] = hexes[8][y];
                    }
                }


            }
        }

        // Turns the mountain setting into the chance that a blob raises terrain. With
        // mountainFrequency 5 it is 0.5 at land 5, sqrt(0.5) ≈ 0.71 at land 3, and 0.25 at land 7.
        double mf = 0.1 * mountainFrequency;
        if (landFrequency < MEDIUM) {
            mf = Math.sqrt(mf);
        }
        if (landFrequency > MEDIUM) {
            mf = mf * mf;
        }

        //Land Masses
        int radius = MEDIUM;
        // The blob radius is 5 unless land frequency exceeds MEDIUM; then the next test makes it
        // one less than landFrequency, so 7 gives 6 and 9 gives 8. A cell lies inside a blob when
        // dx + dy in array indices is below the radius.
        if (landFrequency > MEDIUM) {
            radius = landFrequency;
        }

        if (radius > MEDIUM) {
            radius--;
        }
        // First land pass. Blob centres stay 4 cells from the array edges, in columns 4 to 40 and
        // rows 4 to 14.
        for (int i = 0; i < landFrequency * 2; i++) {
            // Drawn once per blob, so a blob either raises every land cell it covers by one step
            // or raises none.
            boolean changeToHills = Math.random() < mf;
            int xa = (int) (Math.random() * (hexes.length - 8)) + 4;
            int ya = (int) (Math.random() * (hexes[xa].length - 8)) + 4;
            for (int x = 0; x < hexes.length; x++) {
                for (int y = 0; y < hexes[x].length; y++) {
                    int dx = Math.abs(x - xa);
                    int dy = Math.abs(y - ya);
                    if (dy + dx < radius) {
                        // Only the first five blobs turn Ocean into Farmland; later blobs only
                        // raise existing land. The else-if chain moves a cell one step per visit,
                        // and Empty cells match no branch. A Hex shared by two positions inside
                        // one blob is visited twice and can move two steps.
                        if (i < MEDIUM && "Ocean".equals(hexes[x][y].getType())) {
                            hexes[x][y].setType("Farmland");
                        } else if ("Farmland".equals(hexes[x][y].getType()) && changeToHills) {
                            hexes[x][y].setType("Hills");
                        } else if ("Hills".equals(hexes[x][y].getType()) && changeToHills) {
                            hexes[x][y].setType("Mountains");
                        }
                    }
                }
            }
        }
        // The second pass uses a radius one smaller (5 becomes 4) and centres 3 cells from the
        // edges (columns 3 to 41, rows 3 to 15). Its first eight blobs may create land.
        radius--;
        for (int i = 0; i < landFrequency * 2; i++) {
            boolean changeToHills = Math.random() < mf;
            int xa = (int) (Math.random() * (hexes.length - 6)) + 3;
            int ya = (int) (Math.random() * (hexes[xa].length - 6)) + 3;
            for (int x = 0; x < hexes.length; x++) {
                for (int y = 0; y < hexes[x].length; y++) {
                    int dx = Math.abs(x - xa);
                    int dy = Math.abs(y - ya);
                    if (dy + dx < radius) {
                        if (i < 8 && "Ocean".equals(hexes[x][y].getType())) {
                            hexes[x][y].setType("Farmland");
                        } else if ("Farmland".equals(hexes[x][y].getType()) && changeToHills) {
                            hexes[x][y].setType("Hills");
                        } else if ("Hills".equals(hexes[x][y].getType()) && changeToHills) {
                            hexes[x][y].setType("Mountains");
                        }
                    }
                }
            }
        }
        //Build some hills
        for (int i = 0; i < 15; i++) {
            // Fifteen single cells picked anywhere, Empty ones included. An Empty cell matches no
            // branch and stays as it is.
            int x = (int) (Math.random() * hexes.length);
            int y = (int) (Math.random() * hexes[x].length);
            // An Ocean pick becomes Farmland or Mountains with equal chance, skipping Hills. A
            // land pick rises one step.
            if ("Ocean".equals(hexes[x][y].getType())) {
                if (Math.random() < 0.5) {
                    hexes[x][y].setType("Farmland");
                } else {
                    hexes[x][y].setType("Mountains");
                }
            } else if ("Farmland".equals(hexes[x][y].getType())) {
                hexes[x][y].setType("Hills");
            } else if ("Hills".equals(hexes[x][y].getType())) {
                hexes[x][y].setType("Mountains");
            }
        }


        //Forests
        for (int i = 0; i < vegetationFrequency * 7; i++) {
            // There are vegetationFrequency * 7 forest seeds (35 at 5). Each seed covers the 13
            // cells with dx + dy under 3 around a centre in columns 3 to 41 and rows 3 to 15.
            int xa = (int) (Math.random() * (hexes.length - 6)) + 3;
            int ya = (int) (Math.random() * (hexes[xa].length - 6)) + 3;
            for (int x = 0; x < hexes.length; x++) {
                for (int y = 0; y < hexes[x].length; y++) {
                    int dx = Math.abs(x - xa);
                    int dy = Math.abs(y - ya);
                    if (dy + dx < 3) {
                        // Seed rows 5 to 8 and 13 to 15 look for mountains at lower columns; the
                        // other seed rows look at higher columns.
                        if (ya >= 5 && (ya <= 8 || ya >= 13)) {
                            // The test reads the seed's own row, so it gives the same answer for
                            // every covered cell, and a match skips the whole seed. contains also
                            // matches "Forested Mountains".
                            if ((xa > 1 && hexes[xa - 1][ya].getType().contains("Mountains"))
                                    || (xa > 2 && hexes[xa - 2][ya].getType().contains("Mountains"))) {
                                //In the shadow of mountains only desert can arise
                            } else {
                                // Each step goes Farmland to Light Forest, Light Forest to Heavy
                                // Forest, Hills to Forested Hills, and Mountains to Forested
                                // Mountains. Every other type is left as it is.
                                if ("Farmland".equals(hexes[x][y].getType())) {
                                    hexes[x][y].setType("Light Forest");
                                } else if ("Light Forest".equals(hexes[x][y].getType())) {
                                    System.out.println("Forest");
                                    hexes[x][y].setType("Heavy Forest");
                                } else if ("Hills".equals(hexes[x][y].getType())) {
                                    System.out.println("Hills");
                                    hexes[x][y].setType("Forested Hills");
                                } else if ("Mountains".equals(hexes[x][y].getType())) {
                                    System.out.println("Mountains");
                                    hexes[x][y].setType("Forested Mountains");
                                }
                            }
                        } else {
                            // xa is at most 41, so xa + 2 stays inside the 45 columns.
                            if ((xa < hexes.length - 2 && hexes[xa + 1][ya].getType().contains("Mountains"))
                                    || (xa < hexes.length - 3 && hexes[xa + 2][ya].getType().contains("Mountains"))) {
                                //In the shadow of mountains only desert can arise
                            } else {
                                if ("Farmland".equals(hexes[x][y].getType())) {
                                    hexes[x][y].setType("Light Forest");
                                } else if ("Light Forest".equals(hexes[x][y].getType())) {
                                    System.out.println("Forest");
                                    hexes[x][y].setType("Heavy Forest");
                                } else if ("Hills".equals(hexes[x][y].getType())) {
                                    System.out.println("Hills");
                                    hexes[x][y].setType("Forested Hills");
                                } else if ("Mountains".equals(hexes[x][y].getType())) {
                                    System.out.println("Mountains");
                                    hexes[x][y].setType("Forested Mountains");
                                }
                            }
                        }

                    }
                }
            }
        }

        //Desert Forming
        for (int i = 0; i < (10 - vegetationFrequency) * 7; i++) {
            // The loop places (10 - vegetationFrequency) * 7 desert seeds: 35 at 5 and 7 at 9. A
            // vegetation value above 10 makes the count negative, so no seed is placed.
            int xa = (int) (Math.random() * (hexes.length - 6)) + 3;
            int ya = (int) (Math.random() * (hexes[xa].length - 6)) + 3;
            for (int x = 0; x < hexes.length; x++) {
                for (int y = 0; y < hexes[x].length; y++) {
                    int dx = Math.abs(x - xa);
                    int dy = Math.abs(y - ya);
                    if (dy + dx < 3) {
                        if (ya >= 5 && (ya <= 8 || ya >= 13)) {
                            // A seed forms desert only when a mountain lies one or two columns to
                            // the lower-x side of its centre, or when vegetation is below MEDIUM.
                            if ((xa > 1 && hexes[xa - 1][ya].getType().contains("Mountains"))
                                    || (xa > 2 && hexes[xa - 2][ya].getType().contains("Mountains"))
                                    || vegetationFrequency < MEDIUM) {
                                System.out.println("Desert");

                                // Farmland, and at low vegetation any type containing "Forest"
                                // (which includes "Forested Hills"), becomes Rocky Desert. A
                                // second seed that covers the cell turns Rocky Desert into Sandy
                                // Desert.
                                if ("Farmland".equals(hexes[x][y].getType())
                                        || (vegetationFrequency < MEDIUM && hexes[x][y].getType().contains("Forest"))) {
                                    hexes[x][y].setType("Rocky Desert");
                                } else if ("Rocky Desert".equals(hexes[x][y].getType())) {
                                    hexes[x][y].setType("Sandy Desert");
                                }
                            }
                        } else {
                            // These rows look to the higher-x side, mirroring the forest pass.
                            if ((xa < hexes.length - 2 && hexes[xa + 1][ya].getType().contains("Mountains"))
                                    || (xa < hexes.length - 3 && hexes[xa + 2][ya].getType().contains("Mountains"))
                                    || vegetationFrequency < MEDIUM) {
                                System.out.println("Desert");
                                if ("Farmland".equals(hexes[x][y].getType())
                                        || (vegetationFrequency < MEDIUM && hexes[x][y].getType().contains("Forest"))) {
                                    hexes[x][y].setType("Rocky Desert");
                                } else if ("Rocky Desert".equals(hexes[x][y].getType())) {
                                    hexes[x][y].setType("Sandy Desert");
                                }
                            }
                        }

                    }
                }
            }
        }

        //Swamps
        for (int i = 0; i < 40; i++) {
            // Forty tries. The centre stays 3 cells inside the edges, so the eight neighbour
            // lookups below never leave the array.
            int xa = (int) (Math.random() * (hexes.length - 6)) + 3;
            int ya = (int) (Math.random() * (hexes[xa].length - 6)) + 3;
            // Only a Farmland centre does anything. A centre touching Ocean in any of its eight
            // neighbours may become swamp, and any other Farmland centre becomes grassland.
            if ("Farmland".equals(hexes[xa][ya].getType())) {
                if ("Ocean".equals(hexes[xa - 1][ya].getType())
                        || "Ocean".equals(hexes[xa + 1][ya].getType())
                        || "Ocean".equals(hexes[xa][ya - 1].getType())
                        || "Ocean".equals(hexes[xa][ya + 1].getType())
                        || "Ocean".equals(hexes[xa - 1][ya - 1].getType())
                        || "Ocean".equals(hexes[xa - 1][ya + 1].getType())
                        || "Ocean".equals(hexes[xa + 1][ya - 1].getType())
                        || "Ocean".equals(hexes[xa + 1][ya + 1].getType())) {
                    // Only tries 0 to 23 make swamps, so an Ocean-touching centre found later is
                    // left as Farmland.
                    if (i < 24) {
                        for (int x = 0; x < hexes.length; x++) {
                            for (int y = 0; y < hexes[x].length; y++) {
                                int dx = Math.abs(x - xa);
                                int dy = Math.abs(y - ya);
                                if (dx + dy == 0) {
                                    // The centre always becomes Swamp, and each of its four
                                    // orthogonal neighbours does with probability 0.5, whatever
                                    // type that neighbour holds.
                                    hexes[x][y].setType("Swamp");
                                } else if (dy + dx < 2 && Math.random() < 0.5) {
                                    hexes[x][y].setType("Swamp");
                                }
                            }
                        }
                    }
                } else {
                    for (int x = 0; x < hexes.length; x++) {
                        for (int y = 0; y < hexes[x].length; y++) {
                            int dx = Math.abs(x - xa);
                            int dy = Math.abs(y - ya);
                            // The centre and its four orthogonal neighbours become Grassland
                            // regardless of their current type.
                            if (dy + dx < 2) {
                                hexes[x][y].setType("Grassland");
                            }
                        }
                    }
                }
            }
        }

        //Canyons and Ridges
        for (int i = 0; i < 15; i++) {
            // Fifteen random picks. Only the exact types Mountains, Hills and Rocky Desert become
            // Badlands, so forested variants are skipped.
            int xa = (int) (Math.random() * hexes.length);
            int ya = (int) (Math.random() * hexes[xa].length);
            if ("Mountains".equals(hexes[xa][ya].getType())
                    || "Hills".equals(hexes[xa][ya].getType())
                    || "Rocky Desert".equals(hexes[xa][ya].getType())) {
                hexes[xa][ya].setType("Badlands");
            }
        }

        // Climate runs last so that it renames the final forests and marks the finished map with
        // ice.
        applyClimate();

    }

    /**
     * Works from each cell's row: rows near the top and bottom edges may become icy and turn
     * forests into evergreens, and rows 5 to 10 may turn forests into jungle. Lower temperatures
     * reach further from the edges and higher ones further from row 10. Running it again adds more
     * random changes.
     */
    public void applyClimate() {
        for (int x = 0; x < hexes.length; x++) {
            for (int y = 0; y < hexes[x].length; y++) {
                // Rows 0 and 18. At temperature up to 5 they are icy, and up to 7 every forest
                // turns evergreen.
                if (y == 0 || y == hexes[x].length - 1) {
                    if (temperature <= MEDIUM) {
                        hexes[x][y].setIcy(true);
                        // "Forested" is replaced before "Forest": "Forested Hills" becomes
                        // "Evergreen Hills", which no longer contains "Forest". The other order
                        // would give "Evergreened Hills".
                        if (hexes[x][y].getType().contains("Forested")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forested", "Evergreen"));
                        }
                        if (hexes[x][y].getType().contains("Forest")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forest", "Evergreen"));
                        }
                    }
                    // After the MEDIUM block has already renamed the forests this block finds
                    // nothing, so it only matters for temperatures 6 and 7.
                    if (temperature <= 7) {
                        if (hexes[x][y].getType().contains("Forested")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forested", "Evergreen"));
                        }
                        if (hexes[x][y].getType().contains("Forest")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forest", "Evergreen"));
                        }
                    }
                }
                // Rows 1 and 17. They are icy at temperature 3 or lower, icy with chance 0.7 plus
                // always evergreen up to 5, and evergreen with chance 0.5 up to 7.
                if (y == 1 || y == hexes[x].length - 2) {
                    if (temperature <= LOW) {
                        hexes[x][y].setIcy(true);
                    }
                    if (temperature <= MEDIUM) {
                        if (Math.random() < 0.7) {
                            hexes[x][y].setIcy(true);
                        }
                        if (hexes[x][y].getType().contains("Forested")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forested", "Evergreen"));
                        }
                        if (hexes[x][y].getType().contains("Forest")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forest", "Evergreen"));
                        }
                    }
                    if (temperature <= HIGH) {
                        if (Math.random() < 0.5) {
                            if (hexes[x][y].getType().contains("Forested")) {
                                hexes[x][y].setType(hexes[x][y].getType().replace("Forested", "Evergreen"));
                            }
                            if (hexes[x][y].getType().contains("Forest")) {
                                hexes[x][y].setType(hexes[x][y].getType().replace("Forest", "Evergreen"));
                            }
                        }
                    }
                }

                // Rows 2 and 16 follow the same scheme, but the ice chance at temperatures 4 and 5
                // drops to 0.4.
                if (y == 2 || y == hexes[x].length - 3) {
                    if (temperature <= LOW) {
                        hexes[x][y].setIcy(true);
                    }
                    if (temperature <= MEDIUM) {
                        if (Math.random() < 0.4) {
                            hexes[x][y].setIcy(true);
                        }
                        if (hexes[x][y].getType().contains("Forested")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forested", "Evergreen"));
                        }
                        if (hexes[x][y].getType().contains("Forest")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forest", "Evergreen"));
                        }
                    }
                    if (temperature <= HIGH) {
                        if (Math.random() < 0.5) {
                            if (hexes[x][y].getType().contains("Forested")) {
                                hexes[x][y].setType(hexes[x][y].getType().replace("Forested", "Evergreen"));
                            }
                            if (hexes[x][y].getType().contains("Forest")) {
                                hexes[x][y].setType(hexes[x][y].getType().replace("Forest", "Evergreen"));
                            }
                        }
                    }
                }

                // Rows 3 and 15 shift every threshold one level colder: icy at 1, ice chance 0.4
                // plus evergreen up to 3, and evergreen with chance 0.5 up to 5.
                if (y == 3 || y == hexes[x].length - 4) {
                    if (temperature <= MINIMUM) {
                        hexes[x][y].setIcy(true);
                    }
                    if (temperature <= LOW) {
                        if (Math.random() < 0.4) {
                            hexes[x][y].setIcy(true);
                        }
                        if (hexes[x][y].getType().contains("Forested")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forested", "Evergreen"));
                        }
                        if (hexes[x][y].getType().contains("Forest")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forest", "Evergreen"));
                        }
                    }
                    if (temperature <= MEDIUM) {
                        if (Math.random() < 0.5) {
                            if (hexes[x][y].getType().contains("Forested")) {
                                hexes[x][y].setType(hexes[x][y].getType().replace("Forested", "Evergreen"));
                            }
                            if (hexes[x][y].getType().contains("Forest")) {
                                hexes[x][y].setType(hexes[x][y].getType().replace("Forest", "Evergreen"));
                            }
                        }
                    }
                }
                // Rows 4 and 14 get ice with chance 0.5 and evergreen only at temperature 1, and
                // evergreen with chance 0.5 up to 3.
                if (y == 4 || y == hexes[x].length - 5) {
                    if (temperature <= MINIMUM) {
                        if (Math.random() < 0.5) {
                            hexes[x][y].setIcy(true);
                        }
                        if (hexes[x][y].getType().contains("Forested")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forested", "Evergreen"));
                        }
                        if (hexes[x][y].getType().contains("Forest")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forest", "Evergreen"));
                        }
                    }
                    if (temperature <= LOW) {
                        if (Math.random() < 0.5) {
                            if (hexes[x][y].getType().contains("Forested")) {
                                hexes[x][y].setType(hexes[x][y].getType().replace("Forested", "Evergreen"));
                            }
                            if (hexes[x][y].getType().contains("Forest")) {
                                hexes[x][y].setType(hexes[x][y].getType().replace("Forest", "Evergreen"));
                            }
                        }
                    }
                }
                // Rows 5 and 13 are touched only at temperature 1, turning evergreen with chance
                // 0.5.
                if (y == 5 || y == hexes[x].length - 6) {
                    if (temperature <= MINIMUM) {
                        if (Math.random() < 0.5) {
                            if (hexes[x][y].getType().contains("Forested")) {
                                hexes[x][y].setType(hexes[x][y].getType().replace("Forested", "Evergreen"));
                            }
                            if (hexes[x][y].getType().contains("Forest")) {
                                hexes[x][y].setType(hexes[x][y].getType().replace("Forest", "Evergreen"));
                            }
                        }
                    }
                }
                // With 19 rows this is row 10, where any temperature of 3 or more turns forests
                // into jungle. The same replace order as above gives "Jungle Hills" rather than
                // "Jungled Hills".
                if (y == (hexes[x].length + 1) / 2) {
                    if (temperature >= LOW) {
                        if (hexes[x][y].getType().contains("Forested")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forested", "Jungle"));
                        }
                        if (hexes[x][y].getType().contains("Forest")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forest", "Jungle"));
                        }
                    }
                }
                // Row 9 always becomes jungle from temperature 5, and with chance 0.4 at 3 or 4.
                if (y == (hexes[x].length - 1) / 2) {
                    if (temperature >= MEDIUM || (temperature >= LOW && Math.random() < 0.4)) {
                        if (hexes[x][y].getType().contains("Forested")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forested", "Jungle"));
                        }
                        if (hexes[x][y].getType().contains("Forest")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forest", "Jungle"));
                        }
                    }
                }
                // Row 8 always becomes jungle from temperature 7, and with chance 0.3 at 5 or 6.
                if (y == (hexes[x].length - 3) / 2) {
                    if (temperature >= HIGH || (temperature >= MEDIUM && Math.random() < 0.3)) {
                        if (hexes[x][y].getType().contains("Forested")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forested", "Jungle"));
                        }
                        if (hexes[x][y].getType().contains("Forest")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forest", "Jungle"));
                        }
                    }
                }
                // Row 7 always becomes jungle at 9 or more, and with chance 0.6 at 7 or 8.
                if (y == (hexes[x].length - 5) / 2) {
                    if (temperature >= MAXIMUM || (temperature >= HIGH && Math.random() < 0.6)) {
                        if (hexes[x][y].getType().contains("Forested")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forested", "Jungle"));
                        }
                        if (hexes[x][y].getType().contains("Forest")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forest", "Jungle"));
                        }
                    }
                }
                // Row 6 makes two separate draws at temperature 9 or more (0.8, then 0.4), and
                // only the 0.4 draw at 7 or 8.
                if (y == (hexes[x].length - 7) / 2) {
                    if ((temperature >= MAXIMUM && Math.random() <= 0.8) || (temperature >= HIGH && Math.random() < 0.4)) {
                        if (hexes[x][y].getType().contains("Forested")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forested", "Jungle"));
                        }
                        if (hexes[x][y].getType().contains("Forest")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forest", "Jungle"));
                        }
                    }
                }
                // Row 5 becomes jungle only at temperature 9 or more, with chance 0.6. Evergreen
                // types no longer contain "Forest", so they never become jungle.
                if (y == (hexes[x].length - 9) / 2) {
                    if (temperature >= MAXIMUM && Math.random() <= 0.6) {
                        if (hexes[x][y].getType().contains("Forested")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forested", "Jungle"));
                        }
                        if (hexes[x][y].getType().contains("Forest")) {
                            hexes[x][y].setType(hexes[x][y].getType().replace("Forest", "Jungle"));
                        }
                    }
                }

            }
        }
    }
    /**
     * Column width and row height in pixels. The mouse handlers use 18 and 20 directly, so both
     * sides must change together.
     */
    int w = 18, h = 20;

    /**
     * Draws every cell and then the gray masks, without calling the superclass paint.
     */
    public void paint(Graphics g) {

        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        for (int x = 0; x < hexes.length; x++) {
            for (int y = 0; y < hexes[x].length; y++) {
                int basex = x * w;
                int basey = y * h;
                // Odd columns move down half a row (10 pixels) to stagger the hexes. Column 3, row
                // 2 starts at pixel (54, 50).
                if (x % 2 == 1) {
                    basey = basey + 10;
                }

                // A Hex shared by several positions is drawn once at each of them.
                hexes[x][y].paint(g, basex, basey);

            }
        }

        // Two filled polygons along a zigzag outline cover the panel area above and below the
        // drawn grid; the right side runs to the current panel width and the lower one to its
        // height.
        g.setColor(Color.LIGHT_GRAY);

        // Each x point is w * (k + 0.5) + 3, so k = 4.5 gives 81 + 3 = 84. The y points alternate
        // between h * 6.5 = 130 and h * 0.5 = 10, making the upper edge.
        int[] xs = {0, 0, (int) (w * .5) + 3, (int) (w * 4.5) + 3, (int) (w * 8.5) + 3, (int) (w * 12.5) + 3, (int) (w * 16.5) + 3, (int) (w * 20.5) + 3, (int) (w * 24.5) + 3, (int) (w * 28.5) + 3, (int) (w * 32.5) + 3, (int) (w * 36.5) + 3, (int) (w * 44.5) + 3, getWidth(), getWidth()};

        int[] ys = {0, (int) (h * 6.5), (int) (h * 6.5), (int) (h * .5), (int) (h * 6.5), (int) (h * .5), (int) (h * 6.5), (int) (h * .5), (int) (h * 6.5), (int) (h * .5), (int) (h * 6.5), (int) (h * .5), (int) (h * 12.5), (int) (h * 12.5), 0};

        Polygon p = new Polygon(xs, ys, xs.length);

        g.fillPolygon(p);

        // The lower mask starts at the left edge at y 130 and zigzags between 370 (h * 18.5) and
        // 250 (h * 12.5) before running down to the panel height.
        int[] xs2 = {0, (int) (w * .5) + 3, (int) (w * 8.5) + 3, (int) (w * 12.5) + 3, (int) (w * 16.5) + 3, (int) (w * 20.5) + 3, (int) (w * 24.5) + 3, (int) (w * 28.5) + 3, (int) (w * 32.5) + 3, (int) (w * 36.5) + 3, (int) (w * 40.5) + 3, (int) (w * 44.5) + 3, getWidth(), getWidth(), 0};

        int[] ys2 = {(int) (h * 6.5), (int) (h * 6.5), (int) (h * 18.5), (int) (h * 12.5), (int) (h * 18.5), (int) (h * 12.5), (int) (h * 18.5), (int) (h * 12.5), (int) (h * 18.5), (int) (h * 12.5), (int) (h * 18.5), (int) (h * 12.5), (int) (h * 12.5), getHeight(), getHeight()};

        Polygon p2 = new Polygon(xs2, ys2, xs2.length);

        g.fillPolygon(p2);

    }

    /**
     * Creates a test window that shows one generated map with the default settings.
     */
    public static void main(String[] args) {

        Map m = new Map();
        m.generateMap();
        JFrame jf = new JFrame("Test Map");
        jf.add(m);
        jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jf.setSize(850, 500);
        jf.setVisible(true);
    }

    /**
     * Takes effect on the next click or drag event. The value is printed to standard output.
     */
    public void setSelectedHex(String selectedHex) {
        System.out.println("set hex:" + selectedHex);
        this.selectedHex = selectedHex;
    }

    public String getSelectedHex() {
        return selectedHex;
    }

    /**
     * Read only by generateMap, so a change shows after the next call.
     */
    public void setLandFrequency(int landfrequency) {
        this.landFrequency = landfrequency;
    }

    public int getLandFrequency() {
        return landFrequency;
    }

    public void setMountainFrequency(int mountainfrequency) {
        this.mountainFrequency = mountainfrequency;
    }

    public int getMountainFrequency() {
        return mountainFrequency;
    }

    public void setVegetationFrequency(int vegetationfrequency) {
        this.vegetationFrequency = vegetationfrequency;
    }

    public int getVegetationFrequency() {
        return vegetationFrequency;
    }

    /**
     * Returns the live array itself, so writes through it change the map shown.
     */
    public Hex[][] getHexes() {
        return hexes;
    }

    /**
     * Read by applyClimate, which generateMap calls at its end.
     */
    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getTemperature() {
        return temperature;
    }

    /**
     * Does nothing while no brush is selected. Otherwise it edits the one hex under the pointer
     * and repaints.
     */
    public void mouseClicked(MouseEvent e) {
        if (selectedHex == null) {
            return;
        }
        // Reverses the layout in paint: the column comes from the 18-pixel width, and odd columns
        // subtract the 10-pixel offset before dividing by 20.
        int x = (int) e.getX() / 18;
        // Java integer division truncates toward zero, so on an odd column a y of 5 gives (5 - 10)
        // / 20 = 0. The top 10 pixels there therefore map to row 0, not to -1.
        int y = (int) (x % 2 == 0 ? e.getY() / 20 : (e.getY() - 10) / 20);
        // Ignore clicks outside the hex grid
        if (x < 0 || x >= hexes.length || y < 0 || y >= hexes[x].length) {
            return;
        }
        if ("Icy".equals(selectedHex)) {
            hexes[x][y].setIcy(!hexes[x][y].isIcy());
        } else {
            // On a position that shares its Hex, the new type shows at every position that holds
            // the same object.
            hexes[x][y].setType(selectedHex);
        }
        repaint();
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Time and cell of the last icy toggle during a drag. Starting at 0 means the first toggle
     * always passes the timing test.
     */
    long lastchange = 0;
    int lastchangex = 0;
    int lastchangey = 0;

    /**
     * Called many times while the pointer moves within one hex, so both branches avoid repeating
     * the same edit.
     */
    public void mouseDragged(MouseEvent e) {
        if (selectedHex == null) {
            return;
        }
        int x = (int) e.getX() / 18;
        int y = (int) (x % 2 == 0 ? e.getY() / 20 : (e.getY() - 10) / 20);
        // Ignore drags outside the hex grid
        if (x < 0 || x >= hexes.length || y < 0 || y >= hexes[x].length) {
            return;
        }

        boolean changed = false;

        if ("Icy".equals(selectedHex)) {
            // Toggle once per hex unless the same hex is revisited after a pause
            if (lastchange < System.currentTimeMillis() - 500 || lastchangex != x || lastchangey != y) {
                lastchange = System.currentTimeMillis();
                lastchangex = x;
                lastchangey = y;
                changed = true;
                hexes[x][y].setIcy(!hexes[x][y].isIcy());
            }
        } else {
            String type = hexes[x][y].getType();
            // Writes and repaints only when the type actually differs, so dragging over hexes that
            // already match does not repaint.
            if(!selectedHex.equals(type)){
                changed = true;
                hexes[x][y].setType(selectedHex);
            }

        }

        if (changed) {
            repaint();
        }
    }

    public void mouseMoved(MouseEvent e) {
    }
}
