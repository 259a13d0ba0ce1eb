/*
 * A window for adding, editing or removing custom terrain and feature graphics. The action combo
 * box drives the layout through itemStateChanged: "Select Action" shows only the top row, "Remove"
 * shows the item list and a Remove button, and "Edit" or "Add" show the form and a Save button.
 * The form rows depend on the map panel type: hex maps get a Terrain or Feature choice, square
 * maps get a simple icon file row, and other maps get a default elevation. Save requires a
 * non-empty name, then repaints the map and closes the window.
 */
package com.obvibex.mapgen;

import com.obvibex.util.ColorChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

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

/**
 * The combo boxes are declared without a type parameter, which this annotation allows without
 * warnings.
 */
@SuppressWarnings("rawtypes")
public class NewTextureFrame extends JFrame implements ActionListener, ItemListener
{

    JTextField nameTF, filenameTF, simpleFilenameTF;
    JComboBox actionCB; //Add, Edit, Remove
    JComboBox customTerrainCB, categoryCB, typeCB;
    JCheckBox useBackgroundCB, useIconCB;

    ColorChooser backgroundColorChooser;

    JButton removeButton, browseButton, simpleBrowseButton, closeButton, saveButton;

    /**
     * Icon scale runs from 0 to 500 percent, starting at 80; elevation runs from -5 to 5, starting
     * at 0.
     */
    JSpinner percentSpinner;
    JSpinner elevationSpinner;

    MapPanel mapPanel;

    JPanel customTerrainCBPanel, removeButtonPanel;
    JPanel centerPanel;
    JPanel bottomPanel;

