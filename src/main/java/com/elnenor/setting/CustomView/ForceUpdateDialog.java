/*
 * Shows a full-screen update prompt that cannot be dismissed: a white rounded card, the launcher
 * icon overlapping its top edge, a fixed title and message, and one button that opens the app
 * store page for this app's own package. The private constructor builds every view through
 * initViews, which ends by marking the dialog as forced. Back presses, outside touches and taps on
 * the backdrop therefore never close it. show() replaces the backdrop with a tinted capture of the
 * current top page just before the dialog appears; if no capture is made, the drawable resource
 * background stays.
 */
package com.elnenor.setting.CustomView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.tool.AlbumTool;
import com.elnenor.camera.widget.RoundRectDrawable;
import com.elnenor.camera21lite.R;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.image.ImageEffects;
import com.elnenor.utils.AppStoreUtils;
import com.elnenor.utils.CompatColorUtils;
import com.elnenor.utils.SafeDialog;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ToastUtil;

public class ForceUpdateDialog extends SafeDialog implements View.OnClickListener
{
	private Activity activity;
	
	private LinearLayout dialogGroup;
	
	private TextView downloadButton;
	
	private Bitmap background;
	
	private RelativeLayout rootLayout;
	
	/**
	 * Set by applyForcedState when it receives 2; while true, backdrop taps are ignored and the
	 * dialog cannot be cancelled.
	 */
	private boolean forced = false;
	
	private ForceUpdateDialog(Activity context)
	{
		// The notch variant of the transparent full-screen theme is picked when ShareData reports
		// a notched display.
		super(context, ShareData.m_HasNotch ? R.style.Default_MyTheme_Dialog_Transparent_Fullscreen_Notch : R.style.Default_MyTheme_Dialog_Transparent_Fullscreen);
		
		activity = context;
		
		initViews();
	}
	
	/**
	 * The constructor is private, so every instance comes from here.
	 */
	public static ForceUpdateDialog create(Activity context)
	{
		return new ForceUpdateDialog(context);
	}
	
	protected void initViews()
	{
		// The root fills the window and takes taps so that the backdrop around the card could
		// close the dialog when it is not forced.
		rootLayout = new RelativeLayout(getContext());
		rootLayout.setClickable(true);
		rootLayout.setOnClickListener(this);
		rootLayout.setBackgroundResource(R.drawable.update_dialog_bg);
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootParams);
		
		this.setContentView(rootLayout);
		
