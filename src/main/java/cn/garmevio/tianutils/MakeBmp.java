/*
 * Builds a new bitmap of a set size from a source in three ways: fitted inside limits, stretched,
 * or centre-cropped to fill. Each public method works out a centred crop rectangle of the source
 * with CropRect and a target size. It then hands both to Draw, which maps the crop through one
 * matrix into a fresh bitmap. Turned tells the methods when a rotation swaps width and height, so
 * that ratios and sizes are measured after turning.
 */
package cn.garmevio.tianutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/** Makes a new bitmap of a given size from another: fitted, stretched or cropped to fill. */
public class MakeBmp
{
	/**
	 * Scales src, turned by rotation degrees, to the largest size that fits outW x outH.
	 * @param ratio width/height to crop to first; -1 keeps the source's
	 */
	public static Bitmap CreateBitmap(Bitmap src, int outW, int outH, float ratio, int rotation, Bitmap.Config config)
	{
		if(src == null)
		{
			return null;
		}
		RectF crop = CropRect(src, ratio, rotation);
		// The crop's sides are swapped after a quarter turn. For example, a full 400x300 crop
		// turned by 90 degrees counts as 300 wide and 400 high.
		float w = Turned(rotation) ? crop.height() : crop.width();
		float h = Turned(rotation) ? crop.width() : crop.height();
		float scale = FitScale(w, h, outW, outH);
		// FitScale here is not capped at 1, so small sources are enlarged. With the 300x400
		// example and limits of 600x600, the scale is min(2, 1.5) = 1.5, giving 450x600.
		return Draw(src, crop, rotation, false, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), config);
	}

	/** Stretches src, turned by rotation degrees, to exactly outW x outH. */
	public static Bitmap CreateTensileBitmap(Bitmap src, int outW, int outH, int rotation, Bitmap.Config config)
	{
		if(src == null)
		{
			return null;
		}
		return Draw(src, new RectF(0, 0, src.getWidth(), src.getHeight()), rotation, false, Math.max(1, outW), Math.max(1, outH), config);
	}

	/**
	 * Fills exactly outW x outH with src turned by rotation degrees, cropping the centre.
	 * @param pos where the crop sits; the centre is kept
	 */
	public static Bitmap CreateFixBitmap(Bitmap src, int outW, int outH, int pos, int rotation, Bitmap.Config config)
	{
		if(src == null)
		{
			return null;
		}
		outW = Math.max(1, outW);
		outH = Math.max(1, outH);
		// The ratio is taken in the output's frame and inverted for a quarter turn, so the crop
		// matches the output once it is turned. For example, 200x100 at 90 degrees crops the
		// source to 0.5, which becomes 2 after turning. CropRect gets rotation 0 so that it does
		// not invert the ratio a second time.
		float ratio = Turned(rotation) ? (float)outH / outW : (float)outW / outH;
		RectF crop = CropRect(src, ratio, 0);
		return Draw(src, crop, rotation, false, outW, outH, config);
	}

	static boolean Turned(int rotation)
	{
		// The rotation is normalised into 0..359 first, so -90 becomes 270 and counts as turned.
		// Only odd quarter turns give true; 45 gives false.
		return ((rotation % 360 + 360) % 360) % 180 == 90;
	}

	/** @return the scale that fits w x h into maxW x maxH; a side <= 0 has no limit */
	static float FitScale(float w, float h, int maxW, int maxH)
	{
		float scale = Float.MAX_VALUE;
		if(maxW > 0)
		{
			scale = maxW / w;
		}
		if(maxH > 0)
		{
			scale = Math.min(scale, maxH / h);
		}
		// The scale is the tighter of the two limits. For example, 400x300 with maxW 200 and maxH
		// -1 gives 0.5. When both limits are off, the scale is 1.
		return scale == Float.MAX_VALUE ? 1f : scale;
	}

	/** The centred part of src with the given width/height (after turning); all of it for ratio <= 0. */
	static RectF CropRect(Bitmap src, float ratio, int rotation)
	{
		float w = src.getWidth();
		float h = src.getHeight();
		if(ratio <= 0)
		{
			return new RectF(0, 0, w, h);
		}
		if(Turned(rotation))
		{
			ratio = 1f / ratio;
		}
		float cw = w;
		float ch = w / ratio;
		// The crop starts at full width and is cut to full height when that is too tall. For
		// example, 400x300 at ratio 1 gives ch 400 > 300, so the crop becomes 300x300 at left 50,
		// top 0.
		if(ch > h)
		{
			ch = h;
			cw = h * ratio;
		}
		float l = (w - cw) / 2f;
		float t = (h - ch) / 2f;
		return new RectF(l, t, l + cw, t + ch);
	}

	/**
	 * Draws the crop of src, turned by rotation degrees and mirrored when asked, into a new
	 * outW x outH bitmap.
	 */
	static Bitmap Draw(Bitmap src, RectF crop, int rotation, boolean flipH, int outW, int outH, Bitmap.Config config)
	{
		return Draw(src, crop, rotation, flipH, false, outW, outH, config);
	}

	static Bitmap Draw(Bitmap src, RectF crop, int rotation, boolean flipH, boolean flipV, int outW, int outH, Bitmap.Config config)
	{
		Bitmap out = Bitmap.createBitmap(outW, outH, config != null ? config : Bitmap.Config.ARGB_8888);
		Matrix m = new Matrix();
		// Each post step applies after the previous one. The crop centre moves to the origin, then
		// the image is mirrored in source axes and rotated about that centre. The turned crop is
		// then scaled to outW x outH and moved to the output centre, so anything outside the crop
		// lands off the bitmap.
		m.postTranslate(-crop.centerX(), -crop.centerY());
		m.postScale(flipH ? -1 : 1, flipV ? -1 : 1);
		m.postRotate(rotation);
		float w = Turned(rotation) ? crop.height() : crop.width();
		float h = Turned(rotation) ? crop.width() : crop.height();
		m.postScale(outW / w, outH / h);
		m.postTranslate(outW / 2f, outH / 2f);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
		return out;
	}
}
