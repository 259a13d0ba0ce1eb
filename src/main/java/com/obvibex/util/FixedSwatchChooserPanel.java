/*
 * A custom JColorChooser panel with a main swatch grid, a strip of recent colours and a box that
 * shows the selected colour. The constructor rebuilds the shared NAMED_COLORS map from
 * LineSetting.LINE_SETTINGS. buildChooser lays out the panels and seeds the selection model with
 * the initial colour. The two mouse listeners write a clicked colour into both the selection model
 * and the box, and clicks on the main grid also push that colour onto the recent strip.
 * uninstallChooserPanel detaches the listeners and drops the panel references, so buildChooser has
 * to run again before the panel is reused.
 */
package com.obvibex.util;

import com.obvibex.mapgen.LineSettingsUI;
import com.obvibex.mapgen.model.LineSetting;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.Iterator;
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
	    public static LineSettingsUI lineTextSettings;

	    /**
	     * Used both as the accessible name of the recent strip and as the text of its heading
	     * label.
	     */
	    private static String recentStr = "Tinctures:";
	    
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
	     * Static, so every instance shares it, and the TreeMap keeps the entries sorted by name.
	     */
	    public static TreeMap<String,NamedColor> NAMED_COLORS = new TreeMap<String,NamedColor>();
	           
	    public FixedSwatchChooserPanel(Color initialColor) {
	        this.initialColor = initialColor;
	        
	        // Each new panel empties and refills the map, so it reflects the line settings at the
	        // last construction; settings that share a name collapse into one entry, and the one
	        // seen later during iteration wins.
	        NAMED_COLORS.clear();
	        
	        Iterator<LineSetting> lsiter = LineSetting.LINE_SETTINGS.values().iterator();
	        while (lsiter.hasNext()){
	        	LineSetting ls = lsiter.next();
	        	NAMED_COLORS.put(ls.getName(),new NamedColor(ls.getColor(),ls.getName()));
	        }
	        
	    }

	    /**
	     * Uses the look-and-feel's standard title for the swatches tab.
	     */
	    public String getDisplayName() {
	        return UIManager.getString("ColorChooser.swatchesNameText");
	    }

	    /**
	     * -1 means the tab has no mnemonic key; getDisplayedMnemonicIndex likewise returns -1 for
	     * no underlined character.
	     */
	    public int getMnemonic() {
	        return -1;
	    }

	    public int getDisplayedMnemonicIndex() {
	        return -1;
	    }

	    /**
	     * Returning null for both icons gives the tab no icon.
	     */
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
	     * Invoked through installChooserPanel. The main grid sits in the centre with the
	     * "Selected:" row beneath it, and the recent strip sits at the line end.
	     */
	    @SuppressWarnings("serial")
		protected void buildChooser() {
	    	JPanel superHolder = new JPanel(new BorderLayout());

	        swatchPanel = new MainSwatchPanel();
	        swatchPanel.getAccessibleContext().setAccessibleName(getDisplayName());
	        recentSwatchPanel = new RecentSwatchPanel();
	        recentSwatchPanel.getAccessibleContext().setAccessibleName(recentStr);
	        recentSwatchPanel.setFont(new Font("Arial",Font.PLAIN,9));
	        mainSwatchListener = new MainSwatchListener();
	        swatchPanel.addMouseListener(mainSwatchListener);
	         
	        recentSwatchListener = new RecentSwatchListener();
	        recentSwatchPanel.addMouseListener(recentSwatchListener);

	        JPanel mainHolder = new JPanel(new BorderLayout());
	        // A black outer line around a white inner line; this same Border instance is reused
	        // for the recent holder.
	        Border border = new CompoundBorder(new LineBorder(Color.black),
	                new LineBorder(Color.white));
	        mainHolder.setBorder(border);
	        mainHolder.add(swatchPanel, BorderLayout.CENTER);
	        
	        JPanel mainWrapperHolder = new JPanel(new BorderLayout());
	        mainWrapperHolder.add(mainHolder);
	        
	        JPanel selectedPanel = new JPanel(new BorderLayout());
	        selectedPanel.add(new JLabel("Selected: "),BorderLayout.WEST);
	        selectedColorPanel = new JPanel(new FlowLayout());
	        
	        selectedColorPanel.setPreferredSize(new Dimension(100,30));
	        // Setting the model first and then reading it back keeps the chooser's starting colour
	        // and the box's background in agreement.
	        getColorSelectionModel().setSelectedColor(initialColor);
	        selectedColorPanel.setBackground(getColorSelectionModel().getSelectedColor());
	        selectedColorPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	        
	        selectedPanel.add(selectedColorPanel, BorderLayout.CENTER);

	        mainWrapperHolder.add(selectedPanel,BorderLayout.SOUTH);
	        
	        superHolder.add(mainWrapperHolder,BorderLayout.CENTER);

	        JPanel recentAndFurHolder = new JPanel(new BorderLayout());
	        recentAndFurHolder.setFont(new Font("Serif",Font.PLAIN,10));
	        recentAndFurHolder.setBorder(border);
	        JPanel recentHolder = new JPanel(new BorderLayout());
	        JPanel furHolder = new JPanel(new BorderLayout());

	        JLabel l = new JLabel(recentStr);
	        l.setFont(new Font("Arial",Font.BOLD,11));
	        l.setLabelFor(recentHolder);
	        recentHolder.add(l, BorderLayout.NORTH);
	        recentHolder.add(recentSwatchPanel, BorderLayout.CENTER);

	        recentAndFurHolder.add(recentHolder,BorderLayout.WEST);

	        JPanel recentHolderHolder = new JPanel();
	        // Places the 10-pixel gap on the side that faces the main grid: the left in a
	        // left-to-right layout, the right otherwise.
	        if (getComponentOrientation().isLeftToRight()) {
	            recentHolderHolder.setBorder(new EmptyBorder(2, 10, 2, 2));
	        } else {
	            recentHolderHolder.setBorder(new EmptyBorder(2, 2, 2, 10));
	        }
	        recentHolderHolder.add(recentAndFurHolder);
	        superHolder.add(recentHolderHolder, BorderLayout.LINE_END);
	        
	        add(superHolder);
	    }
	    

	    /**
	     * Listeners are removed before the fields are nulled, because removeMouseListener needs
	     * the live references; removeAll clears the children so that a later buildChooser starts
	     * empty.
	     */
	    public void uninstallChooserPanel(JColorChooser enclosingChooser) {
	        super.uninstallChooserPanel(enclosingChooser);
	        swatchPanel.removeMouseListener(mainSwatchListener);
	        recentSwatchPanel.removeMouseListener(recentSwatchListener);
	        swatchPanel = null;
	        recentSwatchPanel = null;
	        mainSwatchListener = null;
	        recentSwatchListener = null;
	        removeAll();
	    }
	    
	    /**
	        * Called by the JColorChooser when the ColorModel has changed. 
	        */
	      public void updateChooser() {
	      }

	    /**
	     * Selecting a recent colour updates the model and the box but leaves the recent strip
	     * unchanged.
	     */
	    class RecentSwatchListener extends MouseAdapter implements Serializable {

	        public void mousePressed(MouseEvent e) {
	            Object o = recentSwatchPanel.getColorForLocation(e.getX(),e.getY());
	            Color color = null;
	            // Any result that is not a Color leaves color null, and that null is passed to the
	            // model and the box as is.
	            if (o instanceof Color){
	                color = (Color)o;
	            }
	            getColorSelectionModel().setSelectedColor(color);
	            selectedColorPanel.removeAll();
	                    
	            selectedColorPanel.setBackground(color);
	            // Invalidate, validate and repaint make the box redraw with its new background
	            // right away.
	            selectedColorPanel.invalidate();
	            selectedColorPanel.validate();
	            selectedColorPanel.repaint();

	        }
	    }

	    class MainSwatchListener extends MouseAdapter implements Serializable {

	        public void mousePressed(MouseEvent e) {
	            Object o = swatchPanel.getColorForLocation(e.getX(),e.getY());
	            Color color = null;
	            if (o instanceof Color){
	                color = (Color)o;
	            }
	            getColorSelectionModel().setSelectedColor(color);
	            selectedColorPanel.removeAll();

	            // Only clicks on the main grid add to the recent strip.
	            recentSwatchPanel.setMostRecentColor(color);
	            
	            selectedColorPanel.setBackground(color);

	            selectedColorPanel.invalidate();
	            selectedColorPanel.validate();
	            selectedColorPanel.repaint();
	        }
	    }
	    
	    /**
	     * Pairs a colour with its name, and toString returns the name so that any component
	     * rendering it by toString shows the name.
	     */
	    class NamedColor{
	    	private String name;
	    	private Color color;
	    	
	    	public NamedColor(Color color, String name){
	    		this.name=name;
	    		this.color=color;
	    	}

			public Color getColor() {
				return this.color;
			}
			
			public String getName() {
				return this.name;
			}
			
			public String toString(){
				return name;
			}
	    	
	    }
	    
}
