/*
 * Holds one map cell as a terrain type string, an icy flag, a background color and a purpose, and
 * draws it with AWT. paint builds a six-point polygon whose shape depends on the static MAP_MODE.
 * It fills that polygon with a color picked from the type, or from the background color for nation
 * maps, then draws black terrain icons at 0.8 alpha scaled to w and h, then outlines it in dark
 * gray. paintBorder outlines the same polygon in a caller-chosen color. getElevation maps
 * substrings of the type to a number, and getXML writes the type and the icy flag as attributes of
 * a "hex" element.
 */
package com.obvibex.mapgen.terrain;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Hex
{
  /**
   * Type names that paint and getElevation recognize. setType does not check against this list,
   * and paint matches these strings exactly and case-sensitively, so a misspelled name gets no
   * palette color and no icon.
   */
  public static final String[] TYPES = new String[]{
    "Empty",
    "Ocean",
    "Farmland",
    "Grassland",
    "Hills",
    "Mountains",
    "Light Forest",
    "Heavy Forest",
    "Forested Hills",
    "Forested Mountains",
    "Light Evergreen",
    "Heavy Evergreen",
    "Evergreen Hills",
    "Evergreen Mountains",
    "Light Jungle",
    "Heavy Jungle",
    "Jungle Hills",
    "Jungle Mountains",
    "Badlands",
    "Rocky Desert",
    "Sandy Desert",
    "Swamp",
    "Volcano",
    "Icy"
    };
  
  /**
   * Must be non-null before paint or getElevation runs, because both call methods on it directly.
   */
  private String type;
  /**
   * Read only when purpose is NATIONS and the type is neither Empty nor Ocean. It stays gray
   * unless setBackgroundColor changes it.
   */
  private Color backgroundColor = Color.GRAY;
  /**
   * In the terrain palette this turns the fill white for every type except Empty. For Ocean it
   * also adds ice lines over the fill.
   */
  private boolean isIcy;
  
  /**
   * VERTICAL gives flat top and bottom edges with points at left and right. HORIZONTAL gives flat
   * left and right edges with points at top and bottom.
   */
  public enum MODE {
      VERTICAL,
      HORIZONTAL
  };
  /**
   * Static and mutable, so one assignment changes the shape of every hex drawn afterwards. Read it
   * at draw time rather than caching it, so all hexes on one map keep the same geometry.
   */
  public static MODE MAP_MODE = MODE.VERTICAL;
  
  public enum PURPOSE {
	  NONE,
	  TERRAIN,  
	  NATIONS
  }
  
  /**
   * Chooses the fill palette in paint. NONE is caught by the first branch, so it uses the terrain
   * colors.
   */
  private PURPOSE specialPurpose = PURPOSE.NONE;
  /**
   * One shared SRC_OVER composite at 0.8 alpha, so icons let the fill show through slightly.
   */
  private static AlphaComposite translucentComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f);
  
  /**
   * Goes through setType, so any logic later added there also applies on construction.
   */
  public Hex(String t){
    setType(t);
  }
  
  /**
   * Accepts any string without checking it.
   */
  public void setType (String type){
    this.type = type;
  }
  
  public String getType(){
    return type;
  }

  /**
   * Draws only the outline in color c, using the same vertices as paint, so it lines up with a
   * filled hex at the same basex, basey, w and h. It leaves c set on g afterwards.
   */
  public void paintBorder(Graphics g, int basex, int basey, float w, float h, Color c)
  {
      Polygon p;
      
      // Vertical example with basex=0, basey=0, w=20, h=24: xs are 0,5,15,20,15,5 and ys are
      // 12,0,0,12,24,24. That gives a flat top from x=5 to 15 and side points at mid-height.
      if(MAP_MODE==MODE.VERTICAL){
        int[] xs = new int[]{
          basex, 
          (int)(basex + w/4),
          (int)(basex + w*3/4),
          (int)(basex + w), 
          (int)(basex + w*3/4), 
          (int)(basex + w/4)
        };
        int[] ys = new int[]{
          (int)(basey + (h/2)), 
          basey, 
          basey, 
          (int)(basey + (h/2)), 
          (int)(basey + h), 
          (int)(basey + h)
        };
        p = new Polygon(xs,ys,xs.length);
      }
      else{//horizontal orientation
        // Horizontal example with basex=0, basey=0, w=20, h=24: xs are 0,10,20,20,10,0 and ys are
        // 6,0,6,18,24,18. That gives a pointed top and bottom and vertical sides.
        int[] xs = new int[]{
          basex,
          (int)(basex + (w/2)), 
          (int)(basex + w), 
          (int)(basex + w),  
          (int)(basex + (w/2)),
          basex
        };
        // The +.5 before the int cast rounds the quarter heights to the nearest pixel for
        // non-negative values. For example, h=22 gives h/4=5.5, which rounds to 6 instead of
        // truncating to 5.
        int[] ys = new int[]{
          (int)(basey + (h/4) +.5), 
          basey, 
          (int)(basey + (h/4) + .5),
          (int)(basey + (h*3/4) + .5), 
          (int)(basey + h), 
          (int)(basey + (h*3/4) + .5)
        };
        p = new Polygon(xs,ys,xs.length);
      }

      
      g.setColor(c);
      g.drawPolygon(p);

  }
  /**
   * Works in four steps: build the polygon, fill it opaquely, draw icons translucently, then
   * outline it in dark gray. The cast at the composite step requires g to be a Graphics2D. The
   * method leaves g's color set to DARK_GRAY.
   */
  public void paint(Graphics g, int basex, int basey, float w, float h)
  {
      Polygon p;
      
      // Polygon math is identical to paintBorder, so filled hexes and separately drawn borders
      // coincide.
      if(MAP_MODE==MODE.VERTICAL){
        int[] xs = new int[]{
          basex, 
          (int)(basex + w/4),
          (int)(basex + w*3/4),
          (int)(basex + w), 
          (int)(basex + w*3/4), 
          (int)(basex + w/4)
        };
        int[] ys = new int[]{
          (int)(basey + (h/2)), 
          basey, 
          basey, 
          (int)(basey + (h/2)), 
          (int)(basey + h), 
          (int)(basey + h)
        };
        p = new Polygon(xs,ys,xs.length);
      }
      else{//horizontal orientation
        int[] xs = new int[]{
          basex,
          (int)(basex + (w/2)), 
          (int)(basex + w), 
          (int)(basex + w),  
          (int)(basex + (w/2)),
          basex
        };
        int[] ys = new int[]{
          (int)(basey + (h/4) +.5), 
          basey, 
          (int)(basey + (h/4) + .5),
          (int)(basey + (h*3/4) + .5), 
          (int)(basey + h), 
          (int)(basey + (h*3/4) + .5)
        };
        p = new Polygon(xs,ys,xs.length);
      }
      
          // Sets only the fill color. The icons further down are drawn for every purpose, so
          // nation maps still show terrain icons over the nation color.
          if(specialPurpose ==PURPOSE.TERRAIN || specialPurpose == PURPOSE.NONE)
          {
                  // Empty is tested before isIcy so an empty cell stays black even when flagged
                  // icy. isIcy is tested before every other type, so any icy terrain fills white.
                  if (getType().equals("Empty")) {
                          g.setColor(Color.BLACK);
                  }else if(isIcy) {
                          g.setColor(Color.WHITE);
                  }else if (getType().equals("Ocean")) {
                          g.setColor(new Color(0, 102, 153));
                  } else if (getType().equals("Farmland")) {
                          g.setColor(new Color(190, 225, 137));
                  } else if (getType().equals("Grassland")) {
                          g.setColor(new Color(231, 247, 156));
                  } else if (getType().equals("Hills")) {
                          g.setColor(new Color(208, 186, 80));
                  } else if (getType().equals("Mountains")) {
                          g.setColor(new Color(178, 128, 0));
                  } else if (getType().equals("Volcano")) {
                          g.setColor(new Color(218, 143, 0));
                  } else if (getType().equals("Light Forest")) {
                          g.setColor(new Color(149, 198, 99));
                  } else if (getType().equals("Heavy Forest")) {
                          g.setColor(new Color(122, 173, 67));
                  } else if (getType().equals("Forested Hills")) {
                          g.setColor(new Color(142, 189, 82));
                  } else if (getType().equals("Forested Mountains")) {
                          g.setColor(new Color(135, 146, 51));
                  } else if (getType().equals("Light Evergreen")) {
                          g.setColor(new Color(57, 145, 45));
                  } else if (getType().equals("Heavy Evergreen")) {
                          g.setColor(new Color(47, 118, 33));
                  } else if (getType().equals("Evergreen Hills")) {
                          g.setColor(new Color(72, 138, 33));
                  } else if (getType().equals("Evergreen Mountains")) {
                          g.setColor(new Color(102, 118, 33));
                  } else if (getType().equals("Light Jungle")) {
                          g.setColor(new Color(85, 158, 100));
                  } else if (getType().equals("Heavy Jungle")) {
                          g.setColor(new Color(77, 143, 90));
                  } else if (getType().equals("Jungle Hills")) {
                          g.setColor(new Color(70, 133, 82));
                  } else if (getType().equals("Jungle Mountains")) {
                          g.setColor(new Color(54, 113, 66));
                  } else if (getType().equals("Swamp")) {
                          g.setColor(new Color(155, 214, 180));
                  } else if (getType().equals("Badlands")) {
                          g.setColor(new Color(255, 204, 102));
                  } else if (getType().equals("Rocky Desert")) {
                          g.setColor(new Color(240, 225, 113));
                  } else if (getType().equals("Sandy Desert")) {
                          g.setColor(new Color(248, 240, 133));
                  } else if (getType().equals("Icy")) {
                          g.setColor(Color.WHITE);
                  } else {
		  // An unrecognized type is printed to standard output. No color is set, so the fill uses
		  // whatever color g already carried.
		  System.out.println(getType());
                  }
              }//if Terrain or none
            else if(specialPurpose ==PURPOSE.NATIONS || specialPurpose == PURPOSE.NONE) 
              {//sets nation hex color
                  if (getType().equals("Empty")) {
                          g.setColor(Color.BLACK);
                  }else if (getType().equals("Ocean")) {
                          g.setColor(new Color(0, 102, 153));
                  }
                  else{
            g.setColor(backgroundColor);
                  }
              }  
       
      
      
      // The fill happens before the translucent composite is installed, so it is fully opaque.
      g.fillPolygon(p);
      
      // The caller's composite is saved here and restored after the icons, so the Graphics is not
      // left at 0.8 alpha for whatever draws next.
      Graphics2D g2d = (Graphics2D)g; 		//Save current composite
      Composite originalcomposite = g2d.getComposite();
      
      g2d.setComposite(translucentComposite); 	//Set new composite
      //Begin icons drawing over terrain
      
      if(MAP_MODE==MODE.HORIZONTAL){
          // basex and basey are local copies, so this shift moves only the icons. The polygon p
          // was built before the shift, so the fill and the final outline stay in place.
          basex-=2;//icons on horizontal maps are shifted 2 pixels horizontally
          basey+=2;// and vertically
      }
      
      // Icons are laid out on a 20 by 24 unit grid stretched to the hex. With w=40 and h=48, both
      // factors are 2.0, so the mountain peak at unit (12,6) lands at basex+24, basey+12. Because
      // w and h are floats, these divisions are not truncated.
      double wfactor = w/20;
      double hfactor = h/24;
      
      
      //paints blue ice lines across icy ocean hexes
      if(getType().equals("Ocean") && isIcy()){
              g.setColor(new Color(0, 102, 153));
              g.drawLine((int)(basex+7*wfactor), (int)(basey+11*hfactor), (int)(basex+9*wfactor), (int)(basey+10*hfactor));
              g.drawLine((int)(basex+9*wfactor), (int)(basey+10*hfactor), (int)(basex+11*wfactor), (int)(basey+10*hfactor));
              g.drawLine((int)(basex+11*wfactor), (int)(basey+10*hfactor), (int)(basex+13*wfactor), (int)(basey+11*hfactor));
              g.drawLine((int)(basex+13*wfactor), (int)(basey+11*hfactor), (int)(basex+15*wfactor), (int)(basey+11*hfactor));
              g.drawLine((int)(basex+15*wfactor), (int)(basey+11*hfactor), (int)(basex+17*wfactor), (int)(basey+10*hfactor));
      }


      // Icons are chosen with separate ifs on exact type strings. Each type string matches at most
      // one block, so at most one icon is drawn. Empty, Ocean, Farmland and Icy get no icon.
      if(getType().equals("Mountains")){
              g.setColor(Color.BLACK);
              g.drawLine((int)(basex+8*wfactor), (int)(basey+14*hfactor), (int)(basex+12*wfactor), (int)(basey+6*hfactor));
              g.drawLine((int)(basex+12*wfactor), (int)(basey+6*hfactor), (int)(basex+16*wfactor), (int)(basey+14*hfactor));
      }
      // A flat-topped cone from unit 11 to 13 at the top, with a red oval above it spanning 6 by 4
      // units.
      if(getType().equals("Volcano")){
              g.setColor(Color.BLACK);
              g.drawLine((int)(basex+8*wfactor), (int)(basey+14*hfactor), (int)(basex+11*wfactor), (int)(basey+8*hfactor));
              g.drawLine((int)(basex+11*wfactor), (int)(basey+8*hfactor), (int)(basex+13*wfactor), (int)(basey+8*hfactor));
              g.drawLine((int)(basex+13*wfactor), (int)(basey+8*hfactor), (int)(basex+16*wfactor), (int)(basey+14*hfactor));
              g.setColor(Color.RED); //volcano-brightRed
              g.fillOval((int)(basex+9*wfactor),(int)(basey+2*hfactor), (int)(6*wfactor), (int)(4*hfactor));
      }
      // A rounded hump outline traced through five segments from (8,14) up to (11..13,8) and back
      // down to (16,14).
      if(getType().equals("Hills")){
              g.setColor(Color.BLACK);
              g.drawLine((int)(basex+8*wfactor), (int)(basey+14*hfactor), (int)(basex+9*wfactor), (int)(basey+10*hfactor));
              g.drawLine((int)(basex+9*wfactor), (int)(basey+10*hfactor), (int)(basex+11*wfactor), (int)(basey+8*hfactor));
              g.drawLine((int)(basex+11*wfactor), (int)(basey+8*hfactor), (int)(basex+13*wfactor), (int)(basey+8*hfactor));
              g.drawLine((int)(basex+13*wfactor), (int)(basey+8*hfactor), (int)(basex+15*wfactor), (int)(basey+10*hfactor));
              g.drawLine((int)(basex+15*wfactor), (int)(basey+10*hfactor), (int)(basex+16*wfactor), (int)(basey+14*hfactor));
      }

      
      // The trunk starts at unit 9, inside the 8-unit oval that spans y 4 to 12, so only its lower
      // part shows below the crown.
      if(getType().equals("Light Forest")){
            g.setColor(Color.BLACK);
            g.fillOval((int)(basex+8*wfactor), (int)(basey+4*hfactor), (int)(8*wfactor), (int)(8*hfactor)); //forest-topBranch
            g.drawLine((int)(basex+12*wfactor), (int)(basey+9*hfactor), (int)(basex+12*wfactor), (int)(basey+16*hfactor)); //forest-trunk
      }
      // Three crowns: the centre one first, then the left and right ones, which overlap it. The
      // overlapping translucent black therefore looks darker.
      if(getType().equals("Heavy Forest")){
              g.setColor(Color.BLACK);
              g.fillOval((int)(basex+8*wfactor), (int)(basey+3*hfactor), (int)(8*wfactor), (int)(8*hfactor));
              g.drawLine((int)(basex+12*wfactor), (int)(basey+9*hfactor), (int)(basex+12*wfactor), (int)(basey+14*hfactor));
              g.fillOval((int)(basex+4*wfactor), (int)(basey+5*hfactor), (int)(8*wfactor), (int)(8*hfactor));		//forest-topBranch
              g.drawLine((int)(basex+8*wfactor), (int)(basey+9*hfactor), (int)(basex+8*wfactor), (int)(basey+16*hfactor)); //^-trunk
              g.fillOval((int)(basex+12*wfactor), (int)(basey+5*hfactor), (int)(8*wfactor), (int)(8*hfactor));
              g.drawLine((int)(basex+16*wfactor), (int)(basey+9*hfactor), (int)(basex+16*wfactor), (int)(basey+16*hfactor));
      }
      // Forest symbols combined with terrain symbols place a small tree on the left and the plain
      // terrain shape on the right, here the hill hump shifted to units 11 to 18.
      if(getType().equals("Forested Hills")){
              g.setColor(Color.BLACK);
              g.fillOval((int)(basex+5*wfactor), (int)(basey+3*hfactor), (int)(8*wfactor), (int)(8*hfactor));
              g.drawLine((int)(basex+9*wfactor), (int)(basey+9*hfactor), (int)(basex+9*wfactor), (int)(basey+14*hfactor));
              g.drawLine((int)(basex+11*wfactor), (int)(basey+16*hfactor), (int)(basex+12*wfactor), (int)(basey+13*hfactor));
              g.drawLine((int)(basex+12*wfactor), (int)(basey+13*hfactor), (int)(basex+14*wfactor), (int)(basey+11*hfactor));
              g.drawLine((int)(basex+14*wfactor), (int)(basey+11*hfactor), (int)(basex+15*wfactor), (int)(basey+11*hfactor));
              g.drawLine((int)(basex+15*wfactor), (int)(basey+11*hfactor), (int)(basex+17*wfactor), (int)(basey+13*hfactor));
              g.drawLine((int)(basex+17*wfactor), (int)(basey+13*hfactor), (int)(basex+18*wfactor), (int)(basey+16*hfactor));
      }				

      // Same left-hand tree as Forested Hills, with a two-segment peak on the right from (11,16)
      // through (14,10) to (17,16).
      if(getType().equals("Forested Mountains")){
              g.setColor(Color.BLACK);
              g.fillOval((int)(basex+5*wfactor), (int)(basey+3*hfactor), (int)(8*wfactor), (int)(8*hfactor));
              g.drawLine((int)(basex+9*wfactor), (int)(basey+9*hfactor), (int)(basex+9*wfactor), (int)(basey+14*hfactor));
              g.drawLine((int)(basex+11*wfactor), (int)(basey+16*hfactor), (int)(basex+14*wfactor), (int)(basey+10*hfactor));
              g.drawLine((int)(basex+14*wfactor), (int)(basey+10*hfactor), (int)(basex+17*wfactor), (int)(basey+16*hfactor));
      }

      if(getType().equals("Light Evergreen")){
              g.setColor(Color.BLACK);

              //fill in tree
              int[] x2s = new int[]{(int)(basex+8*wfactor),(int)(basex+12*wfactor),(int)(basex+16*wfactor)};
              // Filled triangle from (8,14) up to the apex (12,3) and back to (16,14). The trunk
              // drawn after it extends below the base to unit 16.
              int[] y2s = new int[]{(int)(basey+14*hfactor),(int)(basey+3*hfactor),(int)(basey+14*hfactor)};
              Polygon p2 = new Polygon(x2s,y2s,x2s.length);
              g.fillPolygon(p2);

              // make the tree
              g.drawLine((int)(basex+12*wfactor), (int)(basey+9*hfactor), (int)(basex+12*wfactor), (int)(basey+16*hfactor));
      }

      // The centre tree sits one unit higher than the side trees, and the side trees are drawn
      // after it. The right tree's base reaches unit 20, the full width of the hex.
      if(getType().equals("Heavy Evergreen")){
              g.setColor(Color.BLACK);

              //fill in first tree
              int[] x4s = new int[]{(int)(basex+8*wfactor),(int)(basex+12*wfactor),(int)(basex+16*wfactor)};
              int[] y4s = new int[]{(int)(basey+13*hfactor),(int)(basey+2*hfactor),(int)(basey+13*hfactor)};
              Polygon p4 = new Polygon(x4s,y4s,x4s.length);
              g.fillPolygon(p4);

              // make the first tree
              g.drawLine((int)(basex+12*wfactor), (int)(basey+8*hfactor), (int)(basex+12*wfactor), (int)(basey+16*hfactor));

              // fill in second tree
              int[] x3s = new int[]{(int)(basex+4*wfactor),(int)(basex+8*wfactor),(int)(basex+12*wfactor)};
              int[] y3s = new int[]{(int)(basey+15*hfactor),(int)(basey+4*hfactor),(int)(basey+15*hfactor)};
              Polygon p3 = new Polygon(x3s,y3s,x3s.length);
              g.fillPolygon(p3);

              // make the second tree
              g.drawLine((int)(basex+8*wfactor), (int)(basey+9*hfactor), (int)(basex+8*wfactor), (int)(basey+17*hfactor));

              // fill in third tree
              int[] x2s = new int[]{(int)(basex+12*wfactor),(int)(basex+16*wfactor),(int)(basex+20*wfactor)};
              int[] y2s = new int[]{(int)(basey+15*hfactor),(int)(basey+4*hfactor),(int)(basey+15*hfactor)};
              Polygon p2 = new Polygon(x2s,y2s,x2s.length);
              g.fillPolygon(p2);

              // make the third tree
              g.drawLine((int)(basex+16*wfactor), (int)(basey+9*hfactor), (int)(basex+16*wfactor), (int)(basey+17*hfactor));
      }			

      // The small evergreen on the left has its base corners at different heights, 12 and 13. The
      // hill hump on the right matches the one in Forested Hills.
      if(getType().equals("Evergreen Hills")){
              g.setColor(Color.BLACK);

              //fill in first tree
              int[] x3s = new int[]{(int)(basex+4*wfactor),(int)(basex+8*wfactor),(int)(basex+12*wfactor)};
              int[] y3s = new int[]{(int)(basey+12*hfactor),(int)(basey+2*hfactor),(int)(basey+13*hfactor)};
              Polygon p3 = new Polygon(x3s, y3s,x3s.length);
              g.fillPolygon(p3);

              g.drawLine((int)(basex+8*wfactor), (int)(basey+9*hfactor), (int)(basex+8*wfactor), (int)(basey+15*hfactor)); 	// make first tree

              //in hills
              g.drawLine((int)(basex+11*wfactor), (int)(basey+16*hfactor), (int)(basex+12*wfactor), (int)(basey+13*hfactor));
              g.drawLine((int)(basex+12*wfactor), (int)(basey+13*hfactor), (int)(basex+14*wfactor), (int)(basey+11*hfactor));
              g.drawLine((int)(basex+14*wfactor), (int)(basey+11*hfactor), (int)(basex+15*wfactor), (int)(basey+11*hfactor));
              g.drawLine((int)(basex+15*wfactor), (int)(basey+11*hfactor), (int)(basex+17*wfactor), (int)(basey+13*hfactor));
              g.drawLine((int)(basex+17*wfactor), (int)(basey+13*hfactor), (int)(basex+18*wfactor), (int)(basey+16*hfactor));
      }

      // Reuses the left-hand evergreen from Evergreen Hills with the mountain peak from Forested
      // Mountains.
      if(getType().equals("Evergreen Mountains")){
              g.setColor(Color.BLACK);
              //fill in first tree
              int[] x3s = new int[]{(int)(basex+4*wfactor),(int)(basex+8*wfactor),(int)(basex+12*wfactor)};
              int[] y3s = new int[]{(int)(basey+12*hfactor),(int)(basey+2*hfactor),(int)(basey+13*hfactor)};
              Polygon p3 = new Polygon(x3s, y3s,x3s.length);
              g.fillPolygon(p3);

              g.drawLine((int)(basex+8*wfactor), (int)(basey+9*hfactor), (int)(basex+8*wfactor), (int)(basey+15*hfactor)); 	// make first tree

              //in mountains
              g.drawLine((int)(basex+11*wfactor), (int)(basey+16*hfactor), (int)(basex+14*wfactor), (int)(basey+10*hfactor));
              g.drawLine((int)(basex+14*wfactor), (int)(basey+10*hfactor), (int)(basex+17*wfactor), (int)(basey+16*hfactor));
      }

      if(getType().equals("Light Jungle")){
            g.setColor(Color.BLACK);

            //fill in tree
            int[] x2s = new int[]{(int)(basex+6*wfactor),(int)(basex+11*wfactor),(int)(basex+13*wfactor),(int)(basex+13*wfactor),(int)(basex+18*wfactor),(int)(basex+14*wfactor),(int)(basex+17*wfactor),(int)(basex+13*wfactor),(int)(basex+12*wfactor),(int)(basex+10*wfactor),(int)(basex+7*wfactor),(int)(basex+9*wfactor)};
            // Twelve points traced as one outline form a leafy crown with a top spike at (13,3),
            // roughly centred on unit 12, above a trunk running down to unit 16.
            int[] y2s = new int[]{(int)(basey+7*hfactor),(int)(basey+7*hfactor),(int)(basey+3*hfactor),(int)(basey+7*hfactor),(int)(basey+5*hfactor),(int)(basey+9*hfactor),(int)(basey+11*hfactor),(int)(basey+11*hfactor),(int)(basey+9*hfactor),(int)(basey+11*hfactor),(int)(basey+11*hfactor),(int)(basey+9*hfactor)};
            Polygon p2 = new Polygon(x2s,y2s,x2s.length);
            g.fillPolygon(p2);

            // make the tree
            g.drawLine((int)(basex+12*wfactor), (int)(basey+9*hfactor), (int)(basex+12*wfactor), (int)(basey+16*hfactor));
      }

      // Uses the same twelve-point crown shape three times, shifted left and right. The third
      // crown reaches unit 21, one unit past the nominal width w.
      if(getType().equals("Heavy Jungle")){
            g.setColor(Color.BLACK);

            //fill in first tree
            int[] x4s = new int[]{(int)(basex+6*wfactor),(int)(basex+11*wfactor),(int)(basex+13*wfactor),(int)(basex+13*wfactor),(int)(basex+18*wfactor),(int)(basex+14*wfactor),(int)(basex+17*wfactor),(int)(basex+13*wfactor),(int)(basex+12*wfactor),(int)(basex+10*wfactor),(int)(basex+7*wfactor),(int)(basex+9*wfactor)};
            int[] y4s = new int[]{(int)(basey+7*hfactor),(int)(basey+7*hfactor),(int)(basey+3*hfactor),(int)(basey+7*hfactor),(int)(basey+5*hfactor),(int)(basey+9*hfactor),(int)(basey+11*hfactor),(int)(basey+11*hfactor),(int)(basey+9*hfactor),(int)(basey+11*hfactor),(int)(basey+11*hfactor),(int)(basey+9*hfactor)};
            Polygon p4 = new Polygon(x4s,y4s,x4s.length);
            g.fillPolygon(p4);

            // make the first tree
            g.drawLine((int)(basex+12*wfactor), (int)(basey+9*hfactor), (int)(basex+12*wfactor), (int)(basey+16*hfactor));

            // fill in second tree
            int[] x3s = new int[]{(int)(basex+3*wfactor),(int)(basex+8*wfactor),(int)(basex+8*wfactor),(int)(basex+8*wfactor),(int)(basex+15*wfactor),(int)(basex+11*wfactor),(int)(basex+14*wfactor),(int)(basex+10*wfactor),(int)(basex+9*wfactor),(int)(basex+7*wfactor),(int)(basex+4*wfactor),(int)(basex+6*wfactor)};
            int[] y3s = new int[]{(int)(basey+8*hfactor),(int)(basey+8*hfactor),(int)(basey+4*hfactor),(int)(basey+8*hfactor),(int)(basey+6*hfactor),(int)(basey+10*hfactor),(int)(basey+12*hfactor),(int)(basey+12*hfactor),(int)(basey+10*hfactor),(int)(basey+12*hfactor),(int)(basey+12*hfactor),(int)(basey+10*hfactor)};
            Polygon p3 = new Polygon(x3s,y3s,x3s.length);
            g.fillPolygon(p3);

            // make the second tree
            g.drawLine((int)(basex+9*wfactor), (int)(basey+10*hfactor), (int)(basex+9*wfactor), (int)(basey+17*hfactor));

            // fill in third tree
            int[] x2s = new int[]{(int)(basex+9*wfactor),(int)(basex+14*wfactor),(int)(basex+16*wfactor),(int)(basex+16*wfactor),(int)(basex+21*wfactor),(int)(basex+17*wfactor),(int)(basex+20*wfactor),(int)(basex+16*wfactor),(int)(basex+15*wfactor),(int)(basex+13*wfactor),(int)(basex+10*wfactor),(int)(basex+12*wfactor)};
            int[] y2s = new int[]{(int)(basey+8*hfactor),(int)(basey+8*hfactor),(int)(basey+4*hfactor),(int)(basey+8*hfactor),(int)(basey+6*hfactor),(int)(basey+10*hfactor),(int)(basey+12*hfactor),(int)(basey+12*hfactor),(int)(basey+10*hfactor),(int)(basey+12*hfactor),(int)(basey+12*hfactor),(int)(basey+10*hfactor)};
            Polygon p2 = new Polygon(x2s,y2s,x2s.length);
            g.fillPolygon(p2);

            // make the third tree
            g.drawLine((int)(basex+15*wfactor), (int)(basey+10*hfactor), (int)(basex+15*wfactor), (int)(basey+17*hfactor));
      }


      // A smaller copy of the jungle crown, shifted left and up, paired with the same hill hump
      // used by the other hill types.
      if(getType().equals("Jungle Hills")){
              g.setColor(Color.BLACK);

              //fill in tree
              int[] x2s = new int[]{(int)(basex+3*wfactor),(int)(basex+8*wfactor),(int)(basex+10*wfactor),(int)(basex+10*wfactor),(int)(basex+15*wfactor),(int)(basex+11*wfactor),(int)(basex+14*wfactor),(int)(basex+10*wfactor),(int)(basex+9*wfactor),(int)(basex+7*wfactor),(int)(basex+4*wfactor),(int)(basex+6*wfactor)};
              int[] y2s = new int[]{(int)(basey+6*hfactor),(int)(basey+6*hfactor),(int)(basey+2*hfactor),(int)(basey+6*hfactor),(int)(basey+4*hfactor),(int)(basey+8*hfactor),(int)(basey+10*hfactor),(int)(basey+10*hfactor),(int)(basey+8*hfactor),(int)(basey+10*hfactor),(int)(basey+10*hfactor),(int)(basey+8*hfactor)};
              Polygon p2 = new Polygon(x2s,y2s,x2s.length);
              g.fillPolygon(p2);

              // make the tree
              g.drawLine((int)(basex+9*wfactor), (int)(basey+8*hfactor), (int)(basex+9*wfactor), (int)(basey+15*hfactor)); 	// make first tree

              //in hills
              g.drawLine((int)(basex+11*wfactor), (int)(basey+16*hfactor), (int)(basex+12*wfactor), (int)(basey+13*hfactor));
              g.drawLine((int)(basex+12*wfactor), (int)(basey+13*hfactor), (int)(basex+14*wfactor), (int)(basey+11*hfactor));
              g.drawLine((int)(basex+14*wfactor), (int)(basey+11*hfactor), (int)(basex+15*wfactor), (int)(basey+11*hfactor));
              g.drawLine((int)(basex+15*wfactor), (int)(basey+11*hfactor), (int)(basex+17*wfactor), (int)(basey+13*hfactor));
              g.drawLine((int)(basex+17*wfactor), (int)(basey+13*hfactor), (int)(basex+18*wfactor), (int)(basey+16*hfactor));



      }

      // The jungle tree from Jungle Hills paired with the two-segment mountain peak.
      if(getType().equals("Jungle Mountains")){
              g.setColor(Color.BLACK);

              //fill in tree
              int[] x2s = new int[]{(int)(basex+3*wfactor),(int)(basex+8*wfactor),(int)(basex+10*wfactor),(int)(basex+10*wfactor),(int)(basex+15*wfactor),(int)(basex+11*wfactor),(int)(basex+14*wfactor),(int)(basex+10*wfactor),(int)(basex+9*wfactor),(int)(basex+7*wfactor),(int)(basex+4*wfactor),(int)(basex+6*wfactor)};
              int[] y2s = new int[]{(int)(basey+6*hfactor),(int)(basey+6*hfactor),(int)(basey+2*hfactor),(int)(basey+6*hfactor),(int)(basey+4*hfactor),(int)(basey+8*hfactor),(int)(basey+10*hfactor),(int)(basey+10*hfactor),(int)(basey+8*hfactor),(int)(basey+10*hfactor),(int)(basey+10*hfactor),(int)(basey+8*hfactor)};
              Polygon p2 = new Polygon(x2s,y2s,x2s.length);
              g.fillPolygon(p2);

              // make the tree
              g.drawLine((int)(basex+9*wfactor), (int)(basey+8*hfactor), (int)(basex+9*wfactor), (int)(basey+15*hfactor)); 	// make first tree

              //in mountains
              g.drawLine((int)(basex+11*wfactor), (int)(basey+16*hfactor), (int)(basex+14*wfactor), (int)(basey+10*hfactor));
              g.drawLine((int)(basex+14*wfactor), (int)(basey+10*hfactor), (int)(basex+17*wfactor), (int)(basey+16*hfactor));
      }

      // Three short vertical strokes, with the middle one set two units higher than the outer two.
      if(getType().equals("Grassland")){
              g.setColor(Color.BLACK);

              g.drawLine((int)(basex+12*wfactor), (int)(basey+10*hfactor), (int)(basex+12*wfactor), (int)(basey+14*hfactor));
              g.drawLine((int)(basex+9*wfactor), (int)(basey+12*hfactor), (int)(basex+9*wfactor), (int)(basey+16*hfactor));
              g.drawLine((int)(basex+15*wfactor), (int)(basey+12*hfactor), (int)(basex+15*wfactor), (int)(basey+16*hfactor));
      }

      // A round tree on the left and two vertical reeds on the right, units 11 to 15 high.
      if(getType().equals("Swamp")){
              g.setColor(Color.BLACK);
              g.fillOval((int)(basex+5*wfactor), (int)(basey+3*hfactor), (int)(8*wfactor), (int)(8*hfactor));
              g.drawLine((int)(basex+9*wfactor), (int)(basey+9*hfactor), (int)(basex+9*wfactor), (int)(basey+14*hfactor));
              g.drawLine((int)(basex+13*wfactor), (int)(basey+15*hfactor), (int)(basex+13*wfactor), (int)(basey+11*hfactor));
              g.drawLine((int)(basex+16*wfactor), (int)(basey+15*hfactor), (int)(basex+16*wfactor), (int)(basey+11*hfactor));
      }

      // Three segments form a box open at the bottom, from unit 9 to 15 wide and 8 to 14 high.
      if(getType().equals("Badlands")){
              g.setColor(Color.BLACK);
              g.drawLine((int)(basex+9*wfactor), (int)(basey+14*hfactor), (int)(basex+9*wfactor), (int)(basey+8*hfactor));
              g.drawLine((int)(basex+9*wfactor), (int)(basey+8*hfactor), (int)(basex+15*wfactor), (int)(basey+8*hfactor));
              g.drawLine((int)(basex+15*wfactor), (int)(basey+8*hfactor), (int)(basex+15*wfactor), (int)(basey+14*hfactor));
      }
      // Two 5-unit dots distinguish rocky desert from sandy desert, which uses three smaller
      // 3-unit dots.
      if(getType().equals("Rocky Desert")){
              g.setColor(Color.BLACK);
              g.fillOval((int)(basex+6*wfactor), (int)(basey+12*hfactor), (int)(5*wfactor), (int)(5*hfactor));
              g.fillOval((int)(basex+13*wfactor), (int)(basey+12*hfactor), (int)(5*wfactor), (int)(5*hfactor));

      }
      if(getType().equals("Sandy Desert")){
              g.setColor(Color.BLACK);
              g.fillOval((int)(basex+6*wfactor), (int)(basey+12*hfactor), (int)(3*wfactor), (int)(3*hfactor));
              g.fillOval((int)(basex+11*wfactor), (int)(basey+12*hfactor), (int)(3*wfactor), (int)(3*hfactor));
              g.fillOval((int)(basex+16*wfactor), (int)(basey+12*hfactor), (int)(3*wfactor), (int)(3*hfactor));

      }
      //end of hex drawing icons for terrain
      g2d.setComposite(originalcomposite); 	//Return original composite
      // The outline is drawn after the composite is restored, so it is opaque and sits on top of
      // the icons. It uses the unshifted polygon, so it matches the fill exactly.
      g.setColor(Color.DARK_GRAY);
      g.drawPolygon(p);  //dark gray outline
  }
  
  /**
   * Affects only paint and getXML; getElevation does not read it.
   */
  public void setIcy(boolean isIcy){
      this.isIcy = isIcy;
  }
  public boolean isIcy(){
      return isIcy;
  }
  
  /**
   * Matches substrings, so compound types inherit their base relief. For example, "Jungle
   * Mountains" returns 5, "Evergreen Hills" returns 3, and "Volcano" or "Icy" falls through to 1.
   * Mountains is tested before Hills, which only matters for a custom type containing both words.
   */
  public int getElevation(){
    if(type.contains("Ocean"))
      return -3;
    if(type.contains("Mountains"))
      return 5;
    if(type.contains("Hills"))
      return 3;
    if(type.contains("Empty"))
      return 0;
    
    return 1;
  }

  public void setBackgroundColor(Color backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public Color getBackgroundColor() {
    return backgroundColor;
  }

  public void setSpecialPurpose(PURPOSE specialPurpose) {
    this.specialPurpose = specialPurpose;
  }

  public PURPOSE getSpecialPurpose() {
    return specialPurpose;
  }
  
  /**
   * Writes only the type and, when true, icy="true". Background color and purpose are not stored.
   * The element is created through doc but not attached, so the caller must append it to a parent.
   */
  public Element getXML(Document doc){
      Element hex = doc.createElement("hex");
    
      hex.setAttribute("type", type);
      if(isIcy)
        hex.setAttribute("icy", "true");

      return hex;
  }
  
}
