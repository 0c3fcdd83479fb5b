/*
 * Image view that draws its image first and then, while selected, a stroked ring at the view's
 * edge with an optional translucent filled disc inside it. The centre and radii come from the
 * sizes recorded in onMeasure. select and deselect only flip a flag, so the caller must invalidate
 * for the change to show.
 */
package com.elnenor.camera.beautyShape.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.ColorUtils;

import app.theme.ThemeColors;

import com.elnenor.utils.ScreenScaleUtils;

public class StyleCircleView extends AppCompatImageView {
    private boolean forceRing = false;

    private boolean selected = false;

    private boolean drawInnerMask = true;

    private Paint paint;
    private int viewWidth;
    private int viewHeight;

    int ringColor = ThemeColors.getMidGray();
    /**
     * Alpha 204 of 255 makes the fill about 80% opaque.
     */
    int fillColor = ColorUtils.setAlphaComponent(ringColor, 204);

    /**
     * A 4-pixel stroke as laid out on a 1080-wide screen, scaled to the real one.
     */
    private int strokeWidth = ScreenScaleUtils.scaleByWidth1080(4);

    public StyleCircleView(Context context) {
        super(context);

        paint = new Paint();
    }

    /**
     * No invalidate here; StyleItemView.showSelected calls it after this.
     */
    public void select() {
        selected = true;
    }

    public void deselect() {
        selected = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        if (selected || forceRing) {
            //绘制外圆环
            paint.reset();
            //抗锯齿
            paint.setAntiAlias(true);
            //对位图进行滤波处理
            paint.setFilterBitmap(true);
            paint.setColor(ringColor);
            //绘制空心圆或者绘空心矩形
            paint.setStyle(Paint.Style.STROKE);
            //线宽
            paint.setStrokeWidth(strokeWidth);

            // The radius is (width - stroke) / 2 because a stroke is centered on its path. With
            // width 108 and stroke 4, the radius is 52 and the outer edge sits at 54, the view's
            // edge.
            canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, (viewWidth - strokeWidth) / 2, paint);

            if (drawInnerMask) {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setColor(fillColor);
                paint.setStyle(Paint.Style.FILL);

                // The disc radius is width / 2 - stroke. With width 108 and stroke 4 this is 50,
                // exactly the ring's inner edge.
                canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, viewWidth / 2 - strokeWidth, paint);
            }
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the spec sizes rather than the final measured size, and the ring uses only the
        // width as its diameter.
        viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setDrawInnerMask(boolean drawInnerMask) {
        this.drawInnerMask = drawInnerMask;
    }
}
