/*
 * Shows face-shape items as a horizontal list of groups and, when an item is chosen, configures a
 * slider for it and slides both views into place. initData must run before initView: it builds the
 * listeners and the adapter, and initView hands the list view to that adapter. A list click
 * reaches the item listener's handleItemSelect. That method reads the current and default shape
 * data, picks one of two slider configs through showSeekBar and calls animatePanels. Slider drags
 * flow back through valueListener into updateSeekBar, which forwards each value to the panel
 * callback and locks list touches until the gesture ends. The slider's Integer tag (17 or 18)
 * records which config it carries. Each view's translationY, 0 or its offset, records where the
 * panels sit.
 */
package com.elnenor.camera.beautyShape.recycler.shapeframe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.recycleview.ListItemDecoration;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.beauty.data.BeautyDefaults;
import com.elnenor.beauty.data.FaceShapeParams;
import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.beauty.data.IShapeDataImpl;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.data.ShapeDataMale2;
import com.elnenor.beauty.data.ShapeDataUtils;
import com.elnenor.beauty.data.SpecialFaceArgs;
import com.elnenor.beauty.data.SpecialFaceData;
import com.elnenor.beauty.data.base.ShapeArgs;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.beautyShape.BeautyStatReporter;
import com.elnenor.camera.beautyShape.PagerUiView;
import com.elnenor.camera.beautyShape.PanelCallbackImpl;
import com.elnenor.camera.beautyShape.ShapeTabConfig;
import com.elnenor.edit.adjust.SliderConfig;
import com.elnenor.edit.adjust.SliderType;
import com.elnenor.edit.adjust.SliderTypeFactory;
import com.elnenor.edit.adjust.SliderView;
import com.elnenor.edit.adjust.ValueChangeListener;
import com.elnenor.utils.LogUtils;
import com.elnenor.utils.ScreenScaleUtils;
import app.theme.ThemeColors;
import app.beauty.shape.ShapeContainer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @description : 美型选择列表
 */

public class ShapeFramePager extends PagerUiView {

    /**
     * Horizontal group list. Its translationY is 0 when resting and openOffset when shifted, and
     * animatePanels reads it to decide which way to slide.
     */
    private ShapeRecyclerView recyclerView;

    /**
     * 美型的进度
     */
    private SliderView seekBar;

    /**
     * Created in initData with itemListener attached; null before that, so every public method
     * checks it.
     */
    private ShapeAdapter adapter;

