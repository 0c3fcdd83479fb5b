/*
 * Each test resets stored settings and resources, builds a bare activity with storage permissions
 * and caches, then mounts a settings page made by its site and drives its views. The photo test
 * taps a list row and reads the stored value back three ways: through SettingStorage, the raw
 * shared preferences and WatermarkManager. The video test flips the switch, types a name, picks a
 * style and leaves the page. It then waits for the save thread before reading SettingInfo. Helpers
 * search the view tree, advance the main looper and force a list layout so that rows exist before
 * they are tapped.
 */
package com.elnenor.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.framework.MyApplication;
import com.elnenor.setting.CustomView.SwitchButton;
import com.elnenor.setting.sites.VideoWaterMarkSite;
import com.elnenor.setting.sites.WaterMarkSite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** The photo watermark page (site 16) and the video watermark page (site 76) save what is picked. */
@RunWith(RobolectricTestRunner.class)
public class WaterMarkPagesTest
{
	/**
	 * Rebuilt in setUp for every test, so no page state carries from one test to the next.
	 */
	private Activity activity;

	@Before
	public void setUp()
	{
		// Settings and resources are reset before anything reads them, so the defaults checked
		// below (photo value 12, video watermark off) come from a clean state rather than from an
		// earlier test.
		FreshSettings.reset();
		FreshSettings.resetResources();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MyApplication.initCaches(activity);
		// screen data, as the framework activity sets it up before any page
		ShareData.InitData(activity);
	}

	/**
	 * Advances the main looper's clock by ms and runs everything due by then, so delayed work
	 * posted by the pages runs without real waiting.
	 */
	private static void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Depth-first, pre-order search: returns root itself if it matches, otherwise the first match
	 * among its children in child order, or null if there is none, so with several matches the
	 * first one in tree order wins.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, Class<T> type)
	{
		if (type.isInstance(root))
		{
			return (T) root;
		}
		if (root instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				T t = find(((ViewGroup) root).getChildAt(i), type);
				if (t != null)
				{
					return t;
				}
			}
		}
		return null;
	}

	private static void tapItem(RecyclerView list, int position)
	{
		// A RecyclerView binds view holders only for rows it has laid out, so it is measured and
		// laid out at a fixed 4000x600 first; a row outside that area gives a null holder and the
		// click throws NullPointerException.
		list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 4000, 600);
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	@Test
	public void photoWatermarkChoiceIsSavedAndReadBack()
	{
		WaterMarkPageV2 page = (WaterMarkPageV2) new WaterMarkSite().MakePage(activity);
		activity.setContentView(page);
		page.SetData(null);
		idle(300);
		// With no stored choice the value read is 12, the id WatermarkManagerTest shows first in
		// the list.
		assertEquals(12, SettingStorage.getWatermarkValue());

		tapItem(find(page, RecyclerView.class), 4);

		// Tapping position 4 stores id 4; it is kept as the string "4" in the "setting_sp"
		// preferences, and indexOfId maps it back to position 4.
		assertEquals(4, SettingStorage.getWatermarkValue());
		assertEquals("4", activity.getSharedPreferences("setting_sp", 0).getString("picture_watermark_value", null));
		assertEquals(4, WatermarkManager.getInstance().indexOfId(SettingStorage.getWatermarkValue()));
	}

	@Test
	public void videoWatermarkNameLogoAndStyleAreSaved() throws Exception
	{
		VideoWaterMarkPage page = (VideoWaterMarkPage) new VideoWaterMarkSite().MakePage(activity);
		activity.setContentView(page);
		page.SetData(null);
		idle(300);
		assertFalse(SettingStorage.getSettingInfo().isWaterMarkOn());

		// The click goes to the SwitchButton's first child; the idle afterwards lets the toggle's
		// posted work finish before the name field is looked up.
		find(page, SwitchButton.class).getChildAt(0).performClick();
		idle(300);
		EditText name = find(page, EditText.class);
		name.setText("abcdefghijklmnopqrstuvwxyz0123456789");
		// A 36-character entry is cut to its first 30 characters.
		assertEquals("abcdefghijklmnopqrstuvwxyz0123", name.getText().toString());
		name.setText("my\uD83D\uDE00name");
		// The two chars form one surrogate pair (an emoji), which the field drops, leaving
		// "myname".
		assertEquals("myname", name.getText().toString());
		tapItem(find(page, RecyclerView.class), 3);
		page.requestLayout();
		idle(300);

		page.onBack();
		// The save that follows onBack is awaited by joining every live thread named
		// "saveWaterMark" for up to 60 s; if none is alive the loop waits for nothing.
		for (Thread t : Thread.getAllStackTraces().keySet())
		{
			if ("saveWaterMark".equals(t.getName()))
			{
				t.join(60000);
			}
		}

		SettingInfo info = SettingStorage.getSettingInfo();
		assertTrue(info.isWaterMarkOn());
		assertEquals("myname", info.getSavedName());
		assertEquals("3", info.getVideoWaterMark());
		// The stored path must name a non-empty file, so the save really wrote to storage.
		assertNotNull(info.getWaterMarkPath());
		assertTrue(new File(info.getWaterMarkPath()).length() > 0);
	}
}
