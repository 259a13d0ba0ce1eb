/*
 * Builds a Swing panel with a generated hex map in the centre. Above it sit four frequency combo
 * boxes and a Recreate button, and below it one HexButton per Hex type plus an export button. The
 * panel is its own ActionListener, and actionPerformed tells the sources apart: a hex button
 * passes its type to the current map, Recreate swaps in a freshly generated map built from the
 * combo settings, and export writes the displayed map's hexes to a UTF-16 .hxm text file.
 */
package com.obvibex.worldbook;

import com.obvibex.mapgen.Ographer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MapControl extends JPanel implements ActionListener {

	JComboBox landFrequencyBox, mountainFrequencyBox, vegetationFrequencyBox, temperatureFrequencyBox;
	JButton regenerateButton, exportButton;
	ButtonGroup buttonGroup = new ButtonGroup();
	Map m;

	public MapControl() {
		super();

		setLayout(new BorderLayout());

		//this is the template for the map you're creating
		m = new Map();
		m.generateMap();

		//adds the map to this map control panel
		add(m, BorderLayout.CENTER);

		JPanel toppanel = new JPanel();
		// All four boxes share these labels, and getFrequency turns them into 1, 3, 5, 7 or 9.
		// "Med" and anything unrecognised give 5.
		String[] frequencies = {"Min", "Low", "Med", "High", "Max"};

		JLabel land = new JLabel("Land%:");
		Font f = new Font("Arial", Font.PLAIN, 10);
		land.setFont(f);
		toppanel.add(land);
		landFrequencyBox = new JComboBox(frequencies);
		landFrequencyBox.setSelectedItem("Med");
		toppanel.add(landFrequencyBox);

		JLabel mountains = new JLabel("Mountains%:");
		mountains.setFont(f);
		toppanel.add(mountains);
		mountainFrequencyBox = new JComboBox(frequencies);
		mountainFrequencyBox.setSelectedItem("Med");
		toppanel.add(mountainFrequencyBox);

		JLabel veget = new JLabel("Vegetation%:");
		veget.setFont(f);
		toppanel.add(veget);
		vegetationFrequencyBox = new JComboBox(frequencies);
		vegetationFrequencyBox.setSelectedItem("Med");
		toppanel.add(vegetationFrequencyBox);

		JLabel temp = new JLabel("Temperature:");
		temp.setFont(f);
		toppanel.add(temp);
		temperatureFrequencyBox = new JComboBox(frequencies);
		temperatureFrequencyBox.setSelectedItem("Med");
		toppanel.add(temperatureFrequencyBox);

		regenerateButton = new JButton("Recreate");
		regenerateButton.addActionListener(this);
		toppanel.add(regenerateButton);

		add(toppanel,BorderLayout.NORTH);

		JPanel bottompanel = new JPanel(new BorderLayout());
		JPanel bottompanel1 = new JPanel();
		JPanel bottompanel2 = new JPanel();
		// All hex buttons share one ButtonGroup, so at most one is selected at a time. The sample
		// hex for the "Icy" type also gets its icy flag set.
		for(String s : Hex.TYPES) {
			Hex h = new Hex(s);
			if ("Icy".equals(s))
				h.setIcy(true);
			HexButton hb = new HexButton(h);
			buttonGroup.add(hb);
			bottompanel1.add(hb);
			hb.addActionListener(this);
		}

		bottompanel.add(bottompanel1, BorderLayout.NORTH);

		exportButton = new JButton("Export as Hexographer File");
		exportButton.addActionListener(this);
		bottompanel2.add(exportButton);

		bottompanel.add(bottompanel2, BorderLayout.SOUTH);

		add(bottompanel, BorderLayout.SOUTH);
	}


	public static void main(String[] args) {
		MapControl mc = new MapControl();
		JFrame jf = new JFrame("Test MapControl");

		jf.add(mc);
		jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		jf.setSize(850, 500);
		jf.setVisible(true);
	}

	private int getFrequency(String s) {
		if ("Min".equals(s)) return 1;
		if ("Low".equals(s)) return 3;
		if ("High".equals(s)) return 7;
		if ("Max".equals(s)) return 9;

		return 5;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof HexButton) {
			// The selection is stored only on the current map object. Recreate builds a new map
			// that never receives it, so the chosen type is not carried over.
			m.setSelectedHex(((HexButton) e.getSource()).getHex().getType());
		}
		else if (e.getSource() == regenerateButton) {
			//regenerate the map using the selected frequencies
			remove(m);
			m = new Map();
			m.setLandFrequency(getFrequency((String) landFrequencyBox.getSelectedItem()));
			m.setMountainFrequency(getFrequency((String) mountainFrequencyBox.getSelectedItem()));
			m.setVegetationFrequency(getFrequency((String) vegetationFrequencyBox.getSelectedItem()));
			m.setTemperature(getFrequency((String) temperatureFrequencyBox.getSelectedItem()));
			m.generateMap();

			add(m,BorderLayout.CENTER);
			revalidate();
		}
		else if (e.getSource() == exportButton) {
			try {
				File file = null;
				boolean retry = true;
				String filename ="";
				// Loops until a file is accepted. Cancel in the chooser returns without saving,
				// and a name that lacks ".hxm" gets it appended. An existing file asks for
				// confirmation with OK and Cancel: OK shares its value with YES_OPTION and ends
				// the loop, while Cancel or closing the dialog leaves retry true and reopens the
				// chooser.
				while (retry) {
					//ask for file to save to
					JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);
					fc.setAcceptAllFileFilterUsed(false);
					fc.setSelectedFile(new File("mymap.hxm"));
					int returnVal = fc.showSaveDialog(this);
					if (returnVal == JFileChooser.CANCEL_OPTION) {
						return;
					}
					file = fc.getSelectedFile();
					filename = file.getAbsolutePath();
					if (!filename.endsWith(".hxm")) {
						filename += ".hxm";
					}
					file = new File(filename);
					if (file.exists()) {
						//confirmation dialog
						int confirm = JOptionPane.showConfirmDialog(fc, "A file with that name already exists.  Overwrite it?", "Overwrite File?", JOptionPane.OK_CANCEL_OPTION);
						if (confirm == JOptionPane.CANCEL_OPTION) {
							//retry
							retry = true;
						}
						else if (confirm == JOptionPane.NO_OPTION) {
							//retry
							retry = true;
						}
						else if (confirm == JOptionPane.YES_OPTION) {
							retry = false;
						}
					}
					else {
						retry = false;
					}
				}

				StringBuilder s = new StringBuilder();

				Hex[][] hexes = m.getHexes();

				//header line: map dimensions, hex size, layout, projection and format version
				s.append(hexes.length).append(",").append(hexes[0].length).append(",");
				s.append("24").append("x").append("20");
				s.append(",truecolumns");
				s.append(",icosahedral");
				s.append(" Hexographer http://www.hexmaps.example/ version 1.65\n");
				for (int x = 0; x < hexes.length; x++) {
					for (int y = 0; y < hexes[x].length; y++) {
						String type = hexes[x][y].getType();
						// Three internal type names are renamed on the way out. Icy is written as
						// Farmland, and a hex's iciness is written separately through the icy
						// field below.
						if (type.equals("Empty")) {
							type = "Blank";
						}
						else if (type.equals("Heavy Jungle")) {
							type = "Jungle";
						}
						else if (type.equals("Icy")) {
							type = "Farmland";
						}
						//one line per hex: type, elevation, optional icy flag, features flag
						s.append(type).append("\t");
						s.append("elevation:" + hexes[x][y].getElevation()).append("\t");
						if (hexes[x][y].isIcy()) {
							s.append("icy\t");
						}
						s.append("hasfeatures:0\n");
					}
				}

				FileOutputStream fos = new FileOutputStream(file);
				// Java's UTF-16 charset writes a byte-order mark before the text.
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-16"));
				bw.write(s.toString());
				bw.flush();
				bw.close();
				fos.close();
				JOptionPane.showMessageDialog(this, "File saved successfully:\n" + file.getCanonicalPath(), "File Saved", JOptionPane.INFORMATION_MESSAGE);


			} catch (Exception ex) {
				// Any failure, including I/O errors and an empty map, is shown in a dialog with
				// the exception message and also printed to standard error.
				String message = "There was an error while exporting your design.\n\n" + ex.getMessage();
				JOptionPane.showMessageDialog(this, message, "Error exporting design", JOptionPane.ERROR_MESSAGE);
				ex.printStackTrace();
			}
		}
	}

}