    @Override
    public String getFramePagerTAG() {
        return "ShapeFramePager";
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    public ShapeFramePager(@NonNull Context context, ShapeTabConfig tabUiConfig) {
        super(context, tabUiConfig);
    }

    /**
     * Wires a fresh slider to whatever valueListener holds at call time, so initListeners must
     * already have run for drags to be reported.
     */
    private SliderView getSeekBar() {
        SliderView seekBar = new SliderView(getContext());
        seekBar.setValueChangeListener(valueListener);
        return seekBar;
    }

    /**
     * The 0..10 config, used whenever the slider tag is 17.
     */
    private SliderConfig darkConfig;
    /**
     * The signed -5..5 config with a plus sign, used whenever the slider tag is 18 (makeup-type
     * entries).
     */
    private SliderConfig lightConfig;

    /**
     * Both listeners are built in initListeners and set to null in onClose.
     */
    private ItemEventListener itemListener;
    private ValueChangeListener<SliderView> valueListener;

    private void initListeners() {
        valueListener = new ValueChangeListener<SliderView>() {
            @Override
            public void onValueChanged(SliderView slider, float value, float valueRatio, MotionEvent e) {
                // A tag of 18 marks the signed slider. The cast expects an Integer tag, which
                // initView and showSeekBar always set.
                boolean isLight = (int) slider.getTag() == 18;
                // Up, cancel and outside end the gesture and commit with needPreview true. Down
                // and move pass false, which keeps the list untouchable while dragging.
                if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    updateSeekBar(slider, value, true, isLight);
                } else {
                    updateSeekBar(slider, value, false, isLight);
                }
            }
        };
        itemListener = new ItemEventListener() {
            // One-shot flag. selectByUri sets it to its clear argument, and the next
            // handleItemSelect reports it in the click stat and then resets it to true.
            private boolean selectionEnabled = true;

            @Override
            boolean setSelectionEnabled(boolean enabled) {
                this.selectionEnabled = enabled;
                return enabled;
            }

            public boolean isSelectionEnabled() {
                return selectionEnabled;
            }

            @Override
            @SuppressLint("WrongConstant")
            public void OnItemClick(AbsAdapter.ItemInfo info, int p) {
                BaseExAdapter.ItemInfo _info = (BaseExAdapter.ItemInfo) info;
                OnItemClick(_info, p, -1);
                if (_info instanceof ShapeAdapter.ItemInfo) {
                    int uri = _info.m_uri;

                    setSelectionEnabled(true);
                    BeautyStatReporter.reportBeautyClick(getContext(), uri, true, tabConfig.getUserMode());
                }
            }

            @Override
            public void OnItemClick(BaseExAdapter.ItemInfo info, int p, int p2) {
                handleItemSelect(info, p, p2, true);
            }

            @Override
            public boolean shouldShowTips(ShapeContainer.ShapeEntry info, int p) {
                if (info != null) {
                    if (info.isSupported()) { //支持特殊美型
                        if (BeautyShapeManager.getInstance().getSpecialShapeType() == info.uri) {    //已经是这个类型了
                            return BeautyShapeManager.getInstance().hasSpecialFaceChanged(info.uri);
                        }
                    } else {
                        return BeautyShapeManager.getInstance().hasShapeValue(info.uri);
                    }
                }
                return false;
            }

            @Override
            public int getSelectedSubUri(BaseExAdapter.ItemInfo info) {
                if (info instanceof ShapeAdapter.ItemInfo) {
                    Object ex2 = ((ShapeAdapter.ItemInfo) info).m_ex;
                    if (ex2 instanceof ArrayList) {
                        ArrayList<ShapeContainer.ShapeEntry> list = (ArrayList<ShapeContainer.ShapeEntry>) ex2;
                        if (list.size() > 0 && list.get(0).uri == 100) {
                            IShapeDataImpl data = BeautyShapeManager.getInstance().getCurrentShapeData();
                            if (data != null) {
                                return data.getSpecialShapeType();
                            }
                        }
                    }
                }
                return -1;
            }

            @Override
            public void handleItemSelect(BaseExAdapter.ItemInfo info, int groupIndex, int itemIndex, boolean fromUserClick) {
                ShapeContainer.ShapeEntry entry = null;
                if (info instanceof ShapeAdapter.ShapeItemInfo) {   //二级item
                    Object ud = ((ShapeAdapter.ShapeItemInfo) info).m_ex;
                    if (ud instanceof ShapeContainer.ShapeEntry) {
                        entry = (ShapeContainer.ShapeEntry) ud;
                    }
                } else if (info instanceof ShapeAdapter.ItemInfo) {
                    // For a group row, a negative sub-index (including the -1 passed from the
                    // two-argument click) never resolves to an entry. In that case nothing after
                    // this block runs.
                    if (itemIndex >= 0) {
                        Object ud = ((ShapeAdapter.ItemInfo) info).m_ex;
                        if (ud instanceof ArrayList) {
                            ArrayList<ShapeContainer.ShapeEntry> list = (ArrayList<ShapeContainer.ShapeEntry>) ud;
                            if (itemIndex < list.size()) {
                                entry = list.get(itemIndex);
                            }
                        }
                    }
                }
                // With no resolvable entry (for example, itemIndex 5 on a three-child group) the
                // whole selection is a no-op.
                if (entry != null) {
                    int type = entry.uri;
                    boolean isMakeTab = ShapeDataUtils.isMakeUpType(type);
                    // May be null. The special branch then only posts the refresh, and the plain
                    // branch's instanceof check fails.
                    IShapeDataImpl data = BeautyShapeManager.getInstance().getCurrentShapeData();
                    if (entry.isSupported()) {
                        if (data != null) {
                            // The entry becomes the active special type before its face params are
                            // read, so getSpecialFace returns that type's params.
                            data.setSpecialShapeType(entry.uri);
                            FaceShapeParams param = data.getSpecialFace();
                            float ratio_red = 0;
                            float defValue = 0;
                            // Arguments path: slider value is argument 37's strength in UI units.
                            // The progress marker comes from the same argument in the default
                            // data's face of this type. Nothing is shown if argument 37 is
                            // missing.
                            if (param instanceof SpecialFaceArgs) {
                                ShapeArgs args = ((SpecialFaceArgs) param).getArgs(37);
                                if (args != null) {
                                    ratio_red = args.getUI4Value(args.getStrength());
                                    IShapeDataImpl defData = BeautyShapeManager.getInstance().getDefaultShapeData();
                                    if (defData == null) {
                                        // With no manager default, the built-in default set is
                                        // used so the marker can still be computed.
                                        defData = BeautyDefaults.createShapeData39();
                                    }
                                    FaceShapeParams defParams = defData.getSpecialFace(data.getSpecialShapeType());
                                    if (defParams instanceof SpecialFaceArgs) {
                                        ShapeArgs defArgs = ((SpecialFaceArgs) defParams).getArgs(37);
                                        if (defArgs != null) {
                                            defValue = defArgs.getUIArea().getScale();
                                        }
                                    }
                                    // Special shapes always use the 0..10 slider, regardless of
                                    // the makeup check.
                                    showSeekBar(false, ratio_red, defValue);
                                    animatePanels(true);
                                }
                            } else if (param instanceof SpecialFaceData) {
                                ShapeArgs args = ((SpecialFaceData) param).getShapeArgs();
                                if (args != null) {
                                    ratio_red = args.getUI4Value(args.getStrength());
                                    if (args.getUIArea() != null) {
                                        defValue = args.getUIArea().getScale();
                                    }
                                }
                                showSeekBar(false, ratio_red, defValue);
                                animatePanels(true);
                                LogUtils.logErrorWithTag("ShapeFramePager", "ShapeFramePager --> OnItemClick: type:" + entry.name + " args:" + (args != null ? args.toString() : "") + " def:" + defValue + " ui:" + ratio_red);
                            }

                        }
                        // Rebinds the group row after 150 ms so its look reflects the new special
                        // type. This runs even when data was null.
                        postDelayed(() -> {
                            if (adapter != null)
                                adapter.notifyItemChanged(groupIndex);
                        }, 150);

                    } else {
                        // Plain shapes need ShapeData2. With any other data class, no slider is
                        // shown and no animation runs.
                        if (data instanceof ShapeData2) { //普通美型
                            float value = ((ShapeData2) data).getArgs_UI_Value(type, 0);
                            IBeautyShapeDataImpl defData = BeautyShapeManager.getInstance().getDefaultShapeData();
                            if (defData == null) {
                                // Chooses the male or female built-in default to match the current
                                // data's class, so the marker reads the same kind of data.
                                if (data instanceof ShapeDataMale2) {
                                    defData = BeautyDefaults.createMaleShape45();
                                } else {
                                    defData = BeautyDefaults.createShapeData39();
                                }
                            }
                            float defaultValue = ((ShapeData2) defData).getArgs_UI_Value(type, 0);
                            // Makeup types take the signed -5..5 slider. All others take 0..10.
                            showSeekBar(isMakeTab, value, defaultValue);
                            animatePanels(true);
                        }
                    }

                    // Only user clicks notify the panel, so the applySelection and
                    // reapplySelection replays do not trigger it again.
                    if (fromUserClick && panelCallback instanceof PanelCallbackImpl) {
                        ((PanelCallbackImpl) panelCallback).onShapeItemClick(entry, groupIndex);
                    }

                    // Reported for every resolved entry. A programmatic pick preceded by
                    // selectByUri with clear false reports false here.
                    BeautyStatReporter.reportBeautyClick(getContext(), entry.uri, fromUserClick && isSelectionEnabled(), tabConfig.getUserMode());
                    setSelectionEnabled(true);
                }
            }
        };
    }

