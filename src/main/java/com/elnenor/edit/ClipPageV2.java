/*
 * Shows one picture in a crop screen where the user can pick an aspect ratio, straighten or turn
 * the image by 90 degrees, and mirror it. SetData takes the image geometry and a path or bitmap
 * from the calling page. layoutFullScreen builds the top bar, a ClipViewFlip crop area and a
 * bottom bar with three tabs. animatePanels scales the image between its earlier on-screen size
 * and the crop view. Every button touch goes through one OnAnimationClickListener into
 * handleClick, which updates flags such as rotationAngle, flippedH and straightenActive that
 * onBack reads before it asks to discard edits. Saving crops on a worker thread, writes a JPEG and
 * then plays the exit animation, whose end hands the result to the ClipSite.
 */
package com.elnenor.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.garmevio.display.ClipView;
import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.album.ui.TipDialog;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.adapter.ClipScaleRecyclerAdapter;
import com.elnenor.edit.clip.ClipSite;
import com.elnenor.edit.clip2.ClipViewFlip;
import com.elnenor.edit.preview.IconLabelItem;
import com.elnenor.edit.preview.RulerView;
import com.elnenor.edit.textstyle.TextStyle;
import com.elnenor.resource.ResListUtils;
import com.elnenor.setting.CustomView.RecyclerSpacesItem;
import com.elnenor.utils.AnimationUtils2;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.ImageUtils2;
import com.elnenor.utils.LoadingView;
import com.elnenor.utils.MainHandler;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ToastUtil;
import app.storage.AppPaths;
import app.theme.ThemeColors;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Page for cropping, rotating and flipping a picture.
 */
public class ClipPageV2 extends CommonPage<ClipSite> {

    // ---- Constants ----
    private static final String TAB_CLIP = "剪裁";
    /**
     * These tags, together with the clip tag above, are stored on the three tab views and matched
     * by value in the switch of setClipPageTab, so each must stay distinct and be used in both
     * places.
     */
    private static final String TAB_ROTATION = "旋转";
    private static final String TAB_FLIP = "翻转";

    // ---- Views ----
    private FrameLayout topBar;
    private FrameLayout bottomBar;
    /**
     * rotationPanel, flipPanel and ratioList sit in the same container in the bottom bar, and
     * setClipPageTab makes exactly one of the three visible.
     */
    private FrameLayout rotationPanel;
    private FrameLayout flipPanel;
    private RecyclerView ratioList;

    private ImageView backButton;
    private ImageView finishButton;
    private ImageView flipHButton;
    private ImageView flipVButton;
    private ImageView rotationBackButton;
    private ImageView rotate90Button;

    private IconLabelItem clipTab;
    private IconLabelItem rotationTab;
    private IconLabelItem flipTab;

    private TextView nextStepText;

    /**
     * Stays null until layoutFullScreen runs, which is why SetData, the listeners and the
     * animations check it before use.
     */
    private ClipViewFlip clipView;

    private RulerView rotationRuler;

    // ---- State ----
    private int topHeight, bottomHeight;

    /**
     * Displayed width handed in by SetData. The entry animation starts the clip view at
     * imgShowWidth divided by the image's clip-state width, and the non-swapped exit animation
     * shrinks back to that ratio.
     */
    private float imgShowWidth = 0;

    private float imgShowHeight = 0;

    /**
     * Pixel size of the image, read only by the swapped-orientation exit animation to fit the
     * picture between topHeight and bottomHeight.
     */
    private int imgWidth = 0;

    private int imgHeight = 0;

    /**
     * Vertical position the image had before entering. The animations translate the clip view so
     * the scaled image lines up with it. currentPosition is zero-based and goes into the output
     * file name plus one.
     */
    private float imgShowTop = 0;
    private int currentPosition = 0;
    /**
     * Either passed in through SetData or decoded from picturePath. onResume sets it to null when
     * the file is gone, which also turns off the scale animations in animatePanels.
     */
    private Bitmap sourceBitmap;

    /**
     * Read on the save thread. editedPath, editedBitmap and edited are written on that thread and
     * later read in the main-thread exit callback, which is why they are volatile.
     */
    private volatile String picturePath;

    private volatile String editedPath;

    private volatile Bitmap editedBitmap;

    /**
     * Set in initViews and used by both layout passes and by the animation offset math to compute
     * the height of the clip area.
     */
    private int topBarHeight;

    private int bottomBarHeight;

    /**
     * Starting value of the rotation ruler, and the value resetRotation animates the ruler back
     * to.
     */
    private float rotationLimit;

    /**
     * Becomes true only after a cropped JPEG has been written. animatePanels(false) uses it to
     * choose between skipping the shrink animation with exitPage, and resetting plus shrinking
     * with enterPage.
     */
    private volatile boolean edited;
    private volatile boolean processing;  // 保存处理时，屏蔽触摸事件

    // ---- Interactive state ----
    private int rotationAngle;         // 当前累计旋转角度
    /**
     * resetRotation starts its ruler animation from this value.
     */
    private float rotationValue;       // 标尺当前值
    private boolean straightenActive;   // 标尺偏离中心的拉直状态
    private boolean rotatedRight;       // 是否已按90度旋转过
    private boolean flippedH;          // 已水平翻转
    private boolean flippedV;          // 已垂直翻转
    private boolean animating;         // 动画进行中，屏蔽快速操作
    private boolean confirmingAbandon;  // 有未保存的编辑，需确认放弃

