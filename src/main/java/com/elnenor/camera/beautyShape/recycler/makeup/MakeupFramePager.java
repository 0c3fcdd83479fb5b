/*
 * Builds the makeup panel: a horizontal list of makeup entries with a slider above it, and both
 * views slide in and out together. initView uses the adapter and slider listener that initData
 * creates, so initData has to run first; setData then loads the item list and restores the
 * selection from the tab config. A click on an entry looks up its makeup arguments in
 * BeautyShapeManager, sets the slider to one of three SliderConfig styles, stores the chosen style
 * uri, and passes the updated shape data to the panel callback. While the slider is dragged, list
 * touches are blocked and values go to the MakeupCallback until the gesture ends.
 */
package com.elnenor.camera.beautyShape.recycler.makeup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.beauty.shape.ShapeContainer.ShapeEntry;
import app.theme.ThemeColors;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.recycleview.ListItemDecoration;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.data.ShapeDataUtils;
import com.elnenor.beauty.data.MakeUpsData2;
import com.elnenor.beauty.data.base.MakeUpsArgs;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.beautyShape.BeautyStatReporter;
import com.elnenor.camera.beautyShape.MakeupCallback;
import com.elnenor.camera.beautyShape.PagerUiView;
import com.elnenor.camera.beautyShape.PanelCallbackImpl;
import com.elnenor.camera.beautyShape.ShapeTabConfig;
import com.elnenor.edit.adjust.SliderConfig;
import com.elnenor.edit.adjust.SliderType;
import com.elnenor.edit.adjust.SliderTypeFactory;
import com.elnenor.edit.adjust.SliderView;
import com.elnenor.edit.adjust.ValueChangeListener;
import com.elnenor.utils.ScreenScaleUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MakeupFramePager extends PagerUiView {


    public MakeupFramePager(@NonNull Context context, ShapeTabConfig tabData) {
        super(context, tabData);
    }

    private MakeupRecyclerView recyclerView;
    private SliderView seekBar;
    private MakeupAdapter adapter;

    //激活状态的滑动条
    private SliderConfig defaultSeekConfig;
    //激活状态的滑动条，且支持-5~5的滑动条
    private SliderConfig altSeekConfig;
    //未激活状态的滑动条
    private SliderConfig unselectedSeekConfig;

    /**
     * Style uri handed to the adapter through getUri. Clicks store only uris 30 to 33 and 35,
     * setData may copy the tab's main index, and the reset paths put it back to 35.
     */
    private int selectedMakeupId = 35;

    private MakeupAdapter.MakeupListener itemClickListener;
    private ValueChangeListener<SliderView> seekBarListener;

    /**
     * Both views are added already shifted by these offsets; animatePanels treats any nonzero
     * translation as hidden and moves the views between these values and 0.
     */
    private int recyclerHiddenOffsetY;
    private int seekBarHiddenOffsetY;

    /**
     * Set from the start to the end of a panel animation; while it is true, animatePanels starts
     * nothing new.
     */
    private boolean animating = false;

    /**
     * The listeners are created first so that setListener gets a non-null click listener; tab
     * index 0 counts as night mode, the same test used by initSeekConfigs and updateTheme.
     */
    @Override
    public void initData() {
        initListeners();
        MakeupAdapterConfig config = new MakeupAdapterConfig();
        config.setNightMode(tabConfig.getSelectedIndex() == 0);
        adapter = new MakeupAdapter(config);
        adapter.setListener(itemClickListener);
    }

    private void initListeners() {
        // isAdd is true only when showSeekBar has tagged the slider 18, meaning a shadow-type
        // entry.
        seekBarListener = (sliderView, value, percentage, ev) -> {
            boolean isAdd = (int) sliderView.getTag() == 18;

            // Masking with 0xff keeps only the action code and drops the pointer-index bits, so a
            // secondary pointer lifting is still read correctly.
            int action = ev.getAction() & 0xff;
            // Lifting, cancelling or leaving ends the drag: list touches come back and the
            // selected item is redrawn. Every other action, moves included, keeps the list locked.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
                //结束拖动状态
                updateSeekBarState(sliderView, value, true, isAdd);
            } else {
                updateSeekBarState(sliderView, value, false, isAdd);
            }
        };

        // Turns an adapter click into a ShapeEntry. A MakeupItemInfo carries its entry directly in
        // m_ex. A plain ItemInfo carries a list of entries, and the sub index picks one of them.
        itemClickListener = new MakeupAdapter.MakeupListener() {
            @Override
            public void OnItemClick(BaseExAdapter.ItemInfo itemInfo, int index, int sub) {
                ShapeEntry item = null;
                if(itemInfo instanceof MakeupAdapter.MakeupItemInfo){
                    Object tag =  ((MakeupAdapter.MakeupItemInfo) itemInfo).m_ex;
                    if(tag instanceof ShapeEntry){
                        item = (ShapeEntry) tag;
                    }
                } else if (itemInfo instanceof MakeupAdapter.ItemInfo) {
                    // Sub 0 never reads from the list. With a three-element list, sub 1 and 2 pick
                    // entries, sub 3 is out of range and leaves item null, and sub 0 or -1 (from
                    // the two-argument form) only reports the statistic.
                    if (sub > 0) {
                        Object tag = ((MakeupAdapter.ItemInfo) itemInfo).m_ex;
                        if (tag instanceof ArrayList) {
                            ArrayList list = (ArrayList) tag;
                            if(sub < list.size() ){
                                item = (ShapeEntry) list.get(sub);
                            }

                        }
                    }else{
                        BeautyStatReporter.reportMakeupClick(getContext(), 29, true);
                    }
                }
                // With no resolved entry, the click changes nothing.
                if (item != null) {
                    final int uri = item.uri;
                    MakeUpsArgs.AbsMakeUpsArgs makeUpsArgs = BeautyShapeManager.getInstance().getMakeUpsArgs(uri);
                    IBeautyShapeDataImpl shapeDataInfo = BeautyShapeManager.getInstance().getCurrentShapeData();
                    // Entries that have makeup arguments get the slider; entries without any reset
                    // the makeup style in the else branch.
                    if (makeUpsArgs != null) {
                        // isMakeUpType selects the slider family: true gives a shadow style tagged
                        // 18, false gives the unselected style tagged 17.
                        boolean shouldUpdate = ShapeDataUtils.isMakeUpType(uri);
                        float currentValue = makeUpsArgs.getUI4Value(makeUpsArgs.getStrength());
                        // The current strength becomes the thumb position. The strength from the
                        // temporary makeup set becomes the progress value, and it stays 0 when
                        // that set or its entry is missing, which hides progress.
                        float sizeValue = 0;
                        MakeUpsData2 tempShapeModel = BeautyShapeManager.getInstance().getTempMakeUps();
                        MakeUpsArgs.AbsMakeUpsArgs tempMakeupArgs = null;
                        if (tempShapeModel != null) {
                            tempMakeupArgs = BeautyShapeManager.findMakeUpsArgsByType(tempShapeModel.getData(), uri);
                        }
                        if(tempMakeupArgs != null){
                            sizeValue = tempMakeupArgs.getUI4Value(tempMakeupArgs.getStrength());
                        }
                        showSeekBar(shouldUpdate, currentValue, sizeValue, uri);

                        // Uri 35 asks for a collapse and every other uri asks for an expand;
                        // animatePanels ignores the request when the panels are already in that
                        // state.
                        animatePanels(uri != 35, null);

                        // Only these uris change the stored style; redrawing the clicked item lets
                        // its look follow selectedMakeupId through getUri.
                        if(uri == 30 || uri == 31 || uri == 32 || uri == 33 || uri == 35) {
                            BeautyShapeManager.getInstance().setStyleIndex(uri);
                            selectedMakeupId = uri;
                            adapter.notifyItemChanged(index);
                        }
                    }
                    else{
                        // With no arguments for this uri, the manager's makeup arguments are
                        // refreshed and the style falls back to 35. The list is then redrawn once
                        // the collapse ends.
                        BeautyShapeManager.getInstance().refreshMakeUpsArgs();
                        selectedMakeupId = 35;
                        BeautyShapeManager.getInstance().setStyleIndex(35);
                        if (!animatePanels(false, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        })) {
                            // When no collapse starts (already collapsed, mid-animation or in a
                            // mixed state), the redraw is posted after 120 ms, the same length as
                            // the panel animation.
                            postDelayed(() -> {
                                //刷新recyclerView选中状态
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }, 120);
                        }
                    }
                    // This runs after either branch, so in the reset branch the null makeUpsArgs
                    // is passed on as it is; -1 is given as the change index.
                    if (shapeDataInfo instanceof ShapeData2) {
                        ((ShapeData2) shapeDataInfo).updateAllMakeupsData(makeUpsArgs);
                        if (panelCallback instanceof PanelCallbackImpl) {
                            ((PanelCallbackImpl) panelCallback).onShapeDataChanged(-1, shapeDataInfo);
                        }
                    }
                    // The callback gets the resolved entry together with the index and sub from
                    // the click.
                    if (panelCallback instanceof MakeupCallback) {
                        ((MakeupCallback) panelCallback).onMakeupItemClick(item, index, sub);
                    }
                }
            }

            // Sends two-argument clicks to the three-argument form with sub -1, which never reads
            // from a sub list. The info has to be a BaseExAdapter.ItemInfo, or the cast throws.
            @Override
            public void OnItemClick(AbsAdapter.ItemInfo info, int index) {
                OnItemClick(((BaseExAdapter.ItemInfo) info), index, -1);
            }

            @Override
            public int getUri() {
                return selectedMakeupId;
            }

            // Tips appear only for entries other than uris 35 and 36 for which the manager reports
            // a strength; a null entry never shows one.
            @Override
            public boolean shouldShowTips(ShapeEntry makeupItem, int index) {
                if (makeupItem != null && makeupItem.uri != 36 && makeupItem.uri != 35) {
                    return BeautyShapeManager.getInstance().hasStrength(makeupItem.uri);
                }
                return false;
            }

            // Returns -1 for every item.
            @Override
            public int getSelectedSubUri(BaseExAdapter.ItemInfo tagInfo) {
                return -1;
            }
        };
    }


    //初始化调整条的样式文件
    private void initSeekConfigs() {
        // Builds three SliderConfig instances from factory type 0, and keeps each one only if the
        // factory returns a SliderConfig. showSeekBar switches between these same instances and
        // updateTheme recolours them in place, so the fields must keep pointing at the objects set
        // on the slider.
        boolean isNightMode = tabConfig.getSelectedIndex() == 0;

        /** 1. 配置当前选中的调整条样式 */
        SliderType baseSliderType = SliderTypeFactory.createType(0);
        if (baseSliderType instanceof SliderConfig) {
            // thumb样式
            SliderConfig.ThumbStyle thumbStyle = new SliderConfig.ThumbStyle();
            thumbStyle.alignment = 1;
            thumbStyle.drawMode = 0;
            thumbStyle.color = ThemeColors.getSoftGray();
            thumbStyle.shapeType = 3;
            thumbStyle.width = ScreenScaleUtils.scaleByWidth1080(3);
            thumbStyle.height = ScreenScaleUtils.scaleByWidth1080(6);
            thumbStyle.radius = ScreenScaleUtils.scaleByWidth1920Ratio(18);

            // 两端原点样式
            SliderConfig.EndStyle endStyle = new SliderConfig.EndStyle();
            endStyle.styleType = 0;
            endStyle.color = ThemeColors.getSoftGray();
            endStyle.size = ScreenScaleUtils.scaleByWidth1080(48);
            endStyle.fillMode = 0;

            // 设置进度条样式
            SliderConfig.ProgressStyle progressStyle = new SliderConfig.ProgressStyle();
            progressStyle.styleType = 0;
            progressStyle.color = ThemeColors.getSoftGray();
            progressStyle.fillMode = 0;
            progressStyle.shapeType = 1;
            progressStyle.radius = ScreenScaleUtils.scaleByWidth1920Ratio(6);

            // 设置底部线条样式
            SliderConfig.TrackStyle trackStyle = new SliderConfig.TrackStyle();
            // In night mode the single track colour is white at alpha (int) (0.2 * 255) = 51.
            trackStyle.trackColors = new int[]{isNightMode ? ColorUtils.setAlphaComponent(Color.WHITE, (int) (0.2 * 255)) : 0xFFD1D1D1};
            trackStyle.trackColor = ThemeColors.getSoftGray();
            trackStyle.trackWidth = ScreenScaleUtils.scaleByWidth1920Ratio(5);

            // 设置刻度下方数字样式
            SliderConfig.LabelStyle labelStyle = new SliderConfig.LabelStyle();
            labelStyle.labelGap = ScreenScaleUtils.scaleByWidth1920Ratio(15);
            labelStyle.labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            labelStyle.labelColor = isNightMode ? Color.WHITE : Color.BLACK;

            SliderConfig sliderConfig = (SliderConfig) baseSliderType;
            sliderConfig.thumbStyle = thumbStyle;
            sliderConfig.endStyle = endStyle;
            sliderConfig.trackStyle = trackStyle;
            sliderConfig.labelStyle = labelStyle;
            sliderConfig.progressStyle = progressStyle;
            // Range -5 to 5 with the plus sign shown; the unselected style below uses 0 to 10
            // instead.
            sliderConfig.minValue = -5;
            sliderConfig.maxValue = 5;
            sliderConfig.initialValue = 4;
            sliderConfig.valueType = 1;
            sliderConfig.padding = ScreenScaleUtils.scaleByWidth1080(90);
            sliderConfig.offsetY = ScreenScaleUtils.scaleByWidth1920Ratio(14);
            sliderConfig.showTrackLine = true;
            sliderConfig.showLabel = true;
            sliderConfig.showPlusSign = true;
            sliderConfig.showProgress = true;

            defaultSeekConfig = sliderConfig;
        }
        // 2. 配置渐变轨道的调整条样式
        SliderType altSeekType = SliderTypeFactory.createType(0);
        // Uses the same thumb, range and padding as the default style, but with a three-colour
        // track, the track line off and no explicit end or progress colour. showSeekBar picks it
        // for uris 26 and 27.
        if (altSeekType instanceof SliderConfig) {
            // thumb样式
            SliderConfig.ThumbStyle thumbStyle = new SliderConfig.ThumbStyle();
            thumbStyle.alignment = 1;
            thumbStyle.drawMode = 0;
            thumbStyle.color = ThemeColors.getSoftGray();
            thumbStyle.shapeType = 3;
            thumbStyle.width = ScreenScaleUtils.scaleByWidth1080(3);
            thumbStyle.height = ScreenScaleUtils.scaleByWidth1080(6);
            thumbStyle.radius = ScreenScaleUtils.scaleByWidth1920Ratio(18);

            // 两端原点样式
            SliderConfig.EndStyle endStyle = new SliderConfig.EndStyle();
            endStyle.styleType = 1;
            endStyle.size = ScreenScaleUtils.scaleByWidth1080(48);
            endStyle.fillMode = 0;

            // 设置进度条样式
            SliderConfig.ProgressStyle progressStyle = new SliderConfig.ProgressStyle();
            progressStyle.styleType = 1;
            progressStyle.fillMode = 0;
            progressStyle.shapeType = 1;
            progressStyle.radius = ScreenScaleUtils.scaleByWidth1920Ratio(6);

            // 设置底部线条样式
            SliderConfig.TrackStyle trackStyle = new SliderConfig.TrackStyle();
            trackStyle.trackColors = new int[]{0xFFE8251B, 0xFFFFB5B4, 0xFFE30C4C};
            trackStyle.trackColor = ThemeColors.getSoftGray();
            trackStyle.trackWidth = ScreenScaleUtils.scaleByWidth1920Ratio(5);

            // 设置刻度下方数字样式
            SliderConfig.LabelStyle labelStyle = new SliderConfig.LabelStyle();
            labelStyle.labelGap = ScreenScaleUtils.scaleByWidth1920Ratio(15);
            labelStyle.labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            labelStyle.labelColor = isNightMode ? Color.WHITE : Color.BLACK;

            SliderConfig sliderConfig = (SliderConfig) altSeekType;
            sliderConfig.thumbStyle = thumbStyle;
            sliderConfig.endStyle = endStyle;
            sliderConfig.progressStyle = progressStyle;
            sliderConfig.trackStyle = trackStyle;
            sliderConfig.labelStyle = labelStyle;
            sliderConfig.minValue = -5;
            sliderConfig.maxValue = 5;
            sliderConfig.initialValue = 4;
            sliderConfig.valueType = 1;
            sliderConfig.padding = ScreenScaleUtils.scaleByWidth1080(90);
            sliderConfig.offsetY = ScreenScaleUtils.scaleByWidth1920Ratio(14);
            sliderConfig.showTrackLine = false;
            sliderConfig.showLabel = true;
            sliderConfig.showPlusSign = true;
            altSeekConfig = sliderConfig;
        }
        /** 3. 配置未选中的调整条样式 */
        SliderType unselectConfig = SliderTypeFactory.createType(0);
        // Plain white thumb, no plus sign, range 0 to 10; used for entries that are not a makeup
        // type.
        if (unselectConfig instanceof SliderConfig) {
            // thumb样式
            SliderConfig.ThumbStyle thumbStyle = new SliderConfig.ThumbStyle();
            thumbStyle.alignment = 0;
            thumbStyle.drawMode = 0;
            thumbStyle.color = Color.WHITE;
            thumbStyle.shapeType = 0;

            // 两端原点样式
            SliderConfig.EndStyle endStyle = new SliderConfig.EndStyle();
            endStyle.styleType = 0;
            endStyle.color = ThemeColors.getSoftGray();
            endStyle.size = ScreenScaleUtils.scaleByWidth1080(48);
            endStyle.fillMode = 0;

            // 滑块轨道样式
            SliderConfig.TrackStyle trackStyle = new SliderConfig.TrackStyle();
            trackStyle.trackColors = new int[]{isNightMode ? ColorUtils.setAlphaComponent(Color.WHITE, (int) (0.2 * 255)) : 0xFFD1D1D1};
            trackStyle.trackColor = ThemeColors.getSoftGray();
            trackStyle.trackWidth = ScreenScaleUtils.scaleByWidth1920Ratio(5);

            // 设置进度条样式
            SliderConfig.ProgressStyle progressStyle = new SliderConfig.ProgressStyle();
            progressStyle.styleType = 0;
            progressStyle.color = ThemeColors.getSoftGray();
            progressStyle.fillMode = 0;
            progressStyle.shapeType = 1;
            progressStyle.radius = ScreenScaleUtils.scaleByWidth1920Ratio(6);

            // 设置刻度下方数字样式
            SliderConfig.LabelStyle labelStyle = new SliderConfig.LabelStyle();
            labelStyle.labelGap = ScreenScaleUtils.scaleByWidth1920Ratio(15);
            labelStyle.labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            labelStyle.labelColor = isNightMode ? Color.WHITE : Color.BLACK;

            SliderConfig sliderConfig = (SliderConfig) unselectConfig;
            sliderConfig.thumbStyle = thumbStyle;
            sliderConfig.endStyle = endStyle;
            sliderConfig.trackStyle = trackStyle;
            sliderConfig.labelStyle = labelStyle;
            sliderConfig.progressStyle = progressStyle;
            sliderConfig.minValue = 0;
            sliderConfig.maxValue = 10;
            sliderConfig.initialValue = 4;
            sliderConfig.valueType = 1;
            sliderConfig.padding = ScreenScaleUtils.scaleByWidth1080(90);
            sliderConfig.offsetY = ScreenScaleUtils.scaleByWidth1920Ratio(14);
            sliderConfig.showTrackLine = true;
            sliderConfig.showLabel = true;
            sliderConfig.showPlusSign = false;

            unselectedSeekConfig = sliderConfig;
        }
    }

    /**
     * Reads adapter and seekBarListener, so initData must already have run. Both views start at
     * their hidden offsets, the state animatePanels expects before it expands.
     */
    @Override
    public void initView(@NonNull FrameLayout parent) {
        initSeekConfigs();
        // 列表与调整条收起时的位移
        recyclerHiddenOffsetY = ScreenScaleUtils.scaleByWidth1920Ratio(-42);
        seekBarHiddenOffsetY = ScreenScaleUtils.scaleByWidth1920Ratio(-140);

        recyclerView = new MakeupRecyclerView(getContext());
        recyclerView.setTranslationY(recyclerHiddenOffsetY);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(212));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layoutParams.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(140);
        addView(recyclerView, layoutParams);
        adapter.setRecyclerView(recyclerView);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Because change animations are already unsupported, a zero duration makes
        // notifyItemChanged redraw a selection at once. The cast above requires the item animator
        // to be a SimpleItemAnimator.
        recyclerView.getItemAnimator().setChangeDuration(0L);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Spacing between items comes from the config's def_item_l.
        recyclerView.addItemDecoration(new ListItemDecoration(adapter.m_config.def_item_l, 1));
        // Side padding with clipping turned off lets items scroll under the padded edges instead
        // of being cut off there.
        recyclerView.setPadding(ScreenScaleUtils.scaleByWidth1920Ratio(56), 0, ScreenScaleUtils.scaleByWidth1920Ratio(56), 0);
        recyclerView.setClipToPadding(false);
        recyclerView.setAdapter(adapter);

        seekBar = getSeekBar();
        // Tag 17 means the non-shadow slider until showSeekBar tags it again.
        seekBar.setTag(17);
        seekBar.setTranslationY(seekBarHiddenOffsetY);
        // The slider spans the real screen width rather than the parent's width.
        layoutParams = new FrameLayout.LayoutParams(ShareData.m_screenRealWidth, ScreenScaleUtils.scaleByWidth1920Ratio(140));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        addView(seekBar, layoutParams);
    }

    /**
     * Each slider built here reports to seekBarListener, so this must come after initListeners.
     */
    private SliderView getSeekBar() {
        SliderView seekBar = new SliderView(getContext());
        seekBar.setValueChangeListener(seekBarListener);
        return seekBar;
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves the selection back to the uri 36 entry and the style back to 35, then collapses the
     * panels if they are open.
     */
    public void resetSelection() {
        selectedMakeupId = 35;
        if (adapter != null) {
            adapter.SetSelectByUri(36, true, true, false);
        }
        animatePanels(false, null);
    }

    /**
     * Returns -1 before the adapter exists.
     */
    public int getCurrentSelIndex() {
        return adapter != null ? adapter.getCurrentSel() : -1;
    }

    /**
     * Resolves the entry at the current selection and sub selection, or null when there is no
     * adapter.
     */
    public ShapeEntry getCurrentSelInfo() {
        return adapter != null ? adapter.updateTagsForMove(adapter.getCurrentSel(),adapter.getCurrentSubSel()) : null;
    }

    public int getSelMakeupsShadowId() {
        return selectedMakeupId;
    }

    @Override
    public String getFramePagerTAG() {
        return "MakeupFramePager";
    }

    /**
     * Recycles the slider and drops both listeners; release also reaches this after the base
     * release.
     */
    @Override
    public void onClose() {
        super.onClose();
        if (seekBar != null) {
            seekBar.recycle();
        }
        itemClickListener = null;
        seekBarListener = null;
    }

    /**
     * Reads the item list stored under "bundle_key_data_makeup_item". A missing key or a non-list
     * value leaves the adapter untouched, and only the list type is checked, not its elements.
     */
    @Override
    public void setData(HashMap<String, Object> params) {
        super.setData(params);
        ArrayList<MakeupAdapter.ItemInfo> list = null;
        if (params != null) {
            Object obj = params.get("bundle_key_data_makeup_item");
            if (obj != null && obj instanceof ArrayList) {
                list = (ArrayList<MakeupAdapter.ItemInfo>) obj;
            }
        }

        if (adapter != null && list != null) {
            adapter.SetData(list);
            adapter.notifyDataSetChanged();
            // A secondary index other than -1 selects the item with that uri; a main index other
            // than -1 becomes the stored style.
            if (tabConfig != null && tabConfig.getSecondaryIndex() != -1) {
                adapter.SetSelectByUri(tabConfig.getSecondaryIndex(), true, true, false);
            }
            if (tabConfig != null && tabConfig.getMainIndex() != -1) {
                selectedMakeupId = tabConfig.getMainIndex();
            }
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void release() {
        super.release();
        onClose();
    }

    /**
     * Recolours the three configs in place rather than rebuilding them, so whichever one is set on
     * the slider changes too and refresh redraws it. The adapter's provider gets the same night
     * flag.
     */
    @Override
    public void updateTheme() {
        boolean isDark = tabConfig.getSelectedIndex() == 0;
        if (defaultSeekConfig != null) {
            defaultSeekConfig.trackStyle.trackColors = new int[]{isDark ? ColorUtils.setAlphaComponent(Color.WHITE, (int) (0.2 * 255)) : 0xFFD1D1D1};
            defaultSeekConfig.labelStyle.labelColor = isDark ? Color.WHITE : Color.BLACK;
        }
        if (altSeekConfig != null) {
            altSeekConfig.thumbStyle.color = isDark ? Color.WHITE : ThemeColors.getSoftGray();
            altSeekConfig.labelStyle.labelColor = isDark ? Color.WHITE : Color.BLACK;
        }
        if(unselectedSeekConfig != null){
            unselectedSeekConfig.trackStyle.trackColors = new int[]{isDark ? ColorUtils.setAlphaComponent(Color.WHITE, (int) (0.2 * 255)) : 0xFFD1D1D1};
            unselectedSeekConfig.labelStyle.labelColor = isDark ? Color.WHITE : Color.BLACK;
        }
        if (seekBar != null) {
            seekBar.refresh();
        }
        if (adapter != null) {
            adapter.getProvider().setNightMode(isDark);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs the adapter, which it reads without a check. While a drag runs (cancel false) list
     * touches are blocked; when it ends they return and the selected item is redrawn. The callback
     * always gets the entry at the current selection and sub selection.
     */
    private void updateSeekBarState(SliderView seekBar, float currentValue, boolean cancel, boolean isAdd) {
        if (recyclerView != null) {
            recyclerView.setUienable(cancel);
        }
        ShapeEntry itemInfo = adapter.updateTagsForMove(adapter.getCurrentSel(),adapter.getCurrentSubSel());
        if (panelCallback instanceof MakeupCallback) {
            ((MakeupCallback) panelCallback).onMakeupValueChanged(itemInfo, currentValue, isAdd, cancel);
        }
        if (cancel && adapter != null) {
            adapter.notifyItemChanged(adapter.getCurrentSel());
        }
    }

    /**
     * A value of 0 turns progress off; any other value turns it on and stores it, so 2.5 draws
     * progress at 2.5. A config without a progressStyle still gets showProgress set.
     */
    private void applySeekConfigValue(SliderConfig config, float value) {
        if (config != null) {
            config.showProgress = value != 0;
            if (config.progressStyle != null) {
                config.progressStyle.progressValue = value;
            }
        }
    }

    /**
     * Chooses the slider config: shadow entries with uri 26 or 27 use altSeekConfig, other shadow
     * entries use defaultSeekConfig, and the rest use unselectedSeekConfig. The progress value
     * goes on the target config before setConfig when switching, or straight onto the current
     * config otherwise.
     */
    private void showSeekBar(boolean isShadowAvailable, float firstSliderValue, float secondSliderValue, int uri) {
        // True while the list is still shifted, so a recreated slider starts at its hidden offset
        // to match.
        boolean moveRecyclerView = recyclerView.getTranslationY() != 0;

        if (seekBar == null) {
            seekBar = getSeekBar();
            seekBar.setTag(isShadowAvailable ? 18 : 17);
            seekBar.setTranslationY(moveRecyclerView ? seekBarHiddenOffsetY : 0);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ShareData.m_screenRealWidth, ScreenScaleUtils.scaleByWidth1920Ratio(140));
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            addView(seekBar, layoutParams);
        }

        SliderConfig config = seekBar.getConfig();
        if (isShadowAvailable) {
            boolean allowNegative = uri == 26 || uri == 27;
            if (allowNegative) {
                if (config != altSeekConfig) {
                    applySeekConfigValue(altSeekConfig, secondSliderValue);
                    seekBar.setConfig(altSeekConfig);
                }else{
                    applySeekConfigValue(config, secondSliderValue);
                }
            } else {
                if(config != defaultSeekConfig) {
                    applySeekConfigValue(defaultSeekConfig,secondSliderValue);
                    seekBar.setConfig(defaultSeekConfig);
                }else{
                    applySeekConfigValue(config, secondSliderValue);
                }
            }
            seekBar.setTag(18);
        } else {
            if(config != unselectedSeekConfig) {
                applySeekConfigValue(unselectedSeekConfig,secondSliderValue);
                seekBar.setConfig(unselectedSeekConfig);
            }else{
                applySeekConfigValue(config, secondSliderValue);
            }
            seekBar.setTag(17);
        }
        // The first value is the thumb position; the second was applied above as the progress
        // marker.
        seekBar.setSelectedValue(firstSliderValue);
        seekBar.refresh();
    }

    /**
     * Replays a click on the current selection. Uri 36 clears the selection unless skipSelection
     * is set. Uri 29 with a sub selection above 0 goes through the three-argument path so the sub
     * entry is resolved. Any other item goes through the two-argument path with sub -1. If no item
     * sits at the current index, nothing happens.
     */
    public void selectCurrentItem(boolean skipSelection) {
        if (adapter == null) {
            return;
        }
        AbsAdapter.ItemInfo selectedItem = adapter.GetItemInfoByIndex(adapter.getCurrentSel());
        if (selectedItem != null) {
            if (selectedItem.m_uri == 36) {
                if (!skipSelection) {
                    adapter.clearSelection();
                }
            } else if (selectedItem.m_uri == 29 && adapter.getCurrentSubSel() > 0) {
                itemClickListener.OnItemClick((BaseExAdapter.ItemInfo) selectedItem, adapter.getCurrentSel(), adapter.getCurrentSubSel());
            }else {
                itemClickListener.OnItemClick(selectedItem, adapter.getCurrentSel());
            }
        }
    }

    /**
     * Expands only when both views are shifted, no animation is running and expand is true.
     * Collapses only when both sit at 0, nothing is running and expand is false. Returns true when
     * an animation starts, and false without changing anything in every other case, one view
     * shifted and the other not included.
     */
    public boolean animatePanels(boolean expand, AnimatorListenerAdapter listener) {
        boolean recyclerMoved = recyclerView != null && recyclerView.getTranslationY() != 0;
        boolean seekBarMoved = seekBar != null && seekBar.getTranslationY() != 0;

        // After initView both translations are nonzero, so expand true skips to the else branch,
        // while expand false fails the inner check and returns false.
        if (!recyclerMoved || !seekBarMoved || animating || !expand) {
            if (recyclerMoved || seekBarMoved || animating || expand) {
                return false;
            }

            // Collapse: both views slide from 0 to their offsets in 120 ms, and the slider is set
            // GONE at the end; the caller's listener gets the start and end events.
            ObjectAnimator recyclerAnimator = ObjectAnimator.ofFloat(recyclerView, "translationY", 0, recyclerHiddenOffsetY);
            ObjectAnimator seekBarAnimator = ObjectAnimator.ofFloat(seekBar, "translationY", 0, seekBarHiddenOffsetY);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(recyclerAnimator, seekBarAnimator);
            animatorSet.setDuration(120);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    if (seekBar != null)
                        seekBar.setVisibility(GONE);
                    if (listener != null)
                        listener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                    if (listener != null)
                        listener.onAnimationStart(animation);
                }
            });
            animatorSet.start();
            return true;
        } else {
            // Expand: both views slide back to 0, and the slider is made visible when the
            // animation starts so it appears while it moves.
            ObjectAnimator recyclerAnimator = ObjectAnimator.ofFloat(recyclerView, "translationY", recyclerHiddenOffsetY, 0);
            ObjectAnimator seekBarAnimator = ObjectAnimator.ofFloat(seekBar, "translationY", seekBarHiddenOffsetY, 0);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(recyclerAnimator, seekBarAnimator);
            animatorSet.setDuration(120);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    if (listener != null)
                        listener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                    if (seekBar != null)
                        seekBar.setVisibility(VISIBLE);
                    if (listener != null)
                        listener.onAnimationStart(animation);
                }
            });
            animatorSet.start();
            return true;
        }
    }

    /**
     * A RecyclerView whose touch handling can be switched off.
     */
    public static class MakeupRecyclerView extends RecyclerView {
        private boolean uiEnabled = true;

        public MakeupRecyclerView(Context context) {
            super(context);
        }

        /**
         * While disabled it returns false for every event and, because of the short circuit, never
         * dispatches it to children.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent e) {
            return uiEnabled && super.dispatchTouchEvent(e);
        }

        public void setUienable(boolean enable) {
            this.uiEnabled = enable;
        }
    }
}
