/*
 * Base for terrain drawings: a type name, background color and an abstract paint.
 */
package com.obvibex.worldbook;

import java.awt.Color;
import java.awt.Graphics;

public abstract class HexTerrain 
{

	public String type;
	public Color bgcolor;
	
	public abstract void paint( Graphics g, int x, int y, double width, double height );

}
