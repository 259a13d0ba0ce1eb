package com.obvibex.mapgen;

import com.obvibex.mapgen.model.LineSetting;

import java.awt.Color;
import java.awt.Point;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

//POJO
public class Line {

	/**
	 * Point coordinates use a space of 300 units per hex width and height; LineEditor converts
	 * mouse pixels into this space.
	 */
	private String idtype;
	private List<Point> points;
	private java.awt.Color color;
	private double width;
	private String tags;
	private String texture;
	private Style style;
	public static final String MAJOR_ROAD = "highway";
	public static final String ROAD = "road";
	public static final String WALL = "stone-wall";

        

	/**
	 * describes how user was interacting with it as it was added to the
	 * MapData... informs how it is rendered as well, and other things...
	 */
	private Creation_Style creationStyle;
	private boolean isSnapToVertex;
	private boolean isHashInverted;
        /**
         * Cached outline. Mutators that reset it leave getShape returning null until setShape
         * stores a new one.
         */
        private Shape shape;

    
	/**
	 * @param w width in pixels (of 300x300 img size)
	 */
	public Line( String t, Color c, double w, Style style, boolean issnaptovertex, Creation_Style cs ) {
		// This short form always leaves idtype null.
		this(null, t, c, w, style, issnaptovertex, cs);
	}

	public Line( String idt, String t, Color c, double w, Style style, boolean issnaptovertex, Creation_Style cs ){
		idtype = idt;
		tags = t;  
		color = c;
		width = w;
		this.style = style;
		points = new ArrayList<Point>();
		isSnapToVertex = issnaptovertex;
		creationStyle = cs;
	}

	@Override
	public String toString(){
		return "width:"+ width + " color:" + color.getRGB() + " style:"+ style + " type:" + tags + " creationstyle:"+creationStyle + " points:" + points;
	}

    public void setTagsx(String s){
        tags=s;
        shape = null;
    }

    public void setStylex(Style st){
        style = st;
        shape = null;
    }
    public Style getStyle(){
        return style;
    }

    public String getTexture() {
		return texture;
	}

	public void setTexturex(String texture) {
		this.texture = texture;
                shape = null;
	}

	public boolean isHashInverted() {
		return isHashInverted;
	}

	public void setHashInvertedx(boolean isHashInverted) {
		this.isHashInverted = isHashInverted;
                shape = null;
	}

    public String getTags(){
        return tags;
    }
    
   /**
	* For convenience sake adds a point with default params of limit = 45 & maxchange = 3
	*/
     public void addPtx(Point pt){
        shape = null;
        addPtx( pt, 45,3);
     }

    /**
     * position is unboxed, so null throws. It must lie in 0..size or the list throws.
     */
    public void insertPtx(Point pt, Integer position) {
        shape = null;
        points.add(position,pt);
    }
    
    /**
     * Adds a point to the end of the line; for FRACTAL lines the segment to it
     * is split into randomized sub-segments first.
     */
    public void addPtx(Point pt, int limit, int maxchange ){
        shape = null;
        
        // The first point has no predecessor to split from, so it is always added as is.
        // fractalize reads the last point and would throw on an empty list.
        if( creationStyle == Creation_Style.FRACTAL && points.size() != 0 ){
            fractalize( pt, limit,maxchange );
        }else{
            points.add( pt );
        }
    }

    public void addAllPointsx( List<Point> pts ){
      shape = null;
      points.addAll(pts);
    }

    /**
     * Removes the first point with equal coordinates, not the same object. A point that is absent
     * leaves the list unchanged.
     */
    public void removePtx( Point pt){
        shape = null;
        points.remove(pt);
    }

    /**
     * Appends pt2 after the current last point, splitting recursively until each added segment is
     * shorter than sublength. At least one point must already be present.
     */
    public void fractalize(Point pt2, int sublength, int maxchange){

        Point priorpt = points.get(points.size()-1);
        double distance = priorpt.distance(pt2);
        if( distance < sublength ){
            points.add(pt2);
        }else{
            //take 2 randomized numbers between -distance/maxchange and distance/maxchange for x & y
            int dx = (int) (Math.random()*distance*2/maxchange - distance/maxchange);//randx between -maxchangex and maxchangex of that distance
            int dy = (int)(Math.random()*distance*2/maxchange  -  distance/maxchange);//randy between -maxchangey and maxchangey of that distance
            // Worked example: distance 90 with maxchange 3 gives dx and dy each in [-30, 30),
            // truncated toward zero, added to the true midpoint.
            Point midpoint = new Point(((priorpt.x + pt2.x)/2 + dx),((priorpt.y + pt2.y)/2 + dy));
            //recurse again and again until its < sublength
            fractalize(midpoint,sublength,maxchange);//each time split on a random spot within the line slightly appropos of maxchange
            // Runs after the midpoint call because every call appends after the current last
            // point; this order keeps the points in path order.
            fractalize(pt2,sublength,maxchange);//should add the last pt2 checked in the list and set distance to 0 so it adds the pt
            
        }




    }
    /**
     * Returns the live list, not a copy. Changes made through it do not reset the cached shape.
     */
    public List<Point> getPoints(){
        return points;
    }

    public Color getColor() {
        return color;
    }
    public void setColorx(Color c) {
    	color = c;
    }

    public double getWidth() {
        return width;
    }
    public void setWidthx(double w) {
    	width = w;
    }

    
    public static enum Creation_Style{
        BASIC,FRACTAL,CURVE
    }
    
    public static enum Style{
        SOLID, DASHED, DOTTED, HASHED, TEXTURED, TEXTURED_W_SIDEWALK, RAIL;
    }


	/**
	 * True when tags start with the tags of any LineSetting in LINE_SETTINGS. A null tags value
	 * throws here.
	 */
	public boolean isStyled() {
        for( LineSetting ls:LineSetting.LINE_SETTINGS.values()){
           if( getTags().startsWith(ls.getTags()))
               return true;
        }
        return false;
	}
	public String getIdtype() {
		return idtype;
	}

	public void setIdtypex(String idtype) {
		this.idtype = idtype;
	}

	public Creation_Style getCreationStyle() {
		return creationStyle;
	}

	public void setCreationStylex(Creation_Style creationStyle) {
		this.creationStyle = creationStyle;
	}

	public boolean isSnapToVertex() {
		return isSnapToVertex;
	}

	public void setSnapToVertexx(boolean isSnapToVertex) {
		this.isSnapToVertex = isSnapToVertex;
	}

        public Shape getShape() {
            return shape;
        }

        public void setShape(Shape shape) {
            this.shape = shape;
        }
/**
 * Keeps the given list itself, so later changes to that list show in this line.
 */
public void setPointsx(List<Point> points) {
    this.points = points;
    shape = null;
   }

}
