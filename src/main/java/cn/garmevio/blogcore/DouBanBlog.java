/*
 * Binds a Douban account through the OAuth2 authorization-code flow and then calls the Douban API
 * to read the user, post statuses, follow users and list followings. GetAuthorizeUrl opens the
 * login page, and the redirect is parsed by DecodeUrl or arrives as extras in onActivityResult.
 * SetCallbackParams stores the returned code. InitToken exchanges that code for the token, uid and
 * expiry, and each API method calls it first while no token is held. onActivityResult runs the
 * exchange and the user lookup on a worker thread behind a progress dialog, then reports through
 * BindDoubanCallback on the calling thread. Service errors come back as a "code" field, which
 * GetBlogState maps into LAST_ERROR.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.garmevio.tianutils.NetCore2;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DouBanBlog extends BaseBlog
{
	private String consumerKey = BlogConfig.DOUBAN_CONSUMER_KEY;
	private String consumerSecret = BlogConfig.DOUBAN_CONSUMER_SECRET;
	private String callbackUrl = BlogConfig.DOUBAN_CALLBACK_URL;

	protected String m_uid;
	protected String m_code;
	protected String m_expiresIn;
	protected String m_userName;

	public DouBanBlog(Context arg_context)
	{
		super(arg_context);
		// 256 tags every UserInfo built here, and onActivityResult checks it against the
		// "_BLOG_TYPE_" extra.
		m_blogType = 256;
	}

	@Override
	public String GetAuthorizeUrl()
	{
        // The page redirects to callbackUrl with a "code" query parameter, which SetCallbackParams
        // later stores.
        return "https://www.douban.com/service/auth2/auth?client_id=" + URLEncoder.encode(consumerKey) + "&redirect_uri=" + callbackUrl + "&response_type=code";
	}

	@Override
	public UserInfo GetUserInfo()
	{
		try
		{
			// This may perform the token exchange, which is what sets m_uid. Without a uid no
			// request is made and the method fails.
			InitToken();

			if(m_uid != null && !m_uid.equals(""))
			{
				String url = "https://api.douban.com/v2/user/" + m_uid;
				String json = Tools.networkResponseToString(m_net.HttpGet(url));
				JSONObject jo = (JSONObject)new JSONTokener(json).nextValue();

				// Douban error bodies carry a "code" field and success bodies do not; the other
				// methods use the same test.
				if(!jo.has("code"))
				{
					UserInfo userInfo = new UserInfo();
					userInfo.m_id = jo.getString("uid");
					userInfo.m_nickname = jo.getString("name");
					userInfo.m_headUrl = jo.getString("avatar");
					userInfo.m_blogType = m_blogType;

					return userInfo;
				}
				else
				{
					LAST_ERROR = GetBlogState(jo.getInt("code"));
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		// Every non-returning path ends here, so a null result always leaves LAST_ERROR at 16386,
		// even after a service code was mapped above.
		LAST_ERROR = 16386;
		return null;
	}

	public String GetUID()
	{
		return m_uid;
	}

	@Override
	public String SendMsg(String arg_msg, String arg_photo, Float arg_lati, Float arg_longi)
	{
		InitToken();

		if(arg_msg == null)
		{
			arg_msg = "test";
		}

		// A photo path that does not exist is dropped, so the status goes out as text only instead
		// of failing.
		if(arg_photo != null)
		{
			if(!new File(arg_photo).exists())
			{
				arg_photo = null;
			}
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("source", URLEncoder.encode(consumerKey));
		params.put("text", arg_msg);

		// datas stays null for text-only posts. With a photo it holds one multipart part named
		// "image", labelled image/jpeg.
		ArrayList<NetCore2.FormData> datas = null;
		if(arg_photo != null)
		{
			datas = new ArrayList<NetCore2.FormData>();

			NetCore2.FormData data = new NetCore2.FormData();
			data.m_name = "image";
			data.m_filename = NetCore2.GetSubFileName(arg_photo);
			data.m_mimeType = "image/jpeg";
			data.m_data = arg_photo;

			datas.add(data);
		}

		String json = null;
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("Authorization", "Bearer " + m_accessToken);

		json = Tools.networkResponseToString(m_net.HttpPost("https://api.douban.com/shuo/v2/statuses/", header, params, datas));
		if(json != null && !json.equals(""))
		{
			try
			{
				JSONObject jo = (JSONObject)new JSONTokener(json).nextValue();

				if(!jo.has("code"))
				{
					//成功的返回值
					return json;
				}
				else
				{
					LAST_ERROR = GetBlogState(jo.getInt("code"));
					// A response whose mapped state is 12289 is returned like a success, so
					// callers get the body back.
					if(LAST_ERROR == 12289)
					{
						return json;
					}
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}

		return null;
	}
	
	public String AddIdol(String id, String nickName)
	{
		InitToken();

		// Only id is sent, and nickName is not used.
		if(id != null)
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("source", URLEncoder.encode(consumerKey));
			params.put("user_id", URLEncoder.encode(id));

			HashMap<String, String> header = new HashMap<String, String>();
			header.put("Authorization", "Bearer " + m_accessToken);

			String json = null;
			String jsonurl = "https://api.douban.com/shuo/v2/friendships/create";
			json = Tools.networkResponseToString(m_net.HttpPost(jsonurl, header, params, null));

			if(json != null && !json.equals(""))
			{
				try
				{
					JSONObject jo = (JSONObject)new JSONTokener(json).nextValue();
					// A body with "code" maps its error into LAST_ERROR and returns null. Any
					// other parsed object counts as success.
					if(jo.has("code"))
					{
						LAST_ERROR = GetBlogState(jo.getInt("code"));
						return null;
					}
					else
					{
						return json;
					}
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
		}

		LAST_ERROR = 16386;
		return null;
	}

	@Override
	public IdolInfos GetIdolList(int arg_startIndex, int arg_num)
	{
		// The exchange runs only while the uid is unknown. The following request itself sends no
		// Authorization header.
		if(m_uid == null)
		{
			InitToken();
		}

		String jsonurl = "https://api.douban.com/shuo/v2/users/" + m_uid + "/following";
		String json = null;

		json = Tools.networkResponseToString(m_net.HttpGet(jsonurl));

		if(json != null && !json.equals(""))
		{
			try
			{
				Object top = new JSONTokener(json).nextValue();
				if(top instanceof JSONObject)
				{
					JSONObject jo = (JSONObject)top;
					if(jo.has("code"))
					{
						LAST_ERROR = GetBlogState(jo.getInt("code"));
						return null;
					}
				}
				else if(top instanceof JSONArray)
				{
					IdolInfos infos = new IdolInfos();

					// m_currentIndex echoes arg_startIndex and m_total is the returned array's
					// length; for example, 20 followings give m_total 20.
					infos.m_currentIndex = arg_startIndex;
					infos.m_total = ((JSONArray)top).length();
					infos.m_infos = new ArrayList<UserInfo>();

					int len = ((JSONArray)top).length();
					for(int i = 0; i < len; i++)
					{
						JSONObject jo = ((JSONArray)top).getJSONObject(i);
						UserInfo info = new UserInfo();

						info.m_blogType = m_blogType;
						info.m_headUrl = jo.getString("small_avatar");
						info.m_id = jo.getString("id");
						// screen_name fills both the name and the nickname.
						info.m_name = jo.getString("screen_name");
						info.m_nickname = jo.getString("screen_name");

						infos.m_infos.add(info);
					}

					return infos;
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}

		LAST_ERROR = 16386;
		return null;
	}

	protected int GetBlogState(int errorCode)
	{
		// Maps Douban error codes to library states. For example, 1009 gives 20481, and any
		// unlisted code, such as 1000, gives 16386.
		switch(errorCode)
		{
			case 999:
				return 16386;
			case 1003:
				return 20482;
			case 1004:
				return 20485;
			case 1005:
				return 20483;
			case 1008:
				return 20481;
			case 1009:
				return 20481;
			case 1010:
				return 20481;
			case 1011:
				return 20481;
			case 1012:
				return 20483;
			case 1013:
				return 20483;
		}

		return 16386;
	}

	public void SetMCode(String arg_value)
	{
		m_code = arg_value;
	}
	
	public void SetUID(String arg_uid)
	{
		m_uid = arg_uid;
	}

	public String GetMCode()
	{
		return m_code;
	}

	@Override
	public boolean SetCallbackParams(Bundle params)
	{
		boolean result = false;

		if(params != null)
		{
			SetMCode(params.getString("code"));

			// An empty code becomes null, so GetMCode never returns "" and the method reports
			// false.
			if(m_code == null || m_code.equals(""))
			{
				m_code = null;
			}
			else
			{
				result = true;
			}
		}

		return (result);
	}

	protected void InitToken()
	{
		// The exchange runs only while no token is held, so later calls reuse the stored token.
		if(m_accessToken == null || m_accessToken.equals(""))
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("client_id", URLEncoder.encode(consumerKey));
			params.put("client_secret", URLEncoder.encode(consumerSecret));
			params.put("redirect_uri", callbackUrl);
			params.put("grant_type", "authorization_code" );
			params.put("code", m_code);

			String jsonurl = "https://www.douban.com/service/auth2/token";
			String json = Tools.networkResponseToString(m_net.HttpPost(jsonurl, params, null));

			if(json != null && !json.equals(""))
			{
				try
				{
					JSONObject jo = (JSONObject) new JSONTokener(json).nextValue();

					if(jo.has("code"))
					{
						// On an error body only LAST_ERROR changes; the uid, token and expiry keep
						// their earlier values.
						LAST_ERROR = GetBlogState(jo.getInt("code"));
					}
					else
					{
						SetUID(jo.getString("douban_user_id"));
						SetAccessToken(jo.getString("access_token"));
						// expires_in goes to SetDeadline and is also kept as the raw string that
						// the bind callback receives.
						SetDeadline(jo.getString("expires_in"));
						m_expiresIn = jo.getString("expires_in");
					}
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public Bundle DecodeUrl(String url)
	{
		// Only callback URLs are parsed. The text between the first and second '?' goes to
		// DecodeParams, so callbackUrl + "?code=abc" decodes "code=abc".
		if(url != null && url.startsWith(callbackUrl))
		{
			String[] arr = url.split("[?]");
			if(arr.length >= 2)
			{
				return DecodeParams(arr[1]);
			}
		}
		return null;
	}

	//---------------------------------------回调处理------------------------------------------
	private ProgressDialog progressDialog;
	private BindDoubanCallback bindDoubanCallback;

	/**
	 * After clear, a pending background result finds no dialog and no callback, so nothing is
	 * reported.
	 */
	public void clear()
	{
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		bindDoubanCallback = null;
		System.gc();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, int arg_originalRequestCode)
	{
		// Other request codes, result codes or blog types are ignored without calling the
		// callback.
		if(requestCode == arg_originalRequestCode && resultCode == 12289)
		{
			String type = data.getIntExtra("_BLOG_TYPE_", 0) + "";
			if(256 == Integer.parseInt(type))
			{
				boolean success = SetCallbackParams(data.getExtras());
				if(success)
				{
					if(progressDialog != null)
					{
						progressDialog.dismiss();
						progressDialog = null;
					}
					// Any earlier dialog is dismissed first so only one shows. It cannot be
					// cancelled, so it stays up until the posted result closes it.
					progressDialog = new ProgressDialog(m_context);
					progressDialog.setCancelable(false);
					progressDialog.setMessage("绑定中...");
					progressDialog.show();

					// The Handler binds to the calling thread's looper. The result therefore runs
					// on that thread and can touch the dialog.
					final Handler handler = new Handler();
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// Network calls run off the calling thread. GetUserInfo calls
							// InitToken again, which returns at once once a token is set.
							InitToken();
							UserInfo userInfo = GetUserInfo();
							if(userInfo != null)
							{
								m_userName = userInfo.m_nickname;
							}
							else
							{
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

									// Success needs a non-empty token, expiry, uid and nickname
									// plus a registered callback. Anything less sets 16386 and
									// calls fail() if a callback exists.
									if(m_accessToken != null && m_accessToken.length() > 0 && m_expiresIn != null && m_expiresIn.length() > 0  && m_uid != null && m_uid.length() > 0 && m_userName != null && m_userName.length() > 0 && bindDoubanCallback != null)
									{
										bindDoubanCallback.success(m_accessToken, m_expiresIn, m_uid, m_userName);
									}
									else
									{
										LAST_ERROR = 16386;
										if(bindDoubanCallback != null)
										{
											bindDoubanCallback.fail();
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
					if(bindDoubanCallback != null)
					{
						bindDoubanCallback.fail();
					}
				}
			}
		}
	}

	public void setBindDoubanCallback(BindDoubanCallback bindDoubanCallback)
	{
		this.bindDoubanCallback = null;
		this.bindDoubanCallback = bindDoubanCallback;
	}

	/**
	 * 豆瓣绑定回调
	 */
	public interface BindDoubanCallback
	{
		/**
		 * success receives the token, the raw expires_in string, the Douban uid and the nickname.
		 * fail carries no detail, so the reason is in LAST_ERROR.
		 */
		void success(String arg_accessToken, String arg_expiresIn, String arg_uid, String arg_userName);
		void fail();
	}
}
