/*
 * Shows a square, center-cropped photo with an optional selection badge in the top-end corner and
 * a full-size black "not exist" overlay. setImage decides both the picture and whether the overlay
 * shows, and isImageLoaded reads that overlay state back. setSelected toggles the badge
 * independently of both.
 */
package com.elnenor.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.ScreenScaleUtils;
import com.bumptech.glide.Glide;

public class SelectablePhotoView extends FrameLayout
{
	private ImageView image;
	private ImageView selectedIcon;
	/**
	 * A full-size overlay covering the photo; its visibility doubles as the loaded flag that
	 * isImageLoaded reads.
	 */
	private TextView notExistText;

	public SelectablePhotoView(@NonNull Context context)
	{
		super(context);
		initViews(context);
	}

	private void initViews(Context context)
	{
		this.image = new ImageView(context);
		this.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		FrameLayout.LayoutParams imageLp = new LayoutParams(ScreenScaleUtils.scaleByWidth1080(356), ScreenScaleUtils.scaleByWidth1080(356));
		imageLp.gravity = Gravity.CENTER;
		addView(this.image, imageLp);

		this.selectedIcon = new ImageView(context);
		// The badge starts hidden and unselected; it only shows after setSelected is called with
		// enable true.
		this.selectedIcon.setVisibility(View.GONE);
		this.selectedIcon.setImageResource(R.drawable.ic_album_unselected);
		FrameLayout.LayoutParams iconLp = new LayoutParams(ScreenScaleUtils.scaleByWidth1080(63), ScreenScaleUtils.scaleByWidth1080(63));
		iconLp.gravity = Gravity.TOP | Gravity.END;
		iconLp.topMargin = ScreenScaleUtils.scaleByHeight1920(14);
		iconLp.rightMargin = ScreenScaleUtils.scaleByWidth1080(14);
		addView(this.selectedIcon, iconLp);

		notExistText = new TextView(getContext());
		notExistText.setVisibility(View.GONE);
		notExistText.setBackgroundColor(Color.BLACK);
		notExistText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		notExistText.setTextColor(Color.WHITE);
		notExistText.setText(getContext().getString(R.string.PhotoNotExist));
		notExistText.setGravity(Gravity.CENTER);
		// Added last, so when visible it draws above both the image and the badge.
		LayoutParams notExistLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(notExistText, notExistLp);
	}

	public void setImage(Object img)
	{
		if (img != null && this.image != null)
		{
			if (img instanceof Integer)
			{
				if(this.notExistText != null)
				{
					this.notExistText.setVisibility(View.GONE);
				}
				this.image.setImageResource(((Integer)img).intValue());
			}
			else
			{
				// A recycled bitmap falls through to the String check, which fails, so neither the
				// image nor the overlay changes.
				if (img instanceof Bitmap)
				{
					Bitmap bmp = (Bitmap) img;
					if (!bmp.isRecycled())
					{
						if(this.notExistText != null)
						{
							this.notExistText.setVisibility(View.GONE);
						}
						this.image.setImageBitmap(bmp);
						return;
					}
				}
				if (img instanceof String)
				{
					String url = (String)img;
					// Accepted files or http(s) strings hide the overlay and start a Glide load.
					// Any other string shows the overlay instead, leaving the old image underneath
					// it.
					if (FileUtils2.isFile2((String)img) || url.startsWith("http"))
					{
						if(this.notExistText != null)
						{
							this.notExistText.setVisibility(View.GONE);
						}
						Glide.with(getContext()).asBitmap().load(img).into(this.image);
					}
					else
					{
						if(this.notExistText != null)
						{
							this.notExistText.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	public boolean isImageLoaded()
	{
		// Returns true whenever the overlay is hidden. setImage hides it for resource ids, live
		// bitmaps and accepted strings, before any Glide load finishes. A fresh view also reports
		// true because the overlay starts hidden.
		return this.notExistText != null && this.notExistText.getVisibility() == View.GONE;
	}

	public void setSelected(boolean enable, boolean selected)
	{
		if(this.selectedIcon != null)
		{
			// enable decides whether the badge shows at all, and selected picks its checked or
			// unchecked drawable. The drawable is updated even while the badge is hidden.
			this.selectedIcon.setVisibility(enable? View.VISIBLE : View.GONE);
			this.selectedIcon.setImageResource(selected ? R.drawable.ic_album_selected : R.drawable.ic_album_unselected);
		}
	}
}
