/*
 * Walks through the album opened by the camera's album button, in the launched app. First it
 * checks the empty album's tip. It then fills the MediaStore provider with three photos over two
 * folders and puts two entries in the app's own album store, one of whose files is deleted before
 * download. It checks the folder counts and grid sizes, chooses both own photos and downloads
 * them, watching the progress dialog until choosing ends. Last, it taps the first grid photo and
 * checks the editor's image.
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

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.display.ImageViewer;
import app.storage.AppPaths;
import app.ui.privacy.IconTextView;

import com.elnenor.album.photodb.AlbumManager;
import com.elnenor.album.photodb.PhotoItem;
import com.elnenor.album.ui.SquareLoadingView;
import com.elnenor.camera21lite.MainActivity;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.EditPageV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import start.Device;

/**
 * The album from the camera's album button: empty, it opens with its tip; with photos it lists the
 * albums and photos of MediaStore and the app's own photos (MyAlbum.db) in my album, whose chosen
 * photos download to the camera folder, and a photo tap opens the editor on that photo.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobTest {

    @Test
    public void theAlbumButtonListsAlbumsAndMyAlbumAndAPhotoTapOpensTheEditor() throws Exception {
        // The MediaStore provider is registered before launch, and it starts with no photos.
        LaunchedApp.MediaStoreProvider store = LaunchedApp.mediaStore();
        MainActivity activity = launch();
        tap(top(activity).findViewById(R.id.iv_to_albumPage));
        AlbumPageV2 album = (AlbumPageV2) top(activity);
        // With no photos, the system album view shows its tip text.
        assertTrue(text(find(album, SystemAlbumView.class), activity.getString(R.string.album_show_photo_tips)).isShown());
        back(activity);

        // Two photos go into Camera and one into Screenshots. add returns the uri of the photo it
        // stored.
        store.add(photo("red.jpg", Color.RED), "Camera", 1, 0);
        store.add(photo("blue.jpg", Color.BLUE), "Camera", 1, 0);
        // Green is added last; the grid's first cell must open it in the editor below.
        String newest = store.add(photo("green.jpg", Color.GREEN), "Screenshots", 1, 0);
        // Own-album entries are stored through AlbumManager with a file path, a MIME type and a
        // creation time.
        PhotoItem mine = new PhotoItem();
        mine.setResUri(photo("mine.jpg", Color.YELLOW).getPath());
        mine.setMimeType("image/jpeg");
        mine.setCreateDate(1000L);
        AlbumManager.getInstance(activity).addPhoto(mine);
        // This file exists when its entry is added, and it is deleted just before the download
        // starts.
        File gone = photo("gone.jpg", Color.BLACK);
        PhotoItem lost = new PhotoItem();
        lost.setResUri(gone.getPath());
        lost.setMimeType("image/jpeg");
        lost.setCreateDate(999L);
        AlbumManager.getInstance(activity).addPhoto(lost);

        // The album page is opened again so it reads the filled store.
        tap(top(activity).findViewById(R.id.iv_to_albumPage));
        album = (AlbumPageV2) top(activity);
        // Each folder's count label shares a parent with its name: Camera shows 2 and Screenshots
        // shows 1.
        assertNotNull(text((View) text(album, "Camera").getParent(), "2"));
        assertNotNull(text((View) text(album, "Screenshots").getParent(), "1"));
        RecyclerView grid = find(find(album, SystemAlbumView.class), RecyclerView.class);
        // The system grid holds all three MediaStore photos.
        assertEquals(3, grid.getAdapter().getItemCount());

        tap(text(album, activity.getString(R.string.my_album)));
        MyAlbumView myAlbum = find(album, MyAlbumView.class);
        RecyclerView mineGrid = find(myAlbum, RecyclerView.class);
        // Both own entries are listed, even the one whose file will be missing.
        assertEquals(2, mineGrid.getAdapter().getItemCount());
        // Choose mode is turned on before any cell is tapped; the chosen count is then shown as
        // "Chosen n".
        tap(text(album, activity.getString(R.string.choose)));
        tap(mineGrid.getChildAt(0));
        assertTrue(text(album, "Chosen 1").isShown());
        tap(mineGrid.getChildAt(1));
        TextView chosen = text(album, "Chosen 2");
        assertTrue(chosen.isShown());

        // the download, one chosen photo deleted meanwhile: the other is saved, then choosing ends
        assertTrue(gone.delete());
        List<OnOffImageView> actions = Device.find(myAlbum, OnOffImageView.class);
        // The download button is taken as the last OnOffImageView inside the my album view.
        tap(actions.get(actions.size() - 1));
        SquareLoadingView progress = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SquareLoadingView.class);
        // The progress reaches 1 even though one of the two files is gone.
        assertTrue(LaunchedApp.await(() -> progress.getCurrentProgress() == 1f));
        // The surviving photo is copied to the camera folder under its own file name.
        assertTrue(new File(AppPaths.getCameraPhotoDir(), "mine.jpg").isFile());
        // the screen draws the full square, which starts its finish animation
        progress.draw(new Canvas(Bitmap.createBitmap(progress.getWidth(), progress.getHeight(), Bitmap.Config.ARGB_8888)));
        // Choosing ends once the finish animation has run, which hides the chosen counter.
        assertTrue(LaunchedApp.await(() -> !chosen.isShown()));

        tap(find(album, IconTextView.class));
        tap(grid.getChildAt(0));
        EditPageV2 editor = (EditPageV2) top(activity);
        // The editor shows the image whose uri add returned for the green photo.
        assertEquals(newest, find(editor, ImageViewer.class).getCurImage().getResUri());
    }
}
