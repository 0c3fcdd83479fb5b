/*
 * Binds and talks to a microblog account through OAuth2 token-response HTTP calls, keeping the
 * token, openid, openkey and expiry as instance state. The authorize URL asks for a token
 * response. DecodeUrl pulls the parameters from the returned URL fragment, and SetCallbackParams
 * stores them. After that, GetUserInfo, GetIdolList and SendMsg put the token and openid into each
 * request and parse the JSON reply, recording failures in LAST_ERROR with API error pairs mapped
 * through GetBlogState. onActivityResult drives binding: it stores the returned parameters,
 * fetches the profile on a worker thread and reports to the registered BindQQCallback on the
 * calling thread.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.garmevio.tianutils.NetCore2;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TengXunBlog extends BaseBlog{
	private String consumerKey = BlogConfig.TENGXUN_CONSUMER_KEY;
	private String callbackUrl = BlogConfig.TENGXUN_CALLBACK_URL;

	/**
	 * Openid taken from the callback; it is sent as openid on every API request.
	 */
	protected String m_uid;
	protected String m_ukey;
	/**
	 * Filled from the fetched profile in onActivityResult; both name fields must be non-empty for
	 * a bind to be reported as successful.
	 */
	protected String m_userName;
	protected String m_userNickName;
	/**
	 * Raw expires_in string, set only when SetCallbackParams accepts a non-empty token.
	 */
	protected String m_expiresIn;

	private BindQQCallback bindQQCallback;
	private ProgressDialog progressDialog;

	public TengXunBlog(Context context)
	{
		super(context);
		// Type 2 is the value onActivityResult expects in the _BLOG_TYPE_ extra before it handles
		// a result.
		m_blogType = 2;
	}
	
	/**
	 * Walks every interface and returns the first non-loopback address in enumeration order, IPv4
	 * or IPv6; returns null when none exists or enumeration throws.
	 */
	public static String GetLocalIpAddress()
	{
		String ip = null;
		
		try
		{
			Enumeration<NetworkInterface> netInterfaceList = NetworkInterface.getNetworkInterfaces();
			
			while(netInterfaceList.hasMoreElements() == true)
			{
				Enumeration<InetAddress> inetList = netInterfaceList.nextElement().getInetAddresses();
				
				while(inetList.hasMoreElements() == true)
				{
					InetAddress address = inetList.nextElement();
					
					if(address.isLoopbackAddress() == true)
					{
						
					}
					else
					{
						ip = address.getHostAddress().toString();
						return(ip);
					}
				}
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		
		return(ip);
	}
	
	/**
	 * Parses only the text between the first and second '#', and only when the URL begins with the
	 * callback URL: callback plus #access_token=a&openid=b gives a Bundle from
	 * access_token=a&openid=b. A null URL, another URL, or one with no fragment gives null.
	 */
	public Bundle DecodeUrl(String url)
	{
		Bundle ret = null;
		if(url != null && url.startsWith(this.callbackUrl) == true)
		{
			String[] arr1 = url.split("#");
			if(arr1.length >= 2)
			{
				ret = BaseBlog.DecodeParams(arr1[1]);
			}
		}			

		return(ret);
	}

	@Override
	public String GetAuthorizeUrl()
	{		
		// response_type=token makes the token come back in the redirect's fragment, which is what
		// DecodeUrl reads.
		return("https://open.t.qq.com/cgi-bin/oauth2/authorize?"
					+"client_id="+this.consumerKey
					+"&redirect_uri="+this.callbackUrl
					+"&response_type=token");
	}

	@Override
	public cn.garmevio.blogcore.IdolInfos GetIdolList(int startIndex, int reqNum)
	{
		IdolInfos idols = null;
		
		// Paging is driven by reqnum and startindex; this request sends a fixed loopback clientip,
		// whereas SendMsg uses GetMyIP.
		String syn = "https://open.t.qq.com/api/friends/idollist?"
				+"format=json"
				+"&oauth_consumer_key="+this.consumerKey
				+"&access_token="+this.GetAccessToken()
				+"&openid="+this.GetUID()
				+"&clientip=127.0.0.1"
				+"&oauth_version=2.a"
				+"&scope=all"
				+"&reqnum="+reqNum
				+"&startindex="+startIndex;

		String res = Tools.networkResponseToString(this.m_net.HttpGet(syn));
		if(res != null && res.equals("") == false)
		{
			try
			{
				JSONTokener t = new JSONTokener(res);
				JSONObject j = (JSONObject)t.nextValue();
				
				// A reply without data is read as an API error through ret and errcode; if either
				// key is missing, it throws and the catch sets the generic code.
				if(j.has("data") == true)
				{
					JSONObject jdata = j.getJSONObject("data");
					
					idols = new IdolInfos();
					
					int hasNext = jdata.getInt("hasnext"); //0是有下页，1是无下页
					// m_total starts one past startIndex when more pages exist, and the page size
					// is added at the end. With startIndex 20 and 30 entries, it is 51 if more
					// follow and 50 if not, so m_total greater than startIndex plus count signals
					// another page.
					if(hasNext == 0)
					{
						idols.m_total = startIndex + 1;
					}
					else
					{
						idols.m_total = startIndex;
					}
					idols.m_currentIndex = startIndex;
					idols.m_infos = new ArrayList<UserInfo>();
					
					JSONArray jarr = jdata.getJSONArray("info");
					
					UserInfo info;
					JSONObject jobj;
					
					for(int i=0, len=jarr.length(); i<len; i++)
					{
						jobj = jarr.getJSONObject(i);
						
						info = new UserInfo();
						info.m_blogType = this.m_blogType;
						
						info.m_headUrl = jobj.getString("head");
						if(info.m_headUrl != null && info.m_headUrl.equals("") == false)
						{
							// The /100 suffix is appended only to non-empty head URLs, so an empty
							// head stays empty.
							info.m_headUrl += "/100";
						}
						
						info.m_id = jobj.getString("openid");
						info.m_name = jobj.getString("name");
						info.m_nickname = jobj.getString("nick");
						
						idols.m_infos.add(info);
					}
					
					idols.m_total += idols.m_infos.size();
				}
				else
				{
					int ret = j.getInt("ret");
					int errcode = j.getInt("errcode");
									
					this.LAST_ERROR = this.GetBlogState(ret, errcode);
				}
			}
			catch(Throwable t)
			{
				// Any parse error or missing key discards the partly built list, so no half-filled
				// page is returned.
				t.printStackTrace();
				idols = null;
				this.LAST_ERROR = 16386;
			}
		}
		else
		{
			this.LAST_ERROR = 16386;
		}
		
		return(idols);
	}

	/**
	 * Substitutes a fixed address when the local one is null, empty, or its text begins with 127,
	 * 192 or 255; the test is on the string prefix only.
	 */
	protected String GetMyIP()
	{
		String ip = TengXunBlog.GetLocalIpAddress();
		if(ip == null || ip.equals("")
				|| ip.startsWith("127") || ip.startsWith("192")
				|| ip.startsWith("255"))
		{
			ip = "8.8.8.8";
		}
		
		return(ip);
	}

	public String GetUID()
	{
		return(this.m_uid);
	}

	public String GetUKey()
	{
		return(this.m_ukey);
	}

	@Override
	public UserInfo GetUserInfo()
	{
		// Returns null and sets LAST_ERROR when the reply is empty, lacks data, or fails to parse;
		// a returned info carries this instance's blog type.
		UserInfo info = null;
		
		String str = "https://open.t.qq.com/api/user/info?"
				+"format=json"
				+"&oauth_consumer_key="+this.consumerKey
				+"&access_token="+this.GetAccessToken()
				+"&openid="+this.GetUID()
				+"&clientip=127.0.0.1"
				+"&oauth_version=2.a"
				+"&scope=all";

		String res = Tools.networkResponseToString(this.m_net.HttpGet(str));
		if(res != null && res.equals("") == false)
		{
			try
			{
				JSONTokener t = new JSONTokener(res);
				JSONObject j = (JSONObject)t.nextValue();
				
				if(j.has("data") == true)
				{
					JSONObject jdata = j.getJSONObject("data");
					
					info = new UserInfo();
					
					info.m_id = jdata.getString("openid");
					info.m_name = jdata.getString("name");
					info.m_nickname = jdata.getString("nick");
					info.m_headUrl = jdata.getString("head");
					if(info.m_headUrl != null && info.m_headUrl.equals("") == false)
					{
						info.m_headUrl += "/100";
					}					
					
					info.m_blogType = this.m_blogType;
				}
				else
				{
					int ret = j.getInt("ret");
					int errcode = j.getInt("errcode");
									
					this.LAST_ERROR = this.GetBlogState(ret, errcode);
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
				info = null;
				this.LAST_ERROR = 16386;
			}
		}
		else
		{
			this.LAST_ERROR = 16386;
		}
		
		return(info);
	}

	@Override
	public String SendMsg(String str, String picUrl, Float lon, Float lat)
	{
		String ret = null;
		
		// A null message is sent as the literal text test rather than rejected.
		if(str == null)
		{
			str = "test";
		}
		
		String url;
		// A picture is attached only if the path names an existing file. Otherwise the text-only
		// endpoint is used and picUrl is cleared, so no form part is built below.
		if(picUrl == null || new File(picUrl).exists() == false)
		{
			url = "https://open.t.qq.com/api/t/add";
			picUrl = null;
		}
		else
		{
			url = "https://open.t.qq.com/api/t/add_pic";
		}
		
		HashMap<String, String> p = new HashMap<String, String>();
		
		p.put("oauth_consumer_key", this.consumerKey);
		p.put("access_token", this.GetAccessToken());
		p.put("openid", this.GetUID());
		p.put("clientip", GetMyIP());
		p.put("oauth_version", "2.a");
		p.put("scope", "all");
		p.put("format", "json");
		
		
		// Line breaks are removed from the text only for picture posts.
		if(picUrl != null)
		{
			str = str.replace("\r", "").replace("\n", "");
		}
		p.put("content", str);
		
		// Coordinates are sent only when both are given.
		if(lon != null && lat != null)
		{
			p.put("longitude", lon.toString());
			p.put("latitude", lat.toString());
		}
		
		ArrayList<NetCore2.FormData> list = null;
		if(picUrl != null)
		{
			list = new ArrayList<NetCore2.FormData>();
			NetCore2.FormData data = new NetCore2.FormData();
			data.m_name = "pic";
			data.m_filename = NetCore2.GetSubFileName(picUrl);
			data.m_data = picUrl;
			list.add(data);
		}

		String res = Tools.networkResponseToString(this.m_net.HttpPost(url, p, list));
		if(res != null && res.equals("") == false)
		{
			try
			{
				JSONTokener t = new JSONTokener(res);
				JSONObject j = (JSONObject)t.nextValue();
				
				// Success returns the raw reply text. An error whose ret/errcode pair maps to
				// 12289 also returns the reply. Any other reply returns null with LAST_ERROR set.
				if(j.has("msg") == true)
				{
					if(j.getString("msg").equals("ok") == true)
					{
						ret = res;
					}
					else
					{
						int rc = j.getInt("ret");
						int ec = j.getInt("errcode");
						
						this.LAST_ERROR = this.GetBlogState(rc, ec);
						if(this.LAST_ERROR == 12289)
						{
							ret = res;
						}
					}
				}
				else
				{
					this.LAST_ERROR = 16386;
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
				this.LAST_ERROR = 16386;
			}
		}
		else
		{
			this.LAST_ERROR = 16386;
		}
		
		return(ret);
	}

	@Override
	public boolean SetCallbackParams(Bundle params)
	{
		boolean flg = false;
		
		if(params != null)
		{
			this.SetAccessToken(params.getString("access_token"));
			this.SetExpiresIn(params.getString("expires_in"));
			this.SetUID(params.getString("openid"));
			this.SetUKey(params.getString("openkey"));
			
			// An empty token is normalized to null and the call returns false; expiry, openid and
			// openkey have already been set from the bundle either way.
			if(this.m_accessToken == null || this.m_accessToken.equals("") == true)
			{
				this.m_accessToken = null;
			}
			else
			{
				this.m_expiresIn = params.getString("expires_in");
				flg = true;
			}
		}
		
		return(flg);
	}

	public void SetUID(String uid)
	{
		this.m_uid = uid;
	}

	public void SetUKey(String uKey)
	{
		this.m_ukey = uKey;
	}

	public interface BindQQCallback{
		void success(String accessToken, String expiresIn, String uid, String userName, String nickName);
		void fail();
	}

	/**
	 * Dismisses any binding dialog and drops the callback, so a result still pending from the
	 * worker thread notifies nobody.
	 */
	public void clear(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		bindQQCallback = null;
		System.gc();
	}
	
	public void onActivityResult(int requestCode, int resultCode, final Intent data, int reqTencent)
	{
		if(requestCode == reqTencent)
		{
			// Acts only on result code 12289 with _BLOG_TYPE_ 2, matching the type set in the
			// constructor; other results are ignored without calling the callback.
			if(resultCode == 12289)
			{
				int type = data.getIntExtra("_BLOG_TYPE_", 0);
				if(type == 2)
				{
					if (this.SetCallbackParams(data.getExtras())){
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						// Any earlier dialog is dismissed first, so at most one is held; the new
						// one cannot be cancelled by the user and closes only through the posted
						// result or clear().
						progressDialog = new ProgressDialog(m_context);
						progressDialog.setCancelable(false);
						progressDialog.setMessage("绑定中...");
						progressDialog.show();

						// new Handler() binds to the calling thread's Looper, so this must run on
						// a thread that has one, and the posted result runs back on that thread.
						final Handler handler = new Handler();
						// Fetch the user's profile off the UI thread, then report the binding result on it
						Thread th = new Thread(new Runnable() {
							@Override
							public void run() {
								UserInfo info = GetUserInfo();
								if (info != null){
									m_userName = info.m_name;
									m_userNickName = info.m_nickname;
								}
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (progressDialog != null) {
											progressDialog.dismiss();
											progressDialog = null;
										}
										// Success needs all five values non-empty and a registered
										// callback. If clear() ran meanwhile, the callback is
										// null, so only LAST_ERROR is set and nobody is told.
										if (m_accessToken != null && m_accessToken.length() > 0
												&& m_expiresIn != null && m_expiresIn.length() > 0
												&& m_uid != null && m_uid.length() > 0
												&& m_userName != null && m_userName.length() > 0
												&& m_userNickName != null && m_userNickName.length() > 0
												&& bindQQCallback != null){
											bindQQCallback.success(m_accessToken, m_expiresIn, m_uid, m_userName, m_userNickName);
										} else {
											LAST_ERROR = 16386;
											if (bindQQCallback != null) {
												bindQQCallback.fail();
											}
										}
									}
								});
							}
						});
						th.start();
					} else {
						LAST_ERROR = 16386;
						if (bindQQCallback != null) {
							bindQQCallback.fail();
						}
					}
				}
			}
		}
	}

	/**
	 * Only one callback is held; a new one replaces the previous.
	 */
	public void setBindQQCallback(BindQQCallback bindQQCallback) {
		this.bindQQCallback = null;
		this.bindQQCallback = bindQQCallback;
	}

	// Maps the Tencent API's ret/errcode pair to a blog state code
	protected int GetBlogState(int ret, int errorCode)
	{
		// Any pair not listed keeps 16386, the same code used for empty or unparsable replies. For
		// example, ret 4 with errcode 67 gives 20489, and both (0,0) and (4,12) give 12289.
		int state = 16386;
		
		if(ret == 1 && errorCode == 2)
		{
			state = 20484;
		}
		else if(ret == 1 && errorCode == 9)
		{
			state = 20482;
		}
		else if(ret == 1 && errorCode == 10)
		{
			state = 20481;
		}
		else if(ret == 4 && errorCode == 4)
		{
			state = 20485;
		}
		else if(ret == 4 && errorCode == 9)
		{
			state = 20486;
		}
		else if(ret == 4 && errorCode == 10)
		{
			state = 20487;
		}
		else if(ret == 4 && (errorCode == 13 || errorCode == 67))
		{
			state = 20489;
		}
		else if(ret == 4 && errorCode == 12)
		{
			state = 12289;
		}
		else if(ret == 3 && (errorCode == 34 || errorCode == 36
				|| errorCode == 37 || errorCode == 38 || errorCode == 40))
		{
			state = 20488;
		}
		else if(ret == 0 && errorCode == 0)
		{
			state = 12289;
		}
		
		return(state);
	}		
}
