// Stand-in for the QQ Open SDK (com.tencent.tauth), which no registry serves: only the members
// this app calls. The QQ app is a host that isn't here: a share is handed to it as an intent
// (package com.tencent.mobileqq, started for a result), and the result it sends back reaches the
// caller's IUiListener through onActivityResultData. Sign-in is not rebuilt: login reports an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_SHARE = "com.tencent.tauth.action.SHARE";
    /** Request codes of the hand-off: QQ share, Qzone share, login. */
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final int REQUEST_LOGIN = 11101;
    /** Result extras the host sets: the JSON response, or an error code and message. */
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";

    private final String appId;
    private String accessToken;
    private String openId;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        handOff(activity, "qq", params, REQUEST_QQ_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        handOff(activity, "qzone", params, REQUEST_QZONE_SHARE, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        handOff(activity, "qzone_publish", params, REQUEST_QZONE_SHARE, listener);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ sign-in is not available", null));
        }
        return -1;
    }

    private void handOff(Activity activity, String target, Bundle params, int requestCode, IUiListener listener) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra("app_id", appId);
        intent.putExtra("target", target);
        if (params != null) {
            intent.putExtras(params);
        }
        if (accessToken != null) {
            intent.putExtra("access_token", accessToken);
            intent.putExtra("openid", openId);
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(-6, "QQ is not installed", e.getMessage()));
            }
        }
    }

    /**
     * Routes the host's result to the listener: RESULT_CANCELED or no data is a cancel, an error
     * code is an error, otherwise the JSON response is handed on.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
            return true;
        }
        int code = data.getIntExtra(KEY_ERROR_CODE, 0);
        if (code != 0) {
            listener.onError(new UiError(code, data.getStringExtra(KEY_ERROR_MSG), null));
            return true;
        }
        String response = data.getStringExtra(KEY_RESPONSE);
        try {
            listener.onComplete(new JSONObject(response != null ? response : "{\"ret\":0}"));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response", response));
        }
        return true;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    /** Seconds left before the token expires, 0 when none is held. */
    public long getExpiresIn() {
        return accessToken == null ? 0 : Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000);
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String token, String expiresIn) {
        this.accessToken = token;
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException ignored) {
        }
        this.expiresAt = System.currentTimeMillis() + seconds * 1000;
    }
}
