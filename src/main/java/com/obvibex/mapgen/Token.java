/*
 * Pairs a name with an image and an optional color. One constructor takes these objects directly.
 * The other parses a semicolon-separated property string: the first part is a resource path loaded
 * by setImage, and the optional second part is a packed RGB integer. The nested FeatureDecoration
 * holds text, font and color settings for a location.
 */
package com.obvibex.mapgen;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

public class Token
{
	private Image image;
	private String name;
	private Color color;
	
	public Token (String name, Image image, Color c)
	{
		this.name = name;
		this.image = image;
		color = c;
	}
	
	public Token (String name, String prop)
	{
		this.name = name;
		
		// For example "a.png;255" gives props[0]="a.png" and props[1]="255", so color becomes new
		// Color(255); with no second part, color stays null.
		String[] props = prop.split(";");
		
		setImage (props[0]);
		
		//color part is optional
		if (props.length>1 && props[1]!=null && !"".equals(props[1]))
		{
			color = new Color (Integer.parseInt(props[1]));
		}

	}
	
	public void setImage (String filename)
	{
		Image icon = null;

		try 
		{				
			BufferedImage im = null;
			
			ImageInputStream iis = new MemoryCacheImageInputStream(getClass().getResourceAsStream(filename));
			Iterator<ImageReader> irs = null;
			// Only names ending in png or gif choose readers; any other suffix leaves irs null, so
			// the image ends up null.
			if (filename.endsWith("png"))
			{
				irs = ImageIO.getImageReadersBySuffix("png");				
			}
			else if (filename.endsWith("gif"))
			{
				irs = ImageIO.getImageReadersBySuffix("gif");				
			}
			if (irs!=null)
			{
				// Each matching reader reads frame 0 from the same stream, so the last reader's
				// result is kept.
				while (irs.hasNext()) 
				{
					ImageReader ir = irs.next();
					ir.setInput (iis);
	
					im = ir.read(0);
				}
	
				icon = im;
			}
		} 
		catch (Exception e) 
		{
			// A missing resource or a read error lands here; icon stays null, so any earlier image
			// is cleared.
			e.printStackTrace();
			System.out.println("NO read:"+filename);
		}
		image=icon;
	}
	
	public class FeatureDecoration
	{
		public int loc, size;
		public String text, face, style;
		public Color color;

		public FeatureDecoration (int loc, String text, String face, String style, Integer size, Color c)
		{
			this.loc = loc;
			this.text = text;
			this.face = face;
			this.style = style;
			this.size = size;
			color = c;
		}
	}
	
}
