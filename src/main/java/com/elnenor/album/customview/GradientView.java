/*
 * Paints a vertical two-color linear gradient that fills the whole view. The colors and their
 * order come from the BlackGradient styleable attributes read in the constructor, or from the
 * setters. onSizeChanged stores the size and builds a LinearGradient down the vertical center
 * line, then puts it on the shared Paint as its shader. onDraw only fills a rectangle with that
 * Paint. The measured height is 286 pixels unless the parent's spec says otherwise, and the width
 * is whatever the default View measuring gives.
 */
package com.elnenor.album.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.elnenor.camera21lite.R;

/**
 * ================================================
 * 渐变色控件，可自定义渐变色，可决定起始颜色是否透明，默认黑，高度286
 * ================================================
 */

public class GradientView extends View
{
    /**
     * The start color is opaque black and the end color is the same black with zero alpha, so the
     * default gradient fades from black to fully transparent.
     */
    public static final int DEFAULT_START_COLOR = Color.parseColor("#ff000000");
    public static final int DEFAULT_END_COLOR = Color.parseColor("#00000000");

    /**
     * The width and height are cached by onSizeChanged and used both for the gradient endpoints
     * and for the rectangle in onDraw.
     */
    private int width;
    private int height;
    private Paint paint;
    private LinearGradient gradient;
    private int startColor = DEFAULT_START_COLOR;
    private int endColor = DEFAULT_END_COLOR;
    //为true时起始颜色与结束颜色对调
    private boolean isOpaqueFirst;

    public GradientView(Context context)
    {
        this(context, null);
    }

    public GradientView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public GradientView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // The case values 0, 1 and 2 are positions in R.styleable.BlackGradient, so reordering that
        // array changes which field each attribute sets.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BlackGradient, defStyleAttr, 0);
        int indexCount = typedArray.length();
        for (int i = 0; i < indexCount; i++)
        {
            int index = typedArray.getIndex(i);
            switch (index)
            {
                case 0:
                    endColor = typedArray.getColor(index, DEFAULT_END_COLOR);
                    break;
                case 1:
                    isOpaqueFirst = typedArray.getBoolean(index, false);
                    break;
                case 2:
                    startColor = typedArray.getColor(index, DEFAULT_START_COLOR);
                    break;
            }
        }
        // The TypedArray must be recycled once all attributes are read, and before the paint
        // exists.
        typedArray.recycle();
        initPaint();
    }

    private void initPaint()
    {
        paint = new Paint();
        paint.setAntiAlias(true);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is kept from super.onMeasure and only the height is replaced. The 286 is a raw
        // pixel count with no density scaling.
        setMeasuredDimension(getMeasuredWidth(), measureHeight(286, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The colors come from the shader set in onSizeChanged. Until that has run, the Paint has
        // no shader and the rectangle is zero-sized.
        canvas.drawRect(0, 0, width, height, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
        if (isOpaqueFirst)
        {
            // With the colors swapped, endColor sits at y = 0 and startColor at the bottom, so
            // with the defaults the view is transparent at the top and opaque black at the bottom.
            gradient = new LinearGradient(width / 2, 0, width / 2, height, endColor, startColor, Shader.TileMode.MIRROR);
        }
        else
        {
            // Both endpoints share the same x, so the color depends only on y. With the defaults,
            // it is opaque black at the top and fades to transparent at the bottom edge.
            gradient = new LinearGradient(width / 2, 0, width / 2, height, startColor, endColor, Shader.TileMode.MIRROR);
        }
        paint.setShader(gradient);
    }

    /**
     * Returns the preferred size capped by the spec size for AT_MOST, the preferred size for
     * UNSPECIFIED, or the spec size for EXACTLY. With 286 preferred, AT_MOST 200 gives 200, AT_MOST 1000 gives 286 and
     * EXACTLY 500 gives 500.
     */
    private int measureHeight(int size, int spec)
    {
        int specSize = MeasureSpec.getSize(spec);
        switch (MeasureSpec.getMode(spec))
        {
            case MeasureSpec.UNSPECIFIED:
                break;

            case MeasureSpec.AT_MOST:
                size = Math.min(size, specSize);
                break;

            case MeasureSpec.EXACTLY:
                size = specSize;
                break;
        }
        return size;
    }

    /**
     * 设置第二个颜色
     *
     * @param endColor
     */
    public void setmEndColor(int endColor)
    {
        this.endColor = endColor;
    }

    public void setmIsOpaqueFirst(boolean isOpaqueFirst)
    {
        this.isOpaqueFirst = isOpaqueFirst;
    }

    /**
     * 设置第一个颜色
     *
     * @param startColor
     */
    public void setmStartColor(int startColor)
    {
        this.startColor = startColor;
    }
}
