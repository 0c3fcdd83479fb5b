/*
 * Shows a full-screen theme shop page: a title bar with a back button, one filter tab, and a
 * ViewPager whose page is a pooled ThemeLoadingView listing filter items fetched page by page
 * through ThemeResourceLoader. SetData must be called to create the filter section and start the
 * first load. dataCallback turns each response into ThemeItem entries and then updates page 0
 * through onRefreshFinished, onLoadMoreFinished or bindSection; pageNo decides whether new results
 * replace or extend the list. The shared loading flag makes refresh and load-more requests return
 * early while one is in flight. Tapping an item opens a ThemeIntroPage overlay, and its results,
 * EventCenter download events and back or swipe gestures feed the sticky needRefresh flag that is
 * finally handed to the ThemeSite.
 */
package com.elnenor.resourceShop;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.EventCenter;
import cn.garmevio.framework.IPage;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.config.AppConfigHolder;
import com.elnenor.config.ConfigKey;
import com.elnenor.config.IResourceConfig;
import com.elnenor.config.ResourceConfigProxy;
import com.elnenor.content.widget.RefreshLoadLayout;
import com.elnenor.resource.ResType;
import com.elnenor.resource2.ThemeFilterRes;
import com.elnenor.resource2.remote.ResultCallback;
import com.elnenor.resource2.remote.ThemeResourceLoader;
import com.elnenor.resource2.bean.ListBean;
import com.elnenor.resource2.bean.ResourceResponse;
import com.elnenor.resource2.bean.ThemeBeanNetwork;
import com.elnenor.resource2.cache.ThemeFilterResManager;
import com.elnenor.resourceShop.entity.ResDownMsg;
import com.elnenor.resourceShop.site.ThemeIntroSite;
import com.elnenor.resourceShop.site.ThemeSite;
import com.elnenor.resourceShop.view.ThemeLoadingView;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.MediaUtils;
import com.elnenor.utils.ToastUtil;
import com.elnenor.utils.TouchScaleListener;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

import retrofit2.Call;

import app.cache.BaseCache;
import app.theme.ThemeColors;

/**
 * A frame-style IPage: the content stack is added first, and the intro overlay is added later on
 * top of it.
 */
public class ThemePage extends IPage {
    /**
     * The constructor's site cast to ThemeSite; onBack and onExit report to it with a need_refresh
     * entry.
     */
    private ThemeSite shopSite;
    /**
     * Non-null only while the intro overlay is attached. onBack, onActivityResult_2 and the
     * edge-swipe check all look at it first.
     */
    private ThemeIntroPage introPage;
    /**
     * Created lazily by getResourceConfigProxy and then reused for every request made by this
     * page.
     */
    private ResourceConfigProxy configProxy;

    //region widgets
    private ImageView backButton;
    /**
     * Tapping it moves the pager to page 0, which holds the filter section.
     */
    private RelativeLayout filterTab;
    private TextView filterTitle;
    private View redDot;
    /**
     * The pager's page count follows the size of sections. It has no pages until SetData adds the
     * filter section.
     */
    private ViewPager pager;
    //endregion

    @NonNull private ArrayList<ResItemList> sections = new ArrayList<>();
    /**
     * The same object as sections.get(0) after requestData. A page-1 result replaces its items,
     * and a later page appends to them.
     */
    private ResItemList<ThemeItem> filterSection;
    /**
     * Pages detached by destroyItem wait here and are reused by instantiateItem. A reused page
     * keeps the adapter and loading mode it already had.
     */
    @NonNull private ArrayList<ThemeLoadingView> pagePool = new ArrayList<>();
    /**
     * Position of the last clicked item. Download events and intro results redraw this row with
     * notifyItemChanged.
     */
    private int selectedIndex = -1; //Intro 的索引
    /**
     * Once set true it never goes back to false in this class. It is passed to the intro page and
     * to the site on back and exit.
     */
    private boolean needRefresh = false; //记录是否有下载或删除操作


