package com.obvibex.worldbook;

import java.util.List;

/**
 * A node of the generated world: a title, a text and its child nodes (null for a leaf).
 * WorldBook shows the title in its tree and getInfo() in its HTML pane.
 */
public class Information
{
	private String title;
	private String text;
	List<Information> children;
	
	public Information(String title, String text, List<Information> children)
	{
		this.title = title;
		this.text = text;
		this.children = children;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getText()
	{
		return text;
	}
	
	/**
	 * Returns the node's HTML for the editor pane.
	 */
	public String getInfo()
	{
		return "<h2>" + title + "</h2>\n<p>" + text + "</p>";
	}
	
	/**
	 * A JTree's default renderer displays a node's toString, so this returns the bare title rather
	 * than the HTML from getInfo.
	 */
	public String toString()
	{
		return title;
	}
}
