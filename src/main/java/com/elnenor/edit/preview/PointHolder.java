/*
 * Holds one mutable coordinate point, allocated on construction so it never starts out null.
 */
package com.elnenor.edit.preview;

import android.graphics.Point;

/**
 * 记录点坐标的实体
 */
public class PointHolder
{
	public PointHolder()
	{
		position = new Point();
	}

	public Point position;	//坐标
}
