/*
 * Checks permission state lookups and the request flow. State is read by permission name from
 * parallel name and result arrays. A start request whose required set is already granted asks
 * nothing and reports the result at once. A second request made while the first waits is shown
 * only after the first has been answered. The helper grantAtThePrompt plays the system prompt by
 * granting the asked permissions and returning the answer to the activity.
 */
package cn.garmevio.framework2.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.annotation.NonNull;

import cn.garmevio.framework2.Framework2NavigationTest;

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
		// A name missing from the arrays has no state of its own, and CheckState treats it as not
		// granted.
		assertEquals(PermissionFactory.STATE_NONE, PermissionFactory.GetState(names, results, Manifest.permission.READ_PHONE_STATE));
		assertTrue(PermissionFactory.CheckState(names, results, new String[] {CAMERA}));
		assertFalse(PermissionFactory.CheckState(names, results, new String[] {CAMERA, MIC}));
		// Every required name must be granted, so MIC's denial fails the pair, and an empty
		// required list passes.
		assertTrue(PermissionFactory.CheckState(names, results, new String[0]));
	}

	@Test
	public void aLaterStartWithTheMustSetGrantedAsksNothing()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(CAMERA);
		List<String> calls = new ArrayList<>();
		// Camera, in the first array, is already granted and the flag is false. The callback then
		// receives one result in which MIC is not granted, and no tip, setting dialog or system
		// request happens.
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

	@Test
	public void aRequestMadeWhileAnotherWaitsIsAskedOnceTheFirstIsAnswered()
	{
		Framework2NavigationTest.HostActivity activity = Robolectric.buildActivity(Framework2NavigationTest.HostActivity.class).setup().get();
		List<String> calls = new ArrayList<>();
		// The mic request arrives while the camera one is waiting. The log below shows it is asked
		// only after the camera prompt has been answered.
		activity.FwRequestPermissions(new String[] {CAMERA}, new Asker("camera", calls));
		activity.FwRequestPermissions(new String[] {MIC}, new Asker("mic", calls));

		grantAtThePrompt(activity);
		assertEquals(List.of("camera tip", "camera true", "mic tip"), calls);
		grantAtThePrompt(activity);
		assertEquals(List.of("camera tip", "camera true", "mic tip", "mic true"), calls);
	}

	/** The user grants what the system's prompt asks, and the system hands the answer to the activity. */
	private static void grantAtThePrompt(Activity activity)
	{
		// The system prompt shows up as an activity started for a result. The names it asked for
		// are read from the last permission request.
		Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		shadowOf(activity.getApplication()).grantPermissions(asked);
		Intent answer = new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.length]);
		// The result is delivered to the activity, and the looper is then drained so that posted
		// callbacks and any queued request run.
		shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, answer);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Confirms the tip dialog, as the user does, and notes what the requester is told. */
	private static class Asker implements IPermission
	{
		final String name;
		final List<String> calls;

		Asker(String name, List<String> calls)
		{
			this.name = name;
			this.calls = calls;
		}

		@Override
		public void OnResult(@NonNull Activity a, @NonNull String[] permissions, @NonNull int[] grantResults)
		{
			// Reports true only if every permission this request asked for was granted.
			calls.add(name + " " + PermissionFactory.CheckState(permissions, grantResults, permissions));
		}

		@Override
		public void ShowPermissionTipDialog(@NonNull Activity a, @NonNull String[] permissions, @NonNull IOk ok)
		{
			calls.add(name + " tip");
			// Confirming the tip is what moves the request on to the system prompt.
			ok.Ok();
		}

		@Override
		public void ShowSettingTipDialog(@NonNull Activity a, @NonNull String[] permissions, @NonNull ICancelOk cancelOk)
		{
			calls.add(name + " setting");
		}
	}
}
