/*
 * Previews recorded clips and lets the user either save them or save and then share. SetData keeps
 * the incoming clip list, passes the clips whose files exist to the preview container, and records
 * the frame rate. save(action) builds export parameters and exports them; the export callbacks
 * route to onSaveStart, onSaveProgress, onSaveFinish and onSaveCancel with the same action code,
 * and a failed build goes to onSaveFail. Action -1 comes from the save button and ends in
 * goBack(true), while action 0 comes from the publish button and ends in the share dialog. The
 * saving and processing flags are shared by the touch handler, goBack and the container listener,
 * and block other actions while an export runs.
 */
package com.elnenor.video.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera.video.widget.SaveVideoProgressView;
import com.elnenor.camera.widget.ValueBarView;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.feedback.CustomToast;
import com.elnenor.framework.BasePage2;
import com.elnenor.framework.LiteFrameworkApp;
import com.elnenor.resource.ResListUtils;
import com.elnenor.setting.SettingStorage;
import com.elnenor.share.ShareDialogView;
import com.elnenor.share.ShareInfo;
import com.elnenor.statistics.PendingStats;
import com.elnenor.utils.AnimationUtils2;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.MediaUtils;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ToastUtil;
import com.elnenor.utils.TouchScaleListener;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.save.ExportParams;
import com.elnenor.video.save.VideoSaver;
import com.elnenor.video.view.VideoLoadingView;
import com.elnenor.video.view.VideoPreviewContainer;
import com.tencent.bugly.crashreport.CrashReport;

