/*
 * Wraps an inflated layout with a female and a male button that report a chosen AppUserMode to a
 * listener and log a click statistic. Clicking only notifies the listener. The buttons' selected
 * state changes only through updateSelection, either directly or through onAppUserModeChanged.
 * setButtonsClickable enables or disables both buttons together.
 */
package com.elnenor.camera.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import cn.garmevio.statisticlibs.BeautyStat;

import com.elnenor.camera21lite.R;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.AppUserModeListener;

public class UserModeChooser implements AppUserModeListener
{
    private AppUserModeListener listener;
    public LinearLayout rootView;
    public LinearLayout maleButton;
    public LinearLayout femaleButton;

    /**
     * Each branch returns early when its button has been made unclickable. Otherwise it notifies
     * the listener, if one is set, and then records the statistic named by the string resource.
     */
    private View.OnClickListener click = view -> {
        if (view.getId() == R.id.ll_user_mode_female)
        {
            if (!view.isClickable()) return;
            if (listener != null)
            {
                listener.onAppUserModeChanged(AppUserMode.female);
            }
            BeautyStat.onClickByRes(view.getContext(), R.string.镜头设置_选中女生模式);

        }
        else if (view.getId() == R.id.ll_user_mode_male)
        {

            if (!view.isClickable()) return;

            if (listener != null)
            {
                listener.onAppUserModeChanged(AppUserMode.male);
            }
            BeautyStat.onClickByRes(view.getContext(), R.string.镜头设置_选中男生模式);

        }
    };

    public UserModeChooser(@NonNull Context context, AppUserModeListener listener)
    {
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent and no attachment, so the caller must add rootView to a
        // container itself.
        rootView = (LinearLayout) inflater.inflate(R.layout.page_camera_app_user_mode_choser_layout, null, false);
        femaleButton = rootView.findViewById(R.id.ll_user_mode_female);
        femaleButton.setOnClickListener(click);
        maleButton = rootView.findViewById(R.id.ll_user_mode_male);
        maleButton.setOnClickListener(click);
        // Both buttons start clickable.
        setButtonsClickable(true);
    }

    public void updateSelection(@NonNull AppUserMode mode)
    {
        // Exactly one button is selected for male or female. Any other mode leaves both selections
        // as they were.
        if (mode == AppUserMode.male)
        {
            femaleButton.setSelected(false);
            maleButton.setSelected(true);
        }
        else if (mode == AppUserMode.female)
        {
            femaleButton.setSelected(true);
            maleButton.setSelected(false);
        }
    }

    @Override
    public void onAppUserModeChanged(@NonNull AppUserMode mode)
    {
        updateSelection(mode);
    }

    public void setButtonsClickable(boolean clickable)
    {
        maleButton.setClickable(clickable);
        femaleButton.setClickable(clickable);
    }
}
