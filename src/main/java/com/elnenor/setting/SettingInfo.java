/*
 * Wraps SettingStorage with typed getters and setters keyed by string constants. Every access goes
 * through the application context taken from MyApplication. Instances hold no fields, so any
 * number of them can be made and all see the same stored values. Each getter passes its own
 * default, which is what comes back for a key that was never put. Changes are written out when a
 * caller calls refresh.
 */
package com.elnenor.setting;

import android.content.Context;

import com.elnenor.framework.MyApplication;

import app.storage.AppPaths;

/**
 * The user's settings as SettingStorage keeps them: every getter reads the storage and every
 * setter puts into it; SettingStorage.Save (or SaveIn) writes the puts to the preferences file.
 * The photo watermark switch is read under three spellings (isWatermarkEnabled,
 * isWaterMarkEnabled, isWaterMarkOn) and the high-quality video switch as isExportOptionEnabled.
 */
public class SettingInfo
{
	/**
	 * Package-private, so other code in com.elnenor.setting can use the same keys directly.
	 */
	static final String SELF_MIRROR = "self_mirror";
	static final String WATERMARK_ENABLED = "watermark_enabled";
	static final String PHOTO_HIGH_QUALITY = "photo_high_quality";
	static final String VIDEO_HIGH_QUALITY = "video_high_quality";
	static final String VIDEO_WATERMARK = "video_watermark";
	static final String SAVED_NAME = "video_watermark_name";
	static final String LOGO_PATH = "video_watermark_logo";

	/**
	 * The application context is used rather than an Activity, so these methods work from any
	 * screen or service.
	 */
	private static Context ctx()
	{
		return MyApplication.getInstance();
	}

	private static SettingStorage storage()
	{
		return SettingStorage.getInstance();
	}

	private static boolean getBoolean(String key, boolean def)
	{
		return storage().GetBoolean(ctx(), key, def);
	}

	private static void putBoolean(String key, boolean value)
	{
		storage().PutBoolean(ctx(), key, value);
	}

	private static String getString(String key, String def)
	{
		return storage().GetString(ctx(), key, def);
	}

	private static void putString(String key, String value)
	{
		storage().PutString(ctx(), key, value);
	}

	/** Writes pending changes, so the file and the values read agree. */
	public void refresh()
	{
		storage().Save(ctx());
	}

	/** Called after the developer dialog cleared the caches: same as refresh. */
	public void reset()
	{
		refresh();
	}

	public boolean isSelfMirror()
	{
		// Mirroring is on when nothing has been stored.
		return getBoolean(SELF_MIRROR, true);
	}

	public void setSelfMirror(boolean on)
	{
		putBoolean(SELF_MIRROR, on);
	}

	public boolean isWatermarkEnabled()
	{
		// Off by default. The two other watermark spellings below delegate here, so all three
		// always return the same value.
		return getBoolean(WATERMARK_ENABLED, false);
	}

	public boolean isWaterMarkEnabled()
	{
		return isWatermarkEnabled();
	}

	public boolean isWaterMarkOn()
	{
		return isWatermarkEnabled();
	}

	public void setWatermarkEnabled(boolean on)
	{
		putBoolean(WATERMARK_ENABLED, on);
	}

	public boolean isPhotoHighQuality()
	{
		// On by default, unlike the video quality switch, which defaults to off.
		return getBoolean(PHOTO_HIGH_QUALITY, true);
	}

	public void setPhotoHighQuality(boolean on)
	{
		putBoolean(PHOTO_HIGH_QUALITY, on);
	}

	public boolean isVideoHighQuality()
	{
		return getBoolean(VIDEO_HIGH_QUALITY, false);
	}

	public void setVideoHighQuality(boolean on)
	{
		putBoolean(VIDEO_HIGH_QUALITY, on);
	}

	public boolean isExportOptionEnabled()
	{
		// Reads the same key and default as isVideoHighQuality, so changing either changes both.
		return isVideoHighQuality();
	}

	/** The video watermark style position, as text; null until one is picked. */
	public String getVideoWaterMark()
	{
		return getString(VIDEO_WATERMARK, null);
	}

	public void setVideoWaterMark(String value)
	{
		putString(VIDEO_WATERMARK, value);
	}

	public String getSavedName()
	{
		// An empty string, not null, when no name has been saved, unlike the logo path.
		return getString(SAVED_NAME, "");
	}

	public void setSavedName(String name)
	{
		putString(SAVED_NAME, name);
	}

	public void setLogoPath(String path)
	{
		// Stored under the key that getWaterMarkPath reads.
		putString(LOGO_PATH, path);
	}

	/** The saved video watermark image (logo.png); null until one is saved. */
	public String getWaterMarkPath()
	{
		return getString(LOGO_PATH, null);
	}

	public String getSaveDir()
	{
		// Not a stored setting: always the camera photo folder that AppPaths gives.
		return AppPaths.getCameraPhotoDir();
	}

	public boolean isAutoFocus()
	{
		// The next keys have no constants or setters in this class; each returns its default until
		// something else puts a value.
		return getBoolean("auto_focus", true);
	}

	public boolean isCameraReady()
	{
		return getBoolean("camera_ready", true);
	}

	public boolean isMuted()
	{
		return getBoolean("muted", false);
	}

	public boolean isPromptEnabled()
	{
		return getBoolean("prompt_enabled", true);
	}

	public boolean isSaveOnSelect()
	{
		return getBoolean("save_on_select", true);
	}

	public boolean isShowGrid()
	{
		return getBoolean("show_grid", false);
	}

	/** The signed-in user's id; there is no sign-in, so "0" unless one is stored. */
	public String getUserId(boolean check)
	{
		return getString("user_id", "0");
	}

	public String getDeviceToken()
	{
		// Defaults to an empty string, while the share tokens below default to null, so callers
		// test for them differently.
		return getString("device_token", "");
	}

	public String getSinaToken()
	{
		// Null when no token has been put, so a null check tells a bound account from an unbound
		// one.
		return getString("sina_token", null);
	}

	public void setSinaToken(String value)
	{
		// The Sina fields are put one at a time; none reaches the file until refresh calls Save.
		putString("sina_token", value);
	}

	public void setSinaNickname(String value)
	{
		putString("sina_nickname", value);
	}

	public void setSinaUid(String value)
	{
		putString("sina_uid", value);
	}

	public void setSinaBindTime(String value)
	{
		putString("sina_bind_time", value);
	}

	public void setSinaFrom(String value)
	{
		putString("sina_from", value);
	}

	public void setSinaAvatar(String value)
	{
		putString("sina_avatar", value);
	}

	public String getQzoneToken()
	{
		// The Qzone fields follow the Sina ones, except that there is no "from" field.
		return getString("qzone_token", null);
	}

	public void setQzoneToken(String value)
	{
		putString("qzone_token", value);
	}

	public void setQzoneNickname(String value)
	{
		putString("qzone_nickname", value);
	}

	public void setQzoneUid(String value)
	{
		putString("qzone_uid", value);
	}

	public void setQzoneBindTime(String value)
	{
		putString("qzone_bind_time", value);
	}

	public void setQzoneAvatar(String value)
	{
		putString("qzone_avatar", value);
	}
}
