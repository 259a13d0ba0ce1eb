/*
 * Drives a generated world through the browser window. generateAllInfo builds the lists, a
 * pantheon is appended to the religions, and createAndDisplay builds the frame and tree. Nodes are
 * then selected as a click would select them, and the HTML for each is checked against its model
 * object. The frame is disposed in a finally block, so a failed assertion leaves no window open.
 */
package com.obvibex.worldbook;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class WorldBookTest
{
	/** Selects the node in the tree the way a click does and returns the HTML pane's text. */
	static String select(WorldBook wb, DefaultMutableTreeNode node)
	{
		// The text is read straight after the selection, so the pane must be updated on the
		// calling thread.
		wb.tree.setSelectionPath(new TreePath(node.getPath()));
		return wb.editPane.getText();
	}

	@Test
	void generatedWorldIsBrowsedNodeByNode()
	{
		WorldBook wb = new WorldBook();
		List<Information> info = wb.generateAllInfo();
		// a pantheon is random; add one so its gods can be browsed every time
		info.get(3).children.add(wb.generateReligionPantheon("English", info.get(2).children.get(0).getTitle()));
		wb.createAndDisplay(info);
		try
		{
			DefaultMutableTreeNode root = (DefaultMutableTreeNode)wb.tree.getModel().getRoot();
			assertEquals("[Intro, Nations, Cultures, Religions, Timelines]", Collections.list(root.children()).toString());
			DefaultMutableTreeNode nations = (DefaultMutableTreeNode)root.getChildAt(1);
			assertTrue(nations.getChildCount() >= 4);
			Nation n = (Nation)((DefaultMutableTreeNode)nations.getChildAt(0)).getUserObject();
			String html = select(wb, (DefaultMutableTreeNode)nations.getChildAt(0));
			assertTrue(html.contains(n.getName()) && html.contains("Government: " + n.getGovernment()), html);
			// a nation's extra cultures are other cultures than its first, even with few cultures
			for (Information i : info.get(1).children)
			{
				String[] cs = ((Nation)i).getCultures();
				// A set drops duplicates, so equal sizes mean no culture name repeats within a
				// nation.
				assertEquals(cs.length, new HashSet<>(Arrays.asList(cs)).size(), Arrays.toString(cs));
			}
			DefaultMutableTreeNode cultures = (DefaultMutableTreeNode)root.getChildAt(2);
			assertEquals(wb.cultures.size(), cultures.getChildCount());
			assertTrue(select(wb, (DefaultMutableTreeNode)cultures.getChildAt(0)).contains("Language is based on"));
			DefaultMutableTreeNode religions = (DefaultMutableTreeNode)root.getChildAt(3);
			// One child is left out of the count: the pantheon appended above, which the next step
			// reads as the last child.
			assertTrue(select(wb, religions).contains("This world has " + (religions.getChildCount() - 1) + " popular"));
			DefaultMutableTreeNode pantheon = (DefaultMutableTreeNode)religions.getLastChild();
			assertTrue(pantheon.getChildCount() >= 4);
			Religion god = (Religion)((DefaultMutableTreeNode)pantheon.getChildAt(0)).getUserObject();
			html = select(wb, (DefaultMutableTreeNode)pantheon.getChildAt(0));
			assertTrue(html.contains(god.getName() + " (Pantheon)") && html.contains("Holy Symbol: " + god.getHolySymbol()), html);
		}
		finally
		{
			wb.frame.dispose();
		}
	}
}
