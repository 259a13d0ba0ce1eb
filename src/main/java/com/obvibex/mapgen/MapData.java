/*
 * Holds the whole editable state of one hex map: the terrain grid, drawn lines, contours, texts,
 * map items and notes, plus many transient mouse and selection values used while editing. Edits to
 * lines, contours, texts and map items that go through the add, remove, move and set methods here
 * change the live lists or objects and also record an UndoAction on the shared UndoStack. That
 * record goes into an open line, contour or map item rollup, else an open UndoActionGroup, else
 * straight onto the stack. undo and redo take those records back off the stack and hand each one
 * to undoAction or redoAction, which restore the prior value (modifier1) or reapply the new one
 * (modifier2). copy, cut and paste use the marking polygon to select objects into a clipboard and
 * place them back through the same recording methods, so a whole cut or paste is undone in one
 * step.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.Note;
import com.obvibex.mapgen.model.UndoAction;
import com.obvibex.mapgen.model.UndoActionGroup;
import com.obvibex.mapgen.model.UndoStack;
import com.obvibex.mapgen.terrain.Hex;
import com.obvibex.util.Settings;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most fields are plain state with getters and setters; only the methods from startActionGroup
 * onward keep the undo stack in step with the lists they change.
 */
public class MapData {
	//so we can add 1 or more actions
	private UndoActionGroup undoActionGroup = null;
	
	
	private String filename;
	

	//Snapshot area variables
	private boolean isSelectingAreaForSave;
	/**
	 * Kept apart from markingPolygon: setMarkingPolygonFlag and setMarkingPolygon change the flag
	 * and the polygon independently.
	 */
	private boolean isMarkingPolygon;
	/**
	 * Bounds what copy and cut select; while it is null both return without touching the
	 * clipboard.
	 */
	private Contour markingPolygon;
	private Point saveAreaStartPt;
	private Point saveAreaEndPt;
	private Point intersectionPt = null;

	/**
	 * The short constructor fills this with a random value from 0 to 999999; the long one stores
	 * whatever it is given.
	 */
	private int uploadId;

	/**
	 * The hex counts size the terrain grid in the constructor and drive getMapSize; changing them
	 * later through the setters does not resize terrain.
	 */
	private int numHexesWide;
	private int numHexesHigh;
	
	private String title;
	
	private int hexWidth;
	private int hexHeight;

	/**
	 * Neither constructor sets this, so it stays null until setSymbolMap is called.
	 */
	private Map<Point,SimpleSymbol> symbolMap; 
	
	private Map<Object,Note> notesMap; //Hex Numbers are Strings, Room numbers are integers
	private List<Note> preNotesMap; //Hex NumbersPre
	private List<Note> postNotesMap; //Hex NumbersPost

	private List<Contour> roomsToHide; //rooms to not display on this specific map (they will display on other maps)
	
	//where to look for data to insert into rooms - this is the directory that contains all the building db files
	private String buildingInteriorDir;
	
	/**
	 * lines, contours, texts and mapItems are the live lists the edit methods change; the
	 * move-to-front methods append to the end and the move-to-back methods insert at index 0, so
	 * the last element counts as front.
	 */
	private List<Line> lines;
	private List<Contour> contours;
	private Line currentLine;
	private LineEditor lineEditor;
	private ContourEditor contourEditor;
	
	private List<Text> texts;
	private List<MapItem> mapItems;
	
	private TextSettingsUI textSettings;
	private LineSettingsUI lineSettings;
	private HexNumberSettings hexNumberSettings;
	
	private int selectedx;
	private int selectedy;
	
	private Point lastUploadAreaStartPt;
	private Point lastUploadAreaEndPt;
	private Point lastUploadSizes; //the map width/height hexes
	
	
	private MapItem draggingMapItem;

	private Point pressPoint;

	//set this to true when drawing (so we can ignore mousemoves while panning)
	private boolean dragLineDraw;
	private boolean paintingImage;
	
	private Map<String, BufferedImage> scaledTextures;
	
	//used for dragging map items and text
	private Point moveFeaturePt;
	private Point moveFeatureLoc;
	private String featureMoving; //either "text" or "mapitem"
	
	private boolean mouseInPane;
	private Image mouseImage;
	
	
	private double textstartx;
	private double textstarty;
	private double textorigx;
	private double textorigy;
	private Point lastMousePt;

	//set to true if we're altering the ratio for sides of hexes
	private boolean settingsizeratio;
	//set to true if the user has specified dimensions that are too tall or two wide for hexes
	private boolean errorsizecond;
	//spacebar
	private boolean spaceDown;
	/**
	 * Defaults to gray; neither constructor sets it, only setBorderColor does.
	 */
	private Color borderColor=Color.GRAY;

	private String generatorDataFile=null; //data file used to create map

	private Settings hexBorderZSetting; //not saved/loaded
	private boolean isSquareGrid;
	
	/**
	 * Indexed terrain[x][y]: the first index runs over numHexesWide and the second over
	 * numHexesHigh.
	 */
	private Hex[][] terrain;
	
	/**
	 * Holds references to the selected MapItem, Text, Line and Contour objects themselves, not
	 * copies; copy replaces the whole list on each call.
	 */
	private List clipboard=new ArrayList<Object>();
	/**
	 * True between a cut and the next paste; it makes paste move the original map items back
	 * instead of building new ones.
	 */
	private boolean clipboardWasCut=false;


	/**
	 * One stack shared by every recording method, by undo and redo, and by setMapItemLocation,
	 * which also inspects and pops its top entry.
	 */
	private UndoStack undoStack=new UndoStack();
	

	/**
	 * Builds an empty map: every collection starts empty, the editors, settings and saved points
	 * start null, and the title is "title". uploadId comes from Math.random()*1000000 truncated to
	 * int, which gives 0 to 999999 because Math.random() stays below 1.0.
	 */
	public MapData(int numHexesWide, int numHexesHigh, String buildinginteriordir) {
		this(false,false,null,(int)(Math.random()*1000000),numHexesWide,numHexesHigh,"title",new ArrayList<Note>(), new ArrayList<Note>(), new HashMap<Object,Note>(), new  ArrayList<Contour>(), 
				new ArrayList<Line>(),new  ArrayList<Contour>(),null,null,null,new ArrayList<Text>(),new ArrayList<MapItem>(),null,null,null, null,null,false,false,new HashMap<String, BufferedImage>(),null,null,null, false, null,-9876d,-9876d,0,0,null, false,false, false,buildinginteriordir);
		
	}
	
