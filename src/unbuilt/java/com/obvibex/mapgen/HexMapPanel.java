/*
 * Swing panel that shows and edits a grid of hex terrain laid out as true columns or true rows,
 * plus the lines, texts, contours, notes and map items held in inherited fields. The constructor
 * adopts the caller's collections or empty ones, registers itself on the HexBar controls, may load
 * a PNG underlay and, given no terrain, generates a map from random swatches, neighbour-weighted
 * growth and a nearest-hex fill. paint draws every layer in a fixed order and rebuilds the map key
 * each time; actionPerformed dispatches menu and toolbar events by their source. Hex geometry
 * reads the orientation menu items and Terrain's static hex size, so both must be set first.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.terrain.FreeTerrain;
import com.obvibex.mapgen.terrain.Terrain;
import com.obvibex.mapgen.terrain.TerrainInfo;
import com.obvibex.util.GenericFileFilter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;

/**
 * The panel registers itself as action, change and menu listener on its own menus and on HexBar
 * controls, so each handler below must tell events apart by their source object; key and mouse
 * handling come through the superclass, since the constructor passes this to addKeyListener and
 * addMouseListener.
 */
public class HexMapPanel extends MapPanel implements ActionListener, ChangeListener, MenuListener {



	public static final boolean DEBUG_PAINT_TIME = false;

	/**
	 * Popup of terrain and feature choices filled by createPopupMenu; rightMouseClicked builds and
	 * shows its own local popup instead of this one.
	 */
	JPopupMenu popup = null;

	/**
	 * Each item carries a prototype Terrain built from its terrain name; actionPerformed copies
	 * that prototype into the hex at selectedx, selectedy, so the prototype itself never ends up
	 * in the grid.
	 */
	TerrainMenuItem farmlandMI, grasslandMI, lightForestMI, heavyForestMI, jungleMI,
					swampMI, marshMI, hillsMI, forestedHillsMI,
					mountainMI, mountainsMI, forestedMountainMI, forestedMountainsMI, volcanoMI,
					badlandsMI, cactusMI, heavyCactusMI, rockyDesertMI, sandDunesMI, sandyDesertMI,
					oceanMI, seaMI, shoalsMI, reefsMI;

	/**
	 * Items carrying a feature key that actionPerformed adds to the selected hex through
	 * addFeature, using the HexBar's current colour, GM-only and icon options.
	 */
	FeatureMenuItem noFeatureMI, capitalMI, fortMI;


	/**
	 * When checked, paint covers everything outside a zigzag icosahedral band with two filled
	 * polygons, and saving passes its state to saveMap.
	 */
	JCheckBoxMenuItem icosahedralMI;

	/**
	 * Radio pair in one ButtonGroup: true columns drops odd columns by half a hex, true rows
	 * shifts odd rows right by half a hex; getHexPointX, getHexPointY, sizing, snapping, selection
	 * and the brushes all branch on these.
	 */
	JRadioButtonMenuItem verticalStackHexesMI, horizontalRowHexesMI;
	/**
	 * Static so getShowHexTerrainIcons can be asked without a panel; that getter reports true
	 * while the item is null.
	 */
	static JCheckBoxMenuItem showHexTerrainIconsMI;
	JMenuItem addRandomFeaturesMI, terrainWizardMI, terrainWizardRandomMI, undoTerrainWizardMI, cityBlockWizardMI;
	JMenu orientationMI;
	/**
	 * Offscreen map key, rebuilt by createMapKeySouth or createMapKeyEast on every paint while a
	 * key is enabled; recalculateAndSetSizes enlarges the panel by its height or width.
	 */
	BufferedImage mapKeyImage = null;

