// Stand-in for the QQ Open SDK (com.tencent.tauth), which no registry serves: only the members
// this app calls. Result listener of a QQ/Qzone request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