	/**
	 * Stores every argument as given, without copying any collection, so the caller's lists and
	 * maps become this map's live state.
	 */
	public MapData(boolean isSelectingAreaForSave, boolean isMarkingPolygon, Contour markingPolygon, int uploadId,
			int numHexesWide,int numHexesHigh,
			String title, List<Note> preNotesMap, List<Note> postNotesMap, Map<Object,Note> notesMap,
			List<Contour> roomsToHide, List<Line> lines, List<Contour> contours,
			Line currentLine, LineEditor lineEditor, ContourEditor contourEditor,
			List<Text> texts, List<MapItem> mapItems, Point lastUploadAreaStartPt,Point lastUploadAreaEndPt, Point lastUploadSizes,
			MapItem draggingMapItem,
			Point pressPoint, boolean dragLineDraw, boolean paintingImage, Map<String, BufferedImage> scaledTextures,
			Point moveFeaturePt, Point moveFeatureLoc, String featureMoving, 
			boolean mouseInPane, Image mouseImage, double textstartx, double textstarty,
			double textorigx, double textorigy, Point lastMousePt, boolean settingsizeratio,
			boolean errorsizecond, boolean spaceDown, String buildinginteriordir) {
		this.isSelectingAreaForSave=isSelectingAreaForSave;
		this.isMarkingPolygon=isMarkingPolygon;
		this.markingPolygon=markingPolygon;
		this.uploadId=uploadId;
		this.numHexesWide=numHexesWide;
		this.numHexesHigh=numHexesHigh;
		this.title=title;
		this.notesMap = notesMap;
		this.preNotesMap = preNotesMap;
		this.postNotesMap = postNotesMap;
		this.roomsToHide=roomsToHide;
		this.lines = lines;
		this.contours = contours;
		this.currentLine = currentLine;
		this.lineEditor = lineEditor;
		this.contourEditor = contourEditor;
		this.texts = texts;
		this.mapItems = mapItems;
		this.lastUploadAreaStartPt=lastUploadAreaStartPt;
		this.lastUploadAreaEndPt=lastUploadAreaEndPt;
		this.lastUploadSizes=lastUploadSizes;
		this.draggingMapItem=draggingMapItem;
		this.pressPoint=pressPoint;
		this.dragLineDraw=dragLineDraw;
		this.paintingImage=paintingImage;
		this.scaledTextures=scaledTextures;
		this.moveFeaturePt=moveFeaturePt;
		this.moveFeatureLoc=moveFeatureLoc;
		this.featureMoving=featureMoving;
		this.mouseInPane=mouseInPane;
		this.mouseImage=mouseImage;
		this.textstartx=textstartx;
		this.textstarty=textstarty;
		this.textorigx=textorigx;
		this.textorigy=textorigy;
		this.lastMousePt=lastMousePt;
		this.settingsizeratio=settingsizeratio;
		this.errorsizecond=errorsizecond;
		this.spaceDown=spaceDown;
		this.buildingInteriorDir=buildinginteriordir;

		// The grid is built here from the counts just stored; each cell gets its own new
		// Hex("Empty"). A zero count gives an empty grid, and a negative count makes the
		// allocation throw NegativeArraySizeException.
		terrain=new Hex[numHexesWide][numHexesHigh];
		
		for (int i=0; i<numHexesWide; i++) {
			for (int j=0; j<numHexesHigh; j++) {
				terrain[i][j]=new Hex("Empty");			
			}
		}
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	public void setGeneratorDataFile(String f) {
		this.generatorDataFile=f;
		
	}
	
	public String getGeneratorDataFile() {
		return this.generatorDataFile;
		
	}
	public UndoStack getUndoStack() {
		return undoStack;
	}


	
	public boolean isSelectingAreaForSave() {
		return isSelectingAreaForSave;
	}

	public void setSelectingAreaForSave(boolean isSelectingAreaForSave) {
		this.isSelectingAreaForSave = isSelectingAreaForSave;
	}

	
	public boolean isMarkingPolygon() {
		return isMarkingPolygon;
	}

	/**
	 * Only flips the flag; the polygon itself is kept or cleared through setMarkingPolygon.
	 */
	public void setMarkingPolygonFlag(boolean isMarkingPolygon) {
		this.isMarkingPolygon = isMarkingPolygon;
	}
	
	public Contour getMarkingPolygon() {
		return markingPolygon;
	}

	/**
	 * Set the marking polygon. If the polygon= null, take it out of the contours list
	 * @param markingPolygon
	 */
	public void setMarkingPolygon(Contour markingPolygon) {
		//if new marking polygon is null, take it out of the list of contours
		if (markingPolygon==null) {
			// The old polygon is removed before the field is overwritten below; assigning first
			// would make this remove the null argument and leave the old polygon among the
			// contours.
			contours.remove(this.markingPolygon);
		}
		
		// The contour editor is dropped on every call, whether the new polygon is null or not.
		setContourEditor(null); //get rid of it

		this.markingPolygon = markingPolygon;

	}


	public Point getSaveAreaStartPt() {
		return saveAreaStartPt;
	}

	public void setSaveAreaStartPt(Point saveAreaStartPt) {
		this.saveAreaStartPt = saveAreaStartPt;
	}

	public Point getSaveAreaEndPt() {
		return saveAreaEndPt;
	}

	public void setSaveAreaEndPt(Point saveAreaEndPt) {
		this.saveAreaEndPt = saveAreaEndPt;
	}




	public int getUploadId() {
		return uploadId;
	}

	public void setUploadId(int uploadId) {
		this.uploadId = uploadId;
	}



	/**
	 * Derives the pixel size from the hex counts, not from the terrain array: the width is
	 * numHexesWide*300, scaled by 3/4 with integer division, plus 75, and the height is
	 * numHexesHigh*300 plus 150. For 10 by 8 hexes, 3000*3/4+75 gives 2325 and 2400+150 gives
	 * 2550, so the result is Rectangle(0,0,2325,2550). paste also reads it for the sizes passed to
	 * MapItem.generateId.
	 */
	public Rectangle getMapSize() {
		int wd = getNumHexesWide() * 300;
		int ht = getNumHexesHigh() * 300;

		wd = (wd * 3) / 4 + 75;
		ht = ht + 150;
		return new Rectangle(0, 0, wd, ht);
	}

	public int getNumHexesWide() {
		return numHexesWide;
	}

	/**
	 * Changes only the count; terrain keeps its old dimensions until setTerrain replaces it.
	 */
	public void setNumHexesWide(int numHexesWide) {
		this.numHexesWide = numHexesWide;
	}

	public int getNumHexesHigh() {
		return numHexesHigh;
	}

	public void setNumHexesHigh(int numHexesHigh) {
		this.numHexesHigh = numHexesHigh;
	}

	public Point getIntersectionPt() {
		return intersectionPt;
	}

	public void setIntersectionPt(Point intersectionPt) {
		this.intersectionPt = intersectionPt;
	}
	
	/**
	 * Returns the grid array itself, so writes through it change this map directly.
	 */
	public Hex[][] getTerrain() {
		return terrain;
	}

	/**
	 * Replaces the grid when the map is resized; the hex counts are set separately.
	 */
	public void setTerrain(Hex[][] terrain) {
		this.terrain = terrain;
	}


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}



	public int getHexWidth() {
		return hexWidth;
	}

	public void setHexWidth(int hexWidth) {
		this.hexWidth = hexWidth;
	}

	public int getHexHeight() {
		return hexHeight;
	}

	public void setHexHeight(int hexHeight) {
		this.hexHeight = hexHeight;
	}



	public String getBuildingInteriorDir() {
		return buildingInteriorDir;
	}

	public void setBuildingInteriorDir(String bid) {
		this.buildingInteriorDir=bid;
	}

	public Map<Point, SimpleSymbol> getSymbolMap() {
		return symbolMap;
	}

	public void setSymbolMap(Map<Point, SimpleSymbol> symbolMap) {
		this.symbolMap = symbolMap;
	}


	public Map<Object, Note> getNotesMap() {
		return notesMap;
	}

	public void setNotesMap(Map<Object,Note> notesMap) {
		this.notesMap = notesMap;
	}

	
	public List<Note> getPreNotesMap() {
		return preNotesMap;
	}

	public void setPreNotesMap(List<Note> preNotesMap) {
		this.preNotesMap = preNotesMap;
	}
	
	public List<Note> getPostNotesMap() {
		return postNotesMap;
	}

	public void setPostNotesMap(List<Note> postNotesMap) {
		this.postNotesMap = postNotesMap;
	}

	

	

	public List<Contour> getRoomsToHide() {
		return roomsToHide;
	}
	public void setRoomsToHide(List<Contour> roomsToHide) {
		this.roomsToHide = roomsToHide;
	}


	/**
	 * Returns the live list: adding or removing through it changes the map but records no undo
	 * action, unlike addLine and removeLine.
	 */
	public List<Line> getLinesx() {
		return this.lines;
	}
	/**
	 * Replaces the list reference; undo and redo always act on whichever list the field holds when
	 * they run.
	 */
	public void setLines(List<Line> lines) {
		this.lines = lines;
	}


	/**
	 * Also the live list, so changes made through it bypass the undo stack.
	 */
	public List<Contour> getContoursx() {
		return this.contours;
	}
	public void setContours(List<Contour> contours) {
		this.contours = contours;
	}


	public Line getCurrentLine() {
		return currentLine;
	}

	public void setCurrentLine(Line currentLine) {
		this.currentLine = currentLine;
	}

	public LineEditor getLineEditor() {
		return lineEditor;
	}

	public void setLineEditor(LineEditor lineEditor) {
		this.lineEditor = lineEditor;
	}

	public ContourEditor getContourEditor() {
		return contourEditor;
	}
	
	public void setContourEditor(ContourEditor contourEditor) {
		this.contourEditor = contourEditor;

	}

	/**
	 * The live text list; addText and removeText are the recording alternatives.
	 */
	public List<Text> getTextsx() {
		return texts;
	}
	public void setTexts(List<Text> texts) {
		this.texts = texts;
	}

	/**
	 * The live map item list; addMapItem and removeMapItem are the recording alternatives.
	 */
	public List<MapItem> getMapItemsx() {
		return mapItems;
	}

	public void setMapItems(List<MapItem> mapItems) {
		this.mapItems = mapItems;
	}

	public TextSettingsUI getTextSettings() {
		return textSettings;
	}

	public void setTextSettings(TextSettingsUI textSettings) {
		this.textSettings = textSettings;
	}

	public LineSettingsUI getLineSettings() {
		return lineSettings;
	}

	public void setLineSettings(LineSettingsUI ls) {
		this.lineSettings = ls;
	}

	public HexNumberSettings getHexNumberSettings() {
		return hexNumberSettings;
	}

	public void setHexNumberSettings(HexNumberSettings hexNumberSettings) {
		this.hexNumberSettings = hexNumberSettings;
	}

	public int getSelectedx() {
		return selectedx;
	}

	public void setSelectedx(int selectedx) {
		this.selectedx = selectedx;
	}

	public int getSelectedy() {
		return selectedy;
	}

	public void setSelectedy(int selectedy) {
		this.selectedy = selectedy;
	}

	public Point getLastUploadAreaStartPt() {
		return lastUploadAreaStartPt;
	}

	public void setLastUploadAreaStartPt(Point lastUploadAreaStartPt) {
		this.lastUploadAreaStartPt = lastUploadAreaStartPt;
	}

	public Point getLastUploadAreaEndPt() {
		return lastUploadAreaEndPt;
	}

	public void setLastUploadAreaEndPt(Point lastUploadAreaEndPt) {
		this.lastUploadAreaEndPt = lastUploadAreaEndPt;
	}

	public Point getLastUploadSizes() {
		return lastUploadSizes;
	}

	public void setLastUploadSizes(Point lastUploadSizes) {
		this.lastUploadSizes = lastUploadSizes;
	}


	public MapItem getDraggingMapItem() {
		return draggingMapItem;
	}

	public void setDraggingMapItem(MapItem draggingMapItem) {
		this.draggingMapItem = draggingMapItem;
	}

	public Point getPressPoint() {
		return pressPoint;
	}

	public void setPressPoint(Point pressPoint) {
		this.pressPoint = pressPoint;
	}

	public boolean isDragLineDraw() {
		return dragLineDraw;
	}

	public void setDragLineDraw(boolean dragLineDraw) {
		this.dragLineDraw = dragLineDraw;
	}

	public boolean isPaintingImage() {
		return paintingImage;
	}

	public void setPaintingImage(boolean paintingImage) {
		this.paintingImage = paintingImage;
	}



	public Map<String, BufferedImage> getScaledTextures() {
		return scaledTextures;
	}

	public void setScaledTextures(Map<String, BufferedImage> scaledTextures) {
		this.scaledTextures = scaledTextures;
	}

	public Point getMoveFeaturePt() {
		return moveFeaturePt;
	}

	public void setMoveFeaturePt(Point moveFeaturePt) {
		this.moveFeaturePt = moveFeaturePt;
	}

	public Point getMoveFeatureLoc() {
		return moveFeatureLoc;
	}

	public void setMoveFeatureLoc(Point moveFeatureLoc) {
		this.moveFeatureLoc = moveFeatureLoc;
	}

	public String getFeatureMoving() {
		return featureMoving;
	}

	public void setFeatureMoving(String featureMoving) {
		this.featureMoving = featureMoving;
	}

	public boolean isMouseInPane() {
		return mouseInPane;
	}

