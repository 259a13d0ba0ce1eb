/*
 * Models one map cell's terrain type and the features placed on it, and draws both with AWT and
 * Java2D calls. A static registry, TERRAIN_INFOS, maps each terrain or feature name to a
 * TerrainInfo holding its colour, category, icons and generator weights. Every instance lookup
 * goes through that map, by typeKey or by a feature name. Drawing runs in stages: draw records the
 * cell's position and fills its hex or square outline, then drawIcon and drawFeature paint on top,
 * and parts of them use the recorded position. Cell size, border colour, border z-setting and icon
 * images are static, so they are shared by all instances, and the scaled icons must be refitted
 * when the cell size changes.
 */
package com.obvibex.mapgen.terrain;

import com.obvibex.mapgen.HexMapPanel;
import com.obvibex.mapgen.Util;
import com.obvibex.util.Settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.awt.image.FilteredImageSource;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JPanel;

/**
 * A terrain type applied to a hex on the map, along with the features placed on it
 * and the state needed to draw it. A default size is assigned to display a hex,
 * but that can be scaled.
 */
public class Terrain {

	public static final String MODE_WILDERNESS = "Wilderness";
	public static final String MODE_DUNGEON = "Dungeon";
	/**
	 * MODE is a compile-time constant bound to the wilderness value, so it cannot change at run
	 * time, and classes that read it get the string inlined when they are compiled.
	 */
	public static final String MODE = MODE_WILDERNESS;
	
	/**
	 * Category names are display strings compared by value; each TerrainInfo registered below
	 * carries one of them, and getCategory hands it back for a terrain.
	 */
	public static final String CATEGORY_FORESTS = "Forests";
	public static final String CATEGORY_ROUGH = "Rough Land";
	public static final String CATEGORY_OTHER_LAND = "Other Land";
	public static final String CATEGORY_OTHER = "Other";
	public static final String CATEGORY_WATER = "Water";
	public static final String CATEGORY_COSMIC = "Cosmic";
	public static final String CATEGORY_SETTLEMENT = "Settlement";
	public static final String CATEGORY_SYMBOL = "Symbol";
	public static final String CATEGORY_RAILROAD = "Railroad";
	public static final String CATEGORY_HEXFILL = "Hex Fill";
	public static final String CATEGORY_DUNGEON_FILLS = "Dungeon Fill";
	public static final String CATEGORY_DUNGEON_FEATURES = "Dungeon Feature";
	public static final String CATEGORY_DUNGEON_DOOR = "Dungeon Door";
	
	/**
	 * Public mutable lists filled by the static block below: the wilderness list holds seven
	 * categories in insertion order and the dungeon list three, and neither includes Settlement,
	 * Symbol, Railroad or Dungeon Terrain.
	 */
	public static List<String> CATEGORY_WILDERNESS_LIST = new ArrayList<String>();
	public static List<String> CATEGORY_DUNGEON_LIST = new ArrayList<String>();
	
	static {
		// Runs at class initialisation, before any Terrain exists; it touches only the two lists,
		// which matters because TERRAIN_INFOS is declared later in the class and is not yet
		// assigned when this block runs.
		CATEGORY_WILDERNESS_LIST.add(CATEGORY_FORESTS);
		CATEGORY_WILDERNESS_LIST.add(CATEGORY_ROUGH);
		CATEGORY_WILDERNESS_LIST.add(CATEGORY_OTHER_LAND);
		CATEGORY_WILDERNESS_LIST.add(CATEGORY_OTHER);
		CATEGORY_WILDERNESS_LIST.add(CATEGORY_COSMIC);
		CATEGORY_WILDERNESS_LIST.add(CATEGORY_HEXFILL);
		CATEGORY_WILDERNESS_LIST.add(CATEGORY_WATER);
		
		CATEGORY_DUNGEON_LIST.add(CATEGORY_DUNGEON_FILLS);
		CATEGORY_DUNGEON_LIST.add(CATEGORY_DUNGEON_FEATURES);
		CATEGORY_DUNGEON_LIST.add(CATEGORY_DUNGEON_DOOR);
	}
	
	/**
	 * When set, draw fills with white unless an explicit colour or specialBGColor takes
	 * precedence, and getPrettyName puts "Icy" in front of the label.
	 */
	private boolean icy = false;
	/**
	 * Highlighting forces a blue border in draw even when the info's border flag or the z-order
	 * setting would leave the border out.
	 */
	private boolean highlighted = false;
	/**
	 * draw returns at once when this is set, so xLoc and yLoc keep their earlier values; drawIcon
	 * then draws the icon regardless of the global icon setting and the info's own icon flag.
	 */
	private boolean iconOnly = false; //only the icon is drawn, not the hex fill
	private boolean gmOnly = false;
	private boolean cropTerrain = false; //Draw the terrain texture clipped to the hex shape rather than rectangular
	/**
	 * The feature maps are parallel and keyed by the same Point, so the feature named at a point
	 * has its colour, ring colour, GM flag, scale and rotation stored under that point in the
	 * other maps. Point compares by x and y, so a fresh new Point(x, y) finds an existing entry.
	 */
	private Map<Point, String> features = new HashMap<Point, String>();
	private Map<Point, Color> featureColors = new HashMap<Point, Color>();
	private Map<Point, Color> featureRingColors = new HashMap<Point, Color>();
	private Map<Point, Boolean> featureGMOnlys = new HashMap<Point, Boolean>();
	private Map<Point, Float> featureScales = new HashMap<Point, Float>();
	private Map<Point, Float> featureRotations = new HashMap<Point, Float>();
	/**
	 * Decorations are not tied to any point; drawFeature draws all of them, and only on a pass
	 * where at least one feature is drawn.
	 */
	private List<FeatureDecoration> featureDecorations = new ArrayList<FeatureDecoration>();
	
	/**
	 * Written by draw and read by the no-coordinate getPolygon, getBottomThirdPolygon, the cropped
	 * icon path and point-placed features, so draw must run for a position before those are used
	 * there.
	 */
	private int xLoc, yLoc; //upper left coordinates where drawn
	private long lastChanged = 0L;
	private int elevation = 0; //Cached value from the terrain info object, in case it is changed dynamically
	/**
	 * Fill colour that overrides icy white and the info background but yields to a colour passed
	 * directly to draw; getCopy carries it over.
	 */
	private Color specialBGColor = null;
	
	/**
	 * One flag for the whole terrain, not per feature: each addFeature call overwrites it with its
	 * own argument, so the last feature added decides.
	 */
	private boolean showTerrainIcon = true;
	/**
	 * When true, drawFeature paints the lower band from getBottomThirdPolygon beneath centred,
	 * unrotated features.
	 */
	private boolean fillHexBottom = false;
	
	/**
	 * A single filter shared by every Terrain; drawFeature sets its replacement colour immediately
	 * before each use, so one feature's colour is never applied to another.
	 */
	private static SwapColorFilter swapColorFilter = new SwapColorFilter(Color.WHITE.getRGB()); //start with a generic default;
	/**
	 * Used only as an image factory: drawFeature calls its createImage to turn a filtered image
	 * source back into an Image. It is never added to a visible container in this class.
	 */
	private static JPanel panel = new JPanel();
	/**
	 * Colour for normal borders; highlighted terrain is outlined in blue instead.
	 */
	private static Color borderColor = Color.DARK_GRAY;
	
	/**
	 * draw paints an unhighlighted border itself only when this equals
	 * HEX_BORDERS_ABOVE_TERRAIN_ONLY; with other values the border appears only if drawBorder is
	 * called separately.
	 */
	public static Settings zSetting = Settings.HEX_BORDERS_ABOVE_TERRAIN_ONLY;
	
	/**
	 * Key into TERRAIN_INFOS for this terrain's own type; the constructor and both draw overloads
	 * without an issquare argument dereference the looked-up info without a check, so the key must
	 * be registered.
	 */
	private String typeKey;
	
	/**
	 * Fixed cell sizes for basic drawing, basic icon fitting and the basic polygon; they stay the
	 * same when setHexWidth or setHexHeight changes the current size.
	 */
	public static final int BASIC_HEX_HEIGHT = 28;
	public static final int BASIC_HEX_WIDTH = 32;
	public static final int BASIC_SQUARE_DIM = 60;
	/**
	 * Current cell size, static and therefore shared by every Terrain; changing it through the
	 * setters moves all later polygons and placements, while prescaled icons keep their old size
	 * until rescaleTerrainIcons is called with the new values.
	 */
	static int hexWidth = 36;
	static int hexHeight = 36;
	
	/**
	 * The key must already be in TERRAIN_INFOS, or ti is null and reading its elevation throws.
	 * The elevation is copied straight from the info, without the clamp to plus or minus 5 that
	 * setElevation applies.
	 */
	public Terrain (String key) {
		typeKey = key;
		TerrainInfo ti = TERRAIN_INFOS.get(typeKey);
		elevation = ti.elevation;
	}

	/**
	 * Convenience form: the image goes into the normal icon slot and the basic icon is fitted with
	 * a factor of 0.82.
	 */
	public static void setTerrainIcon(String s,Image icon){
		setTerrainIcon(s, icon, 0.82, false);
	}

	/**
	 * Unknown keys are ignored. isSimple selects which of the info's two icon slots receives the
	 * image; either way the basic icon is rebuilt. Both ratios use BASIC_HEX_WIDTH, so the fit box
	 * is square: with factor 0.82 it is 26.24 pixels, and a 64x32 image gives w 0.41 and h 0.82,
	 * keeps 0.41, and becomes 26x13.
	 */
	public static void setTerrainIcon(String s, Image icon, double scalefactor, boolean isSimple){
		TerrainInfo ti = TERRAIN_INFOS.get(s);
		
		if (ti == null){
			return;
		}
		
		if (ti != null){
			if (isSimple){
				ti.setSimpleIcon(icon);
			}else{
				ti.setNormalIcon(icon);
			}
		}	
		
		//Since the icons have been modified, update the icon the appropriate size
		double w = ((double)BASIC_HEX_WIDTH*scalefactor) / (double)icon.getWidth(null);
		double h = ((double)BASIC_HEX_WIDTH*scalefactor) / (double)icon.getHeight(null);
		// Taking the smaller ratio keeps the aspect ratio and lets the longer side fill the box.
		double scale = w < h ? w : h;
		// The int casts truncate, so a side can come out one pixel under the box, as 26.24 becomes
		// 26 in the example above.
		Image scaledIcon = icon.getScaledInstance((int)(icon.getWidth(null)*scale), (int)(icon.getHeight(null)*scale), Image.SCALE_SMOOTH);
		
		ti.setBasicIcon(scaledIcon);
	}
	
	//Stores the original icon so it can be reset later
	public static Map<String,Image> originalIcons = new HashMap<String,Image>();
	/**
	 * Stores the image under the terrain name in originalIcons; resetIcon reapplies it later, and
	 * clears the icons of any name that has no entry here.
	 */
	public static void setOriginalIcon(String s,Image icon){
		originalIcons.put(s, icon);
	}
	
	/**
	 * Walks every registered key in the TreeMap's sorted order and resets each one.
	 */
	public static void resetAllIcons(){
		for (String s : TERRAIN_INFOS.keySet()){
			resetIcon(s);
		}
	}
	
	/**
	 * A stored original is reapplied through the two-argument setTerrainIcon, so it lands in the
	 * normal slot with the 0.82 factor, whatever slot and factor were used before. Without an
	 * original, the icon, basic and scaled images are all cleared; that branch needs s to be
	 * registered, since ti is dereferenced without a check.
	 */
	public static void resetIcon(String s){
		Image icon = originalIcons.get(s);
		if (icon != null){
			setTerrainIcon(s, icon);
		}else{
			TerrainInfo ti = TERRAIN_INFOS.get(s);
			ti.setIcon(null);
			ti.setBasicIcon(null);
			ti.setScaledIcon(null);
		}
	}
	
	/**
	 * Returns the live map held by this terrain, so entries put or removed through it do not touch
	 * the parallel colour, flag, scale and rotation maps.
	 */
	public Map<Point, String> getFeatures() {
		return features;
	}

	public boolean isCropTerrain() {
		return cropTerrain;
	}

	/**
	 * Read by drawScaledIcon: true tiles the icon across the hex outline instead of drawing it
	 * once, centred.
	 */
	public void setCropTerrain(boolean cropterrain) {
		this.cropTerrain = cropterrain;
	}
	
	public boolean isGMOnly() {
		return gmOnly;
	}

	public void setGMOnly(boolean gmonly) {
		this.gmOnly = gmonly;
	}
	
	public boolean isFillHexBottom() {
		return fillHexBottom;
	}

	public void setFillHexBottom(boolean fillHexBottom) {
		this.fillHexBottom = fillHexBottom;
	}

	//Go through all Terrain types and remove the custom Terrain Info objects
	public static void removeCustomIcons() {
		// Removing through the iterator is what lets entries be dropped while the key set is being
		// walked; calling TERRAIN_INFOS.remove inside this loop would make the next iterator step
		// throw ConcurrentModificationException. Terrains whose key is removed then get empty
		// names and categories, and draw prints an error instead of filling.
		Iterator<String> tiiter = TERRAIN_INFOS.keySet().iterator();
		while (tiiter.hasNext()){
			TerrainInfo ti = TERRAIN_INFOS.get(tiiter.next());
			
			if (ti.isCustom()) {
				tiiter.remove();	
			}
		}
	}

	public int getElevation() {
		return elevation;
	}

	/**
	 * Clamps to the range -5 to 5 inclusive: 7 is stored as 5, -9 as -5, and values in range pass
	 * unchanged.
	 */
	public void setElevation(int elevation) {
		if (elevation > 5){
			elevation = 5;
		}
		if (elevation < -5){
			elevation = -5;
		}
		
		this.elevation = elevation;
	}
	
	/**
	 * Refits every registered info's scaled and basic icons; run it after changing the cell size
	 * so drawScaledIcon and drawFeature get images that match the new cell.
	 */
	public static void rescaleTerrainIcons(int hexw, int hexh){
		Collection<TerrainInfo> values = TERRAIN_INFOS.values();
		rescaleTerrainIconsHelper(values, hexw, hexh);
	}
	
	/**
	 * Fits each info's source image twice, keeping its aspect ratio: once into hexw by hexh times
	 * the info's scale factor for the scaled icon, and once into 32 by 28 times the same factor
	 * for the basic icon. Example: with hexw and hexh 36 and factor 0.82, a 64x48 image gives
	 * ratios 0.461 and 0.615, keeps 0.461, and becomes 29x22. A null source clears both derived
	 * images.
	 */
	public static void rescaleTerrainIconsHelper(Collection<TerrainInfo> values, int hexw, int hexh){
		// Prints to standard output on every rescale.
		System.out.println("rescaling... simple:"+TerrainInfo.isSimple);
		
		for  (TerrainInfo ti : values){
			Image icon = ti.getIcon();
			
			//Since the icons have been modified, update the icon the appropriate size
			if (icon != null){
				double w = ((double)hexw * ti.getScaleFactor()) / (double)icon.getWidth(null);
				double h = ((double)hexh * ti.getScaleFactor()) / (double)icon.getHeight(null);
				
				double scale = w < h ? w : h;
				Image scaledIcon = icon.getScaledInstance((int)(icon.getWidth(null)*scale), (int)(icon.getHeight(null)*scale), Image.SCALE_SMOOTH);
				ti.setScaledIcon(scaledIcon);
			}else{
				ti.setScaledIcon(null);
			}
			
			// The basic icon is derived again from the same source image, not from the previous
			// basic icon, so repeated rescaling does not compound rounding losses.
			Image basicIcon = ti.getIcon();
			if (basicIcon != null){
				double bw = ((double)BASIC_HEX_WIDTH*ti.getScaleFactor()) / (double)basicIcon.getWidth(null);
				double bh = ((double)BASIC_HEX_HEIGHT*ti.getScaleFactor()) / (double)basicIcon.getHeight(null);
				double bscale = bw < bh ? bw : bh;
				Image scaledBasicIcon = basicIcon.getScaledInstance((int)(basicIcon.getWidth(null)*bscale), (int)(basicIcon.getHeight(null)*bscale), Image.SCALE_SMOOTH);
				ti.setBasicIcon(scaledBasicIcon);
			}else{
				ti.setBasicIcon(null);
			}
		}
	}
	
