/*
 * Shows a print-options dialog, then prints the map on a worker thread at the chosen cell size.
 * The Print button starts run. run resizes Terrain and the map panel to dpi/spi pixels per cell,
 * square or hex-shaped, and asks for page setup. It then hands the printer job either the whole
 * panel or a PrintPanel that holds a cropped image. After the print dialog and printing, run puts
 * the old cell size back, including when it catches a RuntimeException or OutOfMemoryError. Both
 * print methods read the dpi field, which run sets, to map image pixels to 72-point inches.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.terrain.Terrain;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PrinterResolution;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Runnable so that the resize and printing run on their own thread; the dpi field written there is
 * shared with both print methods.
 */
public class PrintMapFrame implements Runnable, ActionListener, WindowListener, Printable {

	MapPanel mapPanel;
	JFrame frame;
	/**
	 * Compared case-insensitively with "Squares" in run; any other value takes the hex sizing
	 * path.
	 */
	String type;
	/**
	 * When false, run swaps the computed hex width and height.
	 */
	boolean isTrueColumns;
	int dpi = 300;
	JComboBox squaresPerInchList;
	JComboBox dotsPerInchList;
	JButton saveButton;
	JButton cancelButton;
	boolean isArea;
	/**
	 * Progress window shown while run works; run disposes of it on both of its exit paths.
	 */
	JFrame saveFrame = null;

	public static final String SPI10 = "10 (tiny)";
	public static final String SPI9 = "9";
	public static final String SPI8 = "8";
	public static final String SPI7 = "7";
	public static final String SPI6 = "6";
	public static final String SPI5 = "5 (matches some graph paper)";
	public static final String SPI4 = "4 (matches some other graph paper)";
	public static final String SPI3 = "3";
	public static final String SPI2 = "2";
	public static final String SPI1 = "1 (battlemats)";

	public static final String DPI300 = "300 (printing resolution)";
	/**
	 * The trailing space lets these labels parse like the others, so "250 " yields 250.
	 */
	public static final String DPI250 = "250 ";
	public static final String DPI200 = "200 ";
	public static final String DPI150 = "150 (medium resolution)";
	public static final String DPI72 = "72 (typical screen resolution)";

	BufferedImage bi = null; //image split across several pages when printing
	List<BufferedImage> images = new ArrayList<BufferedImage>(); //page-sized pieces of bi, one per printed page

