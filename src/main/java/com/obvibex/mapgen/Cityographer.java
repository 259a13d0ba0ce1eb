/*
 * Starts the city map program: on first run it shows a license agreement and records acceptance in
 * user preferences, then opens a start screen offering a step-by-step blank city, a one-step
 * generated city, loading a saved city, or entering a license code. Both creation paths build a
 * settings dialog and then work on a background thread. There they load generator, texture, line,
 * text and map-item settings, either bundled or user-chosen, build a MapData and open the editor
 * frame through createMap. The one-step path then adds harbor, river, main roads, wall, streets,
 * buildings and vegetation in that order. The static FULL flag, set from the stored license key,
 * gates populations over 5000 and every settings override selector. Only one editor may be open at
 * a time; hmp tracks it, createMap checks it and reset clears it.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.GeneratorData;
import com.obvibex.mapgen.model.LineSetting;
import com.obvibex.mapgen.model.MapItemSetting;
import com.obvibex.mapgen.model.TextSetting;
import com.obvibex.mapgen.model.TextureSetting;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

/**
 * The core class of Cityographer. Most of the functionality is contained in
 * Ographer and MapPanel.  This class sets up new and loaded city maps
 * through a simple user interface.
 */
public class Cityographer extends Ographer
{

	private static final long serialVersionUID = -8287119836404291744L;
	/**
	 * Preferences node shared by the constructor, checkDates and createLicenseFrame; it holds the
	 * "useragreed" flag and the "licensekey" string, so changing this path makes previously stored
	 * agreements and keys invisible to the program.
	 */
	static final String ROOT_NODE = "com/inkwell/mapgen/Cityographer";

    //New Map Screen variables
    JTextField populationField;

    /**
     * The dialog widgets below are rebuilt every time a creation dialog opens and are read
     * afterwards by the worker thread, so they have to be fields rather than locals; the width and
     * height spinners also size the background contour.
     */
    JSpinner widthSpinner;
    JSpinner heightSpinner;
    JSpinner hexHeightSpinner;
    /**
     * The generation code tolerates null here: a null box means street layout "Random" and the
     * non-"Planned" main-road setting.
     */
    JComboBox<String> streetLayoutComboBox;
    JComboBox<String> harborComboBox;
    JComboBox<String> riverComboBox;
    JComboBox<String> wallComboBox;
    JComboBox<String> specialComboBox;
    /**
     * Each override combo's first entry means bundled defaults, and setupData and createNewFull
     * compare the selection against that exact text, so the strings in addOverrideSelectors and
     * those checks must change together.
     */
    JComboBox<String> overrideDataComboBox;
    JComboBox<String> overrideLineStyleComboBox;
    JComboBox<String> overrideTextStyleComboBox;
    JComboBox<String> overrideMapItemsComboBox;
    JComboBox<String> overrideTextureComboBox;
    /**
     * Only the "Use Folder for Interior Maps" entry makes the worker pass interiorMapsLocation
     * into MapData; the other entry passes null.
     */
    JComboBox<String> interiorMapsComboBox;

    /**
     * Button captions double as the display of the chosen file name; for the data override the
     * caption itself, a bare file name without its folder, is what gets handed to
     * MapData.setGeneratorDataFile.
     */
    JButton dataFileButton;     //Override Default Data file
    JButton lineStyleFileButton;     //Override Default Line Styles file
    JButton textStyleFileButton;     //Override Default Text Styles file
    JButton mapItemsFileButton;     //Override Default MapItems file
    JButton textureFileButton;     //Override Default Textures file
    /**
     * Unlike the other buttons, its caption becomes the chosen folder's canonical path rather than
     * a short name.
     */
    JButton interiorMapsFileButton;     //Directory for Interior Maps

    /**
     * A chooser is created anew on each click of its button, so setupData reads the selection from
     * whichever chooser the latest click made; a chooser stays null until its button is first
     * used.
     */
    JFileChooser dataFileChooser;
    JFileChooser lineStyleFileChooser;
    JFileChooser textStyleFileChooser;
    JFileChooser mapItemsFileChooser;
    JFileChooser textureFileChooser;
    JFileChooser interiorMapsFileChooser;

    /**
     * Printed to standard output at startup together with the Java runtime version.
     */
    public final static String VERSION = "1.0.12";

    public static final String DATE = "10 Feb 2016";

    /**
     * Canonical path of the chosen interior-map folder; stays null until a folder is picked and is
     * only passed to MapData when the interior-maps combo selects the folder entry.
     */
    String interiorMapsLocation = null;

    /**
     * Splash image filled by loadBackground and handed to the start screen's BackgroundPanel; it
     * stays null if the resource can't be read.
     */
    Image background = null;

    /**
     * The single open editor panel: createMap refuses to open another map while this is non-null,
     * and reset sets it back to null.
     */
    CityMapPanel hmp = null;

    /**
     * Set by checkDates and createLicenseFrame from the license key rule. When false, the start
     * screen shows the free-version note, populations over 5000 are refused and every override
     * selector is disabled. Being static, it is shared by all instances.
     */
    public static boolean FULL = false;
    static final Font ADVANCED_FRAME_FONT = new Font("Arial", Font.PLAIN, 12);

