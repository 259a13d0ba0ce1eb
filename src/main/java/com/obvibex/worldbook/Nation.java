/*
 * Holds a nation's name, government, cultures and rulers on top of the name, text and child list
 * kept by Information, and renders them as an HTML fragment in getInfo. A caller can pick a
 * government from GOVERNMENTS, ask numRulers how many ruler names that government needs, and then
 * pass those names to the constructor.
 */
package com.obvibex.worldbook;

import java.util.ArrayList;

public class Nation extends Information {
	private String name;
	private String[] cultures;
	private String government;
	private String[] rulers;

	public static final String[] GOVERNMENTS = {"Monarchy",		
		"Constitutional Monarchy",
		"Theocracy",
		"Representative Democracy",
		"Republic",
		"Dictatorial",
		"Oligarchy (eldest)",
		"Oligarchy (scholars)",
		"Oligarchy (military)"};

	/**
	 * Returns 2 for GOVERNMENTS[1] and a random 3 to 6 for any of the three oligarchies. The
	 * random count is a value in [0,4) plus 3, truncated, so 0.6 gives 5.4 and then 5. Every other
	 * name, including null or an unlisted one, gets 1.
	 */
	public static int numRulers(String governmenttype) {
		if (GOVERNMENTS[1].equals(governmenttype)) {
			return 2;
		}
		if (GOVERNMENTS[6].equals(governmenttype) || GOVERNMENTS[7].equals(governmenttype) || GOVERNMENTS[8].equals(governmenttype)) {
			return (int) ((Math.random() * 4) + 3);
		}
		return 1;
	}

	public Nation(String name, String[] cultures, String government, String[] rulers, String text) {
		// Every nation starts with an empty child list.
		super(name, text, new ArrayList());
		setName(name);
		setGovernment(government);
		setCultures(cultures);
		setRulers(rulers);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setCultures(String[] cultures) {
		this.cultures = cultures;
	}

	public String[] getCultures() {
		return cultures;
	}

	public void addCulture(String newc) {
		// Grows the array by one and copies the old entries across, so cultures must already be
		// non-null; the new culture always ends up last.
		String[] c2 = new String[cultures.length + 1];
		for (int i = 0; i < cultures.length; i++) {
			c2[i] = cultures[i];
		}
		c2[c2.length - 1] = newc;
		cultures = c2;
	}

	public String getInfo() {
		String html = "<h2>" + name + "</h2>\n<ul>\n";
		html += "<li>Government: " + government + "</li>";

		// Joins the names as "A, B, and C", and a single entry prints on its own with no "and".
		// Government is written even when it is null.
		if (cultures != null && cultures.length > 0) {
			html += "<li>Cultures: ";
			for (int i = 0; i < cultures.length - 1; i++) {
				html += cultures[i] + ", ";
			}
			if (cultures.length > 1) {
				html+= "and " + cultures[cultures.length - 1] + "</li>\n";
			}
			else {
				html += cultures[cultures.length - 1] + "</li>\n";    			
			}
		}

		if (rulers != null && rulers.length > 0) {
			html += "<li>Rulers: ";
			for (int i = 0; i < rulers.length - 1; i++) {
				html += rulers[i] + ", ";
			}
			if (rulers.length > 1) {
				html+= "and " + rulers[rulers.length - 1] + "</li>\n";
			}
			else {
				html += rulers[rulers.length - 1] + "</li>\n";    			
			}

		}
		html+="</ul>";

		return html;
	}

	public void setGovernment(String government) {
		this.government = government;
	}

	public String getGovernment() {
		return government;
	}

	public void setRulers(String[] rulers) {
		this.rulers = rulers;
	}

	public String[] getRulers() {
		return rulers;
	}


}
