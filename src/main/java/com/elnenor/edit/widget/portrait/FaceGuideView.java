/*
 * Builds a frame with two tappable guide icons, a change-face icon and a fix-point icon at the end
 * edge, plus an arrow icon lower down near the end edge. The icons start hidden. Callers show or
 * hide them with setViewsVisible and may then pop them in with animateViews, which only scales and
 * never changes visibility. Click, touch and clickable settings given to the frame are passed to
 * the two icons instead, so one listener serves both and can tell them apart by comparing its view
 * argument with getChangeFaceView and getFixPointView. The arrow bobs up and down on its own
 * looping animation, which setArrowAnimating starts and stops.
 */
package com.elnenor.edit.widget.portrait;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.theme.ThemeColors;
import com.elnenor.camera21lite.R;
import com.elnenor.utils.ScreenScaleUtils;

public class FaceGuideView extends FrameLayout {

    private ImageView changeFaceView;//切脸
    private ImageView fixPointView;//纠点
    private ImageView arrowView;//纠点引导箭头
    /**
     * Vertical distance, scaled to screen height, that the arrow rises before coming back in each
     * cycle of setArrowAnimating.
     */
    private int arrowTravel = ScreenScaleUtils.scaleByHeight1920(30);//箭头移动距离，用于动画
    private AnimatorSet arrowAnimator;
    /**
     * Set while the looping arrow animation runs; checked together with arrowAnimator so repeated
     * start or stop calls do nothing.
     */
    private boolean arrowAnimating;

    public FaceGuideView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        //切脸
        changeFaceView = new ImageView(context);
        // Both buttons start GONE and appear only through setViewsVisible.
        changeFaceView.setVisibility(GONE);
        changeFaceView.setImageResource(R.drawable.beauty_change_face);
        LayoutParams faceParams = new LayoutParams(ScreenScaleUtils.scaleByWidth1080(120), ScreenScaleUtils.scaleByWidth1080(120));
        faceParams.rightMargin = ScreenScaleUtils.scaleByWidth1080(142);
        addView(changeFaceView, faceParams);
        //纠点
        fixPointView = new ImageView(context);
        fixPointView.setVisibility(GONE);
        fixPointView.setImageResource(R.drawable.beauty_fix_point);
        LayoutParams pointParams = new LayoutParams(ScreenScaleUtils.scaleByWidth1080(120), ScreenScaleUtils.scaleByWidth1080(120));
        pointParams.gravity = Gravity.END;
        addView(fixPointView, pointParams);

