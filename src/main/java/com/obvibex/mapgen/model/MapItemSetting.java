/*
 * Holds the settings for one kind of map item (name, tags, image paths, attribution and loaded
 * images) and reads and writes the global MapItem.mapItems table as properties text. parseSettings
 * accepts two layouts: an older one where every property is one item packed into a tab-separated
 * value, and a newer one driven by a mapitems key list. Each item's image is resolved through
 * loadImage, which tries several places in turn and finally asks the user for a folder with a
 * dialog, updating Ographer.lastUsedDirectory on success. getSettingsAsString writes only the
 * newer layout.
 */
package com.obvibex.mapgen.model;

import com.obvibex.mapgen.MapItem;
import com.obvibex.mapgen.Ographer;
import com.obvibex.mapgen.Util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class MapItemSetting {
    private String key;
    private String name;
    private String tags;
    private String imageFileLocation;
    private String imageSimpleFileLocation;
    private String textureFileLocation;
    private String attribution;
    private BufferedImage image;
    private BufferedImage simpleImage;
    private BufferedImage texture;

    /**
     * The constructor does not set this flag, so every new setting starts with it false until
     * setCustom is called.
     */
    private boolean isCustom;

    public MapItemSetting(String key, String name, String tags,
                          String imageFileLocation, String imageSimpleFileLocation, String textureFileLocation, String attribution,
                          BufferedImage image, BufferedImage simpleImage, BufferedImage texture) {

        this.key = key;
        this.name = name;
        this.tags = tags;
        this.imageFileLocation = imageFileLocation;
        this.imageSimpleFileLocation = imageSimpleFileLocation;
        this.textureFileLocation = textureFileLocation;
        this.attribution = attribution;
        this.image = image;
        this.simpleImage = simpleImage;
        this.texture = texture;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean isCustom) {
        this.isCustom = isCustom;
    }

    public String getAttribution() {
        return attribution;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String t) {
        tags = t;
    }

    public String getImageFileLocation() {
        return imageFileLocation;
    }

    public void setImageFileLocation(String imageFileLocation) {
        this.imageFileLocation = imageFileLocation;
    }

    public String getImageSimpleFileLocation() {
        return imageSimpleFileLocation;
    }

    public void setImageSimpleFileLocation(String imageSimpleFileLocation) {
        this.imageSimpleFileLocation = imageSimpleFileLocation;
    }

    public String getTextureFileLocation() {
        return textureFileLocation;
    }

    public void setTextureFileLocation(String textureFileLocation) {
        this.textureFileLocation = textureFileLocation;
    }

    public BufferedImage getImage() {
        return image;
    }

    public void setImage(BufferedImage image) {
        this.image = image;
    }

    public BufferedImage getSimpleImage() {
        return simpleImage;
    }

    public void setSimpleImage(BufferedImage simpleImage) {
        this.simpleImage = simpleImage;
    }

    public BufferedImage getTexture() {
        return texture;
    }

    public void setTexture(BufferedImage texture) {
        this.texture = texture;
    }

    /**
     * Parse from a properties file. Supports older version format as well.
     *
     * @param o
     * @param miprops
     * @param propsdir
     * @param clear
     */
    public static void parseSettings(Object o, Properties miprops, File propsdir, boolean clear) {

        if (clear) {
            // The table is cleared before parsing starts, so with clear set, a file that then
            // fails to parse leaves the table empty or partly filled.
            MapItem.mapItems.clear();
        }

        // Any exception ends the whole load: items put before it stay in the table and the
        // remaining keys are skipped.
        try {
            //stored in a properties file
            String keystring = miprops.getProperty("mapitems");

            // Without a mapitems list, every property in the file is taken to be an item whose key
            // is the property name.
            if (keystring == null) {//old style:

                Object[] keys = miprops.keySet().toArray();
                for (Object key : keys) {
                    String k = (String) key;
                    String prop = miprops.getProperty(k);
                    // The old value holds name, tags, file and attribution in fields 0 to 3, for
                    // example Tree<TAB>forest<TAB>tree.png<TAB>CC-BY; fewer than four fields
                    // throws and ends the load.
                    String[] val = prop.split("\t");
                    //if the image is not found, loadImage pops a notice dialog

                    //TODO: This assumes full=simple and no texture icons!
                    String filename = val[2];
                    BufferedImage image = MapItemSetting.loadImage(o, propsdir, filename);
                    if (image == null) {
                        System.out.println("null:" + key);
                    }
                    // The simple image location is set to the text same and no texture is given,
                    // so only the full image is loaded.
                    MapItemSetting mis = new MapItemSetting(k, val[0], val[1], filename, "same", null, val[3],
                            image, null, null);
                    MapItem.mapItems.put(k, mis);
                }
            } else {//newer format with a key list
                // In the newer layout each listed key k has its fields under k.name, k.tags,
                // k.file and k.attribution.
                String[] keys = keystring.split("\t");
                for (String k : keys) {
                    String name = miprops.getProperty(k + ".name");
                    String tags = miprops.getProperty(k + ".tags");
                    // A missing tags entry becomes an empty string; name, file and attribution may
                    // stay null.
                    if (tags == null) {
                        tags = "";
                    }
                    String filename = miprops.getProperty(k + ".file");
                    String attribution = miprops.getProperty(k + ".attribution");
                    //if the image is not found, loadImage pops a notice dialog

                    BufferedImage image = MapItemSetting.loadImage(o, propsdir, filename);

                    MapItemSetting mis = new MapItemSetting(k, name, tags, filename, "same", null, attribution,
                            image, null, null);
                    MapItem.mapItems.put(k, mis);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //looks for the file in dir, then in each subdirectory
    private static Image recursiveLoadImage(File dir, String filename) {
        // The directory itself is checked for dir/filename first, and then each subdirectory is
        // searched the same way; a null or non-directory argument gives null.
        if (dir == null) {
            return null;
        }
        if (!dir.isDirectory()) {
            return null;
        }

        Image i = Util.readImage(dir + File.separator + filename);

        if (i != null) {
            return i;
        }

        // The search is depth-first in listFiles order, and the first match found anywhere below
        // ends it, so with two copies the first one reached wins.
        File[] files = dir.listFiles();
        for (File f : files) {
            if (f.isDirectory()) {
                i = recursiveLoadImage(f, filename);
            }
            if (i != null) {
                return i;
            }
        }
        return null;
    }

    /**
     * Looks in order at the resource icon, the path as given against the working directory, the
     * properties directory, every folder below the last used directory, and finally a folder the
     * user picks; the first image found is returned.
     */
    private static BufferedImage loadImage(Object o, File propsdir, String filename) {
        Image i;

        //see if image can be found from JAR
        BufferedImage image = Ographer.getIcon(o, filename);
        if (image != null) {
            return image;
        }

        //try using user's working directory
        i = Util.readImage(filename);

        if (i != null) {
            return Util.toBufferedImage(i);
        }

        //try using properties directory
        System.out.println(propsdir + ":" + filename + ":" + o);
        // The bundled defaults have no properties directory.
        i = propsdir == null ? null : Util.readImage(propsdir.getAbsolutePath() + File.separator + filename);
        if (i != null) {
            return Util.toBufferedImage(i);
        }

        //try the last used directory
        i = recursiveLoadImage(Ographer.lastUsedDirectory, filename);

        if (i != null) {
            return Util.toBufferedImage(i);
        }

        //warn the user
        JOptionPane.showMessageDialog(null,
                "Sorry, an image was not found.  Please select the parent folder of your " + filename + "\n"
                        + "image using the file chooser that appears when this dialog is closed.\n\n"
                        + "You may keep all the Cityographer/map images in one directory with any number of\n"
                        + "subdirectories.  If so, simply select that top-level directory with the file chooser.",
                "Image Not Found", JOptionPane.WARNING_MESSAGE);

        //request a new directory hint to find the lost image
        JFileChooser fileChooser = new JFileChooser(Ographer.lastUsedDirectory);
        // The chooser accepts only directories, because the chosen folder becomes the root of the
        // recursive search rather than the file itself.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = fileChooser.showOpenDialog(null);
        // Only an explicit cancel returns at once; any other result goes on to search the selected
        // file, and recursiveLoadImage gives null if that is null.
        if (returnVal == JFileChooser.CANCEL_OPTION) {
            return null;
        } else {
            i = recursiveLoadImage(fileChooser.getSelectedFile(), filename);
            if (i != null) {
                image = Util.toBufferedImage(i);
                // The last used directory is updated only when the image is found, so the next
                // missing image starts its search in the folder that worked.
                Ographer.lastUsedDirectory = fileChooser.getSelectedFile();
            }
        }

        // If the chosen folder does not hold the file, image is still the null from the resource
        // lookup, so the caller gets null.
        return image;
    }

    /**
     * Writes the newer layout: first the mapitems line with the keys joined by tabs, then four
     * lines per item; keys are written as they are, with no underscore replacement.
     */
    public static String getSettingsAsString() {
        StringBuilder sb = new StringBuilder();

        String keys = "mapitems=";
        for (MapItemSetting mi : MapItem.mapItems.values()) {

            String key = mi.key;
            // A tab is added only once a key has already been appended: the first key tree gives
            // mapitems=tree, and then rock gives mapitems=tree<TAB>rock.
            keys += ((keys.length() > "mapitems=".length()) ? "\t" : "") + key;

            sb.append(key + ".name=" + mi.name).append("\n");
            sb.append(key + ".tags=" + mi.tags).append("\n");
            sb.append(key + ".file=" + mi.imageFileLocation).append("\n");
            sb.append(key + ".attribution=" + mi.attribution).append("\n");
        }

        return keys + "\n" + sb.toString();
    }
}
