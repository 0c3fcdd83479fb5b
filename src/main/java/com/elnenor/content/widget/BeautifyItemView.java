/*
 * Item view that stacks an icon over a hidden caption in a centered vertical LinearLayout, with a
 * small tip image placed above and to the right of that stack. The stack's id is what the tip's
 * RelativeLayout rules anchor to, so the tip follows the stack wherever it is centered. Callers
 * change the caption with setTipText and setTextMargin, and show or hide the tip with
 * setTipVisible.
 */
package com.elnenor.content.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.theme.ThemeColors;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ScreenScaleUtils;

public  class BeautifyItemView extends RelativeLayout
{

    protected ImageView iconView;

    protected TextView tipText;

    protected ImageView tipDot;

    /**
     * Drawable for the tip image. setTipVisible reapplies it each time the tip is shown, so a
     * changed value takes effect on the next show.
     */
    protected int tipIconRes = R.drawable.beauty_new_tip_icon;

    protected boolean tipVisible = true;

    public BeautifyItemView(Context context, int resId, int margin)
    {
        super(context);

        // initViews runs from the constructor, so an override in a subclass runs before that
        // subclass's own field initializers.
        initViews(resId);
    }

    protected void initViews(int resId)
    {
        // container
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        // The tip's ABOVE and RIGHT_OF rules refer to this id, so the tip can only be placed while
        // the stack carries it.
        linearLayout.setId(R.id.beautify_img);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        linearLayout.setLayoutParams(params);
        addView(linearLayout);

        iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        iconView.setImageResource(resId);

        LinearLayout.LayoutParams iconViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconView.setLayoutParams(iconViewParams);
        linearLayout.addView(iconView);

        tipText = new TextView(getContext());
        tipText.setVisibility(View.GONE);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        tipText.setTextColor(ThemeColors.getDarkGray());

        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipParams.topMargin = ScreenScaleUtils.scaleByWidth1080(20);
        tipText.setLayoutParams(tipParams);

        linearLayout.addView(tipText);

        tipDot = new ImageView(getContext());
        tipDot.setVisibility(View.GONE);
        tipDot.setImageResource(tipIconRes);
        RelativeLayout.LayoutParams tipDotParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipDotParams.addRule(RelativeLayout.ABOVE, R.id.beautify_img);
        tipDotParams.addRule(RelativeLayout.RIGHT_OF, R.id.beautify_img);
        // The negative bottom margin pulls the tip down so it overlaps the top edge of the stack.
        tipDotParams.bottomMargin = -ShareData.PxToDpi_hdpi(6);
        // Copies topMargin, which is still its default of zero for these new params.
        tipDotParams.leftMargin = tipDotParams.topMargin;
        tipDot.setLayoutParams(tipDotParams);

        addView(tipDot);
    }

    /**
     * Reuses the caption's existing LinearLayout params, so the other settings made in initViews
     * are kept. requestLayout then applies the new margin.
     */
    public void setTextMargin(int offet)
    {
        LinearLayout.LayoutParams tipParams = (LinearLayout.LayoutParams) tipText.getLayoutParams();
        tipParams.topMargin = offet;
        tipText.setLayoutParams(tipParams);

        requestLayout();
    }

    public void setTipVisible(boolean visible)
    {
        tipVisible = visible;
        if (tipVisible) {
            if (tipDot != null) {
                tipDot.setVisibility(View.VISIBLE);
                tipDot.setImageResource(tipIconRes);
            }
        } else {
            if (tipDot != null) {
                tipDot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Showing is one-way here: any call makes the caption visible, even with an empty text.
     */
    public void setTipText(String text)
    {
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(text);
    }
}
