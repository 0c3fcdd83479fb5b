/*
 * Draws a filled bar half as wide as the view and slides it horizontally as progress runs from 0
 * to 1. Its color comes from the theme's soft gray. setProgress and onSizeChanged both compute the
 * left edge from the current width, and onDraw paints the bar there.
 */
package com.elnenor.album.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.FloatRange;

import app.theme.ThemeColors;

public class ProgressView extends View
{
    private float progress;

    private int color;
    private Paint paint;

    private int viewWidth;
    private int viewHeight;

    private int offsetX;

    public ProgressView(Context context)
    {
        super(context);
        initPaint();
    }

    private void initPaint()
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        color = ThemeColors.getSoftGray();
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        paint.setColor(color);
        // For a width of 400 and progress 0.5, offsetX is 100, so the bar covers x from 100 to
        // 300. At progress 1 it ends flush with the right edge.
        canvas.drawRect(offsetX, 0, offsetX + (viewWidth / 2), viewHeight, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // This is recomputed here because a progress set before layout used a width of 0 and so
        // gave an offset of 0.
        offsetX = (int) ((viewWidth / 2) * progress);
    }

    public void setProgress(@FloatRange(from = 0.0, to = 1.0) float progress)
    {
        this.progress = progress;
        offsetX = (int) ((viewWidth / 2) * progress);
        invalidate();
    }
}
