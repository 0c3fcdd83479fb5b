/*
 * Shows a two-choice page for the app user mode, marks the stored choice, and saves a new choice
 * when the user taps one. The constructor inflates the layout and wires the back button and the
 * two tap areas. SetData then reads the stored mode from SettingStorage and shows its check icon
 * without reporting a change. A tap stores and saves the mode, swaps the icons, reports the change
 * through postUserModeChanged, and returns to settings through the site 150 ms later.
 */
package com.elnenor.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.framework.BasePage2;
import com.elnenor.setting.sites.SettingDetailSite;

import java.util.HashMap;

public class AppUserModePage extends BasePage2<SettingDetailSite> {
    ImageView maleIcon;
    ImageView femaleIcon;

    public AppUserModePage(Context context, BaseSite site) {
        super(context, site);
        // The cast throws ClassCastException if the page is built with any other BaseSite type.
        this.site = (SettingDetailSite) site;
        initView();
    }

    private void initView() {

        // The layout is inflated with no parent, so addView below supplies the full-size layout
        // params explicitly.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.page_camera_setting_main_appusermode, null, false);

        // On notched screens the content is moved down by the real status bar height, so the bar
        // does not cover the title row.
        if (ShareData.m_HasNotch) {
            view.setPadding(0, ShareData.m_realStatusBarHeight, 0, 0);
        }
        addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        View backBtn = view.findViewById(R.id.ic_back);
        backBtn.setOnClickListener(v -> onBack());

        TextView title = view.findViewById(R.id.tv_title);
        title.setText(R.string.app_user_mode);

        View maleArea = view.findViewById(R.id.rl_mode_male);
        View femaleArea = view.findViewById(R.id.rl_mode_female);

        maleArea.setOnClickListener(modeClickListener);
        femaleArea.setOnClickListener(modeClickListener);
        femaleIcon = view.findViewById(R.id.iv_mode_female);
        maleIcon = view.findViewById(R.id.iv_mode_male);
    }

    /**
     * Field initializers run after super(...) returns and before the constructor body, so this
     * listener already exists when initView attaches it.
     */
    private OnClickListener modeClickListener = v -> {
        switch (v.getId()) {
            case R.id.rl_mode_male: {
                AppUserMode mode = AppUserMode.male;
                SettingStorage.setAppUserMode(mode);
                SettingStorage.SaveIn(getContext());
                updateMode(mode, true);
                // Closing is posted 150 ms later instead of running at once, so the swapped check
                // icon stays on screen for that time before backToSetting runs.
                postDelayed(this::onBack, 150);
            }
            break;
            case R.id.rl_mode_female: {
                AppUserMode mode = AppUserMode.female;
                SettingStorage.setAppUserMode(mode);
                SettingStorage.SaveIn(getContext());
                updateMode(mode, true);
                postDelayed(this::onBack, 150);
            }
            break;
        }
    };

    /**
     * Only the tap handlers pass isPost true. SetData passes false, so showing the stored value
     * does not report a change.
     */
    private void updateMode(AppUserMode appUserMode, boolean isPost) {
        if (appUserMode == AppUserMode.female) {
            femaleIcon.setVisibility(View.VISIBLE);
            maleIcon.setVisibility(View.GONE);
        } else if (appUserMode == AppUserMode.male) {
            femaleIcon.setVisibility(View.GONE);
            maleIcon.setVisibility(View.VISIBLE);
        }

        if (isPost) {
            postUserModeChanged();
        }
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
        // params is not read. The stored mode decides what is shown, and it is female when nothing
        // or an unknown value was saved.
        AppUserMode appUserMode = SettingStorage.getAppUserMode();
        updateMode(appUserMode, false);
    }

    @Override
    public void onBack() {
        site.backToSetting(getContext());
    }

    @Override
    public void onAppUserModeChanged(@NonNull AppUserMode mode) {
        super.onAppUserModeChanged(mode);
        this.appUserMode = mode;
    }
}
