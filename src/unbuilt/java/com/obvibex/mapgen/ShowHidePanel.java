/*
 * Builds a column of check boxes that choose which map layers to draw, and exposes each box's
 * state through getters. Every box uses this panel as its action listener, which only repaints the
 * attached MapPanel, so setMapPanel must run before any box is clicked or mapPanel is still null.
 * setMapPanel also fits the panel to the map: it drops the elevation box for square maps, puts the
 * map's overview display on top, and enables or checks the underlay box.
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

public class ShowHidePanel extends JPanel implements ActionListener
{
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
	
	static Font smallFont = new Font ("Arial", Font.PLAIN, 10);

	/**
	 * Six boxes start checked: natural, political, infrastructure, grid, terrain icons and notes.
	 */
	public ShowHidePanel()
	{
		setMinimumSize(new Dimension(150, 40));
		setMaximumSize(new Dimension(400, 3000));
		BoxLayout bl = new BoxLayout(this, BoxLayout.PAGE_AXIS);
		setLayout(bl);

		showNatural = new JCheckBox("Natural Features");
		showNatural.setFont(smallFont);
		showNatural.setSelected(true);
		showNatural.addActionListener(this);
		add(showNatural);

		showPolitical = new JCheckBox("Political Features");
		showPolitical.setFont(smallFont);
		showPolitical.setSelected(true);
		showPolitical.addActionListener(this);
		add(showPolitical);
		
		showInfrastructure =  new JCheckBox("Infrastructure Features");
		showInfrastructure.setFont(smallFont);
		showInfrastructure.setSelected(true);
		showInfrastructure.addActionListener(this);
		add(showInfrastructure);
		
		showHexBorders =  new JCheckBox("Grid");
		showHexBorders.setFont(smallFont);
		showHexBorders.setSelected(true);
		showHexBorders.addActionListener(this);
		add(showHexBorders);
		
		showHexTerrainIcons =  new JCheckBox("Terrain/Floor Icons");
		showHexTerrainIcons.setFont(smallFont);
		showHexTerrainIcons.setSelected(true);
		showHexTerrainIcons.addActionListener(this);
		add(showHexTerrainIcons);

		numberHexes =  new JCheckBox("Grid Numbers");
		numberHexes.setFont(smallFont);
		//numbers default to off
		numberHexes.addActionListener(this);
		add(numberHexes);

		showCenterDot =  new JCheckBox("Dot in Center");
		showCenterDot.setFont(smallFont);
		//center dot defaults to off
		showCenterDot.addActionListener(this);
		add(showCenterDot);
		
		showElevation =  new JCheckBox("Show Elevation");
		showElevation.setFont(smallFont);
		//default to off
		showElevation.addActionListener(this);
		add(showElevation);
		
		showNotes =  new JCheckBox("Notes on Map");
		showNotes.setFont(smallFont);
		showNotes.setSelected(true);
		showNotes.addActionListener(this);
		// The notes box is shown only when STANDALONE is set, yet it stays checked, so isShowNotes
		// still returns true while it is hidden.
		if (Hexographer.STANDALONE)
		{
			add(showNotes);
		}

		showUnderlay =  new JCheckBox("Map Traced/Underlay");
		showUnderlay.setFont(smallFont);
		//default to off when created
		showUnderlay.addActionListener(this);
		add(showUnderlay);
	}
	
	public void setMapPanel (MapPanel mp)
	{
		mapPanel = mp;

		//for squares
		if (mapPanel instanceof SquareMapPanel)
		{
			remove (showElevation);
		}
		
		// Index 0 puts the overview display above all check boxes; validate then lays the panel
		// out again after the add and any remove.
		JComponent jc = mapPanel.overviewDisplay;
		add (jc, 0);

		validate();
		
		// With no original background image, the underlay box is disabled and stays unchecked;
		// with one, it starts checked.
		if (mp.backgroundImageOrig==null)
		{
			showUnderlay.setEnabled(false);
		}
		else
		{
			showUnderlay.setSelected(true);
		}
	}

	public boolean isShowNatural()
	{
		return showNatural.isSelected();
	}
	
	public boolean isShowPolitical()
	{
		return showPolitical.isSelected();
	}
	
	public boolean isShowInfrastructure()
	{
		return showInfrastructure.isSelected();
	}
	
	public boolean isShowHexBorders()
	{
		return showHexBorders.isSelected();
	}
	
	public boolean isShowHexTerrainIcons()
	{
		return showHexTerrainIcons.isSelected();
	}

	public boolean isNumberHexes()
	{
		return numberHexes.isSelected();
	}

	/**
	 * setSelected fires no ActionEvent, so this does not trigger the repaint in actionPerformed.
	 */
	public void setNumberHexes(boolean b)
	{
		numberHexes.setSelected(b);
	}
	
	public boolean isShowCenterDot()
	{
		return showCenterDot.isSelected();
	}

	public boolean isShowElevation()
	{
		return showElevation.isSelected();
	}
	
	public boolean isShowNotes()
	{
		return showNotes.isSelected();
	}
	
	public boolean isShowUnderlay()
	{
		return showUnderlay.isSelected();
	}
	
	public void actionPerformed (ActionEvent ae)
	{
		mapPanel.repaint();
	}
}
