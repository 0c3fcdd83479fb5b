/*
 * Builds a selectable tool item: a centred vertical stack of an icon and a label that starts
 * hidden, plus a hidden badge placed past the stack's top-right corner. The constructor stores the
 * icon resource and label margin before building the views, because initViews reads labelMargin.
 * applyState repaints the icon and label for the checked or unchecked look. setLabelText is what
 * makes the label appear.
 */
package com.elnenor.edit.preview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ImageUtils2;

import app.theme.ThemeColors;

public class IconLabelItem extends RelativeLayout
{
	protected ImageView icon;
	protected TextView label;
	protected ImageView badge;

	protected int iconResId;
	protected int labelMargin;
	/**
	 * The value -1 means no badge image; initViews sets an image only for any other value.
	 */
	protected int badgeResId = -1;

	/**
	 * index is not read here; margin becomes the label's top margin.
	 */
	public IconLabelItem(Context context, int iconResId, int index, int margin)
	{
		super(context);
		this.iconResId = iconResId;
		this.labelMargin = margin;
		initViews(this.iconResId);
	}

	/**
	 * Checked gives a soft-gray icon filter and a bold label; unchecked gives a black filter and a
	 * regular label. The icon resource is set again before each color filter.
	 */
	public void applyState(boolean checked)
	{
		if (checked)
		{
			icon.setImageResource(iconResId);
			ImageUtils2.setImageColorFilter(getContext(),icon, ThemeColors.getSoftGray());
			label.setTextColor(ThemeColors.getSoftGray());
			label.setTypeface(Typeface.DEFAULT_BOLD);
		}
		else
		{
			icon.setImageResource(iconResId);
			ImageUtils2.setImageColorFilter(getContext(),icon, Color.BLACK);
			label.setTextColor(Color.BLACK);
			label.setTypeface(Typeface.DEFAULT);
		}
	}

	protected void initViews(int iconResId)
	{
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// This id lets the badge's ABOVE and RIGHT_OF rules refer to the stack, which puts the
		// badge diagonally past its top-right corner.
		layout.setId(R.id.beautify_img);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.setLayoutParams(lp);
		addView(layout);

		icon = new ImageView(getContext());
		icon.setScaleType(ImageView.ScaleType.CENTER);
		ThemeColors.applyBlackTint(getContext(),icon);
		icon.setImageResource(iconResId);
		LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		icon.setLayoutParams(iconLp);
		layout.addView(icon);

		label = new TextView(getContext());
		// Stays hidden until setLabelText runs, so an item without text shows only its icon and
		// takes no label space.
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
		// A negative bottom margin pulls the badge down toward the icon so that it overlaps the
		// corner.
		badgeLp.bottomMargin = -ShareData.PxToDpi_hdpi(6);
		// New layout params have a top margin of 0, so this left margin is 0 as well.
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
		// The label's params are LinearLayout ones because the label sits in the vertical stack.
		// Setting them again and requesting layout applies the new margin.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) label.getLayoutParams();
		layoutParams.topMargin = topMargin;
		label.setLayoutParams(layoutParams);
		requestLayout();
	}

	public void setLabelText(String value)
	{
		label.setVisibility(View.VISIBLE);
		label.setText(value);
	}

	/**
	 * Size is in dip, the same unit as the default of 11 set in initViews.
	 */
	public void setLabelTextSize(int size)
	{
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}
}
