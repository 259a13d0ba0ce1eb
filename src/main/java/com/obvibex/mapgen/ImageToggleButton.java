/*
 * A toggle button whose icon is drawn in code from its string rather than loaded from a file. A
 * string starting with "Text:" gives one or two centred lines of text, and "Simple Symbol:" gives
 * a small black shape. Any other string gives a sample line, built from the stored type, width,
 * style, texture and colour, drawn over three terrain tiles. The setters only store values, so the
 * icon reflects them only after createImageIcon runs again, for example through useSimpleIcons.
 * The map panel reference is used only to draw textured sample lines.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.terrain.Terrain;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public class ImageToggleButton extends JToggleButton {
    
	/**
	 * These three terrain tiles form the background of the sample-line icon and are placed
	 * relative to the button's current centre.
	 */
	Terrain t1=new Terrain("Blank");
	Terrain t2=new Terrain("Blank");
	Terrain t3=new Terrain("Blank");
	/**
	 * Only SNAP_TO_HEX_VERTICES is ever tested, so any other type value, including the default 0,
	 * draws the freehand sample.
	 */
	public static int FREEHAND=0;
	public static int SNAP_TO_HEX_VERTICES=1;
	int type;
	Line.Style lineStyle = Line.Style.SOLID;
	float lineWidth;
	Color color;
	/**
	 * The string is at once the tooltip, the id returned by getId, and the icon spec chosen by its
	 * prefix.
	 */
	String  string;
	
	String lineTexture;
	boolean useSimpleIcons=true;
	/** Set once the map panel exists; textured sample lines need its texture cache. */
	MapPanel mapPanel;
	
    /**
     * Only this constructor sets mapPanel; with the others it stays null and textured styles fall
     * back to MapPanel.drawLine.
     */
    public ImageToggleButton(String stringToDraw, MapPanel mp) {
    	this(stringToDraw);
    	this.mapPanel=mp;
    }
    
    public ImageToggleButton(String stringToDraw) {
    	this.string=stringToDraw;
    	setFont(new Font("Arial",Font.PLAIN,10));
    	this.setToolTipText(string);
    	
    	// Text icons later widen this 40x36 size in createImageIcon; the other icons keep it.
    	this.setSize(40,36);
    	this.setPreferredSize(new Dimension(40,36));
    }
    
    public ImageToggleButton(String stringToDraw, boolean useSimpleIcons) {
    	this.string=stringToDraw;
    	this.useSimpleIcons=useSimpleIcons;
    	setFont(new Font("Arial",Font.PLAIN,10));
    	this.setToolTipText(string);
    	
    	this.setSize(40,36);
    	this.setPreferredSize(new Dimension(40,36));
	
    }
  
	/**
	 * Reads a classpath resource with the first PNG reader, whatever the name's extension; any
	 * exception prints the name and yields null, as does having no PNG reader.
	 */
	protected BufferedImage getIcon(String fname){
		try{
	 		ImageInputStream iis = new MemoryCacheImageInputStream (getClass().getResourceAsStream(fname));
	 		Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("png");
	 		if(!irs.hasNext())
	 			return null;
	 		ImageReader ir = irs.next();
	 		ir.setInput(iis);
	 		BufferedImage icon=ir.read(0);
	 		return icon;	
	 	}catch(Exception e){
	 	    e.printStackTrace();
	 	    System.out.println("NO read:"+fname);
	 	    return null;
	 	}
	}
    
	public ImageIcon createImageIcon(){
		if(string.startsWith("Text:")){
			// Create string bounds
			String first;
			String second=null;
			// The text splits at the first space: "Text:Big Hill" gives "Big" and "Hill", while
			// "Text:Hill" gives only "Hill".
			if(string.contains(" ")){
				first=string.substring(string.indexOf(':')+1,string.indexOf(' '));
				second=string.substring(string.indexOf(' ')+1);
			}
			else
			first=string.substring(string.indexOf(':')+1);
			// Metrics come from the button font, the same Arial 10 used to draw, so the measured
			// widths fit the drawn text.
			FontMetrics fm=Toolkit.getDefaultToolkit().getFontMetrics(getFont());
			Rectangle2D bounds1=fm.getStringBounds(first, this.getGraphics());
			Rectangle2D bounds2=null;
			if(second!=null)
				bounds2=fm.getStringBounds(second, this.getGraphics());
			
			// The image is as wide as the longer line and always 30 pixels high.
			int w=(int)bounds1.getWidth();
			if(bounds2!=null && bounds2.getWidth()>w)
				w=(int)bounds2.getWidth();
			
			BufferedImage bi=new BufferedImage(w,30,BufferedImage.TYPE_INT_ARGB);
			Graphics g=bi.getGraphics();
			
			//Set generic preferences for the graphics
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			
			g.setFont(new Font("Arial",Font.PLAIN,10));
			g.setColor(Color.BLACK);
			// A single line is left-aligned with its baseline near 13 plus half its height; two
			// lines are each centred, for example a 20-pixel line in a 40-pixel image starts at
			// x=10.
			if(bounds2==null)
				g.drawString(first,0,13+(int)(bounds1.getHeight()/2));
			else{
				g.drawString(first,(int)((bi.getWidth()-bounds1.getWidth())/2),9+(int)(bounds1.getHeight()/2));
				g.drawString(second,(int)((bi.getWidth()-bounds2.getWidth())/2),22+(int)(bounds2.getHeight()/2));
			}
			// The button is the image width plus 10 but at least 45 wide: 28-pixel text gives 45,
			// 50-pixel text gives 60.
			this.setSize(new Dimension(Math.max(bi.getWidth()+10, 45),36));
			this.setPreferredSize(new Dimension(Math.max(bi.getWidth()+10, 45),36));
			return new ImageIcon(bi);
		}
		else if(string.startsWith("Simple Symbol:")){
			String symbol=string.substring(string.indexOf(':')+1);
			
			BufferedImage bi=new BufferedImage(30,30,BufferedImage.TYPE_INT_ARGB);
			Graphics g=bi.getGraphics();
			
			//Set generic preferences for the graphics
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			
			// Shapes are matched by contains in this order and the first match wins; "Ringed" is
			// checked on its own, so it can outline any shape or stand alone.
			if(symbol.contains("Circle")){
				g.setColor(Color.BLACK);
				g.fillOval(11, 11, 9, 9);
			}
			else if(symbol.contains("Square")){
				g.setColor(Color.BLACK);
				g.fillRect(11, 11, 9, 9);
			}
			else if(symbol.contains("Triangle")){
				g.setColor(Color.BLACK);
				int[] xs={15,21,9};
				int[] ys={9,20,20};
				g.fillPolygon(xs, ys, xs.length);
			}
			else if(symbol.contains("Three Dots")){
				g.setColor(Color.BLACK);
				g.fillOval(12, 7, 6, 6);
				g.fillOval(7, 17, 6, 6);
				g.fillOval(17, 17, 6, 6);
			}
			else if(symbol.contains("Star")){
				g.setColor(Color.BLACK);
				g.fillOval(8, 8, 15, 15);
				g.setColor(Color.WHITE);
				// The white polygon is cut into the filled black disc, which spans 8 to 23 on both
				// axes.
				int[] xs={15,18,21, 19, 20, 15, 11, 12, 8, 13};
				int[] ys={8,13,13, 16, 20, 17,20,16,13,13};
				g.fillPolygon(xs,ys,xs.length);
			}
			if(symbol.contains("Ringed")){
				g.setColor(Color.BLACK);
				g.drawOval(8, 8, 15, 15);
			}
			
			
			return new ImageIcon(bi);
		}
		BufferedImage bi=new BufferedImage(30,30,BufferedImage.TYPE_INT_ARGB);
		Graphics g=bi.getGraphics();
		
		//Set generic preferences for the graphics
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Offsets depend on the button size at call time: at 40x36 the tiles go to (-4,-10),
		// (-4,18) and (20,4).
		t1.draw(g, true, (getWidth()/2)-24, (getHeight()/2)-28,true);
		t2.draw(g, true, (getWidth()/2)-24, (getHeight()/2), true);
		t3.draw(g, true, (getWidth()/2), (getHeight()/2)-14, true);
		
		// The sample is laid out in 300-unit coordinates, so the width is scaled by 300/32: a
		// width of 4 becomes 37.5.
		Line l=new Line("whatever",color, lineWidth*300f/32f, lineStyle, type==SNAP_TO_HEX_VERTICES, Line.Creation_Style.BASIC);
		l.setTexturex(lineTexture);
		// The snapped sample is a three-point path; the freehand one is a seven-point path.
		if(type==SNAP_TO_HEX_VERTICES){
			l.addPtx(new Point(25,150));
			l.addPtx(new Point(175,150));
			l.addPtx(new Point(225,60));
		}
		else{
			l.addPtx(new Point(0,30));
			l.addPtx(new Point(38,54));
			l.addPtx(new Point(58,76));
			l.addPtx(new Point(110,152));
			l.addPtx(new Point(140,179));
			l.addPtx(new Point(186,158));
			l.addPtx(new Point(225,150));
		}
		// The factor 36/300 = 0.12 maps the sample onto the 30-pixel icon, so (225,150) lands at
		// (27,18).
		int tile_Edge=36;
		// The stroke width lineWidth*36/32 equals the 300-unit width after the same 0.12 scale.
		if(mapPanel!=null && (lineStyle==Line.Style.TEXTURED || lineStyle==Line.Style.TEXTURED_W_SIDEWALK))
			mapPanel.drawTexturedLine((Graphics2D)g, l, new BasicStroke(lineWidth*36f/32f), tile_Edge / 300f, 32f / 300f, false);
		else
			MapPanel.drawLine(g, l, tile_Edge / 300f, 32f / 300f, true, true, true,36);
		return new ImageIcon(bi);
	}
	
	/**
	 * Stores the flag, then rebuilds and installs the icon; this is what applies earlier setter
	 * calls.
	 */
	public void useSimpleIcons(boolean useSimpleIcons){
		this.useSimpleIcons=useSimpleIcons;
		setIcon(createImageIcon());
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}


	public String getId() {
		return string;
	}

	public void setLineStyle(Line.Style lineStyle) {
		this.lineStyle = lineStyle;
	}


	public void setLineTexture(String lineTexture) {
		this.lineTexture = lineTexture;
	}


	public void setColor(Color color) {
		this.color = color;
	}
}
