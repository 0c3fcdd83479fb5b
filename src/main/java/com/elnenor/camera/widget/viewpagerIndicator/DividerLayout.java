/*
 * Lays out children like a LinearLayout but draws its own solid-colour divider rectangles between
 * visible children. It makes room for them by writing margins into the children's layout params
 * during measurement. onDraw then reads those margins back to place each rectangle just before its
 * child. Dividers show only when setShowDividers includes SHOW_DIVIDER_MIDDLE, and the view starts
 * with none shown.
 */
package com.elnenor.camera.widget.viewpagerIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

class DividerLayout extends LinearLayout {
    private int showDividers;
    private int dividerPadding;
    private int dividerColor;
    private Paint dividerPaint;
    private int dividerWidth;
    private int dividerHeight;

    public DividerLayout(Context context) {
        super(context);
        // With SHOW_DIVIDER_NONE, hasDividerBeforeChild returns false for every index, so no
        // margins are reserved and nothing is drawn until setShowDividers enables the middle flag.
        showDividers = SHOW_DIVIDER_NONE;
        dividerColor = 0xFFFF0000;
        dividerPaint = new Paint();
        // Goes through the setter so the Paint receives the initial colour as well as the field.
        setDividerColor(dividerColor);
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        dividerPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int orientation = getOrientation();
        if (orientation == VERTICAL) {
            drawVerticalDividers(canvas);
        } else {
            drawHorizontalDividers(canvas);
        }
        // Dividers are painted before the base drawing, so anything the base class draws appears
        // above them.
        super.onDraw(canvas);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // The margin is assigned, not added, before the base class measures the child. Repeated
        // measure passes therefore don't grow it, but any margin the child already had on that
        // side is replaced. The cast requires LinearLayout.LayoutParams on every child.
        final int index = indexOfChild(child);
        final int orientation = getOrientation();
        final LayoutParams params = (LayoutParams) child.getLayoutParams();
        if (hasDividerBeforeChild(index)) {
            if (orientation == VERTICAL) {
                params.topMargin = dividerHeight;
            } else {
                params.leftMargin = dividerWidth;
            }
        }
        final int count = getChildCount();
        if (index == count - 1 && hasDividerBeforeChild(count)) {
            if (orientation == VERTICAL) {
                params.bottomMargin = dividerHeight;
            } else {
                params.rightMargin = dividerWidth;
            }
        }
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                parentHeightMeasureSpec, heightUsed);
    }

    /**
     * The value is kept only here and super is not called. The padding is read by this class's own
     * drawing code, and requestLayout triggers a fresh pass.
     */
    @Override
    public void setDividerPadding(int padding) {
        dividerPadding = padding;
        requestLayout();
    }

    /**
     * Stored locally without calling super, so the flag only affects this class's margin and
     * drawing logic. A new layout is requested because the reserved margins depend on it.
     */
    @Override
    public void setShowDividers(int showDividers) {
        this.showDividers = showDividers;
        requestLayout();
    }

    private void drawVerticalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                if (hasDividerBeforeChild(i)) {
                    final LayoutParams params = (LayoutParams) child.getLayoutParams();
                    // The divider fills the margin gap reserved above the child. For example, a
                    // child top of 120 with topMargin 4 gives a rectangle starting at 116 and
                    // dividerHeight tall.
                    final int top = child.getTop() - params.topMargin;
                    drawHorizontalDivider(canvas, top);
                }
            }
        }
        if (hasDividerBeforeChild(count)) {
            final View child = getChildAt(count - 1);
            final int bottom;
            if (child == null) {
                bottom = getHeight() - getPaddingBottom() - dividerHeight;
            } else {
                bottom = child.getBottom();
            }
            drawHorizontalDivider(canvas, bottom);
        }
    }

    private void drawHorizontalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                if (hasDividerBeforeChild(i)) {
                    final LayoutParams params =
                            (LayoutParams) child.getLayoutParams();
                    final int left = child.getLeft() - params.leftMargin;
                    drawVerticalDivider(canvas, left);
                }
            }
        }
        if (hasDividerBeforeChild(count)) {
            final View child = getChildAt(count - 1);
            final int right;
            if (child == null) {
                right = getWidth() - getPaddingRight() - dividerWidth;
            } else {
                right = child.getRight();
            }
            drawVerticalDivider(canvas, right);
        }
    }

    private void drawVerticalDivider(Canvas canvas, int left) {
        // The vertical divider spans the view's height, inset by padding and dividerPadding at
        // both ends. For example, height 100, no padding and dividerPadding 10 give a span from 10
        // to 90.
        final int top = getPaddingTop() + dividerPadding;
        final int bottom = getHeight() - getPaddingBottom() - dividerPadding;
        canvas.drawRect(left, top, left + dividerWidth, bottom, dividerPaint);
    }

    private void drawHorizontalDivider(Canvas canvas, int top) {
        // The horizontal divider spans the width, inset on both sides by padding plus
        // dividerPadding, and is dividerHeight tall.
        final int left = getPaddingLeft() + dividerPadding;
        final int right = getWidth() - getPaddingRight() - dividerPadding;
        canvas.drawRect(left, top, right, top + dividerHeight, dividerPaint);
    }


    /**
     * There is never a divider before index 0 or at the end index. Otherwise a divider needs the
     * middle flag and at least one earlier child that is not GONE. For example, with children
     * [GONE, A, B], index 1 gets none and index 2 gets one.
     */
    private boolean hasDividerBeforeChild(int childIndex) {
        if (childIndex == 0 || childIndex == getChildCount()) {
            return false;
        }
        if ((showDividers & SHOW_DIVIDER_MIDDLE) == 0) {
            return false;
        }
        for (int i = childIndex - 1; i >= 0; i--) {
            if (getChildAt(i).getVisibility() != GONE) {
                return true;
            }
        }
        return false;
    }
}