        //纠点起始箭头
        arrowView = new ImageView(context);
        // INVISIBLE, not GONE; setArrowAnimating switches it to VISIBLE only while the arrow
        // loops.
        arrowView.setVisibility(View.INVISIBLE);
        ThemeColors.applyBlackTint(getContext(), arrowView);
        arrowView.setImageResource(R.drawable.beauty_fix_point_arrow);
        LayoutParams arrowParams = new LayoutParams(ScreenScaleUtils.scaleByWidth1080(75), ScreenScaleUtils.scaleByWidth1080(75));
        arrowParams.gravity = Gravity.END ;
        arrowParams.rightMargin = ScreenScaleUtils.scaleByWidth1080(22);
        // The top margin is scaled by screen height while sizes and side margins are scaled by
        // width, so the arrow's vertical place follows the screen's height.
        arrowParams.topMargin = ScreenScaleUtils.scaleByHeight1920(194);
        addView(arrowView, arrowParams);
    }

    /**
     * 控制引导界面View状态
     */
    public void animateViews(boolean isTypeFaceShape, boolean isShowPoint) {
        // Each chosen icon grows from zero to full size over 200 ms on both axes together. When
        // both flags are false the set holds no animators and starting it changes nothing. The
        // icon must already be visible through setViewsVisible for the growth to be seen.
        ObjectAnimator animX_face = ObjectAnimator.ofFloat(changeFaceView, "scaleX", 0f, 1f);
        ObjectAnimator animY_face = ObjectAnimator.ofFloat(changeFaceView, "scaleY", 0f, 1f);

        ObjectAnimator animX_point = ObjectAnimator.ofFloat(fixPointView, "scaleX", 0f, 1f);
        ObjectAnimator animY_point = ObjectAnimator.ofFloat(fixPointView, "scaleY", 0f, 1f);

        AnimatorSet setAnim = new AnimatorSet();
        setAnim.setDuration(200);

        if (isShowPoint && isTypeFaceShape){
            setAnim.playTogether(animX_point,animY_point,animX_face, animY_face);
        }else if(isShowPoint) {
            setAnim.playTogether(animX_point,animY_point);
        }else if(isTypeFaceShape){
            setAnim.playTogether(animX_face, animY_face);
        }
        setAnim.start();
    }

    public View getChangeFaceView() {
        return changeFaceView;
    }

    public View getFixPointView() {
        return fixPointView;
    }

    @Override
    public void setClickable(boolean clickable) {
        // Clickable state goes to the frame and to both icons; the null checks keep this from
        // failing if it runs while the icons are still unassigned.
        super.setClickable(clickable);
        if (fixPointView != null) {
            fixPointView.setClickable(clickable);
        }
        if (changeFaceView != null) {
            changeFaceView.setClickable(clickable);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // super is not called, so the frame itself never gets the listener; taps land on the
        // icons, and a shared listener receives the tapped icon as its view argument.
        if (fixPointView != null) {
            fixPointView.setOnClickListener(l);
        }
        if (changeFaceView != null) {
            changeFaceView.setOnClickListener(l);
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // The touch listener likewise goes only to the two icons and not to the frame.
        if (fixPointView != null) {
            fixPointView.setOnTouchListener(l);
        }
        if (changeFaceView != null) {
            changeFaceView.setOnTouchListener(l);
        }
    }

    public void setViewsVisible(boolean showChangeFace, boolean showFixPoint) {
        if (changeFaceView != null) {
            // Hidden icons use GONE, so they also receive no taps.
            changeFaceView.setVisibility(showChangeFace  ? View.VISIBLE : View.GONE);
        }
        if (fixPointView != null) {
            fixPointView.setVisibility(showFixPoint  ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Whether the two guide views take taps.
     */
    public void setViewsEnabled(boolean changeFaceEnabled, boolean fixPointEnabled) {
        if (changeFaceView != null) {
            // A disabled icon stays visible but, as a disabled view, does not fire its click
            // listener.
            changeFaceView.setEnabled(changeFaceEnabled);
        }
        if (fixPointView != null) {
            fixPointView.setEnabled(fixPointEnabled);
        }
    }

    public void setArrowAnimating(boolean animate) {
        if (animate) {
            // Starts only when no arrow animation is running, so repeated calls do not stack
            // animators.
            if (arrowAnimator == null && !arrowAnimating) {
                if (arrowView != null) {
                    arrowView.setVisibility(VISIBLE);

                    // Keyframes 0, -arrowTravel, 0: the arrow rises by arrowTravel and comes back
                    // within one cycle, then restarts forever. With even keyframes and linear
                    // timing it reaches the top at 400 ms of each 800 ms cycle.
                    ObjectAnimator arrowAnimatorY = ObjectAnimator.ofFloat(arrowView, "translationY", 0f, -arrowTravel, 0f);
                    arrowAnimatorY.setRepeatMode(ValueAnimator.RESTART);
                    arrowAnimatorY.setRepeatCount(ValueAnimator.INFINITE);

                    arrowAnimator = new AnimatorSet();
                    // Duration and interpolator set on the set apply to its child, giving constant
                    // speed through each cycle.
                    arrowAnimator.setDuration(800);
                    arrowAnimator.setInterpolator(new LinearInterpolator());
                    arrowAnimator.playTogether(arrowAnimatorY);
                    arrowAnimator.start();
                    arrowAnimating = true;
                }
            }
        } else {
            if (arrowAnimator != null && arrowAnimating) {
                // Cancelling leaves the arrow where it stopped, but it is hidden right after, and
                // the next start builds a fresh animator from 0.
                arrowAnimator.cancel();
                if (arrowView != null) {
                    arrowView.setVisibility(INVISIBLE);
                    arrowAnimating = false;
                }
                arrowAnimator = null;
            }
        }
    }
}
