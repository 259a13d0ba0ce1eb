/*
 * Stand-in for FlowScrollLayout of the outside library edu.berkeley.guir.util, which is not
 * available from any package registry. Own code with only the constructor the program calls:
 * it becomes the panel's layout and wraps the panel's components, flow style, to the width of
 * the scroll pane's viewport, so the panel scrolls vertically only.
 */
package edu.berkeley.guir.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FlowScrollLayout extends FlowLayout
{
	private JScrollPane pane;

	public FlowScrollLayout(JScrollPane pane, final JPanel panel)
	{
		this.pane = pane;
		panel.setLayout(this);
		pane.getViewport().addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				panel.revalidate();
			}
		});
	}

	public Dimension preferredLayoutSize(Container target)
	{
		int width = pane.getViewport().getWidth();
		if (width <= 0)
			return super.preferredLayoutSize(target);
		synchronized (target.getTreeLock())
		{
			Insets in = target.getInsets();
			// Rows break where FlowLayout.layoutContainer breaks them.
			int maxwidth = width - in.left - in.right - getHgap() * 2;
			int w = 0, h = 0, x = 0, rowh = 0;
			for (Component c : target.getComponents())
			{
				if (!c.isVisible())
					continue;
				Dimension d = c.getPreferredSize();
				if (x > 0 && x + d.width > maxwidth)
				{
					w = Math.max(w, x);
					h += rowh + getVgap();
					x = 0;
					rowh = 0;
				}
				x += (x > 0 ? getHgap() : 0) + d.width;
				rowh = Math.max(rowh, d.height);
			}
			w = Math.max(w, x);
			h += rowh;
			return new Dimension(w + in.left + in.right + getHgap() * 2, h + in.top + in.bottom + getVgap() * 2);
		}
	}
}
