package com.obvibex.mapgen;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Lines can be solid, textured, or alternatively dotted, dashed, hashed or rail styled.
 */
public class Line {
	List<Point> points;
	Color color;
	double width;
	String type;
	String texture;
	int style;
	CREATION_STYLES creationStyle;
	boolean isSnapToVertex;

	// TODO: add codes as needed
	public static final int SOLID=0;
	public static final int DASHED=1;
	public static final int DOTTED=2;
	public static final int HASHED=3;
	public static final int TEXTURED=4;
	public static final int RAIL=5;
	
	// TODO: add names as needed, in the proper order
	public static final String SOLID_STYLE="Solid Line";
	public static final String DASHED_STYLE="Dashed Line";
	public static final String DOTTED_STYLE="Dotted Line";
	public static final String HASHED_STYLE="Hashed Line";
	public static final String TEXTURED_STYLE="Texture Line";
	public static final String RAIL_STYLE="Rail Line";
	
	public enum CREATION_STYLES{BASIC,FRACTAL,CURVE}
	
	public static final String[] STYLES={SOLID_STYLE,DASHED_STYLE,DOTTED_STYLE,HASHED_STYLE,TEXTURED_STYLE,RAIL_STYLE};
	boolean isHashInverted;
	
	
	public Line(String type,Color color,double width,int style,boolean isSnapToVertex,CREATION_STYLES creationStyle){
		this.type=type;
		this.color=color;
		this.width=width;
		this.style=style;
		this.points=new ArrayList<Point>();
		this.isSnapToVertex=isSnapToVertex;
		this.creationStyle=creationStyle;
	}
	
	@Override
	public String toString(){
		return 	"width:"+width+" color:"+color.getRGB()+
				" style:"+style+" type:"+type+" points:"+points;
	}

	/**
	 * Convenience constructor. Note replacement of integer code with String literal.
	 * Uses lookup method to retrieve proper code.
	 * 
	 * @param type
	 * @param color
	 * @param width
	 * @param style
	 * @param isSnapToVertex
	 * @param creationStyle 
	 */
	public Line(String type, Color color, double width, String style, boolean isSnapToVertex,CREATION_STYLES creationStyle) {
		this(type, color, width, lookupStyle(style), isSnapToVertex,creationStyle); 
	}
	/**
	 * Used by the above constructor to look up integer style code. If this is not defined
	 * or left empty by the text string, falls back on generic Solid.
	 * @param style String to be matched up against 
	 * @return int code. 0 (Solid) used as fallback, if nothing else.
	 */
	public static int lookupStyle(String style){

		for(int i=0; i<STYLES.length; i++){
			String st=STYLES[i];
			if(style!=null && style.equals(st)){
				return i;
			}
		}
		//fall back on solid line, if nothing else provided
		return 0; 
	}
	

	public void setType(String type) {
		this.type = type;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	/**
	 * An unknown style code throws ArrayIndexOutOfBoundsException here.
	 */
	public String getStyleString(){
		return STYLES[this.style];
	}
	/**
	 * @param style integer style code
	 * @return Style String
	 */
	public static String getStyleString(int style){
		return STYLES[style];		
	}
	
	public String getTexture() {
		return texture;
	}


	public void setTexture(String texture) {
		this.texture = texture;
	}


	public boolean isHashInverted() {
		return isHashInverted;
	}


	public void setHashInverted(boolean isHashInverted) {
		this.isHashInverted = isHashInverted;
	}


	public String getType() {
		return type;
	}
	
	/**
	 * The first point is always stored as given, because fractal splitting needs an earlier point
	 * to start from.
	 */
	public void addPt(Point pt){
		if(creationStyle==CREATION_STYLES.FRACTAL && points.size()!=0)
			fractalize(pt);
		else
			points.add(pt);
	}

	/**
	 * Segments of 45 units or more are split at a midpoint moved up to a third of their length
	 * each way, recursing until every piece is shorter than 45.
	 */
	public void fractalize(Point pt2) {
		Point priorpt=points.get(points.size()-1);
		double distance=priorpt.distance(pt2);
		if(distance<45){
			//distance low enough to add a new point
			points.add(pt2);
		}
		else{
			// split at a randomly displaced midpoint and recurse on both halves
			int dx=(int) (Math.random()*distance*2/3-distance/3);
			int dy=(int) (Math.random()*distance*2/3-distance/3);
			Point midpoint=new Point((priorpt.x+pt2.x)/2+dx, (priorpt.y+pt2.y)/2+dy);
			fractalize(midpoint);
			fractalize(pt2);
		}
		
	}

	public List<Point> getPoints() {
		return points;
	}
	
	public Color getColor(){
		return color;
	}
	
	public void setColor(Color c){
		this.color=c;
	}
	public double getWidth(){
		return width;
	}
	
	public void setWidth(double width){
		this.width=width;
	}
	
	/**
	 * Checks whether the line type starts with one of the line tags. If so, the
	 * line is "styled".
	 * @return whether the line is styled
	 */
	public boolean isStyled(){
		// Needs a non-null type, since startsWith is called on it.
		for(String tag : LineTextSettings.LINE_TAGS){
			if(getType().startsWith(tag)){
				return true;
			}
		}
		return false;
	}
}
