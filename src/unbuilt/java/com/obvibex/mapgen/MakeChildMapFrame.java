/*
 * Opens a Swing dialog that puts a MapPanel into area-selection mode. On confirmation it replaces
 * the panel's hex terrain with a finer child grid, in which each selected parent hex becomes a
 * hex-shaped patch of child cells about spi across. The constructor builds the window and sets
 * mapPanel.isSelectingAreaForSave. actionPerformed then reads the panel's selection points, turns
 * them into a parent column and row range, and allocates a Blank-filled grid. It stamps one
 * hand-laid patch per parent hex for the chosen spi, in either the true-column or the
 * row-staggered layout. Finally it installs the grid and rescales every overlay coordinate by spi,
 * shifted by the selection origin; Cancel and closing the window only clear the selection flag.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.terrain.FreeTerrain;
import com.obvibex.mapgen.terrain.Terrain;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Acts as the listener for its own two buttons and its own window, so every user action in the
 * dialog arrives at actionPerformed or windowClosing of this one object.
 */
public class MakeChildMapFrame implements ActionListener, WindowListener {

	/**
	 * Panel whose state this dialog reads and rewrites: the selection flag and the two selection
	 * points, the terrain grid, its size fields and each overlay collection.
	 */
	MapPanel mapPanel;
	JFrame frame;
	String type;
	boolean isTrueColumns;
	/**
	 * Holds the subdivision factor as a string; actionPerformed parses it into spi, the number of
	 * child hexes across one parent hex.
	 */
	JComboBox scaleToCombo;

	/**
	 * Compared by identity in actionPerformed to tell the two buttons apart, since both send their
	 * events to this same listener.
	 */
	JButton saveButton;
	JButton cancelButton;

	boolean isArea;
	
	/**
	 * Builds and shows the dialog, then turns on selection mode as the very last step. From then
	 * on the panel's saveAreaStartPt and saveAreaEndPt are what the create button reads. Selection
	 * mode stays on until Cancel, the window's close box or Create Child Map clears it.
	 */
	public MakeChildMapFrame(MapPanel mp, String type, boolean istruecolumns, boolean isarea) {
		mapPanel = mp;
		this.type = type;
		isArea = isarea;
		isTrueColumns = istruecolumns;
		frame = new JFrame();
		// Registered so that closing the window through its title bar reaches windowClosing and
		// turns selection mode off again.
		frame.addWindowListener(this);

		frame.setLayout(new BorderLayout());
		JLabel instructionlabel = new JLabel("<html>Note: Be sure to save this map (and make a backup) before using this option!<br><br>" +
				"First, select the area of the map you wish to base your child map upon " +
				"by clicking in the <br>upper left corner of the desired area and dragging to the lower right corner. " +
				"Next select the <br>number of hexes across per single hex in your current map.<br><br>" +
				"Finally, click the \"create child map\" button.</html>");
		frame.add(instructionlabel,BorderLayout.NORTH);

		JPanel mainpanel = new JPanel();
		mainpanel.setLayout(new BorderLayout());

		// Each choice here parses as an int and has its own stamping branch in both layouts below.
		// A value added without a matching branch would leave the whole child grid Blank, with
		// both adjust values at 0.
		String[] spis = {"30","25","20","12","10","7","6","5","4","3"};
		scaleToCombo = new JComboBox(spis);
		// The default must equal one of the strings above for setSelectedItem to select it.
		scaleToCombo.setSelectedItem("5");
		JPanel spispanel = new JPanel();
		JLabel spislabel = new JLabel("Divide hexes into how many subhexes across?");
		spispanel.add(spislabel);
		spispanel.add(scaleToCombo);
		mainpanel.add(spispanel,BorderLayout.NORTH);
		frame.add(mainpanel,BorderLayout.CENTER);

		JPanel bottompanel = new JPanel();
		bottompanel.setLayout(new BorderLayout());
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		bottompanel.add(cancelButton,BorderLayout.WEST);
		saveButton = new JButton("Create Child Map");
		saveButton.addActionListener(this);
		bottompanel.add(saveButton,BorderLayout.EAST);
		frame.add(bottompanel,BorderLayout.SOUTH);

		frame.setSize(600,250);
		frame.setVisible(true);	
		mapPanel.isSelectingAreaForSave=true;
	}

