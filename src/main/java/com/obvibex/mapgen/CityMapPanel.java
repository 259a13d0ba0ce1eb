/*
 * Turns the inherited hex map panel into a city generator. The Generate menu opens dialog frames
 * that are given this panel, and the public generate methods write highway and road lines, river
 * and sea contours, a stone-wall line, or building and vegetation map items into the shared
 * MapData. The city centre held in that data is the common anchor: getIntersectionPoint returns
 * it, or finds and stores the first crossing of two highway lines, and the wall, street and
 * placement code all read it. Building and vegetation placement run placeBuildings, then
 * placeSingleBuilding, then checkSingleBuilding, which tests a rotated footprint against road
 * centerlines, contours, earlier footprints and stroked road and river bands before adding the
 * item. The harbor polygon stored by generateHarbor is read later by highway and wall generation,
 * so a coast made first shapes both. Notes can also be exported as an HTML page with cropped map
 * images.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.LineSetting;
import com.obvibex.mapgen.model.MapItemSetting;
import com.obvibex.mapgen.model.Note;
import com.obvibex.mapgen.model.TextureSetting;
import com.obvibex.util.GenericFileFilter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;

public class CityMapPanel extends HexMapPanel  implements ActionListener {
	JMenuItem markCityCenterMI, genHarborMI, genRiverMI, genHighwaysMI, genWallMI, genStreetsMI, genBuildingsMI, genVegetationMI;
	JMenuBar menuBar;
	
	/**
	 * Sea polygon stored by generateHarbor, built from the same points as its contour. While it is
	 * non-null, genHighways drops highway points inside it, and generateWall skips its random
	 * open-wall step and instead cuts the ring where it enters and leaves the water.
	 */
	Shape harbor = null;

	/**
	 * Segment lists that building, vegetation and street generation append to their obstacle
	 * lists; river segments are also stroked at riverWidth into clearance bands, while bay
	 * segments are used only as bare centerlines.
	 */
	List<Line2D> riverSegments = new ArrayList<>();
	List<Line2D> baySegments = new ArrayList<>();
	boolean haphazard = false;
	
	int crossstreetnetworksize = 10;
	double crossstreetslopemod = 0;
	
	/**
	 * Written by generateMainRoads as a thirtieth and a hundredth of the map width, e.g. 1000 and
	 * 300 on a map 30000 wide.
	 */
	int linklengthmin = 0;
	int linklengthrandom = 0;
	
	/**
	 * Stroke widths, in map units, that turn highway, road/wall and river centerlines into the
	 * clearance bands a new footprint must not touch; checkSingleBuilding also adds half of
	 * highwayWidth to its setback from any road, so 120 adds 60.
	 */
	float highwayWidth = 120;
	float streetWidth = 100;
	float riverWidth = 360;
	
	/**
	 * Set through setPopulation, which parses its text with Integer.parseInt, so a non-numeric or
	 * empty string throws NumberFormatException and leaves the previous value in place.
	 */
	int population = 10000;

	Ographer ographer;
	
	/**
	 * The inherited panel is set up from the data, frame and helpers first, and only then is the
	 * map type marked as "CITY" in the inherited TYPE field.
	 */
	public CityMapPanel(MapData data, JFrame f, HexBar hexbar, Ographer gen, ShowHidePanel showhidepanel, String importfn) {
		super(data, f, hexbar, gen, showhidepanel, importfn);
		System.out.println("creating CityMapPanel");	
		TYPE = "CITY";
	}
	
	public void setOgrapher(Ographer o) {
		ographer=o;
	}
	
	public void setPopulation(String s) {
		population=Integer.parseInt(s);
	}
	
	/**
	 * Builds File, Edit, Configure, Generate and Help menus, with this panel as listener for most
	 * items; the Configure items get inline listeners instead. The HTML notes export is added to
	 * File only when Hexographer.STANDALONE is set. The bar is set on the frame before Generate
	 * and Help are added, so those two go onto the same bar object that is read back into menuBar.
	 */
	@Override
	public void createMenu(JFrame f) {
		JMenuBar menubar = new JMenuBar();

		JMenu filemenu = new JMenu("File");
		
		newMI = new JMenuItem("New");
		newMI.addActionListener(this);
		filemenu.add(newMI);
		
		saveMI = new JMenuItem("Save");
		saveMI.addActionListener(this);
		filemenu.add(saveMI);

		saveAsMI = new JMenuItem("Save As...");
		saveAsMI.addActionListener(this);
		filemenu.add(saveAsMI);
		
		filemenu.addSeparator();
		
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
		exportHtmlMI = new JMenuItem("Export Notes as basic HTML");
		exportHtmlMI.addActionListener(this);
		if (Hexographer.STANDALONE)
			filemenu.add(exportHtmlMI);

		filemenu.addSeparator();
		
		uploadMI = new JMenuItem("Upload");
		uploadMI.addActionListener(this);
		filemenu.add(uploadMI);
		quickUploadMI= new JMenuItem("Quick Upload");
		quickUploadMI.addActionListener(this);
		filemenu.add(quickUploadMI);
		
		menubar.add(filemenu);
		

		filemenu.addSeparator();

		printMI = new JMenuItem("Print");
		printMI.addActionListener(this);
		filemenu.add(printMI);
		printAreaMI = new JMenuItem("Select and Print Area");
		printAreaMI.addActionListener(this);
		filemenu.add(printAreaMI);
		

		JMenu editmenu = new JMenu("Edit");
		
		undoMI = new JMenuItem("Undo");
		undoMI.addActionListener(this);
		editmenu.add(undoMI);
		redoMI = new JMenuItem("Redo");
		redoMI.addActionListener(this);
		editmenu.add(redoMI);
		
		editmenu.addSeparator();

		selectMI = new JCheckBoxMenuItem("Select");
		selectMI.addActionListener(this);
		editmenu.add(selectMI);
		cutMI = new JMenuItem("Cut");
		cutMI.addActionListener(this);
		editmenu.add(cutMI);
		copyMI = new JMenuItem("Copy");
		copyMI.addActionListener(this);
		editmenu.add(copyMI);

		menubar.add(editmenu);

		linesIndependentOfHexSizeMI = new JCheckBoxMenuItem("Make New Line Widths Independent of Hex Size");
		linesIndependentOfHexSizeMI.setSelected(true);

		verticalStackHexesMI = new JRadioButtonMenuItem("True columns");
		verticalStackHexesMI.setSelected(true);
		horizontalRowHexesMI = new JRadioButtonMenuItem("True rows");
		icosahedralMI = new JCheckBoxMenuItem("Use Icosahedral Template");

		JMenu configuremenu = new JMenu("Configure");
		configuremenu.addActionListener(this);
		configLinesMI = new JMenuItem("Line Styles");
		// Each Configure listener builds a fresh settings UI bound to this panel and shows its
		// panel in a popup frame; the grid dialog alone gets a fixed 800 by 280 size.
		configLinesMI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				LineSettingsUI ls = new LineSettingsUI();
				ls.setMapPanel(CityMapPanel.this);
				popupFrame("Configure Line Styles", ls.getPanel());
			}
		});
		configuremenu.add(configLinesMI);
		configTextsMI = new JMenuItem("Text Styles");
		configTextsMI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				TextSettingsUI ts = new TextSettingsUI();
				ts.setMapPanel(CityMapPanel.this);
				popupFrame("Configure Text Styles", ts.getPanel());
			}
		});
		configuremenu.add(configTextsMI);
		configTexturesMI = new JMenuItem("Textures");
		configTexturesMI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				TextureSettingsUI ts = new TextureSettingsUI(TextureSetting.TEXTURES);
				ts.setMapPanel(CityMapPanel.this);
				popupFrame("Configure Textures", ts.getPanel());
			}
		});
		configuremenu.add(configTexturesMI);
		configMapItemsMI = new JMenuItem("Map Items");
		configMapItemsMI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				MapItemSettingsUI mis = new MapItemSettingsUI();
				mis.setMapPanel(CityMapPanel.this);
				popupFrame("Configure Map Items", mis.getPanel());
			}
		});
		configuremenu.add(configMapItemsMI);
		configNumbersMI = new JMenuItem("Numbering");
		configNumbersMI.addActionListener(this);
		configGridMI = new JMenuItem("Grid/Misc");
		configGridMI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				HexBorderSettingsUI hsu = new HexBorderSettingsUI();
				hsu.setMapPanel(CityMapPanel.this);
				popupFrame("Configure Grid", hsu.getPanel(), 800, 280);
			}
		});
		configuremenu.add(configGridMI);
		menubar.add(configuremenu);


		f.setJMenuBar(menubar);
		
		// menuBar keeps the bar now on the frame; generateBuildings and generateVegetation add a
		// progress bar to it for the length of a run and remove it afterwards.
		menuBar = f.getJMenuBar();
		JMenu generatemenu = new JMenu("Generate");
		markCityCenterMI = new JMenuItem("Mark City Center (if not highway intersection)");
		markCityCenterMI.addActionListener(this);
		generatemenu.add(markCityCenterMI);
		genHarborMI = new JMenuItem("Harbor/Coast");
		genHarborMI.addActionListener(this);
		generatemenu.add(genHarborMI);
		genRiverMI = new JMenuItem("River");
		genRiverMI.addActionListener(this);
		generatemenu.add(genRiverMI);
		genHighwaysMI = new JMenuItem("Highways");
		genHighwaysMI.addActionListener(this);
		generatemenu.add(genHighwaysMI);
		genWallMI = new JMenuItem("Wall");
		genWallMI.addActionListener(this);
		generatemenu.add(genWallMI);
		genStreetsMI = new JMenuItem("Streets");
		genStreetsMI.addActionListener(this);
		generatemenu.add(genStreetsMI);
		genBuildingsMI = new JMenuItem("Buildings");
		genBuildingsMI.addActionListener(this);
		generatemenu.add(genBuildingsMI);
		genVegetationMI = new JMenuItem("Vegetation");
		genVegetationMI.addActionListener(this);
		generatemenu.add(genVegetationMI);
		menuBar.add(generatemenu);
		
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

	}
	
	/**
	 * Splits every line whose id type equals type exactly into consecutive two-point segments, so
	 * a line with points A, B, C yields AB and BC, a one-point line yields none, and no match
	 * gives an empty list. The result holds new Line2D objects, so changing the list does not
	 * touch the lines in data.
	 */
	public List<Line2D> getLineSegmentsOfType(String type) {
		List<Line2D> hs = new ArrayList<Line2D>();
		
		for (Line l : data.getLinesx()) {
			if (type.equals(l.getIdtype())) {
				for (int i=0; i<l.getPoints().size()-1; i++) {
					Line2D ls = new Line2D.Double(l.getPoints().get(i).getX(), l.getPoints().get(i).getY(), l.getPoints().get(i+1).getX(), l.getPoints().get(i+1).getY());
					hs.add(ls);
				}
			}
		}
		
		return hs;
	}
	
	/**
	 * Routes menu events. About and a confirmed New are handled before the inherited handler runs,
	 * the shared File and Edit items go to super.actionPerformed, and the Generate items are
	 * matched afterwards, each opening a dialog frame built with this panel and centred over the
	 * parent container.
	 */
	public void actionPerformed(ActionEvent ae) {
		// About returns straight after its dialog, so the inherited handler never sees that event.
		if (ae.getSource() == aboutMI) {
			String message="Cityographer version 1.0.12 (10 Feb 2016)\n\n";
			message+="Copyright 2012-15 Sample Maps, Inc.\n http://www.samplemaps.example\n\n";
			message+="Author: Alex Sample\nalex@samplemaps.example\n\n";
			message+="All map icons provided with the Cityographer software are\n"
					+ "by Sample Maps.  See the End User License Agreement on the\n"
					+ "Hexographer website for details on their use. (In short: yes, you\n"
					+ "may use them in maps, but don't redistribute them by themselves\n"
					+ "and please credit Cityographer.)";
			JOptionPane.showMessageDialog(null, message, "About", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (ae.getSource() == newMI) {
			int answer = JOptionPane.showConfirmDialog(this.getParent().getParent(), "Are you sure you wish to start a new map?\nChanges since your last save will be lost.", "Confirm close", JOptionPane.OK_CANCEL_OPTION);
			// JOptionPane.OK_OPTION and YES_OPTION share the value 0, so comparing the OK/Cancel
			// answer with YES_OPTION accepts OK. Once confirmed, the frame is disposed and a new
			// city window started, and the code then continues into the inherited handler.
			if (answer != JOptionPane.YES_OPTION) {
				return;
			}
			parentFrame.setVisible(false);
			parentFrame.dispose();
			Ographer.startOgrapher("","Cityographer","com.obvibex.mapgen.Cityographer");
		}

		super.actionPerformed(ae);
		
		if (ae.getSource() == markCityCenterMI) {
			// OK only raises the inherited markingCityCenter flag; Cancel clears the stored
			// centre, after which getIntersectionPoint falls back to searching for a highway
			// crossing and stores that instead.
			int answer = JOptionPane.showConfirmDialog(this, "Click \"OK\" then click on the map where you'd like to center the city.\nClick \"Cancel\" to cancel this action.  Cancel also removes any previously set city center.", "Select City Center", JOptionPane.OK_CANCEL_OPTION);
			if (answer==JOptionPane.OK_OPTION) {
				markingCityCenter = true;
			} else {
				data.setIntersectionPt(null);
			}
		}
		if (ae.getSource() == genHarborMI) {
			GenHarborFrame ghf = new GenHarborFrame(this);
			ghf.pack();
			Util.centerComponentOverContainer(ghf, this.getParent());
			ghf.setVisible(true);
		}
		if (ae.getSource() == genRiverMI) {
			GenRiverFrame grf = new GenRiverFrame(this,"");
			Util.centerComponentOverContainer(grf, this.getParent());
			grf.pack();
			grf.setVisible(true);
		}
		if (ae.getSource() == genHighwaysMI) {
			GenMainRoadsFrame gmrf = new GenMainRoadsFrame(this,"");
			Util.centerComponentOverContainer(gmrf, this.getParent());
			gmrf.pack();
			gmrf.setVisible(true);
		}
		if (ae.getSource() == genWallMI) {
			// Wall and streets both need a centre before their dialogs open; calling
			// getIntersectionPoint here may itself store a highway crossing as the centre, which
			// those generators then read.
			if (getIntersectionPoint() == null) {
				JOptionPane.showMessageDialog(null, "A wall is generated around a point where two major roads (highways) intersect.\n\nYou do not have any major roads that intersect.","No Major Roads Intersect",JOptionPane.ERROR_MESSAGE);
				return;
			}			
			GenWallFrame gwf = new GenWallFrame(this);
			Util.centerComponentOverContainer(gwf, this.getParent());
			gwf.pack();
			gwf.setVisible(true);
		}
		if (ae.getSource() == genStreetsMI) {
			if (getIntersectionPoint() == null) {
				JOptionPane.showMessageDialog(null, "Streets are generated based on a major road intersection.\n\nYou do not have any major roads that intersect.","No Major Roads Intersect",JOptionPane.ERROR_MESSAGE);
				return;
			}			
			GenStreetsFrame gsf = new GenStreetsFrame(this);
			Util.centerComponentOverContainer(gsf, this.getParent());
			gsf.pack();
			gsf.setVisible(true);
		}
		if (ae.getSource() == genBuildingsMI) {
			GenBuildingsFrame gbf = new GenBuildingsFrame(this);
			Util.centerComponentOverContainer(gbf, this.getParent());
			// The buildings frame gets a fixed 780 by 400 size instead of pack, unlike the other
			// generate frames.
			gbf.setSize(780, 400);
			gbf.setVisible(true);
		}
		if (ae.getSource() == genVegetationMI) {
			GenVegetationFrame gbf = new GenVegetationFrame(this);
			Util.centerComponentOverContainer(gbf, this.getParent());
			gbf.pack();
			gbf.setVisible(true);
		}
	}
	
	/**
	 * The city centre that building and vegetation placement are weighted by; when there is
	 * none, the user is told how to make one and null is returned.
	 */
	private Point2D getCityCentreOrWarn() {
		// getIntersectionPoint may store a found highway crossing as the centre as a side effect,
		// so a second call returns the stored point without searching.
		Point2D intersectpoint = getIntersectionPoint();
		if (intersectpoint == null) {
			JOptionPane.showMessageDialog(null, "You must either create an intersection of two highways (draw highways on the\nmap that cross or go to the \"Generate\" menu and select \"Highways\") or create\nan city center by using the \"Generete\" menu's  \"Mark City Center\" option.","No Highways or City Center",JOptionPane.ERROR_MESSAGE);
		}
		return intersectpoint;
	}

	/**
	 * Places vegetation the same way buildings are placed; this needs a city centre and stops
	 * before adding its progress bar when there is none.
	 */
	public void generateVegetation(Map<String,Object> buildingsettings) {
		Point2D intersectpoint = getCityCentreOrWarn();
		if (intersectpoint == null) {
			return;
		}

		// The bar's maximum is the total requested across all settings; placements that fail leave
		// it short of full, e.g. 30 trees asked for with 25 placed ends at 25 of 30.
		int totalnumbuildings = 0;
		for (Object bs : buildingsettings.values()) {
			totalnumbuildings += ((BuildingSetting)bs).count;
		}		
		JProgressBar progress = new JProgressBar(0, totalnumbuildings);
		progress.setStringPainted(true);
		// The bar lives on the menu bar for the run; revalidate lets the bar take its place in the
		// menu bar's layout.
		menuBar.add(progress);
		menuBar.revalidate();
		
		Rectangle rect = getMapSize();
		int width = rect.width;
		int height = rect.height;

		List<Line2D> allsegments = new ArrayList<Line2D>();
		List<Shape> shapes = new ArrayList<Shape>();
		
		// Clearance bands: highways are stroked at highwayWidth, roads and stone walls at
		// streetWidth and rivers at riverWidth, all with round caps, and a footprint touching any
		// band is rejected by checkSingleBuilding with -5.
		BasicStroke bs = new BasicStroke(highwayWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		List<Line2D> highwaysegments = getLineSegmentsOfType("highway");
		for (Line2D l2d : highwaysegments) {
			shapes.add(bs.createStrokedShape(l2d));
		}
		
		bs = new BasicStroke(streetWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		List<Line2D> crossstreetsegments = getLineSegmentsOfType("road");
		for (Line2D l2d : crossstreetsegments) {
			shapes.add(bs.createStrokedShape(l2d));
		}
		List<Line2D> wallsegments = getLineSegmentsOfType("stone-wall");
		for (Line2D l2d : wallsegments) {
			shapes.add(bs.createStrokedShape(l2d));
		}

		bs = new BasicStroke(riverWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		for (Line2D l2d : riverSegments) {
			shapes.add(bs.createStrokedShape(l2d));
		}

		// allsegments holds bare centerlines; checkSingleBuilding tests footprints against it and
		// on-road placement picks its anchors from it, so river or bay segments can also serve as
		// frontage. Wall segments are stroked above but are not anchors.
		allsegments.addAll(highwaysegments);
		allsegments.addAll(crossstreetsegments);
		allsegments.addAll(riverSegments);
		allsegments.addAll(baySegments);
		
		// Footprints of every item already in data, keyed to their items; checkSingleBuilding adds
		// each new footprint to this map, so later placements in the same run avoid earlier ones
		// too.
		Map<Area,MapItem> buildings = new HashMap<Area,MapItem>();
		for (MapItem mi : data.getMapItemsx()) {
			buildings.put(new Area(mi.getFootprint(false)), mi);
		}
		

		// hypot ends up as the distance from the centre to the farthest map corner, which
		// checkSingleBuilding divides by. With a 3000 by 2000 map and the centre at (1000, 500)
		// the corner distances are about 1118, 2062, 1803 and 2500, so 2501 is passed on.
		double hypot = Math.hypot(intersectpoint.getX(), intersectpoint.getY());
		hypot = Math.max(hypot, Math.hypot(width - intersectpoint.getX(), intersectpoint.getY()));
		hypot = Math.max(hypot, Math.hypot(intersectpoint.getX(), height - intersectpoint.getY()));
		hypot = Math.max(hypot, Math.hypot(width - intersectpoint.getX(), height - intersectpoint.getY()));

		int numbuildingssofar = 0;
		for (Object objbs : buildingsettings.values()) {
			BuildingSetting buildingsetting = (BuildingSetting)objbs;
			int num = buildingsetting.count;
			int size = buildingsetting.size;
			String restriction = (String)buildingsetting.restriction;
			int alloweddistance = buildingsetting.distance;
			Boolean isfarm = buildingsetting.isFarm;
			Boolean isonroad = buildingsetting.onRoad;
			Boolean isdense = buildingsetting.isDense;
			// The dialog distance is scaled by 300, e.g. 4 becomes 1200; a restriction other than
			// "Near Center" or "Away From Center" sets -1, and checkSingleBuilding tests the
			// distance only when it is above 0.
			alloweddistance *= 300;
			boolean nearintersect = "Near Center".equalsIgnoreCase(restriction);
			boolean farfromintersect = "Away From Center".equalsIgnoreCase(restriction); 
			if (!nearintersect && !farfromintersect) alloweddistance = -1; //Random

			// The running total goes in and comes back so the bar counts across all settings; the
			// repaint after each setting shows that group's items before the next starts.
			numbuildingssofar = placeBuildings(numbuildingssofar, progress, buildings, allsegments, shapes, width, height, (int)hypot+1, size, size, num, buildingsetting.type, isonroad, isfarm, isdense, false, nearintersect, farfromintersect, alloweddistance);
			repaint();
		}
		
		menuBar.remove(progress);		
		menuBar.revalidate();
		menuBar.repaint();
		repaint();
	}
	
	/**
	 * Same pipeline as generateVegetation, with status text on the bar between steps and every
	 * placement made between data.startMapItemRollup and stopMapItemRollup. The early return for a
	 * missing centre happens before the rollup starts, so no start is left without its stop.
	 */
	public void generateBuildings(Map<String,Object> buildingsettings) {
		System.out.println("generating buildings");
		Point2D intersectpoint = getCityCentreOrWarn();			
		if (intersectpoint == null) {
			return;
		}		

		int totalnumbuildings = 0;
		for (Object bs : buildingsettings.values()) {
			totalnumbuildings += ((BuildingSetting)bs).count;
		}		
		JProgressBar progress = new JProgressBar(0, totalnumbuildings);
		progress.setStringPainted(true);
		menuBar.add(progress);
		menuBar.revalidate();
		
		progress.setString("Starting building generation...");

		Rectangle rect = getMapSize();
		int width = rect.width;
		int height = rect.height;

		List<Line2D> allsegments = new ArrayList<Line2D>();
		List<Shape> shapes = new ArrayList<Shape>();
		
		BasicStroke bs = new BasicStroke(highwayWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		List<Line2D> highwaysegments = getLineSegmentsOfType("highway");
		for (Line2D l2d : highwaysegments) {
			shapes.add(bs.createStrokedShape(l2d));
		}
		
		bs = new BasicStroke(streetWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		List<Line2D> crossstreetsegments = getLineSegmentsOfType("road");
		for (Line2D l2d : crossstreetsegments) {
			shapes.add(bs.createStrokedShape(l2d));
		}
		List<Line2D> wallsegments = getLineSegmentsOfType("stone-wall");
		for (Line2D l2d : wallsegments) {
			shapes.add(bs.createStrokedShape(l2d));
		}

		bs = new BasicStroke(riverWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		for (Line2D l2d : riverSegments) {
			shapes.add(bs.createStrokedShape(l2d));
		}

		allsegments.addAll(highwaysegments);
		allsegments.addAll(crossstreetsegments);
		allsegments.addAll(riverSegments);
		allsegments.addAll(baySegments);
		
		progress.setString("Sorted all street/river/bay segements...");

		Map<Area,MapItem> buildings = new HashMap<Area,MapItem>();
		for (MapItem mi : data.getMapItemsx()) {
			buildings.put(new Area(mi.getFootprint(false)), mi);
		}
		
		progress.setString("Existing building footprints set up...");
		

		// Same farthest-corner distance as in generateVegetation; with the centre at a corner of a
		// 3000 by 4000 map it is the full diagonal, 5000.
		double hypot = Math.hypot(intersectpoint.getX(), intersectpoint.getY());
		hypot = Math.max(hypot, Math.hypot(width - intersectpoint.getX(), intersectpoint.getY()));
		hypot = Math.max(hypot, Math.hypot(intersectpoint.getX(), height - intersectpoint.getY()));
		hypot = Math.max(hypot, Math.hypot(width - intersectpoint.getX(), height - intersectpoint.getY()));

		progress.setString("Intersection point found.");

		data.startMapItemRollup();
		int numbuildingssofar = 0;
		for (Object objbs : buildingsettings.values()) {
			BuildingSetting buildingsetting = (BuildingSetting)objbs;
			int num = buildingsetting.count;
			int size = buildingsetting.size;
			String restriction = (String)buildingsetting.restriction;
			int alloweddistance = buildingsetting.distance;
			Boolean isfarm = buildingsetting.isFarm;
			Boolean isonroad = buildingsetting.onRoad;
			Boolean isdense = buildingsetting.isDense;
			alloweddistance *= 300;
			boolean nearintersect = "Near Center".equalsIgnoreCase(restriction);
			boolean farfromintersect = "Away From Center".equalsIgnoreCase(restriction); 
			if (!nearintersect && !farfromintersect) alloweddistance = -1; //Random

			numbuildingssofar = placeBuildings(numbuildingssofar, progress, buildings, allsegments, shapes, width, height, (int)hypot+1, size, size, num, buildingsetting.type, isonroad, isfarm, isdense, false, nearintersect, farfromintersect, alloweddistance);
			repaint();
			System.gc();
		}
		
		data.stopMapItemRollup();
		
		menuBar.remove(progress);		
		menuBar.revalidate();
		menuBar.repaint();
		repaint();
	}
	
	/**
	 * Returns a uniform jitter in [-0.04·rad, +0.04·rad); for rad 600 that is between -24 and +24.
	 */
	public double getOffsetForWall(double rad) {
		return ((rad*Math.random()*.08) - rad*.04);
	}
	
	/**
	 * Builds a jittered twelve-point ring of radius rad/2 around the city centre, may thin it and
	 * leave it open, cuts it at the shoreline when a harbor exists, then adds towers, gatehouses
	 * and a stone-wall line. It returns silently unless the Gatehouse and Wall-Tower-No-Stairs map
	 * item types exist, needs the stone-wall line setting, and reads the centre without a null
	 * test, so callers must have one.
	 */
	public void generateWall(double wallchance,double irregularwallchance,double wallincompletechance,int rad) {
		if (MapItem.mapItems.get("Gatehouse") == null) {
			return;
		}
		if (MapItem.mapItems.get("Wall-Tower-No-Stairs") == null) {
			return;
		}
		// The two chances arrive as percentages and become fractions here, but wallchance is
		// compared directly with Math.random, so 1 builds a wall every time and 0.5 builds one
		// half the time.
		irregularwallchance/=100;
		wallincompletechance/=100;
		System.out.println("CityMapPanel generateWall irregularwallchance:"+irregularwallchance+" wallincompletechance:"+wallincompletechance+" rad:"+rad);	
		if (Math.random()>wallchance) return;
		// rad is scaled by 300 and the ring points sit at rad/2, so a setting of 4 gives rad 1200
		// and points about 600 from the centre.
		rad*=300;

System.out.println("rad:"+rad);
		Point2D intersectpoint = getIntersectionPoint();
		Point2D[] wallPtsa;
		// A random starting index from 0 to 11 rotates where the ring begins, which decides where
		// an open wall's gap falls and where the shoreline search starts.
		int first = (int)(Math.random()*12);
		

		//Twelve points around the center, each slightly jittered
		Point2D pt330 = new Point2D.Double(intersectpoint.getX()+rad/2*.866+getOffsetForWall(rad/2*.866), intersectpoint.getY()-rad/2*.5+getOffsetForWall(rad/2*.5));
		// Offsets use the cosine and sine of 30° steps (0.866 and 0.5); y grows downward in
		// Java2D, so pt270, with y reduced by rad/2, lies above the centre.
		Point2D pt300 = new Point2D.Double(intersectpoint.getX()+rad/2*.5+getOffsetForWall(rad/2*.5), intersectpoint.getY()-rad/2*.866+getOffsetForWall(rad/2*.866));
		Point2D pt270 = new Point2D.Double(intersectpoint.getX()+getOffsetForWall(rad/2), intersectpoint.getY()-rad/2+getOffsetForWall(rad/2));
		Point2D pt240 = new Point2D.Double(intersectpoint.getX()-rad/2*.5+getOffsetForWall(rad/2*.5), intersectpoint.getY()-rad/2*.866+getOffsetForWall(rad/2*.866));
		Point2D pt210 = new Point2D.Double(intersectpoint.getX()-rad/2*.866+getOffsetForWall(rad/2*.866), intersectpoint.getY()-rad/2*.5+getOffsetForWall(rad/2*.5));
		Point2D pt180 = new Point2D.Double(intersectpoint.getX()-rad/2+getOffsetForWall(rad/2), intersectpoint.getY()+getOffsetForWall(rad/2));
		Point2D pt150 = new Point2D.Double(intersectpoint.getX()-rad/2*.866+getOffsetForWall(rad/2*.866), intersectpoint.getY()+rad/2*.5+getOffsetForWall(rad/2*.5));
		Point2D pt120 = new Point2D.Double(intersectpoint.getX()-rad/2*.5+getOffsetForWall(rad/2*.5), intersectpoint.getY()+rad/2*.866+getOffsetForWall(rad/2*.866));
		Point2D pt90 = new Point2D.Double(intersectpoint.getX()+getOffsetForWall(rad/2), intersectpoint.getY()+rad/2+getOffsetForWall(rad/2));
		Point2D pt60 = new Point2D.Double(intersectpoint.getX()+rad/2*.5+getOffsetForWall(rad/2*.5), intersectpoint.getY()+rad/2*.866+getOffsetForWall(rad/2*.866));
		Point2D pt30 = new Point2D.Double(intersectpoint.getX()+rad/2*.866+getOffsetForWall(rad/2*.866), intersectpoint.getY()+rad/2*.5+getOffsetForWall(rad/2*.5));
		// pt0 gets jitter on its y coordinate only.
		Point2D pt0 = new Point2D.Double(intersectpoint.getX()+rad/2, intersectpoint.getY()+getOffsetForWall(rad/2));

		Point2D wallPtsb[] = {pt0, pt30, pt60, pt90, pt120, pt150, pt180, pt210, pt240, pt270, pt300, pt330};
		wallPtsa = wallPtsb;
		List<Point2D> wallPtList = new ArrayList<Point2D>();
		// Each kept point may, with irregularwallchance, skip the next one through an extra i++,
		// giving fewer and longer sides; with first 3 and a skip after the first point, the list
		// starts with index 3 and then 5.
		for (int i=0; i<wallPtsa.length; i++) {
			wallPtList.add(wallPtsa[(i+first)%wallPtsa.length]);
			if (Math.random()<irregularwallchance) {
				i++;
			}
		}
		wallPtsa = new Point2D[wallPtList.size()];
		for (int i=0; i<wallPtsa.length; i++) {
			wallPtsa[i] = wallPtList.get(i);
		}
		
		//Generate wall but skip some segments randomly
		boolean complete = true;
		// complete stays true unless a random open wall or a shoreline cut clears it, and only a
		// complete wall gets its first point repeated to close the line.
		int length = wallPtsa.length;
		// The random open wall applies only without a harbor; the int length is multiplied by 0.6
		// to 0.94 and truncated, so 12 points times 0.75 gives 9 and the last three points are
		// dropped.
		if (harbor==null && Math.random()<wallincompletechance) {
			complete = false;
			length *= (.6+Math.random()*.34);
		}
		if (!complete) {
			Point2D[] wallptsb = new Point2D[length];
			for (int i=0; i<length; i++) {
				wallptsb[i] = wallPtsa[i];
			}
			wallPtsa = wallptsb;
		}
		
		//if harbor, don't place wall in water
		if (harbor != null) {
			// mark is the first index whose point is in the sea while the next point is on land,
			// where the wall leaves the water; finding one also makes the wall open.
			int mark = -1;
			for (int i=0; i<wallPtsa.length; i++) {
				if (harbor.contains(wallPtsa[i].getX(), wallPtsa[i].getY()) && !harbor.contains(wallPtsa[(i+1)%wallPtsa.length].getX(), wallPtsa[(i+1)%wallPtsa.length].getY())) {
					mark=i;
					complete = false;
					break;
				}
			}
			if (mark != -1) {
				List<Point2D> temp = new ArrayList<Point2D>();
				
				// The harbor outline is walked vertex to vertex, and the first outline edge
				// crossed by the side from mark to the next point supplies the wall's shoreline
				// start; px of -1 flags that no prior vertex has been read yet.
				Line2D l = new Line2D.Double(wallPtsa[mark].getX(), wallPtsa[mark].getY(), wallPtsa[(mark+1)%wallPtsa.length].getX(), wallPtsa[(mark+1)%wallPtsa.length].getY());
				PathIterator pi = harbor.getPathIterator(null);
				double px = -1, py = -1;
				while(!pi.isDone()) {
					double[] d = new double[6];
					pi.currentSegment(d);
					if (px!=-1) {
						Line2D pl = new Line2D.Double(d[0], d[1], px, py);				
						if (l.intersectsLine(pl)) {
							Point2D intersect1 = findLineSegmentIntersection(l.getX1(), l.getY1(), l.getX2(), l.getY2(), pl.getX1(), pl.getY1(), pl.getX2(), pl.getY2());
							temp.add(intersect1);
							break;
						}
					}
					px=d[0]; py=d[1];
					pi.next();
				}
				// From the first land point the ring is followed forward, adding points until the
				// next one is in the sea; then the shoreline crossing of that last side is added
				// and the loop stops, so the wall runs from shore to shore.
				for (int i=mark+1; i<wallPtsa.length+mark; i++) {
					Point2D thispt = wallPtsa[i%wallPtsa.length];
					temp.add(thispt);
					Point2D nextpt = wallPtsa[(i+1)%wallPtsa.length];
					if (!harbor.contains(nextpt)) continue;
					l = new Line2D.Double(thispt.getX(), thispt.getY(), nextpt.getX(), nextpt.getY());
					pi = harbor.getPathIterator(null);
					px = -1;
					py = -1;
					while(!pi.isDone()) {
						double[] d = new double[6];
						pi.currentSegment(d);
						if (px!=-1) {
							Line2D pl = new Line2D.Double(d[0], d[1], px, py);				
							if (l.intersectsLine(pl)) {
								Point2D intersect2 = findLineSegmentIntersection(l.getX1(), l.getY1(), l.getX2(), l.getY2(), pl.getX1(), pl.getY1(), pl.getX2(), pl.getY2());
								temp.add(intersect2);
								break;
							}
						}
						px=d[0]; py=d[1];
						pi.next();
					}
					break;
				}

				// The trimmed list replaces the ring; when no point qualified as mark, the ring is
				// left as it was.
				wallPtsa = new Point2D[temp.size()];
				for (int i=0; i<temp.size(); i++) {
					wallPtsa[i]=temp.get(i);
				}
			}
		}
		
		Path2D wall = new Path2D.Double();
		int bdgw = 80;
		int bdgh = 80;
		wall.moveTo(wallPtsa[0].getX(), wallPtsa[0].getY());
		data.startMapItemRollup();
		// Every side except the closing one is passed to addGateHouse, and each ring point gets a
		// 300 by 300 Wall-Tower-No-Stairs item at its truncated integer position; the rollup
		// brackets these additions.
		for (int i=0; i<wallPtsa.length; i++) {
			if (i<wallPtsa.length-1) {
				addGateHouse(wallPtsa[i],wallPtsa[i+1]);
			}
			wall.lineTo(wallPtsa[(i+1)%wallPtsa.length].getX(), wallPtsa[(i+1)%wallPtsa.length].getY());

			Path2D rect = new Path2D.Double();
			rect.moveTo(wallPtsa[i].getX()-3.0*bdgw/2, wallPtsa[i].getY()-3.0*bdgh/2);
			rect.lineTo(wallPtsa[i].getX()+3.0*bdgw/2, wallPtsa[i].getY()-3.0*bdgh/2);
			rect.lineTo(wallPtsa[i].getX()+3.0*bdgw/2, wallPtsa[i].getY()+3.0*bdgh/2);
			rect.lineTo(wallPtsa[i].getX()-3.0*bdgw/2, wallPtsa[i].getY()+3.0*bdgh/2);
			MapItem mi = new MapItem("Wall-Tower-No-Stairs","",new Point((int)wallPtsa[i].getX(), (int)wallPtsa[i].getY()),Color.BLACK,Color.BLACK,0,300,300,0,Color.BLACK,Color.LIGHT_GRAY, MapItem.generateId(wallPtsa[i].getX(), wallPtsa[i].getY(), getMapSize().width, getMapSize().height) );
			data.addMapItem(mi);
			mi.generateData(data);
		}
		data.stopMapItemRollup();
		
		// The stone-wall line takes the points in ring order; a complete wall repeats its first
		// point so the line closes, and an open one ends at its last point.
		LineSetting ls = LineSetting.LINE_SETTINGS.get("stone-wall");
		Line line = new Line(ls.getName(), ls.getTags(), ls.getColor(), ls.getWidth(), ls.getStyle(), false, Line.Creation_Style.BASIC);
		line.setTexturex(ls.getTexture());
		for (int i=0; i<wallPtsa.length; i++) {
			line.addPtx(new Point((int)wallPtsa[i].getX(), (int)wallPtsa[i].getY()));
		}
		if (complete) {
			line.addPtx(new Point((int)wallPtsa[0].getX(), (int)wallPtsa[0].getY()));
		}
		data.addLine(line);
		repaint();
    }
	
	/**
	 * Puts a Gatehouse wherever a line whose id type contains "highway" crosses the wall side from
	 * priorpt to pt, checking each highway segment in turn, so one side can get several. The angle
	 * follows the wall: atan of its slope in degrees, plus 180 half the time and 180 more for a
	 * negative slope; a slope of 1 gives 45 or 225, and the item is given the negated angle.
	 */
	private void addGateHouse(Point2D priorpt, Point2D pt) {
		for (Line l : data.getLinesx()) {
			if (l.getIdtype().contains("highway")) {
				Point lpriorpt = null;
				for (Point lpt : l.getPoints()) {
					if (lpriorpt != null && Line2D.linesIntersect(lpriorpt.getX(), lpriorpt.getY(), lpt.getX(), lpt.getY(), priorpt.getX(), priorpt.getY(), pt.getX(), pt.getY())) {
						Point2D intersectpt = intersection(lpriorpt.getX(), lpriorpt.getY(), lpt.getX(), lpt.getY(), priorpt.getX(), priorpt.getY(), pt.getX(), pt.getY());						
						if (intersectpt != null) {
							double slope = (priorpt.getY()-pt.getY())/(priorpt.getX() - pt.getX());
							int rotangle = 0;
							if (Math.random()<.5) rotangle = 180;
							if (slope<0) {								
								rotangle+=180;
							}
							int rotation = (int) Math.toDegrees(Math.atan(slope)) + rotangle;
							
							MapItem mi = new MapItem("Gatehouse", "", new Point((int)intersectpt.getX(), (int)intersectpt.getY()), Color.BLACK, Color.BLACK, 0, 200, 200, -rotation, Color.BLACK, Color.LIGHT_GRAY, MapItem.generateId(intersectpt.getX(), intersectpt.getY(), getMapSize().width, getMapSize().height) );
							data.addMapItem(mi);
							mi.generateData(data);
						}
					}
					lpriorpt = lpt;
				}
			}
		}
	}

	/**
	 * Lines each segment with candidate buildings every 30 units along its longer axis, on a
	 * random side, retrying an overlap (-4) at 2.5 times the setback, and returns the updated
	 * running count. No distance band is passed, so only scarcity, map bounds and collisions limit
	 * placement. A segment from (0,0) to (300,100) is stepped in x, giving anchors at x 0, 30,
	 * ..., 270 with y = x/3.
	 */
	private int placeBuildingsSuperDense(int numbuildingssofar, JProgressBar progress, Map<Area,MapItem> buildings, List<Line2D> linesegments, List<Shape> shapes, int width, int height, int hypot, int bdgw, int bdgh, int number, String buildingtypeid, boolean onroad, boolean isfarm, boolean nearintersect, boolean farfromintersect, int maxdistance) {
		Point2D intersectpoint = getIntersectionPoint();

		progress.setString("Adding " + buildingtypeid + "(s)");

		for (Line2D l : linesegments) {
			double dx = l.getX2()-l.getX1();
			double dy = l.getY2()-l.getY1();

			Point2D pt1 = l.getP1();
			Point2D pt2 = l.getP2();

			double slope = dy / dx;

			boolean horizontal = Math.abs(dx) > Math.abs(dy);

			if (horizontal) {
				if (pt2.getX() > pt1.getX()) {
					for (double anx=pt1.getX(); anx<pt2.getX(); anx += 30) {
						double any = pt1.getY() + ((anx - pt1.getX())/dx)*dy;
						boolean reversesideofroad = (Math.random()<.5);

						int success = checkSingleBuilding(buildings, linesegments, shapes, width, height, hypot, intersectpoint, bdgw, bdgh, buildingtypeid, reversesideofroad, false, true, false, false, false, false, -1, slope, new Point2D.Double(anx,any),0);
						if (success==-4) {
							success = checkSingleBuilding(buildings, linesegments, shapes, width, height, hypot, intersectpoint, bdgw, bdgh, buildingtypeid, reversesideofroad, true, true, false, false, false, false, -1, slope, new Point2D.Double(anx,any),0);
						}
						if (success==1) numbuildingssofar++;
						progress.setValue(numbuildingssofar);
					}
				} else {
					for (double anx=pt1.getX(); anx>pt2.getX(); anx -= 30) {
						double any = pt1.getY() + ((anx - pt1.getX())/dx)*dy;
						boolean reversesideofroad = (Math.random()<.5);

						int success = checkSingleBuilding(buildings, linesegments, shapes, width, height, hypot, intersectpoint, bdgw, bdgh, buildingtypeid, reversesideofroad, false, true, false, false, false, false, -1, slope, new Point2D.Double(anx,any),0);
						if (success==-4) {
							success = checkSingleBuilding(buildings, linesegments, shapes, width, height, hypot, intersectpoint, bdgw, bdgh, buildingtypeid, reversesideofroad, true, true, false, false, false, false, -1, slope, new Point2D.Double(anx,any),0);
						}
						if (success==1) numbuildingssofar++;
						progress.setValue(numbuildingssofar);
					}
				}
			}	else {
				// A mostly vertical segment is stepped in y, and one running upward is walked from
				// pt2 to pt1 so the loop counts up in both cases.
				if (pt2.getY() > pt1.getY()) {
					for (double any=pt1.getY(); any<pt2.getY(); any += 30) {
						double anx = pt1.getX() + ((any - pt1.getY())/dy)*dx;
						boolean reversesideofroad = (Math.random()<.5);

						int success = checkSingleBuilding(buildings, linesegments, shapes, width, height, hypot, intersectpoint, bdgw, bdgh, buildingtypeid, reversesideofroad, false, true, false, false, false, false, -1, slope, new Point2D.Double(anx,any),0);
						if (success==-4) {
							success = checkSingleBuilding(buildings, linesegments, shapes, width, height, hypot, intersectpoint, bdgw, bdgh, buildingtypeid, reversesideofroad, true, true, false, false, false, false, -1, slope, new Point2D.Double(anx,any),0);
						}
						if (success==1) numbuildingssofar++;
						progress.setValue(numbuildingssofar);
					}
				} else {
					for (double any=pt2.getY(); any<pt1.getY(); any += 30) {
						double anx = pt2.getX() + ((any - pt2.getY())/dy)*dx;
						boolean reversesideofroad = (Math.random()<.5);

						int success = checkSingleBuilding(buildings, linesegments, shapes, width, height, hypot, intersectpoint, bdgw, bdgh, buildingtypeid, reversesideofroad, false, true, false, false, false, false, -1, slope, new Point2D.Double(anx,any),0);
						if (success==-4) {
							success = checkSingleBuilding(buildings, linesegments, shapes, width, height, hypot, intersectpoint, bdgw, bdgh, buildingtypeid, reversesideofroad, true, true, false, false, false, false, -1, slope, new Point2D.Double(anx,any),0);
						}
						if (success==1) numbuildingssofar++;
						progress.setValue(numbuildingssofar);
					}
				}
			}
		}

		return numbuildingssofar;

	}
	
	/**
	 * Calls placeSingleBuilding until number items are placed or maxbails attempts in a row fail,
	 * and any success resets the bail counter. Fewer than 3 requested allows 250 straight
	 * failures, fewer than 10 allows 100, otherwise 50; a request of 0 makes no attempt. It
	 * returns the running total it was given plus the items placed.
	 */
	private int placeBuildings(int numbuildingssofar, JProgressBar progress, Map<Area,MapItem> buildings, List<Line2D> linesegments, List<Shape> shapes, int width, int height, int hypot, int bdgw, int bdgh, int number, String buildingtypeid, boolean onroad, boolean isfarm, boolean isdense, boolean istree, boolean nearintersect, boolean farfromintersect, int maxdistance) {
		int count = 0;
		int bails = 0;
		System.out.println("adding "+buildingtypeid+" isdense:"+isdense);

		progress.setString("Adding " + buildingtypeid + "(s)");

		Point2D intersectpoint = getIntersectionPoint();
		
		int maxbails = 50;
		if (number<3) maxbails=250;
		else if (number<10) maxbails=100;
		while (count<number && bails<maxbails) {
			int success = placeSingleBuilding(buildings, linesegments, shapes, width, height, hypot, intersectpoint, bdgw, bdgh, buildingtypeid, onroad, isfarm, isdense, istree, nearintersect, farfromintersect, maxdistance);
			if (success==1) {
				count++;
				numbuildingssofar++;
				progress.setValue(numbuildingssofar);
				bails=0;
			} else {
				bails++;
			}
		}
		return numbuildingssofar;
	}

	/**
	 * Picks an anchor and orientation, asks checkSingleBuilding for a placement and returns its
	 * code. On-road placement uses a random segment from linesegments, or a random line across the
	 * map when there are none; otherwise the anchor is a random map point with a random slope.
	 */
	private int placeSingleBuilding(Map<Area,MapItem> buildings, List<Line2D> linesegments, List<Shape> shapes, int width, int height, int hypot, Point2D intersectpoint, int bdgw, int bdgh, String buildingtypeid, boolean onroad, boolean isfarm, boolean isdense, boolean istree, boolean nearintersect, boolean farfromintersect, int maxdistance) {
		if (onroad) {
			int random = (int)(Math.random()*linesegments.size());
			Line2D l = null;
			if (linesegments.size()==0) {
				Rectangle size = data.getMapSize();
				l = new Line2D.Double(Math.random()*size.getWidth(),Math.random()*size.getHeight(), Math.random()*size.getWidth(), Math.random()*size.getHeight());
			} else {
				l = linesegments.get(random);
			}

			double slope = (l.getY2()-l.getY1())/(l.getX2()-l.getX1());
			double dx = 0;

			double dy = slope*dx;
			
			boolean reversesideofroad = Math.random()<.5;
			
			int success = 0;
			int count = 0;
			
			// Tries are spread along the segment in equal x steps, 10 of them or 100 when dense,
			// stopping at the first success; a segment from x 0 to 500 with 10 tries tests x 0,
			// 50, ..., 450.
			int retrycountlimit = 10;
			double retrydistance = 10;
			if (isdense) {
				retrycountlimit = 100;
				retrydistance=(l.getX2()-l.getX1())/100.0;
			}

			Point2D bpt;
			while (count<retrycountlimit && success != 1) {
				dx = (l.getX2()-l.getX1())*1.0/retrycountlimit*count;
				dy = slope*dx;
				bpt = new Point2D.Double(l.getX1()+dx, l.getY1()+dy);
				// On a vertical segment the slope is infinite and dx is 0, so dy is NaN; the
				// fallback keeps y at the first endpoint, so every try lands there.
				if (Double.isNaN(bpt.getY())) bpt = new Point2D.Double(l.getX1()+dx, l.getY1());
				
				success = checkSingleBuilding(buildings, linesegments, shapes, width, height, hypot, intersectpoint, bdgw, bdgh, buildingtypeid, reversesideofroad, false, onroad, isfarm, istree, nearintersect, farfromintersect, maxdistance, slope, bpt,0);
				
				count++;
			}
			
			//On overlap with another building, retry farther from the road
			if (success==-4) {
				// dx and dy still hold the last try's offsets, so the wider-setback retry is made
				// at that last anchor.
				Point2D bpt1 = new Point2D.Double(l.getX1()+dx, l.getY1()+dy);
				if (Double.isNaN(bpt1.getY())) bpt1 = new Point2D.Double(l.getX1()+dx, l.getY1());
				success = checkSingleBuilding(buildings, linesegments, shapes, width, height, hypot, intersectpoint, bdgw, bdgh, buildingtypeid, reversesideofroad, true, onroad, isfarm, istree, nearintersect, farfromintersect, maxdistance, slope, bpt1,0);
			}
			
			return success;
		}

		// Math.random gives a slope in [0,1), inverted half the time to exceed 1 and negated half
		// the time, so any direction can come up.
		double slope = Math.random();
		if (Math.random()<.5) slope = 1.0/slope;
		if (Math.random()<.5) slope = -slope;

		Point2D bpt = new Point2D.Double(Math.random()*width, Math.random()*height);

		boolean reversesideofroad = Math.random()<.5;

		// Off-road placement uses the 2.5-times setback from the start, and the second call
		// repeats the same point, slope and side, so it differs only in the fresh random draws
		// inside checkSingleBuilding.
		int success = checkSingleBuilding(buildings, linesegments, shapes, width, height, hypot, intersectpoint, bdgw, bdgh, buildingtypeid, reversesideofroad, true, onroad, isfarm, istree, nearintersect, farfromintersect, maxdistance, slope, bpt,0);
		if (success != 1) {
			success = checkSingleBuilding(buildings, linesegments, shapes, width, height, hypot, intersectpoint, bdgw, bdgh, buildingtypeid, reversesideofroad, true, onroad, isfarm, istree, nearintersect, farfromintersect, maxdistance, slope, bpt,0);
		}
		return success;

	}

	/**
	 * Returns 1 after adding the item, or a rejection code: -1 scarcity roll, -2 outside the
	 * distance band, -3 centre off the map, -4 overlap with an earlier footprint, -5 crossing a
	 * centerline, contour or clearance band. The footprint is the item's measured size, centred a
	 * setback away from bpt along the perpendicular to slope and turned with the road.
	 */
	private int checkSingleBuilding(Map<Area,MapItem> buildings, List<Line2D> linesegments, List<Shape> shapes, int width, int height, int hypot, Point2D intersectpoint, int bdgw, int bdgh, String buildingtypeid, boolean reversesideofroad, boolean superdense2ndtry, boolean onroad, boolean isfarm, boolean istree, boolean nearintersect, boolean farfromintersect, int maxdistance, double slope, Point2D bpt, int recursioniteration) {
		//adjust location to the side of the street
		double inverseslope = -1.0/slope;
		
		// Scarcity: chance starts as distance over hypot, in [0,1] inside the map. Unless placing
		// away from the centre it becomes (1 - d/h) to the fourth power, so half way out it is
		// 0.0625, against 0.5 for an away-from-centre item.
		double distancefromintersect=intersectpoint.distance(bpt);
		double chance = distancefromintersect/hypot;
		if (!farfromintersect) {
			chance = 1-chance;
			chance*=chance*chance*chance;
		}

		double rdm = Math.random();
		if (rdm > chance) {
			return -1; //no placement on scarcity chance
		}
		// Near-centre items beyond maxdistance and away-from-centre items closer than it are
		// rejected; a maxdistance of 0 or -1 skips both tests.
		if (maxdistance > 0) {
			if (nearintersect && distancefromintersect > maxdistance) return -2;
			if (farfromintersect && distancefromintersect < maxdistance) return -2;
		}
		
		//temporary item to measure the building size
		MapItem mi = new MapItem(buildingtypeid, "", new Point(0,0), Color.BLACK, Color.BLACK, 0, bdgw, bdgh, 0, Color.BLACK, Color.LIGHT_GRAY, MapItem.generateId(-1, 0, getMapSize().width, getMapSize().height) );
		Dimension mid = mi.calculateSize(false);
		mid.width=(mid.width*300/getHexWidth());
		mid.height=(mid.height*300/getHexHeight());
		
		// Setback from the anchor is half the building depth plus 25 plus half the highway width;
		// a depth of 200 gives 100 + 25 + 60 = 185, and the wider second try uses 2.5 times that,
		// 462.5.
		double dist = mid.height/2+25+highwayWidth/2;
		
		if (superdense2ndtry) {
			dist = dist * 2.5;
		}

		// The offset runs along the perpendicular slope m with length dist: x = dist / sqrt(1 +
		// m²), y = m·x. For road slope 1, m is -1, and with dist 185 the offset is about (130.8,
		// -130.8); the reverse side negates it and adds 180 to the rotation.
		double x = Math.sqrt((dist*dist)/(1+inverseslope*inverseslope));
		double y = inverseslope*x;

		int rotangle = 0;
		if (reversesideofroad) {
			x = -x;
			y = -y;
			rotangle = 180;
		}
		// A road slope of 0 makes the perpendicular slope infinite, so x comes out 0 and infinity
		// times 0 gives a NaN y, which is replaced by 0 here.
		if (Double.isNaN(y) || Double.isNaN(-y)) {
			y = 0;
		}

		if (slope<0) {
			rotangle+=180;
		}
		// Rotation is the road's angle in degrees plus the side and sign corrections; slope 1 on
		// the near side gives 45, and the item is given 360 minus that, 315.
		int rotation = (int) Math.toDegrees(Math.atan(slope)) + rotangle;
		
		Point2D cpt = new Point2D.Double(bpt.getX()+x, bpt.getY()+y);
		
		MapItemSetting mis = MapItem.mapItems.get(buildingtypeid);
		// The type must be in MapItem.mapItems; the item's label is its position id only when the
		// type's tags contain "building". The id comes from the centre point and the map size.
		String id = MapItem.generateId(cpt.getX(), cpt.getY(), getMapSize().width, getMapSize().height);
		mi = new MapItem(buildingtypeid, mis.getTags().contains("building") ? id : "", new Point((int)cpt.getX(), (int)cpt.getY()), Color.BLACK, Color.BLACK, 0, bdgw, bdgh, (360-rotation), Color.BLACK, Color.LIGHT_GRAY, id);

		
		//Bails
		if (cpt.getX()<0 || cpt.getY()<0 || cpt.getX()>width || cpt.getY()>height) {
			return -3; //outside the map
		}
		
		//Footprint rectangle, rotated to match the building
		Path2D rect = new Path2D.Double();
		rect.moveTo(cpt.getX()-mid.getWidth()/2, cpt.getY()-mid.getHeight()/2);
		rect.lineTo(cpt.getX()+mid.getWidth()/2, cpt.getY()-mid.getHeight()/2);
		rect.lineTo(cpt.getX()+mid.getWidth()/2, cpt.getY()+mid.getHeight()/2);
		rect.lineTo(cpt.getX()-mid.getWidth()/2, cpt.getY()+mid.getHeight()/2);
		
		// The rectangle is turned by the same rotation about its centre, so the collision tests
		// see the footprint as it will be drawn.
		AffineTransform atx = java.awt.geom.AffineTransform.getRotateInstance(Math.toRadians(rotation), cpt.getX(), cpt.getY());
		Shape atshape = atx.createTransformedShape(rect);

		// Contours are tested from index 1, so the first contour does not block a building here.
		// The overlap test with earlier footprints runs only when nothing else has been hit yet,
		// and its -4 is what lets callers retry farther from the road; a clearance-band hit
		// afterwards gives -5.
		boolean intersected = false;
		for (Line2D ls : linesegments) {
			Area areanew = new Area(atshape);
			areanew.intersect(new Area(ls));
			if (!areanew.isEmpty()) {
				intersected = true;
			}
		}
		for (int i=1; i<data.getContoursx().size(); i++) {
			Contour c = data.getContoursx().get(i);
			Shape shape = c.getShape(1,1);
			Area areanew = new Area(atshape);
			areanew.intersect(new Area (shape));
			if (!areanew.isEmpty()) {
				intersected = true;
				break;
			}
		}
		if (!intersected) {
			for (Area a : buildings.keySet()) {
				Area areanew = new Area(atshape);
				areanew.intersect(a);
				if (!areanew.isEmpty()) {
					return -4; //overlaps another building
				}
			}
		}

		for (Shape street : shapes) {
			Area areanew = new Area(atshape);
			areanew.intersect(new Area(street));
			if (!areanew.isEmpty()) {
				intersected = true;
				break;
			}
		}

		if (intersected) {
			return -5;
		}

		// The rotated footprint is recorded so later placements in the same run see it, then the
		// item is added to data and its data generated.
		buildings.put(new Area(atshape), mi); //Add the bounding square, Area is convenient

		data.addMapItem(mi);
		mi.generateData(data);

		return 1;
	}


	/**
	 * Walks the outline of a as straight edges, each from the last vertex to the next, and returns
	 * true as soon as one crosses line; only line and close segments are tested, and a line lying
	 * wholly inside the area touches no edge, so it gives false.
	 */
	private boolean isAreaIntersectLine(Area a, Line2D line) {
		PathIterator polyIt = a.getPathIterator(null);

		double[] coords = new double[6];
		double[] firstCoords = new double[2];
		double[] lastCoords = new double[2];
		polyIt.currentSegment(firstCoords);
		lastCoords[0] = firstCoords[0];
		lastCoords[1] = firstCoords[1];
		polyIt.next();

		while (!polyIt.isDone()) {
			int type = polyIt.currentSegment(coords);
			switch(type){
			
				case PathIterator.SEG_LINETO :{
					Line2D.Double currentLine = new Line2D.Double(lastCoords[0], lastCoords[1], coords[0], coords[1]);
					if (currentLine.intersectsLine(line)) {
						return true;
					}
					lastCoords[0] = coords[0];
					lastCoords[1] = coords[1];
					break;
				}
				case PathIterator.SEG_CLOSE :{
					Line2D.Double currentLine = new Line2D.Double(coords[0], coords[1], firstCoords[0], firstCoords[1]);
					if (currentLine.intersectsLine(line)) {
						return true;
					}
					break;
				}
			}
			polyIt.next();
		}
		return false;
	}

	/**
	 * Lays short fractal road links out from the other highway. Cross lines are spaced i steps of
	 * segmentlength from the centre, each meets the other highway at a base point, and from there
	 * numstreetlinks1 links run along myslope one way and the same number the other way.
	 * skipchance arrives as a percentage and is rolled per cross line and per link.
	 */
	private void evolveCrossStreetsOneDirection(double mapwidth, double mapheight, Point2D intersectpoint, int segmentlength, int ns, int ew, double myslope, double otherslope, Line2D otherhighway, int numstreets, int numstreetlinks1, int numstreetlinks2, double skipchance, boolean iscircular) {
		skipchance/=100;
		// dx and dy are one segmentlength step along myslope; atan keeps the angle within ±90°, so
		// dx is never negative.
		double angle = Math.atan(myslope);
		double dx = Math.cos(angle)*segmentlength;
		double dy = Math.sin(angle)*segmentlength;
		
		double otherangle = Math.atan(otherslope);
		double odx = Math.cos(otherangle)*segmentlength;
		double ody = Math.sin(otherangle)*segmentlength;
		if (ns != 0) {
			odx *= ns;
			ody = odx*ns;
		}
		if (ew != 0) {
			odx *= ew;
			ody *= ew;
		}

		for (int i=1; i<=numstreets; i++) {
			if (!(Math.random()<skipchance)) {
				Line2D.Double crossline = new Line2D.Double(0, intersectpoint.getY() + i*ody, mapwidth, intersectpoint.getY() + i*ody);
				// A cross line is horizontal across the full map width, unless the other highway
				// is nearer horizontal than 45° (|slope| < 1), in which case it is vertical across
				// the full height, so the two are never close to parallel.
				if (Math.abs(otherslope)<1) {
					crossline = new Line2D.Double(intersectpoint.getX() + i*odx, 0, intersectpoint.getX() + i*odx, mapheight);
				}

				Point2D intersectOtherHighway = intersection(crossline.x1, crossline.y1, crossline.x2, crossline.y2, otherhighway.getX1(), otherhighway.getY1(), otherhighway.getX2(), otherhighway.getY2());
				if (intersectOtherHighway != null) {
					double x = intersectOtherHighway.getX();
					double y = intersectOtherHighway.getY();
					
					//check both point and point+dx, so the line can't reach the edge or outside the circle
					double radius = numstreetlinks1*segmentlength*1.015;
					
					// In circular mode links must stay within numstreetlinks1 · segmentlength ·
					// 1.015 of the centre, e.g. 5 links of 600 give 3045. x and y advance only
					// when a link is laid, so a skipped link leaves the next one starting at the
					// same point.
					for (int north=0; north<numstreetlinks1; north++) {
						if (!(Math.random()<skipchance)) {
							if (!iscircular || !(intersectpoint.distance(x, y) > radius)
								&& !(intersectpoint.distance(x+dx, y+dy) > radius)) {
								LineSetting ls = LineSetting.LINE_SETTINGS.get("road");
								Line l = new Line(ls.getName(), ls.getTags(), ls.getColor(), ls.getWidth(), ls.getStyle(), false, Line.Creation_Style.FRACTAL);
								l.setTexturex(ls.getTexture());
								l.addPtx(new Point((int)x,(int)y),900,9);
								x+=dx;
								y+=dy;
								l.addPtx(new Point((int)x,(int)y),900,9);
								avoidStreetsOverlappingWall(l);
								data.addLine(l);
							}
						}
					}
					x = intersectOtherHighway.getX();
					y = intersectOtherHighway.getY();
					// The second pass restarts at the base point and steps the opposite way under
					// the same rules.
					for (int north=0; north<numstreetlinks1; north++) {
						if (!(Math.random()<skipchance)) {
							if (!iscircular || !(intersectpoint.distance(x, y) > radius)
								&& !(intersectpoint.distance(x+dx, y+dy) > radius)) {
								LineSetting ls = LineSetting.LINE_SETTINGS.get("road");
								Line l = new Line(ls.getName(), ls.getTags(), ls.getColor(), ls.getWidth(), ls.getStyle(), false, Line.Creation_Style.FRACTAL);
								l.setTexturex(ls.getTexture());
								l.addPtx(new Point((int)x,(int)y),900,9);
								x+=dx*-1;
								y+=dy*-1;
								l.addPtx(new Point((int)x,(int)y),900,9);
								avoidStreetsOverlappingWall(l);
								data.addLine(l);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Adds the longer streets, then the shorter ones, between startLineRollup and stopLineRollup.
	 * A -1 from makeMainStreets undoes the loop step so the count is kept, and 100 failures in a
	 * row end that phase; -2 means the seed road hit a contour, and both early returns stop the
	 * rollup before leaving.
	 */
	private void haphazardCrossStreets(StreetGenConfig sgc) {
		data.startLineRollup();
		
		int bailcount = 0;
		for (int i=0; i<sgc.numLongerStreets; ) {
			if (bailcount>=100) break;
			// Longer streets pass a wobble of 5 and run 3 up to 9 steps; the shorter ones below
			// pass 10 and run 2 up to 5 steps.
			int success = makeMainStreets(sgc, 5, 6, 3);
			if (success == -2) {//city center in a bad location
				data.stopLineRollup();
				return;
			}
			if (success==-1) {
				i--;
				bailcount++;
			} else {
				bailcount=0;
			}
			i++;
		}

		bailcount = 0;
		for (int i=0; i<sgc.numShorterStreets; ) {
			if (bailcount>=100) break;
			int success = makeMainStreets(sgc, 10,3,2);
			if (success == -2) {
				data.stopLineRollup();
				return;
			}
			if (success==-1) {
				i--;
				bailcount++;
			} else {
				bailcount=0;
			}
			i++;
		}
		
		data.stopLineRollup();
	}
	
	/**
	 * Grows one new road from the start of a random existing road segment, perpendicular to it,
	 * and adds it to data if it passes the checks; returns 1 when added, -1 for a rejected try and
	 * -2 when the seed road lands in a contour. Steps are sgc.segmentLength·300 long and maxchange
	 * is passed on as the fractal variance.
	 */
	private int makeMainStreets(StreetGenConfig sgc, int maxchange, int randomsize, int basesize) {
		List<Line2D> hsl = new ArrayList<Line2D>();
		for (Line l : data.getLinesx()) {
			if (l.getTags()!=null && l.getTags().contains("road")) {
				for (int i=0; i<l.getPoints().size()-1; i++) {
					hsl.add(new Line2D.Double(l.getPoints().get(i).getX(), l.getPoints().get(i).getY(), l.getPoints().get(i+1).getX(), l.getPoints().get(i+1).getY()));
				}
			}
		}
		System.out.println("main streets:"+hsl.size());
		// With no road yet, a seed road is laid through the stored centre, so data must hold one;
		// distance is half its length, so base 3, a random part of 0 and segment length 2 give 900
		// on each side of the centre.
		if (hsl.size()==0) {
			int distance = (int)((basesize+(Math.random()*randomsize))*sgc.segmentLength*300)/2;

			double slope = Math.random();
			if (Math.random()<.5) slope = 1/slope;
			if (Math.random()<.5) slope = -slope;

			LineSetting ls = LineSetting.LINE_SETTINGS.get("road");
			Line l = new Line(ls.getName(), ls.getTags(), ls.getColor(), ls.getWidth(), ls.getStyle(), false, Line.Creation_Style.FRACTAL);
			l.setTexturex(ls.getTexture());

			double angle = Math.atan(slope);
			int dx = (int)(Math.cos(angle)*distance);
			int dy = (int)(Math.sin(angle)*distance);
			
			Point newpt = new Point(data.getIntersectionPt().x - dx, data.getIntersectionPt().y - dy);			
			l.addPtx(new Point(data.getIntersectionPt().x + dx, data.getIntersectionPt().y + dy));
			l.addPtx(newpt, (int)(sgc.segmentLength*300), maxchange);
			if (isInAnyContour(l)) {
				JOptionPane.showMessageDialog(this, "Your city center is in the water or otherwise difficult to work with.\nPlease place it again first.","City Center in Bad Location",JOptionPane.ERROR_MESSAGE);
				return -2;
			}
			avoidStreetsOverlappingWall(l);
			data.addLine(l);
			hsl.add(new Line2D.Double(data.getIntersectionPt().x - dx, data.getIntersectionPt().y - dy, data.getIntersectionPt().x + dx, data.getIntersectionPt().y + dy));
		}
		
		// The new road starts at the chosen segment's first endpoint and runs perpendicular for
		// basesize plus a random share of randomsize steps, to a random side; base 2, random size
		// 3 and segment length 1 give 600 to 1500 units.
		Line2D segment = hsl.get((int)(Math.random()*hsl.size()));
		double slope = (segment.getY2()-segment.getY1())/(segment.getX2()-segment.getX1());
		if (Math.random()<.5) slope = (segment.getY1()-segment.getY2())/(segment.getX1()-segment.getX2());
		int distance = (int)((basesize+(Math.random()*randomsize))*sgc.segmentLength*300);
		
		double tangentslope = -1.0/slope;
		double angle = Math.atan(tangentslope);
		int x = (int)(Math.cos(angle)*distance);
		int y = (int)(Math.sin(angle)*distance);
		if (Math.random()<.5) {
			x = (int)segment.getX1()-x;
			y = (int)segment.getY1()-y;
		} else {
			x = (int)segment.getX1()+x;
			y = (int)segment.getY1()+y;
		}
		// An end point off the map rejects the try.
		if (x<0 || x > sgc.mapWidth || y <0 || y > sgc.mapHeight) {
			return -1;
		}
		// halfmaphypotenuse holds the full map diagonal. maxdist is the least of four uniform
		// draws over it, averaging a fifth of it, so the end point must fall near the map centre
		// and streets cluster there; with a 5000 diagonal the usual bound is near 1000.
		double halfmaphypotenuse = (sgc.mapWidth*sgc.mapWidth) + (sgc.mapHeight*sgc.mapHeight);
		halfmaphypotenuse = Math.sqrt(halfmaphypotenuse);
		double fromcenterx = x - sgc.mapWidth/2;
		double fromcentery = y - sgc.mapHeight/2;
		double fromcenter = Math.sqrt((fromcenterx*fromcenterx)+(fromcentery*fromcentery));
		
		double maxdist1 = Math.random()*halfmaphypotenuse;
		double maxdist2 = Math.random()*halfmaphypotenuse;
		double maxdist = Math.min(maxdist1, maxdist2);
		maxdist1 = Math.random()*halfmaphypotenuse;
		maxdist = Math.min(maxdist, maxdist1);
		maxdist1 = Math.random()*halfmaphypotenuse;
		maxdist = Math.min(maxdist, maxdist1);
		if (fromcenter > maxdist) {
			return -1;
		}

		Point newpt = new Point(x,y);
		LineSetting ls = LineSetting.LINE_SETTINGS.get("road");
		Line l = new Line(ls.getName(), ls.getTags(), ls.getColor(), ls.getWidth(), ls.getStyle(), false, Line.Creation_Style.FRACTAL);
		l.setTexturex(ls.getTexture());
		l.addPtx(new Point((int)segment.getX1(), (int)segment.getY1()));
		l.addPtx(newpt, (int)(sgc.segmentLength*300), maxchange);
		// Unlike the seed road, a fractal road in an impassable contour just fails this try.
		if (isInAnyContour(l)) {
			return -1;
		}
		// Trimming at a wall happens before the similarity test, so only the part that survives is
		// compared.
		avoidStreetsOverlappingWall(l);

		// A new segment is rejected when one of its ends lies within half a step of an end of an
		// existing road segment and their slopes have a ratio between 0.1 and 30, so they lean the
		// same way at similar steepness; slopes 1 and 2 (ratio 0.5) fail, slopes 1 and -1 (ratio
		// -1) pass.
		Point priorpt = null;
		List<Line2D> tempsegments = new ArrayList<Line2D>();
		for (Point pt : l.getPoints()) {
			if (priorpt!=null) {
				Line2D newsegment = new Line2D.Double(priorpt.getX(), priorpt.getY(), pt.getX(), pt.getY());
				for (Line2D asegment : hsl) {
					if (priorpt.distance(asegment.getP1()) < sgc.segmentLength*300./2. || priorpt.distance(asegment.getP2()) < sgc.segmentLength*300./2. || pt.distance(asegment.getP1()) < sgc.segmentLength*300./2. || pt.distance(asegment.getP2()) < sgc.segmentLength*300./2.) {
						//Reject a nearby segment with a similar slope
						double slope1 = (asegment.getY2()-asegment.getY1())/(asegment.getX2()-asegment.getX1());
						double slope2 = (newsegment.getY2()-newsegment.getY1())/(newsegment.getX2()-newsegment.getX1());
						double ratio = slope1/slope2;
						if (ratio > .1 && ratio < 30) {
							return -1;
						}
					}
				}
				tempsegments.add(newsegment);
			}
			priorpt=pt;
		}
		// The road reaches data only after every segment passes, so a rejected try leaves data
		// untouched.
		data.addLine(l);
		return 1;
	}
	
	/**
	 * Cuts street l short at every stone-wall side it crosses. For each wall side it walks the
	 * street's points; at the first street segment that crosses, it removes that segment's far
	 * point and all later ones, then one more point from the end. Points P0, P1, P2, P3 crossing
	 * between P1 and P2 leave only P0.
	 */
	private void avoidStreetsOverlappingWall(Line l) {
		for (Line wl : data.getLinesx()) {
			if (wl.getIdtype().equals("stone-wall")) {
				Iterator<Point> itl = wl.getPoints().iterator();
				Point priorpt = null;
				while (itl.hasNext()) {
					Point pt = itl.next();
					if (priorpt != null) {
						Iterator<Point> it = l.getPoints().iterator();
						Point priorptb = null;
						boolean removed = false;
						while (it.hasNext()) {
							Point ptb = it.next();
							if (removed) {
								it.remove();
								continue;
							}
							if (priorptb==null) {
								//do nothing
							} else {
								//check for wall overlapping the street
								if (Line2D.linesIntersect(pt.x,pt.y,priorpt.x,priorpt.y,ptb.x,ptb.y,priorptb.x,priorptb.y)) {
									Point2D intersect = intersection(pt.x,pt.y,priorpt.x,priorpt.y,ptb.x,ptb.y,priorptb.x,priorptb.y);
									if (intersect != null) {
										it.remove();
										removed=true;
									}
								}
							}
							if (!removed) priorptb=ptb;
						}
						if (removed && l.getPoints().size()>0) {
							l.getPoints().remove(l.getPoints().size()-1);
						}
					}
					priorpt=pt;
				}
			}
		}
	}

	/**
	 * For every highway, builds numStreets pairs of roads parallel to it on both sides, pair i
	 * sitting (i + 1)·segmentLength·300 out along the perpendicular of the highway's end-to-end
	 * direction. Points are taken from the highway vertex nearest the centre, forward and then
	 * backward; lines in impassable contours or crossing no road are dropped, and the rest are
	 * added together.
	 */
	private void orderedCrossStreets(StreetGenConfig sgc) {
		System.out.println("Ordered:"+sgc.numStreets);

		List<Line> newlines = new ArrayList<Line>();

		Point2D intPt = getIntersectionPoint();
		// variance is a percentage scaled by 3, so 50 lets each forward-pass point shift up to 150
		// units on each axis; the backward pass adds no variance.
		int maxvariance = (sgc.variance*300/100);

		for (Line highway : data.getLinesx()) {
			if (highway.getIdtype().equals("highway")) {
				Point minpt = highway.getPoints().get(0);
				double mindist = intPt.distance(minpt.x, minpt.y);
				int minptnum = 0;
				int count = 0;
				for (Point hpt : highway.getPoints()) {				
					double newdist = intPt.distance(hpt.x, hpt.y);

					if (newdist < mindist) {
						mindist = newdist;
						minpt = hpt;
						minptnum = count;
					}	
					count++;
				}

				for (int i=0; i<sgc.numStreets; i++) {					
					LineSetting ls = LineSetting.LINE_SETTINGS.get("road");
					Line l1 = new Line(ls.getName(), ls.getTags(), ls.getColor(), ls.getWidth(), ls.getStyle(), false, Line.Creation_Style.BASIC);
					l1.setTexturex(ls.getTexture());
					Line l2 = new Line(ls.getName(), ls.getTags(), ls.getColor(), ls.getWidth(), ls.getStyle(), false, Line.Creation_Style.BASIC);
					l2.setTexturex(ls.getTexture());

					Point pta = highway.getPoints().get(0);
					Point ptb = highway.getPoints().get(highway.getPoints().size()-1);
					double slope = (1.0*ptb.y-pta.y)/(ptb.x-pta.x);
					slope = -1.0/slope;
					double distance = 0;
					Point priorpt = null;

					count = 0;
					System.out.println(count+":"+sgc.skipChance);
					// skipChance is a percentage rolled once per pass, so a street may get points
					// from only one side of the nearest vertex.
					if ((Math.random()*100) > sgc.skipChance) {
						for (int k=minptnum; k<minptnum+sgc.numStreetLinks; k++) {
							// count ≤ numStreets - i shortens the outer streets: with 5 streets,
							// the outermost (i = 4) gets at most two points per pass.
							if (count<=sgc.numStreets-i) {
								// k can run past either end of the highway's point list; there
								// is no point there.
								Point pt = k < highway.getPoints().size() ? highway.getPoints().get(k) : null;
								if (pt != null) {
									if (priorpt!=null) {
										distance+=pt.distance(priorpt.x, priorpt.y);
									} else {
										distance=mindist;
									}
									priorpt=pt;

									// A point is emitted only once the highway distance walked
									// since the last one reaches sgc.segmentLength; the first
									// vertex uses its distance from the centre instead.
									if (distance < sgc.segmentLength) continue;

									distance = 0;
									// Offset factor: i 0 with segment length 2 gives 600, and dx =
									// factor / sqrt(1 + m²), so for a perpendicular slope of 1 the
									// offset is about (424, 424).
									int factor = 300*(i+1)*(int)sgc.segmentLength;
									double dx = Math.sqrt((factor*factor)/(1+slope*slope));
									double dy = slope*dx;				
									int vary1 = (int) (Math.random()*maxvariance); if (Math.random()<.5) vary1 = -vary1;
									int vary2 = (int) (Math.random()*maxvariance); if (Math.random()<.5) vary2 = -vary2;
									int vary3 = (int) (Math.random()*maxvariance); if (Math.random()<.5) vary3 = -vary3;
									int vary4 = (int) (Math.random()*maxvariance); if (Math.random()<.5) vary4 = -vary4;

									Point newpt1 = new Point(pt.x + (int)dx + vary1, pt.y + (int)dy + vary2);
									l1.addPtx(newpt1);

									Point newpt2 = new Point(pt.x - (int)dx + vary3, pt.y - (int)dy + vary4);
									l2.addPtx(newpt2);

									count++;
								}
							}
						}
					}

					distance = 0;
					count = 0;
					if ((Math.random()*100) > sgc.skipChance) {
						for (int k=minptnum; k>minptnum-sgc.numStreetLinks; k--) {
							if (count<=sgc.numStreets-i) {
								// The backward pass prepends, so each street ends up ordered from
								// its backward end to its forward end.
								Point pt = k >= 0 ? highway.getPoints().get(k) : null;
								if (pt != null) {
									if (priorpt!=null) {
										distance+=pt.distance(priorpt.x, priorpt.y);
									} else {
										distance=mindist;
									}
									priorpt=pt;

									if (distance < sgc.segmentLength) continue;

									distance = 0;
									int factor = 300*(i+1)*(int)sgc.segmentLength;
									double dx = Math.sqrt((factor*factor)/(1+slope*slope));
									double dy = slope*dx;									

									Point newpt1 = new Point(pt.x + (int)dx, pt.y + (int)dy);
									l1.getPoints().add(0, newpt1);

									Point newpt2 = new Point(pt.x - (int)dx, pt.y - (int)dy);
									l2.getPoints().add(0, newpt2);

									count++;
								}
							}
						}
					}
					if (!isInAnyContour(l1))
						newlines.add(l1);
					if (!isInAnyContour(l2)) 
						newlines.add(l2);
				}			
			}
		}

		//keep only the new streets that cross another road
		Iterator<Line> lineiter = newlines.iterator();
		// alllines holds both data's lines and the new ones, so a new street can qualify by
		// crossing another new street; the test skips the line itself.
		List<Line> alllines = new ArrayList<Line>();
		alllines.addAll(data.getLinesx());
		alllines.addAll(newlines);
		while (lineiter.hasNext()) {
			Line l = lineiter.next();
			if (!doAnyLinesIntersectRoads(alllines, l)) {
				lineiter.remove();
			}
		}

		data.addLines(newlines);
	}

	/**
	 * True when a point of l, or the midpoint of two consecutive points, lies inside any contour
	 * from index 1 that is not passable. Midpoints use integer division, so (0,0) and (5,5) test
	 * (2,2).
	 */
	private boolean isInAnyContour(Line l) {		
		for (int i=1; i<data.getContoursx().size(); i++) {
			Contour c = data.getContoursx().get(i);
			if (c.passable) continue;
			
			Shape shape = c.getShape(1,1);
			
			Iterator<Point> it = l.getPoints().iterator();
			Point priorpt = null;
			while (it.hasNext()) {
				Point pt = it.next();
				//check the point
				if (shape.contains(pt.x, pt.y)) {
					return true;
				}
				
				//check the point in between
				if (priorpt!=null) {
					if (shape.contains( (pt.x+priorpt.x)/2, (pt.y+priorpt.y)/2)) {
						return true;
					}
				}
				priorpt=pt;
			}
		}
		return false;
	}
	
	/**
	 * True as soon as any segment of l crosses a segment of another line whose id type contains
	 * "road"; intersection returns null for parallel segments, so overlapping collinear ones do
	 * not count.
	 */
	private boolean doAnyLinesIntersectRoads(List<Line> alllines, Line l) {
		for (Line prior : alllines) {
			if (prior == l) continue;
			if (!prior.getIdtype().contains("road")) continue;
			
			for (int i=0; i<prior.getPoints().size()-1; i++) {
				Point priorpta = prior.getPoints().get(i);
				Point priorptb = prior.getPoints().get(i+1);
	
				for (int j=0; j<l.getPoints().size()-1; j++) {
					Point pta = l.getPoints().get(j);
					Point ptb = l.getPoints().get(j+1);

					if (Line2D.linesIntersect(priorpta.x, priorpta.y, priorptb.x, priorptb.y, pta.x, pta.y, ptb.x, ptb.y)) {
						Point2D intersect = intersection(priorpta.x, priorpta.y, priorptb.x, priorptb.y, pta.x, pta.y, ptb.x, ptb.y);
						if (intersect != null) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Maps a clock sector 0 to 11 to a point 1200 outside the map at a random spot within a third
	 * of an edge: 0 to 2 the top from the left, 3 to 5 the right side from the top, 6 to 8 the
	 * bottom from the right, 9 to 11 the left side from the bottom. Callers pass (hour + 1) mod
	 * 12, so "12:00" gives 1, top middle, and "3:00" gives 4, right middle. Any other value
	 * returns null.
	 */
	private Point2D genEndPoint(int s1, int width, int height) {
		Point2D endpt1 = null;
		for (int i=0; i<12; i++) {
			if (i < 3 && i==s1) {
				endpt1 = new Point((int)((width/3)*Math.random()) + i*width/3, -1200);
			} else if (s1 < 6 && i==s1) {
				endpt1 = new Point(width + 1200, (int)((height/3)*Math.random()) + (i-3)*height/3);
			} else if (s1 < 9 && i==s1) {
				endpt1 = new Point(width - ((int)((width/3)*Math.random()) + (i-6)*width/3), height + 1200);
			} else if (i==s1) {
				endpt1 = new Point(-1200, height - ((int)((height/3)*Math.random()) + (i-9)*height/3));
			}
		}
		return endpt1;
	}
	
	public void generateRiver(String choice1, String choice2, double riverwidth, double linklength, int linkvariance) {	
		Rectangle rect = getMapSize();
		int wd = rect.width;
		int ht = rect.height;
		
		String[] options = {"12:00","1:00","2:00","3:00","4:00","5:00","6:00","7:00","8:00","9:00","10:00","11:00"};
		
		// end lies 4 to 7 hours after start, modulo 12, so a random river crosses the map rather
		// than hugging one side; start 10 can give end 2 to 5.
		int start = (int)(Math.random()*options.length);
		int end = (int)(start+4+Math.random()*4)%options.length;
		
		if ("Random".equals(choice1)) {
			choice1 = options[start];
		}
		if ("Random".equals(choice2)) {
			choice2 = options[end];
		}
		
		// "h:00" becomes (h + 1) mod 12 for genEndPoint; the text before the colon must parse as
		// an integer.
		int c1 = (Integer.parseInt(choice1.substring(0,choice1.indexOf(":")))+1)%12;
		int c2 = (Integer.parseInt(choice2.substring(0,choice2.indexOf(":")))+1)%12;
		
		Point2D pt1 = genEndPoint(c1, wd, ht);
		Point2D pt2 = genEndPoint(c2, wd, ht);

		// Width and link length are scaled by 300 before the banks are built.
		Contour river = genRiverHelper(pt1,pt2,riverwidth*300,linklength*300,linkvariance);
		data.addContour(river);
		repaint();
	}

	/**
	 * Runs a fractal centerline from endpt1 to endpt2, then for each segment places one bank point
	 * on each side of its midpoint, width/2 away along the perpendicular. Bank l2 forward and bank
	 * l3 backward are joined into one contour, a closed ring around the river.
	 */
	private Contour genRiverHelper(Point2D endpt1, Point2D endpt2, double width, double seglength, double variance) {
		Line l = new Line("river", "river", Color.BLUE, 10, Line.Style.SOLID, false, Line.Creation_Style.FRACTAL); 
		l.addPtx(new Point((int)endpt1.getX(),(int)endpt1.getY()));
		l.addPtx(new Point((int)endpt2.getX(),(int)endpt2.getY()), (int)seglength, (int)variance);

		Line l3 = new Line("", Color.RED, 10, Line.Style.SOLID, false, Line.Creation_Style.BASIC); 
		Line l2 = new Line("", Color.GREEN, 10, Line.Style.SOLID, false, Line.Creation_Style.BASIC);

		for (int i=0; i<l.getPoints().size()-1; i++) {
			Point ps1 = l.getPoints().get(i);
			Point ps2 = l.getPoints().get(i+1);
			double slopex = ps2.getX() - ps1.getX();
			double slopey = ps2.getY() - ps1.getY();

			Point ps = new Point(ps1.x + ((ps2.x-ps1.x)/(2)),ps1.y + ((ps2.y-ps1.y)/(2)));	

			double slope = slopey/slopex;
			double inverseslope = -1.0/slope;

			String slopestring = ""+slope;
			if (slopestring.length()>6) slopestring=slopestring.substring(0, 6);


			// dx is the x part of a half-width step along the perpendicular; for slope 1 and width
			// 600 it is 300/√2 ≈ 212, giving bank points at the midpoint plus and minus (212,
			// -212).
			double dx = Math.sqrt(((width/2)*(width/2))/((inverseslope*inverseslope)+1));
			if (slope<0) {			
				Point newpt2 = new Point(ps.x + (int)dx, ps.y + (int)(inverseslope*dx));
				Point newpt3 = new Point(ps.x - (int)dx, ps.y - (int)(inverseslope*dx));
				// If the step from the last l2 point to the new one would cross the centerline,
				// the two new points are swapped so each bank stays on its own side.
				if (l2.getPoints().size()>0) {
					boolean intersect = checkPtIntersect(l,l2.getPoints().get(l2.getPoints().size()-1),newpt2);
					if (intersect) {
						Point temp = newpt3;
						newpt3=newpt2;
						newpt2=temp;
					}
				}
				l2.addPtx(newpt2);
				l3.addPtx(newpt3);
			} else {
				Point newpt2 = new Point(ps.x + (int)dx, ps.y + (int)(inverseslope*dx));
				Point newpt3 = new Point(ps.x - (int)dx, ps.y - (int)(inverseslope*dx));
				if (l2.getPoints().size()>0) {
					boolean intersect = checkPtIntersect(l,l2.getPoints().get(l2.getPoints().size()-1),newpt2);
					if (intersect) {
						Point temp = newpt3;
						newpt3=newpt2;
						newpt2=temp;
					}
				}
				l2.addPtx(newpt2);
				l3.addPtx(newpt3);
			}
		}
		//Both banks together form the river contour
		Contour c = new Contour(100,275,false,false,new Color(153,204,255),Color.WHITE,1.0,0,false,Line.Creation_Style.BASIC);
		
		for (int i=0; i<l2.getPoints().size(); i++) {
			data.addPointToContour(c, l2.getPoints().get(i));
		}
		for (int i=l3.getPoints().size()-1; i>=0; i--) {
			data.addPointToContour(c, l3.getPoints().get(i));
		}
		return c;
	}
	
	/**
	 * Tests the centerline segments in order and returns at the first one the segment from lastpt
	 * to newpt2 touches, true unless the two are parallel; touching none gives false.
	 */
	private boolean checkPtIntersect(Line l, Point lastpt, Point newpt2) {
		Point priorpt = l.getPoints().get(0);
		for (int i=1; i<l.getPoints().size();i++) {
			Point pt = l.getPoints().get(i);
			if (Line2D.linesIntersect(priorpt.x,priorpt.y,pt.x,pt.y,lastpt.x,lastpt.y,newpt2.x,newpt2.y)) {
				return (intersection(priorpt.x,priorpt.y,pt.x,pt.y,lastpt.x,lastpt.y,newpt2.x,newpt2.y) != null);
			}
			priorpt=pt;
		}
		return false;
	}

	/**
	 * Pairs consecutive path vertices into segments and returns the intersection with the first
	 * one la crosses, or null; only the first coordinate pair of each path segment is read.
	 */
	private Point2D getIntersection(Line2D la, Path2D b) {
		double[] db = new double[6];
		PathIterator pib = b.getPathIterator(null);
		Point2D pb = null;
		while (!pib.isDone()) {
			pib.currentSegment(db);
			Point2D pb2 = new Point2D.Double(db[0], db[1]);

			if (pb!=null) {
				Line2D lb = new Line2D.Double(pb, pb2);

				if (la.intersectsLine(lb)) {
					return intersection(la.getX1(),la.getY1(),la.getX2(),la.getY2(),lb.getX1(),lb.getY1(),lb.getX2(),lb.getY2());
				}
			}

			pb=pb2;
			pib.next();
		}

		return null;
	}

	/**
	 * Feeds each segment of a, in path order, to the line-and-path overload and returns the first
	 * crossing found, or null.
	 */
	private Point2D getIntersection(Path2D a, Path2D b) {
		double[] da = new double[6];
		PathIterator pia = a.getPathIterator(null);
		Point2D pa = null;
		while (!pia.isDone()) {
			pia.currentSegment(da);
			Point2D pa2 = new Point2D.Double(da[0], da[1]);

			if (pa!=null) {
				Line2D la = new Line2D.Double(pa, pa2);

				Point2D pt = getIntersection(la, b);
				if (pt!=null) {
					return pt;
				}
			}

			pa=pa2;
			pia.next();
		}

		return null;
	}

	/**
	 * Finds the intersection of the lines through two segments.
	 *
	 * @param x0, y0, x1, y1 The x,y coordinates of the endpoints of the first line.
	 * @param x2, y2, x3, y3 The x,y coordinates of the endpoints of the second line.
	 * 
	 * @return The point where the two lines intersect.
	 */
	public static Point2D findLineSegmentIntersection(double x0, double y0, double x1,
	                                         double y1, double x2, double y2, double x3, double y3) 
	{
	    // A vertical first line fixes x and takes y from the second line's proportion, and a
	    // horizontal one fixes y likewise. Otherwise slope-intercept forms are solved: (0,0)-(2,2)
	    // gives a0 1, b0 0, and (0,2)-(2,0) gives a1 -1, b1 2, so x = 2/2 = 1 and y = 1. Parallel
	    // lines give a zero divisor, so the result is infinite or NaN, not null.
	    if(x0 == x1)
	    {
	        // line 1 is vertical
	        double x = x0;
	        double prop = (x - x3)/(x2 - x3);
	        double y = y3 + prop * (y2 - y3);
	        return new Point2D.Double(x, y);
	    }
	    if(y0 == y1)
	    {
	        // line 1 is horizontal
	        double y = y0;
	        double prop = (y - y3) / (y2 - y3);
	        double x = x3 + prop * (x2 - x3);
	        return new Point2D.Double(x, y);
	    }
	    // each line has slope
	    double a0 = (y0 - y1) / (x0 - x1);
	    double a1 = (y2 - y3) / (x2 - x3);
	    
	    double b0 = y0 - (a0 * x0);
	    double b1 = y2 - (a1 * x2);
	    
	    double x = -(b0 - b1) / (a0 - a1);
	    double y = a0 * x + b0;
	    return new Point2D.Double(x, y);
	}
	
	//
	// Generate Highways
	//
	private List<Line> genHighways(ArrayList<Point2D> endPoints, int linklength, int linkvariance) {
		// Joins endpoints in pairs, 0 with 1 and 2 with 3, into fractal lines with the highway
		// line setting, so endPoints needs an even count. Points inside harbor are removed, and a
		// hit near either end removes that end's six points: with 20 points, a sea point at index
		// 2 drops indexes 0 to 5. Point equality is by coordinates, so removeAll drops every point
		// equal to a marked one.
		List<Line> lines = new ArrayList<Line>();

		LineSetting ls = LineSetting.LINE_SETTINGS.get("highway");
		for (int i=0; i<endPoints.size(); i+=2) {
			Line l = new Line(ls.getName(), ls.getTags(), ls.getColor(), ls.getWidth(), ls.getStyle(), false, Line.Creation_Style.FRACTAL);
			l.setTexturex(ls.getTexture());
			l.addPtx(new Point((int)endPoints.get(i).getX(), (int)endPoints.get(i).getY()));
			l.addPtx(new Point((int)endPoints.get(i+1).getX(), (int)endPoints.get(i+1).getY()), linklength, linkvariance);
			
			//Remove those points that lie in the harbor
			if (harbor != null) {
				Set<Point> toremove = new HashSet<Point>();
				for (int j=0; j<l.getPoints().size(); j++) {
					Point pt = l.getPoints().get(j);
					if (harbor.contains(new Point2D.Double(pt.x,pt.y))) {
						toremove.add(pt);
						//Near either end, drop that whole end section
						if (j<6) {
							toremove.addAll(l.getPoints().subList(0, Math.min(6, l.getPoints().size())));
						}
						if (j>l.getPoints().size() - 6) {
							toremove.addAll(l.getPoints().subList(Math.max(0, l.getPoints().size()-6), l.getPoints().size()));
						}
					}
				}
				l.getPoints().removeAll(toremove);
			}
			lines.add(l);
		}
		
		return lines;
	}

	/**
	 * Maps compass angles in 45° steps to points beyond the map, with 0 to the right and 90 below
	 * since y grows downward; most lie border + 100 outside an edge. An angle not listed falls
	 * back to the right-middle point, the same as 0.
	 */
	private Point getXYFromDegrees(int val, int width, int height, int border) {
		if (val == 0) return new Point(width+border+100, height/2);
		if (val == 45) return new Point(width+border+100, height);
		if (val == 90) return new Point(width/2, height+border+100);
		if (val == 135) return new Point(0-border-100, height+border+100);
		if (val == 180) return new Point(0-border-100, height/2);
		if (val == 225) return new Point(0-border-100, 0-border-100);
		if (val == 270) return new Point(width/2, 0-border-100);
		if (val == 315) return new Point(width+border+100, 0-border-100);
		
		return new Point(width+border+100, height/2);
	}
	
	/**
	 * Skips the first and last five points, the ends placed outside the map, and tests the rest;
	 * ten or fewer points pass at once.
	 */
	private boolean areAllPointsInShape(Rectangle r, List<Point> pts) {
		for (int i=5; i<pts.size()-5; i++) {
			if (!r.contains(pts.get(i))) return false;
		}
		return true;
	}


	
	/**
	 * Map size comes from data, not from the panel's size on screen.
	 */
	public Rectangle getMapSize() {
		return data.getMapSize();
	}
	
	/**
	 * Resolves "Random" or null to haphazard half the time, or whenever there is no centre, and to
	 * planned otherwise; copies the map size into sgc, which makeMainStreets reads for its bounds;
	 * then runs the chosen layout. The planned layout stops with a message when no centre exists.
	 */
	public void generateStreets(String choice, StreetGenConfig sgc) {
		System.out.println("Street layout:"+choice+":"+data.getLinesx().size());
		if ("Random".equals(choice)||choice==null) {
			if (Math.random()<.5 || getIntersectionPoint() == null) {
				choice = "Haphazard";
			} else {
				choice = "Planned";
			}
		}
		
		Rectangle rect = getMapSize();
		sgc.mapWidth = rect.width;
		sgc.mapHeight = rect.height;

		if ("Haphazard".equals(choice)) {
			haphazardCrossStreets(sgc);
		} else {
			if (getIntersectionPoint() == null) {
				JOptionPane.showMessageDialog(this, "You don't have to connecting major roads/highways.  Unfortunately,\nthe ordered city layout doesn't work well with this approach.\nPlease use another layout or create the major roads/highways.","Major Roads/Highways Needed",JOptionPane.ERROR_MESSAGE);
				return;
			}
			orderedCrossStreets(sgc);
		}

System.out.println("3");
		List<Line2D> allsegments = new ArrayList<Line2D>();
		List<Shape> shapes = new ArrayList<Shape>();
		
		BasicStroke bs = new BasicStroke(highwayWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
System.out.println("4");
		List<Line2D> highwaysegments = getLineSegmentsOfType("highway");
		for (Line2D l2d : highwaysegments) {
			shapes.add(bs.createStrokedShape(l2d));
		}
		
System.out.println("5");
		bs = new BasicStroke(streetWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		List<Line2D> crossstreetsegments = getLineSegmentsOfType("road");
System.out.println("6");
		for (Line2D l2d : crossstreetsegments) {
			shapes.add(bs.createStrokedShape(l2d));
		}
System.out.println("7");
		bs = new BasicStroke(riverWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
System.out.println("8");
		for (Line2D l2d : riverSegments) {
			shapes.add(bs.createStrokedShape(l2d));
		}
System.out.println("9");
		allsegments.addAll(highwaysegments);
System.out.println("10");
		allsegments.addAll(crossstreetsegments);
System.out.println("11");
		allsegments.addAll(riverSegments);
System.out.println("12");
		allsegments.addAll(getLineSegmentsOfType("stone-wall"));
System.out.println("13");
		allsegments.addAll(baySegments);
System.out.println("14");
		repaint();
	}
	
	/**
	 * Builds two highways from four clock choices, pairing the first two and the last two end
	 * points, and keeps them only if they cross near the middle; only the first two lines are
	 * searched, and the last crossing found wins. No crossing, or one outside the middle half,
	 * reruns with random choices when all four were random and otherwise reopens the dialog; a
	 * crossing inside the middle half but outside the middle third reruns with random choices
	 * whatever was chosen. On a map 3000 wide the bands are 750–2250 and 1000–2000.
	 */
	public void generateMainRoads(String choice1, String choice2, String choice3, String choice4, double linklength, int linkvariance) {	
		Rectangle rect = getMapSize();
		int wd = rect.width;
		int ht = rect.height;
		
		String[] options = new String[]{"12:00","1:00","2:00","3:00","4:00","5:00","6:00","7:00","8:00","9:00","10:00","11:00"};
		
		Point2D intersectPoint = null;
		
		boolean allrandom = ("Random".equals(choice1) && "Random".equals(choice2) && "Random".equals(choice3) &&"Random".equals(choice4));
		
		if ("Random".equals(choice1)) {
			choice1 = options[(int)(Math.random()*options.length)];
		}
		if ("Random".equals(choice2)) {
			choice2 = options[(int)(Math.random()*options.length)];
		}
		if ("Random".equals(choice3)) {
			choice3 = options[(int)(Math.random()*options.length)];
		}
		if ("Random".equals(choice4)) {
			choice4 = options[(int)(Math.random()*options.length)];
		}
		
		int c1 = (Integer.parseInt(choice1.substring(0,choice1.indexOf(":")))+1)%12;
		int c2 = (Integer.parseInt(choice2.substring(0,choice2.indexOf(":")))+1)%12;
		int c3 = (Integer.parseInt(choice3.substring(0,choice3.indexOf(":")))+1)%12;
		int c4 = (Integer.parseInt(choice4.substring(0,choice4.indexOf(":")))+1)%12;

		List<Path2D> temphighways = new ArrayList<Path2D>();
		Map<Line2D,Path2D> temphighwaysegments = new HashMap<Line2D,Path2D>();
		List<Line> lines = new ArrayList<Line>();
		ArrayList<Point2D> endPoints = new ArrayList<Point2D>();
		
		endPoints.add(genEndPoint(c1, wd, ht));
		endPoints.add(genEndPoint(c2, wd, ht));
		endPoints.add(genEndPoint(c3, wd, ht));
		endPoints.add(genEndPoint(c4, wd, ht));

		// Writes the link-length fields from the map width; the highways themselves use
		// linklength·300.
		linklengthmin = wd/30;
		linklengthrandom = wd/100;
		temphighwaysegments.clear();
		temphighways.clear();
		lines = genHighways(endPoints, (int)(linklength*300), linkvariance);
		
		Point priorpt=null;
		Path2D p = new Path2D.Double();
		for (Line l : lines) {
			for (Point pt : l.getPoints()) {
				if (priorpt!=null) {
					Line2D newsegment = new Line2D.Double(priorpt.getX(), priorpt.getY(), pt.getX(), pt.getY());
					temphighwaysegments.put(newsegment, p);
					p.lineTo(pt.getX(), pt.getY());
				} else {
					p.moveTo(pt.getX(), pt.getY());
				}
			
				priorpt=pt;
			}
			temphighways.add(p);
		}
		
		Line l1 = lines.get(0);
		Line l2 = lines.get(1);
		for (int i=0; i<l1.getPoints().size()-1; i++) {
			for (int j=0; j<l2.getPoints().size()-1; j++) {
				if (Line2D.linesIntersect(l1.getPoints().get(i).getX(), l1.getPoints().get(i).getY(), l1.getPoints().get(i+1).getX(), l1.getPoints().get(i+1).getY(), l2.getPoints().get(j).getX(), l2.getPoints().get(j).getY(), l2.getPoints().get(j+1).getX(), l2.getPoints().get(j+1).getY())) {
					intersectPoint = intersection(l1.getPoints().get(i).getX(), l1.getPoints().get(i).getY(), l1.getPoints().get(i+1).getX(), l1.getPoints().get(i+1).getY(), l2.getPoints().get(j).getX(), l2.getPoints().get(j).getY(), l2.getPoints().get(j+1).getX(), l2.getPoints().get(j+1).getY());
				}
			}
		}

		//Do not allow out of center 50%, or corners
		if (intersectPoint == null || Double.isNaN(intersectPoint.getX()) || intersectPoint.getX() < wd/4 || intersectPoint.getX() > wd*3/4 || Double.isNaN(intersectPoint.getY()) || intersectPoint.getY() < ht/4 || intersectPoint.getY() > ht*3/4) {
			if (allrandom) {
				generateMainRoads("Random","Random","Random","Random", linklength, linkvariance);
			} else {
				GenMainRoadsFrame gmrf = new GenMainRoadsFrame(this, "The end points you selected didn't result in an intersection point.<br>The roads need to cross.");
				Util.centerComponentOverContainer(gmrf, this.getParent());
				gmrf.pack();
				gmrf.setVisible(true);
			}
		} else if (intersectPoint.getX() < wd/3 || intersectPoint.getX() > wd*2/3 || intersectPoint.getY() < ht/3 || intersectPoint.getY() > ht*2/3) {
			generateMainRoads("Random","Random","Random","Random", linklength, linkvariance);
		} else {
			data.addLines(lines);
			repaint();
		}
	}
	
	/**
	 * Draws a coast from the point for fromdegrees to the point for todegrees as a fractal line
	 * through control points near the map edge and corner points lying between the two angles,
	 * closes it along those edge points into a sea contour, and keeps the same outline as the
	 * harbor polygon.
	 */
	public void generateHarbor(int fromdegrees, int todegrees, int borderwidth, String concavity, Color seacolor, Color beachcolor) {
		Rectangle rect = getMapSize();
		int width = rect.width;
		int height = rect.height;
		int fractallimit = 600;
		

		Point p1 = getXYFromDegrees(fromdegrees, width, height, borderwidth);
		Point p2 = getXYFromDegrees(todegrees, width, height, borderwidth);
		
		List<Point> newPts = new ArrayList<Point>();

		List<Integer> concavepts = new ArrayList<Integer>();
		// With from below to, the edge points for angles strictly between them are collected in
		// increasing order; 90 to 270 takes 135, 180 and 225, the bottom-left corner, left middle
		// and top-left corner. With from above to, the angles strictly between to and from are
		// collected from high to low.
		if (fromdegrees < todegrees) { //example: 90 272
			if (fromdegrees<45&&todegrees>45) {
				newPts.add(new Point(width, height));
				concavepts.add(0);
			}
			if (fromdegrees<90&&todegrees>90) {
				newPts.add(new Point(width/2,height));
				concavepts.add(1);
			}
			if (fromdegrees<135&&todegrees>135) {
				newPts.add(new Point(0,height));
				concavepts.add(2);
			}
			if (fromdegrees<180&&todegrees>180) {
				newPts.add(new Point(0,height/2));
				concavepts.add(3);
			}
			if (fromdegrees<225&&todegrees>225) {
				newPts.add(new Point(0,0));
				concavepts.add(4);
			}
			if (fromdegrees<270&&todegrees>270) {
				newPts.add(new Point(width/2,0));
				concavepts.add(5);
			}
			if (fromdegrees<315&&todegrees>315) {
				newPts.add(new Point(width,0));
				concavepts.add(6);
			}
			if (fromdegrees<360&&todegrees>360) {
				newPts.add(new Point(width,height/2));
				concavepts.add(7);
			}
		} else { //example: 290 50
			if (fromdegrees>360&&todegrees<360) {
				newPts.add(new Point(width,height/2));
				concavepts.add(7);
			}
			if (fromdegrees>315&&todegrees<315) {
				newPts.add(new Point(width,0));
				concavepts.add(6);
			}
			if (fromdegrees>270&&todegrees<270) {
				newPts.add(new Point(width/2,0));
				concavepts.add(5);
			}
			if (fromdegrees>225&&todegrees<225) {
				newPts.add(new Point(0,0));
				concavepts.add(4);
			}
			if (fromdegrees>180&&todegrees<180) {
				newPts.add(new Point(0,height/2));
				concavepts.add(3);
			}
			if (fromdegrees>135&&todegrees<135) {
				newPts.add(new Point(0,height));
				concavepts.add(2);
			}
			if (fromdegrees>90&&todegrees<90) {
				newPts.add(new Point(width/2,height));
				concavepts.add(1);
			}
			if (fromdegrees>45&&todegrees<45) {
				newPts.add(new Point(width,height));
				concavepts.add(0);
			}
		}
		boolean allptsin = false;
		//generate the fractal, test if it's all in, regenerate if necessary
		Line l = new Line("", Color.BLUE, riverWidth, Line.Style.SOLID, false, Line.Creation_Style.FRACTAL); 
		
		// Each pass adds p1, a random control point for each collected edge index, then p2, and
		// starts over with a fresh line until every inner point lies in the bordered rectangle.
		// "Slight" keeps a control point in the outer sixth next to its edge point, "Severe" pulls
		// it into a band near 2/5 or 3/5 of the map, and anything else uses the outer third; the
		// "Most Points" variants use their band with a 75% chance per point.
		while (!allptsin) {
			l.addPtx(p1,fractallimit,4);

			if (concavepts.contains(0)) {
				if ("Slight All Points".equals(concavity)||("Slight Most Points".equals(concavity) && Math.random()<.75)) {
					Point tpt = new Point((int)(width*5/6+Math.random()*width/6), (int)(height*5/6+Math.random()*height/6));
					l.addPtx(tpt,fractallimit,4);
				} else if ("Severe All Points".equals(concavity)||("Severe Most Points".equals(concavity) && Math.random()<.75)) {
					Point tpt = new Point((int)(width*3/5+Math.random()*width/10), (int)(height*3/5+Math.random()*height/10));
					l.addPtx(tpt,fractallimit,4);
				} else {
					Point tpt = new Point((int)(width*2/3+Math.random()*width/3), (int)(height*2/3+Math.random()*height/3));
					l.addPtx(tpt,fractallimit,4);
				}
			}
			if (concavepts.contains(1)) {
				if ("Slight All Points".equals(concavity)||("Slight Most Points".equals(concavity) && Math.random()<.75)) {
					Point tpt = new Point(width/2, (int)(height*5/6+Math.random()*height/6));
					l.addPtx(tpt,fractallimit,4);
				} else if ("Severe All Points".equals(concavity)||("Severe Most Points".equals(concavity) && Math.random()<.75)) {
					Point tpt = new Point(width/2, (int)(height*3/5+Math.random()*height/10));
					l.addPtx(tpt,fractallimit,4);
				} else {
					Point tpt = new Point(width/2, (int)(height*2/3+Math.random()*height/3));
					l.addPtx(tpt,fractallimit,4);
				}
			}
			if (concavepts.contains(2)) {
				if ("Slight All Points".equals(concavity)||("Slight Most Points".equals(concavity) && Math.random()<.75)) {
					Point tpt = new Point((int)(0+Math.random()*width/6), (int)(height*5/6+Math.random()*height/6));
					l.addPtx(tpt,fractallimit,4);
				} else if ("Severe All Points".equals(concavity)||("Severe Most Points".equals(concavity) && Math.random()<.75)) {
					Point tpt = new Point((int)(0+width*2/5+Math.random()*width/10), (int)(height*3/5+Math.random()*height/10));
					l.addPtx(tpt,fractallimit,4);
				} else {
					Point tpt = new Point((int)(0+Math.random()*width/3), (int)(height*2/3+Math.random()*height/3));
					l.addPtx(tpt,fractallimit,4);
				}
			}
			if (concavepts.contains(3)) {
				if ("Slight All Points".equals(concavity)||("Slight Most Points".equals(concavity) && Math.random()<.75)) {
					Point tpt = new Point((int)(0+Math.random()*width/6), height/2);
					l.addPtx(tpt,fractallimit,4);
				} else if ("Severe All Points".equals(concavity)||("Severe Most Points".equals(concavity) && Math.random()<.75)) {
					Point tpt = new Point((int)(width*2/5+Math.random()*width/10), height/2);
					l.addPtx(tpt,fractallimit,4);
				} else {
					Point tpt = new Point((int)(Math.random()*width/3), height/2);
					l.addPtx(tpt,fractallimit,4);
				}
			}
			if (concavepts.contains(4)) {
				if ("Slight All Points".equals(concavity)||("Slight Most Points".equals(concavity) && Math.random()<.75)) {
					Point tpt = new Point((int)(0+Math.random()*width/6), (int)(Math.random()*height/6));
					l.addPtx(tpt,fractallimit,4);
				} else if ("Severe All Points".equals(concavity)||("Severe Most Points".equals(concavity) && Math.random()<.75)) {
					Point tpt = new Point((int)(0+width*2/5+Math.random()*width/10), (int)(height*2/5+Math.random()*height/10));
					l.addPtx(tpt,fractallimit,4);
				} else {
					Point tpt = new Point((int)(Math.random()*width/3), (int)(Math.random()*height/3));
					l.addPtx(tpt,fractallimit,4);
				}
			}
			if (concavepts.contains(5)) {
				if ("Slight All Points".equals(concavity)||("Slight Most Points".equals(concavity) && Math.random()<.75)) {
					Point tpt = new Point(width/2, (int)(Math.random()*height/6));
					l.addPtx(tpt,fractallimit,4);
				} else if ("Severe All Points".equals(concavity)||("Severe Most Points".equals(concavity) && Math.random()<.75)) {
					Point tpt = new Point(width/2, (int)(height*2/5+Math.random()*height/10));
					l.addPtx(tpt,fractallimit,4);
				} else {
					Point tpt = new Point(width/2, (int)(Math.random()*height/3));
					l.addPtx(tpt,fractallimit,4);
				}
			}
			if (concavepts.contains(6)) {
				if ("Slight All Points".equals(concavity)||("Slight Most Points".equals(concavity) && Math.random()<.75)) {
					Point tpt = new Point((int)(width*5/6+Math.random()*width/6), (int)(Math.random()*height/6));
					l.addPtx(tpt,fractallimit,4);
				} else if ("Severe All Points".equals(concavity)||("Severe Most Points".equals(concavity) && Math.random()<.75)) {
					Point tpt = new Point((int)(width*3/5+Math.random()*width/10), (int)(height*2/5+Math.random()*height/10));
					l.addPtx(tpt,fractallimit,4);
				} else {
					Point tpt = new Point((int)(width*2/3+Math.random()*width/3), (int)(Math.random()*height/3));
					l.addPtx(tpt,fractallimit,4);
				}
			}
			if (concavepts.contains(7)) {
				if ("Slight All Points".equals(concavity)||("Slight Most Points".equals(concavity) && Math.random()<.75)) {
					Point tpt = new Point((int)(width*5/6+Math.random()*width/6), height/2);
					l.addPtx(tpt,fractallimit,4);
				} else if ("Severe All Points".equals(concavity)||("Severe Most Points".equals(concavity) && Math.random()<.75)) {
					Point tpt = new Point((int)(width*3/5+Math.random()*width/10), height/2);
					l.addPtx(tpt,fractallimit,4);
				} else {
					Point tpt = new Point((int)(width*2/3+Math.random()*width/3), height/2);
					l.addPtx(tpt,fractallimit,4);
				}
			}
			l.addPtx(p2,fractallimit,4);
			int border = borderwidth;
			allptsin = areAllPointsInShape(new Rectangle(-border,-border,width+border,height+border), l.getPoints());
			if (!allptsin) {
				l = new Line("", Color.BLUE, riverWidth, Line.Style.SOLID, false, Line.Creation_Style.FRACTAL); 
			}
		}
		// The fractal points go into the contour in reverse, followed by the collected edge points
		// in order, so the outline runs from p2 back to p1 and then along the map edge to close
		// the sea.
		Contour c = new Contour(100,275,false,false,seacolor,beachcolor,1.0,borderwidth,false,Line.Creation_Style.BASIC);
				
		for (int i=l.getPoints().size()-1; i>=0; i--) {
			data.addPointToContour(c,l.getPoints().get(i));
		}
		//add the map corner/edge points that close the sea area
		for (Point pt : newPts) {
			data.addPointToContour(c,pt);
		}
		
		//convert to Shape for area checking
		int[] x = new int[c.points.size()];
		// The same points are copied into int arrays for the harbor polygon, whose contains tests
		// genHighways and generateWall use; a coast made before highways and wall keeps both out
		// of the water.
		int[] y = new int[c.points.size()];
		int i=0;
		for (Point pt : c.points) {
			x[i] = pt.x;
			y[i] = pt.y;
			i++;
		}
		
		data.addContour(c);
		
		harbor = new Polygon(x,y,x.length);
		
		repaint();
	}
	
	/**
	 * Returns the city center, or else the first crossing of two highways, which is then stored as the city center.
	 */
	private Point2D getIntersectionPoint() {
		// A stored centre wins. Otherwise every ordered pair of distinct highway lines is compared
		// segment by segment, and the first crossing found is stored truncated to whole units
		// while the exact point is returned.
		if (data.getIntersectionPt() != null) return data.getIntersectionPt();
		
		for (Line l1 : data.getLinesx()) {
			for (Line l2 : data.getLinesx()) {
				if (l1!=l2 && l1.getIdtype().equals("highway") && l2.getIdtype().equals("highway")) {
					for (int i=0; i<l1.getPoints().size()-1; i++) {
						for (int j=0; j<l2.getPoints().size()-1; j++) {
							if (Line2D.linesIntersect(l1.getPoints().get(i).getX(), l1.getPoints().get(i).getY(), l1.getPoints().get(i+1).getX(), l1.getPoints().get(i+1).getY(), l2.getPoints().get(j).getX(), l2.getPoints().get(j).getY(), l2.getPoints().get(j+1).getX(), l2.getPoints().get(j+1).getY())) {
								Point2D p = intersection(l1.getPoints().get(i).getX(), l1.getPoints().get(i).getY(), l1.getPoints().get(i+1).getX(), l1.getPoints().get(i+1).getY(), l2.getPoints().get(j).getX(), l2.getPoints().get(j).getY(), l2.getPoints().get(j+1).getX(), l2.getPoints().get(j+1).getY());
								data.setIntersectionPt(new Point((int)p.getX(), (int)p.getY()));
								return p;
							}
						}
					}					
				}
			}
		}
		return null;
	}
	
	/**
	 * Asks for an .html file name, renders the panel into an image, and writes one section per
	 * note: a heading, a cropped picture saved as a PNG beside the page when the note's item has a
	 * location, hex coordinates and the description. Any exception ends in an error dialog.
	 */
	@Override
	protected void exportNotes() {
		try {
			File aFile;

			boolean retry = true;
			String filename = "";
			// Cancel ends the export; for an existing file, Yes overwrites while No or Cancel
			// shows the chooser again, and ".html" is appended when missing.
			while (retry) {
				JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);
				fc.setAcceptAllFileFilterUsed(false);
				fc.setSelectedFile(new File("mymap.html"));
				fc.setFileFilter(new GenericFileFilter("html","HTML Files"));
				int returnVal = fc.showSaveDialog(this);

				if ((returnVal == JFileChooser.CANCEL_OPTION)) {
					return;
				}

				aFile = fc.getSelectedFile();
				filename = aFile.getAbsolutePath();
				if (!filename.endsWith(".html")) filename+=".html";

				aFile = new File(filename);
				if (aFile.exists()) {
					int confirm = JOptionPane.showConfirmDialog(fc, "A file with that name already exists.  Overwrite it?", "Overwrite File?", JOptionPane.OK_CANCEL_OPTION);

					if (confirm == JOptionPane.NO_OPTION) {
						retry = true;
					} else if (confirm == JOptionPane.CANCEL_OPTION) {
						retry = true;
					} else if (confirm == JOptionPane.YES_OPTION) {
						retry = false;
					}
				} else {
					retry = false;
				}
			}


			StringBuilder s = new StringBuilder("<html>\n<head>\n<title>City Notes</title>\n</head>\n<body>\n\n");

			BufferedImage largeImage = new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = largeImage.createGraphics();
			data.setPaintingImage(true);
			paint(g2);

			// Notes are keyed by the item's label, or its id when the label is blank, plus the
			// note title, and TreeMap sorts those keys alphabetically; two items with the same key
			// keep only the later note.
			TreeMap<String,Note> notesSorted = new TreeMap<String,Note>();
			HashMap<String,MapItem> noteMapItems = new HashMap<String,MapItem>();
			
			for (MapItem mi : data.getMapItemsx()) {
				Note note = data.getNotesMap().get(mi.getId());
				if (note != null) {
					String key = mi.getId();
					if (mi.getLabel() != null && !mi.getLabel().trim().equals("")) {
						key = mi.getLabel();
					}
					key += " "+note.getTitle();
					notesSorted.put(key,note);
					if (mi.getLocation() != null) 
						noteMapItems.put(key,mi);
				}
			}
		    
		    for (String key : notesSorted.keySet()) {
			    Note n = notesSorted.get(key);
				int x = n.getHexX();
				int y = n.getHexY();	
					        
					//Export map item image
					MapItem mi = noteMapItems.get(key);						

					s.append("<h2>").append(key).append("</h2>\n");
					// The crop is size by 3/4 size, size being four hex widths times the item
					// width as a percent; hex width 60 and item width 100 give 240 by 180. Map
					// coordinates become image pixels through hex size / 300, and the corner is
					// clamped to the image.
					int basesize = data.getHexWidth()*4;
					if (mi != null) {
						int size = basesize*mi.getWidth()/100;
						int ptx = Math.max(mi.getLocation().x*data.getHexWidth()/300 - size/2,0);
						int pty = Math.max(mi.getLocation().y*data.getHexHeight()/300 - (size*3/8),0);
						ptx = Math.min(ptx,largeImage.getWidth()-size-1);
						pty = Math.min(pty,largeImage.getHeight()-(size*3/4)-1);
						System.out.println("ptxy:"+ptx+","+pty+" image:"+largeImage.getWidth()+","+largeImage.getHeight());
						BufferedImage subImage = largeImage.getSubimage(ptx, pty, size, size*3/4);
						// The PNG is named after the key and saved in the chosen file's folder,
						// and the img tag refers to it by that name.
						Util.saveBufferedImage(subImage, "png", new File(filename).getParentFile().getAbsolutePath()+"/" + key+ ".png", this);
						s=s.append("<img src=\"").append(key).append(".png\" width=\""+size+"\" height=\""+(size*3/4)+"\"/>\n");
					}
					// Negative hex coordinates leave the coordinates paragraph out.
					if (x >= 0 && y >= 0) {
						s.append("<p>").append(x+","+y).append("</p>\n");
					}
					// A String description becomes one paragraph; a Map is read entry by entry,
					// String values as paragraphs and List values under a subheading.
					Object desc = n.getDescription();
					if (desc instanceof String) {
						s.append("<p>").append((String)desc).append("</p>\n\n");
					} else if (desc instanceof Map) {
						Map descmap = (Map)desc;
						for (Object desckey : descmap.keySet()) {
							if (desckey instanceof String) {
								Object value = descmap.get(desckey);
								if (value instanceof String) {
									s.append("<p>").append((String)value).append("</p>\n");
								} else if (value instanceof List) {
									s.append("<h3>").append(desckey).append("</h3>\n");
									boolean isfirst = true;
									for (Object obj : (List)value) {
										String str = (String)obj;
										// Each list entry is split on tabs; the first row that
										// starts a table supplies header cells and later rows data
										// cells, and the table is closed only if one was opened.
										String[] split = str.split("\t");
										if (split.length > 2 || !isfirst || (isfirst&&split[0].equals("Item"))) {//A single quantity and description drops into paragraph form
											if (isfirst) {
												isfirst = false;
												s.append("<table><tr>");
												for (String str2 : split) {
													s.append("<th>").append(str2).append("</th>");
												}
												s.append("</tr>\n");
											} else {
												s.append("<tr>");
												for (String str2 : split) {
													s.append("<td>").append(str2).append("</td>");
												}
												s.append("</tr>\n");
											}
										} else {
											s.append("<p>").append(str).append("</p>\n");
										}
									}
									if (!isfirst)
										s.append("</table>\n");
								}
							}
						}
					}
				}
			s.append("</body>\n</html>");

			// The whole page is built in memory and written in one go; the folder is remembered
			// for the next chooser.
			FileWriter fw = new FileWriter(filename);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(s.toString());
			bw.flush();
			bw.close();
			fw.close();
			JOptionPane.showMessageDialog(this, "File saved successfully:\n"+filename,"File Saved",JOptionPane.INFORMATION_MESSAGE);
			Ographer.lastUsedDirectory = new File(filename).getParentFile();
		} catch (Exception ex) {
			String message = "There was an error while writing your notes.\n\n"+ex.getMessage();
			JOptionPane.showMessageDialog(this, message, "Error writing notes",JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
			return;
		}
	}
	

    /**
     * Intersection of the two infinite lines through the given point pairs by the determinant
     * formula; most callers first check for a segment crossing with Line2D.linesIntersect. d is 0
     * for parallel lines, giving null. For (0,0)-(2,2) and (0,2)-(2,0), d is -8 and both
     * numerators are -8, giving (1, 1).
     */
    public Point2D intersection(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
        double d = (x1-x2)*(y3-y4) - (y1-y2)*(x3-x4);
        if (d == 0) return null;

        double xi = ((x3-x4)*(x1*y2-y1*x2)-(x1-x2)*(x3*y4-y3*x4))/d;
        double yi = ((y3-y4)*(x1*y2-y1*x2)-(y1-y2)*(x3*y4-y3*x4))/d;

        return new Point2D.Double(xi,yi);
    }
	
}
