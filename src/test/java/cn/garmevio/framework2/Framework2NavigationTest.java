/*
 * Tests site navigation inside a framework activity. Three sites build pages that append every
 * lifecycle call to one shared log, and each step compares that log with the exact expected calls
 * and then clears it. The tests cover open, popup and close popup, back, back-and-open, clearing
 * the back link, a root back that finishes the activity, and a popup request queued while a page
 * animation runs.
 */
package cn.garmevio.framework2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Job: site navigation through Framework2 inside a BaseFrameworkActivity. */
@RunWith(RobolectricTestRunner.class)
public class Framework2NavigationTest
{
	/**
	 * The log is static because pages are created by the framework, not by the test. It is cleared
	 * before each test and after each assertLog.
	 */
	static final List<String> LOG = new ArrayList<>();

	public static class HostActivity extends BaseFrameworkActivity<BaseActivitySite>
	{
		@Override
		protected String getAppPackName(Context context)
		{
			return "com.elnenor.camera21lite";
		}
	}

	/**
	 * The page's name tags every entry. SetData also records the key set of its parameters, or
	 * nothing when they are null.
	 */
	public static class LogPage extends IPage
	{
		final String name;

		LogPage(Context context, BaseSite site, String name)
		{
			super(context, site);
			this.name = name;
		}

		@Override
		public void SetData(HashMap<String, Object> params)
		{
			LOG.add(name + ".SetData" + (params == null ? "" : params.keySet()));
		}

		@Override
		public void onPageResume()
		{
			LOG.add(name + ".onPageResume");
		}

		@Override
		public void onBackResult(int id, HashMap<String, Object> params)
		{
			LOG.add(name + ".onBackResult" + id);
		}

		@Override
		public void onPageResult(int id, HashMap<String, Object> params)
		{
			LOG.add(name + ".onPageResult" + id);
		}

		@Override
		public void onClose()
		{
			LOG.add(name + ".onClose");
		}

		@Override
		public void onBack()
		{
			// Back is logged first and then passed to the hosting activity, which is reached as
			// the page's context, so that key handling ends in the framework's own back step.
			LOG.add(name + ".onBack");
			((IFramework)getContext()).SITE_Back(getContext(), null);
		}
	}

	public static class SiteA extends BaseSite
	{
		public SiteA() { super(1); }

		@Override
		public IPage MakePage(Context context) { return new LogPage(context, this, "A"); }
	}

	public static class SiteB extends BaseSite
	{
		public SiteB() { super(2); }

		@Override
		public IPage MakePage(Context context) { return new LogPage(context, this, "B"); }
	}

	public static class SiteC extends BaseSite
	{
		public SiteC() { super(3); }

		@Override
		public IPage MakePage(Context context) { return new LogPage(context, this, "C"); }
	}

	private HostActivity act;

	@Before
	public void setUp()
	{
		LOG.clear();
		act = Robolectric.buildActivity(HostActivity.class).setup().get();
	}

	private static HashMap<String, Object> params(String key)
	{
		HashMap<String, Object> map = new HashMap<>();
		map.put(key, 1);
		return map;
	}

	/**
	 * Sends both key down and key up, so the activity sees one whole back press.
	 */
	private void pressBack()
	{
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Lists the ids of the sites on the current stack, from bottom to top.
	 */
	private List<Integer> ids()
	{
		List<Integer> ids = new ArrayList<>();
		for(BaseSite site : act.GetCurrentSiteList())
		{
			ids.add(site.m_id);
		}
		return ids;
	}

	private void assertLog(String... expected)
	{
		assertEquals(Arrays.asList(expected), LOG);
		LOG.clear();
	}

	@Test
	public void openPopupClosePopupAndBackCallThePagesInOrder()
	{
		act.SITE_Open(act, SiteA.class, params("a"), 0);
		assertLog("A.SetData[a]", "A.onPageResume");

		act.SITE_Popup(act, SiteB.class, params("b"), 0);
		assertEquals(1, act.GetCurrentIndex());
		assertLog("B.SetData[b]", "B.onPageResume");

		// The page below the popup was kept: it gets the result, not its data again.
		act.SITE_ClosePopup(act, params("r"), 0);
		assertEquals(0, act.GetCurrentIndex());
		// Closing the popup closes B. A is told the closed site's id (2) as a back result,
		// resumes, and then gets a page result with the same id.
		assertLog("B.onClose", "A.onBackResult2", "A.onPageResume", "A.onPageResult2");

		act.SITE_Open(act, SiteC.class, null, 0);
		// Opening C replaces A's page, so A closes, but A stays below C in the site list.
		assertEquals(Arrays.asList(1, 3), ids());
		assertLog("A.onClose", "C.SetData", "C.onPageResume");

		pressBack();
		assertEquals(Arrays.asList(1), ids());
		// Back from C rebuilds A: it gets the back result for site 3 and then its first parameters
		// again, [a].
		assertLog("C.onBack", "C.onClose", "A.onBackResult3", "A.SetData[a]", "A.onPageResume");

		// Back on the last root site finishes the activity.
		pressBack();
		assertTrue(act.isFinishing());
	}

	@Test
	public void backAndOpenThenClearBackLink()
	{
		act.SITE_Open(act, SiteA.class, null, 0);
		act.SITE_Open(act, SiteB.class, null, 0);
		act.SITE_Open(act, SiteC.class, null, 0);
		// From A, B, C, going back to A and then opening B leaves the stack as ids 1, 2.
		act.SITE_BackAndOpen(act, SiteA.class, SiteB.class, params("x"), 0);
		assertEquals(Arrays.asList(1, 2), ids());

		act.SITE_Popup(act, SiteC.class, null, 0);
		// Clearing the back link drops everything below the popup, so only C remains, at index 0.
		act.SITE_ClearBackLink(act, null);
		assertEquals(0, act.GetCurrentIndex());
		assertEquals(Arrays.asList(3), ids());
		LOG.clear();

		pressBack();
		// With nothing left to go back to, C's back finishes the activity, and no close or result
		// step is logged.
		assertLog("C.onBack");
		assertTrue(act.isFinishing());
	}

	@Test
	public void requestDuringAnimationIsQueuedUntilItEnds()
	{
		act.SITE_Open(act, SiteA.class, null, 0);
		// Opening with a translate animation leaves a transition running. The popup requested
		// right after it is held, not run: the index stays 0 and B has no data yet.
		act.SITE_Open(act, SiteC.class, null, Framework2.ANIM_TRANSLATION_LEFT);
		act.SITE_Popup(act, SiteB.class, null, 0);
		assertEquals(0, act.GetCurrentIndex());
		assertFalse(LOG.contains("B.SetData"));

		// Letting one second of looper time pass ends the animation, after which the queued popup
		// runs. B ends up on top at index 1, and A's close comes before B's data.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, act.GetCurrentIndex());
		assertTrue(act.GetTopPage() instanceof LogPage && ((LogPage)act.GetTopPage()).name.equals("B"));
		assertTrue(LOG.indexOf("A.onClose") < LOG.indexOf("B.SetData"));
	}
}
