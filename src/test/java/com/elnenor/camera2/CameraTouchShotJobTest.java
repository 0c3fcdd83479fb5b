/*
 * Turns on touch-to-shoot from the basic settings. A plain tap on the preview must then take a
 * photo, which shows as the preview page appearing.
 */
package com.elnenor.camera2;

import com.elnenor.camera21lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Device;

/** Touch-to-shoot (a setting the page keeps for later starts). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraTouchShotJobTest extends CameraUser {

    @Test
    public void touchToShootShootsOnATapOfThePreview() throws Exception {
        cameraPreviews();
        tap(R.id.head_set_basic);
        tap(R.id.head_touch_take_photo_front);
        tap(R.id.head_set_basic);
        // toX equals x, so the touch is a tap at (360, 480) and not a filter swipe.
        touchScreen(360, 480, 360);
        Device.idle(1);
        previewPage();
    }
}
