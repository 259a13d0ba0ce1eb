/*
 * Builds a child map from a selected rectangle of the current hex map, driven by a small Swing
 * window. Opening the window puts mapPanel.data into area-selection mode. The start and end points
 * stored there are what actionPerformed turns into a parent column and row range, and Cancel,
 * closing the window or Create Child Map all switch the mode off again. Create Child Map writes a
 * new Hex grid in which each parent hex becomes a block of copies of its type, installs it as the
 * map's terrain and resizes the panel. It then moves every drawn element into the child grid's
 * pixel space with one shared formula and repaints.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.terrain.Hex;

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
 * Dialog that turns a rectangular part of the current hex map into a finer child map. Each parent
 * hex becomes a hex-shaped block of about spi by spi sub-hexes, and every line, contour, text,
 * symbol and map item is moved into the new pixel space.
 */
public class MakeChildMapFrame implements ActionListener, WindowListener {

	/**
	 * The map being edited. Every read and write of terrain, selection state and drawn elements
	 * goes through its data object, and the panel supplies the hex size and orientation used by
	 * the conversion.
	 */
	MapPanel mapPanel;

	/**
	 * Window built in the constructor. Cancel disposes it, and so does the end of a completed
	 * Create Child Map.
	 */
	JFrame frame;

	String type;
	boolean isTrueColumns;

	/**
	 * Sub-hex count chooser holding only the Integer values listed in the constructor. Its
	 * selection at the moment Create Child Map is pressed becomes spi.
	 */
	JComboBox<Integer> scaleToCombo;

	/**
	 * Both buttons share this object as their listener, and actionPerformed tells them apart by
	 * comparing the event source with these two references.
	 */
	JButton saveButton;
	JButton cancelButton;

	boolean isArea;

	/**
	 * Builds a 600 by 250 window with the instructions on top, the count chooser in the centre and
	 * the two buttons at the bottom. Selection mode is switched on only after the window is
	 * visible. From then until Cancel, Create Child Map or window closing, the saved start and end
	 * points in mapPanel.data are what actionPerformed reads.
	 */
	public MakeChildMapFrame(MapPanel mp, String type, boolean istruecolumns, boolean isarea) {

		mapPanel = mp;
		this.type = type;
		isArea = isarea;
		isTrueColumns = istruecolumns;

		frame = new JFrame();
		// Registered so that windowClosing can leave selection mode when the window is closed from
		// its title bar rather than with Cancel.
		frame.addWindowListener(this);
		frame.setLayout(new BorderLayout());

		JLabel instructionlabel = new JLabel(
				"<html>Note: Be sure to save this map (and make a backup) before using this option!<br><br>First, select the area of the map you wish to base your child map upon by clicking in the <br>" +
						"upper left corner of the desired area and dragging to the lower right corner. Next select the <br>number of hexes across per single hex in your current map.<br><br>Finally, click the \"create child map\" button.</html>");
		frame.add(instructionlabel, BorderLayout.NORTH);

		JPanel mainpanel = new JPanel();
		mainpanel.setLayout(new BorderLayout());
		// Each value here has a terrain branch for each orientation in actionPerformed. A value
		// with no branch would leave the new grid all "Empty" hexes and both pixel adjustments at
		// zero.
		Integer spis[] = {3, 4, 5, 6, 7, 10, 12, 20, 25, 30};
		scaleToCombo = new JComboBox<>(spis);
		// The int 5 is autoboxed and matched by equals against the Integer items, so 5 is
		// preselected.
		scaleToCombo.setSelectedItem(5);
		JPanel spispanel = new JPanel();
		JLabel spislabel = new JLabel("Divide hexes into how many subhexes across?");
		spispanel.add(spislabel);
		spispanel.add(scaleToCombo);
		mainpanel.add(spispanel, BorderLayout.NORTH);

		frame.add(mainpanel, BorderLayout.CENTER);

		JPanel bottompanel = new JPanel();
		bottompanel.setLayout(new BorderLayout());

		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		bottompanel.add(cancelButton, BorderLayout.WEST);

		saveButton = new JButton("Create Child Map");
		saveButton.addActionListener(this);
		bottompanel.add(saveButton, BorderLayout.EAST);

		frame.add(bottompanel, BorderLayout.SOUTH);

		frame.setSize(600, 250);
		frame.setVisible(true);

		// The matching reset is in the Cancel path, in actionPerformed after the points are read,
		// and in windowClosing.
		mapPanel.data.setSelectingAreaForSave(true);

	}


