/*
 * Models a note placed at a hex position: a title, a building type, a free-form description
 * object, an ordering number and a type that says where the note belongs. The short constructor
 * makes a location-based note with order -1 and no graphic link. Each construction first makes
 * sure a class-wide Properties table has been loaded from a resource beside the class;
 * buildRoomDesc draws random text entries from that table to build a description.
 */
package com.obvibex.mapgen.model;

import java.util.Comparator;
import java.util.Properties;

public class Note {
    public static enum Note_Type {
        LOCATION_BASED, PREPENDED, POSTPENDED, MAP_ITEM
    }

    int hexX, hexY;
    String title;
    String link;
    Object description;

    Note_Type type;
    Integer order;
    String buildingType;
    String graphicLink;

    /**
     * Shared by all notes and loaded at most once, by the first constructor call.
     */
    static Properties dungeonographer_props = null;

    /** Orders notes by title, a note with no title as an empty one; notes that share a title all stay. */
    public static final Comparator<Note> BY_TITLE = Comparator.comparing(n -> n.getTitle() == null ? "" : n.getTitle());

    public Note(int hexx, int hexy, String title, String buildingtype, Object desc) {
        // A location-based note gets order -1 and no graphic link.
        this(hexx, hexy, title, desc, buildingtype, -1, Note_Type.LOCATION_BASED, null);
    }

    public Note(int hexx, int hexy, String title, Object desc, String buildingtype, int order, Note_Type type, String graphiclink) {
        // The field is set before load is called, so if the resource is missing or unreadable the
        // table stays empty and non-null, and later notes do not try to load it again.
        if (dungeonographer_props == null) {
            try {
                dungeonographer_props = new Properties();
                dungeonographer_props.load(this.getClass().getResourceAsStream("dungeonographer.properties"));
            } catch (Exception e) {
                System.err.println("Unable to load properties.");
            }
        }

        this.hexX = hexx;
        this.hexY = hexy;
        this.title = title;
        this.description = desc;
        buildingType = buildingtype;

        this.type = type;
        this.order = order;
        graphicLink = graphiclink;
    }

    public String getBuildingType() {
        return buildingType;
    }

    public void setBuildingType(String buildingType) {
        this.buildingType = buildingType;
    }

    public int getHexX() {
        return hexX;
    }

    public void setHexX(int hexX) {
        this.hexX = hexX;
    }

    public int getHexY() {
        return hexY;
    }

    public void setHexY(int hexY) {
        this.hexY = hexY;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getGraphicLink() {
        return graphicLink;
    }

    public void setGraphicLink(String graphiclink) {
        this.graphicLink = graphiclink;
    }


    public Object getDescription() {
        return description;
    }

    public void setDescription(Object description) {
        this.description = description;
    }

    public Note_Type getType() {
        return type;
    }

    public void setType(Note_Type type) {
        this.type = type;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * Builds text recursively: key.points lists comma-separated parts, and for each part one
     * numbered variant is picked at random, its text added as a line, and then the variant's own
     * key is expanded the same way.
     */
    private String buildRoomDesc(String key) {
        String desc = "";
        String entries = dungeonographer_props.getProperty(key + ".points");
        if (entries != null && !entries.equals("")) {
            String[] parts = entries.split(",");
            for (String p : parts) {
                String snum = dungeonographer_props.getProperty(key + "." + p + ".num");
                if (snum != null) {
                    // Gives a value from 1 to num inclusive, so with num 4 the variant read is one
                    // of key.p.1 through key.p.4.
                    int r = (int) (Math.random() * Integer.parseInt(snum)) + 1;
                    String s = dungeonographer_props.getProperty(key + "." + p + "." + r);
                    if (s != null && !s.equals("")) {
                        desc += s + "\n";
                    }
                    desc += buildRoomDesc(key + "." + p + "." + r);
                }
            }
        }
        return desc;
    }
}
