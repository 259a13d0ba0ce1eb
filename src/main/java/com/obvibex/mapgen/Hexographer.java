/*
 * Builds the start window of a hex map program and the map editor window it opens. The constructor
 * puts a splash panel in place and lays a scrolled settings form over it. It then builds a hidden
 * custom-terrain frame of percentage spinners and asks for license agreement whenever the stored
 * Preferences flag is false. Last, it loads map item settings from a classpath properties file.
 * Button clicks reach actionPerformed, which shows the custom frame, records a tracing image path,
 * hands a chosen file to a loader thread, or starts a thread that turns the size spinners into a
 * MapData for createMap. createMap keeps the single open editor in hmp, and the close handlers
 * clear it so another map can be opened. Spinner edits reach stateChanged, which recomputes every
 * row subtotal of the custom grid.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.MapItemSetting;
import com.obvibex.mapgen.terrain.Hex;
import com.obvibex.util.GenericFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Iterator;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

/**
 * The class declares no interfaces of its own, so the ActionListener and ChangeListener roles that
 * addActionListener(this) and addChangeListener(this) rely on come from Ographer. This object is
 * the listener for its own buttons and toggles and for every custom-terrain spinner.
 */
public class Hexographer extends Ographer {
	/**
	 * Custom-terrain window, built once by createAdvancedFrame and afterwards only made visible,
	 * so spinner values survive between openings.
	 */
	JFrame advancedFrame;
	/**
	 * startButton sits on the start form and afStartButton in the custom frame; actionPerformed
	 * sends both to the same map generation branch.
	 */
	JButton startButton,  afStartButton, afHelpButton, loadButton, importButton;
    /**
     * Its text holds the tracing image path and stays "None Set" until a PNG is chosen. createMap
     * passes this text to HexMapPanel and compares it with that exact literal to decide whether to
     * show the tracing tip.
     */
    JLabel importFilename;
    /**
     * These toggles are placed in one ButtonGroup by createSettingsPanel, so at most one is
     * selected at a time.
     */
    JToggleButton normalTerrainTButton, islandsTerrainTButton, lowOceanTerrainTButton, customTerrainTButton, solidTerrainTButton;
    JSpinner widthSpinner, heightSpinner, hexWidthSpinner, hexHeightSpinner;
    JComboBox solidTerrainList, rowsColumnsList;
    /**
     * Entry i is row i's terrain chooser in the custom grid; its listener renames column header
     * advancedTerrainLabels[i], so row i and column i name the same terrain.
     */
    JComboBox[] advancedTerrainList;
	JSpinner[] heavyCactusSpinner, cactusSpinner, badlandsSpinner, sandDunesSpinner;
	JSpinner[] rockyDesertSpinner, sandyDesertSpinner, grasslandSpinner, farmlandSpinner;
	JSpinner[] lightForestSpinner, heavyForestSpinner, jungleSpinner;
	JSpinner[] swampSpinner, marshSpinner, forestedHillsSpinner;
	JSpinner[] forestedMountainSpinner, forestedMountainsSpinner, rockyHillsSpinner, mountainSpinner, mountainsSpinner, volcanoSpinner;
	JSpinner[] oceanSpinner;
    /**
     * subtotalLabels[i] shows the sum of row i's spinners; advancedTerrainLabels[i] heads spinner
     * column i+1 of the grid.
     */
    JLabel[] subtotalLabels, advancedTerrainLabels;

	/**
	 * Scaled splash image from loadBackground; it stays null if reading fails and is handed to
	 * BackgroundPanel either way.
	 */
	Image background=null;
	BackgroundPanel bp=null;
	/**
	 * The one open map editor panel, or null when none is open. createMap refuses a second map
	 * while it is set, and reset and the editor's windowClosed listener put it back to null.
	 */
	HexMapPanel hmp=null;
	/**
	 * Shared by the custom-terrain labels and subtotals so the dense grid uses one small font.
	 */
	final static Font ADVANCED_FRAME_FONT=new Font("Arial", Font.PLAIN, 12);
	
	/**
	 * Printed to standard output at startup and shown in the splash panel's version label.
	 */
	public static final String VERSION="1.74.0";
	public static final String DATE="10 July 2012";

