/*
 * A confirm dialog body built from an inflated layout with a message, a confirm button and an
 * optional cancel button. Callers chain setMessage, setConfirmButton or setConfirmButtonStyled,
 * and setCancelButton on one instance, because each returns this. A host such as PopupDialog
 * passes a DismissListener through setOnViewActionCallBack. A tap on the root layout then goes to
 * onClick, which forwards it to that listener. Button clicks go to the caller's own listeners, so
 * closing the dialog after a button press is the caller's job.
 */
package com.elnenor.setting.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.MediaUtils;

public class CustomDialogView extends RelativeLayout implements ViewActionCallable, View.OnClickListener {

    LayoutInflater inflater;
    LayoutParams params;
    View rootView;
    RelativeLayout cancelLayout;
    RelativeLayout confirmLayout;
    TextView messageText;
    TextView cancelText;
    TextView confirmText;

    DismissListener callback;

    public CustomDialogView(Context context) {
        super(context);
        if (context instanceof Activity) {
            // Density is refreshed only when the context is an Activity, before any child view is
            // built.
            MediaUtils.updateDensity((Activity) context);
        }
        inflater = LayoutInflater.from(context);
        initViews();
    }

    private void initViews() {
        rootView = inflater.inflate(R.layout.custom_dialog_main, null);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The inflated layout fills this view, so a tap on the dim area outside the buttons
        // reaches the root view's click listener.
        addView(rootView, params);

        cancelLayout = findViewById(R.id.rlCancel);
        confirmLayout = findViewById(R.id.rlConfirm);
        confirmText = findViewById(R.id.tvConfirmText);
        cancelText = findViewById(R.id.tvCancel);
        messageText = findViewById(R.id.tvText);

        // The confirm button shrinks to 0.9 scale while pressed; the cancel button gets an alpha
        // effect instead.
        confirmLayout.setOnTouchListener(MediaUtils.createScaleTouchListener(0.9f));
        cancelLayout.setOnTouchListener(MediaUtils.createAlphaTouchListener());

        rootView.setOnClickListener(this);
    }

    public CustomDialogView setConfirmButton(String buttonText, OnClickListener confirmListener) {
        return setConfirmButtonStyled(buttonText, false, confirmListener);
    }

    @Override
    public void onClick(View v) {
        // Only taps on the root view dismiss the dialog. A tap is ignored while no host has set a
        // callback.
        if (v == rootView) {
            if (callback != null)
                callback.onDismiss();
        }
    }

    @Override
    public void setOnViewActionCallBack(DismissListener callback) {
        this.callback = callback;
    }

    public CustomDialogView setConfirmButtonStyled(String buttonText, boolean isRedStyle,
                                                   OnClickListener confirmListener) {
        // An empty or null label leaves the layout's text and background color as they are, but
        // the click listener below is still set.
        if (!TextUtils.isEmpty(buttonText)) {
            confirmText.setText(buttonText);
            confirmText.getPaint().setFakeBoldText(true);
            if (isRedStyle) {
                ((GradientDrawable) confirmLayout.getBackground()).setColor(0xfff1485d);
            } else {//设置默认样式
                ((GradientDrawable) confirmLayout.getBackground())
                        .setColor(getResources().getColor(R.color.app_launcher_splash_color));
            }
        }
        confirmLayout.setOnClickListener(confirmListener);
        return this;
    }

    public CustomDialogView setMessage(String str) {
        // An empty or null string keeps the message the layout already had.
        if (!TextUtils.isEmpty(str)) {
            messageText.setText(str);
        }
        return this;
    }

    /**
     * 显示、设置取消按钮
     */
    public CustomDialogView setCancelButton(String strText, OnClickListener cancelListener) {
        // A non-empty label shows the cancel button and removes the confirm button's bottom
        // margin. With an empty label the cancel button keeps the layout's visibility.
        if (!TextUtils.isEmpty(strText)) {
            cancelText.setText(strText);
            cancelLayout.setVisibility(View.VISIBLE);
            // The cast requires the confirm button's parent to be a LinearLayout.
            LinearLayout.LayoutParams confirmParams = (LinearLayout.LayoutParams) confirmLayout
                    .getLayoutParams();
            confirmParams.bottomMargin = 0;
        }
        // A null listener keeps any listener set earlier rather than clearing it.
        if (cancelListener != null) {
            cancelLayout.setOnClickListener(cancelListener);
        }

        return this;
    }


}
