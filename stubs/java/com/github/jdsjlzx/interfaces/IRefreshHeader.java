/* Stand-in for the LRecyclerView library (com.github.jdsjlzx), which no registry serves: only the members this app calls. */
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface IRefreshHeader {
    void onReset();
    void onPrepare();
    void onRefreshing();
    void onMove(float offSet, float sumOffSet);
    boolean onRelease();
    void refreshComplete();
    View getHeaderView();
    int getVisibleHeight();
    int getVisibleWidth();
}
