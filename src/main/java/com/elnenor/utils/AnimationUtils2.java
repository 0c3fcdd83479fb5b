/*
 * Starts view animations on a target View from a few parameters: scale, spin, fade, translate, a
 * two-step pulse and combined sets built from android.view.animation, plus two helpers built on
 * the property-animator API. The view-animation methods build an Animation, set its duration,
 * fill-after and interpolator, attach the optional listener and call startAnimation, so they
 * change only how the view is drawn, not its layout or touch area. The property-animator helpers
 * change the view's real alpha and translationY, or just feed values to a listener. No state is
 * kept between calls; each call creates its own animation objects.
 */
package com.elnenor.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 动画工具类
 */

public class AnimationUtils2 {

    /**
     * 缩放放大或者缩小
     *
     * @param target
     * @param fromScale
     * @param toScale
     * @param animTime
     * @param isFilAfter
     * @param listener
     */
    public static void scaleView(View target, float fromScale, float toScale,
                                 long animTime, boolean isFilAfter, Animation.AnimationListener listener) {
        // Pivot at 0.5 of the view's own width and height, so the view grows or shrinks about its
        // centre; the same factor is used for X and Y, e.g. 1.0 to 0.5 halves both.
        ScaleAnimation sa = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(animTime);
        // With fill-after true the last frame stays drawn after the end; with false the view jumps
        // back to its unscaled look.
        sa.setFillAfter(isFilAfter);
        sa.setInterpolator(new LinearInterpolator());
        if (listener != null) {
            sa.setAnimationListener(listener);
        }
        target.startAnimation(sa);
    }

    /**
     * 转圈动画
     *
     * @param target
     */
    public static void startSpinAnimation(View target) {
        // Clearing first replaces any running view animation, so calling this again does not stack
        // spins.
        target.clearAnimation();
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        // One full 0 to 360 turn every 1000 ms, restarted forever with a linear interpolator so
        // the speed is even; it runs until the caller clears the view's animation.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        target.startAnimation(rotateAnimation);
    }

