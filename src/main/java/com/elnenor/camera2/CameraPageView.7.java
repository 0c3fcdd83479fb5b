package com.elnenor.camera2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.ui.TipDialog;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.widget.BrightnessSlider;
import com.elnenor.camera.widget.MusicPanelView;
import com.elnenor.camera.widget.PermissionOverlayView;
import com.elnenor.camera21lite.R;
import com.elnenor.framework.IPageHost;
import com.elnenor.framework.SiteMarker;
import com.elnenor.resource2.FilterRes;
import com.elnenor.utils.AnimatorUtils;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.video.bean.VideoBean;

import app.beauty.render.BeautyRenderView;
import app.beauty.render.RenderManager;
import app.camera.CameraConfig;
import app.camera.CameraControl;
import app.camera.CameraControllerView;
import app.camera.CameraPanel;
import app.camera.CameraUiManager;
import app.camera.GyroTracker;
import app.camera.ScreenLifecycle;
import app.camera.ScreenRatio;
import filter.preset.FilterListFactory;
import app.camera.listener.CameraListener;
import app.camera.listener.Recordable;
import app.camera.preview.CameraHandler;
import app.camera.preview.CameraThread;
import app.nav.site.CameraSite;
import app.camera.track.FaceTracker;
import app.camera.track.IntBufferConsumer;
import app.media.RecordController;
import app.util.format.TimeFormatter;
import app.render.RenderTask;
import app.render.RenderThread;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Camera page that owns the preview, the capture and record controls and the filter state, and
 * registers itself with the camera thread for record and camera callbacks.
 */
public class CameraPageView extends FrameLayout implements SiteMarker, CameraListener, Recordable, ScreenLifecycle, FaceTracker, IntBufferConsumer {
    /**
     * These three are static, so they are shared by every instance and outlive a single page;
     * cameraId 1 is treated as front-facing when the preview is configured.
     */
    protected static int cameraId = 1;
    protected static String flashMode = "off";
    protected static int musicId = -1;
    protected Bitmap previewBitmap;
    protected int lastFocusX;
    protected int rotation;
    protected int lastFocusY;
    private float touchDownY;
    private GyroTracker cameraController;
    protected Timer recordTimer;
    private int activeTouchViewId;
    protected TipDialog backTipDialog;
    protected MainHandler mainHandler;
    protected FrameLayout cameraContainer;
    protected BeautyRenderView encoderHandle;
    protected String guideRes;
    protected ImageView focusView;
    protected ImageView meteringView;
    private MusicPanelView musicPanel;
    protected BrightnessSlider brightnessBar;
    protected PermissionOverlayView cameraPermissionPanel;
    protected CameraUiManager bottomBarController;
    private int pendingIndex;
    protected CameraControllerView cameraViews;
    protected String deviceModel;
    protected CameraHeadController bottomPanel;
    private String cachedTitle;
    protected CameraBottomController controlPanel;
    public boolean hideVideoAdd;
    protected float previewRatio;
    private boolean hasMusic;
    private CameraControl focusListener;
    private boolean filterTipsVisible;
    private CameraPanel cameraGestureListener;
    public boolean isRecording;
    private PageUiCallback uiCallback;
    private LinearLayout bottomBar;
    private View.OnTouchListener previewTouchListener;
    protected boolean isFrontFacing;
    private View.OnTouchListener shutterTouchListener;
    private boolean isFilterShown;
    protected float scaleFactor;
    private FrameLayout filterContainer;
    protected BeautyLevelCallback beautyProcessor;
    private TextView timerText;
    protected RecordController recordController;
    private boolean isPageHide;
    protected ArrayList<FilterAdapter.ItemInfo> filterItems;
    protected FilterRes currentFilter;
    protected int previewWidth;
    protected int previewHeight;
    private boolean isRecordPaused;
    private int cropWidth;
    private int cropHeight;
    private AudioManager audioManager;
    protected int bottomMargin;
    private AudioFocusListener audioFocusListener;
    protected int previewTopMargin;
    protected boolean isPreviewEnabled = true;
    protected boolean isCameraReady = true;
    protected boolean isCapturing = false;
    protected int pageMode = 1;
    protected int lastCameraMode = 1;
    protected int previousMode = -1;
    private int beautyDefault = -1;
    private int lastBeautyIndex = -1;
    protected int previewFormat = CameraConfig.getDefaultIndex();
    protected int recordFormat = CameraConfig.getMaxResolution();
    protected boolean hasFrame = false;
    /**
     * Atomic so the busy flag is cleared exactly once on show, through compareAndSet.
     */
    protected AtomicBoolean cameraBusy = new AtomicBoolean(false);
    protected boolean pauseRequested = false;
    protected boolean isPreviewStarted = false;
    protected boolean hasBelriNor = false;
    protected boolean needRestorePreview = false;
    protected boolean countdownEnabled = false;
    /**
     * Volatile because it is written from several lifecycle paths and read to decide whether
     * setPageMode must show the page first.
     */
    private volatile boolean pageHidden = false;
    protected int captureMode = -1;
    private boolean autoAdvance = false;
    private boolean isLongPress = false;
    protected int filterIndex = 0;
    private int animationDuration = 18;
    private int recordState = 0;
    private ArrayList<VideoBean> videoBeans = new ArrayList<>();
    private int videoIndex = -1;
    protected int videoRatioType = 1;
    protected int maxRecordSeconds = 10;
    protected int recordMode = 4;
    protected int recordType = 1;
    /**
     * Minimum record time handed to the shutter button in initCameraViews.
     */
    private int minRecordTime = 500;
    @NonNull
    private IPageHost<CameraSite> pageSite;
    private boolean isDestroyed;

