package com.elnenor.camera2;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.beauty.data.MakeUpsData2;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.beautyShape.ShapeSPConfig;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.widget.BrightnessSlider;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.facecache.FaceCache;
import com.elnenor.framework.IPage;
import com.elnenor.framework.IPageHost;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.resource2.ThemeMusicRes;
import com.elnenor.resource2.cache.ThemeMusicManager;
import com.elnenor.resource2.cache.ThemeBelriNorManager;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.CompatColorUtils;
import com.elnenor.utils.ScaleClickListener;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ShapeDrawables;
import com.elnenor.video.bean.VideoBean;

import app.camera.device.callback.PictureCallback;
import app.camera.device.callback.RecordFrameCallback;
import app.camera.device.listener.CameraOpenListener;
import app.camera.device.listener.PreviewListener;
import app.camera.preview.CameraThread;
import app.camera.CameraConfig;
import app.camera.page.CameraPageCallback;
import app.camera.CameraUiManager;
import app.camera.CloseListener;
import app.camera.GyroTracker;
import app.camera.settings.CameraSettings;
import app.nav.site.CameraSite;
import app.media.MediaPlayerController;
import app.media.RecordCallback;
import app.media.RecordController;
import app.video.encode.Mp4Muxer;
import app.util.format.TimeFormatter;
import app.camera.shape.ShapeFilter;
import app.camera.task.TaskContext;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 相机页面。
 */
