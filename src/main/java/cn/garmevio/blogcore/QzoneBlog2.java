/*
 * Connects an Android app to QQ and Qzone in two ways: direct HTTPS calls to the graph.qq.com API
 * (user profile, photo upload, album listing and creation), and hand-offs to the installed QQ
 * client through the Tencent SDK (login, sharing to Qzone or QQ, public Qzone posts). Network
 * calls build URLs or form parameters from the consumer key, the access token and an open id that
 * getOpenid fetches once and caches in m_openId. Every SDK hand-off stores a fresh listener in the
 * shared uiListener field, and the host Activity must pass its results to onActivityResult so that
 * listener is called. Outcomes reach callers through LAST_ERROR, sendListener or bindCallback.
 */
package cn.garmevio.blogcore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import cn.garmevio.tianutils.NetCore2;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Qzone variant of BaseBlog; blog type 16 is set in the constructor and copied into every UserInfo
 * it builds.
 */
public class QzoneBlog2 extends	BaseBlog
{
	/**
	 * Status codes passed to SendQQorQzoneCompletelistener.sendComplete by every share listener in
	 * this class.
	 */
	public static final int SEND_SUCCESS = 1001;
	public static final int SEND_CANCEL = 1002;
	public static final int SEND_FAIL = 1003;

	public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
	/**
	 * Comma-separated permission list passed to tencent.login when binding; the browser authorize
	 * URL asks only for upload_pic.
	 */
	public static final String PERMISS_SCOPE = "get_simple_userinfo,get_user_info,list_album,add_album,upload_pic,add_topic";

	/**
	 * Used both to create the Tencent SDK instance and as oauth_consumer_key on every graph.qq.com
	 * request.
	 */
	private String consumerKey = BlogConfig.QZONE_CONSUMER_KEY;
	private String callbackUrl = BlogConfig.QZONE_CALLBACK_URL;

	private Tencent tencent;
	protected UserInfo userInfo;
	/**
	 * Cached by getOpenid and by a successful SDK login; while non-null, getOpenid returns it
	 * without a network call, whatever token is passed.
	 */
	protected String m_openId = null;

	protected	String m_nickName;
	protected	String m_expiresIn;
	
	private ProgressDialog progressDialog;
	/**
	 * When false, bindQzoneWithSDK shows no progress dialog, and none of the dismiss branches run.
	 */
	public boolean showDialog = true;
		
	/**
	 * Holds only the listener of the most recent SDK operation; onActivityResult forwards results
	 * to this field, so starting a new share or login replaces the one an earlier operation would
	 * have received.
	 */
	private IUiListener uiListener;
	private SendQQorQzoneCompletelistener sendListener;

	private BindQzoneCallback bindCallback;
	
	public QzoneBlog2(Context context)
	{
		super(context);
		m_blogType = 16;
		// The SDK instance is created once per object; clear() sets it to null.
		tencent = Tencent.createInstance(consumerKey, m_context);
	}

	@Override
	public String GetAuthorizeUrl()
	{
		// Implicit-grant URL: the token comes back in the redirect fragment, which DecodeUrl
		// reads. The redirect URI is appended without Encode, unlike the client id.
		return "https://openmobile.qq.com/oauth2.0/m_authorize?response_type=token&display=mobile&scope=upload_pic&client_id=" + Encode(consumerKey) + "&redirect_uri=" + callbackUrl;
	}

	@Override
	public UserInfo GetUserInfo()
	{
		// getOpenid runs before this request is sent, so the first call may make an extra HTTP GET
		// to fetch the open id.
		String url = "https://graph.qq.com/user/get_user_info?access_token=" + Encode(GetAccessToken()) + "&oauth_consumer_key=" + Encode(consumerKey) + "&openid=" + Encode(getOpenid(GetAccessToken()));
		
		String result = Tools.networkResponseToString(m_net.HttpGet(url));

		if(result != null && !result.equals(""))
		{
			try
			{
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject jo = (JSONObject) jsonParser.nextValue();

				// Any non-zero ret is mapped through GetBlogState into LAST_ERROR; a missing ret
				// key throws and falls to the generic error below.
				if(jo.getInt("ret") != 0)
				{
					LAST_ERROR = GetBlogState(jo.getInt("ret"));
					return null;
				}

				UserInfo info = new UserInfo();
				// The Qzone profile response gives no user id here, so m_id is left empty;
				// figureurl_2 and figureurl_qq_2 fill the two avatar fields.
				info.m_id = "";
				info.m_nickname = jo.getString("nickname");
				info.m_headUrl = jo.getString("figureurl_2");
				info.m_headUrl2 = jo.getString("figureurl_qq_2");
				info.m_blogType = m_blogType;

				return info;
			}
			catch(Throwable ex)
			{
				ex.printStackTrace();
			}
		}

		// Reached on an empty response, a non-object JSON value or a missing field.
		LAST_ERROR = 16386;
		return null;
	}

