/*
 * Models one map hex as a terrain type string plus a separate icy flag, and draws it with AWT at a
 * given origin. paint chooses a fill color from the flag and the type, then overlays a black
 * symbol for the type, then a dark gray outline, so each later step draws over the earlier ones.
 * getElevation maps the type to a small integer by substring tests. Both methods read the type, so
 * a null type makes either of them throw NullPointerException.
 */
package com.obvibex.worldbook;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

/*
 * Hex - contains dimensions and drawing routines for a single hex
 */

public class Hex 
{
    /**
     * These names are the exact strings that paint and getElevation compare against, and the case
     * must match. In paint, Icy is tested by name only to choose its fill.
     */
    public static final String[] TYPES = { "Empty", "Ocean", "Farmland", "Grassland", "Hills", "Mountains", "Light Forest", "Heavy Forest", 
                                            "Forested Hills", "Forested Mountains", "Light Evergreen", "Heavy Evergreen", "Evergreen Hills", 
                                            "Evergreen Mountains", "Light Jungle", "Heavy Jungle", "Jungle Hills", "Jungle Mountains", "Badlands", 
                                            "Rocky Desert", "Sandy Desert", "Swamp", "Icy"};
    
    /**
     * setType stores any string as given, with no check against TYPES; a name not in that list
     * gets no fill branch, no symbol, and elevation 1.
     */
    private String type; 
    /**
     * Kept apart from the type and false until setIcy is called, because the constructor sets only
     * the type.
     */
    private boolean isIcy;
    
    public Hex(String t)
    {                
        setType(t);
    }
    
    public void setType(String type)
    {
        this.type = type;
    }
    
    public String getType()
    {
        return this.type;
    }
    
