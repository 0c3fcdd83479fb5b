/*
 * Glide bitmap transformation that redraws a bitmap at its own size with rounded corners. It takes
 * a target from the bitmap pool or allocates one, paints the source through a BitmapShader into a
 * rounded rectangle, and wraps the result in a pool-backed resource. The corner radius is fixed,
 * so the cache key is a constant.
 */
package com.elnenor.camera.beautyShape.recycler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class CropRoundRectTransform implements Transformation<Bitmap> {
    private BitmapPool bitmapPool;

    /**
     * Corner radius in pixels. There is no setter, so every instance uses 4.
     */
    private int radius = 4;

    public CropRoundRectTransform(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (o instanceof CropRoundRectTransform) {
            return super.equals(o);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return "com.elnenor.camera.beautyShape.recycler.CropRoundRectTransform".hashCode();
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        if (resource != null) {
            Bitmap bitmap = resource.get();

            // The output keeps the source's dimensions, and outWidth and outHeight are not used.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // Unlike cropCircle, the pool is used with no null check; the Context constructor
            // supplies Glide's shared pool.
            Bitmap target = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
            if (target == null) {
                target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Canvas c = new Canvas(target);
            Paint p = new Paint();
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            p.setShader(shader);
            p.setAntiAlias(true);
            p.setFilterBitmap(true);
            RectF rect = new RectF(0, 0, width, height);

            // Only the rounded rectangle is painted, so the corner areas get no source pixels.
            c.drawRoundRect(rect, radius, radius, p);

            return BitmapResource.obtain(target, bitmapPool);
        }
        return null;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key carries no radius because the radius never changes.
        messageDigest.update("com.elnenor.camera.beautyShape.recycler.CropRoundRectTransform".getBytes());
    }

    public CropRoundRectTransform(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }
}
