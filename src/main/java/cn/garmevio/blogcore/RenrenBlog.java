/*
 * Connects the app to the Renren REST service: it builds the OAuth authorize URL, takes the access
 * token from the redirect fragment, then signs and posts API calls for the friend list, the user's
 * id and profile, photo uploads and shares. Each API call builds a parameter map, signs it with
 * getSignature using the consumer secret, posts the parameters plus sig to the REST endpoint
 * through m_net, and parses the JSON reply. A reply carrying error_code is mapped by GetBlogState
 * into LAST_ERROR, and other failures set LAST_ERROR to 16386. A token from SetCallbackParams must
 * exist before any API call, and m_uid is cached by GetUID and cleared when a new binding arrives.
 * onActivityResult ties these together, fetching the profile on a worker thread and reporting to
 * the registered BindRenRenCallback on the calling thread.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.garmevio.tianutils.NetCore2;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public  class RenrenBlog extends BaseBlog
{

	private String consumerKey = BlogConfig.RENREN_CONSUMER_KEY;
	private String consumerSecret = BlogConfig.RENREN_CONSUMER_SECRET;
	/**
	 * callbackUrl is both the redirect_uri sent in GetAuthorizeUrl and the prefix DecodeUrl
	 * checks, so the two always agree on one value.
	 */
	private String callbackUrl = BlogConfig.RENREN_CALLBACK_URL;

	/**
	 * Filled from the expires_in callback parameter; m_uid caches the account id from GetUID or
	 * the bind flow, and m_userName holds the profile name set during binding.
	 */
	protected String m_expiresIn;
	protected String m_uid;
	protected String m_userName;
	
	public RenrenBlog(Context context)
	{
		super(context);
		
		// The same value 8 is stamped on every UserInfo built here and is what onActivityResult
		// expects in the _BLOG_TYPE_ extra.
		m_blogType = 8;
	}
	
	// 根据RespondUrl来获取参数
	public Bundle DecodeUrl(String url)
	{		
		// The token comes back in the fragment because GetAuthorizeUrl asks for
		// response_type=token; for example callback#access_token=abc&expires_in=3600 hands
		// access_token=abc&expires_in=3600 to DecodeParams. A URL not starting with the callback,
		// or lacking a '#', gives null.
		if(url!=null && url.startsWith(callbackUrl)){
			String[] urlParts = url.split("#");
			
			if(urlParts.length>=2){
				String str = urlParts[1];
				return BaseBlog.DecodeParams(str);
			}
		}

		return null;
	}

	@Override
	public String GetAuthorizeUrl()
	{		
		// client_id is encoded but the callback is inserted as is; the requested scopes cover the
		// photo upload and share calls made by SendMsg and SendShare.
		return "https://graph.renren.com/oauth/authorize?client_id=" + BaseBlog.Encode(consumerKey)+"&redirect_uri="+callbackUrl+"&response_type=token&display=touch&scope=publish_share,photo_upload";
	}
	
	@Override
	public IdolInfos GetIdolList(int nIndex, int nCount)
	{		
		// Turns an item offset into the page and count the service expects; nCount must be nonzero
		// since it is a divisor. Examples: nIndex 40, nCount 20 gives page 3 of 20; nIndex 30,
		// nCount 20 gives page 2 of 30, so the page begins at item 30; nIndex 1203 gives page 3 of
		// 500 and rewinds nIndex to 1000, which is then reported as m_currentIndex.
		int index = 0;// 页码
		int count = nCount;// 需要访问的数量
		if(nIndex%count == 0){
			index = nIndex/count+1;
		}else{
			if(nIndex<=500){
				index = 2;
				count = nIndex;
			}else{
				index = nIndex/500+1;
				nIndex = (index-1)*500;
				count = 500;
			}
		}
		
		Map<String, String> signParams = new HashMap<String, String>();
		signParams.put("method", "friends.getFriends");
		signParams.put("v", "1.0");
		signParams.put("access_token", GetAccessToken());
		signParams.put("format", "JSON");
		signParams.put("page", ""+index);
		signParams.put("count", ""+count);
		// The signature is computed over the raw token, while the posted map carries the encoded
		// token next to sig.
		String sign = getSignature(signParams, consumerSecret);
		
		if(sign != null && !sign.equals("")){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "friends.getFriends");
			params.put("v", "1.0");
			params.put("access_token", BaseBlog.Encode(GetAccessToken()));
			params.put("format", "JSON");	
			params.put("page", ""+index);
			params.put("count", ""+count);	
			params.put("sig", BaseBlog.Encode(sign));
			String json = Tools.networkResponseToString(m_net.HttpPost("https://api.renren.com/restserver.do", params, null));
			if (json != null && !json.equals(""))
			{
				try{
					JSONTokener jsonParser = new JSONTokener(json);
					// A success reply is a JSON array of friends; an object means an error, and an
					// object without error_code falls through to the generic failure below.
					Object obj = jsonParser.nextValue();
					if(obj instanceof JSONObject)
					{
						JSONObject rootJson = (JSONObject)obj;
						if(rootJson.has("error_code"))
						{
							LAST_ERROR = GetBlogState(rootJson.getInt("error_code"));
							return null;
						}
					}else if(obj instanceof JSONArray){
						IdolInfos ret = new IdolInfos();
						ret.m_currentIndex = nIndex;
						// The reply array carries no total count, so m_total is set to -1.
						ret.m_total = -1;
						ret.m_infos = new ArrayList<UserInfo>();
						JSONArray rootjson = (JSONArray)obj;
						int length = rootjson.length();
						for(int i = 0; i<length; i++){
							
							JSONObject tmpJson = rootjson.getJSONObject(i);
							UserInfo userInfo=new UserInfo();
							userInfo.m_blogType = m_blogType;
							userInfo.m_headUrl = tmpJson.getString("headurl");
							userInfo.m_id = tmpJson.getString("id");
							userInfo.m_name = tmpJson.getString("name");
							userInfo.m_nickname=userInfo.m_name;
							ret.m_infos.add(userInfo);
						}
						return ret;
					}
				}catch(Throwable ex){
					ex.printStackTrace();
				}
			}
		}
		LAST_ERROR = 16386;
		return null;
	}
	public String GetUID()
	{
		// Only an empty cache triggers the users.getLoggedInUser call; a cached id is returned at
		// once without a request.
		if(m_uid==null || m_uid.equals("")){
			String token=GetAccessToken();
			
			if(token!=null && !token.equals("")){
				Map<String, String> signParams = new HashMap<String, String>();
				signParams.put("access_token", token);
				signParams.put("format", "JSON");
				signParams.put("method", "users.getLoggedInUser");
				signParams.put("v", "1.0");
				
				String sign=getSignature(signParams,consumerSecret);
				
				if(sign != null && !sign.equals("")){
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("method", "users.getLoggedInUser");
					params.put("v", "1.0");
					params.put("access_token", BaseBlog.Encode(token));
					params.put("format", "JSON");
					params.put("sig", BaseBlog.Encode(sign));
					String json = Tools.networkResponseToString(m_net.HttpPost("https://api.renren.com/restserver.do", params, null));
					if (json != null && !json.equals(""))
					{
						try{
							JSONTokener jsonParser = new JSONTokener(json);
							// A reply that is not an object throws ClassCastException here, which
							// the catch turns into the generic failure.
							JSONObject rootJson = (JSONObject)jsonParser.nextValue();
							if(rootJson.has("uid"))
							{
								// The uid is stored through SetUID so later GetUserInfo and
								// SendShare calls reuse it.
								SetUID(BaseBlog.Decode(rootJson.getString("uid")));
								return m_uid;
							}else if(rootJson.has("error_code")){
								LAST_ERROR = GetBlogState(rootJson.getInt("error_code"));
								return null;
							}
						}catch(Throwable ex){
							ex.printStackTrace();
						}
					}
				}
			}
		}else{
			return m_uid;
		}
		
		LAST_ERROR = 16386;
		return null;
	}
	
	@Override
	public UserInfo GetUserInfo()
	{
		Map<String, String> signParams = new HashMap<String, String>();
		signParams.put("access_token", GetAccessToken());
		signParams.put("format", "JSON");
		signParams.put("method", "users.getProfileInfo");
		// GetUID may itself issue a network request the first time; its second call below then
		// returns the cached value.
		signParams.put("uid", GetUID());
		signParams.put("v", "1.0");
		
		String sign = getSignature(signParams,consumerSecret);
		
		if(sign != null && !sign.equals("")){
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "users.getProfileInfo");
			params.put("v", "1.0");
			params.put("access_token", BaseBlog.Encode(GetAccessToken()));
			params.put("format", "JSON");
			params.put("uid", BaseBlog.Encode(GetUID()));
			params.put("sig", BaseBlog.Encode(sign));
			
			String json = Tools.networkResponseToString(m_net.HttpPost("https://api.renren.com/restserver.do", params, null));
			if (json != null && !json.equals(""))
			{
				try{
					JSONTokener jsonParser = new JSONTokener(json);
					JSONObject rootJson = (JSONObject)jsonParser.nextValue();
					if(rootJson.has("error_code"))
					{
						LAST_ERROR = GetBlogState(rootJson.getInt("error_code"));
						return null;
					}
					UserInfo userInfo=new UserInfo();
					userInfo.m_id = rootJson.getString("uid");
					userInfo.m_name = rootJson.getString("name");
					// Any missing field throws JSONException, caught below so the method returns
					// null with the generic error.
					userInfo.m_nickname = rootJson.getString("network_name");
					userInfo.m_headUrl = rootJson.getString("headurl");
					userInfo.m_blogType = m_blogType;
					
					return userInfo;
				}catch(Throwable ex){
					ex.printStackTrace();
				}
			}
		}
		LAST_ERROR = 16386;
		return null;
	}
	
	
	@Override
	public String SendMsg(String content, String photo, Float longitude, Float latitude)
	{
		// Only photo posts are handled: without a photo the method fails with the generic error. A
		// null caption becomes "test" and CR and LF are removed, so the signed caption and the
		// sent caption are the same string.
		if(photo != null && !photo.equals(""))
		{
			if(content == null)
			{
				content = "test";
			}
			content = content.replace("\r", "");
			content = content.replace("\n", "");

			Map<String, String> signParams = new HashMap<String, String>();
			signParams.put("method", "photos.upload");
			signParams.put("v", "1.0");
			signParams.put("access_token", GetAccessToken());
			signParams.put("format", "JSON");
			signParams.put("caption", content);
			String sign = getSignature(signParams, consumerSecret);

			if(sign != null && !sign.equals(""))
			{	

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("method", "photos.upload");
				params.put("v", "1.0");
				params.put("access_token", GetAccessToken());
				params.put("format", "JSON");
				params.put("caption", content);
				params.put("sig", BaseBlog.Encode(sign));

				// The photo goes as a multipart part named upload, with m_data holding the photo
				// value as given and the filename derived from it by NetCore2.GetSubFileName.
				ArrayList<NetCore2.FormData> datas = new ArrayList<NetCore2.FormData>();
				NetCore2.FormData data = new NetCore2.FormData();
				data.m_name = "upload";
				data.m_filename = NetCore2.GetSubFileName(photo);
				data.m_data = photo;
				datas.add(data);

				String json = Tools.networkResponseToString(m_net.HttpPost("https://api.renren.com/restserver.do", params, datas));
				if (json != null && !json.equals(""))
				{

					try
					{
						JSONTokener jsonParser = new JSONTokener(json);
						JSONObject rootJson = (JSONObject)jsonParser.nextValue();
						if(rootJson.has("error_code"))
						{
							LAST_ERROR = GetBlogState(rootJson.getInt("error_code"));
							return null;
						}
						// On success the raw JSON reply is returned to the caller unparsed.
						return json;
					}catch(Throwable ex){
						ex.printStackTrace();
					}
				}
			}
		}		
		
		LAST_ERROR = 16386;
		return null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, int REQUEST_CODE_BIND_BLOG)
	{
		// Only a result with request code REQUEST_CODE_BIND_BLOG, result code 12289 and blog type
		// 8 is handled; any other result is ignored without a callback. data must be non-null once
		// the codes match.
		if(requestCode == REQUEST_CODE_BIND_BLOG && resultCode == 12289)
		{
			if(data.getIntExtra("_BLOG_TYPE_", 0) == 8)
			{
				if(SetCallbackParams(data.getExtras()))
				{
					// Clearing the cached id makes the profile fetch resolve the id of the newly
					// bound account rather than a previous one.
					m_uid = null;
					if(progressDialog != null)
					{
						progressDialog.dismiss();
						progressDialog = null;
					}
					progressDialog = new ProgressDialog(m_context);
					progressDialog.setCancelable(false);
					progressDialog.setMessage("绑定中...");
					progressDialog.show();
					
					// The Handler binds to the calling thread, so this method must run on a thread
					// with a Looper, normally the UI thread; the profile request runs on the
					// worker thread, while the dialog and callback are touched only back on the
					// calling thread.
					final Handler handler = new Handler();
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							UserInfo info = GetUserInfo();
							if(info != null)
							{
								RenrenBlog.this.m_uid = info.m_id;
								RenrenBlog.this.m_userName = info.m_name;
							}
							else
							{
								RenrenBlog.this.m_userName = null;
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
									// Success needs all four values non-empty and a registered
									// callback; if clear() removed the callback meanwhile,
									// LAST_ERROR is set and no callback fires.
									if(m_accessToken != null && m_accessToken.length() > 0
										&& m_expiresIn != null && m_expiresIn.length() > 0
										&& m_uid != null && m_uid.length() > 0
										&& m_userName != null && m_userName.length() > 0
										&& bindCallback != null)
									{
										bindCallback.success(m_accessToken, m_expiresIn, m_uid, m_userName);
									}else
									{
										LAST_ERROR = 16386;
										if(bindCallback != null)
										{
											bindCallback.fail();
										}
									}
								}
							});
						}
					}).start();
				}else
				{
					LAST_ERROR = 16386;
					if(bindCallback != null)
					{
						bindCallback.fail();
					}
				}
			}
		}
	}
	
	public String SendShare(String content, int ugcType, String ugcId)
	{
		if(ugcId != null && !ugcId.equals(""))
		{
			// ugc_id is required and a null comment becomes "test". The comment is signed raw but
			// posted encoded, and user_id comes from GetUID, which may trigger a request.
			String strContent = content;
			if(strContent == null)
				strContent = "test";
			
			Map<String, String> signParams = new HashMap<String, String>();
			signParams.put("method", "share.share");
			signParams.put("v", "1.0");
			signParams.put("type", ""+ugcType);
			signParams.put("access_token", GetAccessToken());
			signParams.put("format", "JSON");
			signParams.put("ugc_id", ugcId);
			signParams.put("user_id", GetUID());
			signParams.put("comment", strContent);
			
			String sign = getSignature(signParams, consumerSecret);	

			if(sign != null && !sign.equals(""))
			{	
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("method", "share.share");
				params.put("v", "1.0");
				params.put("type", ""+ugcType);
				params.put("access_token", BaseBlog.Encode(GetAccessToken()));
				params.put("format", "JSON");
				params.put("ugc_id", ugcId);
				params.put("user_id", GetUID());
				params.put("comment", BaseBlog.Encode(strContent));			
				params.put("sig", BaseBlog.Encode(sign));
				
				String json = Tools.networkResponseToString(m_net.HttpPost("https://api.renren.com/restserver.do", params, null));
				if (json != null && !json.equals(""))
				{
					try{
						JSONTokener jsonParser = new JSONTokener(json);
						JSONObject rootJson = (JSONObject)jsonParser.nextValue();
						if(rootJson.has("error_code"))
						{
							LAST_ERROR = GetBlogState(rootJson.getInt("error_code"));
							return null;
						}
						return json;
					}catch(Throwable ex){
						ex.printStackTrace();
					}
				}
			}
			
		}
		
		LAST_ERROR = 16386;
		return null;
	}

	@Override
	public boolean SetCallbackParams(Bundle params)
	{
		if(params != null){
			// 设置新的信息
			SetAccessToken(params.getString("access_token"));		
			// m_accessToken is read right after SetAccessToken, so that setter is expected to
			// store into it; an empty token is reset to null and reported as false.
			SetExpiresIn(params.getString("expires_in"));
			if(m_accessToken!=null && !m_accessToken.equals("")){
				m_expiresIn = params.getString("expires_in");
				return true;
			}else{
				m_accessToken = null;
			}
		}
		
		return false;
	}
	
	public void SetUID(String uid)
	{
		m_uid = uid;
	}
	
	protected int GetBlogState(int retCode){
		int code;
		// Groups the service's error codes into this app's state codes; any code not listed
		// becomes 16386, the same value used for local failures.
		switch (retCode)
		{
		case 4:
		case 10400:
		case 10702:
		case 10901:
		case 20308:
			code = 20487;
			break;
		case 107:
			code = 20483;
			break;
		case 10402:
		case 10510:
		case 20000:
			code = 20485;
			break;
		case 10401:
		case 10602:
		case 10607:
			code = 20484;
			break;
		case 2000:
		case 2001:
		case 2002:
			code = 20488;
			break;
		default:
			code = 16386;
		}
		return code;
	}
	
	public String getSignature(Map<String, String> signParams, String secret)
	{
		// Each entry becomes key=value; the strings are sorted as whole strings, joined with no
		// separator, and the secret appended. E.g. {v=1.0, format=JSON} with secret s gives
		// format=JSONv=1.0s. Its MD5 is written as lowercase hex, two digits per byte, so byte
		// 0x0A gives 0a and the result has 32 characters.
		List<String> paramsList = new ArrayList<String>(signParams.size());
		for (Map.Entry<String, String> entry : signParams.entrySet())
		{
			paramsList.add(entry.getKey() + "=" + entry.getValue());
		}
		Collections.sort(paramsList);

		StringBuffer strBuffer = new StringBuffer();
		Iterator<String> it = paramsList.iterator();
		while (it.hasNext())
		{
			strBuffer.append(it.next());
		}
		strBuffer.append(secret);

		MessageDigest localMessageDigest = null;
		String str = strBuffer.toString();

		try
		{ 
			localMessageDigest = MessageDigest.getInstance("MD5");
			StringBuffer localBuilder = new StringBuffer();

			try
			{
				byte[] md5 = localMessageDigest.digest(str.getBytes("UTF-8"));
				for (byte b : md5)
				{
					localBuilder.append(Integer.toHexString((0xF0 & b) >>> 4));
					localBuilder.append(Integer.toHexString(0x0F & b));
				}

			}
			catch (Throwable e)
			{
				// If UTF-8 encoding throws, the platform default charset is used instead; failing
				// to obtain MD5 returns null, which every caller treats as failure.
				for (byte b : localMessageDigest.digest(str.getBytes()))
				{
					localBuilder.append(Integer.toHexString((0xF0 & b) >>> 4));
					localBuilder.append(Integer.toHexString(0x0F & b));
				}
			}
			return localBuilder.toString();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	//////////////////////////////////////////////////bind
	private ProgressDialog progressDialog;
	/**
	 * bindCallback receives the outcome of onActivityResult; progressDialog above is shown during
	 * the profile fetch and dismissed by the posted result or by clear().
	 */
	private BindRenRenCallback bindCallback;
	
	public void setBindRenRenCallback(BindRenRenCallback callback)
	{
		// Replaces any earlier callback, so only the latest one is notified.
		bindCallback = null;
		bindCallback = callback;
	}
	
	/**
	 * Dismisses any open dialog and drops the callback, so a bind still in flight finishes without
	 * notifying anyone.
	 */
	public void clear()
	{
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		bindCallback = null;
		System.gc();
	}
	/**
	 * success receives the token, expiry string, account id and profile name; fail carries no
	 * detail, and LAST_ERROR is set before it is called.
	 */
	public interface BindRenRenCallback
	{
		public void success(String token, String expireIn, String uid, String name);
		public void fail();
	}
}
