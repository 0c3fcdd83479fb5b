package com.elnenor.camera2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Size;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.ui.TipDialog;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterIndexMap;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.widget.BrightnessBar;
import com.elnenor.camera.widget.MusicPanelView;
import com.elnenor.camera.widget.MusicScriptView;
import com.elnenor.camera.widget.PermissionOverlayView;
import com.elnenor.camera.widget.ValueBarView;
import com.elnenor.camera2.widget.SlidingTabLayout;
import com.elnenor.framework.IPageHost;
import com.elnenor.framework.SiteMarker;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.resource2.ThemeMusicRes;
import com.elnenor.resource2.data.IFilterRes;
import com.elnenor.tracker.TrackData;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.ScaleClickListener;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.view.VideoLoadingView;

import app.camera.device.handler.CameraHandler;
import app.camera.listener.CameraListener;
import app.camera.listener.Recordable;
import app.camera.track.FaceTracker;
import app.camera.track.IntBufferConsumer;
import app.media.MediaPlayerController;
import app.media.RecordController;
import app.beauty.render.RenderManager;
import app.camera.render.ShapeProvider;
import app.render.RenderThread;
import app.camera.CameraConfig;
import app.camera.CameraControl;
import app.camera.CameraControllerView;
import app.camera.CameraPanel;
import app.camera.CameraUiListener;
import app.camera.CameraUiManager;
import app.camera.CloseListener;
import app.camera.GyroTracker;
import app.camera.MusicCallback;
import app.camera.PatchGuideView;
import app.camera.ScreenLifecycle;
import app.nav.site.CameraSite;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Camera page view. It receives camera, recording and face-tracking callbacks and drives the
 * preview, photo, video-section and music UI. Render settings reach the RenderManager through the
 * small callback classes below.
 */
public class CameraPageView extends FrameLayout implements SiteMarker, CameraListener, Recordable, ScreenLifecycle, FaceTracker, IntBufferConsumer {

    /**
     * Carries one shape setting to the renderer. Nothing is applied when apply gets a null
     * manager.
     */
    private static final class ShapeDataCallback extends AbstractResultCallback {
        IShapeData shapeData;

        private ShapeDataCallback() {
            super();
        }

        @Override
        public void apply(RenderThread render, RenderManager manager) {
            if (manager != null) {
                manager.setShapeData(shapeData);
            }
        }

        /**
         * Each callback class here returns a different type code, so these values must stay
         * distinct from one another.
         */
        public int getType() {
            return 4;
        }
    }

    private static final class BeautyDataCallback extends AbstractResultCallback {
        IBeautyData beautyData;

        private BeautyDataCallback() {
            super();
        }

        @Override
        public void apply(RenderThread render, RenderManager manager) {
            if (manager != null) {
                manager.setBeautyData(beautyData);
            }
        }

        public int getType() {
            return 3;
        }
    }

    /**
     * The intensity is declared in the range 0 to 100 and is passed to setColorAlpha unchanged.
     */
    protected static class BeautyLevelCallback extends AbstractResultCallback {
        @IntRange(from = 0L, to = 100L)
        public int intensity;

        protected BeautyLevelCallback() {
            super();
        }

        @Override
        public void apply(RenderThread render, RenderManager manager) {
            if (manager != null) {
                manager.setColorAlpha(intensity);
            }
        }

        public int getType() {
            return 2;
        }
    }

    private static class ColorFilterApplier extends AbstractResultCallback {
        public IColorFilterRes colorFilter;

        private ColorFilterApplier() {
            super();
        }

        @Override
        public void apply(RenderThread render, RenderManager manager) {
            if (manager != null) {
                manager.setColorFilter(colorFilter);
                IColorFilterRes filter = colorFilter;
                // Blur is on only for an IFilterRes whose getBlur is true. Any other filter type,
                // or a null filter (instanceof is false for null), turns blur off.
                manager.setBlurEnabled(filter instanceof IFilterRes && ((IFilterRes) filter).getBlur());
            }
        }

        public int getType() {
            return 1;
        }
    }

