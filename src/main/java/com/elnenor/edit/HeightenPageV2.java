/*
 * Shows a portrait image on a canvas, lets the user stretch or compress it vertically with a
 * slider, and returns the edited result to the caller. SetData stores the incoming bitmap and the
 * previous page's display geometry, shows the bitmap at once, and plays the enter animation. When
 * that animation ends, a task goes to ImageProcessHandler on the "img_thread" looper, and its
 * 10001 reply installs the processed bitmap on the canvas. Slider changes become pixel offsets on
 * HeightenAdjustView, and edge states clamp the slider. Finish exports and saves a JPEG on a
 * worker thread, then the exit animation passes a result map to site.open; initViews must run
 * before layoutFullScreen because the listeners, bar heights and slider config it attaches are
 * built there.
 */
package com.elnenor.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.album.OnOffImageView;
import com.elnenor.album.ui.TipDialog;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.adjust.SliderConfig;
import com.elnenor.edit.adjust.SliderType;
import com.elnenor.edit.adjust.SliderTypeFactory;
import com.elnenor.edit.adjust.SliderView;
import com.elnenor.edit.adjust.ValueChangeListener;
import com.elnenor.edit.overlay.heighten.HeightenAdjustView;
import com.elnenor.edit.page.HeightenSite;
import com.elnenor.edit.widget.portrait.ImageProcessHandler;
import com.elnenor.resource.ResListUtils;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.AnimationUtils2;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.LoadingView;
import com.elnenor.utils.MainHandler;
import com.elnenor.utils.ScreenScaleUtils;

import app.storage.AppPaths;
import app.theme.ThemeColors;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 人像增高编辑页面。
 *
 * <ul>
 *   <li>顶部工具栏：返回按钮、标签按钮、完成按钮</li>
 *   <li>中央画布：展示图片并进行增高调整</li>
 *   <li>底部控制栏：对比按钮、提示文字、重置按钮、增高拖动条</li>
 * </ul>
 */
public class HeightenPageV2 extends CommonPage<HeightenSite> {
    /** 画布区域控件：展示图片和调整区域 */
    private volatile HeightenAdjustView imageEditView;
    /** 标签按钮 */
    private LinearLayout labelLayout;
    /** 返回按钮：不保存直接退出 */
    private ImageView backButton;
    /** 对比按钮：按住显示原图 */
    private ImageView compareButton;
    /** 重置按钮：恢复滑块和图像到原始状态 */
    private OnOffImageView resetButton;
    /** 完成按钮：保存编辑结果并关闭 */
    private ImageView finishButton;

    /** 增高强度拖动条 */
    private SliderView heightenView;
    /** 顶部工具栏容器，包含返回、标签和完成按钮 */
    private FrameLayout topBar;
    /** 底部工具栏容器，包含对比、重置按钮和拖动条 */
    private FrameLayout bottomBar;

    /** 图片处理的后台工作线程 */
    private HandlerThread imageThread;

    /** 接收后台线程处理结果的处理器 */
    private Handler imageHandler;

    /** 在后台线程执行图片处理的处理器 */
    private ImageProcessHandler imageProcessor;

    /** 异步操作时的加载对话框 */
    private LoadingView loadingDialog;

    /** 拉伸到极限时显示的提示文字 */
    private TextView hintText;

    /** 加载期间锁定输入（true = 不允许触摸） */
    private boolean inputLocked;

    /** 收到新图片数据后为 true，直到首次处理结果返回 */
    private boolean needsRefresh;

    /** 上一页图片的显示宽度 */
    private float showWidth;
    /** 上一页图片的显示高度 */
    private float showHeight;
    /** 原始图片宽度 */
    private int imageWidth;
    /** 原始图片高度 */
    private int imageHeight;
    /** 上一页图片显示区域的顶部偏移 */
    private float showTop;
    /** 调用方传入的顶部高度 */
    private int topHeight;
    /** 调用方传入的底部高度 */
    private int bottomHeight;
    /** 顶部工具栏高度（像素） */
    private int topBarHeight;
    /** 底部工具栏高度（像素） */
    private int bottomBarHeight;

    /** 为 true 表示没有传入图片显示位置信息，不执行图片转场动画 */
    private boolean isEmptyData;
    /** 布局切换标记，每次 layoutNormal 时翻转 */
    private boolean isLayoutSwapped;
    /** 为 true 表示点击完成时存在编辑，需要输出结果 */
    private boolean isEdited;

    /** 为 true 表示正在触摸画布，此时忽略按钮点击 */
    private boolean touching;

    /** 应用增高后的最终位图 */
    private Bitmap editedBitmap;
    /** 编辑结果图片的保存路径 */
    private String editedPath;

    /** 来自调用方的输入参数：当前显示的图片位图 */
    private Bitmap currentBitmap;
    /** 来自调用方的输入参数：当前显示的图片文件路径 */
    private String currentPicturePath;

    /** 画布触摸与提交回调 */
    private HeightenAdjustView.OnAdjustListener touchListener;
    /** 通用点击监听器，处理所有按钮的按下、释放和点击事件 */
    private OnAnimationClickListener clickListener;
    /** 滑块值变化监听器：处理拖动调整图片高度、边界限制和 UI 更新 */
    private ValueChangeListener<SliderView> valueChangeListener;

