/*
 * Shrinks a touched view while it is pressed and grows it back on release. The press animation
 * runs on down. An up inside the view runs moveAnimator, and onRelease fires only when that
 * animation ends. An up outside, or a cancel, runs cancelAnimator instead. While either restore
 * animation runs, touchEnabled is false and touches are refused. One instance may serve several
 * views but tracks only one at a time.
 */
package com.elnenor.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public abstract class TouchScaleListener implements View.OnTouchListener
{

	protected View targetView;
	protected int viewWidth;
	protected int viewHeight;
	protected float pressedScale = 0.85f;
	protected int clickDuration = 80;
	protected int touchDuration = 80;
	protected Rect bounds;

	protected boolean touchEnabled = true;
	protected boolean pressed = false;

	/**
	 * A copy of the up event is held until moveAnimator ends, then recycled there.
	 */
	private MotionEvent pendingEvent; //保存动画正在播放告一段落的时候没来得及处理的ACTION_UP事件

	protected ValueAnimator.AnimatorUpdateListener scaleUpdateListener = new ValueAnimator.AnimatorUpdateListener()
	{
		@Override
		public void onAnimationUpdate(ValueAnimator valueAnimator)
		{
			float value = (float)valueAnimator.getAnimatedValue();
			targetView.setScaleX(value);
			targetView.setScaleY(value);
		}
	};

	/**
	 * Field initializers run in order, so pressedScale is already 0.85 here. Changing pressedScale
	 * later does not alter this end value.
	 */
	protected ValueAnimator pressAnimator = ValueAnimator.ofFloat(1f, pressedScale);

	protected ValueAnimator moveAnimator;
	protected ValueAnimator cancelAnimator;

	public TouchScaleListener()
	{
		pressAnimator.setDuration(touchDuration);
		pressAnimator.addUpdateListener(scaleUpdateListener);

		moveAnimator = ValueAnimator.ofFloat(pressedScale, 1f);
		moveAnimator.setDuration(touchDuration);
		moveAnimator.addUpdateListener(scaleUpdateListener);
		moveAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				touchEnabled = false;
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				onRelease(targetView, pendingEvent);
				if(pendingEvent != null) pendingEvent.recycle();
				pendingEvent = null;
				touchEnabled = true;
			}
		});
		moveAnimator.setInterpolator(new DecelerateInterpolator());

		cancelAnimator = ValueAnimator.ofFloat(pressedScale, 1f);
		cancelAnimator.setDuration(touchDuration);
		cancelAnimator.addUpdateListener(scaleUpdateListener);
		cancelAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				touchEnabled = false;
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				pendingEvent = null;
				touchEnabled = true;
			}
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		if(!touchEnabled) return false;
		// While one view is pressed, touches on other views sharing this listener are refused.
		if(targetView != view && pressed) return false;
		targetView = view;

		switch(motionEvent.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				handlePress(motionEvent);
				break;
			case MotionEvent.ACTION_MOVE:
				handleMove(motionEvent);
				break;
			case MotionEvent.ACTION_UP:
				handleRelease(motionEvent);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				handleCancel(motionEvent);
				break;
		}
		return true;
	}

	protected void handlePress(MotionEvent event)
	{
		targetView.setPressed(true);
		pressed = true;
		// Bounds are taken at press time in view-local coordinates, which is the space event x and
		// y are in.
		viewWidth = targetView.getWidth();
		viewHeight = targetView.getHeight();
		bounds = new Rect(0, 0, viewWidth, viewHeight);
		onPress(targetView, event);
		pressAnimator.start();
	}

	protected void handleMove(MotionEvent event)
	{
		onMove(targetView, event);
	}

	protected void handleRelease(MotionEvent event)
	{
		targetView.setPressed(false);
		pressed = false;
		if(isInside((int)event.getX(), (int)event.getY()))
		{
			if(pressAnimator.isRunning())
			{
				pressAnimator.cancel();
			}
			// The framework reuses the event after dispatch, so a copy is kept for the delayed
			// onRelease.
			pendingEvent = MotionEvent.obtain(event);
			animateRestore(targetView);
		}
		else
		{
			onReleaseOutside(targetView, event);
			if(pressAnimator.isRunning())
			{
				pressAnimator.cancel();
			}
			// The duration shrinks with the distance left to travel. At scale 0.9,
			// (1-0.9)/(1-0.85) is about 0.667, giving 53 ms. A finished press at 0.85 gives the
			// full 80 ms.
			cancelAnimator.setDuration((int)(touchDuration * (1 - targetView.getScaleX()) / (1 - pressedScale)));
			cancelAnimator.setFloatValues(targetView.getScaleX(), 1f);
			cancelAnimator.start();
		}
	}

	protected void handleCancel(MotionEvent event)
	{
		onReleaseOutside(targetView, event);
		targetView.setPressed(false);
		pressed = false;
		if(pressAnimator.isRunning())
		{
			pressAnimator.cancel();
		}
		cancelAnimator.setDuration((int)(touchDuration * (1 - targetView.getScaleX()) / (1 - pressedScale)));
		cancelAnimator.setFloatValues(targetView.getScaleX(), 1f);
		cancelAnimator.start();
	}

	protected void animateRestore(View targetView)
	{
		moveAnimator.setFloatValues(targetView.getScaleX(), 1f);
		// The timing rule is the same as for cancel, but based on clickDuration.
		moveAnimator.setDuration((int)(clickDuration * (1 - targetView.getScaleX()) / (1 - pressedScale)));
		moveAnimator.start();
	}

	protected Boolean isInside(int x, int y)
	{
		return bounds.contains(x, y);
	}

	public abstract void onPress(View v, MotionEvent event);

	public abstract void onMove(View v, MotionEvent event);

	/**
	 * Called for an up outside the view and for a cancel, before the restore animation.
	 */
	public abstract void onReleaseOutside(View v, MotionEvent event);

	/**
	 * Called at the end of the inside-release animation, with the copied up event.
	 */
	public abstract void onRelease(View v, MotionEvent event);
}
