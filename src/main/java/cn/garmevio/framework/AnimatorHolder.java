/*
 * Abstract transition hook: subclasses implement doAnimation and may override getAddType.
 */
package cn.garmevio.framework;

import android.view.View;

/**
 * A page transition handed to Framework2. doAnimation animates the old and new page views and
 * reports start and end through the listener; Framework2 finishes the jump on OnAnimationEnd.
 * getAddType tells where the new page view is added (see Framework2's SITE_RAW_* methods).
 */
public abstract class AnimatorHolder
{
	public enum AddType
	{
		normal, pre, last
	}

	public interface AnimatorListener
	{
		void OnAnimationStart();

		void OnAnimationEnd();
	}

	public AddType getAddType()
	{
		// Default placement; a subclass overrides this to return pre or last.
		return AddType.normal;
	}

	/**
	 * An implementation has to call OnAnimationEnd for Framework2 to finish the jump.
	 */
	public abstract void doAnimation(View oldPage, View newPage, AnimatorListener listener);
}
