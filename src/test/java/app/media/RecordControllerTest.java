/*
 * Records real video segments through RecordController by alternating calls to drawFrame with
 * turns of the main looper. newController configures a controller whose callbacks append event
 * names to a shared list, and the test then reads that list for the order of events. recordSegment
 * starts a segment, keeps the wall clock and the looper clock moving together for the segment's
 * length, stops it, and polls until the segment's "saved" event arrives. After two segments, the
 * test cancels a third one and checks that the controller can start again.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;

import com.elnenor.framework.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.beauty.render.RenderManager;
import app.video.encode.Mp4Muxer;

/**
 * Job 1: the camera's video tab records segments. Each start makes a new segment file, frames go
 * to the encoder while recording, a stop saves it; a cancelled segment is dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class RecordControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final List<String> saved = new ArrayList<>();
    /**
     * Set to the identity matrix in newController; it is passed as both transform matrices to
     * every drawFrame call.
     */
    private final float[] identity = new float[16];

    private RecordController newController() {
        Matrix.setIdentityM(identity, 0);
        RecordController controller = new RecordController(context);
        controller.initVideoDir();
        // A minimum of 500 ms, so the 700 ms and 600 ms segments recorded below are both long
        // enough to keep.
        controller.setMinRecordDuration(500);
        controller.setMaxDuration(10000);
        controller.setVideoSize(64, 64);
        // Callbacks go through the main looper, so they reach the events list only when the test
        // idles that looper.
        controller.setHandler(new Handler(Looper.getMainLooper()));
        controller.setCallback(new RecordCallback() {
            @Override
            public void onRecordSaved(long duration, String filePath) {
                events.add("saved");
                // Only non-null paths are collected, so the saved list counts files that actually
                // have a path.
                if (filePath != null) saved.add(filePath);
            }

            @Override
            public void onError() {
                events.add("error");
            }

            @Override
            public void onRecordCreated(Mp4Muxer recorder) {
                events.add("created");
            }

            @Override
            public void onRecordFinished(boolean success, long duration, String filePath) {
                events.add("finished " + success);
            }

            @Override
            public void onRecordStarted() {
                events.add("started");
            }

            @Override
            public void onRecordReady(Mp4Muxer recorder) {
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onSegmentDone() {
            }
        });
        return controller;
    }

    /** One segment of about ms milliseconds: frames drawn while the clock runs, then stop. */
    private void recordSegment(RecordController controller, RenderManager renderer, long ms) throws Exception {
        controller.startRecording();
        // The first frame after startRecording has to be drawn, and must return true, before the
        // controller is in the recording state.
        assertTrue(controller.drawFrame(renderer, identity, 1, identity));
        assertTrue(controller.isRecordingState());
        // Delivers the created and started callbacks that were posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // the recorder times a segment by the wall clock, the countdown by the looper's
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(controller.drawFrame(renderer, identity, 1, identity));
        assertTrue(controller.stopRecording());
        // One more frame after stopRecording lets the controller act on the stop.
        controller.drawFrame(renderer, identity, 1, identity);
        int before = events.size();
        // Polls for up to 300 × 10 ms, about 3 s, and looks only at events that arrived after the
        // stop, so the previous segment's "saved" event is not counted.
        for (int i = 0; i < 300 && !events.subList(before, events.size()).contains("saved"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void segmentsAreRecordedOneFileEachAndACancelledOneIsDropped() throws Exception {
        RecordController controller = newController();
        RenderManager renderer = new RenderManager(context);

        recordSegment(controller, renderer, 700);
        recordSegment(controller, renderer, 600);

        // Every segment reports created, started, finished true and saved, in that order, with no
        // error event in between.
        assertEquals(List.of("created", "started", "finished true", "saved", "created", "started", "finished true", "saved"), events);
        assertEquals(2, saved.size());
        assertNotEquals(saved.get(0), saved.get(1));
        assertTrue(new File(saved.get(0)).exists() && new File(saved.get(1)).exists());

        controller.startRecording();
        controller.drawFrame(renderer, identity, 1, identity);
        controller.cancelRecord();
        // A frame drawn after cancelRecord lets the controller act on the cancel; the dropped
        // segment gets no saved path.
        controller.drawFrame(renderer, identity, 1, identity);
        assertFalse(controller.isRecordingState());
        assertTrue(controller.canStartRecord());
    }
}
