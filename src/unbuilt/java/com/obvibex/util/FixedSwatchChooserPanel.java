/*
 * A colour-chooser tab for JColorChooser. It shows a main swatch grid, a "Tinctures:"
 * recent-colour strip and a preview of the selected colour. The constructor fills the shared
 * NAMED_COLORS map from the static lineTextSettings (line colours 0 to 8) and from every terrain
 * that has a background colour. The chooser's install step calls buildChooser, which assembles the
 * widgets and hooks up two mouse listeners. A press on a main swatch updates the selection model
 * and the preview and adds that colour to the recent strip; a press on the recent strip updates
 * only the selection model and the preview.
 */
package com.obvibex.util;

import com.obvibex.mapgen.LineTextSettings;
import com.obvibex.mapgen.terrain.Terrain;
import com.obvibex.mapgen.terrain.TerrainInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;

public class FixedSwatchChooserPanel extends AbstractColorChooserPanel {
   SwatchPanel swatchPanel;
   RecentSwatchPanel recentSwatchPanel; 
   MouseListener mainSwatchListener;
   MouseListener recentSwatchListener;
   MouseListener furSwatchListener;
   JPanel selectedColorPanel;
   Color initialColor;
   /**
    * Must be assigned before any instance is constructed, because the constructor reads line
    * colours from it.
    */
   public static LineTextSettings lineTextSettings = null;

   /**
    * Used both as the visible heading and as the accessible name of the recent panel.
    */
   private static String recentStr = "Tinctures:";
	
	/**
	 * Display labels that also serve as keys in NAMED_COLORS.
	 */
	public static final String TEXT_MAJOR_BORDER = "Maj. Border";
  public static final String TEXT_MINOR_BORDER = "Min. Border";
  public static final String TEXT_SEA_FILL = "Sea Fill";
  public static final String TEXT_COASTLINE = "Coastline";
  public static final String TEXT_RIVER = "River";
  public static final String TEXT_ROAD = "Road";
  public static final String TEXT_TRAIL = "Trail";
  public static final String TEXT_ELEVATION = "Elevation";
  public static final String TEXT_SHIPPING = "Shipping";
  public static final String TEXT_OCEAN = "Ocean";
	public static final Color COLOR_MAJOR_BORDER = Color.RED;
	public static final Color COLOR_MINOR_BORDER = Color.RED;
	public static final Color COLOR_SEA_FILL = new Color(153,204,255);
	public static final Color COLOR_COASTLINE = new Color(153,204,255);
	public static final Color COLOR_RIVER = new Color(153,204,255);
	public static final Color COLOR_ROAD = new Color(1,1,1);
  public static final Color COLOR_TRAIL = new Color(235,214,110);
  public static final Color COLOR_ELEVATION = new Color(117,107,55);
  public static final Color COLOR_SHIPPING = new Color(255,255,255);

