/*
 * Builds a full-screen panel for editing an imported video, entirely in code. It has a top bar
 * (cancel, confirm, title), a bottom bar of three tool icons, and a hidden lower panel whose
 * content depends on editMode. switchMode(true) shows that lower panel as two slider groups (mode
 * 1), a filter list with a strength slider (mode 2, built lazily by initFilterPanel), or rotate
 * and scale buttons (mode 3); switchMode(false) brings the bottom bar back. Results go out through
 * the Handler as messages: what 1 carries slider values, 2 the chosen filter, 3 and 4 recommend
 * and download taps. Touches on the controls are passed to the TouchCallback.
 */
package com.elnenor.video.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.recycleview.OnItemClickListenerAdapter;
import cn.garmevio.statisticlibs.BeautyStat;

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
import com.elnenor.utils.AnimationUtils2;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.TouchScaleListener;

import app.theme.ThemeColors;

import filter.preset.FilterListFactory;

import java.util.ArrayList;
import java.util.Random;

/**
 * Keeps the per-slot slider values, the current filter and the random-pick pool as instance state.
 * Every method here touches views directly, so calls belong on the Android UI thread.
 */
public class VideoEditPanel extends RelativeLayout {
    /**
     * Constructor context, used to create the child views in initViews; other places call
     * getContext(), which returns the same object passed to super.
     */
    private final Context context;
    private ImageView returnIcon;
    private TextView cancelText;
    private TextView confirmText;
    private TextView titleText;
    private ImageView faceCleanIcon;
    private ImageView filterIcon;
    private ImageView canvasIcon;
    private LinearLayout cleanFaceLayout;
    private ImageView cleanFaceIconView;
    private TextView cleanFaceLabel;
    private LinearLayout colorLayout;
    private ImageView colorIcon;
    private TextView colorLabel;
    /**
     * Lower panel, GONE until switchMode(true). It holds videoSlider, scalingHint and the row of
     * two group layouts, plus filterContainer once initFilterPanel has run.
     */
    private RelativeLayout videoPanel;
    private TextView scalingHint;
    /**
     * One slider shared by the clean and color slots. onGroupClick swaps its config and its tag
     * (17 or 18), and sliderListener reads the tag to decide which value a drag updates.
     */
    private SliderView videoSlider;
    /**
     * Row of the three tool icons, shown while no edit mode is open; switchMode slides it out and
     * back in.
     */
    private LinearLayout bottomBar;
    /**
     * onTouch fires on release of any view that uses scaleTouchListener. The other two methods
     * fire only from onGroupClick while editMode is 3, for the right-hand and left-hand group
     * respectively.
     */
    public interface TouchCallback {
        void onTouch(View v, MotionEvent e);
        void onCleanFaceSelected();
        void onSkinColorSelected();
    }
    /**
     * These getters expose the child views built by initViews; the constructor runs initViews, so
     * they are non-null once construction ends.
     */
    public ImageView getIv_canvas(){return this.canvasIcon;}
    public ImageView getIv_faceclean(){return this.faceCleanIcon;}
    public ImageView getIv_filter(){return this.filterIcon;}
    public ImageView getIv_return(){return this.returnIcon;}
    public ImageView getIv_skincolor(){return this.colorIcon;}
    public LinearLayout getLl_cleanface(){return this.cleanFaceLayout;}
    public LinearLayout getLl_skincolor(){return this.colorLayout;}
    public TextView getTv_cancel(){return this.cancelText;}
    public TextView getTv_confirm(){return this.confirmText;}
    public TextView getTv_title(){return this.titleText;}
    /**
     * onGroupClick in mode 3 calls this callback directly, so it must be set before those groups
     * can be clicked; scaleTouchListener skips the call while the callback is null.
     */
    public void setManTouchListener(TouchCallback c){touchCallback=c;}
    /**
     * Only stores the value. The slider shows it the next time refreshSlider runs for the color
     * slot, and the next what 1 message carries it.
     */
    public void setColorValue(@FloatRange(from = 0, to = 10) float value){colorValue = value;}
    /**
     * Only stores the value; the slider picks it up when refreshSlider next runs for slot 0, for
     * example after onGroupClick(cleanFaceLayout).
     */
    public void setCleanValue(@FloatRange(from = 0, to = 10) float value){cleanValue = value;}

    private AppUserMode userMode;        // 用户模式
    private TouchCallback touchCallback;           // 触摸回调
    /**
     * Both configs are filled lazily by initSliderConfigs. For female mode colorConfig is the very
     * same object as cleanConfig, so changing one changes the other.
     */
    private SliderConfig cleanConfig;
    private SliderConfig colorConfig;

    /**
     * userMode is assigned before initFilterListener because buildFilterList takes it. Field
     * initializers such as scaleTouchListener and sliderListener have already run when this body
     * starts, so initViews can attach them.
     */
    public VideoEditPanel(Context context, Handler messageHandler, @NonNull AppUserMode mode) {
        super(context);
        this.context = context;
        this.handler = messageHandler;
        this.userMode = mode;
        // Opaque black background behind all children.
        setBackgroundColor(0xFF000000);
        // Only prepares the filter list, the random pool and the click listener; the adapter that
        // uses them is created later, in initFilterPanel.
        initFilterListener();
        initViews();
    }

