/*
 * Checks a key-value store built on top of shared preferences. Puts and removes only change a copy
 * held by the store instance; nothing reaches the preferences file until Save. A new instance
 * reads what was saved. Int and string arrays are written as text and read back, and a blank item
 * reads as zero.
 */
package cn.garmevio.framework2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbsPropertyStorageTest
{
	/**
	 * Every instance uses the same preferences file, so a fresh instance reads only what an
	 * earlier Save wrote there.
	 */
	static class Storage extends AbsPropertyStorage
	{
		@Override
		protected SharedPreferences GetSp(Context context)
		{
			return context.getSharedPreferences("test_storage", Context.MODE_PRIVATE);
		}
	}

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void putsAndRemovesReachThePreferencesOnlyOnSave()
	{
		Storage storage = new Storage();
		SharedPreferences sp = ctx.getSharedPreferences("test_storage", Context.MODE_PRIVATE);
		storage.PutInt(ctx, "n", 7);
		assertEquals(7, storage.GetInt(ctx, "n", 0));
		// The put is visible through the store at once but not yet in the preferences.
		assertFalse(sp.contains("n"));

		storage.Save(ctx);
		assertEquals(7, sp.getInt("n", 0));
		// A fresh store reads the saved value back from the preferences file.
		assertEquals(7, new Storage().GetInt(ctx, "n", 0));

		storage.Remove(ctx, "n");
		assertEquals(-1, storage.GetInt(ctx, "n", -1));
		// After Remove, the store reports the default, while the file still holds 7 until the next
		// Save.
		assertEquals(7, sp.getInt("n", 0));
		storage.Save(ctx);
		assertFalse(sp.contains("n"));
		assertEquals(-1, storage.GetInt(ctx, "n", -1));
	}

	@Test
	public void arraysRoundTripAndUnparsableItemsReadAsZero()
	{
		Storage storage = new Storage();
		storage.PutIntArr(ctx, "ids", new int[] {3, 4, 5});
		storage.PutStringArr(ctx, "names", new String[] {"a", "b"});
		storage.Save(ctx);
		assertArrayEquals(new int[] {3, 4, 5}, new Storage().GetIntArr(ctx, "ids", null));
		assertArrayEquals(new String[] {"a", "b"}, new Storage().GetStringArr(ctx, "names", null));

		// Writing the text directly gives an array whose middle item is blank. It reads back as
		// {3, 0, 5}, and a key that is absent returns the given default (null here).
		ctx.getSharedPreferences("test_storage", Context.MODE_PRIVATE).edit().putString("ids", "3##5").commit();
		assertArrayEquals(new int[] {3, 0, 5}, new Storage().GetIntArr(ctx, "ids", null));
		assertNull(new Storage().GetIntArr(ctx, "missing", null));
	}
}
