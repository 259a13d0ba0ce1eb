package com.obvibex.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * A grid of color swatches, filled row by row from the colors array.
 */
class SwatchPanel extends JPanel
{
	private static final int SIZE = 10;
	private static final int GAP = 1;
	protected int columns;
	protected int rows;
	protected Color[] colors;

	SwatchPanel(int columns, int rows)
	{
		this.columns = columns;
		this.rows = rows;
		colors = new Color[columns * rows];
		// Each swatch takes SIZE plus one GAP, and a final GAP closes the far edge. 31 columns
		// give 31*11+1 = 342 px.
		setPreferredSize(new Dimension(columns * (SIZE + GAP) + GAP, rows * (SIZE + GAP) + GAP));
	}

	/** The swatch color under the point, or null between and outside the swatches. */
	Color getColorForLocation(int x, int y)
	{
		// Integer division truncates toward zero, so x=0 also gives column 0. The x < GAP test
		// below is what rejects it.
		int column = (x - GAP) / (SIZE + GAP);
		int row = (y - GAP) / (SIZE + GAP);
		// A remainder of SIZE or more falls on the gap after a swatch. Swatch 0 covers x 1 to 10,
		// and x=11 gives (11-1)%11 = 10, so it returns null.
		if (x < GAP || y < GAP || column >= columns || row >= rows || (x - GAP) % (SIZE + GAP) >= SIZE || (y - GAP) % (SIZE + GAP) >= SIZE)
			return null;
		return colors[row * columns + column];
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		for (int i = 0; i < colors.length; i++)
		{
			int x = GAP + (i % columns) * (SIZE + GAP);
			int y = GAP + (i / columns) * (SIZE + GAP);
			g.setColor(colors[i]);
			g.fillRect(x, y, SIZE, SIZE);
			g.setColor(Color.BLACK);
			// drawRect covers width+1 pixels, so SIZE-1 keeps the outline on the same 10x10 pixels
			// as the fill.
			g.drawRect(x, y, SIZE - 1, SIZE - 1);
		}
	}
}
