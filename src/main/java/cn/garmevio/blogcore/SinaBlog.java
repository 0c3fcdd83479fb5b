/*
 * Connects the app to Sina Weibo in two ways. Direct HTTP calls through m_net reach the Weibo open
 * API for the token or code exchange, user info, the friend list, following a user and posting a
 * status. Shares are handed to the installed Weibo client through the SDK's WbShareHandler.
 * Binding starts either from a web authorization whose result arrives in onActivityResult, or from
 * bindSinaWithSSO, whose SDK answer must also be forwarded through onActivityResult; each path
 * fetches the profile on a worker thread and reports to BindSinaCallback from a Handler. Failures
 * are written as numeric states to LAST_ERROR, with Weibo error codes translated by GetBlogState.
 * The constructor registers an EventCenter listener that only clear() removes, and the SSO and
 * share calls cast the context to Activity.
 */
package cn.garmevio.blogcore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cn.garmevio.framework.EventCenter;
import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.shareTools.ShareEventID;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.tianutils.NetState;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SinaBlog extends BaseBlog {

    /**
     * Credentials and redirect address come from BlogConfig. appKey is sent as client_id or source
     * on every request, appSecret only in the code-for-token exchange, and callbackUrl both in the
     * authorize URLs and as the prefix DecodeUrl accepts.
     */
    private String appKey = BlogConfig.SINA_CONSUMER_KEY;
    private String appSecret = BlogConfig.SINA_CONSUMER_SECRET;
    private String callbackUrl = BlogConfig.SINA_CALLBACK_URL;

    public static final String SINA_PACKAGE_NAME = "com.sina.weibo";
    public static final int SINA_REQUEST_CODE = 2016;
    /**
     * Error code handed to SendSinaResponse when a SINA_REQUEST_CODE result Intent has no
     * "response" extra.
     */
    public static final int NO_RESPONSE = -10086;

    /**
     * Both bind paths share this field. It is read again when the worker thread posts its result,
     * so replacing it during a bind changes who hears the outcome.
     */
    private BindSinaCallback bindCallback;
    /**
     * Non-null only while an SSO authorization is pending. Every listener callback and clear()
     * reset it, and onActivityResult forwards unmatched results only while it is set.
     */
    private SsoHandler ssoHandler;
    /**
     * Created on the first share and then reused; after clear() the next share builds a new one.
     */
    private WbShareHandler shareHandler = null;
    /**
     * At most one dialog is kept. Each bind start dismisses any earlier dialog before showing a
     * new one, and the posted result runnable dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * When false, the bind paths neither create nor dismiss the progress dialog.
     */
    public boolean showDialog = true;//默认为true

    /**
     *  分享结果回调
     */
    private SendSinaResponse sendCallback;
    /**
     * Holds the "error" text of the latest failed SendMsg. Only that failure path writes it, so a
     * later successful post leaves the old text in place.
     */
    private String errorMessage;

    //纯文本
    public static final int SEND_TYPE_TEXT = 0;

    //纯图片
    public static final int SEND_TYPE_PIC = 1;

    //文字和图片
    public static final int SEND_TYPE_TEXT_AND_PIC = 2;

    //文字和链接
    public static final int SEND_TYPE_TEXT_AND_LINK = 3;

    //分享视频
    public static final int SEND_TYPE_VIDEO = 4;

    public interface SendSinaResponse{
        void response(boolean isSuccess, int errorCode);
    }

    /**
     * Only one listener is held. It is shared by the SHARE_SINA event path and the
     * SINA_REQUEST_CODE activity-result path, and a new call replaces the old one.
     */
    public void setSendSinaResponse(SendSinaResponse response){
        sendCallback = null;
        sendCallback = response;
    }

    /**
     * Registered in the constructor and removed in clear(). Events other than SHARE_SINA are
     * ignored, and so is any event that arrives while no SendSinaResponse is set.
     */
    EventCenter.OnEventListener eventListener = new EventCenter.OnEventListener() {
        @Override
        public void onEvent(int eventId, Object[] objects) {
            // Event SHARE_SINA is read as a Boolean success flag followed by an Integer error code. A
            // payload with fewer than two entries counts as success with code 1.
            if(eventId == ShareEventID.SHARE_SINA){
                if(sendCallback != null){
                    if(objects != null && objects.length > 1){
                        // The first two entries must be a non-null Boolean and a non-null Integer,
                        // because the casts and the unboxing do not check their types.
                        boolean isSuccess = (Boolean)objects[0];
                        int errorCode = (Integer)objects[1];
                        sendCallback.response(isSuccess, errorCode);
                    }else{
                        sendCallback.response(true, 1);
                    }
                }
            }
        }
    };

    /**
     * A context that can be cast to Activity is needed before SSO binding or any share method is
     * used.
     */
    public SinaBlog(Context ctx) {
        super(ctx);
        // Type 1 is the value onActivityResult requires in the "_BLOG_TYPE_" extra before it
        // treats a result as a Weibo bind.
        m_blogType = 1;
        //微博分享接口（微博SDK初始化）
        WbSdk.install(ctx, new AuthInfo(ctx, appKey, callbackUrl,
                "email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog," + "invitation_write"));
        // Until clear() runs, SHARE_SINA events reach whatever sendCallback is set on this
        // instance.
        EventCenter.addListener(eventListener);
    }

    @Override
    public String GetAuthorizeUrl() {
        // Uses the OAuth2 implicit flow. With response_type=token the redirect carries the token
        // in the URL fragment, which DecodeUrl reads after the '#'.
        return "https://api.weibo.com/oauth2/authorize"
                + "?client_id="+Encode(appKey)+"&redirect_uri="+callbackUrl+"&response_type=token&display=mobile&forcelogin=true";
    }

    /**
     * 获取授权地址,用webview类登录的时候，得到的是code， 而其它方式得到的是token
     * */
    public String GetAuthorizeUrl2() {
        // Uses the authorization-code flow. The redirect carries ?code=..., which
        // SetCallbackParams stores and onActivityResult later exchanges through
        // getSinaAccessByCode with the same redirect_uri.
        return "https://api.weibo.com/oauth2/authorize"
                + "?client_id="+Encode(appKey)+"&redirect_uri="+callbackUrl+"&response_type=code&display=mobile&forcelogin=true";
    }

    /**
     * Returns the redirect's parameters, or null when the URL is null, lacks the callbackUrl
     * prefix, or has neither '#' nor '?'. For example, "<callback>#access_token=a&uid=9" passes
     * "access_token=a&uid=9" to DecodeParams, and "<callback>?code=c" passes "code=c".
     */
    public Bundle DecodeUrl(String url) {
        Bundle bundle = null;
        if(url != null)
        {
            if(url.startsWith(callbackUrl))
            {
                String[] strs = url.split("#");
                if(strs != null && strs.length >= 2)
                {
                    // The fragment is tried first because the token flow puts its result there.
                    // Only a URL without '#' falls back to the query string.
                    bundle = DecodeParams(strs[1]);
                }
                else
                {
                    // split takes a regular expression, so the question mark is escaped.
                    strs = url.split("\\?");
                    if(strs != null && strs.length >= 2)
                    {
                        bundle = DecodeParams(strs[1]);
                    }
                }
            }
        }
        return bundle;
    }

    @Override
    public boolean SetCallbackParams(Bundle bundle) {
        boolean result = false;
        if(bundle != null) {
            // A non-empty code takes precedence. In that case the method returns true without
            // reading any token, and the token is fetched later by getSinaAccessByCode.
            SetCode(bundle.getString("code"));
            if (m_code == null || m_code.length() <= 0) {
                SetAccessToken(bundle.getString("access_token"));
                SetExpiresIn(bundle.getString("expires_in"));
                SetUID(bundle.getString("uid"));

                // Only a non-empty token counts as success. An empty one is set to null, so the
                // later non-empty checks in the bind paths fail.
                if((m_accessToken != null) && (!m_accessToken.equals("")))
                {
                    // expires_in is copied straight from the bundle into m_expiresIn, after
                    // SetExpiresIn has also been called.
                    m_expiresIn = bundle.getString("expires_in");
                    result = true;
                }
                else
                {
                    m_accessToken = null;
                }
            } else {
                result = true;
            }

        }
        return result;
    }

    public void SetCode(String code) {
        m_code = code;
    }

    public void SetUID(String uid) {
        m_uid = uid;
    }

    public String GetUID() {
        return m_uid;
    }
    /**
     * Authorization code from the last callback bundle. When it is non-empty, onActivityResult
     * exchanges it for a token before fetching the profile.
     */
    protected String m_code;
    /**
     * Sent as the uid parameter by GetUserInfo and GetIdolList, and required to be non-empty for a
     * bind to succeed.
     */
    protected String m_uid;

    protected String m_expiresIn;

    /**
     * The bind paths fill these from GetUserInfo: m_userName takes the profile's "name" and
     * m_nickName takes its "screen_name".
     */
    protected String m_userName;
    protected String m_nickName;

    @Override
    public UserInfo GetUserInfo() {
        // Needs the token and m_uid from a finished bind. Both go into the query string of a GET
        // to users/show.
        String url = "https://api.weibo.com/2/users/show.json?source="+Encode(appKey)+"&access_token="+Encode(GetAccessToken())+"&uid="+(Encode(GetUID()));
        String response = Tools.networkResponseToString(m_net.HttpGet(url));

        if (response != null && !response.equals("")) {

            try {
                JSONObject json = (JSONObject) new JSONTokener(response).nextValue();

                // Weibo reports API errors as a JSON object with error_code. That code is
                // translated by GetBlogState instead of falling through to the generic 16386.
                if (json.has("error_code")) {
                    int errorCode = json.getInt("error_code");
                    LAST_ERROR = GetBlogState(errorCode);
                    return null;
                }

                UserInfo info = new UserInfo();
                // getString throws when a key is missing, and the catch below turns that into the
                // generic failure.
                info.m_id = json.getString("id");
                // Keys cross over here: screen_name goes to m_name and name goes to m_nickname.
                info.m_name = json.getString("screen_name");
                info.m_nickname = json.getString("name");
                info.m_headUrl = json.getString("profile_image_url");
                info.m_blogType = m_blogType;
                return info;
            } catch (Throwable t) {
                t.printStackTrace();
            }

        }

        // Reached for a null or empty body and for any parse error, including a body that is not a
        // JSON object.
        LAST_ERROR = 16386;
        return null;
    }

    @Override
    public IdolInfos GetIdolList(int page, int count) {
        // page is sent as the API's cursor and echoed back in m_currentIndex. count is passed
        // through as given.
        String url = "https://api.weibo.com/2/friendships/friends.json?"
                + "source="+Encode(appKey)+"&access_token="+Encode(GetAccessToken())+"&uid="
                + Encode(GetUID())+"&count="+count+"&cursor="+page;
        String response = Tools.networkResponseToString(m_net.HttpGet(url));
        if (response != null && !response.equals("")) {

            try {
                JSONObject json = (JSONObject) new JSONTokener(response).nextValue();

                if (json.has("error_code")) {
                    int errorCode = json.getInt("error_code");
                    LAST_ERROR = GetBlogState(errorCode);
                    return null;
                }

                IdolInfos info = new IdolInfos();
                info.m_currentIndex = page;
                // total_number is the server's count of all friends, not the size of this batch.
                info.m_total = json.getInt("total_number");
                info.m_infos = new ArrayList<UserInfo>();
                JSONArray users = json.getJSONArray("users");
                // Every entry needs all four keys. One missing key drops the whole list through
                // the catch.
                for (int i = 0, length = users.length(); i < length; i++) {
                    JSONObject userJson = users.getJSONObject(i);
                    UserInfo user = new UserInfo();
                    user.m_blogType = m_blogType;
                    user.m_headUrl = userJson.getString("profile_image_url");
                    user.m_id = userJson.getString("id");
                    user.m_name = userJson.getString("screen_name");
                    user.m_nickname = userJson.getString("name");
                    info.m_infos.add(user);
                }
                return info;

            } catch (Throwable t) {
                t.printStackTrace();
            }

        }

        LAST_ERROR = 16386;
        return null;
    }

    public String AddIdol(String id, String name) {
        String result = null;

        // At least one of id and name is required; with both null no request is made and
        // LAST_ERROR becomes 16386. When both are given, both are sent.
        if (id != null || name != null) {
            String url = "https://api.weibo.com/2/friendships/create.json";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("source", Encode(appKey));
            params.put("access_token", Encode(GetAccessToken()));
            if (id != null) {
                params.put("uid", Encode(id));
            }

            if (name != null) {
                params.put("screen_name", Encode(name));
            }

            String response = Tools.networkResponseToString(m_net.HttpPost(url, params, null));
            if (response != null && !response.equals("")) {

                try {
                    JSONObject json = (JSONObject) new JSONTokener(response).nextValue();

                    if (json.has("error_code")) {
                        int errorCode = json.getInt("error_code");
                        LAST_ERROR = GetBlogState(errorCode);
                        return null;
                    }
                    // On success the caller gets the raw JSON body, not a parsed result.
                    result = response;
                } catch (Throwable t) {
                    t.printStackTrace();
                }

            }
        }

        // error_code bodies return early with their mapped state. Only an empty body, a parse
        // error or the no-argument case reach this point.
        if (result == null) {
            LAST_ERROR = 16386;
        }

        return result;
    }

    @Override
    public String SendMsg(String msg, String data, Float longitude, Float latitude) {
        String url;
        // A null message is replaced by the fixed text "test".
        if (msg == null) {
            msg = "test";
        }
        // A path to an existing file switches the request to the upload endpoint. Any other data,
        // including a path to a missing file, is dropped and a text-only update is sent.
        if (data != null && new File(data).exists()) {
            url = "https://upload.api.weibo.com/2/statuses/upload.json";
        } else {
            data=null;
            url = "https://api.weibo.com/2/statuses/update.json";
        }
        String response = "";
        HashMap<String, String> params = null;
        ArrayList<NetCore2.FormData> files = null;
        params = new HashMap<String, String>();
        params.put("source", Encode(appKey));
        params.put("access_token", Encode(GetAccessToken()));
        params.put("status", Encode(msg));
        // Coordinates are sent only as a pair; a single value is ignored.
        if (longitude != null && latitude != null) {
            params.put("long", longitude.toString());
            params.put("lat", latitude.toString());
        }
        if(data != null)
        {
            // The image travels as the multipart field "pic", with its file name taken from
            // NetCore2.GetSubFileName.
            files = new ArrayList<NetCore2.FormData>();
            NetCore2.FormData file = new NetCore2.FormData();
            file.m_name = "pic";
            file.m_filename = NetCore2.GetSubFileName(data);
            file.m_data = data;
            files.add(file);
        }

        response = Tools.networkResponseToString(m_net.HttpPost(url, params, files));

        if (response != null && !response.equals("")) {
            try {
                JSONObject json = (JSONObject) new JSONTokener(response).nextValue();
                if (json.has("error_code")) {
                    int errorCode = json.getInt("error_code");
                    LAST_ERROR = GetBlogState(errorCode);
                    // GetBlogState maps Weibo error 20032 to 12289, the same state as success.
                    // Such a body is therefore returned as though the post went through, with
                    // LAST_ERROR set to 12289.
                    if (LAST_ERROR == 12289) {
                        return response;
                    }
                    // For any other error the body's "error" text is kept for
                    // getSendErrorMessage() before null is returned.
                    errorMessage=getSendErrorMessage(response);
                    return null;
                }
                LAST_ERROR = 12289;
                return response;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        LAST_ERROR = 16386;
        return null;
    }

    /**
     * Translates a Weibo error_code into this class's state codes. Any code without its own value,
     * including the cases that only break, keeps the default 16386. For example, 21315 gives
     * 20488, 20013 gives 20484 and 20001 gives 16386.
     */
    protected int GetBlogState(int errorCode) {
        int rc = 16386;
        switch(errorCode)
        {
            case 20001:
                break;

            case 20002:
            case 20003:
                break;
            case 20004:
                break;

            case 20005:
                rc = 20481;
                break;
            case 20006:
                rc = 20482;
                break;

            case 20007:
                break;

            case 20008:
                rc = 20483;
                break;
            case 20012:
            case 20013:
                rc = 20484;
                break;

            case 20019:
                rc = 20489;
                break;

            case 20032:
                // This is the only error mapped to 12289, which is the state the class sets on
                // success.
                rc = 12289;
                break;

            case 20033:
            case 20034:
                break;

            case 21314:
            case 21315:
            case 21316:
            case 21317:
                rc = 20488;
                break;
            case 20017:
                break;
            case 20015:
                rc = 20485;
                break;
            case 20016:
                rc = 20487;
                break;
            case 20018:
                break;
            case 20021:
                rc = 20485;
                break;
            case 20020:
                rc = 20486;
                break;
            case 21332:
                rc = 20488;
                break;
        }
        return rc;
    }

    /**
     * The outcome always arrives through bindCallback, sometimes synchronously. It may come at
     * once from the precondition checks, or later from the SDK listener and a worker thread.
     */
    public void bindSinaWithSSO(BindSinaCallback callback) {
        bindCallback = callback;
        // Without a network connection or an app key the bind fails at once, before any SDK call.
        if(!NetState.IsConnectNet(m_context) || appKey == null || appKey.length() <= 0) {
            LAST_ERROR = 16386;
            if(bindCallback != null) {
                bindCallback.fail();
            }
        } else {
            // The client must pass checkSinaClientInstall; otherwise the state is 20496 and the
            // bind fails.
            if (checkSinaClientInstall()) {
                // The SDK answers through the Activity's onActivityResult. That method must call
                // this class's onActivityResult so that its last branch reaches authorizeCallBack.
                ssoHandler = new SsoHandler((Activity) m_context);
                ssoHandler.authorizeClientSso(new WbAuthListener() {
                    @Override
                    public void onSuccess(final Oauth2AccessToken oauth2AccessToken) {
                        ssoHandler = null;
                        // A null token, or no callback, ends here without calling success or fail.
                        if (oauth2AccessToken != null) {
                            if (bindCallback != null) {
                                if(showDialog) {
                                    //显示加载对话框
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                    progressDialog = new ProgressDialog(m_context);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setMessage("绑定中...");
                                    progressDialog.show();
                                }
                                //保存授权信息
                                m_accessToken = oauth2AccessToken.getToken();
                                // The SDK's expiry time is stored as a decimal string so that it
                                // fits the String field shared with the web path.
                                m_expiresIn = oauth2AccessToken.getExpiresTime() + "";
                                // The Handler is tied to the looper of the thread running
                                // onSuccess. The blocking network calls run on the worker thread,
                                // and the result runnable runs back on that looper.
                                final Handler handler = new Handler();
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        // Blocks on get_uid and then users/show, filling m_uid,
                                        // m_userName and m_nickName.
                                        bindSinaBySSO(m_accessToken, m_expiresIn);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(showDialog && progressDialog != null) {
                                                    progressDialog.dismiss();
                                                    progressDialog = null;
                                                }

                                                // All five values must be non-empty. A missing uid
                                                // or a failed profile fetch leaves a name null,
                                                // which becomes fail() with 16386.
                                                if(m_accessToken != null && m_accessToken.length() > 0 && m_expiresIn != null && m_expiresIn.length() > 0 && m_uid != null && m_uid.length() > 0 && m_userName != null && m_userName.length() > 0 && m_nickName != null && m_nickName.length() > 0 && bindCallback != null) {
                                                    bindCallback.success(m_accessToken, m_expiresIn, m_uid, m_userName, m_nickName);
                                                } else {
                                                    LAST_ERROR = 16386;
                                                    if(bindCallback != null) {
                                                        bindCallback.fail();
                                                    }
                                                }

                                            }
                                        });
                                    }
                                };
                                thread.start();

                            }
                        }
                    }

                    @Override
                    public void cancel() {
                        // A user cancel is reported as 20497, which is distinct from the generic
                        // 16386 used for SDK failures.
                        LAST_ERROR = 20497;
                        ssoHandler = null;
                        if (bindCallback != null) {
                            bindCallback.fail();
                        }
                    }

                    @Override
                    public void onFailure(WbConnectErrorMessage e) {
                        LAST_ERROR = 16386;
                        ssoHandler = null;
                        if (bindCallback != null) {
                            bindCallback.fail();
                        }
                    }
                });
            } else {
                LAST_ERROR = 20496;
                if (bindCallback != null) {
                    bindCallback.fail();
                }
            }
        }

    }

    /**
     * Handles three routes: a web bind result, a share result under SINA_REQUEST_CODE, and
     * anything else, which goes to a pending SSO handler. The bind test is checked first.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, int requestBindCode) {
        // A bind result needs requestBindCode, result code 12289 and blog type 1. When requestCode
        // equals requestBindCode, data must be non-null because it is read straight away.
        if (requestCode == requestBindCode && resultCode == 12289 && data.getIntExtra("_BLOG_TYPE_", 0) == 1) {
            if(SetCallbackParams(data.getExtras())) {
                if(showDialog) {
                    //显示加载对话框
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    progressDialog = new ProgressDialog(m_context);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("绑定中...");
                    progressDialog.show();
                }

                final Handler handler = new Handler();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A code means the web flow used GetAuthorizeUrl2. It is exchanged for
                        // token, expiry and uid before the profile fetch, which needs the uid.
                        if(m_code != null && m_code.length() > 0) {
                            getSinaAccessByCode(m_code);
                        }
                        UserInfo info = GetUserInfo();
                        if(info != null) {
                            // The same crossover as in getSinaAuthorizeCode applies: the profile's
                            // "name" becomes m_userName and its "screen_name" becomes m_nickName.
                            m_userName = info.m_nickname;
                            m_nickName = info.m_name;
                        } else {
                            m_userName = null;
                            m_nickName = null;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(showDialog) {
                                    if(progressDialog != null) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                }

                                // A failed code exchange or profile fetch leaves a required value
                                // empty, so this falls through to fail() with 16386.
                                if(m_accessToken != null && m_accessToken.length() > 0 && m_expiresIn != null && m_expiresIn.length() > 0 && m_uid != null && m_uid.length() > 0 && m_userName != null && m_userName.length() > 0 && m_nickName != null && m_nickName.length() > 0 && bindCallback != null) {
                                    bindCallback.success(m_accessToken, m_expiresIn, m_uid, m_userName, m_nickName);
                                } else {
                                    LAST_ERROR = 16386;
                                    if(bindCallback != null) {
                                        bindCallback.fail();
                                    }
                                }
                            }
                        });
                    }
                });
                thread.start();

            }else {
                LAST_ERROR = 16386;
                if (bindCallback != null) {
                    bindCallback.fail();
                }
            }
        } else if (requestCode == SINA_REQUEST_CODE){
            if(sendCallback != null){
                if(data != null){
                    // send_success defaults to true and response defaults to NO_RESPONSE. With no
                    // Intent at all the callback gets (true, 1), the same result a short
                    // SHARE_SINA payload gives.
                    boolean isSuccess = data.getBooleanExtra("send_success",true);
                    int  errorCode = data.getIntExtra("response", NO_RESPONSE);
                    sendCallback.response(isSuccess,errorCode);
                }else{
                    sendCallback.response(true, 1);
                }

            }

        }else  {
            // Results that match neither route are dropped unless an SSO authorization is pending.
            if(ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * After clear(), a bind thread that is still running finds bindCallback null and reports
     * nothing. This instance also stops receiving SHARE_SINA events.
     */
    public void clear() {
        ssoHandler = null;

        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        bindCallback = null;
        sendCallback = null;
        shareHandler = null;

        EventCenter.removeListener(eventListener);

        System.gc();
    }

    public boolean getSinaAccessByCode(String code) {
        if(code != null && code.length() > 0) {
            // Uses the standard OAuth2 code exchange. The redirect_uri must match the one sent by
            // GetAuthorizeUrl2, and the app secret travels in the POST body.
            String url = "https://api.weibo.com/oauth2/access_token";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("client_id", Encode(appKey));
            params.put("client_secret", Encode(appSecret));
            params.put("grant_type", Encode("authorization_code"));
            params.put("code", Encode(code));
            params.put("redirect_uri", Encode(callbackUrl));
            String response = Tools.networkResponseToString(m_net.HttpPost(url, params, null));
            if (response != null && response.length() > 0) {
                try {
                    JSONObject json = (JSONObject) new JSONTokener(response).nextValue();

                    if (json.has("error_code")) {
                        int errorCode = json.getInt("error_code");
                        LAST_ERROR = GetBlogState(errorCode);
                        return false;
                    } else {
                        // 12289 is set before the fields are read. A body missing access_token,
                        // expires_in or uid still reaches the catch and ends as 16386 with false.
                        LAST_ERROR = 12289;
                    }

                    SetAccessToken(json.getString("access_token"));
                    SetExpiresIn(json.getString("expires_in"));
                    SetUID(json.getString("uid"));

                    if((m_accessToken != null) && (!m_accessToken.equals("")))
                    {
                        // Like SetCallbackParams, this writes expires_in directly to m_expiresIn
                        // once a non-empty token is present.
                        m_expiresIn = json.getString("expires_in");
                    }

                    return true;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            LAST_ERROR = 16386;
        }

        return false;
    }

    public void openSina() {
        PackageManager packageManager = m_context.getPackageManager();
        Intent it = new Intent();
        try {
            // getLaunchIntentForPackage gives null when the package has no launch entry, for
            // example when it is not installed. In that case nothing is started.
            it = packageManager.getLaunchIntentForPackage(SINA_PACKAGE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (it != null) {
            m_context.startActivity(it);
        }
    }

    //通过SSO方式登陆授权
    public void bindSinaBySSO(String token, String expires) {
        // Does nothing when either argument is null, which leaves m_uid and the names as they
        // were.
        if(token != null && expires != null) {
            try {
                getSinaAuthorizeCode(token, expires);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the uid for the token, then the user info. m_uid is cleared first, so without a uid
     * in the response no user info is fetched. Parse failures are caught in this body.
     */
    public void getSinaAuthorizeCode(String accessToken, String expires) throws JSONException {
        String responseInString=null;
        JSONObject jsonObject=null;
        m_uid=null;
        responseInString=getSinaUid(accessToken);
        if(responseInString!=null && !TextUtils.isEmpty(responseInString)) {
            try {
                jsonObject=new JSONObject(responseInString);
                // isNull is also true for a JSON null, so "uid":null leaves m_uid null.
                if(!jsonObject.isNull("uid")){
                    m_uid=jsonObject.getString("uid");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // trim makes a blank uid count as missing, and in that case the names are not touched.
        if(m_uid!=null && m_uid.trim().length()>0){

            //根据响应参数中的uid获取用户信息
            UserInfo userInfo=GetUserInfo();
            if(userInfo!=null){
                // The profile's "name" goes to m_userName and its "screen_name" goes to
                // m_nickName.
                m_userName=userInfo.m_nickname;
                m_nickName=userInfo.m_name;
            } else {
                m_userName=null;
                m_nickName=null;
            }
        }
    }

    public String getSinaUid(String accessToken) {
        String url = "https://api.weibo.com/2/account/get_uid.json?access_token="+Encode(accessToken);

        // The body is returned unparsed. getSinaAuthorizeCode handles an empty body, an error body
        // or a body without uid.
        return Tools.networkResponseToString(m_net.HttpGet(url));
    }

    /**
     *  获取最近一次发送失败的错误信息
     * */
    public String getSendErrorMessage(){
        return errorMessage;
    }

    /**
     * Returns the "error" text of a Weibo error body. It gives null when the body is not a JSON
     * object or has no "error" key; exceptions are logged, not thrown.
     */
    public String getSendErrorMessage(String response){
        String errorMsg=null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            errorMsg = jsonObject.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return errorMsg;
    }

    /**
     * success receives token, expiry, uid, user name and nickname, and both bind paths call it
     * only when all five are non-empty. fail carries no detail; the reason is in LAST_ERROR.
     */
    public interface BindSinaCallback {
        public void success(String token, String expires, String uid, String userName, String nickName);
        public void fail();
    }

    public boolean checkSinaClientInstall() {
        // True only when a context exists and the Weibo package is installed with versionCode 498
        // or higher. A missing package is logged and gives false.
        if(m_context != null) {
            int versionCode = 0;
            try {
                versionCode = m_context.getPackageManager().getPackageInfo(SINA_PACKAGE_NAME, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return (versionCode >= 498) ? true : false;
        }
        return false;
    }

    //检查是否支持多图和视频
    public boolean checkSupportNewApi() {
        // The SDK is asked about multi-image support only after the installed client passes the
        // version check.
        if (checkSinaClientInstall()) {
            return WbSdk.supportMultiImage(m_context);
        } else {
            return false;
        }
    }

    /**
     * 分享纯图片，不带文字内容
     * @param path 图片路径
     * @return 是否已发起分享
     */
    public boolean sendBitmapToWeibo(String path) {
        // Every share except sendSinglePicMessage starts with this client check and sets 20496
        // when it fails.
        if(!checkSinaClientInstall()) {
            LAST_ERROR = 20496;
            return false;
        }

        if(path != null && path.length() > 0 && new File(path).exists()) {
            WeiboMultiMessage message = new WeiboMultiMessage();
            ImageObject imageObject = new ImageObject();
            // The path is always set. GIFs go by path alone with imageData left null; other
            // formats also carry JPEG bytes below 490K.
            imageObject.imagePath=path;

            byte[] pic =null;

            if(Tools.isGifPath(path)) {
                //gif只传路径
            } else {
                // When this is null, compressImageFile has already written LAST_ERROR.
                pic = compressImageFile(path);
                if(pic == null) {
                    return false;
                }
            }

            imageObject.imageData = pic;
            message.imageObject = imageObject;

            if(shareHandler == null) {
                shareHandler = new WbShareHandler((Activity) m_context);
            }

            // registerApp runs before every share, even when the handler is reused.
            shareHandler.registerApp();
            shareHandler.shareMessage(message, true);
        } else {
            LAST_ERROR = 20500;
            return false;
        }
        // true only means the message was handed to WbShareHandler, not that it was posted.
        return true;
    }

    //压缩图片到490K以内，gif直接读取文件
    private byte[] compressImageFile(String path) {
        // Returns JPEG bytes below 501760 bytes, or raw file bytes for a GIF, or null with
        // LAST_ERROR set. Non-GIF images are encoded at quality 90 and shrunk repeatedly until
        // they fit.
        Bitmap img = null;
        byte[] ret = null;
        if(path != null && path.length() > 0) {

            BitmapFactory.Options opts = null;
            opts = new BitmapFactory.Options();
            // A bounds-only decode reads outMimeType without allocating pixels. A file
            // BitmapFactory cannot identify leaves it null, which gives 20500.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            if(opts.outMimeType != null && opts.outMimeType.length() > 0) {
                if(opts.outMimeType.equals("image/gif")) {
                    // GIF bytes are returned as read, with no size check.
                    ret = CommonUtils.ReadFile(path);
                    return ret;
                }
                opts.inJustDecodeBounds = false;
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            } else {
                LAST_ERROR = 20500;
                return null;
            }

            img = BitmapFactory.decodeFile(path, opts);

            if(img != null && !img.isRecycled()) {
                // JpgEncode is always given ARGB_8888; a bitmap decoded in another config is
                // copied first.
                if (img.getConfig() != Bitmap.Config.ARGB_8888) {
                    img = img.copy(Bitmap.Config.ARGB_8888, true);
                }
                if(img != null && !img.isRecycled()) {
                    ret = ImageUtils.JpgEncode(img, 90);
                    // 501760 is 490 × 1024 bytes. A null first encode is reported as 20482 below,
                    // with no resizing tried.
                    if(ret == null || ret.length >= 501760) {//限制大小为490K
                        if(ret != null) {
                            float scale = 0.8f;
                            boolean success = false;
                            while(true) {
                                // Each pass scales the current bitmap to 80% of its width and
                                // height, truncated. For example, 4000×3000 becomes 3200×2400 and
                                // then 2560×1920, so about 64% of the area remains per pass until
                                // the JPEG drops under the limit.
                                img = MakeBmp.CreateBitmap(img, (int)(img.getWidth() * scale), (int)(img.getHeight() * scale), -1.0f, 0, Bitmap.Config.ARGB_8888);
                                ret = ImageUtils.JpgEncode(img, 90);
                                if(ret == null) {
                                    break;
                                }
                                if(ret.length < 501760) {
                                    success = true;
                                    break;
                                }
                            }
                            // The loop only leaves without success when an encode returns null.
                            // That case sets 20482 and discards the bytes.
                            if(!success) {
                                LAST_ERROR = 20482;
                                ret = null;
                            }
                        } else {
                            LAST_ERROR = 20482;
                        }
                    }
                } else {
                    LAST_ERROR = 20500;
                }

            } else {
                LAST_ERROR = 20500;
            }
        } else {
            LAST_ERROR = 20500;
        }
        return ret;
    }


    /**
     * 分享图文内容
     * @param text 要分享的文字内容
     * @param imgPath 要分享的图片路径
     * @param webTitle 分享的网页主题名称
     * @param webDes 分享的网页描述内容
     * @param webThumBitmap 分享网页缩略图，最大32K
     * @param webUrl 分享网页地址
     * @return 是否已发起分享
     */
    public boolean sendMultiMessage(String text, String imgPath,
                                    String webTitle, String webDes, Bitmap webThumBitmap, String webUrl) {
        if(!checkSinaClientInstall()) {
            LAST_ERROR = 20496;
            return false;
        }
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject textObject =new TextObject();
        if(text != null && text.length() > 0) {
            textObject.text=text;
        } else {
            // Blank text is sent as a single space rather than as an empty string.
            textObject.text=" ";
        }

        message.textObject=textObject;

        // A missing image file is skipped silently and the share goes ahead without it. Only a
        // failed compression stops the share.
        if(imgPath != null && imgPath.length() > 0 && new File(imgPath).exists()) {
            byte[] pic = null;
            ImageObject imageObject = new ImageObject();
            imageObject.imagePath=imgPath;

            if(Tools.isGifPath(imgPath)) {
                //gif只传路径
            } else {
                pic = compressImageFile(imgPath);
                if(pic == null) {
                    return false;
                }
            }

            imageObject.imageData = pic;
            message.imageObject=imageObject;
        }

        if(webUrl != null && webUrl.length() > 0) {
            // A link needs a usable thumbnail. Without one the whole share is refused with 20500.
            if(webThumBitmap == null || webThumBitmap.isRecycled()) {
                LAST_ERROR = 20500;
                return false;
            }
            Bitmap tempBitmap;
            if (webThumBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                tempBitmap = webThumBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else{
                tempBitmap = webThumBitmap;
            }
            //缩略图限制在32K以内
            byte[] pic = ImageUtils.JpgEncode(tempBitmap, 90);
            // The thumbnail is not shrunk. A JPEG of 32768 bytes (32 × 1024) or more rejects the
            // whole share with 20499.
            if(pic.length >= 32768) {//限制大小为32K；
                LAST_ERROR = 20499;
                return false;
            }
            WebpageObject webPage =new WebpageObject();
            // Each share gets a fresh identifier from Utility.generateGUID.
            webPage.identify= Utility.generateGUID();
            if(webTitle != null && webTitle.length() > 0) {
                webPage.title=webTitle;
            } else {
                // Blank title and description fall back to fixed Chinese placeholder texts.
                webPage.title="网页分享";
            }
            if(webDes != null && webDes.length() > 0) {
                webPage.description=webDes;
            } else {
                webPage.description="网页内容";
            }

            webPage.thumbData = pic;
            webPage.actionUrl=webUrl;
            message.mediaObject=webPage;
        }
        if(shareHandler == null) {
            shareHandler = new WbShareHandler((Activity) m_context);
        }

        shareHandler.registerApp();
        shareHandler.shareMessage(message, true);
        return true;
    }


    /**
     * 发送单张图片
     * @param text 分享的文字内容
     * @param subText 分享的文字内容续
     * @param imgPath 要分享的图片路径
     * @return 是否已发起分享
     */
    public boolean sendSinglePicMessage(String text,String subText,String imgPath) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        String fullText = "";

        // The two texts are joined without a separator, so "Hi" and "there" give "Hithere". With
        // both blank the text is "", not the single space the other methods use.
        if(text != null && text.length() > 0) {
            fullText+=text;
        }
        if(subText != null && subText.length() > 0){
            fullText+=subText;
        }
        TextObject textObject =new TextObject();
        textObject.text=fullText;
        message.textObject=textObject;
        // Here the image is required; a missing file gives 20500 and no share.
        if(imgPath != null && imgPath.length() > 0 && new File(imgPath).exists()) {
            byte[] pic = null;
            ImageObject imageObject = new ImageObject();
            imageObject.imagePath=imgPath;

            if(Tools.isGifPath(imgPath)) {
                //gif只传路径
            } else {
                pic = compressImageFile(imgPath);
                if(pic == null) {
                    return false;
                }
            }

            imageObject.imageData = pic;
            message.imageObject=imageObject;
        }else{
            LAST_ERROR = 20500;
            return false;
        }

        if(shareHandler == null) {
            shareHandler = new WbShareHandler((Activity) m_context);
        }

        shareHandler.registerApp();
        shareHandler.shareMessage(message, true);
        return true;
    }




    /**
     * 分享Url
     * @param title 分享网页的标题
     * @param description 分享网页的描述
     * @param webThumBitmap 分享网页缩略图，最大32k
     * @param webUrl 网页的链接
     * @return 是否已发起分享
     */
    public boolean sendUrlToWeibo(String title, String description,Bitmap webThumBitmap, String webUrl) {
        if(!checkSinaClientInstall()) {
            LAST_ERROR = 20496;
            return false;
        }

        // The URL is required, and a missing one gives 20501. A missing thumbnail here gives
        // 20499, where sendMultiMessage gives 20500.
        if(webUrl != null && webUrl.length() > 0) {
            if(webThumBitmap == null || webThumBitmap.isRecycled()) {
                LAST_ERROR = 20499;
                return false;
            }
            Bitmap tempBitmap;
            if (webThumBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                tempBitmap = webThumBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else{
                tempBitmap = webThumBitmap;
            }
            //缩略图限制在32K以内
            byte[] pic = ImageUtils.JpgEncode(tempBitmap, 90);
            // As in sendMultiMessage, an oversized thumbnail is rejected rather than shrunk.
            if(pic.length >= 32768) {//限制大小为32K；
                LAST_ERROR = 20499;
                return false;
            }
            WeiboMultiMessage message = new WeiboMultiMessage();
            WebpageObject webPage =new WebpageObject();
            webPage.identify= Utility.generateGUID();
            if(title != null && title.length() > 0) {
                webPage.title=title;
            } else {
                // Blank title and description are sent as a single space.
                webPage.title=" ";
            }
            if(description != null && description.length() > 0) {
                webPage.description=description;
            } else {
                webPage.description=" ";
            }
            webPage.thumbData = pic;
            webPage.actionUrl=webUrl;
            message.mediaObject=webPage;
            if(shareHandler == null) {
                shareHandler = new WbShareHandler((Activity) m_context);
            }

            shareHandler.registerApp();
            shareHandler.shareMessage(message, true);
        } else {
            LAST_ERROR = 20501;
            return false;
        }
        return true;
    }
    /**
     * @param text 分享文本，可为空
     * @param videoPath 要分享Video文件路径
     */
    public boolean sendVideo(String text,String videoPath) {
        if(!checkSinaClientInstall()) {
            LAST_ERROR = 20496;
            return false;
        }

        // A missing video file gives 20502 and no share.
        if(videoPath != null && videoPath.length() > 0 && new File(videoPath).exists()) {
            WeiboMultiMessage message = new WeiboMultiMessage();
            TextObject textObject =new TextObject();

            if(text != null && text.length() > 0) {
                textObject.text=text;
            } else {
                textObject.text=" ";
            }

            message.textObject=textObject;

            VideoSourceObject videoObject=new VideoSourceObject();
            // The path is wrapped as a file-scheme Uri for the SDK.
            videoObject.videoPath= Uri.fromFile(new File(videoPath));
            message.videoSourceObject=videoObject;
            if(shareHandler == null) {
                shareHandler = new WbShareHandler((Activity) m_context);
            }
            shareHandler.registerApp();
            shareHandler.shareMessage(message, true);
        } else {
            LAST_ERROR = 20502;
            return false;
        }
        return true;
    }

    public void setBindSinaCallback(BindSinaCallback callback) {
        // This lets a caller register the listener before onActivityResult delivers a web bind
        // result; otherwise only bindSinaWithSSO sets it.
        bindCallback = null;
        bindCallback = callback;
    }

    public void showErrorMessageToast(Context context, int errorCode) {
        // Shows a long toast for six state codes from this class. Any other code, including 16386,
        // shows nothing.
        if(context == null) {
            return;
        }
        switch(errorCode)
        {
            case 20483:
                // GetBlogState produces 20483 from Weibo error 20008.
                Toast.makeText(context.getApplicationContext(), "内容不能为空。", Toast.LENGTH_LONG).show();
                break;
            case 20496:
                Toast.makeText(context.getApplicationContext(), "还没有安装新浪微博客户端", Toast.LENGTH_LONG).show();
                break;
            case 20499:
                Toast.makeText(context.getApplicationContext(), "缩略图出现问题。", Toast.LENGTH_LONG).show();
                break;
            case 20500:
                Toast.makeText(context.getApplicationContext(), "图片不存在，请检查图片路径。", Toast.LENGTH_LONG).show();
                break;
            case 20501:
                Toast.makeText(context.getApplicationContext(), "URL地址出现问题。", Toast.LENGTH_LONG).show();
                break;
            case 20502:
                Toast.makeText(context.getApplicationContext(), "视频不存在，请检查视频路径。", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }

    }
}
