/*
 * Builds the map editor panel: a scrolling map in the centre, generation settings and a Recreate
 * button above, and terrain and nation brush buttons plus file actions below. One Map instance is
 * created and generated up front and is shared by every handler, while actionPerformed dispatches
 * each event by its source. Generation settings are read from the combo boxes only when Recreate
 * is pressed, but the hex width and the view choice apply at once. The tab-separated UTF-16 text
 * export, the PNG snapshot and the XML save and load all work on that same Map.
 */
package com.obvibex.worldbook;

import com.obvibex.util.GenericFileFilter;
import com.obvibex.worldbook.Map.BG_MODE;
import com.obvibex.worldbook.Map.MODE;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Acts as the single ActionListener for every button and for the hex width and view boxes;
 * sizeBox, modeBox and the frequency boxes do not register it, so changing them alone redraws
 * nothing.
 */
public class MapControl extends JPanel implements ActionListener {

	JComboBox<Integer> hexWidthBox;
	JComboBox<Integer> sizeBox;
	JComboBox<MODE> modeBox;
	JComboBox<String> landFrequencyBox;
	JComboBox<String> mountainFrequencyBox;
	JComboBox<String> vegetationFrequencyBox;
	JComboBox<String> temperatureFrequencyBox;
	JComboBox<String> typeCombo;
	JButton regenerateButton;
	JButton exportButton;
	JButton exportImageButton;
	JButton saveButton;
	JButton loadButton;
	ButtonGroup buttonGroup = new ButtonGroup();

	/**
	 * Created once and regenerated in place rather than replaced, so the scroll pane and every
	 * handler keep referring to the same object.
	 */
	Map m;
	public static final String VERSION = " .5 - 2014 Jan 29";

