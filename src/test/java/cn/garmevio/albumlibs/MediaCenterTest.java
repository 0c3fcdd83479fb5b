package cn.garmevio.albumlibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;

import org.robolectric.RuntimeEnvironment;

import com.elnenor.album.LaunchedApp;

import cn.garmevio.albumlibs.model.Album;
import cn.garmevio.albumlibs.model.Media;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The gallery's album rules over MediaStore: camera first, its newest photo as cover, videos and
 * empty files left out of an image album list.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaCenterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LaunchedApp.MediaStoreProvider provider;
    private int added;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        provider = LaunchedApp.mediaStore();
    }

    private String add(String bucket, String name, int type, long size) throws Exception {
        File f = tmp.newFile(bucket + "_" + (++added) + (type == 3 ? ".mp4" : ".jpg"));
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        v.put("bucket_id", bucket);
        v.put("bucket_display_name", name);
        v.put("media_type", type);
        v.put("mime_type", type == 3 ? "video/mp4" : "image/jpeg");
        v.put("_size", size);
        v.put("date_added", added);
        v.put("duration", type == 3 ? 1000 : 0);
        provider.db.insert("files", null, v);
        return f.getAbsolutePath();
    }

    @Test
    public void listsImageAlbumsByBucketWithCameraFirstAndTheirPhotos() throws Exception {
        add("b1", "Pictures", 1, 10);
        String oldestCamera = add("b2", "Camera", 1, 10);
        add("b2", "Camera", 1, 10);
        String newestCamera = add("b2", "Camera", 1, 10);
        add("b1", "Pictures", 3, 10);   // a video: not in an image-only album list
        add("b3", "Empty", 1, 0);       // a zero-size file: no album

        MediaCenter center = new MediaCenter(RuntimeEnvironment.getApplication());
        center.setMediaType(MediaCenter.MEDIA_IMAGE);
        center.setAddAllAlbum(true);
        center.setAllAlbumName("All");
        List<Album> albums = center.getAlbums();

        assertEquals(3, albums.size());
        assertTrue(albums.get(0).isAll());
        assertEquals(4, albums.get(0).getCount());
        assertEquals("Camera", albums.get(1).getDisplayName());
        assertEquals(3, albums.get(1).getCount());
        assertEquals(newestCamera, albums.get(1).getCoverPath());
        assertEquals("Pictures", albums.get(2).getDisplayName());
        assertEquals(1, albums.get(2).getCount());

        List<Media> camera = center.getMedias(albums.get(1), 0);
        assertEquals(3, camera.size());
        assertEquals(newestCamera, camera.get(0).path);
        assertEquals(oldestCamera, camera.get(2).path);
        assertTrue(camera.get(0).isImage());
    }
}
