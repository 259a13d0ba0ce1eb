package com.obvibex.mapgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvibex.mapgen.model.TextureSetting;
import com.obvibex.mapgen.terrain.Terrain;
import com.obvibex.util.ColorChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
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
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The dungeon editor's jobs, started the way Dungeonographer's own buttons start them. */
class DungeonEditorTest
{
	static Dungeonographer d;

	@BeforeAll
	static void start() throws Exception
	{
		// On a first run the user agreement asks; the user says Yes.
		answer(() -> d = new Dungeonographer(), "Yes");
	}

	@AfterEach
	void closeMap()
	{
		if (d.smp != null)
			SwingUtilities.getWindowAncestor(d.smp).dispose();
		d.smp = null;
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
		assertEquals(Terrain.TERRAIN_INFOS.get("Stone Floor").getBackgroundColor(), TextureSetting.TEXTURES.get("Stone Floor").getFallbackColor());
	}

	@Test
	void randomDungeonRoomsLieInTheMapEachWithItsNote()
	{
		d.widthSpinner.setValue(5);
		d.heightSpinner.setValue(5);
		d.percentRoomsSpinner.setValue(80);
		for (int i = 0; i < 3; i++)
		{
			closeMap();
			d.afStartButton.doClick();
			checkRoomsAndNotes();
		}
	}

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
		assertEquals(rooms.size(), d.smp.data.getNotesMap().size());
		for (Object key : d.smp.data.getNotesMap().keySet())
		{
			Point cell = (Point)key;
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
		assertTrue(d.smp.data.getLinesx().stream().allMatch(l -> l.getTags().contains("medium_rock_wall")));
		assertFalse(d.smp.data.getLinesx().isEmpty());
		for (MapItem door : d.smp.data.getMapItemsx())
			assertTrue(MapItem.mapItems.containsKey(door.getShape()), "door " + door.getShape());
	}

	@Test
	void savedDungeonLoadsBackIntoTheEditor(@TempDir Path dir) throws Exception
	{
		d.afStartButton.doClick();
		File file = dir.resolve("dungeon.dgo").toFile();
		MapData saved = d.smp.data;
		saved.setFilename(file.getPath());
		d.smp.saveMI.doClick();
		closeMap();

		MapData loaded = new FileLoader(d, file).readMap();
		d.createMap(loaded, file);

		assertTrue(loaded == d.smp.data && loaded.isSquareGrid());
		assertEquals(saved.getContoursx().size(), loaded.getContoursx().size());
		assertEquals(saved.getLinesx().size(), loaded.getLinesx().size());
		assertEquals(saved.getMapItemsx().size(), loaded.getMapItemsx().size());
		assertEquals(saved.getNotesMap().keySet(), loaded.getNotesMap().keySet());
	}

