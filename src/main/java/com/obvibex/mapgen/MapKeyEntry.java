/*
 * Holds one map key entry: its type, key, label, sort order and color, plus line drawing
 * attributes. The shorter constructor leaves every line field at its default, and neither
 * constructor sets lineCreationStyle.
 */
package com.obvibex.mapgen;

import java.awt.Color;

public class MapKeyEntry
{
    MapKeyFrame.MapKeyType type;
    String key;
    String label;
    int order;
    Color color;

    String lineType = null;
    Color lineColor = null;
    double lineWidth;
    Line.Style lineStyle;
    boolean lineIsSnapToVertex;
    Line.Creation_Style lineCreationStyle = null;

    public MapKeyEntry(MapKeyFrame.MapKeyType t, String k, String l, int o, Color c)
    {
        type = t;
        key = k;
        label = l;
        order = o;
        color = c;
    }

    /**
     * Used for line entries; this sets every line field except lineCreationStyle.
     */
    public MapKeyEntry(MapKeyFrame.MapKeyType t, String k, String l, int o, Color c, String linet,
                       Color linec, double linew, Line.Style linest, boolean lineissnap)
    {
        type = t;
        key = k;
        label = l;
        order = o;
        color = c;

        lineType = linet;
        lineColor = linec;
        lineWidth = linew;
        lineStyle = linest;
        lineIsSnapToVertex = lineissnap;
    }
}
