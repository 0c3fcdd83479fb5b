/*
 * Full-screen overlay that asks the user to confirm a delete and then shows a waiting row while it
 * runs. A half-black mask sits under a centered panel with a message and confirm and cancel
 * buttons, and a progress row can take the panel's place. show slides the visible panel up from
 * nine tenths of the view height while the mask fades in; hide plays the reverse and, once the
 * animation ends, resetViews restores the panel and hides the overlay. If show runs before layout,
 * it is deferred until onSizeChanged. The host handles the buttons through AlbumDeleteListener and
 * enters the waiting state with setLoading(true), which blocks both show and hide animations.
 */
package com.elnenor.album;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ScreenScaleUtils;

public class AlbumDeleteView extends FrameLayout implements View.OnClickListener {
    private View mask;
    private FrameLayout dialogPanel;
    private TextView tipsText;
    private TextView cancelButton;
    private TextView confirmButton;
    private ProgressBar progressBar;
    private LinearLayout progressLayout;
    /**
     * True during the 300 ms transition; any show or hide called meanwhile is dropped, not queued.
     */
    private boolean animating;
    private AlbumDeleteListener callback;
    /**
     * Set when show ran while the measured size was still zero; consumed once in onSizeChanged.
     */
    private boolean pendingShow;
    /**
     * While true, animateVisibility does nothing, so neither show nor hide has any effect; it is
     * cleared by setLoading(false) or resetViews.
     */
    private boolean loading;

    public AlbumDeleteView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Starts GONE and is added first, so it lies under the panel and the progress row; being
        // clickable, it stops touches reaching views behind the overlay, and a tap on it hides the
        // dialog.
        mask = new View(context);
        mask.setVisibility(View.GONE);
        mask.setClickable(true);
        mask.setLongClickable(true);
        mask.setOnClickListener(this);
        mask.setBackgroundColor(context.getResources().getColor(R.color.black_50));
        addView(mask, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressLayout = new LinearLayout(context);
        progressLayout.setVisibility(View.GONE);
        progressLayout.setOrientation(LinearLayout.HORIZONTAL);
        progressLayout.setBackgroundColor(0xfff5f5f5);
        // Clickable so that taps on the row are consumed here and do not reach the mask, which
        // would hide the overlay.
        progressLayout.setClickable(true);
        progressLayout.setLongClickable(true);
        progressLayout.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams progressContainerLP = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(816), LayoutParams.WRAP_CONTENT);
        progressContainerLP.gravity = Gravity.CENTER;
        addView(progressLayout, progressContainerLP);

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams progressLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressLP.leftMargin = ScreenScaleUtils.scaleByWidth1080(30);
        progressLayout.addView(progressBar, progressLP);

        TextView textView1 = new TextView(context);
        textView1.setText(getResources().getString(R.string.album_deleting_for_wait));
        textView1.setTextColor(0xff000000);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams textView1LP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textView1LP.leftMargin = ScreenScaleUtils.scaleByWidth1080(40);
        progressLayout.addView(textView1, textView1LP);


