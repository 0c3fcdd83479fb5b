/*
 * A custom View that turns raw touches into pinch-zoom, drag, single-tap, double-tap and touch-end
 * callbacks on one optional listener, and draws nothing of its own. Each event in onTouchEvent
 * goes first to a ScaleGestureDetector and then to a GestureDetector, both built during
 * construction. Dragging is suppressed while a pinch is in progress, and every callback is skipped
 * when no listener is set.
 */
package com.elnenor.video.videoFeature.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.Nullable;

/**
 * 可缩放和拖动的视图, 支持双击和单击的手势检测
 */
public class ZoomDragView extends View {

    /**
     * Protected, so subclasses can reach the same detector that onTouchEvent feeds.
     */
    protected GestureDetector gestureDetector; //手势检测
    private OnViewDragListener dragListener; //触摸监听
    private ScaleGestureDetector scaleDetector;//缩放手势检测

    public ZoomDragView(Context context) {
        this(context, null);
    }

    public ZoomDragView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Must run in the constructor because onTouchEvent uses both detectors without a null
        // check.
        initGestureDetectors();
    }

    /**
     * 获取除去内边距的高度
     */
    private int getRealHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * 获取除去内边距的宽度
     */
    private int getRealWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
    }

    /**
     * 处理手势检测
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        boolean result = false;
        // The raw action is compared, so only the final ACTION_UP or ACTION_CANCEL fires
        // onTouchEnd; a second finger lifting during a pinch does not.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (null != dragListener) dragListener.onTouchEnd();
            result = true;
        }
        // Uses |= rather than || so both detectors see every event even after one consumed it;
        // otherwise the gesture detector would miss events and its tap and scroll tracking would
        // break.
        result |= scaleDetector.onTouchEvent(event);//解析缩放手势
        result |= gestureDetector.onTouchEvent(event);
        if (result) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setOnViewDragListener(OnViewDragListener onViewDragListener) {
        this.dragListener = onViewDragListener;
    }

    /**
     * 初始化手势检测
     */
    private void initGestureDetectors() {
        //缩放手势检测
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous onScale call, not the gesture start: a
                // finger span growing from 200 to 220 pixels gives 1.1, so the listener must apply
                // it cumulatively.
                float factor = detector.getScaleFactor();//当前两指缩放比例
                float focusX = detector.getFocusX();//焦点的X坐标
                float focusY = detector.getFocusY();//焦点的Y坐标
                if (null != dragListener) dragListener.onScale(factor, focusX, focusY);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                //缩放开始了，通知父类别拦截该事件给子类
                ViewParent parent = getParent();
                // Stops an ancestor, such as a scrolling container, from intercepting the
                // remaining pointer events mid-pinch.
                if (null != parent) parent.requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (null != dragListener) dragListener.onScaleEnd();
            }
        });
        //拖动、双击和单击手势的检测
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float eventX = e.getX();
                float eventY = e.getY();
                if (dragListener != null) dragListener.onDoubleTap(eventX, eventY);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float mx, float my) {
                //如果两指触摸则是在处理缩放，不是拖动
                boolean isScaling = scaleDetector.isInProgress();
                // Returning false leaves two-finger movement to the scale detector instead of
                // reporting it as a drag.
                if (isScaling) return false;
                //表示不是缩放，是拖动，需要监听，通知拖动
                if (null != dragListener) dragListener.onDrag(-mx, -my);
                return true;
            }

            /**
             * 单击确认后回调点击方法
             */
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout passes with no second tap, so clicks
                // arrive late and never accompany a double tap.
                if (null != dragListener) dragListener.onClick();
                return true;
            }
        });
    }

    public interface OnViewDragListener {
        /**
         * 两指缩放操作
         *
         * @param factor 当前两指缩放比例
         * @param focusX 焦点的X坐标
         * @param focusY 焦点的Y坐标
         */
        void onScale(float factor, float focusX, float focusY);

        /**
         * 缩放结束
         */
        void onScaleEnd();

        /**
         * 单指拖动操作
         *
         * @param moveX 手指按下移动的X坐标的偏移
         * @param moveY 手指按下移动的Y坐标的偏移
         */
        void onDrag(float moveX, float moveY);

        /**
         * 双击操作
         *
         * @param eventX 事件的X坐标位置
         * @param eventY 事件的Y坐标位置
         */
        void onDoubleTap(float eventX, float eventY);

        /**
         * Called once per confirmed single tap, never for either tap of a double tap.
         */
        void onClick();

        /**
         * 手指抬起或触摸取消
         */
        void onTouchEnd();
    }
}
