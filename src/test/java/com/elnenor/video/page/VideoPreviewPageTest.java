/*
 * openPreview builds two 1 s clips, registers each with ShadowMediaPlayer as 1000 ms long and
 * hands the beans and frame rate 30 to the VideoSite page. The first test checks that the timeline
 * holds both clips for 2000 ms. It then taps save and polls the title until it has shown the
 * saving text and changed back. The second test lets start.Device create the surfaces and waits
 * until playing. It then drags slowly across the preview and checks that the scrub lands past 1500
 * ms.
 */
package com.elnenor.video.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.elnenor.camera21lite.R;
import com.elnenor.framework.MyApplication;
import com.elnenor.media.MediaFixtures;
import com.elnenor.media.ReadableMuxerShadow;
import com.elnenor.video.bean.VideoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import app.site.VideoSite;
import image.zoom.TimelinePlayer;

/**
 * Job 2: after recording, the preview page (VideoSite, id 128) lays the segments out on its player
 * with the chosen music, and its save button runs the export (VideoSaverTest). Here no picture
 * reaches the file, so the export publishes nothing: the page does not report the video saved and
 * keeps the segments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = ReadableMuxerShadow.class)
public class VideoPreviewPageTest {

    private static void tap(View view) {
        start.Device.tap(view);
    }

    /** The preview page (VideoSite) given two 1 s segments, s1 and s2, and the music if any. */
    private static VideoPreviewPage openPreview(Activity activity, File dir, File music) throws Exception {
        ArrayList<VideoBean> beans = new ArrayList<>();
        for (String name : new String[]{"s1.mp4", "s2.mp4"}) {
            VideoBean bean = new VideoBean();
            // Each segment is a 64x36, 1 s clip with ratio 4; both share the music path, or null
            // when there is no music.
            bean.path = MediaFixtures.video(dir, name, "video/avc", 64, 36, 1000, 1000).getPath();
            bean.video_ratio = 4;
            bean.musicPath = music == null ? null : music.getPath();
            // ShadowMediaPlayer.MediaInfo(1000, 0) gives a 1000 ms duration with no preparation
            // delay, so players opening this path learn its length at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bean.path), new ShadowMediaPlayer.MediaInfo(1000, 0));
            beans.add(bean);
        }
        VideoPreviewPage page = (VideoPreviewPage) new VideoSite().MakePage(activity);
        activity.setContentView(page);
        HashMap<String, Object> params = new HashMap<>();
        params.put("key_video_bean", beans);
        params.put("video_frame_rate", 30);
        page.SetData(params);
        return page;
    }

    @Test
    public void thePreviewPlaysTheSegmentsWithMusicAndKeepsThemWhenNothingIsSaved() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(activity.getCacheDir(), "preview");
        // The music file has no video track and lasts 3000 ms, and is registered with that length.
        File music = MediaFixtures.video(dir, "music.mp4", null, 0, 0, 0, 3000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        VideoPreviewPage page = openPreview(activity, dir, music);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        TimelinePlayer player = findPlayer(page);
        assertNotNull(player);
        assertEquals(2, player.getVideoInfos().size());
        // The total is 1000 + 1000 = 2000 ms; the 3000 ms music does not lengthen the timeline.
        assertEquals(2000, player.getTotalDuration());

        tap(page.findViewById(R.id.iv_video_save));
        // the title shows "saving" from the press until the export ends
        TextView title = page.findViewById(R.id.video_preview_title);
        String saving = activity.getString(R.string.saving);
        boolean started = false;
        // Polls at most 500 times, 10 ms apart, until the saving text has appeared and then gone,
        // giving up after about 5 s; if the export ended before the first poll the text is never
        // seen and started stays false.
        for (int i = 0; i < 500 && (!started || saving.contentEquals(title.getText())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            started |= saving.contentEquals(title.getText());
        }
        assertTrue(started);
        // The title is back to normal and no toast was shown, so the page did not report the video
        // saved.
        assertEquals(activity.getString(R.string.video_preview_title), title.getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        // nothing was saved, so the segments stay
        assertTrue(new File(dir, "s1.mp4").exists());
    }

    @Test
    public void aSlowDragAcrossThePreviewScrubsIntoTheSecondSegment() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(activity.getCacheDir(), "preview");
        VideoPreviewPage page = openPreview(activity, dir, null);
        // the window system creates the player's GL surface; the preview starts playing on it
        start.Device.surfaces(activity);
        TimelinePlayer player = findPlayer(page);
        // await returns false if the player never starts, and the assertion then fails.
        assertTrue(start.Device.await(player::isPlaying));

        // the finger moves 3 px a step (under the touch slop) across the middle of the preview,
        // over half its width: the whole 2 s timeline
        View preview = page.findViewById(R.id.video_container);
        int step = 3;
        // Each 3 px move stays under the touch slop, so the scrub must come from many small moves
        // adding up, not from one large jump.
        assertTrue(step < ViewConfiguration.get(activity).getScaledTouchSlop());
        int[] at = new int[2];
        preview.getLocationInWindow(at);
        // Starts a quarter of the width from the left and moves half the width: on a 720 px wide
        // preview that is 720/2/3 = 120 moves, ending at three quarters.
        float x = at[0] + preview.getWidth() / 4f;
        float y = at[1] + preview.getHeight() / 2f;
        int steps = preview.getWidth() / 2 / step;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            // Moves are 16 ms apart, and the looper runs after each so the page reacts as the
            // finger goes.
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x + i * step, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the scrub went past the segments' boundary at 1 s, well into the second
        long scrubbed = player.getCurrentPosition();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * steps + 16, MotionEvent.ACTION_UP, x + steps * step, y, 0));
        // Past 1500 ms means half a second into the second 1000 ms segment.
        assertTrue("scrubbed to " + scrubbed, scrubbed > 1500);
    }

    /**
     * The same depth-first search, typed to TimelinePlayer; null if the page has none.
     */
    private static TimelinePlayer findPlayer(View view) {
        if (view instanceof TimelinePlayer) return (TimelinePlayer) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TimelinePlayer found = findPlayer(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
