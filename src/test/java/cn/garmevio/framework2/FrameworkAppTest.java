/*
 * Checks the app-wide session tracker. It detects the first run from stored preferences and
 * follows the current activity and framework through lifecycle callbacks. A session continues if
 * the app comes back within the quit duration; otherwise the session is ended and its stop time is
 * kept as the last run time. A second tracker, standing for a new process, reads the stored
 * first-run time and is not a first run.
 */
package cn.garmevio.framework2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.elnenor.framework.LiteFrameworkApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Job: session and first-run tracking in FrameworkApp. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkAppTest
{
	@Test
	public void tracksFirstRunSessionsAndTheCurrentActivity()
	{
		Application app = RuntimeEnvironment.getApplication();
		// The application's own tracker (MyApplication registers it) shares the preferences: take
		// it off so the tracker under test sees the first activity alone.
		app.unregisterActivityLifecycleCallbacks(LiteFrameworkApp.getLiteApp().mActivityLifecycleCallback);
		FrameworkApp fw = new FrameworkApp();
		// onCreate is called with the application, and the lifecycle callbacks let the tracker see
		// the activity built next.
		fw.onCreate(app);

		ActivityController<Framework2NavigationTest.HostActivity> ctrl = Robolectric.buildActivity(Framework2NavigationTest.HostActivity.class).setup();
		assertTrue(fw.IsFirstRun());
		long firstRun = fw.GetFirstRunTime();
		assertSame(ctrl.get(), fw.getActivity());
		assertSame(ctrl.get(), fw.getFramework());
		long sessionStart = fw.GetRunTime();
		assertTrue(sessionStart > 0);

		// Back within the quit duration: the same session goes on.
		ctrl.pause().stop();
		// Ten seconds away is expected to be within the quit duration, so the session start time
		// does not change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		ctrl.restart().resume();
		assertEquals(sessionStart, fw.GetRunTime());

		// Away longer than the quit duration: the session ends and the next start opens a new one.
		ctrl.pause().stop();
		long stopTime = fw.GetStopRunTime();
		// Waiting one second past the quit duration ends the session: the run time drops to 0, and
		// the stop time becomes the last run time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(fw.GetQuitDuration() + 1000));
		assertEquals(0, fw.GetRunTime());
		assertEquals(stopTime, fw.GetLastRunTime());
		ctrl.restart().resume();
		// The resumed activity starts a new session, so its start comes after the stored stop
		// time.
		assertTrue(fw.GetRunTime() > stopTime);

		ctrl.pause().stop().destroy();
		assertNull(fw.getActivity());
		assertNull(fw.getFramework());

		// A new process keeps the stored first-run time and is not a first run.
		FrameworkApp next = new FrameworkApp();
		next.onCreate(app);
		Robolectric.buildActivity(Framework2NavigationTest.HostActivity.class).setup();
		assertFalse(next.IsFirstRun());
		assertEquals(firstRun, next.GetFirstRunTime());
	}
}
