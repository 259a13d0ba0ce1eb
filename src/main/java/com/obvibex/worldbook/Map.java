/*
 * Generates, draws and edits a world map held as a hex grid laid out as a flat net: five triangles
 * on top, a middle band, and five triangles below. Cells on shared triangle edges point at one Hex
 * object. generateMap builds the net and then runs a fixed chain of passes over the shared hexes
 * array: random land blobs, mountains, forests, deserts, grassland and swamp, and badlands, then
 * addVolcanoes, applyClimate and assignNations, before repainting. paint and the mouse handlers
 * read hexes together with mode, hexWidth and hexHeight, so generateMap or buildFromXML must fill
 * hexes and capitals before the panel is painted. getHexesXMLNode and buildFromXML save and
 * restore the grid, keeping shared cells shared through hex-ref elements.
 */
package com.obvibex.worldbook;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Map extends JPanel implements MouseListener, MouseMotionListener {
	/**
	 * Scale for the four generation settings. generateMap turns them into fractions: MEDIUM land
	 * gives a quota of 5/10 of the counted ocean, and MEDIUM mountains a hill chance of 0.5.
	 */
	public static final int MINIMUM = 1;
	public static final int LOW = 3;
	public static final int MEDIUM = 5;
	public static final int HIGH = 7;
	public static final int MAXIMUM = 9;

	/**
	 * Generation settings are read only while a map is generated, so a change shows on the next
	 * generateMap call.
	 */
	private int landFrequency = MEDIUM;
	private int mountainFrequency = MEDIUM;
	private int vegetationFrequency = MEDIUM;
	private int temperature = MEDIUM;

	/**
	 * Pixel size of one hex. setHexWidth changes both together, and paint derives the panel size
	 * from them.
	 */
	private int hexWidth = 26;
	private int hexHeight = 28;

	/**
	 * assignNations places one capital per colour, so the land is split among 17 nations.
	 */
	public static final Color[] NATION_COLORS = { new Color(255, 0, 0),
			new Color(255, 255, 0), new Color(51, 102, 0),
			new Color(0, 0, 155), new Color(255, 0, 255),
			new Color(255, 153, 0), new Color(153, 0, 0),
			new Color(255, 255, 153), new Color(0, 255, 0),
			new Color(0, 0, 153), new Color(153, 51, 153),
			new Color(153, 153, 51), new Color(255, 153, 153),
			new Color(153, 255, 153), new Color(153, 153, 255),
			new Color(255, 153, 255), new Color(0, 255, 255) };

	/**
	 * Grid layout. HORIZONTAL shifts odd rows half a hex right, VERTICAL shifts odd columns half a
	 * hex down, and generateMap, paint and the mouse handlers each branch on it.
	 */
	public enum MODE {
		HORIZONTAL, VERTICAL
	};

	private MODE mode = MODE.HORIZONTAL;

	/**
	 * Determines whether to display just terrain,
	 * or terrain with nations.
	 *
	 */
	public enum BG_MODE {
		TERRAIN, NATIONS
	};

	/**
	 * Static, so one setting is shared by every Map instance.
	 */
	public static BG_MODE bgMode = BG_MODE.TERRAIN;

	/**
	 * Rows per triangle of the net. The grid is (int)(5.5 * triangleSize + 2) columns by 3 *
	 * triangleSize + 1 rows, which is 51 by 28 for the default 9.
	 */
	private int triangleSize = 9;
	/**
	 * Column-major grid, indexed hexes[x][y]. Several slots can hold the same Hex object, so
	 * changing one cell also changes its partners on a shared edge.
	 */
	private Hex[][] hexes;
	private Point[] capitals;
	/**
	 * Brush for mouse edits: either a type name, with "Icy" as a special toggle, or a nation
	 * colour. Each setter clears the other, so only one brush is active.
	 */
	private String selectedHex = null;
	private Color selectedColor = null;

	public Map() {
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Builds a new grid for the current mode and triangleSize and fills it with terrain. The
	 * passes run in a fixed order because each converts types made by the ones before: forests,
	 * for example, only grow on Farmland, Hills or Mountains left by the land and mountain passes.
	 * Every choice comes from Math.random, so each call gives a different map.
	 */
	public void generateMap() {
		System.out.println("land:" + landFrequency + " mountain:"
				+ mountainFrequency + " veg:" + vegetationFrequency + " temp:"
				+ temperature);
		if (mode == MODE.HORIZONTAL) {
			hexes = new Hex[(int) (triangleSize * 5.5 + 2)][triangleSize * 3 + 1];

			// Width adds half a hex for the shifted odd rows; height stacks rows three quarters of
			// a hex apart plus the last row's bottom quarter. With 26 x 28 hexes and the default
			// grid this is 1339 x 595 pixels.
			Dimension d = new Dimension(hexes.length * hexWidth + hexWidth / 2,
					hexes[0].length * hexHeight * 3 / 4 + hexHeight / 4);

			setSize(d);
			setPreferredSize(d);

			// Every slot starts as its own Empty Hex. The passes below mark the net's cells Ocean,
			// and the generation passes never change the type of an Empty cell, so Empty marks
			// everything outside the net.
			for (int x = 0; x < hexes.length; x++) {
				for (int y = 0; y < hexes[x].length; y++) {
					hexes[x][y] = new Hex("Empty");
				}
			}

			// y runs from 1 to the row count and fills row y - 1. When triangleSize is odd, offset
			// shifts odd y one column right.
			for (int y = 1; y < hexes[0].length + 1; y++) {
				int offset = 0;
				if (triangleSize % 2 == 1 && y % 2 == 1) {
					offset = 1;
				}

				// Northern triangles: row y - 1 of triangle j holds y cells starting at column j *
				// triangleSize + start + offset, so each triangle widens by one cell per row. For
				// triangleSize 9 and y = 3, start = 3 and triangle 0 covers columns 4 to 6.
				if (y <= triangleSize) {
					int start = (triangleSize - (y - 1)) / 2;
					for (int j = 0; j < 5; j++) {
						for (int i = start; i < start + y; i++) {
							// The last cell of each triangle row is replaced by the first cell of
							// the next triangle's row, with triangle 4 wrapping to triangle 0, so
							// neighbouring triangles share their edge Hex. setType then marks that
							// shared object Ocean.
							if (i == start + y - 1) {
								hexes[j * triangleSize + i + offset][y - 1] = hexes[(((j + 1)) * triangleSize)
										% (triangleSize * 5)
										+ start
										+ offset][y - 1];
							}
							hexes[j * triangleSize + i + offset][y - 1]
									.setType("Ocean");
						}
					}
					// On the first row every triangle's tip is pointed at the tip of triangle 0,
					// so the five apexes are one Hex.
					if (y == 1) {
						for (int j = 1; j < 5; j++) {
							hexes[(j + 1) * triangleSize
									- triangleSize / 2][0] = hexes[1
									* triangleSize - triangleSize / 2][0];
						}
					}

				} else if (y <= triangleSize * 2 + 1) {
					// Middle band: each row from triangleSize to 2 * triangleSize gets
					// triangleSize * 5 + 1 cells, shifted right by (y - 1 - triangleSize) / 2 +
					// offset columns. The last cell is pointed at the first, so the band wraps
					// round; for size 9, row 9 covers columns 0 to 45, and column 45 shares column
					// 0's Hex.
					for (int x = 0; x <= triangleSize * 5; x++) {
						hexes[x + (y - 1 - triangleSize) / 2 + offset][y - 1]
								.setType("Ocean");
						if (x == triangleSize * 5) {
							hexes[x + (y - 1 - triangleSize) / 2 + offset][y - 1] = hexes[(y - 1 - triangleSize)
									/ 2
									+ offset][y - 1];
						}
					}

				} else if (y <= triangleSize * 3 + 2) {
					// Southern triangles use their own offset: none for odd triangleSize, and one
					// column left on even y for even triangleSize.
					if (triangleSize % 2 == 1) {
						offset = 0;
					}
					if (triangleSize % 2 == 0 && y % 2 == 0) {
						offset = -1;
					}
					// frombottom counts the rows left below this one, since every column's length
					// is the row count. Each triangle row holds frombottom + 1 cells, from 9 at y
					// = 20 down to 1 at the last row for triangleSize 9.
					int frombottom = hexes[y].length - y;
					for (int j = 0; j < 5; j++) {
						for (int i = 0; i <= frombottom; i++) {
							hexes[(j * triangleSize)
									+ (triangleSize - frombottom / 2) + i
									+ offset][y - 1].setType("Ocean");
							// As in the north, the last cell of a row shares the Hex of the first
							// cell in the next triangle's row, found triangleSize - frombottom
							// columns further on. Columns past triangleSize * 5 wrap back: for
							// triangle 4 on the last row, 54 becomes 9.
							if (i == frombottom) {
								int switchwith = (j * triangleSize)
										+ (triangleSize - frombottom / 2) + i
										+ triangleSize - frombottom + offset;
								if (switchwith > triangleSize * 5) {
									switchwith %= triangleSize * 5;
								}

								hexes[(j * triangleSize)
										+ (triangleSize - frombottom / 2) + i
										+ offset][y - 1] = hexes[switchwith][y
										- 1];
							}
						}
					}
					// One pass before the end, the bottom tips of triangles 1 to 4 (columns 18,
					// 27, 36 and 45 for size 9) are pointed at column triangleSize's Hex in the
					// last row. The last pass's own aliasing then keeps all five tips on a single
					// object.
					if (y == hexes[0].length - 1) {
						for (int j = 1; j < 5; j++) {
							hexes[(j + 1) * triangleSize][hexes[0].length
									- 1] = hexes[1 * triangleSize][hexes[0].length - 1];
						}
					}
				}
			}
		} else {
			// The vertical layout fills only rows 0 to triangleSize and leaves the rest Empty. Its
			// panel size uses fixed 20 by 18 pixel steps rather than hexWidth and hexHeight.
			hexes = new Hex[(int) (triangleSize * 5.5 + 2)][triangleSize * 3 + 1];

			Dimension d = new Dimension(hexes.length * 20 + 10,
					hexes[0].length * 18 + 6);

			setSize(d);
			setPreferredSize(d);

			for (int x = 0; x < hexes.length; x++) {
				for (int y = 0; y < hexes[x].length; y++) {
					hexes[x][y] = new Hex("Empty");
				}
			}

			for (int y = 0; y < hexes[0].length; y++) {

				if (y <= triangleSize) {
					int start = (triangleSize - (y - 1)) / 2;
					int midpoint = triangleSize / 2;

					for (int j = 0; j < 5; j++) {

						// Row y covers 2 * diff + 1 cells centred on column midpoint of each
						// triangle. diff grows by about three quarters of a cell per row and stops
						// at midpoint: y = 4 gives (int) 3.5 = 3, so seven cells.
						int diff = Math.min(midpoint, (int) (y * 3 / 4.0 + 0.5));

						for (int i = midpoint - diff; i <= midpoint + diff; i++) {
							if (i == start + y - 1) {
								hexes[j * triangleSize + i][y] = hexes[((j + 1) * triangleSize)
										% (triangleSize * 5) + start][y];
							}
							hexes[j * triangleSize + i][y].setType("Ocean");
						}
					}

				}
			}
		}

		// Chance that a land blob raises terrain, and later the mountain quota factor; MEDIUM
		// gives 0.5.
		double mf = 0.1 * mountainFrequency;

		int land = 0;
		int totalland = 0;
		// Counts ocean slots, so a Hex shared by several slots is counted once per slot.
		for (int x = 0; x < hexes.length; x++) {
			for (int y = 0; y < hexes[x].length; y++) {
				if (hexes[x][y].getType().equals("Ocean")) {
					totalland++;
				}
			}
		}
		// For triangleSize 9 this subtracts 99, close to the 100 slots that reuse another slot's
		// Hex (45 in each triangle band, 10 in the middle band). totalland therefore approximates
		// distinct ocean cells: 910 ocean slots give 811.
		totalland -= triangleSize * 11;
		// Target for the land loop. MEDIUM land on the default grid gives (int)(0.5 * 811) = 405.
		int quota = (int) ((landFrequency / 10.0) * totalland);
		// Held as a double so the mountain top-up loop can add 0.1 per pass.
		double mntns = 0;
		System.out.println("quota:" + quota);

		// Each pass counts once toward land before it runs, so the loop ends even when no ocean is
		// left. A choice of exactly .333 or .666 matches none of the three shapes, and that pass
		// only counts.
		while (land < quota) {
			land++;
			// Blob radius is 5 for landFrequency up to 6, and landFrequency - 1 above that, so 9
			// gives 8.
			int radius = 5;
			if (landFrequency > 5) {
				radius = landFrequency;
			}
			if (radius > 5) {
				radius--;
			}

			double choice = Math.random();

			// First shape: one blob of every cell with dx + dy below radius, a diamond in array
			// indices of 41 cells at radius 5, centred at least four cells from each edge.
			if (choice < .333) {
				boolean changeToHills = (Math.random() < mf);
				int xa = (int) (Math.random() * (hexes.length - 8)) + 4;
				int ya = (int) (Math.random() * (hexes[xa].length - 8)) + 4;

				for (int x = 0; x < hexes.length; x++) {
					for (int y = 0; y < hexes[x].length; y++) {
						int dx = Math.abs(x - xa);
						int dy = Math.abs(y - ya);
						if (dy + dx < radius) {
							// Empty cells match none of the three tests, so blobs never spread
							// outside the net. With changeToHills, existing Farmland rises to
							// Hills and Hills to Mountains.
							if ("Ocean".equals(hexes[x][y].getType())) {
								hexes[x][y].setType("Farmland");
								// Cells on the centre's row or column convert without counting, so
								// a radius 5 blob adds at most 24 to land even though it can turn
								// 41 cells.
								if (x != xa && y != ya) {
									land++;
								}
							} else if ("Farmland".equals(hexes[x][y].getType())
									&& changeToHills) {
								mntns++;
								hexes[x][y].setType("Hills");
							} else if ("Hills".equals(hexes[x][y].getType())
									&& changeToHills) {
								hexes[x][y].setType("Mountains");
							}
						}
					}
				}
			}
			// Only the second shape reads radius after this, so its blobs are one step smaller.
			radius--;
			if (choice > .333 && choice < .666) {
				// Second shape: two blobs with a three-cell margin. Here every converted ocean
				// cell counts, and each blob draws its own changeToHills.
				for (int i = 0; i < 2; i++) {

					boolean changeToHills = (Math.random() < mf);
					int xa = (int) (Math.random() * (hexes.length - 6)) + 3;
					int ya = (int) (Math.random() * (hexes[xa].length - 6)) + 3;

					for (int x = 0; x < hexes.length; x++) {
						for (int y = 0; y < hexes[x].length; y++) {
							int dx = Math.abs(x - xa);
							int dy = Math.abs(y - ya);
							if (dy + dx < radius) {
								if (i < 8
										&& "Ocean".equals(hexes[x][y].getType())) {
									hexes[x][y].setType("Farmland");
									land++;
								} else if ("Farmland".equals(hexes[x][y]
										.getType()) && changeToHills) {
									mntns++;
									hexes[x][y].setType("Hills");
								} else if ("Hills".equals(hexes[x][y].getType())
										&& changeToHills) {
									hexes[x][y].setType("Mountains");
								}
							}
						}
					}
				}
			}

			// Third shape: ten random cells anywhere in the grid. Ocean becomes Farmland or
			// Mountains with even odds and counts as land, while Farmland and Hills each step up
			// one level.
			if (choice > .666) {
				for (int i = 0; i < 10; i++) {
					int x = (int) (Math.random() * hexes.length);
					int y = (int) (Math.random() * hexes[x].length);

					if ("Ocean".equals(hexes[x][y].getType())) {
						if (Math.random() < .5) {
							hexes[x][y].setType("Farmland");
						} else {
							mntns++;
							hexes[x][y].setType("Mountains");
						}
						land++;
					} else if ("Farmland".equals(hexes[x][y].getType())) {
						mntns++;
						hexes[x][y].setType("Hills");
					} else if ("Hills".equals(hexes[x][y].getType())) {
						hexes[x][y].setType("Mountains");
					}
				}
			}
		}

		// land is at least quota after the loop, so MEDIUM settings on the default grid give a
		// mountain target of at least (int)(405 * 0.5) = 202.
		int mntnquota = (int) (land * mf);
		System.out.println("mntns:" + mntns + "/" + mntnquota);
		// Each pass adds 0.1, so the loop stops after at most ten passes per missing unit. A
		// 13-cell diamond around the centre turns Farmland into Hills, which counts, and Hills
		// into Mountains, which does not.
		while (mntns < mntnquota) {
			mntns += .1;
			int xa = (int) (Math.random() * (hexes.length - 6)) + 3;
			int ya = (int) (Math.random() * (hexes[xa].length - 6)) + 3;
			for (int x = 0; x < hexes.length; x++) {
				for (int y = 0; y < hexes[x].length; y++) {
					int dx = Math.abs(x - xa);
					int dy = Math.abs(y - ya);
					int radius = 3;
					if (dy + dx < radius) {
						if ("Farmland".equals(hexes[x][y].getType())) {
							mntns++;
							hexes[x][y].setType("Hills");
						} else if ("Hills".equals(hexes[x][y].getType())) {
							hexes[x][y].setType("Mountains");
						}
					}
				}
			}
		}
		System.out.println("mntns:" + mntns + "/" + mntnquota);

		// Forest target scales with the land quota: MEDIUM vegetation gives (int)(405 * 0.35) =
		// 141.
		int vegquota = (int) (quota * (vegetationFrequency * .07));
		double vegcount = 0;
		while (vegcount < vegquota) {
			// Same 0.1 step as the mountain loop, so the loop ends even when nothing is left to
			// convert.
			vegcount += .1;
			int xa = (int) (Math.random() * (hexes.length - 6)) + 3;
			int ya = (int) (Math.random() * (hexes[xa].length - 6)) + 3;
			for (int x = 0; x < hexes.length; x++) {
				for (int y = 0; y < hexes[x].length; y++) {
					int dx = Math.abs(x - xa);
					int dy = Math.abs(y - ya);
					if (dy + dx < 3) {
						// Rows 5 to 8 and from 13 on look at the two cells west of the centre;
						// other rows look east. A forest blob grows only when neither of those
						// cells holds a type containing Mountains, so land beside a range on the
						// checked side stays bare.
						if (ya >= 5 && (ya <= 8 || ya >= 13)) {
							if ((xa <= 1 || !hexes[xa - 1][ya].getType()
									.contains("Mountains"))
									&& (xa <= 2 || !hexes[xa - 2][ya].getType()
											.contains("Mountains"))) {
								// Each counted step moves a cell one stage: Farmland to Light
								// Forest to Heavy Forest, Hills to Forested Hills, Mountains to
								// Forested Mountains.
								if ("Farmland".equals(hexes[x][y].getType())) {
									vegcount++;
									hexes[x][y].setType("Light Forest");
								} else if ("Light Forest".equals(hexes[x][y]
										.getType())) {
									vegcount++;
									hexes[x][y].setType("Heavy Forest");
								} else if ("Hills".equals(hexes[x][y].getType())) {
									vegcount++;
									hexes[x][y].setType("Forested Hills");
								} else if ("Mountains".equals(hexes[x][y]
										.getType())) {
									vegcount++;
									hexes[x][y].setType("Forested Mountains");
								}
							}
						} else {
							if ((xa >= hexes.length - 2 || !hexes[xa + 1][ya]
									.getType().contains("Mountains"))
									&& (xa >= hexes.length - 3 || !hexes[xa + 2][ya]
											.getType().contains("Mountains"))) {
								if ("Farmland".equals(hexes[x][y].getType())) {
									vegcount++;
									hexes[x][y].setType("Light Forest");
								} else if ("Light Forest".equals(hexes[x][y]
										.getType())) {
									vegcount++;
									hexes[x][y].setType("Heavy Forest");
								} else if ("Hills".equals(hexes[x][y].getType())) {
									vegcount++;
									hexes[x][y].setType("Forested Hills");
								} else if ("Mountains".equals(hexes[x][y]
										.getType())) {
									vegcount++;
									hexes[x][y].setType("Forested Mountains");
								}
							}
						}
					}
				}
			}
		}

		//desert
		double desert = 0;
		// Fixed number of desert blobs: 35 at MEDIUM vegetation and none at 10. They use the
		// opposite test to forests and grow only with Mountains on the checked side. When
		// vegetationFrequency is below 5 they grow anywhere and also dry out forest types.
		for (int i = 0; i < (10 - vegetationFrequency) * 7; i++) {
			int xa = (int) (Math.random() * (hexes.length - 6)) + 3;
			int ya = (int) (Math.random() * (hexes[xa].length - 6)) + 3;
			for (int x = 0; x < hexes.length; x++) {
				for (int y = 0; y < hexes[x].length; y++) {
					int dx = Math.abs(x - xa);
					int dy = Math.abs(y - ya);
					if (dy + dx < 3) {
						if (ya >= 5 && (ya <= 8 || ya >= 13)) {
							if (((xa > 1 && hexes[xa - 1][ya].getType()
									.contains("Mountains")) || (xa > 2 && hexes[xa - 2][ya]
									.getType().contains("Mountains")))
									|| vegetationFrequency < 5) {
								// contains("Forest") also matches Forested Hills and Forested
								// Mountains, so those become Rocky Desert too.
								if ("Farmland".equals(hexes[x][y].getType())
										|| (vegetationFrequency < 5 && hexes[x][y]
												.getType().contains("Forest"))) {
									desert++;
									hexes[x][y].setType("Rocky Desert");
								} else if ("Rocky Desert".equals(hexes[x][y]
										.getType())) {
									hexes[x][y].setType("Sandy Desert");
								}
							}
						} else {
							if (((xa < hexes.length - 2 && hexes[xa + 1][ya]
									.getType().contains("Mountains")) || (xa < hexes.length - 3 && hexes[xa + 2][ya]
									.getType().contains("Mountains")))
									|| vegetationFrequency < 5) {
								if ("Farmland".equals(hexes[x][y].getType())
										|| (vegetationFrequency < 5 && hexes[x][y]
												.getType().contains("Forest"))) {
									desert++;
									hexes[x][y].setType("Rocky Desert");
								} else if ("Rocky Desert".equals(hexes[x][y]
										.getType())) {
									hexes[x][y].setType("Sandy Desert");
								}
							}
						}
					}
				}
			}
		}

		// Desert top-up target: MEDIUM gives (int)(405 * 0.175) = 70. The loop after it converts
		// Farmland around random centres with no mountain test, stepping by 0.1 like the mountain
		// loop.
		int desertquota = (int) (quota * ((10 - vegetationFrequency) * .035));
		System.out.println("desert:" + desert + "/" + desertquota);
		while (desert < desertquota) {
			desert += .1;
			int xa = (int) (Math.random() * (hexes.length - 6)) + 3;
			int ya = (int) (Math.random() * (hexes[xa].length - 6)) + 3;
			for (int x = 0; x < hexes.length; x++) {
				for (int y = 0; y < hexes[x].length; y++) {
					int dx = Math.abs(x - xa);
					int dy = Math.abs(y - ya);
					int radius = 3;
					if (dy + dx < radius) {
						if ("Farmland".equals(hexes[x][y].getType())) {
							desert++;
							hexes[x][y].setType("Rocky Desert");
						} else if ("Rocky Desert"
								.equals(hexes[x][y].getType())) {
							hexes[x][y].setType("Sandy Desert");
						}
					}
				}
			}
		}
		//end desert

		for (int i = 0; i < totalland / 20; i++) {
			// Grassland and swamp get totalland / 20 tries, 40 on the default grid. A Farmland
			// centre with no Ocean among its eight neighbours becomes Grassland along with its
			// four orthogonal neighbours. Empty neighbours also pass the Ocean test but are left
			// alone.
			int xa = (int) (Math.random() * (hexes.length - 6)) + 3;
			int ya = (int) (Math.random() * (hexes[xa].length - 6)) + 3;
			if ("Farmland".equals(hexes[xa][ya].getType())) {
				if (!"Ocean".equals(hexes[xa - 1][ya].getType())
						&& !"Ocean".equals(hexes[xa + 1][ya].getType())
						&& !"Ocean".equals(hexes[xa][ya - 1].getType())
						&& !"Ocean".equals(hexes[xa][ya + 1].getType())
						&& !"Ocean".equals(hexes[xa - 1][ya - 1].getType())
						&& !"Ocean".equals(hexes[xa - 1][ya + 1].getType())
						&& !"Ocean".equals(hexes[xa + 1][ya - 1].getType())
						&& !"Ocean".equals(hexes[xa + 1][ya + 1].getType())) {
					for (int x = 0; x < hexes.length; x++) {
						for (int y = 0; y < hexes[x].length; y++) {
							int dx = Math.abs(x - xa);
							int dy = Math.abs(y - ya);
							if (dy + dx < 2
									&& !"Empty".equals(hexes[x][y].getType())) {
								hexes[x][y].setType("Grassland");
							}
						}
					}
				} else {
					// A Farmland centre touching ocean becomes Swamp, and each orthogonal
					// non-Empty neighbour, ocean included, joins it with even odds. Only the first
					// 24 tries can do this.
					if (i < 24) {

						for (int x = 0; x < hexes.length; x++) {
							for (int y = 0; y < hexes[x].length; y++) {
								int dx = Math.abs(x - xa);
								int dy = Math.abs(y - ya);
								if (dx + dy == 0) {
									hexes[x][y].setType("Swamp");
								} else if (dy + dx < 2 && Math.random() < .5
										&& !"Empty".equals(hexes[x][y].getType())) {
									hexes[x][y].setType("Swamp");
								}
							}
						}
					}
				}
			}
		}

		// badlands
		for (int i = 0; i < totalland / 60; i++) {
			// totalland / 60 tries, 13 on the default grid, pick any cell. Only plain Mountains,
			// Hills and Rocky Desert become Badlands, so forested variants are skipped.
			int xa = (int) (Math.random() * hexes.length);
			int ya = (int) (Math.random() * hexes[xa].length);
			if (("Mountains".equals(hexes[xa][ya].getType()) || "Hills"
					.equals(hexes[xa][ya].getType()) || "Rocky Desert"
					.equals(hexes[xa][ya].getType()))
					&& !"Empty".equals(hexes[xa][ya].getType())) {
				hexes[xa][ya].setType("Badlands");

			}
		}

		// Order matters here. addVolcanoes only sees Mountains types made above, applyClimate
		// rewrites the forest names those passes produced, and assignNations colours only cells
		// that are land by then.
		addVolcanoes(totalland);
		applyClimate();
		assignNations();

		repaint();
	}

	/**
	 * Land volcanoes: totalland / 40 random picks, 20 on the default grid, turn any type
	 * containing Mountains, forested ones included, into Volcano.
	 */
	public void addVolcanoes(int totalland) {
		for (int i = 0; i < totalland / 40; i++) {
			int xa = (int) (Math.random() * hexes.length);
			int ya = (int) (Math.random() * hexes[xa].length);
			if (hexes[xa][ya].getType().contains("Mountains")) {
				hexes[xa][ya].setType("Volcano");
			}
		}
		// Sea volcanoes get one try per 300 grid slots, 4 for 51 x 28. An ocean hit becomes
		// Volcano and may get a second one at a random offset of -2 to 2 on each axis. That second
		// cell must lie inside the grid, outside row and column 0, and still be ocean.
		for (int i = 0; i < hexes.length * hexes[0].length / 300; i++) {
			int xa = (int) (Math.random() * hexes.length);
			int ya = (int) (Math.random() * hexes[xa].length);
			if (hexes[xa][ya].getType().contains("Ocean")) {
				hexes[xa][ya].setType("Volcano");
				int dx = (int) (Math.random() * 5) - 2;
				int dy = (int) (Math.random() * 5) - 2;
				if (xa + dx > 0 && xa + dx < hexes.length && ya + dy > 0
						&& ya + dy < hexes[0].length
						&& hexes[xa + dx][ya + dy].getType().contains("Ocean")) {
					hexes[xa + dx][ya + dy].setType("Volcano");
				}
			}

		}
	}

	/**
	 * Sorts each row into nested bands by its distance from the nearer of the top and bottom rows,
	 * using thresholds k * triangleSize / 7 for k = 1 to 8. The fewer thresholds a row passes, the
	 * higher the temperature at which it still turns icy or has its forest names turned to
	 * Evergreen, with chance .35, .75 or certainty. Afterwards, rows within four of the middle row
	 * can turn forest names into Jungle when warm enough.
	 */
	public void applyClimate() {
		// bands nearer the poles turn icy and get evergreen forests, depending
		// on temperature; bands near the equator turn forests into jungle
		for (int x = 0; x < hexes.length; x++) {
			for (int y = 0; y < hexes[x].length; y++) {

				// For triangleSize 9 the thresholds are 1, 2, 3, 5, 6, 7, 9 and 10. At MEDIUM
				// temperature, rows 0, 1, 2, 26 and 27 are always icy, rows 3 and 25 are icy with
				// chance .75, and rows 4, 5, 23 and 24 with chance .35.
				if (y > triangleSize / 7
						&& hexes[x].length - y > triangleSize / 7) {
					if (y > 2 * triangleSize / 7
							&& hexes[x].length - y > 2 * triangleSize / 7) {
						if (y > 3 * triangleSize / 7
								&& hexes[x].length - y > 3 * triangleSize / 7) {
							if (y > 4 * triangleSize / 7
									&& hexes[x].length - y > 4 * triangleSize / 7) {
								if (y > 5 * triangleSize / 7
										&& hexes[x].length - y > 5 * triangleSize / 7) {
									if (y > 6 * triangleSize / 7
											&& hexes[x].length - y > 6 * triangleSize / 7) {
										if (y > 7 * triangleSize / 7
												&& hexes[x].length - y > 7 * triangleSize / 7) {
											if (y <= 8 * triangleSize / 7
													|| hexes[x].length - y <= 8 * triangleSize / 7) {
												if (temperature <= 1
														&& Math.random() < .35) {
													// "Forested" is replaced before "Forest" throughout;
													// the other order would turn Forested Hills into
													// Evergreened Hills. Once the first replacement
													// runs, the second test no longer matches, while
													// Light Forest and Heavy Forest become Light
													// Evergreen and Heavy Evergreen.
													if (hexes[x][y].getType().contains("Forested")) {
														hexes[x][y].setType(hexes[x][y]
																.getType().replace(
																		"Forested",
																		"Evergreen"));
													}
													if (hexes[x][y].getType().contains("Forest")) {
														hexes[x][y].setType(hexes[x][y]
																.getType().replace(
																		"Forest",
																		"Evergreen"));
													}
												}
											}
										} else {
											if (temperature <= 1
													&& Math.random() < .75) {
												if (hexes[x][y].getType().contains("Forested")) {
													hexes[x][y].setType(hexes[x][y]
															.getType().replace(
																	"Forested",
																	"Evergreen"));
												}
												if (hexes[x][y].getType().contains("Forest")) {
													hexes[x][y].setType(hexes[x][y]
															.getType().replace(
																	"Forest",
																	"Evergreen"));
												}
											}
											if (temperature <= 3
													&& Math.random() < .35) {
												if (hexes[x][y].getType().contains("Forested")) {
													hexes[x][y].setType(hexes[x][y]
															.getType().replace(
																	"Forested",
																	"Evergreen"));
												}
												if (hexes[x][y].getType().contains("Forest")) {
													hexes[x][y].setType(hexes[x][y]
															.getType().replace(
																	"Forest",
																	"Evergreen"));
												}
											}
										}
									} else {

										if (temperature <= 1) {
											if (Math.random() < .35) {
												hexes[x][y].setIcy(true);
											}
											if (hexes[x][y].getType().contains(
													"Forested")) {
												hexes[x][y].setType(hexes[x][y]
														.getType().replace(
																"Forested",
																"Evergreen"));
											}
											if (hexes[x][y].getType().contains(
													"Forest")) {
												hexes[x][y].setType(hexes[x][y]
														.getType().replace(
																"Forest",
																"Evergreen"));
											}
										}
										if (temperature <= 3
												&& Math.random() < .75) {
											if (hexes[x][y].getType().contains(
													"Forested")) {
												hexes[x][y].setType(hexes[x][y]
														.getType().replace(
																"Forested",
																"Evergreen"));
											}
											if (hexes[x][y].getType().contains(
													"Forest")) {
												hexes[x][y].setType(hexes[x][y]
														.getType().replace(
																"Forest",
																"Evergreen"));
											}
										}
										if (temperature <= 5
												&& Math.random() < .35) {
											if (hexes[x][y].getType().contains(
													"Forested")) {
												hexes[x][y].setType(hexes[x][y]
														.getType().replace(
																"Forested",
																"Evergreen"));
											}
											if (hexes[x][y].getType().contains(
													"Forest")) {
												hexes[x][y].setType(hexes[x][y]
														.getType().replace(
																"Forest",
																"Evergreen"));
											}
										}
									}
								} else {
									if (temperature <= 1) {
										if (Math.random() < .75) {
											hexes[x][y].setIcy(true);
										}
										if (hexes[x][y].getType().contains(
												"Forested")) {
											hexes[x][y].setType(hexes[x][y]
													.getType().replace(
															"Forested",
															"Evergreen"));
										}
										if (hexes[x][y].getType().contains(
												"Forest")) {
											hexes[x][y].setType(hexes[x][y]
													.getType().replace(
															"Forest",
															"Evergreen"));
										}
									}
									if (temperature <= 3) {
										if (Math.random() < .35) {
											hexes[x][y].setIcy(true);
										}
										if (hexes[x][y].getType().contains(
												"Forested")) {
											hexes[x][y].setType(hexes[x][y]
													.getType().replace(
															"Forested",
															"Evergreen"));
										}
										if (hexes[x][y].getType().contains(
												"Forest")) {
											hexes[x][y].setType(hexes[x][y]
													.getType().replace(
															"Forest",
															"Evergreen"));
										}
									}

									if (temperature <= 5
											&& Math.random() < .75) {
										if (hexes[x][y].getType().contains(
												"Forested")) {
											hexes[x][y].setType(hexes[x][y]
													.getType().replace(
															"Forested",
															"Evergreen"));
										}
										if (hexes[x][y].getType().contains(
												"Forest")) {
											hexes[x][y].setType(hexes[x][y]
													.getType().replace(
															"Forest",
															"Evergreen"));
										}
									}
									if (temperature <= 7
											&& Math.random() < .35) {
										if (hexes[x][y].getType().contains(
												"Forested")) {
											hexes[x][y].setType(hexes[x][y]
													.getType().replace(
															"Forested",
															"Evergreen"));
										}
										if (hexes[x][y].getType().contains(
												"Forest")) {
											hexes[x][y].setType(hexes[x][y]
													.getType().replace(
															"Forest",
															"Evergreen"));
										}
									}
								}
							} else {
								if (temperature <= 1) {
									hexes[x][y].setIcy(true);
									if (hexes[x][y].getType().contains(
											"Forested")) {
										hexes[x][y].setType(hexes[x][y]
												.getType().replace("Forested",
														"Evergreen"));
									}
									if (hexes[x][y].getType().contains("Forest")) {
										hexes[x][y].setType(hexes[x][y]
												.getType().replace("Forest",
														"Evergreen"));
									}
								}

								if (temperature <= 3) {
									if (Math.random() < .75) {
										hexes[x][y].setIcy(true);
									}
									if (hexes[x][y].getType().contains(
											"Forested")) {
										hexes[x][y].setType(hexes[x][y]
												.getType().replace("Forested",
														"Evergreen"));
									}
									if (hexes[x][y].getType().contains("Forest")) {
										hexes[x][y].setType(hexes[x][y]
												.getType().replace("Forest",
														"Evergreen"));
									}
								}
								if (temperature <= 5) {
									if (Math.random() < .35) {
										hexes[x][y].setIcy(true);
									}
									if (hexes[x][y].getType().contains(
											"Forested")) {
										hexes[x][y].setType(hexes[x][y]
												.getType().replace("Forested",
														"Evergreen"));
									}
									if (hexes[x][y].getType().contains("Forest")) {
										hexes[x][y].setType(hexes[x][y]
												.getType().replace("Forest",
														"Evergreen"));
									}
								}
								if (temperature <= 7 && Math.random() < .75) {
									if (hexes[x][y].getType().contains(
											"Forested")) {
										hexes[x][y].setType(hexes[x][y]
												.getType().replace("Forested",
														"Evergreen"));
									}
									if (hexes[x][y].getType().contains("Forest")) {
										hexes[x][y].setType(hexes[x][y]
												.getType().replace("Forest",
														"Evergreen"));
									}
								}
								if (temperature <= 9 && Math.random() < .35) {
									if (hexes[x][y].getType().contains(
											"Forested")) {
										hexes[x][y].setType(hexes[x][y]
												.getType().replace("Forested",
														"Evergreen"));
									}
									if (hexes[x][y].getType().contains("Forest")) {
										hexes[x][y].setType(hexes[x][y]
												.getType().replace("Forest",
														"Evergreen"));
									}
								}
							}

						} else {
							if (temperature <= 3) {
								hexes[x][y].setIcy(true);
								if (hexes[x][y].getType().contains("Forested")) {
									hexes[x][y].setType(hexes[x][y].getType()
											.replace("Forested", "Evergreen"));
								}
								if (hexes[x][y].getType().contains("Forest")) {
									hexes[x][y].setType(hexes[x][y].getType()
											.replace("Forest", "Evergreen"));
								}
							}

							if (temperature <= 5) {
								if (Math.random() < .75) {
									hexes[x][y].setIcy(true);
								}
								if (hexes[x][y].getType().contains("Forested")) {
									hexes[x][y].setType(hexes[x][y].getType()
											.replace("Forested", "Evergreen"));
								}
								if (hexes[x][y].getType().contains("Forest")) {
									hexes[x][y].setType(hexes[x][y].getType()
											.replace("Forest", "Evergreen"));
								}
							}
							if (temperature <= 7) {
								if (Math.random() < .35) {
									hexes[x][y].setIcy(true);
								}
								if (hexes[x][y].getType().contains("Forested")) {
									hexes[x][y].setType(hexes[x][y].getType()
											.replace("Forested", "Evergreen"));
								}
								if (hexes[x][y].getType().contains("Forest")) {
									hexes[x][y].setType(hexes[x][y].getType()
											.replace("Forest", "Evergreen"));
								}
							}
							if (temperature <= 9 && Math.random() < .75) {
								if (hexes[x][y].getType().contains("Forested")) {
									hexes[x][y].setType(hexes[x][y].getType()
											.replace("Forested", "Evergreen"));
								}
								if (hexes[x][y].getType().contains("Forest")) {
									hexes[x][y].setType(hexes[x][y].getType()
											.replace("Forest", "Evergreen"));
								}
							}
						}

					} else {
						if (temperature <= 5) {
							hexes[x][y].setIcy(true);
							if (hexes[x][y].getType().contains("Forested")) {
								hexes[x][y].setType(hexes[x][y].getType()
										.replace("Forested", "Evergreen"));
							}
							if (hexes[x][y].getType().contains("Forest")) {
								hexes[x][y].setType(hexes[x][y].getType()
										.replace("Forest", "Evergreen"));
							}
						}

						if (temperature <= 7) {
							if (Math.random() < .75) {
								hexes[x][y].setIcy(true);
							}
							if (hexes[x][y].getType().contains("Forested")) {
								hexes[x][y].setType(hexes[x][y].getType()
										.replace("Forested", "Evergreen"));
							}
							if (hexes[x][y].getType().contains("Forest")) {
								hexes[x][y].setType(hexes[x][y].getType()
										.replace("Forest", "Evergreen"));
							}
						}
						if (temperature <= 9) {
							if (Math.random() < .35) {
								hexes[x][y].setIcy(true);
							}
							if (hexes[x][y].getType().contains("Forested")) {
								hexes[x][y].setType(hexes[x][y].getType()
										.replace("Forested", "Evergreen"));
							}
							if (hexes[x][y].getType().contains("Forest")) {
								hexes[x][y].setType(hexes[x][y].getType()
										.replace("Forest", "Evergreen"));
							}
						}

					}

				} else {

					if (temperature <= 7) {
						hexes[x][y].setIcy(true);
						if (hexes[x][y].getType().contains("Forested")) {
							hexes[x][y].setType(hexes[x][y].getType().replace(
									"Forested", "Evergreen"));
						}
						if (hexes[x][y].getType().contains("Forest")) {
							hexes[x][y].setType(hexes[x][y].getType().replace(
									"Forest", "Evergreen"));
						}
					}
					if (temperature <= 9) {
						if (Math.random() < .75) {
							hexes[x][y].setIcy(true);
						}
						if (hexes[x][y].getType().contains("Forested")) {
							hexes[x][y].setType(hexes[x][y].getType().replace(
									"Forested", "Evergreen"));
						}
						if (hexes[x][y].getType().contains("Forest")) {
							hexes[x][y].setType(hexes[x][y].getType().replace(
									"Forest", "Evergreen"));
						}
					}

				}
				// Distance from the grid's middle, 14.0 for 28 rows. Rows 14, then 13 and 15, then
				// 12 and 16, then 11 and 17 fall in the bands below 1, 2, 3 and 4. Each band
				// further out needs a higher temperature for the same jungle chance, and names
				// already turned Evergreen no longer contain Forest, so they stay.
				double distancefromequator = Math.abs(y - hexes[0].length / 2.0);
				if (distancefromequator < 1.0) {
					if (temperature >= 5) {
						if (hexes[x][y].getType().contains("Forested")) {
							hexes[x][y].setType(hexes[x][y].getType().replace(
									"Forested", "Jungle"));
						}
						if (hexes[x][y].getType().contains("Forest")) {
							hexes[x][y].setType(hexes[x][y].getType().replace(
									"Forest", "Jungle"));
						}
					} else if (temperature >= 3 && Math.random() < .65) {
						if (hexes[x][y].getType().contains("Forested")) {
							hexes[x][y].setType(hexes[x][y].getType().replace(
									"Forested", "Jungle"));
						}
						if (hexes[x][y].getType().contains("Forest")) {
							hexes[x][y].setType(hexes[x][y].getType().replace(
									"Forest", "Jungle"));
						}
					}
				} else if (distancefromequator < 2.0) {
					if (temperature >= 7) {
						if (hexes[x][y].getType().contains("Forested")) {
							hexes[x][y].setType(hexes[x][y].getType().replace(
									"Forested", "Jungle"));
						}
						if (hexes[x][y].getType().contains("Forest")) {
							hexes[x][y].setType(hexes[x][y].getType().replace(
									"Forest", "Jungle"));
						}
					} else if (temperature >= 5) {
						if (Math.random() < .75) {
							if (hexes[x][y].getType().contains("Forested")) {
								hexes[x][y].setType(hexes[x][y].getType()
										.replace("Forested", "Jungle"));
							}
							if (hexes[x][y].getType().contains("Forest")) {
								hexes[x][y].setType(hexes[x][y].getType()
										.replace("Forest", "Jungle"));
							}
						}
					} else if (temperature >= 3 && Math.random() < .35) {
						if (hexes[x][y].getType().contains("Forested")) {
							hexes[x][y].setType(hexes[x][y].getType().replace(
									"Forested", "Jungle"));
						}
						if (hexes[x][y].getType().contains("Forest")) {
							hexes[x][y].setType(hexes[x][y].getType().replace(
									"Forest", "Jungle"));
						}
					}
				} else if (distancefromequator < 3.0) {
					if (temperature >= 9) {
						if (hexes[x][y].getType().contains("Forested")) {
							hexes[x][y].setType(hexes[x][y].getType().replace(
									"Forested", "Jungle"));
						}
						if (hexes[x][y].getType().contains("Forest")) {
							hexes[x][y].setType(hexes[x][y].getType().replace(
									"Forest", "Jungle"));
						}
					} else if (temperature >= 7) {
						if (Math.random() < .75) {
							if (hexes[x][y].getType().contains("Forested")) {
								hexes[x][y].setType(hexes[x][y].getType()
										.replace("Forested", "Jungle"));
							}
							if (hexes[x][y].getType().contains("Forest")) {
								hexes[x][y].setType(hexes[x][y].getType()
										.replace("Forest", "Jungle"));
							}
						}
					} else if (temperature >= 5 && Math.random() < .35) {
						if (hexes[x][y].getType().contains("Forested")) {
							hexes[x][y].setType(hexes[x][y].getType().replace(
									"Forested", "Jungle"));
						}
						if (hexes[x][y].getType().contains("Forest")) {
							hexes[x][y].setType(hexes[x][y].getType().replace(
									"Forest", "Jungle"));
						}
					}
				} else if (distancefromequator < 4.0) {
					if (temperature >= 9) {
						if (Math.random() < .75) {
							if (hexes[x][y].getType().contains("Forested")) {
								hexes[x][y].setType(hexes[x][y].getType()
										.replace("Forested", "Jungle"));
							}
							if (hexes[x][y].getType().contains("Forest")) {
								hexes[x][y].setType(hexes[x][y].getType()
										.replace("Forest", "Jungle"));
							}
						}
					} else if (temperature >= 7 && Math.random() < .35) {
						if (hexes[x][y].getType().contains("Forested")) {
							hexes[x][y].setType(hexes[x][y].getType().replace(
									"Forested", "Jungle"));
						}
						if (hexes[x][y].getType().contains("Forest")) {
							hexes[x][y].setType(hexes[x][y].getType().replace(
									"Forest", "Jungle"));
						}
					}
				} else if (distancefromequator < 4.0 && temperature >= 9
						&& Math.random() < .35) {
					if (hexes[x][y].getType().contains("Forested")) {
						hexes[x][y].setType(hexes[x][y].getType().replace(
								"Forested", "Jungle"));
					}
					if (hexes[x][y].getType().contains("Forest")) {
						hexes[x][y].setType(hexes[x][y].getType().replace(
								"Forest", "Jungle"));
					}
				}

			}
		}

	}

	/**
	 * Picks one capital per NATION_COLORS entry by drawing random cells until one is neither Empty
	 * nor Ocean, so the grid needs at least one land cell for this to return; capitals may repeat.
	 * Each land Hex whose background is still Color.GRAY then takes the colour of its nearest
	 * capital, by squared distance in array indices.
	 */
	public void assignNations() {
		Color[] colors = NATION_COLORS;
		capitals = new Point[colors.length];
		for (int i = 0; i < capitals.length; i++) {
			capitals[i] = null;
			while (capitals[i] == null) {
				int x = (int) (Math.random() * hexes.length);
				int y = (int) (Math.random() * hexes[0].length);
				if (!"Empty".equals(hexes[x][y].getType())
						&& !"Ocean".equals(hexes[x][y].getType())) {
					capitals[i] = new Point(x, y);
				}
			}

		}

		for (int x = 0; x < hexes.length; x++) {
			for (int y = 0; y < hexes[x].length; y++) {
				Hex h = hexes[x][y];

				// Only GRAY hexes are coloured, so a shared Hex is coloured at its first slot and
				// skipped at the others, and a colour set some other way is kept.
				if (Color.GRAY.equals(h.getBackgroundColor())
						&& !"Empty".equals(h.getType())
						&& !"Ocean".equals(h.getType())) {

					int mindistance = Integer.MAX_VALUE;
					int mindistanceindex = 0;
					for (int i = 0; i < capitals.length; i++) {
						// The second term measures across the grid's right edge: a hex at x 48 and
						// a capital at x 2 on the 51-column grid give |48 - 51 - 2| = 5 instead of
						// 46. Rows are not wrapped.
						int distancex = Math.min(
								Math.abs(x - capitals[i].x),
								Math.abs((x - hexes.length) - capitals[i].x));
						int distancey = y - capitals[i].y;
						int distance = distancex * distancex + distancey
								* distancey;
						// Strict comparison keeps the lowest capital index on ties.
						if (distance < mindistance) {
							mindistance = distance;
							mindistanceindex = i;
						}
					}

					h.setBackgroundColor(colors[mindistanceindex]);

				}
			}
		}
	}

	public int getHexWidth() {
		return hexWidth;
	}

	/**
	 * Accepts only the listed widths, each paired with a fixed height (40 with 44, for example).
	 * Any other value leaves both unchanged but still repaints, and paint resizes the panel to the
	 * new size.
	 */
	public void setHexWidth(int hexWidth) {
		if (hexWidth == 18) {
			this.hexWidth = hexWidth;
			this.hexHeight = 20;
		} else if (hexWidth == 22) {
			this.hexWidth = hexWidth;
			this.hexHeight = 24;
		} else if (hexWidth == 26) {
			this.hexWidth = hexWidth;
			this.hexHeight = 28;
		} else if (hexWidth == 30) {
			this.hexWidth = hexWidth;
			this.hexHeight = 32;
		} else if (hexWidth == 34) {
			this.hexWidth = hexWidth;
			this.hexHeight = 36;
		} else if (hexWidth == 38) {
			this.hexWidth = hexWidth;
			this.hexHeight = 40;
		} else if (hexWidth == 40) {
			this.hexWidth = hexWidth;
			this.hexHeight = 44;
		} else if (hexWidth == 44) {
			this.hexWidth = hexWidth;
			this.hexHeight = 48;
		} else if (hexWidth == 48) {
			this.hexWidth = hexWidth;
			this.hexHeight = 52;
		}
		repaint();
	}

	public int getHexHeight() {
		return hexHeight;
	}

	/**
	 * Resizes the panel from the current hex size on every paint, so a size change through
	 * setHexWidth needs no regeneration. hexes and capitals must already be set.
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		Dimension d = new Dimension(hexes.length * hexWidth + hexWidth / 2,
				hexes[0].length * hexHeight * 3 / 4 + hexHeight / 4);

		setSize(d);
		setPreferredSize(d);

		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		for (int x = 0; x < hexes.length; x++) {
			for (int y = 0; y < hexes[x].length; y++) {
				// The first position is the VERTICAL one, with odd columns half a hex lower. For
				// HORIZONTAL it is replaced by rows three quarters of a hex apart, with odd rows
				// half a hex right: cell (3, 1) at 26 x 28 starts at (91, 21).
				int basex = x * hexWidth;
				int basey = y * hexHeight;
				if (x % 2 == 1) {
					basey += hexHeight / 2;
				}
				if (mode != MODE.VERTICAL) {
					basey = y * hexHeight * 3 / 4;
					basex = x * hexWidth;
					if (y % 2 == 1) {
						basex += hexWidth / 2;
					}
				}
				hexes[x][y].paint(g, basex, basey, hexWidth, hexHeight, mode);

				for (Point capital : capitals) {
					if (capital.x == x && capital.y == y) {
						g.setColor(Color.RED);
					}
				}
			}
		}

		// Vertical mode only outlines the two polygons. Horizontal mode fills them in whatever
		// colour the Graphics holds at this point.
		if (mode == MODE.VERTICAL) {
			int[] northXs = getNorthXs();
			int[] northYs = getNorthYs();

			g.drawPolygon(new Polygon(northXs, northYs, northXs.length));

			int[] southXs = getSouthXs();
			int[] southYs = getSouthYs();

			g.drawPolygon(new Polygon(southXs, southYs, southXs.length));
		} else {
			int[] northXs = getNorthXs();
			int[] northYs = getNorthYs();

			g.fillPolygon(new Polygon(northXs, northYs, northXs.length));

			int[] southXs = getSouthXs();
			int[] southYs = getSouthYs();

			g.fillPolygon(new Polygon(southXs, southYs, southXs.length));
		}

	}

	/**
	 * Fifteen points, matched index by index with getNorthYs. The path starts at the left edge on
	 * the base row, then alternates every half triangle between tip and base for the five northern
	 * triangles. It drops to the middle band's lower row, runs three hexes past the grid, and
	 * returns along the top to the origin.
	 */
	public int[] getNorthXs() {
		// Odd triangleSize starts the zigzag one full hex in, even sizes half a hex; the default
		// gives 26.
		int offset = (triangleSize % 2 == 0) ? hexWidth / 2 : hexWidth;
		int[] xs = { 0, offset, (int) (triangleSize * 0.5 * hexWidth) + offset,
				(triangleSize * 1 * hexWidth) + offset,
				(int) (triangleSize * 1.5 * hexWidth) + offset,
				(triangleSize * 2 * hexWidth) + offset,
				(int) (triangleSize * 2.5 * hexWidth) + offset,
				(triangleSize * 3 * hexWidth) + offset,
				(int) (triangleSize * 3.5 * hexWidth) + offset,
				(triangleSize * 4 * hexWidth) + offset,
				(int) (triangleSize * 4.5 * hexWidth) + offset,
				(int) (triangleSize * 5.5 * hexWidth) + offset,
				(int) (triangleSize * 5.5 * hexWidth) + hexWidth * 3 + offset,
				(int) (triangleSize * 5.5 * hexWidth) + hexWidth * 3 + offset,
				0 };
		return xs;
	}

	public int[] getNorthYs() {
		// hexHeight * 3 / 4 is integer division, so this is 21 for height 28. For triangleSize 9
		// the base row then sits at (int)(9.5 * 21 + 3) = 202 and the tips at 13.
		int ht3quarter = (int) (hexHeight * 3 / 4 + 0.5);
		int[] ys = { (int) ((triangleSize + 0.5) * ht3quarter + 3.0),
				(int) ((triangleSize + 0.5) * ht3quarter + 3.0),
				(int) (0.5 * ht3quarter + 3.0),
				(int) ((triangleSize + 0.5) * ht3quarter + 3.0),
				(int) (0.5 * ht3quarter + 3.0),
				(int) ((triangleSize + 0.5) * ht3quarter + 3.0),
				(int) (0.5 * ht3quarter + 3.0),
				(int) ((triangleSize + 0.5) * ht3quarter + 3.0),
				(int) (0.5 * ht3quarter + 3.0),
				(int) ((triangleSize + 0.5) * ht3quarter + 3.0),
				(int) (0.5 * ht3quarter + 3.0),
				(int) ((2 * triangleSize + 0.5) * ht3quarter + 3.0),
				(int) ((2 * triangleSize + 0.5) * ht3quarter + 3.0), 0, 0 };
		return ys;
	}

	/**
	 * Traces the lower edge. After the two left points, the southern tips at whole triangle steps
	 * alternate with the middle band's lower row at half steps. The path then runs three hexes
	 * past the grid and closes along the bottom edge.
	 */
	public int[] getSouthXs() {
		int offset = (triangleSize % 2 == 0) ? hexWidth / 2 : hexWidth;
		int[] xs = {
				0,
				offset,
				(triangleSize * 1 * hexWidth) + offset,
				(int) (triangleSize * 1.5 * hexWidth) + offset,
				(triangleSize * 2 * hexWidth) + offset,
				(int) (triangleSize * 2.5 * hexWidth) + offset,
				(triangleSize * 3 * hexWidth) + offset,
				(int) (triangleSize * 3.5 * hexWidth) + offset,
				(triangleSize * 4 * hexWidth) + offset,
				(int) (triangleSize * 4.5 * hexWidth) + offset,
				(triangleSize * 5 * hexWidth) + offset,
				(int) (triangleSize * 5.5 * hexWidth) + offset,
				(int) (triangleSize * 5.5 * hexWidth) + hexWidth * 3 + offset,
				(int) (triangleSize * 5.5 * hexWidth) + hexWidth * 3 + offset,
				0 };
		return xs;
	}

	public int[] getSouthYs() {
		// For triangleSize 9 and height 28, the middle band's lower row is at 391, the southern
		// tips at 580, and the closing bottom edge at 601, just below the 595-pixel panel.
		int ht3quarter = (int) (hexHeight * 3 / 4 + 0.5);
		int[] ys = { (int) ((triangleSize + 0.5) * ht3quarter + 3.0),
				(int) ((triangleSize + 0.5) * ht3quarter + 3.0),
				(int) ((triangleSize * 3 + 0.5) * ht3quarter + 3.0),
				(int) ((triangleSize * 2 + 0.5) * ht3quarter + 3.0),
				(int) ((triangleSize * 3 + 0.5) * ht3quarter + 3.0),
				(int) ((triangleSize * 2 + 0.5) * ht3quarter + 3.0),
				(int) ((triangleSize * 3 + 0.5) * ht3quarter + 3.0),
				(int) ((triangleSize * 2 + 0.5) * ht3quarter + 3.0),
				(int) ((triangleSize * 3 + 0.5) * ht3quarter + 3.0),
				(int) ((triangleSize * 2 + 0.5) * ht3quarter + 3.0),
				(int) ((triangleSize * 3 + 0.5) * ht3quarter + 3.0),
				(int) ((triangleSize * 2 + 0.5) * ht3quarter + 3.0),
				(int) ((triangleSize * 2 + 0.5) * ht3quarter + 3.0),
				(int) ((triangleSize * 3 + 1.5) * ht3quarter + 3.0),
				(int) ((triangleSize * 3 + 1.5) * ht3quarter + 3.0),
				(int) ((triangleSize * 3 + 1.5) * ht3quarter + 3.0) };
		return ys;
	}

	/**
	 * Standalone viewer: generates one map with default settings and shows it in an 850 by 500
	 * frame that exits the program when closed.
	 */
	public static void main(String[] args) {
		Map map = new Map();
		map.generateMap();

		JFrame jf = new JFrame("Test Map");
		jf.add(map);

		jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		jf.setSize(8 * 100 + 50, 500);
		jf.setVisible(true);
	}

	/**
	 * Choosing a terrain brush drops any nation brush. The mouse handlers treat "Icy" as a toggle
	 * rather than a type.
	 */
	public void setSelectedHex(String selectedHex) {
		this.selectedHex = selectedHex;
		selectedColor = null;
	}

	public String getSelectedHex() {
		return this.selectedHex;
	}

	/**
	 * Choosing a nation brush drops the terrain brush, so clicks recolour backgrounds and drags do
	 * nothing.
	 */
	public void setSelectedHexNation(Color c) {
		selectedColor = c;
		selectedHex = null;
	}

	public Color getSelectedHexNation() {
		return this.selectedColor;
	}

	/**
	 * generateMap takes landFrequency / 10 of totalland as its quota, and values above 6 enlarge
	 * the blobs (7 gives radius 6).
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

	/**
	 * Vegetation also sets the desert amounts, through 10 minus this value, and values below 5 let
	 * deserts spread anywhere.
	 */
	public void setVegetationFrequency(int vegetationfrequency) {
		this.vegetationFrequency = vegetationfrequency;
	}

	public int getVegetationFrequency() {
		return vegetationFrequency;
	}

	/**
	 * Returns the live array, so edits through it show on the next repaint, and shared slots share
	 * their Hex here too.
	 */
	public Hex[][] getHexes() {
		return hexes;
	}

	/**
	 * applyClimate compares this against fixed thresholds: lower values ice more rows, and higher
	 * values make jungle more likely within four rows of the middle.
	 */
	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getTemperature() {
		return temperature;
	}

	/**
	 * generateMap sizes the grid from this on its next call, and buildFromXML overwrites it from
	 * the loaded height.
	 */
	public void setTriangleSize(int size) {
		triangleSize = size;
	}

	/**
	 * generateMap reads the mode for layout; paint and the mouse handlers use it at once.
	 */
	public void setMode(MODE m) {
		mode = m;
	}

	public int getTriangleSize() {
		return triangleSize;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Horizontal pixel-to-cell: rows are three quarters of a hex apart and odd rows start half
		// a hex right. With 26 x 28 hexes, a click at (100, 30) gives row 1 and column (100 - 13)
		// / 26 = 3. Integer division truncates toward zero, so (5 - 13) / 26 still gives column 0.
		int y = e.getY() / (hexHeight * 3 / 4);
		int x = (y % 2 == 0) ? e.getX() / hexWidth
				: (e.getX() - hexWidth / 2) / hexWidth;

		// Vertical mode recomputes both: columns are a hex wide and odd columns start half a hex
		// lower.
		if (mode == MODE.VERTICAL) {
			x = e.getX() / hexWidth;
			y = (x % 2 == 0) ? e.getY() / hexHeight
					: (e.getY() - hexHeight / 2) / hexHeight;
		}
		// Edits go through the slot's Hex, so a cell on a shared edge changes in both triangles at
		// once.
		if (selectedHex != null) {
			if ("Icy".equals(selectedHex)) {
				hexes[x][y].setIcy(!hexes[x][y].isIcy());
			} else {
				hexes[x][y].setType(selectedHex);
			}

		} else if (selectedColor != null) {
			hexes[x][y].setBackgroundColor(selectedColor);
		}

		repaint();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Drag state for the Icy brush: the time and cell of the last toggle.
	 */
	long lastchange = 0;
	int lastchangex = 0;
	int lastchangey = 0;

	/**
	 * Drags paint only with a terrain brush; with a nation brush or no brush the handler returns
	 * at once.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		if (selectedHex == null) {
			return;
		}
		int y = e.getY() / (hexHeight * 3 / 4);
		int x = (y % 2 == 0) ? e.getX() / hexWidth
				: (e.getX() - hexWidth / 2) / hexWidth;

		if (mode == MODE.VERTICAL) {
			x = e.getX() / hexWidth;
			y = (x % 2 == 0) ? e.getY() / hexHeight
					: (e.getY() - hexHeight / 2) / hexHeight;
		}
		boolean changed = false;
		if ("Icy".equals(selectedHex)) {
			// A drag sends many events over the same cell, so Icy toggles only on entering a new
			// cell or after 500 ms on the same one; without this the flag would flip on every
			// event.
			if (lastchange < System.currentTimeMillis() - 500
					|| lastchangex != x || lastchangey != y) {
				lastchange = System.currentTimeMillis();
				lastchangex = x;
				lastchangey = y;
				changed = true;
				hexes[x][y].setIcy(!hexes[x][y].isIcy());
			}
		} else {
			String type = hexes[x][y].getType();

			// Repaints only when the type actually changes.
			if (!selectedHex.equals(type)) {
				changed = true;
				hexes[x][y].setType(selectedHex);
			}
		}
		if (changed) {
			repaint();
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * Writes a hexdata element with the grid size and one child per slot, in column-major order. A
	 * slot whose Hex object (compared with ==) already sits in an earlier column, or earlier in
	 * the same column, is written as a hex-ref whose equals attribute names that earlier slot.
	 * When several match, the last one scanned wins, and since each slot scans all earlier slots,
	 * the cost grows with the square of the grid size.
	 */
	public Element getHexesXMLNode(Document doc) {
		Element hexesnode = doc.createElement("hexdata");
		hexesnode.setAttribute("width", String.valueOf(hexes.length));
		hexesnode.setAttribute("height", String.valueOf(hexes[0].length));

		for (int i = 0; i < hexes.length; i++) {
			for (int j = 0; j < hexes[i].length; j++) {
				Element e = hexes[i][j].getXML(doc);
				e.setAttribute("x", String.valueOf(i));
				e.setAttribute("y", String.valueOf(j));
				for (int m = 0; m < i; m++) {
					for (int n = 0; n < hexes[m].length; n++) {
						if (hexes[m][n] == hexes[i][j]) {
							e = doc.createElement("hex-ref");
							e.setAttribute("x", String.valueOf(i));
							e.setAttribute("y", String.valueOf(j));
							e.setAttribute("equals", m + "," + n);
						}
					}
				}
				for (int n = 0; n < j; n++) {
					if (hexes[i][n] == hexes[i][j]) {
						e = doc.createElement("hex-ref");
						e.setAttribute("x", String.valueOf(i));
						e.setAttribute("y", String.valueOf(j));
						e.setAttribute("equals", i + "," + n);
					}
				}
				hexesnode.appendChild(e);
			}
		}

		return hexesnode;
	}

	/**
	 * Rebuilds the grid from the last hexdata child of worldmap, reading only the type and the
	 * optional icy attribute. Children are read in order, so a hex-ref resolves because the slot
	 * it names comes earlier in the column-major order that getHexesXMLNode writes. capitals is
	 * set empty, so paint marks nothing and no nations are assigned.
	 */
	public void buildFromXML(Node worldmap) {
		NodeList childNodes = worldmap.getChildNodes();
		Node hexdata = null;
		for (int i = 0; i < childNodes.getLength(); i++) {
			if (childNodes.item(i).getNodeName().equals("hexdata")) {
				hexdata = childNodes.item(i);
			}
		}

		NamedNodeMap dataAttrs = hexdata.getAttributes();

		Integer width = Integer.valueOf(dataAttrs.getNamedItem("width")
				.getNodeValue());

		Integer height = Integer.valueOf(dataAttrs.getNamedItem("height")
				.getNodeValue());

		hexes = new Hex[width][height];
		capitals = new Point[0];
		// The net's outline is drawn from triangleSize, which the grid height gives back.
		triangleSize = (height - 1) / 3;

		NodeList dataChildNodes = hexdata.getChildNodes();
		for (int i = 0; i < dataChildNodes.getLength(); i++) {
			Node n = dataChildNodes.item(i);
			String name = n.getNodeName();
			NamedNodeMap nodeAttrs = n.getAttributes();
			// Text and other nodes have names other than hex and hex-ref, so they pass through
			// both branches untouched.
			if ("hex".equals(name)) {
				Integer x = Integer.valueOf(nodeAttrs.getNamedItem("x")
						.getNodeValue());
				Integer y = Integer.valueOf(nodeAttrs.getNamedItem("y")
						.getNodeValue());
				String type = nodeAttrs.getNamedItem("type").getNodeValue();
				hexes[x][y] = new Hex(type);
				Node icy = nodeAttrs.getNamedItem("icy");
				if (icy != null) {
					hexes[x][y].setIcy(Boolean.parseBoolean(icy.getNodeValue()));
				}
			} else if ("hex-ref".equals(name)) {
				Integer x = Integer.valueOf(nodeAttrs.getNamedItem("x")
						.getNodeValue());
				Integer y = Integer.valueOf(nodeAttrs.getNamedItem("y")
						.getNodeValue());
				// equals holds the "column,row" of the slot whose Hex this one shares.
				String[] eq = nodeAttrs.getNamedItem("equals").getNodeValue()
						.split(",");
				hexes[x][y] = hexes[Integer.parseInt(eq[0])][Integer
						.parseInt(eq[1])];
			}
		}
	}
}
