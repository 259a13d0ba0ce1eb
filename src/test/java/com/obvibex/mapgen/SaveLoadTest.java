/*
 * Checks that maps survive a save and a reload through the program's own menus and start windows,
 * for hex maps and for cities. Each test instance gets a fresh User thread which, every 100 ms,
 * answers modal dialogs on the event thread: file choosers take the next queued file or are
 * cancelled on null, and option panes get Yes. Tests queue files on user.files before pressing
 * Save As or Load, so a blocking press returns once User has answered. closeWindows stops the
 * thread, disposes all windows and sets the global map mode back to vertical. The tests then
 * compare the reloaded data with the data that was saved.
 */
package com.obvibex.mapgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvibex.mapgen.model.MapItemSetting;
import com.obvibex.mapgen.model.Note;
import com.obvibex.mapgen.terrain.Hex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saving a map in the format FileLoader reads, and loading it from the start window. */
class SaveLoadTest
{
	/**
	 * Answers the modal dialogs as a user would: a file chooser gets the next file of the queue
	 * (or is cancelled when it is null), a message or question gets Yes/OK. Records what it saw.
	 */
	static class User extends Thread
	{
		/**
		 * Consumed from the front, one file per chooser; a null entry cancels that chooser.
		 */
		final List<File> files = new CopyOnWriteArrayList<File>();
		/**
		 * Records each chooser's filter description and each message's title and text, for tests
		 * to assert on.
		 */
		final List<String> seen = new CopyOnWriteArrayList<String>();
		/**
		 * Volatile because the test thread sets it and the polling thread reads it.
		 */
		volatile boolean done;
		// A dialog is answered on the poll after it is first seen: the option pane resets its
		// value when the dialog's shown event arrives, so an earlier answer would be lost.
		final java.util.Set<Window> shown = new java.util.HashSet<Window>();

		/**
		 * Daemon, so an unstopped thread does not keep the JVM alive; it starts itself on
		 * construction.
		 */
		User() { setDaemon(true); start(); }

		public void run()
		{
			while (!done)
			{
				try
				{
					// Windows are scanned on the event thread, so shown is only ever touched from
					// that one thread.
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows())
							if (w instanceof JDialog && w.isShowing() && !shown.add(w))
								answer((JDialog)w);
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				try
				{
					Thread.sleep(100);
				} catch (InterruptedException e) { }
			}
		}

		void answer(JDialog d)
		{
			// A chooser is checked first; a dialog holding neither a chooser nor an option pane is
			// left alone.
			JFileChooser fc = find(d, JFileChooser.class);
			JOptionPane op = find(d, JOptionPane.class);
			if (fc != null)
			{
				seen.add("chooser " + (fc.getFileFilter() == null ? "" : fc.getFileFilter().getDescription()));
				File f = files.isEmpty() ? null : files.remove(0);
				if (f == null)
					fc.cancelSelection();
				else
				{
					fc.setSelectedFile(f);
					fc.approveSelection();
				}
			}
			else if (op != null)
			{
				seen.add(d.getTitle() + ": " + op.getMessage());
				// YES_OPTION has the same value as OK_OPTION, so it also answers OK-only messages;
				// setting the value closes the option pane's dialog.
				op.setValue(JOptionPane.YES_OPTION);
			}
		}

