package com.obvibex.mapgen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An extension of UndoAction that stores a list of actions.
 */
public class UndoActionGroup extends  UndoAction {

    /**
     * Sub-actions are kept in the order they were added.
     */
    List<UndoAction> actions = new ArrayList<UndoAction>();

    public UndoActionGroup() {
        // Action, thing and object are all null, so a group must be detected before reading them.
        super(null,null,null);
    }

    public void addAction(UndoAction act )
    {
        actions.add(act);
    }

    public List<UndoAction> getActions()
    {
        // Returns the live list, not a copy.
        return actions;
    }



}
