package com.elnenor.camera2;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.IntRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.ui.TipDialog;
import com.elnenor.beauty.data.IBeautyDataImpl;
import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.beauty.data.IShapeDataImpl;
import com.elnenor.beauty.data.ShapeDataUtils;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.beautyShape.BeautyShapePanel;
import com.elnenor.camera.beautyShape.ShapeTabConfig;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.widget.FilterPanelView;
import com.elnenor.camera.widget.ValueBarView;
import com.elnenor.camera21lite.R;
import com.elnenor.framework.IPageHost;
import com.elnenor.framework.SiteMarker;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.resource.ResType;
import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.resource2.ThemeFilterRes;
import com.elnenor.resourceShop.ThemeItem;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.AnimationUtils2;
import com.elnenor.utils.ToastUtil;
import com.elnenor.video.bean.VideoBean;

import app.camera.CameraControl;
import app.camera.CameraPanel;
import app.camera.CameraUiListener;
import app.camera.CloseListener;
import app.camera.GyroTracker;
import app.camera.ScreenLifecycle;
import app.nav.site.CameraSite;
import app.camera.listener.CameraListener;
import app.camera.listener.Recordable;
import app.camera.track.FaceTracker;
import app.camera.track.IntBufferConsumer;
import app.beauty.shape.ShapeEntry;
import app.beauty.shape.ShapeSpec;
import app.base.gl.RenderQueue;
import app.render.RenderThread;
import app.base.render.CameraRenderQueue;
import app.beauty.render.RenderManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraPageView extends FrameLayout implements SiteMarker, CameraListener, Recordable, ScreenLifecycle, FaceTracker, IntBufferConsumer {
    /**
     * These settings are static, so they outlast a single page and are shared by every
     * CameraPageView instance. flashMode and torchMode start as "off".
     */
    protected static boolean countdownEnabled;
    protected static int timerDelay;
    protected static String flashMode = "off";
    protected static String torchMode = "off";
    protected static int selectedFilterId;
    protected int frameWidth;
    protected int frameHeight;
    protected int frameLeft;
    long lastTouchTime;
    protected int frameTop;
    protected int bottomBarHeight;
    private GyroTracker cameraController;
    private GestureDetector gestureDetector;
    private float touchDownX;
    protected Timer recordTimer;
    private float touchDownY;
    private int activeTouchViewId;
    private BelriNorRes belriNor;
    protected TipDialog backTipDialog;
    protected CameraHandler mainHandler;
    protected String cameraTag;
    private CloseListener closeListener;
    protected CameraRenderQueue renderQueue;
    protected boolean photoOptionOn;
    protected int previewOffset;
    private int screenOrientation;
    protected String curPath;
    private int displayRotation;
    protected CameraHeadController headController;
    private String cachedTitle;
    protected CameraBottomController bottomController;
    public boolean pageShown;
    protected float previewRatio;
    private CameraPanel cameraGestureListener;
    private CameraControl focusListener;
    public boolean pageClosed;
    private IntValueListener callbackListener;
    private LinearLayout bottomBar;
    private View.OnTouchListener previewTouchListener;
    private View.OnTouchListener touchListener;
    private boolean filterTipsVisible;
    protected float scaleRatio;
    protected BeautyLevelCallback beautyProcessor;
    protected BeautyDataCallback beautyCallback;
    protected ShapeDataCallback renderCallback;
    private boolean isFirstFrame;
    private boolean isResumed;
    protected ArrayList<FilterAdapter.ItemInfo> filterItems;
    protected FilterRes currentFilter;
    protected boolean filterDataExtra;
    protected int previewRotation;
    protected boolean filterDataFlag;
    protected int previewHeight;
    protected boolean showOriginal;
    private boolean isReleased;
    private int patchCount;
    private AudioManager audioManager;
    protected int previewWidth;
    private AudioFocusListener audioFocusListener;
    private CompleteCallback backClickListener;
    private ValueBarView valueBarView;
    protected int surfaceHeight;
    protected int previewTop;
    private int animationDuration;
    private boolean isDisabled;
    protected boolean allowTouch = true;
    protected boolean allowSwitch = true;
    protected boolean touchTakeEnabled = false;
    protected boolean fastTaken = false;
    protected boolean isMirror = false;
    protected int defaultRotation = 90;
    protected int pageMode = 1;
    protected int modeCount = 3;
    protected int selectedBeautyTab = -1;
    protected int selectedBeautyItem = -1;
    private float[] beautyUiValues = null;
    private int selectedShapeStyle = -1;
    protected int selectedIndex = -1;
    private int lastIndex = -1;
    private int tipCount = 0;
    protected int cameraRatioType = 1;
    protected int lastCameraRatioType = -1;
    protected boolean hasFrame = false;
    protected volatile boolean isCapturing = false;
    protected AtomicBoolean isBusy = new AtomicBoolean(false);
    protected boolean isSurfaceReady = false;
    protected AtomicBoolean firstFrameGate = new AtomicBoolean(true);
    protected boolean isAwaitingClick = false;
    protected boolean exiting = false;
    protected boolean hasBelriNor = false;
    private int cameraIndex = 0;
    private int cameraRatioIndex = 0;
    private boolean isFilterShown = false;
    private boolean isLongPress = false;
    protected int cameraState = 0;
    private int defaultLevel = 18;
    private int recordState = 0;
    private ArrayList<VideoBean> videoBeans = new ArrayList<>();
    private boolean isDeleting = false;
    protected int previewSizeType = 1;
    protected int maxRecordSeconds = 10;
    protected int recordMode = 4;
    protected int videoMode = 1;
    protected int lastSavedIndex = -1;
    protected HashMap<String, Object> dataParams = new HashMap<>();
    protected int filterAlpha = -1;
    @NonNull
    private IPageHost<CameraSite> pageSite;
    private boolean hasTouchFocus;

    /**
     * This carries shape data to the render manager. Type 4 keeps it apart from the beauty data
     * (3) and beauty level (2) callbacks. With a null manager, applyTo does nothing. shapeData may
     * be left null, as in the copies setCompareMode posts.
     */
    private static final class ShapeDataCallback extends AbstractResultCallback {
        IShapeData shapeData;

        private ShapeDataCallback() {
            super();
        }

        @Override
        public void applyTo(RenderThread thread, RenderManager manager) {
            if (manager != null) {
                manager.setShapeData(shapeData);
            }
        }

        public int getType() {
            return 4;
        }
    }

    /**
     * This carries beauty data to the render manager under type 3. beautyData stays null in the
     * copies setCompareMode posts.
     */
    private static final class BeautyDataCallback extends AbstractResultCallback {
        IBeautyData beautyData;

        private BeautyDataCallback() {
            super();
        }

        @Override
        public void applyTo(RenderThread thread, RenderManager manager) {
            if (manager != null) {
                manager.setBeautyData(beautyData);
            }
        }

        public int getType() {
            return 3;
        }
    }

    /**
     * This pushes the colour alpha to the render manager under type 2.
     */
    protected static class BeautyLevelCallback extends AbstractResultCallback {
        /**
         * intensity is annotated for the range 0 to 100 and is passed on unchanged.
         */
        @IntRange(from = 0L, to = 100L)
        public int intensity;

        protected BeautyLevelCallback() {
            super();
        }

        @Override
        public void applyTo(RenderThread thread, RenderManager manager) {
            if (manager != null) {
                manager.setColorAlpha(intensity);
            }
        }

        public int getType() {
            return 2;
        }
    }

    private interface BitmapCallback {
        @MainThread
        void onBitmap(Bitmap bitmap);

        @MainThread
        void prepare();
    }

    private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    }

    private interface IntValueListener extends CameraUiListener {
        void onItemSelected(int current);
    }

    /**
     * Each listener is built only once; later calls keep the existing instances.
     */
    protected void createListeners() {
        if (cameraGestureListener == null) {
            cameraGestureListener = new CameraPanel() {
                @Override
                public void resetPreview() {
                    CameraPageView.this.showToastById(R.string.拍照_取消构图线);
                    CameraPageView.this.hideCountdown();
                    CameraPageView.this.resetLineSelection();
                }

                @Override
                public void onUserModeChanged(@NonNull AppUserMode mode) {
                    CameraPageView.this.getIPageImpl().refreshUserMode();
                }
            };
        }
        if (focusListener == null) {
            focusListener = new CameraControl() {
                @Override
                public void onUserModeChanged(@NonNull AppUserMode mode) {
                    CameraPageView.this.getIPageImpl().refreshUserMode();
                }

                @Override
                public void setDelay(int delaySec) {
                    CameraPageView.this.hideCountdown();
                    // timerDelay is static, so the chosen delay carries over to later camera
                    // pages.
                    CameraPageView.timerDelay = delaySec;
                    // Only delays of 0, 1, 2, 3 and 10 seconds show a tip. Any other value is
                    // still stored in timerDelay, just without a tip.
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
                    CameraPageView.this.touchTakeEnabled = enabled;
                    CameraPageView.this.showTips(CameraPageView.this.touchTakeEnabled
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
                            if (CameraPageView.this.hasRecordedVideo()) {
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
                    if (CameraPageView.this.pageMode == 2 && CameraPageView.this.hasRecordedVideo()) {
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
                        controller.setPanelsAnimated(false, false, true);
                    }
                    CameraPageView.this.resetPictureIndex();
                }

                @Override
                public void onViewPressed(View view, boolean pressed) {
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
                public void setCameraRatio(int ratioType) {
                    CameraPageView.this.hideCountdown();
                    // The old ratio is kept before it is replaced, so getCameraId can report it.
                    CameraPageView.this.lastCameraRatioType = CameraPageView.this.cameraRatioType;
                    CameraPageView.this.cameraRatioType = ratioType;
                    CameraPageView.this.updateCameraRatio();
                    CameraPageView.this.saveCameraSettings();
                    CameraPageView.this.commitSettings();
                }

                @Override
                public void onBackClicked() {
                    if (CameraPageView.this.backClickListener != null) {
                        CameraPageView.this.backClickListener.onBack();
                    }
                }

                @Override
                public void onPanelClosed() {
                }
            };
        }
        if (callbackListener == null) {
            callbackListener = new IntValueListener() {
                @Override
                public void onUserModeChanged(@NonNull AppUserMode mode) {
                    CameraPageView.this.getIPageImpl().refreshUserMode();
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
                    CameraPageView.this.goToNextStep(true);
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
                        CameraPageView.this.openEditPage();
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
                        head.setFrameListVisible(false);
                        CameraPageView.this.headController.setFrameButtonSelected(false);
                    }
                    CameraBottomController controller = CameraPageView.this.bottomController;
                    if (controller != null) {
                        controller.closeSidePanels();
                    }
                    CameraPageView.this.showToastById(R.string.拍照_构图线按钮);
                    CameraPageView.this.hideCountdown();
                    CameraPageView.this.openFrameList();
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
                public View getTabView() {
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
                    if (CameraPageView.this.getIPageImpl().isTipShowing()) {
                        CameraPageView.this.getIPageImpl().hideTip();
                        // 8 is View.GONE.
                        CameraPageView.this.getIPageImpl().setTipVisibility(8);
                    }
                }

                @Override
                public void onBeautyShapeReset() {
                    CameraPageView.this.showTips(CameraPageView.this.getResources()
                            .getString(R.string.camera_page_reset_beauty_shape_data));
                }

                @Override
                public void onRandomFilterClick() {
                    CameraBottomController controller = CameraPageView.this.bottomController;
                    if (controller != null) {
                        FilterPanelView filterPanel = controller.filterPanel;
                        if (filterPanel != null) {
                            filterPanel.getFilterRandom();
                        }
                    }
                }

                @Override
                public void onImportClick() {
                    CameraPageView.this.hideCountdown();
                    CameraPageView.this.openVideoImport();
                }

                @Override
                public void onViewPressed(View view, boolean pressed) {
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
                    RenderQueue queue = CameraPageView.this.renderQueue;
                    if (queue != null) {
                        // Turning comparison off posts the stored callbacks with postAt, keyed by
                        // their type (3 for beauty data, 4 for shape data), so the kept values
                        // return to the preview.
                        if (original) {
                            // empty data shows the preview without beauty and shape
                            queue.post(new BeautyDataCallback());
                            CameraPageView.this.renderQueue.post(new ShapeDataCallback());
                        } else {
                            queue.postAt(CameraPageView.this.beautyCallback.getType(), CameraPageView.this.beautyCallback);
                            CameraPageView.this.renderQueue.postAt(CameraPageView.this.renderCallback.getType(),
                                    CameraPageView.this.renderCallback);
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
                                controller.prepareFilterPanel();
                            }
                            FilterPanelView filterPanel = CameraPageView.this.bottomController.filterPanel;
                            FilterAdapter adapter = filterPanel != null ? filterPanel.adapter : null;
                            // rebuild the panel when it is missing or was built for another user mode
                            if (filterPanel == null || (adapter != null
                                    && adapter.filterConfig.getUserMode() != CameraPageView.this.pageSite.getAppuserMode())) {
                                // The rebuild restores the data, the selection by
                                // selectedFilterId, and the index from cameraRatioType. A panel
                                // that exists without an adapter is kept as it is.
                                CameraPageView.this.bottomController.createFilterPanel();
                                CameraPageView.this.bottomController.setUserMode(CameraPageView.this.pageSite.getAppuserMode());
                                CameraPageView.this.bottomController.setFilterData(CameraPageView.this.filterItems,
                                        CameraPageView.this.filterDataFlag, CameraPageView.this.filterDataExtra);
                                CameraPageView.this.bottomController.filterPanel.selectUri(CameraPageView.selectedFilterId);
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
                public void setRecordMode(int mode) {
                    CameraPageView.this.recordMode = mode;
                    CameraPageView.this.updateRecordProgressSize();
                    CameraPageView.this.setLastFocusY(CameraPageView.this.recordMode);
                    // maxRecordSeconds is converted to milliseconds, so 10 s gives 10000.
                    CameraPageView.this.setRecordManagerDuration(CameraPageView.this.maxRecordSeconds * 1000);
                    CameraPageView.this.bottomController.updateVideoTimeText(CameraPageView.this.recordMode);
                    CameraPageView.this.saveVideoSettings();
                    CameraPageView.this.commitSettings();
                }

                @Override
                public void onPanelStateChanged(boolean enabled) {
                    CameraPageView.this.hideCountdown();
                }

                @Override
                public void onPanelDragged(boolean enabled) {
                    CameraPageView.this.hideCountdown();
                }

                @Override
                public void onShapeItemSelected(ShapeEntry entry, int groupType, int itemIndex) {
                    if (entry != null) {
                        int uri = entry.uri;
                    }
                }

                @Override
                public void setVideoRatio(int ratioType) {
                    CameraPageView.this.setVideoRatioType(ratioType);
                    CameraPageView.this.layoutPreviewByRatio();
                    CameraPageView.this.setRecordManagerDuration(CameraPageView.this.maxRecordSeconds * 1000);
                    CameraPageView.this.updateRecordRotation();
                    CameraPageView.this.setRecordManagerVideoSize(true);
                    CameraPageView.this.saveVideoSettings();
                    CameraPageView.this.commitSettings();
                }

                @Override
                public void setFilterTipsVisible(boolean visible) {
                    CameraPageView.this.filterTipsVisible = visible;
                    CameraPageView.this.animateTips(visible);
                }

                @Override
                public void onExtraClick() {
                    CameraPageView.this.hideCountdown();
                    CameraPageView.this.closeModePanel();
                    if (CameraPageView.this.recordState == 5) {
                        return;
                    }
                    CameraPageView.this.openExtraPanel();
                }

                @Override
                public void onTabSelected(int index) {
                    CameraPageView.this.hideCountdown();
                }

                @Override
                public void onPanelVisibilityChanged(boolean shown) {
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
                                CameraPageView.this.bottomController.createBeautyShapePanel();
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
                                CameraPageView.this.bottomController.setObservable(config);
                            }
                            CameraPageView.this.closeModePanel();
                            CameraBottomController controller = CameraPageView.this.bottomController;
                            if (controller.tabPanel != null) {
                                controller.showBeautyShapePanel();
                            }
                        }
                        // This runs whenever the record state allows, even when bottomController
                        // is null.
                        CameraPageView.this.updateModeLayout(true);
                    }
                }

                @Override
                public void setFilterAlpha(int alpha) {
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
                public void onFilterSelected(FilterRes res, boolean fromUser) {
                    CameraPageView.this.hideCountdown();
                    CameraPageView.this.applyFilter(res, fromUser);
                }

                @Override
                public void onThemeSelected(ThemeFilterRes res) {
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
                    CameraPageView.this.openThemeArt();
                }

                @Override
                public void setRecordDuration(long seconds) {
                    // The long is narrowed to int before it is stored. For example, 15 becomes
                    // 15000 ms below.
                    CameraPageView.this.maxRecordSeconds = (int) seconds;
                    CameraPageView.this.setLastFocusX(CameraPageView.this.maxRecordSeconds);
                    CameraPageView.this.setRecordManagerDuration(CameraPageView.this.maxRecordSeconds * 1000);
                    CameraPageView.this.saveVideoSettings();
                    CameraPageView.this.commitSettings();
                }

                @Override
                public void onBeautyShapeDataChanged(int type, @Nullable IBeautyShapeDataImpl data) {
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
                public Object queryValue(int type, String key, String value, boolean flag) {
                    return null;
                }

                @Override
                public void onSpecValueChanged(ShapeSpec spec, float ratio, boolean advance) {
                }

                @Override
                public void onSpecItemSelected(ShapeSpec spec, int groupType, int itemIndex) {
                }

                @Override
                public void onShapeValueCommitted(ShapeEntry entry, float ratio, boolean advance, boolean hasChild) {
                }
            };
        }
        if (touchListener == null) {
            touchListener = new View.OnTouchListener() {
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
                    if (!CameraPageView.this.bottomController.isPanelAnimating() && !CameraPageView.this.isBusyCapturing()) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            {
                                // With no frame yet, or while exiting, the press is consumed here.
                                // No shutter callback runs and activeTouchViewId stays unchanged.
                                if (!hasFrame || exiting)
                                    return true;
                                CameraPageView.this.onShutterPressed();
                                // Only the first pressed view claims activeTouchViewId. A press on
                                // another view while one is held still runs onShutterPressed, but
                                // it neither animates nor disables the buttons, and its ACTION_UP
                                // is ignored below.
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
                                    CameraPageView.this.bottomController.showRecordTip(false);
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
                    if (v == CameraPageView.this.bottomController.shutterView)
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
}
