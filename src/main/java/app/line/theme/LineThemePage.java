/*
 * Picker page that builds a LinePagerLayout, loads theme and line lists through BelriNorCache, and
 * binds them into the layout. SetData and event 105 both start an asynchronous load. Its callbacks
 * arrive on a worker thread and are posted to the handler. A load started from SetData also
 * restores the saved theme and line from CameraConfig before bindData runs. Listener callbacks
 * move three indices (themeIndex, lineIndex, moreLineIndex) and persist the choice through
 * saveSelection. The page returns through site.goBack with key_line_to 0 on back, or 1 with the
 * chosen item. onClose must run to unregister the event listener, drop queued handler work and
 * cancel this page's pending load.
 */
package app.line.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.camera.CameraConfig;
import app.line.theme.view.LinePagerLayout;
import app.nav.site.MainSite;
import app.belrinor.BelriNorCache;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.EventCenter;
import cn.garmevio.framework.IPage;
import cn.garmevio.statisticlibs.BeautyStat;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;

import java.util.HashMap;

public class LineThemePage extends IPage
{
    /**
     * Cast in the constructor, so the constructor throws ClassCastException when it is given any
     * other BaseSite.
     */
    private MainSite site;
    private LinePagerLayout pagerView;

    /**
     * Set by a posted runnable when a load starts and cleared 300 ms after the load finishes;
     * while true, isScrollDisabled reports gestures as disabled.
     */
    private volatile boolean loading;
    private boolean dataReady;
    /**
     * Tracks whether lineSeekView is flipped to its tip side; toggleTip changes it only when
     * flipTo reports success.
     */
    private boolean tipShowing;
    private boolean tipAnimPending;
    private boolean canDeleteLine;

    /**
     * themeIndex is a position in the theme list; moreLineIndex is a position inside that theme;
     * lineIndex is a flat position across all themes, where theme t starts at
     * BelriNorCache.getBelriNorOffset(t).
     */
    public int themeIndex = 0;
    protected int moreLineIndex = 0;
    private int lineIndex = 0;
    /**
     * The no-argument Handler binds to the looper of the constructing thread; load callbacks post
     * here to get back onto it.
     */
    private Handler handler = new Handler();
    private LineThemeListener listener;

    /**
     * Event 105 reloads without restoring the entry selection, so the current indices are rebound
     * as they are; registered in initData and removed in onClose.
     */
    private EventCenter.OnEventListener eventListener = (eventId, extraInfo) -> {
        switch (eventId) {
            case 105:
                loadData(false);
                break;
        }
    };

    /**
     * createListener must run before initPagerView, because initPagerView passes the listener to
     * the layout; in the reverse order the layout would receive null.
     */
    public LineThemePage(Context context, BaseSite site) {
        super(context, site);

        this.site = (MainSite) site;

        BeautyStat.onPageStartByRes(getContext(), R.string.构图线列表页);
        createListener();
        initData();
        initPagerView();
    }

