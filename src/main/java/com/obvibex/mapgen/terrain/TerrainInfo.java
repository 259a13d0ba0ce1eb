/*
 * Holds one terrain type's display settings for map drawing: name, category, background colour,
 * icons, fill and border flags, elevation, the scale factor for its hex icon, and three sets of
 * adjacency weights. The static isSimple flag is shared by every instance and decides which icon
 * slot getIcon and setIcon use. It also decides whether setNormalIcon or setSimpleIcon builds the
 * two derived sizes, basicIcon and scaledIcon. Set isSimple before loading icons, since the
 * derived sizes come only from the icon that matches the mode at that moment.
 */
package com.obvibex.mapgen.terrain;

import java.awt.Color;
import java.awt.Image;

public class TerrainInfo {

    String name;
    String category; //string display of category
    /**
     * Static, so one setting applies to every TerrainInfo at once. Changing it afterwards does not
     * rebuild any cached basic or scaled icons.
     */
    public static boolean isSimple = true;
    Image normalIcon;
    Image simpleIcon;
    Image scaledIcon;
    Image basicIcon;
    boolean fill = true;
    boolean drawBorder = false;
    boolean feature;
    Color backgroundColor;
    /**
     * The three weight arrays are picked by getTerrainValues with the dataset codes BASE_VALUES,
     * ISLAND_VALUES and CONTINENT_VALUES declared at the end of the class.
     */
    double[] adjacentTerrainValues;
    double[] adjacentTerrainContinentValues;
    double[] adjacentTerrainIslandsValues;
    /**
     * Fraction of the hex cell that scaledIcon fills. The shorter constructors pass .82.
     */
    double scaleFactor;
    boolean useIcon = true;
    String normalIconFilename = "";
    String simpleIconFilename = "";
    boolean isCustom = false;
    int elevation = 0;

    /**
     * Holds TYPE_SQUARE or TYPE_HEX. The constructor stores whatever int it is given without
     * checking it.
     */
    int type; // square or hex
    public static final int TYPE_SQUARE = 1;
    public static final int TYPE_HEX = 0;

    public TerrainInfo(String name, int type, String category, Color backgroundcolor, boolean isFeature) {
        // Uses elevation 0 and scale factor .82.
        this(name, type, category, backgroundcolor, isFeature, 0, .82d);
    }

    public TerrainInfo(String name, int type, String category, Color backgroundcolor, boolean isFeature, int elevation) {
        this(name, type, category, backgroundcolor, isFeature, elevation, .82d);
    }

    public TerrainInfo(String name, int type, String category, Color backgroundcolor, boolean isFeature, int elevation, double scalefactor) {
        this.name = name;
        this.type = type;
        this.category = category;
        this.backgroundColor = backgroundcolor;

        this.normalIcon = null;
        this.scaledIcon = null;
        this.basicIcon = null;

        this.scaleFactor = scalefactor;
        this.feature = isFeature;
        this.elevation = elevation;
    }

    public void setAsSimple() {
    }

