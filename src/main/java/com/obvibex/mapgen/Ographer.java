/*
 * Provides the shared base for the map-generator applets: it builds the application window, loads
 * images and settings from class-path resources, and checks license keys. A concrete subclass is
 * created by reflection in createAppAndFrame, and the constructor here fills in its Swing widgets
 * through the abstract setupGuiWidgets and then sets icons. The setup methods read property
 * resources relative to the subclass and hand them to static parsers in the model classes, so the
 * loaded settings live in those classes rather than in fields here. A license key entered in
 * validateFile goes to checkDates, whose result decides whether the key is saved in preferences
 * and STANDALONE is set.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.GeneratorData;
import com.obvibex.mapgen.model.LineSetting;
import com.obvibex.mapgen.model.MapItemSetting;
import com.obvibex.mapgen.model.TextSetting;
import com.obvibex.mapgen.model.TextureSetting;
import com.obvibex.mapgen.terrain.Terrain;
import com.obvibex.util.ColorChooser;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

/**
 * Subclasses supply the widgets, event handling, map creation and restart; because the applet is
 * both the ActionListener and the ChangeListener, every widget registered with it reaches the same
 * actionPerformed or stateChanged.
 */
public abstract class Ographer extends JApplet implements ActionListener, ChangeListener {
	
	private static final long serialVersionUID = -2378480040860809178L;
	Product_List product;
    
    JFrame advancedFrame;
    
    public enum Product_List{CITYOGRAPHER, DUNGEONOGRAPHER, HEXOGRAPHER};

    
    //basic menu items
    JButton startButton = new JButton("Generate Map");
    JButton afStartButton = new JButton("Generate Map");
    JButton afHelpButton = new JButton("Help/Instructions");
    JButton loadButton = new JButton("Load Map");
    JButton importButton = new JButton("Import Map");
    
    JLabel importFilename = new JLabel("None Set");
    JToggleButton normalTerrainTButton = new JToggleButton("Normal Terrain");
    JToggleButton islandsTerrainTButton = new JToggleButton("Many Islands");
    JToggleButton lowOceanTerrainTButton = new JToggleButton("Few Oceans");
    JToggleButton customTerrainTButton = new JToggleButton("Custom Terrain");
    JToggleButton solidTerrainTButton = new JToggleButton("Solid Terrain");
    
    JSpinner widthSpinner,  heightSpinner, hexWidthSpinner, hexHeightSpinner;
    JComboBox solidTerrainList, rowsColumnsList;
    JSpinner heavyCactusSpinner[], cactusSpinner[], badlandsSpinner[], sandDunesSpinner[], 
            rockyDesertSpinner[], sandyDesertSpinner[], grasslandSpinner[], farmlandSpinner[], 
            lightForestSpinner[], heavyForestSpinner[], jungleSpinner[], swampSpinner[], 
            marshSpinner[], forestedHillsSpinner[], forestedMountainSpinner[], 
            forestedMountainsSpinner[], rockyHillsSpinner[], mountainSpinner[],
            mountainsSpinner[], volcanoSpinner[], oceanSpinner[];
    JLabel[] subtotalLabels;
    
    Image background = null;
    
    BackgroundPanel bp = null;
    protected String backgroundImageFilename = "";
    
    Image iconImage;
    
    /**
     * The three error codes are negative, so callers that treat any negative result as no valid
     * license catch them all, while LICENSE_FOREVER is positive, so an unlimited key counts as
     * valid.
     */
    public static final int NO_LICENSE_FILE = -10000, LICENSE_INVALID = -9999, 
            LICENSE_CHECK_CANCELLED = -9998, LICENSE_FOREVER = Integer.MAX_VALUE-1;
    
    public static File lastUsedDirectory = null;//remember last directory for file chooser
    
    static final Font ADVANCED_FRAME_FONT = new Font("Arial", Font.PLAIN, 12);

    /**
     * Set true by startOgrapher and by validateFile after a key with a non-negative result is
     * stored; nothing here sets it back to false.
     */
    public static boolean STANDALONE = false;

