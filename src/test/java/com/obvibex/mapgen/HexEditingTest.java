/*
 * Drives the hex editor's drawing tools on one generated 45 by 21 map with 60 px hexes: lines,
 * shapes, texts, map items, panning, grid modes and the configure windows. Mouse events go
 * straight to hmp's handlers in panel pixels, while the map stores points at 300 units a hex, 5
 * units a pixel, so most assertions check a pixel position times 5. All tests share the same
 * editor, and most switch their tool, tab or toggle back as they end. picture() paints the panel
 * into a 600x600 image so a change can be checked by comparing pixels before and after.
 */
package com.obvibex.mapgen;

import static com.obvibex.mapgen.HexEditorTest.answer;
import static com.obvibex.mapgen.HexEditorTest.button;
import static com.obvibex.mapgen.HexEditorTest.edt;
import static com.obvibex.mapgen.HexEditorTest.find;
import static com.obvibex.mapgen.HexEditorTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obvibex.mapgen.terrain.Hex;

/**
 * Editing jobs of the hex editor, from Hexographer.main as a user reaches them, behind the
 * user agreement as in HexEditorTest.
 */
class HexEditingTest
{
	static Preferences prefs = Preferences.userRoot().node("com/inkwell/mapgen/Hexographer");
	static boolean agreedBefore;
	static Hexographer app;
	static HexMapPanel hmp;

	@BeforeAll
	static void startAndGenerate() throws Exception
	{
		// The stored agreement flag is kept here and restored in close.
		agreedBefore = prefs.getBoolean("useragreed", false);
		prefs.putBoolean("useragreed", true);
		Hexographer.main(new String[0]);
		JFrame start = (JFrame)waitFor(() -> find(JFrame.class, "Hexographer Free Version"));
		app = (Hexographer)start.getContentPane().getComponent(0);
		edt(() -> {
			// The icosahedral template needs at least 44 columns and 20 rows.
			app.widthSpinner.setValue(45);
			app.heightSpinner.setValue(21);
			app.hexWidthSpinner.setValue(60);
			app.hexHeightSpinner.setValue(60);
			app.startButton.doClick();
		});
		// Polls until the panel exists and its frame shows, so the mouse events below reach a
		// displayed map.
		hmp = waitFor(() -> app.hmp != null && app.hmp.parentFrame.isShowing() ? app.hmp : null);
	}

	@AfterAll
	static void close()
	{
		for (Window w : Window.getWindows())
			w.dispose();
		prefs.putBoolean("useragreed", agreedBefore);
	}

	@Test
	void customLinesFreehandAndSnapped() throws Exception
	{
		// The data's own list, so lines drawn below appear in it.
		List<Line> lines = hmp.data.getLinesx();
		int n = lines.size();
		edt(() -> hmp.hexBar.getFreehandLineButton().doClick());
		// Press at (100,100), drags through (160,130) to (200,160), release there.
		drag(1, 100, 100, 160, 130, 200, 160);
		assertEquals(n + 1, lines.size());
		Line free = lines.get(n);
		assertFalse(free.isStyled());
		// The width spinner is in pixels; lines keep map units (300 a hex).
		assertEquals(hmp.hexBar.getArbLineWidth() * 300 / 60, free.getWidth(), 1e-9);
		// 5 units a pixel: (100,100) becomes (500,500) and the last point, (200,160), becomes
		// (1000,800).
		assertEquals(new Point(500, 500), free.getPoints().get(0));
		assertEquals(new Point(1000, 800), free.getPoints().get(free.getPoints().size() - 1));

		// Snapped styled line: each click lands on the nearest vertex step (quarter hex across,
		// half a hex down for true columns).
		edt(() -> {
			hmp.hexBar.getNewLineButton().doClick();
			button(hmp.hexBar, "Snap Line Points").doClick();
			hmp.hexBar.getLineButtons()[0].doClick();
		});
		click(1, 0, 17, 28);
		click(1, 0, 44, 62);
		Line snapped = hmp.getCurrentLine();
		// A quarter of 60 px across is 15, half of 60 px down is 30: (17,28) snaps to (15,30),
		// stored as (75,150); (44,62) snaps to (45,60), stored as (225,300).
		assertEquals(Arrays.asList(new Point(75, 150), new Point(225, 300)), snapped.getPoints());
		edt(() -> hmp.undoMI.doClick());
		assertEquals(Arrays.asList(new Point(75, 150)), snapped.getPoints());
		edt(() -> hmp.redoMI.doClick());
		assertEquals(Arrays.asList(new Point(75, 150), new Point(225, 300)), snapped.getPoints());
		// The undo-point button takes off the last point, as Undo did.
		edt(() -> hmp.hexBar.getUndoLinePtButton().doClick());
		assertEquals(Arrays.asList(new Point(75, 150)), snapped.getPoints());
		// Snap is switched off and a new line started, so no snapped line stays current.
		edt(() -> {
			button(hmp.hexBar, "Snap Line Points").doClick();
			hmp.hexBar.getNewLineButton().doClick();
		});
	}

