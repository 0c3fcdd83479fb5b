/*
 * Asks the user for a code, and only a matching code reveals a radio choice between a beta mode
 * and a normal mode, stored as the AppPreferences debug flag. On confirm, resource caches are
 * cleared on a pool thread and the caller's callback then runs on the main thread. In the same
 * step saveSettings writes the flag, refreshes SettingInfo, and resets the privacy agreement tag
 * when the mode flips. A toast then reports the resulting mode.
 */
package com.elnenor.setting.CustomView;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.framework.MyApplication;
import com.elnenor.resource2.cache.ResourceInitializer;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.ThreadPoolManager;
import com.elnenor.utils.ToastUtil;

import app.base.util.ui.KeyboardUtils;
import app.storage.AppPreferences;

public class ModelChoseDialog extends DialogFragment implements View.OnClickListener {

    private EditText pwdEdit;
    private View settingArea;
    private View pwdArea;
    private Runnable callback;
    /**
     * This stays -1 until a radio button is checked. The listener in createView then sets 2 for
     * the beta button and 3 for the normal one.
     */
    private int selectedMode = -1;

    private View createView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.app_chose_model, null);
        pwdArea = view.findViewById(R.id.ll_pwd_area);
        pwdEdit = (EditText) pwdArea.findViewById(R.id.et_pwd);
        pwdArea.findViewById(R.id.tv_commit).setOnClickListener(this);
        settingArea = view.findViewById(R.id.ll_setting_area);
        RadioGroup radioGroup = (RadioGroup) settingArea.findViewById(R.id.rg);
        Button cancelBtn = settingArea.findViewById(R.id.btn_cancel);
        Button confirm = settingArea.findViewById(R.id.btn_confirm);
        cancelBtn.setOnClickListener(this);
        confirm.setOnClickListener(this);
        TextView curModeTv = settingArea.findViewById(R.id.tv_cur_mode);
        // The text comes from the current debug flag, so it shows the mode in force before any
        // change.
        curModeTv.setText(getCurrentModeText());
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_beta) {
                    selectedMode = 2;
                } else if (checkedId == R.id.rb_normal) {
                    selectedMode = 3;
                }
            }
        });
        return view;
    }

    private void saveSettings() {
        // This is read before the switch writes, so it holds the previous mode.
        boolean debug = AppPreferences.isDebug(MyApplication.getInstance());
        boolean compare = selectedMode == 2;
        // With no selection (-1), neither branch runs and the debug flag keeps its value, but Save
        // and refresh still run below.
        switch (selectedMode) {
            case 1:
            case 2:
                AppPreferences.setDebug(MyApplication.getInstance(), true);
                break;
            case 3:
                AppPreferences.setDebug(MyApplication.getInstance(), false);
                break;
        }
        AppPreferences.getInstance().Save(MyApplication.getInstance());
        SettingStorage.getSettingInfoWithContext(MyApplication.getInstance()).refresh();
        // switching mode resets the privacy agreement flag
        if (debug != compare) {
            TagMgr.ResetTag(MyApplication.getInstance(), "user_privacy_agreement_flag");
            TagMgr.SaveIn(MyApplication.getInstance());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                // Cache clearing starts on a pool thread and runs alongside saveSettings. The
                // callback fires only after the clearing ends.
                runInBackground(callback);
                saveSettings();
                dismiss();
                // This runs after saveSettings, so getCurrentModeText already reflects the newly
                // written flag.
                ToastUtil.show(getActivity()
                        , String.format("设置成功：%s", getCurrentModeText() + "\n请退出app重新打开"), 0);
                break;
            case R.id.tv_commit:
                KeyboardUtils.hideKeyboard(getActivity());
                String pwd = pwdEdit.getText().toString().trim();
                // An empty or whitespace-only entry keeps the dialog open and shows no message.
                if (TextUtils.isEmpty(pwd) || pwd.length() < 1) {
                    return;
                }
                // A match swaps the code area for the mode choice. A mismatch shows an error toast
                // and closes the dialog.
                if (pwd.equals("123321")) {
                    pwdArea.setVisibility(View.GONE);
                    settingArea.setVisibility(View.VISIBLE);
                    break;
                } else {
                    ToastUtil.show(getActivity(), getActivity().getString(R.string.pwd_error));
                    dismiss();
                }
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int theme = ShareData.m_HasNotch ? R.style.Dialog_NoTitle_Notch : R.style.Dialog_NoTitle;
        Dialog dialog = new Dialog(getActivity(), theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back button can close the dialog, but a touch outside it cannot.
        this.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(createView());
        return dialog;
    }


    private String getCurrentModeText() {
        boolean isDebug = AppPreferences.isDebug(MyApplication.getInstance());
        return isDebug ? "当前正处于 内测模式" : "当前正处于 正式模式";

    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    private void runInBackground(final Runnable callback) {
        Runnable runnable = () -> {
            try {
                ResourceInitializer.clearAllCaches();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (callback != null) {
                // Once the fragment is detached, getActivity returns null, so the callback is
                // posted through a main-looper Handler instead.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(callback);
                } else {
                    new Handler(Looper.getMainLooper()).post(callback);
                }
            }
        };
        ThreadPoolManager.getInstance().execute(runnable);
    }
}