    /**
     * Builds both slider configs from fresh factory objects; a field stays null if the factory
     * returns another type. Dark mode means tab selection index 0. Only the track and label colors
     * depend on it, and updateTheme recomputes exactly those.
     */
    private void initConfigs() {
        boolean isDarkMode = tabConfig.getSelectedIndex() == 0;
        // 计算 padding 值
        int padding = ScreenScaleUtils.scaleByWidth1080(90);
        SliderType type = SliderTypeFactory.createType(0);
        if (type instanceof SliderConfig) {
            SliderConfig config = (SliderConfig) type;
            SliderConfig.ThumbStyle thumbStyle = new SliderConfig.ThumbStyle();
            thumbStyle.alignment = 1;
            thumbStyle.drawMode = 0;
            thumbStyle.color = ThemeColors.getSoftGray();
            thumbStyle.shapeType = 3;
            thumbStyle.cornerRadius = ScreenScaleUtils.scaleByWidth1080(3);
            thumbStyle.width = ScreenScaleUtils.scaleByWidth1080(6);
            thumbStyle.height = ScreenScaleUtils.scaleByWidth1920Ratio(18);
            SliderConfig.EndStyle endStyle = new SliderConfig.EndStyle();
            endStyle.fillMode = 0;
            endStyle.color = ThemeColors.getSoftGray();
            endStyle.size = ScreenScaleUtils.scaleByWidth1080(48);
            endStyle.styleType = 0;
            SliderConfig.TrackStyle trackStyle = new SliderConfig.TrackStyle();
            // Dark mode uses white with alpha (int)(255 * 0.2f) = 51, i.e. 0x33FFFFFF. Light mode
            // uses the fixed opaque color.
            trackStyle.trackColors = new int[]{isDarkMode ? ColorUtils.setAlphaComponent(0xFFFFFFFF, (int) (255 * 0.2f)) : 0xFFD1D1D1};
            trackStyle.trackColor = ThemeColors.getSoftGray();
            trackStyle.trackWidth = ScreenScaleUtils.scaleByWidth1920Ratio(5);
            SliderConfig.ProgressStyle progressStyle = new SliderConfig.ProgressStyle();
            progressStyle.fillMode = 0;
            progressStyle.color = ThemeColors.getSoftGray();
            progressStyle.styleType = 0;
            progressStyle.shapeType = 1;
            progressStyle.radius = ScreenScaleUtils.scaleByWidth1920Ratio(6);
            SliderConfig.LabelStyle labelStyle = new SliderConfig.LabelStyle();
            labelStyle.labelGap = ScreenScaleUtils.scaleByWidth1920Ratio(15);
            // 10 dp converted to pixels for the device density.
            labelStyle.labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            labelStyle.labelColor = isDarkMode ? 0xffffffff : 0xff000000;
            config.thumbStyle = thumbStyle;
            config.endStyle = endStyle;
            config.trackStyle = trackStyle;
            config.labelStyle = labelStyle;
            config.progressStyle = progressStyle;
            // Signed range with plus sign shown, so a value of 2 is labelled with a leading plus.
            config.minValue = -5;
            config.maxValue = 5;
            config.initialValue = 4;
            config.valueType = 1;
            config.padding = padding;
            config.offsetY = ScreenScaleUtils.scaleByWidth1920Ratio(14);
            config.showTrackLine = true;
            config.showLabel = true;
            config.showPlusSign = true;
            lightConfig = config;
        }

        type = SliderTypeFactory.createType(0);
        if (type instanceof SliderConfig) {
            SliderConfig config = (SliderConfig) type;
            SliderConfig.ThumbStyle thumbStyle = new SliderConfig.ThumbStyle();
            // Differs from the signed config in its thumb: alignment 0, white, shape 0, and no
            // explicit size.
            thumbStyle.alignment = 0;
            thumbStyle.drawMode = 0;
            thumbStyle.color = 0xFFFFFFFF;
            thumbStyle.shapeType = 0;
            SliderConfig.EndStyle endStyle = new SliderConfig.EndStyle();
            endStyle.fillMode = 0;
            endStyle.color = ThemeColors.getSoftGray();
            endStyle.size = ScreenScaleUtils.scaleByWidth1080(48);
            endStyle.styleType = 0;
            SliderConfig.TrackStyle trackStyle = new SliderConfig.TrackStyle();
            trackStyle.trackColors = new int[]{isDarkMode ? ColorUtils.setAlphaComponent(0xFFFFFFFF, (int) (255 * 0.2f)) : 0xFFD1D1D1};
            trackStyle.trackColor = ThemeColors.getSoftGray();
            trackStyle.trackWidth = ScreenScaleUtils.scaleByWidth1920Ratio(5);
            SliderConfig.ProgressStyle progressStyle = new SliderConfig.ProgressStyle();
            progressStyle.fillMode = 0;
            progressStyle.color = ThemeColors.getSoftGray();
            progressStyle.styleType = 0;
            progressStyle.shapeType = 1;
            progressStyle.radius = ScreenScaleUtils.scaleByWidth1920Ratio(6);
            SliderConfig.LabelStyle labelStyle = new SliderConfig.LabelStyle();
            labelStyle.labelGap = ScreenScaleUtils.scaleByWidth1920Ratio(15);
            labelStyle.labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            labelStyle.labelColor = isDarkMode ? 0xffffffff : 0xff000000;
            config.thumbStyle = thumbStyle;
            config.endStyle = endStyle;
            config.trackStyle = trackStyle;
            config.labelStyle = labelStyle;
            config.progressStyle = progressStyle;
            // Unsigned 0..10 range with no plus sign.
            config.minValue = 0;
            config.maxValue = 10;
            config.initialValue = 4;
            config.valueType = 1;
            config.padding = padding;
            config.offsetY = ScreenScaleUtils.scaleByWidth1920Ratio(14);
            config.showTrackLine = true;
            config.showLabel = true;
            config.showPlusSign = false;
            darkConfig = config;
        }

    }

