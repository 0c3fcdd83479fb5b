/*
 * Decodes an image in two passes. The first reads only the bounds; from the size limit and a
 * memory cap it picks a power-of-two sample size. The second decodes at that size. CreateBitmapV2
 * then does the exact turning, mirroring, cropping and down-scaling through MakeBmp's CropRect and
 * Draw. Decode is the shared entry for all four source kinds and maps any failure to null.
 */
package cn.garmevio.tianutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Decodes an image (a file path, a resource id, JPEG bytes or a content Uri) no larger than it
 * needs to be, then turns, mirrors, crops and scales it to a size limit.
 */
public class MakeBmpV2
{
	/**
	 * flip is passed as one value and compared for equality in CreateBitmapV2, so a single call
	 * applies at most one mirror.
	 */
	public static final int FLIP_NONE = 0;
	public static final int FLIP_H = 1;
	public static final int FLIP_V = 2;

	/** the share of the VM's memory that one decoded bitmap may take */
	public static float MEM_SCALE = 0.25f;

	/**
	 * @param rotation degrees to turn the image by
	 * @param ratio    width/height to crop to; -1 keeps the image's
	 * @param outW     width limit, -1 for none
	 * @param outH     height limit, -1 for none
	 */
	public static Bitmap DecodeImage(Context context, Object res, int rotation, float ratio, int outW, int outH, Bitmap.Config config)
	{
		return DecodeImage(context, res, rotation, FLIP_NONE, ratio, outW, outH, config);
	}

	public static Bitmap DecodeImage(Context context, Object res, int rotation, int flip, float ratio, int outW, int outH, Bitmap.Config config)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Decode(context, res, opts);
		// A failed bounds pass leaves the size at zero or below, so nothing more is tried.
		if(opts.outWidth <= 0 || opts.outHeight <= 0)
		{
			return null;
		}
		boolean turned = MakeBmp.Turned(rotation);
		int w = turned ? opts.outHeight : opts.outWidth;
		int h = turned ? opts.outWidth : opts.outHeight;
		float scale = Math.min(1f, MakeBmp.FitScale(w, h, outW, outH));
		int sample = 1;
		// The sample doubles while the halved image still meets the target in both sides. For
		// example, 4000x3000 with limits of 1000x1000 gives a scale of 0.25 and a target of
		// 1000x750. Samples 2 and 4 pass and 8 fails, so the image decodes at 1000x750.
		while(w / (sample * 2) >= w * scale && h / (sample * 2) >= h * scale)
		{
			sample *= 2;
		}
		long maxBytes = (long)(Runtime.getRuntime().maxMemory() * MEM_SCALE);
		// This check assumes 4 bytes a pixel and keeps halving until one decode fits within
		// MEM_SCALE of maxMemory().
		while(maxBytes > 0 && (long)(w / sample) * (h / sample) * 4 > maxBytes)
		{
			sample *= 2;
		}
		// The options object is new, so inJustDecodeBounds is off again for the real decode.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		opts.inPreferredConfig = config != null ? config : Bitmap.Config.ARGB_8888;
		// callers draw on what they get (e.g. the watermark preview)
		opts.inMutable = true;
		Bitmap bmp = Decode(context, res, opts);
		if(bmp == null)
		{
			return null;
		}
		Bitmap out = CreateBitmapV2(bmp, rotation, flip, ratio, outW, outH, config);
		// CreateBitmapV2 may return bmp unchanged; recycling it then would break the result.
		if(out != bmp)
		{
			bmp.recycle();
		}
		return out;
	}

	/**
	 * Turns and mirrors src, crops it to ratio and scales it down to fit outW x outH (-1: no
	 * limit). Returns src itself when nothing changes.
	 */
	public static Bitmap CreateBitmapV2(Bitmap src, int rotation, int flip, float ratio, int outW, int outH, Bitmap.Config config)
	{
		if(src == null)
		{
			return null;
		}
		RectF crop = MakeBmp.CropRect(src, ratio, rotation);
		boolean turned = MakeBmp.Turned(rotation);
		float w = turned ? crop.height() : crop.width();
		float h = turned ? crop.width() : crop.height();
		float scale = Math.min(1f, MakeBmp.FitScale(w, h, outW, outH));
		int dw = Math.max(1, Math.round(w * scale));
		int dh = Math.max(1, Math.round(h * scale));
		// When nothing changes, src itself is returned. For example, 800x600 with no ratio, no
		// limits, rotation 0 and config null comes back as the same object. A rotation of 360 also
		// counts as no turn.
		if(rotation % 360 == 0 && flip == FLIP_NONE && dw == src.getWidth() && dh == src.getHeight() && (config == null || config == src.getConfig()))
		{
			return src;
		}
		return MakeBmp.Draw(src, crop, rotation, flip == FLIP_H, flip == FLIP_V, dw, dh, config);
	}

	/** Decodes an image drawn for a 720 wide (xhdpi) screen at this screen's scale. */
	public static Bitmap DecodeXHDpiResource(Activity activity, Object res)
	{
		ShareData.InitData(activity);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		Bitmap bmp = Decode(activity, res, opts);
		if(bmp == null || ShareData.m_screenWidth <= 0)
		{
			return bmp;
		}
		// The image is scaled by the screen's short side against 720. On a 1080-wide screen a
		// 100x50 image becomes 150x75. Decode accepts all four source kinds here, not only
		// resources.
		float scale = ShareData.m_screenWidth / 720f;
		int w = Math.max(1, Math.round(bmp.getWidth() * scale));
		int h = Math.max(1, Math.round(bmp.getHeight() * scale));
		if(w == bmp.getWidth() && h == bmp.getHeight())
		{
			return bmp;
		}
		return MakeBmp.CreateTensileBitmap(bmp, w, h, 0, Bitmap.Config.ARGB_8888);
	}

	static Bitmap Decode(Context context, Object res, BitmapFactory.Options opts)
	{
		try
		{
			// The source kind is chosen by its runtime type. Any other type, or any exception,
			// gives null. The try-with-resources blocks close the streams.
			if(res instanceof String)
			{
				try(InputStream in = new FileInputStream((String)res))
				{
					return BitmapFactory.decodeStream(in, null, opts);
				}
			}
			if(res instanceof Integer)
			{
				// Resources decode at their stored pixel size, so the bounds pass and the sample
				// size agree with the real decode.
				opts.inScaled = false;
				return BitmapFactory.decodeResource(context.getResources(), (Integer)res, opts);
			}
			if(res instanceof byte[])
			{
				byte[] data = (byte[])res;
				return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			}
			if(res instanceof Uri)
			{
				try(InputStream in = context.getContentResolver().openInputStream((Uri)res))
				{
					return BitmapFactory.decodeStream(in, null, opts);
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
