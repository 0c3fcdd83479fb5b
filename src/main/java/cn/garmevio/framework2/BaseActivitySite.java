/*
 * Maps a site class to its host activity and carries that class through the start intent, so the
 * activity can rebuild the site.
 */
package cn.garmevio.framework2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * The site of a BaseFrameworkActivity: names the activity that hosts it and is rebuilt by that
 * activity from the class put in its start intent (BaseFrameworkActivity.SITE_CLASS_KEY).
 * Subclasses need a public no-arg constructor.
 */
public abstract class BaseActivitySite implements Serializable
{
	/**
	 * Fixed version id for Java serialization.
	 */
	private static final long serialVersionUID = 1L;

	public abstract Class<? extends Activity> getActivityClass();

	/**
	 * Points the intent at the site's activity and records the site class for InitData. A site
	 * that cannot be made leaves the intent's component as it was.
	 */
	public static void setClass(Intent intent, Context context, Class<? extends BaseActivitySite> siteClass)
	{
		try
		{
			// Builds a throwaway instance only to ask for its activity class; an abstract class, a
			// missing no-arg constructor or a throwing getActivityClass all land in the catch.
			intent.setClass(context, siteClass.newInstance().getActivityClass());
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		// Runs even when the lookup failed; a Class is Serializable, so it fits in the extras.
		intent.putExtra(BaseFrameworkActivity.SITE_CLASS_KEY, siteClass);
	}
}
