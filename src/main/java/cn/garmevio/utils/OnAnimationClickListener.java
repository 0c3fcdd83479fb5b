/*
 * Turns touches on a view into a press-and-release scale animation, and reports a click only after
 * the release animation finishes. onTouch(View, MotionEvent) stores the touched view in ss_view
 * and sends each action to OnDown, OnMove, OnUp or OnCancel. Down shrinks the view with
 * ss_touchAnimator. An up inside the view's bounds runs ss_clickAnimator back to full size and
 * then calls onAnimationClick; an up outside, or a cancel, runs ss_restoreAnimator instead. All
 * three animators share ss_updateListener, which scales whatever view ss_view currently holds.
 * ss_uiEnabled is false while the click or restore animation runs, so touches are refused then.
 */
package cn.garmevio.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * 自定义OnClickListener
 * 点击时加入的动画
 */

public abstract class OnAnimationClickListener implements View.OnTouchListener {
    /**
     * 点击效果动画时间最大为100ms
     */
    protected static final int MIN_DURATION = 100;
    //按下时的缩放比例，<1是缩小，>1是放大
    protected float ss_scaleSmall = 0.94f ;
    /**
     * 点击动画时间
     */
    protected int ss_clickDuration = MIN_DURATION;
    /**
     * 点击效果动画时间
     */
    protected int ss_touchDuration = 200;
    /**
     * ui是否可以调用
     */
    protected boolean ss_uiEnabled = true;
    /**
     * 用来区分两个view是否公用监听
     */
    protected View ss_view;

    /**
     * True from a down until the matching up or cancel; while it is set, events from a different
     * view are refused, so a listener shared by two views serves one press at a time.
     */
    protected boolean ss_isDown = false;

