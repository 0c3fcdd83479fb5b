/*
 * Load-more footer for the LRecyclerView library. The library's onLoading, onComplete and onNoMore
 * callbacks map to that library's LoadingFooter.State values. updateState turns each new state
 * into changes to visibility, image, click listener and spin. A repeated state is ignored, so each
 * change runs once. The spin is a ValueAnimator that rotates the single image; it is created on
 * start and discarded on stop.
 */
package com.elnenor.content.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ScreenScaleUtils;
import com.github.jdsjlzx.interfaces.ILoadMoreFooter;

public class LoadingFooter extends RelativeLayout implements ILoadMoreFooter
{
    private ValueAnimator rotateAnimator;

    /**
     * RelativeLayout verb applied to the image with addRule, such as the CENTER_IN_PARENT that
     * RefreshLoadLayout passes.
     */
    private int layoutRule = 0;

    /**
     * Starts as Normal, so an onComplete before any other call changes nothing and the footer
     * keeps its initial look.
     */
    protected com.github.jdsjlzx.view.LoadingFooter.State state = com.github.jdsjlzx.view.LoadingFooter.State.Normal;


    public enum State
    {
        Normal, NoMore, Loading, NetWorkError,
    }

    public com.github.jdsjlzx.view.LoadingFooter.State getState()
    {
        return state;
    }

    public LoadingFooter(Context context, int layoutRule)
    {
        super(context);
        this.layoutRule = layoutRule;
        initViews(context);
    }

    @Override
    public View getFootView() {
        // The library attaches this view itself as the footer.
        return this;
    }

    @Override
    public void onLoading() {
        setState(com.github.jdsjlzx.view.LoadingFooter.State.Loading);
    }

    @Override
    public void onComplete() {
        setState(com.github.jdsjlzx.view.LoadingFooter.State.Normal);
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onNoMore() {
        setState(com.github.jdsjlzx.view.LoadingFooter.State.NoMore);
    }


    public void setState(com.github.jdsjlzx.view.LoadingFooter.State status)
    {
        updateState(status, true);
    }

    private ImageView loadingView;

    private void initViews(Context context)
    {
        // loading view
        LayoutParams loadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // the loading view is placed by the given layout rule, with a top margin

        loadingParams.addRule(layoutRule);

        loadingParams.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(45);

        loadingView = new ImageView(context);
        addView(loadingView, loadingParams);

        // container settings
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fixes the footer's own height; the image inside it is wrap-content.
        containerParams.height = ScreenScaleUtils.scaleByWidth1920Ratio(300);
        this.setLayoutParams(containerParams);
    }


    public void updateState(com.github.jdsjlzx.view.LoadingFooter.State status, boolean showView)
    {
        // Same-state calls return early, so two onLoading calls in a row start only one animation.
        if (this.state == status)
            return;
        this.state = status;

        switch (status)
        {
            // Normal hides the whole footer, not just the image.
            case Normal: {
                setOnClickListener(null);
                toggleLoadingAnimation(false);
                loadingView.setVisibility(GONE);
                setVisibility(GONE);
                break;
            }

            case Loading: {
                setOnClickListener(null);
                if (getVisibility() == GONE)
                    setVisibility(VISIBLE);

                loadingView.setVisibility(VISIBLE);
                // Full opacity and the spinner drawable are set each time, since NoMore swaps in a
                // different drawable.
                loadingView.setImageAlpha(255);
                loadingView.setImageResource(R.drawable.ic_loadingfoot);
                toggleLoadingAnimation(true);
                break;
            }


            case NoMore: {
                if (getVisibility() == GONE)
                    setVisibility(VISIBLE);
                setOnClickListener(null);
                // Stopping the animation hides the image when one was running, so the image is
                // made visible again after this call. With the two steps swapped, the NoMore image
                // would stay hidden.
                toggleLoadingAnimation(false);
                loadingView.setImageResource(R.drawable.ic_loadfoot_nomore);
                loadingView.setRotation(0); // target rotation when stop loading/normal state
                loadingView.setVisibility(VISIBLE);
                break;
            }

            // NetWorkError only stops the spin. Unlike the other states it leaves any click
            // listener in place, such as the reload listener RefreshLoadLayout sets.
            case NetWorkError:
            {
                toggleLoadingAnimation(false);
                break;
            }
        }

    }
    /**
     * Starting adds an update listener that copies the animated 0 to 360 value into the image's
     * rotation, one turn per second, repeating. Stopping acts only if an animator exists: it
     * cancels it, resets the rotation, hides the image and drops the animator, so the next start
     * builds a new one.
     */
    private void toggleLoadingAnimation(Boolean showView)
    {
        if(showView)
        {
            if(rotateAnimator == null)
            {
                rotateAnimator = ValueAnimator.ofFloat(0,360f);
            }
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    loadingView.setRotation((float) animation.getAnimatedValue());
                }
            });
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setDuration(1000).start();
        }
        else{
            if( rotateAnimator != null)
            {
                rotateAnimator.cancel();
                loadingView.setRotation(0);
                loadingView.setVisibility(GONE);
                rotateAnimator = null;
            }
        }
    }
}
