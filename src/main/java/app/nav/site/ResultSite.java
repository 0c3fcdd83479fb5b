/*
 * Finishes the host activity with a result instead of navigating further. The back action always
 * finishes with RESULT_CANCELED. The two exits act only when the context is a MainActivity, and
 * they clear the caller's parameter map when they read a known key.
 */
package app.nav.site;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elnenor.camera21lite.MainActivity;
import com.elnenor.camera21lite.site.activity.MainActivitySite;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.utils.MediaUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 结果页出口：
 * 1.openEditor   交给MainActivitySite保存图片
 * 2.openCommunity 返回录制的视频
 */
public class ResultSite extends CameraSite {

    @Override
    public void exitWithConfirm(Context activity, HashMap<String,Object> inParams, boolean isConfirmToBack) {
        SiteNavigator.finishWithResult(activity,Activity.RESULT_CANCELED, null);  //关闭
    }

    @Override
    public void openCommunity(Context activity, HashMap<String,Object> params) {
        if (activity instanceof MainActivity) {
            String videoPath = null;
            int resultCode = Activity.RESULT_CANCELED;
            Intent data = null;
            // With no video_save_path, the activity finishes with RESULT_CANCELED and null data.
            // When the key is present, the caller's map is emptied and an empty Intent comes back
            // with RESULT_CANCELED unless the path names an existing file.
            if(params != null && params.containsKey("video_save_path")) {
                Object object = params.get("video_save_path");
                params.clear();
                if (object != null) {
                    if (object instanceof String) {
                        videoPath = (String) object;
                    }
                }
                data = new Intent();
                if (!TextUtils.isEmpty(videoPath)) {
                    File videoFile = new File(videoPath);
                    if (videoFile.exists()) {
                        // Falls back to a file Uri when inserting into the system media store
                        // returns null. The scan broadcast follows, and only this path returns
                        // RESULT_OK with the Uri as data.
                        Uri videoUri = MediaUtils.insertVideoToSystem(activity, videoPath);
                        if (videoUri == null) {
                            videoUri = Uri.fromFile(videoFile);
                        }
                        activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", videoUri));
                        data.setData(videoUri);
                        resultCode = Activity.RESULT_OK;
                    }
                }
            }
            SiteNavigator.finishWithResult(activity,resultCode, data);  //关闭
        }
    }

    @Override
    public void openEditor(Context context, HashMap<String,Object> params) {
        if (context instanceof MainActivity) {
            if (params != null) {
                // final_beauty_path wins over final_beauty_bmp when both exist, and the map is
                // reduced to a single "img" entry. Without either key the map is passed on
                // unchanged.
                if (params.containsKey("final_beauty_path")) {
                    Object imgData = params.get("final_beauty_path");
                    params.clear();
                    params.put("img", imgData);
                } else if (params.containsKey("final_beauty_bmp")) {
                    Object imgData = params.get("final_beauty_bmp");
                    params.clear();
                    params.put("img", imgData);
                }
            }
            MainActivitySite activitySite = ((MainActivity) context).getActivitySite();
            if (activitySite != null) {
                // Passes the site's m_inParams along with the reduced map; nothing is saved when
                // the activity has no site.
                activitySite.OnSave(context, m_inParams, params);
            }
        }
    }
}
