/*
 * Gives OnAnimationClickListener a fixed press scale of 0.85 with 80 ms animations. The
 * constructor pushes the getter values, so subclasses change them by overriding. Overrides run
 * before subclass fields are set, so they must not read those fields.
 */
package com.elnenor.utils;

import cn.garmevio.utils.OnAnimationClickListener;

public abstract class ScaleClickListener extends OnAnimationClickListener
{
	public ScaleClickListener()
	{
		super();
		setTouchScale(getTouchScale());
		setClickDuration(getClickDuration());
		setTouchDuration(getTouchDuration());
	}


	//按下的放大比例
	public float getTouchScale()
	{
		return 0.85f;
	}

	//动画播放时长（恢复
	public int getClickDuration()
	{
		return 80;
	}

	//动画播放时长（按下
	public int getTouchDuration()
	{
		return 80;
	}

}
