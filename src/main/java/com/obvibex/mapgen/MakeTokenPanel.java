/*
 * Builds a panel of six identical rows, each offering a clock position, a short text, a font face,
 * style and size, and a colour. The controls for row j are kept at index j of six parallel arrays,
 * so a caller can read one row's settings by using the same index in each array. The image passed
 * in is only stored in a field. The panel registers itself as the action listener of each colour
 * chooser.
 */
package com.obvibex.mapgen;

import com.obvibex.util.ColorChooser;
import com.obvibex.util.FontCellRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class MakeTokenPanel extends JPanel implements ActionListener {
	BufferedImage bi;
	
	JComboBox[] clockcombo = new JComboBox[6];
	JTextField[] textfields = new JTextField[6];
	
	JComboBox[] fontFaceList = new JComboBox[6]; 
	JComboBox[] fontStyleList = new JComboBox[6];
	JSpinner[] fontSizeSpinner = new JSpinner[6];
	ColorChooser[] colorChooser = new ColorChooser[6]; 
	
	public MakeTokenPanel(BufferedImage img) {
		super();
		bi = img;
		
		// The grid's row count comes from colorChooser.length, and getSubPanel(j) fills index j of
		// every array, so all six arrays must keep the same length.
		this.setLayout(new GridLayout(colorChooser.length, 1));
	
		for (int j = 0; j < colorChooser.length; j++) {
			add(getSubPanel(j));
		}
	}




	public JPanel getSubPanel(int index) {

		JPanel centerpanel = new JPanel();

		JLabel clockposlabel = new JLabel("Clock Position:");
		centerpanel.add(clockposlabel);
		String[] clockopts = {"12:00", "1:00", "2:00", "3:00", "4:00", "5:00",
				"6:00", "7:00", "8:00", "9:00", "10:00", "11:00" };
		clockcombo[index] = new JComboBox<String>(clockopts);
		clockcombo[index].setSelectedIndex(0);
		centerpanel.add(clockcombo[index]);

		JLabel tl = new JLabel("Text:");
		centerpanel.add(tl);
		textfields[index] = new JTextField(5);
		centerpanel.add(textfields[index]);


		fontFaceList[index] = new JComboBox();
		fontFaceList[index].setRenderer(new FontCellRenderer());
		// The face list is copied from the static MapPanel.fontset, so that set must already be
		// filled when a panel is built.
		for (Object fs : MapPanel.fontset.toArray()) {
			fontFaceList[index].addItem(fs);
		}
		// If "Dialog" is not among the faces, Swing leaves the first face selected.
		fontFaceList[index].setSelectedItem("Dialog");
		centerpanel.add(fontFaceList[index]);

		fontStyleList[index] = new JComboBox(); 
		fontStyleList[index].addItem("Plain");
		fontStyleList[index].addItem("Bold");
		fontStyleList[index].addItem("Italic");
		fontStyleList[index].setSelectedItem("Plain");
		centerpanel.add(fontStyleList[index]);

		// Each row starts at size 18 and can be set from 5 to 100 in steps of 1.
		SpinnerNumberModel fontsizespinnermodel = new SpinnerNumberModel(18,//value
				5, //minimum
				100, //maximum
				1);  //step
		fontSizeSpinner[index] = new JSpinner(fontsizespinnermodel);
		centerpanel.add(fontSizeSpinner[index]);

		colorChooser[index] = new ColorChooser("Color",
				Color.WHITE,//Color 
				new Dimension(30,30),
				null,
				this);
		colorChooser[index].setBorder(BorderFactory.createLineBorder(Color.BLACK));
		centerpanel.add(colorChooser[index]);

		return centerpanel;
	}
	@Override
	public void actionPerformed(ActionEvent arg0) {
	}

}