	public UserInfo getUserInfoInBlog() {
		return userInfo;
	}

	@Override
	public boolean SetCallbackParams(Bundle params)
	{
		// A null Bundle skips the update but still reports whether a token was stored earlier.
		if (params != null) {
			SetAccessToken(params.getString("access_token"));
			SetExpiresIn(params.getString("expires_in"));
		}
		if((m_accessToken != null && !m_accessToken.equals("")))
		{
			return true;
		}
		else
		{
			// An empty token is stored back as null, so later checks only need a null test.
			m_accessToken = null;
			return false;
		}
	}

	public Bundle DecodeUrl(String url)
	{
		// Only redirects that begin with the callback URL are parsed. For example, callbackUrl +
		// "#access_token=abc&expires_in=60" splits into two parts, and
		// "access_token=abc&expires_in=60" goes to DecodeParams.
		if(url != null && url.startsWith(callbackUrl))
		{
			String[] array = url.split("#");

			if(array.length >= 2)
			{
				return super.DecodeParams(array[1]);
			}
		}

		return null;
	}

	@Override
	public String SendMsg(String text, String imgPath, Float photoX, Float photoY)
	{
		// A null caption is replaced by the literal "test" before upload.
		if (text == null)
			text = "test";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oauth_consumer_key", Encode(consumerKey));
		params.put("access_token", Encode(GetAccessToken()));
		params.put("openid", Encode(getOpenid(GetAccessToken())));
		params.put("photodesc", text);

		// Coordinates are sent only when both are given; one alone is ignored.
		if(photoX != null && photoY != null) {
			params.put("x", photoX.toString());
			params.put("y", photoY.toString());
		}

		ArrayList<NetCore2.FormData> datas = null;
		// With no image path, no form part is attached and the POST carries only the text fields.
		if(imgPath != null)
		{
			datas = new ArrayList<NetCore2.FormData>();
			NetCore2.FormData data = new NetCore2.FormData();
			data.m_name = "picture";
			data.m_filename = NetCore2.GetSubFileName(imgPath);
			data.m_data = imgPath;
			datas.add(data);
		}

		String result = Tools.networkResponseToString(m_net.HttpPost("https://graph.qq.com/photo/upload_pic", params, datas));

		// Returns the raw JSON text on success rather than a parsed object; callers parse it
		// themselves.
		if(result != null && !result.equals(""))
		{	
			try
			{
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject jo = (JSONObject) jsonParser.nextValue();

				if(jo.getInt("ret") != 0)
				{
					LAST_ERROR = GetBlogState(jo.getInt("ret"));
					if(LAST_ERROR == 12289)
					{
						return result;
					}
					return null;
				}
				else
				{
					return result;
				}
			}
			catch (Throwable ex)
			{
				ex.printStackTrace();
			}
		}

		LAST_ERROR = 16386;
		return null;
	}
	
	public boolean checkQQClientInstall(){
		// Returns false when there is no context, rather than asking the package manager.
		if(m_context != null){
			return Tools.checkApkExist(m_context, QQ_PACKAGE_NAME);
		}
		return false;
	}
	
	public void setSendQQorQzoneCompletelistener(
			SendQQorQzoneCompletelistener listener) {
		sendListener = listener;
	}
	
