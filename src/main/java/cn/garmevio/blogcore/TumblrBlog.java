/*
 * Drives the Tumblr OAuth 1.0a sign-in and a few API calls. GetAuthorizeUrl(Handler) fetches a
 * request token on a background thread and posts the authorize URL; onActivityResult then takes
 * the verifier, and GetUserInfo swaps request token plus verifier for an access token before
 * reading the user's name and blog host. State is shared through m_request_token,
 * m_oauth_verifier, m_accessToken, m_accessTokenSecret, m_base_hostname and m_userName, so the
 * authorize step must finish before the result is handled. Each API method first calls
 * InitAccessTokenAndAccessSecret, which skips the network once both access values are set.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.tianutils.NetCore2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TumblrBlog extends BaseBlog {

    protected String m_base_hostname;

    private String consumerKey = BlogConfig.TUMBLR_CONSUMER_KEY;
    private String consumerSecret = BlogConfig.TUMBLR_CONSUMER_SECRET;
    private String callbackUrl = BlogConfig.TUMBLR_CALLBACK_URL;
    protected OAuthToken m_request_token = null;
    protected String m_accessTokenSecret = null;
    protected String m_oauth_verifier = null;
    protected String m_userName;

    public static final int MSG_CALLBACK = 1;
    private ProgressDialog progressDialog;
    private BindTumblrCallback bindCallback;


    public TumblrBlog(Context context){
        super(context);
        // 128 is the value onActivityResult requires in the "_BLOG_TYPE_" extra, and it is copied
        // into every UserInfo built here.
        m_blogType = 128;
    }

    public void clear() {

        // Dismissing the dialog and dropping the callback means a bind thread that finishes after
        // clear() shows nothing and reaches no callback; System.gc() is only a request to the VM.
        if(progressDialog !=null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        bindCallback = null;
        System.gc();
    }

    @Override
    public String GetAuthorizeUrl() {
        // Getting a request token needs a network call, so this form has no URL to give; the
        // Handler overload does the work off the calling thread.
        return null;
    }

    public void GetAuthorizeUrl(final Handler handler) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the request-token call returns nothing, m_request_token keeps whatever an
                // earlier call stored, and the URL below is built from that value.
                InitRequestToken();
                String url = null;
                if(m_request_token != null)
                {
                    url = "https://www.tumblr.com/oauth/authorize?oauth_token=" + m_request_token.m_token+"&relogin=true";
                }

                // The Handler gets what == MSG_CALLBACK with obj holding the URL, or null when no
                // request token exists.
                Message msg = new Message();
                msg.what = MSG_CALLBACK;
                msg.obj = url;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public boolean SetCallbackParams(Bundle args) {

        // The verifier is stored even when null; success here depends only on the request token
        // having a non-empty token string.
        m_oauth_verifier = args.getString("oauth_verifier");
        if(m_request_token.m_token == null || m_request_token.m_token.equals(""))
        {
            m_request_token.m_token = null;
            return false;
        }

        return true;
    }

    public Bundle DecodeUrl(String url) {
        Bundle params = null;
        // Only URLs that start with the configured callback are decoded; for
        // "callback?oauth_token=a&oauth_verifier=b" the text after the first '?' goes to
        // DecodeParams, and anything after a second '?' is dropped.
        if(url != null && url.startsWith(callbackUrl))
        {
            String[] array = url.split("\\?");
            if(array.length >= 2)
            {
                params = BaseBlog.DecodeParams(array[1]);
            }
        }

        return params;
    }

    public int GetBlogState(int stateCode) {
        // The default covers every code not listed, for example 404 gives 16386; 12289 is also the
        // resultCode onActivityResult treats as success.
        int state = 16386;
        //200 201 301表示授权成功
        if(stateCode == 200 || stateCode == 201 || stateCode == 301){
            state = 12289;
        }else if(stateCode == 429){
            state = 20487;
        }else if(stateCode == 400 || stateCode == 401){
            state = 20488;
        }
        return state;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, int requestOauthCode) {
        // All three checks must pass (matching request code, resultCode 12289, blog type 128); any
        // other result is ignored without touching the callback.
        if(requestCode == requestOauthCode){
            if(resultCode == 12289){
                int type = data.getIntExtra("_BLOG_TYPE_", 0);
                if(type == 128){
                    if(SetCallbackParams(data.getExtras())){
                        if(progressDialog != null){
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        // An earlier dialog is dismissed first so only one progress dialog is
                        // open; it is not cancelable, so it stays up until the posted runnable
                        // closes it.
                        progressDialog = new ProgressDialog(m_context);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("绑定中...");
                        progressDialog.show();

                        // The Handler binds to the thread calling onActivityResult, so that thread
                        // needs a Looper, and the dialog and callback are touched there rather
                        // than on the worker.
                        final Handler handler = new Handler();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // GetUserInfo also runs the access-token exchange and sets
                                // m_base_hostname, so the four values checked below all come from
                                // this one call.
                                UserInfo info = GetUserInfo();
                                if(info!=null){
                                    m_userName = info.m_nickname;
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(progressDialog != null){
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                        // Success needs all four strings non-empty and a callback
                                        // set; any gap records 16386 in LAST_ERROR and calls
                                        // fail() when a callback exists.
                                        if(m_accessToken != null && m_accessToken.length()>0 &&
                                                m_accessTokenSecret !=null && m_accessTokenSecret.length()>0 &&
                                                m_base_hostname != null && m_base_hostname.length() >0 &&
                                                m_userName != null && m_userName.length()>0 &&
                                                bindCallback != null
                                        )
                                        {
                                            bindCallback.success(m_accessToken,m_accessTokenSecret,m_base_hostname,m_userName);
                                        }else{
                                            LAST_ERROR = 16386;
                                            if(bindCallback != null){
                                                bindCallback.fail();
                                            }
                                        }
                                    }
                                });
                            }
                        }).start();

                    }else{
                        LAST_ERROR = 16386;
                        if(bindCallback != null){
                            bindCallback.fail();
                        }
                    }
                }
            }
        }
    }

    public static interface BindTumblrCallback{
        void success(String accessToken,String accessTokenSecret,String base_hostname,String username);
        void fail();
    }

    public void setBindTumblrCallback(BindTumblrCallback callback){
        // Setting null first and then assigning ends in the same state as the assignment alone.
        this.bindCallback = null;
        this.bindCallback = callback;
    }


    @Override
    public UserInfo GetUserInfo() {
        // The access token is exchanged first because the user/info request below is signed with
        // it.
        InitAccessTokenAndAccessSecret();
        //1.生成oauth参数
        ArrayList<BlogNameValuePair> oauthParams = GetOauthParams("GET", "https://api.tumblr.com/v2/user/info", consumerKey, consumerSecret, new BaseBlog.OAuthToken(m_accessToken,m_accessTokenSecret), null);

        //2.添加oauth_signature生成get请求的连接
        String url = "https://api.tumblr.com/v2/user/info";
        // Values from GetOauthParams are passed through Encode2 before they are appended, as in
        // the POST calls.
        url += "?";
        for( int i = 0; i < oauthParams.size(); i++)
        {
            // Every name/value pair GetOauthParams returns, the signature included, goes into the
            // query string, joined with '&' and no leading separator.
            if(i > 0) url += "&";
            url += oauthParams.get(i).getName() + "=" + Encode2(oauthParams.get(i).getValue());
        }

        //3.以get方式请求数据
        String content = Tools.networkResponseToString(m_net.HttpGet(url));
        // A null or empty body returns null without changing LAST_ERROR.
        if(content != null && !content.equals(""))
        {
            try{

                JSONTokener jsonTokener = new JSONTokener(content);
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                //4.返回数据的状态为200则执行后续操作 否则返回
                if(getStatus(jsonObject) != 200){
                    // getStatus gives 0 when "meta" or "status" is missing, so LAST_ERROR can be
                    // set to 0 here.
                    LAST_ERROR = getStatus(jsonObject);
                    return null;
                }

                JSONObject userJson = jsonObject.getJSONObject("response").getJSONObject("user");

                UserInfo userInfo = new UserInfo();
                userInfo.m_nickname = userJson.getString("name");
                // The host is derived from the name, e.g. "alice" becomes "alice.tumblr.com";
                // SendMsg later builds its post URL from it.
                setBase_hostname(userJson.getString("name")+".tumblr.com");
                // The avatar takes a second HTTP request; if it fails the UserInfo is still
                // returned, with a null head URL.
                userInfo.m_headUrl = getAvatar(userJson.getString("name")+".tumblr.com");
                userInfo.m_blogType = m_blogType;

                return userInfo;

            }catch (Throwable t){
                t.printStackTrace();
            }


        }
        return null;
    }

    @Override
    public IdolInfos GetIdolList(int currentIndex, int total) {
        InitAccessTokenAndAccessSecret();
        //1.生成oauth参数
        ArrayList<BaseBlog.BlogNameValuePair> params = new ArrayList<BaseBlog.BlogNameValuePair>();
        // The paging values are signed as request parameters; for currentIndex 20 and total 10
        // they are limit=10 and offset=20.
        params.add(new BaseBlog.BlogNameValuePair("limit",String.valueOf(total)));
        params.add(new BaseBlog.BlogNameValuePair("offset",String.valueOf(currentIndex)));

        ArrayList<BaseBlog.BlogNameValuePair> oauthParams = BaseBlog.GetOauthParams("GET", "https://api.tumblr.com/v2/user/following", consumerKey, consumerSecret, new BaseBlog.OAuthToken(m_accessToken, m_accessTokenSecret), params);

        //2.生成Get请求的URL
        String url = "https://api.tumblr.com/v2/user/following";
        url += "?";
        // The query string is built only from the list GetOauthParams returns, the same way as in
        // GetUserInfo.
        for (int i = 0; i < oauthParams.size(); i++) {
            if (i > 0) url += "&";
            url += oauthParams.get(i).getName() + "=" + Encode2(oauthParams.get(i).getValue());
        }

        //3.以get方式请求数据
        String content = Tools.networkResponseToString(m_net.HttpGet(url));
        if (content != null && !content.equals("")) {
            try {
                JSONTokener jsonParser = new JSONTokener(content);
                JSONObject response = (JSONObject) jsonParser.nextValue();
                if (getStatus(response) != 200) {
                    LAST_ERROR = getStatus(response);
                    return null;
                }
                IdolInfos infos = new IdolInfos();
                // m_total holds the requested page size, not a count read from the response.
                infos.m_total = total;
                infos.m_currentIndex = currentIndex;
                infos.m_infos = new ArrayList<UserInfo>();
                JSONObject jobj = response.getJSONObject("response");
                JSONArray array = jobj.getJSONArray("blogs");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jArray = array.getJSONObject(i);
                    UserInfo userInfo = new UserInfo();
                    userInfo.m_nickname = jArray.getString("name");
                    userInfo.m_blogType = m_blogType;
                    // Each followed blog costs one more avatar request, so a page of n blogs makes
                    // n + 1 HTTP calls.
                    userInfo.m_headUrl = getAvatar(jArray.getString("name") + ".tumblr.com");
                    infos.m_infos.add(userInfo);
                }
                return infos;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }



    @Override
    public String SendMsg(String txt, String pic, Float longitude, Float latitude) {
        InitAccessTokenAndAccessSecret();
        // A missing host is filled as a side effect of GetUserInfo; its returned UserInfo is not
        // used.
        if(m_base_hostname ==null)
        {
            GetUserInfo();
        }
        if(txt == null)
            txt = "test";
        //1.生成oauth参数
        String url = "https://api.tumblr.com/v2/blog/"+m_base_hostname+"/post";
        ArrayList<BlogNameValuePair> params ;
        // A photo post is chosen only when the path names an existing file, with the text as
        // caption; otherwise a text post with the text as body.
        if(pic != null && new File(pic).exists() )
        {
            params = new ArrayList<BlogNameValuePair>();
            params.add(new BlogNameValuePair("type","photo"));
            params.add(new BlogNameValuePair("caption",txt));

        }else
        {
            params = new ArrayList<BlogNameValuePair>();
            params.add(new BlogNameValuePair("type","text"));
            params.add(new BlogNameValuePair("body",txt));
        }

        ArrayList<BlogNameValuePair> oauthParams = GetOauthParams("POST", url, consumerKey, consumerSecret, new OAuthToken(m_accessToken,m_accessTokenSecret), params);
        // The signed parameters are sent as form fields, each value passed through Encode2 first.
        HashMap<String, String> oparams = new HashMap<String, String>();
        for (int i = 0; i < oauthParams.size(); i++) {
            oparams.put(oauthParams.get(i).m_name, Encode2(oauthParams.get(i).m_value));
        }

        //2.生成表单数据
        ArrayList<NetCore2.FormData> formDatas = null;
        // The same existence test is repeated so the file part is attached only for photo posts;
        // it is sent as field "data" with the name from GetSubFileName.
        if(pic != null && new File(pic).exists())
        {
            formDatas = new ArrayList<NetCore2.FormData>();
            NetCore2.FormData formData = new NetCore2.FormData();
            formData.m_name = "data";
            formData.m_filename = NetCore2.GetSubFileName(pic);
            formData.m_data = pic;
            formDatas.add(formData);
        }

        //3.以post方式请求数据
        String content = Tools.networkResponseToString(m_net.HttpPost(url, oparams, formDatas));
        if(content != null && !content.equals("")){
            try{
                JSONTokener jsonTokener = new JSONTokener(content);
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                //4.返回数据的状态为201则执行后续操作 否则返回
                if (getStatus(jsonObject) != 201)
                {
                    LAST_ERROR = getStatus(jsonObject);
                    return null;
                }
            }catch (Throwable t){
                t.printStackTrace();
                return null;
            }
            return content;
        }
        return null;
    }

    public void setBase_hostname(String hostname) {
        m_base_hostname = hostname;
    }

    public String getBase_hostname() {
        return m_base_hostname;
    }
    public void SetAccessTokenSecret(String accessTokenSecret)
    {
        m_accessTokenSecret = accessTokenSecret;
    }
    /**
     * Takes a blog host such as "alice.tumblr.com"; null or empty input returns null without a
     * request.
     */
    public String getAvatar(String name){

        //1.拼接url
        if (name != null && !name.equals("")){
            // The callback parameter asks for the JSON wrapped as avatar_url(...), which is why
            // the body is unwrapped below.
            String url = "https://api.tumblr.com/v2/blog/"+name+"/avatar?callback=avatar_url";

            //2.以get方式请求数据
            String content = Tools.networkResponseToString(m_net.HttpGet(url));
            if (content != null){
                if (content.startsWith("avatar_url")){
                    // The text after the first '(' and before the first ')' after it is parsed, so
                    // "avatar_url({...})" becomes "{...}".
                    String[] array = content.split("\\(");
                    String subStr = array[1].split("\\)")[0];
                    try {
                        JSONTokener jsonTokener = new JSONTokener(subStr);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                        //4.返回状态值为301则执行后续操作 否则返回
                        if (getStatus(jsonObject) != 301)
                        {
                            LAST_ERROR = getStatus(jsonObject);
                            return null;
                        }
                        JSONObject response = jsonObject.getJSONObject("response");
                        return response.getString("avatar_url");
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns meta.status, or 0 when the object has no "meta" or no integer "status"; the
     * exception is printed, not rethrown.
     */
    public int getStatus(JSONObject json) {
        int status = 0;
        try {
            JSONObject jMeta = json.getJSONObject("meta");
            status = jMeta.getInt("status");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return status;
    }

    public void InitRequestToken() {

        //1.生成oauth参数
        ArrayList<BlogNameValuePair> params = new ArrayList<BlogNameValuePair>();
        params.add(new BlogNameValuePair("oauth_callback", callbackUrl));

        // No token is passed, so this first step is signed with the consumer key and secret only,
        // plus the callback URL.
        ArrayList<BlogNameValuePair> oauthParams = GetOauthParams("POST", "https://www.tumblr.com/oauth/request_token", consumerKey, consumerSecret, null, params);

        HashMap<String, String> oparams = new HashMap<String, String>();
        for (int i = 0; i < oauthParams.size(); i++) {
            oparams.put(oauthParams.get(i).getName(), Encode2(oauthParams.get(i).getValue()));
        }

        //2.以post方式请求数据
        String content = Tools.networkResponseToString(m_net.HttpPost("https://www.tumblr.com/oauth/request_token", oparams, null));
        if (content != null && !content.equals("")) {
            //3.解析返回的数据并保存request token
            Bundle p = BaseBlog.DecodeParams(content);
            m_request_token = new OAuthToken();
            m_request_token.m_token = p.getString("oauth_token");
            m_request_token.m_tokenSecret = p.getString("oauth_token_secret");
        }
    }




    public void InitAccessTokenAndAccessSecret() {

        // Both access values must be non-empty to skip the exchange; values set from outside
        // through SetAccessToken and SetAccessTokenSecret skip it too.
        if (m_accessToken != null && !m_accessToken.equals("") && m_accessTokenSecret != null && !m_accessTokenSecret.equals("")) {
            return;
        }

        //1.生成oauth参数
        ArrayList<BaseBlog.BlogNameValuePair> params = new ArrayList<BaseBlog.BlogNameValuePair>();
        params.add(new BaseBlog.BlogNameValuePair("oauth_verifier", m_oauth_verifier));

        // The exchange is signed with the request token from InitRequestToken and the verifier
        // from SetCallbackParams, so both must have run first.
        ArrayList<BaseBlog.BlogNameValuePair> oauthParams = BaseBlog.GetOauthParams("POST", "https://www.tumblr.com/oauth/access_token", consumerKey, consumerSecret, m_request_token, params);

        HashMap<String, String> oparams = new HashMap<String, String>();
        for (int i = 0; i < oauthParams.size(); i++) {
            oparams.put(oauthParams.get(i).getName(), BaseBlog.Encode2(oauthParams.get(i).getValue()));
        }

        //2.以post方式请求数据
        String content = Tools.networkResponseToString(m_net.HttpPost("https://www.tumblr.com/oauth/access_token", oparams, null));
        if (content != null && !content.equals("")) {
            //3.解析返回的数据并保存access token
            Bundle p = BaseBlog.DecodeParams(content);
            SetAccessToken(p.getString("oauth_token"));
            SetAccessTokenSecret(p.getString("oauth_token_secret"));
            // Long.MAX_VALUE, the largest long value, is passed as the deadline.
            SetDeadline(Long.MAX_VALUE);
        }
    }
}
