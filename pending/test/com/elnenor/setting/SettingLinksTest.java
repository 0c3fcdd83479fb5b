package com.elnenor.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elnenor.camera21lite.R;
import com.elnenor.framework.BaseFwActivity;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.sociality.site.SocialGateShareActivitySite;

import com.elnenor.setting.sites.SettingSite;
import app.share.ShareConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Feedback, agreement and privacy, opened from the settings page with their urls. */
@RunWith(RobolectricTestRunner.class)
public class SettingLinksTest
{
	/** Opens the settings the way the camera page does (CameraSite.openSetting). */
	public static class Host extends BaseFwActivity<SocialGateShareActivitySite>
	{
		@Override
		protected void onAppMapGate(Context context, Bundle savedInstanceState, boolean isFirstRun)
		{
			// what CameraSite.openSetting does
			SiteNavigator.openSite(this, SettingSite.class, null, 0);
		}
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static WebView findWeb(View v)
	{
		if (v instanceof WebView)
		{
			return (WebView) v;
		}
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				WebView w = findWeb(((ViewGroup) v).getChildAt(i));
				if (w != null)
				{
					return w;
				}
			}
		}
		return null;
	}

	/** Opens a fresh settings page and taps the row; returns the url the web page loads. */
	private static String openedUrl(int rowId)
	{
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		idle();
		((View) SiteNavigator.getTopPage(host)).findViewById(rowId).performClick();
		idle();
		return shadowOf(findWeb((View) SiteNavigator.getTopPage(host))).getLastLoadedUrl();
	}

	@Test
	public void agreementPrivacyAndFeedbackOpenTheirUrls()
	{
		assertEquals(ShareConfig.agreementUrl, openedUrl(R.id.user_agreement));
		assertEquals(ShareConfig.privacyUrl, openedUrl(R.id.privacy_agreement));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("file:///android_asset/agreement.html", openedUrl(R.id.user_agreement));

		Host host = Robolectric.buildActivity(Host.class).setup().get();
		idle();
		assertTrue(SiteNavigator.getTopPage(host) instanceof CameraSettingPage);
		((View) SiteNavigator.getTopPage(host)).findViewById(R.id.feed_back).performClick();
		Intent browser = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString(), browser.getDataString().contains("&os_type=android&"));
	}
}
