/*
 * A button that paints its current colour as a filled oval and, when clicked, opens a separate
 * frame holding a JColorChooser. The same listener handles the button, Save and Cancel. Save
 * copies the chooser's colour into color and forwards the original opening event to the supplied
 * listener. Save and Cancel both dispose the frame and drop the reference. The next click
 * therefore builds a fresh chooser seeded with the current colour, while a frame that is still
 * open is just shown again.
 */
package com.obvibex.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.colorchooser.AbstractColorChooserPanel;

public class ColorChooser extends JButton implements ActionListener{

	JFrame colorChooserFrame = null;
	Color color = Color.WHITE;
	JButton saveButton;
	JButton cancelButton;
	JColorChooser jcc;
	ActionEvent openActionEvent = null;
	ActionListener actionListener;
	Container container;
	String title;
	/**
	 * Static, so it must be set before a button is built to take effect. With it set, the button
	 * shows only the icon, its title is cleared, and its size is the icon plus 4 pixels.
	 */
	public static Icon icon;

	public ColorChooser(String title, Color c, Dimension d, Container container, ActionListener al) {
		super();
		this.color = c;
		this.title = title;
		this.setText("Color");

		this.addActionListener(this);
		this.setPreferredSize(d);
		this.container = container;
		this.actionListener = al;
		this.setLayout(new FlowLayout());

		if (icon!=null) {
			this.title = null;
			this.setIcon(icon);
			this.setText("");
			this.setPreferredSize(new Dimension((int) icon.getIconWidth()+4,(int) icon.getIconHeight()+4));
			this.setSize(new Dimension((int) icon.getIconWidth()+4,(int) icon.getIconHeight()+4));
			this.setMinimumSize(new Dimension((int) icon.getIconWidth()+4,(int) icon.getIconHeight()+4));

		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this) {
			displayPopup();
			// Kept so that Save later passes on the event whose source is this button, not the
			// Save button.
			openActionEvent = e;
		}
		if (e.getSource()==saveButton) {
			color = jcc.getColor();
			if (actionListener != null) {
				actionListener.actionPerformed(openActionEvent);
			}
			changeListener.stateChanged(changeEvent);
		}
		// Disposing and nulling the frame makes displayPopup rebuild it next time, dropping any
		// unsaved choice.
		if (e.getSource() == saveButton || e.getSource() == cancelButton) {
			colorChooserFrame.setVisible(false);
			colorChooserFrame.dispose();
			colorChooserFrame = null;
		}

	}

	public Color getSelectedColor() {
		return color;
	}

	/**
	 * Repaints so the oval shows the new colour at once.
	 */
	public void setSelectedColor(Color c) {
		color = c;
		this.setText("Color");
		this.repaint();
	}

	@Override
	public void paintComponent( Graphics g ) {
		super.paintComponent(g);
	}

	@Override
	public void paint(Graphics g) {
		// The oval is drawn after the normal painting so it sits on top of the text or icon.
		super.paint(g);

		g.setColor(color);

		if (icon != null) {
			// With an icon, the oval lies in the lower part of the icon. For a 30x30 icon in a
			// 34x34 button, it is drawn at (12, 21) with size 18x9.
			g.fillOval(   ((getWidth() - icon.getIconWidth())/2) + ((int)icon.getIconWidth()/3)        ,((getHeight()-icon.getIconHeight())/2)-2 + (int)((icon.getIconHeight())*7/10) ,(int)icon.getIconWidth()*3/5, (int)icon.getIconHeight()*3/10);
		} else {
			// Without an icon, the oval is centred with a one-sixth margin. A 60x30 button gets an
			// oval at (10, 5) sized 40x20.
			g.fillOval((int) getWidth()/6,(int) getHeight()/6,(int)getWidth()*4/6, (int)getHeight()*4/6);
		}
	}

	public void setSecondaryTitle(String s) {
		title = s;
	}

	public void displayPopup() {
		// Reuses a frame that is already open instead of building a second one.
		if (colorChooserFrame != null ) {
			colorChooserFrame.setVisible(true);
			return;
		}

		colorChooserFrame = new JFrame("Color Chooser: " + title);
		colorChooserFrame.getContentPane().setLayout(new BorderLayout());
		jcc = new JColorChooser(color);
		jcc.setPreviewPanel(new JPanel());
		colorChooserFrame.getContentPane().add(jcc, BorderLayout.CENTER);

		//reorganize Color Chooser Panels
		AbstractColorChooserPanel accp[] = jcc.getChooserPanels();
		AbstractColorChooserPanel hsb = null;
		AbstractColorChooserPanel rgb = null;
		// Removes every default panel, keeping the RGB and HSB panels found by class name. The
		// fixed swatch panel, seeded with the current colour, is then added first, followed by RGB
		// and HSB if they were found.
		for (AbstractColorChooserPanel a : accp) {

			if (a.getClass().getName().contains("HSB")) {
				hsb = a;
			}
			if (a.getClass().getName().contains("RGB")) {
				rgb = a;
			}

			jcc.removeChooserPanel(a);
		}
		
		jcc.addChooserPanel(new FixedSwatchChooserPanel(color));

			if (rgb != null) {
				jcc.addChooserPanel(rgb);
			}
			if (hsb != null) {
				jcc.addChooserPanel(hsb);
			}
			

		JPanel buttonpanel = new JPanel();
		saveButton = new JButton("Save");
		saveButton.addActionListener(this);
		buttonpanel.add(saveButton);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		buttonpanel.add(cancelButton);
		colorChooserFrame.getContentPane().add(buttonpanel, BorderLayout.SOUTH);
		colorChooserFrame.pack();


		// Centres the packed frame on the screen.
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int w = colorChooserFrame.getSize().width;
		int h = colorChooserFrame.getSize().height;
		int x = (dim.width-w)/2;
		int y = (dim.height-h)/2;
		colorChooserFrame.setLocation(x, y);

		colorChooserFrame.setVisible(true);
	}
}
