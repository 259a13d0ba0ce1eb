/*
 * Shows a dialog window that collects settings for one river across the city map and hands them to
 * the map panel. Controls are built once in the constructor as label/control grid rows: two
 * clock-position combo boxes and three spinners. Only the Generate listener reads them, passing
 * the values to generateRiver on the panel given at construction before closing the window. Cancel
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

@SuppressWarnings({"serial", "rawtypes", "unchecked"})
public class GenRiverFrame extends JFrame implements WindowListener {
	
    CityMapPanel mapPanel;
	JButton generateButton;
	JButton cancelButton;
	
	// Clock positions listed after "Random" in both combo boxes, clockwise from 12:00.
	String[] options = new String[] {
		"12:00","1:00","2:00","3:00","4:00","5:00","6:00","7:00","8:00","9:00","10:00","11:00"
	};
	
	public GenRiverFrame(CityMapPanel mp, String message) {
		this.mapPanel = mp;
		this.setTitle("Generate River");
		this.setLayout(new BorderLayout());

		// The message sits inside the html wrapper, so markup in it is rendered.
		JLabel instrlabel = new JLabel("<html>"+message+"<br>Pick the clock positions where the river should lead on/off the map.</html>");
		this.add(instrlabel, BorderLayout.NORTH);
		
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		
		final JComboBox directions1box = new JComboBox();
		directions1box.addItem("Random");
		for(String opt:options) {
			directions1box.addItem(opt);
		}
		directions1box.setSelectedItem("Random");
		// Label with gridwidth 1, then control with REMAINDER, closes each grid row; the same
		// pattern repeats for every row.
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		p.add(new JLabel("River starts at:"), gbc);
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
		p.add(new JLabel("River ends at:"), gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(directions2box, gbc);
		
		// Thickness runs 0.2 to 20 hexes in 0.2 steps, starting at 4; the double arguments make
		// getValue return a Double.
		SpinnerNumberModel spinnermodel0 = new SpinnerNumberModel(4.0,0.2,20.0,0.2);
		final JSpinner widthspinner = new JSpinner(spinnermodel0);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		p.add(new JLabel("River Thickness (#Hexes):"), gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(widthspinner, gbc);
		
		// Segment length runs 1 to 10 hexes in 0.5 steps from 4, also as a Double.
		SpinnerNumberModel spinnermodel1 = new SpinnerNumberModel(4.0,1.0,10.0,0.5);
		final JSpinner lengthspinner = new JSpinner(spinnermodel1);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		p.add(new JLabel("Segment Length (#Hexes):"), gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(lengthspinner, gbc);
		
		// Int arguments make getValue return an Integer; range 3 to 100, starting at 5.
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
				GenRiverFrame.this.setVisible(false);
				GenRiverFrame.this.dispose();
			}
		});
		bottompanel.add(generateButton, BorderLayout.EAST);
		generateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Argument order is start, end, thickness, segment length, straightness, with
				// "Random" passed as the literal string. If this call throws, the window is not
				// closed.
				mapPanel.generateRiver((String)directions1box.getSelectedItem(),(String)directions2box.getSelectedItem(),
						(Double)widthspinner.getValue(),(Double)lengthspinner.getValue(),(Integer)variancespinner.getValue());
				GenRiverFrame.this.setVisible(false);
				GenRiverFrame.this.dispose();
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
		// On a window-closing event, turns off the map data's select-area-for-save mode.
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
