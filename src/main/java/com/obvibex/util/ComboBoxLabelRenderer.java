package com.obvibex.util;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows combo box items that are JLabels by their text and icon.
 */
public class ComboBoxLabelRenderer extends DefaultListCellRenderer
{
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// The superclass call sets the colours and the text from the value's toString(). For a
		// JLabel, its own text and icon then replace that text.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof JLabel)
		{
			setText(((JLabel)value).getText());
			setIcon(((JLabel)value).getIcon());
		}
		return this;
	}
}
