/*
 * Hosts a horizontal RecyclerView that fills this FrameLayout and is wired to a caller-supplied
 * drag adapter, taking its item spacing and padding from the adapter's m_config. While the UI lock
 * is set, every touch event is intercepted here, so the list can neither scroll nor pass taps to
 * its items.
 */
package com.elnenor.camera.recyclerView;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.recycleview.AbsDragAdapter;
import cn.garmevio.recycleview.ListItemDecoration;

public class DragRecyclerLayout extends FrameLayout
{

    protected RecyclerView recyclerView;
    protected AbsDragAdapter adapter;
    protected LinearLayoutManager layoutManager;
    private boolean uiLocked = false;

    public DragRecyclerLayout(@NonNull Context context, @NonNull AbsDragAdapter adapter)
    {
        super(context);
        // Must be assigned before initView, which reads adapter.m_config for the decoration and
        // padding.
        this.adapter = adapter;
        initView(context);
    }

    private void initView(Context context)
    {
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListItemDecoration(adapter.m_config.def_item_l, 1));
        recyclerView.setPadding(adapter.m_config.def_parent_left_padding, adapter.m_config.def_parent_top_padding, adapter.m_config.def_parent_right_padding, adapter.m_config.def_parent_bottom_padding);
        // Lets items scroll under the padding instead of being clipped at its edge.
        recyclerView.setClipToPadding(false);
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(recyclerView, params);
    }

    public void setUILock(boolean lock)
    {
        uiLocked = lock;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if(uiLocked)
        {
            // Returning true claims the whole gesture, so the RecyclerView and its item views
            // receive none of it until the lock is cleared.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