    public void setAsNotSimple() {
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean s) {
        isCustom = s;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNormalIconFilename() {
        return normalIconFilename;
    }

    public void setNormalIconFilename(String iconFilename) {
        normalIconFilename = iconFilename;
    }

    public String getSimpleIconFilename() {
        return simpleIconFilename;
    }

    public void setSimpleIconFilename(String iconFilename) {
        simpleIconFilename = iconFilename;
    }

    /**
     * Returns whichever slot the shared isSimple flag selects. It can be null if that slot was
     * never set.
     */
    public Image getIcon() {
        if (isSimple) {
            return simpleIcon;
        }
        return normalIcon;
    }

    public void setIcon(Image icon) {

        // Writes to only one slot. The other slot and the cached basic and scaled sizes are left
        // as they were.
        if (isSimple) {
            simpleIcon = icon;
        } else {
            normalIcon = icon;
        }
    }

    public Image getNormalIcon() {
        return normalIcon;
    }

    /**
     * Sets the icons all at once. This precaches various sized icons to make displaying faster
     *
     * @param image
     */
    public void setNormalIcon(Image image) {

        this.normalIcon = image;
        // The normal image is always stored, but it is copied into the active slot and resized
        // only when the normal mode is active.
        if (!isSimple) {
            setIcon(image);

            // Keeps the aspect ratio and fits the image in a 26.24-unit box by the tighter axis.
            // For example, a 100x50 image gives w .2624 and h .5248, so the scale is .2624 and the
            // result is 26x13 after truncation. The image must already be loaded, because
            // getWidth(null) returns -1 while the size is unknown.
            double w = 26.24 / image.getWidth(null);
            double h = 26.24 / image.getHeight(null);
            double scale = (w < h ? w : h);
            basicIcon = image.getScaledInstance((int) (image.getWidth(null) * scale), (int) (image.getHeight(null) * scale), Image.SCALE_SMOOTH);

            // Same fit, but the box is the hex cell size from Terrain multiplied by this terrain's
            // scale factor.
            w = Terrain.getHexWidth() * getScaleFactor() / image.getWidth(null);
            h = Terrain.getHexHeight() * getScaleFactor() / image.getHeight(null);
            scale = (w < h ? w : h);
            scaledIcon = image.getScaledInstance((int) (image.getWidth(null) * scale), (int) (image.getHeight(null) * scale), Image.SCALE_SMOOTH);

        }
    }

    public Image getSimpleIcon() {
        return simpleIcon;
    }

    /**
     * Sets all the simple icons at once. This precaches various sized icons to make displaying faster
     *
     * @param image
     */
    public void setSimpleIcon(Image image) {

        this.simpleIcon = image;
        // Mirrors setNormalIcon for the simple mode, with the same 26.24 box and the same hex-size
        // fit.
        if (isSimple) {
            setIcon(image);

            double w = 26.24 / image.getWidth(null);
            double h = 26.24 / image.getHeight(null);
            double scale = (w < h ? w : h);
            basicIcon = image.getScaledInstance((int) (image.getWidth(null) * scale), (int) (image.getHeight(null) * scale), Image.SCALE_SMOOTH);

            w = Terrain.getHexWidth() * getScaleFactor() / image.getWidth(null);
            h = Terrain.getHexHeight() * getScaleFactor() / image.getHeight(null);
            scale = (w < h ? w : h);
            scaledIcon = image.getScaledInstance((int) (image.getWidth(null) * scale), (int) (image.getHeight(null) * scale), Image.SCALE_SMOOTH);

        }
    }

    public boolean isFeature() {
        return feature;
    }

    public void setFeature(boolean feature) {
        this.feature = feature;
    }

    public double getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public boolean isUseIcon() {
        return useIcon;
    }

    public void setUseIcon(boolean useIcon) {
        this.useIcon = useIcon;
    }

    public Image getScaledIcon() {
        return scaledIcon;
    }

    public void setScaledIcon(Image scaledIcon) {
        this.scaledIcon = scaledIcon;
    }

    /**
     * returns a small sized icon
     *
     * @return the small icon
     */
    public Image getBasicIcon() {
        return basicIcon;
    }

    public void setBasicIcon(Image basicIcon) {
        this.basicIcon = basicIcon;
    }

    public boolean isFill() {
        return fill;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public boolean isDrawBorder() {
        return drawBorder;
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public double[] getTerrainValues(int dataset) {
        // A dataset of 1 selects the island weights and 2 selects the continent weights. Any other
        // value, including 0, falls back to the base weights.
        if (dataset == 1) {
            return getAdjacentTerrainIslandsValues();
        } else if (dataset == 2) {
            return getAdjacentTerrainContinentValues();
        } else {
            return getAdjacentTerrainValues();
        }
    }

    public double[] getAdjacentTerrainValues() {
        return adjacentTerrainValues;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array show through here.
     */
    public void setAdjacentTerrainValues(double[] adjacentTerrainValues) {
        this.adjacentTerrainValues = adjacentTerrainValues;
    }

    public double[] getAdjacentTerrainContinentValues() {
        return adjacentTerrainContinentValues;
    }

    public void setAdjacentTerrainContinentValues(double[] adjacentTerrainContinentValues) {
        this.adjacentTerrainContinentValues = adjacentTerrainContinentValues;
    }

    public double[] getAdjacentTerrainIslandsValues() {
        return adjacentTerrainIslandsValues;
    }

    public void setAdjacentTerrainIslandsValues(double[] adjacentTerrainIslandsValues) {
        this.adjacentTerrainIslandsValues = adjacentTerrainIslandsValues;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getElevation() {
        return elevation;
    }

    public void setElevation(int elevation) {
        this.elevation = elevation;
    }

    public int getType() {
        return type;
    }

    /**
     * Dataset codes accepted by getTerrainValues.
     */
    public static final int BASE_VALUES = 0;
    public static final int ISLAND_VALUES = 1;
    public static final int CONTINENT_VALUES = 2;
}
