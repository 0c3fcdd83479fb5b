/*
 * Calls go in the order setMapAllocation, prepare, forEachRoot. prepare reads the 512x512 map once
 * into table. forEachRoot then replaces each pixel's RGB with the table entry picked by its
 * colour. Until prepare has filled table, forEachRoot returns at once without writing to out.
 */
package com.elnenor.rslibs;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * The lookup-table kernel of FilterUtil (its .rs script is not in the sources), done in Java: the
 * map is a 512x512 colour table of 8x8 tiles of 64x64 (blue picks the tile, red and green the
 * cell). A map of another size leaves the image as it is.
 */
public class LookTableScript
{
	private Allocation map;
	private int[] table;

	public LookTableScript(RenderScript rs)
	{
	}

	public void setMapAllocation(Allocation map)
	{
		this.map = map;
	}

	public void prepare()
	{
		int w = map.getType().getX(), h = map.getType().getY();
		// Any other size returns before table is touched, so it keeps its earlier contents, or
		// null on a first call.
		if (w != 512 || h != 512)
			return;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		map.copyTo(bmp);
		table = new int[w * h];
		bmp.getPixels(table, 0, w, 0, 0, w, h);
	}

	public void forEachRoot(Allocation in, Allocation out)
	{
		if (table == null)
			return;
		int w = in.getType().getX(), h = in.getType().getY();
		Bitmap src = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		in.copyTo(src);
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		for (int i = 0; i < px.length; i++)
		{
			// Each channel drops to 6 bits (0..63) so it can index one cell of a 64x64 tile.
			int r = ((px[i] >> 16) & 0xff) >> 2, g = ((px[i] >> 8) & 0xff) >> 2, b = (px[i] & 0xff) >> 2;
			// For example, r 255, g 0, b 128 become 63, 0, 32. Blue 32 picks tile column 0 and
			// tile row 4, so x = 63 and y = 256.
			int x = (b % 8) * 64 + r, y = (b / 8) * 64 + g;
			// The input's alpha is kept, and the table entry's alpha is masked off.
			px[i] = (px[i] & 0xff000000) | (table[y * 512 + x] & 0x00ffffff);
		}
		src.setPixels(px, 0, w, 0, 0, w, h);
		out.copyFrom(src);
	}

	public void destroy()
	{
		map = null;
		table = null;
	}
}
