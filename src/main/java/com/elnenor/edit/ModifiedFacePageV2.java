/*
 * Runs a portrait-editing page in which slider tools (item ids 0, 1, 4 and 5) store strengths in
 * itemValues, and two brush sub-modes keep point or offset lists with undo and redo. Every edit is
 * turned into a task object and sent to ImageProcessHandler on a background HandlerThread.
 * Finished tasks come back on uiHandler as what 10001 and are shown in portraitView. editedBitmap
 * is the base image each render starts from, originalBitmap and savedBitmap hold what cancel or
 * the compare button put back, and the busy flag set by showLoading blocks touches and back while
 * work is pending. layoutFullScreen attaches the listeners and slider config built in initViews,
 * so initViews must run first. SetData's enter animation triggers the first render, and leaving
 * hands the result map to the site.
 */
package com.elnenor.edit;

import static com.elnenor.utils.ScreenScaleUtils.scaleByHeight1920;
import static com.elnenor.utils.ScreenScaleUtils.scaleByWidth1080;
import static com.elnenor.utils.ScreenScaleUtils.scaleByWidth1920Ratio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.storage.AppPaths;
import app.theme.ThemeColors;

import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.album.ui.TipDialog;
import com.elnenor.camera.widget.DotSliderView;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.adapter.EditRecyclerViewAdapter;
import com.elnenor.edit.adjust.SliderConfig;
import com.elnenor.edit.adjust.SliderType;
import com.elnenor.edit.adjust.SliderTypeFactory;
import com.elnenor.edit.adjust.SliderView;
import com.elnenor.edit.adjust.ValueChangeListener;
import com.elnenor.edit.facecache.FaceAdjustState;
import com.elnenor.edit.facecache.FaceCache;
import com.elnenor.edit.page.ModifiedFaceSite;
import com.elnenor.edit.widget.portrait.EditBeautyItemDecoration;
import com.elnenor.edit.widget.portrait.FaceGuideView;
import com.elnenor.edit.widget.portrait.ImageProcessHandler;
import com.elnenor.edit.widget.portrait.ImageProcessHandler.FaceParams;
import com.elnenor.edit.widget.portrait.ImageProcessHandler.FaceWarpTask;
import com.elnenor.edit.widget.portrait.ImageProcessHandler.LandmarkTask;
import com.elnenor.edit.widget.portrait.ImageProcessHandler.PortraitTask;
import com.elnenor.edit.widget.portrait.ImageProcessHandler.SaveTask;
import com.elnenor.edit.widget.portrait.ImageProcessHandler.StrengthParams;
import com.elnenor.edit.widget.portrait.ImageProcessHandler.WarpParams;
import com.elnenor.edit.widget.portrait.LandmarkPoint;
import com.elnenor.edit.widget.portrait.OffsetLandmark;
import com.elnenor.edit.widget.portrait.PortraitCircleControl;
import com.elnenor.edit.widget.portrait.SlimActionInfo;
import com.elnenor.edit.widget.portrait.UndoRedoBar;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.AnimationUtils2;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.LoadingView;
import com.elnenor.utils.ScreenScaleUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * <p>大改人脸页面，管理人脸图片编辑人物的五官形状</p>
 */

public class ModifiedFacePageV2 extends CommonPage<ModifiedFaceSite> implements DotSliderView.OnChangeListener {

    /**
     * Circle size handed to portraitView at layout, scaled from 11 on a 1080-wide baseline;
     * onSelectionChanged later overwrites it with the selected dot index while in view mode 16.
     */
    private static final int RING_SIZE = ScreenScaleUtils.scaleByWidth1080(11);

    private FrameLayout bottomPanel;
    private FrameLayout topBar;
    private ImageView finishButton;
    private ImageView backButton;
    private TextView titleView;
    /**
     * Points placed in the point-brush mode; undo moves the last one into redoAcnePoints, redo
     * moves it back, and placing a new point empties redoAcnePoints.
     */
    private ArrayList<LandmarkPoint> acnePoints = new ArrayList<>();//祛痘点
    private ArrayList<LandmarkPoint> redoAcnePoints = new ArrayList<>();//祛痘点
    /**
     * Entries come from onRotateChanged; both slim lists are sent together in every FaceWarpTask
     * (this one as m_src), so each render replays the full history.
     */
    private ArrayList<OffsetLandmark> manualSlimActions = new ArrayList<>();//手动瘦身
    /**
     * Entries come from onMoveChanged, sent as m_dst; consecutive moves chain from the previous
     * entry unless the radius changed in between.
     */
    private ArrayList<OffsetLandmark> autoSlimActions = new ArrayList<>();//自动瘦身
    private ArrayList<OffsetLandmark> redoManualSlim = new ArrayList<>();
    private ArrayList<OffsetLandmark> redoAutoSlim = new ArrayList<>();
    /**
     * Records the order of Manual and Tool actions so undo and redo know which of the two slim
     * lists to pop; its cursor also drives updateUndoRedo.
     */
    private SlimActionInfo slimActions = new SlimActionInfo();
    private String picturePath;
    private String editedPath;
    /**
     * Base image for every worker task and what the compare button shows while held; replaced by
     * the SaveTask result, by the view image when a brush session is confirmed, and by the view
     * image at finish.
     */
    private Bitmap editedBitmap;
    /**
     * Holds the incoming bitmap until the first SaveTask returns, then null; later holds the view
     * image from before a brush session for cancel, and the image swapped out during a compare
     * press outside brush modes.
     */
    private Bitmap originalBitmap;
    /**
     * Holds the view image swapped out during a compare press in view mode 16 or 18, cleared again
     * on release.
     */
    private Bitmap savedBitmap;

    private TipDialog abandonDialog;

    private PortraitCircleControl portraitView;
    private RecyclerView toolRecycler;
    private FrameLayout adjustPanel;
    private FrameLayout confirmPanel;
    private TextView cancelButton;
    private TextView confirmButton;

    @Nullable
    private RecyclerView slimRecycler;

    private TextView multiFaceTips;
    private TextView noFaceTips;
    private TextView facePointTips;
    private EditRecyclerViewAdapter toolAdapter;
    private FaceGuideView facePanel;
    private ImageView compareButton;
    private ImageView compareImage;

    private SliderView valueSlider;

    /**
     * Keyed by tool item id: items 0, 1 and 5 hold a Float strength, item 4 holds its own id only
     * as a marker because the warp data lives in FaceAdjustState. A non-empty map means slider
     * edits exist, which shows the compare button and counts as an edit at finish and back.
     */
    private SparseArray<Object> itemValues = new SparseArray<>();
    private LoadingView loadingHelper;

    // 防止快速点击
    private long lastClickTime = 0L;
    /**
     * Set by onRadiusChanged so the next onMoveChanged starts a fresh entry from its raw offsets
     * instead of chaining from the previous one.
     */
    private boolean radiusChanged;
    private Handler uiHandler;

    private PortraitCircleControl.CircleControlCallback controlCallback;
    private EditRecyclerViewAdapter.ItemEventListener itemClickListener;

    private OnAnimationClickListener clickListener;
    private UndoRedoBar.UndoRedoCallback undoCallback;

    /**
     * Handshake with showMainPage: when set, the next onAnimationEnd clears it and busy together,
     * and re-renders if pendingSave is also set.
     */
    private boolean pendingConfirm;
    private boolean pendingSave;
    /**
     * Mirrors the loading view; while true, touches are swallowed by onInterceptTouchEvent and
     * onTouchEvent and onBack returns at once.
     */
    private volatile boolean busy;
    private boolean touchLocked; // 触摸图片时锁定按钮点击
    /**
     * A positive value blocks tool clicks, button clicks, undo, redo and the brush callbacks, so
     * only one control acts at a time.
     */
    private int activePointer; // 按下时记录控件哈希值，抬起时重置为 -1
    /**
     * Tracks brush edits; the callbacks only change it while the active brush has exactly one
     * counted session and the other brush has none, so once both brushes have counted sessions it
     * no longer changes from there.
     */
    private boolean hasEdits;

    /**
     * Incremented on each entry to the point brush; reset to 0 when its only session is cancelled,
     * or confirmed while hasEdits is still false.
     */
    private int acneEditCount;
    private int slimEditCount;

    private DotSliderView brushSlider;
    private UndoRedoBar undoRedoBar;
    /**
     * Computed at finish and on back from hasEdits or a non-empty itemValues; read by the exit
     * animation to decide whether key_is_edited is true; the abandon dialog clears it.
     */
    private boolean editedFlag;
    private int topBarHeight;
    private int bottomBarHeight;
    private ImageProcessHandler imageProcessor;
    private HandlerThread workThread;
    private SliderConfig sliderConfig;
    private ValueChangeListener<SliderView> valueChangeListener;
    /**
     * Set only by the finish button; the exit animation then calls site.openPreview instead of
     * site.open and clears it.
     */
    private boolean saveRequested;

    /**
     * Selected slider tool id, or -1 when none is selected; starts at 5 in male user mode and 0
     * otherwise. getToolMode replaces it with 2 or 3 while a brush view mode is active.
     */
    private int currentMode;
    /**
     * Position of the shown image, used one-based in the saved file name.
     */
    private int imagePosition;

    /**
     * Set when SetData names a tab; the SaveTask result then selects targetTab instead of hiding
     * loading, and the next recycler or panel animation end clears it and hides loading.
     */
    private boolean pendingTabSwitch;

    /**
     * True between tapping the face panel's fix-point view and confirming or cancelling; back,
     * cancel and confirm then all go to showMainPage.
     */
    private boolean inFixPointMode;

    private int targetTab;


    /**
     * Both static holders are read all over the page (detected, faces, faceIndex, per-face values)
     * and are reset here, before any layout or data arrives.
     */
    public ModifiedFacePageV2(Context context, ModifiedFaceSite site) {
        super(context, site);
        FaceAdjustState.clearInstance();
        FaceCache.reset();
    }

