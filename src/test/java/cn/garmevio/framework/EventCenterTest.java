/*
 * Checks the static event hub. Listeners are called later, on the main looper, not during
 * sendEvent. A listener added with the priority flag is called first, and adding the same listener
 * twice still calls it once. Because listeners are held statically, every test clears them
 * afterwards.
 */
package cn.garmevio.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventCenterTest
{
	@After
	public void tearDown()
	{
		// Listeners are static and would otherwise leak into the next test.
		EventCenter.removeAllListener();
	}

	@Test
	public void eventsArriveLaterOnTheMainLooperInListenerOrder()
	{
		List<String> got = new ArrayList<>();
		EventCenter.OnEventListener late = (type, params) -> got.add("late" + type + params[0]);
		EventCenter.OnEventListener early = (type, params) -> got.add("early" + type + params[0]);
		EventCenter.addListener(late);
		// The second add of the same listener does not lead to a second call, as the two-entry log
		// below shows.
		EventCenter.addListener(late);
		EventCenter.addListener(early, true);

		EventCenter.sendEvent(400, "x");
		// An event of type 0 reaches no listener: nothing in the log ever mentions "dropped".
		EventCenter.sendEvent(0, "dropped");
		assertTrue(got.isEmpty());

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("early400x", "late400x"), got);

		EventCenter.removeListener(late);
		EventCenter.sendEvent(401, "y");
		shadowOf(Looper.getMainLooper()).idle();
		// After late is removed, only early records the next event, so the log grows from 2
		// entries to 3.
		assertEquals("early401y", got.get(2));
		assertEquals(3, got.size());
	}
}