	/**
	 * Arguments that may be null (the collections, t and importfn) get defaults here; the HexBar,
	 * the three settings objects and the ShowHidePanel are dereferenced without checks, so they
	 * must be supplied. Later steps depend on earlier ones: static hex size, listeners,
	 * collections, sizing, underlay, settings back-links, terrain, then menus.
	 */
	public HexMapPanel(int w, int h, int hexw, int hexh, JFrame f,
			HexBar hb, Ographer gen, Terrain t[][], List<Line> l,
			List<Text> txt, List<Contour> contours, List<MapItem> mapitems, List<FreeTerrain> freeterrain,
			List<Token> tokens, Map<Point,SimpleSymbol> symbolmap, Map<Point,Note> notesmap,
			List<Note> preNotes, List<Note> postNotes, HexSettings hexsettings,
			LineTextSettings settings, HexNumberSettings hexnumbersettings,
			Map<String, Object> mapkeysettings,
			ShowHidePanel shp, String importfn) {
		super();

		// Focusable so key events reach the panel through the key listener registered next.
		setFocusable(true);

		addKeyListener(this);

		this.showHidePanel = shp;

		setLayout(null);

		setBackground(Color.WHITE);

		this.numHexesWide = w;
		this.numHexesHigh = h;
		this.hexWidth = hexw;
		this.hexHeight = hexh;

		// Terrain holds the hex size statically, and every Terrain.getHexWidth and getHexHeight
		// call in this class reads it, so it must be set before the icons are rescaled and before
		// recalculateAndSetSizes runs.
		Terrain.setHexHeight(hexHeight);
		Terrain.setHexWidth(hexWidth);


		this.parentFrame = f;

		this.hexBar = hb;
		// Selects the full icon set: isSimple is a static flag, so the change applies to every
		// Terrain, and the HexBar is told to match.
		TerrainInfo.isSimple = false;
		Terrain.rescaleTerrainIcons(hexWidth, hexHeight);
		hexBar.useSimpleIcons(false);

		// Climbs to the top-level container and repaints it so the whole window reflects the icon
		// change.
		Component c = this;
		while(c.getParent() != null) {
			c = c.getParent();
		}

		c.repaint();

		hexNumberSettings = hexnumbersettings;
		ographer = gen;



		// Registers this panel on the line, shape and selection controls; actionPerformed and the
		// change handler identify each control by reference, so a control added to the HexBar
		// needs both a registration here and a branch there.
		hexBar.selectLineButton.addActionListener(this);
		hexBar.getUndoLinePtButton().addActionListener(this);
		hexBar.getNewLineButton().addActionListener(this);
		for(int i=0; i<hexBar.getLineButtons().length; i++) {
			hexBar.getLineButtons()[i].addActionListener(this);
		}

		hexBar.getArbLineWidthSpinner().addChangeListener(this);
		hexBar.getArbLineColorChooser().addChangeListener(this);
		hexBar.getArbLineStrokeList().addActionListener(this);

		hexBar.getLInfrastructureFeatureCB().addChangeListener(this);
		hexBar.getLPoliticalFeatureCB().addChangeListener(this);
		hexBar.getLNaturalFeatureCB().addChangeListener(this);
		hexBar.getSelectLineButton().addChangeListener(this);

		hexBar.getGMOnlyCheckBox().addChangeListener(this);
		hexBar.getStyledLineHashInvertButton().addActionListener(this);


		hexBar.getDeleteTextButton().addActionListener(this);
		hexBar.deleteLineButton.addActionListener(this);

		hexBar.getToFrontButton().addActionListener(this);
		hexBar.getToBackButton().addActionListener(this);
		hexBar.getEditShapePanel().deleteSelectedButton.addActionListener(this);
		hexBar.getEditShapePanel().moveShapeToFrontButton.addActionListener(this);
		hexBar.getEditShapePanel().moveShapeToBackButton.addActionListener(this);
		hexBar.getSelectMapItemButton().addChangeListener(this);

		// Must exist before the first paint, because paint reads its keyPosition on every call.
		mapKeyFrame = new MapKeyFrame(this, mapkeysettings);

		// The caller's collections are adopted by reference, not copied, so edits made through
		// this panel change the caller's lists; a null argument becomes an empty collection so
		// drawing and editing code can iterate without null checks.
		if(l!=null) {
			lines = l;
		}
		else {
			lines = new ArrayList<Line>();
		}

		if(contours!=null) {
			this.contours = contours;
		}
		else {
			this.contours = new ArrayList<Contour>();
		}


		if(txt!=null) {
			texts = txt;
		}
		else {
			texts = new ArrayList<Text>();
		}

		if(mapitems!=null) {
			mapItems = mapitems;
		}
		else {
			mapItems = new ArrayList<MapItem>();
		}

		if(freeterrain!=null) {
			freeTerrain = freeterrain;
		}
		else {
			freeTerrain = new ArrayList<FreeTerrain>();
		}

		if(symbolmap != null) {
			symbolMap = symbolmap;
		}
		else {
			symbolMap = new HashMap<Point,SimpleSymbol>();
		}

		if(notesmap != null) {
			this.notesMap = notesmap;
		}
		else {
			notesMap = new HashMap<Point,Note>();
		}

		// Same defaulting for the two note lists, done by assigning first and replacing a null
		// afterwards.
		preNotesMap = preNotes;
		if(preNotesMap == null) {
			preNotesMap = new ArrayList<Note>();
		}
		postNotesMap = postNotes;
		if(postNotesMap == null) {
			postNotesMap = new ArrayList<Note>();
		}


		// Runs before createMenu, so horizontalRowHexesMI is still null and the true-column size
		// formula applies; the underlay branch only acts once backgroundImageOrig holds an image.
		recalculateAndSetSizes();
        // Loads the underlay only for a real file name; the string None Set counts as no file.
        // Every PNG reader the registry returns is pointed at the same stream and asked for image
        // 0, each overwriting backgroundImageOrig, and any exception is printed while construction
        // continues.
        if(importfn != null && !importfn.equals("") && !importfn.equals("None Set")) {
			try {
				ImageInputStream iis = new MemoryCacheImageInputStream(new FileInputStream(importfn));

				Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("png");

                while(irs.hasNext()) {
					ImageReader ir = irs.next();
					ir.setInput(iis);

					backgroundImageOrig = ir.read(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
                System.out.println("NO read:"+f);
			}
		}

		setVisible(true);

        addMouseListener(this);
        addMouseMotionListener(this);

        // Each of the three settings objects receives a back-reference to this panel through
        // setMapPanel.
        this.settings = settings;
        this.settings.setMapPanel(this);

        hexNumberSettings = hexnumbersettings;
        hexNumberSettings.setMapPanel(this);


        hexSettings = hexsettings;
        hexSettings.setMapPanel(this);

		hexBar.updateStyledTextButtons();

		// With no grid supplied, a Blank-filled array is created and generateHexes builds a random
		// map; that needs ographer, set above, whose terrain labels and probability tables drive
		// generation, and it ends with the terrain wizard, which swaps in a new array and keeps
		// this one as oldTerrain.
		if(t==null) {
			this.terrain = new Terrain[numHexesWide][numHexesHigh];
			generateHexes();
		}
		else {
			this.terrain = t;
		}
		// Menus come last, yet getHexPointX, getHexPointY, normalizePoint and paint dereference
		// verticalStackHexesMI or horizontalRowHexesMI, so none of them can run before createMenu
		// has built those items.
		createPopupMenu();
		createMenu(f);



	}

	/**
	 * Column layout: width is three quarters of a hex per column plus the last quarter, height is
	 * whole hexes plus the half-hex drop of odd columns. Example with 10 x 8 hexes of 40 x 35
	 * pixels: width 10*30+10 = 310, height 8*35+17 = 297.
	 */
	public void recalculateAndSetSizes() {

		int panelwidth = (int) (numHexesWide * Terrain.getHexWidth()*3.0/4.0 + Terrain.getHexWidth()/4.0);
		int panelheight = numHexesHigh * Terrain.getHexHeight() + hexHeight/2;

		// Row layout swaps the roles: whole hexes plus a half across, three quarters of a hex per
		// row plus a quarter down, so the same grid gives 400+20 = 420 by (int)(210+8.75) = 218.
		// The null check matters because the constructor calls this before the menu exists.
		if(horizontalRowHexesMI != null && horizontalRowHexesMI.isSelected()) {
			panelwidth = (numHexesWide * Terrain.getHexWidth()) + Terrain.getHexWidth()/2;
			panelheight = (int) (numHexesHigh*Terrain.getHexHeight()*3.0/4.0 + Terrain.getHexHeight()/4.0);
		}


		// The underlay is rescaled from the original by the two percentage spinners, e.g. an
		// 800-pixel-wide image at 150 becomes 1200 pixels; the values are cast to Double, so the
		// spinner models must hold Double values.
		if(backgroundImageOrig != null) {
			int neww = (int) (backgroundImageOrig.getWidth(this) * (Double)settingsBar.underlayWidthSpinner.getValue()/100.0);
			int newh = (int) (backgroundImageOrig.getHeight(this) * (Double)settingsBar.underlayHeightSpinner.getValue()/100.0);
			backgroundImage = backgroundImageOrig.getScaledInstance(neww, newh, Image.SCALE_FAST);
		}

		// The key image adds space on the side named by keyPosition: a position containing Below
		// adds its height, one containing Right adds its width.
		if(mapKeyImage != null) {
			if(mapKeyFrame.keyPosition.contains("Below")) {
				panelheight += mapKeyImage.getHeight();
			}
			if(mapKeyFrame.keyPosition.contains("Right")) {
				panelwidth += mapKeyImage.getWidth();
			}
		}

		// Both calls are needed: setSize changes the panel at once, while the preferred size is
		// what an enclosing scroll pane or layout reads.
		setSize(panelwidth, panelheight);
		setPreferredSize(new Dimension(panelwidth, panelheight));
	}


	/**
	 * Builds the File, Options, Tools and Help menus and installs them on the frame, replacing any
	 * existing menu bar; each item reports to actionPerformed, which recognises it by the field it
	 * is stored in.
	 */
	protected void createMenu(JFrame f) {

		JMenuBar menubar = new JMenuBar();
		JMenu filemenu = new JMenu("File");
		saveMI = new JMenuItem("Save");
		saveMI.addActionListener(this);
		filemenu.add(saveMI);
		saveAsMI = new JMenuItem("Save As...");
		saveAsMI.addActionListener(this);
		filemenu.add(saveAsMI);
		exportPngAsIsMI = new JMenuItem("Export Current Size as PNG Image");
		exportPngAsIsMI.addActionListener(this);
		filemenu.add(exportPngAsIsMI);
		exportPngMI = new JMenuItem("Resize and Export as PNG Image");
		exportPngMI.addActionListener(this);
		filemenu.add(exportPngMI);
		exportAreaPngMI = new JMenuItem("Select Area, Resize and Export as PNG Image");
		exportAreaPngMI.addActionListener(this);
		filemenu.add(exportAreaPngMI);

		exportJpgMI = new JMenuItem("Export as JPG Image");
		exportJpgMI.addActionListener(this);

		// The HTML notes export item is placed in the File menu only when the STANDALONE flag is
		// set.
		exportHtmlMI = new JMenuItem("Export Notes as basic HTML");
		exportHtmlMI.addActionListener(this);
		if(Hexographer.STANDALONE) {
			filemenu.add(exportHtmlMI);
		}

		uploadMI = new JMenuItem("Upload");
		uploadMI.addActionListener(this);
		filemenu.add(uploadMI);

		quickUploadMI = new JMenuItem("Quick Upload");
		quickUploadMI.addActionListener(this);
		filemenu.add(quickUploadMI);

		menubar.add(filemenu);


		printMI = new JMenuItem("Print");
		printMI.addActionListener(this);
		filemenu.add(printMI);
		printAreaMI = new JMenuItem("Select and Print Area");
		printAreaMI.addActionListener(this);
		filemenu.add(printAreaMI);

		JMenu optionsmenu = new JMenu("Options");

		// Placement options are check-box items inside ButtonGroups, so each group behaves like a
		// radio set with One-to-One preselected; they get no listener here, so only their selected
		// state carries the choice.
		ButtonGroup terraingroup = new ButtonGroup();
		JMenu terrainplacementmenu = new JMenu("Terrain Placement");
		terrainOneToOneMI = new JCheckBoxMenuItem("One-to-One");
		terraingroup.add(terrainOneToOneMI);
		terrainOneToOneMI.setSelected(true);
		terrainplacementmenu.add(terrainOneToOneMI);
		terrainFreeformMI = new JCheckBoxMenuItem("Freeform");
		terraingroup.add(terrainFreeformMI);
		terrainplacementmenu.add(terrainFreeformMI);
		terrainFreeIconOnlyMI = new JCheckBoxMenuItem("Freeform, Icon only");
		terraingroup.add(terrainFreeIconOnlyMI);
		terrainplacementmenu.add(terrainFreeIconOnlyMI);
		optionsmenu.add(terrainplacementmenu);

		ButtonGroup featuregroup = new ButtonGroup();
		JMenu featureplacementmenu = new JMenu("Feature Placement");
		featureOneToOneMI = new JCheckBoxMenuItem("One-to-One");
		featuregroup.add(featureOneToOneMI);
		featureOneToOneMI.setSelected(true);
		featureplacementmenu.add(featureOneToOneMI);
		featureSnapMI = new JCheckBoxMenuItem("Snap to Even Spots");
		featuregroup.add(featureSnapMI);
		featureplacementmenu.add(featureSnapMI);
		featureFreeformMI = new JCheckBoxMenuItem("Freeform");
		featuregroup.add(featureFreeformMI);
		featureplacementmenu.add(featureFreeformMI);
		optionsmenu.add(featureplacementmenu);


		// Large-area drawing is read by setTerrain to paint a hex together with its ring of
		// neighbours; new line widths start out independent of hex size.
		largeDrawTerrainMI = new JCheckBoxMenuItem("Draw Large Area Terrain");
		largeDrawTerrainMI.addActionListener(this);
		optionsmenu.add(largeDrawTerrainMI);
		icosahedralMI = new JCheckBoxMenuItem("Use Icosahedral Template");
		icosahedralMI.addActionListener(this);
		optionsmenu.add(icosahedralMI);
		linesIndependentOfHexSizeMI = new JCheckBoxMenuItem("Make New Line Widths Independent of Hex Size");
		linesIndependentOfHexSizeMI.addActionListener(this);
		linesIndependentOfHexSizeMI.setSelected(true);
		optionsmenu.add(linesIndependentOfHexSizeMI);

		// True columns is preselected, so a new panel uses the column geometry; switching in
		// either direction goes through actionPerformed, which recalculates the panel size.
		orientationMI = new JMenu("Hex Orientation");
		optionsmenu.add(orientationMI);
		ButtonGroup group = new ButtonGroup();
		this.verticalStackHexesMI = new JRadioButtonMenuItem("True columns");
		verticalStackHexesMI.addActionListener(this);
		verticalStackHexesMI.setSelected(true);
		group.add(verticalStackHexesMI);
		orientationMI.add(verticalStackHexesMI);
		
		this.horizontalRowHexesMI = new JRadioButtonMenuItem("True rows");
		horizontalRowHexesMI.addActionListener(this);
		group.add(horizontalRowHexesMI);
		orientationMI.add(horizontalRowHexesMI);


		menubar.add(optionsmenu);



		JMenu toolsmenu = new JMenu("Tools");
		resizeNumHexesMI = new JMenuItem("Expand/Shrink Number of Hexes...");
		resizeNumHexesMI.addActionListener(this);
		toolsmenu.add(resizeNumHexesMI);

		mapKeySetupMI = new JMenuItem("Configure Map Key...");
		mapKeySetupMI.addActionListener(this);
		toolsmenu.add(mapKeySetupMI);

		makeChildMapMI = new JMenuItem("Make Child Map");
		makeChildMapMI.addActionListener(this);
		toolsmenu.add(makeChildMapMI);

		toolsmenu.addSeparator();

		terrainWizardMI = new JMenuItem("Run Terrain Wizard");
		terrainWizardMI.addActionListener(this);
		toolsmenu.add(terrainWizardMI);

		terrainWizardRandomMI = new JMenuItem("Run Terrain Wizard w/Randomness");
		terrainWizardRandomMI.addActionListener(this);
		toolsmenu.add(terrainWizardRandomMI);

		// Starts disabled because nothing can be swapped back yet; runTerrainWizard enables it
		// after it stores oldTerrain.
		undoTerrainWizardMI = new JMenuItem("Undo/Redo Last Terrain Wizard");
		undoTerrainWizardMI.setEnabled(false);
		undoTerrainWizardMI.addActionListener(this);
		toolsmenu.add(undoTerrainWizardMI);

		addRandomFeaturesMI = new JMenuItem("Add Random Features...");
		addRandomFeaturesMI.addActionListener(this);
		toolsmenu.add(addRandomFeaturesMI);

		cityBlockWizardMI = new JMenuItem("Fill City Block...");
		cityBlockWizardMI.addActionListener(this);
		toolsmenu.add(cityBlockWizardMI);

		menubar.add(toolsmenu);

		JMenu helpmenu = new JMenu("Help");
		aboutMI = new JMenuItem("About");
		aboutMI.addActionListener(this);
		helpmenu.add(aboutMI);
		versionMI = new JMenuItem("Display Java Version");
		versionMI.addActionListener(this);
		helpmenu.add(versionMI);
		bugReportMI = new JMenuItem("Report a Bug");
		bugReportMI.addActionListener(this);
		helpmenu.add(bugReportMI);
		menubar.add(helpmenu);

		f.setJMenuBar(menubar);

	}

	/**
	 * Builds the grouped terrain submenus and the feature submenu; each TerrainMenuItem gets a
	 * fresh Terrain constructed from its terrain name, and the feature items carry their key
	 * strings, None/Remove included.
	 */
	protected void createPopupMenu() {



		popup = new JPopupMenu();

		JMenu forests = new JMenu("Forests");
		lightForestMI = new TerrainMenuItem("Light Forest", new Terrain("Light Forest"));
		lightForestMI.addActionListener(this);
		forests.add(lightForestMI);
		heavyForestMI = new TerrainMenuItem("Heavy Forest", new Terrain("Heavy Forest"));
		heavyForestMI.addActionListener(this);
		forests.add(heavyForestMI);
		jungleMI = new TerrainMenuItem("Jungle", new Terrain("Jungle"));
		jungleMI.addActionListener(this);
		forests.add(jungleMI);
		popup.add(forests);

		JMenu mountains = new JMenu("Mountains");
		hillsMI = new TerrainMenuItem("Hills", new Terrain("Hills"));
		hillsMI.addActionListener(this);
		mountains.add(hillsMI);
		mountainMI = new TerrainMenuItem("Mountain", new Terrain("Mountain"));
		mountainMI.addActionListener(this);
		mountains.add(mountainMI);
		mountainsMI = new TerrainMenuItem("Mountains", new Terrain("Mountains"));
		mountainsMI.addActionListener(this);
		mountains.add(mountainsMI);
		volcanoMI = new TerrainMenuItem("Volcano", new Terrain("Volcano"));
		volcanoMI.addActionListener(this);
		mountains.add(volcanoMI);
		forestedHillsMI = new TerrainMenuItem("Forested Hills", new Terrain("Forested Hills"));
		forestedHillsMI.addActionListener(this);
		mountains.add(forestedHillsMI);
		forestedMountainMI = new TerrainMenuItem("Forested Mountain", new Terrain("Forested Mountain"));
		forestedMountainMI.addActionListener(this);
		mountains.add(forestedMountainMI);
		forestedMountainsMI = new TerrainMenuItem("Foreseted Mountains", new Terrain("Forested Mountains"));
		forestedMountainsMI.addActionListener(this);
		mountains.add(forestedMountainsMI);
		popup.add(mountains);

		JMenu badlands = new JMenu("Badlands");
		badlandsMI = new TerrainMenuItem("Badlands", new Terrain("Badlands"));
		badlandsMI.addActionListener(this);
		badlands.add(badlandsMI);
		cactusMI = new TerrainMenuItem("Cactus", new Terrain("Cactus"));
		cactusMI.addActionListener(this);
		badlands.add(cactusMI);
		heavyCactusMI = new TerrainMenuItem("Heavy Cactus", new Terrain("Heavy Cactus"));
		heavyCactusMI.addActionListener(this);
		badlands.add(heavyCactusMI);
		rockyDesertMI = new TerrainMenuItem("Rocky Desert", new Terrain("Rocky Desert"));
		rockyDesertMI.addActionListener(this);
		badlands.add(rockyDesertMI);
		sandDunesMI = new TerrainMenuItem("Sand Dunes", new Terrain("Sand Dunes"));
		sandDunesMI.addActionListener(this);
		badlands.add(sandDunesMI);
		sandyDesertMI = new TerrainMenuItem("Sandy Desert", new Terrain("Sandy Desert"));
		sandyDesertMI.addActionListener(this);
		badlands.add(sandyDesertMI);
		popup.add(badlands);

		JMenu other = new JMenu("Other Land");
		farmlandMI = new TerrainMenuItem("Farmland", new Terrain("Farmland"));
		farmlandMI.addActionListener(this);
		other.add(farmlandMI);
		grasslandMI = new TerrainMenuItem("Grassland", new Terrain("Grassland"));
		grasslandMI.addActionListener(this);
		other.add(grasslandMI);
		marshMI = new TerrainMenuItem("Marsh", new Terrain("Marsh"));
		marshMI.addActionListener(this);
		other.add(marshMI);
		swampMI = new TerrainMenuItem("Swamp", new Terrain("Swamp"));
		swampMI.addActionListener(this);
		other.add(swampMI);
		popup.add(other);

		JMenu water = new JMenu("Water");
		oceanMI = new TerrainMenuItem("Ocean", new Terrain("Ocean"));
		oceanMI.addActionListener(this);
		water.add(oceanMI);
		seaMI = new TerrainMenuItem("Sea", new Terrain("Sea"));
		seaMI.addActionListener(this);
		water.add(seaMI);
		shoalsMI = new TerrainMenuItem("Shoals", new Terrain("Shoals"));
		shoalsMI.addActionListener(this);
		water.add(shoalsMI);
		reefsMI = new TerrainMenuItem("Reefs", new Terrain("Reefs"));
		reefsMI.addActionListener(this);
		water.add(reefsMI);
		popup.add(water);

		JMenu features = new JMenu("Features");
		noFeatureMI =  new FeatureMenuItem("None/Remove", "None/Remove");
		noFeatureMI.addActionListener(this);
		features.add(noFeatureMI);
		capitalMI = new FeatureMenuItem("Capital", "Capital");
		capitalMI.addActionListener(this);
		features.add(capitalMI);
		fortMI = new FeatureMenuItem("Fort", "Fort");
		fortMI.addActionListener(this);
		features.add(fortMI);
		popup.add(features);
	}

	/**
	 * Scatters straight runs of copies of t for terrain number terrainnum; the budget is (width +
	 * height) times that terrain's summed probabilities, e.g. 40 + 30 hexes with a sum of 0.5
	 * gives 35. Returns filledcount raised by every write, so a hex written twice counts twice.
	 */
	protected int fillAreasWSolidTerrain(Terrain t, int filledcount, int terrainnum) {
		// sum this terrain's probability over all eleven source terrains
		double[] probs = ((Hexographer)ographer).getTerrainProbabilities(0);

		double probability = probs[terrainnum];
		probs = ((Hexographer)ographer).getTerrainProbabilities(1);
		probability+=probs[terrainnum];
		probs = ((Hexographer)ographer).getTerrainProbabilities(2);
		probability+=probs[terrainnum];
		probs = ((Hexographer)ographer).getTerrainProbabilities(3);
		probability+=probs[terrainnum];
		probs = ((Hexographer)ographer).getTerrainProbabilities(4);
		probability+=probs[terrainnum];
		probs = ((Hexographer)ographer).getTerrainProbabilities(5);
		probability+=probs[terrainnum];
		probs = ((Hexographer)ographer).getTerrainProbabilities(6);
		probability+=probs[terrainnum];
		probs = ((Hexographer)ographer).getTerrainProbabilities(7);
		probability+=probs[terrainnum];
		probs = ((Hexographer)ographer).getTerrainProbabilities(8);
		probability+=probs[terrainnum];
		probs = ((Hexographer)ographer).getTerrainProbabilities(9);
		probability+=probs[terrainnum];
		probs = ((Hexographer)ographer).getTerrainProbabilities(10);
		probability+=probs[terrainnum];



		// Truncation means a sum below 1/(width + height) yields a budget of 0, leaving only the
		// single seed hex placed below.
		int numhexestofill = (int) ((numHexesWide+numHexesHigh)*(probability));

		// The seed hex receives t itself rather than a copy and is not added to filledcount.
		int x = (int)(Math.random()*numHexesWide);
		int y = (int)(Math.random()*numHexesHigh);
		terrain[x][y] = t;
		// Each pass draws a run length numhexes between 0 and the remaining budget, a random
		// start, and a slope split into dx (below the budget) and dy = numhexes - dx with random
		// signs; a run of length 0 places nothing and just draws again.
		while(numhexestofill>0) {
			int numhexes = (int)(Math.random()*(numhexestofill+1));
			int startx = (int)(Math.random()*numHexesWide);
			int starty = (int)(Math.random()*numHexesHigh);
			int dx = (int)(Math.random()*numhexestofill);
			boolean negativex = (int)(Math.random()*2) == 1;
			int dy = numhexes-(Math.abs(dx));
			boolean negativey = ((int)(Math.random()*2)) == 1;
			double ax=startx, ay=starty;
			// Walks from the start, writing a copy per step and moving by dx and dy divided by the
			// current budget; the run stops as soon as the next position leaves the grid, and each
			// placed hex also decrements the budget, which ends the outer loop once it is spent.
			for(int i=0; i<numhexes; i++) {
				terrain[(int)ax][(int)ay] = t.getCopy();
				filledcount++;
				ax+=(negativex?-1.0:1.0)*(double)dx/numhexestofill;
				ay+=(negativey?-1.0:1.0)*(double)dy/numhexestofill;

				if(ax<0 || ax>=numHexesWide) {
					i=numhexes;
				}
				if(ay<0 || ay>=numHexesHigh) {
					i=numhexes;
				}

			numhexestofill--;
			}
		}
		return filledcount;
	}

	/**
	 * Builds a whole map in three phases: eleven swatch passes, one per generator terrain label,
	 * then neighbour-driven growth until writes reach three eighths of the grid (450 on a 40 x 30
	 * map), then runTerrainWizard fills every hex still Blank from a nearest filled hex.
	 */
	public void generateHexes() {



		// Every hex starts as Blank so the later phases never meet null entries and the wizard can
		// recognise unfilled hexes by name.
		for(int x=0; x<numHexesWide; x++) {
			for(int y=0; y<numHexesHigh; y++) {
					terrain[x][y] = new Terrain("Blank");
			}
		}

		System.out.println("Blank terrrain created.");

		int filledcount = 0;
		for(int i=0; i<11; i++) {
			filledcount = fillAreasWSolidTerrain(new Terrain(((Hexographer)ographer).advancedTerrainLabels[i].getText()),
					filledcount, i);
		}

		System.out.println("Finished terrain swatches.");

		// addRandomTerrain returns the count unchanged when its random hex lacks enough matching
		// neighbours, so this loop may take many attempts per added hex.
		while(filledcount<numHexesWide*numHexesHigh*3/8) {

			filledcount = addRandomTerrain(filledcount, terrain);

		}

		System.out.println("Extra terrrain addded.");


		runTerrainWizard(false);

		System.out.println("Terrain Wizard complete.");

		repaint();
	}

	/**
	 * True only when the name equals the text of one of the generator's terrain labels, so hexes
	 * holding any other terrain never count as neighbours.
	 */
	private boolean terrainNameMatch(String tname) {
		for(int i=0; i<((Hexographer)ographer).advancedTerrainLabels.length; i++) {
			if(((Hexographer)ographer).advancedTerrainLabels[i].getText().equals(tname)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tries to grow terrain at one random hex of the given grid, which is the live grid or the
	 * wizard's working copy since the parameter shadows the field. Neighbours are gathered by
	 * column parity: an even column looks at rows y and y+1 of each side column, an odd column at
	 * rows y-1 and y, plus the hexes directly above and below.
	 */
	private int addRandomTerrain(int filledcount, Terrain[][] terrain) {
		int x = (int)(Math.random()*numHexesWide);
		int y = (int)(Math.random()*numHexesHigh);

		List<Terrain> adjacentTerrain = new ArrayList<Terrain>();
		if(x>0) {
			if(x%2==0) {
				Terrain t;
				if(y<numHexesHigh-1) {
					t = terrain[x-1][y+1];
					if(t!=null && terrainNameMatch(t.getName())) {
						adjacentTerrain.add(t);
					}
				}
				t = terrain[x-1][y];
				if(t!=null && terrainNameMatch(t.getName())) {
					adjacentTerrain.add(t);
				}
			}
			else {
				Terrain t;
				if(y>0) {
					t = terrain[x-1][y-1];
					if(t!=null && terrainNameMatch(t.getName())) {
						adjacentTerrain.add(t);
					}
				}
				t = terrain[x-1][y];
				if(t!=null && terrainNameMatch(t.getName())) {
					adjacentTerrain.add(t);
				}
			}
		}
		if(y>0) {
			Terrain t = terrain[x][y-1];
			if(t!=null && terrainNameMatch(t.getName())) {
				adjacentTerrain.add(t);
			}
		}
		if(y<numHexesHigh-1) {
			Terrain t = terrain[x][y+1];
			if(t!=null && terrainNameMatch(t.getName())) {
				adjacentTerrain.add(t);
			}
		}
		if(x<numHexesWide-1) {
			if(x%2==0) {
				Terrain t2;
				if(y<numHexesHigh-1) {
					t2 = terrain[x+1][y+1];
					if(t2!=null && terrainNameMatch(t2.getName())) {
						adjacentTerrain.add(t2);
					}
				}
				t2 = terrain[x+1][y];
				if(t2!=null && terrainNameMatch(t2.getName())) {
					adjacentTerrain.add(t2);
				}
			}
			else {
				Terrain t2;
				if(y>0) {
					t2 = terrain[x+1][y-1];
					if(t2!=null && terrainNameMatch(t2.getName())) {
						adjacentTerrain.add(t2);
					}
				}
				t2 = terrain[x+1][y];
				if(t2!=null && terrainNameMatch(t2.getName())) {
					adjacentTerrain.add(t2);
				}
			}
		}


		// Fills only when growth looks supported: more than one matching neighbour, or at least
		// one while fewer than 20 hexes are counted, or anything at all while fewer than 5 are
		// counted; otherwise filledcount comes back unchanged.
		if(adjacentTerrain.size()>1 ||
		   (adjacentTerrain.size()>0 && filledcount<20) ||
		   (filledcount<5)) {


			double rockydesert=0.0;
			double sandydesert=0.0;
			double grassland=0.0;
			double farmland=0.0;
			double ltforest=0.0;
			double hvyforest=0.0;
			double fsthills=0.0;
			double fstmountains=0.0;
			double hills=0.0;
			double mountains=0.0;
			double ocean=0.0;

			// Neighbours are averaged, so the divisor starts at their number and drops for each
			// one whose probability row is null.
			int terraincount = adjacentTerrain.size();

			// Maps each label text to its index so a neighbour's terrain name selects its row of
			// getTerrainProbabilities.
			Map<String,Integer> labelstonums = new HashMap<String, Integer>();
			for(int i=0; i<((Hexographer)ographer).advancedTerrainLabels.length; i++) {
				labelstonums.put(((Hexographer)ographer).advancedTerrainLabels[i].getText(),i);
			}

			for(Terrain t: adjacentTerrain) {


				double[] probs = ((Hexographer)ographer).getTerrainProbabilities(labelstonums.get(t.getName()));
				if(probs==null) {
					terraincount--;
					continue;
				}
				rockydesert+=probs[0];
				sandydesert+=probs[1];
				grassland+=probs[2];
				farmland+=probs[3];
				ltforest+=probs[4];
				hvyforest+=probs[5];
				fsthills+=probs[6];
				fstmountains+=probs[7];
				hills+=probs[8];
				mountains+=probs[9];
				ocean+=probs[10];
			}

			// With no neighbours (the filledcount < 5 case) the divisor is 0, every average
			// becomes NaN, each later comparison against a NaN threshold is false, and label 0 is
			// chosen.
			rockydesert/=terraincount;
			sandydesert/=terraincount;
			grassland/=terraincount;
			farmland/=terraincount;
			ltforest/=terraincount;
			hvyforest/=terraincount;
			fsthills/=terraincount;
			fstmountains/=terraincount;
			hills/=terraincount;
			mountains/=terraincount;
			ocean/=terraincount;

			// Inverse cumulative selection: label k wins when d falls in a window as wide as the
			// k-th average, and label 10 takes everything above the first ten averages combined.
			// Example with averages 0.2 and 0.3 for the first two: d = 0.45 passes the thresholds
			// 0 and 0.2 but not 0.5, giving label 1.
			double d = Math.random();

			double min = 0.0;
			Terrain t = null;
			if(d>=min) {
				t = new Terrain(((Hexographer)ographer).advancedTerrainLabels[0].getText());
			}
			min+=rockydesert;
			if(d>=min) {
				t = new Terrain(((Hexographer)ographer).advancedTerrainLabels[1].getText());
			}
			min+=sandydesert;
			if(d>=min) {
				t = new Terrain(((Hexographer)ographer).advancedTerrainLabels[2].getText());
			}
			min+=grassland;
			if(d>=min) {
				t = new Terrain(((Hexographer)ographer).advancedTerrainLabels[3].getText());
			}
			min+=farmland;
			if(d>=min) {
				t = new Terrain(((Hexographer)ographer).advancedTerrainLabels[4].getText());
			}
			min+=ltforest;
			if(d>=min) {
				t = new Terrain(((Hexographer)ographer).advancedTerrainLabels[5].getText());
			}
			min+=hvyforest;
			if(d>=min) {
				t = new Terrain(((Hexographer)ographer).advancedTerrainLabels[6].getText());
			}
			min+=fsthills;
			if(d>=min) {
				t = new Terrain(((Hexographer)ographer).advancedTerrainLabels[7].getText());
			}
			min+=fstmountains;
			if(d>=min) {
				t = new Terrain(((Hexographer)ographer).advancedTerrainLabels[8].getText());
			}
			min+=hills;
			if(d>=min) {
				t = new Terrain(((Hexographer)ographer).advancedTerrainLabels[9].getText());
			}
			min+=mountains;
			if(d>=min) {
				t = new Terrain(((Hexographer)ographer).advancedTerrainLabels[10].getText());
			}
			// A fresh Terrain is stored, and the count rises by one even when the hex already held
			// terrain.
			terrain[x][y] = t;
			filledcount++;
		}

		return filledcount;
	}


	/**
	 * Pixel x of a hex's top-left corner. True columns overlap by a quarter, so each column
	 * advances three quarters of a width: x = 3 with 40-pixel hexes gives 90. True rows advance a
	 * full width and odd rows move half a width right: x = 3, y = 1 gives 120 + 20 = 140.
	 */
	public int getHexPointX(int x, int y) {
		int pixelx = 0;
		if(verticalStackHexesMI.isSelected()) {
			pixelx = (int)(x * (Terrain.getHexWidth()/4.0*3.0));
		}
		else {
			pixelx = (int)(x * Terrain.getHexWidth());
			if(y%2==1) {
				pixelx+=Terrain.getHexWidth()/2;
			}
		}
		return pixelx;
	}

	/**
	 * Pixel y of a hex's top-left corner. True columns stack whole heights with odd columns
	 * dropped by half a height: 35-pixel hexes at x = 1, y = 2 give 70 + 17 = 87. True rows
	 * advance three quarters of a height, so y = 2 gives (int)52.5 = 52.
	 */
	public int getHexPointY(int x, int y) {
		int pixely = 0;
		if(verticalStackHexesMI.isSelected()) {
			pixely = (x%2==1?(int)(y * Terrain.getHexHeight()+hexHeight/2):(int)(y * Terrain.getHexHeight()));
		}
		else {
			pixely = (int)(y * Terrain.getHexHeight()*3.0/4.0);
		}
		return pixely;
	}

	/**
	 * Draws back to front: grey background, underlay, first contour pass, terrain, second contour
	 * pass, free terrain, lines, symbols, elevation bands, hex borders, features, notes, centre
	 * dots, numbers, map items, texts, selection handles, icosahedral mask, editor decorations,
	 * export selection box, and finally the map key.
	 */
	public void paint(Graphics g) {

		System.currentTimeMillis();

		// A fully opaque composite is installed first and kept, so it can be restored after the
		// translucent elevation bands.
		Composite acomposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
							   (float)1.0);
		((Graphics2D)g).setComposite(acomposite);

		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Reused clip-test rectangle one hex in size; its x and y are moved to each hex before
		// testing, and paintCenterDots and paintNumbers receive it too.
		Rectangle hexbounds = new Rectangle(0,0,Terrain.getHexWidth(),Terrain.getHexHeight());

		// When paintingImage is set the grey fill is skipped, so the background is whatever the
		// target graphics already holds; otherwise only the clip area is filled, or the whole
		// panel when there is no clip.
		if ( !paintingImage ) {

			g.setColor( java.awt.Color.LIGHT_GRAY );
			if ( g.getClipBounds() == null ) {
				g.fillRect(0, 0, getWidth(), getHeight());
			} else {
				g.fillRect( g.getClipBounds().x, g.getClipBounds().y,
							g.getClipBounds().width, g.getClipBounds().height );
			}

		}

		paintUnderlay(g);

		// Scale from the stored 300-units-per-hex coordinates to pixels, e.g. 0.2 for 60-pixel
		// hexes; lines, contours, map items and texts are drawn with it.
		double adjustedwidth = Terrain.getHexWidth()/300.0;
		double adjustedheight = Terrain.getHexHeight()/300.0;

		// Contours are painted in two passes bracketing the terrain tiles, told apart only by
		// their last argument.
		paintContours(g, adjustedwidth, adjustedheight, 225);
		paintTerrain(g);
		paintContours(g, adjustedwidth, adjustedheight, 275);
		paintFreeTerrain(g);
		paintLines(g, adjustedwidth, adjustedheight);
		paintSymbols(g);


		// Elevation bands: a hex with non-zero elevation draws white bands when raised and black
		// when sunken, along each edge whose neighbour, clamped to 0, is lower (or, for a sunken
		// hex, higher). Elevation 3 beside 1 gives a difference of 2, 3 beside -2 gives 3, and -2
		// beside -1 gives 2 + (-1) = 1.
		if(showHidePanel.isShowElevation()) {
			Composite acompositepoint1 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					(float)0.3);
			Composite acompositepoint2 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					(float)0.4);
			Composite acompositepoint3 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					(float)0.5);
			Composite acompositepoint4 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					(float)0.6);
			Composite acompositepoint5 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					(float)0.7);

			// A difference from 1 to 5 picks alpha 0.3 to 0.7, then factor is reset to 2, so every
			// band is a tenth of a hex deep whatever the difference; a difference above 5 keeps
			// whichever composite is current.
			double widthfactor = hexWidth/20.0;
			double heightfactor = hexHeight/20.0;
			// True columns: edges are tested bottom, lower-left, lower-right, top, upper-left,
			// upper-right. Side neighbours share the row, except that an odd column's lower sides
			// use row y+1 when it exists and an even column's upper sides use row y-1 when y is
			// above 0.
			if(verticalStackHexesMI.isSelected()) {
				for(int x=0; x<numHexesWide; x++) {
					for(int y=0; y<numHexesHigh; y++) {
						if(terrain[x][y].getElevation() != 0) {

							int thiselevation = terrain[x][y].getElevation();

							int pixelx = getHexPointX(x,y);
							int pixely = getHexPointY(x,y);
							hexbounds.x = pixelx;
							hexbounds.y = pixely;

							if(terrain[x][y].getElevation() > 0) {
								g.setColor(Color.WHITE);
							}
							else if(terrain[x][y].getElevation() < 0) {
								g.setColor(Color.BLACK);
							}

							// Hexes outside the clip are skipped, so a small repaint draws bands
							// only for the hexes it touches.
							if((g.getClipBounds() == null ||
									g.getClipBounds().intersects(hexbounds))) {

								if(y!=numHexesHigh-1) {
									double factor = 0.0f;
									if(thiselevation > 0) {
										factor = thiselevation-Math.max(0,terrain[x][y+1].getElevation());
									}
									else if(thiselevation < 0) {
										factor = -thiselevation+Math.min(0,terrain[x][y+1].getElevation());
									}
									if(factor==1) {
										((Graphics2D)g).setComposite(acompositepoint1);
									}
									if(factor==2) {
										((Graphics2D)g).setComposite(acompositepoint2);
									}
									if(factor==3) {
										((Graphics2D)g).setComposite(acompositepoint3);
									}
									if(factor==4) {
										((Graphics2D)g).setComposite(acompositepoint4);
									}
									if(factor==5) {
										((Graphics2D)g).setComposite(acompositepoint5);
									}
									if(factor>0) {
										factor = 2.0;
										int xs[] = {pixelx+Terrain.getHexWidth()/4,
												pixelx+Terrain.getHexWidth()/4+(int)(widthfactor*factor/2.0),
												pixelx+Terrain.getHexWidth()*3/4-(int)(widthfactor*factor/2.0),
												pixelx+Terrain.getHexWidth()*3/4};
										int ys[] = {pixely+Terrain.getHexHeight(),
													pixely+Terrain.getHexHeight()-(int)(heightfactor*factor),
													pixely+Terrain.getHexHeight()-(int)(heightfactor*factor),
													pixely+Terrain.getHexHeight()};
										g.fillPolygon(xs, ys, ys.length);
									}
								}

								if(x>0) {
									double factor = 0.0f;
									if(thiselevation > 0) {
										factor = thiselevation-Math.max(0,terrain[x-1][y+(x%2==1&&y<(numHexesHigh-1)?1:0)].getElevation());
									}
									else if(thiselevation < 0) {
										factor = -thiselevation+Math.min(0,terrain[x-1][y+(x%2==1&&y<(numHexesHigh-1)?1:0)].getElevation());
									}
									if(factor==1) {
										((Graphics2D)g).setComposite(acompositepoint1);
									}
									if(factor==2) {
										((Graphics2D)g).setComposite(acompositepoint2);
									}
									if(factor==3) {
										((Graphics2D)g).setComposite(acompositepoint3);
									}
									if(factor==4) {
										((Graphics2D)g).setComposite(acompositepoint4);
									}
									if(factor==5) {
										((Graphics2D)g).setComposite(acompositepoint5);
									}
									if(factor>0) {
										factor = 2.0;
										int xs[] = {pixelx,
													pixelx+(int)(widthfactor*factor),
													pixelx+Terrain.getHexWidth()/4+(int)(widthfactor*factor/2.0),
													pixelx+Terrain.getHexWidth()/4};
										int ys[] = {pixely+Terrain.getHexHeight()/2,
												pixely+Terrain.getHexHeight()/2,
												pixely+Terrain.getHexHeight()-(int)(heightfactor*factor),
												pixely+Terrain.getHexHeight()};
										g.fillPolygon(xs, ys, ys.length);
									}
								}

								if(x<numHexesWide-1) {
									double factor = 0.0f;
									if(thiselevation > 0) {
										factor = thiselevation-Math.max(0,terrain[x+1][y+(x%2==1&&y<(numHexesHigh-1)?1:0)].getElevation());
									}
									else if(thiselevation < 0) {
										factor = -thiselevation+Math.min(0,terrain[x+1][y+(x%2==1&&y<(numHexesHigh-1)?1:0)].getElevation());
									}
									if(factor==1) {
										((Graphics2D)g).setComposite(acompositepoint1);
									}
									if(factor==2) {
										((Graphics2D)g).setComposite(acompositepoint2);
									}
									if(factor==3) {
										((Graphics2D)g).setComposite(acompositepoint3);
									}
									if(factor==4) {
										((Graphics2D)g).setComposite(acompositepoint4);
									}
									if(factor==5) {
										((Graphics2D)g).setComposite(acompositepoint5);
									}
									if(factor>0) {
										factor = 2.0;
										int xs[] = {pixelx+Terrain.getHexWidth(),
													pixelx+Terrain.getHexWidth()-(int)(widthfactor*factor),
													pixelx+Terrain.getHexWidth()*3/4-(int)(widthfactor*factor/2.0),
													pixelx+Terrain.getHexWidth()*3/4};
										int ys[] = {pixely+Terrain.getHexHeight()/2,
													pixely+Terrain.getHexHeight()/2,
													pixely+Terrain.getHexHeight()-(int)(heightfactor*factor),
													pixely+Terrain.getHexHeight()};
										g.fillPolygon(xs, ys, ys.length);
									}
								}

								if(y!=0) {
									double factor = 0.0f;
									if(thiselevation > 0) {
										factor = thiselevation-Math.max(0,terrain[x][y-1].getElevation());
									}
									else if(thiselevation < 0) {
										factor = -thiselevation+Math.min(0,terrain[x][y-1].getElevation());
									}
									if(factor==1) {
										((Graphics2D)g).setComposite(acompositepoint1);
									}
									if(factor==2) {
										((Graphics2D)g).setComposite(acompositepoint2);
									}
									if(factor==3) {
										((Graphics2D)g).setComposite(acompositepoint3);
									}
									if(factor==4) {
										((Graphics2D)g).setComposite(acompositepoint4);
									}
									if(factor==5) {
										((Graphics2D)g).setComposite(acompositepoint5);
									}
									if(factor>2) {
										factor = 2.0;
										int xs[] = {pixelx+Terrain.getHexWidth()/4,
												pixelx+Terrain.getHexWidth()/4+(int)(widthfactor*factor/2.0),
												pixelx+Terrain.getHexWidth()*3/4-(int)(widthfactor*factor/2.0),
												pixelx+Terrain.getHexWidth()*3/4};
										int ys[] = {pixely,
													pixely+(int)(heightfactor*factor),
													pixely+(int)(heightfactor*factor),
													pixely};
										g.fillPolygon(xs, ys, ys.length);
									}
								}

								if(x>0) {
									double factor = 0.0f;
									if(thiselevation > 0) {
										factor = thiselevation-Math.max(0,terrain[x-1][y-(x%2==0&&y>0?1:0)].getElevation());
									}
									else if(thiselevation < 0) {
										factor = -thiselevation+Math.min(0,terrain[x-1][y-(x%2==0&&y>0?1:0)].getElevation());
									}
									if(factor==1) {
										((Graphics2D)g).setComposite(acompositepoint1);
									}
									if(factor==2) {
										((Graphics2D)g).setComposite(acompositepoint2);
									}
									if(factor==3) {
										((Graphics2D)g).setComposite(acompositepoint3);
									}
									if(factor==4) {
										((Graphics2D)g).setComposite(acompositepoint4);
									}
									if(factor==5) {
										((Graphics2D)g).setComposite(acompositepoint5);
									}
									if(factor>0) {
										factor = 2.0;
										int xs[] = {pixelx,
													pixelx+(int)(widthfactor*factor),
													pixelx+Terrain.getHexWidth()/4+(int)(widthfactor*factor/2.0),
													pixelx+Terrain.getHexWidth()/4};
										int ys[] = {pixely+Terrain.getHexHeight()/2,
													pixely+Terrain.getHexHeight()/2,
													pixely+(int)(heightfactor*factor),
													pixely};
										g.fillPolygon(xs, ys, ys.length);
									}
								}

								if(x<numHexesWide-1) {
									double factor = 0.0f;
									if(thiselevation > 0) {
										factor = thiselevation-Math.max(0,terrain[x+1][y-(x%2==0&&y>0?1:0)].getElevation());
									}
									else if(thiselevation < 0) {
										factor = -thiselevation+Math.min(0,terrain[x+1][y-(x%2==0&&y>0?1:0)].getElevation());
									}
									if(factor==1) {
										((Graphics2D)g).setComposite(acompositepoint1);
									}
									if(factor==2) {
										((Graphics2D)g).setComposite(acompositepoint2);
									}
									if(factor==3) {
										((Graphics2D)g).setComposite(acompositepoint3);
									}
									if(factor==4) {
										((Graphics2D)g).setComposite(acompositepoint4);
									}
									if(factor==5) {
										((Graphics2D)g).setComposite(acompositepoint5);
									}
									if(factor>0) {
										factor = 2.0;
										int xs[] = {pixelx+Terrain.getHexWidth(),
												pixelx+Terrain.getHexWidth()-(int)(widthfactor*factor),
												pixelx+Terrain.getHexWidth()*3/4-(int)(widthfactor*factor/2.0),
												pixelx+Terrain.getHexWidth()*3/4};
										int ys[] = {pixely+Terrain.getHexHeight()/2,
													pixely+Terrain.getHexHeight()/2,
													pixely+(int)(heightfactor*factor),
													pixely};
										g.fillPolygon(xs, ys, ys.length);
									}
								}
							}

						}
					}
				}
			}
			else {
				// True rows: left and right neighbours share the row; the diagonal neighbours
				// below and above come from rows y+1 and y-1 at columns x-1 and x for even rows, x
				// and x+1 for odd rows. Each band here is filled at alpha 0.6, set just before the
				// fill.
				for(int x=0; x<numHexesWide; x++) {
					for(int y=0; y<numHexesHigh; y++) {
						if(terrain[x][y].getElevation() != 0) {

							int thiselevation = terrain[x][y].getElevation();

							int pixelx = getHexPointX(x,y);
							int pixely = getHexPointY(x,y);
							hexbounds.x = pixelx;
							hexbounds.y = pixely;

							if(terrain[x][y].getElevation() > 0) {
								g.setColor(Color.WHITE);
							}
							else if(terrain[x][y].getElevation() < 0) {
								g.setColor(Color.BLACK);
							}

							if((g.getClipBounds() == null ||
									g.getClipBounds().intersects(hexbounds))) {

								if(x>0) {
									double factor = 0.0f;
									if(thiselevation > 0) {
										factor = thiselevation-Math.max(0,terrain[x-1][y].getElevation());
									}
									else if(thiselevation < 0) {
										factor = -thiselevation+Math.min(0,terrain[x-1][y].getElevation());
									}
									if(factor==1) {
										((Graphics2D)g).setComposite(acompositepoint1);
									}
									if(factor==2) {
										((Graphics2D)g).setComposite(acompositepoint2);
									}
									if(factor==3) {
										((Graphics2D)g).setComposite(acompositepoint3);
									}
									if(factor==4) {
										((Graphics2D)g).setComposite(acompositepoint4);
									}
									if(factor==5) {
										((Graphics2D)g).setComposite(acompositepoint5);
									}
									if(factor>0) {
										factor = 2.0;
										int xs[] = {pixelx,
													pixelx+(int)(widthfactor*factor),
													pixelx+(int)(widthfactor*factor),
													pixelx};
										int ys[] = {pixely+Terrain.getHexHeight()/4,
													pixely+Terrain.getHexHeight()/4+(int)(heightfactor*factor/2.0),
													pixely+Terrain.getHexHeight()*3/4-(int)(heightfactor*factor/2.0),
													pixely+Terrain.getHexHeight()*3/4};

										((Graphics2D)g).setComposite(acompositepoint4);
										g.fillPolygon(xs, ys, ys.length);
									}
								}

								if(x<numHexesWide-1) {
									double factor = 0.0f;
									if(thiselevation > 0) {
										factor = thiselevation-Math.max(0,terrain[x+1][y].getElevation());
									}
									else if(thiselevation < 0) {
										factor = -thiselevation+Math.min(0,terrain[x+1][y].getElevation());
									}
									if(factor==1) {
										((Graphics2D)g).setComposite(acompositepoint1);
									}
									if(factor==2) {
										((Graphics2D)g).setComposite(acompositepoint2);
									}
									if(factor==3) {
										((Graphics2D)g).setComposite(acompositepoint3);
									}
									if(factor==4) {
										((Graphics2D)g).setComposite(acompositepoint4);
									}
									if(factor==5) {
										((Graphics2D)g).setComposite(acompositepoint5);
									}
									if(factor>0) {
										factor = 2.0;
										int xs[] = {pixelx+Terrain.getHexWidth()-(int)(widthfactor*factor),
												pixelx+Terrain.getHexWidth(),
												pixelx+Terrain.getHexWidth(),
												pixelx+Terrain.getHexWidth()-(int)(widthfactor*factor)};
										int ys[] = {pixely+Terrain.getHexHeight()/4+(int)(heightfactor*factor/2.0),
													pixely+Terrain.getHexHeight()/4,
													pixely+Terrain.getHexHeight()*3/4,
													pixely+Terrain.getHexHeight()*3/4-(int)(heightfactor*factor/2.0)};

										((Graphics2D)g).setComposite(acompositepoint4);
										g.fillPolygon(xs, ys, ys.length);
									}
								}

								// For an even row the lower-left neighbour is in column x-1, so
								// the extra condition skips it in column 0; odd rows use column x.
								if(y<numHexesHigh-1 &&
								   (y%2==1 || x>0)) {
									double factor = 0.0f;
									Terrain lowerleft;
									if(y%2==0) {
										lowerleft = terrain[x-1][y+1];
									}
									else {
										lowerleft = terrain[x][y+1];
									}
									if(thiselevation > 0) {
										factor = thiselevation-Math.max(0,lowerleft.getElevation());
									}
									else if(thiselevation < 0) {
										factor = -thiselevation+Math.min(0,lowerleft.getElevation());
									}
									if(factor==1) {
										((Graphics2D)g).setComposite(acompositepoint1);
									}
									if(factor==2) {
										((Graphics2D)g).setComposite(acompositepoint2);
									}
									if(factor==3) {
										((Graphics2D)g).setComposite(acompositepoint3);
									}
									if(factor==4) {
										((Graphics2D)g).setComposite(acompositepoint4);
									}
									if(factor==5) {
										((Graphics2D)g).setComposite(acompositepoint5);
									}
									if(factor>0) {
										factor = 2.0;
										int xs[] = {pixelx,
													pixelx+(int)(widthfactor*factor),
													pixelx+Terrain.getHexWidth()/2,
													pixelx+Terrain.getHexWidth()/2};
										int ys[] = {pixely+Terrain.getHexHeight()*3/4,
												pixely+Terrain.getHexHeight()*3/4-(int)(heightfactor*factor/2.0),
												pixely+Terrain.getHexHeight()-(int)(heightfactor*factor),
												pixely+Terrain.getHexHeight()};

										((Graphics2D)g).setComposite(acompositepoint4);
										g.fillPolygon(xs, ys, ys.length);
									}
								}

								if(y<numHexesHigh-1 &&
								   (y%2==1 || x<numHexesWide-1)) {
									double factor = 0.0f;
									Terrain lowerright;
									if(y%2==0) {
										lowerright = terrain[x][y+1];
									}
									else {
										lowerright = terrain[x+1][y+1];
									}
									if(thiselevation > 0) {
										factor = thiselevation-Math.max(0,lowerright.getElevation());
									}
									else if(thiselevation < 0) {
										factor = -thiselevation+Math.min(0,lowerright.getElevation());
									}
									if(factor==1) {
										((Graphics2D)g).setComposite(acompositepoint1);
									}
									if(factor==2) {
										((Graphics2D)g).setComposite(acompositepoint2);
									}
									if(factor==3) {
										((Graphics2D)g).setComposite(acompositepoint3);
									}
									if(factor==4) {
										((Graphics2D)g).setComposite(acompositepoint4);
									}
									if(factor==5) {
										((Graphics2D)g).setComposite(acompositepoint5);
									}
									if(factor>0) {
										factor = 2.0;
										int xs[] = {pixelx+Terrain.getHexWidth(),
												pixelx+Terrain.getHexWidth()-(int)(widthfactor*factor),
												pixelx+Terrain.getHexWidth()/2,
												pixelx+Terrain.getHexWidth()/2};
										int ys[] = {pixely+Terrain.getHexHeight()*3/4,
												pixely+Terrain.getHexHeight()*3/4-(int)(heightfactor*factor/2.0),
												pixely+Terrain.getHexHeight()-(int)(heightfactor*factor),
												pixely+Terrain.getHexHeight()};

										((Graphics2D)g).setComposite(acompositepoint4);
										g.fillPolygon(xs, ys, ys.length);
									}
								}

								// Same column choice for the upper-left neighbour: x-1 on even
								// rows, hence the x > 0 condition, and x on odd rows.
								if(y>0 &&
								   (y%2==1 || x>0)) {
									double factor = 0.0f;
									Terrain upperleft;
									if(y%2==0) {
										upperleft = terrain[x-1][y-1];
									}
									else {
										upperleft = terrain[x][y-1];
									}
									if(thiselevation > 0) {
										factor = thiselevation-Math.max(0,upperleft.getElevation());
									}
									else if(thiselevation < 0) {
										factor = -thiselevation+Math.min(0,upperleft.getElevation());
									}
									if(factor==1) {
										((Graphics2D)g).setComposite(acompositepoint1);
									}
									if(factor==2) {
										((Graphics2D)g).setComposite(acompositepoint2);
									}
									if(factor==3) {
										((Graphics2D)g).setComposite(acompositepoint3);
									}
									if(factor==4) {
										((Graphics2D)g).setComposite(acompositepoint4);
									}
									if(factor==5) {
										((Graphics2D)g).setComposite(acompositepoint5);
									}
									if(factor>0) {
										factor = 2.0;
										int xs[] = {pixelx,
													pixelx+(int)(widthfactor*factor),
													pixelx+Terrain.getHexWidth()/2,
													pixelx+Terrain.getHexWidth()/2};
										int ys[] = {pixely+Terrain.getHexHeight()/4,
												pixely+Terrain.getHexHeight()/4+(int)(heightfactor*factor/2.0),
												pixely+(int)(heightfactor*factor),
												pixely};

										((Graphics2D)g).setComposite(acompositepoint4);
										g.fillPolygon(xs, ys, ys.length);
									}
								}

								if(y>0 &&
								   (y%2==1 || x<numHexesWide-1)) {
									double factor = 0.0f;
									Terrain upperright;
									if(y%2==0) {
										upperright = terrain[x][y-1];
									}
									else {
										upperright = terrain[x+1][y-1];
									}
									if(thiselevation > 0) {
										factor = thiselevation-Math.max(0,upperright.getElevation());
									}
									else if(thiselevation < 0) {
										factor = -thiselevation+Math.min(0,upperright.getElevation());
									}
									if(factor==1) {
										((Graphics2D)g).setComposite(acompositepoint1);
									}
									if(factor==2) {
										((Graphics2D)g).setComposite(acompositepoint2);
									}
									if(factor==3) {
										((Graphics2D)g).setComposite(acompositepoint3);
									}
									if(factor==4) {
										((Graphics2D)g).setComposite(acompositepoint4);
									}
									if(factor==5) {
										((Graphics2D)g).setComposite(acompositepoint5);
									}
									if(factor>0) {
										factor = 2.0;
										int xs[] = {pixelx+Terrain.getHexWidth(),
												pixelx+Terrain.getHexWidth()-(int)(widthfactor*factor),
												pixelx+Terrain.getHexWidth()/2,
												pixelx+Terrain.getHexWidth()/2};
										int ys[] = {pixely+Terrain.getHexHeight()/4,
												pixely+Terrain.getHexHeight()/4+(int)(heightfactor*factor/2.0),
												pixely+(int)(heightfactor*factor),
												pixely};

										((Graphics2D)g).setComposite(acompositepoint4);
										g.fillPolygon(xs, ys, ys.length);
									}
								}

							}

						}
					}
				}
			}

			((Graphics2D)g).setComposite(acomposite);
		}

