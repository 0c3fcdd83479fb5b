/*
 * String helpers for durations in milliseconds, plus a printf-style format that reuses one static
 * StringBuilder and Formatter. reset drops both objects, so the next call recreates them. The
 * shared buffer is cleared at each call and has no locking, so format and formatDecimal share
 * state across callers.
 */
package app.util.format;

import android.text.TextUtils;

import java.util.Formatter;
import java.util.Locale;

public class TimeFormatter
{

	private static StringBuilder builder;
	private static Formatter formatter;

	public static String format(String format, Object ... paramArgs) {
		if (builder == null) {
			builder = new StringBuilder();
		}

		if (formatter == null) {
			formatter = new Formatter(builder);
		}

		// Clears earlier output so that only this call's text is returned.
		builder.delete(0, builder.length());
		formatter.format(format, paramArgs);
		return formatter.toString();
	}

	public static String formatSeconds(long duration) {
		float res = duration / 1000f;
		// One decimal place in English locale plus a trailing space; for example, 1500 gives "1.5
		// ".
		String str = String.format(Locale.ENGLISH, "%.1f", res);
		str = str + " ";
		return str;
	}

	public static String formatSecondsShort(long duration) {
		float res = duration / 1000f;
		String str = String.format(Locale.ENGLISH, "%.1f", res);
		// The suffix is added only from 100 ms up: 40 gives "0.0" and 1500 gives "1.5S".
		if (duration >= 100) {
			str = str + "S";
		}
		return str;
	}

	public static void reset() {
		builder = null;
		formatter = null;
	}

	/**
	 * 1.20 -> 1"20
	 */
	public static String formatDecimal(float duration) {
		String referText = format("%.2f", duration);
		if(!TextUtils.isEmpty(referText)){
			// For example, 1.2f formats as 1.20 and becomes 1"20.
			referText = referText.replace(".", "\"");
		}
		return referText;
	}

	public static String formatDuration(long millis) {
		// Truncates to whole seconds, so 1999 ms counts as 1.
		int unit = (int) (millis / 1000);
		int i = unit % 3600;
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		if (unit >= 3600) {
			hours = unit / 3600;
			if (i != 0) {
				if (i >= 60) {
					minutes = i / 60;
					seconds = i % 60;
					if (seconds == 0) {
						seconds = 0;
					}
				} else {
					seconds = i;
					minutes = 0;
				}
			} else {
				minutes = 0;
			}
		} else {
			minutes = unit / 60;
			seconds = unit % 60;
			if (seconds == 0) {
				seconds = 0;
			}
			hours = 0;
		}

		// Under an hour the result is m:ss with unpadded minutes, so 75000 gives 1:15; otherwise
		// it is hh:mm:ss, so 3725000 gives 01:02:05.
		if (hours == 0) {
			return minutes + ":" + padTwoDigits(seconds);
		} else {
			return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
		}
	}

	private static String padTwoDigits(int value) {
		String s = Integer.toString(value);
		// Only one-character strings are padded, so 7 becomes 07 and 12 stays 12.
		if (s.length() == 1) {
			s = "0" + value;
		}

		return s;
	}


}
