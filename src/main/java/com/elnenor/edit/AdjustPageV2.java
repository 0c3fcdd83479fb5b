/*
 * Runs a photo adjustment page. Tapping an item in the bottom list opens its control: a value
 * slider, a row of tint ticks with a strength editor, or a list of blur effects. Each committed
 * value is written into one shared AdjustParams. Each render sends a copy of those params and the
 * source bitmap to a handler on a background thread, which replies through uiHandler: message
 * 10001 carries a preview and 12000 a saved result. Leaving the page plays an exit animation and
 * then passes the result to the site through a map.
 */
package com.elnenor.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.album.ui.TipDialog;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.adapter.EditRecyclerViewAdapter;
import com.elnenor.edit.adjust.SliderConfig;
import com.elnenor.edit.adjust.SliderType;
import com.elnenor.edit.adjust.SliderTypeFactory;
import com.elnenor.edit.adjust.SliderView;
import com.elnenor.edit.adjust.ValueChangeListener;
import com.elnenor.edit.overlay.ScaledBitmapView;
import com.elnenor.edit.overlay.resource.EditResourceCache;
import com.elnenor.edit.overlay.resource.EditResourceLoader;
import com.elnenor.edit.page.AdjustSite;
import com.elnenor.edit.widget.portrait.ImageProcessHandler;
import com.elnenor.edit.widget.portrait.ShapeProvider;
import com.elnenor.edit.widget.portrait.TickSeekBar;
import com.elnenor.utils.AnimationUtils2;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.ImageUtils2;
import com.elnenor.utils.LoadingView;
import com.elnenor.utils.MediaUtils;
import com.elnenor.utils.ScreenScaleUtils;

import app.blur.BlurEffects;
import app.blur.BlurMaskView;
import app.storage.AppPaths;
import app.theme.ThemeColors;

import java.io.File;
import java.util.HashMap;

/**
 * The single params instance holds every edit; applyValue and the listeners write into it, and
 * requestRender sends only copies of it, so edits made during a render never touch a task already
 * queued.
 */
public class AdjustPageV2 extends CommonPage<AdjustSite> {
    /**
     * Worker thread whose looper drives imageHandler; initImageHandler starts it and onClose quits
     * it, after which queued renders are no longer processed.
     */
    private HandlerThread handlerThread;
    private ImageProcessHandler imageHandler;
    /**
     * Receives results from the worker on the looper of the thread that ran initViews: 10001 for a
     * finished preview, 12000 for a finished, saved result.
     */
    private Handler uiHandler;

    /**
     * Holds edit strengths. applyValue writes most fields as signed values around zero. When every
     * field is zero and blurType is null, init() treats the page as unedited.
     */
    public static class AdjustParams {
        public int brightness;
        public int contrast;
        public int clarity;
        public int warmth;
        public int saturation;

        public int highlightHue;
        public int highlightAlpha;
        public int shadowHue;
        public int shadowAlpha;
        public int fade;
        public int highlight;
        public int shadow;
        public int vignette;

        public BlurType blurType;
        public int sharpness;
        public int grain;

        /**
         * Copies field by field. All fields are primitives or an enum constant, so the copy shares
         * no mutable state with the original and later UI edits cannot reach a task that holds it.
         */
        public AdjustParams copy() {
            AdjustParams param = new AdjustParams();
            param.brightness = this.brightness;
            param.contrast = this.contrast;
            param.clarity = this.clarity;
            param.warmth = this.warmth;
            param.saturation = this.saturation;
            param.highlightHue = this.highlightHue;
            param.highlightAlpha = this.highlightAlpha;
            param.shadowHue = this.shadowHue;
            param.shadowAlpha = this.shadowAlpha;
            param.fade = this.fade;
            param.highlight = this.highlight;
            param.shadow = this.shadow;
            param.vignette = this.vignette;
            param.blurType = this.blurType;
            param.sharpness = this.sharpness;
            param.grain = this.grain;
            return param;
        }
    }

    /**
     * Set in microEffectListener: effect type 0 selects 辐射 and type 1 selects 线状; any other type
     * leaves blurType null, which the page treats as no blur.
     */
    public static enum BlurType{
        辐射,
        线状,
    }

    private EditRecyclerViewAdapter.ItemEventListener itemClickListener;
    private AdjustParams params;
    /**
     * Number of strength steps for the tint items. applyValue divides by maxValue - 1, so with 13
     * a step of 0..12 maps to 0..100 alpha, e.g. step 6 gives 50.
     */
    private int maxValue;
    /**
     * Confirmed strength steps. The code pairs defaultShadowValue with highlightAlpha (item 5) and
     * defaultHighlightValue with shadowAlpha (item 6), in onViewClick, colorSeekListener and
     * applyValue alike.
     */
    private int defaultShadowValue;
    private int defaultHighlightValue;

    /**
     * Tint palettes for items 5 and 6. Tick 0 means no tint, and tick n (1..9) uses entry n - 1 in
     * applyValue, so a tick index past the array end changes nothing.
     */
    private int[] highlightColors;
    private int[] shadowColors;

    private SliderView valueBar;
    /**
     * Whenever valueBar is shown, the item's isEnabled() picks the config: normalConfig (0..12, no
     * sign) or alternateConfig (-6..6, signed).
     */
    private SliderConfig normalConfig;
    private SliderConfig alternateConfig;
    /**
     * Adapter id of the item whose panel is open, or -1 when none is open; 11 is the blur item,
     * and 5 and 6 are the tint items.
     */
    private int selectedIndex = -1;
    /**
     * Step last committed in the tint strength editor; it becomes a stored default only when
     * confirmText is tapped.
     */
    private int currentValue;
    /**
     * True while the tint strength editor is open. In that state applyValue sets alpha instead of
     * picking a hue for items 5 and 6, and valueChangeListener does not overwrite the item's
     * progress. The exit animation in animateLabel clears it when it ends.
     */
    private boolean dragging;

    private TipDialog abandonDialog;

    /**
     * currentBitmap is the untouched source and the input of every render; processedBitmap holds
     * the newest preview; editedBitmap holds the final result given to site.
     */
    private Bitmap currentBitmap;
    private Bitmap processedBitmap;
    private Bitmap editedBitmap;
    /**
     * picturePath is sent with each task as its input path; editedPath is set only after a saved
     * result arrives.
     */
    private String picturePath;
    private String editedPath;

    private FrameLayout topBar;
    private TextView titleText;
    private TextView cancelText;
    private TextView confirmText;
    private FrameLayout contentContainer;

    private ImageView backButton;
    private ImageView finishButton;
    private ImageView compareButton;
    private FrameLayout bottomPanel;

    private ScaledBitmapView previewView;

