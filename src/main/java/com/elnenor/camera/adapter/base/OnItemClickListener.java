/*
 * Callbacks get the item view and its adapter position, never NO_POSITION.
 */
package com.elnenor.camera.adapter.base;

import android.view.View;

/**
 * Taps and long presses on an item of a HorizontalRecyclerViewAdapter.
 */
public interface OnItemClickListener
{
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
