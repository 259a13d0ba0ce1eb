/*
 * Drives the hex editor end to end through its real Swing windows. A @BeforeAll launches the
 * program once and generates a 10x8 map of 60x52 true-row hexes, and every test then works on the
 * shared static app and hmp. Tests press buttons and menu items on the event dispatch thread
 * through edt, and feed synthetic mouse events straight to the panel's handlers. Modal dialogs are
 * opened with invokeLater, then found by title and answered from the test thread with answer.
 * Unordered tests get JUnit's default order, so they run after the three numbered ones and before
 * the closing test, which takes down the shared editor.
 */
package com.obvibex.mapgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.obvibex.mapgen.model.Note;
import com.obvibex.mapgen.terrain.Hex;

/**
 * The hex editor's jobs, from Hexographer.main as a user reaches them. The tests start behind the
 * user agreement: it is recorded as accepted for the run and put back afterwards.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HexEditorTest
{
	/**
	 * The node holding the program's agreement flag; its earlier value is kept in agreedBefore so
	 * close can put it back.
	 */
	static Preferences prefs = Preferences.userRoot().node("com/inkwell/mapgen/Hexographer");
	static boolean agreedBefore;
	/**
	 * Shared by every test: the start frame, its Hexographer panel and the editor panel it
	 * generates.
	 */
	static JFrame startFrame;
	static Hexographer app;
	static HexMapPanel hmp;

	@BeforeAll
	static void startAndGenerate() throws Exception
	{
		// Read before overwriting, otherwise the user's own setting would be lost after the run.
		agreedBefore = prefs.getBoolean("useragreed", false);
		prefs.putBoolean("useragreed", true);
		Hexographer.main(new String[0]);
		// main returns before the window necessarily shows, so the frame is polled for by its
		// title.
		startFrame = (JFrame)waitFor(() -> find(JFrame.class, "Hexographer Free Version"));
		// The Hexographer panel is the first child of the start frame's content pane.
		app = (Hexographer)startFrame.getContentPane().getComponent(0);
		// All spinner values are set in one event-thread task before Generate is pressed, so the
		// map is built from these values.
		edt(() -> {
			app.widthSpinner.setValue(10);
			app.heightSpinner.setValue(8);
			app.hexWidthSpinner.setValue(60);
			app.hexHeightSpinner.setValue(52);
			app.rowsColumnsList.setSelectedItem("True Rows");
			app.startButton.doClick();
		});
		// Returning null keeps waitFor polling until both the panel exists and its frame is on
		// screen.
		hmp = waitFor(() -> app.hmp != null && app.hmp.parentFrame.isShowing() ? app.hmp : null);
	}

	@AfterAll
	static void close()
	{
		// Disposes every window, including editors, dialogs and note frames that tests left open.
		for (Window w : Window.getWindows())
			w.dispose();
		prefs.putBoolean("useragreed", agreedBefore);
	}

	@Test
	@Order(1)
	void generateMapOpensEditorWithChosenSizeHexSizeAndOrientation()
	{
		assertTrue(startFrame.isShowing());
		assertEquals(10, hmp.data.getNumHexesWide());
		assertEquals(8, hmp.data.getNumHexesHigh());
		assertEquals(60, hmp.data.getHexWidth());
		assertEquals(52, hmp.getHexHeight());
		assertTrue(hmp.horizontalRowHexesMI.isSelected());
		assertTrue(hmp.settingsBar.hexWidthSpinner.isShowing());
		// MAP_MODE is a global static, so choosing true rows changes it for all hexes.
		assertEquals(Hex.MODE.HORIZONTAL, Hex.MAP_MODE);
		// Four line styles from hex-linesettings, two map items from hex-mapitems.
		assertEquals(4, hmp.hexBar.getLineButtons().length);
		assertTrue(MapItem.mapItems.get("tower").getImage() != null);
	}

	@Test
	@Order(2)
	void customTerrainOpensItsMatrixAndRenamesColumnsWithTheRowTerrain() throws Exception
	{
		edt(() -> app.customTerrainTButton.doClick());
		assertTrue(app.advancedFrame.isShowing());
		// The subtotal labels carry a leading space in their text.
		assertEquals(" 56.0", app.subtotalLabels[0].getText());
		edt(() -> app.advancedTerrainList[2].setSelectedItem("Swamp"));
		assertEquals("Swamp", app.advancedTerrainLabels[2].getText());
		edt(() -> app.rockyDesertSpinner[0].setValue(10.0));
		assertEquals(" 60.0", app.subtotalLabels[0].getText());
		// Hidden rather than disposed, so the frame and its matrix stay in place.
		app.advancedFrame.setVisible(false);
	}

	@Test
	@Order(3)
	void mapNarrowerThanTheTemplatePaintsWithItAndWithAnEmptyKeyBelow() throws Exception
	{
		// 10 columns are fewer than the template's 22, and no key entry has been made yet.
		edt(() -> {
			// Icosahedral and the map key are switched off again at the end, so later tests paint
			// without them.
			hmp.icosahedralMI.doClick();
			hmp.mapKeySetupMI.doClick();
			// positionList finds the key-position combo box by its first item.
			positionList(hmp.mapKeyFrame).setSelectedItem("Below Map");
			hmp.mapKeyFrame.saveButton.doClick();
		});
		assertTrue(hmp.mapKeyFrame.entries.isEmpty());
		// A full paint builds the key image even though the key has no entries.
		picture();
		assertNotNull(hmp.mapKeyImage);
		edt(() -> {
			hmp.icosahedralMI.doClick();
			hmp.mapKeyFrame.keyPosition = "Off/No Map Key";
		});
	}

	@Test
	void styledLineIsDrawnDeletedAndBroughtBackByUndo() throws Exception
	{
		// The count taken first is the index the new line will get.
		int lines = hmp.data.getLinesx().size();
		edt(() -> hmp.hexBar.getLineButtons()[0].doClick());
		String style = hmp.hexBar.getLineButtons()[0].getId();
		// Two left clicks in line mode give a line of two points.
		click(100, 100);
		click(200, 150);
		Line l = hmp.data.getLinesx().get(lines);
		assertEquals(style, l.getIdtype());
		assertEquals(2, l.getPoints().size());

		// Delete removes the line just drawn, bringing the count back, and Undo must put that same
		// object back.
		edt(() -> hmp.hexBar.deleteLineButton.doClick());
		assertEquals(lines, hmp.data.getLinesx().size());
		edt(() -> hmp.undoMI.doClick());
		assertTrue(hmp.data.getLinesx().contains(l));
		// Leaves line mode, so later clicks on the panel do not add points to this line.
		edt(() -> hmp.hexBar.getNewLineButton().doClick());
	}

	@Test
	void polygonShapeIsSavedWithItsPoints() throws Exception
	{
		// The new polygon is expected at index shapes.
		int shapes = hmp.data.getContoursx().size();
		edt(() -> hmp.hexBar.getEditShapePanel().getPlacePolygonButton().doClick());
		click(300, 50);
		click(360, 50);
		click(330, 110);
		// Finished commits the three clicked points as one contour and clears the static shape in
		// progress.
		edt(() -> hmp.hexBar.getEditShapePanel().finishedButton.doClick());
		assertEquals(shapes + 1, hmp.data.getContoursx().size());
		assertEquals(3, hmp.data.getContoursx().get(shapes).getPoints().size());
		assertNull(Contour.currentShape);
	}

	@Test
	void noteIsAddedToTheClickedHex() throws Exception
	{
		edt(() -> hmp.settingsBar.addNoteButton.doClick());
		// Row 1 of true rows is shifted by half a hex: its second hex spans x 90..150.
		click(120, 60);
		// The click opens a NoteFrame; a null title matches any showing NoteFrame.
		NoteFrame nf = (NoteFrame)waitFor(() -> find(NoteFrame.class, null));
		// Notes are keyed by the hex's column and row.
		Note n = hmp.data.getNotesMap().get(new Point(1, 1));
		assertNotNull(n);
		// A plain description is saved as text, unchanged when opened and saved again.
		edt(() -> {
			((JTextArea)nf.descriptionTextAreas.get("Description")).setText("Ford");
			nf.saveButton.doClick();
			// A second frame over the same note, saved with no edits, must leave "Ford" as it is.
			new NoteFrame(n, hmp, null).saveButton.doClick();
		});
		assertEquals("Ford", n.getDescription());
		// Both note frames are closed and add-note mode is turned off, so later clicks place
		// nothing.
		for (Window w : Window.getWindows())
			if (w instanceof NoteFrame)
				w.dispose();
		edt(() -> hmp.settingsBar.addNoteButton.doClick());
	}

	@Test
	void hexHitAtAnEdgeIsTheHexWhoseCentreIsNearest()
	{
		// True rows, 60x52: hex (0,0) spans x 0..60, y 0..52; hex (0,1) starts at x 30, y 39.
		assertEquals(new Point(0, 0), hmp.getSelectedHex(35, 45));
		assertEquals(new Point(0, 1), hmp.getSelectedHex(45, 50));
		// x 61 is just past hex (0,0)'s right edge at 60, so it falls in hex (1,0).
		assertEquals(new Point(1, 0), hmp.getSelectedHex(61, 5));
		// Points off either side of the grid give null rather than a clamped hex.
		assertNull(hmp.getSelectedHex(-5, 10));
		assertNull(hmp.getSelectedHex(1000, 10));
	}

	@Test
	void gmOnlyToggleMarksAndUnmarksEveryLine() throws Exception
	{
		edt(() -> hmp.hexBar.getLineButtons()[1].doClick());
		click(50, 200);
		click(150, 220);
		// The menu marks every line of the map, including lines drawn by earlier tests.
		edt(() -> hmp.setAllGMOnlyMI.doClick());
		for (Line l : hmp.data.getLinesx())
			assertTrue(l.getTags().contains("gm_only"));
		// Unticking Show GM Only Objects leaves the lines out of the picture.
		int[] shown = picture();
		edt(() -> hmp.settingsBar.getShowGMOnlyCheckBox().doClick());
		int[] hidden = picture();
		edt(() -> hmp.settingsBar.getShowGMOnlyCheckBox().doClick());
		assertFalse(java.util.Arrays.equals(shown, hidden));
		assertTrue(java.util.Arrays.equals(shown, picture()));
		edt(() -> hmp.unsetAllGMOnlyMI.doClick());
		for (Line l : hmp.data.getLinesx())
			assertFalse(l.getTags().contains("gm_only"));
		edt(() -> hmp.hexBar.getNewLineButton().doClick());
	}

	@Test
	void mapKeyListsTheLineStylesAndIsDrawnRightOfTheMap() throws Exception
	{
		// A line of this style gives the key wizard a styled-line entry to list.
		edt(() -> hmp.hexBar.getLineButtons()[2].doClick());
		click(60, 300);
		click(160, 300);
		edt(() -> hmp.hexBar.getNewLineButton().doClick());
		edt(() -> hmp.mapKeySetupMI.doClick());
		assertTrue(hmp.mapKeyFrame.isShowing());
		edt(() -> {
			hmp.mapKeyFrame.runWizardButton.doClick();
			positionList(hmp.mapKeyFrame).setSelectedItem("Right of Map");
			hmp.mapKeyFrame.saveButton.doClick();
		});
		String style = hmp.hexBar.getLineButtons()[2].getId();
		// Key entries are named by the entry type and the style id joined with an underscore.
		assertNotNull(hmp.mapKeyFrame.entries.get(MapKeyFrame.MapKeyType.SS_STYLED_LINE + "_" + style));
		// The whole panel is painted, so a key placed right of the map is inside the image.
		BufferedImage bi = new BufferedImage(hmp.getWidth(), hmp.getHeight(), BufferedImage.TYPE_INT_ARGB);
		edt(() -> hmp.paint(bi.getGraphics()));
		assertNotNull(hmp.mapKeyImage);
		edt(() -> hmp.mapKeyFrame.keyPosition = "Off/No Map Key");
	}

	@Test
	void textStyleAddedInConfigureIsPlacedAsStyledText() throws Exception
	{
		edt(() -> hmp.configTextsMI.doClick());
		JFrame f = (JFrame)waitFor(() -> find(JFrame.class, "Configure Text Styles"));
		// Add Row and then Apply & Close are needed to give the new text style a button in the
		// text tab.
		edt(() -> button(f.getContentPane(), "Add Row").doClick());
		edt(() -> button(f.getContentPane(), "Apply & Close").doClick());
		assertFalse(f.isShowing());

		int texts = hmp.data.getTextsx().size();
		// The style is the first text button; its action command is what the placed text records
		// as its type.
		AbstractButton style = hmp.hexBar.getTextButtons()[0];
		edt(() -> {
			style.doClick();
			hmp.hexBar.getTextField().setText("Hills");
		});
		// One click places the typed text at that point.
		click(250, 250);
		Text t = hmp.data.getTextsx().get(texts);
		assertEquals("Hills", t.getText());
		assertEquals(style.getActionCommand(), t.getIdtype());
		// Returns to text selection, so later clicks place no text.
		edt(() -> hmp.hexBar.getSelectTextButton().doClick());
	}

	@Test
	void customTextIsThePointerOnceTyped() throws Exception
	{
		// The Custom Text tab's text field is found by its empty text.
		JTextField typed = (JTextField)find((Container)hmp.hexBar.getComponentAt(hmp.hexBar.indexOfTab("Custom Text")), JTextField.class, "");
		MouseEvent exited = new MouseEvent(hmp, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 200, 200, 0, false);
		MouseEvent entered = new MouseEvent(hmp, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, 200, 200, 0, false);
		edt(() -> {
			hmp.hexBar.getTextButton().doClick();
			// Leaving and entering the panel makes it choose its pointer for the current tool.
			hmp.mouseExited(exited);
			hmp.mouseEntered(entered);
		});
		// Nothing typed yet: the pointer stays the plain arrow.
		assertEquals(Cursor.DEFAULT_CURSOR, hmp.getCursor().getType());
		edt(() -> {
			typed.setText("Ford");
			// The pointer is only rechecked on entry, so the panel is entered again after typing.
			hmp.mouseEntered(entered);
		});
		assertEquals(Cursor.CUSTOM_CURSOR, hmp.getCursor().getType());
		// Clears the text and leaves the tool, so the pointer goes back to normal for later tests.
		edt(() -> {
			hmp.mouseExited(exited);
			typed.setText("");
			hmp.hexBar.getSelectTextButton().doClick();
		});
	}

	@Test
	void pasteWithNothingCopiedChangesNothing() throws Exception
	{
		int items = hmp.data.getMapItemsx().size();
		// A right click marked as a popup trigger opens the menu that holds Paste.
		edt(() -> hmp.mouseClicked(new MouseEvent(hmp, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, 200, 200, 1, true, MouseEvent.BUTTON3)));
		AbstractButton paste = null;
		// Takes the Paste button from the first showing window that has one.
		for (Window w : Window.getWindows())
			if (w.isShowing() && paste == null)
				paste = button(w, "Paste");
		AbstractButton p = paste;
		edt(() -> p.doClick());
		// With nothing copied, Paste adds no map item.
		assertEquals(items, hmp.data.getMapItemsx().size());
	}

	@Test
	void mapKeyWithABlankLabelWarnsAndDropsThatEntry() throws Exception
	{
		edt(() -> hmp.hexBar.getLineButtons()[3].doClick());
		click(60, 150);
		click(160, 150);
		edt(() -> hmp.hexBar.getNewLineButton().doClick());
		edt(() -> {
			hmp.mapKeySetupMI.doClick();
			hmp.mapKeyFrame.runWizardButton.doClick();
		});
		String style = hmp.hexBar.getLineButtons()[3].getId();
		String key = MapKeyFrame.MapKeyType.SS_STYLED_LINE + "_" + style;
		// The wizard's label field for this line starts out holding the style id, which is how it
		// is found.
		JTextField label = (JTextField)find(hmp.mapKeyFrame, JTextField.class, style);
		edt(() -> label.setText(""));
		// Queued with invokeLater because Save opens a modal warning that would block
		// invokeAndWait.
		SwingUtilities.invokeLater(() -> hmp.mapKeyFrame.saveButton.doClick());
		answer("Map Key Label Is Blank", "OK");
		waitFor(() -> !hmp.mapKeyFrame.isShowing());
		// The entry whose label was blank is not kept.
		assertNull(hmp.mapKeyFrame.entries.get(key));
	}

	@Test
	void zoomInGrowsTheHexes() throws Exception
	{
		// Worked example: 52 becomes 104 after Zoom In and 52 again after Zoom Out.
		int h = hmp.getHexHeight();
		// The zoom itself is queued after the button's event.
		edt(() -> hmp.settingsBar.zoomInButton.doClick());
		// An empty task waits out the queued zoom before the height is read.
		edt(() -> {});
		assertEquals(2 * h, hmp.getHexHeight());
		edt(() -> hmp.settingsBar.zoomOutButton.doClick());
		edt(() -> {});
		assertEquals(h, hmp.getHexHeight());
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void closingAsksFirstThenImportedMapLiesUnderTheNewGrid(@TempDir Path dir) throws Exception
	{
		JFrame f = hmp.parentFrame;
		// The closing event is queued because the close handler opens a modal question.
		SwingUtilities.invokeLater(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
		answer("Confirm Close", "No");
		assertTrue(f.isShowing());
		// Answering No leaves both the frame and the app's editor reference as they were.
		assertSame(hmp, app.hmp);
		SwingUtilities.invokeLater(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
		answer("Confirm Close", "Yes");
		assertFalse(f.isShowing());

		// A 40x30 image is written into the test's temporary directory to be traced.
		File png = dir.resolve("trace.png").toFile();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		edt(() -> {
			// With an import file named, Generate opens a tracing editor and shows a tip dialog
			// first.
			app.importFilename.setText(png.getPath());
			app.startButton.doClick();
		});
		answer("Tracing Tip", "OK");
		HexMapPanel traced = waitFor(() -> app.hmp);
		// The width proves the background is the imported image and not a scaled copy.
		assertEquals(40, traced.backgroundImageOrig.getWidth(null));
	}

	/**
	 * Paints the top-left 300x300 pixels of the panel on the event thread and returns them row by
	 * row, so two pictures can be compared pixel for pixel.
	 */
	static int[] picture() throws Exception
	{
		BufferedImage bi = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		edt(() -> hmp.paint(bi.getGraphics()));
		return bi.getRGB(0, 0, 300, 300, null, 0, 300);
	}

	/**
	 * Sends a single left click straight to the panel's handler on the event thread, with no
	 * press, release or popup flag.
	 */
	static void click(int x, int y) throws Exception
	{
		edt(() -> hmp.mouseClicked(new MouseEvent(hmp, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	/**
	 * Waits for a showing dialog with this title, presses the button with this text and returns
	 * once the dialog has closed.
	 */
	static void answer(String title, String buttontext) throws Exception
	{
		JDialog d = (JDialog)waitFor(() -> find(JDialog.class, title));
		AbstractButton b = button(d, buttontext);
		// The option pane resets its value when the dialog's shown event arrives; answer after it.
		Thread.sleep(100);
		edt(() -> b.doClick());
		// Returning d only once it has stopped showing makes waitFor block until the dialog is
		// gone.
		waitFor(() -> d.isShowing() ? null : d);
		// The handler that asked goes on after the dialog closes.
		edt(() -> {});
	}

	/**
	 * Runs r on the event dispatch thread and waits for it; this must not be called from that
	 * thread itself.
	 */
	static void edt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Polls up to 200 times, 50 ms apart, about ten seconds; null and Boolean.FALSE both mean keep
	 * waiting, so both value and boolean conditions work.
	 */
	static <T> T waitFor(Callable<T> c) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			T t = c.call();
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Returns the first showing window of the type whose title equals title; a null title matches
	 * any window of the type.
	 */
	static Window find(Class<? extends Window> type, String title)
	{
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing() && (title == null
					|| title.equals(w instanceof JFrame ? ((JFrame)w).getTitle() : ((JDialog)w).getTitle())))
				return w;
		return null;
	}

	/**
	 * Searches depth-first for the combo box whose first item is "Off/No Map Key", which
	 * identifies the map key position list.
	 */
	static JComboBox<?> positionList(Container c)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof JComboBox && "Off/No Map Key".equals(((JComboBox<?>)k).getItemAt(0)))
				return (JComboBox<?>)k;
			if (k instanceof Container && positionList((Container)k) != null)
				return positionList((Container)k);
		}
		return null;
	}

	static AbstractButton button(Container c, String text)
	{
		return (AbstractButton)find(c, AbstractButton.class, text);
	}

	/**
	 * Depth-first search for the first component of the type whose text fits: any component when
	 * text is null, a text field by its text, a button by its text or action command.
	 */
	static Component find(Container c, Class<?> type, String text)
	{
		for (Component k : c.getComponents())
		{
			if (type.isInstance(k) && (text == null || k instanceof JTextField && text.equals(((JTextField)k).getText())
					|| k instanceof AbstractButton && (text.equals(((AbstractButton)k).getText())
					|| text.equals(((AbstractButton)k).getActionCommand()))))
				return k;
			if (k instanceof Container)
			{
				Component f = find((Container)k, type, text);
				if (f != null)
					return f;
			}
		}
		return null;
	}
}
