/*
 * Builds the start-up window of a square-grid dungeon map editor and, from its buttons, either
 * generates a new map, loads a saved one or picks an image to trace under the map. The constructor
 * lays out a splash panel with absolute positions, asks once for agreement to the licence text and
 * then builds the settings widgets. actionPerformed dispatches on the event source: the generate
 * path fills a grid of Terrain cells, stamps rooms with a marker tile, digs L-shaped corridors
 * between consecutive rooms, adds doors, walls and numbered notes, and then turns the grid into
 * filled contours. The result is handed to createMap, which opens a single editor frame. The field
 * smp is shared state: it is non-null while a map is open, and both createMap and the frame's
 * close handling depend on that. The random-dungeon frame and the per-terrain spinner groups feed
 * the generator settings and the subtotal labels.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.Note;
import com.obvibex.mapgen.terrain.Terrain;
import com.obvibex.mapgen.terrain.TerrainInfo;
import com.obvibex.util.GenericFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;

/**
 * The Class Dungeonographer.
 */
public class Dungeonographer extends Ographer {
	
	/** The start, load, import and configure buttons. */
	JButton startButton, loadButton, importButton, configureRandomDungeonButton;
	
	/** The import filename. */
	JLabel importFilename;
	
	/** The wall type and dungeon type combos. */
	JComboBox wallTypeCombo, dungeonTypeCombo;
	
	/** The size and room percentage spinners. */
	JSpinner widthSpinner, heightSpinner, hexWidthSpinner, hexHeightSpinner, percentRoomsSpinner;
	
	/** The terrain and floor tile lists. */
	JComboBox solidTerrainList, roomFloorTileList, corridorFloorTileList;
	
	/** The random dungeon option check boxes. */
	JCheckBox addCorridorsCheckBox, addRoomWallsCheckBox, addCorridorWallsCheckBox, addDoorsCheckBox;
	
	/** The background. */
	Image background = null;
	
	/** The bp. */
	Ographer.BackgroundPanel bp = null;
	
	/** The smp. */
	SquareMapPanel smp = null;
	
	/** The Constant VERSION. */
	public final static String VERSION="1.30.0";
	
	/** The Constant DATE. */
	public final static String DATE="14 January 2014";
	
	/** 
	 * The Enum DUNGEON_TYPES.
	 */
	public enum DUNGEON_TYPES{
		/** The monster lair. */
		MONSTER_LAIR,
		/** The mad wizard manse. */
		MAD_WIZARD_MANSE,
		/** The cult compound. */
		CULT_COMPOUND;

		/**
		 * Gives the text shown for a dungeon type; dungeonTypeCombo is built from values(), so
		 * this is what the combo lists, produced by Util.toCamelCase from the constant name.
		 */
		public String toString(){
			String s = super.toString();
			return Util.toCamelCase(s);
		}	
	};
	
	/** 
	 * The Enum ROOM_TYPES.
	 */
	public enum ROOM_TYPES{
		
		/** The audience hall. */
		AUDIENCE_HALL,
		
		/** The barracks. */
		BARRACKS,
		
		/** The dining hall. */
		DINING_HALL,
		
		/** The kitchen. */
		KITCHEN,
		
		/** The laboratory. */
		LABORATORY,
		
		/** The storage. */
		STORAGE,
		
		/** The nobles chambers. */
		NOBLES_CHAMBERS,
		
		/** The servants chambers. */
		SERVANTS_CHAMBERS;
		
		/**
		 * The display form of a room type, made by Util.toCamelCase from the constant name; getKey
		 * below keeps the raw name for use as a key.
		 */
		public String toString(){
			String s = super.toString();
			return Util.toCamelCase(s);
		}	
		
		/**
		 * Returns Enum.toString, which is the constant's declared name such as DINING_HALL, so the
		 * key stays stable even though the toString override above changes the displayed text.
		 */
		public String getKey(){
			return super.toString();
		}
	};
	
	/** 
	 * The Enum CREATURE_TYPES.
	 */
	public enum CREATURE_TYPES{
		
		/** The none. */
		NONE,
		
		/** The goblins. */
		GOBLINS,
		
		/** The hobgoblins. */
		HOBGOBLINS,
		
		/** The kobolds. */
		KOBOLDS,
		
		/** The ogres. */
		OGRES,
		
		/** The orcs. */
		ORCS,
		
		/** The trolls. */
		TROLLS,
		
		/** The skeletons. */
		SKELETONS,
		
		/** The wizard. */
		WIZARD,
		
		/** The zombies. */
		ZOMBIES;		

		/**
		 * Creature types display through Util.toCamelCase in the same way as the other two enums,
		 * so all three read alike in any list that shows them.
		 */
		public String toString(){
			String s = super.toString();
			return Util.toCamelCase(s);
		}	
	};
	
