package com.obvibex.util;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows each font family name of a combo box in its own font.
 */
public class FontCellRenderer extends DefaultListCellRenderer
{
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Each family name is shown in its own face, at the list font's size, in plain style.
		if (value != null)
			setFont(new Font(value.toString(), Font.PLAIN, list.getFont().getSize()));
		return this;
	}
}
