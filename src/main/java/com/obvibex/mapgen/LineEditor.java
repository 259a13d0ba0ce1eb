/*
 * Turns mouse events on the map panel into edits of a line. With no line selected, a click picks
 * the nearest line and loads its settings into the toolbar; with a line selected, presses, clicks
 * and drags add, insert, move and delete its points. Mouse positions are converted from pixels
 * into map units of 300 per hex width and height before they are compared with stored points.
 * mousePressed sets the state that later events read: it picks the point under the cursor for
 * right-button moves and deletes, and near an end of the line it chooses prepend or append mode.
 * decorateCurrentLine marks the selected line's points when painting.
 */
package com.obvibex.mapgen;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * edit mode for lines: select a line, then add, insert, drag and delete its points.
 */
public class LineEditor {
    MapPanel mapPanel;
    /**
     * -1 adds new points at the start of the line, 1 at the end, and 0 adds none. Only
     * mousePressed changes it, so the mode lasts across later clicks and drags.
     */
    int prependOrPostpend = 0;
    /**
     * Point of the current line under a right-button press. It is the list's own object, so moving
     * it edits the line in place. Cleared on release.
     */
    Point selectedPointDrag;
    /**
     * Same point as the drag selection, kept until the following click so that a right click can
     * delete it.
     */
    Point selectedPointClick;
    /**
     * Set when a press has just chosen prepend or append mode, so the click or first drag event of
     * that same gesture adds no point at the end being grabbed. The click and drag handlers both
     * clear it.
     */
    boolean justsetlinepoint = false;
    
    public LineEditor(MapPanel hmp){
        mapPanel = hmp;
    }
    
