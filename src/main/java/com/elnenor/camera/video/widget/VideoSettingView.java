/*
 * Builds, entirely in code, a camera video-settings overlay: a hidden rounded panel with three
 * rows for aspect ratio, recording duration and section mode, plus a compact summary bar showing
 * the current choices. Touches on every option go through one ScaleClickListener, which maps the
 * tapped view to a numeric code and calls setRadio, setDuration or setSection; tapping the summary
 * bar fades the panel in or out through setPanelShown. Each setter stores its value in a field,
 * recolours the chosen and unchosen options, rewrites the summary bar, and reports to
 * cameraVideoSettingUICallback only when asked. restoreSettings applies stored values without
 * callbacks, and applyTheme works only after setConfig has supplied a non-null config.
 */
package com.elnenor.camera.video.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import cn.garmevio.statisticlibs.BeautyStat;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.camera.widget.RoundRectDrawable;
import com.elnenor.camera21lite.R;
import com.elnenor.utils.AnimatorUtils;
import com.elnenor.utils.ImageUtils2;
import com.elnenor.utils.ScaleClickListener;
import com.elnenor.utils.ScreenScaleUtils;

import app.camera.ValueCallback;
import app.camera.settings.SettingsBase;
import app.theme.ThemeColors;

/**
 * A FrameLayout whose two children are added in the constructor: the settings panel first, then
 * the summary bar, so the bar draws above the panel wherever they overlap.
 */
public class VideoSettingView extends FrameLayout {
    /**
     * Read only as a null check in applyTheme; until setConfig supplies a value, theme changes are
     * ignored.
     */
    private SettingsBase config;


    /**
     * Reused buffer for the summary bar's section name. setSection clears it before appending, so
     * it holds one name at a time. It is empty at construction, so the bar starts with no section
     * text.
     */
    private final StringBuilder sectionTextBuilder = new StringBuilder();
    /**
     * GONE at construction. Its visibility is the panel's shown state, as read by isPanelShown and
     * changed by setPanelShown.
     */
    public FrameLayout settingPanel;
    private ImageView radio916Icon;
    private ImageView radio169Icon;
    private ImageView radio235Icon;
    private ImageView radio11Icon;
    private ImageView radioFullIcon;
    private TextView durationLabel;
    private TextView duration5Text;
    private TextView duration10Text;
    private TextView duration15Text;
    private TextView duration30Text;
    /**
     * Extra duration slot that only setMusicDuration fills. It shares the right-hand cell of the
     * duration row with the 30s option.
     */
    private TextView customDurationText;
    private TextView sectionLabel;
    private TextView section2Text;
    private TextView section4Text;
    private TextView section6Text;
    private TextView sectionFreeText;
    private TextView sectionMusicText;
    private TextView radioLabel;
    /**
     * Summary bar; a tap on it toggles the panel. Its children, left to right, are the section
     * name, a dot, the duration, a dot and the ratio icon.
     */
    private LinearLayout bottomBar;
    private ImageView bottomRadioIcon;
    private TextView bottomDurationText;
    private TextView bottomSectionText;
    private View leftDot;
    private View rightDot;


    /**
     * Receives setLevel for ratio changes, setDuration for duration changes, setProgress for
     * section changes and setEnabled for panel visibility. Each call is skipped while this is null
     * or when the setter gets isNeedCallback false.
     */
    public ValueCallback cameraVideoSettingUICallback;

    public void setCameraVideoSettingUICallback(ValueCallback callback) {
        this.cameraVideoSettingUICallback = callback;
    }

    /**
     * Shared touch listener registered on every option view and on the summary bar. The
     * constructor builds it before initViews, because the builders register it as they create each
     * view.
     */
    protected OnAnimationClickListener clickListener;

    /**
     * The three selections start at -1, which matches no option. The first setter call with a real
     * value therefore passes the equality guard and updates the whole UI.
     */
    private int currentSection = -1;
    private long currentDuration = -1;
    private int radio = -1;
    /**
     * Raised when a panel fade starts and cleared when it ends. setPanelShown ignores calls while
     * it is set, so a second tap cannot start a competing fade.
     */
    private boolean animating = false;

    public VideoSettingView(@NonNull Context context) {
        super(context);
        initClickListener();
        initViews();
    }

    /**
     * Returns the last code that setRadio stored, or -1 before any. Taps only produce 1, 2, 3, 4
     * or 6, but restoreSettings can pass any int.
     */
    public int getRadio() {
        return this.radio;
    }

    public void setConfig(SettingsBase config) {
        this.config = config;
    }

    /**
     * Shows a duration in the custom slot and the summary bar, e.g. 12 becomes "12s";
     * currentDuration is left unchanged. While the custom slot is already visible the call returns
     * at once, so later values are ignored until a non-zero setSection hides the slot again.
     */
    public void setMusicDuration(long duration) {
        if (this.customDurationText.getVisibility() == VISIBLE) return;
        this.customDurationText.setVisibility(VISIBLE);
        String desc = duration + "s";
        this.customDurationText.setText(desc);
        this.bottomDurationText.setText(desc);
    }

