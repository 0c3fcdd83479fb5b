/*
 * Draws a two-segment stroke whose middle point rises and whose colour blends from a start colour
 * to an end colour as progress goes from 0 to 1. onSizeChanged fixes both end points on a baseline
 * one stroke width above the bottom. updatePath, called from onSizeChanged and setProgress,
 * rebuilds the path through a pivot that computePivot lifts by tan(progress × 16°) × radious.
 * onDraw picks the colour from progress on every draw, so the colour needs no separate refresh.
 */
package com.elnenor.camera.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import androidx.annotation.FloatRange;

import com.elnenor.utils.ScreenScaleUtils;

/**
 * 折线View,中点随进度抬起,颜色随进度渐变
 */
public class GradientPathView extends View {

    /**
     * Starts at 1, so the first path built in onSizeChanged is already fully raised.
     */
    private @FloatRange(from = 0, to = 1)
    float progress = 1f; //进度
    private Path path;
    private Paint paint;
    private Point startPoint, endPoint, pivotPoint;
    private int startColor, endColor;
    private int strokeWidth;
    private int radious;
    private ArgbEvaluator colorEvaluator;

    public GradientPathView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        radious = ScreenScaleUtils.scaleByWidth1080(80);
        strokeWidth = ScreenScaleUtils.scaleByWidth1920Ratio(10);
        startColor = Color.WHITE;
        endColor = Color.WHITE;
        colorEvaluator = new ArgbEvaluator();
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(startColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        startPoint = new Point();
        endPoint = new Point();
        pivotPoint = new Point();

        path = new Path();
    }

    private int evaluateColor(float evaluator) {
        return (Integer) colorEvaluator.evaluate(evaluator, startColor, endColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // ArgbEvaluator blends each channel separately; with both colours white by default the
        // stroke stays white until setColors changes them, and a change shows at the next draw.
        paint.setColor(evaluateColor(progress));
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The super call still runs, but its result is replaced by a fixed scaled size that
        // ignores the parent's measure specs.
        setMeasuredDimension(ScreenScaleUtils.scaleByWidth1080(100), ScreenScaleUtils.scaleByWidth1920Ratio(60));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The end points sit radious apart, centred horizontally; e.g. w 100 and radious 80 give x
        // 10 and 90.
        startPoint.x = (w - radious) / 2;
        startPoint.y = h - strokeWidth;
        endPoint.x = (w + radious) / 2;
        endPoint.y = h - strokeWidth;
        pivotPoint.x = w / 2;
        // This centre value is overwritten by computePivot inside updatePath.
        pivotPoint.y = h / 2;
        updatePath();
    }

    private void updatePath() {
        path.reset();
        computePivot(pivotPoint);
        path.moveTo(startPoint.x, startPoint.y);
        path.lineTo(pivotPoint.x, pivotPoint.y);
        path.lineTo(endPoint.x, endPoint.y);
    }

    public void setColors(int from, int to) {
        startColor = from;
        endColor = to;
    }

    public void setProgress(@FloatRange(from = 0, to = 1) float progress) {
        // Out-of-range values are clamped rather than rejected, so the stored progress always lies
        // in [0, 1].
        if (progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        }
        this.progress = progress;
        updatePath();
        invalidate();
    }

    private void computePivot(Point outPivot) {
        float degress = progress * 16;
        outPivot.x = getWidth() / 2;
        // Worked example: progress 1, radious 80, height 60 and stroke 10 give tan(16°) ≈ 0.287, a
        // rise of about 22.9, so y = (int)(60 − 10 − 22.9) = 27. Progress 0 gives tan 0, which
        // puts the pivot on the baseline and draws a flat line.
        outPivot.y = (int) (getHeight() - strokeWidth - Math.tan(Math.toRadians(degress)) * radious);
    }
}
