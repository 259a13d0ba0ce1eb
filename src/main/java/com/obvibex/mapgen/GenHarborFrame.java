/*
 * Builds a dialog for the harbor or coast settings of a CityMapPanel: start and end angles, a
 * concavity choice, a border width, and sea and beach colors. The Generate action reads every
 * control, snaps both angles to multiples of 45 and passes them to the panel's generateHarbor. It
 * then hides and disposes the frame, while Cancel only hides and disposes it.
 */
package com.obvibex.mapgen;

import com.obvibex.util.ColorChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class GenHarborFrame extends JFrame implements WindowListener {
  private static final long serialVersionUID = -9074485846817049605L;
  CityMapPanel mapPanel;
  JButton generateButton;
  JButton cancelButton;
  
  public GenHarborFrame(final CityMapPanel mp) {
    mapPanel=mp;
    setTitle("Generate Harbor/Coast");
    this.setLayout(new BorderLayout());
    JLabel instrlabel=new JLabel("<html>The program will randomly generate a harbor/coast<br>based on the degree position you specify as 'from' to<br>the 'to' position. 0 degrees is the 3 o'clock position,<br>and it runs clockwise. (90 degrees is 6 o'clock, etc.)</html>");
    JPanel toppanel=new JPanel();
    toppanel.add(instrlabel);
    this.add(toppanel,BorderLayout.NORTH);
    
    // Angles run clockwise from 3 o'clock in 45-degree steps; both 0 and 360 are offered and are
    // passed on as selected.
    Integer[] degrees={0,45,90,135,180,225,270,315,360};
    final JComboBox<Integer> startDegrees=new JComboBox<Integer>(degrees);
    final JComboBox<Integer> endDegrees=new JComboBox<Integer>(degrees);
    final JComboBox<String> concavitybox=new JComboBox<String>();
    concavitybox.addItem("All Random");
    concavitybox.addItem("Slight All Points");
    concavitybox.addItem("Slight Most Points");
    concavitybox.addItem("Severe Most Points");
    concavitybox.addItem("Severe All Points");
    // The concavity text is passed unchanged to generateHarbor, so these exact strings are the
    // values it receives.
    concavitybox.setSelectedItem("All Random");

    JPanel p=new JPanel(new GridBagLayout());
    GridBagConstraints gbc=new GridBagConstraints();
    // Each label takes gridwidth 1 and each control REMAINDER, giving a two-column form with one
    // pair per row.
    gbc.anchor=GridBagConstraints.WEST;
    p.add(new JLabel("From:"),gbc);
    gbc.anchor=GridBagConstraints.EAST;
    gbc.gridwidth=GridBagConstraints.REMAINDER;
    p.add(startDegrees,gbc);
    gbc.anchor=GridBagConstraints.WEST;
    gbc.gridwidth=1;
    p.add(new JLabel("To:"),gbc);
    gbc.anchor=GridBagConstraints.EAST;
    gbc.gridwidth=GridBagConstraints.REMAINDER;
    p.add(endDegrees,gbc);
    gbc.anchor=GridBagConstraints.WEST;
    gbc.gridwidth=1;
    p.add(new JLabel("Concavity:"),gbc);
    gbc.anchor=GridBagConstraints.EAST;
    gbc.gridwidth=GridBagConstraints.REMAINDER;
    p.add(concavitybox,gbc);
    gbc.gridwidth=1;
    p.add(new JLabel("Border/Beach Width:"),gbc);
    gbc.gridwidth=GridBagConstraints.REMAINDER;
    // Width starts at 0 and steps by 5 up to 200.
    SpinnerNumberModel borderWidthModel=new SpinnerNumberModel(0,0,200,5);
    final JSpinner borderWidthSpinner=new JSpinner(borderWidthModel);
    p.add(borderWidthSpinner,gbc);
    JPanel scolorpanel=new JPanel();
    final ColorChooser seacc=new ColorChooser("Sea Color",new Color(153,204,255),new Dimension(30,30),null,null);
    scolorpanel.add(new JLabel("Sea Color:"));
    scolorpanel.add(seacc);
    // The two color panels share the last row: the sea panel takes one cell and the beach panel
    // ends the row.
    gbc.gridwidth=1;
    p.add(scolorpanel,gbc);
    JPanel bcolorpanel=new JPanel();
    final ColorChooser beachcc=new ColorChooser("Beach Color",new Color(255,248,153),new Dimension(30,30),null,null);
    bcolorpanel.add(new JLabel("Beach Color:"));
    bcolorpanel.add(beachcc);
    gbc.gridwidth=GridBagConstraints.REMAINDER;
    p.add(bcolorpanel,gbc);
    
    this.add(p,BorderLayout.CENTER);
    generateButton=new JButton("Generate");
    cancelButton=new JButton("Cancel");
    JPanel bottompanel=new JPanel(new BorderLayout());
    bottompanel.add(cancelButton,BorderLayout.WEST);
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        GenHarborFrame.this.setVisible(false);
        GenHarborFrame.this.dispose();
      }
    });
    bottompanel.add(generateButton,BorderLayout.EAST);
    generateButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        int start=(Integer) startDegrees.getSelectedItem();
        // Rounds to a multiple of 45 by adding 23 before integer division: 90 gives 113/45=2, so
        // 90, and a value of 22 would give 45/45=1, so 45. The combo offers only multiples of 45,
        // which pass through unchanged.
        start=((start+23)/45)*45;
        int end=(Integer) endDegrees.getSelectedItem();
        end=((end+23)/45)*45;
        // The spinner value is an Integer because its model was built from int values.
        mapPanel.generateHarbor(start,end,(Integer)borderWidthSpinner.getValue(),(String) concavitybox.getSelectedItem(),seacc.getSelectedColor(),beachcc.getSelectedColor());
        GenHarborFrame.this.setVisible(false);
        GenHarborFrame.this.dispose();
      }
    });
    bottompanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    this.add(bottompanel,BorderLayout.SOUTH);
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