    /**
     * Flipped on every layoutNormal call. The exit animation uses it to choose between returning
     * to imgShowTop and centering the image in the area between topHeight and bottomHeight.
     */
    private boolean orientationSwapped;
    private TipDialog abandonDialog;
    private LoadingView loadingDialog;

    /**
     * True when SetData received all seven geometry values as zero; both scale animations are
     * skipped in that case.
     */
    private boolean emptyImage;
    /**
     * All four listeners are built in initViews and must exist before layoutFullScreen attaches
     * them to views.
     */
    private OnAnimationClickListener clickListener;
    private ClipView.Callback clipCallback;
    private ClipViewFlip.AnimationListener animationListener;
    private RulerView.ValueChangeListener rotationListener;
    private ClipScaleRecyclerAdapter.OnClipSelectedListener ratioSelectListener;

    public ClipPageV2(Context context, ClipSite site) {
        super(context, site);
    }


    // -----------------------------------------------------------------------
    // Page SetData / Back / Close
    // -----------------------------------------------------------------------
    @Override
    public void SetData(HashMap<String, Object> data) {
        // A null map skips parsing but still decodes a fallback bitmap, updates the clip view,
        // fills the ratio list and plays the entry animation.
        if (data != null) {
            Object value = null;

            // parse imgShowW
            value = data.get("imgShowW");
            // instanceof already rejects null, so a key is copied only when it holds exactly the
            // expected boxed type; a Double stored under imgShowW, for example, is ignored and the
            // field keeps its current value.
            if (value != null && value instanceof Float) {
                imgShowWidth = (Float) value;
            }

            // parse imgShowH
            value = data.get("imgShowH");
            if (value != null && value instanceof Float) {
                imgShowHeight = (Float) value;
            }

            // parse imgW
            value = data.get("imgW");
            if (value != null && value instanceof Integer) {
                // Casting the Object to int unboxes the Integer that the instanceof test just
                // confirmed.
                imgWidth = (int) value;
            }

            // parse imgH
            value = data.get("imgH");
            if (value != null && value instanceof Integer) {
                imgHeight = (int) value;
            }

            // parse imgShowTop
            value = data.get("imgShowTop");
            if (value != null && value instanceof Float) {
                imgShowTop = (Float) value;
            }

            value = data.get("topHeight");
            if (value != null && value instanceof Integer) {
                topHeight = (int) value;
            }

            value = data.get("bottomHeight");
            if (value != null && value instanceof Integer) {
                bottomHeight = (int) value;
            }

            value = data.get("key_current_show_image_position");
            if (value != null && value instanceof Integer) {
                currentPosition = (int) value;
            }

            data.containsKey("from_preview_page");

            value = data.get("key_current_show_picture_path");
            if (value != null && value instanceof String) {
                picturePath = (String) value;
            }

            value = data.get("key_current_show_bitmap");
            if (value != null && value instanceof Bitmap) {
                sourceBitmap = (Bitmap) value;
            }
            // All seven geometry values being zero, for example when the caller passed only a
            // path, means there is no on-screen size to animate from.
            if (imgShowWidth == 0.0f && imgShowHeight == 0.0f && imgShowTop == 0.0f
                    && imgWidth == 0 && imgHeight == 0 && bottomHeight == 0 && topHeight == 0) {
                emptyImage = true;
            }
            // Empties the caller's map after reading, so that map no longer holds the bitmap or
            // path.
            data.clear();
        }
        if (sourceBitmap == null) {
            // Without a passed-in bitmap the picture is decoded from picturePath, bounded by a
            // size scaled from a 1920-pixel reference height.
            int maxSize = ScreenScaleUtils.scaleByHeight1920(1920);
            sourceBitmap = ImageUtils2.decodeBitmap(getContext(), picturePath, true, maxSize);
        }
        // If SetData runs before layoutFullScreen, clipView is null here and the image is not
        // handed to it by this call.
        if (clipView != null) clipView.SetImg(null, sourceBitmap);
        setupRatioList();
        animatePanels(true);
    }

    @Override
    public void onBack() {
        // Back presses are ignored while a save is running, so the page cannot close under the
        // worker thread.
        if (processing) return;


        // 检测是否有未保存的编辑变换（镜像或旋转）
        confirmingAbandon = flippedH || flippedV || straightenActive || rotatedRight;
        // Any flip, an off-center ruler or a non-zero 90-degree turn counts as unsaved. Flipping
        // the same axis twice toggles the flag back to false, and four 90-degree turns bring
        // rotationAngle to 0 and rotatedRight to false, so no dialog is shown then.
        if (confirmingAbandon) {
            showAbandonDialog();
        } else {
            exitPage();
        }
    }

    @Override
    public void onClose() {
        super.onClose();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While processing is true the page consumes every touch, so child buttons and the crop
        // view get no input during a save.
        return processing || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return processing || super.onTouchEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();

        //判断图片是否存在,不存在的话弹出Toast,并将图片置为空
        if (checkPhotoExists(picturePath)) {
            // checkPhotoExists returns true when the file is missing; the image is then removed
            // from the crop view and sourceBitmap is dropped.
            if (clipView != null) {
                sourceBitmap = null;
                clipView.SetImg(null, sourceBitmap);
            }
        }
    }

