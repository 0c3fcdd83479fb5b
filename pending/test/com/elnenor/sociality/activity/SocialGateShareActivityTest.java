package com.elnenor.sociality.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.elnenor.camera21lite.R;
import com.elnenor.framework.ShareInfoKeys;
import com.elnenor.setting.SettingStorage;
import com.elnenor.share.ShareDialogView;
import com.elnenor.share.ShareInfo;

import app.share.ShareConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The share chain: share sheet -> share action -> SocialGateShareActivity -> ShareHelper ->
 * ShareManager -> ShareTools -> the platform class, whose hand-off to the platform's app is
 * answered here as that app would answer.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialGateShareActivityTest
{
	private static final String ACTION = "com.elnenor.camera21lite.sociality.action.share";
	private Context ctx;
	private String picture;

	@Before
	public void setUp() throws Exception
	{
		com.elnenor.setting.FreshSettings.reset();
		ctx = RuntimeEnvironment.getApplication();
		for (String pkg : new String[]{"com.tencent.mobileqq", "com.sina.weibo"})
		{
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.versionCode = 1000;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			shadowOf(ctx.getPackageManager()).installPackage(info);
		}
		File f = new File(ctx.getCacheDir(), "share.jpg");
		try (FileOutputStream out = new FileOutputStream(f))
		{
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		picture = f.getAbsolutePath();
	}

	private static ShareInfo info(int channel, String img)
	{
		ShareInfo info = new ShareInfo();
		info.share_channel = channel;
		info.share_img = img;
		info.share_title = "title";
		info.share_content = "content";
		return info;
	}

	private ActivityController<SocialGateShareActivity> open(ShareInfo info)
	{
		Intent intent = new Intent(ACTION).setClass(ctx, SocialGateShareActivity.class);
		intent.putExtra(ShareInfoKeys.SHARE_INFO_EXTRA_KEY, info);
		ActivityController<SocialGateShareActivity> c = Robolectric.buildActivity(SocialGateShareActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return c;
	}

	private static ShareInfo returned(Activity a)
	{
		return (ShareInfo) shadowOf(a).getResultIntent().getSerializableExtra(ShareInfoKeys.SHARE_INFO_EXTRA_KEY);
	}

	@Test
	public void shareSheetSendsTheShareActionWithTheInfo()
	{
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ShareDialogView sheet = new ShareDialogView(host, true);
		sheet.setShareInfo(info(0, picture));
		sheet.findViewById(R.id.share_qq_icon).performClick();

		ShadowActivity.IntentForResult sent = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(ACTION, sent.intent.getAction());
		assertEquals(1, sent.requestCode);
		assertEquals(3, ((ShareInfo) sent.intent.getSerializableExtra(ShareInfoKeys.SHARE_INFO_EXTRA_KEY)).share_channel);
		assertEquals(SocialGateShareActivity.class.getName(),
				ctx.getPackageManager().resolveActivity(sent.intent, 0).activityInfo.name);
	}

	@Test
	public void qqShareIsHandedToQQAndItsAnswerReturned()
	{
		SocialGateShareActivity a = open(info(3, picture)).get();

		ShadowActivity.IntentForResult toQQ = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.tencent.mobileqq", toQQ.intent.getPackage());
		assertEquals(picture, toQQ.intent.getStringExtra("imageLocalUrl"));
		shadowOf(a).receiveResult(toQQ.intent, Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"ret\":0}"));

		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(3, returned(a).share_channel);
	}

	@Test
	public void qzoneShareWithoutABoundAccountIsCanceled()
	{
		SettingStorage.getSettingInfo().setQzoneToken(null);
		SocialGateShareActivity a = open(info(4, picture)).get();

		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void boundWeiboShareRunsInSinaRequestActivity()
	{
		SettingStorage.getSettingInfo().setSinaToken("token");
		ShareInfo info = info(1, picture);
		SocialGateShareActivity a = open(info).get();

		ShadowActivity.IntentForResult toSina = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(2016, toSina.requestCode);
		assertEquals("cn.garmevio.shareActivity.SinaRequestActivity", toSina.intent.getComponent().getClassName());
		assertEquals(picture, toSina.intent.getStringExtra("pic"));
		shadowOf(a).receiveResult(toSina.intent, Activity.RESULT_OK, new Intent().putExtra("send_success", true).putExtra("response", 1));

		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void weiboTextIsTitleContentThenLink()
	{
		SettingStorage.getSettingInfo().setSinaToken("token");
		ShareInfo info = info(1, picture);
		info.invite_page_url = "http://u.example";
		SocialGateShareActivity a = open(info).get();
		assertEquals("title contenthttp://u.example", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("content"));

		ShareInfo app = new ShareInfo();
		app.share_channel = 1;
		app.isAppBaseShareinfomation = true;
		a = open(app).get();
		ShadowActivity.IntentForResult toSina = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ShareConfig.weiboTitle + ShareConfig.topicTag, toSina.intent.getStringExtra("content"));
		assertTrue(new File(toSina.intent.getStringExtra("pic")).length() > 0);
	}
}
