/*
 * Callback contract for item clicks in a RecyclerView list: a tap reports the clicked view, its
 * adapter position and its ViewHolder, and a long press reports the view and position only.
 */
package com.elnenor.setting.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemListener {
    void onItemClick(View v, int position, RecyclerView.ViewHolder vh);

    void onItemLongClick(View v, int position);
}
