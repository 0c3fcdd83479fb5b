/*
 * Vertical layout holding an LRecyclerView with a pull-to-refresh header and a LoadingFooter. The
 * library's refresh and load-more events set the refreshing or loadingMore flag and are forwarded
 * to a RefreshCallback. Callers report completion through finishRefresh or finishLoad and clear
 * the flags with setRefreshing and setLoading. Rows that are SizedFrameLayouts get a parallax
 * shift of their image, recomputed on vertical scroll and from the child drawing-order hook.
 * setAdapter must run before the methods that use the wrapper adapter.
 */
package com.elnenor.content.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.utils.ScreenScaleUtils;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;

public class RefreshLoadLayout extends LinearLayout {

    /**
     * Computed once when the class loads, from ShareData.m_screenHeight at that moment. It is half
     * the screen height left after taking away the scaled 132 and 546. If both scale to themselves
     * on a 1920-high screen, (1920 - 132 - 546) / 2 = 621.
     */
    public static int scrollThreshold = (int) ((ShareData.m_screenHeight - ScreenScaleUtils.scaleByWidth1080(132) - ScreenScaleUtils.scaleByWidth1080(546)) / 2f);
    public static int listHeight = ShareData.m_screenHeight - ScreenScaleUtils.scaleByWidth1080(132);
    private RefreshCallback refreshListener;
    /**
     * Fraction of a row's distance from scrollThreshold by which its image is shifted.
     */
    private float parallaxRatio = 0.09f;
    /**
     * Number of rows that fit in listHeight, taking the scaled 546 as row height and truncating:
     * 1788 / 546.5 gives 3.
     */
    private int visibleItemCount = (int) (listHeight / (ScreenScaleUtils.scaleByWidth1080(546) + 0.5f));
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter wrapperAdapter;
    public TextView titleText;
    private LoadingFooter footView;
    /**
     * Set true when the list triggers refresh or load more. Only setRefreshing and setLoading
     * clear it.
     */
    private Boolean refreshing = false;
    /**
     * Set by the load-more event and cleared only through setLoading.
     */
    private boolean loadingMore = false;
    private boolean parallaxEnabled;
    public static int refreshState = 1;

    private int getTextViewTopMargin() {
        LayoutParams param = (LayoutParams) titleText.getLayoutParams();
        return param.topMargin;
    }

