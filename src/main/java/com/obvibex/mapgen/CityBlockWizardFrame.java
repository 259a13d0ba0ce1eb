/*
 * Shows a dialog that fills a polygon marked on the map with randomly chosen building items. The
 * constructor builds five option rows, one per building type, and keeps each row's widgets in
 * parallel arrays indexed by that type. It also puts the map data into polygon-marking mode. When
 * the fill button is pressed, actionPerformed walks each polygon edge and picks a type by
 * cumulative percentage. It then offsets a rotated footprint into the polygon, rejects footprints
 * that touch ones placed earlier in the same run, and adds a MapItem for each footprint it keeps.
 * Cancel and a completed fill both leave marking mode and dispose the frame.
 */
package com.obvibex.mapgen;

import com.obvibex.util.ColorChooser;
import com.obvibex.util.ComboBoxLabelRenderer;
import com.obvibex.util.KeyedLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

public class CityBlockWizardFrame implements ActionListener, WindowListener
{
	/**
	 * Its data object holds the marked polygon and the marking flag, and receives each new
	 * MapItem.
	 */
	MapPanel mapPanel;
	JFrame frame;
	JButton saveButton, cancelButton;
	/**
	 * Each of these arrays has one slot per building type: dialog row i fills slot i, and
	 * actionPerformed reads slot buildingtype.
	 */
	JComboBox [] buildingStyles = new JComboBox[5];
	ColorChooser [] buildingColors = new ColorChooser[5], buildingLineColors = new ColorChooser[5];
	JComboBox [] fillCombo = new JComboBox[5], textureCombo = new JComboBox[5];
	JCheckBox [] buildingShowRoofline = new JCheckBox[5];
	JSpinner [] buildingWidthSpinner = new JSpinner[5];
	JSpinner [] buildingHeightSpinner = new JSpinner[5];
	/**
	 * Values are percentages from 1 to 100 that act as relative weights when a building type is
	 * drawn at random.
	 */
	JSpinner [] percentSpinner = new JSpinner[5];
	
	public CityBlockWizardFrame(MapPanel mp)
	{
		// Opening the frame switches the map into marking mode with no polygon, so the user marks
		// a fresh one after the dialog appears.
		mapPanel = mp;
		frame = new JFrame();
		frame.addWindowListener(this);
		frame.setLayout(new BorderLayout());
		
		JLabel instructionlabel = new JLabel("<html>Mark a polygon on the map, set the options below, and click ...</html>");
		
		frame.add(instructionlabel, BorderLayout.NORTH);
		JPanel mainpanel = new JPanel(new GridLayout(5,1));
		
		// The row count follows percentSpinner.length, so all five widget arrays are filled
		// together.
		for(int i=0; i<percentSpinner.length; i++)
		{
			mainpanel.add(makeBuildingOptionsRow(i));
		}
		
		frame.add(mainpanel, BorderLayout.CENTER);
		
		JPanel bottompanel = new JPanel();
		bottompanel.setLayout(new BorderLayout());
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		bottompanel.add(cancelButton, BorderLayout.WEST);
		saveButton = new JButton("Fill City Block");
		saveButton.addActionListener(this);
		bottompanel.add(saveButton, BorderLayout.EAST);
		frame.add(bottompanel, BorderLayout.SOUTH);
		frame.setSize(600,250);
		frame.setVisible(true);
		mapPanel.data.setMarkingPolygonFlag(true);
		mapPanel.data.setMarkingPolygon(null);
		Contour.currentShape = null;
	
	}
	
