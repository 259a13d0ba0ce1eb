/*
 * Reads a saved hex map from a text file on its own thread and passes the parsed pieces to
 * Ographer.createMap. The file is read top to bottom in a fixed order of sections: a header line
 * with map size and hex size, an optional show/hide line, line/text/terrain templates, an optional
 * map-key block, an optional hex-number line, one line per hex cell with any feature lines under
 * it, and then free-form records for lines, contours, texts, symbols, map items, notes and
 * embedded images. Shared static state changes along the way: entries flagged custom are dropped
 * from Terrain.TERRAIN_INFOS and redefined from the templates, MapItem.customItemsMap is cleared
 * and refilled, and terrain icons are rescaled. Embedded images pass through decodeEmbeddedBytes
 * before ImageIO reads them. A progress window is shown while loading, and an exception raised
 * during the load ends it with an error dialog.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.terrain.FreeTerrain;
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
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import static com.obvibex.mapgen.terrain.Terrain.TERRAIN_INFOS;
import static java.lang.Boolean.parseBoolean;
import static java.lang.Character.isDigit;
import static java.lang.Double.parseDouble;
import static java.lang.Float.parseFloat;
import static java.lang.Integer.parseInt;

/**
 * Extends Thread so the whole load runs in run() on a separate thread; as with any Thread it can
 * be started only once. It also acts as an ActionListener whose action closes cancelFrame.
 */
public class FileLoader extends Thread implements ActionListener {

    /**
     * Target window: its screen position centers the progress dialog, its createMap receives the
     * parsed data, and whether it is a Dungeonographer sets the type code of custom terrains.
     */
    Ographer ographer;
    /**
     * Saved map to read; after a successful parse its parent directory becomes
     * Ographer.lastUsedDirectory.
     */
    File file;
    /**
     * Frame that actionPerformed hides and disposes.
     */
    JFrame cancelFrame;

    /**
     * Only stores the arguments; nothing is opened or read until the thread runs.
     */
    public FileLoader(Ographer ographer, File file) {
        this.ographer = ographer;
        this.file = file;
    }

    /**
     * Drops every TerrainInfo flagged custom from the shared TERRAIN_INFOS map and keeps the rest,
     * so custom terrains defined by a previously loaded map do not carry over into the next one.
     */
    public void resetTerrainInfos() {
        // Keys are collected first and removed in a second loop, because removing entries from a
        // standard map while its key set is being iterated by the for-each loop can throw
        // ConcurrentModificationException.
        List<String> toremove = new ArrayList<String>();
        for(String key:TERRAIN_INFOS.keySet()){
            if(TERRAIN_INFOS.get(key).isCustom()){
                toremove.add(key);
            }
        }
        for(String key:toremove){
            TERRAIN_INFOS.remove(key);
        }
    }

