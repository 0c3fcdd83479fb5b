/*
 * Builds export parameters from fixture clips through VideoToolkit, runs the export with a
 * callback that logs its events and highest progress, and pumps the main looper until the saver
 * ends. The first test then checks the event order, the clip count, the summed duration and that
 * no output file remains. The second checks that a ratio-5 bean passes through the build.
 */
package com.elnenor.video.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.os.Looper;

import com.elnenor.media.MediaFixtures;
import com.elnenor.media.ReadableMuxerShadow;
import com.elnenor.video.bean.VideoBean;

import com.elnenor.framework.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.VideoToolkit;

/**
 * Job 3: saving the recorded segments. The export decodes each clip, draws its frames through the
 * filter chain into the encoder's input surface, reports progress and its end. Robolectric's
 * encoder has no input surface, so no picture reaches the file: the saver then publishes nothing
 * and reports a cancel, which is its rule for a failed encode. (The sound it would add:
 * AudioThreadTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = ReadableMuxerShadow.class)
public class VideoSaverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The fixtures are written to a subfolder of its own under the application's cache folder.
     */
    private final File dir = new File(context.getCacheDir(), "export");

    /**
     * Sets only the path and the ratio; every other field of the bean keeps its default, so
     * whatever the export reads from those fields is at its default value.
     */
    static VideoBean bean(File file, int ratio) {
        VideoBean bean = new VideoBean();
        bean.path = file.getPath();
        bean.video_ratio = ratio;
        return bean;
    }

    @Test
    public void exportRunsEveryClipThroughRenderAndEncodeAndReportsItsEnd() throws Exception {
        List<VideoBean> beans = new ArrayList<>();
        beans.add(bean(MediaFixtures.video(dir, "a.mp4", "video/avc", 64, 36, 1000, 1000), 4));
        beans.add(bean(MediaFixtures.video(dir, "b.mp4", "video/avc", 64, 36, 1000, 1000), 4));
        // The second argument is the output size given to the build; both tests use 720 by 1280.
        ExportParams params = VideoToolkit.buildExportTask(beans, new Point(720, 1280));
        params.outputPath = new File(dir, "out.mp4").getPath();
        // Both fields are set after the build, so they override whatever buildExportTask put
        // there.
        params.frameRate = 27;
        List<String> events = new ArrayList<>();
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals but must still write the value.
        float[] progress = {0};

        VideoToolkit.exportWithListener(context, params, new VideoSaver.SaveCallback() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void onProgress(float p) {
                // Keeps the highest value seen, so a later, lower report cannot hide that progress
                // was reported at all.
                progress[0] = Math.max(progress[0], p);
            }
        });
        // Waits at most 500 rounds of 10 ms, about 5 s of real time. Each round runs what the
        // saver's thread has posted to the main looper, and the loop stops at the first finish or
        // cancel.
        for (int i = 0; i < 500 && !events.contains("finish") && !events.contains("cancel"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // An exact list: one start, then one cancel, and no finish; a repeated or extra event
        // fails it.
        assertEquals(List.of("start", "cancel"), events);
        assertEquals(2, params.clips.size());
        // The duration is the sum over the clips: 1000 + 1000 = 2000.
        assertEquals(2000, params.duration);
        assertTrue(progress[0] > 0);
        // No file is left at the output path after the cancel.
        assertFalse(new File(params.outputPath).exists());
    }

    /** A 3:4 video, as the album marks one (ratio 5), is built into an export like the others. */
    @Test
    public void aThreeByFourVideoIsBuiltForTheExport() throws Exception {
        List<VideoBean> beans = List.of(bean(MediaFixtures.video(dir, "c.mp4", "video/avc", 48, 64, 1000, 1000), 5));
        ExportParams params = VideoToolkit.buildExportTask(beans, new Point(720, 1280));
        // The ratio given to the bean comes out unchanged in the params, and the single clip's
        // 1000 is the whole duration.
        assertEquals(5, params.ratio);
        assertEquals(1, params.clips.size());
        assertEquals(1000, params.duration);
    }
}
