/*
 * Exercises MyAlbum.db through PhotoDatabase on real JPEG files in a temporary folder. Three
 * photos with rising dates are inserted and paged. Then one is deleted through the database and
 * another loses its file, so a read returns only the survivor and the count follows.
 */
package com.elnenor.album.photodb;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.elnenor.framework.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * MyAlbum.db (the my-album tab): photos page newest first, a deleted photo leaves, and a row whose
 * file is gone is dropped when read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PhotoDatabaseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a 4x4 JPEG so the row points at a real file; rows whose file is missing are dropped
     * on read, which the test relies on later.
     */
    private PhotoItem photo(String name, long date) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhotoItem item = new PhotoItem();
        item.setResUri(f.getAbsolutePath());
        item.setMimeType("image/jpeg");
        item.setCreateDate(date);
        return item;
    }

    @Test
    public void pagesNewestFirstAndDropsWhatIsGone() throws Exception {
        PhotoDatabase db = new PhotoDatabase(RuntimeEnvironment.getApplication());
        PhotoItem a = photo("a.jpg", 1000), b = photo("b.jpg", 2000), c = photo("c.jpg", 3000);
        for (PhotoItem p : Arrays.asList(a, b, c)) {
            // The value insertPhoto returns is stored back as the photo id, so each item carries
            // the id its row got.
            p.setPhotoId(db.insertPhoto(p));
        }
        assertEquals(3, db.countPhotos());

        // queryPhotos(0, 2) takes a first page of two: dates 3000 then 2000, so c comes before b
        // and a is left out.
        ArrayList<PhotoItem> page = db.queryPhotos(0, 2);
        assertEquals(2, page.size());
        assertEquals(c.getResUri(), page.get(0).getResUri());
        assertEquals(b.getResUri(), page.get(1).getResUri());

        // One row is deleted through the database; a.jpg is then removed from disk only, so the
        // next read drops that row too, leaving b, and countPhotos falls to 1 as well.
        assertEquals(1, db.deletePhoto(c));
        new File(a.getResUri()).delete();
        page = db.queryPhotos(0, 10);
        assertEquals(1, page.size());
        assertEquals(b.getResUri(), page.get(0).getResUri());
        assertEquals(1, db.countPhotos());
    }
}
