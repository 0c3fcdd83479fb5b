/*
 * Exposes native blur and mask routines that take an Android Bitmap plus geometry and strength
 * parameters and return an int. The static initializer calls ProcessorV2.Init() when the class
 * loads, so it has run before any native method here is first called.
 */
package com.elnenor.blur;

import android.graphics.Bitmap;

import cn.garmevio.imagecore.ProcessorV2;

public class GaussBlur2019
{

	static{
		// Runs once, at class initialization, ahead of the first native call made through this
		// class.
		ProcessorV2.Init();
	}

	public static native int blur(Bitmap bitmap, double r, int degree);

	public static native int linearMask(Bitmap bitmap, int outerRadius, int innerRadius, float angle, int centerX, int centerY);

	public static native int linearBlur(Bitmap bitmap, int outerRadius, int innerRadius, float angle, int centerX, int centerY, int shadow, int deploid);

	public static native int circleMask(Bitmap bitmap, int innerRadius, int outerRadius, int centerX, int centerY);

	public static native int circleBlur(Bitmap bitmap, int innerRadius, int outerRadius, int centerX, int centerY, int shadow, int deploid);

}
