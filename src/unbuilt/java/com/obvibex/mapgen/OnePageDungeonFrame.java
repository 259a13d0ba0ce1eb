/*
 * Shows a dialog that exports the map as a PNG image and an HTML page that lists the map's notes.
 * The constructor builds the options window and turns on the map panel's area-selection mode.
 * Export renders the panel at a cell size of dpi/spi pixels, crops to the dragged area if one was
 * asked for, restores the on-screen size, then writes the PNG. It then asks for an HTML file name
 * and writes a page that shows the image beside the pre-notes, the title-sorted notes and the
 * post-notes. Cancel and closing the window both clear the panel's selection flag.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.terrain.Terrain;
import com.obvibex.util.GenericFileFilter;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Listens both to its own two buttons and to its frame's window events; each instance builds and
 * owns one frame.
 */
public class OnePageDungeonFrame implements ActionListener, WindowListener {

	/**
	 * Its cell size is changed for the capture and then put back; its selection points, title and
	 * note collections are read during export.
	 */
	MapPanel mapPanel;
	JFrame frame;
	JComboBox squaresPerInchList;
	JComboBox dotsPerInchList;
	JButton saveButton;
	JButton cancelButton;
	/**
	 * When true, the instructions ask for an area and the exported image is cropped to the points
	 * dragged on mapPanel.
	 */
	boolean isArea;

	/**
	 * Combo-box labels. actionPerformed parses the number before the first space, so each label
	 * must begin with an integer followed by a space or by nothing.
	 */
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

	/**
	 * Same leading-integer format as the squares-per-inch labels; 300 dpi at 4 squares per inch
	 * gives 75-pixel cells.
	 */
	public static final String DPI300 = "300 (printing resolution)";
	public static final String DPI150 = "150 (medium resolution)";
	public static final String DPI72 = "72 (typical screen resolution)";

