/*
 * Keeps a linear undo and redo history of action types, with a cursor on the latest applied entry
 * and -1 meaning none. Recording drops every entry above the cursor before appending, undo returns
 * the entry at the cursor and steps back, and redo steps forward and returns that entry. Calls out
 * of range return null and set the cursor to -1 for undo or to the last index for redo.
 */
package com.elnenor.edit.widget.portrait;

import java.util.ArrayList;

public class SlimActionInfo
{
    public enum ActionType
    {
        Manual,
        Tool
    }

    private ArrayList<ActionType> actions;
    private int cursor = -1;

    public SlimActionInfo()
    {
        actions = new ArrayList<>();
    }

    public void record(ActionType action)
    {
        // With [A, B, C] and cursor 0 after two undos, recording D removes C and B, leaving [A, D]
        // with cursor 1.
        for (int i = actions.size() - 1; i > cursor; i--)
        {
            if (i >= 0)
                actions.remove(i);
        }
        cursor++;
        actions.add(action);
    }

    public int getCursor()
    {
        return cursor;
    }

    public ActionType undo()
    {
        if (actions.size() <= 0 || cursor <= -1 || cursor > actions.size() - 1)
        {
            cursor = -1;
            return null;
        }
        return actions.get(cursor--);
    }

    public ActionType redo()
    {
        if (actions.size() <= 0 || cursor >= actions.size() - 1 || cursor < -1)
        {
            cursor = actions.size() - 1;
            return null;
        }
        return actions.get(++cursor);
    }

    public int getSize()
    {
        return actions.size();
    }

    public void clear()
    {
        if (actions != null)
        {
            actions.clear();
            cursor = -1;
        }
    }
}
