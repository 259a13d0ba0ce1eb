/*
 * Holds a type string, a color and the gmonly flag, each set once in the constructor and only read
 * back through getters.
 */
package com.obvibex.mapgen;

import java.awt.Color;

public class SimpleSymbol
{
	private Color color;
	private String type;
	private boolean gmonly;
	
	public SimpleSymbol(String t, Color c, boolean gmonly)
	{
		type = t;
		color = c;
		this.gmonly=gmonly;
	}
	
	public Color getColor()
	{
		return color;
	}
	
	public String getType()
	{
		return type;
	}

	public boolean isGmonly()
	{
		return gmonly;
	}
	
}
