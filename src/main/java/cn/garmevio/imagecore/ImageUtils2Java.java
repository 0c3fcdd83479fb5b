package cn.garmevio.imagecore;

import android.graphics.Bitmap;

/** JPEG writing for the share and media savers. */
public class ImageUtils2Java
{
	/** @return 0 on success, -1 on failure */
	public static int WriteJpgAndCount(Bitmap bmp, int quality, String path)
	{
		return ImageUtils.WriteJpg(bmp, quality, path);
	}
}
