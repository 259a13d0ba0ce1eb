package com.obvibex.mapgen;

import com.obvibex.mapgen.model.GeneratorData;
import com.obvibex.mapgen.model.MapItemSetting;
import com.obvibex.mapgen.model.Note;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A placed map object: a shape key into mapItems, a position, a size in hundredths of a hex,
 * rotation in degrees, and label colors.
 */
public class MapItem {
	private String id;
	
	private Object shape;
	private Point location;
	private Color fillColor;
	private Color outlineColor;
	private Color labelTextColor;
	private Color labelBGColor;

	private int height;
	private int width;
	private int rotation;
	private boolean gmOnly;

	private String label;

	public static Map <String, MapItemSetting> mapItems = new TreeMap<String, MapItemSetting>();
	
	static MapItem currentMapItem = null;
	
	static String selectType = "";
	static Set<String> idSet = new HashSet<String>();
	
	public MapItem(String shape, String label, Point loc, Color outline, Color fill, int texturesize, int w, int h, int rot, 
			Color labeltextcolor, Color labelbgcolor, String id) {
		//Add the id to the set of ids	
		this.id = id;
		// Every id is recorded so generateId can pick a suffix that is not yet in use.
		idSet.add(id);
		
		this.shape = shape;
		setLabelx(label);
		this.location = loc;
		this.outlineColor = outline;
		this.fillColor = fill;
		this.width = w;
		this.height = h;
		this.rotation = rot;
		this.labelTextColor = labeltextcolor;
		this.labelBGColor = labelbgcolor;	
	}
	
	public static String generateId(double x, double y, int mapwidth, int mapheight){
		//error, using random number
		if (x < 0 || y < 0 || x > mapwidth || y > mapheight){
			// Out-of-range positions get a random id of the form "-N x -M", for example
			// "-123x-456"; it is not checked against idSet.
			return -(int)(Math.random()*100000000)+"x"+-(int)(Math.random()*100000000);
		}
		
		//chose first char based on x coord
		String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		// The divisor 1+mapwidth keeps the index below 26 even when x equals mapwidth; with x=500
		// and mapwidth=999 the index is 13, giving 'N'.
		char letter1 = letters.charAt((int) (x/(1+mapwidth)*26));
		
		//choose second char based on y coord
		char letter2 = letters.charAt((int) (y/(1+mapheight)*26));
		
		//iterate to unused index
		int num=1;
		String potentialid = ""+letter1+letter2+num;
		// Counts upward from 1 until the id is free, so ids look like "NM1", "NM2".
		while (idSet.contains(potentialid)){
			num++;
			potentialid = ""+letter1+letter2+num;
		}
		
		return potentialid;
	}
	
	public String getId(){
		return id;
	}

	public boolean isGmOnly() {
		return gmOnly;
	}

	public void setGmOnlyx(boolean gmOnly) {
		this.gmOnly = gmOnly;
	}

	public Object getShape() {
		return shape;
	}
	public void setShapex(Object shape) {
		this.shape = shape;
	}
	public Point getLocation() {
		return location;
	}
	public void setLocationx(Point location) {
		this.location = location;
	}
	public Color getFillColor() {
		return fillColor;
	}
	public void setFillColorx(Color fillColor) {
		this.fillColor = fillColor;
	}
	public Color getOutlineColor() {
		return outlineColor;
	}
	public void setOutlineColorx(Color outlineColor) {
		this.outlineColor = outlineColor;
	}
	public int getHeight() {
		return height;
	}
	public void setHeightx(int height) {
		this.height = height;
	}
	public int getWidth() {
		return width;
	}
	public void setWidthx(int width) {
		this.width = width;
	}
	public int getRotation() {
		return rotation;
	}
	public void setRotationx(int rotation) {
		this.rotation = rotation;
	}

	public String getLabel() {
		return label;
	}

	public void setLabelx(String label) {
		this.label = label;
	}

	public Color getLabelTextColor() {
		return labelTextColor;
	}

	public void setLabelTextColorx(Color labelTextColor) {
		this.labelTextColor = labelTextColor;
	}

	public Color getLabelBGColor() {
		return labelBGColor;
	}

	public void setLabelBGColorx(Color labelBGColor) {
		this.labelBGColor = labelBGColor;
	}

