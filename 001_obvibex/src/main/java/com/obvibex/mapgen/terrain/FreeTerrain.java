package com.obvibex.mapgen.terrain;

/**
 * A terrain icon placed freely on the map rather than in a hex. x and y are its centre in map space.
 */
public class FreeTerrain {

    public int x;
    public int y;
    public Terrain t;

    public FreeTerrain(int x, int y, Terrain t) {
        this.x = x;
        this.y = y;
        this.t = t;
    }
}
