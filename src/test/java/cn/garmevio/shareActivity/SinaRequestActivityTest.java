/*
 * Drives SinaRequestActivity with a faked installed Weibo app. It checks the intent sent to Weibo,
 * feeds back Weibo's answer, and checks that the activity finishes with send_success and the
 * answer's errcode as its result.
 */
package cn.garmevio.shareActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A Weibo share: SinaBlog hands the message to the Weibo app, whose answer becomes the result. */
@RunWith(RobolectricTestRunner.class)
public class SinaRequestActivityTest
{
	private static SinaRequestActivity start(String content)
	{
		Context ctx = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.sina.weibo";
		info.versionCode = 1000;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		// Registering a PackageInfo for com.sina.weibo makes the package manager report the Weibo
		// app as installed.
		shadowOf(ctx.getPackageManager()).installPackage(info);
		Intent intent = new Intent(ctx, SinaRequestActivity.class).putExtra("content", content);
		// setup() runs the activity through create, start and resume, so the request to Weibo has
		// already been started when this returns.
		return Robolectric.buildActivity(SinaRequestActivity.class, intent).setup().get();
	}

	@Test
	public void textGoesToWeiboAndItsAnswerIsReturned()
	{
		SinaRequestActivity a = start("hello #tag#");
		ShadowActivity.IntentForResult toWeibo = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.sina.weibo", toWeibo.intent.getPackage());
		// The content extra is expected to be passed through unchanged as Weibo's text extra.
		assertEquals("hello #tag#", toWeibo.intent.getStringExtra("text"));

		// Weibo's answer is delivered with RESULT_OK and an errcode of 0.
		shadowOf(a).receiveResult(toWeibo.intent, Activity.RESULT_OK, new Intent().putExtra("errcode", 0));

		assertTrue(a.isFinishing());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("send_success", false));
		// Weibo's errcode comes back unchanged as the response extra.
		assertEquals(0, shadowOf(a).getResultIntent().getIntExtra("response", -1));
	}
}