    /**
     * Builds every component but only adds the top and bottom panels; the form, Save button, item
     * combo box and Remove button are added later by itemStateChanged.
     */
    public NewTextureFrame(MapPanel mp)
    {
        mapPanel = mp;
        setMinimumSize(new Dimension(300,300));

        JPanel toppanel = new JPanel();

        // The first entry is a placeholder that shows no form.
        actionCB = new JComboBox();
        actionCB.addItem("Select Action");
        actionCB.addItem("Add");
        actionCB.addItem("Edit");
        actionCB.addItem("Remove");
        actionCB.addItemListener(this);
        toppanel.add(actionCB);

        // Starts empty and disabled; itemStateChanged enables it only for Edit and Remove.
        customTerrainCB = new JComboBox();
        customTerrainCB.addItemListener(this);
        customTerrainCB.setEnabled(false);
        customTerrainCBPanel = new JPanel();

        toppanel.add(customTerrainCBPanel);

        removeButtonPanel = new JPanel();
        toppanel.add(removeButtonPanel);

        removeButton = new JButton("Remove");
        removeButton.setEnabled(false);
        removeButton.addActionListener(this);

        centerPanel = new JPanel();
        // Each grid row holds one label and one control; which optional rows get added depends on
        // the panel type checks below.
        centerPanel.setLayout(new GridLayout((mapPanel instanceof SquareMapPanel?10:9),2));
        centerPanel.add(new JLabel("Name:"));
          nameTF = new JTextField();
          nameTF.setEnabled(false);
          centerPanel.add(nameTF);


        if(mapPanel instanceof HexMapPanel)
        {
            centerPanel.add(new JLabel("Terrain or Feature?"));
        }
        // Always created, so the field is never null, but it is shown only on hex maps.
        typeCB = new JComboBox();
        typeCB.addItem("Terrain");
        typeCB.addItem("Feature");
        if(mapPanel instanceof HexMapPanel)
        {
            centerPanel.add(typeCB);
        }

        centerPanel.add(new JLabel("Category:"));
          categoryCB = new JComboBox();
          centerPanel.add(categoryCB);

        centerPanel.add(new JLabel("Use Background:"));
           useBackgroundCB = new JCheckBox();
           centerPanel.add(useBackgroundCB);

        centerPanel.add(new JLabel("Background Color:"));
          backgroundColorChooser = new ColorChooser("Background Color", Color.RED, new Dimension(30,30), centerPanel, this);
          JPanel bccwrapperpanel = new JPanel();
          bccwrapperpanel.add(backgroundColorChooser);
          centerPanel.add(bccwrapperpanel);

        centerPanel.add(new JLabel("Use Icon:"));
          useIconCB = new JCheckBox();
          centerPanel.add(useIconCB);

        if(mapPanel instanceof SquareMapPanel)
        {
            centerPanel.add(new JLabel("Simple Icon File:"));
            JPanel filebrowsepanel = new JPanel();
            simpleFilenameTF = new JTextField(12);
            filebrowsepanel.add(simpleFilenameTF);
            simpleBrowseButton = new JButton("Browse");
            simpleBrowseButton.addActionListener(this);
            filebrowsepanel.add(simpleBrowseButton);
            centerPanel.add(filebrowsepanel);
        }
        else
        {
            // Set to null on non-square maps, so the source check in actionPerformed can never
            // match this button.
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
        SpinnerNumberModel percentspinnermodel= new SpinnerNumberModel(80, 0, 500, 1);
        percentSpinner  = new JSpinner( percentspinnermodel );
        JPanel scalepanel = new JPanel();
          scalepanel.add(percentSpinner);
          scalepanel.add(new JLabel("% of Hex"));
          centerPanel.add(scalepanel);

        if(!(mp instanceof SquareMapPanel))
        {
            centerPanel.add(new JLabel("Default Elevation:"));
        }
        // Created for every map type so the field is never null, but added to the form only on
        // non-square maps.
        SpinnerNumberModel elevationspinnermodel= new SpinnerNumberModel(0, -5, 5, 1);
        elevationSpinner  = new JSpinner( elevationspinnermodel );
        JPanel elevationpanel = new JPanel();
          elevationpanel.add(elevationSpinner);

          if(!(mp instanceof SquareMapPanel))
          {
              centerPanel.add(elevationpanel);
          }


        bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout());
        closeButton = new JButton("Close");
        closeButton.addActionListener(this);
        bottomPanel.add(closeButton, BorderLayout.WEST);

        saveButton = new JButton("Save");
        saveButton.addActionListener(this);
        // Starts disabled and outside the layout; itemStateChanged adds and enables it for Add and
        // Edit.
        saveButton.setEnabled(false);

        setLayout(new BorderLayout());
        add(toppanel, BorderLayout.NORTH);
        add(bottomPanel, BorderLayout.SOUTH);

    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {


        // Stores the chosen file's absolute path, then remembers its parent as the starting folder
        // for the next chooser.
        if(ae.getSource() == browseButton)
        {
            JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);
            fc.setDialogTitle("Seleect graphic file:");

            int returnVal = fc.showOpenDialog(null);
            if(returnVal == JFileChooser.APPROVE_OPTION)
            {
                File aFile = fc.getSelectedFile();
                String filename = aFile.getAbsolutePath();
                filenameTF.setText(filename);

                Ographer.lastUsedDirectory = new File(filename).getParentFile();

            }
        }
        // Can only fire on square maps, because the button exists only there.
        if(ae.getSource() == simpleBrowseButton)
        {
            JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);
            fc.setDialogTitle("Seleect graphic file:");

            int returnVal = fc.showOpenDialog(null);
            if(returnVal == JFileChooser.APPROVE_OPTION)
            {
                File aFile = fc.getSelectedFile();
                String filename = aFile.getAbsolutePath();
                simpleFilenameTF.setText(filename);

                Ographer.lastUsedDirectory = new File(filename).getParentFile();

            }
        }

        if(ae.getSource() == removeButton)
        {
            String toremove = (String) customTerrainCB.getSelectedItem();

            boolean inuse = false;

            if(inuse)
            {
                JOptionPane.showMessageDialog(this,
                        "That terrain is in use on the map.\n\nYou must remove it from the map to delete it.",
                        "Unable to Remove Terrain", JOptionPane.ERROR_MESSAGE);
                return;
            }
            else
            {
                setVisible(false);
                dispose();
            }
        }

        if(ae.getSource() == closeButton)
        {
            // dispose releases the frame's native resources, so this window is finished and is not
            // shown again.
            setVisible(false);
            dispose();
        }

