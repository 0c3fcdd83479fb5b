/*
 * Checks JsonArrays' parsing of comma-separated integers in a given radix and its conversion of
 * JSON arrays into Java arrays.
 */
package app.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonArraysTest
{
	@Test
	public void parseIntArrayKeepsOnlyEntriesOfTheRadix()
	{
		// Entries that are not valid in base 16 are skipped: a gives 10, ff gives 255, and x is
		// dropped.
		assertArrayEquals(new int[]{10, 255}, JsonArrays.parseIntArray("a,ff,x", 16));
		// The entry " 2" has a leading space and is skipped, which leaves 1 and 3.
		assertArrayEquals(new int[]{1, 3}, JsonArrays.parseIntArray("1, 2,3", 10));
		// When no entry parses, the result is null rather than an empty array, and the same holds
		// for null input.
		assertNull(JsonArrays.parseIntArray("x,y", 10));
		assertNull(JsonArrays.parseIntArray(null, 10));
	}

	@Test
	public void arraysStopFillingAtTheFirstBadEntry() throws Exception
	{
		// The result keeps the JSON array's length; filling stops at "x", so its slot keeps the
		// default 0f.
		assertArrayEquals(new float[]{1.5f, 2f, 0f}, JsonArrays.toFloatArray(new JSONArray("[1.5, 2, \"x\"]")), 0f);
		// A number entry is turned into its text form, "1".
		assertArrayEquals(new String[]{"a", "1"}, JsonArrays.toStringArray(new JSONArray("[\"a\", 1]")));
		assertNull(JsonArrays.toFloatArray(null));
	}
}
