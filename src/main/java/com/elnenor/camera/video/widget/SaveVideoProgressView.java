/*
 * Draws a square save button whose look depends on a save status: a start or done icon, a saving
 * icon with a gradient progress arc, or a filled pause circle. setProgress maps a raw progress
 * value through an offset and scale, clamps it to 0..1 and chooses the status from it.
 * setSaveStatus sets the status directly and, for the start status, resets progress and its
 * mapping. onSizeChanged must run before a useful draw, because it sets the icon bounds, the inset
 * arc bounds and the circle radius that onDraw reads.
 */
package com.elnenor.camera.video.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ScreenScaleUtils;

/**
 * 1.展示视频合成的进度
 * 2.展示保存状态的图标
 */
public class SaveVideoProgressView extends View
{

    /**
     * Clamped to 0..1 by setProgress; sets both the arc sweep and the arc's end color.
     */
    private float progress;
    private PaintFlagsDrawFilter drawFilter;
    private Paint strokePaint;
    private Paint fillPaint;
    private RectF bounds;
    /**
     * Half the view width, set in onSizeChanged; used as both center and radius of the pause
     * circle.
     */
    private int radius;
    private Paint progressPaint;
    private RectF arcBounds;
    private ArgbEvaluator colorEvaluator;
    private int[] gradientColors;
    //点击保存
    public static final int SAVE_STATUS_START = 1;
    //保存成功
    public static final int SAVE_STATUS_COMPLETE = 4;
    //保存中
    public static final int SAVE_STATUS_SAVING = 3;
    public static final int SAVE_STATUS_PAUSE = 2;
    private int saveStatus = SAVE_STATUS_START;
    private LinearGradient circleShader;
    /**
     * 开始保存的图标
     */
    private Bitmap startBitmap;
    /**
     * 保存完成的图标
     */
    private Bitmap savedBitmap;
    /**
     * 保存中的图标
     */
    private Bitmap savingBitmap;
    /**
     * setProgress stores offset + raw * scale; setSaveStatus(SAVE_STATUS_START) puts these back to
     * 0 and 1.
     */
    private float progressOffset = 0;
    private float progressScale = 1;

    public SaveVideoProgressView(Context context)
    {
        this(context, null);
    }

    public SaveVideoProgressView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SaveVideoProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews()
    {
        colorEvaluator = new ArgbEvaluator();
        gradientColors = new int[]{getResources().getColor(R.color.gradient_purple), getResources().getColor(R.color.gradient_blue)};
        startBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_preview_save_publish);
        savedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_preview_save_publish);
        savingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_preview_saving_publish);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        // Width scaled against a 1080-wide reference; a stroke this wide is why the arc bounds are
        // inset in onSizeChanged.
        progressPaint.setStrokeWidth(ScreenScaleUtils.scaleByWidth1080(12));
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        // Turns on anti-aliasing and bitmap filtering for everything drawn on the canvas, so
        // scaled icons look smooth.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bounds = new RectF();
        arcBounds = new RectF();
    }

    private LinearGradient getCircleShader()
    {
        if (circleShader == null)
        {
            circleShader = new LinearGradient(0, 0, getMeasuredWidth(), getMeasuredHeight(), new int[]{Color.parseColor("#4cDD8FFB"), Color.parseColor("#4c8DE0FC")}, null, Shader.TileMode.CLAMP);
        }
        return circleShader;
    }

    /**
     * A new gradient is built on each call because the end color follows progress. With progress
     * 0.5 the end color lies halfway between purple and blue.
     */
    private SweepGradient getSaveShader()
    {
        int startColor = gradientColors[0];
        int endColor = (int) colorEvaluator.evaluate(progress, gradientColors[0], gradientColors[1]);
        SweepGradient sweepGradient = new SweepGradient(arcBounds.centerX(), arcBounds.centerY(), new int[]{startColor, endColor}, null);
        Matrix matrix = new Matrix();
        //让渐变从顶部开始
        matrix.setRotate(-90, arcBounds.centerX(), arcBounds.centerY());
        sweepGradient.setLocalMatrix(matrix);
        return sweepGradient;
    }

    public int getSaveStatus()
    {
        return saveStatus;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        switch (saveStatus)
        {
            case SAVE_STATUS_START:
                canvas.drawBitmap(startBitmap, null, bounds, strokePaint);
                break;
            case SAVE_STATUS_COMPLETE:
                canvas.drawBitmap(savedBitmap, null, bounds, strokePaint);
                break;
            case SAVE_STATUS_SAVING:
                //1、绘制进度
                progressPaint.setShader(getSaveShader());
                canvas.drawBitmap(savingBitmap, null, bounds, strokePaint);
                // The sweep is progress times 360 degrees, clockwise from the top. Progress 0.25
                // gives a 90 degree arc from top to the right side.
                canvas.drawArc(arcBounds, 270, progress * 360, false, progressPaint);
                break;
            case SAVE_STATUS_PAUSE:
                // The paint is reset and rebuilt on every pause draw, so earlier settings on it
                // have no effect here.
                fillPaint.reset();
                fillPaint.setAntiAlias(true);
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(getResources().getColor(R.color.camera_21_main_color));
                // Centering at (radius, radius) relies on onMeasure keeping the view square.
                canvas.drawCircle(radius, radius, radius, fillPaint);
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int defaultWidth = ScreenScaleUtils.scaleByWidth1080(114 * 2);
        // getDefaultSize takes the spec size for EXACTLY or AT_MOST and the default only for
        // UNSPECIFIED. Reusing that width as the height keeps the view square.
        int measureWidth = getDefaultSize(defaultWidth, widthMeasureSpec);
        setMeasuredDimension(measureWidth, measureWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        int padding = ScreenScaleUtils.scaleByWidth1080(6);
        // Insets the arc by half the 12-unit progress stroke, so the stroke stays inside the view.
        arcBounds.set(padding, padding, w - padding, h - padding);
        radius = w / 2;
    }

    public void setProgress(float progress)
    {
        // With the default offset 0 and scale 1, a raw value of 0.4 stays 0.4 and gives SAVING. A
        // raw value of 1.2 is clamped to 1 and gives COMPLETE.
        this.progress = progressOffset + progress * progressScale;
        if (this.progress < 0)
        {
            this.progress = 0;
        } else if (this.progress > 1)
        {
            this.progress = 1;
        }
        if (this.progress == 1)
        {
            saveStatus = SAVE_STATUS_COMPLETE;
        } else if (this.progress == 0)
        {
            saveStatus = SAVE_STATUS_START;
        } else
        {
            saveStatus = SAVE_STATUS_SAVING;
        }
        invalidate();
    }

    public void setSaveStatus(int saveStatus)
    {
        this.saveStatus = saveStatus;
        if (saveStatus == SAVE_STATUS_START)
        {
            progress = 0;
            progressOffset = 0;
            progressScale = 1;
        }
        invalidate();
    }

    public void setIconResources(@DrawableRes int start, @DrawableRes int saved)
    {
        // A bitmap is decoded only when the id differs from the default icon id; otherwise the
        // current bitmap is kept.
        if (start != R.drawable.ic_preview_save_publish)
        {
            startBitmap = BitmapFactory.decodeResource(getResources(), start);
        }
        if (saved != R.drawable.ic_preview_save_publish)
        {
            savedBitmap = BitmapFactory.decodeResource(getResources(), saved);
        }
        // postInvalidate allows this to be called from a thread other than the UI thread.
        postInvalidate();
    }
}
