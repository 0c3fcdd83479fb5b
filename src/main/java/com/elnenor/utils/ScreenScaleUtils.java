/*
 * Scales a size from a design layout to this screen by the ratio of the real screen size to the
 * design size. 1.0f forces float division, and +0.5 rounds positive results to nearest. For
 * example, scaleByWidth720(100) on a 1080-wide screen gives 150.
 */
package com.elnenor.utils;

import cn.garmevio.tianutils.ShareData;

/**
 * Describe：按设计稿上的宽高的比例缩放
 */
public class ScreenScaleUtils
{
	/**
	 * 按设计稿上的高度比例1280的比例缩放
	 */
	public static int scaleByHeight1280(int scaleHeight)
	{
		return (int)(1.0f * scaleHeight * ShareData.m_screenRealHeight / 1280 + 0.5f);
	}

	/**
	 * 按设计稿上的宽度比例1920的宽高比例缩放
	 */
	public static int scaleByWidth1920Ratio(int scaleFrom1920)
	{
		// Width times 16/9 stands in for a 16:9 height. On a 1080-wide screen that is 1920, so the
		// value comes back unchanged.
		return (int)(1.0f * scaleFrom1920 * ShareData.m_screenRealWidth * 16 / 9 / 1920 + 0.5f);
	}


	/**
	 * 按设计稿上的高度比例1920的比例缩放
	 */
	public static int scaleByHeight1920(int scaleHeight)
	{
		return (int)(1.0f * scaleHeight * ShareData.m_screenRealHeight / 1920 + 0.5f);
	}


	public static int scaleByWidth720(int scaleWidth)
	{
		return (int)(1.0f * scaleWidth * ShareData.m_screenRealWidth / 720 + 0.5f);
	}

	public static int scaleByWidth1080(int scaleWidth)
	{
		return (int)(1.0f * scaleWidth * ShareData.m_screenRealWidth / 1080 + 0.5f);
	}

}
