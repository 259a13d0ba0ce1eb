/*
 * Handles mouse editing of contours on a MapPanel. Panel pixels are scaled by 300 over the hex
 * width and height, so each hex spans 300 map units. With no current shape, a click selects the
 * nearest contour within 40 units and loads its style into the edit panel. Once a shape is
 * selected, a right press grabs the nearest vertex so a drag can move it or a click can delete it,
 * a shift-click inserts a vertex, and a press near either end sets a prepend or append mode that
 * later clicks and drags then extend. mousePressed runs before the drag and click events, so the
 * fields it sets steer them. decorateCurrentContour draws a handle on each vertex.
 */
package com.obvibex.mapgen;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class ContourEditor {
	MapPanel mapPanel;
	int prependOrPostpend = 0; //-1 == prepend, 1 == postpend
	Point selectedPointDrag;  //If non-null, all mouseDraggedEvents will drag this point
	Point selectedPointClick;  //If non-null, and a subsequent mouseClicked event occurs the point is deleted
	
	/**
	 * mousePressed sets this when it picks an end, so the click or first drag that follows that
	 * same press adds no point; whichever handler sees it then clears it.
	 */
	boolean justsetlinepoint = false;

	public ContourEditor(MapPanel mp) {
		mapPanel = mp;
	}

	public void mouseClicked(MouseEvent me) {
		// For example, with a hex 60 pixels wide, x = 120 pixels becomes 600 map units, which is
		// two hex widths.
		Point2D pt = new Point2D.Double((int) (me.getX() * 300.0 / MapPanel.getHexWidth()), (int) (me.getY() * 300.0 / MapPanel.getHexHeight()));
		if (Contour.currentShape == null) {
			//Need to select the closest shape on the screen and load all the parameters into the "edit shape" pane
			double minDistance = Double.MAX_VALUE;
			Contour closestcontour = null;

			// Every segment of every contour is measured, and a MAX_VALUE result from
			// distancePtToLine never wins.
			for (Contour c : mapPanel.data.getContoursx()) {
				for (int i = 0; i < c.points.size() - 1; i++) {
					double d = mapPanel.distancePtToLine((int) pt.getX(), (int) pt.getY(), c.points.get(i), c.points.get(i + 1));
					if (d != Double.MAX_VALUE && d < minDistance) {
						minDistance = d;
						closestcontour = c;
					}
				}
				if (c.points.size() > 0 && c.points.size() <= 2) {  //handle oval/dot alone.  has no d2
					double d = pt.distance(c.points.get(0));
					if (d != Double.MAX_VALUE && d < minDistance) {
						minDistance = d;
						closestcontour = c;
					}
					if (c.points.size()==2) {
						d = pt.distance(c.points.get(1));
						if (d != Double.MAX_VALUE && d < minDistance) {
							minDistance = d;
							closestcontour = c;
						}
					}
				}
			}

			// Selection needs a distance under 40 map units. A Color border or fill goes to its
			// color chooser and a String goes to its texture list; any other type leaves those
			// controls as they are.
			if (closestcontour != null && minDistance < 40) {
				Contour.currentShape = closestcontour;
				if (Contour.currentShape.getBorder() instanceof Color) {
					mapPanel.hexBar.getEditShapePanel().borderColorChooser.setSelectedColor((Color) Contour.currentShape.getBorder());
				} else if (Contour.currentShape.getBorder() instanceof String) {
					mapPanel.hexBar.getEditShapePanel().textureBorderList.setSelectedItem(Contour.currentShape.getBorder());
				}
				if (Contour.currentShape.getFill() instanceof Color) {
					mapPanel.hexBar.getEditShapePanel().fillColorChooser.setSelectedColor((Color) Contour.currentShape.getFill());
				} else if (Contour.currentShape.getFill() instanceof String) {
					// A fill texture is shown in the fill texture list.
					mapPanel.hexBar.getEditShapePanel().textureFillList.setSelectedItem(Contour.currentShape.getFill());
				}
				// The width is converted from map units to pixels; for example, width 30 with a
				// hex height of 60 gives 6.
				int w = (int) (Contour.currentShape.getWidth() * MapPanel.getHexHeight() / 300.0);
				mapPanel.hexBar.getEditShapePanel().setIsPassable(Contour.currentShape.passable);
				mapPanel.hexBar.getEditShapePanel().borderWidthSpinner.setValue(new Integer(w));

				if (Contour.currentShape.getType() == Contour.OVAL) {
					// The stored closure value is used directly as the list index.
					mapPanel.hexBar.getEditShapePanel().arcClosureList.setSelectedIndex(Contour.currentShape.getClosure());
					mapPanel.hexBar.getEditShapePanel().extentAngleSpinner.setValue(Contour.currentShape.getEndangle());
					mapPanel.hexBar.getEditShapePanel().startAngleSpinner.setValue(Contour.currentShape.getStartangle());
				}
				// The opacity fraction is shown as a percentage, so 0.75 becomes 75.
				mapPanel.hexBar.getEditShapePanel().fillOpacitySpinner.setValue((int) (Contour.currentShape.getOpacity() * 100));
			}
			mapPanel.repaint();

		} else if (me.getButton() == MouseEvent.BUTTON3) {
			System.out.println("right mouse click");
			// Only the vertex grabbed by the right press is removed; List.remove takes the first
			// point with equal coordinates. selectedPointClick is cleared at the end of every
			// click, so one press allows at most one deletion.
			if (selectedPointClick != null) {
				System.out.println("deleting point");
				
				Contour.currentShape.points.remove(selectedPointClick);
				Contour.currentShape.invalidate();
				mapPanel.repaint();				
			}
		} else if (me.isShiftDown()) {
			// The nearest and second-nearest vertices are found, and the new point is inserted at
			// the larger of their two indices, which lands between them when they are adjacent.
			// For example, nearest 3 and second 4 gives an insert at index 4. With only one
			// vertex, the second index stays -1 and the point goes in at 0.
			double minDistance = Double.MAX_VALUE;
			int closestpointnum = -1;
			for (int i = 0; i < Contour.currentShape.points.size(); i++) {

				double d = pt.distance(Contour.currentShape.points.get(i));
				if ((d < minDistance)) {
					minDistance = d;
					closestpointnum = i;
				}
			}
			if (closestpointnum >= 0) {
				int secondclosestpointnum = -1;
				minDistance = Double.MAX_VALUE;
				for (int i = 0; i < Contour.currentShape.points.size(); i++) {
					if (closestpointnum != i) {
						double d = pt.distance(Contour.currentShape.points.get(i));
						if ((d < minDistance)) {
							minDistance = d;
							secondclosestpointnum = i;
						}
					}
				}
				System.out.println("secondclosestpointnum:" + secondclosestpointnum);
				System.out.println("max:" + Math.max(closestpointnum, secondclosestpointnum));
				Contour.currentShape.points.add(Math.max(closestpointnum, secondclosestpointnum), new Point((int) pt.getX(), (int) pt.getY()));
				Contour.currentShape.invalidate();
				mapPanel.repaint();
			}
		} else {
			// When the mode is still 0, no end has been chosen and the click adds nothing.
			if (!justsetlinepoint) {

			if (prependOrPostpend == -1) {
					Contour.currentShape.points.add(0, new Point((int) pt.getX(), (int) pt.getY()));
					Contour.currentShape.invalidate();
					mapPanel.repaint();
				} else if (prependOrPostpend == 1) {
					Contour.currentShape.points.add(new Point((int) pt.getX(), (int) pt.getY()));
					Contour.currentShape.invalidate();
					mapPanel.repaint();
				}
			}
			justsetlinepoint = false;
		}
		selectedPointClick = null;
	}

	public void mouseDragged(MouseEvent me) {
		System.out.println((me.getButton() == MouseEvent.BUTTON3) + "mousedragged:" + selectedPointDrag);		
		Point2D pt = new Point2D.Double((int) (me.getX() * 300.0 / MapPanel.getHexWidth()), (int) (me.getY() * 300.0 / MapPanel.getHexHeight()));
		// A vertex is moved only when the modifiers are exactly the right button. The grabbed
		// Point is the object held in the contour's list, so moving it edits the contour in place.
		if (me.getModifiers() == MouseEvent.BUTTON3_MASK && selectedPointDrag != null) {
			System.out.println("moving pt");			
			selectedPointDrag.setLocation(pt.getX(), pt.getY());
			Contour.currentShape.invalidate();
			mapPanel.repaint();
			return;
		} 

		// Every other drag event extends the contour at the chosen end, unless the mode was just
		// set; this needs a current shape.
		if (!justsetlinepoint) {
		if (prependOrPostpend == -1) {
				Contour.currentShape.points.add(0, new Point((int) pt.getX(), (int) pt.getY()));
				Contour.currentShape.invalidate();
				mapPanel.repaint();
			} else if (prependOrPostpend == 1) {
				Contour.currentShape.points.add(new Point((int) pt.getX(), (int) pt.getY()));
				Contour.currentShape.invalidate();
				mapPanel.repaint();
			}
		}
		// This is cleared on every drag, so only the first event after the press is skipped.
		justsetlinepoint = false;
		
	}

	public void mousePressed(MouseEvent me) {
		// Without a selected shape there are no vertices to pick, so the press is ignored.
		if (Contour.currentShape == null) {
			return;
		}
		Point2D pt = new Point2D.Double((int) (me.getX() * 300.0 / MapPanel.getHexWidth()), (int) (me.getY() * 300.0 / MapPanel.getHexHeight()));
		// The pick radius is 3 pixels expressed in map units; with a hex height of 60 it is 15
		// units. closestPoint stays null if no vertex is that close.
		double minDistance = 900.0 / MapPanel.getHexHeight();
		Point closestPoint = null;
		for (int i = 0; i < Contour.currentShape.points.size(); i++) {
			double d = pt.distance(Contour.currentShape.points.get(i));
			if (d < minDistance) {
				minDistance = d;
				closestPoint = Contour.currentShape.points.get(i);
			}
		}

		// A right press stores the nearest vertex, or null, for both dragging and deleting.
		if (me.getButton() == MouseEvent.BUTTON3) {
			System.out.println("set selectedPoint");

			selectedPointDrag = closestPoint;
			selectedPointClick = closestPoint;
			justsetlinepoint=false;
		} else if (closestPoint != null && !me.isShiftDown()) {

			// A press near the first vertex switches to prepend, as does a press near the second
			// once there are more than 3 points or the third once there are more than 5. The end
			// check below mirrors this for append. Shift-presses are excluded so that insertion
			// does not change the mode. With a single point both checks match, and append wins
			// because it is assigned last.
			if ((closestPoint == Contour.currentShape.points.get(0))
					|| ((Contour.currentShape.points.size() > 3) && (closestPoint == Contour.currentShape.points.get(1)))
					|| ((Contour.currentShape.points.size() > 5) && (closestPoint == Contour.currentShape.points.get(2)))) {
				prependOrPostpend = -1;				
				justsetlinepoint=true;				
				System.out.println("prepending mode");
			}
			if ((closestPoint == Contour.currentShape.points.get(Contour.currentShape.points.size() - 1))
					|| ((Contour.currentShape.points.size() > 3) && (closestPoint == Contour.currentShape.points.get(Contour.currentShape.points.size() - 2)))
					|| ((Contour.currentShape.points.size() > 5) && (closestPoint == Contour.currentShape.points.get(Contour.currentShape.points.size() - 3)))) {
				prependOrPostpend = 1;
				justsetlinepoint = true;
				System.out.println("postpending mode");
			}

		}
	}
	
	public void mouseReleased(MouseEvent me) {
		// Only the drag target is cleared, because AWT delivers the click after the release and
		// the click still needs selectedPointClick to delete the point.
		selectedPointDrag = null;
	}

	public void decorateCurrentContour(Graphics g) {
		if (Contour.currentShape == null) {
			return;
		}
		for (Point pt : Contour.currentShape.points) {
			// Map units are scaled back to panel pixels, and each vertex gets a small white dot
			// with a black outline.
			Point panelpt = new Point((int) (pt.getX() * MapPanel.getHexWidth() / 300.0), (int) (pt.getY() * MapPanel.getHexHeight() / 300.0));
			g.setColor(Color.WHITE);
			g.fillOval((int) panelpt.getX() - 3, (int) panelpt.getY() - 3, 5, 5);
			g.setColor(Color.BLACK);
			g.drawOval((int) panelpt.getX() - 3, (int) panelpt.getY() - 3, 5, 5);
		}
	}
}
