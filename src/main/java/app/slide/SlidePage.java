/*
 * Base page that turns a horizontal drag starting near its left edge into a single onSlideComplete
 * call when the finger lifts. onInterceptTouchEvent records the down point. On each move it sets
 * sliding once the horizontal offset reaches the touch slop and is larger than the vertical
 * offset, and returning true then takes the gesture away from child views. onTouchEvent consumes
 * the following moves and, on ACTION_UP, clears sliding and calls onSlideComplete. With sliding
 * disabled, both methods defer to the superclass.
 */
package app.slide;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import java.util.HashMap;

/**
 * 支持左右滑动的 IPage 基类
 * 继承此类的页面可通过从左边区域横向滑动触发 onSlideComplete
 */
public abstract class SlidePage extends IPage {

    /**
     * System touch slop in pixels, scaled for the screen density.
     */
    protected int touchSlop;
    protected boolean sliding;
    protected int touchDownX;
    protected int touchDownY;
    private boolean slideEnabled = true;

    public SlidePage(Context context, BaseSite site) {
        super(context, site);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getSlideDragWidth() {
        // Example: on a page 1080 px wide, a slide can start only from an x below 108.
        return this.getWidth() / 10;
    }

    protected abstract void onSlideComplete();

    @Override
    public void SetData(HashMap<String, Object> params) {
    }

    @Override
    public void onBack() {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!this.slideEnabled) {
            return super.onInterceptTouchEvent(event);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.touchDownX = (int) event.getX();
                    this.touchDownY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float touchMoveX = event.getX();
                    float touchMoveY = event.getY();
                    float offsetX = touchMoveX - this.touchDownX;
                    float offsetY = touchMoveY - this.touchDownY;
                    // Example: a down at x 50 with a 108 px edge and a slop of 24, moving to x 80
                    // and y +10, gives |30| ≥ 24 and 30 > 10, so sliding starts. A leftward drag
                    // of the same size also counts.
                    if (this.touchDownX < this.getSlideDragWidth()
                            && Math.abs(offsetX) >= this.touchSlop
                            && Math.abs(offsetX) > Math.abs(offsetY)) {
                        this.sliding = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Up and cancel reset the gesture, so nothing carries over into the next
                    // touch.
                    this.touchDownX = 0;
                    this.touchDownY = 0;
                    this.sliding = false;
                    break;
            }
            return this.sliding || super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.slideEnabled) {
            return super.onTouchEvent(event);
        } else {
            // ACTION_CANCEL has no case here, so it only reaches the final return.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.touchDownX = (int) event.getX();
                    this.touchDownY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves are consumed, so nothing below acts on them during a slide.
                    return true;
                case MotionEvent.ACTION_UP:
                    this.touchDownX = 0;
                    this.touchDownY = 0;
                    if (this.sliding) {
                        this.sliding = false;
                        // sliding is cleared before the callback, so a callback that starts new
                        // touch handling begins from a fresh state.
                        this.onSlideComplete();
                        return true;
                    }
                    this.sliding = false;
                    break;
            }
            return this.sliding || super.onTouchEvent(event);
        }
    }

    public void setIsSlideEnable(boolean enabled) {
        this.slideEnabled = enabled;
    }
}
