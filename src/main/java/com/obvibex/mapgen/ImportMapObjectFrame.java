/*
 * A Swing window for adding a custom map object: the user types a name, picks an image file and
 * presses Save. Save reads the file with ImageIO and wraps the image in a MapItemSetting marked
 * custom. That setting is stored in MapItem.mapItems under the typed name, and the HexBar is asked
 * to add a button for it. File choosers open in Ographer.lastUsedDirectory, and browsing and
 * saving both update that shared directory.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.MapItemSetting;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ImportMapObjectFrame extends JFrame implements ActionListener
{
	JTextField nameTF;
	JTextField filenameTF;
	JTextField simpleFilenameTF;
	
	JButton browseButton;
	JButton simpleBrowseButton;
	JButton closeButton;
	JButton saveButton;
	JPanel customTerrainCBPanel;
	JPanel centerPanel;
	JPanel bottomPanel;

	/**
	 * Receives a new button for each object saved; set once by the constructor.
	 */
	HexBar hexBar;
	
	public ImportMapObjectFrame(HexBar hexbar)
	{
		super();
		
		hexBar = hexbar;
		
		centerPanel = new JPanel();
		// Two rows: the name label and field, then the icon-file label and the browse panel.
		centerPanel.setLayout(new GridLayout(2,2));
		
		centerPanel.add(new JLabel("Name:"));
		nameTF = new JTextField();
		centerPanel.add(nameTF);
		
		simpleBrowseButton = null;
		simpleFilenameTF = null;
		centerPanel.add(new JLabel("Semi-real/Battlemat Icon File " +
										"(Default scale is 300 pixels = 1 Square):"));
		JPanel filebrowsepanel = new JPanel();
		filenameTF = new JTextField(12);
		filebrowsepanel.add(filenameTF);
		browseButton = new JButton("Browse");
		browseButton.addActionListener(this);
		filebrowsepanel.add(browseButton);
		centerPanel.add(filebrowsepanel);
		
		bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());
		closeButton = new JButton("Close");
		closeButton.addActionListener(this);
		bottomPanel.add(closeButton,BorderLayout.WEST);
		
		saveButton = new JButton("Save");
		saveButton.addActionListener(this);
		bottomPanel.add(saveButton,BorderLayout.EAST);
		
		setLayout(new BorderLayout());
		add(centerPanel,BorderLayout.CENTER);
		add(bottomPanel,BorderLayout.SOUTH);
		
		setTitle("Add Custom Map Object");
	}
	
	/**
	 * One listener serves every button; each branch compares the event source with a button field
	 * and runs only for that button.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		if(ae.getSource() == browseButton)
		{
			JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);
			fc.setDialogTitle("Select graphic file:");
			int 	returnVal ;
			returnVal = fc.showOpenDialog(null);
			// Get the selected file from the JFileChooser
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File aFile = fc.getSelectedFile();
				String filename = aFile.getAbsolutePath();
				filenameTF.setText(filename);
				// Later choosers open in the folder of this pick.
				Ographer.lastUsedDirectory = new File(filename).getParentFile();
			}
		}
		if(ae.getSource() == simpleBrowseButton)
		{
			JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);
			fc.setDialogTitle("Select graphic file:");
			int 	returnVal ;
			returnVal = fc.showOpenDialog(null);
			// Get the selected file from the JFileChooser
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File aFile = fc.getSelectedFile();
				String filename = aFile.getAbsolutePath();
				
				simpleFilenameTF.setText(filename);
				Ographer.lastUsedDirectory = new File(filename).getParentFile();
			}
		}
		if(ae.getSource() == closeButton)
		{	
			setVisible(false);
			dispose();
		}
		if(ae.getSource() == saveButton)
		{
			
			// Only an exactly empty name is rejected, so a name of spaces passes.
			if(nameTF.getText().equals(""))
			{
				JOptionPane.showMessageDialog(this, "You must provide a name for your map object.", "Error: Name required", JOptionPane.ERROR_MESSAGE);
				return;
			}

			
			String filename = filenameTF.getText();
			// Updated even when the path was typed by hand rather than browsed.
			Ographer.lastUsedDirectory = new File(filename).getParentFile();
			
			BufferedImage simpleimage = null;
		
			BufferedImage image = null;
				
			try
			{
				// A missing or unreadable path throws here, and the catch below shows the error
				// and returns without registering anything.
				ImageInputStream iis = new MemoryCacheImageInputStream(new FileInputStream(filename));
				
				// The reader is picked by the text after the path's last dot, so "map.png" asks for
				// "png" readers. Every matching reader reads the same stream, and only the last
				// one's image is kept.
				Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix(filename.substring(filename.lastIndexOf('.')+1));
				while(irs.hasNext())
				{
					ImageReader ir = irs.next();
					ir.setInput(iis);
		
					image = ir.read(0);
				}
				
				// Null means no reader matched the suffix. A path with no dot gives lastIndexOf
				// -1, so the substring starts at 0 and the whole path becomes the suffix, which
				// usually matches nothing and ends here.
				if(image == null)
				{
					JOptionPane.showMessageDialog(this, "The image file could not be loaded.\n" +
							"No image reader handles this file type.",
							"Error Loading Map Item Graphic", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, "The image file could not be loaded.\n" + 
						e.getLocalizedMessage(),
						"Error Loading Map Item Graphic", JOptionPane.ERROR_MESSAGE);
				return;
			}		
			
			// The one image fills both image slots, and the name fills both name slots.
			MapItemSetting mis = new MapItemSetting(nameTF.getText(), nameTF.getText(), "", filename, null, null, null, image, image, null);
			mis.setCustom(true);
			MapItem.mapItems.put(nameTF.getText(), mis);
			// The window stays open after a save, so several objects can be imported in a row.
			hexBar.addCustomMapItemButton(nameTF.getText());
			
			JOptionPane.showMessageDialog(this,
					"<html>The object was added to the bottom of the Map Items list.<br>You may close the dialog or import another image.</html>",
					"Import Complete", JOptionPane.INFORMATION_MESSAGE);
		}			
	}

	/**
	 * Returns null when the simple-file field is blank, when no reader matches, or after an error
	 * dialog. The suffix is the last three characters, so "tree.jpeg" asks for "peg" and "a.png"
	 * asks for "png". A path shorter than three characters throws, and that exception is caught
	 * below. Unlike Save, this method uses only the first matching reader.
	 */
	protected BufferedImage promptForSimpleImage()
	{
		
		BufferedImage image = null;
		
		String filename = simpleFilenameTF.getText();
		if(filename == null || filename.trim().equals(""))
			return null;
			
		Ographer.lastUsedDirectory = new File(filename).getParentFile();
		try
		{
			ImageInputStream iis = new MemoryCacheImageInputStream(new FileInputStream(filename));
			
			Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix(filename.substring(filename.length()-3));
			if(irs.hasNext() == false)//No reader for this file suffix
				return null;
			ImageReader ir = irs.next();
			ir.setInput(iis);

			image = ir.read(0);
			return image;
				
		}
		catch(Exception e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "The image file could not be loaded.\n" + 
					e.getLocalizedMessage(),
					"Error Loading Map Item Graphic", JOptionPane.ERROR_MESSAGE);
			return null;
		}		
	}
}
