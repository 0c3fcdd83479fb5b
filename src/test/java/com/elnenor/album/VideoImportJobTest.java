/*
 * Drives one video import end to end through the launched app under Robolectric. Two videos are
 * put in the fake media store, and the camera's video settings pick the 1:1 canvas. The test then
 * taps the album grid, the beautify page's filter and canvas panels, the camera's Next button and
 * the preview's save. Taps, waits and frame pumping come from the static helpers of LaunchedApp
 * and start.Device. Each await polls its condition and is asserted at once, so a step that never
 * happens fails right there. The export built from the preview's clip list is then checked field
 * by field, and the saving title must come and go.
 */
package com.elnenor.album;

import static com.elnenor.album.LaunchedApp.await;
import static com.elnenor.album.LaunchedApp.find;
import static com.elnenor.album.LaunchedApp.launch;
import static com.elnenor.album.LaunchedApp.tap;
import static com.elnenor.album.LaunchedApp.top;
import static com.elnenor.album.LaunchedApp.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterItemContainer;
import com.elnenor.camera.video.widget.VideoSettingView;
import com.elnenor.camera2.CameraPageV3;
import com.elnenor.camera21lite.MainActivity;
import com.elnenor.camera21lite.R;
import com.elnenor.media.ReadableMuxerShadow;
import com.elnenor.resource2.FilterRes;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.page.VideoBeautifyPage;
import com.elnenor.video.page.VideoEditPanel;
import com.elnenor.video.page.VideoPreviewPage;
import com.elnenor.video.save.ExportParams;
import com.elnenor.video.videoFeature.view.VideoSelectTimelineView;
import com.elnenor.videosupportlibs.c.a.FrameParams;

import java.io.File;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.util.VideoToolkit;
import start.Device;

