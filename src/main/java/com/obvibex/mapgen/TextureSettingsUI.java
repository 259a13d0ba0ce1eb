/*
 * Builds a Swing editor for texture settings: the constructor turns each entry of the given map
 * into one row of widgets (key field, thumbnail, fallback colour chooser, filename field, file
 * chooser button and remove toggle) stacked in a one-column grid inside a scroll pane, with a
 * header above and the inherited button bar below. Rows are tracked by position in parallel lists,
 * so index i in each list belongs to the same row. getSettingsAsString turns those rows into
 * properties text, and actionPerformed sends the shared buttons to apply, close, add-row, save and
 * load, then asks the map panel to refresh.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.TextureSetting;
import com.obvibex.util.ColorChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class TextureSettingsUI extends SettingsUI implements ActionListener {

    private List<JButton> fileChooserButtons;
    /**
     * Filename fields, kept in step by index with keyTFList and fallbackColorChoosers;
     * getSettingsAsString reads all three at the same i, so every row must add to each list once
     * and in the same order.
     */
    private List<JTextField> fileTFs;
    private List<ColorChooser> fallbackColorChoosers;
    JPanel texturepanel;
    /**
     * Kept as a field so the add button can raise the row count before a new row is added.
     */
    GridLayout gridLayout;

    public TextureSettingsUI(Map<String, TextureSetting> textures) {

        keyTFList = new ArrayList<>();
        fileChooserButtons = new ArrayList<>();
        fileTFs = new ArrayList<>();
        fallbackColorChoosers = new ArrayList<>();
        removeButtonList = new ArrayList<>();

        //Create textures panel
        texturepanel = new JPanel();
        texturepanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK), "Customize Textures"));

        //one row per texture, single column
        gridLayout = new GridLayout(TextureSetting.TEXTURES.size(), 1);


        texturepanel.setLayout(gridLayout);
        int count = 0;

        // Rows appear in the map's key iteration order, and that order fixes the index order of
        // all the parallel lists.
        for (String key : textures.keySet()) {

            TextureSetting ts = textures.get(key);

            JPanel panel = createTexturePanel(count, ts);
            texturepanel.add(panel);

            count++;
        }

        //CREATE WINDOW PANEL WITH ABOVE CONTENT
        panel = new JPanel(new BorderLayout());

        // Labels and sizes pair up by position, six of each.
        String[] headerlabels = new String[]{"Key", "Image", "Fallback Color", "Filename", "File Chooser", "Remove?"};
        Dimension[] headerdimensions = new Dimension[]{new Dimension(80, 25), new Dimension(100, 25), new Dimension(30, 25),
            new Dimension(150, 25), new Dimension(100, 25),
            new Dimension(100, 25)};
        panel.add(createHeaderPanel(headerlabels, headerdimensions), BorderLayout.NORTH);


        // Wrapping the grid lets a long list of rows scroll.
        JScrollPane scrollpane = new JScrollPane();
        scrollpane.getViewport().add(texturepanel);
        panel.add(scrollpane, BorderLayout.CENTER);

        //Add buttons panel
        panel.add(createButtonsPanel(this), BorderLayout.SOUTH);
    }

    @Override
    public JPanel getPanel() {
        return panel;
    }

    /**
     * Builds one row and appends its widgets to the shared lists; it is called for each
     * constructor entry and for each added row, so list order matches panel order.
     */
    private JPanel createTexturePanel(int index, TextureSetting ts) {
        JPanel p = new JPanel();

        final JTextField keytf = new JTextField(ts.getName(), 15);
        keytf.setFont(smallFont);
        keytf.setPreferredSize(new Dimension(80, 25));
        p.add(keytf);
        keyTFList.add(keytf);

        //Image may be > 100 pixels, be sure to thumbnail
        Image image = ts.getImage();
        // Width is capped at 100 first, then height, keeping the aspect ratio; a 300x600 image is
        // asked for at 100x200, and then at 50x100 (100*100/200, integer division), with the
        // second step reading the scaled instance's sizes.
        if (image != null && image.getWidth(null) > 100) {
            image = image.getScaledInstance(100, 100 * image.getHeight(null) / image.getWidth(null), Image.SCALE_SMOOTH);
        }
        if (image != null && image.getHeight(null) > 100) {
            image = image.getScaledInstance(100 * image.getWidth(null) / image.getHeight(null), 100, Image.SCALE_SMOOTH);
        }
        // A null image, as in the placeholder row from the add button, shows a prompt instead of a
        // thumbnail.
        if (image != null) {
            p.add(new JLabel(new ImageIcon(image)));
        } else {
            p.add(new JLabel("Select & 'apply&close'."));
        }

        ColorChooser lcc = new ColorChooser("Color", ts.getFallbackColor(), new Dimension(30, 15), panel, null);
        lcc.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        p.add(lcc);
        fallbackColorChoosers.add(lcc);


        final JTextField filenametc = new JTextField(ts.getFilename(), 30);
        filenametc.setFont(smallFont);
        filenametc.setPreferredSize(new Dimension(80, 25));
        fileTFs.add(filenametc);
        p.add(filenametc);

        JButton fnbutton = new JButton("Click to select Image");
        fnbutton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {

                // Opens in the directory kept on a shared static field, so the last choice carries
                // across rows.
                JFileChooser fileChooser = new JFileChooser(Ographer.lastUsedDirectory);
                int returnVal = fileChooser.showSaveDialog(null);
                // Only cancel returns early; any other result goes on to read the selected file.
                if (returnVal == JFileChooser.CANCEL_OPTION) {
                    //CANCEL
                    return;
                }

                //Persist directory
                Ographer.lastUsedDirectory = fileChooser.getSelectedFile().getParentFile();

                // Only the filename field changes; this row's thumbnail stays as it was.
                filenametc.setText(fileChooser.getSelectedFile().getAbsolutePath());
            }
        });
        fnbutton.setFont(smallFont);
        fnbutton.setPreferredSize(new Dimension(100, 25));
        fileChooserButtons.add(fnbutton);
        p.add(fnbutton);

        final JToggleButton rb = new JToggleButton("    Remove    ");
        rb.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // The toggle's state lives in its label text, so this comparison must use the
                // exact padded string the button was created with.
                if (rb.getText().equals("    Remove    ")) {
                    rb.setText("To Be Removed");
                } else {
                    rb.setText("    Remove    ");
                }
            }
        });
        rb.setFont(smallFont);
        rb.setPreferredSize(new Dimension(100, 25));
        p.add(rb);
        // Goes into the inherited list at the same index as this row's other widgets.
        removeButtonList.add(rb);

        return p;
    }

    public void loadSettings(boolean clear) {
        // A null result leaves the window open and changes nothing; otherwise the propsdir entry
        // is dropped and the rest goes to parseSettings with clear passed through.
        Properties props = loadProperties(panel);
        if (props != null) {
            props.remove("propsdir");
            TextureSetting.parseSettings(this, props, clear);
            mapPanel.hexBar.updateStyledLinesPanel();
            mapPanel.repaint();

            close();
        }
    }

    @Override
    public String getSettingsAsString() {
        // Every row is written, including rows whose toggle reads "To Be Removed". With rows
        // "grass" and "water" the first line is "textures=grass" + tab + "water".
        StringBuilder sb = new StringBuilder("textures=");

        for (int i = 0; i < keyTFList.size(); i++) {
            sb.append(keyTFList.get(i).getText());

            //Append divider for all but last
            if (i < keyTFList.size() - 1) {
                sb.append("\t");
            }
        }

        sb.append("\n");
        for (int i = 0; i < keyTFList.size(); i++) {
            String symbolkey = keyTFList.get(i).getText();

            //<TextureName>.image=<filename>
            sb.append(symbolkey).append(".image=").append(fileTFs.get(i).getText()).append("\n");
            // getRGB packs alpha as well, so opaque black is written as -16777216.
            sb.append(symbolkey).append(".color=").append(fallbackColorChoosers.get(i).getSelectedColor().getRGB()).append("\n");
            // A path starting with /resources counts as built in; any other text, even an empty
            // filename, marks the texture custom.
            sb.append(symbolkey).append(".iscustom=").append(!fileTFs.get(i).getText().startsWith("/resources")).append("\n");
        }

        return sb.toString();
    }


    @Override
    public void actionPerformed(ActionEvent ae) {
        // These ifs are independent, so the save button runs this apply block and then the close
        // block, in that order.
        if (ae.getSource() == saveButton || ae.getSource() == applyButton) {
            // When the check returns null, nothing is parsed or refreshed, but the log line below
            // still prints.
            Properties miprops = checkAndApplySettings(panel);
            if (miprops != null) {
                TextureSetting.parseSettings(this, miprops, true);
                mapPanel.hexBar.updateStyledLinesPanel();
                mapPanel.hexBar.updateTextureOptions();
                mapPanel.updateTemplates();
                mapPanel.repaint();
            }
            System.out.println("TextureSettingsUI actionPerformed apply");
        }
        if (ae.getSource() == closeButton || ae.getSource() == saveButton) {
            close();
            System.out.println("TextureSettingsUI actionPerformed close");
        }
        if (ae.getSource() == addButton) {
            // Placeholder row: key "new", no image, black fallback and an empty filename, which
            // later serialises as iscustom=true.
            TextureSetting temp = new TextureSetting("new", null, Color.BLACK, false, "");
            JPanel jp = createTexturePanel(texturepanel.getComponentCount(), temp);

            // The row count grows before the panel is added so the new row gets its own grid cell;
            // revalidate makes the scroll view lay out again.
            gridLayout.setRows(gridLayout.getRows() + 1);
            texturepanel.add(jp);
            texturepanel.revalidate();
        }
        if (ae.getSource() == saveSettingsButton) {
            checkAndDoSaveSettings(panel);
            System.out.println("TextureSettingsUI actionPerformed save");
        }
        if (ae.getSource() == loadSettingsButton) {
            // While the static flag is false, loading only shows an information dialog and
            // returns.
            if (!Cityographer.FULL) {
                JOptionPane.showMessageDialog(panel.getParent(),
                        "This feature is only available in the pro version.\n\nIf you find this software useful, please consider purchasing the pro version.\nYou'll get this and other pro features and support further development.",
                        "Pro Version Feature", JOptionPane.INFORMATION_MESSAGE);
                return;

            }
            // Yes clears before loading and No merges; only Cancel aborts, so closing the dialog
            // (CLOSED_OPTION) is treated like No.
            int clear = JOptionPane.showConfirmDialog(getPanel(), "Do you wish to clear the current settings?", "Clear Settings?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (clear == JOptionPane.CANCEL_OPTION) {
                return;
            }
            loadSettings(clear == JOptionPane.YES_OPTION);
            System.out.println("TextureSettingsUI actionPerformed load");
            // These refreshes run even when loadSettings found no properties; on success
            // loadSettings has already updated the styled lines and repainted.
            mapPanel.hexBar.updateStyledLinesPanel();
            mapPanel.hexBar.updateTextureOptions();
            mapPanel.updateTemplates();
            mapPanel.repaint();
        }
    }
}