    private MicroEffectAdapter.OnEffectSelectedListener microEffectListener;
    private EditRecyclerViewAdapter adapter;
    /**
     * Heights of the top and bottom bars. Layout, the content height formula and the slide
     * distances in animateLabel all use them.
     */
    private int topBarHeight;
    private int bottomBarHeight;
    private RecyclerView typeRecycler;
    private RecyclerView subTypeRecycler;
    /**
     * Starts at 2, a type that microEffectListener maps to no BlurType, so blur stays off until an
     * effect of type 0 or 1 is picked.
     */
    private int blurMode = 2;
    private BlurMaskView blurView;
    /**
     * Position of the image in the caller's list; requestRender appends it, plus one, to saved
     * file names.
     */
    private int imagePosition;

    private ValueChangeListener<SliderView> valueChangeListener;
    private BlurMaskView.StatusListener blurStatusListener;
    private TickSeekBar colorSeekBar;
    private OnAnimationClickListener itemClickHandler;
    private TickSeekBar.OnTickChangeListener colorSeekListener;
    private FrameLayout confirmPanel;
    /**
     * Set by setProcessing while a render or blur job runs. While it is set, onBack is ignored and
     * both touch methods consume every event. It is volatile, so reads on any thread see the last
     * write.
     */
    private volatile boolean busy;
    /**
     * Only the 12000 reply sets this, and only when a saved file path came back; animatePanels
     * reads it to build the result map.
     */
    private boolean hasEdited; // 编辑结束标示
    private LoadingView mLoadingView;


    /**
     * Preloads the edit resources and prepares their cache before initViews builds any control
     * that uses them.
     */
    public AdjustPageV2(Context context, AdjustSite site) {
        super(context, site);

        EditResourceLoader.preload();
        EditResourceCache.prepare();
    }

    /**
     * 分发点击事件
     */
    private void onViewClick(View view) {
        // The top back button leaves at once through the exit animation, with no abandon dialog,
        // unlike onBack.
        if (view == backButton) {
            animatePanels(false);
        } else if (view == finishButton) {
            onFinishClick();
        } else if (view == cancelText) {
            // Cancel in the tint strength editor restores the alpha from the stored default step,
            // dropping the dragged value, then re-renders. shadow chooses which label the exit
            // animation shows.
            boolean shadow = true;
            if (params != null) {
                switch (selectedIndex) {
                    case 5:
                        // Converts a step to percent. With maxValue 13 and a stored step of 6: 6 *
                        // 100 / 12 = 50.
                        params.highlightAlpha = (int) (defaultShadowValue * 100f / (maxValue - 1));
                        shadow = false;
                        break;
                    case 6:
                        params.shadowAlpha = (int) (defaultHighlightValue * 100f / (maxValue - 1));
                        break;
                }
            }
            animateLabel(shadow, false);
            renderPreview();
        } else if (view == confirmText) {
            // Confirm keeps the dragged step as the stored default. The alpha was already applied
            // while dragging, so no render is requested here.
            boolean shadow = true;
            switch (selectedIndex) {
                case 5:
                    defaultShadowValue = currentValue;
                    shadow = false;
                    break;
                case 6:
                    defaultHighlightValue = currentValue;
                    break;
            }
            animateLabel(shadow, false);
        }
    }

    /**
     * 完成：有改动时生成并保存结果，否则直接退出
     */
    private void onFinishClick() {
        // Stops before any render when FileUtils2.checkStorageSpace fails for 20.
        if (!FileUtils2.checkStorageSpace(getContext(), 20, true)) {
            return;
        }
        // Renders and saves only when init() sees a change; with nothing edited the page just
        // closes, and the result map then holds key_is_edited false.
        if (init()) {
            requestRender(true);
        } else {
            animatePanels(false);
        }
    }

    /**
     * 刷新预览图
     */
    private void renderPreview() {
        requestRender(false);
    }

    /**
     * Builds the dialog once and reuses it. Confirm leaves without saving; cancel keeps the page
     * open.
     */
    private void showAbandonDialog() {
        if (abandonDialog == null) {
            abandonDialog = TipDialog.create(getContext(), 1);
            abandonDialog.setTipText(getContext().getString(R.string.make_sure_abandon_edit_pic));
            abandonDialog.setListener(new TipDialog.ClickListener() {
                @Override
                public void onConfirm(TipDialog dialog) {
                    animatePanels(false);
                }

                @Override
                public void onCancel2(TipDialog dialog) {

                }
            });
        }
        abandonDialog.show();
    }

    @Override
    public void initViews() {
        params = new AdjustParams();
        // Defaults: 13 steps, with both stored strengths at step 6, which is 50 percent alpha.
        maxValue = 13;
        defaultShadowValue = 6;
        defaultHighlightValue = 6;

        // Nine entries, as in shadowColors, so both tint items accept ticks 1 through 9.
        highlightColors = new int[]{
                -16777216,
                15131511,
                15121271,
                15103863,
                15371448,
                11958246,
                7832294,
                7852774,
                7857793
        };
        shadowColors = new int[]{
                -16777216,
                13091374,
                13077294,
                13053486,
                12861822,
                8728263,
                3030215,
                3058631,
                3065660
        };

        {
            // Configured only when the factory returns a SliderConfig; otherwise normalConfig
            // stays null.
            SliderType type = SliderTypeFactory.createType(0);
            if (type instanceof SliderConfig) {
                SliderConfig.ThumbStyle thumbStyle = new SliderConfig.ThumbStyle();
                thumbStyle.alignment = 0;
                thumbStyle.drawMode = 0;
                thumbStyle.shapeType = 0;


                SliderConfig.EndStyle endStyle = new SliderConfig.EndStyle();
                endStyle.fillMode = 0;
                endStyle.color = ThemeColors.getSoftGray();
                endStyle.size = ScreenScaleUtils.scaleByWidth1080(48);
                endStyle.styleType = 0;

                SliderConfig.TrackStyle trackStyle = new SliderConfig.TrackStyle();
                trackStyle.trackColors = new int[]{0xCCAAAAAA};
                trackStyle.trackColor = ThemeColors.getSoftGray();
                trackStyle.trackWidth = ScreenScaleUtils.scaleByWidth1920Ratio(5);

                SliderConfig.LabelStyle labelStyle = new SliderConfig.LabelStyle();
                labelStyle.labelGap = ScreenScaleUtils.scaleByWidth1920Ratio(15);
                labelStyle.labelSize = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10,
                        getResources().getDisplayMetrics());
                labelStyle.labelColor = 0xFF000000;

                SliderConfig config = (SliderConfig) type;
                config.thumbStyle = thumbStyle;
                config.endStyle = endStyle;
                config.trackStyle = trackStyle;
                config.labelStyle = labelStyle;
                // 设置刻度值范围
                config.minValue = 0.0f;
                // A range of 0..12 gives thirteen steps, the same count as maxValue.
                config.maxValue = 12.0f;

                config.initialValue = 0.0f;
                config.valueType = 0;

                // 设置两端留白
                config.padding = ScreenScaleUtils.scaleByWidth1080(90);

                config.offsetY = ScreenScaleUtils.scaleByWidth1920Ratio(14);

                // 是否显示轨道
                config.showTrackLine = true;

                config.showLabel = true;

                // 是否显示正负号
                config.showPlusSign = false;


                normalConfig = config;
            }
        }

