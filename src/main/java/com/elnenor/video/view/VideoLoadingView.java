/*
 * Builds a full-size vertical column holding a SquareLoadingView with its own text turned off,
 * then a title line and a smaller subtitle line, over a background made from a bitmap of the
 * current top page. setTexts keeps both strings and shows each line only when its string is
 * non-empty. getProgress and setProgress pass straight through to the loading view, and
 * getProgress reports 0 when there is none.
 */
package com.elnenor.video.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.theme.ThemeColors;
import com.elnenor.album.tool.AlbumTool;
import com.elnenor.album.ui.SquareLoadingView;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.image.ImageEffects;
import com.elnenor.utils.ScreenScaleUtils;

public class VideoLoadingView extends RelativeLayout
{
	private String subtitle;
	private TextView subtitleView;
	private TextView titleView;
	private String title;
	private SquareLoadingView loadingView;

	public VideoLoadingView(Context context)
	{
		super(context);
		buildLayout(context);
	}

	private void buildLayout(Context context)
	{

		//父容器布局
		LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams
				.MATCH_PARENT,
				ViewGroup.LayoutParams
						.MATCH_PARENT);
		containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		//容器
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(container, containerParams);
		//加载动画布局
		LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
				.WRAP_CONTENT,
				ViewGroup.LayoutParams
						.WRAP_CONTENT);
		// Children are centred only horizontally by the container's gravity, so this top margin
		// alone sets how far down the spinner, and the two lines under it, appear.
		loadingParams.setMargins(0, ScreenScaleUtils.scaleByWidth1920Ratio(748), 0,
				0);
		loadingView = new SquareLoadingView(context);
		loadingView.setIsNeedDrawText(false);
		loadingView.setLoadingBorderWidth(6);
		container.addView(loadingView, loadingParams);

		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(72);
		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleView.setTextColor(ThemeColors.getMidGray());
		container.addView(titleView, titleParams);

		LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tipParams.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(77);
		subtitleView = new TextView(context);
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		subtitleView.setTextColor(ThemeColors.getSoftGray());
		container.addView(subtitleView, tipParams);
		// Both fields are still null at this point, so this call starts both text views as GONE
		// until a caller supplies text.
		setTexts(title, subtitle);

		//设置模糊处理背景
		Bitmap baseBitmap = AlbumTool.captureViewBitmap(SiteNavigator.getTopPage(context));
		// When the top page can't be captured, the view keeps its default background. Otherwise
		// the bitmap goes through ImageEffects.applyFakeGlass with white before it becomes the
		// background.
		if(baseBitmap != null)
		{
			ImageEffects.applyFakeGlass(baseBitmap, Color.WHITE);
			if(baseBitmap != null)
			{
				setBackground(new BitmapDrawable(baseBitmap));
			}
		}
	}

	public float getProgress()
	{
		if(loadingView != null)
			return loadingView.getCurrentProgress();
		return 0F;
	}

	public void setProgress(float progress)
	{
		if(loadingView != null)
			loadingView.setCurrentProgress(progress);
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike, so passing either one hides that line completely
	 * (GONE) and frees its space in the column instead of leaving a blank gap.
	 */
	public void setTexts(String title, String subtitle)
	{
		this.title = title;
		this.subtitle = subtitle;
		if(!TextUtils.isEmpty(this.title))
		{
			titleView.setText(this.title);
			titleView.setVisibility(VISIBLE);
		}
		else
			titleView.setVisibility(GONE);
		if(!TextUtils.isEmpty(this.subtitle))
		{
			subtitleView.setText(this.subtitle);
			subtitleView.setVisibility(VISIBLE);
		}
		else
			subtitleView.setVisibility(GONE);
	}
}
