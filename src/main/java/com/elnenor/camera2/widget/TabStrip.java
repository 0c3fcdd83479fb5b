/*
 * Horizontal row of tab views that draws a rounded selection indicator and works in one of two
 * modes. In normal mode the row does not scroll itself: SlidingTabLayout feeds it the pager
 * position and fraction through setPositionOffset, and onDraw slides the indicator from the
 * selected tab toward the next one. In user scroller mode the indicator stays fixed at the strip's
 * horizontal centre and the tabs move under it. Drags scroll the strip's own content, and on
 * release the nearest tab, or its neighbour after a fast fling, is animated to the centre by a
 * Scroller run in computeScroll, with the result reported through OnItemScrollerListener. The
 * idle, scrolling and pendingScroll flags, together with pendingPosition and targetPosition,
 * coordinate deferred, instant and animated scrolls, so those paths must keep updating them
 * together.
 */
package com.elnenor.camera2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.annotation.ColorInt;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.utils.LogUtils;

public class TabStrip extends LinearLayout {

    /**
     * Index of the tab the indicator marks. It is set by the pager through setPositionOffset, by
     * onSizeChanged, by instant scrolls and when an animation finishes.
     */
    private int selectedPosition;
    /**
     * Fraction from 0 to 1 toward the next tab; used only when drawing in normal mode.
     */
    private float positionOffset;
    private final Paint indicatorPaint;

    private int indicatorMargin;
    private int indicatorWidth;
    private int indicatorHeight;
    private int indicatorRadius;

    private boolean userScrollerMode;
    private int touchSlop;

    /**
     * Tab that the running animation was started for; reset to -1 once an animation completes.
     */
    private int targetPosition;
    /**
     * Shared by the deferred scroll in preDrawListener and by the animation in computeScroll; -1
     * means nothing is pending.
     */
    private int pendingPosition;

    /**
     * Half the strip's width: the x, relative to the visible left edge, at which a centred tab's
     * middle sits.
     */
    private int centerX;
    /**
     * True while a Scroller animation is running.
     */
    private boolean scrolling;
    /**
     * Set after an instant scroll so that the next computeScroll pass marks the strip idle.
     */
    private boolean pendingScroll;
    private Scroller scroller;
    /**
     * Makes onScrollStarted or onDragStarted fire once per movement; it is cleared only when an
     * animation finishes.
     */
    private boolean scrollStarted;

    /**
     * Cleared during an animation or an instant re-centre. selectTab and scrollToPosition act only
     * while it is set, and touches are swallowed while it is clear unless a drag is underway.
     */
    private boolean idle = true;
    /**
     * Set by the first onSizeChanged; until then scrollToPosition defers its work.
     */
    private boolean laidOut;

    /**
     * One-shot: before the next frame draws, it removes itself, clears pendingPosition and retries
     * the deferred scroll, which defers again if the strip is still not ready.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            getViewTreeObserver().removeOnPreDrawListener(this);
            int p = pendingPosition;
            pendingPosition = -1;
            scrollToPosition(p);
            return true;
        }
    };

    private float lastTouchX;
    private float currentX;
    /**
     * True when the last move had a negative delta, with the finger moving toward larger x; it
     * breaks ties when snapping.
     */
    private boolean dragDirectionLeft;
    private boolean dragging;
    /**
     * Release speed, in pixels per second, above which a snap that would land on the current tab
     * moves one tab further instead.
     */
    private int flingThreshold;
    private boolean dragScroll = true;
    private OnItemScrollerListener itemScrollerListener;

    /**
     * Tab that onSizeChanged selects first in user scroller mode; set to -1 after use.
     */
    private int initSelectedPosition;

