/*
 * Exports the map as a PNG sized for printing, plus an HTML page that shows that image beside the
 * map's notes. The constructor builds and shows a small window with squares-per-inch and
 * dots-per-inch choices, and turns on the map data's area-selecting flag; cancel, window closing
 * and the start of a save turn it off again. On save, actionPerformed reads both choices and asks
 * for a PNG path. It then redraws the map at dpi/spi pixels per cell, captures it (cropped to a
 * dragged area if one exists), writes it and restores the old cell size. Finally it asks for an
 * HTML path and writes a page that refers to the PNG by its bare file name.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.Note;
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
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Acts as its own button and window listener, so the single actionPerformed tells the two buttons
 * apart by event source.
 */
public class OnePageDungeonFrame implements ActionListener, WindowListener{
  
  MapPanel	mapPanel;
  JFrame	frame;
  
  JComboBox	squaresPerInchList;
  JComboBox	dotsPerInchList;
  
  JButton	saveButton;
  JButton	cancelButton;

  /**
   * True when the user is asked to drag an area first; only then does a save crop the image to the
   * stored start and end points.
   */
  boolean	isArea;	
  
  /**
   * The labels are also the parsed values: the number before the first space, or the whole label
   * when it has none, becomes squares per inch.
   */
  public final static String SPI10 =	"10 (tiny)";
  public final static String SPI9 =		"9";
  public final static String SPI8 =		"8";
  public final static String SPI7 =		"7";
  public final static String SPI6 =		"6";
  public final static String SPI5 =		"5 (matches some graph paper)";
  public final static String SPI4 =		"4 (matches some other graph paper)";
  public final static String SPI3 =		"3";
  public final static String SPI2 =		"2";
  public final static String SPI1 =		"1 (battlemats)";
  
  /**
   * Parsed the same way as the squares-per-inch labels, giving 300, 150 or 72.
   */
  public final static String DPI300 =	"300 (printing resolution)";
  public final static String DPI150 =	"150 (medium resolution)";
  public final static String DPI72 =	"72 (typical screen resolution)";
  
  public OnePageDungeonFrame( MapPanel mp, boolean isarea ) {
    mapPanel = mp;
    isArea = isarea;
    
    frame = new JFrame("One Page Dungeon Wizard");
    frame.addWindowListener(this);
    
    frame.setLayout( new BorderLayout( ) );
    
    // The HTML label text changes only in its opening sentence: area mode adds the drag
    // instructions and then continues with "select", otherwise the text starts with "Select".
    JLabel instructionlabel = new JLabel(new StringBuilder().append("<html>")
      .append(isArea ? "First, select the area of the map you wish to save by clicking in the <br>upper left corner of the desired area and dragging to the lower right corner.<br><br>Then s" : "S")
      .append("elect the following options for your map image:").append("<ul>")
      .append("<li>Squares per inch will determine how many squares will be in an inch of your image, <br>")
      .append("if it is printed at the specificied resolustion.</li>")
      .append("<li>Dots per inch is the resolution of the image.  The higher the number the better the <br>")
      .append("quality of the image but higher numbers require more memory and create larger files.</li>")
      .append("</ul></html>").toString() );
    
    frame.add(instructionlabel,BorderLayout.NORTH);
    
    JPanel mainpanel = new JPanel();
    
    mainpanel.setLayout(new BorderLayout());
    
    String[] spis={SPI10 ,SPI9,	SPI8,	SPI7, SPI6,
      SPI5, SPI4, SPI3, SPI2, SPI1};
    
    squaresPerInchList = new JComboBox(spis);
    
	JPanel spispanel = new JPanel();
	JLabel spislabel = new JLabel("Squares per inch:");
	spispanel.add(spislabel);
	spispanel.add(squaresPerInchList);

	mainpanel.add(spispanel, BorderLayout.NORTH);

    String[] dpis={DPI300, DPI150, DPI72};
    dotsPerInchList = new JComboBox(dpis);
    
	JPanel dpispanel = new JPanel();
	JLabel dpislabel = new JLabel("Dots per inch:");
	dpispanel.add(dpislabel);
	dpispanel.add(dotsPerInchList);
    
	mainpanel.add(dpispanel,BorderLayout.SOUTH);
    
	frame.add(mainpanel, BorderLayout.CENTER);
    
	JPanel bottompanel=new JPanel();
	
	bottompanel.setLayout(new BorderLayout());
	
	cancelButton = new JButton("Cancel");
	cancelButton.addActionListener(this);
	bottompanel.add(cancelButton,BorderLayout.WEST);
	
	saveButton = new JButton("Export Map");
	saveButton.addActionListener(this);
	bottompanel.add(saveButton,BorderLayout.EAST);

	frame.add(bottompanel, BorderLayout.SOUTH);
    
	frame.pack();
	frame.setVisible(true);
	
	// The flag is set only after the window is visible; every later exit path (cancel, closing,
	// save) must clear it.
	mapPanel.data.setSelectingAreaForSave(true);
  }
  
