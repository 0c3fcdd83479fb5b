/*
 * Wraps an AlertDialog that asks a yes-or-no question and reports the button choice. OK calls the
 * listener with true and cancel with false. Closing the dialog without a button, such as with
 * back, calls neither.
 */
package com.elnenor.camera2;

import android.app.AlertDialog;
import android.content.Context;

import com.elnenor.camera21lite.R;

/**
 * Offered when the face detector finds a male face while the camera is in female mode: asks
 * whether to switch to male beauty. The answer goes to the listener once.
 */
public class GenderRecommendDialog
{
    public interface OnResultListener
    {
        void onResult(boolean confirmed);
    }

    private final AlertDialog dialog;

    public GenderRecommendDialog(Context context, final OnResultListener listener)
    {
        // The listener is captured by both button lambdas and must not be null when a button is
        // pressed.
        dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.camera_gender_recommend_male)
                .setPositiveButton(R.string.camera_gender_recommend_ok, (d, which) -> listener.onResult(true))
                .setNegativeButton(R.string.camera_gender_recommend_cancel, (d, which) -> listener.onResult(false))
                .create();
    }

    public void show()
    {
        dialog.show();
    }
}
