package com.obvibex.util;

import java.awt.Color;

/**
 * The main palette: a column of grays, then one column per hue, running from pale at the top
 * through full color to dark at the bottom.
 */
class MainSwatchPanel extends SwatchPanel
{
	MainSwatchPanel()
	{
		super(31, 9);
		for (int row = 0; row < rows; row++)
		{
			// The gray column runs from white in row 0 to black in the last row. With 9 rows, row
			// 4 is brightness 0.5.
			colors[row * columns] = Color.getHSBColor(0, 0, 1f - row / (rows - 1f));
			// Hue steps across columns 1 to 30. Saturation climbs from 0.2 to 1 over rows 0 to 4,
			// and brightness falls from 1 to 0.2 over rows 4 to 8.
			for (int column = 1; column < columns; column++)
				colors[row * columns + column] = Color.getHSBColor((column - 1f) / (columns - 1),
						Math.min(1f, (row + 1) / 5f), Math.min(1f, (rows - row) / 5f));
		}
	}
}
