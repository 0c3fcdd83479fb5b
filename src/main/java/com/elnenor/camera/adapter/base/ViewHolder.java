/*
 * Caches child views by id in a SparseArray so repeat lookups skip findViewById. The setters do
 * nothing when the id is not found.
 */
package com.elnenor.camera.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A holder that finds the item's child views by id once and keeps them.
 */
public class ViewHolder extends RecyclerView.ViewHolder
{
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView)
    {
        super(itemView);
    }

    /**
     * The cast is unchecked, so asking for the wrong view type throws ClassCastException at the
     * caller's assignment.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id)
    {
        View view = views.get(id);
        if (view == null)
        {
            view = itemView.findViewById(id);
            // A null result is stored too, but get returns null for it, so a missing id is
            // searched again on each call.
            views.put(id, view);
        }
        return (T) view;
    }

    public void setText(int id, CharSequence text)
    {
        TextView view = getView(id);
        if (view != null)
        {
            view.setText(text);
        }
    }

    public void setTextColor(int id, int color)
    {
        TextView view = getView(id);
        if (view != null)
        {
            view.setTextColor(color);
        }
    }

    public void setVisible(int id, boolean visible)
    {
        View view = getView(id);
        if (view != null)
        {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
