/*
 * Shows a dialog window that collects settings for two main roads across the city map and hands
 * them to the map panel. The constructor builds every control at once as label/control grid rows:
 * four clock-position combo boxes and two spinners, plus Cancel and Generate buttons. Nothing is
 * read until Generate is pressed. Its listener passes the selected strings and spinner values to
 * generateMainRoads on the panel given at construction, then closes the window, while Cancel
 * closes it without calling the panel.
 */
package com.obvibex.mapgen;

import java.awt.BorderLayout;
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

/**
 * rawtypes and unchecked cover the raw JComboBox instances and their addItem calls.
 */
@SuppressWarnings({"serial", "rawtypes", "unchecked"})
public class GenMainRoadsFrame extends JFrame implements WindowListener {
	
    // Panel that receives the generate request and whose data flag is cleared on window closing;
    // set once in the constructor.
    CityMapPanel mapPanel;
	JButton generateButton;
	JButton cancelButton;
	
	// Clock positions offered in each combo box after "Random", clockwise from 12:00; the chosen
	// string is passed on unchanged.
	String[] options = new String[] {
		"12:00","1:00","2:00","3:00","4:00","5:00","6:00","7:00","8:00","9:00","10:00","11:00"
	};
	
	public GenMainRoadsFrame(CityMapPanel mp, String message) {
		this.mapPanel = mp;
		this.setTitle("Generate Main Roads");
		this.setLayout(new BorderLayout());

		// The message is spliced inside the html wrapper, so any markup it holds is rendered
		// rather than shown as text.
		JLabel instrlabel = new JLabel("<html>"+message+"<br>Pick the clock positions of the map where the main roads lead on/off the map.</html>");
		this.add(instrlabel, BorderLayout.NORTH);
		
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		
		final JComboBox directions1box = new JComboBox();
		directions1box.addItem("Random");
		for(String opt:options) {
			directions1box.addItem(opt);
		}
		directions1box.setSelectedItem("Random");
		// Each row gives the label gridwidth 1 and the control REMAINDER, which ends the grid row
		// so the next label starts a new one; every row below repeats this pattern.
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		p.add(new JLabel("Road 1 starts at:"), gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(directions1box, gbc);
		
		final JComboBox directions2box = new JComboBox();
		directions2box.addItem("Random");
		for(String opt:options) {
			directions2box.addItem(opt);
		}
		directions2box.setSelectedItem("Random");
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		p.add(new JLabel("Road 1 ends at:"), gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(directions2box, gbc);
		
		final JComboBox directions3box = new JComboBox();
		directions3box.addItem("Random");
		for(String opt:options) {
			directions3box.addItem(opt);
		}
		directions3box.setSelectedItem("Random");
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		p.add(new JLabel("Road 2 starts at:"), gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(directions3box, gbc);
		
		final JComboBox directions4box = new JComboBox();
		directions4box.addItem("Random");
		for(String opt:options) {
			directions4box.addItem(opt);
		}
		directions4box.setSelectedItem("Random");
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		p.add(new JLabel("Road 2 ends at:"), gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(directions4box, gbc);
		
		// All four arguments are doubles (the ints widen), so this picks the double constructor
		// and getValue returns a Double, matching the cast in the Generate listener; range 1 to 10
		// hexes in 0.5 steps, starting at 4.
		SpinnerNumberModel spinnermodel1 = new SpinnerNumberModel(4.0,1,10,0.5);
		final JSpinner lengthspinner = new JSpinner(spinnermodel1);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		p.add(new JLabel("Street Segment Length (#Hexes):"), gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(lengthspinner, gbc);
		
		// All-int arguments pick the int constructor, so getValue returns an Integer for the cast
		// below; range 3 to 100, starting at 5.
		SpinnerNumberModel spinnermodel2 = new SpinnerNumberModel(5,3,100,1);
		final JSpinner variancespinner = new JSpinner(spinnermodel2);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		p.add(new JLabel("Straightness:"), gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(variancespinner, gbc);
		
		this.add(p, BorderLayout.CENTER);
		
		generateButton = new JButton("Generate");
		cancelButton = new JButton("Cancel");
		
		JPanel bottompanel = new JPanel(new BorderLayout());
		bottompanel.add(cancelButton, BorderLayout.WEST);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				GenMainRoadsFrame.this.setVisible(false);
				GenMainRoadsFrame.this.dispose();
			}
		});
		bottompanel.add(generateButton, BorderLayout.EAST);
		generateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Arguments go in the order road 1 start, road 1 end, road 2 start, road 2 end,
				// segment length, straightness, and "Random" is passed as the literal string. If
				// this call throws, the lines after it do not run and the window stays open.
				mapPanel.generateMainRoads((String)directions1box.getSelectedItem(),(String)directions2box.getSelectedItem(),
						(String)directions3box.getSelectedItem(),(String)directions4box.getSelectedItem(),
						(Double)lengthspinner.getValue(),(Integer)variancespinner.getValue());
				GenMainRoadsFrame.this.setVisible(false);
				GenMainRoadsFrame.this.dispose();
			}
			
		});	
		bottompanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		this.add(bottompanel, BorderLayout.SOUTH);
	}

	@Override
	public void windowActivated(WindowEvent e) {		
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// On a window-closing event, switches off the map data's select-area-for-save mode; the
		// other window events do nothing.
		mapPanel.data.setSelectingAreaForSave(false);
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

}
