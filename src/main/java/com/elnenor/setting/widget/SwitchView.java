/*
 * A custom on/off switch: a pill-shaped container with a round thumb that slides 32 density-scaled
 * units to the right when on. State lives in switchOn. A tap or a horizontal drag on the container
 * flips that state first, then calls animateOn or animateOff. Those run a 200 ms thumb animation
 * and, when asked to notify, report the new state to the registered listener once the animation
 * ends. onTouch consumes every event, so the framework never fires the container's click listener.
 * Taps are detected in onTouch and routed to onClick by hand. setSwitchState reuses the same click
 * path, so a programmatic change also animates and notifies.
 */
package com.elnenor.setting.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.MediaUtils;

public class SwitchView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    protected RelativeLayout container;
    RelativeLayout.LayoutParams params;
    ImageView thumb;
    int wrapSize = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Holds the state already chosen, and can be ahead of the animation that is still moving the
     * thumb toward it.
     */
    protected boolean switchOn = false;

    SwitchChangeListener changeListener;

    public SwitchView(Context context) {
        super(context);
        init(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        container = new RelativeLayout(context);
        container.setBackgroundResource(R.drawable.shape_switch_off);
        container.setOnClickListener(this);
        container.setOnTouchListener(this);
        // The container's size and left margin are scaled from fixed design units by MediaUtils.
        // The thumb is added after it, so it draws on top.
        params = new RelativeLayout.LayoutParams(MediaUtils.scaleByDensity(80), MediaUtils.scaleByDensity(47));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.leftMargin = MediaUtils.scaleByDensity(13);
        addView(container, params);

        thumb = new ImageView(context);
        thumb.setImageResource(R.drawable.shape_switch_tag);
        params = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(thumb, params);
    }

    /**
     * The "on" background is set at the start, while the "off" background is set only after the
     * slide-back ends. The thumb always starts from 0 here, even if it is partway through another
     * animation.
     */
    public void animateOn(final boolean notify) {
        container.setBackgroundResource(R.drawable.shape_switch_on);
        float translationOn = MediaUtils.scaleByDensity(32);
        ObjectAnimator animOn = ObjectAnimator.ofFloat(thumb, "translationX", 0f, translationOn);
        animOn.setDuration(200);
        animOn.setInterpolator(new LinearInterpolator());
        animOn.start();
        animOn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Listeners hear about the change only after the thumb has finished moving, and
                // only if notify was true.
                if (changeListener != null && notify) {
                    changeListener.onSwitchChanged(true);
                    changeListener.onSwitchChangedWithView(true, SwitchView.this);
                }
                super.onAnimationEnd(animation);
            }
        });
    }

    public void animateOff(final boolean notify) {
        // When notify is false, this method toggles switchOn itself. The click and drag paths pass
        // true and have already flipped it before calling.
        if(!notify) {
            switchOn = !switchOn;
        }
        float translationOff = 0;
        // The thumb starts from its current translation, so a slide interrupted by an earlier
        // animation goes back smoothly.
        ObjectAnimator animOff = ObjectAnimator.ofFloat(thumb, "translationX", thumb.getTranslationX(), translationOff);
        animOff.setDuration(200);
        animOff.setInterpolator(new LinearInterpolator());
        animOff.start();
        animOff.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (changeListener != null && notify) {
                    changeListener.onSwitchChanged(false);
                    changeListener.onSwitchChangedWithView(false, SwitchView.this);
                }
                container.setBackgroundResource(R.drawable.shape_switch_off);
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * Per-gesture touch state. dragging stops repeated toggles within one drag, and tapPending
     * stays true until the finger moves more than 10 pixels.
     */
    boolean dragging = false;
    boolean tapPending = false;
    float touchStartX;

    /**
     * 获取到当前开关状态
     */
    public boolean getSwitchState() {
        return switchOn;
    }

    @Override
    public void onClick(View v) {
        // Flips the stored state, then animates toward it with notification.
        if (v == container) {
            switchOn = !switchOn;
            if (switchOn) {
                animateOn(true);
            } else {
                animateOff(true);
            }
        }
    }

    /**
     *
     * @param on true表示需要开启switch， false 表示需要关闭switch
     *
     */
    public void setSwitchState(boolean on) {
        // The state is pre-inverted so that onClick's flip lands on the requested value. For
        // example, with on=true switchOn becomes false, onClick flips it to true and calls
        // animateOn(true). It animates and notifies even if the switch was already in that state.
        switchOn = !on;
        onClick(container);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://触摸开始
                // Stops a scrolling parent from taking the gesture over while the user drags the
                // switch.
                getParent().requestDisallowInterceptTouchEvent(true);//请求ViewGroup不拦截它的touch事件
                touchStartX = event.getX();
                tapPending = true;
                break;
            case MotionEvent.ACTION_MOVE://触摸移动
                if (!dragging) {
                    if (Math.abs(event.getX() - touchStartX) > 10) {
                        tapPending = false;
                    }
                    // A drag counts once it passes half the view's width. For example, on a
                    // 200-pixel-wide view a move of more than 100 pixels right turns the switch
                    // on, and more than 100 pixels left turns it off. Dragging toward the current
                    // state does nothing but still sets dragging.
                    if (event.getX() - touchStartX > v.getWidth() * 1f / 2) {
                        dragging = true;
                        if (!switchOn) {
                            switchOn = !switchOn;
                            animateOn(true);
                        }
                    } else if (event.getX() - touchStartX < -v.getWidth() * 1f / 2) {
                        dragging = true;
                        if (switchOn) {
                            switchOn = !switchOn;
                            animateOff(true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL://触摸非正常结束
                dragging = false;
                break;
            case MotionEvent.ACTION_UP://触摸结束
                dragging = false;
                // Only a gesture that never moved more than 10 pixels from its start counts as a
                // tap and toggles the switch.
                if (tapPending) {
                    onClick(v);
                }
                break;
        }
        //当前view将消耗掉此次事件序列
        return true;
    }

    /**
     * 设置开关监听器
     */
    public void setOnSwitchChangeListener(SwitchChangeAdapter listener) {
        this.changeListener = listener;
    }

    /**
     * 自定义开关监听器，继承自定义switch
     */
    public abstract static class SwitchChangeAdapter implements SwitchChangeListener {
        @Override
        public void onSwitchChanged(boolean isOn) {

        }
    }

    private interface SwitchChangeListener {
        void onSwitchChanged(boolean isOn);

        void onSwitchChangedWithView(boolean isOn, SwitchView view);
    }
}