	/**
	 * Static and shared by every instance; each construction clears and rebuilds it. Because it is
	 * a TreeMap, entries iterate in alphabetical order of their labels.
	 */
	public static TreeMap<String, NamedColor> NAMED_COLORS = new TreeMap<>();
	
   
   public FixedSwatchChooserPanel(Color initialColor)
   {
      this.initialColor = initialColor;
      
      // Clearing first means a new instance drops any terrain entries left over from an earlier
      // build.
      NAMED_COLORS.clear();
      // Line colour indexes 0 to 8 map in order to major border, minor border, sea fill,
      // coastline, river, road, trail, elevation and shipping.
      NAMED_COLORS.put(TEXT_MAJOR_BORDER, new NamedColor(lineTextSettings.getLineColor(0),TEXT_MAJOR_BORDER));
      NAMED_COLORS.put(TEXT_MINOR_BORDER, new NamedColor(lineTextSettings.getLineColor(1),TEXT_MINOR_BORDER));
      NAMED_COLORS.put(TEXT_SEA_FILL, new NamedColor(lineTextSettings.getLineColor(2),TEXT_SEA_FILL));
      NAMED_COLORS.put(TEXT_COASTLINE, new NamedColor(lineTextSettings.getLineColor(3),TEXT_COASTLINE));
      NAMED_COLORS.put(TEXT_RIVER, new NamedColor(lineTextSettings.getLineColor(4),TEXT_RIVER));
      NAMED_COLORS.put(TEXT_ROAD, new NamedColor(lineTextSettings.getLineColor(5),TEXT_ROAD));
      NAMED_COLORS.put(TEXT_TRAIL, new NamedColor(lineTextSettings.getLineColor(6),TEXT_TRAIL));
      NAMED_COLORS.put(TEXT_ELEVATION, new NamedColor(lineTextSettings.getLineColor(7),TEXT_ELEVATION));
      NAMED_COLORS.put(TEXT_SHIPPING, new NamedColor(lineTextSettings.getLineColor(8),TEXT_SHIPPING));

      // Terrains without a background colour are skipped. A terrain whose name equals one of the
      // labels above replaces that entry, since put overwrites existing keys.
      for(TerrainInfo ti: Terrain.TERRAIN_INFOS.values())
         if(ti.getBackgroundColor()!=null)
         {
            NAMED_COLORS.put(ti.getName(),new NamedColor(ti.getBackgroundColor(),ti.getName()));
         }
   }
   
   /**
    * Reuses the look-and-feel's own swatch tab title, so this tab is labelled like the standard
    * swatches tab.
    */
   public String getDisplayName() {
      return UIManager.getString("ColorChooser.swatchesNameText");
   }
   
   /**
    * -1 means the tab has no keyboard mnemonic.
    */
   public int getMnemonic() {
      return -1;
   }
   
   public int getDisplayedMnemonicIndex() {
      return -1;
   }
   
   public Icon getSmallDisplayIcon() {
      return null;
   }
   
   public Icon getLargeDisplayIcon() {
      return null;
   }
   
   public void installChooserPanel(JColorChooser enclosingChooser) {
      super.installChooserPanel(enclosingChooser);
   }
   
