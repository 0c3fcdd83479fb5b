/*
 * Checks TweenLite's timed positions by moving Robolectric's system clock, which the tween reads,
 * instead of waiting. One test eases from 0 to 100 over 400 ms and samples it mid-way and at the
 * end, then asks for precomputed frames. The other starts a fling with a given speed and
 * deceleration and checks that it stops exactly at its target.
 */
package cn.garmevio.transitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The list and preview animations read these tweens frame by frame. */
@RunWith(RobolectricTestRunner.class)
public class TweenLiteTest
{
	@Test
	public void easedTweenReachesEndAtItsDuration()
	{
		TweenLite tween = new TweenLite();
		tween.Init(0, 100, 400);
		tween.M1Start(18);
		// Advancing ShadowSystemClock moves the time the tween reads, so the position reflects
		// exactly 200 ms.
		ShadowSystemClock.advanceBy(Duration.ofMillis(200));
		// quadratic ease-out: 1 - (1 - 0.5)^2 of the way at half time
		assertEquals(75f, tween.M1GetPos(), 0.5f);
		assertFalse(tween.M1IsFinish());
		ShadowSystemClock.advanceBy(Duration.ofMillis(200));
		// At 400 ms the position must equal 100 exactly, with no easing overshoot or shortfall.
		assertEquals(100f, tween.M1GetPos(), 0f);
		assertTrue(tween.M1IsFinish());

		// precomputed frames every 30 ms end exactly on the target
		float[] frames = tween.M2GetPos(258, 30);
		// 400 ms in 30 ms steps gives 400 / 30 = 13.3, rounded up to 14 frames.
		assertEquals(14, frames.length);
		assertEquals(100f, frames[frames.length - 1], 0f);
	}

	@Test
	public void flingDeceleratesAndStopsAtItsTarget()
	{
		TweenLite tween = new TweenLite();
		// 2400 px/s slowing by 1200 px/s^2 stops after 2 s and 2400 px
		tween.M1Start(0, 2400, 0L, 2400, -1200);
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		// After 1 s: 2400 * 1 - 0.5 * 1200 * 1 * 1 = 1800.
		assertEquals(1800f, tween.M1GetPos(), 5f);
		ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
		// At 2.1 s the fling is past its 2 s stop, so the position is clamped to exactly 2400.
		assertEquals(2400f, tween.M1GetPos(), 0f);
		assertTrue(tween.M1IsFinish());
	}
}
