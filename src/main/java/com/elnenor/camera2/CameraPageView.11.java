package com.elnenor.camera2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.IntRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Size;

import cn.garmevio.framework.EventCenter;
import cn.garmevio.image.PocoFace;
import cn.garmevio.resource.BaseRes;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.tool.PhotoSaver;
import com.elnenor.camera.beautyShape.recycler.ThumbUtils;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera21lite.R;
import com.elnenor.face.AbsFace;
import com.elnenor.framework.IPageHost;
import com.elnenor.framework.SiteMarker;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.image.CameraImageBuilder;
import com.elnenor.image.FaceFilterData;
import com.elnenor.image.ImageData;
import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.resource2.data.IFilterRes;
import com.elnenor.setting.CameraSetting;
import com.elnenor.setting.WatermarkManager;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.tracker.TrackData;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.LogUtils;
import com.elnenor.utils.ScaleClickListener;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.UiThreadUtils;

import lib.media.beauty.BeautyController;
import app.camera.CameraConfig;
import lib.media.camera.CameraViews;
import app.camera.CloseListener;
import lib.media.camera.PictureUtils;
import app.camera.ScreenLifecycle;
import lib.media.camera.panel.PanelController;
import app.nav.site.CameraSite;
import app.camera.listener.CameraListener;
import app.camera.listener.Recordable;
import lib.media.device.handler.CameraHandler;
import app.camera.track.FaceTracker;
import app.camera.track.IntBufferConsumer;
import app.beauty.render.RenderManager;
import app.render.RenderTask;
import app.render.RenderThread;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraPageView extends FrameLayout implements SiteMarker, CameraListener, Recordable, ScreenLifecycle, FaceTracker, IntBufferConsumer {
    /**
     * Static, so the value is shared by every instance of this view.
     */
    protected static String flashMode = "off";
    protected EventHandler mainHandler;

    protected boolean isCameraReady = true;
    protected AtomicBoolean isBusy = new AtomicBoolean(false);
    protected boolean hasPreview = false;
    protected boolean isFilterChanging = false;


    private GestureDetector gestureDetector;
    protected AtomicBoolean firstFrameGate = new AtomicBoolean(true);
    private TrackData trackData;
    private long faceStartTime;

    private int displayRotation = 0;


    public boolean isRecording;


    protected AtomicBoolean isCapturing3 = new AtomicBoolean(false);
    protected AtomicBoolean cameraBusy = new AtomicBoolean(false);
    protected String curPath;
    protected int displayMode;
    protected int beautyValue;
    protected boolean cropEnabled = false;
    protected boolean cropping = false;
    protected boolean beautyRunning = false;
    protected boolean hasFrame = false;
    protected int defaultRotation = 90;

    protected boolean isPreviewEnabled = true;
    protected int previewWidth;
    protected int previewHeight;
    public boolean hideVideoAdd;
    protected boolean showGrid = false;


    private boolean hasSwipedMode = false;
    private int animationDuration = 18;
    private boolean isDeleting = false;

    protected HashMap<String, Object> dataParams = new HashMap<>();

    protected int cameraFacing = 1;
    protected boolean isFrontFacing;

    @NonNull
    private IPageHost<CameraSite> pageSite;

    private float touchDownX, touchDownY; // 用于记录按下的坐标

    protected float previewScale;
    protected float previewRatio2;
    protected int displayWidth;
    protected int displayHeight;
    protected int layoutHeight;
    private float touchScale;
    private ScaleClickListener scaleClickListener;
    private CloseListener closeListener;
    protected ImageView exposureView;
    protected ImageView focusView;
    protected CameraViews cameraViews;
    protected CameraHeadController headController;
    protected CameraBottomController bottomController;
    private String cachedTitle;
    private View.OnTouchListener touchListener;
    private PanelController panelController;
    protected BeautyLevelCallback beautyLevelCallback;
    protected BeautyController beautyController;
    protected FilterRes currentFilter;
    private boolean autoAdvance;
    private int panelIndex;
    protected boolean isFullScreen = false;
    protected boolean isPaused = false;
    protected int pageMode = 1;
    protected int lastModeIndex = -1;
    @Size(2)
    private int[] lastFocusPoint = {Integer.MAX_VALUE, Integer.MAX_VALUE};
    protected boolean isReady = false;
    protected boolean isAutoFocusing = false;
    private boolean beautyPanelOpen = false;
    private boolean isDisabled = false;
    private volatile boolean isReleased = false;

    @Override
    public void setSize(int width, int height) {
        // The tracker is reset to the new frame size.
        PocoFaceTracker.getInstance().resetTracker(width, height);
    }


    //============================拍摄照片 部分=============================

    private void processCapturedPicture(byte[] gScreenData, final BitmapCallback callback) {
        // Copies first because the render task runs later on another thread. It must not read an
        // array the caller may keep using.
        final byte[] data = new byte[gScreenData.length];
        System.arraycopy(gScreenData, 0, data, 0, data.length);
        postTask(() -> {
            final RenderTask<RenderManager> event = (thread, renderManager) -> {
                // 设置画面模式
                thread.setDrawMode(1);
                postTask(() -> {
                    if (callback != null) {
                        callback.prepare();
                    }
                });
                FaceFilterData faceFilterData = new FaceFilterData();
                faceFilterData.colorFilter = currentFilter;
                int targetSide = isFrontFacing ? 1 : 0;
                boolean isWide = false;
                // When the camera is not ready on the front lens, the build falls back to target
                // size 0 and keeps the ratio.
                if (!isCameraReady && isFrontFacing) {
                    isWide = true;
                    targetSide = 0;
                }
                // Inverts the picture degree while keeping it in 0..359. For example 90 gives 270,
                // and 0 gives 0 rather than 360.
                int rotation = (360 - getPictureDegree()) % 360;
                // Offset of the default rotation from 90, with +360 so the modulo stays
                // non-negative. For example 90 gives 0, 270 gives 180, and 0 gives 270.
                int orientationOffset = (defaultRotation - 90 + 360) % 360;
                // With the grid shown, the configured maximum is used. For the facing 0 camera,
                // the long edge is a 16:9 height from the width, so 1080 gives 1920. Otherwise it
                // is the preview height.
                int maxEdge = showGrid ? CameraConfig.getMaxResolution() : (cameraFacing == 0 ? (int) (displayWidth * 16.0F / 9.0F) : previewHeight);
                CameraImageBuilder imageBuilder = new CameraImageBuilder();
                imageBuilder.setData(data);
                imageBuilder.setKeepOriginal(isFrontFacing);
                imageBuilder.setFilterParams(faceFilterData);
                imageBuilder.setFullScreen(isFullScreen);
                imageBuilder.setMaxSize(maxEdge);
                imageBuilder.setTargetSize(targetSide);
                imageBuilder.setKeepRatio(isWide);
                imageBuilder.setRotation(rotation);
                imageBuilder.setOrientation(orientationOffset);
                imageBuilder.build(cameraFacing, previewWidth, previewHeight);
                Bitmap outputBitmap = renderManager.renderStaticImage(imageBuilder);
                imageBuilder.release();
                postTask(() -> {
                    if (callback != null) {
                        callback.onBitmapReady(outputBitmap);
                    }
                });
            };
            RenderThread future = getRenderThread();
            // Without a render thread or handler the task is dropped, and neither callback method
            // is called.
            if (future != null && future.getRenderHandler() != null) {
                future.getRenderHandler().post(event);
            }
        });
    }

    private void processPicture(@NonNull byte[] gScreenData, @NonNull Point size, boolean isGrid) {
        processPictureWithFace(gScreenData, size, createBitmapCallback(isGrid));

    }

    private void processPictureWithFace(@NonNull final byte[] gScreenData, @NonNull final Point size, final BitmapCallback callback) {
        // Same copy as above, since the buffer is read later on the render thread.
        final byte[] data = new byte[gScreenData.length];
        System.arraycopy(gScreenData, 0, data, 0, data.length);
        if (!showGrid) {
            // Flash is turned off 500 ms after a capture without the grid.
            postDelayedTask(() -> setCameraFlashOnPreviewTaken(false), 500);
        }

        int temp = Math.max(size.x, size.y);
        // Long edge of the frame, capped at the configured maximum resolution. For example
        // 1920x1080 gives 1920 unless the cap is lower.
        final int maxSize = temp > CameraConfig.getMaxResolution() ? CameraConfig.getMaxResolution() : temp;
        final ImageData imageData = buildImageData(1, data, size);
        imageData.maxSize = maxSize;
        RenderThread thread = getRenderThread();
        if (thread != null) {
            thread.queueTask((t, manager) -> {
                // 设置画面模式
                t.setDrawMode(1);
            });
        }
        RenderTask<RenderManager> event = (t, manager) -> {
            postDelayedTask(() -> {
                if (callback != null) {
                    callback.prepare();
                }
            }, 0);

            ImageData copyData = new ImageData();
            long t1 = System.currentTimeMillis();
            // buildImageData is called with scaleMode 1 in this class, so the raw-buffer branch
            // runs. Only scaleMode 0 treats the bytes as an encoded image and decodes them.
            if (imageData.scaleMode == 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData.data, 0, imageData.data.length);
                if (bitmap == null) {
                    // If decoding fails, the task ends after prepare was posted, and onBitmapReady
                    // is not called.
                    return;
                }
                copyData.source = bitmap;
                copyData.width = bitmap.getWidth();
                copyData.height = bitmap.getHeight();
            } else {
                copyData.source = imageData.data;
                copyData.width = size.x;
                copyData.height = size.y;
            }
            long t2 = System.currentTimeMillis();

            copyData.quality = 0;
            copyData.scaleMode = imageData.scaleMode;
            copyData.type = 0;
            copyData.rotation = imageData.rotation;
            copyData.flipMode = imageData.flipMode;
            copyData.maxSize = imageData.maxSize;
            copyData.frameIndex = imageData.frameIndex;
            LogUtils.logErrorWithTag("CameraLayout", "run: maxSize:" + copyData.maxSize + ", ratio:" + copyData.offsetX + ", t:" + (t2 - t1));
            // First pass renders the plain image with no face data. Faces are then tracked on that
            // result, and a second pass applies the colour filter with those faces.
            Bitmap bitmap = manager.renderImage(t.getEglCore(), copyData, null);
            long t3 = System.currentTimeMillis();
            LogUtils.logErrorWithTag("CameraLayout", "run: process org img finish t:" + (t3 - t2) + ", all:" + (t3 - t1));
            if (bitmap == null) {
                return;
            }
            ImageData faceData = new ImageData();
            faceData.type = 1;
            faceData.scaleMode = 0;
            faceData.source = bitmap;
            faceData.width = bitmap.getWidth();
            faceData.height = bitmap.getHeight();
            faceData.offsetX = imageData.offsetX;
            faceData.zoom = imageData.zoom;
            faceData.quality = imageData.quality;
            faceData.frameIndex = imageData.frameIndex;
            faceData.maxSize = imageData.maxSize;

            // quality holds the screen rotation from getPictureScreenRotate, so this maps degrees
            // to quarter turns for the tracker. For example 270 gives 3, and 450 wraps to 90 and
            // gives 1.
            int orientation = imageData.quality % 360 / 90;
            ArrayList tracks = PocoFaceTracker.getInstance().trackFacesToList(bitmap, orientation);
            long t4 = System.currentTimeMillis();
            LogUtils.logErrorWithTag("CameraLayout", "run: face track t3:" + (t4 - t3) + ", " + faceData.width + "x" + faceData.height + ", orientation:" + orientation);
            FaceFilterData filterData = new FaceFilterData();
            filterData.faces = tracks;
            filterData.colorFilter = currentFilter;
            bitmap = manager.renderImage(t.getEglCore(), faceData, filterData);
            long t5 = System.currentTimeMillis();
            LogUtils.logErrorWithTag("CameraLayout", "run: process effect img finish, " + " w:" + bitmap.getWidth() + ", h:" + bitmap.getHeight() + ", t:" + (t5 - t4) + ", all:" + (t5 - t3) + ", total:" + (t5 - t1));
            final Bitmap data1 = bitmap;
            postDelayedTask(() -> {
                if (callback != null) {
                    callback.onBitmapReady(data1);
                }
            }, 0);
        };
        RenderThread future = getRenderThread();
        if (future != null && future.getRenderHandler() != null) {
            future.getRenderHandler().post(event);
        }
    }

    @Override
    public void onFrame(final byte[] data, int width, int height) {
        // Marks cropping for the whole capture; showCaptured clears it.
        cropping = true;
        if (hasPreview || isCountdownActive()) {
            // Decodes off the main thread, then hands the bitmap over as message 32.
            new Thread(() -> {
                int rotation = getPictureDegree();
                Bitmap bitmap = PictureUtils.decodeBitmap(data, isFrontFacing, rotation, previewRatio2, 0.0F, 1024, 100);
                sendDelayedMessageWithObj(32, 0, 0, bitmap, 0);
            }).start();
        } else {
            LogUtils.logInfo("onTakenPicture");
            // Without a preview or countdown, the frame is only processed when the grid is shown.
            if (showGrid) {
                processCapturedPicture(data, createBitmapCallback(true));
            }
        }
    }

    @Override
    public void onData(final byte[] data) {
        hasFrame = true;
        // Runs only on the first frame after isBusy is false; the flag stays set afterwards.
        if (isBusy.compareAndSet(false, true)) {
            RenderThread thread = getRenderThread();
            if (thread != null) {
                // A lower render level gets a longer animation: below 2 gives 25, level 2 gives
                // 18, and 3 and above gives 15.
                int level = thread.getRenderLevel();
                if (level < 2) {
                    animationDuration = 25;
                } else if (level < 3) {
                    animationDuration = 18;
                } else {
                    animationDuration = 15;
                }
            }
            resetPreview();

            if (!autoAdvance) {
                postDelayedTask(() -> {
                    BaseRes filter = currentFilter;
                    if (filter != null) {
                        showTips(filter.m_name);
                    }
                }, 1000);
            }
            postDelayedTask(() -> isFilterChanging = true, 1000);
            sendDelayedMessage(17, 0);

            postDelayedTask(() -> {
                removeCameraView();
                if ((isPatchAutoApplied || hasPreview) && captureMode == -1) {
                    isPatchAutoApplied = false;
                    resetPictureIndex();
                }
            }, 0);
        }

        // One-shot gate: only the first frame marks the page ready and hides the loading view.
        if (firstFrameGate.compareAndSet(true, false)) {
            isReady = true;
            sendDelayedMessage(33, 200);
            postDelayedTask(new Runnable() {
                @Override
                public void run() {
                    cameraViews.loadingView.hide();
                }
            }, 0);
        }
        // Each capture request consumes exactly one frame. The flag is cleared atomically, so a
        // second frame arriving at the same time cannot start another capture.
        if (isCapturing3.compareAndSet(true, false)) {
            cameraBusy.set(true);
            final Point size = getCameraPreviewSize();
            if (showGrid) {
                processPicture(data, size, true);
            } else {
                processPicture(data, size, false);
            }
        }
    }

    private boolean isPatchAutoApplied = false;

    protected int captureMode = -1;

    @Override
    public ArrayList track(byte[] data, int stride, int width, int height, boolean mirror, int rotation, int faceOrientation) {

        // Tracking is skipped, returning null, while a preview is shown, while autofocus runs, or
        // while captureMode is set. TrackData is allocated once and reused for every frame.
        if (!hasPreview && !isAutoFocusing && captureMode == -1) {
            if (trackData == null) {
                trackData = new TrackData();
            }
            trackData.set(data, stride, width, height, mirror, rotation, faceOrientation);
            trackData.setGenderEnable(defaultFemale);
            ArrayList faces = PocoFaceTracker.getInstance().trackFaces2(trackData);
            return faces;
        }
        return null;
    }


    private int genderResult = -1;

    private boolean defaultFemale;

    @Override
    public void drawTracks(ArrayList faces, int width, int height) {
        if (trackData != null) {
            // Clears the reused TrackData once its result has been drawn.
            trackData.clear();
        }
        if (defaultFemale) {
            // The 20000 ms gender window starts at the first call while defaultFemale is true.
            if (faceStartTime <= 0) {
                faceStartTime = System.currentTimeMillis();
            }
            // A gender is only read when exactly one face is present.
            if (faces == null || faces.size() != 1) {
                return;
            }
            AbsFace face = (PocoFace) faces.get(0);
            if (face == null) {
                return;
            }
            // 限定时间内读取性别，超时后不再读取
            if ((System.currentTimeMillis() - faceStartTime) < 20000) {
                if (genderResult <= 0 && face.getFaceAction(10) && face.getFaceAction(9)) {
                    genderResult = face.getGender();
                    if (genderResult > 0) {
                        // Removing pending message 41 before sending keeps only one delayed
                        // message queued when results repeat.
                        mainHandler.removeMessages(41);
                        mainHandler.sendEmptyMessageDelayed(41, 800);
                    } else {
                        // A non-positive result is reset to -1 so a later frame can try again.
                        genderResult = -1;
                    }
                }

            } else {
                // After the window expires, gender reading is switched off for good.
                defaultFemale = false;
            }
        }
    }

    @Override
    public void consume(final IntBuffer buffer, final int w, final int h) {
        // Empty or zero-sized buffers are ignored before anything is posted.
        if (buffer == null || w == 0 || h == 0) {
            return;
        }
        postDelayedTask(() -> {
            Bitmap resBmp = captureBitmap(buffer, w, h);
            if (resBmp == null || resBmp.isRecycled()) {
                return;
            }
            updateOrientationParams();
            // While capture is locked, the result is shown and saved on this page. Otherwise the
            // bitmap goes straight to the beauty page.
            if (isCaptureLocked()) {
                sendResultToSite(flashMode, true);
                showCaptured(resBmp);
            } else {
                sendResultToSite(resBmp, true);
            }
        }, 0);
    }

    protected int faceFlag = -1;


    private ImageData buildImageData(int scaleMode, byte[] gScreenData, @NonNull Point size) {
        ImageData imageData = new ImageData();
        imageData.scaleMode = scaleMode;
        imageData.data = gScreenData;
        imageData.width = size.x;
        imageData.height = size.y;
        imageData.rotation = getPictureRotate();
        imageData.flipMode = getPictureFlip();
        imageData.offsetX = getPictureRatio();
        imageData.zoom = getPictureOffsetY();
        // Fields are reused here. offsetX carries the picture ratio, zoom the Y offset and quality
        // the screen rotation, and processPictureWithFace reads them back under these names.
        imageData.quality = getPictureScreenRotate();
        imageData.frameIndex = displayMode;
        return imageData;
    }

    private void showCaptured(Bitmap bitmap) {
        faceFlag = -1;
        // Outside photo mode the picture is only saved. There is no fly-to-thumbnail animation.
        if (pageMode != 1) {
            // 非拍照页只保存到相册
            int watermarkId = CameraSetting.getWatermarkId();
            WatermarkManager.Watermark watermark = CameraSetting.getInstance().isWatermarkEnabled() ? WatermarkManager.getInstance().getWatermark(watermarkId) : null;
            PhotoSaver.save(getContext(), bitmap, null, watermark, false,
                    path -> UiThreadUtils.post(() -> EventCenter.sendEvent(56)));
            cropping = false;
            cropEnabled = false;
            return;
        }
        cameraViews.captureView.setImageBitmap(bitmap);
        int watermarkId = CameraSetting.getWatermarkId();
        WatermarkManager.Watermark watermark = CameraSetting.getInstance().isWatermarkEnabled() ? WatermarkManager.getInstance().getWatermark(watermarkId) : null;
        PhotoSaver.save(getContext(), bitmap, null, watermark, false,
                path -> UiThreadUtils.post(() -> EventCenter.sendEvent(56)));
        // 计算拍照图缩放并飞向缩略图的位置
        float scale = bottomController.thumbView.getWidth() * 1.0F / cameraViews.captureView.getWidth();
        // Horizontal shift that moves the capture view's centre onto the thumbnail's centre.
        float offsetX = bottomController.thumbView.getWidth() / 2.0F + bottomController.thumbView.getLeft() - cameraViews.captureView.getWidth() / 2.0F;
        int[] location = new int[2];
        bottomController.thumbView.getLocationInWindow(location);
        float offsetY = bottomController.thumbView.getHeight() / 2.0F + location[1] - (cameraViews.captureView.getHeight() / 2.0F + cameraViews.captureView.getTop());
        // The thumbnail is built before the animation, so the end callback only has to set it.
        Bitmap thumbBitmap = ThumbUtils.createThumb(MakeBmp.CreateFixBitmap(bitmap, bottomController.thumbView.getWidth(),
                bottomController.thumbView.getHeight(), 512, 0, Bitmap.Config.ARGB_8888), null, (int) (bottomController.thumbView.getWidth() * 0.9F));
        AnimUtils.playScaleTranslate(cameraViews.captureView, 450L, 1.0F, scale, 0.5F, 0.5F, 0.0F, 0.0F, 0.0F, offsetX, 0.0F, offsetY, 1.0F, 0.0F, true,
                new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // pageMode is checked again because it may change during the 450 ms animation.
                if (pageMode == 1) {
                    Bitmap thumb = thumbBitmap;
                    if (thumb != null) {
                        bottomController.thumbView.setImageBitmap(thumb);
                        AnimUtils.playPopIn(bottomController.thumbView);
                    }
                }
                // Clears the capture view so the full-size bitmap is no longer shown after the
                // flight.
                cameraViews.captureView.setImageBitmap(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
        cropping = false;
        cropEnabled = false;
    }

    private void putParam(@NonNull String key, Object value) {
        // Recreates the map if it was cleared to null.
        if (dataParams == null) {
            dataParams = new HashMap<>();
        }
        dataParams.put(key, value);
    }

    private void sendResultToSite(Object result, boolean isFastGl) {
        beautyRunning = true;
        HashMap<String, Object> map = new HashMap<>();
        // Copies the params into a new map, so later changes to dataParams do not alter what was
        // sent.
        HashMap<String, Object> params = dataParams;
        if (params != null) {
            map.putAll(params);
        }
        // Only a Bitmap or a String is added as a result; any other type adds no result key.
        if (result instanceof Bitmap) {
            map.put("final_beauty_bmp", result);
        } else if (result instanceof String) {
            map.put("final_beauty_path", result);
        }
        map.put("is_fast_gl", isFastGl);
        map.put("from_camera", true);
        pageSite.getSite().openBeautyPage(getContext(), map);
    }

    private interface BitmapCallback {

        @MainThread
        void prepare();

        @MainThread
        void onBitmapReady(final Bitmap bitmap);
    }

    private void focusAt(boolean isForced, float focusX, float focusY, float meterX, float meterY) {
        CameraHandler handler = getCameraHandler();
        if (handler != null && handler.getListener() != null) {
            // Focus is used only when both coordinates are positive and focus is supported. The
            // zoom rect is set if either focus or metering qualifies.
            boolean hasFocus = (focusX > 0 && focusY > 0 && handler.getListener().isFocusSupported());
            if (hasFocus || (meterX > 0 && meterY > 0 && handler.getListener().isMeteringSupported())) {
                handler.setZoomRect(focusX, focusY, -1, -1, getRenderHelper().previewArea);
            }
        }
    }

    private void onPreviewTouch(MotionEvent event, float x, float y) {
        // 计算无遮罩区域 (Mask)
        Rect maskRect = this.cameraViews.loadingView.getMask();
        int maskLeft = maskRect.left;
        int maskTop = maskRect.top;
        int maskRight = maskRect.right;
        int maskBottom = maskRect.bottom;

        // 调整顶部，避让标题栏
        int headerH = CameraHeadController.getHeadHeight(getContext());
        if (maskTop < headerH) {
            // On notched screens the status bar height is added to the header, so the mask starts
            // below both.
            maskTop = ShareData.m_HasNotch ? (headerH + ShareData.m_realStatusBarHeight) : headerH;
        }

        // 调整底部
        if (this.layoutHeight >= ShareData.m_screenRealHeight) {
            maskBottom -= ScreenScaleUtils.scaleByWidth1920Ratio(480);
        }

        // 坐标越界拦截
        if (x < maskLeft || x > maskRight || y < maskTop || y > maskBottom) {
            // Touches outside the mask close panels on up, cancel or outside, but only below the
            // header. Down does nothing.
            if (y > headerH) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        dismissPanels();
                        closeModePanel();
                        break;
                }
            }
            // 点击区域外复位面板
            isModeSwitching();
            clearPanelStates();
            return;
        }

        // 分发给手势识别器
        if (gestureDetector == null) initGestureDetector();
        // Events consumed by the detector skip the fallback handling below.
        if (gestureDetector.onTouchEvent(event)) return;

        // 备用触屏事件处理
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handleTouchDown(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // 重置面板状态
            resetBottomPanel();
            isModeSwitching();

            boolean showFocusUI = false;

            // 滚动滤镜模式逻辑
            if (!hasSwipedMode && Math.abs(touchDownX - x) > Math.abs(touchDownY - y) && Math.abs(touchDownX - x) > ScreenScaleUtils.scaleByWidth1080(30) && !beautyPanelOpen && !isDisabled) {

                // 关闭曝光和对焦圈
                if (exposureView.getVisibility() == View.VISIBLE || focusView.getVisibility() == View.VISIBLE) {
                    exposureView.setVisibility(View.GONE);
                    focusView.setVisibility(View.GONE);
                }
                hideProgressBar();

                // 切换滤镜
                scrollFilter(x);
            } else {
                // 触发对焦
                showFocusUI = !isBottomMenuShown();
            }

            // 处理遮罩与对焦指示器
            if (showFocusUI) {
                refreshOverlay();
                animateDecorViews();
                if (pageMode == 1) {
                    showToastById(R.string.拍照_对焦);
                }
            }

        }
    }


    private LinearLayout bottomBar2;
    private boolean hasMusic;
    private BelriNorRes belriNor;


    protected static class BeautyLevelCallback extends AbstractResultCallback {
        @IntRange(from = 0, to = 100)
        public int intensity;

        @Override
        public void run(RenderThread orginThread, RenderManager renderManager) {
            if (renderManager != null) {
                renderManager.setColorAlpha(intensity);
            }
        }

        /**
         * Apply order values in this class are 1 for the colour filter, 2 for intensity and 10 for
         * LUT strength.
         */
        public int getApplyOrder() {
            return 2;
        }
    }

    private static class ColorFilterApplier extends AbstractResultCallback {
        public IColorFilterRes colorFilter;

        @Override
        public void run(RenderThread orginThread, RenderManager renderManager) {
            if (renderManager != null) {
                renderManager.setColorFilter(colorFilter);
                IColorFilterRes filter = colorFilter;
                // Blur is on only for IFilterRes filters that report blur. A null filter fails
                // instanceof, so blur is off.
                renderManager.setBlurEnabled(filter instanceof IFilterRes && ((IFilterRes) filter).getBlur());
            }
        }

        public int getApplyOrder() {
            return 1;
        }
    }

    private static class AlphaApplier extends AbstractResultCallback {
        /**
         * volatile so a value written on one thread is seen by the render thread.
         */
        public volatile float alpha;

        @Override
        public void run(RenderThread orginThread, RenderManager renderManager) {
            if (renderManager != null) {
                renderManager.setLutStrength(alpha);
            }
        }

        public int getApplyOrder() {
            return 10;
        }
    }

    private abstract static class AbstractResultCallback implements RenderTask<RenderManager> {

    }

    private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    }
}