    /**
     * 缩放放大或者缩小
     *
     * @param target 目标View
     * @param fromScale 开始缩放值
     * @param toScale 结束缩放值
     * @param pivotXValue X轴绕心位置
     * @param pivotYValue Y轴绕心位置
     * @param animTime 动画时间
     * @param isFilAfter 是否保持结果
     * @param listener listener callback
     */
    public static void scaleViewWithPivot(View target, float fromScale, float toScale,
                                 float pivotXValue, float pivotYValue, long animTime, boolean isFilAfter, Animation.AnimationListener listener) {
        // This constructor takes the pivot as absolute pixel offsets from the view's left and top,
        // not as fractions, so 0.5f puts the pivot half a pixel in, unlike scaleView's centre
        // pivot.
        ScaleAnimation sa = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                pivotXValue, pivotYValue);
        sa.setDuration(animTime);
        sa.setFillAfter(isFilAfter);
        sa.setInterpolator(new LinearInterpolator());
        if (listener != null) {
            sa.setAnimationListener(listener);
        }
        target.startAnimation(sa);
    }

    /**
     * 淡入或者淡出
     *
     * @param target
     * @param durationMillis
     * @param alphaFrom
     * @param alphaTo
     * @param isFilAfter
     * @param listener
     */
    public static void fadeView(View target, long durationMillis, long startOffset, float alphaFrom, float alphaTo,
                                boolean isFilAfter, Animation.AnimationListener listener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(alphaFrom, alphaTo);
        alphaAnimation.setDuration(durationMillis);
        // The start offset delays the fade; e.g. offset 200 and duration 300 fade the view between
        // 200 and 500 ms after the call.
        alphaAnimation.setStartOffset(startOffset);
        alphaAnimation.setFillAfter(isFilAfter);
        if (listener != null) {
            alphaAnimation.setAnimationListener(listener);
        }
        target.startAnimation(alphaAnimation);
    }

    /**
     * Translate以自身的百分比作为参照
     *
     * @param target
     * @param duration      持续时间
     * @param fromXDelta
     * @param toXDelta
     * @param fromYDelta
     * @param toYDelta
     * @param isFillAfter   动画结束后保留结果(为true时保留结果, 为false取消结果)
     * @param listener
     */
    public static void translateView(View target, long duration, float fromXDelta,
                                     float toXDelta, float fromYDelta, float toYDelta,
                                     boolean isFillAfter, Animation.AnimationListener listener) {
        // All four deltas are fractions of the view's own size: toXDelta 1.0 moves it right by its
        // full width, toYDelta -0.5 moves it up by half its height.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta,
                Animation.RELATIVE_TO_SELF, toXDelta, Animation.RELATIVE_TO_SELF, fromYDelta,
                Animation.RELATIVE_TO_SELF, toYDelta);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(isFillAfter);
        animation.setDuration(duration);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        target.startAnimation(animation);
    }

    /**
     * Plays a short pulse: the view grows by 10% and settles back to about its start size within
     * 300 ms.
     */
    public static void pulseView(View target){
        target.clearAnimation();
        // true makes every child share the set's linear interpolator.
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new LinearInterpolator());

        final long period = 300;

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.f, 1.1f, 1.f, 1.1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        // Timing from period 300: the first step lasts 300 * 17 / 30 = 170 ms; the second starts
        // at 170 ms and lasts 300 * 13 / 30 = 130 ms, so both finish at 300 ms.
        scaleAnimation.setDuration(period * 17 / 30);
        scaleAnimation.setFillAfter(true);
        set.addAnimation(scaleAnimation);

        // The set multiplies its children's transforms, so shrinking to 0.9090909 of the already
        // enlarged 1.1 gives 1.1 x 0.9090909 ≈ 1.0, the original size, which fill-after then
        // keeps.
        scaleAnimation = new ScaleAnimation(1.f, .9090909f, 1.f, .9090909f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setDuration(period * 13 / 30);
        scaleAnimation.setStartOffset(period * 17 / 30);
        scaleAnimation.setFillAfter(true);
        set.addAnimation(scaleAnimation);

        target.startAnimation(set);
    }

    /**
     * 缩放和淡入淡出同时执行
     *
     * @param durationTime
     * @param fromScale
     * @param toScale
     * @param fadeDurationTimeInMills
     * @param fadeOffsetTime
     * @param fromAlpha
     * @param toAlpha
     * @param listener
     */
    public static void scaleAndFadeView(View target, long durationTime, float fromScale,
                                        float toScale, int fadeDurationTimeInMills,
                                        long fadeOffsetTime, float fromAlpha, float toAlpha,
                                        Animation.AnimationListener listener) {

        // false lets each child keep its own interpolator; with no fill-after set, the view
        // returns to its normal look when the set ends.
        AnimationSet as = new AnimationSet(false);

        //构建缩放动画
        ScaleAnimation sa = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(durationTime);
        as.addAnimation(sa);

        //构建淡入/淡出动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(fadeDurationTimeInMills);
        // The fade may start later or run shorter than the scale; e.g. a 400 ms scale with fade
        // offset 100 and fade 300 ms ends both at 400 ms. The listener sits on the set, so its end
        // callback comes once, after the later of the two.
        alphaAnimation.setStartOffset(fadeOffsetTime);
        as.addAnimation(alphaAnimation);

        if (listener != null) {
            as.setAnimationListener(listener);
        }
        target.startAnimation(as);
    }


    /**
     * 组合动画
     *
     * @param target 指定组合对象
     * @param duration 组合动画持续时间
     * @param scaleX 开始缩放值
     * @param scaleY 结束缩放值
     * @param pivotXValue X轴绕心位置
     * @param pivotYValue Y轴绕心位置
     * @param rotateX 开始旋转角度
     * @param rotateY 结束旋转角度
     * @param transX X轴开始移动位置
     * @param transY X轴结束移动位置
     * @param translateX Y轴开始移动位置
     * @param translateY Y轴结束移动位置
     * @param alpha1 开始淡入淡出
     * @param alpha2 结束淡入淡出
     * @param isFillAter 是否保持结果
     * @param listener listener callback
     */
    public static void animateCombined(View target, long duration, float scaleX, float scaleY, float pivotXValue, float pivotYValue, float rotateX, float rotateY, float transX, float transY,
                                       float translateX, float translateY, float alpha1, float alpha2, boolean
                                               isFillAter, Animation.AnimationListener listener) {
        // Parameters pair up by position: scaleX and scaleY are the start and end scale, rotateX
        // and rotateY the start and end angle, transX and transY the start and end X offset,
        // translateX and translateY the start and end Y offset, alpha1 and alpha2 the start and
        // end alpha.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(isFillAter);
        // Each part is added only when its start and end differ, so unchanged properties add no
        // animation; if none differ, the empty set is still started.
        if (scaleX != scaleY) {
            // Pivots here are fractions of the view's size, so 0.5f, 0.5f is the centre.
            ScaleAnimation scaleAnimation = new ScaleAnimation(scaleX, scaleY, scaleX,
                     scaleY, Animation.RELATIVE_TO_SELF, pivotXValue, Animation
                    .RELATIVE_TO_SELF, pivotYValue);
            scaleAnimation.setDuration(duration);
            animationSet.addAnimation(scaleAnimation);
        }
        if (rotateX != rotateY) {
            // Rotation always turns about the view's centre, whatever pivot is passed for the
            // scale.
            RotateAnimation rotateAnimation = new RotateAnimation(rotateX, rotateY,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(duration);
            animationSet.addAnimation(rotateAnimation);
        }
        if ((transX != transY) || (translateX != translateY)) {
            // This constructor takes absolute pixel offsets, unlike translateView's fractions of
            // the view's size.
            TranslateAnimation translateAnimation = new TranslateAnimation(transX, transY, translateX,
                    translateY);
            translateAnimation.setDuration(duration);
            animationSet.addAnimation(translateAnimation);
        }
        if (alpha1 != alpha2) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha1, alpha2);
            alphaAnimation.setDuration(duration);
            animationSet.addAnimation(alphaAnimation);
        }
        if (listener != null) {
            animationSet.setAnimationListener(listener);
        }
        // Set after the children are added, the set's duration is pushed down to every child, so
        // all parts run the same length.
        animationSet.setDuration(duration);
        target.startAnimation(animationSet);
    }

    /**
     * Not tied to any view: the listener reads getAnimatedValue() each frame, eased by
     * ValueAnimator's default accelerate-decelerate interpolator.
     */
    public static void animateFloat(long duration, float from, float to, ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.addUpdateListener(listener);
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * Unlike the methods above, ObjectAnimator writes the view's real translationY and alpha
     * properties, so the end values stay and also move the touch area. The set's duration applies
     * to both children, which start together.
     */
    public static void fadeAndSlide(View target, long duration, float alpha1, float alpha2, float fromYValue, float toYValue, Animator.AnimatorListener animatorListener) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        ObjectAnimator animatorTransY = ObjectAnimator.ofFloat(target,"translationY", fromYValue, toYValue);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(target,"alpha", alpha1, alpha2);
        animatorSet.playTogether(animatorTransY, animatorAlpha);
        if (animatorListener != null) {
            animatorSet.addListener(animatorListener);
        }
        animatorSet.start();
    }
}
