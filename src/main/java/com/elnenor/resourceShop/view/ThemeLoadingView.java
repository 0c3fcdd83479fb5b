/*
 * Layers a full-size refreshable content area under a centered dialog that holds either a spinning
 * loading icon or a failure panel with a retry label. The constructor builds every child and then
 * calls setLoadingMode(0), so the view starts with both indicators hidden. setLoadingMode is the
 * single public switch between states: it calls setFirstLoading and then setNetWorked to show or
 * hide the spinner and the failure panel. Callers attach retry behaviour through
 * setLoadingAgainTouchListener, which reaches the retry label kept in a field during construction.
 */
package com.elnenor.resourceShop.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.theme.ThemeColors;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.content.widget.RefreshLoadLayout;
import com.elnenor.utils.AnimationUtils2;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.TouchScaleListener;

public class ThemeLoadingView extends RelativeLayout {

    /**
     * Public so the owner can fill and drive the refresh area directly; it fills the whole view
     * and is added first, so the dialog is drawn above it.
     */
    public RefreshLoadLayout contentView;

    private LinearLayout failLayout;

    private ImageView loadingImage;

    private TextView reloadText;

    public ThemeLoadingView(Context context) {
        super(context);
        initView(context);
        setLoadingMode(0);
    }

    /**
     * Add order matters because later children of a RelativeLayout draw on top: content first,
     * then the dialog. Inside the dialog the failure panel is added before the spinner, and both
     * sit in the same centered slot.
     */
    private void initView(Context context) {

        contentView = new RefreshLoadLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(contentView, layoutParams);

        // Wrap-content container centered over the content; after any setLoadingMode call, at most
        // one of its two children is visible.
        RelativeLayout dialogView = new RelativeLayout(context);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(dialogView, layoutParams);

        failLayout = new LinearLayout(context);
        failLayout.setOrientation(LinearLayout.VERTICAL);
        failLayout.setBackgroundColor(ThemeColors.getWhite());
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        failLayout.setLayoutParams(lp);
        dialogView.addView(failLayout);

        ImageView errorImageView = new ImageView(context);
        errorImageView.setImageResource(R.drawable.ic_loadfail);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, ShareData.PxToDpi_xxhdpi(58));//配置图片上下左右距离组件边框距离
        params.gravity = Gravity.CENTER_HORIZONTAL;//水平居中
        failLayout.addView(errorImageView, params);

        TextView failTitleTextView = new TextView(context);
        failTitleTextView.setText(R.string.loading_fail);
        failTitleTextView.setTextColor(Color.parseColor("#8c8c8c"));
        failTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, ShareData.PxToDpi_xxhdpi(106));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        failLayout.addView(failTitleTextView, params);

        TextView reloadTxt = new TextView(context);
        reloadTxt.setText(R.string.loading_again);
        reloadTxt.setTextColor(ThemeColors.getSoftGray());
        reloadTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, ShareData.PxToDpi_xxhdpi(238));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        failLayout.addView(reloadTxt, params);
        // Kept so setLoadingAgainTouchListener can attach the retry listener later.
        reloadText = reloadTxt;


        loadingImage = new ImageView(getContext());
        loadingImage.setImageResource(R.drawable.ic_theme_loading);
        // The 72-unit size is scaled from a 1080-wide layout to the current screen width, and the
        // same value is used for width and height, keeping the spinner square.
        layoutParams = new LayoutParams(ScreenScaleUtils.scaleByWidth1080(72), ScreenScaleUtils.scaleByWidth1080(72));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingImage.setLayoutParams(layoutParams);
        dialogView.addView(loadingImage);
    }

    /**
     * Starts the spin only when showing, and clears the animation before hiding so a gone spinner
     * is not left animating.
     */
    private void setFirstLoading(boolean show) {
        if (show) {
            loadingImage.setVisibility(VISIBLE);
            AnimationUtils2.startSpinAnimation(loadingImage);
        } else {
            loadingImage.clearAnimation();
            loadingImage.setVisibility(GONE);
        }
    }

    /**
     * True hides only the failure panel and leaves the spinner to setFirstLoading. False also
     * stops and hides the spinner before showing the panel, so a failure always replaces the
     * loading state.
     */
    private void setNetWorked(boolean isNetWorked) {
        if (isNetWorked) {
            failLayout.setVisibility(GONE);
        } else {
            loadingImage.clearAnimation();
            loadingImage.setVisibility(GONE);
            failLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * reloadText is assigned in initView, which the constructor runs first, so it is set by the
     * time this is called.
     */
    public void setLoadingAgainTouchListener(TouchScaleListener listener) {
        reloadText.setOnTouchListener(listener);
    }

    /**
     * @param mode 1:加载中, 2:加载失败, 其他:全部隐藏
     */
    public void setLoadingMode(int mode) {
        // Mode 1 shows the spinner and hides the failure panel. Mode 2 hides the spinner and shows
        // the panel. Mode 0 (used by the constructor) or any other value hides both. Although
        // default is written first, cases 1 and 2 are still matched before falling back to it.
        switch (mode) {
            default:
                setFirstLoading(false);
                setNetWorked(true);
                break;
            case 1:
                setFirstLoading(true);
                setNetWorked(true);
                break;
            case 2:
                setFirstLoading(false);
                setNetWorked(false);
                break;
        }
    }
}
