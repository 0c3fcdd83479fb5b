/*
 * Checks that a page's cache path goes back into the shared pool when its site closes, so the next
 * request for an app path gets that same path again. A helper page records the path it was given
 * when it receives its data. A request with a suffix gets a different path ending in that suffix.
 */
package cn.garmevio.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.garmevio.framework2.Framework2NavigationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FileCacheMgrTest
{
	/**
	 * The static field keeps the path handed out while the page was live, so the test can compare
	 * it after the page has closed.
	 */
	public static class PathPage extends IPage
	{
		static String path;

		public PathPage(Context context, BaseSite site)
		{
			super(context, site);
		}

		@Override
		public void SetData(HashMap<String, Object> params)
		{
			path = FileCacheMgr.GetPagePath(this);
		}

		@Override
		public void onBack()
		{
		}
	}

	public static class PathSite extends BaseSite
	{
		public PathSite()
		{
			super(9);
		}

		@Override
		public IPage MakePage(Context context)
		{
			return new PathPage(context, this);
		}
	}

	@Test
	public void aClosedPagesPathsGoBackToThePool()
	{
		// The cache manager is initialised with the app cache directory before any site is opened,
		// because the page asks it for a path as soon as it gets its data.
		FileCacheMgr.Init(RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath(), true);
		Framework2NavigationTest.HostActivity act = Robolectric.buildActivity(Framework2NavigationTest.HostActivity.class).setup().get();
		act.SITE_Open(act, Framework2NavigationTest.SiteA.class, null, 0);
		act.SITE_Open(act, PathSite.class, null, 0);
		String pagePath = PathPage.path;

		// Going back closes the helper page. The very next plain path request returns the path
		// that page held.
		act.SITE_Back(act, null);
		assertEquals(pagePath, FileCacheMgr.GetAppPath());

		// A suffixed request gets a new path with that extension, not the pooled plain path.
		String jpg = FileCacheMgr.GetAppPath(".jpg");
		assertTrue(jpg.endsWith(".jpg"));
		assertNotEquals(FileCacheMgr.GetAppPath(), jpg);
		assertNull(FileCacheMgr.GetLinePath(RuntimeEnvironment.getApplication()));
	}
}
