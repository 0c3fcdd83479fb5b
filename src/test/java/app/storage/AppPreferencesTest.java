/*
 * Checks the debug flag, the run-prompt flag and the version strings in AppPreferences, and the
 * storage paths that AppPaths derives from the app root directory.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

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
		// Debug mode is set to off first, so the test starts from a known state whatever earlier
		// runs stored.
		AppPreferences.setDebug(ctx, false);
		assertFalse(AppPreferences.isDebug(ctx));
		// With debug off, the full version begins with the plain app version.
		assertTrue(AppPreferences.getFullAppVersion(ctx).startsWith(AppPreferences.getAppVersion(ctx)));
		AppPreferences.setDebug(ctx, true);
		assertTrue(AppPreferences.isDebug(ctx));
		// With debug on, the full version is the fixed string "88.8.8".
		assertEquals("88.8.8", AppPreferences.getFullAppVersion(ctx));
		AppPreferences.setDebug(ctx, false);

		AppPreferences.setRunPromptEnabled(ctx, true);
		assertTrue(AppPreferences.isRunPromptEnabled(ctx));
		AppPreferences.setRunPromptEnabled(ctx, false);
		assertFalse(AppPreferences.isRunPromptEnabled(ctx));
		// The run prompt is left enabled at the end, the same as the debug flag is reset to off.
		AppPreferences.setRunPromptEnabled(ctx, true);
	}

	@Test
	public void pathsHangOffTheAppRootOnExternalStorage()
	{
		String root = AppPreferences.getAppRootDir(ctx);
		// The root is the "Camera21Lite" folder directly under external storage; every path below
		// is built from it.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Camera21Lite", root);
		AppPaths paths = new AppPaths(ctx);
		assertEquals(root + "/appdata/", paths.appDataDir);
		assertEquals(root + "/appdata/resource/.temp", paths.tempDir);
		assertEquals(root + "/.imgcache", paths.imgCacheDir);
		// A file inside rCacheDir counts as a cached path, and null is answered with false rather
		// than an exception.
		assertTrue(paths.isCachedPath(paths.rCacheDir + "/a.jpg"));
		assertFalse(paths.isCachedPath(null));
	}
}
