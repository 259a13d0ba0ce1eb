/*
 * Toggle button that carries two images and a string key, all unset by default.
 */
package com.obvibex.mapgen;

import java.awt.Image;

import javax.swing.JToggleButton;

public class MapItemToggleButton extends JToggleButton {
	Image simpleImage;
	Image semirealImage;
	String key = null;

}
