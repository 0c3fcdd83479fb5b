package com.elnenor.edit.overlay.resource;

/**
 * Cache of the edit pages' resources, prepared when the adjust page is built; it holds nothing
 * ahead of use (see EditResourceLoader).
 */
public class EditResourceCache
{
	public static void prepare()
	{
	}
}
