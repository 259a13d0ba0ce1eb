/*
 * Button that rotates through promotional entries kept in a static Properties table. Each entry
 * has a link, an image name and tooltip text. setOgrapher must run first: it stores the object
 * that loads icons and supplies the applet context, and it fills the table. Every constructed
 * button then shows the next entry from a shared counter. Clicking the button opens that entry's
 * link in a new browser window through the applet context.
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

public class AdButton extends JButton implements ActionListener {

	String amazonLink = "http://www.amazon.com/gp/redirect.html?ie=UTF8&location=http%3A%2F%2Fwww.amazon.com%2Fs%3Fie%3DUTF8%26x%3D0%26ref%255F%3Dnb%255Fss%255Ft%255F0%255F6%26y%3D0%26field-keywords%3Drole%2520playing%2520games%26url%3Dsearch-alias%253Dtoys-and-games%26sprefix%3Drole%2520p&tag=YOUR_AFFILIATE_TAG&linkCode=ur2&camp=1789&creative=390957";
	static Properties properties = null;
	/**
	 * Static cache from image name to loaded image, shared by all buttons so each image is loaded
	 * once.
	 */
	static Map<String, Image> images = new HashMap<String, Image>();
	/**
	 * Static and shared, so each new button takes the next entry after the last one shown. It
	 * starts at a random value from 0 to 2.
	 */
	static int counter = (int)(Math.random()*3); //random starting ad so ads are spread across sources
	String link = null;
	static Ographer ographer;

	public AdButton() {
		Dimension dim = new Dimension(210, 210);
		this.setPreferredSize(dim);
		this.setMinimumSize(dim);

		// If setOgrapher has not run yet, this returns early and the button is left with no text,
		// icon or link.
		cycleAd();
		this.addActionListener(this);
	}

	public static void setOgrapher(Ographer h) {
		ographer = h;

		// Replaces any table built earlier with a fresh one each time it is called.
		properties = new Properties();
		properties.put("0.link", "http://www.amazon.com/gp/redirect.html?ie=UTF8&location=http%3A%2F%2Fwww.amazon.com%2Fs%3Fie%3DUTF8%26x%3D0%26ref%255F%3Dnb%255Fss%255Ft%255F0%255F6%26y%3D0%26field-keywords%3Drole%2520playing%2520games%26url%3Dsearch-alias%253Dtoys-and-games%26sprefix%3Drole%2520p&tag=YOUR_AFFILIATE_TAG&linkCode=ur2&camp=1789&creative=390957");
		properties.put("0.image", "terrain/images/ad-amazon.png");
		properties.put("0.text", "<html>Support Hexographer!\n Make your next Amazon\npurchase after\nclicking this button.</html>");
		properties.put("1.link", "http://www.mapsite.example/coat_of_arms/?src=hexographer");
		properties.put("1.image", "terrain/images/ad-coa.png");
		properties.put("1.text", "<html>Make coats of arms for the nobles, countries and organizations of your game world.</html>");
		properties.put("2.link", "http://mapsite.example/?page_id=199&src=hexographer");
		properties.put("2.image", "na");
		properties.put("2.text", "<html>Read the tutorial to discover more Hexographer features.</html>");
		properties.put("3.link", "http://mapsite.example/?page_id=160&src=hexographer");
		properties.put("3.image", "terrain/images/ad-getpro.png");
		properties.put("3.text", "<html>Get Hexographer Pro!\n<br>$5/year or $25/lifetime:\n<br>*Run offline\n<br>*Use custom icons for terrain & features\n<br>*Expand maps by adding rows and/or columns\n<br>*Add detailed notes\n<br>Click for details (Opens new browser tab/window)</html>");
	}

	/**
	 * Each entry is read with keys of the form counter plus ".link", ".text" or ".image".
	 */
	public void cycleAd() {
		if (properties==null) {
			return;
		}

		link = properties.getProperty(counter + ".link");
		String text = properties.getProperty(counter + ".text");
		this.setToolTipText(text);
		String imagename = properties.getProperty(counter+".image");
		System.out.println("imagename:"+imagename);
		Image image = images.get(imagename);
		if (image == null) {

			image = ographer.getIcon(imagename);
			if (image != null) {
				// Only successful loads are cached, so a name with no image is asked for again on
				// every cycle.
				images.put(imagename, image);
			}
		}
		System.out.println("text:"+text);
		// With no image, the entry's HTML text is shown on the button instead, and the icon is
		// cleared so an earlier ad's picture does not stay.
		if (image == null) {
			this.setIcon(null);
			this.setText(text);
		} else {
			this.setText("");
			this.setIcon(new ImageIcon(image));
		}

		counter++;
		// Wraps so counter only takes the values 0, 1 and 2. For example, after showing entry 2 it
		// becomes 3 and is reset to 0.
		if (counter >=3) {
			counter = 0;
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Any failure, such as a malformed or null link, is caught and only printed, so a click
		// never throws out of the listener.
		try {
			//Grab the applet context to use showDocument
			AppletContext ac = ographer.getAppletContext();
			ac.showDocument(new URL(link), "_blank");  //2nd argument opens in new tab/window
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