    public void mouseClicked(MouseEvent me){

          // Pixels to map units. With a hex width of 60, x = 30 becomes 30 * 300 / 60 = 150.
          Point2D pt = new Point2D.Double( (int)((me.getX()*300.0)/mapPanel.getHexWidth()), (int) (( me.getY()*300.0 )/mapPanel.getHexHeight()) );

          if(mapPanel.getCurrentLine()==null){
              /*any point so close is good enough*/
              double minDistance = Double.MAX_VALUE;
              Line closestline = null;
              // Checks every segment of every line and keeps the line with the smallest distance.
              // Distances of Double.MAX_VALUE are skipped.
              for( Line l : mapPanel.data.getLinesx() ){
                  for( int i=0; i < l.getPoints().size()-1; i++ ){

                    double dist = mapPanel.distancePtToLine((int)pt.getX(), (int)pt.getY(), l.getPoints().get(i), l.getPoints().get(i + 1));
                    if( dist == Double.MAX_VALUE )
                        continue;
                    if( dist  < minDistance ){
                        minDistance = dist;
                        closestline = l;
                    }
                  }
                  //lines of one or two points: check the points themselves
                 if( l.getPoints().size() > 0 && l.getPoints().size() <= 2 ){
                    double dist = pt.distance(l.getPoints().get(0));
                    if( dist != Double.MAX_VALUE && dist < minDistance ){
                        minDistance = dist;
                        closestline = l;
                    }
                    if( l.getPoints().size() == 2 ){
                        dist = pt.distance(l.getPoints().get(1));
                        if( dist == Double.MAX_VALUE )
                            continue;
                        if( dist < minDistance ){
                            minDistance = dist;
                            closestline = l;
                        }
                    }
                 }
              }
              // A line is selected only if it lies within 40 map units of the click. Plain lines
              // fill the arbitrary-line controls. Lines whose tags start with a known setting's
              // tags fill only the GM-only box and the hash-invert button.
              if( closestline !=null && minDistance <40 ){
                  mapPanel.setCurrentLine(closestline);
                  if( !closestline.isStyled()){
                   mapPanel.hexBar.getArbLineColorChooser().setSelectedColor(closestline.getColor());
                   mapPanel.hexBar.setArbLineStyle(closestline.getStyle());
                   mapPanel.hexBar.setArbLineTypes(closestline.getTags());
                   // Width is stored in map units, so it is turned back into pixels: a width of 30
                   // with a hex width of 60 gives 6.
                   mapPanel.hexBar.setArbLineWidth(closestline.getWidth() * mapPanel.getHexWidth() / 300.0);
                   mapPanel.hexBar.getStyledLineHashInvertButton().setSelected(closestline.isHashInverted());


                  }else{
                   mapPanel.hexBar.getGMOnlyCheckBox().setSelected(closestline.getTags().contains("gm_only"));
                   mapPanel.hexBar.getStyledLineHashInvertButton().setSelected(closestline.isHashInverted());
                  }


              }

              // Repaints even when no line was near enough to select.
              mapPanel.repaint();

          }else if( me.getButton()==MouseEvent.BUTTON3){
              System.out.println("right mouse click");
              // selectedPointClick comes from the preceding right-button press. If no point was in
              // range it is null, and nothing is deleted.
              if( selectedPointClick != null ){
                  System.out.println("deleting point");
                mapPanel.data.removePointFromLine(mapPanel.getCurrentLine(), selectedPointClick);
                mapPanel.repaint();
              }
          }else if( me.isShiftDown() ){
              //insert point in a line

                double minDistance = Double.MAX_VALUE;
                int closestpointnum = -1;
                // The new point goes at the larger index of the two points nearest the click. When
                // those two are neighbours, say 3 and 4, it lands at index 4, between them. On a
                // one-point line the second index stays -1, so the point goes to index 0.
                for (int i = 0; i < mapPanel.getCurrentLine().getPoints().size(); i++) {

                    double dist = pt.distance(mapPanel.getCurrentLine().getPoints().get(i));
                    if (dist < minDistance) {
                        minDistance = dist;
                        closestpointnum = i;
                    }
                }
                System.out.println("closestpointnum:" + closestpointnum);
                // get closest 2 line pts
                if( closestpointnum >=0 ){
                    int secondclosestpointnum = -1;
                    minDistance = Double.MAX_VALUE;
                    for( int i=0; i < mapPanel.getCurrentLine().getPoints().size(); i++ ){
                        if( closestpointnum == i )
                            continue;
                        double dist = pt.distance(mapPanel.getCurrentLine().getPoints().get(i));
                        if( dist < minDistance ){
                            minDistance = dist;
                            secondclosestpointnum = i;
                        }
                    }
                System.out.println("secondclosestpointnum:" + secondclosestpointnum);
                System.out.println("max:" + Math.max(closestpointnum, secondclosestpointnum));

                    mapPanel.getCurrentLine().getPoints().add(Math.max(closestpointnum, secondclosestpointnum), new Point((int) pt.getX(), (int) pt.getY()));
                    mapPanel.repaint();
                }

          }
         else {
          // Skipped for the click that ends the press which set the mode, so grabbing an end does
          // not drop a point on top of it.
          if( ! justsetlinepoint ){
        if( prependOrPostpend == -1 ){
              if( mapPanel.getCurrentLine().isSnapToVertex() ){
                  // Round to nearest hexVertex

                int x = (int)( ((int)((me.getX() + mapPanel.getHexWidth()/8.0)/(mapPanel.getHexWidth()/4.0))) * (mapPanel.getHexWidth()/4.0) * 300.0 / mapPanel.getHexWidth() );
                // x rounds to the nearest quarter of a hex width and y to the nearest half hex
                // height, and both are then scaled to map units, giving multiples of 75 and 150.
                // With a hex width of 80, a click at x = 45 gives (45 + 10) / 20 = 2.75, truncated
                // to 2, which is 40 pixels or 150 units.
                int y = (int)( ((int)((me.getY() + mapPanel.getHexHeight()/4.0)/(mapPanel.getHexHeight()/2.0))) * (mapPanel.getHexHeight()/2.0) * 300.0 / mapPanel.getHexHeight() );

                  mapPanel.data.addPointToLine(mapPanel.getCurrentLine(), 0, new Point(x, y));
              }else{
                  mapPanel.getCurrentLine().getPoints().add(0, new Point((int) pt.getX(), (int) pt.getY()));
              }
                  System.out.println("prepended");
                  mapPanel.repaint();

        }else if( prependOrPostpend==1 ){
              if( mapPanel.getCurrentLine().isSnapToVertex() ){
                  // Round to nearest hexVertex

                int x = (int)( ((int)((me.getX() + mapPanel.getHexWidth()/8.0)/(mapPanel.getHexWidth()/4.0))) * (mapPanel.getHexWidth()/4.0) * 300.0 / mapPanel.getHexWidth() );
                int y = (int)( ((int)((me.getY() + mapPanel.getHexHeight()/4.0)/(mapPanel.getHexHeight()/2.0))) * (mapPanel.getHexHeight()/2.0) * 300.0 / mapPanel.getHexHeight() );

                  // Snapped the same way as in the prepend branch above.
                  mapPanel.getCurrentLine().getPoints().add(new Point( x, y ));
              }else{
                  mapPanel.getCurrentLine().getPoints().add(new Point((int) pt.getX(), (int) pt.getY()));
              }
              System.out.println("prepended");
              mapPanel.repaint();
         }
          }
          // Cleared on every click, so only one event is suppressed after a mode change.
          justsetlinepoint = false;
         }
          // A right-click selection applies to the one click that follows it only.
          selectedPointClick = null;

     }
    

