package com.elnenor.video.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elnenor.framework.MyApplication;
import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.media.MediaFixtures;
import com.elnenor.media.ReadableMuxerShadow;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.sequenceMosaics.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.media.model.MediaClip;
import app.site.ShopSite;
import app.video.importer.VideoImportChecker;
import cn.garmevio.tianutils.ShareData;
import image.zoom.TimelinePlayer;
import media.player.VideoSurface;

/**
 * Jobs 4 and 5: a video from the album is checked and opened in the editor (ShopSite, id 57), which
 * caps it at 30 s; confirming cuts the chosen range into a new file (AudioClipTask) and hands the
 * clip, its framing and ratio on for the camera page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = ReadableMuxerShadow.class)
public class VideoBeautifyPageTest {

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void tap(View view) {
        start.Device.tap(view);
    }

    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The album's checked video, handed to the editor page as the import does. */
    private static VideoBeautifyPage openEditor(Activity activity, File source, int durationMs, VideoBean bean) {
        List<VideoInfo>[] loaded = new List[1];
        VideoImportChecker.loadVideos(activity, new MediaClip(source.getPath(), durationMs, 640, 360, 0), videos -> loaded[0] = videos);
        assertNotNull(loaded[0]);
        bean.path = source.getPath();
        bean.data = loaded[0].get(0).transferToVideoBaseInfo();
        HashMap<String, Object> params = new HashMap<>();
        params.put("key_video_bean", bean);
        params.put("key_video_info_list", new ArrayList<>(loaded[0]));
        VideoBeautifyPage page = (VideoBeautifyPage) new ShopSite().MakePage(activity);
        activity.setContentView(page);
        page.SetData(params);
        return page;
    }

    @Test
    public void anImportedVideoIsTrimmedAndHandedOnWithItsFraming() throws Exception {
        ShareData.m_screenWidth = ShareData.m_screenRealWidth = 1080;
        ShareData.m_screenHeight = ShareData.m_screenRealHeight = 1920;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as the start-up does once storage may be used
        MyApplication.initCaches(activity);
        File source = MediaFixtures.video(new File(activity.getCacheDir(), "edit"), "pick.mp4", "video/avc", 640, 360, 40000, 40000);
        VideoBean bean = new VideoBean();
        bean.isFromCamera = false;
        bean.video_ratio = 4;
        VideoBeautifyPage page = openEditor(activity, source, 40000, bean);
        // the render thread hands its frame surface to the player once GL is up
        TimelinePlayer player = find(page, TimelinePlayer.class);
        player.setFrameRenderer(new VideoSurface(() -> {}));
        idle(300);
        assertEquals(30000, bean.leftDuration);

        tap(page.toolbar.getTv_confirm());
        idle(500);

        assertTrue(bean.path != null && !bean.path.equals(source.getPath()));
        AVInfo info = new AVInfo();
        assertTrue(AVUtils.avInfo(bean.path, info, false));
        assertEquals(640, info.width);
        assertEquals(4, bean.video_ratio);
        assertNotNull(bean.texMatrix);
    }

    /** The canvas (rotate and scale) opened first, before the filter list was ever shown. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theCanvasOpensBeforeTheFilterList() throws Exception {
        ShareData.m_screenWidth = ShareData.m_screenRealWidth = 720;
        ShareData.m_screenHeight = ShareData.m_screenRealHeight = 1280;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyApplication.initCaches(activity);
        File source = MediaFixtures.video(new File(activity.getCacheDir(), "edit"), "canvas.mp4", "video/avc", 640, 360, 10000, 10000);
        VideoBeautifyPage page = openEditor(activity, source, 10000, new VideoBean());
        idle(300);

        tap(page.toolbar.getIv_canvas());
        idle(300);
        assertEquals(3, page.toolbar.editMode);
        assertTrue(page.toolbar.getLl_skincolor().isShown());
    }
}
