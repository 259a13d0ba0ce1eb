/*
 * Describes a religion's name, type, source culture, domains and holy symbol on top of
 * Information's name, text and child list, and renders it as HTML in getInfo. Static tables pair
 * each entry of DOMAINS with three candidate symbols, and getHolySymbol looks a domain up in them
 * and picks one at random. The constructor stores whatever holysymbol string it is given, so a
 * caller can pass in that random pick or any other text. Nothing here checks that type is one of
 * the TYPE_ constants.
 */
package com.obvibex.worldbook;

import java.util.ArrayList;
import java.util.List;

public class Religion extends Information {
	private String name, type, cultureSource;
	
	private String[] domains;
	private String holySymbol;
	
	public static final String TYPE_MONOTHEISM = "Monotheistic";
	public static final String TYPE_PANTHEON = "Pantheon";
	public static final String TYPE_MYSTICAL = "Mystical";
	public static final String TYPE_DEMONSECT = "Demon Sect";
	
	/**
	 * Each SYMBOLS_ array below reads its domain name from this array by index during class
	 * initialisation, so DOMAINS must stay declared above them, and inserting or reordering
	 * entries shifts those indices. The array is public and not final, but the symbol tables copy
	 * the names once and do not follow later changes.
	 */
	public static String[] DOMAINS = {"Air", "Animal", "Artifice",
		"Chaos", "Charm", "Community", "Darkness", "Death", "Destruction", "Earth", "Evil", "Fire", "Glory",
		"Good", "Healing", "Knowledge", "Law", "Liberation", "Luck", "Madness", "Magic", "Nobility",
		"Plant", "Protection", "Repose", "Rune", "Scalykind", "Strength", "Sun", "Travel", "Trickery",
		"Void", "War", "Water", "Weather"};

	//first item is always the domain; the rest are the symbols. 
	private static final String[] SYMBOLS_AIR = {DOMAINS[0], "Eagle", "Smoke", "White Cloud"};

	private static final String[] SYMBOLS_ANIMAL = {DOMAINS[1], "Tiger", "Elephant", "Bison"};

	private static final String[] SYMBOLS_ARTIFICE = {DOMAINS[2], "Eagle", "Smoke", "Cloud"};

	private static final String[] SYMBOLS_CHAOS = {DOMAINS[3], "Starfield", "Hammer Smashing Glass", "Flame"};

	private static final String[] SYMBOLS_CHARM = {DOMAINS[4], "Heart", "Smile", "Locked Lock"};

	private static final String[] SYMBOLS_COMMUNITY = {DOMAINS[5], "Blue Cross", "Small House", "Bundle of Wheat"};

	private static final String[] SYMBOLS_DARKNESS = {DOMAINS[6], "Eclipsed Sun (Yellow Ring)", "Unlit Torch", "Unlit Candle"};

	private static final String[] SYMBOLS_DEATH = {DOMAINS[7], "Skull and Crossbones", "Flaming Skull", "Full Skeleton"};

	private static final String[] SYMBOLS_DESTRUCTION = {DOMAINS[8], "Hurricane", "Locust", "Volcano"};

	private static final String[] SYMBOLS_EARTH = {DOMAINS[9], "Snowy Mountain Peak", "Pile of Dirt", "Green and Blue Globe"};

	private static final String[] SYMBOLS_EVIL = {DOMAINS[10], "Red Skull", "Knife", "Blood Splatter"};

	private static final String[] SYMBOLS_FIRE = {DOMAINS[11], "Campfire", "Red and Yellow Flame", "Candle"};

	private static final String[] SYMBOLS_GLORY = {DOMAINS[12], "Clarion", "Large Bell", "Lance"};

	private static final String[] SYMBOLS_GOOD = {DOMAINS[13], "Tear Drops", "White Angel", "Fist with Thumb Raised"};

	private static final String[] SYMBOLS_HEALING = {DOMAINS[14], "Pillar with Red and White Stripes", "Hand Raised in Benediction", "Red Cross"};

