/*
 * Builds a small tip dialog that has either confirm and cancel buttons or a single button, with
 * its layout chosen by an integer type. create constructs the dialog and calls setType, which
 * inflates one of two layouts in updateLayout and binds the text and button fields. The text
 * setters work only on views that the chosen layout provided. Clicks go to the optional
 * ClickListener, onConfirm for either confirm id and onCancel2 for cancel, and the dialog is then
 * dismissed.
 */
package com.elnenor.album.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.SafeDialog;

public class TipDialog extends SafeDialog implements View.OnClickListener {

    /**
     * These are bound by updateLayout and stay null for a type with no case. cancelButton also
     * stays null for types 2 and 9, whose layout has only a confirm button.
     */
    protected TextView tipText, cancelButton, confirmButton;
    protected Context context;
    /**
     * Writing this field directly does not rebuild the layout; only setType does.
     */
    public int type = 1;
    private ClickListener listener;

    private TipDialog(@NonNull Context context) {
        // Devices with a notch get their own no-title theme.
        super(context, ShareData.m_HasNotch ? R.style.Dialog_NoTitle_Notch : R.style.Dialog_NoTitle);
        this.context = context;
    }

    private void updateLayout() {
        // Types 1 and 16 use the delete layout and cannot be cancelled. Type 3 uses the same
        // layout but can be cancelled. Type 15 uses the delete layout with preset delete texts and
        // the ok button background. Type 8 is type 15 without the text changes. Type 2 uses the
        // network-error layout and can be cancelled, while type 9 uses it and cannot. Any other
        // value inflates nothing.
        switch (type) {
            case 1:
            case 16: {
                View contentView = LayoutInflater.from(context).inflate(R.layout.album_dialog_phtoto_delete, null, false);
                tipText = contentView.findViewById(R.id.tv_delete_tip);
                cancelButton = contentView.findViewById(R.id.tv_cancel_delete);
                cancelButton.setOnClickListener(this);
                confirmButton = contentView.findViewById(R.id.tv_confirm_delete);
                confirmButton.setOnClickListener(this);
                setContentView(contentView);
                // Because types 1 and 16 are not cancelable, back and outside touches do nothing
                // and only a button closes the dialog.
                if (type == 1 || type == 16) {
                    setCancelable(false);
                } else if (type == 3) {
                    setCancelable(true);
                }

            }
            break;
            case 2: {
                View contentView = LayoutInflater.from(context).inflate(R.layout.album_content_net_error, null, false);
                tipText = contentView.findViewById(R.id.tv_error_tip);
                LinearLayout.LayoutParams tipParams = (LinearLayout.LayoutParams) tipText.getLayoutParams();
                confirmButton = contentView.findViewById(R.id.tv_confirm);
                confirmButton.setOnClickListener(this);
                setContentView(contentView);
                setCancelable(true);
            }
            break;
            case 3: {
                View contentView = LayoutInflater.from(context).inflate(R.layout.album_dialog_phtoto_delete, null, false);
                tipText = contentView.findViewById(R.id.tv_delete_tip);
                cancelButton = contentView.findViewById(R.id.tv_cancel_delete);
                cancelButton.setOnClickListener(this);
                confirmButton = contentView.findViewById(R.id.tv_confirm_delete);
                confirmButton.setOnClickListener(this);
                setContentView(contentView);
                if (type == 1 || type == 16) {
                    setCancelable(false);
                } else if (type == 3) {
                    setCancelable(true);
                }

            }
            break;
            case 15: {
                View contentView = LayoutInflater.from(context).inflate(R.layout.album_dialog_phtoto_delete, null, false);
                tipText = contentView.findViewById(R.id.tv_delete_tip);
                // The preset text can still be replaced later through setTipText.
                tipText.setText(getContext().getString(R.string.man_dialog_activity_delete));
                cancelButton = contentView.findViewById(R.id.tv_cancel_delete);
                cancelButton.setOnClickListener(this);
                confirmButton = contentView.findViewById(R.id.tv_confirm_delete);
                confirmButton.setText(getContext().getString(R.string.delete));
                confirmButton.setBackgroundResource(R.drawable.dialog_btn_ok);
                confirmButton.setOnClickListener(this);
                setContentView(contentView);
                setCancelable(true);

            }
            break;
            case 8: {
                View contentView = LayoutInflater.from(context).inflate(R.layout.album_dialog_phtoto_delete, null, false);
                tipText = contentView.findViewById(R.id.tv_delete_tip);
                cancelButton = contentView.findViewById(R.id.tv_cancel_delete);
                cancelButton.setOnClickListener(this);
                confirmButton = contentView.findViewById(R.id.tv_confirm_delete);
                confirmButton.setBackgroundResource(R.drawable.dialog_btn_ok);
                confirmButton.setOnClickListener(this);
                setContentView(contentView);
                setCancelable(true);
            }
            break;
            case 9: {
                View contentView = LayoutInflater.from(context).inflate(R.layout.album_content_net_error, null, false);
                tipText = contentView.findViewById(R.id.tv_error_tip);
                confirmButton = contentView.findViewById(R.id.tv_confirm);
                confirmButton.setOnClickListener(this);
                setContentView(contentView);
                // Unlike type 2, only the confirm button can close this one.
                setCancelable(false);
            }
            break;
        }
    }

    /**
     * Each call inflates a fresh layout, replacing the content view and rebinding the view fields.
     */
    public void setType(int type) {
        this.type = type;
        updateLayout();
    }

    public void setTipText(String tip) {
        // This needs a type that bound tipText, because tipText is null otherwise.
        tipText.setText(tip);
    }

    /**
     * A private marker interface with no members.
     */
    private interface Listener {
    }

    /**
     * This is an abstract class rather than an interface so that onCancel2 can have an empty
     * default, leaving only onConfirm to implement.
     */
    public abstract static class ClickListener implements Listener {
        public abstract void onConfirm(TipDialog dlg);

        public void onCancel2(TipDialog dlg) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm_delete:
            case R.id.tv_confirm:
                // The listener runs before dismiss, so the callback sees the dialog still open.
                if (listener != null) {
                    listener.onConfirm(this);
                }
                dismiss();
                break;
            case R.id.tv_cancel_delete:
                if (listener != null) {
                    listener.onCancel2(this);
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public static TipDialog create(Context context, int type) {
        TipDialog dialog = new TipDialog(context);
        // setType runs before returning, so the text setters can be used right after create.
        dialog.setType(type);
        return dialog;
    }

    public void setCancelText(String value) {
        // A null or empty value keeps the layout's own text. Types 2 and 9 leave cancelButton
        // null.
        if (!TextUtils.isEmpty(value))
            cancelButton.setText(value);
    }

    public void setListener(ClickListener listener) {
        // With a null listener, button clicks only dismiss the dialog.
        this.listener = listener;
    }

    public void setConfirmText(String value) {
        // A null or empty value keeps the current confirm text.
        if (!TextUtils.isEmpty(value))
            confirmButton.setText(value);
    }
}
