/*
 * Fires an ActionEvent, with the group as source and a null command, only when a select or clear
 * call leaves a different model selected. It compares the selection before and after each
 * superclass call.
 */
package com.obvibex.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;

/**
 * A ButtonGroup that tells its action listeners, with itself as the event source, whenever its
 * selection changes.
 */
public class ButtonGroupWithListener extends ButtonGroup
{
	private List<ActionListener> listeners = new ArrayList<ActionListener>();

	public void addActionListener(ActionListener l)
	{
		listeners.add(l);
	}

	public void setSelected(ButtonModel m, boolean b)
	{
		ButtonModel old = getSelection();
		super.setSelected(m, b);
		// Compared by identity, so reselecting the selected button fires nothing.
		if (getSelection() != old)
			fireSelectionChanged();
	}

	public void clearSelection()
	{
		ButtonModel old = getSelection();
		super.clearSelection();
		// Clearing an empty group fires nothing.
		if (old != null)
			fireSelectionChanged();
	}

	private void fireSelectionChanged()
	{
		ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
		// Iterating a copy lets a listener add listeners without a
		// ConcurrentModificationException.
		for (ActionListener l : new ArrayList<ActionListener>(listeners))
			l.actionPerformed(ae);
	}
}
