package com.elnenor.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnenor.camera21lite.R;
import com.elnenor.framework.MessageEvent;
import com.elnenor.setting.sites.SettingDetailSite;
import com.elnenor.setting.sites.SettingSite;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The app user mode page (site 49): the choice is saved and open pages hear MessageEvent(104). */
@RunWith(RobolectricTestRunner.class)
public class AppUserModePageTest
{
	@Before
	public void freshSettings()
	{
		FreshSettings.reset();
	}

	public static class Listener
	{
		final List<Integer> codes = new ArrayList<>();

		@Subscribe
		public void on(MessageEvent e)
		{
			codes.add(e.getCode());
		}
	}

	@Test
	public void pickingMaleSavesItAndTellsTheOpenPages()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CameraSettingPage settings = (CameraSettingPage) new SettingSite().MakePage(activity);
		settings.SetData(null);
		TextView modeText = settings.findViewById(R.id.tv_app_user_mode);
		assertEquals(activity.getString(R.string.app_user_mode_female), modeText.getText().toString());
		Listener listener = new Listener();
		EventBus.getDefault().register(listener);

		AppUserModePage page = (AppUserModePage) new SettingDetailSite().MakePage(activity);
		page.SetData(null);
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_mode_female).getVisibility());
		page.findViewById(R.id.rl_mode_male).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

		assertEquals(AppUserMode.male, SettingStorage.getAppUserMode());
		assertEquals("male", activity.getSharedPreferences("setting_sp", 0).getString("app_user_mode", null));
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_mode_male).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.iv_mode_female).getVisibility());
		assertEquals(List.of(104), listener.codes);
		assertEquals(activity.getString(R.string.app_user_mode_male), modeText.getText().toString());
		EventBus.getDefault().unregister(listener);
	}
}
