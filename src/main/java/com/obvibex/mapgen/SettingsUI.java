/*
 * Abstract base for settings editors that edit rows of map-item keys. A subclass fills keyTFList
 * and removeButtonList, which are parallel by row index, and supplies getSettingsAsString, the
 * text form of all rows. The base class builds the shared button bar and the column header. It
 * checks that keys contain no spaces or '=' and either writes the text to a chosen file (export)
 * or parses it into Properties (apply). Apply also needs mapPanel set through setMapPanel, because
 * it refuses to drop any key still used by an item on the map. loadProperties reads a Properties
 * file for import.
 */
package com.obvibex.mapgen;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.StringBufferInputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public abstract  class SettingsUI
{
	JPanel panel = new JPanel();

	/**
	 * Row i of keyTFList and removeButtonList describes the same map item; the check methods index
	 * both lists with the same i.
	 */
	List<JTextField> keyTFList;
	List<JToggleButton> removeButtonList;

	JButton saveButton, applyButton, closeButton, saveSettingsButton, loadSettingsButton, addButton;
	
	MapPanel mapPanel;
	
	static Font smallFont = new Font("Arial",Font.PLAIN,10);
	
    /**
     * Must return text in java.util.Properties format; both saveSettings and checkAndApplySettings
     * use it.
     */
    public abstract String getSettingsAsString();


    public JPanel getPanel() 
	{
		return panel;
	}

    public void setMapPanel(MapPanel mp)
	{
		mapPanel = mp;
		System.out.println("mp set:"+mp);
	}

    /**
     * Hides, rather than disposes, the nearest JFrame above the panel; does nothing if the panel
     * is not inside a frame.
     */
    public void close() 
	{
		Container o;
		for(o = this.panel.getParent(); o != null && !(o instanceof JFrame);o = o.getParent());
		if(o != null)
			o.setVisible(false);
	}

    /**
     * All five buttons report to the same listener, which tells them apart by comparing the event
     * source with these fields. Calling this again replaces the fields with new buttons.
     */
    public JPanel createButtonsPanel(ActionListener al)
	{
		JPanel otherbuttonspanel = new JPanel();
  		loadSettingsButton = new JButton("Import Settings");
   		loadSettingsButton.addActionListener(al);
   		otherbuttonspanel.add(loadSettingsButton);
   		saveSettingsButton = new JButton("Export Settings");
   		saveSettingsButton.addActionListener(al);
   		otherbuttonspanel.add(saveSettingsButton);
   		addButton = new JButton("Add Row");
   		addButton.addActionListener(al);
   		otherbuttonspanel.add(addButton);
   		JPanel savepanel = new JPanel();
   		saveButton = new JButton("Apply & Close");
   		saveButton.addActionListener(al);
   		savepanel.add(saveButton);
   		JPanel closepanel = new JPanel();
   		closeButton = new JButton("Close");
   		closeButton.addActionListener(al);
   		closepanel.add(closeButton);

   		JPanel buttonpanel = new JPanel();
   		buttonpanel.setLayout(new BorderLayout());
   		buttonpanel.add(otherbuttonspanel, BorderLayout.NORTH);
   		buttonpanel.add(closepanel, BorderLayout.WEST);
   		buttonpanel.add(savepanel, BorderLayout.EAST);

   		return buttonpanel;
    }

   /**
    * The arrays are matched by index, and each header label gets its column's preferred width. If
    * the lengths differ, an error is printed and an empty panel is returned.
    */
   public JPanel createHeaderPanel(String[] labels, Dimension[] sizes)
	{
   		JPanel p = new JPanel();
        if(labels.length != sizes.length)
        {
        	System.err.println("SettingsUI createHeaderPanel array sizes are not equal.");
        	return p;
        }
        for(int i = 0; i < labels.length; i++)
        {
        	JLabel l;
       		p.add(l = new JLabel(labels[i]));
        	l.setPreferredSize(sizes[i]);
        }
   		return p;
    }

	public void checkAndDoSaveSettings(JPanel panel)
	{
  		//Ensure Key names don't have spaces in them (Properties files don't like spaces)
  		for(JTextField jtf:keyTFList)
  		{
  			// A key with '=' is rejected as well, since Properties would split it there into key
  			// and value.
  			if(jtf.getText().contains(" ") || jtf.getText().contains("="))
  			{
  				JOptionPane.showMessageDialog(panel.getParent(), "Map Item Keys may not have spaces oe equals signs.\n\nAt least one of your map item keys has a space or equals sign.\nPlease remove it and try again.", "No Spaces in Keys", JOptionPane.INFORMATION_MESSAGE);
  				return;
  			}
  		}

   		saveSettings(panel);
	}

	public void saveSettings(JPanel panel)
	{
    	//Show a save dialog
    	File f = null;
    	boolean		retry = true;

        // Loops until the user approves a file that is new or that they agree to overwrite.
        // Cancelling the chooser returns without writing.
        while(retry) 
		{
			JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);
				fc.setAcceptAllFileFilterUsed(false);
	        int returnVal = fc.showSaveDialog(panel);
	        if (returnVal == JFileChooser.CANCEL_OPTION) 
		    	return;
            f = fc.getSelectedFile();

			String filename = f.getAbsolutePath();
				
            f = new File(filename);
        	if (f.exists()) 
			{
				int confirm = JOptionPane.showConfirmDialog(fc, "A file with that name already exists.  Overwrite it?", "Overwrite File?", JOptionPane.OK_CANCEL_OPTION);
    		    // The dialog offers OK/Cancel. OK shares the value 0 with YES_OPTION, so it ends
    		    // the loop. Cancel or closing the dialog leaves retry true and reopens the
    		    // chooser.
    		    if (confirm == JOptionPane.CANCEL_OPTION) 
					retry = true;
    		    else if (confirm == JOptionPane.NO_OPTION) 
					retry = true;
    		    else if (confirm == JOptionPane.YES_OPTION) 
					retry = false;
	        } 
			else 
			{
	            retry = false;
	        }
        }


        //save properties to file 
        try 
		{
        	// Any I/O failure lands in the catch below and is reported in a dialog;
        	// lastUsedDirectory moves only after a successful write.
        	FileWriter fw = new FileWriter(f);
            fw.append(getSettingsAsString());
            fw.flush();
            fw.close();

            Ographer.lastUsedDirectory = f.getParentFile();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(panel.getParent(), "Could not export settings:\n" + e.getMessage(), "Export Failed", JOptionPane.ERROR_MESSAGE);
    	}

    }	
	
	/**
	 * Validates the keys and the rows marked for removal, then parses the current settings.
	 * @param panel parent for any message dialogs
	 * @return the settings as properties, or null if they can't be applied
	 */
	public Properties checkAndApplySettings(JPanel panel)
	{
		//Ensure Key names don't have spaces in them (Properties files don't like spaces)
		for(JTextField jtf:keyTFList)
		{
			if(jtf.getText().contains(" ") || jtf.getText().contains("="))
			{
				JOptionPane.showMessageDialog(panel.getParent(), "Map Item Keys may not have spaces.\n\nAt least one of your map item keys has a space.\nPlease remove it and try again.", "No Spaces in Keys", JOptionPane.INFORMATION_MESSAGE);
				return null;
			}
		}
		
		//Existing objects typed as "to be removed" and which are on map which take precedence over saving
		String objectstoberemovedbutonmap = "";
		// A row is marked for removal when its toggle text reads "To Be Removed". Every map item
		// whose shape equals that row's key is listed by id. For example, key "tower" used by
		// items 3 and 7 gives "3, 7", so the apply is refused.
		for(int i = 0;i < removeButtonList.size();i++)
		{
			if("To Be Removed".equals(removeButtonList.get(i).getText()))
			{
				Iterator<MapItem> mii = mapPanel.data.getMapItemsx().iterator();
				while(mii.hasNext())
				{
					MapItem mi = mii.next();
					if(mi.getShape().equals(keyTFList.get(i).getText()))
						objectstoberemovedbutonmap += (objectstoberemovedbutonmap.length() > 0 ? ", " : "")+mi.getId();
				}
			}
		}
		if(objectstoberemovedbutonmap.length() > 0)
		{
			JOptionPane.showMessageDialog(panel.getParent(), "Your changes have not yet been saved.\n\nSome of the items you wish to remove are still on the map.\nYou must remove these from the map before removing them from the settings.", "Can Not Remove Some Items", JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		
		String s = getSettingsAsString();
		try
		{
			Properties miprops = new Properties();
			// Round-trips the subclass's text through Properties parsing; a parse failure prints
			// the stack trace and returns null, the same as a failed check.
			miprops.load(new StringBufferInputStream(s));
			return miprops;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	public Properties loadProperties(JPanel panel)
	{
		// Returns null when the user cancels or when reading fails.
		JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);
		fc.setAcceptAllFileFilterUsed(false);
	    int returnVal = fc.showOpenDialog(panel);
	    if (returnVal==JFileChooser.APPROVE_OPTION)
	    {
			Properties props = new Properties();
			try 
			{
	    	    FileInputStream fis = new FileInputStream(fc.getSelectedFile());
	    	    props.load(fis);
	    	    fis.close();
	    	    Ographer.lastUsedDirectory = fc.getSelectedFile().getParentFile();
				
				File propsdir = fc.getSelectedFile().getParentFile();
				// Adds the chosen file's directory under the key "propsdir" alongside the loaded
				// entries.
				props.put("propsdir", propsdir.toString());
	    	    
	    	    return props;
	    	} 
	    	catch (Exception e) 
	    	{
	    		e.printStackTrace();
	    	}
	
	    	return null;
	    }
        return null;
	}	
	
}
