/*
 * Single-method callback used to ask a host to close its dialog.
 */
package com.elnenor.setting.widget;

public interface DismissListener {
    void onDismiss();
}
