package com.obvibex.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.FileImageOutputStream;
import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter for one extension (given without the dot), with its description.
 */
public class GenericFileFilter extends FileFilter
{
	private String extension;
	private String description;

	public GenericFileFilter(String extension, String description)
	{
		this.extension = extension;
		this.description = description;
	}

	public boolean accept(File f)
	{
		return f.isDirectory() || f.getName().toLowerCase().endsWith("." + extension);
	}

	public String getDescription()
	{
		return description;
	}

	public String getExtension()
	{
		return extension;
	}

	/**
	 * Writes the image as a PNG file whose pHYs chunk records the given dots per inch, so that
	 * other programs print it at that size.
	 */
	public static void writePngFile(BufferedImage image, String filename, int dpi)
	{
		ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
		IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
		// pHYs counts pixels per meter.
		String ppm = Long.toString(Math.round(dpi / 0.0254));
		IIOMetadataNode phys = new IIOMetadataNode("pHYs");
		phys.setAttribute("pixelsPerUnitXAxis", ppm);
		phys.setAttribute("pixelsPerUnitYAxis", ppm);
		phys.setAttribute("unitSpecifier", "meter");
		IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
		root.appendChild(phys);
		File file = new File(filename);
		// An existing file is replaced, not overwritten in place.
		file.delete();
		try (ImageOutputStream out = new FileImageOutputStream(file))
		{
			meta.mergeTree("javax_imageio_png_1.0", root);
			writer.setOutput(out);
			writer.write(new IIOImage(image, null, meta));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			writer.dispose();
		}
	}
}