    private class CameraDialogListener extends TipDialog.ClickListener implements DialogInterface.OnDismissListener {
        @Override
        public void onConfirm(TipDialog dialog) {
            // Confirming discards the recorded clips: onRecordEnd(false) deletes the segments and
            // resets the record UI.
            onRecordEnd(false);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Set on every dismiss, whether the dialog was confirmed or cancelled.
            CameraPageV3.dialogDismissed = true;
            if (getIPageImpl().consumePendingRestore()) {
                getIPageImpl().resetPendingState();
                getIPageImpl().applySystemUi(8);
            }
        }

        @Override
        public void onCancel(TipDialog dialog) {
        }
    }

    private abstract static class AbstractResultCallback implements RenderTask<RenderManager> {
    }

    /**
     * Render task that applies the beauty intensity; intensity is expected in 0..100 and is
     * skipped when there is no manager.
     */
    protected static class BeautyLevelCallback extends AbstractResultCallback {
        @IntRange(from = 0, to = 100)
        public int intensity;

        @Override
        public void run(RenderThread thread, RenderManager manager) {
            if (manager != null) {
                manager.setColorAlpha(intensity);
            }
        }

        public int getType() {
            return 2;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initCameraViews() {
        // The render view is added before the camera container, so in this FrameLayout it is drawn
        // underneath the focus, metering and control views.
        encoderHandle = new BeautyRenderView(getContext());
        CameraThread cameraThread = getCameraThread();
        if (cameraThread != null) {
            cameraThread.addRecordable(this);
            cameraThread.addCameraListener(this);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(encoderHandle, params);
        cameraContainer = new FrameLayout(getContext());
        cameraContainer.setId(R.id.rl_camera);
        cameraContainer.setOnTouchListener(previewTouchListener);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerParams.gravity = Gravity.CENTER;
        addView(cameraContainer, containerParams);
        focusView = new ImageView(getContext());
        focusView.setImageResource(R.drawable.ic_focus);
        focusView.setVisibility(INVISIBLE);
        FrameLayout.LayoutParams focusParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cameraContainer.addView(focusView, focusParams);
        meteringView = new ImageView(getContext());
        meteringView.setImageResource(R.drawable.ic_metering);
        meteringView.setVisibility(INVISIBLE);
        FrameLayout.LayoutParams meteringParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cameraContainer.addView(meteringView, meteringParams);
        bottomBarController = new CameraUiManager(getContext());
        bottomBarController.init(getContext(), cameraContainer);
        bottomBarController.setControlListener(focusListener);
        bottomBarController.setPanelListener(cameraGestureListener);
        bottomBarController.setUiCallback(uiCallback);
        // These references only exist after init, so they are read from the manager here and not
        // earlier.
        cameraViews = bottomBarController.cameraViews;
        bottomPanel = bottomBarController.headController;
        controlPanel = bottomBarController.bottomController;
        // The minimum record time is set before the touch listener, so the first touch already
        // uses it.
        controlPanel.shutterButton.setMinRecordTime(minRecordTime);
        controlPanel.shutterButton.setOnTouchListener(shutterTouchListener);
        // long press on the shutter starts recording in single-clip video mode
        controlPanel.shutterButton.setOnLongClickListener(view -> {
            if (pageMode == 2 && activeTouchViewId == R.id.iv_shutter && recordMode == 1) {
                if (isShutterLocked()) {
                    return false;
                }
                isLongPress = true;
                startRecord();
            }
            return false;
        });
        int sliderHeight = ScreenScaleUtils.getRealPixelHeight(550);
        brightnessBar = new BrightnessSlider(getContext(), ScreenScaleUtils.getRealPixelWidth(350), sliderHeight);
        brightnessBar.setVisibility(GONE);
        FrameLayout.LayoutParams sliderParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sliderParams.gravity = Gravity.TOP | Gravity.END;
        // Centres the slider vertically inside a 4:3 preview: for a 1080 px wide screen the area
        // is 1440 px, so with a 600 px slider 420 px is added below the 4:3 top margin.
        sliderParams.topMargin = (int) (ScreenRatio.getTopMargin(1.3333334F) + (ShareData.m_screenRealWidth * 1.3333334F - sliderHeight) / 2.0F);
        addView(brightnessBar, sliderParams);
    }

    /**
     * Returns true only when nothing on the page handles back; false means the press was consumed.
     * Checks run in order: open panels, active recording, then recorded clips.
     */
    public boolean handleBackPress() {
        if (isMusicPanelVisible()) {
            return false;
        }
        if (isPanelOpen()) {
            return false;
        }
        if (musicPanel != null && musicPanel.getVisibility() == VISIBLE) {
            hideSlidePanel();
            return false;
        }
        // Any recordState other than 0 blocks back entirely.
        if (recordState != 0) {
            return false;
        }
        if (videoBeans != null && videoBeans.size() > 0) {
            if (recordTimer != null) {
                hideCountdown();
                return false;
            }
            // clips already recorded: ask before leaving
            showRecordBackTip();
            return false;
        }
        return true;
    }

    public void onPageDestroy() {
        // Destroy runs once; later calls return at once.
        if (isDestroyed) {
            return;
        }
        isDestroyed = true;
        pageHidden = false;
        saveSettings();
        if (pageMode == 1) {
            trackPageEnd(R.string.拍照页);
        } else if (pageMode == 2) {
            trackPageEnd(R.string.拍视频页);
        }
        // True only when the site's runtime class is CameraSite itself or a supertype of it, so a
        // subclass of CameraSite skips this.
        if (pageSite.getSite() != null && pageSite.getSite().getClass().isAssignableFrom(CameraSite.class)) {
            // The selected music id is handed to the site and then cleared, because the static
            // field would otherwise carry it into the next page.
            putSiteValue("camera_preview_select_music_id", Integer.valueOf(musicId));
            musicId = -1;
        }
        hideCountdown();
        releaseAudioManager();
        releaseRecordManager();
        releaseImageSaver();
        saveBeautyTempData();
        clearFilterItems();
        TimeFormatter.reset();
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }
        if (cameraPermissionPanel != null) {
            cameraPermissionPanel.setCameraPermissionCallback(null);
            cameraPermissionPanel = null;
        }
        if (encoderHandle != null) {
            encoderHandle.pause();
            encoderHandle.detach();
            encoderHandle = null;
        }
        if (bottomBarController != null) {
            bottomBarController.release();
            bottomBarController = null;
        }
        // Dropping every callback and message also cancels pending delayed messages such as 18.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    public void onPageHide() {
        release(true);
    }

    public void onPageShow() {
        pageHidden = false;
        prepareResume();
        refreshUserMode();
        // Inside the music page only the music panel is resumed; the camera, renderer and filter
        // are left as they are.
        if (isInMusicPage()) {
            if (musicPanel != null) {
                musicPanel.resume();
            }
            pauseRequested = false;
            return;
        }
        if (cameraController != null) {
            cameraController.resume();
        }
        // Re-enables the controls only if they were marked busy, and clears the flag in the same
        // step.
        if (cameraBusy.compareAndSet(true, false)) {
            bottomBarController.setInteractive(true);
        }
        // Preview state is restored only once the permission panel is gone, a restore was
        // requested and no still preview is held.
        if (cameraPermissionPanel == null && needRestorePreview && previewBitmap == null) {
            if (countdownEnabled && isCountdownActive()) {
                // Removing before sending keeps a single pending message 18, one second out.
                removeMessage(18);
                sendDelayedMessage(18, 1000L);
            } else if (captureMode == 2 || captureMode == 5) {
                // Moves capture mode 2 back to 0 and 5 back to 3 before re-applying it.
                captureMode -= 2;
                applyCaptureMode(captureMode);
            }
        }
        if (encoderHandle != null) {
            int width = previewWidth;
            // Same 16:9 cap as applyAspectRatio: width 1080 at ratio 2.0 gives round(1080 *
            // 1.7777778) = 1920 instead of 2160.
            int height = previewRatio > 1.7777778F ? Math.round(width * 1.7777778F) : previewHeight;
            encoderHandle.setRenderSize(width, height, previewFormat);
            encoderHandle.resume();
            CameraThread cameraThread = getCameraThread();
            if (cameraThread != null) {
                cameraThread.addRecordable(this);
            }
        }
        CameraHandler handler = getCameraHandler();
        if (handler != null) {
            CameraThread thread = (CameraThread) handler.getListener();
            if (thread != null) {
                thread.addRecordable(this);
                thread.addCameraListener(this);
            }
        }
        if (bottomBarController != null) {
            bottomBarController.onResume();
        }
        if (musicPanel != null) {
            musicPanel.resume();
        }
        applyRenderCallbacks();
        applyFilter(currentFilter, true);
        pauseRequested = false;
    }

    protected void showRecordBackTip() {
        // The dialog is created once and reused; a new listener is attached on every show.
        if (backTipDialog == null) {
            backTipDialog = TipDialog.create(getContext(), 1);
        }
        backTipDialog.setTipText(getContext().getString(R.string.camera_record_back_tip));
        CameraDialogListener cameraDialogListener = new CameraDialogListener();
        backTipDialog.setListener(cameraDialogListener);
        backTipDialog.setOnDismissListener(cameraDialogListener);
        backTipDialog.show();
    }

    /**
     * The focus point is kept only with music, in mode 2 and with recordType 3; otherwise the
     * value is ignored.
     */
    private void setLastFocusX(int value) {
        if (hasMusic) {
            if (pageMode == 2) {
                if (recordType == 3) {
                    lastFocusX = value;
                }
            }
        }
    }

    private void setLastFocusY(int value) {
        if (hasMusic) {
            if (pageMode == 2) {
                if (recordType == 3) {
                    lastFocusY = value;
                }
            }
        }
    }

    /**
     * Both branches leave the scroll tab hidden.
     */
    private void setPanelsHidden(boolean hidden) {
        if (hidden) {
            controlPanel.setRecordUiVisible(true);
            bottomPanel.setVisibility(GONE);
            controlPanel.setBottomPanelsVisible(false);
            controlPanel.setVideoSettingViewVisible(false);
            controlPanel.setShutterVisible(false);
            setScrollTabVisible(false);
            controlPanel.updateRecordOp(false, 2);
            updateTipsVisibility(false);
        } else {
            controlPanel.setRecordUiVisible(false);
            bottomPanel.setVisibility(VISIBLE);
            controlPanel.setBottomPanelsVisible(true);
            controlPanel.setVideoSettingViewVisible(true);
            controlPanel.setShutterVisible(true);
            setScrollTabVisible(false);
            controlPanel.updateRecordOp(true, 2);
        }
    }

    /**
     * true: entering recording, false: leaving recording
     */
    private void updateModeLayout(boolean enter) {
        if (enter) {
            if (controlPanel != null) {
                setScrollTabVisible(false);
                controlPanel.setBottomPanelsVisible(false);
            }
            if (pageMode == 1) {
                if (hasBelriNor) {
                    updateRecordPanel(false);
                }
            } else if (pageMode == 2) {
                if (hasMusic) {
                    updateTipsVisibility(false);
                }
                if (controlPanel != null) {
                    if (videoBeans.size() > 0) {
                        controlPanel.setRecordOpVisible(false);
                    }
                    controlPanel.setVideoSettingPanelVisible(false);
                    controlPanel.setVideoSettingViewVisible(false);
                }
            }
        } else {
            if (controlPanel != null) {
                setScrollTabVisible(true);
                controlPanel.setBottomPanelsVisible(true);
            }
            if (pageMode == 1) {
                if (hasBelriNor) {
                    updateRecordPanel(true);
                }
            } else if (pageMode == 2) {
                if (hasMusic) {
                    updateTipsVisibility(true);
                }
                if (controlPanel != null) {
                    if (videoBeans.size() > 0) {
                        controlPanel.setRecordOpVisible(true);
                        setScrollTabVisible(false);
                        controlPanel.setVideoSettingPanelVisible(true);
                        controlPanel.setVideoSettingViewVisible(false);
                    } else {
                        controlPanel.setVideoSettingPanelVisible(true);
                        controlPanel.setVideoSettingViewVisible(true);
                    }
                }
            }
        }
    }

    private int[] calcCropSize(float ratio) {
        return CameraConfig.computePreviewSize(ratio, cropWidth, cropHeight, isPreviewEnabled, deviceModel);
    }

    /**
     * Applies the preview ratio and returns whether the camera had to be reconfigured.
     */
    private boolean applyAspectRatio(float targetRatio, float marginRatio) {
        boolean needRestart = false;
        // Layout is recomputed only when the ratio actually changes; the comparison is exact float
        // equality.
        if (previewRatio != targetRatio) {
            previewWidth = ShareData.m_screenRealWidth;
            // Height follows the screen width: 1080 * 1.3333334 rounds to 1440.
            this.previewHeight = Math.round(previewWidth * targetRatio);
            previewRatio = targetRatio;
            ScreenRatio.setDefaultRatio(targetRatio);
            previewTopMargin = ScreenRatio.getTopMargin(marginRatio);
            cameraViews.loadingView.show();
            if (encoderHandle != null) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) encoderHandle.getLayoutParams();
                lp.width = previewWidth;
                lp.height = previewHeight;
                lp.topMargin = previewTopMargin;
                encoderHandle.setLayoutParams(lp);
                needRestart = true;
            }
        }
        ScreenRatio.setDefaultRatio(targetRatio);
        ScreenRatio.setRotation(rotation);
        ScreenRatio.setLayoutMode(pageMode);
        if (!needRestart) {
            CameraHandler h = getCameraHandler();
            // A different camera id forces a restart even when the ratio is unchanged.
            if (h != null && h.getListener().getCameraId() != cameraId) {
                needRestart = true;
            }
        }
        if (needRestart) {
            int w = previewWidth;
            int h = previewHeight;
            // preview height is capped at 16:9
            if (targetRatio > 1.7777778F) {
                h = Math.round(w * 1.7777778F);
            }
            CameraThread cameraThread = getCameraThread();
            if (cameraThread != null) {
                cameraThread.addRecordable(this);
                cameraThread.addCameraListener(this);
            }
            CameraHandler cameraHandler = getCameraHandler();
            if (cameraHandler != null) {
                // The record format is copied to the render helper before the preview and video
                // sizes are set.
                getRenderHelper().recordFormat = recordFormat;
                cameraHandler.setPreviewSize(w, h, previewFormat);
                cameraHandler.setVideoSize(w, h, recordFormat);
                // Only cameraId 1 counts as front-facing; this also disables the flash in
                // takePictureDelayed.
                this.isFrontFacing = (cameraId == 1);
                if (cameraHandler.getListener() != null && cameraHandler.getListener().getCameraId() != cameraId) {
                    // When the camera has to be switched, the method returns true straight away
                    // and requestLock is not called.
                    cameraHandler.switchCamera(cameraId);
                    return needRestart;
                }
                cameraHandler.requestLock();
            }
        }
        return needRestart;
    }

