/*
 * Each test starts a fresh map builder through MapControl.main, finds its visible frame by title
 * prefix and takes the MapControl panel from it. stop disposes the frame and resets the static
 * Map.bgMode, which would otherwise carry one test's view mode into the next. Buttons are clicked
 * on the event thread. Any dialog an action opens is handled by answering's polling thread, which
 * picks the given file in choosers and confirms option panes while keeping their messages. The
 * tests cover regeneration and painting, the Hexographer export read back by MapLoadSave, the PNG
 * export's resolution, and saving, loading and refusing a foreign file.
 */
package com.obvibex.worldbook;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.obvibex.mapgen.MapData;
import com.obvibex.mapgen.MapLoadSave;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapControlTest
{
	JFrame frame;
	MapControl mc;
	@TempDir
	Path dir;

	@BeforeEach
	void start()
	{
		MapControl.main(new String[0]);
		for (Frame f : Frame.getFrames())
			if (f.getTitle().startsWith("Icosahedral MapBuilder") && f.isVisible())
				frame = (JFrame)f;
		mc = (MapControl)frame.getContentPane().getComponent(0);
	}

	@AfterEach
	void stop()
	{
		frame.dispose();
		Map.bgMode = Map.BG_MODE.TERRAIN;
	}

	/** Runs the action on the event thread, as a click does. */
	static void edt(Runnable action) throws Exception
	{
		SwingUtilities.invokeAndWait(action);
	}

	/** Runs the action on the event thread while another thread answers its dialogs: choosers get the file, option panes are confirmed and their messages kept. */
	static List<String> answering(File file, Runnable action) throws Exception
	{
		List<String> messages = new ArrayList<>();
		AtomicBoolean done = new AtomicBoolean();
		// Because add returns false for a dialog already in the set, each dialog is answered only
		// from its second sighting on.
		java.util.Set<Window> shown = new java.util.HashSet<>();
		Thread t = new Thread(() -> {
			try
			{
				while (!done.get())
				{
					// Each poll runs on the event thread, and a modal dialog keeps that thread
					// pumping events, so polls still run while the action's invokeAndWait is
					// blocked.
					SwingUtilities.invokeAndWait(() -> {
						// A dialog is answered on the poll after it is first seen: an option pane
						// resets its value when the dialog's shown event arrives.
						for (Window w : Window.getWindows())
							if (w instanceof JDialog && w.isShowing() && !shown.add(w))
								answer((JDialog)w, file, messages);
					});
					Thread.sleep(50);
				}
			}
			catch (Exception e)
			{
			}
		});
		t.start();
		try
		{
			edt(action);
		}
		finally
		{
			done.set(true);
			// Joining after done is set ensures no dialog is answered after this returns and the
			// message list is complete.
			t.join();
		}
		return messages;
	}

	static void answer(Container c, File file, List<String> messages)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof JFileChooser)
			{
				((JFileChooser)k).setSelectedFile(file);
				((JFileChooser)k).approveSelection();
			}
			else if (k instanceof JOptionPane)
			{
				messages.add(String.valueOf(((JOptionPane)k).getMessage()));
				((JOptionPane)k).setValue(JOptionPane.OK_OPTION);
			}
			else if (k instanceof Container)
				answer((Container)k, file, messages);
		}
	}

	/** Clicks the palette button whose hex has the type or colour. */
	void pick(String type, Color color)
	{
		for (AbstractButton b : java.util.Collections.list(mc.buttonGroup.getElements()))
		{
			Hex h = ((HexButton)b).getHex();
			// Without a colour a button is matched by terrain type among terrain-purpose hexes;
			// with one, by background colour. Every match is clicked, so the last one stays
			// selected in the group.
			if (color == null ? type.equals(h.getType()) && h.getSpecialPurpose() == Hex.PURPOSE.TERRAIN : color.equals(h.getBackgroundColor()))
				b.doClick();
		}
	}

	/** Sends a mouse event at the middle of hex x,y as the map lays it out. */
	void mouse(int id, int x, int y)
	{
		Map m = mc.m;
		// Odd rows are shifted half a hex right, and rows step by three quarters of the hex
		// height. With 40-pixel hexes, hex 20 of row 18 gets px = 800 + 0 + 20 = 820.
		int px = x * m.getHexWidth() + (y % 2 == 1 ? m.getHexWidth() / 2 : 0) + m.getHexWidth() / 2;
		int py = y * (m.getHexHeight() * 3 / 4) + m.getHexHeight() / 2;
		m.dispatchEvent(new MouseEvent(m, id, 0, id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0, px, py, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void recreatePaintShowNationsAndZoom() throws Exception
	{
		mc.sizeBox.setSelectedItem(12);
		mc.landFrequencyBox.setSelectedItem("High");
		mc.temperatureFrequencyBox.setSelectedItem("Low");
		edt(mc.regenerateButton::doClick);
		// "High" and "Low" become 7 and 3, and size 12 gives a 68 by 37 grid of hexes.
		assertEquals(7, mc.m.getLandFrequency());
		assertEquals(3, mc.m.getTemperature());
		Hex[][] hexes = mc.m.getHexes();
		assertEquals(68, hexes.length);
		assertEquals(37, hexes[0].length);

		pick("Volcano", null);
		mouse(MouseEvent.MOUSE_CLICKED, 20, 18);
		mouse(MouseEvent.MOUSE_DRAGGED, 21, 18);
		mouse(MouseEvent.MOUSE_DRAGGED, 22, 18);
		assertEquals("Volcano", hexes[20][18].getType());
		assertEquals("Volcano", hexes[22][18].getType());
		pick(null, Map.NATION_COLORS[3]);
		mouse(MouseEvent.MOUSE_CLICKED, 25, 19);
		assertEquals(Map.NATION_COLORS[3], hexes[25][19].getBackgroundColor());
		assertEquals("Volcano", hexes[20][18].getType());
		mc.typeCombo.setSelectedItem("Nations");
		assertEquals(Map.BG_MODE.NATIONS, Map.bgMode);

		mc.hexWidthBox.setSelectedItem(44);
		MapControl.getImageFromComponent(mc.m);
		// 68 columns of 44 pixels plus 22 for the half-hex shift make 3014, and 37 rows of 36
		// (three quarters of 48) plus 12 make 1344.
		assertEquals(68 * 44 + 22, mc.m.getWidth());
		assertEquals(37 * 48 * 3 / 4 + 48 / 4, mc.m.getHeight());
	}

	String export(File file) throws Exception
	{
		List<String> messages = answering(file, mc.exportButton::doClick);
		assertTrue(messages.get(messages.size() - 1).startsWith("File saved successfully"), messages.toString());
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_16);
	}

	@Test
	void exportWritesAHexographerFileWhateverTheZoom() throws Exception
	{
		File file = dir.resolve("world.hxm").toFile();
		// The file is pre-filled so the export has to overwrite an existing file, which answering
		// confirms.
		Files.writeString(file.toPath(), "old");
		String[] lines = export(file).split("\n");
		assertTrue(lines[0].startsWith("51,28,26x28,truerows Hexographer"), lines[0]);
		// One header, 51 * 28 = 1428 hex lines and two more lines make 1431.
		assertEquals(1 + 51 * 28 + 2, lines.length);
		// the types the hex editor does not have are written under its names
		List<String> types = new ArrayList<>(List.of(Hex.TYPES));
		types.removeAll(List.of("Empty", "Heavy Jungle", "Icy"));
		types.addAll(List.of("Blank", "Jungle"));
		for (int i = 1; i <= 51 * 28; i++)
			assertTrue(types.contains(lines[i].split("\t")[0]) && lines[i].matches("[^\t]+\televation:-?\\d+\t(icy\t)?hasfeatures:0"), lines[i]);
		assertTrue(lines[51 * 28 + 1].startsWith("Contour\t"));
		// the hex editor's loader reads the map back hex by hex
		MapData[] data = new MapData[1];
		answering(file, () -> data[0] = MapLoadSave.loadFile());
		com.obvibex.mapgen.terrain.Hex[][] terrain = data[0].getTerrain();
		assertEquals(51, terrain.length);
		for (int x = 0; x < 51; x++)
			for (int y = 0; y < 28; y++)
				assertEquals(lines[1 + x * 28 + y].split("\t")[0], terrain[x][y].getType());

		// the net's outline is written in hex units, so zooming the view does not move it
		mc.hexWidthBox.setSelectedItem(44);
		String[] zoomed = export(file).split("\n");
		String[] a = lines[lines.length - 1].split("\t"), b = zoomed[zoomed.length - 1].split("\t");
		// Fields from index 11 on hold outline coordinates, and after zooming to 44 each must stay
		// within 20 units of its earlier value.
		for (int i = 11; i < a.length; i++)
			for (int j = 0; j < 2; j++)
				assertEquals(Double.parseDouble(a[i].split(",")[j]), Double.parseDouble(b[i].split(",")[j]), 20, a[i] + " / " + b[i]);
	}

	@Test
	void pngExportWritesTheMapAt300Dpi() throws Exception
	{
		File file = dir.resolve("world.png").toFile();
		answering(file, mc.exportImageButton::doClick);
		try (ImageInputStream in = ImageIO.createImageInputStream(file))
		{
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			assertEquals(mc.m.getWidth(), reader.getWidth(0));
			assertEquals(mc.m.getHeight(), reader.getHeight(0));
			IIOMetadataNode root = (IIOMetadataNode)reader.getImageMetadata(0).getAsTree("javax_imageio_png_1.0");
			// 11811 pixels per metre is 300 dots per inch, since 300 / 0.0254 ≈ 11811.
			assertEquals("11811", ((IIOMetadataNode)root.getElementsByTagName("pHYs").item(0)).getAttribute("pixelsPerUnitXAxis"));
		}
	}

	@Test
	void saveThenLoadBringsTheMapBackAndOtherFilesAreRefused() throws Exception
	{
		File file = dir.resolve("world.hxx").toFile();
		answering(file, mc.saveButton::doClick);
		assertTrue(Files.readString(file.toPath()).startsWith("<worldmap version=\"" + WorldBook.VERSION + "\">"));
		StringBuilder saved = new StringBuilder();
		for (Hex[] column : mc.m.getHexes())
			for (Hex h : column)
				saved.append(h.getType()).append(h.isIcy()).append(',');

		// Regenerating at another size replaces the map, so a match after loading has to come from
		// the file.
		mc.sizeBox.setSelectedItem(12);
		edt(mc.regenerateButton::doClick);
		answering(file, mc.loadButton::doClick);
		StringBuilder loaded = new StringBuilder();
		for (Hex[] column : mc.m.getHexes())
			for (Hex h : column)
				loaded.append(h.getType()).append(h.isIcy()).append(',');
		assertEquals(saved.toString(), loaded.toString());
		// the outline of the net follows the loaded map's size
		assertEquals(9, mc.m.getTriangleSize());

		File other = dir.resolve("notes.txt").toFile();
		Files.writeString(other.toPath(), "not a world map");
		Hex[][] before = mc.m.getHexes();
		List<String> messages = answering(other, mc.loadButton::doClick);
		assertTrue(messages.get(0).startsWith("There was an error while loading your design."), messages.toString());
		// The same array instance shows that the refused file left the current map untouched.
		assertSame(before, mc.m.getHexes());
	}
}
