/*
 * Lets a content view receive the listener it calls to close its host.
 */
package com.elnenor.setting.widget;

public interface ViewActionCallable {
    void setOnViewActionCallBack(DismissListener callback);
}
