/*
 * Everything that touches the Camera object is meant to run on this thread: a caller starts it,
 * waits in awaitReady, then sends commands through getCameraHandler, and handleCommand carries
 * them out. Opening, previewing and closing follow one path: openCamera reads the parameters and
 * picks a preview size, startPreview attaches the PreviewSurface and the frame callback, and
 * closeCamera stops the preview before releasing. Camera, parameters and status flags are volatile
 * because other threads read them through getters, and the listener lists are copy-on-write so
 * they can change while a callback loop runs. Command 16 tears the thread down and ends run.
 */
package app.camera.preview;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Message;

import app.camera.listener.CameraListener;
import app.camera.listener.DataListener;
import app.camera.listener.FlagListener;
import app.camera.listener.FocusListener;
import app.camera.listener.Recordable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The camera thread: owns the Camera-1 device on its own Looper and carries out what its
 * CameraHandler is told. Preview frames (NV21) go to the data listener (the render thread) and to
 * the camera listeners (the page); a picture asked for with setZoom(3) comes back through
 * CameraListener.onFrame as JPEG.
 *
 * Raw commands (handleCommand): 1 open the camera (arg1: camera id), 2 start the preview,
 * 3 stop the preview, 4 close the camera, 5 the surface is ready (open if needed, start the
 * preview), 6 switch to camera arg1, 7 take a picture, 16 quit (arg1: drop the listeners).
 * Camera states reported with CameraListener.onCameraState: 1 opened, 2 preview started, 3 failed.
 * Recordables (the camera page) hear Recordable.onPreviewStarted() once the preview runs, so they can set
 * the camera up, and onCameraClosed() when the camera closes.
 */
public class CameraThread extends Thread implements CameraController<Camera, Camera.Parameters> {
    private final Context context;
    /**
     * Released once run has created the handler and the orientation tracker; awaitReady waits on
     * it.
     */
    private final CountDownLatch readyLatch = new CountDownLatch(1);
    private volatile CameraHandler cameraHandler;
    private volatile Camera camera;
    private volatile Camera.Parameters parameters;
    private PreviewSurface surface;
    /**
     * Starts at 1; openCamera falls back to 0 when the device has no camera with this id.
     */
    private volatile int cameraId = 1;
    /**
     * maxSize and minSize are the wanted long and short sides of the preview; applySize picks the
     * nearest supported size.
     */
    private int maxSize = 1920;
    private int minSize = 1080;
    private int frameRate = 30;
    private int recordWidth;
    private int recordHeight;
    private int mode;
    private int zoomMode;
    /**
     * Always 90 here; passed to setDisplayOrientation at every preview start.
     */
    private int displayOrientation = 90;
    /**
     * Cycled by getPreviewFormat through 0, 90, 180 and 270.
     */
    private int patchDegree;
    /**
     * The sensor angle snapped to a quarter turn; written on this thread and read from others.
     */
    private volatile int deviceOrientation;
    /**
     * True only between a successful startPreview and either stopPreview or a taken picture.
     */
    private volatile boolean previewing;
    private boolean enabled = true;
    /**
     * True while a picture is pending, so a second takePicture is ignored until the callback or a
     * failure clears it.
     */
    private volatile boolean busy;
    private DataListener dataListener;
    private FocusListener focusListener;
    private FlagListener flagListener;
    private final List<CameraListener> cameraListeners = new CopyOnWriteArrayList<>();
    private final List<Recordable> recordables = new CopyOnWriteArrayList<>();
    /**
     * Rebuilt at every open; two sizes with the same pixel count share a key and the later one
     * wins.
     */
    private Map<Integer, Resolution> resolutions;
    private OrientationTracker orientationTracker;

