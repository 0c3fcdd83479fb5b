/*
 * Shows a square, center-cropped thumbnail with a bold white duration label pinned to its
 * bottom-end corner. Callers set the picture through setImage, which takes a resource id, a
 * bitmap, or a path or URL string, and set the label through setDuration; the two setters are
 * independent and can run in any order.
 */
package com.elnenor.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnenor.utils.MediaUtils;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.ScreenScaleUtils;
import com.bumptech.glide.Glide;

import java.util.Formatter;
import java.util.Locale;

public class DurationImageView extends FrameLayout
{
	private ImageView image;
	private TextView durationText;
	/**
	 * Backing buffer for formatter; both are created once in the constructor and passed together
	 * to MediaUtils.formatTime on every setDuration call.
	 */
	private StringBuilder formatBuilder;
	private Formatter formatter;

	public DurationImageView(@NonNull Context context)
	{
		super(context);
		this.formatBuilder = new StringBuilder();
		this.formatter = new Formatter(formatBuilder, Locale.getDefault());
		initViews(context);
	}

	private void initViews(Context context)
	{
		this.image = new ImageView(context);
		this.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(356), ScreenScaleUtils.scaleByWidth1080(356));
		imageLp.gravity = Gravity.CENTER;
		addView(image, imageLp);

		durationText = new TextView(context);
		durationText.setTypeface(Typeface.DEFAULT_BOLD);
		durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		durationText.setTextColor(Color.WHITE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The label sits over the image in the bottom-end corner, inset by the scaled right and
		// bottom margins.
		lp.gravity = Gravity.END | Gravity.BOTTOM;
		lp.rightMargin = ScreenScaleUtils.scaleByWidth1080(26);
		lp.bottomMargin = ScreenScaleUtils.scaleByHeight1920(22);
		addView(durationText, lp);
	}

	public void setDuration(long duration)
	{
		// Zero clears the label instead of showing a formatted zero; any other value, negative
		// included, goes to MediaUtils.formatTime.
		if(duration == 0)
		{
			if(this.durationText != null)
			{
				this.durationText.setText(null);
			}
		}
		else
		{
			if(this.durationText != null)
			{
				this.durationText.setText(MediaUtils.formatTime(formatBuilder, formatter, duration));
			}
		}
	}

	public void setImage(Object img)
	{
		if(img != null && this.image != null)
		{
			if(img instanceof Integer)
			{
				this.image.setImageResource(((Integer)img).intValue());
			}
			else
			{
				// A recycled bitmap is skipped and, since it is not a String either, the previous
				// image stays in place.
				if(img instanceof Bitmap)
				{
					Bitmap bmp = (Bitmap)img;
					if(!bmp.isRecycled())
					{
						this.image.setImageBitmap(bmp);
						return;
					}
				}
				if(img instanceof String)
				{
					String url = (String)img;
					// Only strings that FileUtils2.isFile2 accepts or that start with "http"
					// (which also covers https) reach Glide; any other string is ignored.
					if(FileUtils2.isFile2(url) || url.startsWith("http"))
					{
						Glide.with(getContext()).asBitmap().load(img).into(this.image);
					}
				}
			}
		}
	}
}
