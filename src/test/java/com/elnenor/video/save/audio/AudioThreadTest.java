/*
 * Builds two-clip export params, runs AudioThread on them and reads its result path. With music,
 * the result must point to a file that AVUtils reads as having sound. With no music and the clip
 * volume at zero, the result is null.
 */
package com.elnenor.video.save.audio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.media.MediaFixtures;
import com.elnenor.media.ReadableMuxerShadow;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.save.ExportParams;

import com.elnenor.framework.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import app.util.VideoToolkit;

/** The export's sound: the clips' audio joined, then mixed with the chosen music. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = ReadableMuxerShadow.class)
public class AudioThreadTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File dir = new File(context.getCacheDir(), "audio");

    /**
     * Only the first clip carries the music path; the second gets none, and the two fixtures
     * differ only in their last argument.
     */
    private ExportParams params(String music) throws Exception {
        VideoBean a = new VideoBean();
        a.path = MediaFixtures.video(dir, "a.mp4", "video/avc", 64, 36, 1000, 1000).getPath();
        a.musicPath = music;
        VideoBean b = new VideoBean();
        b.path = MediaFixtures.video(dir, "b.mp4", "video/avc", 64, 36, 1000, 0).getPath();
        return VideoToolkit.buildExportTask(List.of(a, b), new Point(720, 1280));
    }

    @Test
    public void clipsAudioIsJoinedAndMixedWithTheMusic() throws Exception {
        String music = MediaFixtures.video(dir, "music.mp4", null, 0, 0, 0, 3000).getPath();
        AudioThread thread = new AudioThread(params(music));
        thread.start();
        // Read straight after start with no wait of its own, so the assertions rely on getResult
        // returning once the thread's work is done.
        String result = thread.getResult();

        assertNotNull(result);
        AVInfo info = new AVInfo();
        // avInfo must return true and fill info; an audio duration above zero shows the joined
        // track has sound.
        assertTrue(AVUtils.avInfo(result, info, false));
        assertTrue(info.audioDuration > 0);
    }

    @Test
    public void silentClipsWithNoMusicGiveNoTrack() throws Exception {
        ExportParams params = params(null);
        // The clip volume is set to zero after the build; with no music either, the test expects
        // no track at all.
        params.videoVolume = 0;
        AudioThread thread = new AudioThread(params);
        thread.start();
        assertNull(thread.getResult());
    }
}
