/*
 * Pull-to-refresh header that implements IRefreshHeader by resizing its own layout height as the
 * user drags, and spinning a loading image while a refresh runs. The list calls onMove while
 * dragging, onRelease on lift, and refreshComplete when loading ends. These drive a small state
 * machine (0 pull, 1 release to refresh, 2 refreshing, 3 done) through setState. setState starts
 * or stops the rotation, and animateVisibleHeight tweens the height. The visible height is read
 * from and written to the layout params height, so these must stay set.
 */
package com.elnenor.content.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ScreenScaleUtils;
import com.github.jdsjlzx.interfaces.IRefreshHeader;

public class PushRefreshHeader extends LinearLayout implements IRefreshHeader{
    private ImageView loadingImage;
    private int triggerHeight;//刷新时header显示高度
    private int state;//下拉刷新 松开刷新 正在刷新 刷新完成
    private ObjectAnimator rotateAnimator;
    private RelativeLayout imageContainer;

    public PushRefreshHeader(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        loadingImage = new ImageView(getContext());
        loadingImage.setImageResource(R.drawable.ic_circle_loading_push);
        LayoutParams param = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        param.setMargins(0, 0, 0, 0);
        setLayoutParams(param);
        // Negative top padding of the scaled 100px container height shifts the content up, so the
        // header starts hidden and reveals the image only as its height grows.
        setPadding(0, -ScreenScaleUtils.scaleByWidth1080(100), 0, 0);
        LayoutParams param2 = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1080(100));
        imageContainer = new RelativeLayout(getContext());
        imageContainer.setPadding(0, -ScreenScaleUtils.scaleByWidth1080(100), 0, 0);
        param2.gravity = Gravity.BOTTOM;
        addView(imageContainer, param2);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageContainer.addView(loadingImage,layoutParams);
        // Measures once at construction so the header has a content-based size before the list
        // first lays it out.
        measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);//header高度为内容高
        // Dragging past this scaled 120px height arms the refresh, and while refreshing the header
        // settles at this height.
        triggerHeight = ScreenScaleUtils.scaleByWidth1080(120);
    }

    public int getState() {
        return state;
    }

    @Override
    public int getVisibleHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return lp.height;
    }

    @Override
    public int getVisibleWidth() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return lp.width;
    }

    @Override
    public void onMove(float delta, float dragRate) {
        // Movement is applied while the height is non-negative or the drag grows it;
        // setVisibleHeight clamps any result below zero to 0.
        if (getVisibleHeight() >= 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());
            // Only states 0 and 1 toggle with the drag, so dragging during a refresh or after
            // completion changes the height but not the state. Example: a trigger of 120 and a
            // height of 130 gives state 1, and dropping back to 110 gives state 0.
            if (state <= 1) {
                if (getVisibleHeight() > triggerHeight) {
                    onPrepare();
                } else {
                    onReset();
                }
            }
        }
    }

    @Override
    public void onPrepare() {
        setState(1);
    }

    @Override
    public void onRefreshing() {
        setState(2);
    }

    @Override
    public boolean onRelease() {
        // Returns true only when this release itself starts the refresh, that is when height
        // exceeds the trigger and the state is below 2.
        boolean isOver = false;
        int h = getVisibleHeight();
        if (getVisibleHeight() > triggerHeight && state < 2) {
            setState(2);
            isOver = true;
        }
        if (state == 2 && h > triggerHeight) {
            animateVisibleHeight(triggerHeight);
        }
        // Released short of the trigger height, the header collapses to 0.
        if(state != 2) {//不够下拉刷新距离
            animateVisibleHeight(0);
        }
        if (state == 2) {
            animateVisibleHeight(triggerHeight);
        }
        return isOver;
    }

    @Override
    public void onReset() {
        setState(0);
    }

    @Override
    public void refreshComplete() {
        // Waits 500ms before marking done, then shows state 3 and collapses.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(3);
                hideAfterDelay();
            }
        }, 500);
    }

    public void setState(int state) {
        // Re-entering the current state is ignored, so repeated calls do not restart the rotation.
        if (state == this.state) return ;
        switch (state) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                //开始刷新
                setRotating(true);
                break;
            case 3://刷新完成
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRotating(false);
                    }
                },500);
                break;
            default:
                break;
        }

        switch (state) {
            case 0:
                // Going straight from refreshing to reset stops the spinner and snaps the height
                // back to the trigger.
                if(this.state == 2) {
                    setRotating(false);
                    animateVisibleHeight(triggerHeight);
                }
                break;
            case 1:
                break;
            case 2:

                break;
            case 3://刷新完成
                setRotating(false);
                break;
            default:
                break;
        }
        // Assigned last because the switches above compare the new state with the old one in
        // this.state.
        this.state = state;
    }

    /**
     * 设置header可见高度
     */
    public void setVisibleHeight(int height) {
        // Negative heights are clamped, so the header never gets a negative layout height.
        if (height < 0) height = 0;
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
    }

    public void hideAfterDelay(){
        animateVisibleHeight(0);

        // The 500ms delay outlasts the 300ms collapse, so state 0 is reached after the header has
        // closed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(0);
            }
        }, 500);
    }
    /**
     * 以动画调整header可见高度
     */
    private void animateVisibleHeight(final int visibleHeight){
        // Tweens from the current layout height, so it continues smoothly from wherever a drag
        // left off.
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), visibleHeight);
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight ((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
    public void setRotating(Boolean isRotating){
        if(isRotating){
            // The animator is reused until it is stopped, and nulling it later makes the next
            // start build a fresh one.
            if (rotateAnimator == null) {
                rotateAnimator = ObjectAnimator.ofFloat(loadingImage, "rotation", 0, 360);
            }
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.setDuration(500);
            rotateAnimator.start();
        }else{
            loadingImage.clearAnimation();
            // Rotation is reset to 0 after 200ms so the image comes to rest upright.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingImage.setRotation(0);
                }
            },200);
            if(rotateAnimator != null) {
                rotateAnimator.cancel();
                rotateAnimator = null;
            }
        }
    }

    @Override
    public View getHeaderView() {
        return this;
    }
}
