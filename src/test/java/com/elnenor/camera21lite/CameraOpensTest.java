package com.elnenor.camera21lite;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraOpensTest {

    @Test
    public void theCameraPreviewsAfterAFirstStartWithThePermissionsGrantedBefore() throws Exception {
        Device.cameras();
        Device.grantAll();
        Activity activity = Device.launch(Device.launchIntent()).get();
        Device.surfaces(activity);
        assertTrue(Device.await(() -> Device.previewing(activity)));
    }
}