    public CameraThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // The Looper must exist before the CameraHandler is built on this thread, and the latch is
        // released only after handler and tracker are set, so awaitReady callers always find a
        // handler.
        Looper.prepare();
        cameraHandler = new CameraHandler(this);
        orientationTracker = new OrientationTracker(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation >= 0) {
                    // Rounds to the nearest quarter turn: 50 gives (95 / 90) * 90 = 90, and 320
                    // gives 360 % 360 = 0. Negative angles are skipped.
                    deviceOrientation = ((orientation + 45) / 90 * 90) % 360;
                    if (focusListener != null) {
                        focusListener.onOrientation(0, deviceOrientation, orientation, orientation);
                    }
                    for (CameraListener l : cameraListeners) {
                        l.onOrientation(0, deviceOrientation, orientation, orientation);
                    }
                }
            }
        };
        orientationTracker.start();
        readyLatch.countDown();
        // Blocks until command 16 quits the Looper; run then returns and the thread ends.
        Looper.loop();
    }

    /** Blocks until the thread's CameraHandler exists. */
    public void awaitReady() {
        try {
            readyLatch.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the method returns, possibly before the handler
            // exists.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Null until run has created the handler; call awaitReady first.
     */
    public CameraHandler getCameraHandler() {
        return cameraHandler;
    }

    public void setDataListener(DataListener listener) {
        dataListener = listener;
    }

    public void setFocusListener(FocusListener listener) {
        focusListener = listener;
    }

    public void setFlagListener(FlagListener listener) {
        flagListener = listener;
    }

    public void addRecordable(Recordable recordable) {
        // Null and duplicate registrations are ignored.
        if (recordable != null && !recordables.contains(recordable)) {
            recordables.add(recordable);
        }
    }

    public void addCameraListener(CameraListener listener) {
        if (listener != null && !cameraListeners.contains(listener)) {
            cameraListeners.add(listener);
        }
    }

    /** Replaces every camera listener with this one; null removes them all. */
    public void setCameraListener(CameraListener listener) {
        // Cleared first, so the list ends with just this listener, or with none for null.
        cameraListeners.clear();
        addCameraListener(listener);
    }

    public void setListener(CameraListener listener) {
        setCameraListener(listener);
    }

    /**
     * Only stored; the sizes take effect at the next openCamera or setPreviewSize.
     */
    public void setCameraSize(int maxSize, int minSize) {
        this.maxSize = maxSize;
        this.minSize = minSize;
    }

    public void setCameraSize(int maxSize, int minSize, int cameraId) {
        setCameraSize(maxSize, minSize);
        // Used at the next open; a camera that is already open is not switched by this call.
        this.cameraId = cameraId;
    }

    public void configureFrameRate(int maxSize, int minSize, int fps) {
        this.recordWidth = maxSize;
        this.recordHeight = minSize;
        this.frameRate = fps;
    }

    /** The preview mode last set with setMode (kept across a camera restart by RenderHelper). */
    public int getOrientation() {
        return mode;
    }

    @Override
    public int getTexture() {
        return mode;
    }

    /** Supported preview sizes keyed by their pixel count. */
    public Map<Integer, Resolution> getResolutions() {
        return resolutions;
    }

    @Override
    public int getCameraId() {
        return cameraId;
    }

    public boolean isAutoFocusEnabled() {
        Camera.Parameters p = parameters;
        // Auto focus counts as enabled when the current parameters list FOCUS_MODE_AUTO; false
        // before the camera is open.
        return p != null && p.getSupportedFocusModes() != null
                && p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public int getSensorOrientation() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            return info.orientation;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public Camera.Parameters getParameters() {
        return parameters;
    }

    /** The device orientation in quarter turns of degrees (0, 90, 180, 270). */
    public int getDeviceOrientation() {
        return deviceOrientation;
    }

    public boolean isOpened() {
        return camera != null;
    }

    public void setPreviewSize(int width, int height, int format) {
        // Example: 720x1280 gives maxSize 1280 and minSize 720. A running preview is stopped,
        // resized and restarted; otherwise the size waits for the next open.
        maxSize = Math.max(width, height);
        minSize = Math.min(width, height);
        if (camera != null && previewing) {
            stopPreview();
            applySize();
            startPreview();
        }
    }

    public void setVideoSize(int width, int height, int format) {
        recordWidth = width;
        recordHeight = height;
    }

    public void switchCamera(int id) {
        // Asking for the open camera's own id does nothing; any other id closes, reopens and
        // starts the preview, even if none was running.
        if (id == cameraId && camera != null) {
            return;
        }
        closeCamera();
        cameraId = id;
        openCamera();
        startPreview();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            int count = Camera.getNumberOfCameras();
            // An id past the camera count falls back to 0; with no cameras at all Camera.open
            // throws and state 3 is reported.
            if (count > 0 && cameraId >= count) {
                cameraId = 0;
            }
            camera = Camera.open(cameraId);
            parameters = camera.getParameters();
            resolutions = new HashMap<>();
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    Resolution r = new Resolution(size);
                    resolutions.put(r.getWidth() * r.getHeight(), r);
                }
            }
            // The preview size is applied before listeners hear state 1.
            applySize();
            notifyState(1);
        } catch (RuntimeException e) {
            // A camera that opened but failed afterwards, in getParameters or setParameters for
            // instance, is released so the device is not held.
            if (camera != null) {
                camera.release();
            }
            camera = null;
            notifyState(3);
        }
    }

    /** Picks the supported preview size nearest to maxSize x minSize. */
    private void applySize() {
        Camera.Parameters p = parameters;
        // Does nothing until a camera and its parameters exist.
        if (camera == null || p == null || p.getSupportedPreviewSizes() == null) {
            return;
        }
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : p.getSupportedPreviewSizes()) {
            // The distance adds the long-side and short-side differences, in long so it cannot
            // overflow. For a 1920x1080 target, 1920x1080 scores 0 while 1280x720 and 2560x1440
            // both score 1000; with strict < the first of equal scores is kept.
            long diff = Math.abs((long) Math.max(size.width, size.height) - maxSize)
                    + Math.abs((long) Math.min(size.width, size.height) - minSize);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        if (best != null) {
            p.setPreviewSize(best.width, best.height);
            camera.setParameters(p);
        }
    }

    private void startPreview() {
        if (camera == null || previewing) {
            return;
        }
        try {
            // A SurfaceTexture is preferred over a SurfaceHolder; with neither, no output surface
            // is set here.
            if (surface != null && surface.getTexture() != null) {
                camera.setPreviewTexture(surface.getTexture());
            } else if (surface != null && surface.getHolder() != null) {
                camera.setPreviewDisplay(surface.getHolder());
            }
            camera.setDisplayOrientation(displayOrientation);
            // The same NV21 array goes first to the data listener, then to each camera listener.
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    if (dataListener != null) {
                        dataListener.onData(data);
                    }
                    for (CameraListener l : cameraListeners) {
                        l.onData(data);
                    }
                }
            });
            camera.startPreview();
            // Set only after startPreview returns; a failure leaves it false and reports state 3.
            previewing = true;
            if (flagListener != null) {
                flagListener.onPreviewStart(true);
            }
            // Recordables hear of the start only once the preview runs, and listeners then get
            // state 2.
            for (Recordable r : recordables) {
                r.onPreviewStarted();
            }
            notifyState(2);
        } catch (IOException | RuntimeException e) {
            notifyState(3);
        }
    }

    private void stopPreview() {
        if (camera != null && previewing) {
            // The callback is removed first so no frame arrives after the preview is stopped.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
            if (flagListener != null) {
                flagListener.onPreviewStop(false);
            }
        }
    }

    private void closeCamera() {
        stopPreview();
        if (camera != null) {
            // Recordables are told before release, while the camera is still set.
            for (Recordable r : recordables) {
                r.onCameraClosed();
            }
            camera.release();
            camera = null;
        }
    }

    private void takePicture() {
        if (camera == null || busy) {
            return;
        }
        busy = true;
        // The picture size is read before the shot so onFrame can report it; without parameters it
        // reports 0x0.
        final Camera.Size size = parameters != null ? parameters.getPictureSize() : null;
        try {
        camera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                for (CameraListener l : cameraListeners) {
                    l.onShutter();
                }
            }
        }, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                busy = false;
                // The platform stops the preview after a picture, so previewing is cleared and
                // command 2 is needed to resume it.
                previewing = false;
                for (CameraListener l : cameraListeners) {
                    l.onFrame(data, size != null ? size.width : 0, size != null ? size.height : 0);
                }
            }
        });
        } catch (RuntimeException e) {
            // If takePicture throws, busy is cleared so the next request is not blocked.
            busy = false;
        }
    }

    private void notifyState(int state) {
        for (CameraListener l : cameraListeners) {
            l.onCameraState(state);
        }
    }

    @Override
    public void handleCommand(Message msg) {
        switch (msg.what) {
            case 1:
                // arg1 replaces the id first; if a camera is already open, openCamera returns at
                // once and the new id waits for the next open.
                cameraId = msg.arg1;
                openCamera();
                break;
            case 2:
                startPreview();
                break;
            case 3:
                stopPreview();
                break;
            case 4:
                closeCamera();
                break;
            case 5:
                // Open is skipped when a camera exists and start is skipped while previewing, so
                // repeating command 5 changes nothing.
                openCamera();
                startPreview();
                break;
            case 6:
                switchCamera(msg.arg1);
                break;
            case 7:
                takePicture();
                break;
            case 16:
                // Teardown order: the camera is closed and the tracker stopped, listeners are
                // dropped only when arg1 is 1, the handler is released, then the Looper quits so
                // run returns.
                closeCamera();
                if (orientationTracker != null) {
                    orientationTracker.stop();
                }
                if (msg.arg1 == 1) {
                    cameraListeners.clear();
                    recordables.clear();
                    dataListener = null;
                    focusListener = null;
                    flagListener = null;
                }
                CameraHandler handler = cameraHandler;
                if (handler != null) {
                    handler.release();
                }
                Looper looper = Looper.myLooper();
                if (looper != null) {
                    looper.quit();
                }
                break;
            default:
                break;
        }
    }

    /** Takes a picture in the given capture mode (the page sends 0, 1 and 3). */
    @Override
    public void setZoom(int mode) {
        // Stores mode in zoomMode, then takes the picture; a request while busy is dropped.
        zoomMode = mode;
        takePicture();
    }

    @Override
    public void setMute(boolean muted) {
        if (camera != null) {
            try {
                camera.enableShutterSound(!muted);
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** Focuses and meters on the point (xi, yi) of a preview of the given width ratio. */
    @Override
    public void setZoomRect(float xi, float yi, float xj, float yj, float ratio) {
        // Only xi and yi are used, truncated to ints, as the centre of a fixed 100-wide square;
        // toAreas clamps it to the area space.
        applyFocusArea((int) xi, (int) yi, 100);
    }

    @Override
    public void applyFocusArea(int x, int y, int size) {
        Camera.Parameters p = parameters;
        if (camera == null || p == null) {
            return;
        }
        List<Camera.Area> areas = toAreas(x, y, size);
        // Each area kind is set only if the device supports it, but the parameters are applied
        // either way.
        if (p.getMaxNumFocusAreas() > 0) {
            p.setFocusAreas(areas);
        }
        if (p.getMaxNumMeteringAreas() > 0) {
            p.setMeteringAreas(areas);
        }
        camera.setParameters(p);
        // Auto focus runs only when FOCUS_MODE_AUTO is supported and setEnabled has not turned it
        // off; each listener then hears success or failure.
        if (isAutoFocusEnabled() && enabled) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    for (CameraListener l : cameraListeners) {
                        l.onAutoFocus(success);
                    }
                }
            });
        }
    }

    @Override
    public boolean isFocusSupported() {
        Camera.Parameters p = parameters;
        return p != null && p.getMaxNumFocusAreas() > 0;
    }

    @Override
    public boolean isMeteringSupported() {
        Camera.Parameters p = parameters;
        return p != null && p.getMaxNumMeteringAreas() > 0;
    }

    @Override
    public void applyArea(int x, int y, int size) {
        Camera.Parameters p = parameters;
        // Metering only; nothing happens without a camera or without metering support.
        if (camera == null || p == null || p.getMaxNumMeteringAreas() <= 0) {
            return;
        }
        p.setMeteringAreas(toAreas(x, y, size));
        camera.setParameters(p);
    }

    /** A square of the given size around (x, y) in the camera's -1000..1000 area space. */
    private static List<Camera.Area> toAreas(int x, int y, int size) {
        // Example: (0, 0) with size 100 gives -50,-50 to 50,50; (980, 0) gives a right edge of
        // 1030, clamped to 1000. The weight 1000 is the top of the platform's 1..1000 range.
        int half = size / 2;
        Rect rect = new Rect(clamp(x - half), clamp(y - half), clamp(x + half), clamp(y + half));
        List<Camera.Area> areas = new ArrayList<>();
        areas.add(new Camera.Area(rect, 1000));
        return areas;
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }

    @Override
    public void setSurface(PreviewSurface surface) {
        this.surface = surface;
    }

    @Override
    public void setMode(int type) {
        // Only stored; getOrientation and getTexture both return it.
        mode = type;
    }

    @Override
    public boolean isStarted() {
        return previewing;
    }

    @Override
    public void setEnabled(boolean hint) {
        // Gates only the auto focus in applyFocusArea.
        enabled = hint;
    }

    @Override
    public boolean isReady() {
        return camera != null;
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    public void lock() {
        // lock and unlock do nothing while no camera is open.
        if (camera != null) {
            camera.lock();
        }
    }

    @Override
    public void unlock() {
        if (camera != null) {
            camera.unlock();
        }
    }

    /**
     * The orientation patch step: each call turns the preview patch a further quarter turn
     * (0, 90, 180, 270, 0, ...) and returns it; the page saves the chosen one.
     */
    @Override
    public int getPreviewFormat() {
        // Example: from 270 the next call gives (270 + 90) % 360 = 0.
        patchDegree = (patchDegree + 90) % 360;
        return patchDegree;
    }

    /** Off turns the flash off; on turns the torch on. */
    @Override
    public void setFlash(boolean on) {
        setStringParam(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF, false);
    }

    /** param is a flash mode name ("off", "on", "auto", "torch"). */
    @Override
    public void setStringParam(String param, boolean saveInfo) {
        Camera.Parameters p = parameters;
        if (camera == null || p == null || param == null) {
            return;
        }
        List<String> modes = p.getSupportedFlashModes();
        // When the device gives no list of flash modes the mode is still tried; otherwise an
        // unsupported mode is ignored.
        if (modes == null || modes.contains(param)) {
            p.setFlashMode(param);
            camera.setParameters(p);
        }
    }
}
