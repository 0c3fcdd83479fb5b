/*
 * Adapts SwitchView to a listener that receives the view first, and manages the track tint. Every
 * animateOff applies offTint after the switch has turned off. Every animateOn clears the tint
 * before it turns on. Because setSwitchStatusWithoutCB goes through these same overrides, the tint
 * follows both user and silent changes.
 */
package com.elnenor.setting.CustomView;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import com.elnenor.setting.widget.SwitchView;

/**
 * The settings SwitchView with the listener form the camera head and the video watermark page use:
 * SwitchListener(view, isOpen), setSwitchStatusWithoutCB and an off-track colour (setColor_bg).
 */
public class SwitchButton extends SwitchView
{
	public interface SwitchListener
	{
		void onSwitchChanged(View view, boolean isOpen);
	}

	/**
	 * Null until setColor_bg is called, so animateOff applies a null tint before then.
	 */
	private ColorStateList offTint;

	public SwitchButton(Context context)
	{
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnSwitchListener(final SwitchListener listener)
	{
		// A null listener clears SwitchView's listener instead of wrapping null. A non-null one
		// gets the view and state in its own argument order.
		setOnSwitchChangeListener(listener == null ? null : new SwitchChangeAdapter()
		{
			@Override
			public void onSwitchChangedWithView(boolean isOn, SwitchView view)
			{
				listener.onSwitchChanged(view, isOn);
			}
		});
	}

	/** Sets the state with no listener call. */
	public void setSwitchStatusWithoutCB(boolean on)
	{
		switchOn = true;
		if(on)
		{
			// The call goes through the overrides below, so the track tint follows the new state
			// as well.
			animateOn(false);
		}
		else
		{
			animateOff(false);
		}
	}

	/** The track colour while off. */
	public void setColor_bg(int color)
	{
		offTint = ColorStateList.valueOf(color);
		// Applied now only while off. When on, the new tint waits for the next animateOff.
		if(!getSwitchState())
		{
			container.setBackgroundTintList(offTint);
		}
	}

	@Override
	public void animateOn(boolean notify)
	{
		// Cleared before the super call, so the on state shows the track's own background.
		container.setBackgroundTintList(null);
		super.animateOn(notify);
	}

	@Override
	public void animateOff(boolean notify)
	{
		super.animateOff(notify);
		// Tinted after the super call has switched the view off.
		container.setBackgroundTintList(offTint);
	}
}