    /**
     * Runs the agreement check and then opens the start screen; any exception raised during setup
     * is caught and reported in an error dialog rather than propagated to the caller.
     */
    public Cityographer()
    {
        try
        {

            // Records in the inherited product field which product this instance is, before any
            // other setup runs.
            product = Product_List.CITYOGRAPHER;
            System.out.println("version:" + VERSION);
            System.out.println("java version:" + System.getProperty("java.version"));

            // Acceptance is stored per user account, so the agreement dialog appears once per user
            // until the preference is removed.
            Preferences prefs = Preferences.userRoot().node(ROOT_NODE);
            boolean agreed = prefs.getBoolean("useragreed", false);

            if (!agreed) {
            	// A read-only text area inside a 650x200 scroll pane keeps the long agreement from
            	// stretching the confirmation dialog to the text's full height.
            	JTextArea jta = new JTextArea("End User Software License Agreement\n\n"
            			+ "PLEASE READ THIS AGREEMENT CAREFULLY. BY DOWNLOADING, COPYING, INSTALLING OR\n"
            			+ "USING ALL OR ANY PORTION OF THIS SOFTWARE YOU AGREE TO BE BOUND BY ALL THE TERMS\n"
            			+ "AND CONDITIONS OF THIS AGREEMENT. IF YOU DO NOT AGREE TO ALL THE TERMS AND\n"
            			+ "CONDITIONS OF THIS AGREEMENT, THEN DO NOT PROCEED TO DOWNLOAED, COPY, INSTALL\n"
            			+ "OR USE ALL OR ANY PORTION OF THIS SOFTWARE, IN WHICH CASE IF YOU ALREADY PURCHASED\n"
            			+ "THIS SOFTWARE YOU MAY EITHER: (A) RETURN THIS SOFTWARE ALONG WITH PROOF OF\n"
            			+ "PAYMENT TO THE PLACE YOU PURCHASED IT FOR A REFUND; OR (B) IF YOU PURCHASED THIS\n"
            			+ "SOFTWARE DIRECTLY FROM THE MANUFACTURER\u00d5S WEBSITE AT WWW.QUILLBROOK.EXAMPLE,\n"
            			+ "YOU MAY FOLLOW THE RETURN INSTRUCTIONS ON SAID WEBSITE FOR A REFUND.\n\n"
            			+ "1. AGREEMENT. This End User Software License Agreement (referred to as \u00d2Agreement\u00d3) is\n"
            			+ "made and entered into between a person, or an entity created by law, who is an initial or\n"
            			+ "successor end user of this Software (referred to as \u00d2You\u00d3) and Quillbrook Works LLC, a corporation\n"
            			+ "created under the laws of the Commonwealth of Virginia (referred to as \u00d2Quillbrook\u00d3), in\n"
            			+ "consideration of the mutual obligations described in this Agreement. The date of this\n"
            			+ "Agreement shall be the date when You first downloaded, copied, installed or used this\n"
            			+ "Software.\n\n"
            			+ "2. SOFTWARE. In this Agreement the word \u00d2Software\u00d3 shall mean:\n"
            			+ "(a) all of the information with which this Agreement is provided, including but not\n"
            			+ "limited to: (i) Quillbrook and bundled third party software code, files and other computer\n"
            			+ "information whether fully or partially operational; (ii) sample and stock photographs, textual\n"
            			+ "works, images, sounds, clip art and other artistic and written works bundled with Quillbrook and\n"
            			+ "third party software code, files and other computer information, and (iii) related explanatory\n"
            			+ "written materials and files;\n"
            			+ "(b) copies of, and upgrades, updates, patches and additions to, such information\n"
            			+ "provided to You, and\n"
            			+ "(c) information that collectively may have registered and unregistered trade names and\n"
            			+ "marks including but not limited to Hexographer(TM) and Dungeonographer(TM).\n\n"
            			+ "3. OWNERSHIP. This Software, together with any and all associated intellectual property rights,\n"
            			+ "is owned by Quillbrook. This Software is licensed, not sold, to You; and Quillbrook reserves all rights\n"
            			+ "not expressly granted to You in this Agreement. You own the media on which the Software is\n"
            			+ "recorded, but Quillbrook retains ownership of the Software itself. By this Agreement You\n"
            			+ "acknowledge and agree to comply with all provisions of applicable copyright, trademark,\n"
            			+ "intellectual property, export control, and other laws in the United States, and treaties to which\n"
            			+ "the United States is obligated, that preserve and protect Quillbrook\u00d5s ownership and rights in\n"
            			+ "connection with this Software.\n"
            			+ "4. LICENSE. If You purchased a code which activates a fully operational version of this\n"
            			+ "Software, then You have a non-exclusive right to use this Software (referred to as \u00d2License\u00d3) in\n"
            			+ "perpetuity during which You may (i) install and use this software on up to three computers or\n"
            			+ "devices owned by You whether they be networked together or not; (ii) copy or transfer this\n"
            			+ "Software from one computer or device owned by You to another computer or device owned by\n"
            			+ "You, provided that after the transfer you uninstall this Software such that this Software is\n"
            			+ "installed and usable on no more than three computers or devices owned by You; and (iii) copy\n"
            			+ "or transfer this Software on up to three devices used exclusively for archival, backup and\n"
            			+ "disaster recovery purposes.\n\n"
            			+ "5. LIMITED TERM. If You purchased a code which activates a fully operational version of this\n"
            			+ "Software for a specific period of time (referred to as \u00d2Term\u00d3), then the License granted to You\n"
            			+ "by this Agreement shall only be for such Term; and upon the expiration of such Term this\n"
            			+ "Software shall be automatically disabled; provided that the terms and conditions of this\n"
            			+ "Agreement shall survive the expiration of such Term, and further provided that You may\n"
            			+ "purchase and use a code which can re-activate this Software on either an unlimited or Term\n"
            			+ "basis.\n\n"
            			+ "6. TRIAL VERSION. If You download, copy, install or use a trial version of this Software, which\n"
            			+ "may be limited in one or more ways including but not limited to being partially operational or\n"
            			+ "having a Term, then the License granted to You by this Agreement shall be subject to all the\n"
            			+ "terms and conditions of this Agreement and You shall not have the right to use any feature or\n"
            			+ "part of this Software that has been disabled nor use this Software after the Term has expired,\n"
            			+ "provided that the terms and conditions of this Agreement shall survive the expiration of such\n"
            			+ "Term.\n\n"
            			+ "7. PERMITTED USE. You may, subject to all the terms and conditions of this Agreement,\n"
            			+ "including but not limited to the restrictions contained in Section 8 of this Agreement, use the\n"
            			+ "Software, including the map icons included therein, to create original maps for publication in\n"
            			+ "books, games or other media; Quillbrook requests that you include in such books, games or other \n"
            			+ "media a citation that such maps were created using this Software, including reference to the\n"
            			+ "appropriate registered and unregistered trade names and marks associated with this Software,\n"
            			+ "including but not limited to Hexographer(TM) or Dungeonographer(TM).\n\n"
            			+ "8. RESTRICTIONS. You may not, nor allow any third party to, violate any of the terms and\n"
            			+ "conditions of this Agreement, including the following restrictions:\n"
            			+ "(a) You may only use this Software to legally reproduce materials, and therefore this\n"
            			+ "License only grants You authority to reproduce non-copyrighted materials, materials in which\n"
            			+ "you own the copyright, or materials you are authorized or legally permitted to reproduce;\n"
            			+ "(b) You may not modify, translate, adapt, alter, or create derivative works from this\n"
            			+ "Software;\n"
            			+ "(c) You may not merge this Software with any other software or documentation;\n"
            			+ "(d) You may not reverse engineer, decompile, disassemble or otherwise attempt to\n"
            			+ "derive the source code of this Software;\n"
            			+ "(e) YOU MAY NOT SELL, DISTRIBUTE, SUBLICENSE, RENT, LEASE, LEND, GIVE OR\n"
            			+ "OTHERWISE TRANSFER THIS LICENSE, THIS SOFTWARE OR ANY CODE DESIGNED TO ACTIVATE\n"
            			+ "THIS SOFTWARE, TO ANY PERSON OR ENTITY CREATED BY LAW; and\n"
            			+ "(f) You may not copy, or allow others to copy, this Software for any use other than\n"
            			+ "those expressly permitted by this Agreement.\n\n"
            			+ "9. TERMINATION. Your rights under this License will terminate automatically without notice\n"
            			+ "form Quillbrook if you fail to comply with any of the terms and conditions of this Agreement. Upon\n"
            			+ "termination of this License you shall cease all use of this Software and destroy all copies, full or\n"
            			+ "partial, of this Software.\n\n"
            			+ "10. LIMITED WARRANTY ON MEDIA. If you purchased this Software on media, Quillbrook warrants\n"
            			+ "the media on which this Software is recorded and delivered to be free from defects in materials\n"
            			+ "and workmanship under normal use for a period of ninety (90) days from the date of the\n"
            			+ "original retail purchase. Your exclusive remedy under this Section shall be, at Quillbrook\u00d5s option, a\n"
            			+ "refund of the purchase price or the replacement of this Software. THIS LIMITED WARRANTY\n"
            			+ "AND ANY IMPLIED WARRANTEES ON THE MEDIA INCLUDING BUT NOT LIMITED TO, THE\n"
            			+ "IMPLIED WARRANTIES OF MERCHANTABILITY, OF SATISFACTORY QUALITY, AND OF FITNESS\n"
            			+ "FOR PARTICULAR PURPOSE, ARE LIMITED IN DURATION TO NINETY (90) DAYS FROM THE DATE\n"
            			+ "OF ORIGNIAL RETAIL PURCHASE. THE LIMITED WARRANTY SET FORTH HEREIN IS THE ONLY\n"
            			+ "WARRANTY MADE TO YOU AND IS PROVIDED IN LIEU OF ANY OTHER WARRANTIES (IF ANY)\n"
            			+ "CREATED BY ANY DOCUMENTATION OR PACKAGING. THIS LIMITED WARRANTEE GIVES YOU\n"
            			+ "SPECIFIC RIGHTS, AND YOU MAY ALSO HAVE OTHER RIGHTS WHICH VARY BY JURISDICTION.\n\n"
            			+ "11. DISCLAIMER OF WARRANTIES. YOU EXPRESSLEY ACKNOWLEGE AND AGREE THAT, TO THE\n"
            			+ "EXTENT PERMITTED BY APPLICABLE LAW, USE OF THIS SOFTWARE IS AT YOUR SOLE RISK AND\n"
            			+ "THAT THE ENTIRE RISK AS TO SATISFACTORY QUALITY, PERFORMANCE, ACCURACY AND EFFORT\n"
            			+ "IS WITH YOU. EXCEPT FOR THE LIMITED WARRANTY FOR THE MEDIA SET FORTH IN SECTION 9\n"
            			+ "ABOVE AND TO THE MAXIMUM EXTENT PERMITTED BY APPLICABLE LAW, THIS SOFTWARE IS\n"
            			+ "PROVIDED \u00d2AS IS,\u00d3 WITH ALL FAULTS AND WITHOUT WARRANTY OF ANY KIND, AND QUILLBROOK\n"
            			+ "HEREBY DISCLAIMS ALL WARRANTIES AND CONDITIONS WITH RESPECT TO THIS SOFTWARE,\n"
            			+ "EITHER EXPRESS, IMPLIED OR STATUATORY, INCLUDING BUT NOT LIMITED TO, THE IMPLIED\n"
            			+ "WARRANTIES AND/OR CONDITIONS OF MERCHANTABILITY, OF SATISFACTORY QUALITY, OF\n"
            			+ "FITNESS FOR A PARTICULAR PURPOSE, OF ACCURACY, OF QUIET ENJOYMENT, AND NON-\n"
            			+ "INFRINGMENT OF THIRD PARTY RIGHTS. QUILLBROOK DOES NOT WARRANT AGAINST\n"
            			+ "INTERFERENCE WITH YOUR ENJOYMENT OF THIS SOFTWARE, THAT THE FUNCTIONS\n"
            			+ "CONTAINED IN THIS SOFTWARE WILL MEET YOUR REQUIREMENTS, THAT THE OPERATION OF\n"
            			+ "THIS SOFTWARE WILL BE UNINTERRUPTED OR ERROR-FREE, OR THAT DEFECTS IN THIS\n"
            			+ "SOFTWARE WILL BE CORRECTED.\n\n"
            			+ "12. LIMITATION OF LIABILITY. TO THE EXTENT NOT PROHIBITED BY APPLICABLE LAW, IN NO\n"
            			+ "EVENT SHALL QUILLBROOK BE LIABLE FOR PERSONAL INJURY, OR ANY INCIDENTAL, SPECIAL,\n"
            			+ "INDIRECT OR CONSEQUENTIAL DAMAGES WHATSOEVER, INCLUDING, WITHOUT LIMITATION,\n"
            			+ "DAMAGES FOR LOSS OF PROFITS, LOSS OF DATA, BUSINESS INTERRUPTION OR ANY OTHER\n"
            			+ "COMMERCIAL DAMAGES OR LOSSES, ARISING OUT OF OR RELATED TO YOUR USE OR INABILITY\n"
            			+ "TO USE THIS SOFTWARE, HOWEVER CAUSED, REGARDLESS OF THE THEORY OF LIABILITY\n"
            			+ "(CONTRACT, TORT OR OTHERWISE) AND EVEN IF QUILLBROOK HAS BEEN ADVISED OF THE\n"
            			+ "POSSIBILITY OF SUCH DAMAGES. SOME JURISDICTIONS DO NOT ALLOW THE LIMITATION OF\n"
            			+ "LIABILITY FOR PERSONAL INJURY, OR OF INCIDENTAL OR CONSEQUENTIAL DAMAGES, SO THIS\n"
            			+ "LIMITATION MAY NOT APPLY TO YOU. IN NO EVENT SHALL QUILLBROOK\u00d5S TOTAL LIABILITY TO YOU\n"
            			+ "FOR ALL DAMAGES (OTHER THAN AS MAY BE REQUIRED BY APPLICABLE LAW IN CASES\n"
            			+ "INVOLVING PERSONAL INJURY) EXCEED THE AMOUNT OF FIFTY DOLLARS ($50.00). THE\n"
            			+ "FOREGOING LIMITATIONS WILL APPLY EVEN IF THE ABOVE STATED REMEDY FAILS OF ITS\n"
            			+ "ESSENTIAL PURPOSE.\n\n"
            			+ "13. GOVERNMENT END USERS. This Software is within the definitions of \u00d2Commercial Items,\u00d3\n"
            			+ "\u00d2Commercial Computer Software\u00d3 and \u00d2Commercial Computer Software Documentation\u00d3 as\n"
            			+ "such terms are used in United States federal law, and therefore this Software shall only be\n"
            			+ "licensed to United States government end users only as Commercial Items and with only those\n"
            			+ "rights as are granted to all other end users pursuant to the terms and conditions of this\n"
            			+ "Agreement.\n\n"
            			+ "14. PATENT AND COPYRIGHT INDEMNITY. Quillbrook shall have no liability for any claim of\n"
            			+ "infringement based on any computer code within this Software which was not created by\n"
            			+ "Quillbrook; or on the combination, operation or use of this Software with programs or data not\n"
            			+ "furnished by Quillbrook. In the event this Software is enjoined or otherwise restricted by a court of\n"
            			+ "competent jurisdiction, Quillbrook shall have the option, at its expense, to:\n"
            			+ "(a) modify this Software to cause it to become non-infringing;\n"
            			+ "(b) obtain for You a license to continue using this Software;\n"
            			+ "(c) substitute all or part of this Software with other reasonably comparable Software; or\n"
            			+ "(d) terminate this License.\n\n"
            			+ "15. SUPPORT. At any time and without notice to You, Quillbrook has the right under this\n"
            			+ "Agreement to cease technical or other support of this Software; and in connection with any\n"
            			+ "future Term extensions, upgrades, updates, patches or additions to this Software, Quillbrook has\n"
            			+ "the right to alter prices, features, specifications, capabilities, functions, licensing terms, release\n"
            			+ "dates, general availability or other characteristics of this Software.\n\n"
            			+ "16. ENTIRE AGREEMENT. This Agreement, including any addendum or amendment to this\n"
            			+ "Agreement which is included with any Term extensions, upgrades, updates, patches or\n"
            			+ "additions to this Software, is the entire agreement between You and Quillbrook relating to this\n"
            			+ "Software, and together they supersede all prior or contemporaneous oral or written\n"
            			+ "communications, advertisements, proposals, and representations with respect to this Software\n"
            			+ "or any other subject matter covered by this Agreement.\n\n"
            			+ "17. SEVERABILITY. If any provision of this Agreement is held to be void, invalid, unenforceable\n"
            			+ "or illegal, the other provisions shall continue in full force and effect. Any incidence of waiver or\n"
            			+ "breech by Quillbrook of any term or condition of this Agreement shall not constitute a waiver of\n"
            			+ "the same or any other of the terms and conditions of this Agreement. All terms and conditions\n"
            			+ "of this Agreement survive any expiration of the Term of this Agreement or any other\n"
            			+ "termination of this Agreement.\n\n"
            			+ "18. NOTICES. All warranty or other matters regarding this Agreement and the License granted\n"
            			+ "hereunder shall be addressed to Quillbrook Works LLC, 100 Sample Road, Exampleville, ZZ\n"
            			+ "00000.\n\n"
            			+ "19. ASSIGNMENT. Quillbrook may assign any and all of Quillbrook\u00d5s rights, duties and obligations\n"
            			+ "under this Agreement to a third party at any time without notice to You.\n\n"
            			+ "20. GOVERNING LAW. This Agreement, together with the License and the limitations of\n"
            			+ "warranties contained herein, shall be governed by the laws of the Commonwealth of Virginia in\n"
            			+ "the United States of America.\n\n"
            			+ "21. JURISDICTION. The federal and state courts located in the Commonwealth of Virginia in the\n"
            			+ "United States of America shall have exclusive jurisdiction over any disputes between You and\n"
            			+ "Quillbrook arising out of this Agreement or pertaining to the subject matter hereof.\n");
                jta.setEditable(false);
                JScrollPane jsp = new JScrollPane(jta);
                jsp.setPreferredSize(new Dimension(650, 200));
                JPanel jp = new JPanel(new BorderLayout());
                jp.add(jsp, BorderLayout.CENTER);
                jp.add(new JLabel("Do you agree to the license?"), BorderLayout.SOUTH);
                // Closing the dialog returns CLOSED_OPTION, which is not YES_OPTION, so closing
                // the window counts as refusing and ends the program.
                int response = JOptionPane.showConfirmDialog(null, jp, "End User Software License Agreement", 
                		JOptionPane.YES_NO_OPTION);
                if (response == JOptionPane.YES_OPTION) {
                	prefs.putBoolean("useragreed", true);
                	try {
                		// flush pushes the flag to the backing store before the program goes on,
                		// so acceptance is kept even if the program ends abruptly afterwards; a
                		// flush failure is only printed and startup continues.
                		prefs.flush(); //block til flush is complete
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                }
                else {
                	JOptionPane.showMessageDialog(null, "Sorry, but you may not use Cityographer until you agree with the user agreement.", 
                			"User Agreement", JOptionPane.ERROR_MESSAGE);
                	// Ends the program with status 0 after a refusal; nothing after this runs, so
                	// the start screen never appears.
                	System.exit(0);
                }
            }

            //accepted user agreement, bring up initial screen
            firstPrompt();
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, "Exception thrown:"
                    ,e.getMessage(),JOptionPane.ERROR_MESSAGE);


        }
    }

