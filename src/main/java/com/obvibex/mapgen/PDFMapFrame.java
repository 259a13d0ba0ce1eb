/*
 * Collects page size, orientation, margins and a cells-per-inch value from a dialog, then renders
 * the map panel at 300 pixels per inch and writes it to a multi-page PDF with PDFBox. The
 * constructor builds the dialog and turns on area selection in the map's data. The Print button
 * checks the margins, asks for a target file, opens a progress window and starts a thread that
 * runs run(). run() changes the shared cell size in Terrain and on the panel, captures the panel
 * as an image, crops it to the selected area if needed, tiles it across pages and then restores
 * the old sizes. The two print methods tile an image for java.awt.print instead.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.terrain.Terrain;
import com.obvibex.util.GenericFileFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Class encapsulates a window that prompts for print settings, then saves a PDF to file
 */
public class PDFMapFrame implements Runnable, ActionListener,WindowListener,Printable {
	/**
	 * Panel whose image is printed; run() changes and restores its cell size, and its data holds
	 * the selected save area.
	 */
	MapPanel mapPanel;
	JFrame frame;
	/**
	 * Cell kind shown in the dialog text, such as "Hexes"; it is used only in labels.
	 */
	String type;
	/**
	 * For hex maps, run() swaps the computed width and height when this is false.
	 */
	boolean isTrueColumns;
	/**
	 * Pixels per inch used by print(Graphics, PageFormat, int); run() uses its own literal 300 for
	 * the same scale.
	 */
	int dpi = 300;
	JComboBox<String> pageSizeList;
	JComboBox<String> pageOrientationList;
	JTextField squaresPerInchTF;
	JButton saveButton, cancelButton;
	boolean isArea;
	JTextField rightMargin, leftMargin, topMargin, bottomMargin;
	JComboBox<UNITS> unitCombo;

	static enum UNITS{INCH, CM};

	/**
	 * Progress window that actionPerformed creates and run() disposes.
	 */
	JFrame saveFrame = null;
	JProgressBar progress = new JProgressBar();
	
	/**
	 * Only print(Graphics, PageFormat, int) reads this field; run() works on a local image of the
	 * same name.
	 */
	BufferedImage bi = null; //Image is broken into multiple pages
	/**
	 * Page tiles cut from bi on the first print call and reused for later page indexes.
	 */
	java.util.List<BufferedImage> images = new ArrayList<>();

	/**
	 * Target PDF chosen in actionPerformed, with .pdf appended; run() saves to it.
	 */
	File file1 = null;
	
