/*
 * Wraps Facebook login, Graph API calls and SDK share dialogs behind the BaseBlog interface. Login
 * builds an authorize URL with GetAuthorizeUrl. DecodeUrl turns the redirect fragment into a
 * Bundle, and SetCallbackParams stores the token from it. For a returned bind intent,
 * onActivityResult does the same, then fetches the profile on a worker thread before reporting to
 * BindFacebookCallback. The Graph calls turn Facebook error codes into LAST_ERROR through
 * GetBlogState. Each share method registers a fresh callback with the one CallbackManager, so
 * outcomes arrive only when onActivityResult passes non-bind results to that manager.
 */
package cn.garmevio.blogcore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cn.garmevio.tianutils.NetCore2;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FacebookBlog extends BaseBlog
{
	/**
	 * Outcome kinds that the share callbacks pass to FaceBookSendCompleteCallback.sendComplete.
	 */
	public final static int RESULT_SUCCESS = 0;
	public final static int RESULT_CANCEL = 1;
	public final static int RESULT_FAIL = 2;
	public final static String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
	/**
	 * Profile name written by the bind flow in onActivityResult, and reset to null when the
	 * profile lookup there fails.
	 */
	protected String m_userName;
	public interface BindFacebookCallback
	{
		void  success(String accessToken, String userId, String userName);
		void fail();
	}

	private ProgressDialog progressDialog;
	/**
	 * Receives the bind outcome. It may be null; a bind that succeeds without it only sets
	 * LAST_ERROR.
	 */
	private BindFacebookCallback bindCallback;
	private String userId;
	/**
	 * Tags for the next SendMsg only; SendMsg clears the field once it has used it.
	 */
	private String atPeople;
	private String consumerKey = BlogConfig.FACEBOOK_CONSUMER_KEY;
	private String callbackUrl = BlogConfig.FACEBOOK_CALLBACK_URL;
	/**
	 * Created in the constructor and shared by every ShareDialog this object makes; it is null
	 * after clear().
	 */
	private CallbackManager callbackManager;
	private FacebookCallback<Sharer.Result> shareCallback;
	private ShareDialog shareDialog;
	/**
	 * Message text of the last Graph error seen by SendMsg; a later successful send leaves it
	 * unchanged.
	 */
	private String sendErrorMessage;

	public FacebookBlog(Context context)
	{
		super(context);
		// onActivityResult matches the returned intent's _BLOG_TYPE_ extra against this same
		// value, 32.
		m_blogType = 32;
		// Initialises the SDK with the application context rather than the passed one, before the
		// CallbackManager is created.
		FacebookSdk.sdkInitialize(context.getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
	}


	/**
	 * Parses only URLs that start with the configured callback URL. The token parameters come from
	 * the text after the first '#' (up to any second '#'):
	 * callbackUrl#access_token=abc&expires_in=3600 gives a Bundle for SetCallbackParams. Returns
	 * null for a null URL, a foreign URL, or one without a non-empty fragment, since split drops a
	 * trailing empty piece.
	 */
	public Bundle DecodeUrl(String str)
	{
		Log.i("FacebookBlog", "decode url:" + str);
		if(str != null && str.startsWith(callbackUrl))
		{
			String[] arr = str.split("#");
			if(arr != null && arr.length >= 2)
			{
				return BaseBlog.DecodeParams(arr[1]);
			}
		}
		return null;
	}

	/**
	 * Uses response_type=token, so the token comes back in the redirect fragment that DecodeUrl
	 * reads. The consumer key is URL-decoded before it is inserted; the redirect URI goes in as
	 * is.
	 */
	@Override
	public String GetAuthorizeUrl()
	{
		String url = "https://www.facebook.com/dialog/oauth?client_id=" + URLDecoder.decode(consumerKey) + "&redirect_uri=" + callbackUrl +"&response_type=token&scope=publish_actions";
		Log.i("FacebookBlog", "authorize:" + url);
		return url;
	}


	/**
	 * Posts multipart form data to the Graph me/photos endpoint; log and lat are ignored. Returns
	 * the raw response body. It returns null when the body holds an error object (LAST_ERROR comes
	 * from GetBlogState and the text goes to sendErrorMessage) or when no response arrives
	 * (LAST_ERROR 16386). An empty or non-JSON body is returned unchanged.
	 */
	@Override
	public String SendMsg(String msg, String imgPath, Float log, Float lat)
	{
		String sendData = msg;
		if(msg == null)
		{
			// A null message is sent as the text "facebook", so the message field is never null.
			sendData = "facebook";
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", URLDecoder.decode(GetAccessToken()));
		map.put("message", sendData);

		if (atPeople != null && atPeople.length() > 0)
		{
			map.put("tags", atPeople);
			// Cleared here so the tags apply to this one post only.
			atPeople = null;
		}

		List<NetCore2.FormData> datas = new ArrayList<NetCore2.FormData>();

		// Without imgPath no file part is attached, and the request carries only the form fields.
		if(imgPath != null)
		{
			//चित्र
			NetCore2.FormData data = new NetCore2.FormData();
			data.m_data = imgPath;
			data.m_name = "source";
			data.m_filename = NetCore2.GetSubFileName(imgPath);

			datas.add(data);
		}


		NetCore2 net = new NetCore2();
		NetCore2.NetMsg msgNet = net.HttpPost("https://graph.facebook.com/me/photos", map, datas);

		if(msgNet != null)
		{
			String returnStr = Tools.networkResponseToString(msgNet);
			if(returnStr != null && !returnStr.equals(""))
			{
				try
				{
					// The cast expects a JSON object. An array or non-JSON body throws, is caught
					// below, and leaves returnStr as received.
					JSONObject jsonObject = (JSONObject)new JSONTokener(returnStr).nextValue();
					if(jsonObject.has("error"))
					{
						int result = jsonObject.getJSONObject("error").getInt("code");
						sendErrorMessage = jsonObject.getJSONObject("error").getString("message");
						LAST_ERROR = GetBlogState(result);
						returnStr = null;
					}
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
			return returnStr;

		}
		else
		{
			LAST_ERROR = 16386;
			return null;
		}

	}

	public String getSendErrorMessage()
	{
		return sendErrorMessage;
	}

	/**
	 * Stores access_token and expires_in from the decoded callback; null params keep the current
	 * token. Returns whether a non-empty token is now held, and turns an empty token into null.
	 */
	@Override
	public boolean SetCallbackParams(Bundle params)
	{
		if(params != null)
		{
			SetAccessToken(params.getString("access_token"));
			SetExpiresIn(params.getString("expires_in"));
		}
		if(m_accessToken == null || m_accessToken.equals(""))
		{
			m_accessToken = null;
			return false;
		}
		return true;
	}

	/**
	 * Fetches one page of friends using offset=startIndex and limit=count, so (20, 10) asks for
	 * entries 20 to 29. Returns null on a Graph error object (LAST_ERROR set) or an empty body. A
	 * friend missing id, name, username or picture.data.url makes getString throw and drops the
	 * whole page. An empty data array gives an empty list.
	 */
	@Override
	public IdolInfos GetIdolList(int startIndex, int count)
	{
		String urlPath = "https://graph.facebook.com/me/friends?fields=id,first_name,name,username,picture&limit=" + count + "&offset=" + startIndex + "&access_token=" + GetAccessToken();
		NetCore2 net = new NetCore2();
		NetCore2.NetMsg netMsg = net.HttpGet(urlPath);
		String returnStr = Tools.networkResponseToString(netMsg);
		Log.i("FacebookBlog", "friednsInfo:" + returnStr);
		if(returnStr != null && !returnStr.equals(""))
		{
			try
			{
				JSONObject jsonObject = (JSONObject)new JSONTokener(returnStr).nextValue();
				if(jsonObject.has("error"))
				{
					int result = jsonObject.getJSONObject("error").getInt("code");
					LAST_ERROR = GetBlogState(result);
					return null;
				}
				IdolInfos idolInfos = new IdolInfos();
				idolInfos.m_infos = new ArrayList<UserInfo>();
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for(int index = 0; index <jsonArray.length(); index++)
				{
					UserInfo userInfo = new UserInfo();
					jsonObject = (JSONObject)jsonArray.get(index);
					userInfo.m_id = jsonObject.getString("id");
					userInfo.m_name = jsonObject.getString("name");
					userInfo.m_nickname = jsonObject.getString("username");
					userInfo.m_headUrl = jsonObject.getJSONObject("picture").getJSONObject("data").getString("url");
					userInfo.m_blogType = m_blogType;
					idolInfos.m_infos.add(userInfo);
					Log.i("FacebookBlog", "id:" + userInfo.m_id + "name:" + userInfo.m_name + "nickName:" + userInfo.m_nickname + "headUrl" + userInfo.m_headUrl);
				}
				return idolInfos;
			}
			catch(Throwable t)
			{
				Log.e("FacebookBlog", "JsonObject", t);
			}
		}
		return null;
	}

	/**
	 * Reads the me object with the shared m_net and, as a side effect, records its id through
	 * setUserId. m_headUrl is filled from the profile's link field. A Graph error object sets
	 * LAST_ERROR from GetBlogState; any other failure, including a missing field, sets 16386. Both
	 * return null.
	 */
	@Override
	public UserInfo GetUserInfo()
	{

		String urlPath = "https://graph.facebook.com/me?access_token=" + GetAccessToken();
		NetCore2.NetMsg netMsg = m_net.HttpGet(urlPath);
		String returnStr = Tools.networkResponseToString(netMsg);
		if(returnStr != null && !returnStr.equals(""))
		{
			try
			{
				JSONObject jsonObject = (JSONObject)new JSONTokener(returnStr).nextValue();
				if(jsonObject.has("error"))
				{
					int result = jsonObject.getJSONObject("error").getInt("code");
					LAST_ERROR = GetBlogState(result);
					return null;
				}
				UserInfo user = new UserInfo();
				user.m_blogType = m_blogType;
				user.m_id = jsonObject.getString("id");
				setUserId(jsonObject.getString("id"));
				user.m_name = jsonObject.getString("name");
				user.m_headUrl = jsonObject.getString("link");
				return user;
			}
			catch(Throwable e)
			{
				Log.e("FacebookBlog", "JsonException", e);
			}
		}
		LAST_ERROR = 16386;
		return null;
	}

	// 将Facebook返回的错误码转换为博客状态码
	public int GetBlogState(int errorState)
	{
		// Each listed Facebook code maps to one state: 190 gives 20488 and 2500 gives 16385. Any
		// other code falls back to 16386.
		int state = 16386;
		switch(errorState)
		{
			case 2500:
				state = 16385;
				break;
			case 21314:
			case 21317:
			case 21332:
			case 21315:
			case 190:
				state = 20488;
				break;
			case 506:
				state = 20489;
				break;
			default:
				state = 16386;
				break;
		}
		return state;
	}

	/**
	 * Dismisses any bind progress dialog and drops the bind callback, the share callback and the
	 * CallbackManager. After this, onActivityResult no longer passes results to the SDK.
	 */
	public void clear()
	{
		if(null != progressDialog)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		this.bindCallback = null;
		this.callbackManager = null;
		this.shareCallback = null;
		System.gc();
	}

	public String getUserId()
	{
		return userId;
	}

	/**
	 * A bind result needs the caller's request code, result code 12289 and a _BLOG_TYPE_ extra of
	 * 32. Its extras go to SetCallbackParams; on success the profile is fetched on a new thread
	 * while a non-cancelable dialog shows. Every other result goes to the CallbackManager, which
	 * delivers share outcomes to shareCallback. Call this on a Looper thread, normally the main
	 * one, because the Handler is created here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, final int requestFacebookId)
	{
		if(requestCode == requestFacebookId && resultCode == 12289 && data.getIntExtra("_BLOG_TYPE_", 0) == 32)
		{
			if(SetCallbackParams(data.getExtras()) == false)
			{
				LAST_ERROR = 16386;
				if(bindCallback != null)
				{
					bindCallback.fail();
				}
			}
			else
			{
				// Dismisses any dialog left from an earlier bind so only one is shown.
				if(progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}

				progressDialog = new ProgressDialog(m_context);
				progressDialog.setCancelable(false);
				progressDialog.setMessage("绑定中...");
				progressDialog.show();
				// Bound to the calling thread, so the result block below runs there and touches
				// the dialog and bindCallback on that thread.
				final Handler handler = new Handler();
				Thread networkThread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						UserInfo userInfo = GetUserInfo();
						if(userInfo != null)
						{
							// Overwritten on success and cleared after a failed lookup, so values
							// from an earlier bind are not used by the check below.
							userId = userInfo.m_id;
							m_userName = userInfo.m_name;
						}
						else
						{
							userId = null;
							m_userName = null;
						}
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if(progressDialog != null)
								{
									progressDialog.dismiss();
									progressDialog = null;
								}
								// The bind counts as successful only if the token, the id and the
								// name are all non-empty.
								if(m_accessToken == null || m_accessToken.length() <= 0 || userId == null || userId.length() <= 0 || m_userName == null || m_userName.length() <= 0)
								{
									LAST_ERROR = 16386;
									if(bindCallback != null)
									{
										bindCallback.fail();
									}
								}
								else
								{
									if(bindCallback != null)
									{
										bindCallback.success(m_accessToken, userId, m_userName);
									}
									else
									{
										LAST_ERROR = 16386;
									}
								}
							}
						});
					}
				});
				networkThread.start();
			}
		}
		else
		{
			// The manager is null after clear(), and the result is then dropped.
			if(callbackManager != null)
			{
				callbackManager.onActivityResult(requestCode,resultCode,data);
			}
		}
	}

	/**
	 * Tags apply to the next SendMsg only.
	 */
	public void setAtPeople(String people)
	{
		atPeople = people;
	}

	public void setBindFacebookCallback(BindFacebookCallback bindCallback)
	{
		this.bindCallback = null;
		this.bindCallback = bindCallback;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	/**
	 * Facebook分享，返回结果回调的接口。
	 */
	public interface FaceBookSendCompleteCallback
	{
		public void sendComplete(int reultType, String errorMessage);
	}

	/**
	 * 判断facebook应用是否存在，调取FacebookSdk的分享对话框分享图片。
	 */
	public boolean sendPhotoToFacebookBySDK(Bitmap shareBitmap, final FaceBookSendCompleteCallback sendCallback)
	{
		boolean result = false;

		// A null or recycled bitmap fails at once with LAST_ERROR 20500. No callback is
		// registered, so sendCallback is never called.
		if(shareBitmap == null || shareBitmap.isRecycled())
		{
			LAST_ERROR = 20500;
			return result;
		}
		shareCallback = null;
		// Only forwards the outcome. sendCallback may be null, and an error passes the exception
		// text.
		shareCallback = new FacebookCallback<Sharer.Result>()
		{
			@Override
			public void onCancel()
			{
				if(sendCallback != null)
				{
					sendCallback.sendComplete(RESULT_CANCEL, null);
				}
			}

			@Override
			public void onError(FacebookException error)
			{
				if(sendCallback != null)
				{
					sendCallback.sendComplete(RESULT_FAIL, error.toString());
				}
			}

			@Override
			public void onSuccess(Sharer.Result sharerResult)
			{
				if(sendCallback != null)
				{
					sendCallback.sendComplete(RESULT_SUCCESS, null);
				}
			}
		};
		shareDialog = new ShareDialog((Activity) m_context);
		// Registering with the shared manager lets onActivityResult route this dialog's result
		// here.
		shareDialog.registerCallback(callbackManager, shareCallback);
		SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(shareBitmap).build();
		ArrayList<SharePhoto> sharePhotos = new ArrayList<SharePhoto>();
		sharePhotos.add(sharePhoto);
		SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().setPhotos(sharePhotos).build();

		// The installed-app check runs before canShow, so a missing app gives 20496 even if the
		// dialog could show. A true return only means the dialog opened; the outcome arrives later
		// through sendCallback.
		if(!Tools.checkApkExist(m_context, FACEBOOK_PACKAGE_NAME))
		{
			LAST_ERROR = 20496;
			result = false;
		}
		else if(ShareDialog.canShow(SharePhotoContent.class))
		{
			shareDialog.show(sharePhotoContent);
			result = true;
		}
		else
		{
			// Nothing is shown, so the new callback is dropped and no outcome will follow.
			shareCallback = null;
			LAST_ERROR = 16386;
			result = false;
		}

		return result;
	}

	/**
	 * 判断facebook应用是否存在，调取FacebookSdk的分享对话框分享链接。
	 * @param shareTitle
	 * 分享内容的标题
	 * @param shareDescription
	 * 分享内容的描述
	 * @param shareUrl
	 * 分享的URL地址
	 */

	public boolean sendUrlToFacebookBySDK(String shareTitle, String shareDescription, String shareUrl, final FaceBookSendCompleteCallback sendCallback)
	{
		boolean result = false;

		// Title and URL must be non-empty, but the description may be null. Otherwise LAST_ERROR
		// is 20483 and no dialog or callback is set up.
		if(shareUrl == null || shareUrl.length() <= 0 || shareTitle == null || shareTitle.length() <= 0)
		{
			LAST_ERROR = 20483;
			return result;
		}
		shareCallback = null;
		shareCallback = new FacebookCallback<Sharer.Result>()
		{
			@Override
			public void onCancel()
			{
				if(sendCallback != null)
				{
					sendCallback.sendComplete(RESULT_CANCEL, null);
				}
			}

			@Override
			public void onError(FacebookException error)
			{
				if(sendCallback != null)
				{
					sendCallback.sendComplete(RESULT_FAIL, error.toString());
				}
			}

			@Override
			public void onSuccess(Sharer.Result sharerResult)
			{
				if(sendCallback != null)
				{
					sendCallback.sendComplete(RESULT_SUCCESS, null);
				}
			}
		};
		shareDialog = new ShareDialog((Activity) m_context);
		shareDialog.registerCallback(callbackManager, shareCallback);

		ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentTitle(shareTitle).setContentDescription(shareDescription).setContentUrl(Uri.parse(shareUrl)).build();

		// Same order as the photo share: app check, then canShow, then show.
		if(!Tools.checkApkExist(m_context, FACEBOOK_PACKAGE_NAME))
		{
			LAST_ERROR = 20496;
			result = false;
		}
		else if(ShareDialog.canShow(ShareLinkContent.class))
		{
			shareDialog.show(linkContent);
			result = true;
		}
		else
		{
			shareCallback = null;
			LAST_ERROR = 16386;
			result = false;
		}

		return result;
	}

	/**
	 * 判断facebook应用是否存在，调取FacebookSdk的分享对话框分享视频。
	 * @param videoPath
	 * 本地视频路径
	 */
	public boolean sendVideoToFacebookBySDK(String videoPath, final FaceBookSendCompleteCallback sendCallback)
	{
		boolean result = false;

		// The path must name an existing file; otherwise LAST_ERROR is 20502 and no callback is
		// set up.
		if(videoPath == null || videoPath.length() <= 0 || !new File(videoPath).exists())
		{
			LAST_ERROR = 20502;
			return result;
		}

		shareCallback = null;
		shareCallback = new FacebookCallback<Sharer.Result>()
		{
			@Override
			public void onCancel()
			{
				if(sendCallback != null)
				{
					sendCallback.sendComplete(RESULT_CANCEL, null);
				}
			}

			@Override
			public void onError(FacebookException error)
			{
				if(sendCallback != null)
				{
					sendCallback.sendComplete(RESULT_FAIL, error.toString());
				}
			}

			@Override
			public void onSuccess(Sharer.Result sharerResult)
			{
				if(sendCallback != null)
				{
					sendCallback.sendComplete(RESULT_SUCCESS, null);
				}
			}
		};
		shareDialog = new ShareDialog((Activity) m_context);
		shareDialog.registerCallback(callbackManager, shareCallback);

		// The SDK gets the path after Tools.decodePath, not the raw path checked for existence
		// above.
		ShareVideo shareVideo = new ShareVideo.Builder().setLocalUrl(Tools.decodePath(videoPath)).build();
		ShareVideoContent shareVideoContent = new ShareVideoContent.Builder().setVideo(shareVideo).build();

		if(!Tools.checkApkExist(m_context, FACEBOOK_PACKAGE_NAME))
		{
			LAST_ERROR = 20496;
			result = false;
		}
		else if(ShareDialog.canShow(ShareVideoContent.class))
		{
			shareDialog.show(shareVideoContent);
			result = true;
		}
		else
		{
			shareCallback = null;
			LAST_ERROR = 16386;
			result = false;
		}

		return result;
	}

	/**
	 * Shows a long toast for each listed code; any other code, such as 20488 from GetBlogState,
	 * shows nothing. The toast uses the application context of the passed context.
	 */
	public void showErrorMessageToast(Context context, int errorCode)
	{
		if(context == null)
		{
			return;
		}
		switch(errorCode)
		{
			case 20500:
				Toast.makeText(context.getApplicationContext(), "图片不存在，请检查图片路径。", Toast.LENGTH_LONG).show();
				break;

			case 16386:
				Toast.makeText(context.getApplicationContext(), "唤起Facebook客户端失败，请确认Facebook处于启动状态后再重试发送。", Toast.LENGTH_LONG).show();
				break;

			case 20496:
				Toast.makeText(context.getApplicationContext(), "还没有安装Facebook客户端，需要安装后才能分享。", Toast.LENGTH_LONG).show();
				break;

			case 20483:
				Toast.makeText(context.getApplicationContext(), "内容不能为空。", Toast.LENGTH_LONG).show();
				break;

			case 20502:
				Toast.makeText(context.getApplicationContext(), "视频不存在，请检查视频路径。", Toast.LENGTH_LONG).show();
				break;

			case 20501:
				Toast.makeText(context.getApplicationContext(), "URL地址出现问题。", Toast.LENGTH_LONG).show();
				break;

			case 20499:
				Toast.makeText(context.getApplicationContext(), "缩略图出现问题。", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
		}
	}
}
