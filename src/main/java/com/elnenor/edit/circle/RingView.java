/*
 * Draws a filled circle of outerDiameter centred in a view of fixed width and height, then, when
 * innerDiameter is non-zero, a second concentric circle of innerDiameter painted with SRC_IN
 * blending; showFill chooses whether that inner circle gets innerColor or a fully transparent
 * paint.
 */
package com.elnenor.edit.circle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.tianutils.CommonUtils;

public class RingView extends View
{
    private int width;
    private int height;
    private boolean showFill;
    private int fillColor;
    private int innerDiameter;
    private int innerColor;
    private int outerDiameter;
    private Paint paint = new Paint();
    /**
     * Sizes are stored as given and reused by onMeasure and onDraw, so the view never adapts to
     * its parent.
     */
    public RingView(Context context, int width, int height, boolean showFill, int outerDiameter, int fillColor, int innerDiameter, int innerColor)
    {
        super(context);
        this.width = width;
        this.height = height;
        this.showFill = showFill;
        this.outerDiameter = outerDiameter;
        this.fillColor = fillColor;
        this.innerDiameter = innerDiameter;
        this.innerColor = innerColor;
        CommonUtils.CancelViewGPU(this);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawColor(Color.TRANSPARENT);
        paint.reset();
        paint.setColor(fillColor);
        paint.setAntiAlias(true);
        // The centre is half of each dimension and the radius half the diameter; for width 200,
        // height 100 and outerDiameter 80 the circle sits at (100, 50) with radius 40.
        canvas.drawCircle(width / 2f , height / 2f , outerDiameter / 2f , paint);
        paint.reset();
        paint.setAntiAlias(true);
        if(!showFill){
            paint.setAlpha(0);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // An innerDiameter of 0 skips the inner circle, leaving only the outer fill.
        if(innerDiameter != 0){
            paint.setColor(showFill ? innerColor : Color.TRANSPARENT);
            canvas.drawCircle(width / 2f , height / 2f , innerDiameter / 2f , paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Parent measure specs are ignored; the constructor's width and height are always
        // reported.
        setMeasuredDimension(this.width, this.height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }
}
