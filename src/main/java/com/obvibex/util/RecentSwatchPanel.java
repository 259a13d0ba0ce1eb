package com.obvibex.util;

import java.awt.Color;
import java.util.Arrays;

/**
 * The recently picked colors, newest first; unused swatches are light gray.
 */
class RecentSwatchPanel extends SwatchPanel
{
	RecentSwatchPanel()
	{
		super(5, 7);
		// Every slot starts light gray, so getColorForLocation returns a colour even for swatches
		// that have never been picked.
		Arrays.fill(colors, Color.LIGHT_GRAY);
	}

	void setMostRecentColor(Color c)
	{
		// This shifts every colour one slot toward the end and drops the last one, then puts the
		// new colour first. A colour picked twice takes two slots.
		System.arraycopy(colors, 0, colors, 1, colors.length - 1);
		colors[0] = c;
		repaint();
	}
}