	@Test
	void lineIsSelectedItsPointMovedHashesInvertedAndSentToBack() throws Exception
	{
		// A style 3 line from (300,400) to (400,400), stored as (1500,2000) to (2000,2000).
		edt(() -> hmp.hexBar.getLineButtons()[3].doClick());
		click(1, 0, 300, 400);
		click(1, 0, 400, 400);
		Line l = hmp.getCurrentLine();
		// Select mode clears the current line until a click near it, here 2 px below its middle.
		edt(() -> hmp.hexBar.selectLineButton.doClick());
		assertNull(hmp.getCurrentLine());
		click(1, 0, 350, 402);
		assertEquals(l, hmp.getCurrentLine());
		// Right-press on the end point and drag it.
		mouse(MouseEvent.MOUSE_PRESSED, 3, 0, 400, 400);
		mouse(MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON3_MASK, 420, 460);
		mouse(MouseEvent.MOUSE_RELEASED, 3, 0, 420, 460);
		// The end point dragged to (420,460), times 5.
		assertEquals(new Point(2100, 2300), l.getPoints().get(l.getPoints().size() - 1));
		// A press on the first point and a drag extends the line at its start.
		mouse(MouseEvent.MOUSE_PRESSED, 1, 0, 300, 400);
		mouse(MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_MASK, 280, 380);
		mouse(MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_MASK, 260, 360);
		mouse(MouseEvent.MOUSE_RELEASED, 1, 0, 260, 360);
		// The added start point (260,360) becomes (1300,1800); Undo brings back the old first
		// point, (1500,2000) from (300,400).
		assertEquals(new Point(1300, 1800), l.getPoints().get(0));
		assertEquals(new Point(2100, 2300), l.getPoints().get(l.getPoints().size() - 1));
		edt(() -> hmp.undoMI.doClick());
		assertEquals(new Point(1500, 2000), l.getPoints().get(0));
		edt(() -> hmp.redoMI.doClick());
		assertEquals(new Point(1300, 1800), l.getPoints().get(0));

		// Checked against its start value, so the test holds whichever way the flag began.
		boolean inverted = l.isHashInverted();
		edt(() -> hmp.hexBar.getStyledLineHashInvertButton().doClick());
		assertEquals(!inverted, l.isHashInverted());
		List<Line> lines = hmp.data.getLinesx();
		edt(() -> hmp.hexBar.getToBackButton().doClick());
		// To Back moves the line to index 0 of the list, To Front to the last index.
		assertEquals(l, lines.get(0));
		edt(() -> hmp.hexBar.getToFrontButton().doClick());
		assertEquals(l, lines.get(lines.size() - 1));
		edt(() -> hmp.hexBar.selectLineButton.doClick());
	}