	public void setMouseInPane(boolean mouseInPane) {
		this.mouseInPane = mouseInPane;
	}

	public Image getMouseImage() {
		return mouseImage;
	}

	public void setMouseImage(Image mouseImage) {
		this.mouseImage = mouseImage;
	}

	public double getTextstartx() {
		return textstartx;
	}

	public void setTextstartx(double textstartx) {
		this.textstartx = textstartx;
	}

	public double getTextstarty() {
		return textstarty;
	}

	public void setTextstarty(double textstarty) {
		this.textstarty = textstarty;
	}

	public double getTextorigx() {
		return textorigx;
	}

	public void setTextorigx(double textorigx) {
		this.textorigx = textorigx;
	}

	public double getTextorigy() {
		return textorigy;
	}

	public void setTextorigy(double textorigy) {
		this.textorigy = textorigy;
	}

	public Point getLastMousePt() {
		return lastMousePt;
	}

	public void setLastMousePt(Point lastMousePt) {
		this.lastMousePt = lastMousePt;
	}

	public boolean isSettingsizeratio() {
		return settingsizeratio;
	}

	public void setSettingsizeratio(boolean settingsizeratio) {
		this.settingsizeratio = settingsizeratio;
	}

	public boolean isErrorsizecond() {
		return errorsizecond;
	}

	public void setErrorsizecond(boolean errorsizecond) {
		this.errorsizecond = errorsizecond;
	}

	public boolean isSpaceDown() {
		return spaceDown;
	}

	public void setSpaceDown(boolean spaceDown) {
		this.spaceDown = spaceDown;
	}

	public void setBorderColor(Color bc) {
		this.borderColor=bc;
	}
	
	public Color getBorderColor() {
		return this.borderColor;
	}
	
	public void setBorderZSetting(Settings z) {
		this.hexBorderZSetting=z;
	}

	public Settings getBorderZSetting() {
		return this.hexBorderZSetting;
	}
	
	public void setIsSquareGrid(boolean b) {
		isSquareGrid=b;
	}
	
	public boolean isSquareGrid() {
		return isSquareGrid;
	}

	
	
	/**
	 * Undo methods - actions recorded between startActionGroup() and stopActionGroup()
	 * are collected into an "Undo Group" and undone/redone together.
	 */
	public void startActionGroup() {
		// Calling this again before stopActionGroup replaces the open group and drops the actions
		// it held, so groups do not nest.
		undoActionGroup=new UndoActionGroup();
	}

	/**
	 * Pushes the open group as a single stack entry even when it holds no actions, then clears the
	 * field so later recordings go straight onto the stack again. startActionGroup has to come
	 * first, since otherwise the field is null when it is pushed.
	 */
	public void stopActionGroup() {
		undoStack.add(undoActionGroup);
		undoActionGroup=null;
	}


	/**
	 * Each rollup list is non-null only between its start and stop call; while it is, the matching
	 * add methods collect into it instead of recording their own undo actions.
	 */
	List<Line> rollupLines;
	List<Contour> rollupContours;
	List<MapItem> rollupMapItems;

	/**
	 * Collects lines added until stopLineRollup() into a single undo action.
	 */
	public void startLineRollup() {
		// Only addLine and addLines feed this list; removeLine, reorders and property changes
		// still record their own actions meanwhile.
		rollupLines=new ArrayList<Line>();
	}
	
	/**
	 * Without a started rollup this only resets the field. Otherwise it records one ADD LINE_GROUP
	 * over a new ArrayList copied from the collected lines, so undo removes them all with one
	 * removeAll; three addLine calls inside a rollup become one undo step. A rollup that collected
	 * nothing still records an action with an empty list.
	 */
	public void stopLineRollup() {
		if (rollupLines!=null) {
			UndoAction act=new UndoAction(UndoAction.Action.ADD,UndoAction.Thing.LINE_GROUP,new ArrayList<Line>(rollupLines));
			if (undoActionGroup!=null)
				undoActionGroup.addAction(act);
			else undoStack.add(act);
		}
		rollupLines=null;
	}
	
	/**
	 * Same scheme as the line rollup, fed only by addContour and addContours and recorded as one
	 * ADD CONTOUR_GROUP.
	 */
	public void startContourRollup() {
		rollupContours=new ArrayList<Contour>();
	}

	public void stopContourRollup() {
		if (rollupContours!=null) {
			UndoAction act=new UndoAction(UndoAction.Action.ADD,UndoAction.Thing.CONTOUR_GROUP,new ArrayList<Contour>(rollupContours));
			if (undoActionGroup!=null)
				undoActionGroup.addAction(act);
			else undoStack.add(act);
		}
		rollupContours=null;
	}

	/**
	 * Same scheme again, fed by addMapItem and addMapItems and recorded as one ADD MAPITEM_GROUP.
	 */
	public void startMapItemRollup() {
		rollupMapItems=new ArrayList<MapItem>();
		
	}

	public void stopMapItemRollup() {
		if (rollupMapItems!=null) {
			UndoAction act=new UndoAction(UndoAction.Action.ADD,UndoAction.Thing.MAPITEM_GROUP,new ArrayList<MapItem>(rollupMapItems));
			if (undoActionGroup!=null)
				undoActionGroup.addAction(act);
			else undoStack.add(act);
		}
		rollupMapItems=null;

	}
	
	/**
	 * The line is added to the list first in every case; only the undo record differs. It joins
	 * the open rollup if there is one; otherwise an ADD LINE action goes into the open group or,
	 * failing that, straight onto the stack. Every recording method below makes the same
	 * group-or-stack choice.
	 */
	public void addLine(Line l) {
		lines.add(l);
		if (rollupLines!=null) {
			rollupLines.add(l);
		}
		else {
			UndoAction act=new UndoAction(UndoAction.Action.ADD,UndoAction.Thing.LINE,l);
			if (undoActionGroup!=null)
				undoActionGroup.addAction(act);
			else undoStack.add(act);

		}
	}
	/**
	 * Without a rollup the caller's list object itself is stored in the ADD LINE_GROUP action, so
	 * undo's removeAll and redo's addAll use whatever that list holds when they run.
	 */
	public void addLines(List<Line> l) {
		lines.addAll(l);
		if (rollupLines!=null) {
			rollupLines.addAll(l);
		} else {
			UndoAction act=new UndoAction(UndoAction.Action.ADD,UndoAction.Thing.LINE_GROUP,l);
			if (undoActionGroup!=null)
				undoActionGroup.addAction(act);
			else undoStack.add(act);
		}

	}
	
