/*
 * Drives the dungeon editor end to end through its Swing widgets. start launches the application
 * once, answers the agreement dialog, and keeps the start panel in d for every test. Each test
 * sets options on that panel and presses a start button, then reads or edits the new map's data
 * under d.smp. closeMap clears that map after each test. Mouse input goes straight to d.smp's
 * listener methods, in coordinates given for 40-pixel squares. Dialogs raised on worker threads
 * are answered by polling the open windows, and blocking Swing calls go through edt.
 */
package com.obvibex.mapgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvibex.mapgen.model.Note;
import com.obvibex.mapgen.model.TextureSetting;
import com.obvibex.mapgen.terrain.Terrain;
import com.obvibex.util.ColorChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The dungeon editor's jobs, from Dungeonographer.main as a user reaches them. */
class DungeonEditorTest
{
	/**
	 * Set once in start and shared by every test, so each test relies on closeMap to leave it
	 * without an open map.
	 */
	static Dungeonographer d;

	@BeforeAll
	static void start() throws Exception
	{
		// The proxy has to be set before main runs, so that the update check made at start does
		// not leave this machine.
		offline();
		// On a first run the user agreement asks; the user says Yes.
		answer(() -> Dungeonographer.main(new String[0]), "Yes");
		// The start panel is taken as the first child of the content pane of the frame that main
		// opened.
		d = (Dungeonographer)((JFrame)HexEditorTest.find(JFrame.class, "Dungeonographer Free Version")).getContentPane().getComponent(0);
	}

	/** The update check at start goes through a proxy on a closed port of this machine. */
	static void offline()
	{
		// These are JVM-wide properties, so every later HTTP connection uses them; the update test
		// calls offline again in its finally block to restore them.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
	}