	public Note generateData(final MapData data){
		String name = "";
		
		//Get name based on the shape
		name = GeneratorData.getName((String) shape);
		
		Map<String,Object> tabs = GeneratorData.getNoteData((String) shape);
		// The shape is used as a String key here, so a non-String shape fails on the casts.
		final MapItemSetting mis = mapItems.get((String) shape);
		if (tabs != null){
			Note n = new Note(-1,-1,name,(String) shape,tabs);
			// The note is filed under this item's id before any picture is looked up, so it stays
			// even if the lookup fails.
			data.getNotesMap().put(id,n);

			if (data.getBuildingInteriorDir() != null){
				//Select random picture from a directory based on the name of the MapItem
				try{
					File f = new File(data.getBuildingInteriorDir());
					File[] fs = f.listFiles(new FilenameFilter() {
						public boolean accept(File dir, String name) {
							return name.startsWith(mis.getKey().toLowerCase()) && 
									(name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".gif"));
						}
					});

					// listFiles returns null for a missing directory; the resulting exception is
					// caught and printed, and the note is kept without a picture.
					if (fs.length > 0){
						n.setGraphicLink( fs[ (int) (Math.random()*fs.length)].getCanonicalPath());
					}

				} catch (Exception e){
					e.printStackTrace();
				}
			}
			return n;
		} else {
			
			//If it doesn't have, then create the default tabs of Description and People
			if (mis != null && mis.getTags() != null && mis.getTags().contains("building")){
				tabs = new HashMap<String, Object>();
				tabs.put("Description", "");
				List<String> people = new ArrayList<String>();
				people.add("Name\tRace\tCulture\tSex/Age\tBackground\tPersonality\tOther");
				// Between one and six people are generated.
				people.addAll(GeneratorData.getPerson((int)(Math.random()*6)+1, null, Math.random() < .9, .5));
				tabs.put("People", people);
				
				Note n = new Note(-1,-1,name,(String) shape,tabs);
				data.getNotesMap().put(id,n);
				if (data.getBuildingInteriorDir() != null){
					//Select random picture from a directory based on the name of the MapItem
					try{
						File f = new File(data.getBuildingInteriorDir());
						File[] fs = f.listFiles(new FilenameFilter() {
							public boolean accept(File dir, String name) {
								return name.startsWith(mis.getKey().toLowerCase()) && 
										(name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".gif"));
							}
						});
						
						if (fs.length > 0){
							n.setGraphicLink( fs[ (int) (Math.random()*fs.length)].getCanonicalPath());
						}

					} catch (Exception e){
						e.printStackTrace();
					}
				}
				return n;
			}
		}
		
		return null;
	}

	public Dimension calculateSize(boolean useSimple){
		int base_size;

		//Use a consistent measure of resolution depending on whether it's simple or detailed
		base_size = (useSimple ? 75:300);

		BufferedImage bi = null;
		if (useSimple){
			bi = mapItems.get(shape).getSimpleImage();
			if (bi == null){
				bi = mapItems.get(shape).getImage();
			}

		} else {
			bi = mapItems.get(shape).getImage();
			if (bi == null){
				bi = mapItems.get(shape).getSimpleImage();
			}
		}

		if (bi != null){
			//Resize the image based on its size relative to the base size
			int newimgwidth = (bi.getWidth() * MapPanel.getHexWidth() * width)/base_size/100;
			int newimgheight = (bi.getHeight() * MapPanel.getHexWidth() * height)/base_size/100;

			return new Dimension(newimgwidth, newimgheight);

		} else {
			//Convert from generic units to actual size in hex units
			return new Dimension( (int)(width*MapPanel.getHexWidth()/100.0)		, (int)(height*MapPanel.getHexWidth()/100.0));
		}

	}

	public Shape getFootprint(boolean usesimple){
		int basesize = 300;

		Dimension d = calculateSize(usesimple);
		// Converts the pixel size back into base-size units, the same units as location.
		int w = d.width*basesize/MapPanel.getHexWidth();
		int h = d.height*basesize/MapPanel.getHexWidth();
		Rectangle2D rect = new Rectangle2D.Double(location.getX()-w/2, location.getY()-h/2, w, h);
		// Rotation here uses the same negative angle as painting.
		AffineTransform atx = AffineTransform.getRotateInstance(-Math.toRadians(rotation), location.getX(), location.getY());
		return atx.createTransformedShape(rect);
	}

	public void paintMapItem(Graphics2D g, boolean useSimple, double adjustedwidth, double adjustedheight, boolean paintLabels){
		double centerx = (int)(location.getX()*adjustedwidth);
		double centery = (int)(location.getY()*adjustedheight);
		
		g.setColor(fillColor);

		//Use a consistent measure of resolution depending on whether it's simple or detailed
		int base_size = (useSimple ? 75:300);

		BufferedImage bi = null;
		if (mapItems.get(shape) == null){
			return;
		} else {
			if (useSimple){
				bi = mapItems.get(shape).getSimpleImage();
				if (bi == null){
					bi = mapItems.get(shape).getImage();
					// Base size follows the image actually used so a fallback image keeps the
					// right scale.
					base_size = 300; //Uh oh, that's not supposed to happen
				}

			} else {
				bi = mapItems.get(shape).getImage();
				if (bi == null){
					bi = mapItems.get(shape).getSimpleImage();
					base_size = 75; //Uh oh, that's not supposed to happen
				}
			}
		}

		if (bi != null){
			//Resize the image based on ratio in terms of hex units
			int newimgwidth = (bi.getWidth() * MapPanel.getHexWidth() * width)/base_size/100;
			int newimgheight = (bi.getHeight() * MapPanel.getHexWidth() * height)/base_size/100;

			//Padded bounds so rotated images are not clipped away
			int max = Math.max(newimgwidth, newimgheight)*3/2;
			Rectangle mibounds = new Rectangle((int) centerx - max/2, (int) centery - max/2, max, max);

			//Don't bother drawing if it won't intersect
			if (g.getClipBounds() != null){
				if (!g.getClipBounds().intersects(mibounds)) {
					return;
				}
			}

			if (rotation != 0) {
				// The rotation is undone after drawing so later painting on this Graphics is not
				// rotated.
				g.rotate(-Math.toRadians(rotation), centerx,centery);
			}
			g.drawImage(bi, (int) (centerx - newimgwidth/2), (int) (centery - newimgheight/2), newimgwidth, newimgheight, null);
			if (rotation != 0) {
				g.rotate(Math.toRadians(rotation), centerx,centery);
			}

			if (paintLabels && getLabel() != null && !"".equals(getLabel())){
				paintLabel(g, (int)centerx, (int)(centery + newimgheight/2));
			}

		} else {
			// Items with no image only do the clip test and draw nothing.
			int x = ((int)centerx - (int)(width*MapPanel.getHexWidth()/100.0)/2);
			int y = ((int)centery - (int)(height*MapPanel.getHexWidth()/100.0)/2);
			int halfwidth = (int) (width*MapPanel.getHexWidth()/100.0);
			int halfheight = (int) (height*MapPanel.getHexWidth()/100.0);
			
			Rectangle mibounds = new Rectangle(x-halfwidth, y-halfheight, halfwidth*4, halfheight*4);
			
			//Don't bother drawing if it won't intersect
			if (g.getClipBounds() != null){
				if (!g.getClipBounds().intersects(mibounds)) {
					return;
				}
			}
		}		
	}
	
	public void paintLabel(Graphics2D g, int x, int y){
		Font prior = g.getFont();		
		
		// Label size is a quarter of the hex height; the prior font is restored at the end.
		g.setFont(new Font("Arial", Font.PLAIN, MapPanel.getHexHeight()/4));
		
		FontRenderContext frc = g.getFontRenderContext();		
		TextLayout tl = new TextLayout(getLabel(), g.getFont(), frc);
		
		g.setColor(labelBGColor);
		g.fillRect((int) (x - tl.getBounds().getWidth()/2), (int) (y -tl.getBounds().getHeight()/2), 
				(int) (tl.getBounds().getWidth() + 2 ), (int) (tl.getBounds().getHeight() + 2 ));
		g.setColor(labelTextColor);
		g.drawString(getLabel(), (int) (x - tl.getBounds().getWidth()/2), (int) (y + tl.getBounds().getHeight()/2));
		
		g.setFont(prior);		
	}
	
	public void paintMapItemHandle(Graphics2D g, MapData md, MapPanel mp){
		int size = 5;
		
		if (mapItems.get(shape) == null){
			return;
		}
		
		//Shrinkify the small, icon based tokens only
		String s = mapItems.get(shape).getName();
		if (s != null && s.toLowerCase().startsWith("token:")){
			size = 3;
		}
		
		final int half = size/2;
		
		//check if there is a note linked to this map item
		Note n = null;
        //An id of the form "<x>x<y>" refers to a note keyed by point
        String[] mids = getId().split("x");
        // A non-numeric part before or after the "x" throws NumberFormatException here.
        if (mids != null && mids.length > 1){
            Point ptmi = new Point(Integer.parseInt(mids[0]), Integer.parseInt(mids[1]));
            n = md.getNotesMap().get(ptmi);
        }
        //If this map item's note wasn't found via that point, then lookup using id
        if (n == null){
            n = md.getNotesMap().get(getId());
        }

		//Show the handle if it has a note and matches the selected type, while map items are being selected, or if it is the current map item
		if (n != null && selectType != null && (selectType.equals("All") || selectType.equals(shape)) || mp.isSelectingMapItem() || this == currentMapItem){
			// Location is held in 300-per-hex units, the same as the detailed base size.
			double centerx = (int)(location.getX()*MapPanel.getHexWidth()/300.0);
			double centery = (int)(location.getY()*MapPanel.getHexHeight()/300.0);

			if (rotation != 0) {
				g.rotate(-Math.toRadians(rotation), centerx,centery);
			}

			g.setColor(Color.BLACK);
			g.fillRect((int)centerx-half, (int)centery-half, size, size);
			
		    if (this == currentMapItem){
		    	g.setColor(Color.BLUE);
		    } else {
		    	g.setColor(Color.YELLOW);
		    }
			
			g.drawRect((int)centerx-half, (int)centery-half, size, size);
			if (rotation != 0) {
				g.rotate(Math.toRadians(rotation), centerx, centery);
			}
		}
	}
	
}