    public boolean isUserScrollerMode() {
        return userScrollerMode;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Jumps without animation so that the tab is centred. If the strip is not laid out, or it, its
     * parent or its grandparent is not visible, the request is stored and retried from the
     * pre-draw listener. The casts assume the strip sits two ViewGroups deep, as it does inside
     * TabScrollView within SlidingTabLayout. Out-of-range positions are ignored, and nothing
     * happens while an animation runs or when the tab is already selected.
     */
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getChildCount()) return;
        if (!laidOut || getVisibility() != VISIBLE || ((ViewGroup) getParent()).getVisibility() != VISIBLE ||
                ((ViewGroup) getParent().getParent()).getVisibility() != VISIBLE) {
            pendingPosition = position;
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        } else if (idle && selectedPosition != position) {
            View child = getChildAt(position);
            int expectDelta = computeCenterOffset(child);
            int reviseDelta = expectDelta - centerX;
            selectedPosition = position;
            // pendingScroll lets computeScroll confirm the idle state after this jump.
            scrollBy(reviseDelta, 0);
            pendingScroll = true;
        }
    }

    public void setTabStripColor(@ColorInt int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    TabStrip(Context context) {
        this(context, null);
    }

    TabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; clearing this flag lets the indicator draw.
        setWillNotDraw(false);

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Indicator sizes are given in dp, converted to pixels and truncated; at density 2 they
        // give a margin of 6, a width of 56, a radius of 4 and a height of 12.
        indicatorMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics);
        indicatorWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, metrics);
        indicatorRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(Color.RED);

        // Compared in onTouchEvent against velocityX, which is measured in pixels per second.
        flingThreshold = ShareData.PxToDpi_xhdpi(130);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // The paging touch slop sets how far a touch must travel before onInterceptTouchEvent
        // takes it from a tab as a drag.
        touchSlop = configuration.getScaledPagingTouchSlop();
        scroller = new Scroller(context);
    }

    @Override
    public void setOrientation(int orientation) {
        // Any requested orientation is replaced by HORIZONTAL, because every offset here assumes a
        // row.
        super.setOrientation(HORIZONTAL);
    }

    public void setDragScroll(boolean dragScroll) {
        this.dragScroll = dragScroll;
    }

    public void setInitSelectedPosition(int initPos) {
        initSelectedPosition = initPos;
    }

    public void setOnItemScrollerListener(OnItemScrollerListener listener) {
        itemScrollerListener = listener;
    }

    /**
     * Called on every pager scroll frame; invalidating redraws the indicator at the new blend.
     */
    void setPositionOffset(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    public void setUserScrollerMode(boolean userScrollerMode) {
        this.userScrollerMode = userScrollerMode;
    }

    public void selectTab(int position) {
        int tabCount = getChildCount();
        // Ignored while another animation runs, for the tab already selected, and for an index
        // outside the row.
        if (idle && selectedPosition != position && position >= 0 && position < tabCount) {
            scrolling = true;
            idle = false;
            animateToPosition(position);
            invalidate();
        }
    }

    /**
     * Returns where the target's horizontal centre appears relative to the strip's visible left
     * edge, so subtracting centerX gives the scroll needed to centre it. Example: left 300, width
     * 100 and scrollX 50 give 300; with centerX 200, scrollBy(100) centres the tab.
     */
    private int computeCenterOffset(View target) {
        return -getScrollX() + target.getLeft() + (target.getMeasuredWidth() / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        // In user scroller mode the initial tab is chosen and centred here. An out-of-range
        // initSelectedPosition falls back to 0 when tabs exist, and the value is then cleared to
        // -1, so a later size change with tabs present selects tab 0.
        if (isUserScrollerMode()) {
            int childCnt = getChildCount();
            if (childCnt > 0) {
                selectedPosition = initSelectedPosition < 0 || initSelectedPosition >= childCnt ? 0 : initSelectedPosition;
            } else {
                selectedPosition = initSelectedPosition;
            }
            initSelectedPosition = -1;
            int scrollDx = 0;
            // Children have not been placed yet when the size changes, so each left edge is
            // rebuilt by summing the measured widths before it, which assumes no margins or
            // padding. Example: three 100 px tabs, a width of 300 and tab 2 give 200 + 50 - 150 =
            // 100, so from a scroll of 0 the content scrolls to x 100.
            for (int i = 0; i <= selectedPosition; i++) {
                View child = getChildAt(i);
                if (child == null) {
                    continue;
                }
                int width = child.getMeasuredWidth();
                if (i != selectedPosition) {
                    scrollDx += width;
                } else {
                    int expectDelta = scrollDx + (child.getMeasuredWidth() / 2);
                    int reviseDelta = expectDelta - centerX;
                    scrollTo(-getScrollX() + reviseDelta, 0);
                    pendingScroll = true;
                }
            }
        }
        laidOut = true;
    }

    /**
     * Instant re-centre on the committed tab, used when a drag is cancelled; pendingScroll lets
     * the next computeScroll restore idle.
     */
    private void scrollToSelectedItem() {
        scrolling = false;
        pendingScroll = true;
        idle = false;
        View child = getChildAt(selectedPosition);
        int expectOffset = computeCenterOffset(child);
        int reviseDelta = expectOffset - centerX;
        scrollBy(reviseDelta, 0);
        invalidate();
    }

    /**
     * Starts a Scroller run from the current scroll by the distance that centres the tab, and
     * computeScroll applies each step. pendingPosition and targetPosition are set equal so that
     * completion can tell whether the request changed in the meantime.
     */
    private void animateToPosition(int position) {
        scrolling = true;
        idle = false;
        View child = getChildAt(position);
        int expectOffset = computeCenterOffset(child);
        int reviseDelta = expectOffset - centerX;
        scroller.startScroll(getScrollX(), 0, reviseDelta, 0);
        pendingPosition = position;
        targetPosition = position;
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Normal mode keeps the default behaviour; the animation logic applies only in user
        // scroller mode.
        if (!userScrollerMode) {
            super.computeScroll();
            return;
        }

        if (scrolling) {
            if (scroller.computeScrollOffset()) {
                // onScrollStarted fires on the first animated frame unless a drag has already set
                // scrollStarted.
                if (!scrollStarted) {
                    if (itemScrollerListener != null) {
                        itemScrollerListener.onScrollStarted();
                    }
                    scrollStarted = true;
                }
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                // Requests another frame so that computeScroll runs again until the scroller
                // finishes.
                postInvalidate();
            } else {
                int lastSelectedPosition = this.selectedPosition;
                if (targetPosition == pendingPosition) {
                    scrolling = false;
                    idle = true;
                    selectedPosition = pendingPosition;
                    targetPosition = pendingPosition = -1;
                    final int tabCount = getChildCount();

                    // A changed tab is reported as selected only when the row has more than one
                    // tab; landing on the same tab is reported as reselected.
                    if (itemScrollerListener != null && selectedPosition != lastSelectedPosition && tabCount > 1) {
                        itemScrollerListener.onItemSelected(selectedPosition, getChildAt(selectedPosition));
                    }

                    if (itemScrollerListener != null && selectedPosition == lastSelectedPosition) {
                        itemScrollerListener.onItemReselected();
                    }

                    scrollStarted = false;
                } else {
                    // When pendingPosition no longer matches the target, the target is committed
                    // and selectTab is asked to go on to the pending tab.
                    selectedPosition = targetPosition;
                    selectTab(pendingPosition);
                }
            }
        } else if (pendingScroll) {
            // After an instant scroll, this pass marks the strip idle again.
            pendingScroll = false;
            idle = true;
        }
    }

    private float touchDownX;
    private long touchDownTime;
    private float velocityX;
    private float interceptDownX;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Velocity is recorded only for drags in user scroller mode; in every case the event then
        // continues down as normal.
        if (!userScrollerMode || !dragScroll) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                velocityX = 0;
                touchDownX = ev.getRawX();
                dragging = true;
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                if (ev.getY() < 0) {
                    velocityX = 0;
                } else {
                    // Average speed over the whole gesture, in pixels per second: 150 px in 0.1 s
                    // gives 1500. It is positive when the finger ends to the right of where it
                    // went down, and releasing above the strip's top zeroes it so that no fling
                    // follows.
                    velocityX = (ev.getRawX() - touchDownX) / ((System.currentTimeMillis() - touchDownTime) / 1000f);
                }
                LogUtils.logInfoWithTag("SlidingTabStrip", "SlidingTabStrip --> dispatchTouchEvent: mVelocityX:" + velocityX);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!userScrollerMode || !dragScroll) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = interceptDownX = ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                lastTouchX = currentX = ev.getRawX();
                // Taps that stay within the paging slop reach the tabs as clicks; once the finger
                // moves further horizontally, the strip takes over the gesture as a drag.
                if (Math.abs(currentX - interceptDownX) > touchSlop) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!userScrollerMode || !dragScroll) {
            return super.onTouchEvent(ev);
        }

        // Touches that arrive during an animation without an active drag are consumed and ignored.
        if (!idle && !dragging) {
            return true;
        }

        int delta;
        int reviseDelta;
        int childCnt;
        int index;
        View child;
        int expectOffset;
        int absChildDelta;
        int minVal;
        int minIdx;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // A move above the strip's top edge is not handled.
                if (ev.getY() < 0) {
                    return false;
                }
                currentX = ev.getRawX();
                // Positive when the finger moves toward smaller x, which scrolls the content
                // forward.
                delta = (int) (lastTouchX - currentX);
                if (delta == 0) {
                    super.onTouchEvent(ev);
                    return true;
                }

                // Moving toward larger x could pull the first tab's centre past the strip centre,
                // so the scroll is clamped to stop exactly there. Example: with a first-tab offset
                // of -80, a delta of -30 scrolls by -30, while a delta of -100 is clamped to -80.
                if (delta < 0) {
                    dragDirectionLeft = true;
                    child = getChildAt(0);
                    expectOffset = computeCenterOffset(child);
                    reviseDelta = expectOffset - centerX;

                    if (reviseDelta < 0 && reviseDelta - delta < 0) {
                        scrollBy(delta, 0);
                    } else {
                        scrollBy(reviseDelta, 0);
                    }
                } else {
                    dragDirectionLeft = false;
                    // Mirror clamp: the last tab's centre may not move left of the strip centre.
                    child = getChildAt(getChildCount() - 1);
                    expectOffset = computeCenterOffset(child);
                    reviseDelta = expectOffset - centerX;

                    if (reviseDelta > 0 && reviseDelta - delta > 0) {
                        scrollBy(delta, 0);
                    } else {
                        scrollBy(reviseDelta, 0);
                    }
                }

                lastTouchX = currentX;

                if (!scrollStarted) {
                    scrollStarted = true;
                    if (itemScrollerListener != null) {
                        itemScrollerListener.onDragStarted();
                    }
                }

                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag jumps straight back to centre the committed tab.
                scrollToSelectedItem();
                dragging = false;

                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                // Snap to the child whose center is closest to the strip center
                childCnt = getChildCount();

                // Picks the tab whose centre is nearest the strip centre; on equal distances the
                // later index wins because of the >= comparison.
                minVal = 0;
                minIdx = 0;
                for (index = 0; index < childCnt; index++) {
                    child = getChildAt(index);
                    int calcVal = computeCenterOffset(child);
                    absChildDelta = Math.abs(calcVal - centerX);
                    if (index == 0) {
                        minVal = absChildDelta;
                        minIdx = 0;
                    } else if (minVal >= absChildDelta) {
                        minVal = absChildDelta;
                        minIdx = index;
                    }
                }

                // If the winner ties with the tab before it and the last move was toward larger x,
                // the earlier tab is chosen instead.
                if (minIdx > 0) {
                    final int previousPosCalc = computeCenterOffset(getChildAt(minIdx - 1));
                    final int selectedCalc = computeCenterOffset(getChildAt(minIdx));
                    final int diffPre = Math.abs(previousPosCalc - centerX);
                    final int diffSel = Math.abs(selectedCalc - centerX);
                    if (diffSel == diffPre && dragDirectionLeft) {
                        minIdx -= 1;
                    }
                }


                // A release near the current tab but faster than flingThreshold becomes a one-tab
                // step: a rightward fling goes back one tab and a leftward fling forward one,
                // within the row's bounds. The animation always runs, so landing on the same tab
                // ends with onItemReselected.
                if (minIdx == selectedPosition) {
                    if (velocityX > flingThreshold && selectedPosition > 0) {
                        minIdx = selectedPosition - 1;
                    } else if (velocityX < -flingThreshold && selectedPosition < getChildCount() - 1) {
                        minIdx = selectedPosition + 1;
                    }
                }

                animateToPosition(minIdx);

                dragging = false;
                super.onTouchEvent(ev);
                return true;
            default:
                break;
        }
        // Other actions still reach the base handler, and returning true keeps the rest of the
        // gesture coming here.
        super.onTouchEvent(ev);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Colored indicator below the current selection
        final int height = getHeight();
        final int tabCount = getChildCount();

        if (tabCount <= 0) {
            return;
        }

        View tabLeft;
        int left;
        int right;
        // The bar is indicatorMargin tall and ends indicatorHeight above the bottom edge; at
        // density 2 and a height of 100 it spans 82 to 88.
        final int top = height - (indicatorMargin + indicatorHeight);
        final int bottom = height - indicatorHeight;


        if (isUserScrollerMode()) {
            // Adding scrollX keeps the indicator centred in the visible area while the content
            // scrolls, because the canvas is drawn in content coordinates.
            left = getScrollX() + ((getMeasuredWidth() - indicatorWidth) / 2);
            right = left + indicatorWidth;
        } else {
            tabLeft = getChildAt(selectedPosition);
            // In normal mode the indicator is indicatorWidth wide and centred under the selected
            // tab.
            left = tabLeft.getLeft() + ((tabLeft.getWidth() - indicatorWidth) / 2);
            right = tabLeft.getRight() - ((tabLeft.getWidth() - indicatorWidth) / 2);

            if (positionOffset > 0) {
                if (selectedPosition < (tabCount - 1)) {
                    final View nextTab = getChildAt(selectedPosition + 1);

                    final int nextLeft = nextTab.getLeft() + ((nextTab.getWidth() - indicatorWidth) / 2);
                    final int nextRight = nextTab.getRight() - ((nextTab.getWidth() - indicatorWidth) / 2);

                    final float nextBlend = positionOffset;

                    // Linear blend toward the next tab. Example: a tab at 0 to 200 and a next tab
                    // at 200 to 400 with width 56 give 72 to 128 and 272 to 328; an offset of 0.25
                    // gives 122 to 178.
                    left = (int) (nextLeft * nextBlend + (1f - nextBlend) * left);
                    right = (int) (nextRight * nextBlend + (1f - nextBlend) * right);
                }
            }
        }

        // The float drawRoundRect overload exists from API 21; older versions draw a
        // square-cornered bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(left, top, right, bottom, indicatorRadius, indicatorRadius, indicatorPaint);
        } else {
            canvas.drawRect(left, top, right, bottom, indicatorPaint);
        }
    }
    
    /**
     * Callbacks from user scroller mode; only onItemSelected must be implemented, and the others
     * default to doing nothing.
     */
    public abstract static class OnItemScrollerListener {

        public abstract void onItemSelected(int position, View selectedItemView);

        public void onItemReselected() {

        }

        public void onScrollStarted() {

        }

        public void onDragStarted() {

        }
    }
}