	@AfterAll
	static void close()
	{
		// Disposes every window still open once all tests have run, including dialogs and any map
		// windows left behind.
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@AfterEach
	void closeMap()
	{
		// Disposing the window that holds d.smp closes the map; clearing the reference means a
		// later null check or waitFor sees only the map the next test makes.
		if (d.smp != null)
			SwingUtilities.getWindowAncestor(d.smp).dispose();
		d.smp = null;
		// Keeps the image path set by the trace test from remaining in the field for later tests.
		d.importFilename.setText("None Set");
	}

	@Test
	void solidFillIsOneShapeOfTheChosenTile()
	{
		d.solidTerrainTButton.setSelected(true);
		d.solidTerrainList.setSelectedItem("Stone Floor");
		d.startButton.doClick();

		assertEquals(1, d.smp.data.getContoursx().size());
		assertEquals("Stone Floor", d.smp.data.getContoursx().get(0).getFill());
		// The tile's background colour and the texture's fallback colour must agree; the tile-tab
		// test changes one through the tab and checks the other.
		assertEquals(Terrain.TERRAIN_INFOS.get("Stone Floor").getBackgroundColor(), TextureSetting.TEXTURES.get("Stone Floor").getFallbackColor());
	}

	@Test
	void randomDungeonRoomsLieInTheMapEachWithItsNote()
	{
		d.widthSpinner.setValue(5);
		d.heightSpinner.setValue(5);
		d.percentRoomsSpinner.setValue(80);
		// Three runs, because the layout differs from run to run.
		for (int i = 0; i < 3; i++)
		{
			// The map from the previous pass is closed by hand, since the after-each hook runs
			// only once the whole test ends.
			closeMap();
			d.afStartButton.doClick();
			checkRoomsAndNotes();
		}
	}

	/**
	 * Collects the light stone rooms, checks that every corner lies in the 5 by 5 map, and checks
	 * that the notes match the rooms one for one. A square is 300 units, so the bound is 5 * 300 =
	 * 1500.
	 */
	void checkRoomsAndNotes()
	{
		List<Contour> rooms = new ArrayList<Contour>();
		for (Contour c : d.smp.data.getContoursx())
			if ("Stone 5x5 Light".equals(c.getFill()))
				rooms.add(c);
		assertFalse(rooms.isEmpty());
		for (Contour room : rooms)
			for (Point p : room.getPoints())
				assertTrue(p.x >= 0 && p.x <= 5 * 300 && p.y >= 0 && p.y <= 5 * 300, "room corner outside the map: " + p);
		// One note per room: the number of note keys must equal the number of rooms.
		assertEquals(rooms.size(), d.smp.data.getNotesMap().size());
		for (Object key : d.smp.data.getNotesMap().keySet())
		{
			Point cell = (Point)key;
			// A note's key is a cell, tested at its centre; for example, cell (2,3) is tested at
			// (750,1050), which must fall inside some room's shape.
			assertTrue(rooms.stream().anyMatch(r -> r.getShape(1, 1).contains(cell.x * 300 + 150, cell.y * 300 + 150)), "note outside every room: " + cell);
		}
	}

	@Test
	void randomDungeonHasCorridorsWallsAndDoors()
	{
		d.widthSpinner.setValue(30);
		d.heightSpinner.setValue(30);
		d.percentRoomsSpinner.setValue(30);
		d.afStartButton.doClick();

		assertTrue(d.smp.data.getContoursx().stream().anyMatch(c -> "Light Stone".equals(c.getFill()) && c.isRoomOrCorridor));
		// Every wall line must carry the medium rock wall tag.
		assertTrue(d.smp.data.getLinesx().stream().allMatch(l -> l.getTags().contains("medium_rock_wall")));
		// allMatch is true on an empty list, so the lines must also be checked for being present.
		assertFalse(d.smp.data.getLinesx().isEmpty());
		// Every door's shape must be a known key of MapItem.mapItems.
		for (MapItem door : d.smp.data.getMapItemsx())
			assertTrue(MapItem.mapItems.containsKey(door.getShape()), "door " + door.getShape());
	}

	@Test
	void savedDungeonLoadsBackFromTheStartWindowWithItsNumbering(@TempDir Path dir) throws Exception
	{
		d.afStartButton.doClick();
		// The tabbed pane is searched for under the window that holds the map.
		JTabbedPane tabs = find(SwingUtilities.getWindowAncestor(d.smp), JTabbedPane.class, null);
		Container numbering = (Container)tabs.getComponentAt(tabs.indexOfTab("Configure Numbering"));
		edt(() -> {
			// The start field is found by its text "0", so this relies on it being the first
			// component under the tab with that text.
			find(numbering, JTextField.class, "0").setText("5");
			find(numbering, AbstractButton.class, "Apply").doClick();
		});
		File file = dir.resolve("dungeon.dgo").toFile();
		MapData saved = d.smp.data;
		// invokeLater lets the menu click open its file dialog without blocking this thread, which
		// then answers that dialog through ExportJobsTest.saveAs.
		SwingUtilities.invokeLater(d.smp.saveAsMI::doClick);
		ExportJobsTest.saveAs(file);
		edt(this::closeMap);

		// The start window's load button opens a file dialog, which is answered with the same file
		// as before.
		SwingUtilities.invokeLater(d.loadButton::doClick);
		ExportJobsTest.saveAs(file);
		// Loading happens after the dialog closes, so the test polls until a map exists and
		// loading has ended.
		SaveLoadTest.waitFor(() -> d.smp != null && !SaveLoadTest.loading());

		MapData loaded = d.smp.data;
		assertTrue(loaded.isSquareGrid());
		assertEquals(saved.getContoursx().size(), loaded.getContoursx().size());
		assertEquals(saved.getLinesx().size(), loaded.getLinesx().size());
		assertEquals(saved.getMapItemsx().size(), loaded.getMapItemsx().size());
		assertEquals(saved.getNotesMap().keySet(), loaded.getNotesMap().keySet());
		// The 5 typed into the numbering tab comes back as the X start, so numbering survives a
		// save and a load.
		assertEquals(5, loaded.getHexNumberSettings().getHexNumberXStart());
	}

	@Test
	void importedMapIsTracedUnderTheNewMap(@TempDir Path dir) throws Exception
	{
		File png = dir.resolve("trace.png").toFile();
		// A blank 50 by 40 image is enough; only its size is checked.
		ImageIO.write(new BufferedImage(50, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		d.solidTerrainTButton.setSelected(true);
		d.importFilename.setText(png.getPath());

		// The tip dialog shown at start is confirmed, and its text is kept for the assertion.
		String tip = answer(() -> d.startButton.doClick(), "OK");

		assertTrue(tip.contains("Opacity"), tip);
		// A width of 50 shows that the chosen file, and not some other image, was loaded behind
		// the map.
		assertEquals(50, d.smp.backgroundImageOrig.getWidth(null));
		assertEquals(0.2f, d.smp.settingsBar.getOpacity());
	}

	@Test
	void tileAndWallTabsApplyToTheMap()
	{
		d.solidTerrainTButton.setSelected(true);
		d.solidTerrainList.setSelectedItem("Stone Floor");
		d.startButton.doClick();
		JTabbedPane tabs = find(SwingUtilities.getWindowAncestor(d.smp), JTabbedPane.class, null);
		// TERRAIN_INFOS is static and shared with the other tests, so the colour is saved here and
		// restored below.
		Color before = Terrain.TERRAIN_INFOS.get("Stone Floor").getBackgroundColor();
		try
		{
			Container tiles = (Container)tabs.getComponentAt(tabs.indexOfTab("Configure Tiles"));
			// The tile's row is found by its label, and its colour chooser is then searched for
			// within that same row.
			JLabel row = find(tiles, JLabel.class, "Stone Floor");
			find(row.getParent(), ColorChooser.class, null).setSelectedColor(Color.RED);
			find(tiles, AbstractButton.class, "Apply").doClick();
			assertEquals(Color.RED, TextureSetting.TEXTURES.get("Stone Floor").getFallbackColor());
		}
		finally
		{
			// Restored in finally, so a failed assertion cannot leave red stone for later tests.
			Terrain.TERRAIN_INFOS.get("Stone Floor").setBackgroundColor(before);
		}

		// The tag text includes medium_rock_wall, which puts this line in the medium rock wall
		// group that the settings change.
		Line wall = new Line("infrastructure medium_rock_wall", Color.BLACK, 1, Line.Style.SOLID, true, Line.Creation_Style.BASIC);
		d.smp.data.getLinesx().add(wall);
		// The first listener on the Apply button is the LineTextSettings object itself, so the
		// colour is set on it directly before Apply is pressed.
		AbstractButton apply = find((Container)tabs.getComponentAt(tabs.indexOfTab("Configure Lines/Text")), AbstractButton.class, "Apply");
		((LineTextSettings)apply.getActionListeners()[0]).setLineColor(LineTextSettings.INDEX_ROCK_WALL_MEDIUM, Color.GREEN);
		apply.doClick();
		assertEquals(Color.GREEN, wall.getColor());
		// Besides the colour, Apply sets the map's border to dark gray and makes the wall
		// textured.
		assertEquals(Color.DARK_GRAY, d.smp.getBorderColor());
		assertEquals(Line.Style.TEXTURED, wall.getStyle());
	}

	@Test
	void updateCheckAtStartNamesTheReleasesOnlyForANewerVersion(@TempDir Path dir) throws Exception
	{
		// The update site is the stand-in server, reached through the proxy settings.
		Process server = ExportJobsTest.startServer(dir);
		// Each call to main starts a new update check against the server that was just started.
		Runnable main = () -> Dungeonographer.main(new String[0]);
		try
		{
			// No update file there yet: nothing is said.
			assertNull(answer(main, "OK"));
			// A version far above the running one should make main name the releases page.
			Files.writeString(dir.resolve("dun-config.properties"), "version=99.0\n");
			String told = answer(main, "OK");
			assertTrue(told.contains("http://updates.example/releases/"), told);
			// A version equal to the running one must again produce no message.
			Files.writeString(dir.resolve("dun-config.properties"), "version=" + Dungeonographer.VERSION + "\n");
			assertNull(answer(main, "OK"));
		}
		finally
		{
			// The server is stopped and the proxy is pointed back at the closed port, even if an
			// assertion failed.
			server.destroy();
			offline();
		}
	}

	@Test
	void customLineIsDrawnThenSelectedAndDeleted() throws Exception
	{
		solidMap();
		edt(() -> d.smp.hexBar.getFreehandLineButton().doClick());
		// In 40-pixel squares, the stroke runs from the second square to the sixth, along one row.
		mouse(MouseEvent.MOUSE_PRESSED, 40, 20);
		mouse(MouseEvent.MOUSE_DRAGGED, 200, 20);
		mouse(MouseEvent.MOUSE_RELEASED, 200, 20);
		assertTrue(d.smp.data.getLinesx().get(0).getPoints().size() >= 2);
		// The width chosen in pixels is kept in map units (300 a square), as editing it does.
		assertEquals(d.smp.hexBar.getArbLineWidth() * 300 / d.smp.data.getHexWidth(), d.smp.data.getLinesx().get(0).getWidth(), 1e-9);
		// Starting a new line ends the freehand one before switching to select mode.
		edt(() -> {
			d.smp.hexBar.getNewLineButton().doClick();
			d.smp.hexBar.getSelectLineButton().doClick();
		});
		// The point x = 120 lies midway along the drawn stroke, so the click selects that line.
		mouse(MouseEvent.MOUSE_CLICKED, 120, 20);
		edt(() -> d.smp.hexBar.deleteLineButton.doClick());
		assertTrue(d.smp.data.getLinesx().isEmpty());
	}

	@Test
	void customTextIsPlacedThenSelectedAndDeleted() throws Exception
	{
		solidMap();
		JTabbedPane bar = d.smp.hexBar;
		edt(() -> {
			d.smp.hexBar.getArbTextButton().doClick();
			// The custom text input is the field on the Custom Text tab that still has empty text.
			find((Container)bar.getComponentAt(bar.indexOfTab("Custom Text")), JTextField.class, "").setText("Crypt");
		});
		mouse(MouseEvent.MOUSE_CLICKED, 40, 60);
		edt(() -> {
			d.smp.hexBar.getArbTextSaveButton().doClick();
			d.smp.hexBar.getSelectTextButton().doClick();
		});
		assertEquals("Crypt", d.smp.data.getTextsx().get(0).getText());
		// The click at 50,55 lies close to the text placed at 40,60, so it selects that text.
		mouse(MouseEvent.MOUSE_CLICKED, 50, 55);
		edt(() -> d.smp.hexBar.getDeleteTextButton().doClick());
		assertTrue(d.smp.data.getTextsx().isEmpty());
	}

	@Test
	void doorIsPlacedThenSelectedAndDeleted() throws Exception
	{
		solidMap();
		placeDoor(100, 100);
		edt(() -> d.smp.hexBar.getSelectMapItemButton().doClick());
		// Clicking where the door was placed selects it for deletion.
		mouse(MouseEvent.MOUSE_CLICKED, 100, 100);
		edt(() -> d.smp.hexBar.getDeleteMapItemButton().doClick());
		assertTrue(d.smp.data.getMapItemsx().isEmpty());
	}

	@Test
	void battlematIconsScaleMapItemsAsDetailedImages() throws Exception
	{
		solidMap();
		MapItem door = placeDoor(100, 100);
		// Width at the current icon setting, kept for comparison after the switch.
		int classic = door.calculateSize(d.smp.isClassicIconsSet()).width;
		edt(() -> d.smp.settingsBar.getBattlematIconsButton().doClick());
		// Line art images are drawn for 75 units a square, detailed ones for 300.
		assertTrue(door.calculateSize(d.smp.isClassicIconsSet()).width < classic);
	}

	@Test
	void ovalMarkedAsRoomIsShownAndHiddenByItsPopupAndDeletedWhenSelected() throws Exception
	{
		solidMap();
		// Every step below works on this one shape panel from the map's toolbar.
		EditShapePanel esp = d.smp.hexBar.getEditShapePanel();
		edt(() -> {
			esp.getPlaceOvalButton().doClick();
			esp.setIsRoomOrCorridor(true);
			esp.setIsPassable(true);
		});
		// The oval runs from the first point dragged over to the last.
		mouse(MouseEvent.MOUSE_PRESSED, 80, 80);
		// The first drag is at the press point, so the oval starts at 80,80.
		mouse(MouseEvent.MOUSE_DRAGGED, 80, 80);
		mouse(MouseEvent.MOUSE_DRAGGED, 200, 160);
		mouse(MouseEvent.MOUSE_RELEASED, 200, 160);
		edt(() -> esp.finishedButton.doClick());
		// Index 1, because index 0 is the solid fill that solidMap created.
		Contour oval = d.smp.data.getContoursx().get(1);
		assertTrue(oval.getType() == Contour.OVAL && oval.isRoomOrCorridor && oval.passable);

		// Point 140,120 is the centre of the oval from 80,80 to 200,160, so the right-click falls
		// inside the room.
		roomPopup(140, 120, "Hide All But This Room");
		assertEquals(List.of(oval), d.smp.data.getRoomsToHide());
		// With the room already hidden, the popup's one item clears the hide list.
		roomPopup(140, 120, "Hide Room/Area");
		assertTrue(d.smp.data.getRoomsToHide().isEmpty());

		edt(() -> esp.selectShapeButton.doClick());
		// Clicking at the oval's first point selects it for deletion.
		mouse(MouseEvent.MOUSE_CLICKED, 80, 80);
		edt(() -> esp.getDeleteShapeButton().doClick());
		assertFalse(d.smp.data.getContoursx().contains(oval));
	}

	@Test
	void editTitleRenamesTheMap() throws Exception
	{
		solidMap();
		// The title is typed into the input dialog before OK is pressed.
		answer(() -> d.smp.editTitleMI.doClick(), "OK", "Crypt of Tests");
		assertEquals("Crypt of Tests", d.smp.data.getTitle());
	}

	@Test
	void resizeAndExportDrawsSquaresOfTheChosenSize(@TempDir Path dir) throws Exception
	{
		solidMap();
		// The on-screen square size is kept, to check that exporting does not change it.
		int w = d.smp.getHexWidth();
		BufferedImage bi = ImageIO.read(export(dir, d.smp.exportPngMI, null));
		// 150 dpi at 2 squares per inch: 75 pixels a square.
		assertEquals(10 * 75, bi.getWidth());
		assertEquals(8 * 75, bi.getHeight());
		// Export draws at its own scale and leaves the editor's square size as it was.
		assertEquals(w, d.smp.getHexWidth());
	}

	@Test
	void selectAreaExportsTheDraggedSquares(@TempDir Path dir) throws Exception
	{
		solidMap();
		// The drag from 40,40 to 240,160 in 40-pixel squares spans 200 / 40 = 5 squares across and
		// 120 / 40 = 3 down.
		BufferedImage bi = ImageIO.read(export(dir, d.smp.exportAreaPngMI, new int[] { 40, 40, 240, 160 }));
		assertEquals(5 * 75, bi.getWidth());
		assertEquals(3 * 75, bi.getHeight());
	}

	@Test
	void onePageDungeonWizardWritesTheMapAndAPageWithItsNotes(@TempDir Path dir) throws Exception
	{
		solidMap();
		d.smp.data.setTitle("Crypt");
		// Notes are keyed by cell; the two notes share a title but differ in text, so both must
		// appear on the page.
		d.smp.data.getNotesMap().put(new Point(2, 3), new Note(2, 3, "Well", null, "A dry well."));
		d.smp.data.getNotesMap().put(new Point(5, 1), new Note(5, 1, "Well", null, "A deep well."));

		// 150 dpi at 2 squares per inch: 75 pixels a square, shown at 72 points an inch on the page.
		BufferedImage bi = ImageIO.read(onePageDungeon(dir, null));
		assertEquals(10 * 75, bi.getWidth());
		assertEquals(8 * 75, bi.getHeight());
		String html = Files.readString(dir.resolve("crypt.html"));
		// The image is 750 by 600 pixels at 150 dpi, that is 5 by 4 inches, or 360 by 288 points.
		assertTrue(html.contains("<h1>Crypt</h1><img src=\"crypt.png\" width=\"360\" height=\"288\""), html);
		assertTrue(html.contains("<p><b>Well</b> A dry well.</p>"), html);
		assertTrue(html.contains("<p><b>Well</b> A deep well.</p>"), html);
	}

	@Test
	void onePageDungeonWizardCutsTheDraggedArea(@TempDir Path dir) throws Exception
	{
		solidMap();
		BufferedImage bi = ImageIO.read(onePageDungeon(dir, new int[] { 40, 40, 240, 160 }));
		assertEquals(5 * 75, bi.getWidth());
		assertEquals(3 * 75, bi.getHeight());
	}

	@Test
	void prependedNoteIsListedOnceHowEverOftenSavedAndGoesWithDelete() throws Exception
	{
		solidMap();
		edt(() -> d.smp.editNoteMI.doClick());
		// The chooser window opens from the menu and is polled for until it shows.
		Window select = HexEditorTest.waitFor(() -> HexEditorTest.find(JFrame.class, "Create New Note or Edit Existing Note?"));
		edt(() -> find(select, AbstractButton.class, "Create New Prepended Note").doClick());
		NoteFrame nf = (NoteFrame)HexEditorTest.waitFor(() -> HexEditorTest.find(NoteFrame.class, "Title"));
		// An order past the end of the list puts the note last.
		edt(() -> {
			// Order 5 is past the end of an empty list; the save is clicked twice so the test can
			// check the note is still listed only once.
			nf.orderSpinner.setValue(5);
			nf.saveButton.doClick();
			nf.saveButton.doClick();
		});
		assertEquals(List.of(nf.note), d.smp.data.getPreNotesMap());
		// Deleting asks for confirmation, which is answered with OK.
		answer(() -> nf.deleteButton.doClick(), "OK");
		assertTrue(d.smp.data.getPreNotesMap().isEmpty());
	}

	/**
	 * A 10 by 8 map filled with Stone Floor, the base for most editing tests.
	 */
	void solidMap() throws Exception
	{
		d.widthSpinner.setValue(10);
		d.heightSpinner.setValue(8);
		d.solidTerrainTButton.setSelected(true);
		d.solidTerrainList.setSelectedItem("Stone Floor");
		d.startButton.doClick();
		// The new window is laid out before the test goes on.
		edt(() -> {});
	}

	MapItem placeDoor(int x, int y) throws Exception
	{
		// The door tool is the first button under the toolbar whose text or action command is
		// "500".
		edt(() -> find(d.smp.hexBar, AbstractButton.class, "500").doClick());
		mouse(MouseEvent.MOUSE_CLICKED, x, y);
		// This assumes the map had no items before, so the new door is the only one.
		assertEquals(1, d.smp.data.getMapItemsx().size());
		return d.smp.data.getMapItemsx().get(0);
	}

	/** Right-clicks the map at x,y and picks the room popup's one item, which must read label. */
	void roomPopup(int x, int y, String label) throws Exception
	{
		// A right-click with popup trigger set, scaled like mouse(); it goes straight to the map's
		// right-click handler.
		edt(() -> d.smp.rightMouseClicked(new MouseEvent(d.smp, MouseEvent.MOUSE_CLICKED, 0, 0, x * d.smp.getHexWidth() / 40, y * d.smp.getHexHeight() / 40, 1, true, MouseEvent.BUTTON3), 0, 0));
		AbstractButton item = find(SwingUtilities.getWindowAncestor(d.smp), AbstractButton.class, label);
		edt(item::doClick);
	}

	/** Exports the map from the menu item at 150 dpi and 2 squares per inch, the area (x1,y1,x2,y2) dragged first if given. */
	File export(Path dir, AbstractButton menuitem, int[] area) throws Exception
	{
		File f = dir.resolve("dungeon.png").toFile();
		// ExportJobsTest.exportFrame opens the export window from the given menu item; the area is
		// then dragged on the map while that window is open.
		ExportMapFrame emf = ExportJobsTest.exportFrame(menuitem, "Export Map");
		if (area != null)
		{
			mouse(MouseEvent.MOUSE_PRESSED, area[0], area[1]);
			mouse(MouseEvent.MOUSE_RELEASED, area[2], area[3]);
		}
		edt(() -> {
			emf.dotsPerInchList.setSelectedItem(ExportMapFrame.DPI150);
			emf.squaresPerInchTF.setText("2");
			emf.saveButton.doClick();
		});
		// The file dialog is answered first, then the message that the file was saved.
		ExportJobsTest.saveAs(f);
		ExportJobsTest.answer("File Saved");
		return f;
	}

	/** Runs the One Page Dungeon wizard at 150 dpi and 2 squares per inch into crypt.png and crypt.html, the area (x1,y1,x2,y2) dragged first if given; returns the PNG. */
	File onePageDungeon(Path dir, int[] area) throws Exception
	{
		edt(() -> d.smp.onePageDungeonMI.doClick());
		JFrame f = (JFrame)HexEditorTest.find(JFrame.class, "One Page Dungeon Wizard");
		// The wizard object is the first listener on its Export Map button, which gives the test
		// access to its lists and save button.
		OnePageDungeonFrame wizard = (OnePageDungeonFrame)find(f, AbstractButton.class, "Export Map").getActionListeners()[0];
		if (area != null)
		{
			mouse(MouseEvent.MOUSE_PRESSED, area[0], area[1]);
			mouse(MouseEvent.MOUSE_RELEASED, area[2], area[3]);
		}
		edt(() -> {
			wizard.dotsPerInchList.setSelectedItem(OnePageDungeonFrame.DPI150);
			wizard.squaresPerInchList.setSelectedItem(OnePageDungeonFrame.SPI2);
		});
		// Saving opens two file dialogs in turn, so the click is queued and the test answers the
		// PNG dialog, then the HTML dialog, then the saved message.
		SwingUtilities.invokeLater(wizard.saveButton::doClick);
		ExportJobsTest.saveAs(dir.resolve("crypt.png").toFile());
		ExportJobsTest.saveAs(dir.resolve("crypt.html").toFile());
		ExportJobsTest.answer("File Saved");
		return dir.resolve("crypt.png").toFile();
	}

	/** A left mouse event at x,y given for squares of 40 pixels. */
	static void mouse(int id, int x, int y) throws Exception
	{
		// Coordinates are scaled from 40-pixel squares to the current square size with integer
		// division; at a width of 80, x = 100 becomes 200.
		MouseEvent me = new MouseEvent(d.smp, id, 0, InputEvent.BUTTON1_DOWN_MASK, x * d.smp.getHexWidth() / 40, y * d.smp.getHexHeight() / 40, 1, false, MouseEvent.BUTTON1);
		edt(() -> {
			// Any id other than clicked, pressed or dragged is treated as a release.
			if (id == MouseEvent.MOUSE_CLICKED)
				d.smp.mouseClicked(me);
			else if (id == MouseEvent.MOUSE_PRESSED)
				d.smp.mousePressed(me);
			else if (id == MouseEvent.MOUSE_DRAGGED)
				d.smp.mouseDragged(me);
			else
				d.smp.mouseReleased(me);
		});
	}

	static void edt(Runnable r) throws Exception
	{
		// Blocks until the event thread has run r; an exception thrown in r comes back to the
		// caller wrapped, so a failed assertion still fails the test.
		SwingUtilities.invokeAndWait(r);
	}

	/** Runs action on its own thread; presses button in the message dialog it shows and returns the message (null if none showed). */
	static String answer(Runnable action, String button) throws Exception
	{
		return answer(action, button, null);
	}

	/** As above, typing typed into the dialog's input field first. */
	static String answer(Runnable action, String button, String typed) throws Exception
	{
		// The action runs on its own thread because a modal dialog blocks its caller until
		// answered.
		Thread t = new Thread(action);
		t.start();
		// If the action ends without showing a dialog, the loop exits and null is returned.
		while (t.isAlive())
		{
			for (Window w : Window.getWindows())
			{
				// Only showing dialogs are searched, so windows already disposed or hidden are
				// skipped.
				JOptionPane op = (w instanceof JDialog && w.isShowing()) ? find(w, JOptionPane.class, null) : null;
				if (op != null)
				{
					String message = String.valueOf(op.getMessage());
					if (typed != null)
						SwingUtilities.invokeAndWait(() -> find(op, JTextField.class, "").setText(typed));
					AbstractButton b = find(op, AbstractButton.class, button);
					// The option pane resets its value when the dialog's shown event arrives; answer after it.
					Thread.sleep(100);
					SwingUtilities.invokeAndWait(b::doClick);
					// Waits up to 20 seconds for the action to finish after the answer, so the
					// caller sees its effects.
					t.join(20000);
					return message;
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** The first component of the type below c (with the given text, if any). */
	static <T> T find(Component c, Class<T> type, String text)
	{
		// A component matches on its type plus, when text is given, a button's, label's or text
		// field's text, or a button's action command.
		if (type.isInstance(c) && (text == null || text.equals(c instanceof AbstractButton ? ((AbstractButton)c).getText()
				: c instanceof JLabel ? ((JLabel)c).getText() : c instanceof JTextField ? ((JTextField)c).getText() : null)
				|| c instanceof AbstractButton && text.equals(((AbstractButton)c).getActionCommand())))
			return type.cast(c);
		Component[] kids = (c instanceof Container) ? ((Container)c).getComponents() : new Component[0];
		// For a frame, the search goes through its root pane, which holds the menu bar and the
		// content pane.
		if (c instanceof JFrame)
			kids = new Component[] { ((JFrame)c).getRootPane() };
		for (Component k : kids)
		{
			// Depth first, so the first match in child order wins.
			T found = find(k, type, text);
			if (found != null)
				return found;
		}
		return null;
	}
}
