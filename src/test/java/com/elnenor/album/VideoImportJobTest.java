package com.elnenor.album;

import static com.elnenor.album.LaunchedApp.await;
import static com.elnenor.album.LaunchedApp.find;
import static com.elnenor.album.LaunchedApp.launch;
import static com.elnenor.album.LaunchedApp.tap;
import static com.elnenor.album.LaunchedApp.top;
import static com.elnenor.album.LaunchedApp.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.camera21lite.MainActivity;
import com.elnenor.camera21lite.R;
import com.elnenor.video.page.VideoBeautifyPage;
import com.elnenor.video.videoFeature.view.VideoSelectTimelineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Import from the video tab's "Video add": the album lists the videos, one too short is refused, a
 * good one opens in VideoBeautifyPage with its frames on the trim timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoImportJobTest {

    @Test
    public void aShortVideoIsRefusedAndAGoodOneOpensInTheVideoEditor() throws Exception {
        LaunchedApp.MediaStoreProvider store = LaunchedApp.mediaStore();
        store.add(video("short.mp4", 300), "Camera", 3, 300);
        store.add(video("good.mp4", 40000), "Camera", 3, 40000);
        MainActivity activity = launch();
        tap(top(activity).findViewById(R.id.tab_video));
        LaunchedApp.idle(1500);
        tap(top(activity).findViewById(R.id.iv_to_albumPage));
        AlbumPageV2 album = (AlbumPageV2) top(activity);
        RecyclerView grid = find(find(album, SystemAlbumView.class), RecyclerView.class);
        assertTrue(await(() -> grid.getChildCount() == 2));

        tap(grid.getChildAt(1));
        LaunchedApp.idle(1000);
        assertEquals(album, top(activity));

        tap(grid.getChildAt(0));
        assertTrue(await(() -> top(activity) instanceof VideoBeautifyPage));
        RecyclerView frames = find(find(top(activity), VideoSelectTimelineView.class), RecyclerView.class);
        assertTrue(frames.getChildCount() > 0);
    }
}
