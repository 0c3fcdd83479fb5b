/*
 * Checks the camera and record-audio permissions, asks for them if needed, and reports the outcome
 * through a PermissionCallback.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import cn.garmevio.framework2.permission.PermissionFactory;

import com.elnenor.framework.BaseFwActivity;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.utils.StatusCallback;

public class PermissionHelper {

    public interface PermissionCallback extends StatusCallback {}


    public static void requestCameraAndAudio(Context context, PermissionCallback callback) {
        String[] permissionArray = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };

        // When PermissionFactory reports them granted, isReady runs at once on the caller's thread
        // and no request is made.
        boolean isGranted = PermissionFactory.CheckState(context, permissionArray);

        if (isGranted) {
            if (callback != null) callback.isReady();
            return;
        }

        // Otherwise SiteNavigator makes the request. The handler checks the returned results and
        // calls isReady when they are granted, or isActive when they are not. With a null callback
        // the result is ignored.
        SiteNavigator.requestPermissions(context, permissionArray, new BaseFwActivity.PermissionTipHandler() {
            @Override
            public void OnResult(@NonNull Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {

                if (callback != null) {
                    boolean granted = PermissionFactory.CheckState(permissions, grantResults, permissions);
                    if (granted) {
                        callback.isReady();
                    } else {
                        callback.isActive();
                    }
                }
            }
        });
    }
}
