/*
 * Base page that builds its views and lays them out once at construction, lays them out again on
 * later size changes, and offers an optional left-edge swipe-back gesture. The constructor runs
 * init, which calls initViews and then layoutFullScreen; after that, onSizeChanged posts a task
 * that calls layoutNormal. Screen figures come from ShareData statics. Page tags are registered
 * with TagClient at creation and on resume and removed on pause. A lazily made ViewModelStore is
 * cleared on close.
 */
package com.elnenor.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.framework.BasePage2;
import com.elnenor.setting.AppUserMode;

import app.tags.TagOwner;
import app.tags.TagClient;

public abstract class CommonPage<T extends BaseSite> extends BasePage2<T> implements TagOwner ,ViewModelStoreOwner{

    private boolean hasSized;
    protected boolean gestureEnabled;
    /**
     * downX and downY hold the press point of the current gesture; touchSlop is the platform's
     * scaled distance a horizontal move must reach before it counts as a drag.
     */
    protected int downX, downY, touchSlop;
    private Runnable refreshTask;
    protected boolean swiping;
    public CommonPage(Context context, T site) {
        super(context, site);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // init runs from this constructor, so subclass field initializers have not yet run when
        // initViews and layoutFullScreen are called.
        init();
    }

    private void init() {
        // Kept in a field so the same Runnable can be posted on resize and later removed in
        // onClose and onDestroy.
        refreshTask = () -> applyLayout(false);
        TagClient.addTags(this, getPageTags());
        initViews();
        // The first layout always takes the full-screen path; only later resizes use layoutNormal,
        // which does nothing unless overridden.
        applyLayout(true);
    }

    /**
     * Returns null by default; subclasses return the tags handed to TagClient on creation and on
     * resume.
     */
    public String[] getPageTags() {
        return null;
    }

    protected boolean shouldRelayoutOnSizeChange() {
        return true;
    }

    public boolean isGestureEnabled() {
        return gestureEnabled;
    }

    public abstract void initViews();


    @CallSuper
    @Override
    public void onAppUserModeChanged(@NonNull AppUserMode storageMode) {
        super.onAppUserModeChanged(storageMode);
    }


    private ViewModelStore viewModelStore;

    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        // Created on first request and kept until onClose clears it.
        if (viewModelStore == null) {
            viewModelStore = new ViewModelStore();
        }
        return viewModelStore;
    }


    public void applyLayout(boolean init) {
        //保存屏幕参数
        float screenWidthHeightRadio = getCurrentScreenAdapterStandard();
        boolean hasNotch = ShareData.m_HasNotch;
        int northHeight = getCurrentNorthHeight();
        int virtualKeyHeight = getCurrentVirtualKeyHeight();
        if (init) {
            layoutFullScreen(getContext(), screenWidthHeightRadio, hasNotch, northHeight, virtualKeyHeight);
        } else {
            layoutNormal(getContext(), screenWidthHeightRadio, hasNotch, northHeight, virtualKeyHeight);
        }
    }

    public void layoutNormal(Context context, float ratio, boolean isIphoneX, int mStatusBarHeight, int virtualKeyHeight) {

    }


    public abstract void layoutFullScreen(Context context, float mScreenRadio, boolean isIphoneX, int mStatusBarHeight, int virtualKeyHeight);


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first size change is skipped because init has already laid out the page. Later
        // changes post the relayout, so it runs on a later message-loop turn instead of inside
        // this callback.
        if (hasSized && shouldRelayoutOnSizeChange()) {
            post(refreshTask);
        }
        hasSized = true;
    }

    public int getCurrentNorthHeight() {
        if (ShareData.m_HasNotch) {
            return ShareData.m_realStatusBarHeight;
        } else {
            return 0;
        }
    }

    public float getCurrentScreenAdapterStandard() {
        // Width over height falls into two buckets: above 0.5 gives 16/9, and 0.5 or below gives
        // 2.0. For example, 1080x1920 (0.5625) gives 16/9 and 1080x2340 (about 0.46) gives 2.0.
        float radio = 1.0f * ShareData.m_screenRealWidth / ShareData.m_screenRealHeight;
        if (radio >= 0.5625f || radio > 0.5f) {
            radio = 16.0f / 9;
        } else if (radio <= 0.5f) {
            radio = 2.0f;
        }
        return radio;
    }

    public int getCurrentVirtualKeyHeight() {
        if (ShareData.m_HasShowVirtualKey || ShareData.m_HasNotch) {
            // The gap between real and usable height, for example 2340 - 2210 = 130; it is zero
            // when neither virtual keys nor a notch is reported.
            return ShareData.m_screenRealHeight - ShareData.m_screenHeight;
        } else {
            return 0;
        }
    }

    protected void onSwipeBack() {

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isGestureEnabled()) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    // A drag counts as a swipe only if it starts in the left tenth of the width
                    // (under 108 px on a 1080 px page), moves at least touchSlop horizontally, and
                    // moves more horizontally than vertically. Once swiping is set, returning true
                    // takes the rest of the gesture from child views.
                    if (downX < getWidth() / 10) {
                        if (Math.abs(dx) >= touchSlop && Math.abs(dx) > Math.abs(dy)) {
                            swiping = true;
                        }
                    }
                    break;
            }
            return swiping || super.onInterceptTouchEvent(event);
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isGestureEnabled()) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    // Claims the press so that later move and up events reach this view.
                    return isGestureEnabled();
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    if (downX < getWidth() / 10) {
                        if (Math.abs(dx) >= touchSlop && Math.abs(dx) > Math.abs(dy)) {
                            swiping = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    downX = downY = 0;
                    // onSwipeBack fires on release only if the drag qualified; the press point and
                    // swiping are then reset for the next gesture.
                    if (swiping) {
                        onSwipeBack();
                    }
                    swiping = false;
                    break;
                // A cancel resets the state without calling onSwipeBack.
                case MotionEvent.ACTION_CANCEL:
                    downX = downY = 0;
                    swiping = false;
                    break;
            }
            return swiping || super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }


    @Override
    public void onPagePause() {
        super.onPagePause();
        // Tags are dropped while the page is paused and added again in onPageResume.
        TagClient.removeTags(this);
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        TagClient.addTags(this, getPageTags());
    }

    @Override
    public void onClose() {
        // Removes any relayout posted by onSizeChanged so it cannot run after the page closes.
        removeCallbacks(refreshTask);
        if (viewModelStore != null) {
            viewModelStore.clear();
        }
        super.onClose();
    }

    @Override
    public void onDestroy() {
        // Same removal as in onClose, for the destroy path.
        removeCallbacks(refreshTask);
        super.onDestroy();
    }


}