	/**
	 * Cancel leaves the map untouched. Create Child Map reads the selection or falls back to the
	 * whole map, builds the subdivided grid, installs it in mapPanel, rescales all overlays by the
	 * same factor and disposes the dialog. The two source checks are separate ifs, but an event
	 * has one source, so at most one of them runs.
	 */
	public void actionPerformed(ActionEvent ae) {
		if(ae.getSource()==cancelButton){
			mapPanel.isSelectingAreaForSave=false;
			frame.setVisible(false);
			// After dispose the frame is released and this dialog is not reused; a new
			// MakeChildMapFrame must be created for another attempt.
			frame.dispose();
		}
		if(ae.getSource()==saveButton){
			// Both points stay null unless the panel is still in selection mode, and null points
			// make the range below cover the whole parent map.
			Point startpt=null;
			Point endpt=null;
			if(mapPanel.isSelectingAreaForSave){
				startpt=mapPanel.saveAreaStartPt;
				endpt=mapPanel.saveAreaEndPt;
				System.out.println("startpt:"+startpt+" endpt:"+endpt);
			}
			// Clears the panel's file reference before its content is replaced by the child map.
			mapPanel.file=null;
			mapPanel.isSelectingAreaForSave=false;

			String sspi = (String) scaleToCombo.getSelectedItem();
			// parseInt cannot throw here because the combo box only offers the fixed numeric
			// strings above. Example: "5" gives spi = 5, so each parent hex becomes a patch about
			// five child hexes across.
			int spi = Integer.parseInt(sspi);

			// Pixel offsets added to every overlay coordinate after scaling. Each spi branch sets
			// its own pair, swapped between the two layouts, and both stay 0 if the loops visit no
			// parent hex.
			int heightadjust=0;
			int widthadjust=0;
			// Default origin of the copied area. With no selection the expansion starts at parent
			// column 0, row 0, and the origin shift applied to overlays is zero.
			int startcol=0;
			int startrow=0;
			
			Terrain[][] t2;
			// True-column layout: columns step by three quarters of a hex width and odd columns
			// sit half a hex lower. So x is converted with a 4/3 factor and the row lookup depends
			// on column parity; the else branch is the same scheme with x and y swapped.
			if(mapPanel.isTrueColumns()){

				// endcol and endrow are exclusive bounds throughout; without a selection they are
				// the full width and height of the parent grid, which is indexed [column][row].
				int endcol = mapPanel.terrain.length;

				if(startpt!=null){
					// Because columns step by three quarters of a hex width, x is scaled by 4/3
					// before dividing. With a hex width of 300, x = 450 gives 600, and 600 / 300 =
					// column 2. The end column gets +1 so the hex under the release point is
					// included.
					startcol=(int)((startpt.getX()*4.0/3.0)/Terrain.getHexWidth());
					endcol=(int)((endpt.getX()*4.0/3.0)/Terrain.getHexWidth())+1;
				}

				// Rounds the start down to an even column, so the first copied parent column
				// always has rowoffset 0 in the patches below; a start in column 3 becomes column
				// 2.
				if(startcol%2==1) startcol--;

				int endrow=mapPanel.terrain[0].length;

				if(endpt!=null){
					// Odd columns are drawn half a hex lower, so half a hex height is taken off y
					// before dividing. The end row uses endcol's parity in the same way and adds 1
					// so the last hex is included. Example with hex height 300: y = 700 in an even
					// end column gives 700 / 300 = 2, so endrow = 3.
					if(startcol%2==1) startrow = (int)(((startpt.getY()-(Terrain.getHexHeight()/2))/Terrain.getHexHeight()));
					else startrow = (int)((startpt.getY()/Terrain.getHexHeight()));

					if(endcol%2==1) endrow = (int)(((endpt.getY()-(Terrain.getHexHeight()/2))/Terrain.getHexHeight()))+1;
					else endrow = (int)((endpt.getY()/Terrain.getHexHeight()))+1;
				}

				System.out.println("startcol:"+startcol+" startrow:"+startrow+" endcol:"+endcol+" endrow:"+endrow);

				// Each parent hex owns an spi by spi block at ((col-startcol)*spi,
				// (row-startrow)*spi). One extra spi per axis holds the parts of a patch that
				// reach past its block, such as the rowoffset drop and trailing columns at spi+1
				// and beyond. Example: columns 2 to 5 (endcol 5) with spi 5 give (5-2)*5+5 = 20
				// child columns.
				t2 = new Terrain[(endcol-startcol)*spi+spi][(endrow-startrow)*spi+spi];
				// Pre-fills each cell with a Blank terrain, so cells that no patch reaches,
				// margins included, are never null.
				for(int col=0;col<t2.length;col++){
					for(int row=0;row<t2[0].length;row++){					
						t2[col][row]=new Terrain("Blank");
					}
				}
				// Stamps one patch per parent hex, columns outer and rows inner. Neighbouring
				// patches overlap at their edges, and wherever they do, the patch stamped later in
				// this order overwrites the earlier one. Changing the loop order therefore changes
				// which terrain wins on borders.
				for(int col=startcol;col<endcol;col++){
					for(int row=startrow;row<endrow;row++){

						// Five child columns per parent: columns 0 and 4 get two cells, and
						// columns 1 to 3 get three each. The cells are new Terrain objects built
						// from the parent's name alone.
						if(spi==3){
							heightadjust=150;
							widthadjust=75;
							int rowoffset =0;
							// rowoffset drops the whole patch of an odd parent column by 2 child
							// rows, about half of spi, following the half-hex drop of odd columns
							// in the parent.
							if (col %2 ==1)rowoffset = 2;					
							for(int j=1;j<=2;j++){
								int offset2 =0;
								if (col %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi][(row-startrow)*spi+rowoffset+j+offset2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int i=1;i<=spi;i++){
								for(int j=0;j<spi;j++){
									int offset=0;
									if (col %2 ==1) {
										// In odd parents the even inner column sits one row
										// higher. With rowoffset 2, columns 1 and 3 span rows 2 to
										// 4 while column 2 spans rows 1 to 3.
										if (i%2 ==0) offset = -1;
									}
									t2[(col-startcol)*spi+i][(row-startrow)*spi+rowoffset+j+offset] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
								}
							}
							for(int j=1;j<=2;j++){
								// This trailing column lies inside the next parent column's block,
								// so any cell the later patch also writes ends up with that
								// patch's terrain.
								t2[(col-startcol)*spi+spi+1][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}							
							// The centre cell receives the parent Terrain object itself rather
							// than a copy built from its name, so exactly one child cell per patch
							// is that same object.
							t2[(col-startcol)*spi+2][(row-startrow)*spi+rowoffset+2] = mapPanel.terrain[(col)][(row)]; 
						}

						// Even subdivision: columns 0 and 4 take rows 1 to 3, and columns 1 to 3
						// take rows 0 to 3. Odd parent columns drop the whole patch by rowoffset
						// 2, half of spi, with no further per-column lift.
						if(spi==4){
							heightadjust=150;
							widthadjust=0;
							int rowoffset =0;
							if (col %2 ==1)rowoffset = 2;					
							for(int j=1;j<=3;j++){
								t2[(col-startcol)*spi][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int i=1;i<spi;i++){
								for(int j=0;j<spi;j++){
									t2[(col-startcol)*spi+i][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
								}
							}
							for(int j=1;j<=3;j++){
								t2[(col-startcol)*spi+spi][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							t2[(col-startcol)*spi+2][(row-startrow)*spi+rowoffset+2] = mapPanel.terrain[(col)][(row)]; 
						}

						// The spi 3 scheme scaled up: rowoffset 3 for odd parents, two-cell end
						// columns at 0 and 6, and five-cell columns 1 to 5. In odd parents the
						// even columns are lifted one row. The parent object lands at column 3,
						// row rowoffset+3.
						if(spi==5){
							heightadjust=150;
							widthadjust=75;
							int rowoffset =0;
							if (col %2 ==1)rowoffset = 3;					
							for(int j=2;j<=3;j++){
								int offset2 =0;
								if (col %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi][(row-startrow)*spi+rowoffset+j+offset2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int i=1;i<=spi;i++){
								for(int j=0;j<spi;j++){
									int offset=0;
									if (col %2 ==1) {
										if (i%2 ==0) offset = -1;
									}
									t2[(col-startcol)*spi+i][(row-startrow)*spi+rowoffset+j+offset] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
								}
							}
							for(int j=2;j<=3;j++){
								t2[(col-startcol)*spi+spi+1][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}							
							t2[(col-startcol)*spi+3][(row-startrow)*spi+rowoffset+3] = mapPanel.terrain[(col)][(row)]; 
						}

						// Like spi 4: rowoffset 3, three-cell end columns at 0 and 6, full
						// six-cell columns 1 to 5, and no per-column lift. Example: an odd parent
						// at block origin (0,0) fills column 0 at rows 5 to 7 and keeps the parent
						// object at (3, 5).
						if(spi==6){
							heightadjust=150;
							widthadjust=0;
							int rowoffset =0;
							if (col %2 ==1)rowoffset = 3;					
							for(int j=2;j<=4;j++){
								t2[(col-startcol)*spi][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int i=1;i<=spi-1;i++){
								for(int j=0;j<spi;j++){
									t2[(col-startcol)*spi+i][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
								}
							}
							for(int j=2;j<=4;j++){
								t2[(col-startcol)*spi+spi][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							t2[(col-startcol)*spi+3][(row-startrow)*spi+rowoffset+2] = mapPanel.terrain[(col)][(row)]; 
						}

						// Nine columns per patch: ends at 0 and 8 hold two cells, columns 1 and 7
						// hold rows 1 to 5, and columns 2 to 6 are full. Odd parents start 4 rows
						// lower. Within them the end columns and the even inner columns move up
						// one row, while columns 1 and 7 keep their rows.
						if(spi==7){
							heightadjust=150;
							widthadjust=75;
							int rowoffset =0;
							if (col %2 ==1)rowoffset = 4;					
							for(int j=3;j<=4;j++){
								int offset2 =0;
								if (col %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi][(row-startrow)*spi+rowoffset+j+offset2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=1;j<(spi-1);j++){
								t2[(col-startcol)*spi+1][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int i=2;i<spi;i++){
								int offset2=0;
								if (col %2 ==1 && i%2 == 0) offset2 = -1;
								for(int j=0;j<spi;j++){
									t2[(col-startcol)*spi+i][(row-startrow)*spi+rowoffset+j+offset2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
								}
							}
							for(int j=1;j<=5;j++){
								t2[(col-startcol)*spi+spi][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=3;j<=4;j++){
								int offset2 =0;
								if (col %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+spi+1][(row-startrow)*spi+rowoffset+j+offset2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							t2[(col-startcol)*spi+4][(row-startrow)*spi+rowoffset+3] = mapPanel.terrain[(col)][(row)]; 
						}

						// A thirteen-column outline: columns 0 and 12 hold rows 4 to 6, columns 1
						// and 11 rows 2 to 7, columns 2 and 10 rows 1 to 9, and columns 3 to 9 are
						// full. The patch drops by rowoffset 5 in odd parent columns with no
						// further lift.
						if(spi==10){
							heightadjust=150;
							widthadjust=0;
							int rowoffset =0;
							if (col %2 ==1)rowoffset = 5;					
							for(int j=4;j<=6;j++){
								t2[(col-startcol)*spi][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=2;j<=7;j++){
								t2[(col-startcol)*spi+1][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=1;j<spi;j++){
								t2[(col-startcol)*spi+2][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int i=3;i<spi;i++){
								for(int j=0;j<spi;j++){
									t2[(col-startcol)*spi+i][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
								}
							}
							for(int j=1;j<spi;j++){
								t2[(col-startcol)*spi+spi][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=2;j<=7;j++){
								t2[(col-startcol)*spi+spi+1][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=4;j<=6;j++){
								t2[(col-startcol)*spi+spi+2][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							t2[(col-startcol)*spi+8][(row-startrow)*spi+rowoffset+5] = mapPanel.terrain[(col)][(row)]; 
						}

						// Fifteen columns: the leading side widens over columns 0 to 2 (rows 5 to
						// 7, 3 to 8, 2 to 10), and columns 3 to 11 are full. The trailing side
						// narrows over columns 12 to 14 (rows 1 to 11, 2 to 9, 4 to 8). Odd parent
						// columns start 6 rows lower.
						if(spi==12){
							heightadjust=150;
							widthadjust=0;
							int rowoffset =0;
							if (col %2 ==1)rowoffset = 6;					
							for(int j=5;j<=7;j++){
								t2[(col-startcol)*spi][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=3;j<=8;j++){
								t2[(col-startcol)*spi+1][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=2;j<=10;j++){
								t2[(col-startcol)*spi+2][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int i=3;i<spi;i++){
								for(int j=0;j<spi;j++){
									t2[(col-startcol)*spi+i][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
								}
							}
							for(int j=1;j<spi;j++){
								t2[(col-startcol)*spi+spi][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=2;j<=9;j++){
								t2[(col-startcol)*spi+spi+1][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=4;j<=8;j++){
								t2[(col-startcol)*spi+spi+2][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							t2[(col-startcol)*spi+7][(row-startrow)*spi+rowoffset+5] = mapPanel.terrain[(col)][(row)]; 
						}

						// Twenty-six columns: leading columns 0 to 5 widen from rows 10 to 11 up
						// to rows 2 to 18. Columns 6 to 20 hold twenty rows each, with every even
						// column dropped one row whatever the parent's parity, and columns 21 to
						// 25 narrow again. Odd parents start 10 rows lower, and heightadjust is
						// 300 here.
						if(spi==20){
							heightadjust=300;
							widthadjust=75;
							int rowoffset =0;
							if (col %2 ==1)rowoffset = 10;					
							for(int j=10;j<=11;j++){
								t2[(col-startcol)*spi][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=8;j<=12;j++){
								t2[(col-startcol)*spi+1][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=7;j<=14;j++){
								t2[(col-startcol)*spi+2][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=5;j<=15;j++){
								t2[(col-startcol)*spi+3][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=4;j<=17;j++){
								t2[(col-startcol)*spi+4][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=2;j<=18;j++){
								t2[(col-startcol)*spi+5][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int i=6;i<=spi;i++){
								int offset2=0;
								if (i%2 ==0) offset2 = 1;
								for(int j=0;j<spi;j++){
									t2[(col-startcol)*spi+i][(row-startrow)*spi+rowoffset+j+offset2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
								}
							}
							for(int j=2;j<=18;j++){
								t2[(col-startcol)*spi+spi+1][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=4;j<=17;j++){
								t2[(col-startcol)*spi+spi+2][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=5;j<=15;j++){
								t2[(col-startcol)*spi+spi+3][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=7;j<=14;j++){
								t2[(col-startcol)*spi+spi+4][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=8;j<=12;j++){
								t2[(col-startcol)*spi+spi+5][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							t2[(col-startcol)*spi+12][(row-startrow)*spi+rowoffset+10] = mapPanel.terrain[(col)][(row)]; 
						}

						// Leading columns 0 to 7 widen from three cells to twenty-four, with
						// columns 0, 2, 4 and 6 lifted one row in odd parents. Columns 8 to 24 are
						// full, with even columns dropped one row in even parents. Columns 25 to
						// 31 narrow back, with 26, 28 and 30 lifted in odd parents. Odd parents
						// start 13 rows lower.
						if(spi==25){
							heightadjust=300;
							widthadjust=0;
							int rowoffset =0;
							if (col %2 ==1)rowoffset = 13;					
							for(int j=12;j<=14;j++){
								int offset2 =0;
								if (col %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi][(row-startrow)*spi+rowoffset+j+offset2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=10;j<=15;j++){
								t2[(col-startcol)*spi+1][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=9;j<=17;j++){
								int offset2 =0;
								if (col %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+2][(row-startrow)*spi+rowoffset+j+offset2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=7;j<=18;j++){
								t2[(col-startcol)*spi+3][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=6;j<=20;j++){
								int offset2 =0;
								if (col %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+4][(row-startrow)*spi+rowoffset+j+offset2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=4;j<=21;j++){
								t2[(col-startcol)*spi+5][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=3;j<=23;j++){
								int offset2 =0;
								if (col %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+6][(row-startrow)*spi+rowoffset+j+offset2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=1;j<=24;j++){
								t2[(col-startcol)*spi+7][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int i=8;i<spi;i++){
								int offset2=0;
								if (col %2 ==0 && i%2 == 0) offset2 = 1;
								for(int j=0;j<spi;j++){
									t2[(col-startcol)*spi+i][(row-startrow)*spi+rowoffset+j+offset2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
								}
							}
							for(int j=1;j<=24;j++){
								t2[(col-startcol)*spi+spi][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=3;j<=23;j++){
								int offset2 =0;
								if (col %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+spi+1][(row-startrow)*spi+rowoffset+j+offset2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=4;j<=21;j++){
								t2[(col-startcol)*spi+spi+2][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=6;j<=20;j++){
								int offset2 =0;
								if (col %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+spi+3][(row-startrow)*spi+rowoffset+j+offset2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=7;j<=18;j++){
								t2[(col-startcol)*spi+spi+4][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=9;j<=17;j++){
								int offset2 =0;
								if (col %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+spi+5][(row-startrow)*spi+rowoffset+j+offset2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=10;j<=15;j++){
								t2[(col-startcol)*spi+spi+6][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=12;j<=14;j++){
								int offset2 =0;
								if (col %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+spi+6][(row-startrow)*spi+rowoffset+j+offset2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							t2[(col-startcol)*spi+16][(row-startrow)*spi+rowoffset+13] = mapPanel.terrain[(col)][(row)]; 
						}

						// Forty columns: leading columns 0 to 8 widen from rows 14 to 16 up to
						// rows 2 to 28, columns 9 to 29 are full, and columns 30 to 39 narrow down
						// to rows 14 to 15. There is no per-column lift; odd parents simply start
						// 15 rows lower, half of spi.
						if(spi==30){
							heightadjust=150;
							widthadjust=0;
							int rowoffset =0;
							if (col %2 ==1)rowoffset = 15;					
							for(int j=14;j<=16;j++){
								t2[(col-startcol)*spi][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=12;j<=17;j++){
								t2[(col-startcol)*spi+1][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=11;j<=19;j++){
								t2[(col-startcol)*spi+2][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=9;j<=20;j++){
								t2[(col-startcol)*spi+3][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=8;j<=22;j++){
								t2[(col-startcol)*spi+4][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=6;j<=23;j++){
								t2[(col-startcol)*spi+5][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=5;j<=25;j++){
								t2[(col-startcol)*spi+6][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=3;j<=26;j++){
								t2[(col-startcol)*spi+7][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=2;j<=28;j++){
								t2[(col-startcol)*spi+8][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int i=9;i<spi;i++){
								for(int j=0;j<spi;j++){
									t2[(col-startcol)*spi+i][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
								}
							}
							for(int j=1;j<=29;j++){
								t2[(col-startcol)*spi+spi][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=2;j<=27;j++){
								t2[(col-startcol)*spi+spi+1][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=4;j<=26;j++){
								t2[(col-startcol)*spi+spi+2][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=5;j<=24;j++){
								t2[(col-startcol)*spi+spi+3][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=7;j<=23;j++){
								t2[(col-startcol)*spi+spi+4][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=8;j<=21;j++){
								t2[(col-startcol)*spi+spi+5][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=10;j<=20;j++){
								t2[(col-startcol)*spi+spi+6][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=11;j<=18;j++){
								t2[(col-startcol)*spi+spi+7][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=13;j<=17;j++){
								t2[(col-startcol)*spi+spi+8][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=14;j<=15;j++){
								t2[(col-startcol)*spi+spi+9][(row-startrow)*spi+rowoffset+j] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							t2[(col-startcol)*spi+19][(row-startrow)*spi+rowoffset+15] = mapPanel.terrain[(col)][(row)]; 
						}
					}
				}
			}
			else{

				// Row layout: rows step by three quarters of a hex height and odd rows sit half a
				// hex to the right, so y takes the 4/3 factor and the column lookup depends on row
				// parity.
				int endrow=mapPanel.terrain[0].length;

				if(endpt!=null){
					// Example with a hex height of 300: y = 450 gives 600, and 600 / 300 = row 2.
					// The end row again gets +1 so the hex under the release point is included.
					startrow = (int)((startpt.getY()*4.0/3.0)/Terrain.getHexHeight());
					endrow=(int)((endpt.getY()*4.0/3.0)/Terrain.getHexHeight())+1;
				}

				// Start row rounded down to even, so the first copied parent row is an unshifted
				// one with coloffset 0.
				if(startrow%2==1) startrow--;

				int endcol = mapPanel.terrain.length;

				if(startpt!=null){
					// Half a hex width is taken off x in odd rows before dividing, and endcol
					// follows the parity of endrow.
					if(startrow%2==1) startcol = (int)(((startpt.getX()-(Terrain.getHexWidth()/2))/Terrain.getHexWidth()));
					else startcol = (int)((startpt.getX()/Terrain.getHexWidth()));

					if(endrow%2==1) endcol = (int)(((endpt.getX()-(Terrain.getHexWidth()/2))/Terrain.getHexWidth()))+1;
					else endcol = (int)((endpt.getX()/Terrain.getHexWidth()))+1;
				}

				System.out.println("startcol:"+startcol+" startrow:"+startrow+" endcol:"+endcol+" endrow:"+endrow);

				// Sized as in the column layout, with an spi margin per axis. Here patches reach
				// past their block downward, up to row spi+9, and sideways by coloffset.
				t2 = new Terrain[(endcol-startcol)*spi+spi][(endrow-startrow)*spi+spi];
				for(int col=0;col<t2.length;col++){
					for(int row=0;row<t2[0].length;row++){					
						t2[col][row]=new Terrain("Blank");
					}
				}
				// Patches are stamped in the same column-then-row order, so on overlaps the later
				// patch again wins.
				for(int col=startcol;col<endcol;col++){
					for(int row=startrow;row<endrow;row++){

						// Transposed spi 3 patch: row 0 holds two cells and rows 1 to 3 three
						// each. Odd parent rows shift right by coloffset 2 and move the end rows
						// and even rows one column left.
						if(spi==3){
							heightadjust=75;
							widthadjust=150;
							int coloffset=0;
							if (row %2 ==1)coloffset = 2;					
							for(int j=1;j<=2;j++){
								int offset2 =0;
								if (row %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+coloffset+j+offset2][(row-startrow)*spi] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int i=1;i<=spi;i++){
								for(int j=0;j<spi;j++){
									int offset=0;
									if (row %2 ==1) {
										if (i%2 ==0) offset = -1;
									}
									t2[(col-startcol)*spi+coloffset+j+offset][(row-startrow)*spi+i] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
								}
							}
							for(int j=1;j<=2;j++){
								int offset2 =0;
								if (row %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+coloffset+j+offset2][(row-startrow)*spi+spi] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}	
							// As in the column layout, one cell per patch holds the parent object
							// itself, here at column coloffset+2, row 2.
							t2[(col-startcol)*spi+coloffset+2][(row-startrow)*spi+2] = mapPanel.terrain[(col)][(row)]; 
						}

						// Rows 0 and 4 hold columns 1 to 3, and rows 1 to 3 hold columns 0 to 3.
						// Odd parent rows shift right by coloffset 2. The adjust pair is the
						// transpose of the column layout's spi 4 branch: heightadjust 0,
						// widthadjust 150.
						if(spi==4){
							heightadjust=0;
							widthadjust=150;
							int coloffset=0;
							if (row %2 ==1)coloffset = 2;					
							for(int j=1;j<=3;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int i=1;i<spi;i++){
								for(int j=0;j<spi;j++){
									t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+i] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
								}
							}
							for(int j=1;j<=3;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							t2[(col-startcol)*spi+coloffset+2][(row-startrow)*spi+2] = mapPanel.terrain[(col)][(row)]; 
						}


						// Row 0 holds two cells and rows 1 to 5 five each. Odd parent rows shift
						// right by 3 and move their even rows and end rows one column left. The
						// parent object goes to column coloffset+2, row 3.
						if(spi==5){
							heightadjust=75;
							widthadjust=150;
							int coloffset=0;
							if (row %2 ==1)coloffset = 3;					
							for(int j=2;j<=3;j++){
								int offset2 =0;
								if (row %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+coloffset+j+offset2][(row-startrow)*spi] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int i=1;i<=spi;i++){
								for(int j=0;j<spi;j++){
									int offset=0;
									if (row %2 ==1) {
										if (i%2 ==0) offset = -1;
									}
									t2[(col-startcol)*spi+coloffset+j+offset][(row-startrow)*spi+i] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
								}
							}
							for(int j=2;j<=3;j++){
								int offset2 =0;
								if (row %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+coloffset+j+offset2][(row-startrow)*spi+spi] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}	
							t2[(col-startcol)*spi+coloffset+2][(row-startrow)*spi+3] = mapPanel.terrain[(col)][(row)]; 
						}


						// Eight rows per patch: row 0 holds columns 2 to 4, rows 1 to 5 are full,
						// row 6 holds columns 1 to 5 and row 7 columns 2 to 3. Odd parent rows
						// shift right by 3.
						if(spi==6){
							heightadjust=0;
							widthadjust=150;
							int coloffset=0;
							if (row %2 ==1)coloffset = 3;					
							for(int j=2;j<=4;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int i=1;i<spi;i++){
								for(int j=0;j<spi;j++){
									t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+i] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
								}
							}
							for(int j=1;j<=5;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=2;j<=3;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+1] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}	
							t2[(col-startcol)*spi+coloffset+3][(row-startrow)*spi+4] = mapPanel.terrain[(col)][(row)]; 
						}

						// Nine rows: rows 0 and 8 hold two cells, rows 1 and 7 columns 1 to 5, and
						// rows 2 to 6 are full. Odd parent rows shift right by 4 and move the end
						// rows and even middle rows one column left; rows 1 and 7 keep their
						// columns in both parities.
						if(spi==7){
							heightadjust=75;
							widthadjust=150;
							int coloffset=0;
							if (row %2 ==1)coloffset = 4;					
							for(int j=3;j<=4;j++){
								int offset2 =0;
								if (row %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+coloffset+j+offset2][(row-startrow)*spi] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=1;j<=5;j++){
								int offset2 =0;
								if (row %2 ==1) offset2 = 0;
								t2[(col-startcol)*spi+coloffset+j+offset2][(row-startrow)*spi+1] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int i=2;i<spi;i++){
								for(int j=0;j<spi;j++){
									int offset=0;
									if (row %2 ==1) {
										if (i%2 ==0) offset = -1;
									}
									t2[(col-startcol)*spi+coloffset+j+offset][(row-startrow)*spi+i] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
								}
							}
							for(int j=1;j<=5;j++){
								int offset2 =0;
								if (row %2 ==1) offset2 = 0;
								t2[(col-startcol)*spi+coloffset+j+offset2][(row-startrow)*spi+spi] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=3;j<=4;j++){
								int offset2 =0;
								if (row %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+coloffset+j+offset2][(row-startrow)*spi+spi+1] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							t2[(col-startcol)*spi+coloffset+2][(row-startrow)*spi+4] = mapPanel.terrain[(col)][(row)]; 
						}

						// Thirteen rows: rows 0 and 12 hold columns 4 to 6, rows 1 and 11 columns
						// 2 to 7, rows 2 and 10 columns 1 to 9, and rows 3 to 9 are full. Odd
						// parent rows shift right by 5, and the parent object sits at column
						// coloffset+5, row 6.
						if(spi==10){
							heightadjust=0;
							widthadjust=150;
							int coloffset=0;
							if (row %2 ==1)coloffset = 5;					
							for(int j=4;j<=6;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=2;j<=7;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+1] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=1;j<=9;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int i=3;i<spi;i++){
								for(int j=0;j<spi;j++){
									t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+i] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
								}
							}
							for(int j=1;j<=9;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=2;j<=7;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+1] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=4;j<=6;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							t2[(col-startcol)*spi+coloffset+5][(row-startrow)*spi+6] = mapPanel.terrain[(col)][(row)]; 
						}

						// Sixteen rows: rows 0 to 2 widen (columns 5 to 7, 3 to 8, 2 to 10), and
						// rows 3 to 11 are full. Rows 12 to 15 narrow (1 to 11, 2 to 9, 4 to 8, 5
						// to 6). Odd parent rows shift right by 6.
						if(spi==12){
							heightadjust=0;
							widthadjust=150;
							int coloffset=0;
							if (row %2 ==1)coloffset = 6;					
							for(int j=5;j<=7;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=3;j<=8;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+1] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=2;j<=10;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int i=3;i<spi;i++){
								for(int j=0;j<spi;j++){
									t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+i] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
								}
							}
							for(int j=1;j<=11;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=2;j<=9;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+1] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=4;j<=8;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=5;j<=6;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+3] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							t2[(col-startcol)*spi+coloffset+5][(row-startrow)*spi+7] = mapPanel.terrain[(col)][(row)]; 
						}

						// Twenty-seven rows: rows 0 to 5 widen from columns 10 to 11 up to 2 to
						// 18. Rows 6 to 19 are full, with even rows shifted one column right, and
						// rows 20 to 26 narrow back to columns 10 to 11. Odd parent rows shift
						// right by 10, and widthadjust is 300 here.
						if(spi==20){
							heightadjust=75;
							widthadjust=300;
							int coloffset=0;
							if (row %2 ==1)coloffset = 10;					
							for(int j=10;j<=11;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=8;j<=12;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+1] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=7;j<=14;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=5;j<=15;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+3] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=4;j<=17;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+4] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=2;j<=18;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+5] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int i=6;i<spi;i++){
								int offset2=0;
								if (i%2 ==0) offset2 = 1;
								for(int j=0;j<spi;j++){
									t2[(col-startcol)*spi+coloffset+j+offset2][(row-startrow)*spi+i] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
								}
							}
							for(int j=1;j<=19;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=2;j<=18;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+1] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=4;j<=17;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=5;j<=15;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+3] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=7;j<=14;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+4] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=8;j<=12;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+5] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=10;j<=11;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+6] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							t2[(col-startcol)*spi+coloffset+10][(row-startrow)*spi+13] = mapPanel.terrain[(col)][(row)]; 
						}

						// Rows 0 to 7 widen from three columns to twenty-four, with rows 0, 2, 4
						// and 6 moved one column left in odd parent rows. Rows 8 to 24 are full,
						// with even rows moved right by one in even parent rows. Rows 25 to 32
						// narrow back, with 26, 28, 30 and 32 again moved left in odd parent rows.
						// Odd parent rows start 13 columns to the right.
						if(spi==25){
							heightadjust=0;
							widthadjust=300;
							int coloffset=0;
							if (row %2 ==1)coloffset = 13;					
							for(int j=12;j<=14;j++){
								int offset2 =0;
								if (row %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+coloffset+j+offset2][(row-startrow)*spi] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=10;j<=15;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+1] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=9;j<=17;j++){
								int offset2 =0;
								if (row %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+coloffset+j+offset2][(row-startrow)*spi+2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=7;j<=18;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+3] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=6;j<=20;j++){
								int offset2 =0;
								if (row %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+coloffset+j+offset2][(row-startrow)*spi+4] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=4;j<=21;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+5] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=3;j<=23;j++){
								int offset2 =0;
								if (row %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+coloffset+j+offset2][(row-startrow)*spi+6] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=1;j<=24;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+7] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int i=8;i<spi;i++){
								int offset2=0;
								if (row %2 ==0 && i%2 == 0) offset2 = 1;
								for(int j=0;j<spi;j++){
									t2[(col-startcol)*spi+coloffset+j+offset2][(row-startrow)*spi+i] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
								}
							}
							for(int j=1;j<=24;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=3;j<=23;j++){
								int offset2=0;
								if (row %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+coloffset+j+offset2][(row-startrow)*spi+spi+1] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=4;j<=21;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=6;j<=20;j++){
								int offset2=0;
								if (row %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+coloffset+j+offset2][(row-startrow)*spi+spi+3] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=7;j<=18;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+4] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=9;j<=17;j++){
								int offset2=0;
								if (row %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+coloffset+j+offset2][(row-startrow)*spi+spi+5] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=10;j<=15;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+6] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=12;j<=14;j++){
								int offset2=0;
								if (row %2 ==1) offset2 = -1;
								t2[(col-startcol)*spi+coloffset+j+offset2][(row-startrow)*spi+spi+7] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							t2[(col-startcol)*spi+coloffset+12][(row-startrow)*spi+16] = mapPanel.terrain[(col)][(row)]; 
						}

						// Forty rows: rows 0 to 8 widen from columns 14 to 16 up to 2 to 28, rows
						// 9 to 29 are full, and rows 30 to 39 narrow to columns 14 to 15. Odd
						// parent rows shift right by 15, and no row gets a further shift.
						if(spi==30){
							heightadjust=0;
							widthadjust=150;
							int coloffset=0;
							if (row %2 ==1)coloffset = 15;					
							for(int j=14;j<=16;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=12;j<=17;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+1] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=11;j<=19;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=9;j<=20;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+3] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=8;j<=22;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+4] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=6;j<=23;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+5] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=5;j<=25;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+6] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=3;j<=26;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+7] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=2;j<=28;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+8] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int i=9;i<spi;i++){
								for(int j=0;j<spi;j++){
									t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+i] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
								}
							}
							for(int j=1;j<=29;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=2;j<=27;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+1] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=4;j<=26;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+2] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=5;j<=24;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+3] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=7;j<=23;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+4] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=8;j<=21;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+5] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=10;j<=20;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+6] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=11;j<=18;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+7] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=13;j<=17;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+8] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							for(int j=14;j<=15;j++){
								t2[(col-startcol)*spi+coloffset+j][(row-startrow)*spi+spi+9] = new Terrain(mapPanel.terrain[(col)][(row)].getName());
							}
							t2[(col-startcol)*spi+coloffset+14][(row-startrow)*spi+20] = mapPanel.terrain[(col)][(row)]; 
						}
					}
				}
			}

			// The panel's size fields come from the new grid, margins included: t2.length columns
			// by t2[0].length rows.
			mapPanel.numHexesWide=t2.length;
			mapPanel.numHexesHigh=t2[0].length;

			// From here on the panel's terrain is the child grid, and recalculateAndSetSizes runs
			// only after the grid and its dimensions are both in place.
			mapPanel.terrain = t2;
			mapPanel.recalculateAndSetSizes();

			// scale overlay coordinates to the child map and shift them by the selected area's origin
			for(Line l: mapPanel.lines){
				for(Point pt:l.points){
					// Each coordinate is multiplied by spi and offset by the branch's adjust
					// value. It is then shifted back by spi*startcol*300, taken at three quarters
					// in the true-column layout to match the 4/3 column factor. Example, true
					// columns, spi 5, startcol 2: x = 600 becomes 600*5 + 75 - 5*2*225 = 3000 + 75
					// - 2250 = 825.
					pt.x = pt.x*spi+widthadjust - (mapPanel.isTrueColumns()?(int)(spi*startcol*300.0*3.0/4.0):(int)(spi*startcol*300.0));
					// In y the three-quarter factor applies to the row layout instead. With
					// startrow 0 the shift is zero, so in true columns with spi 5, y = 100 becomes
					// 500 + 150 = 650.
					pt.y = pt.y*spi+heightadjust - (mapPanel.isTrueColumns()?(int)(spi*startrow*300.0):(int)(spi*startrow*300.0*3.0/4.0));
				}
			}
			// Contour points are moved in place with exactly the same transform as line points.
			for(Contour c: mapPanel.contours){
				for(Point pt:c.points){
					pt.x = pt.x*spi+widthadjust - (mapPanel.isTrueColumns()?(int)(spi*startcol*300.0*3.0/4.0):(int)(spi*startcol*300.0));
					pt.y = pt.y*spi+heightadjust - (mapPanel.isTrueColumns()?(int)(spi*startrow*300.0):(int)(spi*startrow*300.0*3.0/4.0));
				}
			}
			// Texts keep their own x and y fields instead of a Point, but receive the identical
			// transform.
			for(Text t: mapPanel.texts){
				t.x = t.x*spi+widthadjust - (mapPanel.isTrueColumns()?(int)(spi*startcol*300.0*3.0/4.0):(int)(spi*startcol*300.0));
				t.y = t.y*spi+heightadjust - (mapPanel.isTrueColumns()?(int)(spi*startrow*300.0):(int)(spi*startrow*300.0*3.0/4.0));
			}					
			// Symbol positions are HashMap keys, and changing a key's coordinates changes its
			// hash. The moved points are therefore gathered into a fresh map, where lookups by the
			// new position work.
			Map<Point,SimpleSymbol> symbolmap = new HashMap<Point,SimpleSymbol>();
			for(Point pt : mapPanel.symbolMap.keySet()){
				// The symbol is fetched before its key is moved; after the move the old map could
				// no longer find it. Mutating keys during keySet iteration is not a structural
				// change, so the loop itself carries on normally.
				SimpleSymbol c = mapPanel.symbolMap.get(pt);
				pt.x = pt.x*spi+widthadjust - (mapPanel.isTrueColumns()?(int)(spi*startcol*300.0*3.0/4.0):(int)(spi*startcol*300.0));
				pt.y = pt.y*spi+heightadjust - (mapPanel.isTrueColumns()?(int)(spi*startrow*300.0):(int)(spi*startrow*300.0*3.0/4.0));
				symbolmap.put(pt, c);
			}
			// The rebuilt map replaces the old one, whose keys now carry stale hashes.
			mapPanel.symbolMap = symbolmap;

			// Skipped when the panel has no free terrain list; otherwise each entry's x and y are
			// moved in place.
			if(mapPanel.freeTerrain!=null){
				for(FreeTerrain ft: mapPanel.freeTerrain){
					ft.x = ft.x*spi+widthadjust - (mapPanel.isTrueColumns()?(int)(spi*startcol*300.0*3.0/4.0):(int)(spi*startcol*300.0));
					ft.y = ft.y*spi+heightadjust - (mapPanel.isTrueColumns()?(int)(spi*startrow*300.0):(int)(spi*startrow*300.0*3.0/4.0));
				}
			}

			// Map items are moved through their location point with the same scale, adjust and
			// origin shift.
			for(MapItem mi: mapPanel.mapItems){
				mi.location.x = mi.location.x*spi+widthadjust - (mapPanel.isTrueColumns()?(int)(spi*startcol*300.0*3.0/4.0):(int)(spi*startcol*300.0));
				mi.location.y = mi.location.y*spi+heightadjust - (mapPanel.isTrueColumns()?(int)(spi*startrow*300.0):(int)(spi*startrow*300.0*3.0/4.0));
			}

			// Repaints once, after the terrain and every overlay have been updated, and the dialog
			// is then disposed.
			mapPanel.repaint();
			System.out.println("terrain expansion done");
			
			frame.dispose();
		}

	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	/**
	 * Closing the window by its title bar only clears the selection flag and leaves the map
	 * unchanged. JFrame's default close operation hides the frame rather than disposing it.
	 */
	public void windowClosing(WindowEvent e) {
		mapPanel.isSelectingAreaForSave=false;
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

}
