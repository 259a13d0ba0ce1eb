/*
 * Shows one note of a map in its own window, lets the user edit the note's title, links, type,
 * order and description, and writes the edits back into the map data. The constructor builds the
 * controls, and buildDescriptionTabs turns the description into text areas and tables whose
 * components are kept in descriptionTextAreas. The description is either one string or a map from
 * tab titles to strings or string lists. actionPerformed handles the buttons: Save reads those
 * components back into the note and places it again in the pre-notes or post-notes list, and
 * Delete removes it from the map data and disposes the frame. The generate buttons replace the
 * title, the whole description or a single tab from GeneratorData, but only on city map panels.
 * Link edits are written to the note as soon as they are chosen, while title, description, type
 * and order change only on Save.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.GeneratorData;
import com.obvibex.mapgen.model.Note;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Frame to show the notes on the selected
 * hex tile and to allow editing.
 *
 */
public class NoteFrame extends JFrame implements ActionListener {

    /**
     * The note being edited. Save, Delete, the generate buttons and the link Edit buttons all
     * write to this same object, so the changes reach the map data that holds it.
     */
    Note note = null;
    /**
     * Read only by setHexMapPanel, which sets the frame title only while this is non-null. Delete
     * sets it back to null.
     */
    HexNumberSettings hexNumberSettings = null;
    JTextField titleField = null;
    JTextField linkField = null;
    /**
     * Maps each tab title to the component holding its content: a JTextArea for text, or a JTable
     * for tab-separated lists. Save walks this map to rebuild the description, so an entry missing
     * here is dropped from the saved map.
     */
    Map<String, Object> descriptionTextAreas = new HashMap<>();
    JButton closeButton;
    JButton deleteButton;
    JButton saveButton;
    /**
     * Created for every panel but shown only on square or city map panels, and its handler changes
     * something only on city map panels.
     */
    JButton genButton;
    JButton genTitleButton;
    /**
     * Null unless the panel is a CityMapPanel. A null field never equals an event source, so its
     * branch in actionPerformed is then skipped.
     */
    JButton genTabButton;
    MapPanel hexMapPanel;
    JTabbedPane tabs = null;
    JComboBox roomTypeCombo, creatureTypeCombo;
    JCheckBox hasSupportersCheckBox;
    JPanel middlepanel;
    JLabel graphicLabel;
    /**
     * Stays null for location-based notes, like orderSpinner. Save relies on that to leave the
     * note's type and order unchanged.
     */
    JComboBox typeCombo = null;
    JSpinner orderSpinner = null;

    /**
     * Static, so one load serves all frames. The object is assigned before load is called, so
     * after a failed load it stays empty but non-null, the load is never retried, and every lookup
     * returns null.
     */
    static Properties dungeonographer_props = null;

