/*
 * Plain ViewHolder that only wraps the item view, shared by the album list and grid adapters.
 */
package com.elnenor.album;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MyHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> map = new SparseArray<>();

    public MyHolder(View itemView) {
        super(itemView);
    }
}
