/*
 * Holds remote configuration and app-wide helpers for sharing, SDK expiry, app updates and privacy
 * consent. parse turns a JSON response into a ShareConfig carrying a status, a face-detection
 * expiry and an optional unlock list, while writing share URLs and titles straight into static
 * fields. checkSdkValidity and checkAppUpdate act only for an Activity context and may show a
 * force-update dialog or an update dialog. The privacy helpers share one persistent tag:
 * createPrivacyDialog sets and saves it on authorization, and hasAgreedPrivacy reads it back.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import cn.garmevio.system.TagMgr;

import com.elnenor.camera2.CameraPageV3;
import com.elnenor.camera21lite.R;
import com.elnenor.framework.LiteFrameworkApp;
import com.elnenor.framework.MyApplication;
import com.elnenor.net.SeeSdkUpdater;
import com.elnenor.net.StatusHolder;
import com.elnenor.net.UpdateAppInfo;
import com.elnenor.setting.CustomView.ForceUpdateDialog;
import com.elnenor.setting.CustomView.UpdateDialog;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.MediaUtils;
import com.elnenor.utils.MediaUtils.NetworkUtils;
import com.elnenor.utils.WebViewActivity;
import app.ui.privacy.PrivacyDialog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareConfig extends StatusHolder
{
	/**
	 * Defaults until parse overwrites them; parse assigns each one only when its key is present,
	 * and it never assigns privacyUrl or defaultShareTitle.
	 */
	public static String shareAppUrl = "http://share.example/wap";
	public static String agreementUrl = "http://terms.example/agreement/index.html";
	public static String privacyUrl = "http://community.example/wap/rss/privacy.html";
	public static String permissionCourseUrl = "http://guide.example?r=Softtext/Guidance&key=";
	public static String weixinTitle = "21相机，拍照姿势和高级美颜";
	public static String defaultShareTitle = "21相机，拍照姿势和高级美颜";
	public static String weixinSubtitle = "一键拍出高级感照片和视频";
	public static String weiboTitle = "21相机，拍照姿势和高级美颜APP";
	public static String topicTag = "#21相机#";
	public static String qqTitle = "21相机，高级美颜拍照APP";
	public static String qqSubtitle = "一键拍出高级美颜照片";
	public static
	@DrawableRes
	int weiboLongPicIcon = R.drawable.ic_weibo_long_pic;

	public static AtomicBoolean requestSent = new AtomicBoolean(false);
	public static AtomicBoolean configLoaded = new AtomicBoolean(false);
	public static AtomicBoolean unlockChecked = new AtomicBoolean(false);

	/**
	 * Copied as-is from face_detection_expires, staying 0 when that key is absent; its unit is not
	 * interpreted here.
	 */
	public long faceDetectionExpires = 0;
	/**
	 * Null unless ret_data holds an unlock key; then it is non-null even for an empty array, with
	 * one item per element in array order.
	 */
	public ArrayList<UnlockItem> unlockList;

	/**
	 * Returns null for a null or empty string, for any code other than 200 or 205, and when
	 * anything throws, since every exception is caught. Static fields are assigned as keys are
	 * read, so a failure part-way, such as a malformed unlock element, leaves the earlier ones
	 * changed even though null is returned.
	 */
	public static ShareConfig parse(Context context, String value)
	{
		if (!TextUtils.isEmpty(value))
		{
			try
			{
				ShareConfig ret = null;

				JSONObject json = new JSONObject(value);
				if (json.getInt("code") == 200)
				{
					ret = new ShareConfig();
					// These reads discard their values but still throw when the key is missing, so
					// a 200 response without a message makes parse return null.
					json.getInt("code");
					json.getString("message");
					if (json.has("data"))
					{
						JSONObject data = json.getJSONObject("data");
						if (data.has("ret_code"))
						{
							// Without ret_code, status keeps whatever StatusHolder gave it.
							ret.status = data.getInt("ret_code");
						}
						if (data.has("ret_msg"))
						{
							data.getString("ret_msg");
						}
						if (data.has("ret_data"))
						{
							// A ret_data that is not an object, for example an array or a string,
							// is skipped, leaving only status set.
							Object retData = data.get("ret_data");
							JSONObject obj = null;
							if (retData instanceof JSONObject)
							{
								obj = (JSONObject) retData;
							}
							if (obj != null)
							{
								if (obj.has("face_detection_expires"))
								{
									ret.faceDetectionExpires = obj.getLong("face_detection_expires");
								}
								if (obj.has("share_app_url"))
								{
									shareAppUrl = obj.getString("share_app_url");
								}
								if (obj.has("user_agreement"))
								{
									agreementUrl = obj.getString("user_agreement");
								}
								if (obj.has("permission_course"))
								{
									permissionCourseUrl = obj.getString("permission_course");
								}
								if (obj.has("weixin_title"))
								{
									weixinTitle = obj.getString("weixin_title");
								}
								if (obj.has("weixin_subtitle"))
								{
									weixinSubtitle = obj.getString("weixin_subtitle");
								}
								if (obj.has("weibo_title"))
								{
									weiboTitle = obj.getString("weibo_title");
								}
								if (obj.has("qq_title"))
								{
									qqTitle = obj.getString("qq_title");
								}
								if (obj.has("qq_subtitle"))
								{
									qqSubtitle = obj.getString("qq_subtitle");
								}
								if (obj.has("unlock"))
								{
									JSONArray array = obj.getJSONArray("unlock");
									ret.unlockList = new ArrayList<>();
									if (array != null && array.length() > 0)
									{
										for (int i = 0; i < array.length(); i++)
										{
											// Each element must be an object or getJSONObject
											// throws and the whole parse returns null; a missing
											// key leaves that item's field null.
											JSONObject itemJson = array.getJSONObject(i);
											UnlockItem item = new UnlockItem();
											if (itemJson.has("theme_id"))
											{
												item.setThemeId(itemJson.getString("theme_id"));
											}
											if (itemJson.has("share_type"))
											{
												item.setShareType(itemJson.getString("share_type"));
											}
											if (itemJson.has("required"))
											{
												item.setRequired(itemJson.getString("required"));
											}
											ret.unlockList.add(item);
										}
									}
								}
							}
						}
					}
				}
				else if (json.getInt("code") == 205)
				{
					// A 205 response yields a config with default fields and no unlock list rather
					// than null.
					ret = new ShareConfig();
					json.getInt("code");
					json.getString("message");
				}

				return ret;
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	private static boolean dialogShown;

	@UiThread public static void checkSdkValidity(Context context)
	{
		if (context instanceof Activity)
		{
			boolean sdkIsValid = true;
			// The tag holds seconds; a non-numeric value makes Long.parseLong throw
			// NumberFormatException out of this method.
			String outOfDate = TagMgr.GetTagValue(LiteFrameworkApp.getLiteApp().getApplicationContext(), "ULSeeSdkOutOfDate");
			long timeStamp;
			// 有记录的过期时间(秒)时按其判断，否则交由SDK自行校验
			if (!TextUtils.isEmpty(outOfDate) && (timeStamp = Long.parseLong(outOfDate)) > 0)
			{
				// For a tag of 1700000000 this gives 1700000000000 ms, and the SDK counts as
				// expired from that instant onward.
				long outTimeMillis = timeStamp * 1000;
				if (outTimeMillis > -1 && System.currentTimeMillis() >= outTimeMillis)
				{
					sdkIsValid = false;
				}
			}
			else
			{
				// Reached when the tag is empty, zero or negative, so a stored expiry always takes
				// precedence over the tracker's own check.
				sdkIsValid = PocoFaceTracker.getInstance().checkSdkIsValid();
			}

			if (!sdkIsValid)
			{
				ForceUpdateDialog.create((Activity) context).show();
			}
		}
	}

	@UiThread public static void checkAppUpdate(Context context)
	{
		// dialogShown is set on the first non-null response of any code, so later calls skip the
		// fetch even when no dialog appeared; a null response leaves it false, so the next call
		// fetches again.
		if (context instanceof Activity && !dialogShown)
		{
			SeeSdkUpdater.fetchUpdateInfo(context, new Handler(Looper.getMainLooper()), updateAppInfo -> {
				if (updateAppInfo != null)
				{
					dialogShown = true;
					if (updateAppInfo.getCode() == 200)
					{
						UpdateAppInfo.DataBean dataBean = updateAppInfo.getData();
						if (dataBean != null)
						{
							UpdateAppInfo.DataBean.RetDataBean retDataBean = dataBean.getRetData();
							if (retDataBean != null)
							{
								// Type 0 and unlisted values show nothing; 1 shows the dialog
								// unless the tag new_app_version already equals the offered
								// version; 2 shows it every time.
								switch (retDataBean.getUpdateType())
								{
									case 0:
									{
										break;
									}
									case 1:
									{
										String tagVer = TagMgr.GetTagValue(LiteFrameworkApp.getLiteApp().getApplicationContext(), "new_app_version");
										if (TextUtils.isEmpty(tagVer) || !tagVer.equals(retDataBean.getVersion().getVal()))
										{
											UpdateDialog dialog = UpdateDialog.create((Activity) context, updateAppInfo);
											// Dismissal is reported through the static
											// CameraPageV3.updateDialogDismissed flag rather than
											// a callback.
											dialog.setOnDismissListener(dialog1 -> CameraPageV3.updateDialogDismissed = true);
											dialog.show();
										}
										break;
									}
									case 2:
									{
										UpdateDialog dialog = UpdateDialog.create((Activity) context, updateAppInfo);
										dialog.setOnDismissListener(dialog1 -> CameraPageV3.updateDialogDismissed = true);
										dialog.show();
										break;
									}
								}
							}
						}
					}
				}
			});
		}
	}

	public static boolean hasAgreedPrivacy()
	{
		// Reads the same tag that onAuthorize sets and saves, returning the inverse of
		// TagMgr.CheckTag for it.
		return !TagMgr.CheckTag(MyApplication.getInstance(), "user_privacy_agreement_flag");
	}

	/**
	 * Wraps the optional listener so each event is forwarded after the built-in handling; with a
	 * null listener the dialog still stores consent and opens the agreement.
	 */
	@UiThread public static PrivacyDialog createPrivacyDialog(final Context context, final @Nullable PrivacyDialog.PrivacyDialogListener listener)
	{
		return new PrivacyDialog(context, new PrivacyDialog.PrivacyDialogListener()
		{
			@Override public void onShow(PrivacyDialog dialog)
			{
				if (listener != null)
				{
					listener.onShow(dialog);
				}
			}

			@Override public void onAuthorize(PrivacyDialog dialog)
			{
				// Save runs right after SetTag and before dismissing, so the listener is told only
				// once the flag has been set and saved.
				TagMgr.SetTag(LiteFrameworkApp.getLiteApp().getApplicationContext(), "user_privacy_agreement_flag");
				TagMgr.getInstance().Save(LiteFrameworkApp.getLiteApp().getApplicationContext());

				dialog.dismiss();

				if (listener != null)
				{
					listener.onAuthorize(dialog);
				}
			}

			@Override public void onAgreementClick(PrivacyDialog dialog)
			{
				// Uses the framework's current activity, not the dialog's context; if that
				// activity is invalid no page opens, but the listener is still notified.
				Activity activity = LiteFrameworkApp.getLiteApp().getActivity();
				if (!MediaUtils.isActivityInvalid(activity))
				{

					if (NetworkUtils.isAnyNetworkConnected(activity))
					{
						openWebPage(activity, ShareConfig.agreementUrl);
					}
					else
					{
						// Without any network, the agreement.html asset is shown instead of
						// agreementUrl.
						openWebPage(activity, FileUtils2.toAssetUrl("agreement.html"));
					}
				}

				if (listener != null)
				{
					listener.onAgreementClick(dialog);
				}
			}

			private void openWebPage(Activity activity, @NonNull String loadUrl)
			{
				final Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("loadUrl", loadUrl);
				intent.putExtra("loadtitle", true);
				activity.startActivity(intent);
			}

			@Override public void onCancel(PrivacyDialog dialog)
			{
				// Cancelling dismisses without touching the consent tag, so hasAgreedPrivacy is
				// unchanged.
				dialog.dismiss();

				if (listener != null)
				{
					listener.onCancel(dialog);
				}
			}

			@Override public void onDismiss(PrivacyDialog dialog)
			{
				if (listener != null)
				{
					listener.onDismiss(dialog);
				}
			}
		});
	}
}
