package com.elnenor.setting;

import java.lang.reflect.Field;

/**
 * Test helper: SettingStorage is a process-wide singleton that keeps the preferences of the
 * application it first saw; each Robolectric test has a new application, so tests start it afresh.
 */
public final class FreshSettings
{
	public static void reset()
	{
		clear(SettingStorage.class);
	}

	/** ResourceManager keeps the folders of the application it was made for: made afresh too. */
	public static void resetResources()
	{
		clear(com.elnenor.resource.ResourceManager.class);
	}

	private static void clear(Class<?> singleton)
	{
		try
		{
			Field f = singleton.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}
}
