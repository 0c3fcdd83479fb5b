package com.elnenor.edit.overlay.resource;

/**
 * Loader of the edit pages' resources, asked to preload when the adjust page is built. The adjust
 * page's icons and slider configs are made where they are used, so there is nothing to load ahead.
 */
public class EditResourceLoader
{
	public static void preload()
	{
	}
}