    // <editor-fold desc="业务 ">

    /**
     * 刷新工具面板
     */
    private void refreshToolPanel() {
        // No detected face: the eye slider is configured and then hidden again, the no-face tip
        // shows, and the face panel appears with its arrow animating. The multi-face and
        // single-face branches below never reach the no-face tip.
        if (!FaceCache.detected) {
            // 没有人脸
            updateSliderForItem(4);
            setTipVisibility(true, false, false);
            if (valueSlider != null) valueSlider.setVisibility(View.GONE);
            if (facePanel != null) {
                facePanel.setViewsVisible(false, true);
                facePanel.setVisibility(View.VISIBLE);
                facePanel.setArrowAnimating(true);
            }
            return;
        }
        if (portraitView == null) return;

        if (FaceCache.faces.length > 1) {
            // 多人脸模式
            if (portraitView.selectedIndex == -1) {
                // 统一调整模式
                setTipVisibility(false, true, false);
                if (facePanel != null) {
                    facePanel.setViewsVisible(false, false);
                    facePanel.setVisibility(View.GONE);
                }
                if (valueSlider != null) valueSlider.setVisibility(View.GONE);
                portraitView.setMode(2);
            } else if (portraitView.selectedIndex >= 0 && portraitView.selectedIndex <= FaceCache.faceIndex) {
                if (facePanel != null) {
                    facePanel.setViewsVisible(true, true);
                    facePanel.setVisibility(View.VISIBLE);
                }
                updateSliderForItem(4);
            }
            return;
        }
        // 单人脸模式
        if (portraitView.selectedIndex >= 0 && portraitView.selectedIndex <= FaceCache.faceIndex) {

            updateSliderForItem(4);
            if (portraitView != null) {
                portraitView.setMode(-1);
            }
            if (facePanel != null) {
                facePanel.setViewsVisible(false, true);
                facePanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stops the arrow animation first so a hidden panel does not keep animating, then hides every
     * tip.
     */
    private void hideFixPanel() {
        if (facePanel != null) {
            facePanel.setArrowAnimating(false);
            facePanel.setViewsVisible(false, false);
            facePanel.setVisibility(View.GONE);
        }
        setTipVisibility(false, false, false);
    }

    // </editor-fold>

    // <editor-fold desc="布局">
    @Override
    public void initViews() {
        topBarHeight = scaleByHeight1920(132);
        bottomBarHeight = scaleByHeight1920(348);
        // Male user mode opens on tool 5, others on tool 0; targetTab and currentMode must agree
        // so setupToolAdapter preselects and loads the same item.
        if (appUserMode == AppUserMode.male) {
            targetTab = 5;
            currentMode = 5;
        } else {
            currentMode = 0;
            targetTab = 0;
        }

        // The thread comes first so uiHandler and imageProcessor exist before any listener can
        // post work; the listeners and slider config built after it are attached later in
        // layoutFullScreen.
        initImageThread();
        setupListeners();
        initBeautyConfig();
    }

    private void initImageThread() {
        // The Handler is bound to the looper of the thread running initViews. Only what 10001
        // reaches onWorkerResult, with one of the task objects in obj; any other what is consumed
        // and dropped.
        uiHandler = new Handler(msg -> {
            if (msg.what == 10001) {
                onWorkerResult(msg.obj);
            }
            return true;
        });
        // getLooper needs a started thread, hence start() before building the processor; onClose
        // quits the thread.
        workThread = new HandlerThread("image_thread");
        workThread.start();
        imageProcessor = new ImageProcessHandler(workThread.getLooper(), getContext(), uiHandler);
    }

    private void initBeautyConfig() {
        // Only a SliderConfig result is styled; for any other type sliderConfig stays null and the
        // slider receives a null config in layoutFullScreen.
        SliderType sliderType = SliderTypeFactory.createType(0);
        if (sliderType instanceof SliderConfig) {
            SliderConfig.ThumbStyle thumbConfig = new SliderConfig.ThumbStyle();
            thumbConfig.cornerRadius = 0;
            thumbConfig.radius = 0;
            thumbConfig.color = ThemeColors.getSoftGray();
            SliderConfig.EndStyle endConfig = new SliderConfig.EndStyle();
            endConfig.color = ThemeColors.getSoftGray();
            endConfig.size = scaleByWidth1080(48);
            SliderConfig.TrackStyle trackConfig = new SliderConfig.TrackStyle();
            trackConfig.trackColors = new int[]{-861230422};
            trackConfig.trackColor = ThemeColors.getSoftGray();
            trackConfig.trackWidth = scaleByWidth1920Ratio(5);
            SliderConfig.LabelStyle labelConfig = new SliderConfig.LabelStyle();
            labelConfig.labelGap = scaleByWidth1920Ratio(15);
            labelConfig.labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            labelConfig.labelColor = Color.BLACK;
            SliderConfig beautyConfig = (SliderConfig) sliderType;
            beautyConfig.thumbStyle = thumbConfig;
            beautyConfig.endStyle = endConfig;
            beautyConfig.trackStyle = trackConfig;
            beautyConfig.labelStyle = labelConfig;
            // Integer range 0..10 starting at 0; the listener turns a value into a percentage with
            // item.getGroup() - 1 as the divisor, so 10 maps to 100 when the group is 11.
            beautyConfig.minValue = 0;
            beautyConfig.maxValue = 10;
            beautyConfig.initialValue = 0;
            beautyConfig.valueType = 1;
            beautyConfig.padding = scaleByWidth1080(90);
            beautyConfig.offsetY = scaleByWidth1920Ratio(14);
            beautyConfig.showTrackLine = true;
            beautyConfig.showLabel = true;
            beautyConfig.showPlusSign = false;
            sliderConfig = beautyConfig;
        }
    }

    @Override
    public void layoutFullScreen(Context context, float screenRatio, boolean hasNotch, int northHeight, int safeBottomHeight) {
        setBackgroundColor(ThemeColors.getWhite());
        // Top padding equal to the notch height pushes every child below it, so the top margins
        // used later count from there.
        setPadding(0, northHeight, 0, 0);


        // 顶部操作栏
        topBar = new FrameLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight);

        addView(topBar, lp);

        backButton = new ImageView(context);
        backButton.setOnTouchListener(clickListener);
        backButton.setImageResource(R.drawable.ic_back);
        FrameLayout.LayoutParams backLp = new FrameLayout.LayoutParams(
                scaleByWidth1080(132),
                scaleByWidth1080(132));
        backLp.gravity = Gravity.CENTER_VERTICAL;
        topBar.addView(backButton, backLp);

        TextView backTitle = new TextView(context);
        backTitle.setText(R.string.beauty_ren_xiang_title);
        backTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        backTitle.setTextColor(ThemeColors.getBlack());
        backTitle.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams backTitleLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        backTitleLp.gravity = Gravity.CENTER_HORIZONTAL;
        topBar.addView(backTitle, backTitleLp);

        finishButton = new ImageView(context);
        finishButton.setOnTouchListener(clickListener);
        finishButton.setImageResource(R.drawable.ic_finish);
        FrameLayout.LayoutParams finishLp = new FrameLayout.LayoutParams(
                scaleByWidth1080(132),
                scaleByWidth1080(132));
        finishLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        finishLp.rightMargin = scaleByWidth1080(28);
        topBar.addView(finishButton, finishLp);

        // 标题
        titleView = new TextView(context);
        titleView.setVisibility(View.GONE);
        titleView.setBackgroundColor(ThemeColors.getWhite());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(ThemeColors.getBlack());

        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight);
        titleLp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(titleView, titleLp);

        // 人像
        portraitView = new PortraitCircleControl(context);
        portraitView.setManualCircleSize(RING_SIZE);
        // Outline images for the face parts, the eye drawable listed twice; createPoints follows
        // once they are set.
        portraitView.mFaceOutlineIds = new int[]{R.drawable.beautify_fix_face_eye, R.drawable.beautify_fix_face_eye, R.drawable.beautify_fix_face_mouth};
        portraitView.createPoints();
        portraitView.setControlCallback(controlCallback);
        // Image area equals the real screen height minus notch, both bars and the safe bottom
        // inset; for example 2400 - 100 - 150 - 400 - 50 = 1700 pixels. layoutNormal recomputes it
        // with the same formula.
        int imageHeight = ShareData.m_screenRealHeight - northHeight - topBarHeight - bottomBarHeight - safeBottomHeight;

        FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(scaleByWidth1080(1080), imageHeight);
        imageLp.topMargin = topBarHeight;
        addView(portraitView, imageLp);

        bottomPanel = new FrameLayout(context);
        FrameLayout.LayoutParams bottomLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomBarHeight);
        bottomLp.gravity = Gravity.BOTTOM;
        addView(bottomPanel, bottomLp);


        // The three tips share one container slot; setTipVisibility decides which of them show.
        FrameLayout tipContainer = new FrameLayout(context);
        FrameLayout.LayoutParams multiFaceLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, scaleByWidth1920Ratio(160));
        bottomPanel.addView(tipContainer, multiFaceLp);
        facePointTips = new TextView(context);
        facePointTips.setVisibility(View.GONE);
        facePointTips.setTextColor(ThemeColors.getBlack());
        facePointTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        facePointTips.setText(R.string.beauty_face_point_tips);
        FrameLayout.LayoutParams facePointLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        facePointLp.gravity = Gravity.CENTER_HORIZONTAL;
        facePointLp.topMargin = scaleByHeight1920(42);
        tipContainer.addView(facePointTips, facePointLp);

        multiFaceTips = new TextView(context);
        multiFaceTips.setVisibility(View.GONE);
        multiFaceTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        multiFaceTips.setTextColor(ThemeColors.getBlack());
        multiFaceTips.setText(R.string.beauty_multi_face_tips);
        FrameLayout.LayoutParams multiFaceTipsLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        multiFaceTipsLp.gravity = Gravity.CENTER_HORIZONTAL;
        multiFaceTipsLp.topMargin = scaleByHeight1920(58);
        tipContainer.addView(multiFaceTips, multiFaceTipsLp);

