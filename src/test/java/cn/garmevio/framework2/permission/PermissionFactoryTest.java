package cn.garmevio.framework2.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionFactoryTest
{
	private static final String CAMERA = Manifest.permission.CAMERA;
	private static final String MIC = Manifest.permission.RECORD_AUDIO;

	@Test
	public void statesAreReadByNameAndAMissingOneIsNotGranted()
	{
		String[] names = {CAMERA, MIC};
		int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
		assertEquals(PermissionFactory.STATE_NONE, PermissionFactory.GetState(names, results, Manifest.permission.READ_PHONE_STATE));
		assertTrue(PermissionFactory.CheckState(names, results, new String[] {CAMERA}));
		assertFalse(PermissionFactory.CheckState(names, results, new String[] {CAMERA, MIC}));
		assertTrue(PermissionFactory.CheckState(names, results, new String[0]));
	}

	@Test
	public void aLaterStartWithTheMustSetGrantedAsksNothing()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(CAMERA);
		List<String> calls = new ArrayList<>();
		new PermissionFactory().StartAppRequestPermissions(activity, false, new String[] {CAMERA}, new String[] {MIC}, new IPermission()
		{
			@Override
			public void OnResult(@NonNull Activity a, @NonNull String[] permissions, @NonNull int[] grantResults)
			{
				calls.add("result " + PermissionFactory.CheckState(permissions, grantResults, new String[] {MIC}));
			}

			@Override
			public void ShowPermissionTipDialog(@NonNull Activity a, @NonNull String[] permissions, @NonNull IOk ok)
			{
				calls.add("tip");
			}

			@Override
			public void ShowSettingTipDialog(@NonNull Activity a, @NonNull String[] permissions, @NonNull ICancelOk cancelOk)
			{
				calls.add("setting");
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("result false"), calls);
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}
}
