/*
 * A full-screen modal dialog that asks the user to choose between female and male app user modes.
 * It passes the choice to an AppUserModeListener and then closes. The back key is blocked, so
 * within this code only one of the two choices closes the dialog.
 */
package com.elnenor.setting.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.AppUserModeListener;
import com.elnenor.utils.SafeDialog;

public class UserModeDialog extends SafeDialog {

    private AppUserModeListener appUserModeListener;

    public UserModeDialog(Activity activity, AppUserModeListener listener) {
        // The theme is chosen by the shared notch flag, so the dialog also covers the cutout area
        // on notched screens.
        super(activity, ShareData.m_HasNotch ? R.style.Default_MyTheme_Dialog_Transparent_Fullscreen_Notch
                : R.style.Default_MyTheme_Dialog_Transparent_Fullscreen);
        appUserModeListener = listener;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_app_user_mode_view, null, false);
        // Alpha 204 out of 255 gives a black overlay at 80 percent opacity behind the content.
        view.setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK, 204));
        setContentView(view);

        // One listener serves both buttons. It reports the mode matching the clicked view's id, if
        // a listener is set, and dismisses in every case.
        View.OnClickListener listener = v -> {
            if (v.getId() == R.id.fr_user_mode_female) {
                if (appUserModeListener != null) {
                    appUserModeListener.onUserModeSelected(AppUserMode.female);
                }

            } else if (v.getId() == R.id.fr_user_mode_male) {
                if (appUserModeListener != null) {
                    appUserModeListener.onUserModeSelected(AppUserMode.male);
                }
            }
            dismiss();
        };
        view.findViewById(R.id.fr_user_mode_male).setOnClickListener(listener);
        view.findViewById(R.id.fr_user_mode_female).setOnClickListener(listener);


        //屏蔽系统返回
        setCancelable(false);
    }
}
