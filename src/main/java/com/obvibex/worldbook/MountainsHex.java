/*
 * Draws a mountain as one open peak outline in the current color. At x 0, y 0, width 20 and height
 * 24 the path runs (5,18), (10,6), (15,18).
 */
package com.obvibex.worldbook;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class MountainsHex extends HexTerrain
{
	
	public String type = "Mountains";
	public Color color = new Color( 178,128,0);
	
	public void paint( Graphics g, int x, int y, double width, double height )
	{
		Graphics2D g2 = (Graphics2D)g;
		GeneralPath gp = new GeneralPath();
		
		gp.moveTo(x+width/4.,y+3.*height/4f);
		gp.lineTo(x+width/2.,y+height/4f);
		gp.lineTo(x+3.*width/4.,y+3.*height/4f);
		g2.draw(gp);
	}
}
