/*
 * Builds a dialog where the user edits, row by row, how many of each building type to place on a
 * CityMapPanel and how, then hands the result to that panel's generateBuildings. The constructor
 * adds one row per GeneratorData building entry that has a support value, with counts estimated
 * from the panel's population. It also adds rows for the remaining building types, which split the
 * leftover population. Each row's widgets are appended at the same index to a set of parallel
 * lists. The Generate action walks those lists by index to build one BuildingSetting per row,
 * keyed so the map sorts by count.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.GeneratorData;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class GenBuildingsFrame extends JFrame implements WindowListener {
  private static final long serialVersionUID = -1505211881045353241L;
  CityMapPanel mapPanel;
  JButton generateButton;
  JButton cancelButton;
  /**
   * Each createRow call appends one widget to this list and to each row list read by the Generate
   * action, so index i across them is always the same row; adding to these lists anywhere but
   * createRow would misalign them.
   */
  List<JComboBox<MapItemComboBoxItem>> buildingboxes=new ArrayList<JComboBox<MapItemComboBoxItem>>();
  List<JSpinner> numBuildingSpinners=new ArrayList<JSpinner>();
  List<JSpinner> sizeSpinners=new ArrayList<JSpinner>();
  List<JComboBox<String>> placementBoxes=new ArrayList<JComboBox<String>>();
  List<JSpinner> distanceSpinners=new ArrayList<JSpinner>();
  List<JCheckBox> isFarmBoxes=new ArrayList<JCheckBox>();
  List<JCheckBox> isOnRoadBoxes=new ArrayList<JCheckBox>();
  List<JCheckBox> hasParkingLotBoxes=new ArrayList<JCheckBox>();
  List<JCheckBox> isDenseBoxes=new ArrayList<JCheckBox>();
  /**
   * Maps each MapItem key to its display name; a TreeMap keeps the combo options sorted by key.
   */
  Map<String, String> miKeysToNames=new TreeMap<String, String>();
  /**
   * Header checkbox; toggling it sets every dense box that exists at that moment to its own state,
   * so rows added afterwards keep their own default.
   */
  JCheckBox allDenseCB=new JCheckBox("Mark All");
  /**
   * Row counter for the Add Row button, starting at 6 and increased after each row it adds; it is
   * passed to createRow as the row count.
   */
  int numrows=6;
  
  public GenBuildingsFrame(final CityMapPanel mp) {
    mapPanel=mp;
    //populate miKeysToNames with all MapItem names keyed by keys
    for(String key: MapItem.mapItems.keySet()) miKeysToNames.put(key,MapItem.mapItems.get(key).getName());
    
    setTitle("Generate Buildings");
    this.setLayout(new BorderLayout());
    JLabel instrlabel=new JLabel("<html>Pick the buildings.</html>");
    JPanel toppanel=new JPanel(new BorderLayout());
    toppanel.add(instrlabel,BorderLayout.WEST);
    
    final JPanel p=new JPanel(new GridBagLayout());
    GridBagConstraints gbc=new GridBagConstraints();
    JScrollPane scrollPane=new JScrollPane();
    // The grid panel is the viewport's view, so rows beyond the frame's height can be scrolled.
    scrollPane.getViewport().add(p);
    
    allDenseCB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        for(JCheckBox cb: isDenseBoxes) cb.setSelected(allDenseCB.isSelected());
      }
    });
    JButton addrowbutton=new JButton("Add Row");
    toppanel.add(addrowbutton,BorderLayout.EAST);
    add(toppanel,BorderLayout.NORTH);
    addrowbutton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        //create a row
        createRow(p,gbc,numrows,"",0,null);
        numrows++;
        // validate lays out the components just added to the grid panel; without it the new row
        // would not appear until the next layout pass.
        GenBuildingsFrame.this.validate();
        p.repaint();
      }
    });
    // The header goes in first because GridBagLayout places components in insertion order, each
    // row ending at the component with gridwidth REMAINDER.
    createHeaderRow(p,gbc);
    //estimate how many of each building there are from the population divided by its support value, and add a row for each
    Map<String, Map<String, String>> buildings=GeneratorData.getBuildings();
    // count counts every building entry, with or without a support value, and populationcount
    // reserves 6 population per entry.
    int count=0;
    int populationcount=0;
    for (String buildingname : buildings.keySet()) {
      Map<String, String> map = buildings.get(buildingname);
      String support=map.get("sv");
      // Entries without an sv value get no row here but still add to populationcount.
      if (support!=null) {
        Integer sv=Integer.parseInt(support);
        // Adding 0.4 before truncating rounds up only fractions of 0.6 or more: population 1000
        // with sv 160 gives 6.25+0.4=6.65, so 6; with sv 625 it gives 1.6+0.4=2.0, so 2.
        int numbuildings=(int)((1.0*mp.population)/sv+0.4); //minimum rounding of 0.4
        // Example: 40 buildings gives diff as a random int from 0 to 3, added or subtracted with
        // equal odds; for 16 to 19 buildings numbuildings/10 is 1, so diff is always 0.
        if (numbuildings>15) { //if over 15 buildings, scatter each one by up to a tenth of itself randomly
          int diff=(int)(Math.random()*(numbuildings/10));
          numbuildings+=Math.random()>0.5?diff:-diff;
        }
        // The count must stay between 0 and 100000, because the SpinnerNumberModel built in
        // createRow throws IllegalArgumentException for a starting value outside its range.
        createRow(p,gbc,count,buildingname,numbuildings,map);
      }
      count++;
      populationcount+=6;
    }
    // Population left after 6 per building entry becomes houses at 6 each: population 1200 with 20
    // entries gives (1200-120)/6=180, clamped to 0 when negative.
    int numhouses=(mp.population-populationcount)/6;
    if (numhouses<0) numhouses=0;
    String[] remainingbuildings=GeneratorData.getRemainingBuildings();
    for (int rb=0; rb<remainingbuildings.length; rb++) {
      // Integer division splits the houses evenly and drops the remainder: 180 houses over 4 types
      // gives 45 per row. These rows use createRow's defaults because map is null.
      createRow(p,gbc,count,remainingbuildings[rb],numhouses/remainingbuildings.length,null);
    }

    add(scrollPane,BorderLayout.CENTER);
    generateButton=new JButton("Generate");
    cancelButton=new JButton("Cancel");
    JPanel bottompanel=new JPanel(new BorderLayout());
    bottompanel.add(cancelButton,BorderLayout.WEST);
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        GenBuildingsFrame.this.setVisible(false);
        GenBuildingsFrame.this.dispose();
      }
    });
    bottompanel.add(generateButton,BorderLayout.EAST);
    generateButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // generateBuildings runs on a separate thread, and the frame is hidden and disposed right
        // after the thread starts, without waiting for it to finish.
        Thread t=new Thread(new Runnable() {
          public void run() {
            //prepare a map with building names and their settings in String, Object format where Object is a building setting object
            Map<String, Object> buildingsettings=new TreeMap<String, Object>();
            for (int i = 0; i < buildingboxes.size(); i++) {
              // Reading by index relies on the parallel lists staying aligned; getValue returns an
              // Integer because every spinner uses a SpinnerNumberModel built from int values.
              int count=(Integer)numBuildingSpinners.get(i).getValue();
              BuildingSetting bs=new BuildingSetting(
                  ((MapItemComboBoxItem)buildingboxes.get(i).getSelectedItem()).key,
                  count,
                  (Integer)sizeSpinners.get(i).getValue(),
                  isFarmBoxes.get(i).isSelected(),
                  isOnRoadBoxes.get(i).isSelected(),
                  isDenseBoxes.get(i).isSelected(),
                  placementBoxes.get(i).getSelectedItem(),
                  (Integer)distanceSpinners.get(i).getValue());
              // Zero-pads the count to six digits so the TreeMap's string order matches numeric
              // order: 7 becomes 000007 and 123 becomes 000123, while the spinner maximum 100000
              // already has six digits.
              String countkey=count+"";
              if (count<10) countkey="0"+countkey;
              if (count<100) countkey="0"+countkey;
              if (count<1000) countkey="0"+countkey;
              if (count<10000) countkey="0"+countkey;
              if (count<100000) countkey="0"+countkey;
              // The building key after the count breaks ties between rows with equal counts; two
              // rows with the same count and building key make the same map key, so the later row
              // replaces the earlier one.
              buildingsettings.put(countkey+"-"+((MapItemComboBoxItem)buildingboxes.get(i).getSelectedItem()).key, bs);
            }
            // The panel receives the settings in ascending count order, as the TreeMap iterates
            // them.
            mapPanel.generateBuildings(buildingsettings);
            GenBuildingsFrame.this.setVisible(false);
            GenBuildingsFrame.this.dispose();
          }
        });
        t.start();
        GenBuildingsFrame.this.setVisible(false);
        GenBuildingsFrame.this.dispose();
      }
    });
    bottompanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    add(bottompanel,BorderLayout.SOUTH);
  }
  private void createHeaderRow(JPanel p, GridBagConstraints gbc) {
    JLabel typelabel=new JLabel("Building Type");
    // Only the type and placement labels go through gbc; the others get default constraints, which
    // are also one centered cell.
    gbc.anchor=GridBagConstraints.CENTER;
    gbc.gridwidth=1;
    p.add(typelabel,gbc);
    JLabel sizelabel=new JLabel("Size (% of image)");
    p.add(sizelabel);
    JLabel roadlabel=new JLabel("On Road");
    p.add(roadlabel);
    JLabel farmlabel=new JLabel("Farm?");
    p.add(farmlabel);
    JLabel placementlabel=new JLabel("Placement");
    p.add(placementlabel,gbc);
    JLabel distancelabel=new JLabel("Allowed Distance");
    p.add(distancelabel);
    // Stacks the header label over the Mark All box within a single grid cell.
    JPanel densepanel=new JPanel(new GridLayout(2,1));
    JLabel denselabel=new JLabel("Dense Packed?");
    densepanel.add(denselabel);
    densepanel.add(allDenseCB);
    p.add(densepanel);
    JLabel numbuildingslabel=new JLabel("# Buildings");
    // REMAINDER makes the last header cell end the row, so the next createRow starts on a new
    // line.
    gbc.gridwidth=GridBagConstraints.REMAINDER;
    p.add(numbuildingslabel,gbc);
  }
  /**
   * Adds one row of eight widgets to the grid and appends each to its parallel list. With map null
   * the defaults apply: on road, size 100, no placement restriction and distance 12. Otherwise map
   * must hold size, distance and placement entries, since a missing size or distance makes
   * parseInt throw NumberFormatException and a missing placement fails at placement.equals.
   */
  private void createRow(JPanel p, GridBagConstraints gbc, int count, String buildingname, int numbuildings, Map<String, String> map) {
    boolean onroad=true;
    boolean isfarm=false;
    boolean densepack=false;
    int size=100;
    String placement="";
    int distance=12;
    if (map!=null) {
      // parseBoolean gives false for null or any text other than true, ignoring case.
      onroad=Boolean.parseBoolean(map.get("onroad"));
      isfarm=Boolean.parseBoolean(map.get("isfarm"));
      densepack=Boolean.parseBoolean(map.get("densepack"));
      size=Integer.parseInt(map.get("size"));
      placement=map.get("placement");
      distance=Integer.parseInt(map.get("distance"));
    }
    JComboBox<MapItemComboBoxItem> buildingbox=new JComboBox<MapItemComboBoxItem>();
    buildingboxes.add(buildingbox);
    // Keeps each created item by key so the preselection below can pass the very same instance to
    // setSelectedItem, since MapItemComboBoxItem does not override equals.
    Map<String, MapItemComboBoxItem> micombos=new HashMap<String, MapItemComboBoxItem>();
    //populate buildingbox's options. If buildingname is not empty, make it the selected option.
    for (String key : miKeysToNames.keySet()) {
      MapItemComboBoxItem micbi=new MapItemComboBoxItem(key,miKeysToNames.get(key));
      micombos.put(key, micbi);
      buildingbox.addItem(micbi);
    }
    // With no matching key the combo keeps its first item, which it selected when that item was
    // added; keys iterate in sorted order, so that is the lowest key.
    if (buildingname!=null && !buildingname.equals("")) {
      MapItemComboBoxItem micbi=micombos.get(buildingname);
      if (micbi!=null) buildingbox.setSelectedItem(micbi);
    }
    gbc.anchor=GridBagConstraints.CENTER;
    gbc.gridwidth=1;
    p.add(buildingbox,gbc); //type of building

    // Spinner ranges are size 0 to 10000, distance 0 to 1000 and count 0 to 100000, each in steps
    // of 1.
    SpinnerNumberModel sizeModel=new SpinnerNumberModel(size,0,10000,1);
    JSpinner sizespinner=new JSpinner(sizeModel);
    sizeSpinners.add(sizespinner); //size field
    p.add(sizespinner);
    JCheckBox roadbox=new JCheckBox();
    roadbox.setSelected(onroad);
    isOnRoadBoxes.add(roadbox);
    p.add(roadbox,gbc); //road checkbox
    JCheckBox farmbox=new JCheckBox();
    farmbox.setSelected(isfarm);
    isFarmBoxes.add(farmbox); //farm checkbox
    p.add(farmbox,gbc);
    String[] options={"No Restrictions","Near Center","Away From Center"};
    JComboBox<String> placementbox=new JComboBox<String>(options); //placement options
    // Any placement text other than the two center options, including the empty default, selects
    // No Restrictions.
    if (placement.equals("Near Center")) placementbox.setSelectedItem("Near Center");
    else if (placement.equals("Away From Center")) placementbox.setSelectedItem("Away From Center");
    else placementbox.setSelectedItem("No Restrictions");
    placementBoxes.add(placementbox);
    p.add(placementbox,gbc);
    SpinnerNumberModel distanceModel=new SpinnerNumberModel(distance,0,1000,1);
    JSpinner distancespinner=new JSpinner(distanceModel);
    distanceSpinners.add(distancespinner); //building must be this distance from placement point
    p.add(distancespinner);
    JCheckBox densebox=new JCheckBox();
    densebox.setSelected(densepack);
    isDenseBoxes.add(densebox);
    p.add(densebox,gbc); //dense pack with other dense pack buildings
    SpinnerNumberModel numBuildingsModel=new SpinnerNumberModel(numbuildings,0,100000,1);
    JSpinner numbuildingspinner=new JSpinner(numBuildingsModel);
    numBuildingSpinners.add(numbuildingspinner); //number of buildings to create of this type
    // The count spinner closes the row with REMAINDER and left alignment; the next row's combo
    // resets anchor and gridwidth before it is added.
    gbc.anchor=GridBagConstraints.WEST;
    gbc.gridwidth=GridBagConstraints.REMAINDER;
    p.add(numbuildingspinner,gbc);
  }
  /**
   * Combo entry that shows a MapItem's name through toString while carrying the key that the
   * Generate action reads.
   */
  class MapItemComboBoxItem {
    String key;
    String display;
    public MapItemComboBoxItem(String k, String d) {
      key=k;
      display=d;
    }
    public String toString() {
      return display;
    }
  }
  public void windowActivated(WindowEvent e) {
    
  }

  public void windowClosed(WindowEvent e) {
    
  }

  /**
   * Of these listener methods only closing has an effect: it turns off the map data's
   * selecting-area-for-save state.
   */
  public void windowClosing(WindowEvent e) {
    mapPanel.data.setSelectingAreaForSave(false);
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
