/*
 * Robolectric tests that drive the camera page's video side through VideoUser and start.Device.
 * They pick a 5-second duration split into 2 sections in the video settings, then record each
 * section without a stop tap, counting segment files. recordTwoSectionsOfFiveSeconds holds the
 * shared settings-and-recording steps. The first test adds a last shutter tap and checks that the
 * timer hides. The second test first picks a track from the music panel. Each test builds its own
 * VideoUser, whose file snapshot keeps earlier tests' files out of the counts.
 */
package com.elnenor.camera2;

import static com.elnenor.camera2.VideoUser.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;

import com.elnenor.camera.video.widget.VideoSettingView;
import com.elnenor.camera.widget.MusicPanelView;
import com.elnenor.camera21lite.R;
import com.elnenor.resource.ShopTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Device;

/**
 * The sections chosen in the video settings: each segment ends by itself at its share of the
 * duration and the chosen number of segments fills the video. (Its own class: the camera keeps
 * its settings for the process.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraVideoSectionsTest {

    @Test
    public void twoSectionsOfAFiveSecondVideoEndByThemselvesAndFillIt() throws Exception {
        // The device and microphone must be set up before VideoUser is built, because its
        // constructor launches the app and waits for the preview.
        Device.phone();
        Device.microphone();
        VideoUser user = new VideoUser(Device.launchIntent());
        user.videoTab();
        recordTwoSectionsOfFiveSeconds(user);

        // A shutter tap after both sections, then 300 ms of frames: the timer text is hidden and
        // there are still exactly two segment files, so this tap starts no third segment.
        tap(user.activity.findViewById(R.id.iv_shutter));
        user.frames(300);
        assertFalse(user.activity.findViewById(R.id.camera_video_time_txt).isShown());
        assertEquals(2, user.segments().size());
    }

    @Test
    public void withMusicChosenTheSectionsOfAFiveSecondVideoStillEndByThemselves() throws Exception {
        ShopTestEnv.server();
        Device.phone();
        Device.microphone();
        Device.mediaPlayer();
        VideoUser user = new VideoUser(Device.launchIntent());
        user.videoTab();
        // Opens the music panel. The track list depends on ShopTestEnv.server() from the first
        // line, and the wait for "Pop 1" covers its loading.
        tap(user.activity.findViewById(R.id.iv_to_cameraLine));
        Device.idle(1);
        MusicPanelView panel = Device.find(user.activity.getWindow().getDecorView(), MusicPanelView.class).get(0);
        ShopTestEnv.await(() -> ShopTestEnv.findText(panel, "Pop 1") != null);
        panel.findViewById(R.id.rl_music_info).performClick();
        // The use button is only looked up after its row is clicked, so the wait checks both that
        // it exists and that it is shown.
        ShopTestEnv.await(() -> panel.findViewById(R.id.tv_use_music) != null && panel.findViewById(R.id.tv_use_music).isShown());
        tap(panel.findViewById(R.id.tv_use_music));
        Device.idle(1);
        // with the music on, the chosen duration and sections still hold
        recordTwoSectionsOfFiveSeconds(user);
    }

    private static void recordTwoSectionsOfFiveSeconds(VideoUser user) throws Exception {
        ViewGroup settings = Device.find(user.activity.getWindow().getDecorView(), VideoSettingView.class).get(0);
        // The button that opens the duration and section choices is found by position, as the last
        // child of VideoSettingView, so reordering that view's children breaks this step.
        tap(settings.getChildAt(settings.getChildCount() - 1));
        Device.idle(1);
        tap(user.activity.findViewById(R.id.tv_duration_5));
        tap(user.activity.findViewById(R.id.tv_section_2));
        Device.idle(1);
        // 5 s split into 2 sections gives 2.5 s per section. About 700 ms of frames plus 3 s of
        // looper idling carries the page clock past 2.5 s. awaitRecorderFree then waits until the
        // segment is saved, so the next startSegment finds the recorder idle.
        for (int i = 0; i < 2; i++) {
            user.startSegment();
            user.frames(700);
            // the page's clock reaches the section's 2.5 s and the segment ends without a tap
            Device.idle(3);
            user.awaitRecorderFree();
        }
        assertEquals(2, user.segments().size());
    }
}
