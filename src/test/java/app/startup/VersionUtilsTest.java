/*
 * Feeds version names into the shadow package manager and checks the channel and suffix that
 * VersionUtils and AppConfig take from them.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import app.storage.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionUtilsTest
{
	private static void versionName(String name)
	{
		Application app = RuntimeEnvironment.getApplication();
		// The shadow's package info is changed first and AppConfig.init is called afterwards, so
		// the config reads the new name.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
		AppConfig.init(app);
	}

	@Test
	public void channelAndSuffixComeFromThePartAfterTheUnderscore()
	{
		versionName("5.1_beta2");
		// From "5.1_beta2", the part after the underscore, without its digits, gives the channel
		// "beta", and the suffix keeps the underscore and digits, "_beta2".
		assertEquals("beta", VersionUtils.getVersionName());
		assertEquals("beta", AppConfig.getChannel());
		assertEquals("_beta2", AppConfig.getVersionSuffix());

		versionName("5.1_rc");
		assertEquals("rc", VersionUtils.getVersionName());
		assertEquals("_rc", VersionUtils.getVersionSuffix());

		versionName("5.1");
		// A name without an underscore gives "r0" and an empty suffix.
		assertEquals("r0", VersionUtils.getVersionName());
		assertEquals("", VersionUtils.getVersionSuffix());
	}
}