   /**
    * Called from super.installChooserPanel. The main swatches and the preview go in the centre,
    * and the recent strip goes at the line end.
    */
   protected void buildChooser() {
      JPanel superHolder = new JPanel(new BorderLayout());
      
      swatchPanel = new MainSwatchPanel();
      swatchPanel.getAccessibleContext().setAccessibleName(getDisplayName());
      recentSwatchPanel = new RecentSwatchPanel();
      recentSwatchPanel.getAccessibleContext().setAccessibleName(recentStr);
      recentSwatchPanel.setFont(new Font("Arial", Font.PLAIN,9));
      
      mainSwatchListener = new MainSwatchListener();
      swatchPanel.addMouseListener(mainSwatchListener);
      recentSwatchListener = new RecentSwatchListener();
      recentSwatchPanel.addMouseListener(recentSwatchListener);
      
      JPanel mainHolder =    new JPanel(new BorderLayout());
      Border border = new CompoundBorder(new LineBorder(Color.black), new LineBorder(Color.white));
      mainHolder.setBorder(border);
      mainHolder.add(swatchPanel,BorderLayout.CENTER);
      JPanel mainWrapperHolder = new JPanel(new BorderLayout());
      mainWrapperHolder.add(mainHolder);
      
      JPanel selectedPanel = new JPanel(new BorderLayout());

      selectedPanel.add(new JLabel("Selected: "), BorderLayout.WEST);
      selectedColorPanel = new JPanel(new FlowLayout());
      selectedColorPanel.setPreferredSize(new Dimension(100, 30));

      // The selection model is set to the constructor's colour before the preview reads it back,
      // so the preview starts with that colour even if the chooser held another one.
      getColorSelectionModel().setSelectedColor(initialColor);
      selectedColorPanel.setBackground(getColorSelectionModel().getSelectedColor());
      selectedColorPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
      
      selectedPanel.add(selectedColorPanel, BorderLayout.CENTER);
      mainWrapperHolder.add(selectedPanel,BorderLayout.SOUTH);
      superHolder.add(mainWrapperHolder, BorderLayout.CENTER);
      
      JPanel recentAndFurHolder = new JPanel(new BorderLayout());
      recentAndFurHolder.setFont(new Font("Serif", Font.PLAIN,10));
      recentAndFurHolder.setBorder(border);
      
      JPanel recentHolder = new JPanel(new BorderLayout());
      JPanel furHolder = new JPanel(new BorderLayout());
      
      JLabel l = new JLabel(recentStr);
      l.setFont(new Font("Arial", Font.BOLD,11));
      l.setLabelFor(recentHolder);
      recentHolder.add(l,BorderLayout.NORTH);
      recentHolder.add(recentSwatchPanel,BorderLayout.CENTER);
      recentAndFurHolder.add(recentHolder, BorderLayout.WEST);
      
      //Layout for the recent swatch panel & recent.
      JPanel recentHolderHolder = new JPanel();
      // Puts the wider 10-pixel gap on the side facing the main swatches, whichever way the
      // component is oriented.
      if (getComponentOrientation().isLeftToRight()) {
         recentHolderHolder.setBorder(new EmptyBorder(2,10,2,2));
      } else {
         recentHolderHolder.setBorder(new EmptyBorder(2,2,2,10));
      }
      recentHolderHolder.add(recentAndFurHolder);
      
      superHolder.add(recentHolderHolder, BorderLayout.LINE_END);
      
      
      add(superHolder);
   }
   
   
   /**
    * Detaches both listeners and empties the panel; a later install builds everything again
    * through buildChooser.
    */
   public void uninstallChooserPanel(JColorChooser enclosingChooser) {
      super.uninstallChooserPanel(enclosingChooser);
      swatchPanel.removeMouseListener(mainSwatchListener);
      recentSwatchPanel.removeMouseListener(recentSwatchListener);
      swatchPanel = null;
      recentSwatchPanel = null;
      mainSwatchListener = null;
      recentSwatchListener = null;
      removeAll();   // strip out all the sub-components
   }
   
   
   /**
    * Left empty, so changes to the selection model made outside this panel do not update the
    * preview.
    */
   public void updateChooser() {
   }
   
   
   /**
    * Selects a colour from the recent strip without changing the order of the recent colours.
    */
   class RecentSwatchListener extends MouseAdapter implements Serializable {
      public void mousePressed(MouseEvent e) {
         Object o = recentSwatchPanel.getColorForLocation(e.getX(),e.getY());
         Color color = null;
         // If the press hits no colour, color stays null and null is passed to the selection model
         // and the preview.
         if(o instanceof Color)
            color = (Color)o;
         
         getColorSelectionModel().setSelectedColor(color);
         // After the background changes, validating and repainting makes the preview show the new
         // colour straight away.
         selectedColorPanel.removeAll();
         selectedColorPanel.setBackground(color);
         selectedColorPanel.invalidate();
         selectedColorPanel.validate();
         selectedColorPanel.repaint();
      }
   }
   
   /**
    * Selects a colour from the main grid and also records it as the most recent colour.
    */
   class MainSwatchListener extends MouseAdapter implements Serializable {
      public void mousePressed(MouseEvent e) {
         Object o = swatchPanel.getColorForLocation(e.getX(),e.getY());
         Color color = null;
         if(o instanceof Color)
            color = (Color)o;
         
         getColorSelectionModel().setSelectedColor(color);
         selectedColorPanel.removeAll();
         recentSwatchPanel.setMostRecentColor(color);
         selectedColorPanel.setBackground(color);
         selectedColorPanel.invalidate();
         selectedColorPanel.validate();
         selectedColorPanel.repaint();
      }
   }

   /**
    * Pairs a colour with a label; toString returns the label, so lists and combo boxes holding
    * these show the name.
    */
   class NamedColor
   {
      private String name;
      private Color color;

      public NamedColor(Color color,String name)
      {
         this.name = name;
         this.color = color;
      }

      public Color getColor() {return color;}
      public String getName() {return name;}

      @Override
      public String toString()
      {
         return name;
      }
   }

}