    private void initClickListener() {
        // Dispatches on view identity: radio916Icon→1, radio169Icon→2, radio235Icon→3,
        // radio11Icon→4, radioFullIcon→6. Duration texts pass their seconds, and sections map
        // music→0, free→1, with 2, 4 and 6 as themselves. Every option call passes true, so a tap
        // is always reported to the callback.
        clickListener = new ScaleClickListener() {
            @Override
            public void onAnimationClick(View v) {
                if (v == radio916Icon) {
                    setRadio(1, true);
                } else if (v == radio169Icon) {
                    setRadio(2, true);
                } else if (v == radio235Icon) {
                    setRadio(3, true);
                } else if (v == radio11Icon) {
                    setRadio(4, true);
                } else if (v == radioFullIcon) {
                    setRadio(6, true);
                } else if (v == duration5Text) {
                    setDuration(5, true);
                } else if (v == duration10Text) {
                    setDuration(10, true);
                } else if (v == duration15Text) {
                    setDuration(15, true);
                } else if (v == duration30Text) {
                    setDuration(30, true);
                } else if (v == sectionMusicText) {
                    setSection(0, true);
                } else if (v == section2Text) {
                    setSection(2, true);
                } else if (v == section4Text) {
                    setSection(4, true);
                } else if (v == section6Text) {
                    setSection(6, true);
                } else if (v == sectionFreeText) {
                    setSection(1, true);
                } else if (v == bottomBar) {
                    // Logs the summary-bar tap through BeautyStat with a string resource, then
                    // toggles the panel.
                    BeautyStat.onClickByRes(getContext(), R.string.拍视频_分段时长画幅);
                    // Chooses the opposite of the current visibility. During a fade, setPanelShown
                    // drops the request, so quick double taps collapse into one toggle.
                    if (settingPanel.getVisibility() == View.VISIBLE) {
                        setPanelShown(false, true);
                    } else {
                        setPanelShown(true, true);
                    }
                }
            }
        };
    }

    private void initViews() {
        initSettingPanel();
        initBottomBar();
    }

    /**
     * Applies saved values silently, with no callbacks. Duration goes last because a non-zero
     * setSection rewrites the bar's duration text from the old currentDuration; setDuration then
     * replaces it with the restored value, unless that equals the current one. Each setter skips
     * values equal to the current selection.
     */
    public void restoreSettings(int radio, long duration, int section) {
        setRadio(radio,false);
        setSection(section,false);
        setDuration(duration,false);
    }

