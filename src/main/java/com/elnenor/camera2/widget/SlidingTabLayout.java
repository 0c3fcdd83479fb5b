/*
 * Shows a row of caller-supplied tab views with a sliding indicator. It uses a ViewPager that is
 * one pixel tall and holds one blank transparent page per tab only as a source of page positions.
 * Page changes come from setCurrentItem calls made by tab clicks, by the strip's own selection or
 * by setTabStripCurrentItem. The pager's callbacks then move the TabStrip indicator, scroll the
 * TabScrollView and are forwarded to the registered OnLayoutChangeListener. setTabs must run
 * before any pages exist, because it builds the adapter sized to the tab count, and the remaining
 * setters pass settings straight through to the scroll view or its strip.
 */
package com.elnenor.camera2.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SlidingTabLayout extends FrameLayout {
    private final TabScrollView tabScroll;
    private final ViewPager viewPager;
    /**
     * Receives forwarded pager callbacks and, through the scroll view, tab clicks; may be null, so
     * every use is guarded.
     */
    private OnLayoutChangeListener pageChangeListener;

    /**
     * Last state reported by the pager; onPageSelected snaps the strip itself only while this is
     * idle.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public SlidingTabLayout(@NonNull Context context) {
        this(context, null);
    }

    public int getTabStripCurrentItem() {
        return viewPager.getCurrentItem();
    }

    /**
     * True while the pager reports dragging or settling.
     */
    public boolean isScrolling() {
        return scrollState != ViewPager.SCROLL_STATE_IDLE;
    }

    public void setClickTab(boolean clickTab) {
        tabScroll.setClickTab(clickTab);
    }

    public void setDragScroll(boolean dragScroll) {
        tabScroll.tabStrip.setDragScroll(dragScroll);
    }

    public void setInitSelectedPosition(int initPos) {
        tabScroll.tabStrip.setInitSelectedPosition(initPos);
    }

    /**
     * One object serves both roles: page callbacks from the pager listener below and tab clicks
     * from TabScrollView.
     */
    public void setOnLayoutPageChangeListener(OnLayoutChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
        tabScroll.setOnClickItemListener(pageChangeListener);
    }

    public void setTabStripColor(@ColorInt int color) {
        tabScroll.tabStrip.setTabStripColor(color);
    }

    public void setTabStripCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public void setTabStripLayoutBg(@ColorInt int color) {
        tabScroll.tabStrip.setBackgroundColor(color);
    }

    public void setUserScrollerMode(boolean userScrollerMode) {
        tabScroll.tabStrip.setUserScrollerMode(userScrollerMode);
    }

    /**
     * A null array gives a zero-page adapter and empties the strip. Otherwise the page count
     * equals the tab count, so page n corresponds to tab n. Returns the same views, or null.
     */
    public View[] setTabs(View... views) {
        int pageCnt = views != null ? views.length : 0;
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(pageCnt);
        viewPager.setAdapter(pagerAdapter);
        return tabScroll.setTabs(views);
    }

    public SlidingTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Returning false from interception keeps the pager from claiming drags on its children.
        viewPager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return false;
            }
        };
        // The one-pixel height keeps the pager out of sight beneath the tab row, which is added
        // later and so draws on top of it.
        LayoutParams pagerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        pagerParams.gravity = Gravity.BOTTOM;
        addView(viewPager, pagerParams);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                final int tabCount = tabScroll.tabStrip.getChildCount();
                // Ignores a pager position that has no matching tab, such as any position while
                // the strip is empty.
                if (tabCount == 0 || position < 0 || position >= tabCount) {
                    return;
                }

                // Records both the tab index and the fraction toward the next tab so that onDraw
                // can blend the indicator between them.
                tabScroll.tabStrip.setPositionOffset(position, positionOffset);

                View selectedTitle = tabScroll.tabStrip.getChildAt(position);
                int extraOffset = 0;
                if (selectedTitle != null) {
                    // Example: halfway (0.5) across a 200 px wide tab gives an extra scroll of 100
                    // px, so the row scrolls in step with the indicator.
                    extraOffset = (int) (positionOffset * selectedTitle.getWidth());

                }
                tabScroll.scrollToTab(position, extraOffset);

                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // While the pager is dragging or settling, onPageScrolled already moves the strip;
                // a selection that arrives while idle jumps straight to the tab with zero offset.
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    tabScroll.tabStrip.setPositionOffset(position, 0f);
                    tabScroll.scrollToTab(position, 0);
                }

                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }
        });
        tabScroll = new TabScrollView(context);
        // The scroll view needs the pager so that its tab clicks and strip selections can call
        // setCurrentItem.
        tabScroll.setViewPager(viewPager);
        LayoutParams scrollParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollParams.gravity = Gravity.BOTTOM;
        addView(tabScroll, scrollParams);
    }

    /**
     * Supplies a fixed number of empty transparent pages; only their count and positions matter,
     * not their content.
     */
    private class TabPagerAdapter extends PagerAdapter {

        private int pageCount;

        TabPagerAdapter(int pageCount) {
            this.pageCount = pageCount;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The page object is the view added in instantiateItem, so removing it undoes that
            // call.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = new View(container.getContext());
            view.setBackgroundColor(Color.TRANSPARENT);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Matches by identity because instantiateItem returns the page view itself.
            return view == o;
        }
    }

    /**
     * Base class for callers who want both page callbacks and tab clicks. Tab clicks default to
     * doing nothing, so subclasses override only what they need.
     */
    public static abstract class OnLayoutChangeListener extends ViewPager.SimpleOnPageChangeListener
            implements TabScrollView.OnTabClickListener {

        @Override
        public void onTabClick(View view, int position) {

        }
    }
}
