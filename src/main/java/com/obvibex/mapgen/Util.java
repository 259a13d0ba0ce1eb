package com.obvibex.mapgen;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Static image, file, upload and window helpers shared by the map editors.
 */
public class Util {

	/**
	 * Returns the image as a BufferedImage, drawing it into a new ARGB image when it is another
	 * kind (for example the result of getScaledInstance, which is loaded first).
	 */
	public static BufferedImage toBufferedImage(Image image) {
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		// ImageIcon waits until the image is fully loaded; a Toolkit or scaled image can report
		// width and height as -1 before then. The max(1, ...) still keeps the size at least 1,
		// because BufferedImage rejects a zero or negative size.
		image = new ImageIcon(image).getImage();
		BufferedImage bi = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return bi;
	}

	/**
	 * Reads an image file; null when it is missing or unreadable.
	 */
	public static Image readImage(String path) {
		try {
			return ImageIO.read(new File(path));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Paints the component into a new image; a map panel paints as for export (no grey backdrop).
	 */
	public static BufferedImage getImageFromComponent(Component c) {
		if (!(c instanceof MapPanel)) {
			return getImageFromComponent(c, null);
		}
		MapData data = ((MapPanel) c).data;
		// The flag is saved and restored in the finally block, so a caller that already set it
		// keeps it even if painting throws.
		boolean painting = data.isPaintingImage();
		data.setPaintingImage(true);
		try {
			Dimension size = c.getPreferredSize();
			// The image uses the preferred size, not the on-screen size, so the whole panel is
			// drawn even when only part of it is visible.
			return getImageFromComponent(c, new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB));
		} finally {
			data.setPaintingImage(painting);
		}
	}

	/**
	 * Paints the component into the given image, or into a new ARGB image of the component's
	 * current size when none is given.
	 */
	public static BufferedImage getImageFromComponent(Component c, BufferedImage reuse) {
		BufferedImage bi = reuse;
		if (bi == null) {
			bi = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
		}
		Graphics2D g = bi.createGraphics();
		// This clears the image to full transparency first. Otherwise a reused image would show
		// its old pixels wherever the component paints nothing.
		g.setComposite(AlphaComposite.Clear);
		g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
		g.setComposite(AlphaComposite.SrcOver);
		c.paint(g);
		g.dispose();
		return bi;
	}

	/**
	 * Paints the component, then tilts it away from the viewer: each row is narrowed towards the top
	 * (the top row to 60% of the width), centred, as seen in perspective.
	 */
	public static BufferedImage getPerspectiveImageFromComponent(Component c) {
		BufferedImage flat = getImageFromComponent(c);
		int w = flat.getWidth();
		int h = flat.getHeight();
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		for (int y = 0; y < h; y++) {
			// 0.4 * y is computed as a double, so there is no integer division. With w=100 and
			// h=11, row 0 is 60 wide, row 5 is 80 and row 10 is 100. When h=1, the max avoids
			// dividing by zero.
			int rw = (int) (w * (0.6 + 0.4 * y / Math.max(1, h - 1)));
			int x = (w - rw) / 2;
			g.drawImage(flat, x, y, x + rw, y + 1, 0, y, w, y + 1, null);
		}
		g.dispose();
		return bi;
	}

	/**
	 * Writes the image in the given format; 0 on success, -1 (after telling the user why) on
	 * failure.
	 */
	public static int saveBufferedImage(BufferedImage image, String format, String filename, Component parent) {
		try {
			// ImageIO.write returns false when no writer handles the format.
			if (ImageIO.write(image, format, new File(filename))) {
				return 0;
			}
			JOptionPane.showMessageDialog(parent, "The image could not be written as " + format + ".", "Error saving image", JOptionPane.ERROR_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(parent, "The image could not be saved:\n" + e.getMessage(), "Error saving image", JOptionPane.ERROR_MESSAGE);
		}
		return -1;
	}

	/**
	 * Writes a PNG whose pHYs chunk records the given dots per inch.
	 */
	public static void writePngFile(BufferedImage image, String filename, int dpi) {
		try {
			ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
			IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
			IIOMetadataNode phys = new IIOMetadataNode("pHYs");
			// PNG stores pixels per metre. For example, 300 dpi / 0.0254 = 11811.02, which rounds
			// to 11811.
			String ppm = Integer.toString((int) Math.round(dpi / 0.0254));
			phys.setAttribute("pixelsPerUnitXAxis", ppm);
			phys.setAttribute("pixelsPerUnitYAxis", ppm);
			phys.setAttribute("unitSpecifier", "meter");
			IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
			root.appendChild(phys);
			meta.mergeTree("javax_imageio_png_1.0", root);
			File file = new File(filename);
			// The file stream writes over an existing file without shortening it. A smaller new
			// PNG would keep the old file's trailing bytes.
			file.delete();
			try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
				writer.setOutput(out);
				writer.write(new IIOImage(image, null, meta));
			} finally {
				writer.dispose();
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "The image could not be saved:\n" + e, "Error saving image", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Posts the image as multipart/form-data (fields "id" and "file") to the url. Returns the
	 * server's reply, or the reason the upload failed.
	 */
	public static String postFile(BufferedImage image, String format, String url, String id) {
		String boundary = "----mapupload" + System.currentTimeMillis();
		try {
			ByteArrayOutputStream img = new ByteArrayOutputStream();
			ImageIO.write(image, format, img);
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			try (OutputStream out = con.getOutputStream()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n" + id + "\r\n"
						+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + id + "." + format + "\"\r\n"
						+ "Content-Type: image/" + format + "\r\n\r\n").getBytes("UTF-8"));
				img.writeTo(out);
				// The closing delimiter needs the CRLF before it and the trailing "--" to end the
				// last part.
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			}
			int code = con.getResponseCode();
			// For status 400 and above, getInputStream throws, so the error stream is read
			// instead. That stream can be null.
			InputStream in = (code < 400) ? con.getInputStream() : con.getErrorStream();
			String reply = (in == null) ? "" : new String(in.readAllBytes(), "UTF-8").trim();
			if (code != HttpURLConnection.HTTP_OK) {
				return "Server answered " + code + " " + con.getResponseMessage() + (reply.isEmpty() ? "" : ": " + reply);
			}
			return reply;
		} catch (Exception e) {
			return e.toString();
		}
	}

	/**
	 * Centres c over parent, or on the screen when parent is null or not showing.
	 */
	public static void centerComponentOverContainer(Component c, Container parent) {
		// getLocationOnScreen throws for a component that is not showing.
		if (parent == null || !parent.isShowing()) {
			centerComponentOnScreen(c);
			return;
		}
		Point p = parent.getLocationOnScreen();
		c.setLocation(p.x + (parent.getWidth() - c.getWidth()) / 2, p.y + (parent.getHeight() - c.getHeight()) / 2);
	}

	public static void centerComponentOnScreen(Component c) {
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		c.setLocation((dim.width - c.getWidth()) / 2, (dim.height - c.getHeight()) / 2);
	}

	/**
	 * Turns a constant name into a display name: "MONSTER_LAIR" gives "Monster Lair".
	 */
	public static String toCamelCase(String s) {
		StringBuilder sb = new StringBuilder();
		// Empty words from leading, trailing or doubled underscores are skipped. For example,
		// "_A__B" gives "A B".
		for (String word : s.toLowerCase().split("_")) {
			if (word.isEmpty()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		return sb.toString();
	}
}
