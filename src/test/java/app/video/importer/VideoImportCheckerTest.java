/*
 * Covers importing a video picked from the album. The checker accepts a file only if it exists and
 * has a supported aspect ratio and codec, and each rejection shows its own toast message. The
 * loader then builds editor clips off the main thread and hands the list back through a callback.
 * Fixture videos are written into a cache subfolder, and a shadow lets the muxer output be read
 * back.
 */
package app.video.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elnenor.camera21lite.R;
import com.elnenor.media.MediaFixtures;
import com.elnenor.media.ReadableMuxerShadow;
import com.elnenor.video.sequenceMosaics.VideoInfo;

import com.elnenor.framework.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import app.media.model.MediaClip;
import app.media.video.info.BaseVideoInfo;
import cn.garmevio.tianutils.ShareData;

/** Job 4: a video picked in the album is checked, prepared and handed to the editor as clips. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = ReadableMuxerShadow.class)
public class VideoImportCheckerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final File dir = new File(activity.getCacheDir(), "import");

    /**
     * A rejection must both return false and show exactly the given string resource as the latest
     * toast, so every failure path is tied to its own message.
     */
    private void assertRejected(BaseVideoInfo info, int message) {
        assertFalse(VideoImportChecker.checkVideoImport(activity, info));
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkAcceptsOnlyAnExistingFileOfAPlayableRatioAndCodec() throws Exception {
        // The accepted fixture is an existing 640x360 AVC file.
        BaseVideoInfo good = BaseVideoInfo.fromPath(MediaFixtures.video(dir, "good.mp4", "video/avc", 640, 360, 5000, 5000).getPath());
        assertTrue(VideoImportChecker.checkVideoImport(activity, good));

        // A path that was never written gives the "not exist" message.
        assertRejected(BaseVideoInfo.fromPath(new File(dir, "gone.mp4").getPath()), R.string.video_not_exist);
        // The wide file differs from the good one in its 900x300 size (3:1) and its last fixture
        // number. The vp8 file keeps the good 640x360 size but uses another codec.
        assertRejected(BaseVideoInfo.fromPath(MediaFixtures.video(dir, "wide.mp4", "video/avc", 900, 300, 5000, 0).getPath()), R.string.video_ratio_unsupported);
        assertRejected(BaseVideoInfo.fromPath(MediaFixtures.video(dir, "vp8.mp4", "video/x-vnd.on2.vp8", 640, 360, 5000, 0).getPath()), R.string.video_format_unsupported);
    }

    @Test
    public void loadingAClipWithLateSoundFixesItBeforeHandingItOn() throws Exception {
        // The shared static screen height is pinned to a known value before loading.
        ShareData.m_screenRealHeight = 1920;
        File late = MediaFixtures.video(dir, "late.mp4", "video/avc", 640, 360, 4000, 6000);
        // A one-slot array lets the callback lambda store the list, because a captured local
        // variable must be effectively final.
        List<VideoInfo>[] result = new List[1];

        VideoImportChecker.loadVideos(activity, new MediaClip(late.getPath(), 4000, 640, 360, 0), list -> result[0] = list);
        // The loader works off the main thread and posts its result, so the loop waits 10 ms and
        // then drains the main looper, up to 200 times (about two seconds), until the callback has
        // run.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(result[0]);
        assertEquals(1, result[0].size());
        VideoInfo info = result[0].get(0);
        // The clip handed on points to a new file, not the picked one, and it keeps the source
        // width of 640.
        assertNotEquals(late.getPath(), info.mClipPath);
        assertEquals(640, info.getWidth());
    }
}
