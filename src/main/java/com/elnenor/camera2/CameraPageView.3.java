package com.elnenor.camera2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.beautyShape.BeautyShapePanel;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterIndexMap;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.ui.MaskGuideView;
import com.elnenor.camera.widget.BrightnessSlider;
import com.elnenor.camera.widget.CameraTipView;
import com.elnenor.camera.widget.MusicScriptView;
import com.elnenor.camera.widget.PermissionOverlayView;
import com.elnenor.camera2.widget.SlidingTabLayout;
import com.elnenor.framework.IPageHost;
import com.elnenor.framework.MapValueUtils;
import com.elnenor.framework.MyApplication;
import com.elnenor.framework.SiteMarker;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.resource2.ThemeMusicRes;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.widget.UserModeDialog;
import com.elnenor.video.bean.VideoBean;

import app.beauty.render.RenderManager;
import app.core.beauty.ShapeProvider;
import app.camera.CameraConfig;
import app.camera.CameraControllerView;
import app.camera.CameraUiListener;
import app.camera.ScreenLifecycle;
import app.camera.ScreenRatio;
import app.nav.site.CameraSite;
import app.core.device.handler.CameraHandler;
import app.core.device.handler.CameraParams;
import app.camera.listener.CameraListener;
import app.camera.listener.Recordable;
import app.camera.track.FaceTracker;
import app.camera.track.IntBufferConsumer;
import app.media.MediaPlayerController;
import app.core.media.PrepareListener;
import app.media.RecordController;
import app.render.RenderHelper;
import app.core.render.RenderHost;
import app.render.RenderTask;
import app.render.RenderThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 相机页面视图
 */
