/*
 * A fluent holder passed to MakeUpsCache.getInfosForMode; setUserMode returns the same instance so
 * calls can chain.
 */
package app.beauty.shape;

import com.elnenor.setting.AppUserMode;

public class UserModeConfig {
	public UserModeConfig() {
		AppUserMode userMode = AppUserMode.female;
	}

	public UserModeConfig setUserMode(AppUserMode mode) {
		return this;
	}
}
