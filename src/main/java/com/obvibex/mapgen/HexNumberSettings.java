/*
 * Builds a Swing settings panel for hex number labels covering font face, colour, style and size,
 * placement, row and column order, start numbers, separator and zero padding. Each getter reads
 * the current control state and each setter writes it, so callers load and store settings through
 * these methods, not the controls. The Apply button asks the attached MapPanel to update its
 * templates, and the close branch hides the nearest enclosing JFrame. setMapPanel must be called
 * before Apply is pressed or getHexBorderColor is used, because both go through mapPanel.
 */
package com.obvibex.mapgen;

import com.obvibex.util.ColorChooser;
import com.obvibex.util.WrappingFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class HexNumberSettings implements ActionListener
{
    private JPanel panel = new JPanel();

    /**
     * Index values matching the item order in hexNumberTopBottomList; HEXES_BOTTOM is also used to
     * preselect Bottom.
     */
    public static final int HEXES_BOTTOM = 0;
    public static final int HEXES_TOP = 1;

    /**
     * Index values matching hexNumberXYYXList, Col Row then Row Col; the getters return the item
     * text, not these indices.
     */
    public static final int HEXES_XY = 0;
    public static final int HEXES_YX = 1;

    private ColorChooser hexNumberFontColorChooser;
    private JSpinner hexNumberFontSizeSpinner;
    private JComboBox hexNumberFontStyleList;
    private JComboBox hexNumberFontFaceList;

    private JComboBox hexNumberTopBottomList;
    private JComboBox hexNumberXYYXList;
    private JTextField hexNumberSeparatorTF;
    private JTextField hexNumberXStartTF;
    private JTextField hexNumberYStartTF;
    private JComboBox prePadZero;
    
    private JButton saveButton;
    private JButton applyButton;
    private JButton closeButton;

    /**
     * Sorted font family names without duplicates; must be filled before createHexNumberPanel
     * reads it.
     */
    Set<String> fontset;
    MapPanel mapPanel;

    /**
     * Collects the font families, builds the controls with defaults of dark grey, Arial, size 25
     * and plain, then assembles the visible panel with the apply row along the bottom.
     */
    public HexNumberSettings()
    {

        // getAllFonts returns one entry per face, so families repeat; the TreeSet collapses each
        // to one name and sorts them.
        Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        fontset = new TreeSet<String>();
        for(Font f : fonts)
        {
            fontset.add(f.getFamily());
        }



     JPanel hexnumberpanel = createHexNumberPanel(Color.DARK_GRAY, "Arial", 25, Font.PLAIN);

      JPanel applypanel = new JPanel();
     closeButton = new JButton("Close");
     closeButton.addActionListener(this);
     applyButton = new JButton("Apply");
        applyButton.addActionListener(this);
        applypanel.add(applyButton);

        panel.setLayout(new BorderLayout());


        JPanel buttonpanel = new JPanel();
        buttonpanel.setLayout(new BorderLayout());
        buttonpanel.add(applypanel, BorderLayout.EAST);

        panel = new JPanel(new BorderLayout());
        panel.add(hexnumberpanel, BorderLayout.NORTH);
        panel.add(buttonpanel, BorderLayout.SOUTH);
    }



    /**
     * Builds three titled groups stacked north, centre and south for font, position and
     * sequencing. It also assigns each control field, so the getters and setters work only after
     * it has run.
     */
    protected JPanel createHexNumberPanel(Color c, String face, int size, int style)
    {
        JPanel wp = new JPanel(new BorderLayout());


        JPanel fontpanel = new JPanel(new WrappingFlowLayout());
        fontpanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK), "Font Settings"));
        JPanel positionpanel = new JPanel(new WrappingFlowLayout());
        positionpanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK), "Position Settings"));
        JPanel sequencepanel = new JPanel(new WrappingFlowLayout());
        sequencepanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK), "Sequencing Settings"));

        hexNumberFontFaceList = new JComboBox();
        for(Object fs : fontset.toArray())
        {
            hexNumberFontFaceList.addItem(fs);
        }
        // On a non-editable combo box an unknown face leaves the selection on the first family
        // added.
        hexNumberFontFaceList.setSelectedItem(face);
        fontpanel.add(hexNumberFontFaceList);

        hexNumberFontColorChooser = new ColorChooser("Color", c, new Dimension(30,15), panel, null);
        hexNumberFontColorChooser.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        fontpanel.add(hexNumberFontColorChooser);

        hexNumberFontStyleList = new JComboBox();
        hexNumberFontStyleList.addItem("Plain");
        hexNumberFontStyleList.addItem("Bold");
        hexNumberFontStyleList.addItem("Italic");
        // The list starts on Plain and only exactly Font.BOLD or Font.ITALIC changes it, so the
        // combined bold-italic value 3 stays Plain.
        if(style == Font.BOLD)
        {
            hexNumberFontStyleList.setSelectedItem("Bold");
        } if(style == Font.ITALIC)
         {
             hexNumberFontStyleList.setSelectedItem("Italic");
        }
        fontpanel.add(hexNumberFontStyleList);

        // Allows 5 to 100 in steps of 1; SpinnerNumberModel throws IllegalArgumentException when
        // size is outside that range.
        SpinnerNumberModel fontsizespinnermodel = new SpinnerNumberModel(size,5,100,1);
        hexNumberFontSizeSpinner = new JSpinner(fontsizespinnermodel);
        fontpanel.add(hexNumberFontSizeSpinner);

        fontpanel.add(new JLabel("% of hex size"));

        positionpanel.add(new JLabel("Hex #'s on:"));
        hexNumberTopBottomList = new JComboBox();
        hexNumberTopBottomList.addItem("Bottom");
        hexNumberTopBottomList.addItem("Top");
        // Preselects by index, which relies on Bottom being item 0.
        hexNumberTopBottomList.setSelectedIndex(HexNumberSettings.HEXES_BOTTOM);
        positionpanel.add(hexNumberTopBottomList);

        positionpanel.add(new JLabel("Order #'s:"));
        hexNumberXYYXList = new JComboBox();
        hexNumberXYYXList.addItem("Col Row");
        hexNumberXYYXList.addItem("Row Col");
        hexNumberXYYXList.setSelectedIndex(HexNumberSettings.HEXES_XY);
        positionpanel.add(hexNumberXYYXList);
        
        sequencepanel.add(new JLabel("1st column #:"));
        hexNumberXStartTF = new JTextField("0", 2);
        sequencepanel.add(hexNumberXStartTF);

        sequencepanel.add(new JLabel("Row/Column separator:"));
        hexNumberSeparatorTF = new JTextField(".", 1);
        sequencepanel.add(hexNumberSeparatorTF);

        sequencepanel.add(new JLabel("1st row #:"));
        hexNumberYStartTF = new JTextField("0" ,2);
        sequencepanel.add(hexNumberYStartTF);

        String[] prePadOptions =
        {
            "No",
            "0",
            "00"
        };
        prePadZero = new JComboBox(prePadOptions);
        // Index 1 makes the single-zero option the default.
        prePadZero.setSelectedIndex(1);
        sequencepanel.add(new JLabel("Pre-pad #'s:"));
        sequencepanel.add(prePadZero);


        wp.add(fontpanel, BorderLayout.NORTH);
        wp.add(positionpanel, BorderLayout.CENTER);
        wp.add(sequencepanel, BorderLayout.SOUTH);

        return wp;
    }
    public void setMapPanel(MapPanel mp)
    {
        mapPanel = mp;
    }

    public JPanel getPanel()
    {
        return panel;
    }

    public int getHexNumberFontSize()
    {
        // The model was built from int values, so the spinner holds an Integer and the cast holds.
        return (Integer)hexNumberFontSizeSpinner.getValue();
    }
    public void setHexNumberFontSize(int i)
        {
            hexNumberFontSizeSpinner.setValue(new Integer(i));
        }

    public Color getHexNumberFontColor()
    {
        return hexNumberFontColorChooser.getSelectedColor();
    }

    public void setHexNumberFontColor(Color c)
            {
                hexNumberFontColorChooser.setSelectedColor(c);
            }

    /**
     * Returns the item text: "No", "0" or "00".
     */
    public String getPrePadOption()
    {
        return (String)prePadZero.getSelectedItem();
    }
    public void setPrePadOption(String s)
    {
        prePadZero.setSelectedItem(s);
    }
    public String getHexNumberFontFace()
    {
        return (String)hexNumberFontFaceList.getSelectedItem();
    }
    public void setHexNumberFontFace(String s)
    {
        hexNumberFontFaceList.setSelectedItem(s);
    }
    /**
     * Maps the item text back to Font constants, falling back to Font.PLAIN.
     */
    public int getHexNumberFontStyle()
    {
        if(hexNumberFontStyleList.getSelectedItem().equals("Plain"))
        {
            return Font.PLAIN;
        } else if(hexNumberFontStyleList.getSelectedItem().equals("Bold"))
        {
            return Font.BOLD;
        } else if(hexNumberFontStyleList.getSelectedItem().equals("Italic"))
        {
            return Font.ITALIC;
        }
        return Font.PLAIN;
    }
        /**
         * Any other value, such as bold-italic, leaves the current selection unchanged.
         */
        public void setHexNumberFontStyle(int i)
        {
            if(i == Font.PLAIN)
            {
                hexNumberFontStyleList.setSelectedItem("Plain");
            } else if(i == Font.BOLD)
            {
                hexNumberFontStyleList.setSelectedItem("Bold");
            } else if(i == Font.ITALIC)
            {
                hexNumberFontStyleList.setSelectedItem("Italic");
            }
        }
    public String getHexNumberOrder()
    {
        return (String)hexNumberXYYXList.getSelectedItem();
    }
    /**
     * Any other string leaves the selection as it is; a null argument throws NullPointerException
     * from equals.
     */
    public void setHexNumberOrder(String s)
        {
            if(s.equals("Col Row"))
            {
                hexNumberXYYXList.setSelectedItem("Col Row");
            } else if(s.equals("Row Col"))
            {
                hexNumberXYYXList.setSelectedItem("Row Col");
            }
        }
    public String getHexNumberTopBottom()
    {

        return (String)hexNumberTopBottomList.getSelectedItem();
    }
    /**
     * Same rule as the order setter: unknown strings are ignored and null throws.
     */
    public void setHexNumberTopBottom(String s)
    {
        if(s.equals("Bottom"))
        {
            hexNumberTopBottomList.setSelectedItem("Bottom");
        } else if(s.equals("Top"))
        {
            hexNumberTopBottomList.setSelectedItem("Top");
        }
    }

    /**
     * Any parse failure returns 0, including empty text, letters or surrounding spaces, since
     * parseInt does not trim; for example " 3" gives 0 while "3" gives 3.
     */
    public int getHexNumberXStart()
    {
        try
        {
            return Integer.parseInt(hexNumberXStartTF.getText());
        } catch(Exception e)
        {
            return 0;
        }
    }


    public void setHexNumberXStart(String s)
        {
            hexNumberXStartTF.setText(s);
        }

    /**
     * Same fallback as the column start: anything parseInt rejects returns 0.
     */
    public int getHexNumberYStart()
        {
            try
            {
                return Integer.parseInt(hexNumberYStartTF.getText());
            } catch(Exception e)
            {
                return 0;
            }
        }
    
       public void setHexNumberYStart(String s)
        {
            hexNumberYStartTF.setText(s);
        }
        /**
         * Returned exactly as typed, which may be empty or longer than one character.
         */
        public String getHexNumberSeparator()
        {
            return hexNumberSeparatorTF.getText();
        }
    public void setHexNumberSeparator(String s)
        {
            hexNumberSeparatorTF.setText(s);
        }
    /**
     * Delegates to the attached map panel, so setMapPanel must have been called.
     */
    public Color getHexBorderColor()
    {
        return mapPanel.getBorderColor();
    }


    /**
     * Two independent checks: Apply only refreshes the map templates, Close only hides the window,
     * and a source matching both save conditions would do both in that order.
     */
    @Override
    public void actionPerformed(ActionEvent ae)
    {
        if(ae.getSource() == saveButton || ae.getSource() == applyButton)
        {
            mapPanel.updateTemplates();
        }
        if(ae.getSource() == closeButton || ae.getSource() == saveButton)
         {
             // Walks up the parent chain to the nearest JFrame; if the panel is not inside one,
             // nothing is hidden.
             Container o = panel.getParent();
             while (o != null && !(o instanceof JFrame))
                 o = o.getParent();
             if (o != null)
                 o.setVisible(false);
         }
    }
}
