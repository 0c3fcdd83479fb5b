package com.elnenor.camera2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Size;
import cn.garmevio.system.TagMgr;

import com.elnenor.album.ui.TipDialog;
import com.elnenor.beauty.data.IBeautyDataImpl;
import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.beauty.data.IShapeDataImpl;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.widget.BrightnessSlider;
import com.elnenor.camera.widget.MusicPanelView;
import com.elnenor.framework.IPageHost;
import com.elnenor.framework.SiteMarker;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.resource2.ThemeMusicRes;
import com.elnenor.resource2.data.IFilterRes;
import com.elnenor.utils.AnimationUtils2;
import com.elnenor.utils.CompatColorUtils;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.RecordPermissionChecker;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.view.VideoLoadingView;

import app.beauty.render.RenderManager;
import app.core.camera.BottomBarController;
import app.camera.CameraConfig;
import app.camera.CameraControllerView;
import app.camera.CameraUiListener;
import app.camera.MusicCallback;
import app.camera.ScreenLifecycle;
import app.camera.ScreenRatio;
import app.nav.site.CameraSite;
import app.camera.listener.CameraListener;
import app.camera.listener.Recordable;
import app.camera.track.FaceTracker;
import app.camera.track.IntBufferConsumer;
import media.codec.MediaCodecListParser;
import app.media.MediaPlayerController;
import app.media.RecordController;
import app.render.RenderTask;
import app.render.RenderThread;
import app.storage.AppPaths;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraPageView extends FrameLayout implements SiteMarker, CameraListener, Recordable, ScreenLifecycle, FaceTracker, IntBufferConsumer {
    /**
     * Static, so the value is shared by every instance and survives this view.
     */
    protected static int cameraId = 1;
    protected static int musicId = -1;
    protected static int currentFilterId;
    protected int cameraState;
    protected Bitmap previewBitmap;
    protected int displayMode;
    protected int previewWidth;
    private float previewRatio;
    protected int lastFocusX;
    protected int rotation;
    protected int hintCount;
    private VideoLoadingView progressView;
    private BelriNorRes belriNor;
    protected FrameLayout cameraContainer;
    protected String curPath;
    protected String guideRes;
    private MediaPlayerController cameraSurface;
    protected ImageView exposureView;
    protected ImageView focusView;
    protected boolean lineMaskShown;
    protected int lastCameraId;
    private MusicPanelView exposureSeekBar;
    protected BrightnessSlider brightnessBar;
    private MusicRes currentMusic;
    private ThemeMusicRes themeMusicRes;
    protected BottomBarController bottomBarController;
    private int musicDuration;
    protected CameraControllerView cameraViews;
    protected CameraHeadController bottomPanel;
    protected CameraBottomController controlPanel;
    protected float previewRatio2;
    private boolean hasMusic;
    public boolean fastTakeLocked;
    public boolean isRecording;
    private LinearLayout bottomBar;
    private IntValueListener callbackListener;
    private TextView musicTipText;
    private boolean filterTipsVisible;
    private FrameLayout filterContainer;
    protected BeautyLevelCallback beautyProcessor;
    private TextView timerText;
    protected RecordController recordTimer2;
    private boolean hasTouchFocus;
    private boolean isFilterShown;
    protected int beautyValue;
    private boolean autoAdvance;
    private int cropHeight;
    private AudioManager audioManager;
    private AudioFocusListener audioFocusListener;
    protected int layoutTop;
    private boolean isPaused;
    protected boolean isCameraReady = true;
    protected boolean isCapturing2 = false;
    protected boolean fastTaken = false;
    protected boolean firstPatch = true;
    protected boolean isFilterChanging = false;
    protected boolean isAutoFocus = true;
    protected int defaultRotation = 90;
    protected int pageMode = 1;
    protected int lastCameraMode = 1;
    protected int enabledModes = 3;
    protected int previousMode = -1;
    protected int beautyFlag = -1;
    private float[] beautyUiValues = null;
    private int beautyDefault = -1;
    protected int faceFlag = -1;
    private int faceFlag1 = -1;
    private int pressCount = 0;
    protected int cameraFacing = 1;
    @Size(2L)
    private int[] pointBuffer = {Integer.MAX_VALUE, Integer.MAX_VALUE};
    protected boolean hasFrame = false;
    protected boolean isFilterToolShown = false;
    protected volatile boolean isCapturing = false;
    protected AtomicBoolean isBusy = new AtomicBoolean(false);
    protected boolean isMirror = false;
    protected boolean exiting = false;
    protected boolean hasBelriNor = false;
    protected boolean hasPreview = false;
    protected int captureMode = -1;
    private int secondCounter = 0;
    private int secondNum = 0;
    private int patchCount = 0;
    private boolean isBeautyPanelOpen = false;
    private boolean isDisabled = false;
    private boolean hasSwipedMode = false;
    private int recordState = 0;
    private ArrayList<VideoBean> videoBeans = new ArrayList<>();
    private int videoIndex = -1;
    private boolean isDeleting = false;
    private volatile boolean isBusy2 = false;
    protected int videoRatioType = 1;
    protected int maxRecordSeconds = 10;
    protected int minRecordSeconds = 4;
    protected int captureMode2 = 1;
    protected HashMap<String, Object> dataParams = new HashMap<>();
    @NonNull
    private IPageHost<CameraSite> pageSite;

    private class TipDialogListener extends TipDialog.Callback implements DialogInterface.OnDismissListener {
        @Override
        public void onConfirm(TipDialog dialog) {
            CameraPageView.this.handleTipResult(false);
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Dismissal sets the shared flag and shows any pending guide, then hides the guide
            // view; 8 is View.GONE.
            CameraPageV3.dialogDismissed = true;
            if (CameraPageView.this.getIPageImpl().hasPendingGuide()) {
                CameraPageView.this.getIPageImpl().showPendingGuide();
                CameraPageView.this.getIPageImpl().setGuideVisibility(8);
            }
        }

        @Override
        public void onCancel(TipDialog dialog) {
        }
    }

    private abstract static class AbstractResultCallback implements RenderTask<RenderManager> {
    }

    private static final class BeautyDataCallback extends AbstractResultCallback {
        IBeautyData beautyData;

        private BeautyDataCallback() {
            super();
        }

        @Override
        public void apply(RenderThread thread, RenderManager manager) {
            // Each render task does nothing when the manager is null.
            if (manager != null) {
                manager.setBeautyData(beautyData);
            }
        }

        public int getType() {
            return 3;
        }
    }

    protected static class BeautyLevelCallback extends AbstractResultCallback {
        /**
         * Passed to setColorAlpha as is; the annotation limits it to 0..100.
         */
        @IntRange(from = 0L, to = 100L)
        public int intensity;

        protected BeautyLevelCallback() {
            super();
        }

        @Override
        public void apply(RenderThread thread, RenderManager manager) {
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
        public void apply(RenderThread thread, RenderManager manager) {
            if (manager != null) {
                manager.setColorFilter(colorFilter);
                IColorFilterRes filter = colorFilter;
                // Blur is on only for an IFilterRes that reports blur. A null filter fails the
                // instanceof check and turns blur off.
                manager.setBlurEnabled(filter instanceof IFilterRes && ((IFilterRes) filter).getBlur());
            }
        }

        public int getType() {
            return 1;
        }
    }

    private static class AlphaApplier extends AbstractResultCallback {
        /**
         * Volatile, so the render thread reads the latest alpha written on another thread.
         */
        public volatile float alpha;

        private AlphaApplier() {
            super();
        }

        @Override
        public void apply(RenderThread thread, RenderManager manager) {
            if (manager != null) {
                manager.setLutStrength(alpha);
            }
        }

        public int getType() {
            return 10;
        }
    }

    private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    }

    private interface IntValueListener extends CameraUiListener {
        void onItemSelected(int value);
    }

    private void resetLineSelection() {
        belriNor = null;
        faceFlag = -1;
        hasBelriNor = false;
        lineMaskShown = false;
        curPath = null;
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
        // The durations saved in lastFocusX and hintCount are copied back before both are reset to
        // -1. Swapping these steps would restore -1.
        maxRecordSeconds = lastFocusX;
        minRecordSeconds = hintCount;
        lastFocusX = -1;
        hintCount = -1;
        captureMode2 = 1;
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
        if (recordState != 0 && recordTimer2 != null) {
            recordTimer2.cancelRecord();
            if (recordState != 7) {
                cameraSurface.pausePlayback();
                stopRecording(0L, null, true);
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
        if (recordState != 0 && recordTimer2 != null) {
            if (recordState != 7) {
                recordTimer2.reset();
                cameraSurface.pausePlayback();
                stopRecording(0L, null, true);
            }
            recordState = 0;
        }
    }

    private void updateHintTextColor() {
        if (this.pageMode == 2 && musicTipText != null) {
            // The text counts as overlapping when layoutTop is at least 50 px above the bottom
            // bar's bottom. With a bottom of 300, any layoutTop of 250 or less gives white text
            // with a shadow.
            boolean overlapsBottomBar = this.layoutTop <= bottomBar.getBottom() - 50;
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
        if (this.captureMode2 == 2
                || this.captureMode2 == 3) {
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
        if (minRecordSeconds == 1 && recordTimer2 != null && recordTimer2.getMaxDuration() == 0) {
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
        if (cameraViews != null && cameraViews.previewLayout != null) {
            cameraViews.previewLayout.removeView(filterContainer);
        }
        // timerText is cleared even when the preview layout is missing.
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
            controlPanel.setPanelsAnimated(controlPanel.hasHotLine(), controlPanel.hasNewFilter(),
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
            bottomBarController.setVisible(false);
        }
    }

    private boolean isPanelOpen() {
        // Hides the main layout or, failing that, the camera size layout. Returns true when one of
        // them was hidden.
        if (bottomPanel.hideMainLayout()) {
            return true;
        }
        if (bottomPanel.hideCameraSizeLayoutIfShown()) {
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
        bottomPanel.hidePatchCameraTip();
    }

    private void hideSlidePanel() {
        if (exposureSeekBar != null && exposureSeekBar.getVisibility() == View.VISIBLE) {
            // ignore while the panel is animating
            if (exposureSeekBar.getIsInAnm()) {
                return;
            }
            exposureSeekBar.animateSlide(false);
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
        // cameraFacing is stored under the "previewRatio" key. loadCameraSettings reads the same
        // key back into cameraFacing.
        CameraConfig.setTagInt(getContext(), "previewRatio", cameraFacing);
    }

    private void saveTouchTaken() {
        CameraConfig.setTagBoolean(getContext(), "cameraTouchTakenPic", isCapturing2);
    }

    private void saveVideoSettings() {
        if (captureMode2 == 2 || captureMode2 == 3) {
            // In capture modes 2 and 3, the saved durations are written instead of the current
            // ones.
            maxRecordSeconds = lastFocusX;
            minRecordSeconds = hintCount;
        }
        CameraConfig.setTagInt(getContext(), "videoDurationType", maxRecordSeconds);
        CameraConfig.setTagInt(getContext(), "videoSectionType", minRecordSeconds);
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
        // This does nothing while the settings panel animates. isBusy2 stays true for the whole
        // removal so concurrent readers can see it.
        if (videoIndex >= 0 && !controlPanel.videoSettingPanel.getIsInAnm()) {
            isBusy2 = true;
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
                        recordTimer2.setMaxDuration((long) (maxRecordSeconds * 1000));
                    } else {
                        VideoBean videoBean = videoBeans.get(videoIndex);
                        recordTimer2.setMaxDuration(videoBean.leftDuration);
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
                controlPanel.onRecordState(captureMode2, minRecordSeconds, 8);
                updateAspectRatio(false);
            } else {
                controlPanel.onRecordState(captureMode2, minRecordSeconds, 0);
            }
            isBusy2 = false;
        }
    }

    private void animateFocusRing() {
        cameraViews.loadingView.startAnim(-1, 300L, 150L);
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
        cameraFacing = CameraConfig.GetTagIntValue(getContext(), "previewRatio");
        lastFacing = cameraFacing;
        this.setVideoRatioType(CameraConfig.GetTagIntValue(getContext(), "videoRatioType"));
        minRecordSeconds = CameraConfig.GetTagIntValue(getContext(), "videoSectionType");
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
                int sizeInfo[] = encoderInfo.getMaxSize(encoderInfo.capabilities);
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
        queueRenderTask((RenderTask<RenderManager>) (target, manager) -> {
            if (target != null) {
                target.setFaceTracker((FaceTracker) this);
                target.setBufferConsumer((IntBufferConsumer) this);
            }
        });
        applyPreviewFilter();
    }

    private void ensureMusicCallback() {
        // The callback is created once and reused on later calls.
        if (cameraConfig == null) {
            cameraConfig = new MusicCallback() {
                @Override
                public void setThemeMusic(MusicRes musicRes, ThemeMusicRes theme) {
                    hideSlidePanel();
                    // Music already in use is reset before the new theme music is applied.
                    if (hasMusic) resetMusicState();
                    applyMusic2(musicRes, theme);
                }

                @Override
                public void playPreview() {
                    resetMusicState();
                }

                @Override
                public void clearMusic() {
                    if (exposureSeekBar != null) exposureSeekBar.setVisibility(View.GONE);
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
}