    /**
     * The abstract setupGuiWidgets is called during construction, so the subclass's version runs
     * before the subclass's own field initializers and constructor body; the widget fields
     * declared in this class are already built by then. Look-and-feel names are only printed, and
     * a failure to list them does not stop construction.
     */
    public Ographer(){

        System.out.println("Ographer");
        try {
            UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();
            for(UIManager.LookAndFeelInfo laf: lafs){
                System.out.println("laf:"+laf.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
    		
        }
        setSize(400,1600);
        setVisible(true);
        setLayout(new BorderLayout());
        setupGuiWidgets();
        setIcons();
    }
    
    public abstract void setupGuiWidgets();
    
    /**
     * ColorChooser.icon stays unchanged when the palette resource is missing or unreadable,
     * because getIcon then returns null.
     */
    protected void setIcons(){
        //ColorChooser icon
        Image colorchooser = getIcon(this,"resources/palette.png");
        if(colorchooser!=null)
            ColorChooser.icon = new ImageIcon(colorchooser);
    }
    
    
    protected abstract void loadBackground(String imagename);
    
    /**
     * Uses a default scale factor of 0.82 and registers the icon as a non-simple one.
     */
    protected void setTerrainIcon(String s, String f){
        setTerrainIcon(s,f,.82D);
    }
    
    protected void setTerrainIcon(String s, String f, double scalefactor){
        setTerrainIconHelper(s,f,scalefactor,false);
    }

    /**
     * Passes isSimple as false like the three-argument form, so both the original and the scaled
     * icon are stored.
     */
    protected void setTerrainIcon(String s, String f, String simplef, double scalefactor){
        setTerrainIconHelper(s,f,scalefactor,false);
    }
    
    /**
     * Tries every reader registered for the png or gif suffix in turn, each reading image 0 from
     * the same stream, so the last reader to succeed leaves its image in icon. Any other suffix
     * leaves irs null, so nothing is read and no icon is registered. A missing resource or a read
     * error is printed and also leaves the terrain without an icon.
     */
    protected void setTerrainIconHelper(String s, String f, double scalefactor, boolean isSimple){
        Image icon = null;
        try{
            ImageInputStream iis = new MemoryCacheImageInputStream(getClass().getResourceAsStream(f));

            Iterator<ImageReader> irs = null;
            if(f.endsWith("png")){
                irs = ImageIO.getImageReadersBySuffix("png");
            }
            else if(f.endsWith("gif")){
                irs = ImageIO.getImageReadersBySuffix("gif");
            }
            if(irs != null)
            while(irs.hasNext()){
                ImageReader ir = irs.next();
                ir.setInput(iis);
                icon = ir.read(0);
            }
            
        }catch(Exception e){
            e.printStackTrace();
            System.out.println("NO read:"+f);
        }
        // Non-simple icons keep the unscaled image as the original before the scaled one is
        // stored.
        if(icon != null){
            if(!isSimple)
                Terrain.setOriginalIcon(s, icon);
            Terrain.setTerrainIcon(s, icon, scalefactor, isSimple);
        }
    }

    /**
     * Resolves fname relative to the class of o, takes the first reader for .png, .gif or .jpg and
     * returns image 0. It returns null when the resource is missing, when the suffix is none of
     * those three (the dot is required and case matters, so "a.PNG" gives null), when no reader
     * exists, or when reading throws.
     */
    public static BufferedImage getIcon(Object o, String fname){
        BufferedImage icon;
        try{
            InputStream instr = o.getClass().getResourceAsStream(fname);
            if(instr==null)
                return null;
            ImageInputStream iis = new MemoryCacheImageInputStream(instr);

            if(fname.endsWith(".png")){
                Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("png");
                if(irs.hasNext()){
                    ImageReader ir = irs.next();
                    ir.setInput(iis);
                    icon = ir.read(0);
                    return icon;
                }
            }
            else if(fname.endsWith(".gif")){

                Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("gif");
                if(irs.hasNext()){
                    ImageReader ir = irs.next();
                    ir.setInput(iis);
                    icon = ir.read(0);
                    return icon;
                }
            }
            else if(fname.endsWith(".jpg")){

                Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("jpg");
                if(irs.hasNext()){
                    ImageReader ir = irs.next();
                    ir.setInput(iis);
                    icon = ir.read(0);
                    return icon;
                }
            }

            else{
                return null;
            }
            
        }catch(Exception e){
            return null;
        }

        return null;
    }
    
    /**
     * Follows the same decoding rules as getIcon, but fname is a file-system path; a missing file
     * makes FileInputStream throw, and that is caught and turned into null.
     */
    public static BufferedImage getIconFromFile(Object o, String fname){
        
        BufferedImage icon;
        try{
            InputStream instr = new FileInputStream(fname);
            if(instr == null)
                return null;
            ImageInputStream iis = new MemoryCacheImageInputStream(instr);

            if(fname.endsWith(".png")){
                Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("png");
                if(irs.hasNext()){
                    ImageReader ir = irs.next();
                    ir.setInput(iis);
                    icon = ir.read(0);
                    return icon;
                }
            }
            else if(fname.endsWith(".gif")){

                Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("gif");
                if(irs.hasNext()){
                    ImageReader ir = irs.next();
                    ir.setInput(iis);
                    icon = ir.read(0);
                    return icon;
                }
            }
            else if(fname.endsWith(".jpg")){

                Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("jpg");
                if(irs.hasNext()){
                    ImageReader ir = irs.next();
                    ir.setInput(iis);
                    icon = ir.read(0);
                    return icon;
                }
            }

            else{
                return null;
            }
            
        }catch(Exception e){
            return null;
        }

        return null;

    }
    
    class TranslucentPanel extends JPanel{

		private static final long serialVersionUID = -3490606257681631644L;

        public TranslucentPanel(){
            super();
        }
        public TranslucentPanel(LayoutManager layout){
            super(layout);
        }
        /**
         * Fills the whole panel with its background colour at 70% opacity, then restores full
         * opacity before super.paint so the children are drawn solid over the tint.
         */
        @Override
        public void paint(Graphics g) {
            Composite acomposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f);
            ((Graphics2D)g).setComposite(acomposite);
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            Composite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
            ((Graphics2D)g).setComposite(composite);
            super.paint(g);
        }
    }
    
    /** Puts a pre component, a spinner, and post label into a single
     *JPanel for easier spinner creation
     * @return the panel holding the three parts
     */
    protected JPanel createSpinnerEditSubPanel(Object pre, JSpinner spinner, String afterlabel){
        // A String pre becomes an 11-point label and a Component is added as it is; anything else,
        // including null, adds nothing, so the spinner then comes first.
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        if(pre instanceof String){
            JLabel l = new JLabel((String)pre);
            l.setFont(new Font("Arial", Font.PLAIN, 11));
            panel.add(l);
        }
        else if(pre instanceof Component){
            panel.add((Component)pre);
        }
        
        spinner.setFont(new Font("Arial", Font.PLAIN, 10));
        
        panel.add(spinner);
        JLabel al = new JLabel(afterlabel);
        al.setFont(new Font("Arial", Font.PLAIN, 11));
        panel.add(al);
        
        return panel;
    }
    
    public abstract void actionPerformed(ActionEvent e);
    public abstract void stateChanged(ChangeEvent e);
    
    class BackgroundPanel extends JPanel{

		private static final long serialVersionUID = 1023477636165688500L;
		public Image image;
        
        public void setBackgroundImage(Image i){
            image = i;
        }
        
        /**
         * Draws the image unscaled at the top-left corner after the normal background, so a
         * smaller image leaves the rest of the panel in the background colour and a larger one is
         * clipped.
         */
        public void paintComponent(Graphics g){
            super.paintComponent(g);
            if (image != null){
                g.drawImage(image,0,0, this);
            }
        }
    }
    
    /**
     * Needs a public no-argument constructor on classname and a subclass of Ographer. Any failure
     * to find, build or cast it, or to set up the frame, prints the error and exits the JVM with
     * status -1.
     */
    public static void createAppAndFrame(String classname, final int daysremaining){

        try{
            Class c = Class.forName(classname);
            Constructor constructor = c.getConstructor();

            final Ographer o = (Ographer)constructor.newInstance();
            
            String daysstring = classname.substring(classname.lastIndexOf('.')+1);
            // LICENSE_FOREVER is tested first because it is also non-negative. Any negative value,
            // including the error codes and NO_LICENSE_FILE, gives the free-version title. For
            // "a.b.Hex" with 12 days the title becomes "Hex : 12 License Days Remaining".
            if(daysremaining == LICENSE_FOREVER)
                daysstring += " Full/Pro Version";
            else if(daysremaining>=0)
                daysstring += " : " + daysremaining + " License Days Remaining";
			
            else if(daysremaining<0)
                daysstring += " Free Version";
            final JFrame frame = new JFrame(daysstring);
            frame.setLayout(new BorderLayout());
            frame.add(o,BorderLayout.CENTER);
            
            Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
            // Clamps the frame to 400 by 630, or to the screen size if that is smaller; on a
            // 1024x600 screen the frame becomes 400x600.
            frame.setSize(Math.min(400, screensize.width),Math.min(630, screensize.height));
            frame.setMaximumSize(new Dimension(Math.min(400, screensize.width),Math.min(630, screensize.height)));
            frame.setPreferredSize(new Dimension(Math.min(400, screensize.width),Math.min(630, screensize.height)));
            
            //center on screen
            Point loc = new Point(Math.max(0, (int)(screensize.getWidth()/2)-400/2), 
                    Math.max((int)(screensize.getHeight()/2)-630/2, 0));
            frame.setLocation(loc);
            // The default close does nothing so that the listener can ask first; only a Yes answer
            // exits, and No or closing the dialog keeps the session open.
            frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter(){
                @Override
                public void windowClosing(WindowEvent we){
                    int option = JOptionPane.showConfirmDialog(frame,"Closing this window will close your map \n" +
                            "editing session.  Do you still wish to quit?","Confirm Quit", JOptionPane.YES_NO_OPTION ,JOptionPane.WARNING_MESSAGE);
                    if(option == JOptionPane.YES_OPTION){                    
                        System.exit(0);
                    }
                }
            });
            
            // Only a program whose start screen is in the applet shows this frame; Cityographer
            // opens its own start window and leaves the applet empty.
            frame.setVisible(o.getContentPane().getComponentCount() > 0);
        }catch(Exception e){
            //main application class was not found/read.
            System.err.println("The main " +classname + " file was not found.");
            e.printStackTrace();
            System.exit(-1);
        }
    }

