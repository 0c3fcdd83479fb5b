/*
 * Checks how the gallery groups MediaStore entries into image albums. Files are written to a
 * temporary folder and registered through a test media store provider, in order, so later files
 * count as newer. The list expects an "All" album first, then Camera, then other buckets; each
 * album's cover is its newest photo, and videos and zero-byte files are left out of an image-only
 * list.
 */
package cn.garmevio.albumlibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;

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
        // Read permission is granted before the provider is created and before any query, so the
        // media store can be read.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        provider = LaunchedApp.mediaStore();
    }

    /**
     * The running counter keeps each file name unique and records the order of insertion, which
     * the assertions treat as age. Type 3 becomes an .mp4 with a duration of 1000, and any other
     * type becomes a .jpg with duration 0.
     */
    private String add(String bucket, int type, int bytes) throws Exception {
        File f = tmp.newFile(bucket + "_" + (++added) + (type == 3 ? ".mp4" : ".jpg"));
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        // Returns the path the provider registered, which is compared later with cover and media
        // paths.
        return provider.add(f, bucket, type, type == 3 ? 1000 : 0);
    }

    @Test
    public void listsImageAlbumsByBucketWithCameraFirstAndTheirPhotos() throws Exception {
        add("Pictures", 1, 10);
        String oldestCamera = add("Camera", 1, 10);
        add("Camera", 1, 10);
        String newestCamera = add("Camera", 1, 10);
        add("Pictures", 3, 10);   // a video: not in an image-only album list
        add("Empty", 1, 0);       // a zero-size file: no album

        MediaCenter center = new MediaCenter(RuntimeEnvironment.getApplication());
        center.setMediaType(MediaCenter.MEDIA_IMAGE);
        center.setAddAllAlbum(true);
        center.setAllAlbumName("All");
        List<Album> albums = center.getAlbums();

        // The album list is All, Camera and Pictures. The Empty bucket has only a zero-byte file,
        // so it does not appear.
        assertEquals(3, albums.size());
        assertTrue(albums.get(0).isAll());
        // The All album counts 3 Camera photos plus 1 Pictures photo, which makes 4. The Pictures
        // video is excluded from this count.
        assertEquals(4, albums.get(0).getCount());
        assertEquals("Camera", albums.get(1).getDisplayName());
        assertEquals(3, albums.get(1).getCount());
        assertEquals(newestCamera, albums.get(1).getCoverPath());
        assertEquals("Pictures", albums.get(2).getDisplayName());
        assertEquals(1, albums.get(2).getCount());

        // Photos inside an album come newest first, so the last Camera file added is first and the
        // first one added is last.
        List<Media> camera = center.getMedias(albums.get(1), 0);
        assertEquals(3, camera.size());
        assertEquals(newestCamera, camera.get(0).path);
        assertEquals(oldestCamera, camera.get(2).path);
        assertTrue(camera.get(0).isImage());
    }
}
