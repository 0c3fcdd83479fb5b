/*
 * Drives ShareTools inside a Robolectric activity with the QQ and Weibo packages installed. Each
 * test starts a share, reads the intent that ShareTools started for a result, and feeds a reply
 * back through onActivityResult. A shared listener records the result codes in order. Every test
 * gets a fresh host activity, a small real JPEG and a new ShareTools from setUp.
 */
package cn.garmevio.shareTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.garmevio.framework.EventCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * ShareTools hands a share to the platform class, which hands it to the platform's app; the
 * app's answer comes back through onActivityResult as ShareTools' result codes (1 ok, 2 fail,
 * 3 cancel).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToolsTest
{
	/**
	 * The activity that ShareTools starts its share activities from. The shadow reads the intents
	 * it started back from here.
	 */
	private Activity host;
	private ShareTools tools;
	private String picture;
	/**
	 * Result codes in the order the listener received them, across every share in one test.
	 */
	private final List<Integer> codes = new ArrayList<>();

	@Before
	public void setUp() throws Exception
	{
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Each package is installed with version code 1000 and an application info, so the package
		// manager reports both apps as installed.
		for (String pkg : new String[]{"com.tencent.mobileqq", "com.sina.weibo"})
		{
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.versionCode = 1000;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			shadowOf(host.getPackageManager()).installPackage(info);
		}
		// A real 32 by 32 JPEG in the cache dir, so picPath names an existing file.
		File f = new File(host.getCacheDir(), "p.jpg");
		try (FileOutputStream out = new FileOutputStream(f))
		{
			Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		picture = f.getAbsolutePath();
		tools = new ShareTools(host);
	}

	private ShareTools.SendCompletedListener listener()
	{
		// Each share gets a new listener, but all of them add to the same codes list.
		return result -> codes.add(result.code);
	}

	@Test
	public void qqPictureGoesToQQAndItsAnswerComesBack()
	{
		ShareBaseData data = new QQShareData();
		data.picPath = picture;
		tools.sharePicture(data, listener());

		ShadowActivity.IntentForResult toQQ = shadowOf(host).getNextStartedActivityForResult();
		assertEquals("com.tencent.mobileqq", toQQ.intent.getPackage());
		// QQ shares are started with request code 10103, and the replies below are sent back with
		// that same code.
		assertEquals(10103, toQQ.requestCode);
		assertEquals(picture, toQQ.intent.getStringExtra("imageLocalUrl"));
		// A reply of RESULT_OK with ret 0 in key_response is recorded as code 1.
		tools.onActivityResult(10103, Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"ret\":0}"));
		tools.sharePicture(data, listener());
		// The second share is cancelled, and that adds code 3. The list must therefore read 1 then
		// 3.
		tools.onActivityResult(10103, Activity.RESULT_CANCELED, new Intent());

		assertEquals(List.of(1, 3), codes);
	}

	@Test
	public void qzoneBindFailsWithoutSignIn()
	{
		List<Integer> errors = new ArrayList<>();
		// Passing false means there is no signed-in QQ session. The listener records 0 on success
		// and the error number on failure.
		tools.bindQzone(false, new ShareTools.BindCompleteListener()
		{
			@Override
			public void success(String accessToken, String tokenSecret, String oauthId, String nickName, String oauth_ick)
			{
				errors.add(0);
			}

			@Override
			public void fail(int lastError)
			{
				errors.add(lastError);
			}
		});
		// Only fail is expected, called once with the error 16386.
		assertEquals(List.of(16386), errors);
	}

	@Test
	public void weiboShareRunsInSinaRequestActivity()
	{
		ShareBaseData data = new SinaShareData();
		data.picPath = picture;
		data.content = "text";
		tools.sharePictureAndText(data, listener());

		ShadowActivity.IntentForResult toSina = shadowOf(host).getNextStartedActivityForResult();
		// Weibo shares are started with request code 2016, and the intent carries the text and
		// picture path as extras.
		assertEquals(2016, toSina.requestCode);
		assertEquals("text", toSina.intent.getStringExtra("content"));
		assertEquals(picture, toSina.intent.getStringExtra("pic"));
		// send_success set to true with response 0 is recorded as code 1.
		tools.onActivityResult(2016, Activity.RESULT_OK, new Intent().putExtra("send_success", true).putExtra("response", 0));

		assertEquals(List.of(1), codes);
		// No second activity follows the first, so the answer closes the share.
		assertNull(shadowOf(host).getNextStartedActivityForResult());
	}

	@Test
	public void weChatAnswerWithoutAListenerIsDropped()
	{
		ShareBaseData data = new WXShareData();
		data.url = "https://example.com/a";
		// With a null listener the answer has nowhere to go.
		tools.shareUrl(data, null);
		// what WXEntryActivity sends when WeChat answers
		EventCenter.sendEvent(ShareEventID.SHARE_WX, 0);
		// Idling delivers the event. The test passes if handling the event with no listener throws
		// nothing.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
