/*
 * Runs the camera page's video and resource flows in the launched app. The shop server and the
 * device's camera, microphone and media player are faked before each test. VideoUser drives the
 * page by recording, tapping and listing segments. The tests cover segment recording and deletion,
 * another app's capture request, the music panel, the theme shop entry and a special effect.
 * Helpers open the filter list, run a theme's download and use, and poll the renderer until a
 * filter id reaches its colour filter slot.
 */
package com.elnenor.camera2;

import static com.elnenor.camera2.VideoUser.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.recycleview.BaseItemContainer;

import app.render.BaseRenderView;
import app.storage.AppPaths;

import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.MoreItem;
import com.elnenor.camera.recyclerView.OriginalFilterItemView;
import com.elnenor.camera.recyclerView.RecommendFilterItemView;
import com.elnenor.camera.widget.FilterPanelView;
import com.elnenor.camera.widget.MusicPanelView;
import com.elnenor.camera21lite.MainActivity;
import com.elnenor.camera21lite.R;
import com.elnenor.gl.filter.color.ColorFilterGroup;
import com.elnenor.resource.ShopTestEnv;
import com.elnenor.resource2.ThemeFilterRes;
import com.elnenor.resourceShop.ThemeItemView;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.page.VideoPreviewPage;

import java.io.File;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import start.Device;