		dialogGroup = new LinearLayout(activity);
		// A generated id is needed because the logo's ABOVE rule below refers to the card by its
		// id.
		dialogGroup.setId(View.generateViewId());
		dialogGroup.setOrientation(LinearLayout.VERTICAL);
		RoundRectDrawable bgDraw = new RoundRectDrawable();
		bgDraw.setFillColor(0xFFFFFFFF);
		bgDraw.setCornerRadius(ShareData.PxToDpi_xxhdpi(42), ShareData.PxToDpi_xxhdpi(42));
		dialogGroup.setBackground(bgDraw);
		// The card shares this listener but matches no branch in onClick; being clickable, it
		// takes taps inside the card so they never reach the root's dismiss handling.
		dialogGroup.setOnClickListener(this);
		RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(930), ViewGroup.LayoutParams.WRAP_CONTENT);
		groupParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(dialogGroup, groupParams);
		
		ImageView logoView = new ImageView(activity);
		logoView.setBackgroundColor(Color.TRANSPARENT);
		logoView.setImageResource(R.mipmap.ic_launcher);
		logoView.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(ShareData.PxToDpi_xxhdpi(228),
			ShareData.PxToDpi_xxhdpi(228));
		logoParams.addRule(RelativeLayout.ABOVE, dialogGroup.getId());
		logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The negative bottom margin pulls the logo down past the card's top edge so the icon
		// overlaps the card.
		logoParams.setMargins(0, 0, 0, ScreenScaleUtils.scaleByWidth1920Ratio(-114));
		rootLayout.addView(logoView, logoParams);
		
		TextView titleText = new TextView(activity);
		String title = getContext().getResources().getString(R.string.find_new_version);
		titleText.setText(title);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleText.setTextColor(0xFF333333);
		titleText.getPaint().setFakeBoldText(true);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(ScreenScaleUtils.scaleByWidth1080(66), ScreenScaleUtils.scaleByWidth1920Ratio(174), ScreenScaleUtils.scaleByWidth1080(66), 0);
		titleParams.gravity = Gravity.CENTER_HORIZONTAL;
		dialogGroup.addView(titleText, titleParams);
		
		TextView messageText = new TextView(activity);
		messageText.setLineSpacing(ScreenScaleUtils.scaleByWidth1920Ratio(21), 1.0f);
		messageText.setText(getContext().getString(R.string.update_version));
		messageText.setGravity(Gravity.CENTER);
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		messageText.setTextColor(0xFF4C4C4C);
		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		messageParams.gravity = Gravity.CENTER_HORIZONTAL;
		messageParams.setMargins(0, ScreenScaleUtils.scaleByWidth1920Ratio(80), 0, 0);
		dialogGroup.addView(messageText, messageParams);
		
		RelativeLayout buttonLayout = new RelativeLayout(activity);
		LinearLayout.LayoutParams buttonGroupParams = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(738), ScreenScaleUtils.scaleByWidth1920Ratio(123));
		buttonGroupParams.gravity = Gravity.CENTER_HORIZONTAL;
		buttonGroupParams.setMargins(0, ScreenScaleUtils.scaleByWidth1920Ratio(86), 0, ScreenScaleUtils.scaleByWidth1080(76));
		dialogGroup.addView(buttonLayout, buttonGroupParams);
		
		downloadButton = new TextView(activity);
		downloadButton.setGravity(Gravity.CENTER);
		String btn = getContext().getString(R.string.download_now);
		downloadButton.setText(btn);
		downloadButton.getPaint().setFakeBoldText(true);
		downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		downloadButton.setTextColor(0xFFFFFFFF);
		downloadButton.setBackgroundResource(R.drawable.dialog_round_confirm_btn_gradient);
		downloadButton.setOnClickListener(this);
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		buttonLayout.addView(downloadButton, btnParams);
		
		// Always passes 2, so every instance is forced: the backdrop branch in onClick never
		// dismisses, and neither back nor outside touches cancel the dialog.
		applyForcedState(2);
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the root and the download button have actions; taps on the card fall through both
		// checks.
		if(v == rootLayout)
		{
			if(!forced)
			{
				// cancel() after dismiss() also notifies any registered cancel listener, which
				// dismiss() alone does not.
				this.dismiss();
				this.cancel();
			}
		}
		
		if(v == downloadButton)
		{
			// Any failure opening the store, such as no store app being present, is caught and
			// shown as a toast instead of crashing the dialog.
			try
			{
				//到应用商店
				AppStoreUtils.openAppStore(activity , activity.getApplicationContext().getPackageName());
			}
			catch(Throwable e)
			{
				ToastUtil.show(activity , getContext().getString(R.string.installAppStore) , 1);
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void show()
	{
		// The top page is captured at show time, not at construction, so the backdrop matches what
		// is on screen right before the dialog appears.
		Bitmap bg = AlbumTool.captureViewBitmap(SiteNavigator.getTopPage(activity));
		
		if(bg != null)
		{
			// The return value of applyFakeGlass is not used, so its effect is read from bg
			// itself, which then replaces update_dialog_bg as the root background.
			ImageEffects.applyFakeGlass(bg , CompatColorUtils.getColor(activity , R.color.black_10));
			background = bg;
			BitmapDrawable drawable = new BitmapDrawable(background);
			rootLayout.setBackground(drawable);
		}
		
		super.show();
	}
	
	/**
	 * Only the value 2 turns forcing on; for example, 1 leaves forced false and the dialog's
	 * cancel settings at their defaults. Once forced, both cancel paths are switched off.
	 */
	private void applyForcedState(int forcedState)
	{
		if(forcedState == 2)
		{
			forced = true;
		}
		
		if(forced)
		{
			this.setCancelable(!forced);
			this.setCanceledOnTouchOutside(!forced);
		}
	}
}
