/*
 * Custom horizontal seek bar holding a progress from 0 to 1. Touches turn the x coordinate into
 * progress and report it to one listener, and onDraw paints a track, a filled part and a thumb
 * bitmap from that value. Thumb travel is the view width minus the thumb width; it is set in
 * onSizeChanged, so it is zero before the first layout.
 */
package app.transition.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.elnenor.camera21lite.R;

public class TransitionSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onStartTrackingTouch(TransitionSeekBar seekBar);

        void onProgressChanged(TransitionSeekBar seekBar, float progress);

        void onStopTrackingTouch(TransitionSeekBar seekBar);
    }

    private OnSeekBarChangeListener listener;

    private Bitmap thumb;
    private float progress;
    private int width;
    private int height;
    private int thumbTravel;
    private float centerY, padding;
    private Paint paint;
    private int trackColor;
    private int progressColor;

    public TransitionSeekBar(Context context) {
        super(context);
        thumb = BitmapFactory.decodeResource(getResources(), R.drawable.filter_seekbar_thumb_bg);
        padding = getResources().getDimension(R.dimen.x16);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(getResources().getDimension(R.dimen.x4));
        trackColor = getResources().getColor(R.color.c11_9);
        progressColor = getResources().getColor(R.color.c11_2);
    }

    private float progressFromX(float x) {
        // Maps x into the travel range and clamps it: with padding 16 and travel 200, x 116 gives
        // 0.5, x 0 gives 0 and x 400 gives 1.
        float p = (x - padding) / thumbTravel;
        if (p < 0f) {
            p = 0f;
        } else if (p > 1f) {
            p = 1f;
        }
        return p;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The thumb's left edge sits at progress times travel, so at 1 its right edge meets the
        // view's right side; the filled line runs from padding to one pixel past that offset.
        float x = progress * thumbTravel;
        paint.setColor(trackColor);
        canvas.drawLine(padding, centerY, width - padding, centerY, paint);
        paint.setColor(progressColor);
        canvas.drawLine(padding, centerY, padding + x + 1, centerY, paint);
        canvas.drawBitmap(thumb, x, 0, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        thumbTravel = width - thumb.getWidth();
        centerY = height / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Down only records the position and starts tracking; the first onProgressChanged
                // comes with the next move.
                progress = progressFromX(event.getX());
                if (null != listener) {
                    listener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                progress = progressFromX(event.getX());
                if (null != listener) {
                    listener.onProgressChanged(this, progress);
                }
                break;
            // Lift and cancel keep the last progress and end tracking.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (null != listener) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        ViewCompat.postInvalidateOnAnimation(this);
        // Consuming every event while enabled keeps the rest of the gesture coming here.
        return true;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(float value) {
        // Values set in code are clamped to 0..1 like touches, but the listener is not called.
        if (value < 0) {
            value = 0;
        } else if (value > 1) {
            value = 1;
        }
        this.progress = value;
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
