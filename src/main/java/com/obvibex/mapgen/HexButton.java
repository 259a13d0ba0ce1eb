/*
 * A 38-pixel toggle button that draws one terrain's tile, icon and feature centred on itself, with
 * the terrain's pretty name as its tooltip.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.terrain.Terrain;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JToggleButton;

public class HexButton extends JToggleButton {

	Terrain terrain;

	public HexButton(Terrain t){
		terrain = t;
		// Setting size, preferred, minimum and maximum together keeps layout managers from
		// stretching the button.
		int dim = 38;
		setSize(new Dimension(dim,dim));
		setPreferredSize(new Dimension(dim,dim));
		setMinimumSize(new Dimension(dim,dim));
		setMaximumSize(new Dimension(dim,dim));
		setToolTipText(terrain.getPrettyName());
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// Centres a 32x28 tile: for 38 pixels, x=3 and y=5.
		int x = (this.getWidth()-32)/2;
		int y = (this.getHeight()-28)/2;
		
		boolean issquare = (false);
		// Type 1 terrains draw as 60x60 squares, so x and y become (38-60)/2 = -11.
		if(Terrain.TERRAIN_INFOS.get(terrain.getName()).getType() == 1){
			issquare = true;
			x = (this.getWidth()-60)/2;
			y = (this.getHeight()-60)/2;
		}
		terrain.draw(g, true, x, y, true);
		terrain.drawIcon(g, x, y, true, issquare, true);
		terrain.drawFeature(g, x, y, true, true);
	}

	public Terrain getTerrain() {
		return terrain;
	}

}