    //动画View属性value
    protected ValueAnimator.AnimatorUpdateListener ss_updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animated value is the scale factor, applied to both axes so the view scales
            // uniformly about its pivot.
            float s = (float) animation.getAnimatedValue();
            ss_view.setScaleX(s);
            ss_view.setScaleY(s);
        }
    };
    //点击区域
    protected Rect ss_clickRect;
    //动画
    protected ValueAnimator ss_touchAnimator = ValueAnimator.ofFloat(1, ss_scaleSmall);
    protected ValueAnimator ss_clickAnimator;
    protected ValueAnimator ss_restoreAnimator;

    public OnAnimationClickListener() {
        // ss_touchAnimator was built in its field initializer from 1 to the default ss_scaleSmall
        // (0.94); here it only gets its duration and the shared update listener.
        ss_touchAnimator.setDuration(ss_touchDuration);
        ss_touchAnimator.addUpdateListener(ss_updateListener);

        ss_clickAnimator = ValueAnimator.ofFloat(ss_scaleSmall, 1);
        // This starting duration is replaced on every click, because startClickAnimation sets the
        // duration from the view's current scale.
        ss_clickAnimator.setDuration(ss_touchDuration);
        ss_clickAnimator.addUpdateListener(ss_updateListener);
        // While the click animation runs, onTouch refuses events; at its end the click is
        // delivered only if isViewEnable passes, so a destroyed activity or detached view gets no
        // callback.
        ss_clickAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ss_uiEnabled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isViewEnable(ss_view)) {
                    onAnimationClick(ss_view);
                }
                ss_uiEnabled = true;
            }
        });
        ss_clickAnimator.setInterpolator(new DecelerateInterpolator());

        ss_restoreAnimator = ValueAnimator.ofFloat(ss_scaleSmall, 1);
        ss_restoreAnimator.setDuration(ss_touchDuration);
        ss_restoreAnimator.addUpdateListener(ss_updateListener);
        ss_restoreAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ss_uiEnabled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ss_uiEnabled = true;
            }
        });


        // left and top stay 0; OnDown sets right and bottom to the view size, so the rect covers
        // the view in its own coordinates, matching MotionEvent.getX/getY.
        ss_clickRect = new Rect(0, 0, 0, 0);
    }

    //动画结束(点击)
    public abstract void onAnimationClick(View v);

    public void onTouch(View v) {
    }

    public void onRelease(View v) {
    }

    //====触摸事件处理
    protected void OnDown(MotionEvent ev) {
        ss_view.setPressed(true);
        ss_isDown = true;
        // Re-measured on every down, so a view that has been resized since the last press is still
        // tested correctly.
        ss_clickRect.right = ss_view.getWidth();
        ss_clickRect.bottom = ss_view.getHeight();

        onTouch(ss_view);

        //缩放
        if (ss_scaleSmall != 1) {
            // With a scale of exactly 1 no shrink runs, and OnUp later takes the no-animation
            // branch.
            ss_touchAnimator.start();
        }
    }
    protected void OnMove(MotionEvent ev){}
    protected void OnUp(MotionEvent ev) {

        ss_view.setPressed(false);
        ss_isDown = false;
        onRelease(ss_view);

        // For example, on a 200x100 view an up at (250, 50) is outside, so the view is restored
        // and no click fires.
        if (isInClickArea((int) ev.getX(), (int) ev.getY())) {
            startClickAnimation(ss_view);
        } else {
            onReStore();
        }
    }

    protected void OnCancel(MotionEvent ev) {
        ss_view.setPressed(false);
        ss_isDown = false;
        onRelease(ss_view);
        onReStore();
    }

    protected Boolean isInClickArea(int x, int y) {
        // Rect.contains excludes the right and bottom edges, and is false for the empty rect held
        // before any down.
        return ss_clickRect.contains(x, y);
    }

    protected boolean isViewEnable(View v) {
        if (null != v) {
            Context context = v.getContext();
            // Returns false for a null view or a destroyed Activity context; otherwise reports
            // whether ss_view is attached (API 19+) or has window focus.
            if (null != context && context instanceof Activity && ((Activity) context).isDestroyed()) {
                return false;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return ss_view.isAttachedToWindow();
            } else {
                return ss_view.hasWindowFocus();
            }
        }
        return false;
    }

    /**
     * 触摸控件后恢复原样
     */
    public void onReStore() {
        ss_touchAnimator.cancel();
        if (ss_view.getScaleX() != 1 && ss_scaleSmall != 1) {
            // The restore time is proportional to the distance left to travel: with 200 ms, a
            // target of 0.94 and a current scale of 0.97, this gives about 100 ms. The
            // ss_scaleSmall != 1 test keeps the divisor non-zero.
            int duration = (int) (ss_touchDuration * (1 - ss_view.getScaleX()) / (1 - ss_scaleSmall));
            ss_restoreAnimator.setDuration(duration);
            ss_restoreAnimator.setFloatValues(ss_view.getScaleX(), 1);
            ss_restoreAnimator.start();
        } else {
            ss_view.setScaleX(1);
            ss_view.setScaleY(1);
        }
    }

    //外部调用
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true for every accepted event so the view keeps receiving the gesture; returns
        // false while an animation locks the UI, or while another view's press is in progress.
        if (ss_uiEnabled) {
            if (ss_view != v && ss_isDown){
                return false;
            }
            // Reassigned on each accepted event, so the shared update listener and the callbacks
            // always act on the most recently touched view.
            ss_view = v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    OnDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    OnMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                    OnUp(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    OnCancel(event);
                    break;
                }
            return true;
        }
        return false;
    }
    //===外部可调用
    //==设置触摸及点击事件的动画时间
    public void setAnimDuration(int i){
        // The click duration is capped at MIN_DURATION: 300 gives click 100 and touch/restore 300,
        // while 80 gives 80 for all three.
        if (i > MIN_DURATION) {
            ss_clickDuration = MIN_DURATION;
        }else{
            ss_clickDuration = i;
        }
        ss_touchDuration = i;
        ss_touchAnimator.setDuration(ss_touchDuration);
        ss_restoreAnimator.setDuration(ss_touchDuration);

        ss_clickAnimator.setDuration(ss_clickDuration);
    }

    //==单独设置点击事件的动画时间
    public void setClickDuration(int i){
        if (i > MIN_DURATION) {
            ss_clickDuration = MIN_DURATION;
        }else{
            ss_clickDuration = i;
        }
        // ss_clickDuration, capped at 100, is what startClickAnimation uses to size each click.
        ss_clickAnimator.setDuration(i);
    }
    public void setTouchDuration(int i){
        ss_touchDuration = i;
        ss_touchAnimator.setDuration(i);
        ss_restoreAnimator.setDuration(i);
    }

    /**
     * @param f : 外部可调小一点/大一点/
     */
    public void setTouchScale(float f) {
        // Updates the touch and restore ranges; the click animator's range is set on each click
        // from the view's current scale.
        ss_scaleSmall = f;
        ss_touchAnimator.setFloatValues(1,f);
        ss_restoreAnimator.setFloatValues(f,1);
    }

    protected void startClickAnimation(final View v) {
        ss_touchAnimator.cancel();
        // The click animation runs from the current scale to 1 over a share of ss_clickDuration:
        // with 100 ms and target 0.94, a scale of 0.94 takes 100 ms and 0.97 about 50 ms.
        if (ss_view.getScaleX() != 1 && ss_scaleSmall != 1) {
            ss_clickAnimator.setFloatValues(v.getScaleX(), 1);
            int duration = (int) (ss_clickDuration * (1 - v.getScaleX()) / (1 - ss_scaleSmall));
            ss_clickAnimator.setDuration(duration);
            ss_clickAnimator.start();
        } else {
            // At full scale there is nothing to animate, so the click is posted to the view's
            // queue and runs after the current touch event has been handled.
            if (null != ss_view) {
                ss_view.post(new Runnable() {
                    @Override
                    public void run() {
                        onAnimationClick(v);
                    }
                });
            } else {
                onAnimationClick(v);
            }
        }
    }

}
