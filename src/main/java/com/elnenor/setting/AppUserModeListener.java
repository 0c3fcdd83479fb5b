package com.elnenor.setting;

import androidx.annotation.NonNull;

/**
 * Receives a change of app user mode; the mode passed in must not be null. Listeners implement
 * onAppUserModeChanged; setAppUserMode and onUserModeSelected are the other names callers use for
 * the same call.
 */
public interface AppUserModeListener
{
	void onAppUserModeChanged(@NonNull AppUserMode userMode);

	default void setAppUserMode(@NonNull AppUserMode userMode)
	{
		onAppUserModeChanged(userMode);
	}

	default void onUserModeSelected(@NonNull AppUserMode userMode)
	{
		onAppUserModeChanged(userMode);
	}
}
