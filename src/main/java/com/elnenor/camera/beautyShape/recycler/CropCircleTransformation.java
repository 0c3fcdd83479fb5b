/*
 * Glide bitmap transformation that crops a bitmap to its largest centered square and draws it as a
 * circle, optionally smaller than the square. transform hands the bitmap to the static cropCircle,
 * which takes its target from the bitmap pool when it can and otherwise allocates one. The result
 * is wrapped back into a pool-backed resource. The radius from setRadius is part of the disk cache
 * key, so different radii are cached apart.
 */
package com.elnenor.camera.beautyShape.recycler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class CropCircleTransformation implements Transformation<Bitmap> {
    private BitmapPool bitmapPool;

    /**
     * -1 means the circle fills the whole square.
     */
    private int radius = -1;

    public CropCircleTransformation(Context context) {
        // Uses Glide's shared bitmap pool for this context.
        this(Glide.get(context).getBitmapPool());
    }

    public CropCircleTransformation setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /**
     * Equality is Object identity, while hashCode is the same for every instance and the disk
     * cache key depends on the radius.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (o instanceof CropCircleTransformation) {
            return super.equals(o);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return "com.elnenor.camera.beautyShape.recycler.CropCircleTransformation".hashCode();
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        if (resource != null) {
            Bitmap bitmap = resource.get();

            bitmap = cropCircle(bitmap, bitmapPool, radius);
            if (bitmap != null) {
                return BitmapResource.obtain(bitmap, bitmapPool);
            }
        }
        return null;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Adding the radius to the key keeps crops with different radii in separate disk cache
        // entries.
        messageDigest.update(("com.elnenor.camera.beautyShape.recycler.CropCircleTransformation" + radius).getBytes());
    }

    public CropCircleTransformation(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    public static Bitmap cropCircle(Bitmap bitmap, BitmapPool bitmapPool, int radius) {
        Bitmap target = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            // The square side is the shorter edge, and the crop offsets center it. A 200x100
            // bitmap gives MIN 100, cropLeft 50 and cropTop 0.
            int MIN = Math.min(bitmap.getWidth(), bitmap.getHeight());
            int cropLeft = (bitmap.getWidth() - MIN) / 2;
            int cropTop = (bitmap.getHeight() - MIN) / 2;
            if (bitmapPool != null) {
                // The pool may return null, which falls through to a fresh allocation.
                target = bitmapPool.get(MIN, MIN, Bitmap.Config.ARGB_8888);
            }
            if (target == null) {
                target = Bitmap.createBitmap(MIN, MIN, Bitmap.Config.ARGB_8888);
            }
            Canvas c = new Canvas(target);
            Paint p = new Paint();
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Shifts the shader so the centered square lands at the canvas origin. When the source
            // is already square, both offsets are 0 and no matrix is needed.
            if (cropLeft != 0 || cropTop != 0) {
                Matrix m = new Matrix();
                m.setTranslate(-cropLeft, -cropTop);
                shader.setLocalMatrix(m);
            }
            p.setShader(shader);
            p.setAntiAlias(true);
            p.setFilterBitmap(true);
            float center = 1.0f * MIN / 2;
            float r = center;

            // The radius is mapped onto half the square, r = radius / 2 in effect. With MIN 100
            // and radius 60, r is 30. A radius of -1, or any radius at least MIN, keeps r at 50.
            if (radius != -1 && radius < MIN) {
                r = radius * center * 1.f / MIN;
            }

            c.drawCircle(center, center, r, p);
        }
        // Null when the input is null or already recycled.
        return target;
    }

}
