/*
 * Starts the map viewer through main and finds its visible frame by the title "Test Map". It then
 * checks the grid size and the spread of hex types. A second test generates maps with every
 * frequency at maximum.
 */
package com.obvibex.worldbook;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class WorldMapTest
{
	@Test
	void viewerShowsAGeneratedMap()
	{
		Map.main(new String[0]);
		JFrame jf = null;
		for (Frame f : Frame.getFrames())
			if ("Test Map".equals(f.getTitle()) && f.isVisible())
				jf = (JFrame)f;
		try
		{
			Map map = (Map)jf.getContentPane().getComponent(0);
			Hex[][] hexes = map.getHexes();
			// the default triangle size 9 gives 51 by 28 hexes
			assertEquals(51, hexes.length);
			assertEquals(28, hexes[0].length);
			Set<String> types = new HashSet<>();
			for (Hex[] column : hexes)
				for (Hex h : column)
					types.add(h.getType());
			// Both named types must appear, and there must be at least six distinct types in all.
			assertTrue(types.contains("Empty") && types.contains("Ocean") && types.size() > 5, types.toString());
		}
		finally
		{
			jf.dispose();
		}
	}

	@Test
	void generationEndsWithMostLandAndVegetation()
	{
		// vegetation wanted beyond what the land can take once kept the vegetation pass running
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			// Twenty random maps are made; the preemptive timeout stops the loop, so a pass that
			// never ends fails the test instead of hanging the build.
			for (int i = 0; i < 20; i++)
			{
				Map map = new Map();
				map.setLandFrequency(Map.MAXIMUM);
				map.setMountainFrequency(Map.MAXIMUM);
				map.setVegetationFrequency(Map.MAXIMUM);
				map.generateMap();
			}
		});
	}
}
