/*
 * Sets a three-second delay on the shutter. It then checks that the countdown first shows "3" and
 * that the preview page comes only after at least two seconds of wall-clock time.
 */
package com.elnenor.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.camera.CameraControllerView;

import com.elnenor.camera21lite.R;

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
        TextView countdown = shown(CameraControllerView.class).tipText;
        // pressUntil keeps pressing the shutter until tipText is shown, that is, until the
        // countdown has begun.
        assertTrue(Device.pressUntil(activity, activity.findViewById(R.id.iv_shutter), countdown::isShown));
        // The clock is read only after the countdown is already showing, so the check needs 2000
        // ms rather than the full 3000.
        long tapped = System.currentTimeMillis();
        assertEquals("3", countdown.getText().toString());
        previewPage();
        assertTrue(System.currentTimeMillis() - tapped >= 2000);
    }
}