		((Graphics2D)g).setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		// The border colour is pushed into Terrain's static state before one Border Only terrain
		// is built and drawn at every hex that meets the clip.
		if ( showHidePanel.isShowHexBorders() ) {

			Terrain.setBorderColor(settings.getHexBorderColor());
			Terrain bo = new Terrain("Border Only");

			for(int x=0; x<numHexesWide; x++) {
				for(int y=0; y<numHexesHigh; y++) {

					int pixelx = getHexPointX(x,y);
					int pixely = getHexPointY(x,y);
					hexbounds.x = pixelx;
					hexbounds.y = pixely;


					if((g.getClipBounds() == null ||
							g.getClipBounds().intersects(hexbounds))) {
						bo.draw(g,verticalStackHexesMI.isSelected(),pixelx,pixely);
					}
				}
			}
		}

		// The remaining overlays are drawn in this order, so each appears above the ones before
		// it.
		paintFeatures(g);
		paintNotes(g);
		paintCenterDots(g, hexbounds);
		paintNumbers(g, hexbounds);
		paintMapItems((Graphics2D)g, adjustedwidth, adjustedheight);
		paintTexts(g, adjustedwidth, adjustedheight);
		paintTextSelectionHandles(g, adjustedwidth, adjustedheight);

		// Icosahedral mask: multiplier m is the smaller of width/22 and height/10 in true columns,
		// each lowered by one when it divides the hex count exactly, so 45 x 20 hexes give min(2,
		// 2-1) = 1. The top polygon runs from the top-left corner along a zigzag between 3m hexes
		// plus a half and half a hex down, turning every 2m columns, and the bottom polygon
		// follows a zigzag between 6m and 9m hexes; the grey fills leave only the band between
		// them visible.
		if(icosahedralMI.isSelected()) {

			if(verticalStackHexesMI.isSelected()) {
				int numwide = numHexesWide/22;
				if(numwide>0 && numHexesWide%numwide==0) { numwide--; }
				int numhigh = numHexesHigh/10;
				if(numhigh>0 && numHexesHigh%numhigh==0) { numhigh--; }
				int multiplier = Math.min(numwide, numhigh);

				int topxs[] = {0,0,hexWidth/2,
							hexWidth/2+multiplier*2*hexWidth*3/4,
							hexWidth/2+multiplier*4*hexWidth*3/4,
							hexWidth/2+multiplier*6*hexWidth*3/4,
							hexWidth/2+multiplier*8*hexWidth*3/4,
							hexWidth/2+multiplier*10*hexWidth*3/4,
							hexWidth/2+multiplier*12*hexWidth*3/4,
							hexWidth/2+multiplier*14*hexWidth*3/4,
							hexWidth/2+multiplier*16*hexWidth*3/4,
							hexWidth/2+multiplier*18*hexWidth*3/4,
							hexWidth/2+multiplier*20*hexWidth*3/4,
							hexWidth/2+multiplier*22*hexWidth*3/4,
							getWidth(),getWidth()};
				int topys[] = {0,multiplier*3*hexHeight+hexHeight/2,
							multiplier*3*hexHeight+hexHeight/2, hexHeight/2,
							multiplier*3*hexHeight+hexHeight/2, hexHeight/2,
							multiplier*3*hexHeight+hexHeight/2, hexHeight/2,
							multiplier*3*hexHeight+hexHeight/2, hexHeight/2,
							multiplier*3*hexHeight+hexHeight/2, hexHeight/2,
							multiplier*3*hexHeight+hexHeight/2, multiplier*6*hexHeight+hexHeight/2,
							multiplier*6*hexHeight+hexHeight/2, 0};
				g.setColor(Color.GRAY);
				g.fillPolygon(topxs, topys, topys.length);

				int bottomxs[] = {hexWidth/2+multiplier*22*hexWidth*3/4,getWidth(),getWidth(),0,0, hexWidth/2,
							hexWidth/2+multiplier*2*hexWidth*3/4,
							hexWidth/2+multiplier*4*hexWidth*3/4,
							hexWidth/2+multiplier*6*hexWidth*3/4,
							hexWidth/2+multiplier*8*hexWidth*3/4,
							hexWidth/2+multiplier*10*hexWidth*3/4,
							hexWidth/2+multiplier*12*hexWidth*3/4,
							hexWidth/2+multiplier*14*hexWidth*3/4,
							hexWidth/2+multiplier*16*hexWidth*3/4,
							hexWidth/2+multiplier*18*hexWidth*3/4,
							hexWidth/2+multiplier*20*hexWidth*3/4,
							hexWidth/2+multiplier*22*hexWidth*3/4};
				int bottomys[] = {multiplier*6*hexHeight+hexHeight/2, multiplier*6*hexHeight+hexHeight/2,getHeight(),getHeight(),
						multiplier*3*hexHeight+hexHeight/2, multiplier*3*hexHeight+hexHeight/2,
						multiplier*6*hexHeight+hexHeight/2, multiplier*9*hexHeight+hexHeight/2,
						multiplier*6*hexHeight+hexHeight/2, multiplier*9*hexHeight+hexHeight/2,
						multiplier*6*hexHeight+hexHeight/2, multiplier*9*hexHeight+hexHeight/2,
						multiplier*6*hexHeight+hexHeight/2, multiplier*9*hexHeight+hexHeight/2,
						multiplier*6*hexHeight+hexHeight/2, multiplier*9*hexHeight+hexHeight/2,
						multiplier*6*hexHeight+hexHeight/2};
				g.setColor(Color.GRAY);
				g.fillPolygon(bottomxs, bottomys, bottomys.length);


			}
			else {
				// True rows use width/11 and height/6 with the same exact-divisor reduction, step
				// one hex width per multiplier across, measure heights in three-quarter-hex rows,
				// and fill cyan.
				int numwide = numHexesWide/11;
				if(numwide>0 && numHexesWide%numwide==0) { numwide--; }
				int numhigh = numHexesHigh/6;
				if(numhigh>0 && numHexesHigh%numhigh==0) { numhigh--; }
				int multiplier = Math.min(numwide, numhigh);

				int topxs[] = {0,0,hexWidth/2,
							hexWidth/2+multiplier*1*hexWidth,
							hexWidth/2+multiplier*2*hexWidth,
							hexWidth/2+multiplier*3*hexWidth,
							hexWidth/2+multiplier*4*hexWidth,
							hexWidth/2+multiplier*5*hexWidth,
							hexWidth/2+multiplier*6*hexWidth,
							hexWidth/2+multiplier*7*hexWidth,
							hexWidth/2+multiplier*8*hexWidth,
							hexWidth/2+multiplier*9*hexWidth,
							hexWidth/2+multiplier*10*hexWidth,
							hexWidth/2+multiplier*11*hexWidth,
							getWidth(),getWidth()};
				int topys[] = {0,multiplier*2*hexHeight*3/4+hexHeight/2,
							multiplier*2*hexHeight*3/4+hexHeight/2, hexHeight/2,
							multiplier*2*hexHeight*3/4+hexHeight/2, hexHeight/2,
							multiplier*2*hexHeight*3/4+hexHeight/2, hexHeight/2,
							multiplier*2*hexHeight*3/4+hexHeight/2, hexHeight/2,
							multiplier*2*hexHeight*3/4+hexHeight/2, hexHeight/2,
							multiplier*2*hexHeight*3/4+hexHeight/2, multiplier*4*hexHeight*3/4+hexHeight/2,
							multiplier*4*hexHeight*3/4+hexHeight/2, 0};
				g.setColor(Color.CYAN);
				g.fillPolygon(topxs, topys, topys.length);

				int bottomxs[] = {hexWidth/2+multiplier*11*hexWidth,getWidth(),getWidth(),0,0,hexWidth/2,
							hexWidth/2+multiplier*1*hexWidth,
							hexWidth/2+multiplier*2*hexWidth,
							hexWidth/2+multiplier*3*hexWidth,
							hexWidth/2+multiplier*4*hexWidth,
							hexWidth/2+multiplier*5*hexWidth,
							hexWidth/2+multiplier*6*hexWidth,
							hexWidth/2+multiplier*7*hexWidth,
							hexWidth/2+multiplier*8*hexWidth,
							hexWidth/2+multiplier*9*hexWidth,
							hexWidth/2+multiplier*10*hexWidth,
							hexWidth/2+multiplier*11*hexWidth};
				int bottomys[] = {multiplier*4*hexHeight*3/4+hexHeight/2, multiplier*4*hexHeight*3/4+hexHeight/2, getHeight(), getHeight(),
						multiplier*2*hexHeight*3/4+hexHeight/2, multiplier*2*hexHeight*3/4+hexHeight/2,
						multiplier*4*hexHeight*3/4+hexHeight/2, multiplier*6*hexHeight*3/4+hexHeight/2,
						multiplier*4*hexHeight*3/4+hexHeight/2, multiplier*6*hexHeight*3/4+hexHeight/2,
						multiplier*4*hexHeight*3/4+hexHeight/2, multiplier*6*hexHeight*3/4+hexHeight/2,
						multiplier*4*hexHeight*3/4+hexHeight/2, multiplier*6*hexHeight*3/4+hexHeight/2,
						multiplier*4*hexHeight*3/4+hexHeight/2, multiplier*6*hexHeight*3/4+hexHeight/2,
						multiplier*4*hexHeight*3/4+hexHeight/2};
				g.setColor(Color.CYAN);
				g.fillPolygon(bottomxs, bottomys, bottomys.length);
			}
		}