	/** One Page Dungeon Version
	 * 
	 */
	public OnePageDungeonFrame(MapPanel mp, boolean isarea) {
		mapPanel = mp;
		isArea = isarea;
		frame = new JFrame("One Page Dungeon Wizard");
		frame.addWindowListener(this);
		frame.setLayout(new BorderLayout());

		// Instructions
		JLabel instructionlabel = new JLabel("<html>"
				+ (isArea ? "First, select the area of the map you wish to save by clicking in the <br>upper left corner of the desired area and dragging to the lower right corner."
						+ "<br><br>Then s" : "S") + "elect the following options for your map image:"
				+"<ul><li>Squares per inch will determine how many squares will be in an inch of your image, <br>"
				+ "if it is printed at the specificied resolustion.</li>"
				+ "<li>Dots per inch is the resolution of the image.  The higher the number the better the <br>"
				+ "quality of the image but higher numbers require more memory and create larger files.</li></ul></html>");
		frame.add(instructionlabel, BorderLayout.NORTH);

		// Squares per Inch
		JPanel mainpanel = new JPanel();
		mainpanel.setLayout(new BorderLayout());
		String[] spis = {SPI10, SPI9, SPI8, SPI7, SPI6, SPI5, SPI4, SPI3, SPI2, SPI1};
		squaresPerInchList = new JComboBox(spis);
		JPanel spispanel = new JPanel();
		JLabel spislabel = new JLabel("Squares per inch:");
		spispanel.add(spislabel);
		spispanel.add(squaresPerInchList);
		mainpanel.add(spispanel, BorderLayout.NORTH);

		// Dots per Inch
		String[] dpis = {DPI300, DPI150, DPI72};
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
		saveButton = new JButton("Export Map");
		saveButton.addActionListener(this);
		bottompanel.add(saveButton, BorderLayout.EAST);
		frame.add(bottompanel, BorderLayout.SOUTH);

		// Sizes the window to the preferred sizes of the label, combo boxes and buttons before it
		// is shown.
		frame.pack();
		frame.setVisible(true);
		// Selection mode is turned on whatever isArea is; Cancel, Export and closing the window
		// each turn it off again.
		mapPanel.isSelectingAreaForSave = true;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Cancel only closes the window, because nothing has been resized or written yet.
		if (ae.getSource() == cancelButton) {
			mapPanel.isSelectingAreaForSave = false;
			frame.setVisible(false);
			frame.dispose();
		}

		if (ae.getSource() == saveButton) {
			mapPanel.isSelectingAreaForSave = false;
			// Takes the integer before the first space, so "300 (printing resolution)" yields 300;
			// a label with no space is parsed whole. The defaults of 300 and 4 are always
			// overwritten.
			String sdpi = (String) dotsPerInchList.getSelectedItem();
			int dpi = 300;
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

			//Get and confirm image filename
			boolean retryImage = true;
			// Loops until a name is accepted. Cancelling the chooser returns with nothing written,
			// and declining or closing the overwrite prompt reopens the chooser.
			String filename = "";
			GenericFileFilter pngFilter = new GenericFileFilter("png", "Portable Network Graphic image");
			File imageFile = null;
			while (retryImage) {
				JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);
				fc.setAcceptAllFileFilterUsed(false);
				fc.setSelectedFile(new File("mymap." + pngFilter.getExtension()));
				fc.setFileFilter(pngFilter);
				int returnVal = fc.showSaveDialog(frame);
				if (returnVal == JFileChooser.CANCEL_OPTION) {
					return;
				} else {
					imageFile = fc.getSelectedFile();
				}

				filename = imageFile.getAbsolutePath();
				// Appends ".png" when it is missing, so "dungeon" becomes "dungeon.png"; the
				// rebuilt File is the one checked and later named in the HTML.
				if (!filename.endsWith("." + pngFilter.getExtension())) {
					filename += "." + pngFilter.getExtension();
				}
				imageFile = new File(filename);
				if (imageFile.exists()) { //If a file with that name already exists, confirm overwrite
					// The prompt offers OK and Cancel. OK returns the same value as YES_OPTION and
					// accepts the overwrite, while Cancel, or closing the prompt (-1, which
					// matches no branch), leaves retryImage true.
					int confirm = JOptionPane.showConfirmDialog(fc,
							"A file with that name already exists.  Overwrite it?",
							"Overwrite File?", JOptionPane.OK_CANCEL_OPTION);
					if (confirm == JOptionPane.NO_OPTION) {
						retryImage = true;
					} else if (confirm == JOptionPane.CANCEL_OPTION) {
						retryImage = true;
					} else if (confirm == JOptionPane.YES_OPTION) {
						retryImage = false;
					}
				} else {
					retryImage = false;
				}
			}

			//Save image
			int oldHexWidth = (int) Terrain.getHexWidth();
			int oldHexHeight = (int) mapPanel.hexHeight;
			// Integer pixels per cell: 300 dpi at 4 per inch gives 75, and 72 at 7 gives 10.
			int squaresize = dpi/spi;
			Terrain.setHexHeight(squaresize);
			Terrain.setHexWidth(squaresize);
			mapPanel.hexHeight = squaresize;
			mapPanel.hexWidth = squaresize;
			// The panel and the Terrain icons must both be resized before the capture, so that the
			// image is drawn at the export cell size.
			mapPanel.recalculateAndSetSizes();
			Terrain.rescaleTerrainIcons(squaresize, squaresize);
			mapPanel.repaint();
			BufferedImage bi = Util.getImageFromComponent(mapPanel);
			// An area selected before Export was dragged at the on-screen cell size; it is rescaled
			// to the export cell size and cut from the image.
			if (isArea && mapPanel.saveAreaEndPt != null && mapPanel.saveAreaStartPt != null) {
				// With 40-pixel screen cells and 75-pixel export cells, a drag from (40,60) to
				// (200,140) becomes x=75, y=112, w=300, h=150. Because of min and abs, the drag
				// may go in any direction.
				int x = (Math.min(mapPanel.saveAreaStartPt.x, mapPanel.saveAreaEndPt.x) * squaresize) / oldHexWidth;
				int y = (Math.min(mapPanel.saveAreaStartPt.y, mapPanel.saveAreaEndPt.y) * squaresize) / oldHexHeight;
				int w = (Math.abs(mapPanel.saveAreaEndPt.x - mapPanel.saveAreaStartPt.x) * squaresize) / oldHexWidth;
				int h = (Math.abs(mapPanel.saveAreaEndPt.y - mapPanel.saveAreaStartPt.y) * squaresize) / oldHexHeight;
				// Clipping to the image bounds keeps getSubimage in range. If the selection lies
				// wholly outside the image, the full image is kept.
				Rectangle area = new Rectangle(x, y, w, h).intersection(new Rectangle(bi.getWidth(), bi.getHeight()));
				if (!area.isEmpty()) {
					bi = bi.getSubimage(area.x, area.y, area.width, area.height);
				}
			}
			// Restores the on-screen size before writing; bi already holds the export-size pixels.
			Terrain.setHexHeight(oldHexHeight);
			Terrain.setHexWidth(oldHexWidth);
			mapPanel.hexHeight = oldHexHeight;
			mapPanel.hexWidth = oldHexWidth;
			mapPanel.recalculateAndSetSizes();
			Terrain.rescaleTerrainIcons(oldHexWidth, oldHexHeight);
			mapPanel.repaint();
			// The PNG is written before the HTML name is asked for, so cancelling the second
			// chooser still leaves the image on disk.
			Util.writePngFile(bi, filename, dpi);

			//Get html file name
			GenericFileFilter htmlFilter = new GenericFileFilter("html", "HTML Web Page");
			File htmlFile = null;
			boolean retryHtml = true;
			// Same confirm loop as for the image; cancelling here returns and leaves the options
			// frame open.
			while (retryHtml) {
				JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);
				fc.setAcceptAllFileFilterUsed(false);
				fc.setSelectedFile(new File("mymap." + htmlFilter.getExtension()));
				fc.setFileFilter(htmlFilter);
				int returnVal = fc.showSaveDialog(frame);
				if (returnVal == JFileChooser.CANCEL_OPTION) {
					return;
				} else {
					htmlFile = fc.getSelectedFile();
				}

				filename = htmlFile.getAbsolutePath();
				if (!filename.endsWith("." + htmlFilter.getExtension())) {
					filename += "." + htmlFilter.getExtension();
				}
				htmlFile = new File(filename);
				if (htmlFile.exists()) { //If a file with that name already exists, confirm overwrite
					int confirm = JOptionPane.showConfirmDialog(fc,
							"A file with that name already exists.  Overwrite it?",
							"Overwrite File?", JOptionPane.OK_CANCEL_OPTION);
					if (confirm == JOptionPane.NO_OPTION) {
						retryHtml = true;
					} else if (confirm == JOptionPane.CANCEL_OPTION) {
						retryHtml = true;
					} else if (confirm == JOptionPane.YES_OPTION) {
						retryHtml = false;
					}
				} else {
					retryHtml = false;
				}
			}

