/*
 * Lets a child view be dragged vertically between a closed translationY of 0 and an open one of
 * plus or minus slideDistance. The sign depends on sliderInTop. onInterceptTouchEvent watches a
 * single active pointer and takes over the gesture once it has moved touchSlop, and onTouchEvent
 * then moves the view with the finger, clamped to the allowed range. On release, a
 * GestureDetector-supplied fling of at least 3000 px/s in the right direction, or else the nearer
 * end, decides whether a ValueAnimator opens or closes it. The same animator serves setSliderOpen.
 * The listener receives the open fraction throughout. slideDistance comes either from a header
 * view's height, read in a pre-draw callback, or from setSlideContent.
 */
package com.elnenor.album.customview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;

/**
 * Android可以同时跟踪多个Touch点
 * TouchEvent 中 TouchPoint的index 与 TouchPoint的id的区别
 * TouchPoint的id值不会变化，通俗讲：id就相当于每个手指的名字，是始终不变的。
 */
public class SlidingLayout extends RelativeLayout implements GestureDetector.OnGestureListener {
    /**
     * This flag only gates onFling. When it is false, no fling velocity is recorded, so a release
     * always falls back to the halfway snap.
     */
    private boolean uiEnabled = true;

    private boolean autoBindChildren = false;
    private View headerView;
    private View slideView;
    private int touchSlop;

    /**
     * This is the y of the active pointer at ACTION_DOWN, as seen in onInterceptTouchEvent. Every
     * drag offset in onTouchEvent is measured from it.
     */
    private float downY;
    private boolean isDragging;
    /**
     * It stays 0 until it is set explicitly or a header height is read. The intercept and
     * animation paths retry reading the header height while it is 0.
     */
    private int slideDistance;//滑动距离
    private boolean isSlideOpen;
    /**
     * This is the start value for the next slide animation. It is taken from slideView on release,
     * or set to a fixed end by animateSlide.
     */
    private float translation;
    private boolean isAnimating;
    private GestureDetector gestureDetector;
    /**
     * This holds the y velocity in px/s from the last onFling. It is cleared after every ACTION_UP
     * or ACTION_CANCEL.
     */
    private float flingVelocity;
    private SliderListener listener;
    //当前被设为Active的PointerId
    private int activePointerId;
    /**
     * When true, the open state is translationY = +slideDistance, so the view moves down. When
     * false, it is -slideDistance.
     */
    private boolean sliderInTop = true;
    /**
     * This is a one-shot listener: on the first pre-draw after registration it copies the header's
     * height into slideDistance and unregisters itself. Returning false cancels that drawing pass.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new
            ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    slideDistance = headerView.getHeight();
                    if (headerView != null)
                        headerView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                    return false;
                }
            };
    /**
     * When false, both touch methods hand every event straight to RelativeLayout.
     */
    private boolean canSlide = true;

    public SlidingLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public boolean getSliderStatus() {
        return isSlideOpen;
    }

    public boolean getUIEnableStatus() {
        return uiEnabled;
    }

