/*
 * Shows a window for exporting the map panel to a PNG file or uploading it, then does the work on
 * a new thread. The constructor lays out the options and puts the map panel into area-selection
 * mode, which Cancel, Save and closing the window end. For export, run() asks for a file and
 * temporarily sets the shared Terrain cell size and the panel's hexWidth/hexHeight from the chosen
 * squares and dots per inch. It then renders, optionally crops, recolours and shears the image,
 * writes it, and restores the old sizes. For upload, run() hands off to upload(), which renders at
 * the current size, crops, caps and posts the image.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.terrain.Terrain;
import com.obvibex.util.GenericFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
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
import javax.swing.SpinnerNumberModel;

public class ExportMapFrame implements Runnable, ActionListener, WindowListener {
    /**
     * Panel that is rendered, and whose cell sizes and selection fields are read and changed
     * during export and upload.
     */
    MapPanel mapPanel;

    JFrame frame;
    /**
     * Plural cell name shown in the labels; "Squares" in any case selects square sizing in run()
     * and the D upload prefix, and anything else is treated as hexes.
     */
    String type;
    /**
     * For hex maps, false swaps the computed width and height in run(); it is not read for
     * squares.
     */
    boolean isTrueColumns;
    JComboBox squaresPerInchList;
    JComboBox dotsPerInchList;
    JSpinner blueShiftSpinner;
    JCheckBox blueShiftCheckBox;
    JCheckBox isometricCheckBox;
    JButton saveButton;
    JButton cancelButton;
    /**
     * When true and both save-area points are set, the rendered image is cropped to the dragged
     * rectangle.
     */
    boolean isArea;
    boolean isUpload;

    /**
     * Exporting notice created by the Save button; it is null until then, and run() and upload()
     * hide and dispose it when they finish.
     */
    JFrame saveFrame=null;

    /**
     * run() reads the integer before the first space, or the whole string when there is none, so
     * every label in this list must start with a number.
     */
    public static final String SPI10="10 (tiny)";
    public static final String SPI9="9";
    public static final String SPI8="8";
    public static final String SPI7="7";
    public static final String SPI6="6";
    public static final String SPI5="5 (matches some graph paper)";
    public static final String SPI4="4 (matches some other graph paper)";
    public static final String SPI3="3";
    public static final String SPI2="2";
    public static final String SPI1="1 (battlemats)";

    /**
     * Parsed the same way as the squares-per-inch labels; the number sets the cell size and is
     * also passed to writePngFile.
     */
    public static final String DPI300="300 (printing resolution)";
    public static final String DPI250="250 ";
    public static final String DPI200="200 ";
    public static final String DPI150="150 (medium resolution)";
    public static final String DPI72="72 (typical screen resolution)";
	/**
	 * cos 30°, about 0.866, used by the isometric transform.
	 */
	private static final double SQRT_3_4 = Math.sqrt(3) / 2;


    /**
     * Builds and shows the options window straight away and switches mapPanel into area selection,
     * so the map can be dragged while this window is open.
     */
    public ExportMapFrame(MapPanel mapPanel, String type, boolean isTrueColumns, boolean isArea, boolean isUpload) {
        System.gc();
        this.mapPanel = mapPanel;
        this.type=type;
        this.isArea=isArea;
        this.isUpload=isUpload;
        this.isTrueColumns=isTrueColumns;

        frame = new JFrame();
        frame.addWindowListener(this);

        frame.setLayout(new BorderLayout());
        // The area-selection sentence appears only for area exports, and the rest of the text is
        // built from type, for example "Squares per inch".
        JLabel instructionlabel=new JLabel("<html>"+(isArea?"First, select the area of the map you wish to save by clicking in the <br>"
                + "upper left corner of the desired area and dragging to the lower right corner.<br><br>"
                + "Then s":"S")+"elect the following options for your map image:"+
                "<ul>"+
                "<li>"+type+" per inch will determine how many "+type.toLowerCase()+" will be in an inch of your image, <br>"
                + "if it is printed at the specificied resolustion.</li>"+
                "<li>Dots per inch is the resolution of the image.  The higher the number the better the <br>"
                + "quality of the image but higher numbers require more memory and create larger files.</li>"+
                "<li>Your map will temporarily resize during this process.</li>"+
                "</ul>"
                + "</html>");

        if (isUpload) { // Make modifications for uploading
           instructionlabel=new JLabel("<html>"+(isArea?"If you wish to only upload a portion of the image, select the area of the map you wish to upload by clicking in the <br>"
                   + "upper left corner of the desired area and dragging to the lower right corner.<br><br>"
                   + "Then c":"C")+"lick \"Upload Map\" to upload the map."
                   + "<br><br>Note: Due to bandwidth/disk space issues, uploaded files are limited to 1200x1200pixels (800x800 in the free version.)"
                   + "</html>");
        }
        frame.add(instructionlabel, BorderLayout.NORTH);

        JPanel mainpanel=new JPanel();
        mainpanel.setLayout(new BorderLayout());

        String spis[]={
                SPI10,
                SPI9,
                SPI8,
                SPI7,
                SPI6,
                SPI5,
                SPI4,
                SPI3,
                SPI2,
                SPI1
        };

        squaresPerInchList=new JComboBox(spis);
        JPanel spispanel=new JPanel();
        JLabel spislabel=new JLabel(type+" per inch:");
        spispanel.add(spislabel);
        spispanel.add(squaresPerInchList);
        mainpanel.add(spispanel, BorderLayout.NORTH);

        String dpis[]={
                  DPI300,
                  DPI250,
                  DPI200,
                  DPI150,
                  DPI72
        };

        dotsPerInchList=new JComboBox(dpis);
        JPanel dpispanel=new JPanel();
        JLabel dpislabel=new JLabel("Dots per inch:");
        dpispanel.add(dpislabel);
        dpispanel.add(dotsPerInchList);
        mainpanel.add(dpispanel, BorderLayout.CENTER);
        
        
        // Default 90, range 0 to 100 in steps of 5; run() compares this value directly with each
        // pixel's grey average on the 0 to 255 scale.
        SpinnerNumberModel bspinnermodel=new SpinnerNumberModel(90,0,100,5);
        this.blueShiftSpinner=new JSpinner(bspinnermodel);
        this.blueShiftCheckBox=new JCheckBox("Shift image to classic blue (0%=No, 90% is a good default):");
        this.isometricCheckBox=new JCheckBox("Rotate & shear to make an isometric map");
        
        // The blue-shift and isometric controls are added only for square maps with classic icons;
        // on other maps they are never shown and stay unselected, so run() skips both steps.
        if(this.mapPanel instanceof SquareMapPanel &&
        		((SquareMapPanel) this.mapPanel).isClassicIconsSet()) {
	        JPanel bpanel=new JPanel();
	        bpanel.add(blueShiftCheckBox);
	        bpanel.add(blueShiftSpinner);
	        bpanel.add(new JLabel("%"));
	        JPanel cpanel=new JPanel();
	        cpanel.add(isometricCheckBox);
	
	        JPanel southpanel=new JPanel(new BorderLayout());
	        southpanel.add(bpanel, BorderLayout.NORTH);
	        southpanel.add(cpanel, BorderLayout.SOUTH);
	
	        mainpanel.add(southpanel, BorderLayout.SOUTH);
        }

        if (!isUpload) { // The uploading window is the same as typical export, but without all the options available so no need to display the following
           frame.add(mainpanel, BorderLayout.CENTER);
        }

        JPanel bottompanel=new JPanel();
        bottompanel.setLayout(new BorderLayout());
        cancelButton=new JButton("Cancel");
        cancelButton.addActionListener(this);
        bottompanel.add(cancelButton, BorderLayout.WEST);
        this.saveButton=new JButton("Export Map");
        if (isUpload) { // Change button name on action panel
           this.saveButton.setText("Upload Map");
        }
        saveButton.addActionListener(this);
        bottompanel.add(saveButton, BorderLayout.EAST);

        frame.add(bottompanel, BorderLayout.SOUTH);
        frame.pack();
        frame.setVisible(true);

        // Cancel, Save and windowClosing each clear this flag again.
        this.mapPanel.isSelectingAreaForSave=true;
    }

    /**
     * Cancel leaves selection mode and disposes the options window. Save leaves selection mode,
     * shows the Exporting notice and starts run(), and the options window stays open until that
     * work ends.
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource()==this.cancelButton) {
            this.mapPanel.isSelectingAreaForSave=false;
            frame.setVisible(false);
            frame.dispose();
        }
        if (ae.getSource()==this.saveButton) {
            this.mapPanel.isSelectingAreaForSave=false;
            this.saveFrame=new JFrame("Exporting");
            JLabel label=new JLabel("Creating image and saving...");
            if (this.isUpload) {
                label=new JLabel("Creating image and uploading...");
            }

            this.saveFrame.add(label);
            this.saveFrame.pack();
            this.saveFrame.setVisible(true);
            // Placed at x=400, 10 pixels below the bottom edge of the options window.
            this.saveFrame.setLocation(400, (this.frame.getLocation().y+this.frame.getHeight()+10));


            // run() executes on this new thread, not on the event dispatch thread.
            Thread t=new Thread(this);
            t.start();
        }
    }

    /**
     * Renders the panel at its current cell size, crops it to the dragged area if asked, and
     * scales it so that neither side exceeds the limit. It then posts it as PNG under an id built
     * from the cell type and uploadId, reports the outcome in a dialog, clears the selection and
     * disposes any window passed in.
     */
    protected static void upload(MapPanel mapPanel, String type, boolean isArea, JFrame saveFrame, JFrame frame) {
        BufferedImage myImage=new BufferedImage(mapPanel.getWidth(), mapPanel.getHeight(), BufferedImage.TYPE_INT_ARGB);
        // With elevation shown, the image comes from the perspective renderer; otherwise the
        // result of getImageFromComponent replaces the image painted just above.
        if(mapPanel.settingsBar.showHidePanel.isShowElevation()) {
            myImage=Util.getPerspectiveImageFromComponent(mapPanel);
        } else {
            Graphics2D g2=myImage.createGraphics();
            mapPanel.paintingImage=true; // Turns off drawing of scale bar
            mapPanel.paint(g2);
            mapPanel.paintingImage=false;
            myImage=Util.getImageFromComponent(mapPanel);
        }
        
        // Normalises a drag made in any direction: start (50,80) and end (10,20) give x=10, y=20,
        // w=40, h=60. These are current panel pixels, and upload does not rescale them.
        if (isArea && mapPanel.saveAreaEndPt!=null && mapPanel.saveAreaStartPt!=null) {
            int w=Math.abs(mapPanel.saveAreaEndPt.x-mapPanel.saveAreaStartPt.x);
            int h=Math.abs(mapPanel.saveAreaEndPt.y-mapPanel.saveAreaStartPt.y);
            int x=Math.min(mapPanel.saveAreaStartPt.x, mapPanel.saveAreaEndPt.x);
            int y=Math.min(mapPanel.saveAreaStartPt.y, mapPanel.saveAreaEndPt.y);

            // Set values for re-selecting area
            mapPanel.lastUploadAreaStartPt=mapPanel.saveAreaStartPt;
            mapPanel.lastUploadAreaEndPt = mapPanel.saveAreaEndPt;
            // The cell size at upload time is stored with the area points.
            mapPanel.lastUploadSizes = new Point(mapPanel.hexWidth, mapPanel.hexHeight);

            myImage=myImage.getSubimage(x, y, w, h);
        } else { // Clear values if we're uploading whole area
            mapPanel.lastUploadAreaStartPt=null;
            mapPanel.lastUploadAreaEndPt=null;
            mapPanel.lastUploadSizes=null;
        }

        // Side limit is 800 pixels, or 1200 when the STANDALONE flag is set.
        int max=800;
        if (Ographer.STANDALONE) {
            max=1200;
        }
        
        // Ensure image isn't too big
        if (myImage.getWidth()>max||myImage.getHeight()>max) {
            // Scales so the longer side equals max and keeps the aspect ratio: 2000x1000 gives
            // 800x400, 1000x2000 gives 400x800, and a square gives max by max.
            int h=max;
            int w=myImage.getWidth()*max/myImage.getHeight();
            if (myImage.getWidth() > myImage.getHeight()) {
                w = max;
                h = myImage.getHeight() * max / myImage.getWidth();
            }
            
            myImage=Util.toBufferedImage(myImage.getScaledInstance(w, h, Image.SCALE_SMOOTH));
        }

        // The upload name is "D" for squares or "H" otherwise, followed by uploadId. Success is
        // judged only by the prefix of the returned string, so any other result, including null,
        // is reported as a failure.
        String result =Util.postFile(myImage, "png", "http://www.mapmaker.example/", ("squares".equals(type.toLowerCase())?"D":"H")+mapPanel.uploadId);
        if (result!=null && result.startsWith("http://www.mapmaker.example/X")) {
            JOptionPane.showMessageDialog(null, "<html>Image uploaded. Go to the following address:<br>http://www."+("squares".equals(type.toLowerCase())?"mapsite-d":"mapsite-h")+".example/maps and enter ID: "+mapPanel.uploadId+"</html>", "Upload Successful", JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(null, "<html>Image failed to upload:<br>"+result+"</html>", "Upload Failed", JOptionPane.INFORMATION_MESSAGE);
        }

        // Clears the selection so the next export or upload starts with no area.
        mapPanel.saveAreaStartPt=null;
        mapPanel.saveAreaEndPt=null;
        
        mapPanel.repaint();

        // Both windows are null-checked because this static method receives them as parameters.
        if (saveFrame!=null) {
            saveFrame.setVisible(false);
            saveFrame.dispose();
        }

        if (frame!=null) {
            frame.setVisible(false);
            frame.dispose();
        }
    }

    public void run() {

        if (this.isUpload) {
            upload(mapPanel, type, isArea, saveFrame, frame);
            return;
        }

        // Labels are parsed by their leading number: "300 (printing resolution)" gives 300, "250 "
        // gives 250 and "9" gives 9. The defaults of 300 and 4 are overwritten in both branches.
        String sdpi=(String)this.dotsPerInchList.getSelectedItem();
        int dpi=300;
        if (sdpi.contains(" ")) {
            dpi=new Integer(sdpi.substring(0, sdpi.indexOf(' ')));
        } else {
            dpi=new Integer(sdpi);

        }

        String sspi=(String)this.squaresPerInchList.getSelectedItem();
        int spi=4;
        if(sspi.contains(" ")){
            spi=new Integer(sspi.substring(0, sspi.indexOf(' ')));
        } else {
            spi=new Integer(sspi);
        }



         // Loops until a target file is settled; cancelling the chooser returns before any size is
         // changed.
         boolean retry=true;
      String filename="";


         GenericFileFilter gff=new GenericFileFilter("png", "Portable Network Graphic image");
         File file=null;
         while(retry) {
             JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);
             fc.setAcceptAllFileFilterUsed(false);
             fc.setSelectedFile(new File("mymap."+gff.getExtension()));
             fc.setFileFilter(gff);

             int returnVal = fc.showSaveDialog(this.frame);
             if (returnVal==JFileChooser.CANCEL_OPTION) {
                 return;
             }

             file=fc.getSelectedFile();

             filename=file.getAbsolutePath();

             // Appends .png when it is missing, so "map" becomes "map.png", and the overwrite
             // check below tests that final name.
             if (!filename.endsWith("."+gff.getExtension())) {
                 filename=filename+"."+gff.getExtension();
             }
             file=new File(filename);

             // Only OK_OPTION ends the loop; any other answer, including closing the confirmation,
             // shows the chooser again.
             if (file.exists()) { // Ask user for overwrite
                 int confirm = JOptionPane.showConfirmDialog(fc, "A file with that name already exists.  Overwrite it?", "Overwrite File?", JOptionPane.OK_CANCEL_OPTION );
                 if (confirm!=JOptionPane.NO_OPTION)
                 {
                     if (confirm==JOptionPane.CANCEL_OPTION) {
                         retry=true;
                     } else if (confirm==JOptionPane.OK_OPTION) {
                         retry=false;
                     }
                 }
                 else {
                     retry=true;
                 }
             } else {
                 retry=false;
             }
         }


        // Current shared cell sizes, restored after a success, an OutOfMemoryError or a
        // RuntimeException.
        int oldwidth=Terrain.getHexWidth();
        int oldheight=Terrain.getHexHeight();

        // Integer division truncates: 300 dpi at 4 per inch gives 75 pixels, and 300 at 7 gives
        // 42.
        int newwidth=dpi/spi;
        int newheight=newwidth;

        try {
            if ("Squares".equalsIgnoreCase(type)) {
                // Now change our size temporarily
                oldheight=oldwidth;
                // For squares, oldheight was just set to oldwidth, so both the crop scaling and
                // the restore use the old width for the height too.
                Terrain.setHexHeight(newheight);
                Terrain.setHexWidth(newwidth);
                mapPanel.hexHeight=newheight;
                mapPanel.hexWidth=newwidth;
                mapPanel.recalculateAndSetSizes();

                Terrain.rescaleTerrainIcons(newwidth, newheight);
            } else {
                // Make hexes have even heights so they divide evenly
                newwidth= (int)(Math.sqrt(((newheight/2.0)*(newheight/2.0)) + ((newheight/4.0)*(newheight/4.0))) * 2.0);
                // The width is derived from the height before it is evened: for 75, sqrt(37.5² +
                // 18.75²) * 2 = 83.85, truncated to 83. The height then becomes 76 and the width
                // is rounded up to 84.
                if (newheight%2==1) {
                    newheight++;
                }

                // This rounds up to a multiple of 4: 83 becomes 84.
                newwidth+=(4-newwidth % 4) % 4;

                // In that example, rows give 76 wide by 84 high.
                if (!isTrueColumns) { // If user wants rows
                    int temp=newwidth;
                    newwidth=newheight;
                    newheight=temp;
                }


                // Now change our size temporarily
                Terrain.setHexHeight(newheight);
                Terrain.setHexWidth(newwidth);
                mapPanel.hexHeight=newheight;
                mapPanel.hexWidth=newwidth;
                mapPanel.recalculateAndSetSizes();

                Terrain.rescaleTerrainIcons(newwidth, newheight);
            }

            // repaint() only schedules a repaint, and the capture follows immediately.
            this.mapPanel.repaint();

            BufferedImage bi = Util.getImageFromComponent(this.mapPanel);

            // The area was dragged at the old cell size, so the rectangle is scaled by new/old:
            // with an old width of 32 and a new one of 75, x=64 becomes 150.
            if (isArea && mapPanel.saveAreaEndPt!=null && mapPanel.saveAreaStartPt!=null) {
                int w=Math.abs(mapPanel.saveAreaEndPt.x-mapPanel.saveAreaStartPt.x);
                int h=Math.abs(mapPanel.saveAreaEndPt.y-mapPanel.saveAreaStartPt.y);
                int x=Math.min(mapPanel.saveAreaStartPt.x, mapPanel.saveAreaEndPt.x);
                int y=Math.min(mapPanel.saveAreaStartPt.y, mapPanel.saveAreaEndPt.y);

                w=w*newwidth/oldwidth;
                h=h*newheight/oldheight;
                x=x*newwidth/oldwidth;
                y=y*newheight/oldheight;

                // If the rescaled rectangle falls outside the rendered image, getSubimage throws
                // RasterFormatException. The catch below then restores the sizes and closes the
                // Exporting window.
                bi=bi.getSubimage(x, y, w, h);
            }

            // Read even when the check box is off; only the selected case uses it.
            int blueshift=(Integer)this.blueShiftSpinner.getModel().getValue();
            
            if(blueShiftCheckBox.isSelected()){
	            // Each pixel is decided by its grey average: (60,60,60) averages 60, which is
	            // below a threshold of 90, so it becomes blue 2C99CE, while (200,200,200) becomes
	            // white.
	            for (int x=0;x<bi.getWidth();x++) {
	                for (int y=0;y<bi.getHeight();y++) {
	                    int rgb=bi.getRGB(x, y);
	                    Color c=new Color(rgb);
	                    int r=c.getRed();
	                    int g=c.getGreen();
	                    int b=c.getBlue();
	                    int alpha=c.getAlpha();
	                    b=(b+g+r)/3; // get black/white based on grayscale
	                    if (b<blueshift) { // Darker than the chosen threshold
	                        c=new Color(0x2C, 0x99, 0xCE, alpha);
	                    } else {
	                        c=new Color(0xFF,0xFF,0xFF, alpha);
	                    }
	                    bi.setRGB(x, y, c.getRGB());
	                }
	            }
            }
            
            if(isometricCheckBox.isSelected()){
                // Maps (x,y) to (0.866x − 0.866y, 0.5x + 0.5y), a 45° turn with a vertical squash
                // that gives the isometric diamond; apply() sizes the canvas to fit.
                bi=apply(bi, new AffineTransform(SQRT_3_4, 0.5, -SQRT_3_4, 0.5, 0, 0)); 
            }
            

            Util.writePngFile(bi, filename, dpi);

        }
        catch (java.lang.OutOfMemoryError e) {
            // Reports the error, requests a collection, restores the old sizes and closes only the
            // Exporting notice, leaving the options window open for another try.
            JOptionPane.showMessageDialog(this.frame, "The system ran out of memory.\n\n"
                    + "Try again with a smaller \"Dots per inch\" or \"Squares per inch\" setting.\n\n"
                    + "(Also note the pro version has multiple configurations to allocate more memory.)", "Out of Memory Error", JOptionPane.ERROR_MESSAGE);
            System.gc();

            // Change back to old size before continuing
            Terrain.setHexHeight(oldheight);
            Terrain.setHexWidth(oldwidth);
            mapPanel.hexHeight=oldheight;
            mapPanel.hexWidth=oldwidth;
            mapPanel.recalculateAndSetSizes();
            Terrain.rescaleTerrainIcons(oldwidth, oldheight);
            mapPanel.repaint();


            this.saveFrame.setVisible(false);
            this.saveFrame.dispose();

            return;
        }
        catch (RuntimeException e) {
            // Catches failures such as a crop outside the rendered image. It restores the sizes in
            // the same way, and the options window stays open.
            e.printStackTrace();
            JOptionPane.showMessageDialog(this.frame, "The image could not be created:\n"+e.getMessage(), "Export Error", JOptionPane.ERROR_MESSAGE);

            // Change back to old size before continuing
            Terrain.setHexHeight(oldheight);
            Terrain.setHexWidth(oldwidth);
            mapPanel.hexHeight=oldheight;
            mapPanel.hexWidth=oldwidth;
            mapPanel.recalculateAndSetSizes();
            Terrain.rescaleTerrainIcons(oldwidth, oldheight);
            mapPanel.repaint();

            this.saveFrame.setVisible(false);
            this.saveFrame.dispose();

            return;
        }


        // Change back to old size before continuing
        Terrain.setHexHeight(oldheight);
        Terrain.setHexWidth(oldwidth);
        mapPanel.hexHeight=oldheight;
        mapPanel.hexWidth=oldwidth;
        mapPanel.recalculateAndSetSizes();
        Terrain.rescaleTerrainIcons(oldwidth, oldheight);
        mapPanel.repaint();


        // Success path: close the notice, hide the options window, show the canonical path,
        // remember its folder for the next chooser, then dispose the options window.
        this.saveFrame.setVisible(false);
        this.saveFrame.dispose();

        this.frame.setVisible(false);
        try {
            JOptionPane.showMessageDialog(this.frame, "File saved successfully:\n"+file.getCanonicalPath(), "File Saved", JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Ographer.lastUsedDirectory=file.getParentFile();

        System.gc();

        this.frame.dispose();
    }
    
    /**
     * Draws tile through affine onto a new transparent image sized to the transformed corners,
     * shifting by the bounds' top-left so nothing lands at negative coordinates. With a 100x100
     * tile and the isometric matrix, the corners map to (0,0), (-86.6,50), (86.6,50) and (0,100),
     * so the bounds are 173.2x100, the image is 174x100 and the shift is +86.6 in x. A
     * non-invertible transform returns tile unchanged.
     */
    public BufferedImage apply(BufferedImage tile, AffineTransform affine) {
		AffineTransform corrected = new AffineTransform();

		// transform returns the destination point passed in, so the cast to Point2D.Double holds.
		Point2D origin = (Point2D.Double) affine.transform(new Point2D.Double(0, 0), new Point2D.Double());
		Rectangle2D bounds = new Rectangle2D.Double(origin.getX(), origin.getY(), 0, 0);
		bounds.add(affine.transform(new Point2D.Double(0, 0), new Point2D.Double()));
		bounds.add(affine.transform(new Point2D.Double(0, tile.getHeight()), new Point2D.Double()));
		bounds.add(affine.transform(new Point2D.Double(tile.getWidth(), 0), new Point2D.Double()));
		bounds.add(affine.transform(new Point2D.Double(tile.getWidth(), tile.getHeight()), new Point2D.Double()));

		corrected.translate(-bounds.getX(), -bounds.getY()); // translate back to origin
		corrected.concatenate(affine);

		// Rounded up so that fractional bounds are not clipped.
		int img_w = (int) Math.ceil(bounds.getWidth());
		int img_h = (int) Math.ceil(bounds.getHeight());
		// Texture is created to fit exactly the transformed tile

		// If determinant==0 then not possible to apply
		try {
			corrected.createInverse();
		} catch (Exception ex) {
			ex.printStackTrace();
			return tile;
		}

		// Debug trace of both matrices and the output size, written to standard output.
		System.out.println("==============================================================");
		System.out.println(affine);
		System.out.println(corrected);
		System.out.println("size=" + img_w + "," + img_h);

		BufferedImage bi = new BufferedImage(img_w, img_h, BufferedImage.TYPE_INT_ARGB);

		Graphics2D g = bi.createGraphics();
		g.transform(corrected);
		g.drawImage(tile, 0, 0, null);
		
		return bi;
	}

    public void windowOpened(WindowEvent e) {
    }

    /**
     * Closing the window leaves area-selection mode as Cancel does; the other window events do
     * nothing.
     */
    public void windowClosing(WindowEvent e) {
        this.mapPanel.isSelectingAreaForSave=false;
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }
}
