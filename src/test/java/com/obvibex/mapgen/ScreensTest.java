/*
 * Drives the hex and dungeon editors' Swing screens from the JUnit thread. Each UI step runs on
 * the event thread through edt, new windows are polled for with waitFor, and frames, buttons and
 * spinners are found by walking the component tree. One Hexographer instance serves the whole
 * class: start saves the agreement preference before starting it, and close puts the preference
 * back. Most tests build the same sample map into hmp with newMapWithContents and take a places
 * snapshot. They then drive a dialog and compare the sizes and the shifted snapshot, while
 * closeMap disposes that map's frame after each test.
 */
package com.obvibex.mapgen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obvibex.mapgen.model.Note;

/**
 * The joined screens: Expand/Shrink and Make Child Map from the hex editor's Tools menu, and
 * HexMenu's test window. The tests start behind the user agreement, recorded as accepted for the run.
 */
class ScreensTest
{
	/**
	 * Writes to this node persist beyond the run, which is why the earlier value is kept in
	 * agreedBefore and written back in close.
	 */
	static Preferences prefs = Preferences.userRoot().node("com/inkwell/mapgen/Hexographer");
	static boolean agreedBefore;
	static Hexographer app;
	HexMapPanel hmp;

	@BeforeAll
	static void start() throws Exception
	{
		agreedBefore = prefs.getBoolean("useragreed", false);
		prefs.putBoolean("useragreed", true);
		Hexographer.main(new String[0]);
		JFrame f = (JFrame)waitFor(() -> find("Hexographer Free Version", null));
		// The editor panel is taken as the content pane's first child, so the cast fails if that
		// layout changes.
		app = (Hexographer)f.getContentPane().getComponent(0);
	}

	@AfterAll
	static void close()
	{
		for (Window w : Window.getWindows())
			w.dispose();
		prefs.putBoolean("useragreed", agreedBefore);
	}

	@AfterEach
	void closeMap()
	{
		// Clearing app.hmp matters, because the next wait on app.hmp would otherwise return this
		// disposed panel at once.
		if (app.hmp != null)
			app.hmp.parentFrame.dispose();
		app.hmp = null;
	}

	/** A new 12x10 true-columns map of 60x52 hexes with a line, a shape, a text and an item. */
	void newMapWithContents() throws Exception
	{
		edt(() -> {
			app.widthSpinner.setValue(12);
			app.heightSpinner.setValue(10);
			app.hexWidthSpinner.setValue(60);
			app.hexHeightSpinner.setValue(52);
			app.rowsColumnsList.setSelectedItem("True Columns");
			app.startButton.doClick();
		});
		// Waits for both a panel and a showing frame, so the clicks below reach a panel whose
		// frame is up.
		hmp = waitFor(() -> app.hmp != null && app.hmp.parentFrame.isShowing() ? app.hmp : null);
		edt(() -> hmp.hexBar.getLineButtons()[0].doClick());
		// These two clicks, in panel pixels, become the line's points, and places later counts on
		// exactly two.
		click(150, 100);
		click(250, 200);
		edt(() -> hmp.hexBar.getNewLineButton().doClick());
		edt(() -> hmp.hexBar.getEditShapePanel().placePolygonButton.doClick());
		click(150, 150);
		click(210, 150);
		click(180, 210);
		edt(() -> hmp.hexBar.getEditShapePanel().finishedButton.doClick());
		// Matched by text or action command, so the item's palette button need not show the word
		// as text.
		edt(() -> button(hmp.hexBar, "tower").doClick());
		click(200, 120);
		// Added straight to the data at map units 900,800 rather than placed with the mouse.
		edt(() -> hmp.data.addText(new Text("", "Vale", "", "Dialog", 0, 12f, Color.BLACK, 0f, Color.WHITE, 900, 800, 0)));
	}

