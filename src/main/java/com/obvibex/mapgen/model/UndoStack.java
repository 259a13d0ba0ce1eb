package com.obvibex.mapgen.model;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * The main stack for the undo/redo system. Keeps a list of all the
 * actions that you can undo and a marker for your current spot
 *
 */
public class UndoStack {

	List<UndoAction> actions = new ArrayList<UndoAction>();
	int currentMark; //should point to where the next undo action to go, this is higher than the redo action
	//Note if you just "did" something, currentMark points to nothing

	public static final int limit = 1000;

	public void add(UndoAction undoAction)
	{
		// Adding after an undo drops every redo entry at or above currentMark.
		while (currentMark < actions.size())
		{
			actions.remove(currentMark); //remove further "redo" options
		}

		actions.add(undoAction);

		// Only the newest 1000 entries are kept. For example, the 1001st add removes index 0.
		while (actions.size() > limit)
		{
			actions.remove(0);
		}

		// The mark ends past the new entry, so redo returns null and undo returns this action.
		currentMark=actions.size();


	}

	public UndoAction getCurrentActionUndo()
	{
		// Returns null when nothing is left to undo. Otherwise it steps the mark down one.
		if (actions.size() > 0 && currentMark > 0)
		{
			UndoAction ua = actions.get((currentMark-1));
			currentMark--;
			return ua;
		}

		return null;
	}

	/**
	 * Returns the last action, but does not pop the stack (or move marker)
	 */
	public UndoAction getCurrentActionNoPop()
	{
		if (actions.size() > 0 && currentMark > 0)
                {
                    return actions.get((currentMark - 1));
		}

		return null;
	}

	public UndoAction getCurrentActionRedo()
	{
		// Returns null when nothing is left to redo.
		if (currentMark < actions.size())
		{
			UndoAction ua = actions.get((currentMark));
			currentMark++;
			return ua;
		}

		return null;
	}



}
