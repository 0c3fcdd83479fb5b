/*
 * Declares static native face-detection entry points; a matching native library must be loaded
 * before any call.
 */
package cn.garmevio.image;

import android.graphics.Bitmap;

public class facedetectNative
{
	public static native boolean Init(String xml_path);
	public static native void init_and_detect(Bitmap bt, float[] points, int[] info, int cur_frame);
	public static native int InitImgPro();
}
