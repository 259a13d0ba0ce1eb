/*
 * A window that registers a custom map item image under a user-given name. Two path fields, filled
 * by typing or by Browse, name a small image and a large one, and each Browse also updates
 * Ographer.lastUsedDirectory. Save loads whichever images were given and makes the missing one by
 * scaling by a factor of 4. It then stores both in MapItem's two static maps under the name and
 * asks hexBar to add a button. Close hides and disposes the window.
 */
package com.obvibex.mapgen;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Image;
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

public class ImportMapObjectFrame extends JFrame implements ActionListener {

	JTextField nameTF, filenameTF, simpleFilenameTF;
	JButton browseButton,simpleBrowseButton,closeButton,saveButton;
	JPanel customTerrainCBPanel,centerPanel,bottomPanel;
	HexBar hexBar;
	
	public ImportMapObjectFrame(HexBar hexbar){
		this.hexBar=hexbar;
		this.centerPanel=new JPanel();
		// Three label/field rows: name, small image, large image.
		this.centerPanel.setLayout(new GridLayout(3,2));
		
		centerPanel.add(new JLabel("Name:"));		
		nameTF=new JTextField();
		centerPanel.add(nameTF);
				
		// The 75 and 300 pixel scales in these labels match the factor of 4 used when one image is
		// derived from the other.
		centerPanel.add(new JLabel("Classic/Line Art Icon File (Default scale is 75 pixels = 1 square):"));
				
		JPanel filebrowsepanel= new JPanel();
		this.simpleFilenameTF=new JTextField(12);
		filebrowsepanel.add(simpleFilenameTF);
		this.simpleBrowseButton=new JButton("Browse");
		simpleBrowseButton.addActionListener(this);
		filebrowsepanel.add(simpleBrowseButton);
		centerPanel.add(filebrowsepanel);
		
		centerPanel.add(new JLabel("Semi-real/Battlemat Icon File (Default scale is 300 pixels = 1 Square):"));
		
		JPanel filebrowsepanel1= new JPanel();
		this.filenameTF=new JTextField(12);
		filebrowsepanel1.add(filenameTF);
		this.browseButton=new JButton("Browse");
		browseButton.addActionListener(this);
		filebrowsepanel1.add(browseButton);
		centerPanel.add(filebrowsepanel1);
		

		
		bottomPanel=new JPanel();
		bottomPanel.setLayout(new BorderLayout());
		closeButton=new JButton("Close");
		closeButton.addActionListener(this);
		bottomPanel.add(closeButton,BorderLayout.WEST);
		saveButton=new JButton("Save");
		saveButton.addActionListener(this);
		bottomPanel.add(saveButton,BorderLayout.EAST);
		
		
		setLayout(new BorderLayout());
		add(centerPanel,BorderLayout.CENTER);
		add(bottomPanel,BorderLayout.SOUTH);
		
		this.setTitle("Add Custom Map Object");
	}

