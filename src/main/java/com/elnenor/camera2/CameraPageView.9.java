package com.elnenor.camera2;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraBottomPanel;
import com.elnenor.camera.widget.PermissionOverlayView;
import com.elnenor.camera21lite.R;
import com.elnenor.framework.SiteMarker;
import com.elnenor.framework.IPageHost;
import com.elnenor.resource2.AbsBaseRes;
import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.ThemeMusicRes;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.AnimationUtils2;
import com.elnenor.utils.ShapeDrawables;
import com.elnenor.video.bean.VideoBean;

import app.camera.CameraConfig;
import app.camera.CameraFeature;
import app.camera.CameraUiListener;
import app.camera.CameraViews;
import app.camera.ScreenLifecycle;
import app.camera.listener.CameraListener;
import app.camera.listener.Recordable;
import app.camera.track.FaceTracker;
import app.camera.track.IntBufferConsumer;
import app.camera.preview.CameraHandler;
import app.camera.preview.CameraThread;
import app.beauty.render.BeautyRenderView;
import app.beauty.render.RenderManager;
import app.render.RenderHelper;
import app.render.RenderTask;
import app.render.RenderThread;
import app.nav.site.CameraSite;
import filter.preset.FilterListFactory;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraPageView extends FrameLayout
        implements SiteMarker, CameraListener, Recordable, ScreenLifecycle, FaceTracker, IntBufferConsumer {
    protected static int cameraId = 1;
    protected static int musicId = -1;
    protected static int currentFilterId;
    protected BeautyLevelCallback beautyProcessor;
    protected CameraBottomController controlPanel;
    protected AtomicBoolean firstFrameGate = new AtomicBoolean(true);
    protected boolean cameraCallbackMode = true;
    private int cameraThreadId;
    protected int displayRotation;
    protected int previewWidth;
    @Size(2)
    private int[] previewSize = new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE};
    protected float previewRatio2;
    private int cropHeight;
    protected boolean lineMaskShown;
    protected int hintCount;
    protected int lastFocusX;
    private MusicRes currentMusic;
    protected int maxRecordSeconds = 10;
    protected int minRecordSeconds = 4;
    private int clipOffset = 0;
    private float cachedRatio = 0.0F;
    private boolean hasMusic;
    protected boolean blurEnabled;
    protected boolean defaultVignette;
    private String cachedTitle;
    protected AtomicBoolean isBusy = new AtomicBoolean(false);

    private interface IntValueListener extends CameraUiListener {
        void onItemSelected(int selectedIndex);
    }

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
     * A null music is ignored. The previous max and min seconds are kept in lastFocusX and
     * hintCount before being overwritten.
     */
    private void applyMusic2(MusicRes music, ThemeMusicRes themeMusic) {
        if (music != null) {
            this.hasMusic = true;
            this.currentMusic = music;
            this.themeMusicRes = themeMusic;
            musicId = this.currentMusic.m_id;
            this.lastFocusX = this.maxRecordSeconds;
            this.hintCount = this.minRecordSeconds;

            boolean isScript = music.isScript();
            boolean hasNode = isScript && music.m_node != null && music.m_node.size() > 0;
            // The cast applies before the division, so the duration in milliseconds is truncated
            // to whole seconds: 15500 ms gives 15. Script music with nodes also drops the minimum
            // to 0 and sets captureMode2 to 2; all other music gets 3.
            this.maxRecordSeconds = hasNode ? (int) music.getDuration() / 1000 : this.maxRecordSeconds;
            this.minRecordSeconds = hasNode ? 0 : this.minRecordSeconds;
            this.captureMode2 = hasNode ? 2 : 3;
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
                    this.isBusy3 = true;
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("key_video_bean", this.videoBeans);
                    props.put("video_frame_rate", this.animationDuration);
                    putSiteValue("video_last_radio", this.cachedRatio);
                    this.pageSite.getSite().openCommunity(getContext(), props);
                }
            }, delay);
            return;
        }
        if (this.pageSite.getSite() != null) {
            this.isBusy3 = true;
            HashMap<String, Object> props = new HashMap<>();
            props.put("key_video_bean", this.videoBeans);
            props.put("video_frame_rate", this.animationDuration);
            putSiteValue("video_last_radio", this.cachedRatio);
            this.pageSite.getSite().openCommunity(getContext(), props);
        }
    }

    /**
     * The main layout and countdown are hidden even when the tab does not change. Returns true
     * only when the mode actually changed.
     */
    public boolean switchTab(int tabMode) {
        this.bottomPanel.hideMainLayout();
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
    public void stop() {
        getPreviewPatchDegree();
        if (this.encoderHandle != null) {
            this.encoderHandle.post((RenderTask<RenderManager>) (renderThread, renderManager) -> {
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
                cameraThreadId = cameraThread.getThreadId();
                cameraThread.setCameraListener((CameraListener) this);
            }
            cameraHandler.setMuted(isAutoFocus2);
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
            timerText.setTextSize(1, 14.0f);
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
            ArrayList<AbsBaseRes> absBaseResList = FilterListFactory.buildFilterList(getContext(), appUserModeSnapshot, true, true, true);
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
        if (this.encoderHandle != null) {
            // The same applier is queued each time under its apply order. alpha is volatile
            // because it is written here and read in apply on the render thread.
            if (this.intensityEffect == null) {
                this.intensityEffect = new AlphaApplier();
            }
            this.intensityEffect.alpha = intensity;
            this.encoderHandle.queue(this.intensityEffect.getApplyOrder(), this.intensityEffect);
        }
    }

    /**
     * Returns null for a null buffer or a zero width or height. The result is flipped vertically,
     * and for camera 1 while isCameraReady is false it is also mirrored horizontally, the same
     * condition stop() uses to pick mirror mode 1.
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
        if (cameraFacing == 2) {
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
        if (mode == 0 && this.captureMode2 == 2 && this.currentMusic != null) {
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
                if (this.hasFrame && this.encoderHandle != null && !this.exiting && this.captureMode == -1
                        && pageMode != 2) {
                    this.bottomPanel.hideMainLayout();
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

    protected static class BeautyLevelCallback extends AbstractResultCallback {
        protected BeautyLevelCallback() {
        }

        public int getType() {
            return 2;
        }

        /**
         * Passed as-is to setColorAlpha.
         */
        @IntRange(from = 0, to = 100)
        public int intensity;

        @Override
        public void apply(RenderThread renderThread, RenderManager target) {
            if (target != null) {
                target.setColorAlpha(intensity);
            }
        }
    }

    private static class AlphaApplier extends AbstractResultCallback {
        private AlphaApplier() {
        }

        /**
         * Used as the queue key in setFilterIntensity.
         */
        public int getApplyOrder() {
            return 10;
        }

        public volatile float alpha;

        @Override
        public void apply(RenderThread renderThread, RenderManager target) {
            if (target != null) {
                target.setLutStrength(alpha);
            }
        }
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
            // Example: previewRatio2 2.0 and previewWidth 1080 give fRatio 0.889, so x 540 maps to
            // 480 + 60 = 540 and the centre stays put.
            if (this.previewRatio2 > 1.7777778f) {
                float fRatio = 1.7777778f / this.previewRatio2;
                realX = x * fRatio + this.previewWidth * (1.0f - fRatio) / 2.0f;
            } else if (this.cropEnabled || ShareData.m_HasNotch) {
                realY = y - this.displayRotation;
            }
            RenderHelper renderer = getRenderHelper();
            if (renderer != null) {
                cameraHandler.setZoomRect(realX, realY, -1f, -1f, renderer.previewRect);
            }
        }
    }

    private void updateRecordingState(boolean isRecording) {
        if (isRecording) {
            if (this.bottomPanel != null) {
                this.bottomPanel.setBtnCameraSizeClickable(false);
            }
            // The mask guide is applied only if it is not already shown.
            if (!lineMaskShown) {
                applyMaskGuide();
            }
            setMusicBound(true, lineMaskShown);
        } else {
            if (this.bottomPanel != null) {
                this.bottomPanel.setBtnCameraSizeClickable(true);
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
        return this.pageSite.removeValue(key);
    }

    private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    }

    protected boolean isCountdownActive() {
        // Capture modes 1 and 4 count as a countdown.
        return captureMode == 1 || captureMode == 4;
    }

    private interface BitmapCallback {
        @MainThread
        void onBitmapReady(Bitmap bitmap);

        @MainThread
        void prepare();
    }

    protected boolean isFrontFacing;
    private float focusX;
    private float focusY;
    private float exposureX;
    private float exposureY;
    protected boolean cropEnabled = false;
    protected int defaultRotation = 90;
    protected int pageMode = 1;
    protected int lastCameraMode = 1;
    private int lastIndex = -1;
    protected int cameraFacing = 1;
    protected boolean hasFrame = false;
    protected boolean exiting = false;
    protected boolean hasBelriNor = false;
    /**
     * -1 is treated as no capture in progress throughout this class.
     */
    protected int captureMode = -1;
    private boolean isBeautyPanelOpen = false;
    private boolean isDisabled = false;
    private int recordState = 0;
    private ArrayList<VideoBean> videoBeans = new ArrayList<>();
    protected int videoRatioType = 1;
    protected int captureMode2 = 1;
    private int animationDuration = 18;
    @NonNull private IPageHost<CameraSite> pageSite;
    private AlphaApplier intensityEffect;
    private CameraFeature cameraFeature;
    protected BeautyRenderView encoderHandle;
    protected ImageView exposureView;
    protected ImageView focusView;
    protected PermissionOverlayView cameraPermissionPanel;
    private ThemeMusicRes themeMusicRes;
    protected CameraViews cameraViews;
    protected String deviceModel;
    protected CameraBottomPanel bottomPanel;
    public boolean pageReady;
    public boolean pageClosing;
    private LinearLayout linearLayout;
    private View.OnTouchListener touchListener;
    private FrameLayout filterContainer;
    private TextView timerText;
    private boolean needRefresh;
    protected FilterRes currentFilter;
    private AudioManager audioManager;
    protected int cameraBaseRotation;
    private AudioFocusListener audioFocusListener;
    protected boolean isAutoFocus2 = true;
    protected boolean isCameraReady = true;
    protected boolean recordPending = false;
    protected volatile boolean isCapturing = false;
    protected AtomicBoolean isBusy2 = new AtomicBoolean(false);
    protected boolean isBusy3 = false;
    protected boolean isAutoFocusing = false;
    protected int filterIndex = 0;
    protected int filterAlpha = -1;
}
