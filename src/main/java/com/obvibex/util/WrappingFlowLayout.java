package com.obvibex.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A FlowLayout whose preferred size is that of its wrapped rows at the width its parent offers,
 * so a panel in a BorderLayout's north or south grows taller instead of cutting off its last
 * components.
 */
public class WrappingFlowLayout extends FlowLayout
{
	public Dimension preferredLayoutSize(Container target)
	{
		Container parent = target.getParent();
		// Until the parent has a width, as on the first layout pass, this falls back to
		// FlowLayout's single-row size.
		if (parent == null || parent.getWidth() <= 0)
			return super.preferredLayoutSize(target);
		Insets pin = parent.getInsets();
		synchronized (target.getTreeLock())
		{
			Insets in = target.getInsets();
			// Rows break where FlowLayout.layoutContainer breaks them.
			int maxwidth = parent.getWidth() - pin.left - pin.right - in.left - in.right - getHgap() * 2;
			int w = 0, h = 0, x = 0, rowh = 0;
			for (Component c : target.getComponents())
			{
				if (!c.isVisible())
					continue;
				Dimension d = c.getPreferredSize();
				// The x > 0 test puts a component wider than maxwidth alone on its own row, so an
				// empty row is never counted.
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
			// hgap and vgap are added on both sides to match the margins FlowLayout leaves around
			// the rows.
			return new Dimension(w + in.left + in.right + getHgap() * 2, h + in.top + in.bottom + getVgap() * 2);
		}
	}
}
