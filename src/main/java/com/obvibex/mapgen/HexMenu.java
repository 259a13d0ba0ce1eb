/*
 * Pop-up palette that paints a grid of terrain choices built from one source terrain and reports
 * the hex the user clicks. The constructor fills terrainList column by column, so a list index is
 * column*hexesHigh + row. Both paint and checkMenuItemClick rely on that order, with getHexPointX
 * and getHexPointY turning a cell into pixels. A click turns pixels back into an index, passes the
 * chosen Terrain to each registered MenuListener through menuSelected, then hides the menu.
 * Leaving the component hides it and sends menuCanceled instead.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.terrain.Terrain;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class HexMenu extends JComponent implements MouseListener,MouseMotionListener
{
	protected float backgroundTransparency=0.0f;

	/**
	 * Listeners notified on selection or cancel, in registration order; a plain list allows
	 * duplicates, so a listener added twice is notified twice.
	 */
	protected List<MenuListener> menuListeners;

    /**
     * Their product is the number of list entries that paint reads, so it must not exceed
     * terrainList's size.
     */
    protected int hexesWide, hexesHigh; //number selectable in each direction

	/**
	 * Palette entries in column-major order; one Terrain object may fill several cells, as the
	 * shared empty filler does.
	 */
	protected List<Terrain> terrainList;
        
        private Terrain source;
        private Terrain[][] terrain;
        private int selectedx, selectedy;
        

	/**
	 * Registers the component as its own mouse and motion listener, stores the grid size and
	 * builds the palette from source. The source must be non-null because setDefaultTerrainList
	 * copies it; the terrain array and selected coordinates are only stored.
	 */
	public HexMenu( Terrain source, int hexesWide,int hexesHigh, Terrain[][] terrain, int selectedx, int selectedy)
	{
		setSize(200,200); //initial size	should get overwritten when menu pops up
		setPreferredSize(new Dimension(200,200));
		addMouseListener(this);
		addMouseMotionListener(this);
		menuListeners = new ArrayList<MenuListener>();

                this.source = source;
		this.hexesWide = hexesWide;
		this.hexesHigh = hexesHigh;
                this.terrain = terrain;
                this.selectedx = selectedx;
                this.selectedy = selectedy;

                setDefaultTerrainList();
	}
        /**
         * Field initializers run before the constructor body, so blank and empty already exist
         * when the constructor calls setDefaultTerrainList.
         */
        Terrain blank = new Terrain("Blank");
        Terrain empty = new Terrain("Empty");
        /**
         * Returns a copy of source with its icy flag set to match source and one feature added
         * under featurekey, passing -1, -1 as the other two arguments; the inline blocks below
         * repeat these same three steps.
         */
        protected Terrain createFeatureTerrainFromSource(Terrain source, String featurekey)
        {
            Terrain t = source.getCopy();
            t.setIcy(source.isIcy());
            t.addFeature(featurekey, -1, -1);
            return t;
        }

        /**
         * Builds terrainList as hexesWide columns of hexesHigh entries each, listed top to bottom
         * within a column. An entry's list position alone decides its cell, so inserting or
         * removing one shifts every later cell, and empty pads unused cells. Feature entries are
         * copies of source carrying one feature, while plain entries are new Terrain objects made
         * by name. The list holds 90 entries, which exactly fills the 9 by 10 grid used by main.
         */
        protected void setDefaultTerrainList()
        {
               Terrain capital = source.getCopy();
               capital.setIcy(source.isIcy());
               capital.addFeature("Capital", -1, -1);

               Terrain city = source.getCopy();
               city.setIcy(source.isIcy());
               city.addFeature("City", -1, -1);

               Terrain town = source.getCopy();
               town.setIcy(source.isIcy());
               town.addFeature("Town", -1, -1);

               Terrain village = source.getCopy();
               village.setIcy(source.isIcy());
               village.addFeature("Village", -1, -1);

               Terrain castle = source.getCopy();
               castle.setIcy(source.isIcy());
               castle.addFeature("Castle", -1, -1);

               Terrain tower = source.getCopy();
               tower.setIcy(source.isIcy());
               tower.addFeature("Tower", -1, -1);

               Terrain fort = source.getCopy();
               fort.setIcy(source.isIcy());
               fort.addFeature("Fort", -1, -1);

               Terrain camp = source.getCopy();
               camp.setIcy(source.isIcy());
               camp.addFeature("Camp", -1, -1);

               Terrain ruins = source.getCopy();
               ruins.setIcy(source.isIcy());
               ruins.addFeature("Ruins", -1, -1);

               Terrain lighthouse = source.getCopy();
               lighthouse.setIcy(source.isIcy());
               lighthouse.addFeature("Lighthouse", -1, -1);

               Terrain shipwreck = source.getCopy();
               shipwreck.setIcy(source.isIcy());
               shipwreck.addFeature("Shipwreck", -1, -1);

               Terrain whaling = source.getCopy();
               whaling.setIcy(source.isIcy());
               whaling.addFeature("Whaling", -1, -1);

               Terrain battle = source.getCopy();
               battle.setIcy(source.isIcy());
               battle.addFeature("Battle", -1, -1);

               Terrain mines = source.getCopy();
               mines.setIcy(source.isIcy());
               mines.addFeature("Mines", -1, -1);

               Terrain radiation = source.getCopy();
               radiation.setIcy(source.isIcy());
               radiation.addFeature("Radiation", -1, -1);

               Terrain moderncity = source.getCopy();
               moderncity.setIcy(source.isIcy());
               moderncity.addFeature("Modern City", -1, -1);

               Terrain moderncapital = source.getCopy();
               moderncapital.setIcy(source.isIcy());
               moderncapital.addFeature("Modern Capital", -1, -1);

     

               Terrain star = source.getCopy();
               star.setIcy(source.isIcy());
               star.addFeature("Star", -1, -1);

               Terrain statue = source.getCopy();
               statue.setIcy(source.isIcy());
               statue.addFeature("Statue", -1, -1);

               Terrain monument = source.getCopy();
               monument.setIcy(source.isIcy());
               monument.addFeature("Monument", -1, -1);

               Terrain temple = source.getCopy();
               temple.setIcy(source.isIcy());
               temple.addFeature("Temple", -1, -1);

               Terrain shrine = source.getCopy();
               shrine.setIcy(source.isIcy());
               shrine.addFeature("Shrine", -1, -1);

               Terrain monolith = source.getCopy();
               monolith.setIcy(source.isIcy());
               monolith.addFeature("Monolith", -1, -1);

               Terrain cave = source.getCopy();
               cave.setIcy(source.isIcy());
               cave.addFeature("Cave", -1, -1);

               Terrain pyramid = source.getCopy();
               pyramid.setIcy(source.isIcy());
               pyramid.addFeature("Pyramid", -1, -1);

               Terrain dungeon = createFeatureTerrainFromSource(source, "Dungeon");
               Terrain port = createFeatureTerrainFromSource(source, "Port");
                Terrain cathedral = createFeatureTerrainFromSource(source, "Cathedral");
                Terrain oasis = createFeatureTerrainFromSource(source, "Oasis");
                Terrain blackhole = createFeatureTerrainFromSource(source, "Black Hole");
                Terrain sun = createFeatureTerrainFromSource(source, "Sun");
                Terrain jumpgate = createFeatureTerrainFromSource(source, "Jump Gate");
                Terrain spacestation = createFeatureTerrainFromSource(source, "Space Station");
                Terrain asteroids = createFeatureTerrainFromSource(source, "Asteroids");
                Terrain ringedplanet = createFeatureTerrainFromSource(source, "Ringed Planet");
                Terrain planet = createFeatureTerrainFromSource(source, "Planet");
                
               
               // Flips the icy flag the copy carries, so this entry offers the icy state opposite
               // to that copy.
               Terrain icy = source.getCopy();
               icy.setIcy(!icy.isIcy());

               // A new list replaces any previous one, so calling this again rebuilds the palette
               // rather than appending to it.
               terrainList = new ArrayList<Terrain>();

                terrainList.add(empty);
                terrainList.add(empty);

                terrainList.add(whaling);

                terrainList.add(new Terrain("Heavy Cactus"));
                terrainList.add(new Terrain("Cactus"));
                terrainList.add(new Terrain("Badlands"));
                terrainList.add(new Terrain("Rocky Desert"));
                terrainList.add(new Terrain("Sand Dunes"));

                terrainList.add(empty);

                terrainList.add(icy);
                terrainList.add(lighthouse);
                terrainList.add(shipwreck);
                terrainList.add(port);
                terrainList.add(new Terrain("Sea"));
                terrainList.add(new Terrain("Ocean"));
                terrainList.add(new Terrain("Reefs"));

                terrainList.add(new Terrain("Sandy Desert"));

                terrainList.add(empty);
                terrainList.add(empty);
                terrainList.add(empty);

                //next column

                terrainList.add(oasis);

                terrainList.add(radiation);

                terrainList.add(mines);
                terrainList.add(battle);

                terrainList.add(new Terrain("Shoals"));

                terrainList.add(new Terrain("Swamp"));
                terrainList.add(new Terrain("Marsh"));

                terrainList.add(empty);
                terrainList.add(empty);
                terrainList.add(empty);

                terrainList.add(camp);
                terrainList.add(tower);
                terrainList.add(fort);
                terrainList.add(castle);
                terrainList.add(new Terrain("Farmland"));
                terrainList.add(new Terrain("Grassland"));

                terrainList.add(new Terrain("Nebula"));

                terrainList.add(blackhole);
                terrainList.add(sun);

                terrainList.add(empty);

                //next column
                Terrain sourcehl = source.getCopy();
                // A highlighted copy of source; it lands at index 45, which with 10 rows per
                // column is column 4, row 5, the middle column of a nine-wide grid.
                sourcehl.setIcy(source.isIcy());
                sourcehl.setHighlighted(true);
                terrainList.add(town);
                terrainList.add(moderncity);
                terrainList.add(city);
                terrainList.add(moderncapital);
                terrainList.add(capital);

                terrainList.add(sourcehl);

               terrainList.add(new Terrain("Stars"));

                terrainList.add(jumpgate);
                terrainList.add(spacestation);
                
                terrainList.add(empty);

                terrainList.add(village);

                terrainList.add(star);
                terrainList.add(statue);
                terrainList.add(monument);

                terrainList.add(new Terrain("Jungle"));
                terrainList.add(new Terrain("Jungle Hills"));
                
                terrainList.add(asteroids);
                terrainList.add(planet);
                terrainList.add(ringedplanet);
                terrainList.add(empty);
                
                terrainList.add(cathedral);

                terrainList.add(temple);
                terrainList.add(shrine);
                terrainList.add(monolith);

                terrainList.add(new Terrain("Hills"));
                terrainList.add(new Terrain("Mountain"));
                terrainList.add(new Terrain("Mountains"));
                terrainList.add(new Terrain("Volcano"));
                terrainList.add(empty);
                terrainList.add(empty);

                terrainList.add(cave);
                terrainList.add(ruins);
                terrainList.add(pyramid);
                
                terrainList.add(new Terrain("Light Evergreen"));
                terrainList.add(new Terrain("Heavy Evergreen"));
                terrainList.add(new Terrain("Evergreen Hills"));
                terrainList.add(new Terrain("Evergreen Mountain"));
                terrainList.add(new Terrain("Evergreen Mountains"));
                terrainList.add(empty);
                terrainList.add(empty);
                terrainList.add(empty);
                terrainList.add(empty);

                terrainList.add(dungeon);
                terrainList.add(new Terrain("Light Forest"));
                terrainList.add(new Terrain("Heavy Forest"));
                terrainList.add(new Terrain("Forested Hills"));
                terrainList.add(new Terrain("Forested Mountain"));
                terrainList.add(new Terrain("Forested Mountains"));
                terrainList.add(empty);
                terrainList.add(blank);
        }
                 
	public void addMenuListener(MenuListener ml)
	{	menuListeners.add(ml);
	}

	/**
	 * Removes one occurrence; a listener that was never added is ignored.
	 */
	public void removeMenuListener(MenuListener ml)
	{	menuListeners.remove(ml);
	}

	/**
	  * returns the X coord for the hex to be placed based
	  * on its column in the grid
	  */
	public int getHexPointX(int x, int y)
	{
		// Columns are 24 px apart and the row does not affect x; for example column 3 starts at
		// 72.
		return (int) (x*24.0);
	}

    /**
	  * returns the Y coord for the hex to be placed based
	  * on position in grid, offset for odd columns taken into account
	  */
	public int getHexPointY(int x, int y)
	{
		// Rows are 28 px apart and odd columns drop by 14, half a row, so neighbouring columns
		// interlock; for example (3, 2) gives 2*28+14 = 70 while (2, 2) gives 56.
		return (x%2==1)?(y*28+14):(y*28);
	}
        


	/**
	 * Paints in four full passes instead of one per cell, so each layer covers the one before
	 * across the whole grid: fills, then icons, then outlines, then features on top. Each pass
	 * walks columns then rows in list order, so listcount equals x*hexesHigh + y.
	 */
	public void paint(Graphics g)
	{
            //draw background red first...
            g.setColor(Color.RED);
            // Red stays visible anywhere the hexes do not cover.
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            int listcount = 0;

            for(int x = 0; x < hexesWide; x++)
            {
                for (int y = 0; y < hexesHigh; y++)
                {
                    terrainList.get(listcount).draw(g, true, getHexPointX(x,y), getHexPointY(x, y), true); //hex fill only
                    listcount++;
                }
            }

            listcount = 0;
            for(int x = 0; x < hexesWide; x++)
            {
                for (int y = 0; y < hexesHigh; y++)
                {
                    terrainList.get(listcount).drawIcon(g, getHexPointX(x, y), getHexPointY(x, y), true, false, true); //icon only
                    listcount++;
                }
            }

         //draw borders
                Terrain bo = new Terrain("Border Only");
                listcount = 0;
                for(int x = 0; x < hexesWide; x++)
                {
                    for (int y = 0; y < hexesHigh; y++)
                    {
                        bo.draw(g, true, getHexPointX(x,y), getHexPointY(x, y), true);
                        listcount++;
                    }
                }

            //draw features
            listcount = 0;
            for(int x = 0; x < hexesWide; x++)
            {
                for (int y = 0; y < hexesHigh; y++)
                {
                    terrainList.get(listcount).drawFeature(g, getHexPointX(x, y), getHexPointY(x, y), true, true);
                    listcount++;
                }
            }
	}

	public void mouseDragged(MouseEvent e){}
	public void mouseMoved(MouseEvent e){}

    /**
     * Since the hexes are offset use this method to properly select them
     *
     * @param x x value clicked
     * @param y y value clicked
     */
	protected void checkMenuItemClick(int x, int y)
	{
            int borderwidth = 8; //pixels of space between side and hex col center line...
            // Integer division picks the column from x alone; for example x = 110 gives column 4
            // with x%24 = 14.
            int column = x/24;
            y = y - ((column%2==1)?14:0); //account for offset
            System.out.println("x:"+x+" y:"+y);
            // Clicks in the left 8 px of a column strip return without notifying or hiding, so the
            // menu stays open; for example x = 100 gives 100%24 = 4 and is ignored.
            if(x%24 < borderwidth)
            {
                System.out.println("in w border");
                return;
            }
            // Integer division rounds toward zero, so a shifted y between -27 and 27 selects row
            // 0, including clicks above an odd column's first hex.
            int row = y/28;

            System.out.println("row:"+row+" column:"+column);

            // Example: a click at (130, 20) is column 5, shifted y 6, row 0, so with 10 rows per
            // column it picks index 50.
            int listcount = column*hexesHigh + row; //count down columns       0-indexed
            System.out.println("Clicked on:"+terrainList.get(listcount).getPrettyName());
            // Listeners run before the menu hides, in registration order; each gets a new
            // MenuEvent whose source is the very Terrain object held in the list.
            for(MenuListener ml:menuListeners)
            {
                ml.menuSelected(new MenuEvent(terrainList.get(listcount))); //pass back the terrain, not just the name...
            }
            // Only the visibility changes; the component stays in its container and can be shown
            // again.
            setVisible(false);
	}

	public void mouseClicked(MouseEvent e)
	{
            // Uses component-relative coordinates, the same frame of pixels that paint draws in.
            checkMenuItemClick(e.getX(), e.getY());
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{ //if the mouse leaves, close the menu and cancel it
        setVisible(false);

		// Cancel events carry the menu itself as source, unlike selections, which carry a Terrain.
		Iterator<MenuListener> i=menuListeners.iterator();
			while(i.hasNext())
			{	(i.next()).menuCanceled(new MenuEvent(this));
			}
	}

	public void mousePressed(MouseEvent e){}

    public void mouseReleased(MouseEvent e) { }

	/**
	 * Clicking the label puts the menu into the frame's popup layer near the click point and shows
	 * it.
	 */
	public static void main(String[] args)
	{
		JFrame f=new JFrame("Radial Menu Test");
		f.setSize(400,400);
        // The constructor only stores the terrain array and selected coordinates, so null and 1, 1
        // are accepted; 9 by 10 matches the 90-entry palette.
        final HexMenu rm=new HexMenu(new Terrain("Blank"), 9, 10, null, 1, 1); //this is sort of hackish, no map

        // Loads the icon as a resource found next to this class on the classpath.
        ImageIcon importicon = new ImageIcon(rm.getClass().getResource("Import24.gif"));
		JLabel label=new JLabel("Text goes here", importicon, JLabel.CENTER);
        label.addMouseListener(new MouseAdapter()
		{ public void mouseClicked(MouseEvent me)
		{	rm.setBackground(Color.PINK);
			rm.setForeground(Color.RED);
			rm.setFont(new Font("Arial",Font.PLAIN,12));
                        // Sets a 213 by 270 box whose top-left corner is 99 px left of and 135 px
                        // above the click.
                        rm.setBounds(me.getX()-99, me.getY()-135, 213, 270);
			// The popup layer draws above the label and other default-layer content. Position 0
			// keeps a menu added again on top of its layer, not behind the content pane.
			f.getLayeredPane().add(rm,new Integer(JLayeredPane.POPUP_LAYER.intValue()),0);
			rm.setVisible(true);
			// Revalidates the frame so the newly added layered child is laid out.
			f.validate();
			System.out.println("mouse click complete");
		}
		});
		f.add(label);
		f.setVisible(true);

	}

}
