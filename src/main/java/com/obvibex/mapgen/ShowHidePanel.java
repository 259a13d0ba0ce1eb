/*
 * A vertical column of check boxes that decides which layers and overlays the map panel draws.
 * Drawing code reads each box's live state through the is... getters, and toggling any added box
 * repaints the map panel. setMapPanel has to run before any box is clicked, because
 * actionPerformed dereferences mapPanel. setMapPanel also puts the map's overview display above
 * the boxes.
 */
package com.obvibex.mapgen;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ShowHidePanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = 7136570793494239126L;
	
	/**
	 * Assigned only by setMapPanel and null until then.
	 */
	MapPanel mapPanel;
	
	private JCheckBox showNatural;
	private JCheckBox showPolitical;
	private JCheckBox showInfrastructure;
	private JCheckBox showHexBorders;
	private JCheckBox showHexTerrainIcons;
	private JCheckBox numberHexes;
	private JCheckBox showCenterDot;
	private JCheckBox showElevation;
	private JCheckBox showNotes;
	private JCheckBox showUnderlay;
	private JCheckBox showLabels;
	
	static Font smallFont =new Font("Arial",Font.PLAIN,10);
	
	public ShowHidePanel(){
		
		// Width is bounded between 150 and 400, while the large maximum height lets the column
		// stretch vertically.
		setMinimumSize(new Dimension(150, 40));
		setMaximumSize(new Dimension(400, 3000));
	    // PAGE_AXIS stacks children top to bottom in add order, so the order of the add calls
	    // below is the order on screen; setMapPanel later inserts the overview at index 0, above
	    // every box.
	    BoxLayout bl = new BoxLayout(this, BoxLayout.PAGE_AXIS);
	    this.setLayout(bl);

		showNatural = new JCheckBox("Natural Features");
		showNatural.setFont(smallFont);
		// The three feature layers start checked, while the hex grid below starts unchecked.
		showNatural.setSelected(true);
		showNatural.addActionListener(this);
		this.add(showNatural);
		
		showPolitical = new JCheckBox("Political Features");
		showPolitical.setFont(smallFont);
		showPolitical.setSelected(true);
		showPolitical.addActionListener(this);
		this.add(showPolitical);
		
		showInfrastructure = new JCheckBox("Infrastructure Features");
		showInfrastructure.setFont(smallFont);
		showInfrastructure.setSelected(true);
		showInfrastructure.addActionListener(this);
		this.add(showInfrastructure);

		showHexBorders = new JCheckBox("Hex Grid");
		showHexBorders.setFont(smallFont);
		showHexBorders.setSelected(false);
		showHexBorders.addActionListener(this);
		this.add(showHexBorders);
		
		// The following checkboxes are created but not added to the panel
		showHexTerrainIcons = new JCheckBox("Terrain/Floor Icons");
		showHexTerrainIcons.setFont(smallFont);
		showHexTerrainIcons.setSelected(true);		
		showHexTerrainIcons.addActionListener(this);
		
		numberHexes = new JCheckBox("Grid Numbers");
		numberHexes.setFont(smallFont);
		numberHexes.addActionListener(this);
		
		showCenterDot = new JCheckBox("Dot in Center");
		showCenterDot.setFont(smallFont);
		showCenterDot.addActionListener(this);
		
		showElevation = new JCheckBox("Show Elevation");
		showElevation.setFont(smallFont);
		showElevation.addActionListener(this);
		
		showNotes = new JCheckBox("Notes on Map");
		showNotes.setFont(smallFont);
		showNotes.setSelected(true);
		showNotes.addActionListener(this);
		// The notes box is shown only when Hexographer.STANDALONE is true; when it is hidden it
		// stays selected, so isShowNotes returns true.
		if(Hexographer.STANDALONE)
		  this.add(showNotes);
		
		showLabels = new JCheckBox("Labels");
		showLabels.setFont(smallFont);
		showLabels.setSelected(true);
		showLabels.addActionListener(this);
		this.add(showLabels);
		
		showUnderlay = new JCheckBox("Map Traced/Underlay");
		showUnderlay.setFont(smallFont);
		showUnderlay.addActionListener(this);
	}
	
	/**
	 * Binds the panel whose repaint the boxes trigger and adapts the column to that map.
	 */
	public void setMapPanel(MapPanel mp){
		mapPanel = mp;
		if ( mapPanel instanceof SquareMapPanel )
			this.remove(showElevation);
		// Inserting at index 0 puts the overview above all check boxes; validate lays out the new
		// child right away.
		JComponent jc =  mapPanel.overviewDisplay;
		this.add(jc,0);
		this.validate();
		
		// With no original background image the underlay box is disabled and stays unselected, so
		// isShowUnderlay returns false; with one it starts selected.
		if( mp.backgroundImageOrig == null )
			showUnderlay.setEnabled(false);
		else
			showUnderlay.setSelected(true);
	}

	/**
	 * Each getter reads the box at call time rather than a cached copy, so a repaint always sees
	 * the latest toggle.
	 */
	public boolean isShowNatural() {
		return showNatural.isSelected();
	}

	public boolean isShowPolitical() {
		return showPolitical.isSelected();
	}

	public boolean isShowInfrastructure() {
		return showInfrastructure.isSelected();
	}
	
	public boolean isShowHexBorders() {
		return showHexBorders.isSelected();
	}
	
	public boolean isShowHexTerrainIcons() {
		return showHexTerrainIcons.isSelected();
	}
	
	public boolean isNumberHexes() {
		return numberHexes.isSelected();
	}
	
	/**
	 * setSelected changes the box without firing an ActionEvent, so no repaint happens here; the
	 * caller has to repaint if the map should update.
	 */
	public void setNumberHexes(boolean b){
		numberHexes.setSelected(b);
	}

	public boolean isShowCenterDot() {
		return showCenterDot.isSelected();
	}

	public boolean isShowElevation() {
		return showElevation.isSelected();
	}

	public boolean isShowNotes() {
		return showNotes.isSelected();
	}

	public boolean isShowLabels() {
		return showLabels.isSelected();
	}
	
	public boolean isShowUnderlay() {
		return showUnderlay.isSelected();
	}
	
	/**
	 * All boxes share this listener, and it ignores the event source: any toggle repaints the
	 * whole map, which re-reads every getter.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		mapPanel.repaint();
		
	}
	
}
