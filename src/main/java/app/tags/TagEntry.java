/*
 * Pairs a tag string with its owner; hasTag treats null and empty tags alike, and TagStore ignores
 * entries that fail it.
 */
package app.tags;

import android.text.TextUtils;

public class TagEntry
{
	private TagOwner owner;
	private String tag;

	public void setOwner(TagOwner owner)
	{
		this.owner = owner;
	}

	public TagOwner getOwner()
	{
		return owner;
	}

	public boolean hasTag()
	{
		return !TextUtils.isEmpty(tag);
	}

	public String getTag()
	{
		return tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}
}
