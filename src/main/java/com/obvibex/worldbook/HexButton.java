/*
 * A fixed 25 by 29 pixel button that draws its Hex over the normal button face and shows the hex
 * type as its tooltip, so h must not be null.
 */
package com.obvibex.worldbook;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

public class HexButton extends JButton
{
	private Hex hex;
	
	public HexButton( Hex h )
	{
		setHex(h);
		setPreferredSize(new Dimension(25,29));
		setMaximumSize(new Dimension(25,29));
		setMinimumSize(new Dimension(25,29));
		setSize(new Dimension(25,29));
		setToolTipText(h.getType());
	}
	
	public void paint(Graphics g)
	{
		super.paint(g);
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		hex.paint(g, 2,2,20f, 24f, Map.MODE.HORIZONTAL);
	}

	public void setHex(Hex hex) {
		this.hex = hex;
	}

	public Hex getHex() {
		return hex;
	}

}
