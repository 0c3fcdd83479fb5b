/*
 * Base for list cells whose content is drawn with all four corners rounded. dispatchDraw renders
 * the children into an offscreen layer, then paints a corner wedge at each corner with a DST_OUT
 * paint, which erases the layer where the wedge falls; restoring the layer composites the result
 * with transparent corners. All four radii start at the same scaled 9 and subclasses can change
 * them; a radius of 0 or below leaves that corner square.
 */
package com.elnenor.camera.recyclerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import cn.garmevio.recycleview.AbsConfig;
import cn.garmevio.recycleview.BaseItem;

import com.elnenor.utils.ScreenScaleUtils;

public abstract class RoundCornerItem extends BaseItem
{

    protected Paint layerPaint, cornerPaint;
    protected float radiusTopLeft, radiusTopRight,radiusBottomLeft, radiusBottomRight;

    public RoundCornerItem(@NonNull Context context)
    {
        super(context);
        initPaints();
    }

    public RoundCornerItem(@NonNull Context context, AbsConfig config)
    {
        super(context, config);
        initPaints();
    }

    private void initPaints()
    {
        layerPaint = new Paint();
        // No transfer mode, so the layer is composited back normally on restore.
        layerPaint.setXfermode(null);
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
        // DST_OUT keeps the destination only where this paint is absent, so the fill colour does
        // not matter and each wedge becomes transparent.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        radiusTopLeft = ScreenScaleUtils.scaleByWidth1080(9);
        radiusTopRight = ScreenScaleUtils.scaleByWidth1080(9);
        radiusBottomLeft = ScreenScaleUtils.scaleByWidth1080(9);
        radiusBottomRight = ScreenScaleUtils.scaleByWidth1080(9);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Draw the content into a layer, then cut the rounded corners out of it
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight())
                , layerPaint, Canvas.ALL_SAVE_FLAG);
        // Children must be drawn before the wedges, since DST_OUT can only erase pixels already in
        // the layer.
        super.dispatchDraw(canvas);
        drawTopLeft(canvas);
        drawTopRight(canvas);
        drawBottomLeft(canvas);
        drawBottomRight(canvas);
        canvas.restore();
    }

    private void drawTopLeft(Canvas canvas)
    {
        if(radiusTopLeft > 0)
        {
            Path path = new Path();
            // The wedge is the r-by-r corner square minus a quarter circle: with r = 9 the path
            // runs along the edges to (9,0), then the arc of the circle centred at (9,9) sweeps
            // from its top point back to (0,9).
            path.moveTo(0, radiusTopLeft);
            path.lineTo(0, 0);
            path.lineTo(radiusTopLeft, 0);
            path.arcTo(new RectF(0, 0, radiusTopLeft * 2, radiusTopLeft * 2), -90, -90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    private void drawTopRight(Canvas canvas)
    {
        if(radiusTopRight > 0)
        {
            int w = getWidth();
            Path path = new Path();
            path.moveTo(w - radiusTopRight, 0);
            path.lineTo(w, 0);
            path.lineTo(w, radiusTopRight);
            // The arc starts at the right point (w, r), where the path already is, and sweeps
            // counter-clockwise to the top point (w - r, 0).
            path.arcTo(new RectF(w - radiusTopRight * 2, 0, w, radiusTopRight * 2), 0, -90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    private void drawBottomLeft(Canvas canvas)
    {
        if(radiusBottomLeft > 0)
        {
            int h = getHeight();
            Path path = new Path();
            path.moveTo(0, h - radiusBottomLeft);
            path.lineTo(0, h);
            path.lineTo(radiusBottomLeft, h);
            // Sweeps clockwise from the bottom point (r, h) to the left point (0, h - r).
            path.arcTo(new RectF(0, h - radiusBottomLeft * 2, radiusBottomLeft * 2, h), 90, 90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    private void drawBottomRight(Canvas canvas)
    {
        if(radiusBottomRight > 0)
        {
            int h = getHeight();
            int w = getWidth();
            Path path = new Path();
            path.moveTo(w - radiusBottomRight, h);
            path.lineTo(w, h);
            path.lineTo(w, h - radiusBottomRight);
            path.arcTo(new RectF(w - radiusBottomRight * 2, h - radiusBottomRight * 2, w, h), 0, 90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }
}
