/*
 * Checks and prepares videos the user imports. checkVideoImport runs three checks in order
 * (existence, size and ratio, then format) and stops at the first failure with a toast. loadVideos
 * copies one clip and decides whether it needs transcoding or an audio-sync fix. It delivers a
 * VideoInfo list through VideoListCallback: at once on the calling thread when no work is needed,
 * otherwise after the work runs on a background thread behind a wait dialog, with the result
 * posted back to the main thread. The two system-UI helpers switch immersive full screen on and
 * off on an Activity's decor view.
 */
package app.video.importer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.MainHandler;
import com.elnenor.utils.ToastUtil;
import com.elnenor.video.sequenceMosaics.VideoInfo;

import app.media.WaitDialog;
import app.media.video.info.BaseVideoInfo;
import app.media.video.info.MediaTypes;
import app.media.model.MediaClip;
import app.media.process.AudioSyncHelper;
import app.media.process.VideoPreprocessor;
import app.util.FileUtils2;
import app.util.VideoUtils;

import java.util.ArrayList;
import java.util.List;

/*
视频导入前校验
 */
public class VideoImportChecker
{
    /*
    返回false，表示有错误
     */
    public static boolean checkVideoImport(Context context, BaseVideoInfo files)
    {
        if(!FileUtils2.fileExists(files.path))
        {
            ToastUtil.show(context, R.string.video_not_exist, Toast.LENGTH_SHORT);
            return false;
        }

        // Both the aspect ratio and the pixel size must pass; either one failing gives the same
        // ratio message.
        boolean validRatio = VideoUtils.isValidRatio(files.width, files.height);
        boolean isMax = VideoPreprocessor.isSizeAllowed(files.width, files.height);
        if (!validRatio || !isMax)
        {
            ToastUtil.show(context, R.string.video_ratio_unsupported, Toast.LENGTH_SHORT);
            return false;
        }

        if (!VideoUtils.isCompatibleVideo(files.path))
        {
            ToastUtil.show(context, R.string.video_format_unsupported, Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }

    public static interface VideoListCallback
    {
        void onVideosReady(List<VideoInfo> list);
    }

    /**
     * Acts only when ShareData.m_ratio exceeds 0.58, and then requires context to be an Activity,
     * since it is cast without a check.
     */
    public static void showSystemUi(Context context)
    {
        if(ShareData.m_ratio > 0.58)
        {
            Activity activity = (Activity) context;
            View decorView = activity.getWindow().getDecorView();
            int uiOptions =  View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Same gate and Activity requirement as showSystemUi; the sticky immersive flags hide the
     * status and navigation bars while the layout flags keep content laid out behind them.
     */
    public static void hideSystemUi(@NonNull Context context)
    {
        if (ShareData.m_ratio > 0.58)
        {
            Activity activity = (Activity) context;
            View decorView = activity.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Keeps list order, one VideoInfo per clip.
     */
    private static List<VideoInfo> toVideoInfoList(List<MediaClip> psVideoList)
    {
        List<VideoInfo> videoInfoList = new ArrayList<>();
        for (int i = 0; i < psVideoList.size(); i++)
        {
            videoInfoList.add(psVideoList.get(i).toVideoInfo());
        }
        return videoInfoList;
    }


    public static void loadVideos(Context context, MediaClip clip, VideoListCallback callback)
    {
        MediaClip videoClip = clip.copy(clip);

        boolean doTranscode = false;
        boolean needFixAudioSync = false;
        List<MediaClip> copyList = new ArrayList<>();
        // A path that isn't a video leaves copyList empty, so the callback gets an empty list at
        // once.
        if (MediaTypes.isVideo(videoClip.path))
        {
            copyList.add(videoClip);
            if (!VideoPreprocessor.isDirectlyUsable(videoClip))
            {
                //需要转码
                doTranscode = true;
            }

            // The sync check runs only on clips used directly; a clip that needs transcoding skips
            // it, so at most one of the two flags is true.
            if (!doTranscode)
            {
                //检查音频同步
                if (!AudioSyncHelper.isAudioSynced(videoClip))
                    needFixAudioSync = true;
            }
        }


        if (!doTranscode && !needFixAudioSync)
        {
            List<VideoInfo> videoInfoList = toVideoInfoList(copyList);
            if (callback != null)
                callback.onVideosReady(videoInfoList);
        }
        else
        {
            WaitDialog cropSizeWait = new WaitDialog(context, ShareData.m_HasNotch ? R.style.waitDialog_Notch : R.style.waitDialog);
            cropSizeWait.setMessage(context.getResources().getString(R.string.working));
            cropSizeWait.show();
            // Copied into effectively final locals because the lambda below can't capture the
            // reassigned flags.
            boolean transcode = doTranscode;
            boolean fixSync = needFixAudioSync;
            new Thread(() ->
            {
                // Transcoding is ordered before the sync fix, and both work on the same copied
                // list that is converted afterwards.
                if (transcode)
                {
                    VideoPreprocessor.transcodeIfNeeded(context, copyList);
                }
                if (fixSync)
                {
                    AudioSyncHelper.fixAudioSync(copyList);
                }
                List<VideoInfo> videoInfoList = toVideoInfoList(copyList);
                // Dismissal and the callback run on the main thread on this path, while the direct
                // path above calls back on whatever thread called loadVideos.
                MainHandler.post(() ->
                {
                    cropSizeWait.dismiss();
                    if (callback != null)
                        callback.onVideosReady(videoInfoList);
                });
            }).start();
        }
    }

}
