/*
 * Draws a circular thumbnail from any bitmap. It takes the centred square of the source, scales it
 * to the requested side through a shader matrix, paints it as a filled circle on a new ARGB
 * bitmap, and can lay an optional frame on top.
 */
package com.elnenor.camera.beautyShape.recycler;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.Nullable;

/**
 * Round thumbnails, such as the last shot flying into the album button.
 */
public class ThumbUtils
{
    /**
     * The centre square of src scaled to size x size and cut to a circle; frame, when given, is
     * drawn over it at the same size. Null when src is null or size is not positive.
     */
    @Nullable
    public static Bitmap createThumb(@Nullable Bitmap src, @Nullable Bitmap frame, int size)
    {
        if (src == null || size <= 0)
        {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // The shorter side decides the square. For example, a 400x300 source gives side 300 and,
        // with size 150, scale 0.5.
        int side = Math.min(src.getWidth(), src.getHeight());
        // Math.max keeps a zero-sized source from dividing by zero.
        float scale = (float) size / Math.max(side, 1);
        Matrix matrix = new Matrix();
        // Translation comes before scaling, so the offset is in source pixels. With 400x300 the
        // square starts 50 pixels in from the left and at the top.
        matrix.setTranslate(-(src.getWidth() - side) / 2f, -(src.getHeight() - side) / 2f);
        matrix.postScale(scale, scale);
        // CLAMP repeats the edge pixels, so the shader never tiles past the square inside the
        // circle.
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (frame != null)
        {
            // The frame is stretched to size x size on every call, whatever its own aspect ratio.
            canvas.drawBitmap(Bitmap.createScaledBitmap(frame, size, size, true), 0, 0, null);
        }
        return out;
    }
}
