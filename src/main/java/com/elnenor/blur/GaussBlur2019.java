package com.elnenor.blur;

import android.graphics.Bitmap;

import cn.garmevio.imagecore.ProcessorV2;

/**
 * Static wrappers around native blur and mask routines that take the target bitmap as an argument.
 */
public class GaussBlur2019
{

	static{
		// Runs once when the class loads, so the native library is ready before any of the native
		// methods below is called.
		ProcessorV2.Init();
	}

	public static native int blur(Bitmap bitmap, double r, int degree);

	public static native int linearMask(Bitmap bitmap, int start_x, int start_y, float angle, int end_x, int end_y);

	public static native int linearBlur(Bitmap bitmap, int start_x, int start_y, float angle, int width, int height, int shadow, int deploid);

	public static native int circleMask(Bitmap bitmap, int x, int y, int hollow_r, int radius);

	public static native int circleBlur(Bitmap bitmap, int x, int y, int hollow_r, int radius_x, int radius_y, int deploid);

}