	public MapControl() {
		setLayout(new BorderLayout());

		m = new Map();
		// Runs with Map's own settings before any combo box exists; the selections below only
		// reach the map on Recreate.
		m.generateMap();

		JScrollPane jsp = new JScrollPane(m);

		add(jsp, BorderLayout.CENTER);
		JPanel toppanel = new JPanel();
		// Selecting an entry resizes the current map at once without regenerating it; 22 is
		// preselected.
		Integer[] hexws = { 18, 22, 26, 30, 34, 38, 40, 44, 48 };
		JLabel hexwidth = new JLabel("HexWidth:");
		Font f = new Font("Arial", Font.PLAIN, 10);
		hexwidth.setFont(f);
		toppanel.add(hexwidth);
		hexWidthBox = new JComboBox<Integer>(hexws);
		hexWidthBox.setSelectedItem(22);
		hexWidthBox.addActionListener(this);
		toppanel.add(hexWidthBox);
		// Triangle sizes 7 to 35, passed to Map.setTriangleSize on Recreate; 9 is preselected.
		Integer[] sizes = {7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35};
		JLabel size = new JLabel("Size:");
		size.setFont(f);
		toppanel.add(size);
		sizeBox = new JComboBox<Integer>(sizes);
		sizeBox.setSelectedItem(9);
		toppanel.add(sizeBox);
		JLabel mode = new JLabel("Orient:");
		mode.setFont(f);
		MODE[] modes = { MODE.HORIZONTAL, MODE.VERTICAL };
		modeBox = new JComboBox<MODE>(modes);
		modeBox.setSelectedItem(MODE.HORIZONTAL);
		// Shared by all four frequency boxes; getFrequency turns each label into a number from 1
		// to 9 when Recreate is pressed.
		String[] frequencies = {"Min", "Low", "Med", "High", "Max"};
		JLabel land = new JLabel("Land%:");
		land.setFont(f);
		toppanel.add(land);
		landFrequencyBox = new JComboBox<String>(frequencies);
		landFrequencyBox.setSelectedItem("Med");
		toppanel.add(landFrequencyBox);
		JLabel mountains = new JLabel("Mountains%:");
		mountains.setFont(f);
		toppanel.add(mountains);
		mountainFrequencyBox = new JComboBox<String>(frequencies);
		mountainFrequencyBox.setSelectedItem("Med");
		toppanel.add(mountainFrequencyBox);
		JLabel veget = new JLabel("Vegetation%:");
		veget.setFont(f);
		toppanel.add(veget);
		vegetationFrequencyBox = new JComboBox<String>(frequencies);
		vegetationFrequencyBox.setSelectedItem("Med");
		toppanel.add(vegetationFrequencyBox);
		JLabel temp = new JLabel("Temperature:");
		temp.setFont(f);
		toppanel.add(temp);
		temperatureFrequencyBox = new JComboBox<String>(frequencies);
		temperatureFrequencyBox.setSelectedItem("Med");
		toppanel.add(temperatureFrequencyBox);
		regenerateButton = new JButton("Recreate");
		regenerateButton.addActionListener(this);
		toppanel.add(regenerateButton);

		add(toppanel, BorderLayout.NORTH);

		JPanel bottompanel = new JPanel(new BorderLayout());
		JPanel bottompanel1 = new JPanel(new BorderLayout());
		JPanel bottompanel1a = new JPanel();
		JPanel bottompanel1b = new JPanel();
		JPanel bottompanel2 = new JPanel();

		// The strings must match the check in actionPerformed, which treats anything other than
		// Nations as Terrain.
		String[] types = new String[2];
		types[0] = "Terrain";
		types[1] = "Nations";
		typeCombo = new JComboBox<String>(types);
		typeCombo.setSelectedItem("Terrain");
		typeCombo.addActionListener(this);				

		bottompanel1.add(bottompanel1a, BorderLayout.NORTH);
		bottompanel1.add(bottompanel1b, BorderLayout.SOUTH);
		bottompanel.add(bottompanel1, BorderLayout.CENTER);		

		//Bottom panel should have view combo box, terrain panel, nation panel		
		JPanel bottomwrapperpanel = new JPanel(new BorderLayout());		
		bottomwrapperpanel.add(bottompanel, BorderLayout.NORTH);

		//create terrain combo box - Terrain or Nations 
		bottompanel2.add(new JLabel("View:"));
		bottompanel2.add(typeCombo);

		bottompanel1a.add(new JLabel("Terrain:"));

		//Create Hexes for selection
		for( String t : Hex.TYPES )
		{
			// One brush per entry of Hex.TYPES, marked as a terrain brush so a click sets the hex
			// type by name; the Icy entry also gets its icy flag set on the button's hex.
			Hex h = new Hex(t);
			h.setSpecialPurpose(Hex.PURPOSE.TERRAIN);
			if( "Icy".equals(t))
				h.setIcy(true);
			
			HexButton hb = new HexButton(h);
			buttonGroup.add(hb);
			bottompanel1a.add(hb);
			hb.addActionListener(this);
		}
		bottompanel1b.add(new JLabel("Nations:"));
		for( Color c : Map.NATION_COLORS )
		{
			// The Farmland type only carries the color: a click on a NATIONS hex reads its
			// background color, not its type.
			Hex h = new Hex("Farmland");
			h.setSpecialPurpose(Hex.PURPOSE.NATIONS);
			h.setBackgroundColor(c);			
			HexButton hb = new HexButton(h);
			buttonGroup.add(hb);
			bottompanel1b.add(hb);

			hb.addActionListener(this);
		}

		exportButton = new JButton("Export as Hexographer File");
		exportButton.addActionListener(this);
		bottompanel2.add(exportButton);

		exportImageButton = new JButton("Export PNG Image");
		exportImageButton.addActionListener(this);
		bottompanel2.add(exportImageButton);

		loadButton = new JButton("Load");
		loadButton.addActionListener(this);
		bottompanel2.add(loadButton);

		saveButton = new JButton("Save");
		saveButton.addActionListener(this);
		bottompanel2.add(saveButton);

		bottomwrapperpanel.add(bottompanel2, BorderLayout.SOUTH);
		add(bottomwrapperpanel, BorderLayout.SOUTH);


	}

	/**
	 * Starts the editor in an 850 by 500 window that ends the program when closed.
	 */
	public static void main(String[] args) {
		MapControl mc = new MapControl();
		JFrame jf = new JFrame("Icosahedral MapBuilder"+VERSION);
		jf.add(mc);
		jf.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		jf.setSize(850, 500);
		jf.setVisible(true);
	}

	/**
	 * Maps Min to 1, Low to 3, High to 7 and Max to 9; Med, any other string and null all fall
	 * through to 5, since equals is called on the literal.
	 */
	private int getFrequency(String s) {
		if ("Min".equals(s))
			return 1;
		if ("Low".equals(s))
			return 3;
		if ("High".equals(s))
			return 7;
		if ("Max".equals(s))
			return 9;

		return 5;

	}

