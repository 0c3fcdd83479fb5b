// Stand-in for the old Weibo SDK API (com.sina.weibo.sdk), which no registry serves: only the
// members this app calls. Share result listener.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
