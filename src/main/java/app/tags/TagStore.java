/*
 * Keeps one shared list of tag entries, all access guarded by a single lock, in which each tag
 * appears at most once: adding a tag already present replaces the older entry, whoever owned it,
 * and moves it to the end.
 */
package app.tags;

import java.util.ArrayList;
import java.util.Iterator;

public class TagStore
{
	private static final Object lock = new Object();
	private static volatile ArrayList<TagEntry> entries = new ArrayList<TagEntry>();

	static void addEntries(TagEntry[] addEntries)
	{
		if (addEntries != null)
		{
			synchronized (lock)
			{
				for (TagEntry addEntry : addEntries)
				{
					if (addEntry != null && addEntry.hasTag())
					{
						// 已存在相同tag的条目先移除，再添加新条目
						Iterator<TagEntry> iterator = entries.iterator();
						while (iterator.hasNext())
						{
							TagEntry entry = iterator.next();
							if (entry != null && entry.hasTag())
							{
								if (entry.getTag().equals(addEntry.getTag()))
								{
									iterator.remove();
									// Stopping at the first match suffices because the list never
									// holds two entries with the same tag.
									break;
								}
							}
						}
						entries.add(addEntry);
					}
				}
			}
		}
	}

	static void removeEntries(TagOwner owner)
	{
		if (owner != null)
		{
			synchronized (lock)
			{
				Iterator<TagEntry> iterator = entries.iterator();
				while (iterator.hasNext())
				{
					TagEntry entry = iterator.next();
					if (entry != null)
					{
						// Owners are matched by reference, not equals; a null owner does nothing.
						if (entry.getOwner() == owner)
						{
							iterator.remove();
						}
					}
				}
			}
		}
	}
}
