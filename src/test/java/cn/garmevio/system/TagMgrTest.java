/*
 * Checks TagMgr's store of tags and string values. CheckTag returns true while a tag is unset and
 * false once SetTag sets it. Integer reads parse the stored string and fall back to the given
 * default. SaveIn writes a set tag to the preferences as "1", and ResetTag returns a tag to unset
 * with no value.
 */
package cn.garmevio.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TagMgrTest
{
	@Test
	public void tagsAreUnsetUntilSetAndPersistOnSaveIn()
	{
		Context ctx = RuntimeEnvironment.getApplication();
		// Init comes before any other call and names the preferences that TagMgr uses.
		TagMgr.Init("other_config_sp");
		assertTrue(TagMgr.CheckTag(ctx, "tag_a"));

		TagMgr.SetTag(ctx, "tag_a");
		assertFalse(TagMgr.CheckTag(ctx, "tag_a"));
		TagMgr.SetTagValue(ctx, "count", "12");
		TagMgr.SetTagValue(ctx, "bad", "abc");
		assertEquals(12, TagMgr.GetTagIntValue(ctx, "count"));
		// "abc" does not parse as an integer, so the given default of 5 is returned.
		assertEquals(5, TagMgr.GetTagIntValue(ctx, "bad", 5));

		TagMgr.SaveIn(ctx);
		// After SaveIn, the set tag appears in the SharedPreferences as the string "1".
		assertEquals("1", TagMgr.getInstance().GetSp(ctx).getString("tag_a", null));

		TagMgr.ResetTag(ctx, "tag_a");
		assertTrue(TagMgr.CheckTag(ctx, "tag_a"));
		// After ResetTag the tag has no value, so the fallback is returned.
		assertEquals("none", TagMgr.GetTagValue(ctx, "tag_a", "none"));
	}
}