    /**
     * Returns true only when picturePath is not an existing file, after showing a toast; both
     * callers treat true as a reason to stop.
     */
    private boolean checkPhotoExists(String picturePath) {
        if (!FileUtils2.isFile2(picturePath)) {
            ToastUtil.show(getContext(), ResListUtils.getStringFormat(getContext(), R.string.PhotoNotExist));
            return true;
        }
        return false;
    }

    // -----------------------------------------------------------------------
    // Layout
    // -----------------------------------------------------------------------
    @Override
    public void layoutNormal(Context context, float screenRatio, boolean hasNotch, int northInsetFromMainPage, int southInsetFromMainPage) {
        // Recomputes the clip area height from the current insets and passes both the old and new
        // size to the clip view before applying the layout params.
        if (clipView != null) {
            ViewGroup.LayoutParams p = clipView.getLayoutParams();
            int oldHeight = p.height;
            p.height = ShareData.m_screenRealHeight - northInsetFromMainPage - topBarHeight - bottomBarHeight - southInsetFromMainPage;
            clipView.setViewSize(p.width, oldHeight, p.width, p.height);
            clipView.setLayoutParams(p);
        }
        // Toggled on each call rather than set from the insets, so its value depends on how many
        // times this method has run.
        orientationSwapped = !orientationSwapped;
    }

    @Override
    public void layoutFullScreen(Context context, float screenRatio, boolean hasNotch, int northInsetFromMainPage, int southInsetFromMainPage) {
        this.setBackgroundColor(ThemeColors.getWhite());
        // Top padding equals the north inset, so the top bar starts below it.
        this.setPadding(0, northInsetFromMainPage, 0, 0);

        // ===== 顶部行 Top Bar =====
        topBar = new FrameLayout(context);
        FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                topBarHeight);
       this.addView(topBar, topParams);

        // 返回按钮
        backButton = new ImageView(context);
        backButton.setImageResource(R.drawable.ic_back);
        ThemeColors.applyBlackTint(getContext(), backButton);

        // clickListener must already have been built by initViews; otherwise the buttons get a
        // null touch listener.
        backButton.setOnTouchListener(clickListener);
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(
                ScreenScaleUtils.scaleByWidth1080(132),
                ScreenScaleUtils.scaleByWidth1080(132));
        backParams.gravity = Gravity.CENTER_VERTICAL;
        topBar.addView(backButton, backParams);

        // 标题
        TextView titleText = new TextView(context);
        titleText.setText(getResources().getString(R.string.edit_clip));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleText.setTextColor(ThemeColors.getBlack());
        titleText.setGravity(Gravity.CENTER);

        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        topBar.addView(titleText, titleParams);

        // 完成按钮（✓）
        finishButton = new ImageView(context);
        ThemeColors.applyBlackTint(getContext(), finishButton);
        finishButton.setImageResource(R.drawable.ic_finish);
        finishButton.setOnTouchListener(clickListener);
        FrameLayout.LayoutParams finishParams = new FrameLayout.LayoutParams(
                ScreenScaleUtils.scaleByWidth1080(132),
                ScreenScaleUtils.scaleByWidth1080(132));
        finishParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        finishParams.rightMargin = ScreenScaleUtils.scaleByWidth1080(28);
        topBar.addView(finishButton, finishParams);

        // 下一步文字（隐藏）
        nextStepText = new TextView(context);
        // Kept hidden, but handleClick still routes it to saveImage just like the finish button.
        nextStepText.setVisibility(View.GONE);
        nextStepText.setText(getResources().getString(R.string.next_step));
        nextStepText.setGravity(Gravity.CENTER);
        nextStepText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nextStepText.setTextColor(ThemeColors.getSoftGray());
        nextStepText.setOnTouchListener(clickListener);

        FrameLayout.LayoutParams nextParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        nextParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        nextParams.rightMargin = ScreenScaleUtils.scaleByWidth1080(40);
        topBar.addView(nextStepText, nextParams);

        // ===== 中间区域 Clip View =====
        int clipViewWidth = ShareData.m_screenRealWidth;
        int clipViewHeight = ShareData.m_screenRealHeight - northInsetFromMainPage - topBarHeight - bottomBarHeight - southInsetFromMainPage;
        // The context is cast to Activity, so this page must be created with an Activity context
        // or the cast throws ClassCastException.
        clipView = new ClipViewFlip((Activity) context, clipViewWidth, clipViewHeight, clipCallback);
        clipView.setAnimationLisenner(animationListener);
        clipView.setAreaCount(3);
        // Mask and background colors are packed ARGB ints.
        clipView.def_mask_color = 0x99000000;
        clipView.def_bg = 0xFFFFFFFF;
        clipView.SetClipWHScaleEdge(1);
        FrameLayout.LayoutParams clipViewParams = new FrameLayout.LayoutParams(
                clipViewWidth,
                clipViewHeight);
        // Places the crop area right below the top bar; its height already subtracts both bars and
        // the insets.
        clipViewParams.topMargin = topBarHeight;
        this.addView(clipView, clipViewParams);

