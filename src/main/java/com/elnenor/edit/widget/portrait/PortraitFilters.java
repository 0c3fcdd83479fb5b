package com.elnenor.edit.widget.portrait;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.image.PocoFaceInfo;
import com.elnenor.image.BeautyFilters;
import com.elnenor.image.ImageEffects;

import java.util.List;

/**
 * The female portrait filters of the retouch page (the male ones are in BeautyFilters): skin
 * smoothing on the detected faces, skin tone, and the slim warps of the manual offsets.
 */
public class PortraitFilters
{
	/**
	 * 美肤：strength 0..100
	 */
	public static Bitmap applyFaceStrength(Context context, PocoFaceInfo[] faces, Bitmap bmp, float strength)
	{
		return BeautyFilters.applyRealtimeBeauty(bmp, faces, (int) strength, false);
	}

	/**
	 * 肤色：-100..0 darker, 0..100 lighter
	 */
	public static Bitmap applyStrength(Context context, Bitmap bmp, float strength)
	{
		return BeautyFilters.adjustSkinTone(bmp, context, (int) strength);
	}

	/**
	 * Moves the image at each point by its offset; the weight sets the area.
	 */
	public static Bitmap applySrcOffsets(Context context, Bitmap bmp, List<OffsetLandmark> points)
	{
		return applyOffsets(bmp, points);
	}

	/**
	 * The same warp for the points of the target side.
	 */
	public static Bitmap applyDstOffsets(Context context, Bitmap bmp, List<OffsetLandmark> points)
	{
		return applyOffsets(bmp, points);
	}

	private static Bitmap applyOffsets(Bitmap bmp, List<OffsetLandmark> points)
	{
		if (bmp == null || points == null || points.isEmpty())
			return bmp;
		int num = points.size();
		float[] strength = new float[num];
		float[] src = new float[num * 2];
		float[] dst = new float[num * 2];
		for (int i = 0; i < num; i++)
		{
			OffsetLandmark p = points.get(i);
			strength[i] = p.weight;
			src[i * 2] = p.x;
			src[i * 2 + 1] = p.y;
			dst[i * 2] = p.x + p.offsetX;
			dst[i * 2 + 1] = p.y + p.offsetY;
		}
		Bitmap out = ImageEffects.applyThinBody(bmp, strength, src, dst, num);
		return out != null ? out : bmp;
	}
}
