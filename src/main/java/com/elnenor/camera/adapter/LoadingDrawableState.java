/*
 * Lets a LoadingDrawable be re-created from its constant state by handing back the owning holder's
 * spinner, so a request for a new drawable yields that same instance rather than a copy.
 */
package com.elnenor.camera.adapter;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

class LoadingDrawableState extends Drawable.ConstantState
{
	final LoadingDrawable loadingDrawable;

	LoadingDrawableState(LoadingDrawable loadingDrawable)
	{
		this.loadingDrawable = loadingDrawable;
	}


	@Override
	@NonNull
	public Drawable newDrawable()
	{
		CircularProgressDrawable drawable = loadingDrawable.itemHolder.loadingDrawable;
		// A fresh, unstyled spinner is built from the stored context only when the holder's
		// spinner is null.
		if(drawable == null)
		{
			return new CircularProgressDrawable(loadingDrawable.context);
		}
		return drawable;
	}

	@Override
	public int getChangingConfigurations()
	{
		return 0;
	}
}