	/**
	 * Builds the widgets for building type i and stores them in slot i of each array; the returned
	 * panel is only for layout.
	 */
	public JPanel makeBuildingOptionsRow(int i)
	{
		JPanel p = new JPanel(new BorderLayout());
		JPanel wp = new JPanel();
		
    	SpinnerModel percentspinnermodel = new SpinnerNumberModel(20,1,100,1); //initial value, min, max, step
		percentSpinner[i] = new JSpinner(percentspinnermodel);
		wp.add(percentSpinner[i]);
		wp.add(new JLabel("%"));
    	
		JPanel cp = new JPanel(new BorderLayout());
		JPanel np = new JPanel();
		JPanel sp = new JPanel();
		cp.add(np, BorderLayout.NORTH);
		cp.add(sp, BorderLayout.SOUTH);
		p.add(wp, BorderLayout.WEST);
		p.add(cp, BorderLayout.CENTER);
		JLabel stylelabel = new JLabel("Style:");
    	np.add(stylelabel);
    	// Style list offers every map item; entries without an image become text-only labels.
    	List<KeyedLabel> contents = new ArrayList<KeyedLabel>();
    	// Each label's key is the map item id, which actionPerformed later passes to MapItem as
    	// the building.
    	for(String miid: MapItem.mapItems.keySet())
    	{
    		BufferedImage bi = MapItem.mapItems.get(miid).getImage();
    		String name = MapItem.mapItems.get(miid).getName();
    		Image bix;
    		if(bi!=null)
    		{
	    		// Scales the longer side to 60 and keeps the aspect ratio; a 120x60 image becomes
	    		// 60x30, and a 60x120 image becomes 30x60.
	    		if(bi.getWidth()>bi.getHeight())
	    		{
	    			bix = bi.getScaledInstance(60, (int)(60.0*bi.getHeight()/bi.getWidth()), Image.SCALE_SMOOTH);
	    		}
	       		else
	       		{
	       			bix = bi.getScaledInstance((int)(60.0*bi.getWidth()/bi.getHeight()), 60, Image.SCALE_SMOOTH);
	       		}
	    		contents.add(new KeyedLabel(name, new ImageIcon(bix), JLabel.CENTER, miid));
    		}
    		else
    		{
    			contents.add(new KeyedLabel(name, miid));
    		}
    	}
		
    	// Width and height are percentages of a 300-pixel base, so 100 gives 300 and 50 gives 150.
    	SpinnerModel sizewspinnermodel = new SpinnerNumberModel(100,1,10000,1); //initial value, min, max, step
		buildingWidthSpinner[i] = new JSpinner(sizewspinnermodel);
		
    	SpinnerModel sizehspinnermodel = new SpinnerNumberModel(100,1,10000,1); //initial value, min, max, step
		buildingHeightSpinner[i] = new JSpinner(sizehspinnermodel);
		
		np.add(new JLabel("Width (%):"));
		np.add(buildingWidthSpinner[i]);
		np.add(new JLabel("Height (%):"));
		np.add(buildingHeightSpinner[i]);
		
		buildingStyles[i] = new JComboBox(contents.toArray());
		ComboBoxLabelRenderer renderer = new ComboBoxLabelRenderer();
		buildingStyles[i].setRenderer(renderer);
		np.add(buildingStyles[i]);
		
		// When "Texture" is chosen, actionPerformed uses the texture combo's choice; it is read
		// but not passed to the MapItem.
		String [] fillopts = {"Solid", "Texture"};
		fillCombo[i] = new JComboBox(fillopts);
		sp.add(fillCombo[i]);
		
		JLabel filllabel = new JLabel("Fill Color:");
		sp.add(filllabel);
		buildingColors[i] = new ColorChooser("Fill Color", new Color(188,138,0), new Dimension(30,30), null, null);
		sp.add(buildingColors[i]);

		JLabel linelabel = new JLabel("Line Color:");
		sp.add(linelabel);
		buildingLineColors[i] = new ColorChooser("Line Color", new Color(188,138,0), new Dimension(30,30), null, null);
		sp.add(buildingLineColors[i]);
		
		buildingShowRoofline[i] = new JCheckBox("Show Roofline");
		sp.add(buildingShowRoofline[i]);
		
		String [] textureitems = {"Ceramic", "Thatched", "Wood"};
		textureCombo[i] = new JComboBox(textureitems);
		sp.add(textureCombo[i]);
		
		return p;
	}

