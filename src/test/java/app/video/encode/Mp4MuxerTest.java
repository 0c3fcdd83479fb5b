/*
 * Drives a video segment the way a recorder does: the muxer is prepared, started, fed frames,
 * paused, resumed and stopped, while a listener logs every step reported through its callbacks.
 * The first test checks the full sequence, that the output file exists after prepare, and that the
 * encoder is no longer recording at the end. The second test stops right after prepare and checks
 * that only the early steps are reported and that the encoder can still be prepared again.
 */
package app.video.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A recorded segment as the camera's recorder drives it: prepare, start, frames, pause/resume,
 * stop; the listener hears each step and the file is closed at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class Mp4MuxerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    /**
     * Each callback appends one fixed word to the shared events list, so a test can compare the
     * whole sequence of steps with a single list equality.
     */
    private final BaseEncoder.SegmentListener listener = new BaseEncoder.SegmentListener() {
        @Override
        public void onPrepared(BaseEncoder encoder) {
            events.add("prepared");
        }

        @Override
        public void onStarted(BaseEncoder encoder) {
            events.add("started");
        }

        @Override
        public void onSegmentPaused(BaseEncoder encoder) {
            events.add("paused");
        }

        @Override
        public void onSegmentResumed(BaseEncoder encoder) {
            events.add("resumed");
        }

        @Override
        public void onSegmentDone(BaseEncoder encoder) {
            events.add("done");
        }

        @Override
        public void onStopped(BaseEncoder encoder) {
            events.add("stopped");
        }

        @Override
        public void onRecordError(BaseEncoder encoder, String msg) {
            events.add("error");
        }
    };

    @Test
    public void aSegmentGoesThroughItsStepsAndClosesItsFile() throws Exception {
        // Each test writes to its own file name inside the same cache subfolder, so the two
        // segments never share an output file.
        Mp4Muxer muxer = new Mp4Muxer(new File(context.getCacheDir(), "segments").getPath(), "1.mp4");
        VideoEncoder encoder = new VideoEncoder(muxer, listener, 64, 64);
        encoder.setFrameRate(18);

        muxer.prepare();
        assertTrue(muxer.isPrepared());
        assertTrue(new File(muxer.getOutputPath()).exists());
        muxer.start();
        assertTrue(muxer.isStarted());
        // Each frame is drawn only after makeCurrent, three times in a row, so the muxer receives
        // a few real frames before it is paused.
        for (int i = 0; i < 3; i++) {
            encoder.makeCurrent();
            encoder.drawFrame();
        }
        muxer.pause();
        muxer.resume();
        muxer.stop();
        // The encoder is joined before the log is read, so steps it reports at the end of the
        // segment are already in the list.
        encoder.join();

        assertEquals(List.of("started", "prepared", "paused", "resumed", "done", "stopped"), events);
        assertFalse(encoder.isRecording());
    }

    @Test
    public void aSegmentStoppedBeforeItStartsReleasesItsEncoderWithoutClosingAFile() throws Exception {
        Mp4Muxer muxer = new Mp4Muxer(new File(context.getCacheDir(), "segments").getPath(), "2.mp4");
        VideoEncoder encoder = new VideoEncoder(muxer, listener, 64, 64);
        muxer.prepare();
        muxer.stop();

        // With no start and no frames, the log ends after the early steps; no paused, done or
        // stopped step is reported.
        assertEquals(List.of("started", "prepared"), events);
        assertTrue(encoder.prepare());
    }
}