    /**
     * The site must be a ThemeSite, or the cast throws ClassCastException. Views are built and the
     * event listener is registered here, but no data is requested until SetData runs.
     */
    public ThemePage(Context context, BaseSite site) {
        super(context, site);
        shopSite = (ThemeSite) site;
        setBackgroundColor(ThemeColors.getWhite());
        initViews();
        registerListener();
    }

    /**
     * Builds a vertical stack of title bar, tab row and pager. The pager starts empty because
     * sections has no entries yet.
     */
    private void initViews(){
        LinearLayout vLay = new LinearLayout(getContext());
        vLay.setOrientation(LinearLayout.VERTICAL);
        addView(vLay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout titleBar = new RelativeLayout(getContext());
        titleBar.setId(R.id.title_bar);
        titleBar.setBackgroundColor(ThemeColors.getWhite());
        // The title bar is pushed down by the real status bar height only on notched screens;
        // otherwise the extra margin is 0.
        int statusH = ShareData.m_HasNotch ? ShareData.m_realStatusBarHeight : 0;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByHeight1920(132));
        lp.topMargin += statusH;
        vLay.addView(titleBar, lp);

        backButton = new ImageView(getContext());
        ThemeColors.applyBlackTint(getContext(), backButton);
        backButton.setId(R.id.iv_back);
        backButton.setImageResource(R.drawable.ic_theme_page_back);
        int padding = ScreenScaleUtils.scaleByWidth1080(30);
        backButton.setPadding(padding, ScreenScaleUtils.scaleByHeight1920(24),
                padding, ScreenScaleUtils.scaleByHeight1920(24));
        // Both the back button and the filter tab share clickListener, which tells them apart by
        // comparing view identity.
        backButton.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(backButton, lp2);

        LinearLayout layContainer = new LinearLayout(getContext());
        layContainer.setOrientation(LinearLayout.HORIZONTAL);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(ScreenScaleUtils.scaleByWidth1080(40), ScreenScaleUtils.scaleByHeight1920(15), 0, 0);
        vLay.addView(layContainer, lp);

        filterTab = new RelativeLayout(getContext());
        filterTab.setId(View.generateViewId());
        filterTab.setOnClickListener(clickListener);
        // The -2 height is ViewGroup.LayoutParams.WRAP_CONTENT, so the tab is a fixed scaled width
        // and as tall as its title.
        lp = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(252), -2);
        layContainer.addView(filterTab, lp);

