package com.obvibex.mapgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The city editor's jobs, started from Cityographer.main as a user would; the dialogs are answered
 * from the test thread.
 */
class CityEditorTest {

	@BeforeAll
	static void offline() {
		// The start-time licence request goes through a proxy on a closed port of this machine.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
	}

	@AfterEach
	void closeAll() throws Exception {
		Cityographer.FULL = false;
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	static void waitFor(String what, int seconds, BooleanSupplier b) {
		for (int i = 0; i < seconds * 10; i++) {
			if (b.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
		fail("timed out waiting for " + what);
	}

	static String title(Window w) {
		return w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : "";
	}

	/** The showing window whose title starts with the given text. */
	static Window window(String title) {
		Window[] found = new Window[1];
		waitFor(title, 30, () -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && title(w) != null && title(w).startsWith(title)) {
					found[0] = w;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	static <T> List<T> find(Component c, Class<T> type) {
		List<T> l = new ArrayList<>();
		if (type.isInstance(c)) {
			l.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				l.addAll(find(k, type));
			}
		}
		return l;
	}

	static void click(Window w, String text) {
		for (AbstractButton b : find(w, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				SwingUtilities.invokeLater(b::doClick);
				return;
			}
		}
		fail("no button " + text + " in " + title(w));
	}

	/** Starts the program as main does and answers the agreement prompt when it comes. */
	static Window start() {
		new Thread(() -> Cityographer.main(new String[0])).start();
		waitFor("start window", 30, () -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && title(w).startsWith("End User Software License Agreement")) {
					click(w, "Yes");
				}
				if (w.isShowing() && "Cityographer Start".equals(title(w))) {
					return true;
				}
			}
			return false;
		});
		return window("Cityographer Start");
	}

	/** Step-by-step city of the given size; returns its map panel once the base land is in. */
	static CityMapPanel blankCity(int w, int h, int hex) {
		click(start(), "Create a New City Step-by-Step");
		Window d = window("Create a New Blank City");
		List<JSpinner> s = find(d, JSpinner.class);
		s.get(0).setValue(w);
		s.get(1).setValue(h);
		s.get(2).setValue(hex);
		click(d, "OK");
		CityMapPanel cmp = find(window("Cityographer Edit Map"), CityMapPanel.class).get(0);
		waitFor("base land", 30, () -> cmp.data.getContoursx().size() == 1);
		return cmp;
	}

	static long shapes(CityMapPanel cmp, String prefix) {
		return cmp.data.getMapItemsx().stream().filter(mi -> ((String) mi.getShape()).startsWith(prefix)).count();
	}

	static long lines(CityMapPanel cmp, String type) {
		return cmp.data.getLinesx().stream().filter(l -> type.equals(l.getIdtype())).count();
	}

	@Test
	void startWindowRefusesLicenceCodesThatAreNotValid() {
		Preferences.userRoot().node(Cityographer.ROOT_NODE).remove("useragreed");
		new Thread(() -> Cityographer.main(new String[0])).start();
		click(window("End User Software License Agreement"), "Yes");
		Window start = window("Cityographer Start");
		assertTrue(find(start, JLabel.class).stream().anyMatch(l -> l.getText().contains("free version")));
		for (String code : new String[] {"1234-5678-9012-3456", ""}) {
			click(start, "Update your Cityographer License");
			Window d = window("Enter License Code");
			find(d, JTextField.class).get(0).setText(code);
			click(d, "OK");
			click(window("License Update Failed"), "OK");
			start = window("Cityographer Start");
		}
		assertFalse(Cityographer.FULL);
	}

	@Test
	void stepByStepCityHasTheBaseLandInTheChosenSize() {
		CityMapPanel cmp = blankCity(20, 15, 20);
		assertEquals(20, cmp.data.getNumHexesWide());
		assertEquals(15, cmp.data.getNumHexesHigh());
		assertEquals(20, cmp.data.getHexHeight());
		assertEquals(22, cmp.data.getHexWidth());
		assertEquals("greensward", cmp.data.getContoursx().get(0).getFill());
	}

	@Test
	void freeVersionRefusesMoreThan5000PeopleUnlessFull() {
		click(start(), "Create a New City Step-by-Step");
		Window d = window("Create a New Blank City");
		find(d, JTextField.class).get(0).setText("6000");
		click(d, "OK");
		click(window("Pro Version Feature"), "OK");
		d = window("Create a New Blank City");
		Cityographer.FULL = true;
		find(d, JTextField.class).get(0).setText("6000");
		click(d, "OK");
		CityMapPanel cmp = find(window("Cityographer Edit Map"), CityMapPanel.class).get(0);
		assertEquals(6000, cmp.population);
	}

	@Test
	void oneStepCityGeneratesEveryPart() {
		click(start(), "Create a New City in Just One Step");
		Window d = window("Create a New Complete City");
		find(d, JTextField.class).get(0).setText("1500");
		List<JSpinner> s = find(d, JSpinner.class);
		// width, height, hex size, harbour, river, wall, forest
		int[] values = {100, 80, 10, 100, 100, 100, 5};
		for (int i = 0; i < values.length; i++) {
			s.get(i).setValue(values[i]);
		}
		click(d, "OK");
		CityMapPanel cmp = find(window("Cityographer Edit Map"), CityMapPanel.class).get(0);
		waitFor("vegetation", 120, () -> shapes(cmp, "Tree") > 0 && find(cmp.menuBar, JProgressBar.class).isEmpty());
		assertNotNull(cmp.harbor);
		assertTrue(cmp.data.getContoursx().size() >= 3);
		assertTrue(lines(cmp, "highway") > 0);
		assertTrue(lines(cmp, "stone-wall") > 0);
		assertTrue(lines(cmp, "road") > 0);
		assertTrue(shapes(cmp, "House") > 0);
		assertTrue(shapes(cmp, "Tavern") > 0);
	}
}