    /**
     * 在界面加载完毕后调用
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //获取直接子View列表的大小
        int childCount = getChildCount();
        // Children are bound only when autoBindChildren is set. One child becomes the sliding
        // view, two become header and sliding view, and any other count binds nothing.
        if (autoBindChildren) {
            //若只有一个子View，则为可滑动的View，滑动逻辑也作用于它
            if (childCount == 1) {
                slideView = this.getChildAt(0);
            } else if (childCount == 2) {//若有两个子View，第一个为header，第二个为可滑动的View，滑动逻辑作用于第二个
                headerView = this.getChildAt(0);
                slideView = this.getChildAt(1);
            }
            if (headerView != null) {
                // This is a separate one-shot listener that reads the header height once it has
                // been laid out and then removes itself.
                headerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        headerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        slideDistance = headerView.getHeight();
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!uiEnabled){
            return false;
        }else {
            // The velocity is only stored here. The release branch of onTouchEvent reads it.
            flingVelocity = velocityY;
            return true;
        }
    }

    /**
     * 拦截滑动事件
     * 仅当检测到Y方向上的滑动时，返回true，后续的滑动事件交由onTouchEvent来处理
     * 只有当沿Y轴滑动的距离超过了系统所定义的touchslop之后，才返回true交由onTouch处理滑动
     * 在Down的时候记录下当前被Active的那个PointerId, 仅当是那个PointerId发生了Slop后，才拦截。
     * 动画进行中、不可滑动或多指触摸时不拦截。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        //pointerCount : 代表多点触控屏幕的手指压点
        final int pointerCount = event.getPointerCount();
        // isDragging is cleared here as well, so a second finger or a running animation stops any
        // intercept that was under way.
        if (isAnimating || !canSlide || pointerCount >= 2)
        {
            isDragging = false;
            return super.onInterceptTouchEvent(event);
        }
        //滑动距离未确定时取头部view的高度
        if (slideDistance == 0) {
            if (headerView != null) {
                slideDistance = headerView.getHeight();
            }
        }
        //MotionEventCompat.getActionMasked() : 分解多点触控时的动作和索引
        final int action = MotionEventCompat.getActionMasked(event);
        float newY;//用来计算滑了多远
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = event.getPointerId(0);
                newY = getPointerY(event);
                if (newY == -1) {
                    return super.onInterceptTouchEvent(event);
                }
                downY = newY;
                isDragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                newY = getPointerY(event);
                // activePointerId is -1 after an up or cancel. A -1 y means the active pointer is
                // not in this event.
                if(activePointerId == -1 || newY == -1){
                    return super.onInterceptTouchEvent(event);
                }
                //滑动距离>=touchSlop,我们才会去执行滑动
                if(Math.abs(newY - downY) >= touchSlop && downY <= this.getHeight()-this.getHeight()/20){
                    isDragging = true;
                }

                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                activePointerId = -1;
                isDragging = false;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                //有手指抬起时，必要时切换活动手指
                handlePointerUp(event);
                break;
            }
        }
        //isDragging为true时拦截，由onTouchEvent处理滑动
        return isDragging || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canSlide) {
            return super.onTouchEvent(event);
        }
        final int action = MotionEventCompat.getActionMasked(event);
        // The detector runs before the switch, so on ACTION_UP onFling has already stored
        // flingVelocity when the release branch reads it.
        gestureDetector.onTouchEvent(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                //点下去时，获取当前的手指id
                activePointerId = event.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                //有手指抬起时，必要时切换活动手指
                handlePointerUp(event);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float newY = getPointerY(event);
                // The offset is measured from the down position, not from the previous event, so
                // the translation follows the finger's total travel.
                float move = newY - downY;
                if (!isSlideOpen) {
                    // In the closed state the offset is clamped into the opening range. With
                    // slideDistance 300 in top mode, a move of 420 becomes 300 and a move of -50
                    // becomes 0. Bottom mode clamps to the range -300 to 0 instead.
                    if (sliderInTop) {
                        if (move > 0 && move > slideDistance) {
                            move = slideDistance;
                        }
                        if (move < 0) {
                            move = 0;
                        }
                    } else {
                        if (move > 0) {
                            move = 0;
                        }
                        if (move < 0 && move < -slideDistance) {
                            move = -slideDistance;
                        }

                    }
                    if (slideView != null) {
                        //移动slidingview，通过偏移y坐标
                        slideView.setTranslationY(move);
                    }
                    if (listener != null) {
                        // The reported fraction is the distance travelled over slideDistance. For
                        // example, 150 out of 300 reports 0.5.
                        listener.onSlide(Math.abs(move) * 1.000f / slideDistance);
                    }
                } else {
                    if (sliderInTop) {
                        // When open in top mode, only upward moves count. With slideDistance 300,
                        // a move of -100 sets translation 200 and reports about 0.67. Downward
                        // moves change nothing.
                        if (move < 0) {
                            float newMove = slideDistance - Math.abs(move);
                            if (newMove < 0) {
                                newMove = 0;
                            }
                            if (slideView != null) {
                                slideView.setTranslationY(newMove);
                            }
                            if (listener != null) {
                                listener.onSlide(1 - Math.abs(move) * 1.000f / slideDistance);
                            }
                        }
                    } else {
                        if (move > 0) {
                            // When open in bottom mode, a downward move of 100 with slideDistance
                            // 300 gives a translation of -200. The result is capped at 0.
                            float newMove = move - slideDistance;
                            if (newMove > 0) {
                                newMove = 0;
                            }
                            if (slideView != null) {
                                slideView.setTranslationY(newMove);
                            }
                            if (listener != null) {
                                listener.onSlide(1 - Math.abs(move) * 1.000f / slideDistance);
                            }
                        }
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // The view's current position is captured as the start value of whichever
                // animation follows.
                translation = slideView.getTranslationY();
                if (isSlideOpen) {
                    if (sliderInTop) {
                        // A fast enough fling in the closing direction closes the view wherever it
                        // is. The break skips the halfway check below.
                        if (flingVelocity <= -3000) {// 当手指滑动的速度达到3000的时候就直接关闭
                            startSlideAnimator(false);
                            break;
                        }
                    } else {
                        if (flingVelocity >= 3000) {
                            startSlideAnimator(false);
                            break;
                        }
                    }
                } else {
                    if (sliderInTop) {
                        if (flingVelocity >= 3000) {// 当手指滑动的速度达到3000的时候就直接打开
                            startSlideAnimator(true);
                            break;
                        }
                    } else {
                        if (flingVelocity <= -3000) {
                            startSlideAnimator(true);
                            break;
                        }
                    }
                }
                if (sliderInTop) {
                    if (translation > 0 && translation < slideDistance) {
                        // Between the ends, the view snaps to the nearer one. With slideDistance
                        // 300, a translation of 120 is below 150 and closes, while 200 opens.
                        startSlideAnimator(!(translation < slideDistance >> 1));
                    } else {
                        // When already at an end, no animation runs. The state is just set and 1
                        // or 0 is reported.
                        if (slideDistance == translation) {
                            isSlideOpen = true;
                            if (listener != null) {
                                listener.onSlide(1);
                            }
                        } else {
                            isSlideOpen = false;
                            if (listener != null) {
                                listener.onSlide(0);
                            }
                        }
                    }
                } else {
                    if (translation < 0 && translation > -slideDistance) {
                        // In bottom mode the halfway point is negative. With slideDistance 300, a
                        // translation of -120 is above -150 and closes, while -200 opens.
                        startSlideAnimator(!(translation > -(slideDistance >> 1)));
                    } else {
                        if (translation == -slideDistance) {
                            isSlideOpen = true;
                            if (listener != null) {
                                listener.onSlide(1);
                            }
                        } else {
                            isSlideOpen = false;
                            if (listener != null) {
                                listener.onSlide(0);
                            }
                        }
                    }
                }
                break;
            }
        }
        // Clearing the velocity stops a fling from an earlier gesture from being read on a later,
        // slower release.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            flingVelocity = 0;
        }
        // ACTION_MOVE has already returned true. The other actions return whatever RelativeLayout
        // decides.
        return super.onTouchEvent(event);
    }

    public void setIsCanSlide(boolean isCanSlide) {
        this.canSlide = isCanSlide;
    }

    public void setIsSliderInTop(boolean sliderInTop) {
        this.sliderInTop = sliderInTop;
    }

    public void setSliderListener(SliderListener listener) {
        this.listener = listener;
    }


    public void setSliderOpenOrNot(boolean openOrNot) {
        setSliderOpen(openOrNot, 300);
    }

    public void setSliderView(View sliderView) {
        this.slideView = sliderView;
    }

    public void setUIEnable(boolean uiEnable) {
        this.uiEnabled = uiEnable;
    }

    public void setmIsSlideOpen(boolean b) {
        this.isSlideOpen = b;
    }

    /**
     * 获取系统的touchSlop并创建手势识别
     */
    private void init() {
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        Scroller scroller = new Scroller(getContext());
        //设置手势识别
        gestureDetector = new GestureDetector(getContext(), this);
    }