        filterTitle = new TextView(getContext());
        filterTitle.setId(View.generateViewId());
        filterTitle.setText(R.string.Filters);
        filterTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        filterTitle.setTextColor(ThemeColors.getBlack());
        filterTitle.setGravity(Gravity.CENTER);
        // The right padding keeps the title text clear of the right side of the tab, where redDot
        // is anchored.
        filterTitle.setPadding(0,0, ScreenScaleUtils.scaleByWidth1080(84),0);
        lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ScreenScaleUtils.scaleByHeight1920(150));
        filterTab.addView(filterTitle,lp2);

        redDot = new View(getContext());
        redDot.setId(View.generateViewId());
        redDot.setBackgroundResource(R.drawable.shape_red_radius_10);
        // Starts hidden; resetTabStyle hides it again on every SetData.
        redDot.setVisibility(GONE);
        lp2 = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(20), ScreenScaleUtils.scaleByHeight1920(20));
        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp2.setMargins(0, ScreenScaleUtils.scaleByHeight1920(26), ScreenScaleUtils.scaleByWidth1080(70), 0);
        filterTab.addView(redDot,lp2);

        pager = new ViewPager(getContext());
        pager.setId(View.generateViewId());
        // The adapter is attached while sections is empty, so getCount returns 0 until SetData
        // notifies it.
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pageChangeListener);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        vLay.addView(pager, lp);

    }

    /**
     * Must run before any load callback: the event listener reads sections.get(0) without a size
     * check. Each call appends another section, so this expects to run once per page.
     */
    private void requestData(){
        // The items list is created here because onSuccess adds items only when filterSection
        // passes its isItemsNull check.
        filterSection = new ResItemList<>(ResType.FILTER);
        filterSection.items = new ArrayList<>();
        sections.add(filterSection);

        IResourceConfig resourceConfig  = getResourceConfigProxy();
        // A no-argument Handler posts to the calling thread's Looper. The first load starts 100 ms
        // later, after SetData has reset the tab and notified the pager adapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // pageNo is 1 on this first request. The second array element, 5, is the same
                // count that onRefreshFinished compares a page-1 result against.
                ThemeResourceLoader.loadTemplateList(getContext(), resourceConfig,
                         new int[] {pageNo, 5}, resourceConfig.getAppUserMode(), dataCallback);
            }
        }, 100);
    }

    /**
     * Can be called more than once: nulling the field makes a second call a no-op.
     * registerListener and onClose both use it.
     */
    private void unregisterListener() {
        if (eventListener != null) {
            EventCenter.removeListener(eventListener);
            eventListener = null;
        }
    }

    /**
     * Restores the tab title's colour and hides the red dot. SetData calls it after each data
     * request.
     */
    private void resetTabStyle(){
        filterTitle.setTextColor(ThemeColors.getBlack());
        redDot.setVisibility(GONE);
    }

    /**
     * One callback serves the initial load, pull-to-refresh, retry and load-more. pageNo is read
     * when the result arrives to decide between replacing and appending.
     */
    private ResultCallback<ResourceResponse<ListBean<ThemeBeanNetwork>>> dataCallback = new ResultCallback<ResourceResponse<ListBean<ThemeBeanNetwork>>>() {
        @Override
        public void onStart() {
            // Marks a request in flight, so refresh and load-more return early, and puts page 0
            // into loading mode 0 if that page exists.
            loading = true;
            setFirstPageLoadingMode(0);
        }

        @Override
        public void onExpired() {
            loading = false;
        }

        @Override
        public void onFinish() {
            // onFinish and onFailure rebind whatever the section already holds. Earlier results
            // stay visible, and an empty section shows mode 2 only if the list adapter is empty
            // too.
            loading = false;
            bindSection(sections.isEmpty() ? null : sections.get(0));
        }

        @Override
        public void onFailure(Call call, Throwable e) {
            loading = false;
            // onError calls this with both arguments null, which is harmless because the method
            // never reads them.
            bindSection(sections == null || sections.isEmpty() ? null : sections.get(0));
        }

        @Override
        public void onSuccess(final ResourceResponse<ListBean<ThemeBeanNetwork>> response) {
            // A null response, data or list is treated like an empty page and goes to
            // onLoadMoreFinished(0), which marks the list as having no more items.
            if (response != null && response.getData() != null && response.getData().getList() != null) {
                final ArrayList<ThemeFilterRes> filters = ThemeResourceLoader.toThemeFilterResList(response.getData(), 4);
                if(! filters.isEmpty()) {
                    // Building the items and updating the filter cache run inside
                    // BaseCache.execute. The finish handlers are then posted to this view's queue
                    // because they are marked @UiThread.
                    BaseCache.execute(new Runnable() {
                        @Override
                        public void run() {
                            // A page-1 result replaces the list, so a refresh drops all earlier
                            // pages. For later pages the new items are appended after the existing
                            // ones.
                            if (pageNo == 1) filterSection.items = new ArrayList<>();

                            AppUserMode uMode = getResourceConfigProxy().getAppUserMode();
                            // The whole batch is passed to ThemeFilterResManager before any
                            // ThemeItem is built, and the same user mode is used for both steps.
                            ThemeFilterResManager.getInstance().updateFilters(getContext(), filters, uMode);
                            for (ThemeFilterRes filterRes : filters) {
                                ThemeItem filter = new ThemeItem();
                                filter.resolveState(getContext(), filterRes, ResType.FILTER, uMode);
                                // An item is added only while filterSection exists and passes its
                                // isItemsNull check.
                                if (filterSection != null && !filterSection.isItemsNull()) {
                                    filterSection.addItem(filter);
                                }
                            }

                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // Page 1 finishes as a refresh and page 2 or later as a
                                    // load-more. For example, a refresh returning 3 items sets
                                    // no-more, but a load-more returning 3 does not.
                                    if (pageNo == 1) onRefreshFinished(filters.size());
                                    else {
                                        onLoadMoreFinished(filters.size());
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // An empty converted list ends every page, including page 1, as a load-more
                    // with size 0. This call is made directly in the callback rather than through
                    // post.
                    onLoadMoreFinished(0);
                }

            } else {
                onLoadMoreFinished(0);
            }
        }

        @Override
        public void onError(int code, String msg) {
            // Errors are treated as failures, so the list is rebound the same way as after a
            // network failure.
            loading = false;
            onFailure(null, null);
        }
    };

    /**
     * Page number for the next result, starting at 1. onRefresh2 resets it to 1 and onLoadMore2
     * increases it before sending the request.
     */
    private int pageNo = 1;
    /**
     * Set true by onStart and false by onExpired, onFinish, onFailure, onError and both finish
     * handlers. The pager adapter also reads it to pick a new page's loading mode.
     */
    private boolean loading = false;
    /**
     * Handles the back button and the filter tab. Any other view is ignored.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v ==  backButton){
                onBack();
            }

            else if(v == filterTab){
                // The filter section is page 0, the only page sections ever holds here.
                pager.setCurrentItem(0);
            }
        }
    };

    /**
     * Pages are ThemeLoadingView objects tagged with their position. findPageAt finds them again
     * by this tag.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The tag is cleared so findPageAt stops matching the detached view, and the view then
            // goes to the pool for reuse.
            if(object instanceof ThemeLoadingView){
                container.removeView((ThemeLoadingView) object);
                ((ThemeLoadingView) object).setTag(null);
                //设置搭配复用的池
                pagePool.add((ThemeLoadingView) object);
            }
        }

        @Override
        public int getCount() {
            // 0 before SetData and 1 after its first call.
            return sections.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ThemeLoadingView viewLoading = null;
            // The oldest pooled page is reused first.
            if(pagePool.size() > 0){
                viewLoading = pagePool.remove(0);
            }

            // Only brand-new views get a list adapter, the refresh callback and an initial loading
            // mode. Reused views keep their old setup, and onPageSelected rebinds them.
            if (viewLoading == null) {
                viewLoading = new ThemeLoadingView(getContext());

                //初始化内容
                viewLoading.contentView.setLayoutManager(new LinearLayoutManager(getContext(),
                        RecyclerView.VERTICAL, false));
                viewLoading.setLoadingAgainTouchListener(loadingAgainListener);

                final ThemeListAdapter adapter = new ThemeListAdapter(getContext());
                viewLoading.contentView.setAdapter(adapter);
                viewLoading.contentView.setRefreshCB(refreshListener);
                //重置点击事件

                adapter.setOnItemClickListener(itemClickListener);
                adapter.setData(sections.get(position).items);
                adapter.notifyDataSetChanged();

                // Mode choice: loading with no items gives 1; not loading with items gives 0; not
                // loading and empty gives 2. Loading with items already present leaves the mode
                // unchanged.
                if (loading) {
                    if (sections.get(position).items == null || sections.get(position).items.size() <= 0)
                        viewLoading.setLoadingMode(1);
                } else {
                    if (sections.get(position).items != null && sections.get(position).items.size() > 0)
                        viewLoading.setLoadingMode(0);
                    else
                        viewLoading.setLoadingMode(2);
                }
            }

            // Both new and reused views get the position tag before being attached.
            viewLoading.setTag(position);
            container.addView(viewLoading);
            return viewLoading;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the page view itself as the key, so a plain identity check
            // is enough.
            return view == o;
        }
    };

    /**
     * The retry control on a loading view: releasing it switches page 0 to mode 1 and runs the
     * same refresh as pull-to-refresh. Press, move and release-outside are ignored.
     */
    TouchScaleListener loadingAgainListener = new TouchScaleListener() {
        @Override
        public void onRelease(View v, MotionEvent ev) {
            // onClose sets refreshListener to null, so a retry after the page has closed does
            // nothing.
            if (refreshListener != null) {
                setFirstPageLoadingMode(1);
                refreshListener.onRefresh2();
            }
        }

        @Override
        public void onPress(View v, MotionEvent ev) {
        }

        @Override
        public void onMove(View v, MotionEvent ev) {
        }

        @Override
        public void onReleaseOutside(View v, MotionEvent ev) {
        }
    };

    /**
     * Both actions return early while a request is in flight, and both require a first section
     * with a resType. That means requestData must already have run.
     */
    RefreshLoadLayout.RefreshCallback refreshListener = new RefreshLoadLayout.RefreshCallback() {
        @Override
        public void onRefresh2() {
            if (loading) return;
            if (sections.size() > 0 && sections.get(0).resType != null) {
                // Resetting to 1 makes dataCallback replace the list and finish through
                // onRefreshFinished.
                pageNo = 1;
                IResourceConfig resourceConfig = getResourceConfigProxy();
                ThemeResourceLoader.loadTemplateList(getContext(), resourceConfig,
                           new int[]{pageNo, 5}, resourceConfig.getAppUserMode(), dataCallback);
            }
        }

        @Override
        public void onLoadMore2() {
            if (loading) return;
            if (sections.size() > 0 && sections.get(0).resType != null) {
                // The page number is increased before the request. For example, after the first
                // page (1), a load-more asks for page 2 and appends its items.
                pageNo += 1;
                IResourceConfig resourceConfig = getResourceConfigProxy();
                ThemeResourceLoader.loadTemplateList(getContext(), resourceConfig,
                         new int[]{pageNo, 5}, resourceConfig.getAppUserMode(), dataCallback);
            }
        }
    };

    /**
     * Records the clicked position and opens the intro with the item and the current needRefresh
     * flag. showIntro first closes any intro that is already open.
     */
    private ThemeListAdapter.OnItemClickListener itemClickListener = new ThemeListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, ThemeItem item, int position) {
            selectedIndex = position;
            HashMap<String, Object> params = new HashMap<>();
            params.put("key_theme_data", item);
            params.put("need_refresh", needRefresh);
                if (v != null) {
                    int[] location = new int[2];
                    // getLocationOnScreen fills the view's top-left screen coordinates, which are
                    // sent with the view height so the intro can animate from the tapped row.
                    v.getLocationOnScreen(location);
                    params.put("hasAnim", true);
                    params.put("centerX", location[0]);
                    params.put("centerY", location[1]);
                    params.put("viewH", v.getHeight());
                }
            showIntro(params);
        }
    };

    /**
     * Receives the intro page's results. onBack closes the overlay and feeds its params to
     * onPageResult with id 73. onExit closes the overlay and leaves through the ThemeSite.
     */
    private ThemeIntroSite introListener = new ThemeIntroSite() {
        @Override
        public void onBack(Context context, HashMap<String, Object> params) {
            if (introPage != null) {
                removeView(introPage);
                introPage.onClose();
                introPage = null;
            }
            onPageResult(73, params);
        }

        @Override
        public void onExit(Context context, HashMap<String, Object> params) {
            // A null params map is replaced so the put below can always succeed.
            if (params == null) params = new HashMap<>();
            Object refreshValue = params.get("need_refresh");
            // Only a Boolean true counts; a missing or non-Boolean value is treated as false. The
            // flags are ORed: a page flag of true and an intro flag of false still send true.
            boolean refresh = refreshValue instanceof Boolean ? ((Boolean) refreshValue).booleanValue() : false;
            if (refresh) ThemePage.this.needRefresh = true;
            params.put("need_refresh", ThemePage.this.needRefresh);

            // The overlay is removed and closed before the site is told to exit.
            if (introPage != null) {
                removeView(introPage);
                introPage.onClose();
                introPage = null;
            }

            if (shopSite != null)
                shopSite.onExit(getContext(), params);

        }
    };

    /**
     * State for the left-edge swipe-back gesture, set on ACTION_DOWN and read on ACTION_UP.
     */
    private boolean fromLeftEdge = false;        //记录按下的位置
    private float touchStartX = 0.f;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() <= ((ShareData.getScreenW() * 1.0f) / 10.0f)) {
                    fromLeftEdge = true;
                    touchStartX = event.getX();
                } else {
                    fromLeftEdge = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                float endX = event.getX();
                // The gesture runs onBack only when no intro is open, so it never closes the page
                // underneath an overlay.
                if (fromLeftEdge && (endX - touchStartX) > (ShareData.getScreenW() * 1.0f / 10.0f)
                        && introPage == null) {
                    onBack();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClose() {
        // The event listener is removed first so no download event reaches views that are being
        // torn down.
        unregisterListener();
        // Setting it to null also disables the retry control on any page that still holds the
        // loading-again listener.
        if (refreshListener != null) {
            refreshListener = null;
        }
        if (pager != null) {
            int count = pager.getChildCount();
            for (int i = 0; i < count; i++) {
                // Each pager child is cast to ThemeLoadingView. Its list adapter loses its click
                // listener and its data.
                ThemeListAdapter adapter = (ThemeListAdapter) ((ThemeLoadingView) pager.getChildAt(i)).contentView.getInnerAdapter();
                if (adapter != null) {
                    adapter.setOnItemClickListener(null);
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
            }
            // The adapter and the page listener are detached from the pager before the fields are
            // nulled, and later pagerAdapter checks guard against the null.
            pager.setAdapter(null);
            pager.removeOnPageChangeListener(pageChangeListener);
            pager.removeAllViews();
            pager = null;
            pageChangeListener = null;
            pagerAdapter = null;
        }
        // The sections are cleared and the views removed before the base class finishes closing.
        sections.clear();
        removeAllViews();
        clearFocus();
        super.onClose();
    }

    /**
     * Stops list flinging while pages move and rebinds a page's list when it becomes selected.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // findPageAt can return null if the page is not attached yet; the instanceof check
            // covers that.
            View view = findPageAt(position);
            if(view instanceof ThemeLoadingView)
                ((ThemeLoadingView) view).contentView.getRecyclerView().stopScroll();
        }

        @Override
        public void onPageSelected(int position) {
            // Nothing happens if the selected page has no attached view.
            View view = findPageAt(position);

            if(view != null) {
                ThemeLoadingView loadingView = (ThemeLoadingView) view;
                loadingView.contentView.getRecyclerView().stopScroll();
                // If the page has no list adapter, one is created and bound without setting a
                // mode. Otherwise the data is rebound and the mode is set: 1 while loading and
                // empty, 2 when idle and empty, 0 when idle with items.
                ThemeListAdapter adapter = (ThemeListAdapter) loadingView.contentView.getInnerAdapter();
                //设置数据
                if (adapter == null) {
                    //初始化列表适配器

                    adapter = new ThemeListAdapter(getContext());
                    loadingView.contentView.setAdapter(adapter);
                    loadingView.contentView.setRefreshCB(refreshListener);
                    //重置点击事件
                    adapter.setOnItemClickListener(itemClickListener);
                    adapter.setData(sections.get(position).items);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setData(sections.get(position).items);
                    loadingView.contentView.getAdapter().notifyDataSetChanged();

                    if (loading) {
                        if (sections.get(position).isItemsNull() || sections.get(position).isEmpty())
                            loadingView.setLoadingMode(1);
                    } else {
                        if (sections.get(position).isItemsNull() || sections.get(position).isEmpty())
                            loadingView.setLoadingMode(2);
                        else
                            loadingView.setLoadingMode(0);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Null when unregistered; registerListener always replaces it with a fresh instance.
     */
    protected EventCenter.OnEventListener eventListener;

    /**
     * Removes any earlier listener first, so repeated calls leave exactly one registration with
     * EventCenter.
     */
    protected void registerListener() {
        unregisterListener();
        eventListener = new EventCenter.OnEventListener() {
            @Override
            public void onEvent(int msgId, Object[] param) {
                // Reacts only to msgId 101 carrying exactly one non-null ResDownMsg parameter.
                if (msgId == 101 && param != null && param.length == 1 && param[0] != null && param[0] instanceof ResDownMsg) {
                    ResDownMsg msg = (ResDownMsg) param[0];
                    if (msg.isNeed_refresh()) {
                        // When the message's resource type equals the filter section's type, only
                        // the row at selectedIndex on page 0 is redrawn; the list is not reloaded.
                        ResItemList section = sections.get(0);
                        if (section != null && msg.getResType() != null && section.resType.equals(msg.getResType())) {
                            View view = findPageAt(0);
                            if (view != null) {
                                ThemeListAdapter adapter = (ThemeListAdapter) ((ThemeLoadingView) view).contentView.getInnerAdapter();
                                if (adapter != null)
                                    adapter.notifyItemChanged(selectedIndex);
                            }
                        }
                    }

                }
            }
        };
        EventCenter.addListener(eventListener);
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
        requestData();
        resetTabStyle();
        if (pagerAdapter !=null){
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if(introPage != null) introPage.onActivityResult_2(requestCode,resultCode,data);
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    @Override
    public void onBack() {
        if(introPage != null) introPage.onBack();
        else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("need_refresh", needRefresh);
            shopSite.onBack(getContext(), params);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPageResult(int backId, HashMap<String, Object> params) {
        super.onPageResult(backId, params);
        // 73 is the id introListener.onBack uses. A true flag sets the sticky needRefresh and
        // redraws the selected row; false changes nothing.
        if(backId == 73 && params != null){
            Object obj = params.get("need_refresh");
            if (obj instanceof Boolean) {
                boolean result = ((Boolean) obj).booleanValue();
                if (result) this.needRefresh = true;
                if (result) {
                    View view = findPageAt(0);
                    if (view != null) {
                        ThemeListAdapter adapter = (ThemeListAdapter) ((ThemeLoadingView) view).contentView.getInnerAdapter();
                        if (adapter != null)
                            adapter.notifyItemChanged(selectedIndex);
                    }
                }
            }

        }

    }

    @UiThread
    private void setFirstPageLoadingMode(int mode) {
        View view = findPageAt(0);
        if (view instanceof ThemeLoadingView) {
            ((ThemeLoadingView) view).setLoadingMode(mode);
        }
    }

    @Nullable
    private View findPageAt(int index) {
        View view = null;
        if (pager != null) {
            int count = pager.getChildCount();
            for (int i = 0; i < count; i++) {
                view = pager.getChildAt(i);
                if (view != null && view.getTag() instanceof Integer && ((Integer) view.getTag()).intValue() == index) {
                    return view;
                }
            }
        }
        return null;
    }

    @UiThread
    private void onLoadMoreFinished(int size) {
        loading = false;
        View view = findPageAt(0);
        if (view instanceof ThemeLoadingView) {
            ThemeLoadingView loadingView = (ThemeLoadingView) view;
            RecyclerView.Adapter adapter = loadingView.contentView.getInnerAdapter();
            if (adapter instanceof ThemeListAdapter) {
                ((ThemeListAdapter) adapter).setData(sections.get(0).items);
            }
            loadingView.contentView.setLoading(false);
            loadingView.contentView.finishLoad(size);
            // Only an empty result marks no more. For example, a load-more that returns 2 items
            // still allows another load-more.
            if (size == 0) {
                loadingView.contentView.getRecyclerView().setNoMore(true);
            }
            loadingView.setLoadingMode(0);
        }
        if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
    }

    @UiThread
    private void onRefreshFinished(int size) {
        loading = false;
        View view = findPageAt(0);
        if (view instanceof ThemeLoadingView) {
            ThemeLoadingView loadingView = (ThemeLoadingView) view;
            RecyclerView.Adapter adapter = loadingView.contentView.getInnerAdapter();
            if (adapter instanceof ThemeListAdapter) {
                ((ThemeListAdapter) adapter).setData(sections.get(0).items);
            }
            loadingView.contentView.setRefreshing(false);
            loadingView.contentView.finishLoad(size);
            // A first page shorter than the requested 5 means nothing follows. For example, 4
            // items sets no-more, while exactly 5 leaves load-more enabled.
            if (size < 5) {
                loadingView.contentView.getRecyclerView().setNoMore(true);
            }
            loadingView.setLoadingMode(0);
        }
        if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
    }

    @UiThread
    private void bindSection(ResItemList itemList) {
        View view = findPageAt(0);
        if (view instanceof ThemeLoadingView) {
            ThemeLoadingView loadingView = (ThemeLoadingView) view;
            RefreshLoadLayout contentView = loadingView.contentView;
            if (contentView.getRefreshing())
                contentView.setRefreshing(false);
            if(contentView.getLoadingMore())
                contentView.setLoading(false);

            if (itemList == null || itemList.isItemsNull() || itemList.isEmpty()) {
                contentView.finishRefresh(0);
                if (contentView.getInnerAdapter().getItemCount() <= 0) {
                    loadingView.setLoadingMode(2);

                }
            } else {
                ((ThemeListAdapter) contentView.getInnerAdapter()).setData(itemList.items);
                contentView.finishRefresh(0);

            }

            // The offline toast is shown only when page 0 is attached, after both the empty and
            // non-empty paths.
            if (!MediaUtils.NetworkUtils.isAnyNetworkConnected(getContext())) {
                ToastUtil.show(getContext(), "网络不好，请检查你的网络设置", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Any open intro is closed and replaced. The new one is added last, so it is drawn above the
     * pager, and it receives its params before being attached.
     */
    private void showIntro(HashMap<String, Object> params) {

        if(introPage != null){
            removeView(introPage);
            introPage.onClose();
            introPage = null;
        }

        introPage = new ThemeIntroPage(getContext(), introListener);
        introPage.SetData(params);
        addView(introPage);

    }

    /**
     * Builds one proxy per page around the app's resource config. The proxy only overrides the
     * page-type map; everything else, such as the user mode, is read from the wrapped config.
     */
    private IResourceConfig getResourceConfigProxy() {
        if(configProxy == null) {
            configProxy = new ResourceConfigProxy(AppConfigHolder.getResourceConfig()) {
                private static final long serialVersionUID = 8517405338896613519L;

                // Computed on the first call and cached. If the base map is null it stays null and
                // is fetched again on the next call.
                private volatile HashMap<ConfigKey.Page.PageType, EnumSet<ConfigKey.Page.Group>> mResourcePageTypeMap;

                @Override
                @NonNull
                public HashMap<ConfigKey.Page.PageType, EnumSet<ConfigKey.Page.Group>> getResourcePageTypeMap() {
                    // For male mode, the first key whose type is "type_filter_male" becomes the
                    // only entry, mapped to Recommend and Download. Female mode does the same with
                    // "type_filter_female". With another mode or no match, the base map is kept
                    // unchanged.
                    if (mResourcePageTypeMap == null) {
                        mResourcePageTypeMap = super.getResourcePageTypeMap();
                        if (mResourcePageTypeMap != null) {
                            AppUserMode appUserMode = getAppUserMode();
                            Set<ConfigKey.Page.PageType> pageTypes = mResourcePageTypeMap.keySet();
                            for (ConfigKey.Page.PageType pageType : pageTypes) {
                                if (appUserMode == AppUserMode.male) {
                                    if ("type_filter_male".equals(pageType.getType())) {
                                        mResourcePageTypeMap = new HashMap<>();
                                        mResourcePageTypeMap.put(pageType, EnumSet.of(
                                                ConfigKey.Page.Group.Recommend, ConfigKey.Page.Group.Download));
                                        // Returns at the first matching key, so only one page type
                                        // is kept even if several match.
                                        return mResourcePageTypeMap;
                                    }
                                } else if (appUserMode == AppUserMode.female) {
                                    if ("type_filter_female".equals(pageType.getType())) {
                                        mResourcePageTypeMap = new HashMap<>();
                                        mResourcePageTypeMap.put(pageType, EnumSet.of(
                                                ConfigKey.Page.Group.Recommend, ConfigKey.Page.Group.Download));
                                        return mResourcePageTypeMap;
                                    }
                                }
                            }
                        }
                    }

                    return mResourcePageTypeMap;
                }
            };
        }

        return configProxy;
    }


}
