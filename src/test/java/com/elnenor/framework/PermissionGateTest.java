/*
 * Drives BaseFwActivity's permission check through a small subclass whose callback marks started.
 * When every permission is granted, the callback runs during start-up. When none is granted, the
 * test walks the dialogs: the list dialog's button fires the system request, a denied result
 * brings up a settings dialog, and cancelling that dialog finishes the activity without the
 * callback ever running.
 */
package com.elnenor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.storage.AppPreferences;
import cn.garmevio.framework2.BaseActivitySite;

import com.elnenor.camera21lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job: the permission gate of BaseFwActivity.checkAndRequestPermissions. */
@RunWith(RobolectricTestRunner.class)
public class PermissionGateTest
{
	/**
	 * The two storage permissions here plus CAMERA in OPTIONAL are all requested, which is why the
	 * refusal test expects a request of three names.
	 */
	static final String[] MUST = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
	static final String[] OPTIONAL = {Manifest.permission.CAMERA};

	public static class GateActivity extends BaseFwActivity<BaseActivitySite>
	{
		boolean started;

		@Override
		protected void onCheckPermissions(final IStep step)
		{
			// The callback is the only place that sets started, so started records whether the
			// gate let the activity go on; step.Proceed() continues the start-up steps.
			checkAndRequestPermissions(MUST, OPTIONAL, () -> {
				started = true;
				step.Proceed();
			});
		}
	}

	@Before
	public void setUp()
	{
		// Sets the run-prompt preference to true before each test, so both tests start from the
		// same stored value.
		AppPreferences.setRunPromptEnabled(RuntimeEnvironment.getApplication(), true);
	}

	@Test
	public void grantedPermissionsGoOn()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MUST);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(OPTIONAL);
		// setup() creates, starts and resumes the activity, which reaches onCheckPermissions; with
		// all three permissions granted, the callback has run by the time it returns.
		GateActivity act = Robolectric.buildActivity(GateActivity.class).setup().get();
		assertTrue(act.started);
		assertFalse(act.isFinishing());
	}

	@Test
	public void aRefusedMustPermissionShowsItsDialogAndFinishes()
	{
		GateActivity act = Robolectric.buildActivity(GateActivity.class).setup().get();
		// Idling lets work posted during start-up run before the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(act.started);

		// The permission list dialog: its button leads to the system request.
		Dialog tip = ShadowDialog.getLatestDialog();
		View answer = tip.findViewById(R.id.bn_answer);
		long t = SystemClock.uptimeMillis();
		// A real down/up pair goes through the view's touch handling, which turns the up event
		// into a click. The 500 ms idle then gives delayed handling time to run.
		answer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		answer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(tip.isShowing());
		String[] asked = shadowOf(act).getLastRequestedPermission().requestedPermissions;
		int code = shadowOf(act).getLastRequestedPermission().requestCode;

		int[] denied = new int[asked.length];
		java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		// Answers the recorded request with every entry denied, using the request code the
		// activity chose so that its handler accepts the reply.
		act.onRequestPermissionsResult(code, asked, denied);

		// Refused for good: the "go to settings" dialog; cancelling it finishes the activity.
		AlertDialog setting = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(setting.isShowing());
		// The negative button is the cancel path: afterwards the activity must be finishing and
		// the callback must still not have run.
		setting.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(act.started);
		assertTrue(act.isFinishing());
		assertEquals(3, asked.length);
	}
}