    /**
     * 
     * @param n 	the note to show
     * @param hexmappanel	the panel the note is on (used to rerender map on changes)
     * @param settings		used to show note titles in hex there
     */
    public NoteFrame(Note n, MapPanel hexmappanel, HexNumberSettings settings) {
        super(n.getTitle());
        note = n;

        if (dungeonographer_props == null) {
            try {
                dungeonographer_props = new Properties();
                // getResourceAsStream resolves the name relative to this class's package. If the
                // resource is absent, load fails on the null stream and the catch below handles
                // it.
                dungeonographer_props.load(this.getClass().getResourceAsStream("dungeonographer.properties"));
            } catch (Exception ex) {
                System.err.println("Unable to load properties.");
            }
        }

        hexMapPanel = hexmappanel;
        hexNumberSettings = settings;
        setLayout(new BorderLayout());
        JPanel mainpanel = new JPanel(new BorderLayout());

        // Only notes that are not location-based get the type and order controls.
        if (note.getType() != Note.Note_Type.LOCATION_BASED) {
            JPanel toppanel = new JPanel(new BorderLayout());
            JPanel typepanel = new JPanel();
            typepanel.add(new JLabel("Type:"));
            typeCombo = new JComboBox();
            typeCombo.addItem(Note.Note_Type.PREPENDED);
            typeCombo.addItem(Note.Note_Type.POSTPENDED);
            typeCombo.setSelectedItem(note.getType());
            typepanel.add(typeCombo);
            toppanel.add(typepanel, BorderLayout.WEST);
            JPanel orderpanel = new JPanel();
            orderpanel.add(new JLabel("Order:"));
            orderSpinner = new JSpinner();
            orderpanel.add(orderSpinner);
            orderSpinner.setValue(new Integer(note.getOrder()));
            toppanel.add(orderpanel, BorderLayout.EAST);
            toppanel.add(new JLabel("<html>Notes that are not location-based can either be prepended (appear<br>"
                    + "before the location-based notes) or postpended. The order of each<br>"
                    + "set of notes is determined by the assigned order number.</html>"), BorderLayout.SOUTH);
            mainpanel.add(toppanel, BorderLayout.NORTH);
        }

        JPanel titlepanel = new JPanel(new BorderLayout());
        titlepanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "Title"));
        titleField = new JTextField(note.getTitle());
        titlepanel.add(titleField, BorderLayout.CENTER);
        genTitleButton = new JButton("Regen Title");
        genTitleButton.addActionListener(this);
        titlepanel.add(genTitleButton, BorderLayout.EAST);
        linkField = new JTextField(note.getLink());
        JPanel linkpanel = makeLinkPanel("Link to Other Webpage/Image/Document", linkField);
        // makeGraphicLinkPanel creates graphicLabel, so it must run before anything calls
        // updateGraphicLabel, which Save does.
        JPanel graphiclinkpanel = makeGraphicLinkPanel("Link to Floorplan/Image", note.getGraphicLink());

        middlepanel = new JPanel(new BorderLayout());
        tabs = new JTabbedPane();

        Object description = note.getDescription();
        // A null title makes buildDescriptionTabs add a tab for every entry rather than replace
        // the selected one.
        buildDescriptionTabs(description, null);

        mainpanel.add(middlepanel, BorderLayout.CENTER);

        JPanel topwrapper = new JPanel(new BorderLayout());
        topwrapper.add(titlepanel, BorderLayout.NORTH);
        topwrapper.add(graphiclinkpanel, BorderLayout.CENTER);
        topwrapper.add(linkpanel, BorderLayout.SOUTH);
        mainpanel.add(topwrapper, BorderLayout.NORTH);

        JPanel savepanel = new JPanel();
        saveButton = new JButton("Save");
        saveButton.addActionListener(this);
        savepanel.add(saveButton);

        JPanel applypanel = new JPanel();
        deleteButton = new JButton("Delete");
        deleteButton.addActionListener(this);
        applypanel.add(deleteButton);

        JPanel closepanel = new JPanel();
        closeButton = new JButton("Close");
        closeButton.addActionListener(this);
        closepanel.add(closeButton);

        JPanel buttonpanel = new JPanel();
        buttonpanel.setLayout(new BorderLayout());

        buttonpanel.add(closepanel, BorderLayout.WEST);
        buttonpanel.add(applypanel, BorderLayout.CENTER);
        buttonpanel.add(savepanel, BorderLayout.EAST);

        JPanel autogenpanel = new JPanel(new BorderLayout());
        genButton = new JButton("(Re)Generate");
        genButton.addActionListener(this);
        // Both generate buttons are placed only where their handlers can act, and genTabButton is
        // created only for city map panels.
        if (hexMapPanel instanceof SquareMapPanel || hexMapPanel instanceof CityMapPanel) {
            autogenpanel.add(genButton, BorderLayout.EAST);

        }
        if (hexMapPanel instanceof CityMapPanel) {
            genTabButton = new JButton("Regenerate This Tab");
            genTabButton.addActionListener(this);
            autogenpanel.add(genTabButton, BorderLayout.WEST);
        }
        JPanel wrapperpanel = new JPanel(new BorderLayout());
        wrapperpanel.add(autogenpanel, BorderLayout.NORTH);
        wrapperpanel.add(buttonpanel, BorderLayout.SOUTH);

        mainpanel.add(wrapperpanel, BorderLayout.SOUTH);

        add(mainpanel, BorderLayout.CENTER);
        setSize(600, 600);
    }

    /**
     * Builds a bordered panel around the given field with Open and Edit buttons. The field is
     * final so that the anonymous listeners below can read and update it.
     */
    private JPanel makeLinkPanel(String bordertext, final JTextField linkfield) {
        /**
         * The link is either entered as a web address or picked with a
         * JFileChooser, so the field itself is not editable.
         */
        JPanel linkpanel = new JPanel(new BorderLayout());
        linkpanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), bordertext));
        linkfield.setEditable(false);
        linkpanel.add(linkfield, BorderLayout.CENTER);

        JButton openbutton = new JButton("Open");
        openbutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                String lf = linkfield.getText();
                // Text starting with "http" is handed to the desktop browser as a URI, and any
                // other non-null text is opened as a local file. URI.create throws
                // IllegalArgumentException for text it cannot parse.
                if (lf != null && lf.startsWith("http")) {
                    try {
                        Desktop.getDesktop().browse(URI.create(lf));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } else if (lf != null) {
                    File f = new File(lf);
                    try {
                        Desktop.getDesktop().open(f);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        JPanel jp = new JPanel();
        jp.add(openbutton);

        JButton editlinkbutton = new JButton("Edit");
        jp.add(editlinkbutton);
        editlinkbutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                String[] options = new String[]{"Web page", "Document/File", "Cancel"};
                // showOptionDialog returns the index of the chosen option: 0 for web page, 1 for
                // file, 2 for Cancel, or -1 when the dialog is closed. Only 0 and 1 lead to a
                // change.
                int selected = JOptionPane.showOptionDialog(null,
                        "Do you wish to link to a web page or open a document/file?", "Web Link or Document/File",
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                        null, options, "Web page");
                if (selected == 0) {
                    String val = JOptionPane.showInputDialog(null, "Enter the web page address:", "Enter Web Address", JOptionPane.QUESTION_MESSAGE);
                    // A null value means the input dialog was cancelled. An empty string is
                    // accepted and stored as the link.
                    if (val != null) {
                        // The link is written to the note at once rather than on Save, so Close
                        // does not undo it.
                        note.setLink(val);
                        linkfield.setText(val);
                    }
                } else if (selected == 1) {
                    // The chooser starts in Ographer.lastUsedDirectory, and nothing here updates
                    // that directory.
                    JFileChooser jfc = new JFileChooser(Ographer.lastUsedDirectory);
                    int val = jfc.showOpenDialog(null);
                    if (val == JFileChooser.APPROVE_OPTION) {
                        linkfield.setText(jfc.getSelectedFile().getAbsolutePath());
                        note.setLink(jfc.getSelectedFile().getAbsolutePath());
                    }
                }
            }
        });
        linkpanel.add(jp, BorderLayout.EAST);
        return linkpanel;
    }

    /**
     * The graphiclink argument only sets the label's first content. The Open button reads the
     * note's current graphic link each time it is pressed.
     */
    private JPanel makeGraphicLinkPanel(String bordertext, String graphiclink) {
        System.out.println("make note gl:" + note.getGraphicLink());
        JPanel linkpanel = new JPanel(new BorderLayout());
        linkpanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), bordertext));
        graphicLabel = new JLabel();
        updateGraphicLabel(graphiclink);
        linkpanel.add(graphicLabel);

        JButton openbutton = new JButton("Open");
        openbutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (note.getGraphicLink() != null) {
                    File f = new File(note.getGraphicLink());
                    try {
                        Desktop.getDesktop().open(f);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        JPanel jp = new JPanel();
        jp.add(openbutton);

        JButton editlinkbutton = new JButton("Edit");
        jp.add(editlinkbutton);
        editlinkbutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                JFileChooser jfc = new JFileChooser(Ographer.lastUsedDirectory);
                int val = jfc.showOpenDialog(null);
                if (val == JFileChooser.APPROVE_OPTION) {
                    // The label is not refreshed here. It shows the new file only after Save calls
                    // updateGraphicLabel.
                    note.setGraphicLink(jfc.getSelectedFile().getAbsolutePath());
                    System.out.println("1 note gl:" + jfc.getSelectedFile().getAbsolutePath());
                }
            }
        });
        linkpanel.add(jp, BorderLayout.EAST);
        return linkpanel;
    }

    /**
     * Shows a scaled thumbnail of the linked image in graphicLabel, or a text message when no
     * image can be loaded from the link.
     */
    private void updateGraphicLabel(String graphiclink) {
        BufferedImage bi = Ographer.getIconFromFile(this, graphiclink);
        if (bi == null) {
            String s = "Graphic not found.";
            // A null or empty link gets "No graphic set yet.", while a link that yields no image
            // gets "Graphic not found."
            if (graphiclink == null || "".equals(graphiclink)) {
                s = "No graphic set yet.";
            }
            graphicLabel.setText(s);
            graphicLabel.setIcon(null);
        } else {
            Image smallbi = bi;
            // Images wider than 400 or taller than 200 pixels are shrunk with their aspect ratio
            // kept, one dimension at a time.
            if (smallbi.getWidth(this) > 400 || smallbi.getHeight(this) > 200) {
                if (smallbi.getWidth(this) > 400) {
                    // Example: an 800 by 300 image becomes 400 wide and 300*400/800 = 150 high,
                    // which then passes the height check. Integer division truncates any fraction.
                    smallbi = smallbi.getScaledInstance(400, smallbi.getHeight(this) * 400 / smallbi.getWidth(this), Image.SCALE_DEFAULT);
                }
                if (smallbi.getHeight(this) > 200) {
                    // Example: a 300 by 600 image is narrow enough but too high, so it becomes
                    // 300*200/600 = 100 wide and 200 high.
                    smallbi = smallbi.getScaledInstance(smallbi.getWidth(this) * 200 / smallbi.getHeight(this), 200, Image.SCALE_DEFAULT);
                }
            }
            graphicLabel.setIcon(new ImageIcon(smallbi));
            graphicLabel.setText("");
        }
        // Marks the label for layout again, since its size changes between text and icon.
        graphicLabel.invalidate();
    }

    /**
     * Moves the frame to another map panel and takes that panel's hex number settings.
     */
    public void setHexMapPanel(MapPanel hmp) {
        hexMapPanel = hmp;
        if (hmp != null) {
            hexNumberSettings = hmp.data.getHexNumberSettings();
        }
        // When hmp is null, the previous settings are kept, and so is the frame title.
        if (hexNumberSettings != null) {
            setTitle(note.getTitle());
        }
    }

    /**
     * Builds one tab per description entry; lists whose first line is
     * tab-separated become tables. With a title given, only the selected
     * tab is replaced.
     */
    private void buildDescriptionTabs(Object description, String title) {
        // A plain string description is shown as the text of a "Description" tab. After this, the
        // code below only has to deal with a map.
        if (description instanceof String) {
            String desc = (String) description;
            description = new HashMap<String, Object>();
            ((HashMap<String, Object>) description).put("Description", desc);
        }
        Map<String, Object> descmap = (Map<String, Object>) description;

        for (String key : descmap.keySet()) {
            // With a title given, only the entry of that title is rebuilt; every other tab keeps
            // its component and the one stored for saving.
            if (title != null && !title.equals(key)) {
                continue;
            }
            Object descobj = descmap.get(key);
            if (descobj instanceof String) {
                JTextArea descriptionTextArea = new JTextArea((String) descmap.get(key), 15, 20);
                descriptionTextArea.setWrapStyleWord(true);
                descriptionTextArea.setLineWrap(true);
                if (title != null && title.equals(key)) {
                    // The selected tab's component is replaced, so this path assumes the entry
                    // being rebuilt is the selected tab. The genTabButton handler passes the
                    // selected tab's title to keep that true.
                    tabs.setComponentAt(tabs.getSelectedIndex(), descriptionTextArea);
                } else if (title == null) {
                    tabs.add(key, descriptionTextArea);
                }
                // Overwriting the map entry makes Save read the new component instead of the one
                // it replaced.
                descriptionTextAreas.put(key, descriptionTextArea);
            } else if (descobj instanceof List) {
                List<String> descstrings = (List<String>) descobj;
                // A first line containing a tab is taken as a header, and the list becomes a
                // table. Example: ["Name\tRole", "Guard\tGate"] gives the columns Name and Role
                // and one row Guard, Gate. An empty list falls to the else branch and gives an
                // empty text area.
                if (descstrings != null && descstrings.size() > 0 && descstrings.get(0).contains("\t")) {
                    Object[] header = descstrings.get(0).split("\t");
                    // One row per line after the header.
                    Object[][] rows = new Object[descstrings.size() - 1][header.length];
                    for (int i = 1; i < descstrings.size(); i++) {
                        // Each row is replaced by the split of its own line, so its cell count
                        // follows that line rather than the header.
                        rows[i - 1] = descstrings.get(i).split("\t");
                    }
                    DefaultTableModel dtm = new DefaultTableModel(rows, header);
                    final javax.swing.JTable table = new javax.swing.JTable(dtm);
                    JPanel p = new JPanel(new BorderLayout());
                    JScrollPane tablescrollpane = new JScrollPane(table);
                    p.add(tablescrollpane);

                    JButton addbutton = new JButton("Add Table Row");
                    // Appends a row with the text "new" in every column. It is saved like any
                    // other row.
                    addbutton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            DefaultTableModel model = (DefaultTableModel) table.getModel();
                            Object[] rowdata = new Object[model.getColumnCount()];
                            for (int i = 0; i < rowdata.length; i++) {
                                rowdata[i] = "new";
                            }
                            model.addRow(rowdata);
                        }
                    });

                    JPanel buttonpanel = new JPanel();
                    buttonpanel.add(addbutton);
                    p.add(buttonpanel, BorderLayout.SOUTH);

                    table.setFillsViewportHeight(true);
                    // The fixed minimum widths are applied only to six-column tables. Other tables
                    // keep the default widths.
                    if (table.getColumnCount() == 6) {
                        table.getColumnModel().getColumn(0).setMinWidth(100);
                        table.getColumnModel().getColumn(1).setMinWidth(80);
                        table.getColumnModel().getColumn(2).setMinWidth(80);
                        table.getColumnModel().getColumn(3).setMinWidth(50);
                        table.getColumnModel().getColumn(4).setMinWidth(120);
                        table.getColumnModel().getColumn(5).setMinWidth(150);
                    }
                    if (title != null && title.equals(key)) {
                        tabs.setComponentAt(tabs.getSelectedIndex(), p);
                    } else if (title == null) {
                        tabs.add(key, p);
                    }
                    // The table itself is stored, not its panel, so Save can read its model.
                    descriptionTextAreas.put(key, table);
                } else {
                    // A list without a tab-separated header is joined into one text with a newline
                    // after each line. Save then stores it as a string, so this entry changes from
                    // a list to a string.
                    String desc = "";
                    for (String d : (List<String>) descmap.get(key)) {
                        desc += d + "\n";
                    }
                    JTextArea descriptionTextArea = new JTextArea(desc, 15, 20);
                    descriptionTextArea.setWrapStyleWord(true);
                    descriptionTextArea.setLineWrap(true);
                    if (title != null && title.equals(key)) {
                        tabs.setComponentAt(tabs.getSelectedIndex(), descriptionTextArea);
                    } else if (title == null) {
                        tabs.add(key, descriptionTextArea);
                    }
                    descriptionTextAreas.put(key, descriptionTextArea);
                }
            }
            // This runs once for every key built. Adding the same tabs pane again only keeps it in the
            // center of the panel.
            middlepanel.add(tabs, BorderLayout.CENTER);
        }
    }

    /**
     * Each button has its own if statement matched by source identity. A handler that returns
     * early stops only its own button's action.
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == saveButton) {
            note.setTitle(titleField.getText());

            Map<String, Object> dtas = new HashMap<>();
            for (String key : descriptionTextAreas.keySet()) {
                Object dta = descriptionTextAreas.get(key);
                if (dta instanceof JTextArea) {
                    dtas.put(key, ((JTextArea) dta).getText());
                } else if (dta instanceof javax.swing.JTable) {
                    JTable table = (JTable) (dta);
                    // Committing an edit still in progress puts the typed value into the model
                    // before it is read.
                    if (table.getCellEditor() != null) {
                        table.getCellEditor().stopCellEditing();
                    }
                    TableModel tm = table.getModel();
                    List<String> strings = new ArrayList<>();
                    // Rebuilds the header line with column names joined by tabs and no trailing
                    // tab, the format buildDescriptionTabs parses when it builds a table.
                    String cols = "";
                    for (int j = 0; j < tm.getColumnCount() - 1; j++) {
                        cols += tm.getColumnName(j) + "\t";
                    }
                    cols += tm.getColumnName(tm.getColumnCount() - 1);
                    strings.add(cols);
                    for (int i = 0; i < tm.getRowCount(); i++) {
                        String vals = "";
                        for (int j = 0; j < tm.getColumnCount() - 1; j++) {
                            // Cells are joined with string concatenation, so a null cell is
                            // written as the text "null".
                            vals += tm.getValueAt(i, j) + "\t";
                        }
                        vals += tm.getValueAt(i, tm.getColumnCount() - 1);
                        strings.add(vals);
                    }
                    dtas.put(key, strings);
                }
            }
            // A plain description stays plain text; a description kept as tabs stays a map.
            note.setDescription(note.getDescription() instanceof String ? dtas.get("Description") : dtas);

            if (orderSpinner != null) {
                note.setOrder((Integer) orderSpinner.getValue());
            }
            if (typeCombo != null) {
                note.setType((Note.Note_Type) typeCombo.getSelectedItem());
            }

            // Refreshes the thumbnail, which picks up a graphic link changed with the Edit button.
            updateGraphicLabel(note.getGraphicLink());

            System.out.println("save note gl:" + note.getGraphicLink());

            // The note's order number is used as the insert position in the pre-notes or
            // post-notes list, or the end when it is past the list. Saving again first removes the
            // earlier entry.
            hexMapPanel.data.getPreNotesMap().remove(note);
            hexMapPanel.data.getPostNotesMap().remove(note);
            // A location-based note matches neither branch, so after the removals above it is in
            // neither list.
            if (note.getType() == Note.Note_Type.PREPENDED) {
                hexMapPanel.data.getPreNotesMap().add(Math.min(note.getOrder(), hexMapPanel.data.getPreNotesMap().size()), note);
            }
            if (note.getType() == Note.Note_Type.POSTPENDED) {
                hexMapPanel.data.getPostNotesMap().add(Math.min(note.getOrder(), hexMapPanel.data.getPostNotesMap().size()), note);
            }

            hexMapPanel.repaint();
        }
        if (ae.getSource() == closeButton) {
            // Close only hides the frame. Unsaved text stays in the widgets and is not written to
            // the note.
            setVisible(false);
        }
        if (ae.getSource() == deleteButton) {
            int confirm = JOptionPane.showConfirmDialog(this, "Are you sure you wish to delete this note?", "Confirm Delete", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            // 0 is JOptionPane.OK_OPTION. Cancel or closing the dialog keeps the note.
            if (confirm == 0) {
                setVisible(false);
                // Notes are keyed by their hex coordinates, or by their building's id on a city
                // map, so the note is removed by value.
                hexMapPanel.data.getNotesMap().values().remove(note);
                hexMapPanel.data.getPreNotesMap().remove(note);
                hexMapPanel.data.getPostNotesMap().remove(note);
                hexMapPanel.repaint();
                // The references are cleared only after their last use above, and dispose then
                // releases the window.
                hexNumberSettings = null;
                hexMapPanel = null;
                dispose();
            }
        }
        if (ae.getSource() == genButton) {
            // When Cityographer.FULL is false, a warning dialog is shown and nothing else happens.
            if (!Cityographer.FULL) {
                JOptionPane.showMessageDialog(this, "This is a pro version feature. If you find it useful, \n"
                        + "please buy the Pro version at http://www.pro-edition.example.",
                        "Pro Version Feature", JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Only city map panels get a new description. On other panels the button does nothing
            // after the check.
            if (hexMapPanel instanceof CityMapPanel) {
                Map<String, Object> datamap = GeneratorData.getNoteData(note.getBuildingType());
                if (datamap == null) {
                    datamap = new HashMap<>();
                    datamap.put("Description", "");
                    // Math.random() is in [0, 1), so the count is 1 to 6. The boolean argument is
                    // true about nine times in ten.
                    List<String> people = GeneratorData.getPerson((int) (Math.random() * 6) + 1, null, Math.random() < 0.9, 0.5);
                    datamap.put("People", people);
                }
                // The description is set on the note directly, without Save, and the frame closes
                // without rebuilding its tabs.
                note.setDescription(datamap);
                setVisible(false);
                dispose();
            }
        }
        if (ae.getSource() == genTitleButton) {
            if (!Cityographer.FULL) {
                JOptionPane.showMessageDialog(this, "This is a pro version feature. If you find it useful, please \n"
                        + "buy the Pro version at http://www.pro-edition.example.",
                        "Pro Version Feature", JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (hexMapPanel instanceof CityMapPanel) {
                // Only the text field changes. The note gets the new title when Save is pressed.
                titleField.setText(GeneratorData.getName(note.getBuildingType()));
            }
        }
        if (ae.getSource() == genTabButton && tabs != null) {
            if (!Cityographer.FULL) {
                JOptionPane.showMessageDialog(this, "This is a pro version feature. If you find it useful, please \n"
                        + "buy the Pro version at http://www.pro-edition.example.",
                        "Pro Version Feature", JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (hexMapPanel instanceof CityMapPanel) {
                System.out.println("NoteFrame actionPerformed genTabButton");
                Map<String, Object> m = GeneratorData.getNoteData(note.getBuildingType());
                // The selected tab's title names the entry to rebuild, matching the selected-index
                // replacement in buildDescriptionTabs.
                String title = tabs.getTitleAt(tabs.getSelectedIndex());
                // Nothing changes when the generator returns null. If the new map has no entry
                // with this title, the loop skips every key and the tab keeps its component.
                if (m != null) {
                    buildDescriptionTabs(m, title);
                }
            }
        } // end genTabButton if
    }

    /**
     * Recursively picks a random entry for each point listed under the key
     * in the dungeon properties and joins them into a description.
     */
    private String buildRoomDesc(String key) {
        // Reads keys of the form key.points, a comma-separated list, then key.point.num and
        // key.point.r for each point.
        String desc = "";
        String entries = dungeonographer_props.getProperty(key + ".points");
        if (entries != null && !entries.equals("")) {
            String[] parts = entries.split(",");
            for (String p : parts) {
                String snum = dungeonographer_props.getProperty(key + "." + p + ".num");
                if (snum != null) {
                    // The choice r runs from 1 to num. With num 3, Math.random()*3 is in [0, 3),
                    // so it truncates to 0, 1 or 2 before the +1. A num of 0 always gives 1, and a
                    // non-numeric num throws NumberFormatException.
                    int r = (int) (Math.random() * Integer.parseInt(snum)) + 1;
                    String s = dungeonographer_props.getProperty(key + "." + p + "." + r);
                    if (s != null && !s.equals("")) {
                        desc += s + "\n";
                    }
                    // Recursion runs even when the chosen text is missing, and it stops at a key
                    // with no .points entry. Example: for "room" with points "a" and a pick of 2,
                    // it appends room.a.2 and then reads room.a.2.points.
                    desc += buildRoomDesc(key + "." + p + "." + r);
                }
            }
        }
        return desc;
    }
}