	/**
	 * Centres the prescaled icon in a cell of the current size: a 30x24 icon in a 36x36 cell is
	 * drawn 3 pixels right of and 6 below x,y. A missing icon draws nothing. The lookup
	 * dereferences the info, so s must be registered.
	 */
	public void drawScaledIcon(String s, Graphics g, int x, int y, boolean verticalStack, boolean issquare, boolean basic) {
		Image icon = getScaledTerrainIcon(s);
		if (icon == null){
			return;
		}
		int w = icon.getWidth(null);
		int h = icon.getHeight(null);
		
		int ix = (hexWidth - w)/2;
		int iy = (hexHeight - h)/2;
		
		// The texture tile is w by h and anchored at the graphics origin, and the polygon is built
		// from the xLoc and yLoc that draw recorded rather than from x and y. The image therefore
		// repeats across the hex shape instead of sitting centred in it, and ix and iy play no
		// part.
		if (cropTerrain){
			Polygon polygon = getPolygon(verticalStack, issquare, basic);
			Graphics2D g2 = (Graphics2D) g;
			Rectangle2D tr = new Rectangle2D.Double(0, 0, w, h);	//Texture rectangle
			// TexturePaint accepts only a BufferedImage, so the scaled icon is converted first.
			TexturePaint tp = new TexturePaint(Util.toBufferedImage(icon), tr) ; 
			g2.setPaint(tp);
			g2.fill(polygon);
		}else{
			g.drawImage(icon, x+ix, y+iy, w, h, null);
		}
	}

	/**
	 * Static and independent of the current cell size: the basic icon is centred in the fixed
	 * 32x28 cell, so a 26x13 icon is drawn 3 pixels right of and 7 below x,y.
	 */
	public static void drawBasicIcon(String s, Graphics g, int x, int y) {
		Image icon = getBasicTerrainIcon(s);
		if (icon == null){
			return;
		}
		int w = icon.getWidth(null);
		int h = icon.getHeight(null);
		
		int ix = (BASIC_HEX_WIDTH - w)/2;
		int iy = (BASIC_HEX_HEIGHT - h)/2;
		
		g.drawImage(icon, x+ix, y+iy, w, h, null);
	}

	/**
	 * Dereferences the info without a check, so an unregistered key throws; returns null when no
	 * basic icon has been built.
	 */
	public static Image getBasicTerrainIcon(String c){
		TerrainInfo ti = TERRAIN_INFOS.get(c);
		return ti.getBasicIcon(); 
	}

	public static Color getBorderColor() {
		return borderColor;
	}

	/**
	 * Static, so a new colour applies to the border of every terrain drawn afterwards.
	 */
	public static void setBorderColor(Color borderColor) {
		Terrain.borderColor = borderColor;
	}
	
	/**
	 * Static, so it changes border behaviour for every terrain at once; draw compares it before
	 * deciding to outline a cell.
	 */
	public static void setBorderZSetting(Settings ss){
		zSetting = ss;
	}

	/**
	 * Dereferences the info without a check; the result is null until rescaleTerrainIcons has
	 * built a scaled icon for this key.
	 */
	public static Image getScaledTerrainIcon(String c){
		TerrainInfo ti = TERRAIN_INFOS.get(c);
		return ti.getScaledIcon(); 
	}

	/**
	 * Sets the terrain-wide fillHexBottom from this call before delegating, so the last feature
	 * added through this form decides whether the lower band is painted.
	 */
	public void addFeature(String s, Color c, Color rc, boolean gmonly, boolean showterrainicon, boolean showhexbottom, int x, int y, float scale){
		fillHexBottom = showhexbottom;
		addFeature(s, c, rc, gmonly, showterrainicon, x, y, scale);
	}

	/**
	 * Adds a plain feature: no colour, no ring, visible to all, showing the terrain icon, and
	 * scale -1, which makes drawFeature use the prescaled icon instead of scaling on the fly.
	 * Because it goes through the nine-argument form, it also turns fillHexBottom off for the
	 * whole terrain.
	 */
	public void addFeature(String s, int x, int y){
		addFeature(s, null, null, false, true, false, x, y, -1f);
	}
	
	/**
	 * One feature per point: a second call at the same x,y replaces the name, colours, GM flag and
	 * scale stored there. featureRotations is not written here, so a rotation set earlier at that
	 * point stays in effect. A scale of zero or more is a fraction of the cell size; a negative
	 * scale selects the prescaled icon.
	 */
	public void addFeature(String s, Color c, Color rc, boolean gmonly, boolean showterrainicon, int x, int y, float scale){
		Point pt = new Point(x,y);
		features.put(pt, s);
		featureColors.put(pt, c);
		featureRingColors.put(pt, rc);
		featureGMOnlys.put(pt, gmonly);
		featureScales.put(pt, scale);
		
		this.showTerrainIcon = showterrainicon;
	}
	
	/**
	 * Removes the name, colour, ring colour, GM flag and scale stored at x,y; a point with nothing
	 * stored is left as it is.
	 */
	public void removeFeature(int x, int y){
		Point pt = new Point(x,y);
		
		features.remove(pt);
		featureColors.remove(pt);
		featureRingColors.remove(pt);
		featureGMOnlys.remove(pt);	
		featureScales.remove(pt);	
	}
	
	/**
	 * Angle in degrees; drawFeature rotates by the negative of it, so in screen coordinates, with
	 * y pointing down, a positive value turns the icon counter-clockwise.
	 */
	public void setFeatureRotation(int x, int y, float r){
		featureRotations.put(new Point(x,y), r);
	}
	
	/**
	 * Can store a flag at a point that has no feature; drawFeature consults it only while walking
	 * points that do have one.
	 */
	public void setFeatureGMOnly(int x, int y, boolean b){
		featureGMOnlys.put(new Point(x,y), b);
	}
	