	/**
	 * @param mp the map panel to print
	 * @param type "Squares" or a hex type; also used as the label of the per-inch option
	 * @param istruecolumns indicates which hex orientation is true columns
	 * @param isarea whether the user selects an area of the map to print
	 */
	public PrintMapFrame(MapPanel mp, String type, boolean istruecolumns, boolean isarea) {
		mapPanel = mp;
		this.type = type;
		isArea = isarea;
		isTrueColumns = istruecolumns;
		// Untitled frame. The type string goes into the instructions and the per-inch label, e.g.
		// "Squares per inch:".
		frame = new JFrame();
		frame.addWindowListener(this);
		frame.setLayout(new BorderLayout());

		// Instructions
		JLabel instructionlabel = new JLabel("<html>"
				+ (isArea ? "First, select the area of the map you wish to print by clicking in the <br>upper left corner of the desired area and dragging to the lower right corner."
						+ "<br><br>Then s" : "S") + "elect the following options for your printed map:"
				+ "<ul><li>" + type + " per inch will determine how many " + type.toLowerCase() + " will be in an inch of your image.</li>"
				+ "<li>Dots per inch is the resolution of the image.  The higher the number the better the <br>"
				+ "quality of the image but higher numbers require more memory.</li>"
				+ "<li>Your map will temporarily resize during this process.</li></ul></html>");
		frame.add(instructionlabel, BorderLayout.NORTH);

		// Squares per Inch
		JPanel mainpanel = new JPanel();
		mainpanel.setLayout(new BorderLayout());
		String[] spis = {SPI10, SPI9, SPI8, SPI7, SPI6, SPI5, SPI4, SPI3, SPI2, SPI1};
		squaresPerInchList = new JComboBox(spis);
		JPanel spispanel = new JPanel();
		JLabel spislabel = new JLabel(type + " per inch:");
		spispanel.add(spislabel);
		spispanel.add(squaresPerInchList);
		mainpanel.add(spispanel, BorderLayout.NORTH);

		// Dots per Inch
		String[] dpis = {DPI300, DPI250, DPI200, DPI150, DPI72};
		dotsPerInchList = new JComboBox(dpis);
		JPanel dpispanel = new JPanel();
		JLabel dpislabel = new JLabel("Dots per inch:");
		dpispanel.add(dpislabel);
		dpispanel.add(dotsPerInchList);
		mainpanel.add(dpispanel, BorderLayout.SOUTH);

		frame.add(mainpanel, BorderLayout.CENTER);

		// Buttons
		JPanel bottompanel = new JPanel();
		bottompanel.setLayout(new BorderLayout());
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		bottompanel.add(cancelButton, BorderLayout.WEST);
		saveButton = new JButton("Print");
		saveButton.addActionListener(this);
		bottompanel.add(saveButton, BorderLayout.EAST);
		frame.add(bottompanel, BorderLayout.SOUTH);

		frame.pack();
		frame.setVisible(true);
		// Selection mode is turned on after the frame is shown, whatever isArea is.
		mapPanel.isSelectingAreaForSave = true;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Cancel only hides and disposes of the window, because no sizes have changed yet.
		if (ae.getSource() == cancelButton) {
			mapPanel.isSelectingAreaForSave = false;
			frame.setVisible(false);
			frame.dispose();
		}

		if (ae.getSource() == saveButton) {
			mapPanel.isSelectingAreaForSave = false;
			saveFrame = new JFrame("Exporting");
			JLabel label = new JLabel("Creating image and saving...");
			saveFrame.add(label);
			saveFrame.pack();
			saveFrame.setVisible(true);
			// The progress window is placed at x=400, 10 pixels below the options window.
			saveFrame.setLocation(400, frame.getLocation().y + frame.getHeight() + 10);
			// run executes on a new thread, so this handler returns at once; the options frame
			// stays open until run ends normally.
			Thread t = new Thread(this);
			t.start();
		}
	}

