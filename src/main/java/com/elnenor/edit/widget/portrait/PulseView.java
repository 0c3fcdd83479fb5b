/*
 * Draws a filled disc with a ring behind it that keeps growing from the disc's edge to the view's
 * edge while fading out, giving a pulse. startPulse builds and runs a looping animator whose
 * updates rewrite the ring radius and ring alpha and then redraw; stopPulse cancels and discards
 * it. Attaching and detaching resume or cancel an animator that has not been discarded.
 */
package com.elnenor.edit.widget.portrait;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.theme.ThemeColors;
import com.elnenor.utils.ScreenScaleUtils;

public class PulseView extends View {
    private Paint centerPaint;//中心圆的画笔
    private Paint ringPaint;//扩散圆的画笔
    private int centerRadius = ScreenScaleUtils.scaleByWidth1080(30);//中心圆半径
    private int ringRadius = ScreenScaleUtils.scaleByWidth1080(30);//扩散圆半径
    private int size = ScreenScaleUtils.scaleByWidth1080(122);//控件大小
    int centerColor = ThemeColors.getSoftGray();//中心圆颜色
    int ringColor = ThemeColors.getSoftGray();//扩散圆颜色
    private ValueAnimator animator;

    public PulseView(Context context, int centerRadiu, int ovalRadius) {
        super(context);
        // The first argument becomes half the view size, which is also the largest radius the ring
        // reaches; the second sets both the disc radius and the ring's starting radius. For
        // example, 61 and 30 give a 122-pixel view whose ring grows from 30 to 61.
        this.size = centerRadiu * 2;
        this.ringRadius = ovalRadius;
        this.centerRadius = ovalRadius;
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is drawn first so the disc covers its inner part.
        canvas.drawCircle(size / 2, size / 2, ringRadius, ringPaint);//绘制扩散圆
        canvas.drawCircle(size / 2, size / 2, centerRadius, centerPaint);//绘制中心圆
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always measures as a size-by-size square, whatever the parent allows.
        setMeasuredDimension(size, size);
    }

    private void initPaints() {
        //中心小圆
        centerPaint = new Paint();
        centerPaint.setColor(centerColor);//设置颜色
        // Setting alpha after the color replaces the color's own alpha, leaving the disc slightly
        // translucent.
        centerPaint.setAlpha(247);

        centerPaint.setAntiAlias(true);//设置抗锯齿
        centerPaint.setStyle(Paint.Style.FILL);//设置为实心
        //扩散圆
        ringPaint = new Paint();
        ringPaint.setColor(ringColor);//设置颜色
        ringPaint.setAntiAlias(true);//设置抗锯齿
        ringPaint.setStyle(Paint.Style.FILL);//设置为实心
        invalidate();
    }

    //开始动画
    public void startPulse() {
        // The animator is built once and reused; an INFINITE repeat count makes it loop forever.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0.f, 1.f);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(1500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    //动画逻辑  在动画过程中改变圆的半径就能实现动画
                    ringRadius = (int) (centerRadius + ((float) (size / 2 - centerRadius)) * fraction);
                    ringPaint.setAlpha((int) ((1 - fraction) * 255));
                    invalidate();
                }
            });
        }
        // Calling start on an animator that is already running restarts it from fraction 0.
        animator.start();
    }
    //停止动画
    public void stopPulse() {
        if (animator != null) {
            animator.cancel();
            // Dropping the reference means onAttachedToWindow will not restart a stopped pulse;
            // the ring keeps its last radius and alpha.
            animator =  null;
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a pulse that was running at detach, since onDetachedFromWindow only cancels the
        // animator and keeps it.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
