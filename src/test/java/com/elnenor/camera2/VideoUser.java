/*
 * Test helper that plays one user of the camera page's video side, built over start.Device. The
 * constructor grants permissions, launches the activity, supplies surfaces and waits for the
 * preview. It also snapshots the video files already present, and segments() and files() exclude
 * them later. frames() advances the main looper by the real time that passes, so the page's
 * countdown runs. startSegment() and awaitRecorderFree() bracket each recording, and record()
 * chains them with a stop tap. The page's private fields isSectionRecording and recordState are
 * read by reflection, so renaming them breaks these helpers.
 */
package com.elnenor.camera2;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.storage.AppPaths;
import cn.garmevio.framework2.BaseFrameworkActivity;

import com.elnenor.camera21lite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import start.Device;

/**
 * A user on the camera page's video side, with only the phone played (start.Device): the app
 * started by an intent and previewing, the shutter tapped for segments while the camera sends
 * frames. Robolectric's encoder gives no samples from its surface, so segments are seen as files.
 */
final class VideoUser {
    final Activity activity;
    final CameraPageView page;
    /** Files already there: the app keeps its folders for the process, across tests. */
    private final List<String> before = new ArrayList<>();

    VideoUser(Intent intent) throws Exception {
        // Permissions are granted before launch so that no prompt interrupts the start. Surfaces
        // must be supplied before the preview can start.
        Device.grantAll();
        activity = Device.launch(intent).get();
        Device.surfaces(activity);
        assertTrue(Device.await(() -> Device.previewing(activity)));
        Device.frame(activity);
        page = Device.find(activity.getWindow().getDecorView(), CameraPageView.class).get(0);
        // `before` is still empty here, so segments() returns every file in the temp folder.
        // Together with the save folder's files, these become the baseline later calls exclude.
        before.addAll(segments());
        before.addAll(files(AppPaths.getVideoSaveDir()));
    }

    void videoTab() {
        activity.findViewById(R.id.tab_video).performClick();
        Device.idle(2);
        Device.frame(activity);
    }

    static void tap(View v) {
        Device.tap(v);
        Device.idle(0);
    }

    View top() {
        // Assumes the activity is a BaseFrameworkActivity and that its top page is a View;
        // otherwise the casts throw ClassCastException.
        return (View) ((BaseFrameworkActivity<?>) activity).GetTopPage();
    }

    /** The camera sends frames for ms of real time, the page's clock going along with it. */
    void frames(long ms) throws InterruptedException {
        // Each pass sends a frame, sleeps about 30 ms, and idles the main looper by the real time
        // measured since the previous pass. For example, a 34 ms sleep advances the looper by 34
        // ms, so the looper clock tracks real time for roughly ms in total.
        long now = System.currentTimeMillis();
        for (long end = now + ms; now < end; ) {
            Device.frame(activity);
            Thread.sleep(30);
            long last = now;
            now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
        }
    }

    /** With the camera previewing, a tap on the shutter starts a segment and its time counts down. */
    void startSegment() {
        assertTrue(Device.await(() -> Device.previewing(activity)));
        // Presses the shutter until the page's private isSectionRecording flag is true. The
        // timer's text is then captured so the next wait can tell when it first changes.
        assertTrue(Device.pressUntil(activity, activity.findViewById(R.id.iv_shutter),
                () -> ReflectionHelpers.getField(page, "isSectionRecording")));
        TextView time = activity.findViewById(R.id.camera_video_time_txt);
        String full = time.getText().toString();
        // Sends frames and steps the looper by 30 ms until the timer text differs from its
        // starting value, which shows the countdown has begun.
        assertTrue(Device.await(() -> {
            Device.frame(activity);
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
            return !full.contentEquals(time.getText());
        }));
    }

    /** Frames go on until the recorder has saved the segment and is free again. */
    void awaitRecorderFree() {
        assertTrue(Device.await(() -> {
            Device.frame(activity);
            // Frames keep flowing because saving the segment may depend on them. recordState
            // returning to 0 is taken as the recorder being free again.
            return (int) ReflectionHelpers.getField(page, "recordState") == 0;
        }));
    }

    /** A segment: the camera sends frames for ms once it records, then a tap stops it. */
    void record(long ms) throws InterruptedException {
        startSegment();
        frames(ms);
        tap(activity.findViewById(R.id.iv_shutter));
        awaitRecorderFree();
    }

    void tapNext() {
        Device.idle(1);
        // The tap goes to the parent of camera_video_record_op, not to that view itself.
        tap((View) activity.findViewById(R.id.camera_video_record_op).getParent());
        Device.idle(1);
    }

    /** The segment files written since the start. */
    List<String> segments() {
        return files(AppPaths.getVideoTempDir());
    }

    /** The videos in the folder since the start. */
    List<String> files(String folder) {
        // Only .mp4 names that are not in the baseline are kept. They are sorted by name so that
        // lists compare in a stable order.
        String[] names = new File(folder).list((dir, name) -> name.endsWith(".mp4") && !before.contains(name));
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
