/*
 * Shows a modal loading indicator: a full-screen, transparent dialog with a rounded dark panel
 * centred in it. The panel holds a spinning icon above a line of text. The layout is built once in
 * the constructor. show starts an endless rotation of the icon, dismiss stops it, and setMessage
 * changes the text at any time.
 */
package com.elnenor.edit.feedback;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.SafeDialog;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ShapeDrawables;

public class LoadingDialog extends SafeDialog
{

	private ImageView icon;
	private TextView messageView;
	/**
	 * Created on the first show and reused by later shows; it stays null if the dialog is never
	 * shown.
	 */
	private ObjectAnimator rotationAnimator;

	public LoadingDialog (Activity activity)
	{
		// The theme depends on the device's notch flag, so the full-screen dialog matches the
		// screen shape.
		super(activity, ShareData.m_HasNotch ? R.style.Dialog_FullScreen_Translucent_Notch : R.style.Dialog_FullScreen_Translucent);
		buildLayout(activity);
	}

	private void buildLayout(Activity activity)
	{
		FrameLayout layout = new FrameLayout(activity);
		layout.setClickable(false);
		// Colour 0 is fully transparent, so only the centred panel is visible over the screen.
		layout.setBackgroundColor(0);
		layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		// The panel is 370 by 210 scaled units with a corner radius of 15. The icon and the text
		// are placed inside it by their top margins.
		FrameLayout background = new FrameLayout(getContext());
		background.setBackground(ShapeDrawables.createRoundRectDrawable(
				activity.getResources().getColor(R.color.black_70), ScreenScaleUtils.scaleByWidth1080(15)));
		FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(
				ScreenScaleUtils.scaleByWidth1080(370),
				ScreenScaleUtils.scaleByWidth1920Ratio(210));
		bgParams.gravity = Gravity.CENTER;
		layout.addView(background, bgParams);

		icon = new ImageView(getContext());
		icon.setImageResource(R.drawable.ic_circle_loading_push);
		FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		iconParams.gravity = Gravity.CENTER_HORIZONTAL;
		// Both children are only centred horizontally, so their top margins stack them: the icon
		// starts 40 scaled units down and the text 124.
		iconParams.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(40);
		background.addView(icon, iconParams);

		messageView = new TextView(getContext());
		messageView.setTextColor(activity.getResources().getColor(R.color.white));
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		FrameLayout.LayoutParams messageParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		messageParams.gravity = Gravity.CENTER_HORIZONTAL;
		messageParams.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(124);
		background.addView(messageView, messageParams);
	}

	/**
	 * Stops the spinner after the dialog goes away. If the dialog was never shown, there is no
	 * animator to cancel.
	 */
	@Override
	public void dismiss()
	{
		super.dismiss();
		if(rotationAnimator != null)
		{
			rotationAnimator.cancel();
		}
	}

	@Override
	public void show()
	{
		// The dialog is made visible before the animation starts.
		super.show();
		if(rotationAnimator == null)
		{
			rotationAnimator = ObjectAnimator.ofFloat(icon, "rotation", 0, 360);
		}
		else
		{
			// Cancelling an existing animator before starting it again makes every show restart
			// the spin from 0 degrees.
			rotationAnimator.cancel();
		}
		rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		// One full turn every 500 ms, which is two turns per second, repeated until dismiss
		// cancels it.
		rotationAnimator.setDuration(500);
		rotationAnimator.start();
	}

	/**
	 * Updates the text in place, so it works both before and while the dialog is showing.
	 */
	public void setMessage(String message)
	{
		if(messageView != null)
		{
			messageView.setText(message);
		}
	}

}
