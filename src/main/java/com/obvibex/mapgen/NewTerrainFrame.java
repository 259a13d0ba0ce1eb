/*
 * Builds a Swing window for adding, editing or removing custom terrain entries in the shared
 * Terrain.TERRAIN_INFOS map, then refreshes the owning MapPanel. The constructor creates every
 * control once but shows only the action chooser and Close. itemStateChanged swaps the entry
 * chooser, Remove button, form panel and Save button in and out to match the chosen action, and
 * fills the form when editing. actionPerformed handles file browsing, removal and saving, and
 * saving stores the entry under its name and closes the window. Which form rows exist depends on
 * whether the panel is a SquareMapPanel or a HexMapPanel.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.terrain.Terrain;
import com.obvibex.mapgen.terrain.TerrainInfo;
import com.obvibex.util.ColorChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class NewTerrainFrame extends JFrame implements ActionListener, ItemListener
{
	JTextField nameTF;
	JTextField filenameTF;
	/**
	 * Stays null on non-square maps, so every use of it must check for null first.
	 */
	JTextField simpleFilenameTF;
	JComboBox actionCB;
	/**
	 * Lists only entries flagged custom when the window opens; it is not refreshed after later
	 * adds or removals, since saving and removing both dispose the window.
	 */
	JComboBox customTerrainCB;
	JComboBox categoryCB;
	JComboBox typeCB;
	JCheckBox useBackgroundCB;
	JCheckBox useIconCB;
	ColorChooser backgroundColorChooser;
	JButton removeButton;
	JButton browseButton;
	JButton simpleBrowseButton;
	JButton closeButton;
	JButton saveButton;
	JSpinner percentSpinner;
	JSpinner elevationSpinner;

	/**
	 * Supplies the map data checked before removal and is refreshed through reviseHexBar and
	 * repaint after any change.
	 */
	MapPanel mapPanel;
	/**
	 * Holders kept in the top bar so itemStateChanged can insert or drop the chooser and Remove
	 * button without rebuilding the bar.
	 */
	JPanel customTerrainCBPanel;
	JPanel removeButtonPanel;
	JPanel centerPanel;
	JPanel bottomPanel;

	public NewTerrainFrame(MapPanel mp)
	{
		this.mapPanel = mp;

		setMinimumSize(new Dimension(300, 300));

		JPanel toppanel = new JPanel();
		actionCB = new JComboBox();
		actionCB.addItem("Select Action");
		actionCB.addItem("Add");
		actionCB.addItem("Edit");
		actionCB.addItem("Remove");
		actionCB.addItemListener(this);
		toppanel.add(actionCB);

		customTerrainCB = new JComboBox();
		// Filled from the registry at construction time.
		for(TerrainInfo ti : Terrain.TERRAIN_INFOS.values()) {
			if(ti.isCustom())
				customTerrainCB.addItem(ti.getName());
		}
		customTerrainCB.addItemListener(this);
		// Disabled until Edit or Remove is chosen.
		customTerrainCB.setEnabled(false);
		customTerrainCBPanel = new JPanel();
		toppanel.add(customTerrainCBPanel);

		removeButtonPanel = new JPanel();
		toppanel.add(removeButtonPanel);
		removeButton = new JButton("Remove");
		removeButton.setEnabled(false);
		removeButton.addActionListener(this);

		centerPanel = new JPanel();
		// Square maps get the extra simple-icon row while hex maps get type and elevation rows, so
		// the row count differs by panel kind.
		centerPanel.setLayout(new GridLayout((mapPanel instanceof SquareMapPanel)? 10 : 9, 2));

		centerPanel.add(new JLabel("Name:"));
		nameTF = new JTextField();
		nameTF.setEnabled(false);
		centerPanel.add(nameTF);

		if(mapPanel instanceof HexMapPanel)
			centerPanel.add(new JLabel("Terrain or Feature?"));

		// Always created so save and edit logic can read it, but only placed in the form for hex
		// maps; elsewhere it stays on its first item, Terrain.
		typeCB = new JComboBox();
		typeCB.addItem("Terrain");
		typeCB.addItem("Feature");
		if(mapPanel instanceof HexMapPanel)
			centerPanel.add(typeCB);

		centerPanel.add(new JLabel("Category:"));
		categoryCB = new JComboBox();
		if(mapPanel instanceof SquareMapPanel)
		{
			for(String cat : Terrain.CATEGORY_DUNGEON_LIST)
				categoryCB.addItem(cat);
		}
		else if(mapPanel instanceof HexMapPanel)
		{
			for(String cat : Terrain.CATEGORY_WILDERNESS_LIST)
				categoryCB.addItem(cat);
		}
		centerPanel.add(categoryCB);


		centerPanel.add(new JLabel("Use Background:"));
		useBackgroundCB = new JCheckBox();
		centerPanel.add(useBackgroundCB);
			
		centerPanel.add(new JLabel("Background Color:"));
		// Starts on red; this frame is passed as the listener.
		backgroundColorChooser = new ColorChooser("Background Color", Color.RED, new Dimension(30,30), centerPanel, this);
		JPanel bccwrapperpanel = new JPanel();
		bccwrapperpanel.add(backgroundColorChooser);
		centerPanel.add(bccwrapperpanel);

		centerPanel.add(new JLabel("Use Icon:"));
		useIconCB = new JCheckBox();
		centerPanel.add(useIconCB);

		//Simple icons are only offered for dungeon (square) maps.
		if(mapPanel instanceof SquareMapPanel) {
			centerPanel.add(new JLabel("Simple Icon File:"));
			JPanel filebrowsepanel = new JPanel();
			simpleFilenameTF = new JTextField(12);
			filebrowsepanel.add(simpleFilenameTF);

			simpleBrowseButton = new JButton("Browse");
			simpleBrowseButton.addActionListener(this);
			filebrowsepanel.add(simpleBrowseButton);
			centerPanel.add(filebrowsepanel);
		}
		else {
			simpleBrowseButton = null;
			simpleFilenameTF = null;
		}

		centerPanel.add(new JLabel("Icon File:"));
		JPanel filebrowsepanel = new JPanel();
		filenameTF = new JTextField(12);
		filebrowsepanel.add(filenameTF);

		browseButton = new JButton("Browse");
		browseButton.addActionListener(this);
		filebrowsepanel.add(browseButton);
		centerPanel.add(filebrowsepanel);


		centerPanel.add(new JLabel("Scale Icon:"));
		// Default 80, range 0 to 500 in steps of 1; on save 80 becomes a scale factor of 0.8.
		SpinnerNumberModel percentspinnermodel = new SpinnerNumberModel(80, 0, 500, 1);
		percentSpinner = new JSpinner(percentspinnermodel);
		JPanel scalepanel = new JPanel();
		scalepanel.add(percentSpinner);
		scalepanel.add(new JLabel("% of Hex"));
		centerPanel.add(scalepanel);

		// Label and spinner are only added for non-square maps, yet save still reads the spinner,
		// so square-map terrain gets its default 0 elevation unless editing loaded another value.
		if(! (mp instanceof SquareMapPanel))
			centerPanel.add(new JLabel("Default Elevation:"));
		SpinnerNumberModel elevationspinnermodel = new SpinnerNumberModel(0, -5, 5, 1);
		elevationSpinner = new JSpinner(elevationspinnermodel);
		JPanel elevationpanel = new JPanel();
		elevationpanel.add(elevationSpinner);
		if(! (mp instanceof SquareMapPanel))
			centerPanel.add(elevationpanel);

		// Save is created here but only placed in the bottom panel once Add or Edit is picked.
		bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());
		closeButton = new JButton("Close");
		closeButton.addActionListener(this);
		bottomPanel.add(closeButton, BorderLayout.WEST);
		saveButton = new JButton("Save");
		saveButton.addActionListener(this);
		saveButton.setEnabled(false);

		// The center form is left out until an action that needs it is chosen.
		setLayout(new BorderLayout());
		add(toppanel, BorderLayout.NORTH);
		add(bottomPanel, BorderLayout.SOUTH);
	}


	public void actionPerformed(ActionEvent ae)
	{
		if(ae.getSource() == browseButton) {
			// Starts in the last directory used anywhere in the program and updates it on
			// approval, so the next browse opens there.
			JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);
			fc.setDialogTitle("Seleect graphic file:");

			int returnVal = fc.showOpenDialog(null);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File aFile = fc.getSelectedFile();
				String filename = aFile.getAbsolutePath();	
				filenameTF.setText(filename);
				Ographer.lastUsedDirectory = new File(filename).getParentFile();
			}
		}
		if(ae.getSource() == simpleBrowseButton) {
			JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);
			fc.setDialogTitle("Seleect graphic file:");

			int returnVal = fc.showOpenDialog(null);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File aFile = fc.getSelectedFile();
				String filename = aFile.getAbsolutePath();	
				simpleFilenameTF.setText(filename);
				Ographer.lastUsedDirectory = new File(filename).getParentFile();
			}
		}
		// Blocks removal while any contour's fill equals the selected name, because deleting the
		// entry would leave the map pointing at a missing terrain.
		if(ae.getSource() == removeButton) {
			//Check if this item is in use on the field
			String toremove = (String) customTerrainCB.getSelectedItem();
			boolean inuse = false;
			for(Contour c : mapPanel.data.getContoursx()) {
				// Tiles are painted as the fill of shapes, so a tile in use is a shape's fill.
				if(toremove.equals(c.getFill()))
					inuse = true;
			}
			if(inuse) {
				JOptionPane.showMessageDialog(this,
																			"That terrain is in use on the map.\n\nYou must remove it from the map to delete it.", 
																			"Unable to Remove Terrain", JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Removal is by name, the key the registry uses.
			Terrain.TERRAIN_INFOS.remove(customTerrainCB.getSelectedItem());
			mapPanel.reviseHexBar();
			setVisible(false);
			dispose();
		}
		if(ae.getSource()==closeButton)
		{
			setVisible(false);
			dispose();
		}
		if(ae.getSource()==saveButton)
		{
			// An empty name is refused before any lookup, so no entry is ever stored under an
			// empty key.
			if(nameTF.getText().equals("")) {
				//name is required
				JOptionPane.showMessageDialog(this, 
						"You must provide a name for your terrain or feature.",
						"Error: Name required", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Duplicate names are refused only for Add; when editing, the name field is disabled
			// and holds the selected entry's name, so the lookup below finds that entry and
			// updates it in place.
			if("Add".equals(actionCB.getSelectedItem())
					&& Terrain.TERRAIN_INFOS.get(nameTF.getText()) != null) {
				//name is in use
				JOptionPane.showMessageDialog(this, 
						"The name you chose is already in use "
						+ " You must change the name.",
						"Error: Name in Use", JOptionPane.ERROR_MESSAGE);
				return;
			}

			TerrainInfo ti = Terrain.TERRAIN_INFOS.get(nameTF.getText());
			boolean isfeature = "Feature".equals(typeCB.getSelectedItem());
			// Square maps store terrain type 1, all other panels type 0.
			int ttype = 0;
			if(mapPanel instanceof SquareMapPanel)
				ttype = 1;
			
			// A new entry takes its name, type, category, color and feature flag from the
			// constructor, while an existing entry keeps its type and has the rest set.
			if(ti == null) { //creating new one
				ti = new TerrainInfo(nameTF.getText(), ttype, (String) categoryCB.getSelectedItem(), backgroundColorChooser.getSelectedColor(), isfeature);
			} else { //editing existing one
				ti.setCategory((String)categoryCB.getSelectedItem());
				ti.setBackgroundColor(backgroundColorChooser.getSelectedColor());
				ti.setFeature(isfeature);
			}
			ti.setCustom(true);
			ti.setFill(useBackgroundCB.isSelected());
			ti.setUseIcon(useIconCB.isSelected());
			// The spinner holds an Integer percent, so 150 becomes a scale factor of 1.5.
			ti.setScaleFactor((double)(Integer)percentSpinner.getValue() / (double)(100));

			//features get no elevation
			if(! isfeature)
				ti.setElevation((Integer)elevationSpinner.getValue());



			// A blank icon path clears the entry's icon, basic icon and scaled icon; a non-blank
			// path is read as PNG.
			if(! "".equals(filenameTF.getText() )) {
				try {
					ImageInputStream iis = new MemoryCacheImageInputStream(new FileInputStream(filenameTF.getText()));

					// Every reader registered for the png suffix is given the same stream and
					// reads image 0, so the last reader to succeed sets the stored icon.
					Iterator irs = ImageIO.getImageReadersBySuffix("png"); //assume PNG
					while (irs.hasNext()) {
						ImageReader ir = (ImageReader) irs.next();
						ir.setInput(iis);
						BufferedImage image = ir.read(0);
						ti.setNormalIconFilename(filenameTF.getText());
						ti.setNormalIcon(image);
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("NO read:" + filenameTF.getText());
				}
			} 
			else {
				ti.setIcon(null);
				ti.setBasicIcon(null);
				ti.setScaledIcon(null);
			}

			//specific to square maps
			if(simpleFilenameTF != null && ! "".equals(simpleFilenameTF.getText() )) {
				try {
					ImageInputStream iis = new MemoryCacheImageInputStream(new FileInputStream(simpleFilenameTF.getText()));

					Iterator irs = ImageIO.getImageReadersBySuffix("png"); //assume PNG
					while (irs.hasNext()) {
						ImageReader ir = (ImageReader) irs.next();
						ir.setInput(iis);
						BufferedImage image = ir.read(0);
						ti.setSimpleIconFilename(simpleFilenameTF.getText());
						ti.setSimpleIcon(image);
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("NO read:" + simpleFilenameTF.getText());
				}
			} 

			// Put under its name, so an edited entry replaces itself and a new one is added.
			Terrain.TERRAIN_INFOS.put(ti.getName(), ti);
			mapPanel.reviseHexBar();
			mapPanel.repaint();

			setVisible(false);
			dispose();
		}
	}

	/**
	 * Handles changes from both combo boxes: the action chooser drives which parts of the window
	 * are shown, and either chooser can trigger loading an entry into the form for Edit.
	 */
	public void itemStateChanged(ItemEvent ie)
	{
		//check to make sure limit hasn't been reached:
		if( "Add".equals( (actionCB).getSelectedItem() )   //if Add New Item
				&& ! Ographer.STANDALONE && customTerrainCB.getItemCount() >= 5) {
			JOptionPane.showMessageDialog(this,
					"The free version only allows 5 custom map graphics.\n"
					+ "You must remove one before adding more.",
					"Custom Graphics Limit",
					JOptionPane.WARNING_MESSAGE, null);
			return;
		}

		// Layout changes below only react to the action chooser, not to picking a different custom
		// entry.
		if(ie.getSource() == actionCB) {
			// Edit and Remove need at least one custom entry; with none, the handler stops after
			// the message and the Edit loading further down is skipped, which would otherwise look
			// up a null selection.
			if(("Edit".equals(actionCB.getSelectedItem())
					|| "Remove".equals(actionCB.getSelectedItem())) &&
					customTerrainCB.getItemCount() == 0)
			{
				JOptionPane.showMessageDialog(this,
						"There are no custom items to edit or remove. "
					+ "Add some first.",
						"Can Not Edit/Remove",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			//Enable the choose-custom-item combobox if doing Edit or Remove
			if("Edit".equals(actionCB.getSelectedItem())
					|| "Remove".equals(actionCB.getSelectedItem())) 
			{
				customTerrainCB.setEnabled(true);
			} else {
				customTerrainCB.setEnabled(false);
			}


			//Main GUI choices based on Add, Edit, Remove or not even one of those 3
			if("Select Action".equals(actionCB.getSelectedItem())) 
			{
				// Removing a component that is not currently a child does nothing in Swing, so
				// these steps are correct whatever the previous action was.
				bottomPanel.remove(saveButton);
				customTerrainCBPanel.remove(customTerrainCB);
				removeButtonPanel.remove(removeButton);
				this.remove(centerPanel);
				// validate then pack re-lays out and resizes the window to fit the parts now
				// present.
				validate();
				pack();
			}
			if("Remove".equals(actionCB.getSelectedItem())) 
			{
				bottomPanel.remove(saveButton);
				customTerrainCBPanel.add(customTerrainCB);
				removeButtonPanel.add(removeButton);
				this.remove(centerPanel);
				validate();
				pack();
			}

			if("Remove".equals(actionCB.getSelectedItem()))
				removeButton.setEnabled(true);
			else
				removeButton.setEnabled(false);

			if("Edit".equals(actionCB.getSelectedItem())
					|| "Add".equals(actionCB.getSelectedItem())) {
				// Add and Edit both show the form and Save; the chooser is added here and Add
				// takes it away again just below.
				this.add(centerPanel, BorderLayout.CENTER);
				removeButtonPanel.remove(removeButton);
				customTerrainCBPanel.add(customTerrainCB);
				bottomPanel.add(saveButton, BorderLayout.EAST);
				saveButton.setEnabled(true);
				validate();
				pack();
			} else {
				saveButton.setEnabled(false);
			} 
			if ("Add".equals(actionCB.getSelectedItem())) {
				customTerrainCBPanel.remove(customTerrainCB);
				// Only Add lets the user type a name; for Edit the name stays fixed so save finds
				// the existing entry.
				nameTF.setEnabled(true);
				validate();
				pack();
			} else
				nameTF.setEnabled(false);

		}

		// Runs when Edit is chosen or when a different entry is picked while editing, copying that
		// entry's values into every form control.
		if( (ie.getSource() == customTerrainCB &&  "Edit".equals(actionCB.getSelectedItem()))
				|| ie.getSource() == actionCB &&  "Edit".equals(actionCB.getSelectedItem()) ) {
			TerrainInfo ti = Terrain.TERRAIN_INFOS.get(customTerrainCB.getSelectedItem());
			nameTF.setText(ti.getName());
			categoryCB.setSelectedItem(ti.getCategory());
			typeCB.setSelectedItem(ti.isFeature()? "Feature" : "Terrain");
			backgroundColorChooser.setSelectedColor(ti.getBackgroundColor());
			useBackgroundCB.setSelected(ti.isFill());
			useIconCB.setSelected(ti.isUseIcon());
			filenameTF.setText(ti.getNormalIconFilename());
			if(simpleFilenameTF != null)
				simpleFilenameTF.setText(ti.getSimpleIconFilename());
			// The stored factor is turned back into a percent and truncated to int, so 0.8 shows
			// as 80.
			percentSpinner.getModel().setValue(new Integer((int)(100*ti.getScaleFactor())));
			// Elevation is loaded even for features, though save skips it for them.
			elevationSpinner.setValue(new Integer(ti.getElevation()));
		}
	}

}
