/* Stand-in for the LRecyclerView library (com.github.jdsjlzx), which no registry serves: only the members this app calls. */
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface ILoadMoreFooter {
    void onReset();
    void onLoading();
    void onComplete();
    void onNoMore();
    View getFootView();
}