        if(ae.getSource() == saveButton)
        {
            // Only a completely empty name is rejected; the window stays open so the user can fix
            // it.
            if(nameTF.getText().equals(""))
            {
                JOptionPane.showMessageDialog(this,
                        "You must provide a name for your terrain or feature.",
                        "Error: Name required", JOptionPane.ERROR_MESSAGE);
                return;
            }


            mapPanel.repaint();

            setVisible(false);
            dispose();
        }


    }

    /**
     * Events from both combo boxes arrive here, and a JComboBox fires one for the deselected item
     * and one for the selected item, so this can run twice for a single change.
     */
    @Override
    public void itemStateChanged(ItemEvent ie)
    {
        // This check runs before the source check, so it applies to events from either combo box.
        // When not STANDALONE and five or more custom items exist, choosing Add only shows the
        // warning and leaves the layout as it was.
        if("Add".equals(actionCB.getSelectedItem()) && !Ographer.STANDALONE && customTerrainCB.getItemCount() >= 5)
        {
            JOptionPane.showMessageDialog(this,
                            "The free version only allows 5 custom map graphics.\nYou must remove one before adding more.",
                            "Custom Graphics Limit", JOptionPane.WARNING_MESSAGE, null);

            return;
        }

        if(ie.getSource() == actionCB)
        {
            // Edit or Remove with an empty item list shows an error and leaves the layout
            // unchanged.
            if(("Edit".equals(actionCB.getSelectedItem()) || "Remove".equals(actionCB.getSelectedItem())) && customTerrainCB.getItemCount() == 0)
            {
                    JOptionPane.showMessageDialog(this, "There are no custom items to edit or remove. Add some first.",
                    "Can Not Edit/Remove", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if("Edit".equals(actionCB.getSelectedItem()) || "Remove".equals(actionCB.getSelectedItem()))
                customTerrainCB.setEnabled(true);
            else
                customTerrainCB.setEnabled(false);

            // Container.remove does nothing for a component that is not a child, so this works
            // whatever was shown before; pack then shrinks the frame to fit.
            if("Select Action".equals(actionCB.getSelectedItem()))
            {
                bottomPanel.remove(saveButton);
                customTerrainCBPanel.remove(customTerrainCB);
                removeButtonPanel.remove(removeButton);
                remove(centerPanel);
                NewTextureFrame.this.validate();
                NewTextureFrame.this.pack();
            }

            // Remove shows the item list and the Remove button and hides the form and Save.
            if("Remove".equals(actionCB.getSelectedItem()))
            {
                bottomPanel.remove(saveButton);
                customTerrainCBPanel.add(customTerrainCB);
                removeButtonPanel.add(removeButton);
                remove(centerPanel);
                NewTextureFrame.this.validate();
                NewTextureFrame.this.pack();
            }

            // Kept apart from the layout step, so the Remove button is disabled for every other
            // choice.
            if("Remove".equals(actionCB.getSelectedItem()))
                removeButton.setEnabled(true);
            else
                removeButton.setEnabled(false);

            // Both Add and Edit show the form and put the item list back; Add then takes the list
            // away again below.
            if("Edit".equals(actionCB.getSelectedItem()) || "Add".equals(actionCB.getSelectedItem()))
            {
                add(centerPanel, BorderLayout.CENTER);

                removeButtonPanel.remove(removeButton);
                customTerrainCBPanel.add(customTerrainCB);
                bottomPanel.add(saveButton, BorderLayout.EAST);
                saveButton.setEnabled(true);
                NewTextureFrame.this.validate();
                NewTextureFrame.this.pack();
            }
            else
            {
                saveButton.setEnabled(false);
            }

            // Only Add makes the name field editable, so an edit keeps its existing name; for Add,
            // the item list added just above is removed again.
            if("Add".equals(actionCB.getSelectedItem()))
            {
                customTerrainCBPanel.remove(customTerrainCB);
                nameTF.setEnabled(true);
                NewTextureFrame.this.validate();
                NewTextureFrame.this.pack();
            }
            else
            {

                nameTF.setEnabled(false);
            }
        }

    }
}
