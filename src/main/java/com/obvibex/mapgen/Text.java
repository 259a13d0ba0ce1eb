/*
 * Holds one placed text label: its string, tags, font name, style and size, fill and outline
 * colors, outline size, position and rotation. getFont builds an AWT Font from the stored font
 * fields on every call. The getters return the fields, and the setters ending in x each replace a
 * single field, or both coordinates together.
 */
package com.obvibex.mapgen;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

public class Text {
	
	private String idtype;
	private String text;
	private Color color;
	private Color outlineColor;
	private String fontName;
	private int fontStyle;
	private float fontSize;
	private float outlineSize;
	/**
	 * The position is changed only as a pair, through setLocationx.
	 */
	private int x , y; 
	private String tags;
	private double rotation;
	
	/**
	 * Stores every argument exactly as passed, with no checks, so null strings or colors are kept
	 * as they are. Note the order: s is the text, t the tags, c the fill color and r the rotation.
	 */
	public Text(String idtype, String s, String t, String fontname, int fontstyle, float fontsize, Color c, float outlinesize, Color outlinecolor, int x, int y, double r ){
		this.idtype = idtype;
		//Font
		this.text = s;
		this.tags = t;
		this.fontName = fontname;
		this.fontStyle = fontstyle;
		this.fontSize = fontsize;
		this.color = c;
		this.outlineSize = outlinesize;
		this.outlineColor = outlinecolor;
		//Where
		this.x = x;
		this.y = y; 
		this.rotation = r;
	}	

	
	
	//
	//GETTERS & SETTERS
	//
	
	public String getIdtype() {
		return idtype;
	}

	public void setIdtypex(String idtype) {
		this.idtype = idtype;
	}



	public Font getFont(){
		// Creates a new Font on each call and truncates the float size, so a size of 12.7 yields a
		// 12-point font.
		return new Font(fontName,fontStyle,(int)fontSize);
	}

	public String getText() {
		return text;
	}

	public void setTextx(String t) {
		text = t;
	}

	public Color getColor() {
		return color;
	}

	public void setColorx(Color color) {
		this.color = color;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontNamex(String fontName) {
		this.fontName = fontName;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStylex(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public float getFontSize() {
		return fontSize;
	}

	public void setFontSizex(float fontSize) {
		this.fontSize = fontSize;
	}

	public String getTags() {
		return tags;
	}

	public void setTagsx(String tags) {
		this.tags = tags;
	}

	public int getX() {
		return x;
	}


	public int getY() {
		return y;
	}
	
	/**
	 * Returns a new Point each time, so changing it does not move the label; use setLocationx for
	 * that.
	 */
	public Point getLocation(){
		return new Point( x, y );
	}

	public void setLocationx(int x, int y){
		this.x = x;
		this.y = y;
	}

	public double getRotation() {
		return rotation;
	}

	/**
	 * Takes a boxed Double and unboxes it into the primitive field, so a null argument throws
	 * NullPointerException.
	 */
	public void setRotationx(Double r) {
		this.rotation = r;
	}

	public Color getOutlineColor() {
		return outlineColor;
	}

	public void setOutlineColorx(Color outlineColor) {
		this.outlineColor = outlineColor;
	}

	public float getOutlineSize() {
		return outlineSize;
	}


	public void setOutlineSizex(float outlineSize) {
		this.outlineSize = outlineSize;
	}
	
	
}
