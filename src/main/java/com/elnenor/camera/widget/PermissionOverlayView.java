/*
 * Covers the camera screen with a nearly opaque vertical layout when camera permission is missing:
 * a back icon, a picture, a message and a tappable help text. A tap on the back icon reports
 * onExit and a tap on the help text reports onEnter to a ScreenLifecycle callback set by
 * setCameraPermissionCallback. The layout listens for its own clicks, so taps on empty areas are
 * taken by the overlay and do nothing.
 */
package com.elnenor.camera.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import app.camera.ScreenLifecycle;
import app.theme.ThemeColors;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ScreenScaleUtils;

public class PermissionOverlayView extends LinearLayout implements View.OnClickListener {

    private ScreenLifecycle permissionCallback;

    public PermissionOverlayView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // The root view's id matches neither checked id, so its clicks only consume the touch.
        setOnClickListener(this);

        /* 拍摄权限布局 */
        setOrientation(LinearLayout.VERTICAL);
        // Alpha 229 of 255 is about 90% opacity.
        setBackgroundColor(ColorUtils.setAlphaComponent(ThemeColors.getWhite(), 229));

        ImageView back;
        back = new ImageView(getContext());
        ThemeColors.applyBlackTint(getContext(), back);
        // onClick tells the back icon apart from the help text by this id.
        back.setId(R.id.camera_permission_back);
        back.setImageResource(R.drawable.ic_back_camera_permission_white);
        back.setOnClickListener(this);
        back.setPadding(ScreenScaleUtils.scaleByWidth1080(30), ScreenScaleUtils.scaleByHeight1920(30),
                ScreenScaleUtils.scaleByWidth1080(30), ScreenScaleUtils.scaleByHeight1920(30));
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // On devices with a notch, the icon is pushed below the status bar.
        lp.topMargin = ShareData.m_HasNotch ? ShareData.m_realStatusBarHeight : 0;
        addView(back, lp);

        // The variable is reused for the picture, which has no listener and no id.
        back = new ImageView(getContext());
        back.setImageResource(R.drawable.ic_camera_authority_pic);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.topMargin = ScreenScaleUtils.scaleByHeight1920(418);
        addView(back, lp);

        TextView tips = new TextView(getContext());
        tips.setText(R.string.camera_authority_not_open);
        tips.setTextColor(ThemeColors.getBlack());
        tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        // Adds 2 px to each line plus a 1.8 line-height multiplier.
        tips.setLineSpacing(2f, 1.8f);
        tips.setGravity(Gravity.CENTER_HORIZONTAL);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = ScreenScaleUtils.scaleByHeight1920(68);
        addView(tips, lp);

        tips = new TextView(getContext());
        tips.setId(R.id.camera_permission_help);
        tips.setText(getResources().getString(R.string.camera_page_camera_open_permission_method));
        tips.setTextColor(ThemeColors.getSoftGray());
        tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
        tips.setGravity(Gravity.CENTER);
        tips.setOnClickListener(this);
        // A fixed box scaled from 420×150, with the text centred inside it.
        lp = new LayoutParams(ScreenScaleUtils.scaleByWidth1080(420), ScreenScaleUtils.scaleByHeight1920(150));
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.topMargin = ScreenScaleUtils.scaleByHeight1920(94);
        addView(tips, lp);
    }

    @Override
    public void onClick(View v) {
        // A null callback makes both taps do nothing.
        if (v.getId() == R.id.camera_permission_back) {
            if (permissionCallback != null)
                permissionCallback.onExit();
        } else if (v.getId() == R.id.camera_permission_help) {
            if (permissionCallback != null)
                permissionCallback.onEnter();
        }
    }

    public void setCameraPermissionCallback(ScreenLifecycle permissionCallback) {
        this.permissionCallback = permissionCallback;
    }
}