    /** 增高滑块配置 */
    private SliderConfig heightenConfig;

    /** 放弃编辑确认对话框 */
    private TipDialog abandonDialog;

    /**
     * 创建增高页面。
     *
     * @param context 用于资源访问的上下文
     * @param site    管理导航到/从此页面的 Site
     */
    public HeightenPageV2(Context context, HeightenSite site) {
        super(context, site);
    }

    /**
     * 初始化后台线程和图片处理管道。
     *
     * <p>创建一个名为 "img_thread" 的 HandlerThread 和一个接收处理结果的 Handler，
     * 结果就绪时将位图应用到画布并隐藏加载对话框。
     */
    private void init() {
        // A Handler built from a callback alone binds to the looper of the thread that runs init,
        // so results land on that thread; the view calls and setLoading below expect it to be the
        // UI thread.
        imageHandler = new Handler(msg -> {
            // 10001：后台处理完成
            if (msg != null && msg.what == 10001) {
                // The reply carries the same ImageTask object that was sent, with the result
                // bitmap filled into m_result.
                Object obj = msg.obj;
                if (obj != null && obj instanceof ImageProcessHandler.ImageTask) {
                    Bitmap outputBitmap = ((ImageProcessHandler.ImageTask) obj).m_result;
                    // A missing or recycled result leaves the canvas as it is, but the loading
                    // overlay is still hidden below.
                    if (imageEditView != null && outputBitmap != null && !outputBitmap.isRecycled()) {
                        imageEditView.setBitmap(outputBitmap);
                        // Only the first result after SetData becomes the compare and reset
                        // baseline via setOldBmp and reveals the handles. Later results only
                        // replace the displayed bitmap.
                        if (needsRefresh) {
                            imageEditView.setOldBmp(outputBitmap);
                            imageEditView.setHandlesHidden(false);
                            needsRefresh = false;
                        }
                        // The processed bitmap may have a different size from the one shown
                        // before, so the canvas is measured again.
                        imageEditView.requestLayout();
                    }
                }
                // Runs for every 10001 message, including ones with no usable bitmap, so the input
                // lock from setLoading(true) is always released.
                setLoading(false);
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        });
        imageThread = new HandlerThread("img_thread");
        // The thread must be started before getLooper is called; on a thread that was never
        // started getLooper returns null, and the processor would have no looper.
        imageThread.start();
        imageProcessor = new ImageProcessHandler(imageThread.getLooper(), getContext(), imageHandler);
    }

    /**
     * 创建画布触摸监听、按钮点击监听和滑块值变化监听。
     */
    private void initListeners() {
        touchListener = new HeightenAdjustView.OnAdjustListener() {
            @Override
            public void onTouch(MotionEvent event) {
                // ACTION_MASK strips the pointer index bits, so multi-touch actions such as
                // ACTION_POINTER_DOWN match their constants.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // 触摸画布期间锁定拖动条
                        if (heightenView != null) heightenView.setEventLock(true);
                        // touching makes the button listener ignore clicks, press and release
                        // while a finger is on the canvas.
                        touching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    // A second finger coming down counts as the end of the touch here: the slider
                    // is unlocked and button events are accepted again.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (heightenView != null) heightenView.setEventLock(false);
                        touching = false;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCommit() {
                // After the canvas commits, the slider goes back to 0 as the new baseline. isReset
                // is false, so any touch limits set by edge clamping are kept.
                setSliderValue(0f, false);
            }
        };

        clickListener = new OnAnimationClickListener() {
            @Override
            public void onAnimationClick(View v) {
                // 触摸画布期间忽略按钮点击
                if (touching) return;

                if (v == labelLayout) {
                    openShapeEditor();
                } else if (v == backButton) {
                    // 返回：不保存直接退出
                    animatePage(false);
                } else if (v == finishButton) {
                    // isEdited is only ever set to true in this page, so once any change has
                    // reached Finish it stays true.
                    if (imageEditView != null && !imageEditView.isOriginal()) {
                        isEdited = true;
                    }

                    if (isEdited) {
                        // 存在编辑——在后台线程导出并保存结果图，然后关闭页面
                        setLoading(true);
                        // Encoding runs on a plain thread so the UI stays responsive. The loading
                        // overlay locks input until the post below clears it.
                        new Thread(() -> {
                            if (imageEditView != null) {
                                // editedBitmap and editedPath are written on this worker thread
                                // and read later by the exit animation callback on the main
                                // thread.
                                editedBitmap = imageEditView.getOutPutBmp();
                                if (editedBitmap != null && !editedBitmap.isRecycled()) {
                                    // The file name uses the current time in milliseconds plus
                                    // "_edit.jpg" inside the app's edit folder.
                                    editedPath = AppPaths.getEditFolder()
                                            + File.separator + System.currentTimeMillis() + "_edit.jpg";
                                    // Written at JPEG quality 100. If the file does not exist
                                    // afterwards, the exit callback reports key_is_edited as
                                    // false.
                                    ImageUtils.WriteJpg(editedBitmap, 100, editedPath);
                                }
                            }
                            // Hiding the loader and starting the exit animation must happen on the
                            // UI thread, so they are posted back once saving is done.
                            MainHandler.post(() -> {
                                setLoading(false);
                                animatePage(false);
                            });
                        }).start();
                    } else {
                        // 未进行编辑——不做任何修改就关闭页面
                        animatePage(false);
                    }
                } else if (v == resetButton && ((OnOffImageView) v).isOn()) {
                    resetButton.setOnOffState(false);
                    setCompareVisible(false);
                    // isReset true also clears the slider's touch limits, which edge clamping may
                    // have set.
                    setSliderValue(0f, true);
                    if (hintText != null) {
                        hintText.setText("");
                        hintText.setVisibility(View.GONE);
                    }

                    if (imageEditView != null) {
                        // reset restores the canvas state, and redraw makes the restored image
                        // visible straight away.
                        imageEditView.reset();
                        imageEditView.redraw();
                    }
                }
            }

            @Override
            public void onRelease(View v) {
                if (touching) return;
                // Releasing the compare button shows the edited bitmap again. Pressing it, in
                // onTouch below, shows the baseline bitmap.
                if (v == compareButton && imageEditView != null) {
                    // 对比按键弹起——恢复编辑后图片
                    imageEditView.setShowOldBitmap(false);
                    imageEditView.redraw();
                }
            }

            @Override
            public void onTouch(View v) {
                if (touching) return;
                if (v == compareButton && imageEditView != null) {
                    // 对比按键按住——显示原图
                    imageEditView.setShowOldBitmap(true);
                    imageEditView.redraw();
                }
            }
        };

        // Maps the slider value to a vertical offset. changeValue = currentValue / maxValue lies
        // in -1..1 for the -6..6 config, and offset = adjustable height × 0.2 × changeValue. With
        // an adjustable height of 1000 and a value of 3, changeValue is 0.5 and the offset is 100
        // px. An edge state clamps the slider back to the offset the canvas really applied.
        valueChangeListener = (slider, currentValue, lastValue, event) -> {
            // When the value has not changed, or there is no slider config, no offset is applied.
            // The handle visibility and redraw at the end still run for every event.
            if (heightenConfig != null && lastValue != currentValue) {
                float changeValue = currentValue * 1f / heightenConfig.maxValue;

                if (imageEditView != null) {
                    float step = imageEditView.getCurrentAdjustableHeight();
                    // The int cast truncates toward zero, so small values on a short image can
                    // give an offset of 0.
                    int offset = (int) (step * 0.2f * changeValue);
                    // The edge state is queried with the same offset before setOffset applies it.
                    // setOffset returns the movement it actually applied, which can be smaller
                    // than the offset requested.
                    int state = imageEditView.getEdgeState(offset);
                    int moveY = imageEditView.setOffset(offset);
                    if (state == 1) {
                        // 已拉伸到最大高度，限制滑块上限
                        float value = moveY / step / 0.2f * heightenConfig.maxValue;
                        // Rounds half-up to one decimal, so for example 2.3999 becomes 2.4,
                        // matching the slider's one-decimal values.
                        value = new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        slider.setCanTouchMaxValue(value);
                        setSliderValue(value, false);
                        if (hintText != null) {
                            hintText.setText(ResListUtils.getStringFormat(getContext(), R.string.stretched_to_maximum_height));
                            hintText.setVisibility(VISIBLE);
                        }
                    } else if (state == 2) {
                        // 已压缩到最小高度，限制滑块下限
                        float value = moveY / step / 0.2f * heightenConfig.maxValue;
                        value = new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        slider.setCanTouchMinValue(value);
                        setSliderValue(value, false);
                        if (hintText != null) {
                            hintText.setText(ResListUtils.getStringFormat(getContext(), R.string.stretched_to_minimum_height));
                            hintText.setVisibility(VISIBLE);
                        }
                    } else {
                        if (hintText != null) {
                            hintText.setText("");
                            hintText.setVisibility(GONE);
                        }
                        // Away from both edges, any earlier clamp is lifted so the full range can
                        // be dragged again.
                        slider.clearTouchLimits();
                    }
                    // The reset and compare buttons are enabled only while the image differs from
                    // the original.
                    if (resetButton != null) {
                        resetButton.setOnOffState(!imageEditView.isOriginal());
                    }
                    setCompareVisible(!imageEditView.isOriginal());
                }
            }

            //根据触摸事件控制图片重绘行为
            if (imageEditView != null) {
                // Every action other than ACTION_UP, including ACTION_CANCEL, leaves the handles
                // hidden.
                boolean bUp = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
                //拖动中隐藏控制点，抬起后显示
                imageEditView.setHandlesHidden(!bUp);
                //重绘
                imageEditView.redraw();
            }
        };
    }

    /**
     * 放弃编辑确认对话框
     */
    private void showAbandonDialog() {
        // The dialog is built once on first use and reused for later back presses.
        if (abandonDialog == null) {
            abandonDialog = TipDialog.create(getContext(), 1);
            abandonDialog.setTipText(getContext().getString(R.string.make_sure_abandon_edit_pic));
            abandonDialog.setListener(new TipDialog.ClickListener() {
                @Override
                public void onConfirm(TipDialog dialog) {
                    // Confirming leaves without saving. The exit animation then reports
                    // key_is_edited as false unless Finish had already set isEdited.
                    animatePage(false);
                }

                @Override
                public void onCancel2(TipDialog dialog) {

                }
            });
        }
        // Cancelling does nothing in the listener above, so the page stays open with its edits.
        abandonDialog.show();
    }

    /**
     * 通过 Site 打开标签对应的页面。
     */
    private void openShapeEditor() {
        // Opens a page through site.openCrop with a single-entry map whose key_fasesShape value is
        // the page's own label text.
        java.util.HashMap<String, Object> inData = new java.util.HashMap<>();
        inData.put("key_fasesShape", "增高");
        site.openCrop(getContext(), inData);
    }

    // ==================== 生命周期 ====================

    /**
     * 初始化尺寸、后台处理、监听器和增高滑块配置。
     */
    @Override
    public void initViews() {
        // Bar heights are scaled from a 1920-pixel reference height. The same two values are used
        // by layoutFullScreen, layoutNormal and animatePage to work out the canvas height.
        topBarHeight = ScreenScaleUtils.scaleByHeight1920(132);
        bottomBarHeight = ScreenScaleUtils.scaleByHeight1920(348);

        // init starts the worker thread and reply handler. initListeners then builds the listeners
        // that layoutFullScreen attaches to the views.
        init();
        initListeners();

        // 构建增高滑块配置（-6～+6）
        SliderType type = SliderTypeFactory.createType(0);
        if (type instanceof SliderConfig) {
            SliderConfig.ThumbStyle thumbStyle = new SliderConfig.ThumbStyle();
            thumbStyle.alignment = 1;
            thumbStyle.drawMode = 0;
            thumbStyle.color = ThemeColors.getSoftGray();
            thumbStyle.shapeType = 2;
            thumbStyle.width = ScreenScaleUtils.scaleByWidth1080(6);
            thumbStyle.height = ScreenScaleUtils.scaleByWidth1920Ratio(18);

            SliderConfig.EndStyle endStyle = new SliderConfig.EndStyle();
            endStyle.fillMode = 0;
            endStyle.color = ThemeColors.getSoftGray();
            endStyle.size = ScreenScaleUtils.scaleByWidth1080(48);
            endStyle.styleType = 0;

            SliderConfig.TrackStyle trackStyle = new SliderConfig.TrackStyle();
            trackStyle.trackColors = new int[]{0xccaaaaaa};
            trackStyle.trackColor = ThemeColors.getSoftGray();
            trackStyle.trackWidth = ScreenScaleUtils.scaleByWidth1920Ratio(5);

            SliderConfig.LabelStyle labelStyle = new SliderConfig.LabelStyle();
            labelStyle.labelGap = ScreenScaleUtils.scaleByWidth1920Ratio(15);
            labelStyle.labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
            labelStyle.labelColor = 0xff000000;

            SliderConfig config = (SliderConfig) type;
            config.thumbStyle = thumbStyle;
            config.endStyle = endStyle;
            config.trackStyle = trackStyle;
            config.labelStyle = labelStyle;

            // The symmetric range -6..6 is what lets value / maxValue in the listener give -1..1,
            // with 0 meaning no change.
            config.minValue = -6f;
            config.maxValue = 6f;
            config.initialValue = 0f;
            config.valueType = 1;
            config.padding = ScreenScaleUtils.scaleByWidth1080(90);
            config.offsetY = ScreenScaleUtils.scaleByWidth1920Ratio(14);
            config.showTrackLine = true;
            config.showLabel = true;
            config.showPlusSign = true;

            heightenConfig = config;
        }
    }

    /**
     * 接收图片路径、位图及上一页的显示位置信息，设置画布图片并播放入场动画。
     */
    @Override
    public void SetData(HashMap<String, Object> inDatas) {
        // Each entry is taken only when it has the expected type. Missing or mistyped keys keep
        // the field's earlier value, which is zero for a fresh page.
        if (inDatas != null) {
            Object data = inDatas.get("key_current_show_picture_path");
            if (data != null && data instanceof String) {
                currentPicturePath = (String) data;
            }

            data = inDatas.get("key_current_show_bitmap");
            if (data != null && data instanceof Bitmap) {
                currentBitmap = (Bitmap) data;
            }

            data = inDatas.get("imgShowW");
            if (data != null && data instanceof Float) {
                showWidth = (float) data;
            }

            data = inDatas.get("imgShowH");
            if (data != null && data instanceof Float) {
                showHeight = (float) data;
            }

            data = inDatas.get("imgW");
            if (data != null && data instanceof Integer) {
                imageWidth = (int) data;
            }

            data = inDatas.get("imgH");
            if (data != null && data instanceof Integer) {
                imageHeight = (int) data;
            }

            data = inDatas.get("imgShowTop");
            if (data != null && data instanceof Float) {
                showTop = (float) data;
            }

            data = inDatas.get("topHeight");
            if (data != null && data instanceof Integer) {
                topHeight = (int) data;
            }

            data = inDatas.get("bottomHeight");
            if (data != null && data instanceof Integer) {
                bottomHeight = (int) data;
            }

            // If every geometry value is zero, there is no previous position to animate from. The
            // image transitions are skipped, and processing starts after the toolbar enter
            // animation instead. Nothing in this page sets isEmptyData back to false.
            if (showWidth == 0 && showHeight == 0 && showTop == 0f &&
                    imageWidth == 0 && imageHeight == 0 && bottomHeight == 0 && topHeight == 0) {
                isEmptyData = true;
            }

            // 标记需要刷新页面数据呈现图片
            needsRefresh = true;
        }

        // The incoming bitmap is shown as both the current and the baseline image until processing
        // replies. Handles stay hidden until then.
        if (imageEditView != null) {
            imageEditView.setOldBmp(currentBitmap);
            imageEditView.setBitmap(currentBitmap);
            imageEditView.setHandlesHidden(true);
            imageEditView.requestLayout();
        }

        // The enter animation runs even when inDatas is null; with needsRefresh false, no
        // processing request is then sent.
        animatePage(true);
    }

    /**
     * 处理返回键。
     *
     * <p>加载中或等待数据刷新时忽略；存在编辑时弹出放弃确认框，否则直接退出。
     */
    @Override
    public void onBack() {
        // Back is ignored until the first processed result arrives and while the loading overlay
        // is showing. This prevents exiting during processing or saving.
        if (!needsRefresh && (loadingDialog == null || !loadingDialog.isShowing())) {
            if (imageEditView != null && !imageEditView.isOriginal()) {
                showAbandonDialog();
            } else {
                animatePage(false);
            }
        }
    }

    /**
     * 释放拖动条、后台处理器和线程。
     */
    @Override
    public void onClose() {
        // The parent's close runs first. Then the slider, the processor and the worker looper are
        // released.
        super.onClose();

        if (heightenView != null) {
            heightenView.recycle();
        }

        // 释放后台线程和处理器资源
        if (imageProcessor != null) imageProcessor.release();
        // quit stops the worker looper, and tasks still queued on it are dropped without being
        // processed.
        if (imageThread != null) imageThread.quit();
    }

    /**
     * 在加载期间拦截触摸事件。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While inputLocked is true, every touch is taken by this page, so its children receive no
        // touches during loading.
        return inputLocked || super.onInterceptTouchEvent(ev);
    }

    /**
     * The compare button is removed from layout rather than just hidden, so it takes no space
     * while there is no edit.
     */
    private void setCompareVisible(boolean visible) {
        if (compareButton != null) {
            compareButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // ==================== UI 动画 ====================

    /**
     * 为页面顶部和底部工具栏及画布制作入场/退场动画。
     *
     * <p>入场：工具栏滑入并淡入，图片从上一页位置缩放平移到画布。
     * 退场：未编辑时图片缩放平移回上一页位置，工具栏滑出并渐隐，结束后通过 Site 返回结果。
     *
     * @param isIn true 表示入场动画，false 表示退场动画
     */
    private void animatePage(boolean isIn) {
        // Enter: the bars slide in, and unless isEmptyData is set, the canvas scales and moves
        // from where the previous page showed the image. Exit: the canvas may animate back, then
        // the bars slide out and their end callback returns the result.
        if (isIn) {
            // — 进入：从两侧滑入工具栏并淡入 —
            AnimationUtils2.fadeAndSlide(topBar, 100, 0, 1, -ScreenScaleUtils.scaleByHeight1920(174), 0, null);
            AnimationUtils2.fadeAndSlide(bottomBar, 100, 0, 1, ScreenScaleUtils.scaleByHeight1920(174), 0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 没有显示位置信息时，工具栏入场后直接开始处理
                    if (isEmptyData && needsRefresh) {
                        setLoading(true);
                        requestImageLoad(currentPicturePath);
                    }
                }
            });

            if (!isEmptyData && needsRefresh && imageEditView != null) {
                //计算画布可用高度
                int currentNorthHeight = getCurrentNorthHeight();
                int currentVirtualKeyHeight = getCurrentVirtualKeyHeight();
                // Canvas height is the real screen height minus the notch, both bars and the
                // virtual keys. For example, 2000 − 100 − 132 − 348 − 0 = 1420 px.
                int adjustHeight = ShareData.m_screenRealHeight - currentNorthHeight - topBarHeight - bottomBarHeight - currentVirtualKeyHeight;

                // The returned point is used as the image's fitted width and height inside the
                // screen-wide canvas of adjustHeight.
                Point point = imageEditView.getFitSize(ShareData.m_screenRealWidth, adjustHeight);
                int viewWidth = point.x;
                int viewHeight = point.y;

                // 生成图片从上一页显示位置进入的放缩和平移动画
                float scaleX = showWidth / viewWidth;
                float scaleY = showHeight / viewHeight;

                float transX = 0;
                // The scale pivots on the view centre. This moves the canvas top down by
                // (adjustHeight − adjustHeight·scaleY)/2, which the last term cancels, and the
                // image's centring gap shrinks to (adjustHeight − viewHeight)/2·scaleY. With
                // adjustHeight 1400, viewHeight 1000, scaleY 0.5 and showTop 300, transY = 300 −
                // 100 − 350 = −150, and the scaled image top lands at 350 + 100 − 150 = 300.
                float transY = showTop - (adjustHeight - viewHeight) / 2.0f * scaleY + (adjustHeight * scaleY - adjustHeight) / 2.0f;

                //生成组合动画
                AnimationSet animationSet = new AnimationSet(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(scaleX, 1, scaleY, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // fillAfter keeps the end state. On enter that is the identity transform, and on
                // exit it keeps the image at the previous page's position until the page closes.
                animationSet.setFillAfter(true);
                animationSet.addAnimation(scaleAnimation);
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.ABSOLUTE, transX,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, transY,
                        Animation.ABSOLUTE, 0);
                animationSet.addAnimation(translateAnimation);
                animationSet.setDuration(300);

                //设置动画回调监听
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //入场动画结束后开始处理图片
                        if (!isEmptyData && needsRefresh) {
                            setLoading(true);
                            if (imageEditView != null) {
                                imageEditView.setHandlesHidden(false);
                                imageEditView.redraw();
                            }
                            requestImageLoad(currentPicturePath);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                //开始动画
                imageEditView.startAnimation(animationSet);
            }
        } else {
            // — 退出：未编辑时图片回到上一页显示位置，然后滑出工具栏 —
            if (!isEdited && !isEmptyData && imageEditView != null && imageEditView.isOriginal()) {
                imageEditView.setShowOldBitmap(true);
                imageEditView.redraw();

                // 计算画布可用高度及图片在画布中的尺寸
                int currentNorthHeight = getCurrentNorthHeight();
                int currentVirtualKeyHeight = getCurrentVirtualKeyHeight();
                int adjustHeight = ShareData.m_screenRealHeight - currentNorthHeight - topBarHeight - bottomBarHeight - currentVirtualKeyHeight;
                Point point = imageEditView.getFitSize(ShareData.m_screenRealWidth, adjustHeight);
                int viewWidth = point.x;
                int viewHeight = point.y;

                float targetTop;
                float scaleX;
                float scaleY;

                // The layout flag decides the target. If it is false, the stored geometry is used
                // directly. If it is true, the fit is recomputed from the previous page's top and
                // bottom heights.
                if (!isLayoutSwapped) {
                    // 使用上一页传入的显示位置及尺寸
                    targetTop = showTop;
                    scaleX = showWidth / viewWidth;
                    scaleY = showHeight / viewHeight;
                } else {
                    // 按上一页的顶部/底部高度重新计算图片适配后的显示尺寸
                    int prevHeight = ShareData.m_screenRealHeight - getCurrentNorthHeight() - topHeight - bottomHeight
                            - getCurrentVirtualKeyHeight();
                    // Fits the image into the screen width and the previous page's area, taking
                    // the smaller scale. With width 1080, an image of 3000×4000 and prevHeight
                    // 1600, the scales are 0.36 and 0.4, so the image shows at 1080×1440 with
                    // targetTop (1600 − 1440)/2 = 80.
                    float xScale = ShareData.m_screenRealWidth * 1.0f / imageWidth;
                    float prevAreaHeight = prevHeight;
                    float minScale = Math.min(xScale, 1.0f * prevAreaHeight / imageHeight);
                    float prevShowWidth = imageWidth * minScale;
                    float prevShowHeight = imageHeight * minScale;
                    scaleX = prevShowWidth / viewWidth;
                    scaleY = prevShowHeight / viewHeight;
                    targetTop = (prevAreaHeight - prevShowHeight) / 2.0f;
                }

                AnimationSet animationSet = new AnimationSet(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1, scaleX, 1, scaleY,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.setFillAfter(true);
                animationSet.addAnimation(scaleAnimation);

                float centerOffset = (adjustHeight - viewHeight) / 2.0f;
                // Same pivot correction as on enter, now used as the end translation so that the
                // scaled image top lands on targetTop.
                float transY = (adjustHeight * scaleY - adjustHeight) / 2.0f + (targetTop - centerOffset * scaleY);
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, transY);
                animationSet.addAnimation(translateAnimation);
                animationSet.setDuration(200);

                //开始动画
                imageEditView.startAnimation(animationSet);
            }

            // 开始执行页面退场
            AnimationUtils2.fadeAndSlide(topBar, 230, 1, 0, 0, -ScreenScaleUtils.scaleByHeight1920(174), null);
            // The result is sent only after the bottom bar finishes sliding out, so the previous
            // page receives it once this page is visually gone.
            AnimationUtils2.fadeAndSlide(bottomBar, 230, 1, 0, 0, ScreenScaleUtils.scaleByHeight1920(174), new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (site != null) {
                        HashMap<String, Object> outDatas = new HashMap<>();

                        // key_is_edited is true only when an edit was saved, the bitmap is still
                        // alive and the file exists on disk. In that case the bitmap and path are
                        // included as well.
                        if (isEdited) {
                            if (editedBitmap != null && !editedBitmap.isRecycled() && FileUtils2.isFile2(editedPath)) {
                                outDatas.put("key_is_edited", true);
                                outDatas.put("key_edit_bmp", editedBitmap);
                                outDatas.put("key_edit_path", editedPath);
                            } else {
                                outDatas.put("key_is_edited", false);
                            }
                        } else {
                            outDatas.put("key_is_edited", false);
                        }
                        site.open(getContext(), outDatas);
                    }
                }
            });
        }
    }

    // ==================== 加载屏幕 ====================

    /**
     * 显示或隐藏加载覆盖层；加载期间拦截触摸事件。
     *
     * @param isLoading true 显示加载动画，false 隐藏
     */
    private void setLoading(boolean isLoading) {
        //首次使用时初始化加载控件
        if (loadingDialog == null) {
            // The loading view is created on first use with this page as its host.
            loadingDialog = new LoadingView(getContext(), this);
        }

        // The inputLocked flag set here is what onInterceptTouchEvent reads to block touches.
        if (isLoading) {
            //锁定输入控制
            inputLocked = true;
            //显示加载动画
            loadingDialog.show();
        } else {
            //解除输入锁定
            inputLocked = false;
            //隐藏加载动画
            loadingDialog.hide();
        }
    }

    // ==================== 图片处理 ====================

    /**
     * 将图片处理请求发送到后台线程，结果通过 UI Handler 异步返回。
     *
     * @param picturePath 图片文件路径
     */
    private void requestImageLoad(String picturePath) {
        if (imageProcessor != null) {
            Message msg = imageProcessor.obtainMessage();
            // A LandmarkTask carrying only the image path is sent as message 10006. The
            // processor's reply is handled by the 10001 branch in init.
            ImageProcessHandler.ImageTask task = new ImageProcessHandler.LandmarkTask();
            task.m_imagePath = picturePath;
            msg.what = 10006;
            msg.obj = task;

            imageProcessor.sendMessage(msg);
        }
    }

    // ==================== 布局 ====================

    /**
     * 根据新的顶部和底部偏移调整画布高度。
     */
    @Override
    public void layoutNormal(Context context, float screenRatio, boolean hasNotch, int northHeight, int virtualKeyHeight) {
        // Resize the image editor to account for the variable bottom bar height
        if (imageEditView != null) {
            // The canvas is resized with the same height formula as in layoutFullScreen, using the
            // new notch and virtual-key heights.
            ViewGroup.LayoutParams params = imageEditView.getLayoutParams();
            params.height = ShareData.m_screenRealHeight - northHeight - topBarHeight - bottomBarHeight - virtualKeyHeight;
            imageEditView.setLayoutParams(params);
        }

        // 翻转布局状态，退场动画据此选择目标位置的计算方式
        isLayoutSwapped = !isLayoutSwapped;
    }

    /**
     * 构建此页面的视图层次结构：顶部工具栏、画布和底部工具栏。
     */
    @Override
    public void layoutFullScreen(Context context, float screenRatio, boolean hasNotch, int northHeight, int virtualKeyHeight) {
        // Builds the whole view tree. The top padding moves every child down by northHeight, and
        // the canvas and bars are sized from the heights computed in initViews.
        setBackgroundColor(ThemeColors.getWhite());
        // The top padding shifts every child down by northHeight.
        setPadding(0, northHeight, 0, 0);

        // — 顶部栏 —
        topBar = new FrameLayout(context);
        FrameLayout.LayoutParams topBarParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, topBarHeight);
        addView(topBar, topBarParams);

        // 返回按钮
        backButton = new ImageView(context);
        ThemeColors.applyBlackTint(getContext(), backButton);
        backButton.setImageResource(R.drawable.ic_back);
        backButton.setOnTouchListener(clickListener);
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(
                ScreenScaleUtils.scaleByWidth1080(132), ScreenScaleUtils.scaleByWidth1080(132));
        backParams.gravity = Gravity.CENTER_VERTICAL;
        topBar.addView(backButton, backParams);

        // 标签按钮
        labelLayout = new LinearLayout(context);
        labelLayout.setOrientation(LinearLayout.HORIZONTAL);
        labelLayout.setOnTouchListener(clickListener);

        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        labelParams.gravity = Gravity.CENTER;
        topBar.addView(labelLayout, labelParams);

        // 灯泡图标
        ImageView labelIcon = new ImageView(context);
        ThemeColors.applyBlackTint(getContext(), labelIcon);
        labelIcon.setImageResource(R.drawable.ic_light);
        LinearLayout.LayoutParams labelIconParams = new LinearLayout.LayoutParams(
                ScreenScaleUtils.scaleByWidth1080(46), ScreenScaleUtils.scaleByWidth1080(46));
        labelIconParams.gravity = Gravity.CENTER_VERTICAL;
        labelLayout.addView(labelIcon, labelIconParams);

        // 标签文字：根据用户模式选择文案
        TextView labelText = new TextView(context);
        // The label text depends on the stored user mode: one string for female and another for
        // every other mode.
        labelText.setText(context.getString(SettingStorage.getAppUserMode() == AppUserMode.female ? R.string.edit_heighten : R.string.edit_heighten_male));
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        labelText.setTextColor(ThemeColors.getBlack());
        labelText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams labelTextParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        labelTextParams.leftMargin = ScreenScaleUtils.scaleByWidth1080(12);
        labelLayout.addView(labelText, labelTextParams);

        // 箭头图标
        ImageView arrowIcon = new ImageView(context);
        ThemeColors.applyBlackTint(getContext(), arrowIcon);
        arrowIcon.setImageResource(R.drawable.ic_arrow);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                ScreenScaleUtils.scaleByWidth1080(46), ScreenScaleUtils.scaleByWidth1080(46));
        arrowParams.leftMargin = ScreenScaleUtils.scaleByWidth1080(12);
        arrowParams.gravity = Gravity.CENTER_VERTICAL;
        labelLayout.addView(arrowIcon, arrowParams);

        // 完成按钮
        finishButton = new ImageView(context);
        ThemeColors.applyBlackTint(getContext(), finishButton);
        finishButton.setImageResource(R.drawable.ic_finish);
        finishButton.setOnTouchListener(clickListener);
        FrameLayout.LayoutParams finishParams = new FrameLayout.LayoutParams(
                ScreenScaleUtils.scaleByWidth1080(132), ScreenScaleUtils.scaleByWidth1080(132));
        finishParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        finishParams.rightMargin = ScreenScaleUtils.scaleByWidth1080(28);
        topBar.addView(finishButton, finishParams);

        //计算画布高度
        int adjustHeight = ShareData.m_screenRealHeight - northHeight - topBarHeight - bottomBarHeight - virtualKeyHeight;

        // — 画布区域 —
        imageEditView = new HeightenAdjustView(context);
        imageEditView.setListener(touchListener);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, adjustHeight);
        // 画布放在顶部栏下方
        imageParams.topMargin = topBarHeight;
        addView(imageEditView, imageParams);

