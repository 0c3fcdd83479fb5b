/*
 * A horizontal seek bar built from a vertical track that holds a thumb image and a line view,
 * positioned by the track's left margin. dispatchTouchEvent maps the finger's x to a progress
 * value, reports the start of a drag once per gesture, and moves the track through setProgress and
 * updateThumb, which notify the listener on each change. On release, a 150 ms animator slides
 * progress back inside the min and max range, feeding each frame through the same setProgress
 * path. getProgress and every listener update report the clamped value, even while the raw value
 * is outside the range.
 */
package com.elnenor.video.videoFeature.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnenor.camera21lite.R;

/**
 * 进度条控件
 */

public class SeekBarView extends FrameLayout {

    /**
     * Progress values passed here are already clamped; animate is true when the change comes from
     * a touch or the release animation, and false when it comes from a size change.
     */
    public interface SeekBarChangeListener {
        void onSeekStart(SeekBarView seekBar);

        void onProgressChanged(SeekBarView seekBar, float progress, boolean animate);

        void onSeekStop(SeekBarView seekBar);
    }

    /**
     * Raw position, which may lie outside minProgress..maxProgress during a drag; callers read it
     * through clamp.
     */
    private float progress = 0.0F;
    /**
     * Multiplier on the touch fraction; with 1, a full-width drag reaches progress 1.
     */
    private float scale = 1.0F;
    private float maxProgress = 1.0F;
    /**
     * Left at 0, so with the default maxProgress, clamp keeps values in 0..1.
     */
    private float minProgress;
    /**
     * Thumb size in pixels; also subtracted from the width to get the track length and used to
     * size the track and its children.
     */
    private int thumbWidth = 80;
    /**
     * Set on the first touch that changes progress, so onSeekStart fires once per gesture; cleared
     * on release.
     */
    private boolean dragging = false;
    private ValueAnimator animator;
    private SeekBarChangeListener listener;
    private LinearLayout track;

    public SeekBarView(Context context) {
        super(context);
        init(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        // usable track length, excluding padding and the thumb itself
        int trackLength = -paddingLeft - paddingRight + (getWidth() - this.thumbWidth);
        // Clamp x to the track, then shift it so x runs 0..trackLength. For example, width 400,
        // padding 10 on each side and thumb 80 give trackLength 300, and x 160 becomes 150, which
        // is progress 0.5 times scale.
        if (x < paddingLeft)
            x = paddingLeft;
        if (x > trackLength + paddingLeft)
            x = trackLength + paddingLeft;
        x -= paddingLeft;
        if (action == MotionEvent.ACTION_DOWN) {
            // Stops any running return animation so it does not fight the new touch.
            this.animator.cancel();
            float newProgress = this.scale * ((float) x / trackLength);
            if (newProgress != this.progress) {
                if (!this.dragging) {
                    this.dragging = true;
                    if (this.listener != null)
                        this.listener.onSeekStart(this);
                }
                // Passing true keeps the raw value; the range is enforced only after the finger
                // lifts.
                setProgress(newProgress, true);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            float newProgress = this.scale * ((float) x / trackLength);
            if (newProgress != this.progress) {
                if (!this.dragging) {
                    this.dragging = true;
                    if (this.listener != null)
                        this.listener.onSeekStart(this);
                }
                setProgress(newProgress, true);
            }
        } else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
            // animate back into the allowed range when released outside it
            if (this.progress != clamp(this.progress)) {
                this.animator.setFloatValues(new float[]{this.progress, clamp(this.progress)});
                // Each animated frame re-enters setProgress, moving the track and notifying the
                // listener along the way.
                this.animator.start();
            }
            // onSeekStop is sent on every up or cancel, whether or not onSeekStart was sent.
            this.dragging = false;
            if (this.listener != null)
                this.listener.onSeekStop(this);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns the in-range value rather than the raw one.
     */
    public float getProgress() {
        return clamp(this.progress);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The track margin depends on getWidth, so the track is re-positioned for the new size;
        // false marks the change as not touch-driven.
        updateThumb(false);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOnSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        // Each animated value is applied unclamped, like a touch, so the slide passes through
        // every intermediate position.
        this.animator = new ValueAnimator();
        this.animator.setDuration(150L);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                SeekBarView.this.setProgress(((Float) animation.getAnimatedValue()).floatValue(), true);
            }
        });
        FrameLayout container = new FrameLayout(context);
        addView(container, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The track is 1.5 thumb widths wide, 120 px for the default 80, so the thumb fits with
        // its 40 px left margin.
        FrameLayout.LayoutParams trackParams = new FrameLayout.LayoutParams((int) (1.5D * this.thumbWidth), LayoutParams.WRAP_CONTENT);
        this.track = new LinearLayout(getContext());
        this.track.setOrientation(LinearLayout.VERTICAL);
        container.addView(this.track, trackParams);
        LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(this.thumbWidth, LayoutParams.WRAP_CONTENT);
        thumbParams.leftMargin = this.thumbWidth / 2;
        ImageView thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.track.addView(thumbView, thumbParams);
        thumbView.setBackgroundResource(R.mipmap.ic_launcher);
        thumbView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.thumbWidth, LayoutParams.MATCH_PARENT);
        View lineView = new View(context);
        this.track.addView(lineView, layoutParams);
        lineView.setBackgroundResource(R.mipmap.ic_launcher);
        lineView.setVisibility(View.VISIBLE);
        setClickable(true);
    }

    /**
     * Bounds the value to minProgress..maxProgress; with the defaults, -0.1 becomes 0 and 1.3
     * becomes 1.
     */
    private float clamp(float value) {
        if (value < this.minProgress)
            value = this.minProgress;
        if (value > this.maxProgress)
            value = this.maxProgress;
        return value;
    }

    /**
     * When unclamped is true the value is stored as given; when false it is clamped first. If the
     * value is unchanged, nothing happens, not even a listener call.
     */
    private void setProgress(float value, boolean unclamped) {
        if (!unclamped)
            value = clamp(value);
        if (this.progress != value) {
            this.progress = value;
            updateThumb(unclamped);
        }
    }

    private void updateThumb(boolean unclamped) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        // Same length as in dispatchTouchEvent; for example, 300 × progress 0.5 gives a left
        // margin of 150.
        int trackLength = -paddingLeft - paddingRight + (getWidth() - this.thumbWidth);
        FrameLayout.LayoutParams layoutParams;
        // Positioning is skipped when the length is not positive, as before layout, but the
        // listener is still notified.
        if ((trackLength > 0) && (this.scale > 0.0F)) {
            layoutParams = (FrameLayout.LayoutParams) this.track.getLayoutParams();
            // Uses the raw progress, not the clamped one.
            layoutParams.leftMargin = (int) (trackLength * this.progress);
            this.track.setLayoutParams(layoutParams);
        }
        if (this.listener != null)
            this.listener.onProgressChanged(this, clamp(this.progress), unclamped);
    }
}
