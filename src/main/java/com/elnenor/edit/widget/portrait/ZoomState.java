/*
 * Holds pan, per-axis scale, pivot, angle, rotation and view size for a displayed image, with
 * scale kept between `minScale` and `maxScale`.
 */
package com.elnenor.edit.widget.portrait;

import java.lang.reflect.Constructor;

public class ZoomState extends ImageHolder
{
	public float panX;
	public float panY;
	public float scaleX = 1;
	public float scaleY = 1;
	public float maxScale = 2;
	public float defaultScale = 1;
	public float minScale = .5f;
	public int viewWidth;
	public int viewHeight;
	public float pivotX;
	public float pivotY;
	public float angle = 0;
	public float rotation;

	/**
	 * Clamps each axis independently; with the default limits, 3 becomes 2 and 0.2 becomes 0.5.
	 * Changing the limits later does not re-clamp the current scale.
	 */
	public void setScale(float scaleX, float scaleY)
	{
		if (scaleX > maxScale)
			this.scaleX = maxScale;
		else if (scaleX < minScale)
			this.scaleX = minScale;
		else
			this.scaleX = scaleX;
		if (scaleY > maxScale)
			this.scaleY = maxScale;
		else if (scaleY < minScale)
			this.scaleY = minScale;
		else
			this.scaleY = scaleY;
	}

	/**
	 * Copies every field, including limits, id and tag. bitmap is shared, not duplicated.
	 */
	public void copyFrom(ZoomState state)
	{
		this.bitmap = state.bitmap;
		this.panX = state.panX;
		this.panY = state.panY;
		this.scaleX = state.scaleX;
		this.scaleY = state.scaleY;
		this.viewWidth = state.viewWidth;
		this.viewHeight = state.viewHeight;
		this.pivotX = state.pivotX;
		this.pivotY = state.pivotY;
		this.angle = state.angle;
		this.rotation = state.rotation;
		this.maxScale = state.maxScale;
		this.defaultScale = state.defaultScale;
		this.minScale = state.minScale;
		this.id = state.id;
		this.tag = state.tag;
	}

	/**
	 * Creates an instance of the runtime class through its public no-arg constructor, so
	 * subclasses copy as their own type. If construction fails, the error is printed and null is
	 * returned. Only fields copied by `copyFrom` are set on the new instance.
	 */
	public Object copy()
	{
		ZoomState clone = null;
		try
		{
			Class<?> cls = this.getClass();
			Constructor<?> constructor = cls.getConstructor();
			clone = (ZoomState) constructor.newInstance();
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		if (null != clone)
			clone.copyFrom(this);
		return clone;
	}
}