		// Editor decorations come after all map layers so the handles of the shape being edited
		// are never hidden.
		if(lineEditor!=null) {
			lineEditor.decorateCurrentLine(g);
		}
		if(contourEditor!=null) {
			contourEditor.decorateCurrentContour(g);
		}

		// The drag rectangle is normalised from its two corners, so dragging in any direction
		// works: start (100, 50) and end (40, 80) draw a 60 x 30 box at (40, 50).
		if(isSelectingAreaForSave && saveAreaStartPt!=null && saveAreaEndPt!=null) {
			int w = Math.abs(saveAreaEndPt.x-saveAreaStartPt.x);
			int h = Math.abs(saveAreaEndPt.y-saveAreaStartPt.y);
			int x2 = Math.min(saveAreaStartPt.x, saveAreaEndPt.x);
			int y2 = Math.min(saveAreaStartPt.y, saveAreaEndPt.y);
			g.setColor(Color.RED);
			g.drawRect(x2, y2, w, h);
		}

		// With a key enabled the key image is rebuilt on every paint, below the map for Below Map
		// and to the right otherwise, then the panel is resized to include it and the image is
		// drawn against the bottom or right edge of the new size.
		if(!mapKeyFrame.keyPosition.equals("Off/No Map Key")) {
			if(mapKeyFrame.keyPosition.equals("Below Map")) {
				createMapKeySouth();
			}
			else {
				createMapKeyEast();
			}
			recalculateAndSetSizes();
			if(mapKeyImage!=null) {
				if(mapKeyFrame.keyPosition.equals("Below Map")) {
					g.drawImage(mapKeyImage, 0, getSize().height-mapKeyImage.getHeight(),null);
				}
				else {
					g.drawImage(mapKeyImage, getSize().width-mapKeyImage.getWidth(), 0,null);
				}
			}
		}
	}



	/**
	 * Free terrain positions are hex centres in 300-units-per-hex coordinates, converted to a
	 * top-left pixel: x = 450 with 40-pixel hexes gives 60 - 20 = 40. Two passes draw all tiles
	 * first and all icons second, so no tile placed later covers an earlier piece's icon.
	 */
	public void paintFreeTerrain(Graphics g) {


		Iterator<FreeTerrain> i = freeTerrain.iterator();
		while(i.hasNext()) {
			FreeTerrain ft = i.next();
			int x = (int)(ft.x*hexWidth/300.0)-hexWidth/2;
			int y = (int)(ft.y*hexHeight/300.0)-hexHeight/2;
			Terrain t = ft.t;
			t.draw(g,isTrueColumns(),x,y);
		}

		i = freeTerrain.iterator();
		while(i.hasNext()) {
			FreeTerrain ft = i.next();
			int x = (int)(ft.x*hexWidth/300.0)-hexWidth/2;
			int y = (int)(ft.y*hexHeight/300.0)-hexHeight/2;
			Terrain t = ft.t;
			t.drawIcon(g,x,y,isTrueColumns(),false, false);
		}
	}

	public static boolean getShowHexTerrainIcons() {
			if(showHexTerrainIconsMI == null) {
				return true;
			}
			return showHexTerrainIconsMI.isSelected();
	}

	/**
	 * Hex labels are drawn only when numbering is switched on; the font size is a percentage of
	 * the hex width, e.g. 20 with 60-pixel hexes gives 12 points, and the previous font is
	 * restored afterwards.
	 */
	public void paintNumbers(Graphics g, Rectangle hexbounds) {

			if ( settingsBar.getShowHidePanel().isNumberHexes() ) {
				Font prior = g.getFont();
				Font nhfont = new Font(hexNumberSettings.getHexNumberFontFace(), hexNumberSettings.getHexNumberFontStyle(),
								   hexWidth * hexNumberSettings.getHexNumberFontSize()/100);
				g.setFont(nhfont);
				g.setColor(hexNumberSettings.getHexNumberFontColor());
				String separator = hexNumberSettings.getHexNumberSeparator();
				int xstart = hexNumberSettings.getHexNumberXStart();
				int ystart = hexNumberSettings.getHexNumberYStart();
				// Col Row puts the column first; pad option 0 pads values below 10 with one zero,
				// and 00 also pads values below 100, so 7 becomes 007 and 42 becomes 042. The
				// settings' offsets are added first, and a negative result gets its minus sign
				// before the padding, so -3 with option 0 becomes -03.
				boolean xxyy = hexNumberSettings.getHexNumberOrder().equals("Col Row");
				boolean bottom = hexNumberSettings.getHexNumberTopBottom().equals("Bottom");
				boolean prepadzero = "0".equals(hexNumberSettings.getPrePadOption()) || "00".equals(hexNumberSettings.getPrePadOption());
				boolean prepaddoublezero = "00".equals(hexNumberSettings.getPrePadOption());
				FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(nhfont);
				for(int x=0; x<numHexesWide; x++) {
					for(int y=0; y<numHexesHigh; y++) {

						int pixelx = getHexPointX(x,y);
						int pixely = getHexPointY(x,y);
						hexbounds.x = pixelx;
						hexbounds.y = pixely;

						if((g.getClipBounds() == null ||
								g.getClipBounds().intersects(hexbounds))) {

							StringBuilder sb = new StringBuilder();

							if(xxyy) {
								if(x+xstart>=0) {
									if(prepaddoublezero && x+xstart < 100) {
										sb.append("0");
									}
									if(prepadzero && x+xstart < 10) {
										sb.append("0");
									}
									sb.append(x+xstart);
								}
								else {
									sb.append("-");
									int num = Math.abs(x+xstart);
									if(prepaddoublezero && num < 100) {
										sb.append("0");
									}
									if(prepadzero && num < 10) {
										sb.append("0");
									}
									sb.append(num);
								}
								sb.append(separator);
								if(y+ystart>=0) {
									if(prepaddoublezero && y+ystart < 100) {
										sb.append("0");
									}
									if(prepadzero && y+ystart < 10) {
										sb.append("0");
									}
									sb.append(y+ystart);
								}
								else {
									sb.append("-");
									int num = Math.abs(y+ystart);
									if(prepaddoublezero && num < 100) {
										sb.append("0");
									}
									if(prepadzero && num < 10) {
										sb.append("0");
									}
									sb.append(num);
								}
							}
							else {
								if(y+ystart>=0) {
									if(prepaddoublezero && y+ystart < 100) {
										sb.append("0");
									}
									if(prepadzero && y+ystart < 10) {
										sb.append("0");
									}
									sb.append(y+ystart);
								}
								else {
									sb.append("-");
									int num = Math.abs(y+ystart);
									if(prepaddoublezero && num < 100) {
										sb.append("0");
									}
									if(prepadzero && num < 10) {
										sb.append("0");
									}
									sb.append(num);
								}

								sb.append(separator);
								if(x+xstart>=0) {
									if(prepaddoublezero && x+xstart < 100) {
										sb.append("0");
									}
									if(prepadzero && x+xstart < 10) {
										sb.append("0");
									}
									sb.append(x+xstart);
								}
								else {
									sb.append("-");
									int num = Math.abs(x+xstart);
									if(prepaddoublezero && num < 100) {
										sb.append("0");
									}
									if(prepadzero && num < 10) {
										sb.append("0");
									}
									sb.append(num);
								}

							}
							// Text is centred across the hex; at the bottom its baseline sits 1
							// pixel (true columns) or a sixth of a hex (true rows) above the hex
							// bottom, at the top it lies one text height plus 1 pixel or an eighth
							// of a hex below the top.
							Rectangle2D bounds = fm.getStringBounds(sb.toString(), getGraphics());
							pixelx+=(int)(((double)hexWidth-bounds.getWidth())/2.0);
							if(bottom) {
								pixely=pixely+hexHeight-(verticalStackHexesMI.isSelected()?1:hexHeight/6);
							}
							else {
								pixely+=(int)(bounds.getHeight())+(verticalStackHexesMI.isSelected()?1:hexHeight/8);
							}
							g.drawString(sb.toString(),pixelx,pixely);
						}
					}
				}
				g.setFont(prior);
			}
	}

	/**
	 * Each hex with a note gets a small yellow box with a black outline, at the left middle in
	 * true columns and at the bottom centre in true rows; with 72 x 64 hexes the column box sits
	 * at (+8, +25) and is 9 x 14.
	 */
	public void paintNotes(Graphics g) {
		if ( showHidePanel.isShowNotes() ) {

			Set<Point> notepoints = notesMap.keySet();
			Iterator<Point> notei = notepoints.iterator();
			while ( notei.hasNext() ) {
				Point notept = notei.next();
				Note n = notesMap.get(notept);
				if ( n != null ) {
					int pixelx = getHexPointX(notept.x, notept.y);
					int pixely = getHexPointY(notept.x, notept.y);
					// The clip test uses the whole hex box, not just the small marker.
					Rectangle bounds = new Rectangle(pixelx,pixely, Terrain.getHexWidth(), Terrain.getHexHeight());
					if( g.getClipBounds() == null || g.getClipBounds().intersects(bounds) ) {
						if(verticalStackHexesMI.isSelected()) {
							g.setColor(Color.YELLOW);
							g.fillRect((int)(pixelx+Terrain.getHexWidth()/9.0), (int)(pixely+Terrain.getHexHeight()*3.0/8.0+1), (int)(Terrain.getHexWidth()/8.0), (int)(Terrain.getHexHeight()/4.0)-2);
							g.setColor(Color.BLACK);
							g.drawRect((int)(pixelx+Terrain.getHexWidth()/9.0), (int)(pixely+Terrain.getHexHeight()*3.0/8.0+1), (int)(Terrain.getHexWidth()/8.0), (int)(Terrain.getHexHeight()/4.0)-2);
						}
						else {
							g.setColor(Color.YELLOW);
							g.fillRect((int)(pixelx+Terrain.getHexWidth()*3.0/8.0+1), (int)(pixely+Terrain.getHexHeight()*5.0/6.0), (int)(Terrain.getHexWidth()/4.0-2.0), (int)(Terrain.getHexHeight()/8.0));
							g.setColor(Color.BLACK);
							g.drawRect((int)(pixelx+Terrain.getHexWidth()*3.0/8.0+1), (int)(pixely+Terrain.getHexHeight()*5.0/6.0), (int)(Terrain.getHexWidth()/4.0-2.0), (int)(Terrain.getHexHeight()/8.0));

						}
					}
				}
			}
		}
	}



	/**
	 * Appends the snapped mouse position to currentLine, which must already exist.
	 */
	public void drawSnap(MouseEvent me) {
		currentLine.addPt(normalizePoint(me.getPoint()));
		repaint();
	}


	/**
	 * Snaps a pixel point to the nearest grid point and returns it in 300-units-per-hex
	 * coordinates. True columns use quarter-width by half-height steps, adding half a step before
	 * truncating so it rounds: with 40 x 36 hexes, (47, 20) gives 5 steps of 10 and 1 step of 18,
	 * i.e. (50, 18) pixels or (375, 150). True rows use half-width by quarter-height steps.
	 */
	public Point normalizePoint(Point pt) {

		if(horizontalRowHexesMI.isSelected()) {
			int y = (int)((int)((pt.getY()+Terrain.getHexHeight()/8.0)/(Terrain.getHexHeight()/4.0))*(Terrain.getHexHeight()/4.0)*300.0/hexHeight);
			int x = (int)((int)((pt.getX()+Terrain.getHexWidth()/4.0)/(Terrain.getHexWidth()/2.0))*(Terrain.getHexWidth()/2.0)*300.0/hexWidth);
			return new Point(x,y);
		}
		int x = (int)((int)((pt.getX()+Terrain.getHexWidth()/8.0)/(Terrain.getHexWidth()/4.0))*(Terrain.getHexWidth()/4.0)*300.0/hexWidth);
		int y = (int)((int)((pt.getY()+Terrain.getHexHeight()/4.0)/(Terrain.getHexHeight()/2.0))*(Terrain.getHexHeight()/2.0)*300.0/hexHeight);
		return new Point(x,y);
	}



	public boolean isTrueColumns() {
		return verticalStackHexesMI.isSelected();
	}

	/**
	 * Lays the key out in sections of terrain, features and lines, each starting a new column.
	 * Columns are the longest label plus a hex plus 14 pixels wide, and the loop picks the fewest
	 * rows whose total column count still fits the panel width.
	 */
	protected void createMapKeySouth() {
		int maxcolwidth = mapKeyFrame.getLongestMapKeyWidth()+hexWidth+14;

		int maxnumcolumns = (getWidth()-20)/maxcolwidth;
		int headerareaht = (int)(15+mapKeyFrame.titleFontSize*hexHeight/30.0);

		int numrows = Math.max(mapKeyFrame.orderedTerrain.size(),
				Math.max(mapKeyFrame.orderedFeatures.size(),
						   mapKeyFrame.orderedLines.size()));

		int tempnumrows = numrows;
		int numcolumns = 3;
		// Starting from the longest section, rows shrink while the column total for one row fewer
		// still fits. Example: 10 terrain, 4 features, 3 lines and room for 6 columns: 9 down to 4
		// rows need 4 or 5 columns, 3 rows need 4 + 2 + 1 = 7, so 4 rows are used. With room for
		// fewer than 3 columns the loop never runs.
		while(numcolumns<=maxnumcolumns) {
			numrows = tempnumrows;
			tempnumrows--;
			if(tempnumrows <= 0) {
				break;
			}
			numcolumns = mapKeyFrame.orderedTerrain.size()/tempnumrows +
				(mapKeyFrame.orderedTerrain.size()%tempnumrows>0?1:0);
			numcolumns += mapKeyFrame.orderedFeatures.size()/tempnumrows +
				(mapKeyFrame.orderedFeatures.size()%tempnumrows>0?1:0);
			numcolumns += mapKeyFrame.orderedLines.size()/tempnumrows +
				(mapKeyFrame.orderedLines.size()%tempnumrows>0?1:0);
		}

		// Height is one hex per row plus the header, whose fonts, like all key fonts, scale with
		// hexHeight/30: a title size of 12 with 60-pixel hexes is drawn at 24 points.
		int imght = (numrows)*hexHeight + headerareaht+5;
		mapKeyImage = new BufferedImage(getWidth(), imght, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = mapKeyImage.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(mapKeyFrame.titleFontColor);
		g2.setFont(new Font(mapKeyFrame.titleFontFace, mapKeyFrame.titleFontStyle, (int)(mapKeyFrame.titleFontSize*hexHeight/30.0)));
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(g2.getFont());
		Rectangle2D bounds = fm.getStringBounds(mapKeyFrame.titleText, getGraphics());
		g2.drawString(mapKeyFrame.titleText, 10, (int)(mapKeyFrame.titleFontSize*hexHeight/30.0)+7);
		g2.setColor(mapKeyFrame.scaleFontColor);
		g2.setFont(new Font(mapKeyFrame.scaleFontFace, mapKeyFrame.scaleFontStyle, (int)(mapKeyFrame.scaleFontSize*hexHeight/30.0)));
		// The scale text shares the title's baseline, 40 pixels after the title's measured width.
		g2.drawString(mapKeyFrame.scaleText, 40+(int)bounds.getWidth(), (int)(mapKeyFrame.titleFontSize*hexHeight/30.0)+7);

		int starty = 15+(int)(mapKeyFrame.titleFontSize*hexHeight/30.0);
		g2.setFont(new Font(mapKeyFrame.itemFontFace, mapKeyFrame.itemFontStyle, (int)(mapKeyFrame.itemFontSize*hexHeight/30.0)));

		int column = 0;
		int count = 0;
		// Each section fills a column top to bottom and wraps to the next after numrows entries;
		// every entry is a sample hex, its icon or feature, a Border Only outline and the label to
		// its right.
		for(String terrainname : mapKeyFrame.orderedTerrain.values()) {
			if(count>=numrows) {
				column++;
				count = 0;
			}

			// Each sample is a fresh Terrain built from its name, so drawing the key never touches
			// the map's hexes.
			Terrain t = new Terrain(terrainname);
			t.draw(g2,verticalStackHexesMI.isSelected(),
					10+column*maxcolwidth,starty+count*hexHeight, false);
			t.drawIcon(g2,
					10+column*maxcolwidth,starty+count*hexHeight, isTrueColumns(), false, false);

			Terrain bo = new Terrain("Border Only");
			bo.draw(g2,verticalStackHexesMI.isSelected(),
					10+column*maxcolwidth,starty+count*hexHeight, false);
			g2.setColor(mapKeyFrame.itemFontColor);
			g2.drawString(mapKeyFrame.orderedTerrainLabels.get(terrainname), 14+hexWidth+column*maxcolwidth, starty+hexHeight*3/4+count*hexHeight);

			count++;
		}

		column++;
		count = 0;
		for(String featurename : mapKeyFrame.orderedFeatures.values()) {
			if(count>=numrows) {
				column++;
				count = 0;
			}
			Terrain t = new Terrain("Blank");
			String featurekey = featurename;
			Color c = null;
			// A feature name may end in ! followed by an integer colour value, which is split off
			// as the feature colour; the full string remains the key for the label and
			// background-colour lookups.
			if(featurename.contains("!")) {
				c = new Color(Integer.parseInt(featurename.substring(featurename.lastIndexOf('!')+1)));
				featurename = featurename.substring(0,featurename.lastIndexOf('!'));
			}
			t.setSpecialBGColor(mapKeyFrame.orderedFeaturesBGColors.get(featurekey));
			// Features known to TERRAIN_INFOS are drawn through a Blank terrain's feature support;
			// names starting with Simple Symbol: go through drawSymbol at the hex centre converted
			// to 300 units. Any other name draws nothing but still takes a slot, since count rises
			// outside both branches.
			if(Terrain.TERRAIN_INFOS.containsKey(featurename)) {
				t.addFeature(featurename, c, null, true, true, false, -1,-1,-1);
				t.draw(g2,verticalStackHexesMI.isSelected(),
						10+column*maxcolwidth,starty+count*hexHeight, false);
				t.drawFeature(g2,
						10+column*maxcolwidth,starty+count*hexHeight, false, true);

				Terrain bo = new Terrain("Border Only");
				bo.draw(g2,verticalStackHexesMI.isSelected(),
						10+column*maxcolwidth,starty+count*hexHeight, false);
				g2.setColor(mapKeyFrame.itemFontColor);
				g2.drawString(mapKeyFrame.orderedFeaturesLabels.get(featurekey), 14+hexWidth+column*maxcolwidth, starty+hexHeight*3/4+count*hexHeight);

			}
			else if(featurename.startsWith("Simple Symbol:")) {
				t.draw(g2,verticalStackHexesMI.isSelected(),
						10+column*maxcolwidth,starty+count*hexHeight, false);
				drawSymbol(featurename,
						new Point((int)((10+column*maxcolwidth+hexWidth/2.0)/hexWidth*300.0),
						(int)((starty+count*hexHeight+hexHeight/2.0)/hexHeight*300.0)),
						c, g2);

				Terrain bo = new Terrain("Border Only");
				bo.draw(g2,verticalStackHexesMI.isSelected(),
						10+column*maxcolwidth,starty+count*hexHeight, false);
				g2.setColor(mapKeyFrame.itemFontColor);
				g2.drawString(mapKeyFrame.orderedFeaturesLabels.get(featurekey), 14+hexWidth+column*maxcolwidth, starty+hexHeight*3/4+count*hexHeight);

			}

			count++;
		}

		column++;
		count = 0;

		double adjustedwidth = Terrain.getHexWidth()/300.0;
		double adjustedheight = Terrain.getHexHeight()/300.0;

		Stroke priorstroke = g2.getStroke();
		for(Line l : mapKeyFrame.orderedLines.values()) {
			if(count>=numrows) {
				column++;
				count = 0;
			}
            Terrain t = new Terrain("Blank");
            t.setSpecialBGColor(mapKeyFrame.orderedLinesBGColors.get(l.toString()));
			t.draw(g2,verticalStackHexesMI.isSelected(),
					10+column*maxcolwidth,starty+count*hexHeight, false);

			// Each key line is copied by style only and given a two-point run from 12% to 90%
			// across the sample hex at mid height, in 300-unit coordinates; the earlier stroke is
			// put back after each drawLine.
			Line l2 = new Line(l.type, l.color, l.width, l.style, l.isSnapToVertex, l.creationStyle);
			double x1 = ((10+column*maxcolwidth)+0.12*hexWidth)*300.0/Terrain.getHexWidth();
			double y1 = (starty+count*hexHeight+hexHeight/2)*300.0/Terrain.getHexHeight();
			double x2 = ((10+column*maxcolwidth)+0.90*hexWidth)*300.0/Terrain.getHexWidth();
			double y2 = (starty+count*hexHeight+hexHeight/2)*300.0/Terrain.getHexHeight();
			l2.addPt(new Point((int)x1,(int)y1));
			l2.addPt(new Point((int)x2,(int)y2));
			drawLine(g2, l2,(float)adjustedwidth, (float)adjustedheight);
			g2.setStroke(priorstroke);

			Terrain bo = new Terrain("Border Only");
			bo.draw(g2,verticalStackHexesMI.isSelected(),
					10+column*maxcolwidth,starty+count*hexHeight, false);
			g2.setColor(mapKeyFrame.itemFontColor);
			g2.drawString(mapKeyFrame.orderedLinesLabels.get(l.toString()), 14+hexWidth+column*maxcolwidth, starty+hexHeight*3/4+count*hexHeight);
			count++;
		}
	}

	/**
	 * Lays the key out in a strip to the right of the map. Each section needs ceil(section height
	 * / usable height) columns, where usable height is the panel height less the header; the
	 * remainders are the heights left in each section's last column, and sections share a column
	 * when the flags below show they fit.
	 */
	protected void createMapKeyEast() {
		int headerareaht = (int)(25+mapKeyFrame.scaleFontSize*hexHeight/30.0+mapKeyFrame.titleFontSize*hexHeight/30.0);
		// For instance 12 terrain entries of 40 pixels beside a 500-pixel panel with a 50-pixel
		// header need ceil(480 / 450) = 2 columns.
		int terrainht = mapKeyFrame.orderedTerrain.size()*hexHeight;
		int terraincols = terrainht/(getHeight()-headerareaht)+(terrainht%(getHeight()-headerareaht)>0?1:0);
		int featureht = mapKeyFrame.orderedFeatures.size()*hexHeight;
		int featurecols = featureht/(getHeight()-headerareaht)+(featureht%(getHeight()-headerareaht)>0?1:0);
		int lineht = mapKeyFrame.orderedLines.size()*hexHeight;
		int linecols = lineht/(getHeight()-headerareaht)+(lineht%(getHeight()-headerareaht)>0?1:0);

		int mapheight = hexHeight*numHexesHigh;
		int terrainremainder = terrainht;
		// Same numbers with a 500-pixel map: 480 + 50 > 500, so one full column of 450 is taken
		// off and 30 pixels remain for the last column.
		while(terrainremainder+headerareaht>mapheight) {
			terrainremainder-=mapheight-headerareaht;
		}
		int featureremainder = featureht;
		while(featureremainder+headerareaht>mapheight) {
			featureremainder-=mapheight-headerareaht;
		}
		// tflonecolumn: all three sections fit one column; tfonecolumn: the features fit under the
		// terrain's last column; flonecolumn: the lines fit under the features' last column. Each
		// shared boundary between non-empty sections removes one column from the image width.
		boolean tflonecolumn = headerareaht+terrainht+featureht+lineht<mapheight;
		boolean tfonecolumn = headerareaht+terrainremainder+featureht<mapheight;
		boolean flonecolumn = headerareaht+featureremainder+lineht<mapheight;
		int maxwidth = mapKeyFrame.getLongestMapKeyWidth();
		int totalcols = terraincols+featurecols+linecols;
		if(tflonecolumn) {
			totalcols = 1;
		}
		else {
			if(tfonecolumn && featurecols>0 && terraincols>0) { totalcols--; }
			if(flonecolumn && featurecols>0 && linecols>0) { totalcols--; }
		}

		// The image is as tall as the panel and as wide as its columns, each the longest label
		// plus a hex plus 14 pixels, plus a 10-pixel margin.
		mapKeyImage = new BufferedImage(10+totalcols*(maxwidth+14+hexWidth), getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = mapKeyImage.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(mapKeyFrame.titleFontColor);
		g2.setFont(new Font(mapKeyFrame.titleFontFace, mapKeyFrame.titleFontStyle, (int)(mapKeyFrame.titleFontSize*hexHeight/30.0)));
		g2.drawString(mapKeyFrame.titleText, 10, (int)(mapKeyFrame.titleFontSize*hexHeight/30.0)+5);
		g2.setColor(mapKeyFrame.scaleFontColor);
		g2.setFont(new Font(mapKeyFrame.scaleFontFace, mapKeyFrame.scaleFontStyle, (int)(mapKeyFrame.scaleFontSize*hexHeight/30.0)));
		g2.drawString(mapKeyFrame.scaleText, 10, (int)((mapKeyFrame.scaleFontSize*hexHeight/30.0)+15+mapKeyFrame.titleFontSize*hexHeight/30.0));

		int starty = (int)((mapKeyFrame.scaleFontSize*hexHeight/30.0)+30+mapKeyFrame.titleFontSize*hexHeight/30.0);
		int count = 0;

		g2.setFont(new Font(mapKeyFrame.itemFontFace, mapKeyFrame.itemFontStyle, (int)(mapKeyFrame.itemFontSize*hexHeight/30.0)));
		int column = 0;
		for(String terrainname : mapKeyFrame.orderedTerrain.values()) {
			// A new column starts once an entry's top would pass the map height, hexHeight times
			// the number of rows.
			if(starty+count*hexHeight>mapheight) {
				column++;
				count = 0;
			}

			Terrain t = new Terrain(terrainname);
			t.draw(g2,verticalStackHexesMI.isSelected(),
					10+column*(maxwidth+hexWidth+14),starty+count*hexHeight, false);
			t.drawIcon(g2, 10+column*(maxwidth+hexWidth+14),starty+count*hexHeight, isTrueColumns(), false, false);

			Terrain bo = new Terrain("Border Only");
			bo.draw(g2,verticalStackHexesMI.isSelected(),
					10+column*(maxwidth+hexWidth+14),starty+count*hexHeight, false);
			g2.setColor(mapKeyFrame.itemFontColor);
			g2.drawString(mapKeyFrame.orderedTerrainLabels.get(terrainname), 14+hexWidth+column*(maxwidth+hexWidth+14), starty+hexHeight*3/4+count*hexHeight);


			count++;
		}

		// A section moves to a new column only when the flags say it cannot share the previous
		// one.
		if(!tflonecolumn && !tfonecolumn) {
			column++;
			count = 0;
		}
		for(String featurename : mapKeyFrame.orderedFeatures.values()) {
			if(starty+count*hexHeight>mapheight) {
				column++;
				count = 0;
			}
			Terrain t = new Terrain("Blank");
			String featurekey = featurename;
			Color c = null;
			if(featurename.contains("!")) {
				c = new Color(Integer.parseInt(featurename.substring(featurename.lastIndexOf('!')+1)));
				featurename = featurename.substring(0,featurename.lastIndexOf('!'));
			}
			t.setSpecialBGColor(mapKeyFrame.orderedFeaturesBGColors.get(featurekey));
			if(Terrain.TERRAIN_INFOS.containsKey(featurename)) {
				t.addFeature(featurename, c, null, true, true, false, -1,-1,-1);
				t.draw(g2,verticalStackHexesMI.isSelected(),
						10+column*(maxwidth+hexWidth+14),starty+count*hexHeight, false);
				t.drawFeature(g2, 10+column*(maxwidth+hexWidth+14),starty+count*hexHeight, false, true);
				Terrain bo = new Terrain("Border Only");
				bo.draw(g2,verticalStackHexesMI.isSelected(),
						10+column*(maxwidth+hexWidth+14),starty+count*hexHeight, false);
				g2.setColor(mapKeyFrame.itemFontColor);
				g2.drawString(mapKeyFrame.orderedFeaturesLabels.get(featurekey), 14+hexWidth+column*(maxwidth+hexWidth+14), starty+hexHeight*3/4+count*hexHeight);

			}
			else if(featurename.startsWith("Simple Symbol:")) {
				t.draw(g2,verticalStackHexesMI.isSelected(),
						10+column*(maxwidth+hexWidth+14),starty+count*hexHeight, false);
				drawSymbol(featurename,
						new Point((int)((10+column*(maxwidth+hexWidth+14)+hexWidth/2.0)/hexWidth*300.0),
						(int)((starty+count*hexHeight+hexHeight/2.0)/hexHeight*300.0)),
						c, g2);

				Terrain bo = new Terrain("Border Only");
				bo.draw(g2,verticalStackHexesMI.isSelected(),
						10+column*(maxwidth+hexWidth+14),starty+count*hexHeight, false);
				g2.setColor(mapKeyFrame.itemFontColor);
				g2.drawString(mapKeyFrame.orderedFeaturesLabels.get(featurekey), 14+hexWidth+column*(maxwidth+hexWidth+14), starty+hexHeight*3/4+count*hexHeight);

			}

			count++;
		}

		if(!tflonecolumn && !flonecolumn) {
			column++;
			count = 0;
		}
		double adjustedwidth = Terrain.getHexWidth()/300.0;
		double adjustedheight = Terrain.getHexHeight()/300.0;

		Stroke priorstroke = g2.getStroke();
		for(Line l : mapKeyFrame.orderedLines.values()) {
			if(starty+count*hexHeight>mapheight) {
				column++;
				count = 0;
			}
            Terrain t = new Terrain("Blank");
            t.setSpecialBGColor(mapKeyFrame.orderedLinesBGColors.get(l.toString()));
			t.draw(g2,verticalStackHexesMI.isSelected(),
					10+column*(maxwidth+hexWidth+14),starty+count*hexHeight, false);

			Line l2 = new Line(l.type, l.color, l.width, l.style, l.isSnapToVertex, l.creationStyle);
			double x1 = ((10+column*(maxwidth+hexWidth+14))+0.12*hexWidth)*300.0/Terrain.getHexWidth();
			double y1 = (starty+count*hexHeight+hexHeight/2)*300.0/Terrain.getHexHeight();
			double x2 = ((10+column*(maxwidth+hexWidth+14))+0.90*hexWidth)*300.0/Terrain.getHexWidth();
			double y2 = (starty+count*hexHeight+hexHeight/2)*300.0/Terrain.getHexHeight();
			l2.addPt(new Point((int)x1,(int)y1));
			l2.addPt(new Point((int)x2,(int)y2));
			drawLine(g2, l2,(float)adjustedwidth, (float)adjustedheight);
			g2.setStroke(priorstroke);


			Terrain bo = new Terrain("Border Only");
			bo.draw(g2,verticalStackHexesMI.isSelected(),
					10+column*(maxwidth+hexWidth+14),starty+count*hexHeight, false);
			g2.setColor(mapKeyFrame.itemFontColor);
			g2.drawString(mapKeyFrame.orderedLinesLabels.get(l.toString()), 14+hexWidth+column*(maxwidth+hexWidth+14),
					starty+hexHeight*3/4+count*hexHeight);

			count++;
		}

	}


	/**
	 * Finds the hex under a mouse position by scanning every hex: a cheap bounding-box test with
	 * strict bounds, then the exact hex polygon. Returns the first hit as (column, row), or null
	 * when no hex contains the point.
	 */
	protected Point getSelectedHex(int mex, int mey) {
		for(int i=0; i<numHexesWide; i++) {
			for(int j=0; j<numHexesHigh; j++) {
				int hexx = getHexPointX(i,j);
				int hexy = getHexPointY(i,j);
				if(mex>hexx &&
				   mex<hexx+hexWidth &&
				   mey>hexy &&
				   mey<hexy+hexHeight) {
					// The polygon test rejects the corners of the box that lie outside the
					// hexagon, which matters because neighbouring boxes overlap there.
					Polygon p = terrain[i][j].getPolygon(verticalStackHexesMI.isSelected(),false,false,hexx,hexy);
					if(p.contains(mex, mey)) {
						return new Point(i,j);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Paints the brush into one hex and, with large-area drawing on, into its six neighbours,
	 * fewer at the grid edges.
	 */
	protected void setTerrain(Terrain last, int column, int row) {

		// An icy brush toggles the hex's ice flag instead of replacing its terrain. A hex changed
		// less than 1000 ms ago is left alone, so dragging over it gives one toggle rather than
		// one per mouse event; neighbours are set to the centre's new value rather than toggled.
		if(last.isIcy()) {
			long time = System.currentTimeMillis();
			if(time-terrain[column][row].getLastChanged()>1000) {
				terrain[column][row].setIcy(!terrain[column][row].isIcy());
				terrain[column][row].setLastChanged(time);
			}
			boolean icy = terrain[column][row].isIcy();

			if(largeDrawTerrainMI.isSelected()) {
				// True rows: even rows take neighbours from columns x-1 and x in the rows above
				// and below, odd rows from columns x and x+1, matching the half-hex shift of odd
				// rows.
				if(horizontalRowHexesMI.isSelected()) {
					if(row>0) {
						if(time-terrain[column][row-1].getLastChanged()>1000) {
							terrain[column][row-1].setIcy(icy);
							terrain[column][row-1].setLastChanged(time);
						}
					}
					if(row<numHexesHigh-1) {
						if(time-terrain[column][row+1].getLastChanged()>1000) {
							terrain[column][row+1].setIcy(icy);
							terrain[column][row+1].setLastChanged(time);
						}
					}
					if(row%2==0) {
						if(column>0) {
							if(row>0) {
								if(time-terrain[column-1][row-1].getLastChanged()>1000) {
									terrain[column-1][row-1].setIcy(icy);
									terrain[column-1][row-1].setLastChanged(time);
								}
							}
							if(time-terrain[column-1][row].getLastChanged()>1000) {
								terrain[column-1][row].setIcy(icy);
								terrain[column-1][row].setLastChanged(time);
							}
							if(row<numHexesHigh-1) {
								if(time-terrain[column-1][row+1].getLastChanged()>1000) {
									terrain[column-1][row+1].setIcy(icy);
									terrain[column-1][row+1].setLastChanged(time);
								}
							}
						}
						if(column<numHexesWide-1) {
							if(time-terrain[column+1][row].getLastChanged()>1000) {
								terrain[column+1][row].setIcy(icy);
								terrain[column+1][row].setLastChanged(time);
							}
						}
					}
					else {
						if(column>0) {
							if(time-terrain[column-1][row].getLastChanged()>1000) {
								terrain[column-1][row].setIcy(icy);
								terrain[column-1][row].setLastChanged(time);
							}
						}
						if(column<numHexesWide-1) {
							if(time-terrain[column+1][row].getLastChanged()>1000) {
								terrain[column+1][row].setIcy(icy);
								terrain[column+1][row].setLastChanged(time);
							}
							if(row<numHexesHigh-1) {
								if(time-terrain[column+1][row+1].getLastChanged()>1000) {
									terrain[column+1][row+1].setIcy(icy);
									terrain[column+1][row+1].setLastChanged(time);
								}
							}
							if(row>0) {
								if(time-terrain[column+1][row-1].getLastChanged()>1000) {
									terrain[column+1][row-1].setIcy(icy);
									terrain[column+1][row-1].setLastChanged(time);
								}
							}
						}
					}
				}
				else {
					// True columns: even columns take side neighbours from rows y-1 and y, odd
					// columns from rows y and y+1, matching the half-hex drop of odd columns.
					if(row>0) {
						if(time-terrain[column][row-1].getLastChanged()>1000) {
							terrain[column][row-1].setIcy(icy);
							terrain[column][row-1].setLastChanged(time);
						}
					}
					if(row<numHexesHigh-1) {
						if(time-terrain[column][row+1].getLastChanged()>1000) {
							terrain[column][row+1].setIcy(icy);
							terrain[column][row+1].setLastChanged(time);
						}
					}
					if(column%2==0) {
						if(column>0) {
							if(row>0) {
								if(time-terrain[column-1][row-1].getLastChanged()>1000) {
									terrain[column-1][row-1].setIcy(icy);
									terrain[column-1][row-1].setLastChanged(time);
								}
							}
							if(time-terrain[column-1][row].getLastChanged()>1000) {
								terrain[column-1][row].setIcy(icy);
								terrain[column-1][row].setLastChanged(time);
							}
						}
						if(column<numHexesWide-1) {
							if(row>0) {
								if(time-terrain[column+1][row-1].getLastChanged()>1000) {
									terrain[column+1][row-1].setIcy(icy);
									terrain[column+1][row-1].setLastChanged(time);
								}
							}
							if(time-terrain[column+1][row].getLastChanged()>1000) {
								terrain[column+1][row].setIcy(icy);
								terrain[column+1][row].setLastChanged(time);
							}
						}
					}
					else {
						if(column>0) {
							if(time-terrain[column-1][row].getLastChanged()>1000) {
								terrain[column-1][row].setIcy(icy);
								terrain[column-1][row].setLastChanged(time);
							}
							if(row<numHexesHigh-1) {
								if(time-terrain[column-1][row+1].getLastChanged()>1000) {
									terrain[column-1][row+1].setIcy(icy);
									terrain[column-1][row+1].setLastChanged(time);
								}
							}
						}
						if(column<numHexesWide-1) {
							if(time-terrain[column+1][row].getLastChanged()>1000) {
								terrain[column+1][row].setIcy(icy);
								terrain[column+1][row].setLastChanged(time);
							}
							if(row<numHexesHigh-1) {
								if(time-terrain[column+1][row+1].getLastChanged()>1000) {
									terrain[column+1][row+1].setIcy(icy);
									terrain[column+1][row+1].setLastChanged(time);
								}
							}
						}
					}
				}
			}
		}
		else {
			// A non-icy brush is copied with the HexBar's GM-only and crop settings applied, and
			// every written hex gets its own copy, so later edits to one hex never reach another.
			Terrain t = last.getCopy();
			t.setGMOnly(hexBar.getGMOnlyCheckBox().isSelected());
			t.setCropTerrain(hexBar.getCropTerrainCheckBox().isSelected());

			terrain[column][row] = t.getCopy();
			if(largeDrawTerrainMI.isSelected()) {
				if(horizontalRowHexesMI.isSelected()) {
					if(row>0) {
						terrain[column][row-1] = t.getCopy();
					}
					if(row<numHexesHigh-1) {
						terrain[column][row+1] = t.getCopy();
					}
					if(row%2==0) {
						if(column>0) {
							if(row>0) {
								terrain[column-1][row-1] = t.getCopy();
							}
							terrain[column-1][row] = t.getCopy();
							if(row<numHexesHigh-1) {
								terrain[column-1][row+1] = t.getCopy();
							}
						}
						if(column<numHexesWide-1) {
							terrain[column+1][row] = t.getCopy();
						}
					}
					else {
						if(column>0) {
							terrain[column-1][row] = t.getCopy();
						}
						if(column<numHexesWide-1) {
							terrain[column+1][row] = t.getCopy();
							if(row<numHexesHigh-1) {
								terrain[column+1][row+1] = t.getCopy();
							}
							if(row>0) {
								terrain[column+1][row-1] = t.getCopy();
							}
						}
					}
				}
				else {
					if(row>0) {
						terrain[column][row-1] = t.getCopy();
					}
					if(row<numHexesHigh-1) {
						terrain[column][row+1] = t.getCopy();
					}
					if(column%2==0) {
						if(column>0) {
							if(row>0) {
								terrain[column-1][row-1] = t.getCopy();
							}
							terrain[column-1][row] = t.getCopy();
						}
						if(column<numHexesWide-1) {
							if(row>0) {
								terrain[column+1][row-1] = t.getCopy();
							}
							terrain[column+1][row] = t.getCopy();
						}
					}
					else {
						if(column>0) {
							terrain[column-1][row] = t.getCopy();
							if(row<numHexesHigh-1) {
								terrain[column-1][row+1] = t.getCopy();
							}
						}
						if(column<numHexesWide-1) {
							terrain[column+1][row] = t.getCopy();
							if(row<numHexesHigh-1) {
								terrain[column+1][row+1] = t.getCopy();
							}
						}
					}
				}
			}
		}
	}


	public void setDrawBar(SettingsBar db) {
		super.setDrawBar(db);
	}


	/**
	 * Shows a per-hex context menu, only when the panel sits inside a JFrame. The captured column
	 * and row are final, so each item acts on the hex clicked even if the selection changes later.
	 */
	public void rightMouseClicked(MouseEvent me, final int column, final int row) {
		Container parentContainer = this;
		JScrollPane scrollPane = null;
		while ( parentContainer != null && ! (parentContainer instanceof JFrame) ) {
			if ( parentContainer instanceof JScrollPane ) {
				scrollPane = (JScrollPane) parentContainer;
			}
			parentContainer = parentContainer.getParent();
		}
		if ( parentContainer != null ) {

			final JPopupMenu popup = new JPopupMenu();

			// One item sets the GM-only flag to the opposite of its current state.
			if ( terrain[column][row].isGMOnly() ) {
				JMenuItem unsetgmonly = new JMenuItem("Unset GM-Only");
				unsetgmonly.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						terrain[column][row].setGMOnly(false);
						repaint();
					}
				} );
				popup.add(unsetgmonly);
			}
			else {
				JMenuItem setgmonly = new JMenuItem("Set as GM-Only");
				setgmonly.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						terrain[column][row].setGMOnly(true);
						repaint();
					}
				} );
				popup.add(setgmonly);
			}

			// Decoration items appear only for a hex with a feature that is not GM-only; each
			// existing decoration gets its own remove item, labelled with its loc as an hour,
			// where 0 reads 12:00.
			if(terrain[column][row].getFeature(-1,-1)!=null &&
			   !terrain[column][row].isGMOnly()) {
				JMenuItem addfeaturedecmi = new JMenuItem("Add Feature Decoration");
				addfeaturedecmi.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						addFeatureDecoration(column, row);
					}
				} );
				popup.add(addfeaturedecmi);

				final List<Terrain.FeatureDecoration> fds = terrain[column][row].getFeatureDecorations();
				for(final Terrain.FeatureDecoration fd : fds) {
					String loc = fd.loc+":00";
					if("0:00".equals(loc)) { loc = "12:00"; }
					JMenuItem removefeaturemi = new JMenuItem("Remove Decoration "+fd.text+"@"+loc);
					removefeaturemi.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							fds.remove(fd);
							repaint();
						}
					});
					popup.add(removefeaturemi);
				}
			}

			popup.show(this, me.getX(), me.getY() );
		}

	}






	/**
	 * Dispatches by event source. The first chain is exclusive; the if blocks after it run
	 * independently, so one source may trigger several, e.g. To Front moves both the current line
	 * and the current map item.
	 */
	public void actionPerformed(ActionEvent ae) {
		// A tool-group change clears the current line, shape and edited text; a line button clears
		// only the current line; both return before any other branch.
		if(ae.getSource()==hexBar.getButtonGroup()) {
			currentLine = null;
			Contour.currentShape = null;
			hexBar.setTextBeingEdited(null);
			repaint();
			return;
		}
		for(int i=0; i<hexBar.getLineButtons().length; i++) {
			if(ae.getSource()==hexBar.getLineButtons()[i]) {
				currentLine = null;
				return;
			}
		}

		// Popup terrain and feature items act on the hex at selectedx, selectedy, which must be a
		// valid grid position.
		if(ae.getSource() instanceof TerrainMenuItem) {
			terrain[selectedx][selectedy] = ((TerrainMenuItem)ae.getSource()).getTerrain().getCopy();
			repaint();
		}
		else if(ae.getSource() instanceof FeatureMenuItem) {
			String feature = ((FeatureMenuItem)ae.getSource()).getFeatureKey();
			terrain[selectedx][selectedy].addFeature(feature, hexBar.getCustomColor(feature), hexBar.getRingedColor(feature), hexBar.isGMOnly(), hexBar.isIconShowTerrainIcon(), hexBar.isIconFillHexBottom(), -1,-1,-1);
			repaint();
		}
		else if(ae.getSource()==HexMapPanel.showHexTerrainIconsMI ||
				ae.getSource()==this.horizontalRowHexesMI ||
					ae.getSource()==this.verticalStackHexesMI ||
						ae.getSource()==this.icosahedralMI ||
							ae.getSource()==this.settingsBar.getShowGMOnlyCheckBox() ) {
			// Orientation changes alter the size formulas, so only they resize before repainting.
			if(ae.getSource()==this.horizontalRowHexesMI ||
					ae.getSource()==this.verticalStackHexesMI ) {
				recalculateAndSetSizes();
			}
			repaint();
		}
		else if ( ae.getSource() == makeChildMapMI ) {
			// Without the STANDALONE flag these tools only show an information dialog.
			if(!Hexographer.STANDALONE) {
				JOptionPane.showMessageDialog(getParent(), "This feature is only available in the pro version.\n\nIf you find this software useful, please consider purchasing the pro version.\n" +
						"You'll get this and other pro features and support further development.",
						"Pro Version Feature", JOptionPane.INFORMATION_MESSAGE);
			}
			else {
				new MakeChildMapFrame(this,"Hexes",isTrueColumns(),true);
			}
		}
		else if ( ae.getSource() == mapKeySetupMI ) {
			if(!Hexographer.STANDALONE) {
				JOptionPane.showMessageDialog(getParent(), "This feature is only available in the pro version.\n\nIf you find this software useful, please consider purchasing the pro version.\n" +
						"You'll get this and other pro features and support further development.",
						"Pro Version Feature", JOptionPane.INFORMATION_MESSAGE);
			}
			else {
				mapKeyFrame.setup();
				mapKeyFrame.setVisible(true);
			}
		}
		else if ( ae.getSource() == resizeNumHexesMI ) {
			if(!Hexographer.STANDALONE) {
				JOptionPane.showMessageDialog(getParent(), "This feature is only available in the pro version.\n\nIf you find this software useful, please consider purchasing the pro version.\n" +
						"You'll get this and other pro features and support further development.",
						"Pro Version Feature", JOptionPane.INFORMATION_MESSAGE);
			}
			else {
				new ResizeNumHexesFrame(this);
			}
		}
		else if ( ae.getSource() == hexBar.getDeleteTextButton() ) {
			// Deleting a text returns early; with no text being edited nothing happens and the
			// later blocks are still checked.
			Text t = hexBar.getTextBeingEdited();
			if(t!=null) {
				texts.remove(t);
				repaint();
				return;
			}
		}
		else if ( ae.getSource() == hexBar.getEditShapePanel().deleteSelectedButton ) {
			contours.remove(Contour.currentShape);
			Contour.currentShape = null;
			repaint();
		}
		else if ( ae.getSource() == hexBar.getEditShapePanel().moveShapeToFrontButton ||
				  ae.getSource() == hexBar.getEditShapePanel().moveShapeToBackButton ) {
			// To Front appends the shape to the end of the list and To Back inserts it at index 0;
			// the shape must be in contours, since the index found is removed directly.
			int index = contours.indexOf(Contour.currentShape);
			Contour c = contours.remove(index);
			if ( ae.getSource() == hexBar.getEditShapePanel().moveShapeToFrontButton ) {
				contours.add(c);
			}
			else {
				contours.add(0,c);
			}

			repaint();

		}
		else if ( ae.getSource() == aboutMI ) {
			String message = "Hexographer version 1.69.0 (27 Feb 2012)\n\n";
			message += "Copyright 2009-2011 Example Cartography, Inc.\n http://www.mapsoft.example\n\n";
			message += "Author: Alex Sample\nalex.sample@mail.example\n\n";
			message += "A, B, F, G, K, M, and O Star icons by Chris Example are ";
			message += "hereby\nplaced in the public domain.\n\n";
			message += "Realistic map items (buildings, trees, etc.) by Pat Example\n";
			message += "for Example Cartography are hereby placed in the public domain.\n\n";
			message += "All other map icons provided with the Hexagrapher software are\n";
			message += "by Example Cartography.  See the End User License Agreement on the\n";
			message += "Hexographer website for details on their use. (In short: yes, you\n";
			message += "may use them, but please credit Hexographer.)";
			JOptionPane.showMessageDialog( null, message, "About", JOptionPane.INFORMATION_MESSAGE );
		}
		else if ( ae.getSource() == versionMI ) {
			// Reports the running Java version and vendor from system properties.
			String message = " Java Version: "+System.getProperty("java.version")+" from "+System.getProperty("java.vendor")+"\n\n";

			message += "If the above Java version isn't at least Java 1.6.0_10, your version\n";
			message += "of Java doesn't know how to get extra memory from the web browser and you\n";
			message += "may have difficulty exporting large maps as .png images.\n\n";
			message += "You'll need to go to http://java.com/getjava/ to install the latest version\n";
			message += "and make sure your browser is set to use it, or go to the Hexographer forum\n";
			message += "to read how to set your current Java version to use extra memory at\n";
			message += "http://mapsoft.example/hexographer_forum/index.php?topic=3.msg22#msg22";
			JOptionPane.showMessageDialog( null, message, "Java Version", JOptionPane.INFORMATION_MESSAGE );
		}
		else if ( ae.getSource() == bugReportMI ) {
			String message = "Please email support@mapsoft.example if you encounter a bug.\n\n";
			message += "The more description you can provide the better.  Here are some examples:\n";
			message += "Bad: Drawing lines doesn't work sometimes.\n";
			message += "Better: When I try to draw a line using the 'major boundary' freehand button\n";
			message += "   the lines are white instead of red.\n";
			message += "Best: When I try to draw a line using the 'major boundary' freehand button\n";
			message += "   the lines are white instead of red.  It only happens the first time I try\n";
			message += "   to draw a line with that button.  Drawing lines with the other buttons\n";
			message += "   works properly, even if I restart the program and the other line button\n";
			message += "   is the first button I'm using.  'Help'->'About' says version 1.33.";

			JOptionPane.showMessageDialog( null, message, "Report a Bug", JOptionPane.INFORMATION_MESSAGE );
		}
		else if ( ae.getSource() == exportAreaPngMI ) {
			// Export and print items open their frames with this panel, the Hexes mode name and
			// the orientation; the first flag is true for the select-area variants, and the last
			// export flag is true only for Upload.
			new ExportMapFrame(this,"Hexes", isTrueColumns(), true, false);
		}
		else if ( ae.getSource() == exportPngMI ) {
			new ExportMapFrame(this,"Hexes", isTrueColumns(), false, false);
		}
		else if ( ae.getSource() == printAreaMI ) {
			new PrintMapFrame(this,"Hexes", isTrueColumns(), true);
		}
		else if ( ae.getSource() == printMI ) {
			new PrintMapFrame(this,"Hexes", isTrueColumns(), false);
		}
		else if ( ae.getSource() == exportPngAsIsMI ) {
			exportImage("png", new PNGFileFilter());
		}
		else if ( ae.getSource() == exportJpgMI ) {
			exportImage("jpg", new JPGFileFilter());
		}
		else if ( ae.getSource() == uploadMI ) {
			new ExportMapFrame(this,"Hexes", isTrueColumns(), true, true);
		}
		else if ( ae.getSource() == quickUploadMI ) {
			// Quick upload reuses the last upload area, rescaled from the hex size recorded then:
			// a start x of 300 recorded with 60-pixel hexes becomes 150 at 30 pixels. The upload
			// is told whether saveAreaStartPt is set through its third argument.
			if ( lastUploadAreaStartPt != null ) {
				saveAreaStartPt = new Point(
											lastUploadAreaStartPt.x*hexWidth/lastUploadSizes.x,
											lastUploadAreaStartPt.y*hexHeight/lastUploadSizes.y );
				saveAreaEndPt = new Point(
										  lastUploadAreaEndPt.x*hexWidth/lastUploadSizes.x,
										  lastUploadAreaEndPt.y*hexHeight/lastUploadSizes.y );
			}
			ExportMapFrame.upload(this,"Hexes", saveAreaStartPt != null, null, null);
		}
		else if ( ae.getSource() == exportHtmlMI ) {
			exportNotes();
		}
		else if ( ae.getSource() == saveMI ) {
			// Both save items pass the hxm filter and the icosahedral flag, and differ only in
			// their first argument.
			saveMap(false, file, new GenericFileFilter("hxm", "Hexographer files"),icosahedralMI.isSelected());
		}
		else if ( ae.getSource() == saveAsMI ) {
			saveMap(true, file, new GenericFileFilter("hxm", "Hexographer files"), icosahedralMI.isSelected());
		}
		// Removes the last point of the line being drawn, if it has any.
		if ( ae.getSource() == hexBar.getUndoLinePtButton() &&
					currentLine !=null &&
					currentLine.points != null &&
					currentLine.points.size() > 0 ) {
			currentLine.points.remove(currentLine.points.size()-1);
			repaint();
		}
		if ( ae.getSource() == hexBar.selectLineButton ) {
			currentLine = null;
			lineEditor = null;
			repaint();
		}
		// The invert toggle's state is copied onto the current line each time it is pressed.
		if ( ae.getSource() == hexBar.getStyledLineHashInvertButton() ) {
			if(currentLine != null) {
				currentLine.setHashInverted(hexBar.getStyledLineHashInvertButton().isSelected());
			}
			repaint();
		}

		// Deleting a map item also clears the static selection MapItem.currentMapItem.
		if(ae.getSource() == hexBar.getDeleteMapItemButton() &&
			MapItem.currentMapItem!=null) {
			mapItems.remove(MapItem.currentMapItem);
			MapItem.currentMapItem = null;
			repaint();
		}
		if ( ae.getSource() == hexBar.getNewLineButton() ||
			 ae.getSource() == hexBar.getFreehandLineButton() ||
				ae.getSource() == hexBar.getSnapLineButton() ) {
			currentLine = null;
			lineEditor = null;
			repaint();
		}
		for(int i=0; i<hexBar.getLineButtons().length; i++) {
			if(ae.getSource()==hexBar.getLineButtons()[i]) {
				currentLine = null;
				lineEditor = null;
				repaint();
			}
		}
		// A new stroke choice applies only to a current line that is not styled.
		if( ae.getSource() == hexBar.getArbLineStrokeList() && currentLine != null) {
			if(!currentLine.isStyled()) {
				currentLine.setStyle(Line.lookupStyle((String)hexBar.getArbLineStrokeList().getSelectedItem()));
				repaint();
			}
		}
		if( ae.getSource() == hexBar.deleteLineButton && currentLine != null) {
			lines.remove(currentLine);
			currentLine = null;
			repaint();
		}
		// Lines reorder like shapes: To Front appends to the list, To Back inserts at index 0.
		if( ae.getSource() == hexBar.getToFrontButton() && currentLine != null) {
			lines.remove(currentLine);
			lines.add(currentLine);
			repaint();
		}
		if( ae.getSource() == hexBar.getToBackButton() && currentLine != null) {
			lines.remove(currentLine);
			lines.add(0, currentLine);
			repaint();
		}
		if( ae.getSource() == hexBar.getToFrontButton() && MapItem.currentMapItem != null) {
			mapItems.remove(MapItem.currentMapItem);
			mapItems.add(MapItem.currentMapItem);
			repaint();
		}
		if( ae.getSource() == hexBar.getToBackButton() && MapItem.currentMapItem != null) {
			mapItems.remove(MapItem.currentMapItem);
			mapItems.add(0, MapItem.currentMapItem);
			repaint();
		}
		// Zooming in doubles both hex dimensions, refusing anything over 600 pixels;
		// settingsizeratio stays true while the spinners and sizes are updated. Terrain's static
		// size is set before recalculateAndSetSizes, which reads it, and the icons are rescaled to
		// match before the panel and its container two levels up repaint.
		if ( ae.getSource() == settingsBar.zoomInButton ) {

			if (hexHeight*2 > 600 || hexWidth*2 > 600) {
				JOptionPane.showMessageDialog(this, "Zooming further in would make the hex width or height more than 600 pixels.\n\nHex widths and heights must be less than 600 pixels."
											  , "Error: can not zoom further in", JOptionPane.ERROR_MESSAGE);

				return;
			}

			settingsizeratio = true;

			hexWidth *= 2;
			hexHeight *= 2;

			Terrain.setHexWidth(hexWidth);
			Terrain.setHexHeight(hexHeight);

			settingsBar.hexWidthSpinner.setValue(new Integer(hexWidth));
			settingsBar.hexHeightSpinner.setValue(new Integer(hexHeight));

			recalculateAndSetSizes();

			Terrain.rescaleTerrainIcons(hexWidth, hexHeight);

			settingsizeratio = false;

			repaint();

			this.getParent().getParent().repaint();

		}

		if ( ae.getSource() == settingsBar.zoomOutButton ) {

			// Zooming out halves with integer division, refusing results under 10 pixels; halving
			// is lossy, so 40 x 35 becomes 20 x 17 and zooming back in gives 40 x 34.
			if (hexHeight/2 < 10 || hexWidth/2 < 10) {
				JOptionPane.showMessageDialog(this, "Zooming further out would make the hex width or height less than 10 pixels.\n\nHex widths and heights must be at least 10 pixels."
											  , "Error: can not zoom further out", JOptionPane.ERROR_MESSAGE);

				return;
			}

			settingsizeratio = true;


			hexWidth /= 2;
			hexHeight /= 2;

			Terrain.setHexWidth(hexWidth);
			Terrain.setHexHeight(hexHeight);

			settingsBar.hexWidthSpinner.setValue(new Integer(hexWidth));
			settingsBar.hexHeightSpinner.setValue(new Integer(hexHeight));

			recalculateAndSetSizes();

			Terrain.rescaleTerrainIcons(hexWidth, hexHeight);

			settingsizeratio = false;

			repaint();

			this.getParent().getParent().repaint();

		}

		if ( ae.getSource() == terrainWizardMI ) {
			runTerrainWizard(false);
		}
		if ( ae.getSource() == terrainWizardRandomMI ) {
			runTerrainWizard(true);
		}
		// Swaps the live grid with the one saved by the last wizard run, so a second click
		// restores the wizard's result.
		if ( ae.getSource() == undoTerrainWizardMI ) {
			Terrain temp[][] = oldTerrain;
			oldTerrain = terrain;
			terrain = temp;
			repaint();
		}

		// The random-features and city-block tools open their own frames on this panel.
		if ( ae.getSource() == addRandomFeaturesMI ) {
			new AddRandomFeaturesFrame(this);
		}
		if ( ae.getSource() == cityBlockWizardMI ) {
			new CityBlockWizardFrame(this);
		}
	}

	/**
	 * Writes every note as an HTML heading and paragraph. The chooser repeats until a name is
	 * accepted: .html is appended when missing, an existing file is only overwritten after OK, and
	 * cancelling the chooser ends the export.
	 */
	protected void exportNotes() {
		BufferedWriter bw = null;
		try {
			boolean retry = true;
			String filename = "";
			while ( retry ) {
				JFileChooser fc
				= new JFileChooser( Ographer.lastUsedDirectory );
				fc.setAcceptAllFileFilterUsed( false );
				fc.setSelectedFile( new File( "mymap.html" ) );
				fc.setFileFilter( new GenericFileFilter( "html", "HTML Files" ) );
				int returnVal = fc.showSaveDialog( this );
				if ( returnVal == JFileChooser.CANCEL_OPTION ) {
					return;
				}
				File aFile = fc.getSelectedFile();
				filename = aFile.getAbsolutePath();
				if ( !filename.endsWith( ".html" ) ) {
					filename += ".html";
				}
				aFile = new File( filename );
				if ( aFile.exists() ) {
					int confirm = JOptionPane.showConfirmDialog(
							fc,
							"A file with that name already exists.  Overwrite it?",
							"Overwrite File?",
							JOptionPane.OK_CANCEL_OPTION );
					if ( confirm == JOptionPane.NO_OPTION ) {
						retry = true;
					} else if ( confirm == JOptionPane.CANCEL_OPTION ) {
						retry = true;
					} else if ( confirm == JOptionPane.OK_OPTION ) {
						retry = false;
					}
				} else {
					retry = false;
				}
			}
			StringBuilder s = new StringBuilder("<html>\n<head>\n<title>" +
					"Notes from Hexographer</title>\n</head>\n<body>\n\n");

			Collection<Note> notes = notesMap.values();
			Iterator<Note> ni = notes.iterator();
			while ( ni.hasNext()) {
				Note n = ni.next();
				// Locations use the hex-number offsets, order and separator, with one leading zero
				// for values under 10: a note at column 3, row 12 with zero offsets and separator
				// - reads 03-12 in Col Row order.
				int x = n.hexX+hexNumberSettings.getHexNumberXStart()
									, y = n.hexY+hexNumberSettings.getHexNumberYStart();
				String loc;
				if ( "Col Row".equals(hexNumberSettings.getHexNumberOrder()) ) {
					loc = (x<10?"0":"")+x+hexNumberSettings.getHexNumberSeparator()+(y<10?"0":"")+y;
				} else {
					loc = (y<10?"0":"")+y+hexNumberSettings.getHexNumberSeparator()+(x<10?"0":"")+x;

				}
				s.append("<h3>").append(n.noteTitle).append(" (").append(loc).append(")</h3>\n");
				s.append("<p>").append(n.description).append("</p>\n\n");
			}

			s.append("</body>\n</html>");

			// Any failure while choosing, building or writing lands in the catch, which shows the
			// message and prints the stack trace; after a success the folder is remembered for the
			// next chooser.
			FileWriter fw = new FileWriter( filename );
			bw = new BufferedWriter( fw );
			bw.write( s.toString());
			bw.flush();
			bw.close();
			fw.close();

			JOptionPane.showMessageDialog( this, "File saved successfully:\n"+filename,
										   "File Saved", JOptionPane.INFORMATION_MESSAGE );
			Ographer.lastUsedDirectory = new File( filename ).getParentFile();
		} catch ( Exception ex ) {
			String message = "There was an error while writing your notes.\n\n" + ex.getMessage();
			JOptionPane.showMessageDialog( this, message,
										   "Error writing notes", JOptionPane.ERROR_MESSAGE );
			ex.printStackTrace();
		}
	}

	/**
	 * Produces a new grid in which every Blank or Empty hex copies a nearest non-blank hex,
	 * optionally after sprinkling extra terrain. All work happens on copies; the live grid is
	 * replaced only at the end and kept as oldTerrain for undo.
	 */
	protected void runTerrainWizard(boolean includerandomness) {
		Terrain terrainresult[][] = new Terrain[numHexesWide][numHexesHigh];
		Terrain terrainwnoise[][] = new Terrain[numHexesWide][numHexesHigh];

		for(int x=0; x<numHexesWide; x++) {
			for(int y=0; y<numHexesHigh; y++) {
				terrainwnoise[x][y] = terrain[x][y].getCopy();

				if(terrain[x][y].isIcy()) {
					terrainwnoise[x][y].setIcy(true);
				}
			}
		}

		// Noise grows terrain in the working copy from a notional count of 8, which rules out the
		// no-neighbour case of addRandomTerrain; it stops when the count reaches one per 30 grid
		// hexes (80 on a 60 x 40 map, so 72 additions) or after 200 consecutive failed attempts.
		if(includerandomness) {
			int randomcount = 8;
			int nochangecount = 0;
			while(nochangecount<200 &&
				  randomcount < numHexesHigh*numHexesWide/30 ) {

				int prior = randomcount;
				randomcount = addRandomTerrain(randomcount, terrainwnoise);
				if(prior==randomcount) {
					nochangecount++;
				}
				else {
					nochangecount = 0;
				}
			}
		}

		// blank hexes take the terrain of a randomly chosen nearest non-blank hex
		for(int x=0; x<numHexesWide; x++) {
			for(int y=0; y<numHexesHigh; y++) {
				if("Blank".equals(terrainwnoise[x][y].getName()) ||
						"Empty".equals(terrainwnoise[x][y].getName())) {
					double closestdistance = Double.MAX_VALUE;
					List<Point> closesthexes = new ArrayList<Point>();
					for(int x2=0; x2<numHexesWide; x2++) {
						for(int y2=0; y2<numHexesHigh; y2++) {
							if("Blank".equals(terrainwnoise[x2][y2].getName()) ||
									"Empty".equals(terrainwnoise[x2][y2].getName())) {
								continue;
							}
							// Distance is the squared difference of grid indices, not pixel
							// distance, and only hexes non-blank in the working copy are sources,
							// so filled blanks never feed later ones; ties are kept in a list.
							double distance = ((x-x2)*(x-x2))+((y-y2)*(y-y2));
							if(distance<closestdistance) {
								closestdistance = distance;
								closesthexes = new ArrayList<Point>();
								closesthexes.add(new Point(x2,y2));
							}
							else if(distance==closestdistance) {
								closesthexes.add(new Point(x2,y2));
							}
						}
					}
					// A grid with no non-blank hex at all ends the wizard without changing terrain
					// or enabling undo.
					if(closestdistance==Double.MAX_VALUE) {
						return;
					}
					// Picks one of the equally near sources uniformly: with three tied hexes each
					// has one chance in three.
					int result = (int) ((Math.random()*closesthexes.size()));
					terrainresult[x][y] = terrainwnoise[closesthexes.get(result).x][closesthexes.get(result).y].getCopy();

					if(terrainwnoise[closesthexes.get(result).x][closesthexes.get(result).y].isIcy()) {
						terrainresult[x][y].setIcy(true);
					}
				}
				else {
					terrainresult[x][y] = terrainwnoise[x][y].getCopy();

					if(terrainwnoise[x][y].isIcy()) {
						terrainresult[x][y].setIcy(true);
					}
				}
			}
		}

		// The null check is needed because generateHexes runs this from the constructor before
		// createMenu builds the undo item.
		oldTerrain = terrain;
		terrain = terrainresult;

		if ( undoTerrainWizardMI != null ) {
			undoTerrainWizardMI.setEnabled(true);
		}

		repaint();

		return;
	}

	/**
	 * Accepts directories and files whose last extension is jpg in any case; a name starting or
	 * ending with the dot, such as .jpg, is rejected.
	 */
	class JPGFileFilter extends FileFilter {

		public boolean accept(File f) {
			if (f.isDirectory()) {
				return true;
			}

			String s = f.getName();
			int i = s.lastIndexOf('.');

			if (i > 0 &&  i < s.length() - 1) {
				String ext = s.substring(i+1).toLowerCase();
				if (ext.equals("jpg"))
					return true;
			}
			return false;
		}

		public String getDescription() {
			return "JPG image format.";
		}
	}

	/**
	 * Clears the hex selection when a menu is dismissed without a choice.
	 */
	public void menuCanceled(MenuEvent e) {
		selectedx = -1;
		selectedy = -1;
	}

	public void menuDeselected(MenuEvent e) {

	}


	/**
	 * Acts only when hexMenu exists and the event source is a Terrain: a feature other than
	 * None/Remove is added to the selected hex, an icy terrain toggles the hex's ice, and anything
	 * else replaces the hex with a copy; the HexBar selection is updated to match in each case.
	 */
	public void menuSelected(MenuEvent e) {
            if(hexMenu!=null &&
               e.getSource() instanceof Terrain) {
				Terrain t = (Terrain)e.getSource();

				String feature = t.getFeature(1,1);
				if(feature!=null && !feature.equals("None/Remove")) {
					terrain[selectedx][selectedy].addFeature(feature, hexBar.getCustomColor(feature), hexBar.getRingedColor(feature), hexBar.isGMOnly(), hexBar.isIconShowTerrainIcon(), hexBar.isIconFillHexBottom(), -1,-1,-1);
					hexBar.setSelected(t);
				}
				else if(t.isIcy()) {
					terrain[selectedx][selectedy].setIcy(!terrain[selectedx][selectedy].isIcy());
					Terrain icy = new Terrain("Blank");
					icy.setIcy(true);
					hexBar.setSelected(icy);
				}
				else {

					terrain[selectedx][selectedy] = t.getCopy();
					hexBar.setSelected(t);
				}

				repaint();
			}
        }


}