    public void mouseDragged(MouseEvent me){
        System.out.println( ((me.getButton()==MouseEvent.BUTTON3)) + "mousedragged:" + selectedPointDrag );

          Point2D pt = new Point2D.Double( (int)((me.getX()*300.0)/mapPanel.getHexWidth()), (int) (( me.getY()*300.0 )/mapPanel.getHexHeight()) );

	 // A drag moves the selected point only when the modifiers are exactly the right button, with
	 // no other key or button held.
	 if( me.getModifiers()==InputEvent.BUTTON3_MASK ){
		 //mouse is dragging with right-click
		 if( selectedPointDrag!=null ){
                     System.out.println( "moving pt");

                     if( mapPanel.getCurrentLine().isSnapToVertex() ){
                  // Round to nearest hexVertex

                                 int x = (int)( ((int)((me.getX() + mapPanel.getHexWidth()/8.0)/(mapPanel.getHexWidth()/4.0))) * (mapPanel.getHexWidth()/4.0) * 300.0 / mapPanel.getHexWidth() );
                                 int y = (int)( ((int)((me.getY() + mapPanel.getHexHeight()/4.0)/(mapPanel.getHexHeight()/2.0))) * (mapPanel.getHexHeight()/2.0) * 300.0 / mapPanel.getHexHeight() );


                  // Moves the point object in place, so the line changes without any call to the
                  // map data.
                  selectedPointDrag.setLocation( x,  y);

              }else{
                  selectedPointDrag.setLocation(pt.getX(), pt.getY());
              }
                     mapPanel.repaint();
                 }

	 }
                  // Outside snap mode, every drag event in prepend or append mode that is not
                  // moving a point adds a point, drawing freehand.
                  if( ! justsetlinepoint && selectedPointDrag == null && mapPanel.getCurrentLine() != null ){
            if( !mapPanel.getCurrentLine().isSnapToVertex() ){
             if( prependOrPostpend == -1 ){
                  mapPanel.data.addPointToLine(mapPanel.getCurrentLine(), 0, new Point((int) pt.getX(), (int) pt.getY()));
                  mapPanel.repaint();


             }else if( prependOrPostpend==1 ){
                 // Inserting at index size puts the point at the end of the line.
                 mapPanel.data.addPointToLine(mapPanel.getCurrentLine(), mapPanel.getCurrentLine().getPoints().size(), new Point((int) pt.getX(), (int) pt.getY()));
                  mapPanel.repaint();
             }
           }
         }
         // Clearing here means only the first drag event after a mode change is skipped.
         justsetlinepoint = false;
     }
     
