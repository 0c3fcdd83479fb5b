/*
 * Runs on the calling thread. setTopAllocation and setAlpha must come before forEachRoot.
 * forEachRoot copies both allocations into ARGB bitmaps, moves each pixel's RGB toward the top
 * layer, and copies the result into out. destroy only drops the top reference, so a later
 * forEachRoot needs a new top.
 */
package com.elnenor.rslibs;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * The composite kernel of FilterUtil (its .rs script is not in the sources), done in Java on the
 * allocations' pixels: the top layer is laid over the input at the given alpha (0..255).
 */
public class CompositeScript
{
	private Allocation top;
	private int alpha = 255;
	private int mode;

	public CompositeScript(RenderScript rs)
	{
	}

	public void setTopAllocation(Allocation top)
	{
		this.top = top;
	}

	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
	}

	/**
	 * The blend mode of the layer; every mode is blended as a normal layer here.
	 */
	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void forEachRoot(Allocation in, Allocation out)
	{
		// Both bitmaps take in's size, so top has to match those dimensions for copyTo to fill the
		// layer bitmap.
		int w = in.getType().getX(), h = in.getType().getY();
		Bitmap src = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Bitmap layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		in.copyTo(src);
		top.copyTo(layer);
		int[] s = new int[w * h], t = new int[w * h];
		src.getPixels(s, 0, w, 0, 0, w, h);
		layer.getPixels(t, 0, w, 0, 0, w, h);
		for (int i = 0; i < s.length; i++)
		{
			// Coverage is the top pixel's own alpha scaled by the global alpha. For example, top
			// alpha 255 with alpha 128 gives 128, and top alpha 128 with alpha 128 gives
			// 128*128/255 = 64.
			int a = (t[i] >>> 24) * alpha / 255;
			int r = blend((s[i] >> 16) & 0xff, (t[i] >> 16) & 0xff, a);
			int g = blend((s[i] >> 8) & 0xff, (t[i] >> 8) & 0xff, a);
			int b = blend(s[i] & 0xff, t[i] & 0xff, a);
			// The input's alpha byte is kept; only red, green and blue are blended.
			s[i] = (s[i] & 0xff000000) | (r << 16) | (g << 8) | b;
		}
		src.setPixels(s, 0, w, 0, 0, w, h);
		out.copyFrom(src);
	}

	private static int blend(int base, int over, int a)
	{
		// A linear mix with integer division truncating toward zero. For example, base 100, over
		// 200, a 128 gives 100 + 100*128/255 = 150, and base 200, over 100 gives 200 - 50 = 150.
		return base + (over - base) * a / 255;
	}

	public void destroy()
	{
		top = null;
	}
}