/**
 * Import from the video tab's "Video add", the canvas ratio chosen in the video settings: the
 * album lists the videos, one too short is refused, a good one opens in VideoBeautifyPage with its
 * frames on the trim strip. There a filter and the fitted canvas are chosen and confirmed: the
 * selection is cut into a clip of its own, back on the camera Next takes it to the preview, whose
 * export gets the cut, the filter, the canvas and its ratio, and runs to its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ReadableMuxerShadow.class)
public class VideoImportJobTest {

    @Test
    public void aShortVideoIsRefusedAndAGoodOneIsCutFilteredAndFramedForTheExport() throws Exception {
        LaunchedApp.MediaStoreProvider store = LaunchedApp.mediaStore();
        // Both clips go into the same bucket before launch, so the album reads both rows when it
        // opens; the last argument repeats the length passed to video(), 300 for the clip meant to
        // be refused and 40000 for the one kept.
        store.add(video("short.mp4", 300), "Camera", 3, 300);
        // The returned path of the good clip is kept to prove later that the export points at a
        // newly cut file rather than at this source.
        String good = store.add(video("good.mp4", 40000), "Camera", 3, 40000);
        MainActivity activity = launch();
        // Brings up the preview surfaces before the camera is asked whether it is previewing.
        Device.surfaces(activity);
        assertTrue(await(() -> Device.previewing(activity)));
        tap(top(activity).findViewById(R.id.tab_video));
        // The settings view is found by type; its last child is tapped before and after the 1:1
        // choice, opening the settings and then closing them.
        ViewGroup settings = Device.find(activity.getWindow().getDecorView(), VideoSettingView.class).get(0);
        tap(settings.getChildAt(settings.getChildCount() - 1));
        tap(activity.findViewById(R.id.iv_radio_1_1));
        tap(settings.getChildAt(settings.getChildCount() - 1));
        tap(top(activity).findViewById(R.id.iv_to_albumPage));
        // The cast fails at once if the album button brought up any other page.
        AlbumPageV2 album = (AlbumPageV2) top(activity);
        RecyclerView grid = find(find(album, SystemAlbumView.class), RecyclerView.class);
        assertTrue(await(() -> grid.getChildCount() == 2));

        // Child 1 is the 300 ms clip: after a second of idling the album is still on top, so the
        // too-short video was refused, not opened.
        tap(grid.getChildAt(1));
        LaunchedApp.idle(1000);
        assertEquals(album, top(activity));

        // Child 0 is the 40 s clip, which does open the beautify page.
        tap(grid.getChildAt(0));
        assertTrue(await(() -> top(activity) instanceof VideoBeautifyPage));
        VideoBeautifyPage page = (VideoBeautifyPage) top(activity);
        RecyclerView frames = find(find(page, VideoSelectTimelineView.class), RecyclerView.class);
        // A non-empty trim strip shows that frames were taken from the clip.
        assertTrue(frames.getChildCount() > 0);
        // the player's GL surface comes up and the page may cut
        Device.surfaces(activity);
        // The page's private surfaceReady flag is polled through reflection until it turns true.
        assertTrue(await(() -> ReflectionHelpers.<Boolean>getField(page, "surfaceReady")));

        VideoEditPanel panel = find(page, VideoEditPanel.class);
        tap(panel.getIv_filter());
        RecyclerView filters = Device.find(panel, RecyclerView.class).stream()
                .filter(list -> list.getAdapter() instanceof FilterAdapter).findFirst().get();
        // the built-in theme 1000000 opens to its filters 1000006, 1000001, ...
        List<?> items = ((FilterAdapter) filters.getAdapter()).getInfoList();
        // Finds the adapter position of the theme whose first uri is 1000000; getAsInt throws when
        // no such theme is listed, which fails the test.
        int builtIn = IntStream.range(0, items.size())
                .filter(i -> ((FilterAdapter.ItemInfo) items.get(i)).m_uris[0] == 1000000).findFirst().getAsInt();
        // The theme must be scrolled into view and laid out before its container can be found
        // among the list's children.
        filters.scrollToPosition(builtIn);
        LaunchedApp.idle(500);
        FilterItemContainer theme = Device.find(filters, FilterItemContainer.class).stream()
                .filter(item -> filters.getChildAdapterPosition(item) == builtIn).findFirst().get();
        // Child 0 opens the theme and child 2 then picks the filter that the export check below
        // expects as 1000001.
        tap(theme.getChildAt(0));
        tap(theme.getChildAt(2));
        tap(panel.getIv_return());
        tap(panel.getIv_canvas());
        // the 16:9 picture fitted into the 1:1 canvas instead of filling it
        tap(panel.getLl_skincolor());
        tap(panel.getIv_return());
        // Confirm cuts the selection into its own clip and returns to the camera page.
        tap(panel.getTv_confirm());
        assertTrue(await(() -> top(activity) instanceof CameraPageV3));

        // Next shows a moment after the clip came in
        Device.idle(1);
        // The click goes to the parent of camera_video_record_op, which is the Next control.
        tap((View) activity.findViewById(R.id.camera_video_record_op).getParent());
        assertTrue(await(() -> top(activity) instanceof VideoPreviewPage));
        // videoBeans is the preview's private clip list, read by reflection; the export is built
        // from it with a 720x1280 output size so its parameters can be inspected.
        List<VideoBean> previewed = ReflectionHelpers.getField(top(activity), "videoBeans");
        ExportParams export = VideoToolkit.buildExportTask(previewed, new Point(720, 1280));
        // Ratio 4 is what the export carries after the 1:1 choice made in the video settings.
        assertEquals(4, export.ratio);
        assertEquals(1, export.clips.size());
        FrameParams clip = export.clips.get(0);
        // The clip names a file that exists and is not the source path, so the cut really wrote a
        // clip of its own.
        assertNotEquals(good, clip.name);
        assertTrue(new File(clip.name).isFile());
        // the default video length of the camera, 30 s of the 40
        assertEquals(30000, clip.duration);
        // The filter is looked up in the export's colour filter map by the clip's id.
        assertEquals(1000001, ((FilterRes) export.colorFilters.get(clip.id)).m_id);
        // With the picture fitted, the first entry of the clip's transform matrix is 1.
        assertEquals(1f, clip.transformMatrix[0], 0.001f);

        // no picture reaches the file here (VideoSaverTest): the export ends without saving
        TextView title = top(activity).findViewById(R.id.video_preview_title);
        Device.tap(top(activity).findViewById(R.id.iv_video_save));
        // The title switches to the saving text and then back, and the latest toast is not the
        // saved message, so the export ran to its end without saving.
        assertTrue(await(() -> activity.getString(R.string.saving).contentEquals(title.getText())));
        assertTrue(await(() -> activity.getString(R.string.video_preview_title).contentEquals(title.getText())));
        assertNotEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
    }
}
