/*
 * Horizontal progress bar that fills the whole view with a left-to-right gradient, then paints the
 * part past the progress fraction in a flat track colour, so only the leading share of the
 * gradient shows. onMeasure builds the gradient from the measured size, and setRate stores the
 * fraction and redraws.
 */
package com.elnenor.album.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 *
 * 渐变的进度 显示
 */
public class GradientProgressBar extends View {
    private Paint progressPaint,trackPaint;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private LinearGradient gradient; //渐变
    private float progress;

    public GradientProgressBar(Context context) {
        super(context);
        initPaints();
    }

    public GradientProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public void initPaints() {
        progressPaint = new Paint();
        trackPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        progressPaint.setShader(gradient);
        canvas.drawRect(0f, 0, viewWidth, viewHeight, progressPaint);

        // 滑动的轨迹
        trackPaint.setColor(0xFFE5E5E5);
        // Width 200 and progress 0.3 put the track over x 60 to 200, leaving the gradient visible
        // on 0 to 60.
        canvas.drawRect(viewWidth*progress, 0, viewWidth, viewHeight, trackPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Spec sizes are taken whatever the mode, and since the test passes whenever either size
        // is nonzero, each measure pass with a real size builds a new gradient.
        if (gradient == null || viewWidth != 0 || viewHeight != 0) {
            gradient = new LinearGradient(0, viewHeight / 2, viewWidth, viewHeight / 2, 0xFFB99CEE, 0xFFFFC2EA, Shader.TileMode.CLAMP);
        }
    }

    public void setRate(float rate) {
        this.progress = rate;
        invalidate();
    }
}
