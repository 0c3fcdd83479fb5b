/*
 * Picks three face landmarks from a normalized, interleaved x/y array and derives a normalized
 * anchor point between them, mirrored when `flip` is set.
 */
package com.elnenor.edit.widget.portrait;

public class LandmarkUtils
{
	/**
	 * Point k sits at indices 2k and 2k+1. Without flip this picks points 0, 11 and 23, with flip
	 * points 2, 15 and 29, so `pos` needs at least 60 values.
	 */
	static public float[] selectKeyPoints(float[] pos, boolean flip)
	{
		float[] key_pos = new float[6];
		if (!flip)
		{
			key_pos[0] = pos[0];
			key_pos[1] = pos[1];
			key_pos[2] = pos[22];
			key_pos[3] = pos[23];
			key_pos[4] = pos[46];
			key_pos[5] = pos[47];
		}
		else
		{
			key_pos[0] = pos[4];
			key_pos[1] = pos[5];
			key_pos[2] = pos[30];
			key_pos[3] = pos[31];
			key_pos[4] = pos[58];
			key_pos[5] = pos[59];
		}
		return key_pos;
	}

	/**
	 * Anchor x is the midpoint of the first two key points, shifted by |l_kou/5 * cos(k_p)|: right
	 * normally, left when flipped. Anchor y averages the second key point's y with the midpoint of
	 * the first and third, e.g. (160 + (100+300)/2) / 2 = 180. Pixel values are truncated to int
	 * before converting back.
	 */
	static public float[] computeAnchorPoint(float[] pos, int width, int height, boolean flip)
	{
		float[] anchor_pos = new float[2];

		// 关键点换算为像素坐标
		int[] key_pos = new int[6];
		float[] pos_keys = selectKeyPoints(pos, flip);
		for (int i = 0; i < 3; i++)
		{
			key_pos[i * 2 + 0] = (int)(pos_keys[i * 2 + 0] * width);
			key_pos[i * 2 + 1] = (int)(pos_keys[i * 2 + 1] * height);
		}

		// 第 13、17 点的像素坐标
		int[] point13 = new int[]{ (int)(pos[13 * 2 + 0] * width), (int)(pos[13 * 2 + 1] * height) };
		int[] point17 = new int[]{ (int)(pos[17 * 2 + 0] * width), (int)(pos[17 * 2 + 1] * height) };

		// 第二个关键点到 13 点（翻转时为 17 点）的距离
		double l_kou = 0;
		if (!flip)
			l_kou = Math.sqrt((key_pos[2] - point13[0]) * (key_pos[2] - point13[0]) + (key_pos[3] - point13[1]) * (key_pos[3] - point13[1]));
		else
			l_kou = Math.sqrt((key_pos[2] - point17[0]) * (key_pos[2] - point17[0]) + (key_pos[3] - point17[1]) * (key_pos[3] - point17[1]));

		// 13 点指向 17 点的角度
		double k_p = Math.atan2(point17[1] - point13[1], point17[0] - point13[0]);

		int[] crease_pos = new int[2];
		if (true == flip)
			crease_pos[0] = (int)((key_pos[0] + key_pos[2]) / 2.0 - Math.abs(l_kou / 5.0 * Math.cos(k_p)));
		else
			crease_pos[0] = (int)((key_pos[0] + key_pos[2]) / 2.0 + Math.abs(l_kou / 5.0 * Math.cos(k_p)));
		crease_pos[1] = (int)((key_pos[3] + ((key_pos[1] + key_pos[5]) / 2.0)) / 2.0);

		// 换算回归一化坐标
		anchor_pos[0] = crease_pos[0] / (float)width;
		anchor_pos[1] = crease_pos[1] / (float)height;

		return anchor_pos;
	}
}