     public void mousePressed(MouseEvent me){
             if( mapPanel.getCurrentLine() == null )//wouldnt have a creation style
                 return;
          Point2D pt = new Point2D.Double( (int)((me.getX()*300.0)/mapPanel.getHexWidth()), (int) (( me.getY()*300.0 )/mapPanel.getHexHeight()) );
          // A hit radius of 900 / hexHeight map units equals 3 screen pixels vertically; with a
          // hex height of 60 that is 15 units. Each nearer point replaces the last, so the nearest
          // point within the radius wins.
          double minDistance = 900.0/mapPanel.getHexHeight();
          Point closestPoint = null;
          //find closest point, should be within ~3 pixels
          for( int i=0; i < mapPanel.getCurrentLine().getPoints().size(); i++ ){

             double dist = pt.distance(mapPanel.getCurrentLine().getPoints().get(i));
             if( dist < minDistance ){
                 minDistance = dist;
                 closestPoint = mapPanel.getCurrentLine().getPoints().get(i);
             }
           }
           // A right press records the nearest point for dragging and for deletion on the
           // following click. It records null when no point is in range.
           if( me.getButton() == MouseEvent.BUTTON3 ){
              System.out.println("set selectedPoint");

              selectedPointDrag = closestPoint;
              selectedPointClick = closestPoint;
          }else if( closestPoint!= null && ! me.isShiftDown() ){
              System.out.println("have a closest point");
              System.out.println( closestPoint + ":::" + mapPanel.getCurrentLine().getPoints().get(0));
      System.out.println( closestPoint + ":::" + mapPanel.getCurrentLine().getPoints().get(mapPanel.getCurrentLine().getPoints().size()-1));
              // A point counts as the start if it is the first point, one of the first two on
              // lines of more than 3 points, or one of the first three on lines of more than 5.
              // Comparing with == works because closestPoint is taken from the same list.
              if( closestPoint == mapPanel.getCurrentLine().getPoints().get(0) ||
                  (mapPanel.getCurrentLine().getPoints().size()>3 && closestPoint == mapPanel.getCurrentLine().getPoints().get(1)) ||
                  (mapPanel.getCurrentLine().getPoints().size()>5 && closestPoint == mapPanel.getCurrentLine().getPoints().get(2)) ){

                  prependOrPostpend=-1;
                  justsetlinepoint = true;
                          System.out.println("prepending mode");
              }

              // Checked after the start test, so a point that matches both, such as the only point
              // of a one-point line, leaves append mode set.
              if( closestPoint == mapPanel.getCurrentLine().getPoints().get(mapPanel.getCurrentLine().getPoints().size()-1) ||
                  (mapPanel.getCurrentLine().getPoints().size()>3 && closestPoint == mapPanel.getCurrentLine().getPoints().get(mapPanel.getCurrentLine().getPoints().size()-2)) ||
                  (mapPanel.getCurrentLine().getPoints().size()>5 && closestPoint == mapPanel.getCurrentLine().getPoints().get(mapPanel.getCurrentLine().getPoints().size()-3)) ){

                  prependOrPostpend=1;
                  justsetlinepoint = true;
                  System.out.println("postpending mode");
              }

          }
     }
     public void mouseReleased(MouseEvent me){
         // Ends a move, so later drags draw freehand again instead of moving the point.
         selectedPointDrag=null;
     }
     
    public void decorateCurrentLine( Graphics g ){
          if( mapPanel.getCurrentLine() == null )//wouldnt have a creation style
              return;
          
          for( Point pt : mapPanel.getCurrentLine().getPoints() ){
              // Map units back to pixels, the inverse of the conversion used for mouse input.
              Point nextpt = new Point( (int)(pt.getX()*mapPanel.getHexWidth()/300), (int)(pt.getY()*mapPanel.getHexHeight()/300));
              g.setColor(Color.WHITE);
              // Each point is drawn as a 5-pixel white dot outlined in black.
              g.fillOval((int)nextpt.getX()-3,(int)nextpt.getY()-3,5,5);
              g.setColor(Color.BLACK);
              g.drawOval((int)nextpt.getX()-3,(int)nextpt.getY()-3,5,5);
              
          }  
    }
}
