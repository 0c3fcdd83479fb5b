package com.elnenor.camera2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.IntRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.annotation.StringRes;
import com.elnenor.setting.AppUserModeListener;
import app.beauty.render.RenderManager;
import app.beauty.shape.ShapeContainer.ShapeEntry;
import app.beauty.shape.ShapeContainer.ShapeSpec;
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
import app.camera.ScreenRatio;
import app.camera.listener.CameraListener;
import app.camera.listener.Recordable;
import app.camera.listener.ResultCallback;
import app.util.VideoToolkit;
import app.camera.preview.CameraHandler;
import app.camera.preview.CameraThread;
import app.camera.settings.CameraSettings;
import app.camera.track.FaceTracker;
import app.camera.track.IntBufferConsumer;
import app.video.encode.BaseEncoder;
import app.media.video.info.BaseVideoInfo;
import app.share.ShareConfig;
import app.media.MediaPlayerController;
import app.media.RecordCallback;
import app.media.RecordController;
import app.nav.site.CameraSite;
import app.beauty.render.BeautyRenderView;
import app.render.BaseRenderView;
import app.render.RenderHelper;
import app.render.RenderTask;
import app.render.RenderThread;
import app.storage.AppPaths;
import app.util.format.TimeFormatter;
import app.video.encode.Mp4Muxer;
import cn.garmevio.framework.EventCenter;
import cn.garmevio.image.PocoFace;
import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.resource.BaseRes;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.statisticlibs.BeautyStat;
import cn.garmevio.tianutils.ShareData;
import com.elnenor.album.tool.ImageSaver;
import com.elnenor.album.ui.TipDialog;
import com.elnenor.beauty.data.IBeautyDataImpl;
import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.beauty.data.IShapeDataImpl;
import com.elnenor.beauty.data.MakeUpsData2;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.data.ShapeDataUtils;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.beautyShape.BeautyShapePanel;
import com.elnenor.camera.beautyShape.ShapeSPConfig;
import com.elnenor.camera.beautyShape.ShapeTabConfig;
import com.elnenor.camera.beautyShape.recycler.ThumbUtils;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterIndexMap;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.ui.GuidePreviewView;
import com.elnenor.camera.video.widget.VideoSettingView;
import com.elnenor.camera.widget.BrightnessSlider;
import com.elnenor.camera.widget.FilterPanelView;
import com.elnenor.camera.widget.MusicPanelView;
import com.elnenor.camera.widget.MusicScriptView;
import com.elnenor.camera.widget.PermissionOverlayView;
import com.elnenor.camera.widget.ValueBarView;
import com.elnenor.camera2.widget.SlidingTabLayout;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.facecache.FaceCache;
import com.elnenor.face.AbsFace;
import com.elnenor.framework.IPageHost;
import com.elnenor.framework.LiteFrameworkApp;
import com.elnenor.framework.BasePage2;
import com.elnenor.framework.MyApplication;
import com.elnenor.framework.SiteMarker;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.image.CameraImageBuilder;
import com.elnenor.image.FaceFilterData;
import com.elnenor.image.ImageData;
import com.elnenor.resource.ResType;
import com.elnenor.resource2.AbsBaseRes;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.ThemeFilterRes;
import com.elnenor.resource2.ThemeMusicRes;
import com.elnenor.resource2.cache.ThemeBelriNorManager;
import com.elnenor.resource2.cache.ThemeMusicManager;
import com.elnenor.resource2.data.IFilterRes;
import com.elnenor.resourceShop.ThemeItem;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.WatermarkManager;
import com.elnenor.setting.widget.UserModeDialog;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.statistics.PendingStats;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.tracker.TrackData;
import com.elnenor.utils.AnimationUtils2;
import com.elnenor.utils.AnimationUtils2;
import com.elnenor.utils.AnimatorUtils;
import com.elnenor.utils.CompatColorUtils;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.LogUtils;
import com.elnenor.utils.MediaUtils;
import com.elnenor.utils.RecordPermissionChecker;
import com.elnenor.utils.ScaleClickListener;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ShapeDrawables;
import com.elnenor.utils.ThreadPoolManager;
import com.elnenor.utils.ToastUtil;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.save.ExportParams;
import com.elnenor.video.save.VideoSaver;
import com.elnenor.video.view.VideoLoadingView;
import com.tencent.bugly.crashreport.CrashReport;
import filter.preset.FilterListFactory;
import java.net.URLEncoder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import app.camera.ShapeProvider;
import media.codec.MediaCodecListParser;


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
        public void run(RenderThread render, RenderManager manager) {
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
        public void run(RenderThread render, RenderManager manager) {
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
        public void run(RenderThread render, RenderManager manager) {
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
        public void run(RenderThread render, RenderManager manager) {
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
        public void run(RenderThread render, RenderManager manager) {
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
    private MusicCallback musicCallback;
    protected FrameLayout cameraContainer;
    protected String photoSavePath;
    private GyroTracker gyroTracker;
    protected String videoSavePath;
    private MediaPlayerController mediaPlayer;
    protected ImageView focusView;
    protected boolean isSaving;
    private MusicScriptView musicScriptView;
    protected ImageView exposureView;
    protected int previewWidth;
    private MusicPanelView musicPanel;
    protected BrightnessSlider brightnessBar;
    private MusicRes currentMusic;
    protected PermissionOverlayView cameraPermissionPanel;
    private ThemeMusicRes themeMusicRes;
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
    protected int musicSavedMaxSeconds;
    protected int musicSavedRecordMode = -1;
    private float[] focusArea = null;
    private int lastOrientation = -1;
    protected int filterId = -1;
    private int lastFilterId = -1;
    private int filterSwitchCount = 0;
    protected int beautyLevel = 1;
    protected int shapeId = -1;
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
    private int videoFrameRate = 18;
    // 1: starting a section, 5: recording
    private int recordState = 0;
    private ArrayList<VideoBean> videoBeans = new ArrayList<>();
    private int deletingIndex = -1;
    private boolean isSectionRecording = false;
    private volatile boolean isStopPending = false;
    protected int videoRatioType = 1;
    private int recordRotation = 0;
    /**
     * 屏幕矩形宽高比率
     */
    protected float screenRatio;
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
        initCameraView();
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
        AnimationUtils2.fadeView(volumeBar, 500L, 1500L, 1.0F, 0.0F, false, new Animation.AnimationListener() {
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
                if (cameraUiManager != null) {
                    cameraUiManager.setViewport(currentValue, targetValue);
                }
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isViewportAnimating = true;
                if (cameraUiManager != null) {
                    cameraUiManager.setViewport(initialValue, targetValue);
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
            cameraViews.loadingView.showMask();
            // The id toggles between 0 and 1. hasFrame is cleared, so the shutter stays ignored
            // until the new camera delivers a frame.
            cameraId = (cameraId == 0 ? 1 : 0);
            isFrontCamera = (cameraId == 1);
            hasFrame = false;
            previewHandler.switchCamera(cameraId);
            if (pageMode == 1) {
                BeautyStat.onClickByRes(getContext(), com.elnenor.camera21lite.R.string.拍照_切换前后镜头);
            } else if (pageMode == 2) {
                BeautyStat.onClickByRes(getContext(), com.elnenor.camera21lite.R.string.拍视频_切换前后镜头);
            }
        }
        // These run even without a camera handler. The id is then not toggled, but the current id
        // is still applied, saved and committed.
        cameraUiManager.setCameraId(cameraId);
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
                    beginRecordSection();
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
            BeautyStat.onClickByRes(getContext(), com.elnenor.camera21lite.R.string.拍照_点击快门);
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
        if (hasFrame && isCameraOpened && !(controlPanel.isTabPanelAnimating() || controlPanel.isFilterPanelAnimating()) && !controlPanel.isTabPanelReady()) {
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
        BeautyStat.onClickByRes(getContext(), com.elnenor.camera21lite.R.string.拍照_修图);
        HashMap<String, Object> map = new HashMap<>();
        pageSite.getSite().openAlbumPick(getContext(), map);
    }

    private void openCameraSitePage() {
        if (pageSite.getSite() != null) {
            BeautyStat.onClickByRes(getContext(), com.elnenor.camera21lite.R.string.构图线_构图线列表页);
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
                saveState();
                pageSite.getSite().openShopMain(getContext(), dataParams);
            }
        }
    }

    private void openShopDetailPage() {
        if (pageSite.getSite() != null) {
            saveState();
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
        bean.leftDuration = recordController.getMaxDuration();
        return bean;
    }

    private void openMusicPanel() {
        BeautyStat.onClickByRes(getContext(), com.elnenor.camera21lite.R.string.拍视频_音乐);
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
            musicPanelView = musicPanel = new MusicPanelView(getContext());
            musicPanel.setMediaPlayerHelper(mediaPlayer);
            musicPanel.setCameraMusicUICallback(musicUiCallback);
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
        BeautyStat.onClickByRes(getContext(), com.elnenor.camera21lite.R.string.拍视频_导入);
        getIPageImpl().restoreOnPause = false;
        onPageHide();
        BeautyStat.onClickByRes(getContext(), com.elnenor.camera21lite.R.string.导入视频_视频相册页);
        HashMap<String, Object> map = new HashMap<>();
        VideoBean videoBean = new VideoBean();
        videoBean.leftDuration = recordController.getMaxDuration();
        videoBean.video_ratio = getRatioMode(previewRatio);
        videoBean.videoDuration = videoDuration;
        videoBean.videoSection = videoSection;
        // Marks the bean as coming from the camera. Otherwise it holds the same values
        // buildVideoBean sets.
        videoBean.isFromCamera = true;
        map.put("key_camera_page_video_bean", videoBean);
        pageSite.getSite().openAlbumSingle(getContext(), map);
    }
    protected static int musicId = -1;
    //保存在获取视频帧时的中间画面
    protected Bitmap previewBitmap;
    private float focusY;
    protected Timer timer;
    private MusicCallback musicUiCallback;
    private CloseListener musicScriptCallback;
    protected BeautyRenderView beautyRenderView;
    private MediaPlayerController musicPlayer;
    private MusicScriptView musicScriptPanel;
    private MusicPanelView musicPanelView;
    protected CameraUiManager cameraUiManager;
    private int musicSeekPosition;
    protected String deviceModel;
    private int musicDuration;
    protected CameraHeadController headPanel;
    public boolean isActive;
    private boolean hasTouchFocus;
    public boolean isRecording;
    private LinearLayout bottomBar;
    private LinearLayout bottomBar2;
    protected boolean isFrontFacing;
    private View.OnTouchListener shutterButtonTouchListener;
    private PatchGuideView.PatchActionListener patchGuideListener;
    private TextView timerText;
    protected RecordController videoRecorder;
    private boolean whereCome;
    protected boolean defaultVignette;
    protected boolean blurEnabled;
    protected int previewHeight;
    protected int layoutWidth;
    protected int layoutHeight;
    protected int cameraBaseRotation;
    protected int layoutTop;
    private int deviceOrientation;
    protected int bottomMaskHeight;
    protected int displayRotation;
    protected boolean cropEnabled = false;
    protected boolean isPreviewEnabled = true;
    protected boolean isCameraReady = true;
    protected boolean tapToShoot = false;
    protected boolean isAutoFocus = true;
    protected int lastCameraMode = 1;
    private float[] beautyUiValues = null;
    private int lastFilterIndex = -1;
    protected int frameRatioType = 1;
    protected boolean isFilterChanging = false;
    protected boolean beautyRunning = false;
    protected boolean isAutoFocusing = false;
    protected int captureMode = -1;
    private int previewPatchDegree = 0;
    private int picturePatchDegree = 0;
    //多次旋转角度
    private int patchCount = 0;
    protected int filterIndex = 0;
    /**
     * 视频文件索引
     */
    private int videoIndex = -1;
    private boolean isDeleting = false;
    private float cachedRatio = 0.0F;
    //拍摄模式下，最大录制时间
    protected int maxRecordSeconds = 10;
    protected int minRecordSeconds = 4;
    protected int musicRecordMode = 1;

    private void layoutPreview()
    {
        // When recording is not allowed, the frame ratio type is forced to 1, so the 4:3 ratio below always
        // applies.
        if( !isRecordingAllowed() )
        {
            frameRatioType = 1;
        }
        float ratio = 4 / 3f;
        if( frameRatioType == 0 )
        {
            if( cropEnabled )
            {
                ratio = screenRatio;
            }
            else
            {
                ratio = 16 / 9f;
            }
        }
        //1:1 时预览区域为正方形，其余沿用上面的比例
        float maskRatio;
        // For frame ratio type 2 the mask is square while the camera ratio stays 4:3.
        if( frameRatioType == 2 )
        {
            maskRatio = 1.0f;
        }
        else
        {
            maskRatio = ratio;
        }
        applyAspectRatio( ratio, maskRatio );
        Rect rect = ScreenRatio.getMaskRect( maskRatio );
        layoutWidth = rect.right - rect.left;
        layoutHeight = rect.bottom - rect.top;
        cameraBaseRotation = rect.top - displayRotation;
        this.cameraViews.loadingView.animateToRatio( maskRatio );
        applyPreviewFilter();
        layoutTop = rect.top;
        // Whatever the mask does not cover below the preview is left for the bottom controls. For
        // example, 2340 minus a rect bottom of 1800 leaves 540.
        bottomMaskHeight = ShareData.m_screenRealHeight - rect.bottom;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cameraViews.container.getLayoutParams();
        if( params != null )
        {
            params.width = layoutWidth;
            params.height = layoutHeight;
            params.setMargins( rect.left, rect.top, rect.right, rect.bottom );
            cameraViews.container.requestLayout();
            cameraViews.panel.requestLayout();
        }
        if( controlPanel.getPaddingBottom() != 0 )
        {
            controlPanel.setPadding( 0, 0, 0, 0 );
        }

        if( cameraUiManager != null )
        {
            cameraUiManager.setPreviewSize( layoutTop, bottomMaskHeight );
            cameraUiManager.setDisplayMode( frameRatioType );
        }
        updateFilterBar( frameRatioType );
        getIPageImpl().updateTabColors();
    }

    private void syncFilterHeadState()
    {
        if( filterItems != null && filterItems.size() > 0 )//同步滤镜列表显示状态
        {
            // The head item is looked up by the uri -13. Only a HeadItemInfo receives the blur and
            // vignette state.
            FilterAdapter.ItemInfo headItem = FilterListFactory.findItemByUri( getContext(), filterItems, -13 );
            if( headItem != null && headItem instanceof FilterAdapter.HeadItemInfo )
            {
                ( (FilterAdapter.HeadItemInfo) headItem ).isSelectBlur = blurEnabled;
                ( (FilterAdapter.HeadItemInfo) headItem ).isSelectDark = defaultVignette;
            }
        }
    }

    /**
     * 保存视频
     */
    private void saveRecordedVideo()
    {
        releaseImageSaver();
        releaseRecordManager();
        // The encoder is paused and detached before export, then cleared so it is not released a
        // second time.
        if( this.beautyRenderView != null )
        {
            this.beautyRenderView.pause();
            this.beautyRenderView.detach();
            this.beautyRenderView = null;
        }
        // The output file is named after the current time in milliseconds.
        final String savePath = AppPaths.getVideoTempFilePath( System.currentTimeMillis() + ".mp4" );
        ExportParams params = VideoToolkit.buildExportTask( videoBeans, new Point( ShareData.m_screenWidth, ShareData.m_screenHeight ) );
        // When no export parameters can be built from the segments, nothing is exported and no
        // listener callback runs.
        if( params == null )
        {
            return;
        }
        params.needSave = true;
        params.outputPath = savePath;
        // The same videoFrameRate value is passed to the recorder's setBitRate when recording
        // starts.
        params.frameRate = videoFrameRate;
        VideoToolkit.exportWithListener( getContext(), params, new VideoSaver.SaveCallback()
        {
            @Override
            public void onCancel()
            {
                onVideoSaveCancelled();
            }

            @Override
            public void onFinish()
            {
                onVideoSaved();
                // musicId is static, so this reset is seen by every page instance.
                musicId = 0;
                if( pageSite.getSite() != null )
                {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put( "video_save_path", savePath );
                    pageSite.getSite().openCommunity( getContext(), map );
                }
            }

            @Override
            public void onProgress( float progress )
            {
                if( progressView != null )
                {
                    // Progress arrives on a 0 to 100 scale and the view takes a fraction, so 50
                    // becomes 0.5.
                    progressView.setProgress( progress / 100.0F );
                }
            }

            @Override
            public void onStart()
            {
            }
        } );
    }

    private void updateRecordState()
    {
        // Nothing changes during a countdown, while a preview is shown, or after a fast capture.
        if( !isCountdownActive() && !hasPreview && !fastTaken )
        {
            if( controlPanel.isTabPanelShowing() || controlPanel.isFilterPanelShowing() )
            {
                headPanel.setBasicLayoutVisible( false );

            }
            else
            {
                cameraUiManager.setInteractive( false );
            }
        }
    }


    /**
     * 回到拍摄模式
     */
    private void resetPictureIndex()
    {
        headPanel.hideMainLayout();
        captureMode = 0;
        showPatch( captureMode );
    }

    /**
     * 绑定相机内部监听
     */
    private void bindCameraIntListener()
    {
        CameraHandler cameraHandler = getCameraHandler();
        if( cameraHandler != null )
        {
            cameraHandler.queryValue( new ResultCallback<Integer>()
            {
                @Override
                public void onResult( Integer integer )
                {
                    // The value arrives asynchronously. A null Integer would throw here when it is
                    // unboxed.
                    previewPatchDegree = integer;
                }
            } );
        }
    }

    private void scheduleDelayedStart()
    {
        postDelayedTask( () -> applyBeautyShape(), 0L );
    }

    private void applyCaptureMode()
    {
        // Pending photo and video stats are cleared before either mode is set up.
        PendingStats.setCameraInfo( (MyBeautyStat.SaveInfo) null );
        PendingStats.setVideoInfo( (MyBeautyStat.SaveInfo) null );
        if( pageMode == 2 ) //视频拍摄
        {
            initCameraView();
            initRecorder();
            setRecordManagerVideoSize( false );
            // The recorder takes milliseconds, so 10 seconds becomes 10000.
            setRecordManagerDuration( maxRecordSeconds * 1000 );
            if( videoBeans != null && videoBeans.size() > 0 )
            {
                videoIndex = getVideoIndexByList();
                restoreVideoProgress();
            }
        }
        else if( pageMode == 1 ) //图片拍摄
        {
            if( !TextUtils.isEmpty( deviceModel ) && deviceModel.equals( "NEXUS 6P" ) && TagMgr.CheckTag( getContext(), "camera_page_auto_patch_flag" ) )
            {
                // The auto patch flag is applied and saved only when filterIndex is not 8.
                if( filterIndex != 8 )
                {
                    isPatchAutoApplied = true;
                    TagMgr.SetTag( getContext(), "camera_page_auto_patch_flag" );
                    TagMgr.getInstance().Save( getContext() );
                }
            }
            // Entering photo mode discards any recorded video segments.
            deleteVideoSegments();
            if( filterIndex == 8 )
            {
                openCameraSitePage();
            }
        }
    }

    private void resetCameraMode()
    {
        CameraHandler cameraHandler = getCameraHandler();
        if( cameraHandler != null )
        {
            cameraHandler.setZoom( 0 );
        }
    }

    private void requestTakePicture()
    {
        LogUtils.logError( "onTakenPicture" );
        System.currentTimeMillis();
        // The camera is marked busy before the zoom request is made.
        cameraBusy.set( true );
        CameraHandler cameraHandler = getCameraHandler();
        if( cameraHandler != null )
        {
            cameraHandler.setZoom( 3 );
        }
    }

    private void layoutPreviewByRatio()
    {
        float ratio;
        //超过 16:9 的预览比例按屏幕比例显示
        if( previewRatio > 1.7777777777f )
        {
            ratio = screenRatio;
            previewRatio = ratio;
        }
        else
        {
            ratio = 1.7777777777f;
        }
        // A cached ratio taller than 16:9 also switches the camera ratio to the screen ratio.
        if( cachedRatio > 0 && cachedRatio > 1.7777777777f )
        {
            ratio = screenRatio;
        }
        // the camera takes the 16:9 (or screen) ratio, the mask and the video keep the chosen one
        float videoRatio = previewRatio;
        applyAspectRatio( ratio, previewRatio );
        previewRatio = videoRatio;
        Rect rect = ScreenRatio.getMaskRect( previewRatio );
        layoutWidth = rect.right - rect.left;
        layoutHeight = rect.bottom - rect.top;
        cameraBaseRotation = rect.top - displayRotation;
        this.cameraViews.loadingView.animateToRatio( previewRatio );
        applyPreviewFilter();
        layoutTop = rect.top;
        bottomMaskHeight = ShareData.m_screenRealHeight - rect.bottom;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cameraViews.container.getLayoutParams();
        if( params != null )
        {
            params.width = layoutWidth;
            params.height = layoutHeight;
            params.setMargins( rect.left, rect.top, rect.right, rect.bottom );
            cameraViews.container.requestLayout();
            cameraViews.panel.requestLayout();
        }
        // Panels that were waiting for the padding to be cleared are shown again only when new
        // music or a new filter is pending.
        if( controlPanel.getPaddingBottom() != 0 )
        {
            controlPanel.setPadding( 0, 0, 0, 0 );
            if( controlPanel.hasNewMusic() )
            {
                controlPanel.postTabPanelVisibility( true, true );
            }
            if( controlPanel.hasNewFilter() )
            {
                controlPanel.postFilterVisibility( true, true );
            }
        }

        if( cameraUiManager != null )
        {
            cameraUiManager.setPreviewSize( layoutTop, bottomMaskHeight );
            cameraUiManager.setStage( videoRatioType );
        }
        updateFilterBar( frameRatioType );
        updateHintTextColor();
        getIPageImpl().updateTabColors();

    }

    private void goBack()
    {
        pageSite.getSite().exitWithConfirm( getContext(), null, true );
    }

    private void pauseBackgroundMusic()
    {
        if( isPreviewReady() )
        {
            // The script view takes precedence, and the player is paused only when there is no
            // script view.
            if( musicPanelView != null )
            {
                musicPanelView.stopPlayback();
            }
            else if( musicPlayer != null )
            {
                musicPlayer.pausePlayback();
            }
        }
    }

    /**
     * 更新音频区间
     */
    private void updateMusicSegment()
    {
        if( this.musicRecordMode == 2 )
        {
            if( currentMusic == null )
            {
                return;
            }
            if( musicPlayer != null && !musicPlayer.getPath().equals( currentMusic.getMp3Res() ) )
            {
                musicPlayer.setDataSource( currentMusic.getMp3Res() );
            }
            // The cast applies before the division, so the duration is truncated to int and then
            // integer-divided by 1000.
            MusicRes.MusicNode musicNode = currentMusic.getNodeByTime( (int) currentMusic.getDuration() / 1000 );
            if( musicNode != null )
            {
                // The node for segment videoIndex + 1 is used, so with no segments (index -1) the
                // first node is taken. The length check keeps get() from going out of range.
                if( videoIndex + 1 < musicNode.m_node_length && musicNode.m_node_item.get( videoIndex + 1 ) != null )
                {
                    MusicRes.MusicNode.NodeItem nodeItem = musicNode.m_node_item.get( videoIndex + 1 );
                    if( nodeItem != null )
                    {
                        // Node times are scaled by 1000 and truncated, so 1.5 becomes 1500.
                        musicSeekPosition = (int) ( nodeItem.m_start_time * 1000 );
                        musicDuration = (int) ( nodeItem.m_delay_time * 1000 );
                        if( nodeItem.m_tips != null )
                        {
                            // Escaped line-break markup in the tips is turned into real newlines
                            // for display.
                            cachedTitle = nodeItem.m_tips.replaceAll( "&lt;br rel=auto&gt;", "\n" );
                        }
                    }
                    setRecordManagerDuration( musicDuration );
                }
            }
        }
        else if( this.musicRecordMode == 3 )
        {
            if( currentMusic != null )
            {
                if( musicPlayer != null && !musicPlayer.getPath().equals( currentMusic.getMp3Res() ) )
                {
                    musicPlayer.setDataSource( currentMusic.getMp3Res() );
                }
            }

            if( minRecordSeconds == 1 )
            {
                if( videoIndex == -1 )
                {
                    musicSeekPosition = 0;
                    musicDuration = maxRecordSeconds * 1000;
                    setRecordManagerDuration( musicDuration );
                }
                else if( videoRecorder != null )
                {
                    // Later segments in free mode start the music where the used time ends. With
                    // maxRecordSeconds 10 and 6000 ms still left, playback starts at 4000 ms.
                    musicSeekPosition = (int) ( maxRecordSeconds * 1000 - videoRecorder.getMaxDuration() );
                    musicDuration = maxRecordSeconds * 1000;
                    setRecordManagerDuration( videoRecorder.getMaxDuration() );
                }
            }
            else if( minRecordSeconds == 2 || minRecordSeconds == 4 || minRecordSeconds == 6 )
            {
                // If normalizeMode returns 0, times becomes Infinity, and the int casts below
                // saturate to Integer.MAX_VALUE.
                float times = ( 1f / normalizeMode( controlPanel.videoSettingPanel.getSection() ) );

                if( videoIndex == -1 )
                {
                    musicSeekPosition = 0;
                    // The music window is the record limit scaled by times. With times 0.5 and 10
                    // seconds this is 5000 ms, while the recorder still gets the full 10000 ms.
                    musicDuration = (int) ( times * maxRecordSeconds * 1000 );
                    setRecordManagerDuration( maxRecordSeconds * 1000 );
                }
                else
                {
                    int total = 0;
                    if( videoBeans != null && videoBeans.size() > 0 )
                    {
                        for( VideoBean bean : videoBeans )
                        {
                            total += bean.leftDuration;
                        }
                    }
                    // The music resumes at the sum of every recorded segment's leftDuration. An
                    // empty list starts it at 0.
                    musicSeekPosition = total;
                    musicDuration = (int) ( times * maxRecordSeconds * 1000 );
                    setRecordManagerDuration( maxRecordSeconds * 1000 );
                }
            }
        }
    }

    /**
     * 视频录制开始
     */
    private void startRecording()
    {
        // Audio focus is requested before the frame check, so it is taken even when recording does
        // not start.
        requestAudioFocus();
        if( !hasFrame )
        {
            return;
        }
        if( videoRecorder != null )
        {
            try
            {
                animateTips( false );
                setControlsVisible( true );
                setRecordManagerVideoSize( false );
                // The music player is created on demand so that the seek below has a target.
                if( this.musicPlayer == null )
                {
                    initCameraView();
                }
                musicPlayer.seekTo( musicSeekPosition );
                videoRecorder.setFrontCamera( isSidewaysRotation() );
                videoRecorder.setBitRate( videoFrameRate );
                videoRecorder.startRecording();
            }
            catch( Throwable t )
            {
                CrashReport.postCatchedException( t );
                t.printStackTrace();
            }
        }
        // The start toast is shown only before the first segment exists.
        if( !hasVideoBeans() )
        {
            showToastById( R.string.拍视频_开始录制 );
        }
        warmUpBeautyShape();
    }

    /**
     * 暂停播放背景音乐
     */
    private void pausePlayback()
    {
        pauseBackgroundMusic();
    }

    private void warmUpBeautyShape()
    {
        // The save runs on the pool thread using the application context, so the task does not
        // hold this view's context.
        Runnable thread = new Runnable()
        {
            @Override
            public void run()
            {
                BeautyShapeManager.getInstance().save( LiteFrameworkApp.getLiteApp().getApplicationContext() );
            }
        };
        ThreadPoolManager.getInstance().execute( thread );
    }

    private void releaseAudioManager()
    {
        // Focus is abandoned before the manager reference is dropped.
        abandonAudioFocus();
        if( audioManager != null )
        {
            audioManager = null;
        }

    }

    @Nullable
    private CameraHandler getCameraHandler()
    {
        RenderHelper renderer = getRenderHelper();
        if( renderer != null )
        {
            return renderer.getCamera();
        }
        return null;
    }

    @NonNull
    private Point getCameraPreviewSize()
    {
        CameraThread cameraThread = getCameraThread();
        Point size = null;
        if( cameraThread != null )
        {
            Camera.Parameters parameters = cameraThread.getParameters();
            Camera.Size picSize = parameters != null ? parameters.getPreviewSize() : null;
            if( picSize != null )
            {
                size = new Point( picSize.width, picSize.height );
            }
        }
        // When the camera thread or its parameters are unavailable, the stored preview size is
        // returned, so the result is never null.
        if( size == null )
        {
            size = new Point( previewWidth, previewHeight );
        }
        return size;
    }

    @Nullable
    private CameraThread getCameraThread()
    {
        RenderHelper renderer = getRenderHelper();
        if( renderer != null )
        {
            return renderer.getCameraThread();
        }
        return null;
    }

    private CameraPageV3 getIPageImpl()
    {
        // This throws ClassCastException when the page implementation is not a CameraPageV3.
        return (CameraPageV3) pageSite.getIPageImpl();
    }

    //处理校正引导页的点击事件
    private PatchGuideView.PatchActionListener getPatchClickListener()
    {
        // The listener is built once and reused on every later call.
        if( patchGuideListener == null )
        {
            patchGuideListener = new PatchGuideView.PatchActionListener()
            {
                @Override
                public void onPatchAction( PatchGuideView guideView, View from, int type )
                {
                    switch( type )
                    {
                        case 0:
                        {
                            if( from.getId() == R.id.tv_cancel_delete )
                            {
                                resetPhotoPreview();
                            }
                            else if( from.getId() == R.id.tv_confirm_delete )
                            {
                                cameraUiManager.setVisible( true );
                                captureMode = 1;
                                showPatch( captureMode );
                            }
                            break;
                        }
                        // Types 1 and 4 share handling; the rotate button re-reads the preview
                        // patch degree from the camera.
                        case 1:
                        case 4:
                        {
                            if( from.getId() == R.id.tv_patch_rotate )
                            {
                                bindCameraIntListener();
                            }
                            else if( from.getId() == R.id.tv_patch_ok )
                            {
                                releaseFrameworkContext();
                                controlPanel.shutterButton.setVisibility( VISIBLE );
                                isAutoFocusing = true;
                                sendDelayedMessage( 18, 0L );
                            }
                            break;
                        }
                        case 2:
                        case 5:
                        {
                            if( from.getId() == R.id.tv_cancel_delete )
                            {
                                if( guideView.picView != null )
                                {
                                    // Each cancel tap turns the preview a further quarter turn,
                                    // cycling 0, 90, 180, 270 and back to 0.
                                    patchCount = ( patchCount + 90 ) % 360;
                                    guideView.picView.setRotation( patchCount );
                                }
                            }
                            else if( from.getId() == R.id.tv_confirm_delete )
                            {
                                // Types 2 and 5 save the rotation the same way. Only type 2 also
                                // switches the camera before advancing to the next step.
                                if( type == 2 )
                                {
                                    // The tapped rotation is combined with the stored picture
                                    // patch degree, and the sum becomes the new picture patch
                                    // degree. For example, 90 tapped on top of a stored 270 stores
                                    // 0.
                                    patchCount = ( patchCount + getPicturePatchDegree() ) % 360;
                                    picturePatchDegree = patchCount;
                                    savePatchDegree();
                                    releaseFrameworkContext();
                                    switchCamera();
                                    captureMode++;
                                    showPatch( captureMode );
                                }
                                else
                                {
                                    patchCount = ( patchCount + getPicturePatchDegree() ) % 360;
                                    picturePatchDegree = patchCount;
                                    savePatchDegree();
                                    captureMode++;
                                    showPatch( captureMode );
                                }
                            }
                            break;
                        }
                        case 3:
                        {
                            if( from.getId() == R.id.tv_cancel_delete )
                            {
                                resetPhotoPreview();
                            }
                            else if( from.getId() == R.id.tv_confirm_delete )
                            {
                                previewBitmap = null;
                                captureMode++;
                                showPatch( captureMode );
                            }
                            break;
                        }
                        case 6:
                        {
                            resetPhotoPreview();
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
        }

        return patchGuideListener;
    }

    private int getPictureDegree()
    {
        int rotate = defaultRotation;
        int patchDegree = getPicturePatchDegree();
        if( isFrontFacing )
        {
            // Java's % keeps the dividend's sign, so the front-camera angle is first folded into
            // 0..359 and then mirrored with 360 minus it. With deviceOrientation 0 and
            // defaultRotation 90 this gives 90, then 270; a patch degree of 90 then yields (270 -
            // 90 + 360) % 360 = 180.
            rotate = ( ( deviceOrientation + rotate ) % 360 );
            rotate = ( 360 - rotate ) % 360;
            if( patchDegree != 0 )
            {
                // Adding 360 before the modulo keeps the result non-negative for any patch degree
                // below 360; for example, rotate 0 with patch 90 gives 270, not -90.
                rotate = ( rotate - patchDegree + 360 ) % 360;
            }
        }
        else
        {
            if( patchDegree != 0 )
            {
                // The back camera adds the patch instead of subtracting it, so 90 + 90 gives 180
                // and 90 + 270 wraps to 0.
                rotate = ( rotate + patchDegree ) % 360;
            }
        }
        return rotate;
    }

    private int getPictureFlip()
    {
        // The picture is flipped only when the camera is ready and front facing.
        boolean hasFront = isCameraReady && isFrontFacing;
        return hasFront ? 1 : 0;
    }

    private float getPictureOffsetY()
    {
        // The 1F forces float division. When previewHeight is 0 this yields Infinity or NaN
        // instead of throwing.
        return ( cameraBaseRotation * 1F / previewHeight );
    }

    private float getPictureRatio()
    {
        // Ratio type 2 is square, type 1 is 4:3, and type 0 is 16:9 unless crop is enabled, in
        // which case it follows the full screen.
        if( frameRatioType == 2 )
        {
            return 1.0f;
        }
        if( frameRatioType == 1 )
        {
            return 4 / 3f;
        }
        if( frameRatioType == 0 )
        {
            if( cropEnabled )
            {
                // The float cast avoids integer division; a 2340 by 1080 screen gives about 2.17
                // instead of 2.
                return ( ((float) ShareData.m_screenRealHeight ) / ShareData.m_screenRealWidth );
            }
            return 16f / 9f;
        }
        // Ratio types other than 0, 1 and 2 give a ratio of 0.
        return 0.0f;
    }

    private int getPictureRotate()
    {
        // Front and back turn in opposite directions. With patch 0 the front gives 90 and the back
        // gives 270. With patch 90 both give 180. The extra 360 keeps the back value non-negative.
        return isFrontFacing ? ( ( getPicturePatchDegree() + 90 ) % 360 ) : ( ( 270 - getPicturePatchDegree() + 360 ) % 360 );
    }

    protected static int cameraId = 1;
    protected static String flashMode = "off";
    protected static String backFlashMode = "off";
    protected int displayMode;
    private int videoFrameHeight;
    protected int btnRotationEnd;
    protected int btnRotationStart;
    protected int rotation;
    protected FrameLayout cameraLayout;
    protected String lineMaskRes;
    protected String guideRes;
    protected boolean lineMaskShown;
    protected int cameraState;
    private MusicScriptView musicBottomPanel2;
    public boolean hideAlbumPicker;
    public boolean hideVideoAdd;
    protected float previewScale;
    public boolean isEmbedded;
    protected BeautyLevelCallback beautyProcessor;
    private TextView tvTips;
    protected BeautyDataCallback beautyCallback;
    protected ShapeDataCallback shapeDataCallback;
    private boolean hasStopPlayerMusic;
    protected FilterIndexMap filterUriIndex;
    private boolean filterSelStateShown;
    protected int display;
    private boolean recordFinished;
    private boolean wasMusicActive;
    private CompleteCallback backClickListener;
    private int videoFrameWidth;
    protected boolean pictureRotateFixed = true;
    protected boolean hasAwaitFastTaken = false;
    protected boolean isMirror = false;
    protected int lastPageMode = 1;
    protected int enabledModes = 3;
    protected int beautyFlag = -1;
    @Size(2L)
    private int[] exposureRange = {Integer.MAX_VALUE, Integer.MAX_VALUE};
    protected boolean exiting = false;
    protected boolean cropping = false;
    protected boolean communityOpened = false;
    protected boolean hasBelriNor = false;
    private boolean filterTipsVisible;
    private boolean autoAdvance;

    private interface BitmapCallback {
        /**
         * Bitmap就绪
         */
        @MainThread
        void onBitmapReady(Bitmap bitmap);

        /**
         * 准备阶段
         */
        @MainThread
        void prepare();
    }

    /**
     * 根据屏幕方向计算拍照旋转角度，前置摄像头横屏时额外旋转180度
     */
    private int getPictureScreenRotate() {
        // Example: displayMode 1 gives (360 - 90) % 360 = 270; for a front camera with
        // pictureRotateFixed false, 270 is not a multiple of 180, so it becomes (270 + 180) % 360
        // = 90. displayMode 0 gives 0, which is never flipped.
        int degree = (360 - displayMode * 90 % 360) % 360;
        if (isFrontFacing && !pictureRotateFixed && degree % 180 != 0) {
            degree += 180;
            degree %= 360;
        }
        return degree;
    }

    private int getPreviewPatchDegree() {
        int id = cameraId;
        if (id == 0) {
            return CameraConfig.GetTagIntValue(getContext(), "previewPatch_0");
        }
        if (id == 1) {
            return CameraConfig.GetTagIntValue(getContext(), "previewPatch_1");
        }
        // Camera ids other than 0 and 1 get a fixed 90-degree preview patch, while
        // getPicturePatchDegree returns 0 for them.
        return 90;
    }

    @Nullable
    private RenderHelper getRenderHelper() {
        BeautyRenderView host = beautyRenderView;
        if (host != null) {
            return host.getRenderHelper();
        }
        return null;
    }

    @Nullable
    private RenderThread getRenderThread() {
        RenderHelper renderHelper = getRenderHelper();
        if (renderHelper != null) {
            return renderHelper.getRenderThread();
        }
        return null;
    }

    @Nullable
    private SlidingTabLayout getScrollTabView() {
        // The page implementation must be a CameraPageV3; any other type throws
        // ClassCastException.
        return ((CameraPageV3) pageSite.getIPageImpl()).getSlidingTabLayout();
    }

    private int getVideoIndexByList() {
        ArrayList<VideoBean> beans = this.videoBeans;
        // An empty list gives -1, the same as a null one.
        return beans != null ? beans.size() - 1 : -1;
    }

    private void clearFilterItems() {
        filterItems = null;
        FilterIndexMap adapter = this.filterUriIndex;
        if (adapter != null) {
            adapter.reset();
        }
    }

    private void releaseImageSaver() {
        MediaPlayerController surface = musicPlayer;
        if (surface != null) {
            surface.release();
            musicPlayer = null;
        }
    }

    private void releaseRecordManager() {
        RecordController recorder = this.videoRecorder;
        if (recorder != null) {
            // Order matters: the executor stops and the handler and prepare listener are detached
            // before release, so no callback reaches this view from a released recorder. Nulling
            // the field makes a second call a no-op.
            recorder.shutdownExecutor();
            this.videoRecorder.setHandler((Handler) null);
            this.videoRecorder.onPrepared((BaseEncoder) null);
            this.videoRecorder.release();
            this.videoRecorder = null;
        }
    }

    private void removeCameraView() {
        PermissionOverlayView panel = cameraPermissionPanel;
        if (panel != null) {
            cameraLayout.removeView(panel);
            // The callback is cleared after the panel leaves the layout, so the panel no longer
            // refers back to this page.
            cameraPermissionPanel.setCameraPermissionCallback(null);
            cameraPermissionPanel = null;
        }
    }

    /**
     * 正在播放音乐时申请临时音频焦点
     */
    private void requestAudioFocus() {
        // Any earlier focus is dropped first so requests do not stack. Focus is only taken when
        // other music is already playing, using the music stream with transient gain.
        initAudioFocus();
        abandonAudioFocus();
        wasMusicActive = audioManager.isMusicActive();
        if (wasMusicActive) {
            hasAudioFocus = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    /**
     * 根据已录制的视频片段恢复进度条与录制状态
     */
    private void restoreVideoProgress() {
        // videoIndex must be a valid index into videoBeans here, because leftDuration is read from
        // that entry below. With no segments, only the music state is restored.
        if (videoBeans.size() != 0 && videoIndex >= 0) {
            ArrayList<Float> list = new ArrayList<>();
            int size = videoBeans.size();
            for (int index = 0; index < size; index++) {
                VideoBean bean = videoBeans.get(index);
                // Each entry is one segment's share of the progress bar. When musicRecordMode is 2,
                // every segment gets an equal 1/section share. Otherwise the share is its duration
                // over videoDuration * 1000, for example 2500 over 10 * 1000 = 0.25. The 1.0F
                // keeps the division in floating point.
                list.add(Float.valueOf(musicRecordMode == 2 ? 1.0F / controlPanel.videoSettingPanel.getSection()
                        : bean.duration * 1.0F / (bean.videoDuration * 1000)));
            }
            controlPanel.videoSettingPanel.setProgress(list);
            if (minRecordSeconds == 1) {
                controlPanel.shutterButton.setProgress(list);
            }
            // The recorder's limit is the time left after the segment at videoIndex, so the next
            // recording cannot pass the total.
            videoRecorder.setMaxDuration(videoBeans.get(videoIndex).leftDuration);
            recordFinished = isVideoFull();
            if (recordFinished) {
                setRecordCompleteState(true);
            } else {
                setRecordButtonState(false);
            }
        } else if (currentMusic != null) {
            updateMusicSegment();
        }
        setUserModeLayoutClickable(!hasVideoBeans());
    }

    /**
     * 切换拍照/视频模式时，恢复教学线或音乐面板
     */
    private void updateTabPanels() {
        int mode = pageMode;
        if (mode == 1) {
            if (hasMusic) {
                setMusicActive(false);
            }
            if (hasBelriNor && belriNor != null) {
                setBelriNorActive(true);
            } else {
                if (!hasBelriNor) {
                    BelriNorRes res = belriNor;
                    if (res != null) {
                        applyBelriNor(res, false);
                        // Applying the saved teach line sets up its own panel, so the default
                        // panel below is skipped. The music branch returns early for the same
                        // reason.
                        return;
                    }
                }
                CameraBottomController panel = this.controlPanel;
                if (panel != null) {
                    panel.setPanelTypeVisible(true, 3);
                }
            }
        } else if (mode == 2) {
            if (hasBelriNor) {
                setBelriNorActive(false);
            }
            if (hasMusic && currentMusic != null) {
                setMusicActive(true);
            } else {
                if (!hasMusic) {
                    MusicRes res = currentMusic;
                    if (res != null) {
                        applyMusic(res, themeMusicRes);
                        return;
                    }
                }
                CameraBottomController panel = this.controlPanel;
                if (panel != null) {
                    panel.setPanelTypeVisible(true, 4);
                }
            }
        }
    }

    private void applyRenderCallbacks() {
        BeautyDataCallback beauty = this.beautyCallback;
        if (beauty != null) {
            BeautyRenderView host = beautyRenderView;
            if (host != null) {
                // Each task is handed over with its own getType value.
                host.postAt(beauty.getType(), this.beautyCallback);
            }
        }
        ShapeDataCallback shape = this.shapeDataCallback;
        if (shape != null) {
            BeautyRenderView host = beautyRenderView;
            if (host != null) {
                host.postAt(shape.getType(), this.shapeDataCallback);
            }
        }
    }

    /**
     * 按摄像头保存预览与拍照补偿角度
     */
    private void savePatchDegree() {
        // Only camera ids 0 and 1 have stored patch keys. For any other id nothing is written, but
        // the config is still saved.
        int id = cameraId;
        if (id == 0) {
            CameraConfig.setTagInt(getContext(), "previewPatch_0", previewPatchDegree);
            CameraConfig.setTagInt(getContext(), "picturePatch_0", picturePatchDegree);
        } else if (id == 1) {
            CameraConfig.setTagInt(getContext(), "previewPatch_1", previewPatchDegree);
            CameraConfig.setTagInt(getContext(), "picturePatch_1", picturePatchDegree);
        }
        CameraConfig.getInstance().Save(getContext());
    }

    /**
     * 保存当前相机、滤镜与美颜状态
     */
    private void saveState() {
        saveCameraId();
        saveFlashMode();
        savePreviewRatio();
        saveVideoSettings();
        saveFastTaken();
        saveTouchTaken();
        saveBeautyParams();
        saveFilterId();
        // The temporary filter and beauty values are only written while beautyRunning is set.
        // setData clears it, so a fresh page starts without them.
        if (beautyRunning) {
            FilterRes alphaFilter = this.currentFilter;
            putSiteValue("camera_preview_back_filter_alpha", Integer.valueOf(alphaFilter != null ? alphaFilter.getAlpha() : filterAlpha));
            FilterRes darkFilter = this.currentFilter;
            putSiteValue("camera_preview_back_filter_isDark", Boolean.valueOf(darkFilter != null && darkFilter.hasVignette()));
            FilterRes blurFilter = this.currentFilter;
            putSiteValue("camera_preview_back_filter_isBlur", Boolean.valueOf(blurFilter != null && blurFilter.isBlur()));
            putSiteValue("camera_preview_temp_data_style", Integer.valueOf(BeautyShapeManager.getInstance().getShapeType()));
            putSiteValue("camera_preview_temp_shape_data", BeautyShapeManager.getInstance().getCurrentShapeData());
            putSiteValue("camera_preview_temp_makeups", BeautyShapeManager.getInstance().getMakeUpsData());
            putSiteValue("camera_preview_temp_makeups_shadow_style", Integer.valueOf(BeautyShapeManager.getInstance().getStyleIndex()));
            putSiteValue("camera_preview_temp_app_user_mode", BeautyShapeManager.getInstance().getUserMode());
            putSiteValue("camera_line_mask_is_show", Boolean.valueOf(lineMaskShown));
            CameraBottomController panel = this.controlPanel;
            if (panel != null) {
                BeautyShapePanel shapePanel = panel.tabPanel;
                if (shapePanel != null) {
                    putSiteValue("camera_preview_temp_show_shape_type", Integer.valueOf(shapePanel.getCurrentSelShapeType()));
                    // A style selection of -1 is stored as -1 and ends here, so no style id or
                    // slider values are written for it.
                    if (this.controlPanel.tabPanel.getCurrentStyleSel() == -1) {
                        putSiteValue("camera_preview_temp_beauty_style", Integer.valueOf(-1));
                        return;
                    }
                    putSiteValue("camera_preview_temp_beauty_style", Integer.valueOf(this.controlPanel.tabPanel.getCurrentStyleId()));
                    float[] currentStyleFrameSeekBarUI = this.controlPanel.tabPanel.getCurrentStyleFrameSeekBarUI();
                    if (currentStyleFrameSeekBarUI != null) {
                        putSiteValue("camera_preview_temp_beauty_style_ui_values", currentStyleFrameSeekBarUI);
                    }
                    return;
                }
            }
            // Reached only when there is no control panel or no shape panel; then the beautyFlag
            // field is stored as the style.
            putSiteValue("camera_preview_temp_beauty_style", Integer.valueOf(beautyFlag));
        }
    }

    private void turnOffFlash() {
        setCameraFlashMode(false);
    }

    private void applyPreviewFilter() {
        setDataParam((RenderTask<RenderManager>) (renderThread, renderManager) -> {
            if (renderManager != null) {
                // If layoutHeight is 0, float division gives Infinity or NaN instead of throwing,
                // and that value reaches the render manager.
                float cameraRatio = layoutWidth * 1.0F / layoutHeight;
                renderManager.setOrientation(cameraRatio, displayMode, cameraBaseRotation);
                int mode = pageMode;
                if (mode == 2) {
                    renderManager.setSpecialEffectRatio(cameraRatio);
                } else if (mode == 1) {
                    renderManager.setSpecialEffectRatio(0.0F);
                }
            }
        });
    }

    private void setBtnRotateANM(int rotateValue) {
        if (!isAutoFocus) return;
        if (btnRotationEnd != rotateValue) {
            btnRotationStart = btnRotationEnd % 360;
            btnRotationEnd = (rotateValue + 360) % 360;
            // Keeps the button animation on the short 90-degree path. Going from 270 to 0 ends at
            // 360 instead, so it does not spin back through -270; the next line does the same for
            // 0 to 270 by starting at 360.
            if (btnRotationStart == 270 && btnRotationEnd == 0) btnRotationEnd = 360;
            if (btnRotationStart == 0 && btnRotationEnd == 270) btnRotationStart = 360;
            if (!isMirror) animateValue();
        }
    }

    private void setCameraFlashMode(boolean turnOnFlash) {
        String flashModeName;
        // Page mode 2 reads backFlashMode and page mode 1 reads flashMode. Any other mode forces
        // "off".
        if (pageMode == 2) {
            flashModeName = backFlashMode;
        } else if (pageMode == 1) {
            flashModeName = flashMode;
        } else {
            flashModeName = "off";
        }
        setCameraFlag(flashModeName, turnOnFlash);
    }

    /**
     * 设置回调预览后闪光灯状态
     */
    private void setCameraFlashOnPreviewTaken(boolean turnOnFlash) {
        // Turning on only switches to torch when the stored mode is "on" or "torch"; any other
        // stored mode leaves the flash alone. Turning off always forces "off".
        if (turnOnFlash) {
            if (flashMode.equals("on")
                    || flashMode.equals("torch")) {
                setCameraFlag("torch", true);
            }
        } else {
            setCameraFlag("off", true);
        }
    }

    private void setRecordManagerDuration(long duration) {
        if (videoRecorder != null) {
            if (musicRecordMode == 3 || musicRecordMode == 1) {
                // In capture modes 1 and 3, a minRecordSeconds of 2, 4 or 6 divides the duration
                // by normalizeMode of it. Other values except 1 leave the recorder's max duration
                // untouched.
                if (minRecordSeconds == 2 || minRecordSeconds == 4
                        || minRecordSeconds == 6) {
                    videoRecorder.setMaxDuration(duration / normalizeMode(minRecordSeconds));
                } else if (minRecordSeconds == 1) {
                    videoRecorder.setMaxDuration(duration);
                }
            } else if (musicRecordMode == 2) {
                videoRecorder.setMaxDuration(duration);
            }
        }
    }

    private void setRecordManagerVideoSize(boolean reset) {
        // Size is recomputed only on reset or while either cached dimension is still 0; otherwise
        // the last size is sent to the recorder again.
        if (reset || videoFrameWidth == 0 || videoFrameHeight == 0) {
            float ratio = previewRatio;
            if (isSidewaysRotation()) {
                // On a sideways rotation, the ratio is inverted only when it is at least 1.7777778
                // and ScreenRatio.isMirrored() holds. In every other case a positive cachedRatio
                // replaces it, and a non-positive one leaves previewRatio as is.
                if (!(previewRatio >= 1.7777778F && ScreenRatio.isMirrored())) {
                    if (cachedRatio > 0) {
                        ratio = cachedRatio;
                    }
                } else {
                    ratio = 1 / ratio;
                }
            }
            // 计算视频大小
            int[] size = calcCropSize(ratio);
            videoFrameWidth = size[0];
            videoFrameHeight = size[1];
            // For ratio types other than 1 and 6, a rotation that is not a multiple of 180 swaps
            // width and height.
            if (videoRatioType != 1
                    && videoRatioType != 6
                    && !(rotation % 180 == 0)) {
                int temp = videoFrameWidth;
                videoFrameWidth = videoFrameHeight;
                videoFrameHeight = temp;
            }
        }
        if (videoRecorder != null) {
            videoRecorder.setVideoSize(videoFrameWidth, videoFrameHeight);
        }
    }

    private void setScrollTabViewEnable(boolean enable) {
        SlidingTabLayout view = getScrollTabView();
        if (view != null) {
            view.setClickTab(enable);
        }
    }

    /**
     * 拍摄时，禁用改变模式的布局点击
     */
    private void setUserModeLayoutClickable(boolean able) {
        if (headPanel != null) {
            headPanel.setUserModeLayoutClickable(able);
        }
    }

    private void setVideoRatioType(int videoRatioType) {
        float ratio;
        switch (videoRatioType) {
            case 2:
                ratio = 0.5625F;
                break;
            case 3:
                ratio = 0.42553192F;
                break;
            case 4:
                ratio = 1.0F;
                break;
            case 6:
                // Type 6 follows screenRatio, so that field must be set before this is called.
                // Type 1 and any unknown type use the default branch.
                ratio = screenRatio;
                break;
            default:
                ratio = 1.7777778F;
                break;
        }
        this.videoRatioType = videoRatioType;
        previewRatio = ratio;
    }

    private void updateOrientationParams() {
        clearEventParams();
        // Example: displayMode 1 gives (4 - 1) * 90 % 360 = 270, and displayMode 0 gives 360 % 360
        // = 0.
        putParam("orientation", Integer.valueOf((4 - displayMode) * 90 % 360));
        putParam("topMask", Integer.valueOf(layoutTop));
        putParam("bottomMask", Integer.valueOf(bottomMaskHeight));
        putParam("camera_ratio", Integer.valueOf(frameRatioType));
    }

    private void updateRecordRotation() {
        if (videoRecorder != null) {
            videoRecorder.setAudioEnabled(checkTabletDevice());
        }
    }

    private void applyThemeMask() {
        BeautyRenderView host = beautyRenderView;
        if (host != null) {
            host.post((RenderTask<RenderManager>) (renderThread, renderManager) -> {
                if (renderThread != null) {
                    renderManager.setFaceRectVisible(false);
                    renderThread.setEffectManager(videoRecorder);
                    renderThread.setDrawMode(0);
                    renderThread.setDrawMode(6);
                }
            });
        }
    }

    private void updateRecordProgressSize() {
        if (controlPanel != null) {
            controlPanel.setVideoSection(normalizeMode(minRecordSeconds));
        }
    }

    /**
     * 功能：展示模式选择对话框。
     * 参数：无。
     * 返回：无。
     */
    private void showUserModeDialog() {
        // The dialog is built only while the camera is not ready. Otherwise the shown flag is just
        // cleared.
        if (!isCameraReady()) {
            isUserModeDialogShown = true;
            UserModeDialog dialog = new UserModeDialog((Activity) getContext(), mode -> {
                SettingStorage.setAppUserMode(mode);
                SettingStorage.SaveIn(MyApplication.getInstance());
                pageSite.getIPageImpl().postUserModeChanged();
            });
            dialog.setOnDismissListener((d) -> {
                if (headPanel != null && headPanel.getPatchCameraTipView() != null) {
                    View view = headPanel.getPatchCameraTipView();
                    Object object = view.getTag();
                    if (object instanceof Boolean) {
                        boolean isShown = (boolean) object;
                        view.setVisibility(isShown ? VISIBLE : GONE);
                    }
                }
                CameraPageV3.userModeDialogClosed = true;
            });
            // The tip view's visibility before the dialog is kept in its tag and the view is
            // hidden. The dismiss listener then restores it; if the tag is not a Boolean, the
            // visibility is left as is.
            dialog.setOnShowListener((d) -> {
                if (headPanel != null) {
                    View view = headPanel.getPatchCameraTipView();
                    if (view != null) {
                        boolean isShown = view.getVisibility() == View.VISIBLE;
                        view.setTag(isShown);
                        view.setVisibility(View.GONE);
                    }
                }
            });
            dialog.setOnCancelListener((d) -> CameraPageV3.userModeDialogClosed = true);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            isUserModeDialogShown = false;
        }
    }

    /**
     * 首次使用时读取曝光范围，并显示亮度调节条
     */
    private void showBrightnessBar() {
        int[] range = exposureRange;
        // Integer.MAX_VALUE in either slot means the range has not been read yet. It is read from
        // the camera once. If no handler or params are available, it stays unread and is retried
        // on the next call.
        if (range[0] == Integer.MAX_VALUE || range[1] == Integer.MAX_VALUE) {
            CameraThread cameraThread = getCameraThread();
            if (cameraThread != null) {
                Camera.Parameters params = cameraThread.getParameters();
                if (params != null) {
                    exposureRange[0] = params.getMinExposureCompensation();
                    exposureRange[1] = params.getMaxExposureCompensation();
                    brightnessBar.setMin(exposureRange[0]);
                    brightnessBar.setMax(exposureRange[1]);
                }
            }
        }
        if (pageMode == 1) {
            showTipById(com.elnenor.camera21lite.R.string.拍照_亮度);
        }
        // The slider is reset to 0 on every show, whatever the exposure was before.
        brightnessBar.setProgress(0);
    }

    private void applyMaskGuideRes() {
        if (!TextUtils.isEmpty(lineMaskRes) && !TextUtils.isEmpty(guideRes)) {
            CameraControllerView views = cameraViews;
            if (views != null) {
                GuidePreviewView guideView = views.panel;
                if (guideView != null) {
                    guideView.setMaskRes(lineMaskRes);
                    cameraViews.panel.setGuideRes(guideRes);
                }
            }
        }
    }

    public int getBottomMaskHeight() {
        return bottomMaskHeight;
    }

    public int getPicturePatchDegree() {
        if (cameraId == 0) {
            return CameraConfig.GetTagIntValue(getContext(), "picturePatch_0");
        } else if (cameraId == 1) {
            return CameraConfig.GetTagIntValue(getContext(), "picturePatch_1");
        }
        return 0;
    }

    public int getTopMaskHeight() {
        return layoutTop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While exiting or cropping, every touch is taken here, so child views get none.
        if (exiting || cropping) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setData(HashMap<String, Object> map) {
        // These flags are cleared before the map is read, so every setData starts from a clean
        // state.
        beautyRunning = false;
        communityOpened = false;
        if (map != null) {
            // Missing or wrong-typed entries fall back to the current field values.
            hideAlbumPicker = BasePage2.getMapValue(map, "key_hide_btn_album_picker", Boolean.valueOf(hideAlbumPicker), Boolean.class)
                    .booleanValue();
            hideVideoAdd = BasePage2.getMapValue(map, "key_hide_btn_video_add", Boolean.valueOf(hideVideoAdd), Boolean.class)
                    .booleanValue();
            fastTakeLocked = BasePage2.getMapValue(map, "key_hide_btn_fast_taken", Boolean.valueOf(fastTakeLocked), Boolean.class)
                    .booleanValue();
            isThirdExtend = BasePage2.getMapValue(map, "key_is_third_extend", Boolean.valueOf(isThirdExtend), Boolean.class)
                    .booleanValue();
            Object patchFlag = map.get("key_setting_to_patch_camera");
            if (patchFlag instanceof Boolean) {
                hasPreview = (Boolean) patchFlag;
            }
            Object tabTypes = map.get("camera_tab_type_arr");
            if (tabTypes instanceof Integer) {
                enabledModes = (Integer) tabTypes;
            }
            Object tabShow = map.get("camera_tab_type_show");
            if (tabShow instanceof Integer) {
                // The key is removed once read, so passing the same map again does not switch the
                // page mode back.
                map.remove("camera_tab_type_show");
                pageMode = (Integer) tabShow;
                lastPageMode = pageMode;
            }
        }
        // Runs after the map is applied, because the init steps read the fields set above. The
        // views come first: laying out the preview and the capture mode need them.
        initCameraViews();
        applySettings();
        initCameraSettings();
        applyCaptureMode();
        loadUserFilters(false, currentFilterId);
    }

    public void setOnClickBackListener(CompleteCallback backClickListener) {
        this.backClickListener = backClickListener;
    }
    protected static int currentFilterId;
    protected int musicSavedMinSeconds;
    protected int lastCameraId;
    protected float appliedPreviewRatio;
    private TextView musicTipText;
    private int cropHeight;
    private boolean isPaused;
    protected boolean firstPatch = true;
    protected int previousMode = -1;
    private int beautyDefault = -1;
    protected int faceFlag = -1;
    private int faceFlag1 = -1;
    private int pressCount = 0;
    @Size(2L)
    private int[] pointBuffer = {Integer.MAX_VALUE, Integer.MAX_VALUE};
    protected boolean isFilterToolShown = false;
    private int secondCounter = 0;
    private int secondNum = 0;
    private volatile boolean isRemovingSegment = false;

    private class TipDialogListener extends TipDialog.ClickListener implements DialogInterface.OnDismissListener {
        @Override
        public void onConfirm(TipDialog dialog) {
            CameraPageView.this.handleTipResult(false);
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Dismissal sets the shared flag and shows any pending guide, then hides the guide
            // view; 8 is View.GONE.
            CameraPageV3.dialogDismissed = true;
        }

        @Override
        public void onCancel2(TipDialog dialog) {
        }
    }

    private abstract static class AbstractResultCallback implements RenderTask<RenderManager> {
    }

    private void resetLineSelection() {
        belriNor = null;
        faceFlag = -1;
        hasBelriNor = false;
        lineMaskShown = false;
        lineMaskRes = null;
        guideRes = null;

        updateRecordingState(false);

        // Both site values are reset to 0 along with the local line state.
        pageSite.setValue("camera_preview_selected_line_id", 0);
        pageSite.setValue("camera_line_page_result_site_id", 0);
    }

    private void clearPanelStates() {
        isBeautyPanelOpen = false;
        isDisabled = false;
        hasSwipedMode = false;
    }

    private void resetMusicState() {
        hasMusic = false;
        filterTipsVisible = false;
        currentMusic = null;
        themeMusicRes = null;
        musicId = -1;
        // The durations saved in musicSavedMaxSeconds and musicSavedMinSeconds are copied back before both are reset to
        // -1. Swapping these steps would restore -1.
        maxRecordSeconds = musicSavedMaxSeconds;
        recordMode = videoSection = minRecordSeconds = musicSavedMinSeconds;
        musicSavedMaxSeconds = -1;
        musicSavedMinSeconds = -1;
        videoMode = musicRecordMode = 1;
        updateVideoControls(false);
        updateRecordRotation();
    }

    private boolean canCapturePhoto() {
        // A photo can be taken only with no capture mode set, no preview shown, and no exit in
        // progress.
        return this.captureMode == -1 && !this.hasPreview && !this.exiting;
    }

    private void stopVideoRecording() {
        isDeleting = false;
        // This does nothing when idle (state 0) or without a timer. The record is always
        // cancelled, but playback is paused and recording stopped only when the state is not 7.
        if (recordState != 0 && videoRecorder != null) {
            videoRecorder.cancelRecord();
            if (recordState != 7) {
                musicPlayer.pausePlayback();
                onRecordEnd(0L, null, true);
            }
            recordState = 0;
        }
    }

    private boolean isSidewaysRotation() {
        // True for 90 and 270. It is also true for -90, since Java's remainder keeps the sign and
        // gives -90. It is false for 0 and 180.
        return rotation % 180 != 0;
    }

    private void cancelVideoRecording() {
        isDeleting = false;
        // Unlike stopVideoRecording, this resets the timer instead of cancelling it, and only when
        // the state is not 7. The state ends at 0 either way.
        if (recordState != 0 && videoRecorder != null) {
            if (recordState != 7) {
                videoRecorder.reset();
                musicPlayer.pausePlayback();
                onRecordEnd(0L, null, true);
            }
            recordState = 0;
        }
    }

    private void updateHintTextColor() {
        if (this.pageMode == 2 && musicTipText != null) {
            // The text counts as overlapping when layoutTop is at least 50 px above the bottom
            // bar's bottom. With a bottom of 300, any layoutTop of 250 or less gives white text
            // with a shadow.
            boolean overlapsBottomBar = this.layoutTop <= musicScriptLayout.getBottom() - 50;
            if (overlapsBottomBar) {
                musicTipText.setTextColor(Color.WHITE);
                musicTipText.setShadowLayer(4.0f,
                        0.0f, 0.0f, CompatColorUtils.getColor(getContext(), com.elnenor.camera21lite.R.color.black_30));
            } else {
                musicTipText.setTextColor(Color.BLACK);
                musicTipText.setShadowLayer(0, 0, 0, Color.WHITE);
            }
        }
    }

    /** Checks once and caches the result. */
    private boolean checkTabletDevice() {
        // Capture modes 2 and 3 always report false without running the check.
        if (this.musicRecordMode == 2
                || this.musicRecordMode == 3) {
            return false;
        }
        // isFilterShown is the "already checked" flag, and the finally block sets it even when the
        // check throws. A failed check therefore stays cached as false for the life of this view.
        if (!isFilterShown) {
            try {
                hasTouchFocus = RecordPermissionChecker.hasRecordPermission(getContext());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                hasTouchFocus = false;
            } finally {
                isFilterShown = true;
            }
        }
        return hasTouchFocus;
    }

    private boolean isVideoFull() {
        // In section mode 1, recording is full once the timer has no duration left. In other
        // modes, it is full once the segment count reaches normalizeMode(minRecordSeconds).
        if (minRecordSeconds == 1 && videoRecorder != null && videoRecorder.getMaxDuration() == 0) {
            return true;
        }
        return minRecordSeconds != 1 && videoBeans.size() == normalizeMode(minRecordSeconds);
    }

    private void clearVideoSegments() {
        if (videoBeans != null) {
            videoBeans.clear();
        }
        videoIndex = -1;
        autoAdvance = false;
        // Clears the list and the whole temp folder, but not each segment's own path.
        FileUtils2.clearFolder(AppPaths.getVideoTempDir());
    }

    private void releaseFrameworkContext() {
        SiteNavigator.clearTopView(getContext());
    }

    private void removeVideoOverlay() {
        if (cameraViews != null && cameraViews.container != null) {
            cameraViews.container.removeView(filterContainer);
        }
        // The tip container and timerText are cleared even when the preview layout is missing, so
        // the next tip builds both again.
        filterContainer = null;
        timerText = null;
    }

    private void clearEventParams() {
        if (dataParams != null) {
            dataParams.clear();
        }
    }

    /**
     * Returns true when the back press was consumed by closing a panel or the video settings.
     */
    private boolean handleBackPressed() {
        if (dismissPanels()) {
            return true;
        } else if (controlPanel.isVideoSettingShowing()) {
            controlPanel.setVideoSettingTrack(false);
            return true;
        }
        return false;
    }

    private void resetPhotoPreview() {
        if (controlPanel != null) {
            controlPanel.playPanelsAnimated(controlPanel.hasHotLine(), controlPanel.hasNewFilter(),
                    false);
        }
        releaseFrameworkContext();
        // With a preview showing, the page exits through the confirm path; otherwise the photo
        // state is cleared and the bottom bar hidden.
        if (hasPreview) {
            pageSite.getSite().exitWithConfirm(getContext(), null, false);
        } else {
            previewBitmap = null;
            captureMode = -1;
            cameraUiManager.setVisible(false);
        }
    }

    private boolean isPanelOpen() {
        // Hides the main layout or, failing that, the camera size layout. Returns true when one of
        // them was hidden.
        if (headPanel.hideMainLayout()) {
            return true;
        }
        if (headPanel.hideCameraSizeLayoutIfShown()) {
            return true;
        }
        return false;
    }

    private boolean isModeSwitching() {
        return controlPanel.dismissMusicScriptTip();
    }

    private boolean dismissPanels() {
        boolean tabPanelHidden = controlPanel.hideTabPanel();
        // Returns true while a panel is still animating, so a back press is consumed
        // mid-animation. The layout is updated only when a panel was actually hidden by this call.
        if (tabPanelHidden || controlPanel.isTabPanelAnimating()) {
            if (tabPanelHidden) {
                updateModeLayout(false);
            }
            return true;
        }
        boolean filterPanelHidden = controlPanel.hideFilterPanel();
        if (filterPanelHidden || controlPanel.isFilterPanelAnimating()) {
            if (filterPanelHidden) {
                updateModeLayout(false);
            }
            return true;
        }
        return false;
    }

    private boolean hidePanelsAnimated() {
        AnimatorListenerAdapter panelAnimationListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setScrollTabVisible(false);
            }
        };
        // Short-circuit order: the filter panel is tried only when the tab panel neither hid nor
        // is animating. Both share one listener that hides the scroll tabs at the end.
        return controlPanel.hideTabPanelAnimated(panelAnimationListener)
                || controlPanel.isTabPanelAnimating()
                || controlPanel.hideFilterPanelAnimated(panelAnimationListener)
                || controlPanel.isFilterPanelAnimating();
    }

    private boolean closeModePanel() {
        if (controlPanel.isVideoSettingShowing()) {
            controlPanel.setVideoSettingTrack(false);
            return true;
        }
        return false;
    }

    private void resetBottomPanel() {
        saveFirstLaunch();
        headPanel.hidePatchCameraTip();
    }

    private void hideSlidePanel() {
        if (musicPanelView != null && musicPanelView.getVisibility() == View.VISIBLE) {
            // ignore while the panel is animating
            if (musicPanelView.getIsInAnm()) {
                return;
            }
            musicPanelView.animateSlide(false);
            if (pageSite.getIPageImpl() instanceof CameraPageV3) {
                ((CameraPageV3) pageSite.getIPageImpl()).setTabStripVisible(true);
            }
        }
    }

    private void saveCameraId() {
        // Camera ids are kept per page mode. Modes other than 1 and 2 save nothing.
        if (pageMode == 1) {
            CameraConfig.setTagInt(getContext(), "lastCameraId", cameraId);
        } else if (pageMode == 2) {
            CameraConfig.setTagInt(getContext(), "video_lastCameraId", cameraId);
        }
    }

    private void saveFastTaken() {
        // Nothing is saved while fastTakeLocked is set.
        if (!fastTakeLocked) {
            CameraConfig.setTagBoolean(getContext(), "cameraFastTaken", fastTaken);
        }
    }

    private void saveFilterId() {
        // The filter id goes under the key matching isMale, the same key loadCameraSettings reads.
        if (pageSite.isMale()) {
            CameraConfig.setTagInt(getContext(), "male_cameraFilterId", currentFilterId);
        } else {
            CameraConfig.setTagInt(getContext(), "cameraFilterId", currentFilterId);
        }
    }

    private void saveFirstLaunch() {
        // After the first call firstPatch is always false, and that value is stored on every call.
        if (firstPatch) firstPatch = false;
        CameraConfig.setTagBoolean(getContext(), "cameraIsFirstPatch", firstPatch);
    }

    private void savePreviewRatio() {
        // frameRatioType is stored under the "previewRatio" key. loadCameraSettings reads the same
        // key back into frameRatioType.
        CameraConfig.setTagInt(getContext(), "previewRatio", frameRatioType);
    }

    private void saveTouchTaken() {
        CameraConfig.setTagBoolean(getContext(), "cameraTouchTakenPic", tapToShoot);
    }

    private void saveVideoSettings() {
        int durationType = maxRecordSeconds;
        int sectionType = minRecordSeconds;
        if (musicRecordMode == 2 || musicRecordMode == 3) {
            // In capture modes 2 and 3, the saved durations are written instead of the current
            // ones.
            durationType = musicSavedMaxSeconds;
            sectionType = musicSavedMinSeconds;
        }
        CameraConfig.setTagInt(getContext(), "videoDurationType", durationType);
        CameraConfig.setTagInt(getContext(), "videoSectionType", sectionType);
        CameraConfig.setTagInt(getContext(), "videoRatioType", videoRatioType);
    }

    private void commitSettings() {
        CameraConfig.getInstance().Save(getContext());
    }

    private void deleteVideoSegments() {
        if (videoBeans != null && videoBeans.size() > 0) {
            // Deletes each segment's folder, skipping null entries. An empty list leaves
            // videoIndex unchanged.
            for (VideoBean videoBean : videoBeans) {
                if (videoBean != null) {
                    FileUtils2.clearFolder(videoBean.path);
                }
            }
            videoIndex = -1;
            videoBeans.clear();
        }
    }

    private void removeLastSegment() {
        // This does nothing while the settings panel animates. isRemovingSegment stays true for the whole
        // removal so concurrent readers can see it.
        if (videoIndex >= 0 && !controlPanel.videoSettingPanel.getIsInAnm()) {
            isRemovingSegment = true;
            if (videoIndex >= 0 && videoBeans != null && videoIndex < videoBeans.size()) {
                // The segment's files are deleted as it leaves the list, and the current index is
                // then recomputed from what remains.
                FileUtils2.clearFolder(videoBeans.remove(videoIndex).path);
                videoIndex = getVideoIndexByList();
                // In section mode 1, the timer limit is restored. With no segments left it becomes
                // the full length, so 10 seconds gives 10000 ms; otherwise it becomes the new
                // current segment's leftDuration.
                if (minRecordSeconds == 1) {
                    if (videoIndex == -1) {
                        videoRecorder.setMaxDuration((long) (maxRecordSeconds * 1000));
                    } else {
                        VideoBean videoBean = videoBeans.get(videoIndex);
                        videoRecorder.setMaxDuration(videoBean.leftDuration);
                    }
                }
                if (autoAdvance) {
                    autoAdvance = false;
                    setPanelsHidden(false);
                }
                updateMusicSegment();
                setBeautyEnabled(true, true);
            }

            setUserModeLayoutClickable(!hasVideoBeans());
            controlPanel.videoSettingPanel.setItemsClickable(true);
            if (minRecordSeconds == 1) {
                controlPanel.shutterButton.setAutoClick(true);
            }

            // With the last segment gone, the record state and aspect ratio controls go back to
            // their empty form.
            if (videoBeans.size() == 0) {
                controlPanel.onRecordState(musicRecordMode, minRecordSeconds, 8);
                updateAspectRatio(false);
            } else {
                controlPanel.onRecordState(musicRecordMode, minRecordSeconds, 0);
            }
            isRemovingSegment = false;
        }
    }

    private void animateFocusRing() {
        cameraViews.loadingView.flashColor(-1, 300L, 150L);
    }

    private void animateDecorViews() {
        if (this.exposureView.getVisibility() == View.VISIBLE) {
            AnimationUtils2.scaleView(this.exposureView, 1.1f, 1, 100, false, null);
        }
        if (this.focusView.getVisibility() == View.VISIBLE) {
            AnimationUtils2.scaleView(this.focusView, 1.1f, 1, 100, false,
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // After the focus ring's scale finishes, both views fade. They are set
                            // GONE only when the focus view's fade ends.
                            if (exposureView.getVisibility() == View.VISIBLE) {
                                AnimationUtils2.fadeView(exposureView, 300, 1000, 1, 0, false, null);
                            }

                            AnimationUtils2.fadeView(focusView, 300, 1000, 1, 0, false,
                                    new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            focusView.setVisibility(View.GONE);
                                            exposureView.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

        }
    }

    private void hideProgressBar() {
        if (brightnessBar != null && isZoomBarVisible()) {
            brightnessBar.applyVisibility(View.GONE);
        }
    }

    private void removeVideoView() {
        if (progressView != null) {
            cameraContainer.removeView(progressView);
            progressView = null;
        }
    }

    private void initAudioFocus() {
        // The audio manager and listener are created once and kept.
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioFocusListener = new AudioFocusListener();
        }
    }

    private void applyBeautyShape() {
        if (!pageSite.isMale()) {
            // Either branch sets beautyDefault to 36, and only the first also selects style 35 and
            // refreshes the makeup arguments. The tag is set on every call.
            if (TagMgr.CheckTag(getContext(), "camera_makeups_init_click")) {
                beautyDefault = 36;
                BeautyShapeManager.getInstance().setStyleIndex(35);
                BeautyShapeManager.getInstance().refreshMakeUpsArgs();
            } else if (BeautyShapeManager.getInstance().isDefaultMakeUps()) {
                beautyDefault = 36;
            }
            TagMgr.SetTag(getContext(), "camera_makeups_init_click");
        }
        IBeautyShapeDataImpl shapeData = BeautyShapeManager.getInstance().getCurrentShapeData();
        // The same shape data object is applied both as shape data and as beauty data.
        applyShapeData((IShapeDataImpl) shapeData);
        applyBeautyData((IBeautyDataImpl) shapeData);
    }

    private void setupProgressListener() {
        if (brightnessBar != null) {
            brightnessBar.setOnProgressListener((value, maxValue) -> {
                if (brightnessBar != null) {
                    // The cast makes this float division; integer division would round to 0. The
                    // result is scaled into 0..0.4, so 50 of a 100 maximum gives 0.2.
                    setFilterIntensity((float) value / brightnessBar.getMaxValue() * 0.4f);
                }
            });
        }
    }

    private void initCameraSettings() {
        recordFormat = CameraConfig.getMaxResolution();
        previewFormat = CameraConfig.getDefaultIndex();
        ScreenRatio.setLayoutMode(pageMode);
        ScreenRatio.setRotation(0);
        // Page mode 1 lays out the preview directly, and mode 2 lays it out by ratio. Other modes
        // do neither.
        if (pageMode == 1) {
            layoutPreview();
        } else if (pageMode == 2) {
            layoutPreviewByRatio();
            if (videoBeans == null || videoBeans.isEmpty()) {
                // With no recorded segments, the cached ratio and mirroring are reset.
                // previewRatio is then inverted only while segments exist, so 0.75 gives about
                // 1.333.
                cachedRatio = 0;
                ScreenRatio.setMirrored(false);
            }
            if (cachedRatio > 0) {
                previewRatio = 1f / cachedRatio;
            }
        }
        setupProgressListener();
    }

    private void loadCameraSettings() {
        frameRatioType = CameraConfig.GetTagIntValue(getContext(), "previewRatio");
        lastFrameRatioType = frameRatioType;
        this.setVideoRatioType(CameraConfig.GetTagIntValue(getContext(), "videoRatioType"));
        recordMode = videoSection = minRecordSeconds = CameraConfig.GetTagIntValue(getContext(), "videoSectionType");
        maxRecordSeconds = CameraConfig.GetTagIntValue(getContext(), "videoDurationType");

        // When CheckTag reports the key, the default filter id is written back under that key. The
        // read below then takes the id from the key that matches isMale.
        if (CameraConfig.CheckTag(getContext(), "male_cameraFilterId")) {
            currentFilterId = 76017;
            CameraConfig.setTagInt(getContext(), "male_cameraFilterId", 76017);
        }
        if (CameraConfig.CheckTag(getContext(), "cameraFilterId")) {
            currentFilterId = 50445;
            CameraConfig.setTagInt(getContext(), "cameraFilterId", 50445);
        }

        if (pageSite.isMale()) {
            currentFilterId = CameraConfig.GetTagIntValue(getContext(), "male_cameraFilterId");
        } else {
            currentFilterId = CameraConfig.GetTagIntValue(getContext(), "cameraFilterId");
        }

        cropWidth = CameraConfig.GetTagIntValue(getContext(), "videoEncoderMaxWidth");
        cropHeight = CameraConfig.GetTagIntValue(getContext(), "videoEncoderMaxHeight");
        int version = CameraConfig.GetTagIntValue(getContext(), "videoEncoderSizeVer");
        // Runs the encoder probe when either cached size is negative or the stored probe version
        // is below 1. The version is stored before probing, so a probe that throws is not retried
        // on the next load.
        if (cropWidth < 0 || cropHeight < 0 || version < 1) {
            CameraConfig.setTagInt(getContext(), "videoEncoderSizeVer", 1);
            MediaCodecListParser parser = new MediaCodecListParser();
            try {
                parser.readSystemCodecs();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MediaCodecListParser.EncoderInfo encoderInfo = parser.getEncoder();
            if (encoderInfo != null) {
                // The first element of the returned size is stored as the height and the second as
                // the width. Anything other than a two-element array leaves the earlier values in
                // place.
                int sizeInfo[] = encoderInfo.parseSize(encoderInfo.maxSize);
                if (sizeInfo != null && sizeInfo.length == 2) {
                    cropHeight = sizeInfo[0];
                    cropWidth = sizeInfo[1];
                }
            }
            // When the probe yields no usable size, it falls back to 1080 wide by 1920 high. This
            // fallback is stored, so later loads reuse it.
            if (cropWidth <= 0 || cropHeight <= 0) {
                cropWidth = 1080;
                cropHeight = 1920;
            }
            CameraConfig.setTagInt(getContext(), "videoEncoderMaxWidth", cropWidth);
            CameraConfig.setTagInt(getContext(), "videoEncoderMaxHeight", cropHeight);
        }
    }

    private void setupFilterCallbacks() {
        // Registers this view as face tracker and buffer consumer through the render queue, before
        // the preview filter is applied.
        setDataParam((RenderTask<RenderManager>) (target, manager) -> {
            if (target != null) {
                target.setFrameProcessor((FaceTracker) this);
                target.setScreenShotCallback((IntBufferConsumer) this);
            }
        });
        applyPreviewFilter();
    }

    private void ensureMusicCallback() {
        // The callback is created once and reused on later calls.
        if (musicUiCallback == null) {
            musicUiCallback = new MusicCallback() {
                @Override
                public void setThemeMusic(MusicRes musicRes, ThemeMusicRes theme) {
                    hideSlidePanel();
                    // Music already in use is reset before the new theme music is applied.
                    if (hasMusic) resetMusicState();
                    applyThemeMusic(musicRes, theme);
                }

                @Override
                public void playPreview() {
                    resetMusicState();
                }

                @Override
                public void clearMusic() {
                    if (musicPanelView != null) musicPanelView.setVisibility(View.GONE);
                    if (pageSite.getIPageImpl() instanceof CameraPageV3) {
                        ((CameraPageV3) pageSite.getIPageImpl()).setTabStripVisible(true);
                    }
                    onPageShow();
                }

                @Override
                public void setMusic(MusicRes musicRes) {
                    showMusicScript(musicRes);
                }

            };
        }
    }
    /**
     * These settings are static, so they outlast a single page and are shared by every
     * CameraPageView instance. flashMode and torchMode start as "off".
     */
    protected static boolean countdownEnabled;
    protected static int timerDelay;
    protected static String torchMode = "off";
    protected int frameLeft;
    protected int frameTop;
    protected int bottomBarHeight;
    private GyroTracker cameraController;
    protected Timer recordTimer;
    private int activeTouchViewId;
    protected MainHandler mainHandler;
    protected String cameraTag;
    protected boolean photoOptionOn;
    protected int previewOffset;
    protected CameraBottomController bottomController;
    public boolean pageShown;
    private CameraPanel uiStateCallback;
    private CameraControl modeCallback;
    public boolean pageClosed;
    protected float scaleRatio;
    private boolean isFirstFrame;
    protected boolean filterDataExtra;
    protected int previewRotation;
    protected boolean filterDataFlag;
    protected boolean showOriginal;
    private ValueBarView valueBarView;
    protected int previewTop;
    protected boolean allowTouch = true;
    protected boolean allowSwitch = true;
    protected boolean touchTakeEnabled = false;
    protected int modeCount = 3;
    protected int selectedBeautyTab = -1;
    protected int selectedBeautyItem = -1;
    private int selectedShapeStyle = -1;
    protected int selectedIndex = -1;
    private int lastIndex = -1;
    private int tipCount = 0;
    protected int cameraRatioType = 1;
    protected int lastCameraRatioType = -1;
    protected boolean isSurfaceReady = false;
    private int cameraIndex = 0;
    private int defaultLevel = 18;
    protected int previewSizeType = 1;
    protected int recordMode = 4;
    protected int lastSavedIndex = -1;

    /**
     * Each listener is built only once; later calls keep the existing instances.
     */
    protected void createListeners() {
        if (uiStateCallback == null) {
            uiStateCallback = new CameraPanel() {
                @Override
                public void resetPreview() {
                    CameraPageView.this.showToastById(R.string.拍照_取消构图线);
                    CameraPageView.this.hideCountdown();
                    CameraPageView.this.resetLineSelection();
                }

                @Override
                public void onAppUserModeChanged(@NonNull AppUserMode mode) {
                    CameraPageView.this.getIPageImpl().postUserModeChanged();
                }

                @Override
                public void showView(View view, boolean show) {
                }

                @Override
                public View getAnchorView() {
                    return null;
                }
            };
        }
        if (modeCallback == null) {
            modeCallback = new CameraControl() {
                @Override
                public void onAppUserModeChanged(@NonNull AppUserMode mode) {
                    CameraPageView.this.getIPageImpl().postUserModeChanged();
                }

                @Override
                public void setDelay(int delaySec) {
                    CameraPageView.this.hideCountdown();
                    // sTimerSeconds is static, so the chosen delay carries over to later camera
                    // pages.
                    CameraPageView.sTimerSeconds = delaySec;
                    // Only delays of 0, 1, 2, 3 and 10 seconds show a tip. Any other value is
                    // still stored in sTimerSeconds, just without a tip.
                    switch (delaySec) {
                        case 0:
                            CameraPageView.this.showTips(CameraPageView.this.getContext().getString(R.string.camera_time_off_tip));
                            break;
                        case 1:
                            CameraPageView.this.showTips(CameraPageView.this.getContext().getString(R.string.camera_time_1_tip));
                            break;
                        case 2:
                            CameraPageView.this.showTips(CameraPageView.this.getContext().getString(R.string.camera_time_2_tip));
                            break;
                        case 3:
                            CameraPageView.this.showTips(CameraPageView.this.getContext().getString(R.string.camera_time_3_tip));
                            break;
                        case 0xA:
                            CameraPageView.this.showTips(CameraPageView.this.getContext().getString(R.string.camera_time_10_tip));
                            break;
                    }
                }

                @Override
                public void setTouchEnabled(boolean enabled) {
                    if (enabled) {
                        CameraPageView.this.showToastById(R.string.镜头设置_触屏拍摄);
                    }
                    CameraPageView.this.tapToShoot = enabled;
                    CameraPageView.this.showTips(CameraPageView.this.tapToShoot
                            ? CameraPageView.this.getContext().getString(R.string.camera_touch_take_on)
                            : CameraPageView.this.getContext().getString(R.string.camera_touch_take_off));
                    CameraPageView.this.saveTouchTaken();
                    CameraPageView.this.commitSettings();
                }

                @Override
                public void setShutterEnabled(boolean enabled) {
                    CameraPageView.this.showToastById(enabled ? R.string.镜头设置_抓拍开 : R.string.镜头设置_抓拍关);
                    CameraPageView.this.fastTaken = enabled;
                    CameraPageView.this.saveFastTaken();
                    CameraPageView.this.commitSettings();
                }

                @Override
                public boolean switchCamera(boolean fromPage) {
                    // In page mode 1 the switch is always allowed. In page mode 2, a request from
                    // the page is refused once a clip has been recorded, and an open video
                    // settings panel is closed either way.
                    int mode = CameraPageView.this.pageMode;
                    if (mode == 1) {
                        if (fromPage) {
                            CameraPageView.this.showToastById(R.string.拍照_镜头设置);
                        }
                    } else if (mode == 2) {
                        boolean allowed;
                        if (fromPage) {
                            if (CameraPageView.this.hasVideoBeans()) {
                                allowed = false;
                            } else {
                                CameraPageView.this.showToastById(R.string.拍视频_设置);
                                allowed = true;
                            }
                            CameraBottomController controller = CameraPageView.this.bottomController;
                            if (controller != null && controller.isVideoSettingShowing()) {
                                CameraPageView.this.bottomController.setVideoSettingState(false, false);
                            }
                        } else {
                            allowed = true;
                        }
                        // Tips are shown again only for requests that did not come from the page.
                        CameraPageView.this.updateTipsVisibility(!fromPage);
                        return allowed;
                    }
                    return true;
                }

                // This is true only when no capture is busy and canSwitch allows it; the countdown
                // is hidden first.
                @Override
                public boolean isRecording() {
                    CameraPageView.this.hideCountdown();
                    return !CameraPageView.this.isBusyCapturing() && CameraPageView.this.canSwitch();
                }

                @Override
                public boolean isPreviewing() {
                    return !CameraPageView.this.isInRecording();
                }

                // This flips the shared countdown flag, shows the matching tip, and always returns
                // false.
                @Override
                public boolean isFlashOn() {
                    CameraPageView.this.hideCountdown();
                    CameraPageView.countdownEnabled ^= true;
                    CameraPageView.this.showTips(CameraPageView.this.getResources().getString(
                            CameraPageView.countdownEnabled ? R.string.camera_record_countDown_on
                                    : R.string.camera_record_countDown_off));
                    CameraPageView.this.headController.setCameraSizeVisible(true, CameraPageView.this.pageMode);
                    int mode = CameraPageView.this.pageMode;
                    if (mode == 2) {
                        CameraPageView.this.showToastById(R.string.拍视频_倒计时开关);
                    } else if (mode == 1) {
                        CameraPageView.this.showToastById(CameraPageView.countdownEnabled ? R.string.镜头设置_倒计时开
                                : R.string.镜头设置_倒计时关);
                    }
                    return false;
                }

                @Override
                public void startPreview() {
                    CameraPageView.this.showToastById(R.string.拍照_画幅);
                    CameraPageView.this.headController.toggleCameraSizeLayout();
                }

                @Override
                public int getFlashMode() {
                    return CameraPageView.this.previewSizeType;
                }

                // In page mode 2 with recorded clips, the settings page is not opened.
                @Override
                public void stopPreview() {
                    if (CameraPageView.this.pageMode == 2 && CameraPageView.this.hasVideoBeans()) {
                        return;
                    }
                    CameraPageView.this.showToastById(R.string.镜头设置_相机设置);
                    CameraPageView.this.showToastById(R.string.相机设置_相机设置页);
                    CameraPageView.this.notifySiteContext();
                }

                @Override
                public int getZoomLevel() {
                    return CameraPageView.this.cameraRatioType;
                }

                @Override
                public boolean isBusy() {
                    return CameraPageView.countdownEnabled;
                }

                @Override
                public boolean isReady() {
                    return CameraPageView.this.hasFrame;
                }

                @Override
                public boolean isFrontCamera() {
                    return !CameraPageView.this.isInRecording();
                }

                @Override
                public void takePhoto() {
                    CameraPageView.this.hideCountdown();
                    CameraPageView.this.switchCamera();
                }

                // This returns the ratio type that was active before the last setCameraRatio,
                // which is -1 until one has been made.
                @Override
                public int getCameraId() {
                    return CameraPageView.this.lastCameraRatioType;
                }

                @Override
                public void openCamera() {
                    CameraPageView.this.resetBottomPanel();
                }

                @Override
                public void closeCamera() {
                    // Ignored while recording.
                    if (CameraPageView.this.isInRecording()) {
                        return;
                    }
                    if (CameraPageView.this.hasBelriNor) {
                        CameraPageView.this.resetLineSelection();
                    }
                    CameraBottomController controller = CameraPageView.this.bottomController;
                    if (controller != null) {
                        controller.playPanelsAnimated(false, false, true);
                    }
                    CameraPageView.this.resetPictureIndex();
                }

                @Override
                public void showView(View view, boolean pressed) {
                    // The first view pressed claims the touch. A release clears the claim only
                    // when it comes from that same view, so overlapping presses on two controls do
                    // not take each other's claim.
                    if (pressed && CameraPageView.this.activeTouchViewId == 0) {
                        CameraPageView.this.activeTouchViewId = view.getId();
                    } else if (!pressed && view.getId() == CameraPageView.this.activeTouchViewId) {
                        CameraPageView.this.activeTouchViewId = 0;
                    }
                }

                @Override
                public void showHint(String mode, boolean isTorchMode) {
                    if (!isTorchMode) {
                        // changed is computed before flashMode is overwritten. With an empty mode,
                        // the value is still stored, but setCameraFlashMode is not called and no
                        // tip shows.
                        boolean changed = !CameraPageView.flashMode.equals(mode);
                        CameraPageView.flashMode = mode;
                        if (!TextUtils.isEmpty(mode)) {
                            if ("auto".equals(mode)) {
                                CameraPageView.this.showTips(CameraPageView.this.getContext().getString(R.string.camera_flash_auto));
                            } else if ("on".equals(mode)) {
                                CameraPageView.this.showTips(CameraPageView.this.getContext().getString(R.string.camera_flash_on));
                            } else if ("off".equals(mode)) {
                                CameraPageView.this.showTips(CameraPageView.this.getContext().getString(R.string.camera_flash_off));
                            } else if ("torch".equals(mode)) {
                                CameraPageView.this.showTips(CameraPageView.this.getContext().getString(R.string.camera_flash_torch));
                            }
                            CameraPageView.this.setCameraFlashMode(changed);
                        }
                    } else {
                        // The torch path stores torchMode and applies it without a tip. The toasts
                        // below fire for both paths.
                        boolean changed = !CameraPageView.torchMode.equals(mode);
                        CameraPageView.torchMode = mode;
                        CameraPageView.this.setCameraFlashMode(changed);
                    }
                    if ("torch".equals(mode)) {
                        CameraPageView.this.showToastById(R.string.镜头设置_闪光灯开);
                    } else if ("off".equals(mode)) {
                        CameraPageView.this.showToastById(R.string.镜头设置_闪光灯关);
                    }
                }

                @Override
                public void setMode(int ratioType) {
                    CameraPageView.this.hideCountdown();
                    // The old ratio is kept before it is replaced, so getCameraId can report it.
                    CameraPageView.this.lastCameraRatioType = CameraPageView.this.cameraRatioType;
                    CameraPageView.this.cameraRatioType = ratioType;
                    CameraPageView.this.updateCameraRatio();
                    CameraPageView.this.savePreviewRatio();
                    CameraPageView.this.commitSettings();
                }

                @Override
                public void goBack() {
                    if (CameraPageView.this.backClickListener != null) {
                        CameraPageView.this.backClickListener.onComplete();
                    }
                }

                @Override
                public void onComplete() {
                }

                @Override
                public boolean canOperate() {
                    return CameraPageView.this.canSwitch();
                }

                @Override
                public void resetState() {
                    CameraPageView.this.hideCountdown();
                }

                @Override
                public void prepareVideoMode() {
                    CameraPageView.this.layoutPreviewByRatio();
                }

                @Override
                public void toggleRecordCountdown() {
                    sVideoTimerEnabled = !sVideoTimerEnabled;
                }

                @Override
                public View getAnchorView() {
                    return CameraPageView.this.getScrollTabView();
                }
            };
        }
        if (callbackListener == null) {
            callbackListener = new IntValueListener() {
                @Override
                public void onAppUserModeChanged(@NonNull AppUserMode mode) {
                    CameraPageView.this.getIPageImpl().postUserModeChanged();
                }

                @Override
                public void setPhotoOption(boolean enabled) {
                    if (CameraPageView.this.pageMode == 1) {
                        // The photo option is tracked only in page mode 1; turning it off calls
                        // onPhotoOptionOff.
                        CameraPageView.this.photoOptionOn = enabled;
                        if (!enabled) {
                            CameraPageView.this.onPhotoOptionOff();
                        }
                    }
                }

                @Override
                public int getVideoCount() {
                    // Reports 0 when the list is null.
                    return CameraPageView.this.videoBeans != null ? CameraPageView.this.videoBeans.size() : 0;
                }

                @Override
                public void onNextClick() {
                    CameraPageView.this.showToastById(R.string.录制过程_下一步);
                    CameraPageView.this.hideCountdown();
                    CameraPageView.this.finishRecording(true);
                }

                @Override
                public void onDeleteClick() {
                    CameraPageView.this.hideCountdown();
                    // No delete starts while isDeleting is set.
                    if (!CameraPageView.this.isDeleting) {
                        CameraPageView.this.showToastById(R.string.录制过程_点击删除);
                        CameraPageView.this.removeLastSegment();
                    }
                }

                @Override
                public void onEditClick() {
                    // Record states 1 and 5 block the edit page, just as they block the music,
                    // filter and beauty panels below.
                    if (CameraPageView.this.recordState != 5 && CameraPageView.this.recordState != 1) {
                        CameraPageView.this.headController.closePopup();
                        CameraPageView.this.openAlbumPickPage();
                    }
                }

                @Override
                public void onBeautyClick() {
                    // This passes 0, which matches none of the default-index cases in
                    // onItemSelected. So no default tab is set unless a beauty tab was remembered.
                    onItemSelected(0);
                }

                @Override
                public void onBelriNorClick() {
                    if (CameraPageView.this.recordState == 5) {
                        return;
                    }
                    CameraHeadController head = CameraPageView.this.headController;
                    if (head != null) {
                        head.closePopup();
                    }
                    CameraBottomController controller = CameraPageView.this.bottomController;
                    if (controller != null) {
                        controller.closePopup();
                    }
                    CameraPageView.this.showToastById(R.string.拍照_构图线按钮);
                    CameraPageView.this.hideCountdown();
                    CameraPageView.this.openCameraSitePage();
                }

                @Override
                public void onStopRecordClick() {
                    // A stop is requested only for record states 1 through 6.
                    if (CameraPageView.this.recordState >= 1 && CameraPageView.this.recordState < 7) {
                        CameraPageView.this.stopVideoRecording();
                    }
                }

                @Override
                public void onMusicClick() {
                    CameraPageView.this.hideCountdown();
                    CameraPageView.this.closeModePanel();
                    if (CameraPageView.this.recordState != 5 && CameraPageView.this.recordState != 1) {
                        CameraHeadController head = CameraPageView.this.headController;
                        if (head != null) {
                            head.closePopup();
                        }
                        CameraBottomController controller = CameraPageView.this.bottomController;
                        if (controller != null) {
                            controller.closePopup();
                        }
                        CameraPageView.this.openMusicPanel();
                    }
                }

                @Override
                public boolean isSwitchAllowed() {
                    return !CameraPageView.this.isBusyCapturing() && CameraPageView.this.canSwitch();
                }

                @Override
                @Nullable
                public View getAnchorView() {
                    return CameraPageView.this.getScrollTabView();
                }

                @Override
                public void onTabTouchStart() {
                    // The shared hasInteracted flag is set as soon as a tab touch starts or the
                    // tab changes.
                    CameraPageV3.hasInteracted = true;
                    CameraPageView.this.hideCountdown();
                }

                @Override
                public void onTabChanged() {
                    CameraPageV3.hasInteracted = true;
                    CameraPageView.this.hideCountdown();
                }

                @Override
                public void onAllDataReset() {
                    CameraPageView.this.showTips(CameraPageView.this.getResources()
                            .getString(R.string.camera_page_reset_beauty_shape_data));
                }

                @Override
                public void onReset() {
                    CameraBottomController controller = CameraPageView.this.bottomController;
                    if (controller != null) {
                        FilterPanelView filterPanel = controller.filterPanel;
                        if (filterPanel != null) {
                            filterPanel.pickRandomUri();
                        }
                    }
                }

                @Override
                public void onImportClick() {
                    CameraPageView.this.hideCountdown();
                    CameraPageView.this.openVideoImport();
                }

                @Override
                public void showView(View view, boolean pressed) {
                    if (pressed && CameraPageView.this.activeTouchViewId == 0) {
                        CameraPageView.this.activeTouchViewId = view.getId();
                    } else if (!pressed && view.getId() == CameraPageView.this.activeTouchViewId) {
                        CameraPageView.this.activeTouchViewId = 0;
                    }
                }

                @Override
                public void setCompareMode(boolean original) {
                    // showOriginal is stored before the queue check, so it changes even when no
                    // render queue exists yet.
                    CameraPageView.this.showOriginal = original;
                    CameraPageView.this.hideCountdown();
                    BeautyRenderView queue = CameraPageView.this.beautyRenderView;
                    if (queue != null) {
                        // Turning comparison off posts the stored callbacks with postAt, keyed by
                        // their type (3 for beauty data, 4 for shape data), so the kept values
                        // return to the preview.
                        if (original) {
                            // empty data shows the preview without beauty and shape
                            queue.post(new BeautyDataCallback());
                            CameraPageView.this.beautyRenderView.post(new ShapeDataCallback());
                        } else {
                            queue.postAt(CameraPageView.this.beautyCallback.getType(), CameraPageView.this.beautyCallback);
                            CameraPageView.this.beautyRenderView.postAt(CameraPageView.this.shapeDataCallback.getType(),
                                    CameraPageView.this.shapeDataCallback);
                        }
                    }
                }

                @Override
                public void onFilterClick() {
                    CameraPageView.this.hideCountdown();
                    if (CameraPageView.this.recordState != 5 && CameraPageView.this.recordState != 1) {
                        // filterItems must be loaded before the panel can open; otherwise only a
                        // loading toast shows.
                        if (CameraPageView.this.bottomController != null && CameraPageView.this.filterItems != null) {
                            int mode = CameraPageView.this.pageMode;
                            if (mode == 1) {
                                CameraPageView.this.showToastById(R.string.拍照_滤镜);
                            } else if (mode == 2) {
                                CameraPageView.this.showToastById(R.string.拍视频_滤镜);
                            }
                            CameraHeadController head = CameraPageView.this.headController;
                            if (head != null) {
                                head.closePopup();
                            }
                            CameraBottomController controller = CameraPageView.this.bottomController;
                            if (controller != null) {
                                controller.hideTabPanel();
                            }
                            FilterPanelView filterPanel = CameraPageView.this.bottomController.filterPanel;
                            FilterAdapter adapter = filterPanel != null ? filterPanel.adapter : null;
                            // rebuild the panel when it is missing or was built for another user mode
                            if (filterPanel == null || (adapter != null
                                    && adapter.filterConfig.getUserMode() != CameraPageView.this.pageSite.getAppuserMode())) {
                                // The rebuild restores the data, the selection by
                                // selectedFilterId, and the index from cameraRatioType. A panel
                                // that exists without an adapter is kept as it is.
                                CameraPageView.this.bottomController.removeFilterPanel();
                                CameraPageView.this.bottomController.ensureFilterPanel(CameraPageView.this.pageSite.getAppuserMode());
                                CameraPageView.this.bottomController.setAppUserMode(CameraPageView.this.pageSite.getAppuserMode());
                                CameraPageView.this.bottomController.setFilterData(CameraPageView.this.filterItems,
                                        CameraPageView.this.filterDataFlag, CameraPageView.this.filterDataExtra);
                                CameraPageView.this.bottomController.filterPanel.selectUri(CameraPageView.this.selectedFilterId);
                                CameraPageView.this.setFilterIndex(CameraPageView.this.cameraRatioType);
                            }
                            CameraPageView.this.closeModePanel();
                            CameraBottomController current = CameraPageView.this.bottomController;
                            if (current.filterPanel != null) {
                                current.showFilterPanel();
                            }
                            CameraPageView.this.updateModeLayout(true);
                        } else {
                            ToastUtil.show(CameraPageView.this.getContext(),
                                    R.string.page_camera_loading_filter_resource);
                        }
                    }
                }

                @Override
                public void setProgress(int mode) {
                    CameraPageView.this.recordMode = CameraPageView.this.videoSection = CameraPageView.this.minRecordSeconds = mode;
                    CameraPageView.this.updateRecordProgressSize();
                    CameraPageView.this.setMusicSavedRecordMode(CameraPageView.this.recordMode);
                    // maxRecordSeconds is converted to milliseconds, so 10 s gives 10000.
                    CameraPageView.this.setRecordManagerDuration(CameraPageView.this.maxRecordSeconds * 1000);
                    CameraPageView.this.bottomController.updateVideoTimeText(CameraPageView.this.recordMode);
                    CameraPageView.this.saveVideoSettings();
                    CameraPageView.this.commitSettings();
                }

                @Override
                public void setLoading(boolean enabled) {
                    CameraPageView.this.hideCountdown();
                }

                @Override
                public void onTouchStateChanged(boolean enabled) {
                    CameraPageView.this.hideCountdown();
                }

                @Override
                public void onMakeupItemClick(ShapeEntry entry, int groupType, int itemIndex) {
                    if (entry != null) {
                        int uri = entry.uri;
                    }
                }

                @Override
                public void setLevel(int ratioType) {
                    CameraPageView.this.setVideoRatioType(ratioType);
                    CameraPageView.this.layoutPreviewByRatio();
                    CameraPageView.this.setRecordManagerDuration(CameraPageView.this.maxRecordSeconds * 1000);
                    CameraPageView.this.updateRecordRotation();
                    CameraPageView.this.setRecordManagerVideoSize(true);
                    CameraPageView.this.saveVideoSettings();
                    CameraPageView.this.commitSettings();
                }

                @Override
                public void setProgressVisible(boolean visible) {
                    CameraPageView.this.filterTipsVisible = visible;
                    CameraPageView.this.animateTips(visible);
                }

                @Override
                public void onRefresh() {
                    CameraPageView.this.hideCountdown();
                    CameraPageView.this.closeModePanel();
                    if (CameraPageView.this.recordState == 5) {
                        return;
                    }
                    CameraPageView.this.openExtraPanel();
                }

                @Override
                public void onTabClick(int index) {
                    CameraPageView.this.hideCountdown();
                }

                @Override
                public void setEnabled(boolean shown) {
                    CameraPageView.this.hideCountdown();
                    // With page mode 2 and video mode 2, the tips hide while a panel is shown.
                    if (CameraPageView.this.bottomController != null && CameraPageView.this.pageMode == 2
                            && CameraPageView.this.videoMode == 2) {
                        CameraPageView.this.updateTipsVisibility(!shown);
                    }
                    if (shown) {
                        CameraHeadController head = CameraPageView.this.headController;
                        if (head != null) {
                            head.closePopup();
                        }
                        CameraPageView.this.hideProgressBar();
                    }
                }

                @Override
                public void onItemSelected(int i) {
                    CameraPageView.this.hideCountdown();
                    if (CameraPageView.this.recordState != 5 && CameraPageView.this.recordState != 1) {
                        if (CameraPageView.this.bottomController != null) {
                            int mode = CameraPageView.this.pageMode;
                            if (mode == 2) {
                                CameraPageView.this.showToastById(R.string.拍视频_美颜);
                            } else if (mode == 1) {
                                CameraPageView.this.showToastById(R.string.拍照_美颜);
                            }
                            CameraHeadController head = CameraPageView.this.headController;
                            if (head != null) {
                                head.closePopup();
                            }
                            BeautyShapePanel panel = CameraPageView.this.bottomController.tabPanel;
                            // The panel is rebuilt when it is missing or was built for another
                            // user mode. The stored tab, values, group and style are fed back in,
                            // so earlier choices survive.
                            if (panel == null || panel.getTabUIConfig().getUserMode() != CameraPageView.this.pageSite.getAppuserMode()) {
                                CameraPageView.this.bottomController.removeTabPanel();
                                AppUserMode appuserMode = CameraPageView.this.pageSite.getAppuserMode();
                                ShapeTabConfig.Builder builder = new ShapeTabConfig.Builder();
                                // Male mode gets flags 1 and 2. Every other mode also gets flag 4,
                                // added between them.
                                if (appuserMode == AppUserMode.male) {
                                    builder.addFlag(1);
                                    builder.addFlag(2);
                                } else {
                                    builder.addFlag(1);
                                    builder.addFlag(4);
                                    builder.addFlag(2);
                                }
                                int idx = CameraPageView.this.selectedBeautyTab;
                                // A remembered beauty tab forces i to 2, so the default index
                                // below becomes 2.
                                if (idx != -1) {
                                    i = 2;
                                }
                                builder.setActiveIndex(idx);
                                if (CameraPageView.this.beautyUiValues != null) {
                                    builder.setValues(CameraPageView.this.beautyUiValues);
                                }
                                builder.setGroupIndex(CameraPageView.this.selectedBeautyItem);
                                // The main and secondary style indexes apply only in female mode,
                                // and the secondary one only when a style was chosen.
                                if (appuserMode == AppUserMode.female) {
                                    builder.setMainIndex(BeautyShapeManager.getInstance().getStyleIndex());
                                    if (CameraPageView.this.selectedShapeStyle != -1) {
                                        builder.setSecondaryIndex(CameraPageView.this.selectedShapeStyle);
                                    }
                                }
                                // i maps to a default index: 1 gives 1, 2 gives 2, and 16 gives 4
                                // only in female mode. Any other value leaves it unset.
                                if (i == 1) {
                                    builder.setDefaultIndex(1);
                                } else if (i == 16 && appuserMode == AppUserMode.female) {
                                    builder.setDefaultIndex(4);
                                } else if (i == 2) {
                                    builder.setDefaultIndex(2);
                                }
                                ShapeTabConfig config = builder.build(CameraPageView.this.getContext(),
                                        CameraPageView.this.pageSite.getAppuserMode());
                                CameraPageView.this.bottomController.ensureTabPanel(config);
                            }
                            CameraPageView.this.closeModePanel();
                            CameraBottomController controller = CameraPageView.this.bottomController;
                            if (controller.tabPanel != null) {
                                controller.showTabPanel();
                            }
                        }
                        // This runs whenever the record state allows, even when bottomController
                        // is null.
                        CameraPageView.this.updateModeLayout(true);
                    }
                }

                @Override
                public void onTabSelected(int alpha) {
                    CameraPageView.this.filterAlpha = alpha;
                    FilterRes filter = CameraPageView.this.currentFilter;
                    if (filter != null) {
                        filter.setAlpha(alpha);
                    }
                    // The alpha is stored and sent to setRenderProgress even when no filter is
                    // selected.
                    CameraPageView.this.setRenderProgress(alpha);
                }

                @Override
                public void applyFilter(FilterRes res, boolean fromUser) {
                    CameraPageView.this.hideCountdown();
                    CameraPageView.this.applyFilter(res, fromUser);
                }

                @Override
                public void applyThemeFilter(ThemeFilterRes res) {
                    CameraPageView.this.hideCountdown();
                    if (CameraPageView.this.dataParams != null && res != null) {
                        int themeId = res.getId();
                        int searchKey = res.getSearchKey();
                        // The params are cleared first, so only the theme id, search key and theme
                        // data remain. openThemeArt runs even when res or dataParams is null.
                        CameraPageView.this.dataParams.clear();
                        CameraPageView.this.dataParams.put("key_theme_art_id", themeId);
                        CameraPageView.this.dataParams.put("key_theme_search_key", searchKey);
                        ThemeItem themeItem = new ThemeItem();
                        themeItem.resolveState(CameraPageView.this.getContext(), res, ResType.FILTER,
                                CameraPageView.this.pageSite.getAppuserMode());
                        CameraPageView.this.dataParams.put("key_theme_data", themeItem);
                    }
                    CameraPageView.this.openThemeArtPage();
                }

                @Override
                public void setDuration(long seconds) {
                    // The long is narrowed to int before it is stored. For example, 15 becomes
                    // 15000 ms below.
                    CameraPageView.this.maxRecordSeconds = (int) seconds;
                    CameraPageView.this.setMusicSavedMaxSeconds(CameraPageView.this.maxRecordSeconds);
                    CameraPageView.this.setRecordManagerDuration(CameraPageView.this.maxRecordSeconds * 1000);
                    CameraPageView.this.saveVideoSettings();
                    CameraPageView.this.commitSettings();
                }

                @Override
                public void onShapeDataChanged(int type, @Nullable IBeautyShapeDataImpl data) {
                    // Type -1 applies both beauty and shape data. Ordinary shape types go to shape
                    // data only. Special shapes and eye features go to beauty data, and eye
                    // features also go to shape data in male mode. The same object is cast to both
                    // interfaces.
                    if (type == -1) {
                        CameraPageView.this.applyBeautyData((IBeautyDataImpl) data);
                        CameraPageView.this.applyShapeData((IShapeDataImpl) data);
                    } else if (!ShapeDataUtils.isSpecialShape(type) && !ShapeDataUtils.isEyeFeatureType(type)) {
                        CameraPageView.this.applyShapeData((IShapeDataImpl) data);
                    } else {
                        if (CameraPageView.this.pageSite.isMale() && ShapeDataUtils.isEyeFeatureType(type)) {
                            CameraPageView.this.applyShapeData((IShapeDataImpl) data);
                        }
                        CameraPageView.this.applyBeautyData((IBeautyDataImpl) data);
                    }
                }

                @Override
                public void onShapeValueChanged(ShapeEntry entry, float ratio, boolean advance, boolean hasChild) {
                    CameraPageView.this.hideCountdown();
                }

                @Override
                public void onShapeItemClick(ShapeEntry entry, int index) {
                    CameraPageView.this.hideCountdown();
                }

                @Override
                public Object provideData(int type, String key, String value, boolean flag) {
                    return null;
                }

                @Override
                public void onStyleSeekChanged(ShapeSpec spec, float ratio, boolean advance) {
                }

                @Override
                public void onStyleItemClick(ShapeSpec spec, int groupType, int itemIndex) {
                }

                @Override
                public void onMakeupValueChanged(ShapeEntry entry, float ratio, boolean advance, boolean hasChild) {
                }

                @Override
                public void onMusicScriptTipChanged(boolean show) {
                    CameraPageView.this.setMusicScriptEnabled(show);
                }

                @Override
                public void onLineShowChanged(boolean shown) {
                    CameraPageView.this.lineMaskShown = shown;
                    if (CameraPageView.this.cameraViews != null && CameraPageView.this.cameraViews.panel != null) {
                        CameraPageView.this.cameraViews.panel.setVisibility(shown ? VISIBLE : GONE);
                    }
                }
            };
        }
        if (shutterButtonTouchListener == null) {
            shutterButtonTouchListener = new View.OnTouchListener() {
                // When delayed, the three controls are re-enabled together in one task posted
                // after 300 ms.
                private void enableButtons(boolean delayed) {
                    if (delayed) {
                        CameraPageView.this.postDelayedTask(() -> {
                            CameraPageView.this.setScrollTabViewEnable(true);
                            CameraPageView.this.bottomController.setBtnIsClick(true);
                            CameraPageView.this.headController.setBtnIsClick(true);
                        }, 300L);
                    } else {
                        CameraPageView.this.setScrollTabViewEnable(true);
                        CameraPageView.this.bottomController.setBtnIsClick(true);
                        CameraPageView.this.headController.setBtnIsClick(true);
                    }
                }

                private void disableButtons() {
                    CameraPageView.this.setScrollTabViewEnable(false);
                    CameraPageView.this.bottomController.setBtnIsClick(false);
                    CameraPageView.this.headController.setBtnIsClick(false);
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While a panel animates or a capture is running, the press is ignored. The
                    // shutter view still drops its animation, so a scale started by an earlier
                    // press does not stay on screen.
                    if (!(CameraPageView.this.bottomController.isTabPanelAnimating() || CameraPageView.this.bottomController.isFilterPanelAnimating()) && !CameraPageView.this.isBusyCapturing()) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            {
                                // With no frame yet, or while exiting, the press is consumed here
                                // and activeTouchViewId stays unchanged. The shot itself is taken
                                // on ACTION_UP.
                                if (!hasFrame || exiting)
                                    return true;
                                // Only the first pressed view claims activeTouchViewId. A press on
                                // another view while one is held neither animates nor disables the
                                // buttons, and its ACTION_UP is ignored below.
                                if (activeTouchViewId == 0) {
                                    activeTouchViewId = v.getId();
                                    if (CameraPageView.this.pageMode == 1) {
                                        v.clearAnimation();
                                        // This shrinks the view to 85% over 80 ms around its
                                        // visual centre. translationY is added so the pivot
                                        // follows the shifted view: a 200x160 view with
                                        // translationY 20 gets a pivot of (100, 100).
                                        AnimationUtils2.scaleViewWithPivot(v, 1.0F, 0.85F,
                                                (float) v.getWidth() / 2.0F,
                                                (float) v.getHeight() / 2.0F + v.getTranslationY(),
                                                80L, true, null);
                                    }
                                    // Buttons stay disabled for the whole press, so no other
                                    // control can fire while the shutter is down.
                                    disableButtons();
                                }
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                            {
                                // lastTouchTime is stamped on every ACTION_UP that gets this far,
                                // whether or not this view claimed the press.
                                lastTouchTime = System.currentTimeMillis();
                                v.clearAnimation();
                                // Only the view that claimed the press finishes it. An ACTION_UP
                                // from any other view just stops its animation.
                                if (v.getId() == activeTouchViewId) {
                                    // When this tap closed a popup, the tips are shown again.
                                    if (headController.closePopup())
                                        CameraPageView.this.updateTipsVisibility(true);
                                    CameraPageView.this.bottomController.dismissMusicScriptTip();
                                    // A press flagged as a long press ends video recording instead
                                    // of taking a shot. recordMode 1 goes through
                                    // tryStopVideoRecording and every other mode stops directly.
                                    // The flag is cleared first so the next tap is not treated as
                                    // long.
                                    if (isLongPress) {
                                        isLongPress = false;
                                        if (recordMode == 1) {
                                            CameraPageView.this.tryStopVideoRecording();
                                        } else {
                                            CameraPageView.this.stopVideoRecording();
                                        }
                                    } else {
                                        CameraPageView.this.onShutterTapped();
                                    }
                                    activeTouchViewId = 0;
                                    // After a completed press, the buttons come back 300 ms later;
                                    // on cancel below they come back at once.
                                    enableButtons(true);
                                }
                                break;
                            }
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                            {
                                v.clearAnimation();
                                if (v.getId() == activeTouchViewId)
                                    activeTouchViewId = 0;
                                // This runs even when v is not the view that held the press, so a
                                // cancel on any view re-enables all buttons.
                                enableButtons(false);
                                break;
                            }
                            default:
                                break;
                        }
                        // Returning false leaves the event to the view's own handlers.
                        return false;
                    }
                    if (v == CameraPageView.this.bottomController.shutterButton)
                        v.clearAnimation();
                    return false;
                }
            };
        }
        if (previewTouchListener == null) {
            previewTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // With previewRatio above 1.34, the test below consumes any touch lower than
                    // three quarters of the preview. For previewTop 100 and previewHeight 1600,
                    // that is every y above 1300, so those touches never reach onPreviewTouch.
                    float x = event.getX();
                    float y = event.getY();
                    // touches on the area below the preview or under the top bar are swallowed
                    if (CameraPageView.this.previewRatio > 1.34F
                            && y > CameraPageView.this.previewTop + CameraPageView.this.previewHeight * 0.75F)
                        return true;
                    // Only for ratios above 1.78 is a top strip also consumed. The strip is 120 px
                    // at xhdpi scale, plus the real status bar height when the device has a notch.
                    if (CameraPageView.this.previewRatio > 1.78F) {
                        float topPx = ShareData.PxToDpi_xhdpi(120);
                        if (y < (ShareData.m_HasNotch ? topPx + ShareData.m_realStatusBarHeight : topPx))
                            return true;
                    }
                    if (y > CameraPageView.this.previewTop + CameraPageView.this.previewHeight * 0.75F
                            && CameraPageView.this.previewRatio > 1.34F)
                        return true;
                    // Every action returns true, so once a touch passes the checks above, this
                    // view keeps the whole gesture. touchDownX and touchDownY are set only on
                    // ACTION_DOWN.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownX = x;
                            touchDownY = y;
                            CameraPageView.this.onPreviewTouch(event, x, y);
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            CameraPageView.this.onPreviewTouch(event, x, y);
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                        case MotionEvent.ACTION_UP:
                            CameraPageView.this.onPreviewTouch(event, x, y);
                            return true;
                        default:
                            return true;
                    }
                }
            };
        }
    }
    /**
     * These statics outlive a single page instance, so the camera, flash modes and last music
     * carry over to the next camera page.
     */
    protected static int previewFlag;
    protected static String videoFlashMode = "off";
    /**
     * -1 means no music is selected; checks elsewhere treat any value <= 0 as none.
     */
    protected static int s_last_selected_music_id = -1;
    protected static int s_last_restore_flag;
    protected Bitmap cachedBitmap;
    protected int viewWidth;
    protected int viewHeight;
    private BelriNorRes selectLineRes;
    private MediaPlayerController mediaPlayerController;
    protected boolean lineMaskShow;
    protected int lineResultSiteId;
    private MusicRes musicRes;
    public boolean middleTakePhoto;
    private LinearLayout musicScriptLayout;
    private LinearLayout musicScriptButton;
    private View.OnTouchListener filterTouchListener;
    private boolean recordPaused;
    protected boolean filterDark;
    protected boolean filterBlur;
    protected boolean previewStarted;
    private boolean autoContinueRecord;
    private boolean hasAudioFocus;
    private AudioFocusListener afChangeListener;
    private int lastMusicPosition;
    private boolean defaultFemale;
    protected boolean isPromptEnabled = true;
    protected boolean isTouchFocus = true;
    protected boolean isTouchTakenPic = false;
    protected boolean mirrorEnabled = true;
    protected int showShapeType = -1;
    protected int selectedLineId = -1;
    protected boolean isExitting = false;
    protected boolean isSwitchingCamera = false;
    protected boolean isSwitchingPage = false;
    private boolean isDestroyed = false;
    protected int entryFrom = 0;
    private ArrayList<VideoBean> videoItems = new ArrayList<>();
    private float lastVideoRatio = 0.0f;
    /**
     * This is in milliseconds and is handed to RecordController.setMinRecordDuration.
     */
    private int minRecordDuration = 500;

    private void setScrollTabVisible(boolean visible) {
        final FrameLayout tabView = getScrollTabView();
        // The tab view may be absent; in that case nothing changes.
        if (tabView != null) {
            tabView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void initData() {
        // 初始化设备品牌与型号标识
        Build.MANUFACTURER.toUpperCase(Locale.ENGLISH);
        deviceModel = Build.MODEL.toUpperCase(Locale.ENGLISH);

        // 计算屏幕比例，若高宽比 > 16:9 则启用裁剪模式
        float ratio = ((float) ShareData.m_screenRealHeight * 1.0f / ShareData.m_screenRealWidth);
        if (ratio > 16.0f / 9) {
            cropEnabled = true;
        }
        screenRatio = ((float) ShareData.m_screenRealHeight * 1.0f / ShareData.m_screenRealWidth);

        // 从用户设置中读取相机偏好
        showGrid = SettingStorage.getSettingInfo().isShowGrid();
        isPromptEnabled = SettingStorage.getSettingInfo().isPromptEnabled();
        // The stored setting is auto focus, so touch focus is its inverse.
        isTouchFocus = !SettingStorage.getSettingInfo().isAutoFocus();
        isCameraReady = SettingStorage.getSettingInfo().isCameraReady();
        isTouchTakenPic = tapToShoot = CameraConfig.getTagBoolean(getContext(), "cameraTouchTakenPic");
        fastTaken = CameraConfig.getTagBoolean(getContext(), "cameraFastTaken");
        firstPatch = CameraConfig.getTagBoolean(getContext(), "cameraIsFirstPatch");
        videoItems = new ArrayList<>();

        FaceCache.reset();

        // 获取用户模式，页面参数中的临时模式优先
        AppUserMode mode = pageSite.getAppuserMode();
        Object tempMode = getSiteValue("camera_preview_temp_app_user_mode");
        if (tempMode instanceof AppUserMode) {
            mode = (AppUserMode) tempMode;
        }

        // 未检测过性别且为女性模式时默认女性
        if (TagMgr.GetTagIntValue(getContext(), "detected_user_gender", 0) == 0 && mode == AppUserMode.female) {
            defaultFemale = true;
        }

        // 初始化美型管理器（传入用户模式）
        BeautyShapeManager.getInstance().init(getContext(), mode);
        if (mode == AppUserMode.female) {
            int index = ShapeSPConfig.getInstance(getContext()).getStyleIndex();
            BeautyShapeManager.getInstance().setStyleIndex(index);
        }

        // 初始化手势识别器
        initGestureDetector();

        // 创建UI事件监听器
        createListeners();
        // This must run before initMusicScript, which attaches animationClickListener to the music
        // script button.
        initTouchListener();

        // 创建主Handler（用于内部消息分发）
        mainHandler = new MainHandler();

        // 角度变化时延迟发送消息 33
        gyroTracker = new GyroTracker(getContext()) {
            @Override
            public void onAngleChanged() {
                CameraPageView page = CameraPageView.this;
                if (page.isReady && !page.isAwaitingClick) {
                    CameraThread cam = page.getCameraThread();
                    if (cam != null && !cam.isBusy()) {
                        CameraPageView.this.removeMessage(33);
                        CameraPageView.this.sendDelayedMessage(33, 1500L);
                    }
                }
            }
        };

        loadCameraSettings();
    }

    private void initGestureDetector() {
        // The detector is created once, so repeated calls keep the same one.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // e2 is the current pointer; distanceX and distanceY are measured since the
                    // previous scroll event, not from the first touch.
                    handleTouchMove(e2.getX(), e2.getY(), distanceX, distanceY);
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // This fires only once GestureDetector has ruled out a double tap, so taps
                    // reach handleTouchUp with that delay.
                    handleTouchUp(e.getX(), e.getY());
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Double taps are consumed and do nothing, so a double tap never turns into
                    // two single taps.
                    return true;
                }
            });
        }
    }

    private void initCameraView() {
        if (musicPlayer == null) {
            mediaPlayer = musicPlayer = new MediaPlayerController(getContext());
        }
    }

    private void initCloseListener() {
        if (closeListener == null) {
            closeListener = new CloseListener() {
                @Override
                public void onClose() {
                    // The exit flag is cleared before the top view is removed.
                    CameraPageView.this.isExitting = false;
                    SiteNavigator.clearTopView(CameraPageView.this.getContext());
                }
            };
        }
    }

    /**
     * 初始化音乐脚本提示 UI 容器
     * <p>
     * 创建顶部音乐提示栏：包含 "音乐脚本" 提示条和音乐名称文字，初始不可见。
     */
    private void initMusicScript() {
        // The bar is built once; later calls keep the existing views.
        if (musicScriptLayout == null) {
            musicScriptLayout = new LinearLayout(getContext());
            musicScriptLayout.setOrientation(LinearLayout.VERTICAL);
            musicScriptLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            musicScriptLayout.setVisibility(View.GONE);
            final FrameLayout.LayoutParams barLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            barLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            // On notched screens, the status bar height is added so the bar sits below the cutout.
            barLp.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(178) + (ShareData.m_HasNotch ? ShareData.m_realStatusBarHeight : 0);
            addView(musicScriptLayout, barLp);

            musicScriptButton = new LinearLayout(getContext());
            musicScriptButton.setId(View.generateViewId());
            musicScriptButton.setClickable(true);
            musicScriptButton.setOrientation(LinearLayout.HORIZONTAL);
            musicScriptButton.setGravity(Gravity.CENTER);
            // The listener is the one built by initTouchListener, so that method has to run first
            // for the button to react.
            musicScriptButton.setOnTouchListener(animationClickListener);
            LinearLayout.LayoutParams bar2Lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenScaleUtils.scaleByWidth1920Ratio(90));
            musicScriptLayout.addView(musicScriptButton, bar2Lp);

            TextView musicScriptTextView = new TextView(getContext());
            musicScriptTextView.setBackground(ShapeDrawables.createRoundRectDrawable(CompatColorUtils.getColor(getContext(), R.color.page_camera_383838), ScreenScaleUtils.scaleByWidth1080(36)));
            musicScriptTextView.setText(getContext().getString(R.string.camera_music_script_tip));
            musicScriptTextView.setTextColor(Color.WHITE);
            musicScriptTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            musicScriptTextView.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams musicScriptTextViewLp = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(210), ScreenScaleUtils.scaleByHeight1920(72));
            musicScriptButton.addView(musicScriptTextView, musicScriptTextViewLp);

            ImageView showMusicScriptIcon = new ImageView(getContext());
            showMusicScriptIcon.setId(R.id.iv_show_music_script);
            showMusicScriptIcon.setPadding(ScreenScaleUtils.scaleByWidth1080(8), 0, 0, 0);
            showMusicScriptIcon.setImageResource(R.drawable.ic_show_music_script);
            LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            musicScriptButton.addView(showMusicScriptIcon, iconLp);

            musicTipText = new TextView(getContext());
            musicTipText.setId(R.id.tv_music_tip);
            musicTipText.setGravity(Gravity.CENTER);
            musicTipText.setMaxWidth(ScreenScaleUtils.scaleByWidth1080(1000));
            musicTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
            musicTipText.getPaint().setFakeBoldText(true);
            musicTipText.setLineSpacing(ScreenScaleUtils.scaleByHeight1920(16), 1);
            updateHintTextColor();
            LinearLayout.LayoutParams musicTipTextLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            musicTipTextLp.topMargin = ScreenScaleUtils.scaleByHeight1920(8);
            musicScriptLayout.addView(musicTipText, musicTipTextLp);
        }
    }

    private void initTouchListener() {
        if (animationClickListener == null) {
            animationClickListener = new ScaleClickListener() {
                @Override
                public void onAnimationClick(View v) {
                    // Only the music script button is handled. The countdown is hidden before the
                    // script is shown.
                    if (v == CameraPageView.this.musicScriptButton) {
                        CameraPageView.this.hideCountdown();
                        CameraPageView.this.showMusicScript(CameraPageView.this.musicRes);
                    }
                }
            };
        }
    }

    /**
     * 恢复预览状态：camera_preview_back=true 时从页面参数读取返回前的美颜/滤镜/教学线/音乐状态，
     * 然后恢复上次使用的摄像头、音乐与教学线资源。
     */
    private void restorePreviewState() {
        // Keys read with removeSiteValue are consumed, so going back a second time does not apply
        // them again. The selected line id and the result site id are only read, so they stay in
        // the page params.
        if (pageSite.getSite() != null && pageSite.getSite().m_myParams != null) {
            Object backFlag = pageSite.getExtra("camera_preview_back");
            // A missing or non-Boolean flag counts as false, and then no returned state is
            // restored.
            if (backFlag instanceof Boolean ? ((Boolean) backFlag).booleanValue() : false) {
                Object alphaValue = removeSiteValue("camera_preview_back_filter_alpha");
                if (alphaValue instanceof Integer) {
                    filterAlpha = (Integer) alphaValue;
                }
                Object blurValue = removeSiteValue("camera_preview_back_filter_isBlur");
                if (blurValue instanceof Boolean) {
                    filterBlur = (Boolean) blurValue;
                }
                Object darkValue = removeSiteValue("camera_preview_back_filter_isDark");
                if (darkValue instanceof Boolean) {
                    filterDark = (Boolean) darkValue;
                }
                Object dataStyle = removeSiteValue("camera_preview_temp_data_style");
                if (dataStyle instanceof Integer) {
                    BeautyShapeManager.getInstance().setShapeType(((Integer) dataStyle).intValue());
                }
                Object shapeData = removeSiteValue("camera_preview_temp_shape_data");
                if (shapeData instanceof ShapeData2) {
                    BeautyShapeManager.getInstance().setShapeData((IBeautyShapeDataImpl) shapeData);
                }
                Object beautyStyle = removeSiteValue("camera_preview_temp_beauty_style");
                if (beautyStyle instanceof Integer) {
                    beautyFlag = (Integer) beautyStyle;
                }
                Object shapeType = removeSiteValue("camera_preview_temp_show_shape_type");
                if (shapeType instanceof Integer) {
                    showShapeType = (Integer) shapeType;
                }
                Object uiValues = removeSiteValue("camera_preview_temp_beauty_style_ui_values");
                if (uiValues instanceof float[]) {
                    beautyUiValues = (float[]) uiValues;
                }
                Object makeUps = removeSiteValue("camera_preview_temp_makeups");
                if (makeUps instanceof MakeUpsData2) {
                    BeautyShapeManager.getInstance().setMakeUpsData((MakeUpsData2) makeUps);
                }
                Object shadowStyle = removeSiteValue("camera_preview_temp_makeups_shadow_style");
                if (shadowStyle instanceof Integer) {
                    BeautyShapeManager.getInstance().setStyleIndex(((Integer) shadowStyle).intValue());
                }
                // video_last_radio is removed only when it holds a Float; a value of any other
                // type is left in place.
                Object videoRatio = getSiteValue("video_last_radio");
                if (videoRatio instanceof Float) {
                    lastVideoRatio = (Float) videoRatio;
                    removeSiteValue("video_last_radio");
                }
                Object lineId = getSiteValue("camera_preview_selected_line_id");
                if (lineId instanceof Integer) {
                    selectedLineId = (Integer) lineId;
                    selectLineRes = null;
                }
                Object musicId = removeSiteValue("camera_preview_select_music_id");
                // A music id from the params is used only when no music is selected yet (id <= 0),
                // but the key is removed either way.
                if (musicId instanceof Integer && s_last_selected_music_id <= 0) {
                    s_last_selected_music_id = (Integer) musicId;
                }
                Object resultSiteId = getSiteValue("camera_line_page_result_site_id");
                if (resultSiteId instanceof Integer) {
                    lineResultSiteId = (Integer) resultSiteId;
                }
                Object maskShow = removeSiteValue("camera_line_mask_is_show");
                if (maskShow instanceof Boolean) {
                    lineMaskShow = (Boolean) maskShow;
                }
            }
        }

        // 按页面类型恢复上次使用的摄像头
        int mode = pageMode;
        // Page type 1 is photo and 2 is video, each with its own stored camera id. Other values
        // keep the current cameraId.
        if (mode == 1) {
            cameraId = CameraConfig.GetTagIntValue(getContext(), "lastCameraId");
        } else if (mode == 2) {
            cameraId = CameraConfig.GetTagIntValue(getContext(), "video_lastCameraId");
        }

        // 该入口只允许拍照页
        if (entryFrom == 8) {
            pageMode = 1;
            lastCameraMode = pageMode;
            if ((enabledModes & 1) == 0) {
                enabledModes = 1;
            }
            cameraId = CameraConfig.GetTagIntValue(getContext(), "lastCameraId");
        }

        // Ids <= 0, including the default -1, mean no music, and no lookup is made.
        if (s_last_selected_music_id > 0) {
            Pair pair = ThemeMusicManager.getInstance().findMusic(getContext(), s_last_selected_music_id, true);
            if (pair != null) {
                musicRes = (MusicRes) pair.second;
                themeMusicRes = (ThemeMusicRes) pair.first;
            }
        }

        if (selectedLineId > 0) {
            selectLineRes = ThemeBelriNorManager.getInstance().findBelriNor(getContext(), selectedLineId);
        }

        // This runs last, after the camera id, music and teaching line have been resolved.
        if (needRestoreLastState()) {
            restoreLastState(false, s_last_restore_flag);
        }
    }

    private void initRecorder() {
        // The controller and its callback are built when none is held (a release drops it), but
        // setAudioEnabled below runs on every call.
        if (videoRecorder == null) {
            recordController = videoRecorder = new RecordController(getContext());
            recordController.initVideoDir();
            recordController.setMinRecordDuration(minRecordDuration);
            //录制最大时长 ms
            recordController.setMaxDuration((long) (maxRecordSeconds * 1000));
            recordController.setHandler(mainHandler);

            recordController.setCallback(new RecordCallback() {
                @Override
                public void onRecordCreated(Mp4Muxer recorder) {
                    CameraPageView.this.applyThemeMask();
                }

                @Override
                public void onRecordReady(Mp4Muxer recorder) {
                    // recordState values used here are 3 for ready, 7 for finished and 0 for idle
                    // or failed.
                    CameraPageView.this.recordState = 3;
                    CameraPageView page = CameraPageView.this;
                    RecordController controller = page.recordController;
                    if (controller != null) {
                        controller.setFilterType(page.displayRotation);
                        CameraPageView.this.recordController.updateState(3);
                    }
                }

                @Override
                public void onError() {
                    CameraPageView.this.recordState = 0;
                    CameraPageView.this.onRecordEnd(0L, null, false);
                }

                @Override
                public void onRecordStarted() {
                }

                @Override
                public void onProgress(float ratio) {
                    CameraPageView page = CameraPageView.this;
                    CameraBottomController panel = page.controlPanel;
                    if (panel == null || panel.shutterButton == null) {
                        return;
                    }
                    // Remaining seconds: with ratio 0.25 and a max duration of 10000 ms, (1 -
                    // 0.25) * 10000 / 1000 = 7.5.
                    String str = TimeFormatter.formatDecimal((1.0f - ratio) * page.recordController.getMaxDuration() / 1000.0f);
                    if (page.recordMode == 1) {
                        // For example, with a max duration of 10000 ms, maxRecordSeconds 10 and
                        // ratio 0.4, this gives 4000 / 10000 = 0.4. The shutter shows segment
                        // videoIndex + 1, so the first segment (videoIndex -1) is index 0.
                        float video = ratio * page.recordController.getMaxDuration();
                        float progress = video / (page.maxRecordSeconds * 1000);
                        panel.setVideoTimeText(str);
                        panel.shutterButton.updateProgress(page.videoIndex + 1, 2, progress, true);
                    } else {
                        panel.setVideoTimeText(str);
                        panel.shutterButton.updateProgress(-1, 3, ratio, true);
                    }
                }

                @Override
                public void onRecordFinished(boolean isCutVideo, long duration, String id) {
                    CameraPageView.this.recordState = 7;
                    CameraPageView.this.setBeautyEnabled(true, true);
                    // Only a cut video passes its duration and id on; otherwise stopRecording gets
                    // 0 and null.
                    if (isCutVideo) {
                        CameraPageView.this.onRecordEnd(duration, id, false);
                    } else {
                        CameraPageView.this.onRecordEnd(0L, null, false);
                    }
                    CameraPageView.this.isDeleting = false;
                }

                @Override
                public void onRecordSaved(long duration, String id) {
                    CameraPageView.this.recordState = 0;
                    CameraPageView.this.isDeleting = false;
                    // When auto-continue is set, the next segment starts 100 ms after the save.
                    if (CameraPageView.this.autoContinueRecord) {
                        CameraPageView.this.postDelayedTask(() -> CameraPageView.this.continueRecording(false), 100L);
                    }
                }

                @Override
                public void onSegmentDone() {
                }
            });
        }

        recordController.setAudioEnabled(checkTabletDevice());
    }

    private void abandonAudioFocus() {
        AudioManager audioManager = this.audioManager;
        // Focus is abandoned only when it is held.
        if (audioManager != null && hasAudioFocus) {
            audioManager.abandonAudioFocus(audioFocusListener);
            hasAudioFocus = false;
        }
    }

    /**
     * 根据当前状态生成相机 UI 配置并交给 UI 管理器。
     */
    private void applySettings() {
        if (hasPreview && controlPanel != null) {
            controlPanel.setSupportShowNewLine(false);
            controlPanel.setSupportShowNewMusic(false);
        }

        // fastTakeLocked overrides the stored fast-take preference before the settings are built.
        if (fastTakeLocked) {
            fastTaken = false;
        }

        CameraSettings settings = new CameraSettings(getContext());
        int enabled = (enabledModes & 1) != 0 ? 1 : 0;
        if ((enabledModes & 2) != 0) {
            enabled |= 2;
        }

        // 当前页面类型不可用时切换到可用的类型
        if ((enabled & pageMode) == 0) {
            if (pageMode == 1 && (enabled & 2) != 0) {
                pageMode = 2;
            } else if (pageMode == 2 && (enabled & 1) != 0) {
                pageMode = 1;
            }
            lastCameraMode = pageMode;
        }
        enabledModes = enabled;

        settings.setMirror(firstPatch);
        settings.setHdr(hasPreview);
        // The shutter sound is off while fast take is locked.
        settings.setShutterSound(!fastTakeLocked);
        settings.setBeauty(fastTaken);
        settings.setFlash(isTouchTakenPic);
        settings.setWatermark(!isRecording);
        settings.setZoom(previewFlag);
        settings.setMode(1, flashMode);
        settings.setMode(2, videoFlashMode);
        settings.setGridLine(!hideAlbumPicker);
        settings.setFaceFrame(true);
        settings.setMaxDuration(maxRecordSeconds);
        settings.setRatioMode(videoRatioType);
        settings.setBurstCount(recordMode);
        // The settings are attached before the UI manager receives them; setUIConfig must come
        // before start.
        settings.attach(getContext());

        cameraUiManager.setFullRatio(cropEnabled);
        cameraUiManager.setCameraId(cameraId);
        cameraUiManager.setTabType(pageMode);
        cameraUiManager.setUIConfig(settings);
        cameraUiManager.init();

        onTeachTabClick();
        // 区分照片页与视频页
        if (pageMode == 1) {
            showToastById(R.string.拍照_拍照页);
            showToastById(R.string.拍照页);
        } else if (pageMode == 2) {
            showToastById(R.string.拍视频_拍视频页);
            showToastById(R.string.拍视频页);
        }
    }

    private void refreshOverlay() {
        // The brightness bar is faded out only while the zoom bar is visible.
        if (isZoomBarVisible()) {
            brightnessBar.fadeOut();
        }
    }
    private int pendingIndex;

    private View.OnTouchListener shutterTouchListener;
    protected float scaleFactor;
    private boolean isPageHide;
    private boolean isRecordPaused;
    private int cropWidth;
    protected int bottomMargin;
    protected int previewTopMargin;
    private int lastBeautyIndex = -1;
    protected int previewFormat = CameraConfig.getDefaultIndex();
    protected int recordFormat = CameraConfig.getMaxResolution();
    protected boolean pauseRequested = false;
    protected boolean isPreviewStarted = false;
    protected boolean needRestorePreview = false;
    /**
     * Volatile because it is written from several lifecycle paths and read to decide whether
     * setPageMode must show the page first.
     */
    private volatile boolean pageHidden = false;
    protected int recordType = 1;
    /**
     * Minimum record time handed to the shutter button in initCameraViews.
     */
    private int minRecordTime = 500;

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
        public void onCancel2(TipDialog dialog) {
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initCameraViews() {
        // The render view is added before the camera container, so in this FrameLayout it is drawn
        // underneath the focus, metering and control views.
        beautyRenderView = new BeautyRenderView(getContext());
        CameraThread cameraThread = getCameraThread();
        if (cameraThread != null) {
            cameraThread.addRecordable(this);
            cameraThread.addCameraListener(this);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(beautyRenderView, params);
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
        exposureView = new ImageView(getContext());
        exposureView.setImageResource(R.drawable.ic_metering);
        exposureView.setVisibility(INVISIBLE);
        FrameLayout.LayoutParams meteringParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cameraContainer.addView(exposureView, meteringParams);
        cameraUiManager = new CameraUiManager(getContext());
        cameraUiManager.addViews(getContext(), cameraContainer);
        cameraUiManager.setModeCallback(modeCallback);
        cameraUiManager.setStateCallback(uiStateCallback);
        cameraUiManager.setUiCallback(callbackListener);
        // These references only exist after init, so they are read from the manager here and not
        // earlier.
        cameraViews = cameraUiManager.barView;
        headPanel = headController = cameraUiManager.topView;
        controlPanel = bottomController = cameraUiManager.contentView;
        // The minimum record time is set before the touch listener, so the first touch already
        // uses it.
        controlPanel.shutterButton.setMinRecordTime(minRecordTime);
        controlPanel.shutterButton.setOnTouchListener(shutterButtonTouchListener);
        // long press on the shutter starts recording in single-clip video mode
        controlPanel.shutterButton.setOnLongClickListener(view -> {
            if (pageMode == 2 && activeTouchViewId == R.id.iv_shutter && recordMode == 1) {
                if (isCaptureLocked()) {
                    return false;
                }
                isLongPress = true;
                startRecording();
            }
            return false;
        });
        int sliderHeight = ScreenScaleUtils.scaleByHeight1920(550);
        brightnessBar = new BrightnessSlider(getContext(), ScreenScaleUtils.scaleByWidth1080(350), sliderHeight);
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
        saveState();
        if (pageMode == 1) {
            BeautyStat.onPageEndByRes(getContext(), R.string.拍照页);
        } else if (pageMode == 2) {
            BeautyStat.onPageEndByRes(getContext(), R.string.拍视频页);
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
        if (beautyRenderView != null) {
            beautyRenderView.pause();
            beautyRenderView.detach();
            beautyRenderView = null;
        }
        if (cameraUiManager != null) {
            cameraUiManager.recycle();
            cameraUiManager = null;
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
        isReleasing = false;
        requestAudioFocus();
        prepareResume();
        refreshUserMode();
        // Inside the music page only the music panel is resumed; the camera, renderer and filter
        // are left as they are.
        if (isMusicPanelVisible()) {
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
            cameraUiManager.setInteractive(true);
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
                showPatch(captureMode);
            }
        }
        if (beautyRenderView != null) {
            int width = previewWidth;
            // Same 16:9 cap as applyAspectRatio: width 1080 at ratio 2.0 gives round(1080 *
            // 1.7777778) = 1920 instead of 2160.
            int height = previewRatio > 1.7777778F ? Math.round(width * 1.7777778F) : previewHeight;
            beautyRenderView.setRenderSize(width, height, previewFormat);
            beautyRenderView.resume();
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
        if (cameraUiManager != null) {
            cameraUiManager.onResume();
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
     * The value is kept only with music, in mode 2 and with recordType 3; otherwise the
     * value is ignored.
     */
    private void setMusicSavedMaxSeconds(int value) {
        if (hasMusic) {
            if (pageMode == 2) {
                if (recordType == 3) {
                    musicSavedMaxSeconds = value;
                }
            }
        }
    }

    private void setMusicSavedRecordMode(int value) {
        if (hasMusic) {
            if (pageMode == 2) {
                if (recordType == 3) {
                    musicSavedRecordMode = value;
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
            headPanel.setVisibility(GONE);
            controlPanel.setBottomPanelsVisible(false);
            controlPanel.setVideoSettingViewVisible(false);
            controlPanel.setShutterVisible(false);
            setScrollTabVisible(false);
            controlPanel.updateRecordOp(false, 2);
            updateTipsVisibility(false);
        } else {
            controlPanel.setRecordUiVisible(false);
            headPanel.setVisibility(VISIBLE);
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
        // Layout is recomputed only when the ratio actually changes, or on the page's first layout
        // (previewRatio then already holds the video ratio); the comparison is exact float equality.
        if (previewRatio != targetRatio || previewHeight == 0) {
            previewWidth = ShareData.m_screenRealWidth;
            // Height follows the screen width: 1080 * 1.3333334 rounds to 1440.
            this.previewHeight = Math.round(previewWidth * targetRatio);
            previewRatio = targetRatio;
            ScreenRatio.setDefaultRatio(targetRatio);
            previewTopMargin = ScreenRatio.getTopMargin(marginRatio);
            cameraViews.loadingView.showMask();
            if (beautyRenderView != null) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) beautyRenderView.getLayoutParams();
                lp.width = previewWidth;
                lp.height = previewHeight;
                lp.topMargin = previewTopMargin;
                beautyRenderView.setLayoutParams(lp);
                needRestart = true;
            }
        }
        appliedPreviewRatio = targetRatio;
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
                getRenderHelper().frameRate = recordFormat;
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
                controlPanel.shutterButton.startAnimation(2, 0.0F, 1.0F);
                controlPanel.updateRecordOp(false, 2);
            } else {
                controlPanel.shutterButton.startAnimation(3, 0.0F, 1.0F);
                controlPanel.updateRecordOp(true, 1);
            }

            final ArrayList<View> animatChildList = new ArrayList<>();
            if (headPanel.getVisibility() == VISIBLE) {
                animatChildList.add(headPanel);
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
            controlPanel.shutterButton.clearProgress(true);
            final ArrayList<View> animatChildList = new ArrayList<>();
            if (headPanel.getVisibility() != VISIBLE) {
                animatChildList.add(headPanel);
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
                    controlPanel.showNewFilterTip(true);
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
                    controlPanel.showNewFilterTip(false);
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
        updateRecordingState(false);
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
        postDelayedTask(() -> setDataParam((RenderThread renderThread, RenderManager renderManager) -> {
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
                if (cameraUiManager != null) {
                    cameraUiManager.setCameraId(cameraId);
                    cameraUiManager.applyTabState(mode);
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
                    BeautyStat.onPageEndByRes(getContext(), R.string.拍照页);
                } else if (lastCameraMode == 2) {
                    BeautyStat.onPageEndByRes(getContext(), R.string.拍视频页);
                }
                if (pageMode == 1) {
                    BeautyStat.onClickByRes(getContext(), R.string.拍照_拍照页);
                    BeautyStat.onPageStartByRes(getContext(), R.string.拍照页);
                } else if (pageMode == 2) {
                    BeautyStat.onClickByRes(getContext(), R.string.拍视频_拍视频页);
                    BeautyStat.onPageStartByRes(getContext(), R.string.拍视频页);
                }
            }
        }
    }

    public boolean isZoomBarVisible() {
        return brightnessBar != null && brightnessBar.getVisibility() == VISIBLE;
    }
    protected int lastPageCode;
    public boolean isStarted;
    private boolean musicTipsEnabled;
    protected int currentFilterIndex;
    private int videoDataIndex;
    private int belriNorThemeId = -1;
    private boolean beautyPanelOpen = false;

    private void showTips(String text) {
        CameraControllerView views = cameraViews;
        if (views != null) {
            TextView hintText = views.hintText;
            if (hintText != null) {
                hintText.setText(text);
                cameraViews.hintText.setVisibility(VISIBLE);
                // Scales in, then fades out. The view is set GONE when the animation ends.
                com.elnenor.utils.AnimationUtils2.scaleAndFadeView(cameraViews.hintText, 150L, 1.3F, 1.0F, 250, 1000L, 1.0F, 0.0F,
                        new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TextView hintText = CameraPageView.this.cameraViews.hintText;
                        if (hintText != null) {
                            hintText.setVisibility(GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationStart(Animation animation) {}
                });
            }
        }
    }

    /**
     * filterAlpha -1 means no alpha is saved. In that case the current alpha is stored whatever
     * storeAlpha is.
     */
    private void refreshFilter(boolean storeAlpha) {
        int alpha;
        FilterRes filter;
        // restore the saved alpha unless the current one is to be stored
        if (!storeAlpha && (alpha = this.filterAlpha) != -1 && (filter = this.currentFilter) != null) {
            filter.setAlpha(alpha);
        } else {
            FilterRes current = this.currentFilter;
            if (current != null) {
                this.filterAlpha = current.getAlpha();
            }
        }
        FilterRes current = this.currentFilter;
        if (current != null) {
            current.setBlur(blurEnabled);
            this.currentFilter.setVignette(defaultVignette);
            // hasTips is cleared before posting, so the contrast tip shows once per filter, only
            // in pageMode 1 and 300 ms later.
            if (this.currentFilter.isHasTips() && pageMode == 1) {
                this.currentFilter.setHasTips(false);
                postDelayedTask(() -> showTips(getResources()
                        .getString(com.elnenor.camera21lite.R.string.page_camera_filter_user_contrast_tips)), 300L);
            }
        }
        // Called even when currentFilter is null.
        applyFilter(this.currentFilter, false);
    }

    private void animateTips(boolean visible) {
        LinearLayout bar = this.bottomBar;
        if (bar != null) {
            // Fades only on a real visibility change. The tip text is refreshed on every call.
            if (visible && bar.getVisibility() != VISIBLE) {
                this.bottomBar.setVisibility(VISIBLE);
                com.elnenor.utils.AnimationUtils2.fadeView(this.bottomBar, 200L, 0L, 0.0F, 1.0F, false, null);
            } else if (!visible && this.bottomBar.getVisibility() == VISIBLE) {
                this.bottomBar.setVisibility(GONE);
                com.elnenor.utils.AnimationUtils2.fadeView(this.bottomBar, 200L, 0L, 1.0F, 0.0F, false, null);
            }
            TextView tipText = this.musicTipText;
            if (tipText != null) {
                tipText.setText(cachedTitle);
            }
        }
    }

    public void release(boolean isExiting) {
        // Reentry guard. This method clears the flag again only when a recording was paused.
        // Otherwise it stays set and later calls return at once until something else clears it.
        if (isReleasing) {
            return;
        }
        isReleasing = true;
        hideCountdown();
        removeVideoOverlay();
        hasFrame = false;
        isDeleting = false;
        if (cameraController != null) {
            // Pending message 33 is removed and isReady cleared before the controller pauses, so
            // that message is not delivered after the pause.
            removeMessage(33);
            isReady = false;
            cameraController.pause();
        }
        BaseRenderView view = beautyRenderView;
        if (view != null) {
            view.pause();
        }
        CameraHandler cameraHandler = getCameraHandler();
        if (cameraHandler != null) {
            // The camera thread's listener is detached so its callbacks no longer reach this view
            // after release.
            CameraThread cameraThread = (CameraThread) cameraHandler.getListener();
            if (cameraThread != null) {
                cameraThread.setListener((CameraListener) null);
            }
        }
        CameraUiManager manager = cameraUiManager;
        if (manager != null) {
            manager.onStop();
        }
        // With a paused recording the music panel keeps running and the release guard is reopened.
        // The panel is paused only otherwise.
        if (isRecordPaused) {
            isRecordPaused = false;
            isReleasing = false;
        } else {
            MusicPanelView panel = musicPanelView;
            if (panel != null) {
                panel.pause();
            }
        }
        // Audio focus is given up only when leaving the page, not on a plain release.
        if (isExiting) {
            abandonAudioFocus();
        }
        cancelVideoRecording();
        warmUpBeautyShape();
    }

    private void showToastById(@StringRes int strId) {
        pageSite.getIPageImpl().onClickStat(strId);
    }

    public void handleEvent(int siteCode, HashMap<String, Object> params) {
        // Codes 44, 45 and 20 clear pending state before the page is shown. 44 and 45 also take
        // the teach-line branch at the end.
        if (siteCode == 44 || siteCode == 45 || siteCode == 20) {
            getIPageImpl().resetPendingState();
        }
        onPageShow();
        int lineTo = 0;
        beautyRunning = false;
        communityOpened = false;
        if (siteCode != 44 && siteCode != 45) {
            if (siteCode != 57) {
                if (siteCode == 73 || siteCode == 74) {
                    boolean needRefresh;
                    int themeArtId;
                    if (params != null) {
                        Object refresh = params.get("need_refresh");
                        needRefresh = refresh instanceof Boolean ? ((Boolean) refresh).booleanValue() : false;
                        Object artId = params.get("key_theme_art_id");
                        if (artId instanceof Integer) {
                            themeArtId = (Integer) artId;
                        } else {
                            themeArtId = -1;
                        }
                    } else {
                        themeArtId = -1;
                        needRefresh = false;
                    }
                    // With need_refresh missing or not a Boolean, nothing is rebuilt. Otherwise
                    // the list is rebuilt for the current user mode, an existing index map is
                    // reused, and the selected index is recomputed from the static
                    // currentFilterId.
                    if (needRefresh) {
                        this.filterItems = FilterListFactory.buildFilterList(getContext(), pageSite.getAppuserMode(), true, true, true);
                        FilterIndexMap indexMap = this.filterUriIndex;
                        if (indexMap == null) {
                            this.filterUriIndex = new FilterIndexMap();
                            this.filterUriIndex.buildIndex(this.filterItems);
                        } else {
                            indexMap.reset();
                            this.filterUriIndex.buildIndex(this.filterItems);
                        }
                        currentFilterIndex = this.filterUriIndex.indexOfUri(currentFilterId);
                        ArrayList<FilterAdapter.ItemInfo> items = this.filterItems;
                        if (items != null && items.size() > 0) {
                            FilterAdapter.ItemInfo info = this.filterItems.get(0);
                            if (info instanceof FilterAdapter.HeadItemInfo) {
                                FilterAdapter.HeadItemInfo headInfo = (FilterAdapter.HeadItemInfo) info;
                                // The head item carries the blur and vignette toggles, so they are
                                // copied into the rebuilt list.
                                headInfo.isSelectBlur = blurEnabled;
                                headInfo.isSelectDark = defaultVignette;
                            }
                        }
                        CameraBottomController panel = this.controlPanel;
                        if (panel != null) {
                            FilterPanelView filterPanel = panel.filterPanel;
                            if (filterPanel != null) {
                                filterPanel.adapter.CancelSelect();
                                this.controlPanel.filterPanel.setData(this.filterItems);
                                // A theme art id takes priority over the current filter. Its
                                // selection is posted 200 ms after setData and clears any earlier
                                // selection first.
                                if (themeArtId != -1) {
                                    int selectUri = themeArtId;
                                    postDelayed(() -> {
                                        FilterPanelView panelView = this.controlPanel.filterPanel;
                                        if (panelView != null) {
                                            BaseExAdapter adapter = panelView.adapter;
                                            if (adapter != null) {
                                                adapter.CancelSelect();
                                                this.controlPanel.filterPanel.adapter.SetSelectByUri(selectUri, 1);
                                            }
                                        }
                                    }, 200L);
                                } else {
                                    this.controlPanel.filterPanel.selectUriAndSync(currentFilterId, false);
                                }
                            }
                        }
                    }
                }
            } else if (params != null) {
                Object videoBean = params.get("key_video_bean");
                if (videoBean instanceof VideoBean) {
                    VideoBean bean = (VideoBean) videoBean;
                    // With a one-second minimum, each clip is taken off the remaining budget.
                    // Example: max 10000 and a 4000 clip leave 6000 as the new max. If less than
                    // delayMs would remain (max 3000, clip 2700), the clip is stretched to the
                    // whole 3000 and the budget drops to 0.
                    if (minRecordSeconds == 1) {
                        long leftTime = videoRecorder.getMaxDuration() - bean.duration;
                        if (leftTime < delayMs) {
                            bean.duration = videoRecorder.getMaxDuration();
                            videoRecorder.setMaxDuration(0L);
                        } else {
                            videoRecorder.setMaxDuration(leftTime);
                        }
                    } else {
                        bean.duration = videoRecorder.getMaxDuration();
                    }
                    // Read after the update above, so in the stretched case this is 0. On the
                    // other branch it equals the clip's own duration.
                    bean.leftDuration = videoRecorder.getMaxDuration();
                    bean.isFromCamera = true;
                    bean.isFinish = false;
                    addVideoBean(bean);
                    restoreVideoProgress();
                    // With autoAdvance set, finishing is posted 100 ms later with exiting already
                    // true.
                    if (autoAdvance) {
                        exiting = true;
                        postDelayedTask(() -> finishRecording(false), 100L);
                    }
                }
            }
        } else {
            lastPageCode = siteCode;
            resetBottomPanel();
            if (params != null) {
                BelriNorRes line = null;
                Object lineToObj = params.get("key_line_to");
                // key_line_to is 0 when absent or not an Integer. 1 applies the line, 2 calls
                // toggleFilterPanel(true) before applying it, and 0 only remembers the line's
                // theme id.
                if (lineToObj instanceof Integer) {
                    lineTo = (Integer) lineToObj;
                }
                Object lineObj = params.get("key_select_line");
                if (lineObj instanceof BelriNorRes) {
                    line = (BelriNorRes) lineObj;
                }
                if (lineTo == 1) {
                    applyBelriNor(line, true);
                } else if (lineTo == 2) {
                    toggleFilterPanel(true);
                    applyBelriNor(line, true);
                } else if (lineTo == 0 && line != null) {
                    belriNorThemeId = line.getThemeId();
                }
            }
        }
    }

    private void toggleFilterPanel(boolean visible) {
        if (visible) {
            CameraHeadController head = this.headPanel;
            if (head != null) {
                head.setButtonsVisible(true, 11);
            }
        } else {
            CameraHeadController head = this.headPanel;
            if (head != null) {
                head.setButtonsVisible(false, 11);
                // Hiding the buttons also makes topLayout visible again.
                this.headPanel.topLayout.setVisibility(VISIBLE);
            }
        }
    }

    private void updateAspectRatio(boolean isVertical) {
        if (isVertical) {
            float ratio = previewRatio;
            // 1.7777778 is 16:9. On a vertical switch with rotation at 90 or 270, a ratio this
            // wide or wider is flipped to its reciprocal and the original kept in cachedRatio,
            // e.g. 1.7777778 becomes 0.5625.
            if (ratio >= 1.7777778F) {
                if (rotation % 180 != 0) {
                    cachedRatio = ratio;
                    previewRatio = 1.0F / ratio;
                } else {
                    // At 0 or 180 the ratio is kept and only the mirrored flag on ScreenRatio is
                    // set. The horizontal branch clears it again.
                    ScreenRatio.setMirrored(true);
                }
            }
        } else {
            float ratio = previewRatio;
            if (ratio >= 1.7777778F) {
                ScreenRatio.setMirrored(false);
                if (rotation % 180 != 0) {
                    layoutPreviewByRatio();
                    setRecordManagerVideoSize(true);
                }
            } else {
                float saved = cachedRatio;
                // Restores only if previewRatio still holds exactly the reciprocal written above.
                // Any other change to it in between leaves the cached value unused.
                if (saved >= 1.7777778F && saved > 0.0F && ratio == 1.0F / saved) {
                    previewRatio = saved;
                    cachedRatio = 0.0F;
                    if (rotation % 180 == 0) {
                        layoutPreviewByRatio();
                        setRecordManagerVideoSize(true);
                    }
                }
            }
        }
    }

    private BitmapCallback createBitmapCallback(boolean isPreview) {
        return new BitmapCallback() {
            @Override
            @MainThread
            public void onBitmapReady(Bitmap bitmap) {
                // A null or recycled bitmap is ignored and leaves cameraBusy set.
                if (bitmap != null && !bitmap.isRecycled()) {
                    boolean isCapture = !isPreview;
                    // With the beauty panel open the busy flag is still cleared, but the bitmap is
                    // shown only when isThirdExtend is set.
                    if (CameraPageView.this.isPanelOpen()) {
                        CameraPageView.this.cameraBusy.set(false);
                        CameraPageView page = CameraPageView.this;
                        if (page.isThirdExtend) {
                            page.showCaptured(bitmap);
                        }
                    } else {
                        CameraPageView.this.cameraBusy.set(false);
                        CameraPageView.this.showCaptured(bitmap);
                    }
                }
            }

            @Override
            @MainThread
            public void prepare() {
                CameraPageView.this.updateOrientationParams();
            }
        };
    }

    private void updateVideoControls(boolean filterVideo) {
        if (filterVideo) {
            int mode = musicRecordMode;
            if (mode == 2 || mode == 3) {
                CameraBottomController panel = this.controlPanel;
                if (panel != null) {
                    panel.setBtnAlbumClickable(false);
                    this.controlPanel.updateLineButtonIcons(true, 4);
                    this.controlPanel.updateVideoTimeText(minRecordSeconds);
                    int currentMode = musicRecordMode;
                    if (currentMode == 2) {
                        VideoSettingView settingView = this.controlPanel.videoSettingView;
                        if (settingView != null) {
                            settingView.setMusicDuration(maxRecordSeconds);
                            this.controlPanel.videoSettingView.setSection(minRecordSeconds, false);
                        }
                        MusicRes res = currentMusic;
                        if (res != null) {
                            // The cast binds before the division, so the duration is cut to int
                            // first and then divided by 1000, e.g. 15300 looks up node time 15.
                            MusicRes.MusicNode nodeByTime = res.getNodeByTime((int) res.getDuration() / 1000);
                            if (nodeByTime != null) {
                                this.controlPanel.setVideoSection(nodeByTime.m_node_length);
                                // The tip is read only while videoIndex is -1, so videoIndex + 1
                                // always picks the first node item. The size check keeps that
                                // index in range.
                                if (videoIndex == -1) {
                                    ArrayList<MusicRes.MusicNode.NodeItem> m_node_item = nodeByTime.m_node_item;
                                    if (m_node_item != null && m_node_item.size() > 0) {
                                        MusicRes.MusicNode.NodeItem item = nodeByTime.m_node_item.get(videoIndex + 1);
                                        if (item != null) {
                                            String m_tips = item.m_tips;
                                            if (m_tips != null) {
                                                // Escaped line-break markup in the tip becomes a
                                                // real newline.
                                                this.cachedTitle = m_tips.replaceAll("&lt;br rel=auto&gt;", "\n");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (currentMode == 3) {
                        VideoSettingView settingView = this.controlPanel.videoSettingView;
                        if (settingView != null) {
                            settingView.setDuration((long) maxRecordSeconds, false);
                            this.controlPanel.videoSettingView.setSection(minRecordSeconds, false);
                        }
                        this.controlPanel.setVideoSection(normalizeMode(minRecordSeconds));
                    }
                }
                setBeautyEnabled(true, true);
                return;
            }
        }
        // Any other mode, or filterVideo false, lands here. The album button is enabled again, the
        // setting view is made editable and the tips are hidden.
        CameraBottomController panel = this.controlPanel;
        if (panel != null) {
            panel.setBtnAlbumClickable(true);
            this.controlPanel.updateLineButtonIcons(true, 4);
            this.controlPanel.setVideoSection(normalizeMode(minRecordSeconds));
            VideoSettingView settingView = this.controlPanel.videoSettingView;
            if (settingView != null) {
                settingView.setDuration((long) maxRecordSeconds, true);
                this.controlPanel.videoSettingView.setSection(minRecordSeconds, true);
            }
        }
        updateTipsVisibility(false);
    }

    private void removeMessage(int what) {
        Handler handler = mainHandler;
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    private void updateFilterBar(int position) {
        if (controlPanel != null) {
            int mode = pageMode;
            int barPosition = 0;
            if (mode == 2) {
                int ratioMode = getRatioMode(previewRatio);
                // In pageMode 2 the position comes from the preview ratio and the argument is
                // ignored. Ratio modes 1, 2 and 6 give 0, mode 4 gives 2, and any other mode gives
                // 1.
                if (ratioMode != 1 && ratioMode != 6) {
                    if (ratioMode == 4) {
                        barPosition = 2;
                    } else if (ratioMode != 2) {
                        barPosition = 1;
                    }
                }
            } else {
                barPosition = position;
            }
            controlPanel.updateFilterPanelPosition(barPosition);
        }
    }

    private void showPatch(int mode) {
        releaseFrameworkContext();
        PatchGuideView patchView = PatchGuideView.createPatchView(getContext(), mode, getPatchClickListener());
        if (patchView != null) {
            if (mode == 3) {
                TextView tipView = (TextView) patchView.contentView.findViewById(com.elnenor.camera21lite.R.id.tv_delete_tip);
                // cameraId 0 gets the front-camera tip, any other id the back one.
                if (cameraId == 0) {
                    tipView.setText(getContext().getString(com.elnenor.camera21lite.R.string.camera_patch_tip_front));
                } else {
                    tipView.setText(getContext().getString(com.elnenor.camera21lite.R.string.camera_patch_tip_back));
                }
            }
            patchView.setClickable(true);
            // The guide is added on top, matching the parent in both directions.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            SiteNavigator.addTopView(getContext(), patchView, params);
            View contentView = patchView.contentView;
            if (contentView != null) {
                com.elnenor.utils.AnimationUtils2.translateView(contentView, 200L, 0.0F, 0.0F, 1.0F, 0.0F, false, null);
            }
        }
        // Mode 0 only shows the guide. Modes 1 and 4 hide the shutter and take a fresh count and
        // patch degrees. Modes 2 and 5 show the last previewBitmap in the guide.
        if (mode != 0) {
            if (mode != 1 && mode != 4) {
                if ((mode == 2 || mode == 5) && patchView != null) {
                    ImageView picView = patchView.picView;
                    if (picView != null) {
                        picView.setImageBitmap(previewBitmap);
                    }
                }
            } else {
                controlPanel.shutterButton.setVisibility(GONE);
                patchCount = 0;
                previewPatchDegree = getPreviewPatchDegree();
                picturePatchDegree = getPicturePatchDegree();
            }
        }
    }

    private void finishRecording(boolean mode) {
        if (recordState == 3) {
            return;
        }
        if (videoBeans == null) {
            return;
        }
        // On the isThirdExtend path exiting stays true while the video is saved. On the preview
        // path it is cleared right after the preview opens, and on a too-short total it is cleared
        // before returning.
        exiting = true;
        long durations = 0L;
        for (int i = 0; i < videoBeans.size(); i++) {
            durations += videoBeans.get(i).duration;
        }
        // The total of all clip durations is checked only for isThirdExtend. For example, clips of
        // 800 and 900 total 1700, which is under 2000, so only a toast is shown.
        if (isThirdExtend && durations < 2000L) {
            exiting = false;
            com.elnenor.utils.ToastUtil.show(getContext(),
                    getResources().getString(com.elnenor.camera21lite.R.string.camera_video_limit_time_tip));
            return;
        }
        if (isThirdExtend) {
            updateTipsVisibility(false);
            showVideoMixtureView();
            saveRecordedVideo();
        } else {
            postBeautyShapeStyle(2);
            openVideoPreview(mode);
            exiting = false;
        }
    }

    private void showTipById(@StringRes int strId) {
        pageSite.getIPageImpl().onClickStat(strId);
    }

    private void updateTipsVisibility(boolean displayTips) {
        // Tips appear only when all four conditions hold. A show request that fails them while
        // musicRecordMode is not 3 leaves the tips as they are. A hide request, or mode 3, always
        // hides them.
        if (displayTips && musicTipsEnabled && pageMode == 2 && musicRecordMode == 2) {
            CameraBottomController panel = this.controlPanel;
            if (panel != null) {
                panel.setMusicTipVisible(true);
            }
            // The bottom bar follows filterTipsVisible, not the requested state.
            animateTips(filterTipsVisible);
        } else if (!displayTips || musicRecordMode == 3) {
            CameraBottomController panel = this.controlPanel;
            if (panel != null) {
                panel.setMusicTipVisible(false);
            }
            animateTips(false);
        }
    }

    private void postBeautyShapeStyle(int type) {
        int styleId = BeautyShapeManager.getInstance().getShapeType();
        CameraBottomController panel = this.controlPanel;
        boolean selected = true;
        if (panel != null) {
            BeautyShapePanel tabPanel = panel.tabPanel;
            if (tabPanel != null) {
                int currentStyleId = tabPanel.getCurrentStyleId();
                if (currentStyleId == -1) {
                    selected = false;
                } else {
                    styleId = currentStyleId;
                }
            }
        }
        // Effectively final copies for the lambda. A current style id of -1 means no style is
        // picked in the tab panel, so the manager's shape type is reported with selected false.
        // The report runs on the thread pool.
        boolean finalSelected = selected;
        int finalStyleId = styleId;
        Runnable runnable = () -> sendShootStat(type, finalSelected, finalStyleId);
        ThreadPoolManager.getInstance().execute(runnable);
    }

    private void setBeautyLevel(@IntRange(from = 0L, to = 100L) int level) {
        if (beautyRenderView != null) {
            // One callback instance is created lazily and reused. Its run reads intensity when it
            // executes, so a later call made before then changes the value applied. With no
            // beautyRenderView the level is dropped.
            if (this.beautyProcessor == null) {
                this.beautyProcessor = new BeautyLevelCallback();
            }
            BeautyLevelCallback callback = this.beautyProcessor;
            callback.intensity = level;
            beautyRenderView.postAt(callback.getType(), this.beautyProcessor);
        }
    }

    public void onUserModeChanged(@Nullable AppUserMode oldMode, @NonNull AppUserMode newMode) {
        // Runs when the mode really changed, or for the same mode when isUserModeDialogShown is
        // set. The flag is cleared, so such a forced run happens once.
        if (oldMode != newMode || isUserModeDialogShown) {
            isUserModeDialogShown = false;
            // Paired with onEmptyStateChanged(false) in the task posted 600 ms later.
            onEmptyStateChanged(true);
            CameraUiManager manager = cameraUiManager;
            if (manager != null) {
                manager.init();
            }
            com.elnenor.resource2.cache.ResourceInitializer.initAll(MyApplication.getInstance(), newMode);
            // The old list and index are dropped so loadUserFilters rebuilds them for the new
            // mode.
            ArrayList<FilterAdapter.ItemInfo> items = this.filterItems;
            if (items != null) {
                items.clear();
                this.filterItems = null;
            }
            FilterIndexMap indexMap = this.filterUriIndex;
            if (indexMap != null) {
                indexMap.release();
                this.filterUriIndex = null;
            }
            postTask(() -> {
                CameraBottomController panel = this.controlPanel;
                if (panel != null) {
                    panel.removeTabPanel();
                    this.controlPanel.removeFilterPanel();
                }
            });
            // Each mode keeps its own saved filter id. female reads cameraFilterId and every other
            // mode reads male_cameraFilterId.
            if (newMode == AppUserMode.female) {
                currentFilterId = CameraConfig.GetTagIntValue(getContext(), "cameraFilterId");
            } else {
                currentFilterId = CameraConfig.GetTagIntValue(getContext(), "male_cameraFilterId");
            }
            loadUserFilters(true, currentFilterId);
            RenderThread renderThread = getRenderThread();
            if (renderThread != null) {
                // Render manager changes run on the render thread. Nothing is queued when there is
                // none.
                renderThread.queueTask((RenderTask<RenderManager>) (thread, renderManager) -> {
                    renderManager.onUserModeChanged(newMode);
                    applyBeautyMode(newMode);
                });
            }
            postTask(() -> {
                CameraUiManager uiManager = cameraUiManager;
                if (uiManager != null) {
                    cameraUiManager.setUserMode(newMode);
                }
            });
            postTask(() -> {
                if (hasBelriNor) {
                    resetLineSelection();
                }
            });
            postDelayedTask(() -> {
                CameraUiManager uiManager = cameraUiManager;
                if (uiManager != null) {
                    cameraUiManager.recycle();
                }
                onEmptyStateChanged(false);
            }, 600L);
        }
    }

    public void showErrorMessage(@StringRes int strId) {
        pageSite.getIPageImpl().onClickStat(strId);
    }
    protected boolean cameraCallbackMode = true;
    private int clipOffset = 0;

    private Object getSiteValue(String key) {
        return this.pageSite.getValue(key);
    }

    private void applyBeautyMode(@NonNull AppUserMode mode) {
        postTask(() -> {
            // The current shapes are saved before clearing, then reloaded for the new mode, and
            // all of it runs as one posted task.
            BeautyShapeManager.getInstance().save(getContext());
            BeautyShapeManager.getInstance().clear();
            BeautyShapeManager.getInstance().init(getContext(), mode);
            applyBeautyShape();
        });
    }

    /**
     * A null music is ignored. The previous max and min seconds are kept in musicSavedMaxSeconds and
     * musicSavedMinSeconds before being overwritten.
     */
    private void applyThemeMusic(MusicRes music, ThemeMusicRes themeMusic) {
        if (music != null) {
            this.hasMusic = true;
            this.currentMusic = music;
            this.themeMusicRes = themeMusic;
            musicId = this.currentMusic.m_id;
            this.musicSavedMaxSeconds = this.maxRecordSeconds;
            this.musicSavedMinSeconds = this.minRecordSeconds;

            boolean isScript = music.isScript();
            boolean hasNode = isScript && music.m_node != null && music.m_node.size() > 0;
            // The cast applies before the division, so the duration in milliseconds is truncated
            // to whole seconds: 15500 ms gives 15. Script music with nodes also drops the minimum
            // to 0 and sets musicRecordMode to 2; all other music gets 3.
            this.maxRecordSeconds = hasNode ? (int) music.getDuration() / 1000 : this.maxRecordSeconds;
            this.recordMode = this.videoSection = this.minRecordSeconds = hasNode ? 0 : this.minRecordSeconds;
            this.videoMode = this.musicRecordMode = hasNode ? 2 : 3;
            initMusicScript();

            showTip(getContext().getString(R.string.camera_record_sound_tip));
            updateVideoControls(true);
            updateRecordRotation();
        }
    }

    /**
     * All comparisons are exact float equality, so ratio must be computed in float the same way as
     * these constants (1.7777778f is 16/9, 0.5625f is 9/16). Modes 4, 5 and 3 match only when
     * videoRatioType agrees; an unmatched ratio gives 1 without crop, and 6 or 7 with crop
     * depending on whether it equals the real screen ratio.
     */
    private int getRatioMode(float ratio) {
        if (ratio == 1.0f && this.videoRatioType == 4) {
            return 4;
        } else if (ratio == 1.3333334f && this.videoRatioType == 5) {
            return 5;
        } else if (ratio == 0.42553192f && this.videoRatioType == 3) {
            return 3;
        } else if (ratio == 0.5625f) {
            return 2;
        } else if (ratio == 1.7777778f) {
            return 1;
        } else {
            return this.cropEnabled
                    ? (ratio == ((float) ShareData.m_screenRealHeight) * 1.0f / ((float) ShareData.m_screenRealWidth))
                    ? 6 : 7 : 1;
        }
    }

    private void openVideoPreview(boolean shortDelay) {
        // Delayed on OPPO and REDMI K20 devices
        if (!TextUtils.isEmpty(this.deviceModel) &&
                (this.deviceModel.contains("OPPO")
                        || this.deviceModel.contains("REDMI K20"))) {
            int delay = shortDelay ? 200 : 500;
            // The site is checked when the delayed task runs, not when it is posted, so a page
            // closed during the 200 or 500 ms wait opens nothing.
            postDelayedTask(() -> {
                if (this.pageSite.getSite() != null) {
                    this.communityOpened = true;
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("key_video_bean", this.videoBeans);
                    props.put("video_frame_rate", this.videoFrameRate);
                    putSiteValue("video_last_radio", this.cachedRatio);
                    this.pageSite.getSite().openCommunity(getContext(), props);
                }
            }, delay);
            return;
        }
        if (this.pageSite.getSite() != null) {
            this.communityOpened = true;
            HashMap<String, Object> props = new HashMap<>();
            props.put("key_video_bean", this.videoBeans);
            props.put("video_frame_rate", this.videoFrameRate);
            putSiteValue("video_last_radio", this.cachedRatio);
            this.pageSite.getSite().openCommunity(getContext(), props);
        }
    }

    /**
     * The main layout and countdown are hidden even when the tab does not change. Returns true
     * only when the mode actually changed.
     */
    public boolean switchTab(int tabMode) {
        this.headPanel.hideMainLayout();
        hideCountdown();
        if (pageMode == tabMode) {
            return false;
        }
        if (tabMode == 2) {
            // Switching to video is refused while autofocusing or while a capture mode is active;
            // the tab strip is set back to the current mode.
            if (this.isAutoFocusing || captureMode != -1) {
                ((CameraPageV3) this.pageSite.getIPageImpl()).setTabStripTab(pageMode);
                return false;
            }
            showTips(getResources().getString(R.string.camera_page_tab_tape_video));
        } else if (tabMode == 1) {
            showTips(getResources().getString(R.string.camera_page_tab_tape_photo));
            if (this.controlPanel != null) {
                this.controlPanel.setVideoSettingTrack(false);
            }
        }
        this.lastCameraMode = pageMode;
        pageMode = tabMode;
        // Each mode keeps its own last camera id: the id is saved under the old mode's key and
        // then loaded from the new mode's key. Modes other than 1 and 2 neither save nor load.
        if (this.lastCameraMode == 2) {
            CameraConfig.setTagInt(getContext(), "video_lastCameraId", cameraId);
        } else if (this.lastCameraMode == 1) {
            CameraConfig.setTagInt(getContext(), "lastCameraId", cameraId);
        }
        if (pageMode == 2) {
            cameraId = CameraConfig.GetTagIntValue(getContext(), "video_lastCameraId");
        } else if (pageMode == 1) {
            cameraId = CameraConfig.GetTagIntValue(getContext(), "lastCameraId");
        }

        return true;
    }

    private void updateRecordPanel(boolean showRecordUI) {
        if (showRecordUI) {
            if (pageMode == 1 && hasBelriNor && this.controlPanel != null) {
                this.controlPanel.setNewLineIconVisible(true);
            }
        } else if (this.controlPanel != null) {
            this.controlPanel.setNewLineIconVisible(false);
        }
    }

    @Override
    public void onPreviewStarted() {
        getPreviewPatchDegree();
        if (this.beautyRenderView != null) {
            this.beautyRenderView.post((RenderTask<RenderManager>) (renderThread, renderManager) -> {
                if (renderManager != null) {
                    // Mirror mode 1 is used only for camera 1 while isCameraReady is false.
                    if (isCameraReady || cameraId != 1) {
                        renderManager.setMirrorMode(0);
                    } else {
                        renderManager.setMirrorMode(1);
                    }
                    renderManager.setFullSmooth(isFrontFacing);
                }
            });
        }
        CameraHandler cameraHandler = getCameraHandler();
        if (cameraHandler != null) {
            CameraThread cameraThread = getCameraThread();
            if (cameraThread != null) {
                deviceOrientation = cameraThread.getDeviceOrientation();
                cameraThread.setCameraListener((CameraListener) this);
            }
            cameraHandler.setMute(shutterSoundMuted);
            cameraHandler.setFlash(false);
            cameraHandler.setEnabled(false);
            sendDelayedMessage(34, 1500L);
        }
        setupFilterCallbacks();
        // Re-arms the first-frame gate so the next frame is treated as the first one again.
        this.firstFrameGate.set(true);
        // Messages 19 and 21 are queued only while isCapturing is false. It is set to true right
        // after, so repeated calls do not queue them again.
        if (!isCapturing) {
            if (this.filterIndex != 0) {
                sendDelayedMessageWithObj(19, 0, 0, this.filterIndex, 300L);
            }
            sendDelayedMessage(21, 400L);
        }
        isCapturing = true;
    }

    @Override
    public void onExit() {
        getIPageImpl().toggleTabPage(true);
    }

    private void moveFocusRing(float x, float y) {
        // The ring jumps straight to the touch point on first placement (focusX exactly 0), when
        // disabled or when the beauty panel is open. Otherwise it slides there over 150 ms from
        // its current position.
        if (focusX == 0.0f || isDisabled || isBeautyPanelOpen) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) focusView.getLayoutParams();
            // Negative right and bottom margins one screen wide and tall let the ring be measured
            // as if the parent extended past those edges.
            lp.setMargins((int) (x - focusView.getWidth() / 2.0f), (int) (y - focusView.getHeight() / 2.0f), -ShareData.m_screenRealWidth, -ShareData.m_screenRealHeight);
            focusView.setLayoutParams(lp);
        } else {
            float startLeft = focusView.getLeft();
            float startTop = focusView.getTop();
            AnimationUtils2.animateFloat(150L, 0.0f, 1.0f, animator -> {
                float fraction = (float) animator.getAnimatedValue();
                FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) focusView.getLayoutParams();
                lp2.setMargins((int) (startLeft + (x - focusView.getWidth() / 2.0f - startLeft) * fraction)
                        , (int) (startTop + (y - focusView.getHeight() / 2.0f - startTop) * fraction)
                        , -ShareData.m_screenRealWidth, -ShareData.m_screenRealHeight);
                focusView.requestLayout();
            });
        }
        // Stored immediately, before any slide finishes, so the next call compares against the
        // target position.
        focusX = x;
        focusY = y;
    }

    public void restoreVideoList(int requestCode, HashMap<String, Object> props) {
        if (props != null) {
            // The list is removed from the props so it is restored only once; a value that is not
            // an ArrayList leaves the current list in place.
            Object object = props.remove("camera_preview_temp_video_list");
            if (object instanceof ArrayList) {
                this.videoBeans = (ArrayList) object;
            }
        }
    }

    private void showTip(@NonNull String text) {
        if (cameraViews == null || cameraViews.container == null) {
            return;
        }
        // The tip container and its text view are built once and reused. It is added only when the
        // container does not already hold it, and it is removed again when the fade ends.
        if (filterContainer == null) {
            filterContainer = new FrameLayout(getContext());
            filterContainer.setId(View.generateViewId());
            filterContainer.setBackground(ShapeDrawables.createRoundRectDrawable(getResources().getColor(R.color.black_36), ScreenScaleUtils.scaleByWidth1080(16)));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(526), ScreenScaleUtils.scaleByWidth1920Ratio(168));
            lp.gravity = Gravity.CENTER;
            filterContainer.setLayoutParams(lp);
            timerText = new TextView(getContext());
            timerText.setTextColor(getResources().getColor(R.color.white));
            timerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            timerText.getPaint().setFakeBoldText(true);
            timerText.setLineSpacing((float) ScreenScaleUtils.scaleByWidth1080(10), 1.0f);
            timerText.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(-2, -2);
            tp.gravity = Gravity.CENTER;
            filterContainer.addView(timerText, tp);
        }
        if (timerText != null) {
            timerText.setText(text);
        }
        if (cameraViews.container.findViewById(filterContainer.getId()) == null) {
            cameraViews.container.addView(filterContainer);
        }
        AnimationUtils2.fadeView(filterContainer, 500L, 2500L, 1.0f, 0.0f, false, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (cameraViews != null && cameraViews.container != null && filterContainer != null) {
                            cameraViews.container.removeView(filterContainer);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

    }

    private void loadUserFilters(boolean effectChanged, int callbackId) {
        // Drops any pending result message 20 so an older list is not delivered after this
        // request.
        removeMessage(20);
        // The mode is captured before the task runs, so the list is paired with the mode it was
        // built for.
        AppUserMode appUserModeSnapshot = this.pageSite.getAppuserMode();
        Runnable task = () -> {
            ArrayList<FilterAdapter.ItemInfo> absBaseResList = FilterListFactory.buildFilterList(getContext(), appUserModeSnapshot, true, true, true);
            sendDelayedMessageWithObj(20, callbackId, effectChanged ? 1 : 0,
                    new Pair(appUserModeSnapshot, absBaseResList), 0L);
        };
        // Building the list runs on a new thread when called on the UI thread, and inline
        // otherwise.
        if (CommonUtils.IsUiThread()) {
            new Thread(task).start();
        } else {
            task.run();
        }
    }

    private void setFilterIntensity(float intensity) {
        if (this.beautyRenderView != null) {
            // The same applier is queued each time under its apply order. alpha is volatile
            // because it is written here and read in apply on the render thread.
            if (this.intensityEffect == null) {
                this.intensityEffect = new AlphaApplier();
            }
            this.intensityEffect.alpha = intensity;
            this.beautyRenderView.postAt(this.intensityEffect.getType(), this.intensityEffect);
        }
    }

    /**
     * Returns null for a null buffer or a zero width or height. The result is flipped vertically,
     * and for camera 1 while isCameraReady is false it is also mirrored horizontally, the same
     * condition onPreviewStarted() uses to pick mirror mode 1.
     */
    @Nullable
    private Bitmap captureBitmap(IntBuffer pixels, int width, int height) {
        if (pixels == null || width == 0 || height == 0) {
            return null;
        }
        System.gc();
        // copyPixelsFromBuffer reads from the buffer's current position, so rewinding makes the
        // copy start at the first pixel even if the buffer was read before.
        pixels.rewind();
        Bitmap bmpSource = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmpSource.copyPixelsFromBuffer(pixels);
        Matrix m = new Matrix();
        int srcOffsetY = 0;
        int srcHeight = height;
        if (isCameraReady || cameraId != 1) {
            m.postScale(1.0f, -1.0f);
        } else {
            m.postScale(-1.0f, -1.0f);
        }
        // Crops to at most a square above the cameraBaseRotation band. Example: height 1920, width
        // 1080, cameraBaseRotation 120 gives srcHeight min(1800, 1080) = 1080 and srcOffsetY 1800
        // - 1080 = 720.
        if (frameRatioType == 2) {
            srcHeight = height - cameraBaseRotation < width ? height - cameraBaseRotation : width;
            srcOffsetY = (height - cameraBaseRotation) - srcHeight;
            if (srcOffsetY < 0) {
                srcOffsetY = 0;
            }
        }
        // Rotation is applied only when no capture mode is active and defaultRotation is 0, 180 or
        // 270. In the mirrored front case 0 becomes 90, 180 becomes 270 and 270 becomes 180;
        // otherwise 90 is subtracted, so 0 becomes -90.
        if (captureMode == -1 &&
                (defaultRotation == 0 || defaultRotation == 180 || defaultRotation == 270)) {
            m.postRotate(!isCameraReady && cameraId == 1
                    ? defaultRotation % 180 == 0 ? defaultRotation + 90 : defaultRotation - 90
                    : defaultRotation - 90);
        }
        return Bitmap.createBitmap(bmpSource, 0, srcOffsetY, width, srcHeight, m, true);
    }

    // Mode 0 with script music takes the node count of the current music; other modes stay as they are
    private int normalizeMode(int mode) {
        if (mode == 0 && this.musicRecordMode == 2 && this.currentMusic != null) {
            // Looks up the node at the full duration in whole seconds.
            MusicRes.MusicNode node = this.currentMusic.getNodeByTime((int) this.currentMusic.getDuration() / 1000);
            if (node != null && node.m_node_item != null) {
                return node.m_node_item.size();
            }
        }
        return mode;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed while a capture mode is active, unless the permission panel
                // exists.
                if (this.captureMode != -1 && this.cameraPermissionPanel == null) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
                // Volume and camera keys take a photo only when a frame has arrived, the page is
                // not exiting, no capture mode is active and the page is not in video mode.
                if (this.hasFrame && this.beautyRenderView != null && !this.exiting && this.captureMode == -1
                        && pageMode != 2) {
                    this.headPanel.hideMainLayout();
                    onShutterTapped();
                    return true;
                }
                // In video mode these keys change the music stream volume instead; in any other
                // case they are not consumed.
                if (pageMode == 2) {
                    initAudioFocus();
                    this.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_PLAY_SOUND);
                    showVolumeView();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void putSiteValue(String key, Object value) {
        this.pageSite.setValue(key, value);
    }

    private void applyFilter(FilterRes fRes, boolean showTip) {
        if (fRes != null) {
            int preThemeid = 0;
            // The previous theme id is read before currentFilter is replaced, so the contrast tip
            // can tell whether the theme changed.
            if (this.currentFilter != null) {
                preThemeid = this.currentFilter.getThemeId();
            }
            this.currentFilter = fRes;
            this.filterAlpha = this.currentFilter.getAlpha();
            this.blurEnabled = this.currentFilter.isBlur();
            this.defaultVignette = this.currentFilter.hasVignette();
            currentFilterId = fRes.m_id;
            saveFilterId();
            commitSettings();
            if (showTip && !TextUtils.isEmpty(fRes.m_name)) {
                showTips(fRes.m_name);
                // The contrast tip appears only in photo mode, for filters that have tips, when
                // the theme changed, and 300 ms after the name tip.
                if (this.pageMode == 1 && fRes.isHasTips() && preThemeid != fRes.getThemeId()) {
                    postDelayedTask(() -> {
                        showTip(getResources().getString(R.string.page_camera_filter_user_contrast_tips));
                    }, 300L);
                }
            }
            applyFilterData(fRes);
        }
    }

    private void focusAt(float x, float y, float touchX, float touchY) {
        CameraHandler cameraHandler = this.getCameraHandler();
        if (cameraHandler != null) {
            float realX = x;
            float realY = y;
            // For previews wider than 16:9 the x coordinate is mapped into the centred 16:9 area.
            // Example: appliedPreviewRatio 2.0 and previewWidth 1080 give fRatio 0.889, so x 540 maps to
            // 480 + 60 = 540 and the centre stays put.
            if (this.appliedPreviewRatio > 1.7777778f) {
                float fRatio = 1.7777778f / this.appliedPreviewRatio;
                realX = x * fRatio + this.previewWidth * (1.0f - fRatio) / 2.0f;
            } else if (this.cropEnabled || ShareData.m_HasNotch) {
                realY = y - this.displayRotation;
            }
            RenderHelper renderer = getRenderHelper();
            if (renderer != null) {
                cameraHandler.setZoomRect(realX, realY, -1f, -1f, renderer.zoom);
            }
        }
    }

    private void updateRecordingState(boolean isRecording) {
        if (isRecording) {
            if (this.headPanel != null) {
                this.headPanel.setBtnCameraSizeClickable(false);
            }
            // The mask guide is applied only if it is not already shown.
            if (!lineMaskShown) {
                applyMaskGuideRes();
            }
            setMusicBound(true, lineMaskShown);
        } else {
            if (this.headPanel != null) {
                this.headPanel.setBtnCameraSizeClickable(true);
            }
            if (this.controlPanel != null) {
                int showAnimationRes = this.pageMode == 2 ? 4 : 3;
                this.controlPanel.updateLineButtonIcons(true, showAnimationRes);
            }
            if (this.cameraViews != null && this.cameraViews.panel != null) {
                this.cameraViews.panel.reset();
            }
            setMusicBound(false, false);
        }
    }


    private void moveExposureRing(float x, float y) {
        if (exposureX == 0.0f || isBeautyPanelOpen || isDisabled) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) exposureView.getLayoutParams();
            lp.setMargins((int) (x - exposureView.getWidth() / 2.0f), (int) (y - exposureView.getHeight() / 2.0f), -ShareData.m_screenRealWidth, -ShareData.m_screenRealHeight);
            exposureView.setLayoutParams(lp);
        } else {
            float startLeft = exposureView.getLeft();
            float startTop = exposureView.getTop();
            AnimationUtils2.animateFloat(150L, 0.0f, 1.0f, animator -> {
                float fraction = (float) animator.getAnimatedValue();
                FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) exposureView.getLayoutParams();
                lp2.setMargins((int) (startLeft + (x - exposureView.getWidth() / 2.0f - startLeft) * fraction)
                        , (int) (startTop + (y - exposureView.getHeight() / 2.0f - startTop) * fraction)
                        , -ShareData.m_screenRealWidth, -ShareData.m_screenRealHeight);
                exposureView.requestLayout();
            });
        }
        exposureX = x;
        exposureY = y;
    }

    @Nullable
    private Object removeSiteValue(String key) {
        Object value = this.pageSite.getValue(key);
        this.pageSite.setValue(key, null);
        return value;
    }

    protected boolean isCountdownActive() {
        // Capture modes 1 and 4 count as a countdown.
        return captureMode == 1 || captureMode == 4;
    }
    private float focusX;
    private float exposureX;
    private float exposureY;
    private AlphaApplier intensityEffect;
    public boolean pageReady;
    public boolean pageClosing;
    private LinearLayout linearLayout;
    private boolean needRefresh;
    protected boolean shutterSoundMuted = true;
    protected boolean recordPending = false;
    protected int orientationIndex;
    protected int savedMaxRecordSeconds;
    protected int savedMinRecordSeconds;
    private String musicName;
    private boolean musicIconChecked;
    protected boolean isFullScreen = false;
    protected boolean isFirstEnter = true;
    protected boolean isFirstPreview = true;
    private int themeId = -1;
    private int lastShapeIndex = 0;
    protected int lastFrameRatioType = -1;

    /**
     * 处理拖动屏幕滑动滤镜
     *
     * @param moveX 当前 X 坐标
     */
    private void scrollFilter(float moveX)
    {
        // While recordState is 5, swipes never change the filter.
        if(recordState == 5)
        {
            return;
        }
        // With no filters or only one, there is nothing to switch to.
        if(filterItems == null || filterItems.size() <= 1)
        {
            return;
        }
        // The id-to-position index is built from filterItems on the first swipe and reused after
        // that.
        if(filterUriIndex == null)
        {
            filterUriIndex = new FilterIndexMap();
            filterUriIndex.buildIndex(filterItems);
        }
        currentFilterIndex = filterUriIndex.indexOfUri(currentFilterId);
        // A finger moving right (moveX beyond touchDownX) selects the previous filter, and a
        // finger moving left selects the next one. With no horizontal movement the current
        // position is re-applied.
        if(touchDownX - moveX < 0)
        {
            currentFilterIndex -= 1;
        }
        else if(touchDownX - moveX > 0)
        {
            currentFilterIndex += 1;
        }
        int filterCount = filterUriIndex.size();
        // The index wraps at both ends. Past the last filter it goes to 0, and before the first it
        // goes to count - 1.
        if(currentFilterIndex >= filterCount)
        {
            currentFilterIndex = 0;
        }
        else if(currentFilterIndex < 0)
        {
            currentFilterIndex = filterCount - 1;
        }
        // If filterCount is 0, the wrap above leaves the index at 0 or -1, so this returns before
        // getUriAt is reached.
        if(filterCount == 0 || currentFilterIndex >= filterCount || currentFilterIndex < 0)
        {
            return;
        }
        int newFilterId = filterUriIndex.getUriAt(currentFilterIndex);
        FilterRes targetFilter = FilterListFactory.findResById(getContext(), filterItems, newFilterId);
        // Id 0 may be absent from filterItems, so a fresh original resource is built for it.
        if(targetFilter == null && newFilterId == 0)
        {
            targetFilter = FilterListFactory.createOriginalRes();
        }
        FilterPanelView filterPanel = controlPanel.filterPanel;
        if(filterPanel != null)
        {
            filterPanel.selectUriAndSync(newFilterId, false);
            if(targetFilter != null)
            {
                // For ids 0 and 1000006, a visible strength slider is hidden.
                if((targetFilter.getId() == 1000006 || targetFilter.getId() == 0) && filterPanel.isSliderShown())
                {
                    filterPanel.setSliderShown(false);
                }
                // The panel's blur and vignette choices override the page defaults. The defaults
                // apply only when there is no panel.
                targetFilter.setBlur(filterPanel.selectBlur);
                targetFilter.setVignette(filterPanel.selectDark);
                filterPanel.applySliderAlpha(targetFilter.getAlpha(), targetFilter.getDefAlpha());
            }
        }
        else if(targetFilter != null)
        {
            targetFilter.setBlur(blurEnabled);
            targetFilter.setVignette(defaultVignette);
        }
        if(targetFilter != null)
        {
            applyFilter(targetFilter, true);
        }
    }

    /**
     * 处理拖动屏幕调节预览亮度
     *
     * @param moveY Y 方向移动距离
     */
    private void dragPreview(float moveY)
    {
        // Brightness dragging works only while the zoom bar is visible.
        if(!isZoomBarVisible())
        {
            return;
        }
        showBrightnessBar();
        brightnessBar.cancelFade();

        // The drag is negated, so moving the finger up gives a positive dy.
        brightnessBar.setDy(-moveY);

        exposureView.setVisibility(GONE);
        focusView.setVisibility(GONE);

        // This makes the next touch-up skip tap-to-focus and tap-to-shoot. handleTouchUp clears it
        // again.
        hasSwipedMode = true;
    }

    /**
     * 一段视频录制结束
     */
    private void onRecordEnd(long duration, String path, boolean finished)
    {
        isDeleting = false;
        if(duration > 0L && path != null)
        {
            onClipRecorded();
            float progressRatio;
            long clipDuration;
            // minRecordSeconds 1 is free mode, as the stat mapping below shows. The clip length
            // comes from the progress speed, for example 10 s * 1000 * 0.25 = 2500 ms.
            if(minRecordSeconds == 1)
            {
                progressRatio = controlPanel.shutterButton.getProgressAt(videoIndex + 1);
                clipDuration = (long) (maxRecordSeconds * 1000 * progressRatio);
            }
            else
            {
                // Sectioned mode gives each clip an equal share. With 4 sections the ratio is
                // 0.25.
                progressRatio = 1.0F / normalizeMode(controlPanel.videoSettingPanel.getSection());
                clipDuration = videoRecorder.getMaxDuration();
            }
            saveClip(clipDuration, path);
            // When recording is full, exiting is set, and further shutter taps are ignored.
            autoAdvance = isVideoFull();
            if(autoAdvance)
            {
                exiting = true;
            }
            controlPanel.setRecordOpVisible(true);
            int animTime = controlPanel.shutterButton.getAnimTime();
            controlPanel.videoSettingPanel.addProgress(progressRatio, true, animTime);
        }
        else
        {
            controlPanel.shutterButton.setSavingPicture(false);
            recordState = 0;
        }
        updateRecordingState(false);
        setControlsVisible(false);
        isSectionRecording = false;
        setUserModeLayoutClickable(!hasVideoBeans());
        // The preview is laid out again when the current rotation no longer matches the clip's
        // offset. For example, rotation 90 gives (360 - 90) % 360 = 270.
        if((360 - rotation) % 360 != clipOffset)
        {
            layoutPreviewByRatio();
        }
    }

    /**
     * 剧本音乐图标的显示与选中状态
     */
    private void setMusicIconState(boolean show, boolean checked)
    {
        // The script icon shows only in video mode with script music (musicRecordMode 2).
        if(show && hasMusic && pageMode == 2 && musicRecordMode == 2)
        {
            CameraBottomController controlPanel = this.controlPanel;
            if(controlPanel != null)
            {
                controlPanel.setMusicTipVisible(true);
                this.controlPanel.setMusicTipIcon(checked);
            }
            musicIconChecked = checked;
            setMusicScriptEnabled(checked);
        }
        else if(!show || musicRecordMode == 3)
        {
            CameraBottomController controlPanel = this.controlPanel;
            if(controlPanel != null)
            {
                controlPanel.setMusicTipVisible(false);
                this.controlPanel.setMusicTipIcon(checked);
            }
            setMusicScriptEnabled(false);
        }
    }

    /**
     * 上报拍照（1）或录像（2）统计
     */
    private void sendShootStat(int shootType, boolean hasFaceType, int faceShape)
    {
        int index = 0;
        MyBeautyStat.TjSection section = null;
        MyBeautyStat.FaceType type = null;
        if(shootType == 1)
        {
            MyBeautyStat.SaveInfo info = new MyBeautyStat.SaveInfo();
            int ratio = frameRatioType;
            // frameRatioType 0 is reported as FULL if full screen, otherwise as 9:16. 1 is reported
            // as 3:4 and 2 as 1:1. Other values give null.
            info.size = ratio == 0 ? isFullScreen ? MyBeautyStat.TjSize.FULL : MyBeautyStat.TjSize.s9_16
                    : ratio == 1 ? MyBeautyStat.TjSize.s3_4 : ratio == 2 ? MyBeautyStat.TjSize.s1_1 : null;
            info.style = pageSite.isMale() ? MyBeautyStat.BeautyStyle.男生模式 : MyBeautyStat.BeautyStyle.女生模式;
            if(hasFaceType)
            {
                switch(faceShape)
                {
                    case 17:
                        type = MyBeautyStat.FaceType.自然脸;
                        break;
                    case 18:
                        type = MyBeautyStat.FaceType.圆脸专属;
                        break;
                    case 19:
                        type = MyBeautyStat.FaceType.长脸专属;
                        break;
                    case 20:
                        type = MyBeautyStat.FaceType.心形脸专属;
                        break;
                    case 21:
                        type = MyBeautyStat.FaceType.菱形脸专属;
                        break;
                    case 22:
                        type = MyBeautyStat.FaceType.方脸专属;
                        break;
                    default:
                        break;
                }
                info.faceType = type;
            }
            // index is still 0 here, so without a teach line the id is "0".
            info.lineId = Integer.toString(hasBelriNor ? lastShapeIndex : index);
            FilterRes filter = currentFilter;
            info.filterId = filter != null ? Integer.toString(filter.getTongJiId()) : "0";
            info.cameraType = cameraId == 1 ? MyBeautyStat.CameraType.前置镜头 : MyBeautyStat.CameraType.后置镜头;
            PendingStats.setCameraInfo(info);
        }
        else if(shootType == 2)
        {
            MyBeautyStat.SaveInfo info = new MyBeautyStat.SaveInfo();
            MyBeautyStat.TjSize size;
            switch(videoRatioType)
            {
                case 1:
                    size = MyBeautyStat.TjSize.s9_16;
                    break;
                case 2:
                    size = MyBeautyStat.TjSize.s16_9;
                    break;
                case 3:
                    size = MyBeautyStat.TjSize.s2_1;
                    break;
                case 4:
                    size = MyBeautyStat.TjSize.s1_1;
                    break;
                case 5:
                    size = MyBeautyStat.TjSize.s3_4;
                    break;
                case 6:
                    size = MyBeautyStat.TjSize.FULL;
                    break;
                default:
                    size = null;
                    break;
            }
            info.size = size;
            switch(minRecordSeconds)
            {
                case 1:
                    section = MyBeautyStat.TjSection.自由;
                    break;
                case 2:
                    section = MyBeautyStat.TjSection.s2段;
                    break;
                case 4:
                    section = MyBeautyStat.TjSection.s4段;
                    break;
                case 6:
                    section = MyBeautyStat.TjSection.s6段;
                    break;
                default:
                    break;
            }
            info.section = section;
            long totalDuration = 0L;
            // The loop sums clip durations in ms, and the result is reported in seconds. For
            // example, 12500 ms becomes 12.5.
            for(; index < videoBeans.size(); index++)
            {
                totalDuration += videoBeans.get(index).duration;
            }
            info.duration = totalDuration * 1.0F / 1000.0F;
            AbsBaseRes music = currentMusic;
            if(music != null)
            {
                info.musicId = Integer.toString(music.getTjId());
            }
            info.style = pageSite.isMale() ? MyBeautyStat.BeautyStyle.男生模式 : MyBeautyStat.BeautyStyle.女生模式;
            PendingStats.setVideoInfo(info);
        }
    }

    /**
     * 保存录制好的一段视频
     */
    private void saveClip(long duration, String path)
    {
        VideoBean bean = buildVideoBean();
        bean.path = path;
        bean.duration = duration;
        BeautyDataCallback callback = this.beautyCallback;
        IBeautyData beautyData;
        IBeautyShapeDataImpl shapeData;
        // Beauty data from the render callback is cloned, so the clip keeps the values from when
        // it was recorded.
        if(callback != null && (beautyData = callback.beautyData) instanceof IBeautyShapeDataImpl)
        {
            shapeData = (IBeautyShapeDataImpl) ((IBeautyShapeDataImpl) beautyData).Clone();
        }
        else
        {
            // Otherwise the shape manager's data is filled from its current data. It may be null,
            // in which case the clip has no beauty data.
            shapeData = BeautyShapeManager.getInstance().getCurrentShapeData();
            if(shapeData != null)
            {
                BeautyShapeManager.getInstance().copyData(BeautyShapeManager.getInstance().getCurrentShapeData(), shapeData);
                shapeData.Clone();
            }
        }
        bean.mBeautyData = shapeData;
        FilterRes filter = this.currentFilter;
        if(filter != null)
        {
            bean.alpha = filter.getAlpha();
            bean.filterID = this.currentFilter.m_id;
        }
        if(minRecordSeconds == 1)
        {
            // In free mode each clip is subtracted from the remaining time. leftDuration below
            // records the value after this subtraction.
            int leftTime = (int) (videoRecorder.getMaxDuration() - duration);
            videoRecorder.setMaxDuration((long) leftTime);
        }
        MusicRes music = currentMusic;
        if(music != null && music.getMp3Res() != null)
        {
            // Music fields are stored only for script music (2) and plain music (3).
            int mode = musicRecordMode;
            if(mode == 2 || mode == 3)
            {
                MusicRes selected = currentMusic;
                bean.musicID = selected.m_id;
                bean.musicThemeID = selected.getThemeId();
                bean.musicPath = currentMusic.getMp3Res();
                bean.musicStartTime = musicStartTime;
                bean.musicDuration = this.musicDuration;
            }
        }
        bean.leftDuration = videoRecorder.getMaxDuration();
        bean.data = new BaseVideoInfo();
        BaseVideoInfo data = bean.data;
        data.path = path;
        data.duration = duration;
        data.width = videoWidth;
        data.height = videoHeight;
        data.rotation = clipOffset;
        addVideoBean(bean);
    }

    private void applyMusic(MusicRes music, ThemeMusicRes themeRes)
    {
        if(music != null)
        {
            hasMusic = true;
            currentMusic = music;
            themeMusicRes = themeRes;
            musicId = music.m_id;
            // The limits are saved before the script music overrides them.
            savedMaxRecordSeconds = musicSavedMaxSeconds = maxRecordSeconds;
            savedMinRecordSeconds = musicSavedMinSeconds = minRecordSeconds;
            // 剧本音乐：有剧本节点
            boolean hasScript = music.isScript() && music.m_node != null && music.m_node.size() > 0;
            // The cast applies before the division, so the duration is truncated to whole seconds.
            // For example, 15300 ms gives 15.
            maxRecordSeconds = hasScript ? (int) music.getDuration() / 1000 : maxRecordSeconds;
            // Script music has no minimum length. It uses musicRecordMode 2, and other music uses 3.
            recordMode = videoSection = minRecordSeconds = hasScript ? 0 : minRecordSeconds;
            videoMode = musicRecordMode = hasScript ? 2 : 3;
            refreshRecordSettings();
            updateMusicUi(true);
        }
    }

    @Override
    public void onCameraClosed()
    {
        hasFrame = false;
        isReady = false;
    }

    private void showMusicScript(MusicRes musicRes)
    {
        // Any script view already shown is removed first, so only one is on top.
        hideMusicScript();
        if(musicRes != null)
        {
            // The view is created once and reused for later scripts.
            if(musicScriptPanel == null)
            {
                musicScriptPanel = new MusicScriptView(getContext());
                musicScriptPanel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            musicScriptPanel.setMusicScript(musicRes);
            musicScriptPanel.setCameraMusicScriptCallback(musicScriptCallback);
            Context context = getContext();
            FrameLayout layout = musicScriptPanel;
            SiteNavigator.addTopView(context, layout, (FrameLayout.LayoutParams) layout.getLayoutParams());
            // exiting stays set while the script view is up, so shutter taps are ignored.
            exiting = true;
        }
    }

    private void applyBelriNor(BelriNorRes line, boolean keepSize)
    {
        // Teach lines apply only in photo mode (pageMode 1).
        if(line == null || pageMode != 1)
        {
            return;
        }
        belriNor = line;
        hasBelriNor = true;
        faceFlag = line.m_id;
        themeId = line.getThemeId();
        lastShapeIndex = line.m_tjId;
        BaseRes themeRes = ThemeBelriNorManager.getInstance().findBelriNor(getContext(), themeId);
        if(themeRes != null)
        {
            int themeTjId = themeRes.m_tjId;
        }
        lineMaskRes = line.getSource();
        guideRes = line.getCover();
        // The previous ratio is kept in lastFrameRatioType before the line's ratio replaces it.
        lastFrameRatioType = frameRatioType;
        // The line's ratio string picks the frame ratio. Unknown strings fall back to 3:4 (1).
        switch(line.getRatio())
        {
            case "1:1":
                frameRatioType = 2;
                break;
            case "3:4":
                frameRatioType = 1;
                break;
            case "9:16":
                frameRatioType = 0;
                break;
            default:
                frameRatioType = 1;
                break;
        }
        layoutPreview();
        updateRecordingState(true);
        int lineId = faceFlag;
        // The line and site ids are stored only for a non-zero line id.
        if(lineId != 0)
        {
            pageSite.setValue("camera_preview_selected_line_id", Integer.valueOf(lineId));
            pageSite.setValue("camera_line_page_result_site_id", Integer.valueOf(cameraState));
        }
    }

    private void handleTouchUp(float x, float y)
    {
        boolean dismissed = dismissPanels();
        if(!hasSwipedMode && !dismissed)
        {
            // Tapping the preview shoots only when tapToShoot is set and the page is not in
            // video mode.
            if(tapToShoot && pageMode != 2)
            {
                // 点击屏幕左右边缘以外的区域时拍照
                if(x > ScreenScaleUtils.scaleByWidth1080(25) && x < ShareData.m_screenRealWidth - ScreenScaleUtils.scaleByWidth1080(25))
                {
                    // Taps are ignored until a preview frame has arrived, and while exiting.
                    if(!hasFrame || exiting)
                    {
                        return;
                    }
                    onShutterTapped();
                }
            }
            else
            {
                isAwaitingClick = true;
                if(mainHandler != null)
                {
                    // Pending messages 23 and 33 are cancelled before 23 is scheduled again, 250
                    // ms later.
                    removeMessage(23);
                    removeMessage(33);
                }
                if(!isBeautyPanelOpen && !isDisabled)
                {
                    // The exposure ring is shown only when cameraId is 0. The field doc says 1 is
                    // the front lens.
                    if(cameraId == 0)
                    {
                        exposureView.setVisibility(VISIBLE);
                        moveExposureRing(x, y);
                    }
                    else
                    {
                        exposureView.setVisibility(GONE);
                    }
                    focusView.setVisibility(VISIBLE);
                    moveFocusRing(x, y);
                }
                showBrightnessBar();
                sendDelayedMessage(23, 250L);
            }
        }
        refreshOverlay();
        animateDecorViews();
        // These flags are reset after every touch-up, whatever branch ran.
        isBeautyPanelOpen = false;
        isDisabled = false;
        hasSwipedMode = false;
    }

    /**
     * 轨道带图标的显示与选中状态
     */
    private void setMusicBound(boolean isFull, boolean isRecording)
    {
        if(isFull)
        {
            // When isFull is true, the line icon shows only in photo mode with an active teach
            // line.
            if(pageMode == 1 && hasBelriNor)
            {
                CameraBottomController controlPanel = this.controlPanel;
                if(controlPanel != null)
                {
                    lineMaskShown = isRecording;
                    controlPanel.setNewLineIconVisible(true);
                    this.controlPanel.setLineShowIcon(isRecording);
                }
            }
        }
        else
        {
            CameraBottomController controlPanel = this.controlPanel;
            if(controlPanel != null)
            {
                controlPanel.setNewLineIconVisible(false);
                this.controlPanel.setLineShowIcon(isRecording);
            }
        }
    }

    private void runCameraCommand(@Nullable CameraHandler handler, String command)
    {
        // Nothing is sent for a null handler or for a null or empty command.
        if(handler != null && !TextUtils.isEmpty(command))
        {
            handler.setParam(command);
        }
    }

    private void setCameraFlag(String key, boolean value)
    {
        CameraHandler cameraHandler = getCameraHandler();
        if(cameraHandler != null)
        {
            cameraHandler.setStringParam(key, value);
        }
    }

    @Override
    public void onOrientation(int type, int deviceRotation, float angle, float degree)
    {
        this.deviceRotation = deviceRotation;
        // Maps the device rotation to a quarter-turn index from 0 to 3. 90 gives 0, 0 gives 1, 270
        // gives 2 and 180 gives 3.
        orientationIndex = (90 - deviceRotation + 360) % 360 / 90;
        int degreeValue = (int) degree;
        // Normalises the angle into 0..359. For example, -90 becomes 270.
        rotation = (degreeValue + 360) % 360;
        ScreenRatio.setRotation(rotation);
        setBtnRotateANM(degreeValue);
        if(hasBelriNor)
        {
            FrameLayout lineLayout = cameraViews.panel;
            if(lineLayout != null)
            {
                int ratio = frameRatioType;
                if(ratio == 2)
                {
                    lineLayout.setRotation(rotation);
                }
                else if(ratio == 1)
                {
                    if(!isFrontMirror && !isInRecording())
                    {
                        cameraViews.panel.setRotation(rotation);
                    }
                    else if(isFrontMirror)
                    {
                        // 3:4 画幅下只在 0 与 180 度之间切换
                        if(rotation != 0 && rotation % 270 == 0)
                        {
                            cameraViews.panel.setRotation(180.0F);
                        }
                        else
                        {
                            cameraViews.panel.setRotation(0.0F);
                        }
                    }
                    else
                    {
                        cameraViews.panel.setRotation(0.0F);
                    }
                }
            }
        }
        if(pageMode == 2)
        {
            // Re-layout is skipped while a clip is being deleted. onRecordEnd clears isDeleting.
            if(!isDeleting)
            {
                layoutPreviewByRatio();
                setRecordManagerVideoSize(true);
            }
        }
        else
        {
            updateOrientationParams();
        }
    }

    @Override
    public void onAutoFocus(boolean success)
    {
        // activeEffect is reset on every focus result, but isAwaitingClick is cleared only on
        // success.
        activeEffect = 0;
        if(success)
        {
            isAwaitingClick = false;
        }
    }

    @Override
    public void onCameraState(int state)
    {
        // States 1, 2 and 200 lead to onCameraReady. State 3 shows the preview-failure toast and
        // the permission overlay, and all other states are ignored.
        if(state != 1 && state != 2)
        {
            if(state == 3)
            {
                hasFrame = false;
                postDelayedTask(() -> ToastUtil.show(getContext(),
                        getResources().getString(com.elnenor.camera21lite.R.string.camera_open_preview_fail), 1), 0L);
                postDelayedTask(this::showCameraPermissionView, 0L);
                return;
            }
            if(state != 200)
            {
                return;
            }
        }
        // hasFrame is cleared, so shutter taps are ignored until the next frame arrives.
        hasFrame = false;
        CameraPageView page = this;
        // onCameraReady is deferred through postDelayedTask with no delay instead of being called
        // directly.
        postDelayedTask(() -> page.onCameraReady(), 0L);
    }

    @Override
    public void onEnter()
    {
        // Nothing happens when no site is attached.
        if(pageSite.getSite() != null)
        {
            HashMap<String, Object> params = new HashMap<>();
            String url = ShareConfig.permissionCourseUrl;
            try
            {
                // The build fingerprint is URL-encoded as UTF-8. If encoding throws, the bare
                // HELP_URL is used.
                url = url + URLEncoder.encode(Build.FINGERPRINT, "UTF-8");
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
            params.put("key_show_url", url);
            pageSite.getSite().openAlbumList(getContext(), params);
        }
    }
    private long faceStartTime;


    protected AtomicBoolean captureRequested = new AtomicBoolean(false);
    protected int displayWidth;
    protected int displayHeight;
    private float touchScale;
    private ScaleClickListener scaleClickListener;
    protected BeautyLevelCallback beautyLevelCallback;
    private int panelIndex;
    protected int lastModeIndex = -1;
    @Size(2)
    private int[] lastFocusPoint = {Integer.MAX_VALUE, Integer.MAX_VALUE};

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
                // With the grid shown, the configured maximum is used. For frame ratio type 0,
                // the long edge is a 16:9 height from the width, so 1080 gives 1920. Otherwise it
                // is the preview height.
                int maxEdge = showGrid ? CameraConfig.getMaxResolution() : (frameRatioType == 0 ? (int) (displayWidth * 16.0F / 9.0F) : previewHeight);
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
                imageBuilder.build(frameRatioType, previewWidth, previewHeight);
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
                future.getRenderHandler().postCallback(event);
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
            if (bitmap == null) {
                cameraBusy.set(false);
                return;
            }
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
            future.getRenderHandler().postCallback(event);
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
                Bitmap bitmap = ShapeProvider.decodeBitmap(data, isFrontFacing, rotation, appliedPreviewRatio, 0.0F, 1024);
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
                    videoFrameRate = 25;
                } else if (level < 3) {
                    videoFrameRate = 18;
                } else {
                    videoFrameRate = 15;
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
                    cameraViews.loadingView.fadeOut();
                }
            }, 0);
        }
        // Each capture request consumes exactly one frame. The flag is cleared atomically, so a
        // second frame arriving at the same time cannot start another capture.
        if (captureRequested.compareAndSet(true, false)) {
            cameraBusy.set(true);
            final Point size = getCameraPreviewSize();
            if (showGrid) {
                processPicture(data, size, true);
            } else {
                processPicture(data, size, false);
            }
        }
    }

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
            return PocoFaceTracker.getInstance().trackFaces2(trackData);
        }
        return null;
    }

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
                showCaptured(resBmp);
            } else {
                sendResultToSite(resBmp, true);
            }
        }, 0);
    }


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
            int watermarkId = SettingStorage.getWatermarkValue();
            WatermarkManager.WatermarkItem watermark = SettingStorage.getSettingInfo().isWatermarkEnabled() ? WatermarkManager.getInstance().findById(watermarkId) : null;
            ImageSaver.saveImage(getContext(), bitmap, null, watermark, false,
                    path -> com.elnenor.utils.MainHandler.post(() -> EventCenter.sendEvent(56)));
            cropping = false;
            cropEnabled = false;
            return;
        }
        cameraViews.previewImage.setImageBitmap(bitmap);
        int watermarkId = SettingStorage.getWatermarkValue();
        WatermarkManager.WatermarkItem watermark = SettingStorage.getSettingInfo().isWatermarkEnabled() ? WatermarkManager.getInstance().findById(watermarkId) : null;
        ImageSaver.saveImage(getContext(), bitmap, null, watermark, false,
                path -> com.elnenor.utils.MainHandler.post(() -> EventCenter.sendEvent(56)));
        // 计算拍照图缩放并飞向缩略图的位置
        float scale = bottomController.albumButton.getWidth() * 1.0F / cameraViews.previewImage.getWidth();
        // Horizontal shift that moves the capture view's centre onto the thumbnail's centre.
        float offsetX = bottomController.albumButton.getWidth() / 2.0F + bottomController.albumButton.getLeft() - cameraViews.previewImage.getWidth() / 2.0F;
        int[] location = new int[2];
        bottomController.albumButton.getLocationInWindow(location);
        float offsetY = bottomController.albumButton.getHeight() / 2.0F + location[1] - (cameraViews.previewImage.getHeight() / 2.0F + cameraViews.previewImage.getTop());
        // The thumbnail is built before the animation, so the end callback only has to set it.
        Bitmap thumbBitmap = ThumbUtils.createThumb(MakeBmp.CreateFixBitmap(bitmap, bottomController.albumButton.getWidth(),
                bottomController.albumButton.getHeight(), 512, 0, Bitmap.Config.ARGB_8888), null, (int) (bottomController.albumButton.getWidth() * 0.9F));
        AnimationUtils2.animateCombined(cameraViews.previewImage, 450L, 1.0F, scale, 0.5F, 0.5F, 0.0F, 0.0F, 0.0F, offsetX, 0.0F, offsetY, 1.0F, 0.0F, true,
                new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // pageMode is checked again because it may change during the 450 ms animation.
                if (pageMode == 1) {
                    Bitmap thumb = thumbBitmap;
                    if (thumb != null) {
                        bottomController.albumButton.setImageBitmap(thumb);
                        AnimationUtils2.pulseView(bottomController.albumButton);
                    }
                }
                // Clears the capture view so the full-size bitmap is no longer shown after the
                // flight.
                cameraViews.previewImage.setImageBitmap(null);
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
        pageSite.getSite().openEditor(getContext(), map);
    }

    private void focusAt(boolean isForced, float focusX, float focusY, float meterX, float meterY) {
        CameraHandler handler = getCameraHandler();
        if (handler != null && handler.getListener() != null) {
            // Focus is used only when both coordinates are positive and focus is supported. The
            // zoom rect is set if either focus or metering qualifies.
            boolean hasFocus = (focusX > 0 && focusY > 0 && handler.getListener().isFocusSupported());
            if (hasFocus || (meterX > 0 && meterY > 0 && handler.getListener().isMeteringSupported())) {
                handler.setZoomRect(focusX, focusY, -1, -1, getRenderHelper().zoom);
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

    private int focusState;


    protected ColorFilterApplier colorFilterApplier;

    private ValueBarView pickerView;

    private boolean isDetectingGender;

    protected boolean canCapture = true;

    protected boolean isLocked = false;

    private int filterSelection = -1;

    protected AtomicBoolean canRender = new AtomicBoolean(true);

    private boolean useTouchPoint = false;

    /** 处理触摸按下：重置手势状态，判断是否按在对焦环或曝光环上 */
    private void handleTouchDown(float x, float y) {
        isBeautyPanelOpen = false;
        isDisabled = false;
        hasSwipedMode = false;
        // 计时器存在就隐藏布局
        if (recordTimer != null) {
            hasSwipedMode = true;
            hideCountdown();
        }
        // When this returns true, the tips are shown again and the press counts as consumed, so it
        // will not start a ring drag.
        if(headPanel.hideMainLayout()) {
            updateTipsVisibility(true);
            hasSwipedMode = true;
        }
        if(headPanel.hideCameraSizeLayoutIfShown()){
            hasSwipedMode = true;
        }

        if (closeModePanel()) {
            hasSwipedMode = false;
        } else if(isModeSwitching()){
            hasSwipedMode = false;
        } else if(isBottomLayoutVisible()){
            hasSwipedMode = true;
        }else if(!hasSwipedMode){
            // 0 is VISIBLE and 8 is GONE. A press can only grab a ring that is already on screen.
            // Otherwise both flags stay false and move events fall through to the preview drag.
            if (exposureView.getVisibility() == 0 || focusView.getVisibility() == 0) {
                // 判断是否需要清除动画,有则取消动画
                if (exposureView.getAnimation() != null) {
                    exposureView.getAnimation().setAnimationListener(null);
                    exposureView.clearAnimation();
                }

                if (cameraId == 0){
                    exposureView.setVisibility(View.VISIBLE);
                }else {
                    exposureView.setVisibility(View.GONE);
                }

                if (focusView.getAnimation() != null) {
                    focusView.getAnimation().setAnimationListener(null);
                    focusView.clearAnimation();
                }
                focusView.setVisibility(View.VISIBLE);

                // The focus ring is tested first, so a press where the two rings overlap counts as
                // the focus ring. The exposure ring counts only while visible, which after the
                // step above means only when cameraId is 0.
                if (MediaUtils.isTouchInsideView(focusView, x, y)) {
                    isBeautyPanelOpen = false;
                    isDisabled = true;
                } else if (MediaUtils.isTouchInsideView(exposureView, x, y)) {
                    if (exposureView.getVisibility() == VISIBLE) {
                        isBeautyPanelOpen = true;
                        isDisabled = false;
                    }
                }
            }
        }
    }

    /** 处理触摸移动：拖动对焦环或曝光环，否则上下拖动交给预览 */
    private void handleTouchMove(float x, float y, float dx, float dy) {
        // Each move cancels pending 23 (focus at the stored point) and 33 (re-centre focus), then
        // queues 23 again after 300 ms. Focus is therefore applied only once the finger has paused
        // for 300 ms.
        if (isBeautyPanelOpen || isDisabled) {
            isAwaitingClick = true;

            if (mainHandler != null) {
                removeMessage(23);
                removeMessage(33);
            }
            if(isDisabled) {
                // On camera 1 both drags move the focus ring and hide the exposure ring. An
                // exposure drag on a camera id other than 0 or 1 moves nothing.
                if (cameraId == 1) {
                    focusView.setVisibility(VISIBLE);
                    moveFocusRing(x, y);
                    exposureView.setVisibility(GONE);
                } else {
                    focusView.setVisibility(VISIBLE);
                    moveFocusRing(x, y);
                }
            }else if(isBeautyPanelOpen) {
                if(cameraId == 1){
                    focusView.setVisibility(VISIBLE);
                    moveFocusRing(x, y);
                    exposureView.setVisibility(GONE);
                } else if (cameraId == 0) {
                    exposureView.setVisibility(View.VISIBLE);
                    moveExposureRing(x, y);
                }
            }
            if (mainHandler != null) {
                removeMessage(23);
                sendDelayedMessage(23, 300L);
            }
        } else if (Math.abs(dy) > Math.abs(dx)) {
            dragPreview(dy);
        }
    }

    /**
     * These helpers do nothing while mainHandler is null, so runnables and messages sent before it
     * exists are dropped without notice.
     */
    private void postDelayedTask(Runnable run, long delayMillis)
    {
        Handler handler = mainHandler;
        if (handler != null && run != null)
        {
            handler.postDelayed(run, delayMillis);
        }
    }

    private void postTask(Runnable run)
    {
        postDelayedTask(run, 0L);
    }

    private void sendDelayedMessage(int what, long time){
        Handler handler = mainHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, time);
        }
    }

    private void sendDelayedMessageWithObj(int what, int arg1,int arg2,Object ob, long time)
    {
        Handler handler = mainHandler;
        if (handler != null)
        {
            handler.sendMessageDelayed(handler.obtainMessage(what,arg1,arg2,ob), time);
        }
    }

    private void setDataParam(RenderTask<RenderManager> task)
    {
        BeautyRenderView host = beautyRenderView;
        if (host != null && task != null)
        {
            host.post(task);
        }
    }

    /**
     * One task object per kind is reused. Its field is overwritten before posting, so a task that
     * has not run yet reads the newest data when it does run. Null data is still posted.
     */
    private void applyBeautyData(IBeautyDataImpl data)
    {
        if(beautyRenderView != null)
        {
            if (beautyCallback == null)
            {
                beautyCallback = new BeautyDataCallback();
            }
            if(data!= null){
                // Makeup data is merged into the beauty data before it reaches the render thread.
                // This merge is skipped for null.
                BeautyShapeManager.getInstance().applyMakeUpsToShape(BeautyShapeManager.getInstance().getMakeUpsData(),data);
            }
            beautyCallback.beautyData = data;
            beautyRenderView.postAt(beautyCallback.getType(), beautyCallback);
        }
    }

    private void applyShapeData(IShapeDataImpl data)
    {
        if(beautyRenderView != null)
        {
            if (shapeDataCallback == null)
            {
                shapeDataCallback = new ShapeDataCallback();
            }
            shapeDataCallback.shapeData = data;
            beautyRenderView.postAt(shapeDataCallback.getType(), shapeDataCallback);
        }
    }

    private void applyFilterData(IFilterRes data)
    {
        if (beautyRenderView != null)
        {
            if (colorFilterApplier == null)
            {
                colorFilterApplier = new ColorFilterApplier();
            }
            colorFilterApplier.colorFilter = data;
            beautyRenderView.postAt(colorFilterApplier.getType(), colorFilterApplier);
        }
    }

    /**
     * The added bean becomes the current one. A null bean is not added, but user-mode clicks are
     * still disabled.
     */
    private void addVideoBean(VideoBean bean){
        if(videoBeans == null){
            videoBeans = new ArrayList<>();
        }
        if(bean != null){
            videoBeans.add(bean);
            videoIndex = videoBeans.size()-1;
        }
        setUserModeLayoutClickable(false);
    }

    private boolean isCameraReady()
    {
        return true;
    }

    private boolean isPreviewReady()
    {
        return true;
    }

    private boolean isRecordingAllowed()
    {
        return true;
    }

    private void onEmptyStateChanged(boolean empty)
    {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    @Override
    public void onShutter()
    {
    }


    private void onVideoSaveCancelled()
    {
        isSaving = false;
        removeVideoView();
    }

    private void onVideoSaved()
    {
        isSaving = false;
        removeVideoView();
    }

    /** All the recording time is used: the record operations (delete, next) stay shown. */
    private void setRecordCompleteState(boolean full)
    {
        recordFinished = full;
        if (controlPanel != null)
        {
            controlPanel.updateRecordOp(full || hasVideoBeans(), 2);
        }
    }

    private void setRecordButtonState(boolean recording)
    {
        if (controlPanel != null)
        {
            controlPanel.updateRecordOp(!recording && hasVideoBeans(), 2);
        }
    }

    private void setMusicActive(boolean active)
    {
        setMusicIconState(active, musicIconChecked);
    }

    private void updateMusicUi(boolean show)
    {
        setMusicIconState(show, musicIconChecked);
    }

    private void setBelriNorActive(boolean active)
    {
        if (controlPanel != null)
        {
            controlPanel.updateLineButtonIcons(active, pageMode == 2 ? 4 : 3);
        }
    }

    private void saveFlashMode()
    {
        CameraConfig.SetTagValue(getContext(), "flashMode", flashMode);
        CameraConfig.SetTagValue(getContext(), "video_flashMode", backFlashMode);
    }

    private void saveBeautyParams()
    {
        BeautyShapeManager.getInstance().save(getContext());
    }

    private void saveBeautyTempData()
    {
        BeautyShapeManager.getInstance().save(getContext());
    }

    /** The record-back tip: confirming drops the recorded segments. */
    private void handleTipResult(boolean keep)
    {
        if (!keep)
        {
            deleteVideoSegments();
        }
    }

    private void setBeautyEnabled(boolean beauty, boolean shape)
    {
        isBeautyEnabled = beauty;
        isShapeEnabled = shape;
    }

    private boolean isBusyCapturing()
    {
        return cameraBusy.get() || isSaving;
    }

    /** Camera, mode and ratio may change only while nothing is starting or recording. */
    private boolean canSwitch()
    {
        return !isSwitching.get() && recordState != 1 && recordState != 5;
    }

    private boolean isInRecording()
    {
        return recordState != 0;
    }

    /** Opens the camera settings page. */
    private void notifySiteContext()
    {
        if (pageSite.getSite() != null)
        {
            pageSite.getSite().openSetting(getContext());
        }
    }

    private void updateCameraRatio()
    {
        frameRatioType = cameraRatioType;
        layoutPreview();
    }

    private void onPhotoOptionOff()
    {
        resetPhotoPreview();
    }

    private void setFilterIndex(int index)
    {
        filterSelection = index;
    }

    private void openExtraPanel()
    {
        if (controlPanel != null)
        {
            controlPanel.setBottomPanelsVisible(true);
        }
        openShopDetailPage();
    }

    /** Filter strength 0..100 from the filter panel's slider. */
    private void setRenderProgress(int alpha)
    {
        setFilterIntensity(alpha / 100.0F);
    }

    private boolean needRestoreLastState()
    {
        return pageSite.getSite() != null && pageSite.getSite().m_myParams != null;
    }

    private void restoreLastState(boolean force, int flag)
    {
        restorePreviewState();
    }

    private void continueRecording(boolean fromUser)
    {
        startRecording();
    }

    private void onTeachTabClick()
    {
        updateTabPanels();
    }

    private void prepareResume()
    {
        isResumed = true;
    }

    private void refreshUserMode()
    {
        getIPageImpl().postUserModeChanged();
    }

    private void onClipRecorded()
    {
        updateRecordState();
    }

    private void setMusicScriptEnabled(boolean show)
    {
        if (show && currentMusic != null)
        {
            showMusicScript(currentMusic);
        }
        else
        {
            hideMusicScript();
        }
    }

    private void hideMusicScript()
    {
        if (musicScriptPanel != null && musicScriptPanel.getParent() instanceof ViewGroup)
        {
            ((ViewGroup) musicScriptPanel.getParent()).removeView(musicScriptPanel);
            exiting = false;
        }
    }

    private void refreshRecordSettings()
    {
        setRecordManagerDuration(maxRecordSeconds * 1000L);
    }

    /** The camera reports it is open and previewing: the shutter may act once a frame arrived. */
    private void onCameraReady()
    {
        isCameraOpened = true;
        isReady = true;
    }

    private void onFilterListReady(boolean selected)
    {
        if (bottomController != null && filterItems != null)
        {
            bottomController.setFilterData(filterItems, filterDataFlag, filterDataExtra);
        }
    }

    private class MainHandler extends Handler
    {
        public MainHandler()
        {
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 17:
                {
                    Window window = ShareData.getWindow(getContext());
                    // This acts only when the decor view's system UI flags have drifted from the
                    // page's expected flags. After re-applying them, the panel state for the
                    // current mode (2 is video, anything else photo) and the common state are
                    // re-applied 200 ms later.
                    if (window != null && window.getDecorView().getSystemUiVisibility() != getIPageImpl().savedSystemUi)
                    {
                        getIPageImpl().resetPendingState();
                        getIPageImpl().applySystemUi(8);
                        postDelayedTask(() ->
                        {
                            if (pageMode == 2)
                            {
                                controlPanel.applyPageType(2);
                            }
                            else
                            {
                                controlPanel.applyPageType(1);
                            }
                            controlPanel.refreshFromUiConfig();
                        }, 200L);
                    }
                    break;
                }
                case 18:
                    if (getCameraHandler() != null)
                    {
                        // A countdown forces zoom 0 and returns early. Otherwise fastTaken picks 0
                        // and anything else picks 1.
                        if (isCountdownActive())
                        {
                            getCameraHandler().setZoom(0);
                            return;
                        }
                        if (fastTaken)
                        {
                            getCameraHandler().setZoom(0);
                        }
                        else
                        {
                            getCameraHandler().setZoom(1);
                        }
                    }
                    break;
                case 19:
                {
                    // An Integer in obj overrides filterIndex. obj is cleared so the message does
                    // not keep the value after handling. 1, 2 and 16 go to onItemSelected, 4 to
                    // onOtherSelected, and the rest are ignored.
                    int filter = filterIndex;
                    if (msg.obj instanceof Integer)
                    {
                        filter = (Integer) msg.obj;
                    }
                    msg.obj = null;
                    switch (filter)
                    {
                        case 1:
                        case 2:
                        case 16:
                            if (callbackListener != null)
                            {
                                callbackListener.onItemSelected(filter);
                            }
                            break;
                        case 4:
                            if (callbackListener != null)
                            {
                                callbackListener.onFilterClick();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 20:
                {
                    if (msg.obj instanceof Pair)
                    {
                        // obj is a Pair of user mode and item list. The list is always stored, but
                        // the selection changes only when the mode still matches the page's
                        // current mode, so a list built for another mode does not apply a filter.
                        // arg1 is the index. arg2 == 1 means the filter is already selected and is
                        // not applied again.
                        Pair<AppUserMode, ArrayList<FilterAdapter.ItemInfo>> info = (Pair) msg.obj;
                        filterItems = info.second;
                        if (info.first == pageSite.getAppuserMode())
                        {
                            int index = msg.arg1;
                            boolean selected = false;
                            if (msg.arg2 == 1)
                            {
                                selected = true;
                            }
                            currentFilter = getFilterRes(index);
                            currentFilterId = currentFilter.m_id;
                            if (!selected)
                            {
                                if (currentFilter == null)
                                {
                                    currentFilter = FilterListFactory.createOriginalRes();
                                }
                                applyFilter(currentFilter, false);
                            }
                            syncFilterHeadState();
                            onFilterListReady(selected);
                        }
                    }
                    msg.obj = null;
                    break;
                }
                case 21:
                    if (!isCameraReady())
                    {
                        showUserModeDialog();
                    }
                    break;
                case 23:
                    focusAt(cameraId == 0 ? exposureX : focusX, cameraId == 0 ? exposureY : focusY, focusX, focusY);
                    break;
                case 32:
                {
                    // Ignored only when there is no preview and captureMode is still -1.
                    // captureMode is incremented before showPatch, so the first frame from -1
                    // shows patch 0, the next 1.
                    if (!hasPreview && captureMode == -1)
                    {
                        break;
                    }
                    isAutoFocusing = false;
                    previewBitmap = (Bitmap) msg.obj;
                    captureMode++;
                    showPatch(captureMode);
                    cropping = false;
                    break;
                }
                case 33:
                    activeEffect = 0;
                    // Re-centres focus on the preview. For example, 1080 by 1920 focuses at (540,
                    // 960). -1 is passed for the focus point.
                    focusAt(previewWidth * 1.0f / 2.0f, previewHeight * 1.0f / 2.0f, -1.0f, -1.0f);
                    break;
                case 34:
                    // The flash is set for the back camera. The front camera gets "off".
                    if (!isFrontFacing)
                    {
                        setCameraFlashMode(true);
                    }
                    else
                    {
                        runCameraCommand(getCameraHandler(), "off");
                    }
                    break;
                case 38:
                    focusState = 0;
                    break;
                case 39:
                {
                    RectF focusRect = (RectF) msg.obj;
                    if (focusRect != null)
                    {
                        // Effect 2 always uses the rect's left and top. Otherwise they are used
                        // only when useTouchPoint is set, and -1 is passed instead.
                        if (activeEffect == 2)
                        {
                            focusAt(true, focusRect.left, focusRect.top, focusRect.right, focusRect.bottom);
                        }
                        else
                        {
                            focusAt(useTouchPoint, useTouchPoint ? focusRect.left : -1.0f, useTouchPoint ? focusRect.top : -1.0f, focusRect.right, focusRect.bottom);
                        }
                    }
                    // This is sent even for a null rect. Five seconds later, 40 resets
                    // activeEffect to 0.
                    sendEmptyMessageDelayed(40, 5000L);
                    break;
                }
                case 40:
                    activeEffect = 0;
                    break;
                case 41:
                    isDetectingGender = false;
                    // The prompt appears only for gender result 1 while the current mode is
                    // female. The tag below is written every time this message is handled,
                    // whatever the result.
                    if (genderResult == 1 && pageSite != null && pageSite.getAppuserMode() == AppUserMode.female)
                    {
                        new GenderRecommendDialog(getContext(), confirmed ->
                        {
                            if (confirmed)
                            {
                                AppUserMode male = AppUserMode.male;
                                // The new mode is saved to storage before listeners are told, so
                                // they read the stored value.
                                SettingStorage.setAppUserMode(male);
                                SettingStorage.SaveIn(MyApplication.getInstance());
                                if (pageSite instanceof AppUserModeListener)
                                {
                                    ((AppUserModeListener) pageSite).setAppUserMode(male);
                                }
                                showTips(getContext().getString(com.elnenor.camera21lite.R.string.camera_page_turn_on_male_beauty));
                            }
                        }).show();
                    }
                    TagMgr.SetTagValue(getContext(), "detected_user_gender", "1");
                    TagMgr.SaveIn(getContext());
                    break;
                default:
                    break;
            }
        }
    }

    private interface CaptureCallback
    {
        @MainThread
        void onCaptured(Bitmap bitmap);

        @MainThread
        void prepare();
    }

}
