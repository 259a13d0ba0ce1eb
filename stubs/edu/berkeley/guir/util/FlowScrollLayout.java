/*
 * Stand-in for FlowScrollLayout of the outside library edu.berkeley.guir.util, which is not
 * available from any package registry. Own code with only the constructor the program calls:
 * it becomes the panel's layout and wraps the panel's components, flow style, to the width of
 * the scroll pane's viewport (the panel's parent), so the panel scrolls vertically only.
 */
package edu.berkeley.guir.util;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.obvibex.util.WrappingFlowLayout;

public class FlowScrollLayout extends WrappingFlowLayout
{
	public FlowScrollLayout(JScrollPane pane, final JPanel panel)
	{
		panel.setLayout(this);
		pane.getViewport().addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				panel.revalidate();
			}
		});
	}
}
