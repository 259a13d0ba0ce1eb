/*
 * A button that shows a filled oval in its current colour and, when clicked, opens a separate
 * frame holding a JColorChooser with Save and Cancel buttons. The button listens to its own clicks
 * and to both popup buttons through one actionPerformed. The click opens or re-shows the frame and
 * remembers the click event. Save copies the chooser's colour into the button, replays that
 * remembered event to the external listener, notifies change listeners and disposes the frame.
 * Cancel only disposes the frame.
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

public class ColorChooser extends JButton implements ActionListener {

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
	 * Shared by every instance: when set before construction, each new button shows this icon
	 * instead of the "Color" text.
	 */
	public static Icon icon;

	public ColorChooser(String title, Color c, Dimension d, Container container, ActionListener al) {
		this.color = c;
		this.title = title;
		this.setText("Color");
		addActionListener(this);
		this.setPreferredSize(d);

		this.container = container;
		this.actionListener = al;
		this.setLayout(new FlowLayout());
		if (icon!=null)
		{
			// With an icon the title is cleared and the button is sized to the icon plus 4 pixels,
			// so a 16x16 icon gives a 20x20 button.
			this.title=null;
			setIcon(icon);
			this.setText("");
			setPreferredSize(new Dimension(icon.getIconWidth()+4, icon.getIconHeight()+4));
			setSize(new Dimension(icon.getIconWidth()+4, icon.getIconHeight()+4));
			setMinimumSize(new Dimension(icon.getIconWidth()+4, icon.getIconHeight()+4));
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == this) {
			displayPopup();
			// Stored so Save can pass the original click, not the Save press, to the external
			// listener.
			openActionEvent = e;
		}

		if (e.getSource() == saveButton) {
			color = jcc.getColor();

			if (actionListener != null)
				actionListener.actionPerformed(openActionEvent);

			changeListener.stateChanged(changeEvent);
		}
		// Both buttons discard the frame, so the next click rebuilds it around the then-current
		// colour.
		if (e.getSource() == saveButton || e.getSource() == cancelButton) {
			colorChooserFrame.setVisible(false);
			colorChooserFrame.dispose();
			colorChooserFrame = null;
		}
	}

	public Color getSelectedColor() {
		return color;
	}

	public void setSelectedColor(Color c) {
		color = c;
		setText("Color");
		repaint();
	}

	@Override
	public void paintComponent(Graphics g) 
	{
		super.paintComponent(g);
	}

	@Override
	public void paint(Graphics g) 
	{
		super.paint(g);

		// Without an icon, a 20x20 button gets an oval at (3,3) sized 13x13. With a 16x16 icon in
		// that button, it gets a 9x4 oval at (7,11), over the icon's lower right.
		g.setColor(color);
		if(icon!=null)
			g.fillOval( (this.getWidth()-icon.getIconWidth())/2 +icon.getIconWidth()/3, (this.getHeight()-icon.getIconHeight())/2-2 + icon.getIconHeight()*7/10, icon.getIconWidth()*3/5, icon.getIconHeight()*3/10);
		else
			g.fillOval(this.getWidth() / 6, this.getHeight() / 6, this.getWidth() * 4 / 6, this.getHeight() * 4 / 6);
	}

	public void setSecondaryTitle(String s) {
		this.title = s;
	}

	public void displayPopup() {
		// An existing frame is only re-shown and keeps its earlier chooser state.
		if (colorChooserFrame != null) {
			colorChooserFrame.setVisible(true);
			return;
		}

		colorChooserFrame = new JFrame("Color Chooser: " + title);
		colorChooserFrame.getContentPane().setLayout(new BorderLayout());
		jcc = new JColorChooser(color);
		jcc.setPreviewPanel(new JPanel());
		colorChooserFrame.getContentPane().add(jcc, BorderLayout.CENTER);
		
		//Remove all panels so our own swatch panel can be inserted first
		
		//Reorder the choosers in the popup
		AbstractColorChooserPanel accp[] = jcc.getChooserPanels();
		for(AbstractColorChooserPanel a : accp){
			System.out.println("a:"+a.getClass());
			jcc.removeChooserPanel(a);
		}
		
		jcc.addChooserPanel(new FixedSwatchChooserPanel(color)); //Fixed swatch panel always comes first
		for(AbstractColorChooserPanel a : accp){
			//Add all but the default swatch chooser
			if(!a.getClass().getName().contains("DefaultSwatch"))
				jcc.addChooserPanel(a);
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

		//sets popup to center of screen
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

		int w = colorChooserFrame.getSize().width;
		int h = colorChooserFrame.getSize().height;
		// For example, a 400x300 frame on a 1920x1080 screen goes to (760, 390).
		int x = (dim.width - w) / 2;
		int y = (dim.height - h) / 2;

		colorChooserFrame.setLocation(x, y);
		colorChooserFrame.setVisible(true);
	}
}
