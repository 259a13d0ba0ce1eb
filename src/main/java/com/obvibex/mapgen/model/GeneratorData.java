package com.obvibex.mapgen.model;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The city generator data: building types with their placement options, the remaining (house)
 * types, vegetation, building names, note tabs and the people that live in buildings. Until a
 * file is parsed every getter returns an empty value.
 */
public class GeneratorData {
	public static String filename;

	static Map<String, Map<String, String>> buildings = new TreeMap<>();
	static String[] remainingBuildings = new String[0];
	static String[] vegetation = new String[0];
	static Properties data = new Properties();

	/**
	 * Only these option suffixes are copied into each building's map; other "name.x" keys are
	 * still reachable through data.
	 */
	static final String[] BUILDING_KEYS = {"sv", "size", "isfarm", "onroad", "densepack", "placement", "distance"};

	/**
	 * Reads the "buildings", "remainingbuildings" and "vegetation" key lists (tab separated); each
	 * building's options are read from "name.sv", "name.size" and so on. Replaces all earlier data.
	 */
	public static void parseSettings(InputStream in) throws Exception {
		Properties props = new Properties();
		props.load(in);
		// The stream is closed here, so callers must not close or reuse it. A load failure throws
		// before any field below is replaced.
		in.close();
		Map<String, Map<String, String>> b = new TreeMap<>();
		for (String name : list(props, "buildings")) {
			Map<String, String> map = new HashMap<>();
			for (String k : BUILDING_KEYS) {
				String v = props.getProperty(name + "." + k);
				if (v != null) {
					map.put(k, v);
				}
			}
			b.put(name, map);
		}
		// Buildings are built in a local map and assigned only when complete, so a reader never
		// sees that map half filled.
		buildings = b;
		remainingBuildings = list(props, "remainingbuildings");
		vegetation = list(props, "vegetation");
		data = props;
	}

	static String[] list(Properties props, String key) {
		String s = props.getProperty(key);
		// Only the whole value is trimmed; split keeps inner empty entries, so "a\t\tb" gives
		// three entries with an empty middle one.
		return s == null || s.trim().isEmpty() ? new String[0] : s.trim().split("\t");
	}

	static String pick(String key) {
		String[] l = list(data, key);
		// Math.random() is below 1, so the index stays in 0..length-1; with 3 names, 0.99 picks
		// index 2.
		return l.length == 0 ? "" : l[(int) (Math.random() * l.length)];
	}

	public static Map<String, Map<String, String>> getBuildings() {
		return buildings;
	}

	public static String[] getRemainingBuildings() {
		return remainingBuildings;
	}

	public static String[] getVegetation() {
		return vegetation;
	}

	/** A random name from "type.names"; empty when the type has none. */
	public static String getName(String buildingType) {
		return pick(buildingType + ".names");
	}

	/**
	 * The note tabs listed in "type.tabs", or null when the type lists none. A "People" tab gets a
	 * table of one to six people; any other tab a random text from "type.tab name".
	 */
	public static Map<String, Object> getNoteData(String buildingType) {
		String[] tabs = list(data, buildingType + ".tabs");
		if (tabs.length == 0) {
			return null;
		}
		Map<String, Object> m = new HashMap<>();
		for (String tab : tabs) {
			if ("People".equals(tab)) {
				List<String> people = new ArrayList<>();
				people.add("Name\tRace\tCulture\tSex/Age\tBackground\tPersonality\tOther");
				// One to six people; with 90% chance all of them get the first listed race, and
				// each is male with chance one half.
				people.addAll(getPerson((int) (Math.random() * 6) + 1, null, Math.random() < .9, .5));
				m.put(tab, people);
			} else {
				m.put(tab, pick(buildingType + "." + tab));
			}
		}
		return m;
	}

	/**
	 * Rows "Name\tRace\tCulture\tSex/Age\tBackground\tPersonality\tOther". A null race is picked
	 * per person: the first of "person.races" when common, else any. Each is male with the given
	 * chance.
	 */
	public static List<String> getPerson(int count, String race, boolean common, double maleChance) {
		List<String> people = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			String r = race;
			if (r == null) {
				String[] races = list(data, "person.races");
				r = races.length == 0 ? "" : common ? races[0] : pick("person.races");
			}
			boolean male = Math.random() < maleChance;
			// Ages run from 16 to 75 inclusive.
			int age = 16 + (int) (Math.random() * 60);
			people.add(pick(male ? "person.malenames" : "person.femalenames") + " " + pick("person.surnames") + "\t"
					+ r + "\t" + pick("person.cultures") + "\t" + (male ? "M" : "F") + "/" + age + "\t"
					+ pick("person.backgrounds") + "\t" + pick("person.personalities") + "\t" + pick("person.other"));
		}
		return people;
	}
}
