/* Stand-in for the LRecyclerView library (com.github.jdsjlzx), which no registry serves: only the members this app calls. */
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.ILoadMoreFooter;
import com.github.jdsjlzx.interfaces.IRefreshHeader;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

/**
 * A RecyclerView with pull-to-refresh (a drag down at the top moves the refresh header, release
 * past its trigger calls the refresh listener) and load-more (reaching the last item calls the
 * load-more listener and shows the footer).
 */
public class LRecyclerView extends RecyclerView {
    private static final float DRAG_RATE = 2f;

    public interface LScrollListener {
        void onScrollUp();
        void onScrollDown();
        void onScrolled(int distanceX, int distanceY);
        void onScrollStateChanged(int state);
    }

    private IRefreshHeader refreshHeader;
    private ILoadMoreFooter loadMoreFooter;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private LScrollListener lScrollListener;
    private boolean pullRefreshEnabled = true;
    private boolean refreshing;
    private boolean loadingData;
    private boolean noMore;
    private float lastY = -1;
    private int distanceX;
    private int distanceY;

    /**
     * Only a Context constructor exists here, so the view can be made in code but not inflated
     * from a layout, which needs the Context and AttributeSet constructor that the library's
     * LRecyclerView has.
     */
    public LRecyclerView(Context context) {
        super(context);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof LRecyclerViewAdapter) {
            LRecyclerViewAdapter wrapper = (LRecyclerViewAdapter) adapter;
            if (pullRefreshEnabled && refreshHeader != null) {
                wrapper.setRefreshHeader(refreshHeader.getHeaderView());
            }
            if (loadMoreFooter != null) {
                wrapper.setFooterView(loadMoreFooter.getFootView());
            }
        }
        super.setAdapter(adapter);
    }

    public void setRefreshHeader(IRefreshHeader header) {
        refreshHeader = header;
    }

    public void setLoadMoreFooter(ILoadMoreFooter footer) {
        loadMoreFooter = footer;
        footer.onReset();
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLScrollListener(LScrollListener listener) {
        lScrollListener = listener;
    }

    /** No more pages: the footer says so and reaching the end loads nothing more until a refresh. */
    public void setNoMore(boolean noMore) {
        loadingData = false;
        this.noMore = noMore;
        if (loadMoreFooter != null) {
            if (noMore) loadMoreFooter.onNoMore();
            else loadMoreFooter.onComplete();
        }
    }

    /** Ends a refresh or a load: pageSize is the number of items the load brought. */
    public void refreshComplete(int pageSize) {
        if (refreshing) {
            refreshing = false;
            if (refreshHeader != null) refreshHeader.refreshComplete();
        }
        if (loadingData) {
            loadingData = false;
            if (loadMoreFooter != null) {
                if (pageSize > 0) loadMoreFooter.onComplete();
                else loadMoreFooter.onNoMore();
            }
        }
    }

    private boolean isOnTop() {
        return refreshHeader != null && refreshHeader.getHeaderView().getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (lastY == -1) lastY = e.getRawY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float deltaY = (e.getRawY() - lastY) / DRAG_RATE;
                lastY = e.getRawY();
                if (pullRefreshEnabled && !refreshing && isOnTop()
                        && (deltaY > 0 || refreshHeader.getVisibleHeight() > 0)) {
                    refreshHeader.onMove(deltaY, deltaY);
                    return false;
                }
                break;
            }
            default:
                lastY = -1;
                if (pullRefreshEnabled && isOnTop() && refreshHeader.onRelease() && !refreshing) {
                    refreshing = true;
                    noMore = false;
                    if (refreshListener != null) refreshListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        distanceX += dx;
        distanceY += dy;
        if (lScrollListener != null) {
            if (dy > 0) lScrollListener.onScrollUp();
            else if (dy < 0) lScrollListener.onScrollDown();
            lScrollListener.onScrolled(distanceX, distanceY);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (lScrollListener != null) lScrollListener.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadMoreListener == null || loadingData || refreshing || noMore) return;
        LayoutManager lm = getLayoutManager();
        Adapter adapter = getAdapter();
        if (!(lm instanceof LinearLayoutManager) || adapter == null) return;
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        if (lm.getChildCount() > 0 && last >= adapter.getItemCount() - 1) {
            loadingData = true;
            if (loadMoreFooter != null) loadMoreFooter.onLoading();
            loadMoreListener.onLoadMore();
        }
    }
}