    protected abstract MapPanel createMap(MapData md, File f);
    
    
    public abstract void restart();

    /**
     * Starts the application in standalone mode without a license check.
     */
    public static void startOgrapher(String defaultlicensefilename, String appname, String classname)
    {
        // NO_LICENSE_FILE is negative, so on this path the frame title always shows the free
        // version.
        final int daysremaining = NO_LICENSE_FILE;
        classname.substring(classname.lastIndexOf('.')+1);
        
        STANDALONE = true;
		
        createAppAndFrame(classname, daysremaining);
    }
    
    /**
     * Resources are looked up relative to getClass(), which is the concrete subclass, so a bare
     * name resolves in the subclass's package. A missing resource makes Properties.load throw; the
     * exception is printed and the line settings stay unparsed, and the other setup methods below
     * behave the same way.
     */
    public void setupLineStyles(String resourcename){
        try{
            Properties props = new Properties();
            props.load(getClass().getResourceAsStream(resourcename));
            LineSetting.parseSettings(props, false);
        }
        catch(Exception e){
            e.printStackTrace();
        }        
    }

    public void setupTextStyles(String resourcename){
        try{
            Properties props = new Properties();
            props.load(getClass().getResourceAsStream(resourcename));
            TextSetting.parseSettings(props, false);
        }
        catch(Exception e){
            e.printStackTrace();
        }        
    }