	/**
	 * Instantiates a new dungeonographer.
	 */
	public Dungeonographer() {
		// Must run before the panel is built, because setBackgroundImage reads the background
		// field that loadBackground fills; if the load fails the field stays null and the panel
		// gets no image.
		loadBackground("terrain/images/dungeonographer-splash.gif");
		bp = new Ographer.BackgroundPanel();
		bp.setBackgroundImage(background);
		// With a null layout every child needs explicit bounds, which is why the bottom panel and
		// the settings panel each call setBounds with pixel rectangles inside the 400 by 600
		// splash.
		bp.setLayout(null);
		
		this.add(bp, BorderLayout.CENTER);
		
		final Ographer.TranslucentPanel bottompanel = new Ographer.TranslucentPanel(new GridLayout(4, 1));
		bottompanel.setOpaque(false);
		
		JLabel versionlabel = new JLabel("Dungeonographer Version: " + VERSION, SwingConstants.CENTER);
		versionlabel.setOpaque(false);
		bottompanel.add(versionlabel);
		
		// Read from the running JVM's system properties, so the label reports the runtime actually
		// in use and not the build target.
		String javaversion=java.lang.System.getProperty("java.version");
		JLabel javalabel = new JLabel("Java Version: " + javaversion, SwingConstants.CENTER);
		javalabel.setOpaque(false);
		bottompanel.add(javalabel);
		
		JLabel copyrightlabel = new JLabel("Copyright 2010-2011 Quillmark Studio, Inc.", SwingConstants.CENTER);
		bottompanel.add(copyrightlabel);
		
		// Places the strip at y 540 with height 60, so it fills the bottom of the 600-pixel-tall
		// splash that loadBackground scales to.
		bottompanel.setBounds(3, 540, 394, 60);
		
		final JButton updatelicensebutton = new JButton("Update License");
		updatelicensebutton.setFont(new Font("Arial", Font.PLAIN, 11));
		updatelicensebutton.setAlignmentX(Component.CENTER_ALIGNMENT);
		bottompanel.add(updatelicensebutton);
		
		// Each press runs the licence check again against the same preference node that the
		// agreement check below reads; only a result of zero or more brings up the confirmation
		// message, and a negative result shows nothing from here.
		updatelicensebutton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				int result = validateFile(Preferences.userRoot().node("com/inkwell/mapgen/Dungeonographer"), "com.obvibex.mapgen.Dungeonographer");
				if( result >= 0 ){
					JOptionPane.showMessageDialog(null, "The license was updated.", "Dungeonographer License Updated", JOptionPane.INFORMATION_MESSAGE);
				} 
			}
		});
		
		bp.add(bottompanel);
		
		// The icon is kept in iconImage so createMap can put it on every editor frame it opens.
		iconImage = getIcon(this, "terrain/images/logo.png");
		
		// Relies on setupGuiWidgets having already created startButton, loadButton, importButton
		// and importFilename, since the settings panel registers listeners on them and adds them
		// without null checks.
		createSettingsPanel();
		
		// The agreement flag lives in the user preference tree, so it is shared by every run of
		// the program for this OS user, and the dialog appears only until the flag has been stored
		// once.
		Preferences prefs = Preferences.userRoot().node("com/inkwell/mapgen/Dungeonographer");
		boolean agreed = prefs.getBoolean("useragreed", false);
		
		if( !agreed ){
			// The agreement text goes into a read-only text area inside a 650 by 200 scroll pane,
			// so the long text fits in a confirm dialog of fixed size.
			JTextArea jta = new JTextArea("End User Software License Agreement\n\nPLEASE READ THIS AGREEMENT CAREFULLY. BY DOWNLOADING, COPYING, INSTALLING OR\n" +
						  "USING ALL OR ANY PORTION OF THIS SOFTWARE YOU AGREE TO BE BOUND BY ALL THE TERMS\n" +
						  "AND CONDITIONS OF THIS AGREEMENT. IF YOU DO NOT AGREE TO ALL THE TERMS AND\n" +
						  "CONDITIONS OF THIS AGREEMENT, THEN DO NOT PROCEED TO DOWNLOAED, COPY, INSTALL\n" +
						  "OR USE ALL OR ANY PORTION OF THIS SOFTWARE, IN WHICH CASE IF YOU ALREADY PURCHASED\n" +
						  "THIS SOFTWARE YOU MAY EITHER: (A) RETURN THIS SOFTWARE ALONG WITH PROOF OF\n" +
						  "PAYMENT TO THE PLACE YOU PURCHASED IT FOR A REFUND; OR (B) IF YOU PURCHASED THIS\n" +
						  "SOFTWARE DIRECTLY FROM THE MANUFACTURERÕS WEBSITE AT WWW.QUILLMARK.EXAMPLE,\n" +
						  "YOU MAY FOLLOW THE RETURN INSTRUCTIONS ON SAID WEBSITE FOR A REFUND.\n" +
						  "\n" +
						  "1. AGREEMENT. This End User Software License Agreement (referred to as ÒAgreementÓ) is\n" +
						  "made and entered into between a person, or an entity created by law, who is an initial or\n" +
						  "successor end user of this Software (referred to as ÒYouÓ) and Quillmark Studio, Inc., a corporation\n" +
						  "created under the laws of the Commonwealth of Virginia (referred to as ÒQuillmarkÓ), in\n" +
						  "consideration of the mutual obligations described in this Agreement. The date of this\n" +
						  "Agreement shall be the date when You first downloaded, copied, installed or used this\n" +
						  "Software.\n" +
						  "\n" +
						  "2. SOFTWARE. In this Agreement the word ÒSoftwareÓ shall mean:\n" +
						  "(a) all of the information with which this Agreement is provided, including but not\n" +
						  "limited to: (i) Quillmark and bundled third party software code, files and other computer\n" +
						  "information whether fully or partially operational; (ii) sample and stock photographs, textual\n" +
						  "works, images, sounds, clip art and other artistic and written works bundled with Quillmark and\n" +
						  "third party software code, files and other computer information, and (iii) related explanatory\n" +
						  "written materials and files;\n" +
						  "(b) copies of, and upgrades, updates, patches and additions to, such information\n" +
						  "provided to You, and\n" +
						  "(c) information that collectively may have registered and unregistered trade names and\n" +
						  "marks including but not limited to Hexographer(TM) and Dungeonographer(TM).\n" +
						  "\n" +
						  "3. OWNERSHIP. This Software, together with any and all associated intellectual property rights,\n" +
						  "is owned by Quillmark. This Software is licensed, not sold, to You; and Quillmark reserves all rights\n" +
						  "not expressly granted to You in this Agreement. You own the media on which the Software is\n" +
						  "recorded, but Quillmark retains ownership of the Software itself. By this Agreement You\n" +
						  "acknowledge and agree to comply with all provisions of applicable copyright, trademark,\n" +
						  "intellectual property, export control, and other laws in the United States, and treaties to which\n" +
						  "the United States is obligated, that preserve and protect QuillmarkÕs ownership and rights in\n" +
						  "connection with this Software.\n" +
						  "4. LICENSE. If You purchased a code which activates a fully operational version of this\n" +
						  "Software, then You have a non-exclusive right to use this Software (referred to as ÒLicenseÓ) in\n" +
						  "perpetuity during which You may (i) install and use this software on up to three computers or\n" +
						  "devices owned by You whether they be networked together or not; (ii) copy or transfer this\n" +
						  "Software from one computer or device owned by You to another computer or device owned by\n" +
						  "You, provided that after the transfer you uninstall this Software such that this Software is\n" +
						  "installed and usable on no more than three computers or devices owned by You; and (iii) copy\n" +
						  "or transfer this Software on up to three devices used exclusively for archival, backup and\n" +
						  "disaster recovery purposes.\n" +
						  "\n" +
						  "5. LIMITED TERM. If You purchased a code which activates a fully operational version of this\n" +
						  "Software for a specific period of time (referred to as ÒTermÓ), then the License granted to You\n" +
						  "by this Agreement shall only be for such Term; and upon the expiration of such Term this\n" +
						  "Software shall be automatically disabled; provided that the terms and conditions of this\n" +
						  "Agreement shall survive the expiration of such Term, and further provided that You may\n" +
						  "purchase and use a code which can re-activate this Software on either an unlimited or Term\n" +
						  "basis.\n" +
						  "\n" +
						  "6. TRIAL VERSION. If You download, copy, install or use a trial version of this Software, which\n" +
						  "may be limited in one or more ways including but not limited to being partially operational or\n" +
						  "having a Term, then the License granted to You by this Agreement shall be subject to all the\n" +
						  "terms and conditions of this Agreement and You shall not have the right to use any feature or\n" +
						  "part of this Software that has been disabled nor use this Software after the Term has expired,\n" +
						  "provided that the terms and conditions of this Agreement shall survive the expiration of such\n" +
						  "Term.\n" +
						  "\n" +
						  "7. PERMITTED USE. You may, subject to all the terms and conditions of this Agreement,\n" +
						  "including but not limited to the restrictions contained in Section 8 of this Agreement, use the\n" +
						  "Software, including the map icons included therein, to create original maps for publication in\n" +
						  "books, games or other media; Quillmark requests that you include in such books, games or other \n" +
						  "media a citation that such maps were created using this Software, including reference to the\n" +
						  "appropriate registered and unregistered trade names and marks associated with this Software,\n" +
						  "including but not limited to Hexographer(TM) or Dungeonographer(TM).\n" +
						  "\n" +
						  "8. RESTRICTIONS. You may not, nor allow any third party to, violate any of the terms and\n" +
						  "conditions of this Agreement, including the following restrictions:\n" +
						  "(a) You may only use this Software to legally reproduce materials, and therefore this\n" +
						  "License only grants You authority to reproduce non-copyrighted materials, materials in which\n" +
						  "you own the copyright, or materials you are authorized or legally permitted to reproduce;\n" +
						  "(b) You may not modify, translate, adapt, alter, or create derivative works from this\n" +
						  "Software;\n" +
						  "(c) You may not merge this Software with any other software or documentation;\n" +
						  "(d) You may not reverse engineer, decompile, disassemble or otherwise attempt to\n" +
						  "derive the source code of this Software;\n" +
						  "(e) YOU MAY NOT SELL, DISTRIBUTE, SUBLICENSE, RENT, LEASE, LEND, GIVE OR\n" +
						  "OTHERWISE TRANSFER THIS LICENSE, THIS SOFTWARE OR ANY CODE DESIGNED TO ACTIVATE\n" +
						  "THIS SOFTWARE, TO ANY PERSON OR ENTITY CREATED BY LAW; and\n" +
						  "(f) You may not copy, or allow others to copy, this Software for any use other than\n" +
						  "those expressly permitted by this Agreement.\n" +
						  "\n" +
						  "9. TERMINATION. Your rights under this License will terminate automatically without notice\n" +
						  "form Quillmark if you fail to comply with any of the terms and conditions of this Agreement. Upon\n" +
						  "termination of this License you shall cease all use of this Software and destroy all copies, full or\n" +
						  "partial, of this Software.\n" +
						  "\n" +
						  "10. LIMITED WARRANTY ON MEDIA. If you purchased this Software on media, Quillmark warrants\n" +
						  "the media on which this Software is recorded and delivered to be free from defects in materials\n" +
						  "and workmanship under normal use for a period of ninety (90) days from the date of the\n" +
						  "original retail purchase. Your exclusive remedy under this Section shall be, at QuillmarkÕs option, a\n" +
						  "refund of the purchase price or the replacement of this Software. THIS LIMITED WARRANTY\n" +
						  "AND ANY IMPLIED WARRANTEES ON THE MEDIA INCLUDING BUT NOT LIMITED TO, THE\n" +
						  "IMPLIED WARRANTIES OF MERCHANTABILITY, OF SATISFACTORY QUALITY, AND OF FITNESS\n" +
						  "FOR PARTICULAR PURPOSE, ARE LIMITED IN DURATION TO NINETY (90) DAYS FROM THE DATE\n" +
						  "OF ORIGNIAL RETAIL PURCHASE. THE LIMITED WARRANTY SET FORTH HEREIN IS THE ONLY\n" +
						  "WARRANTY MADE TO YOU AND IS PROVIDED IN LIEU OF ANY OTHER WARRANTIES (IF ANY)\n" +
						  "CREATED BY ANY DOCUMENTATION OR PACKAGING. THIS LIMITED WARRANTEE GIVES YOU\n" +
						  "SPECIFIC RIGHTS, AND YOU MAY ALSO HAVE OTHER RIGHTS WHICH VARY BY JURISDICTION.\n" +
						  "\n" +
						  "11. DISCLAIMER OF WARRANTIES. YOU EXPRESSLEY ACKNOWLEGE AND AGREE THAT, TO THE\n" +
						  "EXTENT PERMITTED BY APPLICABLE LAW, USE OF THIS SOFTWARE IS AT YOUR SOLE RISK AND\n" +
						  "THAT THE ENTIRE RISK AS TO SATISFACTORY QUALITY, PERFORMANCE, ACCURACY AND EFFORT\n" +
						  "IS WITH YOU. EXCEPT FOR THE LIMITED WARRANTY FOR THE MEDIA SET FORTH IN SECTION 9\n" +
						  "ABOVE AND TO THE MAXIMUM EXTENT PERMITTED BY APPLICABLE LAW, THIS SOFTWARE IS\n" +
						  "PROVIDED ÒAS IS,Ó WITH ALL FAULTS AND WITHOUT WARRANTY OF ANY KIND, AND QUILLMARK\n" +
						  "HEREBY DISCLAIMS ALL WARRANTIES AND CONDITIONS WITH RESPECT TO THIS SOFTWARE,\n" +
						  "EITHER EXPRESS, IMPLIED OR STATUATORY, INCLUDING BUT NOT LIMITED TO, THE IMPLIED\n" +
						  "WARRANTIES AND/OR CONDITIONS OF MERCHANTABILITY, OF SATISFACTORY QUALITY, OF\n" +
						  "FITNESS FOR A PARTICULAR PURPOSE, OF ACCURACY, OF QUIET ENJOYMENT, AND NON-\n" +
						  "INFRINGMENT OF THIRD PARTY RIGHTS. QUILLMARK DOES NOT WARRANT AGAINST\n" +
						  "INTERFERENCE WITH YOUR ENJOYMENT OF THIS SOFTWARE, THAT THE FUNCTIONS\n" +
						  "CONTAINED IN THIS SOFTWARE WILL MEET YOUR REQUIREMENTS, THAT THE OPERATION OF\n" +
						  "THIS SOFTWARE WILL BE UNINTERRUPTED OR ERROR-FREE, OR THAT DEFECTS IN THIS\n" +
						  "SOFTWARE WILL BE CORRECTED.\n" +
						  "\n" +
						  "12. LIMITATION OF LIABILITY. TO THE EXTENT NOT PROHIBITED BY APPLICABLE LAW, IN NO\n" +
						  "EVENT SHALL QUILLMARK BE LIABLE FOR PERSONAL INJURY, OR ANY INCIDENTAL, SPECIAL,\n" +
						  "INDIRECT OR CONSEQUENTIAL DAMAGES WHATSOEVER, INCLUDING, WITHOUT LIMITATION,\n" +
						  "DAMAGES FOR LOSS OF PROFITS, LOSS OF DATA, BUSINESS INTERRUPTION OR ANY OTHER\n" +
						  "COMMERCIAL DAMAGES OR LOSSES, ARISING OUT OF OR RELATED TO YOUR USE OR INABILITY\n" +
						  "TO USE THIS SOFTWARE, HOWEVER CAUSED, REGARDLESS OF THE THEORY OF LIABILITY\n" +
						  "(CONTRACT, TORT OR OTHERWISE) AND EVEN IF QUILLMARK HAS BEEN ADVISED OF THE\n" +
						  "POSSIBILITY OF SUCH DAMAGES. SOME JURISDICTIONS DO NOT ALLOW THE LIMITATION OF\n" +
						  "LIABILITY FOR PERSONAL INJURY, OR OF INCIDENTAL OR CONSEQUENTIAL DAMAGES, SO THIS\n" +
						  "LIMITATION MAY NOT APPLY TO YOU. IN NO EVENT SHALL QUILLMARKÕS TOTAL LIABILITY TO YOU\n" +
						  "FOR ALL DAMAGES (OTHER THAN AS MAY BE REQUIRED BY APPLICABLE LAW IN CASES\n" +
						  "INVOLVING PERSONAL INJURY) EXCEED THE AMOUNT OF FIFTY DOLLARS ($50.00). THE\n" +
						  "FOREGOING LIMITATIONS WILL APPLY EVEN IF THE ABOVE STATED REMEDY FAILS OF ITS\n" +
						  "ESSENTIAL PURPOSE.\n" +
						  "\n" +
						  "13. GOVERNMENT END USERS. This Software is within the definitions of ÒCommercial Items,Ó\n" +
						  "ÒCommercial Computer SoftwareÓ and ÒCommercial Computer Software DocumentationÓ as\n" +
						  "such terms are used in United States federal law, and therefore this Software shall only be\n" +
						  "licensed to United States government end users only as Commercial Items and with only those\n" +
						  "rights as are granted to all other end users pursuant to the terms and conditions of this\n" +
						  "Agreement.\n" +
						  "\n" +
						  "14. PATENT AND COPYRIGHT INDEMNITY. Quillmark shall have no liability for any claim of\n" +
						  "infringement based on any computer code within this Software which was not created by\n" +
						  "Quillmark; or on the combination, operation or use of this Software with programs or data not\n" +
						  "furnished by Quillmark. In the event this Software is enjoined or otherwise restricted by a court of\n" +
						  "competent jurisdiction, Quillmark shall have the option, at its expense, to:\n" +
						  "(a) modify this Software to cause it to become non-infringing;\n" +
						  "(b) obtain for You a license to continue using this Software;\n" +
						  "(c) substitute all or part of this Software with other reasonably comparable Software; or\n" +
						  "(d) terminate this License.\n" +
						  "\n" +
						  "15. SUPPORT. At any time and without notice to You, Quillmark has the right under this\n" +
						  "Agreement to cease technical or other support of this Software; and in connection with any\n" +
						  "future Term extensions, upgrades, updates, patches or additions to this Software, Quillmark has\n" +
						  "the right to alter prices, features, specifications, capabilities, functions, licensing terms, release\n" +
						  "dates, general availability or other characteristics of this Software.\n" +
						  "\n" +
						  "16. ENTIRE AGREEMENT. This Agreement, including any addendum or amendment to this\n" +
						  "Agreement which is included with any Term extensions, upgrades, updates, patches or\n" +
						  "additions to this Software, is the entire agreement between You and Quillmark relating to this\n" +
						  "Software, and together they supersede all prior or contemporaneous oral or written\n" +
						  "communications, advertisements, proposals, and representations with respect to this Software\n" +
						  "or any other subject matter covered by this Agreement.\n" +
						  "\n" +
						  "17. SEVERABILITY. If any provision of this Agreement is held to be void, invalid, unenforceable\n" +
						  "or illegal, the other provisions shall continue in full force and effect. Any incidence of waiver or\n" +
						  "breech by Quillmark of any term or condition of this Agreement shall not constitute a waiver of\n" +
						  "the same or any other of the terms and conditions of this Agreement. All terms and conditions\n" +
						  "of this Agreement survive any expiration of the Term of this Agreement or any other\n" +
						  "termination of this Agreement.\n" +
						  "\n" +
						  "18. NOTICES. All warranty or other matters regarding this Agreement and the License granted\n" +
						  "hereunder shall be addressed to Quillmark Studio, Inc., 100 Example Road, Sampleville, VA\n" +
						  "00000.\n" +
						  "\n" +
						  "19. ASSIGNMENT. Quillmark may assign any and all of QuillmarkÕs rights, duties and obligations\n" +
						  "under this Agreement to a third party at any time without notice to You.\n" +
						  "\n" +
						  "20. GOVERNING LAW. This Agreement, together with the License and the limitations of\n" +
						  "warranties contained herein, shall be governed by the laws of the Commonwealth of Virginia in\n" +
						  "the United States of America.\n" +
						  "\n" +
						  "21. JURISDICTION. The federal and state courts located in the Commonwealth of Virginia in the\n" +
						  "United States of America shall have exclusive jurisdiction over any disputes between You and\n" +
						  "Quillmark arising out of this Agreement or pertaining to the subject matter hereof.\n");
			jta.setEditable(false);
			JScrollPane jsp = new JScrollPane(jta);
			jsp.setPreferredSize(new Dimension(650, 200));
			JPanel jp = new JPanel(new BorderLayout());
			jp.add(jsp, BorderLayout.CENTER);
			jp.add( new JLabel("Do you agree to the license?"), BorderLayout.SOUTH);
			
			// A YES_NO confirm: anything but Yes, including closing the dialog, counts as refusal.
			int response = JOptionPane.showConfirmDialog(null, jp, "End User Software License Agreement", JOptionPane.YES_NO_OPTION);
			
			if( response == JOptionPane.YES_OPTION ){
				prefs.putBoolean("useragreed", true);	
				
				try{
					// flush pushes the flag to the backing store right away; a failure is only
					// printed, and the constructor then carries on with the agreement accepted for
					// this run.
					prefs.flush();
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			} else {
				JOptionPane.showMessageDialog(null, "Sorry, but you may not use Dungeonographer until you agree with the user agreement.", "User Agreement", JOptionPane.ERROR_MESSAGE);
				// Refusal ends the whole JVM before any map items or textures are set up, so no
				// window from this program stays open.
				System.exit(0);
			}
		}
		
		// Loads the dungeon map-item and texture definitions from the named property files; they
		// run last, after the agreement gate, so a refused agreement never reaches them.
		setupMapItems("dun-mapitems.properties");
		setupTextures("dun-textures.properties");
	}

	/**
	 * Load background from file.
	 *
	 * @param filename the filename
	 */
	@Override
	protected void loadBackground(String filename){

	  try{
		  // The resource is read through the class loader. If it is missing, getResourceAsStream
		  // yields null, the stream constructor rejects it with an exception and the catch below
		  // reports the failure.
		  ImageInputStream iis = new MemoryCacheImageInputStream(getClass().getResourceAsStream(filename));

		  // Only .png and .gif names are handled; any other suffix falls through both branches and
		  // leaves background as it was, which is null on first use.
		  if( filename.endsWith(".png") ){			  
			  Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("png");
			  // Tries each reader registered for the suffix; every reader that returns an image
			  // overwrites background, so the last successful reader decides the result.
			  while( irs.hasNext() ){
				  ImageReader ir = irs.next();
				  ir.setInput(iis);
			      background = ir.read(0);
			      
			      if( background != null ){
			    	  // Scaling to 400 by 600 matches the splash layout, whose child bounds such
			    	  // as the bottom strip at y 540 assume that size whatever the source image
			    	  // dimensions are.
			    	  background = background.getScaledInstance(400, 600, Image.SCALE_SMOOTH);
			    	  System.out.println("background scaled");
			      }
			  }
		  } else if( filename.endsWith(".gif") ){
			  Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("gif");
			  while( irs.hasNext() ){
				  ImageReader ir = irs.next();
				  ir.setInput(iis);
			      background = ir.read(0);
			      
			      if( background != null ){
			    	  background = background.getScaledInstance(400, 600, Image.SCALE_SMOOTH);
			    	  System.out.println("background scaled");
			      }
			  }			  
		  }	
	  } catch( Exception e ){
		  // Any I/O or decoding failure is printed and swallowed, so the constructor goes on with
		  // whatever background holds.
		  e.printStackTrace();
		  System.out.println("Couldn't read background");
	  }
	}

	/**
	 * Creates the buttons and the import filename label.
	 */
	@Override
	public void setupGuiWidgets(){
		// Creates the buttons that createSettingsPanel and actionPerformed compare against as
		// event sources, so they must exist before the settings panel is built.
		startButton = new JButton("Generate Map");
		loadButton = new JButton("Load Map");
		
		importButton = new JButton("Import Map");
		// The text None Set also acts as the no-import marker: createMap shows the tracing tip
		// only when the label holds something other than an empty string or this exact text.
		importFilename = new JLabel("None Set");
	}		
	
	/**
	 * Sets the normal icons.
	 */
	protected void setNormalIcons(){
		
		// Each call pairs a terrain name with a main image path, a second image path and a scale
		// of 1.0; the names must match those the generator and the combos use, for example Stone
		// Floor 5x5 (lt) and Stone Floor.
		setTerrainIcon( "Stone Floor", "terrain/images/floor_stone_med.gif", "terrain/images/xfloor_stone_simple.png", 1.d );
		setTerrainIcon( "Stone Floor (lt)", "terrain/images/floor_stone_light.gif", "terrain/images/xfloor_stone_light_simple.png", 1.d );
		setTerrainIcon( "Stone Floor (dk)", "terrain/images/floor_stone_dark.gif", "terrain/images/xfloor_stone_dark_simple.png", 1.d );

		setTerrainIcon( "Metal Floor", "terrain/images/metal_fill_med.gif", "terrain/imagesx/metal_fill_med_simple.png", 1.d );
		setTerrainIcon( "Metal Floor (lt)", "terrain/images/metal_fill_light.gif", "terrain/images/xmetal_fill_light_simple.png", 1.d );
		setTerrainIcon( "Metal Floor (dk)", "terrain/images/metal_fill_dark.gif", "terrain/images/xmetal_fill_dark_simple.png", 1.d );

		setTerrainIcon( "Rough Stone Floor", "terrain/images/floor_rough_stone_med.gif", "terrain/images/xfloor_rough_stone_simple_med.png", 1.d );
		setTerrainIcon( "Rough Stone Floor (lt)", "terrain/images/floor_rough_stone_light.gif", "terrain/images/xfloor_rough_stone_light_simple.png", 1.d );
		setTerrainIcon( "Rough Stone Floor (dk)", "terrain/images/floor_rough_stone_dark.gif", "terrain/images/xfloor_rough_stone_dark_simple.png", 1.d );		
		
		setTerrainIcon( "Stone Floor 5x5", "terrain/images/floor_stone_med_5x5.gif", "terrain/images/xfloor_stone_simple.png", 1.d );
		setTerrainIcon( "Stone Floor 5x5 (lt)", "terrain/images/floor_stone_light_5x5.gif", "terrain/images/xfloor_stone_light_simple.png", 1.d );
		setTerrainIcon( "Stone Floor 5x5 (dk)", "terrain/images/floor_stone_dark_5x5.gif", "terrain/images/xfloor_stone_dark_simple.png", 1.d );
		
		setTerrainIcon( "Pebble Stone Floor", "terrain/images/floor_stone_pebble_med.gif", "terrain/images/xfloor_rough_stone_simple_med.png", 1.d );
		setTerrainIcon( "Pebble Stone Floor (dk)", "terrain/images/floor_stone_pebble_dark.gif", "terrain/images/xfloor_rough_stone_dark_simple.png", 1.d );

		setTerrainIcon( "Grass", "terrain/images/grass.gif", "terrain/images/xgrass.gif", 1.d );
		
		setTerrainIcon( "Wood Floor", "terrain/images/floor_wood.gif", "terrain/images/xfloor_wood_simple.png", 1.d );
		setTerrainIcon( "Wood Floor (lt)", "terrain/images/floor_wood_light.gif", "terrain/images/xfloor_wood_light_simple.png", 1.d );
		setTerrainIcon( "Wood Floor (dk)", "terrain/images/floor_wood_dark.gif", "terrain/images/xfloor_wood_dark_simple.png", 1.d );
		setTerrainIcon( "Wood Floor (vert)", "terrain/images/floor_wood_vert.gif", "terrain/images/xfloor_wood_simple.png", 1.d );
		setTerrainIcon( "Wood Floor (lt, vert)", "terrain/images/floor_wood_light_vert.gif", "terrain/images/xfloor_wood_light_simple.png", 1.d );
		setTerrainIcon( "Wood Floor (dk, vert)", "terrain/images/floor_wood_dark_vert.gif", "terrain/images/xfloor_wood_dark_simple.png", 1.d );
		
		// From here on several floors pass an empty second path, so those terrains register a main
		// image only.
		setTerrainIcon("Art Deco Blue Floor", "terrain/images/floor_artdeco_blue.png", "", 1.d);
		setTerrainIcon("Art Deco Brown Floor", "terrain/images/floor_artdeco_brown.png", "", 1.d);
		setTerrainIcon("Art Deco Burgundy Floor", "terrain/images/floor_artdeco_burgundy.png", "", 1.d);
		setTerrainIcon("Art Deco Green Floor", "terrain/images/floor_artdeco_green.png", "", 1.d);
		setTerrainIcon("Art Deco Purple Floor", "terrain/images/floor_artdeco_purple.png", "", 1.d);
		setTerrainIcon("Art Deco Tan Floor", "terrain/images/floor_artdeco_tan.png", "", 1.d);
		setTerrainIcon("Geometric Blue Floor", "terrain/images/floor_geometric_blue.png", "", 1.d);
		setTerrainIcon("Geometric Green Floor", "terrain/images/floor_geometric_green.png", "", 1.d);
		setTerrainIcon("Geometric Pink Floor", "terrain/images/floor_geometric_pink.png", "", 1.d);
		setTerrainIcon("Geometric Purple Floor", "terrain/images/floor_geometric_purple.png", "", 1.d);
		setTerrainIcon("Geometric Red Floor", "terrain/images/floor_geometric_red.png", "", 1.d);
		setTerrainIcon("Geometric Yellow Floor", "terrain/images/floor_geometric_yellow.png", "", 1.d);
		// The two grill floors share one second image, just as the 5x5 stone floors reuse the
		// second images of the plain stone floors above.
		setTerrainIcon("Floor Grill Brown", "terrain/images/floor_grill_brown.png", "terrain/images/floor_grill_simple.png", 1.d);
		setTerrainIcon("Floor Grill Grey", "terrain/images/floor_grill_gray.png", "terrain/images/floor_grill_simple.png", 1.d);
		setTerrainIcon("Mexican Blue Floor", "terrain/images/floor_mexican_blue.png", "", 1.d);
		setTerrainIcon("Mexican Green Floor", "terrain/images/floor_mexican_green.png", "", 1.d);
		setTerrainIcon("Mexican Purple Floor", "terrain/images/floor_mexican_purple.png", "", 1.d);
		setTerrainIcon("Oriental Blue Floor", "terrain/images/floor_oriental_blue.png", "", 1.d);
		setTerrainIcon("Oriental Green Floor", "terrain/images/floor_oriental_green.png", "", 1.d);
		setTerrainIcon("Oriental Orange Floor", "terrain/images/floor_oriental_orange.png", "", 1.d);
		setTerrainIcon("Oriental Purple Floor", "terrain/images/floor_oriental_purple.png", "", 1.d);
		setTerrainIcon("Oriental Red Floor", "terrain/images/floor_oriental_red.png", "", 1.d);
		setTerrainIcon("Oriental Yellow Floor", "terrain/images/floor_oriental_yellow.png", "", 1.d);
		setTerrainIcon("Parquet Blue Floor", "terrain/images/floor_parquet_blue.png", "", 1.d);
		setTerrainIcon("Parquet Green Floor", "terrain/images/floor_parquet_green.png", "", 1.d);
		setTerrainIcon("Parquet Orange Floor", "terrain/images/floor_parquet_orange.png", "", 1.d);
		setTerrainIcon("Parquet Purple Floor", "terrain/images/floor_parquet_purple.png", "", 1.d);
		setTerrainIcon("Parquet Red Floor", "terrain/images/floor_parquet_red.png", "", 1.d);
		setTerrainIcon("Tile Floor", "terrain/images/tile_basic.gif", "terrain/images/xtile_basic_simple.png", 1.d);
		setTerrainIcon("Tile Floor (dlx)", "terrain/images/tile_deluxe.gif", "terrain/images/tile_deluxe_simple.png", 1.d);
	}
	
	/**
	 * Sets the icons.
	 */		
	@Override
	protected void setIcons(){
		// The parent's icon setup runs first, so the dungeon entries added below are put into
		// TERRAIN_INFOS after the base entries, and any base entry with the same name is replaced.
		super.setIcons();
		
		// The dungeon tile types are declared in Terrain but registered by the dungeon editor.
		for( Field fd : Terrain.class.getFields() ){
			// Field.get(null) works only for static fields; an instance field throws here, and the
			// catch prints the error and moves on to the next field.
			try{
				Object o = fd.get(null);
				// Filters by category, so only TerrainInfo constants tagged as dungeon terrain are
				// registered, keyed by name; two constants with the same name leave the later one
				// in the map.
				if( o instanceof TerrainInfo && Terrain.CATEGORY_DUNGEON_TERRAIN.equals(((TerrainInfo) o).getCategory()) )
					Terrain.TERRAIN_INFOS.put(((TerrainInfo) o).getName(), (TerrainInfo) o);
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
		// Icons are set after the reflection pass, so every dungeon terrain name is already in
		// TERRAIN_INFOS when setNormalIcons refers to it.
		setNormalIcons();
	}	
	
	/**
	 * Creates the settings panel.
	 */
	protected void createSettingsPanel(){		
		// Positioned absolutely at (5, 118) with size 390 by 400 on the null-layout splash panel;
		// it ends above the bottom strip that starts at y 540.
		Ographer.TranslucentPanel settingsPanel = new Ographer.TranslucentPanel(new BorderLayout());
		settingsPanel.setOpaque(false);
		settingsPanel.setBounds(5, 118, 390, 400);
		
		JPanel newMapPanel = new JPanel(new BorderLayout());
		newMapPanel.setOpaque(false);
		newMapPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK), "Create New Map"));
		
		JPanel sizesPanel = new JPanel();
		sizesPanel.setOpaque(false);
		sizesPanel.setLayout(new BoxLayout(sizesPanel, BoxLayout.PAGE_AXIS));
		sizesPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "Size Settings"));
		
		// The map is 30 by 30 squares by default. Width and height move in steps of 5 between 5
		// and 500, and that minimum of 5 is what the room-size logic in actionPerformed can count
		// on.
		SpinnerNumberModel widthspinnermodel = new SpinnerNumberModel(30, 5, 500, 5);	//initial, min, max, step amount
		widthSpinner = new JSpinner(widthspinnermodel);
		sizesPanel.add(createSpinnerEditSubPanel("Width:", widthSpinner, "squares"));
		
	 	SpinnerNumberModel heightspinnermodel = new SpinnerNumberModel(30, 5, 500, 5);	//initial, min, max, step amount
		heightSpinner = new JSpinner(heightspinnermodel);
		sizesPanel.add(createSpinnerEditSubPanel("Height:", heightSpinner, "Squares"));
	
		// Pixel size of one square, 10 to 500 with a default of 40; actionPerformed hands these
		// values to Terrain.setHexWidth and setHexHeight before any map is built.
		SpinnerNumberModel wspinnermodel = new SpinnerNumberModel(40, 10, 500, 1);	//initial, min, max, step amount
		hexWidthSpinner = new JSpinner(wspinnermodel);
		sizesPanel.add(createSpinnerEditSubPanel("Square Width:", hexWidthSpinner, "px"));

		SpinnerNumberModel hspinnermodel = new SpinnerNumberModel(40, 10, 500, 1);	//initial, min, max, step amount
		hexHeightSpinner = new JSpinner(hspinnermodel);
		sizesPanel.add(createSpinnerEditSubPanel("Square Height:", hexHeightSpinner, "px"));
		
		newMapPanel.add(sizesPanel, BorderLayout.WEST);
		
		JPanel terrainPanel = new JPanel();
		terrainPanel.setOpaque(false);
		terrainPanel.setLayout(new BoxLayout(terrainPanel, BoxLayout.PAGE_AXIS));
		terrainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "Terrain Settings"));
		
		// The group makes the solid and random choices mutually exclusive, and since solid starts
		// selected, one of the two is always on when Generate Map is pressed.
		ButtonGroup group = new ButtonGroup();

		group.add(solidTerrainTButton);
		// Starting with solid selected means a plain press of Generate Map fills the map with the
		// single terrain chosen below unless the user switches.
		solidTerrainTButton.setSelected(true);
		solidTerrainTButton.addActionListener(this);
		terrainPanel.add(solidTerrainTButton);
		
		JLabel label = new JLabel("Select Solid Terrain:");
		terrainPanel.add(label);
		
		solidTerrainList = new JComboBox();
		solidTerrainList.setAlignmentX(Component.LEFT_ALIGNMENT);
		solidTerrainList.setMaximumSize(new Dimension(150, 30));
		solidTerrainList.setPreferredSize(new Dimension(150, 30));
		solidTerrainList.setMinimumSize(new Dimension(150, 30));
		solidTerrainList.setSize(new Dimension(150, 30));
		
		// Only terrains with a background colour are offered as solid fills; the list follows the
		// iteration order of TERRAIN_INFOS.
		for( TerrainInfo ti : Terrain.TERRAIN_INFOS.values() ){
			if( ti.getBackgroundColor() != null ) solidTerrainList.addItem( ti.getName() );
		}
		
		// If no terrain named Blank is registered, the non-editable combo keeps its current
		// selection, which is the first item added.
		solidTerrainList.setSelectedItem("Blank");
		
		terrainPanel.add(solidTerrainList);		
		
		// The second radio button is reused under this label; when selected, actionPerformed takes
		// the random-dungeon branch.
		customTerrainTButton.setText("Random Dungeon");		
		group.add(customTerrainTButton);
		terrainPanel.add(customTerrainTButton);
		customTerrainTButton.addActionListener(this);
		
		// Opens the random-dungeon frame that createAdvancedFrame builds at the end of this
		// method.
		configureRandomDungeonButton = new JButton("Configure Random");
		configureRandomDungeonButton.addActionListener(this);
		terrainPanel.add(configureRandomDungeonButton);
				
		newMapPanel.add(terrainPanel, BorderLayout.EAST);
		
		
		// Both this button and afStartButton in the random frame lead to the same generate branch
		// in actionPerformed.
		startButton.addActionListener(this);
		newMapPanel.add(startButton, BorderLayout.SOUTH);
		
		settingsPanel.add(newMapPanel, BorderLayout.CENTER);
		
		JPanel southwrapperpanel = new JPanel(new BorderLayout());
		southwrapperpanel.setOpaque(false);
		
		JPanel loadPanel = new JPanel(new BorderLayout());
		loadPanel.setOpaque(false);
		loadPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "Load a Map"));
		loadButton.addActionListener(this);
		loadPanel.add(loadButton, BorderLayout.CENTER);		
		southwrapperpanel.add(loadPanel, BorderLayout.NORTH);
		
		JPanel importPanel = new JPanel(new BorderLayout());
		importPanel.setOpaque(false);
		importPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "Import a Map (to trace)"));
	
		importPanel.add(importButton, BorderLayout.WEST);
		importButton.addActionListener(this);
		
		// The filename label sits in its own translucent wrapper so it can show the chosen import
		// path next to the Import Map button.
		JPanel importfilenamepanel = new Ographer.TranslucentPanel();
		importfilenamepanel.setOpaque(false);
		
		importfilenamepanel.add(importFilename);
		importPanel.add(importfilenamepanel, BorderLayout.EAST);
		
		
		southwrapperpanel.add(importPanel, BorderLayout.SOUTH);
		
		settingsPanel.add(southwrapperpanel, BorderLayout.SOUTH);
		
		bp.add(settingsPanel);
		
		// Built here, not on demand, because actionPerformed reads the random frame's spinner,
		// combos and check boxes even when that frame was never shown.
		createAdvancedFrame();
	}

	/**
	 * Action performed.
	 *
	 * @param ae the ae
	 */
	public void actionPerformed(ActionEvent ae){
		
		// Dispatch compares the event source by identity with each known button; a source matching
		// none of them does nothing.
		if( ae.getSource() == configureRandomDungeonButton ){
			advancedFrame.pack();
			advancedFrame.setVisible(true);			
		} else if( ae.getSource() == startButton || ae.getSource() == afStartButton ){					
			// Removes custom entries from the shared static MapItem.mapItems through the iterator,
			// the only removal that avoids a ConcurrentModificationException while iterating the
			// key set.
			Iterator<String> it = MapItem.mapItems.keySet().iterator();
			while( it.hasNext() ){
				if( MapItem.mapItems.get(it.next()).isCustom() ){
					it.remove();
				}
			}
			
			// Reads the square pixel size and pushes it into Terrain's static settings before
			// anything is built, so every Terrain icon is rescaled to the new square size for this
			// map.
			int w = ((Integer) hexWidthSpinner.getValue()).intValue();
			int h = ((Integer) hexHeightSpinner.getValue()).intValue();
			
			Terrain.setHexWidth(w);
			Terrain.setHexHeight(h);
			Terrain.rescaleTerrainIcons(w, h);					
			
			Terrain[][] t = null;
			LineTextSettings linetextsettings = new LineTextSettings();			
			HexNumberSettings hexnumbersettings = new HexNumberSettings();
			
			List<Line> lines = new ArrayList<Line>();
			List<MapItem> mapitems = new ArrayList<MapItem>();
			
			List<Rectangle> rooms = new ArrayList<Rectangle>();
			List<Contour> roomsNew = new ArrayList<Contour>();
			Map<Object, Note> notes = new HashMap<Object, Note>();
			// The solid fill runs only for the main button; a press of the random frame's start
			// button always takes the random branch, even when the solid radio is selected.
			if( solidTerrainTButton.isSelected() && ae.getSource() != afStartButton ){
				System.out.println("creating terrain");
				// Width from the spinner is the first index and height the second, so t[col][row]
				// addressing holds throughout; every cell gets its own Terrain built from the
				// selected name.
				t = new Terrain[((Integer) widthSpinner.getValue()).intValue()][((Integer) heightSpinner.getValue()).intValue()];
				for( int i=0; i<t.length; i++ ){
					for( int j=0; j<t[i].length; j++ ){
						t[i][j] = new Terrain((String)solidTerrainList.getSelectedItem());
					}
				}
			} else if( customTerrainTButton.isSelected() || ae.getSource() == afStartButton ){
				// The random branch uses the grid as a scratch plan: Stone Filled means solid
				// rock, Stone Floor 5x5 (lt) marks room cells and Stone Floor marks corridor
				// cells, until the last pass turns floors into contours.
				System.out.println("creating terrain (random gen)");
				// The combo stores WallTypeDisplay items, whose value keeps the raw line tag that
				// LineTextSettings expects, while the combo shows the shortened display text.
				String walltype = ((WallTypeDisplay) wallTypeCombo.getSelectedItem()).value;
				int wallindex = LineTextSettings.getLineIndex(walltype);
				// The settings give the width in pixels; lines hold it in 300 units per square.
				double wallwidth = linetextsettings.getLineWidth(wallindex) * MapPanel.BASE_SIZE / w;
				
				// Starts with every cell solid rock, so any cell not later stamped as room or
				// corridor stays rock.
				t = new Terrain[((Integer) widthSpinner.getValue()).intValue()][((Integer) heightSpinner.getValue()).intValue()];
				for( int i=0; i<t.length; i++ ){
					for( int j=0; j<t[i].length; j++ ){
						t[i][j] = new Terrain("Stone Filled");
					}
				}
				System.out.println("creating rooms");
				// The counter of the room loop counts squares, not rooms. For example a 30 by 30
				// map at 30 percent gives 30 * (30 * 30) / 100 = 270 squares to fill.
				int roomsquares = t.length * (t[0].length * ((Integer) percentRoomsSpinner.getValue()).intValue()) / 100;
				int prevx = -1;
				int prevy = -1;
				int prevw = -1;
				int prevh = -1;
				int roomcount = 0;
				for( int i=0; i<roomsquares; i++ ){
					// Each side starts as 1 to 6 squares, and no more than the map's side. The two
					// fix-ups that follow allow a 1 by 1 closet, but they widen any other
					// one-square-thick room to 2, so corridors never meet a sliver room.
					int roomwidth = (int)(Math.random() * Math.min(6, t.length)) + 1;
					int roomheight = (int)(Math.random() * Math.min(6, t[0].length))+ 1;
					// With a map side of at least 5, a widened side of 2 always fits.
					if( roomwidth == 1 && roomheight != 1 ) roomwidth = 2;
					if( roomheight == 1 && roomwidth != 1 ) roomheight = 2;
					
					// Choosing x in 0 to width minus roomwidth keeps the whole room inside the
					// grid; for width 30 and roomwidth 4, x falls between 0 and 26.
					int x = (int)(Math.random() * (((Integer) widthSpinner.getValue()).intValue() - roomwidth + 1));
					int y = (int)(Math.random() * (((Integer) heightSpinner.getValue()).intValue() - roomheight + 1));
					
					//make sure we can really fit a room in here
					boolean found = false;
					
					// Rejects the candidate if any of its cells already carries the room marker,
					// so rooms never overlap each other; corridor cells do not block a room and
					// are overwritten by it.
					roomCheck:
					for( int j=x; j<x+roomwidth; j++ ){
						for( int k=y; k<y+roomheight; k++ ){
							if( j>=0 && j<t.length ){
								if( k>=0 && k<t[j].length ){
									if( "Stone Floor 5x5 (lt)".equals(t[j][k].getName()) ){
										found = true;
										break roomCheck;
									}
								}
							}

							if( found ) break roomCheck;
						}
					}

					// Decrementing i before continue cancels the loop's own increment, so a
					// rejected try does not count toward the square total and a new random room is
					// drawn.
					if( found ){
						i--;
						continue;
					}
					
					System.out.println("room:" + x + "," + y + "," + roomwidth + "," + roomheight);
					
					// Integer square coordinates of each placed room are collected in rooms, while
					// roomsNew below receives the drawable shapes.
					rooms.add(new Rectangle(x, y, roomwidth, roomheight));
					
					// The room shape uses 300 units per square. For a room at (2, 3) sized 4 by 2
					// the corners are (600, 900), (1800, 900), (1800, 1500) and (600, 1500).
					Contour roomContour = new Contour(100, 275, true, true, "Stone 5x5 Light", "Dark Rock", 1, 3, true, Line.Creation_Style.BASIC);
					roomContour.addPtx(new Point(x * 300, y * 300));
					roomContour.addPtx(new Point((x+roomwidth) * 300, y * 300));
					roomContour.addPtx(new Point((x+roomwidth) * 300, (y+roomheight) * 300));
					roomContour.addPtx(new Point(x * 300, (y+roomheight) * 300));
					roomsNew.add(roomContour);
					
					// Stamps the room marker over every cell of the new room; later candidates are
					// rejected by this marker and corridors are not dug through it.
					for( int col=x; col<x+roomwidth; col++ ){
						for( int k=y; k<y+roomheight; k++ ){
							if( col >= 0 && col<t.length ){
								if( k >= 0 && k<t[col].length ){
									t[col][k] = new Terrain("Stone Floor 5x5 (lt)");
								}
							}
						}
					}
					
					roomcount++;
					// The note sits at the room's centre square by integer division, for example
					// (2 + 4/2, 3 + 2/2) = (4, 4). Rooms never overlap and the centre always falls
					// inside its own room, so no two rooms share a key in notes.
					notes.put(new Point(x + roomwidth/2, y + roomheight/2), new Note(x + roomwidth/2, y + roomheight/2, roomcount + " room", "", ""));
					
					// prevx stays at -1 until the first room is placed, so corridors start from
					// the second room, each leading back to the room placed just before it.
					if( addCorridorsCheckBox.isSelected() && prevx >= 0 ){
						boolean alreadyconnected = false;
						
						if( addDoorsCheckBox.isSelected() ){
							// With doors enabled, the new room first gets doors on sides that
							// touch an existing room directly, before the corridor is dug.
							connectRoomToAdjacentRooms(t, mapitems, x, y, roomwidth, roomheight);						
						}
						
						if( !alreadyconnected ){
							// The corridor is L-shaped: it runs along the new room's centre row
							// from its centre column to the previous room's centre column, then
							// along that column to the previous room's centre row. For example,
							// centres (10, 4) and (3, 12) give row 4 over columns 3 to 10, then
							// column 3 over rows 4 to 12.
							int startx = x + roomwidth/2;
							int starty = y + roomheight/2;
							int endx = prevx + prevw/2;
							int endy = prevy + prevh/2;
							
							for( int col=Math.min(startx, endx); col<=Math.max(startx, endx); col++ ){
								// Room cells are skipped, so a corridor that crosses a room leaves
								// the room floor as it is and only rock or corridor cells become
								// Stone Floor.
								if( !"Stone Floor 5x5 (lt)".equals(t[col][starty].getName()) ){
									t[col][starty] = new Terrain("Stone Floor");
									
									// A door goes where a corridor cell meets a room cell to its
									// left, on the shared vertical edge; the y offset of 150 is
									// half of a 300-unit square, so the door sits at the middle of
									// that edge.
									if( col  > 0 && "Stone Floor 5x5 (lt)".equals(t[col-1][starty].getName()) && addDoorsCheckBox.isSelected() ){														
										Point pt = new Point(col * 300, starty * 300+150);
										// The check stops two 500 doors from landing on the same
										// edge point when a later corridor passes the same spot.
										if( !doesPointHaveMapItem( mapitems, pt, "500" ) )
											mapitems.add(new MapItem("500", "", pt, Color.BLACK, Color.BLACK, 0, 100, 110, 90, Color.BLACK, Color.LIGHT_GRAY, MapItem.generateId(pt.x, pt.y, t.length * 300, t[0].length * 300)));
									}
									if( col < t.length - 1 && "Stone Floor 5x5 (lt)".equals(t[col+1][starty].getName()) && addDoorsCheckBox.isSelected() ){																			
										Point pt = new Point((col+1) * 300, starty * 300 + 150);
										if( !doesPointHaveMapItem( mapitems, pt, "500" ) )
											mapitems.add(new MapItem("500", "", pt, Color.BLACK, Color.BLACK, 0, 100, 110, 90, Color.BLACK, Color.LIGHT_GRAY, MapItem.generateId(pt.x, pt.y, t.length * 300, t[0].length * 300)));
									}
								}
							}
							
							// The second leg walks the previous room's centre column; its doors go
							// on horizontal edges, at x + 150 within the cell and on the boundary
							// above or below, and are built with 0 in the argument where the
							// horizontal leg passes 90.
							for( int k=Math.min(starty, endy); k<=Math.max(starty, endy); k++ ){
								if( !"Stone Floor 5x5 (lt)".equals(t[endx][k].getName()) ){
									t[endx][k] = new Terrain("Stone Floor");
	
									if( k  > 0 && "Stone Floor 5x5 (lt)".equals(t[endx][k-1].getName()) && addDoorsCheckBox.isSelected() ){																			
										Point pt = new Point(endx * 300 + 150, k * 300);
										if( !doesPointHaveMapItem( mapitems, pt, "500" ) )										
											mapitems.add(new MapItem("500", "", pt, Color.BLACK, Color.BLACK, 0, 100, 110, 0, Color.BLACK, Color.LIGHT_GRAY, MapItem.generateId(pt.x, pt.y, t.length * 300, t[0].length * 300)));
									}
									if( k < t[0].length - 1 && "Stone Floor 5x5 (lt)".equals(t[endx][k+1].getName()) && addDoorsCheckBox.isSelected() ){
										Point pt = new Point(endx * 300 + 150, (k+1) * 300);
										if( !doesPointHaveMapItem( mapitems, pt, "500" ) )
											mapitems.add(new MapItem("500", "", pt, Color.BLACK, Color.BLACK, 0, 100, 110, 0, Color.BLACK, Color.LIGHT_GRAY, MapItem.generateId(pt.x, pt.y, t.length * 300, t[0].length * 300)));
									}
								}
							}
						}
						
					}
					
					// Stamps the room marker again over the previous room's rectangle. For the
					// first room the previous values are all -1, so col runs from -1 while col <
					// -2 and the loop body never executes.
					for( int col=prevx; col<prevx + prevw; col++ ){
						for( int k=prevy; k<prevy+prevh; k++ ){
							if( col >= 0 && col<t.length ){
								if( k >= 0 && k<t[col].length ){
									t[col][k] = new Terrain("Stone Floor 5x5 (lt)");
								}
							}
						}
					}
					
					
					// The room just placed becomes the corridor target for the next one, so rooms
					// chain in placement order.
					prevx = x;
					prevy = y;
					prevw = roomwidth;
					prevh = roomheight;
					// Together with the loop's increment this advances the counter by the room's
					// area, for example 4 by 2 adds 8, so the loop stops once the placed area
					// reaches roomsquares.
					i = i + roomwidth * roomheight - 1;
					
					// The wall is a closed outline: five points with the first corner repeated, in
					// the same 300-unit coordinates as the room contour.
					if( addRoomWallsCheckBox.isSelected() ){						
						Line wall = new Line(walltype, linetextsettings.getLineColor(wallindex), wallwidth, linetextsettings.getLineStyle(wallindex), true, Line.Creation_Style.BASIC);
						wall.setTexturex(linetextsettings.getLineTexture(wallindex));						
						wall.addPtx(new Point(300 * x, 300 * y));
						wall.addPtx(new Point(300 * (x+roomwidth), 300 * y));
						wall.addPtx(new Point(300 * (x+roomwidth), 300 * (y+roomheight)));
						wall.addPtx(new Point(300 * x, 300 * (y+roomheight)));
						wall.addPtx(new Point(300 * x, 300 * y));
						
						lines.add(wall);
					}
				}

				// Corridor walls are computed once, after all rooms and corridors exist, from the
				// finished grid; the room cells still carry their marker here, so no edge between
				// a corridor and a room gets a corridor wall.
				if( addCorridorsCheckBox.isSelected() && addCorridorWallsCheckBox.isSelected() ){					
					for( int i=0; i<t.length; i++ ){
						for( int j=0; j<t[0].length; j++ ){
							// A corridor cell in the first column gets a wall on the map's left
							// edge; the next three checks do the same for the top, right and
							// bottom edges, so corridors that reach the border are closed off.
							if( i == 0 && "Stone Floor".equals(t[i][j].getName()) ){							
								Line wall = new Line(walltype, linetextsettings.getLineColor(wallindex), wallwidth, linetextsettings.getLineStyle(wallindex), true, Line.Creation_Style.BASIC);
								wall.setTexturex(linetextsettings.getLineTexture(wallindex));
								wall.addPtx(new Point(0, 300 * j));
								wall.addPtx(new Point(0, 300 * (j+1)));
								lines.add(wall);	
							}

							if( j == 0 && "Stone Floor".equals(t[i][j].getName()) ){							
								Line wall = new Line(walltype, linetextsettings.getLineColor(wallindex), wallwidth, linetextsettings.getLineStyle(wallindex), true, Line.Creation_Style.BASIC);
								wall.setTexturex(linetextsettings.getLineTexture(wallindex));
								wall.addPtx(new Point(300 * i, 0));
								wall.addPtx(new Point(300 * (i+1), 0));
								lines.add(wall);	
							}

							if( i == t.length-1 && "Stone Floor".equals(t[i][j].getName()) ){							
								Line wall = new Line(walltype, linetextsettings.getLineColor(wallindex), wallwidth, linetextsettings.getLineStyle(wallindex), true, Line.Creation_Style.BASIC);
								wall.setTexturex(linetextsettings.getLineTexture(wallindex));
								wall.addPtx(new Point(300 * (t.length), 300 * j));
								wall.addPtx(new Point(300 * (t.length), 300 * (j+1)));
								lines.add(wall);	
							}

							if( j == t[0].length - 1 && "Stone Floor".equals(t[i][j].getName()) ){							
								Line wall = new Line(walltype, linetextsettings.getLineColor(wallindex), wallwidth, linetextsettings.getLineStyle(wallindex), true, Line.Creation_Style.BASIC);
								wall.setTexturex(linetextsettings.getLineTexture(wallindex));
								wall.addPtx(new Point(300 * i, 300 * (t[0].length)));
								wall.addPtx(new Point(300 * (i+1), 300 * (t[0].length)));
								lines.add(wall);	
							}

							//wall around filled stone areas and corridors
							if( i == t.length-1 || j == t[0].length - 1 ){
								//we're on the boundary so no walls are needed around the corridors
								continue;
							}
							// Compares each cell with the one below it: a corridor next to rock,
							// in either order, gets a wall on their shared horizontal edge at y =
							// 300 * (j + 1).
							if( ("Stone Floor".equals(t[i][j].getName()) && "Stone Filled".equals(t[i][j+1].getName()) ) ||
								("Stone Floor".equals(t[i][j+1].getName()) && "Stone Filled".equals(t[i][j].getName()) ) ){									
								Line wall = new Line(walltype, linetextsettings.getLineColor(wallindex), wallwidth, linetextsettings.getLineStyle(wallindex), true, Line.Creation_Style.BASIC);
								wall.setTexturex(linetextsettings.getLineTexture(wallindex));
								wall.addPtx(new Point(300 * i, 300 * (j+1)));
								wall.addPtx(new Point(300 * (i+1), 300 * (j+1)));
								lines.add(wall);
							} 
							// The same test against the cell to the right puts a vertical wall at
							// x = 300 * (i + 1); each interior edge is checked from one side only,
							// so it gets at most one wall.
							if( ("Stone Floor".equals(t[i][j].getName()) && "Stone Filled".equals(t[i+1][j].getName()) ) ||
								("Stone Floor".equals(t[i+1][j].getName()) && "Stone Filled".equals(t[i][j].getName()) ) ){																	
								Line wall = new Line(walltype, linetextsettings.getLineColor(wallindex), wallwidth, linetextsettings.getLineStyle(wallindex), true, Line.Creation_Style.BASIC);
								wall.setTexturex(linetextsettings.getLineTexture(wallindex));
								wall.addPtx(new Point(300 * (i+1), 300 * j));
								wall.addPtx(new Point(300 * (i+1), 300 * (j+1)));
								lines.add(wall);
							} 
						}
					}					
				}

				// Converts the plan into shapes: room cells turn back to rock, because their
				// floors already exist as room contours, and each corridor cell becomes its own
				// one-square contour before it too is reset to rock.
				for( int i=0; i<t.length; i++ ){
					for( int j=0; j<t[0].length; j++ ){
						if( "Stone Floor 5x5 (lt)".equals(t[i][j].getName()) ){
							t[i][j] = new Terrain("Stone Filled");
						} else if( "Stone Floor".equals(t[i][j].getName()) ){
							// One contour per corridor square, corners at 300-unit multiples; for
							// cell (5, 7) that is (1500, 2100) to (1800, 2400).
							Contour stoneContour = new Contour(100, 275, true, true, "Light Stone", "Dark Rock", 1, 3, true, Line.Creation_Style.BASIC);
							stoneContour.addPtx(new Point(i * 300, j * 300));
							stoneContour.addPtx(new Point((i+1) * 300, j * 300));
							stoneContour.addPtx(new Point((i+1) * 300, (j+1) * 300));
							stoneContour.addPtx(new Point(i * 300, (j+1) * 300));
							roomsNew.add(stoneContour);
							
							// After this pass every cell in the random branch is Stone Filled, so
							// the fill contour below takes that name from t[0][0].
							t[i][j] = new Terrain("Stone Filled");
						}
					}
				}
			} 

			// The square map panel paints no terrain grid, so the grid's fill becomes a shape under
			// all others, filled with that tile.
			Contour fillContour = new Contour(100, 275, false, true, t[0][0].getName(), null, 1, 0, true, Line.Creation_Style.BASIC);
			// t is never null here, because the radio group always leaves one of the two branches
			// selected; in the solid branch t[0][0] holds the chosen terrain, so the fill shows
			// that tile.
			fillContour.addPtx(new Point(0, 0));
			fillContour.addPtx(new Point(t.length * 300, 0));
			fillContour.addPtx(new Point(t.length * 300, t[0].length * 300));
			fillContour.addPtx(new Point(0, t[0].length * 300));
			roomsNew.add(0, fillContour);

			// Only the dimensions go to MapData, not the grid t; the map's look is carried
			// entirely by the contours, lines, items and notes set below.
			MapData md = new MapData(((Integer) widthSpinner.getValue()).intValue(), ((Integer) heightSpinner.getValue()).intValue(), null);
			md.setHexWidth(((Integer) hexWidthSpinner.getValue()).intValue());
			md.setHexHeight(((Integer) hexHeightSpinner.getValue()).intValue());
			md.setTitle("");
			md.setLines(lines);
			md.setContours(roomsNew);
			md.setMapItems(mapitems);
			md.setNotesMap(notes);
			md.setHexNumberSettings(hexnumbersettings);
			// A null file marks the map as new and unsaved; createMap refuses and returns null if
			// a map is already open, and the generated data is then dropped.
			createMap(md, null);
		} 
		else if( ae.getSource() == importButton ){
			try{
	            // The chooser opens in lastUsedDirectory, and a successful pick updates it, so
	            // import and load both reopen where the user last chose a file.
	            JFileChooser fc = new JFileChooser(lastUsedDirectory);

				fc.setAcceptAllFileFilterUsed(false);
				// Turning off the accept-all filter leaves the PNG filter as the only choice, so
				// only PNG files can be picked for tracing.
				fc.setFileFilter(new PNGFileFilter());
				
				int returnVal = fc.showOpenDialog(this);

		        if (returnVal == JFileChooser.APPROVE_OPTION) {
		        	File aFile = fc.getSelectedFile();
		        	
					String filename = aFile.getAbsolutePath();
						
					if( filename != null ){
						// Only the path is recorded here; the image is read when the next map is
						// created, since createMap passes this label's text to SquareMapPanel.
						importFilename.setText(filename);
					} 
					
					lastUsedDirectory = aFile.getParentFile();
		        }
            } catch( Exception ex ){
            	String message = "There was an error while importing your image.\n\n" + ex.getMessage();
            	JOptionPane.showMessageDialog(this, message, "Error importing image", JOptionPane.ERROR_MESSAGE);
            	ex.printStackTrace();
            }
		} else if( ae.getSource() == loadButton ){
			try{
	            // Load uses a file chooser restricted to the dgo extension.
	            JFileChooser fc = new JFileChooser(lastUsedDirectory);
	            
		        fc.setAcceptAllFileFilterUsed(false);
		        fc.setFileFilter(new GenericFileFilter("dgo", "Dungeonographer files"));
		        
		        int returnVal = fc.showOpenDialog(this);
		        
		        if (returnVal == JFileChooser.APPROVE_OPTION) {
		        	// Custom icons from any earlier map are removed before the chosen file is
		        	// read, so they cannot mix with the icons of the file being loaded.
		        	Terrain.removeCustomIcons();
		        	
		        	final JFrame waitFrame = new JFrame("Loading...");
		        	waitFrame.setLayout(new BorderLayout());
		        	waitFrame.add(new JLabel("Loading your design, please wait..."), BorderLayout.NORTH);
		        	JButton cancelLoadButton = new JButton("Cancel");
		        	JPanel cancelPanel = new JPanel();
		        	cancelPanel.add(cancelLoadButton);
		        	waitFrame.add(cancelPanel, BorderLayout.SOUTH);
		        	
		        	// The loader gets this window and the selected file; the Cancel button
		        	// forwards its action event to the loader, which is also the ActionListener
		        	// here.
		        	final FileLoader loader = new FileLoader(this, fc.getSelectedFile());
		        	cancelLoadButton.addActionListener(loader);
		        	loader.start();
				}  
            } catch( Exception ex ){
            	String message = "There was an error while loading your design.\n\n" + ex.getMessage();
            	JOptionPane.showMessageDialog(this, message, "Error loading design", JOptionPane.ERROR_MESSAGE);
            	ex.printStackTrace();
            }
		}
	}

	/**
	 * Connect room to adjacent rooms.
	 *
	 * @param t the t
	 * @param mapitems the mapitems
	 * @param x the x
	 * @param y the y
	 * @param roomwidth the roomwidth
	 * @param roomheight the roomheight
	 * @return true, if successful
	 */
	private boolean connectRoomToAdjacentRooms(Terrain[][] t, List<MapItem> mapitems, int x, int y, int roomwidth, int roomheight) {
		// Each of the four sides is handled in two passes: first look for a 500 door already on a
		// boundary point shared with a room cell, and only if none is found, try to add one.
		boolean alreadyconnected = false;
		boolean hasdoor = false;
		//right side
		for( int k=y; k < y+roomheight; k++ ){
			// The right side looks at the column just past the room, skipped when the room touches
			// the map's right edge. Its door point is the middle of the shared vertical edge, for
			// example x = 1800 and y = 1050 for a room ending at column 6 and row 3.
			if( x+roomwidth < t.length && t[x+roomwidth][k].getName().equals("Stone Floor 5x5 (lt)") ){
				Point pt = new Point((x+roomwidth) * 300, k * 300 + 150);
				if( doesPointHaveMapItem( mapitems, pt, "500" ) ){
					hasdoor = true;
					alreadyconnected = true;
					break;
				}
			}
		}
		// Each room cell beyond this side gets a one-in-four chance in turn; the first success
		// adds a single door and stops the scan, so a side gets at most one new door and may get
		// none.
		if( !hasdoor ){
			for( int k=y; k < y+roomheight; k++ ){
				if( x+roomwidth < t.length && t[x+roomwidth][k].getName().equals("Stone Floor 5x5 (lt)") && Math.random() < 0.25 ){
					Point pt = new Point((x+roomwidth) * 300, k * 300 + 150);																
					mapitems.add(new MapItem("500", "", pt, Color.BLACK, Color.BLACK, 0, 100, 110, 90, Color.BLACK, Color.LIGHT_GRAY, MapItem.generateId(pt.x, pt.y, t.length * 300, t[0].length * 300)));
					alreadyconnected = true;
					break;
				}
			}
		}
		// hasdoor is cleared before each side so a door found on one side does not suppress the
		// scan of the next.
		hasdoor = false;
		
		//left side
		for( int k=y; k < y+roomheight; k++ ){
			// The left side looks at column x - 1 and needs x > 0; its doors sit on the room's own
			// left boundary at x * 300.
			if( x>0 && k < t[x-1].length-1 && t[x-1][k].getName().equals("Stone Floor 5x5 (lt)") ){
				Point pt = new Point((x) * 300, k * 300 + 150);
				if( doesPointHaveMapItem( mapitems, pt, "500" ) ){
					hasdoor = true;
					alreadyconnected = true;
					break;
				}
			}
		}
		if( !hasdoor ){
			for( int k=y; k < y+roomheight; k++ ){
				if( x>0 && k < t[x-1].length-1 && t[x-1][k].getName().equals("Stone Floor 5x5 (lt)") && Math.random() < 0.25 ){
					Point pt = new Point((x) * 300, k * 300 + 150);
					// New doors on the left and bottom sides use shape code 501, while right and
					// top use 500; the existing-door check on every side looks only for 500.
					mapitems.add(new MapItem("501", "", pt, Color.BLACK, Color.BLACK, 0, 100, 110, 90, Color.BLACK, Color.LIGHT_GRAY, MapItem.generateId(pt.x, pt.y, t.length * 300, t[0].length * 300)));
					alreadyconnected = true;
					break;
				}
			}
		}
		hasdoor = false;

		//top side
		for( int k=x; k < x+roomwidth; k++ ){
			// The top side looks at row y - 1 above each column of the room, and its door point is
			// the middle of the room's top edge, k * 300 + 150 across and y * 300 down.
			if( y > 0 && t[k][y-1].getName().equals("Stone Floor 5x5 (lt)") ){
				Point pt = new Point(k * 300 + 150, (y) * 300);
				if( doesPointHaveMapItem( mapitems, pt, "500" ) ){
					hasdoor = true;
					alreadyconnected = true;
					break;
				}
			}
		}
		if( !hasdoor ){
			for( int k=x; k < x+roomwidth; k++ ){
				if( y > 0 && t[k][y-1].getName().equals("Stone Floor 5x5 (lt)") && Math.random() < 0.25 ){
					Point pt = new Point(k * 300 + 150, (y) * 300);
					mapitems.add(new MapItem("500", "", pt, Color.BLACK, Color.BLACK, 0, 100, 110, 0, Color.BLACK, Color.LIGHT_GRAY, MapItem.generateId(pt.x, pt.y, t.length * 300, t[0].length * 300)));
					alreadyconnected = true;
					break;
				}
			}
		}
		hasdoor = false;

		//bottom side
		for( int k=x; k < x+roomwidth; k++ ){
			// The bottom side reads row y + roomheight, bounded by the column's length, so a room
			// resting on the map's bottom edge gets no bottom door.
			if( y+roomheight < t[k].length && t[k][y+roomheight].getName().equals("Stone Floor 5x5 (lt)") ){
				Point pt = new Point(k * 300 + 150, (y+roomheight) * 300);
				if( doesPointHaveMapItem( mapitems, pt, "500" ) ){
					hasdoor = true;
					alreadyconnected = true;
					break;
				}
			}
		}
		if( !hasdoor ){
			for( int k=x; k < x+roomwidth; k++ ){
				if( y+roomheight < t[k].length && t[k][y+roomheight].getName().equals("Stone Floor 5x5 (lt)") && Math.random() < 0.25 ){
					Point pt = new Point(k * 300 + 150, (y+roomheight) * 300);
					mapitems.add(new MapItem("501", "", pt, Color.BLACK, Color.BLACK, 0, 100, 110, 0, Color.BLACK, Color.LIGHT_GRAY, MapItem.generateId(pt.x, pt.y, t.length * 300, t[0].length * 300)));
					alreadyconnected = true;
					break;
				}
			}
		}
		// True when any side already had a 500 door or had one added in this call.
		return alreadyconnected;
	}

	/**
	 * Does point have map item.
	 *
	 * @param mapitems the mapitems
	 * @param pt the pt
	 * @param micode the micode
	 * @return true, if successful
	 */
	private boolean doesPointHaveMapItem(List<MapItem> mapitems, Point pt, String micode) {
		// Linear scan comparing both the exact point and the shape code, so a door with a
		// different code at the same point does not count as a match.
		for( MapItem mi : mapitems ){
			if( mi.getLocation().equals(pt) && mi.getShape().equals(micode) ) return true;
		}
		return false;
	}

	public void restart(){
	}

	/**
	 * Create the map and show it in a frame.
	 *
	 * @param data the map
	 * @param file the file it was loaded from, or null
	 */
	@Override
	protected MapPanel createMap(MapData data, File file) {
		
		// Only one editor may be open: smp stays set from here until the frame closes, and any
		// further create or load is refused with null.
		if( smp != null ){
			JOptionPane.showMessageDialog(this, "You may only have one open map at a time.\nYou currently already have a map open.\n\nPlease close it before starting/loading a new map.",
										  "Existing Map Open", JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		
		System.out.println("creating frame");
		final JFrame f = new JFrame("Dungeonographer Edit Map");
		// This listener clears smp once the frame has really closed. It runs alongside the confirm
		// listener added further down.
		f.addWindowListener(new WindowAdapter(){
			// windowClosed fires only after dispose, so smp is cleared only when the confirm
			// listener below has really shut the frame.
			public void windowClosed(WindowEvent we){
				smp = null;
			}
		});
		if( iconImage != null ) f.setIconImage(iconImage);
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // The frame takes 94 percent of the screen in each direction; on a 1920-pixel-wide screen
        // that is 1804 pixels.
        f.setSize((int)(dim.getWidth() * 0.94), (int)(dim.getHeight() * 0.94));

		System.out.println("creating hexbar");
		HexBar hexbar = new HexBar(0, true);
		LineTextSettings settings = new LineTextSettings();
		// Loaded maps keep their own numbering settings; new ones, whose MapData was given fresh
		// settings, or any data lacking them, get a default instance.
		HexNumberSettings hexnumbersettings = data.getHexNumberSettings() != null ? data.getHexNumberSettings() : new HexNumberSettings();
		
		System.out.println("creating hex settings");
		HexSettings hexsettings = new HexSettings();
		
		System.out.println("creating show/hide panel");
		ShowHidePanel showhidepanel = new ShowHidePanel();
		
		System.out.println("creating square map panel");
		// The panel is built from the parts of the given MapData together with the import path
		// from the label, which is None Set when nothing was chosen.
		smp = new SquareMapPanel(data.getNumHexesWide(), data.getNumHexesHigh(), data.getHexWidth(), data.getHexHeight(), f, hexbar, this,
				   data.getLinesx(), data.getTextsx(), data.getContoursx(), data.getMapItemsx(), null, data.getSymbolMap(), data.getNotesMap(),
				   data.getPreNotesMap(), data.getPostNotesMap(), data.getTextSettings() != null ? data.getTextSettings() : new TextSettingsUI(),
				   hexnumbersettings, null, showhidepanel, importFilename.getText());
		// The panel shows the given map itself; its constructor filled its own data from it.
		data.setTextSettings(smp.data.getTextSettings());
		// After the panel exists, the given MapData takes the panel's text settings and the
		// numbering settings chosen above, is flagged as a square grid and then becomes the
		// panel's data, so later edits and saves go through this one object.
		data.setHexNumberSettings(hexnumbersettings);
		data.setIsSquareGrid(true);
		smp.data = data;
		smp.setFile(file);
		
		// The title shows the upload id, and for loaded maps also the file name; new maps have a
		// null file and show the id only.
		f.setTitle("Dungeonographer Edit Map " + ((smp.file==null)?"ID:" + smp.data.getUploadId() : "Filename:" + smp.file.getName() + " ID:" + smp.data.getUploadId()));
		
        hexbar.setMapPanel(smp);
		
		System.out.println("creating settingsbar");
		SettingsBar settingsbar = new SettingsBar(SettingsBar.SQUARE, hexbar.getGroup(), f, data.getHexWidth(), data.getHexHeight(), showhidepanel);

		smp.setDrawBar(settingsbar);
		hexsettings.setMapPanel(smp);
		settings.setMapPanel(smp);
		// The drawing bar and the settings objects must be wired to smp first, since these calls
		// rely on them being connected.
		smp.reviseHexBar();

		System.out.println("recalculating sizes");
		smp.recalculateAndSetSizes();	//make sure to recalculate positions of hex map items
		
		showhidepanel.setMapPanel(smp);
		
		hexbar.setToolGuide(settingsbar.toolGuide);

		f.setLayout(new BorderLayout());

		System.out.println("setting up tabpane");
		
		JTabbedPane tabbedpane = new JTabbedPane();	
		JScrollPane scrollpane = new JScrollPane();
		scrollpane.getViewport().add(smp);
		tabbedpane.addTab("Edit Map", scrollpane);
		tabbedpane.addTab("Configure Tiles", hexsettings.getPanel());		
		tabbedpane.addTab("Configure Lines/Text", settings.getPanel());
		tabbedpane.addTab("Configure Numbering", hexnumbersettings.getPanel());
				
		showhidepanel.setMapPanel(smp);
		
		System.out.println("setting up splitpane");
		
		JSplitPane splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, true,
				  							   tabbedpane, hexbar );
		splitPane.setOneTouchExpandable(true);
		
		// The overview display is set up against the scroll pane holding the map and then placed
		// first in the settings bar on the left.
		smp.finishOverviewSetup(scrollpane);
		smp.overviewDisplay.setAlignmentX(Component.CENTER_ALIGNMENT);
		settingsbar.add(smp.overviewDisplay, 0);
		
		f.getContentPane().add(settingsbar, BorderLayout.WEST);
		f.getContentPane().add(splitPane, BorderLayout.CENTER);

		// Leaves about 500 pixels on the right for the hex bar; a 1804-pixel frame puts the
		// divider at 1304.
		splitPane.setDividerLocation(f.getWidth() - 500);	//split with hexbar on right, tabbedpane on left

		System.out.println("making frame visible");
		f.setVisible(true);
		// Closing is handed entirely to the windowClosing listener below, so the title-bar close
		// button does nothing without confirmation.
		f.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		f.addWindowListener(new WindowAdapter() { 
		    // On Yes the frame is hidden, reset clears the editor state and dispose then fires
		    // windowClosed; any other answer keeps the map open.
		    public void windowClosing(WindowEvent evt) {
		        int option = JOptionPane.showConfirmDialog(f,
		            "Closing this window will close this Dungeonographer map \n" +
		            "and you will lose any changes since you last saved. \n\n" +
		            "Do you still wish to close the window?", "Confirm Close",
		            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

		        if (option == JOptionPane.YES_OPTION) {
		            f.setVisible(false);
		            reset();
		            f.dispose();
		        }
		    }
		});		
		
		System.out.println("*" + importFilename.getText() + "*");
		// Shows the tracing tip only when an import path was chosen, treating an empty label or
		// the None Set marker as no import.
		if( importFilename.getText() != null && !"".equals(importFilename.getText()) && !"None Set".equals(importFilename.getText()) ){
			JOptionPane.showMessageDialog(f, "You've chosen to import a map for tracing purposes.\n" +
											 "\n" +
											 "Use the \"Opacity\" widget in the bottom right corner to make\n" +
											 "your map more translucent (a lower opacity) or more solid (a\n" +
											 "higher opacity) as needed.  At times you may want to make your\n" +
											 "map more translucent to better see the imported map image\n" +
											 "underneath. If you do not wish to see the map underneath at all\n" +
											 "set the opacity to 100%\n" +
											 "\n" +
											 "Initially, the map you are tracing is scaled to fit the entire\n" +
											 "width and height of the new map.  These settings may be changed\n" +
											 "by using the underlay spinner controls to the left of the map.\n" +
											 "The x and y position of the upper left corner of the map may be\n" +
											 "moved based on a percentage of hexes.  For example, 150% x and\n" +
											 "200% y will move the image you are tracing over 1.5 columns and\n" +
											 "down 2 columns. The width and height of the traced map can also\n" +
											 "be resized.  In these cases, the percentages are relative to the\n" +
											 "new map's size.  So 100% wide and 100% high will scale the map\n" +
											 "traced to the full size of the new map.  Negative percentages are\n" +
											 "allowed for the x and y settings, but not the width and height.\n" +
											 "\n" +
											 "Be sure to set the opacity to 100% if you export your map image."
											 , "Tracing Tip", JOptionPane.INFORMATION_MESSAGE );
		}
		// The same panel stays in smp until the frame is closed, so callers and later button
		// presses see one shared editor.
		return smp;
	}
	
	/**
	 * Reset.
	 */
	private void reset(){
		// Drops the panel's background image references as well as smp itself, so the next
		// createMap call is allowed.
		if( smp != null ){
			smp.backgroundImage = null;
			smp.backgroundImageOrig = null;
			smp = null;
		}
	}

	/**
	 * For a given terrain, return the probability of every type of terrain for
	 * use in board generation.
	 *
	 * @param t the t
	 * @return The probabilities for the given terrain in the order of the
	 * terrain.values() method.
	 */
	protected double[] getTerrainProbabilities(TerrainInfo t) {
		// Maps each of eleven named terrains to its spinner group; any other name returns null.
		JSpinner[] spinners = null;
		
		if( "Rocky Desert".equals( t.getName() ) )	spinners = rockyDesertSpinner;
		else if( "Sandy Desert".equals( t.getName() ) ) spinners = sandyDesertSpinner;
		else if( "Grassland".equals( t.getName() ) ) spinners = grasslandSpinner;
		else if( "Farmland".equals( t.getName() ) ) spinners = farmlandSpinner;
		else if( "Light Forest".equals( t.getName() ) ) spinners = lightForestSpinner;
		else if( "Heavy Forest".equals( t.getName() ) ) spinners = heavyForestSpinner;
		else if( "Forested Hills".equals( t.getName() ) ) spinners = forestedHillsSpinner;
		else if( "Forested Mountains".equals( t.getName() ) ) spinners = forestedMountainsSpinner;
		else if( "Hills".equals( t.getName() ) ) spinners = rockyHillsSpinner;
		else if( "Mountains".equals( t.getName() ) ) spinners = mountainsSpinner;
		else if( "Ocean".equals( t.getName() ) ) spinners = oceanSpinner;
		
		if( spinners == null ) return null;
		
		double[] d = new double[spinners.length];
		int count = 0;
		for( JSpinner spinner : spinners ){
			// Spinner values are percentages, so each is divided by 100; a spinner at its default
			// of 5.0 gives 0.05. The order of the result follows the spinner order within the
			// group.
			d[count] = ((Double) spinner.getValue()).doubleValue();
			d[count] = d[count] / 100;
			count++;
		}

		return d;
	}
	
	/**
	 * The Class WallTypeDisplay.
	 */
	class WallTypeDisplay{
		
		/** The value and its display text. */
		String value, display;
		
		/**
		 * Instantiates a new wall type display.
		 *
		 * @param value the value
		 */
		public WallTypeDisplay(String value){
			// value keeps the full line tag, which the generator passes to LineTextSettings, while
			// display is only for the combo.
			this.value = value;
			if( value.indexOf(' ') > 0 ) //strip out the prefix before the first space
				display = value.substring( value.indexOf(' ') + 1 );
			else
				display = value;
			
			// Drops everything up to and including the first space, unless the space is at index
			// 0, then turns underscores into spaces; a tag such as x medium_rock_wall is shown as
			// medium rock wall.
			display = display.replaceAll("_", " ");
		}
		
		/**
		 * To string.
		 *
		 * @return the string
		 */
		@Override
		public String toString(){
			// JComboBox renders items through toString, so the combo lists the shortened text
			// while getSelectedItem still returns the full object.
			return display;
		}
	}
	
	/**
	 * Creates the random dungeon settings frame.
	 */
	protected void createAdvancedFrame(){
		// Every widget the random-dungeon branch of actionPerformed reads is created here, so this
		// must run before any generate press.
		advancedFrame = new JFrame("Random Dungeon Settings");
		advancedFrame.setLayout(new BorderLayout());
		
		JLabel instrLabel = new JLabel("<html>These settings configure the random dungeon generator.<br>Note: this is a 'first cut' so expect the generator to be updated soon.");
		instrLabel.setFont(ADVANCED_FRAME_FONT);
		advancedFrame.add(instrLabel, BorderLayout.NORTH);
		
		JPanel advancedMainPanel = new JPanel();
		advancedMainPanel.setLayout(new GridLayout(11, 1));
		
		JPanel roompercentpanel = new JPanel();
		roompercentpanel.add(new JLabel("% Area Used for Rooms:"));
		// Room coverage runs from 10 to 80 percent in steps of 5, with 30 as the default;
		// actionPerformed turns it into the square total that its room loop counts toward.
		SpinnerNumberModel rspinnermodel = new SpinnerNumberModel(30, 10, 80, 5);	//initial, min, max, step amount
		percentRoomsSpinner = new JSpinner(rspinnermodel);	
		roompercentpanel.add(percentRoomsSpinner);
		advancedMainPanel.add(roompercentpanel);
		
		addCorridorsCheckBox = new JCheckBox("Add Corridors");
		addCorridorsCheckBox.setSelected(true);
		advancedMainPanel.add(addCorridorsCheckBox);

		wallTypeCombo = new JComboBox();

		// Only line tags containing wall are offered as wall styles; each tag becomes a
		// WallTypeDisplay item.
		for( String s : LineTextSettings.LINE_TAGS ){
			if( s.contains("wall") ){
				WallTypeDisplay w = new WallTypeDisplay(s);
				wallTypeCombo.addItem(w);
				
				// Preselects the medium rock wall style; if several tags contain that text, the
				// last one added stays selected.
				if( s.contains("medium_rock_wall") ) wallTypeCombo.setSelectedItem(w);
						
			}
		}
		
		JPanel wallpanel = new JPanel();
		wallpanel.add(new JLabel("Wall Style:"));
		wallpanel.add(wallTypeCombo);
		advancedMainPanel.add(wallpanel);
		
		addRoomWallsCheckBox = new JCheckBox("Add Walls Around Rooms");
		addRoomWallsCheckBox.setSelected(true);
		advancedMainPanel.add(addRoomWallsCheckBox);
		
		addCorridorWallsCheckBox = new JCheckBox("Add Walls Around Corridors");
		addCorridorWallsCheckBox.setSelected(true);
		advancedMainPanel.add(addCorridorWallsCheckBox);
		
		addDoorsCheckBox = new JCheckBox("Add Doors");
		addDoorsCheckBox.setSelected(true);
		advancedMainPanel.add(addDoorsCheckBox);
		
		advancedMainPanel.add(addCorridorsCheckBox);
		
		advancedMainPanel.add(new JLabel("Room Floor Tile Type:"));

		roomFloorTileList = new JComboBox();
		roomFloorTileList.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		for( TerrainInfo ti : Terrain.TERRAIN_INFOS.values() ){
			// Stone Filled is left out of both floor lists, since the generator uses it for solid
			// rock.
			if( ti.getBackgroundColor() != null && !"Stone Filled".equals(ti.getName()) ) roomFloorTileList.addItem( ti.getName() );
		}
		
		roomFloorTileList.setSelectedItem("Stone Floor 5x5 (lt)");
		
		advancedMainPanel.add(roomFloorTileList);
	
		advancedMainPanel.add(new JLabel("Corridor Floor Tile Type:"));

		corridorFloorTileList = new JComboBox();
		corridorFloorTileList.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		for( TerrainInfo ti : Terrain.TERRAIN_INFOS.values() ){
			if( ti.getBackgroundColor() != null && !"Stone Filled".equals(ti.getName()) ) corridorFloorTileList.addItem( ti.getName() );
		}
		
		corridorFloorTileList.setSelectedItem("Stone Floor");
		
		advancedMainPanel.add(corridorFloorTileList);

		advancedMainPanel.add(new JLabel("Dungeon Type:"));
		// The combo lists the enum constants directly, so it shows their toString text; index 0
		// preselects the first dungeon type.
		dungeonTypeCombo = new JComboBox(DUNGEON_TYPES.values());
		dungeonTypeCombo.setSelectedIndex(0);
		advancedMainPanel.add(dungeonTypeCombo);
		
		advancedFrame.add(advancedMainPanel, BorderLayout.CENTER);
		
		JPanel buttonpanel = new JPanel(new BorderLayout());
		
		afHelpButton.addActionListener(this);

		buttonpanel.add(afStartButton, BorderLayout.EAST);	
		// This button triggers the random branch of actionPerformed whatever radio is selected in
		// the main window.
		afStartButton.addActionListener(this);
		
		advancedFrame.add(buttonpanel, BorderLayout.SOUTH);
		
		advancedFrame.pack();
	}

	/**
	 * Adds a label, eleven percentage spinners and a subtotal label to the grid panel in that
	 * order; count picks which entry of subtotalLabels this group fills.
	 */
	protected JSpinner[] setSpinnerGroup(JPanel gridPanel, String slabel, int count){
		JLabel label = new JLabel(slabel);
		label.setFont(ADVANCED_FRAME_FONT);
		gridPanel.add(label);
		
		JSpinner[] spinners = new JSpinner[11];
		for( int i=0; i<11; i++ ){
		
			// Each spinner runs from 0 to 100 percent in half-point steps and starts at 5.0; this
			// listener makes every change recompute the subtotals.
			SpinnerNumberModel percentspinnermodel = new SpinnerNumberModel(5.0, 0.0, 100.0, 0.5);	//initial, min, max, step amount
			spinners[i] = new JSpinner(percentspinnermodel);	
			spinners[i].addChangeListener(this);
				
			if( i == 0 ) spinners[i].setValue(new Integer(6));
			gridPanel.add(spinners[i]);
		}
		
		// The subtotal label starts at 0 and is later rewritten by updateSubtotal with the group's
		// sum.
		subtotalLabels[count] = new JLabel(" 0");
		subtotalLabels[count].setAlignmentX(Component.RIGHT_ALIGNMENT);
		subtotalLabels[count].setFont(ADVANCED_FRAME_FONT);
		JPanel wrapperpanel = new JPanel(new BorderLayout());
		wrapperpanel.add(subtotalLabels[count], BorderLayout.EAST);
		gridPanel.add(wrapperpanel);

		return spinners;
	}

	/**
	 * Copies the chosen dataset into the spinners as percentages, so a stored 0.05 shows as 5.0;
	 * all eleven terrain names must be registered, and each value array may hold at most as many
	 * entries as its spinner group.
	 */
	protected void setAdvancedFrameValues(int dataset){
		double[] values;
		values = Terrain.TERRAIN_INFOS.get("Rocky Desert").getTerrainValues(dataset);
		for( int i=0; i<values.length; i++ ){
			rockyDesertSpinner[i].setValue(values[i]*100);
		}
		values = Terrain.TERRAIN_INFOS.get("Sandy Desert").getTerrainValues(dataset);
		for( int i=0; i<values.length; i++ ){
			sandyDesertSpinner[i].setValue(values[i]*100);
		}
		values = Terrain.TERRAIN_INFOS.get("Grassland").getTerrainValues(dataset);
		for( int i=0; i<values.length; i++ ){
			grasslandSpinner[i].setValue(values[i]*100);
		}
		values = Terrain.TERRAIN_INFOS.get("Farmland").getTerrainValues(dataset);
		for( int i=0; i<values.length; i++ ){
			farmlandSpinner[i].setValue(values[i]*100);
		}
		values = Terrain.TERRAIN_INFOS.get("Light Forest").getTerrainValues(dataset);
		for( int i=0; i<values.length; i++ ){
			lightForestSpinner[i].setValue(values[i]*100);
		}
		values = Terrain.TERRAIN_INFOS.get("Heavy Forest").getTerrainValues(dataset);
		for( int i=0; i<values.length; i++ ){
			heavyForestSpinner[i].setValue(values[i]*100);
		}
		values = Terrain.TERRAIN_INFOS.get("Forested Hills").getTerrainValues(dataset);
		for( int i=0; i<values.length; i++ ){
			forestedHillsSpinner[i].setValue(values[i]*100);
		}
		values = Terrain.TERRAIN_INFOS.get("Forested Mountains").getTerrainValues(dataset);
		for( int i=0; i<values.length; i++ ){
			forestedMountainsSpinner[i].setValue(values[i]*100);
		}
		values = Terrain.TERRAIN_INFOS.get("Hills").getTerrainValues(dataset);
		for( int i=0; i<values.length; i++ ){
			rockyHillsSpinner[i].setValue(values[i]*100);
		}
		values = Terrain.TERRAIN_INFOS.get("Mountains").getTerrainValues(dataset);
		for( int i=0; i<values.length; i++ ){
			mountainsSpinner[i].setValue(values[i]*100);
		}
		values = Terrain.TERRAIN_INFOS.get("Ocean").getTerrainValues(dataset);
		for( int i=0; i<values.length; i++ ){
			oceanSpinner[i].setValue(values[i]*100);
		}
	}
	
	/**
	 * One change anywhere recomputes all eleven subtotals, so the listener does not need to know
	 * which spinner fired.
	 */
	@Override
	public void stateChanged(final ChangeEvent ce){
		updateSubtotal(rockyDesertSpinner, 0);
		updateSubtotal(sandyDesertSpinner, 1);
		updateSubtotal(grasslandSpinner, 2);
		updateSubtotal(farmlandSpinner, 3);
		updateSubtotal(lightForestSpinner, 4);
		updateSubtotal(heavyForestSpinner, 5);
		updateSubtotal(forestedHillsSpinner, 6);
		updateSubtotal(forestedMountainsSpinner, 7);
		updateSubtotal(rockyHillsSpinner, 8);
		updateSubtotal(mountainsSpinner, 9);
		updateSubtotal(oceanSpinner, 10);
	}
	
	/**
	 * Sums the raw percentage values of one group; a group of eleven spinners at 5.0 shows 55.0. A
	 * null group leaves the sum at 0.0.
	 */
	protected void updateSubtotal(JSpinner[] spinners, final int labelindex){
		double subtotal = 0.0;
		double value;

		if( spinners != null ){
			for( int i=0; i<spinners.length; i++ ){
				value = ((Double) spinners[i].getValue()).doubleValue();
				subtotal += value;
			}
		}
		
		// Writes the sum with a leading space, such as  55.0, and only when the label array and
		// the slot exist.
		if( subtotalLabels != null && subtotalLabels[labelindex] != null )
			subtotalLabels[labelindex].setText(" " + subtotal);
	}	
	
	/**
	 * The main method.
	 *
	 * @param args the arguments
	 */
    public static void main(String[] args){
    	// An optional first argument is passed to startOgrapher; with no arguments it gets null.
    	String s = null;
    	if( args.length > 0 ){
    		s = args[0];
    	}
        startOgrapher(s, "Dungeonographer", "com.obvibex.mapgen.Dungeonographer");
        
        // After start-up, the program name and VERSION are passed to showUpdates along with two
        // fixed addresses.
        showUpdates("http://updates.example/releases/", "http://updates.example/dun-config.properties", "Dungeonographer", VERSION);
    }
}
