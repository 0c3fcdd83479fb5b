/*
 * Draws a small centred loading spinner that the caller attaches near the bottom of a parent
 * ViewGroup with show() and removes with hide(). show() adds the view and fades it in over 200 ms;
 * only when that fade ends does the icon start spinning, one turn every 500 ms without end. hide()
 * fades the view out over 200 ms and, when that ends, cancels the spin, removes the view from the
 * parent and clears the animator fields and the showing flag, so the next show() starts fresh.
 */
package com.elnenor.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;

public class LoadingView extends FrameLayout {

    private ObjectAnimator rotateAnimator;
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeOutAnimator;

    private ImageView icon;

    /**
     * Set true as soon as a fade-in starts and false only when a fade-out finishes; volatile so
     * isShowing() reads the latest value from any thread.
     */
    private volatile boolean showing = false;

    /**
     * The ViewGroup this view adds itself to and removes itself from; show() adds nothing when it
     * is null.
     */
    private ViewGroup parentView;

    public LoadingView(@NonNull Context context, ViewGroup parent) {
        super(context);

        parentView = parent;
        initViews();
    }

    private void initViews() {
        GradientDrawable g = new GradientDrawable();
        g.setColor(Color.TRANSPARENT);
        g.setCornerRadius(ShareData.PxToDpi_xxhdpi(4));
        setBackground(g);
        icon = new ImageView(getContext());
        icon.setImageResource(R.drawable.ic_circle_loading_edit);
        LayoutParams l = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        l.gravity = Gravity.CENTER;
        addView(icon, l);
    }

    private void startRotation() {
        rotateAnimator = ObjectAnimator.ofFloat(icon,"rotation", 0.0f, 360.0f);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setDuration(500);
        rotateAnimator.start();
    }

    private void fadeOut() {
        // Returns early only when not showing and a fade-out already exists; otherwise a new
        // fade-out replaces the field.
        if (!showing && fadeOutAnimator != null) return;
        fadeOutAnimator = ObjectAnimator.ofFloat(this,"alpha", 1.0f, 0.0f);
        fadeOutAnimator.setDuration(200);
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (rotateAnimator != null) {
                    rotateAnimator.cancel();
                    rotateAnimator = null;
                }
                parentView.removeView(LoadingView.this);
                fadeInAnimator = null;
                fadeOutAnimator = null;
                showing = false;
            }
        });
        fadeOutAnimator.start();
    }

    private void fadeIn() {
        // Skips when already showing with a fade-in in place, so a second call does not restart
        // the fade.
        if (showing && fadeInAnimator != null) return;
        showing = true;
        fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
        fadeInAnimator.setDuration(200);
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startRotation();
            }
        });
        fadeInAnimator.start();
    }

    public void show() {
        // A running fade-out is ended first, so its removal happens now and the view is added
        // and faded in again. Only attaches when not already attached, so repeated show() calls
        // don't restart the fade.
        if (fadeOutAnimator != null) fadeOutAnimator.end();
        if (getParent() == null && parentView != null) {
            LayoutParams l = new LayoutParams(ShareData.PxToDpi_xxhdpi(84), ShareData.PxToDpi_xxhdpi(84));
            l.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            l.bottomMargin = ShareData.PxToDpi_xxhdpi(400);
            // Added at the last index so it draws above the parent's other children.
            parentView.addView(this, parentView.getChildCount(), l);
            fadeIn();
        }
    }

    public void hide() {
        fadeOut();
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Stops only the spin; the view stays attached and visible until hide().
     */
    public void stopRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }
}
