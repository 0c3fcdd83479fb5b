package cn.garmevio.imagecore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.MakeBmpV2;
import cn.garmevio.tianutils.ShareData;

/** Image decoding for showing, editing and saving; see MakeBmpV2 for the arguments. */
public class Utils
{
	/** for saving: the whole image (outW/outH -1) or no larger than outW x outH */
	public static Bitmap DecodeFinalImage(Context context, Object res, int rotation, float ratio, int flip, int outW, int outH)
	{
		return MakeBmpV2.DecodeImage(context, res, rotation, flip, ratio, outW, outH, Bitmap.Config.ARGB_8888);
	}

	public static Bitmap DecodeImage(Context context, Object res, int rotation, float ratio, int outW, int outH)
	{
		return MakeBmpV2.DecodeImage(context, res, rotation, ratio, outW, outH, Bitmap.Config.ARGB_8888);
	}

	/** for showing: no larger than the screen */
	public static Bitmap DecodeShowImage(Activity activity, Object res, int rotation, float ratio, int flip)
	{
		ShareData.InitData(activity);
		return MakeBmpV2.DecodeImage(activity, res, rotation, flip, ratio, ShareData.m_screenWidth, ShareData.m_screenHeight, Bitmap.Config.ARGB_8888);
	}

	/** for showing: no side longer than maxSize */
	public static Bitmap DecodeShowImage(Activity activity, Object res, int rotation, float ratio, int flip, int maxSize)
	{
		return MakeBmpV2.DecodeImage(activity, res, rotation, flip, ratio, maxSize, maxSize, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Decodes a file with opts (which may ask for the bounds only).
	 * @param rotate turn the image by its EXIF orientation
	 * @param retry  decode again at half size when memory runs out
	 */
	public static Bitmap DecodeFile(boolean rotate, String path, BitmapFactory.Options opts, boolean retry)
	{
		if(path == null)
		{
			return null;
		}
		if(opts == null)
		{
			opts = new BitmapFactory.Options();
		}
		Bitmap bmp;
		try
		{
			bmp = BitmapFactory.decodeFile(path, opts);
		}
		catch(OutOfMemoryError e)
		{
			if(!retry)
			{
				throw e;
			}
			opts.inSampleSize = Math.max(1, opts.inSampleSize) * 2;
			bmp = BitmapFactory.decodeFile(path, opts);
		}
		if(bmp != null && rotate)
		{
			int[] info = CommonUtils.GetImgInfo(path);
			Bitmap turned = MakeBmpV2.CreateBitmapV2(bmp, info[0], info[1], -1, -1, -1, bmp.getConfig());
			if(turned != bmp)
			{
				bmp.recycle();
			}
			bmp = turned;
		}
		return bmp;
	}
}