    public RefreshLoadLayout(Context context) {
        super(context);
        ScreenScaleUtils.scaleByWidth1080(100);
        parallaxEnabled = true;
        new ArrayList<Float>();
        initView();
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    public LoadingFooter getFootView() {
        return footView;
    }

    public RecyclerView.Adapter getInnerAdapter() {
        if (wrapperAdapter != null) {
            return wrapperAdapter.getInnerAdapter();
        } else
            return null;
    }

    public LRecyclerViewAdapter getLRecyclerViewAdapter() {
        return wrapperAdapter;
    }

    public LRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public int getRefreshState() {
        return refreshState;
    }

    /**
     * Wraps the adapter so the library can add its header and footer. setHeadView,
     * getInnerAdapter, finishRefresh and finishLoad need this wrapper to exist.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);
    }

    public void setHeadView(View view) {
        wrapperAdapter.addHeaderView(view);
    }

    public void setLayoutManager(LinearLayoutManager layout) {
        recyclerView.setLayoutManager(layout);
    }

    public void setLoading(Boolean showState) {
        loadingMore = showState;
    }

    public void setOnNetWorkErrorListener(final OnNetWorkErrorListener listener) {

        // Clicking first moves the footer to Loading, which clears this listener unless the footer
        // was already Loading, and then asks the listener to reload.
        footView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                footView.onLoading();
                listener.reload();
            }
        });
    }

    public void setRefreshCB(RefreshCallback listener) {
        refreshListener = listener;
    }

    public void setRefreshing(Boolean refreshing) {
        this.refreshing = refreshing;
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);

        recyclerView = new LRecyclerView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(params);
        recyclerView.setRefreshHeader(new PushRefreshHeader(getContext()));
        footView = new LoadingFooter(getContext(), RelativeLayout.CENTER_IN_PARENT);
        recyclerView.setLoadMoreFooter(footView);

        addView(recyclerView);

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is set only when a callback is registered; without one, the event does
                // nothing here.
                if (refreshListener != null) {
                    refreshing = true;
                    refreshListener.onRefresh2();
                }
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (refreshListener != null) {
                    loadingMore = true;
                    refreshListener.onLoadMore2();
                }
            }
        });

        recyclerView.addOnScrollListener(scrollListener);
        // Used as a hook rather than to reorder: it returns i unchanged and is consulted for each
        // child while drawing, so applyParallax can run several times per frame. When the item
        // count is at most visibleItemCount + 2, it runs on every call. Otherwise it runs only
        // when visibleItemCount + 1 or + 2 children are attached, for example 4 or 5 when
        // visibleItemCount is 3.
        recyclerView.setChildDrawingOrderCallback(new RecyclerView.ChildDrawingOrderCallback() {
            @Override
            public int onGetChildDrawingOrder(int childCount, int i) {

                if (recyclerView.getAdapter().getItemCount() <= visibleItemCount + 2) {
                    applyParallax(recyclerView);
                } else {
                    if (childCount == visibleItemCount + 1 || childCount == visibleItemCount + 2) {
                        applyParallax(recyclerView);
                    }
                }
                return i;
            }
        });
    }

    public Boolean getRefreshing() {
        return refreshing;
    }

    /**
     * Reports the new data count to the library and redraws the whole wrapped list. The refreshing
     * flag stays as it is until setRefreshing is called.
     */
    public void finishRefresh(int dataCount) {
        recyclerView.refreshComplete(dataCount);
        wrapperAdapter.notifyDataSetChanged();
    }

    /**
     * Both branches reduce to base + (scrollThreshold - top) * parallaxRatio, where base =
     * -(screenWidth - scaled 546) / 2. A row above the threshold pushes its image down, and a row
     * below pulls it up. With threshold 621, ratio 0.09 and base -267, a row at top 21 gets -267 +
     * 54 = -213, and one at top 821 gets -267 - 18 = -285. The image's params must be
     * FrameLayout.LayoutParams.
     */
    public void applyParallax(RecyclerView recyclerView) {
        int childCount = recyclerView.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View childView = recyclerView.getChildAt(i);
                if (childView instanceof SizedFrameLayout) {
                    SizedFrameLayout sizedFrameLayout = (SizedFrameLayout) childView;
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sizedFrameLayout.imageView.getLayoutParams();
                    int top = sizedFrameLayout.getTop();

                    if (top < scrollThreshold) {
                        int offset = scrollThreshold;
                        if (top < 0) {
                            offset = ((-top) + offset);
                        } else {
                            offset = (offset - top);
                        }
                        params.topMargin = (int) (-(ShareData.m_screenWidth - ScreenScaleUtils.scaleByWidth1080(546)) / 2f + offset * parallaxRatio);
                    } else {
                        params.topMargin = (int) (-(ShareData.m_screenWidth - ScreenScaleUtils.scaleByWidth1080(546)) / 2f - (top - scrollThreshold) * parallaxRatio);
                    }
                    sizedFrameLayout.imageView.setLayoutParams(params);
                }
            }
        }
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Horizontal-only movement is ignored. parallaxEnabled is set true in the constructor
            // and never changed here.
            if (parallaxEnabled && dy != 0) {
                applyParallax(recyclerView);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    public Boolean getLoadingMore() {
        return loadingMore;
    }

    /**
     * Same steps as finishRefresh; loadingMore stays set until setLoading is called.
     */
    public void finishLoad(int dataCount) {
        recyclerView.refreshComplete(dataCount);
        wrapperAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the library's refresh and load-more events forwarded by this layout.
     */
    public interface RefreshCallback {
        public void onRefresh2();
        public void onLoadMore2();
    };
}