    /**
     * Restyles only the summary bar; the panel keeps its fixed colours. With config still null the
     * call does nothing.
     */
    public void applyTheme(boolean isLightTheme) {
        if (config == null) {
            return;
        }
        // A light theme gets the page_camera_video_setting_view_shape_bg drawable with white text,
        // icon tint and dots. Otherwise the bar gets the black-named drawable with black ones.
        if (isLightTheme) {
            bottomBar.setBackground(getContext().getResources().getDrawable(R.drawable.page_camera_video_setting_view_shape_bg));
            bottomDurationText.setTextColor(Color.WHITE);
            bottomSectionText.setTextColor(Color.WHITE);
            ImageUtils2.setImageColorFilter(getContext(), bottomRadioIcon, Color.WHITE);
            leftDot.setBackgroundColor(Color.WHITE);
            rightDot.setBackgroundColor(Color.WHITE);
        } else {
            bottomBar.setBackground(getContext().getResources().getDrawable(R.drawable.page_camera_video_setting_view_shape_black_bg));
            bottomDurationText.setTextColor(Color.BLACK);
            bottomSectionText.setTextColor(Color.BLACK);
            ImageUtils2.setImageColorFilter(getContext(), bottomRadioIcon, Color.BLACK);
            leftDot.setBackgroundColor(Color.BLACK);
            rightDot.setBackgroundColor(Color.BLACK);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initSettingPanel() {
        // Label and unchosen-icon grey: black with alpha 255 * 30 / 100, which integer division
        // makes 76 of 255.
        int grayColor0 = ColorUtils.setAlphaComponent(Color.BLACK, 255 * 30 / 100);
        int grayColor = Color.parseColor("#333333");
        // Colour for the custom duration slot, the same value setDuration and setSection use for a
        // selected option.
        int crimsonColor = ThemeColors.getMidGray();

        //-----------------------------------------设置面板------------------------------------
        settingPanel = new FrameLayout(getContext());
        //设置背景
        RoundRectDrawable roundRectDrawable = new RoundRectDrawable();
        // Almost opaque white fill (alpha 244 of 255) with 8-unit corners, scaled from a 1080-wide
        // layout.
        roundRectDrawable.setFillColor(ColorUtils.setAlphaComponent(Color.WHITE, 244));
        roundRectDrawable.setCornerRadius(ScreenScaleUtils.scaleByWidth1080(8), ScreenScaleUtils.scaleByWidth1080(8));

        settingPanel.setBackground(roundRectDrawable);
        // Full width less 30 scaled units on each side; height wraps the three rows, which are
        // stacked by top margin rather than by a vertical layout.
        LayoutParams parent = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        parent.leftMargin = ScreenScaleUtils.scaleByWidth1080(30);
        parent.rightMargin = ScreenScaleUtils.scaleByWidth1080(30);
        addView(settingPanel, parent);
        // Clickable, so touches on empty panel space are consumed by the panel instead of reaching
        // views behind it.
        settingPanel.setClickable(true);
        // Starts hidden; setPanelShown(true, …) fades it in.
        settingPanel.setVisibility(GONE);

        //-----------比例-----------
        LinearLayout sectionBar = new LinearLayout(getContext());
        // Ratio row at top margin 0. The duration and section rows below use the same height and
        // side margins with top margins 184 and 368.
        parent = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(184));
        parent.leftMargin = ScreenScaleUtils.scaleByWidth1080(70);
        parent.rightMargin = ScreenScaleUtils.scaleByWidth1080(24);
        settingPanel.addView(sectionBar, parent);

        // Tall-screen test on the real screen size, using float division through the 1.0f factor.
        // A 2340 by 1080 screen gives about 2.17, which exceeds 1.8888888, so the test is true;
        // 1920 by 1080 gives about 1.78, so it is false.
        boolean isHeight = (ShareData.m_screenRealHeight * 1.0f / ShareData.m_screenRealWidth) > 1.8888888F;
        int itemWidth;

        // Tall screens show five ratio cells at 156 scaled units each. Other screens show four at
        // 166, because the fifth cell is hidden further down.
        if (isHeight) {
            //长屏手机显示5个比例，每项宽度缩小
            itemWidth = ScreenScaleUtils.scaleByWidth1080(156);
        } else {
            itemWidth = ScreenScaleUtils.scaleByWidth1080(166);
        }
        //比例
        radioLabel = new TextView(getContext());
        // The appended U+3000 ideographic space pads the label away from the first icon.
        String camera_video_key_section = getContext().getString(R.string.camera_set_radio) + "\u3000";
        radioLabel.setText(camera_video_key_section);
        radioLabel.setTextColor(grayColor0);
        radioLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearParams.gravity = Gravity.CENTER_VERTICAL;
        sectionBar.addView(radioLabel, linearParams);
        //间隔
        Space space = new Space(getContext());
        linearParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        linearParams.gravity = Gravity.CENTER_VERTICAL;
        linearParams.weight = 1;
        sectionBar.addView(space, linearParams);

        // Each ratio icon sits centred in its own frame of itemWidth, so the cells keep an even
        // pitch whatever the drawable sizes.
        FrameLayout frameLayout = new FrameLayout(getContext());
        linearParams = new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        sectionBar.addView(frameLayout, linearParams);

        radio916Icon = new ImageView(getContext());
        radio916Icon.setImageResource(R.drawable.ic_video_big_9_16_black);
        radio916Icon.setId(R.id.iv_radio_9_16);
        LayoutParams framParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        framParams.gravity = Gravity.CENTER;
        frameLayout.addView(radio916Icon, framParams);
        // ScaleClickListener turns a touch here into onAnimationClick, which maps this icon to
        // ratio code 1. The icons below follow the same pattern.
        radio916Icon.setOnTouchListener(clickListener);

        frameLayout = new FrameLayout(getContext());
        linearParams = new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        sectionBar.addView(frameLayout, linearParams);

        radio169Icon = new ImageView(getContext());
        radio169Icon.setImageResource(R.drawable.ic_video_big_16_9_black);
        radio169Icon.setId(R.id.iv_radio_16_9);
        framParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        framParams.gravity = Gravity.CENTER;
        frameLayout.addView(radio169Icon, framParams);
        radio169Icon.setOnTouchListener(clickListener);

        frameLayout = new FrameLayout(getContext());
        linearParams = new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        sectionBar.addView(frameLayout, linearParams);

        radio235Icon = new ImageView(getContext());
        radio235Icon.setImageResource(R.drawable.ic_video_big_235_black);
        radio235Icon.setId(R.id.iv_radio_235);
        framParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        framParams.gravity = Gravity.CENTER;
        frameLayout.addView(radio235Icon, framParams);
        radio235Icon.setOnTouchListener(clickListener);

        frameLayout = new FrameLayout(getContext());
        linearParams = new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        sectionBar.addView(frameLayout, linearParams);

        radio11Icon = new ImageView(getContext());
        radio11Icon.setImageResource(R.drawable.ic_video_big_1_1_black);
        radio11Icon.setId(R.id.iv_radio_1_1);
        framParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        framParams.gravity = Gravity.CENTER;
        frameLayout.addView(radio11Icon, framParams);
        radio11Icon.setOnTouchListener(clickListener);

        frameLayout = new FrameLayout(getContext());
        //仅长屏手机显示全屏比例
        frameLayout.setVisibility(isHeight ? VISIBLE : GONE);
        linearParams = new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        sectionBar.addView(frameLayout, linearParams);

        radioFullIcon = new ImageView(getContext());
        radioFullIcon.setImageResource(R.drawable.ic_video_big_full_black);
        radioFullIcon.setId(R.id.iv_radio_full);
        framParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        framParams.gravity = Gravity.CENTER;
        frameLayout.addView(radioFullIcon, framParams);
        radioFullIcon.setOnTouchListener(clickListener);

        //-------------分割线---------
        View diveder = new View(getContext());
        // Translucent black hairline, 2 scaled units tall, between the ratio row and the duration
        // row at top margin 184.
        diveder.setBackgroundColor(Color.parseColor("#0f000000"));
        parent = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(2));
        parent.leftMargin = ScreenScaleUtils.scaleByWidth1080(34);
        parent.rightMargin = ScreenScaleUtils.scaleByWidth1080(34);
        parent.topMargin = ScreenScaleUtils.scaleByWidth1080(184);
        settingPanel.addView(diveder, parent);

        //时长
        RelativeLayout durationBar = new RelativeLayout(getContext());
        parent = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(184));
        parent.leftMargin = ScreenScaleUtils.scaleByWidth1080(70);
        parent.rightMargin = ScreenScaleUtils.scaleByWidth1080(24);
        parent.topMargin = ScreenScaleUtils.scaleByWidth1080(184);
        settingPanel.addView(durationBar, parent);

