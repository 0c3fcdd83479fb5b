/*
 * Binds a user's account to Twitter through an OAuth 1.0 exchange and then uses the access token
 * to read the profile, page through followed accounts, post statuses and follow users. It can also
 * hand text, a photo or a video to the installed Twitter app by intent. Binding runs in order:
 * GetAuthorizeUrl(Handler) fetches a request token on a worker thread and posts the authorize URL;
 * DecodeUrl turns a callback URL into parameters; onActivityResult passes them to
 * SetCallbackParams, then InitAccessTokenAndAccessSecret trades the verifier for the access token,
 * secret, uid and screen name, reported through BindTwitterCallback. The token fields are shared
 * by all these steps, and failures are reported through LAST_ERROR.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.garmevio.bloglibs.R;
import cn.garmevio.tianutils.NetCore2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TwitterBlog extends BaseBlog
{
	/**
	 * Used both to test whether the Twitter app is installed and as the package of the activity
	 * that share intents target.
	 */
	public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
	/**
	 * 消费者密钥
	 */
	private String consumerKey;
	/**
	 * 消费者密钥秘密
	 */
	private String consumerSecret;
	/**
	 * 回调URL
	 */
	private String callbackUrl;
	/**
	 * Oauth verifier
	 */
	protected String m_oauth_verifier;
	/**
	 * 请求token
	 */
	protected OAuthToken m_request_token = null;
	/**
	 * User id
	 */
	protected String m_uid;
	/**
	 * Screen name
	 */
	protected String m_screen_name;
	/**
	 * 访问密钥
	 */
	protected String m_accessTokenSecret = null;
	/**
	 * Cursor
	 */
	protected int m_cursor = -1;
	/**
	 * Notified only from onActivityResult; when null, the binding outcome is visible only through
	 * LAST_ERROR and the token fields.
	 */
	private BindTwitterCallback bindTwitterCallback;
	/**
	 * At most one dialog is kept: onActivityResult and clear dismiss the old one before dropping
	 * the reference.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The what value of every message that GetAuthorizeUrl(Handler) posts.
	 */
	public static final int MSG_CALLBACK = 1;

	/**
	 * 设置screen_name
	 * 
	 * @param screenName
	 *            screen_name
	 */
	public void setM_screen_name(String screenName)
	{
		m_screen_name = screenName;
	}

	/**
	 * 设置user_id
	 * 
	 * @param uid
	 *            user_id
	 */
	public void setM_uid(String uid)
	{
		m_uid = uid;
	}

	/**
	 * 设置oauth_verifier
	 * 
	 * @param oauthVerifier
	 *            oauth_verifier
	 */
	public void setM_oauth_verifier(String oauthVerifier)
	{
		m_oauth_verifier = oauthVerifier;
	}

	/**
	 * 设置访问密钥
	 * 
	 * @param token
	 *            要设置的访问密钥
	 */
	public void SetAccessTokenSecret(String token)
	{
		m_accessTokenSecret = token;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            应用程序上下文
	 */
	public TwitterBlog(Context context)
	{
		super(context);
		// onActivityResult compares the "_BLOG_TYPE_" extra against this value, and it is copied
		// into each UserInfo built here.
		m_blogType = 64;
		consumerKey = BlogConfig.TWITTER_CONSUMER_KEY;
		consumerSecret = BlogConfig.TWITTER_CONSUMER_SECRET;
		callbackUrl = BlogConfig.TWITTER_CALLBACK_URL;
	}

	@Override
	public String GetAuthorizeUrl()
	{
		// Always returns null; the authorize URL is produced only by the Handler overload.
		return null;
	}

	/**
	 * 初始化请求token
	 */
	public void InitRequestToken()
	{
		// Fetches only once. Later calls reuse the stored token until SetCallbackParams clears it.
		if(m_request_token == null)
		{
			ArrayList<BlogNameValuePair> params = new ArrayList<BlogNameValuePair>();
			params.add(new BlogNameValuePair("oauth_callback", callbackUrl));
			ArrayList<BlogNameValuePair> oauthParams = BaseBlog.GetOauthParams("POST", "https://api.twitter.com/oauth/request_token", consumerKey, consumerSecret, null, params);
			HashMap<String, String> para = new HashMap<String, String>();
			for(int i = 0; i < oauthParams.size(); i++)
			{
				// Each OAuth pair is sent as a POST form field, with its value passed through
				// Encode2, and not as an Authorization header.
				para.put(oauthParams.get(i).getName(), Encode2(oauthParams.get(i).getValue()));
			}
			String t = Tools.networkResponseToString(m_net.HttpPost("https://api.twitter.com/oauth/request_token", para,
					null));
			// On a null or empty response m_request_token stays null, so GetAuthorizeUrl posts a
			// null URL.
			if(t != null && !t.equals(""))
			{
				Bundle b = DecodeParams(t);
				m_request_token = new OAuthToken();
				m_request_token.m_token = b.getString("oauth_token");
				m_request_token.m_tokenSecret = b.getString("oauth_token_secret");
			}
		}
	}

	public void GetAuthorizeUrl(final Handler handler)
	{
		// The request-token call runs off the caller's thread. The result comes back through the
		// handler on the thread that owns it.
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				InitRequestToken();
				String s = null;
				if(m_request_token != null)
				{
					s = "https://api.twitter.com/oauth/authorize?oauth_token=" + m_request_token.m_token;
				}
				// obj holds the authorize URL, or null when no request token could be obtained.
				Message message = handler.obtainMessage();
				message.obj = s;
				message.what = MSG_CALLBACK;
				handler.sendMessage(message);
			}
		});
		thread.start();
	}

	public Bundle DecodeUrl(String url)
	{
		// Only URLs beginning with callbackUrl are decoded. Any other URL, or null, gives null.
		if(url != null && url.startsWith(callbackUrl))
		{
			// Splits on a literal '?'. For "cb?oauth_token=a&oauth_verifier=b", t[1] is
			// "oauth_token=a&oauth_verifier=b". Text after a second '?' is dropped.
			String[] t = url.split("[?]");
			if(t.length >= 2)
			{
				return BaseBlog.DecodeParams(t[1]);
			}
		}
		return null;
	}

	@Override
	public boolean SetCallbackParams(Bundle params)
	{
		if(params != null)
		{
			// The verifier is stored even when this call returns false.
			setM_oauth_verifier(params.getString("oauth_verifier"));
			// Success needs the request token from InitRequestToken. Otherwise the token is
			// cleared so the next InitRequestToken fetches a new one.
			if(m_request_token != null && !m_request_token.equals(""))
			{
				return true;
			}
			else
			{
				m_request_token = null;
			}
		}
		return false;
	}

	/**
	 * 初始化访问token及访问密钥
	 */
	public void InitAccessTokenAndAccessSecret()
	{
		// Runs only while the token or the secret is missing or empty. Once both are set, calling
		// again does nothing.
		if(m_accessToken == null || m_accessToken.equals("") || m_accessTokenSecret == null
				|| m_accessTokenSecret.equals(""))
		{
			ArrayList<BlogNameValuePair> params = new ArrayList<BlogNameValuePair>();
			params.add(new BlogNameValuePair("oauth_verifier", m_oauth_verifier));
			// Signed with the request token, and with the verifier as an extra parameter.
			ArrayList<BlogNameValuePair> oauthParams = BaseBlog.GetOauthParams("POST", "https://api.twitter.com/oauth/access_token", consumerKey, consumerSecret, m_request_token, params);
			HashMap<String, String> para = new HashMap<String, String>();
			for(int i = 0; i < oauthParams.size(); i++)
			{
				para.put(oauthParams.get(i).m_name, Encode2(oauthParams.get(i).m_value));
			}
			String t = Tools.networkResponseToString(m_net.HttpPost("https://api.twitter.com/oauth/access_token", para, null));
			// Any non-null response is decoded, even an empty one. Keys absent from it leave the
			// matching fields null.
			if(t != null)
			{
				Bundle b = DecodeParams(t);
				setM_uid(b.getString("user_id"));
				setM_screen_name(b.getString("screen_name"));
				SetAccessToken(b.getString("oauth_token"));
				SetAccessTokenSecret(b.getString("oauth_token_secret"));
				// The access token is given Long.MAX_VALUE, the largest long, as its deadline.
				SetDeadline(Long.MAX_VALUE);
			}
		}
	}

	@Override
	public UserInfo GetUserInfo()
	{
		// The token exchange runs lazily, only when the user id is still unknown.
		if(m_uid == null || m_uid.equals(""))
		{
			InitAccessTokenAndAccessSecret();
		}
		String url = "https://api.twitter.com/1.1/users/show.json?user_id=" + m_uid;
		ArrayList<BlogNameValuePair> oauthParams = GetOauthParams("GET", url, consumerKey, consumerSecret, new OAuthToken(m_accessToken, m_accessTokenSecret), null);
		int oauthParamsCount = oauthParams.size();
		HashMap<String, String> cookies = new HashMap<String, String>();
		String header = "";
		for(int i = 0; i < oauthParamsCount; i++)
		{
			// Builds name="value" pairs joined by commas. Pairs a=1 and b=2 give a="1",b="2", and
			// the trailing comma is cut on the next line, giving OAuth a="1",b="2".
			header = header + oauthParams.get(i).m_name + "=\"" + Encode2(oauthParams.get(i).m_value) + "\",";
		}
		// Relies on GetOauthParams returning at least one pair; an empty header would make
		// substring throw.
		cookies.put("Authorization", "OAuth " + header.substring(0, header.length() - 1));
		String s = Tools.networkResponseToString(m_net.HttpGet(url, cookies));
		if(s != null)
		{
			try
			{
				// A top-level JSON array would fail this cast. The Throwable catch below turns
				// that into a null return.
				JSONObject json = (JSONObject) new JSONTokener(s).nextValue();
				// Any error response sets 16386 whatever its code, and the method falls through to
				// return null.
				if(json.has("errors"))
				{
					json.getJSONArray("errors").getJSONObject(0);
					LAST_ERROR = 16386;
				}
				else
				{
					UserInfo info = new UserInfo();
					info.m_id = json.getString("id");
					info.m_name = json.getString("name");
					info.m_nickname = json.getString("screen_name");
					info.m_headUrl = json.getString("profile_image_url");
					info.m_blogType = m_blogType;
					return info;
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public IdolInfos GetIdolList(int from, int count)
	{
		// Only a null uid triggers the exchange here; an empty uid does not.
		if(m_uid == null)
		{
			InitAccessTokenAndAccessSecret();
		}
		// Paging follows m_cursor, not from: it starts at -1, and each successful page stores
		// next_cursor so the next call continues. from is only copied into m_currentIndex.
		String url = "https://api.twitter.com/1.1/friends/list.json?cursor=" + m_cursor + "&user_id=" + m_uid;
		ArrayList<BlogNameValuePair> oauthParams = GetOauthParams("GET", url, consumerKey, consumerSecret, new OAuthToken(m_accessToken, m_accessTokenSecret), null);
		int oauthParamsCount = oauthParams.size();
		HashMap<String, String> cookies = new HashMap<String, String>();
		String header = "";
		for(int i = 0; i < oauthParamsCount; i++)
		{
			header = header + oauthParams.get(i).m_name + "=\"" + Encode2(oauthParams.get(i).m_value) + "\",";
		}

		cookies.put("Authorization", "OAuth " + header.substring(0, header.length() - 1));
		String s = Tools.networkResponseToString(m_net.HttpGet(url, cookies));
		if(s != null)
		{
			try
			{
				JSONObject json = (JSONObject) new JSONTokener(s).nextValue();
				if(json.has("errors"))
				{
					JSONObject t = json.getJSONArray("errors").getJSONObject(0);
					// The first error's code is mapped through GetBlogState, and the method
					// returns before the generic 16386 below.
					LAST_ERROR = GetBlogState(t.getInt("code"));
					return null;
				}
				else
				{
					IdolInfos infos = new IdolInfos();
					infos.m_currentIndex = from;
					infos.m_infos = new ArrayList<UserInfo>();
					// The cursor advances before the users are parsed. If parsing a user then
					// throws, that page is skipped on the next call.
					m_cursor = json.getInt("next_cursor");
					JSONArray t = json.getJSONArray("users");
					int tCount = t.length();
					for(int i = 0; i < tCount; i++)
					{
						JSONObject j = t.getJSONObject(i);
						UserInfo info = new UserInfo();
						info.m_blogType = m_blogType;
						info.m_headUrl = j.getString("profile_image_url");
						info.m_id = j.getString("id");
						info.m_name = j.getString("name");
						info.m_nickname = j.getString("screen_name");
						infos.m_infos.add(info);
					}
					return infos;
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
		// Reached when the response is null or parsing threw.
		LAST_ERROR = 16386;
		return null;
	}

	@Override
	public String SendMsg(String content, String path, Float x, Float y)
	{
		if(content == null)
		{
			// A null message is replaced with the literal text "test".
			content = "test";
		}
		InitAccessTokenAndAccessSecret();
		String url = null;
		if(path != null)
		{
			File file = new File(path);
			// A path whose file is missing falls back to the text-only endpoint, and path is
			// cleared so the later steps treat the post as text.
			if(file.exists())
			{
				url = "https://api.twitter.com/1.1/statuses/update_with_media.json";
			}
			else
			{
				url = "https://api.twitter.com/1.1/statuses/update.json";
				path = null;
			}
		}
		else
		{
			url = "https://api.twitter.com/1.1/statuses/update.json";
		}
		// A text-only status travels as a form field and is signed with the OAuth pairs. With
		// media, the status and media travel as multipart parts and are not part of the signature.
		ArrayList<BlogNameValuePair> bd = null;
		if(path == null)
		{
			bd = new ArrayList<BlogNameValuePair>();
			bd.add(new BlogNameValuePair("status", content));
		}
		// bd is null for media posts, so only the OAuth pairs are signed.
		ArrayList<BlogNameValuePair> oauthParams = GetOauthParams("POST", url, consumerKey, consumerSecret, new OAuthToken(m_accessToken, m_accessTokenSecret), bd);
		int oauthParamsCount = oauthParams.size();
		HashMap<String, String> cookies = new HashMap<String, String>();
		String header = "";
		for(int i = 0; i < oauthParamsCount; i++)
		{
			header = header + oauthParams.get(i).m_name + "=\"" + Encode2(oauthParams.get(i).m_value) + "\",";
		}
		cookies.put("Authorization", "OAuth " + header.substring(0, header.length() - 1));
		ArrayList<NetCore2.FormData> formDatas = null;
		if(path != null)
		{
			formDatas = new ArrayList<NetCore2.FormData>();
			// A single multipart part named media, always labelled image/jpeg whatever the file
			// holds.
			NetCore2.FormData headFd = new NetCore2.FormData();
			headFd.m_name = "media";
			headFd.m_filename = NetCore2.GetSubFileName(path);
			headFd.m_mimeType = "image/jpeg";
			headFd.m_data = path;
			formDatas.add(headFd);
		}
		HashMap<String, String> data = new HashMap<String, String>();
		// The status goes into the form data in both the text and the media cases.
		data.put("status", content);
		String s = Tools.networkResponseToString(m_net.HttpPost(url, cookies, data, formDatas));
		// On success the raw response body is returned. An empty, unparsable or error response
		// yields null.
		if(s != null && !s.equals(""))
		{
			try
			{
				JSONObject json = (JSONObject) new JSONTokener(s).nextValue();
				if(json.has("errors"))
				{
					int code = json.getJSONArray("errors").getJSONObject(0).getInt("code");
					LAST_ERROR = GetBlogState(code);
					// An error code that maps to the OK state still counts as sent
					if(LAST_ERROR == 12289)
					{
						return s;
					}
				}
				else
				{
					return s;
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Maps a Twitter API error code to a blog state code.
	 */
	public int GetBlogState(int twitterCode)
	{
		// Any code not listed keeps 16386. For example, 131 joins the 135 group and gives 16385,
		// 89 gives 20488, and 200 gives 12289.
		int state = 16386;
		switch(twitterCode)
		{
		case 34:
		case 64:
		case 68:
			state = 16385;
			break;
		case 89:
			state = 20488;
			break;

		case 135:
		case 131:
			state = 16385;
			break;

		case 187:
			state = 20489;
			break;
		case 200:
			state = 12289;
			break;
		case 130:
			state = 20482;
			break;
		}
		return state;
	}

	/**
	 * success receives all four binding values, and is called only when every one of them is
	 * non-empty.
	 */
	public interface BindTwitterCallback
	{
		void success(String m_accessToken, String m_accessTokenSecret, String m_uid, String m_screen_name);

		void fail();
	}

	public String AddIdol(String user_id, String screen_name)
	{
		InitAccessTokenAndAccessSecret();
		// The exchange runs first. The call then needs at least one identifier and an access
		// token, or it fails with 16386.
		if((user_id == null && screen_name == null) || m_accessToken == null)
		{
			LAST_ERROR = 16386;
			return null;
		}
		ArrayList<BlogNameValuePair> bd = new ArrayList<BlogNameValuePair>();
		HashMap<String, String> para = new HashMap<String, String>();
		// Each identifier given goes both into the POST body (para) and into the signed parameters
		// (bd), so that the signature covers the body fields.
		if(user_id != null)
		{
			para.put("user_id", user_id);
			bd.add(new BlogNameValuePair("user_id", user_id));
		}
		if(screen_name != null)
		{
			para.put("screen_name", screen_name);
			bd.add(new BlogNameValuePair("screen_name", screen_name));
		}

		ArrayList<BlogNameValuePair> oauthParams = BaseBlog.GetOauthParams("POST", "https://api.twitter.com/1.1/friendships/create.json", consumerKey, consumerSecret, new OAuthToken(m_accessToken, m_accessTokenSecret), bd);
		int oauthParamsCount = oauthParams.size();
		HashMap<String, String> cookies = new HashMap<String, String>();
		String header = "";
		for(int i = 0; i < oauthParamsCount; i++)
		{
			header = header + oauthParams.get(i).m_name + "=\"" + Encode2(oauthParams.get(i).m_value) + "\",";
		}
		cookies.put("Authorization", "OAuth " + header.substring(0, header.length() - 1));
		String t = Tools.networkResponseToString(m_net.HttpPost("https://api.twitter.com/1.1/friendships/create.json",
				cookies, para, null));

		if(t != null && !t.equals(""))
		{
			try
			{
				JSONObject json = (JSONObject) new JSONTokener(t).nextValue();
				if(json.has("errors"))
				{
					JSONObject j = json.getJSONArray("errors").getJSONObject(0);
					LAST_ERROR = GetBlogState(j.getInt("code"));
					return null;
				}
				else
				{
					// Returns the raw response body. An error response returns null with the
					// mapped state.
					return t;
				}
			}
			catch(Throwable tt)
			{
				tt.printStackTrace();
			}
		}
		// Reached on a null or empty response, or when parsing threw.
		LAST_ERROR = 16386;
		return null;
	}

	public boolean sendToTwitter(String photoPath, String content)
	{
		// Without the app installed, the call fails with 20496.
		if(Tools.checkApkExist(m_context, TWITTER_PACKAGE_NAME))
		{
			boolean messageIsExist = false;
			if(photoPath != null && photoPath.length() > 0)
			{
				File photoFile = new File(photoPath);
				if(photoFile.exists())
				{
					messageIsExist = true;
				}
			}
			boolean isExistContent = false;
			if(content != null && content.length() > 0)
			{
				isExistContent = true;
			}
			// Needs either an existing photo file or non-empty text. With neither, it sets 20483.
			if(messageIsExist || isExistContent)
			{
				Intent intent = new Intent();
				// Looks up the Twitter app's activity matched by "composer". If none is found, it
				// fails with 16386.
				String activityName = Tools.getImageShareApplicationActivity(Tools.searchImageShareApplicationInformation(m_context,
						TWITTER_PACKAGE_NAME), "composer");
				if(activityName != null)
				{
					ComponentName compName = new ComponentName(TWITTER_PACKAGE_NAME, activityName);
					intent.setComponent(compName);
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("image/*");
					if(isExistContent)
					{
						intent.putExtra(Intent.EXTRA_TEXT, content);
					}
					if(messageIsExist)
					{
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoPath)));
					}
					try
					{
						// true means only that the activity started, not that a post was made. A
						// RuntimeException from startActivity, such as ActivityNotFoundException,
						// maps to 16386.
						m_context.startActivity(intent);
						return true;
					}
					catch(RuntimeException e)
					{
						e.printStackTrace();
						LAST_ERROR = 16386;
						return false;
					}
				}
				else
				{
					LAST_ERROR = 16386;
					return false;
				}
			}
			else
			{
				LAST_ERROR = 20483;
				return false;
			}
		}
		else
		{
			LAST_ERROR = 20496;
			return false;
		}
	}

	public void onActivityResult(int recCode, int resultCode, Intent data, int regCode)
	{
		// Handles only the registered request code with result code 12289. Any other result is
		// ignored, with no callback.
		if(recCode == regCode && resultCode == 12289)
		{
			// data must be non-null here. A missing extra reads as 0 and is ignored.
			if(data.getIntExtra("_BLOG_TYPE_", 0) == 64)
			{
				Bundle params = data.getExtras();
				boolean isSuccess = SetCallbackParams(params);
				if(isSuccess)
				{
					if(progressDialog != null)
					{
						progressDialog.dismiss();
						progressDialog = null;
					}
					// Not cancelable, so the user waits until the exchange finishes.
					progressDialog = new ProgressDialog(m_context);
					progressDialog.setCancelable(false);
					progressDialog.setMessage("绑定中...");
					progressDialog.show();
					// Created on the calling thread's looper, so the dialog and the callback run
					// back on that thread after the worker finishes.
					final Handler handler = new Handler();
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							InitAccessTokenAndAccessSecret();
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
									// Success needs all four values non-empty and a registered
									// callback. Without a callback, a completed exchange still
									// sets 16386.
									if(m_accessToken != null && m_accessToken.length() > 0 && m_accessTokenSecret != null && m_accessTokenSecret.length() > 0
											&& m_uid != null && m_uid.length() > 0 && m_screen_name != null && m_screen_name.length() > 0 && bindTwitterCallback != null)
									{
										bindTwitterCallback.success(m_accessToken, m_accessTokenSecret, m_uid, m_screen_name);
									}
									else
									{
										LAST_ERROR = 16386;
										if(bindTwitterCallback != null)
										{
											bindTwitterCallback.fail();
										}
									}
								}
							});
						}
					}).start();
				}
				else
				{
					LAST_ERROR = 16386;
					if(bindTwitterCallback != null)
					{
						bindTwitterCallback.fail();
					}
				}
			}
		}
	}

	public void setBindTwitterCallback(BindTwitterCallback callback)
	{
		bindTwitterCallback = null;
		// Replaces any earlier callback; passing null stops notifications.
		bindTwitterCallback = callback;
	}

	public void showErrorMessageToast(Context context, int errorCode)
	{
		if(context == null)
		{
			return;
		}
		// Codes not listed here show nothing.
		switch(errorCode)
		{
			case 20496:// 手机没有安装twitter客户端
				Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.installTwitterTips), Toast.LENGTH_LONG).show();
				break;
			case 16386:// 发送失败
				Toast.makeText(context.getApplicationContext(), "发送到Twitter失败", Toast.LENGTH_LONG).show();
				break;
			case 20483:// 消息为空
				Toast.makeText(context.getApplicationContext(), "内容不能为空。", Toast.LENGTH_LONG).show();
				break;
			case 20502:// 视频不存在
				Toast.makeText(context.getApplicationContext(), "视频不存在，请检查视频路径。", Toast.LENGTH_LONG).show();
				break;
		}
	}

	public boolean sendVideoToTwitter(String videoPath, String content)
	{
		if(Tools.checkApkExist(m_context, TWITTER_PACKAGE_NAME))
		{
			boolean messageIsExist = false;
			// Unlike the photo share, a video file is required and text is optional. A missing
			// path or file sets 20502.
			if(videoPath != null && videoPath.length() > 0)
			{
				File photoFile = new File(videoPath);
				if(photoFile.exists())
				{
					messageIsExist = true;
					Intent intent = new Intent();
					String activityName = Tools.getImageShareApplicationActivity(Tools.searchImageShareApplicationInformation(m_context,
							TWITTER_PACKAGE_NAME), "composer");
					if(activityName != null)
					{
						ComponentName compName = new ComponentName(TWITTER_PACKAGE_NAME, activityName);
						intent.setComponent(compName);
						intent.setAction(Intent.ACTION_SEND);
						intent.setType("video/*");
						boolean isExistContent = false;
						if(content != null && content.length() > 0)
						{
							isExistContent = true;
						}
						if(isExistContent)
						{
							intent.putExtra(Intent.EXTRA_TEXT, content);
						}
						if(messageIsExist)
						{
							intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
						}
						try
						{
							m_context.startActivity(intent);
							return true;
						}
						catch(RuntimeException e)
						{
							e.printStackTrace();
							LAST_ERROR = 16386;
							return false;
						}
					}
					else
					{
						LAST_ERROR = 16386;
						return false;
					}
				}
				else
				{
					LAST_ERROR = 20502;
					return false;
				}
			}
			else
			{
				LAST_ERROR = 20502;
				return false;
			}
		}
		else
		{
			LAST_ERROR = 20496;
			return false;
		}
	}

	public void clear()
	{
		// After clear, an exchange already started by onActivityResult still finishes, but its
		// result reaches no callback and only sets 16386 if incomplete.
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		bindTwitterCallback = null;
		System.gc();
	}
}