	//Remove a feature and return true if it wasn't blank/empty
	public boolean removeFeature(Point pt){
		// The return value reflects only whether a name was stored at pt, so a point that held
		// only a rotation or a GM flag still returns false after being cleared.
		String s = features.remove(pt);
		featureColors.remove(pt);
		featureRingColors.remove(pt); 
		featureGMOnlys .remove(pt); 
		featureScales.remove(pt);
		featureRotations.remove(pt);

		if (s != null){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Null when no feature is stored at that point.
	 */
	public String getFeature(int x, int y) {
		return features.get(new Point(x,y));
	}

	public void setHighlighted(boolean h){
		highlighted = h;
	}

	public int getXLoc() {
		return xLoc;
	}

	public int getYLoc() {
		return yLoc;
	}

	/**
	 * Returns an empty string, not null, when typeKey is no longer registered.
	 */
	public String getName(){
		TerrainInfo ti = TERRAIN_INFOS.get(typeKey);
		if (ti != null){
			return ti.getName(); 
		}else{
			return "";
		}
	}

	/**
	 * Builds a display label. Without features it is the terrain name, prefixed "Icy " when icy,
	 * and an icy Blank terrain is just "Icy". With features the terrain name is dropped and the
	 * feature names are joined with ", ", so Castle and Ice Flow give "Castle, Ice Flow", or "Icy
	 * Castle, Ice Flow" when icy. The order follows HashMap iteration, which is not fixed.
	 */
	public String getPrettyName(){
		TerrainInfo ti = TERRAIN_INFOS.get(typeKey);
		if (ti != null){
			if (isIcy()){
				if (features.size() == 0){
					if ("Blank".equals(ti.getName())){
						return "Icy";
					}
					return "Icy "+ti.getName(); 
				}
				String s = "";
				for (String f : features.values()){
					s += f + ", ";
				}
				
				// Removes the trailing ", " left by the loop; features is known to be non-empty
				// here, so the string is at least two characters long.
				return "Icy "+ s.substring(0, s.length()-2);
			}else{
				if (features.size() == 0){
					return ti.getName(); 
				}
				String s = "";
				for (String f : features.values()){
					s += f + ", ";
				}

				return s.substring(0, s.length()-2);
			}
		}else{
			return "";
		}
	}

	/**
	 * Returns an empty string for an unregistered key, matching getName.
	 */
	public String getCategory(){
		TerrainInfo ti = TERRAIN_INFOS.get(typeKey);
		if (ti != null){
			return ti.getCategory();
		}else{
			return "";
		}
	}
	
	public void draw(Graphics g, boolean verticalStack, int x, int y){
		draw(g, verticalStack, x, y, false);
	}
	
	/**
	 * Takes the square-versus-hex choice from the info, treating type 1 as a square; that lookup
	 * dereferences the info without the null check the seven-argument form has, so typeKey must be
	 * registered.
	 */
	public void draw(Graphics g, boolean verticalStack, int x, int y, boolean basic){
		draw(g, verticalStack, TERRAIN_INFOS.get(typeKey).type == 1, x, y, basic);
	}
	
	public void draw(Graphics g, boolean verticalStack, boolean issquare, int x, int y, boolean basic){
		draw(g, verticalStack, issquare, x, y, basic, null);
	}
	
	/**
	 * Records x,y as this terrain's position, then paints the cell if the info is a fill type, and
	 * finally the border. The fill colour comes from the c argument first, then specialBGColor,
	 * then white when icy, then the info's background colour.
	 */
	public void draw(Graphics g, boolean verticalStack, boolean issquare, int x, int y, boolean basic, Color c){
		// Returns before storing x,y, so an icon-only terrain keeps whatever position was recorded
		// earlier, and later polygon calls use that older position.
		if (iconOnly) return;
		
		xLoc = x;
		yLoc = y;
		
		Polygon polygon = null;
		
		polygon = getPolygon(verticalStack, issquare, basic);
	
		// An unknown key prints an error and draws nothing, although the position has already been
		// stored.
		TerrainInfo ti = TERRAIN_INFOS.get(typeKey);
		if (ti == null){ 
			System.out.println("ERROR:"+typeKey);
			return;
		}
		if (ti.isFill()){
			if (c != null){
				g.setColor(c);
			}else if (specialBGColor != null){
				g.setColor(specialBGColor);
			}else if (icy){
				g.setColor(Color.WHITE);
			}else{
				g.setColor(getColor());
			}
			
			// When no border line is drawn, the shifted copy is filled first and the hex on top of
			// it, extending the fill one pixel right and down. Every point of the outline, hex or
			// square, is shifted.
			if (!ti.isDrawBorder()){
				//Also fill a copy of the hex shifted by one pixel
				int[] xs = new int[polygon.npoints];
				int[] ys = new int[polygon.npoints];
				// For the 36x36 vertically stacked hex at the origin, the copy's left point moves
				// from (0,18) to (1,19) and its bottom right corner from (27,36) to (28,37).
				for (int i = 0; i < polygon.npoints; i++){
					xs[i] = polygon.xpoints[i]+1;
					ys[i] = polygon.ypoints[i]+1;
				}
				g.fillPolygon(new Polygon(xs,ys,xs.length));
			}
			g.fillPolygon(polygon);
		}
		
		if (highlighted || (ti.isDrawBorder() && zSetting == Settings.HEX_BORDERS_ABOVE_TERRAIN_ONLY)){
			drawBorder(g, verticalStack, issquare, basic);
		}
	}

	/**
	 * Outlines the cell at the position recorded by the last draw call, so for a new position draw
	 * must run first; highlighted terrain is outlined in blue, others in the shared borderColor.
	 */
	public void drawBorder(Graphics g, boolean verticalStack, boolean issquare, boolean basic){
		Polygon polygon = getPolygon(verticalStack, issquare, basic);
		
		if (highlighted){
			g.setColor(Color.BLUE);
			g.drawPolygon(polygon);
		}else{
			g.setColor(borderColor);
			g.drawPolygon(polygon);
		}
	}
	
	/**
	 * Uses the position recorded by the last draw call, not a position passed in.
	 */
	public Polygon getPolygon(boolean verticalStack, boolean issquare, boolean basic){
		return getPolygon(verticalStack, issquare, basic, xLoc, yLoc);
	}	
	
	/**
	 * Basic mode uses the fixed 32x28 hex, or a 60x60 square; otherwise the current hexWidth by
	 * hexHeight. draw() shifts every point of the outline by one pixel for its shifted copy.
	 */
	public Polygon getPolygon(boolean verticalStack, boolean issquare, boolean basic, int x, int y){
		// Example at the origin with a 36x36 cell: vertically stacked gives xs 0,9,27,36,27,9 and
		// ys 18,0,0,18,36,36, a hex with points at left and right and flat top and bottom.
		// Otherwise xs 0,18,36,36,18,0 and ys 9,0,9,27,36,27, a hex with points at top and bottom.
		int hh = hexHeight;
		int hw = hexWidth;
		
		if (basic){
			hh = BASIC_HEX_HEIGHT;
			hw = BASIC_HEX_WIDTH;
			
			if (issquare){
				hh = BASIC_SQUARE_DIM;
				hw = BASIC_SQUARE_DIM;
			}
		}
		
		double quarterw = (double)hw/4d;
		double halfw = (double)hw/2d;
		double halfh = (double)hh/2d;
		double quarterh = (double)hh/4d;
		
		int[] xs=null;
		int[] ys=null;
		
		// Both hex layouts are computed and one is picked; each vertex is truncated to int
		// separately, so a width of 32 gives exact quarters of 8, while a width of 30 gives 7 and
		// 22 instead of 7.5 and 22.5.
		if (!issquare){
			int[] vxs = {x, 				//left point 
							(int)quarterw + x, 	//close to left point 
							(int)(quarterw*3) + x,		//close to right point
							hw + x,	//right point 
							(int)(quarterw*3) + x, 
							(int)quarterw + x };	
			
			int[] vys = {	(int)halfh + y, //half height 
							y,								//top 
							y, 								//top 
							(int)halfh + y, //half height 
							hh + y, 							//bottom 
							hh + y };							//bottom 
			
			int[] hxs = {x,
							(int)halfw + x, 	//half-width
							x + hw,		//full width
							x + hw,	//full width
							(int) halfw + x,	//half-width
							x};
			
			int[] hys = {	(int)quarterh + y, //1/4 height
							y, 
							(int)quarterh + y, 
							(int)(3d*quarterh + y), 
							y + hh, //Bottom
							(int)(3d*quarterh) + y};
			
			if (verticalStack){
				xs = vxs;
				ys = vys;
			}else{
				xs = hxs;
				ys = hys;
			}
		}else{
			// Squares use the smaller of the two dimensions for both sides, so a 36x30 cell gives
			// a 30-pixel square anchored at x,y; in basic square mode both dimensions are 60.
			int[] sxs = { x,							//UL
							x+Math.min(hh, hw),	//UR
							x+Math.min(hh, hw), //LR 
							x  //LL
							}; 
			
			int[] sys = {	y, 							//UL 
							y, 							//UR 
							y+Math.min(hh, hw), //LR  
							y+Math.min(hh, hw)}; //LL 

			xs = sxs;
			ys = sys;
		}
		return new java.awt.Polygon(xs, ys, xs.length);
	}
	
	/**
	 * Builds the lower band of the cell that drawFeature fills with a colour, using xLoc and yLoc
	 * rather than arguments. For a 36x36 vertically stacked hex it is a four-point trapezoid from
	 * y+27 down to y+36, with top corners at x+4 and x+31, where the slanted lower edges cross
	 * that height, and bottom corners at x+9 and x+27.
	 */
	public Polygon getBottomThirdPolygon(boolean verticalStack, boolean issquare, boolean basic){
		int hh = hexHeight;
		int hw = hexWidth;
		
		if (basic){
			hh = BASIC_HEX_HEIGHT;
			hw = BASIC_HEX_WIDTH;
			
			if (issquare){
				hh = BASIC_SQUARE_DIM;
				hw = BASIC_SQUARE_DIM;
			}
		}
		
		double quarterw = (double)hw/4d;
		double halfw = (double)hw/2d;
		double halfh = (double)hh/2d;
		double quarterh = (double)hh/4d;
		
		int[] xs=null;
		int[] ys=null;
		
		if (!issquare){
			int[] vxs = { xLoc+(int)(hw/8d), 
					xLoc+(int)(hw-hw/8d), 
					(int)(quarterw*3) + xLoc,//close to right point
					(int)quarterw + xLoc }; //close to left point 
			
			int[] vys = {	yLoc+hh - (int)(hh/4d),							//top 
					yLoc+hh - (int)(hh/4d),			 	//top 
					hh + yLoc, //bottom 
					hh + yLoc };				//bottom 
			
			// For side-by-side hexes the band has five points: a flat top at five sevenths of the
			// height, integer 25 for 36, then down the vertical sides to three quarters (27), and
			// along the two lower edges to the bottom point at y+36.
			int[] hxs = {xLoc,
					xLoc+hw,	//full width
					xLoc+hw,	//full width
					(int) halfw + xLoc,	//half-width
					xLoc};
			
			int[] hys = {	yLoc+hh*5/7, //5/7 height
					yLoc+hh*5/7, 
					(int)(3d*quarterh) + yLoc, 
					yLoc + hh, //Bottom
					(int)(3d*quarterh) + yLoc};
			
			if (verticalStack){
				xs = vxs;
				ys = vys;
			}else{
				xs = hxs;
				ys = hys;
			}
		}else{
			int[] sxs = { xLoc,							//UL
					xLoc+Math.min(hh, hw),	//UR
					xLoc+Math.min(hh, hw), //LR 
					xLoc  //LL
			}; 
			
			// For squares the band starts at two thirds of hh, 24 for 36, and reaches the bottom
			// of the min(hh, hw) square.
			int[] sys = {	yLoc+hh*2/3, 							//UL 
					yLoc+hh*2/3, 							//UR 
					yLoc+Math.min(hh, hw), //LR  
					yLoc+Math.min(hh, hw)}; //LL 
			
			xs = sxs;
			ys = sys;
		}
		return new java.awt.Polygon(xs, ys, xs.length);
	}
	
	/**
	 * Draws the terrain's own icon, separate from any features. It draws only when the global
	 * hex-icon setting is on or the terrain is icon-only, and then only if the info uses an icon
	 * or the terrain is icon-only. Basic mode takes the fixed-size static path; otherwise the
	 * current-size path is used, which can tile the icon inside the hex.
	 */
	public void drawIcon(Graphics g, int x, int y, boolean verticalstack, boolean issquare, boolean basic){
		boolean useScaled = HexMapPanel.getShowHexTerrainIcons();
		
		if (useScaled || iconOnly){
			TerrainInfo ti = TERRAIN_INFOS.get(typeKey);
			
			if (ti.isUseIcon() || iconOnly){
				if (basic){ 
					drawBasicIcon(typeKey, g, x, y);
				}else{
					drawScaledIcon(typeKey, g, x, y, verticalstack, issquare, basic);
				}
			}
		}
	}

	public void setIcy(boolean i){
		icy = i;
	}

	public boolean isIcy() {
		return icy;
	}

	public void setIconOnly(boolean b) {
		iconOnly = b;
	}
	
	public boolean isIconOnly(){
		return iconOnly;
	}

	/**
	 * A point with no stored flag counts as visible to everyone.
	 */
	public boolean isGmOnly(int x, int y) {
		Boolean b = featureGMOnlys.get(new Point(x,y));
		if (b == null) return false;
		return b;
	}

	/**
	 * Null when nothing has been stored at that point; -1 for features added through the
	 * three-argument addFeature.
	 */
	public Float getFeatureScale(int x, int y){
		return featureScales.get(new Point(x,y));
	}
	
	/**
	 * Null until setFeatureRotation has been called for that point.
	 */
	public Float getFeatureRotation(int x, int y){
		return featureRotations.get(new Point(x,y));
	}
	
	public void setShowTerrainIcon(boolean s) {
		showTerrainIcon = s;
	}
	
	public boolean isShowTerrainIcon() {
		return showTerrainIcon;
	}
	
	public long getLastChanged() {
		return lastChanged;
	}

	public void setLastChanged(long lastChanged) {
		this.lastChanged = lastChanged;
	}

	/**
	 * Returns null for an unregistered key; draw uses this colour as its last fallback for the
	 * fill.
	 */
	public Color getColor(){
		TerrainInfo ti = TERRAIN_INFOS.get(typeKey);
		if (ti != null){
			return ti.getBackgroundColor();
		}else{
			return null;
		}
	}

	/**
	 * Passes through the info's weight arrays and returns null for an unregistered key; the static
	 * block sets arrays for farmland, forested hills, forested mountains, grassland, heavy forest,
	 * hills, light forest, mountains, ocean, rocky desert and sandy desert.
	 */
	public double[] getAdjacentTerrainValues(){
		TerrainInfo ti = TERRAIN_INFOS.get(typeKey);
		if (ti != null){
			return ti.getAdjacentTerrainValues();
		}else{
			return null;
		}
	}
	
	public double[] getAdjacentTerrainIslandsValues(){
		TerrainInfo ti = TERRAIN_INFOS.get(typeKey);
		if (ti != null){
			return ti.getAdjacentTerrainIslandsValues();
		}else{
			return null;
		}
	}
	
	public double[] getAdjacentTerrainContinentValues(){
		TerrainInfo ti = TERRAIN_INFOS.get(typeKey);
		if (ti != null){
			return ti.getAdjacentTerrainContinentValues();
		}else{
			return null;
		}
	}

	/**
	 * Copies the terrain without any feature data.
	 */
	public Terrain getCopy(){
		return getCopy(false);
	}

	//Feature maps are shared with the copy, not duplicated
	public Terrain getCopy(boolean copyFeatures){
		// Elevation passes through setElevation and is clamped on the way. Position and
		// lastChanged are not carried over, and neither are decorations unless features are
		// copied. After a copy with features, adding or removing a feature on either object
		// changes both, because they hold the same maps.
		Terrain t = new Terrain(typeKey);
		t.setCropTerrain(cropTerrain);
		t.setElevation(elevation);
		if (copyFeatures){
			t.featureColors = featureColors;
			t.featureDecorations = featureDecorations;
			t.featureGMOnlys = featureGMOnlys;
			t.featureRingColors = featureRingColors;
			t.featureRotations = featureRotations;
			t.features = features;
			t.featureScales = featureScales;
			t.fillHexBottom = fillHexBottom;
		}
		t.setGMOnly(gmOnly);
		t.highlighted = highlighted;
		t.setIconOnly(iconOnly);
		t.setIcy(isIcy());
		t.setShowTerrainIcon(isShowTerrainIcon());
		t.setSpecialBGColor(specialBGColor);
		
		return t;
	}

	/**
	 * Passes true for isTrueColumns, so any bottom band uses the vertically stacked shape.
	 */
	public void drawFeature(Graphics g, int x, int y, boolean isbasic, boolean isgmonlyset){
		drawFeature(g, x, y, isbasic, true, isgmonlyset);
	}
	/**
	 * Draws every stored feature, skipping GM-only ones unless isgmonlyset is true. The image is
	 * the basic icon in basic mode, the source image scaled to scale times the cell size when
	 * scale is zero or more, and the prescaled icon otherwise. The image is then recoloured,
	 * placed, optionally rotated and ringed. Features without an image are written as text, and
	 * the decoration loop runs after each feature.
	 */
	public void drawFeature(Graphics g, int x, int y, boolean isbasic, boolean isTrueColumns, boolean isgmonlyset){
		if (features.size() == 0)	return; //Only draw if there is actually a feature.

		for (Point pt : features.keySet()){		//may have multiple features (i.e. Ice Flow and Castle), so iterate over keys.
			if (!isgmonlyset){
				if (featureGMOnlys.get(pt)) continue;
			}
			
			String feature = features.get(pt);
			
			float scale = featureScales.get(pt);
			
			Float rotation = featureRotations.get(pt);
			
			// The feature name is itself a TERRAIN_INFOS key; an unknown name returns from the
			// method, so features and decorations later in the iteration are not drawn on that
			// pass.
			TerrainInfo ti = TERRAIN_INFOS.get(feature);
			if (ti == null){ 
				return; 
			}
			
			Image icon;
			if (isbasic){
				icon = ti.getBasicIcon();
			}else{
				// Scaling here sets width and height independently from the cell, so with scale
				// 0.5 in a 36x36 cell the icon becomes 18x18 whatever the proportions of the
				// source.
				if (scale >= 0){
					icon = ti.getIcon();

					if (icon != null){
						icon = icon.getScaledInstance((int)((hexWidth)*scale), (int)((hexHeight)*scale), Image.SCALE_SMOOTH);
					}
				}else{
					icon = ti.getScaledIcon();
				}
			}
			
			if (icon != null){
				// A feature colour runs the icon through the shared SwapColorFilter with that
				// colour as the replacement, producing a new image; the icon stored on the info is
				// left unchanged.
				Color featureColor = featureColors.get(pt);
				if (featureColor != null){
					swapColorFilter.setReplacementColor(featureColor.getRGB());
					icon = panel.createImage(new FilteredImageSource(icon.getSource(), swapColorFilter));
				}
				
				//DRAW ICON
				int iconw = icon.getWidth(null);
				int iconh = icon.getHeight(null);
				
				// Basic mode centres within the fixed 32x28 cell, otherwise within the current
				// cell size.
				int hw = isbasic ? BASIC_HEX_WIDTH : hexWidth;
				int hh = isbasic ? BASIC_HEX_HEIGHT : hexHeight;
				
				//Iconx,y are relative to hex start and then converted to absolute by x,y
				int iconx = (hw-iconw)/2;
				int icony = (hh-iconh)/2;
				
				// A grid coordinate of 0 or 2 moves the centred icon half a cell left or right for
				// x, and up or down for y; 1 leaves it centred. These shifts are skipped in basic
				// mode and matter only in the centred branch, since point-placed features ignore
				// iconx and icony.
				if (pt.x == 0 && !isbasic){
					iconx = iconx - hexWidth/2;
				}
				if (pt.x == 2 && !isbasic){
					iconx = iconx + hexWidth/2;
				}
				if (pt.y == 0 && !isbasic){
					icony = icony - hexHeight/2;
				}
				if (pt.y == 2 && !isbasic){
					icony = icony + hexHeight/2;
				}
				
				// Non-negative coordinates place the icon's centre by position, measured from
				// xLoc,yLoc: (150,150) in a 36x36 cell centres it at xLoc+18, yLoc+18. A negative
				// coordinate selects the centred branch, which uses the x,y arguments instead.
				if (pt.x >= 0 && pt.y >= 0){
					//Draw centered on the feature's own position (x,y out of 300 of the hex size)
					if (rotation != null && rotation.floatValue() != 0){
						((Graphics2D)g).rotate(-Math.toRadians(rotation.floatValue()), (int)(xLoc + ((double)pt.x * (double)hexWidth/300d)), (int)(yLoc + ((double)pt.y * (double)hexHeight/300d)));
						
						// The whole graphics transform is rotated about the icon centre while the
						// icon is drawn, and the call after this one rotates by the opposite angle
						// about the same point, so later drawing on g is not left rotated.
						g.drawImage(icon, 
								(int)(xLoc + ((double)pt.x * (double)hexWidth/300d) - iconw/2), 
								(int)(yLoc + ((double)pt.y * (double)hexHeight/300d) - iconh/2), 
								iconw, iconh, null);
						
						((Graphics2D)g).rotate(Math.toRadians(rotation.floatValue()), (int)(xLoc + ((double)pt.x * (double)hexWidth/300d)), (int)(yLoc + ((double)pt.y * (double)hexHeight/300d)));
					}else{
						g.drawImage(icon, 
								(int)(xLoc + ((double)pt.x * (double)hexWidth/300d) - iconw/2), 
								(int)(yLoc + ((double)pt.y * (double)hexHeight/300d) - iconh/2), 
								iconw, iconh, null);
					}
				}else{
					
					// The band is painted only for centred features with no rotation, and before
					// the icon, so the icon sits on top. Its colour is the feature colour, else a
					// fixed red for names containing "Capital" (both Capital and Modern Capital),
					// else black. Square or hex shape comes from this terrain's own type.
					if (this.fillHexBottom && 
							(rotation == null || rotation.floatValue() == 0f)){
						if (featureColor != null){
							g.setColor(featureColor);
						}else{
							if (ti.getName().contains("Capital")){
								g.setColor(new Color(198,11,10));
							}else{
								g.setColor(Color.BLACK);
							}
						}
						g.fillPolygon(
								getBottomThirdPolygon(isTrueColumns, TERRAIN_INFOS.get(typeKey).type == 1, isbasic)); //Fill portion of hex with feature color if set
					}
					
					//Draw within a single, centered hex unit
					if (rotation != null){
						((Graphics2D)g).rotate(-Math.toRadians(rotation.floatValue()), x+hw/2, y+hh/2);
						// Centred features rotate about the middle of the cell at x,y; a rotation
						// of zero still goes through this branch and has no visible effect.
						g.drawImage(icon, 
								x+iconx, y+icony, 
								iconw, iconh, null);
						
						((Graphics2D)g).rotate(Math.toRadians(rotation.floatValue()), x+hw/2, y+hh/2);
					}else{
						g.drawImage(icon, 
								x+iconx, y+icony, 
								iconw, iconh, null);
					}
				}
				
				// The ring width is min(hh, hw) / 15 in whole pixels, 2 for a 36x36 cell and 1 for
				// the 32x28 basic cell; the oval bounds the icon's box, one pixel larger, at the
				// same place the icon was drawn in its branch.
				Color ringColor = featureRingColors.get(pt);
				if (ringColor != null){
					g.setColor(ringColor);
					
					Graphics2D g2 = (Graphics2D)g;
					g2.setStroke(new BasicStroke(Math.min(hh,hw)/15));
					
					if (pt.x >= 0 && pt.y >= 0){
						g2.drawOval((int)(xLoc + ((double)pt.x * (double)hexWidth/300d)) - iconw/2,
								(int)(yLoc + ((double)pt.y * (double)hexHeight/300d)) - iconh/2,
								iconw+1, iconh+1);
					}else{
						g2.drawOval(x+iconx, y+icony, iconw+1, iconh+1);
					}
				}
			}else{
				//Write out the feature name when no icon is available
				if (feature != null && !"None/Remove".equals(feature)){
					// The "None/Remove" name is not written. Other names are drawn in 8-point
					// Arial at x+2, y+18 whatever the cell size, "Shipwreck" is shortened to fit,
					// and the previous font is restored afterwards.
					g.setColor(Color.BLACK);
					Font priorfont = g.getFont();
					g.setFont(new Font("Arial", Font.PLAIN, 8));

					String featurestr = feature; 
					if (featurestr.equals("Shipwreck")) featurestr = "SWreck";
					g.drawString(featurestr, 2+x, 18+y);					
					g.setFont(priorfont);

				}
			}
			
			//Custom Text
			for (FeatureDecoration fd : featureDecorations){
				// Decorations are drawn inside the feature loop, so they appear only when at least
				// one feature is drawn, and the loop runs again for each feature. "Italic" is
				// checked last, and any other style string means plain.
				int fstyle = Font.PLAIN;
				if ("Bold".equals(fd.style)){
					fstyle = Font.BOLD;
				}
				if ("Italic".equals(fd.style)){
					fstyle = Font.ITALIC;
				}
				
				// Font size is a percentage of hexWidth in integer arithmetic, so size 50 in a
				// 36-wide cell gives 18 points and size 10 gives 3.
				Font font = new Font(fd.face, fstyle, hexWidth*fd.size/100);
				
				if (font != null){
					g.setFont(font);
				}

				// Metrics come from the default toolkit for the font just set; the string's full
				// bounds are measured so it can be centred across hexWidth before any sideways
				// shift.
				FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(g.getFont());
				Rectangle2D bounds = fm.getStringBounds(fd.text, g);

				int pixelx = x+ (int)((hexWidth - bounds.getWidth())/2); //Center horizontally, then shift by loc
				int pixely = y;
				
				// loc follows clock positions, 0 at the top, 3 right, 6 bottom and 9 left; each
				// value moves the baseline down and the x position sideways by a share of the
				// cell. With a 36x36 cell and text 20 high, loc 6 puts the baseline at y+34, loc 0
				// at y+18, and loc 3 at y+28 and 13 pixels right of centre. Any other value leaves
				// the baseline at y, the top of the cell.
				if (fd.loc == 6){
					//Bottom Middle
					pixely = pixely + hexHeight - (int)(bounds.getHeight()/10d);
				}else if (fd.loc == 3){
					//only works for regular hex mode
					//Far Right middle
					pixely = pixely + hexHeight/2 + (int)(bounds.getHeight()/2d);
					pixelx += (int)(hexWidth*0.37); //only works for regular hex mode
				}else if (fd.loc == 9){
					//only works for regular hex mode
					//Far Left middle
					pixely = pixely + hexHeight/2 + (int)(bounds.getHeight()/2d);
					pixelx -= (int)(hexWidth*0.37); //only works for regular hex mode
				}else if (fd.loc == 1){
					//only works for regular hex mode
					//Upper right 
					pixely = pixely + hexHeight/6 + (int)(bounds.getHeight()/2d);
					pixelx += (int)(hexWidth*0.25); //only works for regular hex mode
				}else if (fd.loc == 11){
					//only works for regular hex mode
					//Upper Left
					pixely = pixely + hexHeight/6 + (int)(bounds.getHeight()/2d);
					pixelx -= (int)(hexWidth*0.25); //only works for regular hex mode
				}else if (fd.loc == 2){
					//only works for regular hex mode
					//Right, above middle
					pixely = pixely + hexHeight/3 + (int)(bounds.getHeight()/2d);
					pixelx += (int)(hexWidth*0.32); //only works for regular hex mode
				}else if (fd.loc == 10){
					//only works for regular hex mode
					//Left, above middle
					pixely = pixely + hexHeight/3 + (int)(bounds.getHeight()/2d);
					pixelx -= (int)(hexWidth*0.32); //only works for regular hex mode
				}else if (fd.loc == 4){
					//only works for regular hex mode
					//Right, below middle
					pixely = pixely + hexHeight*2/3 + (int)(bounds.getHeight()/2d);
					pixelx += (int)(hexWidth*0.3); //only works for regular hex mode
				}else if (fd.loc == 8){
					//only works for regular hex mode
					//Left, below middle
					pixely = pixely + hexHeight*2/3 + (int)(bounds.getHeight()/2d);
					pixelx -= (int)(hexWidth*0.3); //only works for regular hex mode
				}else if (fd.loc == 5){
					//only works for regular hex mode
					//Lower right 
					pixely = pixely + hexHeight*5/6 + (int)(bounds.getHeight()/2d);
					pixelx += (int)(hexWidth*0.22); //only works for regular hex mode
				}else if (fd.loc == 7){
					//only works for regular hex mode
					//Lower Left
					pixely = pixely + hexHeight*5/6 + (int)(bounds.getHeight()/2d);
					pixelx -= (int)(hexWidth*0.22); //only works for regular hex mode
				}else if (fd.loc == 0){
					//Top and Middle
					pixely = pixely+ (int)bounds.getHeight() - (int)(bounds.getHeight()/7d);
				}

				g.setColor(fd.color);
				g.drawString(fd.text, pixelx, pixely );
			}
		}
	}
	
	/**
	 * Null when no colour was given for the feature at that point.
	 */
	public Color getFeatureColor(int x, int y) {
		return featureColors.get(new Point(x,y));
	}

	public void setSpecialBGColor(Color c) {
		specialBGColor  = c;
	}

	public void setRingColor(Color c, int x, int y) {
		featureRingColors.put(new Point(x,y), c);
	}
	
	public Color getRingColor(int x, int y) {
		return featureRingColors.get(new Point(x,y));
	}

	
	public static int getHexWidth() {
		return hexWidth;
	}

	/**
	 * Static: the new width applies to every Terrain drawn afterwards, while prescaled icons keep
	 * their size until rescaleTerrainIcons runs.
	 */
	public static void setHexWidth(int hexWidth) {
		Terrain.hexWidth = hexWidth;
	}

	public static int getHexHeight() {
		return hexHeight;
	}

	public static void setHexHeight(int hexHeight) {
		Terrain.hexHeight = hexHeight;
	}

	/**
	 * Appends; duplicates are kept and drawn in insertion order. size is unboxed by the
	 * FeatureDecoration constructor, so a null size throws.
	 */
	public void addFeatureDecoration(int loc, String text, String face, String style, Integer size, Color c) {
		featureDecorations.add(new FeatureDecoration(loc, text, face, style, size, c));
	}
	
	
	public List<FeatureDecoration> getFeatureDecorations() {
		return featureDecorations;
	}

	/**
	 * Inner, non-static class, so each instance is tied to the Terrain that created it;
	 * drawFeature reads the public fields directly, with loc as a clock position and size as a
	 * percentage of hexWidth.
	 */
	public class FeatureDecoration{
		public int loc;
		public int size;
		public String text;
		public String face;
		public String style;
		public Color color;
		
		/**
		 * Unboxing size here means a null Integer throws before the decoration is stored.
		 */
		public FeatureDecoration(int loc, String text, String face, String style, Integer size, Color c) {
			this.loc = loc;
			this.text = text;
			this.face = face;
			this.style = style;
			this.size = size;
			this.color = c;
		}
	}


	/**
	 * Each name constant is both the first constructor argument and the key under which the static
	 * block registers the info; a Terrain can be built for such a name only once that registration
	 * has run during class initialisation.
	 */
	public static final String BADLANDS = "Badlands";
	public static final TerrainInfo BADLANDS_INFO = new TerrainInfo(BADLANDS, 0,
			CATEGORY_ROUGH, new Color(0xFF, 0xCC, 0x66), false);

	public static final String BEACH = "Beach";
	public static final TerrainInfo BEACH_INFO = new TerrainInfo(BEACH, 0,
			CATEGORY_OTHER_LAND, new Color(0xFF, 0xF8, 0x99), false);

	public static final String BLANK = "Blank";
	public static final TerrainInfo BLANK_INFO = new TerrainInfo(BLANK, 0,
			CATEGORY_OTHER_LAND, new Color(0xE9, 0xE9, 0xE9), false);

	/**
	 * The static block reconfigures this info to draw no fill and to draw a border.
	 */
	public static final String BORDER_ONLY = "Border Only";
	public static final TerrainInfo BORDER_ONLY_INFO = new TerrainInfo(BORDER_ONLY, 0,
			CATEGORY_OTHER, new Color(0, 0, 0), false);

	public static final String BROKEN_LANDS = "Broken Lands";
	public static final TerrainInfo BROKEN_LANDS_INFO = new TerrainInfo(BROKEN_LANDS, 0,
			CATEGORY_OTHER_LAND,new Color(0xCD, 0x9B, 0x00), false);

	public static final String BROKEN_LANDS_UNDERDARK = "Broken Lands Underdark";
	public static final TerrainInfo BROKEN_LANDS_UNDERDARK_INFO = new TerrainInfo(BROKEN_LANDS_UNDERDARK, 0,
			CATEGORY_OTHER_LAND,new Color(0x70, 0x70, 0x70), false);

	public static final String CACTUS = "Cactus";
	public static final TerrainInfo CACTUS_INFO = new TerrainInfo(CACTUS, 0,
			CATEGORY_ROUGH, new Color(0xCC, 0xCC, 0x00), false);

	public static final String COASTAL_DESERT = "Coastal Desert";
	public static final TerrainInfo COASTAL_DESERT_INFO = new TerrainInfo(COASTAL_DESERT, 0,
			CATEGORY_ROUGH, new Color(0xF5, 0xEB, 0x85), false);

	public static final String COLD_DESERT = "Cold Desert";
	public static final TerrainInfo COLD_DESERT_INFO = new TerrainInfo(COLD_DESERT, 0,
			CATEGORY_ROUGH, new Color(0xF0, 0xF0, 0xF0), false);

	public static final String CULTIVATED_FARMLAND = "Cultivated Farmland";
	public static final TerrainInfo CULTIVATED_FARMLAND_INFO = new TerrainInfo(CULTIVATED_FARMLAND, 0,
			CATEGORY_OTHER_LAND, new Color(0xA0, 0xD7, 0x6B), false);

	/**
	 * The static block reconfigures this info to draw no fill.
	 */
	public static final String EMPTY = "Empty";
	public static final TerrainInfo EMPTY_INFO = new TerrainInfo(EMPTY, 0,
			CATEGORY_OTHER, new Color(0, 0, 0), false);

	public static final String FARMLAND = "Farmland";
	public static final TerrainInfo FARMLAND_INFO = new TerrainInfo(FARMLAND, 0,
			CATEGORY_OTHER_LAND, new Color(0xA0, 0xD7, 0x6B), false);

	public static final String EVERGREEN_HILLS = "Evergreen Hills";
	public static final TerrainInfo EVERGREEN_HILLS_INFO = new TerrainInfo(EVERGREEN_HILLS, 0,
			CATEGORY_FORESTS, new Color(0x48, 0x8A, 0x21), false, 2);

	public static final String EVERGREEN_MOUNTAIN = "Evergreen Mountain";
	public static final TerrainInfo EVERGREEN_MOUNTAIN_INFO = new TerrainInfo(EVERGREEN_MOUNTAIN, 0,
			CATEGORY_FORESTS,new Color(0x57, 0x76, 0x21), false, 4);

	public static final String EVERGREEN_MOUNTAINS = "Evergreen Mountains";
	public static final TerrainInfo EVERGREEN_MOUNTAINS_INFO = new TerrainInfo(EVERGREEN_MOUNTAINS, 0,
			CATEGORY_FORESTS,new Color(0x66, 0x76, 0x21), false, 4);

	public static final String EVERGREEN_WETLANDS = "Evergreen Wetlands";
	public static final TerrainInfo EVERGREEN_WETLANDS_INFO = new TerrainInfo(EVERGREEN_WETLANDS, 0,
			CATEGORY_FORESTS,new Color(0x48, 0x8A, 0x40), false, 0);

	public static final String DEAD_FOREST = "Dead Forest";
	public static final TerrainInfo DEAD_FOREST_INFO = new TerrainInfo(DEAD_FOREST, 0,
			CATEGORY_FORESTS,new Color(0xB0, 0xB0, 0xB0), false);

	public static final String DEAD_FOREST_HILLS = "Dead Forest Hills";
	public static final TerrainInfo DEAD_FOREST_HILLS_INFO = new TerrainInfo(DEAD_FOREST_HILLS, 0,
			CATEGORY_FORESTS,new Color(0xA0, 0xA0, 0xA0), false, 2);

	public static final String DEAD_FOREST_MOUNTAIN = "Dead Forest Mountain";
	public static final TerrainInfo DEAD_FOREST_MOUNTAIN_INFO = new TerrainInfo(DEAD_FOREST_MOUNTAIN, 0,
			CATEGORY_FORESTS,new Color(0x90, 0x90, 0x90), false, 4);

	public static final String DEAD_FOREST_MOUNTAINS = "Dead Forest Mountains";
	public static final TerrainInfo DEAD_FOREST_MOUNTAINS_INFO = new TerrainInfo(DEAD_FOREST_MOUNTAINS, 0,
			CATEGORY_FORESTS,new Color(0x80, 0x80, 0x80), false, 4);

	public static final String DEAD_FOREST_WETLANDS = "Dead Forest Wetlands";
	public static final TerrainInfo DEAD_FOREST_WETLANDS_INFO = new TerrainInfo(DEAD_FOREST_WETLANDS, 0,
			CATEGORY_FORESTS,new Color(0x80, 0x80, 0x80), false, 0);

	public static final String DEEP_SEA = "Deep Sea";
	public static final TerrainInfo DEEP_SEA_INFO = new TerrainInfo(DEEP_SEA, 0,
			CATEGORY_WATER, new Color(0x66, 0x99, 0xCC), false, -2);

	public static final String DEEP_OCEAN = "Deep Ocean";
	public static final TerrainInfo DEEP_OCEAN_INFO = new TerrainInfo(DEEP_OCEAN, 0,
			CATEGORY_WATER, new Color(0, 0x33, 0x66), false, -4);

	public static final String FORESTED_HILLS = "Forested Hills";
	public static final TerrainInfo FORESTED_HILLS_INFO = new TerrainInfo(FORESTED_HILLS, 0,
			CATEGORY_FORESTS, new Color(0x8E, 0xBD, 0x52), false, 2);

	public static final String FORESTED_MOUNTAIN = "Forested Mountain";						
	public static final TerrainInfo FORESTED_MOUNTAIN_INFO = new TerrainInfo(FORESTED_MOUNTAIN, 0,						
			CATEGORY_FORESTS, new Color(0x86, 0xA2, 0x33), false, 4);						

	public static final String FORESTED_MOUNTAINS = "Forested Mountains";						
	public static final TerrainInfo FORESTED_MOUNTAINS_INFO = new TerrainInfo(FORESTED_MOUNTAINS, 0,						
			CATEGORY_FORESTS, new Color(0x87, 0x92, 0x33), false, 4);						

	public static final String FORESTED_WETLANDS = "Forested Wetlands";						
	public static final TerrainInfo FORESTED_WETLANDS_INFO = new TerrainInfo(FORESTED_WETLANDS, 0,						
			CATEGORY_FORESTS, new Color(0x87, 0x92, 0x53), false, 1);						

	public static final String FUNGAL_FOREST = "Fungal Forest";						
	public static final TerrainInfo FUNGAL_FOREST_INFO= new TerrainInfo(FUNGAL_FOREST, 0,						
			CATEGORY_FORESTS, new Color(0x85,0xC6, 0x73), false);						

	public static final String FUNGAL_FOREST_HEAVY = "Heavy Fungal Forest";						
	public static final TerrainInfo FUNGAL_FOREST_HEAVY_INFO = new TerrainInfo(FUNGAL_FOREST_HEAVY, 0,						
			CATEGORY_FORESTS, new Color(0x85,0xC6, 0x82), false);						

	public static final String GLACIER = "Glacier";						
	public static final TerrainInfo GLACIER_INFO = new TerrainInfo(GLACIER, 0,						
			CATEGORY_OTHER_LAND,new Color(0xFF, 0xFF, 0xFF), false);						

	public static final String GRASSLAND = "Grassland";						
	public static final TerrainInfo GRASSLAND_INFO = new TerrainInfo(GRASSLAND, 0,						
			CATEGORY_OTHER_LAND,new Color(0xE7, 0xF7, 0x9C), false);						

	public static final String GRASSLAND_HILLS = "Grassland Hills";						
	public static final TerrainInfo GRASSLAND_HILLS_INFO = new TerrainInfo(GRASSLAND_HILLS, 0,						
			CATEGORY_OTHER_LAND,new Color(0xD7, 0xF7, 0x96), false);						

	public static final String GRAZING_LAND = "Grazing Land";						
	public static final TerrainInfo GRAZING_LAND_INFO = new TerrainInfo(GRAZING_LAND, 0,						
			CATEGORY_OTHER_LAND,new Color(0xC8, 0xEE, 0x8C), false);						

	public static final String GRASSLAND_POOR = "Grassland Poor";						
	public static final TerrainInfo GRASSLAND_POOR_INFO = new TerrainInfo(GRASSLAND_POOR, 0,						
			CATEGORY_OTHER_LAND, new Color(0xD3, 0xE2, 0x8F), false);						

	public static final String HEAVY_CACTUS = "Heavy Cactus";						
	public static final TerrainInfo HEAVY_CACTUS_INFO = new TerrainInfo(HEAVY_CACTUS, 0,						
			CATEGORY_ROUGH,new Color(0xB2, 0xB2, 0x00), false);						

	public static final String HEAVY_EVERGREEN = "Heavy Evergreen";						
	public static final TerrainInfo HEAVY_EVERGREEN_INFO = new TerrainInfo(HEAVY_EVERGREEN, 0,						
			CATEGORY_FORESTS, new Color(0x2F, 0x76, 0x21), false);						

	public static final String HEAVY_FOREST = "Heavy Forest";						
	public static final TerrainInfo HEAVY_FOREST_INFO = new TerrainInfo(HEAVY_FOREST, 0,						
			CATEGORY_FORESTS,new Color(0x7A, 0xAD, 0x43), false);						

	public static final String HILLS = "Hills";						
	public static final TerrainInfo HILLS_INFO = new TerrainInfo(HILLS, 0,						
			CATEGORY_OTHER_LAND,new Color(0xE7, 0xCE, 0x5A), false, 2);						

	public static final String HILLS_GRASSY = "Grassy Hills";						
	public static final TerrainInfo HILLS_GRASSY_INFO = new TerrainInfo(HILLS_GRASSY, 0,						
			CATEGORY_OTHER_LAND,new Color(0xC3, 0xD2, 0x63), false, 2);						

	public static final String JUNGLE = "Jungle";						
	public static final TerrainInfo JUNGLE_INFO= new TerrainInfo(JUNGLE, 0,						
			CATEGORY_FORESTS, new Color(0x4D,0x8F, 0x5A), false);						

	public static final String JUNGLE_HILLS = "Jungle Hills";						
	public static final TerrainInfo JUNGLE_HILLS_INFO = new TerrainInfo(JUNGLE_HILLS, 0,						
			CATEGORY_FORESTS,new Color(0x46, 0x85, 0x52), false, 2);						

	public static final String JUNGLE_MOUNTAIN = "Jungle Mountain";						
	public static final TerrainInfo JUNGLE_MOUNTAIN_INFO = new TerrainInfo(JUNGLE_MOUNTAIN, 0,						
			CATEGORY_FORESTS,new Color(0x3F, 0x7B, 0x4A), false, 4);						

	public static final String JUNGLE_MOUNTAINS = "Jungle Mountains";						
	public static final TerrainInfo JUNGLE_MOUNTAINS_INFO = new TerrainInfo(JUNGLE_MOUNTAINS, 0,						
			CATEGORY_FORESTS,new Color(0x36, 0x71, 0x42), false, 4);						

	public static final String JUNGLE_LIGHT = "Light Jungle";						
	public static final TerrainInfo JUNGLE_LIGHT_INFO= new TerrainInfo(JUNGLE_LIGHT, 0,						
			CATEGORY_FORESTS, new Color(0x55,0x9E, 0x64), false);						

	public static final String JUNGLE_WETLANDS = "Jungle Wetlands";						
	public static final TerrainInfo JUNGLE_WETLANDS_INFO = new TerrainInfo(JUNGLE_WETLANDS, 0,						
			CATEGORY_FORESTS,new Color(0x46, 0x85, 0x5C), false, 0);						

	public static final String KELP_FOREST = "Kelp Forest";						
	public static final TerrainInfo KELP_FOREST_INFO = new TerrainInfo(KELP_FOREST, 0,						
			CATEGORY_WATER,new Color(0x99,0xE0,0xFF), false, -1);						

	public static final String KELP_FOREST_HEAVY = "Kelp Forest Heavy";						
	public static final TerrainInfo KELP_FOREST_HEAVY_INFO = new TerrainInfo(KELP_FOREST_HEAVY, 0,						
			CATEGORY_WATER,new Color(0x99,0xF0,0xFF), false);						

	public static final String LAVA = "Lava";						
	public static final TerrainInfo LAVA_INFO = new TerrainInfo(LAVA, 0,						
			CATEGORY_ROUGH,new Color(0xFF, 0x99, 0x00), false);						

	public static final String LIGHT_EVERGREEN = "Light Evergreen";						
	public static final TerrainInfo LIGHT_EVERGREEN_INFO = new TerrainInfo(LIGHT_EVERGREEN, 0,						
			CATEGORY_FORESTS,new Color(0x39, 0x91, 0x2D), false);						

	public static final String LIGHT_FOREST = "Light Forest";						
	public static final TerrainInfo LIGHT_FOREST_INFO = new TerrainInfo(LIGHT_FOREST, 0,						
			CATEGORY_FORESTS,new Color(0x95, 0xC6, 0x63), false);						

	public static final String MARSH = "Marsh";						
	public static final TerrainInfo MARSH_INFO = new TerrainInfo(MARSH, 0,						
			CATEGORY_OTHER_LAND,new Color(0x84, 0xCE, 0x94), false, -1);						

	public static final String MIXED_FOREST = "Mixed Forest";						
	public static final TerrainInfo MIXED_FOREST_INFO = new TerrainInfo(MIXED_FOREST, 0,						
			CATEGORY_FORESTS,new Color(0x4F, 0x9E, 0x45), false);						

	public static final String MIXED_FOREST_HEAVY = "Mixed Forest Heavy";						
	public static final TerrainInfo MIXED_FOREST_HEAVY_INFO = new TerrainInfo(MIXED_FOREST_HEAVY, 0,						
			CATEGORY_FORESTS,new Color(0x4F, 0x8A, 0x3B), false);						

	public static final String MIXED_FOREST_HILLS = "Mixed Forest Hills";						
	public static final TerrainInfo MIXED_FOREST_HILLS_INFO = new TerrainInfo(MIXED_FOREST_HILLS, 0,						
			CATEGORY_FORESTS,new Color(0x74, 0xA3, 0x3A), false, 2);						

	public static final String MIXED_FOREST_MOUNTAIN = "Mixed Forest Mountain";						
	public static final TerrainInfo MIXED_FOREST_MOUNTAIN_INFO = new TerrainInfo(MIXED_FOREST_MOUNTAIN, 0,						
			CATEGORY_FORESTS,new Color(0x69, 0x87, 0x2B), false, 4);						

	public static final String MIXED_FOREST_MOUNTAINS = "Mixed Forest Mountains";						
	public static final TerrainInfo MIXED_FOREST_MOUNTAINS_INFO = new TerrainInfo(MIXED_FOREST_MOUNTAINS, 0,						
			CATEGORY_FORESTS,new Color(0x74, 0x85, 0x2B), false, 4);						

	public static final String MOOR = "Moor";						
	public static final TerrainInfo MOOR_INFO = new TerrainInfo(MOOR, 0,						
			CATEGORY_OTHER_LAND, new Color(0xA0, 0xD7, 0x9D), false, -1);						

	public static final String MOSS = "Moss";						
	public static final TerrainInfo MOSS_INFO = new TerrainInfo(MOSS, 0,						
			CATEGORY_OTHER_LAND,new Color(0x93, 0xBB, 0x50), false);						

	public static final String MOUNTAIN = "Mountain";						
	public static final TerrainInfo MOUNTAIN_INFO = new TerrainInfo(MOUNTAIN, 0,						
			CATEGORY_OTHER_LAND,new Color(0xC6, 0x8F, 0x00), false, 4);						

	public static final String MOUNTAINS = "Mountains";						
	public static final TerrainInfo MOUNTAINS_INFO = new TerrainInfo(MOUNTAINS, 0,						
			CATEGORY_OTHER_LAND,new Color(0xB2, 0x80, 0x00), false, 4);						

	public static final String MUD = "Mud";						
	public static final TerrainInfo MUD_INFO = new TerrainInfo(MUD, 0,						
			CATEGORY_ROUGH,new Color(0xB0, 0x96, 0x44), false);						

	public static final String OCEAN = "Ocean";						
	public static final TerrainInfo OCEAN_INFO = new TerrainInfo(OCEAN, 0,						
			CATEGORY_WATER, new Color(0x00, 0x66, 0x99), false, -3);						

	public static final String OPEN_UNDERDARK = "Open Underdark";						
	public static final TerrainInfo OPEN_UNDERDARK_INFO = new TerrainInfo(OPEN_UNDERDARK, 0,						
			CATEGORY_OTHER_LAND,new Color(200, 200, 200), false);						

	public static final String REEFS = "Reefs";						
	public static final TerrainInfo REEFS_INFO = new TerrainInfo(REEFS, 0,						
			CATEGORY_WATER, new Color(0x99, 0xCC, 0xFF), false);						

	public static final String ROCK_SOLID = "Solid Rock";						
	public static final TerrainInfo ROCK_SOLID_INFO = new TerrainInfo(ROCK_SOLID, 0,						
			CATEGORY_OTHER_LAND,new Color(120, 120, 120), false);						

	public static final String ROCKY_DESERT = "Rocky Desert";						
	public static final TerrainInfo ROCKY_DESERT_INFO = new TerrainInfo(ROCKY_DESERT, 0,						
			CATEGORY_ROUGH, new Color(0xF0, 0xE1, 0x71), false);						

	public static final String SAND_DUNES = "Sand Dunes";						
	public static final TerrainInfo SAND_DUNES_INFO = new TerrainInfo(SAND_DUNES, 0,						
			CATEGORY_ROUGH,new Color(0xFF, 0xFF, 0x99), false, 2);						

	public static final String SANDY_DESERT = "Sandy Desert";						
	public static final TerrainInfo SANDY_DESERT_INFO = new TerrainInfo(SANDY_DESERT, 0,						
			CATEGORY_ROUGH, new Color(0xF8, 0xF0, 0x85), false);						

	public static final String SAVANNA = "Savanna";						
	public static final TerrainInfo SAVANNA_INFO = new TerrainInfo(SAVANNA, 0,						
			CATEGORY_OTHER_LAND,new Color(0xD2, 0xF8, 0x96), false, 0);						

	public static final String SEA = "Sea";						
	public static final TerrainInfo SEA_INFO = new TerrainInfo(SEA, 0,						
			CATEGORY_WATER, new Color(0x99, 0xCC, 0xFF), false, -1);						

	public static final String SHOALS = "Shoals";						
	public static final TerrainInfo SHOALS_INFO = new TerrainInfo(SHOALS, 0,						
			CATEGORY_WATER, new Color(0xCC, 0xE5, 0xFF), false);						

	public static final String SHRUBLAND = "Shrubland";						
	public static final TerrainInfo SHRUBLAND_INFO = new TerrainInfo(SHRUBLAND, 0,						
			CATEGORY_OTHER_LAND,new Color(0xDA, 0xDC, 0x80), false, 0);						

	public static final String SHRUBLAND_HILLS = "Shrubland Hills";						
	public static final TerrainInfo SHRUBLAND_HILLS_INFO = new TerrainInfo(SHRUBLAND_HILLS, 0,						
			CATEGORY_OTHER_LAND,new Color(0xDA, 0xDC, 0x71), false, 0);						

	public static final String SNOWCAPPED_MOUNTAIN = "Snowcapped Mountain";						
	public static final TerrainInfo SNOWCAPPED_MOUNTAIN_INFO = new TerrainInfo(SNOWCAPPED_MOUNTAIN, 0,						
			CATEGORY_OTHER_LAND,new Color(0xC6, 0x8F, 0x00), false, 4);						

	public static final String SNOWCAPPED_MOUNTAINS = "Snowcapped Mountains";						
	public static final TerrainInfo SNOWCAPPED_MOUNTAINS_INFO = new TerrainInfo(SNOWCAPPED_MOUNTAINS, 0,						
			CATEGORY_OTHER_LAND,new Color(0xB2, 0x80, 0x00), false, 4);						

	public static final String STEPPE = "Steppe";						
	public static final TerrainInfo STEPPE_INFO = new TerrainInfo(STEPPE, 0,						
			CATEGORY_OTHER_LAND,new Color(0xBE, 0xBE, 0xBE), false, 2);						

	public static final String SWAMP = "Swamp";						
	public static final TerrainInfo SWAMP_INFO = new TerrainInfo(SWAMP, 0,						
			CATEGORY_OTHER_LAND,new Color(0xAD, 0xDE, 0xA5), false, -1);						

	public static final String SNOW_FIELDS = "Snow Fields";						
	public static final TerrainInfo SNOW_FIELDS_INFO = new TerrainInfo(SNOW_FIELDS, 0,						
			CATEGORY_OTHER_LAND,new Color(0xFF, 0xFF, 0xFF), false);						

	public static final String VOLCANO = "Volcano";						
	public static final TerrainInfo VOLCANO_INFO = new TerrainInfo(VOLCANO, 0,						
			CATEGORY_OTHER_LAND,new Color(0xDA, 0x8F, 0x00), false, 4);						

	public static final String VOLCANO_DORMANT = "Dormant Volcano";						
	public static final TerrainInfo VOLCANO_DORMANT_INFO = new TerrainInfo(VOLCANO_DORMANT, 0,						
			CATEGORY_OTHER_LAND,new Color(0xCA, 0x8F, 0x00), false, 4);						

	public static final String STARS = "Stars";						
	public static final TerrainInfo STARS_INFO = new TerrainInfo(STARS, 0,						
			CATEGORY_COSMIC,new Color(0x10, 0x10, 0x10), false);						

	public static final String NEBULA = "Nebula";						
	public static final TerrainInfo NEBULA_INFO = new TerrainInfo(NEBULA, 0,						
			CATEGORY_COSMIC,new Color(0x5D, 0x27, 0x62), false);						

	/**
	 * The four full-fill types use the Hex Fill category, one of the seven wilderness categories.
	 */
	public static final String FILL_WHEATFIELDS = "Full Wheatfields";							
	public static final TerrainInfo FILL_WHEATFIELDS_INFO = new TerrainInfo(FILL_WHEATFIELDS, 0,							
			CATEGORY_HEXFILL, new Color(0xE7, 0xF7, 0x9C), false);								

	public static final String FILL_FOREST = "Full Forest";							
	public static final TerrainInfo FILL_FOREST_INFO = new TerrainInfo(FILL_FOREST, 0,							
			CATEGORY_HEXFILL, new Color(0x95, 0xC6, 0x63), false);								

	public static final String FILL_BADLANDS = "Full Badlands";							
	public static final TerrainInfo FILL_BADLANDS_INFO = new TerrainInfo(FILL_BADLANDS, 0,							
			CATEGORY_HEXFILL,new Color(0xFF, 0x99, 0x00), false);							

	public static final String FILL_MOUNTAINS = "Full Mountains";							
	public static final TerrainInfo FILL_MOUNTAINS_INFO = new TerrainInfo(FILL_MOUNTAINS, 0,							
			CATEGORY_HEXFILL,new Color(0xB2, 0x80, 0x00), false, 4);

	/**
	 * Registry keyed by name; as a TreeMap it keeps keys in natural String order, which sets the
	 * order of resetAllIcons and removeCustomIcons. Static initialisers run top to bottom, so this
	 * declaration must stay above the static block that fills it; placed below, the map would
	 * still be null at the first put and class initialisation would fail.
	 */
	public static Map<String, TerrainInfo> TERRAIN_INFOS = new TreeMap<String, TerrainInfo>();

	//------------------------Dungeon Terrain--------------------------

	public static final String CATEGORY_DUNGEON_TERRAIN = "Dungeon Terrain";

	/**
	 * Dungeon floor types all use the seven-argument constructor with trailing 0 and 1.0 and share
	 * the Dungeon Terrain category.
	 */
	public static final String TILE_FLOOR_SIMPLE = "Tile Floor";
	public static final TerrainInfo TILE_FLOOR_SIMPLE_INFO = new TerrainInfo(TILE_FLOOR_SIMPLE, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(250, 200, 200), false, 0, 1.0);

	public static final String TILE_FLOOR_DELUXE = "Tile Floor (dlx)";
	public static final TerrainInfo TILE_FLOOR_DELUXE_INFO = new TerrainInfo(TILE_FLOOR_DELUXE, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(200, 200, 250), false, 0, 1.0);

	public static final String WOOD_FLOOR_LIGHT = "Wood Floor (lt)";
	public static final TerrainInfo WOOD_FLOOR_LIGHT_INFO = new TerrainInfo(WOOD_FLOOR_LIGHT, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(215, 179, 74), false, 0, 1.0);

	public static final String WOOD_FLOOR_DARK = "Wood Floor (dk)";
	public static final TerrainInfo WOOD_FLOOR_DARK_INFO = new TerrainInfo(WOOD_FLOOR_DARK, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(175, 109, 0), false, 0, 1.0);

	public static final String WOOD_FLOOR = "Wood Floor";
	public static final TerrainInfo WOOD_FLOOR_INFO = new TerrainInfo(WOOD_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(195, 139, 44), false, 0, 1.0);

	public static final String WOOD_FLOOR_LIGHT_VERT = "Wood Floor (lt, vert)";
	public static final TerrainInfo WOOD_FLOOR_LIGHT_VERT_INFO = new TerrainInfo(WOOD_FLOOR_LIGHT_VERT, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(215, 179, 74), false, 0, 1.0);

	public static final String WOOD_FLOOR_DARK_VERT = "Wood Floor (dk, vert)";
	public static final TerrainInfo WOOD_FLOOR_DARK_VERT_INFO = new TerrainInfo(WOOD_FLOOR_DARK_VERT, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(175, 109, 0), false, 0, 1.0);

	public static final String WOOD_FLOOR_VERT = "Wood Floor (vert)";
	public static final TerrainInfo WOOD_FLOOR_VERT_INFO = new TerrainInfo(WOOD_FLOOR_VERT, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(195, 139, 44), false, 0, 1.0);

	public static final String STONE_FLOOR_LIGHT = "Stone Floor (lt)";
	public static final TerrainInfo STONE_FLOOR_LIGHT_INFO = new TerrainInfo(STONE_FLOOR_LIGHT, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(232, 232, 232), false, 0, 1.0);

	public static final String STONE_FLOOR_DARK = "Stone Floor (dk)";
	public static final TerrainInfo STONE_FLOOR_DARK_INFO = new TerrainInfo(STONE_FLOOR_DARK, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(140, 140, 140), false, 0, 1.0);

	public static final String STONE_FLOOR = "Stone Floor";
	public static final TerrainInfo STONE_FLOOR_INFO = new TerrainInfo(STONE_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(184, 184, 184), false, 0, 1.0);

	public static final String ROUGH_STONE_FLOOR_LIGHT = "Rough Stone Floor (lt)";
	public static final TerrainInfo ROUGH_STONE_FLOOR_LIGHT_INFO = new TerrainInfo(ROUGH_STONE_FLOOR_LIGHT, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(194, 153, 92), false, 0, 1.0);

	public static final String ROUGH_STONE_FLOOR_DARK = "Rough Stone Floor (dk)";
	public static final TerrainInfo ROUGH_STONE_FLOOR_DARK_INFO = new TerrainInfo(ROUGH_STONE_FLOOR_DARK, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(130, 102, 62), false, 0, 1.0);

	public static final String ROUGH_STONE_FLOOR = "Rough Stone Floor";
	public static final TerrainInfo ROUGH_STONE_FLOOR_INFO = new TerrainInfo(ROUGH_STONE_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(163, 129, 78), false, 0, 1.0);

	public static final String METAL_FLOOR_LIGHT = "Metal Floor (lt)";
	public static final TerrainInfo METAL_FLOOR_LIGHT_INFO = new TerrainInfo(METAL_FLOOR_LIGHT, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(200, 200, 200), false, 0, 1.0);

	public static final String METAL_FLOOR_DARK = "Metal Floor (dk)";
	public static final TerrainInfo METAL_FLOOR_DARK_INFO = new TerrainInfo(METAL_FLOOR_DARK, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(100, 100, 100), false, 0, 1.0);

	public static final String METAL_FLOOR = "Metal Floor";
	public static final TerrainInfo METAL_FLOOR_INFO = new TerrainInfo(METAL_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(150, 150, 150), false, 0, 1.0);

	public static final String STONE_FILLED = "Stone Filled";
	public static final TerrainInfo STONE_FILLED_INFO = new TerrainInfo(STONE_FILLED, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(16, 16, 16), false, 0, 1.0);

	public static final String GRASS = "Grass";
	public static final TerrainInfo GRASS_INFO = new TerrainInfo(GRASS, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(66, 136, 20), false, 0, 1.0);

	public static final String STONE_FLOOR_5x5_LIGHT = "Stone Floor 5x5 (lt)";
	public static final TerrainInfo STONE_FLOOR_5x5_LIGHT_INFO = new TerrainInfo(STONE_FLOOR_5x5_LIGHT, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(232, 232, 232), false, 0, 1.0);

	public static final String STONE_FLOOR_5x5_DARK = "Stone Floor 5x5 (dk)";
	public static final TerrainInfo STONE_FLOOR_5x5_DARK_INFO = new TerrainInfo(STONE_FLOOR_5x5_DARK, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(140, 140, 140), false, 0, 1.0);

	public static final String STONE_FLOOR_5x5 = "Stone Floor 5x5";
	public static final TerrainInfo STONE_FLOOR_5x5_INFO = new TerrainInfo(STONE_FLOOR_5x5, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(184, 184, 184), false, 0, 1.0);

	public static final String PEBBLE_STONE_FLOOR_DARK = "Pebble Stone Floor (dk)";
	public static final TerrainInfo PEBBLE_STONE_FLOOR_DARK_INFO = new TerrainInfo(PEBBLE_STONE_FLOOR_DARK, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(130, 102, 62), false, 0, 1.0);

	public static final String PEBBLE_STONE_FLOOR = "Pebble Stone Floor";
	public static final TerrainInfo PEBBLE_STONE_FLOOR_INFO = new TerrainInfo(PEBBLE_STONE_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(163, 129, 78), false, 0, 1.0);

	public static final String ARTDECO_GREEN_FLOOR = "Art Deco Green Floor";
	public static final TerrainInfo ARTDECO_GREEN_FLOOR_INFO = new TerrainInfo(ARTDECO_GREEN_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(68, 125, 33), false, 0, 1.0);

	public static final String ARTDECO_TAN_FLOOR = "Art Deco Tan Floor";
	public static final TerrainInfo ARTDECO_TAN_FLOOR_INFO = new TerrainInfo(ARTDECO_TAN_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(203, 174, 133), false, 0, 1.0);

	public static final String ARTDECO_BLUE_FLOOR = "Art Deco Blue Floor";
	public static final TerrainInfo ARTDECO_BLUE_FLOOR_INFO = new TerrainInfo(ARTDECO_BLUE_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(33, 48, 125), false, 0, 1.0);

	public static final String ARTDECO_PURPLE_FLOOR = "Art Deco Purple Floor";
	public static final TerrainInfo ARTDECO_PURPLE_FLOOR_INFO = new TerrainInfo(ARTDECO_PURPLE_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(111, 33, 125), false, 0, 1.0);

	public static final String ARTDECO_BURGUNDY_FLOOR = "Art Deco Burgundy Floor";
	public static final TerrainInfo ARTDECO_BURGUNDY_FLOOR_INFO = new TerrainInfo(ARTDECO_BURGUNDY_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(125, 33, 48), false, 0, 1.0);

	public static final String ARTDECO_BROWN_FLOOR = "Art Deco Brown Floor";
	public static final TerrainInfo ARTDECO_BROWN_FLOOR_INFO = new TerrainInfo(ARTDECO_BROWN_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(125, 73, 33), false, 0, 1.0);

	public static final String GEOMETRIC_BLUE_FLOOR = "Geometric Blue Floor";
	public static final TerrainInfo GEOMETRIC_BLUE_FLOOR_INFO = new TerrainInfo(GEOMETRIC_BLUE_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(79, 196, 196), false, 0, 1.0);

	public static final String GEOMETRIC_GREEN_FLOOR = "Geometric Green Floor";
	public static final TerrainInfo GEOMETRIC_GREEN_FLOOR_INFO = new TerrainInfo(GEOMETRIC_GREEN_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(127, 212, 138), false, 0, 1.0);

	public static final String GEOMETRIC_PINK_FLOOR = "Geometric Pink Floor";
	public static final TerrainInfo GEOMETRIC_PINK_FLOOR_INFO = new TerrainInfo(GEOMETRIC_PINK_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(212, 118, 133), false, 0, 1.0);

	public static final String GEOMETRIC_PURPLE_FLOOR = "Geometric Purple Floor";
	public static final TerrainInfo GEOMETRIC_PURPLE_FLOOR_INFO = new TerrainInfo(GEOMETRIC_PURPLE_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(196, 79, 161), false, 0, 1.0);

	public static final String GEOMETRIC_RED_FLOOR = "Geometric Red Floor";
	public static final TerrainInfo GEOMETRIC_RED_FLOOR_INFO = new TerrainInfo(GEOMETRIC_RED_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(196, 79, 79), false, 0, 1.0);

	public static final String GEOMETRIC_YELLOW_FLOOR = "Geometric Yellow Floor";
	public static final TerrainInfo GEOMETRIC_YELLOW_FLOOR_INFO = new TerrainInfo(GEOMETRIC_YELLOW_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(212, 201, 127), false, 0, 1.0);

	public static final String GRILL_BROWN = "Floor Grill Brown";
	public static final TerrainInfo GRILL_BROWN_INFO = new TerrainInfo(GRILL_BROWN, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(97, 70, 44), false, 0, 1.0);

	public static final String GRILL_GREY = "Floor Grill Grey";
	public static final TerrainInfo GRILL_GREY_INFO = new TerrainInfo(GRILL_GREY, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(74, 71, 68), false, 0, 1.0);

	public static final String MARBLE_BEIGE = "Marble Beige";
	public static final TerrainInfo MARBLE_BEIGE_INFO = new TerrainInfo(MARBLE_BEIGE, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(245, 245, 220), false, 0, 1.0);

	public static final String MARBLE_BLUE = "Marble Blue";
	public static final TerrainInfo MARBLE_BLUE_INFO = new TerrainInfo(MARBLE_BLUE, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(0, 0, 188), false, 0, 1.0);

	public static final String MARBLE_GREEN = "Marble Green";
	public static final TerrainInfo MARBLE_GREEN_INFO = new TerrainInfo(MARBLE_GREEN, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(0, 188, 0), false, 0, 1.0);

	public static final String MARBLE_RED = "Marble Red";
	public static final TerrainInfo MARBLE_RED_INFO = new TerrainInfo(MARBLE_RED, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(188, 0, 0), false, 0, 1.0);

	public static final String MARBLE_WHITE = "Marble White";
	public static final TerrainInfo MARBLE_WHITE_INFO = new TerrainInfo(MARBLE_WHITE, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(245, 245, 245), false, 0, 1.0);

	public static final String MARBLE_WHITE_BLACK = "Marble White BlackFloor";
	public static final TerrainInfo MARBLE_WHITE_BLACK_INFO = new TerrainInfo(MARBLE_WHITE_BLACK, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(200, 200, 200), false, 0, 1.0);

	public static final String MEXICAN_BLUE_FLOOR = "Mexican Blue Floor";
	public static final TerrainInfo MEXICAN_BLUE_FLOOR_INFO = new TerrainInfo(MEXICAN_BLUE_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(216, 213, 188), false, 0, 1.0);

	public static final String MEXICAN_GREEN_FLOOR = "Mexican Green Floor";
	public static final TerrainInfo MEXICAN_GREEN_FLOOR_INFO = new TerrainInfo(MEXICAN_GREEN_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(216, 188, 197), false, 0, 1.0);

	public static final String MEXICAN_PURPLE_FLOOR = "Mexican Purple Floor";
	public static final TerrainInfo MEXICAN_PURPLE_FLOOR_INFO = new TerrainInfo(MEXICAN_PURPLE_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(188, 216, 193), false, 0, 1.0);

	public static final String ORIENTAL_BLUE_FLOOR = "Oriental Blue Floor";
	public static final TerrainInfo ORIENTAL_BLUE_FLOOR_INFO = new TerrainInfo(ORIENTAL_BLUE_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(241, 195, 255), false, 0, 1.0);

	public static final String ORIENTAL_GREEN_FLOOR = "Oriental Green Floor";
	public static final TerrainInfo ORIENTAL_GREEN_FLOOR_INFO = new TerrainInfo(ORIENTAL_GREEN_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(195, 255, 222), false, 0, 1.0);

	public static final String ORIENTAL_ORANGE_FLOOR = "Oriental Orange Floor";
	public static final TerrainInfo ORIENTAL_ORANGE_FLOOR_INFO = new TerrainInfo(ORIENTAL_ORANGE_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(237, 255, 195), false, 0, 1.0);

	public static final String ORIENTAL_PURPLE_FLOOR = "Oriental Purple Floor";
	public static final TerrainInfo ORIENTAL_PURPLE_FLOOR_INFO = new TerrainInfo(ORIENTAL_PURPLE_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(255, 195, 220), false, 0, 1.0);

	public static final String ORIENTAL_RED_FLOOR = "Oriental Red Floor";
	public static final TerrainInfo ORIENTAL_RED_FLOOR_INFO = new TerrainInfo(ORIENTAL_RED_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(255, 249, 194), false, 0, 1.0);

	public static final String ORIENTAL_YELLOW_FLOOR = "Oriental Yellow Floor";
	public static final TerrainInfo ORIENTAL_YELLOW_FLOOR_INFO = new TerrainInfo(ORIENTAL_YELLOW_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(202, 255, 195), false, 0, 1.0);

	public static final String PARQUET_BLUE_FLOOR = "Parquet Blue Floor";
	public static final TerrainInfo PARQUET_BLUE_FLOOR_INFO = new TerrainInfo(PARQUET_BLUE_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(35, 2, 202), false, 0, 1.0);

	public static final String PARQUET_GREEN_FLOOR = "Parquet Green Floor";
	public static final TerrainInfo PARQUET_GREEN_FLOOR_INFO = new TerrainInfo(PARQUET_GREEN_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(30, 202, 2), false, 0, 1.0);

	public static final String PARQUET_ORANGE_FLOOR = "Parquet Orange Floor";
	public static final TerrainInfo PARQUET_ORANGE_FLOOR_INFO = new TerrainInfo(PARQUET_ORANGE_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(202, 124, 2), false, 0, 1.0);

	public static final String PARQUET_PURPLE_FLOOR = "Parquet Purple Floor";
	public static final TerrainInfo PARQUET_PURPLE_FLOOR_INFO = new TerrainInfo(PARQUET_PURPLE_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(153, 2, 202), false, 0, 1.0);

	public static final String PARQUET_RED_FLOOR = "Parquet Red Floor";
	public static final TerrainInfo PARQUET_RED_FLOOR_INFO = new TerrainInfo(PARQUET_RED_FLOOR, 1,
			CATEGORY_DUNGEON_TERRAIN, new Color(202, 22, 2), false, 0, 1.0);
	
	static {
		// Registers the built-in types under their name constants, so lookups by those constants
		// succeed; putting a key a second time keeps only the later info.
		TERRAIN_INFOS.put(BLANK, BLANK_INFO);
		TERRAIN_INFOS.put(BORDER_ONLY, BORDER_ONLY_INFO);
		TERRAIN_INFOS.put(EMPTY, EMPTY_INFO);
		TERRAIN_INFOS.put(BADLANDS, BADLANDS_INFO);
		TERRAIN_INFOS.put(BEACH, BEACH_INFO);
		TERRAIN_INFOS.put(BROKEN_LANDS, BROKEN_LANDS_INFO);
		TERRAIN_INFOS.put(BROKEN_LANDS_UNDERDARK, BROKEN_LANDS_UNDERDARK_INFO);
		TERRAIN_INFOS.put(OPEN_UNDERDARK, OPEN_UNDERDARK_INFO);
		TERRAIN_INFOS.put(CACTUS, CACTUS_INFO);
		TERRAIN_INFOS.put(COASTAL_DESERT, COASTAL_DESERT_INFO);
		TERRAIN_INFOS.put(COLD_DESERT, COLD_DESERT_INFO);
		TERRAIN_INFOS.put(CULTIVATED_FARMLAND, CULTIVATED_FARMLAND_INFO);
		TERRAIN_INFOS.put(FARMLAND, FARMLAND_INFO);
		TERRAIN_INFOS.put(EVERGREEN_HILLS, EVERGREEN_HILLS_INFO);
		TERRAIN_INFOS.put(EVERGREEN_MOUNTAIN, EVERGREEN_MOUNTAIN_INFO);
		TERRAIN_INFOS.put(EVERGREEN_MOUNTAINS, EVERGREEN_MOUNTAINS_INFO);
		TERRAIN_INFOS.put(EVERGREEN_WETLANDS, EVERGREEN_WETLANDS_INFO);
		TERRAIN_INFOS.put(DEAD_FOREST, DEAD_FOREST_INFO);
		TERRAIN_INFOS.put(DEAD_FOREST_HILLS, DEAD_FOREST_HILLS_INFO);
		TERRAIN_INFOS.put(DEAD_FOREST_MOUNTAIN, DEAD_FOREST_MOUNTAIN_INFO);
		TERRAIN_INFOS.put(DEAD_FOREST_MOUNTAINS, DEAD_FOREST_MOUNTAINS_INFO);
		TERRAIN_INFOS.put(DEAD_FOREST_WETLANDS, DEAD_FOREST_WETLANDS_INFO);
		TERRAIN_INFOS.put(DEEP_SEA, DEEP_SEA_INFO);
		TERRAIN_INFOS.put(DEEP_OCEAN, DEEP_OCEAN_INFO);
		TERRAIN_INFOS.put(FORESTED_HILLS, FORESTED_HILLS_INFO);
		TERRAIN_INFOS.put(FORESTED_MOUNTAIN, FORESTED_MOUNTAIN_INFO);
		TERRAIN_INFOS.put(FORESTED_MOUNTAINS, FORESTED_MOUNTAINS_INFO);
		TERRAIN_INFOS.put(FORESTED_WETLANDS, FORESTED_WETLANDS_INFO);
		TERRAIN_INFOS.put(FUNGAL_FOREST, FUNGAL_FOREST_INFO);
		TERRAIN_INFOS.put(FUNGAL_FOREST_HEAVY, FUNGAL_FOREST_HEAVY_INFO);
		TERRAIN_INFOS.put(GLACIER, GLACIER_INFO);
		TERRAIN_INFOS.put(GRASSLAND, GRASSLAND_INFO);
		TERRAIN_INFOS.put(GRASSLAND_HILLS, GRASSLAND_HILLS_INFO);
		TERRAIN_INFOS.put(GRASSLAND_POOR, GRASSLAND_POOR_INFO);
		TERRAIN_INFOS.put(GRAZING_LAND, GRAZING_LAND_INFO);
		TERRAIN_INFOS.put(HEAVY_CACTUS, HEAVY_CACTUS_INFO);
		TERRAIN_INFOS.put(HEAVY_EVERGREEN, HEAVY_EVERGREEN_INFO);
		TERRAIN_INFOS.put(HEAVY_FOREST, HEAVY_FOREST_INFO);
		TERRAIN_INFOS.put(HILLS, HILLS_INFO);
		TERRAIN_INFOS.put(HILLS_GRASSY, HILLS_GRASSY_INFO);
		TERRAIN_INFOS.put(JUNGLE, JUNGLE_INFO);
		TERRAIN_INFOS.put(JUNGLE_LIGHT, JUNGLE_LIGHT_INFO);
		TERRAIN_INFOS.put(JUNGLE_WETLANDS, JUNGLE_WETLANDS_INFO);
		TERRAIN_INFOS.put(KELP_FOREST, KELP_FOREST_INFO);
		TERRAIN_INFOS.put(KELP_FOREST_HEAVY, KELP_FOREST_HEAVY_INFO);
		TERRAIN_INFOS.put(JUNGLE_HILLS, JUNGLE_HILLS_INFO);
		TERRAIN_INFOS.put(JUNGLE_MOUNTAIN, JUNGLE_MOUNTAIN_INFO);
		TERRAIN_INFOS.put(JUNGLE_MOUNTAINS, JUNGLE_MOUNTAINS_INFO);
		TERRAIN_INFOS.put(LAVA, LAVA_INFO);
		TERRAIN_INFOS.put(LIGHT_EVERGREEN, LIGHT_EVERGREEN_INFO);
		TERRAIN_INFOS.put(LIGHT_FOREST, LIGHT_FOREST_INFO);
		TERRAIN_INFOS.put(MARSH, MARSH_INFO);
		TERRAIN_INFOS.put(MIXED_FOREST, MIXED_FOREST_INFO);
		TERRAIN_INFOS.put(MIXED_FOREST_HEAVY, MIXED_FOREST_HEAVY_INFO);
		TERRAIN_INFOS.put(MIXED_FOREST_HILLS, MIXED_FOREST_HILLS_INFO);
		TERRAIN_INFOS.put(MIXED_FOREST_MOUNTAIN, MIXED_FOREST_MOUNTAIN_INFO);
		TERRAIN_INFOS.put(MIXED_FOREST_MOUNTAINS, MIXED_FOREST_MOUNTAINS_INFO);
		TERRAIN_INFOS.put(MOOR, MOOR_INFO);
		TERRAIN_INFOS.put(MOSS, MOSS_INFO);
		TERRAIN_INFOS.put(MOUNTAIN, MOUNTAIN_INFO);
		TERRAIN_INFOS.put(MOUNTAINS, MOUNTAINS_INFO);
		TERRAIN_INFOS.put(MUD, MUD_INFO);
		TERRAIN_INFOS.put(OCEAN, OCEAN_INFO);
		TERRAIN_INFOS.put(REEFS, REEFS_INFO);
		TERRAIN_INFOS.put(ROCK_SOLID, ROCK_SOLID_INFO);
		TERRAIN_INFOS.put(ROCKY_DESERT, ROCKY_DESERT_INFO);
		TERRAIN_INFOS.put(SAND_DUNES, SAND_DUNES_INFO);
		TERRAIN_INFOS.put(SANDY_DESERT, SANDY_DESERT_INFO);
		TERRAIN_INFOS.put(SAVANNA, SAVANNA_INFO);
		TERRAIN_INFOS.put(SEA, SEA_INFO);
		TERRAIN_INFOS.put(SHOALS, SHOALS_INFO);
		TERRAIN_INFOS.put(SHRUBLAND, SHRUBLAND_INFO);
		TERRAIN_INFOS.put(SHRUBLAND_HILLS, SHRUBLAND_HILLS_INFO);
		TERRAIN_INFOS.put(SNOW_FIELDS, SNOW_FIELDS_INFO);
		TERRAIN_INFOS.put(SNOWCAPPED_MOUNTAIN, SNOWCAPPED_MOUNTAIN_INFO);
		TERRAIN_INFOS.put(SNOWCAPPED_MOUNTAINS, SNOWCAPPED_MOUNTAINS_INFO);
		TERRAIN_INFOS.put(STEPPE, STEPPE_INFO);
		TERRAIN_INFOS.put(SWAMP, SWAMP_INFO);
		TERRAIN_INFOS.put(VOLCANO, VOLCANO_INFO);
		TERRAIN_INFOS.put(VOLCANO_DORMANT, VOLCANO_DORMANT_INFO);
		TERRAIN_INFOS.put(STARS, STARS_INFO);
		TERRAIN_INFOS.put(NEBULA, NEBULA_INFO);
		TERRAIN_INFOS.put(FILL_FOREST, FILL_FOREST_INFO);
		TERRAIN_INFOS.put(FILL_BADLANDS, FILL_BADLANDS_INFO);
		TERRAIN_INFOS.put(FILL_MOUNTAINS, FILL_MOUNTAINS_INFO);
		TERRAIN_INFOS.put(FILL_WHEATFIELDS, FILL_WHEATFIELDS_INFO);
				
		// These calls change shared info objects, so every Terrain of these types is affected:
		// Border Only draws no fill and a border when zSetting allows it, and Empty draws no fill.
		BORDER_ONLY_INFO.setFill(false);
		BORDER_ONLY_INFO.setDrawBorder(true);
		EMPTY_INFO.setFill(false);
		
		//Adjacency weights used by the map generator
		double[] farmlandadjter = {0.03,0.03,0.11,0.34,0.06,0.06,0.04,0.04,0.03,0.03,0.23};
		// Each type gets three eleven-entry weight arrays, the plain, continent and islands
		// variants, passed as they are. The farmland rows each add up to 1.0, for example
		// 0.03+0.03+0.11+0.34+0.06+0.06+0.04+0.04+0.03+0.03+0.23.
		FARMLAND_INFO.setAdjacentTerrainValues(farmlandadjter);
		double[] farmlandadjcont = {0.04,0.04,0.17,0.30,0.09,0.09,0.05,0.05,0.04,0.04,0.09};
		FARMLAND_INFO.setAdjacentTerrainContinentValues(farmlandadjcont);
		double[] farmlandadjisl = {0.01,0.01,0.06,0.12,0.05,0.04,0.03,0.03,0.02,0.02,0.61};
		FARMLAND_INFO.setAdjacentTerrainIslandsValues(farmlandadjisl);
		
		double[] fhadjter = {0.04,0.04,0.06,0.06,0.08,0.08,0.18,0.09,0.09,0.08,0.20};
		FORESTED_HILLS_INFO.setAdjacentTerrainValues(fhadjter);
		double[] fhadjcont = {0.04,0.04,0.06,0.06,0.10,0.10,0.23,0.11,0.11,0.10,0.05};
		FORESTED_HILLS_INFO.setAdjacentTerrainContinentValues(fhadjcont);
		double[] fhadjisl = {0.02,0.02,0.03,0.03,0.05,0.05,0.08,0.05,0.05,0.04,0.58};
		FORESTED_HILLS_INFO.setAdjacentTerrainIslandsValues(fhadjisl);
		
		double[] fmadjter = {0.04,0.04,0.06,0.06,0.08,0.08,0.09,0.18,0.08,0.09,0.20};
		FORESTED_MOUNTAINS_INFO.setAdjacentTerrainValues(fmadjter);
		double[] fmadjcont = {0.04,0.04,0.06,0.06,0.10,0.10,0.11,0.23,0.10,0.11,0.05};
		FORESTED_MOUNTAINS_INFO.setAdjacentTerrainContinentValues(fmadjcont);
		double[] fmadjisl = {0.01,0.01,0.02,0.02,0.04,0.04,0.04,0.13,0.04,0.04,0.61};
		FORESTED_MOUNTAINS_INFO.setAdjacentTerrainIslandsValues(fmadjisl);
		
		double[] gradjter = {0.05,0.05,0.29,0.08,0.08,0.06,0.06,0.02,0.05,0.05,0.21};
		GRASSLAND_INFO.setAdjacentTerrainValues(gradjter);
		double[] gradjcont = {0.05,0.05,0.35,0.10,0.10,0.08,0.08,0.02,0.06,0.05,0.06};
		GRASSLAND_INFO.setAdjacentTerrainContinentValues(gradjcont);
		double[] gradjisl = {0.03,0.03,0.10,0.06,0.06,0.04,0.04,0.01,0.03,0.03,0.57};
		GRASSLAND_INFO.setAdjacentTerrainIslandsValues(gradjisl);
		
		double[] hfadjter = {0.03,0.03,0.06,0.07,0.12,0.16,0.10,0.10,0.04,0.04,0.25};
		HEAVY_FOREST_INFO.setAdjacentTerrainValues(hfadjter);
		double[] hfadjcont = {0.03,0.03,0.06,0.09,0.15,0.20,0.12,0.12,0.05,0.05,0.10};
		HEAVY_FOREST_INFO.setAdjacentTerrainContinentValues(hfadjcont);
		double[] hfadjisl = {0.02,0.02,0.03,0.04,0.06,0.08,0.05,0.05,0.03,0.03,0.59};
		HEAVY_FOREST_INFO.setAdjacentTerrainIslandsValues(hfadjisl);
		
		double[] hiadjter = {0.05,0.05,0.08,0.05,0.05,0.05,0.12,0.08,0.19,0.08,0.20};
		HILLS_INFO.setAdjacentTerrainValues(hiadjter);
		double[] hiadjcont = {0.05,0.05,0.10,0.05,0.05,0.05,0.15,0.10,0.25,0.10,0.05};
		HILLS_INFO.setAdjacentTerrainContinentValues(hiadjcont);
		double[] hiadjisl = {0.03,0.03,0.04,0.03,0.03,0.03,0.06,0.05,0.09,0.04,0.57};
		HILLS_INFO.setAdjacentTerrainIslandsValues(hiadjisl);
		
		double[] lfadjter = {0.03,0.03,0.05,0.08,0.16,0.12,0.10,0.10,0.04,0.04,0.25};
		LIGHT_FOREST_INFO.setAdjacentTerrainValues(lfadjter);
		double[] lfadjcont = {0.03,0.03,0.06,0.09,0.20,0.15,0.12,0.12,0.05,0.05,0.10};
		LIGHT_FOREST_INFO.setAdjacentTerrainContinentValues(lfadjcont);
		double[] lfadjisl = {0.02,0.02,0.03,0.04,0.09,0.06,0.05,0.05,0.03,0.03,0.58};
		LIGHT_FOREST_INFO.setAdjacentTerrainIslandsValues(lfadjisl);
		
		double[] moadjter = {0.05,0.05,0.08,0.05,0.05,0.05,0.08,0.12,0.08,0.19,0.20};
		MOUNTAINS_INFO.setAdjacentTerrainValues(moadjter);
		double[] moadjcont = {0.05,0.05,0.10,0.05,0.05,0.05,0.10,0.15,0.10,0.25,0.05};
		MOUNTAINS_INFO.setAdjacentTerrainContinentValues(moadjcont);
		double[] moadjisl = {0.03,0.03,0.04,0.03,0.03,0.03,0.04,0.06,0.05,0.10,0.56};
		MOUNTAINS_INFO.setAdjacentTerrainIslandsValues(moadjisl);
		
		// Ocean's plain and continent arrays are identical, each with 0.925 as its last entry and
		// zero for the first two.
		double[] ocadjter = {0,0,0.005,0.01,0.01,0.01,0.01,0.01,0.01,0.01,0.925};
		OCEAN_INFO.setAdjacentTerrainValues(ocadjter);
		double[] ocadjcont = {0,0,0.005,0.01,0.01,0.01,0.01,0.01,0.01,0.01,0.925};
		OCEAN_INFO.setAdjacentTerrainContinentValues(ocadjcont);
		double[] ocadjisl = {0.01,0.01,0.02,0.03,0.03,0.03,0.03,0.03,0.03,0.03,0.75};
		OCEAN_INFO.setAdjacentTerrainIslandsValues(ocadjisl);
		
		// Rocky and sandy desert mirror each other: in all three variants the first two weights
		// are swapped and every other entry is the same.
		double[] rdadjter = {0.29,0.14,0.06,0.06,0.06,0.02,0.02,0.01,0.08,0.06,0.20};
		ROCKY_DESERT_INFO.setAdjacentTerrainValues(rdadjter);
		double[] rdadjcont = {0.38,0.19,0.06,0.06,0.06,0.02,0.02,0.01,0.09,0.06,0.05};
		ROCKY_DESERT_INFO.setAdjacentTerrainContinentValues(rdadjcont);
		double[] rdadjisl = {0.18,0.08,0.03,0.03,0.03,0.01,0.01,0.00,0.04,0.03,0.56};
		ROCKY_DESERT_INFO.setAdjacentTerrainIslandsValues(rdadjisl);
		
		double[] sdadjter = {0.14,0.29,0.06,0.06,0.06,0.02,0.02,0.01,0.08,0.06,0.20};
		SANDY_DESERT_INFO.setAdjacentTerrainValues(sdadjter);
		double[] sdadjcont = {0.19,0.38,0.06,0.06,0.06,0.02,0.02,0.01,0.09,0.06,0.05};
		SANDY_DESERT_INFO.setAdjacentTerrainContinentValues(sdadjcont);
		double[] sdadjisl = {0.08,0.18,0.03,0.03,0.03,0.01,0.01,0.00,0.04,0.03,0.56};
		SANDY_DESERT_INFO.setAdjacentTerrainIslandsValues(sdadjisl);
		
	
		// Feature types are registered with a null colour and the same string as key and name;
		// drawFeature finds them by the name stored in a terrain's features map, so the constants
		// further down must match these literals exactly.
		TERRAIN_INFOS.put("Fruit for Light Woods", new TerrainInfo("Fruit for Light Woods", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Fruit for Heavy Woods", new TerrainInfo("Fruit for Heavy Woods", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Fruit for Hills-Mtns", new TerrainInfo("Fruit for Hills-Mtns", 1, CATEGORY_SETTLEMENT, null, true) );
		
		TERRAIN_INFOS.put("Bear", new TerrainInfo("Bear", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Bison", new TerrainInfo("Bison", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Brick", new TerrainInfo("Brick", 1, CATEGORY_SYMBOL, null, true) );

		TERRAIN_INFOS.put("Dinosaur Brontosaurus", new TerrainInfo("Dinosaur Brontosaurus", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Camel", new TerrainInfo("Camel", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Cattle", new TerrainInfo("Cattle", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Corn", new TerrainInfo("Corn", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Dragon", new TerrainInfo("Dragon", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Elephant", new TerrainInfo("Elephant", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Fruit", new TerrainInfo("Fruit", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Glass", new TerrainInfo("Glass", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Honey", new TerrainInfo("Honey", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Horse", new TerrainInfo("Horse", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Lion", new TerrainInfo("Lion", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Olive Oil", new TerrainInfo("Olive Oil", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Pigs", new TerrainInfo("Pigs", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Sheep", new TerrainInfo("Sheep", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Spices", new TerrainInfo("Spices", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Dinosaur T-Rex", new TerrainInfo("Dinosaur T-Rex", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Wheat", new TerrainInfo("Wheat", 1, CATEGORY_SYMBOL, null, true) );
		

		TERRAIN_INFOS.put("AA Gun", new TerrainInfo("AA Gun", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Airbase", new TerrainInfo("Airbase", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Aircraft Carrier", new TerrainInfo("Aircraft Carrier", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Ancient Soldier", new TerrainInfo("Ancient Soldier", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Artillery", new TerrainInfo("Artillery", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Army Base", new TerrainInfo("Army Base", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Battle", new TerrainInfo("Battle", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Primitive Battle", new TerrainInfo("Primitive Battle", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Battleship", new TerrainInfo("Battleship", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Bomber", new TerrainInfo("Bomber", 1, CATEGORY_SYMBOL, null, true) );
		
		TERRAIN_INFOS.put("X", new TerrainInfo("X", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Resource", new TerrainInfo("Resource", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Landmark", new TerrainInfo("Landmark", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Gemstones", new TerrainInfo("Gemstones", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Plant", new TerrainInfo("Plant", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Tombstone", new TerrainInfo("Tombstone", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Windmill", new TerrainInfo("Windmill", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Bridge", new TerrainInfo("Bridge", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Landmark", new TerrainInfo("Landmark", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Trap", new TerrainInfo("Trap", 1, CATEGORY_SYMBOL, null, true) );
		
		TERRAIN_INFOS.put("Camp", new TerrainInfo("Camp", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Campsite", new TerrainInfo("Campsite", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Capital", new TerrainInfo("Capital", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Cave", new TerrainInfo("Cave", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Castle", new TerrainInfo("Castle", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Church", new TerrainInfo("Church", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("City", new TerrainInfo("City", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Clan Moot", new TerrainInfo("Clan Moot", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Cruiser", new TerrainInfo("Cruiser", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Destroyer", new TerrainInfo("Destroyer", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Dungeon", new TerrainInfo("Dungeon", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Fishing", new TerrainInfo("Fishing", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Fort", new TerrainInfo("Fort", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Ice Flow", new TerrainInfo("Ice Flow", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Igloo", new TerrainInfo("Igloo", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Knight", new TerrainInfo("Knight", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Lighthouse", new TerrainInfo("Lighthouse", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Mines", new TerrainInfo("Mines", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Modern Capital", new TerrainInfo("Modern Capital", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Modern City", new TerrainInfo("Modern City", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Crater", new TerrainInfo("Crater", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Monolith", new TerrainInfo("Monolith", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Monument", new TerrainInfo("Monument", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Point of Interest", new TerrainInfo("Point of Interest", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Pyramid", new TerrainInfo("Pyramid", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Radiation", new TerrainInfo("Radiation", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Ranch", new TerrainInfo("Ranch", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Rock", new TerrainInfo("Rock", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Ruins", new TerrainInfo("Ruins", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Ruined City", new TerrainInfo("Ruined City", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Sailship", new TerrainInfo("Sailship", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Shipwreck", new TerrainInfo("Shipwreck", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Shrine", new TerrainInfo("Shrine", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Space Ship", new TerrainInfo("Space Ship", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Star", new TerrainInfo("Star", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Statue", new TerrainInfo("Statue", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Submarine", new TerrainInfo("Submarine", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Tee-pee", new TerrainInfo("Tee-pee", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Temple", new TerrainInfo("Temple", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Totem", new TerrainInfo("Totem", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Tower", new TerrainInfo("Tower", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Town", new TerrainInfo("Town", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Transport Ship", new TerrainInfo("Transport Ship", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Village", new TerrainInfo("Village", 1, CATEGORY_SETTLEMENT, null, true) );
		TERRAIN_INFOS.put("Whaling", new TerrainInfo("Whaling", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Winery", new TerrainInfo("Winery", 1, CATEGORY_SYMBOL, null, true) );
		TERRAIN_INFOS.put("Port", new TerrainInfo("Port", 1, CATEGORY_SETTLEMENT, null, true) );

		TERRAIN_INFOS.put("Cathedral", new TerrainInfo("Cathedral", 1, CATEGORY_SYMBOL, null, true) );

		
		TERRAIN_INFOS.put("Oasis", new TerrainInfo("Oasis", 1, CATEGORY_SYMBOL, null, true) );

		
		TERRAIN_INFOS.put("Geyser", new TerrainInfo("Geyser", 1, CATEGORY_SYMBOL, null, true) );

		
		TERRAIN_INFOS.put("Whirlpool", new TerrainInfo("Whirlpool", 1, CATEGORY_SYMBOL, null, true) );

		TERRAIN_INFOS.put("Monster Lair", new TerrainInfo("Monster Lair", 1, CATEGORY_SYMBOL, null, true) );
		
		TERRAIN_INFOS.put("Waystation", new TerrainInfo("Waystation", 1, CATEGORY_SYMBOL, null, true) );
		
		TERRAIN_INFOS.put("Waterfall", new TerrainInfo("Waterfall", 1, CATEGORY_SYMBOL, null, true) );
		
		TERRAIN_INFOS.put("Oil Well", new TerrainInfo("Oil Well", 1, CATEGORY_SYMBOL, null, true) );

		TERRAIN_INFOS.put("Shellfish", new TerrainInfo("Shellfish", 1, CATEGORY_SYMBOL, null, true) );
		
		TERRAIN_INFOS.put("Factory", new TerrainInfo("Factory", 1, CATEGORY_SYMBOL, null, true) );

		TERRAIN_INFOS.put("Palace", new TerrainInfo("Palace", 1, CATEGORY_SYMBOL, null, true) );

		TERRAIN_INFOS.put("Infantry", new TerrainInfo("Infantry", 1, CATEGORY_SYMBOL, null, true) );

		TERRAIN_INFOS.put("Catapult", new TerrainInfo("Catapult", 1, CATEGORY_SYMBOL, null, true) );

		TERRAIN_INFOS.put("Seagrass", new TerrainInfo("Seagrass", 1, CATEGORY_SYMBOL, null, true) );

		TERRAIN_INFOS.put("Submerged Battle", new TerrainInfo("Submerged Battle", 1, CATEGORY_SYMBOL, null, true) );

		TERRAIN_INFOS.put("Good Magic Source", new TerrainInfo("Good Magic Source", 1, CATEGORY_SYMBOL, null, true) );

		TERRAIN_INFOS.put("Bad Magic Source", new TerrainInfo("Bad Magic Source", 1, CATEGORY_SYMBOL, null, true) );
		
		TERRAIN_INFOS.put("Wood", new TerrainInfo("Wood", 1, CATEGORY_SYMBOL, null, true) );
		
		
		TERRAIN_INFOS.put("Asteroids", new TerrainInfo("Asteroids", 1, CATEGORY_COSMIC, null, true) );
		TERRAIN_INFOS.put("Black Hole", new TerrainInfo("Black Hole", 1, CATEGORY_COSMIC, null, true) );
		TERRAIN_INFOS.put("Jump Gate", new TerrainInfo("Jump Gate", 1, CATEGORY_COSMIC, null, true) );
		TERRAIN_INFOS.put("Planet", new TerrainInfo("Planet", 1, CATEGORY_COSMIC, null, true) );
		TERRAIN_INFOS.put("Ringed Planet", new TerrainInfo("Ringed Planet", 1, CATEGORY_COSMIC, null, true) );
		TERRAIN_INFOS.put("Space Station", new TerrainInfo("Space Station", 1, CATEGORY_COSMIC, null, true) );
		
		// Railroad pieces use the seven-argument constructor form, like the dungeon floors.
		TERRAIN_INFOS.put("Railroad N-S", new TerrainInfo("Railroad N-S", 1, CATEGORY_RAILROAD, null, true, 0, 1.0) );
		TERRAIN_INFOS.put("Railroad N-S-NE", new TerrainInfo("Railroad N-S-NE", 1, CATEGORY_RAILROAD, null, true, 0, 1.0) );
		TERRAIN_INFOS.put("Railroad N-S-NE-NW", new TerrainInfo("Railroad N-S-NE-NW", 1, CATEGORY_RAILROAD, null, true, 0, 1.0) );
		TERRAIN_INFOS.put("Railroad N-S-NE-NW-SE-SW", new TerrainInfo("Railroad N-S-NE-NW-SE-SW", 1, CATEGORY_RAILROAD, null, true, 0, 1.0) );
		TERRAIN_INFOS.put("Railroad N-S-NE-SE", new TerrainInfo("Railroad N-S-NE-SE", 1, CATEGORY_RAILROAD, null, true, 0, 1.0) );
		TERRAIN_INFOS.put("Railroad N-S-NW", new TerrainInfo("Railroad N-S-NW", 1, CATEGORY_RAILROAD, null, true, 0, 1.0) );
		TERRAIN_INFOS.put("Railroad N-S-NW-SE", new TerrainInfo("Railroad N-S-NW-SE", 1, CATEGORY_RAILROAD, null, true, 0, 1.0) );
		TERRAIN_INFOS.put("Railroad S", new TerrainInfo("Railroad S", 1, CATEGORY_RAILROAD, null, true, 0, 1.0) );
		TERRAIN_INFOS.put("Railroad S-NE-NW", new TerrainInfo("Railroad S-NE-NW", 1, CATEGORY_RAILROAD, null, true, 0, 1.0) );
		TERRAIN_INFOS.put("Railroad S-NE", new TerrainInfo("Railroad S-NE", 1, CATEGORY_RAILROAD, null, true, 0, 1.0) );

		
		// These star entries share the Cosmic category with the Stars and Nebula fill types and
		// the other space objects.
		TERRAIN_INFOS.put("A Star", new TerrainInfo("A Star", 1, CATEGORY_COSMIC, null, true) );
		TERRAIN_INFOS.put("B Star", new TerrainInfo("B Star", 1, CATEGORY_COSMIC, null, true) );
		TERRAIN_INFOS.put("F Star", new TerrainInfo("F Star", 1, CATEGORY_COSMIC, null, true) );
		TERRAIN_INFOS.put("G Star", new TerrainInfo("G Star", 1, CATEGORY_COSMIC, null, true) );
		TERRAIN_INFOS.put("K Star", new TerrainInfo("K Star", 1, CATEGORY_COSMIC, null, true) );
		TERRAIN_INFOS.put("M Star", new TerrainInfo("M Star", 1, CATEGORY_COSMIC, null, true) );
		TERRAIN_INFOS.put("O Star", new TerrainInfo("O Star", 1, CATEGORY_COSMIC, null, true) );
		TERRAIN_INFOS.put("Sun", new TerrainInfo("Sun", 1, CATEGORY_COSMIC, null, true) );
	}
	
	
	/**
	 * Name constants for the feature keys registered above; as compile-time constants they are
	 * inlined into callers, so changing a value here must be matched by the literal in the
	 * corresponding put call.
	 */
	public static final String AIRBASE = "Airbase";
	public static final String AA_GUN = "AA Gun";
	public static final String AIRCRAFT_CARRIER = "Aircraft Carrier";
	public static final String ARTILLERY = "Artillery";
	public static final String ANCIENT_SOLDIER = "Ancient Soldier";
	public static final String ARMYBASE = "Army Base";
	public static final String BATTLE_PRIMITIVE = "Primitive Battle";
	public static final String BATTLESHIP = "Battleship";
	public static final String BOMBER = "Bomber";
	
	public static final String BRICK = "Brick";

	public static final String CAMPSITE = "Campsite";
	public static final String CAPITAL = "Capital";
	public static final String CAVE = "Cave";
	
	public static final String BEAR = "Bear";
	public static final String BISON = "Bison";
	public static final String BRONTOSAUR = "Dinosaur Brontosaurus";
	public static final String CAMEL = "Camel";
	public static final String CATTLE = "Cattle";
	public static final String CORN = "Corn";
	public static final String GLASS = "Glass";
	public static final String PIGS = "Pigs";
	public static final String SHEEP = "Sheep";
	public static final String FRUIT = "Fruit";
	public static final String HONEY = "Honey";
	public static final String OLIVE_OIL = "Olive Oil";
	public static final String SPICES = "Spices";
	public static final String WHEAT = "Wheat";
	
	
	public static final String DRAGON = "Dragon";
	public static final String ELEPHANT = "Elephant";
	public static final String HORSE = "Horse";
	public static final String LION = "Lion";
	public static final String TREX = "Dinosaur T-Rex";

	public static final String CLAN_MOOT = "Clan Moot";
	public static final String CITY = "City";
	public static final String CRUISER = "Cruiser";
	public static final String DESTROYER = "Destroyer";
	public static final String DUNGEON = "Dungeon";
	public static final String FISHING = "Fishing";
	public static final String ICE_FLOW = "Ice Flow";
	public static final String IGLOO = "Igloo";
	public static final String TOWN = "Town";
	public static final String VILLAGE = "Village";
	public static final String CASTLE = "Castle";
	public static final String TOWER = "Tower";
	public static final String FORT = "Fort";
	public static final String CAMP = "Camp";
	public static final String ROCK = "Rock";
	public static final String RUINS = "Ruins";
	public static final String RUINED_CITY = "Ruined City";
	public static final String LIGHTHOUSE = "Lighthouse";
	public static final String RESOURCE = "Resource";
	public static final String GEMSTONES = "Gemstones";
	public static final String BRIDGE = "Bridge";
	public static final String TRAP = "Trap";
	public static final String PLANT = "Plant";
	public static final String TOMBSTONE = "Tombstone";
	public static final String X = "X";
	public static final String WINDMILL = "Windmill";
	
	public static final String LANDMARK = "Landmark";

	public static final String FRUITLIGHT = "Fruit for Light Woods";
	public static final String FRUITHEAVY = "Fruit for Heavy Woods";
	public static final String FRUITHILLS = "Fruit for Hills-Mtns";
	
	public static final String KNIGHT = "Knight";
	public static final String SHIPWRECK = "Shipwreck";
	public static final String WHALING = "Whaling";
	
	public static final String BATTLE = "Battle";
	
	public static final String MINES = "Mines";
	public static final String GEYSER = "Geyser";
	public static final String GOODMAGIC = "Good Magic Source";
	public static final String BADMAGIC = "Bad Magic Source";
	public static final String RADIATION = "Radiation";
	public static final String MODERN_CITY = "Modern City";
	public static final String MODERN_CAPITAL = "Modern Capital";
	public static final String CRATER = "Crater";
	
	public static final String MONOLITH = "Monolith";
	public static final String MONUMENT = "Monument";
	
	public static final String OIL_WELL = "Oil Well";

	public static final String SAILSHIP = "Sailship";
	
	public static final String SHELLFISH = "Shellfish";
	public static final String SUBMARINE = "Submarine";
	public static final String PALACE = "Palace";
	
	public static final String INFANTRY = "Infantry";
	
	public static final String FACTORY = "Factory";
	public static final String CATAPULT = "Catapult";
	
	public static final String SUBMERGED_BATTLE = "Submerged Battle";

	public static final String POINT_OF_INTEREST = "Point of Interest";
	
	public static final String PORT = "Port";
	public static final String PYRAMID = "Pyramid";
	public static final String RANCH = "Ranch";
	public static final String SHRINE = "Shrine";
	public static final String SPACESHIP = "Space Ship";
	public static final String STAR = "Star";
	public static final String STATUE = "Statue";
	public static final String TEE_PEE= "Tee-pee";
	public static final String TEMPLE = "Temple";
	public static final String TOTEM = "Totem";
	public static final String WOOD = "Wood";
	public static final String TRANSPORT_SHIP = "Transport Ship";
	public static final String WINERY = "Winery";

	public static final String WHIRLPOOL = "Whirlpool";
	public static final String MONSTER_LAIR = "Monster Lair";
	public static final String WAYSTATION = "Waystation";
	public static final String WATERFALL = "Waterfall";
	public static final String SEAGRASS = "Seagrass";
	
	
	/**
	 * Holds the same string as PORT, so both constants select the one registered Port feature.
	 */
	public static final String ANCHOR = "Port";

	public static final String CATHEDRAL = "Cathedral";
	
	public static final String CHURCH = "Church";
	public static final String OASIS = "Oasis";

	
	//------------------------Space Map Objects--------------------------
	
	public static final String ASTEROIDS = "Asteroids";
	/**
	 * Space object names, each equal to a Cosmic key registered in the static block.
	 */
	public static final String BLACKHOLE = "Black Hole";
	public static final String JUMPGATE = "Jump Gate";
	public static final String PLANET = "Planet";
	public static final String RINGEDPLANET = "Ringed Planet";
	public static final String SPACESTATION = "Space Station";
	public static final String STAR_A = "A Star";
	public static final String STAR_B = "B Star";
	public static final String STAR_F = "F Star";
	public static final String STAR_G = "G Star";
	public static final String STAR_K = "K Star";
	public static final String STAR_M = "M Star";
	public static final String STAR_O = "O Star";
	public static final String SUN = "Sun";
	
	
	//------------------------ ---------------------------------------------------------
	
	public static final String NONE = "None/Remove";	

	/**
	 * Railroad names used as feature keys; drawFeature finds a railroad's info only when the
	 * stored name equals a registered key.
	 */
	public static final String RAILROAD_N_S = "Railroad N-S";
	public static final String RAILROAD_N_S_NE = "Railroad N-S-NE";
	public static final String RAILROAD_N_S_NE_NW = "Railroad N-S-NE-NW";
	public static final String RAILROAD_N_S_NE_NW_SE_SW = "Railroad N-S-NE-NW-SE-SW";
	public static final String RAILROAD_N_S_NE_SE = "Railroad N-S-NE-SE";
	public static final String RAILROAD_N_S_NW = "Railroad N-S-NW";
	public static final String RAILROAD_N_S_NW_SE = "Railroad N-S-NW-SE";
	public static final String RAILROAD_N_S_NW_SE_SW = "Railroad N-S-NW-SE-SW";
	public static final String RAILROAD_S = "Railroad S";
	public static final String RAILROAD_S_NE = "Railroad S-NE";
	public static final String RAILROAD_S_NE_NW = "Railroad S-NE-NW";

	
	public static final String SETTLEMENT = "settlement";
	public static final String OTHER_SYMBOL = "other_symbol";
	public static final String OTHER = "other";
	
}
