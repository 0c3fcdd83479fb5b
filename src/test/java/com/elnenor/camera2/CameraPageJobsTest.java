package com.elnenor.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.camera.preview.CameraThread;
import app.camera.preview.PreviewSurface;
import app.nav.site.CameraSite;
import app.render.BaseRenderView;
import cn.garmevio.framework.IPage;

import com.elnenor.camera21lite.R;
import com.elnenor.framework.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.HashMap;

/**
 * The camera screen's jobs through its own controls: CameraSite builds CameraPageV3 with the
 * CameraPageView, the camera opens and previews once the render thread hands over its texture,
 * the head bar switches between the front and the back camera, and the shot taken with the shutter
 * goes to the site for the editor (final_beauty_bmp, from_camera); the bottom bar opens the line themes,
 * the beauty panel, the filter list and the album; the video tab puts the page in video mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class CameraPageJobsTest {

    private IPage page;
    private HashMap<String, Object> sentToSite;
    private boolean lineThemesOpened;
    private boolean albumOpened;
    private CameraThread camera;

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the camera thread and the main looper work until the condition holds. */
    private static boolean await(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 50; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100); // the camera thread runs in real time
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }

    /** The camera delivers a preview frame (Robolectric's camera produces none by itself). */
    private void frame() {
        try {
            java.lang.reflect.Field field = CameraThread.class.getDeclaredField("camera");
            field.setAccessible(true);
            shadowOf((Camera) field.get(camera)).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void openTheCameraSite() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // the page keeps its camera between pages in a static; every test starts as the app does
        CameraPageView.cameraId = 1;
        // what the start-up does once storage may be used
        MyApplication.initCaches(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new CameraSite() {
            @Override
            public void openEditor(android.content.Context context, HashMap<String, Object> params) {
                sentToSite = params;
            }

            @Override
            public void openCameraSite(android.content.Context context, HashMap<String, Object> params) {
                lineThemesOpened = true;
            }

            @Override
            public void openAlbumPick(android.content.Context context, HashMap<String, Object> params) {
                albumOpened = true;
            }
        }.MakePage(activity);
        activity.setContentView(page);
        page.SetData(new HashMap<String, Object>());
        page.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        BaseRenderView render = find(page, BaseRenderView.class);
        assertNotNull(render);
        camera = render.getRenderHelper().getCameraThread();
        assertNotNull(camera);
        // the render thread's part: it hands the camera its texture
        render.getRenderHelper().getCamera().setSurface(new PreviewSurface(new SurfaceTexture(0)));
    }

    @After
    public void closeTheCamera() throws InterruptedException {
        if (camera != null && camera.getCameraHandler() != null) {
            camera.getCameraHandler().quit(true, false);
            camera.join(5000);
        }
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void theSiteOpensThePageAndTheFrontCameraPreviews() {
        assertNotNull(find(page, CameraPageView.class));
        assertTrue(await(camera::isStarted));
        assertEquals(1, camera.getCameraId());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void theHeadBarSwitchesToTheBackCamera() {
        assertTrue(await(camera::isStarted));
        frame();
        tap(page.findViewById(R.id.head_switch_camera));
        assertTrue(await(() -> camera.getCameraId() == 0 && camera.isStarted()));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void theShotTakenWithTheShutterGoesToTheSite() {
        assertTrue(await(camera::isStarted));
        frame();
        tap(page.findViewById(R.id.iv_shutter));
        // the render thread's part: the screenshot of the next frame reaches the page
        int w = 90, h = 120;
        java.nio.IntBuffer pixels = java.nio.IntBuffer.allocate(w * h);
        for (int i = 0; i < w * h; i++) {
            pixels.put(i, 0xFF3366CC);
        }
        find(page, CameraPageView.class).consume(pixels, w, h);
        assertTrue(await(() -> sentToSite != null));
        assertTrue(sentToSite.get("final_beauty_bmp") instanceof android.graphics.Bitmap);
        assertEquals(Boolean.TRUE, sentToSite.get("from_camera"));
    }

    @Test
    public void theLineButtonOpensTheLineThemes() {
        assertTrue(await(camera::isStarted));
        frame();
        tap(page.findViewById(R.id.iv_to_cameraLine));
        assertTrue(await(() -> lineThemesOpened));
    }

    @Test
    public void theBeautyButtonOpensTheBeautyPanel() {
        assertTrue(await(camera::isStarted));
        frame();
        tap(page.findViewById(R.id.iv_to_beauty_shape));
        assertTrue(await(() -> {
            com.elnenor.camera.beautyShape.BeautyShapePanel panel = find(page, com.elnenor.camera.beautyShape.BeautyShapePanel.class);
            return panel != null && panel.getVisibility() == View.VISIBLE;
        }));
    }

    @Test
    public void theFilterButtonOpensTheFilterList() {
        assertTrue(await(camera::isStarted));
        frame();
        tap(page.findViewById(R.id.iv_to_filter));
        assertTrue(await(() -> {
            com.elnenor.camera.widget.FilterPanelView panel = find(page, com.elnenor.camera.widget.FilterPanelView.class);
            return panel != null && panel.getVisibility() == View.VISIBLE && panel.adapter != null && panel.adapter.getItemCount() > 0;
        }));
    }

    @Test
    public void theAlbumButtonOpensTheAlbum() {
        assertTrue(await(camera::isStarted));
        frame();
        tap(page.findViewById(R.id.iv_to_albumPage));
        assertTrue(await(() -> albumOpened));
    }

    @Test
    public void theVideoTabPutsTheCameraPageInVideoMode() {
        assertTrue(await(camera::isStarted));
        CameraPageView view = find(page, CameraPageView.class);
        assertEquals(1, view.pageMode);
        tap(page.findViewById(R.id.tab_video));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(2, ((CameraPageV3) page).tabType);
        assertEquals(2, view.pageMode);
    }
}
