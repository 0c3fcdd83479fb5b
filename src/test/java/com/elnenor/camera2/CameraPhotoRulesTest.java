/*
 * Checks that choices made on the camera page survive a fresh start. startAgain destroys the
 * running activity and launches a new one, so whatever still holds must come from what the app
 * kept. Unlike CameraPhotoJobsTest, this class has no native graphics annotation.
 */
package com.elnenor.camera2;

import static org.junit.Assert.assertEquals;

import android.view.View;

import app.camera.CameraControllerView;
import app.render.BaseRenderView;

import com.elnenor.camera21lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Device;

/** The rules the photo jobs rest on: the chosen ratio and touch-to-shoot hold at the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraPhotoRulesTest extends CameraUser {

    @Test
    public void aChosenNineToSixteenIsLaidOutAtTheNextStartAndTakesASwipe() throws Exception {
        cameraPreviews();
        tap(R.id.head_set_camera_size);
        tap(R.id.head_camerasize_9_16);
        // startAgain pauses, stops and destroys the first activity before the new launch.
        startAgain();
        View preview = shown(BaseRenderView.class);
        // The same integer check as in CameraPhotoJobsTest: the new layout is 9:16.
        assertEquals(preview.getWidth() * 16 / 9, preview.getHeight());
        // A 500 px right-to-left swipe still changes the filter, which the hint shows.
        touchScreen(600, 480, 100);
        assertEquals(View.VISIBLE, shown(CameraControllerView.class).hintText.getVisibility());
    }

    @Test
    public void touchToShootChosenBeforeShootsAtTheNextStart() throws Exception {
        cameraPreviews();
        tap(R.id.head_set_basic);
        tap(R.id.head_touch_take_photo_front);
        startAgain();
        // A tap with no move. With touch-to-shoot kept from before, it takes a photo.
        touchScreen(360, 480, 360);
        Device.idle(1);
        // previewPage itself asserts that the preview page appears. That is this test's only
        // check.
        previewPage();
    }
}
