/*
 * Keeps one static list position: save copies it into a lazily created ListState, restore copies
 * it back (doing nothing before any save), and reset zeroes it.
 */
package com.elnenor.album.picker;

public class ListStateHolder
{
    public static int position = 0;
    private static ListState state;

    public static void reset()
    {
        position = 0;
    }

    public static void restore()
    {
        if (state == null)
        {
            return;
        }
        position = state.getPosition();
    }

    public static void save()
    {
        if (state == null)
        {
            state = new ListState();
        }
        state.setPosition(position);
    }
}
