/*
 * Registers tags for an owner in TagStore and removes all of an owner's entries at once.
 */
package app.tags;

import android.text.TextUtils;

public class TagClient
{
	public static void addTags(TagOwner owner, String... tags)
	{
		if (tags != null && tags.length > 0)
		{
			// Null or empty tags leave null slots in this array, which TagStore skips.
			TagEntry[] entries = new TagEntry[tags.length];
			for (int i = 0, len = tags.length; i < len; i++)
			{
				String tag = tags[i];
				if (!TextUtils.isEmpty(tag))
				{
					TagEntry entry = new TagEntry();
					entry.setTag(tag);
					entry.setOwner(owner);
					entries[i] = entry;
				}
			}
			TagStore.addEntries(entries);
		}
	}

	public static void removeTags(TagOwner owner)
	{
		TagStore.removeEntries(owner);
	}
}
