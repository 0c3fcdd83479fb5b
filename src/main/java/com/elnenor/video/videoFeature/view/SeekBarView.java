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

    public interface SeekBarChangeListener {
        void onSeekStart(SeekBarView seekBar);

        void onProgressChanged(SeekBarView seekBar, float progress, boolean animate);

        void onSeekStop(SeekBarView seekBar);
    }

    private float progress = 0.0F;
    private float scale = 1.0F;
    private float maxProgress = 1.0F;
    private float minProgress;
    private int thumbWidth = 80;
    private boolean dragging = false;
    private ValueAnimator animator;
    private SeekBarChangeListener listener;
    private LinearLayout track;

    public SeekBarView(Context paramContext) {
        super(paramContext);
        init(paramContext);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
        // Touch actions are compared as raw codes: 0 is down, 2 is move, 1 is up and 3 is cancel.
        int i = paramMotionEvent.getAction();
        int j = (int) paramMotionEvent.getX();
        int k = getPaddingLeft();
        int m = getPaddingRight();
        // usable track length, excluding padding and the thumb itself
        int n = -k - m + (getWidth() - this.thumbWidth);
        // Clamp x to the track, then shift it so j runs 0..n. For example, width 400, padding 10
        // on each side and thumb 80 give n 300, and x 160 becomes j 150, which is progress 0.5
        // times scale.
        if (j < k)
            j = k;
        if (j > n + k)
            j = n + k;
        j -= k;
        if (i == 0) {
            // Stop any release animation so it does not overwrite the position under the finger.
            this.animator.cancel();
            float f2 = this.scale * ((float) j / n);
            if (f2 != this.progress) {
                // The flag makes onSeekStart fire once per gesture, on whichever event first
                // changes progress.
                if (!this.dragging) {
                    this.dragging = true;
                    if (this.listener != null)
                        this.listener.onSeekStart(this);
                }
                // Passing true skips clamping, so a drag may leave the min/max range and release
                // animates it back.
                setProgress(f2, true);
            }
        } else if (i == 2) {
            float f1 = this.scale * ((float) j / n);
            if (f1 != this.progress) {
                if (!this.dragging) {
                    this.dragging = true;
                    if (this.listener != null)
                        this.listener.onSeekStart(this);
                }
                setProgress(f1, true);
            }
        } else if ((i == 1) || (i == 3)) {
            // animate back into the allowed range when released outside it
            if (this.progress != clamp(this.progress)) {
                this.animator.setFloatValues(new float[]{this.progress, clamp(this.progress)});
                this.animator.start();
            }
            this.dragging = false;
            if (this.listener != null)
                this.listener.onSeekStop(this);
        }
        // Events still go on to children and to onTouchEvent.
        return super.dispatchTouchEvent(paramMotionEvent);
    }

    public float getProgress() {
        // Callers get a value inside the range even in the middle of a drag.
        return clamp(this.progress);
    }

    @Override
    protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        // Usable length depends on width, so the thumb is placed again on resize.
        updateThumb(false);
        super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
    }

    public void setOnSeekBarChangeListener(SeekBarChangeListener paramOnSeekBarChangeListener) {
        this.listener = paramOnSeekBarChangeListener;
    }

    private void init(Context paramContext) {
        this.animator = new ValueAnimator();
        this.animator.setDuration(150L);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator paramAnonymousValueAnimator) {
                // Values are applied unclamped, as during a drag.
                SeekBarView.this.setProgress(((Float) paramAnonymousValueAnimator.getAnimatedValue()).floatValue(), true);
            }
        });
        FrameLayout container = new FrameLayout(paramContext);
        addView(container, new LinearLayout.LayoutParams(-1, -1));
        // The track is 1.5 thumbs wide (120 with the default 80), and the thumb inside it sits
        // thumbWidth/2 from its left.
        FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams((int) (1.5D * this.thumbWidth), -2);
        this.track = new LinearLayout(getContext());
        this.track.setOrientation(LinearLayout.VERTICAL);
        container.addView(this.track, localLayoutParams);
        LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(this.thumbWidth, -2);
        thumbParams.leftMargin = this.thumbWidth / 2;
        ImageView localImageView = new ImageView(paramContext);
        localImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.track.addView(localImageView, thumbParams);
        localImageView.setBackgroundResource(R.mipmap.ic_launcher);
        localImageView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.thumbWidth, -1);
        View localView = new View(paramContext);
        this.track.addView(localView, layoutParams);
        localView.setBackgroundResource(R.mipmap.ic_launcher);
        localView.setVisibility(View.VISIBLE);
        // Being clickable makes the view keep receiving the move and up events after a down.
        setClickable(true);
    }

    private float clamp(float paramFloat) {
        if (paramFloat < this.minProgress)
            paramFloat = this.minProgress;
        if (paramFloat > this.maxProgress)
            paramFloat = this.maxProgress;
        return paramFloat;
    }

    private void setProgress(float paramFloat, boolean paramBoolean) {
        if (!paramBoolean)
            paramFloat = clamp(paramFloat);
        // The thumb and listener are updated only when the value actually changes.
        if (this.progress != paramFloat) {
            this.progress = paramFloat;
            updateThumb(paramBoolean);
        }
    }

    private void updateThumb(boolean paramBoolean) {
        int i = getPaddingLeft();
        int j = getPaddingRight();
        int k = -i - j + (getWidth() - this.thumbWidth);
        FrameLayout.LayoutParams layoutParams;
        // Positioning waits until the width exceeds thumb plus padding.
        if ((k > 0) && (this.scale > 0.0F)) {
            layoutParams = (FrameLayout.LayoutParams) this.track.getLayoutParams();
            // The offset is usable length times raw progress, so 300 × 0.5 gives 150.
            layoutParams.leftMargin = (int) (k * this.progress);
            this.track.setLayoutParams(layoutParams);
        }
        if (this.listener != null)
            this.listener.onProgressChanged(this, clamp(this.progress), paramBoolean);
    }
}