	@Test
	void ovalShapeIsSelectedEditedAndDeleted() throws Exception
	{
		EditShapePanel esp = hmp.hexBar.getEditShapePanel();
		List<Contour> shapes = hmp.data.getContoursx();
		int n = shapes.size();
		// With the oval tool the click's press sets one corner and each drag moves the other; only
		// the last drag, to (160,440), counts.
		edt(() -> esp.getPlaceOvalButton().doClick());
		click(1, 0, 100, 400);
		mouse(MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_MASK, 150, 430);
		mouse(MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_MASK, 160, 440);
		Contour oval = shapes.get(n);
		assertEquals(Contour.OVAL, oval.getType());
		// (100,400) and (160,440), times 5.
		assertEquals(Arrays.asList(new Point(500, 2000), new Point(800, 2200)), oval.getPoints());
		edt(() -> esp.finishedButton.doClick());

		edt(() -> esp.selectShapeButton.doClick());
		// Select mode picks the oval by a click 1 px inside its corner; Contour.currentShape holds
		// the selection.
		click(1, 0, 101, 401);
		assertEquals(oval, Contour.currentShape);
		edt(() -> esp.fillOpacitySpinner.setValue(40));
		// The opacity spinner is in percent: 40 gives 0.4.
		assertEquals(0.4, oval.getOpacity(), 1e-9);
		picture();
		edt(() -> esp.startAngleSpinner.setValue(90));
		// getShape takes scale factors; 0.2 is 60 px over 300 units, the current pixels per unit.
		assertEquals(90, ((Arc2D)oval.getShape(0.2, 0.2)).getAngleStart(), 1e-9);
		edt(() -> esp.getBorderWidthSpinner().setValue(6));
		// The border spinner is in pixels too: 6 px is 30 units.
		assertEquals(6 * 300.0 / 60, oval.getWidth(), 1e-9);
		edt(() -> esp.deleteSelectedButton.doClick());
		assertFalse(shapes.contains(oval));
		edt(() -> hmp.undoMI.doClick());
		assertTrue(shapes.contains(oval));
		edt(() -> hmp.redoMI.doClick());
		assertFalse(shapes.contains(oval));
		edt(() -> esp.selectShapeButton.doClick());
	}

	@Test
	void customTextIsPlacedMovedRotatedAndDeleted() throws Exception
	{
		List<Text> texts = hmp.data.getTextsx();
		int n = texts.size();
		edt(() -> {
			// Tab 4 of the tool bar holds the text tools.
			hmp.hexBar.setSelectedIndex(4);
			hmp.hexBar.getArbTextButton().doClick();
			hmp.hexBar.getArbTextSaveButton().doClick();
		});
		JTextField field = (JTextField)labelled(hmp.hexBar.arbTextCenterPanel, "Text:");
		edt(() -> field.setText("Keep"));
		// The click places the field's text at (500,100), stored as (2500,500), and keeps it as
		// the text being edited.
		click(1, 0, 500, 100);
		Text t = texts.get(n);
		assertEquals("Keep", t.getText());
		assertEquals(t, hmp.hexBar.getTextBeingEdited());
		// Press on the anchor and drag.
		mouse(MouseEvent.MOUSE_PRESSED, 1, 0, 500, 100);
		mouse(MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_MASK, 530, 160);
		mouse(MouseEvent.MOUSE_RELEASED, 1, 0, 530, 160);
		// The anchor dragged to (530,160), times 5.
		assertEquals(new Point(2650, 800), t.getLocation());
		// Select Text picks it up again by a click on its letters.
		edt(() -> hmp.hexBar.getSelectTextButton().doClick());
		assertNull(hmp.hexBar.getTextBeingEdited());
		// (533,157) is 3 px from the moved anchor, on the letters.
		click(1, 0, 533, 157);
		assertEquals(t, hmp.hexBar.getTextBeingEdited());
		JSpinner rot = (JSpinner)labelled(hmp.hexBar.arbTextCenterPanel, "Rotate:");
		// The rotate spinner takes a Double, in degrees.
		edt(() -> rot.setValue(45.0));
		assertEquals(45.0, t.getRotation(), 1e-6);
		edt(() -> hmp.hexBar.getDeleteTextButton().doClick());
		assertFalse(texts.contains(t));
		edt(() -> hmp.hexBar.setSelectedIndex(0));
	}