	/**
	 * Brush buttons are recognised by type first, then every other control by identity. Each
	 * branch does its whole job on the event thread, including modal file dialogs and file writes.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() instanceof HexButton) {
			Hex h = ((HexButton)e.getSource()).getHex();

			// Nation brushes set the color used for nation painting; terrain brushes set the hex
			// type.
			if(h.getSpecialPurpose() == Hex.PURPOSE.NATIONS )
				m.setSelectedHexNation(h.getBackgroundColor());
			else
				m.setSelectedHex(h.getType());	

		} else if (e.getSource() == regenerateButton) {
			// Copies every generation setting from the boxes into the map before generateMap, so
			// the new map uses all current selections; revalidate then lets the layout pick up a
			// changed map size.
			remove(m);
			m.setTriangleSize((Integer) sizeBox.getSelectedItem());
			m.setMode((MODE) modeBox.getSelectedItem());
			m.setLandFrequency(getFrequency((String) landFrequencyBox
					.getSelectedItem()));
			m.setMountainFrequency(getFrequency((String) mountainFrequencyBox
					.getSelectedItem()));
			m.setVegetationFrequency(getFrequency((String) vegetationFrequencyBox
					.getSelectedItem()));
			// Temperature reuses the frequency labels and scale, so Med gives 5.
			m.setTemperature(getFrequency((String) temperatureFrequencyBox
					.getSelectedItem()));
			m.generateMap();
			revalidate();
		} else if (e.getSource() == exportButton) {
			try {
				File file = null;
				// Loops until a target file is settled: cancel leaves the method with nothing
				// written, a missing .hxm extension is appended, and an existing file is only
				// overwritten after OK.
				boolean retry = true;
				String filename = "";
				while (retry) {
					JFileChooser fc = new JFileChooser();
					fc.setAcceptAllFileFilterUsed(false);
					fc.setSelectedFile(new File("mymap.hxm"));
					int returnVal = fc.showSaveDialog(this);
					if (returnVal == JFileChooser.CANCEL_OPTION) {
						return;
					}
					file = fc.getSelectedFile();
					filename = file.getAbsolutePath();
					if (!filename.endsWith(".hxm"))
						filename += ".hxm";
					file = new File(filename);

					if (file.exists()) {
						// With OK_CANCEL_OPTION the dialog returns OK_OPTION, which equals
						// YES_OPTION, or CANCEL_OPTION; closing it returns CLOSED_OPTION, which
						// matches no branch, so the chooser is shown again.
						int confirm = JOptionPane
								.showConfirmDialog(
										fc,
										"A file with that name already exists.  Overwrite it?",
										"Overwrite File?",
										JOptionPane.OK_CANCEL_OPTION);
						// no - retry
						if (confirm == JOptionPane.NO_OPTION) {
							retry = true;
							continue;
						} else if (confirm == JOptionPane.CANCEL_OPTION) {
							retry = true;
							continue;
						} else if (confirm == JOptionPane.YES_OPTION) {
							retry = false;
						}
					} else
						retry = false;
				}
				// build the text file
				StringBuilder s = new StringBuilder();
				// Header starts with the first and second array dimensions, e.g. a 10 by 12 array
				// gives 10,12,26x28,truerows; hexes[0] needs at least one entry, and an empty map
				// throws into the error dialog.
				Hex[][] hexes = m.getHexes();
				s.append(hexes.length).append(",").append(hexes[0].length)
				.append(",");
				// The header always states a 26x28 hex size. The contour points below are scaled
				// from the hex size shown, so the export does not depend on the zoom.
				s.append("26").append("x").append("28");
				s.append(",truerows");
				s.append(" Hexographer http://www.mapsoft.example/ version 1.65\n");

				// One line per hex, x outer and y inner, holding type, elevation, an optional icy
				// marker and a zero feature count, separated by tabs.
				for (int x = 0; x < hexes.length; x++) {
					for (int y = 0; y < hexes[x].length; y++) {
						// possible hx values: Blank, Dirty, Desert, Farmland;
						// Forest; Hills; Jungle; Lava; Marsh; Mountain; Swamp;
						// Water; Tundra; Crop Rows; Dunes

						String type = hexes[x][y].getType();

						// Three type names are renamed for the target format. An Icy hex with its
						// flag set and elevation 3 becomes Farmland, elevation:3, icy,
						// hasfeatures:0.
						if (type.equals("Empty"))
							type = "Blank";
						else if (type.equals("Heavy Jungle"))
							type = "Jungle";
						else if (type.equals("Icy"))
							type = "Farmland";
						s.append(type).append("\t");
						s.append("elevation:" + hexes[x][y].getElevation())
						.append("\t");
						if (hexes[x][y].isIcy())
							s.append("icy\t");

						s.append("hasfeatures:0\n");
					}
				}

				// Two contour lines follow, north then south, each a fixed style prefix and then
				// the boundary points as x,y pairs.
				s.append("Contour\ttype:100\tcolor:-8355712\tcolor:-16777216\tlayer:275\t1.0\t0.0\t0\t0\t0\t\t");

				// The X array sets the loop count, so each Y array must be at least as long as its
				// X array.
				int[] northXs = m.getNorthXs();
				int[] northYs = m.getNorthYs();
				// Example at 26x28: pixel point (26, 28) is written as 300.0,300.0; point (13, 14) as
				// 150.0,150.0.
				for (int i = 0; i < northXs.length; i++) {
					// scale pixel coordinates to 300 units per hex
					s.append(northXs[i] * 300. / m.getHexWidth()).append(",")
					.append(northYs[i] * 300. / m.getHexHeight()).append("\t");;
				}
				s.append("\n");
				s.append("Contour\ttype:100\tcolor:-8355712\tcolor:-16777216\tlayer:275\t1.0\t0.0\t0\t0\t0\t\t");
				int[] southXs = m.getSouthXs();
				int[] southYs = m.getSouthYs();
				for (int i = 0; i < southXs.length; i++) {
					// scale pixel coordinates to 300 units per hex
					s.append(southXs[i] * 300. / m.getHexWidth()).append(",")
					.append(southYs[i] * 300. / m.getHexHeight())
					.append("\t");;
				}
				s.append("\n");

				// The text is built in full before the file is opened, so a failure while building
				// it leaves no file behind; the UTF-16 charset also writes a byte-order mark.
				FileOutputStream fos = new FileOutputStream(file);
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
						fos, "UTF-16"));

				bw.write(s.toString());
				bw.flush();
				bw.close();
				fos.close();

				JOptionPane.showMessageDialog(this,
						"File saved successfully:\n" + file.getCanonicalPath(),
						"File Saved", JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception ex) {
				// Any failure, including a file error, is shown in a dialog with the exception
				// message and printed to the stack trace.
				String message = "There was an error while exporting your design.\n\n"
						+ ex.getMessage();
				JOptionPane.showMessageDialog(this, message,
						"Error exporting design", JOptionPane.ERROR_MESSAGE);
				ex.printStackTrace();
			}
		} else if (e.getSource() == typeCombo) {
			if (((String) typeCombo.getSelectedItem()).equals("Nations")) {
				// Only the background mode changes; the hexes stay as they are and the repaint
				// shows them by nation or by terrain.
				m.bgMode = BG_MODE.NATIONS;
				m.repaint();
			} else {
				m.bgMode = BG_MODE.TERRAIN;
				m.repaint();
			}

		} else if (e.getSource() == hexWidthBox) {
			// Applies the new width at once without regenerating the map.
			m.setHexWidth(((Integer) (hexWidthBox.getSelectedItem())).intValue());
		} else if (e.getSource() == saveButton) {
			saveDesign();
		}else if (e.getSource() == loadButton) {
			loadDesign();

		}else if (e.getSource() == exportImageButton) {
			// Uses the same chooser loop as the text export, but takes the extension from the PNG
			// filter; cancel returns before any image is built.
			File file = null;
			GenericFileFilter gff = new GenericFileFilter("png", "Portable Network Graphic image");
			
			boolean retry = true;
			String filename = null;
			while (retry) {
				filename = null;
				JFileChooser fc = new JFileChooser();
				fc.setAcceptAllFileFilterUsed(false);
				fc.setSelectedFile(new File("mymap."+gff.getExtension()));
				fc.setFileFilter(gff);
				int returnVal = fc.showSaveDialog(this);
				if (returnVal == JFileChooser.CANCEL_OPTION) {
					return;
				}
				file = fc.getSelectedFile();
				filename = file.getAbsolutePath();
				if (!filename.endsWith("."+gff.getExtension()))
					filename += "."+gff.getExtension();
				file = new File(filename);

				if (file.exists()) {
					int confirm = JOptionPane
							.showConfirmDialog(
									fc,
									"A file with that name already exists.  Overwrite it?",
									"Overwrite File?",
									JOptionPane.OK_CANCEL_OPTION);
					// no - retry
					if (confirm == JOptionPane.NO_OPTION) {
						retry = true;
						continue;
					} else if (confirm == JOptionPane.CANCEL_OPTION) {
						retry = true;
						continue;
					} else if (confirm == JOptionPane.YES_OPTION) {
						retry = false;
					}
				} else
					retry = false;
			}
			if( filename != null ) {
				// The snapshot is taken after the dialogs close, at the map's current size.
				BufferedImage bi = getImageFromComponent(m);
				GenericFileFilter.writePngFile(bi, filename, 300);
			}
				
		}
	}

	/**
	 * Paints the whole component, including parts scrolled out of view, into a new ARGB image of
	 * its current size; a zero width or height makes the BufferedImage constructor throw.
	 */
	public static BufferedImage getImageFromComponent(Component myComponent) {
		/** Get size of component **/
		Dimension size = myComponent.getSize();
		/** Create BufferedImage **/
		BufferedImage myImagex = new BufferedImage(size.width, size.height,
				BufferedImage.TYPE_INT_ARGB);
		/** Get Graphics2D **/
		Graphics2D g2 = myImagex.createGraphics();
		/** Draw component in BufferedImage for 2D Graphics **/
		myComponent.paint(g2);
		return myImagex;
	}

	
	/**
	 * Builds the XML first, then asks for a file, so a failure while building the XML never leaves
	 * an empty file behind. Errors are shown in a dialog and printed to the stack trace.
	 */
	public void saveDesign() {
		try {
		DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = dbfac.newDocumentBuilder();

	    Document doc = docBuilder.newDocument();
	    // The root carries the WorldBook version, and the map adds one child node holding its
	    // hexes.
	    Element topnode = doc.createElement("worldmap");
	    topnode.setAttribute( "version", WorldBook.VERSION);

	    topnode.appendChild(m.getHexesXMLNode(doc));
	    
	    doc.appendChild(topnode);
	 
	    TransformerFactory transfac = TransformerFactory.newInstance();
	    Transformer trans = transfac.newTransformer();
	    // Without the XML declaration the root element is the document's first child, which
	    // loadDesign relies on.
	    trans.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" );
	    trans.setOutputProperty(OutputKeys.INDENT, "yes");

	    StringWriter sw = new StringWriter();
	    StreamResult result = new StreamResult(sw);
	    DOMSource source = new DOMSource(doc);
	    trans.transform(source, result);
	    String xmlString = sw.toString();

	    // The chooser is kept across retries, so a declined overwrite reopens it with the same
	    // selection.
	    JFileChooser fc = new JFileChooser();
		fc.setAcceptAllFileFilterUsed(false);
		fc.setSelectedFile(new File("mymap.hxx"));
		
		boolean retry = true;
		
		while( retry )
		{
			int returnVal = fc.showSaveDialog(MapControl.this);

			if (returnVal == JFileChooser.CANCEL_OPTION){
				return;
			}
			File file = fc.getSelectedFile();
			String filename = file.getAbsolutePath();
			if (!filename.endsWith(".hxx"))
				filename += ".hxx";
			file = new File(filename);

			if ( file.exists()) {
				int confirm = JOptionPane
						.showConfirmDialog(fc,
								"A file with that name already exists.  Overwrite it?",
								"Overwrite File?",
								JOptionPane.OK_CANCEL_OPTION);
				// no - retry
				if (confirm == JOptionPane.NO_OPTION) {
					retry = true;
				} else if (confirm == JOptionPane.CANCEL_OPTION) {
					retry = true;
				} else if (confirm == JOptionPane.YES_OPTION) {
					retry = false;
				}
			} else
				retry = false;
		
			// Writing happens only once retry is false, which also ends the loop; FileWriter uses
			// the platform default encoding.
			if( !retry )
			{
				FileWriter fw = new FileWriter(file);
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(xmlString);
				bw.flush();
				fw.close();
			}
		}
	  } catch ( Exception e ) {
		  JOptionPane.showMessageDialog(this,
				  "There was an error while saving your design.\n\n" + e.getMessage(),
				  "Error saving design", JOptionPane.ERROR_MESSAGE);
		  e.printStackTrace();
	  }
	}

	/**
	 * Asks for a file, parses it with external entities and the external DTD turned off, and
	 * passes the document's first child to Map.buildFromXML; any dialog result other than approve
	 * does nothing.
	 */
	public void loadDesign() {
		try {
			JFileChooser fc = new JFileChooser();
			fc.setAcceptAllFileFilterUsed(false);
			
			int returnVal = fc.showOpenDialog(MapControl.this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
			  DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			  // do not resolve external entities from loaded files
			  dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			  // Parameter entities and the external DTD are not loaded either.
			  dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			  dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			  DocumentBuilder db = dbf.newDocumentBuilder();
			  Document doc = db.parse(fc.getSelectedFile());
			  // For a file written by saveDesign the first child is the worldmap element; the two
			  // prints only log what was found.
			  NodeList topnodes = doc.getChildNodes();
			  System.out.println("topnodes:"+topnodes.getLength());
			  System.out.println("top:"+topnodes.item(0).getNodeName());
			  m.buildFromXML(topnodes.item(0));
			  m.repaint();
			}
		} catch (Exception ex) {
			String message = "There was an error while loading your design.\n\n"
					+ ex.getMessage();
			JOptionPane.showMessageDialog(this, message,
					"Error loading design", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}
		
	}

}