	/**
	 * Order matters here: bp must exist before createSettingsPanel adds its scroll pane to it.
	 * createSettingsPanel and createAdvancedFrame both attach listeners to buttons made by
	 * setupGuiWidgets, so those fields must already be set when they run.
	 */
	public Hexographer()
	{
		super();
		
		System.out.println("version:"+VERSION);
		System.out.println("java version:"+System.getProperty("java.version"));

		//Load background image.
		loadBackground("terrain/images/hexographer-splash.png");

		// The splash panel fills the window's center; its BorderLayout gets a spacer north, the
		// settings form center and the version strip south.
		bp=new BackgroundPanel();
		bp.setBackgroundImage(background);
		bp.setLayout(new BorderLayout());
		add(bp,BorderLayout.CENTER);
		
		// The empty label has fixed 400 by 120 minimum and preferred sizes, which reserves a strip
		// above the settings form.
		JLabel placeholderlabel=new JLabel(" ");
		placeholderlabel.setMinimumSize(new Dimension(400,120));
		placeholderlabel.setPreferredSize(new Dimension(400,120));				
		bp.add(placeholderlabel,BorderLayout.NORTH);
		
		TranslucentPanel bottompanel = new TranslucentPanel();
		BoxLayout bottombox = new BoxLayout(bottompanel,BoxLayout.PAGE_AXIS);
		bottompanel.setLayout(bottombox);
		bottompanel.setOpaque(false);
		
		JLabel versionlabel=new JLabel("Hexographer Version: " + VERSION + ":Java Version: " + System.getProperty("java.version"),SwingConstants.CENTER);
		versionlabel.setFont(new Font("Arial", Font.PLAIN, 11));
		versionlabel.setAlignmentX(CENTER_ALIGNMENT);		
		versionlabel.setOpaque(false);
		bottompanel.add(versionlabel);
		
		JLabel copyrightlabel=new JLabel("Copyright 2009-2012 Northgate Mapworks, Ltd.",SwingConstants.CENTER);
		copyrightlabel.setFont(new Font("Arial", Font.PLAIN, 11));		
		copyrightlabel.setAlignmentX(CENTER_ALIGNMENT);
		bottompanel.add(copyrightlabel);	
		
		JButton updatelicensebutton=new JButton("Update License");
		updatelicensebutton.setFont(new Font("Arial", Font.PLAIN, 11));
		updatelicensebutton.setAlignmentX(CENTER_ALIGNMENT);
		bottompanel.add(updatelicensebutton);
		updatelicensebutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				// The inherited license check runs against the same Preferences node that holds
				// the agreement flag. Any non-negative result counts as success, and only then is
				// the restart notice shown; a negative result shows nothing here.
				int result=validateFile(Preferences.userRoot().node("com/inkwell/mapgen/Hexographer"),"com.obvibex.mapgen.Hexographer");
				if (result >=0)
				{
					JOptionPane.showMessageDialog(null,
						"The license was updated.  The message at the top of the\n"+
						"window will update when Hexographer is restarted.",
						"Hexographer License Updated",JOptionPane.INFORMATION_MESSAGE);

				} 
			}
		});	
		
		bp.add(bottompanel,BorderLayout.SOUTH);
		
		// The inherited iconImage is later given to each editor frame by createMap, which skips it
		// when it is null.
		iconImage = getIcon(this,"terrain/images/logo.png");
		
		createSettingsPanel();

		createAdvancedFrame();
		

		/////////////////  User agreement
		Preferences prefs=Preferences.userRoot().node("com/inkwell/mapgen/Hexographer");
		// The flag defaults to false, so the agreement dialog appears on first run and again
		// whenever the stored flag is absent.
		boolean agreed=prefs.getBoolean("useragreed",false);
		if (!agreed)
		{					
			JTextArea jta=new JTextArea(
"End User Software License Agreement\n"+
"\n"+
"PLEASE READ THIS AGREEMENT CAREFULLY. BY DOWNLOADING, COPYING, INSTALLING OR\n"+
"USING ALL OR ANY PORTION OF THIS SOFTWARE YOU AGREE TO BE BOUND BY ALL THE TERMS\n"+
"AND CONDITIONS OF THIS AGREEMENT. IF YOU DO NOT AGREE TO ALL THE TERMS AND\n"+
"CONDITIONS OF THIS AGREEMENT, THEN DO NOT PROCEED TO DOWNLOAED, COPY, INSTALL\n"+
"OR USE ALL OR ANY PORTION OF THIS SOFTWARE, IN WHICH CASE IF YOU ALREADY PURCHASED\n"+
"THIS SOFTWARE YOU MAY EITHER: (A) RETURN THIS SOFTWARE ALONG WITH PROOF OF\n"+
"PAYMENT TO THE PLACE YOU PURCHASED IT FOR A REFUND; OR (B) IF YOU PURCHASED THIS\n"+
"SOFTWARE DIRECTLY FROM THE MANUFACTURER\u00D5S WEBSITE AT WWW.NORTHGATE.EXAMPLE,\n"+
"YOU MAY FOLLOW THE RETURN INSTRUCTIONS ON SAID WEBSITE FOR A REFUND.\n"+
"\n"+
"1. AGREEMENT. This End User Software License Agreement (referred to as \u00D2Agreement\u00D3) is\n"+
"made and entered into between a person, or an entity created by law, who is an initial or\n"+
"successor end user of this Software (referred to as \u00D2You\u00D3) and Northgate Mapworks, Ltd., a corporation\n"+
"created under the laws of the Commonwealth of Virginia (referred to as \u00D2Northgate\u00D3), in\n"+
"consideration of the mutual obligations described in this Agreement. The date of this\n"+
"Agreement shall be the date when You first downloaded, copied, installed or used this\n"+
"Software.\n"+
"\n"+
"2. SOFTWARE. In this Agreement the word \u00D2Software\u00D3 shall mean:\n"+
"(a) all of the information with which this Agreement is provided, including but not\n"+
"limited to: (i) Northgate and bundled third party software code, files and other computer\n"+
"information whether fully or partially operational; (ii) sample and stock photographs, textual\n"+
"works, images, sounds, clip art and other artistic and written works bundled with Northgate and\n"+
"third party software code, files and other computer information, and (iii) related explanatory\n"+
"written materials and files;\n"+
"(b) copies of, and upgrades, updates, patches and additions to, such information\n"+
"provided to You, and\n"+
"(c) information that collectively may have registered and unregistered trade names and\n"+
"marks including but not limited to Hexographer(TM) and Dungeonographer(TM).\n"+
"\n"+
"3. OWNERSHIP. This Software, together with any and all associated intellectual property rights,\n"+
"is owned by Northgate. This Software is licensed, not sold, to You; and Northgate reserves all rights\n"+
"not expressly granted to You in this Agreement. You own the media on which the Software is\n"+
"recorded, but Northgate retains ownership of the Software itself. By this Agreement You\n"+
"acknowledge and agree to comply with all provisions of applicable copyright, trademark,\n"+
"intellectual property, export control, and other laws in the United States, and treaties to which\n"+
"the United States is obligated, that preserve and protect Northgate\u00D5s ownership and rights in\n"+
"connection with this Software.\n"+
"4. LICENSE. If You purchased a code which activates a fully operational version of this\n"+
"Software, then You have a non-exclusive right to use this Software (referred to as \u00D2License\u00D3) in\n"+
"perpetuity during which You may (i) install and use this software on up to three computers or\n"+
"devices owned by You whether they be networked together or not; (ii) copy or transfer this\n"+
"Software from one computer or device owned by You to another computer or device owned by\n"+
"You, provided that after the transfer you uninstall this Software such that this Software is\n"+
"installed and usable on no more than three computers or devices owned by You; and (iii) copy\n"+
"or transfer this Software on up to three devices used exclusively for archival, backup and\n"+
"disaster recovery purposes.\n"+
"\n"+
"5. LIMITED TERM. If You purchased a code which activates a fully operational version of this\n"+
"Software for a specific period of time (referred to as \u00D2Term\u00D3), then the License granted to You\n"+
"by this Agreement shall only be for such Term; and upon the expiration of such Term this\n"+
"Software shall be automatically disabled; provided that the terms and conditions of this\n"+
"Agreement shall survive the expiration of such Term, and further provided that You may\n"+
"purchase and use a code which can re-activate this Software on either an unlimited or Term\n"+
"basis.\n"+
"\n"+
"6. TRIAL VERSION. If You download, copy, install or use a trial version of this Software, which\n"+
"may be limited in one or more ways including but not limited to being partially operational or\n"+
"having a Term, then the License granted to You by this Agreement shall be subject to all the\n"+
"terms and conditions of this Agreement and You shall not have the right to use any feature or\n"+
"part of this Software that has been disabled nor use this Software after the Term has expired,\n"+
"provided that the terms and conditions of this Agreement shall survive the expiration of such\n"+
"Term.\n"+
"\n"+
"7. PERMITTED USE. You may, subject to all the terms and conditions of this Agreement,\n"+
"including but not limited to the restrictions contained in Section 8 of this Agreement, use the\n"+
"Software, including the map icons included therein, to create original maps for publication in\n"+
"books, games or other media; Northgate requests that you include in such books, games or other \n"+
"media a citation that such maps were created using this Software, including reference to the\n"+
"appropriate registered and unregistered trade names and marks associated with this Software,\n"+
"including but not limited to Hexographer(TM) or Dungeonographer(TM).\n"+
"\n"+
"8. RESTRICTIONS. You may not, nor allow any third party to, violate any of the terms and\n"+
"conditions of this Agreement, including the following restrictions:\n"+
"(a) You may only use this Software to legally reproduce materials, and therefore this\n"+
"License only grants You authority to reproduce non-copyrighted materials, materials in which\n"+
"you own the copyright, or materials you are authorized or legally permitted to reproduce;\n"+
"(b) You may not modify, translate, adapt, alter, or create derivative works from this\n"+
"Software;\n"+
"(c) You may not merge this Software with any other software or documentation;\n"+
"(d) You may not reverse engineer, decompile, disassemble or otherwise attempt to\n"+
"derive the source code of this Software;\n"+
"(e) YOU MAY NOT SELL, DISTRIBUTE, SUBLICENSE, RENT, LEASE, LEND, GIVE OR\n"+
"OTHERWISE TRANSFER THIS LICENSE, THIS SOFTWARE OR ANY CODE DESIGNED TO ACTIVATE\n"+
"THIS SOFTWARE, TO ANY PERSON OR ENTITY CREATED BY LAW; and\n"+
"(f) You may not copy, or allow others to copy, this Software for any use other than\n"+
"those expressly permitted by this Agreement.\n"+
"\n"+
"9. TERMINATION. Your rights under this License will terminate automatically without notice\n"+
"form Northgate if you fail to comply with any of the terms and conditions of this Agreement. Upon\n"+
"termination of this License you shall cease all use of this Software and destroy all copies, full or\n"+
"partial, of this Software.\n"+
"\n"+
"10. LIMITED WARRANTY ON MEDIA. If you purchased this Software on media, Northgate warrants\n"+
"the media on which this Software is recorded and delivered to be free from defects in materials\n"+
"and workmanship under normal use for a period of ninety (90) days from the date of the\n"+
"original retail purchase. Your exclusive remedy under this Section shall be, at Northgate\u00D5s option, a\n"+
"refund of the purchase price or the replacement of this Software. THIS LIMITED WARRANTY\n"+
"AND ANY IMPLIED WARRANTEES ON THE MEDIA INCLUDING BUT NOT LIMITED TO, THE\n"+
"IMPLIED WARRANTIES OF MERCHANTABILITY, OF SATISFACTORY QUALITY, AND OF FITNESS\n"+
"FOR PARTICULAR PURPOSE, ARE LIMITED IN DURATION TO NINETY (90) DAYS FROM THE DATE\n"+
"OF ORIGNIAL RETAIL PURCHASE. THE LIMITED WARRANTY SET FORTH HEREIN IS THE ONLY\n"+
"WARRANTY MADE TO YOU AND IS PROVIDED IN LIEU OF ANY OTHER WARRANTIES (IF ANY)\n"+
"CREATED BY ANY DOCUMENTATION OR PACKAGING. THIS LIMITED WARRANTEE GIVES YOU\n"+
"SPECIFIC RIGHTS, AND YOU MAY ALSO HAVE OTHER RIGHTS WHICH VARY BY JURISDICTION.\n"+
"\n"+
"11. DISCLAIMER OF WARRANTIES. YOU EXPRESSLEY ACKNOWLEGE AND AGREE THAT, TO THE\n"+
"EXTENT PERMITTED BY APPLICABLE LAW, USE OF THIS SOFTWARE IS AT YOUR SOLE RISK AND\n"+
"THAT THE ENTIRE RISK AS TO SATISFACTORY QUALITY, PERFORMANCE, ACCURACY AND EFFORT\n"+
"IS WITH YOU. EXCEPT FOR THE LIMITED WARRANTY FOR THE MEDIA SET FORTH IN SECTION 9\n"+
"ABOVE AND TO THE MAXIMUM EXTENT PERMITTED BY APPLICABLE LAW, THIS SOFTWARE IS\n"+
"PROVIDED \u00D2AS IS,\u00D3 WITH ALL FAULTS AND WITHOUT WARRANTY OF ANY KIND, AND NORTHGATE\n"+
"HEREBY DISCLAIMS ALL WARRANTIES AND CONDITIONS WITH RESPECT TO THIS SOFTWARE,\n"+
"EITHER EXPRESS, IMPLIED OR STATUATORY, INCLUDING BUT NOT LIMITED TO, THE IMPLIED\n"+
"WARRANTIES AND/OR CONDITIONS OF MERCHANTABILITY, OF SATISFACTORY QUALITY, OF\n"+
"FITNESS FOR A PARTICULAR PURPOSE, OF ACCURACY, OF QUIET ENJOYMENT, AND NON-\n"+
"INFRINGMENT OF THIRD PARTY RIGHTS. NORTHGATE DOES NOT WARRANT AGAINST\n"+
"INTERFERENCE WITH YOUR ENJOYMENT OF THIS SOFTWARE, THAT THE FUNCTIONS\n"+
"CONTAINED IN THIS SOFTWARE WILL MEET YOUR REQUIREMENTS, THAT THE OPERATION OF\n"+
"THIS SOFTWARE WILL BE UNINTERRUPTED OR ERROR-FREE, OR THAT DEFECTS IN THIS\n"+
"SOFTWARE WILL BE CORRECTED.\n"+
"\n"+
"12. LIMITATION OF LIABILITY. TO THE EXTENT NOT PROHIBITED BY APPLICABLE LAW, IN NO\n"+
"EVENT SHALL NORTHGATE BE LIABLE FOR PERSONAL INJURY, OR ANY INCIDENTAL, SPECIAL,\n"+
"INDIRECT OR CONSEQUENTIAL DAMAGES WHATSOEVER, INCLUDING, WITHOUT LIMITATION,\n"+
"DAMAGES FOR LOSS OF PROFITS, LOSS OF DATA, BUSINESS INTERRUPTION OR ANY OTHER\n"+
"COMMERCIAL DAMAGES OR LOSSES, ARISING OUT OF OR RELATED TO YOUR USE OR INABILITY\n"+
"TO USE THIS SOFTWARE, HOWEVER CAUSED, REGARDLESS OF THE THEORY OF LIABILITY\n"+
"(CONTRACT, TORT OR OTHERWISE) AND EVEN IF NORTHGATE HAS BEEN ADVISED OF THE\n"+
"POSSIBILITY OF SUCH DAMAGES. SOME JURISDICTIONS DO NOT ALLOW THE LIMITATION OF\n"+
"LIABILITY FOR PERSONAL INJURY, OR OF INCIDENTAL OR CONSEQUENTIAL DAMAGES, SO THIS\n"+
"LIMITATION MAY NOT APPLY TO YOU. IN NO EVENT SHALL NORTHGATE\u00D5S TOTAL LIABILITY TO YOU\n"+
"FOR ALL DAMAGES (OTHER THAN AS MAY BE REQUIRED BY APPLICABLE LAW IN CASES\n"+
"INVOLVING PERSONAL INJURY) EXCEED THE AMOUNT OF FIFTY DOLLARS ($50.00). THE\n"+
"FOREGOING LIMITATIONS WILL APPLY EVEN IF THE ABOVE STATED REMEDY FAILS OF ITS\n"+
"ESSENTIAL PURPOSE.\n"+
"\n"+
"13. GOVERNMENT END USERS. This Software is within the definitions of \u00D2Commercial Items,\u00D3\n"+
"\u00D2Commercial Computer Software\u00D3 and \u00D2Commercial Computer Software Documentation\u00D3 as\n"+
"such terms are used in United States federal law, and therefore this Software shall only be\n"+
"licensed to United States government end users only as Commercial Items and with only those\n"+
"rights as are granted to all other end users pursuant to the terms and conditions of this\n"+
"Agreement.\n"+
"\n"+
"14. PATENT AND COPYRIGHT INDEMNITY. Northgate shall have no liability for any claim of\n"+
"infringement based on any computer code within this Software which was not created by\n"+
"Northgate; or on the combination, operation or use of this Software with programs or data not\n"+
"furnished by Northgate. In the event this Software is enjoined or otherwise restricted by a court of\n"+
"competent jurisdiction, Northgate shall have the option, at its expense, to:\n"+
"(a) modify this Software to cause it to become non-infringing;\n"+
"(b) obtain for You a license to continue using this Software;\n"+
"(c) substitute all or part of this Software with other reasonably comparable Software; or\n"+
"(d) terminate this License.\n"+
"\n"+
"15. SUPPORT. At any time and without notice to You, Northgate has the right under this\n"+
"Agreement to cease technical or other support of this Software; and in connection with any\n"+
"future Term extensions, upgrades, updates, patches or additions to this Software, Northgate has\n"+
"the right to alter prices, features, specifications, capabilities, functions, licensing terms, release\n"+
"dates, general availability or other characteristics of this Software.\n"+
"\n"+
"16. ENTIRE AGREEMENT. This Agreement, including any addendum or amendment to this\n"+
"Agreement which is included with any Term extensions, upgrades, updates, patches or\n"+
"additions to this Software, is the entire agreement between You and Northgate relating to this\n"+
"Software, and together they supersede all prior or contemporaneous oral or written\n"+
"communications, advertisements, proposals, and representations with respect to this Software\n"+
"or any other subject matter covered by this Agreement.\n"+
"\n"+
"17. SEVERABILITY. If any provision of this Agreement is held to be void, invalid, unenforceable\n"+
"or illegal, the other provisions shall continue in full force and effect. Any incidence of waiver or\n"+
"breech by Northgate of any term or condition of this Agreement shall not constitute a waiver of\n"+
"the same or any other of the terms and conditions of this Agreement. All terms and conditions\n"+
"of this Agreement survive any expiration of the Term of this Agreement or any other\n"+
"termination of this Agreement.\n"+
"\n"+
"18. NOTICES. All warranty or other matters regarding this Agreement and the License granted\n"+
"hereunder shall be addressed to Northgate Mapworks, Ltd., 100 Sample Lane, Exampleville, VA\n"+
"00000.\n"+
"\n"+
"19. ASSIGNMENT. Northgate may assign any and all of Northgate\u00D5s rights, duties and obligations\n"+
"under this Agreement to a third party at any time without notice to You.\n"+
"\n"+
"20. GOVERNING LAW. This Agreement, together with the License and the limitations of\n"+
"warranties contained herein, shall be governed by the laws of the Commonwealth of Virginia in\n"+
"the United States of America.\n"+
"\n"+
"21. JURISDICTION. The federal and state courts located in the Commonwealth of Virginia in the\n"+
"United States of America shall have exclusive jurisdiction over any disputes between You and\n"+
"Northgate arising out of this Agreement or pertaining to the subject matter hereof.\n"+
"");
			// Read-only text in a 650 by 200 scroll pane keeps the long agreement inside a dialog
			// of usable size.
			jta.setEditable(false);
			JScrollPane jsp=new JScrollPane(jta);
			jsp.setPreferredSize(new Dimension(650,200));
			
			JPanel jp=new JPanel(new BorderLayout());
			jp.add(jsp,BorderLayout.CENTER);		
			jp.add(new JLabel("Do you agree to the license?"),
					BorderLayout.SOUTH);		
			// Closing the dialog without choosing returns CLOSED_OPTION rather than YES_OPTION, so
			// it takes the refusal branch and exits.
			int response=JOptionPane.showConfirmDialog(null,jp,
						"End User Software License Agreement",
						JOptionPane.YES_NO_OPTION);
			
			if (response==JOptionPane.YES_OPTION)
			{
				//Record agreement
				prefs.putBoolean("useragreed",true);
					
				try{
					// flush pushes the flag to the backing store now. A failure is only printed,
					// in which case the flag may not persist and the dialog can come back next
					// run.
					prefs.flush();
				}catch (Exception e) { e.printStackTrace(); }
			} else
			{
				JOptionPane.showMessageDialog(null,
					"Sorry, but you may not use Hexographer until you agree with the user agreement.",
					"User Agreement",JOptionPane.ERROR_MESSAGE);
				// Exiting here ends the JVM before the map item properties below are loaded.
				System.exit(0);
			}
			
		}
		///////////////// End user agreement


		Properties miprops=new Properties();
		try {
			// The resource name is resolved against this class's package. If the resource is
			// absent the stream is null, load throws and the exception is printed, so
			// parseSettings receives an empty Properties.
			miprops.load(this.getClass().getResourceAsStream("hex-mapitems.properties"));
		}catch (Exception e) { e.printStackTrace(); }
		MapItemSetting.parseSettings(this,miprops,null, false);

	}
	
	/**
	 * Reads image 0 of a classpath PNG through the ImageIO readers registered for the png suffix.
	 * Each reader gets the same memory-cached stream as input, and each non-null result is scaled
	 * and kept in background. Any exception, including a missing resource, is printed, and
	 * background keeps whatever value it had.
	 */
	protected void loadBackground(String filename)
	{
        try {
            ImageInputStream iis=new MemoryCacheImageInputStream(this.getClass().getResourceAsStream(filename));
            Iterator<ImageReader> irs=ImageIO.getImageReadersBySuffix("png");
            while (irs.hasNext())
            {
                ImageReader ir=irs.next();
                ir.setInput(iis);
                background=ir.read(0);
                if (background != null)
                {
                		// Both target sizes are fixed, so a source with another aspect ratio is
                		// stretched to 400 by 600 rather than fitted.
                		background=background.getScaledInstance(400,600, java.awt.Image.SCALE_SMOOTH );
                		System.out.println("background scaled");
                }
            }
        }catch (Exception e) 
        { 
        		e.printStackTrace(); 
        		System.out.println("Couldn't read background");
        }
    }

	/**
	 * Only creates the buttons, the import label and the terrain toggles. Listeners and layout are
	 * added later by createSettingsPanel and createAdvancedFrame, which dereference these fields.
	 */
	public void setupGuiWidgets()
	{
		startButton=new JButton("**Generate Map**"); 
		afStartButton=new JButton("Generate Map"); //Advanced Frame start button
		afHelpButton=new JButton("Help/Instructions");
		loadButton=new JButton("Load Map");
		importButton=new JButton("Import Map");
	    importFilename=new JLabel("None Set");

	    normalTerrainTButton=new JToggleButton("Normal Terrain");
	    islandsTerrainTButton=new JToggleButton("Many Islands");
	    lowOceanTerrainTButton=new JToggleButton("Few Oceans");
	    customTerrainTButton=new JToggleButton("Custom Terrain");
	    solidTerrainTButton=new JToggleButton("Solid Terrain");
	}

	/**
	 * Keeps the inherited icon setup and adds a log line.
	 */
	protected void setIcons()
	{
		super.setIcons();
		System.out.println("hex icons setting");     
	}
	
	/**
	 * Builds the start form. A Create New Map box holds size spinners and orientation on the west,
	 * terrain toggles and the solid-terrain list on the east, and the generate button on the
	 * south. Load and import boxes sit below it, and the whole form goes into a transparent scroll
	 * pane in bp's center.
	 */
	protected void createSettingsPanel()
	{
		TranslucentPanel settingsPanel=new TranslucentPanel(new BorderLayout());
		settingsPanel.setOpaque(false);


		JPanel newMapPanel=new JPanel(new BorderLayout());
		newMapPanel.setOpaque(false);
		newMapPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK),"Create New Map"));

		///////////Create size settings panel for west side of Create New Map Panel
		JPanel sizesPanel=new JPanel();
		sizesPanel.setOpaque(false);
		sizesPanel.setLayout(new BoxLayout(sizesPanel, BoxLayout.PAGE_AXIS));
		sizesPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE),"Size Settings"));

		// Width and height count hexes and step by 5 within 5 to 500, so the default map is 80 by
		// 60 hexes.
		SpinnerNumberModel widthspinnermodel=new SpinnerNumberModel(80,5,500,5); //default value, min, max, interval
		widthSpinner=new JSpinner(widthspinnermodel);
		sizesPanel.add(createSpinnerEditSubPanel("Width:",widthSpinner,"hexes"));
		SpinnerNumberModel heightspinnermodel=new SpinnerNumberModel(60,5,500,5); //default value, min, max, interval
		heightSpinner=new JSpinner(heightspinnermodel);
		sizesPanel.add(createSpinnerEditSubPanel("Height:",heightSpinner,"hexes"));

		// These two set one hex's size in pixels, stepping by 1 within 10 to 500; the defaults
		// give 48 by 42 pixel hexes.
		SpinnerNumberModel wspinnermodel=new SpinnerNumberModel(48,10,500,1);
		hexWidthSpinner=new JSpinner(wspinnermodel);
		sizesPanel.add(createSpinnerEditSubPanel("Hex Width:",hexWidthSpinner,"px"));

		SpinnerNumberModel hspinnermodel=new SpinnerNumberModel(42,10,500,1);
		hexHeightSpinner=new JSpinner(hspinnermodel);
		sizesPanel.add(createSpinnerEditSubPanel("Hex Height:",hexHeightSpinner,"px"));

	      JLabel orientationLabel=new JLabel("Map Orientation:");
	      orientationLabel.setFont(new Font("Arial", Font.PLAIN, 11));		
	      orientationLabel.setAlignmentX(CENTER_ALIGNMENT);
	      sizesPanel.add(orientationLabel);

	      // createMap compares the selected item with the literal "True Rows". That exact text
	      // selects horizontal mode, and any other selection gives vertical mode.
	      rowsColumnsList=new JComboBox();
	      rowsColumnsList.setFont(new Font("Arial", Font.PLAIN, 11));
	      rowsColumnsList.addItem("True Columns");
	      rowsColumnsList.addItem("True Rows");	      
	     
	      // Fixing the minimum, preferred and maximum size at 150 by 30 stops BoxLayout from
	      // stretching the combo box to the panel's width.
	      rowsColumnsList.setMaximumSize(new Dimension(150,30));
	      rowsColumnsList.setPreferredSize(new Dimension(150,30));
	      rowsColumnsList.setMinimumSize(new Dimension(150,30));
	      rowsColumnsList.setSize(new Dimension(150,30));
	      rowsColumnsList.setAlignmentX(CENTER_ALIGNMENT);
	      sizesPanel.add(rowsColumnsList);	      
		///////////////////////////End size settings panel
		
		newMapPanel.add(sizesPanel,BorderLayout.WEST);

		///////////Create terrain settings panel for east side of Create New Map Panel
		JPanel terrainPanel=new JPanel();
		terrainPanel.setOpaque(false);
		terrainPanel.setLayout(new BoxLayout(terrainPanel, BoxLayout.PAGE_AXIS));
		terrainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE),"Terrain Settings"));

	      // The group makes the five toggles mutually exclusive, and Normal Terrain starts
	      // selected. In actionPerformed three toggles fall into an empty branch, Custom Terrain
	      // opens the custom frame, and solidTerrainTButton matches no branch.
	      ButtonGroup group = new ButtonGroup();
	      group.add(normalTerrainTButton);
	      group.add(islandsTerrainTButton);
	      group.add(lowOceanTerrainTButton);
	      group.add(customTerrainTButton);
	      group.add(solidTerrainTButton);

	      normalTerrainTButton.setFont(new Font("Arial", Font.PLAIN, 11));
	      islandsTerrainTButton.setFont(new Font("Arial", Font.PLAIN, 11));
	      lowOceanTerrainTButton.setFont(new Font("Arial", Font.PLAIN, 11));
	      customTerrainTButton.setFont(new Font("Arial", Font.PLAIN, 11));
	      solidTerrainTButton.setFont(new Font("Arial", Font.PLAIN, 11));
	     
	      normalTerrainTButton.setSelected(true);
	      terrainPanel.add(normalTerrainTButton);
	      normalTerrainTButton.addActionListener(this);
	      
	      terrainPanel.add(islandsTerrainTButton);
	      islandsTerrainTButton.addActionListener(this);	     

	      terrainPanel.add(lowOceanTerrainTButton);
	      lowOceanTerrainTButton.addActionListener(this);	      
	      customTerrainTButton.addActionListener(this);
	      terrainPanel.add(customTerrainTButton);
	      
	      solidTerrainTButton.addActionListener(this);
	      terrainPanel.add(solidTerrainTButton);

	      JLabel label=new JLabel("Select Solid Terrain:");
	      label.setFont(new Font("Arial", Font.PLAIN, 11));
	      terrainPanel.add(label);
	      
	      solidTerrainList=new JComboBox();
	      solidTerrainList.setFont(new Font("Arial", Font.PLAIN, 11));
	      solidTerrainList.setAlignmentX(LEFT_ALIGNMENT);
	      solidTerrainList.setMaximumSize(new Dimension(150,30));
	      solidTerrainList.setPreferredSize(new Dimension(150,30));
	      solidTerrainList.setMinimumSize(new Dimension(150,30));
	      solidTerrainList.setSize(new Dimension(150,30));
	      terrainPanel.add(solidTerrainList);
	      
	      newMapPanel.add(terrainPanel,BorderLayout.EAST); //End terrain settings///////

		// A click runs the generation branch of actionPerformed, which builds the map on its own
		// thread.
		startButton.addActionListener(this);
		newMapPanel.add(startButton,BorderLayout.SOUTH);
		

		settingsPanel.add(newMapPanel,BorderLayout.CENTER);
		// End create new map panel

		JPanel southwrapperpanel=new JPanel(new BorderLayout());
		southwrapperpanel.setOpaque(false);

		/////////// Begin load map panel
		JPanel loadPanel=new JPanel(new BorderLayout());
		loadPanel.setOpaque(false);
		loadPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE),"Load a Map"));
		loadButton.addActionListener(this);
		loadPanel.add(loadButton,BorderLayout.CENTER);
		
		southwrapperpanel.add(loadPanel,BorderLayout.NORTH);
		//////////////// End load map panel

		/////////// Begin trace image panel
		JPanel importPanel=new JPanel(new BorderLayout());
		importPanel.setOpaque(false);
		importPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE),"Import a Map (to trace)"));
		importPanel.add(importButton,BorderLayout.WEST);
		importButton.addActionListener(this);	
		// The filename label gets its own transparent panel on the east side so its text sits
		// beside the import button.
		JPanel importfilenamepanel=new TranslucentPanel();
		importfilenamepanel.setOpaque(false);
		importfilenamepanel.add(importFilename);
		importFilename.setFont(new Font("Arial", Font.PLAIN, 11));
		importPanel.add(importfilenamepanel,BorderLayout.EAST);
		
		southwrapperpanel.add(importPanel,BorderLayout.SOUTH);
		//////////////// End trace image panel

		settingsPanel.add(southwrapperpanel,BorderLayout.SOUTH);

		// Both the scroll pane and its viewport are made non-opaque, because the viewport paints
		// its own background by default and would otherwise hide the splash image.
		JScrollPane jsp=new JScrollPane();
		jsp.setViewportView(settingsPanel);
		jsp.setOpaque(false);
		jsp.getViewport().setOpaque(false);
		bp.add(jsp,BorderLayout.CENTER);
	}
	
	/**
	 * Dispatches on the identity of the event source, with one branch per control. A source that
	 * matches no branch, such as the Solid Terrain toggle, does nothing.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource()==customTerrainTButton)	//Open the advanced terrain Frame
		{
			// The frame was built once in the constructor, so this only shows it again with its
			// previous values.
			advancedFrame.setVisible(true);
		} else if ((ae.getSource()==normalTerrainTButton) || (ae.getSource()==islandsTerrainTButton) || (ae.getSource()==lowOceanTerrainTButton))
		{
			// Do nothing...
		} else if (ae.getSource()==afHelpButton)
		{
			// Parenting the message to advancedFrame places the help dialog over the
			// custom-terrain window.
			JOptionPane.showMessageDialog(advancedFrame,
			  "This matrix/chart represents how likely a given hex will be assigned a given\n"+
			  "terrain type based on the terrain of adjacent hexes.  A simple example is the\n"+
			  "easiest way to explain it:\n\n"+
			  "Say a randomly determined, still-blank hex has two adjacent hexes that have\n"+
			  "already been assigned terrain types.  If one of those hex's terrain types is\n"+
			  "Grassland, and the other is Farmland, then the values in the Grassland and \n"+
			  "Farmland rows are added together for each potential terrain type and averaged.\n"+
			  "So if Farmland has a 6% chance of having adjacent Light Forest (based on the\n"+
			  "value in the Farmland row and Light Forest column) and Grassland has a 5% chance\n"+
			  "of having adjacent Light Forest (based on the value in the Grassland row and the\n"+
			  "Light Forest column) then because there are two adjacent non-blank hexes, there\n"+
			  "is a 5.5% chance this hex will have a Light Forest. ((6%+5%)/2)\n\n"+
			  "But that's the second step of the random terrain generator.  The first step\n"+
			  "simply adds up all the percentages and pre-fills in a number of hexes based on\n"+
			  "the total percentages for each of the 10 primary terrain types.  This pre-filling\n"+
			  "is done in lines of random length and random starting points at all possible\n"+
			  "angles.\n\n"+
			  "After step 1 a little over 30% of the map is filled in.  After step 2, 37.5% of\n"+
			  "the map is filled in.  Step 3 finishes filling in the map by using the Terrain\n"+
			  "Wizard feature.  The Terrain Wizard simply finds each blank hex and fills it\n"+
			  "with the terrain type of the closest non-blank hex it can find. If there are\n"+
			  "multiple terrains at the same closest distance, it randomly picks one of them.\n\n"+
			  "Each row on the chart should add up to 100%, but if they don't the Ocean type is\n"+
			  "automatically adjusted to make up for or reduce the discrepency in the system.",
			  "Custom Terrain Help",JOptionPane.INFORMATION_MESSAGE);
		} else if ((ae.getSource()==startButton) || (ae.getSource()==afStartButton))
		{
			// Generation runs on a new thread so the click handler returns at once. That thread
			// shows a wait window, builds the map and closes the window when createMap returns or
			// memory runs out.
			Thread t=new Thread() {
				public void run() {
				    JFrame dialog=new JFrame("Creating Map");
					try {
					    dialog.add(new JLabel("Creating map.  Please wait..."));
					    dialog.pack();
						//Center dialog over Hexographer
					    Point pt=Hexographer.this.getLocationOnScreen();
					    pt.x+=(Hexographer.this.getWidth()-dialog.getWidth())/2;
					    pt.y+=(Hexographer.this.getHeight()-dialog.getHeight())/2;
					    dialog.setLocation(pt);
					    dialog.setVisible(true);
	
			
						//Remove all custom/advanced terrain because if it's chosen again it needs to be set again
						Iterator<String> it=MapItem.mapItems.keySet().iterator();
						// Custom map items are dropped before each generation. They are removed
						// through the iterator rather than the map, which keeps the running
						// iteration valid.
						while (it.hasNext()) {
							if (MapItem.mapItems.get(it.next()).isCustom()) {
								it.remove();
							}
						}
			
			
						//Create new Map
						int woh=((Integer)hexWidthSpinner.getValue()).intValue();
						// The casts to Integer hold because these spinner models were built from
						// int values. woh and hoh are pixels per hex, and nhw and nhh are hex
						// counts.
						int hoh=((Integer)hexHeightSpinner.getValue()).intValue();
						
						int nhw=((Integer)widthSpinner.getValue()).intValue(); //Use user selected width/height as # of hexes wide/high
						int nhh=((Integer)heightSpinner.getValue()).intValue();
						
						// Line styles are reset from the hex properties file before the map data
						// is built, as the load branch also does.
						setupLineStyles("hex-linesettings.properties");
						
						// The file argument to createMap is null here, so createMap applies the
						// orientation chosen on the start form instead of one from a file.
						MapData md=new MapData(nhw,nhh,null);
						md.setHexWidth(woh);
						md.setHexHeight(hoh);
						createMap(md,null);
					} catch (OutOfMemoryError e)
					{
						// Only OutOfMemoryError is caught. After the message the thread still
						// falls through to close the wait window.
						JOptionPane.showMessageDialog(Hexographer.this,
						  "Out of memory.  This is often in issue for Safari browsers. \n"+
						  "See the last post in this thread for information on increasing the memory available to Java:\n"+
						  "http://forum.northgate.example/index.php?topic=234",
						  "Out of Memory",JOptionPane.ERROR_MESSAGE);
					}
					
					// Runs after either a normal return from createMap or the out-of-memory
					// message, so the wait window is hidden and released.
					dialog.setVisible(false);
					dialog.dispose();
				}
			};
			t.start();
		
		} else if (ae.getSource()==importButton)
		{
			// The import branch only records the chosen image path in importFilename; the image is
			// handed over later when createMap builds HexMapPanel.
			try {
				JFileChooser fc;
				if (Ographer.lastUsedDirectory!=null)
					fc=new JFileChooser(Ographer.lastUsedDirectory);
				else
					fc=new JFileChooser();
				
				// Turning off the accept-all filter leaves the PNG filter as the only choice in
				// the chooser.
				fc.setAcceptAllFileFilterUsed(false);
				fc.setFileFilter(new PNGFileFilter());
				int returnVal=fc.showOpenDialog(this);
				if (returnVal == JFileChooser.APPROVE_OPTION)
				{
	    			File aFile = fc.getSelectedFile();
	    			String filename=aFile.getAbsolutePath();
	    			if (filename!=null)
	    				importFilename.setText(filename);
	    			// lastUsedDirectory is a static field of Ographer shared by the import and
	    			// load choosers, so the next chooser opens in this folder.
	    			Ographer.lastUsedDirectory=aFile.getParentFile();
				}

			}catch (Exception ex) { 
				String message="There was an error while importing your image.\n\n"+ex.getMessage();
				JOptionPane.showMessageDialog(this,message,"Error importing image",JOptionPane.ERROR_MESSAGE); 
				ex.printStackTrace(); 
			}
			
		} else if (ae.getSource()==loadButton)
		{
			try {
				JFileChooser fc;
				if (Ographer.lastUsedDirectory!=null)
					fc=new JFileChooser(Ographer.lastUsedDirectory);
				else
					fc=new JFileChooser();
				
				// Only files matching the hxm filter are offered, again without an all-files
				// option.
				fc.setAcceptAllFileFilterUsed(false);
				fc.setFileFilter(new GenericFileFilter("hxm","Hexographer files"));
				// Cancelling the chooser skips everything, so nothing is reset and no loader
				// starts.
				if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				{
					// Default line styles first, as for a new map; the file's own styles follow.
					setupLineStyles("hex-linesettings.properties");
					// The loader reads the file on its own thread and opens the editor.
					new FileLoader(this, fc.getSelectedFile()).start();
				}

			}catch (Exception ex) { 
				String message="There was an error while loading your design.\n\n"+ex.getMessage();
				JOptionPane.showMessageDialog(this,message,"Error loading design",JOptionPane.ERROR_MESSAGE); 
				ex.printStackTrace(); 
			}
		}
	}
	
	public void restart()
	{	
	}
	
	/**
	 * Opens the editor frame for the given data and returns its HexMapPanel. It returns null,
	 * after a message, when a map is already open. A null file marks a new map, which takes its
	 * orientation from the start form, and the title shows the file name only when file is set.
	 */
	protected MapPanel createMap(MapData data, File file)
	{
		// hmp is the single open-map marker, so a second create or load is refused until the first
		// editor frame is closed or reset clears it.
		if (hmp!=null)
		{
			JOptionPane.showMessageDialog(this, 
					"You may only have one open map at a time.\n"+
					"You currently already have a map open.\n\n"+
					"Please close it before starting/loading a new map.",
					"Existing Map Open",JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
			
		final JFrame f=new JFrame("Hexographer Map Editor");
		// This listener clears hmp only once the frame has been disposed after a confirmed close,
		// so answering No in the confirm dialog below keeps this map registered as open.
		f.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent we)
			{
				hmp=null;
			}
		});
		if (iconImage!=null)f.setIconImage(iconImage);
		
		Dimension dim=Toolkit.getDefaultToolkit().getScreenSize();
		// The frame takes 94% of the screen in each direction. For example, 1920 by 1080 gives
		// (int)1804.8 = 1804 by (int)1015.2 = 1015.
		f.setSize((int)(dim.getWidth()*0.94),(int)(dim.getHeight()*0.94));

		// The panel is built with the frame, the tool bar, this program, the show/hide panel and
		// the current import path text. The title then uses hmp.file and the data's upload ID.
		final HexBar hexbar=new HexBar(0,false);
		ShowHidePanel showhidepanel=new ShowHidePanel();
		hmp = new HexMapPanel(data,f,hexbar,this,showhidepanel,importFilename.getText());
		hmp.setFile(file);
		f.setTitle("Hexographer Edit Map " + 
			(hmp.file==null?"ID:"+hmp.data.getUploadId():
				"Filename:"+hmp.file.getName()+" ID:"+hmp.data.getUploadId()) );

		// Cross references are set only after hmp exists. The tool bar gets the map panel, and the
		// map panel gets the settings bar made from the tool bar's group and the data's hex size.
		hexbar.setMapPanel(hmp);
		SettingsBar settingsbar=new SettingsBar(0,hexbar.getGroup(),f,data.getHexWidth(),data.getHexHeight(),showhidepanel);
		hmp.setDrawBar(settingsbar);
		
		// New maps start in the orientation chosen on the start window (a loaded map's own comes
		// from its file) and with icosahedral off. Sizes are recalculated after these flags are
		// set so the layout reflects them.
		boolean truerows=file==null && "True Rows".equals(rowsColumnsList.getSelectedItem());
		if (truerows)
			hmp.horizontalRowHexesMI.setSelected(true);
		else
			hmp.verticalStackHexesMI.setSelected(true);
		// Hex.MAP_MODE is static, so each createMap call switches the mode for all hex code, not
		// only this editor.
		Hex.MAP_MODE=(truerows ? Hex.MODE.HORIZONTAL : Hex.MODE.VERTICAL);
		hmp.icosahedralMI.setSelected(false);
		hmp.recalculateAndSetSizes();


		// The tool bar gets the settings bar's tool guide, which exists only once the settings bar
		// has been constructed.
		hexbar.setToolGuide(settingsbar.toolGuide);
		
		f.setLayout(new BorderLayout());
		JScrollPane scrollpane=new JScrollPane();
		scrollpane.getViewport().add(hmp);
		showhidepanel.setMapPanel(hmp);
		// The map scrolls on the left and the tool bar sits on the right, with continuous layout
		// while the divider is dragged.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
						    true, scrollpane, hexbar);
		splitPane.setOneTouchExpandable(true);

		
	      // The overview is set up from the scroll pane that already holds hmp. Inserting it at
	      // index 0 puts it at the top of the settings bar.
	      hmp.finishOverviewSetup(scrollpane);
	      hmp.overviewDisplay.setAlignmentX(CENTER_ALIGNMENT);
	      settingsbar.add(hmp.overviewDisplay, 0);
	      
		f.getContentPane().add(settingsbar,BorderLayout.WEST);
		f.getContentPane().add(splitPane,BorderLayout.CENTER);
		
		// The frame width is known from setSize even before it is shown, so the tool bar side gets
		// about 500 pixels; a 1804 wide frame puts the divider at 1304.
		splitPane.setDividerLocation(f.getWidth()-500);
		f.setVisible(true);
		
		// With DO_NOTHING_ON_CLOSE, the close button only fires windowClosing, and the listener
		// below decides whether the frame goes away.
		f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		f.addWindowListener(new WindowAdapter() {
			  public void windowClosing(WindowEvent we)
			  { 
					int option=JOptionPane.showConfirmDialog(f,
							"Closing this window will close this Hexographer map \n"+
							"and you will lose any changes since you last saved. \n\n"+
							"Do you still wish to close the window?",
							"Confirm Close", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					
					// On Yes the frame is hidden, reset drops hmp and its underlay images, and
					// dispose fires windowClosed, which sets hmp to null again. Any other answer
					// leaves the editor open and still registered.
					if (option==JOptionPane.YES_OPTION)
					{
						f.setVisible(false);
						reset();
						f.dispose();	
					}
				
			  }
			});
		
		// The asterisks make an empty or blank path visible in the log.
		System.out.println("*"+importFilename.getText()+"*");
		// The tip appears only when a tracing image was chosen, meaning the label text is neither
		// empty nor the initial "None Set".
		if ((importFilename.getText() != null) &&
				(!"".equals(importFilename.getText())) && 
				(!"None Set".equals(importFilename.getText())))
		{
			JOptionPane.showMessageDialog(f,
					"You've chosen to import a map for tracing purposes.\n\n"+
					"Use the \"Opacity\" widget in the bottom right corner to make\n"+
					"your map more translucent (a lower opacity) or more solid (a\n"+
					"higher opacity) as needed.  At times you may want to make your\n"+
					"map more translucent to better see the imported map image\n"+
					"underneath. If you do not wish to see the map underneath at all\n"+
					"set the opacity to 100%\n\n"+
					"Initially, the map you are tracing is scaled to fit the entire\n"+
					"width and height of the new map.  These settings may be changed\n"+
					"by using the underlay spinner controls to the left of the map.\n"+
					"The x and y position of the upper left corner of the map may be\n"+
					"moved based on a percentage of hexes.  For example, 150% x and\n"+
					"200% y will move the image you are tracing over 1.5 columns and\n"+
					"down 2 columns. The width and height of the traced map can also\n"+
					"be resized.  In these cases, the percentages are relative to the\n"+
					"new map's size.  So 100% wide and 100% high will scale the map\n"+
					"traced to the full size of the new map.  Negative percentages are\n"+
					"allowed for the x and y settings, but not the width and height.\n\n"+
					"Be sure to set the opacity to 100% if you export your map image.",
					"Tracing Tip",JOptionPane.INFORMATION_MESSAGE);
		}
		
		// Callers get the panel of the newly opened editor; the refused case returned null above.
		return hmp;
	}
	
	   private void reset() //Releases the open map and its underlay images
	   {
		   // Clearing both underlay image references and hmp lets the closed map's images be
		   // collected and frees the single-map slot for createMap.
		   if (hmp!=null)
		   {
			   hmp.backgroundImage=null;
			   hmp.backgroundImageOrig=null;
			   hmp=null;
		   }
	   }

	/**
	 * Returns row num of the custom grid as fractions, with rows in the order of the terrains
	 * array in createAdvancedFrame (0 for Rocky Desert through 10 for Ocean). The default row 0
	 * gives {0.06, 0.05, ..., 0.05}. A num outside 0 to 10 throws ArrayIndexOutOfBoundsException,
	 * and the result follows row position, not the terrain currently picked in that row's combo
	 * box.
	 */
	protected double[] getTerrainProbabilities(int num) {
		JSpinner[][] listspinners = { rockyDesertSpinner, sandyDesertSpinner, grasslandSpinner, 
				farmlandSpinner, lightForestSpinner,heavyForestSpinner, forestedHillsSpinner, 
				forestedMountainsSpinner, rockyHillsSpinner, mountainsSpinner,oceanSpinner };
		JSpinner[] spinners=listspinners[num];
		double[] d=new double[spinners.length];
		int count=0;
		for (JSpinner spinner : spinners) {
			// The Double cast holds because every percentage spinner model was built from double
			// values.
			d[count]=((Double)spinner.getValue()).doubleValue()/100.0;
			count++;
		}
		return d;
	}   

    /**
     * Creates row i's terrain combo box and wires it to rename column header i. The listener reads
     * index, a final copy of i, because the anonymous class can only capture final locals.
     */
    private void createAdvancedTerrainList(int i,String selectedterrain)
    {
    	final int index=i;
        advancedTerrainList[i]=new JComboBox();    
        advancedTerrainList[i].setFont(new Font("Arial", Font.PLAIN, 8));
        advancedTerrainList[i].setAlignmentX(LEFT_ALIGNMENT);
        advancedTerrainList[i].setSelectedItem(selectedterrain);
        // Item events fire on selection changes, including the automatic first selection when
        // createAdvancedFrame adds the first item, so the header always shows the current choice.
        advancedTerrainList[i].addItemListener(new ItemListener(){
        		public void itemStateChanged(ItemEvent event){
         		    // if the state combobox is changed, update terrain type
         			advancedTerrainLabels[index].setText(advancedTerrainList[index].getSelectedItem().toString());
        		}
        	});
    }

    /**
     * Builds the custom terrain frame: one row per terrain with its combo box, eleven percentage
     * spinners (one per column terrain, headed by advancedTerrainLabels) and a subtotal.
     */
    protected void createAdvancedFrame()
    {
    	// The order of these names fixes both the row order and the column order. It must match
    	// the spinner field order used in getTerrainProbabilities and stateChanged.
    	String[] terrains={"Rocky Desert","Sandy Desert","Grassland","Farmland","Light Forest","Heavy Forest",
    			"Forested Hills","Forested Mountains","Hills","Mountains","Ocean"};
    	advancedFrame=new JFrame("Custom Terrain");
    	advancedFrame.setLayout(new BorderLayout());
    	advancedTerrainList=new JComboBox[terrains.length];
    	advancedTerrainLabels=new JLabel[terrains.length];
    	subtotalLabels=new JLabel[terrains.length];

    	JPanel gridpanel=new JPanel();
    	gridpanel.setLayout(new BoxLayout(gridpanel,BoxLayout.LINE_AXIS));
    	// There are 13 columns: 0 holds the row combo boxes, 1 to 11 hold the spinners under their
    	// terrain headers, and 12 holds the totals. Each column is a GridLayout of 12 cells, one
    	// header and 11 rows.
    	JPanel[] columns=new JPanel[13];
    	for (int i=0; i<columns.length; i++)
    	{
    		columns[i]=new JPanel(new GridLayout(terrains.length+1,1));
    		gridpanel.add(columns[i]);
    	}
    	columns[0].add(new JLabel("Terrain"));
    	columns[12].add(new JLabel("Total"));
    	for (int i=0; i<terrains.length; i++)
    	{
    		advancedTerrainLabels[i]=new JLabel(terrains[i]);
    		advancedTerrainLabels[i].setFont(ADVANCED_FRAME_FONT);
    		columns[i+1].add(advancedTerrainLabels[i]);
    		createAdvancedTerrainList(i,terrains[i]);
    		// Items are added after the listener is attached. Adding the first type and then
    		// setting the default name both update column i's header, and the default is restored
    		// when Hex.TYPES contains it.
    		for (String type : Hex.TYPES)
    			advancedTerrainList[i].addItem(type);
    		advancedTerrainList[i].setSelectedItem(terrains[i]);
    	}
    	// Each call appends one row to every column in turn, so these calls must follow the
    	// terrains order for rows to line up with their combo boxes.
    	rockyDesertSpinner=setSpinnerGroup(columns,0);
    	sandyDesertSpinner=setSpinnerGroup(columns,1);
    	grasslandSpinner=setSpinnerGroup(columns,2);
    	farmlandSpinner=setSpinnerGroup(columns,3);
    	lightForestSpinner=setSpinnerGroup(columns,4);
    	heavyForestSpinner=setSpinnerGroup(columns,5);
    	forestedHillsSpinner=setSpinnerGroup(columns,6);
    	forestedMountainsSpinner=setSpinnerGroup(columns,7);
    	rockyHillsSpinner=setSpinnerGroup(columns,8);
    	mountainsSpinner=setSpinnerGroup(columns,9);
    	oceanSpinner=setSpinnerGroup(columns,10);
    	// Called directly, with the event ignored, once all eleven rows exist, so every subtotal
    	// shows a real sum before the frame is first shown.
    	stateChanged(null);
    	advancedFrame.add(gridpanel,BorderLayout.CENTER);

    	JPanel buttonpanel=new JPanel(new BorderLayout());
    	afHelpButton.addActionListener(this);
    	buttonpanel.add(afHelpButton,BorderLayout.WEST);
    	afStartButton.addActionListener(this);
    	buttonpanel.add(afStartButton,BorderLayout.EAST);
    	advancedFrame.add(buttonpanel,BorderLayout.SOUTH);
    	// pack sizes the frame to its grid; it stays hidden until the Custom Terrain toggle is
    	// clicked.
    	advancedFrame.pack();
    }
    
	/**
	 * Adds row count of the grid: its combo box to column 0, eleven percentage spinners to columns
	 * 1 to 11, and a subtotal label to column 12. It returns the spinners so the caller can store
	 * them in the field for that row.
	 */
	protected JSpinner[] setSpinnerGroup(JPanel[] gridPanel,int count)
	{
		
		gridPanel[0].add(advancedTerrainList[count]);

		JSpinner[] spinners=new JSpinner[11];
		SpinnerNumberModel percentspinnermodel;

		//Initialize them, and get them ready to be added to the board
		for (int i=0; i<spinners.length; i++)
		{
			percentspinnermodel=new SpinnerNumberModel(5.0,0.0,100.0,0.5);
			spinners[i]=new JSpinner(percentspinnermodel);
			// The listener is attached before the default is changed, so stateChanged already
			// fires here, while this row's field and all later rows are still null.
			// updateSubtotal's null checks absorb those calls.
			spinners[i].addChangeListener(this);
			
			// Each row starts with 6% in its first column and 5% in the other ten, a subtotal of 6
			// + 10×5 = 56.
			if (i==0) spinners[i].setValue(6.0); //Default value
			
			gridPanel[i+1].add(spinners[i]);
		}
		
		// This placeholder is replaced by stateChanged once the whole grid exists.
		subtotalLabels[count]=new JLabel(" "+0);
		subtotalLabels[count].setAlignmentX(JLabel.RIGHT_ALIGNMENT);
		subtotalLabels[count].setFont(ADVANCED_FRAME_FONT);
		JPanel wrapperpanel=new JPanel(new BorderLayout());
		wrapperpanel.add(subtotalLabels[count],BorderLayout.EAST);
		gridPanel[12].add(wrapperpanel);

		return spinners;
	}
	    
	protected void setAdvancedFrameValues(int dataset)
	{
	}

	/**
	 * Any spinner change recomputes all eleven row subtotals rather than only the edited row; the
	 * event itself is never read, which is why the direct call with null works.
	 */
	public void stateChanged(ChangeEvent ce)
	{
			// Rows 0 to 10 pair each spinner field with its subtotal label index in terrains
			// order.
			updateSubtotal(rockyDesertSpinner,0);
			updateSubtotal(sandyDesertSpinner,1);
			updateSubtotal(grasslandSpinner,2);
			updateSubtotal(farmlandSpinner,3);
			updateSubtotal(lightForestSpinner,4);
			updateSubtotal(heavyForestSpinner,5);
			updateSubtotal(forestedHillsSpinner,6);
			updateSubtotal(forestedMountainsSpinner,7);
			updateSubtotal(rockyHillsSpinner,8);
			updateSubtotal(mountainsSpinner,9);
			updateSubtotal(oceanSpinner,10);
	}
	
	/*Sums the given spinners and shows the total in the matching subtotal label*/
	protected void updateSubtotal(JSpinner[] spinners,int labelindex)
	{
		// A null spinner array, as during construction, adds nothing and leaves the sum at 0.0. A
		// missing label array or label skips the update silently.
		double subtotal=0.0;
		if (spinners != null)
		{
			for (int i=0; i<spinners.length; i++)
			{
				// Every value is a Double from a double model. The default row gives the label
				// text " 56.0", and rows are not capped at 100.
				Double n = (Double)spinners[i].getValue();
		        	double value=n.doubleValue();
		        	   subtotal+=value;
		        	   
			}
		}
        
        if (subtotalLabels != null)
        {
	      if ((subtotalLabels[labelindex]!=null))
		      	subtotalLabels[labelindex].setText(" "+subtotal);
        }
	}
	
	public static void main(String[] args)
	{
		String s=null;
		// The first command-line argument, if any, is passed on to startOgrapher; otherwise it
		// receives null.
		if (args.length>0) s=args[0];
		startOgrapher(s,"Hexographer","com.obvibex.mapgen.Hexographer");
	}

}