	@Test
	void importedMapIsTracedUnderTheNewMap(@TempDir Path dir) throws Exception
	{
		File png = dir.resolve("trace.png").toFile();
		ImageIO.write(new BufferedImage(50, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		d.solidTerrainTButton.setSelected(true);
		d.importFilename.setText(png.getPath());

		String tip = answer(() -> d.startButton.doClick(), "OK");

		assertTrue(tip.contains("Opacity"), tip);
		assertEquals(50, d.smp.backgroundImageOrig.getWidth(null));
		assertEquals(0.2f, d.smp.settingsBar.getOpacity());
	}

	@Test
	void roomPopupHidesAllButThatRoom() throws Exception
	{
		d.afStartButton.doClick();
		Contour room = d.smp.data.getContoursx().stream().filter(c -> c.isRoomOrCorridor).findFirst().get();
		Point p = room.getPoints().get(0);
		int x = p.x * d.smp.data.getHexWidth() / 300 + 2, y = p.y * d.smp.data.getHexHeight() / 300 + 2;
		SwingUtilities.invokeAndWait(() -> d.smp.rightMouseClicked(new java.awt.event.MouseEvent(d.smp, 0, 0, 0, x, y, 1, true, 3), x / d.smp.data.getHexWidth(), y / d.smp.data.getHexHeight()));

		AbstractButton hide = find(SwingUtilities.getWindowAncestor(d.smp), AbstractButton.class, "Hide All But This Room");
		SwingUtilities.invokeAndWait(hide::doClick);

		assertEquals(1, d.smp.data.getRoomsToHide().size());
	}

	@Test
	void tileAndWallTabsApplyToTheMap()
	{
		d.solidTerrainTButton.setSelected(true);
		d.solidTerrainList.setSelectedItem("Stone Floor");
		d.startButton.doClick();
		JTabbedPane tabs = find(SwingUtilities.getWindowAncestor(d.smp), JTabbedPane.class, null);
		Color before = Terrain.TERRAIN_INFOS.get("Stone Floor").getBackgroundColor();
		try
		{
			Container tiles = (Container)tabs.getComponentAt(tabs.indexOfTab("Configure Tiles"));
			JLabel row = find(tiles, JLabel.class, "Stone Floor");
			find(row.getParent(), ColorChooser.class, null).setSelectedColor(Color.RED);
			find(tiles, AbstractButton.class, "Apply").doClick();
			assertEquals(Color.RED, TextureSetting.TEXTURES.get("Stone Floor").getFallbackColor());
		}
		finally
		{
			Terrain.TERRAIN_INFOS.get("Stone Floor").setBackgroundColor(before);
		}

		Line wall = new Line("infrastructure medium_rock_wall", Color.BLACK, 1, Line.Style.SOLID, true, Line.Creation_Style.BASIC);
		d.smp.data.getLinesx().add(wall);
		AbstractButton apply = find((Container)tabs.getComponentAt(tabs.indexOfTab("Configure Lines/Text")), AbstractButton.class, "Apply");
		((LineTextSettings)apply.getActionListeners()[0]).setLineColor(LineTextSettings.INDEX_ROCK_WALL_MEDIUM, Color.GREEN);
		apply.doClick();
		assertEquals(Color.GREEN, wall.getColor());
		assertEquals(Color.DARK_GRAY, d.smp.getBorderColor());
		assertEquals(Line.Style.TEXTURED, wall.getStyle());
	}

	@Test
	void updateCheckNamesTheReleasesOnlyForANewerVersion(@TempDir Path dir) throws Exception
	{
		Path config = dir.resolve("dun-config.properties");
		Files.writeString(config, "version=99.0\n");

		String told = answer(() -> Ographer.showUpdates("http://updates.example/releases/", config.toUri().toString(), "Dungeonographer", Dungeonographer.VERSION), "OK");
		assertTrue(told.contains("http://updates.example/releases/"), told);

		Files.writeString(config, "version=" + Dungeonographer.VERSION + "\n");
		assertNull(answer(() -> Ographer.showUpdates("http://updates.example/releases/", config.toUri().toString(), "Dungeonographer", Dungeonographer.VERSION), "OK"));
	}

	@Test
	void missingUpdateFileSaysNothing(@TempDir Path dir) throws Exception
	{
		assertNull(answer(() -> Ographer.showUpdates("http://updates.example/releases/", dir.resolve("none.properties").toUri().toString(), "Dungeonographer", "1.0"), "OK"));
	}

	/** Runs action on its own thread; presses button in the message dialog it shows and returns the message (null if none showed). */
	static String answer(Runnable action, String button) throws Exception
	{
		Thread t = new Thread(action);
		t.start();
		while (t.isAlive())
		{
			for (Window w : Window.getWindows())
			{
				JOptionPane op = (w instanceof JDialog && w.isShowing()) ? find(w, JOptionPane.class, null) : null;
				if (op != null)
				{
					String message = String.valueOf(op.getMessage());
					AbstractButton b = find(op, AbstractButton.class, button);
					SwingUtilities.invokeAndWait(b::doClick);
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
		if (type.isInstance(c) && (text == null || text.equals(c instanceof AbstractButton ? ((AbstractButton)c).getText()
				: c instanceof JLabel ? ((JLabel)c).getText() : null)))
			return type.cast(c);
		Component[] kids = (c instanceof Container) ? ((Container)c).getComponents() : new Component[0];
		if (c instanceof JFrame)
			kids = new Component[] { ((JFrame)c).getRootPane() };
		for (Component k : kids)
		{
			T found = find(k, type, text);
			if (found != null)
				return found;
		}
		return null;
	}
}
