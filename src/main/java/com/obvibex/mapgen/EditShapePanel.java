/*
 * Builds a Swing side panel of controls for drawing and editing map shapes, and applies each
 * control change to the shape held in the static Contour.currentShape. The constructor creates
 * every control once and registers this panel as their listener. addPolygonControls and
 * addOvalControls then rebuild the visible set for the chosen tool. actionPerformed and
 * stateChanged branch on the event source: style edits go through setters on mapPanel.data, flag
 * edits are written straight into the shape's fields, and switching tools, Save and Select clear
 * currentShape. getIcon loads button images from class resources, and a button keeps its text
 * label when loading fails.
 */
package com.obvibex.mapgen;

import com.obvibex.mapgen.model.TextureSetting;
import com.obvibex.util.ColorChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel is the listener for all of its controls, so both callback methods tell controls apart
 * by comparing the event source by identity (==), not by command strings.
 */
public class EditShapePanel extends JPanel implements ActionListener, ChangeListener
{
    private static final long serialVersionUID = -3522965779272918013L;
    /**
     * Command buttons that the two layout methods place in mainPanel; shapeInstructionsButton
     * alone sits at the top of the BorderLayout and is never moved.
     */
    JButton shapeInstructionsButton,
            finishedButton, removeLastPointButton,
            deleteSelectedButton,
            moveShapeToFrontButton,
            moveShapeToBackButton;
    /**
     * Tool toggles that join the caller's ButtonGroup, so selecting one deselects the others and
     * any other buttons in that group.
     */
    JToggleButton placePolygonButton,
            placeOvalButton,
            selectShapeButton;

    /**
     * Color pickers whose change events reach stateChanged; each color is read only while its
     * matching radio button is selected.
     */
    ColorChooser borderColorChooser, fillColorChooser;

    /**
     * Separate ButtonGroups make fill mode, border mode and terrain placement each mutually
     * exclusive; the three checkboxes are independent flags copied onto the current shape.
     */
    private JRadioButton noFillRB, solidFillRB, textureFillRB, colorBorderRB, textureBorderRB, aboveTerrainRB, belowTerrainRB;
    private JCheckBox snapCB, roomOrCorridorCB, passableCB;

    /**
     * Every spinner uses an int SpinnerNumberModel, so getValue yields an Integer, which
     * stateChanged casts directly.
     */
    JSpinner borderWidthSpinner, fillOpacitySpinner, startAngleSpinner, extentAngleSpinner;
    /**
     * The texture lists hold the texture table's key strings; arcClosureList holds the labels that
     * actionPerformed turns into closure codes.
     */
    JComboBox<String> textureBorderList, textureFillList, arcClosureList;
    JComboBox<Line.Creation_Style> borderLineTypeCombo;

    private JPanel mainPanel;

    /**
     * Shared by all instances and set on the icon buttons so their two-line HTML labels stay
     * compact.
     */
    static Font smallFont = new Font("Arial", Font.PLAIN, 10);

    /**
     * Receives style edits through its data field; setMapPanel can replace it after construction.
     */
    private MapPanel mapPanel;

