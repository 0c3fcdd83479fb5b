/*
 * Checks AlbumPagerAdapter on a real PhotosViewPager inside a Robolectric activity. The first test
 * follows the current item through deletes and adds at or before it; the adapter must shift the
 * pager's index so that the same photo stays on screen. The second test writes a JPEG larger than
 * the screen and waits for the adapter's decode to arrive. Native graphics mode gives real bitmap
 * encoding and decoding for that check.
 */
package com.elnenor.album.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.garmevio.photoview.PhotosViewPager;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.photodb.PhotoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The my-album preview pager (job 2): adding or deleting a photo before the one on screen keeps
 * that photo on screen (the last one too), and the list follows; a photo larger than the screen
 * is decoded at least at screen size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumPagerAdapterTest {

    /**
     * Only the path matters here; the files named in the first test do not exist and are never
     * decoded there.
     */
    private static PhotoItem photo(String path) {
        PhotoItem item = new PhotoItem();
        item.setResUri(path);
        return item;
    }

    @Test
    public void swipeListFollowsDeleteAndAdd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotosViewPager pager = new PhotosViewPager(activity);
        activity.setContentView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AlbumPagerAdapter adapter = new AlbumPagerAdapter(pager, 720, 1280);
        pager.setAdapter(adapter);
        adapter.setData(new ArrayList<>(Arrays.asList(photo("/a.jpg"), photo("/b.jpg"), photo("/c.jpg"), photo("/d.jpg"))));
        // Current item 2 is /c.jpg; idling lets the pager settle before the list changes.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();

        // Deleting index 0, which is before the current item, moves the current index from 2 to 1
        // so /c.jpg stays on screen.
        adapter.deleteItem(0);
        assertEquals(3, adapter.getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("/c.jpg", adapter.getItemInfo(pager.getCurrentItem()).getResUri());

        // Adding at 0 pushes /c.jpg back to index 2, and the pager follows it there.
        adapter.addItem(0, photo("/new.jpg"));
        assertEquals(4, adapter.getCount());
        assertEquals("/c.jpg", adapter.getItemInfo(pager.getCurrentItem()).getResUri());

        // Deleting the current photo shows the one after it, /d.jpg, which is then the last of
        // three.
        adapter.deleteItem(pager.getCurrentItem());
        assertEquals(3, adapter.getCount());
        assertEquals("/d.jpg", adapter.getItemInfo(pager.getCurrentItem()).getResUri());

        // the last photo on screen, one before it deleted
        adapter.deleteItem(0);
        // Deleting index 0 leaves two photos, with /d.jpg at index 1 still current.
        assertEquals(2, adapter.getCount());
        assertEquals("/d.jpg", adapter.getItemInfo(pager.getCurrentItem()).getResUri());
    }

    @Test
    public void aPhotoLargerThanTheScreenIsShownAtLeastAtScreenSize() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // InitData fills the screen sizes that are used both for the image and for the adapter
        // below.
        ShareData.InitData(activity);
        File big = new File(activity.getCacheDir(), "big.jpg");
        try (FileOutputStream out = new FileOutputStream(big)) {
            // The picture is four screen widths wide and three tall, so it is larger than the
            // screen.
            Bitmap.createBitmap(ShareData.m_screenWidth * 4, ShareData.m_screenWidth * 3, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhotosViewPager pager = new PhotosViewPager(activity);
        activity.setContentView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AlbumPagerAdapter adapter = new AlbumPagerAdapter(pager, ShareData.m_screenWidth, ShareData.m_screenHeight);
        pager.setAdapter(adapter);
        adapter.setData(new ArrayList<>(Arrays.asList(photo(big.getPath()))));

        // The decode is waited for by idling the main looper, for anything posted back to it, and
        // sleeping 10 ms, up to 500 times or about 5 s. The loop stops as soon as a bitmap is
        // there.
        for (int i = 0; i < 500 && adapter.getBitmap(0) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        Bitmap shown = adapter.getBitmap(0);
        assertNotNull(shown);
        // The message shows the decoded size when the width falls below the screen width.
        assertTrue(shown.getWidth() + "x" + shown.getHeight(), shown.getWidth() >= ShareData.m_screenWidth);
    }
}