        // — 底部栏 —
        bottomBar = new FrameLayout(context);
        FrameLayout.LayoutParams bottomBarParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, bottomBarHeight);
        bottomBarParams.gravity = Gravity.BOTTOM;
        addView(bottomBar, bottomBarParams);

        // 对比按钮
        compareButton = new ImageView(context);
        compareButton.setOnTouchListener(clickListener);
        // The compare button starts hidden. The slider listener shows it once the image differs
        // from the original.
        compareButton.setVisibility(GONE);
        compareButton.setImageResource(R.drawable.beauty_compare);
        FrameLayout.LayoutParams compareParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        compareParams.leftMargin = ScreenScaleUtils.scaleByWidth1080(40);
        compareParams.topMargin = ScreenScaleUtils.scaleByHeight1920(30);
        bottomBar.addView(compareButton, compareParams);

        hintText = new TextView(context);
        hintText.setVisibility(GONE);
        hintText.setBackgroundColor(0xffffffff);
        hintText.setTextColor(ColorUtils.setAlphaComponent(0xff000000, 178));
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintParams.topMargin = ScreenScaleUtils.scaleByHeight1920(56);
        hintParams.gravity = Gravity.CENTER_HORIZONTAL;
        bottomBar.addView(hintText, hintParams);

        // 重置按钮
        resetButton = new OnOffImageView(context, 0xff, 0x4c);
        ThemeColors.applyBlackTint(getContext(), resetButton);
        resetButton.setOnTouchListener(clickListener);
        // Reset starts off. Taps are ignored until an edit turns it on.
        resetButton.setOnOffState(false);
        resetButton.setImageResource(R.drawable.ic_reset);
        FrameLayout.LayoutParams reset = new FrameLayout.LayoutParams(
                ScreenScaleUtils.scaleByWidth1080(84), ScreenScaleUtils.scaleByWidth1080(84));
        reset.gravity = Gravity.END;
        reset.rightMargin = ScreenScaleUtils.scaleByWidth1080(40);
        reset.topMargin = ScreenScaleUtils.scaleByHeight1920(30);
        bottomBar.addView(resetButton, reset);

        // 增高拖动条
        heightenView = new SliderView(context);
        heightenView.setConfig(heightenConfig);
        // This is the listener that turns slider moves into canvas offsets, edge clamps and button
        // state updates.
        heightenView.setValueChangeListener(valueChangeListener);
        FrameLayout.LayoutParams heightenParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByHeight1920(200));
        heightenParams.gravity = Gravity.BOTTOM;
        heightenParams.bottomMargin = ScreenScaleUtils.scaleByHeight1920(30);
        bottomBar.addView(heightenView, heightenParams);
    }

    /**
     * Moves the slider without changing the image. isReset true also lifts any clamp limits, and
     * refresh redraws the slider.
     */
    private void setSliderValue(float value, boolean isReset) {
        if (heightenView != null) {
            heightenView.setSelectedValue(value);
            if (isReset) {
                heightenView.clearTouchLimits();
            }
            heightenView.refresh();
        }
    }

}