	/**
	 * 
	 * @param mp MapPanel to be printed
	 * @param type "Hexes", "Squares", etc.
	 * @param istruecolumns If it is a hex map and the width is the longer axis
	 * @param isarea If only a portion of the map is to be printed
	 */
	public PDFMapFrame(MapPanel mp,String type,boolean istruecolumns, boolean isarea) {
		mapPanel=mp;
		this.type=type;
		isArea = isarea;
		isTrueColumns=istruecolumns;
		frame = new JFrame();
		// The frame listens to its own window events so that closing it can end area selection.
		frame.addWindowListener(this);
		frame.setLayout(new BorderLayout());
		// For area printing, a selection step comes first; the ternary splits one sentence so that
		// either "S" or "Then s" starts it.
		JLabel instructionlabel = new JLabel("<html>"+
											((isArea)?"First, select the area of the map you wish to print to PDF by clicking in the <br>upper left corner of the desired area and dragging to the lower right corner.<br><br>Then s":"S")+"elect the following options for your printed map:"+
											"<ul>"+
											"<li>"+type+" per inch will determine how many "+type.toLowerCase()+" will be in an inch of your image.</li>"+
											"<li>\"Page Size\" sets the paper size.  The resulting image will automatically span multiple pages.</li>"+
											"<li>Your map will temporarily resize during this process.</li>"+
											"</ul></html>");
		frame.add(instructionlabel,BorderLayout.NORTH);
		    
		JPanel mainpanel = new JPanel();
		mainpanel.setLayout(new BorderLayout());
		//add the squares per inch panel
			//add the label & text box for squares per inch
		squaresPerInchTF = new JTextField("4",4);
		JPanel spispanel = new JPanel();
		JLabel spislabel = new JLabel(type+" size:");
		spispanel.add(spislabel);
		spispanel.add(squaresPerInchTF);
		spispanel.add(new JLabel("Entering a value < 1 (a "+type+" larger than 1\") can take a long time to print."));
		mainpanel.add(spispanel,BorderLayout.NORTH);

		String[] pss = {"Letter","Legal","A0","A1","A2","A3","A4","A5"};
		pageSizeList = new JComboBox<String>(pss);
		pageSizeList.setSelectedItem("Letter");
			
		final JPanel pspanel = new JPanel();
		final JLabel pslabel = new JLabel("Page Size:");
		pspanel.add(pslabel);
		pspanel.add(pageSizeList);

		String[] os = {"Portrait","Landscape"};
		pageOrientationList = new JComboBox<String>(os);
		pageOrientationList.setSelectedItem("Portrait");

		pspanel.add(new JLabel(" Orientation:"));
		pspanel.add(pageOrientationList);
		
		mainpanel.add(pspanel,BorderLayout.SOUTH);

		JPanel marginpanel = new JPanel(new GridBagLayout());
		// Each margin goes in its own grid row, 0 to 3. The returned component is the same one
		// passed in, hence the casts.
		topMargin = (JTextField) addToMarginPanel(marginpanel,"Top Margin:",new JTextField ("1.0"),0);
		bottomMargin = (JTextField) addToMarginPanel(marginpanel,"Bottom Margin:",new JTextField ("1.0"),1);
		leftMargin = (JTextField) addToMarginPanel(marginpanel,"Left Margin:",new JTextField ("1.0"),2);
		rightMargin = (JTextField) addToMarginPanel(marginpanel,"Right Margin:",new JTextField ("1.0"),3);

		UNITS[] units = {UNITS.INCH,UNITS.CM};
		unitCombo = new JComboBox<UNITS>(units);
		unitCombo.setSelectedIndex(0);
		unitCombo = (JComboBox<UNITS>) addToMarginPanel(marginpanel,"Margin Units:",unitCombo,4);
				
		mainpanel.add(marginpanel,BorderLayout.CENTER);

		frame.add(mainpanel,BorderLayout.CENTER);

		JPanel bottompanel = new JPanel();
		bottompanel.setLayout(new BorderLayout());
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		bottompanel.add(cancelButton,BorderLayout.WEST);

		saveButton = new JButton("Print");
		saveButton.addActionListener(this);
		bottompanel.add(saveButton,BorderLayout.EAST);

		frame.add(bottompanel,BorderLayout.SOUTH);
		frame.pack();
		frame.setVisible(true);
		// Turned on last so the map can take the drag that marks the print area while the dialog
		// is open; Cancel, window closing and Print turn it off.
		mapPanel.data.setSelectingAreaForSave(true);
	}
	
	/**
	 * Places a label in column 0 and the given component in column 1 of grid row count, and
	 * returns that component so the caller keeps a typed reference.
	 */
	private JComponent addToMarginPanel(final JPanel marginpanel, final String labeltext, final JComponent margintf, final int count) {
        final GridBagConstraints c = new GridBagConstraints();
        c.gridx=0;
        c.gridy=count;
        marginpanel.add(new JLabel(labeltext),c);
        c.gridx=1;
        marginpanel.add(margintf,c);
		return margintf;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource()==cancelButton) {
			mapPanel.data.setSelectingAreaForSave(false);
			frame.setVisible(false);
			frame.dispose();
		}

