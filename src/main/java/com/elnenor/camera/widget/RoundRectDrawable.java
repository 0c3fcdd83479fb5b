/*
 * Draws a filled rounded rectangle in one color over the drawable's bounds. setBounds copies the
 * bounds into a RectF that draw reads, so the shape follows each bounds change. setFillColor sets
 * the paint color and setCornerRadius the x and y corner radii. Alpha and color filter calls are
 * ignored.
 */
package com.elnenor.camera.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundRectDrawable extends Drawable {

    private RectF rect = new RectF();
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    private int cornerRadiusX;
    private int cornerRadiusY;
    private int fillColor;

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        paint.setColor(this.fillColor);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.save();
        canvas.drawRoundRect(rect, cornerRadiusX, cornerRadiusY, paint);
        canvas.restore();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Kept as floats for drawRoundRect.
        rect.set(left, top, right, bottom);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Reported as transparent regardless of the fill color.
        return PixelFormat.TRANSPARENT;
    }

    /**
     * 设置圆角边框
     *
     * @param rx x轴圆角半径
     * @param ry y轴圆角半径
     */
    public void setCornerRadius(int rx, int ry) {
        // Used from the next draw on; this method does not invalidate the drawable.
        this.cornerRadiusX = rx;
        this.cornerRadiusY = ry;
    }
}
