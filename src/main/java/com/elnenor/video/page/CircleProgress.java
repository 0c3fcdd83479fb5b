/*
 * Draws a circular progress ring. It paints a filled wedge for the current fraction, then a
 * translucent full circle over it, then erases the inner disk so only a band circleSize wide
 * remains, and finally adds round caps at both ends of the arc. onSizeChanged fixes the center,
 * radii and bounds from the first size, and onDraw reads them, so the view must be laid out before
 * it draws. setAngle takes a fraction where 1 is a full turn and triggers a redraw.
 */
package com.elnenor.video.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class CircleProgress extends View {
    private float viewWidth = -1;
    private float viewHeight = -1;

    private int circleColor = 0xffffffff;//进度的颜色
    private int backCircleColor = 0x19ffffff; //背景圆圈的颜色

    private Paint progressPaint;//画笔
    private Paint clearPaint;//清屏的画笔

    private RectF outerBounds;
    private RectF innerBounds;

    private double angle = 0;
    private double circleSize = 6;//线条的粗细
    private double centerX = 0;
    private double centerY = 0;

    private double outerRadius = 0;
    private double innerRadius = 0;

    private Paint backPaint;

    public CircleProgress(Context context) {
        super(context);
        initPaints();
    }

    public CircleProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // A software layer gives the view its own bitmap, so the CLEAR paint in onDraw erases only
        // this view's pixels to transparency.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(circleColor);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backPaint.setColor(backCircleColor);
    }

    /**
     * 先画出外部的扇形区域和背景圆
     * 然后把里面的区域清除  挖空  这样就实现一个环形的效果了
     * 再然后利用两个圆形来实现两段弧线的圆帽
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // Rotating by -90 degrees about the center moves arc angle 0 from three o'clock to twelve
        // o'clock, so progress starts at the top and sweeps clockwise.
        canvas.rotate(-90, viewWidth / 2, viewHeight / 2);

        // angle is a fraction of a full turn, so 0.25 sweeps 90 degrees; useCenter true fills a
        // wedge that the inner clear later trims to a ring.
        canvas.drawArc(outerBounds, 0, (float) (angle * 360), true, progressPaint);
        canvas.drawArc(outerBounds, 0, 360, false, backPaint);
        // Erasing the inner oval removes the wedge's center and the background inside it, leaving
        // a band circleSize wide.
        canvas.drawArc(innerBounds, 0, 360, false, clearPaint);
        canvas.restore();

        // Start cap at angle 0, the top midpoint of the band: in a 100 px view with thickness 6,
        // outer radius 50 and inner radius 44 give the point (50, 3), and a dot of radius 3 spans
        // the band.
        canvas.drawCircle((float) midX(0), (float) midY(0), (float) (circleSize / 2), progressPaint);
        // End cap: 360 minus the sweep lands on the arc's end. For example, angle 0.25 gives 270,
        // where sin 90° = 1 and cos 90° = 0, which is the three o'clock point (97, 50).
        canvas.drawCircle((float) midX((360 - angle * 360)), (float) midY((360 - angle * 360)), (float) ((circleSize - 1) / 2), progressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Geometry is computed on the first size change only; later size changes keep the first
        // values.
        if (viewHeight == -1 || viewWidth == -1) {
            viewWidth = w;
            viewHeight = h;
            // Integer division, so an odd width such as 101 gives a center of 50 while onDraw
            // rotates about 50.5.
            centerX = w / 2;
            centerY = h / 2;

            outerRadius = centerX;
            innerRadius = centerX - circleSize;

            outerBounds = new RectF(0, 0, viewWidth, viewHeight);
            innerBounds = new RectF((float) circleSize, (float) circleSize, viewWidth - (float) circleSize, viewHeight - (float) circleSize);

            // All fields are set before a non-square size throws IllegalStateException.
            if (w != h) {
                throw new IllegalStateException("the width must equal height");
            }
        }
    }

    /**
     * Point at angle ang on the outer circle; angle 0 maps to the top because sin(-180°) is 0 and
     * cos(-180°) is -1.
     */
    private double outerCircleX(double ang) {
        return centerX + outerRadius * Math.sin((ang - 180) * Math.PI / 180);
    }

    private double innerCircleX(double ang) {
        return centerX + innerRadius * Math.sin((ang - 180) * Math.PI / 180);
    }

    private double outerCircleY(double ang) {
        return centerY + outerRadius * Math.cos((ang - 180) * Math.PI / 180);
    }

    private double innerCircleY(double ang) {
        return centerY + innerRadius * Math.cos((ang - 180) * Math.PI / 180);
    }

    /**
     * Midpoint between the outer and inner circle points, i.e. the center line of the band, used
     * to place the caps.
     */
    private double midX(double ang) {
        return Math.abs(outerCircleX(ang) + innerCircleX(ang)) / 2;
    }

    private double midY(double ang) {
        return Math.abs(outerCircleY(ang) + innerCircleY(ang)) / 2;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
        invalidate();
    }

    public double getCircleSize() {
        return circleSize;
    }

    /**
     * If called before the first layout, onSizeChanged later recomputes innerRadius and
     * innerBounds from this thickness.
     */
    public void setCircleSize(float circleSize) {
        this.circleSize = circleSize;
        innerRadius = viewHeight / 2 - circleSize;
        innerBounds = new RectF(circleSize, circleSize, viewWidth - circleSize, viewHeight - circleSize);
    }

    public int getBackCircleColor() {
        return backCircleColor;
    }

    public void setBackCircleColor(int backCircleColor) {
        this.backCircleColor = backCircleColor;
        backPaint.setColor(backCircleColor);
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
        progressPaint.setColor(color);
    }
}
