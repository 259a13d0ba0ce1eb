/*
 * Edits the point list of the shared static Contour.currentShape from mouse events passed in by a
 * MapPanel, keeping points in map units where one hex measures 300 by 300. With no shape current,
 * a click selects the nearest contour and loads its style into the edit panel. Once a shape is
 * current, mousePressed picks a nearby point and either arms prepend or append mode or marks the
 * point for right-button moving and deleting. Later click and drag events then add, insert, move
 * or delete points, and mouseReleased ends a move. justsetlinepoint stops the click or first drag
 * that follows a mode-setting press from also adding a point.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.terrain.Terrain;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class ContourEditor {
    MapPanel mapPanel;

    /**
     * Set only by mousePressed and never cleared here, so the last chosen end keeps getting points
     * until a press near the other end switches it.
     */
    int prependOrPostpend = 0; //0=neither, -1=prepend, 1=postpend
    Point selectedPointDrag;
    /**
     * Cleared at the end of every click, so a right-click deletion only acts on a point chosen by
     * the press just before it.
     */
    Point selectedPointClick;
    boolean justsetlinepoint = false;

    public ContourEditor(MapPanel hmp) {
        mapPanel = hmp;
    }

    public void mouseClicked(MouseEvent me) {
        // Pixels become truncated map units, e.g. with hex width 60 a click at x=30 gives
        // 30*300/60 = 150.
        Point2D pt = new Point2D.Double((int) (me.getX() * 300.0 / Terrain.getHexWidth()), (int) (me.getY() * 300.0 / Terrain.getHexHeight()));

        if (Contour.currentShape == null) {
            double minDistance = Double.MAX_VALUE;
            Contour closestcontour=null;

            // Measures the click against every segment of every contour and keeps the contour with
            // the smallest distance; a MAX_VALUE result is never taken as a match.
            for(Contour c:mapPanel.contours) {
                for(int i=0;i<c.points.size()-1;i++) {
                    double d = mapPanel.distancePtToLine((int) pt.getX(), (int) pt.getY(),c.points.get(i),c.points.get(i+1));
                    if (d != Double.MAX_VALUE && d < minDistance) {
                        minDistance = d;
                        closestcontour = c;
                    }
                }
                // One- and two-point contours are also measured to their end points, so a
                // single-point contour, which has no segment, can still be picked.
                if (c.points.size()>0 && c.points.size()<=2) {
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
            // The pick radius is 40 map units, about 40/300 of a hex.
            if (closestcontour != null && minDistance < 40) {
                Contour.currentShape =  closestcontour;
                if (Contour.currentShape.border instanceof Color) {
                    mapPanel.hexBar.getEditShapePanel().borderColorChooser.setSelectedColor((Color) Contour.currentShape.border);
                }
                else if (Contour.currentShape.border instanceof String) {
                    mapPanel.hexBar.getEditShapePanel().textureBorderList.setSelectedItem(Contour.currentShape.border);
                }
                if (Contour.currentShape.fill instanceof Color)
                    mapPanel.hexBar.getEditShapePanel().fillColorChooser.setSelectedColor((Color) Contour.currentShape.fill);
                else if (Contour.currentShape.fill instanceof String) {
                    mapPanel.hexBar.getEditShapePanel().textureBorderList.setSelectedItem(Contour.currentShape.fill);
                }

                // Stored width is converted back to pixels with the hex height, e.g. width 150
                // with hex height 60 gives 30.
                int w = (int) (Contour.currentShape.width * Terrain.getHexHeight() / 300.0);
                mapPanel.hexBar.getEditShapePanel().borderWidthSpinner.setValue(new Integer(w));
                // arc shapes
                if (Contour.currentShape.type == 101) {
                    mapPanel.hexBar.getEditShapePanel().arcClosureList.setSelectedIndex(Contour.currentShape.closure);
                    mapPanel.hexBar.getEditShapePanel().extentAngleSpinner.setValue(Contour.currentShape.endangle);
                    mapPanel.hexBar.getEditShapePanel().startAngleSpinner.setValue(Contour.currentShape.startangle);
                }
                // Opacity is scaled by 100 for the spinner, e.g. 0.75 becomes 75.
                mapPanel.hexBar.getEditShapePanel().fillOpacitySpinner.setValue((int) (Contour.currentShape.opacity * 100.0));
            }
            mapPanel.repaint();

        } else {
            // Right click deletes the point that the preceding right-button press found, if any.
            if (me.getButton() == MouseEvent.BUTTON3) {
                System.out.println("right mouse click");
                if (selectedPointClick != null) {
                    System.out.println("deleting point");
                    Contour.currentShape.points.remove(selectedPointClick);
                    mapPanel.repaint();
                }

            } else if (me.isShiftDown()) {
                double minDistance = Double.MAX_VALUE;
                int closestpointnum = -1;
                for (int i = 0; i < Contour.currentShape.points.size(); i++) {
                    double d = pt.distance(Contour.currentShape.points.get(i));
                    if (d< minDistance) {
                        minDistance=d;
                        closestpointnum=i;
                    }
                }
                if (closestpointnum>=0) {
                    int secondclosestpointnum = -1;
                    minDistance = Double.MAX_VALUE;
                    for (int i = 0; i < Contour.currentShape.points.size(); i++) {
                        if (closestpointnum!=i) {
                            double d = pt.distance(Contour.currentShape.points.get(i));
                            if (d < minDistance) {
                                minDistance = d;
                                secondclosestpointnum = i;
                            }
                        }
                    }
                    System.out.println("secondclosestpointnum:" + secondclosestpointnum);
                    System.out.println("max:" + Math.max(closestpointnum, secondclosestpointnum));
                    Contour.currentShape.points.add(Math.max(closestpointnum, secondclosestpointnum), new Point((int) pt.getX(), (int) pt.getY()));
                    mapPanel.repaint();
                }
            } else {
                // A plain click adds a point at the start or end according to the current mode,
                // except right after the press that set that mode.
                if (!justsetlinepoint) {
                    if (prependOrPostpend == -1) {
                        Contour.currentShape.points.add(0, new Point((int) pt.getX(), (int) pt.getY()));
                        mapPanel.repaint();
                    } else if (prependOrPostpend == 1) {
                        Contour.currentShape.points.add(new Point((int) pt.getX(), (int) pt.getY()));
                        mapPanel.repaint();
                    }
                }
                justsetlinepoint = false;
            }
        }
        selectedPointClick=null;
    }

    public void mouseDragged(MouseEvent me) {
        System.out.println((me.getButton()==MouseEvent.BUTTON3)+"mousedragged:"+selectedPointDrag);
        Point2D pt = new Point2D.Double((int) (me.getX() * 300.0 / Terrain.getHexWidth()), (int) (me.getY() * 300.0 / Terrain.getHexHeight()));

        // The modifiers must equal the right-button mask exactly, so a right drag with Shift or
        // Ctrl held does not move anything; the selected Point is the list's own instance, so
        // moving it reshapes the contour.
        if (me.getModifiers()== InputEvent.BUTTON3_MASK) {
            if (selectedPointDrag!=null) {
                System.out.println("moving pt");
                selectedPointDrag.setLocation(pt.getX(), pt.getY());
                mapPanel.repaint();
            }
        }
        // Each left-drag event adds a point in the current mode, which gives freehand drawing; the
        // first event after a mode-setting press is skipped.
        if (!justsetlinepoint && selectedPointDrag == null) {
            if (prependOrPostpend == -1) {
                Contour.currentShape.points.add(0, new Point((int) pt.getX(), (int) pt.getY()));
                System.out.println("prepended");
                mapPanel.repaint();
            } else if (prependOrPostpend == 1) {
                Contour.currentShape.points.add(new Point((int) pt.getX(), (int) pt.getY()));
                System.out.println("prepended");
                mapPanel.repaint();
            }
        }
        justsetlinepoint=false;
    }

    public void mousePressed(MouseEvent me) {
        if (Contour.currentShape == null)
            return;

        Point2D pt = new Point2D.Double((int) (me.getX() * 300.0 / Terrain.getHexWidth()), (int) (me.getY() * 300.0 / Terrain.getHexHeight()));

        // The search radius is 900/hexHeight map units, which is 3 pixels vertically, e.g. 15
        // units when the hex height is 60.
        double minDistance = 900.0 / Terrain.getHexHeight();

        Point closestPoint = null;
        for (int i = 0; i < Contour.currentShape.points.size(); i++) {
            double d = pt.distance(Contour.currentShape.points.get(i));
            if (d< minDistance) {
                minDistance=d;
                closestPoint = Contour.currentShape.points.get(i);
            }
        }
        // A right-button press selects the nearest point for both moving and deleting; it is null
        // when no point lies within the radius.
        if (me.getButton()==MouseEvent.BUTTON3) {
            System.out.println("set selectedPoint");
            selectedPointDrag=closestPoint;
            selectedPointClick=closestPoint;
            justsetlinepoint=false;
        } else if (closestPoint != null && !me.isShiftDown()) {
            // Pressing near the start (first point, second if more than three points, third if
            // more than five) arms prepend mode.
            if (closestPoint == Contour.currentShape.points.get(0) ||
                    (Contour.currentShape.points.size()>3 && closestPoint ==  Contour.currentShape.points.get(1)) ||
                    (Contour.currentShape.points.size()>5 && closestPoint ==  Contour.currentShape.points.get(2))
            ) {
                prependOrPostpend = -1;
                justsetlinepoint=true;
                System.out.println("prepending mode");
            }
            // This check runs after the start check, so on a one-point contour, where the point is
            // both first and last, append mode wins.
            if (closestPoint == Contour.currentShape.points.get(Contour.currentShape.points.size()-1) ||
                    (Contour.currentShape.points.size()>3 && closestPoint ==  Contour.currentShape.points.get(Contour.currentShape.points.size()-2)) ||
                    (Contour.currentShape.points.size()>5 && closestPoint ==  Contour.currentShape.points.get(Contour.currentShape.points.size()-3))
                    ) {
                prependOrPostpend = 1;
                justsetlinepoint=true;
                System.out.println("postpending mode");
            }
        }
    }

    public void mouseReleased(MouseEvent me) {
        // Ends any right-drag move; selectedPointClick is left for the click that follows.
        selectedPointDrag=null;
    }

    /**
     * Draws each point of the current shape as a white dot with a black outline, converting map
     * units back to pixels.
     */
    public void decorateCurrentContour(Graphics g) {
        if (Contour.currentShape == null)
            return;
        for (Point pt : Contour.currentShape.points) {
            Point panelpt = new Point((int) (pt.getX() * Terrain.getHexWidth() / 300), (int) (pt.getY() * Terrain.getHexHeight() / 300));
            g.setColor(Color.WHITE);
            // The 5x5 oval starts 3 pixels up and left of the point, so its centre sits half a
            // pixel from the point.
            g.fillOval((int) (panelpt.getX()) - 3, (int) (panelpt.getY()) - 3, 5, 5);
            g.setColor(Color.BLACK);
            g.drawOval((int) (panelpt.getX()) - 3, (int) (panelpt.getY()) - 3, 5, 5);
        }
    }
}