        noFaceTips = new TextView(context);
        noFaceTips.setVisibility(View.GONE);
        noFaceTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        noFaceTips.setTextColor(ThemeColors.getBlack());
        noFaceTips.setText(R.string.beauty_no_face_tips);
        FrameLayout.LayoutParams noFaceLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        noFaceLp.gravity = Gravity.CENTER_HORIZONTAL;
        noFaceLp.topMargin = scaleByHeight1920(58);
        tipContainer.addView(noFaceTips, noFaceLp);

        AppUserMode userMode = AppUserMode.male;
        valueSlider = new SliderView(context);
        valueSlider.setConfig(sliderConfig);
        valueSlider.setValueChangeListener(valueChangeListener);
        FrameLayout.LayoutParams valueSliderLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, scaleByHeight1920(180));
        bottomPanel.addView(valueSlider, valueSliderLp);

        toolRecycler = new RecyclerView(context);
        // Starts shifted down by 55 scaled units; animateRecycler moves it to that offset when a
        // tool is selected and back to 0 when deselected, and SetData resets it to 0 for a named
        // tab.
        toolRecycler.setTranslationY(scaleByHeight1920(55));
        ((SimpleItemAnimator) toolRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        toolRecycler.getItemAnimator().setChangeDuration(0);
        toolRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        toolRecycler.addItemDecoration(new EditBeautyItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // In male user mode each item gets 170 scaled left spacing, the first 180 on the
                // left and the last an extra 180 on the right. With a single item, position 0 is
                // also the last, but the first branch wins, so it only gets the 180 left spacing.
                if (appUserMode == AppUserMode.male) {

                    RecyclerView.Adapter adapter = parent.getAdapter();
                    if (adapter instanceof EditRecyclerViewAdapter) {
                        int count = adapter.getItemCount();
                        int pos = parent.getChildAdapterPosition(view);
                        int left = scaleByWidth1080(170), top = 0, right = 0, bottom = 0;
                        if (pos == 0) {
                            left = scaleByWidth1080(180);
                        } else if (pos == count - 1) {
                            right = scaleByWidth1080(180);
                        }
                        outRect.set(left, top, right, bottom);
                    }
                } else {
                    super.getItemOffsets(outRect, view, parent, state);

                }
            }
        });

        FrameLayout.LayoutParams recyclerLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, scaleByHeight1920(188));
        recyclerLp.gravity = Gravity.BOTTOM;
        recyclerLp.bottomMargin = scaleByHeight1920(80);
        bottomPanel.addView(toolRecycler, recyclerLp);


        // 笔刷调整面板
        adjustPanel = new FrameLayout(context);
        // Clickable and long-clickable so touches on the panel are consumed there instead of
        // passing through to the image below.
        adjustPanel.setClickable(true);
        adjustPanel.setLongClickable(true);
        adjustPanel.setBackgroundColor(ThemeColors.getWhite());
        adjustPanel.setVisibility(View.GONE);

        FrameLayout.LayoutParams paintLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, scaleByHeight1920(144));
        paintLp.topMargin = scaleByHeight1920(16);
        bottomPanel.addView(adjustPanel, paintLp);

        int sliderWidth = scaleByWidth1080(784);
        int sliderHeight = scaleByWidth1920Ratio(144);
        int slidDotSize = scaleByWidth1080(88);
        int slidDotSpace = scaleByWidth1080(88);


        brushSlider = new DotSliderView(context, sliderWidth, sliderHeight, slidDotSize, slidDotSpace, 5, 0);
        // The page itself receives the dot selection in onSelectionChanged.
        brushSlider.setOnChangeLitener(this);
        FrameLayout.LayoutParams brushSliderLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adjustPanel.addView(brushSlider, brushSliderLp);

        undoRedoBar = new UndoRedoBar(context);
        undoRedoBar.setCallback(undoCallback);
        // Both buttons start disabled; they are re-evaluated after every recorded, undone or
        // redone action.
        undoRedoBar.setCanUndo(false);
        undoRedoBar.setCanRedo(false);

        FrameLayout.LayoutParams undoLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        undoLp.gravity = Gravity.END;
        undoLp.topMargin = scaleByHeight1920(40);
        undoLp.rightMargin = scaleByWidth1080(42);

        adjustPanel.addView(undoRedoBar, undoLp);

        // 笔刷模式时的确定取消
        confirmPanel = new FrameLayout(context);
        confirmPanel.setClickable(true);
        confirmPanel.setLongClickable(true);
        confirmPanel.setBackgroundColor(ThemeColors.getWhite());
        confirmPanel.setVisibility(View.GONE);

        FrameLayout.LayoutParams confirmLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, scaleByHeight1920(188));
        confirmLp.gravity = Gravity.BOTTOM;
        bottomPanel.addView(confirmPanel, confirmLp);

        cancelButton = new TextView(context);
        cancelButton.setOnTouchListener(clickListener);
        cancelButton.setTextColor(ColorUtils.setAlphaComponent(ThemeColors.getBlack(), 127));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        cancelButton.setText(R.string.beauty_inside_page_cancel);
        cancelButton.setGravity(Gravity.CENTER);

        FrameLayout.LayoutParams cancelButtonLp = new FrameLayout.LayoutParams(scaleByWidth1080(200), scaleByHeight1920(120));
        cancelButtonLp.topMargin = scaleByHeight1920(36);
        cancelButtonLp.leftMargin = scaleByWidth1080(170);

        confirmPanel.addView(cancelButton, cancelButtonLp);

        confirmButton = new TextView(context);
        confirmButton.setOnTouchListener(clickListener);
        confirmButton.setTextColor(0xFF8F78DA);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        confirmButton.setText(R.string.beauty_inside_page_confirm);
        confirmButton.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams confirmButtonLp = new FrameLayout.LayoutParams(scaleByWidth1080(200), scaleByHeight1920(120));
        confirmButtonLp.gravity = Gravity.END;
        confirmButtonLp.topMargin = scaleByHeight1920(36);
        confirmButtonLp.rightMargin = scaleByWidth1080(170);
        confirmPanel.addView(confirmButton, confirmButtonLp);


        // Shows the backup bitmap passed to onBitmapUpdated while the image is touched; onTouchEnd
        // hides it.
        compareImage = new ImageView(context);
        compareImage.setVisibility(View.GONE);
        FrameLayout.LayoutParams compareViewLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        compareViewLp.topMargin = scaleByHeight1920(18);
        compareViewLp.leftMargin = scaleByWidth1080(18);
        addView(compareImage, compareViewLp);

        // Hidden until an edit exists; pressing swaps editedBitmap into the view and releasing
        // restores the swapped-out image.
        compareButton = new ImageView(context);
        compareButton.setOnTouchListener(clickListener);
        compareButton.setVisibility(View.GONE);
        compareButton.setImageResource(R.drawable.beauty_compare);
        FrameLayout.LayoutParams compareButtonLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        compareButtonLp.gravity = Gravity.BOTTOM;
        compareButtonLp.bottomMargin = scaleByHeight1920(382);
        compareButtonLp.leftMargin = scaleByWidth1080(24);
        addView(compareButton, compareButtonLp);

        facePanel = new FaceGuideView(context);
        facePanel.setOnTouchListener(clickListener);
        facePanel.setVisibility(View.GONE);
        FrameLayout.LayoutParams facePanelLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        facePanelLp.gravity = Gravity.END | Gravity.BOTTOM;
        facePanelLp.rightMargin = scaleByWidth1080(26);
        facePanelLp.bottomMargin = scaleByHeight1920(230);
        addView(facePanel, facePanelLp);

        // Needs toolRecycler and valueSlider to exist, so it must stay after both are created.
        setupToolAdapter(context);
    }

    @Override
    public void layoutNormal(Context context, float screenRatio, boolean hasNotch, int northHeight, int safeBottomHeight) {
        // Only the image height is recomputed here, with the same formula used in
        // layoutFullScreen.
        if (portraitView != null) {
            ViewGroup.LayoutParams layoutParams = portraitView.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
                params.height = ShareData.m_screenRealHeight - northHeight - topBarHeight - bottomBarHeight - safeBottomHeight;
                portraitView.setLayoutParams(params);
            }
        }
    }
    // </editor-fold>

    private void setupToolAdapter(Context context) {
        // Preselects targetTab and loads that item's stored progress into the slider, so the first
        // screen shows the starting tool's value.
        toolAdapter = new EditRecyclerViewAdapter(context, appUserMode, 2);
        if (targetTab != -1) {
            toolAdapter.setSelectedItem(targetTab);
            EditRecyclerViewAdapter.AdjustItem item = toolAdapter.findItemById(targetTab);
            if (item != null && item.getItemId() == targetTab) {
                if (valueSlider != null) {
                    valueSlider.setSelectedValue(item.getProgress());
                    valueSlider.refresh();
                }
            }
        }
        toolAdapter.setOnItemClickListener(itemClickListener);
        toolRecycler.setAdapter(toolAdapter);
    }

    /**
     * 根据是否有调整值设置对比按钮的显示情况
     *
     * @return 是否有调整值
     */
    private boolean updateSaveVisibility() {
        // Despite the name, it only toggles the compare button on whether itemValues is non-empty,
        // and returns that so callers can decide whether to render.
        boolean show = false;
        if (itemValues != null && itemValues.size() > 0) {
            show = true;
        }
        setCompareVisible(show);

        return show;
    }

    // <editor-fold desc="事件监听">

    private void setupListeners() {
        // Reacts only when the finger leaves the slider (UP, CANCEL or OUTSIDE); DOWN claims
        // activePointer to block other controls, and MOVE is ignored so no render runs during a
        // drag.
        valueChangeListener = (view, value, itemPosition, event) -> {
            boolean actionChange = false;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_DOWN:
                    activePointer = valueSlider.hashCode();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    activePointer = -1;
                    actionChange = true;
                    break;
            }
            if (actionChange) {
                int mode = getToolMode();
                // Brush modes 2 and 3 skip the item update and only refresh compare state and
                // rendering.
                boolean invokeFx = !(mode == 2 || mode == 3);
                onAdjustFinished(mode);
                if (invokeFx && toolAdapter != null) {
                    EditRecyclerViewAdapter.AdjustItem item = toolAdapter.findItemById(mode);
                    if (item != null) {

                        // Item 4 keeps per-face values: the chosen face gets an integer percent in
                        // lipValues and the raw slider value in alphaValues. For example, value 5
                        // with group 11 gives 5 * 100 / 10 = 50.
                        if (item.getItemId() == 4) {

                            if (FaceAdjustState.getCurrent().lipValues != null && FaceCache.faceIndex >= 0 && FaceCache.faceIndex < FaceAdjustState.getCurrent().lipValues.length) {
                                int progress = (int) (value * 100 / (item.getGroup() - 1));
                                FaceAdjustState.getCurrent().lipValues[FaceCache.faceIndex] = progress;
                                boolean allZero = true;
                                int len = FaceAdjustState.getCurrent().alphaValues != null ? FaceAdjustState.getCurrent().alphaValues.length : 0;

                                if (FaceAdjustState.getCurrent().alphaValues != null && FaceCache.faceIndex >= 0 && FaceCache.faceIndex < FaceAdjustState.getCurrent().alphaValues.length) {
                                    FaceAdjustState.getCurrent().alphaValues[FaceCache.faceIndex] = (value);
                                }

                                // The marker stays in itemValues while any face's alpha is
                                // non-zero; for example, two faces at [0, 3] keep it, [0, 0]
                                // removes it.
                                for (int i = 0; i < len; i++) {
                                    if (FaceAdjustState.getCurrent().alphaValues[i] != 0) {
                                        allZero = false;
                                        break;
                                    }
                                }

                                if (allZero) {
                                    removeItemValue(item.getItemId());
                                } else {
                                    putItemValue(item.getItemId(), item.getItemId());
                                }

                            }
                        } else {
                            item.setProgress(value);
                            // Other items store a float percent; value 3 with group 11 gives 30.0.
                            // A zero removes the key, so applyEditsToWorker no longer sends that
                            // item.
                            float progress = value * 100 / (item.getGroup() - 1);
                            item.onProgressChanged(progress);
                            if (progress == 0) {
                                removeItemValue(item.getItemId());
                            } else {
                                putItemValue(item.getItemId(), progress);
                            }
                        }
                    }
                }
                // With edits left, the whole set is re-rendered from editedBitmap. With none, the
                // base image is shown directly, and loading is shown for 300 ms as if a render had
                // run.
                boolean hasValues = updateSaveVisibility();
                if (hasValues) {
                    applyEditsToWorker();
                } else if (portraitView != null) {
                    showLoading(true);
                    portraitView.setImage(editedBitmap);
                    if (uiHandler != null) {
                        uiHandler.postDelayed(() -> showLoading(false), 300);
                    }
                }
            }


        };

        controlCallback = new PortraitCircleControl.CircleControlCallback() {
            @Override
            public void onRadiusChanged(float radius) {
                radiusChanged = true;
            }

            @Override
            public void onMoveChanged(float offsetX, float offsetY, float routeOffsetX, float routeOffsetY, float degree) {
                // Ignored while the slider or a button holds activePointer. A chained entry starts
                // at the previous entry's offset and moves its target by route minus offset;
                // previous (10, 20), route (15, 25) and offset (12, 22) give a target of (13, 23).
                if (activePointer <= 0) {
                    if (radiusChanged || autoSlimActions.size() <= 0) {
                        autoSlimActions.add(new OffsetLandmark(offsetX, offsetY, routeOffsetX, routeOffsetY, degree));
                        radiusChanged = false;
                    } else {
                        OffsetLandmark lastAction = autoSlimActions.get(autoSlimActions.size() - 1);
                        autoSlimActions.add(new OffsetLandmark(lastAction.offsetX, lastAction.offsetY, lastAction.offsetX + routeOffsetX - offsetX, lastAction.offsetY + routeOffsetY - offsetY, degree));
                    }
                    // Any new action invalidates everything waiting to be redone.
                    redoAutoSlim.clear();
                    slimActions.record(SlimActionInfo.ActionType.Tool);
                    if (acneEditCount < 1 && slimEditCount == 1) hasEdits = true;
                    // Re-renders from editedBitmap with both full lists, then updates the buttons
                    // from the slimActions cursor.
                    sendSlimRender();
                    updateUndoRedo();
                    setCompareVisible(true);
                }
            }

            @Override
            public void onTouchEnd(int mode) {

                // Ends the touch: hides the comparison image and lets buttons and tool clicks
                // through again.
                showCompare(false, null);
                touchLocked = false;
            }

            @Override
            public void onRotateChanged(float sourceX, float sourceY, float targetX, float targetY, float degree) {
                if (activePointer <= 0) {
                    manualSlimActions.add(new OffsetLandmark(sourceX, sourceY, targetX, targetY, degree));
                    redoManualSlim.clear();
                    slimActions.record(SlimActionInfo.ActionType.Manual);
                    if (acneEditCount < 1 && slimEditCount == 1) hasEdits = true;
                    sendSlimRender();
                    updateUndoRedo();
                    setCompareVisible(true);
                }
            }

            @Override
            public void onPointEdit() {
                // Re-applies slider edits after a point edit, but only when there are any to
                // apply.
                if (itemValues != null && itemValues.size() > 0) applyEditsToWorker();
            }

            @Override
            public void onCenterPicked(float x, float y, float fixRadius) {
                if (activePointer <= 0) {
                    acnePoints.add(new LandmarkPoint(x, y, fixRadius));
                    redoAcnePoints.clear();
                    // Only the new point is processed, on the image currently shown, so each
                    // placement costs one point of work instead of replaying the whole list.
                    if (slimEditCount < 1 && acneEditCount == 1) hasEdits = true;
                    pushAcneHistory(false);
                    updateUndoRedoButtons(acnePoints, redoAcnePoints);
                    setCompareVisible(true);
                }
            }

            @Override
            public void onRectTapped(int faceIndex) {
                // Sets the face index that the slider listener and updateSliderForItem read, and
                // with the eye tool active restores the slider and panel hidden while the face was
                // being picked.
                FaceCache.faceIndex = faceIndex;
                if (currentMode == 4) {
                    updateSliderForItem(4);
                    setTipVisibility(false, false, false);
                    if (valueSlider != null) valueSlider.setVisibility(View.VISIBLE);
                    if (facePanel != null) {
                        facePanel.setVisibility(View.VISIBLE);
                        facePanel.setViewsVisible(true, true);
                        facePanel.setViewsEnabled(true, true);
                    }
                }
                if (portraitView != null) {
                    portraitView.selectedIndex = faceIndex;
                    portraitView.zoomToSelection();
                }
            }

            @Override
            public void onTouchStart(int count) {
                touchLocked = true;
            }

            @Override
            public void onBitmapUpdated(Bitmap backup, float x, float y) {
                // Shows the comparison overlay only for a usable bitmap; a null or recycled one
                // hides it.
                boolean flag = backup != null && !backup.isRecycled();
                showCompare(flag, backup);

            }

            @Override
            public void onAnimationEnd() {
                // Clears busy directly instead of through showLoading, so the loading view is not
                // touched; a pending re-render then shows loading again.
                if (pendingConfirm) {
                    pendingConfirm = false;
                    busy = false;
                    if (pendingSave) {
                        pendingSave = false;
                        applyEditsToWorker();
                    }
                }
            }

            @Override
            public void onGroupEdit() {

            }
        };

        itemClickListener = new EditRecyclerViewAdapter.ItemEventListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // Blocked while the image is touched or another control is active, and limited to
                // one tap per 500 ms; activePointer is held until onToolSelected resets it.
                if (touchLocked || activePointer > 0) return;
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastClickTime > 500) { // 防止快速点击
                    lastClickTime = currentTime;
                    activePointer = v.hashCode();
                    onToolSelected(pos);
                }
            }

            @Override
            public void onItemLongClick(View v, int pos) {

            }
        };

        clickListener = new OnAnimationClickListener() {
            @Override
            public void onAnimationClick(View view) {
                // Claims activePointer only for the duration of onButtonClick, then releases it.
                if (touchLocked || activePointer > 0) return;
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastClickTime > 500) { // 防止快速点击
                    lastClickTime = currentTime;
                    activePointer = view.hashCode();
                    onButtonClick(view);
                    activePointer = -1;
                }
            }

            @Override
            public void onRelease(View v) {
                if (touchLocked) return;
                // Puts back the image swapped out on press: savedBitmap in view modes 16 and 18,
                // otherwise originalBitmap; the field is cleared so the image is not held
                // afterwards.
                if (v == compareButton && portraitView != null) {
                    int mode = portraitView.getMode();
                    if (mode != 16 && mode != 18) {
                        portraitView.setImage(originalBitmap);
                        originalBitmap = null;
                    } else {
                        portraitView.setImage(savedBitmap);
                        savedBitmap = null;
                    }
                }
                activePointer = -1;
            }

            @Override
            public void onTouch(View v) {
                // While pressed, editedBitmap is shown, which is the image before the current
                // brush session or before the slider edits.
                if (touchLocked || activePointer > 0) return;
                activePointer = v.hashCode();
                if (v == compareButton) {
                    if (portraitView != null) {
                        int mode = portraitView.getMode();
                        if (mode != 16 && mode != 18) {
                            originalBitmap = portraitView.getImage();
                            portraitView.setImage(editedBitmap);
                        } else {
                            savedBitmap = portraitView.getImage();
                            portraitView.setImage(editedBitmap);
                        }
                    }
                }
            }
        };
        undoCallback = new UndoRedoBar.UndoRedoCallback() {
            @Override
            public void onUndo() {
                // In mode 2 the last point moves to the redo list and all remaining points are
                // replayed from editedBitmap. In mode 3 slimActions names which list to pop; a
                // null type clears both lists.
                if (touchLocked || activePointer > 0 || undoRedoBar == null || !undoRedoBar.canUndo())
                    return;
                int mode = getToolMode();
                if (mode == 2) {
                    int count = acnePoints.size();
                    if (count > 0) {
                        redoAcnePoints.add(acnePoints.remove(count - 1));
                        updateUndoRedoButtons(acnePoints, redoAcnePoints);
                        showLoading(true);
                        updateAcneUndo(acnePoints);
                        pushAcneHistory(true);
                    }
                    // Emptying the points of the only counted session means there is nothing left
                    // to keep.
                    if (slimEditCount < 1 && acneEditCount == 1 && acnePoints.isEmpty()) {
                        hasEdits = false;
                    }
                } else if (mode == 3) {
                    SlimActionInfo.ActionType type = slimActions.undo();
                    if (type != null) {
                        if (type == SlimActionInfo.ActionType.Manual) {
                            int count = manualSlimActions.size();
                            if (count > 0) {
                                redoManualSlim.add(manualSlimActions.remove(count - 1));
                                sendSlimRender();
                            }
                        } else {
                            int count = autoSlimActions.size();
                            if (count > 0) {
                                redoAutoSlim.add(autoSlimActions.remove(count - 1));
                                sendSlimRender();
                            }
                        }
                    }else{
                        manualSlimActions.clear();
                        autoSlimActions.clear();
                    }
                    if (acneEditCount < 1 && slimEditCount == 1 && manualSlimActions.isEmpty() && autoSlimActions.isEmpty()) {
                        hasEdits = false;
                    }
                    updateUndoRedo();
                    updateUndoState(manualSlimActions, autoSlimActions);
                }
            }

            @Override
            public void onRedo() {
                // Redo mirrors undo, but re-adding a point only processes that point on the shown
                // image instead of replaying everything.
                if (touchLocked || activePointer > 0 || undoRedoBar == null || !undoRedoBar.canRedo())
                    return;
                int mode = getToolMode();
                if (mode == 2) {
                    int count = redoAcnePoints.size();
                    if (count > 0) {
                        acnePoints.add(redoAcnePoints.remove(count - 1));
                        updateUndoRedoButtons(acnePoints, redoAcnePoints);
                        showLoading(true);
                        updateAcneUndo(acnePoints);
                        pushAcneHistory(false);
                        if (acneEditCount == 1) hasEdits = true;
                    }
                } else if (mode == 3) {
                    SlimActionInfo.ActionType type = slimActions.redo();
                    if (type != null) {
                        if (type == SlimActionInfo.ActionType.Manual) {
                            int count = redoManualSlim.size();
                            if (count > 0) {
                                manualSlimActions.add(redoManualSlim.remove(count - 1));
                                sendSlimRender();
                            }
                        } else {
                            int count = redoAutoSlim.size();
                            if (count > 0) {
                                autoSlimActions.add(redoAutoSlim.remove(count - 1));
                                sendSlimRender();
                            }
                        }
                    }else{
                        redoManualSlim.clear();
                        redoAutoSlim.clear();
                    }
                    updateUndoRedo();
                    updateUndoState(manualSlimActions, autoSlimActions);
                }
            }
        };
    }

    /**
     * Returns 3 for view modes 18 and 20, 2 for view mode 16, and otherwise the selected tool, or
     * -1 without a view. For example, inside the slim brush (view mode 18) it returns 3 even
     * though currentMode still holds the previous slider tool.
     */
    private int getToolMode() {
        int mode = -1;
        if (portraitView != null) {
            int viewMode = portraitView.getMode();
            if (viewMode == 18 || viewMode == 20) {
                mode = 3;
            } else if (viewMode == 16) {
                mode = 2;
            } else {
                mode = currentMode;
            }
        }
        return mode;
    }

    /**
     * Tapping the already selected tool deselects it, so currentMode becomes -1. Tools 2 and 3
     * open brush sessions and return early, leaving currentMode alone so the previous slider tool
     * is restored on exit. For example, currentMode 0 and a tap on 0 gives toggleBeautyMode(false)
     * and -1; a tap on 4 gives 4.
     */
    private void onToolSelected(int pos) {
        int oldMode = currentMode;

        switch (pos) {
            case 0:
                onClickStat(R.string.人像_美肤);
                toggleBeautyMode(oldMode != pos);
                break;
            case 1:
                onClickStat(R.string.人像_肤色);
                toggleSkinToneMode(oldMode != pos);
                break;
            case 2:
                onClickStat(R.string.人像_祛痘);
                enterAcneMode();
                activePointer = -1;
                return;//进入祛痘模式
            case 3:
                onClickStat(R.string.人像_瘦脸瘦身);
                enterSlimMode();
                activePointer = -1;
                return;//进入瘦脸模式
            case 4:
                onClickStat(R.string.人像_大眼);
                toggleEyePanel(oldMode != pos);
                break;
            case 5:
                toggleSlimMode(oldMode != pos);
                break;
        }
        currentMode = oldMode == pos ? -1 : pos;
        activePointer = -1;
    }

    private void onAdjustFinished(int mode) {

    }

    private void onModeChanged(int mode) {

    }

    /**
     * Enabling shows this item's slider and selection and resets the view mode; disabling hides
     * the slider and clears the selection. The recycler animates in both cases.
     */
    private void toggleBeautyMode(boolean enable) {
        if (enable) {
            onModeChanged(0);
            hideFixPanel();
            updateSliderForItem(0);
            setAdapterSelection(0);
            if (portraitView != null) {
                portraitView.setMode(-1);
            }
        } else {
            updateSliderForItem(-1);
            setAdapterSelection(-1);
        }
        animateRecycler(enable);
    }

    /**
     * Same as toggleBeautyMode for item 1, and it also collapses the slim recycler when present.
     */
    private void toggleSkinToneMode(boolean enable) {
        if (enable) {
            onModeChanged(1);
            animateSlimRecycler(false);
            hideFixPanel();
            updateSliderForItem(1);
            setAdapterSelection(1);
            if (portraitView != null) {
                portraitView.setMode(-1);
            }
        } else {
            updateSliderForItem(-1);
            setAdapterSelection(-1);
        }
        animateRecycler(enable);
    }

    private void toggleSlimMode(boolean enable) {
        if (enable) {
            onModeChanged(5);
            animateSlimRecycler(false);
            hideFixPanel();
            updateSliderForItem(5);
            setAdapterSelection(5);
            if (portraitView != null) {
                portraitView.setMode(-1);
            }
        } else {
            updateSliderForItem(-1);
            setAdapterSelection(-1);
        }
        animateRecycler(enable);
    }

    /**
     * Enabling defers all visibility to refreshToolPanel, which depends on how many faces were
     * found; disabling also hides the face panel and tips.
     */
    private void toggleEyePanel(boolean enable) {
        if (enable) {
            onModeChanged(4);
            setAdapterSelection(4);
            refreshToolPanel();
        } else {
            hideFixPanel();
            updateSliderForItem(-1);
            setAdapterSelection(-1);
            if (portraitView != null) {
                portraitView.setMode(-1);
            }
        }

        animateRecycler(enable);
    }


    /**
     * Each session starts with empty lists and is counted. The shown image, which may carry slider
     * edits, is kept in originalBitmap for cancel, and brushing happens on editedBitmap, the image
     * without them; confirming re-applies the slider edits on top.
     */
    private void enterAcneMode() {
        onModeChanged(2);
        acneEditCount++;
        acnePoints.clear();
        redoAcnePoints.clear();
        updateUndoRedoButtons(acnePoints, redoAcnePoints);
        updateAcneUndo(acnePoints);
        if (toolAdapter != null) {
            EditRecyclerViewAdapter.AdjustItem item = toolAdapter.findItemById(2);
            if (item != null) {
                // The dot preview is restored from the item's stored count and selection, saved
                // there by onSelectionChanged in a previous session.
                updateBrushPreview(item.getGroup(), (int) item.getProgress());
            }
        }
        hideFixPanel();
        setCompareVisible(false);
        if (titleView != null) titleView.setText(R.string.beauty_acne_inside_page_title);
        if (portraitView != null) {
            originalBitmap = portraitView.getImage();
            portraitView.setImage(editedBitmap);
            portraitView.setMode(16);
        }
        animatePanels(true, false);
    }

    private void enterSlimMode() {
        onModeChanged(3);
        // Resets every slim list and the action history, so undo and redo start disabled and the
        // compare button is hidden until the first action.
        radiusChanged = false;
        manualSlimActions.clear();
        autoSlimActions.clear();
        redoManualSlim.clear();
        redoAutoSlim.clear();
        slimActions.clear();
        updateUndoRedo();
        updateUndoState(manualSlimActions, autoSlimActions);
        slimEditCount++;
        if (toolAdapter != null) {
            EditRecyclerViewAdapter.AdjustItem item = toolAdapter.findItemById(3);
            if (item != null) {
                updateBrushPreview(item.getGroup(), (int) item.getProgress());
            }
        }
        hideFixPanel();
        setCompareVisible(false);
        if (titleView != null) titleView.setText(R.string.beauty_slim_inside_page_title);
        if (portraitView != null) {
            originalBitmap = portraitView.getImage();
            portraitView.setImage(editedBitmap);
            portraitView.setMode(18);
        }
        animatePanels(true, false);
    }

    private void saveAndFinish() {
        // An edit exists when a brush set hasEdits or any slider value remains.
        boolean hasPendingEdits = hasEdits;
        if (!hasPendingEdits && itemValues != null && itemValues.size() > 0)
            hasPendingEdits = true;
        editedFlag = hasPendingEdits;
        if (editedFlag && portraitView != null) {
            showLoading(true);
            editedBitmap = portraitView.getImage();
            // File name is the current milliseconds, "_edit_" and the one-based position; for
            // example imagePosition 0 gives "<millis>_edit_1.jpg" in the edit folder. The JPEG is
            // written at quality 100 within this call, between showing and hiding loading.
            editedPath = AppPaths.getEditFolder() + File.separator + System.currentTimeMillis() + "_edit_" + (imagePosition + 1) + ".jpg";
            if (editedBitmap != null && !editedBitmap.isRecycled()) {
                ImageUtils.WriteJpg(editedBitmap, 100, editedPath);
            }
            showLoading(false);
        }
        // The exit animation passes editedBitmap and editedPath to the site afterwards, so both
        // must be set before this call.
        animateTopBar(false);
    }

    /**
     * 祛痘模式退出并确认或还原操作
     *
     * @param exitImmediately true:还原后退出, false:确定操作后退出
     */
    private void exitMode(boolean exitImmediately) {
        // Cancel restores the pre-session image and forgets the session if it was the only counted
        // brush session. Confirm adopts the shown image as the new base and re-renders slider
        // edits, whose result hides loading. On cancel, loading is hidden when the panel animation
        // ends.
        showLoading(true);
        if (exitImmediately) {
            if (slimEditCount < 1 && acneEditCount == 1) {
                acneEditCount = 0;
                hasEdits = false;
            }
            if (portraitView != null) {
                portraitView.setImage(originalBitmap);
                originalBitmap = null;
                savedBitmap = null;
                portraitView.setMode(-1);

            }
        } else {
            // Confirming the first session without any point still uncounts it.
            if (!hasEdits && acneEditCount == 1) {
                acneEditCount = 0;
            }
            if (portraitView != null) {
                editedBitmap = portraitView.getImage();
                portraitView.setMode(-1);
            }
            applyEditsToWorker();
        }

        // The view mode is back to -1 here, so this returns the slider tool; the eye tool needs
        // its face-dependent panel rebuilt.
        int mode = getToolMode();
        if (mode == 4) refreshToolPanel();
        onModeChanged(mode);
        updateSaveVisibility();
        animatePanels(false, exitImmediately);
    }

    /**
     * Same flow as exitMode, applied to the slim counters.
     */
    private void exitSlimMode(boolean exitImmediately) {
        showLoading(true);
        if (exitImmediately) {
            if (acneEditCount < 1 && slimEditCount == 1) {
                slimEditCount = 0;
                hasEdits = false;
            }

            if (portraitView != null) {
                portraitView.setImage(originalBitmap);
                originalBitmap = null;
                savedBitmap = null;
                portraitView.setMode(-1);
            }
        } else {
            if (!hasEdits && slimEditCount == 1) {
                slimEditCount = 0;
            }
            if (portraitView != null) {
                editedBitmap = portraitView.getImage();
                portraitView.setMode(-1);
            }
            applyEditsToWorker();
        }
        int mode = getToolMode();
        if (mode == 4) refreshToolPanel();
        onModeChanged(mode);
        updateSaveVisibility();

        animatePanels(false, exitImmediately);
    }

    private void updateAcneUndo(ArrayList<LandmarkPoint> acnePoints) {
        // Only the compare button depends on the points.
        setCompareVisible(acnePoints != null && acnePoints.size() > 0);
    }

    private void applySlimScale(int progress) {
        if (portraitView == null) return;
        // Scale is 1 + progress * 0.125, kept in [1.0, 1.5]; progress 2 gives 1.25, and 5 gives
        // 1.625, which is cut to 1.5.
        float scale = 1.0f + progress * 0.125f;
        if (scale < 1.0f) scale = 1.0f;
        else if (scale > 1.5) scale = 1.5f;
        portraitView.pulse(scale);
    }

    private void animateRecycler(boolean enable) {
        if (toolRecycler == null) return;
        ObjectAnimator anim = null;
        if (enable) {
            // Enabling slides from the current offset to 55 scaled units; disabling always runs
            // from 55 to 0, even if the recycler was not there.
            anim = ObjectAnimator.ofFloat(toolRecycler, "translationY", scaleByHeight1920(55));
        } else {
            anim = ObjectAnimator.ofFloat(toolRecycler, "translationY", scaleByHeight1920(55), 0);
        }
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only an enable animation completes a pending tab switch, hiding the loading left
                // on by the SaveTask result.
                if (enable) {
                    if (pendingTabSwitch) {
                        pendingTabSwitch = false;
                        showLoading(false);
                    }
                }
            }
        });
        anim.setDuration(200);
        anim.start();
    }

    private void setAdapterSelection(int position) {
        if (toolAdapter != null) toolAdapter.setSelectedItem(position);
    }

    public void setFaceMode(int position) {
        // Point data is applied before the modes change; mode 8 replaces 4 for position 2, and
        // position also sets which parts are shown and touchable before zooming to them.
        portraitView.applyPointData();
        portraitView.setMode(4);
        if (position == 2) {
            portraitView.setMode(8);
        }
        portraitView.setShowPosFlag(position);
        portraitView.setCanTouchPosFlags(position);
        portraitView.zoomToPart();
    }

    private void animateSlimRecycler(boolean enable) {
        // Only in male user mode with a recycler present; the checks on the current offset skip
        // the animation when it is already at the target, so repeated calls do nothing.
        if (appUserMode != AppUserMode.male || slimRecycler == null) return;
        float translationY = slimRecycler.getTranslationY();
        ObjectAnimator anim = null;
        if (enable) {
            if (translationY != 0) {
                anim = ObjectAnimator.ofFloat(slimRecycler, "translationY", -scaleByWidth1920Ratio(160), 0);
            }
        } else {
            if (translationY == 0) {
                anim = ObjectAnimator.ofFloat(slimRecycler, "translationY", 0, -scaleByWidth1920Ratio(160));
            }
        }
        if (anim == null) return;
        anim.setDuration(300);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Shown at the start of sliding in and hidden at the end of sliding out, so it
                // stays visible throughout the motion.
                if (enable && slimRecycler != null) slimRecycler.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!enable && slimRecycler != null) slimRecycler.setVisibility(View.GONE);
            }
        });
        anim.start();
    }

    // </editor-fold>

    // <editor-fold desc="数据刷新">

    private void removeItemValue(int id) {
        if (itemValues != null) itemValues.delete(id);
    }

    private void putItemValue(int itemId, Object value) {
        if (itemValues != null) itemValues.put(itemId, value);
    }

    private void updateUndoState(ArrayList<OffsetLandmark> manualActions, ArrayList<OffsetLandmark> autoActions) {
        // Compare is shown while either slim list has an action.
        boolean show = manualActions != null && manualActions.size() > 0;
        if (!show) show = autoActions != null && autoActions.size() > 0;
        setCompareVisible(show);
    }

    /**
     * 设置对比按钮的可见性
     *
     * @param enable true:显示对比按钮, false:隐藏对比按钮
     */
    private void setCompareVisible(boolean enable) {
        if (compareButton != null) {
            compareButton.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    private void updateUndoRedo() {
        // Undo is possible when the cursor lies in [0, size - 1], redo when it lies in [-1, size -
        // 2]. With size 3 and cursor 2 undo is on and redo off; at cursor -1 the reverse. When the
        // history is empty (size 0, cursor -1) both are off.
        if (slimActions.getCursor() >= 0 && slimActions.getCursor() <= slimActions.getSize() - 1) {
            undoRedoBar.setCanUndo(true);
        } else {
            undoRedoBar.setCanUndo(false);
        }

        if (slimActions.getCursor() >= -1 && slimActions.getCursor() < slimActions.getSize() - 1) {
            undoRedoBar.setCanRedo(true);
        } else {
            undoRedoBar.setCanRedo(false);
        }
    }

    /**
     * The point brush uses the plain list sizes instead of a cursor.
     */
    private void updateUndoRedoButtons(ArrayList<?> undo, ArrayList<?> redo) {
        if (undoRedoBar != null) {
            if (undo != null && undo.size() > 0) {
                undoRedoBar.setCanUndo(true);
            } else {
                undoRedoBar.setCanUndo(false);
            }
            if (redo != null && redo.size() > 0) {
                undoRedoBar.setCanRedo(true);
            } else {
                undoRedoBar.setCanRedo(false);
            }
        }
    }

    private void updateSliderForItem(int itemId) {

        // A negative id hides the slider. A non-negative id reads toolAdapter without a null
        // check, so it needs the adapter created in layoutFullScreen.
        if (itemId >= 0) {
            EditRecyclerViewAdapter.AdjustItem item = toolAdapter.findItemById(itemId);

            if (item != null) {
                if (valueSlider != null) {
                    valueSlider.setVisibility(View.VISIBLE);
                    if (itemId == 0 || itemId == 5) {
                        valueSlider.setConfig(sliderConfig);
                        valueSlider.setSelectedValue(item.getProgress());
                    } else if (itemId == 4) {
                        valueSlider.setConfig(sliderConfig);
                        if (FaceAdjustState.getCurrent() != null && FaceAdjustState.getCurrent().alphaValues != null && FaceCache.faceIndex >= 0 && FaceCache.faceIndex < FaceAdjustState.getCurrent().alphaValues.length) {
                            valueSlider.setSelectedValue(FaceAdjustState.getCurrent().alphaValues[FaceCache.faceIndex]);
                        } else {
                            valueSlider.setSelectedValue(0);
                        }
                    } else if (itemId == 1) {
                        valueSlider.setConfig(sliderConfig);
                        valueSlider.setSelectedValue(item.getProgress());
                    }


                    valueSlider.refresh();
                }

            }
        } else {
            if (valueSlider != null) valueSlider.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the dot slider with the given number of dots and the selected one, redrawn at once.
     */
    private void updateBrushPreview(int count, int activeIndex) {
        if (brushSlider != null) {
            brushSlider.setVisibility(View.VISIBLE);
            brushSlider.setCountAndSelection(count, activeIndex);
            brushSlider.invalidate();
        }
    }
    // </editor-fold>

    // <editor-fold desc="子线程相关">
    private void applyEditsToWorker() {
        // Builds one PortraitTask from editedBitmap with a parameter object for every stored item:
        // strength plus faces for 0 and 5, strength for 1, and a copy of the current
        // FaceAdjustState for 4. Keys outside these four are skipped. For example {0: 30.0, 4: 4}
        // sends FaceParams and WarpParams. Loading stays on until the result arrives.
        showLoading(true);
        if (itemValues != null) {
            Message message = imageProcessor.obtainMessage();
            message.what = 11000;
            PortraitTask task = new PortraitTask();
            task.m_image = editedBitmap;
            task.m_userMode = appUserMode;
            task.m_params = new SparseArray<>();
            int count = itemValues.size();
            for (int i = 0; i < count; i++) {
                int key = itemValues.keyAt(i);
                switch (key) {

                    case 0:
                    case 5:
                        FaceParams faceParams = new FaceParams();
                        faceParams.m_strength = (Float) itemValues.get(key);
                        faceParams.m_faces = FaceCache.faces;
                        task.m_params.put(key, faceParams);
                        break;

                    case 1:
                        StrengthParams toneParams = new StrengthParams();
                        toneParams.m_strength = (Float) itemValues.get(key);
                        task.m_params.put(key, toneParams);
                        break;

                    case 4:
                        WarpParams warpParams = new WarpParams();
                        warpParams.m_warp = FaceAdjustState.getCurrent().copy();
                        task.m_params.put(key, warpParams);
                        break;
                }
            }
            message.obj = task;
            imageProcessor.sendMessage(message);
        } else {
            showLoading(false);
        }
    }

    private void sendSlimRender() {
        showLoading(true);
        FaceWarpTask task = new FaceWarpTask();
        // The task holds the page's own lists, not copies, so it always carries both full
        // histories.
        task.m_image = editedBitmap;
        task.m_src = manualSlimActions;
        task.m_dst = autoSlimActions;
        Message message = imageProcessor.obtainMessage();
        message.what = 10003;
        message.obj = task;
        imageProcessor.sendMessageDelayed(message, 0);
    }

    /**
     * 提交祛痘处理
     *
     * @param replayAll true:基于原图重新处理全部祛痘点, false:只在当前图上处理最后一个点
     */
    private void pushAcneHistory(boolean replayAll) {
        // replayAll true redoes every remaining point from editedBitmap, as undo needs. False
        // takes only the newest point and applies it to the image currently shown. For example,
        // after undo leaves two points, both are replayed on the base.
        showLoading(true);
        Message message = imageProcessor.obtainMessage();
        message.what = 10002;
        LandmarkTask task = new LandmarkTask();
        List<LandmarkPoint> list = new ArrayList<>();
        if (replayAll) {
            task.m_image = editedBitmap;
            list.addAll(acnePoints);
        } else {
            task.m_image = portraitView.getImage();
            int size = acnePoints.size();
            list.addAll(acnePoints.subList(size - 1, size));
        }
        task.m_lps = list;
        message.obj = task;
        imageProcessor.sendMessageDelayed(message, 0);
    }


    /**
     * Sends the incoming bitmap with the given path as a SaveTask; onWorkerResult makes its result
     * the base image.
     */
    private void requestRender(String x) {
        if (imageProcessor != null) {
            Message message = imageProcessor.obtainMessage();
            SaveTask task = new SaveTask();
            message.what = 10000;
            task.m_image = originalBitmap;
            task.m_outputPath = x;
            message.obj = task;
            imageProcessor.sendMessage(message);
        }
    }

    /**
     * 处理工作线程返回结果
     * @param data
     */
    private void onWorkerResult(Object data) {

        // For render tasks the bitmap is taken out of the task and the field nulled, then shown if
        // it is usable; loading is hidden at the end in every non-save case, including a null
        // result.
        if (data != null) {
            Bitmap bitmap = null;
            if (data instanceof FaceWarpTask) {
                FaceWarpTask task = (FaceWarpTask) data;
                bitmap = task.m_result;
                task.m_result = null;
            } else if (data instanceof LandmarkTask) {
                LandmarkTask task = (LandmarkTask) data;
                bitmap = task.m_result;
                task.m_result = null;
            } else if (data instanceof PortraitTask) {
                PortraitTask task = (PortraitTask) data;
                bitmap = task.m_result;
                task.m_result = null;
            } else if (data instanceof SaveTask) {
                // A null result falls back to the incoming bitmap as the base. The per-face state
                // is then sized to the face count, and the selected face is restored. A pending
                // tab switch selects the tab instead of hiding loading.
                SaveTask task = (SaveTask) data;
                if (task.m_result != null) {
                    editedBitmap = task.m_result;
                    if (portraitView != null) {
                        portraitView.setImage(editedBitmap);
                        portraitView.requestLayout();
                    }
                } else {
                    editedBitmap = originalBitmap;
                }
                originalBitmap = null;
                if (FaceCache.faces != null) {
                    FaceAdjustState.getOrCreate(FaceCache.faces.length);
                }
                if (FaceCache.faceIndex != -1 && portraitView != null) {
                    portraitView.selectedIndex = FaceCache.faceIndex;
                }
                if (!pendingTabSwitch) {
                    showLoading(false);
                } else {
                    onToolSelected(targetTab);
                }
                return;
            }

            if (bitmap != null && !bitmap.isRecycled() && portraitView != null) {
                portraitView.setImage(bitmap);
            }
        }
        showLoading(false);

    }

    // </editor-fold>

    // <editor-fold desc="交互">
    @Override
    public void SetData(HashMap<String, Object> params) {
        // Loading stays on until the first SaveTask result arrives. A named tab clears the current
        // selection and defers choosing it. The caller's map is emptied and only the picture path
        // is put back.
        showLoading(true);
        if (params != null) {
            Object path = params.get("key_current_show_picture_path");
            if (path instanceof String) picturePath = (String) path;
            Object bitmap = params.get("key_current_show_bitmap");
            if (bitmap instanceof Bitmap) {
                originalBitmap = (Bitmap) bitmap;
                if (portraitView != null) portraitView.setImage(originalBitmap);
            }

            Object tab = params.get("specified_tab");
            if (tab instanceof Integer) {
                if (toolRecycler != null) toolRecycler.setTranslationY(0);
                if (toolAdapter != null) {
                    toolAdapter.setSelectedItem(-1);
                    toolAdapter.notifyDataSetChanged();
                }
                if (valueSlider != null) valueSlider.setVisibility(View.GONE);

                pendingTabSwitch = true;
                currentMode = -1;
                targetTab = (Integer) tab;
            }

            Object position = params.get("key_current_show_image_position");
            if (position instanceof Integer) this.imagePosition = (Integer) position;

            params.clear();
            params.put("key_current_show_picture_path", picturePath);
        }
        // The end of the bottom panel's enter animation starts the first render.
        animateTopBar(true);
    }

    @Override
    public void onBack() {
        // Ignored while busy. Fix-point mode is cancelled first. A brush mode asks before
        // discarding edits and otherwise cancels at once. Outside them, the page asks when edits
        // exist or leaves directly.
        if (busy) return;
        int mode = getToolMode();
        if (inFixPointMode) {
            showMainPage(true);
        } else if (mode == 3) {
            if (hasEdits) showAbandonDialog();
            else exitSlimMode(true);

        } else if (mode == 2) {
            if (hasEdits) showAbandonDialog();
            else exitMode(true);
        } else {
            boolean hasPendingEdits = hasEdits;
            if (!hasPendingEdits && itemValues != null && itemValues.size() > 0)
                hasPendingEdits = true;
            editedFlag = hasPendingEdits;
            if (editedFlag) showAbandonDialog();
            else animateTopBar(false);
        }
    }

    @Override
    public void onClose() {
        // Drops the bitmap references, removes every queued message kind before releasing the
        // processor, then quits the thread.
        super.onClose();
        if (loadingHelper != null) {
            loadingHelper.stopRotation();
        }
        editedBitmap = null;
        originalBitmap = null;
        savedBitmap = null;
        if (imageProcessor != null) {
            imageProcessor.removeMessages(11000);
            imageProcessor.removeMessages(10000);
            imageProcessor.removeMessages(10002);
            imageProcessor.removeMessages(10003);
            imageProcessor.removeMessages(10001);
            imageProcessor.release();
            imageProcessor = null;
        }
        if (workThread != null) {
            workThread.quit();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While busy, the page claims every touch, so no child view receives one.
        return busy || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return busy || super.onTouchEvent(ev);
    }
    // </editor-fold>

    // <editor-fold desc="面板切换动画">

    private void animateTopBar(final boolean enter) {
        // Entering fades both bars in over 100 ms; leaving fades them out over 150 ms and then
        // builds the result map for the site.
        if (enter) {
            // 进入大改人脸模式
            AnimationUtils2.fadeAndSlide(topBar, 100, 0f, 1f, -scaleByHeight1920(174), 0, null);
            AnimationUtils2.fadeAndSlide(bottomPanel, 100, 0f, 1f, scaleByHeight1920(174), 0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    requestRender(picturePath);
                }
            });
        } else {
            AnimationUtils2.fadeAndSlide(topBar, 150, 1f, 0f, 0, -scaleByHeight1920(174), null);
            AnimationUtils2.fadeAndSlide(bottomPanel, 150, 1f, 0f, 0, scaleByHeight1920(174), new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (site != null) {
                        HashMap<String, Object> params = new HashMap<>();
                        // key_is_edited is true only when an edit was made and the edited bitmap
                        // is still usable; otherwise false is sent without bitmap or path.
                        if (editedFlag) {
                            if (editedBitmap != null && !editedBitmap.isRecycled()) {
                                params.put("key_is_edited", true);
                                params.put("key_edit_bmp", editedBitmap);
                                params.put("key_edit_path", editedPath);
                            } else {
                                params.put("key_is_edited", false);
                            }
                        } else {
                            params.put("key_is_edited", false);
                        }
                        if (saveRequested) {
                            site.openPreview(getContext(), params);
                            saveRequested = false;
                        } else {
                            site.open(getContext(), params);
                        }
                    }
                }
            });
        }
    }

    /**
     * The loading view is created on first use; busy always changes together with its visibility.
     */
    private void showLoading(boolean show) {
        if (loadingHelper == null) loadingHelper = new LoadingView(getContext(), this);

        if (show) {
            busy = true;
            loadingHelper.show();
        } else {
            busy = false;
            loadingHelper.hide();
        }
    }

    /**
     * Showing slides the title down from -150 and both panels up from 350 (scaled). Hiding
     * reverses this, then hides the views and resets their offsets so the next show starts from
     * the same place. Loading ends here only for a pending tab switch or when endLoading is true.
     */
    private void animatePanels(boolean showSibling, boolean endLoading) {

        if (titleView == null || adjustPanel == null || confirmPanel == null) return;

        ObjectAnimator titleAnim = null;
        ObjectAnimator adjustAnim = null;
        ObjectAnimator confirmAnim = null;

        if (showSibling) {
            titleView.setVisibility(View.VISIBLE);
            titleAnim = ObjectAnimator.ofFloat(titleView, "translationY", -scaleByHeight1920(150), 0);
            adjustPanel.setVisibility(View.VISIBLE);
            adjustAnim = ObjectAnimator.ofFloat(adjustPanel, "translationY", scaleByHeight1920(350), 0);
            confirmPanel.setVisibility(View.VISIBLE);
            confirmAnim = ObjectAnimator.ofFloat(confirmPanel, "translationY", scaleByHeight1920(350), 0);
        } else {
            titleAnim = ObjectAnimator.ofFloat(titleView, "translationY", 0, -scaleByHeight1920(150));
            adjustAnim = ObjectAnimator.ofFloat(adjustPanel, "translationY", 0, scaleByHeight1920(350));
            confirmAnim = ObjectAnimator.ofFloat(confirmPanel, "translationY", 0, scaleByHeight1920(350));
        }

        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!showSibling) {
                    if (titleView != null) {
                        titleView.setTranslationY(0);
                        titleView.setVisibility(View.GONE);
                    }
                    if (adjustPanel != null) {
                        adjustPanel.setTranslationY(0);
                        adjustPanel.setVisibility(View.GONE);
                    }
                    if (confirmPanel != null) {
                        confirmPanel.setTranslationY(0);
                        confirmPanel.setVisibility(View.GONE);
                    }
                }

                if (pendingTabSwitch || endLoading) {
                    pendingTabSwitch = false;
                    showLoading(false);
                }
            }
        });
        set.setDuration(300);
        set.playTogether(titleAnim, adjustAnim, confirmAnim);
        set.start();
    }

    /**
     * Hiding keeps the last bitmap; only a usable bitmap replaces it.
     */
    private void showCompare(boolean show, Bitmap bitmap) {
        if (compareImage == null) return;

        compareImage.setVisibility(show ? View.VISIBLE : View.GONE);
        if (bitmap != null && !bitmap.isRecycled()) {
            compareImage.setImageBitmap(bitmap);
        }
    }

    private void setTipVisibility(boolean showNoFace, boolean showMulti, boolean showFacePoint) {
        if (multiFaceTips != null) {
            multiFaceTips.setVisibility(showMulti ? View.VISIBLE : View.GONE);
        }
        if (noFaceTips != null) {
            noFaceTips.setVisibility(showNoFace ? View.VISIBLE : View.GONE);
        }
        if (facePointTips != null) {
            facePointTips.setVisibility(showFacePoint ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Created once and reused. Confirming discards: a brush mode is cancelled, otherwise the page
     * exits with editedFlag false so nothing edited is passed back. The mode is read at confirm
     * time, not when the dialog opened.
     */
    private void showAbandonDialog() {
        if (abandonDialog == null) {
            abandonDialog = TipDialog.create(getContext(), 1);
            abandonDialog.setTipText(getContext().getString(R.string.make_sure_abandon_edit_pic));
            abandonDialog.setListener(new TipDialog.ClickListener() {
                @Override
                public void onCancel2(TipDialog dialog) {

                }

                @Override
                public void onConfirm(TipDialog dialog) {

                    editedFlag = false;

                    int mode = getToolMode();
                    if (mode == 2) {
                        exitMode(true);
                    } else if (mode == 3) {
                        exitSlimMode(true);
                    } else {
                        animateTopBar(false);
                    }
                }
            });
        }
        abandonDialog.show();
    }

    /**
     * Leaves fix-point mode and restores the main bars. The face panel offers both of its views
     * only when more than one face exists. discardChanges restores the snapshot taken when
     * fix-point mode was entered.
     */
    private void showMainPage(boolean discardChanges) {
        inFixPointMode = false;
        if (!FaceCache.detected) FaceCache.detected = true;
        setTipVisibility(false, false, false);
        if (valueSlider != null) valueSlider.setVisibility(View.VISIBLE);

        if (confirmPanel != null) confirmPanel.setVisibility(View.GONE);
        if (topBar != null) topBar.setVisibility(View.VISIBLE);
        if (titleView != null) titleView.setVisibility(View.GONE);

        if (facePanel != null) {
            facePanel.setVisibility(View.VISIBLE);
            // Reads FaceCache.faces without a null check, so faces must be set by now.
            if (FaceCache.faces.length > 1) {
                facePanel.setViewsVisible(true, true);
                facePanel.setViewsEnabled(true, true);
            } else {
                facePanel.setViewsVisible(false, true);
                facePanel.setViewsEnabled(false, true);
            }
        }

        updateSaveVisibility();
        if (portraitView != null) {
            portraitView.setMode(-1);
            // busy stays set, blocking touches and back, until onAnimationEnd sees
            // pendingConfirm and clears it.
            pendingConfirm = true;
            busy = true;
            pendingSave = false;
            if (discardChanges) {
                portraitView.restoreSnapshot();
                // Restoring the snapshot drops the rendered adjustments from the view. pendingSave
                // makes onAnimationEnd render them again.
                if (itemValues != null && itemValues.size() > 0) pendingSave = true;
            }
            portraitView.fitToScreen();
        }
    }

    /**
     * Routes every button. Cancel and confirm serve fix-point mode first and otherwise the active
     * brush. The fix-point view only acts with the eye tool selected, saving a snapshot before
     * swapping the bars. The change-face view hides the panel and slider while a face is picked.
     */
    private void onButtonClick(View view) {
        if (view == backButton) {
            onBack();
        } else if (view == finishButton) {
            // Must be set before saveAndFinish, since the exit animation reads it to choose the
            // preview target.
            saveRequested = true;
            saveAndFinish();
        } else if (view == cancelButton) {
            if (inFixPointMode) {
                showMainPage(true);
            } else {
                int mode = getToolMode();
                if (mode == 2) {
                    exitMode(true);
                } else if (mode == 3) {
                    exitSlimMode(true);
                }
            }
        } else if (view == confirmButton) {
            if (inFixPointMode) {
                showMainPage(false);
            } else {
                int mode = getToolMode();
                if (mode == 2) {
                    exitMode(false);
                } else if (mode == 3) {
                    exitSlimMode(false);
                }
            }
        } else if (facePanel != null && view == facePanel.getFixPointView()) {
            if (portraitView != null && currentMode == 4) {
                portraitView.saveSnapshot();
                inFixPointMode = true;
                setTipVisibility(false, false, true);
                setCompareVisible(false);
                if (valueSlider != null) valueSlider.setVisibility(View.GONE);
                if (confirmPanel != null) confirmPanel.setVisibility(View.VISIBLE);
                if (topBar != null) topBar.setVisibility(View.GONE);
                if (titleView != null) {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(getResources().getString(R.string.edit_fix_point));
                }
                facePanel.setArrowAnimating(false);
                facePanel.setVisibility(View.GONE);
                setFaceMode(2);
            }
        } else if (facePanel != null && view == facePanel.getChangeFaceView()) {
            // Hides the panel and slider while the face is picked. onRectTapped brings them back
            // in eye mode.
            setTipVisibility(false, true, false);
            if (valueSlider != null) valueSlider.setVisibility(View.GONE);
            if (portraitView != null) portraitView.zoomIn();
            facePanel.setViewsVisible(false, false);
            facePanel.setVisibility(View.GONE);
        }
    }

    // </editor-fold>

    // <editor-fold desc="笔刷预览">
    @Override
    public void onSelectionChanged(int value, int index, int total) {
        // In view mode 18 the value scales the image and is stored on item 3. In view mode 16 the
        // index becomes the circle size and is stored on item 2. In other modes nothing is stored.
        // The stored values later restore the dot preview when a session is entered again.
        onAdjustFinished(getToolMode());
        if (portraitView == null || toolAdapter == null) return;

        int viewMode = portraitView.getMode();
        EditRecyclerViewAdapter.AdjustItem item = null;
        if (viewMode == 18) {
            applySlimScale(value);
            item = toolAdapter.findItemById(3);
        } else if (viewMode == 16) {
            if (portraitView != null) {
                portraitView.setManualCircleSize(index);
            }
            item = toolAdapter.findItemById(2);
        }

        if (item != null) {
            item.setProgress(value);
            item.onProgressChanged(index);
        }
    }
    // </editor-fold>

}
