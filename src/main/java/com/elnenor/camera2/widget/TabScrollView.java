/*
 * Horizontally scrolling container for a single TabStrip that keeps the selected tab in view and
 * turns tab clicks into ViewPager page changes. setTabs fills the strip and tags each tab with its
 * index, which the shared click listener reads back; the strip's own selection callback also
 * drives the pager. Which code moves the row depends on the strip's user scroller mode. When that
 * mode is off, scrollToTab scrolls this view. When it is on, touches bypass this view's scrolling
 * and go straight to the strip, which scrolls itself. setViewPager must be called before the strip
 * reports a selection.
 */
package com.elnenor.camera2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class TabScrollView extends HorizontalScrollView {
    /**
     * The only child, added in the constructor and stretched to at least the viewport width by
     * setFillViewport.
     */
    protected final TabStrip tabStrip;
    /**
     * Gap of 24 dp, in pixels, left before a scrolled-to tab so that part of the preceding content
     * stays visible; at density 2 it is 48 px.
     */
    int scrollOffset;
    /**
     * Tab that onAttachedToWindow scrolls back to; it is read only there.
     */
    int currentPosition;
    View[] tabViews;

    public TabScrollView(Context context) {
        this(context, null);
    }

    private ViewPager viewPager;
    private OnTabClickListener clickListener;
    private boolean clickTabEnabled = true;
    private boolean uiEnabled = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With the UI disabled, every touch is consumed and none reaches the tabs.
        if (!uiEnabled) {
            return true;
        }
        if (!tabStrip.isUserScrollerMode()) {
            return super.dispatchTouchEvent(ev);
        } else {
            // In user scroller mode the strip receives the raw events and handles dragging itself.
            // This view's own scrolling never sees them, and the event is always reported as
            // consumed.
            if (getChildCount() > 0) {
                View view = getChildAt(0);
                if (view != null) {
                    view.dispatchTouchEvent(ev);
                }
            }
            return true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On each attach, restores the row's scroll to tab currentPosition with no extra offset.
        scrollToTab(currentPosition, 0);
    }

    public boolean isClickTabEnabled() {
        return clickTabEnabled;
    }

    public void setClickTab(boolean clickTabEnabled) {
        this.clickTabEnabled = clickTabEnabled;
    }

    public void setOnClickItemListener(OnTabClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setUiEnable(boolean uiEnable) {
        this.uiEnabled = uiEnable;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public TabScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setFillViewport(true);
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        scrollOffset = (int) (24 * getResources().getDisplayMetrics().density);

        tabStrip = new TabStrip(context);

        // Fires when the strip finishes animating to a new tab in user scroller mode and keeps the
        // pager and the click listener in step with it. The other overrides only defer to the
        // default no-ops.
        tabStrip.setOnItemScrollerListener(new TabStrip.OnItemScrollerListener() {
            @Override
            public void onItemSelected(int position, View view) {
                viewPager.setCurrentItem(position);
                if (clickListener != null) {
                    clickListener.onTabClick(view, position);
                }
            }

            @Override
            public void onItemReselected() {
                super.onItemReselected();
            }

            @Override
            public void onScrollStarted() {
                super.onScrollStarted();
            }

            @Override
            public void onDragStarted() {
                super.onDragStarted();
            }
        });
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    public View[] setTabs(View... tabs) {
        // Old tabs are always removed first, so a null array just empties the strip and returns
        // null.
        tabStrip.removeAllViews();
        if (tabs == null) {
            return null;
        }

        TabClickListener clickListener = new TabClickListener();
        tabViews = tabs;
        for (int i = 0; i < tabs.length; i++) {
            final View tabView = tabs[i];
            tabStrip.addView(tabView);
            // The index tag is what TabClickListener reads; it replaces any tag the caller had
            // set.
            tabView.setTag(i);
            tabView.setOnClickListener(clickListener);
        }
        return tabViews;
    }

    void scrollToTab(int tabIndex, int extraOffset) {
        // In user scroller mode the strip centres tabs by scrolling itself, so this view's scroll
        // is left alone.
        if (tabStrip.isUserScrollerMode()) {
            return;
        }
        int tabCount = tabStrip.getChildCount();
        if (tabCount == 0 || tabIndex < 0 || tabIndex >= tabCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + extraOffset;
            // The first tab at rest stays flush with the left edge, and any other target is
            // shifted back by scrollOffset. Example with a 48 px offset: a tab at left 400 with an
            // extra offset of 100 gives scrollTo(452).
            if (tabIndex > 0 || extraOffset > 0) {
                targetScrollX -= scrollOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class TabClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // A click does nothing if the tab is not clickable, tab clicking is disabled or no
            // pager has been set.
            if (view.isClickable() && isClickTabEnabled() && viewPager != null) {
                int position = (int) view.getTag();
                // In user scroller mode the strip is animated to the tapped tab before the pager
                // moves.
                if (tabStrip.isUserScrollerMode()) {
                    if (tabStrip.getSelectedPosition() != position) {
                        tabStrip.selectTab(position);
                    }
                }
                viewPager.setCurrentItem(position);
                if (clickListener != null) {
                    clickListener.onTabClick(view, position);
                }
            }
        }
    }

    protected interface OnTabClickListener {
        void onTabClick(View view, int position);
    }
}
