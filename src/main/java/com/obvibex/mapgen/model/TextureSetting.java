/*
 * Keeps a shared registry of named textures, each with an image, a fallback color, a custom flag
 * and the file name it came from, and converts it to and from properties text. parseSettings reads
 * the tab-separated name list under textures and resolves each image first through
 * Ographer.getIcon and then from the file path; settingsToString writes the list and three keyed
 * lines per texture. Both methods use the TEXTURES map, keyed by the name with spaces kept.
 */
package com.obvibex.mapgen.model;

import com.obvibex.mapgen.Ographer;
import com.obvibex.mapgen.Util;

import java.awt.Color;
import java.awt.Image;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class TextureSetting {
    public static final Map<String, TextureSetting> TEXTURES = new HashMap<>();

	/**
	 * The fields have no setters, so outside this package a texture cannot change after it is
	 * built.
	 */
	String name;
	Image image;
	Color fallbackColor;

	boolean customTexture;
	String filename;

	public TextureSetting(String name, Image image, Color fallbackcolor, boolean customtexture, String filename){
		this.name=name;
		this.image = image;
		this.fallbackColor = fallbackcolor;
		this.customTexture = customtexture;
		this.filename = filename;
	}

	public String getName() {
		return name;
	}

	public Image getImage() {
		return image;
	}

	public Color getFallbackColor() {
		return fallbackColor;
	}

	public boolean isCustomTexture() {
		return customTexture;
	}

	public String getFilename() {
		return filename;
	}

	public static void parseSettings(Object o, Properties props, boolean clear) {
		String names = props.getProperty("textures");
		if(clear){
			TEXTURES.clear();
		}
		if(names!=null){
			StringTokenizer st = new StringTokenizer(names, "\t");
			while(st.hasMoreTokens()){
				String name = st.nextToken();
				String key = name.replace(' ', '_');

				Color c = Color.BLACK;
				String cs = props.getProperty(key+".color");
				try {
					c = new Color(Integer.parseInt(cs));
				} catch (Exception e){
					System.err.println("Error parsing color when importing line settings. String was:"+cs);
				}

				String iconfilename = props.getProperty(key+".image");
				Image image= Ographer.getIcon(o, iconfilename);
				// Boolean.valueOf gives true only for the text true in any case, so a missing or
				// other value makes the texture non-custom.
				Boolean iscustom = Boolean.valueOf(props.getProperty(key+".iscustom"));

				// The file is read from the path as given only when the icon lookup found nothing
				// and the name is not blank; the image can still end up null, while the fallback
				// color is always stored.
				if(image==null && iconfilename!=null && !iconfilename.trim().equals("")) {
					image = Util.readImage(iconfilename);
				}
				TEXTURES.put(name, new TextureSetting(name, image, c, iscustom, iconfilename));
			}
		}

		System.out.println("#####Textures:"+TEXTURES.size());

	}

	public static String settingsToString(){
		//Texture Settings data
		StringBuilder sb = new StringBuilder();
		sb.append("textures="); //TODO:escaping
		Iterator<String> lskiter = TEXTURES.keySet().iterator();
		while (lskiter.hasNext()) {
			sb.append(lskiter.next());

			if(lskiter.hasNext())
				sb.append("\t");
		}
		sb.append("\n");

		Iterator<TextureSetting> lsiter = TEXTURES.values().iterator();
		while(lsiter.hasNext()){
			TextureSetting ls = lsiter.next();
			String symbolname = ls.getName();
			String symbolkey = symbolname.replace(' ', '_');
			// The file name is written as stored, so a texture without one is written as the text
			// null.
			sb.append(symbolkey).append(".image=").append(ls.getFilename()).append("\n");
			sb.append(symbolkey).append(".color=").append(ls.getFallbackColor().getRGB()).append("\n");
			sb.append(symbolkey).append(".iscustom=").append(ls.isCustomTexture()).append("\n");
		}

		return sb.toString();
	}

}
