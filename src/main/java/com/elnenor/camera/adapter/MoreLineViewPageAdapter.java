/*
 * Builds one ViewPager page per entry of a map keyed by page index ("0", "1", ...). Each page is
 * either a pull-to-refresh, two-column staggered list of BelriNorRes or a centred placeholder when
 * its list is empty. instantiateItem takes a pooled page view, or builds one with createPageView,
 * and bindPage then attaches a new item adapter and refresh handler; destroyItem returns views to
 * the pool. setPrimaryItem tracks the shown page for getCurrentRecyclerView. The shared refreshing
 * flag, set through setRefreshing and reported to the LoadingListener, blocks item clicks while a
 * refresh runs, and clicks and delete actions are forwarded to the PageItemListener.
 */
package com.elnenor.camera.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;

import com.elnenor.camera.widget.ImageLoadingView;
import com.elnenor.camera.widget.SpacesItemDecoration;
import com.elnenor.camera21lite.R;
import com.elnenor.content.widget.PushRefreshHeader;
import com.elnenor.resource.UserModeContext;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.adapter.BaseRecyclerAdapter;
import com.elnenor.setting.listener.ItemListener;
import com.elnenor.utils.CompatColorUtils;
import com.elnenor.utils.MediaUtils;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ToastUtil;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import app.cache.BaseCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Pager where each page is a two-column staggered list of BelriNorRes, or a centred placeholder
 * when that page's list is empty. Page views are recycled through recycleViews.
 */
public class MoreLineViewPageAdapter extends PagerAdapter {

    private Context context;
    /**
     * Page lists keyed by decimal page index; getItem only looks up keys below the map size, so
     * keys must run from "0" to size-1 without gaps to be reachable.
     */
    private HashMap<String, ArrayList<BelriNorRes>> pageData;
    /**
     * Set by setPrimaryItem and read by getCurrentRecyclerView.
     */
    private View currentView;
    /**
     * Detached page views, each still tagged with its PageHolder, reused first-in first-out by
     * instantiateItem.
     */
    private LinkedList<View> recycleViews;
    private ScrollIdleListener scrollListener;
    /**
     * volatile so a value written by setRefreshing on one thread is seen by click handlers running
     * on another.
     */
    private volatile boolean refreshing = false;
    private LoadingListener loadingListener;
    /**
     * Only holds the item adapter built by the most recent bindPage call.
     */
    private MoreLineViewImageAdapter imageAdapter;
    private PageItemListener itemListener;

    public MoreLineViewPageAdapter(Context context) {
        this.context = context;
        recycleViews = new LinkedList<>();
        pageData = new HashMap<>();
    }

