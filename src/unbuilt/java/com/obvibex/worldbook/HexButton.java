/*
 * Shows one Hex inside a fixed 29 by 25 Swing button. The button paints itself normally, then
 * draws the hex over that with antialiasing, and shows the hex type as its tooltip.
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
    
    public HexButton(Hex h)
    {
         super();
         
         setHex(h);
         
         setPreferredSize(new Dimension(29, 25));
         setMaximumSize(new Dimension(29, 25));
         setMinimumSize(new Dimension(29, 25));
         setSize(new Dimension(28, 24));
         // The tooltip is set only here; a later setHex does not change it.
         setToolTipText(h.getType());
    }
    
     @Override
     public void paint(Graphics g)
     {    
         super.paint(g);
         ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
         // At offset 2, the hex's 24 by 20 box spans to (26,22), inside the 29 by 25 preferred
         // size.
         hex.paint(g, 2, 2);
     }
     
    public void setHex(Hex hex)
    {
        this.hex = hex;
    }
     
    public Hex getHex()
    {
        return hex;
    }
}
