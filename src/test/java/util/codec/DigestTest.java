/*
 * Checks the app's MD5 and SHA-1 hex, its request signature and its Base64 helper against fixed
 * expected strings.
 */
package util.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import cn.garmevio.tianutils.CommonUtils;

/** Digests and Base64 against the published test vectors (RFC 1321, FIPS 180-1, RFC 4648). */
public class DigestTest
{
	private static byte[] b(String s)
	{
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	@Test
	public void digestsMatchKnownVectors()
	{
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5Hex(b("abc"), false));
		// The flag chooses the case: false gives lower case, true gives upper case.
		assertEquals("D41D8CD98F00B204E9800998ECF8427E", Md5Util.md5Hex(b(""), true));
		// The separator follows every byte, the last one included: 10 gives 0a and -1 gives ff, so
		// the result ends with a colon.
		assertEquals("0a:ff:", Md5Util.toHex(new byte[]{10, -1}, ":", false));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Md5Util.toHex(Sha1Util.sha1(b("abc")), "", false));
		// the app's request signatures go through the same hex
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtils.Encrypt("MD5", "abc"));
	}

	@Test
	public void base64RoundTripsWithPadding() throws Exception
	{
		assertEquals("Zm9vYmFy", Base642.encodeToString(b("foobar"), "US-ASCII"));
		// Padding: 6 bytes fill two groups; 4 bytes leave one byte over and two '='; 2 bytes leave
		// two over and one '='.
		assertEquals("Zm9vYg==", Base642.encodeToString(b("foob"), "US-ASCII"));
		assertEquals("Zm8=", Base642.encodeToString(b("fo"), "US-ASCII"));
		assertArrayEquals(b("foob"), Base642.decode(b("Zm9vYg==")));
		assertArrayEquals(b("fo"), Base642.decode(b("Zm8=")));
	}
}