	@Test
	void mapItemIsSelectedMovedResizedRotatedLabelledAndDeleted() throws Exception
	{
		// Tab 5 holds the map items; the tower button places one where the next click lands.
		edt(() -> hmp.hexBar.setSelectedIndex(5));
		List<MapItem> items = hmp.data.getMapItemsx();
		int n = items.size();
		edt(() -> button(hmp.hexBar, "tower").doClick());
		click(1, 0, 300, 300);
		MapItem mi = items.get(n);
		edt(() -> hmp.hexBar.getSelectMapItemButton().doClick());
		// A click 2 px off the item selects it; MapItem.currentMapItem holds the selection.
		click(1, 0, 302, 302);
		assertEquals(mi, MapItem.currentMapItem);
		mouse(MouseEvent.MOUSE_PRESSED, 1, 0, 300, 300);
		mouse(MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_MASK, 360, 330);
		mouse(MouseEvent.MOUSE_RELEASED, 1, 0, 360, 330);
		// The item dragged from (300,300) to (360,330), times 5.
		assertEquals(new Point(1800, 1650), mi.getLocation());

		edt(() -> spinner("Width (%):").setValue(150));
		edt(() -> spinner("Height (%):").setValue(70));
		edt(() -> spinner("Rotation (\u00b0):").setValue(90));
		// Width and height are kept in percent and rotation in degrees, just as the spinners give
		// them.
		assertEquals(150, mi.getWidth());
		assertEquals(70, mi.getHeight());
		assertEquals(90, mi.getRotation());
		JTextField label = (JTextField)labelled(hmp.hexBar, "Label:");
		edt(() -> {
			label.setText("Keep");
			// A key release follows setText; the label check below relies on that event reaching
			// the field's listeners.
			label.dispatchEvent(new KeyEvent(label, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_P, 'p'));
		});
		assertEquals("Keep", mi.getLabel());
		edt(() -> hmp.hexBar.getDeleteMapItemButton().doClick());
		assertFalse(items.contains(mi));
		edt(() -> hmp.undoMI.doClick());
		assertTrue(items.contains(mi));

		// The filter keeps only items whose tooltip has every word typed.
		AbstractButton tower = button(hmp.hexBar, "tower");
		// The first showing text field in the bar is taken as the filter field.
		JTextField filter = (JTextField)next(hmp.hexBar, JTextField.class, null);
		edt(() -> {
			// The tower's own tooltip plus zzz, a word it lacks, hides the tower; an empty filter
			// shows it again.
			filter.setText(tower.getToolTipText().toLowerCase() + " zzz");
			button(hmp.hexBar, "Filter").doClick();
		});
		assertFalse(tower.isShowing());
		edt(() -> {
			filter.setText("");
			button(hmp.hexBar, "Filter").doClick();
		});
		assertTrue(tower.isShowing());
		edt(() -> hmp.hexBar.setSelectedIndex(0));
	}

	@Test
	void showHideBoxHidesTaggedLines() throws Exception
	{
		// The first style, River, is tagged natural.
		edt(() -> hmp.hexBar.getLineButtons()[0].doClick());
		// A River line from (20,500) to (200,520), ended by New Line.
		click(1, 0, 20, 500);
		click(1, 0, 200, 520);
		edt(() -> hmp.hexBar.getNewLineButton().doClick());
		int[] shown = picture();
		AbstractButton natural = button(hmp.showHidePanel, "Natural Features");
		edt(() -> natural.doClick());
		// Hiding Natural Features changes the picture; showing them again restores every pixel.
		assertFalse(Arrays.equals(shown, picture()));
		edt(() -> natural.doClick());
		assertTrue(Arrays.equals(shown, picture()));
	}

	@Test
	void panDragAndOverviewPressMoveTheView() throws Exception
	{
		// Pan mode is on for the drag and switched off again after.
		edt(() -> hmp.settingsBar.getPanButton().doClick());
		Point before = hmp.getVisibleRect().getLocation();
		mouse(MouseEvent.MOUSE_PRESSED, 1, 0, 300, 300);
		mouse(MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_MASK, 250, 260);
		mouse(MouseEvent.MOUSE_RELEASED, 1, 0, 250, 260);
		assertNotEquals(before, hmp.getVisibleRect().getLocation());
		edt(() -> hmp.settingsBar.getPanButton().doClick());

		// Pressing on the overview centres the view there.
		MapPanel.OverviewDisplay o = hmp.overviewDisplay;
		// A press at the overview's lower right corner scrolls the view to the panel's right edge,
		// within 60 px, one hex width.
		edt(() -> o.mousePressed(new MouseEvent(o, MouseEvent.MOUSE_PRESSED, 0, 0, o.getWidth() - 1, o.getHeight() - 1, 1, false)));
		Rectangle r = hmp.getVisibleRect();
		assertEquals(hmp.getWidth(), r.x + r.width, 60);
		edt(() -> o.mousePressed(new MouseEvent(o, MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, false)));
		assertEquals(new Point(0, 0), hmp.getVisibleRect().getLocation());
	}

