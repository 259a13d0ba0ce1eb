/*
 * Draws a circle with a short red arc at a rotation angle in degrees, and centres a caption with a
 * 0 to 360 spinner (0.5 steps) inside it. The component uses no layout manager, so paintComponent
 * sizes and places the inner panel on every repaint before the circle is drawn over it by paint.
 */
package com.obvibex.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class RotationChooser extends JComponent
{
   private JPanel panel = new JPanel(new BorderLayout());
   private JSpinner rotationSpinner;
   private double value;
   
   public RotationChooser(String text, double initialvalue)
   {
      panel.add(new JLabel(text), BorderLayout.NORTH);
      
      this.value = initialvalue;
      // The initial value must not be negative: a negative remainder falls below the minimum of 0,
      // and SpinnerNumberModel rejects it.
      SpinnerNumberModel spinnermodel = new SpinnerNumberModel((value%360),0,360,.5);
      rotationSpinner = new JSpinner(spinnermodel);
      
      panel.add(rotationSpinner, BorderLayout.SOUTH);
      
      this.setPreferredSize(new Dimension(100,100));
      
      // With a null layout, the panel gets no size or position until paintComponent sets them.
      this.setLayout(null);
      this.add(panel);
   }
   
   public void paint(Graphics g)
   {
      super.paint(g);
      this.paintCircle(g);
   }
   
   public void paintCircle(Graphics g)
   {
      g.setColor(Color.BLACK);
      g.drawArc(5,5,this.getWidth()-10,this.getHeight()-10,0,360);
      // The red arc is about one degree wide around the angle. For example, value 90 gives start
      // (int)89.5 = 89 and end (int)90.5 = 90, so the extent is 1.
      int start = (int)(value-.5);
      if(start<0)
         start+=360;
      int end = (int)(value+.5);
      if(end>360)
         end-=360;
      g.setColor(Color.RED);
      g.drawArc(5,5,this.getWidth()-10,this.getHeight()-10,start,end-start);
   }
   
   public void paintComponent(Graphics g)
   {
      System.out.println("this:" + this.getSize());
      System.out.println("panel:" + panel.getPreferredSize());
      // Centres the panel at its preferred size. For example, a 100x100 component and an 80x40
      // panel give x = 10 and y = 30.
      panel.setSize(panel.getPreferredSize());
      int x = (this.getSize().width-panel.getPreferredSize().width)/2;
      int y = (this.getSize().height-panel.getPreferredSize().height)/2;
      panel.setLocation(x,y);
      super.paintComponent(g);
   }
}
