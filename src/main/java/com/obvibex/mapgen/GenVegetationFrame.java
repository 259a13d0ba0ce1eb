/*
 * Builds a Swing window where each row picks a map item, a size, a placement rule, an allowed
 * distance and a count, then hands all rows to the map panel's vegetation generator. The
 * constructor creates five preset rows, and Add Row appends more. createRow puts each row's five
 * controls into five parallel lists at the same index, so Generate rebuilds row i by reading index
 * i from every list. Every row shares one GridBagConstraints object, which is reset before each
 * row is added.
 */
package com.obvibex.mapgen;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class GenVegetationFrame extends JFrame implements WindowListener {
    CityMapPanel mapPanel;
    JButton generateButton;
    JButton cancelButton;

    /**
     * These five lists are filled together by createRow, one entry per row, so they stay the same
     * size and index i in each belongs to the same row; Generate relies on that alignment.
     */
    List<JComboBox> vegBoxes = new ArrayList<>();
    List<JSpinner> numVegSpinners = new ArrayList<>();
    List<JSpinner> sizeSpinners = new ArrayList<>();
    List<JComboBox> placementBoxes = new ArrayList<>();
    List<JSpinner> distanceSpinners = new ArrayList<>();
    /**
     * The key is the map item key and the value is its display name; the TreeMap keeps the combo
     * box items sorted by key.
     */
    Map<String,String> miKeysToNames = new TreeMap<>();

    /**
     * Row index given to the next Add Row click and used as that row's default item selection; it
     * starts at 6, after the five preset rows at indexes 0 to 4.
     */
    int numrows = 6;

    public GenVegetationFrame(CityMapPanel mp) {
        mapPanel = mp;
        // Copies every map item key and display name into the sorted map, so every combo box lists
        // items in key order.
        for (String key : MapItem.mapItems.keySet()) {
            miKeysToNames.put(key, MapItem.mapItems.get(key).getName());
        }
        setTitle("Generate Vegetation");
        setLayout(new BorderLayout());

        JLabel instrlabel = new JLabel("<html>Pick the buildings.</html>");

        JPanel toppanel = new JPanel(new BorderLayout());
        toppanel.add(instrlabel, BorderLayout.WEST);

        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        JScrollPane jsp = new JScrollPane();
        // The grid sits inside a scroll pane so that added rows can be scrolled to.
        jsp.getViewport().add(p);

        JButton addrowbutton = new JButton("Add Row");
        toppanel.add(addrowbutton, BorderLayout.EAST);
        add(toppanel, BorderLayout.NORTH);
        addrowbutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // New rows get an empty name, so they keep the item at index numrows, and a count
                // of 0; validate and repaint are needed so the added components are laid out and
                // drawn.
                createRow(p,gbc,numrows,"",0);
                numrows++;
                validate();    //update everything
                p.repaint();
            }
        });

        createHeaderRow(p,gbc);

        // Preset rows: each name is looked up among the map item keys, and a name with no match
        // leaves that row on its index-based default.
        String[] vegs = new String[]{"Tree-Evergreen-Cluster","Tree-Cluster","Tree-Mixed-Cluster","Tree-Mini-Cluster","Tree-Evergreen-Mini-Cluster"};
        int count = 0;
        int populationcount = 0;
        for (String buildingname : vegs) {
            createRow(p,gbc,count,buildingname,10);
            count++;
            populationcount += 6;
        }

        add(jsp, BorderLayout.CENTER);

        generateButton = new JButton("Generate");
        cancelButton = new JButton("Cancel");
        JPanel bottompanel = new JPanel(new BorderLayout());
        bottompanel.add(cancelButton, BorderLayout.WEST);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                setVisible(false);
                dispose();
            }
        });
        bottompanel.add(generateButton, BorderLayout.EAST);
        generateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                //Get Settings
                Map<String, Object> buildingsettings = new TreeMap<>();
                // Each row becomes a BuildingSetting; the placement passed is the chosen label
                // string itself, such as Near Center.
                for (int i = 0; i < vegBoxes.size(); i++) {
                    int count = (Integer) numVegSpinners.get(i).getValue();
                    BuildingSetting bs = new BuildingSetting(((MapItemComboBoxItem) vegBoxes.get(i).getSelectedItem()).key,
                            count, (Integer) sizeSpinners.get(i).getValue(), false, false, true,
                            placementBoxes.get(i).getSelectedItem(), (Integer) distanceSpinners.get(i).getValue());
                    //arrange #s, so they appear in proper order (no. of buildings first, then type)
                    String countkey = "" + count;
                    // The checks are cumulative, so every count below 100000 is left-padded to six
                    // digits: 7 becomes 000007 and 250 becomes 000250. The spinners stop at 10000,
                    // so all keys share that width and the TreeMap sorts them by count ascending,
                    // then by item key.
                    if (count < 10)
                        countkey = "0" + countkey;
                    if (count < 100)
                        countkey = "0" + countkey;
                    if (count < 1000)
                        countkey = "0" + countkey;
                    if (count < 10000)
                        countkey = "0" + countkey;
                    if (count < 100000)
                        countkey = "0" + countkey;
                    // Two rows with the same count and the same item produce the same key, so the
                    // later row replaces the earlier one.
                    buildingsettings.put(countkey + "-" + ((MapItemComboBoxItem) vegBoxes.get(i).getSelectedItem()).key, bs);
                }

                // The generator receives the settings in that sorted order; the window is then
                // hidden and released.
                mapPanel.generateVegetation(buildingsettings);
                setVisible(false);
                dispose();
            }
        });
        bottompanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(bottompanel, BorderLayout.SOUTH);
    }

    /**
     * Adds five column titles that match the five controls of each row. The size and distance
     * labels are added without constraints, so the layout gives them default cell settings. The
     * last label takes the rest of the line, so the first row starts on a new line.
     */
    private void createHeaderRow(JPanel p, GridBagConstraints gbc) {
        //Name of Vegetation
        JLabel typelabel = new JLabel("Building Type");
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridwidth = 1;
        p.add(typelabel,gbc);
        //Size
        JLabel sizelabel = new JLabel("Size (% of image)");
        p.add(sizelabel);
        //Placement
        JLabel placementlabel = new JLabel("Placement");
        p.add(placementlabel,gbc);
        //Distance
        JLabel distancelabel = new JLabel("Allowed Distance");
        p.add(distancelabel);
        //Population
        JLabel numbuildingslabel = new JLabel("#");
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        p.add(numbuildingslabel,gbc);
    }

    /**
     * Appends one row of five controls to the grid and to the five parallel lists. count is the
     * row index used as the default item, and it must be below the number of map items or
     * setSelectedIndex throws IllegalArgumentException, even when a name is given. numbuildings is
     * the starting count.
     */
    private void createRow(JPanel p, GridBagConstraints gbc, int count, String buildingname, int numbuildings) {
        //Defaults
        int size = 100;
        // Because this is empty, the placement box below always starts on No Restrictions.
        String placement = ""; //away or near
        int distance = 7;

        //Name of Vegetation
        final JComboBox buildingbox = new JComboBox();
        vegBoxes.add(buildingbox);
        
        // Local lookup from key to this box's own item objects, so a preset name can select the
        // matching entry; items are added in key order.
        Map<String,MapItemComboBoxItem> micombos = new HashMap<>();
        for (String key: miKeysToNames.keySet()) {
        	MapItemComboBoxItem micbi = new MapItemComboBoxItem(key,miKeysToNames.get(key));
        	micombos.put(key,micbi);
            buildingbox.addItem(micbi);
        }    
        buildingbox.setSelectedIndex(count);        //Default selection by row index
    
        // A matching name overrides the index default, and an unknown name is ignored.
        if (buildingname != null && !buildingname.equals("")) {
        	MapItemComboBoxItem micbi = micombos.get(buildingname);
        	if (micbi != null) {
        		buildingbox.setSelectedItem(micbi);
        	}
        }
        // The shared constraints still hold the previous row's WEST anchor and REMAINDER width, so
        // they are reset for the cells of the new line.
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridwidth = 1;
        p.add(buildingbox,gbc);
        //Size
        SpinnerNumberModel sizemodel1 = new SpinnerNumberModel(size,0,10000,1);
        JSpinner sizespinner = new JSpinner(sizemodel1);
        sizeSpinners.add(sizespinner);
        // Added without constraints, like the size header, so it takes the next cell with default
        // settings.
        p.add(sizespinner);
        //Placement
        String[] options = new String[]{"No Restrictions","Near Center","Away From Center"};
        JComboBox placementbox = new JComboBox(options);
        if (placement.equals("near")) {
            placementbox.setSelectedItem("Near Center");
        } else if (placement.equals("away")) {
            placementbox.setSelectedItem("Away From Center");
        } else {
            placementbox.setSelectedItem("No Restrictions");
        }
        placementBoxes.add(placementbox);
        p.add(placementbox,gbc);
        //Distance
        SpinnerNumberModel distancemodel1 = new SpinnerNumberModel(distance,0,1000,1);
        JSpinner distancespinner = new JSpinner(distancemodel1);
        distanceSpinners.add(distancespinner);
        p.add(distancespinner);
        //Population
        SpinnerNumberModel spinnermodel1 = new SpinnerNumberModel(numbuildings,0,10000,1);
        JSpinner numbuildingspinner = new JSpinner(spinnermodel1);
        numVegSpinners.add(numbuildingspinner);
        // The count spinner ends the row, so the next add starts a new line.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        p.add(numbuildingspinner,gbc);
    }

    @Override
    public void windowOpened(WindowEvent e) {

    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Clears the map data's selecting-area-for-save flag when the window starts closing.
        mapPanel.data.setSelectingAreaForSave(false);
    }

    @Override
    public void windowClosed(WindowEvent e) {

    }

    @Override
    public void windowIconified(WindowEvent e) {

    }

    @Override
    public void windowDeiconified(WindowEvent e) {

    }

    @Override
    public void windowActivated(WindowEvent e) {

    }

    @Override
    public void windowDeactivated(WindowEvent e) {

    }
    
    /**
     * Combo box entry that pairs a map item key with its display name; toString returns the name,
     * so the box shows names while Generate reads the key.
     */
    class MapItemComboBoxItem {
    	String key;
    	String display;
    	
    	public MapItemComboBoxItem(String k, String d) {
    		key = k;
    		display = d;
    	}
    	public String  toString() {
    		return display;
    	}
    }
}
