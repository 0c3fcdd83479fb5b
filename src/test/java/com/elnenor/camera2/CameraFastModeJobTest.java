/*
 * Turns fast mode on through the switch shown in the head bar, shoots, and sends camera frames
 * until exactly one photo file exists. That file must decode as a bitmap and no PreviewPage may be
 * shown, so the photo was saved without leaving the camera page.
 */
package com.elnenor.camera2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.elnenor.camera21lite.R;
import com.elnenor.edit.feedback.PreviewPage;
import com.elnenor.setting.CustomView.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Device;

/** Fast mode (a setting the page keeps for later starts). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraFastModeJobTest extends CameraUser {

    @Test
    public void fastModeSavesThePhotoInThePage() throws Exception {
        cameraPreviews();
        tap(R.id.head_set_basic);
        // The switch is the one shown once the head bar is open; the next tap on the head bar
        // closes it again.
        tap(shown(SwitchButton.class));
        tap(R.id.head_set_basic);
        shoot();
        assertTrue("the photo is saved", Device.await(() -> {
            Device.frame(activity);
            return photos().length == 1;
        }));
        assertNotNull(BitmapFactory.decodeFile(photos()[0].getPath()));
        assertNull(shown(PreviewPage.class));
    }
}
