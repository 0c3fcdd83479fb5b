/*
 * Checks how millisecond times become display text: durations gain an hours field only from one
 * hour up, and seconds are shown with one decimal.
 */
package app.util.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatterTest
{
	@Test
	public void durationsPadOnlyPastAnHour()
	{
		// 125000 ms is 125 s, which is 2 min 5 s, so "2:05". The 999 ms case shows that part of a
		// second is dropped, not rounded up. 3725000 ms is 1 h 2 min 5 s, and every field is
		// padded to two digits.
		assertEquals("2:05", TimeFormatter.formatDuration(125000));
		assertEquals("0:00", TimeFormatter.formatDuration(999));
		assertEquals("01:02:05", TimeFormatter.formatDuration(3725000));
		assertEquals("01:00:00", TimeFormatter.formatDuration(3600000));
		assertEquals("02:00:30", TimeFormatter.formatDuration(7230000));
	}

	@Test
	public void secondsAndDecimals()
	{
		assertEquals("1.5 ", TimeFormatter.formatSeconds(1500));
		assertEquals("2.5S", TimeFormatter.formatSecondsShort(2500));
		assertEquals("0.0", TimeFormatter.formatSecondsShort(40));
		assertEquals("1\"20", TimeFormatter.formatDecimal(1.2f));
	}
}