    private static class AlphaApplier extends AbstractResultCallback {
        /**
         * Volatile, so a value written on one thread is visible to the thread that later runs
         * apply.
         */
        public volatile float alpha;

        private AlphaApplier() {
            super();
        }

        @Override
        public void apply(RenderThread render, RenderManager manager) {
            if (manager != null) {
                manager.setLutStrength(alpha);
            }
        }

        public int getType() {
            return 10;
        }
    }

    /**
     * Focus changes are ignored; losing focus does nothing here.
     */
    private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {}
    }

    private interface IntValueListener extends CameraUiListener {
        void onItemSelected(int index);
    }

    /**
     * The static settings outlive a single page instance, so the next camera page starts with the
     * last timer, camera, flash, filter and ratio choices.
     */
    protected static boolean sVideoTimerEnabled;
    protected static int sTimerSeconds;
    /**
     * 1 is treated as the front camera (see switchCamera); the page opens on it by default.
     */
    protected static int sCameraId = 1;
    protected static String sFlashMode = "off";
    protected static String sVideoFlashMode = "off";
    protected static int sLastFilterIndex = -1;
    protected static int sLastRatioIndex;
    protected int viewportBase;
    protected Bitmap thumbBitmap;
    private int selectedTabIndex;
    private long lastClickTime;
    protected int targetViewport;
    protected int startViewport;
    private float previewRatio;
    long lastTouchTime;
    protected int photoRatioType;
    private int lastRatioIndex;
    protected int screenOrientation;
    protected int videoRatioIndex;
    private AlphaApplier lutAlphaTask;
    private float touchDownX;
    private float touchDownY;
    private VideoLoadingView progressView;
    private float touchLastX;
    private CameraControl cameraControl;
    private float touchLastY;
    private GestureDetector gestureDetector;
    private float touchMoveX;
    protected Timer countdownTimer;
    private float touchMoveY;
    private int touchMode;
    private BelriNorRes belriNor;
    protected TipDialog backTipDialog;
    private ScaleClickListener animationClickListener;
    protected UiHandler uiHandler;
    private MusicCallback musicCallback;
    protected FrameLayout cameraContainer;
    protected String photoSavePath;
    private GyroTracker gyroTracker;
    protected ShapeProvider shapeProvider;
    protected String videoSavePath;
    private MediaPlayerController mediaPlayer;
    protected ImageView focusView;
    protected boolean isSaving;
    private MusicScriptView musicScriptView;
    protected ImageView exposureView;
    protected int previewWidth;
    private MusicPanelView musicPanel;
    protected BrightnessBar brightnessBar;
    private MusicRes currentMusic;
    protected PermissionOverlayView cameraPermissionPanel;
    private ThemeMusicRes themeMusicRes;
    protected CameraUiManager uiManager;
    private int musicEndTime;
    protected CameraControllerView cameraViews;
    protected String pageTitle;
    private int musicStartTime;
    protected CameraHeadController headController;
    public boolean isEditMode;
    private String cachedTitle;
    protected CameraBottomController controlPanel;
    public boolean isSingleMode;
    protected float zoomScale;
    private boolean hasMusic;
    private CameraPanel cameraPanel;
    public boolean fastTakeLocked;
    private boolean isMusicPanelOpened;
    private CloseListener closeListener;
    public boolean isHidden;
    private LinearLayout tipLayout;
    private IntValueListener callbackListener;
    private LinearLayout hintLayout;
    private View.OnTouchListener previewTouchListener;
    protected boolean isFrontCamera;
    private TextView tipTextView;
    private View.OnTouchListener panelTouchListener;
    private boolean isTipShown;
    private PatchGuideView.PatchActionListener patchActionListener;
    protected float currentZoom;
    private FrameLayout filterContainer;
    protected BeautyLevelCallback filterAlphaTask;
    private TextView hintTextView;
    protected ColorFilterApplier colorFilterTask;
    protected RecordController recordController;
    protected BeautyDataCallback beautyDataTask;
    protected ShapeDataCallback shapeDataTask;
    private boolean isZooming;
    protected FilterIndexMap filterIndexMap;
    private boolean isFocusing;
    protected ArrayList<FilterAdapter.ItemInfo> filterItems;
    protected FilterRes currentFilter;
    protected boolean filterChanged;
    protected int surfaceWidth;
    protected boolean beautyChanged;
    protected int surfaceHeight;
    protected boolean isResumed;
    private boolean isVolumeKeyDown;
    private int frameWidth;
    protected int selectedFilterId;
    private int frameHeight;
    protected int pictureWidth;
    private AudioManager audioManager;
    protected int pictureHeight;
    private boolean audioFocusGranted;
    protected int videoWidth;
    private AudioFocusListener audioFocusListener;
    private CameraPageAssistant pageAssistant;
    protected int videoHeight;
    private ValueBarView volumeBar;
    private int userModeState;
    protected int screenWidth;
    private TrackData trackData;
    protected int screenHeight;
    private int faceCount;
    private boolean isUserModeChanged;
    public boolean isThirdExtend = false;
    protected boolean isPictureTaken = false;
    protected boolean showGrid = false;
    protected boolean isBeautyEnabled = true;
    protected boolean isShapeEnabled = true;
    protected boolean isFilterEnabled = true;
    protected boolean isSilent = false;
    protected boolean fastTaken = false;
    protected boolean isSoundEnabled = true;
    protected boolean isViewportAnimating = false;
    protected boolean isTouchEnabled = true;
    protected int defaultRotation = 90;
    // 1: photo, 2: video
    protected int pageMode = 1;
    protected int ratioType = 1;
    protected int maxRatioType = 3;
    protected int lastFocusX = -1;
    protected int lastFocusY = -1;
    private float[] focusArea = null;
    private int lastOrientation = -1;
    protected int filterId = -1;
    private int lastFilterId = -1;
    private int filterSwitchCount = 0;
    protected int beautyLevel = 1;
    protected int shapeId = -1;
    protected int defaultWidth = CameraConfig.getDefaultWidth();
    protected int defaultHeight = CameraConfig.getDefaultHeight();
    protected int deviceRotation = 90;
    @Size(2L)
    private int[] previewSize = {Integer.MAX_VALUE, Integer.MAX_VALUE};
    protected boolean hasFrame = false;
    protected boolean isCameraOpened = false;
    protected volatile boolean isCapturing = false;
    protected AtomicBoolean cameraBusy = new AtomicBoolean(false);
    protected boolean hasPreview = false;
    protected AtomicBoolean firstFrameGate = new AtomicBoolean(true);
    protected boolean isReady = false;
    protected AtomicBoolean isBusy = new AtomicBoolean(false);
    protected AtomicBoolean isSwitching = new AtomicBoolean(false);
    protected boolean isTakingPhoto = false;
    protected boolean isBeautyRunning = false;
    protected boolean isInitialized = false;
    protected boolean isCropping = false;
    protected boolean isAwaitingClick = false;
    protected boolean isExiting = false;
    protected boolean isFilterShown = false;
    private boolean isPatchAutoApplied = false;
    private volatile boolean isReleasing = false;
    protected int activeTabIndex = -1;
    private int clickCount = 0;
    private int retryCount = 0;
    private int frameCount = 0;
    private boolean isBeautyPanelOpen = false;
    private boolean isDisabled = false;
    private boolean hasSwipedMode = false;
    private boolean isLongPress = false;
    protected int recordDuration = 0;
    private int animationDuration = 18;
    // 1: starting a section, 5: recording
    private int recordState = 0;
    private ArrayList<VideoBean> videoBeans = new ArrayList<>();
    private int deletingIndex = -1;
    private boolean isSectionRecording = false;
    private volatile boolean isStopPending = false;
    protected int videoRatioType = 1;
    private int recordRotation = 0;
    private float screenRatio = 0.0F;
    protected int videoDuration = 10;
    protected int videoSection = 4;
    protected int videoMode = 1;
    protected int countdownValue = -1;
    protected HashMap<String, Object> dataParams = new HashMap<>();
    protected int filterAlpha = -1;
    private boolean isCapturePending = false;
    private boolean isUserModeDialogShown = false;
    private int activeEffect = -1;
    private int delayMs = 500;
    private int genderResult = -1;
    private boolean isFrontMirror = false;
    @NonNull
    private IPageHost<CameraSite> pageSite;
    private boolean isReleased;

    public CameraPageView(@NonNull Context context, @NonNull IPageHost<CameraSite> pageSite) {
        super(context);
        this.pageSite = pageSite;
        isReleased = false;
        // The static flag on CameraPageV3 is cleared for every new page view.
        CameraPageV3.sInitialized = false;
        // Audio focus is requested first; initData then runs before initView.
        requestAudioFocus();
        initData();
        initView();
    }

    private void showCameraPermissionView() {
        // Built once and reused. Later calls leave the existing panel in place.
        if (cameraPermissionPanel == null) {
            cameraPermissionPanel = new PermissionOverlayView(getContext());
            cameraPermissionPanel.setCameraPermissionCallback(this);
            LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            cameraContainer.addView(cameraPermissionPanel, params1);
        }
    }

    private void showVolumeView() {
        if (volumeBar == null) {
            // Sizes are given against a 1080x1920 reference. On a 1080-wide screen the bar is 1036
            // px wide and 4 px tall.
            volumeBar = new ValueBarView(getContext(), ScreenScaleUtils.scaleByWidth1080(1036), ScreenScaleUtils.scaleByHeight1920(4));
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // On notched screens the real status bar height is added, so the bar sits below the
            // notch.
            params.topMargin = ScreenScaleUtils.scaleByHeight1920(14) + (ShareData.m_HasNotch ? ShareData.m_realStatusBarHeight : 0);
            addView(volumeBar, params);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volumeBar.setMax(maxVolume);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeBar.setValue(currentVolume, false);
        } else {
            // keep the bar on top of the other children
            if (!(getChildAt(getChildCount() - 1) instanceof ValueBarView)) {
                removeView(volumeBar);
                addView(volumeBar);
            }
            volumeBar.setValue(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), true);
        }
        // The same fade runs for both new and reused bars; when it ends the bar is set to GONE.
        AnimUtils.fadeView(volumeBar, 500L, 1500L, 1.0F, 0.0F, false, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                volumeBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void showVideoMixtureView() {
        if (progressView == null) {
            progressView = new VideoLoadingView(getContext());
            progressView.setTexts(getContext().getString(com.elnenor.camera21lite.R.string.video_mixture),
                    getResources().getString(com.elnenor.camera21lite.R.string.video_donot_destory));
            LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            cameraContainer.addView(progressView, params1);
        }
    }

    private void beginRecordSection() {
        // State 1 marks a section start. The check further down only records while the state is
        // still 1.
        recordState = 1;
        if (currentMusic != null && (videoMode == 2 || videoMode == 3)) {
            mediaPlayer.playSection(musicStartTime, musicEndTime);
        }
        // With the music panel open or no preview frame yet, the section is cancelled instead of
        // started.
        if (isMusicPanelVisible() || !hasFrame) {
            cancelVideoRecording();
        } else {
            // A stop requested earlier is handled before a new section begins.
            if (isStopPending) {
                stopVideoRecording();
            }
            if (recordState == 1) {
                // The aspect ratio is updated only before the first section, so later sections
                // keep the first one's ratio.
                if (videoBeans.size() == 0)
                    updateAspectRatio(true);
                // The recording rotation mirrors the screen orientation. For example, 90 gives
                // 270, and 0 gives 0 rather than 360.
                recordRotation = (360 - screenOrientation) % 360;
                try {
                    recordController.setRotation(recordRotation);
                    recordController.startRecording();
                    recordState = 5;
                } catch (Exception e) {
                    e.printStackTrace();
                    recordState = 0;
                }
            }
        }
    }

    private boolean hasVideoBeans() {
        return videoBeans != null && videoBeans.size() > 0;
    }

    // Steps the viewport from its start to its target value; runs again if the target changed meanwhile.
    private void animateValue() {
        // Start and target are captured once per run. The end listener compares this captured
        // target with the current targetViewport.
        int targetValue = targetViewport;
        int initialValue = startViewport;
        final ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // Linear interpolation, truncated by the int cast. For example, 100 to 200 at
                // fraction 0.5 gives 150.
                int currentValue = (int) (initialValue + (targetValue - initialValue) * fraction);
                if (uiManager != null) {
                    uiManager.setViewport(currentValue, targetValue);
                }
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isViewportAnimating = true;
                if (uiManager != null) {
                    uiManager.setViewport(initialValue, targetValue);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A target changed during the run chains another animation. isViewportAnimating
                // stays true until a run ends on the current target.
                if (targetValue != targetViewport)
                    animateValue();
                else
                    isViewportAnimating = false;
            }

        });

        animator.start();
    }

    private boolean isThirdExtend() {
        return isThirdExtend;
    }

    @SuppressLint("SetTextI18n")
    private void startCountdown() {
        // Photo mode counts down the user's timer setting; video mode always counts down 3
        // seconds. Any other mode keeps the previous countdownValue.
        if (pageMode == 1) {
            countdownValue = sTimerSeconds;
        } else if (pageMode == 2) {
            countdownValue = 3;
        }
        cameraViews.tipText.setText(Integer.toString(countdownValue));
        cameraViews.tipText.setVisibility(View.VISIBLE);
        // Only one countdown timer may run. A restart cancels the old one first.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        final TimerTask countdownTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread. Only the counter changes here; view work goes
                // through postDelayedTask.
                countdownValue--;
                if (countdownValue <= 0) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                }
                postDelayedTask(() -> {
                    // Exactly 0 fires the shot: with 3 seconds the text reads 3, 2, 1 and the
                    // photo is taken on the third tick. A value below 0 means the countdown was
                    // cleared between ticks, so it is only hidden.
                    if (countdownValue == 0) {
                        cameraViews.tipText.setVisibility(View.GONE);
                        countdownValue = -1;
                        takePhoto();
                    } else if (countdownValue > 0) {
                        cameraViews.tipText.setText(Integer.toString(countdownValue));
                    } else {
                        hideCountdown();
                    }
                }, 0L);
            }
        };
        countdownTimer = new Timer();
        // The first tick comes one second after scheduling, then one every second.
        countdownTimer.schedule(countdownTask, 1000L, 1000L);
    }

    private boolean isSlidingTabOpen() {
        // Assumes the page implementation is a CameraPageV3; the cast throws for any other type.
        SlidingTabLayout tabLayout = ((CameraPageV3) pageSite.getIPageImpl()).getSlidingTabLayout();
        if (tabLayout != null)
            return tabLayout.isScrolling();
        return false;
    }

    private void tryStopVideoRecording() {
        // Stops only an active recording (state 5) that the controller confirms, and only where
        // canPauseAt allows it for the current section count.
        if (recordState == 5 && recordController.isRecordingState() && recordController.canPauseAt(videoBeans.size())) {
            isSectionRecording = false;
            recordController.stopRecording();
            // With a single section in video mode 3, music playback pauses along with the
            // recording.
            if (mediaPlayer != null && videoMode == 3 && videoSection == 1) {
                mediaPlayer.pausePlayback();
            }
        }
    }

    private boolean isBottomMenuShown() {
        return controlPanel.isFilterPanelShowing() || controlPanel.isTabPanelShowing();
    }

    private void hideCountdown() {
        // countdownValue is reset only when a timer existed. The tip text is hidden either way.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            countdownValue = -1;
        }

        if (cameraViews != null && cameraViews.tipText != null)
            cameraViews.tipText.setVisibility(View.GONE);
    }

    private boolean isBottomLayoutVisible() {
        LinearLayout layout = controlPanel.recordFullLayout;
        return layout != null && layout.getVisibility() == View.VISIBLE;
    }

    private void switchCamera() {
        focusView.setVisibility(View.GONE);
        exposureView.setVisibility(View.GONE);
        CameraHandler previewHandler = getCameraHandler();
        if (previewHandler != null) {
            previewHandler.requestUnlock();
            cameraViews.loadingView.reset();
            // The id toggles between 0 and 1. hasFrame is cleared, so the shutter stays ignored
            // until the new camera delivers a frame.
            sCameraId = (sCameraId == 0 ? 1 : 0);
            isFrontCamera = (sCameraId == 1);
            hasFrame = false;
            if (pageMode == 1) {
                trackEvent(com.elnenor.camera21lite.R.string.拍照_切换前后镜头);
            } else if (pageMode == 2) {
                trackEvent(com.elnenor.camera21lite.R.string.拍视频_切换前后镜头);
            }
        }
        // These run even without a camera handler. The id is then not toggled, but the current id
        // is still applied, saved and committed.
        uiManager.setCameraId(sCameraId);
        headController.setBasicButtonVisible(true, pageMode);
        saveCameraId();
        commitSettings();

    }

    private boolean isMusicPanelVisible() {
        FrameLayout layout = musicPanel;
        return layout != null && layout.getVisibility() == VISIBLE;
    }

    private void takePhoto() {
        // Nothing is captured when the storage check fails.
        if (!FileUtils2.checkStorageSpace(getContext(), 20, true)) {
            return;
        }
        CameraHandler previewHandler = getCameraHandler();
        if (previewHandler == null || previewHandler.getCamera() == null || !previewHandler.getCamera().isOpened())
            return;
        if (pageMode == 2) {
            // A tap starts a new section only when nothing is recording, the controller allows a
            // start and the shutter is not animating.
            if (!isSectionRecording && recordState == 0) {
                RecordController controller = this.recordController;
                if (controller != null && controller.canStartRecord() && !controlPanel.shutterButton.getIsInAnm()) {
                    hasSwipedMode = false;
                    isSectionRecording = true;
                    prepareRecording();
                    pauseBackgroundMusic();
                    startRecording();
                    return;
                }
            }
            // In single-section mode a tap that did not start recording stops the running one.
            if (videoSection == 1) {
                tryStopVideoRecording();
            }
        } else if (pageMode == 1) {
            trackEvent(com.elnenor.camera21lite.R.string.拍照_点击快门);
            isTakingPhoto = true;
            // The device rotation is fixed at shutter time, so turning the phone later does not
            // change this shot.
            defaultRotation = deviceRotation;
            if (isCountdownActive()) {
                resetCameraMode();
            } else {
                // Fast capture always uses the delayed path with false. Otherwise a grid means
                // requestTakePicture, and no grid means the delayed path with true.
                if (showGrid) {
                    if (fastTaken) {
                        takePictureDelayed(false);
                    } else {
                        requestTakePicture();
                    }
                } else {
                    if (fastTaken) {
                        takePictureDelayed(false);
                    } else {
                        takePictureDelayed(true);
                    }
                }
                updateRecordState();
                resetBottomPanel();
            }
            warmUpBeautyShape();
            postBeautyShapeStyle(1);
        }
    }

    private boolean isCaptureLocked() {
        // fastTakeLocked overrides fastTaken and always reports unlocked.
        if (fastTakeLocked) return false;
        return fastTaken;
    }

    private void onShutterTapped() {
        focusView.setVisibility(View.GONE);
        exposureView.setVisibility(View.GONE);
        brightnessBar.applyVisibility(View.GONE);
        // A tap during a countdown cancels it instead of taking a picture.
        if (countdownValue != -1) {
            hideCountdown();
            return;
        }
        // Taps are ignored until a frame has arrived and the camera is open, and while the bottom
        // panel is busy or the tab panel is ready.
        if (hasFrame && isCameraOpened && !controlPanel.isBottomBusy() && !controlPanel.isTabPanelReady()) {
            if (pageMode != 2 && sTimerSeconds != 0) {
                startCountdown();
            } else if (pageMode == 2 && sVideoTimerEnabled && recordState == 0 && !isSectionRecording) {
                startCountdown();
            } else {
                takePhoto();
            }
        }
    }

    private void openAlbumPickPage() {
        trackEvent(com.elnenor.camera21lite.R.string.拍照_修图);
        HashMap<String, Object> map = new HashMap<>();
        pageSite.getSite().openAlbumPick(getContext(), map);
    }

    private void openCameraSitePage() {
        if (pageSite.getSite() != null) {
            trackEvent(com.elnenor.camera21lite.R.string.构图线_构图线列表页);
            // Cleared before onPageHide so the page does not restore itself on pause while the
            // other site is open.
            getIPageImpl().restoreOnPause = false;
            onPageHide();
            HashMap<String, Object> map = new HashMap<>();
            pageSite.getSite().openCameraSite(getContext(), map);
        }
    }

    private void openThemeArtPage() {
        if (pageSite.getSite() != null) {
            // Opens only when the parameters carry a theme art id. The same map is passed on
            // unchanged.
            if (dataParams != null && dataParams.containsKey("key_theme_art_id")) {
                prepareLeavePage();
                pageSite.getSite().openShopMain(getContext(), dataParams);
            }
        }
    }

    private void openShopDetailPage() {
        if (pageSite.getSite() != null) {
            prepareLeavePage();
            HashMap<String, Object> map = new HashMap<>();
            pageSite.getSite().openShopDetail(getContext(), map);
        }
    }

    private VideoBean buildVideoBean() {
        VideoBean bean = new VideoBean();
        bean.videoDuration = videoDuration;
        bean.video_ratio = getRatioMode(previewRatio);
        bean.videoSection = videoSection;
        // The remaining duration comes from the recorder, so the bean reflects the sections
        // already recorded.
        bean.leftDuration = recordController.getLeftDuration();
        return bean;
    }

    private void openMusicPanel() {
        trackEvent(com.elnenor.camera21lite.R.string.拍视频_音乐);
        getIPageImpl().restoreOnPause = false;
        isMusicPanelOpened = true;
        // The camera is released before the music panel takes over, and audio focus is requested
        // again for playback.
        release(false);
        initMusicScript();
        ensureMusicCallback();
        requestAudioFocus();
        // The panel is created once and reused. Each opening refreshes its theme and music and
        // unlocks its UI.
        if (musicPanel == null) {
            musicPanel = new MusicPanelView(getContext());
            musicPanel.setMediaPlayerHelper(mediaPlayer);
            musicPanel.setCameraMusicUICallback(musicCallback);
            LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(musicPanel, rlp);
        }
        musicPanel.setThemeAndMusic(themeMusicRes, currentMusic);
        musicPanel.setVisibility(VISIBLE);
        musicPanel.setUiLock(false);
        musicPanel.animateSlide(true);
        // The tab strip is hidden only when the page implementation is a CameraPageV3.
        if (pageSite.getIPageImpl() instanceof CameraPageV3) {
            ((CameraPageV3) pageSite.getIPageImpl()).setTabStripVisible(false);
        }
    }

    private void resetPreview() {
        scheduleDelayedStart();
    }

    private void openVideoImport() {
        trackEvent(com.elnenor.camera21lite.R.string.拍视频_导入);
        getIPageImpl().restoreOnPause = false;
        onPageHide();
        trackEvent(com.elnenor.camera21lite.R.string.导入视频_视频相册页);
        HashMap<String, Object> map = new HashMap<>();
        VideoBean videoBean = new VideoBean();
        videoBean.leftDuration = recordController.getLeftDuration();
        videoBean.video_ratio = getRatioMode(previewRatio);
        videoBean.videoDuration = videoDuration;
        videoBean.videoSection = videoSection;
        // Marks the bean as coming from the camera. Otherwise it holds the same values
        // buildVideoBean sets.
        videoBean.isFromCamera = true;
        map.put("key_camera_page_video_bean", videoBean);
        pageSite.getSite().openAlbumSingle(getContext(), map);
    }

}