	/**
	 * Euclidean distance between the two endpoints; in actionPerformed it is only printed.
	 */
	public static double getLineLength(Line2D l)
	{
		double w = l.getX1()-l.getX2();
		double h = l.getY1()-l.getY2();
		return Math.sqrt(w*w + h*h);
	}
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		
		// Leaves marking mode and discards the polygon without adding anything.
		if(ae.getSource()==cancelButton)
		{
			mapPanel.data.setMarkingPolygonFlag(false);
			mapPanel.data.setMarkingPolygon(null);
			frame.setVisible(false);
			frame.dispose();
		}
		if(ae.getSource()==saveButton)
		{
			Point startpt = null;
			Point endpt = null;
			// The save-area points are only printed here.
			if(mapPanel.data.isSelectingAreaForSave())
			{
				startpt = mapPanel.data.getSaveAreaStartPt();
				endpt = mapPanel.data.getSaveAreaEndPt();
				System.out.println("startpt:" + startpt + " endpt:" + endpt);
			}
			
			List<Area> buildings = new ArrayList<Area>();
			
			System.out.println("marking poly:" + mapPanel.data.getMarkingPolygon());
			// Requires a marked polygon; with none, markingPolygon is null and nothing is filled.
			if(mapPanel.data.getMarkingPolygon()==null)
			{
				return;
			}
			// The polygon's points are copied into int arrays so that java.awt.Polygon can test
			// whether candidate centres lie inside the border.
			int polysize = mapPanel.data.getMarkingPolygon().getPoints().size();
			int [] xs = new int[polysize];
			int [] ys = new int[polysize];
			
			int i=0;
			for(Point pt: mapPanel.data.getMarkingPolygon().getPoints())
			{
				xs[i]=pt.x;
				ys[i]=pt.y;
				i++;
			}
			Polygon polyborder = new Polygon(xs, ys, xs.length);
			
			// The index wraps with (i+1)%polysize, so the last point joins the first and the
			// polygon is closed.
			for(i=0; i<polysize; i++)
			{
				Line2D l = new Line2D.Double(mapPanel.data.getMarkingPolygon().getPoints().get(i).getX(), mapPanel.data.getMarkingPolygon().getPoints().get(i).getY(),
						mapPanel.data.getMarkingPolygon().getPoints().get((i+1)%polysize).getX(), mapPanel.data.getMarkingPolygon().getPoints().get((i+1)%polysize).getY());
				double length = getLineLength(l);
				double count = 0;
				// count is a distance along the x axis from the edge's left end, not along the
				// edge itself. An edge whose two ends share an x value gets no buildings, because
				// the loop body never runs.
				while(count<Math.abs(l.getX2()-l.getX1()))
				{
				
					double rnd = Math.random()*100;

					int buildingtype=-1;
					// Cumulative choice: with weights 20,20,20,20,20 and rnd 47.3, the running
					// totals 20 and 40 fail and 60 passes, so type 2 is chosen.
					int pct = (Integer)percentSpinner[0].getValue();
					System.out.println(rnd);
					if(rnd<pct)
					{
						buildingtype=0;
					}
					else
					{
						pct+=(Integer)percentSpinner[1].getValue();
						if(rnd<pct)
						{
							buildingtype=1;
						}
						else
						{
							pct+=(Integer)percentSpinner[2].getValue();
							if(rnd<pct)
							{
								buildingtype=2;
							}
							else
							{
								pct+=(Integer)percentSpinner[3].getValue();
								if(rnd<pct)
								{
									buildingtype=3;
								}
								else
								{
									pct+=(Integer)percentSpinner[4].getValue();
									if(rnd<pct)
									{
										buildingtype=4;
									}
								}
							}
						}
					}
					// If the percentages sum to less than 100, rnd can exceed them all and
					// buildingtype stays -1; a new rnd is then drawn for this spot.
					if(buildingtype<0)
					{
						continue;
					}
					String building = ((KeyedLabel)buildingStyles[buildingtype].getSelectedItem()).key;
					
					int wpct = (Integer)buildingWidthSpinner[buildingtype].getValue();
					int hpct = (Integer)buildingHeightSpinner[buildingtype].getValue();
					int w = (int)(wpct/100.0*300);
					int h = (int)(hpct/100.0*300);
					
					System.out.println("line:"+l.getX1()+","+l.getY1()+" "+l.getX2()+","+l.getY2());
					System.out.println("length:"+length);
					// slope is rise over run in screen coordinates; inverseslope is the slope of
					// the perpendicular.
					double slope = (l.getY2()-l.getY1())/(l.getX2()-l.getX1());
					System.out.println("slope:"+slope);
					double inverseslope = -1.0/slope;//tan(theta)
					double slopeTheta = Math.atan(slope);
					System.out.println("theta2:"+Math.toDegrees(slopeTheta));
					// Converts 1.2 building widths along the edge into an x step. For slope 1, cos
					// 45° is about 0.707, so with w=300 each step is about 254.6 in x, or 360
					// along the edge.
					double stepDist = Math.abs(Math.cos(slopeTheta))*w*1.2;
					
					if(buildingtype>=0)
					{
						// Measuring from the endpoint with the smaller x keeps the walk going left
						// to right whichever way the edge was drawn.
						double dx = count;
						double dy = slope * dx;
						Point2D bpt;
						if(l.getX1()<l.getX2())
						{
							bpt = new Point2D.Double(l.getX1()+dx, l.getY1()+dy);
						}
						else
						{
							bpt = new Point2D.Double(l.getX2()+dx, l.getY2()+dy);
						}

						System.out.println("bpt:"+bpt + " line:"+l.getX1()+","+l.getY1()+" "+l.getX2()+","+l.getY2());
						// For a horizontal edge, inverseslope is -Infinity and theta is -90°, so
						// cpt sits h pixels above the edge point (smaller y).
						double theta = Math.atan(inverseslope);
						System.out.println("theta:"+Math.toDegrees(theta));
						double x = Math.cos(theta)*h;
						double y = Math.sin(theta)*h;
	
						Point2D cpt = new Point2D.Double(bpt.getX()+x, bpt.getY()+y);

						System.out.println("cpt 1:" + cpt);
						// The centre is tried on one side of the edge and then on the other, so
						// buildings land inside the polygon. If both sides fall outside, this spot
						// is skipped.
						if(!polyborder.contains(cpt))
						{
							cpt = new Point2D.Double(bpt.getX()-x, bpt.getY()-y);
							System.out.println("cpt 2:" + cpt);
							if(!polyborder.contains(cpt))
							{
								count+=stepDist;
								continue;
							}
						}
						System.out.println("deg:"+(int)Math.toDegrees(Math.atan(-slope)));
						
						// Axis-aligned w by h rectangle centred on cpt; w/2 and h/2 use integer
						// division. It is rotated by atan(-slope) radians about its centre, and
						// the same angle in whole degrees is stored on the MapItem.
						Path2D rect = new Path2D.Double();
						rect.moveTo(cpt.getX()-w/2, cpt.getY()-h/2);
						rect.lineTo(cpt.getX()+w/2, cpt.getY()-h/2);
						rect.lineTo(cpt.getX()+w/2, cpt.getY()+h/2);
						rect.lineTo(cpt.getX()-w/2, cpt.getY()+h/2);
						AffineTransform atx = AffineTransform.getRotateInstance(Math.atan(-slope), cpt.getX(), cpt.getY());
						Shape atshape = atx.createTransformedShape(rect);
						
						// The path has one moveTo and three lineTo segments, so four corner points
						// are collected from the first two coordinates of each segment.
						PathIterator pi = atshape.getPathIterator(null);
						List<Point2D> pts = new ArrayList<Point2D>();
						while(pi.isDone()!=true)
						{
							double [] d = new double[6];
							pi.currentSegment(d);
							pts.add(new Point2D.Double(d[0],d[1]));
							pi.next();
						}
						
						int [] sx = new int[pts.size()];
						int [] sy = new int[pts.size()];
						for(int ptIndex=0; ptIndex<pts.size(); ptIndex++)
						{
							sx[ptIndex] = (int)pts.get(ptIndex).getX();
							sy[ptIndex] = (int)pts.get(ptIndex).getY();
						}
						
						String texture = "";
						Rectangle myrect = new Rectangle((int)cpt.getX(), (int)cpt.getY(), wpct*300, hpct*300);
						boolean intersected=false;
						// Overlap is checked only against footprints placed earlier in this click,
						// not against items already on the map. Any non-empty intersection rejects
						// the new footprint.
						for(Area a: buildings)
						{
							Area areanew = new Area(atshape);
							System.out.println(a.getBounds() + " intersects " + areanew.getBounds());
							areanew.intersect(a);
							if(!areanew.isEmpty())
							{
								intersected=true;
							}
						}
						if(intersected)
						{
							count+=stepDist;
							continue;
						}
						
						// A footprint is recorded only after it passes the border and overlap
						// checks.
						buildings.add(new Area(atshape));
						
						if("Texture".equals(fillCombo[buildingtype].getSelectedItem()))
						{
							texture = (String)textureCombo[buildingtype].getSelectedItem();
						}
						// The item is centred at the truncated cpt, with size given as the width
						// and height percentages and the rotation in degrees. Its id is derived
						// from the centre and the map size.
						MapItem mi = new MapItem(building, "", new Point((int)cpt.getX(), (int)cpt.getY()), 
								buildingLineColors[buildingtype].getSelectedColor(), buildingColors[buildingtype].getSelectedColor(), 1, wpct, hpct, 
								(int)Math.toDegrees(Math.atan(-slope)),
								Color.BLACK, Color.LIGHT_GRAY, MapItem.generateId(cpt.getX(), cpt.getY(), mapPanel.data.getMapSize().width, mapPanel.data.getMapSize().height));
						mapPanel.data.addMapItem(mi);
						mapPanel.repaint();
					}
					
					// Advances to the next spot along the edge after a building is placed; the
					// rejection paths above advance by the same step before continuing.
					count+=stepDist;
				}
			}
			// A completed fill leaves marking mode and closes the dialog. The early return above,
			// taken when no polygon is marked, leaves the dialog open.
			mapPanel.data.setMarkingPolygonFlag(false);
			mapPanel.data.setMarkingPolygon(null);
			mapPanel.repaint();
			System.out.println("terrain expansion done");
			frame.dispose();
		}
	}
	
	/**
	 * Returns true as soon as any edge of an existing polygon crosses any edge of buildingpoly. A
	 * polygon lying wholly inside another has no crossing edges, so it is not counted as
	 * overlapping.
	 */
	public boolean checkOverlap(List<Polygon> buildings, Polygon buildingpoly)
	{
		for(Polygon p: buildings)
		{
			for(int i=0; i<p.npoints; i++)
			{
				int nextI = (i+1)%p.npoints;
				for(int j=0; j<buildingpoly.npoints; j++)
				{
					int nextJ=(j+1)%buildingpoly.npoints;
					if(Line2D.linesIntersect(p.xpoints[i], p.ypoints[i], p.xpoints[nextI], p.ypoints[nextI], 
							buildingpoly.xpoints[j], buildingpoly.ypoints[j], buildingpoly.xpoints[nextJ], buildingpoly.ypoints[nextJ]))
					{
						System.out.println("overlapped:" + p.xpoints[i]+","+p.ypoints[i]+":"+p.xpoints[nextI]+","+p.ypoints[nextI] + "   " + buildingpoly.xpoints[j]+","+buildingpoly.ypoints[j]+":"+buildingpoly.xpoints[nextJ]+","+buildingpoly.ypoints[nextJ]);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	@Override
	public void windowActivated(WindowEvent e) {
		
	}

	@Override
	public void windowClosed(WindowEvent e) {
		
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Closing the window only clears the save-area selection flag; the marking flag and
		// polygon stay as they are.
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
