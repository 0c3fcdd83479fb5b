package com.elnenor.camera2;

import static org.junit.Assert.assertNull;

import com.elnenor.camera21lite.R;
import com.elnenor.edit.feedback.PreviewPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Device;

/** The photo timer (a setting the page keeps for later pages). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraTimerJobTest extends CameraUser {

    @Test
    public void theThreeSecondTimerDelaysTheShot() throws Exception {
        cameraPreviews();
        tap(R.id.head_set_basic);
        tap(R.id.head_delay_take_photo_front);
        tap(R.id.head_delay_3s);
        tap(R.id.iv_shutter);
        for (int i = 0; i < 10; i++) {
            Device.frame(activity);
        }
        assertNull(shown(PreviewPage.class));
        previewPage();
    }
}
