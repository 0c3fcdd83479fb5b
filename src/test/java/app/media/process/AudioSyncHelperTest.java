/*
 * Checks AudioSyncHelper's test for a sound track that runs past the picture, and its repair of
 * such clips. fixAudioSync rewrites each clip's path in place to point to a rebuilt file, and a
 * later repair of the same source reuses that file.
 */
package app.media.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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
import java.util.List;

import app.media.model.MediaClip;

/** Imported clips whose sound runs 100 ms or more past the picture get their audio cut back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = ReadableMuxerShadow.class)
public class AudioSyncHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File dir = new File(context.getCacheDir(), "sync");

    @Test
    public void soundUpTo99msLongerIsInSync() throws Exception {
        // The fixtures differ only in audio length: 5099 ms against 5000 ms of video is 99 ms
        // over, while 5100 ms is 100 ms over.
        File close = MediaFixtures.video(dir, "close.mp4", "video/avc", 64, 36, 5000, 5099);
        File late = MediaFixtures.video(dir, "late.mp4", "video/avc", 64, 36, 5000, 5100);
        assertTrue(AudioSyncHelper.isAudioSynced(new MediaClip(close.getPath(), 5000, 64, 36, 0)));
        assertFalse(AudioSyncHelper.isAudioSynced(new MediaClip(late.getPath(), 5000, 64, 36, 0)));
    }

    @Test
    public void fixingALateTrackRebuildsTheClipAndReusesTheResult() throws Exception {
        // The audio runs 2000 ms past 4000 ms of video.
        File late = MediaFixtures.video(dir, "late2.mp4", "video/avc", 64, 36, 4000, 6000);
        MediaClip clip = new MediaClip(late.getPath(), 4000, 64, 36, 0);

        AudioSyncHelper.fixAudioSync(List.of(clip));

        // The clip is changed in place: its path now names the rebuilt file, not the source.
        assertNotEquals(late.getPath(), clip.path);
        AVInfo info = new AVInfo();
        assertTrue(AVUtils.avInfo(clip.path, info, false));
        // The video keeps its 4000 ms length, and an audio track is still present after the cut.
        assertEquals(4000, info.videoDuration);
        assertTrue(info.audioDuration > 0);
        MediaClip again = new MediaClip(late.getPath(), 4000, 64, 36, 0);
        AudioSyncHelper.fixAudioSync(List.of(again));
        // A fresh clip made from the same source is pointed at the same rebuilt file, not at a new
        // one.
        assertEquals(clip.path, again.path);
    }
}
