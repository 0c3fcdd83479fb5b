/*
 * Shows a horizontally scrollable row of icon-and-title tabs kept in step with a bound ViewPager.
 * setViewPager registers this view as the pager's page-change listener, and populateTabs builds
 * one TabView per TabAdapter position. setCurrentItem marks the selected tab, recolours every tab
 * and posts a scroll that centres the selected one. Tapping a tab moves the pager, whose
 * onPageSelected callback comes back into setCurrentItem. Other page events are only relayed to an
 * optional OnPageChangeListenerEx. A pager must be bound before setCurrentItem runs, or it throws.
 */
package com.elnenor.camera.widget.viewpagerIndicator;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Size;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.utils.ImageUtils2;
import com.elnenor.utils.ScaleClickListener;
import com.elnenor.utils.ScreenScaleUtils;

public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
    private static final CharSequence EMPTY_TITLE = "";
    /**
     * Holds at most one queued centring scroll. It is replaced on each scrollToTab and cleared
     * when it runs. It is removed on detach and re-posted on attach, so the scroll still happens
     * after the view returns to a window.
     */
    private Runnable pendingScroll;
    private final DividerLayout tabContainer;
    /**
     * Width cap that onMeasure sets and TabView.onMeasure reads; -1 means tabs are not capped.
     */
    private int maxTabWidth;
    private ViewPager viewPager;

    private int selectedIndex;
    private OnTabSelectListener tabSelectListener;
    private OnPageChangeListenerEx pageChangeListener;

    /**
     * Attached with setOnTouchListener in createTabView rather than as a click listener. The old
     * index is read from the pager before it changes, so the listener receives both indices.
     */
    private final OnAnimationClickListener tabClickListener = new ScaleClickListener() {
        @Override
        public void onAnimationClick(View v) {
            TabView tabView = (TabView) v;
            int oldSelected = viewPager.getCurrentItem();
            int newSelected = tabView.getPosition();
            // Changing the pager's page comes back through onPageSelected, which updates the tab
            // highlighting here.
            viewPager.setCurrentItem(newSelected);
            if (tabSelectListener != null) {
                tabSelectListener.onTabSelected(oldSelected, newSelected);
            }
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);

        // The container's width wraps its content, so the row can grow wider than this view and
        // scroll. Its height matches the view.
        tabContainer = new DividerLayout(context);
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingScroll != null) {
            post(pendingScroll);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pendingScroll != null) {
            removeCallbacks(pendingScroll);
        }
    }

    private void scrollToTab(final int tabIndex) {
        final View tabView = tabContainer.getChildAt(tabIndex);
        if (pendingScroll != null) {
            removeCallbacks(pendingScroll);
        }
        pendingScroll = new Runnable() {
            @Override
            public void run() {
                // Computed when the runnable runs, after layout, so left and width are current.
                // Example: tab left 300, tab width 200 and view width 1000 give 300 - (1000 - 200)
                // / 2 = -100.
                int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                pendingScroll = null;
            }
        };
        post(pendingScroll);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An exact width turns on fillViewport, so the weighted tabs stretch to fill the view
        // instead of staying at their content widths.
        boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        final int childCount = tabContainer.getChildCount();
        // With three or more tabs each may take at most 40% of the width; with two, half. For
        // example, 1080 px gives 432 for three tabs and 540 for two. A single tab or an
        // unspecified width leaves the tabs uncapped.
        if (childCount > 1
                && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                maxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                maxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            maxTabWidth = -1;
        }

        // The old width is captured before measuring so a change in exact width can be detected.
        // setCurrentItem then re-centres the selected tab, which requires a bound pager.
        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        if (lockedExpanded && oldWidth != newWidth) {
            // Recenter scroll position
            setCurrentItem(selectedIndex);
        }
    }

    private TabView createTabView(int index, CharSequence text, int iconRes) {
        TabView view = new TabView(getContext());
        view.position = index;
        view.setFocusable(true);
        view.setIconResource(iconRes);
        view.setOnTouchListener(tabClickListener);
        view.titleView.setText(text);
        return view;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Tab state is updated before the listener is told, so the listener sees the new selection
        // already applied.
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * Stores the index and moves the pager, then walks every tab to set its selected state.
     * Colours are applied only when the adapter is a TabAdapter. A centring scroll is scheduled
     * only if some tab has that index, so a position with no tab updates nothing visually.
     */
    public void setCurrentItem(int position) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedIndex = position;
        viewPager.setCurrentItem(position);

        PagerAdapter adapter = viewPager.getAdapter();
        final int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = tabContainer.getChildAt(i);
            boolean isSelected = (i == position);
            child.setSelected(isSelected);
            if (child instanceof TabView && adapter instanceof TabAdapter) {
                TabAdapter tabAdapter = (TabAdapter) adapter;
                ((TabView) child).setTextColors(isSelected, tabAdapter.getTabTextColors(i));
            }
            if (isSelected) {
                scrollToTab(position);
            }
        }
    }

    public void setOnPageChangeExListener(OnPageChangeListenerEx listener) {
        pageChangeListener = listener;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        tabSelectListener = listener;
    }

    /**
     * Only records the index. It takes effect at the next populateTabs or at a re-measure that
     * calls setCurrentItem; the tabs are not updated here.
     */
    public void setSelectedTabIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Rebinding the same pager does nothing. The adapter check throws before any field changes, so
     * a failed call keeps the previous pager reference, but that pager has already lost this view
     * as its listener.
     */
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        populateTabs();

        if (pageChangeListener != null) {
            // Reports the index after populateTabs may have clamped it.
            pageChangeListener.onViewPagerAttached(selectedIndex);
        }
    }



    /**
     * Both arguments are ignored: every tab gets zero base width and weight 1, so tabs share the
     * container's width equally.
     */
    private LinearLayout.LayoutParams createTabLayoutParams(int totalCount, int index) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        return layoutParams;
    }

    /**
     * Rebuilds every tab from scratch. If the adapter is not a TabAdapter, the row is left empty
     * and no selection is applied. The count comes from TabAdapter.getCount, and a null page title
     * becomes an empty string.
     */
    public void populateTabs() {
        tabContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        TabAdapter tabAdapter = adapter instanceof TabAdapter ? (TabAdapter) adapter : null;
        if (tabAdapter == null) {
            return;
        }
        final int count = tabAdapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence text = adapter.getPageTitle(i);
            if (text == null) {
                text = EMPTY_TITLE;
            }
            int iconResource = tabAdapter.getTabIconRes(i);
            TabView tabView = createTabView(i, text, iconResource);
            tabContainer.addView(tabView, createTabLayoutParams(count, i));
        }
        // Clamps a too-large index, for example count 3 with index 5 becomes 2, before the
        // selection is applied.
        if (selectedIndex > count) {
            selectedIndex = (count - 1);
        }
        setCurrentItem(selectedIndex);
        requestLayout();
    }

    public interface OnTabSelectListener {
        void onTabSelected(int oldIndex, int newIndex);
    }

    private class TabView extends RelativeLayout {
        private int position;
        private ImageView iconView;
        private TextView titleView;

        public TabView(Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            addView(layout, layoutParams);

            iconView = new ImageView(getContext());
            iconView.setId(android.R.id.icon);
            LinearLayout.LayoutParams iconViewParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconViewParams.gravity = Gravity.CENTER;
            layout.addView(iconView, iconViewParams);

            titleView = new TextView(getContext());
            titleView.setId(android.R.id.text1);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleViewParams.gravity = Gravity.CENTER;
            titleViewParams.leftMargin = ScreenScaleUtils.scaleByWidth1080(8);
            layout.addView(titleView, titleViewParams);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Measures at natural size first and re-measures at exactly the cap only when the tab
            // is too wide. For example, a natural width of 600 with a cap of 432 becomes 432.
            if (maxTabWidth > 0 && getMeasuredWidth() > maxTabWidth) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxTabWidth, MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
        }

        public void setIconResource(@DrawableRes int resId) {
            // A resource id of 0 means no icon, and the ImageView keeps whatever it showed before.
            if (resId != 0) {
                iconView.setImageResource(resId);
            }
        }

        /**
         * colors[1] is used when selected and colors[0] otherwise, for both the title and the icon
         * tint. A null array or one of any other length leaves both unchanged.
         */
        public void setTextColors(boolean selected, @Size(2) int[] colors) {
            if (colors != null && colors.length == 2) {
                titleView.setTextColor(selected ? colors[1] : colors[0]);
                ImageUtils2.setImageColorFilter(getContext(), iconView, selected ? colors[1] : colors[0]);
            }
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * Adds a callback fired at the end of setViewPager with the selected index after the tabs are
     * built.
     */
    public interface OnPageChangeListenerEx extends ViewPager.OnPageChangeListener {
        void onViewPagerAttached(int selectedIndex);
    }
}
