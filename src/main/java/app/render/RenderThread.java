/*
 * Runs a dedicated looper thread that owns an EGL context, receives camera preview frames through
 * an external OES texture, and draws each frame through a TrackRenderer, with optional face
 * tracking, effects and screenshots. run() prepares the looper, builds the handler and EGL core,
 * and releases any waitForStart() caller before the loop begins; setupRender() and onSizeChanged()
 * then build the window surface, texture, renderer and render scale. Two feeds meet in
 * renderFrame(): raw preview bytes from onData(), copied under frameLock and tracked by the
 * FaceTracker, and texture updates driven by updateAndRender() or onFrameAvailable(). Tasks queued
 * with putTask() or queueTask() run one per frame, oldest first, and drawMode steers one-shot
 * captures and pauses. The GL renderer string, a chipset label and the view size feed a GPU tier,
 * a score and a scale that set the render resolution.
 */
package app.render;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import app.camera.listener.DataListener;
import app.camera.listener.FlagListener;
import app.camera.listener.FocusListener;
import app.camera.preview.CameraHandler;
import app.camera.preview.CameraThread;
import app.camera.preview.PreviewSurface;
import app.camera.preview.Resolution;
import app.camera.track.FaceTracker;
import app.camera.track.IntBufferConsumer;
import app.render.egl.EglCore;
import app.render.egl.EglCore2;
import app.render.egl.EglWindowSurface;
import app.render.egl.PixelSurface;
import app.render.egl.WindowSurface;
import app.render.egl.legacy.LegacyEglCore;
import app.render.egl.legacy.LegacyPixelSurface;
import app.render.egl.legacy.LegacyWindowSurface;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generic over the track element type passed from the FaceTracker to the TrackRenderer. The class
 * is itself the frame listener and camera listener whose callbacks are onFrameAvailable,
 * onPreviewStart, onPreviewStop, onOrientation and onData. The NewApi lint is suppressed because
 * the legacy EGL classes are chosen at runtime for older API levels.
 */
