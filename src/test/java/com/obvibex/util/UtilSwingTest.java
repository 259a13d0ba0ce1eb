package com.obvibex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules the editors rest on: tool changes reach the map panel, exported PNGs carry their dpi. */
class UtilSwingTest
{
	@Test
	void toolGroupReportsEachSelectionChangeAsItself()
	{
		ButtonGroupWithListener group = new ButtonGroupWithListener();
		JToggleButton a = new JToggleButton("a"), b = new JToggleButton("b");
		group.add(a);
		group.add(b);
		List<ActionEvent> events = new ArrayList<ActionEvent>();
		group.addActionListener(events::add);

		a.doClick();
		a.doClick();
		b.doClick();
		group.clearSelection();

		assertEquals(3, events.size());
		assertSame(group, events.get(0).getSource());
	}

	@Test
	void pngFileRecordsItsDpi(@TempDir Path dir) throws Exception
	{
		File file = dir.resolve("map.png").toFile();
		GenericFileFilter.writePngFile(new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB), file.getPath(), 300);

		try (ImageInputStream in = ImageIO.createImageInputStream(file))
		{
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			IIOMetadataNode root = (IIOMetadataNode)reader.getImageMetadata(0).getAsTree("javax_imageio_png_1.0");
			IIOMetadataNode phys = (IIOMetadataNode)root.getElementsByTagName("pHYs").item(0);
			assertEquals("11811", phys.getAttribute("pixelsPerUnitXAxis"));
			assertEquals("meter", phys.getAttribute("unitSpecifier"));
			assertEquals(4, reader.read(0).getWidth());
		}
	}
}
