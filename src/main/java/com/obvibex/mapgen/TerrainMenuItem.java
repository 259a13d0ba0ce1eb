/*
 * A menu item that carries the Terrain given at construction and hands it back through getTerrain.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.terrain.Terrain;

import javax.swing.JMenuItem;

public class TerrainMenuItem extends JMenuItem
{
	Terrain terrain;

	public TerrainMenuItem (String text, Terrain t)
	{
		super (text);
		terrain = t;		
	}

	public Terrain getTerrain()
	{
		return terrain;
	}
}