	@Test
	void expandShrinkAddsAndRemovesHexesOnEachSideAndShiftsTheContents() throws Exception
	{
		newMapWithContents();
		List<Point> before = places();
		edt(() -> hmp.resizeNumHexesMI.doClick());
		// The frame adds its spinners south, north, west, east.
		JFrame f = (JFrame)waitFor(() -> find("", "Save"));
		List<JSpinner> spinners = all(f, JSpinner.class);
		edt(() -> {
			// South -1, north +2, west +2 and east -3 give 12 + 2 - 3 = 11 columns and 10 - 1 + 2
			// = 11 rows.
			spinners.get(0).setValue(-1);
			spinners.get(1).setValue(2);
			spinners.get(2).setValue(2);
			spinners.get(3).setValue(-3);
			button(f, "Save").doClick();
		});

		assertFalse(f.isDisplayable());
		assertEquals(11, hmp.data.getNumHexesWide());
		assertEquals(11, hmp.data.getNumHexesHigh());
		assertEquals(11, hmp.data.getTerrain().length);
		assertEquals(11, hmp.data.getTerrain()[0].length);
		// With 60-pixel hexes in true columns the step is three quarters of 60, and the remaining
		// 15 is a quarter of it: 495 + 15 = 510.
		assertEquals(11 * 45 + 15, hmp.getPreferredSize().width);
		// Two columns of true columns are 2 * 300 * 3/4 units to the east, two rows 2 * 300 south.
		List<Point> after = places();
		for (int i = 0; i < before.size(); i++)
			assertEquals(new Point(before.get(i).x + 450, before.get(i).y + 600), after.get(i));
	}

	@Test
	void shrinkingPastAnItemOrNoteKeepsItOffTheMapAndItemNotesUnderTheirId() throws Exception
	{
		newMapWithContents();
		MapItem mi = hmp.data.getMapItemsx().get(0);
		// Copied, because the resize moves the item's location in place and the assertion compares
		// against the old place.
		Point item = new Point(mi.getLocation());
		Note itemNote = new Note(-1, -1, "Tower", "tower", null);
		Note hexNote = new Note(1, 3, "Ford", "", null);
		hmp.data.getNotesMap().put(mi.getId(), itemNote);
		hmp.data.getNotesMap().put(new Point(1, 3), hexNote);
		edt(() -> hmp.resizeNumHexesMI.doClick());
		JFrame f = (JFrame)waitFor(() -> find("", "Save"));
		edt(() -> {
			// Index 2 is the west spinner, so -5 leaves 12 - 5 = 7 columns and moves everything 5
			// * 225 = 1125 units west.
			all(f, JSpinner.class).get(2).setValue(-5);
			button(f, "Save").doClick();
		});

		assertEquals(7, hmp.data.getNumHexesWide());
		assertEquals(new Point(item.x - 5 * 300 * 3 / 4, item.y), mi.getLocation());
		assertTrue(mi.getLocation().x < 0);
		// The note keyed by its hex moves with the map from column 1 to 1 - 5 = -4, although that
		// column is off the map.
		assertSame(hexNote, hmp.data.getNotesMap().get(new Point(-4, 3)));
		assertSame(itemNote, hmp.data.getNotesMap().get(mi.getId()));
	}

	@Test
	void expandShrinkInTheDungeonEditorMovesTheContentsByWholeSquares() throws Exception
	{
		Preferences dp = Preferences.userRoot().node("com/inkwell/mapgen/Dungeonographer");
		boolean agreed = dp.getBoolean("useragreed", false);
		dp.putBoolean("useragreed", true);
		Dungeonographer.main(new String[0]);
		dp.putBoolean("useragreed", agreed);
		Dungeonographer d = (Dungeonographer)find("Dungeonographer Free Version", null).getContentPane().getComponent(0);
		edt(() -> {
			d.widthSpinner.setValue(10);
			d.heightSpinner.setValue(10);
			d.solidTerrainList.setSelectedItem("Stone Floor");
			d.startButton.doClick();
		});
		Contour fill = d.smp.data.getContoursx().get(0);
		Point corner = fill.getShape(1, 1).getBounds().getLocation();
		edt(() -> d.smp.resizeNumHexesMI.doClick());
		JFrame f = (JFrame)waitFor(() -> find("", "Save"));
		edt(() -> {
			List<JSpinner> spinners = all(f, JSpinner.class);
			// With south -2, north +1 and west +2 the map gets 10 + 2 = 12 columns and 10 - 2 + 1
			// = 9 rows. The fill moves 2 * 300 east and 1 * 300 south, whole squares rather than
			// 225-unit hex columns.
			spinners.get(0).setValue(-2);
			spinners.get(1).setValue(1);
			spinners.get(2).setValue(2);
			button(f, "Save").doClick();
		});

		assertEquals(12, d.smp.data.getNumHexesWide());
		assertEquals(9, d.smp.data.getNumHexesHigh());
		assertEquals(new Point(corner.x + 600, corner.y + 300), fill.getShape(1, 1).getBounds().getLocation());
		// closeMap handles only the hex editor's map, so this window is closed here.
		SwingUtilities.getWindowAncestor(d.smp).dispose();
	}

