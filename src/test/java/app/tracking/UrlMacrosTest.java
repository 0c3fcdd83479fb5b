/*
 * Checks that UrlMacros.replaceMacros replaces the known macros in a url and leaves unknown ones
 * as they are. The Android id is written into the shadow settings and the cached ids are cleared
 * first, so they are read again.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;

/** The ad-tracking macros are replaced in a url: OS, Android id (plain and MD5), time stamp. */
@RunWith(RobolectricTestRunner.class)
public class UrlMacrosTest
{
	@Test
	public void replacesMacrosAndLeavesTheRest() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// Both cached values are cleared, or the ids from an earlier run would be used instead of
		// "a1b2c3".
		UrlMacros.androidId = null;
		UrlMacros.encryptedAndroidId = null;
		// The MD5 digest as a 32-character lowercase hex string, with leading zeros kept.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("a1b2c3".getBytes("UTF-8"))));

		String url = UrlMacros.replaceMacros(ctx, "http://t.example/c?os=__OS__&aid=__ANDROIDID__&aid1=__ANDROIDID1__&ts=__TS__&x=__UNKNOWN__");

		String[] parts = url.split("&ts=");
		// __OS__ becomes 0, __ANDROIDID__ becomes the MD5 and __ANDROIDID1__ becomes the plain id.
		assertEquals("http://t.example/c?os=0&aid=" + md5 + "&aid1=a1b2c3", parts[0]);
		// The time stamp is 13 digits, a millisecond count, and __UNKNOWN__ is left in the url
		// unchanged.
		assertTrue(parts[1], parts[1].matches("\\d{13}&x=__UNKNOWN__"));
		// A null url returns null.
		assertEquals(null, UrlMacros.replaceMacros(ctx, null));
	}
}