    /**
     * Returns null for an index out of range or a missing key; e.g. with 3 entries, position 2
     * looks up "2" and position 3 returns null.
     */
    public ArrayList<BelriNorRes> getItem(int position) {
        if (position >= 0 && position < pageData.size()) {
            return pageData.get(String.valueOf(position));
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup group, int i, Object o) {
        if (o != null) {
            ViewGroup view = (ViewGroup) o;
            group.removeView(view);
            group.clearDisappearingChildren();
            if (view.getTag() instanceof PageHolder) {
                ((PageHolder) view.getTag()).recycled = true;
            }
            recycleViews.add(view);
        }
    }

    @Override
    public int getCount() {
        return pageData != null ? pageData.size() : 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup group, int position) {
        // This fresh holder is only kept when a new view is built; a pooled view brings its own
        // holder from its tag.
        PageHolder holder = new PageHolder();
        RelativeLayout pageView;
        if (recycleViews.size() == 0) {
            pageView = (RelativeLayout) createPageView(holder);
            pageView.setTag(holder);
        } else {
            pageView = (RelativeLayout) recycleViews.removeFirst();
            holder = (PageHolder) pageView.getTag();
        }
        // Reset before binding so a reused holder reads as live again.
        holder.recycled = false;
        bindPage(holder, position);
        group.addView(pageView);
        return pageView;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // Remembered so getCurrentRecyclerView can reach the list of the page the pager currently
        // shows.
        currentView = (View) object;
    }

    /**
     * Builds a page: a full-size LRecyclerView with id rv_more_line plus a hidden, centred
     * placeholder (image over text), both stored in the holder so bindPage can switch between
     * them.
     */
    private View createPageView(PageHolder holder) {
        RelativeLayout root = new RelativeLayout(context);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LRecyclerView recyclerView = new LRecyclerView(context);
        recyclerView.setId(R.id.rv_more_line);
        recyclerView.setHasFixedSize(false);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setRefreshHeader(new PushRefreshHeader(context));
        recyclerView.setPadding(ScreenScaleUtils.scaleByWidth1080(20), 0, ScreenScaleUtils.scaleByWidth1080(20), 0);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the manager does not close gaps between columns by itself;
        // onScrolled does that by invalidating span assignments when scrolling stops.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.addItemDecoration(new SpacesItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = ScreenScaleUtils.scaleByWidth1080(20);
                outRect.right = ScreenScaleUtils.scaleByWidth1080(20);
                outRect.bottom = ScreenScaleUtils.scaleByWidth1080(20);
                // Every item gets side and bottom spacing, and only adapter position 0 gets no top
                // spacing; e.g. position 0 gets top 0 while position 1 gets the same 20-unit top
                // as the rest.
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.top = 0;
                } else {
                    outRect.top = ScreenScaleUtils.scaleByWidth1080(20);
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutParams(rootParams);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {
                // A zero vertical delta counts as idle: the listener is told, and span assignments
                // are reset so the staggered layout re-lays items on its next pass.
                if (distanceY == 0) {
                    if (scrollListener != null) {
                        scrollListener.onScrollIdle(true);
                    }
                    layoutManager.invalidateSpanAssignments();
                } else {
                    if (scrollListener != null) {
                        scrollListener.onScrollIdle(false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(int state) {

            }
        });

        root.addView(recyclerView, rootParams);
        holder.recyclerView = recyclerView;

        RelativeLayout.LayoutParams placeHolderParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        placeHolderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout placeHolder = new LinearLayout(context);
        // Stays hidden until bindPage finds an empty list for the page.
        placeHolder.setVisibility(View.GONE);
        placeHolder.setGravity(Gravity.CENTER);
        placeHolder.setOrientation(LinearLayout.VERTICAL);
        root.addView(placeHolder, placeHolderParams);

        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_no_collectline);
        placeHolder.addView(imageView, imgParams);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(66);
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(CompatColorUtils.getColor(context, R.color.page_cameraline_8c8c8c));
        textView.setText(R.string.no_collect_line);
        placeHolder.addView(textView, textParams);
        holder.emptyView = placeHolder;

        return root;
    }

    /**
     * Replaces every page; the entries are copied into the adapter's own map while the lists
     * themselves stay shared, and null just empties the pager.
     */
    public void setData(HashMap<String, ArrayList<BelriNorRes>> data) {
        pageData.clear();
        if (data != null) {
            pageData.putAll(data);
        }
        // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild and rebind
        // every page.
        notifyDataSetChanged();
    }

    public void onClose() {

    }

    /**
     * Returns null when no page is primary yet or when the primary page shows the placeholder,
     * because its list is GONE then.
     */
    public RecyclerView getCurrentRecyclerView() {
        if (currentView != null) {
            RecyclerView recyclerView = currentView.findViewById(R.id.rv_more_line);
            if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
                return recyclerView;
            }
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and re-instantiate every page on
        // notifyDataSetChanged, so new data always reaches all pages.
        return POSITION_NONE;
    }

    private void bindPage(final PageHolder holder, final int position) {
        final ArrayList<BelriNorRes> items = getItem(position);
        // A page with no list leaves its views as they were last set.
        if (items == null) {
            return;
        }
        // An empty list shows the placeholder instead of the list.
        if (items.size() == 0) {
            holder.recyclerView.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.VISIBLE);
        } else {
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.emptyView.setVisibility(View.GONE);

            // A new item adapter on every bind, so a pooled page never shows the previous page's
            // items.
            imageAdapter = new MoreLineViewImageAdapter(context, items);
            imageAdapter.setOnItemClickListener(new ItemListener() {
                @Override
                public void onItemClick(View v, int pos, RecyclerView.ViewHolder vh) {
                    // Clicks are ignored while a refresh is running.
                    if (refreshing) {
                        return;
                    }
                    if (v instanceof ImageLoadingView) {
                        View m = ((ImageLoadingView) v).getRl_Mark();
                        if (m != null) {
                            // When the mark is hidden, the tap is forwarded with the page index
                            // and the item index; when it is visible, this tap only hides it.
                            if (m.getVisibility() == View.GONE) {
                                if (itemListener != null) {
                                    itemListener.onMarkClick(position, pos, v);
                                }
                            } else {
                                m.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                @Override
                public void onItemLongClick(View v, int pos) {

                }
            });
            imageAdapter.setOnDeleteListener(new MoreLineViewImageAdapter.OnDeleteListener() {
                @Override
                public void onDelete(BaseRecyclerAdapter.BaseViewHolder h, BelriNorRes res, int pos) {
                    if (itemListener != null) {
                        // Delete actions reach the listener's onItemClick together with the page
                        // holder and the same list the item adapter shows.
                        itemListener.onItemClick(h, holder, items, pos);
                    }
                }
            });
            LRecyclerViewAdapter adapter = new LRecyclerViewAdapter(imageAdapter);
            holder.recyclerView.setAdapter(adapter);
            // With no network the spinner stops at once; otherwise refreshing is set before the
            // task is queued, so clicks stay blocked until setRefreshing(false) is called.
            holder.recyclerView.setOnRefreshListener(() -> {
                if (!MediaUtils.NetworkUtils.isAnyNetworkConnected(context)) {
                    ToastUtil.show(context, R.string.network_worse);
                    holder.recyclerView.refreshComplete(0);
                } else {
                    setRefreshing(true);
                    // Here "this" is the adapter, because a lambda keeps the enclosing instance.
                    Context context = this.context;
                    AppUserMode select = SettingStorage.getAppUserMode();
                    // The connection is checked again just before queueing; if it has dropped, the
                    // toast shows and refreshing is cleared straight away.
                    if (MediaUtils.NetworkUtils.isAnyNetworkConnected(context)) {
                        UserModeContext modeContext = new UserModeContext(select);
                        // The task gets the adapter, a context built from the user mode read from
                        // settings, and this page's holder.
                        BaseCache.execute(new RefreshTask(this, context, modeContext, holder));
                    } else {
                        ToastUtil.show(context, R.string.network_worse);
                        setRefreshing(false);
                    }
                }
            });
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public void setItemListener(PageItemListener listener) {
        this.itemListener = listener;
    }

    public interface PageItemListener {

        void onMarkClick(int page, int index, View v);

        void onItemClick(BaseRecyclerAdapter.BaseViewHolder v, PageHolder h, ArrayList<BelriNorRes> items, int index);

    }

    public interface ScrollIdleListener {

        void onScrollIdle(boolean idle);

    }

    public interface LoadingListener {

        @WorkerThread
        void onLoadingChanged(boolean loading);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Per-page views kept in the page view's tag; recycled is true from destroyItem until the next
     * instantiateItem reuses the view.
     */
    public final class PageHolder {
        public boolean recycled;
        public LRecyclerView recyclerView;
        public LinearLayout emptyView;
    }

    /**
     * Stores the flag, then notifies the LoadingListener synchronously on the calling thread.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (loadingListener != null) {
            loadingListener.onLoadingChanged(refreshing);
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

}
