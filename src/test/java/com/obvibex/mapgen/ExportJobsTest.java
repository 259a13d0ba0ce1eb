/*
 * Exercises the hex editor's File menu jobs on one shared map: a 10 by 8 map with a river, built
 * once before all tests, is exported at screen size, resized, by dragged area, as HTML notes,
 * uploaded to a local server process and printed. The @Order sequence matters because the tests
 * share hmp, the server and the temporary folder, and some leave state, such as the remembered
 * upload area, that later ones use. Modal dialogs are driven from the test thread: a menu item is
 * clicked with invokeLater, then saveAs or answer polls for the chooser or message dialog, acts on
 * it on the event thread and waits until it closes.
 */
package com.obvibex.mapgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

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

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.obvibex.mapgen.model.Note;

/**
 * The File menu's export, notes, upload and print jobs of the hex editor, started from
 * Hexographer.main behind the user agreement (recorded as accepted for the run, put back after).
 * Uploads go to the stand-in server through the JVM proxy settings. Last, the dungeon editor is
 * started from Dungeonographer.main for its upload.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExportJobsTest
{
	/**
	 * The hex editor's preference node; its useragreed flag is set for the run and restored in
	 * close from agreedBefore.
	 */
	static Preferences prefs = Preferences.userRoot().node("com/inkwell/mapgen/Hexographer");
	static boolean agreedBefore;
	static HexMapPanel hmp;
	/**
	 * Upload server child process shared by the upload tests; startServer() replaces it only when
	 * it is null or has died.
	 */
	static Process server;
	/**
	 * Static, so one folder shared by every test holds the exported files and the server's site
	 * folder.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void startEditorWithALine() throws Exception
	{
		agreedBefore = prefs.getBoolean("useragreed", false);
		prefs.putBoolean("useragreed", true);
		Hexographer.main(new String[0]);
		Hexographer app = (Hexographer)((JFrame)waitFor(() -> find(JFrame.class, "Hexographer Free Version"))).getContentPane().getComponent(0);
		edt(() -> {
			app.widthSpinner.setValue(10);
			app.heightSpinner.setValue(8);
			app.startButton.doClick();
		});
		// The editor keeps its window size, so its scroll pane stretches the map panel where the
		// 372x357 map (10x8 hexes of 48x42) is smaller; images still take the map's own size.
		hmp = waitFor(() -> app.hmp != null && app.hmp.parentFrame.isShowing() ? app.hmp : null);
		// A blue river from (100,100) to (300,100) at the start size of 48x42 pixels per hex.
		edt(() -> {
			// The River style is found by its id, not by its position in the bar.
			for (ImageToggleButton b : hmp.hexBar.getLineButtons())
				if ("River".equals(b.getId()))
					b.doClick();
		});
		mouse(MouseEvent.MOUSE_CLICKED, 100, 100);
		mouse(MouseEvent.MOUSE_CLICKED, 300, 100);
	}

	@AfterAll
	static void close()
	{
		// Stopping the server and clearing both proxy properties lets later test classes reach the
		// network directly.
		if (server != null)
			server.destroy();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		for (Window w : Window.getWindows())
			w.dispose();
		prefs.putBoolean("useragreed", agreedBefore);
	}

	@Test
	@Order(1)
	void exportCurrentSizeWritesTheMapAsShown() throws Exception
	{
		File f = dir.resolve("asis.png").toFile();
		SwingUtilities.invokeLater(() -> hmp.exportPngAsIsMI.doClick());
		saveAs(f);
		answer("File Saved");
		BufferedImage bi = ImageIO.read(f);
		// 48 px hexes overlap by a quarter across: 10 columns of 36 plus a last quarter of 12 give
		// 372; 8 rows of 42 plus a half-hex offset of 21 give 357.
		assertEquals(10 * 48 * 3 / 4 + 48 / 4, bi.getWidth());
		assertEquals(8 * 42 + 42 / 2, bi.getHeight());
		// (200,100) is the middle of the river drawn from (100,100) to (300,100).
		assertTrue(isBlue(bi, 200, 100));
		// Exported without the grey screen backdrop.
		assertEquals(0, bi.getRGB(200, 300) >>> 24);
	}

	@Test
	@Order(2)
	void resizeAndExportWritesTheWholeMapAtTheChosenCellSizeAndDpi() throws Exception
	{
		File f = dir.resolve("resized.png").toFile();
		ExportMapFrame emf = exportFrame(hmp.exportPngMI, "Export Map");
		// Cancelling the file chooser closes the progress window; the options stay for another try.
		edt(() -> emf.saveButton.doClick());
		saveAs(null);
		// waitFor needs a non-null value, so the lambda returns emf once the Exporting frame is
		// gone.
		waitFor(() -> find(JFrame.class, "Exporting") == null ? emf : null);
		edt(() -> {
			// The second try changes the options to 150 dpi at 2 hexes per inch.
			emf.dotsPerInchList.setSelectedItem(ExportMapFrame.DPI150);
			emf.squaresPerInchTF.setText("2");
			emf.saveButton.doClick();
		});
		saveAs(f);
		answer("File Saved");
		// 150 dpi at 2 hexes per inch: hex height 75, made even (76); width 2*sqrt(38^2+19^2)=83, rounded up to a multiple of 4: 84.
		BufferedImage bi = ImageIO.read(f);
		// With 84x76 hexes: 10*84*3/4 + 84/4 = 630 + 21 = 651 wide, 8*76 + 76/2 = 646 high.
		assertEquals(10 * 84 * 3 / 4 + 84 / 4, bi.getWidth());
		assertEquals(8 * 76 + 76 / 2, bi.getHeight());
		// The river's middle (200,100) at 48x42 scales to (350,180) at 84x76, with integer
		// division rounding 180.95 down.
		assertTrue(isBlue(bi, 200 * 84 / 48, 100 * 76 / 42));
		assertEquals(0, bi.getRGB(200, 400) >>> 24);
		// dpi reads the density stored in the PNG file, so this checks the chosen 150 was written.
		assertEquals(150, dpi(f));
		// The editor's own hex width stays 48; only the written image is resized.
		assertEquals(48, hmp.getHexWidth());
	}

	@Test
	@Order(3)
	void selectAreaExportsTheAreaDraggedUpAndLeft() throws Exception
	{
		File f = dir.resolve("area.png").toFile();
		ExportMapFrame emf = exportFrame(hmp.exportAreaPngMI, "Export Map");
		// Dragged from the lower right corner to the upper left one.
		mouse(MouseEvent.MOUSE_PRESSED, 300, 150);
		mouse(MouseEvent.MOUSE_RELEASED, 100, 50);
		edt(() -> emf.saveButton.doClick());
		saveAs(f);
		answer("File Saved");
		// 300 dpi at 4 hexes per inch gives 84x76 hexes; the 200x100 area scales with them.
		BufferedImage bi = ImageIO.read(f);
		// The 200x100 area becomes 350 by 180 pixels: 200*84/48 and 100*76/42, rounded down.
		assertEquals(200 * 84 / 48, bi.getWidth());
		assertEquals(100 * 76 / 42, bi.getHeight());
		// The river lies 100 px right of the area's left edge at x 100 and 50 px below its top at
		// y 50; scaled, that is (175, 180 - 90 = 90).
		assertTrue(isBlue(bi, 100 * 84 / 48, 100 * 76 / 42 - 50 * 76 / 42));
		assertEquals(300, dpi(f));
	}

	@Test
	@Order(3)
	void anAreaDraggedPastTheMapEdgeIsCutToTheMap() throws Exception
	{
		File f = dir.resolve("edge.png").toFile();
		ExportMapFrame emf = exportFrame(hmp.exportAreaPngMI, "Export Map");
		mouse(MouseEvent.MOUSE_PRESSED, 300, 150);
		// The release far outside the map, at (5000,5000), is cut back to the map's lower right
		// corner.
		mouse(MouseEvent.MOUSE_RELEASED, 5000, 5000);
		edt(() -> emf.saveButton.doClick());
		saveAs(f);
		answer("File Saved");
		// The map is 651x646 pixels at 84x76 per hex; the area starts at (525,271) there.
		BufferedImage bi = ImageIO.read(f);
		// 651 - 525 = 126 wide and 646 - 271 = 375 high, from the press at (300,150) scaled by
		// 84/48 and 76/42.
		assertEquals(651 - 300 * 84 / 48, bi.getWidth());
		assertEquals(646 - 150 * 76 / 42, bi.getHeight());
		assertEquals(48, hmp.getHexWidth());

		// A click without a drag marks no area, so the whole map is written.
		ExportMapFrame again = exportFrame(hmp.exportAreaPngMI, "Export Map");
		mouse(MouseEvent.MOUSE_PRESSED, 300, 150);
		mouse(MouseEvent.MOUSE_RELEASED, 300, 150);
		edt(() -> again.saveButton.doClick());
		File whole = dir.resolve("click.png").toFile();
		saveAs(whole);
		answer("File Saved");
		// The whole map at 84 px hexes is 651 wide, as in the resize test.
		assertEquals(651, ImageIO.read(whole).getWidth());
		assertEquals(48, hmp.getHexWidth());
	}

	@Test
	@Order(4)
	void exportNotesWritesAnEmptyPageThenTheNotes() throws Exception
	{
		File f = dir.resolve("notes.html").toFile();
		SwingUtilities.invokeLater(() -> hmp.exportHtmlMI.doClick());
		saveAs(f);
		answer("File Saved");
		// With no notes the page still has a body, but no note heading.
		String empty = Files.readString(f.toPath());
		assertTrue(empty.contains("<body>"));
		assertFalse(empty.contains("<h3>"));

		// Notes are keyed by their hex as a Point; this one is put straight into the map data, not
		// through the editor.
		hmp.data.getNotesMap().put(new Point(2, 3), new Note(2, 3, "Tower", null, "Old ruins"));
		SwingUtilities.invokeLater(() -> hmp.exportHtmlMI.doClick());
		saveAs(f);
		// Writing the same file again asks to overwrite before the save notice.
		answer("Overwrite File?");
		answer("File Saved");
		String html = Files.readString(f.toPath());
		// Column and row print as two digits each: (2,3) becomes 02.03.
		assertTrue(html.contains("<h3>Tower (02.03)</h3>"));
		assertTrue(html.contains("<p>Old ruins</p>"));
	}

	@Test
	@Order(5)
	void uploadAnAreaThenQuickUploadSendItToTheSite() throws Exception
	{
		startServer();
		ExportMapFrame emf = exportFrame(hmp.uploadMI, "Upload Map");
		// Dragged up and left from (250,140) to (50,40), a 200x100 area.
		mouse(MouseEvent.MOUSE_PRESSED, 250, 140);
		mouse(MouseEvent.MOUSE_RELEASED, 50, 40);
		edt(() -> emf.saveButton.doClick());
		// The message carries the upload id; the server stores the image under the site folder as
		// XH, the id and .png.
		assertTrue(answer("Upload Successful").contains("ID: " + hmp.data.getUploadId()));
		File stored = dir.resolve("site").resolve("XH" + hmp.data.getUploadId() + ".png").toFile();
		// Unlike an area export, the upload keeps the screen size: 200x100.
		assertEquals(200, ImageIO.read(stored).getWidth());
		assertEquals(100, ImageIO.read(stored).getHeight());

		// Quick Upload sends the same area again.
		stored.delete();
		SwingUtilities.invokeLater(() -> hmp.quickUploadMI.doClick());
		answer("Upload Successful");
		assertEquals(200, ImageIO.read(stored).getWidth());
	}

	@Test
	@Order(6)
	void uploadScalesTheLongerSideDownToTheSizeCap() throws Exception
	{
		startServer();
		File stored = dir.resolve("site").resolve("XH" + hmp.data.getUploadId() + ".png").toFile();
		// Both remembered area starts are cleared so quick upload sends the whole map.
		hmp.data.setLastUploadAreaStartPt(null);
		hmp.data.setSaveAreaStartPt(null);
		edt(() -> {
			// Hex width goes to 200 on the panel and in its data, then sizes are recomputed, to
			// make the map wider than 1200 px.
			hmp.setHexWidth(200);
			hmp.data.setHexWidth(200);
			hmp.recalculateAndSetSizes();
			hmp.parentFrame.validate();
		});
		int w = hmp.getPreferredSize().width, h = hmp.getPreferredSize().height;
		try
		{
			assertTrue(w > 1200 && w > h);
			SwingUtilities.invokeLater(() -> hmp.quickUploadMI.doClick());
			answer("Upload Successful");
			assertEquals(1200, ImageIO.read(stored).getWidth());
			// The width, the longer side, is cut to 1200 and the height scaled by the same ratio,
			// h*1200/w in integer arithmetic.
			assertEquals(h * 1200 / w, ImageIO.read(stored).getHeight());

			// Without STANDALONE the cap is 800.
			Ographer.STANDALONE = false;
			SwingUtilities.invokeLater(() -> hmp.quickUploadMI.doClick());
			answer("Upload Successful");
			assertEquals(800, ImageIO.read(stored).getWidth());
		}
		finally
		{
			// Restores STANDALONE and the 48 px hex width even when an assertion failed, since
			// later tests rely on both.
			Ographer.STANDALONE = true;
			edt(() -> {
				hmp.setHexWidth(48);
				hmp.data.setHexWidth(48);
				hmp.recalculateAndSetSizes();
			});
		}
	}

	@Test
	@Order(7)
	void uploadWithTheSiteDownShowsTheReason() throws Exception
	{
		startServer();
		// The server is stopped and waited for, so its port refuses connections while the proxy
		// settings still point at it.
		server.destroy();
		server.waitFor();
		SwingUtilities.invokeLater(() -> hmp.quickUploadMI.doClick());
		assertTrue(answer("Upload Failed").contains("Connection refused"));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void dungeonUploadStoresASquareMap() throws Exception
	{
		// Last, as the dungeon editor takes over the cell size the map panels share.
		Preferences dprefs = Preferences.userRoot().node("com/inkwell/mapgen/Dungeonographer");
		// Same agreement handling as for the hex editor, on the dungeon editor's own node,
		// restored in finally.
		boolean dAgreedBefore = dprefs.getBoolean("useragreed", false);
		dprefs.putBoolean("useragreed", true);
		try
		{
			startServer();
			Dungeonographer.main(new String[0]);
			Dungeonographer d = (Dungeonographer)((JFrame)waitFor(() -> find(JFrame.class, "Dungeonographer Free Version"))).getContentPane().getComponent(0);
			edt(() -> d.startButton.doClick());
			SquareMapPanel smp = waitFor(() -> d.smp != null && d.smp.parentFrame.isShowing() ? d.smp : null);
			ExportMapFrame emf = exportFrame(smp.uploadMI, "Upload Map");
			edt(() -> emf.saveButton.doClick());
			// A square-grid upload's message mentions squaregrid, and its file is stored with an
			// XD prefix.
			assertTrue(answer("Upload Successful").contains("squaregrid"));
			assertTrue(dir.resolve("site").resolve("XD" + smp.data.getUploadId() + ".png").toFile().exists());
		}
		finally
		{
			dprefs.putBoolean("useragreed", dAgreedBefore);
		}
	}

	@Test
	void printDrawsTheMapOnOnePageAtThreeHundredPixelsAnInch() throws Exception
	{
		// A default PageFormat is US Letter with one-inch margins of 72 points, so the map is
		// drawn from (72,72).
		PageFormat pf = new PageFormat();
		BufferedImage page = new BufferedImage((int)pf.getWidth(), (int)pf.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, page.getWidth(), page.getHeight());
		// r carries the two results out of the lambda run on the event thread.
		int[] r = new int[2];
		edt(() -> {
			try
			{
				r[0] = hmp.print(g, pf, 0);
				r[1] = hmp.print(g, pf, 1);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		assertEquals(Printable.PAGE_EXISTS, r[0]);
		assertEquals(Printable.NO_SUCH_PAGE, r[1]);
		// The line's middle (200,100) lands at 72 points margin + 0.24 points per pixel.
		assertTrue(isBlue(page, 72 + 48, 72 + 24));
	}

	@Test
	void printAreaTilesTheImageOverPagesRowByRow() throws Exception
	{
		// Built only to reach its inner PrintPanel; area selection is turned off and the frame
		// disposed straight away.
		PrintMapFrame pmf = new PrintMapFrame(hmp, "Hex", true, true);
		hmp.data.setSelectingAreaForSave(false);
		pmf.frame.dispose();
		// 4000x3000 pixels, red left of x=1950 (one page width at 300 dpi), green right of it.
		BufferedImage bi = new BufferedImage(4000, 3000, BufferedImage.TYPE_INT_RGB);
		Graphics2D big = bi.createGraphics();
		big.setColor(Color.RED);
		big.fillRect(0, 0, 1950, 3000);
		big.setColor(Color.GREEN);
		big.fillRect(1950, 0, 2050, 3000);
		Printable pp = pmf.new PrintPanel(bi);
		// The default page's printable area is 6.5 by 9 inches, 1950 by 2700 pixels at 300 dpi:
		// 4000 wide needs 3 columns, 3000 high 2 rows, so pages 0 to 5 exist.
		PageFormat pf = new PageFormat();
		BufferedImage page = new BufferedImage((int)pf.getWidth(), (int)pf.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Three columns by two rows.
		assertEquals(Printable.PAGE_EXISTS, pp.print(page.createGraphics(), pf, 5));
		assertEquals(Printable.NO_SUCH_PAGE, pp.print(page.createGraphics(), pf, 6));
		// Page 0 is the top-left tile, red; page 1 is the next tile in the same row, starting at x
		// 1950, green.
		pp.print(page.createGraphics(), pf, 0);
		assertEquals(Color.RED.getRGB(), page.getRGB(100, 100));
		pp.print(page.createGraphics(), pf, 1);
		assertEquals(Color.GREEN.getRGB(), page.getRGB(100, 100));
	}

	static void startServer() throws Exception
	{
		// A new server, on a new port, replaces one that has died, as after the site-down test.
		if (server == null || !server.isAlive())
			server = startServer(dir.resolve("site"));
	}

	/** Starts the stand-in site on the folder and points the JVM's proxy settings at it. */
	static Process startServer(Path folder) throws Exception
	{
		int port;
		// Port 0 lets the system pick a free port; the socket is closed again so the child can
		// bind it.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "example.mapupload.UploadServer",
				folder.toString(), "" + port).inheritIO().start();
		// Returning null while a connection fails keeps waitFor polling until the server listens.
		waitFor(() -> {
			try (Socket s = new Socket("localhost", port))
			{
				return true;
			}
			catch (Exception e)
			{
				return null;
			}
		});
		// Sending HTTP through this port as a proxy is what routes the editor's uploads to the
		// local server.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + port);
		return p;
	}

	static boolean isBlue(BufferedImage bi, int x, int y)
	{
		// Checks the seven pixels from y-3 to y+3, so a line slightly off the exact row still
		// counts; a pixel counts as blue when its alpha is over 100 and its blue exceeds its red
		// by more than 60.
		for (int dy = -3; dy <= 3; dy++)
		{
			Color c = new Color(bi.getRGB(x, y + dy), true);
			if (c.getAlpha() > 100 && c.getBlue() - c.getRed() > 60)
				return true;
		}
		return false;
	}

	static int dpi(File f) throws Exception
	{
		try (ImageInputStream in = ImageIO.createImageInputStream(f))
		{
			ImageReader r = ImageIO.getImageReaders(in).next();
			r.setInput(in);
			IIOMetadataNode root = (IIOMetadataNode)r.getImageMetadata(0).getAsTree("javax_imageio_png_1.0");
			IIOMetadataNode phys = (IIOMetadataNode)root.getElementsByTagName("pHYs").item(0);
			// pHYs holds pixels per metre; times 0.0254 metres per inch and rounded, that is dots
			// per inch, e.g. 5906 gives 150.
			return (int)Math.round(Integer.parseInt(phys.getAttribute("pixelsPerUnitXAxis")) * 0.0254);
		}
	}

	static ExportMapFrame exportFrame(AbstractButton menuitem, String buttontext) throws Exception
	{
		// Only a window the menu item opens counts, not one an earlier export left open.
		java.util.List<Window> before = java.util.Arrays.asList(Window.getWindows());
		edt(() -> menuitem.doClick());
		AbstractButton b = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JFrame && !before.contains(w) && find(w, buttontext) != null)
					return find(w, buttontext);
			return null;
		});
		// The ExportMapFrame is reached as the first action listener of its save button.
		return (ExportMapFrame)b.getActionListeners()[0];
	}

	/** Saves as f from the open file chooser, or cancels it when f is null. */
	static void saveAs(File f) throws Exception
	{
		// The chooser is taken from a showing dialog whose content pane's first component is a
		// JFileChooser.
		JFileChooser fc = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && ((JDialog)w).getContentPane().getComponent(0) instanceof JFileChooser)
					return (JFileChooser)((JDialog)w).getContentPane().getComponent(0);
			return null;
		});
		edt(() -> {
			if (f == null)
				fc.cancelSelection();
			else
			{
				fc.setSelectedFile(f);
				fc.approveSelection();
			}
		});
		// Waits for the chooser to close so the next step sees the outcome of the save or cancel.
		waitFor(() -> fc.isShowing() ? null : fc);
	}

	/** Closes the message dialog with this title and returns its message. */
	static String answer(String title) throws Exception
	{
		JDialog d = (JDialog)waitFor(() -> find(JDialog.class, title));
		JOptionPane p = (JOptionPane)d.getContentPane().getComponent(0);
		String message = String.valueOf(p.getMessage());
		// The option pane resets its value when the dialog's shown event arrives; answer after it.
		Thread.sleep(100);
		edt(() -> p.setValue(JOptionPane.OK_OPTION));
		waitFor(() -> d.isShowing() ? null : d);
		// An empty task on the event thread lets events queued while the dialog closed run before
		// returning.
		edt(() -> {});
		return message;
	}

	static void mouse(int id, int x, int y) throws Exception
	{
		// Button 1 pressed, with its down mask and a click count of 1.
		MouseEvent me = new MouseEvent(hmp, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
		edt(() -> {
			// Calls hmp's handler directly instead of posting to the event queue, so no hit
			// testing or coordinate conversion happens.
			if (id == MouseEvent.MOUSE_CLICKED)
				hmp.mouseClicked(me);
			else if (id == MouseEvent.MOUSE_PRESSED)
				hmp.mousePressed(me);
			else
				hmp.mouseReleased(me);
		});
	}

	static void edt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	static <T> T waitFor(Callable<T> c) throws Exception
	{
		// Up to 300 tries, 50 ms apart, about 15 s, then an AssertionError.
		for (int i = 0; i < 300; i++)
		{
			T t = c.call();
			if (t != null)
				return t;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	static Window find(Class<? extends Window> type, String title)
	{
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing()
					&& title.equals(w instanceof JFrame ? ((JFrame)w).getTitle() : ((JDialog)w).getTitle()))
				return w;
		return null;
	}

	static AbstractButton find(Container c, String text)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof AbstractButton && text.equals(((AbstractButton)k).getText()))
				return (AbstractButton)k;
			if (k instanceof Container && find((Container)k, text) != null)
				return find((Container)k, text);
		}
		return null;
	}
}
