/*
 * Gives an expandable group head rounded corners by drawing its children into an offscreen layer.
 * Corner regions are then erased with a DST_OUT paint, and the layer is composited back. Each
 * corner has its own radius field, so a subclass can round only some corners by setting the others
 * to 0. The default radius is scaled by ScreenScaleUtils from a base of 9 on a 1080-wide screen.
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
import cn.garmevio.recycleview.BaseGroup;

import com.elnenor.utils.ScreenScaleUtils;

/**
 * The group head of an expandable list row with rounded corners, drawn the way RoundCornerItem
 * draws a single item: the content goes into a layer and each corner outside its arc is cut out.
 */
public abstract class RoundCornerGroup extends BaseGroup
{
    protected Paint layerPaint, cornerPaint;
    protected float radiusTopLeft, radiusTopRight, radiusBottomLeft, radiusBottomRight;

    public RoundCornerGroup(@NonNull Context context, AbsConfig config)
    {
        super(context, config);
        layerPaint = new Paint();
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
        // DST_OUT removes the layer's pixels wherever the path is painted. The paint's colour only
        // supplies coverage.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        radiusTopLeft = radiusTopRight = radiusBottomLeft = radiusBottomRight = ScreenScaleUtils.scaleByWidth1080(9);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Without this layer the erasing paint would cut through whatever sits behind the view,
        // not just this view's content.
        canvas.saveLayer(new RectF(0, 0, getWidth(), getHeight()), layerPaint);
        super.dispatchDraw(canvas);
        int w = getWidth(), h = getHeight();
        cutCorner(canvas, radiusTopLeft, 0, 0, 180);
        // Each oval is the 2r square in its corner. The start angles 180, 270, 90 and 0 pick the
        // quarter arc that faces that corner.
        cutCorner(canvas, radiusTopRight, w - 2 * radiusTopRight, 0, 270);
        cutCorner(canvas, radiusBottomLeft, 0, h - 2 * radiusBottomLeft, 90);
        cutCorner(canvas, radiusBottomRight, w - 2 * radiusBottomRight, h - 2 * radiusBottomRight, 0);
        // Restoring the layer composites the content, with its corners cut away, onto the real
        // canvas.
        canvas.restore();
    }

    /** Cuts the part of the corner square outside the quarter circle that starts at startAngle. */
    private void cutCorner(Canvas canvas, float r, float left, float top, float startAngle)
    {
        // A radius of 0 or less leaves that corner square.
        if(r <= 0)
        {
            return;
        }
        RectF oval = new RectF(left, top, left + 2 * r, top + 2 * r);
        // The point is the view's corner itself. For startAngle 180 the oval is (0,0,2r,2r) and
        // the point is (0,0).
        float cx = startAngle == 90 || startAngle == 180 ? left : left + 2 * r;
        float cy = startAngle == 180 || startAngle == 270 ? top : top + 2 * r;
        Path path = new Path();
        path.moveTo(cx, cy);
        // arcTo first draws a line from the corner to the arc's start. For 180 the arc runs from
        // (0,r) to (r,0), and close returns to (0,0), enclosing only the sliver outside the arc.
        path.arcTo(oval, startAngle, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }
}
