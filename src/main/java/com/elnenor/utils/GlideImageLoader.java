/*
 * Loads an image URL into an ImageView as a circular bitmap through Glide, showing a placeholder
 * resource while it loads and the same resource if loading fails.
 */
package com.elnenor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

public class GlideImageLoader {
    public static void loadImage(Context context, ImageView imageView, String imageUrl, int defaultResId) {
        // A null view or empty URL returns at once, leaving the view as it was.
        if (imageView == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }

        // Glide.with(context) ties the request to that context's lifecycle; asBitmap asks for a
        // decoded Bitmap so it can be handed to ImageUtils2.createCircleBitmap.
        RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(context)
                .asBitmap()
                .load(imageUrl);

        bitmapRequestBuilder.placeholder(defaultResId);
        bitmapRequestBuilder.override(Target.SIZE_ORIGINAL);

        // SIZE_ORIGINAL loads the bitmap at its original size before it is made
        // circular; a null result leaves the view showing what it had before.
        bitmapRequestBuilder.into(new CustomViewTarget<ImageView, Bitmap>(imageView) {

            @Override
            protected void onResourceLoading(@Nullable Drawable placeholder) {
                imageView.setImageDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // Shows defaultResId on failure rather than errorDrawable, as no error drawable is
                // set on the request.
                imageView.setImageResource(defaultResId);
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource,@Nullable Transition<? super Bitmap> transition) {
                Bitmap circle = ImageUtils2.createCircleBitmap(resource, 0, 0);
                if (circle != null) {
                    imageView.setImageBitmap(circle);
                }
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {

            }
        });
    }
}
