/*
 * Draws a thin horizontal bar of fixed size: a grey track across the full width, and a progress
 * line on top from the left edge to lineEndX. setValue maps a value to lineEndX = value / maxValue
 * * viewWidth, either at once or animated over 100 ms from the last drawn value.
 */
package com.elnenor.camera.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.theme.ThemeColors;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ScreenScaleUtils;

public class ValueBarView extends View {
    /**
     * With the default 100 and a width of 400 px, a value of 25 draws to x = 100.
     */
    private float maxValue = 100f; // 用户需要设置max值，总长度对应的值
    private int viewWidth; // view的宽度
    private int viewHeight; // view的高度

    private int strokeWidth ; // 线条的粗细
    private float lineStartX ; // 线的开始x
    private float lineStartY ; // 线的开始y
    private float lineEndX ; // 线的结束x
    private float lineEndY ; // 线的结束y

    private Paint paint;


    public ValueBarView(Context context, int width, int height) {
        super(context);
        viewWidth = width;
        viewHeight = height;

        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track is drawn first, so the progress line covers it.
        drawTrack(canvas);
        drawProgress(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size given to the constructor is used regardless of the parent's measure specs.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    // 设置 用户自定义的最大刻度
    public void setMax(float max) {
        this.maxValue = max;
    }

    // 设置线条的粗细
    public void setSize(int size) {
        this.strokeWidth = size;
        // Changes the stroke used by both lines.
        paint.setStrokeWidth(size);
    }

    private void initPaint() {
        strokeWidth = ScreenScaleUtils.scaleByWidth1920Ratio(4);
        lineStartX = 0;
        lineEndX = 0;
        // Both lines run along the vertical centre.
        lineStartY = viewHeight * 1f/2;
        lineEndY = lineStartY;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        // Round caps extend each line by half the stroke past its ends.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void drawProgress(Canvas canvas) {
        paint.setColor(ThemeColors.getSoftGray());
        canvas.drawLine(lineStartX,lineStartY,lineEndX,lineEndY,paint);
    }

    // draw背景色
    private void drawTrack(Canvas canvas) {
        paint.setColor(getContext().getResources().getColor(R.color.black_25));
        canvas.drawLine(lineStartX,lineStartY,viewWidth,lineEndY,paint);
    }

    // 设置为新的值了(range max)
    private ValueAnimator animator;
    private float targetValue;
    private float currentValue;

    public void setValue(float value, boolean withAnim) {
        if (withAnim) {
            targetValue = value;
            // Any running animation is cancelled, and the new one starts from currentValue, so a
            // bar stopped halfway moves on from there.
            if(animator != null){
                animator.cancel();
            }
            animator = ValueAnimator.ofFloat(currentValue,targetValue);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float temp = (float) animation.getAnimatedValue();
                    // The end point is recomputed from the animated value on each frame, and
                    // currentValue follows it.
                    lineEndX = temp/maxValue*viewWidth;
                    currentValue = temp;
                    invalidate();
                }
            });
            animator.setDuration(100);
            animator.start();
        }else{
            // Without animation, the value and end point are set directly and the bar redraws
            // once.
            currentValue = value;
            lineEndX = currentValue/maxValue*viewWidth;
            invalidate();
        }
    }
}