		if (ae.getSource()==saveButton) {
			//If input is invalid, return
			try {
				// Parsing here is only a check and the values are discarded; run() parses the
				// fields again and relies on this check having passed.
				Double d = Double.parseDouble(leftMargin.getText());
				d = Double.parseDouble(rightMargin.getText());
				d = Double.parseDouble(topMargin.getText());
				d = Double.parseDouble(bottomMargin.getText());
			} catch (final NumberFormatException nfe) {
				JOptionPane.showMessageDialog(null,"At least one of your margins is not a number.\nPlease fix it and retry.","Margin is Not a Number", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Selection stops before the file dialog, so the chosen area cannot change while the
			// image is made.
			mapPanel.data.setSelectingAreaForSave(false);
			//Let user set filename
	        boolean retry1=true;
	        String filename = "";
	        GenericFileFilter gff1 = new GenericFileFilter("pdf","Portable Document Format");
	          
	        // Loops until a file is accepted; cancelling the chooser returns without printing and
	        // leaves the dialog open.
	        while (retry1) {
	            final JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory); 
	            fc.setAcceptAllFileFilterUsed(false);
	            fc.setSelectedFile(new File("mymap."+gff1.getExtension()));
	            fc.setFileFilter(gff1);
	            final int returnVal = fc.showSaveDialog(frame);
	            
	            if (returnVal == JFileChooser.CANCEL_OPTION) {
	                return;
	            }

	            file1 = fc.getSelectedFile();
	            filename = file1.getAbsolutePath();
	            //add the default file extension if the file does not yet have it
	            if (!(filename.endsWith("."+gff1.getExtension()))) {
	              filename=filename+"."+gff1.getExtension();
	            }
	            file1 = new File(filename);
	            //if filename already exists, warn user
                if(file1.exists()) {
                    // The dialog offers OK and Cancel. OK has the same value as YES and ends the
                    // loop; any other answer leaves retry1 true and reopens the chooser.
                    final int confirm = JOptionPane.showConfirmDialog(fc, "A file with that name already exists.  Overwrite it?","Overwrite File?",JOptionPane.OK_CANCEL_OPTION);
                    if (confirm==JOptionPane.NO_OPTION) {
                      retry1=true;
                    } else
                    if (confirm==JOptionPane.CANCEL_OPTION) {
                      retry1=true;
                    } else
                    if (confirm==JOptionPane.YES_OPTION) {
                      retry1=false;
                    }
                }
                else {
                    retry1=false;
                }
	        }
	        
			//Create and display "Saving..." box
			saveFrame = new JFrame("Printing");
			saveFrame.setLayout(new GridLayout(2,1));
			final JLabel label = new JLabel("Creating image and saving...");			
			saveFrame.add(label);

			saveFrame.add(progress);
			saveFrame.pack();
			saveFrame.setVisible(true);
			// Places the progress window 10 pixels below the settings dialog.
			saveFrame.setLocation(400,frame.getLocation().y+frame.getHeight()+10);
			// The work runs off the event thread, and the settings dialog stays open until run()
			// finishes.
			final Thread t = new Thread(this);
			t.start();
		}
	}