import app.share.ShareConfig;
import app.storage.AppPaths;
import app.theme.ThemeColors;
import app.site.VideoSite;
import app.util.VideoToolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoPreviewPage extends BasePage2<VideoSite> {
    private ImageView saveButton;
    private SaveVideoProgressView publishButton;
    private ImageView backButton;
    private VideoPreviewContainer previewContainer;
    private AudioManager audioManager;
    private ValueBarView volumeView;
    /**
     * Whether music was playing at the last focus request; focus is requested and abandoned only
     * when this is true.
     */
    private boolean wasMusicActive;
    private AudioFocusListener audioFocusListener;
    private ShareDialogView shareDialog;
    private SaveVideoProgressView savingProgress;
    private VideoLoadingView progressView;
    /**
     * Set when the publish button is released and cleared by goBack, onSaveFail or onSaveCancel;
     * while set, button releases are ignored.
     */
    private volatile boolean processing = false;
    private ArrayList<VideoBean> videoBeans = new ArrayList<>();
    private List<String> videoPaths = new ArrayList<>();
    private boolean paused = false;
    /**
     * System UI value returned by the first hide in setSystemUiVisible and passed back on later
     * calls; -1 until then.
     */
    private int savedVisibility = -1;
    private boolean keepScreenOn;
    private LinearLayout backLayout;
    private LinearLayout saveLayout;
    private LinearLayout publishLayout;
    private LinearLayout savingLayout;
    /**
     * The full clip list received in SetData, including clips whose files are missing;
     * deleteTempVideos deletes these files and sets the field to null.
     */
    private ArrayList<VideoBean> tempVideos;
    private int frameRate;
    /**
     * True from export start until finish, fail or cancel; it blocks goBack, button releases,
     * playback on resume and container toggling.
     */
    private boolean saving = false;
    private String savedPath;
    /**
     * Last value applied by setSystemUiVisible, -1 meaning none, so a repeated request for the
     * same state is skipped until resetVisibility.
     */
    private int visibility = -1;
    /**
     * Set by the share dialog's onDismiss and read once by consumeShareDismissed.
     */
    private boolean shareDismissed = false;

    public VideoPreviewPage(Context context, BaseSite site) {
        super(context, site);
        onClickStat(R.string.视频预览_拍视频预览页);
        onPageStartStat(R.string.拍视频预览页);
        requestAudioFocus();
        initView();
    }

    private void abandonAudioFocus() {
        if (audioManager != null && wasMusicActive) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * One-shot read: returns true once per dismissal and clears the flag, so only the first of
     * onWindowFocusChanged or onWindowVisibilityChanged reacts.
     */
    private boolean consumeShareDismissed() {
        if (shareDismissed) {
            shareDismissed = false;
            return true;
        }
        return false;
    }

    /**
     * Deletes the files of every incoming clip, then drops the list, so later getBackVideoList
     * calls return an empty map.
     */
    private void deleteTempVideos() {
        if (tempVideos != null) {
            // An exception stops the loop at that clip; the list is still cleared afterwards.
            try {
                for (VideoBean li : tempVideos) {
                    if (li != null) {
                        app.util.FileUtils2.deleteRecursive(li.path);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            tempVideos.clear();
        }
        tempVideos = null;
    }

    private void initAudio() {
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioFocusListener = new AudioFocusListener();
        }
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.page_video_preview, null, false);
        addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        View normalView = rootView.findViewById(R.id.rl_normal_view);
        normalView.setBackgroundColor(ThemeColors.getWhite());
        if (ShareData.m_HasNotch) {
            normalView.setPadding(0, ShareData.m_realStatusBarHeight, 0, 0);
        }
        bindViews(normalView);

        previewContainer.setVideoContainerListener(new VideoPreviewContainer.ContainerListener() {
            @Override
            public boolean canToggle() {
                // The preview may not toggle playback while an export is running.
                return !saving;
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onPlayStateChanged(boolean isPlaying) {
            }

            @Override
            public void onScrollingChanged(boolean scrolling) {
            }
        });
    }

    /**
     * Clearing audioManager makes onActivityKeyDown create it again if a volume key is pressed
     * later.
     */
    private void releaseAudio() {
        abandonAudioFocus();
        if (audioManager != null) {
            audioManager = null;
        }
    }

    /**
     * Runs on construction and on every resume; wasMusicActive is refreshed each time, and
     * transient focus is asked for only when music is playing.
     */
    private void requestAudioFocus() {
        initAudio();
        wasMusicActive = audioManager.isMusicActive();
        if (wasMusicActive) {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * Status 1 is the value the save branch in bindViews checks before starting an export, so the
     * user can save again after a failure.
     */
    private void showSaveFailed() {
        savingProgress.setSaveStatus(1);
        previewContainer.setSaveTipVisibility(false);
        previewContainer.setTitleTip(getResources().getString(R.string.saveFail));
        previewContainer.setTitleDelayed(getResources().getString(R.string.video_preview_title));
    }

    private void hideProgress() {
        if (progressView != null) {
            progressView.setProgress(0);
            progressView.setVisibility(GONE);
        }
    }

    /**
     * Shows the share dialog if it exists and is not visible, e.g. after goBack hid it and the
     * share path is taken again.
     */
    private void hideShare() {
        if (shareDialog != null && shareDialog.getVisibility() != VISIBLE) {
            shareDialog.show();
        }
    }

    /**
     * Creates the volume bar once near the top, below the status bar on notched screens; later
     * calls only update its value.
     */
    private void showVolumeView() {
        if (volumeView == null) {
            volumeView = new ValueBarView(getContext(),
                    ScreenScaleUtils.scaleByWidth1080(1036),
                    ScreenScaleUtils.scaleByHeight1920(4));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.topMargin = ScreenScaleUtils.scaleByHeight1920(14);
            if (ShareData.m_HasNotch) {
                lp.topMargin += ShareData.m_realStatusBarHeight;
            }
            addView(volumeView, lp);
            volumeView.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeView.setValue(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), false);
        } else {
            // If another view was added after the bar, removing and re-adding it puts it back on
            // top of the other children.
            if (!(getChildAt(getChildCount() - 1) instanceof ValueBarView)) {
                removeView(volumeView);
                addView(volumeView);
            }
            volumeView.setValue(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), true);
        }
        AnimationUtils2.fadeView(volumeView, 500, 1500, 1.f, 0.f, false, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (volumeView != null) {
                    volumeView.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Parameters for the next page: the clip list under one key, or an empty map when there are no
     * clips or deleteTempVideos has already run.
     */
    @NonNull
    private HashMap<String, Object> getBackVideoList() {
        HashMap<String, Object> params = new HashMap<>();
        if (tempVideos == null || tempVideos.size() == 0) {
            return params;
        }
        params.put("camera_preview_temp_video_list", tempVideos);
        return params;
    }

    /**
     * The millisecond timestamp gives each export its own file name in the temporary video
     * directory.
     */
    private String getVideoSavePath() {
        return AppPaths.getVideoTempFilePath("Camera21_" + System.currentTimeMillis() + ".mp4");
    }

    /**
     * Only action codes other than 0 and -1 reset the full-screen loading overlay; both button
     * actions show progress through the saving layout from setControlsVisible(true).
     */
    private void onSaveStart(int action) {
        saving = true;
        if (action != 0 && action != -1) {
            setProgress(0);
        }
        previewContainer.pause();
        previewContainer.setUIEnable(false);
        setControlsVisible(true);
    }

    private void setProgress(float progress) {
        if (progressView == null) {
            progressView = new VideoLoadingView(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(progressView, lp);
        }
        if (progressView != null) {
            progressView.setProgress(progress);
            progressView.setVisibility(VISIBLE);
        }
    }

    public void resetVisibility() {
        visibility = -1;
    }

    /**
     * Clips whose file is missing are reported to the crash reporter and left out of playback and
     * export, but stay in tempVideos for deletion.
     */
    @Override
    public void SetData(HashMap<String, Object> params) {
        if (params != null) {
            if (params.containsKey("key_video_bean")) {
                ArrayList<VideoBean> beans = (ArrayList<VideoBean>) params.get("key_video_bean");
                tempVideos = beans;
                if (beans != null && beans.size() > 0) {
                    for (VideoBean res : beans) {
                        if (FileUtils2.isFile2(res.path)) {
                            videoBeans.add(res);
                        } else {
                            CrashReport.postCatchedException(new Exception("VideoBean 发现文件不存在 " + res.path));
                        }
                    }
                }
                // videoPaths mirrors the playable clips; save does nothing while it is empty.
                if (videoBeans.size() > 0) {
                    previewContainer.setVideoBeans(videoBeans);
                    for (VideoBean bean : videoBeans) {
                        videoPaths.add(bean.path);
                    }
                }
            }
            if (params.containsKey("video_frame_rate")) {
                frameRate = (int) params.get("video_frame_rate");
            }

        }
        setWindowKeepScreenOn(true);
        // The publish button is made clickable 200 ms later; the save branch in bindViews checks
        // this, so a save press before then is ignored.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (publishButton != null) {
                publishButton.setClickable(true);
            }
        }, 200);
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the music stream with a sound and show the page's own bar; returning
        // true stops further handling of the key.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (audioManager == null) {
                initAudio();
            }
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
            showVolumeView();
            return true;
        }
        return super.onActivityKeyDown(keyCode, event);
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {

        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    @Override
    public void onBack() {
        goBack(true);
    }

    @Override
    public void onClose() {
        super.onClose();
        onPageEndStat(R.string.拍视频预览页);
        onPageDestroy();
        releaseAudio();

        previewContainer.release();
        setWindowKeepScreenOn(false);
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
    }

    /**
     * paused stops the save callbacks from restarting playback while the page is in the
     * background.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        previewContainer.pause();
        setWindowKeepScreenOn(false);
    }

    @Override
    public void onResume() {
        paused = false;
        super.onResume();
        setWindowKeepScreenOn(true);
        requestAudioFocus();
        // Playback resumes only when no loading overlay is visible and no export is running.
        if ((progressView == null || progressView.getVisibility() != View.VISIBLE) && !saving) {
            previewContainer.play();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            //如果通过分享弹出窗失去焦点弹回的
            if (consumeShareDismissed()) {
                // After returning from the share dialog, the cached visibility is reset so the
                // delayed hide of the system bars is not skipped as a repeat.
                postDelayed(() -> {
                    resetVisibility();
                    setSystemUiVisible(View.GONE);
                }, 200);
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Right after a share dismissal, the system bars are shown when the window is gone and
        // hidden otherwise.
        if (consumeShareDismissed()) {
            setSystemUiVisible(visibility == View.GONE ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The dialog is created and wired once; later calls only update its share info with the given
     * video path.
     */
    private void showShareDialog(String share_img) {
        if (shareDialog == null) {
            shareDialog = new ShareDialogView(getContext(), true);
            shareDialog.setOnDialogListener(new ShareDialogView.ShareDialogListener() {
                @Override
                public void onShow() {
                }

                @Override
                public void onDismiss() {
                    shareDismissed = true;
                }
            });
            // Maps share type codes 1 to 5 to click statistics; any other code records nothing.
            shareDialog.setOnClickShare((shareType) -> {
                int stat = -1;
                switch (shareType) {
                    case 1://新浪
                        stat = R.string.分享视频_分享微博;
                        break;
                    case 2:
                        stat = R.string.分享视频_分享微信朋友圈;
                        break;
                    case 3:
                        stat = R.string.分享视频_分享QQ好友;
                        break;
                    case 4://qq空间
                        stat = R.string.分享视频_分享QQ空间;
                        break;
                    case 5:
                        stat = R.string.分享视频_分享微信好友;
                        break;
                    default:
                        break;
                }
                if (stat != -1) {
                    onClickStat(stat);
                }
            });
        }

        if (shareDialog != null) {
            // The dialog is added to the page and shown only the first time; afterwards hideShare
            // shows it again.
            if (shareDialog.getParent() == null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                addView(shareDialog, params);
                shareDialog.show();
            }
            shareDialog.setShareInfo(buildShareInfo(share_img));
        }
    }

    /**
     * Falls back to the application context when the page's context is null or a finishing
     * activity, so the toast can still appear while the page closes.
     */
    private void showToast(String msg) {

        Context c = getContext();
        if (c == null || (c instanceof Activity && ((Activity) c).isFinishing())) {
            c = LiteFrameworkApp.getLiteApp().getApplicationContext();
        }
        if (c != null) {
            CustomToast toast = new CustomToast();
            toast.setMessage(msg);
            toast.show(c);
        }
    }

    private void setControlsVisible(boolean saving) {
        if (saving) {
            backLayout.setVisibility(View.GONE);
            saveLayout.setVisibility(View.GONE);
            publishLayout.setVisibility(View.GONE);
            savingLayout.setVisibility(View.VISIBLE);
        } else {
            backLayout.setVisibility(View.VISIBLE);
            saveLayout.setVisibility(View.VISIBLE);
            publishLayout.setVisibility(View.VISIBLE);
            savingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * keepScreenOn tracks the flag so it is added or cleared only on a real change; the page's
     * context must be an Activity for the cast.
     */
    private void setWindowKeepScreenOn(boolean on) {
        if (on && !keepScreenOn) {
            ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            keepScreenOn = true;
        } else if (!on && keepScreenOn) {
            ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            keepScreenOn = false;
        }
    }

    /**
     * Action -1 is the save button and 0 the publish button.
     */
    private void save(int what) {
        PendingStats.flushVideo(getContext());
        if (videoPaths.size() > 0) {
            previewContainer.setSaveTipVisibility(true);
            previewContainer.setTitleTip(getResources().getString(R.string.saving));
            // Export quality follows the user setting, and the preview's GL view size is passed in
            // when building the export task.
            boolean enabled = SettingStorage.getSettingInfo().isExportOptionEnabled();
            Point vp = new Point(previewContainer.getGLViewWidth(), previewContainer.getGLViewHeight());
            String savePath = getVideoSavePath();
            ExportParams param = VideoToolkit.buildExportTask(videoBeans, vp);
            // A null task fails at once through onSaveFail, without onSaveStart having run.
            if (param != null) {
                param.highQuality = enabled;
                param.outputPath = savePath;
                param.frameRate = frameRate;

                VideoToolkit.exportWithListener(getContext(), param, new VideoSaver.SaveCallback() {
                    float progress = 0;

                    @Override
                    public void onStart() {
                        onSaveStart(what);
                    }

                    @Override
                    public void onFinish() {
                        onSaveFinish(what, savePath);
                    }

                    @Override
                    public void onProgress(float progress) {
                        this.progress = progress;
                        onSaveProgress(what, progress);
                    }

                    @Override
                    public void onCancel() {
                        onSaveCancel(what, savePath);
                    }
                });
            } else {
                onSaveFail(what, savePath);
            }
        }
    }

    /**
     * savedPath is set and saving cleared before any goBack call, because goBack returns early
     * while saving and action 0 hands savedPath to the share dialog.
     */
    private void onSaveFinish(int action, String savePath) {
        savedPath = savePath;
        saving = false;

        savingProgress.setProgress(1.f);
        previewContainer.setSaveTipVisibility(false);
        previewContainer.setTitleTip(getResources().getString(R.string.save_success));
        setControlsVisible(false);

        // Save button path: toast, delete the source clips, then leave through goBack(true) with
        // an empty clip list.
        if (action == -1) {
            showToast(ResListUtils.getStringFormat(getContext(), R.string.saved));
            deleteTempVideos();
            goBack(true);
        }
        // Publish button path: goBack(false) opens the share dialog with the new file.
        if (action == 0) {
            goBack(false);
        }
        // Playback restarts only for publish, and only if the page is not paused.
        if (action == 0 && !paused) {
            previewContainer.play();
        }
        previewContainer.setUIEnable(true);
        // Every finished export is handed to insertVideoToSystem, whatever the action.
        MediaUtils.insertVideoToSystem(getContext(), savePath);
    }

    /**
     * Resets both flags, shows the failure title and restores the buttons; the output path is
     * deleted last.
     */
    private void onSaveFail(int action, String savePath) {
        saving = false;
        processing = false;
        showSaveFailed();

        savingProgress.setProgress(0);
        setControlsVisible(false);

        if (action == 0 && !paused) {
            previewContainer.play();
        }
        previewContainer.setUIEnable(true);
        previewContainer.setSaveTipVisibility(false);

        // The failure toast appears only if the loading overlay was ever created, which happens
        // only for actions other than 0 and -1.
        hideProgress();
        if (progressView != null) {
            ToastUtil.show(getContext(), getResources().getString(R.string.saveFail));
        }
        app.util.FileUtils2.deleteRecursive(savePath);
    }

    /**
     * One touch listener serves the back, save and publish buttons and dispatches on the released
     * view.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews(View rootView) {
        TouchScaleListener listener = new TouchScaleListener() {
            @Override
            public void onPress(View view, MotionEvent event) {
            }

            @Override
            public void onMove(View view, MotionEvent event) {

            }

            @Override
            public void onRelease(View v, MotionEvent event) {

                // Any release is ignored while a publish is in progress or an export is running.
                if (processing) {
                    return;
                }
                if (saving) {
                    return;
                }
                if (v == backButton) {
                    onClickStat(R.string.视频预览_返回);
                    // With saving status 4 the source clips are deleted before going back, so the
                    // next page gets an empty clip list.
                    if (savingProgress.getSaveStatus() == 4) {
                        deleteTempVideos();
                    }
                    goBack(true);
                } else if (v == publishButton) {
                    processing = true;
                    onClickStat(R.string.视频预览_分享);
                    // A file already exported by this page is shared directly instead of exporting
                    // again.
                    if (!FileUtils2.isFile2(savedPath)) {
                        save(0);
                    } else {
                        goBack(false);
                    }
                } else if (v == saveButton) {
                    if (!publishButton.isClickable()) {
                        return;
                    }
                    // Status 4 leaves after deleting the clips, status 1 starts an export, and any
                    // other status does nothing.
                    if (savingProgress.getSaveStatus() == 4) {
                        deleteTempVideos();
                        goBack(true);
                    } else if (savingProgress.getSaveStatus() == 1) {
                        save(-1);
                        onClickStat(R.string.视频预览_保存);
                    }
                }
            }

            @Override
            public void onReleaseOutside(View v, MotionEvent event) {
            }
        };
        previewContainer = rootView.findViewById(R.id.video_container);
        previewContainer.setBackgroundColor(ThemeColors.getWhite());

        backLayout = rootView.findViewById(R.id.ll_preview_back);
        backButton = rootView.findViewById(R.id.iv_preview_back);
        backButton.setOnTouchListener(listener);

        saveLayout = rootView.findViewById(R.id.ll_video_save);
        saveButton = rootView.findViewById(R.id.iv_video_save);
        saveButton.setOnTouchListener(listener);

        publishLayout = rootView.findViewById(R.id.ll_video_save_publish);
        publishButton = rootView.findViewById(R.id.iv_video_save_publish);
        publishButton.setOnTouchListener(listener);

        savingLayout = rootView.findViewById(R.id.ll_video_saving);
        savingProgress = rootView.findViewById(R.id.iv_video_saving);
        savingProgress.setIconResources(R.drawable.ic_preview_only_save,R.drawable.ic_preview_only_save);
    }

    /**
     * The value returned by the first hide is stored in savedVisibility and passed to every later
     * call.
     */
    public void setSystemUiVisible(int visibility) {
        if (visibility != this.visibility) {
            boolean visible = visibility == View.VISIBLE;
            int curVisibility = ShareData.showOrHideStatusAndNavigation(getContext(), visible, savedVisibility, visible, ShareData.m_HasNotch);
            if (savedVisibility == -1 && visibility == View.GONE) {
                savedVisibility = curVisibility;
            }
            this.visibility = visibility;
        }
    }

    /**
     * Steps are tried in order: ignore while saving, hide a visible loading overlay, hide a
     * visible share dialog. Only when none applies does it open the next page through the site
     * (needShare true) or show the share dialog (false).
     */
    private void goBack(boolean needShare) {
        if (saving) {
            return;
        }
        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
            progressView.setVisibility(View.GONE);
            return;
        }
        if (shareDialog != null && shareDialog.getVisibility() == View.VISIBLE) {
            shareDialog.hide();
            return;
        }
        if (needShare) {
            if (savingProgress.getSaveStatus() == 4) {
                deleteTempVideos();

            }
            HashMap<String, Object> params = getBackVideoList();

            site.openPage(getContext(), params);
        } else {
            showShareDialog(savedPath);
            hideShare();
        }
        processing = false;
    }

    /**
     * Marks the share as a video rather than a link, with the exported file path as share_img and
     * the app link from ShareConfig.
     */
    private ShareInfo buildShareInfo(String share_img) {
        ShareInfo shareinfo = new ShareInfo();
        shareinfo.isVideo = true;
        shareinfo.isShareUrl = false;
        shareinfo.share_img = share_img;
        shareinfo.share_content = "我用#21相机#分享了一个视频，快来看";
        shareinfo.invite_page_url = ShareConfig.shareAppUrl;
        return shareinfo;
    }

    /**
     * progress runs from 0 to 100 and is scaled to a fraction. For actions other than 0 and -1 the
     * overlay leads by one point but is held at 0.98 at the end: 50 shows 0.51 and 100 shows 0.98.
     */
    private void onSaveProgress(int action, float progress) {
        saving = true;
        savingProgress.setProgress(progress / 100.f);

        if (action != 0 && action != -1) {
            if (progress == 100) {
                setProgress((progress - 2) / 100.f);
            } else {
                setProgress((progress + 1) / 100.f);

            }
            showSavingTip(getResources().getString(R.string.video_saving),
                    getResources().getString(R.string.video_donot_destory));
        }
    }

    /**
     * Creates the loading overlay on first use, as setProgress does, then sets its two texts and
     * shows it.
     */
    private void showSavingTip(String tip, String tip1) {
        if (progressView == null) {
            progressView = new VideoLoadingView(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(progressView, lp);
        }
        if (progressView != null) {
            progressView.setTexts(tip, tip1);
            progressView.setVisibility(VISIBLE);
        }
    }

    /**
     * Works like onSaveFail but restores the normal title and shows no failure message; the output
     * path is deleted.
     */
    private void onSaveCancel(int action, String savePath) {
        saving = false;
        processing = false;
        savingProgress.setProgress(0);
        previewContainer.setSaveTipVisibility(false);
        previewContainer.setTitleTip(getResources().getString(R.string.video_preview_title));
        hideProgress();

        if (action == 0 && !paused) {
            previewContainer.play();
        }
        previewContainer.setUIEnable(true);
        setControlsVisible(false);
        app.util.FileUtils2.deleteRecursive(savePath);
    }

    private void onPageDestroy() {
    }

    private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    }
}