public class CameraPageView extends FrameLayout implements SiteMarker, CameraListener,
        Recordable, ScreenLifecycle, FaceTracker, IntBufferConsumer {

    protected static int cameraId = 1;
    protected static String flashMode = "off";
    protected static String backFlashMode = "off";
    protected int displayMode;
    protected Bitmap previewBitmap;
    private int clipCount;
    protected int beautyValue;
    protected int btnRotationStart;
    private float previewRatio;
    protected int rotation;
    private BelriNorRes belriNor;
    protected FrameLayout cameraLayout;
    protected String curPath;
    protected ShapeProvider encoderHandle;
    protected String guideRes;
    private MediaPlayerController cameraSurface;
    protected boolean lineMaskShown;
    protected int cameraState;
    private MusicScriptView musicBottomPanel2;
    protected BrightnessSlider brightnessBar;
    private MusicRes currentMusic;
    protected PermissionOverlayView cameraPermissionPanel;
    private ThemeMusicRes themeMusicRes;
    protected CameraControllerView cameraViews;
    protected CameraHeadController bottomPanel;
    public boolean hideAlbumPicker;
    private String cachedTitle;
    protected CameraBottomController controlPanel;
    public boolean hideVideoAdd;
    protected float previewScale;
    private boolean hasMusic;
    public boolean fastTakeLocked;
    public boolean isEmbedded;
    private LinearLayout bottomBar;
    private View.OnTouchListener previewTouchListener;
    protected boolean isFrontFacing;
    private boolean hasTouchFocus;
    protected float screenRatio;
    private FrameLayout filterContainer;
    protected BeautyLevelCallback beautyProcessor;
    private TextView tvTips;
    protected RecordController recordTimer2;
    protected BeautyDataCallback beautyCallback;
    protected ShapeDataCallback renderCallback;
    private boolean hasStopPlayerMusic;
    protected FilterIndexMap filterAdapter;
    private boolean filterSelStateShown;
    protected ArrayList<FilterAdapter.ItemInfo> filterItems;
    protected FilterRes currentFilter;
    protected int display;
    private boolean recordFinished;
    protected int layoutWidth;
    private AudioManager audioManager;
    protected int layoutHeight;
    private boolean wasMusicActive;
    protected int cameraBaseRotation;
    private AudioFocusListener audioFocusListener;
    private CompleteCallback backClickListener;
    protected int layoutTop;
    private CameraTipView tipView;
    protected int bottomMaskHeight;
    private int cameraFacing2;
    public boolean isThirdExtend = false;
    protected boolean pictureRotateFixed = true;
    protected boolean hasAwaitFastTaken = false;
    protected boolean isMirror = false;
    protected boolean isAutoFocus = true;
    protected int defaultRotation = 90;
    protected int pageMode = 1;
    protected int lastCameraMode2 = 1;
    protected int enabledModes = 3;
    protected int beautyFlag = -1;
    protected int cameraFacing = 1;
    @Size(2L)
    private int[] exposureRange = {Integer.MAX_VALUE, Integer.MAX_VALUE};
    protected volatile boolean isCapturing = false;
    protected AtomicBoolean firstFrameGate = new AtomicBoolean(true);
    protected boolean isAwaitingClick = false;
    protected boolean exiting = false;
    protected boolean cropping = false;
    protected boolean beautyRunning = false;
    protected boolean isBusy3 = false;
    protected boolean hasBelriNor = false;
    protected boolean hasPreview = false;
    private boolean filterTipsVisible = false;
    private int previewPatchDegree = 0;            //预览补偿角度
    private int picturePatchDegree = 0;            //拍照补偿角度
    private int patchCount = 0;
    private int animationDuration = 18;
    private int recordState = 0;
    private ArrayList<VideoBean> videoBeans = new ArrayList<>();
    private int videoIndex = -1;
    private boolean isDeleting = false;
    private volatile boolean autoAdvance = false;
    protected int videoRatioType = 1;
    private float cachedRatio = 0.0F;
    protected int maxRecordSeconds = 10;
    protected int minRecordSeconds = 4;
    protected int captureMode2 = 1;
    protected int filterAlpha = -1;
    private boolean isUserModeDialogShown = false;
    @NonNull
    private IPageHost<CameraSite> pageSite;

    /** 向渲染线程提交脸型数据 */
    private static final class ShapeDataCallback extends BaseRenderTask {
        IShapeData shapeData;

        private ShapeDataCallback() {
            super();
        }

        @Override
        public void run(RenderThread renderThread, RenderManager renderManager) {
            if (renderManager != null) {
                renderManager.setShapeData(shapeData);
            }
        }

        public int getType() {
            return 4;
        }
    }

    /** 向渲染线程提交美颜数据 */
    private static final class BeautyDataCallback extends BaseRenderTask {
        IBeautyData beautyData;

        private BeautyDataCallback() {
            super();
        }

        @Override
        public void run(RenderThread renderThread, RenderManager renderManager) {
            if (renderManager != null) {
                renderManager.setBeautyData(beautyData);
            }
        }

        public int getType() {
            return 3;
        }
    }

    private static class StrengthCallback extends BaseRenderTask {
        /**
         * Volatile because it is written on the UI side and read when the task runs on the render
         * thread.
         */
        public volatile float strength;

        private StrengthCallback() {
            super();
        }

        @Override
        public void run(RenderThread renderThread, RenderManager renderManager) {
            if (renderManager != null) {
                renderManager.setStrength(strength);
            }
        }

        public int getType() {
            return 10;
        }
    }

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

    /** 整数值监听器 */
    private interface IntValueListener extends CameraUiListener {
        /**
         * 值被选中
         */
        void onItemSelected(int value);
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
        RenderHost host = encoderHandle;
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
        FilterIndexMap adapter = this.filterAdapter;
        if (adapter != null) {
            adapter.clear();
        }
    }

    private void releaseImageSaver() {
        MediaPlayerController surface = cameraSurface;
        if (surface != null) {
            surface.release();
            cameraSurface = null;
        }
    }

    private void releaseRecordManager() {
        RecordController recorder = this.recordTimer2;
        if (recorder != null) {
            // Order matters: the executor stops and the handler and prepare listener are detached
            // before release, so no callback reaches this view from a released recorder. Nulling
            // the field makes a second call a no-op.
            recorder.shutdownExecutor();
            this.recordTimer2.setHandler((Handler) null);
            this.recordTimer2.onPrepared((PrepareListener) null);
            this.recordTimer2.release();
            this.recordTimer2 = null;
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
        releaseAudioFocus();
        wasMusicActive = audioManager.isMusicActive();
        if (wasMusicActive) {
            audioManager.requestAudioFocus(audioFocusListener, 3, 2);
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
                // Each entry is one segment's share of the progress bar. When captureMode2 is 2,
                // every segment gets an equal 1/section share. Otherwise the share is its duration
                // over videoDuration * 1000, for example 2500 over 10 * 1000 = 0.25. The 1.0F
                // keeps the division in floating point.
                list.add(Float.valueOf(captureMode2 == 2 ? 1.0F / controlPanel.progressBar.getSection()
                        : bean.duration * 1.0F / (bean.videoDuration * 1000)));
            }
            controlPanel.progressBar.setProgress(list);
            if (minRecordSeconds == 1) {
                controlPanel.fullScreenProgressBar.setProgress(list);
            }
            // The recorder's limit is the time left after the segment at videoIndex, so the next
            // recording cannot pass the total.
            recordTimer2.setMaxDuration(videoBeans.get(videoIndex).leftDuration);
            recordFinished = isRecordComplete();
            if (recordFinished) {
                setRecordCompleteState(true);
            } else {
                setRecordButtonState(false);
            }
        } else if (currentMusic != null) {
            restoreMusicState();
        }
        setUserModeLayoutClickable(!hasRecordedVideo());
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
                    panel.setPanelVisible(true, 3);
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
                    panel.setPanelVisible(true, 4);
                }
            }
        }
    }

    private void applyRenderCallbacks() {
        BeautyDataCallback beauty = this.beautyCallback;
        if (beauty != null) {
            RenderHost host = encoderHandle;
            if (host != null) {
                // Each task is handed over with its own getType value.
                host.putTask(beauty.getType(), this.beautyCallback);
            }
        }
        ShapeDataCallback shape = this.renderCallback;
        if (shape != null) {
            RenderHost host = encoderHandle;
            if (host != null) {
                host.putTask(shape.getType(), this.renderCallback);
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
            CameraConfig.setTagValue(getContext(), "previewPatch_0", previewPatchDegree);
            CameraConfig.setTagValue(getContext(), "picturePatch_0", picturePatchDegree);
        } else if (id == 1) {
            CameraConfig.setTagValue(getContext(), "previewPatch_1", previewPatchDegree);
            CameraConfig.setTagValue(getContext(), "picturePatch_1", picturePatchDegree);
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
        saveFilterParams();
        // The temporary filter and beauty values are only written while beautyRunning is set.
        // setData clears it, so a fresh page starts without them.
        if (beautyRunning) {
            FilterRes alphaFilter = this.currentFilter;
            putSiteValue("camera_preview_back_filter_alpha", Integer.valueOf(alphaFilter != null ? alphaFilter.getAlpha() : filterAlpha));
            FilterRes darkFilter = this.currentFilter;
            putSiteValue("camera_preview_back_filter_isDark", Boolean.valueOf(darkFilter != null && darkFilter.hasVignette()));
            FilterRes blurFilter = this.currentFilter;
            putSiteValue("camera_preview_back_filter_isBlur", Boolean.valueOf(blurFilter != null && blurFilter.isBlur()));
            putSiteValue("camera_preview_temp_data_style", Integer.valueOf(BeautyShapeManager.getInstance().getDataStyle()));
            putSiteValue("camera_preview_temp_shape_data", BeautyShapeManager.getInstance().getShapeData());
            putSiteValue("camera_preview_temp_makeups", BeautyShapeManager.getInstance().getMakeups());
            putSiteValue("camera_preview_temp_makeups_shadow_style", Integer.valueOf(BeautyShapeManager.getInstance().getMakeupShadowStyle()));
            putSiteValue("camera_preview_temp_app_user_mode", BeautyShapeManager.getInstance().getAppUserMode());
            putSiteValue("camera_line_mask_is_show", Boolean.valueOf(lineMaskShown));
            CameraBottomController panel = this.controlPanel;
            if (panel != null) {
                BeautyShapePanel shapePanel = panel.beautyShapePanel;
                if (shapePanel != null) {
                    putSiteValue("camera_preview_temp_show_shape_type", Integer.valueOf(shapePanel.getCurrentSelShapeType()));
                    // A style selection of -1 is stored as -1 and ends here, so no style id or
                    // slider values are written for it.
                    if (this.controlPanel.beautyShapePanel.getCurrentStyleSel() == -1) {
                        putSiteValue("camera_preview_temp_beauty_style", Integer.valueOf(-1));
                        return;
                    }
                    putSiteValue("camera_preview_temp_beauty_style", Integer.valueOf(this.controlPanel.beautyShapePanel.getCurrentStyleId()));
                    float[] currentStyleFrameSeekBarUI = this.controlPanel.beautyShapePanel.getCurrentStyleFrameSeekBarUI();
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
        postRenderTask((RenderTask<RenderManager>) (renderThread, renderManager) -> {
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
        if (beautyValue != rotateValue) {
            btnRotationStart = beautyValue % 360;
            beautyValue = (rotateValue + 360) % 360;
            // Keeps the button animation on the short 90-degree path. Going from 270 to 0 ends at
            // 360 instead, so it does not spin back through -270; the next line does the same for
            // 0 to 270 by starting at 360.
            if (btnRotationStart == 270 && beautyValue == 0) beautyValue = 360;
            if (btnRotationStart == 0 && beautyValue == 270) btnRotationStart = 360;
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
        if (recordTimer2 != null) {
            if (captureMode2 == 3 || captureMode2 == 1) {
                // In capture modes 1 and 3, a minRecordSeconds of 2, 4 or 6 divides the duration
                // by normalizeMode of it. Other values except 1 leave the recorder's max duration
                // untouched.
                if (minRecordSeconds == 2 || minRecordSeconds == 4
                        || minRecordSeconds == 6) {
                    recordTimer2.setMaxDuration(duration / normalizeMode(minRecordSeconds));
                } else if (minRecordSeconds == 1) {
                    recordTimer2.setMaxDuration(duration);
                }
            } else if (captureMode2 == 2) {
                recordTimer2.setMaxDuration(duration);
            }
        }
    }

    private void setRecordManagerVideoSize(boolean reset) {
        // Size is recomputed only on reset or while either cached dimension is still 0; otherwise
        // the last size is sent to the recorder again.
        if (reset || cameraFacing2 == 0 || clipCount == 0) {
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
            cameraFacing2 = size[0];
            clipCount = size[1];
            // For ratio types other than 1 and 6, a rotation that is not a multiple of 180 swaps
            // width and height.
            if (videoRatioType != 1
                    && videoRatioType != 6
                    && !(rotation % 180 == 0)) {
                int temp = cameraFacing2;
                cameraFacing2 = clipCount;
                clipCount = temp;
            }
        }
        if (recordTimer2 != null) {
            recordTimer2.setVideoSize(cameraFacing2, clipCount);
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
        if (bottomPanel != null) {
            bottomPanel.setUserModeLayoutClickable(able);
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
        putParam("camera_ratio", Integer.valueOf(cameraFacing));
    }

    private void updateRecordRotation() {
        if (recordTimer2 != null) {
            recordTimer2.setAudioEnabled(checkTabletDevice());
        }
    }

    private void applyThemeMask() {
        RenderHost host = encoderHandle;
        if (host != null) {
            host.post((RenderTask<RenderManager>) (renderThread, renderManager) -> {
                if (renderThread != null) {
                    renderManager.setFaceRectVisible(false);
                    renderThread.setEffectManager(recordTimer2);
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
                pageSite.getIPageImpl().refreshPage();
            });
            dialog.setOnDismissListener((d) -> {
                if (bottomPanel != null && bottomPanel.getPatchCameraTipView() != null) {
                    View view = bottomPanel.getPatchCameraTipView();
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
                if (bottomPanel != null) {
                    View view = bottomPanel.getPatchCameraTipView();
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
            CameraHandler cameraHandler = getCameraHandler();
            if (cameraHandler != null) {
                CameraParams params = (CameraParams) cameraHandler.getCameraParams();
                if (params != null) {
                    exposureRange[0] = params.getMinExposure();
                    exposureRange[1] = params.getMaxExposure();
                    brightnessBar.setMin(exposureRange[0]);
                    brightnessBar.setMax(exposureRange[1]);
                }
            }
        }
        if (pageMode == 1) {
            showTip(com.elnenor.camera21lite.R.string.拍照_亮度);
        }
        // The slider is reset to 0 on every show, whatever the exposure was before.
        brightnessBar.setProgress(0);
    }

    private void applyMaskGuideRes() {
        if (!TextUtils.isEmpty(curPath) && !TextUtils.isEmpty(guideRes)) {
            CameraControllerView views = cameraViews;
            if (views != null) {
                MaskGuideView guideView = views.maskGuideView;
                if (guideView != null) {
                    guideView.setMaskRes(curPath);
                    cameraViews.maskGuideView.setGuideRes(guideRes);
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
        isBusy3 = false;
        if (map != null) {
            // Missing or wrong-typed entries fall back to the current field values.
            hideAlbumPicker = MapValueUtils.getValue(map, "key_hide_btn_album_picker", Boolean.valueOf(hideAlbumPicker), Boolean.class)
                    .booleanValue();
            hideVideoAdd = MapValueUtils.getValue(map, "key_hide_btn_video_add", Boolean.valueOf(hideVideoAdd), Boolean.class)
                    .booleanValue();
            fastTakeLocked = MapValueUtils.getValue(map, "key_hide_btn_fast_taken", Boolean.valueOf(fastTakeLocked), Boolean.class)
                    .booleanValue();
            isThirdExtend = MapValueUtils.getValue(map, "key_is_third_extend", Boolean.valueOf(isThirdExtend), Boolean.class)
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
                lastCameraMode2 = pageMode;
            }
        }
        // Runs after the map is applied, because the init steps read the fields set above; the
        // views are built last.
        initPageParams();
        initVideoParams();
        initFilterParams();
        initViews();
    }

    public void setOnClickBackListener(CompleteCallback backClickListener) {
        this.backClickListener = backClickListener;
    }
}