			//Save html to file
			StringBuilder sbx = new StringBuilder("<html>\n<body>");
			// A null or empty title leaves out the heading.
			if (mapPanel.title != null && !mapPanel.title.equals("")) {
				sbx.append("<h1>" + mapPanel.title + "</h1>");
			}
			// Converts pixels to 72-per-inch display units, so a 1500-pixel-wide image at 300 dpi
			// is shown 360 wide.
			int iwidth = bi.getWidth() * 72 / dpi;
			int iheight = bi.getHeight() * 72 / dpi;
			// Only the file name is used, so the page finds the image when both files sit in the
			// same directory.
			sbx.append("<img src=\"" + imageFile.getName() + "\" width=\"" + iwidth + "\" height=\"" + iheight + "\" align=\"right\">");
			for (Note n : mapPanel.preNotesMap) {
				sbx.append("<p><b>" + n.noteTitle + "</b> ");
				sbx.append(n.description + "</p>");
			}
			// Notes appear in a fixed order: pre-notes in list order, then these sorted by title,
			// then post-notes. Notes that share a title are all listed.
			List<Note> tm = new ArrayList<Note>(mapPanel.notesMap.values());
			// A null title sorts as an empty string, which puts it first. List.sort is stable, so
			// notes with equal titles keep their values() order.
			tm.sort(Comparator.comparing(n -> n.noteTitle == null ? "" : n.noteTitle));
			for (Note n : tm) {
				sbx.append("<p><b>" + n.noteTitle + "</b> ");
				sbx.append(n.description + "</p>");
			}
			for (Note n : mapPanel.postNotesMap) {
				sbx.append("<p><b>" + n.noteTitle + "</b> ");
				sbx.append(n.description + "</p>");
			}
			sbx.append("</html>");
			try {
				// Any exception while writing is shown in an error dialog and does not propagate.
				FileWriter fw = new FileWriter(htmlFile);
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(sbx.toString());
				bw.flush();
				bw.close();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(frame, "Error writing html file: " + e.getLocalizedMessage(), "Error writing file", JOptionPane.ERROR_MESSAGE);
			}

			try {
				// getCanonicalPath may throw IOException, which is only printed.
				JOptionPane.showMessageDialog(frame, "File saved successfully:\n" + htmlFile.getCanonicalPath(), "File Saved", JOptionPane.INFORMATION_MESSAGE);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The next chooser opens in the folder of this HTML file.
			Ographer.lastUsedDirectory = htmlFile.getParentFile();
			frame.dispose();
		}
	}

	@Override
	public void windowActivated(WindowEvent e) {}
	@Override
	public void windowClosed(WindowEvent e) {}
	@Override
	public void windowClosing(WindowEvent e) {
		// Closing the window from its title bar clears the selection flag, the same as Cancel.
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
}