	/**
	 * The REMOVE record keeps no index, so undoing it appends the line at the end of lines rather
	 * than at its old position.
	 */
	public void removeLine(Line l) {
		lines.remove(l);
		UndoAction act=new UndoAction(UndoAction.Action.REMOVE,UndoAction.Thing.LINE,l);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);

	}

	/**
	 * Texts have no rollup, so each call records its own ADD TEXT action unless an action group is
	 * open, as it is during paste.
	 */
	public void addText(Text t) {
		texts.add(t);
		UndoAction act=new UndoAction(UndoAction.Action.ADD,UndoAction.Thing.TEXT,t);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
	}
	
	/**
	 * As with removeLine, undo appends the text at the end of texts.
	 */
	public void removeText(Text t) {
		texts.remove(t);
		UndoAction act=new UndoAction(UndoAction.Action.REMOVE,UndoAction.Thing.TEXT,t);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
	}


	/**
	 * The index is read before the removal so undo can put the text back, and the new index is
	 * size-1 after the re-add. For texts [a,b,c] and t=a, the recorded index is 0 and the list
	 * becomes [b,c,a] with 2 recorded; undo removes a and inserts it at 0, and redo inserts it at
	 * 2. t must already be in texts, because the recorded index is used for insertion on undo.
	 */
	public void moveTextToFront(Text t) {
		
		Integer index = texts.indexOf(t);
		texts.remove(t);
		texts.add(t);
		UndoAction act=new UndoAction(UndoAction.Action.REORDER,UndoAction.Thing.TEXT,t,index,texts.size()-1,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);

		
	}
	
	/**
	 * The text goes to index 0 and undo restores the recorded index.
	 */
	public void moveTextToBack(Text t) {
		// For [a,b,c] and t=c the recorded index is 2 and the list becomes [c,a,b]; undo removes c
		// and reinserts it at 2, and redo moves it to 0 again.
		Integer index = texts.indexOf(t);
		texts.remove(t);
		texts.add(0,t);
		UndoAction act=new UndoAction(UndoAction.Action.REORDER,UndoAction.Thing.TEXT,t,index,0,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);

		
	}

	
	/**
	 * Like removeLine, the record holds no index, so undo appends the contour at the end of
	 * contours.
	 */
	public void removeContour(Contour c) {
		contours.remove(c);
		UndoAction act=new UndoAction(UndoAction.Action.REMOVE,UndoAction.Thing.CONTOUR,c);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
	}
	
	/**
	 * Follows addLine: the contour is added first, then either collected by the contour rollup or
	 * recorded as ADD CONTOUR.
	 */
	public void addContour(Contour c) {
		contours.add(c);
		if (rollupContours!=null) {
			rollupContours.add(c);
		}
		else {
			UndoAction act=new UndoAction(UndoAction.Action.ADD,UndoAction.Thing.CONTOUR,c);
			if (undoActionGroup!=null)
				undoActionGroup.addAction(act);
			else undoStack.add(act);
		}
	}
	/**
	 * Without a rollup the passed list itself becomes the recorded CONTOUR_GROUP, as in addLines.
	 */
	public void addContours(List<Contour> c) {
		contours.addAll(c);
		if (rollupContours!=null) {
			rollupContours.addAll(c);
		} else {
			UndoAction act=new UndoAction(UndoAction.Action.ADD,UndoAction.Thing.CONTOUR_GROUP,c);
			if (undoActionGroup!=null)
				undoActionGroup.addAction(act);
			else undoStack.add(act);
		}

	
	}

	
	/**
	 * Follows addLine with the map item rollup; both paste paths, new copy and re-add after a cut,
	 * come through here.
	 */
	public void addMapItem(MapItem mi) {
		mapItems.add(mi);
		if (rollupMapItems!=null) {
			rollupMapItems.add(mi);
		}
		else {
			UndoAction act=new UndoAction(UndoAction.Action.ADD,UndoAction.Thing.MAPITEM,mi);
			if (undoActionGroup!=null)
				undoActionGroup.addAction(act);
			else undoStack.add(act);
		}
	}
	public void addMapItems(List<MapItem> mi) {
		mapItems.addAll(mi);
		if (rollupMapItems!=null) {
			rollupMapItems.addAll(mi);
		}
		else {
			UndoAction act=new UndoAction(UndoAction.Action.ADD,UndoAction.Thing.MAPITEM_GROUP,mi);
			if (undoActionGroup!=null)
				undoActionGroup.addAction(act);
			else undoStack.add(act);
		}

	}

	/**
	 * The REMOVE record holds no index, so undo appends the map item at the end of mapItems.
	 */
	public void removeMapItem(MapItem mi) {
		mapItems.remove(mi);
		UndoAction act=new UndoAction(UndoAction.Action.REMOVE,UndoAction.Thing.MAPITEM,mi);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
	}

	
	/**
	 * Uses the same before and after index recording as moveTextToFront; the REORDER branches of
	 * undoAction and redoAction reinsert at modifier1 and modifier2 respectively.
	 */
	public void moveLineToFront(Line l) {
		
		Integer index = lines.indexOf(l);
		lines.remove(l);
		lines.add(l);
		UndoAction act=new UndoAction(UndoAction.Action.REORDER,UndoAction.Thing.LINE,l,index,lines.size()-1,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);

		
	}
	
	public void moveLineToBack(Line l) {
		Integer index = lines.indexOf(l);
		lines.remove(l);
		lines.add(0,l);
		UndoAction act=new UndoAction(UndoAction.Action.REORDER,UndoAction.Thing.LINE,l,index,0,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);

		
	}
	public void moveMapItemToFront(MapItem mi) {
		
		Integer index = mapItems.indexOf(mi);
		mapItems.remove(mi);
		mapItems.add(mi);
		UndoAction act=new UndoAction(UndoAction.Action.REORDER,UndoAction.Thing.MAPITEM,mi,index,mapItems.size()-1,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);

		
	}
	
	/**
	 * The recorded after index is always 0 here, so redo reinserts the map item at the front of
	 * the list's order.
	 */
	public void moveMapItemToBack(MapItem mi) {
		Integer index = mapItems.indexOf(mi);
		mapItems.remove(mi);
		mapItems.add(0,mi);
		UndoAction act=new UndoAction(UndoAction.Action.REORDER,UndoAction.Thing.MAPITEM,mi,index,0,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);

		
	}

	public void moveContourToFront(Contour c) {
		
		Integer index = contours.indexOf(c);
		contours.remove(c);
		contours.add(c);
		UndoAction act=new UndoAction(UndoAction.Action.REORDER,UndoAction.Thing.CONTOUR,c,index,contours.size()-1,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);

		
	}
	
	/**
	 * Same recording as moveTextToBack: the old index goes into the action and 0 is the new one.
	 */
	public void moveContourToBack(Contour c) {
		Integer index = contours.indexOf(c);
		contours.remove(c);
		contours.add(0,c);
		UndoAction act=new UndoAction(UndoAction.Action.REORDER,UndoAction.Thing.CONTOUR,c,index,0,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);

		
	}

	/**
	 * The point is appended through addPtx and recorded with the contour as parent. Undo removes
	 * it from c.points directly and calls invalidate; redo calls addPtx again. The MapData itself
	 * is passed as modifier1, which neither undoAction nor redoAction reads for this case.
	 */
	public void addPointToContour(Contour c, Point pt) {
		c.addPtx(pt);
		UndoAction act=new UndoAction(UndoAction.Action.ADD,UndoAction.Thing.CONTOUR_PT,pt,this,null,c);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
	}
	
	public void removePointToContour(Contour c, Point pt) {
		UndoAction act=new UndoAction(UndoAction.Action.REMOVE,UndoAction.Thing.CONTOUR_PT,pt,this,null,c);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
	}

	/**
	 * When index lies within the current points the point is inserted there; otherwise it is
	 * appended and index is rewritten to its real last position. With three points and index 5,
	 * the point lands at 3 and 3 is recorded, which redo later passes to insertPtx.
	 */
	public void addPointToLine(Line l, Integer index, Point pt) {
		// The end is reached through addPtx, which splits a fractal line's new segment before pt.
		if (index < l.getPoints().size()) l.insertPtx(pt, index);
		else {
			l.addPtx(pt);
			index = l.getPoints().size()-1;
		}
		UndoAction act=new UndoAction(UndoAction.Action.ADD,UndoAction.Thing.LINE_PT,pt,index,null,l);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
	}
	
	/**
	 * position is taken before removePtx so undo can reinsert at the same place; indexOf compares
	 * with equals, so with two equal points the first one's index is recorded. For points
	 * [p0,p1,p2], removing p1 records 1, and undo calls insertPtx(p1,1).
	 */
	public void removePointFromLine(Line l, Point pt) {
		Integer position = l.getPoints().indexOf(pt);
		l.removePtx(pt);
		UndoAction act=new UndoAction(UndoAction.Action.REMOVE,UndoAction.Thing.LINE_PT,pt,position,null,l);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
	}
	

	/**
	 * The current width is read into the action before setWidthx runs; in the other order the new
	 * width would be stored as the prior and undo would change nothing. Every property setter
	 * below keeps this read, record, apply order.
	 */
	public void setContourWidth(Contour c, Double w) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_WIDTH,UndoAction.Thing.CONTOUR,c,c.getWidth(),w,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		c.setWidthx(w);
	}

	/**
	 * The prior is stored as getOpacity returns it, and undo casts it to Double, so that getter's
	 * value has to box to Double.
	 */
	public void setContourOpacity(Contour c, Double o) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_OPACITY,UndoAction.Thing.CONTOUR,c,c.getOpacity(),o,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		c.setOpacityx(o);
	}
	
	/**
	 * Fill and border are recorded as plain Objects, and undo and redo pass them back to setFillx
	 * and setBorderx without a cast, so any fill value round-trips.
	 */
	public void setContourFill(Contour c, Object f) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_FILL,UndoAction.Thing.CONTOUR,c,c.getFill(),f,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		c.setFillx(f);
	}

	public void setContourBorder(Contour c, Object b) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_BORDER,UndoAction.Thing.CONTOUR,c,c.getBorder(),b,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		c.setBorderx(b);
	}
	
	/**
	 * The int angle is boxed to Integer in the action, matching the Integer casts in the
	 * MODIFY_START_ANGLE and MODIFY_END_ANGLE branches.
	 */
	public void setContourStartAngle(Contour c, int angle) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_START_ANGLE,UndoAction.Thing.CONTOUR,c,c.getStartangle(),angle,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		c.setStartanglex(angle);
	}
	
	public void setContourEndAngle(Contour c, int angle) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_END_ANGLE,UndoAction.Thing.CONTOUR,c,c.getEndangle(),angle,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		c.setEndanglex(angle);
	}
	
	public void setContourClosure(Contour c, int closure) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_CLOSURE,UndoAction.Thing.CONTOUR,c,c.getClosure(),closure,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		c.setClosurex(closure);
	}

	
	
	
	public void setLineTags(Line l, String tags) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_TAGS,UndoAction.Thing.LINE,l,l.getTags(),tags,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		l.setTagsx(tags);
	}
	
	/**
	 * Records the Line.Style value, which undo and redo cast back to Line.Style; texts reuse
	 * MODIFY_STYLE with an Integer instead.
	 */
	public void setLineStyle(Line l, Line.Style st) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_STYLE,UndoAction.Thing.LINE,l,l.getStyle(),st,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		l.setStylex(st);
	}

	public void setLineTexture(Line l, String texture) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_TEXTURE,UndoAction.Thing.LINE,l,l.getTexture(),texture,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		l.setTexturex(texture);
	}
	
	/**
	 * An equal color returns before anything is recorded or changed, so setting the same color
	 * again adds no undo step; a null c throws from equals here.
	 */
	public void setLineColor(Line l, Color c) {
		if (c.equals(l.getColor())) {
			return; //this is a reset of theline - probably not a change..
		}
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_COLOR,UndoAction.Thing.LINE,l,l.getColor(),c,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		l.setColorx(c);
	}

	public void setLineHashInvert(Line l, Boolean b) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_HASH_INVERT,UndoAction.Thing.LINE,l,l.isHashInverted(),b,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		l.setHashInvertedx(b);
	}

	public void setLineIdType(Line l, String idt) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_ID_TYPE,UndoAction.Thing.LINE,l,l.getIdtype(),idt,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		l.setIdtypex(idt);
	}

	public void setLineSnapToVertex(Line l, Boolean b) {
		// The current flag is boxed with Boolean.valueOf so the prior matches the Boolean cast in
		// the LINE branch of MODIFY_SNAP.
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_SNAP, UndoAction.Thing.LINE,l,Boolean.valueOf(l.isSnapToVertex()),b,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		l.setSnapToVertexx(b);
	}
	/**
	 * Line widths are doubles, boxed to Double here and cast to Double on undo and redo, while map
	 * item widths are ints stored as Integer; the shared MODIFY_WIDTH action tells the two apart
	 * only by its Thing.
	 */
	public void setLineWidth(Line l, double w) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_WIDTH,UndoAction.Thing.LINE,l,Double.valueOf(l.getWidth()),w,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		l.setWidthx(w);
	}

	
	public void setTextText(Text t, String text) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_TEXT,UndoAction.Thing.TEXT,t,t.getText(),text,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		t.setTextx(text);
	}

	public void setTextTags(Text t, String tags) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_TAGS,UndoAction.Thing.TEXT,t,t.getTags(),tags,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		t.setTagsx(tags);
	}

	/**
	 * The int style is boxed to Integer, which the TEXT branch of MODIFY_STYLE casts back.
	 */
	public void setTextFontStyle(Text t, int i) { //plain italic bold
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_STYLE,UndoAction.Thing.TEXT,t,t.getFontStyle(),i,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		t.setFontStylex(i);
	}

	/**
	 * f is boxed to Float, matching the Float cast that MODIFY_SIZE uses on both undo and redo.
	 */
	public void setTextFontSize(Text t, float f) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_SIZE,UndoAction.Thing.TEXT,t,t.getFontSize(),f,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		t.setFontSizex(f);
	}

	public void setTextFontName(Text t, String s) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_FONT,UndoAction.Thing.TEXT,t,t.getFontName(),s,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		t.setFontNamex(s);
	}
	
	/**
	 * Same early return on an equal color as setLineColor, so no undo step is added.
	 */
	public void setTextColor(Text t, Color c) {
		if (c.equals(t.getColor())) {
			return; //this is a reset of theline - probably not a change..
		}
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_COLOR,UndoAction.Thing.TEXT,t,t.getColor(),c,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		t.setColorx(c);
	}
	
	public void setTextOutlineColor(Text t, Color c) {
		if (c.equals(t.getOutlineColor())) {
			return; //this is a reset of theline - probably not a change..
		}
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_OUTLINE_COLOR,UndoAction.Thing.TEXT,t,t.getOutlineColor(),c,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		t.setOutlineColorx(c);
	}
	
	public void setTextOutlineSize(Text t, float f) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_OUTLINE_SIZE,UndoAction.Thing.TEXT,t,t.getOutlineSize(),f,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		t.setOutlineSizex(f);
	}
	
	/**
	 * The prior is whatever getLocation returns, and undo reads it through a Point cast and its x
	 * and y fields, so getLocation has to yield a Point.
	 */
	public void setTextLocation(Text t, Point p) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_LOCATION,UndoAction.Thing.TEXT,t,t.getLocation(),p,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		t.setLocationx(p.x,p.y);
	}
	/**
	 * Text rotation is a double and map item rotation an int; MODIFY_ROTATION casts to Double for
	 * TEXT and to Integer for MAPITEM.
	 */
	public void setTextRotation(Text t, double r) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_ROTATION,UndoAction.Thing.TEXT,t,t.getRotation(),r,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		t.setRotationx(r);
	}
	

	/**
	 * Repeated calls for one map item fold into a single undo step. Moving an item from (10,10) to
	 * (12,10) records (10,10) to (12,10); a following call with (15,10) finds that action on top,
	 * pops it and records (10,10) to (15,10). One undo then returns the item to (10,10).
	 */
	public void setMapItemLocation(MapItem mi, Point p) {
		//if the current action is a modifylocation on the same MapItem, lets pop that from the undo stack and add it back
		UndoAction ua = undoStack.getCurrentActionNoPop();
		
		// The match uses the action type and object identity only, so any other action recorded in
		// between starts a new undo step.
		if  (ua!=null && ua.getAction()==UndoAction.Action.MODIFY_LOCATION && ua.getObject()==mi) { //check to see if we're still moving the maptem
			// The popped entry is discarded; its prior location was already read into ua above.
			undoStack.getCurrentActionUndo();
			UndoAction act=new UndoAction(UndoAction.Action.MODIFY_LOCATION,UndoAction.Thing.MAPITEM,mi,ua.getModifier1(),p,null); //start where we were before we started moving this mapitem
			if (undoActionGroup!=null)
				undoActionGroup.addAction(act);
			else undoStack.add(act);

			
		} 
		else  {
			UndoAction act=new UndoAction(UndoAction.Action.MODIFY_LOCATION,UndoAction.Thing.MAPITEM,mi,mi.getLocation(),p,null);
			if (undoActionGroup!=null)
				undoActionGroup.addAction(act);
			else undoStack.add(act);

		}
		// The new location is applied in both branches, after the action has been recorded.
		mi.setLocationx(p);
		
		
	}


	public void setMapItemGMOnly(MapItem mi, Boolean b) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_GMONLY,UndoAction.Thing.MAPITEM,mi,mi.isGmOnly(),b,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		mi.setGmOnlyx(b);
	}

	
	
	/**
	 * MapItem fill color is recorded as MODIFY_COLOR, which undo and redo route to setFillColorx
	 * for the MAPITEM case.
	 */
	public void setMapItemFillColor(MapItem mi, Color c) {
		if (c.equals(mi.getFillColor())) {
			return; //this is a reset of theline - probably not a change..
		}
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_COLOR,UndoAction.Thing.MAPITEM,mi,mi.getFillColor(),c,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		mi.setFillColorx(c);
	}
	
	public void setMapItemOutlineColor(MapItem mi, Color c) {
		if (c.equals(mi.getOutlineColor())) {
			return; //this is a reset of theline - probably not a change..
		}
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_OUTLINE_COLOR,UndoAction.Thing.MAPITEM,mi,mi.getOutlineColor(),c,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		mi.setOutlineColorx(c);
	}
	
	/**
	 * Height is boxed to Integer, matching the Integer cast in the MODIFY_HEIGHT branches.
	 */
	public void setMapItemHeight(MapItem mi, int i) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_HEIGHT,UndoAction.Thing.MAPITEM,mi,mi.getHeight(),i,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		mi.setHeightx(i);
	}
	public void setMapItemWidth(MapItem mi, int i) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_WIDTH,UndoAction.Thing.MAPITEM,mi,mi.getWidth(),i,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		mi.setWidthx(i);
	}
	public void setMapItemRotation(MapItem mi, int r) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_ROTATION,UndoAction.Thing.MAPITEM,mi,mi.getRotation(),r,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		mi.setRotationx(r);
	}
	
	public void setMapItemLabel(MapItem mi, String text) {
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_LABEL,UndoAction.Thing.MAPITEM,mi,mi.getLabel(),text,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		mi.setLabelx(text);
	}
	
	public void setMapItemLabelTextColor(MapItem mi, Color c) {
		if (c.equals(mi.getLabelTextColor())) {
			return; //this is a reset of theline - probably not a change..
		}
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_LABEL_TEXT_COLOR,UndoAction.Thing.MAPITEM,mi,mi.getLabelTextColor(),c,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		mi.setLabelTextColorx(c);
	}

	public void setMapItemLabelBGColor(MapItem mi, Color c) {
		if (c.equals(mi.getLabelBGColor())) {
			return; //this is a reset of theline - probably not a change..
		}
		UndoAction act=new UndoAction(UndoAction.Action.MODIFY_LABEL_BG_COLOR,UndoAction.Thing.MAPITEM,mi,mi.getLabelBGColor(),c,null);
		if (undoActionGroup!=null)
			undoActionGroup.addAction(act);
		else undoStack.add(act);
		mi.setLabelBGColorx(c);
	}

	/**
	 * Undo/redo methods
	 */

	public void undo() {
		// A group's actions are undone from last to first, so each step sees the state that
		// followed it when it was recorded. For a group [add line L, move L to front], the reorder
		// is reversed first, putting L back at its old index, and then L is removed; in the other
		// order L would be removed and then reinserted by the reorder undo.
		UndoAction ua=undoStack.getCurrentActionUndo();
		if (ua instanceof UndoActionGroup) {
			List<UndoAction>actions=((UndoActionGroup)ua).getActions();
			for (int i=actions.size()-1; i>=0; i--) {
				undoAction(actions.get(i));
			}
		} else undoAction(ua);
	}

	

	/**
	 * A null action does nothing. Otherwise the outer switch picks the action and the inner switch
	 * the kind of object: ADD is reversed by removing, REMOVE by adding back, REORDER by
	 * reinserting at modifier1, and each MODIFY case writes modifier1, the value read before the
	 * change. A Thing with no branch under its action is passed over without effect.
	 */
	public void undoAction(UndoAction ua) {
		if (ua!=null) {

			switch (ua.getAction()) {
			case ADD: {
				switch (ua.getThing()) {
				case LINE: lines.remove(ua.getObject());
				break;
				case LINE_PT: {
					Line l = (Line)ua.getParent();
					if (l!=null) {
						l.removePtx((Point)ua.getObject());
					}
					break;
				}
				case LINE_GROUP: lines.removeAll((List<Line>) ua.getObject());	
				
				break;
				case CONTOUR: contours.remove(ua.getObject());
				break;
				// The point is taken out of the contour's points list directly, then invalidate is
				// called on the contour.
				case CONTOUR_PT: {
					Contour c = (Contour)ua.getParent();
					if (c!=null) {
						c.points.remove((Point)ua.getObject());
						c.invalidate();
					}
					break;
				}
				case CONTOUR_GROUP: contours.removeAll((List<Contour>) ua.getObject());	
				
				break;
				case MAPITEM: mapItems.remove(ua.getObject());	
				break;
				case MAPITEM_GROUP: mapItems.removeAll((List<MapItem>) ua.getObject());	

				break;
				case TEXT: texts.remove(ua.getObject());
				}
				
			}
			break;
			case REMOVE:  {
				switch (ua.getThing()) {
				// Re-added at the end of the list, since the REMOVE record holds no position.
				case LINE: lines.add((Line) ua.getObject());	
					break;
				case LINE_PT: {
					Line l = (Line)ua.getParent();
					if (l!=null) {
						// modifier1 holds the index taken by removePointFromLine, so the point
						// returns to its old place in the line.
						l.insertPtx((Point)ua.getObject(),(Integer)ua.getModifier1());
					}
				}
				  break;
				case LINE_GROUP: lines.addAll((List<Line>) ua.getObject());	break;
				case CONTOUR: contours.add((Contour) ua.getObject());	
					break;
				case CONTOUR_GROUP: contours.addAll((List<Contour>) ua.getObject());	break;
				case MAPITEM: mapItems.add((MapItem) ua.getObject());	
					break;
				case MAPITEM_GROUP: mapItems.addAll((List<MapItem>) ua.getObject());	break;
				case TEXT: texts.add((Text) ua.getObject());	
				}
				
			}
			break;
			case REORDER: {
				// before is the index the move method read before moving, for example 0 for a text
				// that was first in the list before moveTextToFront.
				Integer before = (Integer)ua.getModifier1();
				
				switch (ua.getThing()) {
				case LINE: 
					Line l = (Line)ua.getObject();
					lines.remove(l);
					lines.add(before,l);
					
					break;
				case CONTOUR: 
					Contour c = (Contour)ua.getObject();
					contours.remove(c);
					contours.add(before,c);
					
					break;
				case MAPITEM: 
					MapItem mi = (MapItem)ua.getObject();
					mapItems.remove(mi);
					mapItems.add(before,mi);
					
					break;
				case TEXT: 
					Text t = (Text)ua.getObject();
					texts.remove(t);
					texts.add(before,t);
					
					break;
				}
				
		
			}
			break;
			case MODIFY_FILL: {
				switch (ua.getThing()) {
				case CONTOUR:
					Object prior = ua.getModifier1();
					Contour c =(Contour)ua.getObject();
					c.setFillx(prior);
					break;
					
				}
			}
			break;
			case MODIFY_BORDER: {
				switch (ua.getThing()) {
				case CONTOUR:
					Object prior = ua.getModifier1();
					Contour c =(Contour)ua.getObject();
					c.setBorderx(prior);
					break;
					
				}
			}
			break;
			case MODIFY_OPACITY: {
				switch (ua.getThing()) {
				case CONTOUR:
					Object prior = ua.getModifier1();
					Contour c =(Contour)ua.getObject();
					c.setOpacityx((Double)prior);
					break;
					
				}
			}
			break;
			case MODIFY_CLOSURE: {
				switch (ua.getThing()) {
				case CONTOUR:
					Object prior = ua.getModifier1();
					Contour c =(Contour)ua.getObject();
					c.setClosurex((Integer)prior);
					break;
					
				}
			}
			break;
			case MODIFY_END_ANGLE: {
				switch (ua.getThing()) {
				case CONTOUR:
					Object prior = ua.getModifier1();
					Contour c =(Contour)ua.getObject();
					c.setEndanglex((Integer)prior);
					break;
					
				}
			}
			break;
			case MODIFY_START_ANGLE: {
				switch (ua.getThing()) {
				case CONTOUR:
					Object prior = ua.getModifier1();
					Contour c =(Contour)ua.getObject();
					c.setStartanglex((Integer)prior);
					break;
					
				}
			}
			break;
			case MODIFY_HEIGHT: {
				switch (ua.getThing()) {
				case MAPITEM:
					Object prior = ua.getModifier1();
					MapItem mi =(MapItem)ua.getObject();
					mi.setHeightx((Integer)prior);
					break;
					
				}
			}
			break;
			case MODIFY_WIDTH: {
				switch (ua.getThing()) {
				case LINE: {
					Object prior = ua.getModifier1();
					Line l =(Line)ua.getObject();
					l.setWidthx((Double)prior);
					break;
				}
				case CONTOUR: {
					Object prior = ua.getModifier1();
					Contour c =(Contour)ua.getObject();
					c.setWidthx((Double)prior);
					break;
				}
				// Map item widths were recorded as Integer, unlike the Double widths of lines and
				// contours above.
				case MAPITEM:
					Object prior = ua.getModifier1();
					MapItem mi =(MapItem)ua.getObject();
					mi.setWidthx((Integer)prior);
					break;
					
				}
				
			}
			break;
			case MODIFY_SNAP: {
				switch (ua.getThing()) {
				case LINE:
					Object prior = ua.getModifier1();
					Line l =(Line)ua.getObject();
					l.setSnapToVertexx((Boolean)prior);
					break;
				case CONTOUR:
					prior = ua.getModifier1();
					Contour c =(Contour)ua.getObject();
					c.setSnapx((Boolean)prior);
					break;
					
				}
			}
			break;
			case MODIFY_COLOR: {
				switch (ua.getThing()) {
				case LINE:
					Object prior = ua.getModifier1();
					Line l =(Line)ua.getObject();
					l.setColorx((Color)prior);
					break;
				// For map items MODIFY_COLOR means the fill color, as recorded by
				// setMapItemFillColor.
				case MAPITEM:
					prior = ua.getModifier1();
					MapItem mi =(MapItem)ua.getObject();
					mi.setFillColorx((Color)prior);
					break;
				case TEXT:
					prior = ua.getModifier1();
					Text t =(Text)ua.getObject();
					t.setColorx((Color)prior);
					break;
					
				}
			}
			break;
			case MODIFY_HASH_INVERT: {
				switch (ua.getThing()) {
				case LINE:
					Object prior = ua.getModifier1();
					Line l =(Line)ua.getObject();
					l.setHashInvertedx((Boolean)prior);
					break;
					
				}
			}
			break;
			
			case MODIFY_ID_TYPE: {
				switch (ua.getThing()) {
				case LINE:
					Object prior = ua.getModifier1();
					Line l =(Line)ua.getObject();
					l.setIdtypex((String)prior);
					break;
					
				}
			}
			break;
			
			case MODIFY_STYLE: {
				switch (ua.getThing()) {
				case LINE:
					Object prior = ua.getModifier1();
					Line l =(Line)ua.getObject();
					l.setStylex((Line.Style)prior);
					break;
				case TEXT:
					prior = ua.getModifier1();
					Text t =(Text)ua.getObject();
					t.setFontStylex((Integer)prior);
					break;
					
				}
			}
			break;
			case MODIFY_TAGS: {
				switch (ua.getThing()) {
				case LINE:
					Object prior = ua.getModifier1();
					Line l =(Line)ua.getObject();
					l.setTagsx((String)prior);
					break;
				case TEXT:
					prior = ua.getModifier1();
					Text t =(Text)ua.getObject();
					t.setTagsx((String)prior);
				}
			}
			break;
			case MODIFY_TEXTURE: {
				switch (ua.getThing()) {
				case LINE:
					Object prior = ua.getModifier1();
					Line l =(Line)ua.getObject();
					l.setTexturex((String)prior);
					break;
					
				}
			}
			break;
			case MODIFY_TEXT: {
				switch (ua.getThing()) {
				case TEXT:
					Object prior = ua.getModifier1();
					Text t =(Text)ua.getObject();
					t.setTextx((String)prior);
					break;
					
				}
			}
			break;
			case MODIFY_OUTLINE_COLOR: {
				switch (ua.getThing()) {
				case MAPITEM:
					Object prior = ua.getModifier1();
					MapItem mi =(MapItem)ua.getObject();
					mi.setOutlineColorx((Color)prior);
					break;
				case TEXT:
					prior = ua.getModifier1();
					Text t =(Text)ua.getObject();
					t.setOutlineColorx((Color)prior);
					break;
					
				}
			}
			break;
			case MODIFY_FONT: {
				switch (ua.getThing()) {
				case TEXT:
					Object prior = ua.getModifier1();
					Text t =(Text)ua.getObject();
					t.setFontNamex((String)prior);
					break;
					
				}
			}
			break;
			case MODIFY_SIZE: {
				switch (ua.getThing()) {
				case TEXT:
					Object prior = ua.getModifier1();
					Text t =(Text)ua.getObject();
					t.setFontSizex((Float)prior);
					break;
					
				}
			}
			break;
			case MODIFY_OUTLINE_SIZE: {
				switch (ua.getThing()) {
				case TEXT:
					Object prior = ua.getModifier1();
					Text t =(Text)ua.getObject();
					t.setOutlineSizex((Float)prior);
					break;
				}
			}
			break;
			
			case MODIFY_LOCATION: {
				switch (ua.getThing()) {
				case MAPITEM:
					Object prior = ua.getModifier1();
					MapItem mi =(MapItem)ua.getObject();
					// Map items take the Point itself while texts below take its x and y
					// separately.
					Point p = (Point)prior;
					mi.setLocationx(p);
					break;
					
				case TEXT:
					prior = ua.getModifier1();
					Text t =(Text)ua.getObject();
					p = (Point)prior;
					t.setLocationx(p.x,p.y);
					break;
					
				}
			}
			break;
			case MODIFY_ROTATION: {
				switch (ua.getThing()) {
				case MAPITEM:
					Object prior = ua.getModifier1();
					MapItem mi =(MapItem)ua.getObject();
					mi.setRotationx((Integer)prior);
					break;
					
				case TEXT:
					prior = ua.getModifier1();
					Text t =(Text)ua.getObject();
					t.setRotationx((Double)prior);
					break;
					
				}
			}
			break;
			case MODIFY_LABEL: {
				switch (ua.getThing()) {
				case MAPITEM:
					Object prior = ua.getModifier1();
					MapItem mi =(MapItem)ua.getObject();
					mi.setLabelx((String)prior);
					break;
					
				}
			}
			break;

			case MODIFY_LABEL_BG_COLOR: {
				switch (ua.getThing()) {
				case MAPITEM:
					Object prior = ua.getModifier1();
					MapItem mi =(MapItem)ua.getObject();
					mi.setLabelBGColorx((Color)prior);
					break;
					
				}
			}
			break;

			case MODIFY_LABEL_TEXT_COLOR: {
				switch (ua.getThing()) {
				case MAPITEM:
					Object prior = ua.getModifier1();
					MapItem mi =(MapItem)ua.getObject();
					mi.setLabelTextColorx((Color)prior);
					break;
					
				}
			}
			break;
			case MODIFY_GMONLY: {
				switch (ua.getThing()) {
				case MAPITEM:
					Object prior = ua.getModifier1();
					MapItem mi =(MapItem)ua.getObject();
					mi.setGmOnlyx((Boolean)prior);
					break;
					
				}
			}
			break;

			
		}
		}
	}


	

	/**
	 * Group actions are replayed first to last, the order they were recorded in, so redo rebuilds
	 * each intermediate state in turn; this is the reverse of the order undo uses.
	 */
	public void redo() {
		UndoAction ua=undoStack.getCurrentActionRedo();
		if (ua instanceof UndoActionGroup) {
			for (UndoAction action: ((UndoActionGroup)ua).getActions()) {
				redoAction(action);			
			}
		} else {
			redoAction(ua);
		}
	}


	/**
	 * Mirrors undoAction: ADD is reapplied by adding, REMOVE by removing, REORDER reinserts at
	 * modifier2, and each MODIFY case writes modifier2, the value set by the original call.
	 */
	public void redoAction(UndoAction ua) {
		if (ua!=null) { //nothing to do otherwise

			switch (ua.getAction()) {
			case ADD: {
				switch (ua.getThing()) {
				case LINE: lines.add((Line) ua.getObject());
				break;
				case LINE_PT: {
					Line l = (Line)ua.getParent();
					if (l!=null) {
						// Reinserts at the index recorded by addPointToLine, which is the point's
						// real position even when it was appended.
						l.insertPtx((Point)ua.getObject(),(Integer)ua.getModifier1());
					}
				}
				break;
				case LINE_GROUP: lines.addAll((List<Line>) ua.getObject());	
				
				break;
				case CONTOUR: contours.add((Contour) ua.getObject());
				break;
				// Contour points are appended again with addPtx, as in addPointToContour.
				case CONTOUR_PT: ((Contour)ua.getParent()).addPtx((Point)ua.getObject());
				break;
				case CONTOUR_GROUP: contours.addAll((List<Contour>) ua.getObject());	
				
				break;
				case MAPITEM: mapItems.add((MapItem) ua.getObject());	
				break;
				case MAPITEM_GROUP: mapItems.addAll((List<MapItem>) ua.getObject());	
				
				break;
				case TEXT: texts.add((Text) ua.getObject());
				}
				
			}
			break;
			case REMOVE:  {
				switch (ua.getThing()) {
				case LINE: lines.remove(ua.getObject());	
					break;
				case LINE_PT: {
					Line l = (Line)ua.getParent();
					if (l!=null) {
						l.removePtx((Point)ua.getObject());
					}
				}
				break;
				case LINE_GROUP: lines.removeAll((List<Line>) ua.getObject());	break;
				case CONTOUR: contours.remove(ua.getObject());	
					break;
				case CONTOUR_GROUP: contours.removeAll((List<Contour>) ua.getObject());	break;
				case MAPITEM: mapItems.remove(ua.getObject());	
					break;
				case MAPITEM_GROUP: mapItems.removeAll((List<MapItem>) ua.getObject());	break;
				case TEXT: texts.remove(ua.getObject());	
				}
				
			}
			break;
			case REORDER: {
				// after is size-1 for a move to front and 0 for a move to back, taken when the
				// move was made.
				Integer after = (Integer)ua.getModifier2();
				
				switch (ua.getThing()) {
				case LINE: 
					Line l = (Line)ua.getObject();
					lines.remove(l);
					lines.add(after,l);
					
					break;
				case CONTOUR: 
					Contour c = (Contour)ua.getObject();
					contours.remove(c);
					contours.add(after,c);
					
					break;
				case MAPITEM: 
					MapItem mi = (MapItem)ua.getObject();
					mapItems.remove(mi);
					mapItems.add(after,mi);
					
					break;
				case TEXT: 
					Text t = (Text)ua.getObject();
					texts.remove(t);
					texts.add(after,t);
					
					break;
				}
				
		
			}
			break;
			case MODIFY_FILL: {
				switch (ua.getThing()) {
				case CONTOUR:
					Object next = ua.getModifier2();
					Contour c =(Contour)ua.getObject();
					c.setFillx(next);
					break;
					
				}
			}
			break;
			case MODIFY_BORDER: {
				switch (ua.getThing()) {
				case CONTOUR:
					Object next = ua.getModifier2();
					Contour c =(Contour)ua.getObject();
					c.setBorderx(next);
					break;
					
				}
			}
			break;
			case MODIFY_OPACITY: {
				switch (ua.getThing()) {
				case CONTOUR:
					Object next = ua.getModifier2();
					Contour c =(Contour)ua.getObject();
					c.setOpacityx((Double)next);
					break;
					
				}
			}
			break;
			case MODIFY_CLOSURE: {
				switch (ua.getThing()) {
				case CONTOUR:
					Object next = ua.getModifier2();
					Contour c =(Contour)ua.getObject();
					c.setClosurex((Integer)next);
					break;
					
				}
			}
			break;
			case MODIFY_END_ANGLE: {
				switch (ua.getThing()) {
				case CONTOUR:
					Object next = ua.getModifier2();
					Contour c =(Contour)ua.getObject();
					c.setEndanglex((Integer)next);
					break;
					
				}
			}
			break;
			case MODIFY_START_ANGLE: {
				switch (ua.getThing()) {
				case CONTOUR:
					Object next = ua.getModifier2();
					Contour c =(Contour)ua.getObject();
					c.setStartanglex((Integer)next);
					break;
					
				}
			}
			break;
			case MODIFY_HEIGHT: {
				switch (ua.getThing()) {
				case MAPITEM:
					Object next = ua.getModifier2();
					MapItem mi =(MapItem)ua.getObject();
					mi.setHeightx((Integer)next);
					break;
					
				}
			}
			break;
			case MODIFY_WIDTH: {
				switch (ua.getThing()) {
				case LINE:
					Object next = ua.getModifier2();
					Line l =(Line)ua.getObject();
					l.setWidthx((Double)next);
					break;
				case CONTOUR:
					next = ua.getModifier2();
					Contour c =(Contour)ua.getObject();
					c.setWidthx((Double)next);
					break;
				case MAPITEM:
					next = ua.getModifier2();
					MapItem mi =(MapItem)ua.getObject();
					mi.setWidthx((Integer)next);
					break;
					
				}
				
			}
			break;
			case MODIFY_SNAP: {
				switch (ua.getThing()) {
				case LINE:
					Object next = ua.getModifier2();
					Line l =(Line)ua.getObject();
					l.setSnapToVertexx((Boolean)next);
					break;
				case CONTOUR:
					next = ua.getModifier2();
					Contour c =(Contour)ua.getObject();
					c.setSnapx((Boolean)next);
					break;
					
				}
			}
			break;
			case MODIFY_COLOR: {
				switch (ua.getThing()) {
				case LINE:
					Object next = ua.getModifier2();
					// Writes the new color to standard output before applying it.
					System.out.println("next:"+next);
					Line l =(Line)ua.getObject();
					l.setColorx((Color)next);
					break;
				case MAPITEM:
					next = ua.getModifier2();
					MapItem mi =(MapItem)ua.getObject();
					mi.setFillColorx((Color)next);
					break;
				case TEXT:
					next = ua.getModifier2();
					System.out.println("next:"+next);
					Text t =(Text)ua.getObject();
					t.setColorx((Color)next);
					break;
					
				}
			}
			break;
			case MODIFY_HASH_INVERT: {
				switch (ua.getThing()) {
				case LINE:
					Object next = ua.getModifier2();
					Line l =(Line)ua.getObject();
					l.setHashInvertedx((Boolean)next);
					break;
					
				}
			}
			break;
			
			case MODIFY_ID_TYPE: {
				switch (ua.getThing()) {
				case LINE:
					Object next = ua.getModifier2();
					Line l =(Line)ua.getObject();
					l.setIdtypex((String)next);
					break;
					
				}
			}
			break;
			
			case MODIFY_STYLE: {
				switch (ua.getThing()) {
				case LINE:
					Object next = ua.getModifier2();
					Line l =(Line)ua.getObject();
					l.setStylex((Line.Style)next);
					break;
				case TEXT:
					next = ua.getModifier2();
					Text t =(Text)ua.getObject();
					t.setFontStylex((Integer)next);
					break;
					
				}
			}
			break;
			case MODIFY_TAGS: {
				switch (ua.getThing()) {
				case LINE:
					Object next = ua.getModifier2();
					Line l =(Line)ua.getObject();
					l.setTagsx((String)next);
					break;
				case TEXT:
					next = ua.getModifier2();
					Text t =(Text)ua.getObject();
					t.setTagsx((String)next);
				}
			}
			break;
			case MODIFY_TEXTURE: {
				switch (ua.getThing()) {
				case LINE:
					Object next = ua.getModifier2();
					Line l =(Line)ua.getObject();
					l.setTexturex((String)next);
					break;
					
				}
			}
			break;
			case MODIFY_TEXT: {
				switch (ua.getThing()) {
				case TEXT:
					Object next = ua.getModifier2();
					Text t =(Text)ua.getObject();
					t.setTextx((String)next);
					break;
					
				}
			}
			break;
			case MODIFY_OUTLINE_COLOR: {
				switch (ua.getThing()) {
				case MAPITEM:
					Object next = ua.getModifier2();
					MapItem mi =(MapItem)ua.getObject();
					mi.setOutlineColorx((Color)next);
					break;
				case TEXT:
					next = ua.getModifier2();
					Text t =(Text)ua.getObject();
					t.setOutlineColorx((Color)next);
					break;
					
				}
			}
			break;
			case MODIFY_FONT: {
				switch (ua.getThing()) {
				case TEXT:
					Object next = ua.getModifier2();
					Text t =(Text)ua.getObject();
					t.setFontNamex((String)next);
					break;
					
				}
			}
			break;
			case MODIFY_SIZE: {
				switch (ua.getThing()) {
				case TEXT:
					Object next = ua.getModifier2();
					Text t =(Text)ua.getObject();
					t.setFontSizex((Float)next);
					break;
					
				}
			}
			break;
			case MODIFY_OUTLINE_SIZE: {
				switch (ua.getThing()) {
				case TEXT:
					Object next = ua.getModifier2();
					Text t =(Text)ua.getObject();
					t.setOutlineSizex((Float)next);
					break;
					
				}
			}
			break;
			
			
			case MODIFY_LOCATION: {
				switch (ua.getThing()) {
				case MAPITEM:
					Object next = ua.getModifier2();
					MapItem mi =(MapItem)ua.getObject();
					Point p = (Point)next;
					mi.setLocationx(p);
					break;
					
				case TEXT:
					next = ua.getModifier2();
					Text t =(Text)ua.getObject();
					p = (Point)next;
					t.setLocationx(p.x,p.y);
					break;
					
				}
			}
			break;
			case MODIFY_ROTATION: {
				switch (ua.getThing()) {
				case MAPITEM:
					Object next = ua.getModifier2();
					MapItem mi =(MapItem)ua.getObject();
					mi.setRotationx((Integer)next);
					break;
					
				case TEXT:
					next = ua.getModifier2();
					Text t =(Text)ua.getObject();
					t.setRotationx((Double)next);
					break;
					
				}
			}
			break;
			case MODIFY_LABEL: {
				switch (ua.getThing()) {
				case MAPITEM:
					Object next = ua.getModifier2();
					MapItem mi =(MapItem)ua.getObject();
					mi.setLabelx((String)next);
					break;
					
				}
			}
			break;

			case MODIFY_LABEL_BG_COLOR: {
				switch (ua.getThing()) {
				case MAPITEM:
					Object next = ua.getModifier2();
					MapItem mi =(MapItem)ua.getObject();
					mi.setLabelBGColorx((Color)next);
					break;
					
				}
			}
			break;

			case MODIFY_LABEL_TEXT_COLOR: {
				switch (ua.getThing()) {
				case MAPITEM:
					Object next = ua.getModifier2();
					MapItem mi =(MapItem)ua.getObject();
					mi.setLabelTextColorx((Color)next);
					break;
					
				}
			}
			break;
			case MODIFY_GMONLY: {
				switch (ua.getThing()) {
				case MAPITEM:
					Object next = ua.getModifier2();
					MapItem mi =(MapItem)ua.getObject();
					mi.setGmOnlyx((Boolean)next);
					break;
					
				}
			}

			
			
		}
		}		
	}

	/**
	 * Does nothing without a marking polygon; otherwise the previous clipboard is replaced and
	 * clipboardWasCut is cleared. Map items and texts are taken when their location passes
	 * markingPolygon.contains; lines and contours are taken only when every point does. The
	 * clipboard order is map items, then texts, lines and contours.
	 */
	public void copy() {
		if (markingPolygon==null) return;
		
		clipboard=new ArrayList<Object>();
		clipboardWasCut=false;
		
		for (MapItem mi: mapItems) {
			if (markingPolygon.contains(mi.getLocation(), 1, 1)) {
				clipboard.add(mi);
			}
		}
		for (Text t: texts) {
			if (markingPolygon.contains(t.getLocation(), 1, 1)) {
				clipboard.add(t);
			}
		}
		for (Line l: lines) {
			// isin starts true and only a point outside clears it, so a line with no points is
			// always copied.
			boolean isin=true;
			for (Point pt: l.getPoints()) {
				if (!markingPolygon.contains(pt, 1, 1)) {
					isin=false;
					break;
				}
			}
			if (isin) {
				clipboard.add(l);
			}
		}
		for (Contour c: contours) {
			boolean isin=true;
			for (Point pt: c.getPoints()) {
				if (!markingPolygon.contains(pt, 1, 1)) {
					isin=false;
					break;
				}
			}
			if (isin) {
				clipboard.add(c);
			}
		}
		
		System.out.println("clipboard size:"+clipboard.size());
	}
	
	/**
	 * copy has to run first to fill the clipboard. Each clipboard object is then removed through
	 * the recording remove methods, and clipboardWasCut tells paste to reuse the original map
	 * items.
	 */
	public void cut() {
		if (markingPolygon==null) return;
		
		copy();
		clipboardWasCut=true;
		
		//now delete from the actual lists
		startActionGroup();
		for (Object obj: clipboard) {
			// These removals go through removeMapItem and friends, so they are grouped into one
			// undo action.
			if (mapItems.contains(obj)) {
				removeMapItem((MapItem)obj);
			}
			if (lines.contains(obj)) {
				removeLine((Line)obj);
			}
			if (texts.contains(obj)) {
				removeText((Text)obj);
			}
			if (contours.contains(obj)) {
				removeContour((Contour)obj);
			}
		}
		stopActionGroup();
	}
	
	/**
	 * An empty clipboard returns at once. Otherwise the clipboard's bounding box is found from map
	 * item and text locations and from line and contour points, its centre (midX, midY) is moved
	 * onto (x, y), and every object is offset by x-midX and y-midY, with each sum truncated to
	 * int. For a map item at (100,200) and a line through (120,220) and (140,260), the centre is
	 * (120,230); pasting at (500,500) puts the map item at (480,470) and the line at (500,490) and
	 * (520,530).
	 */
	public void paste(double x, double y) {
		System.out.println("clipboard:"+clipboard.size());
		
		if (clipboard.size()==0) return; //nothing to do
		
		//find the bounds of the clipboard contents so they can be centered on the paste point
		double minX=Double.MAX_VALUE;
		double minY=Double.MAX_VALUE;
		double maxX=Double.MIN_VALUE;
		double maxY=Double.MIN_VALUE;
		
		for (Object obj: clipboard) {
			if (obj instanceof MapItem) {
				MapItem mi = (MapItem)obj;
				minX=Math.min(mi.getLocation().getX(), minX);
				minY=Math.min(mi.getLocation().getY(), minY);
				maxX=Math.max(mi.getLocation().getX(), maxX);
				maxY=Math.max(mi.getLocation().getY(), maxY);
			}
			if (obj instanceof Text) {
				Text t = (Text)obj;
				minX=Math.min(t.getLocation().getX(), minX);
				minY=Math.min(t.getLocation().getY(), minY);
				maxX=Math.max(t.getLocation().getX(), maxX);
				maxY=Math.max(t.getLocation().getY(), maxY);
			}
			if (obj instanceof Line) {
				Line l = (Line)obj;
				for (Point pt: l.getPoints()) {
					minX=Math.min(pt.getX(), minX);
					minY=Math.min(pt.getY(), minY);
					maxX=Math.max(pt.getX(), maxX);
					maxY=Math.max(pt.getY(), maxY);
				}
			}
			if (obj instanceof Contour) {
				Contour c = (Contour)obj;
				for (Point pt: c.getPoints()) {
					minX=Math.min(pt.getX(), minX);
					minY=Math.min(pt.getY(), minY);
					maxX=Math.max(pt.getX(), maxX);
					maxY=Math.max(pt.getY(), maxY);
				}
			}
		}
		
		// The centre is the midpoint of the box: half its span added to its minimum on each axis.
		double midX = (maxX-minX)/2.0+minX;
		double midY = (maxY-minY)/2.0+minY;
		
		// All placements below go into one action group, so one undo takes back the whole paste.
		startActionGroup();
		
		for (Object obj: clipboard) {
			if (obj instanceof MapItem) {
				MapItem mi = (MapItem)obj;
				Point loc= new Point((int)(x-midX+mi.getLocation().getX()), (int)(y-midY+mi.getLocation().getY()));
				// After a cut, the original map item, which cut removed, gets its location change
				// recorded and is then added back, keeping the same object.
				if (clipboardWasCut) {
					this.setMapItemLocation(mi, loc);
					addMapItem(mi);
				}
				else { //create a new mapitem at newlocation
					// A copy gets an id from MapItem.generateId built from its new location and
					// the current map size, takes over the gmOnly flag, and has generateData run
					// against this map before it is added.
					MapItem newmi = new MapItem((String)mi.getShape(),mi.getLabel(),loc,mi.getOutlineColor(),mi.getFillColor(),mi.getHeight(),mi.getWidth(),mi.getHeight(),mi.getRotation(),mi.getLabelTextColor(),mi.getLabelBGColor(),MapItem.generateId(loc.getX(), loc.getY(), getMapSize().width, getMapSize().height));
					newmi.setGmOnlyx(mi.isGmOnly());
					newmi.generateData(this);
					addMapItem(newmi);
				}
			}
			
			if (obj instanceof Text) {
				Text t = (Text)obj;
				// Texts are always copied, even after a cut, with the offset applied to getX and
				// getY.
				Text t2 = new Text(t.getIdtype(),t.getText(),t.getTags(),t.getFontName(),t.getFontStyle(),t.getFontSize(),t.getColor(),t.getOutlineSize(),t.getOutlineColor(),(int)(x-midX+t.getX()),(int)(y-midY+t.getY()),t.getRotation());
				addText(t2);
			}
			
			if (obj instanceof Line) {
				Line l = (Line)obj;
				// The copy is built with the BASIC creation style and takes the source's creation
				// style only after all points are added, so addPtx runs under BASIC for every
				// point.
				Line l2=new Line(l.getIdtype(), l.getTags(), l.getColor(), l.getWidth(), l.getStyle(), l.isSnapToVertex(),Line.Creation_Style.BASIC);
				l2.setHashInvertedx(l.isHashInverted());
				l2.setTexturex(l.getTexture());
				for (Point pt: l.getPoints()) {
					Point pt2=new Point((int)(x-midX+pt.getX()),(int)(y-midY+pt.getY()));
					l2.addPtx(pt2);
				}
				l2.setCreationStylex(l.getCreationStyle());
				addLine(l2);
			}

			if (obj instanceof Contour) {
				Contour c = (Contour)obj;
				// Contours follow the same pattern, reading the layer, isRoomOrCorridor, passable,
				// snap and creationStyle fields directly.
				Contour c2=new Contour(c.getType(), c.layer, c.isRoomOrCorridor, c.passable, c.getFill(), c.getBorder(), c.getOpacity(), c.getWidth(), c.snap, Line.Creation_Style.BASIC);
				for (Point pt: c.getPoints()) {
					Point pt2=new Point((int)(x-midX+pt.getX()),(int)(y-midY+pt.getY()));
					c2.addPtx(pt2);
				}
				c2.creationStyle=c.creationStyle;
				addContour(c2);			}
		}
		// Reset so that a second paste of the same clipboard creates new map items instead of
		// moving the originals again.
		clipboardWasCut=false;
		
		stopActionGroup();
		
	}


	

}