public class CameraPageView extends FrameLayout
        implements IPage,
        CameraOpenListener,
        PreviewListener,
        CameraPageCallback,
        PictureCallback,
        RecordFrameCallback {
    /**
     * These statics outlive a single page instance, so the camera, flash modes and last music
     * carry over to the next camera page.
     */
    protected static int previewFlag;
    protected static int cameraId = 1;
    protected static String flashMode = "off";
    protected static String videoFlashMode = "off";
    /**
     * -1 means no music is selected; checks elsewhere treat any value <= 0 as none.
     */
    protected static int s_last_selected_music_id = -1;
    protected static int s_last_restore_flag;
    protected Bitmap cachedBitmap;
    protected int viewWidth;
    protected int viewHeight;
    protected int bottomBarHeight;
    private GyroTracker gyroTracker;
    private GestureDetector gestureDetector;
    private BelriNorRes selectLineRes;
    private ScaleClickListener animationClickListener;
    protected CameraHandler mainHandler;
    private CloseListener closeListener;
    private MediaPlayerController mediaPlayerController;
    protected boolean lineMaskShow;
    protected int lineResultSiteId;
    protected BrightnessSlider brightnessBar;
    private MusicRes musicRes;
    private ThemeMusicRes themeMusicRes;
    protected CameraUiManager uiManager;
    protected String deviceModel;
    public boolean hideAlbumPicker;
    protected CameraBottomController controlPanel;
    public boolean middleTakePhoto;
    public boolean fastTakeLocked;
    public boolean isRecording;
    private LinearLayout musicScriptLayout;
    private LinearLayout musicScriptButton;
    private View.OnTouchListener previewTouchListener;
    private TextView musicTipText;
    private View.OnTouchListener filterTouchListener;
    protected float screenRatio;
    protected RecordController recordController;
    private boolean recordPaused;
    protected FilterRes currentFilter;
    protected boolean filterDark;
    protected boolean filterBlur;
    protected boolean previewStarted;
    private boolean autoContinueRecord;
    private AudioManager audioManager;
    private boolean hasAudioFocus;
    protected int displayRotation;
    private AudioFocusListener afChangeListener;
    protected int previewWidth;
    protected int previewHeight;
    private int lastMusicPosition;
    private boolean defaultFemale;
    protected boolean cropEnabled = false;
    protected boolean showGrid = false;
    protected boolean isPromptEnabled = true;
    protected boolean isTouchFocus = true;
    protected boolean isCameraReady = true;
    protected boolean isTouchTakenPic = false;
    protected boolean fastTaken = false;
    protected boolean firstPatch = true;
    protected boolean mirrorEnabled = true;
    protected int defaultRotation = 90;
    protected int pageMode = 1;
    protected int lastCameraMode = 1;
    protected int enabledModes = 3;
    protected int beautyFlag = -1;
    protected int showShapeType = -1;
    private float[] beautyUiValues = null;
    protected int selectedLineId = -1;
    protected boolean isReady = false;
    protected boolean isAwaitingClick = false;
    protected AtomicBoolean isReleasing = new AtomicBoolean(false);
    protected boolean isExitting = false;
    protected boolean isPaused = false;
    protected boolean isSwitchingCamera = false;
    protected boolean isSwitchingPage = false;
    protected boolean isFocusing = false;
    protected boolean hasPreview = false;
    protected boolean isCapturing = false;
    private boolean isDestroyed = false;
    protected int entryFrom = 0;
    private int animationDuration = 18;
    private int recordState = 0;
    private ArrayList<VideoBean> videoItems = new ArrayList<>();
    /**
     * -1 means no segment has been recorded yet.
     */
    private int videoIndex = -1;
    private boolean isDeleting = false;
    protected int videoRatioType = 1;
    private float lastVideoRatio = 0.0f;
    /**
     * This is in seconds; initRecorder turns it into milliseconds, for example 10 becomes 10000.
     */
    protected int maxRecordSeconds = 10;
    protected int recordMode = 4;
    protected int filterAlpha = -1;
    /**
     * This is in milliseconds and is handed to RecordController.setMinRecordDuration.
     */
    private int minRecordDuration = 500;
    @NonNull
    private IPageHost<CameraSite> pageSite;

    /**
     * This task hands the held shape data to the filter when it runs. A null filter makes it do
     * nothing.
     */
    private static final class ShapeDataTask extends ShapeFilterTask {
        IShapeData shapeData;

        private ShapeDataTask() {
            super();
        }

        @Override
        public void execute(TaskContext context, ShapeFilter filter) {
            if (filter != null) {
                filter.setShapeData(shapeData);
            }
        }

        /**
         * 4 is the type id for this task kind.
         */
        public int getType() {
            return 4;
        }
    }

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
        isTouchTakenPic = CameraConfig.getTagBoolean(getContext(), "cameraTouchTakenPic");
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
        mainHandler = new CameraHandler();

        // 角度变化时延迟发送消息 33
        gyroTracker = new GyroTracker(getContext()) {
            @Override
            public void onAngleChanged() {
                CameraPageView page = CameraPageView.this;
                if (page.isReady && !page.isAwaitingClick) {
                    CameraThread cam = page.getCameraThread();
                    if (cam != null && cam.getCameraState() == 0) {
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
        if (mediaPlayerController == null) {
            mediaPlayerController = new MediaPlayerController(getContext());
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
            selectLineRes = ThemeBelriNorManager.getInstance().findById(getContext(), selectedLineId);
        }

        // This runs last, after the camera id, music and teaching line have been resolved.
        if (needRestoreLastState()) {
            restoreLastState(false, s_last_restore_flag);
        }
    }

    private void initRecorder() {
        // The controller and its callback are built once, but setAudioEnabled below runs on every
        // call.
        if (recordController == null) {
            recordController = new RecordController(getContext());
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
                    CameraPageView.this.stopRecording(0L, null, false);
                }

                @Override
                public void onRecordStarted() {
                    CameraPageView.this.postDelayedTask(() -> CameraPageView.this.finishRecording(), 0L);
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
                        panel.shutterButton.setProgress(page.videoIndex + 1, 2, progress, true);
                    } else {
                        panel.setVideoTimeText(str);
                        panel.shutterButton.setProgress(-1, 3, ratio, true);
                    }
                }

                @Override
                public void onRecordFinished(boolean isCutVideo, long duration, String id) {
                    CameraPageView.this.recordState = 7;
                    CameraPageView.this.setBeautyEnabled(true, true);
                    // Only a cut video passes its duration and id on; otherwise stopRecording gets
                    // 0 and null.
                    if (isCutVideo) {
                        CameraPageView.this.stopRecording(duration, id, false);
                    } else {
                        CameraPageView.this.stopRecording(0L, null, false);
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
            audioManager.abandonAudioFocus(afChangeListener);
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

        settings.setFirstPatch(firstPatch);
        settings.setHdr(hasPreview);
        // The shutter sound is off while fast take is locked.
        settings.setShutterSound(!fastTakeLocked);
        settings.setFastTaken(fastTaken);
        settings.setTouchTakenPic(isTouchTakenPic);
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

        uiManager.setFullRatio(cropEnabled);
        uiManager.setCameraId(cameraId);
        uiManager.setTabType(pageMode);
        uiManager.setUIConfig(settings);
        uiManager.start();

        onTeachTabClick();
        // 区分照片页与视频页
        if (pageMode == 1) {
            showToastById(R.string.拍照_拍照页);
            showToastResource(R.string.拍照页);
        } else if (pageMode == 2) {
            showToastById(R.string.拍视频_拍视频页);
            showToastResource(R.string.拍视频页);
        }
    }

    private void refreshOverlay() {
        // The brightness bar is faded out only while the zoom bar is visible.
        if (isZoomBarVisible()) {
            brightnessBar.fadeOut();
        }
    }
}
