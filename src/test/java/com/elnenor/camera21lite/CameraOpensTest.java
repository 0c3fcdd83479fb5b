/*
 * Robolectric tests that the camera activity reaches a preview and, for
 * MediaStore.ACTION_IMAGE_CAPTURE requests, returns a result. previewing() grants permissions,
 * launches, supplies surfaces and waits for the preview. shoot() presses the shutter until the
 * page's private isTakingPhoto flag is set, then sends frames until the activity finishes. Two
 * tests check the capture result: one with an EXTRA_OUTPUT file, which must end up holding a
 * decodable image, and one without it, where a Bitmap comes back under "data". A separate test
 * skips the grant and goes through the permission prompt instead.
 */
package com.elnenor.camera21lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.elnenor.camera2.CameraPageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import start.Device;

/**
 * The camera opens from the launcher and for another app's request, with only the phone played
 * (start.Device).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraOpensTest {

    /**
     * Runs before each test so that every launch finds the simulated device in place.
     */
    @Before
    public void phone() throws Exception {
        Device.phone();
    }

    private static Activity previewing(Intent intent) throws Exception {
        Device.grantAll();
        Activity activity = Device.launch(intent).get();
        Device.surfaces(activity);
        // Returns only after the preview is running. A test that shoots before this wait would
        // have no frames to capture.
        assertTrue("the camera previews", Device.await(() -> Device.previewing(activity)));
        return activity;
    }

    private static void tap(View v) {
        Device.tap(v);
        Device.idle(0);
    }

    /** Shoots with the shutter and lets the camera send frames until the activity finishes. */
    private static void shoot(Activity activity) {
        // Assumes exactly one CameraPageView is present, and takes the first one found.
        CameraPageView page = Device.find(activity.getWindow().getDecorView(), CameraPageView.class).get(0);
        assertTrue(Device.pressUntil(activity, activity.findViewById(R.id.iv_shutter),
                () -> ReflectionHelpers.getField(page, "isTakingPhoto")));
        // Frames are sent on each check, because the capture needs camera frames to complete. The
        // activity finishing is taken as the point where the result has been set.
        assertTrue("the shot comes back", Device.await(() -> {
            Device.frame(activity);
            return activity.isFinishing();
        }));
    }

    @Test
    public void theCameraPreviewsAfterAFirstStartWithThePermissionsGrantedBefore() throws Exception {
        previewing(Device.launchIntent());
    }

    @Test
    public void theCameraPreviewsAfterAStartWhosePermissionPromptPausedAndResumedIt() throws Exception {
        // Launches without grantAll, so a permission dialog appears. Tapping bn_answer in it
        // precedes grantPrompt, and surfaces are supplied only after the grant, before waiting for
        // the preview.
        ActivityController<? extends Activity> controller = Device.launch(Device.launchIntent());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.bn_answer));
        Device.grantPrompt(controller);
        Device.surfaces(controller.get());
        assertTrue(Device.await(() -> Device.previewing(controller.get())));
    }

    @Test
    public void aPictureAskedForByAnotherAppLandsInItsOutputFile() throws Exception {
        // The output file sits in the app's cache directory. Its Uri is expected back unchanged as
        // the result's data.
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "asked.jpg");
        Activity activity = previewing(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out)));
        shoot(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(out), shadowOf(activity).getResultIntent().getData());
        // A non-null decode shows that real image bytes were written to the file, not just a path
        // returned.
        assertNotNull(BitmapFactory.decodeFile(out.getPath()));
    }

    @Test
    public void withoutAnOutputFileAThumbnailComesBack() throws Exception {
        Activity activity = previewing(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        shoot(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Without EXTRA_OUTPUT, the result carries the picture as a Bitmap under the "data" extra.
        assertTrue(shadowOf(activity).getResultIntent().getParcelableExtra("data") instanceof Bitmap);
    }
}
