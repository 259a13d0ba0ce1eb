/*
 * Builds an editable table of map item settings with one row per entry in MapItem.mapItems: key,
 * display name, tags, image file with a chooser button, attribution and a remove toggle. Each
 * row's widgets are appended at the same index to a set of parallel lists. getSettingsAsString
 * reads those lists by index to turn every row not marked for removal into properties text. Save
 * and Apply pass the checked properties to MapItemSetting.parseSettings, then refresh the map's
 * hex bar and repaint. Add appends a blank row, and Load reparses a properties file chosen by the
 * user.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.MapItemSetting;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class MapItemSettingsUI extends SettingsUI implements ActionListener
{

    /**
     * Filled in the constructor with the keys of MapItem.mapItems, in that map's iteration order.
     */
    private List<String> miKeys = new ArrayList<String>();

    /**
     * Index i in these lists, and in the inherited keyTFList and removeButtonList, always belongs
     * to the same row, because createMapItemPanel appends to all of them in one call.
     */
    private List<JTextField> nameTFList, tagTFList, attributionTFList;
    private List<JTextField> fileTFList;
    private List<JButton> fileChooserButtonList;
    JPanel mapItemPanel;
    /**
     * Kept as a field so the Add button can raise its row count before appending a new row.
     */
    GridLayout gridLayout;

    public MapItemSettingsUI()
    {
        super();

        for (String s : MapItem.mapItems.keySet()) {
            miKeys.add(s);
        }

        // The lists must exist before any row is built, because createMapItemPanel appends to
        // them.
        keyTFList = new ArrayList<>();
        nameTFList = new ArrayList<>();
        tagTFList = new ArrayList<>();
        attributionTFList = new ArrayList<>();
        fileChooserButtonList = new ArrayList<>();
        fileTFList = new ArrayList<>();
        removeButtonList = new ArrayList<>();

        mapItemPanel = new JPanel();
        gridLayout = new GridLayout(MapItem.mapItems.size(), 1);
        mapItemPanel.setLayout(gridLayout);

        int count = 0;
        for(String key : MapItem.mapItems.keySet()) {
            MapItemSetting mis = MapItem.mapItems.get(key);
            JPanel panel = createMapItemPanel(count, mis);
            mapItemPanel.add(panel);
            count++;
        }

        // The inherited panel gets the column headers on top, the scrolling rows in the middle and
        // the buttons at the bottom.
        panel = new JPanel(new BorderLayout());
        panel.setLayout(new BorderLayout());

        String[] headerlabels = {"Key", "Display Name", "Tags", "Image Location", "File Chooser", "Attribution", "Remove It?" };
        // These widths match the preferred sizes set on each row's components in
        // createMapItemPanel, so the headers line up over their columns.
        Dimension[] headerdimensions = {new Dimension(90, 25), new Dimension(90, 25),
                new Dimension(110, 25), new Dimension(150, 25), new Dimension(100, 25),
                new Dimension(150, 25), new Dimension(90, 25)};

        panel.add(createHeaderPanel(headerlabels, headerdimensions), BorderLayout.NORTH);

        JScrollPane scrollpane = new JScrollPane();
        scrollpane.getViewport().add(mapItemPanel);
        this.panel.add(scrollpane, BorderLayout.CENTER);

        // This object is passed in as the listener, and its actionPerformed compares event sources
        // against the inherited buttons.
        panel.add(createButtonsPanel(this), BorderLayout.SOUTH);
    }

    /**
     * Builds one row from a setting and registers each widget in its list, so the order of calls
     * fixes each row's index.
     */
    private JPanel createMapItemPanel(int index, MapItemSetting mis) {
        JPanel p = new JPanel();

        JTextField keytf = new JTextField(mis.getKey());
        // Rows for existing items get a read-only key; only a row whose key is the literal "new",
        // as made by the Add button, lets the key be typed.
        if(!"new".equals(mis.getKey())) keytf.setEditable(false);
        keytf.setFont(smallFont);
        keytf.setPreferredSize(new Dimension(90, 25));
        p.add(keytf);
        keyTFList.add(keytf);


        JTextField nametf = new JTextField(mis.getName());
        nametf.setFont(smallFont);
        nametf.setPreferredSize(new Dimension(90, 25));
        p.add(nametf);
        nameTFList.add(nametf);

        JTextField tagtf = new JTextField(mis.getTags());
        tagtf.setFont(smallFont);
        tagtf.setPreferredSize(new Dimension(110, 25));
        p.add(tagtf);
        tagTFList.add(tagtf);

        // Declared final so the chooser listener below can write the chosen path into it.
        final JTextField fileTF = new JTextField(mis.getImageFileLocation());
        fileTF.setFont(smallFont);
        fileTF.setPreferredSize(new Dimension(150, 25));
        p.add(fileTF);
        fileTFList.add(fileTF);

        JButton fileButton = new JButton("Select File");
        fileButton.setFont(smallFont);
        fileButton.setPreferredSize(new Dimension(100, 25));
        p.add(fileButton);
        fileChooserButtonList.add(fileButton);
        fileButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);
                fc.setDialogTitle("Select graphic file:");

                int returnVal = fc.showOpenDialog(null);
                if(returnVal == JFileChooser.APPROVE_OPTION)
                {
                    try {
                        // getCanonicalFile can throw; the exception is then printed, and both the
                        // text field and the last used directory stay unchanged.
                        fileTF.setText(fc.getSelectedFile().getCanonicalFile().getPath());
                        Ographer.lastUsedDirectory = fc.getSelectedFile().getParentFile();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });



        JTextField attributiontf = new JTextField(mis.getAttribution());
        attributiontf.setFont(smallFont);
        attributiontf.setPreferredSize(new Dimension(150, 25));
        p.add(attributiontf);
        attributionTFList.add(attributiontf);

        // The label text is the only removal state; getSettingsAsString checks for "To Be
        // Removed", so both labels, padding included, must match exactly.
        final JToggleButton rb = new JToggleButton("    Remove    ");
        rb.setFont(smallFont);
        rb.setPreferredSize(new Dimension(90, 25));
        rb.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                if (rb.getText().equals("    Remove    "))
                {
                    rb.setText("To Be Removed");
                }
                else
                {
                    rb.setText("    Remove    ");
                }
            }
        });
        p.add(rb);
        removeButtonList.add(rb);

        return p;
    }

    public void loadSettings(boolean clear)
    {
        // loadProperties returns null when nothing is loaded, and then nothing else happens.
        Properties props = loadProperties(panel);
        if(props != null)
        {
            String propsdir = props.getProperty("propsdir");
            // propsdir is taken out before parsing, so the remaining entries handed to
            // parseSettings are the item settings; its value is passed as the base directory
            // instead.
            props.remove("propsdir");  //remove the propsdir property
            System.out.println("propsdir:" + propsdir);

            MapItemSetting.parseSettings(this, props, new File(propsdir), clear);

            mapPanel.hexBar.updateMapItems();
            mapPanel.repaint();

            close();

        } //end if props != null

    } //end loadSettings()


    /**
     * The first line lists kept keys after "mapitems=", which is 9 characters long, so only the
     * first key goes in with no tab. For example, rows "tree", "rock" and "hill", with "rock"
     * marked, give "mapitems=tree\thill" followed by four name, tags, file and attribution lines
     * for each kept key.
     */
    @Override
    public String getSettingsAsString()
    {
        StringBuilder sb = new StringBuilder();

        String keys = "mapitems=";
        for(int i = 0; i < keyTFList.size(); i++)
        {
            if (!removeButtonList.get(i).getText().equals("To Be Removed"))
            {
                String key  = keyTFList.get(i).getText();
                keys   += (keys.length() > 9? "\t":"") + key;
                sb.append(key + ".name="        +nameTFList.get(i).getText()).append("\n");
                sb.append(key + ".tags="        +tagTFList.get(i).getText()).append("\n");
                sb.append(key + ".file="        +fileTFList.get(i).getText()).append("\n");
                sb.append(key + ".attribution=" +attributionTFList.get(i).getText()).append("\n");
            }
        }

        return keys+"\n"+sb.toString();
    }


    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // Save also closes, and this check comes before the close check below, so a save applies
        // the settings before the window closes.
        if(ae.getSource() == saveButton || ae.getSource() == applyButton)
        {
            Properties miprops = checkAndApplySettings(panel);
            if(miprops != null)
            {
                // No base directory is given here, and clear is true.
                MapItemSetting.parseSettings(this, miprops, null, true);

                mapPanel.hexBar.updateMapItems();
                mapPanel.repaint();
            }
        }

        if(ae.getSource() == closeButton || ae.getSource() == saveButton)
        {
            close();
        }

        if(ae.getSource() == addButton)
        {
            MapItemSetting temp = new MapItemSetting("new","new","","","","",
                    "",null,null,null);

            JPanel jp = createMapItemPanel(mapItemPanel.getComponentCount(), temp);
            // The grid gets one more row before the new row is added, and revalidate lays out the
            // scroll view again.
            gridLayout.setRows(gridLayout.getRows()+1);
            mapItemPanel.add(jp);
            mapItemPanel.revalidate();

        }

        if(ae.getSource() == saveSettingsButton)
        {
            checkAndDoSaveSettings(panel);
        }

        if(ae.getSource() == loadSettingsButton) {
            if (!Cityographer.FULL)
            {
                JOptionPane.showMessageDialog(panel.getParent(),
                        "This feature is only available in the pro version.\n\n" +
                                "If you find this software useful, please consider purchasing the pro version.\n" +
                                "You'll get this and other pro features and support further development.",
                        "Pro Version Feature",
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            int clear = JOptionPane.showConfirmDialog(getPanel(), "Do you wish to clear the current settings?", "Clear Settings?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Yes clears and No keeps the current settings; closing the dialog returns
            // CLOSED_OPTION rather than CANCEL_OPTION, so it loads with clear set to false.
            if(clear == JOptionPane.CANCEL_OPTION)
                return;

            loadSettings(clear == JOptionPane.YES_OPTION);
        }
    } //end actionPerformed(ActionEvent ae)

} //end class MapItemSettingsUI
