package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void debugFlagRunPromptAndVersion()
	{
		AppPreferences.setDebug(ctx, false);
		assertFalse(AppPreferences.isDebug(ctx));
		assertTrue(AppPreferences.getFullAppVersion(ctx).startsWith(AppPreferences.getAppVersion(ctx)));
		AppPreferences.setDebug(ctx, true);
		assertTrue(AppPreferences.isDebug(ctx));
		assertEquals("88.8.8", AppPreferences.getFullAppVersion(ctx));
		AppPreferences.setDebug(ctx, false);

		AppPreferences.setRunPromptEnabled(ctx, true);
		assertTrue(AppPreferences.isRunPromptEnabled(ctx));
		AppPreferences.setRunPromptEnabled(ctx, false);
		assertFalse(AppPreferences.isRunPromptEnabled(ctx));
		AppPreferences.setRunPromptEnabled(ctx, true);
	}
}
