/*
 * Keeps a float exposure value clamped between min and max and draws it as a thumb on a vertical
 * track. Drags move the value in proportion to the view's fixed height. Only drags report to the
 * listener, and only when the integer value changes. Every change shows the view and cancels any
 * pending fade. fadeOut schedules a delayed fade to GONE, which any later change cancels.
 */
package com.elnenor.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The vertical exposure slider beside the focus ring. A drag on the preview moves it (setDy, up is
 * positive); each change reports the value between min and max. It fades out after a while.
 */
public class BrightnessSlider extends View
{
    public interface OnProgressListener
    {
        void onProgress(int value, int maxValue);
    }

    private static final long FADE_DELAY = 1500L;

    private final int sliderWidth;
    private final int sliderHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int min = -100;
    private int max = 100;
    /**
     * Kept as a float so many small drag steps add up; listeners only see its integer part.
     */
    private float progress;
    private OnProgressListener listener;
    private final Runnable fadeTask = new Runnable()
    {
        @Override
        public void run()
        {
            animate().alpha(0f).setDuration(300L).withEndAction(new Runnable()
            {
                @Override
                public void run()
                {
                    // Alpha goes back to 1 after hiding, so the next time the slider is shown it
                    // is fully opaque.
                    setVisibility(GONE);
                    setAlpha(1f);
                }
            }).start();
        }
    };

    public BrightnessSlider(Context context, int width, int height)
    {
        super(context);
        sliderWidth = width;
        sliderHeight = height;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The measure specs are ignored; the size always comes from the constructor.
        setMeasuredDimension(sliderWidth, sliderHeight);
    }

    public void setMin(int min)
    {
        this.min = min;
        // Re-clamps the stored value into the new range. This also shows the slider but does not
        // notify the listener.
        setProgress((int) progress);
    }

    public void setMax(int max)
    {
        this.max = max;
        setProgress((int) progress);
    }

    public int getMaxValue()
    {
        return max;
    }

    /** Sets the value and shows the slider: the page shows it this way on a tap of the preview. */
    public void setProgress(int value)
    {
        // Clamped but not reported to the listener; only setDy reports.
        progress = Math.max(min, Math.min(max, value));
        applyVisibility(VISIBLE);
        invalidate();
    }

    public void setOnProgressListener(OnProgressListener listener)
    {
        this.listener = listener;
    }

    /** Moves the slider by a drag of dy pixels; the whole height spans min to max. */
    public void setDy(float dy)
    {
        // An empty height or range would divide by zero or move nothing, so the drag is dropped.
        if(sliderHeight <= 0 || max <= min)
        {
            return;
        }
        applyVisibility(VISIBLE);
        float old = progress;
        // A drag over the full height moves across the whole range. For example, height 300, range
        // -100..100 and dy 30 add 20.
        progress = Math.max(min, Math.min(max, progress + dy / sliderHeight * (max - min)));
        invalidate();
        // Fractional moves that stay within the same integer are not reported. This keeps the
        // listener from seeing the same value twice.
        if(listener != null && (int) old != (int) progress)
        {
            listener.onProgress((int) progress, max);
        }
    }

    public void applyVisibility(int visibility)
    {
        cancelFade();
        setVisibility(visibility);
    }

    public void fadeOut()
    {
        removeCallbacks(fadeTask);
        // Each call restarts the 1500 ms wait, so the fade begins only after the last call.
        postDelayed(fadeTask, FADE_DELAY);
    }

    public void cancelFade()
    {
        removeCallbacks(fadeTask);
        // Stops a fade already running, and the alpha reset undoes its partial transparency.
        animate().cancel();
        setAlpha(1f);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float cx = getWidth() / 2f;
        // The thumb's radius is one eighth of the shorter side.
        float radius = Math.min(getWidth(), getHeight()) / 8f;
        float span = max > min ? (progress - min) / (max - min) : 0.5f;
        // max maps to the top and min to the bottom, one radius in from each edge. For example,
        // height 400, radius 10 and value 0 in -100..100 give cy 200.
        float cy = radius + (1f - span) * (getHeight() - 2 * radius);
        paint.setStyle(Paint.Style.STROKE);
        // The track is split into two lines that stop at the thumb's edge, leaving the circle's
        // inside clear of the line.
        canvas.drawLine(cx, 0, cx, cy - radius, paint);
        canvas.drawLine(cx, cy + radius, cx, getHeight(), paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