	/**
	 * 分享文字图片链接
	 * @param text 文字
	 * @param imagePath 图片地址
	 * @param title
	 * @param url
	 * @return
	 */
	public boolean sendToQzone(String text,String imagePath,String title,String url){
		if(!Tools.checkApkExist(m_context, QQ_PACKAGE_NAME)){//判断是否已经安装了QQ
			LAST_ERROR = 20496;
			return false;
		}
		// The SDK share call needs an Activity, so a plain application context fails with 16386
		// before any Bundle is built.
		if(m_context instanceof Activity == false){
			LAST_ERROR = 16386;
			return false;
		}
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		// A title "Foo" becomes "来自Foo的分享"; a null or empty title becomes a single space.
		params.putString("title", (title != null && title.length() > 0) ? "来自"+title+"的分享" : " ");
		params.putString("summary", text);
		// With no link, the image path doubles as the target URL, so tapping the share opens the
		// image.
		if(url != null && url.length() > 0){
			params.putString("targetUrl", url);
		}else{
			params.putString("targetUrl", imagePath);
		}
		
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imagePath); 
		params.putStringArrayList("imageUrl", imageUrls);
		uiListener = null;
		uiListener = new IUiListener(){
			@Override
			public void onCancel() {
				
				if(sendListener!=null){
					sendListener.sendComplete(SEND_CANCEL);
				}
				
			}
			@Override
			public void onComplete(Object response) {
				int code = -1;
				// A missing or non-integer ret leaves code at -1, so the share is reported as
				// SEND_FAIL.
				JSONObject obj = (JSONObject) response;
				try {
					code = obj.getInt("ret");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (code == 0 && m_context!=null) {
					if(sendListener!=null){
						sendListener.sendComplete(SEND_SUCCESS);
					}
				} else {
					if(sendListener!=null){
						sendListener.sendComplete(SEND_FAIL);
					}
				}
			}
			@Override
			public void onError(UiError e) {
				if(m_context!=null){
					// SDK errors are shown to the user as a long toast before the listener is told
					// of the failure.
					String str = "errorMsg:"+e.errorMessage+"errorDetail:"+e.errorDetail;
					Toast.makeText(m_context.getApplicationContext(), str, Toast.LENGTH_LONG).show();
				}
				if(sendListener!=null){
					sendListener.sendComplete(SEND_FAIL);
				}
			}};
			tencent.shareToQzone((Activity)m_context,params,uiListener);
		return true;
	}

	
	
	
	/**
	 * 分享链接
	 * @param text 文字
	 * @param imagePath 图片地址
	 * @param url
	 * @param title
	 * @return
	 */
	public boolean sendToQzone2(String text,String imagePath,String title,String url){
		if(!Tools.checkApkExist(m_context, QQ_PACKAGE_NAME)){//判断是否已经安装了QQ
			LAST_ERROR = 20496;
			return false;
		}
		
		if(url==null||url.length()<=0){
			LAST_ERROR = 20501;
			return false;
		}
		
		
		if(m_context instanceof Activity == false){
			LAST_ERROR = 16386;
			return false;
		}
		if(title==null||title.length()<=0){
			title = " ";
		}
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", text);
		params.putString("targetUrl",url);
		
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imagePath); 
		params.putStringArrayList("imageUrl", imageUrls);
		uiListener = null;
		uiListener = new IUiListener(){
			@Override
			public void onCancel() {
				
				if(sendListener!=null){
					sendListener.sendComplete(SEND_CANCEL);
				}
				
			}
			@Override
			public void onComplete(Object response) {
				int code = -1;
				JSONObject obj = (JSONObject) response;
				try {
					code = obj.getInt("ret");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (code == 0 && m_context!=null) {
					if(sendListener!=null){
						sendListener.sendComplete(SEND_SUCCESS);
					}
				} else {
					if(sendListener!=null){
						sendListener.sendComplete(SEND_FAIL);
					}
				}
			}
			@Override
			public void onError(UiError e) {
				if(m_context!=null){
					String str = "errorMsg:"+e.errorMessage+"errorDetail:"+e.errorDetail;
					Toast.makeText(m_context.getApplicationContext(), str, Toast.LENGTH_LONG).show();
				}
				if(sendListener!=null){
					sendListener.sendComplete(SEND_FAIL);
				}
			}};
			tencent.shareToQzone((Activity)m_context,params,uiListener);
		return true;
	}
	
