/*
 * Keeps the user mode shared by the renderers and answers from it: lite mode and skin-colour mode
 * are both true exactly when the mode is male.
 */
package app.beauty.render;

import androidx.annotation.NonNull;

import com.elnenor.setting.AppUserMode;

/**
 * What the camera and export renderers share: the user mode (female or male) that picks the
 * beauty filters. Male ("lite") mode uses skin colour instead of whitening.
 */
public abstract class BaseRenderManager {
    /**
     * Female until onUserModeChanged is called.
     */
    protected AppUserMode appUserMode = AppUserMode.female;

    public void onUserModeChanged(@NonNull AppUserMode userMode) {
        appUserMode = userMode;
    }

    public AppUserMode getAppUserMode() {
        return appUserMode;
    }

    public boolean isLiteUserMode() {
        return appUserMode == AppUserMode.male;
    }

    public boolean isSkinColorMode() {
        return isLiteUserMode();
    }
}