	private static final String[] SYMBOLS_KNOWLEDGE = {DOMAINS[15], "Lamp", "Open Book", "Three Rolled Scrolls in a Pyramid Shape"};

	private static final String[] SYMBOLS_LAW = {DOMAINS[16], "Measuring Scale", "Blind Woman (Cloth Over Eyes)", "Scholar's Cap"};

	private static final String[] SYMBOLS_LIBERATION = {DOMAINS[17], "Broken Chain", "Open Lock", "Sickle"};

	private static final String[] SYMBOLS_LUCK = {DOMAINS[18], "Pair of Dice", "Deck of Cards", "Rabbit's Foot"};

	private static final String[] SYMBOLS_MADNESS = {DOMAINS[19], "Mask with Laughing Smile", "Pair of Red Eyes", "Hand with Fingers Cut Off"};

	private static final String[] SYMBOLS_MAGIC = {DOMAINS[20], "Lightning Bolt", "Scroll with top and Bottom Partially Rolled", "Streaking Comet"};

	private static final String[] SYMBOLS_NOBILITY = {DOMAINS[21], "Castle", "Crown", "Jeweled Sceptre"};

	private static final String[] SYMBOLS_PLANT = {DOMAINS[22], "Yellow Rose", "Oak Tree", "Blue Lily"};

	private static final String[] SYMBOLS_PROTECTION = {DOMAINS[23], "Shield", "Blue Circle with White Dot in Center", "Stone Tower"};

	private static final String[] SYMBOLS_REPOSE = {DOMAINS[24], "Mummy", "Hands with Palms Touching", "Coffin"};

	private static final String[] SYMBOLS_RUNE = {DOMAINS[25], "Quill", "Chisel", "Stone Tablet"};

	private static final String[] SYMBOLS_SCALYKIND = {DOMAINS[26], "Snake's Scales", "Lizard's Tail", "Dragon Head"};

	private static final String[] SYMBOLS_STRENGTH = {DOMAINS[27], "Arm with Elbow at 90 Degrees", "Fist Enclosed by Palm", "Warhammer"};

	private static final String[] SYMBOLS_SUN = {DOMAINS[28], "Sun with Face", "Yellow Circle with White Crescent Moon in Rightmost Part", "Sun Surrounded by Stars"};

	private static final String[] SYMBOLS_TRAVEL = {DOMAINS[29], "Pair of Sandals", "Chariot", "Horse Running"};

	private static final String[] SYMBOLS_TRICKERY = {DOMAINS[30], "Wooden Horse", "Die with 3 Sides Showing, all 6's", "Jester's Hat"};

	private static final String[] SYMBOLS_VOID = {DOMAINS[31], "Starfield", "Black Circle", "Eyes without Irises or Pupils"};

	private static final String[] SYMBOLS_WAR = {DOMAINS[32], "Crossed Swords", "Catapult", "Drums"};

	private static final String[] SYMBOLS_WATER = {DOMAINS[33], "Fountain", "River", "Octopus"};

	private static final String[] SYMBOLS_WEATHER = {DOMAINS[34], "Silver Cloud", "Rain Drops", "Cloud"};