    /**
     * Adds only the three tool toggles to mainPanel; every other control is created and wired here
     * but appears only after addPolygonControls or addOvalControls runs. bg is the caller's group
     * for tool toggles.
     */
    public EditShapePanel(MapPanel mp, ButtonGroup bg) {
        this.mapPanel = mp;

        setLayout(new BorderLayout());
        shapeInstructionsButton = new JButton("Shape Instructions");
        add(shapeInstructionsButton, BorderLayout.NORTH);

        mainPanel = new JPanel();
        placePolygonButton = new JToggleButton("Polygon");
        placePolygonButton.addActionListener(this);
        bg.add(placePolygonButton);
        mainPanel.add(placePolygonButton);

        placeOvalButton = new JToggleButton("Oval");
        placeOvalButton.addActionListener(this);
        bg.add(placeOvalButton);
        mainPanel.add(placeOvalButton);

        aboveTerrainRB = new JRadioButton("Place Above Terrain");
        // These defaults (above terrain, color border, color fill) decide what getLayer,
        // getSelectedBorder and getSelectedFill report before the user touches anything.
        aboveTerrainRB.setSelected(true);
        aboveTerrainRB.addActionListener(this);
        belowTerrainRB = new JRadioButton("Below Terrain");
        belowTerrainRB.addActionListener(this);

        ButtonGroup btgroup = new ButtonGroup();
        btgroup.add(aboveTerrainRB);
        btgroup.add(belowTerrainRB);

        // BASIC is preselected; no listener is attached, so changing the creation style runs no
        // handler in this class.
        borderLineTypeCombo = new JComboBox<Line.Creation_Style>();
        borderLineTypeCombo.addItem(Line.Creation_Style.BASIC);
        borderLineTypeCombo.addItem(Line.Creation_Style.FRACTAL);
        borderLineTypeCombo.addItem(Line.Creation_Style.CURVE);
        borderLineTypeCombo.setSelectedIndex(0);

        colorBorderRB = new JRadioButton("Color Border:");
        colorBorderRB.setSelected(true);
        colorBorderRB.addActionListener(this);
        textureBorderRB = new JRadioButton("Texture Border:");
        textureBorderRB.addActionListener(this);
        ButtonGroup bgroup = new ButtonGroup();
        bgroup.add(colorBorderRB);
        bgroup.add(textureBorderRB);

        borderColorChooser = new ColorChooser("Shape Border Color", Color.BLACK, new Dimension(30, 30), this, this);
        borderColorChooser.addChangeListener(this);

        // The spinner holds screen units; stateChanged rescales the value by the hex height before
        // storing it.
        SpinnerNumberModel borderwidthspinnermodel = new SpinnerNumberModel(3, 0, 50, 1);//initial, min, max, step
        borderWidthSpinner = new JSpinner(borderwidthspinnermodel);
        borderWidthSpinner.addChangeListener(this);

        noFillRB = new JRadioButton("No Fill");
        noFillRB.addActionListener(this);
        solidFillRB = new JRadioButton("Color Fill:");
        solidFillRB.setSelected(true);
        solidFillRB.addActionListener(this);
        textureFillRB = new JRadioButton("Texture Fill:");
        textureFillRB.addActionListener(this);

        fillColorChooser = new ColorChooser("Shape Fill Color", Color.GRAY, new Dimension(30, 30), this, this);
        fillColorChooser.addChangeListener(this);

        ButtonGroup group = new ButtonGroup();
        group.add(noFillRB);
        group.add(solidFillRB);
        group.add(textureFillRB);


        snapCB = new JCheckBox("Snap to Quarter/Half/Vertex");
        snapCB.addActionListener(this);
        roomOrCorridorCB = new JCheckBox("Is Room/Corridor");
        roomOrCorridorCB.addActionListener(this);
        passableCB = new JCheckBox("Is Passable");
        passableCB.addActionListener(this);


        // Both lists show the same keys in the same order; each key is cast to String, so a
        // non-String key would throw ClassCastException here.
        Object[] textures = TextureSetting.TEXTURES.keySet().toArray();
        textureFillList = new JComboBox<String>();
        for (Object o : textures) {
            textureFillList.addItem((String) o);
        }
        textureFillList.addActionListener(this);
        textureBorderList = new JComboBox<String>();
        for (Object o : textures) {
            textureBorderList.addItem((String) o);
        }
        textureBorderList.addActionListener(this);

        // A percentage; stateChanged divides it by 100 so the stored opacity is a fraction.
        SpinnerNumberModel fillopacityspinnermodel = new SpinnerNumberModel(100, 0, 100, 1);//initial, min, max, step
        fillOpacitySpinner = new JSpinner(fillopacityspinnermodel);
        fillOpacitySpinner.addChangeListener(this);

        finishedButton = new JButton("Save");
        finishedButton.addActionListener(this);

        SpinnerNumberModel startanglespinnermodel = new SpinnerNumberModel(0, 0, 360, 1);//initial, min, max, step
        startAngleSpinner = new JSpinner(startanglespinnermodel);
        startAngleSpinner.addChangeListener(this);

        // The extent starts at 360 with the start at 0, so a new oval covers a full turn until
        // changed.
        SpinnerNumberModel extentanglespinnermodel = new SpinnerNumberModel(360, 0, 360, 1);//initial, min, max, step
        extentAngleSpinner = new JSpinner(extentanglespinnermodel);
        extentAngleSpinner.addChangeListener(this);

        // actionPerformed matches these labels by their text, so reordering them here does not
        // change the codes sent.
        String[] arcclosures = {"Open", "Chord", "Pie"};
        arcClosureList = new JComboBox<String>(arcclosures);
        arcClosureList.setSelectedIndex(0);
        arcClosureList.addActionListener(this);

        removeLastPointButton = new JButton("<html>Remove<br>Last Pt</html>");
        // getIcon returns null on any load failure; the null check leaves the HTML text as the
        // button's only face.
        BufferedImage removeptbi = getIcon("resources/removept.png");
        if (removeptbi != null)
            removeLastPointButton.setIcon(new ImageIcon(removeptbi));
        removeLastPointButton.setToolTipText("Remove Last Pt");
        removeLastPointButton.setFont(smallFont);
        removeLastPointButton.addActionListener(this);

        deleteSelectedButton = new JButton("<html>Delete<br>Selected Shape</html>");
        BufferedImage deletebi = getIcon("resources/delete.png");
        if (deletebi != null)
            deleteSelectedButton.setIcon(new ImageIcon(deletebi));
        deleteSelectedButton.setToolTipText("Deleted Selected Shape");
        deleteSelectedButton.setFont(smallFont);

        moveShapeToFrontButton = new JButton("<html>Move Shape<br>to Front</html>");
        BufferedImage tofrontbi = getIcon("resources/tofront.png");
        if (tofrontbi != null)
            moveShapeToFrontButton.setIcon(new ImageIcon(tofrontbi));
        moveShapeToFrontButton.setToolTipText("Move Shape to Front");
        moveShapeToFrontButton.setFont(smallFont);

        moveShapeToBackButton = new JButton("<html>Move Shape<br>to Back</html>");
        BufferedImage tobackbi = getIcon("resources/toback.png");
        if (tobackbi != null)
            moveShapeToBackButton.setIcon(new ImageIcon(tobackbi));
        moveShapeToBackButton.setToolTipText("Move Shape to Back");
        moveShapeToBackButton.setFont(smallFont);

        selectShapeButton = new JToggleButton("<html>Select<br>Shape</html>");
        BufferedImage selectbi = getIcon("resources/selectshape.png");
        if (selectbi != null)
            selectShapeButton.setIcon(new ImageIcon(selectbi));
        selectShapeButton.setToolTipText("Select Shape");
        selectShapeButton.setFont(smallFont);
        // This is a ChangeListener, not an ActionListener, so stateChanged runs on every change to
        // the button model, such as rollover, arming and pressing, and each one clears the current
        // shape.
        selectShapeButton.addChangeListener(this);
        bg.add(selectShapeButton);
        mainPanel.add(selectShapeButton);


        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Redirects only later data updates; the controls and their listeners stay as they are.
     */
    public void setMapPanel(MapPanel mp) {
        this.mapPanel = mp;
    }

    /**
     * Reloads both texture lists from the shared texture table, for example after textures are
     * added. The selected textures stay selected while they are still listed; the refill fires
     * the lists' action events.
     */
    public void updateTextures() {
        Object[] textures = TextureSetting.TEXTURES.keySet().toArray();
        // The selections are saved first because removeAllItems clears them. If a saved name is
        // gone, setSelectedItem leaves the first newly added item selected.
        Object fill = textureFillList.getSelectedItem(), border = textureBorderList.getSelectedItem();
        textureFillList.removeAllItems();
        for (Object o : textures) {
            textureFillList.addItem((String) o);
        }
        textureBorderList.removeAllItems();
        for (Object o : textures) {
            textureBorderList.addItem((String) o);
        }
        if (fill != null) textureFillList.setSelectedItem(fill);
        if (border != null) textureBorderList.setSelectedItem(border);

        validate();
    }

    /**
     * Rebuilds mainPanel for polygon editing. removeAll followed by re-adding the same control
     * instances moves them into fresh wrapper panels, so repeated calls do not duplicate controls.
     * Unlike the oval layout, this one has the border creation combo and removeLastPointButton,
     * and it leaves out roomOrCorridorCB and the angle and closure controls.
     */
    public void addPolygonControls() {
        mainPanel.removeAll();
        mainPanel.add(placePolygonButton);
        mainPanel.add(placeOvalButton);
        mainPanel.add(selectShapeButton);

        JPanel placementpanel = new JPanel();
        placementpanel.add(aboveTerrainRB);
        placementpanel.add(belowTerrainRB);
        JPanel borderlinetypepanel = new JPanel();
        JLabel borderlinetypelabel = new JLabel("Border Creation:");
        borderlinetypepanel.add(borderlinetypelabel);
        borderlinetypepanel.add(borderLineTypeCombo);
        mainPanel.add(borderlinetypepanel);

        JPanel colorborderpanel = new JPanel();
        colorborderpanel.add(colorBorderRB);
        colorborderpanel.add(borderColorChooser);
        mainPanel.add(colorborderpanel);
        JPanel textureborderpanel = new JPanel();
        textureborderpanel.add(textureBorderRB);
        textureborderpanel.add(textureBorderList);
        mainPanel.add(textureborderpanel);

        JPanel borderwidthpanel = new JPanel();
        JLabel borderwidthlabel = new JLabel("Border Width:");
        borderwidthpanel.add(borderwidthlabel);
        borderwidthpanel.add(borderWidthSpinner);
        mainPanel.add(borderwidthpanel);


        mainPanel.add(noFillRB);
        JPanel colorfillpanel = new JPanel();
        colorfillpanel.add(solidFillRB);
        colorfillpanel.add(fillColorChooser);
        mainPanel.add(colorfillpanel);
        JPanel texturefillpanel = new JPanel();
        texturefillpanel.add(textureFillRB);
        texturefillpanel.add(textureFillList);
        mainPanel.add(texturefillpanel);

        JPanel opacitypanel = new JPanel();
        JLabel fillopacitylabel = new JLabel("Fill Opacity:");
        opacitypanel.add(fillopacitylabel);
        opacitypanel.add(fillOpacitySpinner);
        mainPanel.add(opacitypanel);

        mainPanel.add(snapCB);
        mainPanel.add(passableCB);
        mainPanel.add(removeLastPointButton);
        mainPanel.add(deleteSelectedButton);
        mainPanel.add(moveShapeToFrontButton);
        mainPanel.add(moveShapeToBackButton);
        mainPanel.add(finishedButton);

        // The child list has changed, so validate lays out the panel again; without it the old
        // arrangement can remain on screen.
        mainPanel.validate();
    }

    /**
     * Oval version of the same rebuild. It adds the start angle, extent and closure controls and
     * the room/corridor flag, and leaves out the border creation combo and the remove-last-point
     * button.
     */
    public void addOvalControls() {
        mainPanel.removeAll();
        mainPanel.add(placePolygonButton);
        mainPanel.add(placeOvalButton);
        mainPanel.add(selectShapeButton);

        JPanel startanglepanel = new JPanel();
        startanglepanel.add(new JLabel("Start Angle:"));
        startanglepanel.add(startAngleSpinner);
        mainPanel.add(startanglepanel);
        JPanel extentanglepanel = new JPanel();
        extentanglepanel.add(new JLabel("Angle Extent:"));
        extentanglepanel.add(extentAngleSpinner);
        mainPanel.add(extentanglepanel);
        JPanel closurepanel = new JPanel();
        closurepanel.add(new JLabel("Closure:"));
        closurepanel.add(arcClosureList);
        mainPanel.add(closurepanel);

        JPanel placementpanel = new JPanel();
        placementpanel.add(aboveTerrainRB);
        placementpanel.add(belowTerrainRB);
        mainPanel.add(placementpanel);

        JPanel colorborderpanel = new JPanel();
        colorborderpanel.add(colorBorderRB);
        colorborderpanel.add(borderColorChooser);
        mainPanel.add(colorborderpanel);
        JPanel textureborderpanel = new JPanel();
        textureborderpanel.add(textureBorderRB);
        textureborderpanel.add(textureBorderList);
        mainPanel.add(textureborderpanel);

        JPanel borderwidthpanel = new JPanel();
        JLabel borderwidthlabel = new JLabel("Border Width:");
        borderwidthpanel.add(borderwidthlabel);
        borderwidthpanel.add(borderWidthSpinner);
        mainPanel.add(borderwidthpanel);

        mainPanel.add(noFillRB);
        JPanel colorfillpanel = new JPanel();
        colorfillpanel.add(solidFillRB);
        colorfillpanel.add(fillColorChooser);
        mainPanel.add(colorfillpanel);
        JPanel texturefillpanel = new JPanel();
        texturefillpanel.add(textureFillRB);
        texturefillpanel.add(textureFillList);
        mainPanel.add(texturefillpanel);

        JPanel opacitypanel = new JPanel();
        JLabel fillopacitylabel = new JLabel("Fill Opacity:");
        opacitypanel.add(fillopacitylabel);
        opacitypanel.add(fillOpacitySpinner);
        mainPanel.add(opacitypanel);

        mainPanel.add(snapCB);
        mainPanel.add(roomOrCorridorCB);
        mainPanel.add(passableCB);
        mainPanel.add(deleteSelectedButton);
        mainPanel.add(moveShapeToFrontButton);
        mainPanel.add(moveShapeToBackButton);
        mainPanel.add(finishedButton);

        mainPanel.validate();
    }

    /**
     * The accessors return the live components, so callers can attach listeners to them or change
     * their values directly.
     */
    public JToggleButton getPlacePolygonButton() {
        return placePolygonButton;
    }

    public JToggleButton getPlaceOvalButton() {
        return placeOvalButton;
    }

    public JButton getDeleteShapeButton() {
        return deleteSelectedButton;
    }

    public ColorChooser getBorderColorChooser() {
        return borderColorChooser;
    }

    // layer number the shape is drawn on: above or below the terrain
    public int getLayer() {
        if (aboveTerrainRB.isSelected())
            return 275;
        else
            return 225;
    }

    public boolean isSnap() {
        return snapCB.isSelected();
    }

    public boolean isRoomOrCorridor() {
        return roomOrCorridorCB.isSelected();
    }

    public boolean isPassable() {
        return passableCB.isSelected();
    }

    /**
     * setSelected on a checkbox fires no ActionEvent, so setting a box here does not make
     * actionPerformed copy the value back onto the current shape.
     */
    public void setIsRoomOrCorridor(boolean b) {
        roomOrCorridorCB.setSelected(b);
    }

    public void setIsPassable(boolean b) {
        passableCB.setSelected(b);
    }

    /**
     * Returns null for no fill, a Color for solid fill or the texture name String for texture
     * fill, so callers tell the cases apart by type. It also falls through to null when no fill
     * radio is selected.
     */
    public Object getSelectedFill() {
        if (noFillRB.isSelected())
            return null;
        else if (solidFillRB.isSelected())
            return fillColorChooser.getSelectedColor();
        else if (textureFillRB.isSelected())
            return textureFillList.getSelectedItem();
        return null;
    }

    /**
     * Returns a Color for a color border or a texture name String for a texture border, and null
     * only when neither radio is selected.
     */
    public Object getSelectedBorder() {
        if (colorBorderRB.isSelected())
            return borderColorChooser.getSelectedColor();
        else if (textureBorderRB.isSelected())
            return textureBorderList.getSelectedItem();
        return null;
    }

    public JSpinner getBorderWidthSpinner() {
        return borderWidthSpinner;
    }

    public JSpinner getFillOpacitySpinner() {
        return fillOpacitySpinner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // The property branches below apply only while a shape is current; with none, only the
        // control's own state changes.
        if (Contour.currentShape != null) {
            if (ae.getSource() == noFillRB
                    || ae.getSource() == solidFillRB
                    || ae.getSource() == textureFillRB
                    || ae.getSource() == textureFillList) {
                // Each repaint goes to the container five parents above this panel, so the panel
                // must be nested at least that deep whenever events arrive.
                mapPanel.data.setContourFill(Contour.currentShape, getSelectedFill());
                getParent().getParent().getParent().getParent().getParent().repaint();
            }
            if (ae.getSource() == textureBorderRB
                    || ae.getSource() == colorBorderRB
                    || ae.getSource() == textureBorderList) {
                mapPanel.data.setContourBorder(Contour.currentShape, getSelectedBorder());
                getParent().getParent().getParent().getParent().getParent().repaint();
            }

            // The layer is written directly on the shape, not through mapPanel.data like the fill
            // and border.
            if (ae.getSource() == aboveTerrainRB
                    || ae.getSource() == belowTerrainRB) {
                Contour.currentShape.layer = getLayer();
                getParent().getParent().getParent().getParent().getParent().repaint();
            }


            // The three flags go straight into the shape's fields and, unlike the style edits,
            // trigger no repaint.
            if (ae.getSource() == snapCB) {
                Contour.currentShape.snap = isSnap();
            }
            if (ae.getSource() == roomOrCorridorCB) {
                Contour.currentShape.isRoomOrCorridor = isRoomOrCorridor();
            }

            if (ae.getSource() == passableCB) {
                Contour.currentShape.passable = isPassable();
            }
        }

        // Runs even when no shape is current or the shape has no points; in that case it only
        // repaints. invalidate is called after the removal so the shape works from its shortened
        // point list.
        if (ae.getSource() == removeLastPointButton) {
            if (Contour.currentShape != null && Contour.currentShape.points.size() > 0) {
                Contour.currentShape.points.remove(Contour.currentShape.points.size() - 1);
                Contour.currentShape.invalidate();
            }
            getParent().getParent().getParent().getParent().getParent().repaint();
        }
        // Turns the label into a code: Pie gives 2, Chord gives 1, and Open or anything else gives
        // 0. For example, choosing Chord calls setContourClosure with 1.
        if (ae.getSource() == arcClosureList) {
            Object closure = arcClosureList.getSelectedItem();
            if ("Pie".equals(closure)) {
                mapPanel.data.setContourClosure(Contour.currentShape, 2);
            } else if ("Chord".equals(closure)) {
                mapPanel.data.setContourClosure(Contour.currentShape, 1);
            } else {
                mapPanel.data.setContourClosure(Contour.currentShape, 0);
            }
            getParent().getParent().getParent().getParent().getParent().repaint();
        }

        // The layout is rebuilt first, then currentShape is cleared, so later control changes do
        // not alter the shape that was being edited.
        if (ae.getSource() == placePolygonButton) {
            addPolygonControls();
            Contour.currentShape = null;
            getParent().getParent().getParent().getParent().getParent().repaint();
        }

        if (ae.getSource() == placeOvalButton) {
            addOvalControls();
            Contour.currentShape = null;
            getParent().getParent().getParent().getParent().getParent().repaint();
        }
        // Save only clears currentShape and writes nothing, because each edit was already applied
        // as it happened.
        if (ae.getSource() == finishedButton) {
            Contour.currentShape = null;
            getParent().getParent().getParent().getParent().getParent().repaint();
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Every branch below needs a current shape, so this early return also skips the select
        // toggle's clearing when nothing is current.
        if (Contour.currentShape == null) return;

        if (e.getSource() == borderColorChooser) {
            mapPanel.data.setContourBorder(Contour.currentShape, getSelectedBorder());
            getParent().getParent().getParent().getParent().getParent().repaint();
        }
        if (e.getSource() == fillColorChooser) {
            mapPanel.data.setContourFill(Contour.currentShape, getSelectedFill());
            getParent().getParent().getParent().getParent().getParent().repaint();
        }
        // For example, a spinner value of 3 with a hex height of 100 gives 3 * 300.0 / 100 = 9.0;
        // multiplying by 300.0 first makes the division floating point.
        if (e.getSource() == borderWidthSpinner) {
            // border width is scaled relative to the hex height
            mapPanel.data.setContourWidth(Contour.currentShape, (((Integer) borderWidthSpinner.getValue()) * 300.0) / MapPanel.getHexHeight());
            getParent().getParent().getParent().getParent().getParent().repaint();
        }
        if (e.getSource() == fillOpacitySpinner) {
            // For example, 75 becomes 0.75; the spinner bounds keep the result between 0.0 and
            // 1.0.
            mapPanel.data.setContourOpacity(Contour.currentShape, ((((Integer) fillOpacitySpinner.getValue()).intValue() * 1.0) / 100.0));
            getParent().getParent().getParent().getParent().getParent().repaint();
        }
        if (e.getSource() == startAngleSpinner) {
            // The angle is passed through unchanged as a whole number in the spinner's 0–360
            // range.
            mapPanel.data.setContourStartAngle(Contour.currentShape, ((Integer) startAngleSpinner.getValue()).intValue());
            getParent().getParent().getParent().getParent().getParent().repaint();
        }
        if (e.getSource() == extentAngleSpinner) {
            // The extent value goes to setContourEndAngle as it is: a start of 90 and an extent of
            // 180 send 90 and 180, not 270.
            mapPanel.data.setContourEndAngle(Contour.currentShape, ((Integer) extentAngleSpinner.getValue()).intValue());
            getParent().getParent().getParent().getParent().getParent().repaint();
        }
        if (e.getSource() == selectShapeButton) {
            Contour.currentShape = null;
            getParent().getParent().getParent().getParent().getParent().repaint();
        }
    }

    /**
     * Loads an image from a resource path relative to this class's package and picks the reader by
     * file suffix. Only .png, .gif and .jpg are handled, and any other suffix ends in null. Only
     * the first image, at index 0, is read.
     */
    protected BufferedImage getIcon(String fname) {
        ImageInputStream iis = null;
        try {
            // A missing resource gives a null stream, which MemoryCacheImageInputStream rejects
            // with IllegalArgumentException; the catch turns that into a printed trace and a null
            // result.
            iis = new MemoryCacheImageInputStream(getClass().getResourceAsStream(fname));
            if (fname.endsWith(".png")) {
                Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("png");
                // If no reader is registered for the suffix, control falls through to the final
                // return null without reporting anything.
                if (irs.hasNext()) {
                    ImageReader ir = irs.next();
                    ir.setInput(iis);
                    BufferedImage icon = ir.read(0);
                    return icon;
                }
            } else if (fname.endsWith(".gif")) {
                Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("gif");
                if (irs.hasNext()) {
                    ImageReader ir = irs.next();
                    ir.setInput(iis);
                    BufferedImage icon = ir.read(0);
                    return icon;
                }
            } else if (fname.endsWith(".jpg")) {
                Iterator<ImageReader> irs = ImageIO.getImageReadersBySuffix("jpg");
                if (irs.hasNext()) {
                    ImageReader ir = irs.next();
                    ir.setInput(iis);
                    BufferedImage icon = ir.read(0);
                    return icon;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("NO read:" + fname);
            return null;
        } finally {
            // The finally block closes the stream even after a successful return from the try;
            // ir.read has already decoded the whole image by then.
            try {
                if (iis != null) iis.close();
            } catch (Exception ignored) {
            }
        }
        return null;
    }


}