@SuppressLint("NewApi")
public class RenderThread<TRACK_DATA> extends Thread
        implements SurfaceTexture.OnFrameAvailableListener, FlagListener, DataListener, FocusListener {

    // Measure the draw duration
    private boolean logTiming = false;
    // Measure the frame processing duration
    private boolean debug = false;
    // Set the flag to output verbose log
    private boolean verbose = false;

    private static final String LOG_TAG = "vv_RenderThread";
    // Synchronize
    private Object lock;
    // Main context
    private Context context;
    // Thread running status
    private boolean running;
    /**
     * Set only by quitRender and never cleared in this class, so after a quit every draw, data
     * callback and task insert returns early.
     */
    private boolean stopped;
    // Start flag, use lock to set
    private boolean started = false;

    // Opengl
    private boolean ready;
    /**
     * Chosen in initDeviceInfo from the API level. It decides which EGL core and surface classes
     * are built and which casts of eglCore succeed, so it must not change after initThread.
     */
    private boolean useLegacyPath;
    // Surfaces provider
    private PreviewSurface frameSource;
    /**
     * Window surface over frameSource and the draw target; it must be made current again after any
     * immediate screenshot switches to pixelSurface.
     */
    private WindowSurface inputSurface;
    /**
     * Offscreen surface sized to the view, built in onSizeChanged only for screenShotMode 0 or 1;
     * immediate screenshots read through it.
     */
    private WindowSurface pixelSurface;
    /**
     * Shared state from the callback: camera handle, sizes, orientation and focus fields written
     * here and passed to the tracker and renderer. renderFrame and onData return early while it is
     * null.
     */
    private RenderHelper renderHelper;
    /**
     * Optional effect pipeline. drawMode 6 waits for its isReady, and it draws only in that mode
     * while the renderer is recording.
     */
    private RenderController effectManager;
    private EglCore2 eglCore;
    /**
     * 0 on the legacy path and 3 otherwise; handed to the effect manager.
     */
    private int glVersion;
    /**
     * Refilled from the SurfaceTexture on every drawn frame; it starts as identity so the first
     * draw has a valid transform.
     */
    private float[] textureMatrix;
    /**
     * Last input matrix seen by adjustTextureMatrix, kept with the adjusted result so scale and
     * offset are only recomputed when the camera transform changes.
     */
    private float[] lastTextureMatrix;
    private float[] adjustedTextureMatrix;

    // Opengl surface
    private int viewWidth;
    private int viewHeight;
    /**
     * View height divided by width, e.g. 1920 / 1080 = 1.7777778; updateScale compares it exactly
     * against 1, 4/3 and 16/9.
     */
    private float aspectRatio;
    /**
     * Counts frames delivered while resizing or skipping; onFrameAvailable ends pendingResize once
     * it passes 10, and a normal draw resets it to 0.
     */
    private int frameCounter;
    /**
     * Set by onSizeChanged when the aspect ratio changes; while set, nothing is drawn and onData
     * drops frames.
     */
    private boolean pendingResize;
    private boolean frameSizeChanged;
    private boolean shouldDraw;
    /**
     * Result of the last swap; false makes renderFrame quit the loop.
     */
    private boolean frameReady;
    /**
     * Makes renderManager.reset() run once per renderer; releaseGlObjects clears it.
     */
    private boolean managerInited;

    // Matrices
    private float[] projectionMatrix;
    private float[] viewMatrix;
    /**
     * Matrix passed to every renderer and effect draw; applyScale rewrites it as a pure scale.
     */
    private float[] vpMatrix;

    // Render manager
    private boolean callbackNotified;
    /**
     * Set before setupRender; supplies the helper, the renderer and the device config.
     */
    private RenderCallback renderCallback;
    /**
     * Created by the callback in setupRender and null before that, which keeps renderFrame from
     * drawing because shouldDraw turns false.
     */
    private TrackRenderer renderManager;
    private SurfaceTexture surfaceTexture;
    /**
     * External texture name fed by the SurfaceTexture and handed to every draw.
     */
    private int oesTextureId;

    // Processor
    private boolean processingEnabled;
    /**
     * Set by onData after copying a frame and cleared while resizing; renderFrame copies and
     * tracks only when it is set.
     */
    private boolean hasPendingFrame;
    private boolean fpsEnabled;
    /**
     * Guards pendingFrameData between onData, which writes it, and renderFrame, which copies it
     * into frameData. onData creates it on the first copied frame.
     */
    private Object frameLock;
    private long fpsStartTime;
    private byte[] pendingFrameData;
    private int fpsFrameCount;
    /**
     * Render-side copy of the newest frame. It is reused while the length stays the same and is
     * also passed to onFrame when the renderer is paused.
     */
    private byte[] frameData;
    /**
     * Optional tracker. When set, onData copies every frame for tracking even if the renderer is
     * not paused.
     */
    private FaceTracker frameProcessor;

    // Screenshot
    private IntBufferConsumer screenShotCallback;
    /**
     * Chooses where captures happen: 0 and 1 read immediately through pixelSurface, other values
     * post the read to the renderer or skip it (see captureFrame). initDeviceInfo sets it to 2.
     */
    private int screenShotMode;
    private IntBuffer pixelBuffer;

    // Device
    private boolean deviceFlag;

    // Render api
    private int drawMode = 0;
    /**
     * Frames still to be dropped after a size change, -1 before any change. onSizeChanged sets 2,
     * and renderFrame counts it down only after pendingResize ends.
     */
    private int skipFrames = -1;
    /**
     * Insertion-ordered queue keyed by task id. renderFrame runs the first entry, one per frame,
     * and both sides synchronize on the map itself.
     */
    private LinkedHashMap<Integer, RenderTask> pendingTasks;
    /**
     * Last id used by queueTask; cycles through 1 to 30.
     */
    private int taskId;
    /**
     * Created in initThread after Looper.prepare. It is null before start and after cleanup, so
     * callers null-check getRenderHandler().
     */
    private RenderHandler renderHandler;

    // Params
    private float scaleX = 1;
    private float scaleY = 1;
    /**
     * Render scale chosen by updateScale, 1.0 or a fraction such as 0.75; sent to
     * renderManager.setSizeAndScale.
     */
    private float scale = 1;
    /**
     * 0 when the renderer string matches no known prefix, otherwise 1 for the highest model
     * numbers checked, down to 3; set by detectGpuTier.
     */
    private int gpuTier;
    /**
     * 0 to 3 from computeRenderLevel; exposed through getRenderLevel.
     */
    private int renderLevel;
    /**
     * Built in applyDeviceInfo as a family base of 18000, 28000 or 38000 plus a model offset,
     * minus 4000 for some configs. detectGpuTier may then add 930 or 960.
     */
    private int socScore;

    /**
     * Only stores its inputs and prepares the task queue. All GL and EGL work waits until the
     * thread is started and initThread has run, so callers start() the thread and then
     * waitForStart() before using the handler.
     */
    public RenderThread( Context context, PreviewSurface source  ) {
        this.context = context;
        this.frameSource = source;
        lock = new Object();

        initPendingTasks();
        initDeviceInfo();
    }

    /**
     * Reads the GL renderer string, so a context must be current; setupRender makes inputSurface
     * current first. The first run of digits gives the model level, and if none parses each family
     * falls back to its own token. Example: a string with the Adreno prefix whose first digits are
     * 640 gives tier 1, 430 gives tier 2 and 330 gives tier 3. A string matching no prefix leaves
     * gpuTier at 0.
     */
    private void detectGpuTier() {
        int tier = 0;
        int level = 0;
        String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
        try {
            // A failed parse leaves level at 0, which sends each family branch to its token
            // fallback below.
            Pattern p = Pattern.compile("\\d+");
            Matcher m = p.matcher(renderer);
            if (m.find()) {
                String digits = m.group(0);
                level = Integer.parseInt(digits);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (renderer.startsWith("Adreno")) {
            if (level <= 0) {
                // Fallback: takes the last space-separated token and strips the family name and
                // the trademark mark before parsing.
                String modelToken = renderer.split(" ")[renderer.split(" ").length - 1];
                try {
                    level = Integer.parseInt(modelToken.replace("Adreno", "").replace("(TM)", "").trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (level >= 508) {
                tier = 1;
            } else if (level >= 400) {
                tier = 2;
            } else {
                tier = 3;
            }
        } else if (renderer.startsWith("Mali-G")) {
            if (level <= 0) {
                String modelToken = renderer.split(" ")[0];
                try {
                    level = Integer.parseInt(modelToken.trim().replace("Mali-G", "").trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Accepts two-digit models 70 to 99 and three-digit models 700 to 999 as tier 1; e.g.
            // level 76 gives tier 1 and level 52 gives tier 2.
            if ((level >= 70 && level < 100) || (level >= 700 && level < 1000)) {
                tier = 1;
            } else {
                tier = 2;
            }

            // Adds 960 for tier 1 and 930 otherwise to a score in (10000, 18000]. A base of 18000
            // thus becomes 18960 or 18930, which computeRenderLevel and updateScale treat as
            // separate bands.
            if (socScore > 10000 && socScore <= 18000) {
                if (tier == 1) {
                    socScore += 960;
                } else {
                    socScore += 930;
                }
            }
        } else if (renderer.startsWith("Mali-T") || renderer.startsWith("Mali-")) {
            if (level <= 0) {
                String modelToken = renderer.split(" ")[0];
                try {
                    level = Integer.parseInt(modelToken.trim().replace("Mali-T", "").replace("Mali-", "").trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // e.g. 880 gives tier 1, 830 gives tier 2 and 628 gives tier 3.
            if (level >= 860) {
                tier = 1;
            } else if (level >= 830) {
                tier = 2;
            } else {
                tier = 3;
            }

            // Applies the same +930 bump, but only for levels 628 to 880.
            if (socScore > 10000 && socScore <= 18000 && level <= 880 && level >= 628) {
                socScore += 930;
            }
        } else if (renderer.startsWith("PowerVR")) {
            if (level <= 0) {
                String modelToken = renderer.split(" ")[renderer.split(" ").length - 1];
                // Every G and X is stripped before parsing, so a token "GX1234" becomes 1234.
                if (modelToken.startsWith("GT") || modelToken.startsWith("GX") || modelToken.startsWith("G")) {
                    try {
                        level = Integer.parseInt(modelToken.trim().replace("G", "").replace("X", "").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Only levels above 6430 reach tier 1; any other level, including a failed parse,
            // gives tier 3.
            if (level > 6430) {
                tier = 1;
            } else {
                tier = 3;
            }
        }
        gpuTier = tier;
    }

    /**
     * Drops CPU-side references and releases frameSource and the effect manager; cleanup calls it
     * after releaseGlObjects. Once renderHelper is null, renderFrame and onData return early.
     */
    private void releaseResources() {
        context = null;
        if (frameSource != null) {
            frameSource.release();
            frameSource = null;
        }

        renderCallback = null;
        renderHelper = null;
        callbackNotified = false;

        projectionMatrix = null;
        viewMatrix = null;
        vpMatrix = null;
        textureMatrix = null;
        lastTextureMatrix = null;
        adjustedTextureMatrix = null;

        frameProcessor = null;
        frameLock = null;
        pendingFrameData = null;
        frameData = null;

        screenShotCallback = null;
        pixelBuffer = null;

        if (effectManager != null) {
            effectManager.clearAll();
            effectManager = null;
        }

        if (pendingTasks != null) {
            pendingTasks.clear();
            pendingTasks = null;
        }
    }

    /**
     * Maps gpuTier and socScore bands to a level. The same bands give different levels per tier,
     * and the first matching band wins. Example: 18930 gives 1 on tier 1, 2 on tier 2 and 3 on
     * tier 3. 24653 (28653 minus 4000) falls through to the 2xxxx test with remainder 653 < 660
     * and gives 3. Scores in no band, such as 18960, stay 0, and tier 0 always stays 0.
     */
    private void computeRenderLevel() {
        renderLevel = 0;
        if (gpuTier == 1) {
            if (socScore >= 18930 && socScore < 18960) {
                renderLevel = 1;
            } else if (socScore >= 18000 && socScore < 18930) {
                renderLevel = 2;
            } else if (socScore >= 28000 && socScore < 28660) {
                renderLevel = 2;
            } else if (socScore >= 38000 && socScore < 38880) {
                renderLevel = 2;
            } else if (socScore >= 14000 && socScore < 18000) {
                renderLevel = 3;
            } else if ((socScore / 10000 == 2) && (socScore - socScore / 1000 * 1000 < 660)) {
                renderLevel = 3;
            } else if (socScore >= 34000 && socScore < 38000) {
                renderLevel = 3;
            }
        } else if (gpuTier == 2) {
            if (socScore >= 18930 && socScore < 18960) {
                renderLevel = 2;
            } else if (socScore >= 18000 && socScore < 18930) {
                renderLevel = 1;
            } else if (socScore >= 28000 && socScore < 28660) {
                renderLevel = 1;
            } else if (socScore >= 38000 && socScore < 38880) {
                renderLevel = 1;
            } else if (socScore >= 14000 && socScore < 18000) {
                renderLevel = 3;
            } else if ((socScore / 10000 == 2) && (socScore - socScore / 1000 * 1000 < 660)) {
                renderLevel = 3;
            } else if (socScore >= 34000 && socScore < 38000) {
                renderLevel = 3;
            }
        } else if (gpuTier == 3) {
            if (socScore >= 18930 && socScore < 18960) {
                renderLevel = 3;
            } else if (socScore >= 18000 && socScore < 18930) {
                renderLevel = 2;
            } else if (socScore >= 28000 && socScore < 28660) {
                renderLevel = 2;
            } else if (socScore >= 38000 && socScore < 38880) {
                renderLevel = 2;
            } else if (socScore >= 14000 && socScore < 18000) {
                renderLevel = 3;
            } else if ((socScore / 10000 == 2) && (socScore - socScore / 1000 * 1000 < 660)) {
                renderLevel = 3;
            } else if (socScore >= 34000 && socScore < 38000) {
                renderLevel = 3;
            }
        }
    }

    /**
     * Creates the external texture the camera writes into and wraps it in a SurfaceTexture.
     * glGenTextures never yields 0, so a non-positive id means creation failed.
     */
    private boolean createSourceTexture() {
        oesTextureId = createOesTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        if (oesTextureId <= 0) {
            return false;
        }

        surfaceTexture = new SurfaceTexture(oesTextureId);
        return true;
    }

    /**
     * Allocates fresh 4x4 arrays on each call and discards any earlier contents, including a scale
     * set by applyScale.
     */
    private void initMatrices() {
        projectionMatrix = new float[16];
        viewMatrix = new float[16];
        vpMatrix = new float[16];
        textureMatrix = new float[16];
        // Start with an identity MVP matrix
        Matrix.setIdentityM(vpMatrix, 0);
    }

    /**
     * API levels below 21 take the legacy EGL path. A screenShotMode of 2 means screenshots are
     * posted to the renderer instead of read immediately, and no pixelSurface is created.
     */
    private void initDeviceInfo() {
        Build.MODEL.toUpperCase(Locale.CHINA);
        screenShotMode = 2;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            useLegacyPath = true;
        } else {
            useLegacyPath = false;
        }
    }

    /**
     * Creates the queue when absent, so putTask still works after releaseResources has nulled it.
     */
    private void initPendingTasks() {
        if (pendingTasks == null) {
            pendingTasks = new LinkedHashMap<Integer, RenderTask>();
        }
    }

    /**
     * Stops further frames from reaching onFrameAvailable and returns the renderer to tracking;
     * used by quitRender.
     */
    private void stopRenderManager() {
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
        }
        if (renderManager != null) {
            renderManager.resumeTracking();
        }
    }

    /**
     * Releases pixelSurface, drops the renderer, detaches the SurfaceTexture listener, releases
     * the window surface and finally detaches the context. The EGL core itself is released later
     * in cleanup. Errors are logged and swallowed so cleanup can go on.
     */
    private void releaseGlObjects() {
        try {
            // Release the screenshot surface first
            if (pixelSurface != null) {
                pixelSurface.release();
                pixelSurface = null;
            }

            if (renderManager != null) {
                renderManager.setMirror(true);
                renderManager = null;
            }

            // Makes onSizeChanged call reset() on the next renderer.
            managerInited = false;

            if (surfaceTexture != null) {
                surfaceTexture.setOnFrameAvailableListener(null);
                surfaceTexture = null;
            }

            if (inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }

            if (eglCore != null) {
                eglCore.clearCurrent();
            }

            // Blocks renderFrame, updateAndRender and onData until setupRender succeeds again.
            ready = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False when no effect manager is set, which keeps drawMode 6 waiting.
     */
    private boolean isEffectReady() {
        if (effectManager != null) {
            return effectManager.isReady();
        }

        return false;
    }

    /**
     * Must run on this thread after Looper.prepare. It creates the handler and the EGL core, then
     * sets started under lock and wakes a thread blocked in waitForStart. glVersion stays 0 for
     * the legacy core.
     */
    public void initThread() {
        renderHandler = new RenderHandler(this);

        glVersion = 0;
        if (useLegacyPath) {
            eglCore = new LegacyEglCore();
        } else {
            glVersion = 3;
            eglCore = new EglCore(null, glVersion);
        }

        synchronized (lock) {
            // Notify main thread
            started = true;
            // started is set inside the lock before notify, so a waiter that arrives later sees
            // the flag and does not block.
            lock.notify();
        }
    }

    /**
     * Runs after Looper.loop returns. GL objects go first, then CPU references, then the EGL core
     * and the handler. lock is nulled last, so waitForStart must not be called afterwards, because
     * synchronizing on null throws NullPointerException.
     */
    public void cleanup() {
        releaseGlObjects();
        releaseResources();

        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        if (renderHandler != null) {
            renderHandler.release();
            renderHandler = null;
        }

        synchronized (lock) {
            started = false;
        }
        lock = null;
    }

    /**
     * Builds the GL side in a fixed order. The window surface is made current before any GL call,
     * and the texture exists before the camera gets its surface. applyDeviceInfo runs before
     * detectGpuTier, which adds to socScore, and both run before computeRenderLevel. Any failure,
     * including a null helper or renderer, is logged and leaves ready false, so later draw and
     * data calls do nothing.
     */
    public void setupRender() {
        try {
            if (renderCallback != null) {
                renderHelper = renderCallback.getRenderHelper();
            }
            if (renderHelper == null) {
                throw new RuntimeException("RenderHelper is null");
            }

            if (useLegacyPath) {
                inputSurface = new LegacyWindowSurface((LegacyEglCore) eglCore, frameSource.getHolder(), false);
            } else {
                inputSurface = new EglWindowSurface((EglCore) eglCore, frameSource.getSurface(), false);
            }
            if (inputSurface != null) {
                inputSurface.makeCurrent();
            }
            if (!createSourceTexture()) {
                throw new RuntimeException("Error creating source texture");
            }

            // Set before the renderer exists; the catch below clears it if a later step fails.
            ready = true;
            attachFrameListener();
            bindSourceTexture();

            // Initialize matrices
            initMatrices();
            // Initialize the identity texture matrix before draw
            Matrix.setIdentityM(textureMatrix, 0);

            if (renderCallback != null) {
                renderManager = renderCallback.createRenderer(context);
                applyDeviceInfo(renderCallback.getConfig());
            }
            if (renderManager == null) {
                throw new NullPointerException("RenderManager is null");
            }

            detectGpuTier();
            computeRenderLevel();

            renderManager.startTracking();
        } catch (Throwable t) {
            t.printStackTrace();
            ready = false;
        }
    }

    /**
     * Gives the camera a PreviewSurface over the SurfaceTexture so preview frames reach the OES
     * texture. It does nothing until both the helper's camera and the texture exist.
     */
    public void bindSourceTexture() {
        CameraHandler cameraHandler = null;
        if (renderHelper != null) {
            cameraHandler = renderHelper.getCamera();
        }
        if (cameraHandler != null) {
            if (surfaceTexture != null) {
                cameraHandler.setSurface(new PreviewSurface(surfaceTexture));
            }
        }
    }

    /**
     * Routes new-frame notifications to onFrameAvailable.
     */
    public void attachFrameListener() {
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(this);
        }
    }

    /**
     * One frame step: count frames, copy and track the newest preview bytes, run at most one
     * queued task, then clear, draw through the renderer, take any requested screenshot and swap.
     * While a resize or frame skip is pending nothing is drawn, but the cleared buffer is still
     * swapped. A failed swap quits the render loop.
     */
    public void renderFrame() {
        if (!ready || stopped || renderHelper == null) {
            return;
        }

        // Mode 1 holds the display: nothing is processed, drawn or swapped until setDrawMode(0).
        if (drawMode == 1) {
            return;
        }

        // Frame rate counting
        if (fpsEnabled) {
            // fpsFrameCount restarts at 1 on the first frame after a window of 1000 ms or more has
            // passed, and fpsStartTime marks that frame.
            if (fpsFrameCount > 0) {
                long duration = System.nanoTime() - fpsStartTime;
                // if over 1000ms pass, reset frames count
                if (duration / 1000000 >= 1000) {
                    fpsFrameCount = 0;
                }
            }
            if (fpsFrameCount == 0) {
                fpsStartTime = System.nanoTime();
            }

            fpsFrameCount++;
        }

        // Processing
        if (hasPendingFrame) {
            // The copy is made under frameLock so onData can overwrite pendingFrameData meanwhile;
            // frameData is reused while the lengths match.
            if (pendingFrameData != null) {
                synchronized (frameLock) {
                    if (frameData == null || frameData.length != pendingFrameData.length) {
                        frameData = new byte[pendingFrameData.length];
                    }
                    // Copy data for process
                    System.arraycopy(pendingFrameData, 0, frameData, 0, pendingFrameData.length);
                }
            }
            // Process the current frame data
            processFrame(frameData);
        }

        // Only the oldest task runs in each frame; others wait for later frames. It is removed
        // under the map lock and run outside it.
        if (pendingTasks != null && pendingTasks.size() > 0) {
            RenderTask task = null;
            Integer Key = null;

            synchronized (pendingTasks) {
                Iterator<Map.Entry<Integer, RenderTask>> iterator = pendingTasks.entrySet().iterator();
                if (iterator.hasNext()) {
                    Map.Entry<Integer, RenderTask> entry = iterator.next();
                    Key = entry.getKey();
                    task = entry.getValue();
                }
                if (Key != null) {
                    pendingTasks.remove(Key);
                }
            }
            // Run the task outside the synchronized block
            if (task != null) {
                task.run(this, renderManager);
            }
        }

        // Check the state again after running the task
        if (!ready || stopped || renderHelper == null || drawMode == 1) {
            return;
        }

        long startTime = 0;
        if (logTiming) {
            startTime = System.nanoTime();
        }

        shouldDraw = true;
        try {
            // Clear for every new draw
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            // Nothing is drawn while the helper reports a size change or a resize is pending;
            // after that, skipFrames drops frames one at a time. Example: after onSizeChanged sets
            // skipFrames to 2, the first two frames after the resize are only cleared, and the
            // third draws and resets frameCounter.
            if (renderHelper.sizeChanged || pendingResize) {
                shouldDraw = false;
            } else {
                if (skipFrames > 0) {
                    skipFrames--;
                    shouldDraw = false;
                } else {
                    frameCounter = 0;
                }
            }

            // Check if filter ready
            if (shouldDraw && drawMode == 6) {
                // Mode 6 falls back to normal mode 0 once the effect manager reports ready.
                if (isEffectReady()) {
                    drawMode = 0;
                }
            }

            if (shouldDraw) {
                if (surfaceTexture != null) {
                    try {
                        // Refreshes the camera transform for this frame; if that fails, the
                        // previous matrix is kept.
                        surfaceTexture.getTransformMatrix(textureMatrix);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                if (renderManager != null) {
                    renderManager.setRotation(drawMode);
                    renderManager.setDrawType(false);

                    // Modes 3 and 5 capture right after a first draw, then switch to 0, or to 1
                    // for mode 5, which also ends the frame without a swap.
                    if (drawMode == 3 || drawMode == 5) {
                        // Take the specified type screenshot
                        if (drawMode == 5) {
                            drawMode = 1;
                        } else {
                            drawMode = 0;
                        }

                        // A paused renderer is fed the raw frame and the adjusted texture matrix;
                        // otherwise it draws with the camera matrix as is.
                        if (renderManager.isPaused()) {
                            renderManager.onFrame(frameData, renderHelper.maxSize, renderHelper.minSize);
                            renderManager.transform(vpMatrix, oesTextureId, adjustTextureMatrix(textureMatrix));
                        } else {
                            renderManager.transform(vpMatrix, oesTextureId, textureMatrix);
                        }

                        // True means an immediate read made pixelSurface current, so the window
                        // surface is made current again before drawing continues.
                        if (captureFrame(true, screenShotMode)) {
                            inputSurface.makeCurrent();
                        }

                        if (drawMode == 1) {
                            return;
                        }
                    }

                    if (renderManager.isPaused()) {
                        renderManager.onFrame(frameData, renderHelper.maxSize, renderHelper.minSize);
                        renderManager.transform(vpMatrix, oesTextureId, adjustTextureMatrix(textureMatrix));
                    } else {
                        renderManager.transform(vpMatrix, oesTextureId, textureMatrix);
                    }

                    // Screenshot after the frame has been drawn
                    if (!(screenShotMode == 1 && screenShotMode == 3) && (drawMode == 2 || drawMode == 4)) {
                        if (drawMode == 4) {
                            drawMode = 1;
                        } else {
                            drawMode = 0;
                        }

                        // Capture screenshot
                        if (captureFrame(true, screenShotMode)) {
                            inputSurface.makeCurrent();
                        }

                        if (drawMode == 1) {
                            return;
                        }
                    }
                } else {
                    shouldDraw = false;
                }
            }


            // Swap buffers to present the frame
            frameReady = inputSurface.swapBuffers();

            // Draw texture
            if (shouldDraw) {
                if (drawMode != 2 && drawMode != 4) {
                    // Effects are drawn after the swap, only while drawMode is still 6 (the effect
                    // manager not yet ready) and the renderer is recording. applyEffect returns
                    // false when no effect manager is set.
                    if (drawMode == 6 && renderManager.isRecording()
                            && applyEffect(vpMatrix, oesTextureId, textureMatrix)) {
                        inputSurface.makeCurrent();
                    }
                } else {
                    if (drawMode == 4) {
                        drawMode = 1;
                    } else {
                        drawMode = 0;
                    }

                    if (captureFrame(false, screenShotMode)) {
                        inputSurface.makeCurrent();
                    }
                }
            }

            // Quit when the buffers could not be swapped
            if (!frameReady) {
                // running is true while run() is inside the loop, so this quits the looper of the
                // calling thread; it must therefore run on the render thread.
                quitRender(running);
                return;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Tracking is paused after each drawn frame; stopRenderManager resumes it on quit.
        if (shouldDraw && renderManager != null) {
            renderManager.pauseTracking();
        }

        if (logTiming) {
            long duration = System.nanoTime() - startTime;
        }
    }

    /**
     * Latches the newest camera image into the OES texture, then draws it unless a resize or skip
     * is pending. During those, onFrameAvailable drives renderFrame instead, without latching.
     */
    public void updateAndRender() {
        if (!ready || stopped || renderHelper == null || drawMode == 1) {
            return;
        }

        if (surfaceTexture != null) {
            try {
                surfaceTexture.updateTexImage();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        if (!pendingResize && skipFrames <= 0) {
            renderFrame();
        }
    }

    /**
     * Blocks the caller until initThread has set started. The loop guards against spurious
     * wakeups, and an interrupt is logged while the wait goes on.
     */
    public void waitForStart() {
        synchronized (lock) {
            while (!started) {
                try {
                    // Wait until run() has initialized the thread
                    lock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fires onFrameReady once per setRenderCallback. While resizing or skipping, it counts frames,
     * ends pendingResize after more than 10 frames, discards any pending preview bytes and renders
     * directly. Example: with pendingResize set and skipFrames 2, frames 1 to 10 only count, frame
     * 11 ends the resize and uses one skip, and frame 12 uses the last one.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (!callbackNotified) {
            if (renderCallback != null) {
                callbackNotified = true;
                renderCallback.onFrameReady();
            }
        }

        if (pendingResize || skipFrames > 0) {
            frameCounter++;
            if (pendingResize && frameCounter > 10) {
                pendingResize = false;
            }
            hasPendingFrame = false;
            renderFrame();
        }
    }

    /**
     * Raises the thread to display priority and prepares the looper, then serves it until the
     * looper is quit, e.g. by quitRender(true) on this thread, and finally tears everything down.
     */
    @Override
    public void run() {
        running = true;
        // Set higher priority level
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
        // Prepare a looper for this thread
        Looper.prepare();
        // Create the handler and EGL core, then notify waiting threads
        initThread();
        // Process messages until the looper quits
        Looper.loop();
        // Clean thread when quit
        cleanup();
        running = false;
    }

    public RenderHandler getRenderHandler() {
        return renderHandler;
    }

    /**
     * Marks the thread stopped for good and detaches the frame listener. With now true it also
     * quits the calling thread's looper, so in that case it must run on this thread; run() then
     * continues to cleanup.
     */
    public void quitRender(boolean now) {
        stopped = true;
        stopRenderManager();
        if (now) {
            Looper.myLooper().quit();
        }
    }

    public TrackRenderer getRenderManager() {
        return renderManager;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Linear filtering and clamp-to-edge are set on the given target while the texture is bound;
     * it stays bound on return.
     */
    private int createOesTexture(int type) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(type, textures[0]);
        GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * With immediate true, makes pixelSurface current with inputSurface as the read surface, reads
     * on this thread and returns whether the read ran; this needs pixelSurface, so screenShotMode
     * 0 or 1. Otherwise the read is posted to the renderer, and the return value is success as it
     * stands at that moment, which captureFrame ignores.
     */
    private boolean takeScreenShot(boolean immediate) {
        if (screenShotCallback == null) {
            Log.i(LOG_TAG, "ScreenShotCallback is null");
            return false;
        }
        ScreenShotTask task = new ScreenShotTask() {
            @Override
            public void run() {
                long startTime = 0;
                if (verbose) {
                    startTime = System.nanoTime();
                }
                // viewWidth and viewHeight are read when the task runs, not when it is created.
                success = readPixels(viewWidth, viewHeight, screenShotCallback);
                if (verbose) {
                    long duration = System.nanoTime() - startTime;
                    Log.i(LOG_TAG, "screenShot: takeType:" + screenShotMode + ", " + duration / 1000000);
                }
            }
        };

        if (immediate) {
            if (pixelSurface == null) {
                return false;
            }

            try {
                // Make the pixel surface current, reading from the input surface
                pixelSurface.makeCurrent(inputSurface);
            } catch (Throwable t) {
                t.printStackTrace();
                return false;
            }

            task.run();
            pixelSurface.swapBuffers();
        } else {
            if (renderManager != null) {
                renderManager.post(task);
            }
        }
        return task.success;
    }

    /**
     * Runnable that carries its result in a field written by run().
     */
    private static abstract class ScreenShotTask implements Runnable {
        public boolean success;
    }

    /**
     * Rejects null and re-arms the one-time onFrameReady notification.
     */
    public void setRenderCallback(RenderCallback mRenderCallback) {
        if (mRenderCallback == null) {
            throw new NullPointerException("RenderCallback is null");
        }
        renderCallback = mRenderCallback;
        callbackNotified = false;
    }

    /**
     * Frustum with near 3 and far 7 around an eye at z = 3 looking at the origin. A 1080x1920 view
     * gives ratio 0.5625, so the x bounds are ±0.5625.
     */
    private void updateProjection(int width, int height) {
        float ratio = (float) width / height;
        Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1, 1, 3, 7);
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 3, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
        Matrix.multiplyMM(vpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
    }

    /**
     * Ignored after a quit or with null input. Removing an existing key first moves its
     * replacement to the back of the queue, because a plain put keeps a LinkedHashMap entry's old
     * position.
     */
    public void putTask(Integer key, RenderTask task) {
        if (!stopped && key != null && task != null) {
            initPendingTasks();

            synchronized (pendingTasks) {
                if (pendingTasks.containsKey(key)) {
                    pendingTasks.remove(key);
                }
                pendingTasks.put(key, task);
            }
        }
    }

    public int getRenderLevel() {
        return renderLevel;
    }

    /**
     * Matches the preview frame length to one of the camera's resolutions and copies its sizes,
     * camera id, orientation and focus mode into renderHelper, then derives zoom and bufferCount
     * and resizes the renderer. It returns early when the camera thread or its resolution table is
     * absent, when orientation and frame length are unchanged, or when no resolution has exactly
     * the expected pixel count.
     */
    private void applyPreviewConfig(int frameSize) {
        CameraHandler cameraHandler = renderHelper.getCamera();
        CameraThread cameraThread = null;
        if (cameraHandler != null) {
            cameraThread = (CameraThread) cameraHandler.getListener();
        }

        if (cameraThread == null) {
            return;
        }
        if (renderHelper.cameraOrientation == cameraThread.getOrientation() && renderHelper.frameStartTime == frameSize) {
            return;
        }

        if (cameraThread.getResolutions() == null) {
            return;
        }

        Resolution resolution = null;
        Map<Integer, Resolution> areas = cameraThread.getResolutions();

        // The frame is taken as 1.5 bytes per pixel. Example: a 1382400-byte frame gives area
        // 921600 and matches the entry keyed 921600, the pixel count of 1280x720; table keys must
        // be pixel counts for any match.
        if (areas != null && !areas.isEmpty()) {
            // Pixel count of the frame, estimated from the frame data size
            int area = (int) (frameSize / 1.5f);
            // Find the resolution with that pixel count
            for (Map.Entry<Integer, Resolution> resEntry : areas.entrySet()) {
                if (resEntry.getKey() == area) {
                    resolution = resEntry.getValue();
                    break;
                }
            }
            if (resolution == null) {
                return;
            }

            // frameStartTime holds the matched frame length, and onSizeChanged resets it to 0 to
            // force a new match. timestamp holds the expected frame length that processFrame
            // checks.
            renderHelper.frameStartTime = frameSize;
            renderHelper.maxSize = resolution.getLongSide();
            renderHelper.minSize = resolution.getShortSide();
            renderHelper.timestamp = (long) (resolution.getArea() * 1.5f);

            renderHelper.focusDistance = resolution.getAspectRatio();
            renderHelper.cameraId = cameraThread.getCameraId();
            renderHelper.cameraOrientation = cameraThread.getOrientation();
            renderHelper.autoFocusEnabled = cameraThread.isAutoFocusEnabled();
            renderHelper.sensorOrientation = cameraThread.getSensorOrientation();

            // Example: maxSize 1280 on a 1080x1920 view (ratio 1.7777778, not greater) gives zoom
            // 1280 / 1920 = 0.667. Taller views divide by viewWidth times the resolution's aspect
            // ratio.
            if (aspectRatio > 1.7777778f) {
                renderHelper.zoom = renderHelper.maxSize * 1.0f / (viewWidth * renderHelper.focusDistance);
            } else {
                renderHelper.zoom = renderHelper.maxSize * 1.0f / viewHeight;
            }

            // Counts quarter turns. With renderHelper.rotation 0 the value here is 270. With
            // autoFocusEnabled, bufferCount is then 0, or 3 for a sensorOrientation of 270;
            // otherwise it is 2. onOrientation repeats this formula, and the two must agree.
            int rotation = (renderHelper.rotation - 90 + 360) % 360;

            // Example with renderHelper.rotation 90: rotation is 0. With autoFocusEnabled, (360 -
            // 90) % 360 / 90 = 3, and a sensorOrientation of 270 makes (3 + 3) % 4 = 2; without it
            // the result is 90 / 90 = 1.
            if (renderHelper.autoFocusEnabled) {
                renderHelper.bufferCount = (90 + rotation) % 360;
                renderHelper.bufferCount = (360 - renderHelper.bufferCount) % 360;
                renderHelper.bufferCount /= 90;

                if (renderHelper.sensorOrientation != 0) {
                    renderHelper.bufferCount += (renderHelper.sensorOrientation / 90);
                    renderHelper.bufferCount %= 4;
                }
            } else {
                renderHelper.bufferCount = (90 - rotation + 360) % 360;
                renderHelper.bufferCount /= 90;
            }
            // Clearing continuous stops onData from redoing this match until onPreviewStart or a
            // size change asks for it.
            renderHelper.continuous = false;
            setPreviewSize(renderHelper.maxSize, renderHelper.minSize);
        }
    }

    /**
     * Sets a vertical scale from the preview aspect against the view, rebuilds vpMatrix through
     * applyScale and passes the preview size to the renderer. Example: a 1280x720 preview on a
     * 1080x1920 view gives wh 1.7777778 and renderScale 1920, which matches the view ratio, so
     * scaleY is 1. On a 1080x2340 view the ratios differ, renderScale becomes 2340, and scaleY is
     * again 1.
     */
    public void setPreviewSize(int width, int height) {
        if (renderManager != null) {
            float wh = 1.0f * width / height;

            float renderScale = viewWidth * wh;
            if (renderScale / viewWidth != 1.0f * viewHeight / viewWidth) {
                renderScale = viewHeight;
            }

            scaleX = 1.0f;
            scaleY = renderScale / viewHeight;

            applyScale(scaleX, scaleY);

            renderManager.setSize(width, height);
        }
    }

    /**
     * Ids cycle from 1 to 30, so a 31st task queued while the first still waits replaces it under
     * id 1 and moves to the back.
     */
    public void queueTask(RenderTask task) {
        if (stopped || task == null) {
            return;
        }
        taskId++;
        if (taskId > 30) {
            taskId = 1;
        }
        putTask(taskId, task);
    }

    /**
     * Runs the tracker on the copied frame and hands the result to the renderer and to the
     * tracker's own drawTracks. A null frame clears the renderer's tracks. The tracker is resized
     * when onData flagged a new resolution or the frame length differs from
     * renderHelper.timestamp, e.g. 3110400 bytes against an expected 1382400.
     */
    private void processFrame(byte[] data) {
        if (data == null) {
            if (renderManager != null) {
                renderManager.setTracks((ArrayList<TRACK_DATA>) null);
            }
            return;
        }

        long startTime = 0;
        if (debug) {
            startTime = System.nanoTime();
        }

        if (frameSizeChanged || (renderHelper.timestamp != 0 && data.length != renderHelper.timestamp)) {
            frameSizeChanged = false;

            if (frameProcessor != null) {
                frameProcessor.setSize(renderHelper.maxSize, renderHelper.minSize);
            }
        }

        ArrayList<TRACK_DATA> tracks = null;
        // Without a pending frame, tracks stay null and the renderer is told there are none.
        if (hasPendingFrame && frameProcessor != null) {
            try {
                tracks = frameProcessor.track(data, renderHelper.maxSize, renderHelper.minSize, renderHelper.bufferCount, renderHelper.autoFocusEnabled, renderHelper.maxRetries, renderHelper.sensorOrientation);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // A quit during tracking skips passing the result on.
            if (stopped) {
                return;
            }
        }

        if (renderManager != null) {
            renderManager.setTracks(tracks);
        }

        if (debug) {
            long duration = System.nanoTime() - startTime;
        }

        if (frameProcessor != null) {
            frameProcessor.drawTracks(tracks, viewWidth, viewHeight);
        }
    }

    public EglCore2 getEglCore() {
        return eglCore;
    }

    /**
     * Applies a new view size. When the height/width ratio changes, it starts a resize with
     * pendingResize set and skipFrames 2. It rebuilds pixelSurface at the new size for
     * screenShotMode 0 or 1 and zeroes frameStartTime so the next onData re-matches the preview.
     * It then picks the render scale and resets and resizes the renderer. gpuTier and socScore
     * come from setupRender; with gpuTier 0 the scale is 1.0.
     */
    public void onSizeChanged(int width, int height) {
        if (renderCallback != null) {
            renderHelper = renderCallback.getRenderHelper();
        }

        if (renderHelper == null) {
            throw new RuntimeException("RenderHelper is null");
        }

        viewWidth = width;
        viewHeight = height;
        float renderHeight = viewHeight * 1.0f / viewWidth;

        if (aspectRatio != renderHeight) {
            aspectRatio = renderHeight;
            pendingResize = true;
            skipFrames = 2;
        }

        // Release the old pixel surface
        if (pixelSurface != null) {
            pixelSurface.release();
            pixelSurface = null;
        }

        if (screenShotMode == 0 || screenShotMode == 1) {
            if (useLegacyPath) {
                pixelSurface = new LegacyPixelSurface((LegacyEglCore) eglCore, viewWidth, viewHeight);
            } else {
                pixelSurface = new PixelSurface((EglCore) eglCore, viewWidth, viewHeight);
            }
        }

        renderHelper.surfaceWidth = viewWidth;
        renderHelper.surfaceHeight = viewHeight;
        renderHelper.frameStartTime = 0;
        renderHelper.sizeChanged = false;

        updateScale(viewWidth, viewHeight, aspectRatio);

        if (renderManager != null) {
            // reset() runs only the first time after a renderer is created or the GL objects are
            // released.
            if (!managerInited) {
                renderManager.reset();
                managerInited = true;
            }

            updateProjection(viewWidth, viewHeight);
            applyScale(scaleX, scaleY);

            renderManager.setSizeAndScale(viewWidth, viewHeight, scale);
            renderManager.stopTracking();
            // processingEnabled follows the renderer's paused state and lets onData copy frames
            // even without a tracker.
            processingEnabled = renderManager.isPaused();
        } else {
            // Without a renderer the viewport is set directly.
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
        }

        if (pendingResize || skipFrames > 0) {
            if (getRenderHandler() != null) {
                getRenderHandler().requestUpdate();
            }
        }
    }

    /**
     * Returns a cached field rather than a copy, so the next call overwrites what the caller
     * received. A matrix whose element 4 is ±1, as for an unscaled quarter turn in column-major
     * order, passes through unchanged. Otherwise the camera matrix is post-multiplied by the
     * inverse of its column scales and by a translation derived from its offsets. That result is
     * reused until a different input arrives.
     */
    private float[] adjustTextureMatrix(float[] matrix) {
        if (matrix[4] == 1.0f || matrix[4] == -1.0f) {
            // No adjustment needed
            if (adjustedTextureMatrix != null && Arrays.equals(matrix, adjustedTextureMatrix)
                    && (lastTextureMatrix == null || Arrays.equals(matrix, lastTextureMatrix))) {
                return adjustedTextureMatrix;
            }
            lastTextureMatrix = null;
            if (adjustedTextureMatrix == null) {
                adjustedTextureMatrix = new float[16];
            }
            System.arraycopy(matrix, 0, adjustedTextureMatrix, 0, adjustedTextureMatrix.length);
            return adjustedTextureMatrix;
        }

        // Recompute only when the matrix differs from the last one passed
        if (adjustedTextureMatrix == null || lastTextureMatrix == null || !Arrays.equals(matrix, lastTextureMatrix)) {
            if (lastTextureMatrix == null) {
                lastTextureMatrix = new float[16];
            }
            System.arraycopy(matrix, 0, lastTextureMatrix, 0, lastTextureMatrix.length);
            if (adjustedTextureMatrix == null) {
                adjustedTextureMatrix = new float[16];
            }
            System.arraycopy(matrix, 0, adjustedTextureMatrix, 0, adjustedTextureMatrix.length);

            // Example: m[0] 0.5, m[1] 0, m[4] 0, m[5] 1, m[12] 0.25 and m[13] 0 give degree 0,
            // widthScale 1 / 0.5 = 2, heightScale 1, xValue 0.25 - 1 = -0.75 (magnitude above 0.1)
            // and yValue 0.
            float degree = getRotationAngle(matrix);
            float widthScale = computeScale(matrix, 0, 1);
            float heightScale = computeScale(matrix, 1, 1);
            float xValue = getTranslation(matrix, 0);
            float yValue = getTranslation(matrix, 1);

            // A zero scale, such as a zero-length column, is treated as 1 to avoid dividing by
            // zero.
            if (widthScale != 0) {
                widthScale = Math.abs(1.0f / widthScale);
            } else {
                widthScale = 1.0f;
            }
            if (heightScale != 0) {
                heightScale = Math.abs(1.0f / heightScale);
            } else {
                heightScale = 1.0f;
            }

            // Offsets of 0 or ±1 count as no shift. Other x offsets up to 0.1 in size are negated,
            // and larger ones are taken relative to 1.
            if (xValue == 0 || xValue == 1 || xValue == -1) {
                xValue = 0;
            } else if (Math.abs(xValue) > 0.1f) {
                xValue = xValue - 1.0f;
            } else {
                xValue = -xValue;
            }
            if (yValue == 0 || yValue == 1 || yValue == -1) {
                yValue = 0;
            } else {
                yValue = -yValue;
            }

            // First undo the scale of the matrix
            Matrix.scaleM(adjustedTextureMatrix, 0, widthScale, heightScale, 1.0f);
            // Then translate the matrix by xValue and yValue
            if (degree == 90.0f || degree == 270.0f) {
                // Switch x and y values when rotated
                Matrix.translateM(adjustedTextureMatrix, 0, yValue, xValue, 0);
            } else {
                Matrix.translateM(adjustedTextureMatrix, 0, xValue, yValue, 0);
            }
        }
        return adjustedTextureMatrix;
    }

    /**
     * Derives socScore from the chipset label. The substring checks are case-sensitive and run in
     * order, so the first family matched wins. Example: a label containing MSM and 8953 gives
     * 28000 + 653 = 28653, or 24653 if the check below applies. A label matching no family leaves
     * socScore as it was before that check.
     */
    private void applyDeviceInfo(RenderConfig config) {
        if (config == null) {
            return;
        }

        deviceFlag = config.enabled;
        if (config.label != null) {
            try {
                String chipsetModel = config.label;
                if (chipsetModel.contains("HI") || chipsetModel.contains("KIRIN")) {
                    socScore = 18000;
                } else if (chipsetModel.contains("QUALCOMM") || chipsetModel.contains("MSM")) {
                    socScore = 28000;
                    if (chipsetModel.contains("450")) {
                        socScore += 661;
                    } else if (chipsetModel.contains("8953") || chipsetModel.contains("8956") || chipsetModel.contains("8976")) {
                        socScore += 653;
                    } else {
                        socScore += 660;
                    }
                } else if (chipsetModel.contains("MT")) {
                    socScore = 38000;
                    if (chipsetModel.contains("6750") || chipsetModel.contains("6755") || chipsetModel.contains("6797")) {
                        socScore += 860;
                    } else {
                        socScore += 880;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // Lowers the score by 4000 when config.height is below 6 or config.width is below
            // config.height.
            if (config.height < 6 || config.width < config.height) {
                socScore -= 4000;
            }

            String chipsetModel = config.label;
        }
    }

    // Pick the render scale from the aspect ratio, the width and the device tier
    private void updateScale(int viewWidth, int viewHeight, float aspectRatio) {
        // Only the width sets the size class (above 1080, 720 or 600; 600 and below keep 1.0). The
        // ratio must equal 1, 4/3 or 16/9 exactly, and any other ratio takes the last branch.
        // gpuTier 0 gives 1.0 in every branch. Example: 1080x1920 has ratio 16/9 and width 1080,
        // so the 720 class starts at 0.75 and tier 3 gives 0.7; 1080x2340 on tier 2 with socScore
        // 28653 gives 0.66666.
        int viewSize = viewWidth;
        scale = 1.0f;
        if (aspectRatio == 1.0f) {
            scale = 1.0f;
        } else if (aspectRatio == 4.0f / 3.0f) {
            if (viewSize > 1080) {
                scale = 0.8f;
                if (gpuTier == 0) {
                    scale = 1.0f;
                } else if (!deviceFlag && gpuTier == 1) {
                    if ((socScore >= 18960) || (socScore >= 28660) || (socScore >= 38880)) {
                        scale = 1.0f;
                    }
                }
            } else if (viewSize > 720) {
                scale = 0.88888f;
                if (gpuTier == 0) {
                    scale = 1.0f;
                } else if (gpuTier == 1) {
                    if ((socScore >= 18930) && (socScore < 18960)) {
                        scale = 0.8f;
                    } else if ((socScore >= 18000) && (socScore < 18930) ||
                            (socScore >= 28000) && (socScore < 28660) ||
                            (socScore >= 38000) && (socScore < 38880)) {
                        scale = 0.8f;
                    } else if ((socScore >= 14000) && (socScore < 18000) ||
                            ((socScore / 10000 == 2) && (socScore - socScore / 1000 * 1000 < 660)) ||
                            (socScore >= 34000) && (socScore < 38000)) {
                        scale = 0.75f;
                    } else {
                        scale = 1.0f;
                    }
                } else if (gpuTier == 2) {
                    // The scale drops to 0.75 for socScore below 10000, from 20000 to 28659 or
                    // from 30000 to 38879; e.g. 28653 gives 0.75, while 18930 keeps 0.88888.
                    if ((socScore < 10000 || socScore >= 18960)
                            && (socScore < 18960 || socScore >= 20000)
                            && (socScore < 28660 || socScore >= 30000)
                            && socScore < 38880) {
                        scale = 0.75f;
                    }
                } else if (gpuTier == 3) {
                    scale = 0.75f;
                }
            } else if (viewSize > 600) {
                scale = 0.83333f;
                if (gpuTier == 0) {
                    scale = 1.0f;
                } else if (gpuTier == 1) {
                    if ((socScore >= 18960) || (socScore >= 28660) || (socScore >= 38880)) {
                        scale = 1.0f;
                    }
                } else if (gpuTier == 2 || gpuTier == 3) {
                    // Scores below 18000, from 20000 to 28659 or from 30000 to 38879 give 0.66666,
                    // and the rest give 0.75; e.g. 18930 gives 0.75.
                    if ((socScore < 18000 || socScore >= 20000)
                            && (socScore < 28660 || socScore >= 30000)
                            && socScore < 38880) {
                        scale = 0.66666f;
                    } else {
                        scale = 0.75f;
                    }
                }
            }
        } else if (aspectRatio == 16.0f / 9.0f) {
            if (viewSize > 1080) {
                scale = 0.8f;
                if (gpuTier == 0) {
                    scale = 1.0f;
                } else if (!deviceFlag && gpuTier == 1) {
                    if ((socScore >= 18960) || (socScore >= 28660) || (socScore >= 38880)) {
                        scale = 1.0f;
                    }
                }
            } else if (viewSize > 720) {
                scale = 0.75f;
                if (gpuTier == 0) {
                    scale = 1.0f;
                } else if (gpuTier == 1) {
                    // The main bands give 0.8, the low bands (14000 to 17999, 2xxxx with remainder
                    // below 660, 34000 to 37999) keep 0.75, and everything else gives 1.0.
                    // Example: 18930 gives 0.8, 24653 gives 0.75 and 18960 gives 1.0.
                    if (((socScore >= 18000) && (socScore < 18960)) ||
                            ((socScore >= 28000) && (socScore < 28660)) ||
                            ((socScore >= 38000) && (socScore < 38880))) {
                        scale = 0.8f;
                    } else if (!(((socScore >= 14000) && (socScore < 18000)) ||
                            ((socScore / 10000 == 2) && (socScore - socScore / 1000 * 1000 < 660)) ||
                            ((socScore >= 34000) && (socScore < 38000)))) {
                        scale = 1.0f;
                    }
                } else if (gpuTier == 2) {
                    if (((socScore >= 18000) && (socScore < 18960)) ||
                            ((socScore >= 28000) && (socScore < 28660)) ||
                            ((socScore >= 38000) && (socScore < 38880))) {
                        scale = 0.75f;
                    } else {
                        scale = 0.8f;
                    }
                } else if (gpuTier == 3) {
                    scale = 0.7f;
                }
            } else if (viewSize > 600) {
                scale = 0.75f;
                if (gpuTier == 0) {
                    scale = 1.0f;
                } else if (gpuTier == 1) {
                    if ((socScore >= 18960) || (socScore >= 28660) || (socScore >= 38880)) {
                        scale = 1.0f;
                    }
                } else if (gpuTier == 2) {
                    scale = 0.66718f;
                } else if (gpuTier == 3) {
                    scale = 0.5f;
                }
            }
        } else {
            if (viewSize > 1080) {
                scale = 0.8f;
                if (gpuTier == 0) {
                    scale = 1.0f;
                } else if (!deviceFlag && gpuTier == 1) {
                    if ((socScore >= 18960) || (socScore >= 28660) || (socScore >= 38880)) {
                        scale = 1.0f;
                    }
                } else if (gpuTier == 2 || gpuTier == 3) {
                    scale = 0.75f;
                }
            } else if (viewSize > 720) {
                scale = 0.8f;
                if (gpuTier == 0) {
                    scale = 1.0f;
                } else if (gpuTier == 1) {
                    // Scores outside the main bands go to 1.0, and scores inside them keep 0.8.
                    if (!((socScore >= 18000) && (socScore < 18960) ||
                            (socScore >= 28000) && (socScore < 28660) ||
                            (socScore >= 38000) && (socScore < 38880))) {
                        scale = 1.0f;
                    }
                } else if (gpuTier == 2) {
                    if ((socScore >= 18000) && (socScore < 18960) ||
                            (socScore >= 28000) && (socScore < 28660) ||
                            (socScore >= 38000) && (socScore < 38880)) {
                        scale = 0.66666f;
                    }
                } else if (gpuTier == 3) {
                    scale = 0.7f;
                }
            } else if (viewSize > 600) {
                scale = 0.66666f;
                if (gpuTier == 0) {
                    scale = 1.0f;
                } else if (gpuTier == 1) {
                    if ((socScore >= 18960) || (socScore >= 28660) || (socScore >= 38880)) {
                        scale = 1.0f;
                    }
                }
            }
        }
    }

    /**
     * Replaces vpMatrix with identity scaled on x and y instead of composing with it; e.g. (1,
     * 0.75) leaves a diagonal of 1, 0.75, 1, 1.
     */
    private void applyScale(float scaleX, float scaleY) {
        // Default to a neutral matrix
        Matrix.setIdentityM(vpMatrix, 0);
        // Scale the MVP matrix
        Matrix.scaleM(vpMatrix, 0, scaleX, scaleY, 1.0f);
    }

    public void setFrameProcessor(FaceTracker faceTracker) {
        frameProcessor = faceTracker;
    }

    /**
     * Values outside 0 to 6 are ignored. 0 and 1 are always accepted, but 2 to 6 only from mode 0,
     * so a pending capture or effect wait cannot be replaced by another one. In renderFrame, 1
     * holds the display, 2 and 4 capture after drawing, 3 and 5 capture after a first draw, 4 and
     * 5 then hold at 1, and 6 waits for the effect manager.
     */
    public void setDrawMode(int mode) {
        if (mode < 0 || mode > 6) {
            return;
        }

        // Other modes are only accepted while the current mode is 0
        if (mode != 1 && mode != 0 && drawMode != 0) {
            return;
        }

        drawMode = mode;
    }

    /**
     * A changed preview re-arms resolution matching in onData through continuous.
     */
    @Override
    public void onPreviewStart(boolean changed) {
        if (changed && renderHelper != null) {
            renderHelper.continuous = true;
        }
    }

    @Override
    public void onPreviewStop(boolean flag) {
    }

    /**
     * Stores the device rotation and derives orientation and bufferCount in quarter turns; e.g.
     * rotation 180 gives orientation 270 / 90 = 3. bufferCount uses the focus mode and sensor
     * orientation from the last resolution match.
     */
    @Override
    public void onOrientation(int state, int rotation, float x, float y) {
        if (renderHelper == null) {
            return;
        }

        renderHelper.rotation = rotation;
        renderHelper.orientation = (90 - rotation + 360) % 360 / 90;
        int previewRotation = (renderHelper.rotation - 90 + 360) % 360;
        if (renderHelper.autoFocusEnabled) {
            renderHelper.bufferCount = (90 + previewRotation) % 360;
            renderHelper.bufferCount = (360 - renderHelper.bufferCount) % 360;
            renderHelper.bufferCount /= 90;
            if (renderHelper.sensorOrientation != 0) {
                renderHelper.bufferCount += (renderHelper.sensorOrientation / 90);
                renderHelper.bufferCount %= 4;
            }
        } else {
            renderHelper.bufferCount = (90 - previewRotation + 360) % 360;
            renderHelper.bufferCount /= 90;
        }

    }

    /**
     * Entry point for preview bytes. It re-matches the resolution when asked, then, outside a
     * resize, copies the bytes into pendingFrameData under frameLock for renderFrame to track. It
     * always requests a draw when a handler exists. During a resize or skip, incoming frames are
     * not copied and any pending one is discarded.
     */
    @Override
    public void onData(byte[] data) {
        if (!ready || stopped || renderHelper == null || drawMode == 1) {
            return;
        }

        if (renderHelper.continuous || renderHelper.frameStartTime == 0) {
            applyPreviewConfig(data.length);
            // frameSizeChanged stays false only while continuous is still set, meaning a match
            // asked for by onPreviewStart has not yet succeeded; otherwise processFrame resizes
            // the tracker.
            frameSizeChanged = !renderHelper.continuous;
        }

        if (getRenderHandler() == null) {
            return;
        }

        if (pendingResize || skipFrames > 0) {
            hasPendingFrame = false;
        } else if (processingEnabled || frameProcessor != null) {
            // frameLock is created here on the data side, on the first frame that needs copying.
            if (frameLock == null) {
                frameLock = new Object();
            }
            synchronized (frameLock) {
                if (data != null) {
                    if (pendingFrameData == null || pendingFrameData.length != data.length) {
                        pendingFrameData = new byte[data.length];
                    }
                    // Copy data for process
                    System.arraycopy(data, 0, pendingFrameData, 0, data.length);
                    // Set the flag to process
                    hasPendingFrame = true;
                }
            }
        }

        if (getRenderHandler() != null) {
            getRenderHandler().requestDraw();
        }
    }

    public void setScreenShotCallback(IntBufferConsumer callback) {
        screenShotCallback = callback;
    }

    /**
     * Routes a capture by mode. Captures taken before the swap (isEffect true) read immediately in
     * mode 0 and are posted otherwise. Captures after the swap read immediately in mode 1, are
     * posted in mode 3 and are skipped in other modes. Returns true only for an immediate read
     * that switched to pixelSurface.
     */
    private boolean captureFrame(boolean isEffect, int screenShotMode) {
        // Take a shot of the effect rendering source or output
        if (isEffect) {
            if (screenShotMode == 0) {
                return takeScreenShot(true);
            } else {
                takeScreenShot(false);
            }
        } else {
            if (screenShotMode == 1) {
                return takeScreenShot(true);
            } else if (screenShotMode == 3) {
                takeScreenShot(false);
            }
        }
        return false;
    }

    /**
     * Reads a width x height RGBA image from the current read surface into one int per pixel,
     * bottom row first as GL returns it. It hands the buffer to the callback at position 0, then
     * drops the field, so each capture allocates a new buffer.
     */
    private boolean readPixels(int width, int height, IntBufferConsumer callback) {
        try {
            if (pixelBuffer == null) {
                pixelBuffer = IntBuffer.allocate(width * height);
            }

            int currentBytes = pixelBuffer.capacity();
            int wishBytes = width * height;
            if (currentBytes != wishBytes) {
                pixelBuffer.clear();
                pixelBuffer = IntBuffer.allocate(wishBytes);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (pixelBuffer != null) {
            // Reset the position before reading the pixels
            pixelBuffer.rewind();
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

            // Reset the position so the callback reads from the start
            pixelBuffer.rewind();
            if (callback != null) {
                callback.consume(pixelBuffer, width, height);
            } else {
                Log.i(LOG_TAG, "doScreenShot: callback is null");
            }

            // Drop the buffer after the callback
            pixelBuffer.clear();
            pixelBuffer = null;

            return true;
        }
        return false;
    }

    /**
     * Setting the same manager again does nothing, so it is not cleared. A replaced manager is
     * cleared first. The new one receives the current view size, which is 0 x 0 before
     * onSizeChanged, and glVersion.
     */
    public void setEffectManager(RenderController renderController) {
        if (renderController == effectManager) {
            return;
        }

        if (effectManager != null) {
            effectManager.clearAll();
            effectManager = null;
        }

        effectManager = renderController;
        if (effectManager != null) {
            // Pass the preview size
            effectManager.setPreviewSize(viewWidth, viewHeight);
            // Pass the GL version
            effectManager.setFilter(glVersion);
        }
    }

    private boolean applyEffect(float[] vpMatrix, int OESTextureId, float[] textureMatrix) {
        if (effectManager != null) {
            return effectManager.drawFrame(renderManager, vpMatrix, OESTextureId, textureMatrix);
        }
        return false;
    }

    /**
     * Angle of the first column in degrees, negated and rounded. Example: m[0] 0 and m[1] -1 give
     * atan2 of -90° and return 90. A null or wrong-size array gives 0.
     */
    private float getRotationAngle(float[] matrix) {
        if (matrix == null || matrix.length != 16) {
            return 0f;
        }

        double angle = Math.atan2(matrix[1], matrix[0]);

        angle = -angle * (180 / Math.PI);

        return Math.round(angle);
    }

    /**
     * Length of the x, y or z basis column (type 0, 1 or 2), made negative if either component
     * checked is negative. With mul of 10 or more the length is first rounded to a whole number;
     * callers here pass 1, so no rounding happens. Example: m[0] -0.5 and m[1] 0 give -0.5.
     */
    private float computeScale(float[] matrix, int type, int mul) {
        if (matrix == null || matrix.length != 16) {
            return 0f;
        }

        // type 0 for X, 1 for Y, 2 for Z

        double scale;
        float tmp;
        float nw = 1f;

        if (type == 1) {
            if (matrix[5] < 0 || matrix[4] < 0) {
                nw = -1.0f;
            }
            tmp = (float) Math.sqrt(matrix[5] * matrix[5] + matrix[4] * matrix[4]);
        } else if (type == 2) {
            if (matrix[10] < 0 || matrix[8] < 0) {
                nw = -1.0f;
            }
            tmp = (float) Math.sqrt(matrix[10] * matrix[10] + matrix[8] * matrix[8]);
        } else {
            if (matrix[0] < 0 || matrix[1] < 0) {
                nw = -1.0f;
            }
            tmp = (float) Math.sqrt(matrix[0] * matrix[0] + matrix[1] * matrix[1]);
        }

        if (mul >= 10) {
            tmp = Math.round(tmp);
            tmp *= mul;
            scale = nw * tmp / mul;
        } else {
            scale = nw * tmp;
        }

        return (float) scale;
    }

    /**
     * Reads the translation column of the column-major matrix: m[13] for type 1, m[14] for type 2
     * and m[12] for any other type.
     */
    private float getTranslation(float[] matrix, int type) {
        if (matrix == null || matrix.length != 16) {
            return 0f;
        }

        if (type == 1) {
            return matrix[13];
        }

        if (type == 2) {
            return matrix[14];
        }

        return matrix[12];
    }

    public void onIdle() {
    }

    /**
     * setupRender and onSizeChanged both call getRenderHelper, and setupRender calls
     * createRenderer and getConfig. onFrameReady fires after the first camera frame that follows
     * setRenderCallback.
     */
    public interface RenderCallback {
        // Called once a frame is available after the callback was set
        void onFrameReady();

        // Return the configuration data of the device
        RenderConfig getConfig();

        // Return the render helper
        RenderHelper getRenderHelper();

        // Return a rendering manager
        TrackRenderer createRenderer(Context context);
    }
}
