/*
 * Builds a tool item: a centred vertical stack of an icon and a label that starts hidden, plus a
 * badge placed past the stack's top-right corner. The constructor stores the label margin before
 * building the views, because initViews reads it. setLabelText reveals the label. setBadgeVisible
 * shows or hides the badge and sets its image only when badgeResId is not -1.
 */
package com.elnenor.edit.preview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;

import app.theme.ThemeColors;

public class SwitchableItemView extends RelativeLayout
{
	protected ImageView icon;
	protected TextView label;
	protected ImageView badge;

	protected int labelMargin;
	protected int badgeResId = -1;
	/**
	 * Holds the last value passed to setBadgeVisible; the badge still starts hidden whatever this
	 * default says.
	 */
	protected boolean badgeVisible = true;

	/**
	 * index is not read; margin becomes the label's top margin.
	 */
	public SwitchableItemView(Context context, int iconResId, int index, int margin)
	{
		super(context);
		this.labelMargin = margin;
		initViews(iconResId);
	}

	protected void initViews(int iconResId)
	{
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// This id lets the badge's ABOVE and RIGHT_OF rules attach to this stack.
		layout.setId(R.id.beautify_img);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.setLayoutParams(lp);
		addView(layout);

		icon = new ImageView(getContext());
		icon.setScaleType(ImageView.ScaleType.CENTER);
		// Unlike the badge, the icon gets no applyBlackTint call.
		icon.setImageResource(iconResId);
		LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		icon.setLayoutParams(iconLp);
		layout.addView(icon);

		label = new TextView(getContext());
		// Hidden until setLabelText runs, so an item without text shows only its icon.
		label.setVisibility(View.GONE);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		label.setTextColor(ThemeColors.getBlack());
		LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		labelLp.topMargin = this.labelMargin;
		label.setLayoutParams(labelLp);
		layout.addView(label);

		badge = new ImageView(getContext());
		ThemeColors.applyBlackTint(getContext(),badge);
		badge.setVisibility(View.GONE);
		if(badgeResId != -1)
		{
			badge.setImageResource(badgeResId);
		}
		LayoutParams badgeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		badgeLp.addRule(RelativeLayout.ABOVE, R.id.beautify_img);
		badgeLp.addRule(RelativeLayout.RIGHT_OF, R.id.beautify_img);
		// A negative bottom margin pulls the badge down over the stack's corner. The left margin
		// copies the default top margin, which is 0.
		badgeLp.bottomMargin = -ShareData.PxToDpi_hdpi(6);
		badgeLp.leftMargin = badgeLp.topMargin;
		badge.setLayoutParams(badgeLp);
		addView(badge);
	}

	/**
	 * Returns null only when initViews has not created the label.
	 */
	public String getText()
	{
		if (label != null)
		{
			return label.getText().toString();
		}
		else
		{
			return null;
		}
	}

	public void setTextMargin(int topMargin)
	{
		// The cast holds because the label lives inside the LinearLayout stack. Setting the params
		// again and requesting layout applies the margin.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) label.getLayoutParams();
		layoutParams.topMargin = topMargin;
		label.setLayoutParams(layoutParams);
		requestLayout();
	}

	public void setBadgeVisible(boolean visible)
	{
		badgeVisible = visible;
		// When the badge is shown, its image is set again from badgeResId on each call, as long as
		// badgeResId is not -1.
		if(badgeVisible && badge != null)
		{
			badge.setVisibility(View.VISIBLE);
			if(badgeResId != -1)
			{
				badge.setImageResource(badgeResId);
			}
		}
		else
		{
			if(badge != null)
			{
				badge.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Makes the label visible on every call, including calls with empty text.
	 */
	public void setLabelText(String value)
	{
		label.setVisibility(View.VISIBLE);
		label.setText(value);
	}
}