    /**
     * Builds and shows the start frame. Each of its four buttons disposes this frame before moving
     * on. Cancelled dialogs, a failed load, the license dialog and restart all come back here, so
     * a fresh frame is built on every call.
     */
    protected void firstPrompt()
    {
        
        JFrame frame = new JFrame("Cityographer Start");
        // EXIT_ON_CLOSE: closing the start frame ends the program, since no editor window exists
        // yet at this point.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // Must run before the panel is built, because setBackgroundImage takes whatever the
        // background field holds at that moment.
        loadBackground("resources/splashscreen.png");

        bp = new BackgroundPanel();
        bp.setBackgroundImage(background);
        bp.setLayout(new BorderLayout());
        frame.setLayout(new BorderLayout());
        frame.add(bp, BorderLayout.CENTER);

        // Four rows, one per start option, in the order the buttons are added below.
        JPanel firstpanel = new JPanel(new GridLayout(4, 1));

        final JButton newsbsblank = new JButton("Create a New City Step-by-Step"); //Stepped Interface
        firstpanel.add(newsbsblank);

        final JButton new1sblank = new JButton("Create a New City in Just One Step"); //One Step
        firstpanel.add(new1sblank);

        final JButton loadcity = new JButton("Load a City"); //Load
        firstpanel.add(loadcity);

        final JButton updatelicense = new JButton("Update your Cityographer License");
        firstpanel.add(updatelicense);

        JPanel wrapperpanel = new JPanel(new BorderLayout());
        wrapperpanel.add(new JLabel("Welcome to Cityographer!  How would you like to start?"), BorderLayout.CENTER);
        wrapperpanel.add(firstpanel);
        bp.add(wrapperpanel, BorderLayout.SOUTH);
        
        // Refreshes FULL from the stored key before deciding whether to show the free-version
        // note, so a code entered through the license dialog takes effect on the next start
        // screen.
        checkDates();
        if (!FULL)
        {
            JLabel freelabel = new JLabel("<html>Thank you for using the free version of Cityographer!  The pro version allows you to:<ul>"
                    + "<li>Change the default line settings, text settings, textures, images and building settings.</li>"
                    + "<li>Re-generate a single building's details or tab of a building.</li></ul></html>");
            wrapperpanel.add(freelabel, BorderLayout.SOUTH);
        }
        // Fixed 650x600 size, set before centering because centering uses the frame's size.
        frame.setSize(650, 600);
        Util.centerComponentOnScreen(frame);
        frame.setVisible(true);

        // The listeners run on the event thread after the frame is shown; each one disposes the
        // start frame first so only one start window exists.
        newsbsblank.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                frame.setVisible(false);
                frame.dispose();

                createNewBlank();
            }
        });

        new1sblank.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                frame.setVisible(false);
                frame.dispose();

                createNewFull();
            }
        });

        loadcity.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                frame.setVisible(false);
                frame.dispose();

                // loadFile returns null when nothing was loaded, for example when the user
                // cancels, and that sends the user back to a fresh start screen.
                MapData data = MapLoadSave.loadFile();
                if (data == null)
                {
                    firstPrompt();
                }
                else
                {
                    // No file is passed, so the editor title shows only the map's upload ID.
                    MapPanel cmp = createMap(data, null);
                    cmp.repaint();
                }
            }
        });

        updatelicense.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                frame.setVisible(false);
                frame.dispose();

                createLicenseFrame();
            }
        });
    }

    /**
     * Shows the one-step dialog, validates the population, and then generates a whole city on a
     * worker thread. The order is settings, map data and editor, background contour, optional
     * harbor and river, main roads, optional wall, streets, buildings, vegetation. Invalid input
     * reopens the dialog by calling this method again; cancelling returns to the start screen.
     */
    protected void createNewFull()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        JLabel poplabel = new JLabel("Enter a population:");
        panel.add(poplabel, gbc);
        // The default of 5000 equals the free-version ceiling checked after OK, so the default is
        // accepted without a license.
        populationField = new JTextField("5000");
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(populationField, gbc);
        JLabel popexplanation = new JLabel(" --This is used to pre-fill the building population screen.");
        panel.add(popexplanation, gbc);
        gbc.gridwidth = 1;

        JLabel widthsize = new JLabel("Map width in hexes:");
        panel.add(widthsize, gbc);
        // SpinnerNumberModel(value, min, max, step): 120 hexes wide by default, limited to 10
        // through 300 in steps of 1.
        SpinnerNumberModel widthspinnermodel = new SpinnerNumberModel(120, 10, 300, 1);
        widthSpinner = new JSpinner(widthspinnermodel);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(widthSpinner, gbc);
        JLabel widthexplanation = new JLabel(" --The overall map width is #hexes wide x hex size.");
        panel.add(widthexplanation, gbc);

        gbc.gridwidth = 1;
        JLabel heightsize = new JLabel("Map height in hexes:");
        panel.add(heightsize, gbc);
        SpinnerNumberModel heightspinnermodel = new SpinnerNumberModel(100, 10, 300, 1);
        heightSpinner = new JSpinner(heightspinnermodel);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(heightSpinner, gbc);
        JLabel heightexplanation = new JLabel(" --The overall map height is #hexes height x hex size.");
        panel.add(heightexplanation, gbc);

        gbc.gridwidth = 1;
        JLabel hexsize = new JLabel("Hex size in pixels:");
        panel.add(hexsize, gbc);
        // Hex height defaults to 10 pixels and cannot go below it; the hex width is derived from
        // this value in the worker.
        SpinnerNumberModel hexheightspinnermodel = new SpinnerNumberModel(10, 10, 300, 1);
        hexHeightSpinner = new JSpinner(hexheightspinnermodel);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(hexHeightSpinner, gbc);
        JLabel hexsizeexplanation = new JLabel(" --Used to set the initial city view. (You can zoom in/out later.)");
        panel.add(hexsizeexplanation, gbc);

        gbc.gridwidth = 1;

        JLabel harbor = new JLabel("Chance of Harbor/Coast:");
        panel.add(harbor, gbc);
        // Percent chance from 0 to 100, later compared with Math.random() * 100; 0 never adds a
        // harbor and 100 always does.
        SpinnerNumberModel harborspinnermodel = new SpinnerNumberModel(85, 0, 100, 1);
        final JSpinner harborspinner = new JSpinner(harborspinnermodel);
        JPanel harborpanel = new JPanel();
        harborpanel.add(harborspinner);
        harborpanel.add(new JLabel("%"));
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(harborpanel, gbc);

        gbc.gridwidth = 1;

        JLabel river = new JLabel("Chance of a River:");
        panel.add(river, gbc);
        SpinnerNumberModel riverspinnermodel = new SpinnerNumberModel(85, 0, 100, 1);
        final JSpinner riverspinner = new JSpinner(riverspinnermodel);
        JPanel riverpanel = new JPanel();
        riverpanel.add(riverspinner);
        riverpanel.add(new JLabel("%"));
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(riverpanel, gbc);

        //for each 500 rolls
        gbc.gridwidth = 1;
        JLabel wall = new JLabel("Chance City has a Wall (per 500 people):");
        panel.add(wall, gbc);
        // This percentage is multiplied by the number of whole 500-person blocks in the
        // population, so the effective chance can pass 100 for large cities.
        SpinnerNumberModel wallspinnermodel = new SpinnerNumberModel(5, 0, 100, 1);
        final JSpinner wallspinner = new JSpinner(wallspinnermodel);
        JPanel wallpanel = new JPanel();
        wallpanel.add(wallspinner);
        wallpanel.add(new JLabel("%"));
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(wallpanel, gbc);

        gbc.gridwidth = 1;
        JLabel forest = new JLabel("Area Forest Coverage:");
        panel.add(forest, gbc);
        // Percent of all map hexes given to vegetation, split evenly across vegetation types in
        // getVegetationSettings.
        SpinnerNumberModel forestspinnermodel = new SpinnerNumberModel(25, 0, 100, 1);
        final JSpinner forestspinner = new JSpinner(forestspinnermodel);
        JPanel forestpanel = new JPanel();
        forestpanel.add(forestspinner);
        forestpanel.add(new JLabel("%"));
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(forestpanel, gbc);

        JLabel profeatures = new JLabel("The following are Pro version features:");
        panel.add(profeatures, gbc);

        // Adds the pro-only override rows and assigns the combo, button and chooser-related fields
        // that setupData and the worker read later, so it must run before the dialog is shown.
        addOverrideSelectors(panel, gbc);

        // YES_OPTION and OK_OPTION are both 0, so comparing with YES_OPTION accepts OK; Cancel or
        // closing the dialog goes to the else branch and back to the start screen.
        int result = JOptionPane.showConfirmDialog(this, panel, "Create a New Complete City", JOptionPane.OK_CANCEL_OPTION);
        if (result == JOptionPane.YES_OPTION)
        {

            String poptext = populationField.getText();
            int popvalue = 0;
            try
            {
                // Any text that isn't an int lands in the catch, including an empty field or a
                // value beyond int range; negative numbers parse and are accepted.
                popvalue = Integer.parseInt(poptext);
            }
            catch (Exception e)
            {
                JOptionPane.showMessageDialog(this, "Your population field has a non-number.", "Number Parse Error", JOptionPane.ERROR_MESSAGE);
                // Reopens a fresh dialog with default values, so the user's other choices are
                // lost, and returns so this outer call does nothing more.
                createNewFull();
                return;
            }

            // Free-version ceiling is inclusive: 5000 is allowed, 5001 is refused.
            if (!FULL && popvalue > 5000)
            {
                JOptionPane.showMessageDialog(this, "You must have the pro version to create a city with over 5000 people.\n"
                        + "If interested, Please buy the Pro version at http://www.mapmaker.example.",
                        "Pro Version Feature",
                        JOptionPane.OK_CANCEL_OPTION);
                createNewFull();
                return;
            }

            // Generation runs off the event thread so the progress frame can repaint while work
            // goes on; changes to the progress label and frame visibility are therefore posted
            // with EventQueue.invokeLater.
            Thread th = new Thread() {

                @Override
                public void run()
                {
                    // The progress frame is built on the worker thread but only made visible
                    // through the event queue.
                    final JFrame createFrame = new JFrame("Creating Map");
                    createFrame.setLayout(new BorderLayout());
                    createFrame.setSize(new Dimension(300, 150));
                    final JLabel l = new JLabel("Setting up data...");
                    createFrame.add(l, BorderLayout.CENTER);
                    Util.centerComponentOnScreen(createFrame);
                    EventQueue.invokeLater(new Runnable() {

                        public void run()
                        {
                            createFrame.setVisible(true);
                        }
                    });
                    // Must finish before building the map, because it parses the generator
                    // settings that getBuildingSettings and getVegetationSettings read later,
                    // along with the texture, line, text and map-item settings.
                    setupData(l);
                    int hh = (Integer) hexHeightSpinner.getValue();
                    // Hex width is the height plus 10%, truncated: 10 gives 1 + 10 = 11, 25 gives
                    // 2 + 25 = 27.
                    int hw = (int) (hh * 0.1) + hh;

                    int nhw = (Integer) widthSpinner.getValue();
                    int nhh = (Integer) heightSpinner.getValue();
                    EventQueue.invokeLater(new Runnable() {

                        public void run()
                        {
                            l.setText("Creating map data...");
                        }
                    });

                    String buildinginteriordir = null;
                    // getSelectedItem cannot be null here because addOverrideSelectors selects an
                    // entry in a non-editable combo.
                    if (interiorMapsComboBox.getSelectedItem().equals("Use Folder for Interior Maps"))
                    {
                        buildinginteriordir = interiorMapsLocation;
                    }
                    MapData md = new MapData(nhw, nhh, buildinginteriordir);
                    // Only when the data override is chosen does the map record a data file, and
                    // what it records is the button caption, the chosen file's name without its
                    // folder.
                    if (!overrideDataComboBox.getSelectedItem().equals("Use Default Data"))
                    {
                        md.setGeneratorDataFile(dataFileButton.getText());
                    }
                    md.setHexHeight(hh);
                    md.setHexWidth(hw);

                    EventQueue.invokeLater(new Runnable() {

                        public void run()
                        {
                            l.setText("Creating map panel...");
                        }
                    });

                    // The cast relies on createMap in this class building a CityMapPanel;
                    // createMap returns null when another map is already open.
                    CityMapPanel cmp = (CityMapPanel) createMap(md, null);

                    // The progress frame is closed as soon as the editor exists; the remaining
                    // generation steps show up directly in the editor through repaint calls.
                    EventQueue.invokeLater(new Runnable() {

                        public void run()
                        {
                            createFrame.setVisible(false);
                            createFrame.dispose();
                        }
                    });

                    // Background contour colored (160, 215, 107) with black as its second color;
                    // its four corners are added below, after the panel exists.
                    Contour bg = new Contour(100, 275, false, true, new Color(160, 215, 107), Color.BLACK, 1, 0, false, Line.Creation_Style.BASIC);

                    // Hex sizes are set again on both the map data and the panel after createMap,
                    // so the panel's own sizes match the spinner value.
                    cmp.data.setHexHeight(hh);
                    cmp.data.setHexWidth(hw);
                    cmp.setHexHeight(hh);
                    cmp.setHexWidth(hw);

                    // Corners sit 300 units outside the map on every side and scale by 300 per hex
                    // regardless of hex size: for 120 x 100 hexes they are (-300, -300), (-300,
                    // 30300), (36300, 30300) and (36300, -300).
                    bg.points.add(new Point(-300, -300));
                    bg.points.add(new Point(-300, (Integer) heightSpinner.getValue() * 300 + 300));
                    bg.points.add(new Point((Integer) widthSpinner.getValue() * 300 + 300, (Integer) heightSpinner.getValue() * 300 + 300));
                    bg.points.add(new Point((Integer) widthSpinner.getValue() * 300 + 300, -300));
                    cmp.data.addContour(bg);

                    cmp.repaint();

                    // Math.random() * 100 lies in [0, 100), so a setting of 85 succeeds 85% of the
                    // time, 0 never and 100 every time.
                    if (Math.random() * 100 < (Integer) harborspinner.getValue())
                    {
                        cmp.generateHarbor(0, 135, 0, "All Random", new Color(153, 204, 255), new Color(255, 248, 153));
                        cmp.repaint();
                    }
                    if (Math.random() * 100 < (Integer) riverspinner.getValue())
                    {
                        cmp.generateRiver("Random", "Random", 4, 4, 5);
                        cmp.repaint();
                    }

                    System.out.println("about to gen main roads");
                    // A "Planned" layout raises the last main-road argument from 5 to 15; with no
                    // layout box the non-planned value is used.
                    if (streetLayoutComboBox != null && "Planned".equals(streetLayoutComboBox.getSelectedItem()))
                    {
                        cmp.generateMainRoads("Random", "Random", "Random", "Random", 4, 15);
                    }
                    else
                    {
                        cmp.generateMainRoads("Random", "Random", "Random", "Random", 4, 5);
                    }

                    cmp.repaint();
                    // cmp.population / 500 is integer division: 5000 people at 5% gives 5 * 10 =
                    // 50, a 50% chance; under 500 people the product is 0 and no wall is built;
                    // 10500 people at 5% gives 105, which succeeds on every roll.
                    if (Math.random() * 100 < (Integer) wallspinner.getValue() * (cmp.population / 500))
                    {
                        System.out.println("about to gen wall");
                        cmp.generateWall(100, 30, 20, 35);
                        System.out.println("got wall");
                        cmp.repaint();
                    }
                    StreetGenConfig sgc = new StreetGenConfig();
                    sgc.numLongerStreets = cmp.population / 180;
                    // The shorter-street count starts at population / 45 and each tier below
                    // overwrites it, so only the highest threshold passed applies: divisors 40,
                    // 30, 25 and 20 above 900, 2900, 9900 and 19900 people. For 5000 people that
                    // is 5000 / 30 = 166, with 5000 / 180 = 27 longer streets.
                    sgc.numShorterStreets = cmp.population / 45;
                    //adjust overall roads
                    //bigger adjustment for larger cities
                    if (cmp.population > 900)
                    {
                        sgc.numShorterStreets = cmp.population / 40;
                    }
                    if (cmp.population > 2900)
                    {
                        sgc.numShorterStreets = cmp.population / 30;
                    }
                    if (cmp.population > 9900)
                    {
                        sgc.numShorterStreets = cmp.population / 25;
                    }
                    if (cmp.population > 19900)
                    {
                        sgc.numShorterStreets = cmp.population / 20;
                    }

                    // Total adds population / 180, the same value as numLongerStreets, to the
                    // shorter streets: 166 + 27 = 193 for 5000 people, with 5000 / 400 = 12 street
                    // links.
                    sgc.numStreets = sgc.numShorterStreets + cmp.population / 180;
                    sgc.segmentLength = 5;
                    sgc.numStreetLinks = cmp.population / 400;
                    sgc.skipChance = 8;
                    sgc.variance = 15;
                    sgc.segmentLength = 6;
                    sgc.isCircular = false;
                    System.out.println("about to gen streets");
                    // Layout falls back to "Random" when no layout box exists.
                    String streetlayout = "Random";
                    if (streetLayoutComboBox != null)
                    {
                        streetlayout = (String) streetLayoutComboBox.getSelectedItem();
                    }
                    cmp.generateStreets(streetlayout, sgc);
                    System.out.println("repaint");
                    cmp.repaint();

                    System.out.println("about to start buildings");
                    // Buildings come after streets and before vegetation; the settings map is
                    // built fresh from the parsed generator data for this panel's population.
                    cmp.generateBuildings(getBuildingSettings(cmp));
                    cmp.repaint();

                    // The forest spinner's percent sets the vegetation counts;
                    // getVegetationSettings splits it evenly by type.
                    cmp.generateVegetation(getVegetationSettings(cmp, (Integer) forestspinner.getValue()));
                    cmp.repaint();
                }
            }; //end thread
            th.start();
        }
        else
        {
         firstPrompt();
        }
    }

    /**
     * Loads five kinds of settings in a fixed order: generator data, textures, line styles, text
     * styles and map items. Each kind comes from the user's chosen file when its override combo is
     * on the second entry, otherwise from the bundled properties file. Progress text is posted to
     * the given label on the event thread when the label is non-null. A failure while reading an
     * override file is printed and that kind of setting is not loaded, with no fallback to the
     * defaults.
     */
    private void setupData(JLabel l)
    {
        // A null label means no progress is shown; the loading itself still happens.
        if (l != null)
        {
            EventQueue.invokeLater(new Runnable() {

                public void run()
                {
                    l.setText("Parsing Generator Data...");
                }
            });

        }

        // A null combo, meaning no dialog was ever built, selects the defaults. With the override
        // selected but no file ever chosen, the chooser is still null, the resulting
        // NullPointerException is caught and printed, and no generator data is parsed.
        if ((overrideDataComboBox != null) && !"Use Default Data".equals(overrideDataComboBox.getSelectedItem()))
        {
            try
            {
                File file = dataFileChooser.getSelectedFile();
                // The canonical path is stored in the static GeneratorData.filename before
                // parsing, so anything reading that field afterwards sees the override file.
                GeneratorData.filename = file.getCanonicalPath();
                GeneratorData.parseSettings(new FileInputStream(file));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        else
        {
            // Bundled defaults are loaded by resource name through the inherited setup helpers.
            setupRandomData("city-medieval-gensettings.properties");
        }

        if (l != null)
        {
            EventQueue.invokeLater(new Runnable() {

                public void run()
                {
                    l.setText("Reading Textures...");
                }
            });

        }
        // Override files are read into a Properties object first, so they must use properties
        // syntax.
        if ((overrideTextureComboBox != null) && !"Use Default Textures".equals(overrideTextureComboBox.getSelectedItem()))
        {
            try
            {
                FileInputStream fis = new FileInputStream(textureFileChooser.getSelectedFile());
                Properties props = new Properties();
                props.load(fis);
                TextureSetting.parseSettings(this, props, true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            setupTextures("city-textures.properties");
        }

        if (l != null)
        {
            EventQueue.invokeLater(new Runnable() {

                public void run()
                {
                    l.setText("Reading Line Information...");
                }
            });

        }
        if ((overrideLineStyleComboBox != null) && !"Use Default Line Styles".equals(overrideLineStyleComboBox.getSelectedItem()))
        {
            try
            {
                FileInputStream fis = new FileInputStream(lineStyleFileChooser.getSelectedFile());
                Properties props = new Properties();
                props.load(fis);
                LineSetting.parseSettings(props, false);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            setupLineStyles("city-linesettings.properties");
        }

        if (l != null)
        {
            EventQueue.invokeLater(new Runnable() {

                public void run()
                {
                    l.setText("Reading Text Information...");
                }
            });

        }
        if ((overrideTextStyleComboBox != null) && !"Use Default Text Styles".equals(overrideTextStyleComboBox.getSelectedItem()))
        {
            try
            {
                FileInputStream fis = new FileInputStream(textStyleFileChooser.getSelectedFile());
                Properties props = new Properties();
                props.load(fis);
                TextSetting.parseSettings(props, false);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            setupTextStyles("city-textsettings.properties");
        }
        if (l != null)
        {
            EventQueue.invokeLater(new Runnable() {

                public void run()
                {
                    l.setText("Reading Map Item Information...");
                }
            });

        }
        // Created before the branch because both paths load into this same Properties object.
        Properties miprops = new Properties();

        if ((overrideMapItemsComboBox != null) && !"Use Default Map Items".equals(overrideMapItemsComboBox.getSelectedItem()))
        {
            try
            {
                FileInputStream fis = new FileInputStream(mapItemsFileChooser.getSelectedFile());
                miprops.load(fis);
                // Passes the chosen file's parent folder as the third argument, where the bundled
                // path passes null.
                MapItemSetting.parseSettings(this, miprops, mapItemsFileChooser.getSelectedFile().getParentFile(), false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                // Loaded relative to this class's package; if the resource is missing, load
                // receives null and throws, the exception is printed, and no map items are parsed.
                miprops.load(getClass().getResourceAsStream("city-mapitems.properties"));
                MapItemSetting.parseSettings(this, miprops, null, false);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        System.out.println("#############");

    }

    /**
     * Adds six rows to the given grid-bag panel, each a two-entry combo (entry 0 means use
     * defaults) followed by a fixed-size chooser button, and stores every combo and button in
     * fields. All of them are disabled unless FULL is set, so free users stay on the defaults.
     * Each combo takes one cell and each button ends its row via REMAINDER.
     */
    private void addOverrideSelectors(JPanel panel, GridBagConstraints gbc)
    {
        //data
        String[] overridedata ={"Use Default Data", "Override Data:"};
        overrideDataComboBox = new JComboBox<>(overridedata);
        if (!FULL)
        {
            overrideDataComboBox.setEnabled(false);
        }
        // Selecting the default entry keeps setupData on the bundled file until the user changes
        // the combo.
        overrideDataComboBox.setSelectedItem("Use Default Data");
        gbc.gridwidth = 1;
        panel.add(overrideDataComboBox, gbc);

        dataFileButton = new JButton("Choose File...");
        if (!FULL)
        {
            dataFileButton.setEnabled(false);
        }
        // Identical preferred, minimum and maximum sizes keep the button at 300x25 even when its
        // caption becomes a long file name.
        dataFileButton.setPreferredSize(new Dimension(300, 25));
        dataFileButton.setMinimumSize(new Dimension(300, 25));
        dataFileButton.setMaximumSize(new Dimension(300, 25));
        dataFileButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae)
            {
                // Opens at the directory last used by any chooser, shared through the inherited
                // lastUsedDirectory field.
                dataFileChooser = new JFileChooser(lastUsedDirectory);
                int returnVal = dataFileChooser.showOpenDialog(null);
                // Only CANCEL_OPTION returns early; otherwise the caption and the last-used
                // directory are updated from the selection.
                if (returnVal == JFileChooser.CANCEL_OPTION)
                {
                    return;
                }

                // Choosing a file does not switch the combo; the override takes effect only when
                // the combo is also set to its second entry.
                dataFileButton.setText(dataFileChooser.getSelectedFile().getName());
                lastUsedDirectory = dataFileChooser.getSelectedFile().getParentFile();
            }
        });
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(dataFileButton, gbc);

        //line styles
        String[] overridestyles ={"Use Default Line Styles", "Override Line Styles:"};
        overrideLineStyleComboBox = new JComboBox<>(overridestyles);
        if (!FULL)
        {
            overrideLineStyleComboBox.setEnabled(false);
        }
        overrideLineStyleComboBox.setSelectedItem("Use Default Line Styles");
        gbc.gridwidth = 1;
        panel.add(overrideLineStyleComboBox, gbc);

        lineStyleFileButton = new JButton("Choose File...");
        if (!FULL)
        {
            lineStyleFileButton.setEnabled(false);
        }
        lineStyleFileButton.setPreferredSize(new Dimension(300, 25));
        lineStyleFileButton.setMinimumSize(new Dimension(300, 25));
        lineStyleFileButton.setMaximumSize(new Dimension(300, 25));
        lineStyleFileButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae)
            {
                lineStyleFileChooser = new JFileChooser(lastUsedDirectory);
                int returnVal = lineStyleFileChooser.showOpenDialog(null);
                if (returnVal == JFileChooser.CANCEL_OPTION)
                {
                    return;
                }

                lineStyleFileButton.setText(lineStyleFileChooser.getSelectedFile().getName());
                lastUsedDirectory = lineStyleFileChooser.getSelectedFile().getParentFile();
            }
        });
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(lineStyleFileButton, gbc);

        //text styles
        String[] overridetextstyles ={"Use Default Text Styles", "Override Text Styles:"};
        overrideTextStyleComboBox = new JComboBox<>(overridetextstyles);
        if (!FULL)
        {
            overrideTextStyleComboBox.setEnabled(false);
        }
        overrideTextStyleComboBox.setSelectedItem("Use Default Text Styles");
        gbc.gridwidth = 1;
        panel.add(overrideTextStyleComboBox, gbc);

        textStyleFileButton = new JButton("Choose File...");
        if (!FULL)
        {
            textStyleFileButton.setEnabled(false);
        }
        textStyleFileButton.setPreferredSize(new Dimension(300, 25));
        textStyleFileButton.setMinimumSize(new Dimension(300, 25));
        textStyleFileButton.setMaximumSize(new Dimension(300, 25));
        textStyleFileButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae)
            {
                textStyleFileChooser = new JFileChooser();
                int returnVal = textStyleFileChooser.showOpenDialog(null);
                if (returnVal == JFileChooser.CANCEL_OPTION)
                {
                    return;
                }

                textStyleFileButton.setText(textStyleFileChooser.getSelectedFile().getName());
                lastUsedDirectory = textStyleFileChooser.getSelectedFile().getParentFile();
            }
        });
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(textStyleFileButton, gbc);

        //textures
        String[] override ={"Use Default Textures", "Override Textures:"};
        overrideTextureComboBox = new JComboBox<>(override);
        if (!FULL)
        {
            overrideTextureComboBox.setEnabled(false);
        }
        overrideTextureComboBox.setSelectedItem(override[0]);
        gbc.gridwidth = 1;
        panel.add(overrideTextureComboBox, gbc);

        textureFileButton = new JButton("Choose File...");
        if (!FULL)
        {
            textureFileButton.setEnabled(false);
        }
        textureFileButton.setPreferredSize(new Dimension(300, 25));
        textureFileButton.setMinimumSize(new Dimension(300, 25));
        textureFileButton.setMaximumSize(new Dimension(300, 25));
        textureFileButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae)
            {
                textureFileChooser = new JFileChooser(lastUsedDirectory);
                int returnVal = textureFileChooser.showOpenDialog(null);
                if (returnVal == JFileChooser.CANCEL_OPTION)
                {
                    return;
                }

                textureFileButton.setText(textureFileChooser.getSelectedFile().getName());
                lastUsedDirectory = textureFileChooser.getSelectedFile().getParentFile();
            }
        });
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(textureFileButton, gbc);

        //map items
        String[] overridemapitems ={"Use Default Map Items", "Override Map Items:"};
        overrideMapItemsComboBox = new JComboBox<>(overridemapitems);
        if (!FULL)
        {
            overrideMapItemsComboBox.setEnabled(false);
        }
        overrideMapItemsComboBox.setSelectedItem(overridemapitems[0]);
        gbc.gridwidth = 1;
        panel.add(overrideMapItemsComboBox, gbc);

        mapItemsFileButton = new JButton("Choose File...");
        if (!FULL)
        {
            mapItemsFileButton.setEnabled(false);
        }
        mapItemsFileButton.setPreferredSize(new Dimension(300, 25));
        mapItemsFileButton.setMinimumSize(new Dimension(300, 25));
        mapItemsFileButton.setMaximumSize(new Dimension(300, 25));
        mapItemsFileButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae)
            {
                mapItemsFileChooser = new JFileChooser(lastUsedDirectory);
                int returnVal = mapItemsFileChooser.showOpenDialog(null);
                if (returnVal == JFileChooser.CANCEL_OPTION)
                {
                    return;
                }

                mapItemsFileButton.setText(mapItemsFileChooser.getSelectedFile().getName());
                lastUsedDirectory = mapItemsFileChooser.getSelectedFile().getParentFile();
            }
        });
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(mapItemsFileButton, gbc);

        //building interior maps
        String[] interiormapitems ={"Don't Setup Interior Maps", "Use Folder for Interior Maps"};
        // When the second entry is selected but no folder was picked, interiorMapsLocation is
        // still null and MapData receives null.
        interiorMapsComboBox = new JComboBox<>(interiormapitems);
        if (!FULL)
        {
            interiorMapsComboBox.setEnabled(false);
        }
        interiorMapsComboBox.setSelectedItem(interiormapitems[0]);
        gbc.gridwidth = 1;
        panel.add(interiorMapsComboBox, gbc);

        interiorMapsFileButton = new JButton("Choose Folder...");
        if (!FULL)
        {
            interiorMapsFileButton.setEnabled(false);
        }
        interiorMapsFileButton.setPreferredSize(new Dimension(300, 25));
        interiorMapsFileButton.setMinimumSize(new Dimension(300, 25));
        interiorMapsFileButton.setMaximumSize(new Dimension(300, 25));
        interiorMapsFileButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae)
            {
                interiorMapsFileChooser = new JFileChooser(lastUsedDirectory);
                // Directories only: the selection is a folder, not a file.
                interiorMapsFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int returnVal = interiorMapsFileChooser.showOpenDialog(null);
                if (returnVal == JFileChooser.CANCEL_OPTION)
                {
                    return;
                }

                // getCanonicalPath can throw IOException; it is swallowed, leaving the caption and
                // interiorMapsLocation as they were, while lastUsedDirectory below is still
                // updated.
                try
                {
                    interiorMapsFileButton.setText(interiorMapsFileChooser.getSelectedFile().getCanonicalPath());
                    interiorMapsLocation = interiorMapsFileChooser.getSelectedFile().getCanonicalPath();
                }
                catch (Exception e)
                {
                }

                lastUsedDirectory = interiorMapsFileChooser.getSelectedFile().getParentFile();
            }
        });
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(interiorMapsFileButton, gbc);
    }

    /**
     * Builds vegetation placement settings: the requested percentage of all hexes is split evenly
     * among the generator data's vegetation types. Each entry is keyed by its zero-padded count
     * plus the type name so the TreeMap orders entries by count. Example: 120 x 100 hexes at 25%
     * with 3 types gives 12000 * 25 / 100 / 3 = 1000 each, keyed "001000-" plus the type.
     */
    private Map<String, Object> getVegetationSettings(CityMapPanel mp, int percent)
    {
        Map<String, Object> vegsettings = new TreeMap<>();

        String[] veg = GeneratorData.getVegetation();
        // An empty vegetation list skips the loop, so the division by veg.length never runs with
        // zero.
        for (String v : veg)
        {
            // Multiplying before dividing keeps small percentages from truncating to zero; the
            // result does not depend on v, so every type gets the same count, and remainders from
            // both divisions are dropped.
            int number = (mp.data.getNumHexesHigh() * mp.data.getNumHexesWide() * percent) / 100 / veg.length;
            // Going by the argument order used in getBuildingSettings: size 100, not a farm, not
            // on a road, dense-packed, placement "No Restriction", distance 0.
            BuildingSetting bs = new BuildingSetting(v, number, 100, false, false, true, "No Restriction", 0);
            String countkey = "" + number;
            // Each check that passes adds one zero, so any count below 100000 is padded to six
            // digits: 7 becomes "000007", 1000 becomes "001000"; counts of 100000 or more get no
            // padding and would sort as text.
            if (number < 10)
            {
                countkey = "0" + countkey;
            }
            if (number < 100)
            {
                countkey = "0" + countkey;
            }
            if (number < 1000)
            {
                countkey = "0" + countkey;
            }
            if (number < 10000)
            {
                countkey = "0" + countkey;
            }
            if (number < 100000)
            {
                countkey = "0" + countkey;
            }
            // The key includes the type name, so types with equal counts don't overwrite each
            // other and sort by name among themselves.
            vegsettings.put(countkey + "-" + v, bs);
        }

        return vegsettings;
    }

    /**
     * Turns the generator data's building table into placement settings for the panel's
     * population. Each building type with an "sv" value gets population / sv instances, rounded up
     * from .6, randomly nudged by up to a tenth when above 15. The population left over is spread
     * across the remaining building types as houses. Entries are keyed by zero-padded count and
     * name, so the TreeMap iterates them in ascending count.
     */
    private Map<String, Object> getBuildingSettings(CityMapPanel mp)
    {
        Map<String, Map<String, String>> buildings = GeneratorData.getBuildings();
        int populationcount = 0;
        String buildingname;
        Map<String, Object> buildingsettings = new TreeMap<>();
        // Iteration order follows whatever map getBuildings returns; the result's order comes only
        // from the TreeMap keys.
        for (String b : buildings.keySet())
        {
            buildingname = b;
            Map<String, String> map = buildings.get(buildingname);
            // Types without "sv" are skipped entirely and do not reduce the house population.
            String support = map.get("sv");
            if (support != null)
            {
                // A non-numeric "sv", "size" or "distance", or a missing "size" or "distance",
                // throws NumberFormatException out of this method; missing "isfarm", "onroad" or
                // "densepack" values parse as false.
                Integer sv = Integer.parseInt(support);

                // Adding 0.4 before truncating rounds fractions of .6 and up: 5000 / 400 = 12.5
                // gives 12, 5000 / 150 = 33.33 gives 33, 5000 / 1600 = 3.125 gives 3.
                int numbuildings = (int) ((((double) mp.population) / ((double) sv.intValue())) + 0.4);
                if (numbuildings > 15)
                {
                    // diff is a random whole number from 0 to numbuildings / 10 - 1, added or
                    // subtracted with equal odds: for 33 buildings, 33 / 10 = 3, diff is 0, 1 or
                    // 2, and the count lands between 31 and 35. Counts of 15 or fewer are never
                    // varied.
                    int diff = (int) (Math.random() * (numbuildings / 10));
                    numbuildings += (Math.random() > 0.5 ? diff : -diff);
                }
                BuildingSetting bs = new BuildingSetting(buildingname, numbuildings, Integer.parseInt(map.get("size")),
                        Boolean.parseBoolean(map.get("isfarm")),
                        Boolean.parseBoolean(map.get("onroad")),
                        Boolean.parseBoolean(map.get("densepack")),
                        map.get("placement"),
                        Integer.parseInt(map.get("distance")));

                //pad the count with zeros so the TreeMap sorts these keys numerically, i.e. 100
                //would otherwise be sorted ahead of 20
                String countkey = "" + numbuildings;
                if (numbuildings < 10)
                {
                    countkey = "0" + countkey;
                }
                if (numbuildings < 100)
                {
                    countkey = "0" + countkey;
                }
                if (numbuildings < 1000)
                {
                    countkey = "0" + countkey;
                }
                if (numbuildings < 10000)
                {
                    countkey = "0" + countkey;
                }
                if (numbuildings < 100000)
                {
                    countkey = "0" + countkey;
                }
                buildingsettings.put(countkey + "-" + buildingname, bs);
                // Each type with "sv" subtracts a flat 6 people from the house pool, whatever its
                // building count.
                populationcount += 6;
            }

        }

        //remainder after population in "houses"
        int numhouses = (mp.population - populationcount) / 6;
        // Houses take the rest at 6 people each, e.g. 5000 people with 40 "sv" types gives (5000 -
        // 240) / 6 = 793; a negative result is clamped to 0.
        if (numhouses < 0)
        {
            numhouses = 0;
        }
        // An empty list of remaining types adds no houses, and the loop never divides by its zero
        // length.
        String[] houses = GeneratorData.getRemainingBuildings();
        for (String house : houses)
        {
            // Houses are split evenly with integer division: 793 over 2 types gives 396 each,
            // keyed "000396-" plus the type, and the remainder is dropped.
            BuildingSetting bs = new BuildingSetting(house, numhouses / houses.length, 100, false, true, false,
                    "No Restrictions", 0);
            String countkey = "" + numhouses / houses.length;
            if (numhouses / houses.length < 10)
            {
                countkey = "0" + countkey;
            }
            if (numhouses / houses.length < 100)
            {
                countkey = "0" + countkey;
            }
            if (numhouses / houses.length < 1000)
            {
                countkey = "0" + countkey;
            }
            if (numhouses / houses.length < 10000)
            {
                countkey = "0" + countkey;
            }
            if (numhouses / houses.length < 100000)
            {
                countkey = "0" + countkey;
            }
            buildingsettings.put(countkey + "-" + house, bs);
        }
        return buildingsettings;
    }

    /**
     * Asks for a license code and accepts it when Ographer.checkDates returns zero or more, then
     * stores it under "licensekey" and sets FULL. Whatever the outcome, including cancel, the
     * start screen is shown again, and its checkDates call re-reads the stored key.
     */
    protected void createLicenseFrame()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        JLabel lclabel = new JLabel("Enter the license code:");
        panel.add(lclabel, gbc);
        // Nine columns sets the field's display width only; longer codes can still be typed.
        JTextField lcfield = new JTextField(9);
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        panel.add(lcfield, gbc);

        panel.add(new JLabel("Dashes in the code are optional."), gbc);

        int result = JOptionPane.showConfirmDialog(this, panel, "Enter License Code", JOptionPane.OK_CANCEL_OPTION);
        if (result == JOptionPane.YES_OPTION)
        {

            // Only surrounding whitespace is removed here; dashes are passed through to the check
            // unchanged.
            String lc = lcfield.getText().trim();
            boolean valid = Ographer.checkDates(lc, Cityographer.class.getName()) >= 0;
            if (valid)
            {
                Preferences prefs = Preferences.userRoot().node(ROOT_NODE);
                // Stored under the same key that checkDates reads, so the code persists across
                // runs.
                prefs.put("licensekey", lc);
                FULL = valid;
                JOptionPane.showMessageDialog(this, "The license code has been successfully updated.",
                        "License Update Succeeded", JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
                JOptionPane.showMessageDialog(this, "Sorry, the license code was not valid.",
                        "License Update Failed",
                        JOptionPane.OK_CANCEL_OPTION);
            }

        }

        firstPrompt();
    }

    /**
     * Uses the same dialog and validation as createNewFull, without the terrain-chance spinners.
     * On a worker thread it then loads settings, builds the MapData and the editor, and adds only
     * the background contour with the "greensward" fill. The rest of the map is left for the user
     * to draw.
     */
    protected void createNewBlank()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        JLabel poplabel = new JLabel("Enter a population:");
        panel.add(poplabel, gbc);
        populationField = new JTextField("5000");
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(populationField, gbc);
        JLabel popexplanation = new JLabel(" --This is used to pre-fill the building population screen.");
        panel.add(popexplanation, gbc);
        gbc.gridwidth = 1;
        JLabel widthsize = new JLabel("Map width in hexes:");
        panel.add(widthsize, gbc);
        SpinnerNumberModel widthspinnermodel = new SpinnerNumberModel(120, 10, 300, 1);
        widthSpinner = new JSpinner(widthspinnermodel);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(widthSpinner, gbc);
        JLabel widthexplanation = new JLabel(" --The overall map width is #hexes wide x hex size.");
        panel.add(widthexplanation, gbc);
        gbc.gridwidth = 1;
        JLabel heightsize = new JLabel("Map height in hexes:");
        panel.add(heightsize, gbc);
        SpinnerNumberModel heightspinnermodel = new SpinnerNumberModel(100, 10, 300, 1);
        heightSpinner = new JSpinner(heightspinnermodel);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(heightSpinner, gbc);
        JLabel heightexplanation = new JLabel(" --The overall map height is #hexes height x hex size.");
        panel.add(heightexplanation, gbc);
        gbc.gridwidth = 1;
        JLabel hexsize = new JLabel("Hex size in pixels:");
        panel.add(hexsize, gbc);
        SpinnerNumberModel hexheightspinnermodel = new SpinnerNumberModel(10, 10, 300, 1);
        hexHeightSpinner = new JSpinner(hexheightspinnermodel);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(hexHeightSpinner, gbc);
        JLabel hexsizeexplanation = new JLabel(" --Used to set the initial city view. (You can zoom in/out later.)");
        panel.add(hexsizeexplanation, gbc);

        JLabel profeatures = new JLabel("The following are Pro version features:");
        panel.add(profeatures, gbc);

        addOverrideSelectors(panel, gbc);

        int result = JOptionPane.showConfirmDialog(this, panel, "Create a New Blank City", JOptionPane.OK_CANCEL_OPTION);
        if (result == JOptionPane.YES_OPTION)
        {

            String poptext = populationField.getText();
            int popvalue = 0;
            try
            {
                popvalue = Integer.parseInt(poptext);
            }
            catch (Exception e)
            {
                JOptionPane.showMessageDialog(this, "Your population field has a non-number.", "Number Parse Error", JOptionPane.ERROR_MESSAGE);
                // Reopens a fresh dialog with default values and returns, so this call does
                // nothing more.
                createNewBlank();
                return;
            }

            if (!FULL && popvalue > 5000)
            {
                JOptionPane.showMessageDialog(this, "You must have the pro version to create a city with over 5000 people.\n"
                        + "If interested, Please buy the Pro version at http://www.mapmaker.example.",
                        "Pro Version Feature",
                        JOptionPane.OK_CANCEL_OPTION);
                createNewBlank();
                return;
            }

            Thread th = new Thread() {

                @Override
                public void run()
                {
                    final JFrame createFrame = new JFrame("Creating Map");
                    createFrame.setLayout(new BorderLayout());
                    createFrame.setSize(new Dimension(300, 150));
                    final JLabel l = new JLabel("Setting up data...");
                    createFrame.add(l, BorderLayout.CENTER);
                    Util.centerComponentOnScreen(createFrame);
                    EventQueue.invokeLater(new Runnable() {

                        public void run()
                        {
                            createFrame.setVisible(true);
                        }
                    });
                    // Must finish before the map is built so the texture, line, text and map-item
                    // settings are already loaded when the editor opens.
                    setupData(l);
                    int hh = (Integer) hexHeightSpinner.getValue();
                    int hw = (int) (hh * 0.1) + hh;

                    int nhw = (Integer) widthSpinner.getValue();
                    int nhh = (Integer) heightSpinner.getValue();
                    String buildinginteriordir = null;
                    if (interiorMapsComboBox.getSelectedItem().equals("Use Folder for Interior Maps"))
                    {
                        buildinginteriordir = interiorMapsLocation;
                    }
                    MapData md = new MapData(nhw, nhh, buildinginteriordir);
                    md.setHexHeight(hh);
                    md.setHexWidth(hw);

                    EventQueue.invokeLater(new Runnable() {

                        public void run()
                        {
                            l.setText("Creating map panel...");
                        }
                    });

                    // The cast relies on createMap in this class building a CityMapPanel.
                    CityMapPanel cmp = (CityMapPanel) createMap(md, null);

                    Contour bg = new Contour(100, 275, false, true, new Color(160, 215, 107), Color.BLACK, 1, 0, false, Line.Creation_Style.BASIC);
                    // Unlike the one-step path, this background contour is also given the
                    // "greensward" fill name.
                    bg.setFillx("greensward");

                    EventQueue.invokeLater(new Runnable() {

                        public void run()
                        {
                            createFrame.setVisible(false);
                            createFrame.dispose();
                        }
                    });

                    // Same corner rule as the one-step path: 300 units per hex plus a 300-unit
                    // margin on every side.
                    bg.points.add(new Point(-300, -300));
                    bg.points.add(new Point(-300, (Integer) heightSpinner.getValue() * 300 + 300));
                    bg.points.add(new Point((Integer) widthSpinner.getValue() * 300 + 300, (Integer) heightSpinner.getValue() * 300 + 300));
                    bg.points.add(new Point((Integer) widthSpinner.getValue() * 300 + 300, -300));
                    cmp.data.addContour(bg);

                    cmp.repaint();
                }
            }; //end starting thread
            th.start();
        }
        else
        {
         firstPrompt();
        }
    }

    /**
     * Reads a PNG from a classpath resource relative to this class into background. Each
     * registered PNG reader gets the same stream and its result overwrites background, so the last
     * successful read is kept. Any exception, including a missing resource, is printed and leaves
     * background as it was.
     */
    @Override
    protected void loadBackground(String filename)
    {
        try
        {
            ImageInputStream iis = new MemoryCacheImageInputStream(this.getClass().getResourceAsStream(filename));

            Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("png");
            while (irs.hasNext())
            {
                ImageReader ir = irs.next();
                ir.setInput(iis);
                background = ir.read(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Couldn't read background");
        }
    }

    /**
     * Creates the inherited buttons, toggle buttons and import-filename label; "None Set" is the
     * label text that createMap treats as no import chosen.
     */
    @Override
    public void setupGuiWidgets()
    {
        startButton = new JButton("**Generate City**");
        afStartButton = new JButton("Generate Map");
        afHelpButton = new JButton("Help/Instructions");
        loadButton = new JButton("Load Map");
        importButton = new JButton("Import Map");
        importFilename = new JLabel("None Set");

        normalTerrainTButton = new JToggleButton("Normal Terrain");
        islandsTerrainTButton = new JToggleButton("Many Islands");
        lowOceanTerrainTButton = new JToggleButton("Few Oceans");
        customTerrainTButton = new JToggleButton("Custom Terrain");
        solidTerrainTButton = new JToggleButton("Solid Terrain");
    }

    /**
     * Keeps the inherited icon setup and only logs afterwards.
     */
    @Override
    protected void setIcons()
    {
        super.setIcons();

        System.out.println("hex icons setting");
    }

    /**
     * Builds the editor window for the given map data and optional file: a settings bar on the
     * left, the scrollable CityMapPanel in the middle and the hex toolbar on the right. It stores
     * the panel in hmp, wires the toolbars and overview to it, registers the refresh key and a
     * close confirmation, and returns the panel. When a map is already open it shows a notice and
     * returns null without building anything.
     */
    @Override
    protected MapPanel createMap(MapData data, File file)
    {

        if (hmp != null)
        {
            JOptionPane.showMessageDialog(this, "You may only have one open map at a time.\n"
                    + "You currently already have a map open.\n\n"
                    + "Please close it before starting/loading a new map.",
                    "Existing Map Open", JOptionPane.INFORMATION_MESSAGE);
            return null;
        }

        JFrame f = new JFrame("Cityographer Map Editor");
        if (iconImage != null)
        {
            f.setIconImage(iconImage);
        }
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // 94% of the screen in each direction: a 1920 x 1080 screen gives a 1804 x 1015 frame.
        f.setSize((int) (dim.getWidth() * .94), (int) (dim.getHeight() * .94));
        HexBar hexbar = new HexBar(0, false);
        ShowHidePanel showhidepanel = new ShowHidePanel();
        // The import-filename label's current text is handed to the panel when it is constructed.
        hmp = new CityMapPanel(data, f, hexbar, this, showhidepanel, importFilename.getText());
        hmp.setOgrapher(this);
        hmp.setFile(file);

        // Null until a creation dialog has been built; once built, its current text is passed
        // along even for maps loaded afterwards.
        if (populationField != null)
            hmp.setPopulation(populationField.getText()); //make available for building placements via chart data

        //title shows the upload ID, plus the filename when a file is set
        f.setTitle("Cityographer Edit Map "
                + (hmp.file == null ? "ID:" + hmp.data.getUploadId() : "Filename:" + hmp.file.getName() + " ID:" + hmp.data.getUploadId()));

        // The hex bar needs the panel before the settings bar is created from the hex bar's group.
        hexbar.setMapPanel(hmp);
        SettingsBar settingsbar = new SettingsBar(0, hexbar.getGroup(), f, data.getHexWidth(),
                data.getHexHeight(),
                showhidepanel);
        hmp.setDrawBar(settingsbar);
        // Vertical stacking on and icosahedral off are set before recalculateAndSetSizes, so the
        // sizes are computed in that mode.
        hmp.verticalStackHexesMI.setSelected(true);
        hmp.icosahedralMI.setSelected(false);
        hmp.recalculateAndSetSizes(); //set vertical stacks for first-running mapPanel

        hexbar.setToolGuide(settingsbar.toolGuide);

        JScrollPane scrollpane = new JScrollPane();
        scrollpane.getViewport().add(hmp);
        System.out.println("added panel to scrollpane");
        showhidepanel.setMapPanel(hmp);

        // Inner split puts the map's scroll pane on the left and the hex bar on the right; the
        // outer split below puts the settings bar to the left of both.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, scrollpane, hexbar);
        splitPane.setOneTouchExpandable(true);

        // The overview needs the scroll pane, so it is finished here and then inserted at index 0,
        // the top of the settings bar.
        hmp.finishOverviewSetup(scrollpane);
        hmp.overviewDisplay.setAlignmentX(Component.CENTER_ALIGNMENT);
        settingsbar.add(hmp.overviewDisplay, 0);

        registerRefreshAction(hmp, f);

        JSplitPane splitPane2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, settingsbar, splitPane);
        splitPane2.setDividerLocation(250);

        f.setLayout(new BorderLayout());
        f.add(splitPane2, BorderLayout.CENTER);

        // Set after setSize because it depends on the frame width: 1804 - 500 = 1304, leaving
        // about 500 pixels for the hex bar.
        splitPane.setDividerLocation(f.getWidth() - 500);
        f.setVisible(true);

        // DO_NOTHING_ON_CLOSE leaves the decision to the listener below; answering No or closing
        // the confirmation keeps the window open.
        f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        f.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent we)
            {

                int option = JOptionPane.showConfirmDialog(f, "Closing this window will close this Hexographer map \n"
                        + "and you will lose any changes since you last saved. \n\n"
                        + "Do you still wish to close the window?", "Confirm Close", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (option == JOptionPane.YES_OPTION)
                {
                    f.setVisible(false);
                    // reset runs before dispose and exit so the overview display is stopped and
                    // the map's images are released.
                    reset();
                    f.dispose();
                    System.exit(0);
                }
            }
        });

        System.out.println("*"+importFilename.getText()+"*");
        // The tip appears only when an import file was chosen: the text is not null, not empty and
        // not the initial "None Set".
        if (importFilename.getText() != null && !"".equals(importFilename.getText()) && !"None Set".equals(importFilename.getText()))
        {
            JOptionPane.showMessageDialog(f,
                    "You've chosen to import a map for tracing purposes.\n\n"
                    + "Use the \"Opacity\" widget in the bottom right corner to make\n"
                    + "your map more translucent (a lower opacity) or more solid (a\n"
                    + "higher opacity) as needed.  At times you may want to make your\n"
                    + "map more translucent to better see the imported map image\n"
                    + "underneath. If you do not wish to see the map underneath at all\n"
                    + "set the opacity to 100%\n\n"
                    + "Initially, the map you are tracing is scaled to fit the entire\n"
                    + "width and height of the new map.  These settings may be changed\n"
                    + "by using the underlay spinner controls to the left of the map.\n"
                    + "The x and y position of the upper left corner of the map may be\n"
                    + "moved based on a percentage of hexes.  For example, 150% x and\n"
                    + "200% y will move the image you are tracing over 1.5 columns and\n"
                    + "down 2 columns. The width and height of the traced map can also\n"
                    + "be resized.  In these cases, the percentages are relative to the\n"
                    + "new map's size.  So 100% wide and 100% high will scale the map\n"
                    + "traced to the full size of the new map.  Negative percentages are\n"
                    + "allowed for the x and y settings, but not the width and height.\n\n"
                    + "Be sure to set the opacity to 100% if you export your map image.",
                    "Tracing Tip", JOptionPane.INFORMATION_MESSAGE);
        }
        return hmp;
    }

    /**
     * Binds key code 151 on the frame's content pane to an action that hides,
     * repaints and re-shows the window.
     */
    private void registerRefreshAction(final JPanel panel, final JFrame frame)
    {
        Action refresh = new AbstractAction() {

            public void actionPerformed(ActionEvent ae)
            {
                // The outer frame parameter is shadowed here; the frame is looked up from the
                // panel's top-level ancestor each time the key fires.
                JFrame frame = (JFrame) panel.getTopLevelAncestor();
                // Hiding and re-showing the window around the repaint makes the whole window
                // redraw, not just the content pane.
                frame.setVisible(false);
                frame.getContentPane().repaint();
                frame.setVisible(true);
                System.out.println("refresh");
            }
        };

        // The binding below uses WHEN_IN_FOCUSED_WINDOW, so the key fires whichever child of the
        // window has focus.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(151, 0); //key code 151 (VK_ASTERISK)

        ((JComponent) frame.getContentPane()).getActionMap().put("Refresh", refresh);
        ((JComponent) frame.getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "Refresh");
    }

    /**
     * Releases the open map: drops its background images, stops and drops its overview display,
     * and clears hmp so createMap accepts a new map. Does nothing when no map is open.
     */
    private void reset()
    {
        if (hmp != null)
        {
            hmp.backgroundImage = null;
            hmp.backgroundImageOrig = null;
            // stop is called before the reference is dropped so the display stops its work before
            // the panel lets go of it.
            hmp.overviewDisplay.stop();
            hmp.overviewDisplay = null;
            hmp = null;

        }
    }

    /**
     * Clears the current map state and shows a fresh start screen; this method does not dispose
     * the editor frame itself.
     */
    @Override
    public void restart()
    {
        reset();
        firstPrompt();
    }

    /**
     * Returns the probabilities for terrain row num. listspinners holds one spinner array per
     * terrain type in the listed order, rockyDesertSpinner at 0 through oceanSpinner at 10, and
     * each spinner's Double percent is divided by 100, so 25.0 becomes 0.25.
     */
    protected double[] getTerrainProbabilities(int num)
    {

        JSpinner[][] listspinners
                = {
                    rockyDesertSpinner,
                    sandyDesertSpinner,
                    grasslandSpinner,
                    farmlandSpinner,
                    lightForestSpinner,
                    heavyForestSpinner,
                    forestedHillsSpinner,
                    forestedMountainsSpinner,
                    rockyHillsSpinner,
                    mountainsSpinner,
                    oceanSpinner
                };

        // An index outside 0 through 10 throws ArrayIndexOutOfBoundsException.
        JSpinner[] spinners = listspinners[num];

        double[] d = new double[spinners.length];
        int count = 0;
        for (JSpinner spinner : spinners)
        {
            // The cast requires each spinner's model to hold Double values; an Integer model would
            // throw ClassCastException here.
            d[count] = (Double) spinner.getValue() / 100d;
            count++;
        }
        return d;
    }

    /**
     * Sets FULL from the stored license key. When no key is stored, "0" is checked. The network
     * request's result is ignored and any failure is swallowed, so FULL depends only on the
     * Ographer.checkDates rule.
     */
    public void checkDates()
    {
        Preferences prefs = Preferences.userRoot().node(ROOT_NODE);

        try
        {
            // The same key is read again below for the local rule, so the stored key alone decides
            // FULL.
            String code = prefs.get("licensekey", "0");
            URL propsURL = new URL("http://www.mapmaker.example/p/" + code + ".txt");
            BufferedReader in1 = new BufferedReader(
                    new InputStreamReader(propsURL.openStream()));
            //IGNORE INPUT
            in1.close();
        }
        catch (Exception e)
        {
        }

        String s = prefs.get("licensekey", "0");
        // A result of zero or more counts as valid; FULL is overwritten on every call, so a stored
        // key that no longer passes turns the pro features off.
        boolean valid = Ographer.checkDates(s, Cityographer.class.getName()) >= 0;
        FULL = valid;
    }

    /**
     * Passes the first command-line argument, or null when none is given, to the inherited
     * startOgrapher along with this program's title and fully qualified class name.
     */
    public static void main(String[] args)
    {
        String s = null;
        if (args.length > 0)
        {
            s = args[0];
        }
        startOgrapher(s, "Cityographer", "com.obvibex.mapgen.Cityographer");
    }

    /**
     * Empty: change events delivered to this object are ignored.
     */
    @Override
    public void stateChanged(ChangeEvent ce)
    {
    }

    /**
     * Empty: action events delivered to this object are ignored; the start screen, dialogs and
     * chooser buttons use their own anonymous listeners.
     */
    @Override
    public void actionPerformed(ActionEvent ae)
    {
    }
}
