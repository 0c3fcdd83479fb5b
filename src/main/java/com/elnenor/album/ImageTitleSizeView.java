/*
 * Builds a horizontal row item with a square, center-cropped thumbnail on the left. To its right
 * sit a bold title and, beneath it, a smaller size line. The image, title, size count and text
 * colors are set through separate setters after construction; each setter checks its own child for
 * null and updates only that one view.
 */
package com.elnenor.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.ScreenScaleUtils;
import com.bumptech.glide.Glide;

public class ImageTitleSizeView extends LinearLayout
{
	private ImageView image;
	private TextView title;
	private TextView size;

	public ImageTitleSizeView(Context context)
	{
		super(context);
		initViews(context);
	}

	private void initViews(Context context)
	{
		this.image = new ImageView(context);
		this.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(267), ScreenScaleUtils.scaleByWidth1080(267));
		imageLp.gravity = Gravity.CENTER_VERTICAL;
		addView(this.image, imageLp);

		RelativeLayout container= new RelativeLayout(context);
		// The text container uses the same scaled height as the image, so the two columns line up.
		LinearLayout.LayoutParams contLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1080(267));
		contLp.leftMargin = ScreenScaleUtils.scaleByWidth1080(30);
		contLp.gravity = Gravity.CENTER_VERTICAL;
		addView(container, contLp);

		this.title = new TextView(context);
		// The size label's RelativeLayout rules refer to the title by id, so the title needs a
		// generated id. Without it, BELOW and ALIGN_START would have nothing to anchor to.
		this.title.setId(View.generateViewId());
		this.title.setGravity(Gravity.CENTER);
		this.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		this.title.setTypeface(Typeface.DEFAULT_BOLD);
		this.title.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLp.topMargin = ScreenScaleUtils.scaleByHeight1920(60);
		container.addView(title, titleLp);

		this.size = new TextView(context);
		this.size.setGravity(Gravity.CENTER);
		this.size.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
		this.size.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams sizeLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The size label starts at the same edge as the title and sits under it, offset by a
		// scaled top margin.
		sizeLp.addRule(RelativeLayout.ALIGN_START, title.getId());
		sizeLp.addRule(RelativeLayout.BELOW, title.getId());
		sizeLp.topMargin = ScreenScaleUtils.scaleByHeight1920(16);
		container.addView(this.size, sizeLp);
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
				// Recycled bitmaps fall through and are ignored, keeping whatever image was shown
				// before.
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
					// Only existing files or strings beginning with "http" (so https too) are
					// loaded; anything else is dropped silently.
					if(FileUtils2.isFile2(url) || url.startsWith("http"))
					{
						Glide.with(getContext()).asBitmap().load(img).into(this.image);
					}
				}
			}
		}
	}

	public void setSize(long size)
	{
		if(this.size != null)
		{
			// Negative counts are clamped to 0 before formatting. The long value then fills the
			// R.string.MultipleSelection2_formater format string.
			if(size <= 0)
			{
				size = 0;
			}
			this.size.setText(getResources().getString(R.string.MultipleSelection2_formater, size));
		}
	}

	public void setSizeTextColor(int color)
	{
		if(this.size != null)
		{
			this.size.setTextColor(color);
		}
	}

	public void setTitle(String title)
	{
		if(this.title != null)
		{
			// Null or empty titles are ignored, so the previous title stays instead of being
			// blanked.
			if(!TextUtils.isEmpty(title))
			{
				this.title.setText(title);
			}
		}
	}

	public void setTitleColor(int color)
	{
		if(this.title != null)
		{
			this.title.setTextColor(color);
		}
	}
}
