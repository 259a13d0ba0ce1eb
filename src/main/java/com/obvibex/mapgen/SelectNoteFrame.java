/*
 * Shows a window for choosing between making a new prepended or postpended note and editing an
 * existing one, and passes the chosen Note to a NoteFrame. The constructor fills a combo box with
 * titles for each kind that already has notes and adds that kind's edit button only then.
 * actionPerformed matches the event source against the buttons, opens a NoteFrame when a note is
 * made or found, and disposes this window.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.Note;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SelectNoteFrame implements ActionListener, WindowListener
{

   MapPanel mapPanel;
   JFrame frame;
   /**
    * Titles of the prepended notes; the selected index is later passed to get() on the same
    * collection.
    */
   JComboBox preNotesList;
   JComboBox postNotesList;
   JButton cancelButton;
   JButton newPreButton;
   JButton newPostButton;
   /**
    * Stays null when there are no prepended notes, so no event source can match it.
    */
   JButton editPreButton=null;
   JButton editPostButton=null;

   public SelectNoteFrame(MapPanel mp)
   {
      mapPanel=mp;
      frame=new JFrame("Create New Note or Edit Existing Note?");
      frame.addWindowListener(this);
      frame.setLayout(new BorderLayout());

      JLabel instructionlabel=new JLabel("Do you wish to create a new note or edit an existing note?");
      JPanel toppanel=new JPanel(new BorderLayout());
      toppanel.add(instructionlabel);
      newPreButton=new JButton("Create New Prepended Note");
      newPreButton.addActionListener(this);
      JPanel newbuttonpanel=new JPanel();
      newbuttonpanel.add(newPreButton);
      newPostButton=new JButton("Create New Postpended Note");
      newPostButton.addActionListener(this);
      newbuttonpanel.add(newPostButton);
      toppanel.add(newbuttonpanel, BorderLayout.SOUTH);
      frame.add(toppanel, BorderLayout.NORTH);

      JPanel mainpanel=new JPanel(new BorderLayout());
      if(mapPanel.data.getPreNotesMap().size()>0)
      {
         String[] prenotes=new String[mapPanel.data.getPreNotesMap().size()];
         int count=0;
         // Titles are filled in iteration order, and editing relies on combo index i naming the
         // note that get(i) returns.
         for(Note n: mapPanel.data.getPreNotesMap())
         {
            prenotes[count]=n.getTitle();
            count++;
         }
         preNotesList=new JComboBox(prenotes);
         JPanel prepanel=new JPanel();
         prepanel.add(new JLabel("Edit prepended note:"));
         prepanel.add(preNotesList);
         editPreButton=new JButton("Edit Prepended");
         editPreButton.addActionListener(this);
         prepanel.add(editPreButton);

         mainpanel.add(prepanel, BorderLayout.NORTH);
      }
      if(mapPanel.data.getPostNotesMap().size()>0)
      {
         String[] postnotes=new String[mapPanel.data.getPostNotesMap().size()];
         int count=0;
         for(Note n: mapPanel.data.getPostNotesMap())
         {
            postnotes[count]=n.getTitle();
            count++;
         }
         // The postpended combo follows the same index rule as the prepended one.
         postNotesList=new JComboBox(postnotes);
         JPanel postpanel=new JPanel();
         postpanel.add(new JLabel("Edit postpended note:"));
         postpanel.add(postNotesList);
         editPostButton=new JButton("Edit Postpended");
         editPostButton.addActionListener(this);
         postpanel.add(editPostButton);
         mainpanel.add(postpanel, BorderLayout.SOUTH);
      }

      frame.add(mainpanel, BorderLayout.CENTER);
      JPanel bottompanel=new JPanel();
      bottompanel.setLayout(new BorderLayout());
      cancelButton=new JButton("Cancel");
      cancelButton.addActionListener(this);
      bottompanel.add(cancelButton, BorderLayout.WEST);
      frame.add(bottompanel, BorderLayout.SOUTH);
      frame.pack();
      frame.setVisible(true);
   }

   @Override
   public void actionPerformed(ActionEvent ae)
   {
      if(ae.getSource()==cancelButton)
      {
         frame.setVisible(false);
         frame.dispose();
      }
      if(ae.getSource()==newPreButton)
      {
         // A new note receives the current count of prepended notes as an argument (for example 2
         // when two exist), along with placeholder title and description text.
         Note n=new Note(-1,-1, "Title", "Description", null, mapPanel.data.getPreNotesMap().size(), Note.Note_Type.PREPENDED ,null);
         NoteFrame nf=new NoteFrame(n, mapPanel, mapPanel.data.getHexNumberSettings());
         nf.setVisible(true);
         frame.setVisible(false);
         frame.dispose();
      }
      if(ae.getSource()==newPostButton)
      {
         // Same as the prepended case, but with the count of postpended notes and the POSTPENDED
         // type.
         Note n=new Note(-1,-1, "Title", "Description", null, mapPanel.data.getPostNotesMap().size(), Note.Note_Type.POSTPENDED, null);
         NoteFrame nf=new NoteFrame(n, mapPanel, mapPanel.data.getHexNumberSettings());
         nf.setVisible(true);
         frame.setVisible(false);
         frame.dispose();
      }
      if(ae.getSource()==editPreButton)
      {
         Note n=mapPanel.data.getPreNotesMap().get(preNotesList.getSelectedIndex());
         // If no note comes back, this window stays open and no editor opens.
         if(n==null)
         {
            return;
         }
         NoteFrame nf=new NoteFrame(n, mapPanel, mapPanel.data.getHexNumberSettings());
         nf.setVisible(true);
         frame.setVisible(false);
         frame.dispose();
     }
      if(ae.getSource()==editPostButton)
      {
         Note n=mapPanel.data.getPostNotesMap().get(postNotesList.getSelectedIndex());
         if(n==null)
         {
            return;
         }
         NoteFrame nf=new NoteFrame(n, mapPanel, mapPanel.data.getHexNumberSettings());
         nf.setVisible(true);
         frame.setVisible(false);
         frame.dispose();
     }
   }

   @Override
   public void windowActivated(WindowEvent e) {}

   @Override
   public void windowClosed(WindowEvent e) {}

   @Override
   public void windowClosing(WindowEvent e)
   {
      // Clears the map's area-selection flag when this window is closed from its frame.
      mapPanel.data.setSelectingAreaForSave(false);
   }

   @Override
   public void windowDeactivated(WindowEvent e) {}

   @Override
   public void windowDeiconified(WindowEvent e) {}

   @Override
   public void windowIconified(WindowEvent e) {}

   @Override
   public void windowOpened(WindowEvent e) {}
}
