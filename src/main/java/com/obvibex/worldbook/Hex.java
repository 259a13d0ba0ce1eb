/*
 * Represents one map hex by its terrain type string, an icy flag, a background color and a purpose
 * override, and paints it with AWT into a caller-supplied Graphics. paint builds the hexagon
 * outline for the orientation given by Map.MODE and picks a fill color from either the terrain
 * scheme or the nations scheme. It then fills the shape, draws a translucent black line-art glyph
 * scaled from a 20 by 24 grid, and strokes the outline in dark gray. Which scheme applies depends
 * on this hex's PURPOSE and, when that is NONE, on the shared static Map.bgMode. getElevation maps
 * the type string to a coarse height, and getXML writes the type and icy flag to a DOM element.
 */
package com.obvibex.worldbook;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Hex
{
	/**
	 * Names of the 24 terrain types, with "Empty" first; paint has a fill color for each of these
	 * strings, compared by exact, case-sensitive equality. Neither the constructor nor setType
	 * checks a type against this list.
	 */
	public static final String[] TYPES = new String[] { "Empty", "Ocean", "Farmland", "Grassland", "Hills", "Mountains",
			"Light Forest", "Heavy Forest", "Forested Hills", "Forested Mountains", "Light Evergreen", "Heavy Evergreen", "Evergreen Hills",
			"Evergreen Mountains", "Light Jungle", "Heavy Jungle", "Jungle Hills", "Jungle Mountains", "Badlands", "Rocky Desert", "Sandy Desert",
			"Swamp", "Volcano", "Icy" };

	/**
	 * Terrain name that drives the fill color, the glyph and the elevation; paint and getElevation
	 * call methods on it, so a null type makes them throw NullPointerException.
	 */
	private String type;
	/**
	 * Fill used only by the nations scheme, and only for types other than Empty and Ocean; it
	 * stays gray until setBackgroundColor is called.
	 */
	private Color backgroundColor=Color.GRAY;
	/**
	 * When set, the terrain scheme paints any non-Empty hex white and an Ocean hex also gets a
	 * wave mark; getXML writes the flag only when it is true.
	 */
	private boolean isIcy;

	/**
	 * Per-hex override of the map-wide background scheme: TERRAIN or NATIONS force that scheme for
	 * this hex, and NONE defers to Map.bgMode.
	 */
	public static enum PURPOSE
	{
		NONE, TERRAIN, NATIONS
	}

	private PURPOSE specialPurpose = PURPOSE.NONE;
	/**
	 * One 80 percent opaque source-over composite shared by every Hex; paint applies it only while
	 * drawing glyphs, so the fill and the outline do not use it.
	 */
	private static AlphaComposite translucentComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f);

	/**
	 * Stores the type through setType and sets nothing else, so a new hex is not icy, has a gray
	 * background and has purpose NONE.
	 */
	public Hex(String t)
	{
		setType(t);
	}

	public void setType(String type)
	{
		// Only replaces the string; the glyph, color and elevation follow on the next paint or
		// getElevation call.
		this.type = type;
	}

	public String getType()
	{
		return type;
	}

	/**
	 * Static across all hexes: the horizontal branch prints its first computed corner coordinates
	 * to standard output once per run and then stays quiet.
	 */
	static boolean first=true;
	/**
	 * Paints in a fixed order: build the hexagon, set the fill color, fill, switch to the
	 * translucent composite, draw the type's glyph, restore the composite, stroke the outline.
	 * basex and basey are the top-left of the w by h bounding box. g must be a Graphics2D or the
	 * cast below throws ClassCastException. Every coordinate is cast to int, which truncates
	 * toward zero.
	 */
	public void paint(Graphics g, int basex, int basey, float w, float h, Map.MODE mode)
	{

		Polygon p;
		// Vertical mode gives a hexagon with a flat top and bottom and points at left and right.
		// With basex 0, basey 0, w 40 and h 34 the corners are (0,17), (10,0), (30,0), (40,17),
		// (30,34), (10,34).
		if (mode == Map.MODE.VERTICAL)
		{
			int[] xs1 = { basex, (int) (basex + w / 4.0f), (int) (basex + w * 3.0f / 4.0f), (int) (basex + w), (int) (basex + w * 3.0f / 4.0f),
					(int) (basex + w / 4.0f) };
			int[] ys1 = { (int) (basey + h / 2.0f), basey, basey, (int) (basey + h / 2.0f), (int) (basey + h), (int) (basey + h) };
			p = new Polygon(xs1, ys1, xs1.length);
		}
		else
		{
			// Horizontal mode gives a pointed top and bottom with vertical sides at the quarter
			// heights; adding .5 before the cast rounds those heights instead of truncating them.
			// With basey 0 and h 42 the side corners land at 11 and 32, where plain truncation of
			// 10.5 and 31.5 would give 10 and 31.
			int[] xs1 = { basex, (int) (basex + w / 2.0f), (int) (basex + w), (int) (basex + w), (int) (basex + w / 2.0f), basex };
			int[] ys1 = { (int) (basey + h / 4.0f+.5), basey, (int) (basey + h / 4.0f+.5), (int) (basey + h * 3.0f / 4.0f+.5),
					(int) (basey + h), (int) (basey + h * 3.0f / 4.0f+.5)};
			p = new Polygon(xs1, ys1, xs1.length);

			// Prints the origin and the six corners of the first horizontal hex painted, then
			// clears the shared flag so no later call prints.
			if(first)
			{
				System.out.println("basex,basey:"+basex+","+basey);
				System.out.println("xs:"+xs1[0]+","+xs1[1]+","+xs1[2]+","+xs1[3]+","+xs1[4]+","+xs1[5]);
				System.out.println("ys:"+ys1[0]+","+ys1[1]+","+ys1[2]+","+ys1[3]+","+ys1[4]+","+ys1[5]);
				first=false;
			}
		}

		// The terrain scheme applies when this hex forces TERRAIN, or when it defers with NONE and
		// the map-wide mode is TERRAIN; a hex forced to NATIONS skips this scheme even in terrain
		// mode.
		if (specialPurpose == PURPOSE.TERRAIN || (specialPurpose == PURPOSE.NONE && Map.bgMode == Map.BG_MODE.TERRAIN))
		{
			// Empty is tested before the icy flag, so an icy Empty hex still fills black; the icy
			// test comes next, so icy overrides every other type, Ocean included.
			if (getType().equals("Empty"))
			{
				g.setColor(Color.BLACK);
			}
			else if (isIcy || getType().equals("Icy"))
			{
				g.setColor(Color.WHITE);
			}
			else if (getType().equals("Ocean"))
			{
				g.setColor(new Color(0, 102, 153));
			}
			else if (getType().equals("Farmland"))
			{
				g.setColor(new Color(190, 225, 137));
			}
			else if (getType().equals("Grassland"))
			{
				g.setColor(new Color(231, 247, 156));
			}
			else if (getType().equals("Hills"))
			{
				g.setColor(new Color(208, 186, 80));
			}
			else if (getType().equals("Mountains"))
			{
				g.setColor(new Color(178, 128, 0));
			}
			else if (getType().equals("Volcano"))
			{
				g.setColor(new Color(218, 143, 0));
			}
			else if (getType().equals("Light Forest"))
			{
				g.setColor(new Color(149, 198, 99));
			}
			else if (getType().equals("Heavy Forest"))
			{
				g.setColor(new Color(122, 173, 67));
			}
			else if (getType().equals("Forested Hills"))
			{
				g.setColor(new Color(142, 189, 82));
			}
			else if (getType().equals("Forested Mountains"))
			{
				g.setColor(new Color(135, 146, 51));
			}
			else if (getType().equals("Light Evergreen"))
			{
				g.setColor(new Color(57, 145, 45));
			}
			else if (getType().equals("Heavy Evergreen"))
			{
				g.setColor(new Color(47, 118, 33));
			}
			else if (getType().equals("Evergreen Hills"))
			{
				g.setColor(new Color(72, 138, 33));
			}
			else if (getType().equals("Evergreen Mountains"))
			{
				g.setColor(new Color(102, 118, 33));
			}
			else if (getType().equals("Light Jungle"))
			{
				g.setColor(new Color(85, 158, 100));
			}
			else if (getType().equals("Heavy Jungle"))
			{
				g.setColor(new Color(77, 143, 90));
			}
			else if (getType().equals("Jungle Hills"))
			{
				g.setColor(new Color(70, 133, 82));
			}
			else if (getType().equals("Jungle Mountains"))
			{
				g.setColor(new Color(54, 113, 66));
			}
			else if (getType().equals("Swamp"))
			{
				g.setColor(new Color(155, 214, 180));
			}
			else if (getType().equals("Badlands"))
			{
				g.setColor(new Color(255, 204, 102));
			}
			else if (getType().equals("Rocky Desert"))
			{
				g.setColor(new Color(240, 225, 113));
			}
			else if (getType().equals("Sandy Desert"))
			{
				g.setColor(new Color(248, 240, 133));
			}
			else
			{
				// A type not matched above is only printed to standard output; the Graphics keeps
				// whatever color it already had, and the fill uses that color.
				System.out.println(getType());
			}
		}
		else if (specialPurpose == PURPOSE.NATIONS || (specialPurpose == PURPOSE.NONE && Map.bgMode == Map.BG_MODE.NATIONS))
		{
			// In the nations scheme only Empty and Ocean keep fixed colors, the same black and
			// blue as in the terrain scheme; every other type, icy or not, takes backgroundColor.
			// If neither scheme applies, no color is set here and the fill uses g's current color.
			if (getType().equals("Empty"))
			{
				g.setColor(Color.BLACK);
			}
			else if (getType().equals("Ocean"))
			{
				g.setColor(new Color(0, 102, 153));
			}
			else
			{
				// backgroundColor starts gray, so a hex that was never given a color fills gray
				// here.
				g.setColor(backgroundColor);
			}
		}

		// The fill is drawn before the composite changes, so it uses whatever composite g arrived
		// with.
		g.fillPolygon(p);

		Graphics2D g2d = (Graphics2D) g;
		// The original composite is saved so it can be put back before the outline, leaving g as
		// it was found apart from its color.
		Composite originalcomposite = g2d.getComposite();
		g2d.setComposite(translucentComposite);

		// In horizontal mode only the glyph origin moves, 2 pixels left and 2 down; polygon p was
		// built earlier, so the fill and the outline do not shift.
		if (mode == Map.MODE.HORIZONTAL)
		{
			basex -= 2;
			basey += 2;
		}

		// Glyph points are written on a 20 by 24 grid and scaled to the hex. For w 40 and h 48
		// both factors are 2, so the grid point (12, 6) lands at basex plus 24, basey plus 12.
		double wfactor = w / 20.0;
		double hfactor = h / 24.0;

		// An icy Ocean hex gets a wavy line of five segments across its middle in ocean blue,
		// drawn over the white that the terrain scheme gives it; in the nations scheme the same
		// line lies on the blue fill.
		if (getType().equals("Ocean") && isIcy())
		{
			g.setColor(new Color(0, 102, 153));
			g.drawLine((int) (basex + 7.0 * wfactor), (int) (basey + 11.0 * hfactor), (int) (basex + 9.0 * wfactor), (int) (basey + 10.0 * hfactor));
			g.drawLine((int) (basex + 9.0 * wfactor), (int) (basey + 10.0 * hfactor), (int) (basex + 11.0 * wfactor), (int) (basey + 10.0 * hfactor));
			g.drawLine((int) (basex + 11.0 * wfactor), (int) (basey + 10.0 * hfactor), (int) (basex + 13.0 * wfactor), (int) (basey + 11.0 * hfactor));
			g.drawLine((int) (basex + 13.0 * wfactor), (int) (basey + 11.0 * hfactor), (int) (basex + 15.0 * wfactor), (int) (basey + 11.0 * hfactor));
			g.drawLine((int) (basex + 15.0 * wfactor), (int) (basey + 11.0 * hfactor), (int) (basex + 17.0 * wfactor), (int) (basey + 10.0 * hfactor));
		}

		// Each type below draws at most one glyph: the checks are separate ifs, but they compare
		// against distinct exact strings, so only one can match. Empty, Farmland, Icy and non-icy
		// Ocean draw no glyph.
		if (getType().equals("Mountains"))
		{
			g.setColor(Color.BLACK);

			// Mountains is a single caret, two strokes from (8,14) up to the peak at (12,6) and
			// down to (16,14).
			g.drawLine((int) (basex + 8.0 * wfactor), (int) (basey + 14.0 * hfactor), (int) (basex + 12.0 * wfactor), (int) (basey + 6.0 * hfactor));
			g.drawLine((int) (basex + 12.0 * wfactor), (int) (basey + 6.0 * hfactor), (int) (basex + 16.0 * wfactor), (int) (basey + 14.0 * hfactor));
		}
		if (getType().equals("Volcano"))
		{
			g.setColor(Color.BLACK);

			// Volcano is a flat-topped cone whose rim runs from (11,8) to (13,8).
			g.drawLine((int) (basex + 8.0 * wfactor), (int) (basey + 14.0 * hfactor), (int) (basex + 11.0 * wfactor), (int) (basey + 8.0 * hfactor));
			g.drawLine((int) (basex + 11.0 * wfactor), (int) (basey + 8.0 * hfactor), (int) (basex + 13.0 * wfactor), (int) (basey + 8.0 * hfactor));
			g.drawLine((int) (basex + 13.0 * wfactor), (int) (basey + 8.0 * hfactor), (int) (basex + 16.0 * wfactor), (int) (basey + 14.0 * hfactor));

			g.setColor(Color.RED);
			// The red oval sits above the rim, spanning grid x 9 to 15 and y 2 to 6.
			g.fillOval( (int) (basex + 9.0 * wfactor), (int) (basey + 2.0 * hfactor), (int)(6.0*wfactor), (int)(4.0*hfactor));

		}
		if (getType().equals("Hills"))
		{
			g.setColor(Color.BLACK);

			// Hills is a lower, rounded outline of five segments that rises from (8,14) to a flat
			// top at y 8 and returns to (16,14).
			g.drawLine((int) (basex + 8.0 * wfactor), (int) (basey + 14.0 * hfactor), (int) (basex + 9.0 * wfactor), (int) (basey + 10.0 * hfactor));
			g.drawLine((int) (basex + 9.0 * wfactor), (int) (basey + 10.0 * hfactor), (int) (basex + 11.0 * wfactor), (int) (basey + 8.0 * hfactor));
			g.drawLine((int) (basex + 11.0 * wfactor), (int) (basey + 8.0 * hfactor), (int) (basex + 13.0 * wfactor), (int) (basey + 8.0 * hfactor));
			g.drawLine((int) (basex + 13.0 * wfactor), (int) (basey + 8.0 * hfactor), (int) (basex + 15.0 * wfactor), (int) (basey + 10.0 * hfactor));
			g.drawLine((int) (basex + 15.0 * wfactor), (int) (basey + 10.0 * hfactor), (int) (basex + 16.0 * wfactor), (int) (basey + 14.0 * hfactor));

		}

		if (getType().equals("Light Forest"))
		{
			g.setColor(Color.BLACK);

			// A tree is an 8 by 8 filled circle with a trunk line dropping from inside the circle
			// to below it; Light Forest draws one, centered at grid x 12.
			g.fillOval((int) (basex + 8.0 * wfactor), (int) (basey + 4.0 * hfactor), (int) (8.0 * wfactor), (int) (8.0 * hfactor));

			g.drawLine((int) (basex + 12.0 * wfactor), (int) (basey + 9.0 * hfactor), (int) (basex + 12.0 * wfactor), (int) (basey + 16.0 * hfactor));
		}
		if (getType().equals("Heavy Forest"))
		{
			g.setColor(Color.BLACK);

			// Heavy Forest draws three trees: the middle one first and slightly higher, then left
			// and right trees whose circles overlap it.
			g.fillOval((int) (basex + 8.0 * wfactor), (int) (basey + 3.0 * hfactor), (int) (8.0 * wfactor), (int) (8.0 * hfactor));
			g.drawLine((int) (basex + 12.0 * wfactor), (int) (basey + 9.0 * hfactor), (int) (basex + 12.0 * wfactor), (int) (basey + 14.0 * hfactor));

			g.fillOval((int) (basex + 4.0 * wfactor), (int) (basey + 5.0 * hfactor), (int) (8.0 * wfactor), (int) (8.0 * hfactor));
			g.drawLine((int) (basex + 8.0 * wfactor), (int) (basey + 9.0 * hfactor), (int) (basex + 8.0 * wfactor), (int) (basey + 16.0 * hfactor));

			g.fillOval((int) (basex + 12.0 * wfactor), (int) (basey + 5.0 * hfactor), (int) (8.0 * wfactor), (int) (8.0 * hfactor));
			g.drawLine((int) (basex + 16.0 * wfactor), (int) (basey + 9.0 * hfactor), (int) (basex + 16.0 * wfactor), (int) (basey + 16.0 * hfactor));

		}
		if (getType().equals("Forested Hills"))
		{
			g.setColor(Color.BLACK);
			// Forested Hills combines a small tree on the left with the Hills outline, shifted
			// right and shortened; the same hill strokes are reused for Evergreen Hills and Jungle
			// Hills.
			g.fillOval((int) (basex + 5.0 * wfactor), (int) (basey + 3.0 * hfactor), (int) (8.0 * wfactor), (int) (8.0 * hfactor));
			g.drawLine((int) (basex + 9.0 * wfactor), (int) (basey + 9.0 * hfactor), (int) (basex + 9.0 * wfactor), (int) (basey + 14.0 * hfactor));

			g.drawLine((int) (basex + 11.0 * wfactor), (int) (basey + 16.0 * hfactor), (int) (basex + 12.0 * wfactor), (int) (basey + 13.0 * hfactor));
			g.drawLine((int) (basex + 12.0 * wfactor), (int) (basey + 13.0 * hfactor), (int) (basex + 14.0 * wfactor), (int) (basey + 11.0 * hfactor));
			g.drawLine((int) (basex + 14.0 * wfactor), (int) (basey + 11.0 * hfactor), (int) (basex + 15.0 * wfactor), (int) (basey + 11.0 * hfactor));
			g.drawLine((int) (basex + 15.0 * wfactor), (int) (basey + 11.0 * hfactor), (int) (basex + 17.0 * wfactor), (int) (basey + 13.0 * hfactor));
			g.drawLine((int) (basex + 17.0 * wfactor), (int) (basey + 13.0 * hfactor), (int) (basex + 18.0 * wfactor), (int) (basey + 16.0 * hfactor));

		}
		if (getType().equals("Forested Mountains"))
		{
			g.setColor(Color.BLACK);
			g.fillOval((int) (basex + 5.0 * wfactor), (int) (basey + 3.0 * hfactor), (int) (8.0 * wfactor), (int) (8.0 * hfactor));
			g.drawLine((int) (basex + 9.0 * wfactor), (int) (basey + 9.0 * hfactor), (int) (basex + 9.0 * wfactor), (int) (basey + 14.0 * hfactor));

			// The right half is a smaller Mountains caret peaking at (14,10).
			g.drawLine((int) (basex + 11.0 * wfactor), (int) (basey + 16.0 * hfactor), (int) (basex + 14.0 * wfactor), (int) (basey + 10.0 * hfactor));
			g.drawLine((int) (basex + 14.0 * wfactor), (int) (basey + 10.0 * hfactor), (int) (basex + 17.0 * wfactor), (int) (basey + 16.0 * hfactor));
		}
		if (getType().equals("Light Evergreen"))
		{
			g.setColor(Color.BLACK);
			// An evergreen is a filled triangle with a trunk line; Light Evergreen has one, with
			// its apex at (12,3).
			int[] x2s = { (int) (basex + 8.0 * wfactor), (int) (basex + 12.0 * wfactor), (int) (basex + 16.0 * wfactor) };
			int[] y2s = { (int) (basey + 14.0 * hfactor), (int) (basey + 3.0 * hfactor), (int) (basey + 14.0 * hfactor) };
			Polygon p2 = new Polygon(x2s, y2s, x2s.length);
			g.fillPolygon(p2);
			g.drawLine((int) (basex + 12.0 * wfactor), (int) (basey + 9.0 * hfactor), (int) (basex + 12.0 * wfactor), (int) (basey + 16.0 * hfactor));

		}
		if (getType().equals("Heavy Evergreen"))
		{
			g.setColor(Color.BLACK);

			// Heavy Evergreen draws the center tree first, then left and right trees two grid
			// units lower; the right one reaches grid x 20, the right edge of the grid.
			int[] x4s = { (int) (basex + 8.0 * wfactor), (int) (basex + 12.0 * wfactor), (int) (basex + 16.0 * wfactor) };
			int[] y4s = { (int) (basey + 13.0 * hfactor), (int) (basey + 2.0 * hfactor), (int) (basey + 13.0 * hfactor) };
			Polygon p4 = new Polygon(x4s, y4s, x4s.length);
			g.fillPolygon(p4);
			g.drawLine((int) (basex + 12.0 * wfactor), (int) (basey + 8.0 * hfactor), (int) (basex + 12.0 * wfactor), (int) (basey + 16.0 * hfactor));

			int[] x3s = { (int) (basex + 4.0 * wfactor), (int) (basex + 8.0 * wfactor), (int) (basex + 12.0 * wfactor) };
			int[] y3s = { (int) (basey + 15.0 * hfactor), (int) (basey + 4.0 * hfactor), (int) (basey + 15.0 * hfactor) };
			Polygon p3 = new Polygon(x3s, y3s, x3s.length);
			g.fillPolygon(p3);
			g.drawLine((int) (basex + 8.0 * wfactor), (int) (basey + 9.0 * hfactor), (int) (basex + 8.0 * wfactor), (int) (basey + 17.0 * hfactor));

			int[] x2s = { (int) (basex + 12.0 * wfactor), (int) (basex + 16.0 * wfactor), (int) (basex + 20.0 * wfactor) };
			int[] y2s = { (int) (basey + 15.0 * hfactor), (int) (basey + 4.0 * hfactor), (int) (basey + 15.0 * hfactor) };
			Polygon p2 = new Polygon(x2s, y2s, x2s.length);
			g.fillPolygon(p2);
			g.drawLine((int) (basex + 16.0 * wfactor), (int) (basey + 9.0 * hfactor), (int) (basex + 16.0 * wfactor), (int) (basey + 17.0 * hfactor));

		}
		if (getType().equals("Evergreen Hills"))
		{
			g.setColor(Color.BLACK);
			// This triangle's base is uneven: y 12 on the left corner and 13 on the right.
			int[] x3s = { (int) (basex + 4.0 * wfactor), (int) (basex + 8.0 * wfactor), (int) (basex + 12.0 * wfactor) };
			int[] y3s = { (int) (basey + 12.0 * hfactor), (int) (basey + 2.0 * hfactor), (int) (basey + 13.0 * hfactor) };
			Polygon p3 = new Polygon(x3s, y3s, x3s.length);
			g.fillPolygon(p3);
			g.drawLine((int) (basex + 8.0 * wfactor), (int) (basey + 9.0 * hfactor), (int) (basex + 8.0 * wfactor), (int) (basey + 15.0 * hfactor));

			g.drawLine((int) (basex + 11.0 * wfactor), (int) (basey + 16.0 * hfactor), (int) (basex + 12.0 * wfactor), (int) (basey + 13.0 * hfactor));
			g.drawLine((int) (basex + 12.0 * wfactor), (int) (basey + 13.0 * hfactor), (int) (basex + 14.0 * wfactor), (int) (basey + 11.0 * hfactor));
			g.drawLine((int) (basex + 14.0 * wfactor), (int) (basey + 11.0 * hfactor), (int) (basex + 15.0 * wfactor), (int) (basey + 11.0 * hfactor));
			g.drawLine((int) (basex + 15.0 * wfactor), (int) (basey + 11.0 * hfactor), (int) (basex + 17.0 * wfactor), (int) (basey + 13.0 * hfactor));
			g.drawLine((int) (basex + 17.0 * wfactor), (int) (basey + 13.0 * hfactor), (int) (basex + 18.0 * wfactor), (int) (basey + 16.0 * hfactor));

		}
		if (getType().equals("Evergreen Mountains"))
		{
			g.setColor(Color.BLACK);
			int[] x3s = { (int) (basex + 4.0 * wfactor), (int) (basex + 8.0 * wfactor), (int) (basex + 12.0 * wfactor) };
			int[] y3s = { (int) (basey + 12.0 * hfactor), (int) (basey + 2.0 * hfactor), (int) (basey + 13.0 * hfactor) };
			Polygon p3 = new Polygon(x3s, y3s, x3s.length);
			g.fillPolygon(p3);
			g.drawLine((int) (basex + 8.0 * wfactor), (int) (basey + 9.0 * hfactor), (int) (basex + 8.0 * wfactor), (int) (basey + 15.0 * hfactor));

			g.drawLine((int) (basex + 11.0 * wfactor), (int) (basey + 16.0 * hfactor), (int) (basex + 14.0 * wfactor), (int) (basey + 10.0 * hfactor));
			g.drawLine((int) (basex + 14.0 * wfactor), (int) (basey + 10.0 * hfactor), (int) (basex + 17.0 * wfactor), (int) (basey + 16.0 * hfactor));
		}

		if (getType().equals("Light Jungle"))
		{
			g.setColor(Color.BLACK);

			// A jungle tree is a 12-point filled palm outline with a trunk; these are its x and y
			// corners on the grid, listed in drawing order.
			int[] x2s = { (int) (basex + 6.0 * wfactor), (int) (basex + 11.0 * wfactor), (int) (basex + 13.0 * wfactor), (int) (basex + 13.0 * wfactor),
					(int) (basex + 18.0 * wfactor), (int) (basex + 14.0 * wfactor), (int) (basex + 17.0 * wfactor), (int) (basex + 13.0 * wfactor),
					(int) (basex + 12.0 * wfactor), (int) (basex + 10.0 * wfactor), (int) (basex + 7.0 * wfactor), (int) (basex + 9.0 * wfactor) };
			int[] y2s = { (int) (basey + 7.0 * hfactor), (int) (basey + 7.0 * hfactor), (int) (basey + 3.0 * hfactor), (int) (basey + 7.0 * hfactor),
					(int) (basey + 5.0 * hfactor), (int) (basey + 9.0 * hfactor), (int) (basey + 11.0 * hfactor), (int) (basey + 11.0 * hfactor),
					(int) (basey + 9.0 * hfactor), (int) (basey + 11.0 * hfactor), (int) (basey + 11.0 * hfactor), (int) (basey + 9.0 * hfactor) };
			Polygon p2 = new Polygon(x2s, y2s, x2s.length);
			g.fillPolygon(p2);

			g.drawLine((int) (basex + 12.0 * wfactor), (int) (basey + 9.0 * hfactor), (int) (basex + 12.0 * wfactor), (int) (basey + 16.0 * hfactor));
		}
		if (getType().equals("Heavy Jungle"))
		{
			g.setColor(Color.BLACK);

			int[] x4s = { (int) (basex + 6.0 * wfactor), (int) (basex + 11.0 * wfactor), (int) (basex + 13.0 * wfactor), (int) (basex + 13.0 * wfactor),
					(int) (basex + 18.0 * wfactor), (int) (basex + 14.0 * wfactor), (int) (basex + 17.0 * wfactor), (int) (basex + 13.0 * wfactor),
					(int) (basex + 12.0 * wfactor), (int) (basex + 10.0 * wfactor), (int) (basex + 7.0 * wfactor), (int) (basex + 9.0 * wfactor) };
			int[] y4s = { (int) (basey + 7.0 * hfactor), (int) (basey + 7.0 * hfactor), (int) (basey + 3.0 * hfactor), (int) (basey + 7.0 * hfactor),
					(int) (basey + 5.0 * hfactor), (int) (basey + 9.0 * hfactor), (int) (basey + 11.0 * hfactor), (int) (basey + 11.0 * hfactor),
					(int) (basey + 9.0 * hfactor), (int) (basey + 11.0 * hfactor), (int) (basey + 11.0 * hfactor), (int) (basey + 9.0 * hfactor) };
			Polygon p4 = new Polygon(x4s, y4s, x4s.length);
			g.fillPolygon(p4);
			g.drawLine((int) (basex + 12.0 * wfactor), (int) (basey + 9.0 * hfactor), (int) (basex + 12.0 * wfactor), (int) (basey + 16.0 * hfactor));

			// The left palm is the center outline moved about 3 left and 1 down; the right palm
			// below is moved exactly 3 right and 1 down, so it reaches grid x 21, past the grid's
			// width of 20.
			int[] x3s = { (int) (basex + 3.0 * wfactor), (int) (basex + 8.0 * wfactor), (int) (basex + 8.0 * wfactor), (int) (basex + 8.0 * wfactor),
					(int) (basex + 15.0 * wfactor), (int) (basex + 11.0 * wfactor), (int) (basex + 14.0 * wfactor), (int) (basex + 10.0 * wfactor),
					(int) (basex + 9.0 * wfactor), (int) (basex + 7.0 * wfactor), (int) (basex + 4.0 * wfactor), (int) (basex + 6.0 * wfactor) };
			int[] y3s = { (int) (basey + 8.0 * hfactor), (int) (basey + 8.0 * hfactor), (int) (basey + 4.0 * hfactor), (int) (basey + 8.0 * hfactor),
					(int) (basey + 6.0 * hfactor), (int) (basey + 10.0 * hfactor), (int) (basey + 12.0 * hfactor), (int) (basey + 12.0 * hfactor),
					(int) (basey + 10.0 * hfactor), (int) (basey + 12.0 * hfactor), (int) (basey + 12.0 * hfactor), (int) (basey + 10.0 * hfactor) };
			Polygon p3 = new Polygon(x3s, y3s, x3s.length);
			g.fillPolygon(p3);
			g.drawLine((int) (basex + 9.0 * wfactor), (int) (basey + 10.0 * hfactor), (int) (basex + 9.0 * wfactor), (int) (basey + 17.0 * hfactor));

			int[] x2s = { (int) (basex + 9.0 * wfactor), (int) (basex + 14.0 * wfactor), (int) (basex + 16.0 * wfactor), (int) (basex + 16.0 * wfactor),
					(int) (basex + 21.0 * wfactor), (int) (basex + 17.0 * wfactor), (int) (basex + 20.0 * wfactor), (int) (basex + 16.0 * wfactor),
					(int) (basex + 15.0 * wfactor), (int) (basex + 13.0 * wfactor), (int) (basex + 10.0 * wfactor), (int) (basex + 12.0 * wfactor) };
			int[] y2s = { (int) (basey + 8.0 * hfactor), (int) (basey + 8.0 * hfactor), (int) (basey + 4.0 * hfactor), (int) (basey + 8.0 * hfactor),
					(int) (basey + 6.0 * hfactor), (int) (basey + 10.0 * hfactor), (int) (basey + 12.0 * hfactor), (int) (basey + 12.0 * hfactor),
					(int) (basey + 10.0 * hfactor), (int) (basey + 12.0 * hfactor), (int) (basey + 12.0 * hfactor), (int) (basey + 10.0 * hfactor) };
			Polygon p2 = new Polygon(x2s, y2s, x2s.length);
			g.fillPolygon(p2);
			g.drawLine((int) (basex + 15.0 * wfactor), (int) (basey + 10.0 * hfactor), (int) (basex + 15.0 * wfactor), (int) (basey + 17.0 * hfactor));

		}
		if (getType().equals("Jungle Hills"))
		{
			g.setColor(Color.BLACK);

			// The palm here is the Light Jungle outline moved exactly 3 left and 1 up, leaving
			// room on the right for the hill strokes.
			int[] x2s = { (int) (basex + 3.0 * wfactor), (int) (basex + 8.0 * wfactor), (int) (basex + 10.0 * wfactor), (int) (basex + 10.0 * wfactor),
					(int) (basex + 15.0 * wfactor), (int) (basex + 11.0 * wfactor), (int) (basex + 14.0 * wfactor), (int) (basex + 10.0 * wfactor),
					(int) (basex + 9.0 * wfactor), (int) (basex + 7.0 * wfactor), (int) (basex + 4.0 * wfactor), (int) (basex + 6.0 * wfactor) };
			int[] y2s = { (int) (basey + 6.0 * hfactor), (int) (basey + 6.0 * hfactor), (int) (basey + 2.0 * hfactor), (int) (basey + 6.0 * hfactor),
					(int) (basey + 4.0 * hfactor), (int) (basey + 8.0 * hfactor), (int) (basey + 10.0 * hfactor), (int) (basey + 10.0 * hfactor),
					(int) (basey + 8.0 * hfactor), (int) (basey + 10.0 * hfactor), (int) (basey + 10.0 * hfactor), (int) (basey + 8.0 * hfactor) };
			Polygon p2 = new Polygon(x2s, y2s, x2s.length);
			g.fillPolygon(p2);
			g.drawLine((int) (basex + 9.0 * wfactor), (int) (basey + 8.0 * hfactor), (int) (basex + 9.0 * wfactor), (int) (basey + 15.0 * hfactor));

			g.drawLine((int) (basex + 11.0 * wfactor), (int) (basey + 16.0 * hfactor), (int) (basex + 12.0 * wfactor), (int) (basey + 13.0 * hfactor));
			g.drawLine((int) (basex + 12.0 * wfactor), (int) (basey + 13.0 * hfactor), (int) (basex + 14.0 * wfactor), (int) (basey + 11.0 * hfactor));
			g.drawLine((int) (basex + 14.0 * wfactor), (int) (basey + 11.0 * hfactor), (int) (basex + 15.0 * wfactor), (int) (basey + 11.0 * hfactor));
			g.drawLine((int) (basex + 15.0 * wfactor), (int) (basey + 11.0 * hfactor), (int) (basex + 17.0 * wfactor), (int) (basey + 13.0 * hfactor));
			g.drawLine((int) (basex + 17.0 * wfactor), (int) (basey + 13.0 * hfactor), (int) (basex + 18.0 * wfactor), (int) (basey + 16.0 * hfactor));

		}
		if (getType().equals("Jungle Mountains"))
		{
			g.setColor(Color.BLACK);

			int[] x2s = { (int) (basex + 3.0 * wfactor), (int) (basex + 8.0 * wfactor), (int) (basex + 10.0 * wfactor), (int) (basex + 10.0 * wfactor),
					(int) (basex + 15.0 * wfactor), (int) (basex + 11.0 * wfactor), (int) (basex + 14.0 * wfactor), (int) (basex + 10.0 * wfactor),
					(int) (basex + 9.0 * wfactor), (int) (basex + 7.0 * wfactor), (int) (basex + 4.0 * wfactor), (int) (basex + 6.0 * wfactor) };
			int[] y2s = { (int) (basey + 6.0 * hfactor), (int) (basey + 6.0 * hfactor), (int) (basey + 2.0 * hfactor), (int) (basey + 6.0 * hfactor),
					(int) (basey + 4.0 * hfactor), (int) (basey + 8.0 * hfactor), (int) (basey + 10.0 * hfactor), (int) (basey + 10.0 * hfactor),
					(int) (basey + 8.0 * hfactor), (int) (basey + 10.0 * hfactor), (int) (basey + 10.0 * hfactor), (int) (basey + 8.0 * hfactor) };
			Polygon p2 = new Polygon(x2s, y2s, x2s.length);
			g.fillPolygon(p2);
			g.drawLine((int) (basex + 9.0 * wfactor), (int) (basey + 8.0 * hfactor), (int) (basex + 9.0 * wfactor), (int) (basey + 15.0 * hfactor));

			// The same caret as in Forested Mountains and Evergreen Mountains, peaking at (14,10).
			g.drawLine((int) (basex + 11.0 * wfactor), (int) (basey + 16.0 * hfactor), (int) (basex + 14.0 * wfactor), (int) (basey + 10.0 * hfactor));
			g.drawLine((int) (basex + 14.0 * wfactor), (int) (basey + 10.0 * hfactor), (int) (basex + 17.0 * wfactor), (int) (basey + 16.0 * hfactor));
		}

		if (getType().equals("Grassland"))
		{
			g.setColor(Color.BLACK);
			// Grassland is three vertical tufts, with the middle one raised two grid units above
			// the outer pair.
			g.drawLine((int) (basex + 12.0 * wfactor), (int) (basey + 10.0 * hfactor), (int) (basex + 12.0 * wfactor), (int) (basey + 14.0 * hfactor));
			g.drawLine((int) (basex + 9.0 * wfactor), (int) (basey + 12.0 * hfactor), (int) (basex + 9.0 * wfactor), (int) (basey + 16.0 * hfactor));
			g.drawLine((int) (basex + 15.0 * wfactor), (int) (basey + 12.0 * hfactor), (int) (basex + 15.0 * wfactor), (int) (basey + 16.0 * hfactor));
		}

		if (getType().equals("Swamp"))
		{
			g.setColor(Color.BLACK);

			// Swamp reuses the small left tree and adds two reeds running from y 15 up to y 11.
			g.fillOval((int) (basex + 5.0 * wfactor), (int) (basey + 3.0 * hfactor), (int) (8.0 * wfactor), (int) (8.0 * hfactor));
			g.drawLine((int) (basex + 9.0 * wfactor), (int) (basey + 9.0 * hfactor), (int) (basex + 9.0 * wfactor), (int) (basey + 14.0 * hfactor));

			g.drawLine((int) (basex + 13.0 * wfactor), (int) (basey + 15.0 * hfactor), (int) (basex + 13.0 * wfactor), (int) (basey + 11.0 * hfactor));
			g.drawLine((int) (basex + 16.0 * wfactor), (int) (basey + 15.0 * hfactor), (int) (basex + 16.0 * wfactor), (int) (basey + 11.0 * hfactor));
		}

		if (getType().equals("Badlands"))
		{
			g.setColor(Color.BLACK);

			// Badlands is a flat-topped mesa: two uprights joined by a bar at y 8.
			g.drawLine((int) (basex + 9.0 * wfactor), (int) (basey + 14.0 * hfactor), (int) (basex + 9.0 * wfactor), (int) (basey + 8.0 * hfactor));
			g.drawLine((int) (basex + 9.0 * wfactor), (int) (basey + 8.0 * hfactor), (int) (basex + 15.0 * wfactor), (int) (basey + 8.0 * hfactor));
			g.drawLine((int) (basex + 15.0 * wfactor), (int) (basey + 8.0 * hfactor), (int) (basex + 15.0 * wfactor), (int) (basey + 14.0 * hfactor));
		}
		if (getType().equals("Rocky Desert"))
		{
			g.setColor(Color.BLACK);

			// Rocky Desert draws two 5-unit stones; Sandy Desert below draws three smaller 3-unit
			// grains on the same baseline.
			g.fillOval((int) (basex + 6.0 * wfactor), (int) (basey + 12.0 * hfactor), (int) (5.0 * wfactor), (int) (5.0 * hfactor));
			g.fillOval((int) (basex + 13.0 * wfactor), (int) (basey + 12.0 * hfactor), (int) (5.0 * wfactor), (int) (5.0 * hfactor));
		}
		if (getType().equals("Sandy Desert"))
		{
			g.setColor(Color.BLACK);

			g.fillOval((int) (basex + 6.0 * wfactor), (int) (basey + 12.0 * hfactor), (int) (3.0 * wfactor), (int) (3.0 * hfactor));
			g.fillOval((int) (basex + 11.0 * wfactor), (int) (basey + 12.0 * hfactor), (int) (3.0 * wfactor), (int) (3.0 * hfactor));
			g.fillOval((int) (basex + 16.0 * wfactor), (int) (basey + 12.0 * hfactor), (int) (3.0 * wfactor), (int) (3.0 * hfactor));
		}

		// Restoring the composite first means the border is drawn under g's original compositing;
		// the outline uses p, so it ignores the horizontal glyph shift.
		g2d.setComposite(originalcomposite);
		g.setColor(Color.DARK_GRAY);
		g.drawPolygon(p);

	}

	/**
	 * Changes only the icy look and the XML flag; the type string is untouched, so getElevation
	 * ignores this flag.
	 */
	public void setIcy(boolean isIcy)
	{
		this.isIcy = isIcy;
	}

	public boolean isIcy()
	{
		return isIcy;
	}

	/**
	 * Derives a coarse height from substrings of the type, tested in this order: Ocean gives -3,
	 * Mountains 5, Hills 3, Empty 0, and anything else 1.
	 */
	public int getElevation()
	{
		if (type.contains("Ocean"))
			return -3;
		// Because contains is used, Forested, Evergreen and Jungle Mountains all give 5 and their
		// Hills variants give 3; Volcano and Icy fall through to 1.
		if (type.contains("Mountains"))
			return 5;
		if (type.contains("Hills"))
			return 3;
		if (type.contains("Empty"))
			return 0;
		return 1;

	}

	/**
	 * Only paint's nations scheme reads this value, and only for hexes that are neither Empty nor
	 * Ocean.
	 */
	public void setBackgroundColor(Color backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public Color getBackgroundColor()
	{
		return backgroundColor;
	}

	/**
	 * TERRAIN or NATIONS pins this hex to that color scheme whatever Map.bgMode is; NONE makes it
	 * follow Map.bgMode again.
	 */
	public void setSpecialPurpose(PURPOSE specialPurpose)
	{
		this.specialPurpose = specialPurpose;
	}

	public PURPOSE getSpecialPurpose()
	{
		return specialPurpose;
	}

	/**
	 * Builds a hex element that holds the type and, only when true, an icy attribute. The element
	 * is created by doc but not appended, so the caller must add it. Background color and purpose
	 * are not written.
	 */
	public Element getXML(Document doc)
	{
		Element hex = doc.createElement("hex");
		hex.setAttribute("type", type);
		if (isIcy)
			hex.setAttribute("icy", "true");

		return hex;
	}
}
