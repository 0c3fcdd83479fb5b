/*
 * Builds a bottom filter panel: a draggable filter list inside a translucent strip, a random
 * button above it, and a strength slider that opens above the list. Taps on list items are sorted
 * by the first entry of each item's uri array into original, refresh, theme, dark/blur toggle and
 * ordinary filter branches. Each branch updates selectedUri and selectedRes and reports to the
 * FilterCallback. The slider works on a 0–12 scale, while the callback and FilterRes use 0–100
 * percent, so percentToAlpha and onValueChanged convert between them. setData must run before the
 * selection and random methods, because they look up resources in items and draw from the pool it
 * fills.
 */
package com.elnenor.camera.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import app.camera.FilterCallback;
import filter.preset.FilterListFactory;
import app.theme.ThemeColors;
import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.beauty.data.ShapeDataUtils;
import com.elnenor.camera.recyclerView.DragRecyclerLayout;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterIndexMap;
import com.elnenor.camera.recyclerView.RecyclerConfig;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.adjust.SliderConfig;
import com.elnenor.edit.adjust.SliderType;
import com.elnenor.edit.adjust.SliderTypeFactory;
import com.elnenor.edit.adjust.SliderView;
import com.elnenor.edit.adjust.ValueChangeListener;
import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.ThemeFilterRes;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.ScreenScaleUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * The only constructor needs an AppUserMode, so this view is built in code rather than inflated
 * from layout XML.
 */
@SuppressLint("ViewConstructor")
public class FilterPanelView extends FrameLayout implements ValueChangeListener<SliderView> {
    /* 调用数据 */
    private AppUserMode userMode;
    /**
     * The list shown by the adapter, which is also searched by FilterListFactory.findResById when
     * a uri must be turned into a FilterRes.
     */
    public ArrayList<FilterAdapter.ItemInfo> items;
    /**
     * Uris not yet drawn by pickRandomUri; each draw removes one, and an empty pool is refilled
     * from recommendHelper.
     */
    private ArrayList<Integer> randomUris;
    /**
     * Index built from items in setData; it supplies the values that fill randomUris.
     */
    private FilterIndexMap recommendHelper;

    /* 控件 */
    public FilterAdapter adapter;
    /**
     * Child of panelLayout; setSliderShown moves it down by panelHeight to make room for the
     * slider.
     */
    private DragRecyclerLayout recyclerView;
    private  ImageView randomButton;
    private FrameLayout panelLayout;
    private SliderView valueSlider;
    /**
     * Cached by createSliderConfig; applySliderAlpha reads its progressStyle.
     */
    private SliderConfig sliderConfig;

    /* 状态 */
    private boolean uiLocked = false;
    /**
     * Distance the list slides when the slider opens, equal to the slider's own height (140
     * scaled).
     */
    private int panelHeight;
    /**
     * 0 stands for the original image; comparing it with a tapped uri tells a new choice from a
     * repeat tap.
     */
    private int selectedUri = 0;
    private FilterRes selectedRes;
    /**
     * Set at once in setSliderShown, while the slider's visibility only changes when the animation
     * ends, so this flag and isSliderShown can disagree for 120 ms.
     */
    private boolean sliderShown = false;
    /**
     * The dark and blur toggles are copied from the head item and applied to every FilterRes
     * chosen after that.
     */
    public boolean selectDark;
    public boolean selectBlur;

    /**
     * May be null; every call through it is guarded.
     */
    private FilterCallback cameraCallback;

    /**
     * All child views are created here, but the list stays empty until setData is called.
     */
    public FilterPanelView(Context context, @NonNull AppUserMode userMode) {
        super(context);
        this.userMode = userMode;

        initViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked, every touch is taken by this view before the list, slider or button can
        // see it.
        if (uiLocked) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }


    public void setCameraUICallback(FilterCallback cameraUICallback) {
        this.cameraCallback = cameraUICallback;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Same scaled 140 as the slider height set further down.
        panelHeight = ScreenScaleUtils.scaleByWidth1920Ratio(140);

        RecyclerConfig config = new RecyclerConfig();
        config.fullScreen = false;
        config.tablet = true;
        config.userMode = this.userMode;
        adapter = new FilterAdapter(config);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setAnimDuration(80);
        adapter.setAminScale(0.95f);

        randomButton = new ImageView(getContext());
        randomButton.setImageResource(R.drawable.ic_random);
        // The press animation comes from OnAnimationClickListener; the tap itself only reports
        // onReset to the callback.
        randomButton.setOnTouchListener(new OnAnimationClickListener() {
            @Override
            public void onAnimationClick(View v) {
                if (cameraCallback != null) {
                    cameraCallback.onReset();
                }
            }
        });
        // Width is scaled against a 1080 base and height against the 1920 ratio, both from 127.
        LayoutParams lp = new LayoutParams(
                ScreenScaleUtils.scaleByWidth1080(127),
                ScreenScaleUtils.scaleByWidth1920Ratio(127)
        );
        lp.gravity = Gravity.END | Gravity.BOTTOM;
        // The default bottom margin, which updatePanelStyle restores whenever it is given 0.
        lp.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(373);
        lp.rightMargin = ScreenScaleUtils.scaleByWidth1080(22);
        addView(randomButton, lp);

        // 主要滤镜选择面板
        panelLayout = new FrameLayout(getContext());
        // Alpha 153 of 255 gives black at about 60% opacity, the same value updatePanelStyle uses
        // when topY is 0 or less.
        panelLayout.setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK, 153));
        // -1 is MATCH_PARENT, so the strip spans the full width.
        lp = new LayoutParams(-1, ScreenScaleUtils.scaleByWidth1920Ratio(348));
        lp.gravity = Gravity.CENTER | Gravity.BOTTOM;
        addView(panelLayout, lp);

        recyclerView = new DragRecyclerLayout(getContext(), adapter);
        // The list fills the strip, and the slider is added after it, so the slider is drawn above
        // the list's top area.
        lp = new LayoutParams(-1, -1);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        panelLayout.addView(recyclerView, lp);

        valueSlider = new SliderView(getContext());
        valueSlider.setValueChangeListener(this);
        valueSlider.setConfig(createSliderConfig());
        // Hidden at first; setSliderShown makes it visible at the end of its open animation.
        valueSlider.setVisibility(GONE);
        lp = new LayoutParams(-1, ScreenScaleUtils.scaleByWidth1920Ratio(140));
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        panelLayout.addView(valueSlider, lp);
    }

    /**
     * 创建滑块配置
     */
    private SliderConfig createSliderConfig() {
        // Built once and then reused; if SliderTypeFactory does not return a SliderConfig, null is
        // cached as nothing and null is returned.
        if (sliderConfig == null) {
            SliderType type = SliderTypeFactory.createType(0);
            if (type instanceof SliderConfig) {
                // 拇指样式
                SliderConfig.ThumbStyle thumbStyle = new SliderConfig.ThumbStyle();
                thumbStyle.alignment = 0;
                thumbStyle.drawMode = 0;
                thumbStyle.shapeType = 0;

                // 终点拇指
                SliderConfig.EndStyle endStyle = new SliderConfig.EndStyle();
                endStyle.fillMode = 0;
                endStyle.color = ThemeColors.getSoftGray();
                endStyle.size = ScreenScaleUtils.scaleByWidth1080(48);
                endStyle.styleType = 0;

                // 轨迹样式
                SliderConfig.TrackStyle trackStyle = new SliderConfig.TrackStyle();
                // Alpha byte 0xcc gives the track colour about 80% opacity.
                trackStyle.trackColors = new int[]{0xccaaaaaa};
                trackStyle.trackColor = ThemeColors.getSoftGray();
                trackStyle.trackWidth = ScreenScaleUtils.scaleByWidth1920Ratio(5);

                // 进度条样式（未设置到配置中）
                SliderConfig.ProgressStyle progressStyle = new SliderConfig.ProgressStyle();
                progressStyle.fillMode = 0;
                progressStyle.color = ThemeColors.getSoftGray();
                progressStyle.styleType = 0;
                progressStyle.shapeType = 1;
                progressStyle.radius = ScreenScaleUtils.scaleByWidth1920Ratio(6);

                // 标签样式
                SliderConfig.LabelStyle label = new SliderConfig.LabelStyle();
                label.labelGap = ScreenScaleUtils.scaleByWidth1920Ratio(15);
                // Converts 10 dp to pixels for the current screen density.
                label.labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
                label.labelColor = 0xff000000;

                SliderConfig config = (SliderConfig) type;
                config.thumbStyle = thumbStyle;
                config.endStyle = endStyle;
                config.trackStyle = trackStyle;
                config.labelStyle = label;

                // The range 0–12 matches the factor 12 in percentToAlpha and onValueChanged; the
                // start value 4 corresponds to 4/12*100 ≈ 33 percent.
                config.minValue = 0;
                config.maxValue = 12;
                config.initialValue = 4;
                config.valueType = 1;
                config.padding = ScreenScaleUtils.scaleByWidth1080(56);
                config.offsetY = ScreenScaleUtils.scaleByWidth1920Ratio(40);
                config.showTrackLine = true;
                config.showLabel = true;
                config.showPlusSign = false;

                sliderConfig = config;
            }
        }
        return sliderConfig;
    }

    /**
     * 设置数据到適配器
     */
    public void setData(ArrayList<FilterAdapter.ItemInfo> items) {
        // A null argument falls back to a list built by FilterListFactory.
        this.items = items;
        if (this.items == null) {
            this.items = FilterListFactory.buildFilterList(getContext(), userMode, true, true, true);
        }
        // The adapter gets the data first, then redraws.
        adapter.SetData(this.items);
        adapter.notifyDataSetChanged();
        if (recommendHelper == null) {
            recommendHelper = new FilterIndexMap();
        }
        // Reset before rebuilding, so the index holds only entries from the new list.
        recommendHelper.reset();
        recommendHelper.buildIndex(this.items);

        if (randomUris == null) {
            randomUris = new ArrayList<>();
        }
        // The pool is cleared and then refilled; the list returned by collectValues is kept as the
        // new pool.
        randomUris.clear();
        randomUris = recommendHelper.collectValues(randomUris);
    }

    /**
     * Marks the item with this uri in the adapter without changing selectedUri or selectedRes.
     */
    public void setSelbyGroUri(int uri){
        if (adapter != null)
            adapter.SetSelectByUri(uri,1);
    }

    public void setUILock(boolean lock) {
        uiLocked = lock;
    }

    /**
     * Only the three-argument OnItemClick does any work; the other handlers are left empty.
     */
    private BaseExAdapter.OnItemClickListener itemClickListener = new BaseExAdapter.OnItemClickListener() {
        @Override
        public void OnItemClick(AbsAdapter.ItemInfo item, int id) {

        }

        @Override
        public void OnItemDown(AbsAdapter.ItemInfo item, int id) {
        }

        @Override
        public void OnItemDown(BaseExAdapter.ItemInfo item, int id, int row) {
        }

        @Override
        public void OnItemUp(AbsAdapter.ItemInfo item, int id) {
        }

        @Override
        public void OnItemUp(BaseExAdapter.ItemInfo item, int id, int row) {
        }

        @Override
        public void OnItemClick(BaseExAdapter.ItemInfo item, int id, int row) {

            // m_uris[0] marks the item's kind, and each case casts the item to the adapter type
            // that kind uses.
            switch (item.m_uris[0]) {
                // 原图
                case 0:
                    // A repeat tap on the already selected original is ignored, as is a row
                    // outside m_uris.
                    if (selectedUri != item.m_uri && row < item.m_uris.length) {
                        selectedUri = item.m_uri;
                        // The original item carries its FilterRes in m_ex; without one, no filter
                        // is sent, but the slider still closes.
                        Object res = ((FilterAdapter.OriginalItemInfo) item).m_ex;
                        if (res != null) {
                            selectedRes = (FilterRes) res;
                            selectedRes.setVignette(selectDark);
                            selectedRes.setBlur(selectBlur);
                            if (cameraCallback != null)
                                cameraCallback.applyFilter(selectedRes, true);
                        }
                        // setSliderShown decides by the list's translation, not by this flag, so
                        // the slide back still runs.
                        sliderShown = false;
                        setSliderShown(false);
                    }
                    break;
                // 刷新
                case -14:
                    if (cameraCallback != null)
                        cameraCallback.onRefresh();
                    break;
                // theme
                case -15:
                    // Only a ThemeFilterRes in m_ex is passed on; anything else makes the tap do
                    // nothing.
                    Object ts = ((FilterAdapter.RecommendItemInfo) item).m_ex;
                    if (ts instanceof ThemeFilterRes && cameraCallback != null) {
                        cameraCallback.applyThemeFilter((ThemeFilterRes) ts);
                    }
                    break;
                // 点击全黑或模糊
                case -13:
                    // The head item holds the current state of its two toggles.
                    FilterAdapter.HeadItemInfo headItemInfo = ((FilterAdapter.HeadItemInfo) item);
                    selectBlur = headItemInfo.isSelectBlur;
                    selectDark = headItemInfo.isSelectDark;
                    // Looks up the current selection again so the toggles can be applied to a
                    // fresh FilterRes; uri 0 falls back to a newly created original when the list
                    // has none.
                    selectedRes = FilterListFactory.findResById(getContext(), items, selectedUri);
                    if (selectedRes == null && selectedUri == 0) {
                        selectedRes = FilterListFactory.createOriginalRes();
                    }
                    if (sliderShown) {
                        setSliderShown(false);
                    }
                    if (selectedRes != null) {
                        selectedRes.setVignette(selectDark);
                        selectedRes.setBlur(selectBlur);
                        if (cameraCallback != null)
                            cameraCallback.applyFilter(selectedRes, false);
                    }
                    break;
                default:
                    // Row 0 is skipped; a row picks the sub-uri m_uris[row] and the FilterRes at
                    // getResArr().get(row - 1). For example, row 2 gives m_uris[2] and list index
                    // 1.
                    if (row > 0 && row < item.m_uris.length) {
                        if (selectedUri != item.m_uris[row]) {
                            selectedUri = item.m_uris[row];
                            // Cleared first, so an item without a ThemeFilterRes in m_ex leaves
                            // selectedRes null.
                            selectedRes = null;
                            if (item instanceof FilterAdapter.ItemInfo) {
                                Object ex = ((FilterAdapter.ItemInfo) item).m_ex;
                                if (ex instanceof ThemeFilterRes) {
                                    if (((ThemeFilterRes) ex).getResArr() != null) {
                                        selectedRes = ((ThemeFilterRes) ex).getResArr().get(row - 1);
                                    }
                                }
                            }
                            if (selectedRes != null) {
                                selectedRes.setVignette(selectDark);
                                selectedRes.setBlur(selectBlur);
                                // The parent item's uri is stored as the theme id.
                                selectedRes.setThemeId(item.m_uri);

                                // Moves the slider to the new filter's strength and default marker
                                // before the filter is sent.
                                applySliderAlpha(selectedRes.getAlpha(), selectedRes.getDefAlpha());
                            }

                            // Called even when selectedRes stayed null.
                            if (cameraCallback != null)
                                cameraCallback.applyFilter(selectedRes, true);
                            // A filter with id 1000006 closes an open slider here, and the
                            // repeat-tap branch below never opens one for it.
                            if(selectedRes != null && selectedRes.getId() == 1000006 && sliderShown){
                                setSliderShown(false);
                            }
                        } else {
                            // Tapping the selected filter again toggles the slider: hidden turns
                            // to shown and shown to hidden.
                            boolean showProgressBar = !sliderShown;
                            if(selectedRes != null && selectedRes.getId() == 1000006){
                                showProgressBar = false;
                            }
                            setSliderShown(showProgressBar);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 应用百分比值到滑块 取值0-100
     *
     * @param percent    当前值
     * @param defPercent 默认值
     */
    public void applySliderAlpha(@IntRange(from = 0, to = 100) int percent, int defPercent) {
        // Turns percent into slider units; for example, 50 becomes 6 on the 0–12 scale.
        float valueToSelect = percentToAlpha(percent);
        SliderConfig.ProgressStyle progressStyle = sliderConfig.progressStyle;
        if (progressStyle != null) {
            // The progress style records the default strength as a marker value on the same scale.
            progressStyle.progressValue = percentToAlpha(defPercent);
        }
        valueSlider.setSelectedValue(valueToSelect);
        // setSelectedValue alone does not redraw, so refresh follows.
        valueSlider.refresh();
    }


    /**
     * 随机取值Uri
     */
    public void pickRandomUri() {
        // Does nothing before setData has created the pool.
        if (randomUris != null) {
            if (randomUris.size() == 0) {
                // If the index is gone, it is rebuilt from the current items before the pool is
                // refilled.
                if (recommendHelper == null) {
                    recommendHelper = new FilterIndexMap();
                    recommendHelper.buildIndex(items);
                }
                randomUris = recommendHelper.collectValues(randomUris);
            }
            int size = randomUris.size();
            if (size > 0) {
                Random random = new Random();
                int index = random.nextInt(size);
                // remove(int) removes by position and returns the value, so no uri repeats until
                // the pool runs dry. For example, with size 5 the index is 0 to 4.
                int value = randomUris.remove(index);
                setSliderShown(false); // 先关闭再滤镜
                // With sync true, selectedUri and selectedRes are not changed here; only the
                // adapter is told.
                selectUriAndSync(value, true);
            }
        }
    }

    /**
     * 主菜单项选择
     *
     * @param uri
     */
    public void selectUri(int uri) {
        // 主菜单选择集合项，生成FilterRes
        selectedUri = uri;
        // Both branches look up the uri in items; only a non-zero uri can fall back.
        if (selectedUri == 0) {
            selectedRes = FilterListFactory.findResById(getContext(), items, 0);
        } else {
            selectedRes = FilterListFactory.findResById(getContext(), items, selectedUri);

            // 找不到时退回原图
            if (selectedRes == null) {
                // An unknown uri falls back to the original, and selectedUri takes that resource's
                // m_id so it stays in line with selectedRes.
                selectedRes = FilterListFactory.findResById(getContext(), items, 0);
                if (selectedRes != null) {
                    selectedUri = selectedRes.m_id;
                }
            }
        }
        if (this.selectedRes != null) {
            // 应用滑竿值
            applySliderAlpha(this.selectedRes.getAlpha(), this.selectedRes.getDefAlpha());
        }
        // Passes false as the last flag, so the adapter is asked not to sync.
        adapter.SetSelectByUri(selectedUri, true, true, false);
    }

    /**
     * 主次菜单同时更新选择状态
     *
     * @param uri  主菜单Uri
     * @param sync 是否同步回调
     */
    public void selectUriAndSync(int uri, boolean sync) {
        if (this.adapter != null) {
            // Without sync, the local state is set directly from items; with sync, only the
            // adapter selection changes.
            if (!sync) {
                selectedUri = uri;
                if (selectedUri == 0) {
                    selectedRes = FilterListFactory.findResById(getContext(), items, 0);
                } else {
                    selectedRes = FilterListFactory.findResById(getContext(), items, selectedUri);
                }
            }
            adapter.SetSelectByUri(uri, true, true, sync);
        }
    }

    /**
     * 更新面板样式
     */
    public void updatePanelStyle(int marginBottom, int topY) {
        // 父布局颜色更新
        if (topY <= 0) {
            // topY chooses one of three bands. For example, with a list height of 300, topY 0
            // gives dark, 100 gives white and 300 gives transparent.
            panelLayout.setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK, 153));
            randomButton.setImageResource(R.drawable.ic_random);
        } else if (topY < recyclerView.getHeight()) {
            panelLayout.setBackgroundColor(Color.WHITE);
            randomButton.setImageResource(R.drawable.ic_random_43);
        } else {
            panelLayout.setBackgroundColor(Color.TRANSPARENT);
            randomButton.setImageResource(R.drawable.ic_random_43);
        }
        // 随机盒子定位更新
        if (marginBottom == 0) marginBottom = ScreenScaleUtils.scaleByWidth1920Ratio(373);
        LayoutParams lp = (LayoutParams) randomButton.getLayoutParams();
        // Layout is requested only when the margin really changes.
        if (lp.bottomMargin != marginBottom) {
            lp.bottomMargin = marginBottom;
            randomButton.requestLayout();
        }
        // 滑块样式更新
        SliderConfig config = valueSlider.getConfig();
        if (config != null) {
            // Labels turn black over the light styles (topY > 0) and white over the dark one.
            config.labelStyle.labelColor = topY > 0 ? Color.BLACK : Color.WHITE;
        }
    }

    /**
     * 百分比数转滑块值(0~12)
     */
    private float percentToAlpha(int percent) {
        // Scales 0–100 to 0–12 before rounding with ShapeDataUtils at scale 1; for example, 25
        // gives 3.0.
        return ShapeDataUtils.roundToScale((percent * 1F / 100F) * 12f, 1);
    }

    public boolean isSliderShown() {
        // Turns true only when the open animation ends, unlike the sliderShown field.
        return valueSlider.getVisibility() == VISIBLE;
    }

    /**
     * 设置滑块是否显示
     *
     * @param show
     */
    public void setSliderShown(boolean show) {
        // The list's translation holds the real state: zero means closed. Opening runs only from
        // zero and closing only from non-zero, so a repeated call does nothing.
        boolean aFlag = recyclerView.getTranslationY() == 0;
        boolean bFlag = show;
        if (aFlag && bFlag) {
            // Over 120 ms the list moves down by panelHeight while the slider fades from 0 to 1.
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(recyclerView, "translationY", 0f, panelHeight);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(valueSlider, "alpha", 0f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(120);
            animatorSet.playTogether(objectAnimator1, objectAnimator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    valueSlider.setVisibility(VISIBLE);
                }
            });
            animatorSet.start();
            sliderShown = true;
            if (cameraCallback != null)
                cameraCallback.setProgressVisible(true);
        } else if (!aFlag && !bFlag) {
            // The reverse: the list returns to 0 and the slider fades out, then it is set GONE
            // when the animation ends.
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(recyclerView, "translationY", panelHeight, 0f);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(valueSlider, "alpha", 1f, 0f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(120);
            animatorSet.playTogether(objectAnimator1, objectAnimator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    valueSlider.setVisibility(GONE);
                }
            });
            sliderShown = false;
            animatorSet.start();
            if (cameraCallback != null)
                cameraCallback.setProgressVisible(false);
        }
    }

    @Override
    public void onValueChanged(SliderView sender, float value, float oldValue, MotionEvent event) {
        // Masking with 0xff leaves only the action code and drops pointer index bits.
        switch (event.getAction() & 0xff) {
            case MotionEvent.ACTION_DOWN:
                if (recyclerView != null) {
                    // The list is locked while the slider is held, and setLoading gets false on
                    // press and true on release.
                    recyclerView.setUILock(true);
                }
                if(cameraCallback != null)
                cameraCallback.setLoading(false);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // Covers UP, CANCEL and every other action code, so the list is unlocked after any of
            // them.
            default:
                if (recyclerView != null) {
                    recyclerView.setUILock(false);
                }
                if(cameraCallback != null)
                cameraCallback.setLoading(true);
                break;
        }
        /* 滑块值转百分比 */
        int newValue = Math.round(value * 1F / 12F * 100F);
        if (cameraCallback != null)
            cameraCallback.onTabSelected(newValue);
    }

    /**
     * Empties the adapter, releases the index and clears the random pool.
     */
    public void clearState() {
        if (adapter != null) {
            adapter.ClearAll();
        }
        if (recommendHelper != null) {
            recommendHelper.release();
        }
        if (randomUris != null) {
            randomUris.clear();
        }
    }
}