        // Clickable for the same reason as the progress row: taps inside the panel must not fall
        // through to the mask.
        dialogPanel = new FrameLayout(context);
        dialogPanel.setVisibility(View.GONE);
        dialogPanel.setClickable(true);
        dialogPanel.setLongClickable(true);
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(context.getResources().getColor(R.color.man_dialog_white_bg));
        bgDrawable.setCornerRadius(ShareData.PxToDpi_xxhdpi(30));
        dialogPanel.setBackground(bgDrawable);
        FrameLayout.LayoutParams dialogLP = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(816), LayoutParams.WRAP_CONTENT);
        dialogLP.gravity = Gravity.CENTER;
        addView(dialogPanel, dialogLP);

        tipsText = new TextView(context);
        tipsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tipsText.setTextColor(0xff000000);
        tipsText.setGravity(Gravity.CENTER);
        // The message area height (308) equals the button panel's top margin below, so the buttons
        // start exactly under the text.
        LayoutParams textAlertLP = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByHeight1920(308));
        dialogPanel.addView(tipsText, textAlertLP);

        LinearLayout buttonPanel = new LinearLayout(context);
        buttonPanel.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams buttonContainerLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonContainerLP.topMargin = ScreenScaleUtils.scaleByHeight1920(308);
        dialogPanel.addView(buttonPanel, buttonContainerLP);

        confirmButton = new TextView(context);
        confirmButton.setText(getResources().getString(R.string.ensure));
        confirmButton.setOnClickListener(this);
        confirmButton.setTextColor(-1);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        confirmButton.setBackgroundResource(R.drawable.dialog_round_confirm_btn_gradient);
        LinearLayout.LayoutParams confirmButtonLP = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1920Ratio(628), ScreenScaleUtils.scaleByWidth1920Ratio(118));
        confirmButtonLP.gravity = Gravity.CENTER_HORIZONTAL;
        buttonPanel.addView(confirmButton, confirmButtonLP);


        cancelButton = new TextView(context);
        cancelButton.setText(getResources().getString(R.string.cancel));
        cancelButton.setOnClickListener(this);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        cancelButton.setTextColor(0xff999999);
        LinearLayout.LayoutParams cancelButtonLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cancelButtonLP.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(45);
        cancelButtonLP.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(45);
        cancelButtonLP.gravity = Gravity.CENTER_HORIZONTAL;
        buttonPanel.addView(cancelButton, cancelButtonLP);
    }

    public void show() {
        // A zero measured size means layout has not happened yet, and the slide distance in
        // animateVisibility depends on getMeasuredHeight.
        if (getMeasuredHeight() != 0 && getMeasuredWidth() != 0) {
            if (dialogPanel != null) {
                dialogPanel.setVisibility(View.VISIBLE);
            }

            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }

            animateVisibility(true);

        } else {
            // Deferred: onSizeChanged calls show again once the view has a size.
            pendingShow = true;
        }
    }

    public void hide() {
        // Ignored while a transition is running or while loading.
        animateVisibility(false);
    }

    @Override
    public void onClick(View v) {
        // A tap on the mask hides at once without notifying the listener, while the two buttons
        // only notify it; nothing here hides the dialog after confirm or cancel, so the listener
        // must call hide or setLoading.
        if (v == mask) {
            hide();
        } else if (v == cancelButton) {
            if (callback != null) {
                callback.onCancel(this);
            }
        } else if (v == confirmButton) {
            if (callback != null) {
                callback.onConfirm(this);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pendingShow) {
            pendingShow = false;
            // Posted rather than called directly, so show runs after the layout pass that reported
            // the size.
            post(this::show);
        }
    }

    private void animateVisibility(final boolean show) {
        if (!animating && !loading && dialogPanel != null && mask != null && progressLayout != null) {
            animating = true;
            // The mask starts GONE, so it is made visible for both directions; on hide it fades
            // from alpha 1 to 0.
            mask.setVisibility(View.VISIBLE);
            float fromAlpha = show ? 0 : 1;
            float toAlpha = show ? 1 : 0;

            // For a measured height of 1920, showing slides from 1728 px below the centered
            // position to 0, and hiding slides from 0 back to 1728.
            float fromY = show ? getMeasuredHeight() * 9f / 10 : 0;
            float toY = show ? 0 : getMeasuredHeight() * 9f / 10;

            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(mask, "alpha", fromAlpha, toAlpha);
            ObjectAnimator objectAnimator2 = null;

            // Only whichever of the panel or the progress row is visible slides; if neither is
            // visible, only the mask fades.
            if (dialogPanel.getVisibility() == View.VISIBLE) {
                objectAnimator2 = ObjectAnimator.ofFloat(dialogPanel, "translationY", fromY, toY);
            } else if (progressLayout.getVisibility() == View.VISIBLE) {
                objectAnimator2 = ObjectAnimator.ofFloat(progressLayout, "translationY", fromY, toY);
            }

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The animating flag clears on both directions, but the views are reset only
                    // after a hide.
                    animating = false;
                    if (!show) {
                        resetViews();
                    }
                }
            });

            if (objectAnimator2 == null) {
                animatorSet.play(objectAnimator1);
            } else {
                animatorSet.playTogether(objectAnimator1, objectAnimator2);
            }

            animatorSet.start();
        }
    }

    /**
     * Restores the state the next show expects: progress bar and row hidden, loading cleared and
     * the panel visible again.
     */
    private void resetViews() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }

        loading = false;

        if (dialogPanel != null) {
            dialogPanel.setVisibility(View.VISIBLE);
        }

        // The whole overlay goes GONE, not just the mask and panel.
        setVisibility(View.GONE);
    }

    /**
     * true swaps the panel for the progress row without animation and zeroes both translations, so
     * the row sits centered; false only clears the flag and leaves the visible views as they are.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            if (progressLayout != null) {
                progressLayout.setVisibility(View.VISIBLE);
                progressLayout.setTranslationY(0);
            }

            if (dialogPanel != null) {
                dialogPanel.setVisibility(View.GONE);
                dialogPanel.setTranslationY(0);
            }
        }
    }

    /**
     * Receives confirm and cancel taps; with no callback set, the buttons do nothing.
     */
    public void setCallback(AlbumDeleteListener delegate) {
        this.callback = delegate;
    }


    public void setTipsText(String tipsText) {
        if (this.tipsText != null) {
            this.tipsText.setText(tipsText);
        }
    }

    /**
     * Each call passes the view itself, so the listener can call hide or setLoading on it.
     */
    public interface AlbumDeleteListener {
        void onConfirm(AlbumDeleteView view);

        void onCancel(AlbumDeleteView view);
    }
}
