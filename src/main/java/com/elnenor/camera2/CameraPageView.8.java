package com.elnenor.camera2;

import android.graphics.Bitmap;
import android.os.Handler;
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
import androidx.annotation.StringRes;
import cn.garmevio.recycleview.BaseExAdapter;

import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.beautyShape.BeautyShapePanel;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterIndexMap;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.video.widget.VideoSettingView;
import com.elnenor.camera.widget.FilterPanelView;
import com.elnenor.camera.widget.MusicPanelView;
import com.elnenor.framework.IPageHost;
import com.elnenor.framework.MyApplication;
import com.elnenor.framework.SiteMarker;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.ThreadPoolManager;
import com.elnenor.video.bean.VideoBean;

import app.core.beauty.BeautyRenderView;
import app.beauty.render.RenderManager;
import app.camera.CameraConfig;
import app.core.camera.CameraController;
import app.camera.CameraControllerView;
import app.core.camera.CameraPageListener;
import app.camera.CameraUiManager;
import app.core.camera.OrientationListener;
import app.camera.PatchGuideView;
import app.camera.ScreenRatio;
import filter.preset.FilterListFactory;
import app.nav.site.CameraSite;
import app.core.device.callback.CaptureListener;
import app.core.device.callback.PreviewListener;
import app.core.device.listener.CameraErrorListener;
import app.camera.listener.CameraListener;
import app.camera.preview.CameraThread;
import app.core.device.preview.CameraThreadHandler;
import app.media.RecordController;
import app.render.BaseRenderView;
import app.render.RenderTask;
import app.render.RenderThread;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraPageView extends FrameLayout implements SiteMarker, CameraListener, CameraErrorListener, CameraPageListener, PreviewListener, CaptureListener {
    /**
     * Static, so shared by every instance of the page and kept when a new one is made.
     */
    protected static int cameraId = 1;
    protected static int currentFilterId;
    protected int cameraState;
    protected Bitmap previewBitmap;
    private float previewRatio;
    protected int rotation;
    protected int displayMode;
    private CameraController cameraController;
    protected CameraHandler mainHandler;
    private OrientationListener orientationListener;
    protected String curPath;
    protected BeautyRenderView renderView;
    protected int lastPageCode;
    private MusicPanelView exposureSeekBar;
    private MusicRes currentMusic;
    protected CameraUiManager bottomBarController;
    private int cropHeight;
    protected CameraControllerView cameraViews;
    protected CameraHeadController bottomPanel;
    private String cachedTitle;
    protected CameraBottomController controlPanel;
    public boolean isStarted;
    private boolean musicTipsEnabled;
    private boolean isRecordPaused;
    public boolean isResumed;
    private LinearLayout bottomBar;
    private LinearLayout bottomBar2;
    private View.OnTouchListener previewTouchListener;
    private TextView musicTipText;
    private View.OnTouchListener touchListener;
    private boolean filterTipsVisible;
    protected float screenRatio;
    protected BeautyLevelCallback beautyProcessor;
    private TextView timerText;
    protected RecordController recordTimer2;
    protected ShapeDataCallback renderCallback;
    private boolean hasTouchFocus;
    protected FilterIndexMap filterAdapter;
    protected ArrayList<FilterAdapter.ItemInfo> filterItems;
    protected FilterRes currentFilter;
    protected boolean defaultVignette;
    protected boolean blurEnabled;
    private boolean autoAdvance;
    protected int currentFilterIndex;
    private int videoDataIndex;
    protected int hintCount;
    private int bottomMaskHeight;
    public boolean isThirdExtend = false;
    protected boolean isPreviewEnabled = true;
    protected boolean isCameraReady = true;
    protected boolean isCapturing2 = false;
    protected int pageMode = 1;
    protected int lastCameraMode = 1;
    protected int enabledModes = 3;
    private int belriNorThemeId = -1;
    protected boolean hasFrame = false;
    protected boolean isReady = false;
    protected AtomicBoolean firstFrameGate = new AtomicBoolean(true);
    protected AtomicBoolean cameraBusy = new AtomicBoolean(false);
    protected boolean exiting = false;
    protected boolean beautyRunning = false;
    protected boolean isBusy3 = false;
    protected boolean hasBelriNor = false;
    private volatile boolean isReleasing = false;
    private int previewPatchDegree = 0;
    private int picturePatchDegree = 0;
    private int patchCount = 0;
    private boolean beautyPanelOpen = false;
    private int animationDuration = 18;
    private int recordState = 0;
    private ArrayList<VideoBean> videoBeans = new ArrayList<>();
    private int videoIndex = -1;
    private boolean isDeleting = false;
    private volatile boolean isBusy2 = false;
    /**
     * 0 means updateAspectRatio has no ratio cached.
     */
    private float cachedRatio = 0.0F;
    protected int maxRecordSeconds = 10;
    protected int minRecordSeconds = 4;
    protected int captureMode2 = 1;
    /**
     * -1 means no filter alpha is saved.
     */
    protected int filterAlpha = -1;
    private boolean isUserModeDialogShown = false;
    private int delayMs = 500;
    @NonNull
    private IPageHost<CameraSite> pageSite;

    protected static class BeautyLevelCallback extends AbstractResultCallback {
        @IntRange(from = 0L, to = 100L)
        public int intensity;

        protected BeautyLevelCallback() {
            super();
        }

        @Override
        public void run(RenderThread thread, RenderManager manager) {
            // A null manager skips the update.
            if (manager != null) {
                manager.setColorAlpha(intensity);
            }
        }

        /**
         * Type 2 is the key this task is passed to runTask with.
         */
        public int getType() {
            return 2;
        }
    }

    private interface BitmapCallback {
        @MainThread
        void onBitmapReady(Bitmap bitmap);

        @MainThread
        void prepare();
    }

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
                postDelayedTask(() -> showHintText(getResources()
                        .getString(com.elnenor.camera21lite.R.string.page_camera_filter_user_contrast_tips)), 300L);
            }
        }
        // Called even when currentFilter is null.
        applyFilter(this.currentFilter);
    }

    private void animateTips(boolean visible) {
        LinearLayout bar = this.bottomBar;
        if (bar != null) {
            // Fades only on a real visibility change. The tip text is refreshed on every call.
            if (visible && bar.getVisibility() != VISIBLE) {
                this.bottomBar.setVisibility(VISIBLE);
                com.elnenor.utils.AnimationUtils2.alphaView(this.bottomBar, 200L, 0L, 0.0F, 1.0F, false, null);
            } else if (!visible && this.bottomBar.getVisibility() == VISIBLE) {
                this.bottomBar.setVisibility(GONE);
                com.elnenor.utils.AnimationUtils2.alphaView(this.bottomBar, 200L, 0L, 1.0F, 0.0F, false, null);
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
        BaseRenderView view = renderView;
        if (view != null) {
            view.pause();
        }
        CameraThreadHandler cameraHandler = getCameraHandler();
        if (cameraHandler != null) {
            // The camera thread's listener is detached so its callbacks no longer reach this view
            // after release.
            CameraThread cameraThread = (CameraThread) cameraHandler.getListener();
            if (cameraThread != null) {
                cameraThread.setListener((CameraListener) null);
            }
        }
        CameraUiManager manager = bottomBarController;
        if (manager != null) {
            manager.onStop();
        }
        // With a paused recording the music panel keeps running and the release guard is reopened.
        // The panel is paused only otherwise.
        if (isRecordPaused) {
            isRecordPaused = false;
            isReleasing = false;
        } else {
            MusicPanelView panel = exposureSeekBar;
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
        pageSite.getIPageImpl().showMessage(strId);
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
        isBusy3 = false;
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
                        FilterIndexMap indexMap = this.filterAdapter;
                        if (indexMap == null) {
                            this.filterAdapter = new FilterIndexMap();
                            this.filterAdapter.buildIndex(this.filterItems);
                        } else {
                            indexMap.reset();
                            this.filterAdapter.buildIndex(this.filterItems);
                        }
                        currentFilterIndex = this.filterAdapter.indexOfUri(currentFilterId);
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
                        long leftTime = recordTimer2.getMaxDuration() - bean.duration;
                        if (leftTime < delayMs) {
                            bean.duration = recordTimer2.getMaxDuration();
                            recordTimer2.setMaxDuration(0L);
                        } else {
                            recordTimer2.setMaxDuration(leftTime);
                        }
                    } else {
                        bean.duration = recordTimer2.getMaxDuration();
                    }
                    // Read after the update above, so in the stretched case this is 0. On the
                    // other branch it equals the clip's own duration.
                    bean.leftDuration = recordTimer2.getMaxDuration();
                    bean.isFromCamera = true;
                    bean.isFinish = false;
                    addVideoBean(bean);
                    updateVideoProgress();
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
            CameraHeadController head = this.bottomPanel;
            if (head != null) {
                head.setButtonsVisible(true, 11);
            }
        } else {
            CameraHeadController head = this.bottomPanel;
            if (head != null) {
                head.setButtonsVisible(false, 11);
                // Hiding the buttons also makes topLayout visible again.
                this.bottomPanel.topLayout.setVisibility(VISIBLE);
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
                    if (CameraPageView.this.isBeautyPanelOpen()) {
                        CameraPageView.this.cameraBusy.set(false);
                        CameraPageView page = CameraPageView.this;
                        if (page.isThirdExtend) {
                            page.showBitmap(bitmap, isCapture);
                        }
                    } else {
                        CameraPageView.this.cameraBusy.set(false);
                        CameraPageView.this.showBitmap(bitmap, isCapture);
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
            int mode = captureMode2;
            if (mode == 2 || mode == 3) {
                CameraBottomController panel = this.controlPanel;
                if (panel != null) {
                    panel.setBtnAlbumClickable(false);
                    this.controlPanel.updateLineButtonIcons(true, 4);
                    this.controlPanel.updateVideoTimeText(minRecordSeconds);
                    int currentMode = captureMode2;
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
        pageSite.getIPageImpl().showTip(strId);
    }

    private void updateTipsVisibility(boolean displayTips) {
        // Tips appear only when all four conditions hold. A show request that fails them while
        // captureMode2 is not 3 leaves the tips as they are. A hide request, or mode 3, always
        // hides them.
        if (displayTips && musicTipsEnabled && pageMode == 2 && captureMode2 == 2) {
            CameraBottomController panel = this.controlPanel;
            if (panel != null) {
                panel.setMusicTipVisible(true);
            }
            // The bottom bar follows filterTipsVisible, not the requested state.
            animateTips(filterTipsVisible);
        } else if (!displayTips || captureMode2 == 3) {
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
        Runnable runnable = () -> reportStatistics(type, finalSelected, finalStyleId);
        ThreadPoolManager.getInstance().execute(runnable);
    }

    private void setBeautyLevel(@IntRange(from = 0L, to = 100L) int level) {
        if (renderView != null) {
            // One callback instance is created lazily and reused. Its run reads intensity when it
            // executes, so a later call made before then changes the value applied. With no
            // renderView the level is dropped.
            if (this.beautyProcessor == null) {
                this.beautyProcessor = new BeautyLevelCallback();
            }
            BeautyLevelCallback callback = this.beautyProcessor;
            callback.intensity = level;
            renderView.runTask(callback.getType(), this.beautyProcessor);
        }
    }

    public void onUserModeChanged(@Nullable AppUserMode oldMode, @NonNull AppUserMode newMode) {
        // Runs when the mode really changed, or for the same mode when isUserModeDialogShown is
        // set. The flag is cleared, so such a forced run happens once.
        if (oldMode != newMode || isUserModeDialogShown) {
            isUserModeDialogShown = false;
            // Paired with onEmptyStateChanged(false) in the task posted 600 ms later.
            onEmptyStateChanged(true);
            CameraUiManager manager = bottomBarController;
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
            FilterIndexMap indexMap = this.filterAdapter;
            if (indexMap != null) {
                indexMap.release();
                this.filterAdapter = null;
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
                CameraUiManager uiManager = bottomBarController;
                if (uiManager != null) {
                    uiManager.setUserMode(newMode);
                }
            });
            postTask(() -> {
                if (hasBelriNor) {
                    resetLineSelection();
                }
            });
            postDelayedTask(() -> {
                CameraUiManager uiManager = bottomBarController;
                if (uiManager != null) {
                    uiManager.recycle();
                }
                onEmptyStateChanged(false);
            }, 600L);
        }
    }

    public void showErrorMessage(@StringRes int strId) {
        pageSite.getIPageImpl().showError(strId);
    }
}