        {
            // Differs from normalConfig only in a thumb of its own shape and size and in a signed
            // -6..6 range with a plus sign.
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
                trackStyle.trackColors = new int[]{0xCCAAAAAA};
                trackStyle.trackColor = ThemeColors.getSoftGray();
                trackStyle.trackWidth = ScreenScaleUtils.scaleByWidth1920Ratio(5);

                SliderConfig.LabelStyle labelStyle = new SliderConfig.LabelStyle();
                labelStyle.labelGap = ScreenScaleUtils.scaleByWidth1920Ratio(15);
                labelStyle.labelSize = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10,
                        getResources().getDisplayMetrics());
                labelStyle.labelColor = 0xFF000000;

                SliderConfig config = (SliderConfig) type;
                config.thumbStyle = thumbStyle;
                config.endStyle = endStyle;
                config.trackStyle = trackStyle;
                config.labelStyle = labelStyle;
                // 设置刻度值范围
                config.minValue = -6.0f;
                config.maxValue = 6.0f;

                config.initialValue = 0.0f;
                config.valueType = 0;

                // 设置两端留白
                config.padding = ScreenScaleUtils.scaleByWidth1080(90);

                config.offsetY = ScreenScaleUtils.scaleByWidth1920Ratio(14);

                // 是否显示轨道
                config.showTrackLine = true;

                config.showLabel = true;

                // 是否显示正负号
                config.showPlusSign = true;

