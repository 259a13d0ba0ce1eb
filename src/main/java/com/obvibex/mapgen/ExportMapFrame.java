/*
 * Shows a dialog that either exports the map to a PNG file at a chosen print scale or uploads an
 * image of it. The constructor builds the dialog and turns on area selection in the map's data, so
 * the user can drag out a region while the dialog is open. Pressing the action button opens a
 * small progress window and runs run() on a new thread. For a file export, run() temporarily
 * resizes the map's cells so that one cell spans the requested fraction of an inch at the chosen
 * dots per inch, then captures and post-processes the image. It then restores the old cell sizes.
 * For an upload, run() hands off to the static upload(), which captures the map at its current
 * size.
 */
package com.obvibex.mapgen;

import com.obvibex.util.GenericFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class ExportMapFrame implements Runnable, ActionListener, WindowListener {

    MapPanel mapPanel;
    JFrame frame;
    /**
     * Unit word such as "Square" shown in the labels; run() compares it with "Square" and upload()
     * with "squares" to pick the cell geometry and the upload ID prefix.
     */
    String type;
    /**
     * When false, the hex cell width and height computed in run() are swapped before they are
     * applied.
     */
    boolean isTrueColumns;
    JComboBox<String> dotsPerInchList;
    JTextField squaresPerInchTF;
    JSpinner blueShiftSpinner;
    JCheckBox blueShiftCheckBox;
    JCheckBox isometricCheckBox;
    JButton saveButton, cancelButton;
    /**
     * When true, the image is cropped to the rectangle dragged on the map, if both corners were
     * recorded.
     */
    boolean isArea;
    /**
     * Selects the upload path in run() and hides the export options panel in the dialog.
     */
    boolean isUpload;

    /**
     * Progress window created when the action button is pressed; it stays null until then.
     */
    JFrame saveFrame = null;
    public static final String GS_TWO = "2.0 (2 inches each)";
    /**
     * Only the text before the first space of each entry is parsed as the resolution in run().
     */
    public static final String DPI300 = "300 (printing resolution)";
    public static final String DPI250 = "250 ";
    public static final String DPI200 = "200 ";
    public static final String DPI150 = "150 (medium resolution)";
    public static final String DPI72 = "72 (typical screen resolution)";

    public ExportMapFrame(MapPanel mp, String type, boolean isTrueColumns, boolean isArea, boolean isUpload) {
	// The rest of the constructor builds the dialog and enables area selection; the instruction
	// label built next is replaced entirely when uploading.
	System.gc();
	mapPanel = mp;
	this.type = type;
	this.isArea = isArea;
	this.isUpload = isUpload;
	this.isTrueColumns = isTrueColumns;
	frame = new JFrame();
	frame.addWindowListener(this);
	frame.setLayout(new BorderLayout());

	JLabel instructionlabel;
	instructionlabel = new JLabel("<html>"
		+ ((isArea) ? "First, select the area of the map you wish to save by clicking in the <br>upper left corner of the desired area and dragging to the lower right corner.<br><br>Then s" : "S")
		+ "elect the following options for your map image:" + "<ul>" + "<li>"
		+ type + " per inch will determine how many " + type.toLowerCase() + " will be in an inch of your image, <br>"
		+ "if it is printed at the specificied resolustion.</li>"
		+ "<li>Dots per inch is the resolution of the image.  The higher the number the better the <br>"
		+ "quality of the image but higher numbers require more memory and create larger files.</li>"
		+ "<li>Your map will temporarily resize during this process.</li>"
		+ "</ul></html>");
	if (isUpload) {
	    instructionlabel = new JLabel("<html>"
		    + ((isArea) ? "If you wish to only upload a portion of the image, select the area of the map you wish to upload by clicking in the <br>upper left corner of the desired area and dragging to the lower right corner.<br><br>Then c" : "C")
		    + "lick \"Upload Map\" to upload the map." + ""
		    + "<br><br>Note: Due to bandwidth/disk space issues, uploaded files are limited to 1200x1200pixels (800x800 in the free version.)"
		    + "</html>");
	}
	frame.add(instructionlabel, BorderLayout.NORTH);
	JPanel mainpanel = new JPanel();
	mainpanel.setLayout(new BorderLayout());
	squaresPerInchTF = new JTextField("4", 4);
	JPanel spispanel = new JPanel();
	JLabel spislabel = new JLabel("#" + type + "/inch:");
	spispanel.add(spislabel);
	spispanel.add(squaresPerInchTF);
	spispanel.add(new JLabel("Entering a value < 1 (a " + type + " larger than 1\") can take a long time to save."));
	mainpanel.add(spispanel, BorderLayout.NORTH);

	String[] dpis = new String[]{DPI300, DPI250, DPI200, DPI150, DPI72};
	this.dotsPerInchList = new JComboBox<String>(dpis);
	JPanel dpispanel = new JPanel();
	JLabel dpislabel = new JLabel("Dots per inch:");
	dpispanel.add(dpislabel);
	dpispanel.add(dotsPerInchList);
	mainpanel.add(dpispanel, BorderLayout.CENTER);
	SpinnerNumberModel bspinnermodel = new SpinnerNumberModel(90, 0, 100, 5);
	blueShiftSpinner = new JSpinner(bspinnermodel);
	blueShiftCheckBox = new JCheckBox("Shift image to classic blue (0%=No, 90% is a good default):");
	// Both check boxes are created even when they are not added to the dialog, so run() can always
	// read them; an unshown box stays unselected.
	isometricCheckBox = new JCheckBox("Rotate & shear to make an isometric map");
	if (mapPanel instanceof SquareMapPanel) {

	    JPanel bpanel = new JPanel();
	    bpanel.add(blueShiftCheckBox);
	    bpanel.add(blueShiftSpinner);
	    bpanel.add(new JLabel("%"));
	    JPanel cpanel = new JPanel();
	    cpanel.add(isometricCheckBox);

	    JPanel southpanel = new JPanel(new BorderLayout());

	    // The blue-shift row appears only for square maps whose classic icon set is active; the
	    // isometric row appears for every square map.
	    if (((SquareMapPanel) mapPanel).isClassicIconsSet()) {
		southpanel.add(bpanel, BorderLayout.NORTH);
	    }
	    southpanel.add(cpanel, BorderLayout.SOUTH);
	    mainpanel.add(southpanel, BorderLayout.SOUTH);
	}
	// Uploads ignore the scale, resolution and effect settings, so the options panel is left out.
	if (!isUpload) {
	    frame.add(mainpanel, BorderLayout.CENTER);
	}
	JPanel bottompanel = new JPanel();
	bottompanel.setLayout(new BorderLayout());
	cancelButton = new JButton("Cancel");
	cancelButton.addActionListener(this);
	bottompanel.add(cancelButton, BorderLayout.WEST);

	saveButton = new JButton("Export Map");
	if (isUpload) {
	    saveButton.setText("Upload Map");
	}
	saveButton.addActionListener(this);
	bottompanel.add(saveButton, BorderLayout.EAST);
	frame.add(bottompanel, BorderLayout.SOUTH);

	frame.pack();
	frame.setVisible(true);
	// Enabled last, once the dialog is visible, so the map panel starts accepting a dragged save
	// area.
	mapPanel.data.setSelectingAreaForSave(true);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {

	// Each exit clears the area-selection flag, so later drags on the map are no longer treated as
	// a save area.
	if (ae.getSource() == cancelButton) {
	    mapPanel.data.setSelectingAreaForSave(false);
	    frame.setVisible(false);
	    frame.dispose();
	}
	if (ae.getSource() == saveButton) {
	    mapPanel.data.setSelectingAreaForSave(false);
	    saveFrame = new JFrame("Exporting");
	    JLabel label = new JLabel("Creating image and saving...");
	    if (isUpload) {
		label.setText("Creating image and uploading...");
	    }
	    saveFrame.add(label);
	    saveFrame.pack();
	    saveFrame.setVisible(true);
	    // The progress window is placed 10 pixels below the bottom edge of the dialog.
	    saveFrame.setLocation(400, frame.getLocation().y + frame.getHeight() + 10);
	    // The export or upload runs on its own thread, and this handler returns immediately.
	    Thread t = new Thread(this);
	    t.start();
	}
    }

    /**
     * Captures the map image and crops it to any selected area. It shrinks the image to the size
     * limit, posts it as a PNG, reports the outcome in a message box, and then closes both windows
     * when given.
     */
    protected static void upload(MapPanel mapPanel, String type, boolean isArea,
	    JFrame saveFrame, JFrame frame) {

	BufferedImage myImage = new BufferedImage(mapPanel.getPreferredSize().width, mapPanel.getPreferredSize().height, BufferedImage.TYPE_INT_ARGB);
	// With elevation shown, the image comes from the perspective helper. Otherwise the panel is
	// painted with the painting-image flag set, and the flag is cleared again right after the
	// paint.
	if (mapPanel.settingsBar.showHidePanel.isShowElevation()) {
	    myImage = Util.getPerspectiveImageFromComponent(mapPanel);
	} else {

	    Graphics2D g2 = myImage.createGraphics();
	    mapPanel.data.setPaintingImage(true);
	    mapPanel.paint(g2);
	    mapPanel.data.setPaintingImage(false);

	    myImage = Util.getImageFromComponent(mapPanel);
	}

	// Selection points are in the panel's current pixels, because the map is not resized for
	// uploads. The area and cell sizes are recorded as the last upload, or cleared when no area is
	// used.
	if (isArea && mapPanel.data.getSaveAreaEndPt() != null && mapPanel.data.getSaveAreaStartPt() != null) {
	    int w = Math.abs(mapPanel.data.getSaveAreaEndPt().x - mapPanel.data.getSaveAreaStartPt().x);
	    int h = Math.abs(mapPanel.data.getSaveAreaEndPt().y - mapPanel.data.getSaveAreaStartPt().y);
	    int x = Math.min(mapPanel.data.getSaveAreaStartPt().x, mapPanel.data.getSaveAreaEndPt().x);
	    int y = Math.min(mapPanel.data.getSaveAreaStartPt().y, mapPanel.data.getSaveAreaEndPt().y);
	    mapPanel.data.setLastUploadAreaStartPt(mapPanel.data.getSaveAreaStartPt());
	    mapPanel.data.setLastUploadAreaEndPt(mapPanel.data.getSaveAreaEndPt());
	    mapPanel.data.setLastUploadSizes(new Point(MapPanel.hexWidth, MapPanel.hexHeight));

	    // An area dragged past the map's edge is cut to the map.
	    Rectangle area = new Rectangle(x, y, w, h).intersection(new Rectangle(myImage.getWidth(), myImage.getHeight()));
	    if (!area.isEmpty()) {
		myImage = myImage.getSubimage(area.x, area.y, area.width, area.height);
	    }
	} else {
	    mapPanel.data.setLastUploadAreaStartPt(null);
	    mapPanel.data.setLastUploadAreaEndPt(null);
	    mapPanel.data.setLastUploadSizes(null);
	}

	// A limit of 800 pixels per side applies, or 1200 when STANDALONE is set. The longer side is
	// scaled to the limit and the shorter one kept in proportion. For example, 2000x1000 with a
	// 1200 limit becomes 1200x600, and 1000x3000 with an 800 limit becomes 266x800.
	int max = 800;
	if (Ographer.STANDALONE) {
	    max = 1200;
	}

	if (myImage.getWidth() > max || myImage.getHeight() > max) {
	    int h = max;
	    int w = (myImage.getWidth() * max) / myImage.getHeight();
	    if (myImage.getWidth() > myImage.getHeight()) {
		w = max;
		h = (myImage.getHeight() * max) / myImage.getWidth();
	    }
	    myImage = Util.toBufferedImage(myImage.getScaledInstance(w, h, Image.SCALE_FAST));
	}

	// The upload name is "D" for squares or "H" otherwise, followed by the map's upload ID. A
	// reply starting with the expected prefix counts as success; any other reply, including null,
	// is shown as the failure text.
	String result = Util.postFile(myImage, "png", "http://www.mapupload.example/", ((type.toLowerCase().equals("squares")) ? "D" : "H") + mapPanel.data.getUploadId());
	if (result != null && result.startsWith("http://www.mapupload.example/X")) {
	    JOptionPane.showMessageDialog(null, "<html>Image uploaded. "
		    + "Go to the following address:<br>http://www." + ((type.toLowerCase().equals("squares")) ? "squaregrid" : "tilegrid") + ".example/maps"
		    + " and enter ID: " + mapPanel.data.getUploadId() + "</html>", "Upload Successful", JOptionPane.INFORMATION_MESSAGE);

	} else {
	    JOptionPane.showMessageDialog(null, "<html>Image failed to upload:<br>" + result + "</html>", "Upload Failed", JOptionPane.INFORMATION_MESSAGE);

	}
	// The save area is cleared whatever the outcome, so the next export starts without a
	// selection.
	mapPanel.data.setSaveAreaEndPt(null);
	mapPanel.data.setSaveAreaStartPt(null);

	mapPanel.repaint();
	if (saveFrame != null) {
	    saveFrame.setVisible(false);
	    saveFrame.dispose();

	}
	if (frame != null) {
	    frame.setVisible(false);
	    frame.dispose();
	}
    }

    @Override
    public void run() {
	System.out.println("ExportMapFrame run");
	// Uploads skip every export setting, the file chooser and the resize below.
	if (isUpload) {
	    upload(mapPanel, type, isArea, saveFrame, frame);
	    return;
	}
	String sdpi = (String) dotsPerInchList.getSelectedItem();
	int dpi = 300;
	// Takes the digits before the first space, for example "300 (printing resolution)" gives 300
	// and "250 " gives 250.
	if (sdpi.contains(" ")) {
	    dpi = new Integer(sdpi.substring(0, sdpi.indexOf(' ')));
	} else {
	    dpi = new Integer(sdpi);
	}
	String sspi = squaresPerInchTF.getText();
	double spi;
	// Zero, negative or unparsable input ends the run with an error. Only the progress window is
	// closed, so the dialog stays open for the user to correct the value.
	try {
	    spi = new Double(sspi);
	    if (spi <= 0) {
		throw new NumberFormatException();
	    }
	} catch (NumberFormatException nfe) {
	    JOptionPane.showMessageDialog(null, "Squares per inch must be a positive number. Please edit it and try again.",
		    "Squares Per Inch Is Not a Positive Number", JOptionPane.ERROR_MESSAGE);
	    saveFrame.setVisible(false);
	    saveFrame.dispose();
	    return;
	}
	boolean retry = true;
	String filename = "";
	GenericFileFilter gff = new GenericFileFilter("png", "Portable Network Graphic image");
	File file = null;
	// The save dialog repeats until the user picks a new file name or confirms overwriting an
	// existing one. Cancelling the file chooser closes the progress window and returns without
	// restoring anything, because nothing has been resized yet.
	while (retry) {
	    JFileChooser fc;
	    fc = new JFileChooser(Ographer.lastUsedDirectory);
	    fc.setAcceptAllFileFilterUsed(false);
	    fc.setSelectedFile(new File("mymap." + gff.getExtension()));
	    fc.setFileFilter(gff);
	    int returnVal = fc.showSaveDialog(frame);

	    // Only an explicit cancel ends the run; the chosen path gets ".png" appended when it lacks
	    // that extension.
	    if (returnVal == JFileChooser.CANCEL_OPTION) {
		saveFrame.dispose();
		return;
	    }

	    file = fc.getSelectedFile();
	    filename = file.getAbsolutePath();

	    if (!filename.endsWith("." + gff.getExtension())) {
		filename += "." + gff.getExtension();
	    }
	    file = new File(filename);

	    // In the overwrite prompt, only OK (the same value as YES_OPTION) accepts the file. Cancel
	    // or closing the prompt leaves retry true, so the chooser opens again.
	    if (file.exists()) {
		int confirm = JOptionPane.showConfirmDialog(fc, "A file with that name already exists.  Overwrite it?", "Overwrite File?", JOptionPane.OK_CANCEL_OPTION);

		if (confirm == JOptionPane.NO_OPTION) {
		    retry = true;
		} else if (confirm == JOptionPane.CANCEL_OPTION) {
		    retry = true;
		} else if (confirm == JOptionPane.YES_OPTION) {
		    retry = false;
		}
	    } else {
		retry = false;
	    }
	}

	// The current sizes are kept so the map can be restored after capture and so the selected area
	// can be rescaled.
	int oldwidth = mapPanel.getHexWidth();
	int oldheight = mapPanel.getHexHeight();

	// A cell edge of dpi / spi pixels makes spi cells per inch at dpi; for example, 300 dpi and 4
	// per inch give 75 pixels.
	int newwidth = (int) (dpi / spi);
	int newheight = newwidth;
	System.out.println("ExportMapFrame run: new width:" + newwidth);
	try {
	    // Square cells use the same size both ways, and the old height is taken from the old width
	    // to match.
	    if ("Square".equalsIgnoreCase(type)) {
		oldheight = oldwidth;
		mapPanel.setHexHeight(newheight);
		mapPanel.setHexWidth(newwidth);
		mapPanel.data.setHexHeight(newheight);
		mapPanel.data.setHexWidth(newwidth);
		mapPanel.recalculateAndSetSizes();

	    } else {

		// Hex width is twice the distance from centre to corner, based on a half-height of h/2 and
		// a quarter-height of h/4. For h = 75, the formula gives 2 * sqrt(37.5² + 18.75²) ≈ 83.85,
		// truncated to 83 and then rounded up to 84. The height is made even, so 75 becomes 76.
		newwidth = (int) (2 * Math.sqrt((newheight / 2.0) * (newheight / 2.0) + (newheight / 4.0) * (newheight / 4.0)));
		if (newheight % 2 == 1) {
		    newheight = newheight + 1;
		}
		// The width is rounded up to a multiple of 4. For example, 67 becomes 68 and 66 becomes 68.
		newwidth += (4 - newwidth % 4) % 4;

		if (!isTrueColumns) {
		    int temp = newwidth;
		    newwidth = newheight;
		    newheight = temp;
		}
		mapPanel.setHexHeight(newheight);
		mapPanel.setHexWidth(newwidth);
		mapPanel.data.setHexHeight(newheight);
		mapPanel.data.setHexWidth(newwidth);
		mapPanel.recalculateAndSetSizes();
	    }
	    mapPanel.repaint();

	    System.out.println("ExportMapFrame run: getting image");
	    // The capture happens after the resize and repaint, so the image holds the map at print
	    // scale.
	    BufferedImage bi = Util.getImageFromComponent(mapPanel);
	    System.out.println("ExportMapFrame run: got image");
	    if (isArea && mapPanel.data.getSaveAreaEndPt() != null && mapPanel.data.getSaveAreaStartPt() != null) {
		int w = Math.abs(mapPanel.data.getSaveAreaEndPt().x - mapPanel.data.getSaveAreaStartPt().x);
		int h = Math.abs(mapPanel.data.getSaveAreaEndPt().y - mapPanel.data.getSaveAreaStartPt().y);
		int x = Math.min(mapPanel.data.getSaveAreaStartPt().x, mapPanel.data.getSaveAreaEndPt().x);
		int y = Math.min(mapPanel.data.getSaveAreaStartPt().y, mapPanel.data.getSaveAreaEndPt().y);
		// The dragged rectangle was recorded at the old cell size, so it is scaled by the size
		// ratio. For example, x = 80 with an old width of 40 and a new width of 75 becomes 150.
		w = (w * newwidth) / oldwidth;
		h = (h * newheight) / oldheight;
		x = (x * newwidth) / oldwidth;
		y = (y * newheight) / oldheight;
		// An area dragged past the map's edge is cut to the map.
		Rectangle area = new Rectangle(x, y, w, h).intersection(new Rectangle(bi.getWidth(), bi.getHeight()));
		if (!area.isEmpty()) {
		    bi = bi.getSubimage(area.x, area.y, area.width, area.height);
		}
	    }

	    // The spinner's percentage is compared directly with each pixel's average of red, green
	    // and blue. Darker pixels become one fixed blue and all others white.
	    int blueshift = (Integer) blueShiftSpinner.getModel().getValue();
	    if (blueShiftCheckBox.isSelected()) {
		for (int x = 0; x < bi.getWidth(); x++) {
		    for (int y = 0; y < bi.getHeight(); y++) {
			int rgb = bi.getRGB(x, y);
			Color c = new Color(rgb);
			int r = c.getRed();
			int g = c.getGreen();
			int b = c.getBlue();
			int alpha = c.getAlpha();

			b = (b + g + r) / 3;
			if (b < blueshift) {
			    c = new Color(44, 153, 206, alpha);
			} else {
			    c = new Color(255, 255, 255, alpha);
			}
			bi.setRGB(x, y, c.getRGB());
		    }
		}
	    }

	    if (isometricCheckBox.isSelected()) {

		// This matrix maps (x, y) to (0.866x − 0.866y, 0.5x + 0.5y), which rotates the map by 45
		// degrees and halves its height for an isometric look.
		bi = apply(bi, new AffineTransform(.8660254037844386, .5, -.8660254037844386, .5, 0, 0));
	    }
	    // The chosen dpi is passed with the pixels, so the file prints at the intended physical
	    // size.
	    Util.writePngFile(bi, filename, dpi);

	} catch (OutOfMemoryError e) {
	    JOptionPane.showMessageDialog(frame, "The system ran out of memory.\n\n"
		    + "Try again with a smaller \"Dots per inch\" or \"Squares per inch\" setting.\n\n"
		    + "(Also note the pro version has multiple configurations to allocate more memory.)", "Out of Memory Error", JOptionPane.ERROR_MESSAGE);
	    System.gc();
	    mapPanel.setHexHeight(oldheight);;
	    mapPanel.setHexWidth(oldwidth);
	    mapPanel.data.setHexHeight(oldheight);;
	    mapPanel.data.setHexWidth(oldwidth);
	    mapPanel.recalculateAndSetSizes();
	    mapPanel.repaint();
	    saveFrame.setVisible(false);
	    saveFrame.dispose();
	    return;
	}

	BufferedImage bi = null;

	// On success the old cell sizes are restored, as in the memory-error path. The saved path is
	// then shown and its folder becomes the chooser's starting directory next time.
	mapPanel.setHexHeight(oldheight);;
	mapPanel.setHexWidth(oldwidth);
	mapPanel.data.setHexHeight(oldheight);;
	mapPanel.data.setHexWidth(oldwidth);
	mapPanel.recalculateAndSetSizes();
	mapPanel.repaint();
	saveFrame.setVisible(false);
	saveFrame.dispose();
	frame.setVisible(false);
	try {
	    JOptionPane.showMessageDialog(frame, "File saved successfully:\n" + file.getCanonicalPath(), "File Saved", JOptionPane.INFORMATION_MESSAGE);
	} catch (IOException e) {
	    e.printStackTrace();
	}
	Ographer.lastUsedDirectory = file.getParentFile();
	System.gc();
	frame.dispose();
    }

    /**
     * Draws the tile through the transform into a new ARGB image (type 2) sized to fit the result.
     * The four transformed corners form a bounding box, and a translation shifts that box to start
     * at the origin. For a 100x100 tile under the isometric matrix, the corners span x from −86.6
     * to 86.6 and y from 0 to 100, giving a 174x100 image shifted right by 86.6. A transform that
     * cannot be inverted returns the tile unchanged.
     */
    public BufferedImage apply(BufferedImage tile, AffineTransform at) {
	AffineTransform corrected = new AffineTransform();
	Point2D origin = (Point2D.Double) at.transform(new Point2D.Double(0, 0),
		new Point2D.Double());
	Rectangle2D r0 = new Rectangle2D.Double(origin.getX(), origin.getY(), 0, 0);
	r0.add(at.transform(new Point2D.Double(0, 0), new Point2D.Double()));
	r0.add(at.transform(new Point2D.Double(0, tile.getHeight()), new Point2D.Double()));
	r0.add(at.transform(new Point2D.Double(tile.getWidth(), 0), new Point2D.Double()));
	r0.add(at
		.transform(new Point2D.Double(tile.getWidth(), tile.getHeight()),
			new Point2D.Double()));
	corrected.translate(-r0.getX(), -r0.getY());
	corrected.concatenate(at);
	// the new image size
	int img_w = (int) Math.ceil(r0.getWidth());
	int img_h = (int) Math.ceil(r0.getHeight());
	try {
	    corrected.createInverse();
	} catch (Exception ex) {
	    ex.printStackTrace();
	    return tile;
	}

	System.out.println("==============================================================");
	System.out.println(at);
	System.out.println(corrected);
	System.out.println("size=" + img_w + "," + img_h);

	BufferedImage bi = new BufferedImage(img_w, img_h, 2);
	Graphics2D g = bi.createGraphics();
	g.transform(corrected);

	g.drawImage(tile, 0, 0, null);

	return bi;
    }

    @Override
    public void windowActivated(WindowEvent e) {

    }

    @Override
    public void windowClosed(WindowEvent e) {

    }

    @Override
    public void windowClosing(WindowEvent e) {
	// Closing the dialog from its title bar turns off area selection, just as Cancel does.
	mapPanel.data.setSelectingAreaForSave(false);
    }

    @Override
    public void windowDeactivated(WindowEvent e) {

    }

    @Override
    public void windowDeiconified(WindowEvent e) {

    }

    @Override
    public void windowIconified(WindowEvent e) {

    }

    @Override
    public void windowOpened(WindowEvent e) {

    }

    private static final double SQRT_3_4 = 0.8660254037844386;
}
