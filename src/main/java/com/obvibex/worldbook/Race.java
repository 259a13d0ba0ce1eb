/*
 * Plain holder for a race's name, subtypes and description; the constructor goes through the
 * setters, and the subtypes array is kept and returned as given, not copied.
 */
package com.obvibex.worldbook;

public class Race {
	private String name;
	private String[] subtypes;
	private String description;
	
	public Race( String n, String[] st, String d )
	{
		setName(n);
		setSubtypes(st);
		setDescription(d);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setSubtypes(String[] subtypes) {
		this.subtypes = subtypes;
	}

	public String[] getSubtypes() {
		return subtypes;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}	
	
}
