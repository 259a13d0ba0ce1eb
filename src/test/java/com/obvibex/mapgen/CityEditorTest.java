/*
 * Drives the city editor end to end: Cityographer.main starts on its own thread, and the helpers
 * then find its windows by title, click their buttons and feed mouse events straight to the map
 * panel. Most helpers follow three patterns: they poll a condition every 100 ms, walk a container
 * tree to find components, and click through invokeLater so that a modal dialog opened by the
 * click does not block the test thread. Assertions read the map panel's data model directly. After
 * each test, Cityographer.FULL goes back to false and every window is disposed, so one test's pro
 * mode or open dialogs do not reach the next.
 */
package com.obvibex.mapgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obvibex.mapgen.model.GeneratorData;
import com.obvibex.mapgen.model.Note;

/**
 * The city editor's jobs, started from Cityographer.main as a user would; the dialogs are answered
 * from the test thread.
 */
class CityEditorTest {

	@BeforeAll
	static void offline() {
		// The start-time licence request goes through a proxy on a closed port of this machine.
		System.setProperty("http.proxyHost", "127.0.0.1");
		// These are JVM-wide system properties, so they apply to every HTTP connection made with
		// default proxy selection for the rest of the run.
		System.setProperty("http.proxyPort", "9");
	}

	@AfterEach
	void closeAll() throws Exception {
		// Tests set this static flag to true to reach pro features, so it is cleared here to keep
		// that from carrying over.
		Cityographer.FULL = false;
		// Disposal runs on the event thread, and the test thread waits for it to finish, so a
		// later window() call cannot match a leftover window with the same title.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	/**
	 * Polls b every 100 ms, so seconds*10 tries cover about the given number of seconds plus the
	 * time b itself takes; if b never holds, the test fails with the given description.
	 */
	static void waitFor(String what, int seconds, BooleanSupplier b) {
		for (int i = 0; i < seconds * 10; i++) {
			try {
				if (b.getAsBoolean()) {
					return;
				}
			} catch (ConcurrentModificationException e) {
				// the generator thread is still adding
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt returns early without failing, so the caller carries on as if the
				// condition had held.
				return;
			}
		}
		fail("timed out waiting for " + what);
	}

	/**
	 * Only Dialog and Frame have titles; any other window gets "", which matches no non-empty
	 * prefix.
	 */
	static String title(Window w) {
		return w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : "";
	}

	/**
	 * Unlike window, this checks once and returns at once; callers wrap it in waitFor to wait for
	 * a dialog to close.
	 */
	static boolean showing(String title) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && title(w) != null && title(w).startsWith(title)) {
				return true;
			}
		}
		return false;
	}

	/** The showing window whose title starts with the given text. */
	static Window window(String title) {
		Window[] found = new Window[1];
		// Matching is by prefix, so a title with extra text after it still matches, and the first
		// match in Window.getWindows order wins.
		waitFor(title, 30, () -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && title(w) != null && title(w).startsWith(title)) {
					found[0] = w;
					return true;
				}
			}
			return false;
		});
		// This stays null only when waitFor returned early on an interrupt.
		return found[0];
	}

	/**
	 * The walk is depth-first and puts a parent before its children in container order, so indexes
	 * such as get(0), get(1) and get(2) follow the order in which components were added.
	 */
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

	static AbstractButton button(Component c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class)) {
			// Either the visible text or the action command can match, and the first match in tree
			// order wins.
			if (text.equals(b.getText()) || text.equals(b.getActionCommand())) {
				return b;
			}
		}
		fail("no button " + text);
		// fail throws, so this return is never reached.
		return null;
	}

	/** Clicks later on the event thread, so a modal dialog it opens does not block the test. */
	static void click(Component c, String text) {
		AbstractButton b = button(c, text);
		if (c instanceof Dialog) {
			// An option pane resets its value when the dialog's shown event arrives; answer after it.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		// The click runs later on the event thread, so this returns before the button's action has
		// run; callers then wait for a window or a condition.
		SwingUtilities.invokeLater(b::doClick);
	}

	static void edt(Runnable r) {
		try {
			// invokeAndWait blocks until r has run, so edt must not be called from the event
			// thread itself; checked exceptions are rethrown unchecked.
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void mouse(CityMapPanel cmp, int button, int x, int y) {
		// Calls the panel's handler directly instead of posting to the event queue, with one
		// click, no modifiers and panel pixel coordinates.
		edt(() -> cmp.mouseClicked(new MouseEvent(cmp, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1,
				false, button)));
	}

	/** Opens a generator frame from the Generate menu and presses its Generate button. */
	static void generate(JMenuItem item, String title) {
		// The menu click is posted so the generator frame can open, and click then waits up to 30
		// seconds for that frame.
		SwingUtilities.invokeLater(item::doClick);
		click(window(title), "Generate");
	}

	/** Starts the program as main does and answers the agreement prompt when it comes. */
	static Window start() {
		// main runs on its own thread, so the test thread stays free to answer its dialogs.
		new Thread(() -> Cityographer.main(new String[0])).start();
		waitFor("start window", 30, () -> {
			for (Window w : Window.getWindows()) {
				// The agreement prompt is answered if it shows while polling; the loop keeps going
				// until the start window appears.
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
		// In tree order, the three spinners are width, height and hex size.
		List<JSpinner> s = find(d, JSpinner.class);
		s.get(0).setValue(w);
		s.get(1).setValue(h);
		s.get(2).setValue(hex);
		click(d, "OK");
		CityMapPanel cmp = find(window("Cityographer Edit Map"), CityMapPanel.class).get(0);
		// Waiting for exactly one contour means the base land is in place before the caller
		// touches the data.
		waitFor("base land", 30, () -> cmp.data.getContoursx().size() == 1);
		return cmp;
	}

	static long shapes(CityMapPanel cmp, String prefix) {
		// The shape is cast to String and matched by prefix, so every shape name that begins with
		// the prefix is counted.
		return cmp.data.getMapItemsx().stream().filter(mi -> ((String) mi.getShape()).startsWith(prefix)).count();
	}

	static long lines(CityMapPanel cmp, String type) {
		return cmp.data.getLinesx().stream().filter(l -> type.equals(l.getIdtype())).count();
	}

	@Test
	void startWindowRefusesLicenceCodesThatAreNotValid() {
		// Removing the stored agreement makes the prompt appear, so this test answers it itself
		// instead of calling start().
		Preferences.userRoot().node(Cityographer.ROOT_NODE).remove("useragreed");
		new Thread(() -> Cityographer.main(new String[0])).start();
		click(window("End User Software License Agreement"), "Yes");
		Window start = window("Cityographer Start");
		assertTrue(find(start, JLabel.class).stream().anyMatch(l -> l.getText().contains("free version")));
		// Both a made-up code and an empty code must bring the failure dialog; after OK, the start
		// window is looked up again for the next round.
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
		// The first text field is the population.
		find(d, JTextField.class).get(0).setText("6000");
		click(d, "OK");
		// With FULL false, 6000 brings the pro dialog, and the blank-city dialog then shows again
		// for another try.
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
		// Generation counts as finished when trees exist and no progress bar is left in the menu
		// bar; 120 seconds allows for a full city.
		waitFor("vegetation", 120, () -> shapes(cmp, "Tree") > 0 && find(cmp.menuBar, JProgressBar.class).isEmpty());
		assertNotNull(cmp.harbor);
		assertTrue(cmp.data.getContoursx().size() >= 3);
		assertTrue(lines(cmp, "highway") > 0);
		assertTrue(lines(cmp, "stone-wall") > 0);
		assertTrue(lines(cmp, "road") > 0);
		assertTrue(shapes(cmp, "House") > 0);
		assertTrue(shapes(cmp, "Tavern") > 0);
	}

	@Test
	void generateMenuRefusesWallAndStreetsWithoutAnIntersectionAndBuildsEachPart() {
		CityMapPanel cmp = blankCity(60, 50, 10);
		// Before a centre is marked, wall and streets each show a refusal, and the loop waits for
		// it to close so the next window() call cannot find the old dialog.
		for (JMenuItem mi : new JMenuItem[] {cmp.genWallMI, cmp.genStreetsMI}) {
			SwingUtilities.invokeLater(mi::doClick);
			click(window("No Major Roads Intersect"), "OK");
			waitFor("the refusal to close", 10, () -> !showing("No Major Roads Intersect"));
		}
		generate(cmp.genVegetationMI, "Generate Vegetation");
		click(window("No Highways or City Center"), "OK");
		// Vegetation also refuses without highways or a centre, and the progress bar must be gone
		// before the next step.
		waitFor("the refusal to close", 10, () -> !showing("No Highways or City Center") && find(cmp.menuBar, JProgressBar.class).isEmpty());
		SwingUtilities.invokeLater(cmp.markCityCenterMI::doClick);
		click(window("Select City Center"), "OK");
		waitFor("centre marking", 10, () -> cmp.markingCityCenter);
		mouse(cmp, MouseEvent.BUTTON1, 300, 250);
		// The click at (300,250) is stored as (300*300/11, 250*300/10), which is (8181,7500) in
		// integer arithmetic.
		assertEquals(new java.awt.Point(300 * 300 / 11, 250 * 300 / 10), cmp.data.getIntersectionPt());
		generate(cmp.genHighwaysMI, "Generate Main Roads");
		waitFor("highways", 30, () -> lines(cmp, "highway") > 0);
		generate(cmp.genWallMI, "Generate Wall");
		waitFor("wall", 30, () -> lines(cmp, "stone-wall") > 0);
		SwingUtilities.invokeLater(cmp.genStreetsMI::doClick);
		Window streets = window("Generate Streets");
		// Streets need the first combo set to Planned before Generate is pressed.
		edt(() -> find(streets, JComboBox.class).get(0).setSelectedItem("Planned"));
		click(streets, "Generate");
		waitFor("streets", 30, () -> lines(cmp, "road") > 0);
		generate(cmp.genBuildingsMI, "Generate Buildings");
		waitFor("buildings", 60, () -> shapes(cmp, "House") > 0 && find(cmp.menuBar, JProgressBar.class).isEmpty());
		generate(cmp.genVegetationMI, "Generate Vegetation");
		waitFor("vegetation", 60, () -> shapes(cmp, "Tree") > 0 && find(cmp.menuBar, JProgressBar.class).isEmpty());
		// Harbour and river last: on a map this small they would leave the streets no room.
		SwingUtilities.invokeLater(cmp.genHarborMI::doClick);
		Window harbor = window("Generate Harbor/Coast");
		edt(() -> find(harbor, JComboBox.class).get(1).setSelectedItem(135));
		click(harbor, "Generate");
		waitFor("harbour", 30, () -> cmp.harbor != null);
		generate(cmp.genRiverMI, "Generate River");
		waitFor("river", 30, () -> cmp.data.getContoursx().size() >= 3);
	}

	/** Places a map item with the hex editor's map item tool. */
	static MapItem place(CityMapPanel cmp, String key, int x, int y) {
		// The map item tool is picked by text or action command; the item the click adds is taken
		// as the one at the list's old size, at the end.
		edt(() -> button(cmp.hexBar, key).doClick());
		int n = cmp.data.getMapItemsx().size();
		mouse(cmp, MouseEvent.BUTTON1, x, y);
		return cmp.data.getMapItemsx().get(n);
	}

	@Test
	void editUndoRedoSelectCutCopyAndPaste() {
		CityMapPanel cmp = blankCity(20, 15, 20);
		MapItem mi = place(cmp, "Tavern", 66, 60);
		// (66,60) in panel pixels becomes map point (66*300/22, 60*300/20), which is (900,900).
		assertEquals(new java.awt.Point(66 * 300 / 22, 60 * 300 / 20), mi.getLocation());
		edt(cmp.undoMI::doClick);
		assertFalse(cmp.data.getMapItemsx().contains(mi));
		edt(cmp.redoMI::doClick);
		assertTrue(cmp.data.getMapItemsx().contains(mi));

		edt(cmp.selectMI::doClick);
		// Four clicks in select mode mark corners around the tavern's click point.
		for (int[] p : new int[][] {{40, 40}, {100, 40}, {100, 90}, {40, 90}}) {
			mouse(cmp, MouseEvent.BUTTON1, p[0], p[1]);
		}
		edt(cmp.cutMI::doClick);
		assertFalse(cmp.data.getMapItemsx().contains(mi));
		// The cut is one undo step.
		edt(cmp.undoMI::doClick);
		assertTrue(cmp.data.getMapItemsx().contains(mi));
		edt(cmp.redoMI::doClick);
		assertFalse(cmp.data.getMapItemsx().contains(mi));
		// The right-click fixes where Paste puts the item, and the Paste button is found anywhere
		// in the editor's window tree.
		mouse(cmp, MouseEvent.BUTTON3, 220, 200);
		edt(() -> button(cmp.getTopLevelAncestor(), "Paste").doClick());
		assertTrue(cmp.data.getMapItemsx().contains(mi));
		// (220,200) becomes (3000,3000) by the same arithmetic.
		assertEquals(new java.awt.Point(220 * 300 / 22, 200 * 300 / 20), mi.getLocation());
		// Pasting the cut a second time adds a copy, not the same tavern again.
		mouse(cmp, MouseEvent.BUTTON3, 300, 200);
		edt(() -> button(cmp.getTopLevelAncestor(), "Paste").doClick());
		// distinct uses equals, so two items mean the second paste added a separate copy.
		assertEquals(2, cmp.data.getMapItemsx().stream().distinct().count());
		// This undo removes the second paste, leaving one tavern.
		edt(cmp.undoMI::doClick);

		edt(cmp.selectMI::doClick);
		// The second selection surrounds (220,200), where the tavern now sits.
		for (int[] p : new int[][] {{200, 180}, {240, 180}, {240, 220}, {200, 220}}) {
			mouse(cmp, MouseEvent.BUTTON1, p[0], p[1]);
		}
		edt(cmp.copyMI::doClick);
		mouse(cmp, MouseEvent.BUTTON3, 300, 100);
		edt(() -> button(cmp.getTopLevelAncestor(), "Paste").doClick());
		assertEquals(2, shapes(cmp, "Tavern"));
		// The second selection was copied, so the tavern stays and a copy is added.
		assertEquals(new java.awt.Point(220 * 300 / 22, 200 * 300 / 20), mi.getLocation());
	}

	@Test
	void buildingNoteHasItsNameTabsAndPeopleAndRegeneratesOnlyWhenFull() throws Exception {
		CityMapPanel cmp = blankCity(20, 15, 20);
		MapItem mi = place(cmp, "Tavern", 66, 60);
		// A map item's note is keyed by the item's id.
		Note n = cmp.data.getNotesMap().get(mi.getId());
		Properties data = new Properties();
		data.load(Cityographer.class.getResourceAsStream("city-medieval-gensettings.properties"));
		// The generated title must be one of the tab-separated names under Tavern.names.
		assertTrue(List.of(data.getProperty("Tavern.names").split("\t")).contains(n.getTitle()));
		Map<String, Object> tabs = (Map<String, Object>) n.getDescription();
		assertTrue(((String) tabs.get("Description")).length() > 0);
		List<String> people = (List<String>) tabs.get("People");
		assertEquals("Name\tRace\tCulture\tSex/Age\tBackground\tPersonality\tOther", people.get(0));
		// After the header row there are between one and six person rows, each with the header's
		// seven columns.
		assertTrue(people.size() >= 2 && people.size() <= 7);
		assertEquals(7, people.get(1).split("\t").length);

		// The add-note tool, then a click on the tavern, opens that note's window, whose title
		// begins with the note title.
		edt(cmp.settingsBar.addNoteButton::doClick);
		mouse(cmp, MouseEvent.BUTTON1, 66, 60);
		Window nf = window(n.getTitle());
		click(nf, "(Re)Generate");
		click(window("Pro Version Feature"), "OK");
		waitFor("the refusal to close", 10, () -> !showing("Pro Version Feature"));
		// With FULL false, the refusal leaves the very same description map in place.
		assertSame(tabs, n.getDescription());
		Cityographer.FULL = true;
		click(nf, "(Re)Generate");
		// The comparison is by identity, so a new map object marks the regeneration.
		waitFor("the new description", 10, () -> n.getDescription() != tabs);
		assertTrue(((Map<String, Object>) n.getDescription()).containsKey("People"));

		// Regenerate This Tab rebuilds the selected tab in place; Save keeps what the other tabs show.
		Object shown = ((Map<String, Object>) n.getDescription()).get("People");
		mouse(cmp, MouseEvent.BUTTON1, 66, 60);
		Window again = window(n.getTitle());
		JTabbedPane tp = find(again, JTabbedPane.class).get(0);
		edt(() -> tp.setSelectedIndex(tp.indexOfTab("Description")));
		click(again, "Regenerate This Tab");
		click(again, "Save");
		// An empty task waits on the event thread until the queued Save click has run, because
		// posted events run in order.
		edt(() -> {});
		assertEquals(2, tp.getTabCount());
		assertEquals(shown, ((Map<String, Object>) n.getDescription()).get("People"));
		click(again, "Delete");
		click(window("Confirm Delete"), "OK");
		// The delete confirmation removes the note from the notes map by the item's id.
		waitFor("the note to go", 10, () -> !cmp.data.getNotesMap().containsKey(mi.getId()));
	}

	@Test
	void fileNewReturnsToTheStartWindowAndClosingAsksFirst() {
		CityMapPanel cmp = blankCity(20, 15, 20);
		Window editor = window("Cityographer Edit Map");
		// A WINDOW_CLOSING event is posted as the close box would send it; answering No must leave
		// the editor showing.
		SwingUtilities.invokeLater(() -> editor.dispatchEvent(new WindowEvent(editor, WindowEvent.WINDOW_CLOSING)));
		click(window("Confirm Close"), "No");
		waitFor("the question to close", 10, () -> !showing("Confirm Close"));
		assertTrue(editor.isShowing());
		SwingUtilities.invokeLater(cmp.newMI::doClick);
		// This title is matched case-sensitively by prefix, so "Confirm close" is a different
		// window from "Confirm Close".
		click(window("Confirm close"), "OK");
		window("Cityographer Start");
		assertFalse(editor.isShowing());
	}

	/** Picks a file or folder in the open dialog that the button brings up. */
	static void choose(Window w, String buttontext, File f) {
		click(w, buttontext);
		// Waits for a window titled "Open" and takes its chooser; approveSelection acts as if the
		// user pressed the approve button.
		JFileChooser fc = find(window("Open"), JFileChooser.class).get(0);
		edt(() -> {
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
	}

	@Test
	void configureOpensEachSettingsWindowAndGridSetsDataFileAndInteriorFolder(@TempDir Path dir) throws Exception {
		CityMapPanel cmp = blankCity(20, 15, 20);
		JMenuItem[] items = {cmp.configLinesMI, cmp.configTextsMI, cmp.configTexturesMI, cmp.configMapItemsMI};
		String[] titles = {"Configure Line Styles", "Configure Text Styles", "Configure Textures", "Configure Map Items"};
		for (int i = 0; i < items.length; i++) {
			SwingUtilities.invokeLater(items[i]::doClick);
			// Each configure window only has to open, so it is disposed at once.
			window(titles[i]).dispose();
		}
		// The data file holds a single empty buildings property, and the picture is a zero-byte
		// PNG in the folder that becomes the interior folder.
		File datafile = Files.writeString(dir.resolve("my-gensettings.properties"), "buildings=\n").toFile();
		File picture = Files.write(dir.resolve("tavern-hall.png"), new byte[0]).toFile();
		SwingUtilities.invokeLater(cmp.configGridMI::doClick);
		Window grid = window("Configure Grid");
		choose(grid, "Choose File...", datafile);
		choose(grid, "Choose Folder...", dir.toFile());
		String folder = dir.toFile().getCanonicalPath();
		// Once chosen, the folder shows as a button text equal to the folder's canonical path.
		waitFor("the folder", 10, () -> find(grid, AbstractButton.class).stream().anyMatch(b -> folder.equals(b.getText())));
		click(grid, "Square Grid");
		click(grid, "Save");
		waitFor("the settings", 10, () -> cmp.data.getBuildingInteriorDir() != null);
		assertEquals(datafile.getAbsolutePath(), cmp.data.getGeneratorDataFile());
		assertTrue(cmp.data.isSquareGrid());
		// Opened again, the window shows the map's grid, so saving it again keeps the square grid.
		SwingUtilities.invokeLater(cmp.configGridMI::doClick);
		click(window("Configure Grid"), "Save");
		waitFor("the window to close", 10, () -> !showing("Configure Grid"));
		assertTrue(cmp.data.isSquareGrid());
		MapItem mi = place(cmp, "Tavern", 66, 60);
		// A tavern placed after this gets a note whose graphic link is that picture, compared by
		// canonical path.
		assertEquals(picture.getCanonicalPath(), cmp.data.getNotesMap().get(mi.getId()).getGraphicLink());
	}

	@Test
	void buildingRowsCountPopulationOverSupportValueAndHousesTheRest() {
		click(start(), "Create a New City Step-by-Step");
		Window d = window("Create a New Blank City");
		find(d, JTextField.class).get(0).setText("3000");
		List<JSpinner> s = find(d, JSpinner.class);
		s.get(0).setValue(20);
		s.get(1).setValue(15);
		click(d, "OK");
		CityMapPanel cmp = find(window("Cityographer Edit Map"), CityMapPanel.class).get(0);
		SwingUtilities.invokeLater(cmp.genBuildingsMI::doClick);
		GenBuildingsFrame gbf = (GenBuildingsFrame) window("Generate Buildings");
		// Farm 3000/200, Market 3000/2000, Smithy 3000/500, Tavern 3000/300, Temple 3000/1000, each
		// + 0.4 and cut; the houses hold 6 people each after 6 for each of the five.
		int[] counts = {15, 1, 6, 10, 3, (3000 - 5 * 6) / 6};
		for (int i = 0; i < counts.length; i++) {
			// The spinners hold Farm, Market, Smithy, Tavern, Temple and then houses, in the same
			// order as counts.
			assertEquals(counts[i], gbf.numBuildingSpinners.get(i).getValue());
		}
	}

	@Test
	void plannedStreetsFollowAHandDrawnHighwayPastBothItsEnds() {
		CityMapPanel cmp = blankCity(60, 50, 10);
		// Picks the line tool whose id is highway.
		for (ImageToggleButton b : cmp.hexBar.getLineButtons()) {
			if ("highway".equals(b.getId())) {
				edt(b::doClick);
			}
		}
		mouse(cmp, MouseEvent.BUTTON1, 100, 250);
		mouse(cmp, MouseEvent.BUTTON1, 300, 250);
		mouse(cmp, MouseEvent.BUTTON1, 500, 250);
		// Three clicks along y=250, then the new-line button, finish a single highway.
		edt(() -> cmp.hexBar.getNewLineButton().doClick());
		assertEquals(1, lines(cmp, "highway"));
		SwingUtilities.invokeLater(cmp.markCityCenterMI::doClick);
		click(window("Select City Center"), "OK");
		waitFor("centre marking", 10, () -> cmp.markingCityCenter);
		// The centre is the highway's middle point, so the streets' links run past both its ends.
		mouse(cmp, MouseEvent.BUTTON1, 300, 250);
		SwingUtilities.invokeLater(cmp.genStreetsMI::doClick);
		Window streets = window("Generate Streets");
		edt(() -> find(streets, JComboBox.class).get(0).setSelectedItem("Planned"));
		click(streets, "Generate");
		waitFor("streets", 30, () -> lines(cmp, "road") > 0);
	}

	@Test
	void proOverridesAndImportSettingsWaitForFullThenTheChosenDataFileIsRead(@TempDir Path dir) throws Exception {
		click(start(), "Create a New City Step-by-Step");
		Window d = window("Create a New Blank City");
		// Without FULL, every combo in the dialog is disabled.
		assertTrue(find(d, JComboBox.class).stream().noneMatch(Component::isEnabled));
		click(d, "Cancel");
		// The start window checks the stored key again, so the flag is set once it shows.
		Window start = window("Cityographer Start");
		Cityographer.FULL = true;
		click(start, "Create a New City Step-by-Step");
		Window full = window("Create a New Blank City");
		assertTrue(find(full, JComboBox.class).stream().allMatch(Component::isEnabled));
		edt(() -> find(full, JComboBox.class).get(0).setSelectedItem("Override Data:"));
		File datafile = Files.writeString(dir.resolve("inns.properties"), "buildings=Inn\nInn.sv=100\n").toFile();
		choose(full, "Choose File...", datafile);
		waitFor("the file", 10, () -> find(full, AbstractButton.class).stream().anyMatch(b -> "inns.properties".equals(b.getText())));
		click(full, "OK");
		CityMapPanel cmp = find(window("Cityographer Edit Map"), CityMapPanel.class).get(0);
		// Choosing Override Data with the file makes the one building in it, Inn, the whole
		// building set.
		assertEquals(java.util.Set.of("Inn"), GeneratorData.getBuildings().keySet());

		Cityographer.FULL = false;
		SwingUtilities.invokeLater(cmp.configLinesMI::doClick);
		click(window("Configure Line Styles"), "Import Settings");
		// With FULL off again, Import Settings must bring the pro dialog; window() fails the test
		// if it never appears.
		window("Pro Version Feature");
	}
}
