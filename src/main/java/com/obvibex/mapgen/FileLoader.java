/*
 * Reads a saved map on its own thread, turns it into a MapData for the ographer's createMap, then
 * applies the view settings that MapData does not carry. run shows a wait window and calls
 * readMap. On success it gives the new panel its map key window, grid numbers, icosahedral choice
 * and row orientation; an exception goes to showLoadError. readMap first drops custom terrain
 * infos and custom map items from the shared static tables. It then reads the text sections in a
 * fixed order: header, optional show/hide, templates, optional map key, optional hex numbering,
 * one line per grid cell, then tagged records to the end of the file. Embedded images pass through
 * decodeImageBytes, and custom items are registered through customItem.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.LineSetting;
import com.obvibex.mapgen.model.MapItemSetting;
import com.obvibex.mapgen.model.Note;
import com.obvibex.mapgen.model.TextSetting;
import com.obvibex.mapgen.terrain.Hex;
import com.obvibex.mapgen.terrain.Terrain;
import com.obvibex.mapgen.terrain.TerrainInfo;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Loads a map file in its own thread, builds a MapData from it and passes that to the ographer's
 * createMap. Loading resets shared state first: custom entries in Terrain.TERRAIN_INFOS and
 * MapItem.mapItems. MapLoadSave writes this format and reads it through readMap.
 */
public class FileLoader extends Thread implements ActionListener {
    /**
     * The editor window: the wait dialog is centered over it and createMap is called on it.
     * Whether it is a Dungeonographer picks the terrain type number given to custom terrain
     * templates.
     */
    Ographer ographer;
    /**
     * The map file read by readMap. Its path becomes the map's filename, and its parent folder
     * becomes the last used directory after a successful read.
     */
    File file;
    /**
     * Window that actionPerformed hides and disposes; run and readMap do not touch it.
     */
    JFrame cancelFrame;
    // Set by readMap: the map is drawn in true rows, on the icosahedral template, with grid
    // numbers, and the map key when the file has one.
    boolean truerows, icosahedral, showhexnumbers;
    /**
     * Settings for the map key window, built from the map-key section: strings under names such as
     * "title-face", Color values under the color names, the enabled value as a string and the
     * sorted entries under "entries". It is null when the file has no map key, and then run makes
     * no key window.
     */
    Map<String,Object> mapkeysettings;

    /**
     * Only stores the editor and the file; the work happens in run once the thread is started.
     */
    public FileLoader(Ographer og, File f) {
        ographer = og;
        file = f;
    }

    // Old files number line styles 0-5 (solid, dashed, dotted, hashed, texture, rail).
    private static final Line.Style[] STYLE_CODES = { Line.Style.SOLID, Line.Style.DASHED, Line.Style.DOTTED, Line.Style.HASHED, Line.Style.TEXTURED, Line.Style.RAIL };

    /**
     * Finds a line style by name: an old style code (only its first digit counts, so "12" is 1),
     * a Line.Style name such as "DOTTED", or an old display name such as "Texture Line", whose
     * first word begins a style name. Anything else is SOLID.
     */
    static Line.Style lookupStyle(String style) {
        // The string must be non-empty. A leading digit indexes STYLE_CODES directly, so "3" gives
        // HASHED and "4" gives TEXTURED; the table covers the digits 0 to 5.
        if (Character.isDigit(style.charAt(0))) {
            return STYLE_CODES[style.charAt(0) - '0'];
        }
        // Only the first space-separated word is compared, upper-cased, so "Texture Line" becomes
        // "TEXTURE" and "dotted" becomes "DOTTED".
        String word = style.split(" ")[0].toUpperCase();
        for (Line.Style st : Line.Style.values()) {
            // Styles are tried in enum declaration order and the first hit wins: either the whole
            // string equals the name, or the name begins with the word, so "TEXTURE" finds
            // TEXTURED.
            if (st.name().equals(style) || st.name().startsWith(word)) {
                return st;
            }
        }
        // A name that matches no style falls back to SOLID instead of failing the load.
        return Line.Style.SOLID;
    }

    /**
     * Shows the exception's message under a fixed heading in a modal error box, then prints the
     * stack trace. run calls this for any exception thrown by readMap or the panel setup.
     */
    static void showLoadError(Exception ex) {
        String errormessage = "There was an error while loading your map.\n\n" + ex.getMessage();
        JOptionPane.showMessageDialog(null, errormessage, "Error loading map", JOptionPane.ERROR_MESSAGE);
        ex.printStackTrace();
    }