    @NonNull
    private FilterRes getFilterRes(int position) {
        FilterRes res = null;
        if (filterItems != null) {
            res = FilterListFactory.findResById(getContext(), filterItems, position);
            if (res == null && position == 0) {
                res = FilterListFactory.createOriginalRes();
            }
        }
        if (res == null) {
            res = FilterListFactory.createOriginalRes();
        }
        return res;
    }

    /**
     * Fades the controls out when recording starts and back in when it stops.
     */
    private void setControlsVisible(boolean isRecording) {
        // On start only the currently visible views are faded out and set GONE when the fade ends;
        // on stop only the hidden ones are set VISIBLE when the fade starts, so the 200 ms fade-in
        // can be seen.
        if (isRecording) {
            if (recordMode == 1) {
                controlPanel.shutterButton.animateProgress(2, 0.0F, 1.0F);
                controlPanel.updateRecordOp(false, 2);
            } else {
                controlPanel.shutterButton.animateProgress(3, 0.0F, 1.0F);
                controlPanel.updateRecordOp(true, 1);
            }

            final ArrayList<View> animatChildList = new ArrayList<>();
            if (bottomPanel.getVisibility() == VISIBLE) {
                animatChildList.add(bottomPanel);
            }
            if (controlPanel.bottomBar.getVisibility() == VISIBLE) {
                animatChildList.add(controlPanel.bottomBar);
            }
            if (controlPanel.videoSettingView != null && controlPanel.videoSettingView.getVisibility() == VISIBLE) {
                animatChildList.add(controlPanel.videoSettingView);
            }
            if (controlPanel.videoSettingPanel != null && controlPanel.videoSettingPanel.getVisibility() == VISIBLE) {
                animatChildList.add(controlPanel.videoSettingPanel);
            }
            FrameLayout scrollTabView = getScrollTabView();
            if (scrollTabView != null && scrollTabView.getVisibility() == VISIBLE) {
                animatChildList.add(scrollTabView);
            }
            AnimatorSet set = AnimatorUtils.createAlphaAnimators(animatChildList.toArray(new View[0]), new float[]{1.0F, 0.0F});
            if (set != null) {
                set.setDuration(200L);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        for (View view : animatChildList) {
                            if (view != null) {
                                view.setVisibility(GONE);
                            }
                        }
                    }
                });
                set.start();
            }
            updateMusicSegment();
            updateTipsVisibility(false);

            // Milliseconds to seconds for display: a max duration of 10000 shows as 10.0 when
            // formatted.
            String progress = TimeFormatter.formatDecimal(recordController.getMaxDuration() * 1.0F / 1000.0F);
            controlPanel.setVideoTimeText(progress);
        } else {
            controlPanel.shutterButton.reset();
            final ArrayList<View> animatChildList = new ArrayList<>();
            if (bottomPanel.getVisibility() != VISIBLE) {
                animatChildList.add(bottomPanel);
            }
            if (controlPanel.bottomBar.getVisibility() != VISIBLE) {
                animatChildList.add(controlPanel.bottomBar);
            }
            // The video setting view is not part of the fade-in; its visibility is set below
            // according to whether clips exist.
            if (controlPanel.videoSettingPanel != null && controlPanel.videoSettingPanel.getVisibility() != VISIBLE) {
                animatChildList.add(controlPanel.videoSettingPanel);
            }
            AnimatorSet set = AnimatorUtils.createAlphaAnimators(animatChildList.toArray(new View[0]), new float[]{0.0F, 1.0F});
            if (set != null) {
                set.setDuration(200L);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        for (View view : animatChildList) {
                            if (view != null) {
                                view.setVisibility(VISIBLE);
                            }
                        }
                    }
                });
                set.start();
            }
            if (controlPanel.videoTimeText != null) {
                controlPanel.videoTimeText.setVisibility(GONE);
            }
            if (videoBeans.size() == 0) {
                // nothing recorded yet
                controlPanel.updateRecordOp(false, 1);
                setScrollTabVisible(true);
                controlPanel.setVideoSettingViewVisible(true);
                if (controlPanel.hasNewMusic()) {
                    controlPanel.setLineButtonVisible(true);
                }
                if (controlPanel.hasNewFilter()) {
                    controlPanel.setNewFilterTipVisible(true);
                }
            } else {
                controlPanel.updateRecordOp(true, 2);
                controlPanel.updateLineButtonIcons(true, 5);
                setScrollTabVisible(false);
                controlPanel.setVideoSettingViewVisible(false);
                if (controlPanel.hasNewMusic()) {
                    controlPanel.setLineButtonVisible(false);
                }
                if (controlPanel.hasNewFilter()) {
                    controlPanel.setNewFilterTipVisible(false);
                }
            }
            updateMusicSegment();
            updateTipsVisibility(true);
        }
    }

    private void onRecordEnd(boolean merge) {
        deleteVideoSegments();
        if (!merge) {
            if (recordMode == 1) {
                // Seconds to milliseconds: the default of 10 gives 10000.
                recordController.setMaxDuration((long) (maxRecordSeconds * 1000));
            }
            updateMusicSegment();
            setBeautyEnabled(true, true);
            controlPanel.videoSettingPanel.reset();
            if (recordMode == 1) {
                controlPanel.shutterButton.setRecordable(true);
            }
            controlPanel.onRecordState(recordType, recordMode, GONE);
        }
        setUserModeLayoutClickable(true);
        setRecordingUi(false);
    }

    /**
     * Takes the picture, after a delay when the flash has to fire first.
     */
    private void takePictureDelayed(boolean fullScale) {
        // Flash only applies to the non-front camera in "on" or "torch" mode; the 550 ms delay
        // lets it fire before the frame is drawn.
        final boolean useFlash = !isFrontFacing && (flashMode.equals("on") || flashMode.equals("torch"));
        if (useFlash) {
            setCameraFlashOnPreviewTaken(true);
        }
        runDelayed(() -> postRenderTask((RenderThread renderThread, RenderManager renderManager) -> {
            if (renderThread != null) {
                if (fullScale) {
                    renderManager.restoreFullScale();
                }
                // Draw mode 4 for a full-scale capture, 2 otherwise.
                renderThread.setDrawMode(fullScale ? 4 : 2);
            }
        }), useFlash ? 550L : 0L);
    }

    public void setPageMode(int mode) {
        // Any mode other than 1 or 2 hides the page.
        if (mode != 2 && mode != 1) {
            onPageHide();
        } else {
            // A hidden page is shown again before its tab is switched.
            if (pageHidden) {
                onPageShow();
            }
            if (switchTab(mode)) {
                ScreenRatio.setLayoutMode(mode);
                if (bottomBarController != null) {
                    bottomBarController.setCameraId(cameraId);
                    bottomBarController.applyTabState(mode);
                }
                controlPanel.setVideoProgress(videoRatioType, (long) maxRecordSeconds, recordMode);
                onTeachTabClick();
                // Preview layout and flash changes run only when the mode differs from
                // lastCameraMode.
                if (lastCameraMode != pageMode) {
                    if (pageMode == 2) {
                        layoutPreviewByRatio();
                        updateRecordProgressSize();
                        turnOffFlash();
                    } else if (pageMode == 1) {
                        layoutPreview();
                        turnOffFlash();
                        pauseBackgroundMusic();
                    }
                }
                if (pageMode == 2) {
                    initCameraView();
                    initRecorder();
                    updateRecordRotation();
                    // Seconds to milliseconds: 10 seconds gives a 10000 ms limit.
                    setRecordManagerDuration(maxRecordSeconds * 1000);
                    setRecordManagerVideoSize(false);
                }
                // Tracking of the previous page ends before the new page's tracking starts.
                if (lastCameraMode == 1) {
                    trackPageEnd(R.string.拍照页);
                } else if (lastCameraMode == 2) {
                    trackPageEnd(R.string.拍视频页);
                }
                if (pageMode == 1) {
                    trackClick(R.string.拍照_拍照页);
                    trackPageStart(R.string.拍照页);
                } else if (pageMode == 2) {
                    trackClick(R.string.拍视频_拍视频页);
                    trackPageStart(R.string.拍视频页);
                }
            }
        }
    }

    public boolean isZoomBarVisible() {
        return brightnessBar != null && brightnessBar.getVisibility() == VISIBLE;
    }
}
