/*
 * Subclasses implement the value getters, setSelectedValue, the three touch handlers and
 * drawSlider, while the base class routes events and draws. A gesture runs down, moves, then up or
 * cancel. Down resets the per-gesture change flag that hasValueChanged accumulates. currentValue
 * is the live value, and lastValue is the one settled by refreshValue, which compares against the
 * live value for change detection.
 */
package com.elnenor.edit.adjust;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base of the sliders: holds the config, the current and last value and the change listener,
 * keeps the paint and matrix it draws with, passes touches to the subclass (unless the events are locked) and draws through drawSlider.
 * Touch limits (setCanTouchMinValue / setCanTouchMaxValue) keep a touched value inside them.
 *
 * @param <C> the config type
 * @param <L> the value change listener type
 */
public abstract class SeekBarRefresher<C, L> extends View
{
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Matrix matrix = new Matrix();
	protected float currentValue;
	protected float lastValue;
	private C config;
	private L valueChangeListener;
	private boolean eventLock;
	/**
	 * Null means no limit on that side. Once set, a limit stays until clearTouchLimits.
	 */
	private Float touchMinValue;
	private Float touchMaxValue;
	/**
	 * Sticky for one gesture: set by any hasValueChanged call that sees a difference and cleared
	 * only on the next ACTION_DOWN.
	 */
	private boolean touchChanged;

	public SeekBarRefresher(Context context)
	{
		super(context);
	}

	public C getConfig()
	{
		return config;
	}

	public boolean hasConfig()
	{
		return config != null;
	}

	public void setConfig(C config)
	{
		this.config = config;
		// A new config takes effect by redrawing, so drawSlider must read its settings from
		// getConfig.
		refresh();
	}

	public L getValueChangeListener()
	{
		return valueChangeListener;
	}

	public void setValueChangeListener(L listener)
	{
		valueChangeListener = listener;
	}

	/**
	 * Whether the current touch has changed the value at any point since touch down (and there is
	 * a listener to tell), so its release is reported even where the last move left the value. A
	 * touched value beyond the touch limits is first brought back inside them.
	 */
	public boolean hasValueChanged()
	{
		// This changes currentValue as a side effect. For example, with limits 0..50 a touched 70
		// becomes 50, and if lastValue is 50 no change is recorded by this call.
		if (touchMaxValue != null && currentValue > touchMaxValue)
			currentValue = touchMaxValue;
		if (touchMinValue != null && currentValue < touchMinValue)
			currentValue = touchMinValue;
		touchChanged |= currentValue != lastValue;
		// A change is still remembered without a listener, but it is only reported once a listener
		// is set.
		return valueChangeListener != null && touchChanged;
	}

	public void setCanTouchMaxValue(float value)
	{
		touchMaxValue = value;
	}

	public void setCanTouchMinValue(float value)
	{
		touchMinValue = value;
	}

	public void clearTouchLimits()
	{
		touchMinValue = null;
		touchMaxValue = null;
	}

	/**
	 * While locked, touches are ignored.
	 */
	public void setEventLock(boolean lock)
	{
		eventLock = lock;
	}

	public void refresh()
	{
		invalidate();
	}

	/**
	 * Takes a value set with setSelectedValue as the settled one and redraws.
	 */
	public void refreshValue()
	{
		// After this, hasValueChanged sees no difference until the value moves again.
		lastValue = currentValue;
		refresh();
	}

	public void applySelectedValue()
	{
		refreshValue();
	}

	public void recycle()
	{
		// With no listener, hasValueChanged returns false from now on.
		valueChangeListener = null;
	}

	public abstract float getCurrentValue();

	public abstract float getLastValue();

	public abstract void setSelectedValue(float value);

	protected abstract void onTouchDown(MotionEvent event);

	protected abstract void onTouchMove(MotionEvent event);

	protected abstract void onTouchUp(MotionEvent event);

	protected abstract void drawSlider(Canvas canvas);

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false hands the whole gesture to the parent. A lock taken mid-gesture drops
		// the rest of it without an onTouchUp call.
		if (eventLock || !isEnabled())
			return false;
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// Stops a scrolling parent from taking over the drag once the finger is down on
				// the slider.
				getParent().requestDisallowInterceptTouchEvent(true);
				touchChanged = false;
				onTouchDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				onTouchMove(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Cancel is treated as release, so a subclass always gets onTouchUp to finish the
				// gesture.
				onTouchUp(event);
				break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Runs after the View's own background drawing, so the slider is drawn over it.
		drawSlider(canvas);
	}
}