    public void setupRandomData(String resourcename){
        try{
            // The file name is recorded before parsing, so it stays set even when the resource is
            // missing and parsing fails.
            GeneratorData.filename = resourcename;
            GeneratorData.parseSettings(getClass().getResourceAsStream(resourcename));
        }
        catch(Exception e){
            e.printStackTrace();
        }        
    }

    /**
     * TextureSetting receives this applet as well as the properties, as MapItemSetting does below.
     */
    public void setupTextures(String resourcename){
        try{
            Properties props = new Properties();
            props.load(getClass().getResourceAsStream(resourcename));
            TextureSetting.parseSettings(this,props, true);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public void setupMapItems(String resourcename){
        try{
            Properties props = new Properties();
            props.load(getClass().getResourceAsStream(resourcename));
            MapItemSetting.parseSettings(this, props, null, false);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the properties file at configUrl. When its "version" is newer than the running
     * version, tells the user where the releases are; when the file can't be read it says nothing.
     */
    public static void showUpdates(String releasesUrl, String configUrl, String appName, String version){
        try{
            URLConnection conn = new URL(configUrl).openConnection();
            // Both the connect and the read time out after five seconds; a timeout lands in the
            // catch and is only printed.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            Properties props = new Properties();
            InputStream in = conn.getInputStream();
            props.load(in);
            in.close();
            // A file without "version" falls back to the running version, which compares equal and
            // shows nothing.
            String latest = props.getProperty("version", version).trim();
            String[] a = latest.split("\\."), b = version.split("\\.");
            // Compares the dotted parts numerically from the left, treats a missing part as 0, and
            // stops at the first difference. For latest "1.10" against "1.9" the second parts give
            // 10-9=1, so the dialog appears; for "1.2" against "1.2.1" the third parts give 0-1
            // and the loop stops silently. A non-numeric part throws NumberFormatException and is
            // handled like a read failure.
            for(int i = 0; i < Math.max(a.length, b.length); i++){
                int diff = (i < a.length ? Integer.parseInt(a[i]) : 0) - (i < b.length ? Integer.parseInt(b[i]) : 0);
                if(diff > 0)
                    JOptionPane.showMessageDialog(null, appName + " " + latest + " is available (you have " + version + ").\n" +
                            "Get it from " + releasesUrl, appName + " Update", JOptionPane.INFORMATION_MESSAGE);
                if(diff != 0)
                    break;
            }
        }
        catch(Exception e){
            System.out.println("No update information: " + e);
        }
    }

    /**
     * Keys the map by each property's value and gives both the key and the value to the Token, so
     * two keys with the same value leave only one entry, and which one wins depends on the
     * unordered key set. On failure the returned map is empty or holds only the entries put before
     * the error.
     */
    protected Map<String, Token> setupTokens(){
        Map<String, Token> tokens = new HashMap<String, Token>();
        try{
            Properties miprops = new Properties();
            miprops.load(getClass().getResourceAsStream("tokens.properties"));
            for(Object k:miprops.keySet()){
                String s = miprops.getProperty((String)k);
                tokens.put(s,new Token((String)k, s));
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        return tokens;
    }
    
    /**
     * Accepts directories so the chooser can navigate. A file passes only if its name has a dot
     * that is neither first nor last and "png" follows it in any case: "map.PNG" passes, while
     * ".png" and "map." do not.
     */
    class PNGFileFilter extends FileFilter{
        // Accept all directories and all png files.

        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            String s = f.getName();
            int i = s.lastIndexOf('.');

            if (i > 0 &&  i < s.length() - 1) {
                String ext = s.substring(i+1).toLowerCase();
                if (ext.equals("png")) {
                    return true;
                }
            }

            return false;
        }
        // The description of this filter
        @Override
        public String getDescription() {
            return "PNG image format.";
        }
    }
    
    /**
     * Returns LICENSE_CHECK_CANCELLED at once, with no message, when the dialog is cancelled.
     * Otherwise the entered text goes to checkDates; only a non-negative result, which includes
     * LICENSE_FOREVER, stores the key under "licensekey" in prefs and sets STANDALONE.
     */
    public static int validateFile(Preferences prefs, String classname){
        // Starts at the NO_LICENSE_FILE value, so when the dialog or checkDates throws, the
        // message below reports a missing or unreadable license.
        int valid = -10000;
        String line = null;
        String shortClassName = classname.substring(classname.indexOf('.')+1);
        try{
            JPanel p = new JPanel(new BorderLayout());
            JLabel l = new JLabel("<html>Enter your license code/number below.<br>If you purchased the pro version you should have gotten this via email or in <br/>the product box.  If you received a file via email, the number is in the file.");
            JTextField tf = new JTextField();
            p.add(tf,BorderLayout.SOUTH);
            line = JOptionPane.showInputDialog(null, l, "Enter License Code", JOptionPane.QUESTION_MESSAGE);
            System.out.println("line:" + line);
            if(line == null)
                return LICENSE_CHECK_CANCELLED;
            valid = checkDates(line, classname);
        }
        
        
        catch(Exception ex){
            String message = "There was an error while loading your license file.\n"+
                            "Email help@support.example for help.\n\n"+ex.getMessage();
            JOptionPane.showMessageDialog(null, message, "Error importing image", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
        // Any negative result other than the two error codes is a day count that has run out,
        // which is why the expired message is the default.
        if(valid<0){
            String s = "The license file has expired.\n";
            if(valid == -9999)
                s = "The license was invalid.\n";
            else if(valid == -10000)
                s = "The license was not found or not readable.\n";
        

            JOptionPane.showMessageDialog(null, s + "If you do not have a valid license, please purchase one.\n"+
                    "Meanwhile you may use the free verison of this software.", "License Needed", JOptionPane.ERROR_MESSAGE);
        
        }
        else{
            prefs.put("licensekey", line);
            
			STANDALONE = true;
        }
        return valid;
    }
/** Returns LICENSE_INVALID (-9999) if the key is malformed or fails its checksum, LICENSE_FOREVER for an
 * unlimited key, and otherwise the number of license days remaining (negative once expired).
 */
	public static int checkDates(String line, String classname){
        try{
            long longFormOfKey = Long.parseLong(line.trim());//just to check that the key is numeric
            // Exactly sixteen characters are required after trimming, and each one is then parsed
            // as its own single digit.
            if(line.trim().length()!=16)
                return LICENSE_INVALID;
            int digit1 = Integer.parseInt(line.substring(0,1));
            int digit2 = Integer.parseInt(line.substring(1,2));
			int digit3 = Integer.parseInt(line.substring(2,3));
            int digit4 = Integer.parseInt(line.substring(3,4));
            int digit5 = Integer.parseInt(line.substring(4,5));
            int digit6 = Integer.parseInt(line.substring(5,6));
			int digit7 = Integer.parseInt(line.substring(6,7));
            int digit8 = Integer.parseInt(line.substring(7,8));
            int digit9 = Integer.parseInt(line.substring(8,9));
            int digit10 = Integer.parseInt(line.substring(9,10));
			int digit11 = Integer.parseInt(line.substring(10,11));
			int digit12 = Integer.parseInt(line.substring(11,12));
			int digit13 = Integer.parseInt(line.substring(12,13));
            int digit14 = Integer.parseInt(line.substring(13,14));//first checksum digit
            int digit15 = Integer.parseInt(line.substring(14,15));
            int digit16 = Integer.parseInt(line.substring(15));
            
            // By default the first twelve digits are summed, the fourteenth is the check digit,
            // and the last two digits read as one number form the second check.
            int sum = digit1 + digit2 + digit3 + digit4 + digit5 + digit6 + digit7 + digit8 + digit9 + digit10 + digit11 +digit12;
            
            int checksum = digit14;
			int checksum2 = Integer.parseInt(line.substring(14));
            // For class names containing the tested string, the sum instead takes digits 1 to 8
            // and 13 to 16, the check digit is the tenth, and the second check is digits 11 and 12
            // read together.
            if(classname.contains("Dungeonographer")){
                sum = digit1 + digit2 + digit3 + digit4 + digit5 + digit6 + digit7 + digit8 + digit13 + digit14 + digit15+ digit16;
                checksum = digit10;
                checksum2 = Integer.parseInt(line.substring(10,12));
			}
            
            // Both checks must hold: the check digit must equal the sum's last digit, and the sum
            // plus the check digit must equal the two-digit number. With a sum of 45 the check
            // digit must be 5 and the pair must read 50; a sum whose total would exceed 99 can
            // never pass.
            if((sum % 10 !=  checksum  )||   (sum + checksum != checksum2)){ //5+8 = 13, 3 =13 %10
                return LICENSE_INVALID;
            }
			// expiry day, counted in days since 2000
			int day = digit3 * 1000 + digit5 * 100 + digit8 * 10 + digit13;
			// The day value comes from the third, fifth, eighth and thirteenth digits, giving 0 to
			// 9999; for example, digits 0, 9, 1 and 2 give 912. A value strictly between the two
			// bounds returns LICENSE_FOREVER and skips the date comparison.
			if(day>7580 && day < 7695) return LICENSE_FOREVER;
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			// Counts days from the base year to today: each full year adds 365, plus one more for
			// years divisible by 4, and then today's day of the year is added. After one full leap
			// year and 10 days the count is 366+10=376.
			int days = 0;
			for(int i=2000;i< year;i++)
			{
				
				days += 365;
				if(i %4==0) days++;
			}
			days +=  c.get(Calendar.DAY_OF_YEAR);
			
			// With a count of 376, a day value of 400 gives 24 days remaining and 370 gives -6;
			// the result is zero on the expiry day itself, and validateFile treats only negative
			// values as expired.
			return day-days;
        }
        
        catch(Exception e){
            // Any parse failure, such as a non-digit character or a sign in the first position,
            // ends here as LICENSE_INVALID.
            e.printStackTrace();
            return LICENSE_INVALID;
        }
    }

}