	/**
	 * Handles both buttons. Create Child Map replaces the map's terrain and moves every element,
	 * and this cannot be reversed from this dialog.
	 */
	public void actionPerformed(ActionEvent ae) {

		// Cancel only leaves selection mode and closes the window. The map's terrain and elements
		// are left as they are.
		if (ae.getSource() == cancelButton) {
			mapPanel.data.setSelectingAreaForSave(false);
			frame.setVisible(false);
			frame.dispose();
		}

		// Runs the whole conversion at once on the Swing event thread: read the selection, build
		// and install the new grid, then move every element.
		if (ae.getSource() == saveButton) {

			// Both points stay null unless the map is still in selection mode. With null points
			// the column and row ranges below keep their defaults, so the whole map becomes the
			// child.
			Point startpt = null;
			Point endpt = null;

			if (mapPanel.data.isSelectingAreaForSave()) {
				startpt = mapPanel.data.getSaveAreaStartPt();
				endpt = mapPanel.data.getSaveAreaEndPt();
				System.out.println("startpt:" + startpt + " endpt:" + endpt);
			}

			// The child map starts with no file and no filename. The parent's terrain is replaced
			// and its elements are moved in place, which is why the window's instructions ask for
			// a save and a backup first.
			mapPanel.file = null;
			mapPanel.data.setFilename(null);
			// The points were read above while the flag was still set. Clearing it now ends
			// selection mode, as the Cancel path and windowClosing also do.
			mapPanel.data.setSelectingAreaForSave(false);
			// spi is one of the ten combo values, so in each orientation exactly one spi branch
			// below matches it.
			Integer spi = (Integer) scaleToCombo.getSelectedItem();
			// These two pixel offsets are set inside the per-hex loop by the branch for spi, and
			// they depend only on spi and orientation. Every hex therefore writes the same pair.
			// If the range holds no hex they stay 0, and they are later added to every element
			// coordinate.
			int heightadjust = 0;
			int widthadjust = 0;

			// These stay 0 when no selection points were read, so the child then begins at the
			// parent's first column and row.
			int startcol = 0;
			int startrow = 0;
			Hex t2[][];
			// terrain is indexed [column][row], and t2 uses the same order. terrain must have at
			// least one column, because terrain[0].length supplies the row count.
			Hex terrain[][] = mapPanel.data.getTerrain();

			// In this layout odd parent columns are the staggered ones. Their blocks move down by
			// rowoffset, and the x coordinate is scaled by 4/3 when it is converted to a column.
			if (mapPanel.isTrueColumns()) {

				int endcol = terrain.length;
				if (startpt != null) {
					// Pixel x becomes a column by multiplying by 4/3, dividing by the hex width
					// and truncating. Example with a hex width of 60: startpt.x 500 gives 666.7 /
					// 60 = 11.1, so column 11. endpt.x 1000 gives 22.2, so 22 plus one, which
					// makes endcol an exclusive bound of 23.
					startcol = (int) (startpt.getX() * 4.0 / 3.0 / MapPanel.getHexWidth());
					endcol = (int) (endpt.getX() * 4.0 / 3.0 / MapPanel.getHexWidth()) + 1;
				}
				// An even start column keeps col and col - startcol of the same parity, so the
				// parent columns that get a rowoffset stay odd in the child grid. Example: 11
				// becomes 10.
				if (startcol % 2 == 1)
					startcol--;
				// The full height is the default, and the selection replaces it only when endpt is
				// set.
				int endrow = terrain[0].length;
				if (endpt != null) {
					if (startcol % 2 == 1)
						startrow = (int) ((startpt.getY() - MapPanel.getHexHeight() / 2) / MapPanel.getHexHeight());
					else
						startrow = (int) (startpt.getY() / MapPanel.getHexHeight());
					// The end row follows the parity of the last selected column, endcol - 1. When
					// that is odd, half a hex height is taken off endpt.y first. Example with a
					// hex height of 52, endpt.y 300 and endcol 23: 22 is even, so 300 / 52 = 5.77
					// truncates to 5, and adding one gives endrow 6.
					if ((endcol - 1) % 2 == 1)
						endrow = (int) ((endpt.getY() - MapPanel.getHexHeight() / 2) / MapPanel.getHexHeight()) + 1;
					else
						endrow = (int) (endpt.getY() / MapPanel.getHexHeight()) + 1;
				}
				// An area reaching past the map's last column or row ends at the map's edge.
				endcol = Math.min(endcol, terrain.length);
				endrow = Math.min(endrow, terrain[0].length);
				System.out.println("startcol:" + startcol + " startrow:" + startrow + " endcol:" + endcol + " endrow:" + endrow);
				// Each selected hex gets an spi by spi cell, plus one extra spi in each dimension
				// for blocks that reach past their own cell. Example: 3 columns by 2 rows at spi 5
				// give a 20 by 15 grid. At spi 30 the last column's block writes up to column n*30
				// + 9, which is inside the n*30 + 30 columns.
				t2 = new Hex[(endcol - startcol) * spi + spi][(endrow - startrow) * spi + spi];
				// Every cell holds a Hex before any block is written, so padding and gaps between
				// blocks read as "Empty" rather than null.
				for (int col = 0; col < t2.length; col++)
					for (int row = 0; row < t2[0].length; row++)
						t2[col][row] = new Hex("Empty");
				// Blocks are written column by column and, within a column, row by row. Where
				// neighbouring blocks overlap, the one written later replaces the earlier copies.
				// Each block starts at column (col - startcol) * spi and row (row - startrow) *
				// spi.
				for (int col = startcol; col < endcol; col++)
					for (int row = startrow; row < endrow; row++) {
						// The spi 3 block spans five sub-columns and holds 13 sub-hexes.
						// Sub-column 0 gets rows 1 to 2, sub-columns 1 to 3 get rows 0 to 2, and
						// sub-column 4 gets rows 1 to 2. The whole block sits 2 rows lower for odd
						// parent columns.
						if (spi == 3) {
							heightadjust = 150;
							widthadjust = 75;
							int rowoffset = 0;
							if (col % 2 == 1)
								rowoffset = 2;
							for (int j = 1; j <= 2; j++) {
								int offset2 = 0;
								if (col % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi][(row - startrow) * spi + rowoffset + j + offset2] = new Hex(terrain[col][row].getType());
							}
							// On odd parent columns the even sub-column (i = 2) moves up one row.
							// Example: parent column 1, row 0, with both starts 0, gives a column
							// base of 3 and a row base of 2. Sub-column i = 1 (column 4) fills
							// rows 2 to 4, while i = 2 (column 5) fills rows 1 to 3.
							for (int i = 1; i <= spi; i++) {
								for (int j = 0; j < spi; j++) {
									int offset2 = 0;
									if (col % 2 == 1 && i % 2 == 0) offset2 = -1;
									t2[(col - startcol) * spi + i][(row - startrow) * spi + rowoffset + j + offset2] = new Hex(terrain[col][row].getType());
								}
							}
							for (int j = 1; j <= 2; j++)
								t2[(col - startcol) * spi + spi + 1][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							// The parent's own Hex object, not a copy, goes into the centre
							// sub-hex, so that hex keeps the original instance. It is assigned
							// after this hex's copies so that none of them overwrites it.
							t2[(col - startcol) * spi + 2][(row - startrow) * spi + rowoffset + 2] = terrain[col][row];
						}
						// The spi 4 block spans five sub-columns with 18 sub-hexes and no half-row
						// shift. The end sub-columns 0 and 4 get rows 1 to 3, and sub-columns 1 to
						// 3 get rows 0 to 3. The block drops 2 rows for odd parent columns, and
						// the parent instance sits at (2, 2).
						if (spi == 4) {
							heightadjust = 150;
							widthadjust = 0;
							int rowoffset = 0;
							if (col % 2 == 1)
								rowoffset = 2;
							for (int j = 1; j <= 3; j++)
								t2[(col - startcol) * spi][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int i = 1; i < spi; i++)
								for (int j = 0; j < spi; j++)
									t2[(col - startcol) * spi + i][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 1; j <= 3; j++)
								t2[(col - startcol) * spi + spi][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							t2[(col - startcol) * spi + 2][(row - startrow) * spi + rowoffset + 2] = terrain[col][row];
						}
						// The spi 5 block spans seven sub-columns with 29 sub-hexes. Sub-columns 0
						// and 6 get rows 2 to 3, and sub-columns 1 to 5 get rows 0 to 4. Odd
						// parent columns drop the block 3 rows and lift its even sub-columns one
						// row.
						if (spi == 5) {
							heightadjust = 150;
							widthadjust = 75;
							int rowoffset = 0;
							if (col % 2 == 1)
								rowoffset = 3;
							for (int j = 2; j <= 3; j++) {
								int offset2 = 0;
								if (col % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi][(row - startrow) * spi + rowoffset + j + offset2] = new Hex(terrain[col][row].getType());
							}
							for (int i = 1; i <= spi; i++) {
								for (int j = 0; j < spi; j++) {
									int offset2 = 0;
									if (col % 2 == 1 && i % 2 == 0) offset2 = -1;
									t2[(col - startcol) * spi + i][(row - startrow) * spi + rowoffset + j + offset2] = new Hex(terrain[col][row].getType());
								}
							}
							for (int j = 2; j <= 3; j++)
								t2[(col - startcol) * spi + spi + 1][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							t2[(col - startcol) * spi + 3][(row - startrow) * spi + rowoffset + 3] = terrain[col][row];
						}
						// The spi 6 block spans seven sub-columns with 36 sub-hexes and no
						// half-row shift. Sub-columns 0 and 6 get rows 2 to 4, and 1 to 5 get all
						// six rows. Odd parent columns drop the block 3 rows, and the parent
						// instance sits at (3, 2).
						if (spi == 6) {
							heightadjust = 150;
							widthadjust = 0;
							int rowoffset = 0;
							if (col % 2 == 1)
								rowoffset = 3;
							for (int j = 2; j <= 4; j++)
								t2[(col - startcol) * spi][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int i = 1; i <= spi - 1; i++)
								for (int j = 0; j < spi; j++)
									t2[(col - startcol) * spi + i][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 2; j <= 4; j++)
								t2[(col - startcol) * spi + spi][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							t2[(col - startcol) * spi + 3][(row - startrow) * spi + rowoffset + 2] = terrain[col][row];
						}
						// The spi 7 block spans nine sub-columns with 49 sub-hexes. Sub-columns 0
						// and 8 get rows 3 to 4, 1 and 7 get rows 1 to 5, and 2 to 6 get all seven
						// rows. On odd parent columns the block drops 4 rows, and sub-columns 0, 8
						// and the even ones among 2 to 6 are lifted one row.
						if (spi == 7) {
							heightadjust = 150;
							widthadjust = 75;
							int rowoffset = 0;
							if (col % 2 == 1)
								rowoffset = 4;
							for (int j = 3; j <= 4; j++) {
								int offset2 = 0;
								if (col % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi][(row - startrow) * spi + rowoffset + j + offset2] = new Hex(terrain[col][row].getType());
							}
							for (int j = 1; j < spi - 1; j++) {
								t2[(col - startcol) * spi + 1][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							}
							for (int i = 2; i < spi; i++) {
								int offset2 = 0;
								if (col % 2 == 1 && i % 2 == 0) offset2 = -1;
								for (int j = 0; j < spi; j++) {
									t2[(col - startcol) * spi + i][(row - startrow) * spi + rowoffset + j + offset2] = new Hex(terrain[col][row].getType());
								}
							}
							for (int j = 1; j <= 5; j++) {
								t2[(col - startcol) * spi + spi][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							}
							for (int j = 3; j <= 4; j++) {
								int offset2 = 0;
								if (col % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + spi + 1][(row - startrow) * spi + rowoffset + j + offset2] = new Hex(terrain[col][row].getType());
							}
							t2[(col - startcol) * spi + 4][(row - startrow) * spi + rowoffset + 3] = terrain[col][row];

						}
						// The spi 10 block spans thirteen sub-columns with 106 sub-hexes. Its edge
						// sub-columns widen from rows 4 to 6, through rows 2 to 7, to rows 1 to 9,
						// and sub-columns 3 to 9 are full; the right side narrows the same way.
						// Odd parent columns drop the block 5 rows, and the parent instance is
						// placed at (8, 5).
						if (spi == 10) {
							heightadjust = 150;
							widthadjust = 0;
							int rowoffset = 0;
							if (col % 2 == 1)
								rowoffset = 5;
							for (int j = 4; j <= 6; j++)
								t2[(col - startcol) * spi][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 2; j <= 7; j++)
								t2[(col - startcol) * spi + 1][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 1; j < spi; j++)
								t2[(col - startcol) * spi + 2][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int i = 3; i < spi; i++)
								for (int j = 0; j < spi; j++)
									t2[(col - startcol) * spi + i][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 1; j < spi; j++)
								t2[(col - startcol) * spi + spi][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 2; j <= 7; j++)
								t2[(col - startcol) * spi + spi + 1][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 4; j <= 6; j++)
								t2[(col - startcol) * spi + spi + 2][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							t2[(col - startcol) * spi + 8][(row - startrow) * spi + rowoffset + 5] = terrain[col][row];
						}
						// The spi 12 block spans fifteen sub-columns with 150 sub-hexes. The left
						// side widens over three sub-columns and sub-columns 3 to 11 are full. The
						// right side narrows over four sub-columns, ending at rows 4 to 8. Odd
						// parent columns drop the block 6 rows, and the parent instance sits at
						// (7, 5).
						if (spi == 12) {
							heightadjust = 150;
							widthadjust = 0;
							int rowoffset = 0;
							if (col % 2 == 1)
								rowoffset = 6;
							for (int j = 5; j <= 7; j++)
								t2[(col - startcol) * spi][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 3; j <= 8; j++)
								t2[(col - startcol) * spi + 1][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 2; j <= 10; j++)
								t2[(col - startcol) * spi + 2][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int i = 3; i < spi; i++)
								for (int j = 0; j < spi; j++)
									t2[(col - startcol) * spi + i][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 1; j < spi; j++)
								t2[(col - startcol) * spi + spi][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 2; j <= 9; j++)
								t2[(col - startcol) * spi + spi + 1][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 4; j <= 8; j++)
								t2[(col - startcol) * spi + spi + 2][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							t2[(col - startcol) * spi + 7][(row - startrow) * spi + rowoffset + 5] = terrain[col][row];
						}
						// The spi 20 block spans 26 sub-columns. Sub-columns 0 to 5 widen from
						// rows 10 to 11 to rows 2 to 18, sub-columns 6 to 20 hold twenty rows
						// each, and 21 to 25 narrow back to rows 8 to 12. Odd parent columns drop
						// the block 10 rows, and the parent instance sits at (12, 10).
						if (spi == 20) {
							heightadjust = 300;
							widthadjust = 75;
							int rowoffset = 0;
							if (col % 2 == 1)
								rowoffset = 10;
							for (int j = 10; j <= 11; j++)
								t2[(col - startcol) * spi][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 8; j <= 12; j++)
								t2[(col - startcol) * spi + 1][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 7; j <= 14; j++)
								t2[(col - startcol) * spi + 2][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 5; j <= 15; j++)
								t2[(col - startcol) * spi + 3][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 4; j <= 17; j++)
								t2[(col - startcol) * spi + 4][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 2; j <= 18; j++)
								t2[(col - startcol) * spi + 5][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							// Here the half-row step does not depend on parent parity: every even
							// sub-column from 6 to 20 is moved down one row, covering rows 1 to 20
							// instead of 0 to 19.
							for (int i = 6; i <= spi; i++) {
								int offset2 = 0;
								if (i % 2 == 0) offset2 = 1;
								for (int j = 0; j < spi; j++)
									t2[(col - startcol) * spi + i][(row - startrow) * spi + rowoffset + j + offset2] = new Hex(terrain[col][row].getType());
							}
							for (int j = 2; j <= 18; j++)
								t2[(col - startcol) * spi + spi + 1][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 4; j <= 17; j++)
								t2[(col - startcol) * spi + spi + 2][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 5; j <= 15; j++)
								t2[(col - startcol) * spi + spi + 3][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 7; j <= 14; j++)
								t2[(col - startcol) * spi + spi + 4][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 8; j <= 12; j++)
								t2[(col - startcol) * spi + spi + 5][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							t2[(col - startcol) * spi + 12][(row - startrow) * spi + rowoffset + 10] = terrain[col][row];
						}
						// The spi 25 block spans 33 sub-columns. Sub-columns 0 to 7 widen from
						// rows 12 to 14 to rows 1 to 24, 8 to 24 hold 25 rows, 25 holds rows 1 to
						// 24, and 26 to 32 narrow back. On odd parent columns the block drops 13
						// rows, and the even edge sub-columns (0 to 6 and 26 to 32) are lifted one
						// row.
						if (spi == 25) {
							heightadjust = 300;
							widthadjust = 0;
							int rowoffset = 0;
							if (col % 2 == 1)
								rowoffset = 13;
							for (int j = 12; j <= 14; j++) {
								int offset2 = 0;
								if (col % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi][(row - startrow) * spi + rowoffset + j + offset2] = new Hex(terrain[col][row].getType());
							}
							for (int j = 10; j <= 15; j++)
								t2[(col - startcol) * spi + 1][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 9; j <= 17; j++) {
								int offset2 = 0;
								if (col % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + 2][(row - startrow) * spi + rowoffset + j + offset2] = new Hex(terrain[col][row].getType());
							}
							for (int j = 7; j <= 18; j++)
								t2[(col - startcol) * spi + 3][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 6; j <= 20; j++) {
								int offset2 = 0;
								if (col % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + 4][(row - startrow) * spi + rowoffset + j + offset2] = new Hex(terrain[col][row].getType());
							}
							for (int j = 4; j <= 21; j++)
								t2[(col - startcol) * spi + 5][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 3; j <= 23; j++) {
								int offset2 = 0;
								if (col % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + 6][(row - startrow) * spi + rowoffset + j + offset2] = new Hex(terrain[col][row].getType());
							}
							for (int j = 1; j <= 24; j++)
								t2[(col - startcol) * spi + 7][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());

							// In the full middle the shift is downward and applies only to even
							// parent columns. Even sub-columns then cover rows 1 to 25 of the
							// block instead of 0 to 24.
							for (int i = 8; i < spi; i++) {
								int offset2 = 0;
								if (col % 2 == 0 && i % 2 == 0) offset2 = 1;
								for (int j = 0; j < spi; j++)
									t2[(col - startcol) * spi + i][(row - startrow) * spi + rowoffset + j + offset2] = new Hex(terrain[col][row].getType());
							}

							for (int j = 1; j <= 24; j++)
								t2[(col - startcol) * spi + spi][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());

							for (int j = 3; j <= 23; j++) {
								int offset2 = 0;
								if (col % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + spi + 1][(row - startrow) * spi + rowoffset + j + offset2] = new Hex(terrain[col][row].getType());
							}
							for (int j = 4; j <= 21; j++)
								t2[(col - startcol) * spi + spi + 2][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());

							for (int j = 6; j <= 20; j++) {
								int offset2 = 0;
								if (col % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + spi + 3][(row - startrow) * spi + rowoffset + j + offset2] = new Hex(terrain[col][row].getType());
							}

							for (int j = 7; j <= 18; j++)
								t2[(col - startcol) * spi + spi + 4][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());

							for (int j = 9; j <= 17; j++) {
								int offset2 = 0;
								if (col % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + spi + 5][(row - startrow) * spi + rowoffset + j + offset2] = new Hex(terrain[col][row].getType());
							}
							for (int j = 10; j <= 15; j++)
								t2[(col - startcol) * spi + spi + 6][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 12; j <= 14; j++) {
								int offset2 = 0;
								if (col % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + spi + 7][(row - startrow) * spi + rowoffset + j + offset2] = new Hex(terrain[col][row].getType());
							}
							t2[(col - startcol) * spi + 16][(row - startrow) * spi + rowoffset + 13] = terrain[col][row];
						}
						// The spi 30 block spans 40 sub-columns with no half-row shifts.
						// Sub-columns 0 to 8 widen from rows 14 to 16 to rows 2 to 28, 9 to 29 are
						// full, and 30 to 39 narrow down to rows 14 to 15. Odd parent columns drop
						// the block 15 rows, and the parent instance sits at (19, 15).
						if (spi == 30) {
							heightadjust = 150;
							widthadjust = 0;
							int rowoffset = 0;
							if (col % 2 == 1)
								rowoffset = 15;
							for (int j = 14; j <= 16; j++)
								t2[(col - startcol) * spi][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 12; j <= 17; j++)
								t2[(col - startcol) * spi + 1][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 11; j <= 19; j++)
								t2[(col - startcol) * spi + 2][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 9; j <= 20; j++)
								t2[(col - startcol) * spi + 3][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 8; j <= 22; j++)
								t2[(col - startcol) * spi + 4][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 6; j <= 23; j++)
								t2[(col - startcol) * spi + 5][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 5; j <= 25; j++)
								t2[(col - startcol) * spi + 6][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 3; j <= 26; j++)
								t2[(col - startcol) * spi + 7][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 2; j <= 28; j++)
								t2[(col - startcol) * spi + 8][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int i = 9; i < spi; i++)
								for (int j = 0; j < spi; j++)
									t2[(col - startcol) * spi + i][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 1; j <= 29; j++)
								t2[(col - startcol) * spi + spi][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 2; j <= 27; j++)
								t2[(col - startcol) * spi + spi + 1][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 4; j <= 26; j++)
								t2[(col - startcol) * spi + spi + 2][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 5; j <= 24; j++)
								t2[(col - startcol) * spi + spi + 3][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 7; j <= 23; j++)
								t2[(col - startcol) * spi + spi + 4][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 8; j <= 21; j++)
								t2[(col - startcol) * spi + spi + 5][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 10; j <= 20; j++)
								t2[(col - startcol) * spi + spi + 6][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 11; j <= 18; j++)
								t2[(col - startcol) * spi + spi + 7][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 13; j <= 17; j++)
								t2[(col - startcol) * spi + spi + 8][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());
							for (int j = 14; j <= 15; j++)
								t2[(col - startcol) * spi + spi + 9][(row - startrow) * spi + rowoffset + j] = new Hex(terrain[col][row].getType());

							t2[(col - startcol) * spi + 19][(row - startrow) * spi + rowoffset + 15] = terrain[col][row];
						}

					}
			} else {
				// The row-staggered layout mirrors the column branch with the axes swapped. The y
				// coordinate gets the 4/3 scaling, odd parent rows are the staggered ones, and
				// each block shifts right by coloffset instead of down. In every branch the two
				// pixel adjustments are the column branch's values for the same spi, swapped.
				int endrow = terrain[0].length;
				if (endpt != null) {
					// Example with a hex height of 52: startpt.y 400 gives 533.3 / 52 = 10.3, so
					// row 10. endpt.y 800 gives 20.5, so 20 plus one, making endrow an exclusive
					// 21.
					startrow = (int) (startpt.getY() * 4.0 / 3.0 / MapPanel.getHexHeight());
					endrow = (int) (endpt.getY() * 4.0 / 3.0 / MapPanel.getHexHeight()) + 1;
				}
				// Making the start row even keeps row and row - startrow of the same parity, so
				// the staggered parent rows stay odd in the child grid.
				if (startrow % 2 == 1)
					startrow--;
				int endcol = terrain.length;
				if (startpt != null) {
					if (startrow % 2 == 1)
						startcol = (int) ((startpt.getX() - MapPanel.getHexWidth() / 2) / MapPanel.getHexWidth());
					else
						startcol = (int) (startpt.getX() / MapPanel.getHexWidth());
					// The end column follows the parity of the last selected row, endrow - 1. When
					// it is odd, half a hex width is taken off endpt.x before dividing.
					if ((endrow - 1) % 2 == 1)
						endcol = (int) ((endpt.getX() - MapPanel.getHexWidth() / 2) / MapPanel.getHexWidth()) + 1;
					else
						endcol = (int) (endpt.getX() / MapPanel.getHexWidth()) + 1;
				}
				// An area reaching past the map's last column or row ends at the map's edge.
				endcol = Math.min(endcol, terrain.length);
				endrow = Math.min(endrow, terrain[0].length);
				System.out.println("startcol:" + startcol + " startrow:" + startrow + " endcol:" + endcol + " endrow:" + endrow);
				// Same sizing as the column branch: spi sub-hexes per selected hex in each
				// direction, plus one spi of room for blocks that reach past their cell.
				t2 = new Hex[(endcol - startcol) * spi + spi][(endrow - startrow) * spi + spi];
				for (int col = 0; col < t2.length; col++)
					for (int row = 0; row < t2[0].length; row++)
						t2[col][row] = new Hex("Empty");
				// As in the column branch, later blocks replace earlier copies where they overlap,
				// and the loop order is column then row.
				for (int col = startcol; col < endcol; col++)
					for (int row = startrow; row < endrow; row++) {
						// The spi 3 block: row 0 holds sub-columns 1 to 2, and rows 1 to 3 hold
						// sub-columns 0 to 2. The closing loop writes sub-columns 1 to 2 of row 3
						// again. On odd parent rows the block moves 2 sub-columns right, and its
						// row 0, even rows and closing writes are moved one column left.
						if (spi == 3) {
							heightadjust = 75;
							widthadjust = 150;
							int coloffset = 0;

							if (row % 2 == 1)
								coloffset = 2;
							for (int j = 1; j <= 2; j++) {
								int offset2 = 0;
								if (row % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + coloffset + j + offset2][(row - startrow) * spi] = new Hex(terrain[col][row].getType());
							}
							for (int i = 1; i <= spi; i++) {
								for (int j = 0; j < spi; j++) {
									int offset2 = 0;
									if (row % 2 == 1 && i % 2 == 0) offset2 = -1;
									t2[(col - startcol) * spi + coloffset + j + offset2][(row - startrow) * spi + i] = new Hex(terrain[col][row].getType());
								}
							}
							for (int j = 1; j <= 2; j++) {
								int offset2 = 0;
								if (row % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + coloffset + j + offset2][(row - startrow) * spi + spi] = new Hex(terrain[col][row].getType());
							}
							// The original Hex object goes into the centre sub-hex, and it is
							// assigned last so that this hex's copies cannot overwrite it.
							t2[(col - startcol) * spi + coloffset + 2][(row - startrow) * spi + 2] = terrain[col][row];
						}
						// The spi 4 block: rows 0 and 4 hold sub-columns 1 to 3, and rows 1 to 3
						// hold sub-columns 0 to 3. There is no half-column shift. Odd parent rows
						// move the block 2 columns right, and the parent instance sits at (2, 2).
						if (spi == 4) {
							heightadjust = 0;
							widthadjust = 150;
							int coloffset = 0;

							if (row % 2 == 1)
								coloffset = 2;
							for (int j = 1; j <= 3; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi] = new Hex(terrain[col][row].getType());
							for (int i = 1; i < spi; i++)
								for (int j = 0; j < spi; j++)
									t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + i] = new Hex(terrain[col][row].getType());
							for (int j = 1; j <= 3; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi] = new Hex(terrain[col][row].getType());
							t2[(col - startcol) * spi + coloffset + 2][(row - startrow) * spi + 2] = terrain[col][row];
						}
						// The spi 5 block: row 0 holds sub-columns 2 to 3, and rows 1 to 5 hold 0
						// to 4. Sub-columns 2 to 3 of row 5 are then written again. Odd parent
						// rows move the block 3 columns right and its even rows one column left,
						// and the parent instance sits at (2, 3).
						if (spi == 5) {
							heightadjust = 75;
							widthadjust = 150;
							int coloffset = 0;

							if (row % 2 == 1)
								coloffset = 3;
							for (int j = 2; j <= 3; j++) {
								int offset2 = 0;
								if (row % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + coloffset + j + offset2][(row - startrow) * spi] = new Hex(terrain[col][row].getType());
							}
							for (int i = 1; i <= spi; i++) {
								for (int j = 0; j < spi; j++) {
									int offset2 = 0;
									if (row % 2 == 1 && i % 2 == 0) offset2 = -1;
									t2[(col - startcol) * spi + coloffset + j + offset2][(row - startrow) * spi + i] = new Hex(terrain[col][row].getType());
								}
							}
							for (int j = 2; j <= 3; j++) {
								int offset2 = 0;
								if (row % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + coloffset + j + offset2][(row - startrow) * spi + spi] = new Hex(terrain[col][row].getType());
							}
							t2[(col - startcol) * spi + coloffset + 2][(row - startrow) * spi + 3] = terrain[col][row];
						}
						// The spi 6 block spans eight sub-rows. Row 0 holds sub-columns 2 to 4,
						// rows 1 to 5 are full, row 6 holds 1 to 5 and row 7 holds 2 to 3. Odd
						// parent rows move it 3 columns right, and the parent instance sits at (3,
						// 4).
						if (spi == 6) {
							heightadjust = 0;
							widthadjust = 150;
							int coloffset = 0;

							if (row % 2 == 1)
								coloffset = 3;
							for (int j = 2; j <= 4; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi] = new Hex(terrain[col][row].getType());
							for (int i = 1; i < spi; i++)
								for (int j = 0; j < spi; j++)
									t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + i] = new Hex(terrain[col][row].getType());
							for (int j = 1; j <= 5; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi] = new Hex(terrain[col][row].getType());
							for (int j = 2; j <= 3; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 1] = new Hex(terrain[col][row].getType());
							t2[(col - startcol) * spi + coloffset + 3][(row - startrow) * spi + 4] = terrain[col][row];
						}
						// The spi 7 block spans nine sub-rows. Rows 0 and 8 hold sub-columns 3 to
						// 4, rows 1 and 7 hold 1 to 5, and rows 2 to 6 are full. On odd parent
						// rows the block moves 4 columns right, and rows 0, 8 and the even ones
						// among 2 to 6 move one column left. The parent instance sits at (2, 4).
						if (spi == 7) {
							heightadjust = 75;
							widthadjust = 150;
							int coloffset = 0;

							if (row % 2 == 1)
								coloffset = 4;
							for (int j = 3; j <= 4; j++) {
								int offset2 = 0;
								if (row % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + coloffset + j + offset2][(row - startrow) * spi] = new Hex(terrain[col][row].getType());
							}
							for (int j = 1; j <= 5; j++) {
								int offset2 = 0;
								if (row % 2 == 1) offset2 = 0;
								t2[(col - startcol) * spi + coloffset + j + offset2][(row - startrow) * spi + 1] = new Hex(terrain[col][row].getType());
							}
							for (int i = 2; i < spi; i++) {
								for (int j = 0; j < spi; j++) {
									int offset2 = 0;
									if (row % 2 == 1 && i % 2 == 0) offset2 = -1;
									t2[(col - startcol) * spi + coloffset + j + offset2][(row - startrow) * spi + i] = new Hex(terrain[col][row].getType());
								}
							}
							for (int j = 1; j <= 5; j++) {
								int offset2 = 0;
								if (row % 2 == 1) offset2 = 0;
								t2[(col - startcol) * spi + coloffset + j + offset2][(row - startrow) * spi + spi] = new Hex(terrain[col][row].getType());
							}
							for (int j = 3; j <= 4; j++) {
								int offset2 = 0;
								if (row % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + coloffset + j + offset2][(row - startrow) * spi + spi + 1] = new Hex(terrain[col][row].getType());
							}
							t2[(col - startcol) * spi + coloffset + 2][(row - startrow) * spi + 4] = terrain[col][row];
						}
						// The spi 10 block spans thirteen sub-rows. It widens over rows 0 to 2 and
						// is full on rows 3 to 9. Rows 10 to 12 then narrow back, mirroring the
						// top. Odd parent rows move it 5 columns right, and the parent instance
						// sits at (5, 6).
						if (spi == 10) {
							heightadjust = 0;
							widthadjust = 150;
							int coloffset = 0;

							if (row % 2 == 1)
								coloffset = 5;
							for (int j = 4; j <= 6; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi] = new Hex(terrain[col][row].getType());
							for (int j = 2; j <= 7; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + 1] = new Hex(terrain[col][row].getType());
							for (int j = 1; j <= 9; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + 2] = new Hex(terrain[col][row].getType());
							for (int i = 3; i < spi; i++)
								for (int j = 0; j < spi; j++)
									t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + i] = new Hex(terrain[col][row].getType());
							for (int j = 1; j <= 9; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi] = new Hex(terrain[col][row].getType());
							for (int j = 2; j <= 7; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 1] = new Hex(terrain[col][row].getType());
							for (int j = 4; j <= 6; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 2] = new Hex(terrain[col][row].getType());
							t2[(col - startcol) * spi + coloffset + 5][(row - startrow) * spi + 6] = terrain[col][row];
						}
						// The spi 12 block spans sixteen sub-rows. It widens over rows 0 to 2 and
						// is full on rows 3 to 11. It narrows over rows 12 to 15, ending with
						// sub-columns 5 to 6. Odd parent rows move it 6 columns right, and the
						// parent instance sits at (5, 7).
						if (spi == 12) {
							heightadjust = 0;
							widthadjust = 150;
							int coloffset = 0;

							if (row % 2 == 1)
								coloffset = 6;
							for (int j = 5; j <= 7; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi] = new Hex(terrain[col][row].getType());
							for (int j = 3; j <= 8; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + 1] = new Hex(terrain[col][row].getType());
							for (int j = 2; j <= 10; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + 2] = new Hex(terrain[col][row].getType());
							for (int i = 3; i < spi; i++)
								for (int j = 0; j < spi; j++)
									t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + i] = new Hex(terrain[col][row].getType());
							for (int j = 1; j <= 11; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi] = new Hex(terrain[col][row].getType());
							for (int j = 2; j <= 9; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 1] = new Hex(terrain[col][row].getType());
							for (int j = 4; j <= 8; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 2] = new Hex(terrain[col][row].getType());
							for (int j = 5; j <= 6; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 3] = new Hex(terrain[col][row].getType());
							t2[(col - startcol) * spi + coloffset + 5][(row - startrow) * spi + 7] = terrain[col][row];
						}
						// The spi 20 block spans 27 sub-rows. Rows 0 to 5 widen, rows 6 to 19 hold
						// twenty sub-columns each, row 20 holds 1 to 19, and rows 21 to 26 narrow
						// back to sub-columns 10 to 11. Odd parent rows move it 10 columns right,
						// and the parent instance sits at (10, 13).
						if (spi == 20) {
							heightadjust = 75;
							widthadjust = 300;
							int coloffset = 0;

							if (row % 2 == 1)
								coloffset = 10;
							for (int j = 10; j <= 11; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi] = new Hex(terrain[col][row].getType());
							for (int j = 8; j <= 12; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + 1] = new Hex(terrain[col][row].getType());
							for (int j = 7; j <= 14; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + 2] = new Hex(terrain[col][row].getType());
							for (int j = 5; j <= 15; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + 3] = new Hex(terrain[col][row].getType());
							for (int j = 4; j <= 17; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + 4] = new Hex(terrain[col][row].getType());
							for (int j = 2; j <= 18; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + 5] = new Hex(terrain[col][row].getType());
							// Every even row from 6 to 18 moves one column right whatever the
							// parent's parity. Unlike the column branch, this loop stops before
							// row spi, which the next loop writes on its own.
							for (int i = 6; i < spi; i++) {
								int offset2 = 0;
								if (i % 2 == 0) offset2 = 1;
								for (int j = 0; j < spi; j++)
									t2[(col - startcol) * spi + coloffset + j + offset2][(row - startrow) * spi + i] = new Hex(terrain[col][row].getType());
							}
							for (int j = 1; j <= 19; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi] = new Hex(terrain[col][row].getType());
							for (int j = 2; j <= 18; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 1] = new Hex(terrain[col][row].getType());
							for (int j = 4; j <= 17; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 2] = new Hex(terrain[col][row].getType());
							for (int j = 5; j <= 15; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 3] = new Hex(terrain[col][row].getType());
							for (int j = 7; j <= 14; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 4] = new Hex(terrain[col][row].getType());
							for (int j = 8; j <= 12; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 5] = new Hex(terrain[col][row].getType());
							for (int j = 10; j <= 11; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 6] = new Hex(terrain[col][row].getType());
							t2[(col - startcol) * spi + coloffset + 10][(row - startrow) * spi + 13] = terrain[col][row];
						}
						// The spi 25 block spans 33 sub-rows. Rows 0 to 7 widen, rows 8 to 24 are
						// full, row 25 holds 1 to 24, and rows 26 to 32 narrow back. On odd parent
						// rows the block moves 13 columns right, and the even edge rows are moved
						// one column left. The parent instance sits at (12, 16).
						if (spi == 25) {
							heightadjust = 0;
							widthadjust = 300;
							int coloffset = 0;

							if (row % 2 == 1)
								coloffset = 13;
							for (int j = 12; j <= 14; j++) {
								int offset2 = 0;
								if (row % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + coloffset + j + offset2][(row - startrow) * spi] = new Hex(terrain[col][row].getType());
							}
							for (int j = 10; j <= 15; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + 1] = new Hex(terrain[col][row].getType());
							for (int j = 9; j <= 17; j++) {
								int offset2 = 0;
								if (row % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + coloffset + j + offset2][(row - startrow) * spi + 2] = new Hex(terrain[col][row].getType());
							}
							for (int j = 7; j <= 18; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + 3] = new Hex(terrain[col][row].getType());
							for (int j = 6; j <= 20; j++) {
								int offset2 = 0;
								if (row % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + coloffset + j + offset2][(row - startrow) * spi + 4] = new Hex(terrain[col][row].getType());
							}
							for (int j = 4; j <= 21; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + 5] = new Hex(terrain[col][row].getType());
							for (int j = 3; j <= 23; j++) {
								int offset2 = 0;
								if (row % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + coloffset + j + offset2][(row - startrow) * spi + 6] = new Hex(terrain[col][row].getType());
							}
							for (int j = 1; j <= 24; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + 7] = new Hex(terrain[col][row].getType());
							// In the full middle, even rows move one column right, but only on
							// even parent rows.
							for (int i = 8; i < spi; i++) {
								int offset2 = 0;
								if (row % 2 == 0 && i % 2 == 0) offset2 = 1;
								for (int j = 0; j < spi; j++)
									t2[(col - startcol) * spi + coloffset + j + offset2][(row - startrow) * spi + i] = new Hex(terrain[col][row].getType());
							}

							for (int j = 1; j <= 24; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi] = new Hex(terrain[col][row].getType());
							for (int j = 3; j <= 23; j++) {
								int offset2 = 0;
								if (row % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + coloffset + j + offset2][(row - startrow) * spi + spi + 1] = new Hex(terrain[col][row].getType());
							}
							for (int j = 4; j <= 21; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 2] = new Hex(terrain[col][row].getType());
							for (int j = 6; j <= 20; j++) {
								int offset2 = 0;
								if (row % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + coloffset + j + offset2][(row - startrow) * spi + spi + 3] = new Hex(terrain[col][row].getType());
							}
							for (int j = 7; j <= 18; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 4] = new Hex(terrain[col][row].getType());
							for (int j = 9; j <= 17; j++) {
								int offset2 = 0;
								if (row % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + coloffset + j + offset2][(row - startrow) * spi + spi + 5] = new Hex(terrain[col][row].getType());
							}
							for (int j = 10; j <= 15; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 6] = new Hex(terrain[col][row].getType());
							for (int j = 12; j <= 14; j++) {
								int offset2 = 0;
								if (row % 2 == 1) offset2 = -1;
								t2[(col - startcol) * spi + coloffset + j + offset2][(row - startrow) * spi + spi + 7] = new Hex(terrain[col][row].getType());
							}
							t2[(col - startcol) * spi + coloffset + 12][(row - startrow) * spi + 16] = terrain[col][row];
						}
						// The spi 30 block spans 40 sub-rows with no half-column shifts. Rows 0 to
						// 8 widen and rows 9 to 29 are full. Rows 30 to 39 narrow down to
						// sub-columns 14 to 15. Odd parent rows move it 15 columns right, and the
						// parent instance sits at (14, 20).
						if (spi == 30) {
							heightadjust = 0;
							widthadjust = 150;
							int coloffset = 0;

							if (row % 2 == 1)
								coloffset = 15;
							for (int j = 14; j <= 16; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi] = new Hex(terrain[col][row].getType());
							for (int j = 12; j <= 17; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + 1] = new Hex(terrain[col][row].getType());
							for (int j = 11; j <= 19; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + 2] = new Hex(terrain[col][row].getType());
							for (int j = 9; j <= 20; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + 3] = new Hex(terrain[col][row].getType());
							for (int j = 8; j <= 22; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + 4] = new Hex(terrain[col][row].getType());
							for (int j = 6; j <= 23; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + 5] = new Hex(terrain[col][row].getType());
							for (int j = 5; j <= 25; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + 6] = new Hex(terrain[col][row].getType());
							for (int j = 3; j <= 26; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + 7] = new Hex(terrain[col][row].getType());
							for (int j = 2; j <= 28; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + 8] = new Hex(terrain[col][row].getType());
							for (int i = 9; i < spi; i++)
								for (int j = 0; j < spi; j++)
									t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + i] = new Hex(terrain[col][row].getType());
							for (int j = 1; j <= 29; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi] = new Hex(terrain[col][row].getType());
							for (int j = 2; j <= 27; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 1] = new Hex(terrain[col][row].getType());
							for (int j = 4; j <= 26; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 2] = new Hex(terrain[col][row].getType());
							for (int j = 5; j <= 24; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 3] = new Hex(terrain[col][row].getType());
							for (int j = 7; j <= 23; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 4] = new Hex(terrain[col][row].getType());
							for (int j = 8; j <= 21; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 5] = new Hex(terrain[col][row].getType());
							for (int j = 10; j <= 20; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 6] = new Hex(terrain[col][row].getType());
							for (int j = 11; j <= 18; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 7] = new Hex(terrain[col][row].getType());
							for (int j = 13; j <= 17; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 8] = new Hex(terrain[col][row].getType());
							for (int j = 14; j <= 15; j++)
								t2[(col - startcol) * spi + coloffset + j][(row - startrow) * spi + spi + 9] = new Hex(terrain[col][row].getType());

							t2[(col - startcol) * spi + coloffset + 14][(row - startrow) * spi + 20] = terrain[col][row];
						}

					}
			}

			//end terrain expansion
			mapPanel.data.setNumHexesWide(t2.length);
			mapPanel.data.setNumHexesHigh(t2[0].length);
			mapPanel.data.setTerrain(t2);
			mapPanel.recalculateAndSetSizes();

			//adjust elements
			for (Line l : mapPanel.data.getLinesx()) {
				// Each stored Point is changed in place. Lines, contours, texts, symbols and map
				// items all use the same two formulas, so they stay aligned with one another and
				// with the new terrain.
				for (Point pt : l.getPoints()) {
					// The x formula scales by spi, adds widthadjust and subtracts the scaled pixel
					// offset of the start column. Example with true columns, spi 5, startcol 2 and
					// widthadjust 75: x 700 becomes 3500 + 75 - (int)(5 * 2 * 300 * 0.75) = 3575 -
					// 2250 = 1325. A point left of the selection ends up negative.
					pt.x = pt.x * spi + widthadjust -
							(mapPanel.isTrueColumns() ?
									(int) (spi * startcol * 300.0 * 3.0 / 4.0) :
									(int) (spi * startcol * 300.0));
					// Example with true columns, spi 5, startrow 1 and heightadjust 150: y 400
					// becomes 2000 + 150 - 1500 = 650. In the row-staggered layout the 3/4 factor
					// moves to y. With spi 4 and startrow 2, the y offset is (int)(4 * 2 * 300 *
					// 0.75) = 1800.
					pt.y = pt.y * spi + heightadjust -
							(mapPanel.isTrueColumns() ?
									(int) (spi * startrow * 300.0) :
									(int) (spi * startrow * 300.0 * 3.0 / 4.0));
				}
			}
			// Contour points use the same transform, so a contour stays in step with the lines
			// drawn beside it.
			for (Contour c : mapPanel.data.getContoursx()) {
				for (Point pt : c.getPoints()) {
					pt.x = pt.x * spi + widthadjust -
							(mapPanel.isTrueColumns() ?
									(int) (spi * startcol * 300.0 * 3.0 / 4.0) :
									(int) (spi * startcol * 300.0));
					pt.y = pt.y * spi + heightadjust -
							(mapPanel.isTrueColumns() ?
									(int) (spi * startrow * 300.0) :
									(int) (spi * startrow * 300.0 * 3.0 / 4.0));
				}
				// The shape drawn is cached from the old points.
				c.invalidate();
			}

			// Texts are moved through setLocationx with both new coordinates computed from the old
			// getX and getY, so neither coordinate is read after it has changed.
			for (Text t : mapPanel.data.getTextsx()) {
				t.setLocationx(t.getX() * spi + widthadjust -
						(mapPanel.isTrueColumns() ?
								(int) (spi * startcol * 300.0 * 3.0 / 4.0) :
								(int) (spi * startcol * 300.0)),
						t.getY() * spi + heightadjust -
						(mapPanel.isTrueColumns() ?
								(int) (spi * startrow * 300.0) :
								(int) (spi * startrow * 300.0 * 3.0 / 4.0)));
			}
			// The Point keys are changed in place, which changes their hashCode, so the old
			// HashMap can no longer find them. A new map built after the change hashes each key by
			// its new coordinates. Each symbol is read with get() before its key is moved, because
			// a lookup after the move would miss.
			// Hex maps have no symbol map (it stays null), so it is checked before use.
			if (mapPanel.data.getSymbolMap() != null) {
				Map<Point, SimpleSymbol> symbolmap = new HashMap<>();
				for (Point pt : mapPanel.data.getSymbolMap().keySet()) {
					SimpleSymbol ss = mapPanel.data.getSymbolMap().get(pt);
					pt.x = pt.x * spi + widthadjust -
							(mapPanel.isTrueColumns() ?
									(int) (spi * startcol * 300.0 * 3.0 / 4.0) :
									(int) (spi * startcol * 300.0));
					pt.y = pt.y * spi + heightadjust -
							(mapPanel.isTrueColumns() ?
									(int) (spi * startrow * 300.0) :
									(int) (spi * startrow * 300.0 * 3.0 / 4.0));
					symbolmap.put(pt, ss);
				}
				mapPanel.data.setSymbolMap(symbolmap);
			}
			// Each map item's location is written through the Point returned by getLocation(). x
			// is assigned before y, but the y formula does not read x, so the order of the two
			// assignments has no effect.
			for (MapItem mi : mapPanel.data.getMapItemsx()) {
				mi.getLocation().x = mi.getLocation().x * spi + widthadjust -
						(mapPanel.isTrueColumns() ?
								(int) (spi * startcol * 300.0 * 3.0 / 4.0) :
								(int) (spi * startcol * 300.0));
				mi.getLocation().y = mi.getLocation().y * spi + heightadjust -
						(mapPanel.isTrueColumns() ?
								(int) (spi * startrow * 300.0) :
								(int) (spi * startrow * 300.0 * 3.0 / 4.0));
			}

			// Repainting comes after terrain and elements are both in their new state, and the
			// window is disposed without touching the selection flag again, because it was cleared
			// earlier.
			mapPanel.repaint();
			System.out.println("terrain expansion done");
			frame.dispose();
		}
	}

	/**
	 * Closing from the title bar leaves selection mode just as Cancel does, but the map is
	 * otherwise unchanged.
	 */
	public void windowClosing(WindowEvent e) {
		mapPanel.data.setSelectingAreaForSave(false);
	}

	/**
	 * The remaining WindowListener methods are required by the interface and do nothing.
	 */
	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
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
