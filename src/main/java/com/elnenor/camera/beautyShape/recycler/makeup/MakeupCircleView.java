/*
 * Image view that can draw an antialiased stroked ring over its image in the theme's mid gray.
 * showRing and hideRing flip a flag read in onDraw, and the ring's size comes from the width
 * captured in onMeasure.
 */
package com.elnenor.camera.beautyShape.recycler.makeup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatImageView;

import app.theme.ThemeColors;

import com.elnenor.utils.ScreenScaleUtils;

public class MakeupCircleView extends AppCompatImageView
{

    /**
     * The toggles and setStrokeWidth do not invalidate, so a change shows only on the next redraw.
     */
    private boolean ringVisible = false;
    int color = ThemeColors.getMidGray();//圆环颜色
    private Paint paint; //画笔
    private int strokeWidth; //圆环宽度
    private int width;
    private int height;

    /**
     * 显示圆环
     */
    public void showRing()
    {
        ringVisible = true;
    }

    /**
     * 隐藏圆环
     */
    public void hideRing()
    {
        ringVisible = false;
    }

    public MakeupCircleView(Context context)
    {
        super(context);
        paint = new Paint();
        strokeWidth = ScreenScaleUtils.scaleByWidth1080(4);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.save();
        if (ringVisible)
        {
            paint.reset();
            paint.setAntiAlias(true); // 设置抗锯齿
            paint.setFilterBitmap(true); // 对位图进行滤波处理
            paint.setColor(color); // 设置画笔颜色
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // Integer division keeps the stroke inside the view: width 100 and stroke 4 give
            // radius 48, so the ring spans 46 to 50 from the center. The radius uses width only,
            // while the center uses height.
            canvas.drawCircle(width / 2f, height / 2f, (width - strokeWidth) / 2, paint);
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Taken from the measure specs before super runs, so these can differ from the final
        // measured size.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置圆环宽度
     *
     * @param strokeWidth 环宽
     */
    public void setStrokeWidth(int strokeWidth)
    {
        this.strokeWidth = strokeWidth;
    }


}
