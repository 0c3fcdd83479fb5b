/*
 * Draws a row of dots whose radii grow by a fixed step from left to right, plus a thumb circle the
 * size of the last dot, and lets the user pick one dot by touch. setCountAndSelection derives the
 * largest radius, the spacing and the thumb position from the count. getDotX turns an index into a
 * centre x, and drawing, touch handling and selectNearest all rely on it. Each touch clamps x,
 * picks the nearest dot, moves the thumb, and reports the index, the radius and a gesture code to
 * the listener.
 */
package com.elnenor.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.elnenor.utils.ScreenScaleUtils;

import app.theme.ThemeColors;

public class DotSliderView extends View {
    private int viewWidth;
    private int viewHeight;
    private int paddingStart;
    private int paddingEnd;
    private int count;
    private int selectedIndex = 0;
    private OnChangeListener listener;
    private float thumbX;
    private int selectedRadius;
    private boolean uiLocked = false;
    private int stepWidth;
    private int baseRadius;
    private int radiusStep;
    private int maxRadius;
    private Paint paint;
    /**
     * Vertical centre shared by every dot and the thumb; set once in init from the fixed height.
     */
    float centerY;

    public DotSliderView(Context context, int width, int height, int paddingStart, int paddingEnd, int count,
                         int selected) {
        super(context);
        this.viewWidth = width;
        this.viewHeight = height;
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingEnd;
        this.count = count;
        this.selectedIndex = selected;
        init();
    }

    private void init() {
        // Radii are scaled by screen width, and dot i gets base + step * i, so with base 11 and
        // step 4 five dots have radii 11, 15, 19, 23 and 27.
        baseRadius = ScreenScaleUtils.scaleByWidth1080(11);
        radiusStep = ScreenScaleUtils.scaleByWidth1080(4);
        paint = new Paint();
        paint.setAntiAlias(true);
        centerY = viewHeight / 2f;
        // Must run after the radius fields are set, because the spacing and the thumb position
        // depend on them.
        setCountAndSelection(count, selectedIndex);
    }

    private int getRadius(int count) {
        return baseRadius + radiusStep * count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius;
        float x;
        paint.setColor(0xff3b3b3b);
        for (int i = 0; i < count; i++) {
            radius = getRadius(i);
            x = getDotX(i);
            canvas.drawCircle(x, centerY, radius, paint);
        }
        paint.setColor(ThemeColors.getSoftGray());
        canvas.drawCircle(thumbX, centerY, maxRadius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fixed size from the constructor; the parent's measure specs are ignored.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, touches are consumed without changing the selection or calling the
        // listener.
        if (uiLocked) {
            return true;
        }
        int action = event.getAction();
        float x = event.getX();
        float autoSelectX = x;
        // Clamps x so that x minus maxRadius, which is the thumb centre during down and move,
        // stays between the first and the last dot centre.
        if (x < getDotX(0) + maxRadius) {
            autoSelectX = getDotX(0) + maxRadius;
        } else if (x > getDotX(count - 1) + maxRadius) {
            autoSelectX = getDotX(count - 1) + maxRadius;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                selectNearest(autoSelectX);
                selectedRadius = getRadius(selectedIndex);
                thumbX = autoSelectX - maxRadius;
                invalidate();
                if (listener != null) {
                    // The third argument is 0 for down, 1 for up, cancel or outside, and 2 for
                    // move.
                    listener.onSelectionChanged(selectedIndex, selectedRadius, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                selectNearest(autoSelectX);
                selectedRadius = getRadius(selectedIndex);
                // On release the thumb snaps from the offset touch position to the centre of the
                // chosen dot.
                thumbX = getDotX(selectedIndex);
                invalidate();
                if (listener != null) {
                    listener.onSelectionChanged(selectedIndex, selectedRadius, 1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                selectNearest(autoSelectX);
                selectedRadius = getRadius(selectedIndex);
                thumbX = autoSelectX - maxRadius;
                invalidate();
                if (listener != null) {
                    listener.onSelectionChanged(selectedIndex, selectedRadius, 2);
                }
                break;
        }
        return true;
    }

    public void setOnChangeLitener(OnChangeListener l) {
        this.listener = l;
    }

    public interface OnChangeListener {
        void onSelectionChanged(int selectedIndex, int selectedRadius, int touch);
    }

    public void setUILock(boolean lock) {
        uiLocked = lock;
    }

    public void setCountAndSelection(int count, int index) {
        selectedIndex = index;
        this.count = count;
        maxRadius = getRadius(count - 1);
        // Gap between dot centres: the width left after both paddings and the first and last
        // radii, split over count - 1 gaps by integer division; e.g. width 500, paddings 20 and 20
        // and radii 11 and 27 with five dots give 422 / 4 = 105.
        stepWidth = (viewWidth - paddingStart - paddingEnd - baseRadius - maxRadius) / (count - 1);
        thumbX = getDotX(index);
    }

    public float getDotX(int index) {
        // With the example spacing, the five dot centres sit at 31, 136, 241, 346 and 451.
        return paddingStart + baseRadius + stepWidth * index;
    }

    private void selectNearest(float x) {
        for (int i = 0; i < count; i++) {
            // Picks the first dot whose centre plus half a step lies past x; if no dot qualifies,
            // selectedIndex keeps its earlier value.
            if (x < getDotX(i) + stepWidth / 2f) {
                selectedIndex = i;
                break;
            }
        }
    }


}
