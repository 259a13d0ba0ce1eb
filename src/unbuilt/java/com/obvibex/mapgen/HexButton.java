/*
 * A fixed 64x64 toggle button that displays one terrain. It paints the normal button first, then
 * draws the terrain's background, icon and feature on top, and uses the terrain's pretty name as
 * its tooltip.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.terrain.Terrain;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JToggleButton;

public class HexButton extends JToggleButton {

    Terrain terrain;

    public HexButton(Terrain terrain) {
        super();
        this.terrain=terrain;

        int dim=38;
        dim = 64;
        this.setSize(new Dimension(dim, dim));
        this.setPreferredSize(new Dimension(dim, dim));
        this.setMinimumSize(new Dimension(dim, dim));
        this.setMaximumSize(new Dimension(dim, dim));
        this.setToolTipText(terrain.getPrettyName());
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        // Hex art is centred in a 32x28 box, at x=16 and y=18 on a 64-pixel button; square
        // terrain, type 1, uses a 60x60 box at 2,2.
        int x=(this.getWidth()-32)/2;
        int y=(this.getHeight()-28)/2;

        boolean issquare=false;
        if (Terrain.TERRAIN_INFOS.get(terrain.getName()).getType()==1) { // Square terrain
            issquare=true;
            x=(this.getWidth()-60)/2;
            y=(this.getHeight()-60)/2;
        }

        terrain.draw(g, true, x, y, true); // Draw background for transparency
        terrain.drawIcon(g, x, y, true, issquare, true);
        terrain.drawFeature(g, x, y, true, true);
    }


    public Terrain getTerrain() {
        return this.terrain;
    }

}
