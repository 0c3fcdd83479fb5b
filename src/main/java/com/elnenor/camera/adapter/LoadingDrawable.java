/*
 * Supplies the white loading spinner that each ItemHolder creates and bindItem uses as its Glide
 * placeholder, falling back to a LoadingDrawableState when the superclass gives no constant state.
 */
package com.elnenor.camera.adapter;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

class LoadingDrawable extends CircularProgressDrawable
{
	final Context                            context;
	final MyPagerAdapterV2.ItemHolder        itemHolder;

	/**
	 * The first context drives the spinner itself; the last one is stored so that
	 * LoadingDrawableState can build a spare spinner.
	 */
	LoadingDrawable(MyPagerAdapterV2.ItemHolder itemHolder, Context context, MyPagerAdapterV2 _this, Context context1)
	{
		super(context);
		this.itemHolder = itemHolder;
		this.context = context1;
	}


	@Nullable
	@Override
	public ConstantState getConstantState()
	{
		ConstantState state = super.getConstantState();
		if(state == null)
		{
			state = new LoadingDrawableState(this);
		}
		return state;
	}
}
