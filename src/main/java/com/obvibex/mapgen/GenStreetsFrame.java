/*
 * Shows a dialog window that configures street generation and passes a filled StreetGenConfig to
 * the map panel. The constructor nests two titled panels inside an outer grid: one for
 * haphazard-layout counts and one for planned-layout geometry. Several spinners start at random
 * values scaled by the panel's population. On Generate, every spinner is copied into one config
 * whatever layout is chosen, and the circular choice is resolved. The layout string and config
 * then go to generateStreets, and the window closes.
 */
package com.obvibex.mapgen;

import java.awt.BorderLayout;
import java.awt.Color;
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
public class GenStreetsFrame extends JFrame implements WindowListener {
	
    CityMapPanel mapPanel;
	JButton generateButton;
	JButton cancelButton;
	
	
	public GenStreetsFrame(CityMapPanel mp) {
		this.mapPanel = mp;
		this.setTitle("Generate Streets");
		this.setLayout(new BorderLayout());

		JLabel instrlabel = new JLabel("<html>Configure the street generator:</html>");
		this.add(instrlabel, BorderLayout.NORTH);
		
		// Layout choice sent to generateStreets as its string; "Random" here is passed through
		// unresolved.
		final JComboBox layoutbox = new JComboBox();
		layoutbox.addItem("Random");
		layoutbox.addItem("Planned");
		layoutbox.addItem("Haphazard");
		layoutbox.setSelectedItem("Random");
		
		JPanel p0 = new JPanel(new GridBagLayout());
		GridBagConstraints gbc0 = new GridBagConstraints();
		gbc0.anchor = GridBagConstraints.WEST;
		gbc0.gridwidth = 1;
		p0.add(new JLabel("Layout:"), gbc0);
		gbc0.anchor = GridBagConstraints.EAST;
		gbc0.gridwidth = GridBagConstraints.REMAINDER;
		p0.add(layoutbox, gbc0);
		
		
		
		JPanel p1 = new JPanel(new GridBagLayout());
		// Holds the spinners for the haphazard layout; their values are copied into the config
		// even when another layout is chosen.
		p1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "Haphazard Layout Settings"));
		
		GridBagConstraints gbc1 = new GridBagConstraints();
		// The start value is a random 0 to 2 plus population/1000, so a population of 4000 starts
		// it at 4 to 6. The model constructor rejects a start value above 2000.
		SpinnerNumberModel lstspinnermodel = new SpinnerNumberModel((int)(Math.random()*3) + mp.population/1000,0,2000,1);
		final JSpinner longerstreetspinner = new JSpinner(lstspinnermodel);
		gbc1.anchor = GridBagConstraints.WEST;
		// fill is set only here, so it stays HORIZONTAL for every later use of gbc1, including
		// adding both sub-panels to p0.
		gbc1.fill = GridBagConstraints.HORIZONTAL;
		gbc1.gridwidth = 1;
		p1.add(new JLabel("#Longer Streets:"), gbc1);
		gbc1.anchor = GridBagConstraints.EAST;
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		p1.add(longerstreetspinner, gbc1);
		
		// Random 0 to 49 plus population/100, so a population of 4000 starts at 40 to 89. The
		// start value must stay within 10000 or the model constructor rejects it.
		SpinnerNumberModel sstspinnermodel = new SpinnerNumberModel((int)(Math.random()*50) + mp.population/100,0,10000,1);
		final JSpinner shorterstreetspinner = new JSpinner(sstspinnermodel);
		gbc1.anchor = GridBagConstraints.WEST;
		gbc1.gridwidth = 1;
		p1.add(new JLabel("#Shorter Streets:"), gbc1);
		gbc1.anchor = GridBagConstraints.EAST;
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		p1.add(shorterstreetspinner, gbc1);
		
		
		gbc0.anchor = GridBagConstraints.CENTER;
		gbc0.gridwidth = GridBagConstraints.REMAINDER;
		// p1 is added with gbc1's current state (EAST, REMAINDER, horizontal fill), so it takes a
		// full row of p0 below the layout row.
		p0.add(p1, gbc1);
		
		
		
		JPanel p = new JPanel(new GridBagLayout());
		p.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "Planned Layout Settings"));
		
		GridBagConstraints gbc = new GridBagConstraints();		
		// "Random" is resolved to True or False only when Generate is pressed, so each press can
		// draw a new value.
		final JComboBox iscircularbox = new JComboBox();
		iscircularbox.addItem("Random");
		iscircularbox.addItem("True");
		iscircularbox.addItem("False");
		iscircularbox.setSelectedItem("Random");
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		p.add(new JLabel("Is Circular:"), gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(iscircularbox, gbc);
		
		// Double arguments make getValue return a Double for segmentLength; range 1 to 20 hexes in
		// 0.5 steps, starting at 6.
		SpinnerNumberModel spinnermodel1 = new SpinnerNumberModel(6.0,1.0,20.0,0.5);
		final JSpinner lengthspinner = new JSpinner(spinnermodel1);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		p.add(new JLabel("Street Segment Length (#Hexes):"), gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(lengthspinner, gbc);

		// Random 0 to 4 plus population/1000, and it must stay within 250 or the model constructor
		// rejects it; a population of 4000 starts at 4 to 8.
		SpinnerNumberModel streetseast = new SpinnerNumberModel((int)(Math.random()*5) + mp.population/1000,0,250,1);
		final JSpinner streetseastspinner = new JSpinner(streetseast);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		p.add(new JLabel("#Streets Away From Intersection:"), gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(streetseastspinner, gbc);
		
		// Same start formula and range as the spinner above, drawn independently; its value
		// becomes numStreetLinks.
		SpinnerNumberModel streetlinkseast = new SpinnerNumberModel((int)(Math.random()*5) + mp.population/1000,0,250,1);
		final JSpinner streetlinkseastspinner = new JSpinner(streetlinkseast);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		p.add(new JLabel("Length of Streets:"), gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(streetlinkseastspinner, gbc);		

		// Starts at a random 0 to 9 percent.
		SpinnerNumberModel skipchanceeast = new SpinnerNumberModel((int)(Math.random()*10),0,100,1);
		final JSpinner skipchanceeastspinner = new JSpinner(skipchanceeast);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		p.add(new JLabel("% Skip Road:"), gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(skipchanceeastspinner, gbc);
		
		// Starts at a random 10 to 19 percent.
		SpinnerNumberModel variance = new SpinnerNumberModel((int)(Math.random()*10)+10,0,100,1);
		final JSpinner variancespinner = new JSpinner(variance);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		p.add(new JLabel("% Hex Randomness:"), gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(variancespinner, gbc);
		
		// Reuses gbc1 as well, so the planned panel gets its own full-width row under the
		// haphazard panel.
		p0.add(p,gbc1);
		
		this.add(p0, BorderLayout.CENTER);
		
		generateButton = new JButton("Generate");
		cancelButton = new JButton("Cancel");
		
		JPanel bottompanel = new JPanel(new BorderLayout());
		bottompanel.add(cancelButton, BorderLayout.WEST);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				GenStreetsFrame.this.setVisible(false);
				GenStreetsFrame.this.dispose();
			}
		});
		bottompanel.add(generateButton, BorderLayout.EAST);
		generateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Every field is filled from both panels, so the generator receives all settings
				// whatever layout is chosen; the Integer and Double casts rely on the int and
				// double model constructors above.
				StreetGenConfig sgc = new StreetGenConfig();

				sgc.numLongerStreets = (Integer)longerstreetspinner.getValue();
				sgc.numShorterStreets = (Integer)shorterstreetspinner.getValue();
				sgc.numStreets = (Integer)streetseastspinner.getValue();
				sgc.numStreetLinks = (Integer)streetlinkseastspinner.getValue();
				sgc.skipChance = (Integer)skipchanceeastspinner.getValue();
				sgc.variance = (Integer)variancespinner.getValue();
				sgc.segmentLength = (Double)lengthspinner.getValue();
				
				String iscircular = (String)iscircularbox.getSelectedItem();
				// A fair coin turns "Random" into "True" or "False" before the boolean test below;
				// a direct pick is kept as is.
				if("Random".equals(iscircular)) {
					iscircular = (Math.random() < 0.5) ? "True" : "False";
				}
				sgc.isCircular = "True".equals(iscircular);
				
				// If this call throws, the window is not closed.
				mapPanel.generateStreets((String)layoutbox.getSelectedItem(), sgc);
				
				GenStreetsFrame.this.setVisible(false);
				GenStreetsFrame.this.dispose();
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
		// On a window-closing event, switches off the map data's select-area-for-save mode.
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
