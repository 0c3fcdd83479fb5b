/*
 * Runs AudioClipTask directly on the test thread and records the order of its listener callbacks.
 * The source files are media fixtures written into the cache directory, and the muxer shadow lets
 * the output be read back with AVUtils to check it.
 */
package app.media.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.media.MediaFixtures;
import com.elnenor.media.ReadableMuxerShadow;

import com.elnenor.framework.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 5: the editor's confirm cuts the chosen range out of the clip (AudioClipTask). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = ReadableMuxerShadow.class)
public class AudioClipTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * All fixture and output files for these tests go into one subdirectory of the app's cache.
     */
    private final File dir = new File(context.getCacheDir(), "clip");

    private List<String> run(AudioClipTask task) {
        List<String> events = new ArrayList<>();
        task.setListener(new TaskCallback() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }

            @Override
            public void onError(String msg) {
                events.add("error");
            }
        });
        task.run();
        // Idles the main looper so that any callbacks the task posted there are delivered before
        // the event list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void cutsTheRangeIntoANewFileWithBothTracks() throws Exception {
        // A 64 × 36 AVC fixture with 5000 ms of video and 5000 ms of audio.
        File source = MediaFixtures.video(dir, "source.mp4", "video/avc", 64, 36, 5000, 5000);
        File out = new File(dir, "cut.mp4");

        // Cutting 0 to 3000 ms reports start and then finish, with no error in between.
        assertEquals(List.of("start", "finish"), run(new AudioClipTask(context, source.getPath(), out.getPath(), 0, 3000)));
        AVInfo info = new AVInfo();
        // avInfo returns true only when the output can be read; the width has to match the source
        // and some audio has to remain.
        assertTrue(AVUtils.avInfo(out.getPath(), info, false));
        assertEquals(64, info.width);
        assertTrue(info.audioDuration > 0);
    }

    @Test
    public void aSourceThatCannotBeReadReportsAnErrorAndLeavesNoFile() throws Exception {
        File out = new File(dir, "none.mp4");
        // A missing source ends with start and then error, and no output file is left behind.
        assertEquals(List.of("start", "error"), run(new AudioClipTask(context, new File(dir, "missing.mp4").getPath(), out.getPath(), 0, 3000)));
        assertFalse(out.exists());
    }

    @Test
    public void anEmptyRangeIsRefused() {
        // Equal start and end times, 3000 and 3000, make an empty range, which the constructor
        // rejects.
        assertThrows(IllegalArgumentException.class, () -> new AudioClipTask(context, "a.mp4", "b.mp4", 3000, 3000));
    }
}