  /**
   * Cancel only hides and disposes the window. Save does its whole export on the event thread,
   * with modal choosers and dialogs in between.
   */
  @Override
  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == cancelButton) {
      mapPanel.data.setSelectingAreaForSave(false);
      frame.setVisible(false);
      frame.dispose();
    }
    
    // The selecting flag is cleared before any dialog, so an early return from a chooser still
    // leaves area selection off while the wizard stays open.
    if (event.getSource() == saveButton) {
      mapPanel.data.setSelectingAreaForSave(false);
      
  	  String dotsPerInchText = (String) dotsPerInchList.getSelectedItem() ;
  	  int dpi = 300;
  	  // Splits a label such as "300 (printing resolution)" at the first space to get 300; "9" has
  	  // no space and is parsed whole.
  	  if ( dotsPerInchText.contains(" ") ){
  	    dpi = new Integer( dotsPerInchText.substring(0, dotsPerInchText.indexOf(' ') ));
  	  } else {
  	    dpi = new Integer( dotsPerInchText );
  	  }
  	  
  	  String squaresPerInchText = (String) squaresPerInchList.getSelectedItem() ;
  	  int spi = 4;
  	  if ( squaresPerInchText.contains(" ") ){
  	    spi = new Integer( squaresPerInchText.substring(0, squaresPerInchText.indexOf(' ') ));
  	  } else {
  	    spi = new Integer( squaresPerInchText );
  	  }
  
      // The loop repeats the chooser until a new name is picked or an overwrite is confirmed.
      // Cancelling the chooser leaves the method with nothing written.
      boolean retryPng = true;
      String filename="";
      GenericFileFilter pngFilter = new GenericFileFilter( "png", "Portable Network Graphic image" );
      File pngFile = null;
      
      while ( retryPng ) {
        JFileChooser chooser = new JFileChooser(Ographer.lastUsedDirectory);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setSelectedFile( new File( "mymap." + pngFilter.getExtension() ) );
        chooser.setFileFilter( pngFilter );
  
        int returnVal = chooser.showSaveDialog(frame);
        if (returnVal == JFileChooser.CANCEL_OPTION) {
          return;
        }
  
        pngFile = chooser.getSelectedFile();
        filename = pngFile.getAbsolutePath();
  
        // A missing ".png" is appended, so "dungeon" becomes "dungeon.png". The existence check
        // below runs on this final name, not the one typed.
        if( ! filename.endsWith( "." + pngFilter.getExtension() ) ) {
          filename += ( "." + pngFilter.getExtension() );
        }
        pngFile = new File(filename);
  
        if (pngFile.exists() ) {
          int confirm = JOptionPane.showConfirmDialog(chooser,
              "A file with that name already exists.  Overwrite it?",
              "Overwrite File?", JOptionPane.OK_CANCEL_OPTION);
  
          // The dialog offers OK/Cancel; OK equals YES_OPTION and stops the loop. Cancel or
          // closing the dialog leaves retry true, so the chooser reopens.
          if( confirm == JOptionPane.NO_OPTION ) {
            retryPng = true;
          } else if (confirm == JOptionPane.CANCEL_OPTION) {
            retryPng = true;
          } else if (confirm == JOptionPane.YES_OPTION) {
            retryPng = false;
          }
        } else {
          retryPng = false;
        }
      }
      
      // Integer division gives pixels per cell, e.g. 300 dpi / 4 spi = 75, while 72 / 7 = 10. That
      // makes one cell one square at the chosen print resolution.
      int squaresize =  dpi / spi;
      // The on-screen sizes are saved first because they are needed both to rescale the selected
      // area and to restore the map afterwards.
      int oldwidth = mapPanel.getHexWidth();
      int oldheight = mapPanel.getHexHeight();
      mapPanel.setHexHeight(squaresize);
      mapPanel.setHexWidth(squaresize);
      
      mapPanel.data.setHexHeight(squaresize);
      mapPanel.data.setHexWidth(squaresize);
      
      mapPanel.recalculateAndSetSizes();
      mapPanel.repaint();
      
      // The capture happens while the panel and its data both hold the export cell size, after
      // sizes are recalculated.
      BufferedImage image = Util.getImageFromComponent( mapPanel );
      // An area selected before Export was dragged at the on-screen cell size; it is rescaled to
      // the export cell size and cut from the image, as the map export does.
      if ( isArea && mapPanel.data.getSaveAreaEndPt() != null && mapPanel.data.getSaveAreaStartPt() != null ) {
        // The drag points are in on-screen pixels and are scaled by squaresize/old size. With old
        // width 20 and squaresize 75, corners (40,60) and (200,180) give x=150, y=225, w=600,
        // h=450. Min and abs let the drag run in any direction.
        int x = ( Math.min(mapPanel.data.getSaveAreaStartPt().x, mapPanel.data.getSaveAreaEndPt().x) * squaresize ) / oldwidth;
        int y = ( Math.min(mapPanel.data.getSaveAreaStartPt().y, mapPanel.data.getSaveAreaEndPt().y) * squaresize ) / oldheight;
        int w = ( Math.abs(mapPanel.data.getSaveAreaEndPt().x - mapPanel.data.getSaveAreaStartPt().x) * squaresize ) / oldwidth;
        int h = ( Math.abs(mapPanel.data.getSaveAreaEndPt().y - mapPanel.data.getSaveAreaStartPt().y) * squaresize ) / oldheight;
        // Intersecting with the image bounds keeps getSubimage inside the raster. An area wholly
        // outside, or of zero size, comes out empty and the full image is kept.
        Rectangle area = new Rectangle(x, y, w, h).intersection(new Rectangle(image.getWidth(), image.getHeight()));
        if ( !area.isEmpty() ) {
          image = image.getSubimage(area.x, area.y, area.width, area.height);
        }
      }
      // The dpi is handed to the writer along with the pixels, so the file carries its intended
      // print resolution.
      Util.writePngFile(image, filename, dpi);
      // The map goes back to its on-screen cell size once the image is taken.
      mapPanel.setHexHeight(oldheight);
      mapPanel.setHexWidth(oldwidth);
      mapPanel.data.setHexHeight(oldheight);
      mapPanel.data.setHexWidth(oldwidth);
      mapPanel.recalculateAndSetSizes();
      mapPanel.repaint();
      
      // The second save loop works like the PNG one, with ".html" appended. Cancelling here leaves
      // the PNG already written and the window open.
      GenericFileFilter htmlFilter = new GenericFileFilter( "html", "HTML Web Page" );
      File htmlFile = null;

      boolean retryHtml = true;
      while ( retryHtml ) {
        JFileChooser chooser = new JFileChooser(Ographer.lastUsedDirectory);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setSelectedFile( new File( "mymap." + htmlFilter.getExtension() ) );
        chooser.setFileFilter( htmlFilter );
  
        int returnVal = chooser.showSaveDialog(frame);
        if (returnVal == JFileChooser.CANCEL_OPTION) {
          return;
        }
  
        htmlFile = chooser.getSelectedFile();
        filename = htmlFile.getAbsolutePath();
  
        if( ! filename.endsWith( "." + htmlFilter.getExtension() ) ) {
          filename += ( "." + htmlFilter.getExtension() );
        }
        htmlFile = new File(filename);
  
        if (htmlFile.exists() ) {
          int confirm = JOptionPane.showConfirmDialog(chooser,
              "A file with that name already exists.  Overwrite it?",
              "Overwrite File?", JOptionPane.OK_CANCEL_OPTION);
  
          if( confirm == JOptionPane.NO_OPTION ) {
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
    
      // Titles and note text are appended as they are, so any markup in them becomes part of the
      // page.
      StringBuilder html = new StringBuilder("<html>\n<body>");
      
      if ( mapPanel.data.getTitle() != null && ( ! mapPanel.data.getTitle().equals("") ) ) {
        html.append("<h1>" + mapPanel.data.getTitle() + "</h1>" );
      }
      
      // Converts the image to 72-per-inch units so the page shows it at its printed size, e.g.
      // 1500 pixels at 300 dpi gives width 360.
      int iwidth = (image.getWidth() * 72 ) / dpi;
      int iheight = (image.getHeight() * 72) / dpi;
      
      // Only the PNG's file name is used, so the page finds the image only when both files sit in
      // the same directory.
      html.append( "<img src=\"" + pngFile.getName() + "\" width=\"" + iwidth + "\" height=\"" + iheight + "\" "
            + "align=\"right\">" );
      
      // Notes appear in three groups: the pre-notes list in its own order, the map's notes sorted
      // by title, then the post-notes list.
      for ( Note n : mapPanel.data.getPreNotesMap() ) {
        html.append("<p><b>").append( n.getTitle()).append("</b> ");
        html.append( n.getDescription() ).append("</p>");
      }
      
      // notes are listed sorted by title; notes that share a title are all listed
      List<Note> sortedNotes = new ArrayList<>( mapPanel.data.getNotesMap().values() );
      // The map values are copied into a new list so sorting leaves the notes map untouched.
      sortedNotes.sort( Note.BY_TITLE );
      
      for ( Note n : sortedNotes ) {
        html.append("<p><b>").append( n.getTitle()).append("</b> ");
        html.append( n.getDescription() ).append("</p>");
      }
      
      for ( Note n : mapPanel.data.getPostNotesMap() ) {
        html.append("<p><b>").append( n.getTitle()).append("</b> ");
        html.append( n.getDescription() ).append("</p>");
      }
      
      html.append("</html>");
      
      // Write errors are reported in a dialog and the method carries on.
      FileWriter fileWriter;
      try {
        fileWriter = new FileWriter(htmlFile);
        BufferedWriter writer = new BufferedWriter(fileWriter);
        writer.write(html.toString());
        writer.flush();
        writer.close();
      } catch (Exception e) {
        JOptionPane.showMessageDialog(frame,
            "Error writing html file: " + e.getLocalizedMessage(),
            "Error writing file", JOptionPane.ERROR_MESSAGE);
      }
  
      // getCanonicalPath can throw IOException, which is only printed. The success message is then
      // skipped, but the directory update and dispose still run.
      try {
        JOptionPane.showMessageDialog(frame, "File saved successfully:\n"
            + htmlFile.getCanonicalPath(), "File Saved",
            JOptionPane.INFORMATION_MESSAGE );
      } catch (IOException e) {
        e.printStackTrace();
      }
      // The HTML file's folder becomes the starting directory for the next chooser in both save
      // loops.
      Ographer.lastUsedDirectory = htmlFile.getParentFile();
      
      frame.dispose();
    }
    
  }

  @Override
  public void windowActivated(WindowEvent e) {
    
  }

  @Override
  public void windowClosed(WindowEvent e) {
    
  }

  /**
   * Clears the selection flag when the user closes the window instead of pressing Cancel; the
   * frame sets no close operation of its own here.
   */
  @Override
  public void windowClosing(WindowEvent e) {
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

}