    /**
     * Reads each section once, in order, keeping the next unread line in s between sections; each
     * section test looks at s and reads a new line only when it used it. A section that appears
     * out of order is not recognized, and a file that ends early makes startsWith fail on a null
     * line, which lands in the catch block at the end.
     */
    public void run() {

        // Entry count before custom entries are removed; it is printed again after a successful
        // load for comparison.
        System.out.println("Terrain.TERRAIN_INFOS.size():"+Terrain.TERRAIN_INFOS.size());

        // Progress window, centered over the ographer and hidden and disposed after createMap
        // returns.
        final JFrame dialog = new JFrame("Loading Map");

        String message = "Loading map. Please wait...<br>";

        final JLabel timelabel = new JLabel("<html>" + message + "</html>");
        dialog.add(new JLabel("Loading Map..."));

        dialog.pack();

        // Centers the dialog over the ographer. For example, an ographer at screen x 100 that is
        // 800 wide and a dialog 200 wide give 100 + (800 - 200) / 2 = 400. getLocationOnScreen
        // requires the ographer to be showing on screen.
        Point pta = ographer.getLocationOnScreen();
        pta.x += (ographer.getWidth() - dialog.getWidth()) / 2;
        pta.y += (ographer.getHeight() - dialog.getHeight()) / 2;
        dialog.setLocation(pta);
        dialog.setVisible(true);

        long timer = System.currentTimeMillis();

        // Must run before the templates are read, since custom templates put fresh entries under
        // their names and non-custom ones update the existing entries.
        resetTerrainInfos();

        // Each section adds its elapsed milliseconds to message as an HTML fragment, for example
        // "Reset Terrain:3<br>", and timer is then restarted for the next section.
        message += "Reset Terrain:" + (System.currentTimeMillis() - timer) + "<br>";
        timelabel.setText("<html>" + message + "</html>");

        timer = System.currentTimeMillis();

        // Terrain infos whose icons were loaded from files named in the terrain templates.
        Set<TerrainInfo> tifilenamesset = new HashSet<TerrainInfo>();

        // Cleared so that images from an earlier map's CustomMapItem blocks are gone before this
        // file's blocks refill the map.
        MapItem.customItemsMap.clear();

        // starttime spans the whole load, while timer is restarted for each section.
        long starttime = System.currentTimeMillis();

        try {
            LineTextSettings settings = new LineTextSettings();

            StringTokenizer st;
            FileReader fr  = null;

            // The file is first decoded as UTF-16. If the first line does not contain "ographer",
            // that stream is closed and the file is reopened with FileReader, which uses the
            // platform default charset, and the first line is read again.
            FileInputStream fis = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF-16"));
            String s = br.readLine();
            
            if(!s.contains("ographer")){
            	System.out.println("s does not contain");
            	fis.close();
            	fr = new FileReader(file);
            	br = new BufferedReader(fr);
            	s = br.readLine();
            }

            int width, height;

            // Header fields are split on commas and spaces. For example "40, 30, 1.5" gives width
            // 40, height 30 and zoom "1.5"; width and height must be integers.
            st = new StringTokenizer(s, ", ");

            width = parseInt(st.nextToken());
            height = parseInt(st.nextToken());

            // Base hex size in pixels that a plain numeric zoom factor is multiplied by.
            final int HEX_ORIGINAL_WIDTH = 36;

            int hexw, hexh;
            boolean truerows = false;
            boolean showhexnumbers = false;
            String zoom = st.nextToken();
            int uploadid = 0;
            String mask = "";
            // Zoom is either explicit pixels "WxH", so "40x35" gives hexw 40 and hexh 35, or a
            // factor, so "1.5" gives (int)(36 * 1.5) = 54 for both. The cast truncates, so "1.2"
            // gives 43.
            if (zoom.contains("x")) {
                StringTokenizer zoomTokens = new StringTokenizer(zoom, "x");
                hexw = parseInt(zoomTokens.nextToken());
                hexh = parseInt(zoomTokens.nextToken());
            } else {
                double z = parseDouble(zoom);
                hexw = (int) (HEX_ORIGINAL_WIDTH * z);
                hexh = (int) (HEX_ORIGINAL_WIDTH * z);
            }

            // The fourth token may be "id:N", and then the row token follows it: "id:17" then
            // "truerows" gives uploadid 17 and truerows true. Any row token other than "truerows"
            // leaves it false. An "id:" token with nothing after it throws NoSuchElementException.
            if (st.hasMoreTokens()) {
                String rc = st.nextToken();
                if (rc.startsWith("id:")) {
                    uploadid = parseInt(rc.substring(rc.indexOf(":") + 1));
                    rc = st.nextToken();
                }
                if ("truerows".equals(rc)) {
                    truerows = true;
                }
            }

            // Only "icosahedral" sets a mask; any other fifth token is ignored and mask stays
            // empty.
            if (st.hasMoreTokens()) {
                String t = st.nextToken();
                if ("icosahedral".equals(t)) {
                    mask = "icosahedral";
                }
            }

            // The optional show/hide line is tab-separated, and only the token "show:hex_numbers",
            // wherever it appears, has an effect. When the line is present the next line is read,
            // so s again holds the first unread line.
            s = br.readLine();
            if (s.startsWith("show/hide")) {
                StringTokenizer showTokens = new StringTokenizer(s, "\t");
                while (showTokens.hasMoreTokens()) {
                    if ("show:hex_numbers".equals(showTokens.nextToken())) {
                        showhexnumbers = true;
                    }
                }
                s = br.readLine();
            }

            message += "Setup:" + (System.currentTimeMillis() - timer) + "<br>";
            timelabel.setText("<html>" + message + "</html>");

            timer = System.currentTimeMillis();

            // Template lines must be consecutive. The first line without one of the three prefixes
            // ends the section and stays in s for the map-key check. Fields are tab-separated.
            while (s.startsWith("line_template") || s.startsWith("text_template") || s.startsWith("terrain_template")) {
                st = new StringTokenizer(s, "\t");
                String type = st.nextToken();
                if ("line_template".equals(type)) {
                    int index;
                    String template, c, w, style;
                    template = st.nextToken();
                    c = st.nextToken();
                    style = "Solid Line";
                    // Optional style token. If its value starts with a digit, only that first
                    // character goes to Line.getStyleString, so "style:2" and "style:27" both map
                    // to style 2; otherwise the text after the colon is used as the style name.
                    if (c.startsWith("style:")) {
                        style = c.substring(c.indexOf(":") + 1);
                        if (isDigit(style.charAt(0))) {
                            int stylenum = parseInt("" + style.charAt(0));
                            style = Line.getStyleString(stylenum);
                        }
                        c = st.nextToken();
                    }

                    // The width follows the color. The template name picks its slot through
                    // LineTextSettings.getLineIndex.
                    w = st.nextToken();
                    index = LineTextSettings.getLineIndex(template);
                    // Colors in the file are decimal integers; new Color(int) takes the low 24
                    // bits as RGB, so 16711680 is pure red.
                    settings.setLineColor(index, new Color(parseInt(c)));
                    settings.setLineWidth(index, parseDouble(w));
                    settings.setLineStyle(index, style);

                } else if ("text_template".equals(type)) {
                    int index;
                    String template;
                    template = st.nextToken();
                    index = LineTextSettings.getTextIndex(template);
                    String face = st.nextToken().trim();
                    settings.setFontFace(index, face);
                    String sz = st.nextToken().trim();
                    settings.setFontSize(index, new Double(sz).floatValue());
                    String sy = st.nextToken().trim();
                    settings.setFontStyle(index, new Integer(sy));
                    String c = st.nextToken().trim();
                    settings.setFontColor(index, new Color(parseInt(c)));

                    // Outline size and outline color come as a pair; once the size is present the
                    // color token must follow it.
                    if (st.hasMoreTokens()) {
                        String osz = st.nextToken().trim();
                        settings.setOutlineFontSize(index, new Double(osz).floatValue());
                        String oc = st.nextToken().trim();
                        settings.setFontOutlineColor(index, new Color(parseInt(oc)));
                    }

                } else if ("terrain_template".equals(type)) {

                    // The first eight fields are required; if one is missing, nextToken throws and
                    // the load ends in the catch block.
                    String name = st.nextToken();
                    String category = st.nextToken();
                    Double scale = parseDouble(st.nextToken());
                    String bgcolor = st.nextToken();
                    // Flags are true only for "true" in any case; any other text gives false.
                    boolean isFeature = st.nextToken().equalsIgnoreCase("true");
                    boolean isDrawBorder = st.nextToken().equalsIgnoreCase("true");
                    boolean isFill = st.nextToken().equalsIgnoreCase("true");
                    boolean isUseIcon = st.nextToken().equalsIgnoreCase("true");

                    String fname = null;
                    String simplefname = null;

                    boolean isCustom = false;

                    // The ninth token is either an icon filename or, in files that have none, the
                    // custom flag itself: "true" or "false" in any case sets isCustom and leaves
                    // fname null. A tenth token, if present, replaces the flag, and an eleventh is
                    // the simple icon filename.
                    if (st.hasMoreTokens()) {
                        fname = st.nextToken();
                        if (fname.equalsIgnoreCase("true") || fname.equalsIgnoreCase("false")) {
                            isCustom = fname.equalsIgnoreCase("true");
                            fname = null;
                        }
                    }

                    if (st.hasMoreTokens()) {
                        isCustom = st.nextToken().equalsIgnoreCase("true");
                    }

                    if (st.hasMoreTokens()) {
                        simplefname = st.nextToken();
                    }

                    // If its a standard terrain, the TERRAIN_INFOS map may have a 
                    // previous version with this name, which is going to be replaced.
                    TerrainInfo ti = TERRAIN_INFOS.get(name);

                    System.out.println(name+ " fname:"+fname);

                    // Custom templates always create a new TerrainInfo that replaces any entry
                    // with that name, with type code 1 under a Dungeonographer and 0 otherwise.
                    // Non-custom templates only update an existing entry, so a non-custom name
                    // missing from TERRAIN_INFOS is skipped.
                    if (isCustom) {
                        int ttype = 0;
                        if (ographer instanceof Dungeonographer) {
                            ttype = 1;
                        }

                        ti = new TerrainInfo(name, ttype, category, new Color(parseInt(bgcolor)), isFeature);
                        TERRAIN_INFOS.put(name, ti);
                        System.out.println("putting:" + name);
                        System.out.println("getting:" + TERRAIN_INFOS.get(name));
                    }

                    // Every template field is copied onto the entry, overwriting values set by the
                    // constructor or left by an earlier load.
                    if (ti != null) {
                        ti.setCustom(isCustom);

                        ti.setCategory(category);
                        ti.setScaleFactor(scale);
                        // The literal "nobackgroundcolor" sets the background to null; any other
                        // value must be a decimal color.
                        if ("nobackgroundcolor".equals(bgcolor)) {
                            ti.setBackgroundColor(null);
                        } else {
                            ti.setBackgroundColor(new Color(parseInt(bgcolor)));
                        }
                        ti.setFeature(isFeature);
                        ti.setDrawBorder(isDrawBorder);

                        ti.setFill(isFill);
                        ti.setUseIcon(isUseIcon);
                        // A relative path is resolved against the working directory, as
                        // FileInputStream does. After a successful read the entry goes into
                        // tifilenamesset, so embedded icon blocks later in the file do not replace
                        // the icon. A failed read is printed and the rest of the template still
                        // applies.
                        if (fname != null) {
                            try {
                                ImageInputStream iis = new MemoryCacheImageInputStream(new java.io.FileInputStream(fname));
                                Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("png");
                                while (irs.hasNext()) {
                                    ImageReader ir = irs.next();
                                    ir.setInput(iis);
                                    ti.setNormalIcon(ir.read(0));
                                }
                                ti.setNormalIconFilename(fname);
                                tifilenamesset.add(ti);
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("NO read:" + fname);
                            }
                        }
                        // The simple icon file is handled the same way. Loading either icon from a
                        // file adds the entry to the one shared set, and that set blocks both the
                        // embedded normal icon and the embedded simple icon blocks for the entry.
                        if (simplefname != null) {
                            try {

                                ImageInputStream iis = new MemoryCacheImageInputStream(new java.io.FileInputStream(simplefname));
                                Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("png");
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
                // The loop test calls startsWith on this line, so a file that ends inside this
                // section throws and is reported by the catch block.
                s = br.readLine();
            }

            message += "L/T/T Templates:" + (System.currentTimeMillis() - timer) + "<br>";
            timelabel.setText("<html>" + message + "</html>");

            timer = System.currentTimeMillis();
            // Map-key data is passed to createMap as a map with string keys; it stays empty when
            // the file has no map-key section.
            Map<String, Object> mapkeysettings = new HashMap<String, Object>();
            // Map-Key
            if (s.startsWith("map-key")) {
                // The text after the first colon is stored unchanged under "enabled", as a String
                // rather than a Boolean.
                String enabled = s.substring(s.indexOf(':') + 1);
                System.out.println(enabled);
                mapkeysettings.put("enabled", enabled);
                s = br.readLine();

                // The key lists are made once for the whole section, so every entry line adds to them.
                List<String> terrainkeys = new ArrayList<String>();
                List<String> featurekeys = new ArrayList<String>();
                List<String> linekeys = new ArrayList<String>();
                // Entry lines are read until one starts with "end-map-key"; that marker line is
                // skipped by the read after the loop. Each entry is tab-separated, and its first
                // token, the entry kind, is thrown away here because the kind is tested on the
                // whole line with startsWith.
                while (!s.startsWith("end-map-key")) {
                    st = new StringTokenizer(s, "\t");
                    st.nextToken();
                    Color color;
                    String face, style, size, text;

                    // None of these prefixes starts another, so each line matches at most one of
                    // the separate ifs; lines of any other kind are ignored.
                    if (s.startsWith("title")) {

                        face = st.nextToken();
                        color = new Color(parseInt(st.nextToken()));
                        style = st.nextToken();
                        size = st.nextToken();
                        text = st.nextToken();

                        mapkeysettings.put("title-face", face);
                        mapkeysettings.put("title-color", color);
                        mapkeysettings.put("title-style", style);
                        mapkeysettings.put("title-size", size);
                        mapkeysettings.put("title-text", text);
                    }
                    if (s.startsWith("scale")) {
                        face = st.nextToken();
                        color = new Color(parseInt(st.nextToken()));
                        style = st.nextToken();
                        size = st.nextToken();
                        text = st.nextToken();

                        mapkeysettings.put("scale-face", face);
                        mapkeysettings.put("scale-color", color);
                        mapkeysettings.put("scale-style", style);
                        mapkeysettings.put("scale-size", size);
                        mapkeysettings.put("scale-text", text);
                    }

                    if (s.startsWith("item-font")) {
                        face = st.nextToken();
                        color = new Color(parseInt(st.nextToken()));
                        style = st.nextToken();
                        size = st.nextToken();

                        mapkeysettings.put("item-face", face);
                        mapkeysettings.put("item-color", color);
                        mapkeysettings.put("item-style", style);
                        mapkeysettings.put("item-size", size);
                    }

                    String key;
                    Integer order;
                    // The order is stored as an Integer under a name built from the key. For
                    // example "terrain\tForest\t3\tWoods" adds "Forest" to terrainkeys and stores
                    // "Woods" under "terrain-text-Forest" and 3 under "terrain-order-Forest".
                    if (s.startsWith("terrain")) {
                        key = st.nextToken();
                        order = parseInt(st.nextToken());
                        text = st.nextToken();

                        terrainkeys.add(key);
                        mapkeysettings.put("terrain-text-" + key, text);
                        mapkeysettings.put("terrain-order-" + key, order);
                    }
                    Color bgcolor;
                    // Feature and line entries have a background color between the order and the
                    // text.
                    if (s.startsWith("feature")) {
                        key = st.nextToken();
                        order = parseInt(st.nextToken());
                        bgcolor = new Color(parseInt(st.nextToken()));
                        text = st.nextToken();

                        featurekeys.add(key);
                        mapkeysettings.put("feature-bgcolor-" + key, bgcolor);
                        mapkeysettings.put("feature-text-" + key, text);
                        mapkeysettings.put("feature-order-" + key, order);
                    }

                    if (s.startsWith("line")) {
                        key = st.nextToken();
                        order = parseInt(st.nextToken());
                        bgcolor = new Color(parseInt(st.nextToken()));
                        text = st.nextToken();

                        linekeys.add(key);
                        mapkeysettings.put("line-bgcolor-" + key, bgcolor);
                        mapkeysettings.put("line-text" + key, text);
                        mapkeysettings.put("line-order-" + key, order);
                    }
                    // The lists are put only inside the loop body, so a section whose first entry
                    // line is already the end marker leaves these three keys out of the map.
                    mapkeysettings.put("terrainkeys", terrainkeys);
                    mapkeysettings.put("featurekeys", featurekeys);
                    mapkeysettings.put("linekeys", linekeys);
                    s = br.readLine();
                }
                s = br.readLine();
            }

            // The defaults of HexNumberSettings stay in effect when there is no "hexes" line.
            HexNumberSettings hexnumbersettings = new HexNumberSettings();
            if (s.startsWith("hexes")) {
                st = new StringTokenizer(s, "\t");
                st.nextToken();//Consume the hexes part of the string
                hexnumbersettings.setHexNumberFontFace(st.nextToken());
                hexnumbersettings.setHexNumberFontSize(parseInt(st.nextToken()));
                hexnumbersettings.setHexNumberFontStyle(parseInt(st.nextToken()));
                hexnumbersettings.setHexNumberFontColor(new Color(parseInt(st.nextToken())));
                hexnumbersettings.setHexNumberOrder(st.nextToken());
                hexnumbersettings.setHexNumberTopBottom(st.nextToken());
                hexnumbersettings.setHexNumberXStart(st.nextToken());
                // Older files have no separator field, and then this eighth token is the Y start.
                // For example "hexes\tArial\t10\t0\t0\tA\tB\t1\t1" has nothing after the last "1",
                // so the separator becomes "" and the Y start "1". When more tokens follow, the
                // eighth is the separator, the ninth the Y start and an optional tenth the pre-pad
                // option.
                String separator = st.nextToken();
                //Handles backwards compatibility
                if (st.hasMoreTokens()) {
                    hexnumbersettings.setHexNumberSeparator(separator);
                    hexnumbersettings.setHexNumberYStart(st.nextToken());
                    if (st.hasMoreTokens()) {
                        hexnumbersettings.setPrePadOption(st.nextToken());
                    }
                } else {
                    hexnumbersettings.setHexNumberSeparator("");
                    hexnumbersettings.setHexNumberYStart(separator);
                }
                s = br.readLine();
            }

            message += "HexNumbers:" + (System.currentTimeMillis() - timer) + "<br>";
            timelabel.setText("<html>" + message + "</html>");

            timer = System.currentTimeMillis();

            // Cells are stored column by column because x is the outer loop: width 2 and height 3
            // expect cell lines for (0,0), (0,1), (0,2), (1,0), (1,1), (1,2). Exactly width *
            // height cell lines are read, each possibly followed by its own feature lines.
            Terrain t[][] = new Terrain[width][height];
            // The first cell uses the line already held in s, since the earlier sections always
            // leave the next unread line there.
            boolean first = true;
            String terraintype;
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    if (first) {
                        first = false;
                    } else {
                        s = br.readLine();
                    }

                    // A "class " line gives a qualified type name. The part from the last dot on
                    // is split before each capital letter: "class a.b.JungleMountains" gives
                    // ".JungleMountains", then "J" + "ungle" + " M" + "ountains" = "Jungle
                    // Mountains". The name must contain a dot, or substring(-1) throws. Any flags
                    // after it are read from the same space-separated tokenizer.
                    if (s.startsWith("class ")) {
                        st = new StringTokenizer(s, " ");
                        st.nextToken();
                        String tt = st.nextToken();
                        tt = tt.substring(tt.lastIndexOf('.'));
                        StringBuilder terraintypesbuf = new StringBuilder("" + tt.charAt(1));
                        for (int i = 2; i < tt.length(); i++) {
                            char c = tt.charAt(i);
                            if (Character.isUpperCase(c)) {
                                terraintypesbuf.append(" ").append(c);
                            } else {
                                terraintypesbuf.append(c);
                            }
                        }
                        terraintype = terraintypesbuf.toString();
                        t[x][y] = new Terrain(terraintype);

                    } else {
                        // Otherwise the first tab-separated token is the terrain name and the
                        // remaining tokens are flags.
                        st = new StringTokenizer(s, "\t");
                        terraintype = st.nextToken();

                        // Correct a misspelled terrain name found in some files
                        if ("Jungle Mountainss".equals(terraintype)) {
                            terraintype = "Jungle Mountains";
                        }

                        System.out.println("terraintype:" + terraintype);

                        t[x][y] = new Terrain(terraintype);
                    }

                    // Reset for each cell. A "no-terrain-icon" flag affects only features added
                    // through a hasfeatures token after it on the same line.
                    boolean showterrainicon = true;

                    // Some flags match exactly and others by prefix, so any token that starts with
                    // "gmonly" counts, whatever text follows it.
                    while (st.hasMoreTokens()) {
                        String token = st.nextToken();
                        if ("icy".equals(token)) {
                            t[x][y].setIcy(true);

                        } else if ("ringed".equals(token)) {
                            // "ringed" takes the next token as its color; if that token is
                            // missing, nextToken throws.
                            String ringValue = st.nextToken();
                            Color c = new Color(parseInt(ringValue));
                            t[x][y].setRingColor(c, -1, -1);

                        } else if (token.startsWith("elevation:")) {
                            // The elevation is the integer after the colon, so "elevation:-2"
                            // gives -2.
                            t[x][y].setElevation(new Integer(token.substring(token.indexOf(":") + 1)));
                        } else if (token.startsWith("gmonly")) {
                            t[x][y].setGMOnly(true);
                        } else if (token.startsWith("cropped")) {
                            t[x][y].setCropTerrain(true);
                        } else if (token.startsWith("no-terrain-icon")) {
                            showterrainicon = false;
                        } else if (token.startsWith("fill-hex-bottom")) {
                            t[x][y].setFillHexBottom(true);
                        } else if (token.startsWith("hasfeatures")) {

                            // "hasfeatures:N" means the next N lines of the file are feature lines
                            // for this cell; they are read here, before the next cell line. A line
                            // whose first token is not "feature" is still read but adds nothing.
                            Integer featurecount = new Integer(token.substring(token.indexOf(':') + 1));
                            for (int i = 0; i < featurecount; i++) {

                                String fs = br.readLine();

                                StringTokenizer fst = new StringTokenizer(fs, "\t");
                                if (fst.hasMoreTokens() && fst.nextToken().equals("feature")) {

                                    String featurename = null;
                                    int locationx = -1, locationy = -1;
                                    Color featurecolor = null, ringcolor = null;
                                    boolean fgmonly = false;
                                    float featurescale = -1.0f;
                                    float rotation = 0.0f;

                                    // Feature fields are key:value tokens in any order; fields
                                    // that are absent keep the defaults above: location -1, scale
                                    // -1, rotation 0, no colors and not gm-only.
                                    while (fst.hasMoreTokens()) {
                                        String str = fst.nextToken();
                                        if (str.startsWith("type:")) {
                                            featurename = str.substring(str.indexOf(':') + 1);

                                        } else if (str.startsWith("locationx:")) {
                                            locationx = parseInt(str.substring(str.indexOf(':') + 1));

                                        } else if (str.startsWith("locationy:")) {
                                            locationy = parseInt(str.substring(str.indexOf(':') + 1));

                                        } else if (str.startsWith("featurecolor:")) {
                                            String fcs = str.substring(str.indexOf(':') + 1);
                                            if (fcs != null) {
                                                featurecolor = new Color(parseInt(fcs));
                                            }
                                        } else if (str.startsWith("ringcolor:")) {
                                            String rcs = str.substring(str.indexOf(':') + 1);
                                            if (rcs != null) {
                                                ringcolor = new Color(parseInt(rcs));
                                            }
                                        } else if (str.startsWith("gmonly:")) {
                                            fgmonly = "true".equalsIgnoreCase(str.substring(str.indexOf(':') + 1));
                                        } else if (str.startsWith("featurescale:")) {
                                            featurescale = parseFloat(str.substring(str.indexOf(':') + 1));
                                        } else if (str.startsWith("rotation:")) {
                                            rotation = parseFloat(str.substring(str.indexOf(':') + 1));
                                        } else if (str.startsWith("featuredec:")) {
                                            String dec = str.substring(str.indexOf(':') + 1);
                                            str = fst.nextToken();
                                            int pos = parseInt(str.substring(str.indexOf(':') + 1));
                                            str = fst.nextToken();
                                            String face = str.substring(str.indexOf(':') + 1);
                                            str = fst.nextToken();
                                            String style = str.substring(str.indexOf(':') + 1);
                                            str = fst.nextToken();
                                            int size = parseInt(str.substring(str.indexOf(':') + 1));
                                            str = fst.nextToken();
                                            Color color = new Color(parseInt(str.substring(str.indexOf(':') + 1)));
                                            t[x][y].addFeatureDecoration(pos, dec, face, style, size, color);
                                        }
                                    }

                                    t[x][y].addFeature(featurename, featurecolor, ringcolor, fgmonly, showterrainicon, locationx, locationy, featurescale);
                                    t[x][y].setFeatureRotation(locationx, locationy, rotation);
                                }
                            }
                        } else if (Terrain.TERRAIN_INFOS.containsKey(token)) { //Feature
                            try {

                                Color c = null, rc = null;
                                boolean gmonly = false;
                                boolean showterrainicon2 = true;

                                while (st.hasMoreTokens()) {
                                    String tok = st.nextToken();
                                    if ("icy".equals(tok)) {
                                        t[x][y].setIcy(true);
                                    } else if ("gm-only".equals(tok)) {
                                        gmonly = true;
                                    } else if ("ringed".equals(tok)) {
                                        String ringText = st.nextToken();
                                        rc = new Color(parseInt(ringText));
                                        t[x][y].setRingColor(rc, -1, -1);
                                    } else if ("no-terrain-icon".equals(tok)) {
                                        showterrainicon2 = false;
                                    } else {
                                        c = new Color(parseInt(tok));
                                    }
                                }

                                // Location -1,-1 and scale -1.0 are the same defaults the
                                // hasfeatures form uses when those fields are absent.
                                t[x][y].addFeature(token, c, rc, gmonly, showterrainicon2, -1, -1, -1.0f);
                            } catch (Exception e) {
                                System.out.println("Error setting color of feature during load.");
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            message += "Terrain:" + (System.currentTimeMillis() - timer) + "<br>";
            timelabel.setText("<html>" + message + "</html>");

            timer = System.currentTimeMillis();

            // Every remaining line is a record whose first token gives its kind. Records are split
            // on both tabs and commas, so point lists may use either. Records of an unknown kind
            // are skipped, and a blank line makes nextToken throw, which ends the load in the
            // catch block.
            List<Line> lines = new ArrayList<Line>();
            List<Contour> contours = new ArrayList<Contour>();
            List<Text> texts = new ArrayList<Text>();
            List<MapItem> mapitems = new ArrayList<MapItem>();
            List<FreeTerrain> freeterrain = new ArrayList<FreeTerrain>();
            // Symbols and placed notes are keyed by point, so a later record at the same point
            // replaces the earlier one.
            Map<Point, SimpleSymbol> symbolMap = new HashMap<Point, SimpleSymbol>();
            Map<Point, Note> notesMap = new HashMap<Point, Note>();
            List<Note> preNotes = new ArrayList<Note>();
            List<Note> postNotes = new ArrayList<Note>();


            while ((s = br.readLine()) != null) {
                st = new StringTokenizer(s, "\t,");

                String ty;

                String kind = st.nextToken();
                // The kind of a drawing record is matched without regard to case, while the note,
                // icon and custom item markers below must match exactly.
                if ("line".equals(kind.toLowerCase())) {
                    ty = st.nextToken();
                    String c;
                    String texture = null;
                    String hashinvert = "";
                    // The tag is optional: a token that names none of the four categories is the
                    // next field, and the tag becomes empty. The optional creationstyle, texture,
                    // style and hashinvert tokens must then come in that order; one out of order
                    // is taken as the color and parseInt fails.
                    if (ty.contains("political") || ty.contains("infrastructure") || ty.contains("natural") || ty.contains("gm_only")) {
                        c = st.nextToken();
                    } else {
                        c = ty;
                        ty = "";
                    }

                    String style = "Solid Line";
                    Line.CREATION_STYLES creationStyle = Line.CREATION_STYLES.BASIC;

                    if (c.startsWith("creationstyle:")) {
                        String scs = c.substring(c.indexOf(":") + 1);
                        // Any creation style name other than FRACTAL or CURVE keeps BASIC.
                        if ("FRACTAL".equals(scs)) {
                            creationStyle = Line.CREATION_STYLES.FRACTAL;
                        }
                        if ("CURVE".equals(scs)) {
                            creationStyle = Line.CREATION_STYLES.CURVE;
                        }
                        c = st.nextToken();
                    }
                    if (c.startsWith("texture:")) {
                        texture = c.substring(c.indexOf(":") + 1);
                        c = st.nextToken();
                    }
                    if (c.startsWith("style:")) {
                        style = c.substring(c.indexOf(":") + 1);
                        if (isDigit(style.charAt(0))) {
                            int stylenum = parseInt("" + style.charAt(0));
                            style = Line.getStyleString(stylenum);
                        }
                        c = st.nextToken();
                    }
                    if (c.startsWith("hashinvert:")) {
                        hashinvert = c.substring(c.indexOf(":") + 1);
                        c = st.nextToken();
                    }

                    // The width follows the color. Every remaining pair of tokens is an x,y point
                    // truncated to int, so "10.7,20.2" gives (10,20). An odd number of coordinates
                    // throws on the missing y.
                    String w;
                    w = st.nextToken();

                    Line l = new Line(ty, new Color(parseInt(c)), parseDouble(w), style, false, creationStyle);
                    if ("true".equalsIgnoreCase(hashinvert)) {
                        l.setHashInverted(true);
                    }
                    if (texture != null) {
                        l.setTexture(texture);
                    }
                    int x, y;
                    while (st.hasMoreTokens()) {
                        x = (int) (parseDouble(st.nextToken()));
                        y = (int) (parseDouble(st.nextToken()));
                        l.addPt(new Point(x, y));
                    }

                    lines.add(l);

                } else if ("contour".equals(kind.toLowerCase())) {
                    String tags;
                    String fcs;
                    Object fc;
                    String bcs;
                    Object bc;
                    int type = 0;

                    //Type (can be missing in old files)
                    tags = st.nextToken();
                    if (tags.contains("political") || tags.contains("infrastructure") || tags.contains("natural") || tags.contains("gm_only")) {
                        fcs = st.nextToken();
                    } else {
                        fcs = tags;
                        tags = "";
                    }
                    if (fcs.startsWith("type:")) {
                        type = parseInt(fcs.substring(fcs.indexOf(":") + 1));
                        fcs = st.nextToken();
                    }


                    //Primary Color
                    if (fcs.startsWith("color:")) {
                        fc = new Color(parseInt(fcs.substring(fcs.indexOf(":") + 1)));
                    } else {
                        fc = fcs;
                    }

                    //Secondary Color
                    bcs = st.nextToken();
                    if (bcs.startsWith("color:")) {
                        bc = new Color(parseInt(bcs.substring(bcs.indexOf(":") + 1)));
                    } else {
                        bc = bcs;
                    }
                    String layerstr = st.nextToken();

                    String next;
                    Line.CREATION_STYLES cs = Line.CREATION_STYLES.BASIC;
                    if (layerstr.startsWith("creationstyle:")) {
                        if ("FRACTAL".equals(layerstr.substring(layerstr.indexOf(":") + 1))) {
                            cs = Line.CREATION_STYLES.FRACTAL;
                        } else if ("CURVE".equals(layerstr.substring(layerstr.indexOf(":") + 1))) {
                            cs = Line.CREATION_STYLES.CURVE;
                        }
                        layerstr = st.nextToken();
                    }

                    // The layer is 275 when no "layer:" token is present.
                    int layer = 275;
                    if (layerstr.startsWith("layer:")) {
                        layer = parseInt(layerstr.substring(layerstr.indexOf(":") + 1));
                        next = st.nextToken();
                    } else {
                        next = layerstr;
                    }

                    // The creationstyle, layer, roomorcorr and snap options are each optional but
                    // read in this fixed order. parseBoolean gives true only for "true" in any
                    // case.
                    boolean roomorcorridor = false;
                    if (next.startsWith("roomorcorr:")) {
                        roomorcorridor = parseBoolean(next.substring(next.indexOf(":") + 1));
                        next = st.nextToken();
                    }

                    boolean snap = false;
                    if (next.startsWith("snap:")) {
                        snap = parseBoolean(next.substring(next.indexOf(":") + 1));
                        next = st.nextToken();
                    }

                    // Five required numbers follow the options; the last three integers are copied
                    // into startangle, endangle and closure. The remaining tokens are x,y pairs
                    // truncated to int.
                    Double o = new Double(next), w = new Double(st.nextToken());
                    Integer sa = new Integer(st.nextToken()), ea = new Integer(st.nextToken()), cl = new Integer(st.nextToken());

                    Contour contour = new Contour(type, layer, roomorcorridor, fc, bc, o, w, snap, cs);
                    contour.startangle = sa;
                    contour.endangle = ea;
                    contour.closure = cl;
                    System.out.println("loaded:" + type);


                    int x, y;
                    while (st.hasMoreTokens()) {
                        x = (int) (parseDouble(st.nextToken()));
                        y = (int) (parseDouble(st.nextToken()));

                        contour.addPt(new Point(x, y));
                    }
                    contours.add(contour);
                    System.out.println("countours:" + contours.size());

                } else if ("text".equals(kind.toLowerCase())) {
                    // "n/a" stands for an empty tag.
                    ty = st.nextToken();
                    if ("n/a".equals(ty)) {
                        ty = "";
                    }
                    double fontsize = parseDouble(st.nextToken());
                    int fontstyle = parseInt(st.nextToken());
                    Color c = new Color(parseInt(st.nextToken()));

                    float rotation = 0.0f;
                    String r;
                    // The optional rotation, outline color (default black) and outline size
                    // (default 0) must come in this order, before the x and y position.
                    String next = st.nextToken();
                    if (next.startsWith("rotation:")) {
                        r = next.substring(next.indexOf(':') + 1);
                        rotation = parseFloat(r);
                        next = st.nextToken();
                    }

                    Color outlinecolor = Color.BLACK;
                    if (next.startsWith("outlinecolor:")) {
                        String oc = next.substring(next.indexOf(':') + 1);
                        outlinecolor = new Color(parseInt(oc));
                        next = st.nextToken();
                    }

                    float outlinesize = 0;
                    if (next.startsWith("outlinesize:")) {
                        String os = next.substring(next.indexOf(':') + 1);
                        outlinesize = parseFloat(os);
                        next = st.nextToken();
                    }

                    double x = parseDouble(next);
                    double y = parseDouble(st.nextToken());
                    // The font face and the text are on the two lines after the record, each
                    // keeping what follows the first tab. A line without a tab is kept whole,
                    // since indexOf returns -1 and the substring then starts at 0.
                    String fontface = br.readLine();
                    fontface = fontface.substring(fontface.indexOf('\t') + 1);
                    String strtext = br.readLine();
                    strtext = strtext.substring(strtext.indexOf('\t') + 1);

                    // A blank or whitespace-only text is dropped, but its two extra lines have
                    // already been read, so the parser stays on record boundaries.
                    if (strtext.trim().equals("")) {
                        continue;
                    }

                    // The position is truncated to int, so 12.9 becomes 12.
                    Text txt = new Text(strtext, ty, fontface, fontstyle, (float) fontsize, c, outlinesize, outlinecolor, (int) x, (int) y, rotation);
                    texts.add(txt);
                } else if ("symbol".equals(kind.toLowerCase())) {
                    // Symbol fields are type, integer x and y, color and an optional gm-only flag.
                    ty = st.nextToken();
                    int x = parseInt(st.nextToken());
                    int y = parseInt(st.nextToken());
                    Point pt = new Point(x, y);
                    Color c = new Color(parseInt(st.nextToken()));
                    boolean gmonly = false;
                    if (st.hasMoreTokens()) {
                        gmonly = parseBoolean(st.nextToken());
                    }

                    symbolMap.put(pt, new SimpleSymbol(ty, c, gmonly));
                } else if ("freeterrain".equals(kind.toLowerCase())) {

                    // Free terrain fields are key:value tokens in any order. Missing location
                    // parts stay -1, and a missing terrain name passes null to Terrain.
                    String terrainname = null;
                    boolean icononly = false;
                    int x = -1, y = -1;
                    String str;
                    while (st.hasMoreTokens()) {
                        str = st.nextToken();
                        if (str.startsWith("terrain:")) {
                            terrainname = str.substring(str.indexOf(':') + 1);

                        } else if (str.startsWith("locationx:")) {
                            x = parseInt(str.substring(str.indexOf(':') + 1));

                        } else if (str.startsWith("locationy:")) {
                            y = parseInt(str.substring(str.indexOf(':') + 1));

                        } else if (str.startsWith("icononly:")) {
                            icononly = "true".equalsIgnoreCase(str.substring(str.indexOf(':') + 1));
                        }

                    }

                    Terrain ter = new Terrain(terrainname);
                    ter.setIconOnly(icononly);
                    freeterrain.add(new FreeTerrain(x, y, ter));

                } else if ("mapitem".equals(kind.toLowerCase())) {

                    // Map item fields are key:value tokens in any order, with the defaults set
                    // here. Outline and fill colors stay ints until the constructor call, so a
                    // missing color becomes black through new Color(0).
                    String shape = "0";
                    int x = 0, y = 0, outlinecolor = 0, fillcolor = 0;
                    String texture = "", str, label = "";
                    Color labeltextcolor = Color.BLACK;
                    Color labelbgcolor = Color.LIGHT_GRAY;
                    int rotation = 0;
                    int miwidth = 0, miheight = 0;
                    boolean showroofline = false, gmonly = false;
                    while (st.hasMoreTokens()) {
                        str = st.nextToken();
                        if (str.startsWith("shape:")) {
                            shape = str.substring(str.indexOf(':') + 1);

                        } else if (str.startsWith("locationx:")) {
                            x = parseInt(str.substring(str.indexOf(':') + 1));

                        } else if (str.startsWith("locationy:")) {
                            y = parseInt(str.substring(str.indexOf(':') + 1));

                        } else if (str.startsWith("texture:")) {
                            texture = str.substring(str.indexOf(':') + 1);

                        } else if (str.startsWith("outlinecolor:")) {
                            outlinecolor = parseInt(str.substring(str.indexOf(':') + 1));

                        } else if (str.startsWith("fillcolor:")) {
                            fillcolor = parseInt(str.substring(str.indexOf(':') + 1));

                        } else if (str.startsWith("rotation:")) {
                            rotation = parseInt(str.substring(str.indexOf(':') + 1));

                        } else if (str.startsWith("width:")) {
                            miwidth = parseInt(str.substring(str.indexOf(':') + 1));

                        } else if (str.startsWith("height:")) {
                            miheight = parseInt(str.substring(str.indexOf(':') + 1));

                        } else if (str.startsWith("showroofline:")) {
                            showroofline = "true".equalsIgnoreCase(str.substring(str.indexOf(':') + 1));

                        } else if (str.startsWith("gmonly:")) {
                            gmonly = "true".equalsIgnoreCase(str.substring(str.indexOf(':') + 1));

                        } else if (str.startsWith("label:")) {
                            label = str.substring(str.indexOf(':') + 1);

                        } else if (str.startsWith("labeltextcolor:")) {
                            labeltextcolor = new Color(parseInt(str.substring(str.indexOf(':') + 1)));

                        } else if (str.startsWith("labelbgcolor:")) {
                            labelbgcolor = new Color(parseInt(str.substring(str.indexOf(':') + 1)));

                        }

                    }

                    MapItem mi = new MapItem(shape, label, new Point(x, y), showroofline, new Color(outlinecolor), new Color(fillcolor), texture, 100, miwidth, miheight, rotation, labeltextcolor, labelbgcolor);
                    mi.setGmOnly(gmonly);
                    mapitems.add(mi);

                } else if ("~~~~~~~~*&Begin Note".equals(kind)) {
                    int x = parseInt(st.nextToken());
                    int y = parseInt(st.nextToken());
                    Point pt = new Point(x, y);
                    String title = br.readLine();
                    StringBuilder desc = new StringBuilder();
                    String line = br.readLine();
                    while (!line.contains("~~~~~~~~*&End Note")) {
                        desc = desc.append(line).append('\n');
                        line = br.readLine();
                    }
                    if (desc.length() > 0) {
                        desc = new StringBuilder(desc.substring(0, desc.length() - 1));
                    }

                    Note note = new Note(x, y, title, desc.toString(), null, null);
                    notesMap.put(pt, note);

                } else if ("~~~~~~~~*&Begin PreNote".equals(kind)) {
                    String title = br.readLine();
                    StringBuilder desc = new StringBuilder();
                    String line = br.readLine();
                    while (!line.contains("~~~~~~~~*&End PreNote")) {
                        desc = desc.append(line);
                        line = br.readLine();
                    }

                    Note note = new Note(-1, -1, title, desc.toString(), null, null, preNotes.size(), 1);
                    preNotes.add(note);

                } else if ("~~~~~~~~*&Begin PostNote".equals(kind)) {
                    String title = br.readLine();
                    StringBuilder desc = new StringBuilder();
                    String line = br.readLine();
                    while (!line.contains("~~~~~~~~*&End PostNote")) {
                        desc = desc.append(line);
                        line = br.readLine();
                    }

                    Note note = new Note(-1, -1, title, desc.toString(), null, null, postNotes.size(), 2);
                    postNotes.add(note);

                } else if ("~~~~~~~~*&Begin Icon".equals(kind)) {
                    String type;

                    if (st.hasMoreTokens()) {
                        type = st.nextToken();
                    } else {
                        type = "unknown " + (System.nanoTime() % 100000);
                    }
                    System.out.println("opening icon:" + type);

                    StringBuilder desc = new StringBuilder();
                    String line = br.readLine();
                    while (!line.contains("~~~~~~~~*&End Icon")) {
                        desc = desc.append(line);
                        line = br.readLine();
                    }

                    TerrainInfo ti = Terrain.TERRAIN_INFOS.get(type);
                    // Skipped when a template already loaded this entry's icon from a file. Only
                    // non-null entries are ever added to the set, so for an unknown type the image
                    // is still decoded but then thrown away.
                    if (!tifilenamesset.contains(ti)) {
                        byte[] ba = decodeEmbeddedBytes(desc.toString().trim());
                        InputStream in = new ByteArrayInputStream(ba);
                        BufferedImage image = ImageIO.read(in);
                        if (ti != null) {
                            Terrain.setTerrainIcon(ti.getName(), image);
                            // This filename marks the icon as coming from the map file itself
                            // rather than from disk.
                            ti.setNormalIconFilename("image_map_resource:" + type);
                        }
                    }

                } else if ("~~~~~~~~*&Begin Simple Icon".equals(kind)) {
                    String type;
                    if (st.hasMoreTokens()) {
                        type = st.nextToken();
                    } else {
                        type = "unknown " + (System.nanoTime() % 100000);
                    }

                    StringBuilder desc = new StringBuilder();
                    String line = br.readLine();
                    while (!line.contains("~~~~~~~~*&End Simple Icon")) {
                        desc = desc.append(line);
                        line = br.readLine();
                    }

                    TerrainInfo ti = Terrain.TERRAIN_INFOS.get(type);
                    if (!tifilenamesset.contains(ti)) {
                        byte[] ba = decodeEmbeddedBytes(desc.toString().trim());
                        InputStream in = new ByteArrayInputStream(ba);
                        BufferedImage image = ImageIO.read(in);
                        if (ti != null) {
                            ti.setSimpleIcon(image);
                            ti.setSimpleIconFilename("image_map_resource:" + type);
                        }


                    }
                } else if ("~~~~~~~~*&Begin CustomMapItem".equals(kind)) {
                    String name = null;
                    if (st.hasMoreTokens()) {
                        name = st.nextToken();
                    }

                    StringBuilder desc = new StringBuilder();
                    String line = br.readLine();
                    while (!line.contains("~~~~~~~~*&End CustomMapItem")) {
                        desc.append(line);
                        line = br.readLine();
                    }
                    byte[] ba = decodeEmbeddedBytes(desc.toString().trim());
                    InputStream in = new ByteArrayInputStream(ba);
                    BufferedImage image = ImageIO.read(in);
                    if (name != null) {
                        MapItem.customItemsMap.put(name, image);
                    }

                } else if ("~~~~~~~~*&Begin CustomSimpleMapItem".equals(kind)) {
                    String name = null;
                    if (st.hasMoreTokens()) {
                        name = st.nextToken();
                    }

                    StringBuilder desc = new StringBuilder();
                    String line = br.readLine();
                    while (!line.contains("~~~~~~~~*&End CustomSimpleMapItem")) {
                        desc.append(line);
                        line = br.readLine();
                    }
                    byte[] ba = decodeEmbeddedBytes(desc.toString().trim());
                    InputStream in = new ByteArrayInputStream(ba);
                    BufferedImage image = ImageIO.read(in);
                    if (name != null) {
                        MapItem.customItemsSimple.put(name, image);
                    }

                }

            }

            message += "L/T/MI:" + (System.currentTimeMillis() - timer) + "<br>";
            timelabel.setText("<html>" + message + "</html>");

            timer = System.currentTimeMillis();

            //Scale terrain
            Terrain.rescaleTerrainIcons(hexw, hexh);

            // Set only after parsing has succeeded, so a failed load keeps the previous directory.
            Ographer.lastUsedDirectory = file.getParentFile();

            System.out.println("\n\n\n\nLoad Time:" + (System.currentTimeMillis() - starttime));
            // All collected data is handed over in one call; this thread does not touch the lists
            // or maps again afterwards.
            ographer.createMap(width, height, hexw, hexh, truerows, showhexnumbers, mask, t, lines, texts, contours, mapitems, freeterrain, null, symbolMap, notesMap, preNotes, postNotes, settings, hexnumbersettings, mapkeysettings, file, uploadid);

            message += "CreateMap:" + (System.currentTimeMillis() - timer) + "<br>";
            timelabel.setText("<html>" + message + "</html>");

            timer = System.currentTimeMillis();
            
            dialog.setVisible(false);
            dialog.dispose();


            System.out.println("Terrain.TERRAIN_INFOS.size():"+Terrain.TERRAIN_INFOS.size());

            // Closes whichever reader was used: the FileReader when the file was reopened,
            // otherwise the UTF-16 stream.
            if(fr!=null){
            	fr.close();
            }else{
            	fis.close();
            }


        } catch (Exception ex) {
            // Exceptions from file access, parsing or image decoding all end up here. The user
            // sees the exception message, and createMap is skipped if the failure came before it.
            String errorMessage = "There was an error while loading your map.\n\n" + ex.getMessage();
            JOptionPane.showMessageDialog(null, errorMessage, "Error loading map", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
        // Prints whole seconds: integer division turns 2500 ms into 2.
        System.out.println("Load Time:" + (System.currentTimeMillis() - starttime) / 1000);
    }

    /**
     * Turns a Base64 text block into image bytes. MIME Base64 decoding skips line breaks, data
     * that starts with the gzip magic bytes 0x1f 0x8b is gunzipped, and the result must be a
     * Java-serialized byte[], whose contents are returned. Bad Base64 throws
     * IllegalArgumentException, and bad gzip data or any other serialized type throws an
     * IOException.
     */
    private static byte[] decodeEmbeddedBytes(String encoded) throws IOException, ClassNotFoundException {
        byte[] data = java.util.Base64.getMimeDecoder().decode(encoded);
        InputStream raw = new ByteArrayInputStream(data);
        // Both bytes are masked with 0xff before comparing because Java bytes are signed. Data
        // that does not start with these two bytes is read as the serialization stream directly.
        if (data.length >= 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
            raw = new GZIPInputStream(raw);
        }
        // resolveClass accepts only the class named "[B", the JVM name for byte[], so any other
        // class descriptor in the stream stops deserialization with InvalidClassException before
        // that class is resolved.
        ObjectInputStream ois = new ObjectInputStream(raw) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!"[B".equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in embedded image data");
                }
                return super.resolveClass(desc);
            }

            // Dynamic proxy descriptors are always refused, so only a plain byte[] can be read.
            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in embedded image data");
            }
        };
        // The stream is closed in finally whether or not the read succeeds, and closing it also
        // closes the underlying gzip or byte-array stream.
        try {
            return (byte[]) ois.readObject();
        } finally {
            ois.close();
        }
    }

    /**
     * Hides cancelFrame and releases its native window resources through dispose.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        cancelFrame.setVisible(false);
        cancelFrame.dispose();
    }
}
