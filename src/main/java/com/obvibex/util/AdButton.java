/*
 * A fixed-size button that shows one promotional entry at a time, taken from a shared Properties
 * table whose keys have the form "n.link", "n.image" and "n.text". setOgrapher has to run before a
 * button is built, because until then the table is null and cycleAd returns without changing
 * anything. Each cycleAd call shows the entry at the shared counter and then advances that
 * counter. A click opens the current entry's link in a new browser window through the applet
 * context of the stored host.
 */
package com.obvibex.util;

import com.obvibex.mapgen.Ographer;

import java.applet.AppletContext;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class AdButton extends JButton implements ActionListener{
    private static final long serialVersionUID = 7336163121022955127L;
    String amazonLink="http://www.amazon.com/gp/redirect.html?ie=UTF8&location=http%3A%2F%2Fwww.amazon.com%2Fs%3Fie%3DUTF8%26x%3D0%26ref%255F%3Dnb%255Fss%255Ft%255F0%255F6%26y%3D0%26field-keywords%3Drole%2520playing%2520games%26url%3Dsearch-alias%253Dtoys-and-games%26sprefix%3Drole%2520p&tag=AFFILIATE_TAG&linkCode=ur2&camp=1789&creative=390957";
	
	/**
	 * Shared by all buttons and filled only by setOgrapher.
	 */
	static Properties properties=null;
	/**
	 * Loaded images keyed by image path and shared across buttons, so a path that loads once is
	 * not loaded again; a failed load is not stored and is retried on the next call.
	 */
	static Map<String,Image> images=new HashMap<String,Image>();
	/**
	 * Shared starting index: Math.random() is below 1, so times 3 truncates to 0, 1 or 2.
	 */
	static int counter = (int)(Math.random()*3);
	
	String link=null;
	
	static Ographer ographer = null;

	public AdButton()
	{
		Dimension dim = new Dimension(210,210);
		setPreferredSize(dim);
		setMinimumSize(dim);
		cycleAd();
		addActionListener(this);
	}
	
	public static void setOgrapher( Ographer h )
	{
		ographer = h;
				
		// A fresh table each call, so calling setOgrapher again replaces all earlier entries.
		properties=new Properties();
		
		properties.put("0.link", "http://www.amazon.com/gp/redirect.html?ie=UTF8&location=http%3A%2F%2Fwww.amazon.com%2Fs%3Fie%3DUTF8%26x%3D0%26ref%255F%3Dnb%255Fss%255Ft%255F0%255F6%26y%3D0%26field-keywords%3Drole%2520playing%2520games%26url%3Dsearch-alias%253Dtoys-and-games%26sprefix%3Drole%2520p&tag=AFFILIATE_TAG&linkCode=ur2&camp=1789&creative=390957");
		properties.put("0.image","terrain/images/ad-amazon.png");
		properties.put("0.text", "<html>Support Hexographer!\n "+
 "Make your next Amazon\n"+
 "purchase after\n"+
 "clicking this button.</html>");
		
		
		properties.put("1.link", "http://www.mapmaker.example/coat_of_arms/?src=hexographer");
		properties.put("1.image","terrain/images/ad-coa.png");
		properties.put("1.text", "<html>Make coats of arms for the nobles, countries and organizations of your game world.</html>");
		
		properties.put("2.link", "http://mapmaker.example/?page_id=199&src=hexographer");
		properties.put("2.image","na");
		properties.put("2.text", "<html>Read the tutorial to discover more Hexographer features.</html>");
		
		properties.put("3.link", "http://mapmaker.example/?page_id=160&src=hexographer");
		properties.put("3.image","terrain/images/ad-getpro.png");
		properties.put("3.text", "<html>Get Hexographer Pro!\n<br>$5/year or $25/lifetime:\n<br>*Run offline\n<br>*Use custom icons for terrain & features\n<br>*Expand maps by adding rows and/or columns\n<br>*Add detailed notes\n<br>Click for details (Opens new browser tab/window)</html>");
		
	}
	
	public void cycleAd()
	{
		if (properties == null) 
			return;
		
		link=properties.getProperty(counter+".link");
		
		String text=properties.getProperty(counter+".text");
		this.setToolTipText(text);
		
		String imagename=properties.getProperty(counter+".image");
		
		System.out.println("imagename:"+imagename);
			Image image=images.get(imagename);
			if (image==null)
			{
				image=Ographer.getIcon(this, imagename);
				if (image!=null){
					images.put(imagename,image);				
				}
			}
			
			System.out.println("text:"+text);
			// If no image could be loaded, the HTML text is shown on the button itself; otherwise
			// the text is cleared so only the icon shows.
			if (image==null)
			{
				setIcon(null);			
				setText(text);
			}
			else
			{
				setText("");
				setIcon(new ImageIcon(image));			
			}
		
		// Advance and wrap, so successive calls step 0 → 1 → 2 → 0 across all buttons.
		counter++;
		if (counter>=3)
			counter=0;
	}
	

	public void actionPerformed(ActionEvent ae) {
		try
		{
			// Any failure here, such as the host not yet being set or a malformed link, is printed
			// and the click has no other effect.
			AppletContext ac=ographer.getAppletContext();
			ac.showDocument(new URL(link),"_blank");
		    			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	
}