	/***
	 * 发送到公开空间
	 * @param type 0文字，1图片，2视频
	 * @param uri 如果是type=0的话，则是文字。如果是type=1或者是2，则为图片地址或视频地址
	 */
	public boolean sendToPublicQzone(int type,String uri){
		if(!Tools.checkApkExist(m_context, QQ_PACKAGE_NAME)){//判断是否已经安装了QQ
			LAST_ERROR = 20496;
			return false;
		}
		if(uri==null||uri.length()<=0){
			LAST_ERROR = 20483;
			return false;
		}
		if(m_context instanceof Activity == false){
			LAST_ERROR = 16386;
			return false;
		}
		Bundle params = new Bundle();
		// Any type other than 0, 1 or 2 matches no case, so an empty Bundle is still published.
		switch(type){
			case 0:
				params.putInt("req_type", 3);
				params.putString("summary", uri);
				break;
			case 1:
				File image = new File(uri);
				if(!image.exists()){
					LAST_ERROR = 20500;
					return false;
				}else{
					params.putInt("req_type", 3);
					ArrayList<String> imagePaths = new ArrayList<String>();
					imagePaths.add(uri); 
					params.putStringArrayList("imageUrl", imagePaths);
				}
				break;
			case 2:
				File video = new File(uri);
				if(!video.exists()){
					LAST_ERROR = 20502;
					return false;
				}else{
					// Video posts use request type 4; text and image posts both use type 3.
					params.putInt("req_type", 4);
					params.putString("videoPath", uri);
				}
				break;
		}
		uiListener=null;
		uiListener = new IUiListener(){
			@Override
			public void onCancel() {
				
				if(sendListener!=null){
					sendListener.sendComplete(SEND_CANCEL);
				}
				
			}
			@Override
			public void onComplete(Object response) {
				int code = -1;
				JSONObject obj = (JSONObject) response;
				try {
					code = obj.getInt("ret");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (code == 0 && m_context!=null) {
					if(sendListener!=null){
						sendListener.sendComplete(SEND_SUCCESS);
					}
				} else {
					if(sendListener!=null){
						sendListener.sendComplete(SEND_FAIL);
					}
				}
			}
			@Override
			public void onError(UiError e) {
				if(m_context!=null){
					String str = "errorMsg:"+e.errorMessage+"errorDetail:"+e.errorDetail;
					Toast.makeText(m_context.getApplicationContext(), str, Toast.LENGTH_LONG).show();
				}
				if(sendListener!=null){
					sendListener.sendComplete(SEND_FAIL);
				}
			}};
			tencent.publishToQzone((Activity)m_context,params,uiListener);
		return true;
	}
	
	
		/***直接分享到QQ*/
	public boolean sendToQQ(String uri){
		if(!Tools.checkApkExist(m_context, QQ_PACKAGE_NAME)){//判断是否已经安装了QQ
			LAST_ERROR = 20496;
			return false;
		}
		if(uri==null||uri.length()<0){
			LAST_ERROR = 20500;
			return false;
		}else{
			File image = new File(uri);
			if(!image.exists()){
				LAST_ERROR = 20500;
				return false;
			}
		}
		if(m_context instanceof Activity == false){
			LAST_ERROR = 16386;
			return false;
		}
		Bundle params = new Bundle();
		// Request type 5 with imageLocalUrl, so only a file path is sent, with no title or link.
		params.putInt("req_type", 5);
		params.putString("imageLocalUrl", uri);
		uiListener=null;
		uiListener = new IUiListener(){
			@Override
			public void onCancel() {
				
				if(sendListener!=null){
					sendListener.sendComplete(SEND_CANCEL);
				}
				
			}
			@Override
			public void onComplete(Object response) {
				int code = -1;
				JSONObject obj = (JSONObject) response;
				try {
					code = obj.getInt("ret");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (code == 0 && m_context!=null) {
					if(sendListener!=null){
						sendListener.sendComplete(SEND_SUCCESS);
					}
				} else {
					if(sendListener!=null){
						sendListener.sendComplete(SEND_FAIL);
					}
				}
			}
			@Override
			public void onError(UiError e) {
				if(m_context!=null){
					String str = "errorMsg:"+e.errorMessage+"errorDetail:"+e.errorDetail;
					Toast.makeText(m_context.getApplicationContext(), str, Toast.LENGTH_LONG).show();
				}
				if(sendListener!=null){
					sendListener.sendComplete(SEND_FAIL);
				}
			}};
			tencent.shareToQQ((Activity)m_context,params,uiListener);
		return true;
	}
	
	/**
	 * 直接分享链接
	 * @return
	 */
	public boolean sendUrlToQQ(String imagePath,String name,String summary,String url){
		if(!Tools.checkApkExist(m_context, QQ_PACKAGE_NAME)){//判断是否已经安装了QQ
			LAST_ERROR = 20496;
			return false;
		}
		if(m_context instanceof Activity == false){
			LAST_ERROR = 16386;
			return false;
		}
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", name);
		params.putString("summary", summary);
		params.putString("targetUrl", url);

		if(imagePath != null && imagePath.length() > 0){
			if(imagePath.startsWith("http")){
				params.putString("imageUrl", imagePath);
			}else {
				params.putString("imageLocalUrl",imagePath);
			}
		}
		uiListener=null;
		uiListener = new IUiListener(){
			@Override
			public void onCancel() {
				
				if(sendListener!=null){
					sendListener.sendComplete(SEND_CANCEL);
				}
				
			}
			@Override
			public void onComplete(Object response) {
				int code = -1;
				JSONObject obj = (JSONObject) response;
				try {
					code = obj.getInt("ret");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (code == 0 && m_context!=null) {
					if(sendListener!=null){
						sendListener.sendComplete(SEND_SUCCESS);
					}
				} else {
					if(sendListener!=null){
						sendListener.sendComplete(SEND_FAIL);
					}
				}
			}
			@Override
			public void onError(UiError e) {
				if(m_context!=null){
					String str = "errorMsg:"+e.errorMessage+"errorDetail:"+e.errorDetail;
					Toast.makeText(m_context.getApplicationContext(), str, Toast.LENGTH_LONG).show();
				}
				if(sendListener!=null){
					sendListener.sendComplete(SEND_FAIL);
				}
			}};
			tencent.shareToQQ((Activity)m_context,params,uiListener);
			return true;
	}
	
	
	
	
	/** 上传一张图片*/
	public String uploadBitmap(String imagePath,String albumid){
		String text = "upload";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oauth_consumer_key", Encode(consumerKey));
		params.put("access_token", Encode(GetAccessToken()));
		params.put("openid", Encode(getOpenid(GetAccessToken())));
		params.put("photodesc", text);

		if(albumid != null && albumid.length() > 0){
			// Without an album id the request omits the field, and the photo goes wherever the
			// server places uploads without one.
			params.put("albumid", albumid);
		}

		ArrayList<NetCore2.FormData> datas = null;
		if(imagePath != null)
		{
			datas = new ArrayList<NetCore2.FormData>();
			NetCore2.FormData data = new NetCore2.FormData();
			data.m_name = "picture";
			data.m_filename = NetCore2.GetSubFileName(imagePath);
			data.m_data = imagePath;
			datas.add(data);
		}

		String result = Tools.networkResponseToString(m_net.HttpPost("https://graph.qq.com/photo/upload_pic", params, datas));

		if(result != null && !result.equals(""))
		{	
			try
			{
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject jo = (JSONObject) jsonParser.nextValue();

				if(jo.getInt("ret") != 0)
				{
					LAST_ERROR = GetBlogState(jo.getInt("ret"));
					if(LAST_ERROR == 12289)
					{
						return result;
					}
					return null;
				}
				else
				{
					return result;
				}
			}
			catch (Throwable ex)
			{
				ex.printStackTrace();
			}
		}

		LAST_ERROR = 16386;
		return null;
	}

	 /**创建相册*/
	  public String creatQzoneAlbum(String albumName,String accessToken,String consumer_key,String openid) throws JSONException{
		  String albumid = null;
		  String albums = getQzoneAlbumList(accessToken,consumer_key,openid);
		  if(albums==null){
			  return albumid;
		  }else{
			 // A list response without an "album" array makes parseAlbumList throw, and the
			 // JSONException leaves this method.
			 ArrayList<Album> albumList = parseAlbumList(albums);
			 for(int i=0;i<albumList.size();i++){
				 Album album = albumList.get(i);
				 if(album.name.equalsIgnoreCase(albumName)){
					 albumid = album.albumid;
					 break;
				 }
			 }
			 
			 if(albumid==null){
				 String tempResult = creatAlbum(albumName,accessToken,consumer_key,openid);
				 if(tempResult == null){
					 return albumid;
				 }
				 // A creation reply that is not valid JSON throws here, outside the try, so only a
				 // missing albumid key is caught.
				 JSONObject obj = new JSONObject(tempResult) ;
				 try{
					 albumid = obj.getString("albumid");
				  } catch(Exception e){
					  e.printStackTrace();
				  }
			 }
			 
		  }
		  return albumid;
	  }
	
	  
	  /**解析相册*/
	  public ArrayList<Album> parseAlbumList(String result) throws JSONException{
		  	 // Reads albumid, name, picnum and priv from each entry; priv goes into the type
		  	 // field. Any missing key throws JSONException for the whole list.
		  	 ArrayList<Album> albums = new ArrayList<Album>();
			 JSONObject obj = new JSONObject(result);
			 JSONArray array = obj.getJSONArray("album");
			 for(int i=0;i<array.length();i++){
			    JSONObject object = array.getJSONObject(i);
			    Album album = new Album();
			    album.albumid = object.getString("albumid");
			    album.name = object.getString("name");
			    album.picnum = object.getString("picnum");
			    album.type = object.getString("priv");
			    albums.add(album);
			 }
		return albums;
	  }
	  
	  /**获取相册列表*/
	  public String getQzoneAlbumList(String accessToken,String consumer_key,String openid){
		  String url = "https://graph.qq.com/photo/list_album" + "?access_token=" + Encode(accessToken) +
		  "&oauth_consumer_key=" + Encode(consumer_key) + "&openid=" + Encode(openid) + "&format=json";
		  // Returns the raw response text; parsing is left to parseAlbumList.
		  return Tools.networkResponseToString(m_net.HttpGet(url));
	  }
	  
	  /**创建相册*/
	  public String creatAlbum(String albumName,String accessToken,String consumer_key,String openid){
		  HashMap<String, String> params = new HashMap<String, String>();
		  params.put("oauth_consumer_key", Encode(consumer_key));
		  params.put("access_token", Encode(accessToken));
		  params.put("openid", Encode(openid));
		  params.put("format", "json");
		  params.put("albumname", albumName);
		  params.put("albumdesc", "来自"+albumName);
		  // Albums are created with priv "1" and a description of "来自" followed by the album name.
		  params.put("priv", "1");
		  return Tools.networkResponseToString(m_net.HttpPost("https://graph.qq.com/photo/add_album", params, null));  
	  }
	
	@Override
	public IdolInfos GetIdolList(int page, int offset) {
		// Following lists are not available for this service, so this always returns null.
		return null;
	}
	
	protected String getOpenid(String accessToken){
		// The lookup runs only while no open id is cached, so later calls cost no request.
		if(m_openId == null){
			String url = "https://graph.qq.com/oauth2.0/me?access_token=" + Encode(accessToken);

			String result = Tools.networkResponseToString(m_net.HttpGet(url));

			// Cleared before parsing so a failed lookup leaves no stale value and the next call
			// retries.
			m_openId = null;
			if(result != null && result.length() > 0) // 去掉首尾多余的符号，并转换成JSONObject
			{
				// The /me endpoint wraps its JSON in a function call, so the text between the
				// first '(' and the last ')' is parsed. For "callback( {"openid":"X"} );" that
				// gives the object text holding openid X.
				int co = result.indexOf('(');
				int cc = result.lastIndexOf(')');

				if(result.length() > 13 && co >= 0 && cc > 0)
				{
					result = result.substring(co + 1, cc);

					try
					{
						JSONTokener jsonParser = new JSONTokener(result);
						JSONObject jo = (JSONObject) jsonParser.nextValue();

						// Any ret field means an error reply, since a successful /me reply carries
						// the open id instead.
						if(jo.has("ret")) // 返回错误
						{
							LAST_ERROR = GetBlogState(jo.getInt("ret"));
							return null;
						}
						
						m_openId = jo.getString("openid");
						return m_openId;

					}
					catch(Throwable ex)
					{
						ex.printStackTrace();
					}
				}
			}

			// Set on every failed path except an explicit ret error, which already set its own
			// code above.
			LAST_ERROR = 16386;
		}
		return m_openId;
	}
	
	public void setOpenId(String openId){
		m_openId = openId;
	}
	
	protected int GetBlogState(int res)
	{
		// Server codes -23 and 100007, 100013 to 100016 map to 20488; every other code, including
		// unknown ones, maps to 16386.
		switch(res)
		{
			case -23:
			case 100007:
			case 100013:
			case 100014:
			case 100015:
			case 100016:
			{
				return 20488;
			}
		}

		return 16386;
	}
	
	public void bindQzoneWithSDK(BindQzoneCallback bindQzoneWithSDK_CallBack) {
		// Same as the two-argument form with the default progress text.
		bindQzoneWithSDK("绑定QQ空间中...", bindQzoneWithSDK_CallBack);
	}
	
	public void bindQzoneWithSDK(String text,BindQzoneCallback bindQzoneWithSDK_CallBack) {
		// The callback is stored before any check, so even early failures report through it and
		// onActivityResult can reach it.
		bindCallback = bindQzoneWithSDK_CallBack;
		if(!Tools.checkApkExist(m_context, QQ_PACKAGE_NAME)){//判断是否已经安装了QQ
			LAST_ERROR = 20496;
			if(bindCallback != null) bindCallback.fail();
			return;
		}
		if(m_context instanceof Activity == false){
			LAST_ERROR = 16386;
			if(bindCallback != null) bindCallback.fail();
			return;
		}
		if(tencent != null){
			//弹一个对话框
			if(showDialog){
				// Dismisses a dialog left open by an earlier bind so that only one is shown at a
				// time.
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				progressDialog = ProgressDialog.show(m_context, "", text);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			
			uiListener = null;
	  		uiListener = new IUiListener() {
	              @Override
	              public void onCancel() {
	            	  
	            	  if(showDialog && progressDialog != null){
	  					progressDialog.dismiss();
	  					progressDialog = null;
	  				  }

	              	  LAST_ERROR = 20497;
	            	  
	            	  if(bindCallback != null) bindCallback.fail();
	              }

				@Override
				public void onComplete(final Object response) {
					// 结果回调到当前线程，取用户信息在子线程里进行
					final Handler handler = new Handler();
					new Thread() {

						@Override
						public void run() {

							try {
								
								// Prefers the session held by the SDK when token, open id and a
								// positive expiry are all present; otherwise reads the same three
								// values from the login response JSON.
								if (tencent.getAccessToken() != null
										&& tencent.getAccessToken().length() > 0
										&& tencent.getOpenId() != null
										&& tencent.getOpenId().length() > 0
										&& tencent.getExpiresIn() > 0) {

									m_accessToken = tencent.getAccessToken();
									m_expiresIn = tencent.getExpiresIn() + "";
									m_openId = tencent.getOpenId();

								} else {
									JSONObject jsonobject = (JSONObject) response;
									m_accessToken = jsonobject
											.getString("access_token");
									m_expiresIn = jsonobject
											.getString("expires_in");
									m_openId = jsonobject
											.getString("openid");

								}
								
								// Network call made on this worker thread; it reuses the open id
								// just stored, so getOpenid makes no extra request.
								userInfo = GetUserInfo();
								
								if(userInfo != null) {
									m_nickName = userInfo.m_nickname;
								} else {
									// A failed profile fetch still lets binding succeed, with the
									// placeholder nickname "qzone".
									m_nickName = "qzone";
								}

								handler.post(new Runnable() {

									@Override
									public void run() {
										// Success needs all four values non-empty and a callback;
										// the SDK session is then updated with the open id and
										// token before the callback runs.
										if(m_accessToken != null && m_accessToken.length() > 0
												&& m_expiresIn != null
												&& m_expiresIn.length() > 0
												&& m_openId != null
												&& m_openId.length() > 0
												&& m_nickName != null
												&& m_nickName.length() > 0
												&& bindCallback != null) {
											tencent.setOpenId(m_openId);  
											tencent.setAccessToken(m_accessToken, "" + m_expiresIn);
											
											bindCallback.success(m_accessToken, m_expiresIn, m_openId, m_nickName);
											return;
										}

										LAST_ERROR = 16386;
										if(bindCallback != null) bindCallback.fail();
									}
								});
								
							} catch (JSONException e) {
								e.printStackTrace();
							}catch(Exception ex){
								ex.printStackTrace();
							}finally{
								
								// Runs whether or not parsing threw; a JSONException here means no
								// success or fail callback is ever made.
								if(showDialog && progressDialog != null){
									progressDialog.dismiss();
									progressDialog = null;	
								}
							}
						}
						
					}.start();
					
				}

				@Override
				public void onError(UiError e) {
					if(showDialog && progressDialog != null){
						progressDialog.dismiss();
						progressDialog = null;	
					}
					LAST_ERROR = 16386;
					if(bindCallback != null) bindCallback.fail();
				}
	         };  
		  
	         // Hands control to the QQ client; the listener is only called once the host Activity
	         // passes the result to onActivityResult.
	         tencent.login((Activity) m_context, PERMISS_SCOPE, uiListener);
	       }else{
				// Reached after clear() has set tencent to null.
				LAST_ERROR = 16386;
				if(bindCallback != null) bindCallback.fail();
	       }
	}
		
	/**
	 * Drops the SDK instance and both callbacks; after this, binding reports failure and no
	 * listener receives results.
	 */
	public void clear() {
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		tencent = null;
		bindCallback = null;
		sendListener = null;
		
		System.gc();
	}
	
	/***
     * 打开手机QQ
     */
	public void openQQ(){
		// getLaunchIntentForPackage gives null when QQ is not installed, in which case nothing is
		// started.
		PackageManager packageManager = m_context.getPackageManager(); 
		Intent it = new Intent();  
		try {
			it = packageManager.getLaunchIntentForPackage(QzoneBlog2.QQ_PACKAGE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(it != null){
			m_context.startActivity(it);
		}
	}
	
	 /**
	  * Must be called from the host Activity's onActivityResult. A null data Intent reports
	  * failure to both the send and bind callbacks before the result is forwarded.
	  */
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
		 	if(data == null){
		 		if(sendListener!=null){
		 			sendListener.sendComplete(SEND_FAIL);
		 		}
		 	}
		 	if (data == null) {
    			if (bindCallback != null)
    				bindCallback.fail();
		    }
	        // Only these three request codes are forwarded to the SDK; other results are ignored
	        // apart from the null-data handling above.
	        if (requestCode == 10103
	                || requestCode == 10104
	                || requestCode == 11101) {
	            Tencent.onActivityResultData(requestCode, resultCode, data,uiListener);
	        }
	    } 
	
	 /**
	  * Album entry built by parseAlbumList; all fields are kept as strings exactly as returned.
	  */
	 public class Album{
		  public  String albumid;
		  public  String name;
		  public  String picnum;
		  public  String type;
	  }
	 
	 /**
	  * Receives one of SEND_SUCCESS, SEND_CANCEL or SEND_FAIL for each share started through the
	  * SDK.
	  */
	 public interface SendQQorQzoneCompletelistener{
		 public void sendComplete(int state);
	 }
	 
	 public interface SendQzoneListener{
		 public void uploadSuccess();
		 public void uploadFail();
	 }
	 
	 public interface BindQzoneCallback {
		/**
		 * Called on the posting thread with the token, expiry in seconds as text, open id and
		 * nickname.
		 */
		public void success(String accessToken, String expiresIn, String openId, String nickName);
		public void fail();
	 }
	 
	public void SendMsgWithSDK(String albumId, String imgPath, String albumName, String text, SendQzoneListener sendQzoneWithSDK_CallBack)	
	{
		// Posts the image through sendToPublicQzone as type 1; the album and text arguments are
		// not used, and the result comes through sendListener.
		sendToPublicQzone(1, imgPath);
	}
	
	public void SendMsgWithSDK(String text, String imgPath, String albumName, String title, String url, SendQzoneListener sendQzoneWithSDK_CallBack)	
	{
		// Forwards to sendToQzone; the boolean result is dropped, so callers read LAST_ERROR or
		// wait for sendListener.
		sendToQzone(text,imgPath,title,url);
	}

	public void SendMsgWithSDK2(String text, String imgPath, String albumName, String title, String url, SendQzoneListener sendQzoneWithSDK_CallBack)	
	{
		// Same forwarding as the overload above.
		sendToQzone(text,imgPath,title,url);
	}
	
	public void showErrorMessageToast(Context context,int errorCode){
		if(context == null){
			return;
		}
		// Only these six codes show a toast; any other code, such as 16386, shows nothing.
		switch(errorCode){
			case 20496:
				Toast.makeText(context.getApplicationContext(), "还没有安装手机QQ，需要安装后才能分享。", Toast.LENGTH_LONG).show();
				break;
			case 20500:
				Toast.makeText(context.getApplicationContext(), "图片不存在，请检查图片路径。", Toast.LENGTH_LONG).show();
				break;
			case 20501:
				Toast.makeText(context.getApplicationContext(), "URL地址出现问题。", Toast.LENGTH_LONG).show();
				break;
			case 20499:
				Toast.makeText(context.getApplicationContext(), "缩略图出现问题。", Toast.LENGTH_LONG).show();
				break;
			case 20502:
				Toast.makeText(context.getApplicationContext(), "视频不存在，请检查视频路径。", Toast.LENGTH_LONG).show();
				break;
			case 20483:
				Toast.makeText(context.getApplicationContext(), "内容不能为空。", Toast.LENGTH_LONG).show();
				break;
		}
	}
}
