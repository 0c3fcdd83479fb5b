/*
 * Drives a real CameraThread on Robolectric's camera shadow, through its CameraHandler. One
 * listener, registered once the thread reports ready, records the state indexes and the last
 * picture, and counts down latches. Tests await those latches, or a marker posted behind a
 * command, before they read the thread's state. Each test starts by handing over a preview
 * surface, which opens the camera and starts the preview. tearDown quits the handler, joins the
 * thread and clears the shadow's camera info, so the next test starts with no camera state left
 * behind.
 */
package app.camera.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.camera.listener.CameraListener;

/**
 * The camera device jobs (open and preview, flash, switch, take a picture) as CameraHandler
 * commands carried out by CameraThread on Robolectric's Camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraThreadTest {

    private CameraThread thread;
    /**
     * Filled on the camera thread and read on the test thread, so the list is copy-on-write and
     * the latches and picture field are volatile.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private volatile CountDownLatch stateLatch;
    /**
     * Only one picture is awaited per test, so a single count is enough.
     */
    private volatile CountDownLatch frameLatch = new CountDownLatch(1);
    private volatile byte[] picture;

    @Before
    public void setUp() {
        // Called before the CameraThread is constructed.
        start.Device.phone();
        thread = new CameraThread(RuntimeEnvironment.getApplication());
        thread.start();
        // Blocks until the thread is ready, so the getCameraHandler calls below have a handler to
        // use.
        thread.awaitReady();
        thread.addCameraListener(new CameraListener() {
            @Override public void onAutoFocus(boolean success) {}
            @Override public void onShutter() {}
            @Override public void onCameraState(int index) {
                states.add(index);
                // stateLatch is still null until a test arms it, so state reports that arrive
                // earlier are only recorded.
                if (stateLatch != null) stateLatch.countDown();
            }
            @Override public void onData(byte[] data) {}
            @Override public void onFrame(byte[] data, int w, int h) {
                picture = data;
                frameLatch.countDown();
            }
            @Override public void onOrientation(int type, int deviceRotation, float angle, float degree) {}
        });
    }

    @After
    public void tearDown() throws InterruptedException {
        thread.getCameraHandler().quit(true, false);
        // Waits at most five seconds, so a thread that fails to stop cannot hang the test run.
        thread.join(5000);
        ShadowCamera.clearCameraInfo();
    }

    /** Runs a command on the camera thread and waits until the thread has handled it. */
    private void runAndWait(Runnable command) throws InterruptedException {
        // The marker is posted to the same handler after the command, and a Looper handles
        // messages in the order they were posted. When the marker has run, every message the
        // command queued before it has run too.
        command.run();
        CountDownLatch done = new CountDownLatch(1);
        thread.getCameraHandler().post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private void openWithSurface() throws InterruptedException {
        // Two counts, one for the opened state and one for the previewing state, both reported in
        // answer to the surface.
        stateLatch = new CountDownLatch(2);
        // the render thread hands over its texture first; the handler then sends command 5
        thread.getCameraHandler().setSurface(new PreviewSurface(new SurfaceTexture(0)));
        assertTrue(stateLatch.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void theSurfaceOpensTheFrontCameraAndStartsThePreview() throws InterruptedException {
        openWithSurface();
        assertEquals(1, (int) states.get(0));   // opened
        assertEquals(2, (int) states.get(1));   // previewing
        assertTrue(thread.isStarted());
        // Camera id 1 is the front camera that the surface opens by default, and the shadow
        // confirms that this is the id it last opened.
        assertEquals(1, thread.getCameraId());
        assertEquals(ShadowCamera.getLastOpenedCameraId(), thread.getCameraId());
        assertNotNull(thread.getResolutions());
        assertFalse(thread.getResolutions().isEmpty());
    }

    @Test
    public void flashModesReachTheCameraParameters() throws InterruptedException {
        openWithSurface();
        runAndWait(() -> thread.getCameraHandler().setStringParam(Camera.Parameters.FLASH_MODE_AUTO, false));
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, thread.getParameters().getFlashMode());
        // The supported modes are read before setFlash, because the expected mode depends on them.
        List<String> supported = thread.getParameters().getSupportedFlashModes();
        runAndWait(() -> thread.getCameraHandler().setFlash(true));
        // the torch is set only where the camera lists it; otherwise the mode stays as it was
        assertEquals(supported.contains(Camera.Parameters.FLASH_MODE_TORCH) ? Camera.Parameters.FLASH_MODE_TORCH
                : Camera.Parameters.FLASH_MODE_AUTO, thread.getParameters().getFlashMode());
        runAndWait(() -> thread.getCameraHandler().setFlash(false));
        // Turning the flash off always sets FLASH_MODE_OFF, whatever mode the camera had before.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, thread.getParameters().getFlashMode());
    }

    @Test
    public void switchingReopensTheOtherCameraAndPreviewsAgain() throws InterruptedException {
        openWithSurface();
        // The latch is armed again and the list cleared, so the await counts only the two states
        // reported after the switch.
        stateLatch = new CountDownLatch(2);
        states.clear();
        thread.getCameraHandler().switchCamera(0);
        assertTrue(stateLatch.await(5, TimeUnit.SECONDS));
        assertEquals(0, thread.getCameraId());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(thread.isStarted());
    }

    @Test
    public void zoomModeThreeTakesAPictureThatReachesTheListeners() throws InterruptedException {
        openWithSurface();
        thread.getCameraHandler().setZoom(3);
        // Zoom mode 3 takes a picture; the listener's onFrame stores the data and releases this
        // latch.
        assertTrue(frameLatch.await(5, TimeUnit.SECONDS));
        assertNotNull(picture);
        // After the picture has reached the listeners, the thread no longer reports itself as
        // busy.
        assertFalse(thread.isBusy());
    }

    /** A camera as a phone's: it takes a picture only while previewing, and the picture stops the preview. */
    @Implements(Camera.class)
    public static class PreviewBoundCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Like a real device: taking a picture without a running preview throws, and a
            // successful picture leaves the preview stopped.
            if (!isPreviewing()) {
                throw new RuntimeException("takePicture failed");
            }
            stopPreview();
            super.takePicture(shutter, raw, jpeg);
        }
    }

    @Test
    @Config(shadows = PreviewBoundCamera.class)
    public void aSecondPictureRightAfterTheFirstLeavesTheCameraThreadRunning() throws InterruptedException {
        openWithSurface();
        thread.getCameraHandler().setZoom(3);
        assertTrue(frameLatch.await(5, TimeUnit.SECONDS));
        // the first picture stopped the preview
        runAndWait(() -> thread.getCameraHandler().setZoom(3));
        assertTrue(thread.isAlive());
        assertFalse(thread.isBusy());
    }

    @Test
    public void eachPatchQueryTurnsThePreviewAQuarterTurn() throws InterruptedException {
        openWithSurface();
        List<Integer> degrees = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 5; i++) {
            // runAndWait makes each query finish before the next one starts, so the degrees are
            // collected in order.
            runAndWait(() -> thread.getCameraHandler().queryValue(degrees::add));
        }
        // Each query adds 90 degrees modulo 360, so the fifth query wraps round to 90 again.
        assertEquals(java.util.Arrays.asList(90, 180, 270, 0, 90), degrees);
    }

    @Test
    public void quitClosesTheCameraAndEndsTheThread() throws InterruptedException {
        openWithSurface();
        thread.getCameraHandler().quit(true, false);
        thread.join(5000);
        assertFalse(thread.isAlive());
        // After the join, the thread has ended and the camera is no longer open.
        assertFalse(thread.isOpened());
    }
}