    /**
     * Turns an embedded image block into raw image bytes for ImageIO. The text is Base64,
     * optionally gzip-compressed, and holds one Java-serialized byte array. Every icon and custom
     * item section in readMap goes through here.
     */
    private static byte[] decodeImageBytes(String encoded) throws IOException, ClassNotFoundException {
        // The MIME decoder skips line separators and other characters outside the Base64 alphabet,
        // so block lines joined without newlines still decode.
        byte[] data = java.util.Base64.getMimeDecoder().decode(encoded);
        InputStream in = new ByteArrayInputStream(data);
        // The gzip header bytes at the start decide whether the data is unpacked first; data
        // without them is read as a plain serialized stream.
        if (data.length >= 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
            in = new GZIPInputStream(in);
        }
        ObjectInputStream ois = new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Only the byte array class may be resolved. Any other class named in the stream
                // ends the read with InvalidClassException before an object of it is built, so any
                // non-null result of readObject is a byte array.
                if (!byte[].class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in image data");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                // Proxy class descriptors are refused outright in the same way.
                throw new InvalidClassException("Unexpected proxy class in image data");
            }
        };
        // The stream is closed whether the read succeeds or throws. Exceptions pass to the caller
        // and end readMap.
        try {
            return (byte[]) ois.readObject();
        } finally {
            ois.close();
        }
    }

    /**
     * Removes every terrain info marked custom from the shared Terrain.TERRAIN_INFOS table, so
     * custom terrain from an earlier map does not carry into this one; built-in entries stay.
     * readMap calls it before reading templates.
     */
    public void resetTerrainInfos() {
        List<String> toremove = new ArrayList<String>();
        // Keys are gathered first and removed in a second pass, so the key set is not changed
        // while it is being iterated.
        for (String key : Terrain.TERRAIN_INFOS.keySet()) {
            if (Terrain.TERRAIN_INFOS.get(key).isCustom()) {
                toremove.add(key);
            }
        }
        for (String key : toremove) {
            Terrain.TERRAIN_INFOS.remove(key);
        }
    }

    /**
     * Thread body. It runs readMap, hands the result to createMap and applies the view settings
     * that readMap left in the fields. The wait dialog closes after success or failure, and errors
     * are shown in a dialog instead of being thrown.
     */
    @Override
    public void run() {
        JFrame dialog = new JFrame("Loading Map");
        dialog.add(new JLabel("Loading Map..."));
        dialog.pack();
        // Centers the dialog over the editor. For an editor 1000 pixels wide at screen x 100 and a
        // dialog 200 wide, x becomes 100 + 400 = 500. getLocationOnScreen requires the editor to
        // be showing, and this call is outside the try.
        Point pta = ographer.getLocationOnScreen();
        pta.x += (ographer.getWidth() - dialog.getWidth()) / 2;
        pta.y += (ographer.getHeight() - dialog.getHeight()) / 2;
        dialog.setLocation(pta);
        dialog.setVisible(true);
        // Timing covers reading and panel creation. The printed figure is whole seconds, so 2500
        // ms prints 2.
        long starttime = System.currentTimeMillis();
        try {
            // readMap also sets mapkeysettings, showhexnumbers, truerows and icosahedral, so those
            // fields are read only after it returns.
            MapData data = readMap();
            MapPanel mp = ographer.createMap(data, file);
            // The map key and the grid numbers belong to the editor's panel, not to MapData.
            if (mp != null && mapkeysettings != null)
                mp.mapKeyFrame = new MapKeyFrame(mp, mapkeysettings);
            // createMap may return null, and then none of the view settings are applied.
            if (mp != null)
                mp.showHidePanel.setNumberHexes(showhexnumbers);
            // The editor opens in the start window's orientation and without the icosahedral
            // template; the file's orientation is switched to as its menu item does it.
            if (mp instanceof HexMapPanel) {
                HexMapPanel hmp = (HexMapPanel) mp;
                // The icosahedral choice is only marked on its menu item. The row orientation is
                // applied by clicking one of the two items, so that their action runs.
                hmp.icosahedralMI.setSelected(icosahedral);
                if (truerows) {
                    hmp.horizontalRowHexesMI.doClick();
                } else {
                    hmp.verticalStackHexesMI.doClick();
                }
            }
        } catch (Exception ex) {
            // Any exception from parsing or panel setup ends here. Nothing is rethrown, so the
            // thread still closes the dialog and finishes normally.
            showLoadError(ex);
        }
        // The wait dialog closes on failure too.
        dialog.setVisible(false);
        dialog.dispose();
        System.out.println("Load Time:" + (System.currentTimeMillis()-starttime)/1000);
    }

    /**
     * Parses the file into a new MapData whose filename is the file's path. Errors in the file
     * are thrown.
     */
    MapData readMap() throws Exception {
        // Resets come first: custom terrain and custom map items from an earlier map are dropped
        // before this file's templates and embedded items register their own.
        System.out.println("Terrain.TERRAIN_INFOS.size():" + Terrain.TERRAIN_INFOS.size());
        this.resetTerrainInfos();
        // Terrain infos whose icon was read from a file named in their terrain template. Their
        // embedded Icon and Simple Icon blocks are skipped later, so icons on disk take precedence
        // over icons stored in the map.
        Set<TerrainInfo> tifilenamesset = new HashSet<TerrainInfo>();
        // Custom map items come only from this file.
        Iterator<MapItemSetting> mit = MapItem.mapItems.values().iterator();
        while (mit.hasNext()) {
            if (mit.next().isCustom()) {
                mit.remove();
            }
        }
        FileReader fr = null;
        // The first attempt reads the file as UTF-16. Java's UTF-16 decoder follows a byte order
        // mark when one is present and otherwise reads big-endian.
        FileInputStream fis = new FileInputStream(file);
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF-16"));


            String line = br.readLine();
            long linecount = 1;
            // A correctly decoded header contains "ographer". Otherwise the file is reopened with
            // the platform default charset, and the header is read again from the start.
            if (line.contains("ographer") == false) {
                System.out.println("s does not contain");
                fis.close();

                fr = new FileReader(file);
                br = new BufferedReader(fr);
                line = br.readLine();
                linecount++;
            }

            // A square grid map names Dungeonographer in its header line.
            boolean squaregrid = line.contains("Dungeonographer");
            // Header tokens, split on comma or space: width, height, zoom, optional id:N, optional
            // truerows, optional icosahedral (which the editor's panel keeps, not MapData).
            StringTokenizer tokens = new StringTokenizer(line,", ");
            // Width and height are cell counts. They are passed to MapData and bound the cell loop
            // below, which expects width times height cell lines.
            int width = Integer.parseInt(tokens.nextToken());
            int height = Integer.parseInt(tokens.nextToken());
            int uploadid = 0;
            String zoom = tokens.nextToken();
            truerows = false;
            int hexw, hexh;
            // Zoom is either explicit cell pixels or a factor of 36 pixels. "40x46" gives width 40
            // and height 46. "1.5" gives 54 by 54, and "0.75" gives 27 by 27; the cast drops any
            // fraction.
            if (zoom.contains("x")) {
                StringTokenizer st2 = new StringTokenizer(zoom,"x");
                hexw = Integer.parseInt(st2.nextToken());
                hexh = Integer.parseInt(st2.nextToken());
            } else {
                double z = Double.parseDouble(zoom);
                hexw = (int) (36*z);
                hexh = (int) (36*z);
            }
            if (tokens.hasMoreTokens()) {
                String rc = tokens.nextToken();
                // An id token is followed by the rows token, which is read right after it.
                // "id:5120" sets the upload id to 5120.
                if (rc.startsWith("id:")) {
                    uploadid = Integer.parseInt(rc.substring(rc.indexOf(":")+1));
                    rc = tokens.nextToken();
                }
                if ("truerows".equals(rc)) {
                    truerows = true;
                }
            }
            // Only the token right after the rows token can set the icosahedral flag.
            icosahedral = tokens.hasMoreTokens() && "icosahedral".equals(tokens.nextToken());
            // The map gets the file path as its filename and the cell sizes read above. Hex number
            // settings, terrain and drawn objects are filled into this same object later.
            MapData data = new MapData(width, height, null);
            data.setFilename(file.getPath());
            data.setHexWidth(hexw);
            data.setHexHeight(hexh);
            data.setIsSquareGrid(squaregrid);
            // Without an id the map keeps the random one MapData picked.
            if (uploadid != 0) {
                data.setUploadId(uploadid);
            }
            // From here each optional section is recognized by its first word. When a section is
            // absent, line already holds the first line of the next section.
            line = br.readLine();
            linecount++;
            // Of the show/hide settings only the grid numbers are kept, by the editor's panel.
            if (line.startsWith("show/hide")) {
                // A tab is appended so that the flag also matches as the last field:
                // "show/hide\tshow:hex_numbers" becomes "...\tshow:hex_numbers\t" and contains the
                // pattern. When the file has no show/hide line, the flag keeps its current value.
                showhexnumbers = (line + "\t").contains("\tshow:hex_numbers\t");
                line = br.readLine();
                linecount++;
            }
            // Template lines may come in any mix and order. The loop ends at the first line that
            // is none of the three kinds, and each template uses exactly one line.
            while (line.startsWith("line_template") || line.startsWith("text_template") || line.startsWith("terrain_template")) {
                StringTokenizer st2 = new StringTokenizer(line,"\t");
                String type = st2.nextToken(); //line_template, text_template or terrain_template
                // Line templates update the program-wide LineSetting.LINE_SETTINGS table, so
                // loading changes the settings used by every map. The fields are name, optional
                // style:, color and width; without a style field the style is SOLID.
                if ("line_template".equals(type)) {
                    String template = st2.nextToken();
                    String c = st2.nextToken();
                    Line.Style style = Line.Style.SOLID;
                    if (c.startsWith("style:")) {
                        style = lookupStyle(c.substring(c.indexOf(":")+1));
                        c = st2.nextToken();
                    }
                    String w = st2.nextToken();
                    // Colors are decimal packed RGB; alpha bits are ignored. For example, 16711680
                    // is red 255, and -16777216 is black. A style the program lacks is added.
                    LineSetting ls = LineSetting.LINE_SETTINGS.get(template);
                    if (ls == null) {
                        ls = new LineSetting(template, "", Color.BLACK, 3f, style, null);
                        LineSetting.LINE_SETTINGS.put(template, ls);
                    }
                    ls.setColor(new Color(Integer.parseInt(c)));
                    ls.setWidth(Float.parseFloat(w));
                    ls.setStyle(style);
                } else if ("text_template".equals(type)) {
                    // Text templates update the shared TextSetting.TEXT_SETTINGS entry in place
                    // and create it when the name is new. The fields are name, font face, size,
                    // style number, color, then optionally outline size and outline color.
                    String template = st2.nextToken();
                    TextSetting ts = TextSetting.TEXT_SETTINGS.get(template);
                    if (ts == null) {
                        ts = new TextSetting(template, "", null, Color.BLACK, Color.BLACK, 3f, 0f, 0);
                        TextSetting.TEXT_SETTINGS.put(template, ts);
                    }

                    String face = st2.nextToken().trim();
                    ts.setFontFace(face);

                    String sz = st2.nextToken().trim();
                    ts.setSize(Float.parseFloat(sz));

                    String sy = st2.nextToken().trim();
                    ts.setStyle(Integer.parseInt(sy));

                    String c = st2.nextToken().trim();
                    ts.setColor(new Color(Integer.parseInt(c)));

                    // Outline size and color are read as a pair. Files without them keep the
                    // setting's current outline values.
                    if (st2.hasMoreTokens()) { //check for legacy map reading

                        String osz =  st2.nextToken().trim();
                        ts.setOutlineSize(Float.parseFloat(osz));

                        String oc =  st2.nextToken().trim();
                        ts.setOutlineColor(new Color(Integer.parseInt(oc)));
                    }
                } else if ("terrain_template".equals(type)) {
                    // Terrain template fields: name, category, scale factor, and background color
                    // or "nobackgroundcolor". Then come the feature, border, fill and use-icon
                    // flags, each true only for "true" in any letter case.
                    String name = st2.nextToken();
                    String category = st2.nextToken();
                    Double scale = Double.parseDouble(st2.nextToken());
                    String bgcolor = st2.nextToken();
                    boolean isFeature = ((st2.nextToken()).equalsIgnoreCase("true")?true:false);
                    boolean isDrawBorder = ((st2.nextToken()).equalsIgnoreCase("true")?true:false);
                    boolean isFill = ((st2.nextToken()).equalsIgnoreCase("true")?true:false);
                    boolean isUseIcon = ((st2.nextToken()).equalsIgnoreCase("true")?true:false);
                    String fname = null;
                    String simplefname = null;

                    // legacy, backward compatibility
                    boolean isCustom = false;
                    // The ninth field is either an icon file path or, in older files, the custom
                    // flag itself. So "...\ttrue" marks the terrain custom with no icon file,
                    // while "...\ticon.png\ttrue\tsimple.png" gives an icon path, the custom flag
                    // and a simple icon path.
                    if (st2.hasMoreTokens()) {
                        fname = st2.nextToken();
                        if (fname.equalsIgnoreCase("true") || fname.equalsIgnoreCase("false")) {
                            isCustom = (fname.equalsIgnoreCase("true")?true:false);
                            fname = null; // because they aren't actually filenames after all ;)
                        }
                    }
                    if (st2.hasMoreTokens()) {
                        isCustom = (st2.nextToken().equalsIgnoreCase("true")?true:false);
                    }

                    if (st2.hasMoreTokens()) {
                        simplefname = st2.nextToken();
                    }

                    // A name that is not custom is looked up among the known terrain infos. If no
                    // info has that name, the template is ignored.
                    TerrainInfo ti = Terrain.TERRAIN_INFOS.get(name);

                    // A custom template always builds a fresh TerrainInfo and replaces any entry
                    // of that name in the shared table. resetTerrainInfos removes it again on the
                    // next load.
                    if (isCustom) {
                        int ttype = 0;
                        // A Dungeonographer editor gives custom terrain type 1; any other editor
                        // gives type 0.
                        if (ographer instanceof Dungeonographer) {
                            ttype = 1;
                        }

                        ti = new TerrainInfo(name, ttype, category, "nobackgroundcolor".equals(bgcolor) ? null : new Color(Integer.parseInt(bgcolor)),isFeature);
                        Terrain.TERRAIN_INFOS.put(name, ti);
                        System.out.println("putting:" + name);
                        System.out.println("getting:" + Terrain.TERRAIN_INFOS.get(name));
                    }
                    // The remaining fields overwrite the existing or new info. Loading a map that
                    // lists a built-in terrain therefore changes its category, scale, color and
                    // flags program-wide.
                    if (ti != null) {
                        ti.setCustom(isCustom);
                        ti.setCategory(category);
                        ti.setScaleFactor(scale);
                        if ("nobackgroundcolor".equals(bgcolor)) {
                            ti.setBackgroundColor(null);
                        } else {
                            ti.setBackgroundColor(new Color(Integer.parseInt(bgcolor)));
                        }
                        ti.setFeature(isFeature);
                        ti.setDrawBorder(isDrawBorder);
                        ti.setFill(isFill);
                        ti.setUseIcon(isUseIcon);
                        // The icon path is opened from disk as written in the file, so a relative
                        // path resolves against the working directory.
                        if (fname != null) {
                            try {
                                ImageInputStream iis = new MemoryCacheImageInputStream(new  FileInputStream (fname));
                                // Every reader registered for the png suffix gets the stream and
                                // is asked for its first image.
                                Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix ("png");
                                while (irs.hasNext()) {
                                    ImageReader ir = irs.next();
                                    ir.setInput(iis);
                                    ti.setNormalIcon(ir.read(0));
                                }
                                // The path is recorded, and the info put in tifilenamesset, only
                                // after a successful read. On failure the stack trace is printed
                                // and loading continues, so an embedded icon block for this
                                // terrain can still supply the image.
                                ti.setNormalIconFilename(fname);
                                tifilenamesset.add(ti);
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("NO read:" + fname);
                            }
                        }
                        // The simple icon follows the same steps and also adds the info to the
                        // set. Later Icon and Simple Icon blocks for this terrain are then both
                        // skipped.
                        if (simplefname != null) {
                            try {
                                ImageInputStream iis = new MemoryCacheImageInputStream(new  FileInputStream (simplefname));
                                Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix ("png");
                                while (irs.hasNext()) {
                                    ImageReader ir = irs.next();
                                    ir.setInput(iis);
                                    ti.setSimpleIcon(ir.read(0));
                                }
                                ti.setSimpleIconFilename(simplefname);
                                tifilenamesset.add(ti);
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("NO read:" + simplefname);
                            }
                        }
                    }
                }
                line = br.readLine();
                linecount++;
            }
            mapkeysettings = null;
            // A TreeMap keeps the key entries sorted by their combined name, and a repeated type
            // and key replaces the earlier entry.
            Map<String, MapKeyEntry> mkes = new TreeMap<String,MapKeyEntry>();
            if (line.startsWith("map-key")) {
                mapkeysettings = new HashMap<String,Object>();
                // Everything after the first tab is the enabled value, kept as a string:
                // "map-key\ttrue" stores "true".
                String enabled = line.substring(line.indexOf('\t')+1);
                System.out.println("enabled:" + enabled);
                mapkeysettings.put("enabled", enabled);

                line = br.readLine();
                linecount++;
                // Lines are read up to "end-map-key". A line that starts with none of the four
                // known words is passed over.
                while (line.startsWith("end-map-key")==false) {

                    StringTokenizer st2 = new StringTokenizer(line,"\t");

                    // The first token is the line's kind and is dropped; the checks below test the
                    // start of the whole line.
                    st2.nextToken();
                    // Title and scale lines share a layout: font face, color, style, size and an
                    // optional text that defaults to empty. Style and size stay strings.
                    if (line.startsWith("title")) {
                        String face = st2.nextToken();
                        Color color = new Color(Integer.parseInt(st2.nextToken()));
                        String style = st2.nextToken();
                        String size = st2.nextToken();
                        String text="";
                        if (st2.hasMoreTokens()) {
                            text = st2.nextToken();
                        }

                        mapkeysettings.put("title-face", face);
                        mapkeysettings.put("title-color", color);
                        mapkeysettings.put("title-style", style);
                        mapkeysettings.put("title-size", size);
                        mapkeysettings.put("title-text", text);
                    }
                    if (line.startsWith("scale")) {
                        String face = st2.nextToken();
                        Color color = new Color(Integer.parseInt(st2.nextToken()));
                        String style = st2.nextToken();
                        String size = st2.nextToken();
                        String text="";
                        if (st2.hasMoreTokens()) {
                            text = st2.nextToken();
                        }

                        mapkeysettings.put("scale-face", face);
                        mapkeysettings.put("scale-color", color);
                        mapkeysettings.put("scale-style", style);
                        mapkeysettings.put("scale-size", size);
                        mapkeysettings.put("scale-text", text);
                    }
                    // The item font line has the same four fields and no text.
                    if (line.startsWith("item-font")) {
                        String face = st2.nextToken();
                        Color color = new Color(Integer.parseInt(st2.nextToken()));
                        String style = st2.nextToken();
                        String size = st2.nextToken();

                        mapkeysettings.put("item-face", face);
                        mapkeysettings.put("item-color", color);
                        mapkeysettings.put("item-style", style);
                        mapkeysettings.put("item-size", size);
                    }

                    // Entry fields: key, type name, order, color, label, line type, line color,
                    // line width, line style and snap flag. A "null" leaves that value empty,
                    // except snap, which becomes false.
                    if (line.startsWith("entry")) {
                        System.out.println("s:" + line);

                        String key = st2.nextToken();
                        String typestr = st2.nextToken();
                        MapKeyFrame.MapKeyType type = MapKeyFrame.MapKeyType.getTypeFromString(typestr);
                        Integer order = (Integer.parseInt(st2.nextToken()));

                        String colorstr = st2.nextToken();
                        Color color = null;
                        if (!"null".equals(colorstr))
                            color = new Color(Integer.parseInt(colorstr));
                        String label = st2.nextToken();

                        String linetype = st2.nextToken();
                        System.out.println("linetype:" + linetype);
                        String linecolorstr = st2.nextToken();
                        Color linecolor = null;
                        if (!"null".equals(linecolorstr))
                            linecolor = new Color(Integer.parseInt(linecolorstr));
                        Double linewidth = null;
                        String linewidthstr = st2.nextToken();
                        if (!"null".equals(linewidthstr))
                            linewidth = Double.parseDouble(linewidthstr);

                        String linestylestr = st2.nextToken();
                        Line.Style linestyle = null;
                        if (!"null".equals(linestylestr)) {
                            linestyle = lookupStyle(linestylestr);
                        }

                        Boolean issnap = false;
                        String issnapstr = st2.nextToken();
                        if (!"null".equals(issnapstr)) {
                            issnap = Boolean.parseBoolean(issnapstr);
                        }
                        // The entry is filed under the type's string form, an underscore and the
                        // key.
                        mkes.put(type+"_"+key,new MapKeyEntry(type, key, label,order,color,linetype,linecolor,linewidth,linestyle,issnap));
                    }

                    line = br.readLine();
                    linecount++;
                }

                // The entries map is stored once the end marker is reached, and the line after the
                // marker starts the next section.
                mapkeysettings.put("entries", mkes);
                line = br.readLine();
                linecount++;

            }

            // Defaults are used when the file has no hexes line; the settings object is set on the
            // map either way.
            HexNumberSettings hexnumbersettings = new HexNumberSettings();
            // Hex number fields: font face, size, style, color, numbering order, top or bottom,
            // and X start. Newer files then have the separator, Y start and an optional pad
            // option; older files have only the Y start.
            if (line.startsWith("hexes")) {
                StringTokenizer st2 = new StringTokenizer(line,"\t");
                st2.nextToken(); //type

                hexnumbersettings.setHexNumberFontFace(st2.nextToken());
                hexnumbersettings.setHexNumberFontSize(Integer.parseInt(st2.nextToken()));
                hexnumbersettings.setHexNumberFontStyle(Integer.parseInt(st2.nextToken()));
                hexnumbersettings.setHexNumberFontColor(new Color(Integer.parseInt(st2.nextToken())));
                hexnumbersettings.setHexNumberOrder(st2.nextToken());
                hexnumbersettings.setHexNumberTopBottom(st2.nextToken());
                hexnumbersettings.setHexNumberXStart(st2.nextToken());
                // The token after the X start is a separator only when more tokens follow. With
                // "...\t1\t-\t1" the separator is "-" and the Y start is 1. With "...\t1\t1" there
                // is no separator, and the second 1 is the Y start.
                String separator = st2.nextToken();
                if (st2.hasMoreTokens()) { //up to date version
                    hexnumbersettings.setHexNumberSeparator(separator);
                    hexnumbersettings.setHexNumberYStart(st2.nextToken());
                    if (st2.hasMoreTokens()) {
                        hexnumbersettings.setPrePadOption(st2.nextToken());
                    }
                } else { //older maps that don't have separator
                    hexnumbersettings.setHexNumberSeparator("");
                    hexnumbersettings.setHexNumberYStart(separator);
                }

                line = br.readLine();
                linecount++;
            }
            data.setHexNumberSettings(hexnumbersettings);

            // The current line already holds the first cell, so only later cells read a new line.
            boolean first = true;

            Hex[][] terrains = data.getTerrain();
            // Cells are stored column by column: with height 3 the order is (0,0), (0,1), (0,2),
            // (1,0), and so on. The file must hold exactly width times height cell lines in that
            // order, plus any feature lines.
            for (int x=0;x<width;x++) {
                for (int y=0;y<height;y++) {
                    if (first) {
                        first = false;
                    } else {
                        line = br.readLine();
                        linecount++;
                    }
                    // Legacy cells name a Java class. The simple name is split at capitals:
                    // "com.obvibex.mapgen.terrain.JungleMountains" gives ".JungleMountains"
                    // (the dot kept by lastIndexOf is why copying starts at index 1) and then
                    // "Jungle Mountains".
                    if (line.startsWith("class ")) {
                        tokens = new StringTokenizer(line," ");
                        tokens.nextToken(); //class
                        String tt = tokens.nextToken(); //com.obvibex.mapgen.terrain.Water
                        tt = tt.substring(tt.lastIndexOf('.'));//Water
                        StringBuilder terraintype = new StringBuilder("" + tt.charAt(1));
                        for (int i=2;i<tt.length();i++) { //adds spaces
                            char c = tt.charAt(i);
                            if (Character.isUpperCase(c)) {
                                terraintype.append(" ").append(c);
                            } else {
                                terraintype.append(c);
                            }
                        }
                        terrains[x][y].setType(terraintype.toString());
                    } else {
                        // Current cell lines are tab-separated: the type name, then optional
                        // flags.
                        tokens = new StringTokenizer(line,"\t");
                        String terraintype = tokens.nextToken();
                        //If extra s at end of name.
                        if ("Jungle Mountainss".equals(terraintype)) {
                            terraintype = "Jungle Mountains";
                        }
                        terrains[x][y].setType(terraintype);
                    }
                    // A hex keeps only its type and the icy flag; elevation follows from the type.
                    // Features are not kept, but their lines are read past to stay in step.
                    while (tokens.hasMoreTokens()) {
                        String token = tokens.nextToken();
                        if ("icy".equals(token)) {
                            terrains[x][y].setIcy(true);
                        } else if (token.startsWith("hasfeatures")) {
                            // "hasfeatures:2" reads and discards the two lines that follow this
                            // cell's line.
                            int featurecount = Integer.parseInt(token.substring(token.indexOf(':')+1));
                            for (int i=0;i<featurecount;i++) {
                                br.readLine();
                            }
                        }
                    }
                }
            }
            // Holders for the drawn objects. Notes go straight into MapData's own note
            // collections, while the other objects are set on the map after the loop.
            List<Line> lines = new ArrayList<Line>();
            List<Contour> contours = new ArrayList<Contour>();
            List<Text> texts = new ArrayList<Text>();
            List<MapItem> mapitems = new ArrayList<MapItem>();
            Map<Point,SimpleSymbol> symbolMap = new HashMap<Point,SimpleSymbol>();
            Map<Object,Note> notesMap = data.getNotesMap();
            List<Note> preNotes = data.getPreNotesMap();
            List<Note> postNotes = data.getPostNotesMap();

            // Records run to the end of the file, and each starts with a keyword. Multi-line
            // records read their own following lines, and a line with an unknown keyword is
            // ignored.
            while ((line=br.readLine())!=null) {
                // Fields are split on tabs and on commas, so x,y point pairs and tab-separated
                // fields come out as one token sequence.
                tokens = new StringTokenizer(line,"\t,");
                System.out.println("line:" + line);
                String keyword = tokens.nextToken();
                //type							color			width
                if ("line".equals(keyword.toLowerCase())) {
                    // After the tags, a line record has optional creationstyle:, texture:, style:
                    // and hashinvert: fields in that order, then color, width and the points.
                    String ty = tokens.nextToken();
                    String texture = null;
                    //line seems to be a weird case, as it reads lines stored before algorithms were added in.  therefore we have to check.
                    String hashinvert = "";

                    String cs;
                    // Tags are any words (a line style's tags). A key:value field or a number
                    // (the color of an older file without tags) means the tags are missing.
                    if (!ty.contains(":") && !ty.trim().matches("-?\\d+")) {
                        cs = tokens.nextToken(); //ty holds the tags, the next token follows
                    } else {
                        cs = ty; //ty not really ty in this case, it's a color
                        ty = ""; //no type;
                    }
                    System.out.println("cs:" + cs + " ty:" + ty);
                    Line.Style style = Line.Style.SOLID;
                    Line.Creation_Style creationStyle = Line.Creation_Style.BASIC; //default
                    // Only FRACTAL and CURVE change the creation style; any other value leaves
                    // BASIC.
                    if (cs.startsWith("creationstyle:")) {
                        String scs = cs.substring(cs.indexOf(":")+1);
                        if ("FRACTAL".equals(scs)) {
                            creationStyle = Line.Creation_Style.FRACTAL;
                        }if ("CURVE".equals(scs)) {
                            creationStyle = Line.Creation_Style.CURVE;
                        }
                        cs = tokens.nextToken();
                    }

                    if (cs.startsWith("texture:")) {
                        texture = cs.substring(cs.indexOf(":")+1);
                        cs = tokens.nextToken();
                    }

                    if (cs.startsWith("style:")) {
                        style = lookupStyle(cs.substring(cs.indexOf(":")+1));
                        cs = tokens.nextToken();
                    }

                    if (cs.startsWith("hashinvert:")) {
                        hashinvert = cs.substring(cs.indexOf(":")+1);
                        cs = tokens.nextToken();
                        System.out.println("CS:" + cs);
                    }
                    // The token left after the optional fields is the color, so an older record
                    // "line\t255\t2.0\t..." gives pure blue with width 2.
                    String c = cs;
                    String w = tokens.nextToken();
                    System.out.println("ty:" + ty + " c:" + c + " w:" + w + " style:" + style + " creationStyle:" + creationStyle);
                    Line l = new Line(ty,new Color(Integer.parseInt(c)),Double.parseDouble(w),style,false,creationStyle);
                    if ("true".equalsIgnoreCase(hashinvert)) {
                        l.setHashInvertedx(true);
                    }
                    if (texture != null)
                        l.setTexturex(texture);
                    // The stored points are taken as they are; adding them one by one would split
                    // a fractal line's segments again.
                    List<Point> pts = new ArrayList<Point>();
                    while (tokens.hasMoreTokens()) {
                        // Coordinates come in x,y pairs of decimals, truncated toward zero, so
                        // "12.7,40.2" becomes (12,40).
                        pts.add(new Point((int) Double.parseDouble(tokens.nextToken()),(int) Double.parseDouble(tokens.nextToken())));
                    }
                    l.addAllPointsx(pts);
                    lines.add(l);
                } else if ("contour".equals(keyword.toLowerCase())) {
                    String fcs;
                    String tags = tokens.nextToken();
                    // Contour tags are recognized only when the first field contains one of the
                    // four tag words; otherwise that field is already the fill.
                    if (tags.contains("political") || tags.contains("infrastructure") || tags.contains("natural") || tags.contains("gm_only")) {
                        fcs = tokens.nextToken();
                    } else {
                        fcs = tags; //color
                        tags ="";
                    }
                    int type = 0;
                    // The type field is optional and defaults to 0.
                    if (fcs.startsWith("type:")) {
                        type = Integer.parseInt(fcs.substring(fcs.indexOf(":")+1));
                        fcs = tokens.nextToken();
                    }
                    Object fc = null;
                    // A fill or border of the form color:N becomes a Color; "null" is none (a shape
                    // without fill); anything else is passed on as the raw string (a texture).
                    if (fcs.startsWith("color:")) {
                        fc = new Color(Integer.parseInt(fcs.substring(fcs.indexOf(":")+1)));
                    } else if (!"null".equals(fcs)) {
                        fc = fcs;
                    }
                    // The border follows the same rule as the fill: color:, "null" or a raw
                    // string.
                    String bcs = tokens.nextToken();
                    Object bc = null;
                    if (bcs.startsWith("color:")) {
                        bc = new Color(Integer.parseInt(bcs.substring(bcs.indexOf(":")+1)));
                    } else if (!"null".equals(bcs)) {
                        bc = bcs;
                    }

                    // Next come optional creationstyle:, layer:, roomorcorr: and snap: fields,
                    // each checked in that order against the current token.
                    String layerstr = tokens.nextToken();
                    Line.Creation_Style cs = Line.Creation_Style.BASIC;
                    if (layerstr.startsWith("creationstyle:")) {
                        if ("FRACTAL".equals(layerstr.substring(layerstr.indexOf(":")+1))) {
                            cs = Line.Creation_Style.FRACTAL;
                        } else if ("CURVE".equals(layerstr.substring(layerstr.indexOf(":")+1))) {
                            cs = Line.Creation_Style.CURVE;
                        }
                        layerstr = tokens.nextToken();
                    }

                    // Shapes from files without a layer field go to layer 275.
                    int layer = 275;
                    String next;
                    if (layerstr.startsWith("layer:")) {
                        layer = Integer.parseInt(layerstr.substring(layerstr.indexOf(":")+1));
                        next = tokens.nextToken();
                    } else {
                        next = layerstr;
                    }
                    boolean roomorcorridor = false;
                    if (next.startsWith("roomorcorr:")) {
                        roomorcorridor = Boolean.parseBoolean(next.substring(next.indexOf(":")+1));
                        next = tokens.nextToken();
                    }
                    boolean snap = false;
                    if (next.startsWith("snap:")) {
                        snap = Boolean.parseBoolean(next.substring(next.indexOf(":")+1));
                        next = tokens.nextToken();
                    }
                    // After the optional fields come five fixed numbers: the first two are
                    // decimals (the second is the distort value), and the start angle, end angle
                    // and closure are integers.
                    Double o = new Double(next);
                    Double w = new Double(tokens.nextToken()); //distort
                    Integer sa = new Integer(tokens.nextToken());
                    Integer ea = new Integer(tokens.nextToken());
                    Integer cl = new Integer(tokens.nextToken());

                    // The format has no passable field; shapes load as passable.
                    Contour contour = new Contour(type, layer, roomorcorridor, true, fc, bc, o, w, snap, cs);
                    contour.setStartanglex(sa);
                    contour.setEndanglex(ea);
                    contour.setClosurex(cl);
                    System.out.println("loaded:" + type);
                    // The remaining tokens are the outline's points, as x,y pairs truncated to
                    // whole pixels.
                    while (tokens.hasMoreTokens()) {
                        contour.addPtx(new Point((int) Double.parseDouble(tokens.nextToken()),(int) Double.parseDouble(tokens.nextToken())));
                    }
                    contours.add(contour);
                    System.out.println("countours:" + contours.size());
                } else if ("text".equals(keyword.toLowerCase())) {
                    // A text record uses two more file lines, the font face and then the text,
                    // each after a tab. The type "n/a" means no type.
                    String ty = tokens.nextToken();
                    if ("n/a".equals(ty)) {
                        ty = "";
                    }
                    double fontsize = Double.parseDouble(tokens.nextToken());
                    int fontstyle = Integer.parseInt(tokens.nextToken());
                    Color c = new Color(Integer.parseInt(tokens.nextToken()));
                    //old version of text file may not have rotation:
                    float rotation = 0;
                    // Rotation, outline color and outline size are each optional. When present,
                    // they come in that order before the x position.
                    String next = tokens.nextToken();
                    if (next.startsWith("rotation:")) {
                        String r = next.substring(next.indexOf(':')+1);
                        rotation = Float.parseFloat(r);
                        next = tokens.nextToken();
                    }

                    Color outlinecolor = Color.BLACK;
                    if (next.startsWith("outlinecolor:")) {
                        String oc = next.substring(next.indexOf(':')+1);
                        outlinecolor = new Color(Integer.parseInt(oc));
                        next = tokens.nextToken();
                    }

                    float outlinesize = 0.0f;
                    if (next.startsWith("outlinesize:")) {
                        String os = next.substring(next.indexOf(':')+1);
                        outlinesize = Float.parseFloat(os);
                        next = tokens.nextToken();
                    }

                    double x = Double.parseDouble(next);

                    double y = Double.parseDouble(tokens.nextToken());

                    // Both following lines are read whatever happens next, so a dropped text still
                    // leaves the record loop at the next record.
                    String fontface = br.readLine();
                    linecount++;

                    // Everything after the first tab is kept, so "font\tSerif" gives "Serif". A
                    // line with no tab is kept whole, because indexOf gives -1 and the substring
                    // starts at 0.
                    fontface = fontface.substring(fontface.indexOf('\t')+1);

                    String strtext = br.readLine();
                    linecount++;

                    strtext = strtext.substring(strtext.indexOf('\t')+1);

                    // A text whose content is blank is dropped.
                    if (strtext.trim().equals("")) { //skip
                        continue;
                    }

                    // The position is truncated to whole pixels, and the size is narrowed to a
                    // float.
                    Text txt = new Text("", strtext, ty, fontface, fontstyle, (float) fontsize, c, outlinesize, outlinecolor, (int) x, (int) y,rotation);

                    texts.add(txt);
                } else if ("symbol".equals(keyword.toLowerCase())) {
                    // Symbol fields: type, integer x and y, color and, in newer files, the GM-only
                    // flag.
                    String ty = tokens.nextToken();
                    int x = Integer.parseInt(tokens.nextToken());
                    int y = Integer.parseInt(tokens.nextToken());
                    Point pt = new Point(x,y);
                    Color c = new Color(Integer.parseInt(tokens.nextToken()));
                    boolean gmonly = false;
                    if (tokens.hasMoreTokens()) { //older maps didn't have gmonly set for symbols
                        gmonly = Boolean.parseBoolean(tokens.nextToken());
                    }
                    // Symbols are keyed by position, so a second symbol at the same point replaces
                    // the first.
                    symbolMap.put(pt,new SimpleSymbol(ty, c, gmonly));
                } else if ("mapitem".equals(keyword.toLowerCase())) {

                    // Map item fields are key:value tokens in any order. Unknown keys are ignored,
                    // and absent ones keep these defaults, so a missing color is 0, which is
                    // black.
                    String shape="0";
                    int x=0,y=0;
                    String texture ="";
                    String label ="";
                    int outlinecolor=0,fillcolor=0;
                    Color labeltextcolor = Color.BLACK;
                    Color labelbgcolor = Color.LIGHT_GRAY;
                    int rotation = 0;
                    int miwidth = 0, miheight = 0;
                    boolean showroofline = false;
                    boolean gmonly = false;


                    while (tokens.hasMoreTokens()) {
                        String str = tokens.nextToken();
                        if (str.startsWith("shape:")) {
                            shape = str.substring(str.indexOf(':')+1);
                        } else if (str.startsWith("locationx:")) {
                            x = Integer.parseInt(str.substring(str.indexOf(':')+1));
                        } else if (str.startsWith("locationy:")) {
                            y = Integer.parseInt(str.substring(str.indexOf(':')+1));
                        } else if (str.startsWith("texture:")) {
                            texture = str.substring(str.indexOf(':')+1);
                        } else if (str.startsWith("outlinecolor:")) {
                            outlinecolor = Integer.parseInt(str.substring(str.indexOf(':')+1));
                        } else if (str.startsWith("fillcolor:")) {
                            fillcolor = Integer.parseInt(str.substring(str.indexOf(':')+1));
                        } else if (str.startsWith("rotation:")) {
                            rotation = Integer.parseInt(str.substring(str.indexOf(':')+1));
                        } else if (str.startsWith("width:")) {
                            miwidth = Integer.parseInt(str.substring(str.indexOf(':')+1));
                        } else if (str.startsWith("height:")) {
                            miheight = Integer.parseInt(str.substring(str.indexOf(':')+1));
                        } else if (str.startsWith("showroofline:")) {
                            showroofline = "true".equalsIgnoreCase(str.substring(str.indexOf(':')+1));
                        } else if (str.startsWith("gmonly:")) {
                            gmonly = "true".equalsIgnoreCase(str.substring(str.indexOf(':')+1));
                        } else if (str.startsWith("label:")) {
                            label = str.substring(str.indexOf(':')+1);
                        } else if (str.startsWith("labeltextcolor:")) {
                            labeltextcolor = new Color(Integer.parseInt(str.substring(str.indexOf(':')+1)));
                        } else if (str.startsWith("labelbgcolor:")) {
                            labelbgcolor = new Color(Integer.parseInt(str.substring(str.indexOf(':')+1))); }
                    }
                    // The item id comes from MapItem.generateId using the position and map size.
                    // Every loaded item gets the fixed 100.
                    MapItem mi = new MapItem(shape, label, new Point(x,y), new Color(outlinecolor), new Color(fillcolor), 100, miwidth, miheight,rotation,labeltextcolor, labelbgcolor, MapItem.generateId(x, y, data.getMapSize().width, data.getMapSize().height));
                    mi.setGmOnlyx(gmonly);
                    mapitems.add(mi);
                //Add notes
                } else if ("~~~~~~~~*&Begin Note".equals(keyword)) {
                    //notes.
                    int x = Integer.parseInt(tokens.nextToken());
                    // The note's header line carries its x and y. The note is filed under that
                    // point, so a later note at the same point replaces it.
                    int y = Integer.parseInt(tokens.nextToken());
                    Point pt = new Point(x,y);
                    // The line after the header is the title, unless it starts with "**link:".
                    // Then the text after those seven characters is the link, and the title is on
                    // the next line: "**link:notes" gives the link "notes".
                    String title = br.readLine();
                    String link = null;
                    if (title != null && title.startsWith("**link:")) {
                        link = title;
                        link = link.substring(7);
                        title = br.readLine();
                    }
                    linecount++;
                    StringBuilder desc = new StringBuilder();
                    String descLine = br.readLine();
                    linecount++;
                    // Description lines are joined with newlines up to the end marker, and the
                    // trailing newline is then trimmed: lines "a" and "b" give "a\nb".
                    while (!descLine.contains("~~~~~~~~*&End Note")) {
                        desc = desc.append(descLine).append('\n');
                        descLine = br.readLine();
                        linecount++;
                    }
                    if (desc.length()>0) {
                        desc = new StringBuilder(desc.substring(0, desc.length() - 1));
                    }
                    Note n = new Note(x,y,title,desc.toString(), null, -1, Note.Note_Type.LOCATION_BASED, null);
                    n.setLink(link);
                    notesMap.put(pt,n);
                //Add PreNotes
                } else if ("~~~~~~~~*&Begin PreNote".equals(keyword)) {
                    // Pre-notes follow the same title and link rule as notes. They have no
                    // position and are added to MapData's list in file order.
                    String title = br.readLine();
                    String link = null;
                    if (title != null && title.startsWith("**link:")) {
                        link = title;
                        link = link.substring(7);
                        title = br.readLine();
                    }
                    StringBuilder desc = new StringBuilder();
                    String descLine = br.readLine();
                    while (!descLine.contains("~~~~~~~~*&End PreNote")) {
                        //don't add new line, because we need to read in data as-is
                        desc = desc.append(descLine);
                        descLine = br.readLine();
                    }
                    // Pre-note order is file order. The index is the list size before adding.
                    Note n = new Note(-1,-1,title,desc.toString(), null, preNotes.size(), Note.Note_Type.PREPENDED, null);
                    n.setLink(link);
                    preNotes.add(n);
                //Add PostNotes
                } else if ("~~~~~~~~*&Begin PostNote".equals(keyword)) {
                    String title = br.readLine();
                    String link = null;
                    if (title != null && title.startsWith("**link:")) {
                        link = title;
                        link = link.substring(7);
                        title = br.readLine();
                    }
                    StringBuilder desc = new StringBuilder();
                    String descLine = br.readLine();
                    while (!descLine.contains("~~~~~~~~*&End PostNote")) {
                        //don't add new line, because we need to read in data as-is
                        desc = desc.append(descLine);
                        descLine = br.readLine();
                    }
                    Note n = new Note(-1,-1,title,desc.toString(), null, postNotes.size(), Note.Note_Type.POSTPENDED, null);
                    n.setLink(link);
                    postNotes.add(n);
                } else if ("~~~~~~~~*&Begin Icon".equals(keyword)) {
                    // The header names the terrain the icon belongs to. Without a name a generated
                    // name is used, and the image is kept only if a terrain info of that name
                    // exists.
                    String type;
                    if (tokens.hasMoreTokens()) {
                        type = tokens.nextToken();
                    } else {
                        type = "unknown " + System.nanoTime()%100000;
                    }
                    System.out.println("opening icon:" + type);
                    StringBuilder desc = new StringBuilder();
                    String descLine = br.readLine();
                    while (!descLine.contains("~~~~~~~~*&End Icon")) {
                        //don't add new line, because we need to read in data as-is
                        desc = desc.append(descLine);
                        descLine = br.readLine();
                    }
                    //Add icons.
                    TerrainInfo ti = Terrain.TERRAIN_INFOS.get(type);
                    // A terrain whose icon came from a file named in its template skips the block
                    // entirely. A name with no terrain info gives null, which is not in the set,
                    // so the data is still decoded and then dropped.
                    if (!tifilenamesset.contains(ti)) {
                        byte[] ba = decodeImageBytes(desc.toString().trim());
                        InputStream in = new ByteArrayInputStream(ba);
                        BufferedImage image = ImageIO.read(in);
                        if (ti!=null) {
                            // The normal icon goes through Terrain.setTerrainIcon. The filename
                            // becomes a marker built from the terrain name instead of a disk path.
                            Terrain.setTerrainIcon(ti.getName(), image);
                            ti.setNormalIconFilename("image_map_resource:"+type);
                        }
                    }
                } else if ("~~~~~~~~*&Begin Simple Icon".equals(keyword)) {
                    String type;
                    if (tokens.hasMoreTokens()) {
                        type = tokens.nextToken();
                    } else {
                        type = "unknown " + System.nanoTime()%100000;
                    }
                    StringBuilder desc = new StringBuilder();
                    String descLine = br.readLine();
                    while (!descLine.contains("~~~~~~~~*&End Simple Icon")) {
                        //don't add new line, because we need to read in data as-is
                        desc = desc.append(descLine);
                        descLine = br.readLine();
                    }
                    //Add icons.
                    TerrainInfo ti = Terrain.TERRAIN_INFOS.get(type);
                    if (!tifilenamesset.contains(ti)) {
                        byte[] ba = decodeImageBytes(desc.toString().trim());
                        InputStream in = new ByteArrayInputStream(ba);
                        BufferedImage image = ImageIO.read(in);
                        if (ti!=null) {
                            // The simple icon is set on the info directly, with the same kind of
                            // marker filename.
                            ti.setSimpleIcon(image);
                            ti.setSimpleIconFilename("image_map_resource:"+type);
                        }
                    }
                }  else if ("~~~~~~~~*&Begin CustomMapItem".equals(keyword)) {
                    // Custom map item images are always decoded. The name is optional; without it
                    // the image is dropped.
                    String name = null;
                    if (tokens.hasMoreTokens()) {
                        name = tokens.nextToken();
                    }
                    StringBuilder desc = new StringBuilder();
                    String descLine = br.readLine();
                    while (!descLine.contains("~~~~~~~~*&End CustomMapItem")) {
                        desc.append(descLine);
                        descLine = br.readLine();
                    }
                    //Add icons.
                    byte[] ba = decodeImageBytes(desc.toString().trim());
                    InputStream in = new ByteArrayInputStream(ba);
                    BufferedImage image = ImageIO.read(in);
                    if (name != null) {
                        MapItemSetting mis = customItem(name);
                        mis.setImage(image);
                        // The full image also fills an empty simple image. A simple image block
                        // read earlier is kept, and one read later replaces the full image in that
                        // role.
                        if (mis.getSimpleImage() == null) {
                            mis.setSimpleImage(image);
                        }
                    }

                } else if ("~~~~~~~~*&Begin CustomSimpleMapItem".equals(keyword)) {
                    String name = null;
                    if (tokens.hasMoreTokens()) {
                        name = tokens.nextToken();
                    }
                    StringBuilder desc = new StringBuilder();
                    String descLine = br.readLine();
                    while (!descLine.contains("~~~~~~~~*&End CustomSimpleMapItem")) {
                        desc.append(descLine);
                        descLine = br.readLine();
                    }
                    //Add icons.
                    byte[] ba = decodeImageBytes(desc.toString().trim());
                    InputStream in = new ByteArrayInputStream(ba);
                    BufferedImage image = ImageIO.read(in);

                    // customItem also registers the item when the simple image is the first block
                    // seen for that name.
                    if (name != null)
                        customItem(name).setSimpleImage(image);
                }
            }

            // The collected objects are set on the map only after the whole file is read. An
            // exception above therefore returns no map to the caller.
            data.setLines(lines);
            data.setContours(contours);
            data.setTexts(texts);
            data.setMapItems(mapitems);
            data.setSymbolMap(symbolMap);

            // Icons are rescaled to the cell size once all templates and embedded icons are in
            // place.
            Terrain.rescaleTerrainIcons(hexw, hexh);

            // This is recorded only when the read gets this far.
            Ographer.lastUsedDirectory = file.getParentFile();
            return data;
        } finally {
            // Closes both streams; the UTF-16 one may already be closed by the fallback.
            fis.close();
            if (fr!=null) {
                fr.close();
            }
        }
    }

    /**
     * The custom map item setting of that name, made and registered as custom if it is not there
     * yet. Its simple image is the full image until a simple one is read.
     */
    private static MapItemSetting customItem(String name) {
        MapItemSetting mis = MapItem.mapItems.get(name);
        if (mis == null) {
            mis = new MapItemSetting(name, name, "", null, null, null, null, null, null, null);
            // The custom mark makes the next readMap remove this item from MapItem.mapItems before
            // loading.
            mis.setCustom(true);
            MapItem.mapItems.put(name, mis);
        }
        return mis;
    }

    /**
     * Any action event hides and disposes the cancel window. It does not stop the loading thread.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        cancelFrame.setVisible(false);
        cancelFrame.dispose();
    }
}
