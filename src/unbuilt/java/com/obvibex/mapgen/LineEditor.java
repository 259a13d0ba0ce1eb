/*
 * Handles mouse editing of the polylines on a MapPanel. Points are stored in units where one hex
 * is 300 wide and 300 high, so each event scales mouse pixels by 300 over the hex size, and
 * drawing scales them back. With no current line, a click selects the nearest line and copies its
 * settings to the toolbar. With a line selected, a press near either end picks prepend or append
 * mode, and later clicks or drags add points at that end. A right press picks a point that a right
 * drag moves and a right click deletes, and a shift click inserts a point. mousePressed must run
 * before the matching click or drag, because it sets the fields they read.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.terrain.Terrain;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class LineEditor {
	MapPanel mapPanel;
	// -1 adds new points at the start of the line, 1 at the end, 0 adds none
	int prependOrPostpend = 0;
	/**
	 * Point grabbed by a right press. A right drag moves it, and mouseReleased clears it.
	 */
	Point selectedPointDrag;
	/**
	 * Point grabbed by a right press for a right click to delete. It is cleared at the end of
	 * every click.
	 */
	Point selectedPointClick;
	/**
	 * Set when a press chooses the prepend or append mode, so that the click or drag right after
	 * it skips adding a point. Both handlers reset it.
	 */
	boolean justsetlinepoint = false;

	public LineEditor(MapPanel hmp) {
		mapPanel = hmp;
	}

	public void mouseClicked(MouseEvent me) {
		// take the mouse point, which is in editor pixels, and scale it so its location is as if the terrain is 300px wide.
		Point2D pt = new Point2D.Double(
				(int) (me.getX() * 300.0 / Terrain.getHexWidth()),
				(int) (me.getY() * 300.0 / Terrain.getHexHeight()));

		// Nearest-line search. Each segment is measured with distancePtToLine, and results equal
		// to Double.MAX_VALUE are ignored. Lines with one or two points are also measured to their
		// end points, since a one-point line has no segment at all.
		if (mapPanel.currentLine == null) {
			double minDistance = Double.MAX_VALUE;
			Line closestline = null;
			for (Line l : mapPanel.lines) {				
				for (int i = 0; i < l.points.size() - 1; i++) {
					double d = mapPanel.distancePtToLine((int)pt.getX(), (int)pt.getY(), l.points.get(i), l.points.get(i + 1));
					if (d != Double.MAX_VALUE && d < minDistance) {
						minDistance = d;
						closestline = l;
					}
				}
				if (l.points.size() > 0 && l.points.size() <= 2) {
					double d = pt.distance(l.points.get(0));
					if (d != Double.MAX_VALUE && d < minDistance) {
						minDistance = d;
						closestline = l;
					}
					if (l.points.size() == 2) {
						d = pt.distance(l.points.get(1));
						if (d != Double.MAX_VALUE && d < minDistance) {
							minDistance = d;
							closestline = l;
						}
					}
				}
			}

			// The 40 is in 300-per-hex units. With a hex 60 pixels wide, that is 40*60/300 = 8
			// pixels.
			if (closestline != null && minDistance < 40) {
				mapPanel.currentLine = closestline;
				// For an unstyled line the toolbar gets its colour, style, type and width. The
				// width goes back to pixels, so 30 units with a 60-pixel hex becomes 6.0. A styled
				// line only updates the GM-only and hash-invert controls.
				if (!closestline.isStyled()) {


					mapPanel.hexBar.getArbLineColorChooser().setSelectedColor(closestline.getColor());
					mapPanel.hexBar.setArbLineStyle(closestline.getStyleString());
					mapPanel.hexBar.setArbLineTypes(closestline.getType());
					mapPanel.hexBar.setArbLineWidth((closestline.getWidth()*Terrain.getHexWidth()/300.0));
					mapPanel.hexBar.getStyledLineHashInvertButton().setSelected(closestline.isHashInverted);
				}
				else {

					mapPanel.hexBar.getGMOnlyCheckBox().setSelected(closestline.type.contains("gm_only"));
					mapPanel.hexBar.getStyledLineHashInvertButton().setSelected(closestline.isHashInverted);
				}
			}
			mapPanel.repaint();
		}
		else if (me.getButton() == MouseEvent.BUTTON3) {
			System.out.println("right mouse click");
			if (selectedPointClick != null) {
				System.out.println("deleting point");
				mapPanel.currentLine.points.remove(selectedPointClick);
				mapPanel.repaint();
			}
		}
		else {

			// A shift click inserts at the larger index of the nearest and second-nearest points.
			// With the nearest at 3 and the second at 4, the new point lands at index 4, between
			// them. With only one point, the second index stays -1, so the new point goes in front
			// at 0.
			if (me.isShiftDown()) {
				double minDistance = Double.MAX_VALUE;
				int closestpointnum = -1;
				for (int i = 0; i < mapPanel.currentLine.points.size(); i++) {

					double d = pt.distance(mapPanel.currentLine.points.get(i));
					if (d < minDistance) {
						minDistance = d;
						closestpointnum = i;
					}
				}

				System.out.println("closestpointnum:" + closestpointnum);

				if (closestpointnum >= 0) {
					int secondclosestpointnum = -1;
					minDistance = Double.MAX_VALUE;

					for (int i = 0; i < mapPanel.currentLine.points.size(); i++) {
						if (closestpointnum != i) {
							double d = pt.distance(mapPanel.currentLine.points.get(i));
							if (d < minDistance) {
								minDistance = d;
								secondclosestpointnum = i;
							}
						}
					}

					System.out.println("secondclosestpointnum:" + secondclosestpointnum);


					System.out.println("max:" + Math.max(closestpointnum, secondclosestpointnum));
					mapPanel.currentLine.points.add(Math.max(closestpointnum, secondclosestpointnum), new Point((int) pt.getX(), (int) pt.getY()));
					mapPanel.repaint();
				}
			}
			else {
				if(!justsetlinepoint) {
					if (prependOrPostpend == -1) {
							// Snapping rounds x to the nearest quarter of the hex width and y to
							// the nearest half of the hex height, then converts to units. With an
							// 80-pixel hex and x = 47, (47+10)/20 = 2.85, which truncates to 2.
							// That gives 40 pixels, which is 40*300/80 = 150 units.
							if (mapPanel.currentLine.isSnapToVertex) {
								// snap to the horizontal, but also snap to the closest of one of 3 offsets for
								// the points of the hex.
								int x = (int) (
										(int)((me.getX() + Terrain.getHexWidth()/8.0)/(Terrain.getHexWidth()/4.0)) * (Terrain.getHexWidth()/4.0)
										*300.0/Terrain.getHexWidth());
								// TODO this could be cleaner, but some minor tweaks positions it nicely.
								int y = (int) (
										(int)((me.getY() + Terrain.getHexHeight()/4.0)/(Terrain.getHexHeight()/2.0)) * (Terrain.getHexHeight()/2.0)
										*300.0/Terrain.getHexHeight());
								// In prepend mode the new point goes to index 0, the start of the
								// list.
								mapPanel.currentLine.points.add(0, new Point(x, y));
							}
							else {
								mapPanel.currentLine.points.add(0, new Point((int) pt.getX(), (int) pt.getY()));
							}
							System.out.println("prepended");
							mapPanel.repaint();
					}
					else if (prependOrPostpend == 1) {
						if (mapPanel.currentLine.isSnapToVertex) {
							// snap to the horizontal, but also snap to the closest of one of 3 offsets for
							// the points of the hex.
							int x = (int) (
									(int)((me.getX() + Terrain.getHexWidth()/8.0)/(Terrain.getHexWidth()/4.0)) * (Terrain.getHexWidth()/4.0)
									*300.0/Terrain.getHexWidth());
							// TODO this could be cleaner, but some minor tweaks positions it nicely.
							int y = (int) (
									(int)((me.getY() + Terrain.getHexHeight()/4.0)/(Terrain.getHexHeight()/2.0)) * (Terrain.getHexHeight()/2.0)
									*300.0/Terrain.getHexHeight());
							// In append mode the new point goes to the end of the list.
							mapPanel.currentLine.points.add(new Point(x, y));
						}
						else {
							mapPanel.currentLine.points.add(new Point((int) pt.getX(), (int) pt.getY()));
						}
						System.out.println("prepended");
						mapPanel.repaint();
					}
				}
				// Clearing the flag here means only the one click right after the mode-setting
				// press is skipped.
				justsetlinepoint = false;
			}
		}
		selectedPointClick = null;
	}

	/**
	 * Moves the grabbed point during a right drag, or adds freehand points at the active end
	 * during other drags.
	 */
	public void mouseDragged(MouseEvent me) {
		System.out.println((me.getButton() == MouseEvent.BUTTON3) + "mousedragged:" + selectedPointDrag);
		Point2D pt = new Point2D.Double(
				(int) (me.getX() * 300.0 / Terrain.getHexWidth()),
				(int) (me.getY() * 300.0 / Terrain.getHexHeight()));

		// Equality with BUTTON3_MASK means the right button is held and no modifier key is
		// pressed.
		if (me.getModifiers() ==  MouseEvent.BUTTON3_MASK && selectedPointDrag != null) {
			System.out.println("moving pt");
			if (mapPanel.currentLine.isSnapToVertex) {
				// snap to the horizontal, but also snap to the closest of one of 3 offsets for
				// the points of the hex.
				int x = (int) (
						(int)((me.getX() + Terrain.getHexWidth()/8.0)/(Terrain.getHexWidth()/4.0)) * (Terrain.getHexWidth()/4.0)
						*300.0/Terrain.getHexWidth());
				// TODO this could be cleaner, but some minor tweaks positions it nicely.
				int y = (int) (
						(int)((me.getY() + Terrain.getHexHeight()/4.0)/(Terrain.getHexHeight()/2.0)) * (Terrain.getHexHeight()/2.0)
						*300.0/Terrain.getHexHeight());
				selectedPointDrag.setLocation(x, y);
			}
			else {
				selectedPointDrag.setLocation(pt.getX(), pt.getY());
			}
			mapPanel.repaint();
		}
		else if(!justsetlinepoint && mapPanel.currentLine != null) {
			if (!mapPanel.currentLine.isSnapToVertex) {
			if (prependOrPostpend == -1) {
					mapPanel.currentLine.points.add(0, new Point((int) pt.getX(), (int) pt.getY()));
					mapPanel.repaint();
			}
			else if (prependOrPostpend == 1) {
					mapPanel.currentLine.points.add(new Point((int) pt.getX(), (int) pt.getY()));
					mapPanel.repaint();
			}
		}
		}
		justsetlinepoint = false;
	}

	public void mousePressed(MouseEvent me) {
		if (mapPanel.currentLine == null)
			return;

		// take the mouse point, which is in editor pixels, and scale it so its location is as if the terrain is 300px wide.
		Point2D pt = new Point2D.Double(
				(int) (me.getX() * 300.0 / Terrain.getHexWidth()),
				(int) (me.getY() * 300.0 / Terrain.getHexHeight()));

		// The pick radius is 900/hexHeight units. Converted back to pixels, that is always 3
		// pixels of vertical distance, whatever the hex size.
		double minDistance = 900.0/Terrain.getHexHeight(); // there's probably a better way to tweak this
		Point closestPoint = null;
		for (int i = 0; i < mapPanel.currentLine.points.size(); i++) {
			double d = pt.distance(mapPanel.currentLine.points.get(i));
			if (d < minDistance) {
				minDistance = d;
				closestPoint = mapPanel.currentLine.points.get(i);
			}
		}
		// A right press stores the nearest point, or null, for both a later drag and a later
		// click.
		if (me.getButton() == MouseEvent.BUTTON3) {
			System.out.println("set selectedPoint");
			selectedPointDrag = closestPoint;
			selectedPointClick = closestPoint;
		}
		else if (closestPoint != null && !me.isShiftDown()) {
			System.out.println("have a closest point");
			// pressing near either end of the line decides whether new points are prepended or postpended
			System.out.println(closestPoint + ":::" + mapPanel.currentLine.points.get(0));
			System.out.println(closestPoint + ":::" + mapPanel.currentLine.points.get(mapPanel.currentLine.points.size() - 1));
			// Points are compared by reference. The end zone grows with the line: the first point,
			// then also the second once there are more than 3 points, then also the third once
			// there are more than 5. Both checks run, so a point that falls in both zones, such as
			// the only point of a one-point line, ends in append mode.
			if (closestPoint == mapPanel.currentLine.points.get(0) ||
					(mapPanel.currentLine.points.size() > 3 && closestPoint == mapPanel.currentLine.points.get(1)) ||
					(mapPanel.currentLine.points.size() > 5 && closestPoint == mapPanel.currentLine.points.get(2))) {
				prependOrPostpend = -1;
				justsetlinepoint = true;
				System.out.println("prepending mode");
			}

			if (closestPoint == mapPanel.currentLine.points.get(mapPanel.currentLine.points.size() - 1) ||
					(mapPanel.currentLine.points.size() > 3 && closestPoint == mapPanel.currentLine.points.get(mapPanel.currentLine.points.size() - 2)) ||
					(mapPanel.currentLine.points.size() > 5 && closestPoint == mapPanel.currentLine.points.get(mapPanel.currentLine.points.size() - 3))) {
				prependOrPostpend = 1;
				justsetlinepoint = true;
				System.out.println("postpending mode");
			}
		}

	}

	public void mouseReleased(MouseEvent me) {
		selectedPointDrag = null;
	}

	/**
	 * Draws each point of the current line as a 5-pixel circle, white inside with a black outline,
	 * after scaling it back to panel pixels.
	 */
	public void decorateCurrentLine(Graphics g) {
		if (mapPanel.currentLine == null)
			return;

		for (Point pt : mapPanel.currentLine.points) {
			Point panelpt = new Point((int) (pt.getX() * Terrain.getHexWidth() / 300.0), (int) (pt.getY() * Terrain.getHexHeight() / 300.0));
			g.setColor(Color.WHITE);
			g.fillOval((int) panelpt.getX() - 3, (int) panelpt.getY() - 3, 5, 5);
			g.setColor(Color.BLACK);
			g.drawOval((int) panelpt.getX() - 3, (int) panelpt.getY() - 3, 5, 5);
		}
	}
}
