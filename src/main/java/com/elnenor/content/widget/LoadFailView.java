/*
 * Overlay with two centered states: an error panel made of an icon, a message and a reload text,
 * and a spinning loading image. Both start hidden. setLoading either shows the spinner and starts
 * it or stops and hides it. The error panel is never shown by this class; callers reach the panel
 * and its texts through the getters to show it or change its content.
 */
package com.elnenor.content.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.theme.ThemeColors;
import com.elnenor.camera21lite.R;
import com.elnenor.utils.ScreenScaleUtils;

public class LoadFailView extends RelativeLayout {

    private LinearLayout errorLayout;
    /**
     * Created by setLoading when spinning starts and set back to null when it stops.
     */
    private ObjectAnimator rotateAnimator;
    private ImageView loadingImage;
    private TextView errorText;
    private TextView reloadText;

    /**
     * Context kept from the constructor and used to build the error panel's children.
     */
    private final Context context;


    public LoadFailView(Context context)
    {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews()
    {
        // Full-width params for the error panel, centered in this layout. The panel's children
        // center themselves horizontally.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        errorLayout = new LinearLayout(context);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView errorImage = new ImageView(context);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        errorImage.setImageResource(R.drawable.ic_loadfail);
        errorLayout.addView(errorImage,layoutParams);

        errorText = new TextView(context);
        LinearLayout.LayoutParams etLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        etLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        etLayoutParams.topMargin = ScreenScaleUtils.scaleByWidth1080(58);
        etLayoutParams.bottomMargin = ScreenScaleUtils.scaleByWidth1080(106);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        errorText.setTextColor(Color.parseColor("#8c8c8c"));
        errorText.setText(getResources().getString(R.string.loading_fail));
        errorLayout.addView(errorText, etLayoutParams);

        // reload textview
        reloadText = new TextView(context);
        LinearLayout.LayoutParams reloadTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        reloadTextLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        reloadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        reloadText.setTextColor(ThemeColors.getSoftGray());
        reloadText.setText(getResources().getString(R.string.loading_again));
        errorLayout.addView(reloadText, reloadTextLayoutParams);

        // Hidden until a caller shows it through getErrorView. Nothing in this class makes it
        // visible.
        errorLayout.setVisibility(GONE);
        addView(errorLayout, params);

        LayoutParams loadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(CENTER_IN_PARENT);
        loadingImage = new ImageView(getContext());
        loadingImage.setImageResource(R.drawable.ic_circle_loading_push);
        addView(loadingImage, loadingParams);
        loadingImage.setVisibility(GONE);
    }

    public TextView getErrorText()
    {
        return this.errorText;
    }
    public LinearLayout getErrorView()
    {
        return errorLayout;
    }

    public TextView getReloadText()
    {
        return this.reloadText;
    }

    /**
     * The animator is made lazily on the first show and turns the image once every 500 ms,
     * repeating forever. Hiding cancels it and drops the reference, so the next show builds a new
     * one starting from 0 degrees. A second show while spinning reuses the same animator, and
     * start() restarts it.
     */
    public void setLoading(Boolean showView)
    {
        if(showView)
        {
            if(rotateAnimator == null)
            {
                rotateAnimator = ObjectAnimator.ofFloat(loadingImage, "rotation", 0,360f);
            }
            loadingImage.setVisibility(VISIBLE);
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.setDuration(500);
            rotateAnimator.start();
        }
        else{
            // Resetting the rotation to 0 leaves the image upright when it is next shown, since
            // cancelling the animator keeps the last animated angle.
            loadingImage.clearAnimation();
            loadingImage.setRotation(0);
            loadingImage.setVisibility(GONE);
            if( rotateAnimator != null)
            {
                rotateAnimator.cancel();
                rotateAnimator = null;
            }
        }
    }
}
