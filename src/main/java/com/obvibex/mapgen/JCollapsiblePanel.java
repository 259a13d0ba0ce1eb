/*
 * A panel with a clickable title label that shows or hides a left-flowing content panel. It starts
 * collapsed, with a "+" prefix and its maximum height capped at 30. Each click flips the content's
 * visibility, swaps the prefix between "+" and "-", and restores or re-caps the maximum size.
 */
package com.obvibex.mapgen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class JCollapsiblePanel extends JPanel implements MouseListener {

	private JPanel titlePanel;
	private JPanel contentPanel;
	/**
	 * Read only in the constructor; after that, the content panel's visibility is the real state.
	 */
	private boolean collapsed=true;
	private String title;
	private JLabel titleLabel;
	private Dimension originalMax;
	
	public JCollapsiblePanel(String title){
		super();
		this.title=title;
		this.setLayout(new BorderLayout());
		titleLabel=new JLabel("+"+this.title);
		titleLabel.setBackground(Color.WHITE);
		titleLabel.setOpaque(true);
		titleLabel.addMouseListener(this);
		this.add(titleLabel,BorderLayout.NORTH);
		
		contentPanel=new JPanel();
		contentPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		this.add(contentPanel,BorderLayout.CENTER);
		// The maximum size is captured before capping so that expanding can restore it; collapsing
		// keeps its width.
		originalMax=this.getMaximumSize();
		this.setMaximumSize(new Dimension((int)originalMax.getWidth(),30));
		contentPanel.setVisible(collapsed?false:true);
	}

	public void addContent(Component c) {
		this.contentPanel.add(c);
		
	}

	/**
	 * Visibility is read before it is flipped, so the label and size set here describe the new
	 * state.
	 */
	public void mouseClicked(MouseEvent arg0) {
		if(!contentPanel.isVisible()){
			this.titleLabel.setText("-"+this.title);
			this.setMaximumSize(originalMax);
		}
		else{
			this.titleLabel.setText("+"+this.title);
			this.setMaximumSize(new Dimension((int)originalMax.getWidth(),30));
		}
		contentPanel.setVisible(!contentPanel.isVisible());
	}

	public void mouseEntered(MouseEvent arg0) {
		
	}

	public void mouseExited(MouseEvent arg0) {
		
	}

	public void mousePressed(MouseEvent arg0) {
		
	}

	public void mouseReleased(MouseEvent arg0) {
		
	}
	
}