    /**
     * A request for the current state does nothing, and the listener is not called.
     */
    public void setSliderOpen(boolean slideOpen, int duration) {
        if (isSlideOpen != slideOpen) {
            animateSlide(slideOpen, duration);
        }
    }

    /**
     * If the lifted pointer is the active one, tracking moves to index 1 when the lifted pointer
     * was at index 0, and to index 0 otherwise. Lifting any other pointer leaves the active id
     * unchanged.
     */
    private void handlePointerUp(MotionEvent event) {
        final int pointerIndex = MotionEventCompat.getActionIndex(event);
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            //抬起的是当前活动手指时，改用另一根手指
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    /**
     * The header is observed before it is added, so its height measured at the first pre-draw
     * replaces the slideDistance passed in here.
     */
    public void setSlideContent(View view, int index, ViewGroup.LayoutParams params, int slideDistance) {
        if (view != null) {
            this.headerView = view;
            // Observe the headerview so that we can accurately get the dimensions
            observeHeaderHeight();
            addView(headerView, index, params);
        }
        this.slideDistance = slideDistance;
    }

    private void animateSlide(boolean isOpen, int duration) {
        //滑动距离未确定时取头部view的高度
        if (slideDistance == 0) {
            if (headerView != null) {
                slideDistance = headerView.getHeight();
            }
        }
        // The start value is always the opposite end: 0 when opening and the full distance when
        // closing. The first animation frame moves the view there, whatever its current
        // translation.
        if (sliderInTop) {
            if (isOpen) {
                translation = 0;
            } else {
                translation = slideDistance;
            }
        } else {
            if (isOpen) {
                translation = 0;
            } else {
                translation = -slideDistance;
            }
        }
        ValueAnimator va = createSlideAnimator(isOpen);
        // This duration replaces the 300 ms that createSlideAnimator sets by default.
        va.setDuration(duration);
        va.start();
    }

    /**
     * Observe the header view to update
     */
    public void observeHeaderHeight() {
        if (headerView != null) {
            headerView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    /**
     * 通过PointerId来获取对应的PointerY
     *
     * @param ev
     * @return
     */
    private float getPointerY(MotionEvent ev) {
        // findPointerIndex gives a negative index when activePointerId is -1 or that pointer is
        // absent, and that case is reported as -1.
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        if (pointerIndex < 0) {
            return -1;
        }
        return ev.getY(pointerIndex);
    }

    private void startSlideAnimator(boolean isOpen) {
        ValueAnimator va = createSlideAnimator(isOpen);
        va.start();
    }

    /**
     * 产生动画
     *
     * @param open
     */
    private ValueAnimator createSlideAnimator(final boolean open) {
        ValueAnimator va = null;
        if (sliderInTop) {
            // The animation runs from translation to the open end, or to 0 when closing.
            va = ValueAnimator.ofFloat(translation, open ? slideDistance : 0);
        } else {
            va = ValueAnimator.ofFloat(translation, open ? -slideDistance : 0);
        }
        // set duration and interpolator
        va.setDuration(300);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        // update listener
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (float) animation.getAnimatedValue();
                // 更新translationY
                if (slideView != null) {
                    slideView.setTranslationY(x);
                }
                if (listener != null) {
                    if (sliderInTop) {
                        // Both modes report 0 when closed and 1 when open. Bottom mode uses the
                        // absolute value because its translations are negative.
                        listener.onSlide(x / slideDistance);
                    } else {
                        listener.onSlide(Math.abs(x) / slideDistance);
                    }

                }
            }
        });
        // animator listener
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // While this is true, onInterceptTouchEvent refuses to take over any gesture.
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The open state changes only when an animation finishes, so a drag made during
                // the animation still uses the old state.
                isAnimating = false;
                isDragging = false;
                if (open) {
                    isSlideOpen = true;
                } else {
                    isSlideOpen = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return va;
    }

    /**
     * Of the gesture callbacks, only onFling does anything. The rest return false or do nothing.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * The listener receives the open fraction, 0 when closed and 1 when open, during drags, on
     * every animation frame, and when a release lands exactly at an end.
     */
    public interface SliderListener {
        void onSlide(float percent);
    }
}
