/*
 * Plain holder of street-generation parameters, set and read directly through package-private
 * fields.
 */
package com.obvibex.mapgen;

public class StreetGenConfig {
	int		mapWidth;
	int		mapHeight;
	double segmentLength;
	boolean isCircular;
	int		numStreets;
	int 	variance;
	double 	skipChance;
	int	 	numStreetLinks;
	int 	numLongerStreets;
	int		numShorterStreets;

}
