// Stand-in for the old Weibo SDK API (com.sina.weibo.sdk), which no registry serves: only the
// members this app calls. The Weibo app is a host that isn't here: shareMessage hands the message to it as an intent
// (package com.sina.weibo, started for a result), and doResultIntent reads the result the host
// sends back ("errcode": 0 success, 1 cancel, anything else failure) into the WbShareCallback.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.SHARE";
    public static final int REQUEST_SHARE = 765;
    public static final String KEY_ERRCODE = "errcode";

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.getAuthInfo() != null;
        return registered;
    }

    /** Returns false when the message could not be handed to the Weibo app. */
    public boolean shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        // clientOnly is ignored and the message only ever goes to the Weibo app, whereas the SDK,
        // given false, can fall back to a web share when the app is missing.
        if (message == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(WbSdk.WEIBO_PACKAGE);
        if (registered) {
            intent.putExtra("app_key", WbSdk.getAuthInfo().getAppKey());
        }
        if (message.textObject != null) {
            intent.putExtra("text", message.textObject.text);
        }
        if (message.imageObject != null) {
            intent.putExtra("image_path", message.imageObject.imagePath);
            intent.putExtra("image_data", message.imageObject.imageData);
        }
        if (message.mediaObject != null) {
            intent.putExtra("web_title", message.mediaObject.title);
            intent.putExtra("web_description", message.mediaObject.description);
            intent.putExtra("web_url", message.mediaObject.actionUrl);
            intent.putExtra("web_thumb", message.mediaObject.thumbData);
        }
        if (message.videoSourceObject != null && message.videoSourceObject.videoPath != null) {
            intent.putExtra("video_uri", message.videoSourceObject.videoPath.toString());
        }
        try {
            activity.startActivityForResult(intent, REQUEST_SHARE);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (callback == null) {
            return;
        }
        int code = data == null ? 1 : data.getIntExtra(KEY_ERRCODE, 2);
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
