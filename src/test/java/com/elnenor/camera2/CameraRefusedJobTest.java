/*
 * Runs a first start in which the camera is refused, with Device.CameraService shadowed for the
 * whole class. Permissions are not pre-granted, so the test answers the dialogs in the order the
 * app shows them. It then checks that the page falls back to a permission overlay whose help link
 * opens a WebPage.
 */
package com.elnenor.camera2;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elnenor.album.WebPage;
import com.elnenor.camera.widget.PermissionOverlayView;
import com.elnenor.camera21lite.R;
import com.elnenor.framework.SiteNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.Device;

/** The first start with the camera refused: the phone's camera service will not open a camera. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Device.CameraService.class)
public class CameraRefusedJobTest extends CameraUser {

    @Test
    public void aRefusedCameraShowsThePermissionOverlayWithItsHelpLink() throws Exception {
        // Only Device.phone runs here, without grantAll, so the app asks for its permissions.
        Device.phone();
        activity = Device.launch(Device.launchIntent()).get();
        // Answers the first dialog through its bn_answer button.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.bn_answer));
        Device.answerPermissions(activity, Manifest.permission.CAMERA);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the alert's negative button, the page needs an idle pass and its surfaces before
        // the overlay can show.
        Device.idle(1);
        Device.surfaces(activity);
        assertTrue(Device.await(() -> shown(PermissionOverlayView.class) != null));
        tap(R.id.camera_permission_help);
        // The help link must push a WebPage to the top of the page stack.
        assertTrue(SiteNavigator.getTopPage(activity) instanceof WebPage);
    }
}
