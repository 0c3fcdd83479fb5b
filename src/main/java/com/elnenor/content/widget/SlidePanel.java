/*
 * Shows and hides a top panel by sliding a content layer down over the parent FrameLayout. The
 * header sits beneath contentContainer, and animateShown translates the content by panelHeight to
 * reveal it while fading an overlay over the content. Callers put panel views in with addContent,
 * and overlay views in with addOverlayView. Tapping the overlay only notifies OnCloseListener, and
 * the caller must call setShown(false) to close. panelHeight starts from the constructor argument
 * and is updated from the header's real layout height.
 */
package com.elnenor.content.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.theme.ThemeColors;

/**
 * 内容下滑以显示/隐藏顶部面板
 */
public class SlidePanel {
    private FrameLayout parentLayout;
    private LinearLayout header;
    private FrameLayout contentContainer;
    private FrameLayout overlayLayer;//遮罩层
    private FrameLayout overlayContainer;
    private Bitmap overlayBitmap;

    private boolean visible = false;
    private int animDuration = 300;
    /**
     * True from animation start to end, so a request made during an animation is dropped rather
     * than queued.
     */
    private boolean animating = false;

    private OnCloseListener closeListener;

    private int panelHeight;//面板高度

    private Context context;

    public SlidePanel(FrameLayout parentLayout, int height) {
        this.parentLayout = parentLayout;
        this.context = this.parentLayout.getContext();
        this.panelHeight = height;
        initViews();
    }

    private void initViews(){
        // Added first, so the content container added after it draws on top and covers it until
        // slid away.
        header = new HeightTrackingLayout(this.context);
        header.setBackgroundColor(ThemeColors.getPaleGray());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight);
        layoutParams.gravity = Gravity.TOP;
        header.setLayoutParams(layoutParams);
        header.setOrientation(LinearLayout.VERTICAL);
        parentLayout.addView(header);
        header.setVisibility(View.GONE);

        contentContainer = new FrameLayout(this.context);
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentContainer.setLayoutParams(contentLayoutParams);
        parentLayout.addView(contentContainer);

        overlayContainer = new FrameLayout(this.context);
        FrameLayout.LayoutParams overlayContainerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overlayContainer.setLayoutParams(overlayContainerLayoutParams);
        // Index 0 places the overlay container under the overlayLayer that is added next.
        contentContainer.addView(overlayContainer,0);

        overlayLayer = new FrameLayout(this.context);
        // The overlay is clickable while visible, so taps on the faded content go here instead of
        // to the views beneath.
        overlayLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        overlayLayer.setVisibility(View.GONE);
        overlayLayer.setBackgroundColor(ThemeColors.getPaleGray());
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overlayLayer.setLayoutParams(layoutParams2);
        contentContainer.addView(overlayLayer);
    }

    private class HeightTrackingLayout extends LinearLayout {

        public HeightTrackingLayout(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (changed) {
                // Keeps panelHeight equal to the laid-out header height, so the slide distance
                // follows the panel's real size once content changes it.
                panelHeight = b - t;
            }
        }
    }

    public void addContent(View view){
        header.addView(view);
    }
    public boolean isVisible(){
        return this.visible;
    }
    public void setOnCloseListener(OnCloseListener listener){
        this.closeListener = listener;
    }

    public FrameLayout getContentContainer(){
        return this.contentContainer;
    }

    public void addOverlayView(View view){
        this.overlayContainer.addView(view);
    }

    public void setOverlayBitmap(Bitmap overlayBitmap) {
        // A null bitmap restores the plain gray background, while a non-null bitmap is only stored
        // here and applied on the next show.
        if(overlayBitmap == null){
            overlayLayer.setBackgroundColor(ThemeColors.getPaleGray());
        }
        this.overlayBitmap = overlayBitmap;
    }

    public void setShown(final boolean shown) {
        // Passing -1 makes animateShown use its default start and end offsets.
        animateShown(shown,-1,-1);
    }

    private void animateShown(final boolean shown, int startY, int endY){
        if(animating){//动画执行中忽略请求
            return;
        }
        int s = 0,e = 0;
        float overlayLayerEnd = 0;
        if (shown) {
            header.setVisibility(View.VISIBLE);
            visible = true;
            s = 0;
            e = panelHeight;
            // On show, the overlay takes the stored bitmap as background and fades from 0 to 1.
            // The content slides from 0 to panelHeight, so with a 300px panel it moves down 300px
            // to reveal the header.
            overlayLayer.setBackground(new BitmapDrawable(overlayLayer.getResources(), overlayBitmap));
            overlayLayer.setAlpha(0);
            overlayLayer.setVisibility(View.VISIBLE);
            overlayLayerEnd = 1f;
        } else {
            visible = false;
            s = panelHeight;
            e = 0;
            // On hide, the fade starts from full opacity and runs to 0, while the content slides
            // from panelHeight back to 0.
            overlayLayer.setAlpha(1f);
        }
        // Explicit offsets override the defaults, and -1 keeps the default, so -1 itself cannot be
        // used as an offset.
        s = startY == -1 ? s : startY;
        e = endY == -1 ? e : endY;
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator contentAni = ObjectAnimator.ofFloat(contentContainer, "translationY", s, e);
        ObjectAnimator overlayLayerAni = ObjectAnimator.ofFloat(overlayLayer, "alpha", overlayLayer.getAlpha(), overlayLayerEnd);
        set.playTogether(contentAni,overlayLayerAni);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The header and overlay are hidden only after the slide ends, so the content
                // moves back over a still-visible panel.
                if(!shown){
                    overlayLayer.setVisibility(View.GONE);
                    header.setVisibility(View.GONE);
                }
                animating = false;
            }
        });
        set.setDuration(this.animDuration);
        set.start();
    }

    public interface OnCloseListener{
        public void onClose();
    }
}