/**
 * The camera page's video side and resources, from the launcher with only the phone played and
 * the stand-in server: recording in segments up to the preview's save, another app's video
 * capture, the music panel, the filter list's shop entry and a special effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraVideoJobsTest {
    /**
     * Each test assigns this when it launches the activity; the helpers read it, so they must run
     * after that.
     */
    private VideoUser user;

    /**
     * The shop server starts before the device fakes, and all of them are set before any test
     * launches the activity.
     */
    @Before
    public void phone() throws Exception {
        ShopTestEnv.server();
        Device.phone();
        Device.microphone();
        Device.mediaPlayer();
    }

    /**
     * An explicit capture intent that opens MainActivity directly, as another app's request would
     * arrive.
     */
    private static Intent capture() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    private void save() {
        tap(user.activity.findViewById(R.id.iv_video_save));
        // Saving finishes asynchronously, so the helper waits until the latest toast reads the
        // saved string.
        assertTrue(Device.await(() -> user.activity.getString(R.string.saved).equals(ShadowToast.getTextOfLatestToast())));
    }

    private RecyclerView filterList() {
        tap(user.activity.findViewById(R.id.iv_to_filter));
        Device.idle(1);
        // The first RecyclerView inside the first filter panel is the filter list.
        return Device.find(Device.find(user.activity.getWindow().getDecorView(), FilterPanelView.class).get(0), RecyclerView.class).get(0);
    }

    /** The theme detail over the camera: download, then "use now". */
    private void downloadAndUse() throws Exception {
        View top = user.top();
        String download = user.activity.getString(R.string.download_now), use = user.activity.getString(R.string.use_now);
        // The download button may be absent or hidden at first, so the helper waits for it to
        // appear and show.
        ShopTestEnv.await(() -> ShopTestEnv.findText(top, download) != null && ShopTestEnv.findText(top, download).isShown());
        ((View) ShopTestEnv.findText(top, download).getParent()).performClick();
        // The use button exists only after the download ends.
        ShopTestEnv.await(() -> ShopTestEnv.findText(top, use) != null);
        ((View) ShopTestEnv.findText(top, use).getParent()).performClick();
        Device.idle(1);
    }

    /** The renderer's colour filter slot once it draws the filter (the camera sends frames). */
    private ColorFilterGroup colourFilters(int filterId) {
        // The renderer is reached through the render view's helper, its render thread and the
        // render manager. Its colorGroup field is private.
        Object renderer = Device.find(user.activity.getWindow().getDecorView(), BaseRenderView.class).get(0)
                .getRenderHelper().getRenderThread().getRenderManager();
        ColorFilterGroup group = ReflectionHelpers.getField(renderer, "colorGroup");
        // Each poll pushes a frame, because the slot is filled only when a frame is drawn with the
        // filter.
        assertTrue(Device.await(() -> {
            Device.frame(user.activity);
            return group.getFilterData() != null && group.getFilterData().getResId() == filterId;
        }));
        return group;
    }

    @Test
    public void twoSegmentsTheLastDeletedOneMoreThenNextGoesToThePreviewWhoseSaveLandsInTheAlbum() throws Exception {
        user = new VideoUser(Device.launchIntent());
        user.videoTab();
        user.record(1200);
        user.record(1200);
        // Two recordings of 1.2 seconds each leave two segment files.
        List<String> two = user.segments();
        assertEquals(2, two.size());

        // With segments recorded, this button deletes the last one.
        tap(user.activity.findViewById(R.id.iv_to_cameraLine));
        assertEquals(two.subList(0, 1), user.segments());
        user.record(1200);
        List<String> kept = user.segments();
        assertEquals(2, kept.size());
        // The earlier segment survives and the new recording is added after it.
        assertEquals(two.get(0), kept.get(0));

        user.tapNext();
        List<String> previewed = ReflectionHelpers.getField(user.top(), "videoPaths");
        // The preview gets the paths of the kept segments in recording order; only the file names
        // are compared.
        assertEquals(kept, previewed.stream().map(p -> new File(p).getName()).toList());
        save();
        // Saving writes one merged file to the video folder and clears the segments.
        assertEquals(1, user.files(AppPaths.getVideoSaveDir()).size());
        assertTrue(user.segments().isEmpty());
    }

    @Test
    public void aVideoCaptureAskedForByAnotherAppReturnsTheVideo() throws Exception {
        user = new VideoUser(capture());
        // A capture intent puts the page in mode 2.
        assertEquals(2, user.page.pageMode);
        user.record(3000);
        user.tapNext();
        // With 3 seconds recorded, Next finishes the activity with RESULT_OK and the saved file's
        // uri as data.
        assertTrue(Device.await(user.activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(user.activity).getResultCode());
        Uri video = shadowOf(user.activity).getResultIntent().getData();
        assertEquals(user.files(AppPaths.getVideoSaveDir()), List.of(new File(video.getPath()).getName()));
    }

    @Test
    public void aCaptureShorterThanTwoSecondsIsNotReturned() throws Exception {
        user = new VideoUser(capture());
        // 800 ms is under the two-second minimum, so Next shows the limit tip, does not finish,
        // and keeps the one segment.
        user.record(800);
        user.tapNext();
        assertEquals(user.activity.getString(R.string.camera_video_limit_time_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(user.activity.isFinishing());
        assertEquals(1, user.segments().size());
    }

    @Test
    public void theMusicPanelListsTheStandInsMusicAndTheChoiceGoesWithTheRecordingToThePreview() throws Exception {
        user = new VideoUser(Device.launchIntent());
        // first a photo filter whose theme asks for the contrast tip (has_tips), in the tip box
        RecyclerView list = filterList();
        // The first original filter is applied before the theme filter is chosen.
        tap(Device.find(list, OriginalFilterItemView.class).get(0));
        List<?> items = ((FilterAdapter) list.getAdapter()).getInfoList();
        // The search runs from the end for the last entry whose class is exactly ItemInfo, so
        // subclass entries are skipped.
        int installed = items.size() - 1;
        while (items.get(installed).getClass() != FilterAdapter.ItemInfo.class) {
            installed--;
        }
        ((ThemeFilterRes) ((FilterAdapter.ItemInfo) items.get(installed)).m_ex).getResArr().forEach(res -> res.setHasTips(true));
        list.scrollToPosition(installed);
        Device.idle(0);
        // The scroll and idle let the theme's view holder bind, so its container exists.
        BaseItemContainer theme = (BaseItemContainer) list.findViewHolderForAdapterPosition(installed).itemView;
        tap(theme.mGroupItem);
        // The group head opens the sub items, and the first one is tapped only once it has a
        // width.
        assertTrue(Device.await(() -> !theme.mSubItems.isEmpty() && theme.mSubItems.get(0).getWidth() > 0));
        tap(theme.mSubItems.get(0));
        Device.idle(1);
        View window = user.activity.getWindow().getDecorView();
        assertNotNull(ShopTestEnv.findText(window, user.activity.getString(R.string.page_camera_filter_user_contrast_tips)));

        user.videoTab();
        // Before any recording, this button brings up the music panel.
        tap(user.activity.findViewById(R.id.iv_to_cameraLine));
        Device.idle(1);
        MusicPanelView panel = Device.find(user.activity.getWindow().getDecorView(), MusicPanelView.class).get(0);
        // "Pop 1" is one of the music items the shop test server lists.
        assertNotNull(ShopTestEnv.findText(panel, "Pop 1"));

        panel.findViewById(R.id.rl_music_info).performClick();
        // The use button appears only after the music is fetched, so the test waits for it.
        ShopTestEnv.await(() -> panel.findViewById(R.id.tv_use_music) != null && panel.findViewById(R.id.tv_use_music).isShown());
        tap(panel.findViewById(R.id.tv_use_music));
        // the music panel released the page; the tip box, built again, says the music's tip
        assertNotNull(ShopTestEnv.findText(window, user.activity.getString(R.string.camera_record_sound_tip)));
        Device.idle(1);
        assertFalse(panel.isShown());
        user.record(1200);
        user.tapNext();

        // The preview's VideoBean holds the chosen music's local path.
        List<VideoBean> previewed = ReflectionHelpers.getField(user.top(), "videoBeans");
        File music = new File(previewed.get(0).musicPath);
        // The music file is stored as m3001.wav and exists on disk.
        assertEquals("m3001.wav", music.getName());
        assertTrue(music.isFile());
        save();
    }

    @Test
    public void theShopEntryOpensTheThemeListAndAThemeUsedThereIsTheCamerasFilter() throws Exception {
        user = new VideoUser(Device.launchIntent());
        RecyclerView list = filterList();
        // Scrolling to the last position binds the MoreItem, so find can reach it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Device.idle(0);
        tap(Device.find(list, MoreItem.class).get(0));
        Device.idle(1);

        View themes = user.top();
        ShopTestEnv.await(() -> !Device.find(themes, ThemeItemView.class).isEmpty());
        List<ThemeItemView> rows = Device.find(themes, ThemeItemView.class);
        // Tags are Integers. Sorting by tag puts the first theme from the server first, whatever
        // order the views are attached in.
        rows.sort(Comparator.comparing(v -> (Integer) v.getTag()));
        rows.get(0).performClick();
        downloadAndUse();
        // the stand-in's theme 101 ("Film") with its first filter 1001, a lookup table
        assertEquals(11, colourFilters(1001).getCurrentId());
    }

    @Test
    public void aSpecialEffectFromTheListReachesTheRenderer() throws Exception {
        user = new VideoUser(Device.launchIntent());
        RecyclerView list = filterList();
        List<?> items = ((FilterAdapter) list.getAdapter()).getInfoList();
        int effects = 0;
        // The scan goes forward to the entry whose theme has id 108; it assumes that entry is
        // present.
        while (!(((FilterAdapter.ItemInfo) items.get(effects)).m_ex instanceof ThemeFilterRes
                && ((ThemeFilterRes) ((FilterAdapter.ItemInfo) items.get(effects)).m_ex).getId() == 108)) {
            effects++;
        }
        list.scrollToPosition(effects);
        Device.idle(0);
        for (RecommendFilterItemView item : Device.find(list, RecommendFilterItemView.class)) {
            // The recommended views are tagged with their adapter position, so only the effect
            // theme's view is tapped.
            if (Integer.valueOf(effects).equals(item.getTag())) {
                tap(item);
            }
        }
        Device.idle(1);
        downloadAndUse();
        // effect 1066300 is the renderer's first effect
        assertEquals(1, colourFilters(1066300).getCurrentId());
    }
}
