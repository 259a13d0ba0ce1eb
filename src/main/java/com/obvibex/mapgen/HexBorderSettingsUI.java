/*
 * Builds a settings panel for the map grid: border colour, border z-location, hex or square grid,
 * and paths to a generator data file and an interior map folder. Callers place getPanel's result
 * in a window and must call setMapPanel before Save is used, because Save writes through mapPanel.
 * Save copies the paths into the map data, applies colour, z-setting and grid type to the map
 * panel and repaints. Save and Close then hide the enclosing frame.
 */
package com.obvibex.mapgen;

import com.obvibex.util.ColorChooser;
import com.obvibex.util.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class HexBorderSettingsUI implements ActionListener {
	private JPanel panel = new JPanel();

	private ColorChooser hexBorderColorChooser;
	private JComboBox hexBorderZCombo;
	private JFileChooser interiorMapsFileChooser, dataFileChooser;
	private JRadioButton squareGridRButton, hexGridRButton;
	private JButton saveButton, applyButton, closeButton, dataFileButton, interiorMapsFileButton;
	
	
	/**
	 * Paths chosen in this panel or loaded by setMapPanel; they reach the map data only when Save
	 * is pressed.
	 */
	String interiorMapsLocation = "";
	String dataFileLocation = "";
	
	MapPanel mapPanel;

	static Font smallFont = new Font("Arial", Font.PLAIN, 10);

	/**
	 * Stacks the colour, grid type and file sections in a scrolling area above a bar with Close on
	 * the left and Save on the right; both buttons report to this object's actionPerformed.
	 */
	public HexBorderSettingsUI() {
		JPanel wrapperpanel = new JPanel(new BorderLayout());
		JPanel miscellaneouspanel = createMiscPanel(Color.DARK_GRAY);
		wrapperpanel.add(miscellaneouspanel, BorderLayout.NORTH);

		wrapperpanel.add(createGridTypePanel(), BorderLayout.CENTER);

		wrapperpanel.add(createFileSelectorPanel(), BorderLayout.SOUTH);
		
		JPanel savepanel = new JPanel();
		saveButton = new JButton("Save");
		saveButton.addActionListener(this);
		savepanel.add(saveButton);

		JPanel closepanel = new JPanel();
		closeButton = new JButton("Close");
		closeButton.addActionListener(this);
		closepanel.add(closeButton);

		panel.setLayout(new BorderLayout());

		JPanel buttonpanel = new JPanel();
		buttonpanel.setLayout(new BorderLayout());
		buttonpanel.add(closepanel, BorderLayout.WEST);
		buttonpanel.add(savepanel, BorderLayout.EAST);

		// Replaces the panel made at field initialisation, which createMiscPanel has already
		// passed to the colour chooser; getPanel returns this new panel.
		panel = new JPanel(new BorderLayout());
		JScrollPane scrollpane = new JScrollPane();
		scrollpane.getViewport().add(wrapperpanel);
		panel.add(scrollpane, BorderLayout.CENTER);
		panel.add(buttonpanel, BorderLayout.SOUTH);
	}
	
	protected JPanel createGridTypePanel() {
		JPanel p = new JPanel();
		p.setBorder(BorderFactory.createTitledBorder(
		BorderFactory.createLineBorder(Color.BLACK), "Grid Type"));
		
		hexGridRButton = new JRadioButton("Hex Grid");
		// Hex is the default until setMapPanel loads the map's grid type; the button group keeps
		// only one of the two selected.
		hexGridRButton.setSelected(true);
		squareGridRButton = new JRadioButton("Square Grid");
		
		ButtonGroup bg = new ButtonGroup();
		bg.add(hexGridRButton);
		bg.add(squareGridRButton);
		
		p.add(hexGridRButton);
		p.add(squareGridRButton);
		return p;
	}
	
	protected JPanel createMiscPanel(Color c) {
		JPanel wp = new JPanel();
		wp.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK),"Grid Color"));

		wp.add(new JLabel("Border Color:"));
		hexBorderColorChooser = new ColorChooser("Color", c, new Dimension(30, 15), panel, null);
		wp.add(hexBorderColorChooser);	

		wp.add(new JLabel("Border Z-Location:"));		
		// Only these two Settings values are offered, and ABOVE_TERRAIN_ONLY is preselected.
		Settings[] set = new Settings[] { Settings.HEX_BORDERS_ABOVE_TERRAIN_ONLY, Settings.HEX_BORDERS_TOP_ALL } ;
		hexBorderZCombo = new JComboBox(set);
		hexBorderZCombo.setSelectedItem( Settings.HEX_BORDERS_ABOVE_TERRAIN_ONLY );
		wp.add(hexBorderZCombo);
		return wp;
	}
	
	protected JPanel createFileSelectorPanel() {
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createTitledBorder(
		BorderFactory.createLineBorder(Color.BLACK), "Other"));
		
		JPanel wp1 = new JPanel();
		wp1.add(new JLabel("Generator Data File:"));

		dataFileButton = new JButton("Choose File...");
		// The fixed 300 by 25 size keeps the button from growing when its text becomes a long
		// path.
		dataFileButton.setPreferredSize(new Dimension(300, 25));
		dataFileButton.setMinimumSize(new Dimension(300, 25));
		dataFileButton.setMaximumSize(new Dimension(300, 25));
		dataFileButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Each click opens a new chooser at the shared last-used directory; Cancel leaves
				// the button text and the stored path unchanged.
				dataFileChooser = new JFileChooser(Ographer.lastUsedDirectory);
				int returnVal = dataFileChooser.showOpenDialog(null);
				if (returnVal == JFileChooser.CANCEL_OPTION) {
					return;
				}

				// The button shows only the file name while the field keeps the absolute path; the
				// file's parent folder becomes the next starting directory.
				dataFileButton.setText(dataFileChooser.getSelectedFile().getName());
				dataFileLocation = dataFileChooser.getSelectedFile().getAbsolutePath();
				
				Ographer.lastUsedDirectory = dataFileChooser.getSelectedFile().getParentFile();
			}
		});
		wp1.add(dataFileButton);

		JPanel wp2 = new JPanel();
		wp2.add(new JLabel("Interior Map Folder:"));

		interiorMapsFileButton = new JButton("Choose Folder...");
		interiorMapsFileButton.setPreferredSize(new Dimension(300, 25));
		interiorMapsFileButton.setMinimumSize(new Dimension(300, 25));
		interiorMapsFileButton.setMaximumSize(new Dimension(300, 25));
		interiorMapsFileButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				interiorMapsFileChooser = new JFileChooser(Ographer.lastUsedDirectory);
				interiorMapsFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

				int returnVal = interiorMapsFileChooser.showOpenDialog(null);
				if (returnVal == JFileChooser.CANCEL_OPTION) {
					return;
				}
				
				// getCanonicalPath can throw IOException, and the empty catch then leaves the
				// previous text and path; the last-used directory below is still updated.
				try {
					interiorMapsFileButton.setText(interiorMapsFileChooser.getSelectedFile().getCanonicalPath());
					interiorMapsLocation = interiorMapsFileChooser.getSelectedFile().getCanonicalPath();
				} catch (Exception e) {}
				
				Ographer.lastUsedDirectory = interiorMapsFileChooser.getSelectedFile().getParentFile();
			}
		});
		wp2.add(interiorMapsFileButton);

		p.add(wp1, BorderLayout.NORTH);
		p.add(wp2, BorderLayout.SOUTH);
		return p;
	}

	/**
	 * Loads the border colour, z-location, grid type and stored paths from the map data; a null or
	 * empty path keeps the button's prompt text, but the field still takes that value.
	 */
	public void setMapPanel(MapPanel mp) {
		mapPanel = mp;
		hexBorderColorChooser.setSelectedColor(mapPanel.getBorderColor());
		if (mapPanel.data.getBorderZSetting() != null) {
			hexBorderZCombo.setSelectedItem(mapPanel.data.getBorderZSetting());
		}
		// A true value selects square; Save reads the grid type back from this button.
		squareGridRButton.setSelected(mapPanel.data.isSquareGrid());
		
		interiorMapsLocation = mapPanel.data.getBuildingInteriorDir();	
		if (! (interiorMapsLocation == null || interiorMapsLocation.equals(""))){
			interiorMapsFileButton.setText(interiorMapsLocation);
		}
		
		dataFileLocation = mapPanel.data.getGeneratorDataFile();	
		if (!(dataFileLocation == null || dataFileLocation.equals(""))){
			dataFileButton.setText(dataFileLocation);
		}
	}

	public JPanel getPanel() {
		return panel;
	}
	
	public Color getHexBorderColor(){
		return hexBorderColorChooser.getSelectedColor();
	}
	
	public Settings getHexBorderZSetting(){
		return (Settings)hexBorderZCombo.getSelectedItem();
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// The paths are written to the map data first, then colour, z-setting and grid type are
		// pushed to the map panel, which is repainted to show them.
		if (ae.getSource() == saveButton || ae.getSource() == applyButton) {
			mapPanel.data.setBuildingInteriorDir(interiorMapsLocation);
			mapPanel.data.setGeneratorDataFile(dataFileLocation);
    			
			mapPanel.setBorderColor(getHexBorderColor());
			mapPanel.setBorderZSetting(getHexBorderZSetting());
			mapPanel.setIsSquareGrid(squareGridRButton.isSelected());
    			
			mapPanel.repaint();
		}

		// Save and Close both hide the window; after Close, unsaved choices stay in the controls
		// but are not applied.
		if (ae.getSource() == closeButton || ae.getSource() == saveButton) {
			Container o;
			
			//Close the Window
			for (o = panel.getParent(); o != null && !(o instanceof JFrame); o = o.getParent());
			if (o != null) {
				o.setVisible(false);
			}
		}
	}
}
