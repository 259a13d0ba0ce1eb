/*
 * Builds and runs a Swing settings panel that edits the shared Terrain.TERRAIN_INFOS map. Each
 * terrain or feature gets one row with a color, an icon toggle, a size percent, an optional
 * elevation and icon file fields, laid out on a Terrain tab and a Features tab. setMapPanel has to
 * be called before the panel is shown, because it runs buildUI and the rows depend on whether the
 * map panel is a SquareMapPanel. The widget arrays hold terrains first and features after them,
 * and refresh and the Apply handler walk the two name lists in that same order to copy values
 * between widgets and TerrainInfo objects. Export writes each entry as name.property=value lines,
 * and import reads them back through java.util.Properties, then loads icon images and rescales
 * them.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.terrain.Terrain;
import com.obvibex.mapgen.terrain.TerrainInfo;
import com.obvibex.util.ColorChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class HexSettings implements ActionListener{
    /**
     * Root panel handed out by getPanel; buildUI fills it, and it is the parent of the file and
     * message dialogs opened here.
     */
    private JPanel panel;
    /**
     * Names whose TerrainInfo reports isFeature, kept in the sorted order taken from terrainlist;
     * their widget slots follow all terrain slots.
     */
    List<String> featurelist;
    /**
     * Sorted non-feature names captured by the last buildUI; refresh and Apply walk only these
     * names, not entries added to the map later.
     */
    List<String> terrainlist;
    /**
     * Parallel per-row widget arrays: slot i belongs to terrainlist entry i while i <
     * terrainlist.size(), and to featurelist entry i - terrainlist.size() after that. A slot stays
     * null when its row has no color.
     */
    ColorChooser[] colorChooser;
    JCheckBox[] useIcon;
    JSpinner[] percentSpinner;
    /**
     * Sized for terrains only, and its slots stay null on square maps because createRowPanel then
     * builds no elevation spinner.
     */
    JSpinner[] elevationSpinner;
    /**
     * Created for every row, but added to the row only on square maps; its placeholder text makes
     * Apply skip it on hex maps.
     */
    JTextField[] simpleFilenameTF;
    JTextField[] filenameTF;
    JButton[] browseButton;
    JButton[] resetButton;

    /**
     * Created only for square-map rows, so on hex maps every slot is null; a null slot never
     * equals an event source, so the lookup loops in actionPerformed pass over it.
     */
    JButton[] simpleBrowseButton;
    JButton[] simpleResetButton;

    JButton saveSettingsButton;
    JButton loadSettingsButton;
    JButton restoreDefaultsButton;
    JButton editCustomButton;
    JButton saveButton;
    JButton applyButton;
    JButton closeButton;
    /**
     * Map view whose type picks the row layout and which is told to revise its hex bar and repaint
     * after changes.
     */
    MapPanel mapPanel;
    JTabbedPane settingsxPane;
    Font font = new Font("Arial",Font.PLAIN,10);
    
    /**
     * The panel exists from construction so getPanel can return it, but it stays empty until
     * setMapPanel runs buildUI.
     */
    public HexSettings() {
        panel = new JPanel();
    }

    /**
     * Rebuilds every tab, row and button from the current map and replaces all widget arrays, so
     * it must run after mapPanel is set. Callers that rebuild must empty panel first, because this
     * only adds to it.
     */
    public void buildUI()   {
                
        // The key set is a live view of the shared map, so it is copied into a list before sorting
        // and splitting.
        Set<String> terrainset = Terrain.TERRAIN_INFOS.keySet();
        // get keys and display
        terrainlist = new ArrayList<String>();
        terrainlist.addAll(terrainset);
        Collections.sort(terrainlist);
        featurelist = new ArrayList<String>();
                
        // Features are collected in a first pass and removed in a second, because removing from
        // terrainlist while iterating over it would throw ConcurrentModificationException.
        for(String s : terrainlist) {
            if (Terrain.TERRAIN_INFOS.get(s).isFeature()) {
                featurelist.add(s);
            }           
        }
        for(String s : featurelist) {
            terrainlist.remove(s);
        }
        
        
        // Example: 3 terrains and 2 features give arrays of length 5 with features at slots 3 and
        // 4, while elevationSpinner has length 3.
        int totaltf = terrainlist.size() + featurelist.size();
        colorChooser = new ColorChooser[totaltf];
        useIcon = new JCheckBox[totaltf];
        percentSpinner = new JSpinner[totaltf];
        elevationSpinner = new JSpinner[terrainlist.size()];
        filenameTF = new JTextField[totaltf];
        browseButton = new JButton[totaltf];
        resetButton = new JButton[totaltf];
        
        simpleFilenameTF = new JTextField[totaltf];
        simpleBrowseButton = new JButton[totaltf];
        simpleResetButton = new JButton[totaltf];
  
        settingsxPane = new JTabbedPane();
        int index = 0;
        
        // A tab is added only when its list is non-empty, so with no features the pane has a
        // single tab, which setMapPanel relies on.
        if (terrainlist.size() > 0) {
            JPanel terrainsPanel = new JPanel();
            BoxLayout bl = new BoxLayout(terrainsPanel,BoxLayout.PAGE_AXIS);
            terrainsPanel.setLayout(bl);
            // This GridLayout replaces the BoxLayout set just before, so terrain rows are stacked
            // in one column of equal-height cells.
            terrainsPanel.setLayout(new GridLayout(terrainlist.size(),1));
            
            JScrollPane terrainScrollPane = new JScrollPane();
            terrainScrollPane.getViewport().add(terrainsPanel);        
            settingsxPane.add(terrainScrollPane,"Terrain");

            // index keeps counting across both loops, which is what places feature widgets after
            // the terrain widgets.
            for(Object s : terrainlist) {
                JPanel p = createRowPanel( (String)s, index);
                p.setAlignmentX(Component.LEFT_ALIGNMENT);
                terrainsPanel.add(p);
                index++;
            }
        }
        if (featurelist.size() > 0 ) {
            JPanel featuresPanel = new JPanel();
            BoxLayout bl = new BoxLayout(featuresPanel,BoxLayout.PAGE_AXIS);
            featuresPanel.setLayout(bl);
            featuresPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE),"Symbols"));
            JScrollPane featuresScrollPane = new JScrollPane();
            featuresScrollPane.getViewport().add(featuresPanel);
            settingsxPane.add(featuresScrollPane,"Features");


            for(Object s : featurelist) {
                JPanel p = createRowPanel( (String)s, index);
                p.setAlignmentX(Component.LEFT_ALIGNMENT);
                featuresPanel.add(p);
                index++;
            }
        }
        // Import, Export and the custom-terrain editor sit in the top button row; Reset Defaults
        // and Apply sit at the lower right.
        JPanel otherbuttonspanel = new JPanel();
        
        loadSettingsButton = new JButton("Import Settings");
        loadSettingsButton.addActionListener(this);
        otherbuttonspanel.add(loadSettingsButton);
        
        saveSettingsButton = new JButton("Export Settings");
        saveSettingsButton.addActionListener(this);
        otherbuttonspanel.add(saveSettingsButton);

        editCustomButton = new JButton("Add/Remove/Edit Custom");
        editCustomButton.addActionListener(this);
        otherbuttonspanel.add(editCustomButton);

        
        
        JPanel applyclosepanel = new JPanel();
        closeButton = new JButton("Close");
        closeButton.addActionListener(this);

        restoreDefaultsButton = new JButton("Reset Defaults");
        restoreDefaultsButton.addActionListener(this);
        applyclosepanel.add(restoreDefaultsButton);
                 
        applyButton = new JButton("Apply");
        applyButton.addActionListener(this);
        applyclosepanel.add(applyButton);


        // The tabs fill the center and both button rows sit below them.
        panel.setLayout(new BorderLayout());
        
        JPanel buttonpanel = new JPanel(new BorderLayout());
        buttonpanel.add(otherbuttonspanel,BorderLayout.NORTH);
        buttonpanel.add(applyclosepanel,BorderLayout.EAST);
        
        panel.add(settingsxPane,BorderLayout.CENTER);
        panel.add(buttonpanel,BorderLayout.SOUTH);
    }
    
    /**
     * The map panel is stored before buildUI runs because createRowPanel tests its type to choose
     * between the elevation spinner and the simple-icon fields.
     */
    public void setMapPanel(MapPanel mp) {
        mapPanel = mp;
        buildUI();
        // On a square map with only one tab (no features), that tab is renamed to Floor Tiles.
        if(mapPanel instanceof SquareMapPanel &&  settingsxPane.getTabCount() == 1) {
            settingsxPane.setTitleAt(0, "Floor Tiles");
        }
    }
    
    
    /**
     * Copies current TerrainInfo values back into the widgets, walking terrains and then features
     * so that i matches the slots buildUI assigned. Names added to the map after the last buildUI
     * get no row and are not shown.
     */
    public void refresh() {
        int i = 0;
        for (String key : terrainlist) {
            TerrainInfo ti = Terrain.TERRAIN_INFOS.get(key);
            
            // Rows whose info had no background color have no chooser, so their slot is skipped.
            if (colorChooser[i] != null) {
                colorChooser[i].setSelectedColor(ti.getBackgroundColor());
            }
            useIcon[i].setSelected(ti.isUseIcon());
            // The scale factor becomes a whole percent by truncation, for example 0.825 gives
            // 82.5, which becomes 82.
            int sf = (int)(Double.valueOf(ti.getScaleFactor() * 100.00d).doubleValue());
            percentSpinner[i].getModel().setValue(new Integer(sf));
            // Elevation spinners exist only for terrain rows on hex maps.
            if (elevationSpinner[i] != null) {
                elevationSpinner[i].getModel().setValue(ti.getElevation());
            }            
            i++;
        }
        // Feature rows carry no color or elevation here, so only the icon toggle and size are
        // refreshed.
        for (String key : featurelist) {
            TerrainInfo ti = Terrain.TERRAIN_INFOS.get(key);

            useIcon[i].setSelected(ti.isUseIcon());
            int sf = (int)(Double.valueOf(ti.getScaleFactor() * 100.00d).doubleValue());
            percentSpinner[i].getModel().setValue(new Integer(sf));
            i++;
        }
    }


    /**
     * Builds one row and stores its widgets at the given index; a square map panel gets the
     * Simple Icon field and no Elevation.
     */
    protected JPanel createRowPanel(String s, int index) {
        JPanel p = new JPanel();
        
        JLabel l = new JLabel(s);
        l.setFont(font);
        l.setPreferredSize(new Dimension(130,25));
        p.add(l);
        
        // The name must be a key of TERRAIN_INFOS; the row reads its initial values from that
        // entry.
        TerrainInfo ti = Terrain.TERRAIN_INFOS.get(s);

        // color icon
        Color c = ti.getBackgroundColor();
        // Without a background color a fixed-size blank label keeps the following widgets in line
        // with the other rows, and the chooser slot stays null.
        if ( c != null  ) {
            colorChooser[index] = new ColorChooser("Color",c,new Dimension(30,30),panel,null);
            colorChooser[index].setBorder(BorderFactory.createLineBorder(Color.BLACK));
            p.add(colorChooser[index]);
        } else {
            JLabel blank = new JLabel("");
            blank.setSize(new Dimension(30,15));
            blank.setMinimumSize(new Dimension(30,15));
            blank.setPreferredSize(new Dimension(30,15));
            p.add(blank);
        }

        useIcon[index] = new JCheckBox("Use Icon");
        useIcon[index].setFont(font);
        useIcon[index].setSelected(ti.isUseIcon());
        p.add(useIcon[index]);


        // Size is shown as a whole percent from 0 to 500 in steps of 1, for example a factor of
        // 0.82 gives 82. SpinnerNumberModel throws IllegalArgumentException if the starting value
        // lies outside its bounds.
        SpinnerNumberModel percentspinnermodel = new SpinnerNumberModel((int)(ti.getScaleFactor() * 100),0,500,1);
        percentSpinner[index] = new JSpinner(percentspinnermodel);
        p.add(createSpinnerEditSubPanel("Size:",percentSpinner[index],"% of Hex"));
            
        // Elevation, from -5 to 5, is offered only for non-feature rows on hex maps, which matches
        // the guard Apply uses when reading it back.
        if (!ti.isFeature() && !(mapPanel instanceof SquareMapPanel)) {
            SpinnerNumberModel elevationspinnermodel = new SpinnerNumberModel(ti.getElevation() ,-5,5,1);
            elevationSpinner[index] = new JSpinner(elevationspinnermodel);

            p.add(createSpinnerEditSubPanel("Elevation:",elevationSpinner[index],""));
        }
        
        JLabel glabel = new JLabel("Graphic filename:");
        glabel.setFont(font);
        p.add(glabel);
        // The placeholder texts begin with "Available " or "Select ", the prefixes Apply checks in
        // order to skip rows with no chosen file.
        if(!Hexographer.STANDALONE) {
            simpleFilenameTF[index] = new JTextField("Available in \"Pro\" version.");
            filenameTF[index] = new JTextField("Available in \"Pro\" version.");
        } else {
            simpleFilenameTF[index] = new JTextField("Select 'Browse' to choose a new icon graphic.");
            filenameTF[index] = new JTextField("Select 'Browse' to choose a new icon graphic.");
        }
        // Square maps show two file fields, a simple icon and a semi-real icon; hex maps show one
        // field labelled Icon.
        if(mapPanel instanceof SquareMapPanel) {
            JLabel simplelabel = new JLabel("Simple Icon:");
            simplelabel.setFont(font);
            p.add(simplelabel);
            simpleFilenameTF[index].setFont(font);
            simpleFilenameTF[index].setColumns(25);
            simpleFilenameTF[index].setEnabled(false);
            p.add(simpleFilenameTF[index]);
            
            simpleBrowseButton[index] = new JButton("Browse");
            simpleBrowseButton[index].setFont(font);
            simpleBrowseButton[index].addActionListener(this);
            simpleBrowseButton[index].setEnabled(Hexographer.STANDALONE);
            p.add(simpleBrowseButton[index]);
            
            simpleResetButton[index] = new JButton("Reset");
            simpleResetButton[index].setFont(font);
            simpleResetButton[index].addActionListener(this);
            simpleResetButton[index].setEnabled(Hexographer.STANDALONE);
            p.add(simpleResetButton[index]);
            
            JLabel normallabel = new JLabel("Semi-real Icon:");
            normallabel.setFont(font);
            p.add(normallabel);
        } else {
            JLabel normallabel = new JLabel("Icon:");
            normallabel.setFont(font);
            p.add(normallabel);
        }
            
                
        // The file fields are disabled so they can be filled only through Browse or Reset.
        filenameTF[index].setFont(font);
        filenameTF[index].setColumns(25);
        filenameTF[index].setEnabled(false);
        p.add(filenameTF[index]);
                    
        browseButton[index] = new JButton("Browse");
        browseButton[index].setFont(font);
        browseButton[index].addActionListener(this);
        // Browse and Reset are enabled only when Hexographer.STANDALONE is true.
        browseButton[index].setEnabled(Hexographer.STANDALONE);
        p.add(browseButton[index]);

        resetButton[index] = new JButton("Reset");
        resetButton[index].setFont(font);
        resetButton[index].addActionListener(this);
        resetButton[index].setEnabled(Hexographer.STANDALONE);
        p.add(resetButton[index]);
        
        return p;
    }

    /**
     * Wraps a spinner with a leading item and a trailing label in one transparent strip at most 25
     * pixels high. pre may be label text or a ready component; a value of any other type adds
     * nothing in front.
     */
    private JPanel createSpinnerEditSubPanel(Object pre, JSpinner spinner, String afterlabel) {
        JPanel panel =new JPanel();
        panel.setOpaque(false);
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.setMaximumSize(new Dimension(1000,25));

        if(pre instanceof String) {
            JLabel l = new JLabel((String)pre);
            l.setFont(font);
            panel.add(l);
        } else if (pre instanceof Component) {
            ((Component)pre).setFont(font);
            panel.add((Component)pre);
        }


        spinner.setFont(font);
        panel.add(spinner);

        JLabel al = new JLabel(afterlabel);
        al.setFont(font);
        panel.add(al);

        return panel;
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * Asks for a target file until the user confirms one, then writes every TERRAIN_INFOS entry as
     * Properties-style text that loadSettings can read back.
     */
    public void saveSettings() {
        File f = null;
        boolean retry = true;
        // Cancelling the chooser returns without writing. An existing file needs confirmation: OK
        // returns the value of YES_OPTION and ends the loop, while Cancel, or closing the dialog,
        // which returns CLOSED_OPTION, leaves retry true and reopens the chooser.
        while(retry) {
            JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);
            fc.setAcceptAllFileFilterUsed(false);

            int returnVal = fc.showSaveDialog(panel);
            if (returnVal == JFileChooser.CANCEL_OPTION) {
                return;
            }
            f = fc.getSelectedFile();
            String filename = f.getAbsolutePath();
            f = new File(filename);
            
            if (f.exists()) {
                int confirm = JOptionPane.showConfirmDialog(fc,
                    "A file with that name already exists.  Overwrite it?",
                    "Overwrite File?",JOptionPane.OK_CANCEL_OPTION);

                if (confirm == JOptionPane.NO_OPTION) {
                    retry = true;
                } else if (confirm == JOptionPane.CANCEL_OPTION) {
                    retry = true;
                    continue;
                } else if (confirm == JOptionPane.YES_OPTION) {
                    retry = false;                    
                } 
            } else {
                retry = false;
            }
        }

        // The first line lists every map key after "symbolnames=", each followed by a tab.
        // loadSettings splits this list on tabs, so names may contain spaces but not tabs.
        StringBuilder sb = new StringBuilder();
        sb.append("symbolnames=");
        for (String s : Terrain.TERRAIN_INFOS.keySet()) {
            sb.append(s +'\t');
        }
        sb.append('\n');        
        // Keys replace spaces with underscores because Properties.load ends a key at the first
        // unescaped space, so "Light Forest.elevation" would not read back as one key.
        for (TerrainInfo ti : Terrain.TERRAIN_INFOS.values()) {
            // one "name.property=value" line per property, spaces in the name replaced by underscores
            String name = ti.getName();
            name = name.replace(' ', '_');
            sb.append(name +"."+"category"+"="+ti.getCategory()+'\n');
            sb.append(name +"."+"elevation"+"="+ti.getElevation()+'\n');

            String ifn = ti.getNormalIconFilename();
            // Backslashes become forward slashes because Properties.load treats a backslash as an
            // escape character; for example "icons\forest.png" is written as "icons/forest.png".
            int loc =ifn.indexOf('\\');
            while(loc >= 0) {
                ifn = ifn.substring(0,loc) + '/' + ifn.substring(loc +1);
                loc =ifn.indexOf('\\');
            }
            sb.append(name +"."+"iconfilename"+"="+ifn+'\n');

            // A simple icon line is written only when a filename is present, and loadSettings
            // skips a missing one.
            String sifn = ti.getSimpleIconFilename();
            if (sifn != null) {
                loc =sifn.indexOf('\\');
                while(loc >= 0) {
                    sifn = sifn.substring(0,loc) + '/' + sifn.substring(loc +1);
                    loc =sifn.indexOf('\\');
                }
                sb.append(name +"."+"simpleiconfilename"+"="+sifn+'\n');
            }
            
            sb.append(name +"."+"scalefactor"+"="+ti.getScaleFactor()+'\n');
            
            sb.append(name +"."+"iscustom"+"="+ti.isCustom()+'\n');
            sb.append(name +"."+"isdrawborder"+"="+ti.isDrawBorder()+'\n');
            sb.append(name +"."+"isfeature"+"="+ti.isFeature()+'\n');
            sb.append(name +"."+"isfill"+"="+ti.isFill()+'\n');
            sb.append(name +"."+"isuseicon"+"="+ti.isUseIcon()+'\n');
            
            // getRGB gives one signed int including alpha, for example -65536 for opaque red;
            // "null" marks no color and fails parsing on import, which leaves the color unset.
            Color c =ti.getBackgroundColor();
            if (c != null) {
                sb.append(name +"."+"backgroundrgb"+"="+ c.getRGB() +'\n');
            } else {
                sb.append(name +"."+"backgroundrgb"+"="+ "null" +'\n');
            }

        }
        // Write errors are printed and shown to the user in a message dialog.
        try {
            // The whole text is built first and written in one append.
            FileWriter fw = new FileWriter(f);
            fw.append(sb.toString());
            fw.flush();
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(panel, "Could not export settings:\n" + e.getMessage(),
                "Export Failed", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Reads an exported file and merges it into TERRAIN_INFOS: names already present are updated
     * only where the file has a usable value, and unknown names become new entries. Any exception
     * stops the import part way, and the error dialog reports that earlier entries may already
     * have changed.
     */
    public void loadSettings() {
        JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);
        fc.setAcceptAllFileFilterUsed(false);

        int returnVal = fc.showOpenDialog(panel);
       
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            try {
                Properties props = new Properties();
                props.load(new FileReader(fc.getSelectedFile()));

                // Without the symbolnames line no entry is read, but the icons are still rescaled
                // and the map is refreshed.
                String symbolnames = props.getProperty("symbolnames");

                if (symbolnames != null) {
                    StringTokenizer st = new StringTokenizer(symbolnames,"\t");
                    
                    while(st.hasMoreTokens()) {
                        String symbolname = st.nextToken();
                        // The symbol name, which may contain spaces, is the map key, while
                        // symbolkey is the underscored form that saveSettings used for property
                        // names.
                        String symbolkey = symbolname.replace(' ', '_');
                        
                        
                        Color c =null;
                        // A missing, "null" or non-numeric value fails to parse and leaves c null.
                        // new Color(int) ignores the alpha byte, so the color is opaque.
                        String cs = props.getProperty(symbolkey +".backgroundrgb");
                        try {
                            c = new Color(Integer.parseInt(cs));
                        } catch (Exception e) {
                        }
                        // A new entry is built with type 0 on hex maps and 1 on square maps and a
                        // scale of 0.82, which the scalefactor line further down replaces when
                        // present. Its elevation line must parse as an int, or the whole import
                        // stops here.
                        TerrainInfo ti = Terrain.TERRAIN_INFOS.get(symbolname);
                        if (ti == null) {
                            // terrain type: 0 for hex maps, 1 for square tile maps
                            int ttype = 0;
                            if(mapPanel instanceof SquareMapPanel) {
                                ttype = 1;
                            }
                            ti = new TerrainInfo(symbolname, ttype, props.getProperty(symbolkey +".category"),
                            c,"true".equalsIgnoreCase(props.getProperty(symbolkey +".isfeature")),
                            Integer.parseInt(props.getProperty(symbolkey +".elevation")),
                            0.82d
                            );
                            Terrain.TERRAIN_INFOS.put(ti.getName(), ti);
                        } else {
                            // Existing entries keep their current category, color, feature flag
                            // and elevation when the file leaves that value blank or missing.
                            String category =props.getProperty(symbolkey +".category");
                            if (category != null && !category.trim().equals("")) {
                                ti.setCategory(category);
                            }
                            if (c != null) {
                                ti.setBackgroundColor(c);
                            }
                            String isfeature =props.getProperty(symbolkey +".isfeature");
                            if (isfeature != null) {
                                ti.setFeature("true".equalsIgnoreCase(isfeature));
                            }
                            String elevation =props.getProperty(symbolkey +".elevation");
                            if (elevation != null && !elevation.trim().equals("")) {
                                ti.setElevation(Integer.parseInt(elevation));
                            }
                        }


                        //read icon files, trying the path as given, then next to the settings file, then in the user's home
                        String iconfilename = props.getProperty(symbolkey +".iconfilename");
                        if (iconfilename != null && !iconfilename.trim().equals("")) {
                            System.out.println(ti.getName() + ":" + iconfilename);
                            ImageInputStream iis = null;
                            boolean success = false;
                            // Tries up to three paths and stops at the first that reads: the name
                            // as given, then the name under the settings file's folder, then under
                            // the user's home. For example "icons/a.png" imported from /maps/s.txt
                            // tries "icons/a.png", then "/maps/icons/a.png", then the home folder
                            // followed by "/icons/a.png".
                            for (int retries = 0; !success && retries < 3; retries++) {
                                String adjustedfilename = null;
                                try {
                                    if (retries == 1) {
                                        adjustedfilename = fc.getSelectedFile().getParent() + File.separator +iconfilename;
                                    } else if (retries == 2) {
                                        adjustedfilename = System.getProperty("user.home") + File.separator +iconfilename;
                                    } else {
                                        adjustedfilename =iconfilename;
                                    }
                                    // The file is decoded as PNG whatever its suffix; each reader
                                    // ImageIO offers reads image 0, stores it as the terrain icon,
                                    // and records the path that worked.
                                    iis = new MemoryCacheImageInputStream(new FileInputStream(adjustedfilename));
                                    Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("png");
                                    while (irs.hasNext()) {
                                        ImageReader ir = irs.next();
                                        ir.setInput(iis);
                                        Terrain.setTerrainIcon(ti.getName(), ir.read(0));
                                        ti.setNormalIconFilename(adjustedfilename);
                                        success = true;
                                    }
                                } catch (Exception e) {
                                    // Failures on the first two paths are printed to standard
                                    // output; only the last failure goes to standard error with
                                    // its stack trace.
                                    if (retries < 2) {
                                        System.out.println("Could not read:" +adjustedfilename);
                                    } else {
                                        System.err.println("Could not read:" +adjustedfilename);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }


                        //now load simple iconfilename
                        String simpleiconfilename = props.getProperty(symbolkey +".simpleiconfilename");
                        // The simple icon is searched through the same three paths and is stored
                        // on the TerrainInfo itself rather than through Terrain.setTerrainIcon.
                        if (simpleiconfilename != null && !simpleiconfilename.trim().equals("")) {
                            System.out.println(ti.getName() + ":" + simpleiconfilename);
                            ImageInputStream iis = null;
                            boolean success = false;
                            for (int retries = 0; !success && retries < 3; retries++) {
                                String adjustedfilename = null;
                                try {
                                    if (retries == 1) {
                                        adjustedfilename = fc.getSelectedFile().getParent() + File.separator +simpleiconfilename;
                                    } else if (retries == 2) {
                                        adjustedfilename = System.getProperty("user.home") + File.separator +simpleiconfilename;
                                    } else {
                                        adjustedfilename =simpleiconfilename;
                                    }
                                    iis = new MemoryCacheImageInputStream(new FileInputStream(adjustedfilename));
                                    Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("png");
                                    while (irs.hasNext()) {
                                        ImageReader ir = irs.next();
                                        ir.setInput(iis);
                                        ti.setSimpleIcon(ir.read(0));
                                        ti.setSimpleIconFilename(adjustedfilename);
                                        success = true;
                                    }
                                } catch (Exception e) {
                                    if (retries < 2) {
                                        System.out.println("Could not read:" +adjustedfilename);
                                    } else {
                                        System.err.println("Could not read:" +adjustedfilename);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }


                        // A scale factor or flag is changed only when its line is present; flags
                        // count as true only for "true", ignoring case.
                        String scale =props.getProperty(symbolkey +".scalefactor");
                        if (scale != null && !scale.trim().equals("")) {
                            ti.setScaleFactor(Double.parseDouble(scale));
                        }
                        String useicon =props.getProperty(symbolkey +".isuseicon");
                        if (useicon != null) {
                            ti.setUseIcon("true".equalsIgnoreCase(useicon));
                        }
                        String custom =props.getProperty(symbolkey +".iscustom");
                        if (custom != null) {
                            ti.setCustom("true".equalsIgnoreCase(custom));
                        }
                        String isdrawborder =props.getProperty(symbolkey +".isdrawborder");
                        if (isdrawborder != null) {
                            ti.setDrawBorder("true".equalsIgnoreCase(isdrawborder));
                        }
                        String isfill =props.getProperty(symbolkey +".isfill");
                        if (isfill != null) {
                            ti.setFill("true".equalsIgnoreCase(isfill));
                        }                        
                        System.out.println(ti.getName()+ ":" + ti.getScaleFactor());
                    }                    
                }
                
                //rescale icons now that we might have hex settings
                Terrain.rescaleTerrainIcons(Terrain.getHexWidth(),Terrain.getHexHeight());
                // Icons are rescaled to the current hex size only after all entries are read, so
                // imported images and scale factors take effect together before the hex bar is
                // rebuilt.
                mapPanel.reviseHexBar();
                mapPanel.repaint();
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(panel, "Could not import all settings; some entries may already be changed:\n" + e.getMessage(),
                    "Import Failed", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Opens a separate frame for custom terrain, bound to the same map panel and sized to its
     * contents.
     */
    public void addRemoveEditCustomTerrain() {
        NewTerrainFrame ntf = new NewTerrainFrame(mapPanel);
        ntf.pack();
        ntf.setVisible(true);
    }
    
    /**
     * Dispatches by comparing the event source with each button. The checks are separate ifs, so
     * one event can run more than one block, and the reset and browse lookups run for every event
     * that has not returned before them.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        // Restoring defaults rebuilds the whole UI; removeAll comes first because buildUI adds new
        // tabs and button rows to panel.
        if (ae.getSource() == restoreDefaultsButton) {
            mapPanel.resetDefaultHexes();
            panel.removeAll();
            buildUI();
        }
        // Apply copies each row's widgets back into its TerrainInfo, walking terrains and then
        // features so that the slot index matches buildUI.
        if (ae.getSource() == saveButton || ae.getSource() == applyButton) {
            int index = 0;
            for(Object o : terrainlist) {
                TerrainInfo ti = Terrain.TERRAIN_INFOS.get(o);
                if (colorChooser[index] != null) {
                    ti.setBackgroundColor(colorChooser[index].getSelectedColor());
                }
                // The whole percent becomes a factor, for example 82 becomes 0.82.
                ti.setScaleFactor((double)(Integer)percentSpinner[index].getValue() / 100.0d);
                
                // Same guard as in createRowPanel, so an elevation spinner is read only where one
                // was created.
                if (!ti.isFeature() && !(mapPanel instanceof SquareMapPanel)) {
                    ti.setElevation((Integer)elevationSpinner[index].getValue());
                }             
                ti.setUseIcon(Boolean.valueOf(useIcon[index].isSelected()));
                
                // Empty text and the two placeholder prefixes mean that no file was chosen, so the
                // icon is left alone. Text starting "To be reset", set by Reset, brings back the
                // original from Terrain.originalIcons and clears the filename; any other text is
                // read as a PNG path.
                if (!("".equals(filenameTF[index].getText())) && !filenameTF[index].getText().startsWith("Available ") && !filenameTF[index].getText().startsWith("Select ")) {

                    if (filenameTF[index].getText().startsWith("To be reset")) {
                        Terrain.setTerrainIcon(ti.getName(),Terrain.originalIcons.get(ti.getName()));
                        ti.setNormalIconFilename("");
                        mapPanel.hexBar.repaintPanels();
                    } else {
                        try {
                            ImageInputStream iis = new MemoryCacheImageInputStream(new FileInputStream(filenameTF[index].getText()));
                            Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("png");
                            while (irs.hasNext()) {
                                ImageReader ir = irs.next();
                                ir.setInput(iis);
                                ti.setNormalIcon(ir.read(0));
                                ti.setNormalIconFilename(filenameTF[index].getText());
                                mapPanel.hexBar.repaintPanels();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("NO read:" + filenameTF[index].getText());
                        }
                    }
                } else if (ti.getNormalIconFilename() != null) {
                }

                // On hex maps this field still holds its placeholder text, so the check below
                // skips it; the original simple icon is looked up under the name followed by "
                // simple".
                if(simpleFilenameTF[index] != null ) {
                    if (!("".equals(simpleFilenameTF[index].getText())) && !simpleFilenameTF[index].getText().startsWith("Available ") && !simpleFilenameTF[index].getText().startsWith("Select ")) {

                        if (simpleFilenameTF[index].getText().startsWith("To be reset")) {
                            ti.setSimpleIcon(Terrain.originalIcons.get(ti.getName() +" simple"));
                            ti.setSimpleIconFilename("");
                            mapPanel.hexBar.repaintPanels();
                        } else {
                            try {
                                ImageInputStream iis = new MemoryCacheImageInputStream(new FileInputStream(simpleFilenameTF[index].getText()));
                                Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("png");
                                while (irs.hasNext()) {
                                    ImageReader ir = irs.next();
                                    ir.setInput(iis);
                                    ti.setSimpleIcon(ir.read(0));
                                    ti.setSimpleIconFilename(simpleFilenameTF[index].getText());
                                    mapPanel.hexBar.repaintPanels();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("NO read:" + simpleFilenameTF[index].getText());
                            }
                        }
                    } 
                }
                index++;
            }
            // The feature loop does the same as the terrain loop without elevation or simple
            // icons, and stores a new image through Terrain.setTerrainIcon.
            for(Object o : featurelist) {
                TerrainInfo ti = Terrain.TERRAIN_INFOS.get(o);
                if (colorChooser[index] != null) {
                    ti.setBackgroundColor(colorChooser[index].getSelectedColor());
                }
                ti.setScaleFactor((double)(Integer)percentSpinner[index].getValue() / 100.0d);

                ti.setUseIcon(Boolean.valueOf(useIcon[index].isSelected()));

                if (!("".equals(filenameTF[index].getText())) && !filenameTF[index].getText().startsWith("Available ") && !filenameTF[index].getText().startsWith("Select ")) {

                    if (filenameTF[index].getText().startsWith("To be reset")) {
                        Terrain.setTerrainIcon(ti.getName(),Terrain.originalIcons.get(ti.getName()));
                        ti.setNormalIconFilename("");
                        mapPanel.hexBar.repaintPanels();
                    } else {
                        try {
                            ImageInputStream iis = new MemoryCacheImageInputStream(new FileInputStream(filenameTF[index].getText()));
                            Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("png");
                            while (irs.hasNext()) {
                                ImageReader ir = irs.next();
                                ir.setInput(iis);
                                Terrain.setTerrainIcon(ti.getName(), ir.read(0));
                                ti.setNormalIconFilename(filenameTF[index].getText());
                                mapPanel.hexBar.repaintPanels();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("NO read:" + filenameTF[index].getText());
                        }
                    }
                } else if (ti.getNormalIconFilename() != null) {
                }
                index++;
            }
            // After all rows are applied, icons are rescaled to the current hex size and the hex
            // bar is rebuilt.
            Terrain.rescaleTerrainIcons(Terrain.getHexWidth(),Terrain.getHexHeight());
            mapPanel.reviseHexBar();
        }

        if (ae.getSource() == closeButton || ae.getSource() == saveButton) {
            
            // Walks up the parents to the nearest JFrame and hides it; if the panel is not inside
            // a JFrame nothing is hidden.
            Container o = panel.getParent();
            while(o != null && !(o instanceof JFrame)) {
                o = o.getParent();
            }
            if (o != null) {
                o.setVisible(false);
            }            
        }

        // Custom terrain, export and import run only when Hexographer.STANDALONE is true;
        // otherwise an information dialog is shown.
        if (ae.getSource() == editCustomButton) {
            if (!Hexographer.STANDALONE) {
                JOptionPane.showMessageDialog(panel.getParent(), "This feature is only available in the pro version.\n\n" +
                    "If you find this software useful, please consider purchasing the pro version.\n" +
                    "You'll get this and other pro features and support further development.",
                    "Pro Version Feature",JOptionPane.INFORMATION_MESSAGE);
            } else {
                addRemoveEditCustomTerrain();
            }
        }
        if (ae.getSource() == saveSettingsButton) {
            if (!Hexographer.STANDALONE) {
                JOptionPane.showMessageDialog(panel.getParent(), "This feature is only available in the pro version.\n\n" +
                    "If you find this software useful, please consider purchasing the pro version.\n" +
                    "You'll get this and other pro features and support further development.",
                    "Pro Version Feature",JOptionPane.INFORMATION_MESSAGE);
            } else {
                saveSettings();
            }
        }
        if (ae.getSource() == loadSettingsButton) {
            if (!Hexographer.STANDALONE) {
                JOptionPane.showMessageDialog(panel.getParent(), "This feature is only available in the pro version.\n\n" +
                    "If you find this software useful, please consider purchasing the pro version.\n" +
                    "You'll get this and other pro features and support further development.",
                        "Pro Version Feature",JOptionPane.INFORMATION_MESSAGE);
            } else {
                loadSettings();
                // Refresh runs after import so the existing rows show the merged values.
                refresh();
            }
        }

        // Reset only marks the row's field with text starting "To be reset"; the original image is
        // restored when Apply runs. Returning here skips the final repaint.
        int rindex = 0;
        for (JButton b : resetButton) {
            if (ae.getSource() == b) {
                filenameTF[rindex].setText("To be reset to the original when saved.");
                return;
            }
            rindex++;
        }
        
        rindex = 0;
        for (JButton b : simpleResetButton) {
            if (ae.getSource() == b) {
                simpleFilenameTF[rindex].setText("To be reset to the original when saved.");
                return;
            }
            rindex++;
        }


        // Browse looks up the row whose button fired; index stays -1 when the source is some other
        // button.
        int index = -1;
        int count = 0;
        for (JButton b : browseButton) {
            if (ae.getSource() == b) {
                index = count;
                break;
            }
            count++;
        }
        if (index >= 0) {
            JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);

            fc.setDialogTitle("Seleect graphic file:");
            int returnVal = fc.showOpenDialog(null);

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File aFile = fc.getSelectedFile();
                String filename = aFile.getAbsolutePath();
                // Only the absolute path is stored in the field, and the image is read when Apply
                // runs; the chosen folder becomes the starting folder for later choosers.
                filenameTF[index].setText(filename);
                Ographer.lastUsedDirectory = new File(filename).getParentFile();
            }
            return;
        }

        index = -1;
        count = 0;
        for (JButton b : simpleBrowseButton) {
            if (ae.getSource() == b) {
                index = count;
                break;
            }
            count++;
        }
        if (index >= 0) {
            JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);

            fc.setDialogTitle("Seleect graphic file:");
            int returnVal = fc.showOpenDialog(null);

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File aFile = fc.getSelectedFile();
                String filename = aFile.getAbsolutePath();
                simpleFilenameTF[index].setText(filename);
                Ographer.lastUsedDirectory = new File(filename).getParentFile();
            }
            return;
        }
        // Reached only when no reset or browse button matched, so every other button ends with a
        // map repaint.
        mapPanel.repaint();
    }
}
