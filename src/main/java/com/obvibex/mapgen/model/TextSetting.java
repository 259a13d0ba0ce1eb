/*
 * Keeps a shared registry of named text styles (tags, font face, fill and outline colors, sizes
 * and an int style) and converts it to and from properties text. settingsToString writes a
 * tab-separated name list under textsettings and then seven keyed lines per setting; parseSettings
 * reads the list back and rebuilds each entry. Every numeric field falls back to a default when it
 * cannot be parsed, so a partly written entry still loads. Both methods share the TEXT_SETTINGS
 * map.
 */
package com.obvibex.mapgen.model;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class TextSetting {
	/**
	 * Keyed by each setting's name with spaces kept; settingsToString relies on that to look each
	 * entry up again by getName.
	 */
	public static final Map<String,TextSetting> TEXT_SETTINGS = new HashMap<String,TextSetting>();

	private String name;
	private String tags;
	private String fontFace;
	private Color color;
	private Color outlineColor;
	private float size;
	private float outlineSize;
	private int style; //(normal/bold/italic etc)

	public TextSetting(String name, String tags, String face, Color color, Color outline, float size, float outlineSize, int style) {
		this.name = name;
		this.tags = tags;
		this.fontFace = face;
		this.color = color;
		this.outlineColor = outline;
		this.size = size;
		this.outlineSize = outlineSize;
		this.style = style;

	}



	public String getName() {
		return name;
	}




	public void setName(String name) {
		this.name = name;
	}




	public String getTags() {
		return tags;
	}




	public void setTags(String tags) {
		this.tags = tags;
	}




	public String getFontFace() {
		return fontFace;
	}




	public void setFontFace(String fontFace) {
		this.fontFace = fontFace;
	}




	public Color getColor() {
		return color;
	}




	public void setColor(Color color) {
		this.color = color;
	}




	public Color getOutlineColor() {
		return outlineColor;
	}




	public void setOutlineColor(Color outlineColor) {
		this.outlineColor = outlineColor;
	}




	public float getSize() {
		return size;
	}




	public void setSize(float size) {
		this.size = size;
	}




	public float getOutlineSize() {
		return outlineSize;
	}




	public void setOutlineSize(float outlineSize) {
		this.outlineSize = outlineSize;
	}




	public int getStyle() {
		return style;
	}




	public void setStyle(int style) {
		this.style = style;
	}




	public static String settingsToString(){
		//Text Settings data
		StringBuilder sb = new StringBuilder();
		// The first line lists the raw names separated by tabs, for example
		// textsettings=Title<TAB>Small Label, which parseSettings splits on tabs.
		sb.append("textsettings="); //TODO:escaping
		Iterator<String> lskiter = TEXT_SETTINGS.keySet().iterator();
		while (lskiter.hasNext()) {
			sb.append(lskiter.next());

			if(lskiter.hasNext())
				sb.append("\t");
		}
		sb.append("\n");

		Iterator<TextSetting> lsiter = TEXT_SETTINGS.values().iterator();
		while(lsiter.hasNext()){
			TextSetting ls = lsiter.next();
			String symbolname = ls.getName();
			// Only the per-field keys replace spaces with underscores, so Small Label is written
			// as Small_Label.size=12.0 while the list keeps the space.
			String symbolkey = symbolname.replace(' ', '_');
			sb.append(symbolkey).append(".tags=").append(TEXT_SETTINGS.get(symbolname).getTags()).append("\n");
			// Colors are written as the signed int from getRGB and read back with new Color(int),
			// which drops alpha, so loaded colors are opaque.
			sb.append(symbolkey).append(".color=").append(TEXT_SETTINGS.get(symbolname).getColor().getRGB()).append("\n");
			sb.append(symbolkey).append(".outline-color=").append(TEXT_SETTINGS.get(symbolname).getOutlineColor().getRGB()).append("\n");
			sb.append(symbolkey).append(".style=").append(TEXT_SETTINGS.get(symbolname).getStyle()).append("\n");
			sb.append(symbolkey).append(".size=").append(TEXT_SETTINGS.get(symbolname).getSize()).append("\n");
			sb.append(symbolkey).append(".outline-size=").append(TEXT_SETTINGS.get(symbolname).getOutlineSize()).append("\n");
			// A null font face is appended as the text null, and parseSettings reads that back as
			// the string null.
			sb.append(symbolkey).append(".fontname=").append(TEXT_SETTINGS.get(symbolname).getFontFace()).append("\n");
		}

		return sb.toString();
	}



	public static void parseSettings(Properties props, boolean clear) {

		String symbolnames = props.getProperty("textsettings");
		if(clear){
			// Clearing happens before the list is checked, so with clear set, a file without
			// textsettings leaves the registry empty.
			TEXT_SETTINGS.clear();
		}
		//check to make sure this isn't an old file that doesn't have these elements
		if(symbolnames!=null){
			StringTokenizer st = new StringTokenizer(symbolnames, "\t");
			while(st.hasMoreTokens()){
				String symbolname = st.nextToken();
				System.out.println("TextSeeting parseSetting name:"+symbolname);
				String symbolkey = symbolname.replace(' ', '_');
				String tag = props.getProperty(symbolkey+".tags");

				Color c = Color.BLACK;
				String cs = props.getProperty(symbolkey+".color");
				try {
					// A missing or non-numeric color makes parseInt throw, and the catch keeps the
					// black default; the outline color below works the same way.
					c = new Color(Integer.parseInt(cs));
				} catch (Exception e){
					System.err.println("Error parsing color when importing text settings. String was:"+cs);
				}

				Color oc = Color.BLACK;
				String ocs = props.getProperty(symbolkey+".outline-color");
				try {
					oc = new Color(Integer.parseInt(ocs));
				} catch (Exception e){
					System.err.println("Error parsing outline color when importing text settings. String was:"+ocs);
				}

				// Style falls back to 0 when the entry is missing or not an int.
				int style = 0;
				String ss = props.getProperty(symbolkey+".style");
				try {
					style = Integer.parseInt(ss);
				} catch (Exception e){
					System.err.println("Error parsing style (int) when importing text settings. String was:"+ss);
				}

				// Both sizes fall back to 3.0 when missing or not a float, because parseFloat
				// throws on null and on bad text.
				float size = 3.0f;
				String ws = props.getProperty(symbolkey+".size");
				try {
					size = Float.parseFloat(ws);
				} catch (Exception e){
					System.err.println("Error parsing size (float) when importing text settings. String was:"+ws);
				}

				float outlinesize = 3.0f;
				String ows = props.getProperty(symbolkey+".outline-size");
				try {
					outlinesize = Float.parseFloat(ows);
				} catch (Exception e){
					System.err.println("Error parsing size (float) when importing text settings. String was:"+ows);
				}

				String face =  props.getProperty(symbolkey+".fontname");


				TextSetting ts = new TextSetting(symbolname, tag, face, c, oc, size, outlinesize, style);
				// An existing entry with the same name is replaced, so loading with clear off
				// merges over the current registry.
				TEXT_SETTINGS.put(symbolname, ts);
			}

		}
	}
}
