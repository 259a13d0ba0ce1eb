/*
 * An Information entry that also holds a list of races and renders itself as HTML; when no races
 * are given, seven placeholder races are filled in.
 */
package com.obvibex.worldbook;

import java.util.List;

public class Overview extends Information
{
	
	private Race[] races;
	
	/**
	 * Uses a default set of races when none are given.
	 */
	public Overview(String title, String text, List<Information> i, Race[] races )
	{
		super( title, text, i );
		
		if( races == null)
			races = genRaces();
		setRaces(races);
	}	
	
	//placeholder race data
	public Race[] genRaces()
	{
		String[] subtypes = {""};
		// All seven share one subtypes array holding a single empty string.
		Race[] races = new Race[7];
		races[0] = new Race("Human", subtypes,"human desc");
		races[1] = new Race("Elf", subtypes,"elf desc");
		races[2] = new Race("Dwarf", subtypes,"dwarf desc");
		races[3] = new Race("Halfling", subtypes,"halfling desc");
		races[4] = new Race("Gnome", subtypes,"gnome desc");
		races[5] = new Race("Half-Orc", subtypes,"half-orc desc");
		races[6] = new Race("Half-Elf", subtypes,"half-elf desc");
		return races;
	}

	public void setRaces(Race[] races) {
		this.races = races;
	}

	public Race[] getRaces() {
		return races;
	}
	
	public String getInfo()
	{
		String html = "<h2>"+getTitle()+"</h2>\n<ul>\n";
		html += "<p>"+getText()+"</p>\n<ul>\n";
		// Races are joined with commas and the last one gets an and, e.g. Human, Elf, and Dwarf; a
		// single race is printed alone, and a null or empty array leaves out the item.
		if( races != null && races.length > 0 )
		{
			html += "<li>Races: ";
			for( int i=0;i<(races.length-1);i++ )
			{
				html += races[i].getName()+", ";
			}
			if(races.length > 1)
				html += "and "+races[races.length-1].getName()+"</li>\n";
			else
				html += races[races.length-1].getName()+"</li>\n";
		}
		html += "</ul>";
		return html;
	}

	
	

}
