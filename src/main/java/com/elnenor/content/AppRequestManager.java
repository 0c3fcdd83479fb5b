/*
 * Glide request manager that makes every request builder it hands out an AppRequestBuilder and
 * stores its default options as AppRequestOptions. The as() override is where each builder is
 * created. The base class's asBitmap, asDrawable, asGif, asFile, download and load methods all
 * build their requests through as(), which is why the narrowing casts in the other overrides hold.
 * The overrides that return a manager only narrow the return type of base calls that return this
 * manager, so callers can chain without casting.
 */
package com.elnenor.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class AppRequestManager extends RequestManager
{
	public AppRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context)
	{
		super(glide, lifecycle, treeNode, context);
	}

	@Override
	protected void setRequestOptions(@NonNull RequestOptions requestOptions)
	{
		// Options already of the app type are stored as given. Any other options are copied onto a
		// fresh AppRequestOptions with apply. Either way the stored defaults have the app type,
		// and builders created later start from them.
		if(requestOptions instanceof AppRequestOptions)
		{
			super.setRequestOptions(requestOptions);
		}
		else
		{
			AppRequestOptions apply = new AppRequestOptions();
			apply.apply(requestOptions);
			super.setRequestOptions(apply);
		}
	}

	@NonNull
	@Override
	public AppRequestManager addDefaultRequestListener(RequestListener<Object> listener)
	{
		return (AppRequestManager) super.addDefaultRequestListener(listener);
	}

	@NonNull
	@Override
	public synchronized AppRequestManager applyDefaultRequestOptions(@NonNull RequestOptions requestOptions)
	{
		return (AppRequestManager) super.applyDefaultRequestOptions(requestOptions);
	}

	@CheckResult
	@NonNull
	@Override
	public <ResourceType> AppRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass)
	{
		// Passes the base class's glide and context fields together with this manager, so requests
		// started from the builder are tracked by this manager.
		return new AppRequestBuilder<>(glide, this, resourceClass, context);
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<Bitmap> asBitmap()
	{
		// The cast holds because the base asBitmap builds its request through as(Bitmap.class) and
		// then applies bitmap decode options to that same builder.
		return (AppRequestBuilder<Bitmap>) super.asBitmap();
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<Drawable> asDrawable()
	{
		return (AppRequestBuilder<Drawable>) super.asDrawable();
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<File> asFile()
	{
		return (AppRequestBuilder<File>) super.asFile();
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<GifDrawable> asGif()
	{
		return (AppRequestBuilder<GifDrawable>) super.asGif();
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<File> download(@Nullable Object model)
	{
		// The base download loads the model into a downloadOnly builder, and that builder comes
		// from as(File.class), so the result is an AppRequestBuilder.
		return (AppRequestBuilder<File>) super.download(model);
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<File> downloadOnly()
	{
		return (AppRequestBuilder<File>) super.downloadOnly();
	}

	@NonNull
	@Override
	public synchronized AppRequestManager setDefaultRequestOptions(@NonNull RequestOptions requestOptions)
	{
		return (AppRequestManager) super.setDefaultRequestOptions(requestOptions);
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<Drawable> load(@Nullable Bitmap bitmap)
	{
		return (AppRequestBuilder<Drawable>) super.load(bitmap);
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<Drawable> load(@Nullable Drawable drawable)
	{
		return (AppRequestBuilder<Drawable>) super.load(drawable);
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<Drawable> load(@Nullable String string)
	{
		// Like the other load overloads, the base builds this from asDrawable() and then sets the
		// model, so the returned builder is the one made by as().
		return (AppRequestBuilder<Drawable>) super.load(string);
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<Drawable> load(@Nullable Uri uri)
	{
		return (AppRequestBuilder<Drawable>) super.load(uri);
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<Drawable> load(@Nullable File file)
	{
		return (AppRequestBuilder<Drawable>) super.load(file);
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId)
	{
		return (AppRequestBuilder<Drawable>) super.load(resourceId);
	}

	@CheckResult
	@Deprecated
	@Override
	public AppRequestBuilder<Drawable> load(@Nullable URL url)
	{
		return (AppRequestBuilder<Drawable>) super.load(url);
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<Drawable> load(@Nullable byte[] model)
	{
		return (AppRequestBuilder<Drawable>) super.load(model);
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<Drawable> load(@Nullable Object model)
	{
		return (AppRequestBuilder<Drawable>) super.load(model);
	}
}
