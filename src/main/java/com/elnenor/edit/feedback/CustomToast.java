/*
 * Shows a short text toast whose look comes from a mutable style object built with fixed defaults
 * in the constructor. Callers set the message, usually by chaining setMessage, and then call show
 * with any context. show places the toast using the style's gravity and offsets and, if the toast
 * still exposes a built-in message view, restyles that view and its background. Without a style or
 * a reachable message view, it falls back to the platform's default toast with the same text.
 */
package com.elnenor.edit.feedback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;

import com.elnenor.camera.widget.TextStyle;
import com.elnenor.utils.ScreenScaleUtils;

public class CustomToast
{
	/**
	 * Public and replaceable; setting it to null makes show skip all custom layout and styling.
	 */
	public TextStyle style;
	/**
	 * Stays null until setMessage is called; show passes whatever it holds to the platform toast.
	 */
	public String message;

	public CustomToast()
	{
		style = new TextStyle(32);
		style.setGravityOffset(Gravity.CENTER_HORIZONTAL, 0, ScreenScaleUtils.scaleByHeight1280(74));
		style.setPadding(1, 22);
		style.setTextColor(Color.WHITE);
		// Alpha 76 of 255 gives a shadow that is about 30% opaque black.
		style.setShadow(10, 3, 3, ColorUtils.setAlphaComponent(Color.BLACK, 76));
	}

	/**
	 * Returns this so a toast can be built and shown in one chain, e.g. new
	 * CustomToast().setMessage(text).show(context).
	 */
	public CustomToast setMessage(String message)
	{
		this.message = message;
		return this;
	}

	public void show(Context context)
	{
		// Built on the application context, so the toast does not keep a reference to the context
		// passed in.
		Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
		if(style != null)
		{
			int offsetX = (style.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) != Gravity.END ? style.getOffsetX() : style.getOffsetX();
			int offsetY = (style.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.BOTTOM ? style.getOffsetY() : style.getOffsetY();
			toast.setGravity(style.getGravity(), offsetX, offsetY);

			View view = toast.getView();
			// newer platform versions return no view for text toasts
			TextView messageTv = view != null ? view.findViewById(android.R.id.message) : null;
			// Only when the platform still supplies its own message view can the background, font,
			// colours and shadow be applied.
			if(messageTv != null)
			{
				if(style.getDrawable() != null)
				{
					setBackgroundDrawable(view, style.getDrawable());
					setBackgroundAlpha(view, style.getTextSize());
				}
				else if(style.getIconGravity() != 0)
				{
					setBackgroundResource(view, style.getIconGravity());
					setBackgroundAlpha(view, style.getTextSize());
				}
				else
				{
					setBackgroundDrawable(view, null);
					setBackgroundAlpha(view, style.getTextSize());
				}
				// The text is set again on the inner view after its background has been replaced,
				// and it is centred within the view.
				messageTv.setTypeface(style.getTypeface());
				messageTv.setText(message);
				messageTv.setGravity(Gravity.CENTER);
				messageTv.setTextColor(style.getTextColor());
				messageTv.setShadowLayer(style.getShadowRadius(), style.getShadowDx(), style.getShadowDy(), style.getShadowColor());
				messageTv.setPadding(style.getLineCount(), style.getLineWidth(), style.getLineHeight(), style.getBoxWidth());
				messageTv.setTextSize(style.getPaddingX(), style.getPaddingY());
			}
			else
			{
				// Without an inner view, only the text can be set, and the platform's default
				// appearance is kept.
				toast.setText(message);
			}
		}
		else
		{
			toast.setText(message);
		}
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Expects a fraction and scales it to the 0 to 255 drawable range, e.g. 0.5 gives (int) 127.5
	 * = 127.
	 */
	private void setBackgroundAlpha(View view, float alpha)
	{
		if(view != null)
		{
			Drawable background = view.getBackground();
			// With no background there is nothing to fade, so the call does nothing.
			if(background != null)
			{
				background.setAlpha((int) (255.0f * alpha));
			}
		}
	}

	/**
	 * A null background clears the view's current one; a null view is ignored.
	 */
	private void setBackgroundDrawable(View view, Drawable background)
	{
		if(view != null)
		{
			view.setBackgroundDrawable(background);
		}
	}

	private void setBackgroundResource(View view, int resId)
	{
		if(view != null)
		{
			view.setBackgroundResource(resId);
		}
	}
}
