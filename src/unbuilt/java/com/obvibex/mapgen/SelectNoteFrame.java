/*
 * Shows a small window that asks whether to create a new prepended or postpended note or to edit
 * an existing one held by the MapPanel. The constructor builds and shows the window, and it adds
 * an edit row with a list of titles only for each note collection that is not empty.
 * actionPerformed opens the frame of the matching Note and then disposes this window. Closing the
 * window through its own controls instead clears the panel's isSelectingAreaForSave flag.
 */
package com.obvibex.mapgen;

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

public class SelectNoteFrame
        implements ActionListener, WindowListener {

    MapPanel mapPanel;
    JFrame frame;
    JComboBox preNotesList, postNotesList;
    /**
     * An edit button stays null when its collection is empty, so the source comparisons in
     * actionPerformed can never match it.
     */
    JButton cancelButton, newPreButton, newPostButton, editPreButton=null, editPostButton=null;

    public SelectNoteFrame(MapPanel mp) {
        mapPanel = mp;

        frame = new JFrame("Create New Note or Edit Existing Note?");
        frame.addWindowListener(this);
        frame.setLayout(new BorderLayout());

        JLabel instructionlabel = new JLabel("Do you wish to create a new note or edit an existing note?");
        JPanel toppanel = new JPanel(new BorderLayout());
        toppanel.add(instructionlabel);
        
        newPreButton = new JButton("Create New Prepended Note");
        newPreButton.addActionListener(this);
        JPanel newbuttonpanel = new JPanel();
        newbuttonpanel.add(newPreButton);
        
        newPostButton = new JButton("Create New Postpended Note");
        newPostButton.addActionListener(this);
        newbuttonpanel.add(newPostButton);
        toppanel.add(newbuttonpanel, BorderLayout.SOUTH);
        frame.add(toppanel, BorderLayout.NORTH);

        JPanel mainpanel = new JPanel(new BorderLayout());

        // The combo box index is later passed to get, so the iteration order here has to match the
        // collection's index order; titles only label the entries, so duplicate titles still pick
        // the note by its position.
        if (mapPanel.preNotesMap.size() > 0) {
            String[] prenotes = new String[mapPanel.preNotesMap.size()];
            int count = 0;
            for (Note n : mapPanel.preNotesMap) {
                prenotes[count] = n.noteTitle;
                count++;
            }
            // A combo box built from a non-empty array selects its first item, so the edit button
            // has an index to read before the user picks anything.
            preNotesList = new JComboBox(prenotes);
            JPanel prepanel = new JPanel();
            prepanel.add(new JLabel("Edit prepended note:"));
            prepanel.add(preNotesList);
            editPreButton = new JButton("Edit Prepended");
            editPreButton.addActionListener(this);
            prepanel.add(editPreButton);
            mainpanel.add(prepanel, BorderLayout.NORTH);
        }
        if (mapPanel.postNotesMap.size() > 0) {
            String[] postnotes = new String[mapPanel.postNotesMap.size()];
            int count = 0;
            for (Note n : mapPanel.postNotesMap) {
                postnotes[count] = n.noteTitle;
                count++;
            }
            postNotesList = new JComboBox(postnotes);
            JPanel postpanel = new JPanel();
            postpanel.add(new JLabel("Edit postpended note:"));
            postpanel.add(postNotesList);
            editPostButton = new JButton("Edit Postpended");
            editPostButton.addActionListener(this);
            postpanel.add(editPostButton);
            mainpanel.add(postpanel, BorderLayout.SOUTH);
        }
        frame.add(mainpanel, BorderLayout.CENTER);

        JPanel bottompanel = new JPanel();
        bottompanel.setLayout(new BorderLayout());
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        bottompanel.add(cancelButton, BorderLayout.WEST);
        frame.add(bottompanel, BorderLayout.SOUTH);
        frame.pack();
        frame.setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == cancelButton) {
            frame.setVisible(false);
            frame.dispose();
        }
        if (ae.getSource() == newPreButton) {
            // The current size of the collection is passed as the position argument; the last
            // argument is 1 here and 2 for the postpend button, and apart from which collection's
            // size is used, that is the only difference between the two branches.
            Note n = new Note(-1, -1, "Title", "Description", mapPanel, mapPanel.hexNumberSettings, 
                    mapPanel.preNotesMap.size(), 1);
            // Only the note's own frame stays open; this chooser closes once that frame is shown.
            n.getFrame().setVisible(true);
            frame.setVisible(false);
            frame.dispose();
        }
        if (ae.getSource() == newPostButton) {
            Note n = new Note(-1, -1, "Title", "Description", mapPanel, mapPanel.hexNumberSettings, 
                    mapPanel.postNotesMap.size(), 2);
            n.getFrame().setVisible(true);
            frame.setVisible(false);
            frame.dispose();
        }        
        if (ae.getSource() == editPreButton) {
            // If get returns null, the method returns early and this chooser stays open so the
            // user can pick again.
            Note n = mapPanel.preNotesMap.get(preNotesList.getSelectedIndex());
            if (n == null) {
                return;
            }
            n.getFrame().setVisible(true);
            frame.setVisible(false);
            frame.dispose();
        }
        if (ae.getSource() == editPostButton) {
            Note n = mapPanel.postNotesMap.get(postNotesList.getSelectedIndex());
            if (n == null) {
                return;
            }
            n.getFrame().setVisible(true);
            frame.setVisible(false);
            frame.dispose();
        } 
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    /**
     * Runs only when the user closes the window through its frame controls; the buttons call
     * dispose, which does not raise windowClosing, so they leave the flag unchanged.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        mapPanel.isSelectingAreaForSave = false;
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }
}
