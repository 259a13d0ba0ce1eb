/*
 * Keeps a shared registry of named line styles (tags, color, width, style enum and optional
 * texture name) and turns it to and from properties text. settingsToString writes a tab-separated
 * name list under linesettings and then five keyed lines per setting. parseSettings reads that
 * list back from a Properties object and rebuilds each entry, filling in defaults for a color or
 * width it cannot parse. Both static methods work on the same LINE_SETTINGS map, so a load with
 * clear set replaces what a later save will write.
 */
package com.obvibex.mapgen.model;

import com.obvibex.mapgen.Line;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * These LINE_SETTINGS represent maps of line descriptions and their attributes
 * to allow them to be persisted.
 */
public class LineSetting {
    /**
     * Global registry keyed by each setting's name, spaces kept; parseSettings stores entries this
     * way and settingsToString looks entries up again by getName, so the key must equal the name.
     */
    public static final Map<String, LineSetting> LINE_SETTINGS = new HashMap<>();

    private String name;
    private String tags;
    private Color color;
    private float width;
    private Line.Style style;
    private String texture;

    public LineSetting(String name, String tags, Color color, float width, Line.Style style, String texture) {
        this.name = name;
        this.tags = tags;
        this.color = color;
        this.width = width;
        this.style = style;
        this.texture = texture;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setStyle(Line.Style style) {
        this.style = style;
    }

    public void setTexture(String texture) {
        this.texture = texture;
    }

    public String getName() {
        return name;
    }

    public String getTags() {
        return tags;
    }

    public Color getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public Line.Style getStyle() {
        return style;
    }

    public String getTexture() {
        return texture;
    }

    public static String settingsToString() {
        //Line Settings data
        StringBuilder sb = new StringBuilder();
        // The first line holds the raw names joined by tabs, for example linesettings=Main
        // Road<TAB>River, and parseSettings splits it on tabs to find which keyed lines to read.
        sb.append("linesettings="); //TODO:escaping
        Iterator<String> lskiter = LINE_SETTINGS.keySet().iterator();

        while (lskiter.hasNext()) {
            sb.append(lskiter.next());

            if (lskiter.hasNext()) {
                sb.append("\t");
            }
        }
        sb.append("\n");

        Iterator<LineSetting> lsiter = LINE_SETTINGS.values().iterator();
        while (lsiter.hasNext()) {
            // Each per-field line below looks the setting up again by its own name, which finds
            // this same object only because every key equals its setting's name.
            LineSetting ls = lsiter.next();
            String symbolname = ls.getName();
            // Spaces become underscores only in the per-field keys, so Main Road yields lines such
            // as Main_Road.width=3.0, while the name list keeps the space; parseSettings applies
            // the same replacement to find them.
            String symbolkey = symbolname.replace(' ', '_');
            // A null tags is written as the text "null" and a null texture as an empty value; the
            // color is written as a signed ARGB int from getRGB.
            sb.append(symbolkey).append(".tags=").append(LINE_SETTINGS.get(symbolname).getTags()).append("\n");
            sb.append(symbolkey).append(".color=").append(LINE_SETTINGS.get(symbolname).getColor().getRGB()).append("\n");
            sb.append(symbolkey).append(".style=").append(LINE_SETTINGS.get(symbolname).getStyle()).append("\n");
            sb.append(symbolkey).append(".width=").append(LINE_SETTINGS.get(symbolname).getWidth()).append("\n");
            String texture = LINE_SETTINGS.get(symbolname).getTexture();
            sb.append(symbolkey).append(".texture=").append(texture == null ? "" : texture).append("\n");
        }

        return sb.toString();
    }

    public static void parseSettings(Properties props, boolean clear) {

        String symbolnames = props.getProperty("linesettings");
        // The registry is cleared before the name list is checked, so with clear set a file that
        // has no linesettings entry leaves the registry empty.
        if (clear) {
            LINE_SETTINGS.clear();
        }

        //check to make sure this isn't an old file that doesn't have these elements
        if (symbolnames != null) {
            StringTokenizer st = new StringTokenizer(symbolnames, "\t");
            while (st.hasMoreTokens()) {
                String symbolname = st.nextToken();
                String symbolkey = symbolname.replace(' ', '_');
                String tag = props.getProperty(symbolkey + ".tags");
                Color c = Color.BLACK;
                String cs = props.getProperty(symbolkey + ".color");
                try {
                    // A missing color makes parseInt throw on null, and the catch keeps black; new
                    // Color(int) takes only the low 24 bits, so the loaded color is always opaque.
                    c = new Color(Integer.parseInt(cs));
                } catch (Exception e) {
                    System.err.println("Error parsing color when importing line settings. String was:" + cs);
                }

                // Enum.valueOf is not guarded: a missing or unknown style name throws out of
                // parseSettings, and the entries after it in the list are not loaded.
                Line.Style style = Line.Style.valueOf(props.getProperty(symbolkey + ".style"));

                float width = 3f;
                String ws = props.getProperty(symbolkey + ".width");
                try {
                    width = Float.parseFloat(ws);
                } catch (Exception e) {
                    System.err.println("Error parsing width (float) when importing line settings. String was:" + ws);
                }
                String texture = props.getProperty(symbolkey + ".texture");
                // The empty value that settingsToString writes for a null texture is turned back
                // into null here.
                if ("".equals(texture)) {
                    texture = null;
                }

                LineSetting ls = new LineSetting(symbolname, tag, c, width, style, texture);
                // A name that is already present is replaced, so loading with clear off merges the
                // file over the existing entries.
                LINE_SETTINGS.put(symbolname, ls);
            }

        }
    }
}