                alternateConfig = config;
            }
        }

        // Bar heights are scaled once here; layout and animation code reuse them rather than
        // scaling again.
        topBarHeight = ScreenScaleUtils.scaleByHeight1920(132);
        bottomBarHeight = ScreenScaleUtils.scaleByHeight1920(348);

        initImageHandler();
        initListeners();
    }

    private void initImageHandler() {
        // The looper of this thread backs imageHandler, so each render runs off the UI thread, one
        // message at a time.
        handlerThread = new HandlerThread("image_thread");
        handlerThread.start();

        // A Handler built with a callback and no looper uses the current thread's looper;
        // returning false lets Handler.handleMessage see the message too.
        uiHandler = new Handler(message -> {
            switch (message.what) {
                // 预览图处理完成
                case 10001:
                    if (message.obj != null &&
                            message.obj instanceof ImageProcessHandler.AdjustTask) {
                        ImageProcessHandler.AdjustTask task =
                                (ImageProcessHandler.AdjustTask) message.obj;
                        processedBitmap = task.m_result;
                        // While the blur item is open, blurView owns the display, so the new
                        // preview is stored but not shown.
                        if (selectedIndex != 11) {
                            if (previewView != null) {
                                previewView.setVisibility(VISIBLE);
                                previewView.setBitmap(processedBitmap);
                                previewView.setUseOldBitmap(false);
                                previewView.refresh();
                            }
                            if (blurView != null) {
                                blurView.setVisibility(GONE);
                            }
                            if (compareButton != null) {
                                // Compare is offered only when some parameter differs from
                                // neutral.
                                compareButton.setVisibility(init() ? VISIBLE : GONE);
                            }
                        }
                    }
                    // Clears busy after every 10001 reply, even one with no task, so the loading
                    // view goes away.
                    setProcessing(false);
                    break;
                // 结果图处理并保存完成
                case 12000:
                    // Logs the current params before handling the saved result.
                    dumpParams(params);
                    if (message.obj != null &&
                            message.obj instanceof ImageProcessHandler.AdjustTask) {
                        ImageProcessHandler.AdjustTask task =
                                (ImageProcessHandler.AdjustTask) message.obj;

                        // Falls back to the last preview when the worker returned no bitmap.
                        if (task.m_result != null) {
                            editedBitmap = task.m_result;
                        } else if (processedBitmap != null) {
                            editedBitmap = processedBitmap;
                        }

                        // 有可用的结果图并且已成功保存到路径时，才标记为已编辑
                        if (editedBitmap != null && !editedBitmap.isRecycled() &&
                                task.m_saved && !TextUtils.isEmpty(task.m_outputPath)) {
                            editedPath = task.m_outputPath;
                            hasEdited = true;
                        }
                        setProcessing(false);
                        // Leaves the page; the end listener in animatePanels reports the result
                        // using hasEdited, editedBitmap and editedPath.
                        animatePanels(false);
                    }
                    break;
            }

            return false;
        });

        imageHandler = new ImageProcessHandler(handlerThread.getLooper(), getContext(), uiHandler);
    }

    private void initListeners() {
        // Commits the slider only when the finger lifts, so a drag queues one render, not one per
        // move. The cast truncates the value, e.g. 3.7 becomes 3.
        valueChangeListener = (adjustPanel, value, progress, event) -> {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            int intValue = (int) value;
            if (action == MotionEvent.ACTION_UP) {
                EditRecyclerViewAdapter adapter = this.adapter;
                // The index check keeps findItemById within the adapter's range; with no item open
                // (-1) the lift is ignored.
                if ((adapter != null) && (-1 < selectedIndex) && (selectedIndex < adapter.getItemCount())) {
                    EditRecyclerViewAdapter.AdjustItem data = adapter.findItemById(selectedIndex);
                    if (data != null) {
                        // While the strength editor is open the dragged step is not stored as the
                        // item's progress, so the item keeps its tint tick.
                        if (!dragging) {
                            data.setProgress(intValue);
                        }
                        applyValue(selectedIndex, intValue, data);
                        renderPreview();
                    }
                }
            }

        };

        // One touch listener for every button: onAnimationClick sends taps to onViewClick, and
        // onTouch and onRelease make compareButton a press-and-hold compare.
        itemClickHandler = new OnAnimationClickListener() {
            @Override
            public void onAnimationClick(View v) {
                onViewClick(v);
            }

            @Override
            public void onRelease(View v) {
                if (v == compareButton) {
                    // In blur mode previewView shows the original while the button is held, so
                    // blurView is hidden on press and shown again on release.
                    if (selectedIndex == 11) {
                        if (previewView != null) {
                            previewView.setUseOldBitmap(false);
                            previewView.setVisibility(GONE);
                            previewView.refresh();
                        }
                        if (blurView != null) {
                            blurView.setVisibility(VISIBLE);
                        }
                    } else {
                        if (previewView != null) {
                            previewView.setUseOldBitmap(false);
                            previewView.refresh();
                        }
                    }
                }
            }

            @Override
            public void onTouch(View v) {
                if (v == compareButton) {
                    if (selectedIndex == 11) {
                        // Holding compare shows the old bitmap; for the blur item previewView is
                        // brought forward over blurView.
                        if (previewView != null) {
                            previewView.setUseOldBitmap(true);
                            previewView.setVisibility(VISIBLE);
                            previewView.refresh();
                        }
                        if (blurView != null) {
                            blurView.setVisibility(GONE);
                        }
                    } else {
                        if (previewView != null) {
                            previewView.setUseOldBitmap(true);
                            previewView.refresh();
                        }
                    }
                }
            }
        };

        itemClickListener = new EditRecyclerViewAdapter.ItemEventListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Records a stat for the tapped item. Positions 0 to 13 match the cases in
                // applyValue.
                if (position == 0) {
                    onClickStat(R.string.编辑_亮度);
                } else if (position == 1) {
                    onClickStat(R.string.编辑_对比度);
                } else if (position == 2) {
                    onClickStat(R.string.编辑_清晰度);
                } else if (position == 3) {
                    onClickStat(R.string.编辑_暖色调);
                } else if (position == 4) {
                    onClickStat(R.string.编辑_饱和度);
                } else if (position == 5) {
                    onClickStat(R.string.编辑_高亮颜色);
                } else if (position == 6) {
                    onClickStat(R.string.编辑_阴影颜色);
                } else if (position == 7) {
                    onClickStat(R.string.编辑_淡化);
                } else if (position == 8) {
                    onClickStat(R.string.编辑_高光);
                } else if (position == 9) {
                    onClickStat(R.string.编辑_阴影);
                } else if (position == 10) {
                    onClickStat(R.string.编辑_暗角);
                } else if (position == 11) {
                    onClickStat(R.string.编辑_虚化);
                } else if (position == 12) {
                    onClickStat(R.string.编辑_锐度);
                } else if (position == 13) {
                    onClickStat(R.string.编辑_颗粒);
                }

                // The blur item toggles on the visibility of the sub list, not on selectedIndex. A
                // second tap hides the list and clears the highlight, but selectedIndex stays 11.
                if (position == 11) {
                    selectedIndex = position;

                    boolean visible = (subTypeRecycler != null) && (subTypeRecycler.getVisibility() == GONE);
                    if (adapter != null) {
                        adapter.setSelectedItem((visible ? selectedIndex : -1));
                    }
                    updateControlPanel((visible ? selectedIndex : -1));
                    animateTypeList(visible);
                } else {
                    // Tapping the open item again closes its panel. Example: with 3 open, tapping
                    // 3 sets selectedIndex to -1, and tapping 4 opens 4.
                    boolean visible = !(selectedIndex == position);
                    int lastIndex = selectedIndex;
                    selectedIndex = (visible ? position : -1);
                    if (adapter != null) {
                        adapter.setSelectedItem(selectedIndex);
                    }
                    updateControlPanel(selectedIndex);
                    animateTypeList(visible);
                    // Coming from the blur item, a fresh render brings back the preview that
                    // blurView had replaced; the 10001 reply shows it again now that selectedIndex
                    // is not 11.
                    if (visible && lastIndex == 11) {
                        renderPreview();
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        };

        microEffectListener = (effect, allEffects) -> {
            // Picking the type already active does nothing, which saves a redundant refresh.
            if ((effect == null) || (blurMode == effect.type) || (allEffects == null)) return;

            allEffects.clearSelection();
            effect.selected = true;
            int mode = effect.type;
            blurMode = mode;

            if (params != null) {
                // Resets, then maps the type. With any type other than 0 or 1, blurType stays
                // null, which hides the preview and the compare button.
                params.blurType = null;
                switch (mode) {
                    case 0:
                        params.blurType = BlurType.辐射;
                        break;
                    case 1:
                        params.blurType = BlurType.线状;
                        break;
                }
                if (params.blurType != null) {
                    if (previewView != null) previewView.setVisibility(VISIBLE);
                    if (compareButton != null) compareButton.setVisibility(VISIBLE);
                } else {
                    if (previewView != null) previewView.setVisibility(GONE);
                    if (compareButton != null) compareButton.setVisibility(GONE);
                }
            }
            if (blurView != null) {
                blurView.setMode(blurMode);
            }

            allEffects.notifyDataSetChanged();
        };

        new ShapeProvider() {};


        colorSeekListener = new TickSeekBar.OnTickChangeListener() {
            @Override
            public void onItemClicked(TickSeekBar seekBar, int position) {
                // Ignores taps when no valid item is open.
                if ((adapter == null) || (-1 >= selectedIndex || selectedIndex >= adapter.getItemCount()))
                    return;

                EditRecyclerViewAdapter.AdjustItem data = adapter.findItemById(selectedIndex);
                if (data == null || position == data.getValue()) return;

                // Tapping a tick opens the strength editor: it sets dragging, shows valueBar at
                // the stored step, and slides in the title and confirm panel. No hue is applied
                // here.
                dragging = true;
                boolean shadow = selectedIndex == 6;
                // Item 6 (shadow) starts from defaultHighlightValue and item 5 from
                // defaultShadowValue, as applyValue and onViewClick pair them.
                currentValue = shadow ? defaultHighlightValue : defaultShadowValue;
                int tValue = shadow ? defaultHighlightValue : defaultShadowValue;
                valueBar.setVisibility(VISIBLE);
                if (data.isEnabled()) {
                    valueBar.setConfig(normalConfig);
                } else {
                    valueBar.setConfig(alternateConfig);
                }
                valueBar.setSelectedValue(tValue);
                valueBar.refresh();

                animateLabel(shadow, true);
            }

            @Override
            public void onTouchAction(TickSeekBar seekBar, int position) {

            }

            @Override
            public void onIndexConfirmed(TickSeekBar seekBar, int position) {
                // Confirming a tick stores it as the item's progress and applies it. With dragging
                // false, applyValue treats it as a color pick, not a strength.
                if ((adapter == null) || (-1 >= selectedIndex || selectedIndex >= adapter.getItemCount()))
                    return;
                EditRecyclerViewAdapter.AdjustItem data = adapter.findItemById(selectedIndex);
                if (data == null) return;
                data.setProgress(position);
                applyValue(selectedIndex, position, data);
                renderPreview();
            }
        };
        // Blur work done inside blurView shows the loading view and blocks input, like a render.
        blurStatusListener = new BlurMaskView.StatusListener() {
            @Override
            public void onStart() {
                setProcessing(true);
            }

            @Override
            public void onEnd() {
                setProcessing(false);
            }
        };
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
        if (params != null) {
            // 基础信息
            Object picPath = params.get("key_current_show_picture_path");
            if (picPath != null && picPath instanceof String) {
                this.picturePath = (String) picPath;
            }
            Object picBitmap = params.get("key_current_show_bitmap");
            if (picBitmap != null && picBitmap instanceof Bitmap) {
                this.currentBitmap = (Bitmap) picBitmap;
            }
            Object imagePosition = params.get("key_current_show_image_position");
            if (imagePosition != null && imagePosition instanceof Integer) {
                this.imagePosition = (Integer) imagePosition;
            }

            if (currentBitmap == null) {
                // Decodes from picturePath only when the caller passed no bitmap; a null path or a
                // failed decode leaves currentBitmap null.
                int width = ScreenScaleUtils.scaleByHeight1920(1920);
                currentBitmap = ImageUtils2.decodeBitmap(getContext(),
                        picturePath, true, width);
            }
            if (currentBitmap != null) {
                // The preview starts as a mutable ARGB_8888 copy of the source, so the source
                // bitmap itself is not the one shown as the edited image.
                processedBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            params.clear();

        }

        if (previewView != null) {
            previewView.setOldBitmap(currentBitmap);
            previewView.setBitmap(processedBitmap);
            // Shows the original until the first render arrives.
            previewView.setUseOldBitmap(true);
            previewView.refresh();
        }
        if (blurView != null) {
            blurView.setBitmap(currentBitmap);
        }

        animatePanels(true);
    }

    /**
     * 点击系统返回键
     */
    @Override
    public void onBack() {
        // Back is ignored while busy, so a running save cannot be interrupted; when edits exist,
        // it asks before discarding them.
        if (busy) return;
        if (init()) {
            showAbandonDialog();
        } else {
            animatePanels(false);
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        if (blurView != null) {
            blurView.setBitmap(null);
        }

        if (previewView != null) {
            previewView.clearBitmaps();
        }

        // Drops pending messages, then releases the handler and quits the thread, so no queued
        // render runs after the page closes.
        if (imageHandler != null) {
            imageHandler.removeMessages(10005);
            imageHandler.removeMessages(10001);
            imageHandler.removeMessages(12000);
            imageHandler.release();
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }

        // Drops references to the source and preview bitmaps; the views were cleared above.
        currentBitmap = null;
        processedBitmap = null;

        BlurEffects.reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While busy, returning true intercepts and consumes every touch, so no child view gets
        // input during a render.
        return busy || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return busy || super.onTouchEvent(event);
    }

    /**
     * 按选中的调节项切换底部控制面板
     */
    private void updateControlPanel(int itemId) {
        // An out-of-range id, including -1, hides all three bottom controls and keeps compare only
        // when edits exist.
        if (adapter == null || (-1 >= itemId) || (itemId >= adapter.getItemCount())) {
            if (valueBar != null && subTypeRecycler != null && colorSeekBar != null) {
                if (compareButton != null) compareButton.setVisibility(init() ? VISIBLE : GONE);

                subTypeRecycler.setVisibility(View.GONE);
                colorSeekBar.setVisibility(View.GONE);
                valueBar.setVisibility(View.GONE);
            }

            return;
        }

        EditRecyclerViewAdapter.AdjustItem data = adapter.findItemById(itemId);
        if (data != null) {
            if (valueBar != null && subTypeRecycler != null && colorSeekBar != null) {
                // Three layouts: 11 shows blurView and the effect list; 5 and 6 show the tint
                // ticks; every other item shows valueBar.
                if (itemId == 11) {
                    if (previewView != null && blurView != null && currentBitmap != null) {
                        blurView.setBitmap(currentBitmap);
                        blurView.setMode(blurMode);
                        blurView.setVisibility(VISIBLE);

                        // previewView stays over blurView only when a blur type is chosen, so the
                        // blurred render is seen.
                        if (params != null && params.blurType != null) {
                            previewView.setVisibility(VISIBLE);
                        } else {
                            previewView.setVisibility(GONE);
                        }
                    }
                    if (compareButton != null) {
                        if (params != null && params.blurType != null) {
                            compareButton.setVisibility(VISIBLE);
                        } else {
                            compareButton.setVisibility(GONE);
                        }
                    }

                    subTypeRecycler.setVisibility(View.VISIBLE);
                    colorSeekBar.setVisibility(View.GONE);
                    valueBar.setVisibility(View.GONE);

                } else if (itemId == 5 || itemId == 6) {
                    if (blurView != null && previewView != null) {
                        blurView.setVisibility(GONE);
                        previewView.setVisibility(VISIBLE);
                    }
                    if (compareButton != null) compareButton.setVisibility(init() ? VISIBLE : GONE);

                    final boolean shadow = itemId == 6;
                    subTypeRecycler.setVisibility(View.GONE);
                    colorSeekBar.setVisibility(View.VISIBLE);
                    valueBar.setVisibility(View.GONE);

                    // Chooses the palette for the item and passes the item's group, value and
                    // progress to the tick bar with scaled sizes.
                    colorSeekBar.setColorList(shadow ? shadowColors : highlightColors);
                    colorSeekBar.setParams(data.getGroup(), data.getValue(), (int) data.getProgress(),
                            ScreenScaleUtils.scaleByWidth1080(49),
                            ScreenScaleUtils.scaleByWidth1080(49),
                            ScreenScaleUtils.scaleByHeight1920(8));
                    colorSeekBar.refresh();
                } else {
                    if (blurView != null && previewView != null) {
                        blurView.setVisibility(GONE);
                        previewView.setVisibility(VISIBLE);
                    }
                    if (compareButton != null) compareButton.setVisibility(init() ? VISIBLE : GONE);

                    subTypeRecycler.setVisibility(View.GONE);
                    colorSeekBar.setVisibility(View.GONE);
                    valueBar.setVisibility(View.VISIBLE);
                    if (data.isEnabled()) {
                        valueBar.setConfig(normalConfig);
                    } else {
                        valueBar.setConfig(alternateConfig);
                    }
                    // The slider reopens at the progress saved for the item.
                    valueBar.setSelectedValue(data.getProgress());
                    valueBar.refresh();

                }
            }
        }
    }

    private void animateTypeList(boolean visible) {
        RecyclerView recyclerView = typeRecycler;
        if ((recyclerView == null)) return;

        // visible slides the list from 0 to a scaled 55; false slides it back. The check skips the
        // animation when the list is already there, so repeated calls do not jump.
        int startY = (visible ? 0 : ScreenScaleUtils.scaleByHeight1920(55));
        int endY = (visible ? ScreenScaleUtils.scaleByHeight1920(55) : 0);

        if (
                (visible && (typeRecycler.getTranslationY() == 0))
                        || (!visible && (typeRecycler.getTranslationY() != 0))
        ) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(typeRecycler, "translationY",
                    new float[]{startY, endY});
            animator.setDuration(200L);
            animator.start();
        }
    }

    /**
     * Builds a task from a snapshot of params and the source bitmap. Only a save sets
     * m_isLocalFile and an output path; previews send null, and the reply comes back through
     * uiHandler.
     */
    private void requestRender(boolean saveToFile) {
        if (params == null || imageHandler == null) return;

        setProcessing(true);

        AdjustParams param = this.params.copy();
        ImageProcessHandler.AdjustTask adjustTask = new ImageProcessHandler.AdjustTask();

        adjustTask.m_image = currentBitmap;
        adjustTask.m_adjust = param;
        adjustTask.m_isLocalFile = saveToFile;
        adjustTask.m_inputPath = picturePath;
        // Example: with imagePosition 2, the file is <millis>_edit3.jpg in the edit folder. The
        // path is built every time but used only when saving.
        String path = AppPaths.getEditFolder() + File.separator + System.currentTimeMillis() + "_edit" + (imagePosition + 1) + ".jpg";
        if (!saveToFile) {
            adjustTask.m_outputPath = null;
        } else {
            adjustTask.m_outputPath = path;
        }

        Message message = imageHandler.obtainMessage();

        message.what = 10005;
        message.obj = adjustTask;
        imageHandler.sendMessage(message);
    }

    /**
     * Maps a tick position to a param. Most cases use (progress - value) * scale / (group - value
     * - 1), with value as zero. Example, brightness with group 13 and value 6: tick 9 gives 3 * 60
     * / 6 = 30, and tick 0 gives -6 * 50 / 6 = -50.
     */
    private void applyValue(int index, int progress, EditRecyclerViewAdapter.AdjustItem data) {
        if (params == null || data == null) return;

        switch (index) {
            case 10:
                progress = progress - data.getValue();
                // Vignette scale 80. The cast truncates toward zero: with divisor 6, tick value +
                // 1 gives 13, not 13.3.
                params.vignette = (int) (progress * 80f / ((data.getGroup() - data.getValue() - 1)));
                break;
            case 9:
                progress = progress - data.getValue();
                // Shadow uses scale 70 in both directions.
                params.shadow = (int) (progress * 70f / ((data.getGroup() - data.getValue() - 1)));
                break;

            case 8:
                progress = progress - data.getValue();
                // Highlight is asymmetric: the negative side reaches -100 and the positive side 60
                // at the end ticks.
                if (progress < 0) {
                    params.highlight = (int) (progress * 100f / ((data.getGroup() - data.getValue() - 1)));
                } else {
                    params.highlight = (int) (progress * 60f / ((data.getGroup() - data.getValue() - 1)));
                }
                break;

            case 7:
                progress = progress - data.getValue();
                // Fade scale 50. With divisor 6, one tick above zero gives 8, since 8.33 is
                // truncated.
                params.fade = (int) (progress * 50f / ((data.getGroup() - data.getValue() - 1)));
                break;

            case 6:
                // In the strength editor the position is a step: 0..12 becomes 0..100 alpha, and
                // currentValue keeps the step for confirm.
                if (dragging) {
                    params.shadowAlpha = (int) (progress * 100f / (maxValue - 1));
                    currentValue = progress;
                } else {
                    // Ticks 1..9 pick a palette entry; ticks past the palette change nothing.
                    if (shadowColors != null && progress - 1 >= 0 && progress - 1 < shadowColors.length) {
                        params.shadowHue = MediaUtils.parseColor(Integer.toHexString(shadowColors[progress - 1]));
                        // A hue picked while alpha is still 0 gets the stored default strength, so
                        // the tint is visible at once, 50 with the default step of 6.
                        if (params.shadowAlpha == 0) { //未设置强度时使用默认强度
                            params.shadowAlpha = (int) (defaultHighlightValue * 100f / (maxValue - 1));

                        }
                    } else if (progress == 0) {//当前是 无色
                        params.shadowHue = 0;
                        params.shadowAlpha = 0;
                    }
                }


                break;

            // Same rules as item 6, but on highlightHue and highlightAlpha with
            // defaultShadowValue.
            case 5:
                if (dragging) {
                    params.highlightAlpha = (int) (progress * 100f / (maxValue - 1));
                    currentValue = progress;
                } else {
                    if (highlightColors != null && progress - 1 >= 0 && progress - 1 < highlightColors.length) {
                        params.highlightHue = MediaUtils.parseColor(Integer.toHexString(highlightColors[progress - 1]));
                        if (params.highlightAlpha == 0) { //未设置强度时使用默认强度
                            params.highlightAlpha = (int) (defaultShadowValue * 100f / (maxValue - 1));

                        }
                    } else if (progress == 0) {
                        params.highlightHue = 0;
                        params.highlightAlpha = 0;

                    }
                }


                break;

            case 4:
                progress = progress - data.getValue();
                // Saturation is asymmetric: -100 at the low end, +40 at the high end.
                if (progress < 0) {
                    params.saturation = (int) (progress * 100f / ((data.getGroup() - data.getValue() - 1)));
                } else {
                    params.saturation = (int) (progress * 40f / ((data.getGroup() - data.getValue() - 1)));
                }
                break;

            case 3:
                progress = progress - data.getValue();
                // Warmth reaches -60 on the cool side and +70 on the warm side.
                if (progress < 0) {
                    params.warmth = (int) (progress * 60f / ((data.getGroup() - data.getValue() - 1)));
                } else {
                    params.warmth = (int) (progress * 70f / ((data.getGroup() - data.getValue() - 1)));
                }
                break;

            case 2:
                progress = progress - data.getValue();
                // Clarity and contrast are symmetric, with scales 50 and 100.
                params.clarity = (int) (progress * 50f / ((data.getGroup() - data.getValue() - 1)));
                break;

            case 1:
                progress = progress - data.getValue();
                params.contrast = (int) (progress * 100f / ((data.getGroup() - data.getValue() - 1)));
                break;

            case 0:
                progress = progress - data.getValue();
                // Brightness reaches -50 below zero and +60 above it.
                if (progress < 0) {
                    params.brightness = (int) (progress * 50f / ((data.getGroup() - data.getValue() - 1)));
                } else {
                    params.brightness = (int) (progress * 60f / ((data.getGroup() - data.getValue() - 1)));
                }
                break;


            case 12:
                progress = progress - data.getValue();
                // Sharpness scale 100 and grain scale 60, both symmetric.
                params.sharpness = (int) (progress * 100f / ((data.getGroup() - data.getValue() - 1)));
                break;

            case 13:
                progress = progress - data.getValue();
                params.grain = (int) (progress * 60f / ((data.getGroup() - data.getValue() - 1)));
                break;

            default:
                break;
        }
    }

    /**
     * Returns true when any param differs from neutral. A tint counts only when both its hue and
     * its alpha are nonzero, so a picked hue at strength 0 still reads as unedited. Null params
     * give false.
     */
    private boolean init() {
        //判断非初始化的信号值
        if (this.params != null) {
            return !(this.params.brightness == 0 && this.params.contrast == 0 &&
                    this.params.clarity == 0 && this.params.warmth == 0 &&
                    this.params.saturation == 0 && (this.params.highlightHue == 0 || this.params.highlightAlpha == 0) &&
                    (this.params.shadowHue == 0 || this.params.shadowAlpha == 0) && this.params.fade == 0 &&
                    this.params.highlight == 0 && this.params.shadow == 0 &&
                    this.params.vignette == 0 && this.params.sharpness == 0 &&
                    this.params.grain == 0 && this.params.blurType == null);
        }

        return false;
    }

    /**
     * Entering fades and slides both bars in over 100 ms from a scaled 174 offset; leaving takes
     * 150 ms, and when the bottom panel's exit ends the result goes to site.
     */
    private void animatePanels(boolean enter) {
        if (enter) {
            AnimationUtils2.fadeAndSlide(topBar, 100L, 0f, 1f,
                    -ScreenScaleUtils.scaleByHeight1920(174), 0f, null);
            AnimationUtils2.fadeAndSlide(bottomPanel, 100L, 0f, 1f,
                    ScreenScaleUtils.scaleByHeight1920(174), 0f, null);
        } else {
            AnimationUtils2.fadeAndSlide(topBar, 150L, 1f, 0f,
                    0f, -ScreenScaleUtils.scaleByHeight1920(174), null);
            AnimationUtils2.fadeAndSlide(bottomPanel, 150L, 1f, 0f,
                    0f, ScreenScaleUtils.scaleByHeight1920(174),
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (site != null) {
                                HashMap<String, Object> map = new HashMap<>();
                                // The bitmap and path are sent only when a save succeeded and the
                                // bitmap is not recycled; otherwise the site sees key_is_edited
                                // false.
                                if (hasEdited) {
                                    if (editedBitmap != null && !editedBitmap.isRecycled()) {
                                        map.put("key_is_edited", true);
                                        map.put("key_edit_bmp", editedBitmap);
                                        map.put("key_edit_path", editedPath);
                                    } else {
                                        map.put("key_is_edited", false);
                                    }
                                } else {
                                    map.put("key_is_edited", false);
                                }

                                site.open(getContext(), map);
                            }
                        }
                    });
        }
    }

    /**
     * Creates the LoadingView on first use with this page as its parent; the busy flag and the
     * loading view always change together.
     */
    private void setProcessing(boolean busy) {
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(getContext(), this);
        }
        if (busy) {
            this.busy = true;
            mLoadingView.show();
        } else {
            this.busy = false;
            mLoadingView.hide();
        }
    }

    @Override
    public void layoutNormal(Context context, float pageRatio, boolean hasNotch, int statusHeight, int navBarHeight) {
        if (contentContainer != null) {
            ViewGroup.LayoutParams params = contentContainer.getLayoutParams(); // 获取布局参数

            int availableHeight = ShareData.m_screenRealHeight - statusHeight - topBarHeight - bottomBarHeight - navBarHeight;
            params.height = availableHeight;
            contentContainer.setLayoutParams(params);

        }
    }

    @Override
    public void layoutFullScreen(Context context, float pageRatio, boolean hasNotch, int statusHeight, int navBarHeight) {
        setBackgroundColor(ThemeColors.getWhite());
        setPadding(0, statusHeight, 0, 0);
        //顶部bar
        topBar = new FrameLayout(context);
        {
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    topBarHeight);
            addView(topBar, flp);

            backButton = new ImageView(context);
            ThemeColors.applyBlackTint(getContext(), backButton);
            backButton.setOnTouchListener(itemClickHandler);
            backButton.setImageResource(R.drawable.ic_back);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ScreenScaleUtils.scaleByWidth1080(132),
                    ScreenScaleUtils.scaleByWidth1080(132)
            );
            lp.gravity = Gravity.CENTER_VERTICAL;
            topBar.addView(backButton, lp);

            TextView textView = new TextView(context);
            textView.setText(getResources().getString(R.string.edit_edit));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            textView.setTextColor(ThemeColors.getBlack());
            textView.setGravity(Gravity.CENTER);
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            topBar.addView(textView, lp);

            finishButton = new ImageView(context);
            ThemeColors.applyBlackTint(getContext(), finishButton);
            finishButton.setOnTouchListener(itemClickHandler);
            finishButton.setImageResource(R.drawable.ic_finish);
            lp = new FrameLayout.LayoutParams(
                    ScreenScaleUtils.scaleByWidth1080(132),
                    ScreenScaleUtils.scaleByWidth1080(132)
            );
            lp.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
            lp.rightMargin = ScreenScaleUtils.scaleByWidth1080(28);
            topBar.addView(finishButton, lp);

            //mid
            titleText = new TextView(context);
            // Clickable, so taps on the title while it is shown do not reach the buttons under it.
            titleText.setClickable(true);
            titleText.setLongClickable(true);
            titleText.setBackgroundColor(ThemeColors.getWhite());
            titleText.setVisibility(View.GONE);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            titleText.setTextColor(ThemeColors.getBlack());
            titleText.setGravity(Gravity.CENTER);
            flp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    topBarHeight);
            topBar.addView(titleText, flp);
        }

        // Same height formula as layoutNormal; the top margin below places the content under the
        // top bar.
        int contentPageHeight = ShareData.m_screenRealHeight - statusHeight - topBarHeight - bottomBarHeight - navBarHeight;
        //内容
        contentContainer = new FrameLayout(context);
        {
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    contentPageHeight);
            flp.topMargin = topBarHeight;
            addView(contentContainer, flp);

            //图片操作显示
            previewView = new ScaledBitmapView(context);
            {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                contentContainer.addView(previewView, lp);
            }
            //虚化
            blurView = new BlurMaskView(context);
            {
                blurView.setVisibility(GONE);
                // blurView reports its own jobs through blurStatusListener, which drives the busy
                // state.
                blurView.setStatusListener(blurStatusListener);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                contentContainer.addView(blurView, lp);
            }
        }


        //底部操作面板
        bottomPanel = new FrameLayout(context);
        {
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    bottomBarHeight);
            flp.gravity = Gravity.BOTTOM;

            addView(bottomPanel, flp);

            //滑条
            valueBar = new SliderView(context);
            {
                // valueBar commits through valueChangeListener only on finger lift.
                valueBar.setValueChangeListener(valueChangeListener);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenScaleUtils.scaleByHeight1920(180));
                bottomPanel.addView(valueBar, lp);
            }

            //滑条2
            colorSeekBar = new TickSeekBar(context);
            {
                colorSeekBar.setVisibility(GONE);
                colorSeekBar.setColorList(highlightColors);
                colorSeekBar.setSeekBarChangeListener(colorSeekListener);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenScaleUtils.scaleByHeight1920(180));
                bottomPanel.addView(colorSeekBar, lp);
            }


            //编辑模式列表
            typeRecycler = new RecyclerView(context);
            {
                ((SimpleItemAnimator) typeRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
                typeRecycler.getItemAnimator().setChangeDuration(0);
                typeRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
                typeRecycler.setLayoutManager(new LinearLayoutManager(getContext(),
                        OrientationHelper.HORIZONTAL, false));
                typeRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(
                            Rect outRect, View view,
                            RecyclerView parent, RecyclerView.State state) {
                        // Items get a scaled 70 gap on the left, the first item only 36, and the
                        // last item an extra 36 on the right, so the row has even edges.
                        int itemCount = parent.getAdapter().getItemCount();

                        int left = ScreenScaleUtils.scaleByWidth1080(70);
                        int position = parent.getChildAdapterPosition(view);
                        int right = 0;

                        if (position == 0) {
                            left = ScreenScaleUtils.scaleByWidth1080(36);
                        } else if (position == itemCount - 1) {
                            right = ScreenScaleUtils.scaleByWidth1080(36);
                        }

                        outRect.set(left, 0, right, 0);
                    }
                });

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenScaleUtils.scaleByHeight1920(150));
                lp.gravity = Gravity.CENTER;
                bottomPanel.addView(typeRecycler, lp);

                adapter = new EditRecyclerViewAdapter(getContext(), appUserMode, 1);
                adapter.setOnItemClickListener(itemClickListener);
                typeRecycler.setAdapter(adapter);
            }


            //二级列表
            subTypeRecycler = new RecyclerView(context);
            {
                subTypeRecycler.setVisibility(GONE);
                subTypeRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
                ((SimpleItemAnimator) subTypeRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
                subTypeRecycler.getItemAnimator().setChangeDuration(0);
                subTypeRecycler.setLayoutManager(new LinearLayoutManager(getContext(),
                        OrientationHelper.HORIZONTAL, false));

                subTypeRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(
                            Rect outRect, View view,
                            RecyclerView parent, RecyclerView.State state) {
                        // Effects get a scaled 136 gap to the left, except the first, which gets
                        // none.
                        int left = ScreenScaleUtils.scaleByWidth1080(136);

                        if (parent.getChildAdapterPosition(view) == 0) {
                            left = 0;
                        }

                        outRect.set(left, 0, 0, 0);
                    }
                });

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ScreenScaleUtils.scaleByHeight1920(185));

                lp.gravity = Gravity.CENTER_HORIZONTAL;
                bottomPanel.addView(subTypeRecycler, lp);

                // This local adapter is the effect list, a different object from the adapter field
                // for the item list.
                MicroEffectAdapter adapter = new MicroEffectAdapter();
                adapter.setOnEffectSelectedListener(microEffectListener);
                subTypeRecycler.setAdapter(adapter);
            }

            confirmPanel = new FrameLayout(context);
            {
                // Clickable, so the confirm panel takes taps that would otherwise reach the lists
                // below it.
                confirmPanel.setClickable(true);
                confirmPanel.setLongClickable(true);
                confirmPanel.setBackgroundColor(ThemeColors.getWhite());
                confirmPanel.setVisibility(View.GONE);

                FrameLayout.LayoutParams confirmLp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenScaleUtils.scaleByHeight1920(188));
                confirmLp.gravity = Gravity.BOTTOM;

                bottomPanel.addView(confirmPanel, confirmLp);

                //取消
                cancelText = new TextView(context);
                cancelText.setOnTouchListener(itemClickHandler);
                cancelText.setTextColor(ColorUtils.setAlphaComponent(ThemeColors.getBlack(), 127));
                cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                cancelText.setText(R.string.beauty_inside_page_cancel);
                cancelText.setGravity(Gravity.CENTER);
                {

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            ScreenScaleUtils.scaleByWidth1080(200),
                            ScreenScaleUtils.scaleByHeight1920(120)
                    );
                    lp.topMargin = ScreenScaleUtils.scaleByHeight1920(66);
                    lp.leftMargin = ScreenScaleUtils.scaleByWidth1080(170);
                    confirmPanel.addView(cancelText, lp);
                }

                //确认
                confirmText = new TextView(context);
                confirmText.setOnTouchListener(itemClickHandler);
                confirmText.setTextColor(ThemeColors.getBlack());
                confirmText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                confirmText.setText(R.string.beauty_inside_page_confirm);
                confirmText.setGravity(Gravity.CENTER);
                {

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            ScreenScaleUtils.scaleByWidth1080(200),
                            ScreenScaleUtils.scaleByHeight1920(120)
                    );
                    lp.gravity = Gravity.END;
                    lp.topMargin = ScreenScaleUtils.scaleByHeight1920(66);
                    lp.rightMargin = ScreenScaleUtils.scaleByWidth1080(170);
                    confirmPanel.addView(confirmText, lp);
                }
            }
        }

        //对比
        compareButton = new ImageView(context);
        {
            compareButton.setOnTouchListener(itemClickHandler);
            compareButton.setVisibility(View.GONE);
            compareButton.setImageResource(R.drawable.beauty_compare);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            flp.gravity = Gravity.BOTTOM;
            // Pinned above the bottom panel at a scaled 400 from the bottom.
            flp.bottomMargin = ScreenScaleUtils.scaleByHeight1920(400);
            flp.leftMargin = ScreenScaleUtils.scaleByWidth1080(34);

            addView(compareButton, flp);
        }
    }

    /**
     * Slides titleText down over the top bar and confirmPanel up over the bottom bar when enter is
     * true, and back when false, over 300 ms. The tick bar is hidden during entry and shown again
     * when the exit starts.
     */
    private void animateLabel(boolean shadow, final boolean enter) {
        if ((confirmPanel == null) || (titleText == null)) return;
        titleText.setText(shadow ?
                getResources().getString(R.string.edit_adjust_shadow_color) :
                getResources().getString(R.string.edit_adjust_highlight_color));

        titleText.setVisibility(View.VISIBLE);
        confirmPanel.setVisibility(View.VISIBLE);
        if (colorSeekBar != null) { colorSeekBar.setVisibility(View.GONE); }

        // With a notch the title also hides behind the status bar. Example: bar 132 and status 80
        // give an offset of -212.
        int hiddenTop = ShareData.m_HasNotch ? -ShareData.m_realStatusBarHeight - topBarHeight : -topBarHeight;
        int topFrom = (enter ? hiddenTop : 0);
        int topTo = (enter ? 0 : hiddenTop);

        int bottomFrom = (enter ? bottomBarHeight : 0);
        int bottomTo = (enter ? 0 : bottomBarHeight);

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator topAnim = ObjectAnimator.ofFloat(titleText, "translationY", new float[]{topFrom, topTo});
        ObjectAnimator bottomAnim = ObjectAnimator.ofFloat(confirmPanel, "translationY", new float[]{bottomFrom, bottomTo});
        animatorSet.playTogether(new Animator[]{topAnim, bottomAnim});
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!enter) {
                    if (titleText != null) {
                        titleText.setVisibility(View.GONE);
                    }
                    if (confirmPanel != null) {
                        confirmPanel.setVisibility(View.GONE);
                    }

                    // Ends strength editing only after the exit finishes, so taps during the
                    // animation still count as strength changes.
                    dragging = false;
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                if (!enter) {
                    if (colorSeekBar != null) {
                        colorSeekBar.setVisibility(View.VISIBLE);
                    }
                    if (valueBar != null) {
                        valueBar.setVisibility(View.GONE);
                    }
                }
            }
        });
        animatorSet.setDuration(300L);
        animatorSet.start();
    }

    private void dumpParams(AdjustParams params) {
        if (params == null) {
            return;
        }

        int brightness = params.brightness; //亮度
        int contrast = params.contrast;//对比度
        int clarity = params.clarity;  //清晰度
        int warmth = params.warmth;    //暖色调
        int saturation = params.saturation;  //饱和度
        int fade = params.fade;              //淡化
        int highlight = params.highlight;    //高光
        int shadow = params.shadow;     //阴影
        int vignette = params.vignette; //暗角
        int sharpness = params.sharpness;  //锐度
        int grain = params.grain;          //颗粒
    }

}