    /**
     * Sends key_line_to 0 with no item, while useSelectedLine sends 1 together with the item.
     */
    private void openThemeList() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("key_line_to", 0);
        site.goBack(getContext(), result);
    }
    /**
     * Acts once per pending flag: the flag is cleared before the tag is written, so the stored
     * value is "1". It then saves the tags and hides the panel's loading indicator.
     */
    private void dismissTip() {
        if (tipAnimPending) {
            tipAnimPending = false;
            TagMgr.SetTagValue(getContext(), "camera_line_tip_anm", tipAnimPending ? "0" : "1");
            TagMgr.getInstance().Save(getContext());
            if (pagerView != null) {
                pagerView.lineSeekView.setLoadingVisible(false);
            }
        }
    }
    private void initData() {
        ShareData.InitData(getContext());
        EventCenter.addListener(eventListener);
        tipAnimPending = false;
    }

    private void createListener() {
        if (listener == null) {
            listener = new LineThemeListener() {

                //region 布局滚动, 手势处理
                @Override
                public boolean isScrollDisabled() {
                    // Dereferences pagerView, so this must not be called before initPagerView.
                    return pagerView.moreLineView.isTouchDisabled() || loading;
                }

                @Override
                public void onExpandStateChanged(boolean expanded) {
                }

                @Override
                public void onToggleExpand(boolean expand) {
                }

                @Override
                public void onMoreLineScrolled(int scrollX, int scrollY) {

                }

                @Override
                public void onDragReleased(boolean dragUp) {
                }

                @Override
                public void onLineConfirmed(boolean state) {
                    saveSelection(themeIndex, lineIndex - BelriNorCache.getBelriNorOffset(themeIndex));
                    useSelectedLine();
                }
                //endregion

                //region 列表控制
                @Override
                public void onBackClick() {
                    // 点击返回按钮
                    onBack();
                }

                @Override
                public void onLineSelected(int position) {
                    // Clears the tip flag without flipping the panel back (false), then moves the
                    // selection.
                    hideTip(false);
                    selectLine(position);
                }

                @Override
                public void onThemeSelected(int position) {
                    // Re-selecting the current theme does nothing; otherwise the flat line jumps
                    // to the first line of the new theme.
                    if (position != themeIndex) {
                        selectTheme(position);
                        setCurrentLine(BelriNorCache.getBelriNorOffset(position));
                    }
                }

                @Override
                public void onPagerClick() {
                    // Clears any pending tip indicator, then flips the panel between the line side
                    // and the tip side.
                    dismissTip();
                    toggleTip();
                }

                @Override
                public void onThemeClick(View view, int index) {
                    // The second parameter is the theme position; the selection jumps to that
                    // theme's first line with the more-line position reset to 0.
                    setThemeAndLine(index);
                }

                @Override
                public void onLineClick(View view, int tid, int lineId) {
                    // Forwards a theme position and a line position inside that theme to the
                    // detail page.
                    openLineDetail(tid, lineId);
                }
                //endregion
            };
        }
    }

    /**
     * The layout fills the page and receives the listener; its children receive it through
     * setCallback.
     */
    private void initPagerView() {
        pagerView = new LinePagerLayout(getContext());
        pagerView.setCallback(listener);
        pagerView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        this.addView(pagerView);
    }

    private void finishPage() {
        // Passing true flips the panel back off the tip side before the page leaves.
        hideTip(true);
        openThemeList();
    }

    /**
     * Does nothing until the layout exists. It pushes the three cache lists into the child views,
     * then positions them from the current indices, so the indices must already be restored.
     */
    private void bindData()
    {
        if (pagerView == null) return;

        pagerView.lineSeekView.setLoadingVisible(tipAnimPending);
        pagerView.themeList.setData(BelriNorCache.themeResList);
        pagerView.lineSeekView.setData(BelriNorCache.hotBelriNorList);
        pagerView.moreLineView.setData(BelriNorCache.teachLinesByGroup);
        // The seek panel is hidden and the layout snaps to expanded without animation, so the
        // more-line list is what shows after binding.
        pagerView.lineSeekView.setVisibility(View.GONE);
        pagerView.setExpandedState(true, false);

        // 定位置
        applyThemeAndLine(themeIndex, lineIndex, moreLineIndex);
    }

    /**
     * flipTo(lineIndex, true) shows the tip and false hides it; the flag follows only a successful
     * flip, so a refused flip keeps it in step with the view.
     */
    private void toggleTip() {
        boolean result;
        if (tipShowing) {
            result = pagerView.lineSeekView.flipTo(lineIndex, false);
        } else {
            result = pagerView.lineSeekView.flipTo(lineIndex, true);
        }
        if (result) {
            tipShowing = !tipShowing;
        }
    }

    private void useSelectedLine() {
        // A null list, an out-of-range flat index or a null item leaves the page open without a
        // result.
        if (BelriNorCache.belriNorList == null || lineIndex < 0 || lineIndex >= BelriNorCache.belriNorList.size()) {
            return;
        }

        BelriNorRes item = BelriNorCache.belriNorList.get(lineIndex);
        if (item == null) {
            return;
        }
        BeautyStat.onClickByRes(getContext(), R.string.构图线_点击使用构图线);
        HashMap<String, Object> result = new HashMap<>();
        result.put("key_line_to", 1);
        result.put("key_select_line", item);
        site.goBack(getContext(), result);
    }

    private void setThemeAndLine(int position) {
        // The flat line is the theme's offset, i.e. its first line, and the more-line position is
        // 0.
        applyThemeAndLine(position, BelriNorCache.getBelriNorOffset(position), 0);
    }

    /**
     * Only a Boolean under key_is_can_delete_line changes canDeleteLine, which otherwise stays
     * false. The loading overlay is shown before a load that restores the saved selection.
     */
    @Override
    public void SetData(HashMap<String, Object> map) {
        if (map != null) {
            Object value = map.get("key_is_can_add_custom");
            if (value instanceof Boolean) {

            }
            value = map.get("key_is_can_delete_line");
            if (value instanceof Boolean) {
                // Passed on unchanged to the detail page in openLineDetail.
                canDeleteLine = (boolean) value;
            }
        }
        if (pagerView != null) {
            // Shows the loading overlay; onLoadFinish hides it whether or not the load succeeded.
            pagerView.setMoreLineVisible(true);
        }
        loadData(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    @Override
    public void onBack() {
        finishPage();
    }

    /**
     * Besides releasing the views, it removes all queued runnables, including a pending loading =
     * false. It also removes this page's pending load under the same hashCode key that loadData
     * used.
     */
    @Override
    public void onClose() {
        super.onClose();

        EventCenter.removeListener(eventListener);
        BeautyStat.onPageEndByRes(getContext(), R.string.构图线列表页);
        if (pagerView != null) {
            pagerView.resetViews();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        BelriNorCache.removePendingLoad(hashCode());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onPageResult(int siteId, HashMap<String, Object> params) {
        super.onPageResult(siteId, params);
        if (siteId == 45) {
            if (params.containsKey("key_refresh_mine_line")) {

            }
        }
    }

    private void loadData(boolean restoreEntrySelection) {
        // hashCode() identifies this page's request so onClose can remove it. The callback runs on
        // a worker thread, so every state change is posted to handler.
        BelriNorCache.loadAsync(getContext(), SettingStorage.getAppUserMode(), hashCode(), new LoadCallback() {
            @Override
            public void onLoadStart() {
                handler.post(() -> loading = true);
            }

            @Override
            public void onLoadFinish(boolean success) {
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a successful load restores indices and binds data.
                        dataReady = success;
                        if (success) {
                            if (restoreEntrySelection) {
                                // The array holds the saved theme id at 0 and line id at 1. A null
                                // array keeps the current indices, and a negative theme id resets
                                // all three indices to 0.
                                int[] index = CameraConfig.getBelrinorIds(SettingStorage.getAppUserMode());
                                if (null != index) {
                                    if (index[0] < 0) {
                                        themeIndex = 0;
                                        moreLineIndex = 0;
                                        lineIndex = 0;
                                    } else {
                                        themeIndex = BelriNorCache.indexOfThemeId(index[0]);
                                        // A negative line id selects the first line of the theme.
                                        // Otherwise the flat index is the theme offset plus the
                                        // inner position, e.g. offset 7 and position 3 give
                                        // lineIndex 10.
                                        moreLineIndex = index[1] < 0 ? 0 : BelriNorCache.indexOfBelriNorId(themeIndex, index[1]);
                                        lineIndex = BelriNorCache.getBelriNorOffset(themeIndex) + moreLineIndex;
                                    }
                                }
                            }
                            bindData();
                        }
                        if (pagerView != null) {
                            pagerView.setMoreLineVisible(false);
                        }
                        // Gestures stay blocked for 300 ms after the overlay is hidden.
                        handler.postDelayed(() -> loading = false, 300);
                    }
                });
            }
        });
    }

    /**
     * Always clears the flag when set, but only flips the panel back when hideSelector is true.
     */
    private void hideTip(boolean hideSelector) {
        if (tipShowing) {
            tipShowing = false;
            if (hideSelector) {
                pagerView.lineSeekView.flipTo(lineIndex, false);
            }
        }
    }

    /**
     * position is a flat index across all themes.
     */
    private void setCurrentLine(int position) {
        lineIndex = position;
        pagerView.lineSeekView.setLine(position);
    }

    private void selectLine(int position) {
        final int currentLine = lineIndex;
        if (!BelriNorCache.isSameTheme(position, currentLine)) {
            int curTheme = themeIndex;
            if (position >= currentLine) {
                // next
                curTheme++;
            } else {
                // previous
                curTheme--;
            }
            selectTheme(curTheme);
            setMoreLinePosition(curTheme, 0);
        }
        lineIndex = position;
    }

    private void selectTheme(int position) {
        changeTheme(position, 0);
    }

    /**
     * changeTheme saves the new theme with offset before lineIndex moves; the more-line list is
     * then positioned to the same offset.
     */
    private void applyThemeAndLine(int theme, int line, int offset) {
        changeTheme(theme, offset);
        setCurrentLine(line);
        setMoreLinePosition(theme, offset);
    }

    /**
     * Persists only on a real theme change, but always updates the index and the theme list view.
     */
    private void changeTheme(int position, int offset) {
        if (position != themeIndex) {
            saveSelection(position, offset);
        }
        themeIndex = position;
        pagerView.themeList.setTheme(position);
    }

    /**
     * Turns a theme position and an inner offset into ids through the cache, stores them per user
     * mode and saves them. loadData reads these back through getBelrinorIds.
     */
    private void saveSelection(int theme, int offset) {
        AppUserMode appUserMode = SettingStorage.getAppUserMode();
        int tid = BelriNorCache.getThemeIdAt(theme);
        int id = BelriNorCache.getBelriNorId(theme, offset);
        CameraConfig.setBelrinorTid(tid, appUserMode);
        CameraConfig.setBelrinorId(id, appUserMode);
        CameraConfig.getInstance().Save(getContext());
    }

    /**
     * moreLinePosition is relative to the theme at themePosition, not a flat index.
     */
    public void openLineDetail(int themePosition, int moreLinePosition) {
        BeautyStat.onClickByRes(getContext(), R.string.构图线_构图线大图页);
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_position", moreLinePosition);
        map.put("key_theme_position", themePosition);
        map.put("key_is_can_delete_line", canDeleteLine);
        site.openPage(getContext(), map);
    }

    private void setMoreLinePosition(int themePosition, int moreLinePosition) {
        // A positive position scrolls the list to that line; 0 or less resets the list to the
        // theme's start.
        moreLineIndex = moreLinePosition;
        if (moreLinePosition > 0) {
            pagerView.moreLineView.showLine(themePosition, moreLinePosition);
        } else {
            pagerView.moreLineView.setMoreLine(themePosition);
        }
    }
}
