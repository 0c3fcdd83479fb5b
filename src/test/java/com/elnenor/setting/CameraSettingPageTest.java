/*
 * Exercises the settings page built directly from SettingSite in a plain Activity. Before each
 * test, settings are reset and AsyncTask work runs on the calling thread. Background jobs such as
 * cache sizing then finish, and their results are delivered when the main looper is idled. idle
 * advances the main looper, and toggle clicks a switch and idles. The tests cover four switches
 * and their stored values, the clear-cache popup, a new popup after another screen was destroyed
 * with one open, and the tap count and password of the developer dialog.
 */
package com.elnenor.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garmevio.system.TagMgr;

import com.elnenor.camera21lite.R;
import com.elnenor.config.AppConfigHolder;
import com.elnenor.setting.sites.SettingSite;

import app.storage.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Executor;

/** The settings page (SettingSite 47): switches, clear cache, the hidden developer dialog. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingPageTest
{
	private Activity activity;
	private CameraSettingPage page;

	@Before
	public void openPage()
	{
		FreshSettings.reset();
		Executor direct = Runnable::run;
		// With a direct executor, background work runs inline, and only the results posted to the
		// main looper wait for idle.
		ShadowPausedAsyncTask.overrideExecutor(direct);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		page = (CameraSettingPage) new SettingSite().MakePage(activity);
		// The page is attached as the content view before SetData, so its views are shown and
		// popups have a window to anchor to.
		activity.setContentView(page);
		page.SetData(null);
		idle(300);
	}

	private static void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void toggle(int switchId)
	{
		// The switch id names a container; the click goes to its first child.
		ViewGroup sv = page.findViewById(switchId);
		sv.getChildAt(0).performClick();
		idle(300);
	}

	@Test
	public void eachSwitchIsSavedAndItsReadersSeeIt()
	{
		assertFalse(SettingStorage.isSyncToAlbum());
		assertFalse(SettingStorage.getSettingInfo().isWaterMarkEnabled());
		// The watermark selection row is not clickable while the watermark is off.
		assertFalse(page.findViewById(R.id.rl_watermark_photo_selection).isClickable());

		toggle(R.id.sv_sync_photo);
		toggle(R.id.sv_watermark_photo);
		toggle(R.id.sv_quality_video);
		toggle(R.id.sv_self_mirror);

		// what the album saver, the photo preview and the video export read
		assertTrue(SettingStorage.isSyncToAlbum());
		assertTrue(SettingStorage.getSettingInfo().isWaterMarkEnabled());
		// The video quality switch is the one read back as the export option.
		assertTrue(SettingStorage.getSettingInfo().isExportOptionEnabled());
		// Self mirror reads false after one toggle, so its default is on.
		assertFalse(SettingStorage.getSettingInfo().isSelfMirror());
		assertTrue(page.findViewById(R.id.rl_watermark_photo_selection).isClickable());
		// and it is in the preferences file
		SharedPreferences sp = activity.getSharedPreferences(AppConfigHolder.getSettingSpName(), Context.MODE_PRIVATE);
		assertTrue(sp.getBoolean("sync_to_my_album", false));
		assertTrue(sp.getBoolean(SettingInfo.WATERMARK_ENABLED, false));
	}

	@Test
	public void clearCacheShowsTheSizeConfirmsAndEmptiesTheCache() throws Exception
	{
		// A 3 MiB file in the cache dir makes the size text start with "3".
		File junk = new File(activity.getCacheDir(), "junk.bin");
		try (FileOutputStream out = new FileOutputStream(junk))
		{
			out.write(new byte[3 * 1024 * 1024]);
		}
		// A new page is made because the page from openPage measured the cache before the file
		// existed.
		page = (CameraSettingPage) new SettingSite().MakePage(activity);
		activity.setContentView(page);
		idle(100);
		TextView size = page.findViewById(R.id.clear_cache_txt);
		assertTrue(size.getText().toString(), size.getText().toString().startsWith("3"));

		page.findViewById(R.id.clear_cache).performClick();
		idle(100);
		// The confirm dialog is a PopupWindow, so it is found through the application shadow
		// rather than the fragment manager.
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		popup.getContentView().findViewById(R.id.rlConfirm).performClick();
		// 500 ms lets the deletion and the new size measurement both finish.
		idle(500);

		assertFalse(junk.exists());
		assertTrue(size.getText().toString(), size.getText().toString().startsWith("0"));
	}

	@Test
	public void clearCacheAsksAgainAfterAScreenClosedWithTheQuestionOpen()
	{
		// A second activity opens its own settings page and question popup, then is destroyed with
		// the popup still open. The page from openPage must then show a new popup that is showing,
		// not the stale one.
		ActivityController<Activity> gone = Robolectric.buildActivity(Activity.class).setup();
		CameraSettingPage goneSettings = (CameraSettingPage) new SettingSite().MakePage(gone.get());
		gone.get().setContentView(goneSettings);
		idle(100);
		goneSettings.findViewById(R.id.clear_cache).performClick();
		idle(100);
		PopupWindow first = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertNotNull(first);
		gone.pause().stop().destroy();

		page.findViewById(R.id.clear_cache).performClick();
		idle(100);
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup != first && popup.isShowing());
	}

	@Test
	public void developerDialogNeedsSevenQuickTapsAndThePassword()
	{
		View version = page.findViewById(R.id.llVersionArea);
		// Six quick taps, a 700 ms pause, then a seventh: no dialog appears, so a pause that long
		// between taps restarts the count.
		for (int i = 0; i < 6; i++)
		{
			version.performClick();
		}
		idle(700);
		version.performClick();
		idle(10);
		assertEquals(null, activity.getFragmentManager().findFragmentByTag("chose_model"));

		// Seven taps 100 ms apart open the dialog, which has the tag "chose_model".
		for (int i = 0; i < 7; i++)
		{
			version.performClick();
			idle(100);
		}
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("chose_model");
		assertNotNull(dialog);
		Dialog d = dialog.getDialog();
		((EditText) d.findViewById(R.id.et_pwd)).setText("000000");
		d.findViewById(R.id.tv_commit).performClick();
		idle(10);
		assertFalse(dialog.isAdded() && d.isShowing());
		assertFalse(AppPreferences.isDebug(activity));

		for (int i = 0; i < 7; i++)
		{
			version.performClick();
			idle(100);
		}
		dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("chose_model");
		d = dialog.getDialog();
		// The setting area stays hidden until the accepted password is committed.
		assertEquals(View.GONE, d.findViewById(R.id.ll_setting_area).getVisibility());
		((EditText) d.findViewById(R.id.et_pwd)).setText("123321");
		d.findViewById(R.id.tv_commit).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_setting_area).getVisibility());
		// The flag is set to "1" first. After choosing beta and confirming, the flag no longer
		// reads "1", so the switch to beta clears it.
		TagMgr.SetTagValue(activity, "user_privacy_agreement_flag", "1");
		d.findViewById(R.id.rb_beta).performClick();
		d.findViewById(R.id.btn_confirm).performClick();
		idle(100);

		assertTrue(AppPreferences.isDebug(activity));
		assertFalse("1".equals(TagMgr.GetTagValue(activity, "user_privacy_agreement_flag")));
	}
}