	/**
	 * The checks are separate ifs, but an event comes from one button, so only one branch runs.
	 */
	public void actionPerformed(ActionEvent ae) {
		if(ae.getSource()==browseButton){
			// The chooser opens in the shared last directory; cancelling leaves the field as it
			// was.
			JFileChooser fc=new JFileChooser(Ographer.lastUsedDirectory);
			fc.setDialogTitle("Select graphic file:");
			int returnVal = fc.showOpenDialog(null);
	    	
	    	if (returnVal == JFileChooser.APPROVE_OPTION) {
	    	    java.io.File aFile = fc.getSelectedFile();
	    	    String filename=aFile.getAbsolutePath();
	    	   
	    	    filenameTF.setText(filename);
	    	    Ographer.lastUsedDirectory=new File(filename).getParentFile();
	    	}
    	}
		if(ae.getSource()==simpleBrowseButton){
			JFileChooser fc=new JFileChooser(Ographer.lastUsedDirectory);
			fc.setDialogTitle("Select graphic file:");
			int returnVal = fc.showOpenDialog(null);
    	
	    	if (returnVal == JFileChooser.APPROVE_OPTION) {
	    	    java.io.File aFile = fc.getSelectedFile();
	    	    String filename=aFile.getAbsolutePath();
	    	   
	    	    simpleFilenameTF.setText(filename);
	    	    Ographer.lastUsedDirectory=new File(filename).getParentFile();
	    	}
    	}
		
		if(ae.getSource()==closeButton){
			this.setVisible(false);
			this.dispose();
		}
		
		if(ae.getSource()==saveButton){
			// Only an empty name is rejected before anything is loaded.
			if(nameTF.getText().equals("")){
				JOptionPane.showMessageDialog(this,"You must provide a name for your map object." ,"Error: Name required",JOptionPane.ERROR_MESSAGE);
				return;
			}
			//User may provide just one image; the missing one is scaled from the other.
			String filename=filenameTF.getText();
			Ographer.lastUsedDirectory=new File(filename).getParentFile();
			//first, check for the simple image. if only it is given, scale it up for the full image
			BufferedImage simpleImage=null;
			BufferedImage image=null;
			// The small image is read first; it is null if its field is blank or loading failed,
			// and a failure has already shown a dialog.
			simpleImage=promptForSimpleImage();
			
			// The large image is derived only when a small image exists and the large path is
			// blank: a 75x75 image becomes 300x300.
			if(simpleImage!=null && (filename==null || filename.trim().equals("")))
				image=Util.toBufferedImage(simpleImage.getScaledInstance(simpleImage.getWidth()*4, simpleImage.getHeight()*4, Image.SCALE_SMOOTH));
			else{
				//load image. Alert the user if failure & break.
				try{
			 		// If both paths are blank, opening the empty path throws and the catch reports
			 		// the failure.
			 		ImageInputStream iis = new MemoryCacheImageInputStream (new FileInputStream(filename));
			 	    // The reader is chosen by the extension after the last dot of the path.
			 	    String suffix=filename.substring(filename.lastIndexOf('.')+1);
			 		Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix(suffix);
			 		// Every reader registered for the suffix reads from the same stream, and the
			 		// last result is kept; an exception from any reader aborts the save.
			 		while (irs.hasNext()){
			 			ImageReader ir = (ImageReader) irs.next();
			 			ir.setInput(iis);
			 			image = ir.read(0);
			 		}
			 	}catch(Exception e){
			 	    e.printStackTrace();
			 	    JOptionPane.showMessageDialog(this,"The image file could not be loaded.\n"+e.getLocalizedMessage() ,"Error Loading Map Item Graphic",JOptionPane.ERROR_MESSAGE);
			 	    return;
			 	}
			}
			// A suffix with no reader leaves the image null, which is caught here.
			if(image==null){
				JOptionPane.showMessageDialog(this,"The image file could not be loaded." ,"Error Loading Map Item Graphic",JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Integer division rounds the quarter size down, so 302x302 becomes 75x75.
			if(image!=null && simpleImage==null)
				simpleImage=Util.toBufferedImage(image.getScaledInstance(image.getWidth()/4, image.getHeight()/4, Image.SCALE_SMOOTH));
			
			// Both images go under the same name before the button is added, so the button's id
			// finds both entries.
			MapItem.customItemsMap.put(nameTF.getText(), image);
			MapItem.customItemsSimple.put(nameTF.getText(), simpleImage);
			hexBar.addCustomMapItemButton(nameTF.getText());
			// The frame stays open so another object can be imported.
			JOptionPane.showMessageDialog(this,"<html>The object was added to the bottom of the Map Items list.<br>You may close the dialog or import another image.</html>","Import Complete",JOptionPane.INFORMATION_MESSAGE);
			
		}
	}

	/**
	 * Nothing is prompted; the path comes from the small-image field, and only the first reader
	 * for the suffix is used. It returns null for a blank path, silently when no reader exists,
	 * and after an error dialog on failure.
	 */
	protected BufferedImage promptForSimpleImage() {
        //read the image named in the simpleFilenameTF
        String filename=simpleFilenameTF.getText();
        if(filename==null || filename.trim().equals(""))
        	return null;
        Ographer.lastUsedDirectory=new File(filename).getParentFile();
        	
		//load image. Alert the user if failure
        try {
			ImageInputStream iis = new MemoryCacheImageInputStream (new FileInputStream(filename));
		    String suffix=filename.substring(filename.lastIndexOf('.')+1);
			Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix(suffix);
			if(!irs.hasNext())
				return null;
			ImageReader ir = (ImageReader) irs.next();
			ir.setInput(iis);
			BufferedImage image = ir.read(0);
			return image;
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,"The image file could not be loaded.\n"+e.getLocalizedMessage() ,"Error Loading Map Item Graphic",JOptionPane.ERROR_MESSAGE);
			return null;	
		}
        
	}

}
