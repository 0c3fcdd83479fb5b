/*
 * Makes rounded-corner bitmaps from an image or a plain colour, plus a vector-length helper. The
 * image versions first crop the source to fill the target size through MakeBmp.CreateFixBitmap.
 * They then paint that crop through a shader into a rounded rectangle, so the result is always a
 * new bitmap and the source bitmap is not changed.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/** Distances and rounded-corner bitmaps for the list and touch views. */
public class ImageUtils
{
	/** @return the length of the vector (x, y) */
	public static float Spacing(float x, float y)
	{
		// This is the Pythagorean length, so Spacing(3, 4) gives 5. Passing the x and y
		// differences of two points gives the distance between them.
		return (float)Math.sqrt(x * x + y * y);
	}

	/** src with its corners rounded by roundSize, at its own size. */
	public static Bitmap MakeRoundBmp(Bitmap src, float roundSize)
	{
		return src == null ? null : MakeRoundBmp(src, src.getWidth(), src.getHeight(), roundSize);
	}

	/** src cropped to fill w x h, with its corners rounded by roundSize. */
	public static Bitmap MakeRoundBmp(Bitmap src, int w, int h, float roundSize)
	{
		if(src == null || w <= 0 || h <= 0)
		{
			return null;
		}
		// CreateFixBitmap always draws into a new bitmap, never into src, so recycling fit below
		// leaves the caller's bitmap untouched.
		Bitmap fit = MakeBmp.CreateFixBitmap(src, w, h, 0, 0, Bitmap.Config.ARGB_8888);
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// The shader bitmap is exactly w x h, the same size as the rectangle it fills, so CLAMP
		// never actually repeats an edge pixel.
		paint.setShader(new BitmapShader(fit, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// roundSize is used as both corner radii. Pixels outside the rounded rectangle keep the
		// cleared, transparent start of out.
		new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), roundSize, roundSize, paint);
		fit.recycle();
		return out;
	}

	public static Bitmap MakeResRoundBmp(Context context, int res, int w, int h, float roundSize)
	{
		// This method owns the decoded resource and recycles it once the rounded copy exists. If
		// decoding fails, src is null, MakeRoundBmp returns null, and that null is passed on.
		Bitmap src = BitmapFactory.decodeResource(context.getResources(), res);
		Bitmap out = MakeRoundBmp(src, w, h, roundSize);
		if(src != null)
		{
			src.recycle();
		}
		return out;
	}

	public static Bitmap MakeColorRoundBmp(int color, int w, int h, float roundSize)
	{
		if(w <= 0 || h <= 0)
		{
			return null;
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), roundSize, roundSize, paint);
		return out;
	}
}
