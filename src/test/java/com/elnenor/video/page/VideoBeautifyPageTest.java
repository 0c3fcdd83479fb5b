/*
 * Tests run under MyApplication with ReadableMuxerShadow and build videos with MediaFixtures. They
 * open the editor through openEditor, which runs the import check, fills the VideoBean and hands
 * bean and clip list to the ShopSite page. idle sleeps and advances the main looper in 10 ms
 * steps, so background threads get real time while main-looper work keeps pace. The first test
 * checks the 30 s cap and the trimmed file made on confirm. The canvas tests open the canvas tab
 * on a 720x1280 screen, drive pinches and drags with synthetic MotionEvents and read the player's
 * framing matrix.
 */
package com.elnenor.video.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elnenor.framework.MyApplication;
import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.media.MediaFixtures;
import com.elnenor.media.ReadableMuxerShadow;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.sequenceMosaics.VideoInfo;
import com.elnenor.video.videoFeature.view.ZoomDragView;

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

    /**
     * Depth-first, pre-order search returning the first view of the type, or null.
     */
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

    /**
     * Each 10 ms step both sleeps and advances the looper, so ms is rounded up to a multiple of 10
     * (5 gives one step, 300 gives 30) and 0 does nothing.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Fingers 0 and 1 on the view, span px apart across its middle (the first alone on a down). */
    private static MotionEvent fingers(View view, long down, long at, int action, float span) {
        // A down event carries only finger 0; every later event carries both fingers.
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            places[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits span/2 left of centre and finger 1 span/2 right: on a 720 px wide view
            // with span 400 they are at x 160 and 560.
            places[i].x = view.getWidth() / 2f + (i == 0 ? -span : span) / 2;
            places[i].y = view.getHeight() / 2f;
            places[i].pressure = places[i].size = 1;
        }
        return MotionEvent.obtain(down, at, action, count, ids, places, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Two fingers go down from px apart and move in ten steps to to px apart; they lift if asked. */
    private static void pinch(View view, float from, float to, boolean lift) {
        long t = SystemClock.uptimeMillis();
        // Puts pointer index 1 into the action's index bits, so the pointer down and up events
        // refer to finger 1.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(fingers(view, t, t, MotionEvent.ACTION_DOWN, from));
        view.dispatchTouchEvent(fingers(view, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | second, from));
        for (int i = 1; i <= 10; i++) {
            // Move i comes at t+10+20i with the span moved i/10 of the way: from 400 to 700, move
            // 5 has span 550 and move 10 (at t+210) reaches 700.
            view.dispatchTouchEvent(fingers(view, t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10));
        }
        // Without the lift the gesture stays open, so the test can read the state mid-pinch.
        if (!lift) return;
        view.dispatchTouchEvent(fingers(view, t, t + 230, MotionEvent.ACTION_POINTER_UP | second, to));
        view.dispatchTouchEvent(fingers(view, t, t + 240, MotionEvent.ACTION_UP, to));
    }

    /** The album's checked video, handed to the editor page as the import does. */
    private static VideoBeautifyPage openEditor(Activity activity, File source, int durationMs, VideoBean bean) {
        // A one-slot array holds the result because the lambda cannot assign a local; the
        // assertion below requires loadVideos to call back before it returns.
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

    /** A 10 s clip in the editor on a 720x1280 screen, its canvas tab tapped. */
    private static VideoBeautifyPage openCanvas() throws Exception {
        // ShareData's screen sizes are static fields, so they are set before the activity and page
        // are built and remain set for later tests in the same process.
        ShareData.m_screenWidth = ShareData.m_screenRealWidth = 720;
        ShareData.m_screenHeight = ShareData.m_screenRealHeight = 1280;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyApplication.initCaches(activity);
        File source = MediaFixtures.video(new File(activity.getCacheDir(), "edit"), "canvas.mp4", "video/avc", 640, 360, 10000, 10000);
        VideoBeautifyPage page = openEditor(activity, source, 10000, new VideoBean());
        idle(300);
        tap(page.toolbar.getIv_canvas());
        idle(300);
        return page;
    }

    @Test
    public void anImportedVideoIsTrimmedAndHandedOnWithItsFraming() throws Exception {
        ShareData.m_screenWidth = ShareData.m_screenRealWidth = 1080;
        ShareData.m_screenHeight = ShareData.m_screenRealHeight = 1920;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as the start-up does once storage may be used
        MyApplication.initCaches(activity);
        // A 40 s source, longer than the editor's 30 s cap, so the cap is applied.
        File source = MediaFixtures.video(new File(activity.getCacheDir(), "edit"), "pick.mp4", "video/avc", 640, 360, 40000, 40000);
        VideoBean bean = new VideoBean();
        bean.isFromCamera = false;
        bean.video_ratio = 4;
        VideoBeautifyPage page = openEditor(activity, source, 40000, bean);
        // the render thread hands its frame surface to the player once GL is up
        TimelinePlayer player = find(page, TimelinePlayer.class);
        // The frame surface is supplied here, with a no-op callback, so playback has a target to
        // render to.
        player.setFrameRenderer(new VideoSurface(() -> {}));
        idle(300);
        // The 40 s clip is capped: 30000 ms are left to use.
        assertEquals(30000, bean.leftDuration);

        tap(page.toolbar.getTv_confirm());
        idle(500);

        // Confirm points bean.path at a new file; it must open as media with the source's 640 px
        // width, and the ratio and texture matrix must be handed on.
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
        VideoBeautifyPage page = openCanvas();
        // After the canvas tab is tapped, editMode is 3 and the skin-colour row is on screen.
        assertEquals(3, page.toolbar.editMode);
        assertTrue(page.toolbar.getLl_skincolor().isShown());
    }

    /**
     * In the canvas the user zooms in, moves the picture up, then pinches out until the picture is
     * lower than the canvas: while the fingers are still down it sits in the canvas's middle (not
     * thrown to the mirrored height).
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aPicturePinchedSmallerThanTheCanvasIsCentred() throws Exception {
        VideoBeautifyPage page = openCanvas();
        TimelinePlayer player = find(page, TimelinePlayer.class);
        ZoomDragView canvas = find(player, ZoomDragView.class);
        // The test keeps a reference to the first clip's matrix array and relies on the page
        // updating that same array as gestures act on it.
        float[] framing = player.getVideoInfos().get(0).matrix;

        // Pinching out from 400 to 700 px enlarges the picture; the idle lets any settling after
        // the lift finish before the drag.
        pinch(canvas, 400, 700, true);
        idle(400);
        // one finger moves the enlarged picture 50 px up
        long t = SystemClock.uptimeMillis();
        // Seven events 20 ms apart at x 360: y goes 450, 440, ..., 400 and stays at 400 for the
        // up, because i is capped at 5.
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 360, 450 - 10 * Math.min(i, 5), 0));
        }
        idle(400);
        // Index 13 of a column-major 4x4 matrix is the y translation; the upward drag must have
        // pushed it above 0.1.
        assertTrue(framing[13] > 0.1f);
        // lifting the fingers would slide it to the middle anyway; while they pinch it must not jump
        pinch(canvas, 700, 360, false);
        assertTrue(player.getVideoInfos().get(0).getScale() < 1);
        assertEquals(0, framing[13], 1e-4f);
    }
}
