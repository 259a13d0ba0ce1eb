/*
 * Starts the dungeon editor through Dungeonographer.main with the agreement flag set, builds a 4
 * by 4 Stone Floor map and picks a fill and a border texture. It then writes an 8x8 magenta PNG
 * and sets it as the Stone Floor row's icon in Configure Tiles through the file chooser. After
 * Apply, it paints the map into an image and checks for a magenta pixel and that both texture
 * choices are unchanged.
 */
package com.obvibex.mapgen;

import static com.obvibex.mapgen.DungeonEditorTest.edt;
import static com.obvibex.mapgen.DungeonEditorTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The dungeon editor's Configure Tiles tab, from Dungeonographer.main behind the user agreement. */
class DungeonTilesTest
{
	/**
	 * Disposes every window the editor opened so later test classes start without them.
	 */
	@AfterAll
	static void close()
	{
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test
	void tileIconChosenInConfigureTilesIsDrawnOnTheMapAndTheShapeTexturesStayChosen(@TempDir Path dir) throws Exception
	{
		Preferences prefs = Preferences.userRoot().node("com/inkwell/mapgen/Dungeonographer");
		boolean agreed = prefs.getBoolean("useragreed", false);
		prefs.putBoolean("useragreed", true);
		Dungeonographer.main(new String[0]);
		// The user's stored agreement flag is put back as soon as main returns.
		prefs.putBoolean("useragreed", agreed);
		JFrame start = (JFrame)ExportJobsTest.waitFor(() -> ExportJobsTest.find(JFrame.class, "Dungeonographer Free Version"));
		Dungeonographer d = (Dungeonographer)start.getContentPane().getComponent(0);
		edt(() -> {
			d.widthSpinner.setValue(4);
			d.heightSpinner.setValue(4);
			d.solidTerrainList.setSelectedItem("Stone Floor");
			d.startButton.doClick();
		});
		EditShapePanel esp = d.smp.hexBar.getEditShapePanel();
		edt(() -> {
			esp.textureFillList.setSelectedIndex(2);
			esp.textureBorderList.setSelectedIndex(3);
		});
		// Recorded now so the last two assertions can show Apply left the texture choices alone.
		Object fill = esp.textureFillList.getSelectedItem(), border = esp.textureBorderList.getSelectedItem();

		File png = dir.resolve("tile.png").toFile();
		BufferedImage icon = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		Graphics g = icon.getGraphics();
		g.setColor(Color.MAGENTA);
		g.fillRect(0, 0, 8, 8);
		ImageIO.write(icon, "png", png);
		JTabbedPane tabs = find(SwingUtilities.getWindowAncestor(d.smp), JTabbedPane.class, null);
		Container tiles = (Container)tabs.getComponentAt(tabs.indexOfTab("Configure Tiles"));
		// The row's first Browse is its Simple Icon's, the icon the tiles are drawn with.
		AbstractButton browse = find(find(tiles, JLabel.class, "Stone Floor").getParent(), AbstractButton.class, "Browse");
		// invokeLater, not invokeAndWait, since Browse opens a modal file chooser;
		// ExportJobsTest.saveAs answers it from the test thread.
		SwingUtilities.invokeLater(browse::doClick);
		ExportJobsTest.saveAs(png);
		edt(() -> find(tiles, AbstractButton.class, "Apply").doClick());

		BufferedImage map = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		edt(() -> d.smp.paint(map.getGraphics()));
		assertEquals(Color.MAGENTA.getRGB(), map.getRGB(60, 60));
		assertEquals(fill, esp.textureFillList.getSelectedItem());
		assertEquals(border, esp.textureBorderList.getSelectedItem());
	}
}