	@Test
	void orientationAndIcosahedralTemplateRedrawTheGrid() throws Exception
	{
		int[] cols = picture();
		// The icosahedral template changes the picture; it is switched off again before the
		// orientation check.
		edt(() -> hmp.icosahedralMI.doClick());
		assertFalse(Arrays.equals(cols, picture()));
		AbstractButton grid = button(hmp.showHidePanel, "Hex Grid");
		edt(() -> {
			hmp.icosahedralMI.doClick();
			// The grid toggle flipped here is flipped back at the end of the test.
			grid.doClick();
		});
		cols = picture();
		edt(() -> hmp.horizontalRowHexesMI.doClick());
		assertEquals(Hex.MODE.HORIZONTAL, Hex.MAP_MODE);
		assertFalse(Arrays.equals(cols, picture()));
		edt(() -> hmp.verticalStackHexesMI.doClick());
		assertEquals(Hex.MODE.VERTICAL, Hex.MAP_MODE);
		// Going back to vertical columns gives the same pixels as before the switch to horizontal
		// rows.
		assertTrue(Arrays.equals(cols, picture()));
		edt(() -> grid.doClick());
	}

	@Test
	void configureLineStylesAddRowAppliesANewStyleButton() throws Exception
	{
		int styles = hmp.hexBar.getLineButtons().length;
		edt(() -> hmp.configLinesMI.doClick());
		JFrame f = (JFrame)waitFor(() -> find(JFrame.class, "Configure Line Styles"));
		edt(() -> button(f.getContentPane(), "Add Row").doClick());
		edt(() -> button(f.getContentPane(), "Apply & Close").doClick());
		assertFalse(f.isShowing());
		assertEquals(styles + 1, hmp.hexBar.getLineButtons().length);
	}

	@Test
	void textureAddedInConfigureFillsAndBordersAShapeAndIsExported(@TempDir Path dir) throws Exception
	{
		File png = dir.resolve("stone.png").toFile();
		// One 20x20 image file serves as both textures.
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		edt(() -> hmp.configTexturesMI.doClick());
		JFrame f = (JFrame)waitFor(() -> find(JFrame.class, "Configure Textures"));
		for (String name : new String[] {"stone", "moss"})
		{
			edt(() -> button(f.getContentPane(), "Add Row").doClick());
			// A new row's key field reads new, and its file field is the next showing text field
			// after it in the row.
			JTextField key = (JTextField)find(f.getContentPane(), JTextField.class, "new");
			JTextField file = (JTextField)next(key.getParent(), JTextField.class, key);
			edt(() -> {
				key.setText(name);
				file.setText(png.getPath());
			});
		}
		File out = dir.resolve("textures.properties").toFile();
		SwingUtilities.invokeLater(() -> button(f.getContentPane(), "Export Settings").doClick());
		JFileChooser fc = waitFor(() -> {
			Window w = find(JDialog.class, null);
			return w == null ? null : (JFileChooser)find((Container)w, JFileChooser.class, null);
		});
		edt(() -> {
			fc.setSelectedFile(out);
			fc.approveSelection();
		});
		// The exported properties must list the stone key with this image path.
		waitFor(() -> out.exists() && Files.readString(out.toPath()).contains("stone.image=" + png.getPath()));
		// Import Settings stays behind the licence gate.
		SwingUtilities.invokeLater(() -> button(f.getContentPane(), "Import Settings").doClick());
		// Import Settings brings up the Pro Version Feature notice, closed with OK.
		answer("Pro Version Feature", "OK");
		edt(() -> button(f.getContentPane(), "Apply & Close").doClick());

		EditShapePanel esp = hmp.hexBar.getEditShapePanel();
		edt(() -> {
			hmp.hexBar.setSelectedIndex(2);
			esp.getPlacePolygonButton().doClick();
			// Each texture box is switched on before its list is set.
			button(esp, "Texture Fill:").doClick();
			esp.textureFillList.setSelectedItem("stone");
			button(esp, "Texture Border:").doClick();
			esp.textureBorderList.setSelectedItem("moss");
		});
		// Three corners at (450,100), (550,100) and (500,200).
		click(1, 0, 450, 100);
		click(1, 0, 550, 100);
		click(1, 0, 500, 200);
		List<Contour> shapes = hmp.data.getContoursx();
		Contour c = shapes.get(shapes.size() - 1);
		// Undo takes the last corner off the shape drawn, Redo puts it back.
		picture();
		edt(() -> hmp.undoMI.doClick());
		// At 0.2 the drawn shape is back in pixels: without the third corner its bottom is y 100,
		// with it y 200, give or take 1.
		assertEquals(100, c.getShape(0.2, 0.2).getBounds().getMaxY(), 1);
		edt(() -> hmp.redoMI.doClick());
		assertEquals(200, c.getShape(0.2, 0.2).getBounds().getMaxY(), 1);
		edt(() -> esp.finishedButton.doClick());
		assertEquals("stone", c.getFill());
		assertEquals("moss", c.getBorder());

		// Selected (which keeps its textures), its corner is moved by a right-press and drag,
		// then it goes to the back.
		edt(() -> esp.selectShapeButton.doClick());
		// A click 1 px below the top edge selects the polygon.
		click(1, 0, 500, 101);
		assertEquals(c, Contour.currentShape);
		assertEquals("stone", c.getFill());
		assertEquals("moss", c.getBorder());
		picture();
		mouse(MouseEvent.MOUSE_PRESSED, 3, 0, 500, 200);
		mouse(MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON3_MASK, 500, 260);
		mouse(MouseEvent.MOUSE_RELEASED, 3, 0, 500, 260);
		// The right-drag moves corner 2 from (500,200) to (500,260), stored as (2500,1300).
		assertEquals(new Point(2500, 1300), c.getPoints().get(2));
		// The shape drawn follows the moved corner.
		assertEquals(260, c.getShape(0.2, 0.2).getBounds().getMaxY(), 1);
		edt(() -> esp.moveShapeToBackButton.doClick());
		// To Back puts the shape first in the list.
		assertEquals(c, shapes.get(0));
		edt(() -> {
			esp.selectShapeButton.doClick();
			hmp.hexBar.setSelectedIndex(0);
		});
	}

