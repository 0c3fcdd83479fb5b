/*
 * Holds the shared state and user actions that the photo job tests build on. cameraPreviews or
 * startAgain must run first, because every other helper reads activity. Touches go through touch,
 * which always sends a camera frame before the finger goes down. Waits on page state read by
 * reflection use Device.pressUntil and Device.await.
 */
package com.elnenor.camera2;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.elnenor.camera21lite.R;
import com.elnenor.edit.feedback.PreviewPage;

import java.io.File;
import java.util.List;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import start.Device;

/**
 * What the camera page's job tests share: the user starts the app from the launcher and uses the
 * page's own views, with only the phone played (start.Device). The app keeps user settings in
 * statics, which outlive a test in its class: a job that changes one (timer, touch-to-shoot, fast
 * mode) or needs the first start (refused camera) has a class of its own.
 */
abstract class CameraUser {

    /**
     * All lookups and taps go to this activity. A test may point it at another one, as the
     * orientation guide does.
     */
    Activity activity;
    /**
     * The controller of the last launch, kept so startAgain can end it. It is null before the
     * first start.
     */
    private ActivityController<? extends Activity> started;

    /** The user starts the app with every permission granted; the camera previews. */
    void cameraPreviews() throws Exception {
        Device.phone();
        Device.grantAll();
        startAgain();
    }

    /** The user starts the app from the launcher (again: the system ends the last start first). */
    void startAgain() throws Exception {
        if (started != null) {
            // The earlier activity goes through pause, stop and destroy before the next launch, as
            // the system would do.
            started.pause().stop().destroy();
        }
        started = Device.launch(Device.launchIntent());
        activity = started.get();
        Device.surfaces(activity);
        // Every later helper assumes that the preview is already running.
        assertTrue("the camera previews", Device.await(() -> Device.previewing(activity)));
    }

    /** The camera sends a frame, then a finger goes down on the view at (x, y), moves to toX and lifts. */
    void touch(View v, float x, float y, float toX) {
        Device.frame(activity);
        Device.touch(v, x, y, toX);
    }

    /** A touch on the screen at (x, y), as the window delivers it. */
    void touchScreen(float x, float y, float toX) {
        touch(activity.getWindow().getDecorView(), x, y, toX);
    }

    void tap(View v) {
        // A tap is a touch at the view's centre with no move, because toX equals x.
        touch(v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() / 2f);
        // The idle pass lets work posted by the click run before the test goes on.
        Device.idle(1);
    }

    void tap(int id) {
        tap(activity.findViewById(id));
    }

    /** The user presses the shutter until the page begins a photo. */
    void shoot() {
        CameraPageView page = shown(CameraPageView.class);
        assertTrue(Device.pressUntil(activity, activity.findViewById(R.id.iv_shutter),
                () -> ReflectionHelpers.getField(page, "isTakingPhoto")));
    }

    /** The user switches between the front and the back camera. */
    void switchCamera() {
        // cameraId is a static field, so it can carry over from an earlier test in the same class.
        // Only a change from its current value counts as a switch.
        int from = ReflectionHelpers.getStaticField(CameraPageView.class, "cameraId");
        assertTrue(Device.pressUntil(activity, activity.findViewById(R.id.head_switch_camera),
                () -> (int) ReflectionHelpers.getStaticField(CameraPageView.class, "cameraId") != from));
    }

    /** Taps the view that holds the text the user reads. */
    void tapText(String text) {
        for (TextView v : Device.find(activity.getWindow().getDecorView(), TextView.class)) {
            if (text.contentEquals(v.getText())) {
                View row = v;
                // The matched text view may not take clicks, so the loop climbs its parents to the
                // first clickable row.
                while (!row.isClickable()) {
                    row = (View) row.getParent();
                }
                tap(row);
                return;
            }
        }
        // No view with that exact text fails the test.
        throw new AssertionError("no " + text);
    }

    <T> T shown(Class<T> type) {
        List<T> found = Device.find(activity.getWindow().getDecorView(), type);
        // Returns the first match in the search order of Device.find, or null when nothing
        // matches.
        return found.isEmpty() ? null : found.get(0);
    }

    /** The camera sends frames until the shot preview page shows. */
    PreviewPage previewPage() {
        assertTrue("the shot preview page shows", Device.await(() -> {
            // Each round of the wait sends a frame, because the preview page appears only after
            // the camera delivers frames.
            Device.frame(activity);
            return shown(PreviewPage.class) != null;
        }));
        return shown(PreviewPage.class);
    }

    /** The photos in the phone's camera folder. */
    static File[] photos() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
                .listFiles((dir, name) -> name.endsWith(".jpg"));
        // listFiles returns null when the folder does not exist, so that case counts as no photos.
        return files != null ? files : new File[0];
    }
}