	@Override
	public void run() {
		String sdpi = (String) dotsPerInchList.getSelectedItem();
		// Writes the field, not a local, because print and PrintPanel.print later scale by it.
		dpi = 300;
		if (sdpi.contains(" ")) {
			dpi = new Integer(sdpi.substring(0, sdpi.indexOf(' ')));
		} else {
			dpi = new Integer(sdpi);
		}
		String sspi = (String) squaresPerInchList.getSelectedItem();
		int spi = 4;
		if (sspi.contains(" ")) {
			spi = new Integer(sspi.substring(0, sspi.indexOf(' ')));
		} else {
			spi = new Integer(sspi);
		}

		int oldwidth = Terrain.getHexWidth();
		int oldheight = Terrain.getHexHeight();

		// 300 dpi at 4 per inch gives 75; newheight starts equal to it.
		int newwidth = dpi/spi;
		int newheight = newwidth;
		try {
			if ("Squares".equalsIgnoreCase(type)) {
				// Squares are restored as square: the old width is used for the height as well.
				oldheight = oldwidth;
				Terrain.setHexHeight(newheight);
				Terrain.setHexWidth(newwidth);
				mapPanel.hexHeight = newheight;
				mapPanel.hexWidth = newwidth;
				mapPanel.recalculateAndSetSizes();
				Terrain.rescaleTerrainIcons(newwidth, newheight);
			} else {
				// Hex width is 2·sqrt((h/2)² + (h/4)²), about 1.118h. It is computed from the
				// height before that height is made even. For h = 75 the width is 83. Height 75
				// then becomes 76, and 83 is rounded up to 84.
				newwidth = (int)((Math.sqrt((( (newheight/2.0)*(newheight/2.0) ) + (newheight/4.0)*(newheight/4.0)))*2.0));
				if (newheight % 2 == 1) {
					newheight++;
				}
				// Rounds the width up to a multiple of 4, so 83 becomes 84 and 84 stays 84.
				newwidth += (4 - newwidth % 4) % 4;
				if (!isTrueColumns) {
					int temp = newwidth;
					newwidth = newheight;
					newheight = temp;
				}

				Terrain.setHexHeight(newheight);
				Terrain.setHexWidth(newwidth);
				mapPanel.hexHeight = newheight;
				mapPanel.hexWidth = newwidth;
				mapPanel.recalculateAndSetSizes();
				Terrain.rescaleTerrainIcons(newwidth, newheight);
			}
			// The panel must be laid out at the new size before it is captured or printed.
			mapPanel.repaint();
			PrinterJob pj = PrinterJob.getPrinterJob();
			// If the page dialog is cancelled, the default page is returned unchanged and used.
			PageFormat pageformat = pj.pageDialog(pj.defaultPage());

			System.out.println("pmf:isArea:" + isArea);
			System.out.println("pmf:saveAreaStartPt:" + mapPanel.saveAreaStartPt);
			System.out.println("pmf:saveAreaEndPt:" + mapPanel.saveAreaEndPt);
			//If we're printing a section only
			if (isArea && mapPanel.saveAreaStartPt != null && mapPanel.saveAreaEndPt != null) {
				//Get image of the resized map, crop to the selected area
				BufferedImage bi = Util.getImageFromComponent(mapPanel);
				// The drag points are in old on-screen pixels, so they are scaled by the new/old
				// cell size; with old 40 and new 75, a 160-pixel drag becomes 300.
				int w = Math.abs(mapPanel.saveAreaEndPt.x - mapPanel.saveAreaStartPt.x);
				int h = Math.abs(mapPanel.saveAreaEndPt.y - mapPanel.saveAreaStartPt.y);
				int x = Math.min(mapPanel.saveAreaStartPt.x, mapPanel.saveAreaEndPt.x);
				int y = Math.min(mapPanel.saveAreaStartPt.y, mapPanel.saveAreaEndPt.y);
				//Rescale
				w = w*newwidth/oldwidth;
				h = h*newheight/oldheight;
				x = x*newwidth/oldwidth;
				y = y*newheight/oldheight;
				// An out-of-range rectangle makes getSubimage throw RasterFormatException, a
				// RuntimeException, and the catch below then restores the sizes.
				bi = bi.getSubimage(x, y, w, h);

				// PrintPanel spreads the crop across pages, using the dpi field.
				PrintPanel pp = new PrintPanel(bi);
				pj.setPrintable(pp, pageformat);
			} else { //Else print entire map
				// The whole map is printed through the panel's own Printable implementation.
				pj.setPrintable(mapPanel, pageformat);
			}
			// Pages print only if the print dialog is confirmed; either way, the code after the
			// try restores the size.
			boolean doPrint = pj.printDialog();
			if (doPrint) {
				try {
					PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
					// A resolution of 300 dpi is always requested, whatever dpi was chosen.
					aset.add(new PrinterResolution(300,300, PrinterResolution.DPI));
					// Print exceptions are printed and swallowed, so the normal restore below
					// still runs.
					pj.print(aset);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (OutOfMemoryError | RuntimeException e) {
			e.printStackTrace();
			// On failure the old size is restored and the progress window closed, but the options
			// window stays open.
			Terrain.setHexHeight(oldheight);
			Terrain.setHexWidth(oldwidth);
			mapPanel.hexHeight = oldheight;
			mapPanel.hexWidth = oldwidth;
			mapPanel.recalculateAndSetSizes();
			Terrain.rescaleTerrainIcons(oldwidth, oldheight);
			mapPanel.repaint();
			saveFrame.setVisible(false);
			saveFrame.dispose();
			return;
		}
		// The size is restored only after pj.print returns, so the enlarged size is in effect
		// while the pages render.
		Terrain.setHexHeight(oldheight);
		Terrain.setHexWidth(oldwidth);
		mapPanel.hexHeight = oldheight;
		mapPanel.hexWidth = oldwidth;
		mapPanel.recalculateAndSetSizes();
		Terrain.rescaleTerrainIcons(oldwidth, oldheight);
		mapPanel.repaint();
		saveFrame.setVisible(false);
		saveFrame.dispose();
		frame.setVisible(false);
		frame.dispose();
	}

	@Override
	public void windowActivated(WindowEvent e) {}
	@Override
	public void windowClosed(WindowEvent e) {}
	@Override
	public void windowClosing(WindowEvent e) {
		mapPanel.isSelectingAreaForSave = false;
	}
	@Override
	public void windowDeactivated(WindowEvent e) {}
	@Override
	public void windowDeiconified(WindowEvent e) {}
	@Override
	public void windowIconified(WindowEvent e) {}
	@Override
	public void windowOpened(WindowEvent e) {}

	//Multi page: splits bi into page-sized images and prints one per page
	@Override
	public int print(final Graphics g, final PageFormat pageformat, final int pageindex) throws PrinterException {
		// Builds the page tiles from the bi field on the first call only; later calls reuse
		// images.
		System.out.println("images.size:" + images.size());
		if (images.size() == 0) {
			int printpagerow = 0;
			int printpagecol = 0;
			// Page size in image pixels: a 648-point imageable height at 300 dpi is 2700 pixels.
			double ht = pageformat.getImageableHeight()*dpi/72.0;
			double wd = pageformat.getImageableWidth()*dpi/72.0;
			// A row or column starts at each page-size multiple up to and including the image
			// size. The last tile in each direction is trimmed to the pixels that remain.
			while (printpagerow*ht <= bi.getHeight()) {
				while (printpagecol*wd <= bi.getWidth()) {
					System.out.println("bi.width:" + bi.getWidth());
					System.out.println("bi.height:" + bi.getHeight());
					System.out.println("printpagerow:" + printpagerow);
					System.out.println("printpagecol:" + printpagecol);
					System.out.println("wd:" + wd);
					System.out.println("ht:" + ht);
					images.add(bi.getSubimage((int)(printpagecol*wd), (int)(printpagerow*ht), Math.min(bi.getWidth()-(int)(printpagecol*wd), (int)wd), Math.min(bi.getHeight()-(int)(printpagerow*ht), (int)ht)));
					printpagecol++;
				}
				printpagerow++;
				printpagecol = 0;
			}
		}

		// Each tile is drawn unscaled at the imageable origin; an index past the tile count ends
		// the job.
		if (pageindex < images.size()) {
			g.drawImage(images.get(pageindex), (int)pageformat.getImageableX(), (int)pageformat.getImageableY(), null);
			return Printable.PAGE_EXISTS;
		} else {
			return Printable.NO_SUCH_PAGE;
		}
	}

	/**
	 * Printable that tiles a cropped image across pages, assuming dpi image pixels per printed
	 * inch.
	 */
	class PrintPanel extends JPanel implements Printable {
		BufferedImage bi;
		/**
		 * The size is set directly so that getWidth and getHeight give the image size without
		 * layout; print relies on them.
		 */
		public PrintPanel(BufferedImage bi) {
			this.bi = bi;
			this.setSize(new Dimension(bi.getWidth(), bi.getHeight()));
		}

		@Override
		public void paint(Graphics g) {
			g.drawImage(bi, 0, 0, this);
		}

		@Override
		public int print(Graphics g, PageFormat pf, int pageindex) throws PrinterException {
			Graphics2D g2d = (Graphics2D) g;
			System.out.println("pp.getImageableWidth():" + pf.getImageableWidth());
			System.out.println("pp.getImageableHeight():" + pf.getImageableHeight());
			System.out.println("this.getWidth():" + getWidth());
			System.out.println("this.getHeight():" + getHeight());
			// Each page holds imageableWidth·dpi/72 pixels. A width up to 30 pixels beyond a page
			// multiple does not add a column: 4000 px on 1950-px pages gives 3970/1950 + 1 = 3
			// columns.
			int cols = (getWidth()-30)/((int)(pf.getImageableWidth()*dpi/72)) + 1;
			int rows = (getHeight()-30)/((int)(pf.getImageableHeight()*dpi/72)) + 1;
			// Pages run row by row, so with 3 columns page 4 is row 1, column 1.
			if (pageindex >= rows*cols) {
				return Printable.NO_SUCH_PAGE;
			} else {
				int row = pageindex/cols;
				int col = pageindex%cols;
				// The shift is made in points before scaling and moves back by whole imageable
				// pages, which brings this page's slice of the image to the imageable origin.
				g2d.translate(pf.getImageableX()-col*pf.getImageableWidth(), pf.getImageableY()-row*pf.getImageableHeight());
				// 72/dpi, so dpi image pixels fill one 72-point inch.
				double s = 72.0/dpi;
				g2d.scale(s, s);
				paint(g2d);
				return Printable.PAGE_EXISTS;
			}
		}
	}
}