        // ===== 底部行 Bottom Bar =====
        bottomBar = new FrameLayout(context);
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                bottomBarHeight);
        // Anchors the bottom bar to the bottom of the page, so the clip view fills the space
        // between the two bars.
        bottomParams.gravity = Gravity.BOTTOM;
        this.addView(bottomBar, bottomParams);

        // --- 选项卡行（剪裁、旋转、翻转）---
        FrameLayout tabCard = new FrameLayout(context);
        FrameLayout.LayoutParams tabCardParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                ScreenScaleUtils.scaleByHeight1920(150));
        tabCardParams.gravity = Gravity.BOTTOM;
        bottomBar.addView(tabCard, tabCardParams);

        // 剪裁选项卡（激活）
        clipTab = new IconLabelItem(context, R.drawable.beautify_clip_clip_out, R.drawable.beautify_clip_clip_over, 0);
       clipTab.setTag(TAB_CLIP);
        clipTab.setLabelText(getResources().getString(R.string.edit_clip));
        clipTab.setLabelTextSize(10);
        clipTab.applyState(true);
        clipTab.setOnTouchListener(clickListener);
        FrameLayout.LayoutParams clipTabParams = new FrameLayout.LayoutParams(
                ScreenScaleUtils.scaleByWidth1080(270),
                FrameLayout.LayoutParams.MATCH_PARENT);
        clipTabParams.setMargins(
                ScreenScaleUtils.scaleByWidth1080(64),
                0, 0,
                ScreenScaleUtils.scaleByHeight1920(6));
        tabCard.addView(clipTab, clipTabParams);

        // 旋转选项卡
        rotationTab = new IconLabelItem(context, R.drawable.beautify_clip_rotation_out, R.drawable.beautify_clip_rotation_over, 0);
        rotationTab.setTag(TAB_ROTATION);
        rotationTab.setLabelText(getResources().getString(R.string.edit_rotate));
        rotationTab.setLabelTextSize(10);
        rotationTab.applyState(false);
        rotationTab.setOnTouchListener(clickListener);
        FrameLayout.LayoutParams rotTabParams = new FrameLayout.LayoutParams(
                ScreenScaleUtils.scaleByWidth1080(270),
                FrameLayout.LayoutParams.MATCH_PARENT);
        rotTabParams.gravity = Gravity.CENTER_HORIZONTAL;
        rotTabParams.setMargins(0, 0, 0, ScreenScaleUtils.scaleByHeight1920(6));
        tabCard.addView(rotationTab, rotTabParams);

        // 翻转选项卡
        flipTab = new IconLabelItem(context, R.drawable.ic_flip_selected, R.drawable.ic_flip_normall, 0);
        flipTab.setTag(TAB_FLIP);
        flipTab.setLabelText(getResources().getString(R.string.edit_flip));
        flipTab.setLabelTextSize(10);
        flipTab.applyState(false);
        flipTab.setOnTouchListener(clickListener);
        FrameLayout.LayoutParams flipTabParams = new FrameLayout.LayoutParams(
                ScreenScaleUtils.scaleByWidth1080(270),
                FrameLayout.LayoutParams.MATCH_PARENT);
        flipTabParams.setMargins(0, 0,
                ScreenScaleUtils.scaleByWidth1080(64),
                ScreenScaleUtils.scaleByHeight1920(6));
        flipTabParams.gravity = Gravity.END;
        tabCard.addView(flipTab, flipTabParams);

        // --- 内容区域（比例列表、翻转、旋转）---
        FrameLayout ratioCard = new FrameLayout(context);
        FrameLayout.LayoutParams ratioCardParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                ScreenScaleUtils.scaleByHeight1920(198));
        ratioCardParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The content card overlaps the upper part of the bottom bar above the tab row, so the
        // ratio list, ruler and flip buttons share one slot.
        ratioCardParams.topMargin = ScreenScaleUtils.scaleByHeight1920(106);
        bottomBar.addView(ratioCard, ratioCardParams);

        // 翻转控制（初始隐藏）
        flipPanel = new FrameLayout(context);
        // Starts GONE; after the first tab change setClipPageTab uses INVISIBLE instead.
        flipPanel.setVisibility(View.GONE);
        FrameLayout.LayoutParams flipCardParams = new FrameLayout.LayoutParams(
                ScreenScaleUtils.scaleByWidth1080(568),
                ScreenScaleUtils.scaleByHeight1920(192));
        flipCardParams.gravity = Gravity.CENTER;
        ratioCard.addView(flipPanel, flipCardParams);

        // 水平翻转按钮
        flipHButton = new ImageView(getContext());
        ThemeColors.applyBlackTint(getContext(), flipHButton);
        flipHButton.setImageResource(R.drawable.ic_fliph);
        flipHButton.setOnTouchListener(clickListener);
        FrameLayout.LayoutParams flipHParams = new FrameLayout.LayoutParams(
                ScreenScaleUtils.scaleByWidth1080(192),
                FrameLayout.LayoutParams.MATCH_PARENT);
        flipHParams.gravity = Gravity.CENTER_VERTICAL;
        flipPanel.addView(flipHButton, flipHParams);

        // 垂直翻转按钮
        flipVButton = new ImageView(getContext());
        ThemeColors.applyBlackTint(getContext(), flipVButton);
        flipVButton.setImageResource(R.drawable.ic_flipv);
        flipVButton.setOnTouchListener(clickListener);
        FrameLayout.LayoutParams flipVParams = new FrameLayout.LayoutParams(
                ScreenScaleUtils.scaleByWidth1080(192),
                FrameLayout.LayoutParams.MATCH_PARENT);
        flipVParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        flipPanel.addView(flipVButton, flipVParams);

        // 旋转面板（标尺）- 初始隐藏
        rotationPanel = new FrameLayout(context);
        rotationPanel.setVisibility(View.GONE);
        FrameLayout.LayoutParams rotPanelParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        rotPanelParams.gravity = Gravity.CENTER_VERTICAL;
        ratioCard.addView(rotationPanel, rotPanelParams);

        // 旋转回退按钮（起始位置）
        rotationBackButton = new ImageView(context);
        ThemeColors.applyBlackTint(getContext(), rotationBackButton);
        // Not clickable until a straighten or a 90-degree turn exists; resetRotation also returns
        // early when there is nothing to undo.
        rotationBackButton.setClickable(false);
        rotationBackButton.setImageResource(R.drawable.clip_rotation_back_pressed_false);
        rotationBackButton.setOnTouchListener(clickListener);
        FrameLayout.LayoutParams rotBackParams = new FrameLayout.LayoutParams(
                ScreenScaleUtils.scaleByWidth1080(90),
                ScreenScaleUtils.scaleByWidth1080(90));
        rotBackParams.setMargins(
                ScreenScaleUtils.scaleByWidth1080(24), 0,
                ScreenScaleUtils.scaleByWidth1080(24), 0);
        rotBackParams.gravity = Gravity.CENTER_VERTICAL;
        rotationPanel.addView(rotationBackButton, rotBackParams);

        // 旋转标尺
        rotationRuler = new RulerView(context);
        // The ruler spans 10 to 90 with 45 ticks and starts at rotationLimit; rotationListener
        // turns its value into an angle relative to the ruler center.
        rotationRuler.setMaxValue(90);
        rotationRuler.setMinValue(10);
        rotationRuler.setTextSize(13);
        rotationRuler.setTickCount(45);
        rotationRuler.setTextColor(ThemeColors.getBlack());
        rotationRuler.setValue(rotationLimit);
        rotationRuler.setValueListener(rotationListener);
        rotationRuler.setTopSpacing(ScreenScaleUtils.scaleByHeight1920(36));
        FrameLayout.LayoutParams rulerParams = new FrameLayout.LayoutParams(
                ScreenScaleUtils.scaleByWidth1080(780),
                FrameLayout.LayoutParams.WRAP_CONTENT);
        rulerParams.setMargins(ScreenScaleUtils.scaleByWidth1080(150), 0, 0, 0);
        rulerParams.gravity = Gravity.CENTER_VERTICAL;
        rotationPanel.addView(rotationRuler, rulerParams);

        // 90度旋转按钮
        rotate90Button = new ImageView(context);
        ThemeColors.applyBlackTint(getContext(), rotate90Button);
        rotate90Button.setImageResource(R.drawable.beautify_clip_rotation_90);
        rotate90Button.setOnTouchListener(clickListener);
        FrameLayout.LayoutParams r90Params = new FrameLayout.LayoutParams(
                ScreenScaleUtils.scaleByWidth1080(90),
                ScreenScaleUtils.scaleByWidth1080(90));
        r90Params.setMargins(
                ScreenScaleUtils.scaleByWidth1080(24), 0,
                ScreenScaleUtils.scaleByWidth1080(24), 0);
        r90Params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        rotationPanel.addView(rotate90Button, r90Params);

        // 剪裁比例列表（初始可见）
        ratioList = new RecyclerView(getContext());
        ((SimpleItemAnimator) ratioList.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations are turned off so that changing the selected ratio redraws items at
        // once without a cross-fade.
        ratioList.getItemAnimator().setChangeDuration(0);
        FrameLayout.LayoutParams ratioListParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        ratioListParams.gravity = Gravity.CENTER_VERTICAL;
        ratioCard.addView(ratioList, ratioListParams);
    }

    // -----------------------------------------------------------------------
    // Click handling
    // -----------------------------------------------------------------------
    private void handleClick(View v) {
        // Dispatches by identity against the stored view fields, so only views built in
        // layoutFullScreen reach a branch; any other view does nothing.
        if (v == backButton) {
            onBack();
        } else if (v == finishButton || v == nextStepText) {
            saveImage();
        } else if (v == clipTab || v == rotationTab || v == flipTab) {
            setClipPageTab((String) v.getTag());
        } else if (v == rotationBackButton) {
            resetRotation();
        } else if (v == rotate90Button) {
            // animating is set here and cleared by ClipViewFlip through animationListener, so a
            // second tap during the 300 ms turn is dropped instead of stacking rotations.
            if (animating) return;
            animating = true;
            if (clipView != null) {
                clipView.setAnimatTime(300);
                clipView.AnimRotate(90);
                clipView.invalidate();
            }
            // The angle wraps at 360: 270 plus 90 gives 0, which makes rotatedRight false again.
            rotationAngle += 90;
            rotationAngle %= 360;
            rotatedRight = rotationAngle != 0;
            if (rotationBackButton != null) {
                // The reset button becomes active when either the ruler or the 90-degree turn
                // leaves the image changed, the same test rotationListener uses.
                boolean canReset = straightenActive || rotatedRight;
                rotationBackButton.setClickable(canReset);
                rotationBackButton.setImageResource(canReset
                        ? R.drawable.clip_rotation_back_pressed_ture
                        : R.drawable.clip_rotation_back_pressed_false);
            }
        } else if (v == flipHButton) {
            // Flips are not gated by animating, so quick taps each toggle the flag and start a
            // flip animation.
            flippedH = !flippedH;
            if (clipView != null) {
                clipView.AnimFlipH();
                clipView.invalidate();
            }
        } else if (v == flipVButton) {
            flippedV = !flippedV;
            if (clipView != null) {
                clipView.AnimFlipV();
                clipView.invalidate();
            }
        }
    }

    /**
     * Leaving without saving only plays the exit animation; its end callback does the actual
     * hand-off to the site.
     */
    private void exitPage() {
        animatePanels(false);
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------
    @Override
    public void initViews() {
        // Bar heights are scaled from a 1920-pixel reference height. layoutFullScreen reads these
        // values and the listeners below, so this must run first.
        topBarHeight = ScreenScaleUtils.scaleByHeight1920(132);
        bottomBarHeight = ScreenScaleUtils.scaleByHeight1920(454);
        rotationLimit = 45f;

        clickListener = new OnAnimationClickListener() {
            @Override
            public void onAnimationClick(View v) {
                handleClick(v);
            }
        };

        clipCallback = new ClipView.Callback() {
            @Override
            public Bitmap MakeOutputImg(Object obj, int w, int h) {
                return ImageUtils2.decodeBitmap(getContext(), obj, false, -1);
            }

            @Override
            public Bitmap MakeShowImg(Object obj, int w, int h) {
                return MakeOutputImg(obj, w, h);
            }
        };

        // ClipViewFlip reports the start and end of its animations here, which opens and closes
        // the 90-degree rotate gate in handleClick.
        animationListener = isAnimating -> animating = isAnimating;

        // Rotation ruler listener
        rotationListener = (value, center) -> {
            if (clipView != null) {
                rotationValue = value;
                float angle = value - (int) (center / 2.0f + 0.5f);
                // Angles under half a degree either way count as centered, so small drift does not
                // mark the image as edited.
                straightenActive = Math.abs(angle) >= 0.5;
                clipView.setImageRotation(angle);
                clipView.invalidate();
                boolean canReset = straightenActive || rotatedRight;
                // rotationBackButton is created before the ruler in layoutFullScreen, so it
                // already exists whenever the ruler can call back.
                rotationBackButton.setClickable(canReset);
                rotationBackButton.setImageResource(canReset
                        ? R.drawable.clip_rotation_back_pressed_ture
                        : R.drawable.clip_rotation_back_pressed_false);
            }
        };

        // Ratio selection
        ratioSelectListener = (position, item) -> {
            if (clipView != null) {
                clipView.SetClipWHScale(item.getRatio());
                clipView.invalidate();
            }
            if (ratioList != null)
                ratioList.smoothScrollToPosition(position);
        };
    }

    /**
     * Does nothing before layoutFullScreen has created ratioList. Otherwise it builds a one-row
     * horizontal list of the ratios from ClipRatioFactory with the first entry preselected.
     */
    private void setupRatioList() {
        if (ratioList == null) return;

        ArrayList<TextStyle> ratios = ClipRatioFactory.getClipRatios();
        ClipScaleRecyclerAdapter adapter = new ClipScaleRecyclerAdapter(ratios);

        RecyclerView.ItemDecoration decor = new RecyclerSpacesItem(ScreenScaleUtils.scaleByWidth1080(35), ScreenScaleUtils.scaleByWidth1080(53));
        ratioList.addItemDecoration(decor);
        RecyclerView.LayoutManager lm = new StaggeredGridLayoutManager(1, RecyclerView.HORIZONTAL);
        ratioList.setLayoutManager(lm);

        adapter.setOnClipSelectedListener(ratioSelectListener);

        adapter.setSelectedPosition(0);
        ratioList.setAdapter(adapter);
    }

    /**
     * Undoes both the 90-degree turns and the straighten. The clip view is turned back by minus
     * rotationAngle, and the ruler is animated back to rotationLimit over 200 ms.
     */
    private void resetRotation() {
        if (!straightenActive && !rotatedRight) return;
        straightenActive = false;
        rotatedRight = false;
        if (rotationAngle != 0 && clipView != null) {
            // Duration scales with the angle to undo: 270 degrees gives 270 * 300 / 90 = 900 ms,
            // and 90 degrees gives 300 ms.
            int scaledTime = rotationAngle * 300 / 90;
            clipView.setAnimatTime(scaledTime);
            clipView.AnimRotate(-rotationAngle);
            clipView.invalidate();
        }
        rotationAngle = 0;
        // The ruler animates back even when only a 90-degree turn was undone, starting from the
        // last value the listener stored.
        AnimationUtils2.animateFloat(200, rotationValue, rotationLimit, anim -> {
            float v = (float) anim.getAnimatedValue();
            if (rotationRuler != null) {
                rotationRuler.setValue(v);
                rotationRuler.invalidate();
            }
        });
    }

    /**
     * Checks free space and the source file on the main thread, then shows the loading view, which
     * sets processing before the worker thread starts.
     */
    private void saveImage() {
        //判断剩余空间
        if (!FileUtils2.checkStorageSpace(getContext(), 20, false)) {
            ToastUtil.show(getContext(), ResListUtils.getStringFormat(getContext(), R.string.saveFail_sd_card_not_enough));
            return;
        }

        //判断原图是否存在
        if (checkPhotoExists(picturePath)) return;

        // 异步保存
        showLoading(true);
        new Thread(() -> {
            // 获取编辑后的Bitmap
            if (clipView != null) {
                int maxSize = ScreenScaleUtils.scaleByHeight1920(1920);
                // Decodes the picture again with a size bound instead of using sourceBitmap;
                // GetClipBmp then applies the crop and transforms to that copy.
                Bitmap bmp = ImageUtils2.decodeBitmap(getContext(), picturePath, false, maxSize);
                editedBitmap = clipView.GetClipBmp(bmp);
            }

            // If the clip view is missing or returns no usable bitmap, nothing is written, edited
            // stays false, and the exit below still runs on the not-edited path.
            if (editedBitmap != null && !editedBitmap.isRecycled()) {
                // 获得输出路径
                editedPath = AppPaths.getEditFolder() + File.separator
                        + System.currentTimeMillis() + "_edit_" + (currentPosition + 1) + ".jpg";
                // 保存为JPG
                ImageUtils.WriteJpg(editedBitmap, 100, editedPath);
                edited = true;
            }


            // UI work is posted back to the main thread: the loading view is hidden, which clears
            // processing, and the exit animation starts.
            MainHandler.post(() -> {
                showLoading(false);
                animatePanels(false);
            });
        }).start();
    }

    /**
     * The dialog is created once and reused. Confirm leaves through exitPage; cancel only clears
     * confirmingAbandon.
     */
    private void showAbandonDialog() {
        if (abandonDialog == null) {
            abandonDialog = TipDialog.create(getContext(), 1);
            abandonDialog.setTipText(getContext().getString(R.string.make_sure_abandon_edit_pic));
            abandonDialog.setListener(new TipDialog.ClickListener() {
                @Override
                public void onCancel2(TipDialog tipDialog) {
                    confirmingAbandon = false;
                }

                @Override
                public void onConfirm(TipDialog tipDialog) {
                    exitPage();
                }

            });
        }
        abandonDialog.show();
    }

    /**
     * True plays the entry animation, where the bars slide in and the image grows from its earlier
     * size. False plays the exit animation, where the bars slide out and, when unsaved, the image
     * shrinks back; the end of the bottom bar fade then reports to the site.
     */
    private void animatePanels(boolean enterOrExit) {
        if (enterOrExit) {
            // 淡入并从上下方向滑入标题和底部面板
            AnimationUtils2.fadeAndSlide(topBar, 100,
                    0, 1f, -ScreenScaleUtils.scaleByWidth1920Ratio(174), 0, null);
            AnimationUtils2.fadeAndSlide(bottomBar, 100,
                    0, 1f, ScreenScaleUtils.scaleByWidth1920Ratio(174), 0, null);

            // 图片从展示态缩放到裁剪态
            if (!emptyImage && sourceBitmap != null && clipView != null) {

                // m_scaleX is the clip view's display scale for the bitmap, so multiplying the
                // bitmap size by it gives the image size inside the crop view.
                float clipScale = clipView.m_scaleX;

                // clip state image size = sourceBitmap * clipView.m_scaleX
                float showImgW = sourceBitmap.getWidth() * clipScale;
                float showImgH = sourceBitmap.getHeight() * clipScale;

                // Starting scale relative to the crop view. A 1000-pixel-wide bitmap at clip scale
                // 0.9 shows 900 pixels wide; with imgShowWidth 1080 the animation starts at 1080 /
                // 900 = 1.2.
                float scaleImgX = imgShowWidth / showImgW;
                float scaleImgY = imgShowHeight / showImgH;

                AnimationSet s = new AnimationSet(true);
                ScaleAnimation scaleAnim = new ScaleAnimation(scaleImgX, 1, scaleImgY, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                s.setFillAfter(true);
                s.addAnimation(scaleAnim);

                // vertical position compensation
                int realHeight = ShareData.m_screenRealHeight - getCurrentNorthHeight() - topBarHeight - bottomBarHeight - getCurrentVirtualKeyHeight();//剪裁框的高度
                // The first term undoes the shift caused by scaling the view about its center; the
                // second moves the scaled image top to imgShowTop. With height 1200, scale 1.2,
                // showImgH 900 and imgShowTop 100: 120 + (100 - 180) = 40.
                float yOffset = (realHeight * scaleImgY - realHeight) / 2 + (imgShowTop - (realHeight - showImgH) / 2 * scaleImgY);
                TranslateAnimation transAnim = new TranslateAnimation(
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, yOffset, Animation.ABSOLUTE, 0
                );
                s.addAnimation(transAnim);

                // fillAfter keeps the final identity transform, so the clip view rests at its
                // normal crop-state size after 300 ms.
                s.setDuration(300);
                clipView.startAnimation(s);
            }
        } else {
            // A saved edit skips the shrink, because the result is a new bitmap. An unsaved exit
            // first undoes any rotation so the image shrinks back in its original orientation.
            if (!edited) {
                resetRotation();
                if (!emptyImage && sourceBitmap != null && clipView != null) {
                    float clipScale = clipView.m_scaleX;
                    float showImgW = sourceBitmap.getWidth() * clipScale;
                    float showImgH = sourceBitmap.getHeight() * clipScale;

                    float scaleImgX, scaleImgY, yOffset;

                    if (!orientationSwapped) {
                        // Shrink back to the size shown before entering
                        scaleImgX = imgShowWidth / showImgW;
                        scaleImgY = imgShowHeight / showImgH;
                        yOffset = imgShowTop;
                    } else {
                        // Fit the image into the area between topHeight and bottomHeight
                        int landRealHeight = ShareData.m_screenRealHeight - getCurrentNorthHeight() - topHeight - bottomHeight - getCurrentVirtualKeyHeight();
                        // Fits the image inside the full width and the swapped-area height. Width
                        // 1080 for a 2000-pixel image gives 0.54, and 1000 for a 1500-pixel height
                        // gives 0.667; the smaller ratio 0.54 yields 1080 by 810.
                        float landRatio = Math.min(
                                (float) ShareData.m_screenRealWidth / imgWidth,
                                (float) landRealHeight / imgHeight);
                        float landFullWidth = landRatio * imgWidth;
                        float landFullHeight = landRatio * imgHeight;

                        scaleImgX = landFullWidth / showImgW;
                        scaleImgY = landFullHeight / showImgH;

                        // Center the scaled image vertically in that area
                        yOffset = (landRealHeight - landFullHeight) / 2.0f;
                    }

                    AnimationSet s = new AnimationSet(true);
                    // Runs from the crop-state size to the target scale; fillAfter is false, so
                    // the view snaps back after 200 ms while the site takes over.
                    ScaleAnimation scaleAnim = new ScaleAnimation(1, scaleImgX, 1, scaleImgY,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    s.setFillAfter(false);
                    s.addAnimation(scaleAnim);

                    int realHeight = ShareData.m_screenRealHeight - getCurrentNorthHeight() - topBarHeight - bottomBarHeight - getCurrentVirtualKeyHeight();

                    if (orientationSwapped) {
                        // Shift from the centered position into the clip area
                        yOffset = yOffset - (realHeight - showImgH) / 2 * scaleImgY + (realHeight * scaleImgY - realHeight) / 2;
                    } else {
                        // Same formula as the entry animation, so the non-swapped exit ends
                        // exactly where the entry began.
                        yOffset = (realHeight * scaleImgY - realHeight) / 2 + (imgShowTop - (realHeight - showImgH) / 2 * scaleImgY);
                    }

                    TranslateAnimation transAnim = new TranslateAnimation(
                            Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, 0, Animation.ABSOLUTE, yOffset
                    );
                    s.addAnimation(transAnim);

                    s.setDuration(200);
                    clipView.startAnimation(s);
                }
            }

            // The bars fade out over 200 ms; only the bottom bar's listener reports the result, so
            // the hand-off happens once.
            AnimationUtils2.fadeAndSlide(topBar, 200,
                    1f, 0, 0, -ScreenScaleUtils.scaleByWidth1920Ratio(174), null);
            AnimationUtils2.fadeAndSlide(bottomBar, 200,
                    1f, 0, 0, ScreenScaleUtils.scaleByWidth1920Ratio(174),
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Without a site there is no one to report to, and the page is left as
                            // it is.
                            if (site == null) return;
                            HashMap<String, Object> result = new HashMap<>();
                            // A saved edit leaves through site.exitPage with the bitmap and path;
                            // otherwise site.enterPage gets only the false flag.
                            if (edited) {
                                result.put("key_is_edited", true);
                                result.put("key_edit_bmp", editedBitmap);
                                result.put("key_edit_path", editedPath);
                                site.exitPage(getContext(), result);
                            } else {
                                result.put("key_is_edited", false);
                                site.enterPage(getContext(), result);
                            }
                        }
                    });
        }
    }

    // -----------------------------------------------------------------------
    // Loading dialog
    // -----------------------------------------------------------------------
    private void showLoading(boolean show) {
        // The loading view is created on first use and reused. processing is set with it so that
        // touch interception and onBack follow its visibility.
        if (loadingDialog == null) {
            loadingDialog = new LoadingView(getContext(), this);
        }
        if (show) {
            processing = true;
            loadingDialog.show();
        } else {
            processing = false;
            loadingDialog.hide();
        }
    }

    // -----------------------------------------------------------------------
    // Tab switching
    // -----------------------------------------------------------------------
    private void setClipPageTab(String tag) {
        // Null or empty tags are ignored, and a tag matching no case leaves the tabs unchanged.
        if (TextUtils.isEmpty(tag)) return;

        switch (tag) {
            case TAB_CLIP:
                clipTab.applyState(true);
                rotationTab.applyState(false);
                flipTab.applyState(false);
                ratioList.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the hidden panels measured in the shared card, so switching tabs
                // does not shift the layout.
                rotationPanel.setVisibility(View.INVISIBLE);
                flipPanel.setVisibility(View.INVISIBLE);
                break;
            case TAB_ROTATION:
                clipTab.applyState(false);
                rotationTab.applyState(true);
                flipTab.applyState(false);
                ratioList.setVisibility(View.INVISIBLE);
                rotationPanel.setVisibility(View.VISIBLE);
                flipPanel.setVisibility(View.INVISIBLE);
                break;
            case TAB_FLIP:
                clipTab.applyState(false);
                rotationTab.applyState(false);
                flipTab.applyState(true);
                ratioList.setVisibility(View.INVISIBLE);
                rotationPanel.setVisibility(View.INVISIBLE);
                flipPanel.setVisibility(View.VISIBLE);
                break;
        }
    }
}