	@Override
	public void run() {
		//Take dimensions for map as-is and resize so dpi correlates to given ht/wd
		final String sspi = squaresPerInchTF.getText();
		double spi;
		try {
			// Zero or negative values take the same error path as non-numbers, because the cell
			// size below divides by spi.
			spi=new Double(sspi);
			if (spi<=0) {
				throw new NumberFormatException();
			}
		} catch (final NumberFormatException nfe) {
			JOptionPane.showMessageDialog(null,"Squares per inch must be a positive number. Please edit it"
							+" and try again.","Squares Per Inch Is Not a Positive Number",JOptionPane.ERROR_MESSAGE);
			saveFrame.setVisible(false);
			saveFrame.dispose();
			return;
		}

		//Save current dimensions
		int oldwidth = Terrain.getHexWidth();
		// Old sizes are kept so that they can be restored after the PDF step, whatever its
		// outcome.
		int oldheight = Terrain.getHexHeight();
		// At 300 pixels per inch each cell gets 300/spi pixels. For example, spi 4 gives 75 and
		// spi 0.5 gives 600, so small values make a much larger image.
		int newwidth = (int)(300.0/spi);
		int newheight = newwidth;
	
		if (mapPanel instanceof SquareMapPanel) {
			// Square cells use the width for both axes, so the restore and the area scaling use
			// the width as the height too.
			oldheight=oldwidth;
			Terrain.setHexHeight(newheight);
			Terrain.setHexWidth(newwidth);
			mapPanel.hexHeight=newheight;
			mapPanel.hexWidth=newwidth;
			mapPanel.recalculateAndSetSizes();
			Terrain.rescaleTerrainIcons(newwidth, newheight);
		}
		//If Hexes
		else {
			// Width is twice the hypotenuse of half and a quarter of the height. For height 75
			// that is 2*sqrt(37.5^2+18.75^2) = 83.85, truncated to 83. It is computed before the
			// height is made even.
			newwidth = (int)(Math.sqrt((newheight/2.0*(newheight/2.0)+newheight/4.0*newheight/4.0))*2);
			//Height must be even -- ensure it
			if (newheight%2==1) {
				newheight++;
			}
			//Width % 4 must be 0
			newwidth += (4-newwidth%4)%4;
			// Without true columns the axes swap, which gives 76 wide and 84 tall in the example.
			if (!isTrueColumns) {
				int temp = newwidth;
				newwidth = newheight;
				newheight=temp;
			}
			Terrain.setHexHeight(newheight);
			Terrain.setHexWidth(newwidth);
			mapPanel.hexHeight=newheight;
			mapPanel.hexWidth=newwidth;
			mapPanel.recalculateAndSetSizes();
			Terrain.rescaleTerrainIcons(newwidth, newheight);
		}

		mapPanel.repaint();
		//Break into page-sized sections; print each section to new page in PDF until completed
		PDDocument doc = new PDDocument();
		try {
			// Any name not matched below, which is Letter, falls back to LETTER.
			final String pss = (String) pageSizeList.getSelectedItem();
			PDRectangle pagesize;
			if (pss.equals("Legal")) {
				pagesize = PDRectangle.LEGAL;
			}
			else if (pss.equals("A5")) {
				pagesize = PDRectangle.A5;
			}
			else if (pss.equals("A4")) {
				pagesize = PDRectangle.A4;
			}
			else if (pss.equals("A3")) {
				pagesize = PDRectangle.A3;
			}
			else if (pss.equals("A2")) {
				pagesize = PDRectangle.A2;
			}
			else if (pss.equals("A1")) {
				pagesize = PDRectangle.A1;
			}
			else if (pss.equals("A0")) {
				pagesize = PDRectangle.A0;
			}
			else {//letter
				pagesize = PDRectangle.LETTER;
			}
		
			if ("Landscape".equals(pageOrientationList.getSelectedItem())) {
				//Work on a copy so the shared page size constant stays untouched
				pagesize = new PDRectangle(pagesize.getWidth(), pagesize.getHeight());
				float x = pagesize.getUpperRightX();
				float y = pagesize.getUpperRightY();
				pagesize.setLowerLeftX(0);
				pagesize.setLowerLeftY(0);
				pagesize.setUpperRightX(y);
				pagesize.setUpperRightY(x);
			}

			// The image is captured after the resize, so its pixel sizes match the new cell size.
			BufferedImage bi = Util.getImageFromComponent(mapPanel);
			//If only printing a portion of the map
			if (isArea && mapPanel.data.getSaveAreaStartPt()!=null && mapPanel.data.getSaveAreaEndPt()!=null) {
				// The drag may go in any direction, so the size comes from absolute differences
				// and the corner from the minimums.
				int w = Math.abs(mapPanel.data.getSaveAreaEndPt().x-mapPanel.data.getSaveAreaStartPt().x);
				int h = Math.abs(mapPanel.data.getSaveAreaEndPt().y-mapPanel.data.getSaveAreaStartPt().y);
				int x = Math.min(mapPanel.data.getSaveAreaStartPt().x,mapPanel.data.getSaveAreaEndPt().x);
				int y = Math.min(mapPanel.data.getSaveAreaStartPt().y,mapPanel.data.getSaveAreaEndPt().y);

				// The selection points were recorded at the old cell size. Multiplying before
				// dividing keeps integer precision: x 200 with old width 40 and new width 75 gives
				// 375.
				w = w*newwidth/oldwidth;
				h = h*newheight/oldheight;
				x = x*newwidth/oldwidth;
				y = y*newheight/oldheight;
	
				bi=bi.getSubimage(x,y,w,h);
			}
			progress.setValue(1);
	
			// PDF sizes are in points, 72 per inch, so Letter at 612 by 792 gives 8.5 by 11 inches
			// before margins.
			double imagewidthinches = pagesize.getWidth()/72.0;
			double imageheightinches = pagesize.getHeight()/72.0;
			if (unitCombo.getSelectedItem()==UNITS.INCH) {
				imagewidthinches = imagewidthinches - Double.parseDouble(rightMargin.getText()) - Double.parseDouble(leftMargin.getText());
				imageheightinches = imageheightinches - Double.parseDouble(topMargin.getText()) - Double.parseDouble(bottomMargin.getText());
			} else {
				// Centimetre margins are divided by 2.54 to get inches.
				imagewidthinches = imagewidthinches - Double.parseDouble(rightMargin.getText())/2.54 - Double.parseDouble(leftMargin.getText())/2.54;
				imageheightinches = imageheightinches - Double.parseDouble(topMargin.getText())/2.54 - Double.parseDouble(bottomMargin.getText())/2.54;
			}
			// Margins are converted to points. PDF places images from the lower-left corner, so
			// only the bottom and left offsets are needed.
			double bottommargin = Double.parseDouble(bottomMargin.getText())/(unitCombo.getSelectedItem()==UNITS.INCH?1:2.54)*72.0;
			double leftmargin = Double.parseDouble(leftMargin.getText())/(unitCombo.getSelectedItem()==UNITS.INCH?1:2.54)*72.0;
			
			int w,h;
			int y = 0;
			int totalpages = 0;

			// This first pass only counts pages for the progress bar, using the same tiling as the
			// second pass. With 1-inch Letter margins the printable area is 6.5 by 9 inches, or
			// 1950 by 2700 pixels. A 4000 by 3000 image then has columns of 1950, 1950 and 100 and
			// rows of 2700 and 300, so 6 pages.
			while (y<bi.getHeight()) {
				// Every tile in a row has the same height, so the last tile's h advances y.
				h = 0;
				int x = 0;
				while (x<bi.getWidth()) {					
					w = (int)(300.0*imagewidthinches);
					//If rightmost part of map is narrower than the page, shorten image
					if (x+w>bi.getWidth()) {
						w = bi.getWidth()-x;
					}
					h = (int)(300.0*imageheightinches);
					//If bottommost part of map is shorter than pagesize, shorten image
					if (y+h>bi.getHeight()) {
						h = bi.getHeight()-y;
					}
					totalpages++;
					
					x+=w;
				}
				y+=h;
			}

			progress.setMaximum(totalpages);
			int count = 0;
			
			y = 0;
			// Scale 72/300 turns 300-pixel-per-inch tiles into PDF points, so 1950 pixels draw as
			// 468 points, exactly 6.5 inches.
			float scale = 0.24f;
			while (y<bi.getHeight()) {
				h = 0;
				int x = 0;
				while (x<bi.getWidth()) {
					progress.setValue(count+1);
					progress.setString((count+1)+"/"+totalpages);
					w = (int)(300.0*imagewidthinches);
					//If rightmost part of map is narrower than the page, shorten image
					if (x+w>bi.getWidth()) {
						w = bi.getWidth()-x;
					}
					h = (int)(300.0*imageheightinches);
					//If bottommost part of map is shorter than pagesize, shorten image
					if (y+h>bi.getHeight()) {
						h = bi.getHeight()-y;
					}

					PDPage page = new PDPage(pagesize);
					doc.addPage(page);
					// Each page gets its own content stream, closed before the next page is made.
					PDPageContentStream contentStream = new PDPageContentStream(doc, page,PDPageContentStream.AppendMode.APPEND,true);
					
					// Tiles are encoded losslessly and drawn at the margin offset; a narrower last
					// tile keeps its true scale instead of stretching.
					PDImageXObject pdImage = LosslessFactory.createFromImage(doc, bi.getSubimage(x, y, w, h));
					contentStream.drawImage(pdImage, (int)leftmargin, (int)bottommargin, pdImage.getWidth()*scale, pdImage.getHeight()*scale);
					contentStream.close();
					count++;
					x+=w;
				}
				y+=h;
			}
			progress.setString("Saving...");
			doc.save(file1);
		} catch (final Throwable e) {
			// Catching Throwable lets an out-of-memory error from a very large image get its own
			// message; any other failure shows its message, and both print the stack trace.
			if (e instanceof OutOfMemoryError) {
				JOptionPane.showMessageDialog(null,"You don't have enough memory to print the map this large.","Out of Memory",JOptionPane.ERROR_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(null,"An exception occurred while printing the map:\n"+e.getMessage(),"Exception",JOptionPane.ERROR_MESSAGE);
			}
			e.printStackTrace();
		} finally{
			try {
				// Closing in finally releases the document on success and failure alike.
				doc.close();
			} catch (final IOException e) {
				JOptionPane.showMessageDialog(null,"An exception occurred while closing the PDF:\n"+e.getMessage(),"Exception",JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		}
		//Reset dimensions to old values
		Terrain.setHexHeight(oldheight);
		// Sizes are restored after every outcome of the PDF step, and the map repaints at its
		// normal scale.
		Terrain.setHexWidth(oldwidth);
		mapPanel.hexHeight=oldheight;
		mapPanel.hexWidth=oldwidth;
		mapPanel.recalculateAndSetSizes();
		Terrain.rescaleTerrainIcons(oldwidth, oldheight);
		mapPanel.repaint();
		
		saveFrame.setVisible(false);
		saveFrame.dispose();
		// Both windows close once the work ends, whether or not the file was saved.
		frame.setVisible(false);
		frame.dispose();
	}

	@Override
	public void windowActivated(WindowEvent e) {}
	@Override
	public void windowClosed(WindowEvent e) {}
	@Override
	public void windowClosing(WindowEvent e) {
		// Closing the dialog with the window control ends area selection, as Cancel does.
		mapPanel.data.setSelectingAreaForSave(false);
	}
	@Override
	public void windowDeactivated(WindowEvent e) {}
	@Override
	public void windowDeiconified(WindowEvent e) {}
	@Override
	public void windowIconified(WindowEvent e) {}
	@Override
	public void windowOpened(WindowEvent e) {}
	
	/**
	 * On the first call, cuts field bi row by row into tiles the size of the imageable area in dpi
	 * pixels and caches them in images. It then draws the tile for pageindex at the imageable
	 * origin, one image pixel per graphics unit. Past the last tile it returns NO_SUCH_PAGE, which
	 * ends the job.
	 */
	@Override
	public int print(Graphics g, PageFormat pageformat, int pageindex) throws PrinterException {
		//Split the image into page-sized pieces on first call
		//Print images one by one
		System.out.println("images.size:"+images.size());
		if (images.size()==0) {
			int printpagerow=0;
			int printpagecol=0;

			// Imageable size in pixels: 468 points at dpi 300 is 1950 pixels.
			double ht = pageformat.getImageableHeight()*dpi/72.0;
			double wd = pageformat.getImageableWidth()*dpi/72.0;
			while (printpagerow*ht <= bi.getHeight()) {
				while (printpagecol*wd <= bi.getWidth()) {
					System.out.println("bi.width:"+bi.getWidth());
					System.out.println("bi.height:"+bi.getHeight());
					System.out.println("printpagerow:"+printpagerow);
					System.out.println("printpagecol:"+printpagecol);
					System.out.println("wd:"+wd);
					System.out.println("ht:"+ht);
					
					// The last tile in each row and column is clipped to what remains of the
					// image.
					images.add(bi.getSubimage((int)(printpagecol*wd), (int)(printpagerow*ht),
							Math.min(bi.getWidth()-(int) (printpagecol*wd),(int)wd),
							Math.min(bi.getHeight()-(int) (printpagerow*ht),(int)ht)));
					printpagecol++;
				}
				printpagerow++;
				printpagecol=0;
			}
		}
		
		//Draw current img index
		if (pageindex < images.size()) {
			g.drawImage(images.get(pageindex),(int)pageformat.getImageableX(),(int)pageformat.getImageableY(),null);
		} else {
			return NO_SUCH_PAGE;
		}
		return PAGE_EXISTS;
	}

	/**
	 * Panel holding an image, which it prints as a grid of pages at 300 pixels per inch, in
	 * row-major order by page index.
	 */
	class PrintPanel extends JPanel implements Printable {
		private static final long serialVersionUID = -4386360805216122268L;

		BufferedImage bi;
		public PrintPanel(final BufferedImage bi) {
			super();
			this.bi=bi;
			setSize(new Dimension(bi.getWidth(),bi.getHeight()));
		}
		@Override
		public void paint(final Graphics g) {
			g.drawImage(bi,0,0,this);
		}

		@Override
		public int print(final Graphics g, final PageFormat pf, final int pageindex) throws PrinterException {
			final Graphics2D g2d = (Graphics2D) g;

			System.out.println("pp.getImageableWidth():"+pf.getImageableWidth());
			System.out.println("pp.getImageableHeight():"+pf.getImageableHeight());
			System.out.println("this.getWidth():"+getWidth());
			System.out.println("this.getHeight():"+getHeight());

			// Page width in pixels is the imageable points times 300/72. With 468 points that is
			// 1950, so a 4000-wide panel gives (4000-30)/1950+1 = 3 columns.
			final int cols = (getWidth()-30)/(int)(pf.getImageableWidth()*300.0/72.0)+1;
			final int rows = (getHeight()-30)/(int)(pf.getImageableHeight()*300.0/72.0)+1;
			if (pageindex>=rows*cols) {
				return NO_SUCH_PAGE;
			}
			// Pages run row-major: with 3 columns, page 4 is row 1, column 1.
			final int row = pageindex/cols;
			final int col = pageindex%cols;
			// Shifts the origin left and up by whole pages in points before scaling. After the
			// 0.24 scale, 1950 image pixels fill the 468-point width, so each page shows the next
			// tile.
			g2d.translate(pf.getImageableX()-col*pf.getImageableWidth(), pf.getImageableY()-row*pf.getImageableHeight());
			g2d.scale(0.24,0.24);
			paint(g2d);

			return PAGE_EXISTS;
		}
	}
}
