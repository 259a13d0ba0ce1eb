package com.obvibex.util;

import com.obvibex.mapgen.Util;

import java.awt.image.BufferedImage;
import java.io.File;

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
		// Directories always pass so the user can browse into them. Only the file name is
		// lowercased, so the extension must be given in lower case to match.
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
		Util.writePngFile(image, filename, dpi);
	}
}