	/**
	 * Rows follow the order of DOMAINS. getHolySymbol matches on each row's first element, so that
	 * order only matters to code that indexes this array directly.
	 */
	public static final String[][] SYMBOLS = {
		SYMBOLS_AIR, SYMBOLS_ANIMAL,
		SYMBOLS_ARTIFICE,
		SYMBOLS_CHAOS,
		SYMBOLS_CHARM,
		SYMBOLS_COMMUNITY,
		SYMBOLS_DARKNESS,
		SYMBOLS_DEATH,
		SYMBOLS_DESTRUCTION,
		SYMBOLS_EARTH,
		SYMBOLS_EVIL,
		SYMBOLS_FIRE,
		SYMBOLS_GLORY,
		SYMBOLS_GOOD,
		SYMBOLS_HEALING,
		SYMBOLS_KNOWLEDGE,
		SYMBOLS_LAW,
		SYMBOLS_LIBERATION,
		SYMBOLS_LUCK,
		SYMBOLS_MADNESS,
		SYMBOLS_MAGIC,
		SYMBOLS_NOBILITY,
		SYMBOLS_PLANT,
		SYMBOLS_PROTECTION,
		SYMBOLS_REPOSE,
		SYMBOLS_RUNE,
		SYMBOLS_SCALYKIND,
		SYMBOLS_STRENGTH,
		SYMBOLS_SUN,
		SYMBOLS_TRAVEL,
		SYMBOLS_TRICKERY,
		SYMBOLS_VOID,
		SYMBOLS_WAR,
		SYMBOLS_WATER,
		SYMBOLS_WEATHER,
	};

	/**
	 * Convenience form that gives the religion an empty child list.
	 */
	public Religion(String name, String type, String cs, String[] domains, String holysymbol, String text) {
		this(name,type,cs,domains,holysymbol,text, new ArrayList<Information>());
	}

	/**
	 * Stores every field through its setter with no checks, so null domains, symbol or culture
	 * source are accepted and getInfo simply leaves them out.
	 */
	public Religion(String name, String type, String cs, String[] domains, String holysymbol, String text, List<Information> children) {
		super(name,text, children);
		setName(name);
		setType(type);
		setCultureSource(cs);
		setDomains(domains);
		setHolySymbol(holysymbol);
	}


	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDomains(String[] domains) {
		this.domains = domains;
	}

	public String[] getDomains() {
		return domains;
	}

	public String getInfo() {
		String html = "<h2>" + name + " (" + type + ")</h2>\n<ul>\n";

		// Domains are joined with ", " and "and " goes before the last one. For {"Fire","Sun"},
		// the loop adds "Fire, " and then "and Sun", giving "Fire, and Sun". A single domain
		// prints alone.
		if (domains != null && domains.length > 0) {
			html += "<li>Domains: ";
			for (int i = 0; i < domains.length - 1; i++) {
				html += domains[i] + ", ";
			}
			if (domains.length > 1) {
				html += "and ";
			}
			html+= domains[domains.length - 1] + "</li>\n";
		}

		// The holy symbol and culture lines are skipped when null, but name and type are always
		// written, so a null in either shows as the text null.
		if (holySymbol != null) {
			html += "<li>Holy Symbol: " + holySymbol + "</li>\n";
		}

		if (cultureSource != null) {
			html += "<li>From the " + cultureSource + " culture.</li>\n";
		}

		html+="</ul>";

		return html;
	}

	public void setCultureSource(String culturesource) {
		cultureSource = culturesource;
	}

	public String getCultureSource() {
		return cultureSource;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/** @param domain the domain that you're choosing a symbol for */
	public static String getHolySymbol(String domain) {
		// Takes the first table whose element 0 equals the domain, case-sensitively, and a null
		// domain matches nothing. When nothing matches, the method returns a message string rather
		// than null, so callers cannot detect a failed lookup with a null check.
		String[] hs = null;
		for (String[] ths : SYMBOLS) {
			if (ths[0].equals(domain)) {
				hs = ths;
				break;
			}
		}
		//choose a random holy symbol for the domain
		if (hs != null) {
			// Picks an index from 1 to length-1, so the domain name at index 0 is never returned.
			// With three symbols, random*3 lies in [0,3) and truncates to 0..2, and adding 1 gives
			// 1..3. For example, 0.5 gives 1.5, which truncates to 1 and becomes index 2.
			return (hs[(int) (Math.random() * (hs.length - 1)) + 1]);
		}

		//unknown domain
		return ("Domain not found.");
	}

	public void setHolySymbol(String holysymbol) {
		this.holySymbol = holysymbol;
	}

	public String getHolySymbol() {
		return holySymbol;
	}
}
