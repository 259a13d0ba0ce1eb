/*
 * Builds a Swing editor for the line settings, with one row of widgets for each entry in
 * LineSetting.LINE_SETTINGS. Each widget is also appended to a per-column list, so every row is
 * addressed by the same index across all the lists. Apply and save hand the panel to
 * checkAndApplySettings and reparse the returned properties with clearing, which replaces
 * LineSetting's table. The add button appends a default row, and load merges or replaces settings
 * from a properties file. getSettingsAsString writes the kept rows back into properties text.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.LineSetting;
import com.obvibex.mapgen.model.TextureSetting;
import com.obvibex.util.ColorChooser;
import com.obvibex.util.FixedSwatchChooserPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;

public class LineSettingsUI extends SettingsUI implements ActionListener{

	private List<String> lineKeys = new ArrayList<String>();
	
	/**
	 * Parallel to the inherited keyTFList and removeButtonList; createLinePanel appends to all of
	 * them in one call, so index i always names the same row.
	 */
	private List <JTextField> tagTFList;
	private List <ColorChooser> lineColorChooserList;
	private List <JSpinner> lineWidthSpinnerList;
	private List	<JComboBox> lineStyleListList;
	private List <JComboBox> lineTextureComboBoxList;
	
	JPanel linepanel;
	/**
	 * Kept as a field so the add button can raise the row count as rows are appended.
	 */
	GridLayout gridLayout;
	
	public LineSettingsUI(){		
		for (String s : LineSetting.LINE_SETTINGS.keySet()) {
			lineKeys.add(s);
		}
		
		keyTFList = new ArrayList<>();
		tagTFList = new ArrayList<JTextField>();
		lineColorChooserList = new ArrayList<ColorChooser>();
		lineWidthSpinnerList = new ArrayList<JSpinner>();
		lineStyleListList = new ArrayList<JComboBox>();
		lineTextureComboBoxList = new ArrayList<JComboBox>();
		removeButtonList = new ArrayList<>();
				
		linepanel = new JPanel();
		gridLayout = new GridLayout(LineSetting.LINE_SETTINGS.size(), 1);
		linepanel.setLayout(gridLayout);
		
		int count = 0;
		for (String key : LineSetting.LINE_SETTINGS.keySet()) {
			LineSetting ls = LineSetting.LINE_SETTINGS.get(key);
			
			JPanel p = createLinePanel(count, ls);			
			
			linepanel.add(p);
			
			count++;
		}
		
		panel = new JPanel(new BorderLayout());
		String headerlabels[] = {"Key","Tags","Color","Width","Line Style","Texture", "Remove?"};
		Dimension[] headerdimensions = {new Dimension(80, 25),new Dimension(100, 25),new Dimension(30, 25),new Dimension(50, 25),
				new Dimension(80, 25),new Dimension(100, 25),new Dimension(100, 25)};
		panel.add(createHeaderPanel(headerlabels,headerdimensions),BorderLayout.NORTH);
		
		JScrollPane scrollpane = new JScrollPane();
		scrollpane.getViewport().add(linepanel);
		panel.add(scrollpane, BorderLayout.CENTER);
		
		panel.add(createButtonsPanel(this), BorderLayout.SOUTH);
		
		FixedSwatchChooserPanel.lineTextSettings = this;
	}
	
	@Override
	public JPanel getPanel() {
		// Refills every texture combo from the current TextureSetting.TEXTURES keys and then
		// restores the old selection. If that texture is gone, the first texture added stays
		// selected, because an empty model selects the first item added to it.
		Object[] texturelabels = TextureSetting.TEXTURES.keySet().toArray();
		for (JComboBox combo : lineTextureComboBoxList){
			
			Object selected = combo.getSelectedItem();
			
			combo.removeAllItems();
			for (Object o: texturelabels){
				combo.addItem(o);
			}
			
			if (selected != null){
				combo.setSelectedItem(selected);
			}
		}
		
		return panel;
	}
	
	/**
	 * Adds the widgets in the same order as the header labels, so each column lines up under its
	 * header.
	 */
	private JPanel createLinePanel(int index, LineSetting ls) {
		JPanel p = new JPanel();
		
		JTextField keytf = new JTextField(ls.getName());
		keytf.setFont(smallFont);
		keytf.setPreferredSize(new Dimension(80,25));
		p.add(keytf);
		keyTFList.add(keytf);
		
		JTextField tagtf = new JTextField(ls.getTags());
		tagtf.setFont(smallFont);
		tagtf.setPreferredSize(new Dimension(100,25));
		p.add(tagtf);
		tagTFList.add(tagtf);
		
		ColorChooser lcc = new ColorChooser("Color", ls.getColor(), new Dimension(30, 15),panel,null);
		lcc.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		p.add(lcc);
		lineColorChooserList.add(lcc);
		
		// The starting width must lie between 1 and 100, or SpinnerNumberModel throws
		// IllegalArgumentException. Widths step by 0.5.
		SpinnerNumberModel linesizespinnermodel = new SpinnerNumberModel(ls.getWidth(), 1.0d, 100.0d, .5d);
		JSpinner lws = new JSpinner(linesizespinnermodel);
		lws.setPreferredSize(new Dimension(50,25));
		p.add(lws);
		lineWidthSpinnerList.add(lws);

		
		//Fix up line style
		JComboBox lss = new JComboBox();
		lss.setFont(smallFont);
		lss.addItem(Line.Style.SOLID);
		lss.addItem(Line.Style.DASHED);
		lss.addItem(Line.Style.DOTTED);
		lss.addItem(Line.Style.HASHED);
		lss.addItem(Line.Style.TEXTURED);
		lss.addItem(Line.Style.TEXTURED_W_SIDEWALK);
		lss.addItem(Line.Style.RAIL);
		lss.setSelectedItem(ls.getStyle());
		lss.setFont(smallFont);
		lss.setPreferredSize(new Dimension(80,25));
		p.add(lss);
		lineStyleListList.add(lss);
		
		//Fix up line texture		
		Object[] texturelabels = TextureSetting.TEXTURES.keySet().toArray();
		
		final JComboBox ltc = new JComboBox(texturelabels);
		ltc.setSelectedItem(ls.getTexture());
		// The texture combo is enabled only while the style is TEXTURED; TEXTURED_W_SIDEWALK and
		// the other styles leave it disabled. The listener below keeps it in step when the style
		// changes.
		if (!lss.getSelectedItem().equals(Line.Style.TEXTURED)){
			ltc.setEnabled(false);
		}
		lss.addActionListener(new java.awt.event.ActionListener()
		{
		    public void actionPerformed(java.awt.event.ActionEvent e)
		    {
		        if (lss.getSelectedItem().equals(Line.Style.TEXTURED)){
		        	ltc.setEnabled(true);
		        } else {
		        	ltc.setEnabled(false);
		        }  
		    }
		});
		ltc.setFont(smallFont);
		ltc.setPreferredSize(new Dimension(100,25));
		p.add(ltc);
		lineTextureComboBoxList.add(ltc);	
		
		// The toggle only swaps its label and the row stays on screen. getSettingsAsString skips
		// any row whose button reads "To Be Removed", so the label text is the removal state and
		// both strings must match exactly.
		final JToggleButton rb = new JToggleButton("    Remove    ");
		rb.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent ae) {
				if (rb.getText().equals("    Remove    ")){
					rb.setText("To Be Removed");
				} else {
					rb.setText("    Remove    ");
				}
			}
		});
		p.add(rb);
		removeButtonList.add(rb);
		
		return p;
	}
	
	/**
	 * Only when properties are returned does this drop the propsdir entry, parse, repaint and
	 * close the window; a null result changes nothing.
	 */
	public void loadSettings(boolean clear) {
		Properties props = loadProperties(panel);
		if (props != null) {
			props.remove("propsdir");

			//Update LINE SETTINGS based on props
			LineSetting.parseSettings(props, clear);

			mapPanel.repaint();

			close();
		}
	}

	@Override
	public String getSettingsAsString() {
		StringBuilder sb = new StringBuilder();
		String keys="linesettings=";
		
		for (int i=0; i < keyTFList.size(); i++){
			if (!removeButtonList.get(i).getText().equals("To Be Removed")){
				String key = keyTFList.get(i).getText();
				
				keys += (keys.length() > 9 ? "\t":"")+key;
				// Writes five properties per kept row, with the color as a packed ARGB int; a
				// black color on key "road" gives "road.color=-16777216". An unset texture is
				// written as an empty value.
				sb.append(key+".tags="+tagTFList.get(i).getText()).append("\n");
				sb.append(key+".color="+lineColorChooserList.get(i).getSelectedColor().getRGB()).append("\n");
				sb.append(key+".style="+lineStyleListList.get(i).getSelectedItem()).append("\n");
				sb.append(key+".width="+lineWidthSpinnerList.get(i).getValue()).append("\n");
				sb.append(key+".texture="+(lineTextureComboBoxList.get(i).getSelectedItem() == null ? "" : lineTextureComboBoxList.get(i).getSelectedItem())).append("\n");
			}
		}
		
		return keys+"\n"+sb.toString();
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		// Save and apply both reparse with clearing, and save also closes; close on its own
		// discards nothing but edits that were not applied.
		if (ae.getSource() == saveButton || ae.getSource() == applyButton) {
			Properties miprops = checkAndApplySettings(panel);
			if (miprops != null) {
				LineSetting.parseSettings(miprops, true);
				mapPanel.hexBar.updateStyledLinesPanel();
				mapPanel.updateTemplates();
			}
		}
		if (ae.getSource() == closeButton || ae.getSource() == saveButton) {
			close();
		}
		if (ae.getSource() == addButton){
			LineSetting temp = new LineSetting("new","",Color.BLACK, 3, Line.Style.SOLID, null);
			JPanel jp = createLinePanel(linepanel.getComponentCount(), temp);
			// The row count must grow before the add: a GridLayout with 5 rows holding 6 panels
			// lays them out in 2 columns.
			gridLayout.setRows(gridLayout.getRows()+1);
			linepanel.add(jp);
			linepanel.revalidate();
		}
		if (ae.getSource() == saveSettingsButton) {
			checkAndDoSaveSettings(panel);
		}
		if (ae.getSource() == loadSettingsButton) {
			// Loading is refused while the FULL flag is off; a message is shown and no settings
			// change.
			if (!Cityographer.FULL){
				JOptionPane.showMessageDialog(panel.getParent(),
						"This feature is only available in the pro version.\n\n"
						+"If you find this software useful, please consider purchasing the pro version.\n"
						+"You'll get this and other pro features and support further development.",
						"Pro Version Feature", JOptionPane.INFORMATION_MESSAGE);
				return;
			}			
			
			// Calling getPanel here also refreshes the texture combos. Yes clears the current
			// settings before loading and No merges into them. Closing the dialog returns
			// CLOSED_OPTION, not CANCEL_OPTION, so it still loads, without clearing.
			int clear = JOptionPane.showConfirmDialog(getPanel(), "Do you wish to clear the current settings?", 
					"Clear Settings?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (clear == JOptionPane.CANCEL_OPTION){
				return;
			}
			loadSettings(clear == JOptionPane.YES_OPTION);
		}
	}

}
