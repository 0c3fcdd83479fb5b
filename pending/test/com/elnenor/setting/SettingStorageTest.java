package com.elnenor.setting;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnenor.config.AppConfigHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SettingStorage's defaults and how it reads stored text. */
@RunWith(RobolectricTestRunner.class)
public class SettingStorageTest
{
	@Before
	public void freshSettings()
	{
		FreshSettings.reset();
	}

	private static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences(AppConfigHolder.getSettingSpName(), Context.MODE_PRIVATE);
	}

	@Test
	public void watermarkDefaultsTo12AndWritesItBack()
	{
		assertEquals(12, SettingStorage.getWatermarkValue());
		SettingStorage.SaveIn(RuntimeEnvironment.getApplication());
		assertEquals("12", prefs().getString("picture_watermark_value", null));
	}

	@Test
	public void emptyWatermarkTextReadsAsNoWatermark()
	{
		SettingStorage.getInstance().PutString(RuntimeEnvironment.getApplication(), "picture_watermark_value", "");
		assertEquals(0, SettingStorage.getWatermarkValue());
	}

	@Test
	public void userModeIsFemaleUnlessMaleIsStored()
	{
		assertEquals(AppUserMode.female, SettingStorage.getAppUserMode());
		SettingStorage.getInstance().PutString(RuntimeEnvironment.getApplication(), "app_user_mode", "other");
		assertEquals(AppUserMode.female, SettingStorage.getAppUserMode());
		SettingStorage.setAppUserMode(AppUserMode.male);
		SettingStorage.SaveIn(RuntimeEnvironment.getApplication());
		assertEquals(AppUserMode.male, SettingStorage.getAppUserMode());
		assertEquals("male", prefs().getString("app_user_mode", null));
	}
}
