/*
 * Turns bitmaps into tinted, round or scaled variants, and turns file paths or streams into
 * ItemInfo arrays. The decode helpers read an image's width and height from its header with
 * CommonUtils.GetImgInfo, then hand them to the imagecore decode and MakeBmpV2 resize steps. The
 * item helpers build each ItemInfo with MediaUtils.buildImageInfo. Its tag holds either the source
 * path or a copy under the path FileCacheMgr gives.
 */
package com.elnenor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.camera.ItemInfo;

import cn.garmevio.framework.FileCacheMgr;
import cn.garmevio.imagecore.Utils;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.MakeBmpV2;
import cn.garmevio.tianutils.ShareData;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

/**
 * 图像相关工具类
 */
public class ImageUtils2
{
	/**
	 * Keeps the RGB bits and replaces the top byte with alpha scaled to 0..255 and truncated. For
	 * example, alpha 0.5 gives 127, so 0xFF112233 becomes 0x7F112233, and alpha 1 gives 0xFF.
	 */
	public static int withAlpha(int origin, float alpha)
	{
		return (origin & 0x00FFFFFF) | (((int)(0xFF * alpha)) << 24);
	}

	public static Bitmap createCircleBitmap(Bitmap source, int borderWidth, int color)
	{
		if(source == null)
		{
			return null;
		}
		// The canvas is a square whose side is the shorter padded side. For a 100x100 source with
		// border 4, the padded size is 108x108, the centre is 54 and the radius is 50. The image
		// is shifted by 4 on each axis, so its centre also lands at 54.
		int width = source.getWidth() + borderWidth * 2;
		int height = source.getHeight() + borderWidth * 2;
		int min = width > height ? height : width;
		Bitmap roundPaint = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundPaint);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
				Paint.FILTER_BITMAP_FLAG));
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		// The fill must be drawn first, because SRC_IN below keeps source pixels only where this
		// circle is opaque. The radius is half the shorter source side.
		canvas.drawCircle(min / 2f, min / 2f, Math.min(source.getWidth(), source.getHeight()) / 2f, paint);
		// Clears the fill style before the bitmap is drawn with SRC_IN.
		paint.reset();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Matrix matrix = new Matrix();
		matrix.postTranslate((width - source.getWidth()) / 2f, (height - source.getHeight()) / 2f);
		canvas.drawBitmap(source, matrix, paint);
		if(borderWidth > 0)
		{
			// The reset drops the SRC_IN mode. Without it the stroke would be kept only where the
			// canvas is already opaque. The stroke is centred on the same radius, so for width 4
			// it covers radii 48 to 52.
			paint.reset();
			paint.setColor(color);
			paint.setStrokeWidth(borderWidth);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			canvas.drawCircle(min / 2f, min / 2f, Math.min(source.getWidth(), source.getHeight()) / 2f, paint);
		}
		return roundPaint;
	}

	/**
	 * SRC_IN gives every non-transparent pixel the given colour and keeps its alpha. A null view
	 * is ignored.
	 */
	public static void setImageColorFilter(Context context, ImageView imageView, int color)
	{
		if(imageView != null)
		{
			imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	public static Bitmap decodeBitmap(Context context, Object res, boolean fitScreen, int inSampleSize)
	{
		// Only a String path gets its real size from the file header. Any other kind of res passes
		// width and height as 0.
		int w = 0;
		int h = 0;
		if(res instanceof String)
		{
			int wh[] = CommonUtils.GetImgInfo((String)res);
			w = wh[0];
			h = wh[1];
		}
		Bitmap bitmap;
		// The two branches differ only in the decode step. fitScreen passes screen width and
		// inSampleSize, otherwise -1s. Both results then go through CreateBitmapV2 with screen
		// width and ARGB_8888.
		if(fitScreen)
		{
			bitmap = Utils.DecodeImage(context, res, w, -1, ShareData.getScreenW(), inSampleSize);
			bitmap = MakeBmpV2.CreateBitmapV2(bitmap, w, h, -1, ShareData.getScreenW(), inSampleSize, Bitmap.Config.ARGB_8888);
		}
		else
		{
			bitmap = Utils.DecodeImage(context, res, w, -1, -1, -1);
			bitmap = MakeBmpV2.CreateBitmapV2(bitmap, w, h, -1, ShareData.getScreenW(), inSampleSize, Bitmap.Config.ARGB_8888);
		}
		return bitmap;
	}

	public static Bitmap decodeShowBitmap(Context context, String res)
	{
		int wh[] = CommonUtils.GetImgInfo(res);
		// The cast requires an Activity. Any other Context throws ClassCastException.
		return Utils.DecodeShowImage((Activity)context, res, wh[0], -1, wh[1]);
	}

	/**
	 * Returns null for a null or empty array. Items are published only after the whole loop, so a
	 * single failed copy also returns null and drops the items already built.
	 */
	public static ItemInfo[] toFileItems(String[] files, boolean copyOut)
	{
		ItemInfo[] items = null;
		if(files != null && files.length > 0)
		{
			int len = files.length;
			ItemInfo[] result = new ItemInfo[len];
			for(int i = 0; i < len; i++)
			{
				ItemInfo item = MediaUtils.buildImageInfo(files[i]);
				if(copyOut)
				{
					item.tag = FileCacheMgr.GetAppPath();
					try
					{
						// Copying is skipped when the source path equals the target, which would
						// otherwise copy a file onto itself. Missing parent folders are created
						// first.
						if(!files[i].equals(item.tag))
						{
							File dst = new File((String)item.tag);
							File parent = dst.getParentFile();
							if(parent != null && !parent.exists())
							{
								parent.mkdirs();
							}
							FileUtils.copyFile(new File(files[i]), dst);
						}
					}
					catch(Throwable e)
					{
						e.printStackTrace();
						return items;
					}
				}
				else
				{
					item.tag = files[i];
				}
				result[i] = item;
			}
			items = result;
		}
		return items;
	}

	@Nullable
	public static ItemInfo[] saveStreamToFiles(InputStream inputStream)
	{
		if(inputStream != null)
		{
			String tempPath = FileCacheMgr.GetAppPath();
			if(CommonUtils.SaveFile(tempPath, inputStream))
			{
				return new ItemInfo[]{ MediaUtils.buildImageInfo(tempPath) };
			}
		}
		return null;
	}
}