    @Override
    public void release() {
        // After the base release, onClose also recycles the slider and drops both listeners.
        super.release();
        onClose();
    }

    @Override
    public void updateTheme() {
        boolean isDarkMode = tabConfig.getSelectedIndex() == 0;
        if (darkConfig != null) {
            darkConfig.trackStyle.trackColors = new int[]{isDarkMode ? ColorUtils.setAlphaComponent(0xFFFFFFFF, (int) (255 * 0.2f)) : 0xFFD1D1D1};
            darkConfig.labelStyle.labelColor = isDarkMode ? 0xffffffff : 0xff000000;
        }
        if (lightConfig != null) {
            lightConfig.trackStyle.trackColors = new int[]{isDarkMode ? ColorUtils.setAlphaComponent(0xFFFFFFFF, (int) (255 * 0.2f)) : 0xFFD1D1D1};
            lightConfig.labelStyle.labelColor = isDarkMode ? 0xffffffff : 0xff000000;
        }

        if (seekBar != null) {
            seekBar.refresh();
        }
        if (adapter != null) {
            adapter.getShapeConfig().setDarkMode(isDarkMode);
            adapter.notifyDataSetChanged();
        }
    }

    public void cancelSelection() {
        if (adapter != null) {
            // Index -1 closes any expanded group before the selection is cleared.
            adapter.setOpenIndex(-1);
            adapter.CancelSelect();
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replays the current selection only while the slider sits at translationY 0. A group with uri
     * 100 is reselected by the active special type, which may be -1 when no data exists. Any other
     * group is rerun through handleItemSelect as non-user.
     */
    public void applySelection() {
        if (seekBar != null && seekBar.getTranslationY() == 0) {
            if (adapter != null) {
                BaseExAdapter.ItemInfo info = (BaseExAdapter.ItemInfo) adapter.GetItemInfoByIndex(adapter.getSelectedIndex());
                if (info != null && itemListener != null) {
                    if (info.m_uri == 100) {
                        int uri = itemListener.getSelectedSubUri(info);
                        adapter.SetSelectByUri(uri);
                    } else {
                        itemListener.handleItemSelect(info, adapter.getSelectedIndex(), adapter.getSelectedSubIndex(), false);
                    }
                }
            }
        }
    }

    /**
     * Uri of the entry at the selected group and sub-index, or -1 when there is no adapter or no
     * entry.
     */
    public int getCurrentSelShapeType() {
        if (adapter != null) {
            ShapeContainer.ShapeEntry entry = adapter.getShapeEntry(adapter.getSelectedIndex(), adapter.getSelectedSubIndex());
            if (entry != null) {
                return entry.uri;
            }
        }
        return -1;
    }

    /**
     * Same as applySelection but without the uri-100 branch: every group is rerun through
     * handleItemSelect.
     */
    public void reapplySelection() {
        if (seekBar != null && seekBar.getTranslationY() == 0) {
            if (adapter != null) {
                BaseExAdapter.ItemInfo info = (BaseExAdapter.ItemInfo) adapter.GetItemInfoByIndex(adapter.getSelectedIndex());
                if (info != null && itemListener != null) {
                    itemListener.handleItemSelect(info, adapter.getSelectedIndex(), adapter.getSelectedSubIndex(), false);
                }
            }
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        if (seekBar != null) {
            seekBar.recycle();
        }
        itemListener = null;
        valueListener = null;
    }

    @Override
    public void setData(HashMap<String, Object> params) {
        super.setData(params);
        ArrayList list = null;
        if (params != null) {
            Object o = params.get("bundle_key_data_shape_item");
            if (o instanceof ArrayList<?>) {
                list = (ArrayList) o;
            }
        }
        if (adapter != null && list != null) {
            adapter.SetData(list);
            adapter.notifyDataSetChanged();

            //强制选中
            if (tabConfig != null && (tabConfig.getActiveIndex() == -1 || tabConfig.getActiveIndex() == 16 || tabConfig.getActiveIndex() == 9)) {
                // After 300 ms, an explicit group index wins. Otherwise active index -1 falls back
                // to 15, and 16 or 9 select nothing. Example: active -1 with group -1 selects uri
                // 15; active 16 with group -1 gives -1 and no call.
                postDelayed(() -> {
                    int groupStyle;
                    if (tabConfig != null && tabConfig.getGroupIndex() != -1) {
                        groupStyle = tabConfig.getGroupIndex();
                    } else if (tabConfig.getActiveIndex() != 16 && tabConfig.getActiveIndex() != 9) {
                        groupStyle = 15;
                    } else {
                        groupStyle = -1;
                    }
                    if (groupStyle != -1) {
                        // clear false, so the stat for this automatic pick reports false if it
                        // reaches handleItemSelect.
                        selectByUri(groupStyle, true, true, true, false);
                    }
                }, 300);
            }
        }
    }

    @Override
    public void initView(@NonNull FrameLayout frame) {
        initConfigs();

        openOffset = ScreenScaleUtils.scaleByWidth1920Ratio(-42);
        closedOffset = ScreenScaleUtils.scaleByWidth1920Ratio(-140);

        recyclerView = new ShapeRecyclerView(getContext());
        // 212 tall and placed 140 down, directly below the 140-tall slider that sits at the top.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(212));
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        lp.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(140);

        frame.addView(recyclerView, lp);

        adapter.setRecyclerView(recyclerView);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Item spacing comes from the adapter config's default left gap.
        recyclerView.addItemDecoration(new ListItemDecoration(adapter.m_config.def_item_l, 1));
        // With clipToPadding off, items scroll through the 54-unit side padding instead of being
        // cut at it.
        recyclerView.setPadding(ScreenScaleUtils.scaleByWidth1920Ratio(54), 0, ScreenScaleUtils.scaleByWidth1920Ratio(54), 0);
        recyclerView.setClipToPadding(false);
        recyclerView.setAdapter(adapter);

        seekBar = getSeekBar();
        // Starts as the 0..10 slider; showSeekBar retags it per selection.
        seekBar.setTag(17);
        lp = new FrameLayout.LayoutParams(ShareData.m_screenRealWidth, ScreenScaleUtils.scaleByWidth1920Ratio(140));
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // The slider is added to this view, while the list goes into the given frame.
        addView(seekBar, lp);
    }

    @Override
    public void initData() {
        // Listeners come first so the adapter receives a non-null itemListener.
        initListeners();

        ShapeFrameConfig config = new ShapeFrameConfig();
        config.setDarkMode(tabConfig.getSelectedIndex() == 0);
        adapter = new ShapeAdapter(config);
        adapter.setShapeListener(itemListener);
    }

    private void updateSeekBar(SliderView s, float v, boolean needPreview, boolean isLight) {

        if (recyclerView != null) {
            recyclerView.setUienable(needPreview);
        }


        if (panelCallback instanceof PanelCallbackImpl) {
            // Uses the adapter's current selection, so the value applies to whichever entry
            // handleItemSelect last loaded.
            ShapeContainer.ShapeEntry entry = adapter.getShapeEntry(adapter.getSelectedIndex(), adapter.getSelectedSubIndex());
            ((PanelCallbackImpl) panelCallback).onShapeValueChanged(entry, v, isLight, needPreview);
        }

        if (needPreview) {
            if (adapter != null) {
                adapter.notifyItemChanged(adapter.getSelectedIndex());
            }
        }
    }

    /**
     * 调整美型
     */
    private void showSeekBar(boolean isLight, float ratio, float defaultValue) {
        // The recycler's translation tells whether the panels are shifted. A recreated slider
        // starts at closedOffset in that case, so animatePanels can slide both together.
        boolean isShow = recyclerView.getTranslationY() != 0;
        if (seekBar == null) {
            seekBar = getSeekBar();
            seekBar.setTag(isLight ? 18 : 17);
            seekBar.setTranslationY(isShow ? closedOffset : 0);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ShareData.m_screenRealWidth, ScreenScaleUtils.scaleByWidth1920Ratio(140));
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            addView(seekBar, lp);
        } else {
            boolean isLightTag = (int) seekBar.getTag() == 18;
            // The tag changes only when the slider kind differs, and valueListener then reports
            // the matching isLight.
            if (isLightTag != isLight) {
                if (isLight) {
                    seekBar.setTag(18);
                } else {
                    seekBar.setTag(17);
                }
            }
        }
        if (seekBar != null) {
            if (isLight) {
                // Sets the default marker on the shared config before handing it over, so the
                // slider reads the new marker on refresh.
                applyStrength(lightConfig, defaultValue);
                seekBar.setConfig(lightConfig);
            } else {
                applyStrength(darkConfig, defaultValue);
                seekBar.setConfig(darkConfig);
            }
            // The value is set after the config so it falls inside the new config's range.
            seekBar.setSelectedValue(ratio);
            seekBar.refresh();
        }
    }

    private void applyStrength(SliderConfig config, float strength) {
        if (config != null) {
            // A zero default hides the progress marker. Example: default 0 gives showProgress
            // false; default 3 gives true with progressValue 3. The change persists on the shared
            // config until the next call.
            config.showProgress = strength != 0;
            if (config.progressStyle != null) {
                config.progressStyle.progressValue = strength;
            }
        }
    }

    /**
     * Set in initView: openOffset shifts the list and closedOffset shifts the slider by its full
     * height.
     */
    private int closedOffset, openOffset;

    /**
     * 滚动到指定位置
     */
    public void scrollToUri(int uri) {
        if (adapter != null) {
            // The first element is the group index. A null result or a negative index means the
            // uri is not in the list, so nothing scrolls.
            int[] idx = adapter.GetSubIndexByUri(uri);
            if (idx != null && idx[0] >= 0) {
                adapter.scrollToGroupByIndex(idx[0], false);
            }
        }
    }

    /**
     * 选中
     */
    public void selectByUri(int uri, boolean scroll, boolean mainAlign, boolean callback, boolean clear) {
        // The flag is set before selecting, so any handleItemSelect triggered during the call
        // reports it.
        if (adapter != null) {
            if (itemListener != null) {
                itemListener.setSelectionEnabled(clear);
            }
            adapter.SetSelectByUri(uri, scroll, mainAlign, callback);
        }
    }

    /**
     * Blocks a second panel animation while one runs. It is set from the animator's start and end
     * callbacks.
     */
    private boolean animating = false;

    /**
     * 面板动画
     */
    public void animatePanels(boolean isSeekBarShow) {
        // Each view counts as shifted when its translationY is non-zero.
        boolean isShow = recyclerView != null && recyclerView.getTranslationY() != 0;
        boolean isSeekShow = seekBar != null && seekBar.getTranslationY() != 0;

        // Show: both views must be shifted and idle. Each slides from its fixed offset to 0 in 120
        // ms. Repeated shows at rest match no branch and do nothing.
        if (isShow && isSeekShow && !animating && isSeekBarShow) {
            ObjectAnimator recyclerTrans = ObjectAnimator.ofFloat(recyclerView, "translationY", new float[]{openOffset, 0});
            ObjectAnimator seekTrans = ObjectAnimator.ofFloat(seekBar, "translationY", new float[]{closedOffset, 0});
            AnimatorSet set = new AnimatorSet();
            set.playTogether(recyclerTrans, seekTrans);
            set.setDuration(120);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }
            });
            set.start();
        } else if (!isShow && !isSeekShow && !animating && !isSeekBarShow) {
            ObjectAnimator recyclerTrans = ObjectAnimator.ofFloat(recyclerView, "translationY", new float[]{0, openOffset});
            ObjectAnimator seekTrans = ObjectAnimator.ofFloat(seekBar, "translationY", new float[]{0, closedOffset});
            AnimatorSet set = new AnimatorSet();
            set.playTogether(recyclerTrans, seekTrans);
            set.setDuration(120);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }
            });
            set.start();
        }
    }

    /**
     * Adds two package-level hooks to the adapter listener so the pager can replay a selection and
     * preset the stat flag.
     */
    protected static abstract class ItemEventListener extends ShapeAdapter.ShapeListener {
        abstract void handleItemSelect(BaseExAdapter.ItemInfo info, int groupIndex, int itemIndex, boolean fromUserClick);

        abstract boolean setSelectionEnabled(boolean enabled);

    }

    /**
     * A list whose touches can be switched off while the slider is being dragged.
     */
    public static class ShapeRecyclerView extends RecyclerView {

        private boolean touchEnabled = true;

        public ShapeRecyclerView(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // The short-circuit skips super entirely when disabled, so neither the list nor its
            // children see the event and it returns false.
            return touchEnabled && super.dispatchTouchEvent(ev);
        }

        public void setUienable(boolean uienable) {
            touchEnabled = uienable;
        }
    }

}
