package cn.garmevio.albumlibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import cn.garmevio.albumlibs.model.Album;
import cn.garmevio.albumlibs.model.Media;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The gallery lists its albums and photos from MediaStore (job 1). The provider here checks its
 * selections strictly, as the media provider of Android 10+ does.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaCenterTest {

    public static class StrictMediaProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT, "
                    + "bucket_display_name TEXT, media_type INTEGER, mime_type TEXT, _size INTEGER, "
                    + "date_added INTEGER, duration INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("files");
            qb.setStrict(true);
            return qb.query(db, projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StrictMediaProvider provider;
    private int added;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        provider = Robolectric.setupContentProvider(StrictMediaProvider.class, MediaStore.AUTHORITY);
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
