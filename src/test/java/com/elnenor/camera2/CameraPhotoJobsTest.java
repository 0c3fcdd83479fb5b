/*
 * Drives the camera page as a user would, through the helpers inherited from CameraUser. Each test
 * starts the app with the camera previewing, taps the page's own views, and waits with
 * Device.await until the result shows in a view, in the shadow camera's parameters or in the
 * phone's camera folder. Native graphics mode makes bitmap decoding and cropping run for real. The
 * guide helper repoints the shared activity field from the settings activity to the camera
 * activity it launches, so every later tap goes to whichever one is on screen.
 */
package com.elnenor.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.CameraControllerView;
import app.camera.MaskView;
import app.render.BaseRenderView;

import com.elnenor.camera.ui.GuidePreviewView;
import com.elnenor.camera.widget.BrightnessSlider;
import com.elnenor.camera.widget.ImageLoadingView;
import com.elnenor.camera21lite.R;
import com.elnenor.resource.ShopTestEnv;
import com.elnenor.share.ShareDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import start.Device;

/**
 * The camera page's photo jobs, from the launcher through the page's own views, on the phone's
 * graphics as the start runs them (a bitmap cropped to no height throws there).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraPhotoJobsTest extends CameraUser {

    @Test
    public void twoPhotosGoOnToThePreviewPageWhichSavesAJpegAndShares() throws Exception {
        // The shot runs in two steps: cameraPreviews launches a fresh activity and waits for the
        // preview, then shoot keeps pressing the shutter until the page's isTakingPhoto flag turns
        // true.
        cameraPreviews();
        shoot();
        // "Save only" on the preview page should lead back to the camera page with exactly one
        // JPEG in DCIM/Camera. A non-null result from BitmapFactory shows that the file decodes.
        tap(previewPage().findViewById(R.id.iv_only_save));
        assertTrue("back on the camera", Device.await(() -> shown(CameraPageView.class) != null));
        // photos() counts only .jpg files, so a length of 1 ties the save to a single file.
        assertEquals(1, photos().length);
        assertNotNull(BitmapFactory.decodeFile(photos()[0].getPath()));

        // Back on the camera page, the surfaces must be reported and the preview must run again
        // before a second shot can start.
        Device.surfaces(activity);
        assertTrue(Device.await(() -> Device.previewing(activity)));
        shoot();
        // Save-and-publish leads to the share dialog instead of back to the camera.
        tap(previewPage().findViewById(R.id.iv_save_publish));
        assertTrue("the share sheet shows", Device.await(() -> shown(ShareDialogView.class) != null));
    }

    @Test
    public void ratioOneToOneAndNineToSixteenLayOutTheMaskAndThePreview() throws Exception {
        cameraPreviews();
        tap(R.id.head_set_camera_size);
        // For the 1:1 ratio the mask rectangle must be square.
        tap(R.id.head_camerasize_1_1);
        Rect mask = shown(MaskView.class).getMask();
        assertEquals(mask.width(), mask.height());
        tap(R.id.head_set_camera_size);
        tap(R.id.head_camerasize_9_16);
        View preview = shown(BaseRenderView.class);
        // The width is multiplied by 16 before the division by 9, so integer maths keeps the
        // ratio. Worked example: a 720 px wide preview must be 1280 px tall.
        assertEquals(preview.getWidth() * 16 / 9, preview.getHeight());
        // At 9:16 the mask covers the preview's full height.
        assertEquals(preview.getHeight(), shown(MaskView.class).getMask().height());
    }

    @Test
    public void theSwitchFlashAndTapToFocusReachTheCamera() throws Exception {
        cameraPreviews();
        switchCamera();
        // ShadowCamera records the last opened id. Switching lands on camera 0, and the test waits
        // until that camera is open and previewing again.
        assertTrue(Device.await(() -> ShadowCamera.getLastOpenedCameraId() == 0 && Device.previewing(activity)));
        tap(R.id.head_set_basic);
        tap(R.id.head_flash);
        tap(R.id.head_flash_on);
        // the page hands the parameters to the camera thread, which sets them on the camera
        assertTrue(Device.await(() -> Camera.Parameters.FLASH_MODE_ON.equals(Device.openCamera(activity).getParameters().getFlashMode())));
        tap(R.id.head_set_basic);

        // toX equals x, so the finger does not move. This is a tap at (200, 400), not a swipe.
        touchScreen(200, 400, 200);
        Device.idle(1);
        // Focus areas are set on the camera thread, so the test waits for them rather than
        // checking at once.
        assertTrue(Device.await(() -> Device.openCamera(activity).getParameters().getFocusAreas() != null));
        // The focus indicator is taken as the first child of rl_camera. Both it and the brightness
        // slider must be visible after the tap.
        View focus = ((ViewGroup) activity.findViewById(R.id.rl_camera)).getChildAt(0);
        assertEquals(View.VISIBLE, focus.getVisibility());
        assertEquals(View.VISIBLE, shown(BrightnessSlider.class).getVisibility());

        switchCamera();
        // Switching a second time must reopen camera 1.
        assertTrue(Device.await(() -> ShadowCamera.getLastOpenedCameraId() == 1 && Device.previewing(activity)));
    }

    @Test
    public void aSwipeChangesTheFilterAndAShortMoveDoesNot() throws Exception {
        cameraPreviews();
        // The controller's hintText is the view that reports a filter change.
        TextView hint = shown(CameraControllerView.class).hintText;
        Device.idle(3);
        // A 15 px move (from 400 to 385) counts only as a short touch. After it the hint is gone.
        touchScreen(400, 480, 385);
        assertEquals(View.GONE, hint.getVisibility());
        Device.idle(3);
        CharSequence before = hint.getText();
        // A 500 px move from right to left is a swipe. It shows the hint with a text that differs
        // from the one read before.
        touchScreen(600, 480, 100);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertFalse(before.toString().contentEquals(hint.getText()));
    }

    @Test
    public void aCompositionLineFromTheStandInsDataShowsOnTheCamera() throws Exception {
        // The resource server is started before the launch, so the line list has data to load.
        ShopTestEnv.server();
        cameraPreviews();
        // Opens the composition line panel, waits for its first ImageLoadingView, picks it, then
        // taps "use line".
        tap(R.id.iv_to_cameraLine);
        assertTrue(Device.await(() -> shown(ImageLoadingView.class) != null));
        Device.idle(1);
        shown(ImageLoadingView.class).performClick();
        Device.idle(1);
        activity.findViewById(R.id.ll_use_line).performClick();
        Device.idle(1);
        Device.surfaces(activity);
        // The chosen line is drawn by the first ImageView child of GuidePreviewView. Its drawable
        // loads later, hence the wait.
        ImageView line = (ImageView) shown(GuidePreviewView.class).getChildAt(0);
        assertTrue(Device.await(() -> line.getDrawable() != null));
    }

    @Test
    @Config(shadows = Device.CameraService.class)
    public void theOrientationGuideSavesTheChosenTurnAndTheNextPictureUsesIt() throws Exception {
        cameraPreviews();
        // Kept so guide can tap in the settings activity again, since guide replaces activity with
        // the camera it launches.
        Activity settings = activity;
        tap(R.id.head_set_basic);
        // tapText finds the settings entry by its visible text and taps its nearest clickable
        // ancestor.
        tapText(activity.getString(R.string.camera_setting));
        Bitmap front = guide(settings, R.id.tv_confirm_delete, R.id.tv_patch_ok);
        // These taps go to the guide's camera activity, which activity still points at after guide
        // returns.
        tap(R.id.tv_cancel_delete);
        tap(R.id.tv_confirm_delete);
        // the guide again: the back camera's picture first, then the front camera's
        Bitmap frontAgain = guide(settings, R.id.tv_confirm_delete, R.id.tv_patch_ok, R.id.tv_confirm_delete,
                R.id.tv_confirm_delete, R.id.tv_patch_ok);
        // A picture taken after the saved turn is rotated a quarter turn, so its width and height
        // are swapped. Worked example: 480×640 becomes 640×480.
        assertEquals(front.getWidth(), frontAgain.getHeight());
        assertEquals(front.getHeight(), frontAgain.getWidth());
    }

    /** From the settings page, the orientation guide in the camera it starts: its buttons in turn, then its picture. */
    private Bitmap guide(Activity settings, int... buttons) throws Exception {
        // Taps always go to the activity field, so it is set to the settings activity before
        // tapping rl_camera_patch there.
        activity = settings;
        tap(R.id.rl_camera_patch);
        // The camera activity is taken from the settings activity's next started intent and
        // launched. From here on, activity points at it.
        activity = Device.launch(shadowOf(settings).getNextStartedActivity()).get();
        Device.surfaces(activity);
        assertTrue(Device.await(() -> Device.previewing(activity)));
        // One frame and an idle pass are needed before the guide's first button appears.
        Device.frame(activity);
        Device.idle(1);
        for (int button : buttons) {
            // Each button may appear only after the previous step, so the test waits for each one
            // before tapping it.
            assertTrue(Device.await(() -> activity.findViewById(button) != null));
            tap(button);
        }
        // The guide's picture is set on iv_patch_pic later, so the test waits for both the view
        // and its drawable.
        assertTrue(Device.await(() -> activity.findViewById(R.id.iv_patch_pic) != null
                && ((ImageView) activity.findViewById(R.id.iv_patch_pic)).getDrawable() != null));
        // The drawable is cast to BitmapDrawable to return the raw bitmap for size checks.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_patch_pic)).getDrawable()).getBitmap();
    }
}
