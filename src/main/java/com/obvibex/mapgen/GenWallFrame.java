/*
 * Shows a small window of three spinners for wall settings, each starting at a random value, and
 * passes their values to the map panel's wall generator when Generate is pressed. Each label and
 * spinner pair forms one grid line: the label takes one cell on the left and the spinner finishes
 * the line on the right. Cancel and Generate both hide and release the window.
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class GenWallFrame extends JFrame implements WindowListener {
    CityMapPanel mapPanel;
    JButton generateButton;
    JButton cancelButton;

    public GenWallFrame(CityMapPanel mp) {
        mapPanel = mp;
        setTitle("Generate Wall");
        setLayout(new BorderLayout());
        JLabel instrlabel = new JLabel("<html>Select details about the wall.</html>");
        add(instrlabel, BorderLayout.NORTH);

        // A random whole number from 0 to 99, turned into a double by the multiplication; the
        // double value and the 0.5 step make this model return Double values, which the Generate
        // handler casts to.
        SpinnerNumberModel spinnermodel0 = new SpinnerNumberModel(((int)(Math.random() * 100.0)) * 1.0, 0, 100, 0.5);
        final JSpinner incompletespinner = new JSpinner(spinnermodel0);

        JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
    	p.add(new JLabel("Incomplete Chance %:"), gbc);
        gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(incompletespinner,gbc);

        // Same pattern with a random whole number from 0 to 19.
        SpinnerNumberModel spinnermodel1 = new SpinnerNumberModel(((int)(Math.random() * 20.0)) * 1.0, 0, 100, 0.5);
        final JSpinner irregularspinner = new JSpinner(spinnermodel1);
        
        gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
    	p.add(new JLabel("Irregular Chance %:"), gbc);
        gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(irregularspinner,gbc);

        // Integer model with a random start from 35 to 44, limited to 3 through 100, so getValue
        // returns an Integer.
        SpinnerNumberModel spinnermodel2 = new SpinnerNumberModel((int) (Math.random() * 10.0) + 35, 3, 100, 1);
        JSpinner distancespinner = new JSpinner(spinnermodel2);
        
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
    	p.add(new JLabel("Distance from Intersection:"), gbc);
        gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(distancespinner,gbc);

        add(p, BorderLayout.CENTER);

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
                // The irregular chance is passed before the incomplete chance, which is the
                // reverse of the on-screen order.
                mapPanel.generateWall(1,(Double)irregularspinner.getValue(),(Double)incompletespinner.getValue(),(Integer)distancespinner.getValue());
                setVisible(false);
                dispose();
            }
        });
        bottompanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(bottompanel, BorderLayout.SOUTH);
    }
    
	@Override
	public void windowOpened(WindowEvent e) {}
	@Override
	public void windowClosing(WindowEvent e) {
		// Clears the map data's selecting-area-for-save flag when the window starts closing.
		mapPanel.data.setSelectingAreaForSave(false);
	}
	@Override
	public void windowClosed(WindowEvent e) {}
	@Override
	public void windowIconified(WindowEvent e) {}
	@Override
	public void windowDeiconified(WindowEvent e) {}
	@Override
	public void windowActivated(WindowEvent e) {}
	@Override
	public void windowDeactivated(WindowEvent e) {}
}