	@Test
	void mapItemAddedInConfigureGetsAButton(@TempDir Path dir) throws Exception
	{
		File png = dir.resolve("well.png").toFile();
		// A 30x30 image with alpha for the new item.
		ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_ARGB), "png", png);
		edt(() -> hmp.configMapItemsMI.doClick());
		JFrame f = (JFrame)waitFor(() -> find(JFrame.class, "Configure Map Items"));
		edt(() -> button(f.getContentPane(), "Add Row").doClick());
		JTextField key = (JTextField)find(f.getContentPane(), JTextField.class, "new");
		Container row = key.getParent();
		edt(() -> {
			key.setText("well");
			((JTextField)row.getComponent(3)).setText(png.getPath());
			button(f.getContentPane(), "Apply & Close").doClick();
		});
		assertFalse(f.isShowing());
		// MapItem.mapItems is keyed by the row key; the new entry must have its image and a button
		// in the bar.
		assertNotNull(MapItem.mapItems.get("well").getImage());
		assertNotNull(button(hmp.hexBar, "well"));

		// With only a tower on the map, the well can be removed again.
		edt(() -> button(hmp.hexBar, "tower").doClick());
		click(1, 0, 200, 200);
		edt(() -> hmp.configMapItemsMI.doClick());
		JFrame g = (JFrame)waitFor(() -> find(JFrame.class, "Configure Map Items"));
		JTextField well = (JTextField)find(g.getContentPane(), JTextField.class, "well");
		// The Remove button's text carries padding spaces around the word.
		edt(() -> button(well.getParent(), "    Remove    ").doClick());
		// Apply & Close is clicked with invokeLater, and the test waits for the window to close.
		SwingUtilities.invokeLater(() -> button(g.getContentPane(), "Apply & Close").doClick());
		waitFor(() -> !g.isShowing());
		assertNull(MapItem.mapItems.get("well"));
		assertTrue(hmp.data.getMapItemsx().stream().anyMatch(mi -> "tower".equals(mi.getShape())));
	}

	@Test
	void gridSetToSquaresInConfigureRedrawsTheGrid() throws Exception
	{
		AbstractButton grid = button(hmp.showHidePanel, "Hex Grid");
		edt(() -> grid.doClick());
		int[] hexes = picture();
		edt(() -> hmp.configGridMI.doClick());
		JFrame f = (JFrame)waitFor(() -> find(JFrame.class, "Configure Grid"));
		edt(() -> {
			button(f.getContentPane(), "Square Grid").doClick();
			button(f.getContentPane(), "Save").doClick();
		});
		assertFalse(f.isShowing());
		// Square Grid then Save closes the window and sets the data's square-grid flag.
		assertTrue(hmp.data.isSquareGrid());
		assertFalse(Arrays.equals(hexes, picture()));
		// The hex grid is put back directly on the panel, not through the window.
		edt(() -> hmp.setIsSquareGrid(false));
		edt(() -> grid.doClick());
	}

	@Test
	void helpMenuShowsItsDialogs() throws Exception
	{
		// Each Help item opens a modal dialog, so it is clicked with invokeLater and closed by
		// answer.
		SwingUtilities.invokeLater(() -> hmp.aboutMI.doClick());
		answer("About", "OK");
		SwingUtilities.invokeLater(() -> hmp.versionMI.doClick());
		answer("Java Version", "OK");
		SwingUtilities.invokeLater(() -> hmp.bugReportMI.doClick());
		answer("Report a Bug", "OK");
	}

	static int[] picture() throws Exception
	{
		// Only the top-left 600x600 pixels are painted; the array is row-major, 600 per row.
		BufferedImage bi = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
		edt(() -> hmp.paint(bi.getGraphics()));
		return bi.getRGB(0, 0, 600, 600, null, 0, 600);
	}

	static JSpinner spinner(String label)
	{
		return (JSpinner)labelled(hmp.hexBar, label);
	}

	/** The component that follows the label with this text in its panel. */
	static Component labelled(Container c, String text)
	{
		// Returns the component right after the label among its parent's children, or null when
		// the label is last there.
		JLabel l = label(c, text);
		Container p = l.getParent();
		for (int i = 0; i < p.getComponentCount() - 1; i++)
			if (p.getComponent(i) == l)
				return p.getComponent(i + 1);
		return null;
	}

	static JLabel label(Container c, String text)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof JLabel && text.equals(((JLabel)k).getText()))
				return (JLabel)k;
			JLabel f = k instanceof Container ? label((Container)k, text) : null;
			if (f != null)
				return f;
		}
		return null;
	}

	/** The first showing component of this type after the given one (or the first at all). */
	static Component next(Container c, Class<?> type, Component after)
	{
		// seen starts true when after is null, so the first showing match qualifies.
		return next(c, type, after, new boolean[] {after == null});
	}

	/**
	 * seen is one flag shared by the whole recursion: it turns on when after is met anywhere in
	 * depth-first order, and the first showing match from then on is returned.
	 */
	static Component next(Container c, Class<?> type, Component after, boolean[] seen)
	{
		for (Component k : c.getComponents())
		{
			if (k == after)
				seen[0] = true;
			else if (seen[0] && type.isInstance(k) && k.isShowing())
				return k;
			if (k instanceof Container)
			{
				Component f = next((Container)k, type, after, seen);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	static void click(int button, int mods, int x, int y) throws Exception
	{
		// Press, release, then clicked, so handlers that react to any one of the three events see
		// it.
		mouse(MouseEvent.MOUSE_PRESSED, button, mods, x, y);
		mouse(MouseEvent.MOUSE_RELEASED, button, mods, x, y);
		mouse(MouseEvent.MOUSE_CLICKED, button, mods, x, y);
	}

	static void drag(int button, int... xy) throws Exception
	{
		// xy holds x,y pairs: the first is the press, each later pair a drag with button 1 held,
		// and the last also the release point.
		mouse(MouseEvent.MOUSE_PRESSED, button, 0, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2)
			mouse(MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_MASK, xy[i], xy[i + 1]);
		mouse(MouseEvent.MOUSE_RELEASED, button, 0, xy[xy.length - 2], xy[xy.length - 1]);
	}

	static void mouse(int id, int button, int mods, int x, int y) throws Exception
	{
		// Button 3 adds BUTTON3_DOWN_MASK and button 1 BUTTON1_DOWN_MASK; drag events pass button
		// 0 and give their mask in mods.
		int m = mods | (button == 3 ? InputEvent.BUTTON3_DOWN_MASK : button == 1 ? InputEvent.BUTTON1_DOWN_MASK : 0);
		MouseEvent me = new MouseEvent(hmp, id, System.currentTimeMillis(), m, x, y, 1, false, button);
		edt(() -> {
			// Called on hmp directly, not through the event queue; any id other than press,
			// release or click is sent as a drag.
			if (id == MouseEvent.MOUSE_PRESSED)
				hmp.mousePressed(me);
			else if (id == MouseEvent.MOUSE_RELEASED)
				hmp.mouseReleased(me);
			else if (id == MouseEvent.MOUSE_CLICKED)
				hmp.mouseClicked(me);
			else
				hmp.mouseDragged(me);
		});
	}
}
