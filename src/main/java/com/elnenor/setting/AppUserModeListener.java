package com.elnenor.setting;

import androidx.annotation.NonNull;

/**
 * Receives a change of app user mode; the mode passed in must not be null.
 */
public interface AppUserModeListener
{
	void setAppUserMode(@NonNull AppUserMode userMode);
}