        durationLabel = new TextView(getContext());
        durationLabel.setText(getContext().getString(R.string.camera_set_duration));
        durationLabel.setTextColor(grayColor0);
        durationLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        RelativeLayout.LayoutParams radioParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        radioParams.addRule(RelativeLayout.CENTER_VERTICAL);
        durationBar.addView(durationLabel, radioParams);

        // Right-aligned in the same 166-unit cell as the 30s option. It starts GONE.
        // setMusicDuration shows it, and section 0 hides the preset options, so only the custom
        // slot is left in the row.
        customDurationText = new TextView(getContext());
        customDurationText.setTextColor(crimsonColor);
        customDurationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        customDurationText.setGravity(Gravity.CENTER);
        radioParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(166), LayoutParams.MATCH_PARENT);
        radioParams.addRule(RelativeLayout.CENTER_VERTICAL);
        radioParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        durationBar.addView(customDurationText, radioParams);
        customDurationText.setVisibility(GONE);
        customDurationText.setOnTouchListener(clickListener);

        // Presets are chained from the right: 30s aligns to the parent's right, 15s is LEFT_OF
        // 30s, 10s LEFT_OF 15s and 5s LEFT_OF 10s. They read 5, 10, 15, 30 from left to right.
        // Each LEFT_OF rule points at its anchor's id, which is why every preset calls setId.
        duration30Text = new TextView(getContext());
        duration30Text.setId(R.id.tv_duration_30);
        duration30Text.setText(getResources().getString(R.string.camera_video_times_30s));
        duration30Text.setTextColor(grayColor);
        duration30Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        duration30Text.setGravity(Gravity.CENTER);
        radioParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(166), LayoutParams.MATCH_PARENT);
        radioParams.addRule(RelativeLayout.CENTER_VERTICAL);
        radioParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        durationBar.addView(duration30Text, radioParams);
        duration30Text.setOnTouchListener(clickListener);

        duration15Text = new TextView(getContext());
        duration15Text.setId(R.id.tv_duration_15);
        duration15Text.setText(getResources().getString(R.string.camera_video_times_15s));
        duration15Text.setTextColor(grayColor);
        duration15Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        duration15Text.setGravity(Gravity.CENTER);
        radioParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(166), LayoutParams.MATCH_PARENT);
        radioParams.addRule(RelativeLayout.CENTER_VERTICAL);
        radioParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_duration_30);
        durationBar.addView(duration15Text, radioParams);
        duration15Text.setOnTouchListener(clickListener);

        duration10Text = new TextView(getContext());
        duration10Text.setId(R.id.tv_duration_10);
        duration10Text.setText(getResources().getString(R.string.camera_video_times_10s));
        duration10Text.setTextColor(grayColor);
        duration10Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        duration10Text.setGravity(Gravity.CENTER);
        radioParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(166), LayoutParams.MATCH_PARENT);
        radioParams.addRule(RelativeLayout.CENTER_VERTICAL);
        radioParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_duration_15);
        durationBar.addView(duration10Text, radioParams);
        duration10Text.setOnTouchListener(clickListener);

        duration5Text = new TextView(getContext());
        duration5Text.setId(R.id.tv_duration_5);
        duration5Text.setText(getResources().getString(R.string.camera_video_times_5s));
        duration5Text.setTextColor(grayColor);
        duration5Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        duration5Text.setGravity(Gravity.CENTER);
        radioParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(166), LayoutParams.MATCH_PARENT);
        radioParams.addRule(RelativeLayout.CENTER_VERTICAL);
        radioParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_duration_10);
        durationBar.addView(duration5Text, radioParams);
        duration5Text.setOnTouchListener(clickListener);

        //    -------------分割线---------
        diveder = new View(getContext());
        diveder.setBackgroundColor(Color.parseColor("#0f000000"));
        parent = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(2));
        parent.leftMargin = ScreenScaleUtils.scaleByWidth1080(34);
        parent.rightMargin = ScreenScaleUtils.scaleByWidth1080(34);
        parent.topMargin = ScreenScaleUtils.scaleByWidth1080(368);
        settingPanel.addView(diveder, parent);

        // ---------------分段--------------
        RelativeLayout section = new RelativeLayout(getContext());
        parent = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(184));
        parent.leftMargin = ScreenScaleUtils.scaleByWidth1080(70);
        parent.rightMargin = ScreenScaleUtils.scaleByWidth1080(24);
        parent.topMargin = ScreenScaleUtils.scaleByWidth1080(368);
        settingPanel.addView(section, parent);

        sectionLabel = new TextView(getContext());
        sectionLabel.setText(getContext().getString(R.string.camera_set_section));
        sectionLabel.setTextColor(grayColor0);
        sectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        RelativeLayout.LayoutParams sectionParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sectionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        section.addView(sectionLabel, sectionParams);


        // Free sits at the right edge, then 6, 4 and 2 are each LEFT_OF the previous one, so the
        // row reads 2, 4, 6, free.
        sectionFreeText = new TextView(getContext());
        sectionFreeText.setId(R.id.tv_section_free);
        sectionFreeText.setText(getContext().getString(R.string.camera_set_section_free));
        sectionFreeText.setTextColor(grayColor);
        sectionFreeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        sectionFreeText.setGravity(Gravity.CENTER);
        sectionParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(166), LayoutParams.MATCH_PARENT);
        sectionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        sectionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        section.addView(sectionFreeText, sectionParams);
        sectionFreeText.setOnTouchListener(clickListener);

        section6Text = new TextView(getContext());
        section6Text.setId(R.id.tv_section_6);
        section6Text.setText(getContext().getString(R.string.camera_set_section_6));
        section6Text.setTextColor(grayColor);
        section6Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        section6Text.setGravity(Gravity.CENTER);
        sectionParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(166), LayoutParams.MATCH_PARENT);
        sectionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        sectionParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_section_free);
        section.addView(section6Text, sectionParams);
        section6Text.setOnTouchListener(clickListener);

        section4Text = new TextView(getContext());
        section4Text.setId(R.id.tv_section_4);
        section4Text.setText(getContext().getString(R.string.camera_set_section_4));
        section4Text.setTextColor(grayColor);
        section4Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        section4Text.setGravity(Gravity.CENTER);
        sectionParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(166), LayoutParams.MATCH_PARENT);
        sectionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        sectionParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_section_6);
        section.addView(section4Text, sectionParams);
        section4Text.setOnTouchListener(clickListener);

        section2Text = new TextView(getContext());
        section2Text.setId(R.id.tv_section_2);
        section2Text.setText(getContext().getString(R.string.camera_set_section_2));
        section2Text.setTextColor(grayColor);
        section2Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        section2Text.setGravity(Gravity.CENTER);
        sectionParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(166), LayoutParams.MATCH_PARENT);
        sectionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        sectionParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_section_4);
        section.addView(section2Text, sectionParams);
        section2Text.setOnTouchListener(clickListener);

        // Also right-aligned, in the same cell as free. It starts INVISIBLE; setSection(0, …)
        // shows it and hides the numbered and free options, so the two never show at once.
        sectionMusicText = new TextView(getContext());
        sectionMusicText.setId(R.id.tv_section_music);
        sectionMusicText.setText(getContext().getString(R.string.camera_set_section_music));
        sectionMusicText.setTextColor(grayColor);
        sectionMusicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        sectionMusicText.setGravity(Gravity.CENTER);
        sectionParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(166), LayoutParams.MATCH_PARENT);
        sectionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        sectionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        section.addView(sectionMusicText, sectionParams);
        sectionMusicText.setOnTouchListener(clickListener);
        sectionMusicText.setVisibility(INVISIBLE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initBottomBar() {
        // Summary bar placed at the right, 30 units from the edge and 581 units from the top; its
        // width wraps its five children.
        bottomBar = new LinearLayout(getContext());
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        // The default drawable is the same one applyTheme uses for a light theme.
        bottomBar.setBackground(getContext().getResources().getDrawable(R.drawable.page_camera_video_setting_view_shape_bg));
        LayoutParams parent = new LayoutParams(LayoutParams.WRAP_CONTENT, ScreenScaleUtils.scaleByWidth1920Ratio(80));
        parent.gravity = Gravity.RIGHT;
        parent.rightMargin = ScreenScaleUtils.scaleByWidth1080(30);
        parent.topMargin = ScreenScaleUtils.scaleByWidth1080(581);
        addView(bottomBar, parent);
        // The bar itself is a touch target; onAnimationClick toggles the panel when v is
        // bottomBar.
        bottomBar.setOnTouchListener(clickListener);

        bottomSectionText = new TextView(getContext());
        // Empty here, because the builder is empty until the first setSection call fills it.
        bottomSectionText.setText(sectionTextBuilder.toString());
        bottomSectionText.setTextColor(Color.WHITE);
        bottomSectionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        LinearLayout.LayoutParams barParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        barParam.gravity = Gravity.CENTER_VERTICAL;
        barParam.leftMargin = ScreenScaleUtils.scaleByWidth1080(33);
        bottomBar.addView(bottomSectionText, barParam);

        // 4-by-4 unit square separating the section name from the duration; applyTheme recolours
        // it along with the text.
        leftDot = new View(getContext());
        leftDot.setBackgroundColor(Color.WHITE);
        barParam = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(4), ScreenScaleUtils.scaleByWidth1080(4));
        barParam.gravity = Gravity.CENTER_VERTICAL;
        barParam.leftMargin = ScreenScaleUtils.scaleByWidth1080(18);
        bottomBar.addView(leftDot, barParam);

        // Written by setDuration, by setSection for non-zero sections, and by setMusicDuration.
        bottomDurationText = new TextView(getContext());
        bottomDurationText.setTextColor(Color.WHITE);
        bottomDurationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        barParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        barParam.leftMargin = ScreenScaleUtils.scaleByWidth1080(18);
        barParam.gravity = Gravity.CENTER_VERTICAL;
        bottomBar.addView(bottomDurationText, barParam);

        //底部bar-----------分割线
        rightDot = new View(getContext());
        rightDot.setBackgroundColor(Color.WHITE);
        barParam = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(4), ScreenScaleUtils.scaleByWidth1080(4));
        barParam.gravity = Gravity.CENTER_VERTICAL;
        barParam.leftMargin = ScreenScaleUtils.scaleByWidth1080(18);
        bottomBar.addView(rightDot, barParam);

        // FIT_XY stretches each ratio drawable to a 36-unit square. setRadio picks the image, and
        // the initial white tint is changed by applyTheme.
        bottomRadioIcon = new ImageView(getContext());
        bottomRadioIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageUtils2.setImageColorFilter(getContext(), bottomRadioIcon, Color.WHITE);
        barParam = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(36), ScreenScaleUtils.scaleByWidth1080(36));
        barParam.gravity = Gravity.CENTER_VERTICAL;
        barParam.leftMargin = ScreenScaleUtils.scaleByWidth1080(18);
        barParam.rightMargin = ScreenScaleUtils.scaleByWidth1080(33);
        bottomBar.addView(bottomRadioIcon, barParam);
    }

    /**
     * A value equal to currentDuration returns before anything, including the callback. Any other
     * value is stored and shown in the bar as seconds, e.g. 15 becomes "15s". Only 5, 10, 15 and
     * 30 change option colours; another value such as 12 leaves the option colours as they were.
     */
    public void setDuration(long duration, boolean isNeedCallback) {
        if (currentDuration == duration) {
            return;
        }
        int unselectTextColor = Color.parseColor("#333333");
        int selectTextColor = ThemeColors.getMidGray();

        currentDuration = duration;
        bottomDurationText.setText(formatDuration(currentDuration));
        if (currentDuration == 5) {
            duration5Text.setTextColor(selectTextColor);
            duration10Text.setTextColor(unselectTextColor);
            duration15Text.setTextColor(unselectTextColor);
            duration30Text.setTextColor(unselectTextColor);
        } else if (currentDuration == 10) {
            duration10Text.setTextColor(selectTextColor);
            duration5Text.setTextColor(unselectTextColor);
            duration15Text.setTextColor(unselectTextColor);
            duration30Text.setTextColor(unselectTextColor);
        } else if (currentDuration == 15) {
            duration15Text.setTextColor(selectTextColor);
            duration5Text.setTextColor(unselectTextColor);
            duration10Text.setTextColor(unselectTextColor);
            duration30Text.setTextColor(unselectTextColor);
        } else if (currentDuration == 30) {
            duration30Text.setTextColor(selectTextColor);
            duration5Text.setTextColor(unselectTextColor);
            duration10Text.setTextColor(unselectTextColor);
            duration15Text.setTextColor(unselectTextColor);
        }
        // Reported as the stored seconds only when isNeedCallback is true, so restoreSettings does
        // not echo restored values back.
        if (isNeedCallback && this.cameraVideoSettingUICallback != null) {
            this.cameraVideoSettingUICallback.setDuration(currentDuration);
        }
    }

    /**
     * Works in two passes. The first sets visibility for music mode (0) versus every other code.
     * The second highlights the option and fills the bar text for exactly 0 (music), 1 (free), 2,
     * 4 or 6. For any other code the builder stays empty, which blanks the bar's section text, and
     * the highlight is left as it was.
     */
    public void setSection(int section, boolean isNeedCallback) {
        if (currentSection == section) {
            return;
        }
        // Music mode hides the numbered and free sections and all preset durations. The music
        // option stays, plus the custom duration if setMusicDuration has shown it.
        if (section == 0) {
            sectionMusicText.setVisibility(VISIBLE);
            section2Text.setVisibility(GONE);
            section4Text.setVisibility(GONE);
            section6Text.setVisibility(GONE);
            sectionFreeText.setVisibility(GONE);
            duration5Text.setVisibility(GONE);
            duration10Text.setVisibility(GONE);
            duration15Text.setVisibility(GONE);
            duration30Text.setVisibility(GONE);
        } else {
            sectionMusicText.setVisibility(INVISIBLE);
            section2Text.setVisibility(VISIBLE);
            section4Text.setVisibility(VISIBLE);
            section4Text.setVisibility(VISIBLE);
            section6Text.setVisibility(VISIBLE);
            sectionFreeText.setVisibility(VISIBLE);
            duration5Text.setVisibility(VISIBLE);
            duration10Text.setVisibility(VISIBLE);
            duration15Text.setVisibility(VISIBLE);
            duration30Text.setVisibility(VISIBLE);
            customDurationText.setVisibility(GONE);
            bottomDurationText.setText(formatDuration(currentDuration));
        }
        // Stored only after the visibility pass, so that pass still reads the previous mode's
        // state unchanged.
        this.currentSection = section;
        // Cleared before appending so the bar shows only the new section name.
        sectionTextBuilder.setLength(0);
        int unselectTextColor = Color.parseColor("#333333");
        int selectTextColor = ThemeColors.getMidGray();
        if (currentSection == 0) {
            sectionTextBuilder.append(getContext().getString(R.string.camera_set_section_music));
            if (sectionMusicText.getVisibility() != VISIBLE) {
                sectionMusicText.setVisibility(VISIBLE);
            }
            sectionMusicText.setTextColor(selectTextColor);
            section2Text.setTextColor(unselectTextColor);
            section4Text.setTextColor(unselectTextColor);
            section6Text.setTextColor(unselectTextColor);
            sectionFreeText.setTextColor(unselectTextColor);
        } else if (currentSection == 2) {
            sectionTextBuilder.append(getContext().getString(R.string.camera_set_section_2));
            section2Text.setTextColor(selectTextColor);
            sectionMusicText.setTextColor(unselectTextColor);
            section4Text.setTextColor(unselectTextColor);
            section6Text.setTextColor(unselectTextColor);
            sectionFreeText.setTextColor(unselectTextColor);
        } else if (currentSection == 4) {
            sectionTextBuilder.append(getContext().getString(R.string.camera_set_section_4));
            section4Text.setTextColor(selectTextColor);
            sectionMusicText.setTextColor(unselectTextColor);
            section2Text.setTextColor(unselectTextColor);
            section6Text.setTextColor(unselectTextColor);
            sectionFreeText.setTextColor(unselectTextColor);
        } else if (currentSection == 6) {
            sectionTextBuilder.append(getContext().getString(R.string.camera_set_section_6));
            section6Text.setTextColor(selectTextColor);
            sectionMusicText.setTextColor(unselectTextColor);
            section2Text.setTextColor(unselectTextColor);
            section4Text.setTextColor(unselectTextColor);
            sectionFreeText.setTextColor(unselectTextColor);
        } else if (currentSection == 1) {
            sectionTextBuilder.append(getContext().getString(R.string.camera_set_section_free));
            sectionFreeText.setTextColor(selectTextColor);
            sectionMusicText.setTextColor(unselectTextColor);
            section2Text.setTextColor(unselectTextColor);
            section4Text.setTextColor(unselectTextColor);
            section6Text.setTextColor(unselectTextColor);
        }

        bottomSectionText.setText(sectionTextBuilder.toString());

        // Reported as setProgress with the section code.
        if (isNeedCallback && this.cameraVideoSettingUICallback != null) {
            this.cameraVideoSettingUICallback.setProgress(currentSection);
        }
    }

    /**
     * Adds an "s" after the number of seconds, e.g. 30 becomes "30s".
     */
    private String formatDuration(long currentDuration) {
        return currentDuration + "s";
    }

    /**
     * Codes 1, 2, 3, 4 and 6 each set the bar icon, tint the matching panel icon with getSoftGray
     * and give the other four the 76-alpha black. Any other code is stored without changing an
     * icon. A repeat of the current code returns before the callback.
     */
    private void setRadio(int radio, boolean isNeedCallback) {
        if (this.radio == radio) {
            return;
        }
        int selectIconTintColor = ThemeColors.getSoftGray();
        int unselectIconTintColor = ColorUtils.setAlphaComponent(Color.BLACK, 255 * 30 / 100);

        this.radio = radio;

        if (this.radio == 1) {
            bottomRadioIcon.setImageResource(R.drawable.ic_video_min_9_16_white);

            ImageUtils2.setImageColorFilter(getContext(), radio916Icon, selectIconTintColor);
            ImageUtils2.setImageColorFilter(getContext(), radio169Icon, unselectIconTintColor);
            ImageUtils2.setImageColorFilter(getContext(), radio235Icon, unselectIconTintColor);
            ImageUtils2.setImageColorFilter(getContext(), radio11Icon, unselectIconTintColor);
            ImageUtils2.setImageColorFilter(getContext(), radioFullIcon, unselectIconTintColor);
        } else if (this.radio == 2) {
            bottomRadioIcon.setImageResource(R.drawable.ic_video_min_16_9_black);


            ImageUtils2.setImageColorFilter(getContext(), radio169Icon, selectIconTintColor);
            ImageUtils2.setImageColorFilter(getContext(), radio916Icon, unselectIconTintColor);
            ImageUtils2.setImageColorFilter(getContext(), radio235Icon, unselectIconTintColor);
            ImageUtils2.setImageColorFilter(getContext(), radio11Icon, unselectIconTintColor);
            ImageUtils2.setImageColorFilter(getContext(), radioFullIcon, unselectIconTintColor);
        } else if (this.radio == 3) {
            bottomRadioIcon.setImageResource(R.drawable.ic_video_min_235_black);

            ImageUtils2.setImageColorFilter(getContext(), radio235Icon, selectIconTintColor);
            ImageUtils2.setImageColorFilter(getContext(), radio916Icon, unselectIconTintColor);
            ImageUtils2.setImageColorFilter(getContext(), radio169Icon, unselectIconTintColor);
            ImageUtils2.setImageColorFilter(getContext(), radio11Icon, unselectIconTintColor);
            ImageUtils2.setImageColorFilter(getContext(), radioFullIcon, unselectIconTintColor);
        } else if (this.radio == 4) {
            bottomRadioIcon.setImageResource(R.drawable.ic_video_min_1_1_black);


            ImageUtils2.setImageColorFilter(getContext(), radio11Icon, selectIconTintColor);
            ImageUtils2.setImageColorFilter(getContext(), radio916Icon, unselectIconTintColor);
            ImageUtils2.setImageColorFilter(getContext(), radio169Icon, unselectIconTintColor);
            ImageUtils2.setImageColorFilter(getContext(), radio235Icon, unselectIconTintColor);
            ImageUtils2.setImageColorFilter(getContext(), radioFullIcon, unselectIconTintColor);
        } else if (this.radio == 6) {
            bottomRadioIcon.setImageResource(R.drawable.ic_video_min_full_white);

            ImageUtils2.setImageColorFilter(getContext(), radioFullIcon, selectIconTintColor);
            ImageUtils2.setImageColorFilter(getContext(), radio916Icon, unselectIconTintColor);
            ImageUtils2.setImageColorFilter(getContext(), radio169Icon, unselectIconTintColor);
            ImageUtils2.setImageColorFilter(getContext(), radio235Icon, unselectIconTintColor);
            ImageUtils2.setImageColorFilter(getContext(), radio11Icon, unselectIconTintColor);
        }
        // Reported as setLevel with the stored code.
        if (isNeedCallback && this.cameraVideoSettingUICallback != null) {
            this.cameraVideoSettingUICallback.setLevel(this.radio);
        }
    }

    /**
     * Rotates each label, option and bar child about its own centre by the same angle in degrees,
     * e.g. 90 turns every icon and text a quarter turn in place. The panel, rows, frames and dots
     * are not rotated, and rotation does not affect layout, so positions stay fixed.
     */
    public void setRotate(int rotate) {
        radioLabel.setRotation(rotate);
        radio916Icon.setRotation(rotate);
        radio169Icon.setRotation(rotate);
        radio235Icon.setRotation(rotate);
        radio11Icon.setRotation(rotate);
        radioFullIcon.setRotation(rotate);

        durationLabel.setRotation(rotate);
        duration5Text.setRotation(rotate);
        duration10Text.setRotation(rotate);
        duration15Text.setRotation(rotate);
        duration30Text.setRotation(rotate);
        customDurationText.setRotation(rotate);

        sectionLabel.setRotation(rotate);
        section2Text.setRotation(rotate);
        section4Text.setRotation(rotate);
        section6Text.setRotation(rotate);
        sectionFreeText.setRotation(rotate);
        sectionMusicText.setRotation(rotate);

        bottomSectionText.setRotation(rotate);
        bottomDurationText.setRotation(rotate);
        bottomRadioIcon.setRotation(rotate);
    }

    /**
     * Fades the panel to the requested state. The call does nothing when the panel is null, while
     * a fade is running, or when the panel is already in that state.
     */
    public void setPanelShown(boolean visible, boolean isNeedCallback) {
        if (settingPanel != null) {
            if (animating) {
                return;
            }

            // Compares the requested state with the current VISIBLE state; when they match there
            // is nothing to animate and no callback.
            if ((settingPanel.getVisibility() == VISIBLE) == visible) {
                return;
            }
            // Animates alpha from 0 to 1 to show or from 1 to 0 to hide, over 200 ms.
            ObjectAnimator animator = AnimatorUtils.createAlphaAnimator(settingPanel, visible ? new float[]{0f, 1f} : new float[]{1f, 0f});
            if (animator != null) {
                animator.setDuration(200);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        // Hiding sets GONE only after the fade ends, so the fade-out is seen; GONE
                        // also takes the panel out of touch handling.
                        if (!visible) {
                            settingPanel.setVisibility(GONE);
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // animating is raised at animation start. Showing sets VISIBLE at that
                        // moment, so the fade-in is drawn from alpha 0.
                        animating = true;
                        if (visible) {
                            settingPanel.setVisibility(VISIBLE);
                        }
                    }
                });
                animator.start();
            }
            // The callback receives the requested state right away, before the fade finishes.
            if (isNeedCallback && this.cameraVideoSettingUICallback != null) {
                this.cameraVideoSettingUICallback.setEnabled(visible);
            }
        }

    }

    /**
     * True from the start of a fade-in until the end of a fade-out, so a panel midway through
     * hiding still reads as shown.
     */
    public boolean isPanelShown() {
        return settingPanel.getVisibility() == VISIBLE;
    }
}
