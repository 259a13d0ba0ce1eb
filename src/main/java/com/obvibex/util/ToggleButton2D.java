/*
 * A toggle button whose text is drawn as a filled glyph outline, with an optional stroke of
 * configurable width and colour around the letters. paint first lets the normal button paint with
 * the foreground set to the background colour, so the built-in text disappears. It then draws the
 * text itself, centred, from a TextLayout outline. The setters store the value and repaint.
 */
package com.obvibex.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;

import javax.swing.JToggleButton;

public class ToggleButton2D extends JToggleButton
{
   /**
    * Stroke width for the letter outline; 0 or less means no outline is drawn.
    */
   float outlineSize = 0;
   Color outlineColor = Color.BLACK;
   
   public ToggleButton2D(String text)
   {
      super(text);
   }
   
   public void setOutlineSize(float f)
   {
      this.outlineSize = f;
      this.repaint();
   }
   
   public void setOutlineColor(Color c)
   {
      this.outlineColor = c;
      this.repaint();
   }
   
   public void paint(Graphics g)
   {
      Color fg=this.getForeground();
      Color bg=this.getBackground();
      // Swapping the foreground to the background colour before super.paint hides the standard
      // text; the original colour is restored right after.
      this.setForeground(bg);
      super.paint(g);
      this.setForeground(fg);
      this.setBackground(bg);
      
      ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
      ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
      Graphics2D g2 = (Graphics2D)g;
      FontRenderContext frc = g2.getFontRenderContext();
      TextLayout tl = new TextLayout(this.getText(),this.getFont(),frc);
      
      // near-white text gets a dark backing so it stays readable
      if(this.getForeground().getRed()>220 &&
            this.getForeground().getGreen()>220 &&
            this.getForeground().getBlue()>220)
      {
         g.setColor(Color.DARK_GRAY);
         g.fillRoundRect(3,2,this.getWidth()-6,this.getHeight()-4,5,5);
      }
      
      // Centres the text horizontally; for example, a 100-pixel-wide button with 40-pixel-wide
      // text starts at x = 30. The baseline sits half the text height below the vertical middle.
      Shape src = tl.getOutline(
            AffineTransform.getTranslateInstance(
                  (this.getWidth()-tl.getBounds().getWidth())/2,
                  (this.getHeight()/2+tl.getBounds().getHeight()/2)));
      
      // The stroke is drawn before the fill, so the fill covers the inner half of the stroke and
      // only the outer part shows as an outline.
      if(outlineSize>0)
      {
         g2.setColor(this.outlineColor);
         g2.setStroke(new BasicStroke(outlineSize));
         g2.draw(src);
      }
      g2.setColor(this.getForeground());
      g2.fill(src);
   }
}