    /**
     * Draws within a 24 by 20 pixel box whose top left is basex, basey. It leaves g set to dark
     * gray afterward, since it sets the color several times and never restores it.
     */
    public void paint(Graphics g, int basex, int basey)
    {        
        // The six vertices run clockwise from the left point. With basex 2 and basey 2 they are
        // (2,12), (8,2), (20,2), (26,12), (20,22) and (8,22), giving 12 pixel flat top and bottom
        // edges and slanted sides 6 pixels across.
        int[] xs = { basex, basex + 6, basex + 18, basex + 24, basex + 18, basex + 6 };
        int[] ys = { basey + 10, basey, basey, basey + 10, basey + 20, basey + 20 };
        // p is kept so the same outline can be drawn at the end, after every symbol, where it
        // stays on top.
        Polygon p = new Polygon(xs, ys, xs.length);
        
        // fill colors based on terrain
        if (getType().equals("Empty"))
            g.setColor(Color.black);
        else if (isIcy)
            g.setColor(Color.white);
        else if (getType().equals("Ocean"))
            g.setColor(new Color(0, 102, 153));
        else if (getType().equals("Farmland"))
            g.setColor(new Color(190, 225, 137));
        else if (getType().equals("Grassland"))
            g.setColor(new Color(231, 247, 156));
        else if (getType().equals("Hills"))
            g.setColor(new Color(208, 186, 80));
        else if (getType().equals("Mountains"))
            g.setColor(new Color(178, 128, 0));
        else if (getType().equals("Light Forest"))
            g.setColor(new Color(149, 198, 99));
        else if (getType().equals("Heavy Forest"))
            g.setColor(new Color(122, 173, 67));
        else if (getType().equals("Forested Hills"))
            g.setColor(new Color(142, 189, 82));
        else if (getType().equals("Forested Mountains"))
            g.setColor(new Color(135, 146, 51)); 
        else if (getType().equals("Light Evergreen"))
            g.setColor(new Color(57, 145, 45));
        else if (getType().equals("Heavy Evergreen"))
            g.setColor(new Color(47, 118, 33));
        else if (getType().equals("Evergreen Hills"))
            g.setColor(new Color(72, 138, 33));
        else if (getType().equals("Evergreen Mountains"))
            g.setColor(new Color(102, 118, 33));
        else if (getType().equals("Light Jungle"))
            g.setColor(new Color(85, 158, 100));
        else if (getType().equals("Heavy Jungle"))
            g.setColor(new Color(77, 143, 90));
        else if (getType().equals("Jungle Hills"))
            g.setColor(new Color(70, 133, 82));
        else if (getType().equals("Jungle Mountains"))
            g.setColor(new Color(54, 113, 66));
        else if (getType().equals("Swamp"))
            g.setColor(new Color(155, 214, 180));
        else if (getType().equals("Badlands"))
            g.setColor(new Color(255, 204, 102));
        else if (getType().equals("Rocky Desert"))
            g.setColor(new Color(240, 225, 113));
        else if (getType().equals("Sandy Desert"))
            g.setColor(new Color(248, 240, 133));
        else if (getType().equals("Icy"))
            g.setColor(Color.white);
        else
            System.out.println(getType());
        // If the type matched no fill branch, the color is whatever was last set on g.
        g.fillPolygon(p);
        
        // draw terrain details
        if (getType().equals("Ocean") && isIcy())
        {
            // Only an icy Ocean hex reaches this. Its fill was white because the flag test comes
            // before the Ocean test, so five short segments in the ocean blue draw a wave across
            // the middle, from basex+7 to basex+17 at rows basey+10 to basey+11.
            g.setColor(new Color(0, 102, 153));
            g.drawLine(basex + 7, basey + 11, basex + 9, basey + 10);
            g.drawLine(basex + 9, basey + 10, basex + 11, basey + 10);
            g.drawLine(basex + 11, basey + 10, basex + 13, basey + 11);
            g.drawLine(basex + 13, basey + 11, basex + 15, basey + 11);
            g.drawLine(basex + 15, basey + 11, basex + 17, basey + 10);
        }
            
        // The symbol blocks are separate ifs, but each tests one exact type, so at most one runs.
        // The icy flag does not stop them, so an icy Mountains hex still gets its black peak over
        // a white fill.
        if (getType().equals("Mountains"))
        {
            g.setColor(Color.black);
            // A two-line peak from (8,14) up to (12,6) and back down to (16,14), measured from the
            // origin.
            g.drawLine(basex + 8, basey + 14, basex + 12, basey + 6);
            g.drawLine(basex + 12, basey + 6, basex + 16, basey + 14);
        }
        if (getType().equals("Hills"))
        {
            g.setColor(Color.black);
            // Five segments form a rounded hump whose flat top at basey+8 sits two pixels lower
            // than the mountain apex.
            g.drawLine(basex + 8, basey + 14, basex + 9, basey + 10);
            g.drawLine(basex + 9, basey + 10, basex + 11, basey + 8);
            g.drawLine(basex + 11, basey + 8, basex + 13, basey + 8);
            g.drawLine(basex + 13, basey + 8, basex + 15, basey + 10);
            g.drawLine(basex + 15, basey + 10, basex + 16, basey + 14);
        }       
        if (getType().equals("Light Forest"))
        {
            g.setColor(Color.black);
            // One 8 pixel disc spanning basey+4 to basey+12, with a trunk that starts inside the
            // disc at basey+9 and runs down to basey+16.
            g.fillOval(basex + 8, basey + 4, 8, 8);
            g.drawLine(basex + 12, basey + 9, basex + 12, basey + 16);
        }
        if (getType().equals("Heavy Forest"))
        {
            g.setColor(Color.black);
            // Three trees: the middle one is one pixel higher, and the two flanking discs reach
            // from basex+4 to basex+20.
            g.fillOval(basex + 8, basey + 3, 8, 8);
            g.drawLine(basex + 12, basey + 9, basex + 12, basey + 14);

            g.fillOval(basex + 4, basey + 5, 8, 8);
            g.drawLine(basex + 8, basey + 9, basex + 8, basey + 16);

            g.fillOval(basex + 12, basey + 5, 8, 8);
            g.drawLine(basex + 16, basey + 9, basex + 16, basey + 16);
        }
        if (getType().equals("Forested Hills"))
        {
            g.setColor(Color.black);
            // One tree on the left, with a smaller hump on the right between basex+11 and basex+18
            // whose top is at basey+11.
            g.fillOval(basex + 5, basey + 3, 8, 8);
            g.drawLine(basex + 9, basey + 9, basex + 9, basey + 14);
            g.drawLine(basex + 11, basey + 16, basex + 12, basey + 13);
            g.drawLine(basex + 12, basey + 13, basex + 14, basey + 11);
            g.drawLine(basex + 14, basey + 11, basex + 15, basey + 11);
            g.drawLine(basex + 15, basey + 11, basex + 17, basey + 13);
            g.drawLine(basex + 17, basey + 13, basex + 18, basey + 16);
        }  
        if (getType().equals("Forested Mountains"))
        {
            g.setColor(Color.black);
            // The same left tree as Forested Hills, with a small peak at (14,10) instead of the
            // hump.
            g.fillOval(basex + 5, basey + 3, 8, 8);
            g.drawLine(basex + 9, basey + 9, basex + 9, basey + 14);
            g.drawLine(basex + 11, basey + 16, basex + 14, basey + 10);
            g.drawLine(basex + 14, basey + 10, basex + 17, basey + 16);
        }
        if (getType().equals("Light Evergreen"))
        {
            g.setColor(Color.black);
                
            // A filled triangle with its apex at (12,3) and its base at basey+14; the trunk
            // overlaps it from basey+9.
            int[] x2s = { basex + 8, basex + 12, basex + 16 };
            int[] y2s = { basey + 14, basey + 3, basey + 14 };
            Polygon p2 = new Polygon(x2s, y2s, x2s.length);
            g.fillPolygon(p2);
            g.drawLine(basex + 12, basey + 9, basex + 12, basey + 16);
        }         
        if (getType().equals("Heavy Evergreen"))
        {
            g.setColor(Color.black);

            // The middle tree is drawn first and sits one pixel higher, so the two flanking
            // triangles drawn after it cover the lower corners of its base.
            int[] x4s = { basex + 8, basex + 12, basex + 16 };
            int[] y4s = { basey + 13, basey + 2, basey + 13 };
            Polygon p4 = new Polygon(x4s, y4s, x4s.length);
            g.fillPolygon(p4);
            g.drawLine(basex + 12, basey + 8, basex + 12, basey + 15);

            int[] x3s = { basex + 4, basex + 8, basex + 12 };
            int[] y3s = { basey + 15, basey + 4, basey + 15 };
            Polygon p3 = new Polygon(x3s, y3s, x3s.length);
            g.fillPolygon(p3);
            g.drawLine(basex + 8, basey + 9, basex + 8, basey + 17);

            int[] x2s = { basex + 12, basex + 16, basex + 20};
            int[] y2s = { basey + 15, basey + 4, basey + 15 };            
            Polygon p2 = new Polygon(x2s, y2s, x2s.length);
            g.fillPolygon(p2);
            g.drawLine(basex + 16, basey + 9, basex + 16, basey + 17);
        } 
        if (getType().equals("Evergreen Hills"))
        {
            g.setColor(Color.black);
            // A single evergreen triangle on the left, with its base from basex+4 to basex+12,
            // followed by the same hump segments that Forested Hills uses.
            int[] x2s = { basex + 4, basex + 8, basex + 12 };
            int[] y2s = { basey + 13, basey + 2, basey + 13 };
            Polygon p2 = new Polygon(x2s, y2s, x2s.length);
            g.fillPolygon(p2);
            g.drawLine(basex + 8, basey + 9, basex + 8, basey + 15);
            
            g.drawLine(basex + 11, basey + 16, basex + 12, basey + 13);
            g.drawLine(basex + 12, basey + 13, basex + 14, basey + 11);
            g.drawLine(basex + 14, basey + 11, basex + 15, basey + 11);
            g.drawLine(basex + 15, basey + 11, basex + 17, basey + 13);
            g.drawLine(basex + 17, basey + 13, basex + 18, basey + 16);
        }
        
        if (getType().equals("Evergreen Mountains"))
        {
            g.setColor(Color.black);
            // The same left triangle as Evergreen Hills, with the small peak drawn in place of the
            // hump.
            int[] x2s = { basex + 4, basex + 8, basex + 12 };
            int[] y2s = { basey + 13, basey + 2, basey + 13 };
            Polygon p2 = new Polygon(x2s, y2s, x2s.length);
            g.fillPolygon(p2);
            g.drawLine(basex + 8, basey + 9, basex + 8, basey + 15);
            
            g.drawLine(basex + 11, basey + 16, basex + 14, basey + 10);
            g.drawLine(basex + 14, basey + 10, basex + 17, basey + 16);
        }        
        if (getType().equals("Light Jungle"))
        {
            g.setColor(Color.black);
            // A twelve-point frond whose tallest tip is at (13,3). Both arrays must be the same
            // length, because xs.length is passed as the point count.
            int[] x2s = { basex + 6, basex + 11, basex + 13, basex + 13, basex + 18, basex + 14, basex + 17, basex + 13, basex + 12, basex + 10, basex + 7, basex + 9 };
            int[] y2s = { basey + 7, basey + 7, basey + 3, basey + 7, basey + 5, basey + 9, basey + 11, basey + 11, basey + 9, basey + 11, basey + 11, basey + 9 };
            Polygon p2 = new Polygon(x2s, y2s, x2s.length);
            g.fillPolygon(p2);
            g.drawLine(basex + 12, basey + 9, basex + 12, basey + 16);
        }           
        if (getType().equals("Heavy Jungle"))
        {
            g.setColor(Color.black);
            // Three fronds, each followed by its own stem: the middle one first and highest,
            // tipping at basey+2, then a left and a right frond drawn over it.
            int[] x4s = { basex + 6, basex + 11, basex + 13, basex + 13, basex + 18, basex + 14, basex + 17, basex + 13, basex + 12, basex + 10, basex + 7, basex + 9 };
            int[] y4s = { basey + 6, basey + 6, basey + 2, basey + 6, basey + 4, basey + 8, basey + 10, basey + 10, basey + 8, basey + 10, basey + 10, basey + 8 };
            Polygon p4 = new Polygon(x4s, y4s, x4s.length);
            g.fillPolygon(p4);
            g.drawLine(basex + 12, basey + 8, basex + 12, basey + 15);
            
            int[] x3s = { basex + 3, basex + 8, basex + 8, basex + 8, basex + 15, basex + 11, basex + 14, basex + 10, basex + 9, basex + 7, basex + 4, basex + 6 };
            int[] y3s = { basey + 8, basey + 8, basey + 4, basey + 8, basey + 6, basey + 10, basey + 12, basey + 12, basey + 10, basey + 12, basey + 12, basey + 10 };
            Polygon p3 = new Polygon(x3s, y3s, x3s.length);
            g.fillPolygon(p3);
            g.drawLine(basex + 9, basey + 10, basex + 9, basey + 17);
            
            int[] x2s = { basex + 9, basex + 14, basex + 16, basex + 16, basex + 21, basex + 17, basex + 20, basex + 16, basex + 15, basex + 13, basex + 10, basex + 12 };
            int[] y2s = { basey + 8, basey + 8, basey + 4, basey + 8, basey + 6, basey + 10, basey + 12, basey + 12, basey + 10, basey + 12, basey + 12, basey + 10 };
            Polygon p2 = new Polygon(x2s, y2s, x2s.length);
            g.fillPolygon(p2);
            g.drawLine(basex + 15, basey + 10, basex + 15, basey + 17);
        }   
        if (getType().equals("Jungle Hills"))
        {
            g.setColor(Color.black);
            // One frond at the upper left, with its stem at basex+9, followed by the same hump
            // segments used for the other hill types.
            int[] x2s = { basex + 3, basex + 8, basex + 10, basex + 10, basex + 15, basex + 11, basex + 14, basex + 10, basex + 9, basex + 7, basex + 4, basex + 6 };
            int[] y2s = { basey + 6, basey + 6, basey + 2, basey + 6, basey + 4, basey + 8, basey + 10, basey + 10, basey + 8, basey + 10, basey + 10, basey + 8 };
            Polygon p2 = new Polygon(x2s, y2s, x2s.length);
            g.fillPolygon(p2);
            g.drawLine(basex + 9, basey + 8, basex + 9, basey + 15);
            
            g.drawLine(basex + 11, basey + 16, basex + 12, basey + 13);
            g.drawLine(basex + 12, basey + 13, basex + 14, basey + 11);
            g.drawLine(basex + 14, basey + 11, basex + 15, basey + 11);
            g.drawLine(basex + 15, basey + 11, basex + 17, basey + 13);
            g.drawLine(basex + 17, basey + 13, basex + 18, basey + 16);
        }     
        if (getType().equals("Jungle Mountains"))
        {
            g.setColor(Color.black);
            // The same frond and stem as Jungle Hills, with the small peak on the right.
            int[] x2s = { basex + 3, basex + 8, basex + 10, basex + 10, basex + 15, basex + 11, basex + 14, basex + 10, basex + 9, basex + 7, basex + 4, basex + 6 };
            int[] y2s = { basey + 6, basey + 6, basey + 2, basey + 6, basey + 4, basey + 8, basey + 10, basey + 10, basey + 8, basey + 10, basey + 10, basey + 8 };
            Polygon p2 = new Polygon(x2s, y2s, x2s.length);
            g.fillPolygon(p2);
            g.drawLine(basex + 9, basey + 8, basex + 9, basey + 15);
            
            g.drawLine(basex + 11, basey + 16, basex + 14, basey + 10);
            g.drawLine(basex + 14, basey + 10, basex + 17, basey + 16);
        }
        if (getType().equals("Grassland"))
        {
            g.setColor(Color.black);            
            // Three grass strokes; the middle one runs two pixels higher than the outer two.
            g.drawLine(basex + 12, basey + 10, basex + 12, basey + 14);
            g.drawLine(basex + 9, basey + 12, basex + 9, basey + 16);
            g.drawLine(basex + 15, basey + 12, basex + 15, basey + 16);
        }
            
        if (getType().equals("Swamp"))
        {
            g.setColor(Color.black);
            // A disc and stem on the left, with the same placement as the Forested Hills tree,
            // plus two reeds at basex+13 and basex+16.
            g.fillOval(basex + 5, basey + 3, 8, 8);
            g.drawLine(basex + 9, basey + 9, basex + 9, basey + 14);
            g.drawLine(basex + 13, basey + 15, basex + 13, basey + 11);
            g.drawLine(basex + 16, basey + 15, basex + 16, basey + 11);
        }
        if (getType().equals("Badlands"))
        {
            g.setColor(Color.black);
            // Three sides of a 6 by 6 square, open at the bottom, which draw a flat-topped mesa.
            g.drawLine(basex + 9, basey + 14, basex + 9, basey + 8);
            g.drawLine(basex + 9, basey + 8, basex + 15, basey + 8);
            g.drawLine(basex + 15, basey + 8, basex + 15, basey + 14);
        }
        if (getType().equals("Rocky Desert"))
        {
            g.setColor(Color.black);
            // Two 5 pixel dots side by side at basey+12.
            g.fillOval(basex + 6, basey + 12, 5, 5);
            g.fillOval(basex + 13, basey + 12, 5, 5);
        }
        if (getType().equals("Sandy Desert"))
        {
            g.setColor(Color.black);
            // Three smaller 3 pixel dots spaced five pixels apart.
            g.fillOval(basex + 6, basey + 12, 3, 3);
            g.fillOval(basex + 11, basey + 12, 3, 3);
            g.fillOval(basex + 16, basey + 12, 3, 3);
        }
        
        // draw outline
        g.setColor(Color.darkGray);
        // Drawn last over the fill and symbol, including on black Empty hexes, where it marks the
        // cell's edge.
        g.drawPolygon(p);
    }
        
    /**
     * The flag affects only the fill and the icy Ocean wave; getElevation ignores it.
     */
    public void setIcy(boolean isIcy)
    {
        this.isIcy = isIcy;
    }
    
    public boolean isIcy()
    {
        return this.isIcy;
    }
    
    /**
     * The substrings are tested in order and the first match wins, so a name is matched anywhere
     * in the string. For example, "Forested Mountains" gives 5, "Jungle Hills" gives 3, "Ocean"
     * gives -3 and "Empty" gives 0.
     */
    public int getElevation()
    {
        // return elevation based on terrain type
        if (type.contains("Ocean"))
            return -3;
        // No TYPES entry contains both "Mountains" and "Hills". Because Mountains is tested first,
        // a custom type containing both words would get 5.
        if (type.contains("Mountains"))
            return 5;
        if (type.contains("Hills"))
            return 3;
        if (type.contains("Empty"))
            return 0;
        
        // Reached by every type without those substrings, such as Grassland, Swamp, Badlands, the
        // deserts and Icy.
        return 1;
    }
}
