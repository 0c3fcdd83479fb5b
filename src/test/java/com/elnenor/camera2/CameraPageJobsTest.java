package com.elnenor.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.nav.site.MainSite;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework2.BaseFrameworkActivity;

import com.elnenor.album.sites.MediaSite;
import com.elnenor.camera.widget.FilterPanelView;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.feedback.site.LoadingSite;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import start.Device;

/**
 * The camera page's jobs through its own controls, launched from the launcher with only the
 * phone played (start.Device): the head bar switches from the front to the back camera, the shot
 * goes on to the next site, the line and album buttons open their sites, the filter button
 * shows the filter list and the video tab puts the page in video mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraPageJobsTest {

    private Activity activity;

    @Before
    public void previewing() throws Exception {
        Device.phone();
        Device.grantAll();
        activity = Device.launch(Device.launchIntent()).get();
        Device.surfaces(activity);
        assertTrue(Device.await(() -> Device.previewing(activity)));
        Device.frame(activity);
    }

    private void tap(int id) {
        View v = activity.findViewById(id);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Device.idle(0);
    }

    /** The framework's top site. */
    private BaseSite topSite() {
        List<BaseSite> sites = ((BaseFrameworkActivity<?>) activity).GetCurrentSiteList();
        return sites == null || sites.isEmpty() ? null : sites.get(sites.size() - 1);
    }

    /** Waits, with the camera sending frames, until the framework's top site is of the class. */
    private boolean topSiteBecomes(Class<? extends BaseSite> site) {
        return Device.await(() -> {
            Device.frame(activity);
            return site.isInstance(topSite());
        });
    }

    @Test
    public void theHeadBarSwitchesFromTheFrontToTheBackCamera() {
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        tap(R.id.head_switch_camera);
        assertTrue(Device.await(() -> ShadowCamera.getLastOpenedCameraId() == 0 && Device.previewing(activity)));
    }

    @Test
    public void theShotTakenWithTheShutterGoesOnToTheNextSite() {
        tap(R.id.iv_shutter);
        assertTrue(topSiteBecomes(LoadingSite.class));
        // the preview page holds the shot
        assertTrue(ReflectionHelpers.getField(((BaseFrameworkActivity<?>) activity).GetTopPage(), "bitmap") instanceof Bitmap);
    }

    @Test
    public void theLineButtonOpensTheLineThemes() {
        tap(R.id.iv_to_cameraLine);
        assertTrue(topSiteBecomes(MainSite.class));
    }

    @Test
    public void theAlbumButtonOpensTheAlbum() {
        tap(R.id.iv_to_albumPage);
        assertTrue(topSiteBecomes(MediaSite.class));
    }

    @Test
    public void theFilterButtonShowsTheFilterList() {
        tap(R.id.iv_to_filter);
        assertTrue(Device.await(() -> {
            List<FilterPanelView> panels = Device.find(activity.getWindow().getDecorView(), FilterPanelView.class);
            return !panels.isEmpty() && panels.get(0).isShown() && panels.get(0).adapter.getItemCount() > 0;
        }));
    }

    @Test
    public void theVideoTabPutsTheCameraPageInVideoMode() {
        CameraPageView page = Device.find(activity.getWindow().getDecorView(), CameraPageView.class).get(0);
        assertEquals(1, page.pageMode);
        tap(R.id.tab_video);
        Device.idle(2);
        assertEquals(2, page.pageMode);
    }
}
