package com.elnenor.album.preview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.garmevio.photoview.PhotosViewPager;

import com.elnenor.album.photodb.PhotoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The my-album preview pager (job 2): adding or deleting a photo before the one on screen keeps
 * that photo on screen (the last one too), and the list follows.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumPagerAdapterTest {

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
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();

        adapter.deleteItem(0);
        assertEquals(3, adapter.getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("/c.jpg", adapter.getItemInfo(pager.getCurrentItem()).getResUri());

        adapter.addItem(0, photo("/new.jpg"));
        assertEquals(4, adapter.getCount());
        assertEquals("/c.jpg", adapter.getItemInfo(pager.getCurrentItem()).getResUri());

        adapter.deleteItem(pager.getCurrentItem());
        assertEquals(3, adapter.getCount());
        assertEquals("/d.jpg", adapter.getItemInfo(pager.getCurrentItem()).getResUri());

        // the last photo on screen, one before it deleted
        adapter.deleteItem(0);
        assertEquals(2, adapter.getCount());
        assertEquals("/d.jpg", adapter.getItemInfo(pager.getCurrentItem()).getResUri());
    }
}
