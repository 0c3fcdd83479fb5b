/*
 * Drives OneShotTransition on the main looper and records its listener calls in order.
 * startIfReady and updateProgress decide from the elapsed time and the frame length whether the
 * transition plays, and stop and resume turn starting off and on. The last test checks the fill
 * colours that TransitionHelper passes through setParams.
 */
package app.transition.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransitionDriverTest
{
	private final List<String> events = new ArrayList<>();

	/**
	 * Every transition made here appends its listener calls to the shared events list.
	 */
	private OneShotTransition NewTransition()
	{
		OneShotTransition t = new OneShotTransition(RuntimeEnvironment.getApplication(), Looper.getMainLooper());
		t.setListener(new TransitionDriver.TransitionListener()
		{
			@Override public void onStart() { events.add("start"); }
			@Override public void onStop() { events.add("stop"); }
			@Override public void onEnd() { events.add("end"); }
			@Override public void onRelease() { events.add("release"); }
		});
		return t;
	}

	/** The one-shot transition starts in the last 500 ms of a frame and, run out, reports end then stop. */
	@Test
	public void oneShotStartsInTheLastStretchAndReportsEndThenStop()
	{
		OneShotTransition t = NewTransition();
		// At 2400 of 3000, 600 ms remain, more than the 500 ms window; at 2600, 400 ms remain, so
		// the transition starts.
		assertFalse(t.startIfReady(2400, 3000));
		assertTrue(t.startIfReady(2600, 3000));
		// already playing: not started again
		assertFalse(t.startIfReady(2700, 3000));

		// 700 ms on the looper is more than the 400 ms that were left, so the transition runs out.
		ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS);
		// disabled, so its ticks apply no progress: only the end notices arrive
		assertEquals(List.of("end", "stop"), events);
	}

	/** A seek near a frame's end plays the rest of the transition; stop resets it to 0. */
	@Test
	public void seekSetsProgressFromTimeLeftAndStopResets()
	{
		OneShotTransition t = NewTransition();
		// Enabled, so updateProgress takes effect.
		t.enabled = true;
		// At 2800 of 3000, 200 ms remain, so the transition plays; the only listener call is
		// release.
		t.updateProgress(0, 2800, 3000);
		assertTrue(t.playing);
		assertEquals(List.of("release"), events);

		// At 1000 of 3000, 2000 ms remain, which is outside the window, so the transition stops
		// playing.
		t.updateProgress(0, 1000, 3000);
		assertFalse(t.playing);

		t.stop();
		// After stop, starting is refused even inside the window, until resume allows it again.
		assertFalse(t.startIfReady(2900, 3000));
		t.resume();
		assertTrue(t.startIfReady(2900, 3000));
	}

	@Test
	public void fillColourOnlyForStatesTwoAndThree()
	{
		final Object[] params = new Object[1];
		// setParams is overridden to record what TransitionHelper passes in.
		TransitionDriver t = new OneShotTransition(RuntimeEnvironment.getApplication(), Looper.getMainLooper())
		{
			@Override
			public void setParams(Object p)
			{
				params[0] = p;
			}
		};
		TransitionHelper.applyFillColor(t, 1);
		// State 1 passes nothing, so params stays null.
		assertEquals(null, params[0]);
		TransitionHelper.applyFillColor(t, 2);
		assertEquals(LinearTransition.BLACK_RGBA, params[0]);
		TransitionHelper.applyFillColor(t, 3);
		assertEquals(LinearTransition.WHITE_RGBA, params[0]);
		// State 4 counts as finished and state 2 does not.
		assertTrue(TransitionHelper.isFinishedState(4));
		assertFalse(TransitionHelper.isFinishedState(2));
	}
}