	@Test
	void makeChildMapTurnsTheSelectedAreaIntoAFinerMapWithItsContents() throws Exception
	{
		newMapWithContents();
		List<Point> before = places();
		JFrame f = openChildMapFrameAndDrag(100, 80, 300, 250);
		edt(() -> button(f, "Create Child Map").doClick());

		// Columns 2..6 and rows 1..4, five subhexes across each, one spare block per side.
		assertFalse(f.isDisplayable());
		assertFalse(hmp.data.isSelectingAreaForSave());
		// The child map has no file of its own, so a later save has to ask where to write it.
		assertNull(hmp.file);
		// Columns 2 to 6 are five columns, giving 5 * 5 + 5 = 30, and rows 1 to 4 give 4 * 5 + 5 =
		// 25.
		assertEquals(30, hmp.data.getNumHexesWide());
		assertEquals(25, hmp.data.getNumHexesHigh());
		assertEquals(30, hmp.data.getTerrain().length);
		assertEquals(25, hmp.data.getTerrain()[0].length);
		List<Point> after = places();
		for (int i = 0; i < before.size(); i++)
			assertEquals(new Point(before.get(i).x * 5 + 75 - 5 * 2 * 225, before.get(i).y * 5 + 150 - 5 * 1 * 300), after.get(i));
	}

	@Test
	void childMapOfAnAreaDraggedPastTheMapsEdgeEndsAtTheEdge() throws Exception
	{
		newMapWithContents();
		JFrame f = openChildMapFrameAndDrag(400, 300, 900, 700);
		edt(() -> button(f, "Create Child Map").doClick());

		// Columns 8..11 and rows 5..9 of the 12x10 map.
		assertEquals((12 - 8) * 5 + 5, hmp.data.getNumHexesWide());
		assertEquals((10 - 5) * 5 + 5, hmp.data.getNumHexesHigh());
	}

