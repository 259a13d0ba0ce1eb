/*
 * Editor for styled text settings: it builds one row per TextSetting entry inside a scrollable
 * grid, under a header and above the shared buttons. Each row holds the key, tags, fill and
 * outline colors, size, outline size, font face, style and a remove toggle. The row editors live
 * in parallel lists, so row i is read from index i of each list. getSettingsAsString turns the
 * rows not marked for removal into properties text. actionPerformed passes the Properties from
 * checkAndApplySettings to TextSetting.parseSettings, then refreshes the hex bar's styled texts
 * and the map templates.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.TextSetting;
import com.obvibex.util.ColorChooser;
import com.obvibex.util.FontCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;

public class TextSettingsUI extends SettingsUI implements ActionListener{
	
	/**
	 * Filled from the TEXT_SETTINGS keys once, at construction; adding rows does not change it.
	 */
	private List<String> textKeys = new ArrayList<String>();
	/**
	 * Each createTextPanel call appends exactly one element to each of these lists, and to
	 * keyTFList and removeButtonList. Rows are only marked for removal, never deleted, so the
	 * indexes stay aligned.
	 */
	private List<JTextField> tagTFList;
	private List<ColorChooser> fontColorChooserList;
	private List<ColorChooser> fontOutlineColorChooserList;
	private List<JSpinner> fontSizeSpinnerList;
	private List<JSpinner> fontOutlineSizeSpinnerList;
	
	private List<JComboBox<String>> fontStyleList, fontFaceList;
	
	/**
	 * Sorted, de-duplicated family names, so each face combo lists every installed family once,
	 * alphabetically.
	 */
	Set<String> fontset;
	JPanel textPanel;
	GridLayout gridLayout;

	public TextSettingsUI() {
		
		for(String s: TextSetting.TEXT_SETTINGS.keySet() ) {
			textKeys.add(s);
		}
		
		// getAllFonts returns every face, for example the bold and italic variants of one family,
		// so the set collapses them to family names.
		Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();

		fontset = new TreeSet<String>();

		for (Font f : fonts) {
			fontset.add(f.getFamily());
		}

		keyTFList = new ArrayList<JTextField>();
		this.tagTFList = new ArrayList<JTextField>();
		this.fontColorChooserList = new ArrayList<ColorChooser>();
		this.fontOutlineColorChooserList = new ArrayList<ColorChooser>();
		this.fontSizeSpinnerList = new ArrayList<JSpinner>();
		this.fontOutlineSizeSpinnerList = new ArrayList<JSpinner>();
		
		this.fontStyleList = new ArrayList<JComboBox<String>>(); 
		this.fontFaceList = new ArrayList<JComboBox<String>>();

		this.removeButtonList = new ArrayList<JToggleButton>();

		textPanel = new JPanel();
		// Starts with one grid row per existing setting; the add button raises the row count
		// before appending a row.
		gridLayout = new GridLayout(TextSetting.TEXT_SETTINGS.size(), 1);
		this.textPanel.setLayout(gridLayout);

		int count = 0;
		
		for( String key : TextSetting.TEXT_SETTINGS.keySet() ){
			TextSetting ts = TextSetting.TEXT_SETTINGS.get(key);
			JPanel panel = createTextPanel(count, ts);
			textPanel.add(panel);
			count++;
		}

		panel = new JPanel(new BorderLayout());
		
		String[] headerlabels = new String[]{ "Key",
				"Tags",
				"Font Color",
				"Font Outline Color",
				"Font Size",
				"Outline Size",
				"Font Face",
				"Style",
				"Remove?"
				};
		
		// These widths match the sizes given to the row components in createTextPanel, so the
		// headers line up with the columns.
		Dimension[] headerdimensions = new Dimension[]{
				new Dimension(80,25),
				new Dimension(100,25),
				new Dimension(30,25),
				new Dimension(30,25),
				new Dimension(50,25),
				new Dimension(50,25),
				new Dimension(150,25),
				new Dimension(70,25),
				new Dimension(100,25)
		};
		
		panel.add(createHeaderPanel(headerlabels, headerdimensions), BorderLayout.NORTH);

		JScrollPane scrollpane = new JScrollPane();
		scrollpane.getViewport().add(textPanel);

		panel.add(scrollpane, BorderLayout.CENTER);

		panel.add(createButtonsPanel(this), BorderLayout.SOUTH);
	}

	@Override
	public JPanel getPanel() {
		return panel;
	}

	private JPanel createTextPanel(int count, TextSetting ts) {
		JPanel p = new JPanel();

		JTextField keytf = new JTextField(ts.getName());
		keytf.setFont(smallFont);
		keytf.setPreferredSize(new Dimension(80, 25));
		p.add(keytf);
		keyTFList.add(keytf);

		JTextField tagtf = new JTextField(ts.getTags());
		tagtf.setFont(smallFont);
		tagtf.setPreferredSize(new Dimension(100, 25));
		p.add(tagtf);
		tagTFList.add(tagtf);
		
		ColorChooser lcc = new ColorChooser("Color", ts.getColor(), new Dimension(30, 15), this.panel, null);
		lcc.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		p.add(lcc);
		fontColorChooserList.add(lcc);
		
		ColorChooser olcc = new ColorChooser("Outline Color", ts.getOutlineColor(), new Dimension(30, 15), this.panel, null);
		olcc.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		p.add(olcc);
		fontOutlineColorChooserList.add(olcc);
		
		// The SpinnerNumberModel constructor throws IllegalArgumentException if the stored size is
		// outside 1 to 100; the outline size below may go down to 0.
		SpinnerNumberModel sizespinnermodel = new SpinnerNumberModel(ts.getSize(), 1.0, 100.0, 0.5);
		JSpinner lws = new JSpinner(sizespinnermodel);
		lws.setSize(new Dimension(50, 15));
		p.add(lws);
		fontSizeSpinnerList.add(lws);

		SpinnerNumberModel osizespinnermodel = new SpinnerNumberModel(ts.getOutlineSize(), 0.0, 100.0, 0.5);
		JSpinner ows = new JSpinner(osizespinnermodel);
		ows.setSize(new Dimension(50, 15));
		p.add(ows);
		fontOutlineSizeSpinnerList.add(ows);

		JComboBox<String> ff = new JComboBox<String>();
		ff.setSize(new Dimension(150, 15));
		ff.setRenderer(new FontCellRenderer());

		for (Object fs : fontset.toArray()) {
			ff.addItem((String) fs);
		}
		// On a non-editable combo, a face that is not in the installed list leaves the first
		// family selected.
		ff.setSelectedItem(ts.getFontFace());
		ff.setFont(smallFont);
		p.add(ff);
		fontFaceList.add(ff);
		
		JComboBox<String> style = new JComboBox<String>();
		style.setSize(new Dimension(70, 15));
		style.addItem("Plain");
		style.addItem("Bold");
		style.addItem("Italic");
		style.setFont(smallFont);
		// The item order Plain, Bold, Italic matches Font.PLAIN 0, BOLD 1 and ITALIC 2, which is
		// why getSettingsAsString writes the selected index as the style. Any other value, such as
		// BOLD|ITALIC (3), leaves Plain selected.
		if ( ts.getStyle() == Font.BOLD )
			style.setSelectedItem("Bold");
		if ( ts.getStyle() == Font.ITALIC )
			style.setSelectedItem("Italic");
		p.add(style);
		fontStyleList.add(style);
		
		// The toggle's label is the removal flag: getSettingsAsString compares it with "To Be
		// Removed", so these strings must stay in step.
		final JToggleButton rb = new JToggleButton("    Remove    ");
		rb.setPreferredSize(new Dimension(100, 25));
		rb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				if ( rb.getText().equals("    Remove    ") ){
					rb.setText("To Be Removed");
				}else{
					rb.setText("    Remove    ");
				}
			}
		});

		p.add(rb);
		removeButtonList.add(rb);

		return p;
	}

	/**
	 * If loadProperties returns null nothing changes and the dialog stays open; otherwise propsdir
	 * is removed so it isn't parsed as a text setting, and clear is handed to parseSettings.
	 */
	public void loadSettings( boolean clear ) {
			Properties props = loadProperties(panel);			
			if ( props != null ){
				props.remove("propsdir");
				TextSetting.parseSettings(props, clear);
				mapPanel.hexBar.updateStyledTextsPanel();
				mapPanel.repaint();
				close();
			}  
	}
	
	@Override
	public String getSettingsAsString() {

		StringBuilder sb = new StringBuilder();
		String keys = "textsettings=";

		// Rows marked "To Be Removed" are left out. Each kept row writes seven key.property lines;
		// for example, black gives key.color=-16777216, because getRGB includes the 0xFF alpha.
		for( int i = 0; i < this.keyTFList.size(); i++ ){

			if( !removeButtonList.get(i).getText().equals("To Be Removed"))
			{

				String key = keyTFList.get(i).getText();
				keys += (keys.length() > 9 ? "\t" : "") + key;
				sb.append(key + ".tags=" + tagTFList.get(i).getText() ).append("\n");
				sb.append(key + ".fontname=" + fontFaceList.get(i).getSelectedItem() ).append("\n");
				sb.append(key + ".color=" + fontColorChooserList.get(i).getSelectedColor().getRGB()).append("\n");
				sb.append(key + ".outline-color=" + fontOutlineColorChooserList.get(i).getSelectedColor().getRGB()).append("\n");
				sb.append(key + ".style=" + fontStyleList.get(i).getSelectedIndex() ).append("\n");
				sb.append(key + ".size=" + fontSizeSpinnerList.get(i).getValue()  ).append("\n");
				sb.append(key + ".outline-size=" + fontOutlineSizeSpinnerList.get(i).getValue()  ).append("\n");
			}
		}

		// The textsettings key-list line comes first, followed by the per-key lines.
		return keys + "\n" + sb.toString();
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Save and apply both apply the settings, and save also closes the dialog below, so
		// applying runs before close.
		if( ae.getSource() == saveButton || ae.getSource() == applyButton )
		{
			Properties miprops = checkAndApplySettings( panel );
			if( miprops != null ){
				System.out.println("TextSeetingsUI actionPerformed miprops:" + miprops.size());
				TextSetting.parseSettings( miprops, true );
				mapPanel.hexBar.updateStyledTextsPanel();
				mapPanel.updateTemplates();
				System.out.println("TextSeetingsUI actionPerformed miprops:" + miprops.size());
			}
		}

		if( ae.getSource() == closeButton || ae.getSource() == saveButton ) {
			close();
		}

		if( ae.getSource() == addButton ) {
			// The new row is built from a fresh TextSetting with the key "new", Arial and a plain
			// style.
			TextSetting temp = new TextSetting("new","","Arial",Color.BLACK, Color.WHITE,30f,0f, Font.PLAIN);
			// The grid gains a row before the panel is added, and revalidate lays out the scroll
			// view again.
			JPanel jp = createTextPanel(textPanel.getComponentCount(),temp );
			gridLayout.setRows(gridLayout.getRows()+1);
			textPanel.add( jp );
			textPanel.revalidate();
		}
		
		if( ae.getSource() == saveSettingsButton )
		{
				checkAndDoSaveSettings(panel);
		}else if( ae.getSource() == loadSettingsButton ) {
			// Loading requires Cityographer.FULL; otherwise an information dialog appears and
			// nothing is loaded.
			if(!Cityographer.FULL){
				JOptionPane.showMessageDialog(panel.getParent(), 
						"This feature is only available in the pro version.\n\n"+
				        "If you find this software useful, please consider purchasing the pro version.\n" +
						"You'll get this and other pro features and support further development.",
				       "Pro Version Feature", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			int clear = JOptionPane.showConfirmDialog(getPanel(), "Do you wish to clear the current settings?", "Clear Settings?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			// With YES_NO_CANCEL, 0 is Yes, 1 is No and 2 is Cancel: Cancel aborts, and only Yes
			// passes clear as true.
			if( clear == 2 ) return;
			loadSettings( clear == 0 );
		}

	}

}
