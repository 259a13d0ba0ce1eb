/*
 * Builds and runs a Swing window for editing one map note at cell (hexX,hexY). The window holds a
 * title, a read-only link that Edit changes and Open hands to the desktop browser or file handler,
 * and a description. Save copies the widgets into the fields; for prepended or postpended notes it
 * also inserts a model note into the map data's pre- or post-notes list, replacing the one it
 * saved before. Close and window closing reset the title and description to the last saved values,
 * and Delete removes the note from the map data. On square map panels a Generate row fills the
 * title and description from a random room type and from nested random picks in a properties
 * resource that all instances share.
 */
package com.obvibex.mapgen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class Note implements ActionListener
{
	/**
	 * The type codes line up with the type combo: the combo index is the type minus one (PREPENDED
	 * 1 is index 0), as the constructor and Save both assume.
	 */
	public static final int LOCATION_BASED = 0;
	public static final int PREPENDED = 1;
	public static final int POSTPENDED = 2;

	JFrame frame;
	int hexX,hexY;
	String noteTitle,link,description;
	Integer type,order;
	HexNumberSettings hexNumberSettings;
	JTextField titleField,linkField;
	JTextArea descriptionTextArea;
	JButton openButton,editLinkButton,closeButton,deleteButton,saveButton,genButton;
	MapPanel hexMapPanel;
	JComboBox roomTypeCombo,creatureTypeCombo,typeCombo=null;
	JCheckBox hasSupportersCheckBox;
	JSpinner orderSpinner=null;
	/**
	 * Kept so that a later Save or Delete can take this window's earlier entry out of the pre- or
	 * post-notes list.
	 */
	com.obvibex.mapgen.model.Note savedNote=null;
	/**
	 * Static, so it is loaded only by the first constructor call. It is assigned before load, so a
	 * failed load leaves an empty but non-null object and is never retried; Generate then adds no
	 * points.
	 */
	static Properties dungeonographer_props=null;

	public Note(int hexx,int hexy,String title,String link,String desc,MapPanel hexmappanel,HexNumberSettings settings)
	{
		// Defaults to order -1 and LOCATION_BASED, so no type or order widgets are built.
		this(hexx,hexy,title,link,desc,hexmappanel,settings,-1,LOCATION_BASED);
	}

	public Note(int hexx,int hexy,String title,String lk,String desc,MapPanel hexmappanel,HexNumberSettings settings,int order,int type)
	{
		if (dungeonographer_props==null)
		{
			try
			{
				dungeonographer_props=new Properties();
				dungeonographer_props.load(this.getClass().getResourceAsStream("dungeonographer.properties"));
			}
			catch(Exception e)
			{
				System.err.println("Unable to load properties.");
			}
		}
		hexX=hexx;
		hexY=hexy;
		link=lk;
		noteTitle=title;
		description=desc;
		hexMapPanel=hexmappanel;
		hexNumberSettings=settings;
		this.type=type;
		this.order=order;
		
		// The title shows raw coordinates until setHexMapPanel replaces them with offset numbers.
		frame = new JFrame(title+"--"+hexX+","+hexY);
		frame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent we)
			{
				// Only the title and description are reset here, which drops unsaved edits to
				// them; the link keeps whatever Edit wrote, since Edit sets the link field
				// directly.
				titleField.setText(noteTitle);
				descriptionTextArea.setText(description);
			}
		});
		frame.setLayout(new BorderLayout());

		JPanel mainpanel = new JPanel(new BorderLayout());
		// For location-based notes typeCombo and orderSpinner stay null, and Save checks for that
		// before reading them.
		if (type!=Note.LOCATION_BASED)
		{
			JPanel toppanel = new JPanel(new BorderLayout());
			JPanel typepanel = new JPanel();
			typepanel.add(new JLabel("Type:"));
			typeCombo = new JComboBox();
			typeCombo.addItem("Prepended");
			typeCombo.addItem("Postpended");
			typeCombo.setSelectedIndex(type-1);
			typepanel.add(typeCombo);
			toppanel.add(typepanel,BorderLayout.WEST);

			JPanel orderpanel = new JPanel();
			orderpanel.add(new JLabel("Order:"));
			orderSpinner = new JSpinner();
			orderpanel.add(orderSpinner);
			orderSpinner.setValue(new Integer(this.order.intValue()));
			toppanel.add(orderpanel,BorderLayout.EAST);

			toppanel.add(new JLabel("<html>Notes that are not location-based can either be prepended (appear<br>before the location-based notes) or postpended. The order of each<br>set of notes is determined by the assigned order number.</html>"),BorderLayout.SOUTH);
			frame.add(toppanel,BorderLayout.NORTH);			
		}
		//title
		JPanel noteInfoPanel = new JPanel(new BorderLayout());
		JPanel titlepanel=new JPanel(new BorderLayout());
		titlepanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE),"Title"));
		titleField=new JTextField(noteTitle);
		titlepanel.add(titleField,BorderLayout.CENTER);
		//link
		JPanel linkpanel=new JPanel(new BorderLayout());
		linkpanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE),"Link to Webpage/Image/Document"));
		linkField=new JTextField(link);
		// Not editable, so the Edit dialogs are the only way to change the link.
		linkField.setEditable(false);
		linkpanel.add(linkField,BorderLayout.CENTER);
		openButton = new JButton("Open");
		openButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				String lf=linkField.getText();
				// Any text starting with "http", including https, is browsed as a URI; everything
				// else is opened as a file path.
				if (lf!=null && lf.startsWith("http"))
				{
					try
					{
						Desktop.getDesktop().browse(URI.create(lf));
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
				else if (lf!=null)
				{
					File f = new File(lf);
					try
					{
						Desktop.getDesktop().open(f);
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		JPanel jp=new JPanel();
		jp.add(openButton);
		editLinkButton=new JButton("Edit");
		jp.add(editLinkButton);
		editLinkButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				String[] options = {"Web page","Document/File","Cancel"};
				// Returns the chosen index, 0 to 2, or -1 if the dialog is closed; only 0 and 1
				// act, so Cancel or closing leaves the link unchanged.
				int selected = JOptionPane.showOptionDialog(
					null,
					"Do you wish to link to a web page or open a document/file?",
					"Web Link or Document/File",
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null,
					options,
					"Web page");
				if (selected==0)
				{
					String val = JOptionPane.showInputDialog(null,"Enter the web page address:","Enter Web Address",JOptionPane.QUESTION_MESSAGE);
					// The input dialog returns null on cancel; an empty entry is still accepted as
					// the link.
					if (val!=null)
					{
						link=val;
						linkField.setText(val);
					}
				}
				else if (selected==1)
				{
					JFileChooser jfc = new JFileChooser(Ographer.lastUsedDirectory);// A file chooser for the linked document
					int val = jfc.showOpenDialog(null);
					if (val==JFileChooser.APPROVE_OPTION)
					{
						linkField.setText(jfc.getSelectedFile().getAbsolutePath());
						link=jfc.getSelectedFile().getAbsolutePath();
					}
				}
			}
		});
		linkpanel.add(jp,BorderLayout.EAST);
		//desc
		JPanel descpanel=new JPanel(new BorderLayout());
		descriptionTextArea=new JTextArea(description,20,30);
		descriptionTextArea.setWrapStyleWord(true);
		descriptionTextArea.setLineWrap(true);
		mainpanel.add(descriptionTextArea,BorderLayout.CENTER);
		JPanel topwrapper = new JPanel(new BorderLayout());
		topwrapper.add(titlepanel, BorderLayout.NORTH);
		topwrapper.add(linkpanel, BorderLayout.SOUTH);
		mainpanel.add(topwrapper,BorderLayout.NORTH);
		//bottom panel with the buttons
		JPanel savepanel=new JPanel();
		saveButton=new JButton("Save");
		saveButton.addActionListener(this);
		savepanel.add(saveButton);
		JPanel applypanel=new JPanel();
		deleteButton=new JButton("Delete");
		deleteButton.addActionListener(this);
		applypanel.add(deleteButton);
		JPanel closepanel=new JPanel();
		closeButton=new JButton("Close");
		closeButton.addActionListener(this);
		closepanel.add(closeButton);
		JPanel buttonpanel=new JPanel();
		buttonpanel.setLayout(new BorderLayout());
		buttonpanel.add(closepanel,BorderLayout.WEST);
		buttonpanel.add(applypanel,BorderLayout.CENTER);
		buttonpanel.add(savepanel,BorderLayout.EAST);
		
		JPanel autogenpanel=new JPanel(new BorderLayout());
		JPanel autogenleftpanel=new JPanel();
		autogenleftpanel.add(new JLabel("Generate:"));
		roomTypeCombo = new JComboBox(Dungeonographer.ROOM_TYPES.values());
		// Math.random() is in [0,1), so the index ranges from 0 to count-1; with 5 items,
		// 0.93*5=4.65 truncates to 4.
		roomTypeCombo.setSelectedIndex((int)(Math.random()*(double)roomTypeCombo.getItemCount()));
		autogenleftpanel.add(roomTypeCombo);
		creatureTypeCombo = new JComboBox(Dungeonographer.CREATURE_TYPES.values());
		creatureTypeCombo.setSelectedIndex((int)(Math.random()*(double)creatureTypeCombo.getItemCount()));
		hasSupportersCheckBox = new JCheckBox("Has Supporters");
		
		genButton=new JButton("(Re)Generate");
		genButton.addActionListener(this);
		// On other panel types the generate row stays empty, although the button is still wired to
		// this listener.
		if (hexMapPanel instanceof SquareMapPanel)
		{
			autogenpanel.add(genButton,BorderLayout.EAST);
			autogenpanel.add(autogenleftpanel,BorderLayout.WEST);
		}


		JPanel wrapperpanel = new JPanel(new BorderLayout());
		wrapperpanel.add(autogenpanel,BorderLayout.NORTH);
		wrapperpanel.add(buttonpanel,BorderLayout.SOUTH);
		mainpanel.add(wrapperpanel,BorderLayout.SOUTH);
		
		//all together now
		frame.add(mainpanel,BorderLayout.CENTER);
		frame.pack();
	}

	/**
	 * Takes the numbering settings from the new panel's data and retitles with offset coordinates;
	 * for example, hexX 3 with an X start of 1 shows as 4.
	 */
	public void setHexMapPanel(MapPanel hmp)
	{
		hexMapPanel=hmp;
		if (hmp!=null)
			hexNumberSettings=hmp.data.getHexNumberSettings();
		if (hexNumberSettings!=null)
			frame.setTitle(noteTitle+"--"+(hexX+hexNumberSettings.getHexNumberXStart())+","+(hexY+hexNumberSettings.getHexNumberYStart()));
	}

	public JFrame getFrame()
	{
		return frame;
	}

	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource()==saveButton)
		{
			noteTitle=titleField.getText();
			description=descriptionTextArea.getText();
			if (orderSpinner!=null) order=(Integer)orderSpinner.getValue();
			if (typeCombo!=null) type=typeCombo.getSelectedIndex()+1;
			// Taking out the earlier entry first keeps repeated saves from stacking duplicates in
			// either list.
			if (savedNote!=null)
			{
				hexMapPanel.data.getPreNotesMap().remove(savedNote);
				hexMapPanel.data.getPostNotesMap().remove(savedNote);
			}
			// A location-based note matches neither branch, so Save only updates the fields and
			// the notes map is not touched here.
			if (type==PREPENDED)
			{
				// The note is inserted at position order, or at the end when order is past the list
				// size. A negative order makes add throw. Saving again first removes the entry this
				// window saved before.
				savedNote=new com.obvibex.mapgen.model.Note(hexX,hexY,noteTitle,description,null,order,com.obvibex.mapgen.model.Note.Note_Type.PREPENDED,null);
				hexMapPanel.data.getPreNotesMap().add(Math.min(order.intValue(),hexMapPanel.data.getPreNotesMap().size()),savedNote);
			}
			if (type==POSTPENDED)
			{
				savedNote=new com.obvibex.mapgen.model.Note(hexX,hexY,noteTitle,description,null,order,com.obvibex.mapgen.model.Note.Note_Type.POSTPENDED,null);
				hexMapPanel.data.getPostNotesMap().add(Math.min(order.intValue(),hexMapPanel.data.getPostNotesMap().size()),savedNote);
			}
			hexMapPanel.repaint();
		}
		if (ae.getSource()==closeButton)
		{
			// The frame is hidden, not disposed, so the same window can be shown again through
			// getFrame.
			frame.setVisible(false);
			titleField.setText(noteTitle);
			descriptionTextArea.setText(description);
		}
		if (ae.getSource()==deleteButton)
		{
			int confirm = JOptionPane.showConfirmDialog(
				frame,
				"Are you sure you wish to delete this note?",
				"Confirm Delete",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE
			);
			if (confirm==JOptionPane.OK_OPTION)
			{
				frame.setVisible(false);
				frame.dispose();
				// Removes this note from the location map using its unshifted coordinates, and the
				// entry this window saved from the pre-notes or post-notes list. The references are
				// cleared afterward, so after a delete any use of hexMapPanel, such
				// as Save, throws.
				hexMapPanel.data.getNotesMap().remove(new Point(hexX,hexY));				
				hexMapPanel.data.getPreNotesMap().remove(savedNote);
				hexMapPanel.data.getPostNotesMap().remove(savedNote);
				hexMapPanel.repaint();
				hexNumberSettings=null;
				hexMapPanel=null;
			}
		}
		if (ae.getSource()==genButton)
		{
			// Generate only fills the widgets; nothing reaches the map data until Save is pressed.
			Dungeonographer.ROOM_TYPES rtype=(Dungeonographer.ROOM_TYPES)roomTypeCombo.getSelectedItem();
			titleField.setText(rtype.toString());
			String desc=rtype.toString()+"\n\n";
			System.out.println("dp:"+dungeonographer_props);
			if (dungeonographer_props!=null)
			{
				// The room type's key is the root of the property lookup in buildRoomDesc.
				desc+=buildRoomDesc(rtype.getKey());
			}
			descriptionTextArea.setText(desc);
		}
	}

	// Picks a random entry for each point listed under the key and recurses into the chosen entry.
	private String buildRoomDesc(String key)
	{
		String desc="";
		// Properties are laid out as key.points, a comma list of point names. For each name p,
		// key.p.num gives a count, and key.p.r holds the text for pick r. For example, with
		// cave.points=size and cave.size.num=3, a pick of r=2 appends cave.size.2, then recurses
		// on the key "cave.size.2".
		String entries=dungeonographer_props.getProperty(key+".points");
		if (entries!=null && !entries.equals(""))
		{
			// The split does not trim, so a space after a comma becomes part of the point name
			// used in the lookup.
			String[] parts = entries.split(",");
			for (String p : parts)
			{
				String snum = dungeonographer_props.getProperty(key+"."+p+".num");
				if (snum != null)
				{
					// Picks r from 1 to num inclusive; a non-numeric num makes parseInt throw
					// NumberFormatException.
					int r=(int)(Math.random()*(Integer.parseInt(snum)))+1;
					String s=dungeonographer_props.getProperty(key+"."+p+"."+r);
					if (s!=null && !s.equals(""))
					{
						desc+=s+"\n";
					}
					// The recursion runs even when the picked text is empty or missing. Each level
					// makes the key longer, and it stops at keys with no points property.
					desc+=buildRoomDesc(key+"."+p+"."+r);
				}
			}
		}
		return desc;
	}


}
