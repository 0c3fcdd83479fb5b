package cn.garmevio.imagecore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** JPEG encode, write and decode of bitmaps: every save path goes through here. */
public class ImageUtils
{
	/** @return the JPEG bytes of bmp, or null */
	public static byte[] JpgEncode(Bitmap bmp, int quality)
	{
		if(bmp == null || bmp.isRecycled())
		{
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		return bmp.compress(Bitmap.CompressFormat.JPEG, quality, out) ? out.toByteArray() : null;
	}

	/** Writes bmp as a JPEG file; @return 0 on success, -1 on failure */
	public static int WriteJpg(Bitmap bmp, int quality, String path)
	{
		if(bmp == null || bmp.isRecycled() || path == null)
		{
			return -1;
		}
		File file = new File(path);
		if(file.getParentFile() != null)
		{
			file.getParentFile().mkdirs();
		}
		try(FileOutputStream out = new FileOutputStream(file))
		{
			return bmp.compress(Bitmap.CompressFormat.JPEG, quality, out) ? 0 : -1;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}

	public static Bitmap DecodeJpg(byte[] data, int inSampleSize)
	{
		if(data == null)
		{
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = Math.max(1, inSampleSize);
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