		/**
		 * Depth-first search that includes c itself and returns the first component of the type.
		 */
		static <T> T find(Component c, Class<T> type)
		{
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof Container)
				for (Component k : ((Container)c).getComponents())
				{
					T t = find(k, type);
					if (t != null)
						return t;
				}
			return null;
		}
	}

	/**
	 * Created per test instance, so each test has its own queue and record.
	 */
	User user = new User();

	@AfterEach
	void closeWindows()
	{
		user.done = true;
		for (Window w : Window.getWindows())
			w.dispose();
		// Hex.MAP_MODE is static, and the first test's reload switches it to horizontal.
		Hex.MAP_MODE = Hex.MODE.VERTICAL;
	}

	/**
	 * Polls for about ten seconds, then asserts the condition so a timeout fails the test.
	 */
	static void waitFor(java.util.function.BooleanSupplier b) throws InterruptedException
	{
		for (int i = 0; i < 200 && !b.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(b.getAsBoolean());
	}

	/** The hex start window, from Hexographer.main behind the user agreement (recorded as accepted for the run). */
	static Hexographer startWindow() throws Exception
	{
		Preferences prefs = Preferences.userRoot().node("com/inkwell/mapgen/Hexographer");
		boolean agreed = prefs.getBoolean("useragreed", false);
		prefs.putBoolean("useragreed", true);
		Hexographer.main(new String[0]);
		// The flag is put back as soon as main returns, before the start window is looked up.
		prefs.putBoolean("useragreed", agreed);
		return (Hexographer)((JFrame)window("Hexographer Free Version")).getContentPane().getComponent(0);
	}

	/** A new map of 5x5 hexes of 40x36 pixels from the start window's Generate Map. */
	static HexMapPanel generate(Hexographer h) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			h.widthSpinner.setValue(5);
			h.heightSpinner.setValue(5);
			h.hexWidthSpinner.setValue(40);
			h.hexHeightSpinner.setValue(36);
			h.startButton.doClick();
		});
		// The panel reference alone is not enough; its frame must also be showing.
		waitFor(() -> h.hmp != null && h.hmp.parentFrame.isShowing());
		return h.hmp;
	}

	@Test
	void hexMapSavedAsThenLoadedFromStartWindowComesBackAndSavesInPlace(@TempDir Path dir) throws Exception
	{
		Hexographer h = startWindow();
		HexMapPanel hmp = generate(h);
		MapData data = hmp.data;
		// One object of each kind is saved: a line, a polygon, a text, a custom map item and a
		// note.
		Line l = new Line("river natural", Color.BLUE, 4, Line.Style.DASHED, false, Line.Creation_Style.BASIC);
		l.addPtx(new Point(10, 20));
		l.addPtx(new Point(300, 40));
		data.addLine(l);
		Contour c = new Contour(Contour.POLYGON, Contour.ABOVE, false, true, null, Color.RED, 0.5, 3, false, Line.Creation_Style.BASIC);
		c.addPtx(new Point(0, 0));
		c.addPtx(new Point(100, 0));
		c.addPtx(new Point(50, 80));
		data.addContour(c);
		data.addText(new Text("", "Old Keep", "", "Serif", 1, 30f, Color.BLACK, 2f, Color.WHITE, 120, 130, 0));
		BufferedImage tower = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
		// One green pixel at (3,3) lets the custom item's image be checked after reload, once the
		// registry entry has been removed.
		tower.setRGB(3, 3, 0xff00ff00);
		MapItemSetting mis = new MapItemSetting("Tower", "Tower", "", null, null, null, null, tower, tower, null);
		mis.setCustom(true);
		MapItem.mapItems.put("Tower", mis);
		data.addMapItem(new MapItem("Tower", "North tower", new Point(200, 210), Color.BLACK, Color.GRAY, 0, 300, 300, 45,
				Color.BLACK, Color.LIGHT_GRAY, MapItem.generateId(200, 210, 1000, 1000)));
		// The two-line description checks that line breaks survive the file.
		data.getNotesMap().put(new Point(2, 1), new Note(2, 1, "Ford", Map.of("Description", "Shallow water.\nTwo lines."), null, -1, Note.Note_Type.LOCATION_BASED, null));
		hmp.horizontalRowHexesMI.doClick();
		// The map key, set up as Configure Map Key does it.
		hmp.mapKeyFrame.setupUI();
		hmp.mapKeyFrame.runWizardButton.doClick();
		HexEditorTest.positionList(hmp.mapKeyFrame).setSelectedItem("Below Map");
		hmp.mapKeyFrame.saveButton.doClick();
		File file = dir.resolve("mymap.hxm").toFile();

		// Given without an extension; the save is expected to land at mymap.hxm.
		user.files.add(new File(dir.toFile(), "mymap"));
		// Called from the test thread, so it blocks in the modal chooser until User answers.
		hmp.saveAsMI.doClick();
		hmp.parentFrame.dispatchEvent(new WindowEvent(hmp.parentFrame, WindowEvent.WINDOW_CLOSING));
		// Closing the editor clears the start window's reference to it.
		assertNull(h.hmp);
		// The registry entry and the map mode are reset, so the reload itself must bring them
		// back.
		MapItem.mapItems.remove("Tower");
		Hex.MAP_MODE = Hex.MODE.VERTICAL;
		user.files.add(file);
		h.loadButton.doClick();
		// The loader shows a "Loading Map" window; the data is read only after it has gone.
		waitFor(() -> h.hmp != null && !loading());

		MapData back = h.hmp.data;
		assertEquals(file.getPath(), back.getFilename());
		assertEquals(5, back.getNumHexesWide());
		assertEquals(36, back.getHexHeight());
		assertEquals(data.getUploadId(), back.getUploadId());
		assertEquals(Hex.MODE.HORIZONTAL, Hex.MAP_MODE);
		Line l2 = back.getLinesx().get(0);
		assertEquals(Line.Style.DASHED, l2.getStyle());
		assertEquals(l.getPoints(), l2.getPoints());
		assertEquals(Color.BLUE, l2.getColor());
		// The line's tags come back as the single string it was created with.
		assertEquals("river natural", l2.getTags());
		Contour c2 = back.getContoursx().get(0);
		assertNull(c2.getFill());
		assertEquals(Color.RED, c2.getBorder());
		assertEquals(3, c2.getPoints().size());
		Text t2 = back.getTextsx().get(0);
		assertEquals("Old Keep", t2.getText());
		assertEquals("Serif", t2.getFontName());
		MapItem mi2 = back.getMapItemsx().get(0);
		assertEquals("North tower", mi2.getLabel());
		assertEquals(45, mi2.getRotation());
		assertEquals(0xff00ff00, MapItem.mapItems.get("Tower").getImage().getRGB(3, 3));
		Note n2 = back.getNotesMap().get(new Point(2, 1));
		assertEquals("Shallow water.\nTwo lines.", n2.getDescription());
		assertEquals("Below Map", h.hmp.mapKeyFrame.keyPosition);
		assertEquals(hmp.mapKeyFrame.entries.keySet(), h.hmp.mapKeyFrame.entries.keySet());
		// The river's key entry must carry the line's colour and dash style.
		MapKeyEntry river = h.hmp.mapKeyFrame.entries.values().stream().filter(e -> e.type == MapKeyFrame.MapKeyType.UU_CUSTOM_LINE).findFirst().get();
		assertEquals(Color.BLUE, river.lineColor);
		assertEquals(Line.Style.DASHED, river.lineStyle);

		// Save then writes to the loaded path without a chooser, so only two choosers appear in
		// the whole test.
		file.delete();
		h.hmp.saveMI.doClick();
		assertTrue(file.exists());
		assertEquals(2, user.seen.stream().filter(s -> s.startsWith("chooser Hexographer files")).count());
	}

	@Test
	void gridNumbersAndIcosahedralTemplateAreKeptThroughSave(@TempDir Path dir) throws Exception
	{
		Hexographer h = startWindow();
		// The template needs at least 44 columns and 20 rows.
		File file = dir.resolve("flags.hxm").toFile();
		// Header, a show/hide line, then one terrain line for each of the 44x20 hexes.
		Files.writeString(file.toPath(), "44,20,40x36,id:7,truecolumns,icosahedral Hexographer\nshow/hide\tshow:hex_numbers\n"
				+ "Grassland\n".repeat(44 * 20));
		// The second round loads the file saved by the first, so both flags must survive a save.
		for (int i = 0; i < 2; i++)
		{
			user.files.add(file);
			h.loadButton.doClick();
			waitFor(() -> h.hmp != null && !loading());
			HexMapPanel hmp = h.hmp;
			assertTrue(hmp.icosahedralMI.isSelected());
			assertTrue(hmp.showHidePanel.isNumberHexes());
			// Deleted first, so the next round can only load what Save wrote.
			file.delete();
			hmp.saveMI.doClick();
			hmp.parentFrame.dispatchEvent(new WindowEvent(hmp.parentFrame, WindowEvent.WINDOW_CLOSING));
		}
	}

	/** True while the loader's wait window shows. */
	static boolean loading()
	{
		// Scans all showing frames for the loader's wait window.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof JFrame && "Loading Map".equals(((JFrame)w).getTitle()))
				return true;
		return false;
	}

	/** The showing window whose title starts with the given text. */
	static Window window(String title) throws InterruptedException
	{
		// Holds the match so the lambda can pass it out; when several windows match, the last one
		// found is kept.
		Window[] found = new Window[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Frame && ((Frame)w).getTitle().startsWith(title) || w.isShowing() && w instanceof Dialog && ((Dialog)w).getTitle().startsWith(title))
					found[0] = w;
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Clicks every matching button in the tree through invokeLater, so a modal dialog the button
	 * opens does not block the test thread.
	 */
	static void click(Container c, String text)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof AbstractButton && text.equals(((AbstractButton)k).getText()))
				SwingUtilities.invokeLater(((AbstractButton)k)::doClick);
			else if (k instanceof Container)
				click((Container)k, text);
		}
	}

	@Test
	void citySavedAsLoadsFromTheStartWindowAfterARestart(@TempDir Path dir) throws Exception
	{
		// The start-time licence request goes through a proxy on a closed port of this machine.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		// main runs on its own thread, so anything it blocks on does not stop the test.
		new Thread(() -> Cityographer.main(new String[0])).start();
		// The new-city dialog is answered with OK: a blank city of the default size.
		click(window("Cityographer Start"), "Create a New City Step-by-Step");
		CityMapPanel cmp = User.find(window("Cityographer Edit Map"), CityMapPanel.class);
		// A blank city starts with one contour; the save waits until it exists.
		waitFor(() -> cmp.data.getContoursx().size() == 1);
		File file = dir.resolve("town.hxm").toFile();
		user.files.add(file);
		cmp.saveAsMI.doClick();

		// Closing the city editor ends the program, so it is started again.
		cmp.parentFrame.dispose();
		new Thread(() -> Cityographer.main(new String[0])).start();
		// A cancelled load comes back to the start window.
		Window start = window("Cityographer Start");
		// A null file makes User cancel this load's chooser.
		user.files.add(null);
		click(start, "Load a City");
		// The cancelled load disposes this start window, and a new one is looked up on the next
		// line.
		waitFor(() -> !start.isDisplayable());
		user.files.add(file);
		click(window("Cityographer Start"), "Load a City");
		CityMapPanel[] back = new CityMapPanel[1];
		// The reloaded panel is told apart from the first one by identity.
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && User.find(w, CityMapPanel.class) != null && User.find(w, CityMapPanel.class) != cmp)
					back[0] = User.find(w, CityMapPanel.class);
			return back[0] != null;
		});
		assertEquals(cmp.data.getNumHexesWide(), back[0].data.getNumHexesWide());
		assertEquals(cmp.data.getHexHeight(), back[0].data.getHexHeight());
		assertEquals("greensward", back[0].data.getContoursx().get(0).getFill());
		file.delete();
		back[0].saveMI.doClick();
		assertTrue(file.exists());
	}

	@Test
	void cancelledSaveAsAndAFileThatIsNotAMap(@TempDir Path dir) throws Exception
	{
		Hexographer h = startWindow();
		HexMapPanel hmp = generate(h);
		// The cancelled chooser leaves the map without a filename.
		user.files.add(null);
		hmp.saveAsMI.doClick();
		assertNull(hmp.data.getFilename());
		hmp.parentFrame.dispatchEvent(new WindowEvent(hmp.parentFrame, WindowEvent.WINDOW_CLOSING));

		File notamap = dir.resolve("notes.hxm").toFile();
		Files.writeString(notamap.toPath(), "shopping list\nbread\n");
		user.files.add(notamap);
		h.loadButton.doClick();
		// The load failure is shown as a message, which User records and answers.
		waitFor(() -> user.seen.stream().anyMatch(s -> s.startsWith("Error loading map: There was an error while loading your map.")));
		waitFor(() -> !loading());
		assertNull(h.hmp);
		// Neither the cancelled Save As nor the failed load wrote any file into the directory.
		assertEquals(List.of("notes.hxm"), List.of(dir.toFile().list()));
	}
}