	@Test
	void hexMenuTestWindowShowsTheTerrainMenuOnEachClick() throws Exception
	{
		edt(() -> HexMenu.main(new String[0]));
		JFrame f = (JFrame)waitFor(() -> find("Radial Menu Test", null));
		JLabel label = all(f, JLabel.class).get(0);
		// Each value serves as both x and y, so the label is clicked at 150,150 and then at
		// 250,250.
		for (int xy : new int[] { 150, 250 })
		{
			edt(() -> {
				for (MouseListener ml : label.getMouseListeners())
					ml.mouseClicked(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, xy, xy, 1, false));
			});
			// The menu lies on top where the label was clicked; picking a terrain hides it.
			HexMenu menu = all(f.getLayeredPane(), HexMenu.class).get(0);
			assertSame(menu, SwingUtilities.getDeepestComponentAt(f.getLayeredPane(), xy, xy));
			BufferedImage bi = new BufferedImage(menu.getWidth(), menu.getHeight(), BufferedImage.TYPE_INT_RGB);
			edt(() -> menu.paint(bi.getGraphics()));
			// The menu-local point 108,135 has to fall on a terrain choice for the menu to hide.
			edt(() -> menu.mouseClicked(new MouseEvent(menu, MouseEvent.MOUSE_CLICKED, 0, 0, 108, 135, 1, false)));
			assertFalse(menu.isVisible());
		}
		f.dispose();
	}

	@Test
	void childMapOfALoadedMapAsksWhereToSaveAndLeavesTheParentsFile(@TempDir Path dir) throws Exception
	{
		newMapWithContents();
		File parent = dir.resolve("parent.hxm").toFile();
		// invokeLater rather than invokeAndWait leaves this thread free to call
		// ExportJobsTest.saveAs while the menu's chooser is open.
		SwingUtilities.invokeLater(hmp.saveAsMI::doClick);
		ExportJobsTest.saveAs(parent);
		// Closes the saved map and clears app.hmp, so the wait below sees only the loaded map.
		closeMap();
		SwingUtilities.invokeLater(app.loadButton::doClick);
		ExportJobsTest.saveAs(parent);
		hmp = waitFor(() -> app.hmp != null && app.hmp.parentFrame.isShowing() ? app.hmp : null);
		byte[] before = Files.readAllBytes(parent.toPath());
		JFrame f = openChildMapFrameAndDrag(100, 80, 300, 250);
		edt(() -> button(f, "Create Child Map").doClick());

		File child = dir.resolve("child.hxm").toFile();
		SwingUtilities.invokeLater(hmp.saveMI::doClick);
		ExportJobsTest.saveAs(child);
		// An empty task on the event thread returns only after the queued save has run, so the
		// files are checked after it.
		edt(() -> {});
		assertTrue(child.exists());
		assertArrayEquals(before, Files.readAllBytes(parent.toPath()));
	}

	JFrame openChildMapFrameAndDrag(int x1, int y1, int x2, int y2) throws Exception
	{
		edt(() -> hmp.makeChildMapMI.doClick());
		JFrame f = (JFrame)waitFor(() -> find("", "Create Child Map"));
		assertTrue(hmp.data.isSelectingAreaForSave());
		edt(() -> {
			hmp.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x1, y1));
			hmp.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, x2, y2));
			hmp.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x2, y2));
		});
		return f;
	}

	/** The line's points, the shape's points and outline, the text's and the item's places, in map units. */
	List<Point> places()
	{
		List<Point> l = new ArrayList<Point>();
		for (Point p : hmp.data.getLinesx().get(0).getPoints())
			l.add(new Point(p));
		for (Point p : hmp.data.getContoursx().get(0).getPoints())
			l.add(new Point(p));
		// Where the shape is drawn.
		l.add(hmp.data.getContoursx().get(0).getShape(1, 1).getBounds().getLocation());
		l.add(new Point(hmp.data.getTextsx().get(0).getX(), hmp.data.getTextsx().get(0).getY()));
		l.add(new Point(hmp.data.getMapItemsx().get(0).getLocation()));
		// Two line points, three polygon points, the shape's corner, the text and the item make 8.
		// Any other count means the sample map was not built as expected.
		assertEquals(8, l.size());
		return l;
	}

	MouseEvent mouse(int id, int x, int y)
	{
		return new MouseEvent(hmp, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
	}

	void click(int x, int y) throws Exception
	{
		edt(() -> hmp.mouseClicked(mouse(MouseEvent.MOUSE_CLICKED, x, y)));
	}

	static void edt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	static <T> T waitFor(Callable<T> c) throws Exception
	{
		// 200 tries 50 ms apart give up after about 10 seconds, and a null result means not ready
		// yet.
		for (int i = 0; i < 200; i++)
		{
			T t = c.call();
			if (t != null)
				return t;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** A showing frame with this title, or holding a button with this text. */
	static JFrame find(String title, String buttontext)
	{
		for (Window w : Window.getWindows())
			if (w instanceof JFrame && w.isShowing() && (title == null || title.equals(((JFrame)w).getTitle()))
					&& (buttontext == null || button((JFrame)w, buttontext) != null))
				return (JFrame)w;
		return null;
	}

	static AbstractButton button(Container c, String text)
	{
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(b.getText()) || text.equals(b.getActionCommand()))
				return b;
		return null;
	}

	static <T> List<T> all(Container c, Class<T> type)
	{
		List<T> l = new ArrayList<T>();
		// Depth-first, each component before its children; this order fixes the spinner indexes
		// the tests rely on.
		for (Component k : c.getComponents())
		{
			if (type.isInstance(k))
				l.add(type.cast(k));
			if (k instanceof Container)
				l.addAll(all((Container)k, type));
		}
		return l;
	}
}