    /**
     * Builds the slider configs for the clean and color slots. A config is built only while its
     * field is null, so repeated calls keep the first objects. If the factory does not return a
     * SliderConfig, the field stays null.
     */
    private void initSliderConfigs() {
        // Any mode other than female takes the separate color config branch below, not only male.
        boolean isFemale = userMode == AppUserMode.female;
        if(cleanConfig == null) {
            SliderType type = SliderTypeFactory.createType(0);
            if(type instanceof SliderConfig){
                SliderConfig.ThumbStyle thumb = new SliderConfig.ThumbStyle();
                thumb.alignment = 0;
                thumb.drawMode = 0;
                thumb.shapeType = 0;
                SliderConfig.EndStyle endStyle = new SliderConfig.EndStyle();
                endStyle.fillMode = 0;
                endStyle.color = ThemeColors.getSoftGray();
                // Sizes are scaled from a 1080-wide or 1920-based design, so they track the screen
                // size rather than fixed pixels.
                endStyle.size = ScreenScaleUtils.scaleByWidth1080(48);
                endStyle.styleType = 0;
                SliderConfig.TrackStyle track = new SliderConfig.TrackStyle();
                track.trackColors = new int[]{0xCCAAAAAA};
                track.trackColor = ThemeColors.getSoftGray();
                track.trackWidth = ScreenScaleUtils.scaleByWidth1920Ratio(5);

                SliderConfig.ProgressStyle progress = new SliderConfig.ProgressStyle();
                progress.fillMode = 0;
                progress.color = ThemeColors.getSoftGray();
                progress.styleType = 0;
                progress.shapeType = 1;
                progress.radius = ScreenScaleUtils.scaleByWidth1920Ratio(6);

                SliderConfig.LabelStyle label = new SliderConfig.LabelStyle();
                label.labelGap = ScreenScaleUtils.scaleByWidth1920Ratio(15);
                label.labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) (10), getResources().getDisplayMetrics());
                label.labelColor = 0xFF000000;
                SliderConfig config = (SliderConfig) type;
                config.thumbStyle = thumb;
                config.endStyle = endStyle;
                config.trackStyle = track;
                config.labelStyle = label;
                // The clean slot runs from 0 to 10 and starts at 4; valueType, padding and offsetY
                // match the color config below.
                config.minValue = 0F;
                config.maxValue = 10F;
                config.initialValue = 4f;
                config.valueType = 1;
                config.padding = ScreenScaleUtils.scaleByWidth1080(56);
                config.offsetY = ScreenScaleUtils.scaleByWidth1920Ratio(40);
                config.showTrackLine = true;
                config.showLabel = true;
                config.showPlusSign = false;
                cleanConfig = config;
            }
        }
        // Female mode reuses the clean config for the color slot, so both slots share the 0 to 10
        // range and the initial 4.
        if(isFemale){
            colorConfig = cleanConfig;
        }else {
            // Built once; later calls keep the existing object as long as it is non-null.
            if(colorConfig == null) {
                SliderType type = SliderTypeFactory.createType(0);
                if(type instanceof SliderConfig){
                    SliderConfig.ThumbStyle thumb = new SliderConfig.ThumbStyle();
                    // The thumb differs from the clean slider: shapeType 3 with its own width,
                    // height, corner radius and color, and alignment 1 instead of 0.
                    thumb.alignment = 1;
                    thumb.drawMode = 0;
                    thumb.shapeType = 3;
                    thumb.color = ThemeColors.getSoftGray();
                    thumb.cornerRadius = ScreenScaleUtils.scaleByWidth1080(3);
                    thumb.height = ScreenScaleUtils.scaleByWidth1080(6);
                    thumb.width = ScreenScaleUtils.scaleByWidth1920Ratio(18);

                    SliderConfig.EndStyle endStyle = new SliderConfig.EndStyle();
                    endStyle.fillMode = 0;
                    endStyle.color = ThemeColors.getSoftGray();
                    endStyle.size = ScreenScaleUtils.scaleByWidth1080(48);
                    endStyle.styleType = 0;
                    SliderConfig.TrackStyle track = new SliderConfig.TrackStyle();
                    track.trackColors = new int[]{0xCCAAAAAA};
                    track.trackColor = ThemeColors.getSoftGray();
                    track.trackWidth = ScreenScaleUtils.scaleByWidth1920Ratio(5);

                    SliderConfig.ProgressStyle progress = new SliderConfig.ProgressStyle();
                    progress.fillMode = 0;
                    progress.color = ThemeColors.getSoftGray();
                    progress.styleType = 0;
                    progress.shapeType = 1;
                    progress.radius = ScreenScaleUtils.scaleByWidth1920Ratio(6);

                    SliderConfig.LabelStyle label = new SliderConfig.LabelStyle();
                    label.labelGap = ScreenScaleUtils.scaleByWidth1920Ratio(15);
                    label.labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) (10), getResources().getDisplayMetrics());
                    label.labelColor = 0xFF000000;

                    SliderConfig config = (SliderConfig) type;
                    config.thumbStyle = thumb;
                    config.endStyle = endStyle;
                    config.trackStyle = track;
                    config.labelStyle = label;
                    // A range centered on zero, from -5 to 5, with no initialValue set here. This
                    // is the range the color slot uses outside female mode.
                    config.minValue = -5F;
                    config.maxValue = 5F;
                    config.valueType = 1;
                    config.padding = ScreenScaleUtils.scaleByWidth1080(56);
                    config.offsetY = ScreenScaleUtils.scaleByWidth1920Ratio(40);
                    config.showTrackLine = true;
                    config.showLabel = true;
                    config.showPlusSign = false;
                    colorConfig = config;
                }
            }
        }
    }

    /**
     * Prepares the data and the listener that the filter adapter uses once initFilterPanel creates
     * it; nothing here touches views.
     */
    private void initFilterListener(){
        // Creating the pool here means pickRandomFilter finds a non-null list and refills it from
        // the index on first use.
        if (randomPool == null) {
            randomPool = new ArrayList<>();
        }
        // The list object is built once; reloadFilters later replaces its contents in place rather
        // than assigning a new list.
        if (filterItems == null) {
            filterItems = FilterListFactory.buildFilterList(getContext(), userMode, false, false, true);
        }

        // Handles taps in the filter list. The item kinds are tested in the order written, and the
        // first matching branch wins, so the general FilterAdapter.ItemInfo branch sees only items
        // that none of the earlier tests matched.
        itemClickListener = new OnItemClickListenerAdapter() {
            @Override
            public void OnItemClick(BaseExAdapter.ItemInfo info, int position, int subIndex) {
                if (info instanceof FilterAdapter.OriginalItemInfo) {
                    FilterAdapter.OriginalItemInfo originalInfo = (FilterAdapter.OriginalItemInfo) info;
                    // The original entry records its id as the selection and becomes the current
                    // filter, but only when its payload is a FilterRes.
                    Object itemData = originalInfo.m_ex;
                    if (itemData instanceof FilterRes) {
                        selectedFilterId = ((FilterRes) itemData).m_id;
                        currentFilter = (FilterRes)originalInfo.m_ex;
                    }
                    // Closes the strength slider if it was open, since the original entry has no
                    // strength to adjust.
                    if (filterPanelShown) {
                        animateFilterPanel(false);
                    }
                    // Sent even when the payload was not a FilterRes; in that case the previous
                    // currentFilter is sent again.
                    notifyFilterChanged(currentFilter);
                } else if (info instanceof FilterAdapter.RecommendItemInfo) {
                    Object recommendData = ((FilterAdapter.RecommendItemInfo) info).m_ex;
                    // Recommend taps are only forwarded, as message what 3 carrying the
                    // ThemeFilterRes; nothing is selected here.
                    if (recommendData instanceof ThemeFilterRes && VideoEditPanel.this.handler != null) {
                        android.os.Message msg = VideoEditPanel.this.handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = recommendData;
                        VideoEditPanel.this.handler.sendMessage(msg);
                    }
                } else if (info instanceof FilterAdapter.DownloadItemInfo) {
                    // Download taps are forwarded as message what 4 with no payload.
                    if (VideoEditPanel.this.handler != null) {
                        android.os.Message msg = VideoEditPanel.this.handler.obtainMessage();
                        msg.what = 4;
                        VideoEditPanel.this.handler.sendMessage(msg);
                    }
                } else if (info instanceof FilterAdapter.ItemInfo) {
                    // A positive subIndex means a filter inside a group was tapped;
                    // m_uris[subIndex] gives its id.
                    if (subIndex > 0) {
                        FilterAdapter.ItemInfo itemInfo = (FilterAdapter.ItemInfo) info;
                        int currentId = itemInfo.m_uris[subIndex];
                        Object data = itemInfo.m_ex;
                        if (data instanceof ThemeFilterRes) {
                            ThemeFilterRes themeRes = (ThemeFilterRes) data;
                            if (themeRes.getResArr() != null) {
                                // Sub-items are 1-based against getResArr: subIndex 1 reads
                                // element 0 and subIndex 3 reads element 2. An index outside the
                                // list leaves currentFilter unchanged.
                                int index = subIndex - 1;
                                if(index >= 0 && index < themeRes.getResArr().size()){
                                    FilterRes sub = themeRes.getResArr().get(index);
                                    if (sub != null) {
                                        currentFilter = sub;
                                        // Moves the strength slider to this filter's stored alpha
                                        // and marks its default alpha, both converted to the 0 to
                                        // 12 slider scale.
                                        setSliderValues(currentFilter.getAlpha(), currentFilter.getDefAlpha());
                                    }
                                }
                            }
                            int themeId = themeRes.m_tjId;
                            int currentThemeId = (currentFilter != null) ? currentFilter.m_tjId : 0;
                            // During pickRandomFilter the panel is always closed and the change is
                            // always sent, whether or not the id matches the previous selection.
                            if (randomizing) {
                                animateFilterPanel(false);
                                notifyFilterChanged(currentFilter);
                            } else if (selectedFilterId == currentId) {
                                boolean show = !filterPanelShown;
                                if (selectedFilterId == 1000006) {
                                    show = false;
                                }
                                animateFilterPanel(show);
                            } else {
                                notifyFilterChanged(currentFilter);
                                if (currentId == 1000006) {
                                    animateFilterPanel(false);
                                }
                            }

                            // Recorded only after the comparisons above, because they need the
                            // previous selection.
                            selectedFilterId = currentId;
                        }
                    } else if (subIndex < 0) {
                        if (filterPanelShown) {
                            animateFilterPanel(false);
                        }
                    }
                }
            }
        };
    }

    /**
     * Lazily builds and caches the config for the filter strength slider. Its 0 to 12 range is the
     * scale that toSliderValue and faceCleanListener convert to and from. It returns null if the
     * factory does not yield a SliderConfig.
     */
    private SliderConfig createFaceCleanConfig() {
        if (faceCleanConfig == null) {
            SliderType type = SliderTypeFactory.createType(0);
            if (type instanceof SliderConfig) {
                SliderConfig.ThumbStyle th = new SliderConfig.ThumbStyle();
                th.alignment = 0;
                th.drawMode = 0;
                th.shapeType = 0;
                SliderConfig.EndStyle es = new SliderConfig.EndStyle();
                es.fillMode = 0;
                es.color = ThemeColors.getSoftGray();
                es.size = ScreenScaleUtils.scaleByWidth1080(48);
                es.styleType = 0;
                SliderConfig.TrackStyle ts = new SliderConfig.TrackStyle();
                ts.trackColors = new int[]{0xCCAAAAAA};
                ts.trackColor = ThemeColors.getSoftGray();
                ts.trackWidth = ScreenScaleUtils.scaleByWidth1920Ratio(5);
                SliderConfig.ProgressStyle ps = new SliderConfig.ProgressStyle();
                ps.fillMode = 0;
                ps.color = ThemeColors.getSoftGray();
                ps.styleType = 0;
                ps.shapeType = 1;
                ps.radius = ScreenScaleUtils.scaleByWidth1920Ratio(6);
                SliderConfig.LabelStyle ls = new SliderConfig.LabelStyle();
                ls.labelGap = ScreenScaleUtils.scaleByWidth1920Ratio(15);
                ls.labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) (10), getResources().getDisplayMetrics());
                ls.labelColor = 0xFF000000;
                SliderConfig cfg = (SliderConfig) type;
                cfg.thumbStyle = th;
                cfg.endStyle = es;
                cfg.trackStyle = ts;
                cfg.labelStyle = ls;
                cfg.minValue = 0F;
                // The maximum of 12 must stay in step with the 12.0F factors in toSliderValue and
                // faceCleanListener.
                cfg.maxValue = 12F;
                cfg.initialValue = 4F;
                cfg.valueType = 1;
                cfg.padding = ScreenScaleUtils.scaleByWidth1080(56);
                cfg.offsetY = ScreenScaleUtils.scaleByWidth1920Ratio(40);
                cfg.showTrackLine = true;
                cfg.showLabel = true;
                cfg.showPlusSign = false;
                faceCleanConfig = cfg;
            }
        }
        return faceCleanConfig;
    }

    /**
     * Builds the whole view tree once, from the constructor; each further call would add a second
     * set of children. The chrome is added straight to this layout; the edit controls go into
     * videoPanel.
     */
    public void initViews() {
        // Cancel is a 150 by 130 cell at the top-left, with no alignment rules.
        RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(150), ScreenScaleUtils.scaleByWidth1920Ratio(130));
        cancelText = new TextView(context);
        cancelText.setText(getResources().getString(R.string.cancel));
        cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        cancelText.setTextColor(Color.parseColor("#5b5b5b"));
        cancelText.setGravity(Gravity.CENTER);
        // Every tappable control shares scaleTouchListener, so all taps arrive through
        // TouchCallback.onTouch with the view that was touched.
        cancelText.setOnTouchListener(scaleTouchListener);
        addView(cancelText, rp1);

        // Each child gets a fresh params object, because RelativeLayout rules live on the params
        // and a shared instance would carry rules over to the next view.
        rp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The return icon sits in the same top-left corner as cancel but starts GONE; the owner
        // can swap them through the getters.
        returnIcon = new ImageView(context);
        returnIcon.setImageResource(R.drawable.ic_back);
        returnIcon.setPadding(ScreenScaleUtils.scaleByWidth1080(20), ScreenScaleUtils.scaleByWidth1080(10), ScreenScaleUtils.scaleByWidth1080(20), ScreenScaleUtils.scaleByWidth1080(10));
        returnIcon.setVisibility(View.GONE);
        returnIcon.setOnTouchListener(scaleTouchListener);
        addView(returnIcon, rp1);

        // Confirm mirrors cancel at the top-right.
        rp1 = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(150), ScreenScaleUtils.scaleByWidth1920Ratio(130));
        rp1.addRule(ALIGN_PARENT_RIGHT);
        confirmText = new TextView(context);
        confirmText.setText(getResources().getString(R.string.confirm));
        confirmText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        confirmText.setTextColor(ThemeColors.getSoftGray());
        confirmText.setGravity(Gravity.CENTER);
        confirmText.setOnTouchListener(scaleTouchListener);
        addView(confirmText, rp1);

        // The title is centered horizontally; its text is left for the owner to set through
        // getTv_title.
        rp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp1.addRule(CENTER_HORIZONTAL);
        rp1.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(45);
        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleText.setTextColor(Color.parseColor("#4d4d4d"));
        addView(titleText, rp1);

        // A 1-pixel line at 132, just below the 130-tall top cells, drawn at 10 percent alpha.
        rp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(1));
        rp1.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(132);
        View dividerLine = new View(getContext());
        dividerLine.setAlpha(0.1F);
        dividerLine.setBackgroundColor(Color.parseColor("#0e0e0e"));
        addView(dividerLine, rp1);

        // The bottom bar spans the width and sits 76 scaled units above the bottom edge.
        rp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp1.addRule(ALIGN_PARENT_BOTTOM);
        rp1.addRule(CENTER_HORIZONTAL);
        rp1.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(76);
        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        addView(bottomBar, rp1);

        // Outer margins of 138 and inner margins of 120 around each icon lay the three icons out
        // symmetrically across the 1080 design width.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.leftMargin = ScreenScaleUtils.scaleByWidth1080(138);
        lp2.rightMargin = ScreenScaleUtils.scaleByWidth1080(120);
        faceCleanIcon = new ImageView(context);
        ThemeColors.applyBlackTint(getContext(), faceCleanIcon);
        faceCleanIcon.setOnTouchListener(scaleTouchListener);
        faceCleanIcon.setImageResource(R.drawable.ic_camera_bottom_beauty_black);
        bottomBar.addView(faceCleanIcon, lp2);

        lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.leftMargin = ScreenScaleUtils.scaleByWidth1080(120);
        lp2.rightMargin = ScreenScaleUtils.scaleByWidth1080(120);
        filterIcon = new ImageView(context);
        ThemeColors.applyBlackTint(getContext(), filterIcon);
        filterIcon.setOnTouchListener(scaleTouchListener);
        filterIcon.setImageResource(R.drawable.ic_camera_bottom_filter_black);
        bottomBar.addView(filterIcon, lp2);

        lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.leftMargin = ScreenScaleUtils.scaleByWidth1080(120);
        lp2.rightMargin = ScreenScaleUtils.scaleByWidth1080(138);
        canvasIcon = new ImageView(context);
        ThemeColors.applyBlackTint(getContext(), canvasIcon);
        canvasIcon.setOnTouchListener(scaleTouchListener);
        canvasIcon.setImageResource(R.drawable.ic_canvas_video);
        bottomBar.addView(canvasIcon, lp2);

        // The edit panel is 554 tall, pinned to the bottom, and hidden until switchMode shows it.
        rp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(554));
        rp1.addRule(ALIGN_PARENT_BOTTOM);
        videoPanel = new RelativeLayout(context);
        videoPanel.setVisibility(View.GONE);
        addView(videoPanel, rp1);

        // The listener is attached before setConfig, so any value event the config may raise
        // already reaches sliderListener.
        videoSlider = new SliderView(getContext());
        videoSlider.setValueChangeListener(sliderListener);
        // Must run before setConfig, because cleanConfig is still null until initSliderConfigs
        // fills it.
        initSliderConfigs();
        videoSlider.setConfig(cleanConfig);
        // Tag 17 marks the clean slot (or any non-male color slot); sliderListener unboxes this
        // tag, so it must always be an Integer.
        videoSlider.setTag(17);
        videoSlider.setVisibility(View.GONE);
        rp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(140));
        rp1.addRule(CENTER_HORIZONTAL);
        rp1.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(91);
        videoPanel.addView(videoSlider, rp1);
        // The hint sits at almost the same offset as the slider (94 against 91). switchMode shows
        // only one of them at a time: the slider in mode 1, the hint in mode 3.
        rp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp1.addRule(CENTER_HORIZONTAL);
        rp1.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(94);
        scalingHint = new TextView(context);
        scalingHint.setTextColor(Color.parseColor("#858585"));
        scalingHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        scalingHint.setText(R.string.video_support_scaling);
        scalingHint.setVisibility(View.GONE);
        videoPanel.addView(scalingHint, rp1);

        // The row of two groups at 356 is reused in both mode 1 and mode 3; only the icons, labels
        // and bottom margins change.
        rp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp1.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(356);
        LinearLayout hLayout2 = new LinearLayout(context);
        hLayout2.setOrientation(LinearLayout.HORIZONTAL);
        videoPanel.addView(hLayout2, rp1);
        lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins of 307 and 113 on one side, with the color group mirroring them, center the
        // pair: 307 + 113 + 113 + 307 = 840, leaving 240 of the 1080 width for the two groups
        // themselves.
        lp2.leftMargin = ScreenScaleUtils.scaleByWidth1080(307);
        lp2.rightMargin = ScreenScaleUtils.scaleByWidth1080(113);
        lp2.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(40);
        cleanFaceLayout = new LinearLayout(context);
        cleanFaceLayout.setOrientation(LinearLayout.VERTICAL);
        hLayout2.addView(cleanFaceLayout, lp2);

        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp3.gravity = Gravity.CENTER;
        cleanFaceIconView = new ImageView(context);
        ThemeColors.applyBlackTint(getContext(), cleanFaceIconView);
        // Male mode gets its own icon and label; every other mode uses the general beauty
        // resources.
        cleanFaceIconView.setImageResource(isMale() ? R.drawable.beauty_male_qing_jie : R.drawable.beauty_mei_fu);
        cleanFaceLayout.addView(cleanFaceIconView, lp3);
        cleanFaceLayout.setOnTouchListener(scaleTouchListener);
        cleanFaceLabel = new TextView(context);
        cleanFaceLabel.setTextColor(ThemeColors.getBlack());
        cleanFaceLabel.setText(isMale() ? R.string.edit_adjust_face_clean : R.string.camera_beauty_clean);
        cleanFaceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        cleanFaceLayout.addView(cleanFaceLabel, lp3);

        lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.leftMargin = ScreenScaleUtils.scaleByWidth1080(113);
        lp2.rightMargin = ScreenScaleUtils.scaleByWidth1080(307);
        lp2.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(40);
        colorLayout = new LinearLayout(context);
        colorLayout.setOrientation(LinearLayout.VERTICAL);
        hLayout2.addView(colorLayout, lp2);
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp4.gravity = Gravity.CENTER;
        colorIcon = new ImageView(context);
        ThemeColors.applyBlackTint(getContext(), colorIcon);
        colorIcon.setImageResource(isMale() ? R.drawable.beauty_male_fu_se : R.drawable.beauty_fu_se);
        colorLayout.addView(colorIcon, lp4);
        colorLabel = new TextView(context);
        colorLabel.setText(R.string.camera_beauty_color);
        colorLabel.setTextColor(ThemeColors.getBlack());
        colorLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        colorLayout.addView(colorLabel, lp4);
        colorLayout.setOnTouchListener(scaleTouchListener);
    }

    /**
     * Only the male value counts; female and any other mode return false.
     */
    private boolean isMale() {
        return userMode == AppUserMode.male;
    }

    /**
     * Stores a slider drag into the clean or color value and always sends both values together, as
     * a two-element Float array, in message what 1.
     */
    ValueChangeListener<SliderView> sliderListener = new ValueChangeListener<SliderView>() {
        @Override
        public void onValueChanged(SliderView v, float value, float initialRatio, MotionEvent event) {
            // The tag is set only to 17 or 18 (initViews, onGroupClick), so unboxing it does not
            // fail.
            int tag = (Integer) v.getTag();
            // Tag 18 is used only for the male color slot, so the color value changes here only
            // when the mode is male and slot 1 is active.
            if (tag == 18) {
                if (isMale()) {
                    if (currentSlot == 1) colorValue = value;
                }
            } else {
                // With tag 17 and a non-male mode, currentSlot alone decides the target: 0 updates
                // clean, 1 updates color. Slot -1 updates nothing but still sends.
                if(!isMale()) {
                    if (currentSlot == 0) {
                        cleanValue = value;
                    } else if (currentSlot == 1) {
                        colorValue = value;
                    }
                }else {
                    // For male, tag 17 means the clean slot; the color slot always carries tag 18.
                    if (currentSlot == 0) {
                        cleanValue = value;
                    }
                }
            }
            // Sent on every change, even when no value moved, so the receiver always gets the
            // latest pair, for example {4.0, -2.0}.
            handler.obtainMessage(1, new Float[]{cleanValue, colorValue}).sendToTarget();
        }
    };

    /**
     * Pushes the stored value for the active slot into the shared slider. Any slot other than 0,
     * including the initial -1, shows colorValue.
     */
    private void refreshSlider() {
        if(currentSlot == 0){
            videoSlider.setSelectedValue(cleanValue);
            videoSlider.applySelectedValue();
        }else {
            videoSlider.setSelectedValue(colorValue);
            videoSlider.applySelectedValue();
        }
    }

    // ================= 滤镜面板 =================
    private Handler handler;
    /**
     * Set at the moment animateFilterPanel starts a show or hide, not when the animation ends; the
     * click handler reads it to toggle the panel.
     */
    private boolean filterPanelShown;
    private DragRecyclerLayout filterRecycler;
    private FrameLayout filterContainer;
    private FilterAdapter filterAdapter;
    /**
     * Filter list shared by the adapter, the index helper and selectFilter; reloadFilters keeps
     * this same list object.
     */
    private ArrayList<FilterAdapter.ItemInfo> filterItems;
    /**
     * Created in initFilterListener and attached to the adapter in initFilterPanel, so its body
     * never runs before the strength slider and its config exist.
     */
    private BaseExAdapter.OnItemClickListener itemClickListener;
    /**
     * Target of the strength slider; faceCleanListener writes its alpha and sends it as message
     * what 2.
     */
    private FilterRes currentFilter;
    /**
     * The previous selection that the group click handler compares against. selectFilter leaves it
     * alone when called with msg true.
     */
    private int selectedFilterId;
    /**
     * Forwards only the release to touchCallback; press, move and release outside are ignored.
     */
    private TouchScaleListener scaleTouchListener = new TouchScaleListener() {
        @Override
        public void onRelease(View v, MotionEvent e) {
            if(touchCallback != null){
                touchCallback.onTouch(v, e);
            }
        }

        @Override
        public void onPress(View v, MotionEvent e){}

        @Override
        public void onMove(View v, MotionEvent e){}

        @Override
        public void onReleaseOutside(View v, MotionEvent e){}
    };
    /**
     * Built on first use, guarded by filterContainer, so later calls do nothing. It must run
     * before reloadFilters, cancelSelect or selectFilterByUri, which use filterAdapter directly.
     */
    public void initFilterPanel() {
        if (filterContainer == null) {
            filterContainer = new FrameLayout(getContext());
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The container fills videoPanel and stacks the strength slider at the top over the
            // list centered in the middle.
            videoPanel.addView(filterContainer, rp);
            faceCleanSlider = new SliderView(getContext());
            faceCleanSlider.setValueChangeListener(faceCleanListener);
            // May be the cached config; createFaceCleanConfig builds it only on the first call.
            faceCleanSlider.setConfig(createFaceCleanConfig());
            faceCleanSlider.setVisibility(View.GONE);
            FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(140));
            fp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            filterContainer.addView(faceCleanSlider, fp);
            RecyclerConfig config = new RecyclerConfig();
            filterAdapter = new FilterAdapter(config);
            filterAdapter.setOnItemClickListener(itemClickListener);
            filterAdapter.setAnimDuration(80);
            filterAdapter.setAminScale(0.95F);
            filterRecycler = new DragRecyclerLayout(getContext(), filterAdapter);
            // The list is 348 tall and vertically centered; animateFilterPanel shifts it down to
            // make room above for the slider.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(348));
            lp.gravity = Gravity.CENTER_VERTICAL;
            filterContainer.addView(filterRecycler, lp);
            // selectFilter(0, false) runs after SetData so the adapter has items to mark. It
            // records id 0 as selected and falls back to the original filter resource when no item
            // has id 0.
            filterAdapter.SetData(filterItems);
            selectFilter(0, false);
        }
    }

    /**
     * Rebuilds the filter list and its index, and copies the new items into the existing list so
     * every holder of the reference sees them. Needs filterAdapter, so initFilterPanel must have
     * run.
     */
    public void reloadFilters() {
        ArrayList<FilterAdapter.ItemInfo> newItems = FilterListFactory.buildFilterList(getContext(), userMode, false, false, true);
        if (filterItemHelper == null) {
            filterItemHelper = new FilterIndexMap();
            filterItemHelper.buildIndex(newItems);
        } else {
            filterItemHelper.reset();
            filterItemHelper.buildIndex(newItems);
        }
        // Contents are swapped in place rather than replacing the field, which keeps the list
        // object that was given to the adapter and the index helper.
        filterItems.clear();
        filterItems.addAll(newItems);
        filterAdapter.SetData(filterItems);
        filterAdapter.notifyDataSetChanged();
        // Emptying the pool makes the next pickRandomFilter collect ids from the new index rather
        // than reuse ids from the old list.
        randomPool.clear();
    }

    /**
     * True only during the selectFilter call inside pickRandomFilter. The click handler sees it
     * only when the adapter reports the selection inside that same call.
     */
    private boolean randomizing;
    private FilterIndexMap filterItemHelper;
    /**
     * Ids not yet drawn by pickRandomFilter; it is refilled from the index whenever it runs empty.
     */
    private ArrayList<Integer> randomPool;
    /**
     * Draws filters without repeats until every id in the pool has been used, then refills the
     * pool and starts over.
     */
    public void pickRandomFilter() {
        if (randomPool == null) return;
        // An empty pool (on first use, after reloadFilters, or once all ids are drawn) is refilled
        // from an index rebuilt over the current filterItems.
        if (randomPool.size() == 0) {
            if (filterItemHelper == null) {
                filterItemHelper = new FilterIndexMap();
                filterItemHelper.buildIndex(filterItems);
            } else {
                filterItemHelper.reset();
                filterItemHelper.buildIndex(filterItems);
            }
            randomPool = filterItemHelper.collectValues(randomPool);
        }
        int size = randomPool.size();
        if (size > 0) {
            randomizing = true;
            // The chosen slot is removed, so it cannot come up again until a refill. Example: pool
            // [a, b, c] with nextInt(3) = 1 selects b and leaves [a, c].
            int idx = new Random().nextInt(size);
            int nextId = randomPool.remove(idx);
            // msg true leaves selectedFilterId as it was and passes the flag to the adapter, which
            // may then report the selection through the click listener while randomizing is set.
            selectFilter(nextId, true);
            randomizing = false;
        }
    }

    /**
     * Takes a 0 to 100 strength and its default, converts both to the 0 to 12 slider scale, sets
     * the default as the progress mark (only when the config has a progress style), then moves the
     * thumb to the value.
     */
    public void setSliderValues(@IntRange(from = 0, to = 100) int value, int def) {
        float v = toSliderValue(value);
        if (faceCleanConfig.progressStyle != null) {
            faceCleanConfig.progressStyle.progressValue = toSliderValue(def);
        }
        faceCleanSlider.setSelectedValue(v);
        faceCleanSlider.applySelectedValue();
    }

    /**
     * Maps 0 to 100 onto the 0 to 12 slider. For example 50 gives 6.0 and 33 gives 3.96 before
     * roundToScale is applied with scale 1.
     */
    private float toSliderValue(int ui) {
        return ShapeDataUtils.roundToScale(ui * 1.0F / 100.0F * 12.0F, 1);
    }

    /**
     * The one place message what 2 is built. The filter can be null, for example before any filter
     * has been found.
     */
    private void notifyFilterChanged(FilterRes filter){
        if(handler != null){
            android.os.Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = filter;
            handler.sendMessage(msg);
        }
    }
    /**
     * Shows or hides the strength slider by sliding and fading it over 100 ms while moving the
     * list. The visibility checks make a repeated show or hide request do nothing.
     */
    private void animateFilterPanel(boolean show) {
        // The slider travels 130 units scaled by height, unlike the width-based sizes used
        // elsewhere.
        int off = ScreenScaleUtils.scaleByHeight1920(130);
        if (show) {
            // A show starts only while the slider is not visible, so the flag and the animation
            // cannot run twice.
            if (faceCleanSlider.getVisibility() != View.VISIBLE) {
                filterPanelShown = true;
                AnimatorSet set = new AnimatorSet();
                set.setDuration(100L);
                // The list moves down by the gap below it. Example: a 554-tall container with the
                // 348-tall list centered puts the list bottom at 451, so the list moves 103 units
                // down.
                set.playTogether(ObjectAnimator.ofFloat(faceCleanSlider, "translationY", off, 0.0F),
                        ObjectAnimator.ofFloat(faceCleanSlider, "alpha", 0.0F, 1.0F),
                        ObjectAnimator.ofFloat(filterRecycler, "translationY", 0.0F,
                                filterContainer.getHeight() - filterRecycler.getBottom()));
                // The slider becomes visible when the animation starts, so its fade-in is drawn
                // from the first frame.
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator a) {
                        if (faceCleanSlider != null) {
                            faceCleanSlider.setVisibility(View.VISIBLE);
                        }
                    }
                });
                set.start();
            }
        } else {
            // A hide starts only while the slider is visible; the slider is set GONE only when the
            // animation ends.
            if (faceCleanSlider.getVisibility() == View.VISIBLE) {
                filterPanelShown = false;
                AnimatorSet set = new AnimatorSet();
                set.setDuration(100L);
                // With a single value, ObjectAnimator animates translationY from its current value
                // to the offset, and the list returns from the gap to 0.
                set.playTogether(ObjectAnimator.ofFloat(faceCleanSlider, "translationY", off),
                        ObjectAnimator.ofFloat(faceCleanSlider, "alpha", 1.0F, 0.0F),
                        ObjectAnimator.ofFloat(filterRecycler, "translationY",
                                filterContainer.getHeight() - filterRecycler.getBottom(), 0.0F));
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator a) {
                        if (faceCleanSlider != null) {
                            faceCleanSlider.setVisibility(View.GONE);
                        }
                    }
                });
                set.start();
            }
        }
    }

    /**
     * Marks a filter in the list and resolves it to currentFilter. It does nothing until
     * initFilterPanel has created the adapter.
     */
    public void selectFilter(int id, boolean msg) {
        if (filterAdapter != null) {
            // A direct pick (msg false) records the id. A pick with msg true keeps the previous
            // id, so the click handler can still compare against it.
            if (!msg) selectedFilterId = id;
            currentFilter = FilterListFactory.findResById(getContext(), filterItems, id);
            // The original resource is used only when the lookup fails and the recorded selection
            // is 0, as on the first call from initFilterPanel.
            if (currentFilter == null && selectedFilterId == 0) {
                currentFilter = FilterListFactory.createOriginalRes();
            }
            // The last flag passes msg to the adapter's selection, so the adapter knows whether
            // the caller expects the selection to be reported.
            filterAdapter.SetSelectByUri(id, true, true, msg);
        }
    }
    /**
     * Created in initFilterPanel and null before then; animateFilterPanel, setSliderValues and
     * faceCleanListener all use it.
     */
    private SliderView faceCleanSlider;

    /**
     * Cached by createFaceCleanConfig; setSliderValues writes the default mark into its progress
     * style.
     */
    private SliderConfig faceCleanConfig;

    // 1: face clean / skin color sliders, 2: filter list, 3: rotate / scale canvas
    public int editMode = -1;

    /**
     * true opens the lower panel in the layout chosen by editMode (3, 2 or 1; any other value does
     * nothing); false slides the bottom bar back in and hides the lower panel.
     */
    public void switchMode(boolean toFilter) {
        if (toFilter) {
            switch (editMode) {
                // Canvas mode reuses the two groups as rotate and shrink buttons. The labels are
                // hidden, and the margin grows from 40 to 58 to make up for them.
                case 3: {
                    AnimationUtils2.fadeAndSlide(bottomBar, 150L, 0.0F, 1.0F, 0.0F, ScreenScaleUtils.scaleByWidth1920Ratio(200), null);
                    videoPanel.setVisibility(View.VISIBLE);
                    AnimationUtils2.fadeAndSlide(videoPanel, 150L, 0.0F, 1.0F, ScreenScaleUtils.scaleByWidth1920Ratio(200), 0.0F, null);
                    videoSlider.setVisibility(View.GONE);
                    if (filterContainer != null) filterContainer.setVisibility(View.GONE);
                    scalingHint.setVisibility(View.VISIBLE);
                    cleanFaceIconView.setImageResource(R.drawable.ic_rotate_video);
                    colorIcon.setImageResource(R.drawable.ic_shrink_video);
                    colorLabel.setVisibility(View.GONE);
                    cleanFaceLabel.setVisibility(View.GONE);
                    cleanFaceLayout.setVisibility(View.VISIBLE);
                    colorLayout.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) cleanFaceLayout.getLayoutParams();
                    // Layout params are written back only when the margin actually changes, which
                    // avoids a relayout on repeated switches.
                    if (lp1.bottomMargin != ScreenScaleUtils.scaleByWidth1920Ratio(58)) {
                        lp1.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(58);
                        cleanFaceLayout.setLayoutParams(lp1);
                    }
                    LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) colorLayout.getLayoutParams();
                    if (lp2.bottomMargin != ScreenScaleUtils.scaleByWidth1920Ratio(58)) {
                        lp2.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(58);
                        colorLayout.setLayoutParams(lp2);
                    }
                    // Both buttons get the black tint again, because a previous mode 1 session may
                    // have left one tinted soft gray.
                    ThemeColors.applyBlackTint(getContext(), cleanFaceIconView);
                    ThemeColors.applyBlackTint(getContext(), colorIcon);
                    break;
                }
                // Filter mode hides the slider, the groups and the hint, and builds the filter
                // panel on first entry.
                case 2: {
                    bottomBar.setVisibility(View.GONE);
                    AnimationUtils2.fadeAndSlide(bottomBar, 150L, 0.0F, 1.0F, 0.0F, ScreenScaleUtils.scaleByWidth1920Ratio(200), null);
                    videoPanel.setVisibility(View.VISIBLE);
                    AnimationUtils2.fadeAndSlide(videoPanel, 150L, 0.0F, 1.0F, ScreenScaleUtils.scaleByWidth1920Ratio(200), 0.0F, null);
                    videoSlider.setVisibility(View.GONE);
                    cleanFaceLayout.setVisibility(View.GONE);
                    colorLayout.setVisibility(View.GONE);
                    scalingHint.setVisibility(View.GONE);
                    // After this call filterContainer is non-null, so the next line cannot fail.
                    initFilterPanel();
                    filterContainer.setVisibility(View.VISIBLE);
                    break;
                }
                // Beauty mode restores the gender-specific icons, the labels and the 40 margin. It
                // then selects the clean group, which sets currentSlot to 0 and loads its value
                // into the slider.
                case 1: {
                    AnimationUtils2.fadeAndSlide(bottomBar, 150L, 0.0F, 1.0F, 0.0F, ScreenScaleUtils.scaleByWidth1920Ratio(200), null);
                    videoPanel.setVisibility(View.VISIBLE);
                    AnimationUtils2.fadeAndSlide(videoPanel, 150L, 0.0F, 1.0F, ScreenScaleUtils.scaleByWidth1920Ratio(200), 0.0F, null);
                    videoSlider.setVisibility(View.VISIBLE);
                    if (filterContainer != null) filterContainer.setVisibility(View.GONE);
                    scalingHint.setVisibility(View.GONE);
                    cleanFaceIconView.setImageResource(isMale() ? R.drawable.beauty_male_qing_jie : R.drawable.beauty_mei_fu);
                    colorIcon.setImageResource(isMale() ? R.drawable.beauty_male_fu_se : R.drawable.beauty_fu_se);
                    colorLabel.setVisibility(View.VISIBLE);
                    cleanFaceLabel.setVisibility(View.VISIBLE);
                    cleanFaceLayout.setVisibility(View.VISIBLE);
                    colorLayout.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) cleanFaceLayout.getLayoutParams();
                    if (lp1.bottomMargin != ScreenScaleUtils.scaleByWidth1920Ratio(40)) {
                        lp1.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(40);
                        cleanFaceLayout.setLayoutParams(lp1);
                    }
                    LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) colorLayout.getLayoutParams();
                    if (lp2.bottomMargin != ScreenScaleUtils.scaleByWidth1920Ratio(40)) {
                        lp2.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(40);
                        colorLayout.setLayoutParams(lp2);
                    }
                    // This runs after the visibility changes; onGroupClick acts only because
                    // editMode is already 1.
                    onGroupClick(cleanFaceLayout);
                    break;
                }
            }
        } else {
            // The same fade and slide helper runs with the offset pair reversed, so the bottom bar
            // returns while the lower panel leaves.
            AnimationUtils2.fadeAndSlide(bottomBar, 150L, 0.0F, 1.0F, ScreenScaleUtils.scaleByWidth1920Ratio(200), 0.0F, null);
            bottomBar.setVisibility(View.VISIBLE);
            AnimationUtils2.fadeAndSlide(videoPanel, 150L, 0.0F, 1.0F, 0.0F, ScreenScaleUtils.scaleByWidth1920Ratio(200), null);
            videoPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Releases only the index helper; the pool and the list keep their contents.
     */
    public void recycleFilterItems() {
        if (filterItemHelper != null) {
            filterItemHelper.release();
        }
    }

    /**
     * In mode 1, selects a slot: it highlights the chosen group, sets currentSlot, the slider tag
     * and the config, then loads the stored value. In mode 3, it forwards the group to the
     * callback. Any other mode, or any other view, does nothing.
     */
    public void onGroupClick(ViewGroup v) {
        if (editMode == 1) {
            if (v == cleanFaceLayout) {
                ThemeColors.applySoftGrayTint(getContext(), cleanFaceIconView);
                cleanFaceLabel.setTextColor(ThemeColors.getSoftGray());
                ThemeColors.applyBlackTint(getContext(), colorIcon);
                colorLabel.setTextColor(ThemeColors.getBlack());
                currentSlot = 0;
                // The config is set before refreshSlider, so the stored value is applied within
                // the new range (0 to 10 for clean, -5 to 5 for male color).
                videoSlider.setTag(17);
                videoSlider.setConfig(cleanConfig);
            } else if (v == colorLayout) {
                ThemeColors.applySoftGrayTint(getContext(), colorIcon);
                colorLabel.setTextColor(ThemeColors.getSoftGray());
                ThemeColors.applyBlackTint(getContext(), cleanFaceIconView);
                cleanFaceLabel.setTextColor(ThemeColors.getBlack());
                currentSlot = 1;
                // Only male uses tag 18 for color. Other modes keep 17, and sliderListener then
                // picks the target by currentSlot.
                videoSlider.setTag(isMale() ? 18 : 17);
                videoSlider.setConfig(colorConfig);
            }
            refreshSlider();
        } else if (editMode == 3) {
            if (v == colorLayout) {
                touchCallback.onSkinColorSelected();
                BeautyStat.onClickByRes(getContext(), R.string.导入视频_缩放旋转画面);
            } else if (editMode == 3 && v == cleanFaceLayout) {
                touchCallback.onCleanFaceSelected();
                BeautyStat.onClickByRes(getContext(), R.string.导入视频_缩放旋转画面);
            }
        }
    }

    /**
     * Last values of the two slots, sent together in every what 1 message; the public setters
     * overwrite them.
     */
    private float cleanValue = 0.0F;
    private float colorValue = 0.0F;//肤色值
    /**
     * -1 until a group is selected, then 0 for clean and 1 for color; sliderListener and
     * refreshSlider branch on it.
     */
    private int currentSlot = -1;

    /**
     * Converts the 0 to 12 strength slider back to a 0 to 100 alpha on currentFilter and sends the
     * filter; nothing happens while no filter is current.
     */
    ValueChangeListener<SliderView> faceCleanListener = new ValueChangeListener<SliderView>() {
        @Override
        public void onValueChanged(SliderView view, float index, float value, MotionEvent event) {
            if (currentFilter != null) {
                // Example: 6.0 gives round(50.0) = 50, and 3.96 gives round(33.0) = 33, the
                // inverse of toSliderValue.
                int v = Math.round(index * 1.0F / 12.0F * 100.0F);
                currentFilter.setAlpha(v);
                notifyFilterChanged(currentFilter);
            }
        }
    };

    /**
     * Delegates to the adapter, so initFilterPanel must have run first.
     */
    public void cancelSelect() {
        filterAdapter.CancelSelect();
    }
    /**
     * Marks an entry directly in the adapter. Unlike selectFilter, it does not update
     * selectedFilterId or currentFilter.
     */
    public void selectFilterByUri(int uri, int subPosition) {
        filterAdapter.SetSelectByUri(uri, subPosition);
    }

}
