/*
 * Shows a non-cancelable recommendation dialog with a title, a message, a confirm button and a
 * cancel button, built in code and sized from 720-wide and 1920-high design units. Tapping either
 * button reports the choice to the ChoiceListener given to the constructor and then dismisses the
 * dialog. Back presses and outside taps do not close it, so the listener is always told which way
 * the user chose before the dialog goes away.
 */
package com.elnenor.camera2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ShapeDrawables;

public class SmartRecommendDialog extends Dialog implements View.OnClickListener
{
	private ChoiceListener choiceListener;
	private TextView confirmButton;
	private TextView cancelButton;

	public SmartRecommendDialog(Context context, ChoiceListener listener)
	{
		super(context, R.style.Dialog_NoTitle);
		// The layout is built before the listener is stored; this is fine because clicks can only
		// arrive after the constructor returns.
		buildLayout(context);
		this.choiceListener = listener;
	}

	private void buildLayout(Context context)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundResource(R.drawable.dialog_bg);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth720(544), ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView title = new TextView(context);
		title.getPaint().setFakeBoldText(true);
		title.setText("智能推荐");
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTextColor(0xff000000);
		title.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth720(544), ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = ScreenScaleUtils.scaleByHeight1920(40);
		layout.addView(title, titleParams);

		TextView content = new TextView(context);
		content.setText("经智能识别，推荐您使用\n男生美颜效果。");
		content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		content.setTextColor(0xff4c4c4c);
		content.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth720(544), ViewGroup.LayoutParams.WRAP_CONTENT);
		contentParams.topMargin = ScreenScaleUtils.scaleByHeight1920(20);
		layout.addView(content, contentParams);

		confirmButton = new TextView(context);
		// Rounded pill background in the app colour, with a corner radius of 55 of the 110-unit
		// button height, so the ends are fully round.
		confirmButton.setBackground(ShapeDrawables.createRoundRectDrawable(getContext().getResources().getColor(R.color.camera_21_main_color_login), ScreenScaleUtils.scaleByHeight1920(55)));
		confirmButton.setText("立即使用");
		confirmButton.setTextColor(Color.WHITE);
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth720(455), ScreenScaleUtils.scaleByHeight1920(110));
		confirmParams.gravity = Gravity.CENTER_HORIZONTAL;
		confirmParams.topMargin = ScreenScaleUtils.scaleByHeight1920(40);
		layout.addView(confirmButton, confirmParams);

		cancelButton = new TextView(context);
		cancelButton.setText("不感兴趣");
		cancelButton.setTextColor(0xff999999);
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		LinearLayout.LayoutParams cancelParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByHeight1920(110));
		layout.addView(cancelButton, cancelParam);

		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		setContentView(layout);
		// Not cancelable, so the buttons are the only way to close the dialog and a choice is
		// always reported.
		setCancelable(false);
	}

	@Override
	public void onClick(View v)
	{
		// Buttons are told apart by identity with the stored fields. Cancel reports false and
		// confirm reports true, each before dismiss.
		if(v == cancelButton)
		{
			choiceListener.onChoice(false);
			dismiss();
		}
		else if(v == confirmButton)
		{
			choiceListener.onChoice(true);
			dismiss();
		}
	}

	/**
	 * Receives the user's answer: true for confirm, false for cancel.
	 */
	public interface ChoiceListener
	{

		void onChoice(boolean use);
	}
}
