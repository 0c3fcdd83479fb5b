/*
 * Runs the album as a user would, through LaunchedApp. It first opens the album with no photos and
 * checks the empty tip. It then adds three MediaStore photos in two buckets and one photo of the
 * app's own album, and checks the bucket counts, the grid sizes and choose mode in my album. Last,
 * it taps the first photo in the system album and checks that the editor opens on the newest
 * photo.
 */
package com.elnenor.album;

import static com.elnenor.album.LaunchedApp.back;
import static com.elnenor.album.LaunchedApp.find;
import static com.elnenor.album.LaunchedApp.launch;
import static com.elnenor.album.LaunchedApp.photo;
import static com.elnenor.album.LaunchedApp.tap;
import static com.elnenor.album.LaunchedApp.text;
import static com.elnenor.album.LaunchedApp.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.display.ImageViewer;
import app.ui.privacy.IconTextView;

import com.elnenor.album.photodb.AlbumManager;
import com.elnenor.album.photodb.PhotoItem;
import com.elnenor.camera21lite.MainActivity;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.EditPageV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The album from the camera's album button: empty, it opens with its tip; with photos it lists the
 * albums and photos of MediaStore and the app's own photos (MyAlbum.db) in my album, and a photo
 * tap opens the editor on that photo.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobTest {

    @Test
    public void theAlbumButtonListsAlbumsAndMyAlbumAndAPhotoTapOpensTheEditor() throws Exception {
        // The provider is registered before launch, so the app's MediaStore queries reach it from
        // the start.
        LaunchedApp.MediaStoreProvider store = LaunchedApp.mediaStore();
        MainActivity activity = launch();
        tap(top(activity).findViewById(R.id.iv_to_albumPage));
        AlbumPageV2 album = (AlbumPageV2) top(activity);
        assertTrue(text(find(album, SystemAlbumView.class), activity.getString(R.string.album_show_photo_tips)).isShown());
        back(activity);

        // Photos added now appear only after the album page is opened again below.
        store.add(photo("red.jpg", Color.RED), "Camera", 1, 0);
        store.add(photo("blue.jpg", Color.BLUE), "Camera", 1, 0);
        // green.jpg is added last, so it gets the highest date_added (3) and is expected to come
        // first.
        String newest = store.add(photo("green.jpg", Color.GREEN), "Screenshots", 1, 0);
        PhotoItem mine = new PhotoItem();
        mine.setResUri(photo("mine.jpg", Color.YELLOW).getPath());
        mine.setMimeType("image/jpeg");
        mine.setCreateDate(1000L);
        AlbumManager.getInstance(activity).addPhoto(mine);

        tap(top(activity).findViewById(R.id.iv_to_albumPage));
        album = (AlbumPageV2) top(activity);
        // The count label is looked for among the bucket name's siblings: two photos in Camera,
        // one in Screenshots.
        assertNotNull(text((View) text(album, "Camera").getParent(), "2"));
        assertNotNull(text((View) text(album, "Screenshots").getParent(), "1"));
        RecyclerView grid = find(find(album, SystemAlbumView.class), RecyclerView.class);
        // The grid is expected to hold all three MediaStore photos, not only the app's own.
        assertEquals(3, grid.getAdapter().getItemCount());

        tap(text(album, activity.getString(R.string.my_album)));
        RecyclerView mineGrid = find(find(album, MyAlbumView.class), RecyclerView.class);
        assertEquals(1, mineGrid.getAdapter().getItemCount());
        // Choose mode comes before the tap, so the tap selects the photo and "Chosen 1" shows
        // instead of a page opening.
        tap(text(album, activity.getString(R.string.choose)));
        tap(mineGrid.getChildAt(0));
        assertTrue(text(album, "Chosen 1").isShown());
        back(activity);

        tap(find(album, IconTextView.class));
        tap(grid.getChildAt(0));
        EditPageV2 editor = (EditPageV2) top(activity);
        // Tapping the first cell is expected to open the editor on green.jpg, the path that add
        // returned.
        assertEquals(newest, find(editor, ImageViewer.class).getCurImage().getResUri());
    }
}
