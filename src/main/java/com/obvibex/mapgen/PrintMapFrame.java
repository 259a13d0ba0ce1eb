/*
 * Collects print options for the map (cell size per inch, dots per inch, page margins and, when
 * asked, a dragged area) and prints the map at that scale. The constructor shows the options
 * window and puts the map data into area-selection mode. Print checks the margins and runs run()
 * on a new thread. run() temporarily resizes the map's cells so that one cell spans the chosen
 * fraction of an inch at the chosen dpi, asks for page setup, and prints either the whole MapPanel
 * or a PrintPanel holding the cropped selection. Both the normal end and an OutOfMemoryError
 * restore the old cell size, and the dpi field is shared with PrintPanel, which tiles its image
 * over pages at that resolution.
 */
package com.obvibex.mapgen;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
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
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PrintMapFrame implements Runnable, ActionListener, WindowListener, Printable
{

   /**
    * Map whose cell size is changed for printing and then restored; its data object also carries
    * the area-selection and painting-image flags.
    */
   MapPanel mapPanel;
   JFrame frame;
   /**
    * Name of the cell kind shown in the labels; run() treats the map as square cells only when
    * this equals "Square" ignoring case, and as hexes otherwise.
    */
   String type;
   /**
    * Decides whether hex width and height are swapped after rounding; false swaps them.
    */
   boolean isTrueColumns;
   /**
    * Resolution in dots per inch, set by run() from the combo's text and read by print and
    * PrintPanel.print when tiling pages.
    */
   int dpi=300;
   JComboBox<String> dotsPerInchList;
   JTextField squaresPerInchTF;
   JButton saveButton;
   JButton cancelButton;

   /**
    * When set, the instructions ask for a dragged area, and run() prints only that area if both of
    * its end points were recorded.
    */
   boolean isArea;
   JTextField rightMargin;
   JTextField leftMargin;
   JTextField topMargin;
   JTextField bottomMargin;
   JComboBox<String> unitCombo;
   /**
    * Progress window opened by Print and disposed by run() when it finishes, rejects the size or
    * runs out of memory.
    */
   JFrame saveFrame=null;

   public static final String GS_TWO="2.0 (2 inches each)";
   public static final String DPI300="300 (printing resolution)";
   public static final String DPI250="250 ";
   public static final String DPI200="200 ";
   public static final String DPI150="150 (medium resolution)";
   public static final String DPI72="72 (typical screen resolution)";

   /**
    * Image tiled by print(); the area branch of run() uses its own local image instead.
    */
   BufferedImage bi=null;
   /**
    * Page tiles cut on the first call to print() and reused on later calls, since the printing
    * system may ask for the same page more than once.
    */
   List<BufferedImage> images=new ArrayList<BufferedImage>();

   public PrintMapFrame(MapPanel mp, String type, boolean istruecolumns, boolean isarea)
   {
      mapPanel=mp;
      this.type=type;
      isArea=isarea;
      isTrueColumns=istruecolumns;
      frame=new JFrame();
      frame.addWindowListener(this);
      frame.setLayout(new BorderLayout());

      JLabel instructionlabel=new JLabel("<html>"+(isArea?"First, select the area of the map you wish to print by clicking in the <br>upper left corner of the desired area and dragging to the lower right corner.<br><br>Then s":"S")+
                                          "elect the following options for your printed map:" +
                                          "<ul>" +
                                          "<li>"+type+" per inch will determine how many "+type.toLowerCase()+" will be in an inch of your image.</li>" +
                                          "<li>Dots per inch is the resolution of the image.  The higher the number the better the <br>" +
                                          "quality of the image but higher numbers require more memory.</li>" + 
                                          "<li>Your map will temporarily resize during this process.</li>" +
                                          "</ul>" +
                                          "</html>");
      frame.add(instructionlabel, BorderLayout.NORTH);

      JPanel mainpanel=new JPanel();
      mainpanel.setLayout(new BorderLayout());
      // Cells per inch, default 4; at 300 dpi that makes each cell 75 pixels across.
      squaresPerInchTF=new JTextField("4", 4);
      JPanel spispanel=new JPanel();
      JLabel spislabel=new JLabel(type+" size:");
      spispanel.add(spislabel);
      spispanel.add(squaresPerInchTF);
      spispanel.add(new JLabel("Entering a value < 1 (a "+type+" larger than 1\") can take a long time to print."));

      mainpanel.add(spispanel, BorderLayout.NORTH);
      String[] dpis=new String[]{DPI300, DPI250, DPI200, DPI150, DPI72};
      dotsPerInchList=new JComboBox<String>(dpis);
      JPanel dpispanel=new JPanel();
      JLabel dpislabel=new JLabel("Dots per inch:");
      dpispanel.add(dpislabel);
      dpispanel.add(dotsPerInchList);
      mainpanel.add(dpispanel, BorderLayout.SOUTH);

      JPanel marginpanel=new JPanel(new GridBagLayout());
      // Each margin defaults to one unit, read as inches or centimetres depending on the unit box
      // below.
      topMargin=(JTextField)addToMarginPanel(marginpanel, "Top Margin:", new JTextField("1.0"), 0);
      bottomMargin=(JTextField)addToMarginPanel(marginpanel, "Bottom Margin:", new JTextField("1.0"), 1);
      leftMargin=(JTextField)addToMarginPanel(marginpanel, "Left Margin:", new JTextField("1.0"), 2);
      rightMargin=(JTextField)addToMarginPanel(marginpanel, "Right Margin:", new JTextField("1.0"), 3);
      String[] units=new String[]{"inch", "cm"};
      unitCombo=new JComboBox<String>(units);
      unitCombo.setSelectedIndex(0);
      // addToMarginPanel returns its argument, so this reassignment keeps the same combo box.
      unitCombo=(JComboBox)addToMarginPanel(marginpanel, "Margin Units:", unitCombo, 4);

      mainpanel.add(marginpanel, BorderLayout.CENTER);

      frame.add(mainpanel, BorderLayout.CENTER);
      JPanel bottompanel=new JPanel();
      bottompanel.setLayout(new BorderLayout());
      cancelButton=new JButton("Cancel");
      cancelButton.addActionListener(this);
      bottompanel.add(cancelButton, BorderLayout.WEST);
      saveButton=new JButton("Print");
      saveButton.addActionListener(this);
      bottompanel.add(saveButton, BorderLayout.EAST);
      frame.add(bottompanel, BorderLayout.SOUTH);
      frame.pack();
      frame.setVisible(true);

      // Tell the map data we're selecting the print area
      mapPanel.data.setSelectingAreaForSave(true);
   }

   // Add JTextField/Combo and JLabel
   private JComponent addToMarginPanel(JPanel marginpanel, String labeltext, JComponent margintf, int count)
   {
      // The label goes in column 0 and the component in column 1 of row count, so each call adds
      // one grid row.
      GridBagConstraints c=new GridBagConstraints();
      c.gridx=0;
      c.gridy=count;
      marginpanel.add(new JLabel(labeltext), c);
      c.gridx=1;
      marginpanel.add(margintf, c);
      return margintf;
   }

   @Override
   public void actionPerformed(ActionEvent ae)
   {
      // Cancel turns off the selection mode the constructor turned on, then closes the options
      // window.
      if(ae.getSource()==cancelButton)
      {
         mapPanel.data.setSelectingAreaForSave(false);
         frame.setVisible(false);
         frame.dispose();
      }
      if(ae.getSource()==saveButton)
      {
         try
         {  // Check all the margins are numbers (doublable)
            Double.parseDouble(leftMargin.getText());
            Double.parseDouble(rightMargin.getText());
            Double.parseDouble(topMargin.getText());
            Double.parseDouble(bottomMargin.getText());
         }
         catch(NumberFormatException nfe)
         {
            JOptionPane.showMessageDialog(null,
               "At least one of your margins is not a number.\nPlease fix it and retry.",
               "Margin is Not a Number", JOptionPane.ERROR_MESSAGE);
            // Returning here leaves the options window open and selection mode on, so the margins
            // can be corrected and Print pressed again.
            return;
         }
         // Selection ends before printing starts; run() then reads the recorded start and end
         // points.
         mapPanel.data.setSelectingAreaForSave(false);
         saveFrame=new JFrame("Exporting");
         JLabel label=new JLabel("Creating image and saving...");
         saveFrame.add(label);
         saveFrame.pack();
         saveFrame.setVisible(true);
         // The progress window is placed 10 pixels below the bottom of the options window.
         saveFrame.setLocation(400, frame.getLocation().y+frame.getHeight()+10);
         // Printing runs on its own thread so this listener returns at once; run() disposes the
         // windows when it is done.
         Thread t=new Thread(this);
         t.start();
      }
   }

   @Override
   public void run()
   {

      // Combo entries start with the number, such as "300 (printing resolution)" or "250 ", so the
      // text before the first space is the dpi.
      String sdpi=(String)dotsPerInchList.getSelectedItem();
      dpi=300;
      if(sdpi.contains(" "))
      {
         dpi = new Integer(sdpi.substring(0, sdpi.indexOf(' ')));
      }
      else
      {
         dpi = new Integer(sdpi);
      }

      String sspi=squaresPerInchTF.getText();
      double spi;
      try
      {
         spi=(double)new Double(sspi);
         // Zero or a negative value takes the same error path as text that is not a number, which
         // closes the progress window and leaves the options window open.
         if(spi<=0)
         {
            throw new NumberFormatException();
         }
      }
      catch(NumberFormatException nfe)
      {
         JOptionPane.showMessageDialog(null,
            "Hexes per inch must be a positive number. Please edit it and try again.",
            "Hexes Per Inch Is Not a Positive Number", JOptionPane.ERROR_MESSAGE);
         saveFrame.setVisible(false);
         saveFrame.dispose();
         return;
      }

      // The current cell size is saved so it can be put back after printing or after running out
      // of memory.
      int oldwidth=MapPanel.getHexWidth();
      int oldheight=MapPanel.getHexHeight();

      // Pixels per cell at the chosen dpi: 300 dpi at 4 per inch gives 75, and a value below 1 per
      // inch gives cells wider than dpi pixels.
      int newwidth=(int)(dpi*1/spi);
      int newheight=newwidth;

      try
      {
         if ("Square".equalsIgnoreCase(type))
         {  // Selected squares printing.
            // For squares the old width also serves as the old height, so the restore sets both
            // sides to the old width.
            oldheight=oldwidth;
            mapPanel.setHexHeight(newheight);
            mapPanel.setHexWidth(newwidth);
            mapPanel.data.setHexHeight(newheight);
            mapPanel.data.setHexWidth(newwidth);
            mapPanel.recalculateAndSetSizes();
         }
         else
         {  // Map is hex

            // Force square hexes based on height of newheight with
            // extra X and Y from sqrt(a^2+ b^2)
            newwidth=(int)(Math.sqrt((newheight/2.0)*(newheight/2.0)+(newheight/4.0)*(newheight/4.0))*2);

            // If height is odd, inc. it to prevent
            // roundoff errors later
            if(newheight%2==1)
            {
               // With a height of 75, the width above is 83 (twice the root of 37.5² + 18.75²,
               // about 83.9), and this step makes the height 76.
               newheight++;
            }
            // Handle width must be divisible by 4
            newwidth+=(4-newwidth%4)%4;

            // Swap width and height after roundoff errors
            // corrected if map not in true columns
            if(!isTrueColumns)
            {
               // Continuing the example, 83 was rounded up to 84; without true columns the cells
               // become 76 wide and 84 tall.
               int temp=newwidth;
               newwidth=newheight;
               newheight=temp;
            }
            // Change the MapPanel size temporarily
            // to set the MapPanel to the parameters
            mapPanel.setHexHeight(newheight);
            mapPanel.setHexWidth(newwidth);
            mapPanel.data.setHexHeight(newheight);
            mapPanel.data.setHexWidth(newwidth);
            mapPanel.recalculateAndSetSizes();
         }
         mapPanel.repaint();

         PrinterJob pj = PrinterJob.getPrinterJob();
         System.out.println("got printer job");
         // If the page dialog is cancelled, the default page comes back and printing still goes on
         // to the print dialog.
         PageFormat pageformat=pj.pageDialog(pj.defaultPage());
         System.out.println("pmf:isArea:"+isArea);
         System.out.println("pmf:saveAreaStartPt:"+mapPanel.data.getSaveAreaStartPt());
         System.out.println("pmf:saveAreaEndPt:"+mapPanel.data.getSaveAreaEndPt());
         Paper p=pageformat.getPaper();
         System.out.println("got paper");
         // Margins are converted to points, 72 per inch or 72/2.54 per centimetre, so 1.0 inch is
         // 72 points and 1.0 cm is about 28.35.
         double l=Double.parseDouble(leftMargin.getText())*("inch".equals(unitCombo.getSelectedItem())?72d:28.3464567d);
         double r=Double.parseDouble(rightMargin.getText())*("inch".equals(unitCombo.getSelectedItem())?72d:28.3464567d);
         double t=Double.parseDouble(topMargin.getText())*("inch".equals(unitCombo.getSelectedItem())?72d:28.3464567d);
         double b=Double.parseDouble(bottomMargin.getText())*("inch".equals(unitCombo.getSelectedItem())?72d:28.3464567d);
         // Paper is taken from the page dialog's format, so its size is kept and only the margins
         // change; margins wider than the page give a negative imageable size.
         p.setImageableArea(l, t, p.getWidth()-l-r, p.getHeight()-t-b);
         pageformat.setPaper(p);
         System.out.println("set paper:"+p.getImageableX()+","+p.getImageableY()+":"+p.getImageableWidth()+","+p.getImageableHeight());
         // Without both recorded points, the whole map prints even in area mode.
         if(isArea && mapPanel.data.getSaveAreaStartPt()!=null && mapPanel.data.getSaveAreaEndPt()!=null)
         {
            // The points were recorded at the old cell size, so they are scaled below into the
            // pixels of this image taken at the new size.
            BufferedImage bi=Util.getImageFromComponent(mapPanel);
            // Taking the absolute size and the smaller corner lets the drag go in any direction.
            int w=Math.abs(mapPanel.data.getSaveAreaEndPt().x-mapPanel.data.getSaveAreaStartPt().x);
            int h=Math.abs(mapPanel.data.getSaveAreaEndPt().y-mapPanel.data.getSaveAreaStartPt().y);
            int x=Math.min(mapPanel.data.getSaveAreaStartPt().x, mapPanel.data.getSaveAreaEndPt().x);
            int y=Math.min(mapPanel.data.getSaveAreaStartPt().y, mapPanel.data.getSaveAreaEndPt().y);
            // Scale the subimage to be the corrected fractional size
            w=w*newwidth/oldwidth;
            // Multiplying before the integer division keeps precision: a 200-pixel width with
            // cells going from 40 to 75 becomes 200*75/40 = 375.
            h=h*newheight/oldheight;
            x=x*newwidth/oldwidth;
            y=y*newheight/oldheight;
            // An area dragged past the map's edge is cut to the map.
            Rectangle area=new Rectangle(x, y, w, h).intersection(new Rectangle(bi.getWidth(), bi.getHeight()));
            // An area lying wholly off the map falls back to printing the whole map.
            if(area.isEmpty())
            {
               pj.setPrintable(mapPanel, pageformat);
            }
            else
            {
               bi=bi.getSubimage(area.x, area.y, area.width, area.height);
               // PrintPanel spreads the cropped image over as many pages as it needs at the chosen
               // dpi.
               PrintPanel pp=new PrintPanel(bi);
               pj.setPrintable(pp, pageformat);
            }
         }
         else
         {
            pj.setPrintable(mapPanel, pageformat);
         }
         
         // This returns false when the user cancels; nothing prints then, but the cell size is
         // still restored below.
         boolean doPrint = pj.printDialog();

        if (doPrint) {
            try {
                PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
                // The printer is asked for 300 dpi whichever dpi was chosen; the chosen dpi only
                // sets the cell size and the tiling.
                aset.add(new PrinterResolution(300, 300, PrinterResolution.DPI));
                // The map prints as it exports, without the grey screen backdrop.
                mapPanel.data.setPaintingImage(true);
                pj.print(aset);
            } catch (Exception e) {
                // A print failure is only logged; the painting flag is still cleared and the size
                // restored as usual.
                e.printStackTrace();
            }
            mapPanel.data.setPaintingImage(false);
         }
         
      }
      catch(OutOfMemoryError e)
      {
         // Out of memory at the print size: restore the old size and close only the progress
         // window, leaving the options window up for smaller values.
         mapPanel.setHexHeight(oldheight);
         mapPanel.setHexWidth(oldwidth);
         mapPanel.data.setHexHeight(oldheight);
         mapPanel.data.setHexWidth(oldwidth);
         mapPanel.recalculateAndSetSizes();
         mapPanel.repaint();
         saveFrame.setVisible(false);
         saveFrame.dispose();
         return;
      }
      // Normal end: restore the saved cell size and close both windows.
      mapPanel.setHexHeight(oldheight);
      mapPanel.setHexWidth(oldwidth);
      mapPanel.data.setHexHeight(oldheight);
      mapPanel.data.setHexWidth(oldwidth);
      mapPanel.recalculateAndSetSizes();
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
   public void windowClosing(WindowEvent e)
   {
      // Closing the options window from its frame also ends selection mode, as Cancel does.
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

   @Override
   public int print(Graphics g, PageFormat pageformat, int pageindex) throws PrinterException
   {
      System.out.println("images.size:"+images.size());
      // Tiles are cut row by row at imageable size times dpi/72 pixels each; Letter paper with
      // 1-inch margins is 468 by 648 points, so 1950 by 2700 pixels at 300 dpi.
      if(images.size()==0)
      {
         int printpagerow=0;
         int printpagecol=0;
         double ht=pageformat.getImageableHeight()*dpi/72d;
         double wd=pageformat.getImageableWidth()*dpi/72d;
         while(printpagerow*ht<=bi.getHeight())
         {
            while(printpagecol*wd<=bi.getWidth())
            {
               System.out.println("bi.width:"+bi.getWidth());
               System.out.println("bi.height:"+bi.getHeight());
               System.out.println("printpagerow:"+printpagerow);
               System.out.println("printpagecol:"+printpagecol);
               System.out.println("wd:"+wd);
               System.out.println("ht:"+ht);
               // The last column and row are cut to what remains of the image, so edge tiles may
               // be smaller than a page.
               images.add(bi.getSubimage((int)(printpagecol*wd), (int)(printpagerow*ht), Math.min(bi.getWidth()-(int)(printpagecol*wd), (int)wd), Math.min(bi.getHeight()-(int)(printpagerow*ht), (int)ht)));
               printpagecol++;
            }
            printpagerow++;
            printpagecol=0;
         }
      }
      if(pageindex<images.size())
      {
         // The tile is drawn at the imageable origin without scaling, and pages past the last tile
         // report NO_SUCH_PAGE.
         g.drawImage(images.get(pageindex), (int)pageformat.getImageableX(), (int)pageformat.getImageableY(), null);
         return Printable.PAGE_EXISTS;
      }
      else
      {
         return Printable.NO_SUCH_PAGE;
      }

   }

   /**
    * Printable wrapper around a cropped image of the selected area, tiled across pages at the chosen dpi.
    */
   class PrintPanel extends JPanel implements Printable
   {
      private static final long serialVersionUID = 28649351859664600L;
      /**
       * Cropped map image drawn by paint and tiled by print.
       */
      BufferedImage bi;

      public PrintPanel(BufferedImage bi)
      {
         this.bi=bi;
         // The size is set from the image directly, so getWidth and getHeight hold without the
         // panel ever being laid out in a window.
         this.setSize(new Dimension(bi.getWidth(), bi.getHeight()));
      }

      @Override
      public void paint(Graphics g)
      {
         g.drawImage(bi,0,0,this);
      }


@Override
public int print(Graphics g, PageFormat pf, int pageindex) throws PrinterException
{
   Graphics2D g2d = (Graphics2D)g;
System.out.println("pp.getImageableWidth():"+pf.getImageableWidth());
System.out.println("pp.getImageableHeight():"+pf.getImageableHeight());
System.out.println("this.getWidth():"+this.getWidth());
System.out.println("this.getHeight():"+this.getHeight());
// Pages across and down at the chosen dpi, e.g. at 300 dpi 4000 pixels wide over 1950 per page gives
// 3 columns; the 30 pixels of slack keep a small overhang from adding a page.
int cols=(this.getWidth()-30)/(int)(pf.getImageableWidth()*dpi/72d)+1;
int rows=(this.getHeight()-30)/(int)(pf.getImageableHeight()*dpi/72d)+1;
   // Pages are numbered row by row: with 3 columns, page 4 is row 1, column 1.
   if(pageindex>=rows*cols)
   {
      return Printable.NO_SUCH_PAGE;
   }
   int row=pageindex/cols;
   int col=pageindex%cols;
   // Shifting back by whole imageable widths and heights in points before scaling puts this row
   // and column's part of the image at the page's imageable origin.
   g2d.translate(pf.getImageableX()-col*pf.getImageableWidth(), pf.getImageableY()-row*pf.getImageableHeight());
// 72/dpi maps image pixels at the chosen dpi to points, so one page holds imageable width times
// dpi/72 pixels.
g2d.scale(72d/dpi,72d/dpi);
   paint(g2d);
   return Printable.PAGE_EXISTS;
}
   
   };
}
